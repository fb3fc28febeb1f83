package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class OrderRtnStart extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date created;
	private String createorid;
	private String id;
	private String orgname;
	private String balance;
	private String cname;
	private String cno;
	private String orgid;
	private String proportion;
	private Date updatedt;
	private String year;

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreateorid() {
		return createorid;
	}

	public void setCreateorid(String createorid) {
		this.createorid = createorid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}

	public void setUpdatedt(Date updatedt) {
		this.updatedt = updatedt;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
