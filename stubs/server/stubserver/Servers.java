/*
 * Starts one HTTP server on local port 80 and one HTTPS server on port 443, once per JVM. Both
 * share a router that strips the port from the Host header and picks the Twitter, graph or app
 * site. Any exception a site throws becomes a 500 reply carrying the exception text, and the
 * exchange is always closed. The HTTPS key comes from the trust store named by the javax.net.ssl
 * system properties.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the outside servers that can't be had here: the app's own server
 * (www.server.example, {@link AppServer}), the Twitter API (api.twitter.com and twitter.com,
 * {@link TwitterServer}) and Facebook's graph API (graph.facebook.com, {@link GraphServer}).
 * They listen on 127.0.0.1:80 and :443; the test JVM reaches them through the hosts file and
 * trust store that pom.xml makes and hands to surefire. Surefire loads this class as a JUnit
 * listener, once per test JVM, outside Robolectric's sandboxes, so every test sees one server.
 */
public class Servers extends RunListener {

	static final String DATA = "stubs/data/";

	private static boolean started;

	public Servers() throws Exception {
		start();
	}

	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		AppServer app = new AppServer(load("app.json"));
		TwitterServer twitter = new TwitterServer(load("twitter.json"));
		GraphServer graph = new GraphServer(load("graph.json"));
		Site router = (exchange, params) -> {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			Site site = host.endsWith("twitter.com") ? twitter : host.equals("graph.facebook.com") ? graph : app;
			site.handle(exchange, params);
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		SSLContext ssl = sslContext();
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// TLS is set up here, before Robolectric puts Conscrypt first among the JVM's security
		// providers: the JDK's TLS classes can't start on Conscrypt's EC parameters.
		ssl.createSSLEngine();
		HttpsURLConnection.getDefaultSSLSocketFactory();
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", exchange -> {
				try {
					router.handle(exchange, params(exchange));
				} catch (Exception e) {
					send(exchange, 500, "text/plain", String.valueOf(e));
				} finally {
					exchange.close();
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
	}

	/** One replaced server: answers a request from its query and form parameters. */
	interface Site {
		void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
	}

	static JSONObject load(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8));
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** The query string and, for a form post, the body's fields. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body(exchange), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A picture for any image path: one solid colour, taken from the path. */
	static void image(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}
}
