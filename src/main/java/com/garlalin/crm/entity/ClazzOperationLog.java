/*
 * Records one change to a row of another table: which table and row changed, the kind of change
 * and what changed. All of these are plain strings with getters and setters and no checks.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A log entry of a change to a record of another table.
 */
public class ClazzOperationLog extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * This is a field of its own, separate from the creator id that BaseEntity holds through
	 * setCreatorId.
	 */
	private String createId;
	private String modifyContent;
	private String modifyType;
	private String orgId;
	/**
	 * Together with sourceTableName, this names the changed row. Both values are plain text and
	 * are not checked against any table.
	 */
	private String sourceRowId;
	private String sourceTableName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getModifyContent() {
		return modifyContent;
	}

	public void setModifyContent(String modifyContent) {
		this.modifyContent = modifyContent;
	}

	public String getModifyType() {
		return modifyType;
	}

	public void setModifyType(String modifyType) {
		this.modifyType = modifyType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getSourceRowId() {
		return sourceRowId;
	}

	public void setSourceRowId(String sourceRowId) {
		this.sourceRowId = sourceRowId;
	}

	public String getSourceTableName() {
		return sourceTableName;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}
}
