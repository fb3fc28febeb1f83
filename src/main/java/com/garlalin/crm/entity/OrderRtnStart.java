/*
 * Holds a customer's opening return balance for one year, with the organisation, creator and time
 * of last update, as a serializable bean on BaseEntity whose accessors read and replace fields
 * unchecked.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * The opening return balance of a customer for a year.
 */
public class OrderRtnStart extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createorid;
	private String id;
	/**
	 * A copy of the organisation's name kept beside orgid; nothing here keeps the two in step.
	 */
	private String orgname;
	/**
	 * balance, proportion and year are all Strings, so any sum, ratio or year comparison needs
	 * parsing first, and nothing here checks their format.
	 */
	private String balance;
	private String cname;
	private String cno;
	private String orgid;
	private String proportion;
	/**
	 * Not set by this class; whoever saves a change must stamp it.
	 */
	private Date updatedt;
	private String year;

	public String getCreateorid() {
		return createorid;
	}

	public void setCreateorid(String createorid) {
		this.createorid = createorid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getProportion() {
		return proportion;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}

	public Date getUpdatedt() {
		return updatedt;
	}

	public void setUpdatedt(Date updatedt) {
		this.updatedt = updatedt;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
