/*
 * Stand-in for the remote CometD server that the program logs in to; that server is not rebuilt here.
 * It listens at the url and serviceName of config/kiwi-config.xml, accepts every handshake (no
 * sign-in), prints the registrations, activity and log messages that the devices send, and delivers
 * each line typed on its standard input, "content <text>" or "command <text>", to the registered
 * devices. Start it from the project root with:
 *   mvn test-compile exec:java -Dexec.mainClass=KiwiServerStandIn -Dexec.classpathScope=test
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ConfigurableServerChannel;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometdServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class KiwiServerStandIn {

	static final int PORT = 18081;
	static final String SERVICE_NAME = "/cometd";

	static final Set<ServerSession> devices = new CopyOnWriteArraySet<ServerSession>();

	public static void main(String[] args) throws Exception {
		Server server = new Server(PORT);
		ServletContextHandler context = new ServletContextHandler(server, "/");
		context.addServlet(CometdServlet.class, SERVICE_NAME + "/*").setInitOrder(1);
		server.start();
		BayeuxServer bayeux = (BayeuxServer) context.getServletContext().getAttribute(
				BayeuxServer.ATTRIBUTE);

		bayeux.setSecurityPolicy(new DefaultSecurityPolicy() {
			@Override
			public boolean canHandshake(BayeuxServer server, ServerSession session,
					ServerMessage message) {
				Map<String, Object> ext = message.getExt();
				if (!session.isLocalSession()) {
					System.out.println("handshake: " + (ext == null ? null : ext.get("authentication")));
				}
				return true;
			}
		});
		listen(bayeux, "/service/kiwi/control", "registration");
		listen(bayeux, "/service/kiwi/activity", "activity");
		listen(bayeux, "/service/kiwi/log", "log");
		System.out.println("listening at http://localhost:" + PORT + SERVICE_NAME);

		LocalSession sender = bayeux.newLocalSession("standin");
		sender.handshake();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.split(" ", 2);
			if (words.length == 2 && (words[0].equals("content") || words[0].equals("command"))) {
				for (ServerSession device : devices) {
					device.deliver(sender, "/service/kiwi/" + words[0], words[1], null);
				}
			} else {
				System.out.println("type: content <text> | command <text>");
			}
		}
		server.stop();
	}

	static void listen(BayeuxServer bayeux, String channel, final String label) {
		bayeux.createIfAbsent(channel, new ConfigurableServerChannel.Initializer.Persistent());
		bayeux.getChannel(channel).addListener(new ServerChannel.MessageListener() {
			public boolean onMessage(ServerSession from, ServerChannel channel,
					ServerMessage.Mutable message) {
				if (label.equals("registration")) {
					devices.add(from);
				}
				System.out.println(label + ": " + message.getData());
				return true;
			}
		});
	}
}
