/*
 * Holds one partner's figures within one activity: keys for the partner and activity, an initial
 * value, counted, gained and used totals, a prepaid remainder, a return flag, and creation and
 * change dates. No total is computed here; each is set and read as a separate stored value.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A partner's balance in one activity.
 */
public class PartnerActivityInfo extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String activityId;
	private String id;
	/**
	 * Every amount here is a boxed Double and may be null when unset; unboxing null in arithmetic
	 * throws NullPointerException.
	 */
	private Double initValue;
	private String partnerId;
	private String remark;
	private String returnFlag;
	/**
	 * Binary floating point: 0.1 + 0.2 gives 0.30000000000000004, so compare totals with a
	 * tolerance or round them before display.
	 */
	private Double totalCount;
	private Double totalGain;
	private Double totalUse;
	/**
	 * The setters keep the Date reference they receive, so a caller that later changes that Date
	 * also changes this record.
	 */
	private Date createDate;
	private Date modifyDate;
	private String orgCode;
	/**
	 * Stored beside partnerId and not derived from it, so nothing here keeps it in step with the
	 * partner's current name.
	 */
	private String partnerName;
	private Double prePayLeft;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getInitValue() {
		return initValue;
	}

	public void setInitValue(Double initValue) {
		this.initValue = initValue;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReturnFlag() {
		return returnFlag;
	}

	public void setReturnFlag(String returnFlag) {
		this.returnFlag = returnFlag;
	}

	public Double getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Double totalCount) {
		this.totalCount = totalCount;
	}

	public Double getTotalGain() {
		return totalGain;
	}

	public void setTotalGain(Double totalGain) {
		this.totalGain = totalGain;
	}

	public Double getTotalUse() {
		return totalUse;
	}

	public void setTotalUse(Double totalUse) {
		this.totalUse = totalUse;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public Double getPrePayLeft() {
		return prePayLeft;
	}

	public void setPrePayLeft(Double prePayLeft) {
		this.prePayLeft = prePayLeft;
	}
}
