/*
 * Carries one mapping row: an id, a parentId, the related parameter text, the CSP-side parameter
 * text, a flag, comments and an order, all held as strings with plain accessors.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * A parameter that maps OA values to CSP values.
 */
public class ParamsOaCsp extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comments;
	private String cspParams;
	private String flag;
	private String id;
	/**
	 * Held as a String, unlike ParameterItem's Double; sorted as text, "10" comes before "9", so
	 * compare numerically where order matters.
	 */
	private String orderBy;
	private String parentId;
	/**
	 * Stored as given; nothing here looks up the parameter it refers to.
	 */
	private String relateParam;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCspParams() {
		return cspParams;
	}

	public void setCspParams(String cspParams) {
		this.cspParams = cspParams;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRelateParam() {
		return relateParam;
	}

	public void setRelateParam(String relateParam) {
		this.relateParam = relateParam;
	}
}
