/*
 * Keeps seeded and posted statuses, pending request tokens and issued access tokens in memory, and
 * serves all requests under one lock. A request token is paired with a random secret and a
 * seven-digit PIN, which the authorize page shows. Exchanging the PIN removes the request token
 * and issues an access token for signed_in. Every other call needs a known access token from the
 * Authorization header and is routed by the path after /1.1/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Twitter API (api.twitter.com) and its authorize page (twitter.com): OAuth 1.0a
 * with a PIN, the signed-in user's name, statuses (seeded from stubs/data/twitter.json and
 * posted, with or without a photo), the home timeline and retweets, in the JSON that twitter4j
 * parses. Signatures are not checked; tokens are.
 */
class TwitterServer implements Servers.Site {

	private final SecureRandom random = new SecureRandom();
	private final JSONArray users;
	private final String signedIn;
	private final List<JSONObject> statuses = new ArrayList<JSONObject>();
	/** Request token to {secret, PIN}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** Access token to user id. */
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();

	TwitterServer(JSONObject data) throws Exception {
		users = data.getJSONArray("users");
		signedIn = data.getString("signed_in");
		JSONArray tokens = data.getJSONArray("access_tokens");
		for (int i = 0; i < tokens.length(); i++) {
			accessTokens.put(tokens.getJSONObject(i).getString("token"), tokens.getJSONObject(i).getLong("user"));
		}
		JSONArray seeded = data.getJSONArray("statuses");
		long now = System.currentTimeMillis();
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject status = seeded.getJSONObject(i);
			statuses.add(new JSONObject().put("id", status.getLong("id")).put("user", status.getLong("user"))
					.put("text", status.getString("text")).put("time", now - status.getLong("minutes_ago") * 60000L));
		}
	}

	public synchronized void handle(HttpExchange exchange, Map<String, String> params) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
		if (path.startsWith("/media/") && media.containsKey(path.substring(7))) {
			Servers.send(exchange, 200, "image/jpeg", media.get(path.substring(7)));
		} else if (path.endsWith(".png")) {
			Servers.image(exchange);
		} else if (path.equals("/oauth/request_token")) {
			String token = token();
			requestTokens.put(token, new String[] { token(), String.valueOf(1000000 + random.nextInt(9000000)) });
			Servers.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
					+ requestTokens.get(token)[0] + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String[] request = requestTokens.get(params.get("oauth_token"));
			if (request == null) {
				Servers.send(exchange, 404, "text/html", "<html><body>This page is no longer valid.</body></html>");
			} else {
				Servers.send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Signed in as @" + signedIn
						+ ". Enter this PIN in the app:</p><code>" + request[1] + "</code></body></html>");
			}
		} else if (path.equals("/oauth/access_token")) {
			String[] request = requestTokens.get(oauth.get("oauth_token"));
			if (request == null || !request[1].equals(oauth.getOrDefault("oauth_verifier", params.get("oauth_verifier")))) {
				Servers.send(exchange, 401, "text/plain", "Invalid request token or PIN");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			JSONObject user = user(signedIn);
			String token = user.getLong("id") + "-" + token();
			accessTokens.put(token, user.getLong("id"));
			Servers.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token()
					+ "&user_id=" + user.getLong("id") + "&screen_name=" + user.getString("screen_name"));
		} else if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
			error(exchange, 401, 89, "Invalid or expired token");
		} else {
			api(exchange, path.substring(path.indexOf("/1.1/") + 5), params, accessTokens.get(oauth.get("oauth_token")));
		}
	}

	private void api(HttpExchange exchange, String call, Map<String, String> params, long me) throws Exception {
		Matcher retweet = Pattern.compile("statuses/retweet/(\\d+)\\.json").matcher(call);
		if (call.equals("account/verify_credentials.json")) {
			Servers.send(exchange, 200, "application/json", user(me).toString());
		} else if (call.equals("statuses/home_timeline.json")) {
			Servers.send(exchange, 200, "application/json", homeTimeline(me, params).toString());
		} else if (call.equals("statuses/update.json")) {
			Servers.send(exchange, 200, "application/json", post(me, params.get("status"), null, null).toString());
		} else if (call.equals("statuses/update_with_media.json")) {
			Map<String, byte[]> parts = multipart(exchange);
			if (!parts.containsKey("media[]")) {
				error(exchange, 400, 44, "media parameter is missing.");
				return;
			}
			String text = new String(parts.get("status"), StandardCharsets.UTF_8);
			Servers.send(exchange, 200, "application/json", post(me, text, null, parts.get("media[]")).toString());
		} else if (retweet.matches()) {
			JSONObject original = find(Long.parseLong(retweet.group(1)));
			if (original == null) {
				error(exchange, 404, 144, "No status found with that ID.");
			} else if (retweeted(me, original.getLong("id"))) {
				error(exchange, 403, 327, "You have already retweeted this tweet.");
			} else {
				Servers.send(exchange, 200, "application/json", post(me, "RT", original, null).toString());
			}
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist");
		}
	}

	/** The user's and their followings' statuses, newest first, a page of count at a time. */
	private JSONArray homeTimeline(long me, Map<String, String> params) throws Exception {
		JSONArray follows = user(me).getJSONArray("follows");
		List<JSONObject> timeline = new ArrayList<JSONObject>();
		for (JSONObject status : statuses) {
			boolean followed = status.getLong("user") == me;
			for (int i = 0; i < follows.length(); i++) {
				followed |= follows.getLong(i) == status.getLong("user");
			}
			if (followed) {
				timeline.add(status);
			}
		}
		timeline.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		JSONArray answer = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(timeline.size(), page * count); i++) {
			answer.put(json(timeline.get(i)));
		}
		return answer;
	}

	private JSONObject post(long me, String text, JSONObject original, byte[] photo) throws Exception {
		long id = 1;
		for (JSONObject status : statuses) {
			id = Math.max(id, status.getLong("id") + 1);
		}
		JSONObject status = new JSONObject().put("id", id).put("user", me).put("time", System.currentTimeMillis());
		if (original != null) {
			status.put("retweet_of", original.getLong("id")).put("text",
					"RT @" + user(original.getLong("user")).getString("screen_name") + ": " + original.getString("text"));
		} else {
			status.put("text", text);
		}
		if (photo != null) {
			media.put(String.valueOf(id), photo);
			status.put("media", id);
		}
		statuses.add(status);
		return json(status);
	}

	private boolean retweeted(long me, long id) throws Exception {
		for (JSONObject status : statuses) {
			if (status.getLong("user") == me && status.optLong("retweet_of", -1) == id) {
				return true;
			}
		}
		return false;
	}

	private JSONObject find(long id) throws Exception {
		for (JSONObject status : statuses) {
			if (status.getLong("id") == id) {
				return status;
			}
		}
		return null;
	}

	/** A status as the API answers it, with its user, entities and retweet count. */
	private JSONObject json(JSONObject status) throws Exception {
		int retweets = 0;
		for (JSONObject other : statuses) {
			retweets += other.optLong("retweet_of", -1) == status.getLong("id") ? 1 : 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		// Hashtags, URLs and mentions are always empty arrays here, while Twitter fills them from
		// the status text.
		JSONObject entities = new JSONObject().put("hashtags", new JSONArray()).put("urls", new JSONArray())
				.put("user_mentions", new JSONArray());
		if (status.has("media")) {
			String url = "https://twitter.com/media/" + status.getLong("media");
			// Every photo is given 600 by 600 in every size, with indices of 0,0, whatever the
			// uploaded image; Twitter reports the image's real sizes.
			JSONObject size = new JSONObject().put("w", 600).put("h", 600).put("resize", "fit");
			entities.put("media", new JSONArray().put(new JSONObject().put("id", status.getLong("media"))
					.put("id_str", String.valueOf(status.getLong("media"))).put("type", "photo")
					.put("media_url", url).put("media_url_https", url).put("url", url).put("display_url", url)
					.put("expanded_url", url).put("indices", new JSONArray().put(0).put(0))
					.put("sizes", new JSONObject().put("large", size).put("medium", size).put("small", size)
							.put("thumb", size))));
		}
		// favorite_count is always 0 here, unlike Twitter, which counts a status's favourites.
		JSONObject json = new JSONObject().put("id", status.getLong("id"))
				.put("id_str", String.valueOf(status.getLong("id"))).put("text", status.getString("text"))
				.put("created_at", format.format(new Date(status.getLong("time")))).put("retweet_count", retweets)
				.put("favorite_count", 0).put("user", user(status.getLong("user"))).put("entities", entities);
		if (status.has("retweet_of")) {
			json.put("retweeted_status", json(find(status.getLong("retweet_of"))));
		}
		return json;
	}

	private JSONObject user(Object idOrName) throws Exception {
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (idOrName.equals(user.getLong("id")) || idOrName.equals(user.getString("screen_name"))) {
				return new JSONObject(user.toString()).put("id_str", String.valueOf(user.getLong("id")))
						.put("profile_image_url", "https://twitter.com/profile/" + user.getLong("id") + ".png")
						.put("profile_image_url_https", "https://twitter.com/profile/" + user.getLong("id") + ".png");
			}
		}
		throw new IllegalArgumentException("no user " + idOrName);
	}

	private String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void error(HttpExchange exchange, int code, int error, String message) throws Exception {
		Servers.send(exchange, code, "application/json", new JSONObject().put("errors",
				new JSONArray().put(new JSONObject().put("code", error).put("message", message))).toString());
	}

	/** The fields of an "OAuth k="v", ..." Authorization header. */
	private static Map<String, String> oauth(String header) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (field.find()) {
			fields.put(field.group(1), URLDecoder.decode(field.group(2), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = Servers.body(exchange);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] content = new byte[next - 2 - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				parts.put(name.group(1), content);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
