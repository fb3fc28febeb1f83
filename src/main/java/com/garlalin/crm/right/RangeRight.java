/*
 * Maps a stored range code to a data-range level: "1" is CURRENT, "2" is CHILD and "3" is ALL;
 * null, "0" or any other string gives NULL.
 */
package com.garlalin.crm.right;

/**
 * 数据范围枚举
 * 
 *
 */
public enum RangeRight {
	NULL,ALL,CURRENT,CHILD;
	
	final static String RIGHT_NULL = "0";
	
	final static String RIGHT_ALL = "3";
	
	final static String RIGHT_CURRENT = "1";
	
	final static String RIGHT_CHILD = "2";
	
	public static RangeRight getRangeRight(String rightCode){
		if(rightCode == null){
			return NULL;
		} else if(RIGHT_ALL.equals(rightCode)){
			return ALL;
		} else if(RIGHT_CURRENT.equals(rightCode)){
			return CURRENT;
		} else if(RIGHT_CHILD.equals(rightCode)){
			return CHILD;
		}else{
			return NULL;
		}
		
	}
	
}
