/*
 * View of a stock in/out document tied to a sales or purchase order, with ids, codes, dates and
 * amounts set by the caller. Most getters just return their field. The *Name getters turn stored
 * codes and ids into display text each time they are called. Employee and partner names, currency
 * names and dictionary items come from static Cache lookups keyed by a category string, while
 * state and nature labels come from comparisons with TCBJEnum values. Nothing is memoised, so each
 * label reflects Cache content at call time. The only display names stored in fields are the two
 * repository names.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.Date;

public class OrderInOutView {

	/**
	 * 销售、采购入库、出库单
	 */
	private String id;
	private String orderId;// 销售、采购订单（收货/发货单）
	private String state;// 入库/出库状态
	private String no;// 编码
	private Date createDt;
	private String creatorId;
	private Date lastUpdateDt;
	private String lastUpdatorId;
	private String customerId;
	private String inRepository;// 转入仓库（收货仓库）
	/**
	 * Unlike the other display names, this one and outRepositoryName are stored fields that
	 * callers set; nothing keeps them in step with inRepository or outRepository.
	 */
	private String inRepositoryName;
	private String inerId;// 入库人
	private Date inDt;// 转入日期（收货日期）
	private Date outDt;// 转出日期（发货日期）
	private String outRepository;// 转出仓库（发货仓库）
	private String outRepositoryName;
	private String outerId;// 出库人
	private String orgId;// 组织ID（二级经销商）
	private String applyerId;// 经销商ID
	private String supplierId;// 供应商ID
	private String approverId;
	private Date approveDt;
	private Double freeMoney;
	private String purchaseNo;// 采购订单号
	private String areaCode;// 地区
	private String currencyCode;// 币种
	private String taxCode;// 税码
	private Double totalMoney;// 总金额
	private String isAutoAccounding;// 是否自动编制帐目
	private Double quantity;// 数量
	private String isCreditManaged;// 是否信用管理
	private String overCreditRemark;// 超信用额原因
	private Double fineMoney;// 罚款
	private Double overTopMoneyRate;// 超达标率
	private Date predictArriveDt;// 预计到货时间
	private Double remainMoney;// 在途金额
	private Double discountMoney;// 折让金额
	private Double retunsOvertopMoney;// 退货超达标额
	private Double returnedMoney;// 已退货金额
	private String isDeliveryFreezed;// 限制发货(冻结发货)
	private String settlementModeCode;// 结算方式
	private String shippingAddress;// 收货地址
	private String contacts;// 收货联系人
	private String orderContacts;
	private String orderPhone;
	private String deliveryCode;// 发货方式
	//订单类型
	private String orderTypeCode;
	//备注
	private String remark;
	//订单性质
	private String nature;
	//合同编号
	private String contractNo;
	//合同联系电话
	private String phone;
		private String returnsStorage;
	//发货优先级
	private String deliveryLevelCode;
	//发货仓库
	private String deliveryWarehouse;
	//收货仓库
	private String harvestWarehouse;
	//日期
	private Date dt;
	/**
	 * Flag code that getIsReportName resolves through the "YON" item category.
	 */
	private String isReport;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getState() {
		return state;
	}

	/**
	 * Each enum value is compared with the state by calling equals on the enum side, so a null
	 * state matches none of them and falls through to "未知". Example: a state equal to the sended
	 * value yields "已发货". A state outside the three values also yields "未知" rather than an error.
	 */
	public String getStateName(){
		if(TCBJEnum.SendOrReceiveState.sending.getValue().equals(getState())){
			return "未发货";
		}else if(TCBJEnum.SendOrReceiveState.sended.getValue().equals(getState())){
			return "已发货";
		}else if(TCBJEnum.SendOrReceiveState.received.getValue().equals(getState())){
			return "已收货";
		}else{
			return "未知";
		}
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	public String getLastUpdatorId() {
		return lastUpdatorId;
	}

	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getInRepository() {
		return inRepository;
	}

	public void setInRepository(String inRepository) {
		this.inRepository = inRepository;
	}

	public String getInerId() {
		return inerId;
	}
	
	/**
	 * Looks the name up in Cache on every call from inerId; a null or unknown id gives whatever
	 * Cache.getEmployeeName returns for it.
	 */
	public String getInerName(){
		return Cache.getEmployeeName(getInerId());
	}
	
	public void setInerId(String inerId) {
		this.inerId = inerId;
	}

	public Date getInDt() {
		return inDt;
	}

	public void setInDt(Date inDt) {
		this.inDt = inDt;
	}

	public Date getOutDt() {
		return outDt;
	}

	public void setOutDt(Date outDt) {
		this.outDt = outDt;
	}

	public String getOutRepository() {
		return outRepository;
	}

	public void setOutRepository(String outRepository) {
		this.outRepository = outRepository;
	}

	public String getOuterId() {
		return outerId;
	}

	/**
	 * Same lookup as getInerName, keyed by outerId instead.
	 */
	public String getOuterName(){
		return Cache.getEmployeeName(getOuterId());
	}
	
	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	/**
	 * Resolves the applyer through the partner lookup, the same one getSupplierName uses for
	 * supplierId.
	 */
	public String getApplyerName(){
		return Cache.getPartnerName(getApplyerId());
	}
	
	/**
	 * The parameter is named partnerId, but the value is stored as applyerId and read back by
	 * getApplyerId and getApplyerName.
	 */
	public void setApplyerId(String partnerId) {
		this.applyerId = partnerId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public String getSupplierName(){
		return Cache.getPartnerName(getSupplierId());
	}
	
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getPurchaseNo() {
		return purchaseNo;
	}

	public void setPurchaseNo(String purchaseNo) {
		this.purchaseNo = purchaseNo;
	}

	public String getAreaCode() {
		return areaCode;
	}

	/**
	 * The area code is looked up under the "REGION" item category, so it must be a code from that
	 * category to get a name.
	 */
	public String getAreaName() {
		return Cache.getItemName("REGION",getAreaCode());
	}
	
	/**
	 * Takes a value named regionId and writes it to areaCode, which getAreaName then treats as a
	 * REGION item code.
	 */
	public void setAreaCode(String regionId) {
		this.areaCode = regionId;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Currency names come from a dedicated Cache method rather than the generic getItemName
	 * category lookup used by the other codes.
	 */
	public String getCurrencyName(){
		return Cache.getCurrencyTypeName(getCurrencyCode());
	}
	
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getIsAutoAccounding() {
		return isAutoAccounding;
	}

	public void setIsAutoAccounding(String isAutoAccounding) {
		this.isAutoAccounding = isAutoAccounding;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getIsCreditManaged() {
		return isCreditManaged;
	}
	
	public String getIsCreditManagedName(){
		// Resolved under the "YON" category, which isDeliveryFreezed and isReport also use, so all
		// three flags must hold codes from that one list.
		return Cache.getItemName("YON", getIsCreditManaged());
	}
	
	public void setIsCreditManaged(String isCreditManaged) {
		this.isCreditManaged = isCreditManaged;
	}

	public String getOverCreditRemark() {
		return overCreditRemark;
	}

	public void setOverCreditRemark(String overCreditRemark) {
		this.overCreditRemark = overCreditRemark;
	}

	public Double getFineMoney() {
		return fineMoney;
	}

	public void setFineMoney(Double fineMoney) {
		this.fineMoney = fineMoney;
	}

	public Double getOverTopMoneyRate() {
		return overTopMoneyRate;
	}

	public void setOverTopMoneyRate(Double overTopMoneyRate) {
		this.overTopMoneyRate = overTopMoneyRate;
	}

	public Date getPredictArriveDt() {
		return predictArriveDt;
	}

	public void setPredictArriveDt(Date predictArriveDt) {
		this.predictArriveDt = predictArriveDt;
	}

	public Double getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(Double remainMoney) {
		this.remainMoney = remainMoney;
	}

	public Double getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(Double discountMoney) {
		this.discountMoney = discountMoney;
	}

	public Double getRetunsOvertopMoney() {
		return retunsOvertopMoney;
	}

	public void setRetunsOvertopMoney(Double retunsOvertopMoney) {
		this.retunsOvertopMoney = retunsOvertopMoney;
	}

	public Double getReturnedMoney() {
		return returnedMoney;
	}

	public void setReturnedMoney(Double returnedMoney) {
		this.returnedMoney = returnedMoney;
	}

	public String getIsDeliveryFreezed() {
		return isDeliveryFreezed;
	}
     /**
      * Same "YON" category lookup as getIsCreditManagedName, applied to the delivery-freeze flag.
      */
     public String getIsDeliveryFreezedName(){
    	return Cache.getItemName("YON", getIsDeliveryFreezed());
    
     }
	public void setIsDeliveryFreezed(String isDeliveryFreezed) {
		this.isDeliveryFreezed = isDeliveryFreezed;
	}

	public String getSettlementModeCode() {
		return settlementModeCode;
	}
	
	public String getSettlementModeName(){
		// Settlement mode codes resolve under their own "TCBJ_SETTLEMENT_MODE" category.
		return Cache.getItemName("TCBJ_SETTLEMENT_MODE", getSettlementModeCode());
	}
	
	public void setSettlementModeCode(String settlementModeCode) {
		this.settlementModeCode = settlementModeCode;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}
	
	/**
	 * Names deliveryCode under "TCBJ_SHIPMENT_TYPE"; it has nothing to do with deliveryWarehouse
	 * or deliveryLevelCode, which have their own fields.
	 */
	public String getDeliveryName(){
		return Cache.getItemName("TCBJ_SHIPMENT_TYPE", getDeliveryCode());
	}
	
	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrderTypeCode() {
		return orderTypeCode;
	}
	/**
	 * Order type codes resolve under "TCBJ_ORDER_TYPE".
	 */
	public  String getOrderTypeName(){
		return Cache.getItemName("TCBJ_ORDER_TYPE", getOrderTypeCode());
	}
	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}
	
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}


	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	public String getReturnsStorage() {
		return returnsStorage;
	}

	public void setReturnsStorage(String returnsStorage) {
		this.returnsStorage = returnsStorage;
	}

	public String getDeliveryLevelCode() {
		return deliveryLevelCode;
	}
	
	/**
	 * Priority codes resolve under "TCBJ_SHIPMENT_PRIORITY", a separate category from the shipment
	 * type used by getDeliveryName.
	 */
	public String getDeliveryLevelName(){
		return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY", getDeliveryLevelCode());
	}
	
	public void setDeliveryLevelCode(String deliveryLevelCode) {
		this.deliveryLevelCode = deliveryLevelCode;
	}

	public String getDeliveryWarehouse() {
		return deliveryWarehouse;
	}

	public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}

	public String getHarvestWarehouse() {
		return harvestWarehouse;
	}

	public void setHarvestWarehouse(String harvestWarehouse) {
		this.harvestWarehouse = harvestWarehouse;
	}

	public String getIsReport() {
		return isReport;
	}
	/**
	 * Resolves the report flag under the same "YON" category as the other yes-type flags.
	 */
	public String getIsReportName(){
		return Cache.getItemName("YON", getIsReport());
	}
	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}
	
	

	public String getInRepositoryName() {
		return inRepositoryName;
	}

	public void setInRepositoryName(String inRepositoryName) {
		this.inRepositoryName = inRepositoryName;
	}

	public String getOutRepositoryName() {
		return outRepositoryName;
	}

	public void setOutRepositoryName(String outRepositoryName) {
		this.outRepositoryName = outRepositoryName;
	}

	public String getOrderContacts() {
		return orderContacts;
	}

	public void setOrderContacts(String orderContacts) {
		this.orderContacts = orderContacts;
	}
	
	
	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public Date getApproveDt() {
		return approveDt;
	}

	public void setApproveDt(Date approveDt) {
		this.approveDt = approveDt;
	}

	public Double getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(Double freeMoney) {
		this.freeMoney = freeMoney;
	}

    /**
     * Labels the nature from the sending side. A nature equal to the buy value reads "销售", one
     * equal to rtn reads "退货", and anything else, null included, reads "未知".
     */
    public String getSendTypeName() {
    	if(TCBJEnum.OrderNature.buy.getValue().equals(getNature())){
    		return "销售";
    	}else if(TCBJEnum.OrderNature.rtn.getValue().equals(getNature())){
    		return "退货";
    	}else{
    		return "未知";
    	}
	}

    /**
     * Receiving-side counterpart of getSendTypeName. The same buy nature reads "采购" here instead
     * of "销售", so which getter a caller picks decides the label for one stored value.
     */
    public String getReceiveTypeName() {
    	if(TCBJEnum.OrderNature.buy.getValue().equals(getNature())){
    		return "采购";
    	}else if(TCBJEnum.OrderNature.rtn.getValue().equals(getNature())){
    		return "退货";
    	}else{
    		return "未知";
    	}
	}
}
