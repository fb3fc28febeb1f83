/*
 * Holds one return rule row: which partner and product it covers, the batch, the period bounded by
 * startDate and endDate, a remark, and audit fields for creator, organization and last update.
 * Every member is a plain field with a getter and setter, so nothing here checks that startDate
 * comes before endDate or that the ids exist.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A return rule of a partner and product, valid from startDate to endDate.
 */
public class RtnRule extends BaseEntity implements Serializable {

	/**
	 * Fixed serial version, so serialized copies are matched by this number instead of one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String batch;
	private Date endDate;
	private String id;
	private String partnerId;
	/**
	 * Partner name, product name and product number are kept as their own fields next to the ids;
	 * setting an id does not refresh them, so callers set both.
	 */
	private String partnername;
	private String productId;
	private String productname;
	private String productno;
	private String remark;
	/**
	 * Date is mutable and the getter returns the stored object itself, so changing a returned date
	 * changes this rule.
	 */
	private Date startDate;
	private String createId;
	private String orgId;
	private Date updateDt;
	private String updateId;

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnername() {
		return partnername;
	}

	public void setPartnername(String partnername) {
		this.partnername = partnername;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductno() {
		return productno;
	}

	public void setProductno(String productno) {
		this.productno = productno;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Date getUpdateDt() {
		return updateDt;
	}

	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}

	public String getUpdateId() {
		return updateId;
	}

	public void setUpdateId(String updateId) {
		this.updateId = updateId;
	}
}
