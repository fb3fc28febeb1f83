/*
 * Carries one product's stock figures with its EAS number, spec and name, plus a separate size
 * count. The numeric fields are primitives, so an unset value reads as 0 rather than null.
 */
package com.garlalin.crm.product;

/**
 * A product whose stock is near its limits, and the count of such products.
 */
public class HintNumber {

	/**
	 * stockMin and stockMax are kept as given; nothing here compares them with each other or with
	 * counts and countmin.
	 */
	private double stockMin;
	private double countmin;
	/**
	 * size is an int, unlike the double stock figures, and is not derived from any other field.
	 */
	private int size;
	private double counts;
	private double stockMax;
	private String easNo;
	private String spec;
	private String name;

	public double getStockMin() {
		return stockMin;
	}

	public void setStockMin(double stockMin) {
		this.stockMin = stockMin;
	}

	public double getCountmin() {
		return countmin;
	}

	public void setCountmin(double countmin) {
		this.countmin = countmin;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getCounts() {
		return counts;
	}

	public void setCounts(double counts) {
		this.counts = counts;
	}

	public double getStockMax() {
		return stockMax;
	}

	public void setStockMax(double stockMax) {
		this.stockMax = stockMax;
	}

	public String getEasNo() {
		return easNo;
	}

	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
