package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;

/**
 * Stand-in for the activation server, a licence server that can't be had here. It always
 * refuses: newFirstOpen.php answers StatusCode 3 when MacString is not a MAC address and 2 (a
 * wrong code) otherwise, never 1.
 */
public class ActivationServer implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String mac = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("MacString="))
				mac = URLDecoder.decode(pair.substring("MacString=".length()), "UTF-8");
		}
		String code = mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}") ? "2" : "3";
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result><StatusCode>" + code
				+ "</StatusCode></Result>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
