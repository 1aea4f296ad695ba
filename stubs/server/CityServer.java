// Stand-in for the app's content server (the real one can't be had here).
// Serves city databases, map files and photos from a local content folder; reached by the app as an HTTP proxy.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CityServer {
	public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
	private final File dir;
	private final int port;
	private HttpServer server;
	private ExecutorService pool;

	public CityServer(File contentDir, int port) {
		this.dir = contentDir;
		this.port = port;
	}

	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/content");
		CityServer s = new CityServer(dir, port);
		s.start();
		System.out.println("CityServer on port " + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String[] p = path.split("/");
			if (path.startsWith("/Android/CheckCity/") && p.length == 4) {
				check(ex, host, p[3], "city_", ".zip");
			} else if (path.startsWith("/Android/CheckTile/") && p.length == 4) {
				boolean baidu = "baidu".equals(form(query).get("category"));
				check(ex, host, p[3], baidu ? "baidu_" : "map_", baidu ? ".zip" : ".map");
			} else if (path.startsWith("/Android/CheckPhoto/") && p.length == 4) {
				photos(ex, host, p[3]);
			} else if (path.startsWith("/files/") && p.length == 4) {
				serve(ex, new File(new File(dir, p[2]), p[3]));
			} else if (path.startsWith("/files/") && p.length == 5 && p[3].equals("pics")) {
				int v = latest(new File(dir, p[2]), "pics_", "");
				serve(ex, new File(new File(dir, p[2]), "pics_" + v + "/" + p[4]));
			} else if (path.equals("/commonservice/Feedback") && ex.getRequestMethod().equals("POST")) {
				feedbacks.add(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				send(ex, 200, "ok", "text/plain");
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private void check(HttpExchange ex, String host, String id, String prefix, String suffix) throws IOException {
		int v = latest(new File(dir, id), prefix, suffix);
		File f = new File(new File(dir, id), prefix + v + suffix);
		if (v < 0 || !f.isFile()) {
			notFound(ex);
			return;
		}
		send(ex, 200, "{\"version\":\"" + v + "\",\"url\":\"" + host + "/files/" + id + "/" + f.getName()
				+ "\",\"length\":\"" + f.length() + "\"}", "application/json");
	}

	private void photos(HttpExchange ex, String host, String id) throws IOException {
		int v = latest(new File(dir, id), "pics_", "");
		String[] names = v < 0 ? null : new File(new File(dir, id), "pics_" + v).list();
		if (names == null) {
			notFound(ex);
			return;
		}
		Arrays.sort(names);
		long total = 0;
		StringBuilder list = new StringBuilder();
		for (String n : names) {
			total += new File(new File(dir, id), "pics_" + v + "/" + n).length();
			list.append(list.length() > 0 ? "," : "").append('"').append(n).append('"');
		}
		send(ex, 200, "{\"version\":\"" + v + "\",\"TotalSize\":\"" + total + "\",\"urlTemplate\":\"" + host
				+ "/files/${cityId}/${category}/${filename}\",\"category\":{\"pics\":[" + list + "]}}", "application/json");
	}

	private void serve(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			notFound(ex);
			return;
		}
		long total = f.length(), from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=") && range.endsWith("-");
		if (partial) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (total - 1) + "/" + total);
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(partial ? 206 : 200, total - from == 0 ? -1 : total - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
	}

	// Highest version among files named prefix + version + suffix in the city folder, or -1.
	private static int latest(File cityDir, String prefix, String suffix) {
		int best = -1;
		String[] names = cityDir.list();
		for (String n : names == null ? new String[0] : names) {
			if (n.startsWith(prefix) && n.endsWith(suffix) && n.length() > prefix.length() + suffix.length()) {
				try {
					best = Math.max(best, Integer.parseInt(n.substring(prefix.length(), n.length() - suffix.length())));
				} catch (NumberFormatException e) {
					// not a versioned name
				}
			}
		}
		return best;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static void notFound(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
	}
}
