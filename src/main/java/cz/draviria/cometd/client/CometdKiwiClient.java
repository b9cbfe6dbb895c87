/*
 * Owns the CometD session. connect starts a Jetty HttpClient and wraps it in a long-polling
 * transport. It then creates a BayeuxKiwiClient for the configured URL, attaches a handshake
 * listener and the ack and timestamp extensions, and requests a handshake that carries the device
 * credentials. The handshake reply arrives later on /meta/handshake, where MetaChannelListener
 * subscribes to the channels and registers the device. The publish methods do nothing, or return
 * false, until connect has created a session.
 */
package cz.draviria.cometd.client;

import cz.draviria.cometd.listener.MetaChannelListener;
import cz.draviria.cometd.utils.CometdClientUtils;
import cz.draviria.cometd.utils.ConfigResourceBundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.ext.AckExtension;
import org.cometd.client.ext.TimestampClientExtension;
import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CometdKiwiClient {

	static final Logger logger = LoggerFactory.getLogger(CometdKiwiClient.class);

	ClientSession clientSession;
	ClientSessionChannel.MessageListener metaChannelListener;

	/**
	 * Returns false only when the HttpClient cannot start. A true result means the handshake was
	 * requested, not that it succeeded.
	 */
	public boolean connect() throws IOException {
		ClientTransport transport = getClientTransport();
		if (transport == null) {
			return false;
		}

		// The URL is plain concatenation with no separator added. For example, url "A/" and
		// serviceName "cometd" give "A/cometd".
		clientSession = new BayeuxKiwiClient(ConfigResourceBundle.getInstance()
				.getObject("url")
				+ ConfigResourceBundle.getInstance().getObject("serviceName"),
				transport);
		if (clientSession == null) {
			return false;
		}
		metaChannelListener = new MetaChannelListener();
		// The listener is registered before the handshake so that the first reply is seen.
		clientSession.getChannel("/meta/handshake").addListener(
				metaChannelListener);

		// add AckExtension and TimestampClientExtension
		clientSession.addExtension(new AckExtension());
		// Both extensions are added before the handshake, so they apply to it too.
		clientSession.addExtension(new TimestampClientExtension());

		// Builds the handshake fields as {"ext": {"authentication": {"id": ..., "accessCode":
		// ...}}}.
		Map<String, Object> ext = new HashMap<String, Object>();
		Map<String, Object> auth = new HashMap<String, Object>();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id",
				ConfigResourceBundle.getInstance().getObject("deviceID"));
		values.put("accessCode",
				ConfigResourceBundle.getInstance().getObject("accessCode"));
		auth.put("authentication", values);
		ext.put("ext", auth);
		// The handshake is asynchronous, and the method returns before the server replies.
		clientSession.handshake(ext);

		return true;
	}

	public void disconnect() {
		// Does nothing if connect never created a session.
		if (clientSession == null) {
			return;
		}

		if (metaChannelListener != null) {
			clientSession.getChannel("/meta/handshake").removeListener(
					metaChannelListener);
		}

		logger.info("Cometd client disconnect");
		clientSession.disconnect();
	}

	public void publish(final String channel, final String content) {
		if (clientSession == null) {
			return;
		}

		clientSession.getChannel(channel).publish(content);
	}

	/**
	 * Returns null when the HttpClient fails to start, and connect then returns false.
	 */
	private ClientTransport getClientTransport() {
		HttpClient httpClient = new HttpClient();
		try {
			httpClient.start();
		} catch (Exception e) {
			logger.error("Http client start error: " + e.getMessage());
			return null;
		}
		Map<String, Object> options = new HashMap<String, Object>();
		// An empty options map leaves every transport setting at the library default.
		return LongPollingTransport.create(options, httpClient);
	}

	public boolean publishActivityMessage(
			final Map<String, Object> publishMessage) {
		logger.debug("Publish activity message: " + publishMessage);
		// The message is dropped, not queued, when there is no session or it is not connected. The
		// caller sees false in that case.
		if (clientSession == null || !clientSession.isConnected()
				|| clientSession.getChannel(CometdClientUtils.ACTIVITY_CHANNEL) == null) {
			return false;
		}
		clientSession.getChannel(CometdClientUtils.ACTIVITY_CHANNEL).publish(
				publishMessage);

		return true;
	}

	public boolean publishLogMessage(final Map<String, Object> publishMessage) {
		logger.debug("Publish log message: " + publishMessage);
		// Applies the same checks as the activity publish, but for the log channel.
		if (clientSession == null || !clientSession.isConnected()
				|| clientSession.getChannel(CometdClientUtils.LOG_CHANNEL) == null) {
			return false;
		}
		clientSession.getChannel(CometdClientUtils.LOG_CHANNEL).publish(
				publishMessage);

		return true;
	}
}
