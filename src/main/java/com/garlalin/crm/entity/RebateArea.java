package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * The gift rebate amount of a region (area, or big area when bigareaId is posted alone) for a
 * month, computed by the monthly job or entered by hand (source), with the part already
 * allotted to customers.
 */
public class RebateArea extends BaseEntity {

	private String id;
	private String partnerId;
	private String areaId;
	/**
	 * Spelled bigareaId with a lower-case a, unlike bigAreaId in QyAllotRow; JSON and property
	 * mappings must use this spelling.
	 */
	private String bigareaId;
	/**
	 * Held as text, so any format is accepted; comparing months as strings only works if every
	 * writer uses one fixed-width form.
	 */
	private String yearmonth;
	private Double amount;
	/**
	 * Nothing here keeps allotAmount at or below amount.
	 */
	private Double allotAmount;
	/**
	 * startDt and endDt are stored beside yearmonth, not derived from it.
	 */
	private Date startDt;
	private Date endDt;
	private String source;
	private String remark;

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

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigareaId() {
		return bigareaId;
	}

	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}

	public String getYearmonth() {
		return yearmonth;
	}

	public void setYearmonth(String yearmonth) {
		this.yearmonth = yearmonth;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getAllotAmount() {
		return allotAmount;
	}

	public void setAllotAmount(Double allotAmount) {
		this.allotAmount = allotAmount;
	}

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
