/*
 * Holds the fields of an activity that the platform sends back (code, status, end date and rules)
 * as a plain bean with no logic.
 */
package com.garlalin.crm.activityPlat;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An activity as the activity platform sends it, with its rules.
 */
public class EsbActivity {

	private Date endDate;
	private String status;
	/**
	 * Each rule is an untyped map from name to value, so a reader must cast what it takes out.
	 */
	private List<Map<String,Object>> ruleList;
	private String code;

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Map<String,Object>> getRuleList() {
		return ruleList;
	}

	public void setRuleList(List<Map<String,Object>> ruleList) {
		this.ruleList = ruleList;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
