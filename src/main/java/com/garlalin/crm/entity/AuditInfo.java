package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class AuditInfo extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String businessId;
	private String remark;
	private String businessType;
	private Date createDt;
	private String creatorId;
	private String id;
	private String opinion;

	public AuditInfo() {
	}

	public AuditInfo(String businessId, String businessType, String opinion, String remark, String creatorId, Date createDt) {
		this.businessId = businessId;
		this.businessType = businessType;
		this.opinion = opinion;
		this.remark = remark;
		this.creatorId = creatorId;
		this.createDt = createDt;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
}
