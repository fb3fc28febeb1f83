/*
 * Holds one partner record with its region, manager, contract, invoicing, freeze, gift, packing
 * and application-approval fields. fillInitData stamps the creator and updater when a record is
 * created, and updateLastData stamps the updater on an edit; both take the acting Employee.
 * initialize() separately overwrites a set of business fields with defaults and returns the same
 * object. Many code or ID fields have a paired ...Name getter that turns the stored value into
 * display text through static Cache lookups, so these getters read shared cache state on every
 * call. The applyState string drives getApplyStateName, getCanedit and getCandelete.
 */
package com.garlalin.crm.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.UUIDUtils;

import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Unknown JSON properties are ignored on deserialization. A payload that carries back the derived
 * ...Name properties, which have no setters here, therefore does not fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BasePartner extends BaseEntity {
	public String id;
	public String name;
	public String no;							//用户编号/经销商编号
	private String shortName;
	private String saleChannelTypeCode;			
	private String areaCode;					  	//大区编码
	private String bigAreaCode;						//大区平台编码
	private String areaManagerId;						//大区经理ID
	private String bigAreaManagerId;					//大区平台经理ID
	private String cityManagerId;						//区域经理ID
	private String marketManagerId;						//市场经理ID
	/**
	 * initialize sets this to 1. It sits beside isAdditionalCal, which initialize sets to "N".
	 */
	private Double additionalRatio;					//附加运费比例
	private String isAdditionalCal;					//是否计算附加运费
	private String provinceCode;						//省/自治区
	private String cityCode;							//城市   代码
	private String countryCode;						//国家/区域
	private String countyCode;							//区/县
	private String creditLevelCode;					//信用等级
	private String currencyCode;						//币种  
	private String deliveryLevelCode;					//抄送等级  交货优先级
	private Date endDt;						//	合同结束  
	private String invoiceTypeCode;					//发票类型 
	private String isCreditManaged;					//是否信用控制  
	private String isDeliveryFreezed;					//是否抄送冻结  
	private String isInvoiceFreezed;					//是否开发票冻结  
	private String isOrderFreezed;					//是否订单冻结  
	private String isStockReceived;					//是否允许组织转移  
	private String isStockShow;						//是否允许库存可见  
	private String orderTypeCode;						//订单类型  
	private String orgTypeCode;						//机构类型  
	public String clientAppNo;						//询价单编号
	private String parentPartnerId;					//上级客户
	private String purchaseSaleCode;					//采购方式
	private String rtnOrderTypeCode;					//经销商返回订单类型
	private String saleTax;							//销售税率  
	private String settlementModeCode;				//结算方式
	private String siebelId;							//SAP编号
	private Date startDt;						//合同开始	
	private String stockReceiveTypeCode;				//组织转移方式
	/**
	 * getTaxNoName matches this value against the valid "channel" dispositions, not a tax table.
	 */
	private String taxNo;								//渠道类型   
	private Long transportOnlineCode;					//交货运输方式
	private String isReport;						//报备
	private String fax;								//负责人传真
	private String phone;							//负责人电话
	private String address;							//负责人地址	
	private String partnerLevelCode;					//客户等级
	private String taxRegistNo;						//税务登记号
	private String deliveryCode;						//    运输方式(VIRTUAL/CARRIER/AUTO LOGISTICS
	private String masterOuId;						//    法人主体Id 
	private String giftCtrlMode;						//    赠品控制模式
	private String tHCJGiftBalance;					//    是否可赠品余额
	private String nothingCanOrderFlg;				//    是否零单不允许下单
	private String priceDecimalDigits;				//    价格精度位数
	private String packCtrlFlg;						//    整箱控制标识
	private String zxbzsFlg;						//是否包装上限标识（Y/N）
	private String relatedDelearId;					//关联代理ID
	/**
	 * This is a string code. getApplyStateName knows "0", "1", "2", "3" and "9" and treats empty
	 * as "0", and initialize starts it at "0".
	 */
	private String applyState;						//申请状态
	private String applyType;							//申请类型
	private String auditorId;							//审批人
	private Date auditDt;						//审批日期
	private String opinion;							//审批意见
	private Date createDt;						//创建日期
	private String creatorId;							//创建人
	private Date lastUpdateDt;					//更新日期
	private String lastUpdatorId;
	private String delIds;
	private String zdbhFlg;							//自动报货标识（Y/N）

	@Override
	public void fillInitData(Employee e) {
		setCreateDt(DateUtils.now());
		setCreatorId(e.getId());
		setLastUpdateDt(DateUtils.now());
		setLastUpdatorId(e.getId());
		
		// A parent the caller has already set is kept. Otherwise the record goes under the
		// employee's current partner, and getCurrentPartner returning null would throw here.
		if(getParentPartnerId() == null)
			setParentPartnerId(e.getCurrentPartner().getId());
	}
	
	@Override
	public void updateLastData(Employee me){
		setLastUpdateDt(DateUtils.now());
		setLastUpdatorId(me.getId());
	}
	
	/**
	 * Each listed field is overwritten, not just filled when empty. Calling this after the caller
	 * has set any of them discards those values. It returns this so it can be chained right after
	 * construction.
	 */
	public BasePartner initialize(){
		setIsAdditionalCal("N");
		setAdditionalRatio(1d);
		setIsStockReceived("N");
		setIsStockShow("N");
		setInvoiceTypeCode("TAX_INVOICE");
		// saleTax is kept as a string code that getSaleTaxName resolves through a dictionary. It
		// is not used in any arithmetic in this class.
		setSaleTax("17");
		setCurrencyCode("CNY");
		setIsCreditManaged("N");
		setIsInvoiceFreezed("N");
		setIsDeliveryFreezed("N");
		setIsOrderFreezed("N");
		// The literal has the long suffix because the field is a boxed Long.
		setTransportOnlineCode(6l);
		setDeliveryLevelCode("MIDDLE");
		setRtnOrderTypeCode("NORMAL_RETURN");
		setOrderTypeCode("NORMAL_ORDER");
		setCreditLevelCode("NORMAL");
		setOrgTypeCode("Partner");
		setSettlementModeCode("XK");
		setIsReport("N");
		setPurchaseSaleCode("GX");
		setStockReceiveTypeCode("AUTO");
		settHCJGiftBalance("N");
		// The contract start defaults to the current time, and endDt is left null.
		setStartDt(DateUtils.now());
		setCountryCode("China");
		// New records begin in state "0", which getApplyStateName shows as a draft.
		setApplyState("0");
		// The opinion starts as an empty string rather than null.
		setOpinion("");
		// Takes the first ten hex characters of a random UUID.
		setSiebelId(UUIDUtils.getId().substring(0, 10));
		
		setDeliveryCode("FREIGHT");
		setNothingCanOrderFlg("N");
		setPriceDecimalDigits("1");
		setPackCtrlFlg("N");
		// giftCtrlMode is a string code that getGiftCtrlModeName resolves through the
		// freegift-control dictionary. This default is stored as text, not as a number.
		setGiftCtrlMode("-1000000");
		
		// The address defaults to the placeholder text for "none" rather than null.
		setAddress("无");
		setZxbzsFlg("N");
		// zdbhFlg is the only flag that initialize sets to "Y"; every other flag it sets starts at
		// "N".
		setZdbhFlg("Y");
		
		return this;
	}
	
	public String getRelatedDelearId() {
		return relatedDelearId;
	}
	public String getRelatedDelearName() {
		// The related ID resolves through the applicant-name cache. The parent partner uses the
		// partner-name lookup instead.
		return Cache.getApplyerName(getRelatedDelearId());
	}

	public void setRelatedDelearId(String relatedDelearId) {
		this.relatedDelearId = relatedDelearId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public Date getCreateDt() {
		return createDt;
	}

	@Override
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	@Override
	public String getCreatorId() {
		return creatorId;
	}
	@Override
	public String getCreatorName(){
		// The creator, last updater, the managers and the auditor all resolve their display names
		// through the same employee-name cache, keyed by the stored ID.
		return Cache.getEmployeeName(getCreatorId());
	}
	@Override
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	@Override
	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	@Override
	public String getLastUpdatorId() {
		return lastUpdatorId;
	}
	
	@Override
	public String getLastUpdatorName() {
		return Cache.getEmployeeName(getLastUpdatorId());
	}

	@Override
	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		// The area and big-area codes both go through the region-name lookup rather than the item
		// dictionary.
		return Cache.getRegionsName(getAreaCode());
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getAreaManagerId() {
		return areaManagerId;
	}

	public String getAreaManagerName() {
		return Cache.getEmployeeName(getAreaManagerId());
	}
	public void setAreaManagerId(String areaManagerId) {
		this.areaManagerId = areaManagerId;
	}
	public Double getAdditionalRatio() {
		return additionalRatio;
	}
	public void setAdditionalRatio(Double additionalRatio) {
		this.additionalRatio = additionalRatio;
	}
	public String getIsAdditionalCal() {
		return isAdditionalCal;
	}
	public String getIsAdditionalCalName() {
		// Each flag that initialize sets to "N" or "Y" resolves its display name through this same
		// "YON" dictionary, passing the stored code as the key.
		return Cache.getItemName("YON", getIsAdditionalCal());
	}
	public void setIsAdditionalCal(String isAdditionalCal) {
		this.isAdditionalCal = isAdditionalCal;
	}
	public String getBigAreaCode() {
		return bigAreaCode;
	}
	public String getBigAreaName() {
		return Cache.getRegionsName(getBigAreaCode());
	}
	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}
	public String getBigAreaManagerId() {
		return bigAreaManagerId;
	}
	public String getBigAreaManagerName(){
		return Cache.getEmployeeName(getBigAreaManagerId());
	}
	public void setBigAreaManagerId(String bigAreaManagerId) {
		this.bigAreaManagerId = bigAreaManagerId;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getCityName() {
		// City, county, province and country codes resolve through separate item dictionaries, not
		// through the region lookup used for the area codes.
		return Cache.getItemName("TCBJ_CITY", getCityCode());
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCityManagerId() {
		return cityManagerId;
	}

	public String getCityManagerName(){
		return Cache.getEmployeeName(getCityManagerId());
	}
	public void setCityManagerId(String cityManagerId) {
		this.cityManagerId = cityManagerId;
	}
	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		// initialize stores "China" as the country code, so a new record's display text is that
		// code's entry in the country dictionary.
		return Cache.getItemName("COUNTRY", getCountryCode());
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountyCode() {
		return countyCode;
	}

	public String getCountyName() {
		return Cache.getItemName("COUNTY", getCountyCode());
	}
	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
	public String getCreditLevelCode() {
		return creditLevelCode;
	}
	public String getCreditLevelName() {
		return Cache.getItemName("TCBJ_CREDIT_LEVEL",getCreditLevelCode());
	}
	public void setCreditLevelCode(String creditLevelCode) {
		this.creditLevelCode = creditLevelCode;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public String getCurrencyName() {
		// Currency has its own cache lookup rather than the item dictionary. initialize stores
		// "CNY" as the default code.
		return Cache.getCurrencyTypeName(getCurrencyCode());
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public String getDeliveryLevelCode() {
		return deliveryLevelCode;
	}
	public String getDeliveryLevelName() {
		// The delivery level is a code looked up in the shipment-priority dictionary. Its default
		// is "MIDDLE".
		return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY", getDeliveryLevelCode());
	}
	public void setDeliveryLevelCode(String deliveryLevelCode) {
		this.deliveryLevelCode = deliveryLevelCode;
	}
	public Date getEndDt() {
		return endDt;
	}
	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}
	public String getInvoiceTypeCode() {
		return invoiceTypeCode;
	}
	public String getInvoiceTypeName() {
		return Cache.getItemName("TCBJ_BILL_TYPE", getInvoiceTypeCode());
	}
	public void setInvoiceTypeCode(String invoiceTypeCode) {
		this.invoiceTypeCode = invoiceTypeCode;
	}
	public String getIsCreditManaged() {
		return isCreditManaged;
	}
	public String getIsCreditManagedName(){
		return Cache.getItemName("YON", getIsCreditManaged());
	}
	public void setIsCreditManaged(String isCreditManaged) {
		this.isCreditManaged = isCreditManaged;
	}
	public String getIsDeliveryFreezed() {
		return isDeliveryFreezed;
	}

	public String getIsDeliveryFreezedName(){
		return Cache.getItemName("YON", getIsDeliveryFreezed());
	}
	public void setIsDeliveryFreezed(String isDeliveryFreezed) {
		this.isDeliveryFreezed = isDeliveryFreezed;
	}
	public String getIsInvoiceFreezed() {
		return isInvoiceFreezed;
	}
	public String getIsInvoiceFreezedName(){
		return Cache.getItemName("YON", getIsInvoiceFreezed());
	}
	public void setIsInvoiceFreezed(String isInvoiceFreezed) {
		this.isInvoiceFreezed = isInvoiceFreezed;
	}
	public String getIsOrderFreezed() {
		return isOrderFreezed;
	}
	public String getIsOrderFreezedName(){
		return Cache.getItemName("YON", getIsOrderFreezed());
	}
	public void setIsOrderFreezed(String isOrderFreezed) {
		this.isOrderFreezed = isOrderFreezed;
	}
	public String getIsStockReceived() {
		return isStockReceived;
	}
	public String getIsStockReceivedName() {
		return Cache.getItemName("YON", getIsStockReceived());
	}
	public void setIsStockReceived(String isStockReceived) {
		this.isStockReceived = isStockReceived;
	}
	public String getIsStockShow() {
		return isStockShow;
	}
	public String getIsStockShowName() {
		return Cache.getItemName("YON", getIsStockShow());
	}
	public void setIsStockShow(String isStockShow) {
		this.isStockShow = isStockShow;
	}
	public String getMarketManagerId() {
		return marketManagerId;
	}
	public String getMarketManagerName(){
		return Cache.getEmployeeName(getMarketManagerId());
	}
	public void setMarketManagerId(String marketManagerId) {
		this.marketManagerId = marketManagerId;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public String getOrderTypeCode() {
		return orderTypeCode;
	}
	public String getOrderTypeName() {
		// Forward orders and return orders use separate dictionaries. Their defaults from
		// initialize are "NORMAL_ORDER" and "NORMAL_RETURN".
		return Cache.getItemName("TCBJ_ORDER_TYPE", getOrderTypeCode());
	}
	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}
	public String getOrgTypeCode() {
		return orgTypeCode;
	}
	public String getOrgTypeName(){
		// initialize stores "Partner" as the organisation type code, which is looked up in the
		// partner-category dictionary.
		return Cache.getItemName("LOY_PART_CATEGORY_TYPE", getOrgTypeCode());
	}
	public void setOrgTypeCode(String orgTypeCode) {
		this.orgTypeCode = orgTypeCode;
	}
	public String getClientAppNo() {
		return clientAppNo;
	}

	public void setClientAppNo(String clientAppNo) {
		this.clientAppNo = clientAppNo;
	}
	public String getParentPartnerId() {
		return parentPartnerId;
	}
	public String getParentPartnerName(){
		// Both the parent's name and its number come from the partner cache, keyed by
		// parentPartnerId, which fillInitData may have filled from the employee.
		return Cache.getPartnerName(getParentPartnerId());
	}
	public String getParentPartnerCSN(){
		return Cache.getPartnerNo(getParentPartnerId());
	}
	public void setParentPartnerId(String parentPartnerId) {
		this.parentPartnerId = parentPartnerId;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public String getProvinceName() {
		return Cache.getItemName("STATE_ABBREV", getProvinceCode());
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getPurchaseSaleCode() {
		return purchaseSaleCode;
	}
	public String getPurchaseSaleName() {
		return Cache.getItemName("TCBJ_PURCHASE_MODE",getPurchaseSaleCode());
	}
	public void setPurchaseSaleCode(String purchaseSaleCode) {
		this.purchaseSaleCode = purchaseSaleCode;
	}
	public String getRtnOrderTypeCode() {
		return rtnOrderTypeCode;
	}
	public String getRtnOrderTypeName() {
		return Cache.getItemName("TCBJ_RETURN_ORDER_TYPE", getRtnOrderTypeCode());
	}
	public void setRtnOrderTypeCode(String rtnOrderTypeCode) {
		this.rtnOrderTypeCode = rtnOrderTypeCode;
	}
	public String getSaleChannelTypeCode() {
		return saleChannelTypeCode;
	}
	public String getSaleChannelTypeName(){
		// The sale channel type uses its own cache lookup. getTaxNoName instead scans
		// dispositions.
		return Cache.getChannelTypeName(getSaleChannelTypeCode());
	}
	public void setSaleChannelTypeCode(String saleChannelTypeCode) {
		this.saleChannelTypeCode = saleChannelTypeCode;
	}
	public String getSaleTax() {
		return saleTax;
	}
	public String getSaleTaxName(){
		return Cache.getItemName("TCBJ_SALES_TAX_CODE", getSaleTax());
	}
	public void setSaleTax(String saleTax) {
		this.saleTax = saleTax;
	}
	public String getSettlementModeCode() {
		return settlementModeCode;
	}
	public String getSettlementModeName(){
		return Cache.getItemName("TCBJ_SETTLEMENT_MODE", getSettlementModeCode());
	}
	public void setSettlementModeCode(String settlementModeCode) {
		this.settlementModeCode = settlementModeCode;
	}
	public String getSiebelId() {
		return siebelId;
	}
	public void setSiebelId(String siebelId) {
		this.siebelId = siebelId;
	}
	public Date getStartDt() {
		return startDt;
	}
	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	public String getStockReceiveTypeCode() {
		return stockReceiveTypeCode;
	}
	public String getStockReceiveTypeName(){
		return Cache.getItemName("TCBJ_RECEIVE_TYPE", getStockReceiveTypeCode());
	}
	public void setStockReceiveTypeCode(String stockReceiveTypeCode) {
		this.stockReceiveTypeCode = stockReceiveTypeCode;
	}
	public String getTaxNo() {
		return taxNo;
	}
	public String getTaxNoName(){
		// This scans the valid "channel" dispositions in order and returns the label of the first
		// one whose value equals taxNo. With no match, including a null taxNo, it returns "". For
		// example, taxNo "A" with entries valued "B" then "A" yields the second entry's label.
		List<Disposition> list = Cache.getDispositionValid("channel");
		for(Disposition dis : list){
			if(dis.getVal().equals(taxNo)){
				return dis.getDisposition();
			}
		}
		return "";
	}
	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}
	public Long getTransportOnlineCode() {
		return transportOnlineCode;
	}
	public void setTransportOnlineCode(Long transportOnlineCode) {
		this.transportOnlineCode = transportOnlineCode;
	}
	public String getIsReport() {
		return isReport;
	}
	public String getIsReportName(){
		return Cache.getItemName("YON", getIsReport());
	}
	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPartnerLevelCode() {
		return partnerLevelCode;
	}
	public String getPartnerLevelName(){
		// The partner level is the only classification field that initialize leaves unset, so a
		// new record's level comes from the caller.
		return Cache.getItemName("TCBJ_PARTNER_LEVEL", getPartnerLevelCode());
	}
	public String getfaxName(){
		return Cache.getItemName("TCBJ_PRODUCT_BRAND", getFax());
	}
	public void setPartnerLevelCode(String partnerLevelCode) {
		this.partnerLevelCode = partnerLevelCode;
	}
	public String getTaxRegistNo() {
		return taxRegistNo;
	}
	public void setTaxRegistNo(String taxRegistNo) {
		this.taxRegistNo = taxRegistNo;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getApplyState() {
		return applyState;
	}
	public String getApplyStateName(){
		// This maps the state code to display text. Null, empty or "0" give the draft label, "1"
		// pending, "2" approved, "3" rejected and "9" void. Any other value, for example "5",
		// keeps the unknown label it was given at the start.
		String name = "未知";
		
		if(StringUtils.isEmpty(applyState) || applyState.equals("0")){
			name =  "草稿";
		} else if(applyState.equals("1")){
			name =  "待审批";
		} else if(applyState.equals("2")){
			name = "审批通过";
		} else if(applyState.equals("3")){
			name = "审批不通过";
		} else if(applyState.equals("9")){
			name = "作废";
		} 
		
		return name;
	}
	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}
	public String getApplyType() {
		return applyType;
	}
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}
	public String getAuditorId() {
		return auditorId;
	}
	public String getAuditorName(){
		return Cache.getEmployeeName(getAuditorId());
	}
	public void setAuditorId(String auditorId) {
		this.auditorId = auditorId;
	}
	public Date getAuditDt() {
		return auditDt;
	}
	public void setAuditDt(Date auditDt) {
		this.auditDt = auditDt;
	}
	
	public String getDeliveryCode() {
		return deliveryCode;
	}
	public String getDeliveryCodeName(){
		// deliveryCode is looked up in the shipment-type dictionary. Its default is "FREIGHT",
		// while transportOnlineCode is a separate numeric field with no name getter.
		return Cache.getItemName("TCBJ_SHIPMENT_TYPE", getDeliveryCode());
	}
	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}
	public String getMasterOuId() {
		return masterOuId;
	}
	public void setMasterOuId(String masterOuId) {
		this.masterOuId = masterOuId;
	}
	public String getGiftCtrlMode() {
		return giftCtrlMode;
	}
	public String getGiftCtrlModeName(){
		return Cache.getItemName("TCBJ_FREEGIFT_CTRL_MODE", getGiftCtrlMode());
	}
	public void setGiftCtrlMode(String giftCtrlMode) {
		this.giftCtrlMode = giftCtrlMode;
	}
	public String gettHCJGiftBalance() {
		return tHCJGiftBalance;
	}
	
	public String gettHCJGiftBalanceName() {
		return Cache.getItemName("YON", gettHCJGiftBalance());
	}

	public void settHCJGiftBalance(String tHCJGiftBalance) {
		this.tHCJGiftBalance = tHCJGiftBalance;
	}
	public String getNothingCanOrderFlg() {
		return nothingCanOrderFlg;
	}
	public String getNothingCanOrderFlgName() {
		return Cache.getItemName("YON", getNothingCanOrderFlg());
	}

	public void setNothingCanOrderFlg(String nothingCanOrderFlg) {
		this.nothingCanOrderFlg = nothingCanOrderFlg;
	}
	public String getPriceDecimalDigits() {
		return priceDecimalDigits;
	}
	
	public String getPriceDecimalDigitsName() {
		// The precision is stored as a dictionary code string, "1" by default. It is never parsed
		// into a number in this class.
		return Cache.getItemName("TCBJ_PRICE_DECIMAL_DIGITS", getPriceDecimalDigits());
	}

	public void setPriceDecimalDigits(String priceDecimalDigits) {
		this.priceDecimalDigits = priceDecimalDigits;
	}
	public String getPackCtrlFlg() {
		return packCtrlFlg;
	}
	public String getPackCtrlFlgName(){
		return Cache.getItemName("YON", getPackCtrlFlg());
	}
	public void setPackCtrlFlg(String packCtrlFlg) {
		this.packCtrlFlg = packCtrlFlg;
	}
	public String getZxbzsFlg() {
		return zxbzsFlg;
	}
	public String getZxbzsFlgName(){
		return Cache.getItemName("YON", getZxbzsFlg());
	}
	public void setZxbzsFlg(String zxbzsFlg) {
		this.zxbzsFlg = zxbzsFlg;
	}
	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}
	public String getDelIds() {
		return delIds;
	}
	public String getZdbhFlg() {
		return zdbhFlg;
	}
	public void setZdbhFlg(String zdbhFlg) {
		this.zdbhFlg = zdbhFlg;
	}
	
	public String getZdbhFlgName() {
		return Cache.getItemName("YON", getZdbhFlg());
	}
	
	public String getClientNo() {
		// This returns the text after the last '.' in clientAppNo. With no dot, lastIndexOf gives
		// -1 and the whole value comes back. For example, "a.b.123" gives "123", "456" gives
		// "456", a trailing dot gives "" and null gives "".
		if(getClientAppNo() != null)
			return getClientAppNo().substring(getClientAppNo().lastIndexOf(".")+1, getClientAppNo().length());
		return "";
	}
	
	/**
	 * 是否可以编辑
	 */
	public boolean getCanedit()
	{
		// Editing is allowed only when the state equals the draft or notpass value of the
		// ApplyState enum. A null or empty state returns false here, even though getApplyStateName
		// labels it a draft.
		if(StringUtils.isEmpty(applyState)) return false;
		if(applyState.equals(TCBJEnum.ApplyState.draft.getValue()) || applyState.equals(TCBJEnum.ApplyState.notpass.getValue()))
		{
			return true;
		}
		return false;
	}
	/**
	 * 是否可以删除
	 */
	public boolean getCandelete()
	{
		// This applies the same test as getCanedit. Changing one rule without the other would let
		// a record be deletable but not editable, or the reverse.
		if(StringUtils.isEmpty(applyState)) return false;
		if(applyState.equals(TCBJEnum.ApplyState.draft.getValue()) || applyState.equals(TCBJEnum.ApplyState.notpass.getValue()))
		{
			return true;
		}
		return false;
	}
}
