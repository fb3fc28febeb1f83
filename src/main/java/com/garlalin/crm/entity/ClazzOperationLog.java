package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class ClazzOperationLog extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Date createDt;
	private String createId;
	private String modifyContent;
	private String modifyType;
	private String orgId;
	private String sourceRowId;
	private String sourceTableName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public void setModifyContent(String modifyContent) {
		this.modifyContent = modifyContent;
	}

	public void setModifyType(String modifyType) {
		this.modifyType = modifyType;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setSourceRowId(String sourceRowId) {
		this.sourceRowId = sourceRowId;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}
}
