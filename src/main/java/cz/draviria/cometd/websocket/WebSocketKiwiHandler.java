/*
 * A Webbit WebSocket handler that keeps one connection reference. When a client opens, the current
 * ContentChannelListener.contentMessage is sent to it if one is set. Text from clients is only
 * logged, while binary frames and pongs are ignored. Other code sends to the stored client through
 * sendMessage.
 */
package cz.draviria.cometd.websocket;

import cz.draviria.cometd.listener.ContentChannelListener;

import org.slf4j.LoggerFactory;
import org.webbitserver.WebSocketConnection;
import org.webbitserver.WebSocketHandler;

public class WebSocketKiwiHandler implements WebSocketHandler {

	final static org.slf4j.Logger logger = LoggerFactory.getLogger(WebSocketKiwiHandler.class);

	private WebSocketConnection connection = null;

	/**
	 * The field is cleared no matter which connection closed. After any close, sendMessage sends
	 * nothing until the next onOpen.
	 */
	public void onClose(WebSocketConnection connection) {
		this.connection = null;
		logger.info("Websocket client disconnected: " + connection.toString() + ", version"
				+ connection.version());
	}

	/**
	 * Replaces any earlier connection, so only the newest client is reached by sendMessage.
	 */
	public void onOpen(WebSocketConnection connection) {
		this.connection = connection;

		if (ContentChannelListener.contentMessage != null) {
			sendMessage(ContentChannelListener.contentMessage);
		}

		logger.info("Websocket client connected: " + connection.toString());
	}

	public void onMessage(WebSocketConnection connection, byte[] message) {
	}

	public void onMessage(WebSocketConnection connection, String msg) {
		logger.info("Received from client: " + msg);
	}

	public void onPong(WebSocketConnection connection, String message) {

	}

	public void sendMessage(String message) {
		if (connection != null) {
			connection.send(message);
		}
	}
}
