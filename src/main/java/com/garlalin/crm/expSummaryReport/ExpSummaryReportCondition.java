/*
 * Carries the filters of the expense summary report as a bean with no logic. It covers region,
 * brand, channel, customer, budget target, expense codes and period, plus the employee making the
 * request.
 */
package com.garlalin.crm.expSummaryReport;

import com.garlalin.crm.view.Employee;

/**
 * Query of the expense summary report.
 */
public class ExpSummaryReportCondition {

	private String areaId;
	private String bigareaId;
	private String brand;
	/**
	 * budgetTargetId and budgetTargetType are two separate String fields, each set on its own.
	 */
	private String budgetTargetId;
	private String budgetTargetType;
	private String channel;
	private String customerId;
	/**
	 * The other filters are ids or codes held as Strings, but this one holds a whole Employee
	 * object, so a reader can take its id or other data from it.
	 */
	private Employee employee;
	private String expensesItemCode;
	private String expensesTypeCode;
	/**
	 * month and year are held as text as given, with no range check, and stay null until set.
	 */
	private String month;
	private String year;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigareaId() {
		return bigareaId;
	}

	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBudgetTargetId() {
		return budgetTargetId;
	}

	public void setBudgetTargetId(String budgetTargetId) {
		this.budgetTargetId = budgetTargetId;
	}

	public String getBudgetTargetType() {
		return budgetTargetType;
	}

	public void setBudgetTargetType(String budgetTargetType) {
		this.budgetTargetType = budgetTargetType;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public String getExpensesItemCode() {
		return expensesItemCode;
	}

	public void setExpensesItemCode(String expensesItemCode) {
		this.expensesItemCode = expensesItemCode;
	}

	public String getExpensesTypeCode() {
		return expensesTypeCode;
	}

	public void setExpensesTypeCode(String expensesTypeCode) {
		this.expensesTypeCode = expensesTypeCode;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
