/*
 * Holds one order line as flat fields and can be built in two ways. The empty constructor lets
 * tools fill fields through setters. The three-field constructor sets product id, number and
 * quantity and leaves every other field null. The class computes nothing, so rowPoints, points and
 * totalScore are stored as given, and rowPoints need not equal points times quantity. Several
 * fields come in code and name pairs, such as orderType with orderTypeName and unit with unitName,
 * and nothing keeps a pair in step.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.Date;

/**
 * A line of a points exchange order.
 */
public class ExchangeDetail implements Serializable {

	/**
	 * Fixed at 1L so serialized lines stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String barCode;
	private Date createDt;
	private String id;
	private String no;
	private String orderStatusName;
	private String orderTypeName;
	/**
	 * points, quantity, rowPoints and totalScore are boxed Doubles that may be null; unboxing a
	 * null one in arithmetic throws NullPointerException.
	 */
	private Double points;
	private String productId;
	private String productName;
	private String productNo;
	private Double quantity;
	private Double rowPoints;
	/**
	 * securityCode and barCode are stored as given, and no format is checked here.
	 */
	private String securityCode;
	private String shopName;
	private String spec;
	private Double totalScore;
	/**
	 * transactionSubTypeCode and transactionSubType are separate strings, and setting one leaves
	 * the other unchanged.
	 */
	private String transactionSubTypeCode;
	private String channelType;
	private String orderNo;
	private String orderType;
	private String redeemType;
	/**
	 * remainQuantity is a String while quantity is a Double, so comparing them needs a parse
	 * first, as with "3" against 3.0.
	 */
	private String remainQuantity;
	private String state;
	private String stockFlag;
	private String transactionSubType;
	private String unit;
	private String unitName;
	/**
	 * orderId is a plain string; the line holds no reference to an ExchangeOrder object.
	 */
	private String orderId;

	/**
	 * Needed explicitly, because declaring the three-argument constructor removes the implicit
	 * no-argument one, and new ExchangeDetail() would not compile without it.
	 */
	public ExchangeDetail() {
	}

	/**
	 * A product's total quantity, as the summing queries build it.
	 */
	public ExchangeDetail(String productId, String productNo, Double quantity) {
		// Only these three fields are set. For example, ("p1", "N01", 5.0) yields quantity 5.0,
		// while getPoints(), getId() and the names stay null.
		this.productId = productId;
		this.productNo = productNo;
		this.quantity = quantity;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public String getOrderTypeName() {
		return orderTypeName;
	}

	public void setOrderTypeName(String orderTypeName) {
		this.orderTypeName = orderTypeName;
	}

	public Double getPoints() {
		return points;
	}

	public void setPoints(Double points) {
		this.points = points;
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

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getRowPoints() {
		return rowPoints;
	}

	public void setRowPoints(Double rowPoints) {
		this.rowPoints = rowPoints;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public Double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(Double totalScore) {
		this.totalScore = totalScore;
	}

	public String getTransactionSubTypeCode() {
		return transactionSubTypeCode;
	}

	public void setTransactionSubTypeCode(String transactionSubTypeCode) {
		this.transactionSubTypeCode = transactionSubTypeCode;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getRedeemType() {
		return redeemType;
	}

	public void setRedeemType(String redeemType) {
		this.redeemType = redeemType;
	}

	public String getRemainQuantity() {
		return remainQuantity;
	}

	public void setRemainQuantity(String remainQuantity) {
		this.remainQuantity = remainQuantity;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStockFlag() {
		return stockFlag;
	}

	public void setStockFlag(String stockFlag) {
		this.stockFlag = stockFlag;
	}

	public String getTransactionSubType() {
		return transactionSubType;
	}

	public void setTransactionSubType(String transactionSubType) {
		this.transactionSubType = transactionSubType;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
