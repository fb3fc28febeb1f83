/*
 * Holds an expense balance as OA returns it: amount, bugetId, date, department, id and state, each
 * read and written through a plain getter and setter.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.Date;

/**
 * An expense balance that OA sends back.
 */
public class OAExpBalance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Double that stays null until set; unboxing it without a check then throws
	 * NullPointerException.
	 */
	private Double amount;
	private String bugetId;
	/**
	 * java.util.Date is mutable, and the getter and setter pass the same object, so changing it
	 * changes this balance.
	 */
	private Date date;
	private String departmentId;
	private String id;
	private String state;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getBugetId() {
		return bugetId;
	}

	public void setBugetId(String bugetId) {
		this.bugetId = bugetId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
