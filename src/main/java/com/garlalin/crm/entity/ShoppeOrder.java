package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.crm.common.TCBJEnum;

public class ShoppeOrder extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double actGiftQuantity;
	private String applyerId;
	private String applyerName;
	private Date approveDt;
	private String approverId;
	private String areaCode;
	private String contacts;
	private String contractNo;
	private String creatorName;
	private String deliveryCode;
	private String deliveryLevelCode;
	private String disApplyerId;
	private String discountCanuseMoney;
	private Double discountMoney;
	private String discountTotalMoney;
	private Date dt;
	private String fineMoney;
	private String fineOverMoney;
	private String fineTotalMoney;
	private String freeGift;
	private String freeGiftMoney;
	private String freeGiftOrder;
	private String freeGiftTotal;
	private String freeMoney;
	private Double giftDiscountCanuseMoney;
	private Double giftDiscountMoney;
	private Double giftDiscountTotalMoney;
	private String harvestWarehouse;
	private String id;
	private String isCreditManaged;
	private String isReport;
	private String no;
	private String orderContacts;
	private String orderPhone;
	private String orderTypeCode;
	private String otherDiscountCanuseMoney;
	private String otherDiscountMoney;
	private String otherDiscountTotalMoney;
	private String overCreditRemark;
	private String phone;
	private Date predictArriveDt;
	private String purchaseNo;
	private Double quantity;
	private String relatedApplyerId;
	private Double remainMoney;
	private String remark;
	private String retunsFullyMoney;
	private String retunsOvertopMoney;
	private String returnedMoney;
	private String salesman;
	private String settlementModeCode;
	private String shippingAddress;
	private List<ShoppeOrderItem> shoppeOrderItems;
	private String state;
	private String stateName;
	private String stateName2;
	private String supplierId;
	private String taxCode;
	private Double totalMoney;
	private boolean pass;
	private boolean toApprove;
	private String bigAreaId;
	private String creatorId;
	private Double giftQuantity;
	private Date lastUpdateDt;
	private String lastUpdatorId;
	private Double giftTotalMoney;

	public Double getActGiftQuantity() {
		return actGiftQuantity;
	}

	public void setActGiftQuantity(Double actGiftQuantity) {
		this.actGiftQuantity = actGiftQuantity;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public Date getApproveDt() {
		return approveDt;
	}

	public void setApproveDt(Date approveDt) {
		this.approveDt = approveDt;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}

	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	public String getDeliveryLevelCode() {
		return deliveryLevelCode;
	}

	public void setDeliveryLevelCode(String deliveryLevelCode) {
		this.deliveryLevelCode = deliveryLevelCode;
	}

	public String getDisApplyerId() {
		return disApplyerId;
	}

	public void setDisApplyerId(String disApplyerId) {
		this.disApplyerId = disApplyerId;
	}

	public String getDiscountCanuseMoney() {
		return discountCanuseMoney;
	}

	public void setDiscountCanuseMoney(String discountCanuseMoney) {
		this.discountCanuseMoney = discountCanuseMoney;
	}

	public Double getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(Double discountMoney) {
		this.discountMoney = discountMoney;
	}

	public String getDiscountTotalMoney() {
		return discountTotalMoney;
	}

	public void setDiscountTotalMoney(String discountTotalMoney) {
		this.discountTotalMoney = discountTotalMoney;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public String getFineMoney() {
		return fineMoney;
	}

	public void setFineMoney(String fineMoney) {
		this.fineMoney = fineMoney;
	}

	public String getFineOverMoney() {
		return fineOverMoney;
	}

	public void setFineOverMoney(String fineOverMoney) {
		this.fineOverMoney = fineOverMoney;
	}

	public String getFineTotalMoney() {
		return fineTotalMoney;
	}

	public void setFineTotalMoney(String fineTotalMoney) {
		this.fineTotalMoney = fineTotalMoney;
	}

	public String getFreeGift() {
		return freeGift;
	}

	public void setFreeGift(String freeGift) {
		this.freeGift = freeGift;
	}

	public String getFreeGiftMoney() {
		return freeGiftMoney;
	}

	public void setFreeGiftMoney(String freeGiftMoney) {
		this.freeGiftMoney = freeGiftMoney;
	}

	public String getFreeGiftOrder() {
		return freeGiftOrder;
	}

	public void setFreeGiftOrder(String freeGiftOrder) {
		this.freeGiftOrder = freeGiftOrder;
	}

	public String getFreeGiftTotal() {
		return freeGiftTotal;
	}

	public void setFreeGiftTotal(String freeGiftTotal) {
		this.freeGiftTotal = freeGiftTotal;
	}

	public String getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(String freeMoney) {
		this.freeMoney = freeMoney;
	}

	public Double getGiftDiscountCanuseMoney() {
		return giftDiscountCanuseMoney;
	}

	public void setGiftDiscountCanuseMoney(Double giftDiscountCanuseMoney) {
		this.giftDiscountCanuseMoney = giftDiscountCanuseMoney;
	}

	public Double getGiftDiscountMoney() {
		return giftDiscountMoney;
	}

	public void setGiftDiscountMoney(Double giftDiscountMoney) {
		this.giftDiscountMoney = giftDiscountMoney;
	}

	public Double getGiftDiscountTotalMoney() {
		return giftDiscountTotalMoney;
	}

	public void setGiftDiscountTotalMoney(Double giftDiscountTotalMoney) {
		this.giftDiscountTotalMoney = giftDiscountTotalMoney;
	}

	public String getHarvestWarehouse() {
		return harvestWarehouse;
	}

	public void setHarvestWarehouse(String harvestWarehouse) {
		this.harvestWarehouse = harvestWarehouse;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsCreditManaged() {
		return isCreditManaged;
	}

	public void setIsCreditManaged(String isCreditManaged) {
		this.isCreditManaged = isCreditManaged;
	}

	public String getIsReport() {
		return isReport;
	}

	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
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

	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}

	public String getOtherDiscountCanuseMoney() {
		return otherDiscountCanuseMoney;
	}

	public void setOtherDiscountCanuseMoney(String otherDiscountCanuseMoney) {
		this.otherDiscountCanuseMoney = otherDiscountCanuseMoney;
	}

	public String getOtherDiscountMoney() {
		return otherDiscountMoney;
	}

	public void setOtherDiscountMoney(String otherDiscountMoney) {
		this.otherDiscountMoney = otherDiscountMoney;
	}

	public String getOtherDiscountTotalMoney() {
		return otherDiscountTotalMoney;
	}

	public void setOtherDiscountTotalMoney(String otherDiscountTotalMoney) {
		this.otherDiscountTotalMoney = otherDiscountTotalMoney;
	}

	public String getOverCreditRemark() {
		return overCreditRemark;
	}

	public void setOverCreditRemark(String overCreditRemark) {
		this.overCreditRemark = overCreditRemark;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Date getPredictArriveDt() {
		return predictArriveDt;
	}

	public void setPredictArriveDt(Date predictArriveDt) {
		this.predictArriveDt = predictArriveDt;
	}

	public String getPurchaseNo() {
		return purchaseNo;
	}

	public void setPurchaseNo(String purchaseNo) {
		this.purchaseNo = purchaseNo;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public String getRelatedApplyerId() {
		return relatedApplyerId;
	}

	public void setRelatedApplyerId(String relatedApplyerId) {
		this.relatedApplyerId = relatedApplyerId;
	}

	public Double getRemainMoney() {
		return remainMoney;
	}

	public void setRemainMoney(Double remainMoney) {
		this.remainMoney = remainMoney;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRetunsFullyMoney() {
		return retunsFullyMoney;
	}

	public void setRetunsFullyMoney(String retunsFullyMoney) {
		this.retunsFullyMoney = retunsFullyMoney;
	}

	public String getRetunsOvertopMoney() {
		return retunsOvertopMoney;
	}

	public void setRetunsOvertopMoney(String retunsOvertopMoney) {
		this.retunsOvertopMoney = retunsOvertopMoney;
	}

	public String getReturnedMoney() {
		return returnedMoney;
	}

	public void setReturnedMoney(String returnedMoney) {
		this.returnedMoney = returnedMoney;
	}

	public String getSalesman() {
		return salesman;
	}

	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	public String getSettlementModeCode() {
		return settlementModeCode;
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

	public List<ShoppeOrderItem> getShoppeOrderItems() {
		return shoppeOrderItems;
	}

	public void setShoppeOrderItems(List<ShoppeOrderItem> shoppeOrderItems) {
		this.shoppeOrderItems = shoppeOrderItems;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getStateName2() {
		return stateName2;
	}

	public void setStateName2(String stateName2) {
		this.stateName2 = stateName2;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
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

	public boolean isDraft() {
		return TCBJEnum.AuditState.draft.getValue().equals(state);
	}

	public boolean isNew() {
		return StringUtils.isEmpty(id);
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public boolean isToApprove() {
		return toApprove;
	}

	public void setToApprove(boolean toApprove) {
		this.toApprove = toApprove;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setGiftQuantity(Double giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	/**
	 * Overwrites the fields that the applicant may not edit with the customer's values, and marks
	 * the order as not reported.
	 */
	public void bindCannotEditData(Customer customer, Employee me) {
		setIsReport("N");
		Long days = customer.getTransportOnlineCode();
		if (days != null) {
			setPredictArriveDt(DateUtils.getDateAfter(new Date(), days.intValue()));
		}
		setDeliveryLevelCode(customer.getDeliveryLevelCode());
		setOrderTypeCode(customer.getOrderTypeCode());
		setTaxCode(customer.getSaleTax());
		if (StringUtils.isNotEmpty(customer.getAreaCode())) {
			setAreaCode(customer.getAreaCode());
		} else {
			setAreaCode(customer.getBigAreaCode());
		}
		setSettlementModeCode(customer.getSettlementModeCode());
		setDeliveryCode(customer.getDeliveryCode());
		setIsCreditManaged(customer.getIsCreditManaged());
		setSalesman(customer.getCityManagerId());
		setRelatedApplyerId(customer.getRelatedDelearId());
	}

	public Double getGiftTotalMoney() {
		return giftTotalMoney;
	}

	public void setGiftTotalMoney(Double giftTotalMoney) {
		this.giftTotalMoney = giftTotalMoney;
	}
}
