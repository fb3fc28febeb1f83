/*
 * Records which readers have read one notice, as a serializable bean of three strings.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

public class NoticeRead implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as later changes to the
	 * class stay compatible.
	 */
	private static final long serialVersionUID = -6884618986345364070L;
	private String id;
	private String noticeId;
	/**
	 * All reader ids sit in this one string, and nothing here splits or parses it.
	 */
	private String readIds;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getReadIds() {
		return readIds;
	}
	public void setReadIds(String readIds) {
		this.readIds = readIds;
	}
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	
	
	
}
