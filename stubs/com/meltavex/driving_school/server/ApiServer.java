// API server replacement: a small working stand-in for the app's HTTP API (see README). It answers the
// endpoints the screens call from the data in stubs/data/*.json and from what earlier requests stored.
package com.meltavex.driving_school.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** One endpoint: gives the reply's success_info, or throws ApiError for a reply with that code. */
	public interface Endpoint {
		Object handle(Request r) throws Exception;
	}

	public static class ApiError extends Exception {
		final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** The host names the app uses all point here (see src/test/hosts). */
	public static final String BASE = "http://api.example";

	private static final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	/** Every stubs/data/*.json file's top-level keys (objects such as "pages" merged); endpoints read and change it in place. */
	public static final JSONObject data = new JSONObject();
	/** Uploaded pictures by name, served under /img/. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static HttpServer server;

	public static void route(String path, Endpoint e) {
		routes.put(path, e);
	}

	/** Starts the server once; a second call (or one from another class loader) keeps the first. */
	public static synchronized void start() throws IOException, JSONException {
		if (server != null)
			return;
		File dir = new File(System.getProperty("server.data", "stubs/data"));
		for (File f : dir.listFiles()) {
			if (!f.getName().endsWith(".json"))
				continue;
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				if (data.opt(k) instanceof JSONObject && o.get(k) instanceof JSONObject)
					for (Iterator<String> sub = o.getJSONObject(k).keys(); sub.hasNext();) {
						String s = sub.next();
						data.getJSONObject(k).put(s, o.getJSONObject(k).get(s));
					}
				else
					data.put(k, o.get(k));
			}
		}
		files.put("placeholder.png", Files.readAllBytes(new File(dir, "placeholder.png").toPath()));
		AccountApi.register();
		SchoolApi.register();
		ExamApi.register();
		CommunityApi.register();
		try {
			server = HttpServer.create(new InetSocketAddress(System.getProperty("server.host", "127.0.0.2"),
					Integer.getInteger("server.port", 80)), 0);
		} catch (BindException e) {
			server = null;
			System.err.println("API server replacement already running: " + e.getMessage());
			return;
		}
		server.createContext("/", ApiServer::serve);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/img/")) {
				body = files.get(path.substring(5));
				type = "image/png";
				if (body == null)
					body = files.get("placeholder.png");
			} else if (path.startsWith("/page/")) {
				body = data.getJSONObject("pages").getString(path.substring(6)).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				body = answer(path, new Request(ex)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs one endpoint under the data's lock and wraps what it gives in the app's reply format. */
	static String answer(String path, Request r) throws Exception {
		Endpoint e = routes.get(path);
		JSONObject reply = new JSONObject();
		if (e == null)
			throw new IOException("no endpoint " + path);
		synchronized (data) {
			try {
				Object info = e.handle(r);
				if (info instanceof Top)
					reply = (Top) info;
				else
					reply.put("success_info", info);
				reply.put("code", 0).put("msg", "ok");
			} catch (ApiError err) {
				reply.put("code", err.code).put("msg", err.getMessage());
			}
		}
		return reply.toString();
	}

	/** A reply with keys beside success_info (e.g. a list's total): return new Top(info, "total", n). */
	public static class Top extends JSONObject {
		public Top(Object info, Object... pairs) throws JSONException {
			put("success_info", info);
			for (int i = 0; i < pairs.length; i += 2)
				put((String) pairs[i], pairs[i + 1]);
		}
	}

	/** The rows of one page, by offset and size; an empty page answers 10012 ("no more rows"). */
	public static JSONArray page(JSONArray all, int start, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = start; i < all.length() && out.length() < size; i++)
			out.put(all.get(i));
		if (out.length() == 0)
			throw new ApiError(10012, "没有更多数据了");
		return out;
	}

	/** The row of that array whose key has that value (compared as text), or null. */
	public static JSONObject find(JSONArray rows, String key, Object value) throws JSONException {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value)))
				return rows.getJSONObject(i);
		return null;
	}

	public static JSONArray rows(String key) throws JSONException {
		if (!data.has(key))
			data.put(key, new JSONArray());
		return data.getJSONArray(key);
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A copy of the object with only those keys ("" for a key it lacks). */
	public static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys)
			out.put(k, o.opt(k) == null ? "" : o.opt(k));
		return out;
	}

	/** A request's form fields (query, url-encoded or multipart body) and uploaded files. */
	public static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(HttpExchange ex) throws IOException {
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-type");
			if (type != null && type.contains("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			else
				parseForm(new String(body, StandardCharsets.UTF_8));
		}

		public Request(Map<String, String> params) {
			this.params.putAll(params);
		}

		private void parseForm(String s) throws IOException {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + boundary)) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0 || name > head)
					continue;
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				if (part.substring(0, head).contains("filename="))
					files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
				else
					params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}

		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int i(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public byte[] file(String key) {
			return files.get(key);
		}

		/** The user whose hash the request sends, or null. */
		public JSONObject user() throws JSONException {
			return p("hash").isEmpty() ? null : find(rows("users"), "hash", p("hash"));
		}

		/** The hash's user; without one the request is refused. */
		public JSONObject needUser() throws Exception {
			JSONObject u = user();
			if (u == null)
				throw new ApiError(10001, "请先登录");
			return u;
		}
	}
}
