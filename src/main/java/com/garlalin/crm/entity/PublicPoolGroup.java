package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PublicPoolGroup extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String partnerJson;
	private List<PublicPoolAllot> partnerList;
	private Double ratio;
	private String rowId;
	private String code;
	private Date createDt;
	private String creatorId;
	private String orgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnerJson() {
		return partnerJson;
	}

	public void setPartnerJson(String partnerJson) {
		this.partnerJson = partnerJson;
	}

	public List<PublicPoolAllot> getPartnerList() {
		return partnerList;
	}

	public void setPartnerList(List<PublicPoolAllot> partnerList) {
		this.partnerList = partnerList;
	}

	public Double getRatio() {
		return ratio;
	}

	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
