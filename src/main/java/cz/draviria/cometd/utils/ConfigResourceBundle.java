/*
 * A lazy singleton that parses an XML config file and returns the text of the first element with a
 * given tag name. The file path comes from config.location in config.properties. getInstance loads
 * the file on its first call, and keeps nothing if loading throws an IOException. Parsing disables
 * external entities.
 */
package cz.draviria.cometd.utils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigResourceBundle {
	
	static final Logger logger = LoggerFactory.getLogger(ConfigResourceBundle.class);

	private Document doc = null;
	/**
	 * Stays null until a getInstance call has loaded the file without an IOException.
	 */
	private static ConfigResourceBundle configResourceBundleInstance = null;

	public static ConfigResourceBundle getInstance() {

		if (configResourceBundleInstance == null) {

			configResourceBundleInstance = new ConfigResourceBundle();
			try {
				configResourceBundleInstance.loadConfigXML();
			} catch (IOException ex) {
				logger.error(ex.getMessage());
				// The half-built instance is not kept, so a later call loads the config again.
				configResourceBundleInstance = null;
				// Callers receive null here. Chained calls such as getInstance().getObject(...)
				// then need a loaded config.
				return null;
			}
		}

		return configResourceBundleInstance;
	}

	public String getObject(String key) {
		// doc stays null when parsing failed with a SAXException, so every key then returns null.
		if (doc == null || key == null) {
			return null;
		}
		// Matches at any depth. For example, <config><url>X</url></config> gives "X" for "url".
		// When a tag repeats, the first one in document order wins.
		NodeList list = doc.getElementsByTagName(key);
		if (list == null || list.getLength() <= 0) {
			return null;
		}

		return list.item(0).getTextContent();
	}

	public void loadConfigXML() throws IOException {
		String configLocation = KiwiResourceLoader.getInstance()
				.getPropertyFromResource(CometdClientUtils.RESOURCE_NAME,
						CometdClientUtils.CONFIG_LOCATION_KEY);
		logger.info("Loaded config location: " + configLocation);

		File file = new File(configLocation);

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities
		try {
			// If the parser rejects a feature, the error is logged and parsing continues.
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			logger.error(ex.getMessage());
		}
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			logger.error(ex.getMessage());
		}

		try {
			// An IOException from parse propagates to getInstance. A SAXException is only logged.
			doc = docBuilder.parse(file);
			// Merges adjacent text nodes, so getTextContent returns one joined string.
			doc.getDocumentElement().normalize();

		} catch (SAXException ex) {
			logger.error(ex.getMessage());
		}
	}
}
