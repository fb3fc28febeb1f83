package com.garlalin.crm.expbalance.excel;

/**
 * A row of the expense report by expense subtype, for the Excel export.
 */
public class SubTypeExc {

	/**
	 * Only setters are given; the class never reads these fields back.
	 */
	private String subTypeName;
	private String typeName;
	/**
	 * An amount never set stays null, since it is boxed.
	 */
	private Double usedAmount;
	private Double usingAmount;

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
