package com.garlalin.crm.expbalance.excel;

/**
 * A row of the expense report by big area, for the Excel export.
 */
public class BigAreaExc {

	/**
	 * There are setters only; no code in this class reads these fields.
	 */
	private String bigAreaName;
	private String subTypeName;
	private String typeName;
	/**
	 * A boxed amount left unset is null, not zero, in the exported row.
	 */
	private Double usedAmount;
	private Double usingAmount;

	public void setBigAreaName(String bigAreaName) {
		this.bigAreaName = bigAreaName;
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
