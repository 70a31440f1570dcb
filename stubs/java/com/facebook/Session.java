package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 Session. Sign-in is a sign-in service and is not rebuilt: the
 * session opens as after the login screen, on the main thread once openForRead has returned,
 * with the permissions asked for and an access token that the graph replacement knows. As the
 * SDK's token cache does, what was granted stays for sessions built later, until
 * closeAndClearTokenInformation.
 */
public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	/** The token of the signed-in user of the graph replacement's data. */
	static final String SIGNED_IN_TOKEN = "stand-in-facebook-token";

	private static Session activeSession;

	private final List<String> permissions = new ArrayList<String>();
	private final SharedPreferences tokenCache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	Session(Context context) {
		tokenCache = context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
		permissions.addAll(tokenCache.getStringSet("permissions", Collections.<String>emptySet()));
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The application id is ignored, where the SDK builds the session for that id.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * The request code is ignored, since no login activity is started that could return it.
		 */
		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		/**
		 * The login behavior is ignored, since no login screen is shown.
		 */
		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForRead(OpenRequest request) {
		signIn(request.permissions, SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		signIn(request.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		signIn(request.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	private void signIn(final List<String> asked, final SessionState newState) {
		handler.post(new Runnable() {
			public void run() {
				for (String permission : asked) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				tokenCache.edit().putStringSet("permissions", new HashSet<String>(permissions)).commit();
				accessToken = SIGNED_IN_TOKEN;
				state = newState;
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Only reports whether the session is open, where the SDK reads the login result from the
	 * intent.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return isOpened();
	}

	/**
	 * No StatusCallback is told of the close, where the SDK calls them with CLOSED.
	 */
	public void closeAndClearTokenInformation() {
		permissions.clear();
		tokenCache.edit().clear().commit();
		accessToken = null;
		state = SessionState.CLOSED;
		if (activeSession == this) {
			activeSession = null;
		}
	}
}
