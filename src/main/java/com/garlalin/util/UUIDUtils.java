package com.garlalin.util;

import java.util.UUID;

/**
 * Generates primary keys.
 */
public class UUIDUtils {

	/**
	 * A random UUID as 32 hex digits without dashes.
	 */
	public static String getId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
