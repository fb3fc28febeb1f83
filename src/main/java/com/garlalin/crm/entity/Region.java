/*
 * Models one node of an organisation's sales region tree. parentId and treeId place the node,
 * regionCode and regionName name it, channelCode and department classify it, and startDate to
 * endDate bound its validity. childList holds the nodes below it, so a whole tree can be built in
 * memory by calling addChild on each parent.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A sales region (big area or area) of an organisation, with the regions under it.
 */
public class Region extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String channelCode;
	/**
	 * Starts as an empty ArrayList so addChild works on a new Region. setChildList replaces this
	 * list, and passing null there makes a later addChild throw NullPointerException.
	 */
	private List<Region> childList = new ArrayList<Region>();
	private String department;
	private Date endDate;
	private String id;
	private String parentId;
	private String regionCode;
	private String regionName;
	private String treeId;
	private String orgId;
	private Date startDate;

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Appends without checking for duplicates or comparing the child's parentId with this id, so
	 * adding the same region twice lists it twice.
	 */
	public void addChild(Region region) {
		childList.add(region);
	}
}
