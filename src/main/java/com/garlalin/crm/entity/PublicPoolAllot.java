package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

public class PublicPoolAllot extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String allotId;
	private String allotName;
	private String allotType;
	private String orgId;
	private String publicPoolGroupId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public void setAllotName(String allotName) {
		this.allotName = allotName;
	}

	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setPublicPoolGroupId(String publicPoolGroupId) {
		this.publicPoolGroupId = publicPoolGroupId;
	}
}
