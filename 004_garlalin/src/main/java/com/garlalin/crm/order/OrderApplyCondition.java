/*
 * Holds the filter values used to query order applications: party ids, creation dates, number,
 * state, nature, quantity and money values, region codes, and product, shop and report fields. The
 * setters for the identity, date, number and state-list fields return this so calls can be
 * chained; the rest are void. A few getters supply values of their own: the order state list is
 * created empty on first read, nature falls back to the buy value of TCBJEnum.OrderNature, and
 * region names are looked up in Cache from the stored codes on every call.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderApplyCondition extends BaseCondition {

	private String applyerId;
	private String supplierId;
	private String creatorId;//创建人id
	private String submitorId;//提交人id
	private String auditorId;//审核人id
	private Date createDtS;
	private Date createDtE;
	private String no;
	private String state;
	private String nature;
	/**
	 * Stays null until getOrderStates is first called or a list is set.
	 */
	private List<String> orderStates;

	private String employeeId;
	/**
	 * Boxed, but it starts at false and its setter takes a primitive boolean, so isRegionFilter
	 * never unboxes null through this class's own methods.
	 */
	private Boolean regionFilter = false;
	private String applyerName;

	private Double quantityS;
	private Double quantityE;
	private Double moneyS;
	private Double moneyE;
	private String contacts;
	private String purchaseNo;
	private String saleChannelTypeCode;
	private String bigAreaCode;
	private String areaCode;
	private String productNo;
	private String shopName;
	private String currentPartnerId;
	private String id;
	
	private String reportType;
	
	private String eas_order_number;
	
	private String eas_delivered_note;

	public String getEas_order_number() {
		return eas_order_number;
	}

	public void setEas_order_number(String eas_order_number) {
		this.eas_order_number = eas_order_number;
	}

	public String getEas_delivered_note() {
		return eas_delivered_note;
	}

	public void setEas_delivered_note(String eas_delivered_note) {
		this.eas_delivered_note = eas_delivered_note;
	}



    public String getApplyerId() {
        return applyerId;
    }

    /**
     * The parameter is named partnerId, but it is stored as applyerId and returns this for
     * chaining.
     */
    public OrderApplyCondition setApplyerId(String partnerId) {
        this.applyerId = partnerId;
        return this;
    }

	public Date getCreateDtS(){
		return createDtS;
	}
	
	public OrderApplyCondition setCreateDtS(Date createDtS){
		this.createDtS = createDtS;
		return this;
	}
	
	public Date getCreateDtE(){
		return createDtE;
	}
	
	public OrderApplyCondition setCreateDtE(Date createDtE){
		this.createDtE = createDtE;
		return this;
	}

    public String getCreatorId() {
		return creatorId;
	}

	public OrderApplyCondition setCreatorId(String creatorId) {
		this.creatorId = creatorId;
		  return this;
	}

    public String getSubmitorId() {
		return submitorId;
	}

	public OrderApplyCondition setSubmitorId(String submitorId) {
		this.submitorId = submitorId;
		  return this;
	}

    public String getAuditorId() {
		return auditorId;
	}

	public OrderApplyCondition setAuditorId(String auditorId) {
		this.auditorId = auditorId;
		  return this;
	}

	/**
	 * Creates and keeps an empty list on first read, so callers can add states to the returned
	 * list directly and the condition sees them. After setOrderStates(null), the next read creates
	 * a fresh empty list again.
	 */
	public List<String> getOrderStates(){
	    if(orderStates == null){
	        orderStates = new ArrayList<String>();
	    }
        return orderStates;
    }


    public OrderApplyCondition setOrderStates(List<String> orderStates){
        this.orderStates = orderStates;
        return this;
    }

	public String getNo(){
		return no;
	}
	
	public OrderApplyCondition setNo(String no){
		this.no = no;
		return this;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public OrderApplyCondition setSupplierId(String supplierId) {
		this.supplierId = supplierId;
		  return this;
	}

    /**
     * Overrides BaseCondition; the matching setter is void, unlike the chained setters above.
     */
    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

	public String getNature() {
	    // The default is written into the field, so after the first read nature is no longer null.
	    // setNature(null) brings the default back on the next read.
	    if(nature == null){
	        nature = TCBJEnum.OrderNature.buy.getValue();
	    }
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    
    public boolean isRegionFilter() {
        return regionFilter;
    }

    public void setRegionFilter(boolean regionFilter) {
        this.regionFilter = regionFilter;
    }

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public Double getQuantityS() {
		return quantityS;
	}

	public void setQuantityS(Double quantityS) {
		this.quantityS = quantityS;
	}

	public Double getQuantityE() {
		return quantityE;
	}

	public void setQuantityE(Double quantityE) {
		this.quantityE = quantityE;
	}

	public Double getMoneyS() {
		return moneyS;
	}

	public void setMoneyS(Double moneyS) {
		this.moneyS = moneyS;
	}

	public Double getMoneyE() {
		return moneyE;
	}

	public void setMoneyE(Double moneyE) {
		this.moneyE = moneyE;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getPurchaseNo() {
		return purchaseNo;
	}

	public void setPurchaseNo(String purchaseNo) {
		this.purchaseNo = purchaseNo;
	}

	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}

	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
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
	 * 区域名称，由区域编码从缓存中取得，无对应字段
	 */
	public String getAreaName() {
		// Nothing is stored here: each call goes to Cache with the current areaCode, so the name
		// follows any later setAreaCode.
		return Cache.getRegionsName(getAreaCode());
	}
	
	/**
	 * Has no backing field and does the same Cache lookup using bigAreaCode.
	 */
	public String getBigAreaName(){
		return Cache.getRegionsName(getBigAreaCode());
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCurrentPartnerId() {
		return currentPartnerId;
	}

	public void setCurrentPartnerId(String currentPartnerId) {
		this.currentPartnerId = currentPartnerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

}
