/*
 * Describes a gift product for a points exchange: its numbers and codes, name, spec, unit,
 * category, display flag, points cost, price and stock quantity, with an organisation id. Each
 * field is a plain value set and read through accessors; nothing here checks stock or works out a
 * cost.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A gift product that points can be exchanged for, with its stock.
 */
public class ProductGiftView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String barCode;
	private String category;
	private String id;
	/**
	 * A string flag, not a boolean; the values it may take are not set here.
	 */
	private String isDisplay;
	private String name;
	private String no;
	/**
	 * Points, price and stock are boxed Doubles that stay null until set, so comparing points with
	 * a balance or stock with a request needs a null check before unboxing.
	 */
	private Double points;
	private Double price;
	/**
	 * Kept apart from id, so the gift record and the product it refers to each carry their own id.
	 */
	private String productId;
	private String spec;
	private Double stockQuantity;
	private String unitCode;
	private String unitName;
	/**
	 * Held beside no as a separate number; nothing here checks either one.
	 */
	private String easNo;
	private String orgId;
	private String bandCode;

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsDisplay() {
		return isDisplay;
	}

	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public Double getPoints() {
		return points;
	}

	public void setPoints(Double points) {
		this.points = points;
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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public Double getStockQuantity() {
		return stockQuantity;
	}

	public void setStockQuantity(Double stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getEasNo() {
		return easNo;
	}

	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getBandCode() {
		return bandCode;
	}

	public void setBandCode(String bandCode) {
		this.bandCode = bandCode;
	}
}
