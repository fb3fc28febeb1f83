/*
 * Sums a list of order gift detail rows into three totals (monomer amount, public pool amount and
 * quantity) and keeps the list alongside them. The constructor stores the list and then calls
 * setOrderFreeDetailTotal. That method adds up each row through MathUtils.add, clamps any
 * non-positive total to 0 and rounds each total with MathUtils.m2 at the given precision.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.entity.OrderFreeDetail;
import com.garlalin.util.MathUtils;

import java.util.List;

public class CalculateOrderGiftAmountResult {
	
	private Double totalQuantity = 0.0;
	private Double totalMonomerAmount = 0.0;
	private Double totalPublicPoolAmount = 0.0;
	private List<OrderFreeDetail> orderFreeDetails;
	
	/**
	 * Calling this again later replaces the three totals but leaves the stored list unchanged.
	 */
	public void setOrderFreeDetailTotal(List<OrderFreeDetail> orderFreeDetails,Integer precision) {
		Double totalMonomerAmount = 0.0;
		Double totalPublicPoolAmount = 0.0;
		Double totalQuantity = 0.0;
		for (OrderFreeDetail orderFreeDetail : orderFreeDetails) {
			totalMonomerAmount = MathUtils.add(totalMonomerAmount, orderFreeDetail.getMonomerAmount());
			totalPublicPoolAmount = MathUtils.add(totalPublicPoolAmount, orderFreeDetail.getPublicPoolAmount());
			totalQuantity = MathUtils.add(totalQuantity, orderFreeDetail.getQuantity());
		}
		
		// Totals are never stored negative: for example, row amounts of 5 and -8 sum to -3, which
		// becomes 0 before rounding.
		totalMonomerAmount = totalMonomerAmount <= 0 ? 0 : totalMonomerAmount;
		totalPublicPoolAmount = totalPublicPoolAmount <= 0 ? 0 : totalPublicPoolAmount;
		totalQuantity = totalQuantity <= 0 ? 0 : totalQuantity;
		
		this.totalMonomerAmount = MathUtils.m2(totalMonomerAmount,precision);
		this.totalPublicPoolAmount = MathUtils.m2(totalPublicPoolAmount,precision);
		this.totalQuantity = MathUtils.m2(totalQuantity,precision);
	}
	
	public CalculateOrderGiftAmountResult(List<OrderFreeDetail> orderFreeDetails,Integer precision) {
		// The list is stored as given, and its totals are computed once here.
		this.orderFreeDetails = orderFreeDetails;
		setOrderFreeDetailTotal(orderFreeDetails,precision);
	}

	public Double getTotalQuantity() {
		return totalQuantity;
	}

	public List<OrderFreeDetail> getOrderFreeDetails() {
		return orderFreeDetails;
	}

	public Double getTotalMonomerAmount() {
		return totalMonomerAmount;
	}

	public Double getTotalPublicPoolAmount() {
		return totalPublicPoolAmount;
	}
}
