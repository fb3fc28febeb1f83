/*
 * Describes one line of a stock adjustment: product, storage, shop, batch, receiver and the
 * actual, cancelled, difference and adjusted quantities. Only ids are kept in fields; product,
 * shop and storage names and codes are fetched from the Cache each time their getter is called.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdjustStockDetails extends BaseEntity{

	private String id;
	private String productId;
	private Double actualQuantity;
	private Double cancelQuantity;
	private Double differenceQuantity;
	private Double adjustQuantity;
	private String storageId;
	private Double price;
	private String shopId;
	/**
	 * Id of the AdjustStock header this line belongs to.
	 */
	private String adjustStockId;
	private String state;
	private String productBatch;
	private String receiverId;
	private String stockType;
	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAdjustStockId() {
		return adjustStockId;
	}

	public void setAdjustStockId(String adjustStockId) {
		this.adjustStockId = adjustStockId;
	}
	public String getProductId() {
		return productId;
	}
	/**
	 * Name and number come from separate Cache lookups keyed by productId.
	 */
	public String getProductName() {
		return Cache.getProductName(this.getProductId());
	}
	public String getProductNo() {
		return Cache.getProductNo(this.getProductId());
	}
	/**
	 * Goes through the full product object from the Cache and returns its unit name, so it relies
	 * on the product being present in the cache.
	 */
	public String getBusinessUnit() {
		return Cache.getProduct(this.getProductId()).getUnitName();
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public Double getActualQuantity() {
		return actualQuantity;
	}
	public void setActualQuantity(Double actualQuantity) {
		this.actualQuantity = actualQuantity;
	}
	public Double getCancelQuantity() {
		return cancelQuantity;
	}
	public void setCancelQuantity(Double cancelQuantity) {
		this.cancelQuantity = cancelQuantity;
	}
	public Double getDifferenceQuantity() {
		return differenceQuantity;
	}
	public void setDifferenceQuantity(Double differenceQuantity) {
		this.differenceQuantity = differenceQuantity;
	}
	public Double getAdjustQuantity() {
		return adjustQuantity;
	}
	public void setAdjustQuantity(Double adjustQuantity) {
		this.adjustQuantity = adjustQuantity;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStorageId() {
		return storageId;
	}
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getShopId() {
		return shopId;
	}
	/**
	 * The shop id is passed directly as the applyer key to Cache.getApplyerName and
	 * getApplyerCode, with no partner prefix added.
	 */
	public String getShopName() {
		return Cache.getApplyerName(this.getShopId());
	}
	public String getShopNo() {
		return Cache.getApplyerCode(this.getShopId());
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	/**
	 * Storage name and code are resolved from storageId on every call.
	 */
	public String getStorageName() {
		return Cache.getStorageName(this.getStorageId());
	}
	public String getStorageCode() {
		return Cache.getStorageCode(this.getStorageId());
	}

	public String getProductBatch() {
		return productBatch;
	}

	public void setProductBatch(String productBatch) {
		this.productBatch = productBatch;
	}
	

	public String getStockType() {
		return stockType;
	}

	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
}
