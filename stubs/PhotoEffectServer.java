/*
 * Stand-in for the PhotoEffect server, which can't be reached from here.
 * Run: java PhotoEffectServer <port> <folder>; it listens on 127.0.0.1.
 *  - POST /PhotoEffect/abc.aspx, multipart parts "uploadedfile" (with its
 *    filename) and "label": stores the file in the folder under its name, the
 *    label beside it as <name>.label, and answers with a short text.
 *  - GET /PhotoEffect/publishFacebook.php?imglink=<name>: a plain page that
 *    names the stored image (Facebook itself is not rebuilt).
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PhotoEffectServer {

	public static HttpServer start(int port, final File folder)
			throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"127.0.0.1", port), 0);
		server.createContext("/PhotoEffect/abc.aspx", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(readAll(exchange.getRequestBody()),
					"ISO-8859-1");
			String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
			String fileName = null, label = null;
			byte[] file = null;
			for (String part : body.split(delimiter)) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0)
					continue;
				String headers = part.substring(0, end);
				String content = part.substring(end + 4, part.length() - 2);
				int name = headers.indexOf("filename=\"");
				if (headers.contains("name=\"uploadedfile\"") && name >= 0) {
					fileName = new File(headers.substring(name + 10,
							headers.indexOf('"', name + 10))).getName();
					file = content.getBytes("ISO-8859-1");
				} else if (headers.contains("name=\"label\"")) {
					label = content;
				}
			}
			if (fileName == null) {
				answer(exchange, 400, "text/plain", "No uploadedfile part");
				return;
			}
			Files.write(new File(folder, fileName).toPath(), file);
			Files.write(new File(folder, fileName + ".label").toPath(),
					String.valueOf(label).getBytes("UTF-8"));
			answer(exchange, 200, "text/plain", "Stored " + fileName);
		});
		server.createContext("/PhotoEffect/publishFacebook.php", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			String name = query.substring(query.indexOf("imglink=") + 8);
			answer(exchange, 200, "text/html", "<html><body><p>Publish "
					+ name + " on Facebook</p><p>"
					+ (new File(folder, name).isFile() ? "stored" : "not stored")
					+ "</p></body></html>");
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String type,
			String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("PhotoEffect stand-in on http://127.0.0.1:" + args[0]
				+ "/PhotoEffect/, storing in " + args[1]);
	}
}
