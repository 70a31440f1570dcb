package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3: the signed-in user as /me answers it.
 */
public interface GraphUser extends GraphObject {
	/**
	 * Only id and name, of the SDK's many user fields.
	 */
	String getId();

	String getName();
}
