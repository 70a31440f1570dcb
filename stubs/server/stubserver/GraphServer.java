/*
 * Serves every request under one lock. It first resolves the access token to a user id through the
 * access_tokens map. It then reports that user, runs an FQL multi-query against the seeded tables,
 * or appends a post, comment or like to the shared JSON arrays, which later queries see. Seeded
 * posts and comments get a time counted back from construction by their minutes_ago.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's graph API (graph.facebook.com): /me, FQL multi-queries over the
 * stream, comment and profile tables, comments and likes on posts, posts to me/feed and profile
 * pictures, from stubs/data/graph.json (users, friends, posts, comments, likes) and what the app
 * sends. A request is made as the user whose access token it carries.
 */
class GraphServer implements Servers.Site {

	private static final Pattern SELECT = Pattern.compile(
			"(?is)\\s*SELECT\\s+(.*?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.*?))?(?:\\s+ORDER\\s+BY\\s+(\\w+)(?:\\s+(ASC|DESC))?)?"
					+ "(?:\\s+LIMIT\\s+(\\d+)(?:\\s*,\\s*(\\d+))?)?\\s*");
	private static final Pattern EQUALS = Pattern.compile("(?is)(\\w+)\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern IN_QUERY = Pattern.compile("(?is)(\\w+)\\s+IN\\s*\\(\\s*SELECT\\s+(\\w+)\\s+FROM\\s+#(\\w+)\\s*\\)");
	private static final Pattern IN_LIST = Pattern.compile("(?is)(\\w+)\\s+IN\\s*\\((.*)\\)");

	private final JSONArray users;
	private final JSONObject tokens;
	private final JSONArray posts;
	private final JSONArray comments;
	private final JSONArray likes;
	private final long start = System.currentTimeMillis() / 1000;

	GraphServer(JSONObject data) throws Exception {
		users = data.getJSONArray("users");
		tokens = data.getJSONObject("access_tokens");
		posts = data.getJSONArray("posts");
		comments = data.getJSONArray("comments");
		likes = data.getJSONArray("likes");
		for (JSONArray timed : new JSONArray[] { posts, comments }) {
			for (int i = 0; i < timed.length(); i++) {
				timed.getJSONObject(i).put("time", start - timed.getJSONObject(i).getLong("minutes_ago") * 60);
			}
		}
	}

	public synchronized void handle(HttpExchange exchange, Map<String, String> params) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.substring(1).split("/");
		if (parts.length == 2 && parts[1].equals("picture")) {
			Servers.image(exchange);
			return;
		}
		String me = tokens.optString(String.valueOf(params.get("access_token")), null);
		if (me == null) {
			error(exchange, 190, "Invalid OAuth access token.");
			return;
		}
		boolean post = exchange.getRequestMethod().equals("POST") || "POST".equals(params.get("method"));
		if (path.equals("/me")) {
			send(exchange, new JSONObject().put("id", me).put("name", user(me).getString("name")));
		} else if (path.equals("/fql")) {
			send(exchange, multiQuery(me, new JSONObject(params.get("q"))));
		} else if (post && parts.length == 2 && parts[0].equals("me") && parts[1].equals("feed")) {
			String id = me + "_" + (posts.length() + 1);
			JSONObject attachment = new JSONObject().put("name", params.getOrDefault("name", ""))
					.put("description", params.getOrDefault("description", "")).put("href", params.getOrDefault("link", ""));
			posts.put(new JSONObject().put("post_id", id).put("actor_id", me).put("type", 80)
					.put("message", params.getOrDefault("message", "")).put("description", "")
					.put("attachment", attachment).put("can_comment", true).put("can_like", true)
					.put("time", System.currentTimeMillis() / 1000));
			send(exchange, new JSONObject().put("id", id));
		} else if (parts.length == 2 && find(posts, "post_id", parts[0]) == null) {
			error(exchange, 100, "Unsupported request: no object " + parts[0]);
		} else if (post && parts[1].equals("comments")) {
			String id = parts[0] + "_" + (comments.length() + 1);
			comments.put(new JSONObject().put("id", id).put("post_id", parts[0]).put("fromid", me)
					.put("text", params.getOrDefault("message", "")).put("time", System.currentTimeMillis() / 1000));
			send(exchange, new JSONObject().put("id", id));
		} else if (post && parts[1].equals("likes")) {
			if (!liked(me, parts[0])) {
				likes.put(new JSONObject().put("post_id", parts[0]).put("user", me));
			}
			Servers.send(exchange, 200, "application/json", "true");
		} else {
			error(exchange, 100, "Unsupported request");
		}
	}

	/** Runs each named query in order; a query may read an earlier one's result as #name. */
	private JSONObject multiQuery(String me, JSONObject queries) throws Exception {
		Map<String, JSONArray> results = new LinkedHashMap<String, JSONArray>();
		JSONArray data = new JSONArray();
		for (Iterator<String> names = queries.keys(); names.hasNext();) {
			String name = names.next();
			results.put(name, query(me, queries.getString(name), results));
			data.put(new JSONObject().put("name", name).put("fql_result_set", results.get(name)));
		}
		return new JSONObject().put("data", data);
	}

	private JSONArray query(String me, String fql, Map<String, JSONArray> results) throws Exception {
		Matcher select = SELECT.matcher(fql);
		if (!select.matches()) {
			throw new IllegalArgumentException("unparsable FQL: " + fql);
		}
		List<JSONObject> rows = table(me, select.group(2).toLowerCase());
		if (select.group(3) != null) {
			for (String condition : select.group(3).split("(?i)\\s+and\\s+")) {
				rows = filter(rows, condition.trim(), results);
			}
		}
		if (select.group(4) != null) {
			String column = select.group(4);
			int sign = "DESC".equalsIgnoreCase(select.group(5)) ? -1 : 1;
			rows.sort((a, b) -> sign * Long.compare(a.optLong(column), b.optLong(column)));
		}
		int offset = select.group(7) == null ? 0 : Integer.parseInt(select.group(6));
		int count = select.group(6) == null ? rows.size()
				: Integer.parseInt(select.group(7) == null ? select.group(6) : select.group(7));
		JSONArray answer = new JSONArray();
		for (int i = offset; i < Math.min(rows.size(), offset + count); i++) {
			JSONObject row = new JSONObject();
			for (String column : select.group(1).split(",")) {
				String key = column.trim().split("\\.")[0];
				row.put(key, rows.get(i).opt(key));
			}
			answer.put(row);
		}
		return answer;
	}

	private static List<JSONObject> filter(List<JSONObject> rows, String condition, Map<String, JSONArray> results)
			throws Exception {
		String column;
		List<String> values = new ArrayList<String>();
		Matcher match;
		if ((match = EQUALS.matcher(condition)).matches()) {
			column = match.group(1);
			values.add(match.group(2));
		} else if ((match = IN_QUERY.matcher(condition)).matches()) {
			column = match.group(1);
			JSONArray earlier = results.get(match.group(3));
			for (int i = 0; earlier != null && i < earlier.length(); i++) {
				values.add(String.valueOf(earlier.getJSONObject(i).opt(match.group(2))));
			}
		} else if ((match = IN_LIST.matcher(condition)).matches()) {
			column = match.group(1);
			for (String value : match.group(2).split(",")) {
				values.add(value.trim().replace("\"", ""));
			}
		} else {
			throw new IllegalArgumentException("unsupported condition: " + condition);
		}
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (values.contains(String.valueOf(row.opt(column)))) {
				kept.add(row);
			}
		}
		return kept;
	}

	/** The rows of a table as the viewer sees them; the stream newest first. */
	private List<JSONObject> table(String me, String name) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (name.equals("profile")) {
			for (int i = 0; i < users.length(); i++) {
				rows.add(new JSONObject().put("id", users.getJSONObject(i).getString("id"))
						.put("name", users.getJSONObject(i).getString("name")));
			}
		} else if (name.equals("comment")) {
			for (int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				// Every comment row reports likes as 0 and user_likes as false, unlike Facebook's
				// comment table, which counts the likes on the comment.
				rows.add(new JSONObject(comment.toString()).put("likes", 0).put("user_likes", false));
			}
		} else if (name.equals("stream")) {
			JSONArray friends = user(me).getJSONArray("friends");
			for (int i = 0; i < posts.length(); i++) {
				rows.add(streamRow(me, friends, posts.getJSONObject(i)));
			}
			rows.sort((a, b) -> Long.compare(b.optLong("updated_time"), a.optLong("updated_time")));
		} else {
			throw new IllegalArgumentException("no table " + name);
		}
		return rows;
	}

	private JSONObject streamRow(String me, JSONArray friends, JSONObject post) throws Exception {
		String actor = post.getString("actor_id");
		boolean inFeed = actor.equals(me);
		for (int i = 0; i < friends.length(); i++) {
			inFeed |= friends.getString(i).equals(actor);
		}
		int likeCount = 0;
		for (int i = 0; i < likes.length(); i++) {
			likeCount += likes.getJSONObject(i).getString("post_id").equals(post.getString("post_id")) ? 1 : 0;
		}
		int commentCount = 0;
		for (int i = 0; i < comments.length(); i++) {
			commentCount += comments.getJSONObject(i).getString("post_id").equals(post.getString("post_id")) ? 1 : 0;
		}
		// updated_time is always the post's own time here, whereas Facebook moves it forward when
		// a post gets new comments, so new comments never reorder this stream.
		return new JSONObject().put("filter_key", inFeed ? "nf" : "").put("post_id", post.getString("post_id"))
				.put("parent_post_id", post.opt("parent_post_id") == null ? JSONObject.NULL : post.get("parent_post_id"))
				.put("type", post.getInt("type")).put("created_time", post.getLong("time"))
				.put("updated_time", post.getLong("time")).put("actor_id", actor)
				.put("message", post.getString("message")).put("description", post.opt("description") == null
						? JSONObject.NULL : post.get("description"))
				.put("attachment", post.optJSONObject("attachment") == null ? new JSONObject() : post.get("attachment"))
				.put("likes", new JSONObject().put("count", likeCount).put("user_likes", liked(me, post.getString("post_id")))
						.put("can_like", post.optBoolean("can_like", true)))
				.put("comment_info", new JSONObject().put("comment_count", commentCount)
						.put("can_comment", post.optBoolean("can_comment", true)));
	}

	private boolean liked(String me, String post) throws Exception {
		for (int i = 0; i < likes.length(); i++) {
			JSONObject like = likes.getJSONObject(i);
			if (like.getString("post_id").equals(post) && like.getString("user").equals(me)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject user(String id) throws Exception {
		return find(users, "id", id);
	}

	private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, JSONObject json) throws Exception {
		Servers.send(exchange, 200, "application/json", json.toString());
	}

	private static void error(HttpExchange exchange, int code, String message) throws Exception {
		Servers.send(exchange, 400, "application/json", new JSONObject().put("error",
				new JSONObject().put("message", message).put("type", "OAuthException").put("code", code)).toString());
	}
}
