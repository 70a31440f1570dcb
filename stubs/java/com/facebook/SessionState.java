package com.facebook;

/**
 * Stand-in for the Facebook SDK 3: the states of a Session.
 */
public enum SessionState {
	/**
	 * Lacks the SDK's CREATED_TOKEN_LOADED and OPENING.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
