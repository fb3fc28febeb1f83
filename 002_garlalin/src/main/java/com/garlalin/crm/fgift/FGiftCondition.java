/*
 * Mutable holder of gift query criteria: gift id, source, activity, inspection type and product, a
 * start and end date, organization and application type, plus row size, client id and an Employee.
 * Every member is a plain getter or setter except getEndDateHQL. That method derives an exclusive
 * upper bound one day past the chosen end date. It returns null when no end date is set.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class FGiftCondition {
	private String id;
	private Integer rowsize;
	private String clientId;
	private Employee em ;
	/**
	 * 赠品id
	 */
	String giftId  ;
	/**
	 * 来源
	 */
	String giftSource ;
	/**
	 * 活动
	 */
	String activity;
	/**
	 * 检测类型
	 */
	String inspectType;
	/**
	 * 检测产品
	 */
	String inspectProduct;
	/**
	 * 检测时间开始
	 */
	Date startDate;
	/**
	 * 检测时间结束
	 */
	Date endDate;
	/**
	 * 机构
	 */
	String orgId;
	/**
	 * 申请类型
	 */
	String testMode;
	
	
	public String getId() {
		return id;
	}
	
	/**
	 * Advances endDate by one day through DateUtils.getDateAfter. For example, an end date of the
	 * 10th yields the 11th. When StringUtils.isNotNull finds endDate unset, null is returned
	 * instead.
	 */
	public Date getEndDateHQL(){
		if(StringUtils.isNotNull(this.getEndDate())){
			return DateUtils.getDateAfter(this.getEndDate(),1);
		}
		return null ;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Employee getEm() {
		return em;
	}
	public void setEm(Employee em) {
		this.em = em;
	}
	public Integer getRowsize() {
		return rowsize;
	}
	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	
	
	public String getGiftId() {
		return giftId;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getGiftSource() {
		return giftSource;
	}

	public void setGiftSource(String giftSource) {
		this.giftSource = giftSource;
	}

	public String getInspectProduct() {
		return inspectProduct;
	}

	public void setInspectProduct(String inspectProduct) {
		this.inspectProduct = inspectProduct;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getInspectType() {
		return inspectType;
	}

	public void setInspectType(String inspectType) {
		this.inspectType = inspectType;
	}

	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	

	
	
}
