/*
 * Holds one period in which a contact holds a post, with the post given by id and by name and the
 * dates it is valid between, as plain fields with getters and setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact's post, valid from startDate to endDate.
 */
public class ContactPosition extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Date endDate;
	/**
	 * The post name is stored beside postId rather than looked up, so nothing here keeps the two
	 * in step. Neither date is checked against the other.
	 */
	private String postName;
	private Date startDate;
	private String userId;
	private String postId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}
}
