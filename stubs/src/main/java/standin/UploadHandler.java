package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the server stand-in (see ServerStandIn): answers attachmentupload, a multipart/form-data
 * POST. The file part is kept in the folder under its file name, the form fields beside it in
 * "<file name>.fields", one "name=value" a line. The answer is {"state":"OK"} when the file is
 * kept, else {"state":"ERROR"} with the reason.
 */
class UploadHandler implements HttpHandler {

	private final File folder;

	UploadHandler(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
			ServerStandIn.answer(exchange, 400, "a multipart/form-data POST is wanted".getBytes("UTF-8"));
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		// one char a byte, so the indexes in the text are those of the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
		StringBuilder fields = new StringBuilder();
		String fileName = null;
		byte[] content = null;
		int part = text.indexOf(delimiter);
		while (part >= 0 && !text.startsWith("--", part + delimiter.length())) {
			int head = part + delimiter.length() + 2;
			int data = text.indexOf("\r\n\r\n", head) + 4;
			int next = text.indexOf("\r\n" + delimiter, data);
			if (data < 4 || next < 0) {
				break;
			}
			String headers = text.substring(head, data);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				fileName = new File(attribute(headers, "filename")).getName();
				content = Arrays.copyOfRange(body, data, next);
			} else {
				fields.append(name).append('=').append(new String(body, data, next - data, StandardCharsets.UTF_8)).append('\n');
			}
			part = next + 2;
		}
		String reason = null;
		if (fileName == null || fileName.isEmpty()) {
			reason = "no file part";
		} else {
			try {
				Files.write(new File(folder, fileName).toPath(), content);
				Files.write(new File(folder, fileName + ".fields").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
				System.out.println("server: kept " + fileName + " in " + folder);
			} catch (IOException e) {
				reason = "cannot keep " + fileName;
			}
		}
		String answer = reason == null ? "{\"state\":\"OK\"}" : "{\"state\":\"ERROR\",\"reason\":\"" + reason + "\"}";
		ServerStandIn.answer(exchange, 200, answer.getBytes("UTF-8"));
	}

	/** The value of name="..." in a part's Content-Disposition, or null. */
	private static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		if (at < 0) {
			return null;
		}
		at += name.length() + 4;
		return headers.substring(at, headers.indexOf('"', at));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
