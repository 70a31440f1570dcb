package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server, http://www.server.example/sns/tr2.html?tr=CODE: the RSS
 * catalog by country, feeds that users add, their favourite counts, and the Naver real-time
 * keyword ranking, from stubs/data/app.json and what the app sends. It also serves the feed
 * files in stubs/data/feeds/ and a picture for any .png path.
 */
class AppServer implements Servers.Site {

	private final JSONArray categories;
	private final JSONArray feeds;
	private final JSONArray keywords;

	AppServer(JSONObject data) {
		categories = data.optJSONArray("categories");
		feeds = data.optJSONArray("feeds");
		keywords = data.optJSONArray("keywords");
	}

	public void handle(HttpExchange exchange, Map<String, String> params) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/feeds/")) {
			Path file = Paths.get(Servers.DATA + path.substring(1));
			if (Files.isRegularFile(file)) {
				Servers.send(exchange, 200, "application/rss+xml; charset=utf-8", Files.readAllBytes(file));
			} else {
				Servers.send(exchange, 404, "text/plain", "not found");
			}
			return;
		}
		if (path.endsWith(".png")) {
			Servers.image(exchange);
			return;
		}
		String answer;
		switch (path.equals("/sns/tr2.html") ? String.valueOf(params.get("tr")) : "") {
		case "412":
			answer = categories(params.get("country")).toString();
			break;
		case "410":
			answer = feeds(params.get("country")).toString();
			break;
		case "400":
			answer = add(params);
			break;
		case "402":
			answer = favourite(params.get("id"), 1);
			break;
		case "403":
			answer = favourite(params.get("id"), -1);
			break;
		case "101":
			answer = ranking().toString();
			break;
		default:
			Servers.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Servers.send(exchange, 200, "text/html; charset=utf-8", answer);
	}

	private synchronized JSONArray categories(String country) throws Exception {
		JSONArray answer = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			if (category.getString("country").equals(country)) {
				answer.put(new JSONObject().put("category_id", category.getInt("category_id"))
						.put("category_name", category.getString("category_name")));
			}
		}
		return answer;
	}

	/** The country's feeds, ordered by category and then by id. */
	private synchronized JSONArray feeds(String country) throws Exception {
		JSONArray answer = new JSONArray();
		JSONArray own = categories(country);
		for (int c = 0; c < own.length(); c++) {
			for (int i = 0; i < feeds.length(); i++) {
				JSONObject feed = feeds.getJSONObject(i);
				if (feed.getInt("category_id") == own.getJSONObject(c).getInt("category_id")) {
					answer.put(row(feed, own.getJSONObject(c)));
				}
			}
		}
		return answer;
	}

	private static JSONObject row(JSONObject feed, JSONObject category) throws Exception {
		return new JSONObject().put("id", feed.getInt("id")).put("rss_name", feed.getString("rss_name"))
				.put("url", feed.getString("url")).put("category_id", category.getInt("category_id"))
				.put("category_name", category.getString("category_name")).put("favorites", feed.optInt("favorites"));
	}

	/** Adds a feed whose URL loads as a feed, in an existing category of the country. */
	private String add(Map<String, String> params) throws Exception {
		// The feed is fetched outside the lock: it may be served here too.
		return isFeed(params.get("url")) ? store(params) : "FAIL";
	}

	private synchronized String store(Map<String, String> params) throws Exception {
		JSONObject category = null;
		JSONArray own = categories(params.get("country"));
		for (int c = 0; c < own.length(); c++) {
			if (String.valueOf(own.getJSONObject(c).getInt("category_id")).equals(params.get("category"))) {
				category = own.getJSONObject(c);
			}
		}
		String name = params.get("rss_name");
		String url = params.get("url");
		if (category == null || name == null || name.isEmpty()) {
			return "FAIL";
		}
		int id = 1;
		for (int i = 0; i < feeds.length(); i++) {
			id = Math.max(id, feeds.getJSONObject(i).getInt("id") + 1);
		}
		JSONObject feed = new JSONObject().put("id", id).put("rss_name", name).put("url", url)
				.put("category_id", category.getInt("category_id")).put("favorites", 0);
		feeds.put(feed);
		return new JSONArray().put(row(feed, category)).toString();
	}

	private static boolean isFeed(String url) {
		try (InputStream in = new URL(url).openStream()) {
			String root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()
					.getNodeName();
			return root.equals("rss") || root.equals("feed") || root.equals("rdf:RDF");
		} catch (Exception e) {
			return false;
		}
	}

	private synchronized String favourite(String id, int change) throws Exception {
		for (int i = 0; i < feeds.length(); i++) {
			JSONObject feed = feeds.getJSONObject(i);
			if (String.valueOf(feed.getInt("id")).equals(id)) {
				feed.put("favorites", Math.max(0, feed.optInt("favorites") + change));
				return String.valueOf(feed.getInt("favorites"));
			}
		}
		return "FAIL";
	}

	/**
	 * The keywords ranked by their searches, most first. One that was not in the previous ranking
	 * is "new". write_time is the ranking's time, its date line (six characters) then its time.
	 */
	private synchronized JSONArray ranking() throws Exception {
		List<JSONObject> ranked = new ArrayList<JSONObject>();
		for (int i = 0; i < keywords.length(); i++) {
			ranked.add(keywords.getJSONObject(i));
		}
		ranked.sort((a, b) -> Integer.compare(b.optInt("searches"), a.optInt("searches")));
		long now = System.currentTimeMillis();
		String written = new SimpleDateFormat("MM.dd.HH:mm").format(new Date(now));
		SimpleDateFormat published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			JSONObject keyword = ranked.get(i);
			answer.put(new JSONObject().put("seq", i + 1).put("keyword", keyword.getString("keyword"))
					.put("description", keyword.getString("description")).put("title", keyword.getString("title"))
					.put("source", keyword.getString("source")).put("link", keyword.getString("link"))
					.put("info", keyword.isNull("previous_rank") ? "new" : "")
					.put("img_url", keyword.getString("img_url")).put("write_time", written)
					.put("pub_time", published.format(new Date(now - keyword.getLong("minutes_ago") * 60000L))));
		}
		return answer;
	}
}
