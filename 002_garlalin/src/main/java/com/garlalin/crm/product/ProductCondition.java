/*
 * Carries the filter values for product searches as bound from request fields, and turns stored
 * codes into display names. Only codes are kept. Every *Name getter looks its name up in Cache on
 * each call, so names are never stored here. The name and number getters return trimmed text,
 * while the setters keep the raw input.
 */
package com.garlalin.crm.product;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.StringUtils;

public class ProductCondition {
    private String prodname;
    private String no;
    private Employee em;
    private String applyId;
    private String supplierId;
    /**
     * Starts as "true", so a condition that never receives this field still carries that value;
     * the other flag fields start as null.
     */
    private String trueorflase = "true";
    private String bigAreaCode;
    private String areaCode;
    private String subType;
    private String trueorflasedate;
    private String saleChannelTypeCode;
    private String trueorflaseDisplay;
    private String proType;
    
    private Gift gift;
    
    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }
    
    public String getTrueorflaseDisplay() {
		return trueorflaseDisplay;
	}

	public void setTrueorflaseDisplay(String trueorflaseDisplay) {
		this.trueorflaseDisplay = trueorflaseDisplay;
	}

	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}

	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
	}

	public String getTrueorflasedate() {
		return trueorflasedate;
	}

	public void setTrueorflasedate(String trueorflasedate) {
		this.trueorflasedate = trueorflasedate;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	/**
	 * Both region levels use the same Cache.getRegionsName lookup; only the code passed in
	 * differs.
	 */
	public String getBigAreaName(){
		return Cache.getRegionsName(getBigAreaCode());
	}
	
	public String getAreaName(){
		return Cache.getRegionsName(getAreaCode());
	}

	public String getTrueorflase() {
		return trueorflase;
	}

	public void setTrueorflase(String trueorflase) {
		this.trueorflase = trueorflase;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	/**
	 * Supplier names go through the partner lookup of Cache, not the region or item lookups.
	 */
	public String getSupplierName(){
		return Cache.getPartnerName(getSupplierId());
	}
	
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	public String getProdname() {
		// Values that StringUtils.isEmpty reports as empty are returned untouched; others lose
		// edge whitespace, e.g. " A01 " becomes "A01".
		return StringUtils.isEmpty(prodname) ? prodname : prodname.trim();
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	public String getNo() {
		return StringUtils.isEmpty(no) ? no : no.trim();
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getProType() {
		return proType;
	}

	public void setProType(String proType) {
		this.proType = proType;
	}
	
	public String getSaleChannelTypeName(){
		return Cache.getChannelTypeName(getSaleChannelTypeCode());
	}
	
	public String getProTypeName(){
		// Type and sub-type names use Cache.getItemName with a fixed dictionary key per field:
		// "TCBJ_PRODUCT_TYPE" here, and "TCBJ_PRODUCT_SUB_TYPE" in the sub-type getter below.
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getProType());
	}
	
	public String getSubTypeName(){
		return Cache.getItemName("TCBJ_PRODUCT_SUB_TYPE", getSubType());
	}
	
}
