package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

public class QyAllotRowPartner extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applyerId;
	private String id;
	private Double quotaNumber;
	private String allotId;
	private String areaId;
	private String bigAreaId;
	private String norms;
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

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setUnits(String units) {
		this.units = units;
	}
}
