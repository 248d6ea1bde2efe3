// STAND-IN for the ad service the SDK talks to: the config server, the ad (VAST) server, the resource and media
// hosts and the analytics endpoint. A plain HTTP server on 127.0.0.1 that serves the files of a folder, answers
// 412 to a config request for an app id it has no file for, accepts every POST, and prints each request it gets
// with its body (un-gzipped where gzipped), so analytics can be read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in ad service. GET and HEAD of {@code /some/path} serve {@code <folder>/some/path} (the query is ignored;
 * a Range request gets 206 with that part). In text files ({@code .json .xml .txt .html .js}, or no extension)
 * the token {@code ${port}} is replaced by the bound port, so served URLs point back at this server. A GET under
 * {@link #CONFIG_PATH} for which there is no file (an unknown app id) answers 412; any other missing file 404.
 * A POST to a served file (an ad request with data blobs) gets the file; any other POST 200 with an empty body.
 *
 * Run alone: {@code java standin.AdServiceStandIn <port> <folder>}.
 */
public class AdServiceStandIn {
	/** The path of config requests: the SDK asks for {@code <base><appId>?version=...}. */
	public static final String CONFIG_PATH = "/analytics/config/";
	private static final String PORT_TOKEN = "${port}";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File folder;
	private final HttpServer server;
	private final PrintStream log;

	/**
	 * @param port the port on 127.0.0.1, 0 for any free one (see {@link #getPort()})
	 * @param folder the folder whose files are served
	 */
	public AdServiceStandIn(int port, File folder) throws IOException {
		this(port, folder, System.out);
	}

	public AdServiceStandIn(int port, File folder, PrintStream log) throws IOException {
		this.folder = folder;
		this.log = log;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public AdServiceStandIn start() {
		server.start();
		log.println("[stand-in] serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + getPort() + "/");
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL, ending in "/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());

		StringBuilder line = new StringBuilder("[stand-in] " + method + " " + exchange.getRequestURI());
		if (body.length > 0)
			line.append("\n").append(bodyText(body, exchange.getRequestHeaders().getFirst("Content-Encoding")));
		log.println(line);

		File file = new File(folder, path);
		boolean found = file.getCanonicalPath().startsWith(folder.getCanonicalPath()) && file.isFile();
		if ("POST".equals(method) && !found) {
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		if (!found) {
			int code = path.startsWith(CONFIG_PATH) ? 412 : 404;
			log.println("[stand-in] -> " + code);
			exchange.sendResponseHeaders(code, -1);
			return;
		}

		byte[] data = Files.readAllBytes(file.toPath());
		if (isText(file.getName()))
			data = new String(data, StandardCharsets.UTF_8).replace(PORT_TOKEN, String.valueOf(getPort()))
					.getBytes(StandardCharsets.UTF_8);

		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

		int code = 200;
		int start = 0;
		int end = data.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range != null ? RANGE.matcher(range) : null;
		if (m != null && m.matches()) {
			start = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty())
				end = Math.min(end, Integer.parseInt(m.group(2)));
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		int length = Math.max(0, end - start + 1);

		if ("HEAD".equals(method)) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		out.write(data, start, length);
		out.close();
	}

	private static String bodyText(byte[] body, String encoding) {
		boolean gzip = "gzip".equalsIgnoreCase(encoding)
				|| (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b);
		if (gzip) {
			try {
				return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return "(gzip body that does not unpack: " + body.length + " bytes)";
			}
		}
		return new String(body, StandardCharsets.UTF_8);
	}

	private static boolean isText(String name) {
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		return ext.isEmpty() || ext.equals("json") || ext.equals("xml") || ext.equals("txt") || ext.equals("html")
				|| ext.equals("js");
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".xml"))
			return "text/xml";
		if (lower.endsWith(".html"))
			return "text/html";
		if (lower.endsWith(".js"))
			return "application/javascript";
		if (lower.endsWith(".mp4"))
			return "video/mp4";
		if (lower.endsWith(".zip"))
			return "application/zip";
		if (lower.endsWith(".png"))
			return "image/png";
		if (lower.endsWith(".jpg"))
			return "image/jpeg";
		if (lower.endsWith(".json") || lower.indexOf('.') < 0)
			return "application/json";
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * @param args port (0 = any free one) and the folder to serve
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: AdServiceStandIn <port> <folder>");
			System.exit(2);
		}
		new AdServiceStandIn(Integer.parseInt(args[0]), new File(args[1])).start();
	}
}
