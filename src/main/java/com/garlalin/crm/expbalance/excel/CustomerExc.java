/*
 * Plain holder for one exported row grouped by customer: the customer name, a type and sub-type
 * name, and two amounts. Each field has a getter and a setter with no checks or defaults.
 */
package com.garlalin.crm.expbalance.excel;

/**
 * 根据客户导出类
 * 
 */

public class CustomerExc {

	 private String customerName; 
	 private String typeName;
	 private String subTypeName;
	 /**
	  * The amounts are boxed Double, so an amount that was never set reads as null rather than 0.
	  */
	 private Double usedAmount;
	 private Double usingAmount;
	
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
	
	public Double getUsedAmount() {
		return usedAmount;
	}
	
	public void setUsedAmount(Double usedAmount) {
		this.usedAmount = usedAmount;
	}
	public Double getUsingAmount() {
		return usingAmount;
	}
	public void setUsingAmount(Double usingAmount) {
		this.usingAmount = usingAmount;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

}
