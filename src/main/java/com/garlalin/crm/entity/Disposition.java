package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A setting of the list of dispositions: a type, its value, the disposition it gives and whether it
 * is on.
 */
public class Disposition extends BaseEntity {

	private String id;
	/**
	 * The value of a type; disposition holds what that value gives.
	 */
	private String val;
	private String disposition;
	/**
	 * Tells whether the setting is on.
	 */
	private String flag;
	/**
	 * Kept as text, like the other fields.
	 */
	private String orderBy;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
