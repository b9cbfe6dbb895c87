/*
 * Forwards each command-channel message, as JSON text, to the command websocket held in a static
 * field of WebSocketJettyServlet. When no socket is set, the message is only printed and then
 * dropped.
 */
package cz.draviria.cometd.listener;

import cz.draviria.cometd.websocket.WebSocketJettyServlet;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class CommandChannelListener implements ClientSessionChannel.MessageListener {

	public CommandChannelListener() {
	}

	@Override
	public void onMessage(final ClientSessionChannel csc, final Message msg) {
		String message = msg.getJSON();
		System.out.println("##Command message: " + msg.getJSON());

		/**
		 * check whether exists socket for command channel if so, send message
		 */
		if (WebSocketJettyServlet.webSocketKiwiCommandProtocol != null) {
			WebSocketJettyServlet.webSocketKiwiCommandProtocol
					.sendMessage(message);
		}
	}

}
