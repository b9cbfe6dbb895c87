/*
 * Loads an XML configuration document from the file path held under config.location in a classpath
 * config.properties file, then serves element text from it by tag name. load must run before
 * getObject, which returns null for every key until a parse succeeds.
 */
package cz.draviria.cometd.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Config utility class.
 * Location of the configuration XML file can be specified in config.properties file.
 */
public class ConfigXmlResourceBundle {
  
  static final Logger logger = LoggerFactory.getLogger(ConfigXmlResourceBundle.class);
  private static final String RESOURCE_LOCATION = "config.properties";
  private static final String CONFIG_LOCATION_KEY = "config.location";
  /**
   * Shared by load and getObject; a SAXException during load leaves the earlier value in place.
   */
  private Document doc = null;

  public void load() throws IOException {
    String configLocation = getConfigLocation();
    logger.info("Loaded config location: " + configLocation);
    File file = new File(configLocation);
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = null;
    
    // Reject DOCTYPE declarations to prevent external entity resolution
    try {
      docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException ex) {
      logger.error(ex.getMessage());
    }
    try {
      docBuilder = docBuilderFactory.newDocumentBuilder();
    } catch (ParserConfigurationException ex) {
      logger.error(ex.getMessage());
    }
    try {
      // An IOException while reading the file propagates to the caller, while parse errors are
      // only logged.
      doc = docBuilder.parse(file);
      doc.getDocumentElement().normalize();
    } catch (SAXException ex) {
      logger.error(ex.getMessage());      
    }
  }
  
  private String getConfigLocation() throws IOException {
    InputStream in = getClass().getClassLoader().getResourceAsStream(RESOURCE_LOCATION);
    Properties props = new Properties();
    try {
      props.load(in);
    } finally {
      in.close();
    }

    // Null when the properties file has no config.location entry.
    return props.getProperty(CONFIG_LOCATION_KEY);
  }

  public Object getObject(String key) {
    if (doc == null || key == null) return null;

    // Matches elements with this tag at any depth; for <server><port>8080</port></server>, key
    // port yields 8080, and only the first match in document order is used.
    NodeList list = doc.getElementsByTagName(key);
    
    if (list != null && list.getLength() > 0) {
      return list.item(0).getTextContent();
    }
    
    return null;
  }
}
