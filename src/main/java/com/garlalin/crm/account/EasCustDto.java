/*
 * Builds, in its constructor, the base of a customer's monthly statement. It takes AccountService
 * from the application context, asks it for the EAS balance of the supplier, customer and month,
 * and takes the customer from Cache. Subclasses such as EasCustProductDto call this constructor
 * first and then use the protected accountService for their own lookups.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.ApplicationContextUtils;

/**
 * The base of a customer's statement from EAS: the supplier, the customer and the month asked
 * for, the customer, and the month's balance that the statement starts from.
 */
public class EasCustDto {

	protected String supplierId;
	protected String applyerId;
	protected String yearMonth;
	protected Employee employee;
	protected AccountService accountService;
	protected EasCustAmountV account;
	protected Customer customer;

	public EasCustDto(String supplierId, String applyerId, String yearMonth, Employee employee) {
		this.supplierId = supplierId;
		this.applyerId = applyerId;
		this.yearMonth = yearMonth;
		this.employee = employee;
		// The service comes from the application context, so that context must be started before
		// any statement is built.
		this.accountService = ApplicationContextUtils.getContext().getBean(AccountService.class);
		AccountCondition condition = new AccountCondition();
		condition.setSupplierId(supplierId);
		condition.setApplyerId(applyerId);
		// The condition's setter is spelled setYearMounth; the month string passes through
		// unchanged.
		condition.setYearMounth(yearMonth);
		this.account = accountService.getEasCustAmountV(condition);
		// Both account and customer are read only here, so a later setApplyerId or setSupplierId
		// changes neither of them.
		this.customer = Cache.getApplyer(applyerId);
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public EasCustAmountV getAccount() {
		return account;
	}

	public Customer getCustomer() {
		return customer;
	}
}
