/*
 * Stores one partner's share of an allotment row. parentId links the share to its parent,
 * applyerId names the partner and quotaNumber holds the share. allotId, areaId, bigAreaId,
 * productId, norms and units hold the same kind of context that QyAllotRow carries. It is a plain
 * serializable bean with no logic.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A partner's share of a quantified allotment row.
 */
public class QyAllotRowPartner extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applyerId;
	private String id;
	/**
	 * A boxed Double, null until set. Nothing here checks that the shares under one parent add up
	 * to that parent's quota.
	 */
	private Double quotaNumber;
	private String allotId;
	private String areaId;
	private String bigAreaId;
	private String norms;
	/**
	 * A plain string link set by the caller; nothing here checks that it names an existing row.
	 */
	private String parentId;
	private String productId;
	private String units;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getQuotaNumber() {
		return quotaNumber;
	}

	public void setQuotaNumber(Double quotaNumber) {
		this.quotaNumber = quotaNumber;
	}

	public String getAllotId() {
		return allotId;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public String getNorms() {
		return norms;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
}
