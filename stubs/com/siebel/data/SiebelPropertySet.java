/*
 * Stand-in for the Siebel Java Data Bean (outside code that no registry serves): the named
 * string arguments and results of a Siebel business service call.
 */
package com.siebel.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SiebelPropertySet {

	/**
	 * Flat only: no child property sets, which Siebel's property set has.
	 */
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * The value of the property; null when it is not set.
	 */
	public String getProperty(String name) {
		return properties.get(name);
	}
}
