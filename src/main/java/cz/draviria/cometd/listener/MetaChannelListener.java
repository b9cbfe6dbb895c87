/*
 * Reacts to replies on /meta/handshake. After each successful handshake, it resubscribes the
 * channel listeners and registers the device in one batch. Failed handshakes are ignored.
 */
package cz.draviria.cometd.listener;

import cz.draviria.cometd.client.BayeuxKiwiClient;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class MetaChannelListener implements ClientSessionChannel.MessageListener {
	public MetaChannelListener() {
	}

	@Override
	public void onMessage(final ClientSessionChannel channel,
			final Message message) {
		if (message.isSuccessful()) {
			System.out.println("##Handshake successful: " + channel.toString());
			// The cast relies on the session being a BayeuxKiwiClient, which is what
			// CometdKiwiClient.connect creates.
			BayeuxKiwiClient clientSession = (BayeuxKiwiClient) channel
					.getSession();
			// do needed subscription and publish to successfully register client
			clientSession.startBatch();
			clientSession.unsubscribeChannels();
			clientSession.subscribeChannels();
			clientSession.registerClient();
			clientSession.endBatch();
		}
	}
}
