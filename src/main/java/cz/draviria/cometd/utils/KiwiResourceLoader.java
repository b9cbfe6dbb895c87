package cz.draviria.cometd.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class reads values from properties resources on the classpath.
 */
public class KiwiResourceLoader {

	/**
	 * Each call reads and parses the resource again; nothing is cached between calls.
	 */
	private static KiwiResourceLoader kiwiResourceLoaderInstance = null;

	/**
	 * Singelton method
	 * @return instance
	 */
	public static KiwiResourceLoader getInstance() {

		if (kiwiResourceLoaderInstance == null) {
			kiwiResourceLoaderInstance = new KiwiResourceLoader();
		}

		return kiwiResourceLoaderInstance;
	}

	/**
	 * Returns the value of key in the named properties resource, or null if the key is missing;
	 * a missing resource is an IOException.
	 */
	public String getPropertyFromResource(String resourceName, String key) throws IOException {
		// The class loader resolves the name from the classpath root, so no leading slash is used.
		InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName);
		if (in == null) {
			throw new IOException("Resource not found: " + resourceName);
		}

		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			// Closed even when load throws, for example on a malformed escape in the file.
			in.close();
		}

		return props.getProperty(key);
	}
}
