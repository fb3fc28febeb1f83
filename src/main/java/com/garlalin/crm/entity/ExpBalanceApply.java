/*
 * Pairs one balance id with one application id, has its own id as row key, and can be serialized.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * The link of an expense balance to an expense application that it settles.
 */
public class ExpBalanceApply extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String balanceId;
	private String applyId;

	public ExpBalanceApply() {
	}

	/**
	 * Sets only the two link ids and leaves id null, so the row key must be set separately; new
	 * ExpBalanceApply("B1", "A1") has getId() returning null.
	 */
	public ExpBalanceApply(String balanceId, String applyId) {
		this.balanceId = balanceId;
		this.applyId = applyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
}
