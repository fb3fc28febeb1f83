/*
 * Carries product search filters and paging values as a plain bean. The getters return stored
 * values, except that the product name and number are trimmed. The name getters look up their
 * codes in Cache each time they are called, so nothing resolved is stored on the object.
 */
package com.garlalin.crm.product;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.StringUtils;

public class ProductCondition {
	private String prodname;// 产品名称
	private String no;// 产品编号
	private Employee em;
	private String applyId;
	private String supplierId;

	/**
	 * Defaults to the string "true", not a boolean, so this filter has a value even when it is
	 * never set.
	 */
	private String trueorflase = "true";
	private String bigAreaCode;//大区
	private String areaCode;//营业点
	private String subType;//产品小类
	private String trueorflasedate;
	private String saleChannelTypeCode;//分销渠道
	private String trueorflaseDisplay;
	private String easNo;//物料编号
	private String proType;

	
	private String brand;
	private String status;//是否有效

	private Gift gift;

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

	private String noList;// 产品编号List,逗号分隔

	/**
	 * Both paging fields are Integer and stay null until set, so callers that unbox them must have
	 * set them first.
	 */
	private Integer pageno;
	private Integer rowsize;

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
	 * Both region-name getters resolve the current code through Cache on every call, so they
	 * follow later changes to the code.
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
	
	public String getSupplierName(){
		// The name is looked up from the current supplierId at call time.
		String name = Cache.getPartnerName(getSupplierId());
		return name;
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
		// A null or empty value is returned unchanged; otherwise surrounding spaces are removed,
		// so "  ab " becomes "ab". The same rule applies to getNo.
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

	public String getSaleChannelTypeName() {
		return Cache.getChannelTypeName(getSaleChannelTypeCode());
	}

	public String getProTypeName() {
		// The product type and subtype codes are looked up under different Cache category keys, so
		// each code must belong to the category its getter uses.
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getProType());
	}
	
	public String getSubTypeName() {
		return Cache.getItemName("TCBJ_PRODUCT_SUB_TYPE", getSubType());
	}

	public String getEasNo() {
		return easNo;
	}

	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getNoList() {
		return noList;
	}

	public void setNoList(String noList) {
		this.noList = noList;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
