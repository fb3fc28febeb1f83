/*
 * Carries an expense balance's id, an apply id and the ExpApply entities it settles, through plain
 * accessors with no checks or derived values.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.entity.ExpApply;

import java.io.Serializable;
import java.util.List;

/**
 * An expense balance with the applications that it settles.
 */
public class ExpBalanceView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applyId;
	private String id;
	/**
	 * The getter and setter pass the same list reference, and it stays null until a caller sets
	 * it.
	 */
	private List<ExpApply> applys;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ExpApply> getApplys() {
		return applys;
	}

	public void setApplys(List<ExpApply> applys) {
		this.applys = applys;
	}
}
