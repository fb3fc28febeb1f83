/*
 * Holds one period in which a contact belongs to a region, with the region given by id and by name
 * and the dates it is valid between, as plain fields with getters and setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact's region, valid from startDate to endDate.
 */
public class ContactRegion extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Date endDate;
	private String regionId;
	/**
	 * Stored beside regionId rather than looked up, so the two can drift apart. endDate is not
	 * checked against startDate.
	 */
	private String regionName;
	private Date startDate;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
