/*
 * A lazy singleton that returns the first line of a timestamp file, whose path is
 * timestamp.location in config.properties. It returns null when the property cannot be read or is
 * empty, when the file is missing, or when reading fails. BayeuxKiwiClient then sends an empty
 * string.
 */
package cz.draviria.cometd.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provide some external data like timestamp :).
 */
public class ExternalDataLoader {

	static final Logger logger = LoggerFactory.getLogger(ExternalDataLoader.class);
	
	private static ExternalDataLoader externalDataLoaderInstance = null;
	
	/**
	 * Singelton method
	 * @return instance
	 */
	public static ExternalDataLoader getInstance() {

		if (externalDataLoaderInstance == null) {
			externalDataLoaderInstance = new ExternalDataLoader();
		}

		return externalDataLoaderInstance;
	}
	
	public String getUpdateTimestamp() {
		
		String timestampFileLocation = null;
		try {
			timestampFileLocation = KiwiResourceLoader.getInstance()
					.getPropertyFromResource(
							CometdClientUtils.RESOURCE_NAME,
							CometdClientUtils.TIMESTAMP_LOCATION_KEY);
		} catch (IOException e) {
			logger.info("Cannot load timestamp file location!");
			return null;
		}
		
		// An empty property value counts as no timestamp file.
		if(timestampFileLocation == null || timestampFileLocation.length()==0){
			return null;
		}
		
	    File file = new File(timestampFileLocation);
	    // Marks the file read-only on disk, a lasting side effect. The boolean result is ignored.
	    file.setReadOnly();
	    String timestamp = null;

	    try {
	        FileInputStream fis = new FileInputStream(file);
	        DataInputStream in = new DataInputStream(fis);
	        BufferedReader br = new BufferedReader(new InputStreamReader(in));
	        // Only the first line is used. For example, a file holding "12345" then "abc" gives
	        // "12345", and an empty file gives null.
	        timestamp = br.readLine();
	        fis.close();
	        in.close();
	        br.close();

	    } catch (FileNotFoundException e) {
	    	logger.info("File timestamp not found!");
	    } catch (IOException e) {
	    	logger.info("IO Exception: "+e.getCause());
	    }

	    return timestamp;
	}
}
