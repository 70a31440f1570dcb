package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3: a graph answer wrapping its JSON.
 */
public interface GraphObject {
	/**
	 * Only the JSON getter, without the SDK's property methods.
	 */
	JSONObject getInnerJSONObject();
}
