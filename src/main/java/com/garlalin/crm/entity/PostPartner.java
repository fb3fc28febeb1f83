/*
 * Assigns one applyerId to one postId from startdate to enddate under its own id, through plain
 * accessors.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A customer (applyerId) assigned to a post between two dates.
 */
public class PostPartner extends BaseEntity {

	private String id;
	private String postId;
	private String applyerId;
	/**
	 * Spelled startdate/enddate, unlike startDate/endDate in PostShop and Position, so the bean
	 * property names differ too; no check keeps startdate before enddate, and both are stored by
	 * reference.
	 */
	private Date startdate;
	private Date enddate;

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

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
}
