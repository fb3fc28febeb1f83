/*
 * Holds one product line of an order application: product id and number, batch number and count,
 * spec, unit code, minimum unit, quantity, price, money and a give date, all stored exactly as
 * set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A returned product line that passed.
 */
public class PassProduct extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * batchNo and batchNum are two separate strings with no link enforced between them.
	 */
	private String batchNo;
	private String batchNum;
	/**
	 * Kept as a String rather than a Date, so its format is whatever the caller writes and sorting
	 * it compares text.
	 */
	private String giveDate;
	private Double minUnit;
	/**
	 * Stored, not derived: setting price 2.5 and quantity 4 leaves money unchanged rather than
	 * making it 10, so callers must set all three together.
	 */
	private Double money;
	private String no;
	private String orderApplyId;
	private Double price;
	private String productId;
	private Double quantity;
	private String spec;
	private String unitCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getGiveDate() {
		return giveDate;
	}

	public void setGiveDate(String giveDate) {
		this.giveDate = giveDate;
	}

	public Double getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}
}
