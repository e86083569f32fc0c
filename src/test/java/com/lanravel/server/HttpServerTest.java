/*
 * Exercises the com.lanravel.server HttpServer with the com.lanravel.protocol Http client over
 * real sockets on free local ports. A server is Init'ed on a port and then started either with
 * Start(true), which returns at once, or with Start(false) on a test thread, where it blocks until
 * Stop. The tests read the /welcome body in several ways, check the status line for an unknown
 * path, and check that Stop releases the port or ends the blocking thread.
 */
package com.lanravel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanravel.protocol.Http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

	private static int freePort() throws IOException {
		// Port 0 makes the system pick a free port; closing the socket frees it for the server,
		// and getLocalPort still reports it after the close.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static String url(int port) {
		return "http://localhost:" + port + "/welcome";
	}

	private static String welcome(int port) throws IOException {
		Http http = new Http();
		assertTrue(http.open(url(port)));
		String content = http.GetContent();
		http.close();
		return content;
	}

	// the closed socket ends a blocked accept a moment after Stop returns
	private static boolean refusedSoon(int port) throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds, before deciding the port still answers.
		for (int i = 0; i < 100; i++) {
			Http http = new Http();
			boolean served = http.open(url(port));
			http.close();
			if (!served)
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void daemonServesWelcomeEveryTime() throws Exception {
		int port = freePort();
		HttpServer server = new HttpServer();
		assertTrue(server.Init(port));
		// Start(true) returns at once, so the requests below are made from this thread.
		server.Start(true);
		assertEquals("welcome", welcome(port));
		assertEquals("welcome", welcome(port));
		server.Stop();
		// Stop must eventually make open fail; false here means the port kept serving.
		assertTrue(refusedSoon(port));
	}

	@Test
	public void serverOnItsOwnThreadServesWelcomeEveryTime() throws Exception {
		int port = freePort();
		final HttpServer server = new HttpServer();
		assertTrue(server.Init(port));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				server.Start(false);
			}
		});
		// A daemon thread can't keep the JVM alive if Stop fails to end Start.
		thread.setDaemon(true);
		thread.start();
		assertEquals("welcome", welcome(port));
		assertEquals("welcome", welcome(port));

		Http http = new Http();
		assertTrue(http.open(url(port)));
		// GetContentStream and writeTo must give the same body as GetContent, each on a fresh
		// Http.
		assertEquals("welcome", new BufferedReader(new InputStreamReader(http.GetContentStream())).readLine());
		http.close();
		http = new Http();
		assertTrue(http.open(url(port)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(http.writeTo(out));
		assertEquals("welcome", out.toString());
		http.close();

		// A raw request exposes the status line itself: a path other than /welcome, here /unknown,
		// must get 501 Not Implemented.
		Socket socket = new Socket("localhost", port);
		OutputStream request = socket.getOutputStream();
		request.write("GET /unknown HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes());
		request.flush();
		assertEquals("HTTP/1.1 501 Not Implemented",
				new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		socket.close();

		server.Stop();
		// Stop must end the blocking Start(false) within five seconds.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void busyOrClosedPortsFail() throws Exception {
		ServerSocket busy = new ServerSocket(0);
		// Init reports failure with false, rather than throwing, when the port is already bound.
		assertFalse(new HttpServer().Init(busy.getLocalPort()));
		busy.close();
		// A freshly freed port has no listener, so open returns false.
		assertFalse(new Http().open(url(freePort())));
	}
}
