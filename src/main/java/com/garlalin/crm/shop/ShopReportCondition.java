/*
 * Carries the shop report filters and columns beside those of BaseCondition: a cDate and eDate,
 * shop, area, multiple, dealer and organization names and numbers, an id, a person's name, mobile
 * and duty, an integral and two customer counts. Every value is a String, so nothing in this class
 * parses or checks the dates or numbers; whatever text the caller sets is kept unchanged.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.base.BaseCondition;

/**
 * The condition of the shop report; its dates are the text (yyyyMMdd) that the report's SQL parses.
 */
public class ShopReportCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as text; a value that is not a date is stored all the same, and any parsing falls to
	 * the code that reads it.
	 */
	private String cDate;
	private String eDate;
	private String shopNo;
	private String shopName;
	private String bigAreaName;
	private String areaName;
	private String multipleNo;
	private String multipleName;
	private String dealerName;
	private String orgName;
	private String id;
	private String personName;
	private String mobile;
	private String duty;
	/**
	 * The integral and the two customer counts are text, not numbers, so summing or comparing them
	 * needs a conversion first.
	 */
	private String integral;
	private String customerMun;
	private String customerMunNew;

	/**
	 * The accessor names getcDate and seteDate keep the lower-case second letter of the fields;
	 * JavaBeans introspection reads them as the properties cDate and eDate.
	 */
	public String getcDate() {
		return cDate;
	}

	public void setcDate(String cDate) {
		this.cDate = cDate;
	}

	public String geteDate() {
		return eDate;
	}

	public void seteDate(String eDate) {
		this.eDate = eDate;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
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

	public String getMultipleNo() {
		return multipleNo;
	}

	public void setMultipleNo(String multipleNo) {
		this.multipleNo = multipleNo;
	}

	public String getMultipleName() {
		return multipleName;
	}

	public void setMultipleName(String multipleName) {
		this.multipleName = multipleName;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getCustomerMun() {
		return customerMun;
	}

	public void setCustomerMun(String customerMun) {
		this.customerMun = customerMun;
	}

	public String getCustomerMunNew() {
		return customerMunNew;
	}

	public void setCustomerMunNew(String customerMunNew) {
		this.customerMunNew = customerMunNew;
	}
}
