/*
 * Links a partner, by both id and code, to a region id and a district id, under an id of its own;
 * the accessors only read and write the fields.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A partner with its region and district.
 */
public class PartnerArea implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Region and district are held as ids only, and every field may be null until set.
	 */
	private String districtId;
	private String partnerCode;
	private String partnerId;
	private String regionId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
}
