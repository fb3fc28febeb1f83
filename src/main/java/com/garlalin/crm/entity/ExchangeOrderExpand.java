package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * The storage place of a points exchange order that is bound to an order.
 */
public class ExchangeOrderExpand extends BaseEntity implements Serializable {

	/**
	 * Keep this value fixed; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The points exchange order this storage place belongs to.
	 */
	private String applyId;
	private String storagePlace;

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

	public String getStoragePlace() {
		return storagePlace;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}
}
