/*
 * Narrows the rows of one stock adjustment by adjustment id, customer (applyerId) and product,
 * with the paging from BaseCondition.
 */
package com.garlalin.crm.adjuststock;

import com.garlalin.crm.base.BaseCondition;

/**
 * The condition of the rows of a stock adjustment.
 */
public class AdjustStockRowCondition extends BaseCondition {

	/**
	 * Keeps the serialised form stable, since BaseCondition is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String applyerId;
	private String productId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
