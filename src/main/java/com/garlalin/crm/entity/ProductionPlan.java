/*
 * Carries a production plan header together with its list of item rows. Every field is a plain
 * property with no checks or defaults, so items, dates and ids stay null until a caller sets them.
 * The plan links to its forecast configuration through configId and to an organisation through
 * orgId. Each ProductionPlanItem also carries its own planId and orgId, so a caller must set those
 * values on both sides to keep them consistent.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;
import java.util.List;

/**
 * A production plan drawn from the forecast configurations of a month, with its items.
 */
public class ProductionPlan extends BaseEntity {

	private String state;
	private String configId;
	private String orgId;
	/**
	 * Keeps the list reference passed to setItems, so changes made through either reference show
	 * in both. getItems returns null, not an empty list, when nothing was set.
	 */
	private List<ProductionPlanItem> items;
	private String planType;
	private String id;
	private String planNo;
	private Date createDate;
	private Date lastUpdateDate;
	private String planName;
	private String remark;
	private String creator;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public List<ProductionPlanItem> getItems() {
		return items;
	}

	public void setItems(List<ProductionPlanItem> items) {
		this.items = items;
	}

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanNo() {
		return planNo;
	}

	public void setPlanNo(String planNo) {
		this.planNo = planNo;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
}
