/*
 * Carries the reached target data filters, partner, year, type and user, beside those of
 * BaseCondition, along with the TargetData rows a form posts and a delIds string. It stores them
 * as given.
 */
package com.garlalin.crm.targetdatae;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.TargetData;

import java.util.List;

/**
 * The condition of the reached target data list, and the rows that its form posts.
 */
public class TargetDataeCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String partnerId;
	/**
	 * Boxed Long, unlike the String year of TargetCondition; null when unset, so unboxing it
	 * before a year is set throws NullPointerException.
	 */
	private Long year;
	private String type;
	private String userId;
	private String delIds;
	/**
	 * Stored and returned as the same list object that was passed to the setter.
	 */
	private List<TargetData> targetDatae;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public List<TargetData> getTargetDatae() {
		return targetDatae;
	}

	public void setTargetDatae(List<TargetData> targetDatae) {
		this.targetDatae = targetDatae;
	}
}
