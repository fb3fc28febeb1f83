/*
 * Holds one product inside a group: its own id, the productGroupId string, productId, code, ratio
 * text, conversion amount and organisation id, each with a plain getter and setter.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A product of a product group, with its own ratio and conversion amount.
 */
public class ProductGroupItem extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	/**
	 * Boxed Double, so null when unset; it is separate from the group's own conversionAmount.
	 */
	private Double conversionAmount;
	/**
	 * A String like ProductGroup's ratio; parse it before any arithmetic.
	 */
	private String ratio;
	private String orgId;
	/**
	 * A bare id string; nothing here checks the group it names.
	 */
	private String productGroupId;
	private String productId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Double getConversionAmount() {
		return conversionAmount;
	}

	public void setConversionAmount(Double conversionAmount) {
		this.conversionAmount = conversionAmount;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getProductGroupId() {
		return productGroupId;
	}

	public void setProductGroupId(String productGroupId) {
		this.productGroupId = productGroupId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
