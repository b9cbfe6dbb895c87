/*
 * Handles "command" clients. The connection is kept from onOpen until onClose, and incoming text
 * is only logged. Other code reaches the latest command client through the servlet's static field
 * and pushes text with sendMessage, which does nothing once the connection is closed.
 */
package cz.draviria.cometd.websocket.protocol;

import java.io.IOException;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;

public class WebSocketKiwiCommandProtocol implements WebSocket.OnTextMessage {

	private static final org.eclipse.jetty.util.log.Logger logger = Log.getLogger(WebSocketKiwiCommandProtocol.class);

	WebSocket.Connection _connection;

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onOpen(org.eclipse.jetty.websocket.WebSocket.Connection)
	 */
	public void onOpen(Connection connection) {

		logger.info("COMMAND: opening connection: " + connection.toString());

		this._connection = connection;
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onClose(int,
	 *      java.lang.String)
	 */
	public void onClose(int closeCode, String message) {
		logger.info("COMMAND: closing connection: " + closeCode);

		// After this, sendMessage does nothing for this object, because the servlet creates a new
		// object for each new connection.
		this._connection = null;
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onMessage(java.lang.String)
	 */
	public void onMessage(String data) {
		logger.info("COMMAND: message: " + data);
	}

	/**
	 * Send failures are logged as warnings and not passed on to the caller.
	 */
	public void sendMessage(String message) {
		// read once, as onClose may clear the field meanwhile
		Connection connection = _connection;
		if (connection != null) {
			try {
				connection.sendMessage(message);
			} catch (IOException ex) {
				logger.warn(ex.getMessage());
			}
		}
	}
}
