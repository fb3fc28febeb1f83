/*
 * Carries the filters of the stock adjustment list (partner, adjustment number, shop, product and
 * a date range) together with the paging and states from BaseCondition.
 */
package com.garlalin.crm.adjuststock;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the stock adjustment list.
 */
public class AdjustStockCondition extends BaseCondition {

	/**
	 * Keeps the serialised form stable, since BaseCondition is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String partnerId;
	private String adjustNumber;
	private Date startDate;
	/**
	 * Unlike startDate, the upper date bound is kept as a String, and nothing here derives it from
	 * a date, so the caller must set its text.
	 */
	private String endDateHQL;
	private String shopId;
	private String productId;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getAdjustNumber() {
		return adjustNumber;
	}

	public void setAdjustNumber(String adjustNumber) {
		this.adjustNumber = adjustNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getEndDateHQL() {
		return endDateHQL;
	}

	public void setEndDateHQL(String endDateHQL) {
		this.endDateHQL = endDateHQL;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
