/*
 * Holds statistics query filters on top of BaseCondition: partner, applyer and supplier ids, a
 * number, and an order date range.
 */
package com.garlalin.crm.stat;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

public class StatCondition extends BaseCondition {
	private String partnerId;
	private String applyerId;
	private String supplierId;
	private String no;
	/**
	 * orderDtS and orderDtE bound the order date range. No check here keeps the start before the
	 * end.
	 */
	private Date orderDtS;
	private Date orderDtE;

	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public Date getOrderDtS() {
		return orderDtS;
	}
	public void setOrderDtS(Date orderDtS) {
		this.orderDtS = orderDtS;
	}
	public Date getOrderDtE() {
		return orderDtE;
	}
	public void setOrderDtE(Date orderDtE) {
		this.orderDtE = orderDtE;
	}
	public String getApplyerId() {
		return applyerId;
	}
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
}
