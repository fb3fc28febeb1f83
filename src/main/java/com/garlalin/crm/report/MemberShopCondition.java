/*
 * Holds the search criteria and the per-store result fields for the member shop report as a plain
 * bean with getters and setters. The controller binds request parameters into it by property name
 * as the "condition" model attribute. It fills in startDate and endDate when either is missing,
 * then passes the object to the service. The Excel export also receives a list of these objects
 * from the service.
 */
package com.garlalin.crm.report;

import java.util.Date;

/**
 * Every field defaults to null except trueorflase and trueorflasePoint, which start as "x", so an
 * unbound form still leaves those two set.
 */
public class MemberShopCondition {

	// 一级经销商名称
	private String pertnerName_1;

	// 一级经销商编码
	private String pertnerCode_1;

	// 二级经销商名称
	private String pertnerName_2;

	// 二级经销商编码
	private String pertnerCode_2;

	// 三级经销商名称
	private String pertnerName_3;

	// 三级经销商编码
	private String pertnerCode_3;
	//开始时间
	private Date startDate;
	//结束时间
	private Date endDate;
	// 大区
	private String bigareaName;

	// 区域
	private String areaName;

	// 城市
	private String city;
	
	//上级店铺编码
	private String supperStoreCode;
	
	//上级店铺名称
	private String supperStoreName;

	// 专卖店
	private String storeCode;

	private String storeName;

	/**
	 * Identifier of the store, held separately from storeCode and storeName.
	 */
	private String storeId;

	// 店长
	private String managerName;
	
	// 店长电话
	private String memberTelphone;
	/**
	 * 成为会员情况
	 */
	private String trueorflase="x";
	/**
	 * 获得积分情况
	 */
	private String trueorflasePoint="x";
	/**
	 * 首单日期
	 */
	private String firstDate;
	
	/**
	 * Unlike trueorflase and trueorflasePoint, this starts as null rather than "x".
	 */
	private String trueorflaseDate;
	
	/**
	 *会员数
	 */
	private String memberCount;
	/**
	 * 产品积分
	 */
	private Double productPoints;
	/**
	 * 赠送积分
	 */
	private Double giftPoints;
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

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public String getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public String getSupperStoreCode() {
		return supperStoreCode;
	}

	public void setSupperStoreCode(String supperStoreCode) {
		this.supperStoreCode = supperStoreCode;
	}

	public String getSupperStoreName() {
		return supperStoreName;
	}

	public void setSupperStoreName(String supperStoreName) {
		this.supperStoreName = supperStoreName;
	}

	/**
	 * The controller treats a null here, or a null endDate, as a first visit. It then sets a
	 * one-day default range and renders the page without querying.
	 */
	public Date getStartDate() {
		return startDate;
	}
	
	/**
	 * The controller calls this with the time one day before now, keeping the current time of day.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * The controller sets this to the current moment when it fills in the default range.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getMemberTelphone() {
		return memberTelphone;
	}

	public void setMemberTelphone(String memberTelphone) {
		this.memberTelphone = memberTelphone;
	}

	/**
	 * Returns "x" until a setter or request binding replaces it.
	 */
	public String getTrueorflase() {
		return trueorflase;
	}

	public void setTrueorflase(String trueorflase) {
		this.trueorflase = trueorflase;
	}

	public String getTrueorflasePoint() {
		return trueorflasePoint;
	}

	public void setTrueorflasePoint(String trueorflasePoint) {
		this.trueorflasePoint = trueorflasePoint;
	}

	public String getTrueorflaseDate() {
		return trueorflaseDate;
	}

	public void setTrueorflaseDate(String trueorflaseDate) {
		this.trueorflaseDate = trueorflaseDate;
	}

	/**
	 * Held as a String, while productPoints and giftPoints below are boxed Double values.
	 */
	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * Boxed Double, so it is null until set, and callers that unbox it must handle that.
	 */
	public Double getProductPoints() {
		return productPoints;
	}

	public void setProductPoints(Double productPoints) {
		this.productPoints = productPoints;
	}

	public Double getGiftPoints() {
		return giftPoints;
	}

	public void setGiftPoints(Double giftPoints) {
		this.giftPoints = giftPoints;
	}
}
