package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3: runs graph requests off the main thread and calls each one
 * back on the main thread.
 */
public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	/**
	 * Uses a plain thread, not an AsyncTask as in the SDK, and each callback runs as soon as its
	 * own request ends.
	 */
	public RequestAsyncTask execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				for (final Request request : requests) {
					final Response response = request.executeAndWait();
					main.post(new Runnable() {
						public void run() {
							request.deliver(response);
						}
					});
				}
			}
		}.start();
		return this;
	}
}
