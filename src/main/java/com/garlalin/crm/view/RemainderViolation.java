/*
 * Holds a partner's remainder ratio for an organisation, with a state, the two ends of its
 * validity window, and who created and last updated the record and when. The accessors only read
 * and write; no date is compared or checked here.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.Date;

/**
 * A partner's ratio rule for remainders, valid from start_date to end_date.
 */
public class RemainderViolation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ratio is a string, so it must be parsed before any arithmetic, and its format is not set
	 * here.
	 */
	private String ratio;
	private String state;
	/**
	 * creteDt and updateDt pair with creteId and updateId as the record's audit fields.
	 */
	private Date creteDt;
	private String creteId;
	/**
	 * The Date fields are mutable and pass by reference through the accessors; neither end of the
	 * window is checked against the other.
	 */
	private Date end_date;
	private String id;
	private String orgid;
	private String partner_id;
	private Date start_date;
	private Date updateDt;
	private String updateId;

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getCreteDt() {
		return creteDt;
	}

	public void setCreteDt(Date creteDt) {
		this.creteDt = creteDt;
	}

	public String getCreteId() {
		return creteId;
	}

	public void setCreteId(String creteId) {
		this.creteId = creteId;
	}

	public Date getEnd_date() {
		return end_date;
	}

	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public Date getStart_date() {
		return start_date;
	}

	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}

	public Date getUpdateDt() {
		return updateDt;
	}

	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}

	public String getUpdateId() {
		return updateId;
	}

	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}
}
