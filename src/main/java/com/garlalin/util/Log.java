package com.garlalin.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's log: static shortcuts for messages that are not tied to one class.
 */
public class Log {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.garlalin");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void info(String message, Throwable e) {
		LOGGER.info(message, e);
	}

	public static void error(String message, Throwable e) {
		LOGGER.error(message, e);
	}
}
