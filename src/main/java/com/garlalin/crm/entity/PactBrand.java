/*
 * Ties a brand code to a contract through pactId, with a per-brand settlement rate. The brand's
 * display name is resolved from the cached TCBJ_PRODUCT_BRAND dictionary.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * Unknown JSON properties are skipped during Jackson deserialization instead of causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PactBrand extends BaseEntity {

	private String id;
	/**
	 * 合同id
	 */
	private String pactId;
	
	/**
	 * 品牌
	 */
	private String brand;
	
	
	/**
	 * 品牌下评定得分比例
	 */
	private Double settleRate;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	public String getPactId() {
		return pactId;
	}

	public void setPactId(String pactId) {
		this.pactId = pactId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Looks up the display name on every call, keyed by the stored brand code.
	 */
	public String getBrandName(){
		return Cache.getItemName("TCBJ_PRODUCT_BRAND",this.brand);
	}
	
	public Double getSettleRate() {
		return settleRate;
	}

	public void setSettleRate(Double settleRate) {
		this.settleRate = settleRate;
	}
	
}
