/*
 * Adds the filters of the rebate list to BaseCondition as a bean with no logic of its own.
 */
package com.garlalin.crm.intrebatemgnew;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the rebate list.
 */
public class IntRebatemgNewCondition extends BaseCondition {

	/**
	 * Fixes the class's version for Java serialization, so instances written and read back must
	 * agree on this value.
	 */
	private static final long serialVersionUID = 1L;

	private String supplierId;
	/**
	 * A primitive boolean, so it defaults to false and cannot be null, unlike the String and Date
	 * filters. Its getter is named getRegionFilter, which JavaBeans also accepts for a boolean
	 * property.
	 */
	private boolean regionFilter;
	private String applyerId;
	/**
	 * start_dates and start_datee are Dates that stay null until set, each set on its own.
	 */
	private Date start_dates;
	private Date start_datee;
	private String userId;
	private String rebateNo;
	private String producttype;
	private String moneyType;
	private String rebateType;

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public boolean getRegionFilter() {
		return regionFilter;
	}

	public void setRegionFilter(boolean regionFilter) {
		this.regionFilter = regionFilter;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Date getStart_dates() {
		return start_dates;
	}

	public void setStart_dates(Date start_dates) {
		this.start_dates = start_dates;
	}

	public Date getStart_datee() {
		return start_datee;
	}

	public void setStart_datee(Date start_datee) {
		this.start_datee = start_datee;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRebateNo() {
		return rebateNo;
	}

	public void setRebateNo(String rebateNo) {
		this.rebateNo = rebateNo;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getRebateType() {
		return rebateType;
	}

	public void setRebateType(String rebateType) {
		this.rebateType = rebateType;
	}
}
