/*
 * Records one audit step of a business record, which it finds by businessId and businessType,
 * together with the opinion given and a remark. Besides the empty bean constructor, it has one
 * that fills a whole step in a single call.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * One audit or approval step of a business record: the state it gave (opinion) and the remark.
 */
public class AuditInfo extends BaseEntity implements Serializable {

	/**
	 * Fixed at 1 so that serialised copies still read back while the class changes only in
	 * compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	private String businessId;
	private String remark;
	private String businessType;
	private String id;
	private String opinion;

	public AuditInfo() {
	}

	/**
	 * Sets the creator and the creation time through the setters inherited from BaseEntity. The id
	 * is left null.
	 */
	public AuditInfo(String businessId, String businessType, String opinion, String remark, String creatorId, Date createDt) {
		this.businessId = businessId;
		this.businessType = businessType;
		this.opinion = opinion;
		this.remark = remark;
		setCreatorId(creatorId);
		setCreateDt(createDt);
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

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
}
