/*
 * Describes one stock movement as plain fields with accessors that compute and check nothing. Most
 * fields are the stored movement. The product name, number and unit only carry product data along
 * for display. The quantity, its unit and the receipt references stay consistent only through the
 * code that sets them.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A stock movement: the organization whose stock moved, the product and batch, the business
 * (type, date, quantity, unit, person) and the receipt row behind it. The product name, number
 * and unit are filled for the movement list.
 */
public class IndentBusinessControl extends BaseEntity {

	private String id;
	/**
	 * The organization, supplier and applicant are held as id strings, with no lookup or check
	 * here.
	 */
	private String organizationId;
	private String supplierId;
	private String applyerId;
	private String productId;
	/**
	 * Narrows productId to one batch; both are plain strings, and their link is not checked here.
	 */
	private String productBatchId;
	private String businessType;
	/**
	 * The getter returns the stored Date object, not a copy, so mutating it changes this movement.
	 */
	private Date businessDate;
	/**
	 * Nullable, and only meaningful together with businessUnit: a quantity of 12 in boxes and 12
	 * in pieces are different amounts.
	 */
	private Double businessQuantity;
	private String businessUnit;
	private String businessPerson;
	/**
	 * receiptsId and receiptsRowId together locate the receipt row behind this movement.
	 */
	private String receiptsId;
	private String receiptsRowId;
	/**
	 * productUnit comes from the product, while businessUnit belongs to this movement; they are
	 * separate fields and can differ, so quantities need converting before they are compared
	 * across them.
	 */
	private String productName;
	private String productNo;
	private String productUnit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductBatchId() {
		return productBatchId;
	}

	public void setProductBatchId(String productBatchId) {
		this.productBatchId = productBatchId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public Date getBusinessDate() {
		return businessDate;
	}

	public void setBusinessDate(Date businessDate) {
		this.businessDate = businessDate;
	}

	public Double getBusinessQuantity() {
		return businessQuantity;
	}

	public void setBusinessQuantity(Double businessQuantity) {
		this.businessQuantity = businessQuantity;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getBusinessPerson() {
		return businessPerson;
	}

	public void setBusinessPerson(String businessPerson) {
		this.businessPerson = businessPerson;
	}

	public String getReceiptsId() {
		return receiptsId;
	}

	public void setReceiptsId(String receiptsId) {
		this.receiptsId = receiptsId;
	}

	public String getReceiptsRowId() {
		return receiptsRowId;
	}

	public void setReceiptsRowId(String receiptsRowId) {
		this.receiptsRowId = receiptsRowId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}
}
