/*
 * Carries only an OA department's id, as a serializable bean on BaseEntity whose accessors read
 * and replace it without checks.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A department of the OA system.
 */
public class OaDepartment extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
