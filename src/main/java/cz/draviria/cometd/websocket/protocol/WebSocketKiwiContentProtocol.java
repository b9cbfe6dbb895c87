/*
 * Handles "content" clients. On open, the connection is stored and the current
 * ContentChannelListener.contentMessage is sent right away if one is set, so a new client gets the
 * stored content as soon as it connects. Later updates are pushed through sendMessage, reached via
 * the servlet's static field. Incoming text is only logged, and onClose clears the connection so
 * later sends are dropped.
 */
package cz.draviria.cometd.websocket.protocol;

import cz.draviria.cometd.listener.ContentChannelListener;

import java.io.IOException;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;

public class WebSocketKiwiContentProtocol implements WebSocket.OnTextMessage {

	private static final org.eclipse.jetty.util.log.Logger logger = Log.getLogger(WebSocketKiwiContentProtocol.class);

	WebSocket.Connection _connection;

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onOpen(org.eclipse.jetty.websocket.WebSocket.Connection)
	 */
	public void onOpen(Connection connection) {

		logger.info("CONTENT: opening connection: " + connection.toString());

		this._connection = connection;

		// If no content has been stored yet, nothing is sent on open, and the client waits for the
		// next sendMessage.
		if (ContentChannelListener.contentMessage != null && _connection != null) {
			try {
				_connection.sendMessage(ContentChannelListener.contentMessage);
			} catch (IOException ex) {
				// Only the exception's message is logged, and the connection stays open.
				logger.warn(ex.getMessage());
			}
		}
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onClose(int,
	 *      java.lang.String)
	 */
	public void onClose(int closeCode, String message) {
		logger.info("CONTENT: closing connection: " + closeCode);

		// Clearing the field makes later sendMessage calls do nothing for this closed client.
		this._connection = null;
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onMessage(java.lang.String)
	 */
	public void onMessage(String data) {
		logger.info("CONTENT: message: " + data);
	}

	/**
	 * Delivery failures are logged as warnings, and the caller gets no sign of them.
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
