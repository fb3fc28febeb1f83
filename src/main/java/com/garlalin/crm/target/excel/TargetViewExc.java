/*
 * Holds one row of the customers' targets export as text: type name, year, unit, brand, channel,
 * big area, area and customer names, a total and twelve values m1 to m12. It derives nothing:
 * total is not checked against m1 to m12, and numbers and the year are stored in whatever text
 * form the caller built.
 */
package com.garlalin.crm.target.excel;

/**
 * A row of the customers' targets export; the fields stand in the order of its columns.
 */
public class TargetViewExc {

	/**
	 * Compared with TargetSellerExc, this row adds year, brand, channel, big area, area and
	 * customer columns and has no seller name; code that fills both kinds must set each by its own
	 * names.
	 */
	private String typeName;
	private String year;
	private String unitName;
	private String brandName;
	private String channelName;
	private String bigareaName;
	private String areaName;
	private String customerName;
	/**
	 * Stored as text, so an empty or non-numeric value passes through unchanged and no sum or
	 * rounding is done here.
	 */
	private String total;
	/**
	 * m1 to m12 come after total in field order; adding or moving a field before them shifts their
	 * columns, given that the export follows the field order.
	 */
	private String m1;
	private String m2;
	private String m3;
	private String m4;
	private String m5;
	private String m6;
	private String m7;
	private String m8;
	private String m9;
	private String m10;
	private String m11;
	private String m12;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getBigareaName() {
		return bigareaName;
	}

	public void setBigareaName(String bigareaName) {
		this.bigareaName = bigareaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getM1() {
		return m1;
	}

	public void setM1(String m1) {
		this.m1 = m1;
	}

	public String getM2() {
		return m2;
	}

	public void setM2(String m2) {
		this.m2 = m2;
	}

	public String getM3() {
		return m3;
	}

	public void setM3(String m3) {
		this.m3 = m3;
	}

	public String getM4() {
		return m4;
	}

	public void setM4(String m4) {
		this.m4 = m4;
	}

	public String getM5() {
		return m5;
	}

	public void setM5(String m5) {
		this.m5 = m5;
	}

	public String getM6() {
		return m6;
	}

	public void setM6(String m6) {
		this.m6 = m6;
	}

	public String getM7() {
		return m7;
	}

	public void setM7(String m7) {
		this.m7 = m7;
	}

	public String getM8() {
		return m8;
	}

	public void setM8(String m8) {
		this.m8 = m8;
	}

	public String getM9() {
		return m9;
	}

	public void setM9(String m9) {
		this.m9 = m9;
	}

	public String getM10() {
		return m10;
	}

	public void setM10(String m10) {
		this.m10 = m10;
	}

	public String getM11() {
		return m11;
	}

	public void setM11(String m11) {
		this.m11 = m11;
	}

	public String getM12() {
		return m12;
	}

	public void setM12(String m12) {
		this.m12 = m12;
	}
}
