/*
 * Holds one product group: a rowId and code, a ratio with its type, an exclude ratio, a conversion
 * amount, an organisation id, and its products both as a ProductGroupItem list and as a
 * productJson string.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A group of products with the ratio of free goods that they earn.
 */
public class ProductGroup extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double conversionAmount;
	private String excludeRatio;
	private List<ProductGroupItem> productGroupItems;
	/**
	 * productJson and productGroupItems are set separately; changing one does not update the
	 * other, so callers keep them matching.
	 */
	private String productJson;
	/**
	 * Ratios are Strings, so any arithmetic must parse them and handle null or unparsable text.
	 */
	private String ratio;
	private String ratioType;
	/**
	 * The key field here is rowId, unlike the id used by ProductGroupItem.
	 */
	private String rowId;
	private String code;
	private String orgId;

	public Double getConversionAmount() {
		return conversionAmount;
	}

	public void setConversionAmount(Double conversionAmount) {
		this.conversionAmount = conversionAmount;
	}

	public String getExcludeRatio() {
		return excludeRatio;
	}

	public void setExcludeRatio(String excludeRatio) {
		this.excludeRatio = excludeRatio;
	}

	public List<ProductGroupItem> getProductGroupItems() {
		return productGroupItems;
	}

	public void setProductGroupItems(List<ProductGroupItem> productGroupItems) {
		this.productGroupItems = productGroupItems;
	}

	public String getProductJson() {
		return productJson;
	}

	public void setProductJson(String productJson) {
		this.productJson = productJson;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getRatioType() {
		return ratioType;
	}

	public void setRatioType(String ratioType) {
		this.ratioType = ratioType;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
