package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * An organisation's extension of a product sub-type of the list of values: whether it is shown.
 */
public class ProductTypeExtend extends BaseEntity {

	private String id;
	/**
	 * siebelId names the list-of-values entry being extended; orgId makes the setting per
	 * organisation.
	 */
	private String siebelId;
	private String orgId;
	/**
	 * isShow is a String flag, not a boolean, so it may also be null.
	 */
	private String isShow;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSiebelId() {
		return siebelId;
	}

	public void setSiebelId(String siebelId) {
		this.siebelId = siebelId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
}
