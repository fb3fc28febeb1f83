package com.garlalin.crm.target;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.EmployeeMatchCustomer;

import java.util.List;

/**
 * The condition of the customers' sales men list, and the rows that its form posts.
 */
public class EmployeeMatchCustomerCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * The customer whose sales men are listed. emcList holds the rows the form posts back for it.
	 */
	private String customerId;
	private List<EmployeeMatchCustomer> emcList;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public List<EmployeeMatchCustomer> getEmcList() {
		return emcList;
	}

	public void setEmcList(List<EmployeeMatchCustomer> emcList) {
		this.emcList = emcList;
	}
}
