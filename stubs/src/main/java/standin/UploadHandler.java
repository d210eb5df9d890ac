package standin;

import java.io.File;
import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the server stand-in (see ServerStandIn): answers attachmentupload.
 */
class UploadHandler implements HttpHandler {

	private final File folder;

	UploadHandler(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		ServerStandIn.answer(exchange, 404, new byte[0]);
	}
}
