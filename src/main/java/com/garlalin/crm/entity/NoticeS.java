/*
 * Holds one row linking a notice, by noticeId, to a system flag, plus who last changed it and
 * when, as a serializable bean on BaseEntity. Each accessor only reads or replaces its field, with
 * no checks, so null and any string pass through unchanged.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A notice's link to a system that it is published to.
 */
public class NoticeS extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String systemFlag;
	/**
	 * This class never stamps these two itself; whoever saves a change must set them.
	 */
	private Date lastupdateDt;
	private String lastupdatorId;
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

	public Date getLastupdateDt() {
		return lastupdateDt;
	}

	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public String getLastupdatorId() {
		return lastupdatorId;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
}
