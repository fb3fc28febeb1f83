/*
 * Holds the filter and paging values for post queries: post, organisation, parent and shop fields
 * that request binding fills through the setters, plus a page number and a row size. Every field
 * except pageno and rowsize is public, so callers can read or write them directly as well as
 * through the accessors.
 */
package com.garlalin.crm.post;

import java.sql.Timestamp;
import java.util.Date;

public class PostCondition {

	public String postId;
	public String orgId;
	public String postName;
	public String parentId;
	
	public String refresh;
	public Date date;
	public String shopNo; 
	public String shopName;
	private Integer pageno;
	private Integer rowsize;



	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPostId() {
		return postId;
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	/**
	 * Ignores the stored date field: each call builds a new java.sql.Timestamp for the current
	 * moment, so a value given to setDate never comes back from this getter.
	 */
	public Date getDate() {
		return new Timestamp(new Date().getTime());
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getRefresh() {
		return refresh;
	}
	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getPostName() {
		return postName;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}
	
	
	
	
}
