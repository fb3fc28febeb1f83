/*
 * Carries one parameter row between storage and callers: a string id, a comment text and a flag,
 * each reached through a plain getter and setter, plus whatever BaseEntity adds.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A parameter, the head of its items.
 */
public class Parameter extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comments;
	private String flag;
	private String id;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
