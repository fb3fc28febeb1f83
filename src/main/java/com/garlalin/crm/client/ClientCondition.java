/*
 * Carries the filters of the customer lists (partner, employee, user, organisation, name, code,
 * big area, area and a creation date range) plus a page size. It does not extend BaseCondition, so
 * it has no page number or states, and its rowsize is a primitive int that starts at
 * Constant.DEFAULT_ROWS.
 */
package com.garlalin.crm.client;

import com.garlalin.util.Constant;

import java.util.Date;

/**
 * Condition of the customer (partner applyer) lists: the partner and employee whose regions
 * bound the list, the search fields and the page size.
 */
public class ClientCondition {

	private String partnerId;
	private String employeeId;
	private String userId;
	private String orgId;
	private String name;
	private String applyerCode;
	private String bigAreaCode;
	private String areaId;
	private Date createDtS;
	/**
	 * The creation end date is kept exactly as given; unlike AllotRegionCondition, nothing here
	 * moves it one day on, so the bound applies just as the caller sets it.
	 */
	private Date createDtE;
	/**
	 * A primitive boolean, so it cannot be null and stays false until the setter sets it true.
	 */
	private boolean area;
	/**
	 * Starts at Constant.DEFAULT_ROWS, so a request that sends no size still has one; as an int it
	 * cannot be null, and any value set, including zero or a negative number, is kept as it is.
	 */
	private int rowsize = Constant.DEFAULT_ROWS;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApplyerCode() {
		return applyerCode;
	}

	public void setApplyerCode(String applyerCode) {
		this.applyerCode = applyerCode;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public Date getCreateDtS() {
		return createDtS;
	}

	public void setCreateDtS(Date createDtS) {
		this.createDtS = createDtS;
	}

	public Date getCreateDtE() {
		return createDtE;
	}

	public void setCreateDtE(Date createDtE) {
		this.createDtE = createDtE;
	}

	public boolean isArea() {
		return area;
	}

	public void setArea(boolean area) {
		this.area = area;
	}

	public int getRowsize() {
		return rowsize;
	}

	public void setRowsize(int rowsize) {
		this.rowsize = rowsize;
	}
}
