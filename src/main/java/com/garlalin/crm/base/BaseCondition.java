package com.garlalin.crm.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the list conditions: the page asked for, its size (pageSize, or rowsize where a
 * list reads that), the states to match and the scope ("new" keeps the condition in the
 * session, "session" reads it back).
 */
public class BaseCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String conscope;
	private Integer pageno;
	private Integer pageSize;
	/**
	 * Neither size is defaulted here; both stay null when not posted.
	 */
	private Integer rowsize;
	private String state;
	/**
	 * Starts as an empty list, so readers can iterate it unless setStates(null) is called.
	 */
	private List<String> states = new ArrayList<String>();

	public String getConscope() {
		return conscope;
	}

	public void setConscope(String conscope) {
		this.conscope = conscope;
	}

	/** The page number, 1 when none is given. */
	public Integer getPageno() {
		return pageno == null ? 1 : pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<String> getStates() {
		return states;
	}

	public void setStates(List<String> states) {
		this.states = states;
	}
}
