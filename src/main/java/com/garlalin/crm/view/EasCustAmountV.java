/*
 * Holds one account-amount record, keyed by supplier, applyer and yearMonth, as a Serializable
 * bean. Amounts are BigDecimal, so they keep exact decimal values. The record also carries a
 * linked Customer plus a customer number and name. Most accessors store and return fields
 * unchanged. getLeftAmt reports the end amount, and the two supplier getters look up the applyer
 * in Cache by supplierId on every call instead of holding that data.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;

import java.io.Serializable;
import java.math.BigDecimal;

public class EasCustAmountV implements Serializable{

	/**
	 * A fixed serialVersionUID lets instances serialized earlier still be read after compatible
	 * class changes. Changing the value makes those older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7701797368243671446L;
	private String id;
	private String supplierId;
	private String applyerId;
	private String yearMonth;
	private BigDecimal beginningAmt;
	private BigDecimal currentReceiveAmt;
	private BigDecimal currentPaidInAmt;
	private BigDecimal endAmount;
	private BigDecimal curYearReceiveAmt;
	private BigDecimal curYearPaidInAmt;
	private BigDecimal creditAmt;
	private BigDecimal creditBalanceAmt;
	private BigDecimal leftAmt;
	/**
	 * This field is not transient, so serializing an instance with a non-null customer only
	 * succeeds if that object's class is itself Serializable.
	 */
	private Customer customer;
	private String customerNo;

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	private String customerName;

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

	public BigDecimal getBeginningAmt() {
		return beginningAmt;
	}

	public void setBeginningAmt(BigDecimal beginningAmt) {
		this.beginningAmt = beginningAmt;
	}

	public BigDecimal getCurrentReceiveAmt() {
		return currentReceiveAmt;
	}

	public void setCurrentReceiveAmt(BigDecimal currentReceiveAmt) {
		this.currentReceiveAmt = currentReceiveAmt;
	}

	public BigDecimal getCurrentPaidInAmt() {
		return currentPaidInAmt;
	}

	public void setCurrentPaidInAmt(BigDecimal currentPaidInAmt) {
		this.currentPaidInAmt = currentPaidInAmt;
	}

	public BigDecimal getEndAmount() {
		return endAmount;
	}

	public void setEndAmount(BigDecimal endAmount) {
		this.endAmount = endAmount;
	}

	public BigDecimal getCurYearReceiveAmt() {
		return curYearReceiveAmt;
	}

	public void setCurYearReceiveAmt(BigDecimal curYearReceiveAmt) {
		this.curYearReceiveAmt = curYearReceiveAmt;
	}

	public BigDecimal getCurYearPaidInAmt() {
		return curYearPaidInAmt;
	}

	public void setCurYearPaidInAmt(BigDecimal curYearPaidInAmt) {
		this.curYearPaidInAmt = curYearPaidInAmt;
	}

	public BigDecimal getCreditAmt() {
		return creditAmt;
	}

	public void setCreditAmt(BigDecimal creditAmt) {
		this.creditAmt = creditAmt;
	}

	public BigDecimal getCreditBalanceAmt() {
		return creditBalanceAmt;
	}

	public void setCreditBalanceAmt(BigDecimal creditBalanceAmt) {
		this.creditBalanceAmt = creditBalanceAmt;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	// 余额取期末金额
	public BigDecimal getLeftAmt() {
		return getEndAmount();
	}

	public void setLeftAmt(BigDecimal leftAmt) {
		this.leftAmt = leftAmt;
	}
	/**
	 * Looks up the applyer record in Cache by supplierId and returns its external code. Nothing is
	 * cached on this object, so each call performs the lookup again with the current supplierId.
	 */
	public String getSupplierEasNo(){
		return Cache.getApplyer(supplierId).getExtCode();
	}
	public String getSupplierEasName(){
		
		// This performs a separate Cache lookup from getSupplierEasNo, so reading both the number
		// and the name costs two lookups with the same supplierId.
		return Cache.getApplyer(supplierId).getApplyerName();
	}

}
