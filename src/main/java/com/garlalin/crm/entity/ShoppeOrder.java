/*
 * Holds a partner's counter order: header data such as applicant, delivery, settlement and area
 * codes, many money and gift totals, the audit state, and the list of order lines. Most members
 * only store and return a value. A few derive something: the applicant name is looked up from
 * applyerId in the cache, isDraft and isNew test state and id, and bindCannotEditData copies the
 * customer's fixed settings onto the order. The money, quantity and gift totals are only stored,
 * and nothing here sums the lines into them or keeps them in step with the lines.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order of a partner's shoppe (counter), with its lines.
 */
public class ShoppeOrder extends BaseEntity implements Serializable {

	/**
	 * Fixed serial version, so serialized orders are matched by this number rather than one
	 * derived from the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Double totals are wrappers, so any of them can be null when not filled; arithmetic on
	 * them unboxes and throws NullPointerException on a null.
	 */
	private Double actGiftQuantity;
	private String applyerId;
	private String applyerName;
	private Date approveDt;
	private String approverId;
	/**
	 * areaCode may end up holding the customer's big area code; see the fallback in
	 * bindCannotEditData.
	 */
	private String areaCode;
	private String contacts;
	private String contractNo;
	private String creatorName;
	private String deliveryCode;
	private String deliveryLevelCode;
	private String disApplyerId;
	private Double discountCanuseMoney;
	private Double discountMoney;
	private Double discountTotalMoney;
	private Date dt;
	private Double fineMoney;
	private Double fineOverMoney;
	private Double fineTotalMoney;
	private Double freeGift;
	private Double freeGiftMoney;
	private Double freeGiftOrder;
	private Double freeGiftTotal;
	private Double freeMoney;
	private Double giftDiscountCanuseMoney;
	private Double giftDiscountMoney;
	private Double giftDiscountTotalMoney;
	private String harvestWarehouse;
	/**
	 * An empty id is what makes isNew return true.
	 */
	private String id;
	/**
	 * Flags kept as strings: bindCannotEditData sets isReport to "N" and copies isCreditManaged
	 * from the customer.
	 */
	private String isCreditManaged;
	private String isReport;
	private String no;
	private String orderContacts;
	private String orderPhone;
	private String orderTypeCode;
	private Double otherDiscountCanuseMoney;
	private Double otherDiscountMoney;
	private Double otherDiscountTotalMoney;
	private String overCreditRemark;
	private String phone;
	/**
	 * Filled by bindCannotEditData from the customer's day count when the customer has one; the
	 * getter returns the stored Date object itself, which is mutable.
	 */
	private Date predictArriveDt;
	private String purchaseNo;
	private Double quantity;
	private String relatedApplyerId;
	private Double remainMoney;
	private String remark;
	private Double retunsFullyMoney;
	private Double retunsOvertopMoney;
	private Double returnedMoney;
	/**
	 * When set by bindCannotEditData this holds the customer's city manager id, not a name.
	 */
	private String salesman;
	private String settlementModeCode;
	private String shippingAddress;
	/**
	 * Starts as an empty list, so a new order can take lines through getShoppeOrderItems().add
	 * without a null check; setShoppeOrderItems replaces the list object itself, and passing null
	 * brings the null back.
	 */
	private List<ShoppeOrderItem> shoppeOrderItems = new ArrayList<ShoppeOrderItem>();
	/**
	 * Holds the audit state value; isDraft compares it with the draft value of
	 * TCBJEnum.AuditState.
	 */
	private String state;
	/**
	 * stateName and stateName2 are stored strings and are not derived from state here.
	 */
	private String stateName;
	private String stateName2;
	private String supplierId;
	private String taxCode;
	private Double totalMoney;
	/**
	 * Primitive booleans, so pass and toApprove start false on every new order until set.
	 */
	private boolean pass;
	private boolean toApprove;
	private String bigAreaId;
	private Double giftQuantity;
	private Double giftTotalMoney;
	/**
	 * New orders default to the buy nature from TCBJEnum.OrderNature; code creating another kind
	 * of order must set it.
	 */
	private String nature = TCBJEnum.OrderNature.buy.getValue();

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

	/**
	 * Looks the name up in the cache by applyerId on every call, so it follows applyerId and the
	 * cache's current data.
	 */
	public String getApplyerName() {
		return Cache.getPartnerName(applyerId);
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

	public Double getDiscountCanuseMoney() {
		return discountCanuseMoney;
	}

	public void setDiscountCanuseMoney(Double discountCanuseMoney) {
		this.discountCanuseMoney = discountCanuseMoney;
	}

	public Double getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(Double discountMoney) {
		this.discountMoney = discountMoney;
	}

	public Double getDiscountTotalMoney() {
		return discountTotalMoney;
	}

	public void setDiscountTotalMoney(Double discountTotalMoney) {
		this.discountTotalMoney = discountTotalMoney;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public Double getFineMoney() {
		return fineMoney;
	}

	public void setFineMoney(Double fineMoney) {
		this.fineMoney = fineMoney;
	}

	public Double getFineOverMoney() {
		return fineOverMoney;
	}

	public void setFineOverMoney(Double fineOverMoney) {
		this.fineOverMoney = fineOverMoney;
	}

	public Double getFineTotalMoney() {
		return fineTotalMoney;
	}

	public void setFineTotalMoney(Double fineTotalMoney) {
		this.fineTotalMoney = fineTotalMoney;
	}

	public Double getFreeGift() {
		return freeGift;
	}

	public void setFreeGift(Double freeGift) {
		this.freeGift = freeGift;
	}

	public Double getFreeGiftMoney() {
		return freeGiftMoney;
	}

	public void setFreeGiftMoney(Double freeGiftMoney) {
		this.freeGiftMoney = freeGiftMoney;
	}

	public Double getFreeGiftOrder() {
		return freeGiftOrder;
	}

	public void setFreeGiftOrder(Double freeGiftOrder) {
		this.freeGiftOrder = freeGiftOrder;
	}

	public Double getFreeGiftTotal() {
		return freeGiftTotal;
	}

	public void setFreeGiftTotal(Double freeGiftTotal) {
		this.freeGiftTotal = freeGiftTotal;
	}

	public Double getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(Double freeMoney) {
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

	public Double getOtherDiscountCanuseMoney() {
		return otherDiscountCanuseMoney;
	}

	public void setOtherDiscountCanuseMoney(Double otherDiscountCanuseMoney) {
		this.otherDiscountCanuseMoney = otherDiscountCanuseMoney;
	}

	public Double getOtherDiscountMoney() {
		return otherDiscountMoney;
	}

	public void setOtherDiscountMoney(Double otherDiscountMoney) {
		this.otherDiscountMoney = otherDiscountMoney;
	}

	public Double getOtherDiscountTotalMoney() {
		return otherDiscountTotalMoney;
	}

	public void setOtherDiscountTotalMoney(Double otherDiscountTotalMoney) {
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

	public Double getRetunsFullyMoney() {
		return retunsFullyMoney;
	}

	public void setRetunsFullyMoney(Double retunsFullyMoney) {
		this.retunsFullyMoney = retunsFullyMoney;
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

	/**
	 * Returns the live list, not a copy, so adding to it changes this order's lines.
	 */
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

	/**
	 * Calls equals on the draft value rather than on state, so a null state yields false instead
	 * of throwing.
	 */
	public boolean isDraft() {
		return TCBJEnum.AuditState.draft.getValue().equals(state);
	}

	/**
	 * True when id is empty as judged by StringUtils.isEmpty, which is how an order without an id
	 * is told apart from one that has an id.
	 */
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

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public Double getGiftQuantity() {
		return giftQuantity;
	}

	public void setGiftQuantity(Double giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	/**
	 * Overwrites the fields that the applicant may not edit with the customer's values, and marks
	 * the order as not reported.
	 */
	public void bindCannotEditData(Customer customer, Employee me) {
		// Set before the customer is read, so if customer is null and the next line throws
		// NullPointerException, the order is already marked "N".
		setIsReport("N");
		// The customer's transport code is used as a day count; Long.intValue keeps only the low
		// 32 bits, so a value beyond the int range wraps.
		Long days = customer.getTransportOnlineCode();
		// When the customer has no day count, predictArriveDt keeps whatever it held before rather
		// than being cleared.
		if (days != null) {
			// The base is the moment of the call, so binding the same customer twice gives
			// different dates; with a count of 3 the helper receives the current time and 3.
			setPredictArriveDt(DateUtils.getDateAfter(new Date(), days.intValue()));
		}
		// These copies overwrite any value the applicant sent, even when the customer's value is
		// null, because no null check guards them.
		setDeliveryLevelCode(customer.getDeliveryLevelCode());
		setOrderTypeCode(customer.getOrderTypeCode());
		setTaxCode(customer.getSaleTax());
		// Area falls back to the big area: a customer with an empty area code and big area code
		// "B1" gives the order areaCode "B1".
		if (StringUtils.isNotEmpty(customer.getAreaCode())) {
			setAreaCode(customer.getAreaCode());
		} else {
			setAreaCode(customer.getBigAreaCode());
		}
		// Settlement mode, delivery code and credit flag are copied the same way, so after this
		// call they reflect the customer's data at that moment.
		setSettlementModeCode(customer.getSettlementModeCode());
		setDeliveryCode(customer.getDeliveryCode());
		setIsCreditManaged(customer.getIsCreditManaged());
		// The salesman is the customer's city manager id, and the related applicant is the
		// customer's related dealer id.
		setSalesman(customer.getCityManagerId());
		setRelatedApplyerId(customer.getRelatedDelearId());
	}

	public Double getGiftTotalMoney() {
		return giftTotalMoney;
	}

	public void setGiftTotalMoney(Double giftTotalMoney) {
		this.giftTotalMoney = giftTotalMoney;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}
}
