/*
 * Keeps the fields of one log row, with accessors here only for id, and can be serialized with a
 * fixed version id.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A log entry of a request.
 */
public class Log extends BaseEntity implements Serializable {

	/**
	 * Changing this value makes earlier serialized entries fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String orgId;
	private String loginName;
	private String model;
	private String oper;
	private String isError;
	private Date startDate;
	private String day;
	private String hour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
