package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK 3: one graph request, sent over HTTPS to graph.facebook.com
 * with the session's access token, as the SDK sends it.
 */
public class Request {

	static final String GRAPH_URL = "https://graph.facebook.com/";

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	/**
	 * Sends each request as its own HTTP call, one after another, where the SDK joins several
	 * requests into one batch call.
	 */
	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session,
			final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphUser user = null;
				if (response.getGraphObject() != null) {
					final JSONObject json = response.getGraphObject().getInnerJSONObject();
					user = new GraphUser() {
						public JSONObject getInnerJSONObject() {
							return json;
						}

						public String getId() {
							return json.optString("id");
						}

						public String getName() {
							return json.optString("name");
						}
					};
				}
				callback.onCompleted(user, response);
			}
		}).executeAsync();
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	void deliver(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/**
	 * Package-private here, where the SDK's executeAndWait is public; any failure, including a
	 * body that is not JSON, becomes a Response carrying only the error text.
	 */
	Response executeAndWait() {
		try {
			Uri.Builder query = new Uri.Builder();
			for (String key : parameters.keySet()) {
				query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
			}
			if (session != null && session.getAccessToken() != null) {
				query.appendQueryParameter("access_token", session.getAccessToken());
			}
			query.appendQueryParameter("format", "json");
			String encoded = query.build().getEncodedQuery();
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			boolean post = httpMethod != HttpMethod.GET;
			URL url = new URL(GRAPH_URL + path + (post ? "" : "?" + encoded));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(httpMethod.name());
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(encoded.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			if (code >= 400 || json.has("error")) {
				return new Response(null, json.toString());
			}
			return new Response(json, null);
		} catch (Exception e) {
			return new Response(null, e.toString());
		}
	}
}
