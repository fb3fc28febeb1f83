package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.Date;

public class RemainderViolation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ratio;
	private String state;
	private Date creteDt;
	private String creteId;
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

	public void setCreteDt(Date creteDt) {
		this.creteDt = creteDt;
	}

	public void setCreteId(String creteId) {
		this.creteId = creteId;
	}

	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}

	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}

	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}
}
