/*
 * Holds one list-of-values row with its id, language id and two string values, each stored and
 * returned unchanged.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A list of values entry that comes from Siebel.
 */
public class SiebelLov extends BaseEntity implements Serializable {

	/**
	 * Fixed serial version, so serialized forms are matched by this number rather than one derived
	 * from the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String langId;
	private String low;
	private String val;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLangId() {
		return langId;
	}

	public void setLangId(String langId) {
		this.langId = langId;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
