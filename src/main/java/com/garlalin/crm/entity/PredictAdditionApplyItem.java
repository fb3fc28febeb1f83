/*
 * Holds one row of an additional-quantity application: product, organisation, region, and the
 * requested and adjusted quantities. Display getters look up product and region details in Cache
 * by the stored ids.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.Beans;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictAdditionApplyItem extends BaseEntity implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String productId; /*产品id*/
	private String orgId;  /*组织id*/
	private String configId; /*配置id*/
	private String applyId;  /*申请id*/
	private String regionId; /*区域id*/
	private Double additionQuantity;/*追加数量*/
	private Double adjustQuantity;/*调整数量*/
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
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getConfigId() {
		return configId;
	}
	public void setConfigId(String configId) {
		this.configId = configId;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public Double getAdditionQuantity() {
		return additionQuantity;
	}
	public void setAdditionQuantity(Double additionQuantity) {
		this.additionQuantity = additionQuantity;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public Double getAdjustQuantity() {
		// Falls back to additionQuantity while Beans.isEmpty judges the adjusted value empty. With
		// additionQuantity 100 and adjustQuantity null it returns 100; after setAdjustQuantity(80)
		// it returns 80.
		if (Beans.isEmpty(adjustQuantity)) {
			return getAdditionQuantity();
		} else {
			return adjustQuantity;
		}
	}
	public void setAdjustQuantity(Double adjustQuantity) {
		this.adjustQuantity = adjustQuantity;
	}
	public String getRegionName() {
		return Cache.getRegionsName(this.getRegionId());
	}
	public String getProductName(){
		return Cache.getProductName(this.productId);
	}
	public String getProductNo(){
		return Cache.getProductNo(this.productId);
	}
	public String getProductType(){
		// Returns the product's type name from the cached product, not a code. Because the lookup
		// result is dereferenced, a product id missing from Cache throws NullPointerException.
		return Cache.getProduct(getProductId()).getTypeName();
	}
	public String getProductTypeName(){
		// Passes the value from getProductType as the item code for the product type list, so both
		// Cache lookups run each time this is called.
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getProductType());
	}
	public String getProductSubTypeName(){
		return Cache.getProduct(getProductId()).getSubTypeName();
	}
}
