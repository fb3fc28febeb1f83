package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A record that a customer's statement of a month was read: the customer, the supplier and the
 * month.
 */
public class AmountRead extends BaseEntity {

	/**
	 * Customer and supplier are held only by id, and the month as text, so its format is whatever
	 * the writer stored.
	 */
	private String id;
	private String applyerId;
	private String supplierId;
	private String yearMonth;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}
}
