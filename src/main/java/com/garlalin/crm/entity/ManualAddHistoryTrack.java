/*
 * Records one manual balance change as plain fields, each stored and returned by its accessors
 * without checks; it can be serialized with a fixed version id.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A manual change of a partner's activity balance.
 */
public class ManualAddHistoryTrack extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String activityId;
	private String partnerId;
	/**
	 * Boxed Double: null means unset, and the setter accepts any value, negatives included.
	 */
	private Double changeValue;
	/**
	 * The getter returns the stored Date object, so mutating it changes the record.
	 */
	private Date createDate;
	private String operator;
	/**
	 * orgId scopes the change to an organization and is stored as given.
	 */
	private String orgId;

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

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Double getChangeValue() {
		return changeValue;
	}

	public void setChangeValue(Double changeValue) {
		this.changeValue = changeValue;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
