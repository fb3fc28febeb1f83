/*
 * Carries the filters of the points exchange order query: ids, status and type codes, numbers,
 * names and a creation date range. It extends no base class and stores every value as set; the
 * only derived values are the shifted end date from getCreateDtEHQL and the null-safe detail flag.
 */
package com.garlalin.crm.score;

import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Query of points exchange orders.
 */
public class ScoreCondition {

	private String applyerId;
	/**
	 * End and start of the creation range; the end is read raw through getCreateDtE and shifted
	 * through getCreateDtEHQL.
	 */
	private Date createDtE;
	private Date createDtS;
	private String exchangeStatus;
	private String name;
	private String no;
	private String of;
	private String orderStatus;
	private String orderType;
	private String productNo;
	private String redeemType;
	private String supplierId;
	private Boolean detail;

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Date getCreateDtE() {
		return createDtE;
	}

	public void setCreateDtE(Date createDtE) {
		this.createDtE = createDtE;
	}

	/** The day after createDtE, for a "before" bound that keeps the whole last day. */
	public Date getCreateDtEHQL() {
		// Checks null first so an unset end date gives null instead of passing null to DateUtils;
		// a new value is derived on each call and createDtE itself is left as it was.
		return createDtE == null ? null : DateUtils.getDateAfter(createDtE, 1);
	}

	public Date getCreateDtS() {
		return createDtS;
	}

	public void setCreateDtS(Date createDtS) {
		this.createDtS = createDtS;
	}

	public String getExchangeStatus() {
		return exchangeStatus;
	}

	public void setExchangeStatus(String exchangeStatus) {
		this.exchangeStatus = exchangeStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOf() {
		return of;
	}

	public void setOf(String of) {
		this.of = of;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getRedeemType() {
		return redeemType;
	}

	public void setRedeemType(String redeemType) {
		this.redeemType = redeemType;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public boolean isDetail() {
		// Null counts as false; checking before unboxing keeps a null detail from throwing
		// NullPointerException. For example null and FALSE give false, TRUE gives true.
		return detail != null && detail;
	}

	public void setDetail(Boolean detail) {
		this.detail = detail;
	}
}
