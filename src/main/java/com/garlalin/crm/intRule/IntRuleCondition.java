/*
 * Carries IntRuleService input. Paging, the employee and the filters serve getList; intRules and
 * delIds match the arguments of the batch update.
 */
package com.garlalin.crm.intRule;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.view.Employee;

import java.util.List;

public class IntRuleCondition {
	private Integer pageno;
	/**
	 * When null, getList uses Constant.DEFAULT_ROWS.
	 */
	private Integer rowsize;
	private List<IntRule> intRules;
	/**
	 * Comma-separated ids; empty entries are skipped.
	 */
	private String delIds;
	/**
	 * getList calls getEm().getId() with no null check, so em must be set.
	 */
	private Employee em;
	
	private String controlContent;//控制内容
	private String productid;//产品ID
	
	
	
	/**
	 * Matched as %value%; null or empty skips the filter. These two fields have no access
	 * modifier, so same-package code can set them directly.
	 */
	String locusOfControl;
	
	String applyerId;
	
	public String getControlContent() {
		return controlContent;
	}

	public void setControlContent(String controlContent) {
		this.controlContent = controlContent;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public List<IntRule> getIntRules() {
		return intRules;
	}

	public void setIntRules(List<IntRule> intRules) {
		this.intRules = intRules;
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

	public String getLocusOfControl() {
		return locusOfControl;
	}

	public void setLocusOfControl(String locusOfControl) {
		this.locusOfControl = locusOfControl;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}
	
	
	
	
}
