/*
 * Starts an embedded Jetty server on port 1111, connects a CometD client, waits for a byte on
 * standard input, then disconnects the client and stops the server. The Jetty handler list tries a
 * websocket servlet first, then static files from the classpath, then Jetty's default handler. A
 * failure to start, connect, read or stop exits the process with status 1. The client is kept in a
 * public static field, so any class can reach it while the program runs.
 */
package cz.draviria.cometd;

import cz.draviria.cometd.client.CometdKiwiClient;
import cz.draviria.cometd.websocket.WebSocketJettyServlet;

import java.io.IOException;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {
	static final Logger logger = LoggerFactory.getLogger(App.class);

	public static CometdKiwiClient cometdKiwiClient = null;

	public static void main(String[] args) throws InterruptedException {

		/* Setup jetty for websocket protocol */
		int port = 1111;
		Server webSocketJettyServer = new Server(port);
		ServletHandler servletHandler = new ServletHandler();
		servletHandler.addServletWithMapping(WebSocketJettyServlet.class, "/*");
		ResourceHandler resourceHandler = new ResourceHandler();
		resourceHandler.setBaseResource(Resource
				.newClassPathResource("cz/draviria/cometd/"));
		DefaultHandler defaultHandler = new DefaultHandler();
		HandlerList handlers = new HandlerList();
		// The handlers are tried in this array order until one handles the request. Reordering
		// them changes which handler answers a path.
		handlers.setHandlers(new Handler[] { servletHandler, resourceHandler,
				defaultHandler });
		webSocketJettyServer.setHandler(handlers);
		try {
			webSocketJettyServer.start();
			logger.info("WebSocket Server running at port: " + port);
		} catch (Exception e) {
			// A start failure is logged at info level, not error, before exiting.
			logger.info(e.getMessage());
			System.exit(1);
		}

		logger.info("Cometd java client started");

		/* create cometd client (connect will create Bayeux client also) */
		cometdKiwiClient = new CometdKiwiClient();
		try {
			// A false return means the HTTP client failed to start.
			if (!cometdKiwiClient.connect()) {
				logger.error("Cometd client connect error: http client not started");
				System.exit(1);
			}
		} catch (Exception e) {
			logger.error("Cometd client connect error: " + e.getMessage());
			System.exit(1);
		}

		logger.info("Cometd java client connected");

		/**
		 * just wait for command exit in terminal
		 */
		try {
			// Blocks until one byte or end of stream arrives, so pressing Enter is enough to begin
			// shutdown.
			System.in.read();
		} catch (IOException e) {
			logger.error("System.in.read exception: " + e.getMessage());
			System.exit(1);
		}

		// The client is disconnected before the server stops.
		cometdKiwiClient.disconnect();
		logger.info("Cometd java client disconnected");

		try {
			webSocketJettyServer.stop();
			logger.info("WebSocket jetty server stopped");
		} catch (Exception e) {
			logger.info("Jetty server stop error: " + e.getMessage());
			System.exit(1);
		}

		// Ends the JVM even if other threads, such as the HTTP client's, are still running.
		System.exit(0);
	}
}
