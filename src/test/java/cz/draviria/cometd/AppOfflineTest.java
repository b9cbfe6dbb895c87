package cz.draviria.cometd;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * App started from a folder that holds the config XML but no timestamp file, before the server
 * is up.
 */
public class AppOfflineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ChildJvm app;
	ChildJvm server;

	@After
	public void stopBoth() throws Exception {
		app.stop();
		// The server is started only in the last steps of the test, so it is null if the test
		// failed earlier.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void noAckWhileNotConnectedThenRegistersWithEmptyTimestamp() throws Exception {
		File config = new File(folder.getRoot(), "config");
		config.mkdir();
		Files.copy(new File("config/kiwi-config.xml").toPath(),
				new File(config, "kiwi-config.xml").toPath());
		app = new ChildJvm(App.class.getName(), folder.getRoot());
		app.awaitLine("WebSocket Server running at port: 1111");

		TestSocket screen = TestSocket.open("activity");
		screen.connection.sendMessage("offline");
		// Null after two seconds means no reply came, which is what the test expects while the
		// program is not connected.
		assertNull(screen.next(2));

		server = new ChildJvm("KiwiServerStandIn", ChildJvm.PROJECT_ROOT);
		String registration = server.awaitLine("registration: ");
		assertTrue(registration, registration.contains("updateTimestamp=}"));
	}
}
