/*
 * Holds one shop and the state of its application as a bean over BaseEntity's stamps. Place and
 * kind are stored as ids and codes, and each is resolved to display text by its own getter at call
 * time. The parent dealer goes through the partner lookup, big area and area through the region
 * lookup, and province, city, county, shop type, subtype, terminal level and promotion mode each
 * through a named code list. initialize gives a fresh shop its defaults, and the setters fill in
 * the rest.
 */
package com.garlalin.crm.entity.base;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Base of the shop (store) entity: its identity, place, classification and the state of its
 * add or edit application. The *Name getters resolve codes through Cache.
 */
public class BaseShop extends BaseEntity {

	private String id;
	/**
	 * shopName and shopType are separate from the inherited name and type; setting one pair leaves
	 * the other unchanged.
	 */
	private String shopName;
	private String shopNumber;
	/**
	 * Holds a code of the TCBJ_STORE_TYPE list, and shopClassify holds one of TCBJ_STORE_SUBTYPE;
	 * getShopTypeName and getShopClassifyName turn them into text.
	 */
	private String shopType;
	private String shopClassify;
	private String shopTel;
	/**
	 * An id looked up with Cache.getPartnerName, so the parent dealer is held as a partner.
	 */
	private String parentDealerId;
	private String salseManId;
	/**
	 * bigAreaId and areaId go through the same region lookup, while provinceId, cityId and
	 * countyId each go through their own code list.
	 */
	private String bigAreaId;
	private String areaId;
	private String provinceId;
	private String cityId;
	private String countyId;
	private String addressDetails;
	/**
	 * Both flags are Strings set to "N" by initialize, so they must be compared as text; before
	 * initialize runs they are null.
	 */
	private String isMenberShop;
	private String isReceiveAllot;
	private String outerClientNo;
	private String terminalLevel;
	private String promotionMode;
	private Long promotionNumber;
	private Long shoppeNumber;
	private Long latitude;
	private Long longitude;
	private Double shopTotalArea;
	private Double shopBrandArea;
	private Date startDate;
	private Date endDate;
	/**
	 * applyType, approveState and approveRemark are changed only through their setters; initialize
	 * leaves them as they were.
	 */
	private String applyType;
	private String approveState;
	private String approveRemark;
	private String siebelShopIdNew;
	private String delIds;
	private String parStrAssign;
	/**
	 * auditorId and auditDate are written only through their setters. No method here stamps them,
	 * unlike the creator and updater stamps that BaseEntity fills from an Employee.
	 */
	private String auditorId;
	private Date auditDate;

	/**
	 * Sets the defaults of a new shop application and returns this shop.
	 */
	public BaseShop initialize() {
		// Only these three fields change, and id, applyType, approveState and the rest keep
		// whatever they held. Calling it on a loaded shop therefore resets only the flags and the
		// start date.
		setIsMenberShop("N");
		setIsReceiveAllot("N");
		// The date comes from DateUtils.now, the same source BaseEntity uses for its create and
		// update stamps.
		setStartDate(DateUtils.now());
		return this;
	}

	/**
	 * Resolved at each call from parentDealerId; no name is cached in the shop, so changing the id
	 * changes the answer on the next call.
	 */
	public String getParentDealerName() {
		return Cache.getPartnerName(getParentDealerId());
	}

	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaId());
	}

	public String getAreaName() {
		return Cache.getRegionsName(getAreaId());
	}

	public String getProvinceName() {
		// The key names the code list. Province, city and county codes are read from three
		// separate lists, so each code is looked up only in the list of its own level.
		return Cache.getItemName("STATE_ABBREV", getProvinceId());
	}

	public String getCityName() {
		return Cache.getItemName("TCBJ_CITY", getCityId());
	}

	public String getCountyName() {
		return Cache.getItemName("COUNTY", getCountyId());
	}

	public String getShopTypeName() {
		return Cache.getItemName("TCBJ_STORE_TYPE", getShopType());
	}

	public String getShopClassifyName() {
		return Cache.getItemName("TCBJ_STORE_SUBTYPE", getShopClassify());
	}

	public String getTerminalLevelName() {
		return Cache.getItemName("TCBJ_TERMIMAL_LEVEL", getTerminalLevel());
	}

	public String getPromotionModeName() {
		return Cache.getItemName("TCBJ_PROMOTION_MODE", getPromotionMode());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(String shopNumber) {
		this.shopNumber = shopNumber;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getShopClassify() {
		return shopClassify;
	}

	public void setShopClassify(String shopClassify) {
		this.shopClassify = shopClassify;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getParentDealerId() {
		return parentDealerId;
	}

	public void setParentDealerId(String parentDealerId) {
		this.parentDealerId = parentDealerId;
	}

	public String getSalseManId() {
		return salseManId;
	}

	public void setSalseManId(String salseManId) {
		this.salseManId = salseManId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getAddressDetails() {
		return addressDetails;
	}

	public void setAddressDetails(String addressDetails) {
		this.addressDetails = addressDetails;
	}

	public String getIsMenberShop() {
		return isMenberShop;
	}

	public void setIsMenberShop(String isMenberShop) {
		this.isMenberShop = isMenberShop;
	}

	public String getIsReceiveAllot() {
		return isReceiveAllot;
	}

	public void setIsReceiveAllot(String isReceiveAllot) {
		this.isReceiveAllot = isReceiveAllot;
	}

	public String getOuterClientNo() {
		return outerClientNo;
	}

	public void setOuterClientNo(String outerClientNo) {
		this.outerClientNo = outerClientNo;
	}

	public String getTerminalLevel() {
		return terminalLevel;
	}

	public void setTerminalLevel(String terminalLevel) {
		this.terminalLevel = terminalLevel;
	}

	public String getPromotionMode() {
		return promotionMode;
	}

	public void setPromotionMode(String promotionMode) {
		this.promotionMode = promotionMode;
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

	public Long getLatitude() {
		return latitude;
	}

	public void setLatitude(Long latitude) {
		this.latitude = latitude;
	}

	public Long getLongitude() {
		return longitude;
	}

	public void setLongitude(Long longitude) {
		this.longitude = longitude;
	}

	public Double getShopTotalArea() {
		return shopTotalArea;
	}

	public void setShopTotalArea(Double shopTotalArea) {
		this.shopTotalArea = shopTotalArea;
	}

	public Double getShopBrandArea() {
		return shopBrandArea;
	}

	public void setShopBrandArea(Double shopBrandArea) {
		this.shopBrandArea = shopBrandArea;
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

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getApproveState() {
		return approveState;
	}

	public void setApproveState(String approveState) {
		this.approveState = approveState;
	}

	public String getApproveRemark() {
		return approveRemark;
	}

	public void setApproveRemark(String approveRemark) {
		this.approveRemark = approveRemark;
	}

	public String getSiebelShopIdNew() {
		return siebelShopIdNew;
	}

	public void setSiebelShopIdNew(String siebelShopIdNew) {
		this.siebelShopIdNew = siebelShopIdNew;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getParStrAssign() {
		return parStrAssign;
	}

	public void setParStrAssign(String parStrAssign) {
		this.parStrAssign = parStrAssign;
	}

	public String getAuditorId() {
		return auditorId;
	}

	public void setAuditorId(String auditorId) {
		this.auditorId = auditorId;
	}

	public Date getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}
}
