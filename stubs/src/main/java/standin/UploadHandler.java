package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the server stand-in (see ServerStandIn): answers attachmentupload, a multipart/form-data
 * POST, read with commons-fileupload. The file part is kept in the folder under its file name, the
 * form fields beside it in "<file name>.fields", one "name=value" a line. The answer is
 * {"state":"OK"} when the file is kept, else {"state":"ERROR"} with the reason.
 */
class UploadHandler implements HttpHandler {

	private final File folder;

	UploadHandler(File folder) {
		this.folder = folder;
	}

	public void handle(final HttpExchange exchange) throws IOException {
		final String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
			ServerStandIn.answer(exchange, 400, "a multipart/form-data POST is wanted".getBytes("UTF-8"));
			return;
		}
		StringBuilder fields = new StringBuilder();
		FileItem file = null;
		String reason = null;
		try {
			List<?> items = new FileUpload(new DiskFileItemFactory()).parseRequest(new RequestContext() {
				public String getCharacterEncoding() { return "UTF-8"; }
				public String getContentType() { return type; }
				public int getContentLength() { return -1; }
				public InputStream getInputStream() { return exchange.getRequestBody(); }
			});
			for (Object each : items) {
				FileItem item = (FileItem) each;
				if (item.isFormField()) {
					fields.append(item.getFieldName()).append('=').append(item.getString("UTF-8")).append('\n');
				} else {
					file = item;
				}
			}
		} catch (FileUploadException e) {
			reason = "unreadable upload";
		}
		String fileName = file == null ? null : new File(file.getName()).getName();
		if (reason == null && (fileName == null || fileName.isEmpty())) {
			reason = "no file part";
		} else if (reason == null) {
			try {
				FileUtils.writeByteArrayToFile(new File(folder, fileName), file.get());
				FileUtils.writeStringToFile(new File(folder, fileName + ".fields"), fields.toString(), "UTF-8");
				System.out.println("server: kept " + fileName + " in " + folder);
			} catch (IOException e) {
				reason = "cannot keep " + fileName;
			}
		}
		String answer = reason == null ? "{\"state\":\"OK\"}" : "{\"state\":\"ERROR\",\"reason\":\"" + reason + "\"}";
		ServerStandIn.answer(exchange, 200, answer.getBytes("UTF-8"));
	}
}
