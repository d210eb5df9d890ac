package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web application that serves the applet's page (not in this project): a small
 * HTTP server on loopback answering the applet's calls.
 * - GET  hkahnhs/getreport          a filled report, as a serialized JasperPrint (ReportHandler)
 * - GET  hkahnhs/getcrystalreport   the bytes of the named report file from the files folder
 * - POST attachmentupload           keeps the uploaded file and its fields (UploadHandler)
 *
 * Usage: ServerStandIn <port> <files folder>
 */
public class ServerStandIn {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hkahnhs/getreport", new ReportHandler());
		server.createContext("/hkahnhs/getcrystalreport", exchange -> {
			String name = param(exchange, "rptname");
			File file = new File(folder, name == null ? "" : name);
			if (name == null || !file.isFile() || !file.getParentFile().equals(folder)) {
				answer(exchange, 404, ("no report " + name).getBytes("UTF-8"));
			} else {
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			}
		});
		server.createContext("/attachmentupload", new UploadHandler(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]).getAbsoluteFile();
		folder.mkdirs();
		HttpServer server = start(Integer.parseInt(args[0]), folder);
		System.out.println("server stand-in on http://localhost:" + server.getAddress().getPort() + "/, files in " + folder);
	}

	/** The value of a query parameter, URL-decoded, or null. */
	static String param(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
