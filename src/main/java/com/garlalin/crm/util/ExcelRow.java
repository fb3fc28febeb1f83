/*
 * Holds one row of store data: the region and manager chain, three partner groups, the customer
 * manager, product code, store name, sale mode, type, size, staff counts, contact phone, address
 * and a date range. Plain getters and setters carry the raw codes. The get...Name methods turn
 * those codes into display names through Cache lookups, using a named dictionary for most fields
 * and the region lookup for the two area fields.
 */
package com.garlalin.crm.util;

import com.garlalin.crm.cache.Cache;

import java.util.Date;

public class ExcelRow {
 
    /**
     * Region code, turned into a name by getBigAreaName through Cache.getRegionsName.
     */
    private String bigarea;
    private String bigManager;
    private String province;
    /**
     * Region code as well; getAreaName uses the same region lookup as bigarea.
     */
    private String area;
    private String areaManager;
    /**
     * City code, looked up in the TCBJ_CITY dictionary by getCityName.
     */
    private String city;
    private String cityManager;
    /**
     * County code, looked up in the COUNTRY dictionary by getCountyName.
     */
    private String county;
    private String marketer;
    private String seller;
    /**
     * The first partner group pairs M with D, while the second and third pair F with M; each group
     * also has a No field.
     */
    private String partner1;
    private String partner1M;
    private String partner1D;
    private String partner1No;
    private String partner2;
    private String partner2F;
    private String partner2M;
    private String partner2No;
    private String partner3;
    private String partner3F;
    private String partner3M;
    private String partner3No;
    private String smName;//客户经理姓名
    private String smPhone;//客户经理电话
    /**
     * Public, unlike every other field, so callers can set it directly as well as through setNo.
     */
    public String no; //产品编码
    private String ismember;
    private String name; //卖场名称
    /**
     * Sale-mode code, resolved in the TCBJ_PROMOTION_MODE dictionary by getSaleModeName.
     */
    private String saleMode;
    /**
     * type and subType are resolved in separate dictionaries, TCBJ_STORE_TYPE and
     * TCBJ_STORE_SUBTYPE.
     */
    private String type;
    private String subType;
    /**
     * Boxed Double, so an unset value stays null rather than 0.
     */
    private java.lang.Double mianji;
    /**
     * Boxed like shoppeNumber, so a missing count is null rather than zero.
     */
    private Long promotionNumber;//市促人数
    private Long shoppeNumber;//卖场专员数
    private String shopTel;//卖场负责人电话
    private String addressDetails;//详细地址
    /**
     * startDate and endDate are stored as given; nothing here checks that the start comes before
     * the end.
     */
    private Date startDate;
    private Date endDate;
    
    /**
     * Display names are computed on every call and never stored, so they follow whatever Cache
     * returns at that moment.
     */
    public String getSaleModeName(){
    	return Cache.getItemName("TCBJ_PROMOTION_MODE", getSaleMode());
    }
    
    public String getTypeName(){
    	return Cache.getItemName("TCBJ_STORE_TYPE", getType());
    }
    
    public String getSubTypeName(){
    	return Cache.getItemName("TCBJ_STORE_SUBTYPE", getSubType());
    }
    
    /**
     * The two region names use Cache.getRegionsName and take no dictionary key, unlike the other
     * lookups.
     */
    public String getBigAreaName(){
    	return Cache.getRegionsName(getBigarea());
    }
    
    public String getAreaName(){
    	return Cache.getRegionsName(getArea());
    }

    public String getCityName(){
    	return Cache.getItemName("TCBJ_CITY", getCity());
    }
    
    public String getCountyName(){
    	return Cache.getItemName("COUNTRY", getCounty());
    }
    
    /**
     * Only the exact value "Y" gives 是; null, "y" or "N" all give 否.
     */
    public String getIsMemberName(){
    	return "Y".equals(getIsmember())?"是":"否";
    }
    
    /**
     * Province code, resolved in the STATE_ABBREV dictionary.
     */
    public String getProvinceName(){
    	return Cache.getItemName("STATE_ABBREV", getProvince());
    }
	public String getSmName() {
		return smName;
	}
	public void setSmName(String smName) {
		this.smName = smName;
	}
	public String getSmPhone() {
		return smPhone;
	}
	public void setSmPhone(String smPhone) {
		this.smPhone = smPhone;
	}
	public Long getPromotionNumber() {
		return promotionNumber;
	}
	public void setPromotionNumber(Long promotionNumber) {
		this.promotionNumber = promotionNumber;
	}
	public Long getShoppeNumber() {
		return shoppeNumber;
	}
	public void setShoppeNumber(Long shoppeNumber) {
		this.shoppeNumber = shoppeNumber;
	}
	public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
	public String getAddressDetails() {
		return addressDetails;
	}
	public void setAddressDetails(String addressDetails) {
		this.addressDetails = addressDetails;
	}
	public String getBigarea() {
		return bigarea;
	}
	/**
	 * The Date object is returned and stored by reference, so changing it later also changes this
	 * row's value.
	 */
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
	public void setBigarea(String bigarea) {
		this.bigarea = bigarea;
	}
	public String getBigManager() {
		return bigManager;
	}
	public void setBigManager(String bigManager) {
		this.bigManager = bigManager;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAreaManager() {
		return areaManager;
	}
	public void setAreaManager(String areaManager) {
		this.areaManager = areaManager;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityManager() {
		return cityManager;
	}
	public void setCityManager(String cityManager) {
		this.cityManager = cityManager;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getMarketer() {
		return marketer;
	}
	public void setMarketer(String marketer) {
		this.marketer = marketer;
	}
	public String getPartner1() {
		return partner1;
	}
	public void setPartner1(String partner1) {
		this.partner1 = partner1;
	}
	public String getPartner1M() {
		return partner1M;
	}
	/**
	 * Setters for the suffixed partner fields take lowercase-suffix parameter names but still
	 * write the matching field, for example partner1m into partner1M.
	 */
	public void setPartner1M(String partner1m) {
		partner1M = partner1m;
	}
	public String getPartner1D() {
		return partner1D;
	}
	public void setPartner1D(String partner1d) {
		partner1D = partner1d;
	}
	public String getPartner1No() {
		return partner1No;
	}
	public void setPartner1No(String partner1No) {
		this.partner1No = partner1No;
	}
	public String getPartner2() {
		return partner2;
	}
	public void setPartner2(String partner2) {
		this.partner2 = partner2;
	}
	public String getPartner2F() {
		return partner2F;
	}
	public void setPartner2F(String partner2f) {
		partner2F = partner2f;
	}
	public String getPartner2M() {
		return partner2M;
	}
	public void setPartner2M(String partner2m) {
		partner2M = partner2m;
	}
	public String getPartner3() {
		return partner3;
	}
	public void setPartner3(String partner3) {
		this.partner3 = partner3;
	}
	public String getPartner3F() {
		return partner3F;
	}
	public void setPartner3F(String partner3f) {
		partner3F = partner3f;
	}
	public String getPartner3M() {
		return partner3M;
	}
	public void setPartner3M(String partner3m) {
		partner3M = partner3m;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getIsmember() {
		return ismember;
	}
	public void setIsmember(String ismember) {
		this.ismember = ismember;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSaleMode() {
		return saleMode;
	}
	public void setSaleMode(String saleMode) {
		this.saleMode = saleMode;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSubType() {
		return subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	/**
	 * Returns null when no size was set, so callers doing arithmetic need to check for null first.
	 */
	public java.lang.Double getMianji() {
		return mianji;
	}
	public void setMianji(java.lang.Double mianji) {
		this.mianji = mianji;
	}
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	public String getPartner2No() {
		return partner2No;
	}
	public void setPartner2No(String partner2No) {
		this.partner2No = partner2No;
	}
	/**
	 * partner3No completes the third partner group with partner3, partner3F and partner3M.
	 */
	public String getPartner3No() {
		return partner3No;
	}
	public void setPartner3No(String partner3No) {
		this.partner3No = partner3No;
	}
    
        
	
}
