/*
 * Carries one cost row exactly as the caller sets it. The amounts arrive as strings and the class
 * does no arithmetic, so export totals must be parsed from appAmount and balAmount outside it.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A row of the expense cost view, for the Excel export.
 */
public class CostV implements Serializable {

	/**
	 * Fixed at 1L, so serialized rows stay readable after compatible field changes, such as an
	 * added field.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String appAmount;
	private String applyerName;
	private String balAmount;
	private String itemCodeName;
	private String itemTypeName;
	private String supplierName;
	/**
	 * Long, not long, so a row with no year keeps null; unboxing that null in arithmetic would
	 * throw NullPointerException.
	 */
	private Long year;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppAmount() {
		return appAmount;
	}

	public void setAppAmount(String appAmount) {
		this.appAmount = appAmount;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public String getBalAmount() {
		return balAmount;
	}

	public void setBalAmount(String balAmount) {
		this.balAmount = balAmount;
	}

	public String getItemCodeName() {
		return itemCodeName;
	}

	public void setItemCodeName(String itemCodeName) {
		this.itemCodeName = itemCodeName;
	}

	public String getItemTypeName() {
		return itemTypeName;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}
}
