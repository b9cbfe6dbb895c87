/*
 * Holds the WebSocket service path and port number as changeable static settings.
 */
package cz.draviria.cometd.websocket;

public class WebSocketKiwiUtils {
	public static String WEBSOCKET_SERVICE_NAME = "/kiwi-cometd-websocket";

	public static int WEBSOCKET_PORT_NUMBER = 1111;
}
