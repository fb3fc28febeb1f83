/*
 * Shared static settings: page sizes for normal and batch listing, numeric record-state codes, a
 * default password, and the string codes of the five logistic states.
 */
package com.garlalin.util;

public class Constant {


	//每页行数
	public static int DEFAULT_ROWS = 10;
	//批量处理每页行数
	public static int BATCH_ROWS = 100 ;
	
	
	public static enum LogiticState{
		submit("1"),//申请	
		approve("2"),//审批
		picked("3"),//拣货
		send("4"),		//发货
		received("5");//收货
		
		
		/**
		 * String code of each state, from "1" for submit through "5" for received, in declaration
		 * order.
		 */
		public String value;

		LogiticState(String state){
			this.value=state;
		}
	}
	
	public static int STATE_START = 1 ;
	public static int STATE_STOP = 2 ;
	public static int STATE_DELETE = 9 ;
	
	public static int ESB_PAGE_ROWS=10;


    /**
     * 默认密码
     */
    public static String DEFAULT_PASSWORD = "111111";


    public static String SCALETYPE_QUANTITY = "QUANTITY";

    public static Double FREE_RATE = 4d;
}
