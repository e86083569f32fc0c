package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Starts the stand-ins for the app's two servers on one loopback port and points Java's own
 * http.proxyHost/http.proxyPort at it, so the code's host names (list.example, auth.example)
 * reach them unchanged.
 */
public class StandIns {

	public static final String LIST_PATH = "/tv/list.json";
	public static final String ACTIVATION_PATH = "/user/newFirstOpen.php";

	public static HttpServer start(File channels) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(LIST_PATH, new ContentServer(channels));
		server.createContext(ACTIVATION_PATH, new ActivationServer());
		server.start();
		proxy(server.getAddress().getPort());
		return server;
	}

	public static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
