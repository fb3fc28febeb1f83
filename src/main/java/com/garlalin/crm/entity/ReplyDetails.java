/*
 * Stores one message of a reply thread: replyId links it to its Reply, and content holds the text.
 * It is a plain bean with no logic.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A message of a reply thread.
 */
public class ReplyDetails extends BaseEntity {

	private String id;
	private String replyId;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
