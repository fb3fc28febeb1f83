/*
 * Holds one customer's settings under a replenishment rule, tied by ruleId, as a bean on
 * BaseEntity whose accessors read and replace fields unchecked. It only stores the schedule, the
 * three on or off choices and the date range; nothing here parses the schedule or checks the
 * dates.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A customer of an automatic replenishment rule: the days of the month it runs (schedule, e.g.
 * "1, 15"), whether sales over saleMonths months and the customer's and supplier's stock count,
 * and the dates it holds between.
 */
public class OrderPushItem extends BaseEntity {

	private String id;
	private String ruleId;
	private String applyerId;
	private String supplierId;
	/**
	 * Days of the month as one string such as "1, 15"; readers must split it themselves and allow
	 * the space after each comma.
	 */
	private String schedule;
	/**
	 * The three use flags are Strings, not booleans; their values are set by whoever fills them.
	 */
	private String useSale;
	/**
	 * A Double, so a fractional number of months can be stored; null means unset.
	 */
	private Double saleMonths;
	private String useApplyerStock;
	private String useSupplierStock;
	/**
	 * Nothing here checks that startDt comes before endDt or that either is set.
	 */
	private Date startDt;
	private Date endDt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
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

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getUseSale() {
		return useSale;
	}

	public void setUseSale(String useSale) {
		this.useSale = useSale;
	}

	public Double getSaleMonths() {
		return saleMonths;
	}

	public void setSaleMonths(Double saleMonths) {
		this.saleMonths = saleMonths;
	}

	public String getUseApplyerStock() {
		return useApplyerStock;
	}

	public void setUseApplyerStock(String useApplyerStock) {
		this.useApplyerStock = useApplyerStock;
	}

	public String getUseSupplierStock() {
		return useSupplierStock;
	}

	public void setUseSupplierStock(String useSupplierStock) {
		this.useSupplierStock = useSupplierStock;
	}

	public Date getStartDt() {
		return startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	public Date getEndDt() {
		return endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}
}
