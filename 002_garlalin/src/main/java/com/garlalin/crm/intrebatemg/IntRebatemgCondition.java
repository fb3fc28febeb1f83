/*
 * Holds the filters for the rebate-pool list page. Spring binds the request parameters through the
 * setters, and IntRebatemgController.list then overwrites supplierId and userId from the logged-in
 * employee before passing the object to IntRebatemgService.getList.
 */
package com.garlalin.crm.intrebatemg;

public class IntRebatemgCondition {
	String rebateNo;
	/**
	 * Package-private, so the controller reads it directly; a non-empty value makes the list page
	 * also compute balance totals for this applicant.
	 */
	String applyerId;
	String userId;
	String producttype;
	String moneyType;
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
