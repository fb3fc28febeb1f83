/*
 * Holds the search filters for framework agreements; the list page binds them from request
 * parameters and passes them to PactMainService.getList. Most fields are public, while the area
 * codes and the pact number are private. Region names are not stored but are looked up in the
 * cache on each call. The two HQL getters return the stored end bounds passed through
 * DateUtils.getDateAfter with offset 1, or null when a bound is unset.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * 框架协议查询条件
 * 
 */
public class PactMainCondition {
	/**
	 * These fields are public, so code can set them directly without the setters; the controller
	 * overwrites firstParty and userId with the current employee's values.
	 */
	public String pactName;// 协议名称
	public Date signDate;// 签订日期
	public Date signEndDate;// 签订时间结束
	public String firstParty;// 甲方
	public String applyerId;// 乙方
	public Date startDate;// 有效时间开始
	public Date endDate;// 有效时间结束
	public String pactState;// 协议状态
	public String userId;
	private String bigAreaCode;// 大区
	private String areaCode;// 区域
	private String pactNo; // 框架协议编号
	public String getPactNo() {
		return pactNo;
	}

	public void setPactNo(String pactNo) {
		this.pactNo = pactNo;
	}
	/**
	 * Resolves the name from the stored code through Cache on every call, and no name is kept in
	 * this object.
	 */
	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaCode());
	}

	public String getAreaName() {
		return Cache.getRegionsName(getAreaCode());
	}

	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getSignEndDate() {
		return signEndDate;
	}
	/**
	 * Returns null when no sign end date is set, otherwise the date passed through
	 * DateUtils.getDateAfter with 1. getSignEndDate still returns the unshifted value.
	 */
	public Date getSignEndDateHQL() {
		if(signEndDate == null){
			return null;
		}
		return DateUtils.getDateAfter(getSignEndDate(), 1);
	}

	public void setSignEndDate(Date signEndDate) {
		this.signEndDate = signEndDate;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public String getFirstParty() {
		return firstParty;
	}

	public void setFirstParty(String firstParty) {
		this.firstParty = firstParty;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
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
	 * Follows the same rule as getSignEndDateHQL, applied to the validity end date.
	 */
	public Date getEndDateHQL() {
		if(endDate == null){
			return null;
		}else{
			return DateUtils.getDateAfter(getEndDate(), 1);
		}
		
	}


	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getPactState() {
		return pactState;
	}

	public void setPactState(String pactState) {
		this.pactState = pactState;
	}

	public String getPactName() {
		return pactName;
	}

	public void setPactName(String pactName) {
		this.pactName = pactName;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

}
