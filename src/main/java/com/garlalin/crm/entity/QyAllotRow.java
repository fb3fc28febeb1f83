/*
 * Holds one product row of a quantified allotment. It names the allotment (allotId), the applicant
 * by id, number and name, the area and big area by id, code and name, and the product by id,
 * number, name, norms and units. A validity window runs from startDate to endDate. The quota,
 * partner quota, residue, pass and not-pass counts are boxed Double values that stay null until
 * set. Apart from isHasAllot, every method is a plain getter or setter, so no quantity is derived
 * from another here.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A product row of a quantified allotment.
 */
public class QyAllotRow extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String allotId;
	private String applyerId;
	private String applyerName;
	private String applyerNo;
	private String areaCode;
	private String areaId;
	private String areaName;
	private String bigAreaCode;
	private String bigAreaId;
	private String bigAreaName;
	private Date endDate;
	private String id;
	/**
	 * A Double like the quota fields. Nothing here checks that quotaNumber is a whole multiple of
	 * it.
	 */
	private Double minUnit;
	private String norms;
	private Double notPassProduct;
	private Double partnerQuotaNumber;
	private Double passProduct;
	private String productId;
	private String productName;
	private String productNo;
	/**
	 * No method here keeps quotaNumber, partnerQuotaNumber and residueNumber in step; a caller
	 * that changes one must update the others itself.
	 */
	private Double quotaNumber;
	/**
	 * A free string set independently; it is not checked against the update-type constants in
	 * QyAllotRecord.
	 */
	private String qyAllotType;
	private Double residueNumber;
	/**
	 * Both dates may be null, and nothing here checks that startDate comes before endDate.
	 */
	private Date startDate;
	private String units;
	/**
	 * Boxed, so the field can hold unset as well as true or false; isHasAllot folds unset into
	 * false.
	 */
	private Boolean hasAllot;
	private String channelId;
	/**
	 * Both flags are kept as strings, and no set of allowed values is checked here.
	 */
	private String packCtrlFlg;
	private String zxbzsFlg;

	public String getAllotId() {
		return allotId;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public String getApplyerNo() {
		return applyerNo;
	}

	public void setApplyerNo(String applyerNo) {
		this.applyerNo = applyerNo;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public String getBigAreaName() {
		return bigAreaName;
	}

	public void setBigAreaName(String bigAreaName) {
		this.bigAreaName = bigAreaName;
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

	public Double getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	public String getNorms() {
		return norms;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public Double getNotPassProduct() {
		return notPassProduct;
	}

	public void setNotPassProduct(Double notPassProduct) {
		this.notPassProduct = notPassProduct;
	}

	public Double getPartnerQuotaNumber() {
		return partnerQuotaNumber;
	}

	public void setPartnerQuotaNumber(Double partnerQuotaNumber) {
		this.partnerQuotaNumber = partnerQuotaNumber;
	}

	public Double getPassProduct() {
		return passProduct;
	}

	public void setPassProduct(Double passProduct) {
		this.passProduct = passProduct;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public Double getQuotaNumber() {
		return quotaNumber;
	}

	public void setQuotaNumber(Double quotaNumber) {
		this.quotaNumber = quotaNumber;
	}

	public String getQyAllotType() {
		return qyAllotType;
	}

	public void setQyAllotType(String qyAllotType) {
		this.qyAllotType = qyAllotType;
	}

	public Double getResidueNumber() {
		return residueNumber;
	}

	public void setResidueNumber(Double residueNumber) {
		this.residueNumber = residueNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Returns true only when hasAllot is set to true. Null and false both give false, so a null
	 * field never throws on unboxing here.
	 */
	public boolean isHasAllot() {
		return hasAllot != null && hasAllot;
	}

	/**
	 * Accepts null, which isHasAllot then reports as false.
	 */
	public void setHasAllot(Boolean hasAllot) {
		this.hasAllot = hasAllot;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getPackCtrlFlg() {
		return packCtrlFlg;
	}

	public void setPackCtrlFlg(String packCtrlFlg) {
		this.packCtrlFlg = packCtrlFlg;
	}

	public String getZxbzsFlg() {
		return zxbzsFlg;
	}

	public void setZxbzsFlg(String zxbzsFlg) {
		this.zxbzsFlg = zxbzsFlg;
	}
}
