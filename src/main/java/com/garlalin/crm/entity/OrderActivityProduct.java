/*
 * Holds one product line that an activity puts on an order application, tied by orderApplyId and
 * activityId, as a serializable bean on BaseEntity. Its accessors only read and replace fields; no
 * price, quantity or money is worked out here, so any total must already be computed before it is
 * set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A product line that an activity adds to an order.
 */
public class OrderActivityProduct extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String activityId;
	/**
	 * A copy of the activity's name kept beside activityId; nothing here keeps the two in step.
	 */
	private String activityName;
	/**
	 * Amounts and counts are boxed Double, so null means unset and unboxing one in arithmetic
	 * throws NullPointerException; binary floating point also means sums of money may carry small
	 * rounding error.
	 */
	private Double basePrice;
	/**
	 * A flag kept as text, not boolean; the values it may take are set by whoever fills it.
	 */
	private String isFree;
	private Double itemDiscountMoney;
	private Double itemFullDiscountMoney;
	private Double minCount;
	private Double money;
	/**
	 * Unlike price, this is a String, so callers have to parse it before any calculation.
	 */
	private String offerPrice;
	private Double price;
	private String priceFormula;
	/**
	 * Kept as text next to productId, productName and productNum; nothing here ties it to them.
	 */
	private String product;
	private String productId;
	private String productName;
	private String productNum;
	/**
	 * A Double, so fractional quantities are allowed here.
	 */
	private Double quantity;
	private String specification;
	private String unit;
	/**
	 * The order application this line belongs to.
	 */
	private String orderApplyId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public Double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(Double basePrice) {
		this.basePrice = basePrice;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public Double getItemDiscountMoney() {
		return itemDiscountMoney;
	}

	public void setItemDiscountMoney(Double itemDiscountMoney) {
		this.itemDiscountMoney = itemDiscountMoney;
	}

	public Double getItemFullDiscountMoney() {
		return itemFullDiscountMoney;
	}

	public void setItemFullDiscountMoney(Double itemFullDiscountMoney) {
		this.itemFullDiscountMoney = itemFullDiscountMoney;
	}

	public Double getMinCount() {
		return minCount;
	}

	public void setMinCount(Double minCount) {
		this.minCount = minCount;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getPriceFormula() {
		return priceFormula;
	}

	public void setPriceFormula(String priceFormula) {
		this.priceFormula = priceFormula;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}
}
