/*
 * A servlet that answers only WebSocket upgrade requests. init builds a factory whose acceptor
 * checks the Origin header and then chooses a handler by subprotocol. "activity" and "log" get a
 * new object on each connect. "content" and "command" also get a new object, which is stored in a
 * public static field so other code can push text to the latest such client. doGet passes every
 * GET to the factory, so init must run before any request arrives.
 */
package cz.draviria.cometd.websocket;

import cz.draviria.cometd.websocket.protocol.WebSocketKiwiActivityProtocol;
import cz.draviria.cometd.websocket.protocol.WebSocketKiwiCommandProtocol;
import cz.draviria.cometd.websocket.protocol.WebSocketKiwiContentProtocol;
import cz.draviria.cometd.websocket.protocol.WebSocketKiwiLogProtocol;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketFactory;

public class WebSocketJettyServlet extends HttpServlet {
	private WebSocketFactory _wsFactory;
	/**
	 * Points at the most recently connected content client. It is null until one connects and is
	 * not cleared when that client disconnects.
	 */
	public static WebSocketKiwiContentProtocol webSocketKiwiContentProtocol;
	/**
	 * Works like the content field, but for clients that connect with the "command" subprotocol.
	 */
	public static WebSocketKiwiCommandProtocol webSocketKiwiCommandProtocol;

	public void init() throws ServletException {
		_wsFactory = new WebSocketFactory(new WebSocketFactory.Acceptor() {
			public boolean checkOrigin(HttpServletRequest request, String origin) {
				// Only clients that send no origin, and pages served by this server
				return origin == null || origin.equals("http://" + request.getHeader("Host"));
			}

			// A null, unknown or differently cased protocol gives null, so no handler is attached
			// and the upgrade is not made.
			public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
				if ("activity".equals(protocol)) {
					return new WebSocketKiwiActivityProtocol();
				}

				if ("log".equals(protocol)) {
					return new WebSocketKiwiLogProtocol();
				}

				if ("content".equals(protocol)) {
					webSocketKiwiContentProtocol = new WebSocketKiwiContentProtocol();
					return webSocketKiwiContentProtocol;
				}

				if ("command".equals(protocol)) {
					webSocketKiwiCommandProtocol = new WebSocketKiwiCommandProtocol();
					return webSocketKiwiCommandProtocol;
				}

				return null;
			}
		});
		// Sets the factory's buffer size to 32 KiB (32 * 1024 = 32768).
		_wsFactory.setBufferSize(32 * 1024);
		_wsFactory.setMaxIdleTime(0);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A true result means the factory took over the request as a WebSocket upgrade. Any other
		// GET gets a 503 with a short text.
		if (_wsFactory.acceptWebSocket(request, response)) {
			System.out.println("Accepting websocket");
			return;
		} else {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Websocket only");
		}
	}

}
