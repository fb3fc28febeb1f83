/*
 * Adds a date range, a forecast type, a config number and name, and an organisation id to the
 * fields inherited from BaseCondition, all as plain properties.
 */
package com.garlalin.crm.predictConfig;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the forecast configuration lists.
 */
public class PredictConfigCondition extends BaseCondition {

	/**
	 * A fixed serialVersionUID keeps the serialized version the same across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * startDate and endDate are kept as given; neither is moved to a day boundary nor checked
	 * against the other.
	 */
	private Date startDate;
	private Date endDate;
	private String predictType;
	private String configNo;
	private String configName;
	/**
	 * orgId holds only what the caller sets; this class does not fill it in itself.
	 */
	private String orgId;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getPredictType() {
		return predictType;
	}

	public void setPredictType(String predictType) {
		this.predictType = predictType;
	}

	public String getConfigNo() {
		return configNo;
	}

	public void setConfigNo(String configNo) {
		this.configNo = configNo;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
