/*
 * Holds the shop of a contact change request by id, number and name, together with the contact's
 * user id. The fields are plain and Serializable, with the version id fixed at 1.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * The shop link of a contact change request.
 */
public class ContactShopRecord extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	/**
	 * The three shop fields are set one by one, and nothing here keeps them in step.
	 */
	private String shopName;
	private String shopNo;
	private String shopId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
}
