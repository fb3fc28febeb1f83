/*
 * Records one movement of a public pool group's balance: an amount tied to a business number, a
 * customer, a date, an organisation and the group. The nested Type enum pairs each stored type
 * code with a display name. getTypeName uses that enum to turn the inherited type value into its
 * name.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A movement of a public pool group.
 */
public class PublicPoolDetail extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** Kind of a pool movement; the value is stored in type, the name is shown. */
	public enum Type {
		/**
		 * orderUnAdd and orderUnUse share the same display name, so the output of getTypeName
		 * alone cannot tell those two apart.
		 */
		orderAdd("orderAdd", "订单生效"), orderUnAdd("orderUnAdd", "订单取消"), rtnOrderUnAdd("rtnOrderUnAdd", "销售退货单取消"),
		orderUse("orderUse", "订单使用费用"), orderUnUse("orderUnUse", "订单取消");

		public final String value;
		public final String name;

		Type(String value, String name) {
			this.value = value;
			this.name = name;
		}
	}

	private Double amount;
	private String businessNo;
	private String customerName;
	private Date date;
	private String customerId;
	private String orgId;
	private String publicPoolGroupId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getBusinessNo() {
		return businessNo;
	}

	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Scans Type in declaration order and returns the name of the first entry whose value equals
	 * getType(). For example, a type of orderUse returns that entry's name. An unknown code such
	 * as refund comes back unchanged, and a null type matches nothing and returns null.
	 */
	public String getTypeName() {
		for (Type t : Type.values()) {
			if (t.value.equals(getType())) {
				return t.name;
			}
		}
		return getType();
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPublicPoolGroupId() {
		return publicPoolGroupId;
	}

	public void setPublicPoolGroupId(String publicPoolGroupId) {
		this.publicPoolGroupId = publicPoolGroupId;
	}
}
