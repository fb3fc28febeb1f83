/*
 * Records one change entry for a partner in an activity: the amount changed, an add type and a
 * state code as strings, an order application id, and creation and change dates. Values are stored
 * exactly as set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A change of a partner's activity balance.
 */
public class PartnerActivityTrack extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String activityId;
	private String addType;
	/**
	 * Boxed Double, null when unset; nothing here checks its sign or applies it to
	 * PartnerActivityInfo totals.
	 */
	private Double changeValue;
	private String orderApplyId;
	/**
	 * Free string; no set of allowed codes is enforced here.
	 */
	private String state;
	/**
	 * Dates are kept by reference, so changing the passed Date later also changes this entry.
	 */
	private Date createDate;
	private Date modifyDate;
	private String partnerId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getAddType() {
		return addType;
	}

	public void setAddType(String addType) {
		this.addType = addType;
	}

	public Double getChangeValue() {
		return changeValue;
	}

	public void setChangeValue(Double changeValue) {
		this.changeValue = changeValue;
	}

	public String getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
