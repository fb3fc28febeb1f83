/*
 * Holds one period in which a contact is linked to a shop, with the shop given by id, number and
 * name and the dates the link is valid between, as plain fields with getters and setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact's link to a shop, valid from startDate to endDate.
 */
public class ContactShop extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Date endDate;
	/**
	 * The shop is named three ways, by shopId, shopNo and shopName, and each is set on its own.
	 * Nothing here keeps them in step, and no check orders the two dates.
	 */
	private String shopId;
	private String shopName;
	private Date startDate;
	private String userId;
	private String shopNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
}
