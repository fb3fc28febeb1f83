package com.garlalin.crm.common;

/**
 * Query of a pick list by name and value.
 */
public class CommonCondition {

	/**
	 * Both fields can only be set; nothing in this class reads them back.
	 */
	private String name;
	private String val;

	public void setName(String name) {
		this.name = name;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
