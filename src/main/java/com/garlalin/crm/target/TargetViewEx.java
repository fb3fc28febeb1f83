/*
 * Holds one row of target-versus-actual data: seven descriptive labels followed by twelve monthly
 * triples of target value, handled amount and achievement rate. All 43 fields are Strings, so
 * every number arrives already formatted, and the class does no arithmetic, parsing or validation.
 * Values go in and out only through plain getter and setter pairs.
 */
package com.garlalin.crm.target;

public class TargetViewEx {

	/**
	 * The descriptive fields hold display names as text, not ids, and are stored exactly as given.
	 */
	private String typeName;    //费用类型
	/**
	 * The year is kept as text and never parsed or range-checked here.
	 */
	private String year; 		//年份
	
	
	private String brandName; //品牌
	private String saleChannelTypeName; //渠道
	private String bigAreaName; //大区
	private String areaName;	//区域
	private String customerName; //客户
	
	/**
	 * m1 through m12 hold the monthly target. Each month n also has mnData and mnProgress fields
	 * named by the same pattern, giving 12 × 3 = 36 monthly fields.
	 */
	private String m1;	//目标值
	private String m1Data; //办理
	/**
	 * The rate is stored on its own, and nothing here recomputes it when m1 or m1Data changes, so
	 * whoever fills the row must keep the three values consistent.
	 */
	private String m1Progress; //达成率 
	
	
	private String m2;	//目标值
	private String m2Data; //办理
	private String m2Progress; //达成率
	
	
	private String m3;	//目标值
	private String m3Data; //办理
	private String m3Progress; //达成率
	
	
	private String m4;	//目标值
	private String m4Data; //办理
	private String m4Progress; //达成率
	
	
	private String m5;	//目标值
	private String m5Data; //办理
	private String m5Progress; //达成率
	
	
	private String m6;	//目标值
	private String m6Data; //办理
	private String m6Progress; //达成率
	
	
	private String m7;	//目标值
	private String m7Data; //办理
	private String m7Progress; //达成率
	
	
	private String m8;	//目标值
	private String m8Data; //办理
	private String m8Progress; //达成率
	
	
	private String m9;	//目标值
	private String m9Data; //办理
	private String m9Progress; //达成率
	
	
	private String m10;	//目标值
	private String m10Data; //办理
	private String m10Progress; //达成率
	
	
	private String m11;	//目标值
	private String m11Data; //办理
	private String m11Progress; //达成率
	
	
	/**
	 * m12 closes the series; there is no yearly total field, so a reader wanting a total must
	 * parse and sum the twelve String targets itself.
	 */
	private String m12;	//目标值
	private String m12Data; //办理
	private String m12Progress; //达成率
	
	
	
	
	
	/**
	 * Each setter stores the reference it is given, including null or an empty string, with no
	 * trimming or conversion.
	 */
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
	
	public String getSaleChannelTypeName() {
		return saleChannelTypeName;
	}
	public void setSaleChannelTypeName(String saleChannelTypeName) {
		this.saleChannelTypeName = saleChannelTypeName;
	}
	public String getBigAreaName() {
		return bigAreaName;
	}
	public void setBigAreaName(String bigAreaName) {
		this.bigAreaName = bigAreaName;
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
	/**
	 * Month accessors follow the pattern getMn, getMnData and getMnProgress; for example, month
	 * 7's handled amount is read through getM7Data.
	 */
	public String getM1() {
		return m1;
	}
	public void setM1(String m1) {
		this.m1 = m1;
	}
	public String getM1Data() {
		return m1Data;
	}
	public void setM1Data(String m1Data) {
		this.m1Data = m1Data;
	}
	/**
	 * Returns the rate text as stored; no percent sign or rounding is added here.
	 */
	public String getM1Progress() {
		return m1Progress;
	}
	public void setM1Progress(String m1Progress) {
		this.m1Progress = m1Progress;
	}
	public String getM2() {
		return m2;
	}
	public void setM2(String m2) {
		this.m2 = m2;
	}
	public String getM2Data() {
		return m2Data;
	}
	public void setM2Data(String m2Data) {
		this.m2Data = m2Data;
	}
	public String getM2Progress() {
		return m2Progress;
	}
	public void setM2Progress(String m2Progress) {
		this.m2Progress = m2Progress;
	}
	public String getM3() {
		return m3;
	}
	public void setM3(String m3) {
		this.m3 = m3;
	}
	public String getM3Data() {
		return m3Data;
	}
	public void setM3Data(String m3Data) {
		this.m3Data = m3Data;
	}
	public String getM3Progress() {
		return m3Progress;
	}
	public void setM3Progress(String m3Progress) {
		this.m3Progress = m3Progress;
	}
	public String getM4() {
		return m4;
	}
	public void setM4(String m4) {
		this.m4 = m4;
	}
	public String getM4Data() {
		return m4Data;
	}
	public void setM4Data(String m4Data) {
		this.m4Data = m4Data;
	}
	public String getM4Progress() {
		return m4Progress;
	}
	public void setM4Progress(String m4Progress) {
		this.m4Progress = m4Progress;
	}
	public String getM5() {
		return m5;
	}
	public void setM5(String m5) {
		this.m5 = m5;
	}
	public String getM5Data() {
		return m5Data;
	}
	public void setM5Data(String m5Data) {
		this.m5Data = m5Data;
	}
	public String getM5Progress() {
		return m5Progress;
	}
	public void setM5Progress(String m5Progress) {
		this.m5Progress = m5Progress;
	}
	public String getM6() {
		return m6;
	}
	public void setM6(String m6) {
		this.m6 = m6;
	}
	public String getM6Data() {
		return m6Data;
	}
	public void setM6Data(String m6Data) {
		this.m6Data = m6Data;
	}
	public String getM6Progress() {
		return m6Progress;
	}
	public void setM6Progress(String m6Progress) {
		this.m6Progress = m6Progress;
	}
	public String getM7() {
		return m7;
	}
	public void setM7(String m7) {
		this.m7 = m7;
	}
	public String getM7Data() {
		return m7Data;
	}
	public void setM7Data(String m7Data) {
		this.m7Data = m7Data;
	}
	public String getM7Progress() {
		return m7Progress;
	}
	public void setM7Progress(String m7Progress) {
		this.m7Progress = m7Progress;
	}
	public String getM8() {
		return m8;
	}
	public void setM8(String m8) {
		this.m8 = m8;
	}
	public String getM8Data() {
		return m8Data;
	}
	public void setM8Data(String m8Data) {
		this.m8Data = m8Data;
	}
	public String getM8Progress() {
		return m8Progress;
	}
	public void setM8Progress(String m8Progress) {
		this.m8Progress = m8Progress;
	}
	public String getM9() {
		return m9;
	}
	public void setM9(String m9) {
		this.m9 = m9;
	}
	public String getM9Data() {
		return m9Data;
	}
	public void setM9Data(String m9Data) {
		this.m9Data = m9Data;
	}
	public String getM9Progress() {
		return m9Progress;
	}
	public void setM9Progress(String m9Progress) {
		this.m9Progress = m9Progress;
	}
	public String getM10() {
		return m10;
	}
	public void setM10(String m10) {
		this.m10 = m10;
	}
	public String getM10Data() {
		return m10Data;
	}
	public void setM10Data(String m10Data) {
		this.m10Data = m10Data;
	}
	public String getM10Progress() {
		return m10Progress;
	}
	public void setM10Progress(String m10Progress) {
		this.m10Progress = m10Progress;
	}
	public String getM11() {
		return m11;
	}
	public void setM11(String m11) {
		this.m11 = m11;
	}
	public String getM11Data() {
		return m11Data;
	}
	public void setM11Data(String m11Data) {
		this.m11Data = m11Data;
	}
	public String getM11Progress() {
		return m11Progress;
	}
	public void setM11Progress(String m11Progress) {
		this.m11Progress = m11Progress;
	}
	public String getM12() {
		return m12;
	}
	public void setM12(String m12) {
		this.m12 = m12;
	}
	public String getM12Data() {
		return m12Data;
	}
	public void setM12Data(String m12Data) {
		this.m12Data = m12Data;
	}
	public String getM12Progress() {
		return m12Progress;
	}
	public void setM12Progress(String m12Progress) {
		this.m12Progress = m12Progress;
	}
	/**
	 * The brand accessors sit after the month block but behave exactly like the other label
	 * accessors.
	 */
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	
}
