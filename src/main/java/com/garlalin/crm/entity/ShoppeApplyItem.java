/*
 * Holds one store line of a counter application, linked to its application by applyId, with the
 * store's details, the product barcode, and the quantity and retail amount asked for. Apart from
 * the store type name, which is read from the cache, every value is a plain stored field.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A store of a shoppe (counter) application: the store, its type and area, the product barcode
 * and the quantity and retail amount asked for.
 */
public class ShoppeApplyItem extends BaseEntity {

	private String id;
	private String applyId;
	private String storeId;
	private String storeName;
	private String storeAddress;
	private String storeType;
	private String area;
	private String barcode;
	/**
	 * Wrapper types, so an unfilled quantity or amount stays null instead of zero, and unboxing a
	 * null here throws NullPointerException.
	 */
	private Long quantity;
	private Double retailAmount;

	/**
	 * Looks the store type code up in the cache's TCBJ_STORE_TYPE list on every call, so the name
	 * follows the cache and is never stored; a null storeType is passed straight to the cache.
	 */
	public String getStoreTypeName() {
		return Cache.getItemName("TCBJ_STORE_TYPE", getStoreType());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public Double getRetailAmount() {
		return retailAmount;
	}

	public void setRetailAmount(Double retailAmount) {
		this.retailAmount = retailAmount;
	}
}
