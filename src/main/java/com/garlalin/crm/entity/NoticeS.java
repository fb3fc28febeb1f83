package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class NoticeS extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String systemFlag;
	private String conflictId;
	private Date createDt;
	private Date created;
	private String createdBy;
	private String creatorId;
	private Date dbLastUpd;
	private Date lastUpd;
	private String lastUpdBy;
	private Date lastupdateDt;
	private String lastupdatorId;
	private String modificationNum;
	private String noticeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemFlag() {
		return systemFlag;
	}

	public void setSystemFlag(String systemFlag) {
		this.systemFlag = systemFlag;
	}

	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setDbLastUpd(Date dbLastUpd) {
		this.dbLastUpd = dbLastUpd;
	}

	public void setLastUpd(Date lastUpd) {
		this.lastUpd = lastUpd;
	}

	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}

	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	public void setModificationNum(String modificationNum) {
		this.modificationNum = modificationNum;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
}
