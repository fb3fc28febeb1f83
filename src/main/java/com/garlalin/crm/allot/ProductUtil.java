/*
 * Carries a product's plain fields (id, name, numbers, unit, spec, type and subtype, price,
 * minUnit, order type and brand) as a bean with only getters and setters. Every field starts null,
 * and no value is checked or derived from another.
 */
package com.garlalin.crm.allot;

/**
 * The plain values of a product for the pick lists, without the sets that a product loads.
 */
public class ProductUtil {

	private String id;
	private String name;
	/**
	 * no and easNo are two separate numbers kept side by side; neither is derived from the other
	 * here.
	 */
	private String no;
	private String easNo;
	private String unitCode;
	private String spec;
	private String type;
	private String subType;
	/**
	 * A boxed Double, so an unset price stays null rather than 0.0, and a caller that unboxes it
	 * must check for null first.
	 */
	private Double price;
	/**
	 * Also a boxed Double, so it is null until it is set.
	 */
	private Double minUnit;
	private String orderProdType;
	private String brand;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getEasNo() {
		return easNo;
	}

	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	public String getOrderProdType() {
		return orderProdType;
	}

	public void setOrderProdType(String orderProdType) {
		this.orderProdType = orderProdType;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
