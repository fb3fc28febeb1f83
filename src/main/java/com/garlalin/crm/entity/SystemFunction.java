/*
 * Holds one menu function row as plain strings, keyed by rowId rather than an id field, with
 * nothing checked or derived.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A function of the system menu, with its parent, its call and whether it is on.
 */
public class SystemFunction extends BaseEntity {

	private String futureType;
	/**
	 * The function's call is kept as stored text; nothing here validates or runs it.
	 */
	private String functionInvoking;
	/**
	 * rowId plays the role that id plays in the other entities.
	 */
	private String rowId;
	private String futureState;
	/**
	 * The parent link is a plain string, and nothing here checks that it names an existing row.
	 */
	private String parentId;
	private String functionName;

	public String getFutureType() {
		return futureType;
	}

	public void setFutureType(String futureType) {
		this.futureType = futureType;
	}

	public String getFunctionInvoking() {
		return functionInvoking;
	}

	public void setFunctionInvoking(String functionInvoking) {
		this.functionInvoking = functionInvoking;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getFutureState() {
		return futureState;
	}

	public void setFutureState(String futureState) {
		this.futureState = futureState;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
