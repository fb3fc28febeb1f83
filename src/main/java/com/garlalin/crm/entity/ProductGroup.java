package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ProductGroup extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Double conversionAmount;
	private String excludeRatio;
	private String name;
	private List<ProductGroupItem> productGroupItems;
	private String productJson;
	private String ratio;
	private String ratioType;
	private String rowId;
	private String code;
	private Date createDt;
	private String creatorId;
	private String orgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
