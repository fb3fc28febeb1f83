/*
 * Shared static settings that can be reassigned: paging sizes, start, stop and delete state codes,
 * a default password, a scale type name, logistic states and a rate.
 */
package com.garlalin.util;

public class Constant {
	
	public static int DEFAULT_ROWS = 10;
	
	public static int BATCH_ROWS = 100;

	public static int STATE_START = 1;
	
	public static int STATE_STOP = 2;
	
	public static int STATE_DELETE = 9;

	public static String DEFAULT_PASSWORD = "111111";
	
	public static String SCALETYPE_QUANTITY = "QUANTITY";
	
	/**
	 * Each logistic state carries its string code in value, from "1" for submit to "5" for
	 * received.
	 */
	public enum LogiticState{
		submit("1"),
		approve("2"),
		picked("3"),
		send("4"),
		received("5");
		
		public String value;
		LogiticState(String value){
			this.value = value;
		}
	}
	
	public static Double FREE_RATE = 4d; 
}
