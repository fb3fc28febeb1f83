/*
 * Serves both as the filter of the parameter list and as the edit form of one parameter with its
 * items. All values are plain properties with no checks or defaults.
 */
package com.garlalin.crm.parameter;

import com.garlalin.crm.entity.ParameterItem;

import java.util.List;

/**
 * Query and edit form of the parameters and their items.
 */
public class ParameterCondition {

	private String comments;
	/**
	 * delIds is a single String; how several ids are packed into it is decided by the code that
	 * reads it.
	 */
	private String delIds;
	private String description;
	private String flag;
	private String id;
	/**
	 * pageno and rowsize are Integer, so unset paging stays null.
	 */
	private Integer pageno;
	/**
	 * The list reference is stored and returned as given, so changes made through the caller's
	 * list and through getParams are shared.
	 */
	private List<ParameterItem> params;
	private Integer rowsize;
	private String type;
	/**
	 * type and val are plain strings; this class gives them no format.
	 */
	private String val;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public List<ParameterItem> getParams() {
		return params;
	}

	public void setParams(List<ParameterItem> params) {
		this.params = params;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
