package com.garlalin.crm.charts;

/**
 * Condition of a customer's target chart: the customer, its supplier and the year.
 */
public class TargetChartCondition {

	private String applyerId;
	private String supplierId;
	/**
	 * Kept as text; TargetChartService parses it with Long.valueOf, so a null or non-numeric year
	 * throws NumberFormatException.
	 */
	private String year;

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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
