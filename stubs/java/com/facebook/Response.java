package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3: the answer to one graph request, its JSON wrapped as a
 * GraphObject, or the error that stopped it.
 */
public class Response {

	private final GraphObject graphObject;
	private final String error;

	Response(final JSONObject json, String error) {
		this.graphObject = json == null ? null : new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/**
	 * The error is a string here, where the SDK's getError returns a FacebookRequestError.
	 */
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
	}
}
