package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the server stand-in (see ServerStandIn): answers hkahnhs/getreport.
 */
class ReportHandler implements HttpHandler {

	public void handle(HttpExchange exchange) throws IOException {
		ServerStandIn.answer(exchange, 404, new byte[0]);
	}
}
