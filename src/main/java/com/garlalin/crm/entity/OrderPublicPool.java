/*
 * Records an amount that an order of a customer takes from a public pool group, with a status that
 * says whether the record still counts. It is a serializable bean on BaseEntity; the nested enums
 * give the strings to store, while the fields themselves are plain Strings.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * What an order spends from the public pool.
 */
public class OrderPublicPool extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** Kind of a pool record; the value is stored in type. */
	public enum Type {
		use("use");

		/**
		 * Public and final, so code reads Type.use.value directly; it is the same text as the
		 * constant's name.
		 */
		public final String value;

		Type(String value) {
			this.value = value;
		}
	}

	/** Whether the record still counts; the value is stored in status. */
	public enum Status {
		valid("valid"), invalid("invalid");

		public final String value;

		Status(String value) {
			this.value = value;
		}
	}

	/**
	 * Boxed Double; null means unset.
	 */
	private Double amount;
	private String customerId;
	private String orderId;
	private String orgId;
	private String publicPoolGroupId;
	/**
	 * Compare against Status.valid.value or Status.invalid.value; being a String, it accepts any
	 * text, and null passes through.
	 */
	private String status;
	private Date updateDt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPublicPoolGroupId() {
		return publicPoolGroupId;
	}

	public void setPublicPoolGroupId(String publicPoolGroupId) {
		this.publicPoolGroupId = publicPoolGroupId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getUpdateDt() {
		return updateDt;
	}

	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}
}
