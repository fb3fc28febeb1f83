/*
 * Expense application that adds, to the shared expense fields, the id of its matching expense
 * balance record.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpApply extends ExpBase {
	private String balanceId;//支出申请对应的支出核算对象
	
	public String getBalanceId() {
		return balanceId;
	}
	public void setBalanceId(String balanceId) {
		this.balanceId = balanceId;
	}
	
}
