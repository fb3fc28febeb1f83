/*
 * Adds a forecast date and a product id to the fields inherited from BaseCondition.
 */
package com.garlalin.crm.predictReport;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * The condition of the forecast report.
 */
public class PredictReportCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * predictDate keeps the full Date as given, time of day included; this class does not cut it
	 * to a month or a day.
	 */
	private Date predictDate;
	private String productId;

	public Date getPredictDate() {
		return predictDate;
	}

	public void setPredictDate(Date predictDate) {
		this.predictDate = predictDate;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
