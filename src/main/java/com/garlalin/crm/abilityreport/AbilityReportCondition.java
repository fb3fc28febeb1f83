/*
 * Carries the filters for the ability report: the employee and partner whose data is read, the
 * year, the channel, big-area and area scopes, and a customer-name fragment. Jackson ignores
 * unknown properties when binding, and the year defaults to the current one the first time it is
 * read.
 */
package com.garlalin.crm.abilityreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.util.DateUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AbilityReportCondition {

	private String employeeId;
	private String partnerId;
	private Integer year;
	private String channelId;
	private String bigAreaId;
	private String areaId;
	private String applyerName;

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * When no year was bound, the current year from DateUtils is stored in the field and returned,
	 * so later calls and both report queries see the same year.
	 */
	public Integer getYear() {
		if (year == null) {
			year = DateUtils.getYear();
		}
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	

}
