/*
 * Holds the search criteria for shops and the shop, shop-dealer and cooperation fields, as a
 * getter/setter bean. Most fields are stored as codes or ids. Several get...Name methods turn them
 * into display labels when called, by looking up a code in a named Cache dictionary, or a region
 * id through Cache.getRegionsName. getSalesName instead fetches ShopService from the application
 * context to resolve the salesman id. Because the labels are derived on each call, they follow the
 * current code values and are never stored.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class ShopCondition {

	public String getParentDealerName() {
		return parentDealerName;
	}

	public void setParentDealerName(String parentDealerName) {
		this.parentDealerName = parentDealerName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	private String parentDealerId; // 所属经销商
	private String shopType; // 网点类型
	private String partnerId; // 经销商
	private String employeeId;
	private String name; // 姓名
	private String shopNumber; // 网点编号
	private Date createDtS; // 创建日期起
	private Date createDtE; // 创建日期止
	private String applyType;
	private String bigAreaId; // 大区
	private String areaId; // 区域
	private String provinceId; // 省份
	private String cityId; // 城市
	private String countyId; // 区县
	private String userId;
	/**
	 * These three fields are public and also have accessors; both paths read and write the same
	 * field.
	 */
	public String shopNo;
	public String shopName;
	public String formSign;
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * setOrg and setIsOrg both write isOrg, which is read back through getIsOrg.
	 */
	public void setOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}
	/**
	 * As a primitive, isOrg is false until set.
	 */
	private boolean isOrg;

	private AuditState auditState;
	private String auditType;
	/**
	 * pageno and rowsize are Integer objects, so they stay null when never set.
	 */
	private Integer pageno;
	private Integer rowsize;
	private String parentDealerName;

	/**
	 * A shop's audit is either being handled (dealing) or finished (dealed).
	 */
	public static enum AuditState {
		dealing, dealed;
	}

	public String getParentDealerId() {
		return parentDealerId;
	}

	public void setParentDealerId(String parentDealerId) {
		this.parentDealerId = parentDealerId;
	}

	public java.lang.String getShopType() {
		return shopType;
	}

	public void setShopType(java.lang.String shopType) {
		this.shopType = shopType;
	}

	/**
	 * Looks up the label for the current shopType code in the "TCBJ_STORE_TYPE" dictionary;
	 * changing shopType changes the result.
	 */
	public java.lang.String getShopTypeName() {
		return Cache.getItemName("TCBJ_STORE_TYPE", getShopType());
	}
	
	/**
	 * Reads promotionMode, which is declared with the dealer fields further down, and looks it up
	 * in the "TCBJ_PROMOTION_MODE" dictionary.
	 */
	public java.lang.String getPromotionModeName() {
		return Cache.getItemName("TCBJ_PROMOTION_MODE", getPromotionMode());
	}

	public java.lang.String getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(java.lang.String shopNumber) {
		this.shopNumber = shopNumber;
	}

	public java.lang.String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(java.lang.String partnerId) {
		this.partnerId = partnerId;
	}

	public java.lang.String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(java.lang.String employeeId) {
		this.employeeId = employeeId;
	}

	public java.lang.String getName() {
		return name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public java.util.Date getCreateDtS() {
		return createDtS;
	}

	public void setCreateDtS(java.util.Date createDtS) {
		this.createDtS = createDtS;
	}

	public java.util.Date getCreateDtE() {
		return createDtE;
	}

	public void setCreateDtE(java.util.Date createDtE) {
		this.createDtE = createDtE;
	}

	public AuditState getAuditState() {
		return auditState;
	}

	public void setAuditState(AuditState auditState) {
		this.auditState = auditState;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public java.lang.String getApplyType() {
		return applyType;
	}

	public void setApplyType(java.lang.String applyType) {
		this.applyType = applyType;
	}

	public java.lang.String getBigAreaId() {
		return bigAreaId;
	}
	/**
	 * Region-level names come from Cache.getRegionsName rather than a named item dictionary;
	 * getAreaName below works the same way.
	 */
	public java.lang.String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaId());
	}

	public void setBigAreaId(java.lang.String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public java.lang.String getAreaId() {
		return areaId;
	}
	public java.lang.String getAreaName() {
		return Cache.getRegionsName(getAreaId());
	}

	public void setAreaId(java.lang.String areaId) {
		this.areaId = areaId;
	}

	public java.lang.String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(java.lang.String provinceId) {
		this.provinceId = provinceId;
	}

	public java.lang.String getProvinceName() {
		// Province, city and county each use their own dictionary: "STATE_ABBREV", "TCBJ_CITY" and
		// "COUNTY".
		return Cache.getItemName("STATE_ABBREV", getProvinceId());
	}

	public java.lang.String getCityId() {
		return cityId;
	}

	public void setCityId(java.lang.String cityId) {
		this.cityId = cityId;
	}

	public java.lang.String getCityName() {
		return Cache.getItemName("TCBJ_CITY", getCityId());
	}

	public java.lang.String getCountyId() {
		return countyId;
	}

	public void setCountyId(java.lang.String countyId) {
		this.countyId = countyId;
	}

	public java.lang.String getCountyName() {
		return Cache.getItemName("COUNTY", getCountyId());
	}

	public boolean getIsOrg() {
		return isOrg;
	}

	public void setIsOrg(boolean isOrg) {
		this.isOrg = isOrg;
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

	public String getFormSign() {
		return formSign;
	}

	public void setFormSign(String formSign) {
		this.formSign = formSign;
	}

	/**
	 * 网点信息
	 */
	private String shopTotalArea;//店售面积
	private String terminalLevel;//终端等级
	/**
	 * Latitude and longitude are held as Long, so they carry only whole numbers.
	 */
	private Long latitude;//纬度
	private Long longitude;//经度
	private Double shopBrandArea;//品牌陈列面积
	private String addressDetails;//详细地址
	private String salseManId;//业务员
	private String shopTel;//店铺电话
	
	public String getShopTotalArea() {
		return shopTotalArea;
	}

	public void setShopTotalArea(String shopTotalArea) {
		this.shopTotalArea = shopTotalArea;
	}
	public String getTerminalLevel() {
		return terminalLevel;
	}
	
	public java.lang.String getTerminalLevelName() {
		// Terminal level labels come from the "TCBJ_TERMIMAL_LEVEL" dictionary, spelled as shown.
		return Cache.getItemName("TCBJ_TERMIMAL_LEVEL", getTerminalLevel());
	}

	public void setTerminalLevel(String terminalLevel) {
		this.terminalLevel = terminalLevel;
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

	public Double getShopBrandArea() {
		return shopBrandArea;
	}

	public void setShopBrandArea(Double shopBrandArea) {
		this.shopBrandArea = shopBrandArea;
	}

	public String getAddressDetails() {
		return addressDetails;
	}

	public void setAddressDetails(String addressDetails) {
		this.addressDetails = addressDetails;
	}

	public String getSalseManId() {
		return salseManId;
	}

	public void setSalseManId(String salseManId) {
		this.salseManId = salseManId;
	}
	
	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	
	/**
	 * 网点经销商信息
	 */
	private String shopClassify;//网点分类
	private Date startDate;//合作期限起
	private Date endDate;//合作期限止
	private String promotionMode;//促销模式
	private Long promotionNumber;//导购数量
	private Long shoppeNumber;//商超数量
	private String isMenberShop;//是否会员店
	private String isReceiveAllot;//是否接收调拨
	private String outerClientNo;//外部客户编号
	
	
	public String getShopClassify() {
		return shopClassify;
	}
	
	public java.lang.String getShopClassifyName() {
		// The shop classification label comes from the "TCBJ_STORE_SUBTYPE" dictionary.
		return Cache.getItemName("TCBJ_STORE_SUBTYPE", getShopClassify());
	}

	public void setShopClassify(String shopClassify) {
		this.shopClassify = shopClassify;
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

	public String getIsMenberShop() {
		return isMenberShop;
	}
	
	public java.lang.String getIsMenberShopName() {
		// Only the exact string "Y" gives 是; null, "N", "y" or any other value gives 否.
		return "Y".equals(getIsMenberShop())?"是":"否";
	}

	public void setIsMenberShop(String isMenberShop) {
		this.isMenberShop = isMenberShop;
	}

	public String getIsReceiveAllot() {
		return isReceiveAllot;
	}
	
	public java.lang.String getIsReceiveAllotName() {
		// Same rule as the member-shop label: only exact "Y" gives 是, anything else gives 否.
		return "Y".equals(getIsReceiveAllot())?"是":"否";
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
	
	
	//获取业务员名称
	public String getSalesName() {
		// This class has no injected fields, so it asks the application context for ShopService on
		// every call.
		ShopService service = ApplicationContextUtils.getContext().getBean(ShopService.class);
		String salesmanName = "";
		// When salseManId is null or empty, the method returns "" without calling the service.
		if(StringUtils.isNotEmpty(getSalseManId())) {
			salesmanName = service.getSalesManName(getSalseManId());
		}
		return salesmanName;
	}
	
}
