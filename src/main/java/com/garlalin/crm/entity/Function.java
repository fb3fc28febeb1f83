/*
 * Describes one function entry by its code, name, description, type, parameter and URL. It points
 * to its parent through parentId and keeps its children in an in-memory list. Children are added
 * only through addChild, and nothing here fills the list from parentId, so the caller builds the
 * tree. getDisFutureType turns the type code into a display label.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Jackson skips unknown JSON properties during deserialization instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Function extends BaseEntity{
	@FM(name="主键",hidden=true)
	private String id;
	/**
	 * 功能代码
	 */
	@FM(name="功能代码")
	private String functionCode;
	/**
	 * 功能说明
	 */
	@FM(name="功能说明")
	private String futureDescription;
	/**
	 * 功能类型
	 */
	@FM(name="功能类型")
	private String futureType;
	
	@FM(name="功能名")
	private String functionName;
	@FM(name="参数")
	private String futureParameter;
	@FM(name="功能URL调用")
	private String futureUrlInvoking;
	/**
	 * 父亲Id
	 */
	private String parentId;

	
	/**
	 * Appends without checking for duplicates or for f being this same node. It throws
	 * NullPointerException if setChildList was given null.
	 */
	public void addChild(Function f){
		childList.add(f);
	}
	
	/**
	 * Starts as an empty list, so addChild works on a fresh instance. setChildList replaces this
	 * list object rather than copying entries into it.
	 */
	List<Function> childList = new ArrayList<Function>();
	
	public List<Function> getChildList() {
		return childList;
	}

	public void setChildList(List<Function> childList) {
		this.childList = childList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFutureDescription() {
		return futureDescription;
	}

	public void setFutureDescription(String futureDescription) {
		this.futureDescription = futureDescription;
	}

	public String getFutureParameter() {
		return futureParameter;
	}

	public void setFutureParameter(String futureParameter) {
		this.futureParameter = futureParameter;
	}

	public String getDisFutureType() {
		String name="";
		// A null or empty code and "0" both map to the sub-function label. Any other value, for
		// example "1", yields "web".
		if(StringUtils.isEmpty(futureType)||futureType.equals("0")){
			name= "子功能";
		} else {
			name = "web";
		}
		return name;
	}

	public String getFutureType() {
		return futureType;
	}

	public void setFutureType(String futureType) {
		this.futureType = futureType;
	}

	public String getFutureUrlInvoking() {
		return futureUrlInvoking;
	}

	public void setFutureUrlInvoking(String futureUrlInvoking) {
		this.futureUrlInvoking = futureUrlInvoking;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
