/*
 * Holds one report row: an area name, expense type and subtype names, and two Double amounts,
 * filled through setters only.
 */
package com.garlalin.crm.expbalance.excel;

/**
 * A row of the expense report by area, for the Excel export.
 */
public class AreaExc {

	private String areaName;
	private String subTypeName;
	private String typeName;
	/**
	 * The amounts are Double, so one that is never set stays null.
	 */
	private Double usedAmount;
	private Double usingAmount;

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setUsedAmount(Double usedAmount) {
		this.usedAmount = usedAmount;
	}

	public void setUsingAmount(Double usingAmount) {
		this.usingAmount = usingAmount;
	}
}
