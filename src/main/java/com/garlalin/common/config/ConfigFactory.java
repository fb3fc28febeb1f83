package com.garlalin.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The installation's settings, read once from config.properties on the class path (UTF-8).
 */
public class ConfigFactory {

	private static final String FILE = "config.properties";

	private static Map<String, String> config;

	/**
	 * The settings by key; a key that the file lacks answers null.
	 */
	public static synchronized Map<String, String> get() {
		// Loaded on the first call only; the method lock keeps two first callers from both
		// loading, and every later call returns the same map.
		if (config == null) {
			config = load();
		}
		return config;
	}

	private static Map<String, String> load() {
		Properties p = new Properties();
		InputStream in = ConfigFactory.class.getClassLoader().getResourceAsStream(FILE);
		if (in == null) {
			throw new IllegalStateException(FILE + " not found on the class path");
		}
		try {
			// Read through a UTF-8 reader; Properties reading a raw stream would decode it as
			// ISO-8859-1.
			p.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// closing a class path resource
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : p.stringPropertyNames()) {
			// Values are trimmed, so trailing spaces in the file never reach callers.
			map.put(key, p.getProperty(key).trim());
		}
		// Read-only: a put on the returned map throws UnsupportedOperationException.
		return Collections.unmodifiableMap(map);
	}
}
