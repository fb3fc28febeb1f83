/*
 * Holds the header fields of one annual demand forecast, with getters and setters and no checks.
 * The forecast year is kept as a string rather than a number, and the state is free text with no
 * fixed set of values in this class.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A customer's annual demand forecast: its number, year, state and creator.
 */
public class AnnualPredictApply extends BaseEntity {

	/**
	 * The getter and setter pass this Date by reference, so a caller that changes the returned
	 * Date also changes the entity.
	 */
	private Date createDate;
	private String state;
	private String id;
	private String no;
	private String predictYear;
	private String orgId;
	private String creator;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getPredictYear() {
		return predictYear;
	}

	public void setPredictYear(String predictYear) {
		this.predictYear = predictYear;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
}
