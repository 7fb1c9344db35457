// Stand-in for the servers the app calls (the cloud API and the online-lookup service, which can't be
// had here): a small JDK com.sun.net.httpserver HTTPS server on 127.0.0.1:443 with the self-signed
// certificate kept beside this file (server.jks; truststore.jks holds its certificate). Runs map
// cloud.example and lookup.example to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file) and trust
// the certificate through -Djavax.net.ssl.trustStore, so the app keeps its URLs. Tests start and
// stop it. Subscriptions stay unpaid unless a test calls setSubscriptionActive.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final char[] PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;
	private final Random random = new Random();
	private final Map<String, String> pins = new HashMap<String, String>();
	private final Map<String, String> accountsByToken = new HashMap<String, String>();
	private final Set<String> paidAccounts = new HashSet<String>();
	/** Per account: "src/dst/word" to the stored article, which carries its server version id "svid". */
	private final Map<String, Map<String, JSONObject>> articles = new HashMap<String, Map<String, JSONObject>>();
	private final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private int lastVersionId = 0;
	private volatile String lastPin;

	private StandInServer() throws Exception {
		File dir = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/stubserver/truststore.jks")).getParentFile();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(new File(dir, "server.jks"));
		try {
			keyStore.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleCloud(exchange);
			}
		});
		server.createContext("/weblookup/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleLookup(exchange);
			}
		});
		server.createContext("/pages/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = exchange.getRequestURI().getPath().substring("/pages/".length());
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				send(exchange, 200, "<html><body><h1>" + page.replace("<", "&lt;") + "</h1></body></html>");
			}
		});
	}

	/** Starts a server on 127.0.0.1:443; stop it when done. */
	public static StandInServer start() {
		try {
			StandInServer s = new StandInServer();
			s.server.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException("Stand-in server failed to start", e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** The PIN printed by the last connect request. */
	public String getLastPin() {
		return lastPin;
	}

	/** Each recorded suggestion: src, dst, word, message, token. */
	public List<Map<String, String>> getSuggestions() {
		return suggestions;
	}

	public synchronized void setSubscriptionActive(String email, boolean active) {
		if (active) {
			paidAccounts.add(email);
		} else {
			paidAccounts.remove(email);
		}
	}

	private synchronized void handleCloud(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parseForm(readBody(exchange)));
		}
		String path = exchange.getRequestURI().getRawPath().substring("/api/v1/".length());
		try {
			JSONObject reply;
			if (params.get("apikey") == null || params.get("apikey").length() == 0) {
				reply = error("invalid_apikey", "An API key is required");
			} else if (path.equals("devices/connect")) {
				reply = connect(params.get("email"));
			} else if (path.equals("devices/confirm")) {
				reply = confirm(params.get("email"), params.get("pin"));
			} else if (path.equals("sync")) {
				reply = sync(params);
			} else if (path.startsWith("articles/") && path.endsWith("/suggestions")) {
				reply = suggestion(path, params);
			} else {
				reply = error("not_found", "Unknown request " + path);
			}
			send(exchange, reply.has("error") ? 400 : 200, reply.toString());
		} catch (JSONException e) {
			send(exchange, 400, "{\"error\":\"bad_request\",\"message\":" + JSONObject.quote(e.getMessage()) + "}");
		}
	}

	private JSONObject connect(String email) throws JSONException {
		if (email == null || !email.contains("@")) {
			return error("invalid_email", "Not an email address");
		}
		lastPin = String.format("%06d", random.nextInt(1000000));
		pins.put(email, lastPin);
		System.out.println("Stand-in cloud server: PIN for " + email + " is " + lastPin);
		return new JSONObject().put("result", "pin_sent");
	}

	private JSONObject confirm(String email, String pin) throws JSONException {
		if (email == null || pin == null || !pin.equals(pins.get(email))) {
			return error("invalid_pin", "The PIN is wrong or has expired");
		}
		pins.remove(email);
		String token = UUID.randomUUID().toString();
		accountsByToken.put(token, email);
		return new JSONObject().put("token", token)
				.put("welcomeMessage", "Welcome, " + email + "! This device is now connected to your account.")
				.put("subscriptionActive", paidAccounts.contains(email));
	}

	/** Stores the sent articles that are new or changed under a new version id; returns those above "since". */
	private JSONObject sync(Map<String, String> params) throws JSONException {
		String email = accountsByToken.get(params.get("token"));
		if (email == null) {
			return error("invalid_token", "Unknown device");
		}
		if (!paidAccounts.contains(email)) {
			return error("subscription_inactive", "No active subscription");
		}
		Map<String, JSONObject> stored = articles.get(email);
		if (stored == null) {
			stored = new LinkedHashMap<String, JSONObject>();
			articles.put(email, stored);
		}
		JSONArray sent = new JSONArray(params.containsKey("articles") ? params.get("articles") : "[]");
		for (int i = 0; i < sent.length(); i++) {
			JSONObject article = sent.getJSONObject(i);
			String key = article.getString("src") + "/" + article.getString("dst") + "/" + article.getString("word");
			JSONObject old = stored.get(key);
			if (old == null || !old.getString("data").equals(article.getString("data"))) {
				article.put("svid", ++lastVersionId);
				stored.put(key, article);
			}
		}
		int since = params.containsKey("since") ? Integer.parseInt(params.get("since")) : 0;
		JSONArray reply = new JSONArray();
		for (JSONObject article : stored.values()) {
			if (article.getInt("svid") > since) {
				reply.put(article);
			}
		}
		return new JSONObject().put("articles", reply).put("subscriptionActive", true);
	}

	private JSONObject suggestion(String path, Map<String, String> params) throws JSONException, IOException {
		String[] parts = path.split("/");
		if (parts.length != 5 || params.get("message") == null) {
			return error("bad_request", "Expected articles/<src>/<dst>/<word>/suggestions with a message");
		}
		Map<String, String> suggestion = new HashMap<String, String>();
		suggestion.put("src", parts[1]);
		suggestion.put("dst", parts[2]);
		suggestion.put("word", URLDecoder.decode(parts[3], "UTF-8"));
		suggestion.put("message", params.get("message"));
		suggestion.put("token", params.get("token"));
		suggestions.add(suggestion);
		return new JSONObject().put("result", "recorded");
	}

	/** /weblookup/<lang>/<word>.json: three lookup targets for the word. */
	private void handleLookup(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (parts.length != 4 || !parts[3].endsWith(".json")) {
			send(exchange, 404, "{}");
			return;
		}
		String lang = parts[2];
		String word = parts[3].substring(0, parts[3].length() - ".json".length());
		String enc = URLEncoder.encode(word, "UTF-8").replace("+", "%20");
		try {
			JSONArray targets = new JSONArray();
			String[][] kinds = {{"dictionary", "Dictionary"}, {"examples", "Examples"}, {"images", "Images"}};
			for (String[] kind : kinds) {
				targets.put(new JSONObject().put("id", kind[0] + "-" + lang)
						.put("title", kind[1] + ": " + word)
						.put("url", "https://lookup.example/pages/" + kind[0] + "/" + lang + "/" + enc));
			}
			send(exchange, 200, new JSONObject().put("targets", targets).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("error", code).put("message", message);
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
