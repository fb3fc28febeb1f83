/*
 * Assigns one shopId to one postId between startDate and endDate under its own id, through plain
 * accessors.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A shop assigned to a post between two dates; the shop name and number are filled for the
 * list.
 */
public class PostShop extends BaseEntity {

	private String id;
	private String postId;
	private String shopId;
	/**
	 * Dates are kept by reference and not checked against each other.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * shopName and shopNo are not looked up from shopId here; they stay null unless a caller sets
	 * them, and nothing updates them if the shop changes.
	 */
	private String shopName;
	private String shopNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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
}
