package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A row of the EasCustDocDetailV view.
 */
public class EasCustDocDetailV implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String productId;
	private Product product;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
