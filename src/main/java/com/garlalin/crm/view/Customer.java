/*
 * Holds one customer cooperation record between a supplier organisation and an applyer as a
 * serializable view bean, with getters and setters for its codes, flags, dates, addresses and
 * contacts. Each *Name getter turns a stored code into display text through static Cache lookups
 * at call time, so the text depends on what Cache holds at that moment and no names are stored
 * here. initialize() fills a fixed set of defaults and returns the same object for chaining.
 * getPriceDecimalDigits falls back to an organisation parameter when no precision is set. The
 * address and contact lists are created lazily, so their getters never return null, and receipt
 * addresses are filtered out of the address list again on every call.
 */
package com.garlalin.crm.view;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.spring.serializer.CustomDateSerializer;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户合作 Entity
 */
public class Customer implements Serializable {

	/**
	 * Explicit version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until first read: getAddresses creates the list then, and after setAddresses(null) the
	 * next read creates a fresh empty list.
	 */
	private List<PartnerAddress> addresses;// 地址
	/**
	 * Lazily created by getContacts the same way as addresses, so callers never see null through
	 * the getter.
	 */
	private List<PartnerContact> contacts;// 联系人
	private String id;
	private String applyerId;
	private String applyerName;
	private String applyerCode;
	private String supplierId;
	private String supplierName;// 组织名称
	/**
	 * Holds a code from the "YON" item list, which getIsAdditionalCalName resolves; initialize
	 * sets "N".
	 */
	private String isAdditionalCal;// 是否追加协议 Y或N
	private String cityManagerId;// 区域经理
	private String isCreditManaged;// 是否信用管理
	private String partnerChnlType;// 客户类型
	private String bigAreaCode;// 大区
	private String areaCode;// 小区
	private String bigAreaManagerId;// 大区经理
	private Date createDt;
	private Date startdate;
	private Date enddate;// 结束时间
	private String currencyCode;// 币种
	private String deliveryCode;// 发货条件
	private String isInvoiceFreezed;// 是否开票冻结
	private String isStockReceived;// 是否默认接收
	/**
	 * Boxed, so it stays null until set; initialize sets 1.
	 */
	private Long additionalRatio;// 追加比率
	private String marketManagerId;// 市场经理
	private String isOrderFreezed;// 是否订单冻结
	private String addressId;
	private String areaManagerId;// 小区经理
	private String isDeliveryFreezed;// 是否发货冻结
	/**
	 * Boxed like additionalRatio; initialize sets 3.
	 */
	private Long transportOnlineCode;// 承运排序
	private String isStockShow;// 是否显示原单信息
	private String invoiceTypeCode;//开票方式
	private String creditLevelCode;//信用等级
	private String orderTypeCode;//订单类型
	private String partnerLevelCode;//客户等级
	private String purchaseSaleCode;//进销类型
	private String rtnOrderTypeCode;//退货类型
	private String saleTax;//销售税率
	private String settlementModeCode;//结算方式
	private String deliveryLevelCode;//发货优先级
	private String stockReceiveTypeCode;//接单方式
	private String orgtype;//组织类型
	private String giftCtrlMode;//赠品控制方式
	private String tHCJGiftBalance;//天河城际是否使用赠品余额
	private String nothingCanOrderFlg;//完全可以全部订货
	/**
	 * Kept as a string; when it is empty, getPriceDecimalDigits returns a fallback instead, and
	 * getPrecision parses whatever that getter returns.
	 */
	private String priceDecimalDigits;//精度
	private String packCtrlFlg;//包装控制
	private String zxbzsFlg;//终端标准售
	private String zdbhFlg;//终端编号

	private String relatedDelearId;//关联经销商

	private Set<PartnerProductREL> ppREL;

	private Set<ProductPartnerRule> ppRule;

	private Partner partner;

	private String extCode;// 外部编号

	private String fax;//传真

	// 总是返回新的空集合，不返回 ppREL 字段
	public Set<PartnerProductREL> getPpREL() {
		// A new set is built on each call, so adding to the result never changes this object and
		// two calls never share an instance.
		return new HashSet<PartnerProductREL>();
	}

	public void setPpREL(Set<PartnerProductREL> ppREL) {
		this.ppREL = ppREL;
	}

	public String getUnionId() {
		// Joins supplier and applyer ids with a dash, e.g. supplierId "S1" and applyerId "A9" give
		// "S1-A9"; a null id is written as the text "null", so both null give "null-null" rather
		// than throwing.
		return new StringBuilder(String.valueOf(supplierId)).append("-").append(applyerId).toString();
	}

	public String getManagerId() {
		// The market manager wins whenever set; otherwise the city manager id is returned, which
		// may itself be null.
		return getMarketManagerId() == null ? getCityManagerId() : getMarketManagerId();
	}

	// 初始化协议字段的默认值
	public Customer initialize() {
		// Every call overwrites these fields even if they already hold values, so running it after
		// user input replaces that input. Id, applyer, supplier, area, manager, end date and gift
		// fields are not touched.
		this.setIsAdditionalCal("N".intern());
		this.setAdditionalRatio(1L);
		this.setIsStockReceived("N".intern());
		this.setIsStockShow("N".intern());
		this.setInvoiceTypeCode("TAX_INVOICE".intern());
		// Tax rate and precision defaults are strings; getPrecision later parses the "1" set below
		// into the integer 1.
		this.setSaleTax("17".intern());
		this.setCurrencyCode("CNY".intern());
		this.setIsCreditManaged("Y".intern());
		this.setIsInvoiceFreezed("N".intern());
		this.setIsDeliveryFreezed("N".intern());
		this.setIsOrderFreezed("N".intern());
		this.setTransportOnlineCode(3L);
		this.setDeliveryLevelCode("MIDDLE".intern());
		this.setRtnOrderTypeCode("NORMAL_RETURN".intern());
		this.setOrderTypeCode("NORMAL_ORDER".intern());
		this.setCreditLevelCode("NORMAL".intern());
		this.setSettlementModeCode("XK".intern());
		this.setPurchaseSaleCode("GX".intern());
		this.setStockReceiveTypeCode("AUTO".intern());
		this.setNothingCanOrderFlg("N".intern());
		this.setPriceDecimalDigits("1".intern());
		this.setPackCtrlFlg("Y".intern());
		this.setZxbzsFlg("Y".intern());
		this.setZdbhFlg("Y".intern());
		// The start date becomes the moment initialize runs, as DateUtils.now reports it.
		this.setStartdate(DateUtils.now());
		this.setDeliveryCode("FREIGHT".intern());

		// Returning this allows new Customer().initialize() to be used in a single expression.
		return this;
	}

	public List<PartnerAddress> getAddresses() {
		// Assigning the new list back to the field makes the returned list live, so elements
		// callers add to it stay on this object.
		if (addresses == null) {
			addresses = new ArrayList<PartnerAddress>();
		}
		return addresses;
	}

	public List<PartnerAddress> getReceiptAddresses() {
		// A new list is built on each call and keeps the order of getAddresses, so adding to it
		// does not add an address to this customer.
		List<PartnerAddress> _addresses = new ArrayList<PartnerAddress>();
		for (PartnerAddress address : this.getAddresses()) {
			// Putting the literal first means an address with a null type code is simply skipped
			// instead of throwing.
			if ("SHIP".equals(address.getAddressTypeCode())) {
				_addresses.add(address);
			}
		}
		return _addresses;
	}

	/** The receipt address of the given id, the first receipt address for no id, else null. */
	public PartnerAddress getReceiptAddresses(String addressId) {
		for (PartnerAddress address : getReceiptAddresses()) {
			// Trace: for receipt addresses with ids "a1" and "a2", the argument "a2" returns the
			// second one, null or "" returns the first, and "zz" falls through to null. With no
			// receipt addresses at all, every argument gives null.
			if (addressId == null || addressId.isEmpty() || addressId.equals(address.getId())) {
				return address;
			}
		}
		return null;
	}

	public void setAddresses(List<PartnerAddress> addresses) {
		this.addresses = addresses;
	}

	public List<PartnerContact> getContacts() {
		if (contacts == null) {
			contacts = new ArrayList<PartnerContact>();
		}
		return contacts;
	}

	public void setContacts(List<PartnerContact> contacts) {
		this.contacts = contacts;
	}

	public String getApplyerCode() {
		return applyerCode;
	}

	public void setApplyerCode(String applyerCode) {
		this.applyerCode = applyerCode;
	}

	public String getRelatedDelearId() {
		return relatedDelearId;
	}

	public String getRelatedDelearName() {
		// Resolved on each call through the applyer name cache keyed by relatedDelearId; the name
		// is not kept in this object.
		return Cache.getApplyerName(getRelatedDelearId());
	}

	public void setRelatedDelearId(String relatedDelearId) {
		this.relatedDelearId = relatedDelearId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApplyerId(String partnerid) {
		this.applyerId = partnerid;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String orgid) {
		this.supplierId = orgid;
	}

	public String getStockReceiveTypeCode() {
		return stockReceiveTypeCode;
	}

	/**
	 * 接单方式
	 * @return
	 */
	public String getStockReceiveTypeName() {
		// Cache.getItemName takes an item list name and a code and is queried on every call. A
		// null or unknown code gives whatever Cache returns for it.
		return Cache.getItemName("TCBJ_RECEIVE_TYPE", getStockReceiveTypeCode());
	}

	public void setStockReceiveTypeCode(String stockReceiveTypeCode) {
		this.stockReceiveTypeCode = stockReceiveTypeCode;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String orgname) {
		this.supplierName = orgname;
	}

	public String getIsAdditionalCal() {
		return isAdditionalCal;
	}

	/**
	 * 是否追加计算
	 * @return
	 */
	public String getIsAdditionalCalName() {
		// All Y/N flags in this class share the "YON" list, so a change to that list changes every
		// flag's display text.
		return Cache.getItemName("YON", getIsAdditionalCal());
	}

	public void setIsAdditionalCal(String repcalflg) {
		this.isAdditionalCal = repcalflg;
	}

	public String getCityManagerId() {
		return cityManagerId;
	}

	public void setCityManagerId(String citymanid) {
		this.cityManagerId = citymanid;
	}

	public String getIsCreditManaged() {
		return isCreditManaged;
	}

	/**
	 * 是否信用管理
	 */
	public String getIsCreditManagedName() {
		return Cache.getItemName("YON", getIsCreditManaged());
	}

	public void setIsCreditManaged(String crdtmanflg) {
		this.isCreditManaged = crdtmanflg;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getBigAreaName() {
		// Big area and small area names both come from the same region cache, keyed by their own
		// codes.
		return Cache.getRegionsName(getBigAreaCode());
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return Cache.getRegionsName(getAreaCode());
	}

	public void setAreaCode(String regionid) {
		this.areaCode = regionid;
	}

	public String getBigAreaManagerId() {
		return bigAreaManagerId;
	}

	public String getBigAreaManagerName() {
		// The four manager name getters resolve ids through the employee cache at call time.
		return Cache.getEmployeeName(getBigAreaManagerId());
	}

	public String getCityManagerName() {
		return Cache.getEmployeeName(getCityManagerId());
	}

	public String getMarketManagerName() {
		return Cache.getEmployeeName(getMarketManagerId());
	}

	public String getAreaManagerName() {
		return Cache.getEmployeeName(getAreaManagerId());
	}

	public void setBigAreaManagerId(String districtmanid) {
		this.bigAreaManagerId = districtmanid;
	}

	/**
	 * Jackson writes this date with CustomDateSerializer instead of its default date handling; the
	 * same applies to getStartdate.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEnddate() {
		// Returns the stored Date itself, so changing the returned object changes this record's
		// end date.
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public String getIsInvoiceFreezed() {
		return isInvoiceFreezed;
	}

	/**
	 * 是否开票冻结
	 * @return
	 */
	public String getIsInvoiceFreezedName() {
		return Cache.getItemName("YON", getIsInvoiceFreezed());
	}

	public void setIsInvoiceFreezed(String invfrozenflg) {
		this.isInvoiceFreezed = invfrozenflg;
	}

	public String getIsStockReceived() {
		return isStockReceived;
	}

	/**
	 * 是否默认接收
	 * @return
	 */
	public String getIsStockReceivedName() {
		return Cache.getItemName("YON", getIsStockReceived());
	}

	public void setIsStockReceived(String defrcvflg) {
		this.isStockReceived = defrcvflg;
	}

	public Long getAdditionalRatio() {
		return additionalRatio;
	}

	public void setAdditionalRatio(Long additionalRatio) {
		this.additionalRatio = additionalRatio;
	}

	public String getMarketManagerId() {
		return marketManagerId;
	}

	public void setMarketManagerId(String marketManagerId) {
		this.marketManagerId = marketManagerId;
	}

	public String getIsOrderFreezed() {
		return isOrderFreezed;
	}

	/**
	 * 是否订单冻结
	 * @return
	 */
	public String getIsOrderFreezedName() {
		return Cache.getItemName("YON", getIsOrderFreezed());
	}

	public void setIsOrderFreezed(String orderfrozenflg) {
		this.isOrderFreezed = orderfrozenflg;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAreaManagerId() {
		return areaManagerId;
	}

	public void setAreaManagerId(String areaManagerId) {
		this.areaManagerId = areaManagerId;
	}

	public String getIsDeliveryFreezed() {
		return isDeliveryFreezed;
	}

	/**
	 * 是否发货冻结
	 * @return
	 */
	public String getIsDeliveryFreezedName() {
		return Cache.getItemName("YON", getIsDeliveryFreezed());
	}

	public void setIsDeliveryFreezed(String shipfrozenflg) {
		this.isDeliveryFreezed = shipfrozenflg;
	}

	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Long getTransportOnlineCode() {
		return transportOnlineCode;
	}

	public void setTransportOnlineCode(Long transportOnlineCode) {
		this.transportOnlineCode = transportOnlineCode;
	}

	public String getIsStockShow() {
		return isStockShow;
	}

	/**
	 * 是否显示原单信息
	 * @return
	 */
	public String getIsStockShowName() {
		return Cache.getItemName("YON", getIsStockShow());
	}

	public void setIsStockShow(String orginvflg) {
		this.isStockShow = orginvflg;
	}

	public String getInvoiceTypeCode() {
		return invoiceTypeCode;
	}

	/**
	 * 开票方式
	 * @return
	 */
	public String getInvoiceTypeName() {
		return Cache.getItemName("TCBJ_BILL_TYPE", getInvoiceTypeCode());
	}

	public void setInvoiceTypeCode(String billtype) {
		this.invoiceTypeCode = billtype;
	}

	public String getCreditLevelCode() {
		return creditLevelCode;
	}

	/**
	 * 信用等级
	 * @return
	 */
	public String getCreditLevelName() {
		return Cache.getItemName("TCBJ_CREDIT_LEVEL", getCreditLevelCode());
	}

	public void setCreditLevelCode(String creditlvl) {
		this.creditLevelCode = creditlvl;
	}

	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	/**
	 * 订单类型
	 * @return
	 */
	public String getOrderTypeName() {
		return Cache.getItemName("TCBJ_ORDER_TYPE", getOrderTypeCode());
	}

	public void setOrderTypeCode(String ordertype) {
		this.orderTypeCode = ordertype;
	}

	public String getPartnerLevelCode() {
		return partnerLevelCode;
	}

	/**
	 * 客户等级
	 */
	public String getPartnerLevelName() {
		return Cache.getItemName("TCBJ_PARTNER_LEVEL", getPartnerLevelCode());
	}

	public void setPartnerLevelCode(String partnerlevel) {
		this.partnerLevelCode = partnerlevel;
	}

	public String getPurchaseSaleCode() {
		return purchaseSaleCode;
	}

	/**
	 * 进销类型
	 * @return
	 */
	public String getPurchaseSaleName() {
		return Cache.getItemName("TCBJ_PURCHASE_MODE", getPurchaseSaleCode());
	}

	public void setPurchaseSaleCode(String purchasemode) {
		this.purchaseSaleCode = purchasemode;
	}

	public String getRtnOrderTypeCode() {
		return rtnOrderTypeCode;
	}

	/**
	 * 退货订单类型
	 * @return
	 */
	public String getRtnOrderTypeName() {
		return Cache.getItemName("TCBJ_RETURN_ORDER_TYPE", getRtnOrderTypeCode());
	}

	public void setRtnOrderTypeCode(String retordertype) {
		this.rtnOrderTypeCode = retordertype;
	}

	public String getSaleTax() {
		return saleTax;
	}

	/**
	 * 销售税率
	 * @return
	 */
	public String getSaleTaxName() {
		return Cache.getItemName("TCBJ_SALES_TAX_CODE", getSaleTax());
	}

	public void setSaleTax(String taxcode) {
		this.saleTax = taxcode;
	}

	public String getSettlementModeCode() {
		return settlementModeCode;
	}

	/**
	 * 结算方式
	 * @return
	 */
	public String getSettlementModeName() {
		return Cache.getItemName("TCBJ_SETTLEMENT_MODE", getSettlementModeCode());
	}

	public void setSettlementModeCode(String settlemode) {
		this.settlementModeCode = settlemode;
	}

	public String getDeliveryLevelCode() {
		return deliveryLevelCode;
	}

	/**
	 * 发货优先级
	 */
	public String getDeliveryLevelName() {
		return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY", getDeliveryLevelCode());
	}

	public void setDeliveryLevelCode(String shippriority) {
		this.deliveryLevelCode = shippriority;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * 币种
	 * @return
	 */
	public String getCurrencyName() {
		// Currency names use a dedicated cache lookup rather than getItemName.
		return Cache.getCurrencyTypeName(getCurrencyCode());
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}

	/**
	 * 发货条件
	 * 
	 * @return
	 */
	public String getDeliveryCodeName() {
		return Cache.getItemName("TCBJ_SHIPMENT_TYPE", getDeliveryCode());
	}

	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	/**
	 * 赠品方式
	 * @return
	 */
	public String getGiftCtrlMode() {
		return giftCtrlMode;
	}
	
	/**
	 * 赠品方式
	 * @return
	 */
	public String getGiftCtrlModeName() {
		return Cache.getItemName("TCBJ_FREEGIFT_CTRL_MODE", getGiftCtrlMode());
	}

	public void setGiftCtrlMode(String giftCtrlMode) {
		this.giftCtrlMode = giftCtrlMode;
	}
	/**
	 * 天河城际是否使用赠品余额
	 * @return
	 */
	public String gettHCJGiftBalance() {
		return tHCJGiftBalance;
	}
	/**
	 * 天河城际是否使用赠品余额
	 * @return
	 */
	public String gettHCJGiftBalanceName() {
		return Cache.getItemName("YON", gettHCJGiftBalance());
	}
	public void settHCJGiftBalance(String tHCJGiftBalance) {
		this.tHCJGiftBalance = tHCJGiftBalance;
	}

	/**
	 * 组织类型
	 * @return
	 */
	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	public String getPartnerChnlType() {
		return partnerChnlType;
	}

	public void setPartnerChnlType(String partnerChnlType) {
		this.partnerChnlType = partnerChnlType;
	}
	
	/**
	 * 获取客户类型名称
	 * @return
	 */
	public String getPartnerChnlTypeName() {
		// A bigAreaCode with no region in Cache, including a null code, gives an empty string
		// instead of a lookup on a missing parent.
		if(Cache.getRegions(this.bigAreaCode)==null){
			return "";
		}
		// The region is fetched a second time here. The name comes from the channel type of the
		// big area's parent region and does not read the partnerChnlType field.
		return Cache.getChannelTypeName(Cache.getRegions(this.bigAreaCode).getParentId());
	}

	public String getNothingCanOrderFlg() {
		return nothingCanOrderFlg;
	}

	public String getNothingCanOrderFlgName(){
		return Cache.getItemName("YON", this.getNothingCanOrderFlg());
	}
	
	public void setNothingCanOrderFlg(String nothingCanOrderFlg) {
		this.nothingCanOrderFlg = nothingCanOrderFlg;
	}

	/**
	 * 转换精度
	 * @return
	 */
	public Integer getPrecision() {
		// Parses the derived digits string: "2" gives 2. A value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(this.getPriceDecimalDigits());
	}
	
	/**
	 * 订货精度临时访问
	 * @return
	 */
	public String getPriceDecimalDigitsTemp() {
		// Chooses precision by the applyer's display name only; the comparison is exact, so a name
		// that differs by a single character, such as the width of its brackets, falls through to
		// the later branches.
		String name = this.getApplyerName();
		if("茂名大参林连锁药店有限公司".equals(name) ||
				"大参林医药集团股份有限公司".equals(name) ||
				"中联".equals(name) || 
				"益丰".equals(name) ||
				"云南鸿翔一心堂药业（集团）股份有限公司".equals(name) ||
				"丰沃达医药物流(湖南)有限公司".equals(name) ||
				"大参林医药集团股份有限公司1".equals(name) ||
				"国药控股国大药房有限公司".equals(name) ||
				"丰沃达医药物流（湖南）有限公司".equals(name) ||
				"郑州大参林连锁药店有限公司".equals(name) ||
				"佛山市顺德区大参林药业有限公司".equals(name)||
				"江门大参林药店有限公司".equals(name)||
				"潍坊百货集团股份有限公司".equals(name)
				){
			// Every name in the list above gives "2".
			return "2";
		}else{
			// Only this single name gives "0". A null name fails every equals check and gives "2",
			// like any name not listed.
			if("福建新紫金医药有限公司".equals(name)){
				return "0";
			}else{
				return "2"; 
			}
			
		}
		
	}

	// 未设置时取组织参数 digits，仍为空则默认 "2"
	public String getPriceDecimalDigits() {
		// Only the returned value is derived; the field stays empty, so a later
		// setPriceDecimalDigits call overrides the organisation parameter.
		if(Beans.isEmpty(this.priceDecimalDigits)){
			// The "digits" parameter is read per call for the org id that StringUtils.getOrgId
			// returns at that moment, so the same record can report different precision under
			// different organisations.
			String digits=Cache.getValByParms("digits", StringUtils.getOrgId());
			if(Beans.isEmpty(digits)){
				// With neither a stored value nor an organisation parameter, "2" is returned;
				// getPrecision then yields 2.
				return "2";
			}
			return digits;
		}
		return priceDecimalDigits;
	}
	
	/**
	 * 精度
	 * @return
	 */
	public String getPriceDecimalDigitsName() {
		// Resolves the derived digits, not the raw field, so the name matches what getPrecision
		// uses.
		return Cache.getItemName("TCBJ_PRICE_DECIMAL_DIGITS",this.getPriceDecimalDigits());
	}

	public void setPriceDecimalDigits(String priceDecimalDigits) {
		this.priceDecimalDigits = priceDecimalDigits;
	}

	public String getPackCtrlFlg() {
		return packCtrlFlg;
	}

	/**
	 * 包装控制
	 * @return
	 */
	public String getPackCtrlFlgName() {
		return Cache.getItemName("YON", this.getPackCtrlFlg());
	}

	public void setPackCtrlFlg(String packCtrlFlg ) {
		this.packCtrlFlg = packCtrlFlg;
	}

	public String getZxbzsFlg() {
		return zxbzsFlg;
	}

	public String getZxbzsFlgName() {
		// Like the other flags, the value goes through the "YON" list; initialize sets it to "Y".
		return Cache.getItemName("YON", this.getZxbzsFlg());
	}
	
	public void setZxbzsFlg(String zxbzsFlg) {
		this.zxbzsFlg = zxbzsFlg;
	}

	public Partner getPartner() {
		return partner;
	}

	public void setPartner(Partner partner) {
		this.partner = partner;
	}

	public String getExtCode() {
		return extCode;
	}

	public void setExtCode(String extCode) {
		this.extCode = extCode;
	}

	public String getZdbhFlg() {
		return zdbhFlg;
	}
	
	public void setZdbhFlg(String zdbhFlg) {
		this.zdbhFlg = zdbhFlg;
	}
	/**
	 * 终端编号
	 * @return
	 */
	public String getZdbhFlgName() {
		// Same "YON" lookup as the other flags; initialize sets "Y", so a new record displays the
		// item for "Y".
		return Cache.getItemName("YON", this.getZdbhFlg());
	}

	// 总是返回新的空集合，不返回 ppRule 字段
	public Set<ProductPartnerRule> getPpRule() {
		// As with getPpREL, each call gives a new empty set, so callers cannot reach stored rules
		// through this getter.
		return new HashSet<ProductPartnerRule>();
	}

	public void setPpRule(Set<ProductPartnerRule> ppRule) {
		this.ppRule = ppRule;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

}
