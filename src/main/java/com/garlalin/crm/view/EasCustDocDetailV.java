/*
 * Holds one detail line as plain fields. Its supplierId, applyerId and docYyyymm are the same kind
 * of string fields that EasCustDocSummaryV carries.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A product line of a customer's document as EAS reports it.
 */
public class EasCustDocDetailV implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String productId;
	/**
	 * product and productId are set separately and neither setter updates the other, so a reader
	 * of product must not assume it matches productId.
	 */
	private Product product;
	private String supplierId;
	private String applyerId;
	/**
	 * Stored as a String, so two values compare by characters, not as dates.
	 */
	private String docYyyymm;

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

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getDocYyyymm() {
		return docYyyymm;
	}

	public void setDocYyyymm(String docYyyymm) {
		this.docYyyymm = docYyyymm;
	}
}
