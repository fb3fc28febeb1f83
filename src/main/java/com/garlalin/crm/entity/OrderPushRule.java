/*
 * Holds a replenishment rule for a partner with the customer items it covers, as a bean on
 * BaseEntity.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.List;

/**
 * A rule that pushes orders of its customers automatically, with the customers it covers.
 */
public class OrderPushRule extends BaseEntity {

	/**
	 * The setter keeps the given list itself, not a copy; null is stored as is.
	 */
	private List<OrderPushItem> orderPushItems;
	private String id;
	/**
	 * One String, so any several ids in it are joined and split by its users.
	 */
	private String delIds;
	private String partnerId;

	public List<OrderPushItem> getOrderPushItems() {
		return orderPushItems;
	}

	public void setOrderPushItems(List<OrderPushItem> orderPushItems) {
		this.orderPushItems = orderPushItems;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
