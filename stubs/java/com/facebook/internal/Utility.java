package com.facebook.internal;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Stand-in for the Facebook SDK 3 utility that forgets the login screen's cookies.
 */
public final class Utility {

	public static void clearFacebookCookies(Context context) {
		// Removes every cookie, not only Facebook's ones as in the SDK.
		CookieManager.getInstance().removeAllCookies(null);
	}
}
