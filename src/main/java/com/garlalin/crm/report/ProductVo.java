/*
 * Value object for one row of the product distribution report, holding product, partner and
 * relation fields behind plain getters and setters. A few read-only getters derive display text.
 * Type and unit names are looked up in Cache by a code-table key and the stored code, and the
 * display flag is turned into a yes/no label.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.cache.Cache;

import java.util.Date;

public class ProductVo {
    /**
     * productId, orgId, partnerId, bigAreaCode, areaCode and saleChannelTypeCode are not set by
     * ProductReportService, so they stay null on its rows.
     */
    private String productId;
    private String prodNo;      // 产品编号
    private String productName;
    private String prodspec;
    private String prodtype;
    private String subtype;
    private String orgId;
    private String partnerId;
    private String bigAreaCode;
    private String areaCode;
    private String saleChannelTypeCode;
    private String partnerCode;
    private String partnerName;
    private Date invalidDate ;                       // 失效日期
    /**
     * The report filters compare this text with 'Y' and 'N'.
     */
    private String isDisaply ;                       // 产品是否显示
    /**
     * Holds the '是' or '否' text that the report SQL derives from whether a distribution relation
     * row exists.
     */
    private String isDis;
    private String easNo;                            // 内部物料编码
    private String unitType;                         // 单位
    
    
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
	public String getProdspec() {
		return prodspec;
	}
	public void setProdspec(String prodspec) {
		this.prodspec = prodspec;
	}
	public String getProdtype() {
		return prodtype;
	}
	public void setProdtype(String prodtype) {
		this.prodtype = prodtype;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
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
	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}
	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
	}
	public String getPartnerCode() {
		return partnerCode;
	}
	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}
	public String getPartnerName() {
		return partnerName;
	}
	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}
	
	
	public Date getInvalidDate() {
		return invalidDate;
	}
	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}
	public String getIsDisaply() {
		return isDisaply;
	}
	public void setIsDisaply(String isDisaply) {
		this.isDisaply = isDisaply;
	}
	public String getIsDis() {
		return isDis;
	}
	public void setIsDis(String isDis) {
		this.isDis = isDis;
	}
	public String getProdNo() {
		return prodNo;
	}
	public void setProdNo(String prodNo) {
		this.prodNo = prodNo;
	}
	public String getEasNo() {
		return easNo;
	}
	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}
	
	public String getUnitType() {
		return unitType;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	/**
	 * Returns the name Cache holds for this unit code in the TCBJ_UNIT_TYPE table; what comes back
	 * for a null or unknown code depends on Cache.
	 */
	public String getUnitTypeName(){
		return Cache.getItemName("TCBJ_UNIT_TYPE", getUnitType());
	}
	
	/**
	 * Same lookup as getUnitTypeName, against the product type table and keyed by prodtype.
	 */
	public String getProdTypeName(){
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getProdtype());
	}
	
	public String getSubTypeName(){
		return Cache.getItemName("TCBJ_PRODUCT_SUB_TYPE", getSubtype());
	}
	
	/**
	 * Only the exact string "Y" yields "是"; null, "N" or any other value yields "否", so a product
	 * with no relation row reads as not displayed.
	 */
	public String getDisplay(){
		return "Y".equals(getIsDisaply())?"是":"否";
	}
	
}
