/*
 * Handles "activity" clients. Each text frame is wrapped in a map under the key "data" and
 * published through App.cometdKiwiClient. Only if publishing reports success is the same text sent
 * back as an acknowledgement. The connection is stored on open and cleared on close, so an
 * acknowledgement is only attempted while the client is connected.
 */
package cz.draviria.cometd.websocket.protocol;

import cz.draviria.cometd.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;

public class WebSocketKiwiActivityProtocol implements WebSocket.OnTextMessage {

	private static final org.eclipse.jetty.util.log.Logger logger = Log.getLogger(WebSocketKiwiActivityProtocol.class);

	WebSocket.Connection _connection;

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onOpen(org.eclipse.jetty.websocket.WebSocket.Connection)
	 */
	public void onOpen(Connection connection) {

		logger.info("ACTIVITY: opening connection: " + connection.toString());

		this._connection = connection;
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onClose(int,
	 *      java.lang.String)
	 */
	public void onClose(int closeCode, String message) {
		logger.info("ACTIVITY: closing connection: " + closeCode);

		this._connection = null;
	}

	/**
	 * @see org.eclipse.jetty.websocket.WebSocket.OnTextMessage#onMessage(java.lang.String)
	 */
	public void onMessage(String message) {
		logger.info("ACTIVITY: message: " + message);

		// For example, the message "clicked" becomes {data=clicked} before it is published.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", message);

		// If there is no client, or the publish returns false, no reply is sent. The sender gets
		// no acknowledgement and no error.
		if (App.cometdKiwiClient != null && App.cometdKiwiClient.publishActivityMessage(data)) {
			if (_connection != null) {
				try {
					_connection.sendMessage(message);
				} catch (IOException e) {
					// A failed acknowledgement is only logged. The message has already been
					// published by this point.
					logger.info("Error in sending activity ack: " + e.getMessage());
				}
			}
		}
	}
}
