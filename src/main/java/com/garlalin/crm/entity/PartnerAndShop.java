/*
 * Holds one row of a joint audit of dealer master data and shops, flattened so that a store or a
 * partner fits the same fields, with type telling which. The constructors copy a Shop or a
 * PartnerRecord in, and updateShop and updatePartner overwrite an existing row the same way. The
 * update methods also record the source system and set both interface flags back to "0". Every one
 * of these paths resolves the parent partner through initParentPartner first and only then looks
 * up its number, because that lookup reads the id just chosen. The name getters turn stored codes
 * into display labels, some of them through the shared Cache lookup tables.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

/**
 * 经销商主数据跟店铺一起审核时用到
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerAndShop {
	private String id;
	private String crmId;          // 对应shop.id
	private String area;           // 大区里的大分区
	private String city;           // 大区里的地级城市
	private String county;         // 大区里的区县
	private String isMenberShop;  
	private String province;       // 大区里的省份
	private String name;
	private String shortName;
	private String no;
	private String superiorShopId;
	private String addressDetails;
	private String bigArea;        // 服务大区
	private String shopClassify;
	private String shopType;
	private Date startDate;
	private Date endDate;
	private String shopTel;
	private String approveRemark;
	private String auditorId;
	private Date auditDate;
	private String parentPartnerId;
	private String parentPartnerNo;
	private String siebelShopId;
	private String approveState;
	private String applyType;
	private String phone;
	/**
	 * Both interface flags start at "0". The constructors rely on this default, while the update
	 * methods set the flags to "0" again explicitly.
	 */
	private String dssIfaceFlag = "0";
	private String sfaIfaceFlag = "0";
	private String type;                // 类型：Store / Partner
	private Date createDt;
	private String createdBy;
	private Date lastUpdateDt;
	private String lastUpdBy;
	
	private String terminalLevel;
	private Long latitude;    
	private Long longitude;             
	private Double shopTotalArea;
	private Double shopBrandArea;
	private String promotionMode;
	private String outerClientNo;      // 外部客户系统中的客户编号
	private Long promotionNumber;
	private Long shoppeNumber;
	private String isReceiveAllot;    //是否接受货源调配
	private String sourceSystem;       // 来源系统
	/**
	 * Set to "Y" when the chosen parent or that parent's own parent is an org, and to "N"
	 * otherwise. Only initParentPartner and the setter write it.
	 */
	private String isTopPartner;
	
	private String orgId;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public PartnerAndShop() {}
	
	/**
	 * Builds a Store row from a shop and sets lastUpdateDt to now. sourceSystem, shortName, phone,
	 * the auditor fields and the creation stamps stay null.
	 */
	public PartnerAndShop(Shop shop) {
		this.type = "Store";
		this.bigArea = shop.getBigAreaName();
		this.area = shop.getAreaName();
		this.city = shop.getCityName();
		this.county = shop.getCountyName();
		
		// initParentPartner must run before the CSN lookup on the next line, because that lookup
		// keys off the parentPartnerId set here. Swapping the two lines would look up a stale or
		// null id.
		this.initParentPartner(Cache.getPartner(shop.getParentDealerId()));
		this.parentPartnerNo = Cache.getPartnerCSN(this.parentPartnerId);
		
		this.province = shop.getProvinceName();
		this.crmId = shop.getId();
		this.name = shop.getShopName();
		this.no = shop.getShopNumber();
		this.siebelShopId = shop.getSiebelShopId();
		this.shopTel = shop.getShopTel();
		this.shopType = shop.getShopTypeName();
		this.shopClassify = shop.getShopClassifyName();
		this.isMenberShop = shop.getIsMenberShop();
		this.startDate = shop.getStartDate();
		this.endDate = shop.getEndDate();
		this.applyType = shop.getApplyType();
		this.approveState = shop.getApproveState();
		this.addressDetails = shop.getAddressDetails();
		this.lastUpdateDt = new Date();
		this.terminalLevel = shop.getTerminalLevelName();
		this.latitude = shop.getLatitude();
		this.longitude = shop.getLongitude();
		this.shopTotalArea = shop.getShopTotalArea();
		this.shopBrandArea = shop.getShopBrandArea();
		this.promotionMode = shop.getPromotionMode();
		this.outerClientNo = shop.getOuterClientNo();
		this.promotionNumber = shop.getPromotionNumber();
		this.shoppeNumber = shop.getShoppeNumber();
		this.isReceiveAllot = shop.getIsReceiveAllot();
	}
	
	/**
	 * Rewrites this row from a shop the way the Shop constructor does. The difference is that the
	 * current big area and area are kept when the shop's names are null or empty. City and county
	 * are always overwritten, even with null.
	 */
	public void updateShop(Shop shop, String sourceSystem) {
		this.type = "Store";
		this.sourceSystem = sourceSystem;
		if (StringUtils.isNotEmpty(shop.getBigAreaName()))  this.bigArea = shop.getBigAreaName();
		if (StringUtils.isNotEmpty(shop.getAreaName()))  this.area = shop.getAreaName();
		this.city = shop.getCityName();
		this.county = shop.getCountyName();
		
		this.initParentPartner(Cache.getPartner(shop.getParentDealerId()));
		this.parentPartnerNo = Cache.getPartnerCSN(this.parentPartnerId);
		
		this.province = shop.getProvinceName();
		this.crmId = shop.getId();
		this.name = shop.getShopName();
		this.no = shop.getShopNumber();
		this.siebelShopId = shop.getSiebelShopId();
		this.shopTel = shop.getShopTel();
		this.shopType = shop.getShopTypeName();
		this.shopClassify = shop.getShopClassifyName();
		this.isMenberShop = shop.getIsMenberShop();
		this.startDate = shop.getStartDate();
		this.endDate = shop.getEndDate();
		this.applyType = shop.getApplyType();
		this.approveState = shop.getApproveState();
		this.addressDetails = shop.getAddressDetails();
		this.lastUpdateDt = new Date();
		// Each update sets both interface flags back to "0", whatever they held before.
		this.dssIfaceFlag = "0";
		this.sfaIfaceFlag = "0";
		this.terminalLevel = shop.getTerminalLevelName();
		this.latitude = shop.getLatitude();
		this.longitude = shop.getLongitude();
		this.shopTotalArea = shop.getShopTotalArea();
		this.shopBrandArea = shop.getShopBrandArea();
		this.promotionMode = shop.getPromotionMode();
		this.outerClientNo = shop.getOuterClientNo();
		this.promotionNumber = shop.getPromotionNumber();
		this.shoppeNumber = shop.getShoppeNumber();
		this.isReceiveAllot = shop.getIsReceiveAllot();
	}
	
	/**
	 * Builds a Partner row from a partner record. lastUpdBy comes from the record's last updater,
	 * and shortName and phone are filled here, which the shop path never does.
	 */
	public PartnerAndShop(PartnerRecord partner) {
		this.type = "Partner";
		this.crmId = partner.getId();
		this.bigArea = partner.getBigAreaName();
		this.area = partner.getAreaName();
		this.province = partner.getProvinceName();
		this.city = partner.getCityName();
		this.county = partner.getCountyName();
		this.initParentPartner(Cache.getPartner(partner.getParentPartnerId()));
		this.parentPartnerNo = Cache.getPartnerCSN(this.getParentPartnerId());
		this.name = partner.getName();
		this.no = partner.getNo();
		this.shortName = partner.getShortName();
		this.startDate = partner.getStartDt();
		this.endDate = partner.getEndDt();
		this.phone = partner.getPhone();
		this.applyType = partner.getApplyType();
		this.approveState = partner.getApplyState();
		this.addressDetails = partner.getAddress();
		this.lastUpdateDt = new Date();
		this.lastUpdBy = partner.getLastUpdatorId();
		this.outerClientNo = partner.getClientAppNo();
		// shopType is the TCBJ_STORE_TYPE item name looked up with the record's tax number as the
		// key.
		this.shopType = Cache.getItemName("TCBJ_STORE_TYPE", partner.getTaxNo());
	}
	
	/**
	 * Copies the same fields as the PartnerRecord constructor and also sets the source system and
	 * resets both interface flags. Unlike updateShop, it overwrites big area and area even when
	 * they are empty.
	 */
	public void updatePartner(PartnerRecord partner, String sourceSystem) {
		this.type = "Partner";
		this.sourceSystem = sourceSystem;
		this.crmId = partner.getId();
		this.bigArea = partner.getBigAreaName();
		this.area = partner.getAreaName();
		this.province = partner.getProvinceName();
		this.city = partner.getCityName();
		this.county = partner.getCountyName();
		this.initParentPartner(Cache.getPartner(partner.getParentPartnerId()));
		this.parentPartnerNo = Cache.getPartnerCSN(this.getParentPartnerId());
		this.name = partner.getName();
		this.no = partner.getNo();
		this.shortName = partner.getShortName();
		this.startDate = partner.getStartDt();
		this.endDate = partner.getEndDt();
		this.phone = partner.getPhone();
		this.applyType = partner.getApplyType();
		this.approveState = partner.getApplyState();
		this.addressDetails = partner.getAddress();
		this.lastUpdateDt = new Date();
		this.lastUpdBy = partner.getLastUpdatorId();
		this.outerClientNo = partner.getClientAppNo();
		this.dssIfaceFlag = "0";
		this.sfaIfaceFlag = "0";
		this.shopType = Cache.getItemName("TCBJ_STORE_TYPE", partner.getTaxNo());
	}
	
	
	/**
	 * Stamps both creation and last update with the fixed user id "0-1" and the current time. Each
	 * date comes from its own new Date, so the two stamps can differ by a few milliseconds.
	 */
	public void fillInitData(Employee e) {
		this.setCreatedBy("0-1");
		this.setLastUpdBy("0-1");
		this.setCreateDt(new Date());
		this.setLastUpdateDt(new Date());
	}
	
	/**
	 * Sets the defaults for a fresh row: not a member shop, starting now. It returns this so the
	 * call can be chained after construction.
	 */
	public PartnerAndShop initialize() {		
		this.setIsMenberShop("N");
		this.setStartDate(DateUtils.now());
		return this;
	}
	
	/**
	 * Only the exact value "Y" yields 是. Null, "N" or any other code yields 否.
	 */
	public String getIsMenberShopName() {
		return "Y".equals(this.getIsMenberShop()) ? "是" : "否";
	}
	
	public String getSuperiorShopId() {
		return this.superiorShopId;
	}
	public void setSuperiorShopId(String superiorShopId) {
		this.superiorShopId = superiorShopId;
	}
	public String getAddressDetails() {
		return addressDetails;
	}
	public void setAddressDetails(String addressDetails) {
		this.addressDetails = addressDetails;
	}
	public String getShopClassify() {
		return shopClassify;
	}
	public void setShopClassify(String shopClassify) {
		this.shopClassify = shopClassify;
	}	
	/**
	 * Looks up the stored shopClassify value in the cached TCBJ_STORE_SUBTYPE item table.
	 */
	public String getShopClassifyName() {
		return Cache.getItemName("TCBJ_STORE_SUBTYPE", this.getShopClassify());
	}
	public String getShopType() {
		return shopType;
	}
	public void setShopType(String shopType) {
		this.shopType = shopType;
	}
	/**
	 * Looks up the stored shopType value in the cached TCBJ_STORE_TYPE item table.
	 */
	public String getShopTypeName() {
		return Cache.getItemName("TCBJ_STORE_TYPE", this.getShopType());
	}
	public Date getStartDate() {
		return startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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
	public String getAuditorId() {
		return auditorId;
	}
	public void setAuditorId(String auditorId) {
		this.auditorId = auditorId;
	}
    public Date getAuditDate() {
		return auditDate;
	}
    public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}
    public Date getCreateDt() {
		return createDt;
	}
	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}
	/**
	 * Maps the state code to a Chinese label wrapped in a span, so "2" gives "<span>审批通过</span>".
	 * A null or empty state counts as draft, the same as "0", and any unlisted code such as "5"
	 * gives 未知.
	 */
	public String getApproveStateName() {
		String state = this.approveState;
		String name = "未知";
		if (StringUtils.isEmpty(state) || state.equals("0")) name = "草稿";
		else if (state.equals("1")) name = "待审批";
		else if (state.equals("2")) name = "审批通过";
		else if (state.equals("3")) name = "审批不通过";
		else if (state.equals("9")) name = "作废";
		
		StringBuilder builder = new StringBuilder();
		builder.append("<span>").append(name).append("</span>");
		return builder.toString();
	}
	public String getSiebelShopId() {
		return siebelShopId;
	}
	public void setSiebelShopId(String siebelShopId) {
		this.siebelShopId = siebelShopId;
	}
	/**
	 * Null gives 未知, "1" gives 新增, and any other value, including an empty string, gives 修改. Each
	 * result is wrapped in a span the same way as getApproveStateName.
	 */
	public String getApplyTypeName() {
		String name = "未知";
		if (applyType == null) {
			StringBuilder builder = new StringBuilder();
			builder.append("<span>").append(name).append("</span>");
			return builder.toString();
		}
		
		if (applyType.equals("1")) name = "新增";
		else name = "修改";
		
		StringBuilder builder = new StringBuilder();
		builder.append("<span>").append(name).append("</span>");
		return builder.toString();
	}
	/**
	 * Resolves auditorId to a display name through the employee cache.
	 */
	public String getAuditorName() {
		return Cache.getEmployeeName(this.getAuditorId());
	}
	
	/**
	 * Returns true only when approveState equals the draft or notpass value of
	 * ShopEnum.ApproveState. A null or empty state returns false before any equals call is made.
	 */
	public boolean getCanedit() {
		if (StringUtils.isEmpty(approveState)) return false;
		if (approveState.equals(ShopEnum.ApproveState.draft.getValue()) || approveState.equals(ShopEnum.ApproveState.notpass.getValue())) return true;
		return false;
	}
	
	/**
	 * Applies the same rule as getCanedit, so a row can be deleted exactly when it can be edited.
	 */
	public boolean getCandelete() {
		if (StringUtils.isEmpty(approveState)) return false;
		if (approveState.equals(ShopEnum.ApproveState.draft.getValue()) || approveState.equals(ShopEnum.ApproveState.notpass.getValue())) return true;
		return false;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getIsMenberShop() {
		return isMenberShop;
	}

	public void setIsMenberShop(String isMenberShop) {
		this.isMenberShop = isMenberShop;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getBigArea() {
		return bigArea;
	}

	public void setBigArea(String bigArea) {
		this.bigArea = bigArea;
	}

	public String getParentPartnerId() {
		return parentPartnerId;
	}

	public void setParentPartnerId(String parentPartnerId) {
		this.parentPartnerId = parentPartnerId;
	}

	public String getParentPartnerNo() {
		return parentPartnerNo;
	}

	public void setParentPartnerNo(String parentPartnerNo) {
		this.parentPartnerNo = parentPartnerNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDssIfaceFlag() {
		return dssIfaceFlag;
	}

	public void setDssIfaceFlag(String dssIfaceFlag) {
		this.dssIfaceFlag = dssIfaceFlag;
	}

	public String getSfaIfaceFlag() {
		return sfaIfaceFlag;
	}

	public void setSfaIfaceFlag(String sfaIfaceFlag) {
		this.sfaIfaceFlag = sfaIfaceFlag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdBy() {
		return lastUpdBy;
	}

	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getCrmId() {
		return crmId;
	}

	public void setCrmId(String crmId) {
		this.crmId = crmId;
	}

	public String getTerminalLevel() {
		return terminalLevel;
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

	public String getPromotionMode() {
		return promotionMode;
	}

	public void setPromotionMode(String promotionMode) {
		this.promotionMode = promotionMode;
	}

	public String getOuterClientNo() {
		return outerClientNo;
	}

	public void setOuterClientNo(String outerClientNo) {
		this.outerClientNo = outerClientNo;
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

	public String getIsReceiveAllot() {
		return isReceiveAllot;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public void setIsReceiveAllot(String isReceiveAllot) {
		this.isReceiveAllot = isReceiveAllot;
	}

	/**
	 * Chooses the parent partner to store by climbing the cached partner tree upward from the
	 * given parent. The argument and each ancestor it consults must be non-null, because their
	 * methods are called without checks.
	 */
	public void initParentPartner(Partner parentPartner) {
		
		// 直接上级或其上级是组织时，直接上级即为顶级经销商(isTopPartner = Y)；
		// 否则向上查找，取组织下一层的经销商作为上级(isTopPartner = N)
		
		Partner partnerOrg1 = Cache.getPartner(parentPartner.getParentPartnerId());
		// Top case: if the parent P is an org, or P's own parent is an org, then P itself becomes
		// the stored parent and isTopPartner becomes Y.
		if (parentPartner.isOrg() || partnerOrg1.isOrg()) {
			this.parentPartnerId = parentPartner.getId();
			this.isTopPartner = "Y"; 
		} else {
			// Otherwise it climbs up to three more levels and keeps the partner sitting just under
			// the first org it meets. For example, with the chain P, A, O where only O is an org,
			// parentPartnerId becomes A's id.
			Partner partnerOrg2 = Cache.getPartner(partnerOrg1.getParentPartnerId());
			if (partnerOrg2.isOrg()) this.parentPartnerId = partnerOrg1.getId();
			else {
				Partner partner3 = Cache.getPartner(partnerOrg2.getParentPartnerId());
				if (partner3.isOrg()) this.parentPartnerId = partnerOrg2.getId();
				else {
					Partner partner4 = Cache.getPartner(partner3.getParentPartnerId());
					// When none of these ancestors is an org, parentPartnerId keeps whatever value
					// it held before this call.
					if (partner4.isOrg()) this.parentPartnerId = partner3.getId();
				}
			}
			// Every non-top case sets isTopPartner to N, whether or not a parent id was found.
			this.isTopPartner = "N";
		}
	}

	public String getIsTopPartner() {
		return isTopPartner;
	}

	public void setIsTopPartner(String isTopPartner) {
		this.isTopPartner = isTopPartner;
	}
}
