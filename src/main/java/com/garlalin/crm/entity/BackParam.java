/*
 * Holds one sign-in background record of an organisation as eight string fields with getters and
 * setters. No value is checked or converted here: the colour, the link and the codes are kept
 * exactly as given, and each stays null until it is set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A background image that a partner uploaded for the sign-in page: its file, colour, link and
 * whether it is used.
 */
public class BackParam extends BaseEntity {

	private String flag;
	private String url;
	private String id;
	private String color;
	/**
	 * Held apart from code. This class neither compares the two nor copies one into the other.
	 */
	private String newCode;
	private String code;
	private String person;
	private String orgId;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getNewCode() {
		return newCode;
	}

	public void setNewCode(String newCode) {
		this.newCode = newCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
