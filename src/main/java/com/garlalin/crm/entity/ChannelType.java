/*
 * Holds one sales channel of a partner, with its department, the dates it is valid between and the
 * regions under it. The region list starts empty and grows through addChild, or setChildList
 * replaces it whole.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A sales channel of an organisation, with the regions under it.
 */
public class ChannelType extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Region> childList = new ArrayList<Region>();
	private String department;
	private String id;
	/**
	 * No check keeps endDt after startDt, and either date may be null.
	 */
	private Date endDt;
	private String partnerId;
	private Date startDt;

	public List<Region> getChildList() {
		return childList;
	}

	public void setChildList(List<Region> childList) {
		this.childList = childList;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEndDt() {
		return endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Date getStartDt() {
		return startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	/**
	 * Appends to the current list with no check for null or duplicates. After setChildList(null),
	 * this method throws NullPointerException.
	 */
	public void addChild(Region region) {
		childList.add(region);
	}
}
