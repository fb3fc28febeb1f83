package com.garlalin.crm.common;

import com.garlalin.crm.view.Employee;

/**
 * Condition of the customer picker: the supplier's customers whose name contains name.
 */
public class CustomerCondition {

	/**
	 * A plain holder with no checks: any field may be null, and nothing ties em to partnerId.
	 */
	private String partnerId;
	private String name;
	private Employee em;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}
}
