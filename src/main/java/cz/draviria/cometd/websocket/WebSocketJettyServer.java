/*
 * A Jetty Server bound to the given port, whose handler upgrades requests to WebSockets. Every new
 * connection gets a fresh WebSocketJettyHandler, which replaces the shared static field. Code that
 * sends through that field therefore reaches only the most recently connected client. The
 * constructor sets up the handler and connector but does not start the server, so start() must
 * still be called.
 */
package cz.draviria.cometd.websocket;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketFactory;
import org.eclipse.jetty.websocket.WebSocketHandler;

public class WebSocketJettyServer extends org.eclipse.jetty.server.Server {

	private static final org.eclipse.jetty.util.log.Logger logger = Log.getLogger(WebSocketJettyServer.class);
	/**
	 * Starts with a handler that has no connection, so sending through it before any client
	 * connects does nothing.
	 */
	public static WebSocketJettyHandler webSocketJettyHandler = new WebSocketJettyHandler();

	SelectChannelConnector _connector = new SelectChannelConnector();
	WebSocketHandler _wsHandler;

	public WebSocketJettyServer(int port) {
		_connector.setPort(port);

		_wsHandler = new WebSocketHandler() {
			@Override
			public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
				logger.info("Protocol: " + protocol);

				// Overwrites the earlier handler. Clients that connected before stay open, but
				// they can no longer be reached through this field.
				webSocketJettyHandler = new WebSocketJettyHandler();
				return webSocketJettyHandler;
			}
		};

		WebSocketFactory wsFactory = new WebSocketFactory(new WebSocketFactory.Acceptor() {
			@Override
			public boolean checkOrigin(HttpServletRequest request, String origin) {
				return true;
			}

			@Override
			public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
				if("chat".equals(protocol)) {
					return webSocketJettyHandler;
				}

				return null;
			}
		});
		wsFactory.setBufferSize(4096);
		wsFactory.setMaxIdleTime(60000);

		setHandler(_wsHandler);

		// Requests to the port reach _wsHandler only once this connector is added and the server
		// has been started.
		addConnector(_connector);

	}
}
