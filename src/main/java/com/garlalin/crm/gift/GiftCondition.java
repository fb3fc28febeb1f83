/*
 * Carries the filter and form values for gift pages: the controller binds request parameters into
 * it, sets the organization and current employee, and passes it to the gift service for list,
 * remainder and violation queries. Besides plain accessors, getEndDateHQL derives the end value
 * that queries use from endDate.
 */
package com.garlalin.crm.gift;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class GiftCondition {

	private String id;
	/**
	 * Page size for paged queries; it is never set inside this class, so it stays null unless
	 * bound from the request.
	 */
	private Integer rowsize;
	
	private String clientId;
	private Employee em;
	/**
	 * The fields without an access modifier are package-private, so other classes in this package
	 * can read and write them directly as well as through the accessors.
	 */
	String giftId;
	String giftSource;
	//兑现活动
	String activity;
	
	String inspectType;
	
	String inspectProduct;
	
	/**
	 * Date range filters; either may be null when the user leaves it blank.
	 */
	Date startDate;
	Date endDate;
	String orgId;
	private String applyerId;
	private String state;
	private Double rebate;
	
	/**
	 * 测试模式
	 */
	String testMode;
	
	
	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Double getRebate() {
		return rebate;
	}

	public void setRebate(Double rebate) {
		this.rebate = rebate;
	}

	public String getId() {
		return id;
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
	/**
	 * Returns null when no end date is set, so any caller building a query must treat null as "no
	 * upper bound". Otherwise it returns DateUtils.getDateAfter(endDate, 1) and leaves endDate
	 * itself unchanged.
	 */
	public Date getEndDateHQL()
	{
		if(StringUtils.isNotNull(getEndDate()))
		{
			return DateUtils.getDateAfter(getEndDate(), 1);
		}else
		{
			return null;
		}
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
