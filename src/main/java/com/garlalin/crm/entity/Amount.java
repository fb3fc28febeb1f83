/*
 * Holds a monthly balance snapshot for an account, tied to a supplier and an applyer, with
 * opening, credit, monthly, yearly and closing amounts. All state is plain fields with getters and
 * setters; unlike the other entities here it carries no Jackson annotation.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * 金额
 */
public class Amount extends BaseEntity implements Serializable {
	
	private String id;
	private String accountNo;// 帐户Id
	/**
	 * supplierId and applyerId are stored as plain ids with no Cache lookups for names, unlike the
	 * adjustment entities.
	 */
	private String supplierId;
	private String applyerId;
	/**
	 * Amounts are boxed Doubles and may be null; no field is derived from another, so endAmount is
	 * stored as given rather than computed from the opening balance and monthly movements.
	 */
	private Double beginningAmt; // 年初余额
	private Double creditAmt;// 信用额度 
	private Double creditBalanceAmt;// 信用余额 
	private Double currentPaidInAmt; //  当月解款金额 
	private Double currentReceiveAmt;// 当月收款金额 
	private Double curYearPaidInAmt; //  本年解款金额
	private Double curYearReceiveAmt;// 本年收款金额 
	private Double endAmount;//余额
	/**
	 * Held as free text; the class does not check its format.
	 */
	private String yearMonth;//年月
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getApplyerId() {
		return applyerId;
	}
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}
	public Double getBeginningAmt() {
		return beginningAmt;
	}
	public void setBeginningAmt(Double beginningAmt) {
		this.beginningAmt = beginningAmt;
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
	public Double getCurrentPaidInAmt() {
		return currentPaidInAmt;
	}
	public void setCurrentPaidInAmt(Double currentPaidInAmt) {
		this.currentPaidInAmt = currentPaidInAmt;
	}
	public Double getCurrentReceiveAmt() {
		return currentReceiveAmt;
	}
	public void setCurrentReceiveAmt(Double currentReceiveAmt) {
		this.currentReceiveAmt = currentReceiveAmt;
	}
	public Double getCurYearPaidInAmt() {
		return curYearPaidInAmt;
	}
	public void setCurYearPaidInAmt(Double curYearPaidInAmt) {
		this.curYearPaidInAmt = curYearPaidInAmt;
	}
	public Double getCurYearReceiveAmt() {
		return curYearReceiveAmt;
	}
	public void setCurYearReceiveAmt(Double curYearReceiveAmt) {
		this.curYearReceiveAmt = curYearReceiveAmt;
	}
	public Double getEndAmount() {
		return endAmount;
	}
	public void setEndAmount(Double endAmount) {
		this.endAmount = endAmount;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getYearMonth() {
		return yearMonth;
	}
	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}
	
}
