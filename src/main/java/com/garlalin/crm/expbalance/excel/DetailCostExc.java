/*
 * Row bean in the excel package holding type and subtype names, applyer and supplier names,
 * appAmount and balAmount, and a Long year. It carries no logic: every member is a field with its
 * getter and setter.
 */
package com.garlalin.crm.expbalance.excel;

public class DetailCostExc{
	
	private String typeName;
	private String subTypeName;
	private String applyerName;
	private String supplierName;
	/**
	 * Both amounts are kept as String, so they are stored as the caller's text with no numeric
	 * rounding done here.
	 */
	private String appAmount;
	private String balAmount;
	private Long year;
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getSubTypeName() {
		return subTypeName;
	}
	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
	public String getApplyerName() {
		return applyerName;
	}
	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getAppAmount() {
		return appAmount;
	}
	public void setAppAmount(String appAmount) {
		this.appAmount = appAmount;
	}
	public String getBalAmount() {
		return balAmount;
	}
	public void setBalAmount(String balAmount) {
		this.balAmount = balAmount;
	}
	public Long getYear() {
		return year;
	}
	public void setYear(Long year) {
		this.year = year;
	}
	
	
}
