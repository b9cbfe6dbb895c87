/*
 * Forwards each content-channel message, as JSON text, to the content websocket if one is set. It
 * also stores the message in a static field, whether or not a socket is open.
 */
package cz.draviria.cometd.listener;

import cz.draviria.cometd.websocket.WebSocketJettyServlet;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class ContentChannelListener implements ClientSessionChannel.MessageListener {

	/**
	 * Holds the JSON of the latest content message, and stays null until one arrives. Being
	 * static, it survives the new listener instances created on each handshake.
	 */
	public static String contentMessage = null;

	public ContentChannelListener() {
	}

	@Override
	public void onMessage(final ClientSessionChannel csc, final Message msg) {
		System.out.println("##Content message: " + msg.getJSON());

		String message = msg.getJSON();

		contentMessage = message;

		if (WebSocketJettyServlet.webSocketKiwiContentProtocol != null) {
			WebSocketJettyServlet.webSocketKiwiContentProtocol
					.sendMessage(message);
		}
	}
}
