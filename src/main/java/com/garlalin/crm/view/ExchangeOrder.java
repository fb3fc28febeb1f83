/*
 * Holds one exchange order as flat fields, plus its list of ExchangeDetail lines and an optional
 * OrderApply. It adds three steps of its own. init stamps the shop and supplier from the
 * employee's chosen partner and returns this for chaining. bindEditData fills only the contact and
 * address fields that are still blank. clone gives a shallow copy. The totals, such as orderScore
 * and productQuantity, are stored as given; nothing here sums them from details.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.entity.OrderApply;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A points exchange order of a shop, with its lines.
 */
public class ExchangeOrder implements Serializable, Cloneable {

	/**
	 * Fixed at 1L so serialized orders stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String brand;
	private String campaignId;
	private String channelType;
	private String clerkMobileNo;
	private String comments;
	private Date createDt;
	private String deliveryPayFlag;
	/**
	 * Starts as an empty list, so a new order has details to loop over; setDetails may replace it
	 * with another list or with null.
	 */
	private List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
	private Date dlvDate;
	private String exchangeOrderType;
	private String id;
	private String memberType;
	private String no;
	/**
	 * orderApplyId and orderApply are set apart, and neither setter updates the other.
	 */
	private String orderApplyId;
	private String orderPhone;
	private String orderStatusName;
	private String orderType;
	private String phone;
	private String posNum;
	private String receiverName;
	private String redeemType;
	private String redeemTypeName;
	private String remark;
	private String shippingAddress;
	private String shopId;
	private String shopName;
	private String shopNo;
	private String state;
	private String supplierId;
	/**
	 * Its accessors are getcSN and setcSN, keeping the lower-case c, and callers must use those
	 * exact names.
	 */
	private String cSN;
	/**
	 * The gift, order and product quantities and scores are boxed Doubles. A null means unset, and
	 * unboxing one in arithmetic throws NullPointerException.
	 */
	private Double giftQuantity;
	private Double giftScore;
	private String memberId;
	private OrderApply orderApply;
	private Double orderQuantity;
	private Double orderScore;
	private Double productQuantity;
	private Double productScore;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getClerkMobileNo() {
		return clerkMobileNo;
	}

	public void setClerkMobileNo(String clerkMobileNo) {
		this.clerkMobileNo = clerkMobileNo;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getDeliveryPayFlag() {
		return deliveryPayFlag;
	}

	public void setDeliveryPayFlag(String deliveryPayFlag) {
		this.deliveryPayFlag = deliveryPayFlag;
	}

	public List<ExchangeDetail> getDetails() {
		return details;
	}

	public void setDetails(List<ExchangeDetail> details) {
		this.details = details;
	}

	public Date getDlvDate() {
		return dlvDate;
	}

	public void setDlvDate(Date dlvDate) {
		this.dlvDate = dlvDate;
	}

	public String getExchangeOrderType() {
		return exchangeOrderType;
	}

	public void setExchangeOrderType(String exchangeOrderType) {
		this.exchangeOrderType = exchangeOrderType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPosNum() {
		return posNum;
	}

	public void setPosNum(String posNum) {
		this.posNum = posNum;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getRedeemType() {
		return redeemType;
	}

	public void setRedeemType(String redeemType) {
		this.redeemType = redeemType;
	}

	public String getRedeemTypeName() {
		return redeemTypeName;
	}

	public void setRedeemTypeName(String redeemTypeName) {
		this.redeemTypeName = redeemTypeName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getcSN() {
		return cSN;
	}

	public void setcSN(String cSN) {
		this.cSN = cSN;
	}

	public Double getGiftQuantity() {
		return giftQuantity;
	}

	public void setGiftQuantity(Double giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public Double getGiftScore() {
		return giftScore;
	}

	public void setGiftScore(Double giftScore) {
		this.giftScore = giftScore;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public OrderApply getOrderApply() {
		return orderApply;
	}

	public void setOrderApply(OrderApply orderApply) {
		this.orderApply = orderApply;
	}

	public Double getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(Double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public Double getOrderScore() {
		return orderScore;
	}

	public void setOrderScore(Double orderScore) {
		this.orderScore = orderScore;
	}

	public Double getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(Double productQuantity) {
		this.productQuantity = productQuantity;
	}

	public Double getProductScore() {
		return productScore;
	}

	public void setProductScore(Double productScore) {
		this.productScore = productScore;
	}

	/**
	 * Sets the exchanging shop and the supplier from the employee's current partner.
	 */
	public ExchangeOrder init(Employee me) {
		// me must have a current partner, or this line throws NullPointerException. The shop is
		// the partner's id and the supplier is its organizationid. For an inner person the two ids
		// match, for example both "O1", so shopId and supplierId come out equal.
		this.shopId = me.getCurrentPartner().getId();
		this.supplierId = me.getCurrentPartner().getOrganizationid();
		// Returning this lets a caller chain, as in new ExchangeOrder().init(me).
		return this;
	}

	/**
	 * Fills the contact and the address that the order has none of: the employee's name and mobile,
	 * and the customer's first receipt address.
	 */
	public void bindEditData(Customer customer, Employee me) {
		// me must not be null. A phone is replaced only when StringUtils.isEmpty reports it empty,
		// so a phone already entered is kept; the employee's mobile is copied even if it is itself
		// null.
		if (StringUtils.isEmpty(orderPhone)) {
			orderPhone = me.getMobile();
		}
		// Needs a null address, not merely an empty one, so an order whose shippingAddress is ""
		// keeps it. The size check keeps get(0) from throwing on an empty list.
		if (shippingAddress == null && customer != null && customer.getReceiptAddresses() != null
				&& customer.getReceiptAddresses().size() > 0) {
			// Only the first address is used; with two receipt addresses, the second is ignored.
			PartnerAddress address = customer.getReceiptAddresses().get(0);
			// receiverName and phone are replaced along with the address even when they already
			// held values, so all three come from the same PartnerAddress. receiverName is taken
			// from getContactCode().
			receiverName = address.getContactCode();
			phone = address.getContactPhone();
			shippingAddress = address.getAddress();
		}
	}

	/**
	 * A copy to send with changed values while this order keeps its own; the details are shared.
	 */
	@Override
	public ExchangeOrder clone() {
		try {
			// Object.clone copies field by field, so the strings, dates, orderApply and the
			// details list are the same objects in both orders. A Date changed in place or a line
			// added shows in both, while assigning a field on the copy leaves this order alone.
			return (ExchangeOrder) super.clone();
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so super.clone() does not throw here; the catch
			// only handles the checked exception by rethrowing it unchecked.
			throw new IllegalStateException(e);
		}
	}
}
