/*
 * Narrows the background image list by name and code, with the paging and states from
 * BaseCondition; the serial version is fixed because BaseCondition is Serializable.
 */
package com.garlalin.crm.backParam;

import com.garlalin.crm.base.BaseCondition;

/**
 * The condition of the background image list.
 */
public class BackParamCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
