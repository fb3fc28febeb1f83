/*
 * Holds one order application, either a purchase or a return, with its header data, its line items
 * and many money fields for discounts, fines, free gifts and returns. A caller typically fills it
 * in steps: fillInitData stamps the audit fields from the current employee, bindEditData and
 * bindOrderContacts fill contact data, and bindCannotEditData copies the customer's master
 * settings. Several getters replace a null field with a default and store it back: state becomes
 * draft, nature becomes buy, some money fields become 0 and the item list becomes empty. The *Name
 * getters turn stored codes or ids into display text through Cache lookups. toLogiticsMap flattens
 * a subset of the fields into a map.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With ignoreUnknown, JSON keys that match no setter are skipped during deserialization instead of
 * failing. This matters because derived getters such as getStateName or getFullyMoney add keys
 * like stateName and fullyMoney on output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderApply extends BaseEntity {
	/**
	 * Kept apart from areaCode. bindCannotEditData falls back to the customer's big area code for
	 * areaCode and never touches this field.
	 */
	private String bigAreaId;
	
	/**
	 * getOrderApplyItems creates this list lazily, so it may be null in storage. The getter also
	 * rebuilds it after setOrderApplyItems(null).
	 */
	private List<OrderApplyItem> orderApplyItems;
	/**
	 * An empty or null id makes isNew return true, so the id is what separates an unsaved
	 * application from a stored one.
	 */
	private String id;
	/**
	 * Used as the key for two Cache lookups: partner name in getApplyerName and client number in
	 * getClientAppNo.
	 */
	private String applyerId;// 申请人
	private Date dt;
	private String no;
	/**
	 * Filled in fillInitData from the organization id of the employee's current partner.
	 */
	private String orgId;
	private String supplierId;
	private String customerId;
	private String purchaseNo;
	private String areaCode;
	/**
	 * Starts as "CNY" only when the no-arg constructor is used. bindCannotEditData overwrites it
	 * with the customer's currency even when that currency is null.
	 */
	private String currencyCode;
	private String taxCode;
	/**
	 * Has no initializer, unlike the discount, fine and gift amounts below, so it can be null
	 * until set.
	 */
	private Double totalMoney;// 总计金额
	private String isAutoAccounding;// 是否立即过账
	/**
	 * Copied into the logistics map by toLogiticsMap.
	 */
	private Double quantity;
	/**
	 * 是否信用管理
	 */
	private String isCreditManaged;
	/**
	 * 超出信用限额备注
	 */
	private String overCreditRemark;
	/**
	 * 罚款总金额(未知用途)
	 */
	private Double fineTotalMoney=0d;
	/**
	 * 免罚金额(未知用途)
	 */
	private Double freeMoney=0d;
	/**
	 * 罚款金额(未知用途)
	 */
	private Double fineMoney=0d;
	/**
	 * 罚款超信用金额(未知用途)
	 */
	private Double fineOverMoney=0d;

	/**
	 * 超出信用比率
	 */
	private Double overTopMoneyRate;

	/**
	 * 预计到货日期
	 */
	private Date predictArriveDt;
	/**
	 * 可享受折返总金额
	 */
	private Double discountTotalMoney=0d;
	/**
	 * 本单实际折返总金额
	 */
	private Double discountCanuseMoney=0d;
	/**
	 * 折返剩余金额
	 */
	private Double discountMoney=0d;
	/**
	 * 可享受其他折返总金额
	 */
	private Double giftDiscountTotalMoney=0d;
	/**
	 * 本单实际其他折返总金额
	 */
	private Double giftDiscountCanuseMoney=0d;
	/**
	 * 折返剩余金额
	 */
	private Double giftDiscountMoney=0d;
	/**
	 * 可享受其他折返总金额
	 */
	private Double otherDiscountTotalMoney=0d;
	/**
	 * 本单实际其他折返总金额
	 */
	private Double otherDiscountCanuseMoney=0d;
	/**
	 * 折返剩余金额
	 */
	private Double otherDiscountMoney=0d;
	/**
	 * 免费享受礼品总额
	 */
	private Double freeGiftTotal=0d;
	/**
	 * 本单增加免费享受礼品额
	 */
	private Double freeGiftOrder=0d;
	/**
	 * 当前免费享受额
	 */
	private Double freeGift=0d;
	/**
	 * 免费享受剩余金额
	 */
	private Double freeGiftMoney=0d;
	/**
	 * 退货可退返剩余总金额
	 */
	private Double remainMoney=0d;
	/**
	 * 退货不满足退返金额
	 */
	private Double retunsFullyMoney=0d;
	/**
	 * 信用金额不足退货金额
	 */
	private Double retunsOvertopMoney=0d;
	/**
	 * 合计折扣金额
	 */
	private Double returnedMoney=0d;
	/**
	 * 是否冻结货物
	 */
	private String isDeliveryFreezed;
	/**
	 * 结算代码DM_TCBJ_SETTLEMENT_MODE
	 */
	private String settlementModeCode;
	/**
	 * 送货地址
	 */
	private String shippingAddress;
	/**
	 * 联系人
	 */
	private String contacts;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 转入责任人
	 */
	private String salesman;
	/**
	 * 下单人
	 */
	private String orderContacts;
	/**
	 * 电话2
	 */
	private String orderPhone;
	/**
	 * 创建源
	 */
	private String source;
	/**
	 * 物流转运方式代码DM_TCBJ_SHIPMENT_TYPE
	 */
	private String deliveryCode;
	/**
	 * 状态
	 */
	private String state;
	private String remark;
	/**
	 * 订单类型
	 */
	private String orderTypeCode;
	/**
	 * 订单性质(采购或退货)
	 */
	private String nature;
	/**
	 * 合同号
	 */
	private String contractNo;
	/**
	 * 是否上报
	 */
	private String isReport;
	/**
	 * 退货仓库
	 */
	private String returnsStorage;
	/**
	 * 出货优先级代码DM_TCBJ_SHIPMENT_PRIORITY
	 */
	private String deliveryLevelCode;
	/**
	 * 发货仓库
	 */
	private String deliveryWarehouse;
	/**
	 * 收货仓库
	 */
	private String harvestWarehouse;
	/**
	 * 审批人
	 */
	private String approverId;
	/**
	 * 审批时间
	 */
	private Date approveDt;
	/**
	 * 指定经销商
	 */
	private String disApplyerId;
	/**
	 * Set by bindCannotEditData from the customer's related dealer id.
	 */
	private String relatedApplyerId;
	/**
	 * 货物合同总金额(SUM PRO*QTY)，除去赠品部分
	 */
	private Double productTotalMoney;
	/**
	 * 赠品总金额 SUM PRO*QUTAY
	 */
	private Double giftTotalMoney;
	private Double giftQuantity;
	private Double actGiftQuantity;
	/**
	 * 客户要求到货日期
	 */
	private String expectDate;


	/**
	 * 积分兑换订单ID串，以逗号分隔
	 */
	private String exchangeOrderIds;
	
	private String oaIfaceCode;
	
	/**
	 * 合计积分
	 */
	private Double totalScore;
	
	/**
	 * 合计
	 */
	private Double totalQuantity;
	
	/**
	 * 合计积分
	 */
	private Double totalScoreQuantity;
	/**
	 * 积分扣除详情
	 */
	private List<ExchangeDetail> scoreDetail;



	/**
	 * Only this constructor presets currency and source. The other two leave currencyCode and
	 * source null, while the money fields still start at 0 from their initializers.
	 */
	public OrderApply() {
		this.setCurrencyCode("CNY");// 币种
		this.setSource("手工");// 新建来源

	}

	/**
	 * Sets only these five fields. Because nature is given here, getNature does not fall back to
	 * buy unless null is passed.
	 */
	public OrderApply(
			String id, 
			String applyerId,
			String supplierId,
			String nature,
			String state
			) {
		this.id = id;
		this.applyerId = applyerId;
		this.supplierId=supplierId;
		this.nature=nature;
		this.state=state;
	}
	
	/**
	 * Builds an application that carries only its id and the comma-separated exchange order ids
	 * read by getExchangeOrderIdArray.
	 */
	public OrderApply(String id, String exchangeOrderIds) {
		this.id=id;
		this.exchangeOrderIds=exchangeOrderIds;
	}



	/**
	 * Unlike bindOrderContacts, this always overwrites the ordering contact and phone with the
	 * employee's values. Address fields are filled only when the customer has at least one receipt
	 * address; otherwise they keep whatever they held.
	 */
	public void bindEditData(Customer customer, Employee me) {
		this.setOrderContacts(me.getName());
		this.setOrderPhone(me.getMobile());

		if (customer.getReceiptAddresses() != null
				&& customer.getReceiptAddresses().size() > 0) {
			// Only the first receipt address is used. For a customer with three addresses, index 0
			// supplies contact, phone, address, receiving warehouse and designated dealer.
			PartnerAddress address = customer.getReceiptAddresses().get(0);
			this.setContacts(address.getContactCode());
			this.setPhone(address.getContactPhone());
			this.setShippingAddress(address.getAddress());
			this.setHarvestWarehouse(address.getHarvestWarehouse());// 收货仓库
			this.setDisApplyerId(address.getDisDelearId());// 指定经销商
		}

	}

	// 下单人或电话为空时使用当前员工的信息
	public void bindOrderContacts(Employee me) {
		// StringUtils.isEmpty treats null and empty as missing, so a value already entered, for
		// example from the form, is kept.
		if (StringUtils.isEmpty(this.getOrderContacts())) {
			this.setOrderContacts(me.getName());
		}
		if (StringUtils.isEmpty(this.getOrderPhone())) {
			this.setOrderPhone(me.getMobile());
		}
	}

	/**
	 * Overwrites every customer-derived field, including values set earlier, and marks the
	 * application as not reported. Nature should be set before calling; otherwise getNature
	 * defaults it to buy and the purchase order type is chosen.
	 */
	public void bindCannotEditData(Customer customer, Employee me) {

		this.setIsReport("N");// 否
		// 按运输在途天数计算预计到货日期
		Long days = customer.getTransportOnlineCode();
		// With no transport-days value, predictArriveDt keeps its previous value. With a value, it
		// is computed by DateUtils.getDateAfter from the current time and that day count, for
		// example 3 days from now.
		if (days != null) {
			int _days = days.intValue();
			this.setPredictArriveDt(DateUtils.getDateAfter(new Date(), _days));
		}
		this.setDeliveryLevelCode(customer.getDeliveryLevelCode());// 出货优先级代码
		// Any nature other than the buy value gets the customer's return order type, not only the
		// rtn value.
		if (this.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {// 采购订单
			this.setOrderTypeCode(customer.getOrderTypeCode());
		} else {
			this.setOrderTypeCode(customer.getRtnOrderTypeCode());
		}
		this.setIsDeliveryFreezed(customer.getIsDeliveryFreezed());// 是否冻结货物
		this.setTaxCode(customer.getSaleTax());// 销售税代码
		// 区域编码，如果没有则使用大区
		if (StringUtils.isNotEmpty(customer.getAreaCode())) {
			this.setAreaCode(customer.getAreaCode());
		} else {
			this.setAreaCode(customer.getBigAreaCode());
		}
		this.setCurrencyCode(customer.getCurrencyCode());
		this.setSettlementModeCode(customer.getSettlementModeCode());// 结算代码
		this.setDeliveryCode(customer.getDeliveryCode());// 送货方式
	
		this.setIsCreditManaged(customer.getIsCreditManaged());// 是否信用管理
		// The responsible person comes from the customer's city manager id.
		this.setSalesman(customer.getCityManagerId());// 转入负责人
		this.setRelatedApplyerId(customer.getRelatedDelearId());// 关联经销商
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the applyerId
	 */
	public String getApplyerId() {
		return applyerId;
	}

	public String getApplyerName() {
		return Cache.getPartnerName(this.getApplyerId());
	}

	public String getClientAppNo() {
		return Cache.getPartnerCSN(this.getApplyerId());
	}

	/**
	 * @param applyerId
	 *            the applyerId to set
	 */
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	/**
	 * @return the dt
	 */
	public Date getDt() {
		return dt;
	}

	/**
	 * @param dt
	 *            the dt to set
	 */
	public void setDt(Date dt) {
		this.dt = dt;
	}

	/**
	 * @return the no
	 */
	public String getNo() {
		return no;
	}

	/**
	 * @param no
	 *            the no to set
	 */
	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * @return the orgId
	 */
	public String getOrgId() {
		return orgId;
	}

	/**
	 * @param orgId
	 *            the orgId to set
	 */
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * @return the purchaseNo
	 */
	public String getPurchaseNo() {
		return purchaseNo;
	}

	/**
	 * @param purchaseNo
	 *            the purchaseNo to set
	 */
	public void setPurchaseNo(String purchaseNo) {
		this.purchaseNo = purchaseNo;
	}

	/**
	 * @return the areaCode
	 */
	public String getAreaCode() {
		return areaCode;
	}
	
	/**
	 * Resolves the region name from areaCode at call time, so it reflects the current cache rather
	 * than a stored name.
	 */
	public String getAreaName() {
		return Cache.getRegionsName(this.getAreaCode());
	}

	/**
	 * @param areaCode
	 *            the areaCode to set
	 */
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}
	
	public String getCurrencyName() {
		return Cache.getCurrencyTypeName(this.getCurrencyCode());
	}

	/**
	 * @param currencyCode
	 *            the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * @return the taxCode
	 */
	public String getTaxCode() {
		return taxCode;
	}

	/**
	 * @param taxCode
	 *            the taxCode to set
	 */
	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	/**
	 * @return the totalMoney
	 */
	public Double getTotalMoney() {
		return totalMoney;
	}

	/**
	 * @param totalMoney
	 *            the totalMoney to set
	 */
	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	/**
	 * @return the isAutoAccounding
	 */
	public String getIsAutoAccounding() {
		return isAutoAccounding;
	}

	/**
	 * @param isAutoAccounding
	 *            the isAutoAccounding to set
	 */
	public void setIsAutoAccounding(String isAutoAccounding) {
		this.isAutoAccounding = isAutoAccounding;
	}

	/**
	 * @return the quantity
	 */
	public Double getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return the isCreditManaged
	 */
	public String getIsCreditManaged() {
		return isCreditManaged;
	}

	public String getIsCreditManagedName() {
		// "YON" is the dictionary used for the yes/no flags; the same lookup serves
		// isDeliveryFreezed and isReport.
		return Cache.getItemName("YON", this.getIsCreditManaged());
	}

	/**
	 * @param isCreditManaged
	 *            the isCreditManaged to set
	 */
	public void setIsCreditManaged(String isCreditManaged) {
		this.isCreditManaged = isCreditManaged;
	}

	/**
	 * @return the overCreditRemark
	 */
	public String getOverCreditRemark() {
		return overCreditRemark;
	}

	/**
	 * @param overCreditRemark
	 *            the overCreditRemark to set
	 */
	public void setOverCreditRemark(String overCreditRemark) {
		this.overCreditRemark = overCreditRemark;
	}

	/**
	 * @return the fineMoney
	 */
	public Double getFineMoney() {
		return fineMoney;
	}

	/**
	 * @param fineMoney
	 *            the fineMoney to set
	 */
	public void setFineMoney(Double fineMoney) {
		this.fineMoney = fineMoney;
	}

	/**
	 * @return the overTopMoneyRate
	 */
	public Double getOverTopMoneyRate() {
		return overTopMoneyRate;
	}

	/**
	 * @param overTopMoneyRate
	 *            the overTopMoneyRate to set
	 */
	public void setOverTopMoneyRate(Double overTopMoneyRate) {
		this.overTopMoneyRate = overTopMoneyRate;
	}

	/**
	 * @return the predictArriveDt
	 */
	public Date getPredictArriveDt() {
		return predictArriveDt;
	}

	/**
	 * @param predictArriveDt
	 *            the predictArriveDt to set
	 */
	public void setPredictArriveDt(Date predictArriveDt) {
		this.predictArriveDt = predictArriveDt;
	}

	/**
	 * @return the remainMoney
	 */
	public Double getRemainMoney() {
		return remainMoney;
	}

	/**
	 * @param remainMoney
	 *            the remainMoney to set
	 */
	public void setRemainMoney(Double remainMoney) {
		this.remainMoney = remainMoney;
	}

	public Double getTotalScoreQuantity() {
		return totalScoreQuantity;
	}

	public void setTotalScoreQuantity(Double totalScoreQuantity) {
		this.totalScoreQuantity = totalScoreQuantity;
	}

	/**
	 * A null stored by setDiscountMoney is replaced with 0 and written back, so callers can add to
	 * the result without a null check.
	 */
	public Double getDiscountMoney() {
		if (this.discountMoney == null) {
			this.discountMoney = 0d;
		}
		return discountMoney;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public void setDiscountMoney(Double discountMoney) {
		this.discountMoney = discountMoney;
	}

	/**
	 * @return the retunsOvertopMoney
	 */
	public Double getRetunsOvertopMoney() {
		return retunsOvertopMoney;
	}

	/**
	 * @param retunsOvertopMoney
	 *            the retunsOvertopMoney to set
	 */
	public void setRetunsOvertopMoney(Double retunsOvertopMoney) {
		this.retunsOvertopMoney = retunsOvertopMoney;
	}

	/**
	 * Derived from returnedMoney and retunsOvertopMoney; it does not read the retunsFullyMoney
	 * field. Example: returnedMoney 100 and retunsOvertopMoney 30 give 70. A null returnedMoney
	 * gives 0, and a null retunsOvertopMoney gives returnedMoney unchanged.
	 */
	public Double getFullyMoney() {
		if (this.returnedMoney == null) {
			return 0.0;
		} else if (this.retunsOvertopMoney == null) {
			return this.returnedMoney;
		} else {
			return this.returnedMoney - this.retunsOvertopMoney;
		}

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

	public String getIsDeliveryFreezedName() {
		return Cache.getItemName("YON", this.getIsDeliveryFreezed());
	}

	public void setIsDeliveryFreezed(String isDeliveryFreezed) {
		this.isDeliveryFreezed = isDeliveryFreezed;
	}

	public String getSettlementModeCode() {
		return settlementModeCode;
	}

	public String getSettlementModeName() {
		return Cache.getItemName("TCBJ_SETTLEMENT_MODE", this
				.getSettlementModeCode());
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

	public String getDeliveryName() {
		return Cache.getItemName("TCBJ_SHIPMENT_TYPE", this.getDeliveryCode());
	}

	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	public Double getOtherDiscountTotalMoney() {
		return otherDiscountTotalMoney;
	}

	public void setOtherDiscountTotalMoney(Double otherDiscountTotalMoney) {
		this.otherDiscountTotalMoney = otherDiscountTotalMoney;
	}

	public Double getOtherDiscountCanuseMoney() {
		return otherDiscountCanuseMoney;
	}

	public void setOtherDiscountCanuseMoney(Double otherDiscountCanuseMoney) {
		this.otherDiscountCanuseMoney = otherDiscountCanuseMoney;
	}

	/**
	 * Same null-to-zero rule as getDiscountMoney; the zero is stored back in the field.
	 */
	public Double getOtherDiscountMoney() {
		if (this.otherDiscountMoney == null) {
			this.otherDiscountMoney = 0d;
		}
		return otherDiscountMoney;
	}

	public void setOtherDiscountMoney(Double otherDiscountMoney) {
		this.otherDiscountMoney = otherDiscountMoney;
	}

	// 状态为空时默认为草稿
	public String getState() {
		// The draft default is written to the field, so isDraft, getStateName and toLogiticsMap
		// all see draft for an application whose state was never set.
		if (state == null) {
			state = TCBJEnum.AuditState.draft.getValue();
		}

		return state;
	}

	/**
	 * Scans the AuditState values in order and takes the name of the first value equal to
	 * getState. If nothing matches, the name stays "未知". The result is wrapped in a span element
	 * for display.
	 */
	public String getStateName() {
		String name = "未知";
		for (int i = 0; i < TCBJEnum.AuditState.values().length; i++) {
			TCBJEnum.AuditState s = TCBJEnum.AuditState.values()[i];
			if (s.getValue().equals(this.getState())) {
				name = s.getName();
				break;
			}
		}
		return new StringBuilder().append("<span>").append(name).append(
				"</span>").toString();
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getProductTotalMoney() {
		return productTotalMoney;
	}

	public void setProductTotalMoney(Double productTotalMoney) {
		this.productTotalMoney = productTotalMoney;
	}

	public Double getGiftTotalMoney() {
		return giftTotalMoney;
	}

	public void setGiftTotalMoney(Double giftTotalMoney) {
		this.giftTotalMoney = giftTotalMoney;
	}

	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	/**
	 * Purchase and return types share orderTypeCode but live in different dictionaries. This
	 * getter reads the purchase dictionary, and getRtnOrderTypeName reads the return dictionary
	 * for the same code.
	 */
	public String getOrderTypeName() {
		return Cache.getItemName("TCBJ_ORDER_TYPE", this.getOrderTypeCode());
	}

	public String getRtnOrderTypeName() {
		return Cache.getItemName("TCBJ_RETURN_ORDER_TYPE", this
				.getOrderTypeCode());
	}

	public void setOrderTypeCode(String type) {
		this.orderTypeCode = type;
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

	public String getDeliveryLevelName() {
		return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY", this
				.getDeliveryLevelCode());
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

	/**
	 * The lazily created list is stored, so items added to the returned list stay with the entity.
	 */
	public List<OrderApplyItem> getOrderApplyItems() {
		if (orderApplyItems == null) {
			orderApplyItems = new ArrayList<OrderApplyItem>();
		}
		return orderApplyItems;
	}

	public void setOrderApplyItems(List<OrderApplyItem> orderApplyItems) {
		this.orderApplyItems = orderApplyItems;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public String getSupplierName() {
		return Cache.getPartnerName(this.getSupplierId());
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Defaults to the buy value and stores it. That default decides the branch in
	 * bindCannotEditData and makes isOrder true for an application with no nature.
	 */
	public String getNature() {
		if (nature == null) {
			nature = TCBJEnum.OrderNature.buy.getValue();
		}
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getIsReport() {
		return isReport;
	}

	public String getIsReportName() {
		return Cache.getItemName("YON", this.getIsReport());
	}

	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}

	public String getApproverId() {
		return approverId;
	}

	public String getApproverName() {
		return Cache.getEmployeeName(this.getApproverId());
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

	/**
	 * @return the retunsFullyMoney
	 */
	public Double getRetunsFullyMoney() {
		return retunsFullyMoney;
	}

	/**
	 * @param retunsFullyMoney
	 *            the retunsFullyMoney to set
	 */
	public void setRetunsFullyMoney(Double retunsFullyMoney) {
		this.retunsFullyMoney = retunsFullyMoney;
	}

	/**
	 * Null is replaced with 0 and stored, as for the other remaining-amount fields.
	 */
	public Double getGiftDiscountMoney() {
		if (this.giftDiscountMoney == null) {
			this.giftDiscountMoney = 0d;
		}
		return giftDiscountMoney;
	}

	public void setGiftDiscountMoney(Double giftDiscountMoney) {
		this.giftDiscountMoney = giftDiscountMoney;
	}

	/**
	 * @return the discountTotalMoney
	 */
	public Double getDiscountTotalMoney() {
		return discountTotalMoney;
	}

	/**
	 * @param discountTotalMoney
	 *            the discountTotalMoney to set
	 */
	public void setDiscountTotalMoney(Double discountTotalMoney) {
		this.discountTotalMoney = discountTotalMoney;
	}

	/**
	 * @return the discountCanuseMoney
	 */
	public Double getDiscountCanuseMoney() {
		return discountCanuseMoney;
	}

	/**
	 * @param discountCanuseMoney
	 *            the discountCanuseMoney to set
	 */
	public void setDiscountCanuseMoney(Double discountCanuseMoney) {
		this.discountCanuseMoney = discountCanuseMoney;
	}

	/**
	 * @return the giftDiscountTotalMoney
	 */
	public Double getGiftDiscountTotalMoney() {
		return giftDiscountTotalMoney;
	}

	/**
	 * @param giftDiscountTotalMoney
	 *            the giftDiscountTotalMoney to set
	 */
	public void setGiftDiscountTotalMoney(Double giftDiscountTotalMoney) {
		this.giftDiscountTotalMoney = giftDiscountTotalMoney;
	}

	/**
	 * @return the giftDiscountCanuseMoney
	 */
	public Double getGiftDiscountCanuseMoney() {
		return giftDiscountCanuseMoney;
	}

	/**
	 * @param giftDiscountCanuseMoney
	 *            the giftDiscountCanuseMoney to set
	 */
	public void setGiftDiscountCanuseMoney(Double giftDiscountCanuseMoney) {
		this.giftDiscountCanuseMoney = giftDiscountCanuseMoney;
	}

	/**
	 * @return the salesman
	 */
	public String getSalesman() {
		return salesman;
	}

	/**
	 * @param salesman
	 *            the salesman to set
	 */
	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	/**
	 * @return the fineTotalMoney
	 */
	public Double getFineTotalMoney() {
		return fineTotalMoney;
	}

	/**
	 * @param fineTotalMoney
	 *            the fineTotalMoney to set
	 */
	public void setFineTotalMoney(Double fineTotalMoney) {
		this.fineTotalMoney = fineTotalMoney;
	}

	/**
	 * @return the freeMoney
	 */
	public Double getFreeMoney() {
		// Null is replaced with 0 and stored; fineMoney and fineOverMoney have no such guard and
		// can return null.
		if (this.freeMoney == null) {
			this.freeMoney = 0d;
		}
		return freeMoney;
	}

	/**
	 * @param freeMoney
	 *            the freeMoney to set
	 */
	public void setFreeMoney(Double freeMoney) {
		this.freeMoney = freeMoney;
	}

	/**
	 * @return the fineOverMoney
	 */
	public Double getFineOverMoney() {
		return fineOverMoney;
	}

	/**
	 * @param fineOverMoney
	 *            the fineOverMoney to set
	 */
	public void setFineOverMoney(Double fineOverMoney) {
		this.fineOverMoney = fineOverMoney;
	}

	/**
	 * @return the disApplyerId
	 */
	public String getDisApplyerId() {
		return disApplyerId;
	}

	/**
	 * @param disApplyerId
	 *            the disApplyerId to set
	 */
	public void setDisApplyerId(String disApplyerId) {
		this.disApplyerId = disApplyerId;
	}

	public String getRelatedApplyerId() {
		return relatedApplyerId;
	}

	public void setRelatedApplyerId(String relatedApplyerId) {
		this.relatedApplyerId = relatedApplyerId;
	}

	/**
	 * Creation and last-update stamps come from two separate DateUtils.now() calls, so they can
	 * differ slightly. The employee must have a current partner for the organization id.
	 */
	@Override
	public void fillInitData(Employee me) {
		this.setCreateDt(DateUtils.now());
		this.setCreatorId(me.getId());
		this.setLastUpdateDt(DateUtils.now());
		this.setLastUpdatorId(me.getId());
		this.setOrgId(me.getCurrentPartner().getOrganizationid());
	}

	/**
	 * Depends on getNature, so a null nature counts as a purchase. A nature matching neither buy
	 * nor rtn makes both isOrder and isRtnOrder false.
	 */
	public boolean isOrder() {
		if (this.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
			return true;
		}
		return false;
	}

	public boolean isRtnOrder() {
		if (this.getNature().equals(TCBJEnum.OrderNature.rtn.getValue())) {
			return true;
		}
		return false;
	}

	/**
	 * Because getState defaults null to draft, an application with no state is treated as a draft.
	 */
	public boolean isDraft() {
		if (this.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
			return true;
		}
		return false;
	}

	public boolean isApprovedNotPass() {
		if (this.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			return true;
		}
		return false;
	}

	/**
	 * Both null and an empty id count as new.
	 */
	public boolean isNew() {
		if (StringUtils.isEmpty(this.getId())) {
			return true;
		}
		return false;		
	}

	public Double getGiftQuantity() {
		return giftQuantity;
	}

	public void setGiftQuantity(Double giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public Double getActGiftQuantity() {
		return actGiftQuantity;
	}

	public void setActGiftQuantity(Double actGiftQuantity) {
		this.actGiftQuantity = actGiftQuantity;
	}


	public Double getFreeGiftTotal() {
		return freeGiftTotal;
	}

	public void setFreeGiftTotal(Double freeGiftTotal) {
		this.freeGiftTotal = freeGiftTotal;
	}

	public Double getFreeGiftOrder() {
		return freeGiftOrder;
	}

	/**
	 * Adds the total and this order's addition, treating either null as 0. For example, total 200
	 * and order addition 50 give 250. freeGift and freeGiftMoney are not part of the sum.
	 */
	public Double getFreeGiftCanuse() {
		return (getFreeGiftTotal() == null ? 0 : getFreeGiftTotal())
				+ (getFreeGiftOrder() == null ? 0 : getFreeGiftOrder());
	}

	public void setFreeGiftOrder(Double freeGiftOrder) {
		this.freeGiftOrder = freeGiftOrder;
	}

	public Double getFreeGift() {
		return freeGift;
	}

	public void setFreeGift(Double freeGift) {
		this.freeGift = freeGift;
	}

	/**
	 * Null becomes 0 and is stored, so the value is always usable in arithmetic.
	 */
	public Double getFreeGiftMoney() {
		if (this.freeGiftMoney == null) {
			this.freeGiftMoney = 0d;
		}
		return freeGiftMoney;
	}

	public void setFreeGiftMoney(Double freeGiftMoney) {
		this.freeGiftMoney = freeGiftMoney;
	}

	/**
	 * Strips at most one trailing comma per call and stores the shortened string. "a,b," returns
	 * "a,b", and "a,b,," returns "a,b," on the first call. A value of "," becomes "" and is
	 * returned. Null or empty returns null.
	 */
	public String getExchangeOrderIds() {
		if (StringUtils.isEmpty(this.exchangeOrderIds)) {
			return null;
		}
		if (exchangeOrderIds.substring(exchangeOrderIds.length() - 1).equals(",")) {
			exchangeOrderIds = exchangeOrderIds.substring(0, exchangeOrderIds.length() - 1);
		}
		return exchangeOrderIds;
	}
	
	/**
	 * Builds on the trimmed id string. "a,b" splits into {"a","b"}, while null, empty, or a lone
	 * comma that trims to "" give null instead of an empty array.
	 */
	public String[] getExchangeOrderIdArray() {
		String _ids=this.getExchangeOrderIds();
		if (StringUtils.isEmpty(_ids)) {
			return null;
		}
		return _ids.split(",");
	}

	public void setExchangeOrderIds(String exchangeOrderIds) {
		this.exchangeOrderIds = exchangeOrderIds;
	}

	public Double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(Double totalScore) {
		this.totalScore = totalScore;
	}

	public Double getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	/**
	 * Unlike getOrderApplyItems, the new empty list for a null field is not stored, so elements
	 * added to it are not kept on the entity.
	 */
	public List<ExchangeDetail> getScoreDetail() {
		if (this.scoreDetail == null) {
			return new ArrayList<ExchangeDetail>();
		}
		return scoreDetail;
	}

	public void setScoreDetail(List<ExchangeDetail> scoreDetail) {
		this.scoreDetail = scoreDetail;
	}

	public String getOaIfaceCode() {
		return oaIfaceCode;
	}

	public void setOaIfaceCode(String oaIfaceCode) {
		this.oaIfaceCode = oaIfaceCode;
	}

	/**
	 * Each call builds a new HashMap. approveName and applyerName are looked up through Cache at
	 * call time, and state goes through getState, so it is draft when unset.
	 */
	public Map<String, Object> toLogiticsMap() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("no", this.getNo());
		map.put("id", this.getId());
		map.put("dt", this.getDt());
		map.put("quantity", this.getQuantity());
		map.put("shippingAddress", this.getShippingAddress());
		map.put("contacts", this.getContacts());
		map.put("phone", this.getPhone());
		// The lastUpd entry is filled from dt, the same value as the "dt" key, not from the audit
		// last-update stamp.
		map.put("lastUpd", this.getDt());
		map.put("approveDt", this.getApproveDt());
		map.put("approveId", this.getApproverId());
		map.put("approveName", this.getApproverName());
		map.put("applyerId", this.getApplyerId());
		map.put("applyerName", this.getApplyerName());
		map.put("state", this.getState());

		return map;
	}

	/**
	 * Held as text rather than a Date, so its format is whatever the caller supplies.
	 */
	public String getExpectDate() {
		return expectDate;
	}

	public void setExpectDate(String expectDate) {
		this.expectDate = expectDate;
	}
	
}
