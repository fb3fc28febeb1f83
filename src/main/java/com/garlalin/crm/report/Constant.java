/*
 * Static defaults for this package: page and batch sizes, numeric state codes and a default
 * password string.
 */
package com.garlalin.crm.report;

public class Constant {
	public static int DEFAULT_ROWS = 10;
	public static int BATCH_ROWS = 100;
	public static int STATE_START = 1;
	public static int STATE_STOP = 2;
	public static int STATE_DELETE = 9;
	public static String DEFAULT_PASSWORD = "111111";
}
