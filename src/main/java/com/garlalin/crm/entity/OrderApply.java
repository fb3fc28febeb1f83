/*
 * Holds one order application, either a purchase order or a return order, together with its header
 * fields, its rebate, gift and return money totals, and its approval flags. Callers fill it in
 * steps: fillInitData stamps creator, time and organization; bindEditData fills contact and
 * address fields only where they are still blank; bindCannotEditData overwrites the
 * customer-controlled fields. Several getters fill in a default when the field is null, such as
 * draft for state, buy for nature, 0 for the money fields and an empty item list, so reading the
 * object can change it. Display names are looked up through Cache on each call and are never
 * stored.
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
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackson skips JSON properties that have no matching field here, so a form or payload may carry
 * extra keys without failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderApply extends BaseEntity {

    /**
     * Only stored and returned here; bindCannotEditData never writes it and instead puts the
     * customer's big area code into areaCode.
     */
    private String bigAreaId;

    /**
     * Starts null, but getOrderApplyItems creates and stores an empty list on first read, so
     * callers that go through the getter can add items directly.
     */
    private List<OrderApplyItem> orderApplyItems;

    private String id; // 订单申请ID
    /* 申请者ID（下单客户） */
    private String applyerId;
    private Date dt; // 日期
    private String no; // 编码
    private String orgId; // 组织ID
    private String supplierId;//供应商
    private String customerId;//下单客户
    private String purchaseNo; // 采购单号
    private String areaCode; // 区域编码
    private String currencyCode; // 币种编码
    private String taxCode;//税码
    private Double totalMoney; // 总金额
    private String isAutoAccounding; // 是否自动记帐
    private Double quantity; // 数量

    private String isCreditManaged; // 信用管理
    private String overCreditRemark; // 超过信用额度备注
    /**
     * The money fields from here on start at 0d, but their setters accept null, and only some
     * getters turn null back into 0.
     */
    private Double fineTotalMoney = 0d; // 发货的总金额
    private Double freeMoney = 0d; // 可用的余额　
    private Double fineMoney = 0d; // 发货时建立的预计入账单

    /**
     * Only read and written through its getter and setter; nothing in this class computes it.
     */
    private Double fineOverMoney = 0d; // 订单超限金额

    /* 订单超限金额/信用额度 */
    private Double overTopMoneyRate;
    private Date predictArriveDt; // 预计到货日期

    /* 返利抵冲总金额（订单总额） */
    private Double discountTotalMoney = 0d;
    /* 返利抵冲可使用总金额（订单总额） */
    private Double discountCanuseMoney = 0d;
    /* 返利抵冲金额（订单返利抵冲） */
    private Double discountMoney = 0d;

    /* 礼品返利抵冲总金额（订单总额） */
    private Double giftDiscountTotalMoney = 0d;
    /* 礼品返利抵冲可使用总金额（订单总额） */
    private Double giftDiscountCanuseMoney = 0d;
    /* 礼品返利抵冲金额（订单返利抵冲） */
    private Double giftDiscountMoney = 0d;
    /* 满额（套）总金额 */
    private Double fullDiscountTotalMoney = 0d;
    /* 满额（套）可使用总金额 */
    private Double fullDiscountCanuseMoney = 0d;
    /* 满额（套）放行金额 */
    private Double fullDiscountMoney = 0d;
    /* 满额（套）返利礼品可使用总金额 */
    private Double fullGiftDiscountCanuseMoney = 0d;
    /* 满额（套）返利礼品放行金额 */
    private Double fullGiftDiscountMoney = 0d;
    /* 其他返利抵冲总金额（订单总额） */
    private Double otherDiscountTotalMoney = 0d;
    /* 其他返利抵冲可使用总金额（订单总额） */
    private Double otherDiscountCanuseMoney = 0d;
    /* 其他返利抵冲金额（订单返利抵冲总金额） */
    private Double otherDiscountMoney = 0d;

    /**
     * The two counters below are summed, with null counted as 0, by getFreeGiftCanuse.
     */
    private Double freeGiftTotal = 0d; // 免费赠送计数器
    private Double freeGiftOrder = 0d; // 订单赠送计数数
    private Double freeGift = 0d; // 使用的积分赠送计数器
    private Double freeGiftMoney = 0d; // 免费赠送的总金额

    /**
     * Starts at 0d; nothing in this class computes it.
     */
    private Double remainMoney = 0d; // 当前订单的可用于支付的金额

    /**
     * Only stored and returned; getFullyMoney does not read this field and derives its own figure
     * from returnedMoney and retunsOvertopMoney.
     */
    private Double retunsFullyMoney = 0d; // 退货中未满足需求的收款金额

    /**
     * Subtracted from returnedMoney in getFullyMoney.
     */
    private Double retunsOvertopMoney = 0d; // 退货导致的超限的金额
    private Double returnedMoney = 0d; //退货金额

    /**
     * Copied from the customer in bindCannotEditData; getIsDeliveryFreezedName shows it through
     * the YON dictionary.
     */
    private String isDeliveryFreezed; // 是否冻结发货
    private String settlementModeCode; // 结算模式编码
    private String shippingAddress; // 收货地址
    private String contacts; // 联系人
    private String phone; // 联系电话
    /**
     * partnerAddressConvertOrderInfo fills it from the address's harvest warehouse, and
     * getStoragePlaceName resolves it as a STORAGE_PLACE parameter description.
     */
    private String storagePlace; // 退货仓库
    private String salesman; // 业务员
    /**
     * bindOrderContacts fills this and orderPhone from the logged-in employee only while they are
     * empty, so values the user typed are kept.
     */
    private String orderContacts;//下单联系人
    private String orderPhone;//下单联系电话
    /**
     * Set by the no-argument constructor; the other constructors leave it null.
     */
    private String source;//销售订单来源
    private String deliveryCode; // 配送方式编码
    /**
     * Read through getState, which turns null into the draft value and stores it, so isDraft and
     * the state name methods never see null.
     */
    private String state; // 订单状态
    private String remark; // 备注
    private String orderTypeCode; // 订单类型编码
    /**
     * Read through getNature, which turns null into the buy value, so an order with no nature acts
     * as a purchase order.
     */
    private String nature; // 订单性质
    private String contractNo; // 合同编号
    private String isReport;//是否上报
    private String returnsStorage;// 退货仓库
    private String deliveryLevelCode; // 配送优先级编码

    private String deliveryWarehouse; // 配送仓库
    private String harvestWarehouse; // 收获仓库

    private String approverId; // 审批人
    private java.util.Date approveDt; // 审批日期

    /**
     * Filled from the address's dealer id in partnerAddressConvertOrderInfo.
     */
    private String disApplyerId;//经销商公司
    private String relatedApplyerId;//关联经销商公司
    private String saleDistribution; //销售分销渠道
    /**
     * Province, city and county are set only by bindAddressData, from the customer address whose
     * text equals shippingAddress.
     */
    private String province; //省
    private String city; //市
    private String county; //县

    private Double productTotalMoney; // 产品总金额
    private Double giftTotalMoney; // 赠品总金额
    private Double giftQuantity; // 赠品数量
    private Double actGiftQuantity; // 活动赠品数量
    /**
     * Only stored and returned here.
     */
    private String lockApproveHandle; //审批锁柄

    private String scanOrderNumber;
    private List<OrderActivityInfo> activitys;
    private List<OrderActivityProduct> activityProducts;
    private Double activityDeductMoney;//活动费用抵扣金额

    /**
     * The return type, amount and inAmount are held as strings, not numbers, so any arithmetic on
     * them is up to the caller.
     */
    private String rtnType;
    private String amount;

    /* 入库金额 */
    private String inAmount;
    private Date rtn_date;
    private String eas_order_number;
    private String eas_delivered_note;
    private String newExchangeOrder;
    private String approveRemark;

    public Double getActivityDeductMoney() {
        return activityDeductMoney;
    }

    public void setActivityDeductMoney(Double activityDeductMoney) {
        this.activityDeductMoney = activityDeductMoney;
    }

    public String getInAmount() {
        return inAmount;
    }

    public void setInAmount(String inAmount) {
        this.inAmount = inAmount;
    }

    public String getApproveRemark() {
        return approveRemark;
    }

    public void setApproveRemark(String approveRemark) {
        this.approveRemark = approveRemark;
    }

    public String getEas_order_number() {
        return eas_order_number;
    }

    public void setEas_order_number(String eas_order_number) {
        this.eas_order_number = eas_order_number;
    }

    public String getEas_delivered_note() {
        return eas_delivered_note;
    }

    public void setEas_delivered_note(String eas_delivered_note) {
        this.eas_delivered_note = eas_delivered_note;
    }

    public Date getRtn_date() {
        return rtn_date;
    }

    public void setRtn_date(Date rtn_date) {
        this.rtn_date = rtn_date;
    }

    public String getRtnType() {
        return rtnType;
    }

    public void setRtnType(String rtnType) {
        this.rtnType = rtnType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Starts a new order in the default currency with the source marked as entered by hand;
     * bindCannotEditData later replaces currencyCode with the customer's value, even a null one.
     */
    public OrderApply() {
        setCurrencyCode("CNY");
        setSource("手工");
    }

    /**
     * Unlike the no-argument constructor, this one sets neither currencyCode nor source, so both
     * stay null.
     */
    public OrderApply(String id, String applyerId, String supplierId, String nature, String state) {
        this.id = id;
        this.applyerId = applyerId;
        this.supplierId = supplierId;
        this.nature = nature;
        this.state = state;
    }

    /**
     * Holds a string, not a Date, and partnerAddressConvertOrderInfo fills it from the address
     * zip.
     */
    private String expectDate;//指期日期（客户发货地址里的邮政编码）
    /**
     * A comma-separated id list; getExchangeOrderIds trims one trailing comma before returning it.
     */
    private String exchangeOrderIds;
    private String oaIfaceCode;
    private String specOrderType;
    private Double totalScore;//兑换总积分
    private Double totalQuantity;//积分兑换商品总数量
    private Double totalScoreQuantity;//兑换商品总数量
    /**
     * Starts at 0.0D and is only read and written through its getter and setter.
     */
    private Double freeGiftPoolMoney = 0.0D;
    private String useFreeGift;//是否占用赠送额度

    /**
     * getScoreDetail hands back a new empty list while this is null without storing it, so entries
     * added to that list are not kept; use setScoreDetail to attach details.
     */
    private List<ExchangeDetail> scoreDetail;

    private String beforeState;

    /**
     * The string and boolean fields from here carry what a submitting form asked for; this class
     * only stores them.
     */
    private String addOrUpdate;
    private boolean toAudit;
    private boolean toApprove;
    private boolean pass;
    private String submitType;

	/**
	 * Builds an order keyed by id with its exchange order list; currencyCode and source are left
	 * null.
	 */
	public OrderApply(String id, String exchangeOrderIds) {
        this.id = id;
        this.exchangeOrderIds = exchangeOrderIds;
    }

    /**
     * The two calls fill separate fields, orderContacts and orderPhone versus the delivery contact
     * and address, so their order does not matter; each one writes only where a value is missing.
     */
    public void bindEditData(Customer customer, Employee me) {
        bindOrderContacts(me);
        bindDefaultOrderAddress(customer);
    }

    /**
	 * 根据客户地址绑定省市县
	 */
	public void bindAddressData(Customer customer, Employee me) {
		// When the customer has no receipt addresses the method returns at once and leaves
		// province, city and county as they were.
		if (customer.getReceiptAddresses() != null && customer.getReceiptAddresses().size() > 0) {
			List<PartnerAddress> adsList = customer.getReceiptAddresses();
			for (PartnerAddress adress : adsList) {
				// Matching needs exact string equality, so a null shippingAddress or one differing
				// only in spacing matches nothing; if several addresses match, the last one in the
				// list sets the fields.
				if (this.shippingAddress != null && this.shippingAddress.equals(adress.getAddress())) {
					this.setProvince(adress.getProvinceName());//绑定省市县
					this.setCity(adress.getCityName());
					this.setCounty(adress.getCountyName());
				}
			}
		} else {
			return;
		}
	}

    /**
     * Only a null shippingAddress counts as missing, so an empty string keeps the address fields
     * untouched.
     */
    public void bindDefaultOrderAddress(Customer customer) {
		if (this.getShippingAddress() != null) {// 订单有收货地址的
		} else {
			if (customer.getReceiptAddresses() != null
					&& customer.getReceiptAddresses().size() > 0) {
				// The customer's first receipt address is taken as the default; when the list is
				// null or empty nothing is changed.
				PartnerAddress address = customer.getReceiptAddresses().get(0);
				this.partnerAddressConvertOrderInfo(address);
			}
		}
	}

    /**
     * Overwrites six delivery fields with the address values, nulls included; province, city and
     * county are not set here and come from bindAddressData.
     */
    public void partnerAddressConvertOrderInfo(PartnerAddress address) {
		this.setContacts(address.getContactCode());
		this.setPhone(address.getContactPhone());
		this.setShippingAddress(address.getAddress());
		this.setExpectDate(address.getZip());// 邮政编码
		this.setStoragePlace(address.getHarvestWarehouse());
		this.setDisApplyerId(address.getDisDelearId());// 经销商公司
	}
    
    /**
     * Each field is filled on its own, so a form that sent only a phone still gets the employee's
     * name as contact.
     */
    public void bindOrderContacts(Employee me) {
        if (StringUtils.isEmpty(getOrderContacts())) {
            setOrderContacts(me.getName());
        }
        if (StringUtils.isEmpty(getOrderPhone())) {
            setOrderPhone(me.getMobile());
        }
    }

    /**
     * Copies every field the customer record controls, replacing whatever the form sent, and
     * always marks the order as not reported with "N". Needs a non-null nature or the buy default
     * from getNature before the order type is chosen.
     */
    public void bindCannotEditData(Customer customer, Employee me) {
        setIsReport("N");
        {
            // A null transport day count leaves predictArriveDt unchanged; otherwise the Long is
            // narrowed to int and passed to DateUtils.getDateAfter with the current time, for
            // example 3 gives the date for three days on.
            Long days = customer.getTransportOnlineCode();
            if (days != null) {
                int _days = days.intValue();
                setPredictArriveDt(DateUtils.getDateAfter(new Date(), _days));
            }
        }
        setDeliveryLevelCode(customer.getDeliveryLevelCode());
        // getNature has already turned a null nature into buy, so only an order explicitly marked
        // with another nature, such as a return, gets the customer's return order type code.
        if (getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
            setOrderTypeCode(customer.getOrderTypeCode());
        } else {
            setOrderTypeCode(customer.getRtnOrderTypeCode());
        }
        setIsDeliveryFreezed(customer.getIsDeliveryFreezed());
        setTaxCode(customer.getSaleTax());
        // Uses the customer's area code when it is not empty and falls back to the big area code
        // otherwise, even when that is also empty.
        if(StringUtils.isNotEmpty(customer.getAreaCode())){
        	setAreaCode(customer.getAreaCode());	
        }else{
        	setAreaCode(customer.getBigAreaCode());
        }
        setCurrencyCode(customer.getCurrencyCode());
        setSettlementModeCode(customer.getSettlementModeCode());
        setDeliveryCode(customer.getDeliveryCode());
        setIsCreditManaged(customer.getIsCreditManaged());
        setSalesman(customer.getCityManagerId());
        setRelatedApplyerId(customer.getRelatedDelearId());
        setSaleDistribution(customer.getPartnerLevelCode());
    }

    /**
     * The three lookups below resolve a code passed in, not a field of this order, each against
     * its own Cache dictionary.
     */
    public String getProvinceName(String provinceCode) { return Cache.getItemName("STATE_ABBREV",provinceCode);}

    public String getCityName(String cityCode) {return Cache.getItemName("TCBJ_CITY", cityCode);}

    public String getConutyName(String conutyCode) {return Cache.getItemName("COUNTY", conutyCode);}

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
     * Resolved through Cache on every call and never stored; a null applyerId is passed through as
     * is.
     */
    public String getApplyerName() {
        return Cache.getPartnerName(this.getApplyerId());
    }

    public String getClientAppNo() {
        return Cache.getPartnerCSN(getApplyerId());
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

    /**
     * The area name is looked up from areaCode each time, so it follows any later change to the
     * code.
     */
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
     * Shows the Y/N-style flag through the YON dictionary.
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
     * A null amount is replaced with 0.0 and stored, so later direct reads of the field also see
     * 0.
     */
    public Double getDiscountMoney() {
        if (discountMoney == null) {
            this.discountMoney = 0.0;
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
     * Returned money less the over-limit part: returnedMoney 300 and retunsOvertopMoney 50 give
     * 250. A null returnedMoney gives 0, and a null retunsOvertopMoney gives the full
     * returnedMoney. The result is not stored.
     */
    public Double getFullyMoney() {
        if (returnedMoney == null) {
            return 0D;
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
        return Cache.getItemName("TCBJ_SETTLEMENT_MODE", this.getSettlementModeCode());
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

    public Double getOtherDiscountMoney() {
        // Stores 0 in place of null, like getDiscountMoney.
        if (otherDiscountMoney == null) {
            otherDiscountMoney = 0D;
        }
        return otherDiscountMoney;
    }

    public void setOtherDiscountMoney(Double otherDiscountMoney) {
        this.otherDiscountMoney = otherDiscountMoney;
    }

    /**
     * Reading the state of an order with none stores draft in the field, so serializing or saving
     * after any read writes draft.
     */
    public String getState() {
    	if(state==null){
    		state = TCBJEnum.AuditState.draft.getValue();
    	}
        return state;
    }

    /**
     * Searches the AuditState values in order for one whose value equals getState and takes its
     * name; if none matches, the unknown label is kept. The result is wrapped in a span for HTML
     * display, for example a value found in no entry yields the unknown label inside the span.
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
        return "<span>" + name + "</span>";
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
     * Purchase order type names come from TCBJ_ORDER_TYPE; the next method reads the same
     * orderTypeCode against the return dictionary, in line with bindCannotEditData storing a
     * return type code for non-buy orders.
     */
    public String getOrderTypeName() {
        return  Cache.getItemName("TCBJ_ORDER_TYPE", this.getOrderTypeCode());
    }
    
    public String getRtnOrderTypeName() {
        return  Cache.getItemName("TCBJ_RETURN_ORDER_TYPE", this.getOrderTypeCode());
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
        return Cache.getItemName("TCBJ_SHIPMENT_PRIORITY",this.getDeliveryLevelCode());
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
     * Creates and stores the list on first read, so the same list comes back on every later call.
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
     * Stores the buy value in place of null, which is the value bindCannotEditData, isOrder and
     * isRtnOrder then see.
     */
    public String getNature() {
    	if(nature==null){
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
    public String  getIsReportName(){
        return Cache.getItemName("YON",this.getIsReport());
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

    public java.util.Date getApproveDt() {
        return approveDt;
    }

    public void setApproveDt(java.util.Date approveDt) {
        this.approveDt = approveDt;
    }

    public Double getRetunsFullyMoney() {
        return retunsFullyMoney;
    }

    public void setRetunsFullyMoney(Double retunsFullyMoney) {
        this.retunsFullyMoney = retunsFullyMoney;
    }

    /**
     * Stores 0 in place of null.
     */
    public Double getGiftDiscountMoney() {
        if (giftDiscountMoney == null) {
            giftDiscountMoney = 0D;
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

    public Double getFreeMoney() {
        // Stores 0.0 in place of null, like the other rebate getters.
        if (freeMoney == null) {
            this.freeMoney = 0.0;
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
     * Stamps creation and last update with the same employee and with two separate DateUtils.now()
     * calls, then takes the organization id from the employee's current partner, which must be
     * non-null.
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
     * A null nature counts as a purchase order through getNature; a nature that is neither buy nor
     * rtn makes both this and isRtnOrder false.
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
     * A null state counts as draft through getState.
     */
    public boolean isDraft() {
        if (this.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * True only when the state equals the approve-no-pass value.
     */
    public boolean isApprovedNotPass() {
        if (this.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * An order counts as new while its id is empty, which StringUtils.isEmpty decides.
     */
    public boolean isNew(){
        if(StringUtils.isEmpty(this.getId())) return true;
        return false;
    }

    /** Set by the form when the applicant sends the order to be checked. */
    public boolean isToAudit() {
        return toAudit;
    }

    public void setToAudit(boolean toAudit) {
        this.toAudit = toAudit;
    }

    /** Set by the form when the applicant sends the order for approval. */
    public boolean isToApprove() {
        return toApprove;
    }

    public void setToApprove(boolean toApprove) {
        this.toApprove = toApprove;
    }

    /** The approver's verdict as the approval form sends it. */
    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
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
     * Free gift quota available to this order: freeGiftTotal plus freeGiftOrder, each null taken
     * as 0. For example 5.0 and 2.0 give 7.0, and 5.0 with null gives 5.0. The field freeGift is
     * not part of the sum.
     */
    public Double getFreeGiftCanuse(){
        return (getFreeGiftTotal() == null?0D:getFreeGiftTotal())+ (getFreeGiftOrder() == null?0D:getFreeGiftOrder());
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
        // Stores 0.0 in place of null.
        if(freeGiftMoney == null) freeGiftMoney = 0.0;
        return freeGiftMoney;
    }

    public void setFreeGiftMoney(Double freeGiftMoney) {
        this.freeGiftMoney = freeGiftMoney;
    }

    /**
     * An empty list reads as null; otherwise one trailing comma is removed and written back to the
     * field, so "id1,id2," becomes "id1,id2" but "a,b,," only becomes "a,b,".
     */
    public String getExchangeOrderIds() {
    	if(StringUtils.isEmpty(exchangeOrderIds)){
    		return null;
    	}
        if(exchangeOrderIds.substring(exchangeOrderIds.length() - 1).equals(",")) {
            exchangeOrderIds = exchangeOrderIds.substring(0,exchangeOrderIds.length() - 1);
        }
        return exchangeOrderIds;
    }

    /**
     * Splits the trimmed list on commas; String.split drops trailing empty strings, so "a,b,"
     * gives two elements, while "a,,b" still gives three with an empty middle entry. Returns null,
     * not an empty array, when there are no ids.
     */
    public String[] getExchangeOrderIdArray() {
        String _ids = getExchangeOrderIds();
        if(StringUtils.isEmpty(_ids)) return null;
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
     * The empty list returned for a null field is new on each call and is not stored.
     */
    public List<ExchangeDetail> getScoreDetail() {
        if(scoreDetail == null){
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
	 * Builds the map sent for logistics. "lastUpd" carries the last update time, and "state" is
	 * never null because of getState.
	 */
	public Map<String, Object> toLogiticsMap(){
        // The keys are fixed names that receivers of this map read. approveName and applyerName
        // are resolved through Cache when the map is built, so they reflect the cache at that
        // moment.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("no",this.getNo());
        map.put("id",this.getId());
        map.put("dt",this.getDt());
        map.put("quantity",this.getQuantity());
        map.put("shippingAddress",this.getShippingAddress());
        map.put("contacts",this.getContacts());
        map.put("phone",this.getPhone());
        map.put("lastUpd",this.getLastUpdateDt());
        map.put("approveDt",this.getApproveDt());
        map.put("approveId",this.getApproverId());
        map.put("approveName",this.getApproverName());
        map.put("applyerId",this.getApplyerId());
        map.put("applyerName",this.getApplyerName());
        map.put("state",this.getState());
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

    public String getScanOrderNumber() {
        return scanOrderNumber;
    }

    public void setScanOrderNumber(String scanOrderNumber) {
        this.scanOrderNumber = scanOrderNumber;
    }

    /**
     * The full-discount getters below each store 0.0 in place of null before returning.
     */
    public Double getFullDiscountTotalMoney() {
        if(fullDiscountTotalMoney  == null) {
            fullDiscountTotalMoney = 0.0;
        }
        return fullDiscountTotalMoney;
    }

    public void setFullDiscountTotalMoney(Double fullDiscountTotalMoney) {
        this.fullDiscountTotalMoney = fullDiscountTotalMoney;
    }

    public Double getFullDiscountCanuseMoney() {
        if(fullDiscountCanuseMoney  == null) {
            fullDiscountCanuseMoney = 0.0;
        }
        return fullDiscountCanuseMoney;
    }

    public void setFullDiscountCanuseMoney(Double fullDiscountCanuseMoney) {
        this.fullDiscountCanuseMoney = fullDiscountCanuseMoney;
    }

    public Double getFullDiscountMoney() {
        if(fullDiscountMoney  == null) {
            fullDiscountMoney = 0.0;
        }
        return fullDiscountMoney;
    }

    public void setFullDiscountMoney(Double fullDiscountMoney) {
        this.fullDiscountMoney = fullDiscountMoney;
    }

    public Double getFullGiftDiscountCanuseMoney() {
        if(fullGiftDiscountCanuseMoney  == null) {
            fullGiftDiscountCanuseMoney = 0.0;
        }
        return fullGiftDiscountCanuseMoney;
    }

    public void setFullGiftDiscountCanuseMoney(Double fullGiftDiscountCanuseMoney) {
        this.fullGiftDiscountCanuseMoney = fullGiftDiscountCanuseMoney;
    }

    public Double getFullGiftDiscountMoney() {
        if(fullGiftDiscountMoney  == null) {
            fullGiftDiscountMoney = 0.0;
        }
        return fullGiftDiscountMoney;
    }

    public void setFullGiftDiscountMoney(Double fullGiftDiscountMoney) {
        this.fullGiftDiscountMoney = fullGiftDiscountMoney;
    }

    /**
     * A value Beans.isNotEmpty rejects reads as NORMAL_ORDER; the field itself stays as set, so
     * only the getter shows the default.
     */
    public String getSpecOrderType() {
        if(Beans.isNotEmpty(specOrderType)) {
            return specOrderType;
        }
        return  "NORMAL_ORDER";
    }

    public void setSpecOrderType(String specOrderType) {
        this.specOrderType = specOrderType;
    }

    /**
     * Backed by the field declared further down; only stored and returned.
     */
    public String getActivityHandlerOrderState() {
        return activityHandlerOrderState;
    }

    public void setActivityHandlerOrderState(String activityHandlerOrderState) {
        this.activityHandlerOrderState = activityHandlerOrderState;
    }

    public String getStoragePlace() {
        return storagePlace;
    }

    public void setStoragePlace(String storagePlace) {
        this.storagePlace = storagePlace;
    }

    public String getStoragePlaceName(){
        // Looks up the STORAGE_PLACE parameter whose description equals storagePlace and returns
        // its value.
        return Cache.getParameterByDescription("STORAGE_PLACE",getStoragePlace()).getVal();
    }

    private String activityHandlerOrderState;

    public String getLockApproveHandle() {
        return lockApproveHandle;
    }

    public void setLockApproveHandle(String lockApproveHandle) {
        this.lockApproveHandle = lockApproveHandle;
    }

    public Double getFreeGiftPoolMoney() {
        return freeGiftPoolMoney;
    }

    public void setFreeGiftPoolMoney(Double freeGiftPoolMoney) {
        this.freeGiftPoolMoney = freeGiftPoolMoney;
    }

    public String getUseFreeGift() {
        return useFreeGift;
    }

    public void setUseFreeGift(String useFreeGift) {
        this.useFreeGift = useFreeGift;
    }
    public String getApplyerNo(){
        // Resolves the applicant's partner number through Cache on each call.
        return Cache.getPartnerNo(this.getApplyerId());
    }

    /**
     * Same search as getStateName, but returns the bare name without the span, for plain-text use.
     */
    public String getStateName_2(){
        String name = "未知";
        for(int i=0;i<TCBJEnum.AuditState.values().length;i++){
            TCBJEnum.AuditState s = TCBJEnum.AuditState.values()[i];
            if(s.getValue().equals(this.getState())){
                name = s.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Only stored and returned; nothing in this class sets it from state.
     */
    public String getBeforeState() {
        return beforeState;
    }

    public void setBeforeState(String beforeState) {
        this.beforeState = beforeState;
    }

    public String getAddOrUpdate() {
        return addOrUpdate;
    }

    public void setAddOrUpdate(String addOrUpdate) {
        this.addOrUpdate = addOrUpdate;
    }

    public String getNewExchangeOrder() {
        return newExchangeOrder;
    }

    public void setNewExchangeOrder(String newExchangeOrder) {
        this.newExchangeOrder = newExchangeOrder;
    }
}
