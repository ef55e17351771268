/*
 * Stand-in for the app's back-end server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the paths the app posts to, reading the form parameters the
 * app sends and replying in the keys the app's parsers read. Its data live in a Store seeded from
 * data.json beside this file; writes change the store, so a later query shows an earlier call.
 * The *Api classes of this folder register their paths with it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StarServer {

	/** One path of the server: returns the reply body (JSON or HTML text). */
	public interface Api {
		String handle(Request request) throws Exception;
	}

	/** A request as the app sends it: form fields (or query fields), and uploaded files. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		/** Set by an Api that replies with a file's bytes rather than text. */
		public byte[] file;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static StarServer running;

	private final HttpServer http;
	private final Store store;
	private final Map<String, Api> apis = new LinkedHashMap<String, Api>();

	private StarServer(int port) throws IOException {
		store = Store.load();
		AccountApi.register(this);
		HomeApi.register(this);
		ScanApi.register(this);
		TransportApi.register(this);
		BusinessApi.register(this);
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	/** Starts the server on the port, with a fresh store; a server already running is stopped. */
	public static synchronized StarServer start(int port) throws IOException {
		if (running != null) {
			running.stop();
		}
		running = new StarServer(port);
		return running;
	}

	public static synchronized StarServer get() {
		return running;
	}

	public void stop() {
		http.stop(0);
		synchronized (StarServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public Store store() {
		return store;
	}

	/** Registers a path, e.g. "/star/login.do". */
	public void on(String path, Api api) {
		apis.put(path, api);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		Request request = new Request(path);
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, request.params);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, request);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		Api api = apis.get(path);
		if (api == null) { // a file under a folder registered as a path, e.g. "/sal/files/"
			api = apis.get(path.substring(0, path.lastIndexOf('/') + 1));
		}
		int status = 200;
		String reply;
		if (api == null) {
			status = 404;
			reply = "not found: " + path;
		} else {
			try {
				synchronized (store) {
					reply = api.handle(request);
				}
			} catch (Exception e) {
				status = 500;
				reply = String.valueOf(e);
			}
		}
		byte[] bytes = request.file != null ? request.file : reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", request.file != null ? "application/octet-stream"
				: (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
