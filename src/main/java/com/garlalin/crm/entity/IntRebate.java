/*
 * Keeps one rebate deduction with its order, the amount, an integer state and a revoke time, all
 * stored and returned unchanged.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A use of a rebate on an order: the rebate, the order, the amount held back and the state.
 */
public class IntRebate extends BaseEntity {

	private String rebateId;
	/**
	 * Text, not a number, so it must be parsed before summing; new java.math.BigDecimal("12.50")
	 * keeps both decimals exactly.
	 */
	private String withheldMoney;
	private String id;
	private String indentApplyId;
	private String orderNo;
	/**
	 * Boxed Integer: compare with equals, because == tests identity and fails outside the cached
	 * range -128 to 127. Expect null when it is unset.
	 */
	private Integer state;
	/**
	 * Null until set; the getter returns the stored Date object itself.
	 */
	private Date revokeDt;

	public String getRebateId() {
		return rebateId;
	}

	public void setRebateId(String rebateId) {
		this.rebateId = rebateId;
	}

	public String getWithheldMoney() {
		return withheldMoney;
	}

	public void setWithheldMoney(String withheldMoney) {
		this.withheldMoney = withheldMoney;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndentApplyId() {
		return indentApplyId;
	}

	public void setIndentApplyId(String indentApplyId) {
		this.indentApplyId = indentApplyId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Date getRevokeDt() {
		return revokeDt;
	}

	public void setRevokeDt(Date revokeDt) {
		this.revokeDt = revokeDt;
	}
}
