/*
 * Holds the filter values for the rebate-account list page; list.do binds it from request
 * parameters and passes it to the service's getList.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.base.BaseCondition;

import java.io.Serializable;

public class IntRebatemgCondition extends BaseCondition implements Serializable {

	private static final long serialVersionUID = 1L;
	String rebateNo;

	String applyerId;		// 客户ID
	/**
	 * list.do overwrites this with the logged-in employee's id, whatever the request sent.
	 */
	String userId;			// 客户经理ID

	String producttype; //产品类型 PRODUCT(产品)  GIFT(礼品)

	String moneyType;//币种
	/**
	 * list.do always sets this to the current partner's id, so a request cannot list another
	 * supplier's accounts.
	 */
	String supplierId;
	String status;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getRebateNo() {
		return rebateNo;
	}

	public void setRebateNo(String rebateNo) {
		this.rebateNo = rebateNo;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
