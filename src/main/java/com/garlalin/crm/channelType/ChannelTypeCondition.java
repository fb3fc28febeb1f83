package com.garlalin.crm.channelType;

import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Condition of the channel types list: name, partner, and the dates between which the channel
 * type starts and ends.
 */
public class ChannelTypeCondition {

	private String name;
	private String partnerId;
	/**
	 * Used as-is by ChannelTypeService.getList as an inclusive lower bound on the start date.
	 */
	private Date startDt;
	private Date endDt;

	/**
	 * The exclusive upper bound for the end date: the day after endDt, null without one.
	 */
	public Date getEndDateHQL() {
		// For an end date at midnight on the 10th the bound is the 11th, so types ending at any
		// time on the 10th still match.
		return endDt == null ? null : DateUtils.getDateAfter(endDt, 1);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Date getStartDt() {
		return startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	public Date getEndDt() {
		return endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}
}
