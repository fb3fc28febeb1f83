package com.garlalin.crm.freegift;

import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.view.Customer;

/**
 * A customer's share of a region's gift rebate on the allot form: the rebate account (id, empty
 * for a new one), the customer and the amount allotted.
 */
public class GiftIntRebatemgWrap {

	private String id;
	private String customerId;
	private String customerCode;
	private String customerName;
	/**
	 * Boxed. saveAllot unboxes amount for rows with an id, so edited rows must carry it.
	 */
	private Double amount;
	private Double withheldMoney;

	public GiftIntRebatemgWrap() {
	}

	/**
	 * Builds the row from a query row of a customer and its rebate account.
	 */
	public GiftIntRebatemgWrap(Object[] objs) {
		// objs[0] must be the Customer and objs[1] the GiftIntRebatemg. customerId is the
		// customer's applyerId, which saveAllot stores as the allotment's applyer.
		Customer c = (Customer) objs[0];
		GiftIntRebatemg g = (GiftIntRebatemg) objs[1];
		this.id = g.getId();
		this.customerId = c.getApplyerId();
		this.customerCode = c.getApplyerCode();
		this.customerName = c.getApplyerName();
		this.amount = g.getRebateMoney();
		this.withheldMoney = g.getWithheldMoney();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getWithheldMoney() {
		return withheldMoney;
	}

	public void setWithheldMoney(Double withheldMoney) {
		this.withheldMoney = withheldMoney;
	}
}
