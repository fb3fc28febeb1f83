/*
 * Carries one report row as text fields only: region names, three partner code and name pairs, the
 * shop, and counts of points, members and exchanges. It extends nothing and is not serializable.
 * Its accessors pass values through unchanged, so any formatting or totalling happens in the code
 * that fills or reads the row.
 */
package com.garlalin.crm.entity;

/**
 * The member and points totals of a shop over a period, with its partners and region; a row of
 * the report and its export, whose columns follow the order of the fields.
 */
public class MemberPointsTotal {

	private String bigareaName;
	private String areaName;
	private String city;
	/**
	 * In the field order each partner pair lists its code before its name, while the accessors
	 * list the name first; column order is tied to the field order, not to the accessors.
	 */
	private String pertnerCode_1;
	private String pertnerName_1;
	private String pertnerCode_2;
	private String pertnerName_2;
	private String pertnerCode_3;
	private String pertnerName_3;
	/**
	 * storeNo and storeName identify the shop whose totals this row holds.
	 */
	private String storeNo;
	private String storeName;
	/**
	 * Points and counts are strings, so a text sort puts "10" before "9", and adding them needs
	 * parsing first: Long.parseLong("10") + Long.parseLong("9") gives 19.
	 */
	private String totalPoints;
	/**
	 * newOptions and oldOptions come before the member counts in the field order, although their
	 * accessors are interleaved with those counts.
	 */
	private String newOptions;
	private String oldOptions;
	private String totalMemberNum;
	private String newMemberNum;
	private String oldMemberNum;
	/**
	 * The three exchange fields are declared as points, counts and quantity, while their accessors
	 * appear in the reverse order.
	 */
	private String exchangePoints;
	private String exchangeNums;
	private String exchangeQty;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPertnerName_1() {
		return pertnerName_1;
	}

	public void setPertnerName_1(String pertnerName_1) {
		this.pertnerName_1 = pertnerName_1;
	}

	public String getPertnerCode_1() {
		return pertnerCode_1;
	}

	public void setPertnerCode_1(String pertnerCode_1) {
		this.pertnerCode_1 = pertnerCode_1;
	}

	public String getPertnerName_2() {
		return pertnerName_2;
	}

	public void setPertnerName_2(String pertnerName_2) {
		this.pertnerName_2 = pertnerName_2;
	}

	public String getPertnerCode_2() {
		return pertnerCode_2;
	}

	public void setPertnerCode_2(String pertnerCode_2) {
		this.pertnerCode_2 = pertnerCode_2;
	}

	public String getPertnerName_3() {
		return pertnerName_3;
	}

	public void setPertnerName_3(String pertnerName_3) {
		this.pertnerName_3 = pertnerName_3;
	}

	public String getPertnerCode_3() {
		return pertnerCode_3;
	}

	public void setPertnerCode_3(String pertnerCode_3) {
		this.pertnerCode_3 = pertnerCode_3;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getTotalMemberNum() {
		return totalMemberNum;
	}

	public void setTotalMemberNum(String totalMemberNum) {
		this.totalMemberNum = totalMemberNum;
	}

	public String getNewOptions() {
		return newOptions;
	}

	public void setNewOptions(String newOptions) {
		this.newOptions = newOptions;
	}

	public String getNewMemberNum() {
		return newMemberNum;
	}

	public void setNewMemberNum(String newMemberNum) {
		this.newMemberNum = newMemberNum;
	}

	public String getOldOptions() {
		return oldOptions;
	}

	public void setOldOptions(String oldOptions) {
		this.oldOptions = oldOptions;
	}

	public String getOldMemberNum() {
		return oldMemberNum;
	}

	public void setOldMemberNum(String oldMemberNum) {
		this.oldMemberNum = oldMemberNum;
	}

	public String getExchangeQty() {
		return exchangeQty;
	}

	public void setExchangeQty(String exchangeQty) {
		this.exchangeQty = exchangeQty;
	}

	public String getExchangeNums() {
		return exchangeNums;
	}

	public void setExchangeNums(String exchangeNums) {
		this.exchangeNums = exchangeNums;
	}

	public String getExchangePoints() {
		return exchangePoints;
	}

	public void setExchangePoints(String exchangePoints) {
		this.exchangePoints = exchangePoints;
	}
}
