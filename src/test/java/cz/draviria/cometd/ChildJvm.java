package cz.draviria.cometd;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A main class run in a child JVM with the test classpath, as a user starts it from a folder;
 * its output lines are kept for awaitLine and its standard input is typed into.
 */
class ChildJvm {

	/**
	 * Under Maven the test JVM's working directory is the project root.
	 */
	static final File PROJECT_ROOT = new File(System.getProperty("user.dir"));

	final Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	ChildJvm(String mainClass, File directory) throws IOException {
		// The same java binary and classpath let the child reach test and stub classes; merging
		// stderr puts log lines in awaitLine too.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass).directory(directory)
				.redirectErrorStream(true).start();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
				try {
					for (String line; (line = out.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					// the process ended
				}
			}
		});
		// Daemon, so a reader blocked on a live child never keeps the test JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Waits for the next output line that contains text, skipping the lines before it.
	 */
	String awaitLine(String text) throws InterruptedException {
		// One 30-second deadline covers all polled lines, not each line; once it has passed, poll
		// returns null at once.
		long end = System.currentTimeMillis() + 30000;
		for (String line; (line = lines.poll(end - System.currentTimeMillis(),
				TimeUnit.MILLISECONDS)) != null;) {
			// Lines skipped on the way are gone for later awaitLine calls.
			if (line.contains(text)) {
				return line;
			}
		}
		fail("no output line with: " + text);
		// Never reached, because fail throws.
		return null;
	}

	void type(String line) throws IOException {
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes("UTF-8"));
		in.flush();
	}

	void stop() throws InterruptedException {
		process.destroy();
		// After 20 seconds this returns whether or not the child has ended.
		process.waitFor(20, TimeUnit.SECONDS);
	}
}
