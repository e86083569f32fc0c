package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the content server, which can't be had here: it serves the channel-list JSON file
 * it is given.
 */
public class ContentServer implements HttpHandler {

	private final File channels;

	public ContentServer(File channels) {
		this.channels = channels;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = Files.readAllBytes(channels.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
