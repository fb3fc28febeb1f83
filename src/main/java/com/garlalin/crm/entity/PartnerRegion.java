/*
 * Holds one row linking an applyerId to a regionId, a districtId and a supplierId under its own
 * id; each is a plain string with a getter and setter.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A partner with its region and district, for the return and rebate rules.
 */
public class PartnerRegion extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Only an id string; no partner object is loaded or checked here, and the setters accept null.
	 */
	private String applyerId;
	private String districtId;
	private String regionId;
	private String supplierId;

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

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
