/*
 * Links one notice to one user by their ids, as a serializable bean on BaseEntity whose accessors
 * read and replace fields unchecked; nothing in it stops the same notice and user pair from being
 * held twice.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A notice's link to a user who receives it.
 */
public class NoticeU extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String noticeId;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
