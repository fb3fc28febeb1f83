/*
 * Records one change of a customer's return amount, with its number, creator and organisation ids,
 * as a serializable bean on BaseEntity.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A change of the return amount of a customer.
 */
public class OrderRtnMountChange extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The changed amount is kept as text, so callers must parse it before arithmetic and nothing
	 * here checks its format.
	 */
	private String val;
	private String id;
	private String no;
	private String createorid;
	private String orgid;

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCreateorid() {
		return createorid;
	}

	public void setCreateorid(String createorid) {
		this.createorid = createorid;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
}
