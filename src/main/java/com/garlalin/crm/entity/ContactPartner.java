/*
 * Holds one period in which a contact, given by user id, is linked to a partner, with the
 * applyer's id and name and the dates the link is valid between.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact's link to a partner, valid from startdate to enddate.
 */
public class ContactPartner extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String applyerId;
	private String applyerName;
	/**
	 * Named enddate and startdate in lower case, unlike the startDate and endDate of the other
	 * contact links, so their bean properties are enddate and startdate. No check keeps one date
	 * after the other.
	 */
	private Date enddate;
	private Date startdate;
	private String userId;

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

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
