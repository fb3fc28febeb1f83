/*
 * Plain bean for TargeteOver requests, with string filters for partner, organisation, year and
 * type, a list of TargeteOver entities and a delIds string, each with a getter and setter. The
 * class annotation makes Jackson skip unknown JSON properties instead of failing when binding a
 * request body to it.
 */
package com.garlalin.crm.targetover;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.TargeteOver;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TargeteOverCondition {
	private String partnerId;
	private String orgId;
	/**
	 * Kept as a String, so no numeric check happens when it is bound.
	 */
	private String year;
	private String type;
	private List<TargeteOver> overList;
	/**
	 * A single String rather than a list; splitting it into separate ids is left to the code that
	 * reads it.
	 */
	private String delIds;
	
	public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDelIds() {
		return delIds;
	}

	public List<TargeteOver> getOverList() {
		return overList;
	}

	public void setOverList(List<TargeteOver> overList) {
		this.overList = overList;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	

}
