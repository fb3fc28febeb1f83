/*
 * Holds one covered business under a configuration: a businessId with its number and name, a
 * business type, an organisation id and an optional date range. Each fillInitData overload reads
 * id, number and name from a Region or a Partner and passes them with the employee and dates to
 * fill, which stamps the row and takes orgId from the employee's current partner.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;

import java.util.Date;

/**
 * A customer or region that a forecast configuration covers.
 */
public class PredictConfigCustomerRegion extends BaseEntity {

	private String id;
	private String businessId;
	private String businessType;
	private String configId;
	private String businessNo;
	private String businessName;
	private String orgId;
	private Date startDate;
	private Date endDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getBusinessNo() {
		return businessNo;
	}

	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	/**
	 * Stamps a new row for the given region, valid from startDate to endDate (either may be open).
	 */
	public void fillInitData(Region region, Employee em, Date startDate, Date endDate) {
		// Reads id, code and name from the region, so a null region throws NullPointerException
		// here.
		fill(region.getId(), region.getRegionCode(), region.getRegionName(), em, startDate, endDate);
	}

	/**
	 * Stamps a new row for the given partner, valid from startDate to endDate (either may be open).
	 */
	public void fillInitData(Partner partner, Employee em, Date startDate, Date endDate) {
		// Uses the partner's number as businessNo and its name as businessName.
		fill(partner.getId(), partner.getNo(), partner.getName(), em, startDate, endDate);
	}

	private void fill(String id, String no, String name, Employee em, Date startDate, Date endDate) {
		// Runs the inherited one-argument fillInitData first; the assignments below then overwrite
		// any of these fields it may have set.
		fillInitData(em);
		businessId = id;
		businessNo = no;
		businessName = name;
		// Needs em to have a current partner; if getCurrentPartner() returns null, this line
		// throws NullPointerException.
		orgId = em.getCurrentPartner().getOrganizationid();
		// businessType is not set here, so it keeps its earlier value unless a caller sets it;
		// both dates are kept by reference.
		this.startDate = startDate;
		this.endDate = endDate;
	}
}
