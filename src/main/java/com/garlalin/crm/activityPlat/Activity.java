/*
 * Holds one activity of the activity platform: its area, channel, code, status and type, the
 * partner scope and rules both as JSON text and as lists of maps, its end date and its audit
 * stamps. A new activity gets fillInitData once; it sets a code when none was given, records the
 * creator and creation time, and then calls updateLastData. Later saves call updateLastData alone,
 * which moves only the last-update stamp. Both methods read nothing from the employee but its id.
 */
package com.garlalin.crm.activityPlat;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An activity of the activity platform as its service answers it and its forms send it; the partner scope and the rules travel as JSON.
 */
public class Activity {

	private String areaCode;
	private String bigAreaCode;
	private String channel;
	private String code;
	private String ext1;
	private String partner;
	/**
	 * The partner scope as JSON text; partnerList holds the same scope as a list of maps, and
	 * nothing in this class keeps the two in step.
	 */
	private String partnerJson;
	private List<Map<String,Object>> partnerList;
	/**
	 * The rules as JSON text beside ruleList; as with the partners, the text and the list are set
	 * separately.
	 */
	private String ruleJson;
	private List<Map<String,Object>> ruleList;
	private String status;
	private String type;
	private Date endDate;
	private String createMan;
	private Date createDate;
	private String lastUpdateMan;
	private Date lastUpdateDate;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPartnerJson() {
		return partnerJson;
	}

	public void setPartnerJson(String partnerJson) {
		this.partnerJson = partnerJson;
	}

	public List<Map<String,Object>> getPartnerList() {
		return partnerList;
	}

	public void setPartnerList(List<Map<String,Object>> partnerList) {
		this.partnerList = partnerList;
	}

	public String getRuleJson() {
		return ruleJson;
	}

	public void setRuleJson(String ruleJson) {
		this.ruleJson = ruleJson;
	}

	public List<Map<String,Object>> getRuleList() {
		return ruleList;
	}

	public void setRuleList(List<Map<String,Object>> ruleList) {
		this.ruleList = ruleList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stamps a new activity: a code where the form gave none, its creator and the first update.
	 */
	public void fillInitData(Employee em) {
		// A code the form already sent is kept, and only a missing one is replaced by a new id
		// from UUIDUtils.
		if (StringUtils.isEmpty(code)) {
			code = UUIDUtils.getId();
		}
		// createMan stores the employee's id. A null employee fails here with a
		// NullPointerException, after a missing code has already been filled in.
		createMan = em.getId();
		createDate = DateUtils.now();
		// Calling updateLastData makes the creator the first last updater; the two DateUtils.now()
		// calls are separate, so the two times may differ slightly.
		updateLastData(em);
	}

	/**
	 * Only the last-update fields change, and the creator and creation date stay as they were.
	 */
	public void updateLastData(Employee em) {
		lastUpdateMan = em.getId();
		lastUpdateDate = DateUtils.now();
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCreateMan() {
		return createMan;
	}

	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getLastUpdateMan() {
		return lastUpdateMan;
	}

	public void setLastUpdateMan(String lastUpdateMan) {
		this.lastUpdateMan = lastUpdateMan;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
