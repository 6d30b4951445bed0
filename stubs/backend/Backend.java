package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in replacement for the app's HTTP backend (which can't be had here): a small working server on
 * the JDK's own HTTP server, at 127.0.0.1:8765. Its data lives in memory ({@link Store}), seeded at
 * start from one data file, stubs/backend/seed.json relative to the working directory (the system
 * property {@code backend.seed} names another). Routes, as res/values/strings.xml addresses them:
 * <ul>
 * <li>{@code /app/NAME} (data_url + a *_url string): GET query and/or POST urlencoded form, merged;
 * replies JSON, or the plain text 1/0 for act_save;</li>
 * <li>{@code POST /upload} (img_upload_url): multipart form with one file; replies
 * {@code {"saveDir":"/upload/NAME"}};</li>
 * <li>{@code GET /upload/NAME} (base_url + saveDir): the uploaded bytes.</li>
 * </ul>
 * In-process use (tests): {@code Backend b = Backend.start(); ... b.stop();} - every start has fresh seed
 * data. Standalone: {@code java backend.Backend} runs until killed.
 */
public final class Backend {
	public static final int PORT = 8765;
	private static Backend running;

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;

	private Backend(Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Starts the backend on 127.0.0.1:8765 with fresh seed data; one that is already running is stopped first. */
	public static synchronized Backend start() {
		if (running != null)
			running.stop();
		String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
		try {
			running = new Backend(Store.load(seed));
			return running;
		} catch (IOException e) {
			throw new UncheckedIOException("backend could not start (seed " + seed + ")", e);
		}
	}

	/** Stops at once and frees the port. */
	public void stop() {
		synchronized (Backend.class) {
			server.stop(0);
			pool.shutdownNow();
			if (running == this)
				running = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		Backend b = start();
		Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
		System.out.println("backend listening on http://127.0.0.1:" + PORT + "/");
		new CountDownLatch(1).await();
	}

	private void exchange(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (path.equals("/upload") && method.equals("POST")) {
				upload(ex, type, body);
			} else if (path.startsWith("/upload/")) {
				byte[] data = store.upload(path.substring("/upload/".length()));
				if (data == null)
					send(ex, 404, "{\"error\":1}", "application/json");
				else
					send(ex, 200, data, contentType(path));
			} else if (path.startsWith("/app/")) {
				Store.Req req = new Store.Req();
				form(req, ex.getRequestURI().getRawQuery());
				if (method.equals("POST") && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")))
					form(req, new String(body, StandardCharsets.UTF_8));
				Object reply = store.handle(path.substring("/app/".length()).replaceAll("/+$", ""), req);
				if (reply == null)
					send(ex, 404, "{\"error\":-1}", "application/json");
				else
					send(ex, 200, reply.toString(), reply instanceof String ? "text/plain" : "application/json");
			} else {
				send(ex, 404, "{\"error\":-1}", "application/json");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "{\"error\":-1}", "application/json");
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Keeps the first file part of a multipart form (the first part at all when none names a file). */
	private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			send(ex, 400, "{\"error\":1}", "application/json");
			return;
		}
		String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		String fileName = null;
		byte[] data = null;
		for (int pos = indexOf(body, delim, 0); pos >= 0;) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, blank, start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int fn = head.toLowerCase(Locale.ROOT).indexOf("filename=\"");
			if (data == null || (fileName == null && fn >= 0)) {
				data = Arrays.copyOfRange(body, headEnd + 4, end);
				if (fn >= 0)
					fileName = head.substring(fn + 10, Math.max(fn + 10, head.indexOf('"', fn + 10)));
			}
			if (fileName != null)
				break;
			pos = end + 2;
		}
		if (data == null)
			send(ex, 400, "{\"error\":1}", "application/json");
		else
			send(ex, 200, Store.o("saveDir", store.saveUpload(fileName, data)).toString(), "application/json");
	}

	private static void form(Store.Req req, String encoded) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				req.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				req.add(name, value);
			}
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
				: p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".pjpeg") ? "image/jpeg" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
		send(ex, code, text.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}
}
