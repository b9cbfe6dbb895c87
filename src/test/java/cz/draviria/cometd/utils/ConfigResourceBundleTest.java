package cz.draviria.cometd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The shipped config XML, named by config.properties, read from the project root.
 */
public class ConfigResourceBundleTest {

	@Test
	public void tagGivesItsTextAndMissingTagGivesNull() {
		ConfigResourceBundle config = ConfigResourceBundle.getInstance();
		assertEquals("/cometd", config.getObject("serviceName"));
		assertNull(config.getObject("noSuchTag"));
	}
}
