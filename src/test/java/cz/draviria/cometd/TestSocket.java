package cz.draviria.cometd;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * A WebSocket client of the program's server on port 1111, with one protocol; the texts it
 * receives are kept for next.
 */
class TestSocket implements WebSocket.OnTextMessage {

	/**
	 * Created and started by the first open, then shared by all later sockets and never stopped.
	 */
	private static WebSocketClientFactory factory;

	WebSocket.Connection connection;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	static TestSocket open(String protocol) throws Exception {
		if (factory == null) {
			factory = new WebSocketClientFactory();
			factory.start();
		}
		WebSocketClient client = factory.newWebSocketClient();
		// Sent as Sec-WebSocket-Protocol; the program's server picks the channel by it.
		client.setProtocol(protocol);
		TestSocket socket = new TestSocket();
		// Waits at most 10 seconds and throws TimeoutException if the socket is not open by then.
		socket.connection = client.open(new URI("ws://localhost:1111/"), socket).get(10,
				TimeUnit.SECONDS);
		return socket;
	}

	/**
	 * The next text received within the given seconds, or null.
	 */
	String next(int seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	public void onOpen(Connection connection) {
	}

	public void onClose(int closeCode, String message) {
	}

	public void onMessage(String data) {
		// Runs on a client thread; the queue lets the test thread wait in next.
		received.add(data);
	}
}
