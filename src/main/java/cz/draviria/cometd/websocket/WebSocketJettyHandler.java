/*
 * Serves one Jetty WebSocket connection at a time. onOpen stores the connection, and if
 * ContentChannelListener.contentMessage is set it sends that text straight away. Other code then
 * pushes text through sendMessage. onClose sets the field back to null, so later sends do nothing.
 * Each callback prints a trace to stderr while _verbose is true; apart from that, incoming text
 * and binary frames are not acted on.
 */
package cz.draviria.cometd.websocket;

import cz.draviria.cometd.listener.ContentChannelListener;

import java.io.IOException;

import org.eclipse.jetty.util.TypeUtil;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.websocket.WebSocket;

public class WebSocketJettyHandler implements WebSocket, WebSocket.OnTextMessage, WebSocket.OnControl {
	private static final org.eclipse.jetty.util.log.Logger logger = Log.getLogger(WebSocketJettyHandler.class);
	/**
	 * Starts as true, so every callback below prints its stderr trace.
	 */
	boolean _verbose = true;
	/**
	 * Holds the live connection from onOpen until onClose, and is null outside that window.
	 * sendMessage checks it for null before use.
	 */
	protected Connection _connection;

	public Connection getConnection() {
		return _connection;
	}

	/**
	 * The stored message is sent only after the field is assigned. A send that fails is logged as
	 * a warning and does not stop the open.
	 */
	public void onOpen(Connection connection) {
		this._connection = connection;
		this._connection.setMaxIdleTime(0);

		if (ContentChannelListener.contentMessage != null && _connection != null) {
			try {
				_connection.sendMessage(ContentChannelListener.contentMessage);
			} catch (IOException ex) {
				logger.warn(ex.getMessage());
			}
		}

		if (_verbose) {
			System.err.printf("%s#onOpen %s %s\n", this.getClass().getSimpleName(), connection, connection.getProtocol());
		}
	}

	public void onClose(int code, String message) {
		if (_verbose) {
			System.err.printf("%s#onDisonnect %d %s\n", this.getClass().getSimpleName(), code, message);
		}
		_connection = null;
	}

	/**
	 * Returning false tells Jetty the frame was not fully handled here, so Jetty's own handling of
	 * pings and close frames still happens.
	 */
	public boolean onControl(byte controlCode, byte[] data, int offset, int length) {
		if (_verbose) {
			System.err.printf("%s#onControl  %s %s\n", this.getClass().getSimpleName(), TypeUtil.toHexString(controlCode), TypeUtil.toHexString(data, offset, length));
		}
		return false;
	}

	public void onMessage(String data) {
		if (_verbose) {
			System.err.printf("%s#onMessage     %s\n", this.getClass().getSimpleName(), data);
		}
	}

	public void onMessage(byte[] data, int offset, int length) {
		if (_verbose) {
			System.err.printf("%s#onMessage     %s\n", this.getClass().getSimpleName(), TypeUtil.toHexString(data, offset, length));
		}
	}

	/**
	 * When no connection is open, the message is dropped without notice. IOExceptions are logged,
	 * not passed on, so callers never learn whether delivery worked.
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
