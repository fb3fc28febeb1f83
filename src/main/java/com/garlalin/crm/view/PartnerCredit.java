/*
 * Holds one partner's credit figures for an organisation and brand: opening balance, credit amount
 * and accrual amount, filled and read through setters and getters.
 */
package com.garlalin.crm.view;

public class PartnerCredit {
	private String orgId;
	/**
	 * The partner is identified here by its number, not by an id.
	 */
	private String partnerNo;
	private String brand;//品牌
	/**
	 * brandName is a stored field; nothing here looks it up from brand, so the two must be set
	 * together.
	 */
	private String brandName;
	/**
	 * Amounts are boxed Double and stay null until set; nothing here derives one amount from
	 * another.
	 */
	private Double beginBalanceAmount;
	private Double creditAmount;
	private Double accrualAmount;
	
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	
	public String getPartnerNo() {
		return partnerNo;
	}

	public void setPartnerNo(String partnerNo) {
		this.partnerNo = partnerNo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Double getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(Double creditAmount) {
		this.creditAmount = creditAmount;
	}

	public Double getBeginBalanceAmount() {
		return beginBalanceAmount;
	}

	public void setBeginBalanceAmount(Double beginBalanceAmount) {
		this.beginBalanceAmount = beginBalanceAmount;
	}

	public Double getAccrualAmount() {
		return accrualAmount;
	}

	public void setAccrualAmount(Double accrualAmount) {
		this.accrualAmount = accrualAmount;
	}
	
	
}
