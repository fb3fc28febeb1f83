/*
 * Holds the filters of a notice query: organisational and system codes, contact details, type and
 * state texts, and a date range. Every field has a plain getter and setter; no value is validated,
 * trimmed or defaulted. The two Date fields are stored and returned as the same references, so a
 * caller that changes a returned Date changes this condition too.
 */
package com.garlalin.crm.notice;

import java.util.Date;

/**
 * Query of notices.
 */
public class NoticeCondition {

	/**
	 * areaCode and bigAreaCode are separate fields; this class does not relate them, so setting
	 * one leaves the other as it was.
	 */
	private String areaCode;
	private String belongsSys;
	private String bigAreaCode;
	private String contactName;
	private String dealerId;
	/**
	 * endDate and startDate are never compared here, so a start after the end is accepted as is.
	 */
	private Date endDate;
	private String noticeType;
	/**
	 * The lower-case spelling of persontype and roletype carries into getPersontype and
	 * getRoletype, so property-based binding sees them under exactly these names.
	 */
	private String persontype;
	private String phone;
	private String publishSys;
	private String roletype;
	private String saleChannelTypeCode;
	private Date startDate;
	private String state;
	private String title;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBelongsSys() {
		return belongsSys;
	}

	public void setBelongsSys(String belongsSys) {
		this.belongsSys = belongsSys;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getDealerId() {
		return dealerId;
	}

	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getPersontype() {
		return persontype;
	}

	public void setPersontype(String persontype) {
		this.persontype = persontype;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPublishSys() {
		return publishSys;
	}

	public void setPublishSys(String publishSys) {
		this.publishSys = publishSys;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}

	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
