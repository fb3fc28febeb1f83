/*
 * Adds a region name and a region code to the filters of BaseCondition; both start null and are
 * stored without checks.
 */
package com.garlalin.crm.region;

import com.garlalin.crm.base.BaseCondition;

/**
 * The condition of the region list.
 */
public class RegionCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String regionName;
	private String regionCode;

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
}
