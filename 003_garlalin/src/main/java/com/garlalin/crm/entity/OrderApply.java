/*
 * Models one order or return application as a Jackson-mapped bean: header fields, its line items,
 * and many money totals for discounts, fines, gifts and returns. The bind methods copy defaults
 * from a Customer and the acting Employee. The name getters turn stored codes or ids into display
 * text through Cache lookups at call time. Several getters replace a null field with a default and
 * store it, so reading can change state. Set nature before bindCannotEditData, since a missing
 * nature is treated as a purchase. Set shippingAddress before bindAddressData, which calls equals
 * on it.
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
 * Jackson skips JSON properties that have no matching setter instead of failing, so payloads
 * carrying extra keys still deserialize into this bean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderApply extends BaseEntity {

	private String bigAreaId;
	/** 订单申请单明细 */
	private List<OrderApplyItem> orderApplyItems;
	/**
	 * isNew reads an id that StringUtils.isEmpty reports empty as an application not yet saved.
	 */
	private String id;
	/** 申请商分销商ID */
	private String applyerId;
	/** 申请日期 */
	private Date dt;
	/** 客户申请单号 */
	private String no;
	/** 所属组织 */
	private String orgId;
	/** 供应商ID */
	private String supplierId;
	/** 客户ID */
	private String customerId;
	/** 采购单号 */
	private String purchaseNo;
	/** 所属区域 */
	private String areaCode;
	/** 币种 */
	private String currencyCode;
	/** 税率 */
	private String taxCode;
	/**
	 * 除赠品外的商品金额
	 */
	private Double totalMoney;
	/** 自动核销 */
	private String isAutoAccounding;
	/** 数量 */
	private Double quantity;
	/** 资金是否管理 */
	private String isCreditManaged;
	/** 信用超限原因 */
	private String overCreditRemark;
	/**
	 * 总罚款金额
	 */
	private Double fineTotalMoney = 0.0;
	/**
	 * 免罚金额
	 */
	private Double freeMoney = 0.0;
	/** 罚款 */
	private Double fineMoney = 0.0;

	private Double fineOverMoney = 0.0;
	// 罚款上限默认无
	/** 罚款上限 */
	private Double overTopMoneyRate;
	/** 预计到货日期 */
	private Date predictArriveDt;
	// 默认是0元
	private Double discountTotalMoney = 0.0; // 临时折扣下达总金额
	/**
	 * Like the other discount, fine and gift amounts here, this starts at 0.0 so a new object can
	 * be summed without null checks; only a setter or a deserialized null clears it.
	 */
	private Double discountCanuseMoney = 0.0; // 临时折扣可用金额
	/** 临时折扣金额 */
	private Double discountMoney = 0.0;

	// 满减折扣下达金额
	private Double fullDiscountTotalMoney = 0.0;
	/**
	 * The getters of all four full-discount amounts replace a null with 0.0 and store it, so
	 * readers never see null for them even after a setter was given null.
	 */
	private Double fullDiscountCanuseMoney = 0.0;
	private Double fullDiscountMoney = 0.0;

	// 赠品的满减折扣下达金额
	private Double fullGiftDiscountCanuseMoney = 0.0;
	private Double fullGiftDiscountMoney = 0.0;

	/**
	 * 赠品折扣金额
	 */
	private Double giftDiscountTotalMoney = 0.0;
	/**
	 * This getter returns the field as stored, while the getter of the next field,
	 * giftDiscountMoney, turns null into 0.0 and writes it back.
	 */
	private Double giftDiscountCanuseMoney = 0.0;
	private Double giftDiscountMoney = 0.0;
	// 搭赠折扣金额
	private Double otherDiscountTotalMoney = 0.0;
	/**
	 * Same split as the gift discount: only otherDiscountMoney, the next field, has a getter that
	 * guards against null.
	 */
	private Double otherDiscountCanuseMoney = 0.0;
	private Double otherDiscountMoney = 0.0;
	/** 赠品促销 */
	private Double freeGiftTotal = 0.0;
	/**
	 * getFreeGiftCanuse adds freeGiftTotal and this field, counting each as 0 when null.
	 */
	private Double freeGiftOrder = 0.0;
	private Double freeGift = 0.0;

	/** 赠品促销金额 */ 
	private Double freeGiftMoney = 0.0;
	/** 剩余金额 */
	private Double remainMoney = 0.0;

	/** 本次全返承兑汇票金额 */
	private Double retunsFullyMoney = 0.0;
	/** 超过全返除外产品部分承兑汇票金额 */
	private Double retunsOvertopMoney = 0.0;

	/**
	 * getFullyMoney subtracts retunsOvertopMoney from this value instead of reading
	 * retunsFullyMoney.
	 */
	private Double returnedMoney = 0.0;

	/** 交货是否冻结 */
	private String isDeliveryFreezed;
	/** 结算方式 */
	private String settlementModeCode;
	/** 发货地址 */
	private String shippingAddress;
	/** 联系人 */
	private String contacts;
	/** 联系电话 */
	private String phone;
	/** 业务员 */
	private String salesman;
	/** 下单联系人 */
	private String orderContacts;
	/** 下单联系电话 */
	private String orderPhone;
	/** 订单来源 */
	private String source;
	/** 运输方式 */
	private String deliveryCode;
	/** 申请状态、审批状态 */
	private String state;
	/** 描述 */
	private String remark;
	/** 订单类型 */
	private String orderTypeCode;
	/** 订单性质 */
	private String nature;
	/** 临时合同编号 */
	private String contractNo;
	/** 是否上报 Y/N */
	private String isReport;
	/** 退货至仓库 */
	private String returnsStorage;
	/** 配送等级 */
	private String deliveryLevelCode;
	/** 发货仓库 */
	private String deliveryWarehouse;
	/** 收货仓库 */
	private String harvestWarehouse;
	/** 审核人 */
	private String approverId;
	/**
	 * Copied into toLogiticsMap under the "approveDt" key next to the approver id and name.
	 */
	private Date approveDt;

	/** 分销商ID */
	private String disApplyerId;
	/** 关联商ID */
	private String relatedApplyerId;

	/** 销售渠道 */
	private String saleDistribution;
	/**
	 * Province, city and county are filled only by bindAddressData, from the receipt address whose
	 * text equals shippingAddress.
	 */
	private String province;
	private String city;
	private String county;

	/**
	 * Unlike the discount amounts, these two totals have no default, so they read null until set.
	 */
	private Double productTotalMoney;
	private Double giftTotalMoney;

	/** 赠品数量 */
	private Double giftQuantity;

	/** 赠品总数量 */
	private Double actGiftQuantity;

	/** 兑换订单总积分 */
	private Double totalScore;
	/** 兑换商品数量 */
	private Double totalQuantity;
	/** 含兑换的产品总数 */
	private Double totalScoreQuantity;

	/** 兑换活动订单id，用“,”号隔开 */
	private String exchangeOrderIds;
	private String oaIfaceCode;
	/** 到货期望时间 */
	private String expectDate;
	/** ERPNumber */
	private String ERPNumber;
	/** 开单笔数 或开票次数 */
	private String billing;
	/** 开单时间 */
	private Date billDate;

	private String acctId;

	/**
	 * Its getter hands back a new empty list when this is null without storing it, so items added
	 * to that list are not kept; setScoreDetail is the way to attach a list.
	 */
	private List<ExchangeDetail> scoreDetail;

	/**
	 * Both activity lists are returned exactly as stored, with no empty-list default, so callers
	 * must handle null.
	 */
	private List<OrderActivityInfo> activitys;
	private List<OrderActivityProduct> activityProducts;

	/**
	 * 活动抵扣金额
	 */
	private Double activityDeductMoney;

	public Double getActivityDeductMoney() {
		return activityDeductMoney;
	}

	public void setActivityDeductMoney(Double activityDeductMoney) {
		this.activityDeductMoney = activityDeductMoney;
	}

	/**
	 * The no-argument constructor, which Jackson uses, is the only one that sets the "CNY"
	 * currency and the source literal; the other two constructors leave both null.
	 * bindCannotEditData later overwrites the currency from the customer.
	 */
	public OrderApply() {
		this.setCurrencyCode("CNY");
		this.setSource("手工");
	}

	/**
	 * Sets only the five given fields; a nature or state passed as null still reads as buy and
	 * draft through their getters.
	 */
	public OrderApply(String id, String applyerId, String supplierId,
			String nature, String state) {
		this.id = id;
		this.applyerId = applyerId;
		this.supplierId = supplierId;
		this.nature = nature;
		this.state = state;
	}

	/**
	 * 用于积分兑换活动
	 * 
	 * @param id
	 * @param exchangeOrderIds
	 */
	public OrderApply(String id, String exchangeOrderIds) {
		this.id = id;
		// Stored as given; getExchangeOrderIds trims one trailing comma when it is read.
		this.exchangeOrderIds = exchangeOrderIds;
	}

	/**
	 * 绑定初始化 的数据
	 * 
	 * @param customer
	 * @param me
	 */
	public void bindEditData(Customer customer, Employee me) {
		// me must be non-null. Both order-contact fields are overwritten unconditionally here,
		// unlike bindOrderContacts, which fills them only when empty.
		this.setOrderContacts(me.getName());
		this.setOrderPhone(me.getMobile());

		// With a null or empty address list the delivery fields keep their current values;
		// otherwise only the first address in the list is used.
		if (customer.getReceiptAddresses() != null
				&& customer.getReceiptAddresses().size() > 0) {
			PartnerAddress address = customer.getReceiptAddresses().get(0);
			this.setContacts(address.getContactCode());
			this.setPhone(address.getContactPhone());
			this.setShippingAddress(address.getAddress());
			this.setExpectDate(address.getZip());
			this.setHarvestWarehouse(address.getHarvestWarehouse());
			this.setDisApplyerId(address.getDisDelearId());
		}

	}

	/**
	 * 
	 * @Title: bindAddressData
	 * @Description: 按发货地址绑定省、市、县到订单申请的实体bean
	 * @param customer
	 * @param me
	 */
	public void bindAddressData(Customer customer, Employee me) {
		// Precondition: when addresses exist, shippingAddress must be non-null, or the equals call
		// below throws NullPointerException.
		if (customer.getReceiptAddresses() != null
				&& customer.getReceiptAddresses().size() > 0) {
			List<PartnerAddress> adsList = customer.getReceiptAddresses();
			// Every address whose text equals shippingAddress overwrites province, city and
			// county, so with duplicates the last match wins; no match leaves them unchanged.
			for (PartnerAddress adress : adsList) {
				if (this.shippingAddress.equals(adress.getAddress())) {
					this.setProvince(adress.getProvinceName());
					this.setCity(adress.getCityName());
					this.setCounty(adress.getCountyName());
				}
			}
		}
	}

	public void bindOrderContacts(Employee me) {

		// Each contact field is filled only when StringUtils.isEmpty reports it empty, so values
		// already entered by the user are kept.
		if (StringUtils.isEmpty(this.getOrderContacts())) {
			this.setOrderContacts(me.getName());
		}
		if (StringUtils.isEmpty(this.getOrderPhone())) {
			this.setOrderPhone(me.getMobile());
		}
	}

	/**
	 * 
	 * @Title: bindCannotEditData
	 * @Description: 绑定数据到订单申请的实体bean
	 * @param customer
	 * @param me
	 */
	public void bindCannotEditData(Customer customer, Employee me) {
		// Resets the report flag to "N" whatever it held before.
		this.setIsReport("N"); 
		// A null transport code leaves predictArriveDt as it was.
		Long days = customer.getTransportOnlineCode(); 
		if (days != null) {
			// Example: a code of 3 passes the current time and 3 to DateUtils.getDateAfter.
			// intValue narrows the long, keeping only its low 32 bits for very large values.
			int _days = days.intValue();
			this.setPredictArriveDt(DateUtils.getDateAfter(new Date(), _days));
		}
		this.setDeliveryLevelCode(customer.getDeliveryLevelCode());
		// getNature turns a null nature into the buy value first, so an application without nature
		// takes the customer's purchase order type; every other nature, the return one included,
		// takes the return order type.
		if(this.getNature().equals(TCBJEnum.OrderNature.buy.getValue())){ //根据订单性质设置订单类型
        	this.setOrderTypeCode(customer.getOrderTypeCode());              	
		}else{
			this.setOrderTypeCode(customer.getRtnOrderTypeCode());
			
		}
		this.setIsDeliveryFreezed(customer.getIsDeliveryFreezed());
		this.setTaxCode(customer.getSaleTax());

		// A customer area code that StringUtils.isNotEmpty rejects falls back to the big area
		// code, which is copied even if it is itself null.
		if (StringUtils.isNotEmpty(customer.getAreaCode())) {
			this.setAreaCode(customer.getAreaCode());
		} else {
			this.setAreaCode(customer.getBigAreaCode());
		}

		// Overwrites the "CNY" default from the no-argument constructor, even with null.
		this.setCurrencyCode(customer.getCurrencyCode());
		this.setSettlementModeCode(customer.getSettlementModeCode());
		this.setDeliveryCode(customer.getDeliveryCode()); 
		this.setIsCreditManaged(customer.getIsCreditManaged());
		
		this.setSalesman(customer.getCityManagerId());
		
		this.setRelatedApplyerId(customer.getRelatedDelearId());		
		this.setSaleDistribution(customer.getPartnerLevelCode());
	}
	
	/**
	 * These three lookups resolve a code passed as argument, not this object's province, city or
	 * county fields, each against its own Cache item group.
	 */
	public String getProvinceName(String provinceCode){
		return Cache.getItemName("STATE_ABBREV", provinceCode);
		 
	}
	
	public String getCityName(String cityCode){
		return Cache.getItemName("TCBJ_CITY", cityCode);
	}
	
	public String getConutyName(String conutyCode){
		return Cache.getItemName("COUNTY", conutyCode);
	}
	
	
	


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerId() {
		return applyerId;
	}

	/**
	 * The applyer name, number and client number are each fetched from Cache by applyerId on every
	 * call; nothing is held in the object.
	 */
	public String getApplyerName() {

		return Cache.getPartnerName(this.getApplyerId());
	}
	public String getApplyerNo( ) {
		return Cache.getPartnerNo(this.getApplyerId());
	}
	
	public String getClientAppNo() {
		return Cache.getPartnerCSN(this.getApplyerId());
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getAreaName() {
		return Cache.getRegionsName(this.getAreaCode());
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrencyName() {
		return Cache.getCurrencyTypeName(this.getCurrencyCode());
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

	/**
	 * The same "YON" group serves the credit, delivery-freeze and report flag names.
	 */
	public String getIsCreditManagedName() {
		return Cache.getItemName("YON", this.getIsCreditManaged());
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

	public Double getTotalScoreQuantity() {
		return totalScoreQuantity;
	}

	public void setTotalScoreQuantity(Double totalScoreQuantity) {
		this.totalScoreQuantity = totalScoreQuantity;
	}

	/**
	 * Returns 0.0 instead of null and writes it back into the field, so a getter call changes the
	 * object; the same lazy default appears in several getters below.
	 */
	public Double getDiscountMoney() {
		if (discountMoney == null) {
			discountMoney = 0.00;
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

	public Double getRetunsOvertopMoney() {
		return retunsOvertopMoney;
	}

	public void setRetunsOvertopMoney(Double retunsOvertopMoney) {
		this.retunsOvertopMoney = retunsOvertopMoney;
	}

	/**
	 * Derived, not stored: a null returnedMoney gives 0.0, a null retunsOvertopMoney gives
	 * returnedMoney unchanged, otherwise the difference. Example: 500.0 returned with 120.0 over
	 * the top gives 380.0; the result is negative when the second exceeds the first.
	 */
	public Double getFullyMoney() {
		if (returnedMoney == null) {
			return 0.00;
		}
		if (retunsOvertopMoney == null) {
			return returnedMoney;
		}
		return returnedMoney - retunsOvertopMoney;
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
		return Cache
				.getItemName("TCBJ_SETTLEMENT_MODE", getSettlementModeCode());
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
		return Cache
				.getItemName("TCBJ_SHIPMENT_TYPE", getDeliveryCode());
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

	public Double getOtherDiscountMoney() {
		if (otherDiscountMoney == null) {
			otherDiscountMoney = 0.00;
		}
		return otherDiscountMoney;
	}

	public void setOtherDiscountMoney(Double otherDiscountMoney) {
		this.otherDiscountMoney = otherDiscountMoney;
	}

	/**
	 * A null state becomes the draft value and is stored, so isDraft, getStateName_2 and
	 * toLogiticsMap all treat an unset state as draft.
	 */
	public String getState() {
		if (state == null) {
			state = TCBJEnum.AuditState.draft.getValue();
		}
		return state;
	}

	/**
	 * Wraps the state label in a span element for HTML display.
	 */
	public String getStateName() {
		return new StringBuilder("<span>").append(getStateName_2()).append(
				"</span>").toString();
	}

	/**
	 * Scans AuditState values in declaration order and takes the name of the first whose value
	 * equals getState(); a state matching none yields the fallback label.
	 */
	public String getStateName_2() {

		String name = "未知";
		for (int i = 0; i < TCBJEnum.AuditState.values().length; i++) {
			TCBJEnum.AuditState s = TCBJEnum.AuditState.values()[i];
			if (s.getValue().equals(getState())) {
				name = s.getName();

				break;
			}
		}
		return name;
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

	public String getOrderTypeName() {
		return Cache.getItemName("TCBJ_ORDER_TYPE", this
				.getOrderTypeCode());
	}
	

	/**
	 * Reads the same orderTypeCode as getOrderTypeName but resolves it in the return-order group;
	 * callers pick the one matching the nature.
	 */
	public String getRtnOrderTypeName() {
		return Cache.getItemName("TCBJ_RETURN_ORDER_TYPE", this.getOrderTypeCode());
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
		return Cache
				.getItemName("TCBJ_SHIPMENT_PRIORITY", getDeliveryLevelCode());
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
	 * Creates and stores an empty list on first read, so items added to the returned list stay on
	 * the object; setting null brings back this behavior.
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
	 * A null nature becomes the buy value and is stored; isOrder, isRtnOrder and
	 * bindCannotEditData all rely on this default.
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
		return Cache.getItemName("YON", getIsReport());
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

	public Double getRetunsFullyMoney() {
		return retunsFullyMoney;
	}

	public void setRetunsFullyMoney(Double retunsFullyMoney) {
		this.retunsFullyMoney = retunsFullyMoney;
	}

	public Double getGiftDiscountMoney() {
		if(giftDiscountMoney == null){
			giftDiscountMoney = 0.00;
		}
		return giftDiscountMoney;
	}

	public void setGiftDiscountMoney(Double giftDiscountMoney) {
		this.giftDiscountMoney = giftDiscountMoney;
	}

	public Double getDiscountTotalMoney() {
		return discountTotalMoney;
	}

	public void setDiscountTotalMoney(Double discountTotalMoney) {
		this.discountTotalMoney = discountTotalMoney;
	}

	public Double getDiscountCanuseMoney() {
		return discountCanuseMoney;
	}

	public void setDiscountCanuseMoney(Double discountCanuseMoney) {
		this.discountCanuseMoney = discountCanuseMoney;
	}

	public Double getGiftDiscountTotalMoney() {
		return giftDiscountTotalMoney;
	}

	public void setGiftDiscountTotalMoney(Double giftDiscountTotalMoney) {
		this.giftDiscountTotalMoney = giftDiscountTotalMoney;
	}

	public Double getGiftDiscountCanuseMoney() {
		return giftDiscountCanuseMoney;
	}

	public void setGiftDiscountCanuseMoney(Double giftDiscountCanuseMoney) {
		this.giftDiscountCanuseMoney = giftDiscountCanuseMoney;
	}

	public String getSalesman() {
		return salesman;
	}

	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	public Double getFineTotalMoney() {
		return fineTotalMoney;
	}

	public void setFineTotalMoney(Double fineTotalMoney) {
		this.fineTotalMoney = fineTotalMoney;
	}

	/**
	 * Only freeMoney among the fine amounts gets a null guard; the fineTotalMoney and
	 * fineOverMoney getters return null as stored.
	 */
	public Double getFreeMoney() {
		if (freeMoney == null) {
			freeMoney = 0.00;
		}
		return freeMoney;
	}

	public void setFreeMoney(Double freeMoney) {
		this.freeMoney = freeMoney;
	}

	public Double getFineOverMoney() {
		return fineOverMoney;
	}

	public void setFineOverMoney(Double fineOverMoney) {
		this.fineOverMoney = fineOverMoney;
	}

	public String getDisApplyerId() {
		return disApplyerId;
	}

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
	 * Stamps creation and update audit fields with the same employee and takes orgId from the
	 * employee's current partner, which must be non-null. DateUtils.now() is called twice, so the
	 * two timestamps can differ slightly.
	 */
	@Override
	public void fillInitData(Employee me) {
		this.setCreateDt(DateUtils.now());
		this.setCreatorId(me.getId());
		this.setLastUpdateDt(DateUtils.now());
		this.setLastUpdatorId(me.getId());
		this.setOrgId(me.getCurrentPartner().getOrganizationid());

	}

	public boolean isOrder() {
		// A missing nature counts as buy, so a fresh object is an order; a nature that is neither
		// buy nor rtn makes both isOrder and isRtnOrder false.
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

	public boolean isDraft() {
		// Through getState, an unset state counts as draft.
		if (this.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
			return true;
		}
		return false;
	}

	public boolean isApprovedNotPass() {
		// Also goes through getState, so an unset state is compared as draft and never matches the
		// not-passed value.
		if (this.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			return true;
		}
		return false;
	}

	public boolean isNew() {
		// Whatever StringUtils.isEmpty counts as empty marks the application as not yet persisted.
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
	 * Sum of the two counts with null read as 0. Example: total 10.0 and order null gives 10.0;
	 * 10.0 and 2.0 give 12.0.
	 */
	public Double getFreeGiftCanuse(){
		return (this.getFreeGiftTotal() == null ? 0:this.getFreeGiftTotal())
				+ (this.getFreeGiftOrder() == null ? 0:this.getFreeGiftOrder());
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

	public Double getFreeGiftMoney() {
		// Same lazy 0.0 default for freeGiftMoney, while freeGiftTotal, freeGiftOrder and freeGift
		// are returned as stored.
		if (freeGiftMoney == null) {
			freeGiftMoney = 0.00;
		}
		return freeGiftMoney;
	}

	public void setFreeGiftMoney(Double freeGiftMoney) {
		this.freeGiftMoney = freeGiftMoney;
	}

	public String getExchangeOrderIds() {

		// When StringUtils.isEmpty reports the ids empty, returns null rather than the raw value.
		if(StringUtils.isEmpty(exchangeOrderIds)){
			return null;
		}
		// Strips a single trailing comma and stores the shortened string, so "a,b," becomes "a,b"
		// for good, while "a,b,," only loses its last comma.
		if (exchangeOrderIds.substring(exchangeOrderIds.length() - 1).equals(
				",")) {
			exchangeOrderIds = exchangeOrderIds.substring(0, exchangeOrderIds
					.length() - 1);
		}
		return exchangeOrderIds;
	}

	/**
	 * Example: "a,b," is trimmed to "a,b" by the getter and split into two ids; String.split also
	 * drops trailing empty entries. Empty ids give null, not an empty array.
	 */
	public String[] getExchangeOrderIdArray() {
		String _ids = this.getExchangeOrderIds();
		if(StringUtils.isEmpty(_ids)){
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

	public List<ExchangeDetail> getScoreDetail() {
		if (scoreDetail == null) {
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

	public String getExpectDate() {
		return expectDate;
	}

	public void setExpectDate(String expectDate) {
		this.expectDate = expectDate;
	}

	public String getSaleDistribution() {
		return saleDistribution;
	}

	public void setSaleDistribution(String saleDistribution) {
		this.saleDistribution = saleDistribution;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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

	/**
	 * 
	 * @Title: toLogiticsMap
	 * @Description: 转入到另一个map对象中
	 * @return
	 */
	public Map<String, Object> toLogiticsMap() {
		// Builds a flat HashMap of fourteen entries; approver and applyer names are resolved
		// through Cache at this moment, and state goes through getState so it is never null. Some
		// keys differ from the field names, such as lastUpd and approveId.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("no", this.getNo());
		map.put("id", this.getId());
		map.put("dt", this.getDt());
		map.put("quantity", this.getQuantity());
		map.put("shippingAddress", this.getShippingAddress());
		map.put("contacts", this.getContacts());
		map.put("phone", this.getPhone());
		
		map.put("lastUpd", this.getLastUpdateDt());
		map.put("approveDt", this.getApproveDt());
		map.put("approveId", this.getApproverId());
		map.put("approveName", this.getApproverName());
		map.put("applyerId", this.getApplyerId());
		map.put("applyerName", this.getApplyerName());
		
		
		map.put("state", this.getState());
		return map;
	}

	public List<OrderActivityInfo> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<OrderActivityInfo> activitys) {
		this.activitys = activitys;
	}

	public List<OrderActivityProduct> getActivityProducts() {
		return activityProducts;
	}

	public void setActivityProducts(List<OrderActivityProduct> activityProducts) {
		this.activityProducts = activityProducts;
	}

	public String getERPNumber() {
		return ERPNumber;
	}

	public void setERPNumber(String eRPNumber) {
		ERPNumber = eRPNumber;
	}

	public String getBilling() {
		return billing;
	}

	public void setBilling(String billing) {
		this.billing = billing;
	}

	public Date getBillDate() {
		return billDate;
	}

	public void setBillDate(Date billDate) {
		this.billDate = billDate;
	}

	/**
	 * Like the other full-discount getters below, a null value becomes 0.0 and is stored back into
	 * the field.
	 */
	public Double getFullDiscountTotalMoney() {
		if(fullDiscountTotalMoney == null){
			fullDiscountTotalMoney = 0.00;
		}
		return fullDiscountTotalMoney;
	}

	public void setFullDiscountTotalMoney(Double fullDiscountTotalMoney) {
		this.fullDiscountTotalMoney = fullDiscountTotalMoney;
	}

	public Double getFullDiscountCanuseMoney() {
		if(fullDiscountCanuseMoney == null){
			fullDiscountCanuseMoney = 0.00;
		}
		return fullDiscountCanuseMoney;
	}

	public void setFullDiscountCanuseMoney(Double fullDiscountCanuseMoney) {
		this.fullDiscountCanuseMoney = fullDiscountCanuseMoney;
	}

	public Double getFullDiscountMoney() {
		if(fullDiscountMoney == null){
			fullDiscountMoney = 0.00;
		}
		return fullDiscountMoney;
	}

	public void setFullDiscountMoney(Double fullDiscountMoney) {
		this.fullDiscountMoney = fullDiscountMoney;
	}

	public Double getFullGiftDiscountCanuseMoney() {
		if(fullGiftDiscountCanuseMoney == null){
			fullGiftDiscountCanuseMoney = 0.00;
		}
		return fullGiftDiscountCanuseMoney;
	}

	public void setFullGiftDiscountCanuseMoney(Double fullGiftDiscountCanuseMoney) {
		this.fullGiftDiscountCanuseMoney = fullGiftDiscountCanuseMoney;
	}

	public Double getFullGiftDiscountMoney() {
		if(fullGiftDiscountMoney == null){
			fullGiftDiscountMoney = 0.00;
		}
		return fullGiftDiscountMoney;
	}

	public void setFullGiftDiscountMoney(Double fullGiftDiscountMoney) {
		this.fullGiftDiscountMoney = fullGiftDiscountMoney;
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	
}
