package cz.draviria.cometd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One App run from the project root, logged in to the stand-in server of stubs/ with the shipped
 * config; the tests run in the order of their numbers and the last one stops it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

	static ChildJvm server;
	static ChildJvm app;
	static String handshake;
	static String registration;

	@BeforeClass
	public static void startServerThenApp() throws Exception {
		server = new ChildJvm("KiwiServerStandIn", ChildJvm.PROJECT_ROOT);
		// The server must be listening before the program starts, or the program's login finds
		// nothing at the configured url.
		server.awaitLine("listening at");
		app = new ChildJvm(App.class.getName(), ChildJvm.PROJECT_ROOT);
		app.awaitLine("WebSocket Server running at port: 1111");
		// awaitLine drops the lines it skips, so the handshake line is awaited before the
		// registration line that follows it in the server's output.
		handshake = server.awaitLine("handshake: ");
		registration = server.awaitLine("registration: ");
	}

	@AfterClass
	public static void stopBoth() throws Exception {
		app.stop();
		server.stop();
	}

	@Test
	public void test1HandshakeCarriesAuthenticationFromConfig() {
		assertTrue(handshake, handshake.contains("id=kiwi-device-1"));
		assertTrue(handshake, handshake.contains("accessCode=4711"));
	}

	@Test
	public void test2RegistrationCarriesConfigAndTimestampFile() throws Exception {
		// The program runs in the project root, so it reads this same file. If the file's first
		// line is 123, the registration must contain "updateTimestamp=123}", and the closing brace
		// makes the whole value match.
		String timestamp = Files.readAllLines(new File("config/timestamp").toPath()).get(0);
		assertTrue(registration, registration.contains("id=kiwi-device-1"));
		assertTrue(registration, registration.contains("accessCode=4711"));
		assertTrue(registration, registration.contains("updateTimestamp=" + timestamp + "}"));
	}

	@Test
	public void test3ContentReachesSocketAndLaterSocketGetsTheLast() throws Exception {
		String content = assertServerMessageReachesSocket("content", "hello");
		// A socket opened after the message was sent must still get that same message within ten
		// seconds.
		assertEquals(content, TestSocket.open("content").next(10));
	}

	@Test
	public void test4CommandReachesSocket() throws Exception {
		assertServerMessageReachesSocket("command", "reload");
	}

	@Test
	public void test5ActivityIsPublishedAndAcked() throws Exception {
		assertPublishedAndAcked("activity", "clicked");
	}

	@Test
	public void test6LogIsPublishedAndAcked() throws Exception {
		assertPublishedAndAcked("log", "started");
	}

	@Test
	public void test7PlainGetOtherProtocolsAndOtherOriginsAreRefused() throws Exception {
		// Empty headers give a plain GET with no upgrade request, and its status line is checked
		// exactly.
		assertEquals("HTTP/1.1 503 Websocket only", statusLine(""));
		assertTrue(statusLine(upgrade("chat", null)).startsWith("HTTP/1.1 503 "));
		assertTrue(statusLine(upgrade("activity", "http://example.com")).startsWith("HTTP/1.1 403 "));
		// a page that this server serves
		assertTrue(statusLine(upgrade("activity", "http://localhost")).startsWith("HTTP/1.1 101 "));
	}

	@Test
	public void test8EnterDisconnectsStopsAndExitsWithZero() throws Exception {
		// An empty line is the Enter key on the program's standard input.
		app.type("");
		app.awaitLine("Cometd java client disconnected");
		app.awaitLine("WebSocket jetty server stopped");
		// waitFor returns false if the process is still running after twenty seconds.
		assertTrue(app.process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, app.process.exitValue());
	}

	/**
	 * The stand-in sends a line typed as "protocol text" on the channel of that name.
	 */
	private static String assertServerMessageReachesSocket(String protocol, String text)
			throws Exception {
		TestSocket screen = TestSocket.open(protocol);
		// the program's side of a socket opens just after the client's; what comes before is lost
		app.awaitLine(protocol.toUpperCase() + ": opening connection");
		server.type(protocol + " " + text);
		String message = screen.next(10);
		assertTrue(message, message.contains("\"data\":\"" + text + "\""));
		assertTrue(message, message.contains("\"channel\":\"/service/kiwi/" + protocol + "\""));
		return message;
	}

	/**
	 * The stand-in prints what arrives under the protocol's name.
	 */
	private static void assertPublishedAndAcked(String protocol, String text) throws Exception {
		TestSocket screen = TestSocket.open(protocol);
		screen.connection.sendMessage(text);
		server.awaitLine(protocol + ": {data=" + text + "}");
		// The reply on the socket is the sent text itself, which acknowledges it.
		assertEquals(text, screen.next(10));
	}

	private static String upgrade(String protocol, String origin) {
		// With a null origin, no Origin header is sent. Every header line ends in CRLF, so
		// statusLine can append the blank line that closes the request.
		return "Upgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n"
				+ "Sec-WebSocket-Protocol: " + protocol + "\r\n"
				+ (origin == null ? "" : "Origin: " + origin + "\r\n");
	}

	private static String statusLine(String headers) throws Exception {
		Socket socket = new Socket("localhost", 1111);
		try {
			socket.getOutputStream().write(("GET / HTTP/1.1\r\nHost: localhost\r\n" + headers
					+ "\r\n").getBytes("US-ASCII"));
			// Only the first response line, the status line, is read before the socket is closed.
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"))
					.readLine();
		} finally {
			socket.close();
		}
	}
}
