package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A use of a gift rebate account (rebateId) to pay part of an order: the order, the amount
 * withheld and its state (1 used, 0 given up).
 */
public class GiftIntRebate extends BaseEntity {

	private String id;
	/**
	 * The gift rebate account the amount is drawn from.
	 */
	private String rebateId;
	private String indentApplyId;
	private String orderNo;
	/**
	 * The withheld amount is kept as text, not a number.
	 */
	private String withheldMoney;
	/**
	 * 1 used, 0 given up; null until set.
	 */
	private Integer state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRebateId() {
		return rebateId;
	}

	public void setRebateId(String rebateId) {
		this.rebateId = rebateId;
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

	public String getWithheldMoney() {
		return withheldMoney;
	}

	public void setWithheldMoney(String withheldMoney) {
		this.withheldMoney = withheldMoney;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}
}
