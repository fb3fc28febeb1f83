/*
 * Adds the member points report filters to those of BaseCondition: a start and end date, the big
 * area, area and city names, a pertner name and code, and a store number and name. It only stores
 * these values and checks none of them.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the member points report.
 */
public class MemberPointsCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * Date range of the report; the getters hand back the stored Date objects themselves, so
	 * changing one through a result changes this condition too.
	 */
	private Date startDt;
	private Date endDt;
	private String bigareaName;
	private String city;
	private String areaName;
	private String pertnerName;
	private String pertnerCode;
	private String storeNo;
	private String storeName;

	public Date getStartDt() {
		return startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	public Date getEndDt() {
		return endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}

	public String getBigareaName() {
		return bigareaName;
	}

	public void setBigareaName(String bigareaName) {
		this.bigareaName = bigareaName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getPertnerName() {
		return pertnerName;
	}

	public void setPertnerName(String pertnerName) {
		this.pertnerName = pertnerName;
	}

	public String getPertnerCode() {
		return pertnerCode;
	}

	public void setPertnerCode(String pertnerCode) {
		this.pertnerCode = pertnerCode;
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
}
