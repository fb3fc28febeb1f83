/*
 * Expense balance record that adds, to the shared expense fields, the id of the expense
 * application it accounts for.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpBalance extends ExpBase {
	private String applyId;//支出核算对应的支出申请
	
	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	
	
}
