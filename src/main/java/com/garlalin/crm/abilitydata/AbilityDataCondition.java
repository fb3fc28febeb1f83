package com.garlalin.crm.abilitydata;

import com.garlalin.crm.entity.AbilityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition of the ability data list (partner, customer, year, within the regions of the user),
 * and the form that saves the data rows with the ids deleted.
 */
public class AbilityDataCondition {

	private String partnerId;
	/**
	 * The user whose regions limit the list; the service looks up the regions for this id.
	 */
	private String userId;
	private String applyerId;
	private Integer year;
	/**
	 * Comma-separated ids deleted before saving; empty entries are skipped.
	 */
	private String delIds;
	/**
	 * Starts empty, so a form without rows leaves an empty list, not null.
	 */
	private List<AbilityData> abilityData = new ArrayList<AbilityData>();

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public List<AbilityData> getAbilityData() {
		return abilityData;
	}

	public void setAbilityData(List<AbilityData> abilityData) {
		this.abilityData = abilityData;
	}
}
