/*
 * Carries one order line's product, quantity and price together with its order id, built from
 * either of two kinds of order line.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApplyItem;

/**
 * The product, quantity and price of one order line, from which the free amount it earns is computed.
 */
public class CalculateAmountFreeParameter {

	private String orderId;
	private Double price;
	private String productId;
	private Double quantity;

	/**
	 * Both constructors fill the same four fields from the item's getters, so later code treats an
	 * apply line and an activity line alike. A null item throws NullPointerException at its first
	 * getter.
	 */
	public CalculateAmountFreeParameter(OrderApplyItem item, String orderId) {
		this.orderId = orderId;
		this.productId = item.getProductId();
		// Quantity and price are copied as the item returns them, so a null stays null here.
		this.quantity = item.getQuantity();
		this.price = item.getPrice();
	}

	public CalculateAmountFreeParameter(OrderActivityProduct item, String orderId) {
		this.orderId = orderId;
		this.productId = item.getProductId();
		this.quantity = item.getQuantity();
		this.price = item.getPrice();
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
}
