package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A row of cx_oa_apply: the state that the OA review gave to an application (businessId) of a
 * business type, and whether it was taken over (deleteFlag).
 */
public class OaApply extends BaseEntity {

	private String id;
	private String businessId;
	/**
	 * A businessId is read together with businessType, as the class comment describes an
	 * application of a business type.
	 */
	private String businessType;
	/**
	 * The state is kept as the string that the review gave.
	 */
	private String state;
	private String deleteFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
