/*
 * Carries one stock in/out order record for display. Raw ids, codes, dates and amounts come in
 * through setters, and a set of *Name getters turn them into readable text on demand. Employee and
 * partner ids are resolved through Cache.getEmployeeName and Cache.getPartnerName, dictionary
 * codes through Cache.getItemName with a fixed category key per field, and the audit state and
 * order nature through TCBJEnum. Those names are not stored, so each getter call repeats the
 * lookup against the current field value. The repository names and partnerName, by contrast, are
 * plain fields the caller must fill.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.Date;

public class OrderInOutView {
	  private String id;
	  private String orderId;
	  /**
	   * Audit state value, which getStateName matches against the values of TCBJEnum.AuditState.
	   */
	  private String state;
	  private String no;
	  private Date createDt;
	  private String creatorId;
	  private Date lastUpdateDt;
	  private String lastUpdatorId;
	  private String customerId;
	  private String inRepository;
	  /**
	   * The repository names are stored next to their codes rather than looked up, so they keep
	   * whatever the setter last gave, even if the code is changed afterwards.
	   */
	  private String inRepositoryName;
	  private String inerId;
	  private Date inDt;
	  private Date outDt;
	  private String outRepository;
	  private String outRepositoryName;
	  private String outerId;
	  private String orgId;
	  private String applyerId;
	  private String supplierId;
	  private String approverId;
	  private Date approveDt;
	  /**
	   * Money amounts, rates and quantity are boxed Double, so any of them is null until set, not
	   * zero.
	   */
	  private Double freeMoney;
	  private String purchaseNo;
	  private String areaCode;
	  private String currencyCode;
	  private String taxCode;
	  private Double totalMoney;
	  /**
	   * The is* flags are string codes, not booleans; isCreditManaged, isDeliveryFreezed and
	   * isReport have *Name getters that resolve them under the "YON" category, while
	   * isAutoAccounding has no such getter.
	   */
	  private String isAutoAccounding;
	  private Double quantity;
	  private String isCreditManaged;
	  private String overCreditRemark;
	  private Double fineMoney;
	  private Double overTopMoneyRate;
	  private Date predictArriveDt;
	  private Double remainMoney;
	  private Double discountMoney;
	  private Double retunsOvertopMoney;
	  private Double returnedMoney;
	  private String isDeliveryFreezed;
	  private String settlementModeCode;
	  private String shippingAddress;
	  private String contacts;
	  private String orderContacts;
	  private String orderPhone;
	  private String deliveryCode;
	  private String remark;
	  private String orderTypeCode;
	  /**
	   * nature alone decides the labels returned by getSendTypeName and getReceiveTypeName.
	   */
	  private String nature;
	  private String contractNo;
	  private String phone;
	  private String returnsStorage;
	  private String deliveryLevelCode;
	  private String deliveryWarehouse;
	  private String harvestWarehouse;
	  private Date dt;
	  private String isReport;
	  private String sendType;
	  /**
	   * Stored display name, unlike the applyer and supplier names, which are looked up by id on
	   * each call.
	   */
	  private String partnerName;
	  
	  public String getId()
	  {
	    return this.id;
	  }
	  
	  public void setId(String id) {
	    this.id = id;
	  }
	  
	  public String getOrderId() {
	    return this.orderId;
	  }
	  
	  public void setOrderId(String orderId) {
	    this.orderId = orderId;
	  }
	  
	  public String getState() {
	    return this.state;
	  }
	  
	  /**
	   * Scans TCBJEnum.AuditState in declaration order and takes the name of the first constant
	   * whose value equals state; the loop breaks on the first match, so if two constants shared a
	   * value the earlier one would win. With no match, the default label is kept. Either way the
	   * result is wrapped in a span element, so it is HTML markup for a page, not plain text to
	   * compare against.
	   */
	  public String getStateName()
	  {
	    // Default label meaning "unknown", returned when no AuditState value matches state.
	    String stateName = "未知";

	    for (int i = 0; i < TCBJEnum.AuditState.values().length; i++) {
	      TCBJEnum.AuditState o = TCBJEnum.AuditState.values()[i];
	      if (o.getValue().equals(getState())) {
	        stateName = o.getName();

	        break;
	      }

	    }

	    return "<span>" + stateName + "</span>";
	  }
	  
	  public void setState(String state)
	  {
	    this.state = state;
	  }

	  public String getNo()
	  {
	    return this.no;
	  }

	  public void setNo(String no) {
	    this.no = no;
	  }

	  public Date getCreateDt()
	  {
	    return this.createDt;
	  }

	  public void setCreateDt(Date createDt)
	  {
	    this.createDt = createDt;
	  }
	  
	  public String getCreatorId()
	  {
	    return this.creatorId;
	  }
	  
	  public void setCreatorId(String creatorId)
	  {
	    this.creatorId = creatorId;
	  }
	  
	  public Date getLastUpdateDt()
	  {
	    return this.lastUpdateDt;
	  }
	  
	  public void setLastUpdateDt(Date lastUpdateDt)
	  {
	    this.lastUpdateDt = lastUpdateDt;
	  }
	  
	  public String getLastUpdatorId()
	  {
	    return this.lastUpdatorId;
	  }
	  
	  public void setLastUpdatorId(String lastUpdatorId)
	  {
	    this.lastUpdatorId = lastUpdatorId;
	  }
	  
	  public String getCustomerId()
	  {
	    return this.customerId;
	  }
	  
	  public void setCustomerId(String customerId)
	  {
	    this.customerId = customerId;
	  }
	  
	  public String getInRepository()
	  {
	    return this.inRepository;
	  }
	  
	  public void setInRepository(String inRepository)
	  {
	    this.inRepository = inRepository;
	  }
	  
	  public String getInerId()
	  {
	    return this.inerId;
	  }
	  
	  /**
	   * Resolves inerId to an employee name through the cache at call time; no name field is kept,
	   * so a changed inerId shows up on the next call.
	   */
	  public String getInerName()
	  {
	    return Cache.getEmployeeName(getInerId());
	  }
	  
	  public void setInerId(String inerId)
	  {
	    this.inerId = inerId;
	  }
	  
	  public Date getInDt()
	  {
	    return this.inDt;
	  }
	  
	  public void setInDt(Date inDt)
	  {
	    this.inDt = inDt;
	  }
	  
	  public Date getOutDt()
	  {
	    return this.outDt;
	  }
	  
	  public void setOutDt(Date outDt)
	  {
	    this.outDt = outDt;
	  }
	  
	  public String getOutRepository()
	  {
	    return this.outRepository;
	  }
	  
	  public void setOutRepository(String outRepository)
	  {
	    this.outRepository = outRepository;
	  }
	  
	  public String getOuterId()
	  {
	    return this.outerId;
	  }
	  
	  /**
	   * Same lookup as getInerName, applied to outerId.
	   */
	  public String getOuterName() {
	    return Cache.getEmployeeName(getOuterId());
	  }
	  
	  public void setOuterId(String outerId) {
	    this.outerId = outerId;
	  }
	  
	  public String getApplyerId()
	  {
	    return this.applyerId;
	  }
	  
	  /**
	   * applyerId is resolved as a partner id through Cache.getPartnerName, not as an employee id.
	   */
	  public String getApplyerName()
	  {
	    return Cache.getPartnerName(getApplyerId());
	  }
	  
	  /**
	   * The parameter is named partnerId, but it fills applyerId, the value getApplyerName
	   * resolves.
	   */
	  public void setApplyerId(String partnerId) {
	    this.applyerId = partnerId;
	  }
	  
	  public String getSupplierId()
	  {
	    return this.supplierId;
	  }
	  
	  /**
	   * supplierId is also resolved as a partner id, on every call.
	   */
	  public String getSupplierName()
	  {
	    return Cache.getPartnerName(getSupplierId());
	  }
	  
	  public void setSupplierId(String supplierId)
	  {
	    this.supplierId = supplierId;
	  }
	  
	  public String getPurchaseNo()
	  {
	    return this.purchaseNo;
	  }
	  
	  public void setPurchaseNo(String purchaseNo)
	  {
	    this.purchaseNo = purchaseNo;
	  }
	  
	  public String getAreaCode()
	  {
	    return this.areaCode;
	  }
	  
	  /**
	   * Looks up areaCode under the "REGION" category of Cache.getItemName.
	   */
	  public String getAreaName()
	  {
	    return Cache.getItemName("REGION", getAreaCode());
	  }
	  
	  /**
	   * The parameter regionId fills areaCode, the code that getAreaName resolves.
	   */
	  public void setAreaCode(String regionId) {
	    this.areaCode = regionId;
	  }
	  
	  public String getCurrencyCode()
	  {
	    return this.currencyCode;
	  }
	  
	  /**
	   * Currency uses its own lookup, Cache.getCurrencyTypeName, rather than the Cache.getItemName
	   * dictionary used by the other codes.
	   */
	  public String getCurrencyName()
	  {
	    return Cache.getCurrencyTypeName(getCurrencyCode());
	  }
	  
	  public void setCurrencyCode(String currencyCode) {
	    this.currencyCode = currencyCode;
	  }
	  
	  public String getTaxCode()
	  {
	    return this.taxCode;
	  }
	  
	  public void setTaxCode(String taxCode)
	  {
	    this.taxCode = taxCode;
	  }
	  
	  public Double getTotalMoney()
	  {
	    return this.totalMoney;
	  }
	  
	  public void setTotalMoney(Double totalMoney)
	  {
	    this.totalMoney = totalMoney;
	  }
	  
	  public String getIsAutoAccounding()
	  {
	    return this.isAutoAccounding;
	  }
	  
	  public void setIsAutoAccounding(String isAutoAccounding)
	  {
	    this.isAutoAccounding = isAutoAccounding;
	  }
	  
	  public Double getQuantity()
	  {
	    return this.quantity;
	  }
	  
	  public void setQuantity(Double quantity)
	  {
	    this.quantity = quantity;
	  }
	  
	  public String getIsCreditManaged()
	  {
	    return this.isCreditManaged;
	  }
	  
	  /**
	   * Resolves the isCreditManaged code under the "YON" category.
	   */
	  public String getIsCreditManagedName() {
	    return Cache.getItemName("YON", getIsCreditManaged());
	  }
	  
	  public void setIsCreditManaged(String isCreditManaged) {
	    this.isCreditManaged = isCreditManaged;
	  }
	  
	  public String getOverCreditRemark()
	  {
	    return this.overCreditRemark;
	  }
	  
	  public void setOverCreditRemark(String overCreditRemark)
	  {
	    this.overCreditRemark = overCreditRemark;
	  }
	  
	  public Double getFineMoney()
	  {
	    return this.fineMoney;
	  }
	  
	  public void setFineMoney(Double fineMoney)
	  {
	    this.fineMoney = fineMoney;
	  }
	  
	  public Double getOverTopMoneyRate()
	  {
	    return this.overTopMoneyRate;
	  }
	  
	  public void setOverTopMoneyRate(Double overTopMoneyRate)
	  {
	    this.overTopMoneyRate = overTopMoneyRate;
	  }
	  
	  public Date getPredictArriveDt()
	  {
	    return this.predictArriveDt;
	  }
	  
	  public void setPredictArriveDt(Date predictArriveDt)
	  {
	    this.predictArriveDt = predictArriveDt;
	  }
	  
	  public Double getRemainMoney()
	  {
	    return this.remainMoney;
	  }
	  
	  public void setRemainMoney(Double remainMoney)
	  {
	    this.remainMoney = remainMoney;
	  }
	  
	  public Double getDiscountMoney()
	  {
	    return this.discountMoney;
	  }
	  
	  public void setDiscountMoney(Double discountMoney)
	  {
	    this.discountMoney = discountMoney;
	  }
	  
	  public Double getRetunsOvertopMoney()
	  {
	    return this.retunsOvertopMoney;
	  }
	  
	  public void setRetunsOvertopMoney(Double retunsOvertopMoney)
	  {
	    this.retunsOvertopMoney = retunsOvertopMoney;
	  }
	  
	  public Double getReturnedMoney()
	  {
	    return this.returnedMoney;
	  }
	  
	  public void setReturnedMoney(Double returnedMoney)
	  {
	    this.returnedMoney = returnedMoney;
	  }
	  
	  public String getIsDeliveryFreezed()
	  {
	    return this.isDeliveryFreezed;
	  }
	  
	  /**
	   * Resolves the isDeliveryFreezed code under the "YON" category.
	   */
	  public String getIsDeliveryFreezedName() {
	    return Cache.getItemName("YON", getIsDeliveryFreezed());
	  }
	  
	  public void setIsDeliveryFreezed(String isDeliveryFreezed) {
	    this.isDeliveryFreezed = isDeliveryFreezed;
	  }
	  
	  public String getSettlementModeCode()
	  {
	    return this.settlementModeCode;
	  }
	  
	  /**
	   * Resolves settlementModeCode under TCBJ_SETTLEMENT_MODE.
	   */
	  public String getSettlementModeName() {
	    return Cache.getItemName("TCBJ_SETTLEMENT_MODE", getSettlementModeCode());
	  }
	  
	  public void setSettlementModeCode(String settlementModeCode) {
	    this.settlementModeCode = settlementModeCode;
	  }
	  
	  public String getShippingAddress()
	  {
	    return this.shippingAddress;
	  }
	  
	  public void setShippingAddress(String shippingAddress)
	  {
	    this.shippingAddress = shippingAddress;
	  }
	  
	  public String getContacts()
	  {
	    return this.contacts;
	  }
	  
	  public void setContacts(String contacts)
	  {
	    this.contacts = contacts;
	  }
	  
	  public String getDeliveryCode()
	  {
	    return this.deliveryCode;
	  }
	  
	  /**
	   * Resolves deliveryCode under TCBJ_SHIPMENT_TYPE; the getter drops the Code suffix, so the
	   * bean property is deliveryName.
	   */
	  public String getDeliveryName() {
	    return Cache.getItemName("TCBJ_SHIPMENT_TYPE", getDeliveryCode());
	  }
	  
	  public void setDeliveryCode(String deliveryCode) {
	    this.deliveryCode = deliveryCode;
	  }
	  
	  public String getOrgId()
	  {
	    return this.orgId;
	  }
	  
	  public void setOrgId(String orgId) {
	    this.orgId = orgId;
	  }
	  
	  public String getOrderTypeCode()
	  {
	    return this.orderTypeCode;
	  }
	  
	  /**
	   * Resolves orderTypeCode under TCBJ_ORDER_TYPE.
	   */
	  public String getOrderTypeName() {
	    return Cache.getItemName("TCBJ_ORDER_TYPE", getOrderTypeCode());
	  }
	  
	  public void setOrderTypeCode(String orderTypeCode) {
	    this.orderTypeCode = orderTypeCode;
	  }
	  
	  public String getRemark()
	  {
	    return this.remark;
	  }
	  
	  public void setRemark(String remark) {
	    this.remark = remark;
	  }
	  
	  public String getNature()
	  {
	    return this.nature;
	  }
	  
	  public void setNature(String nature) {
	    this.nature = nature;
	  }
	  
	  public String getContractNo()
	  {
	    return this.contractNo;
	  }
	  
	  public void setContractNo(String contractNo) {
	    this.contractNo = contractNo;
	  }
	  
	  public String getPhone()
	  {
	    return this.phone;
	  }
	  
	  public void setPhone(String phone) {
	    this.phone = phone;
	  }
	  
	  public String getReturnsStorage()
	  {
	    return this.returnsStorage;
	  }
	  
	  public void setReturnsStorage(String returnsStorage) {
	    this.returnsStorage = returnsStorage;
	  }

	  public String getDeliveryLevelCode() {
	    return this.deliveryLevelCode;
	  }
	  
	  /**
	   * Resolves deliveryLevelCode under TCBJ_SHIPMENT_PRIORITY.
	   */
	  public String getDeliveryLevelName() {
	    return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY", getDeliveryLevelCode());
	  }
	  
	  public void setDeliveryLevelCode(String deliveryLevelCode) {
	    this.deliveryLevelCode = deliveryLevelCode;
	  }

	  public String getDeliveryWarehouse() {
	    return this.deliveryWarehouse;
	  }
	  
	  public void setDeliveryWarehouse(String deliveryWarehouse) {
	    this.deliveryWarehouse = deliveryWarehouse;
	  }
	  
	  public String getHarvestWarehouse() {
	    return this.harvestWarehouse;
	  }
	  
	  public void setHarvestWarehouse(String harvestWarehouse) {
	    this.harvestWarehouse = harvestWarehouse;
	  }
	  
	  public String getIsReport() {
	    return this.isReport;
	  }
	  
	  /**
	   * Resolves the isReport code under the "YON" category.
	   */
	  public String getIsReportName() {
	    return Cache.getItemName("YON", getIsReport());
	  }
	  
	  public void setIsReport(String isReport) {
	    this.isReport = isReport;
	  }
	  
	  /**
	   * Returns the stored name only; no lookup from inRepository happens here.
	   */
	  public String getInRepositoryName() {
	    return this.inRepositoryName;
	  }
	  
	  public void setInRepositoryName(String inRepositoryName) {
	    this.inRepositoryName = inRepositoryName;
	  }
	  
	  /**
	   * Returns the stored name only; no lookup from outRepository happens here.
	   */
	  public String getOutRepositoryName() {
	    return this.outRepositoryName;
	  }
	  
	  public void setOutRepositoryName(String outRepositoryName) {
	    this.outRepositoryName = outRepositoryName;
	  }
	  
	  public String getOrderContacts() {
	    return this.orderContacts;
	  }
	  
	  public void setOrderContacts(String orderContacts) {
	    this.orderContacts = orderContacts;
	  }
	  
	  public String getOrderPhone() {
	    return this.orderPhone;
	  }
	  
	  public void setOrderPhone(String orderPhone) {
	    this.orderPhone = orderPhone;
	  }
	  
	  public Date getDt() {
	    return this.dt;
	  }
	  
	  public void setDt(Date dt) {
	    this.dt = dt;
	  }
	  
	  public String getApproverId() {
	    return this.approverId;
	  }
	  
	  public void setApproverId(String approverId) {
	    this.approverId = approverId;
	  }
	  
	  public Date getApproveDt() {
	    return this.approveDt;
	  }
	  
	  public void setApproveDt(Date approveDt) {
	    this.approveDt = approveDt;
	  }
	  
	  public Double getFreeMoney() {
	    return this.freeMoney;
	  }
	  
	  public void setFreeMoney(Double freeMoney) {
	    this.freeMoney = freeMoney;
	  }
	  
	  public String getSendType() {
	    return this.sendType;
	  }
	  
	  public void setSendType(String sendType) {
	    this.sendType = sendType;
	  }
	  
	  public String getPartnerName() {
	    return this.partnerName;
	  }
	  
	  public void setPartnerName(String partnerName) {
	    this.partnerName = partnerName;
	  }
	  
	  /**
	   * Chooses a label from nature: the OrderNature.buy value gives "销售" (sales), the rtn value
	   * gives "退货" (return), and any other value gives "未知" (unknown). equals is called on
	   * getNature(), so nature must be set before this is called, or a NullPointerException
	   * follows.
	   */
	  public String getSendTypeName() {
	    if (getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
	      return "销售";
	    }
	    if (getNature().equals(TCBJEnum.OrderNature.rtn.getValue())) {
	      return "退货";
	    }
	    return "未知";
	  }
	  
	  /**
	   * Receiving-side counterpart of getSendTypeName: the same two nature values map to "采购"
	   * (purchase) and "退货" (return), with "未知" for anything else. It has the same requirement
	   * that nature be non-null.
	   */
	  public String getReceiveTypeName() {
	    if (getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
	      return "采购";
	    }
	    if (getNature().equals(TCBJEnum.OrderNature.rtn.getValue())) {
	      return "退货";
	    }
	    return "未知";
	  }
}
