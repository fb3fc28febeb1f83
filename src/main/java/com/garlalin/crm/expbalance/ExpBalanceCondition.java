/*
 * Carries the filters of the expense balance list and its reports as a bean with no logic; every
 * field is a String except year.
 */
package com.garlalin.crm.expbalance;

/**
 * Query of expense balances and of their reports.
 */
public class ExpBalanceCondition {

	private String applyerId;
	private String areaId;
	private String bigareaId;
	private String byType;
	private String channelId;
	private String name;
	private String operatorId;
	/**
	 * applyerId, operatorId and partnerId are three separate ids, each set on its own; no setter
	 * here clears or fills another.
	 */
	private String partnerId;
	private String subType;
	/**
	 * name, type, subType and byType are free Strings with no check against a code list here.
	 */
	private String type;
	/**
	 * year is a Long, so it is null when unset rather than zero, and a caller must check for null
	 * before unboxing it.
	 */
	private Long year;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigareaId() {
		return bigareaId;
	}

	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}

	public String getByType() {
		return byType;
	}

	public void setByType(String byType) {
		this.byType = byType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}
}
