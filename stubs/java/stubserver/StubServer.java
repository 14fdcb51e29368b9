/* Stand-in (stubs/) for the game server, voice host and game SDK platform server: see the class comment below. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (stubs/) for the servers the code calls over HTTPS, on 127.0.0.1:443 (stubs/server/hosts and the keystore
 * that stubs/server/keystore.sh makes point the names here): the game's server (env.gameserver.example server list,
 * the Facebook account post to its apiUrl, voice files at voice.gameserver.example) and the game SDK's platform
 * server (oauth, test-oauth and alt-oauth.gamesdk.example, each a {@link Platform}). Answers come from its own state.
 * System properties: stub.keystore (target/stubserver.p12), stub.voiceDir (target/voices).
 * Another copy of this class (another class loader or process) reaches the running one through /stub/ requests.
 */
public final class StubServer {
	private static HttpsServer server;
	private static ExecutorService executor;
	/** version → {webUrl, apiUrl}, after the "default" entry. */
	private static final Map<String, String[]> versions = new LinkedHashMap<>();
	/** Facebook id → uuid of the game account. */
	private static final Map<String, String> fbAccounts = new HashMap<>();
	/** host → that host's platform server. */
	private static final Map<String, Platform> platforms = new HashMap<>();

	private StubServer() {}

	public static void main(String[] args) {
		if (start()) {
			System.out.println("StubServer listening on https://127.0.0.1:443");
		}
	}

	/** Starts serving unless it already runs here; returns false when another StubServer holds the port. */
	public static synchronized boolean start() {
		if (server != null) {
			return true;
		}
		try {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubserver.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", StubServer::handle);
			// One daemon thread: requests are answered one at a time, and it does not hold the JVM open.
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "StubServer");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
			return true;
		} catch (BindException e) {
			return false;
		} catch (Exception e) {
			throw new IllegalStateException("StubServer cannot start", e);
		}
	}

	/** Stops the running StubServer, here or in another copy of this class; its state goes with it. */
	public static void stop() {
		call("stop");
	}

	/** Adds (or replaces) a server-list entry for an app version, after the "default" entry. */
	public static void addVersion(String version, String webUrl, String apiUrl) {
		call("version", version, webUrl, apiUrl);
	}

	/**
	 * What the game's own server learns when it exchanges a login code from ISGame_LoginCallback:
	 * {uid, relogin key} of that account, or null for a code no platform host issued.
	 */
	public static String[] exchangeCode(String code) {
		String r = call("code", code);
		return r.isEmpty() ? null : r.split("\n");
	}

	private static String call(String op, String... args) {
		synchronized (StubServer.class) {
			if (server != null) {
				return local(op, args);
			}
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://env.gameserver.example/stub/" + op).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(String.join("\n", args).getBytes(StandardCharsets.UTF_8));
			String r = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
			// The other copy answers before it lets the port go: wait until connections are refused.
			for (int i = 0; "stop".equals(op) && i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", 443)) {
					Thread.sleep(50);
				} catch (IOException | InterruptedException e) {
					break;
				}
			}
			return r;
		} catch (IOException e) {
			if ("stop".equals(op)) {
				return "";
			}
			throw new IllegalStateException("no StubServer is running", e);
		}
	}

	private static synchronized String local(String op, String... a) {
		if ("stop".equals(op) && server != null) {
			server.stop(0);
			executor.shutdown();
			server = null;
			versions.clear();
			fbAccounts.clear();
			platforms.clear();
		} else if ("version".equals(op)) {
			versions.put(a[0], new String[] {a[1], a[2]});
		} else if ("code".equals(op)) {
			for (Platform p : platforms.values()) {
				String[] r = p.exchange(a[0]);
				if (r != null) {
					return r[0] + "\n" + r[1];
				}
			}
		}
		return "";
	}

	private static void handle(HttpExchange x) throws IOException {
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		String path = x.getRequestURI().getPath();
		String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
		byte[] out = null;
		String type = "application/json; charset=UTF-8";
		try {
			synchronized (StubServer.class) {
				Object answer = null;
				if (path.startsWith("/stub/")) {
					String op = path.substring(6);
					if ("stop".equals(op)) {
						send(x, 200, new byte[0], type);
						local(op);
						return;
					}
					out = local(op, body.split("\n", -1)).getBytes(StandardCharsets.UTF_8);
				} else if (host.endsWith(".gamesdk.example")) {
					Platform p = platforms.computeIfAbsent(host, h -> new Platform());
					answer = p.answer(path, params(x.getRequestURI().getRawQuery(), body));
				} else if (path.equals("/gameServerList.json")) {
					answer = serverList();
				} else if (path.endsWith("/api/get/data")) {
					answer = apiData((Map<?, ?>) new Json(body).value());
				} else if (path.startsWith("/voice/")) {
					File f = new File(System.getProperty("stub.voiceDir", "target/voices"), path.substring(7));
					if (path.indexOf('/', 7) < 0 && !path.contains("..") && f.isFile()) {
						out = Files.readAllBytes(f.toPath());
						type = "audio/mpeg";
					}
				}
				if (answer != null) {
					out = json(answer).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		if (out == null) {
			send(x, 404, ("no " + host + path).getBytes(StandardCharsets.UTF_8), "text/plain");
		} else {
			send(x, 200, out, type);
		}
	}

	/** {"google":[{version, webUrl, apiUrl}, ...]}: "default" points at this server's web and api hosts. */
	private static Object serverList() {
		List<Object> list = new ArrayList<>();
		list.add(obj("version", "default", "webUrl", "https://web.gameserver.example", "apiUrl", "https://api.gameserver.example"));
		for (Map.Entry<String, String[]> e : versions.entrySet()) {
			list.add(obj("version", e.getKey(), "webUrl", e.getValue()[0], "apiUrl", e.getValue()[1]));
		}
		return obj("google", list);
	}

	/**
	 * {"requests":[{action, data}], "header":{...}} → {"response":[{"data":...}]}. isweetyFBLogin: a known Facebook id
	 * answers valid true with its account's uuid; a new one takes the uuid sent (a new one if another account has it)
	 * and answers valid false.
	 */
	private static Object apiData(Map<?, ?> request) {
		List<Object> response = new ArrayList<>();
		for (Object o : (List<?>) request.get("requests")) {
			Map<?, ?> r = (Map<?, ?>) o;
			Map<?, ?> d = (Map<?, ?>) r.get("data");
			if ("isweetyFBLogin".equals(r.get("action"))) {
				String fbid = (String) d.get("fbid");
				String uuid = fbAccounts.get(fbid);
				boolean known = uuid != null;
				if (!known) {
					uuid = fbAccounts.containsValue(d.get("uuid")) ? UUID.randomUUID().toString() : (String) d.get("uuid");
					fbAccounts.put(fbid, uuid);
				}
				response.add(obj("data", obj("valid", known, "uuid", uuid)));
			} else {
				response.add(obj("error", "unknown action " + r.get("action")));
			}
		}
		return obj("response", response);
	}

	/** The query's and the body's fields: a JSON object, or URL-encoded key=value pairs joined by &, decoded. */
	private static Map<String, String> params(String query, String body) throws IOException {
		Map<String, String> p = new HashMap<>();
		if (body.trim().startsWith("{")) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) new Json(body).value()).entrySet()) {
				p.put((String) e.getKey(), String.valueOf(e.getValue()));
			}
			body = "";
		}
		for (String pair : ((query == null ? "" : query) + "&" + body.trim()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void send(HttpExchange x, int status, byte[] out, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	/** A JSON object from key, value, key, value... in that order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, lists, strings, numbers and booleans; characters outside ASCII as \\u escapes. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (!(o instanceof String)) {
			return String.valueOf(o);
		}
		b.append('"');
		for (char c : ((String) o).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** Reads JSON text into maps, lists, strings, booleans and null; numbers are kept as their text. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else {
					do {
						if (c == '{') {
							String k = (String) value();
							skip();
							i++;
							m.put(k, value());
						} else {
							l.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
				}
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				for (char d; (d = s.charAt(i++)) != '"'; ) {
					if (d == '\\') {
						d = s.charAt(i++);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("bfnrt".indexOf(d) >= 0) {
							d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
						}
					}
					b.append(d);
				}
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(start, i);
			return "null".equals(w) ? null : Arrays.asList("true", "false").contains(w) ? (Object) Boolean.valueOf(w) : w;
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
