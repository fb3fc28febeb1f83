/*
 * Holds one expense request as plain fields with accessors. state is a text code and stateRemark
 * holds its explanation. Nothing here moves the state forward or checks that a remark comes with a
 * failure, so callers must do both.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * An expense request that OA hands over: the applicant and date, the budget target (type and
 * id), the expense item, the amount and the source, with the state of its take-over (0 waiting,
 * 1 taken, 9 failed, with the reason).
 */
public class ExpensesOrder extends BaseEntity {

	private String id;
	private String applyerName;
	private Date applyDt;
	/**
	 * targetType tells which kind of record targetId refers to, so the two are read as a pair.
	 */
	private String targetType;
	private String targetId;
	private String expensesItemCode;
	/**
	 * Boxed Double: null when unset, and unboxing it then throws NullPointerException.
	 */
	private Double amount;
	/**
	 * sourceSystem and sourceId together name the originating record.
	 */
	private String sourceSystem;
	private String sourceId;
	/**
	 * State codes are strings such as "0", "1" and "9", so compare them with equals rather than
	 * ==, and an integer 1 will not match "1".
	 */
	private String state;
	private String stateRemark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public Date getApplyDt() {
		return applyDt;
	}

	public void setApplyDt(Date applyDt) {
		this.applyDt = applyDt;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getExpensesItemCode() {
		return expensesItemCode;
	}

	public void setExpensesItemCode(String expensesItemCode) {
		this.expensesItemCode = expensesItemCode;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateRemark() {
		return stateRemark;
	}

	public void setStateRemark(String stateRemark) {
		this.stateRemark = stateRemark;
	}
}
