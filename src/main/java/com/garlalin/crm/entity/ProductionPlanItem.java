/*
 * Represents one product row of a production plan. It is linked to its plan by planId and to an
 * organisation by orgId, and names the product by id, number and name. Counts come in two numeric
 * types: quantitys and orderNum are Double, while the safe, current, pack, addition, next-month,
 * batch, plan and final quantities are BigDecimal, so arithmetic across them needs an explicit
 * conversion. The class only stores values and computes none of the quantities from the others.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * One product of a production plan: the forecast quantities and the stock, batch and plan
 * quantities.
 */
public class ProductionPlanItem extends BaseEntity {

	private String id;
	private String productNo;
	private String productName;
	private String productId;
	/**
	 * A boxed Double that stays null until set, so unboxing it into a double before it is set
	 * throws NullPointerException.
	 */
	private Double quantitys;
	/**
	 * Maps string keys to string values for the forecast months. Because the values are strings,
	 * callers must parse any number they need. The setter keeps the given map reference rather
	 * than copying it.
	 */
	private Map<String,String> predictMonths;
	private Double orderNum;
	private Date createDate;
	/**
	 * Each BigDecimal quantity starts null. A caller summing them must treat null as missing,
	 * since BigDecimal.add with a null argument throws.
	 */
	private BigDecimal safeQuantity;
	private BigDecimal nowQuantity;
	private BigDecimal packQuantity;
	private BigDecimal additionQuantity;
	private BigDecimal nextMonthQuantity;
	private BigDecimal productionBatch;
	private BigDecimal productionPlanQuantity;
	private String planId;
	private String orgId;
	/**
	 * Stored next to productionPlanQuantity, but no rule here links the two values; each is kept
	 * exactly as set.
	 */
	private BigDecimal finallyQuantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Double getQuantitys() {
		return quantitys;
	}

	public void setQuantitys(Double quantitys) {
		this.quantitys = quantitys;
	}

	public Map<String,String> getPredictMonths() {
		return predictMonths;
	}

	public void setPredictMonths(Map<String,String> predictMonths) {
		this.predictMonths = predictMonths;
	}

	public Double getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Double orderNum) {
		this.orderNum = orderNum;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public BigDecimal getSafeQuantity() {
		return safeQuantity;
	}

	public void setSafeQuantity(BigDecimal safeQuantity) {
		this.safeQuantity = safeQuantity;
	}

	public BigDecimal getNowQuantity() {
		return nowQuantity;
	}

	public void setNowQuantity(BigDecimal nowQuantity) {
		this.nowQuantity = nowQuantity;
	}

	public BigDecimal getPackQuantity() {
		return packQuantity;
	}

	public void setPackQuantity(BigDecimal packQuantity) {
		this.packQuantity = packQuantity;
	}

	public BigDecimal getAdditionQuantity() {
		return additionQuantity;
	}

	public void setAdditionQuantity(BigDecimal additionQuantity) {
		this.additionQuantity = additionQuantity;
	}

	public BigDecimal getNextMonthQuantity() {
		return nextMonthQuantity;
	}

	public void setNextMonthQuantity(BigDecimal nextMonthQuantity) {
		this.nextMonthQuantity = nextMonthQuantity;
	}

	public BigDecimal getProductionBatch() {
		return productionBatch;
	}

	public void setProductionBatch(BigDecimal productionBatch) {
		this.productionBatch = productionBatch;
	}

	public BigDecimal getProductionPlanQuantity() {
		return productionPlanQuantity;
	}

	public void setProductionPlanQuantity(BigDecimal productionPlanQuantity) {
		this.productionPlanQuantity = productionPlanQuantity;
	}

	public BigDecimal getFinallyQuantity() {
		return finallyQuantity;
	}

	public void setFinallyQuantity(BigDecimal finallyQuantity) {
		this.finallyQuantity = finallyQuantity;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
