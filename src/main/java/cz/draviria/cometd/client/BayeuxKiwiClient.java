/*
 * A CometD BayeuxClient that subscribes listeners to the content and command channels and
 * publishes a registration map to the control channel. MetaChannelListener calls
 * unsubscribeChannels, subscribeChannels and registerClient in that order, inside one batch, after
 * each successful handshake. The listener instances are kept in fields so that unsubscribeChannels
 * removes exactly the ones subscribed last.
 */
package cz.draviria.cometd.client;

import cz.draviria.cometd.listener.CommandChannelListener;
import cz.draviria.cometd.listener.ContentChannelListener;
import cz.draviria.cometd.utils.CometdClientUtils;
import cz.draviria.cometd.utils.ConfigResourceBundle;
import cz.draviria.cometd.utils.ExternalDataLoader;

import java.util.HashMap;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BayeuxKiwiClient extends BayeuxClient {

	static final Logger logger = LoggerFactory.getLogger(BayeuxKiwiClient.class);

	private ClientSessionChannel.MessageListener contentChannelListener;
	private ClientSessionChannel.MessageListener commandChannelListener;

	public BayeuxKiwiClient(String url, ClientTransport transport) {
		super(url, transport);
	}

	@Override
	public void onFailure(Throwable x, Message[] messages) {
		logger.error("onFailure: " + x.getMessage());
	}

	public void subscribeChannels() {
		// Each call creates new listeners and overwrites the fields. This is why
		// unsubscribeChannels must run first, or the old listeners stay subscribed and messages
		// are delivered twice.
		contentChannelListener = new ContentChannelListener();
		commandChannelListener = new CommandChannelListener();

		getChannel(CometdClientUtils.CONTENT_CHANNEL).subscribe(
				contentChannelListener);
		getChannel(CometdClientUtils.COMMAND_CHANNEL).subscribe(
				commandChannelListener);
	}

	public void unsubscribeChannels() {
		// The fields are null before the first subscribeChannels, so the first handshake skips
		// removal.
		if (contentChannelListener != null) {
			getChannel(CometdClientUtils.CONTENT_CHANNEL).unsubscribe(
					contentChannelListener);
		}

		if (commandChannelListener != null) {
			getChannel(CometdClientUtils.COMMAND_CHANNEL).unsubscribe(
					commandChannelListener);
		}
	}

	/**
	 * Register device
	 */
	public void registerClient() {
		logger.info("Registering player: "
				+ ConfigResourceBundle.getInstance().getObject("deviceID"));

		// The id and accessCode values are the texts of the deviceID and accessCode elements in
		// the XML config.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id",
				ConfigResourceBundle.getInstance().getObject("deviceID"));
		data.put("accessCode", ConfigResourceBundle.getInstance().getObject(
				"accessCode"));
		String timestamp = ExternalDataLoader.getInstance()
				.getUpdateTimestamp();
		// A missing timestamp is sent as an empty string, so the key is always present.
		data.put("updateTimestamp", (timestamp != null ? timestamp : ""));

		System.out.println(data.toString());

		getChannel(CometdClientUtils.CONTROL_CHANNEL).publish(data);
	}
}
