package com.facebook;

/**
 * Stand-in for the Facebook SDK 3: how the login screen is reached.
 */
public enum SessionLoginBehavior {
	/**
	 * Lacks the SDK's SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
