/*
 * Serializable holder for one customer's account amounts in one yearMonth period, tied to a
 * supplier and an applyer id. It holds an opening amount, the current period's receivable and
 * paid-in amounts, an end amount, year-to-date totals, a credit limit with its balance, and a left
 * amount. The accessors only store and return values. No amount is computed from the others here,
 * so callers must fill them consistently.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

public class EasCustAmountV implements Serializable{
	
	/**
	 * Fixed version id, so serialized instances stay readable after compatible edits to the class;
	 * changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -7701797368243671446L;
	
	private String id;
	private String supplierId;
	private String applyerId;
	/**
	 * Period key kept as a plain String; no format is checked or parsed here.
	 */
	private String yearMonth;
	/**
	 * Amounts are boxed Double, so null means "not filled" and differs from 0.0; unboxing a null
	 * amount in arithmetic throws NullPointerException.
	 */
	private Double beginningAmt;
	private Double currentReceiveAmt;
	private Double currentPaidInAmt;
	private Double endAmount;
	private Double curYearReceiveAmt;
	private Double curYearPaidInAmt;
	private Double creditAmt;
	private Double creditBalanceAmt;
	private Double leftAmt;
	
	/**
	 * Held beside supplierId and applyerId, but nothing here keeps it matching either id;
	 * serializing an instance with a non-null customer also needs Customer to be Serializable.
	 */
	private Customer customer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}

	public Double getBeginningAmt() {
		return beginningAmt;
	}

	public void setBeginningAmt(Double beginningAmt) {
		this.beginningAmt = beginningAmt;
	}

	public Double getCurrentReceiveAmt() {
		return currentReceiveAmt;
	}

	public void setCurrentReceiveAmt(Double currentReceiveAmt) {
		this.currentReceiveAmt = currentReceiveAmt;
	}

	public Double getCurrentPaidInAmt() {
		return currentPaidInAmt;
	}

	public void setCurrentPaidInAmt(Double currentPaidInAmt) {
		this.currentPaidInAmt = currentPaidInAmt;
	}

	public Double getEndAmount() {
		return endAmount;
	}

	public void setEndAmount(Double endAmount) {
		this.endAmount = endAmount;
	}

	public Double getCurYearReceiveAmt() {
		return curYearReceiveAmt;
	}

	public void setCurYearReceiveAmt(Double curYearReceiveAmt) {
		this.curYearReceiveAmt = curYearReceiveAmt;
	}

	public Double getCurYearPaidInAmt() {
		return curYearPaidInAmt;
	}

	public void setCurYearPaidInAmt(Double curYearPaidInAmt) {
		this.curYearPaidInAmt = curYearPaidInAmt;
	}

	public Double getCreditAmt() {
		return creditAmt;
	}

	public void setCreditAmt(Double creditAmt) {
		this.creditAmt = creditAmt;
	}

	public Double getCreditBalanceAmt() {
		return creditBalanceAmt;
	}

	public void setCreditBalanceAmt(Double creditBalanceAmt) {
		this.creditBalanceAmt = creditBalanceAmt;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Double getLeftAmt() {
		return leftAmt;
	}

	public void setLeftAmt(Double leftAmt) {
		this.leftAmt = leftAmt;
	}
	
	
}
