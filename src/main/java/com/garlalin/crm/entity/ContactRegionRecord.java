/*
 * Holds only an id and a user id, with getters and setters. It is Serializable, with its version
 * id fixed at 1.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * The region of a contact change request.
 */
public class ContactRegionRecord extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
