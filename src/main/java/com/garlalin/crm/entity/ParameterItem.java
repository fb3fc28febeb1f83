/*
 * Carries one item row of a parameter: its own id, the parentId string it hangs under, a value and
 * a word, text fields and a sort position. Setters store what they are given and check nothing.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * One item of a parameter.
 */
public class ParameterItem extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comments;
	private String description;
	private String id;
	/**
	 * A plain string; nothing here loads or checks the Parameter it names.
	 */
	private String parentId;
	private String val;
	private String word;
	private String flag;
	/**
	 * Boxed, so an item with no position holds null rather than 0; code that sorts on it must
	 * place nulls itself.
	 */
	private Double orderBy;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Double getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(Double orderBy) {
		this.orderBy = orderBy;
	}
}
