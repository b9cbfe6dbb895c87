/*
 * Holds shared constants: the CometD channel names used by the client and the keys read from the
 * config.properties resource.
 */
package cz.draviria.cometd.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CometdClientUtils {

	static final Logger logger = LoggerFactory
			.getLogger(CometdClientUtils.class);

	/**
	 * In CometD, channels under /service/ carry messages to the server only and are not broadcast
	 * to other subscribers.
	 */
	public static final String CONTROL_CHANNEL = "/service/kiwi/control";
	public static final String CONTENT_CHANNEL = "/service/kiwi/content";
	public static final String COMMAND_CHANNEL = "/service/kiwi/command";
	public static final String LOG_CHANNEL = "/service/kiwi/log";
	public static final String ACTIVITY_CHANNEL = "/service/kiwi/activity";

	/**
	 * KiwiResourceLoader reads these two keys from this resource to find the XML config file and
	 * the timestamp file.
	 */
	public static final String RESOURCE_NAME = "config.properties";
	public static final String CONFIG_LOCATION_KEY = "config.location";
	public static final String TIMESTAMP_LOCATION_KEY = "timestamp.location";
}
