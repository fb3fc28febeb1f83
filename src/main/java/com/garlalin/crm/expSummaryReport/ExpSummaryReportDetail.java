/*
 * Carries one expense detail row. Ids and codes are stored as given, the *Name getters turn them
 * into display text through Cache on each call, and getStateName maps the state key through
 * Constant.ExpBaseStatus. The controller's third export receives its rows as lists of this type.
 */
package com.garlalin.crm.expSummaryReport;

import com.garlalin.crm.cache.Cache;
import com.garlalin.util.Constant;

import java.util.Date;

public class ExpSummaryReportDetail {

	private String id; 
	private String year; 
	private String bigareaId; 
	private String areaId; 
	private String customerId; 
	private String expensesTypeCode; 
	private String expensesItemCode; 
	private Double amount; 
	private Date createDt; 
	private String csn; 
	private String state; 
	private String type; 
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getBigareaId() {
		return bigareaId;
	}
	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getExpensesTypeCode() {
		return expensesTypeCode;
	}
	public void setExpensesTypeCode(String expensesTypeCode) {
		this.expensesTypeCode = expensesTypeCode;
	}
	public String getExpensesItemCode() {
		return expensesItemCode;
	}
	public void setExpensesItemCode(String expensesItemCode) {
		this.expensesItemCode = expensesItemCode;
	}
	/**
	 * Type and item codes are looked up in different lists, TCBJ_EXPENSE_TYPE and
	 * TCBJ_PACT_EXPENSE_TYPE. Big-area and area ids both go through Cache.getRegionsName.
	 */
	public String getExpensesTypeName(){
		return Cache.getItemName("TCBJ_EXPENSE_TYPE", this.expensesTypeCode);
	}
	public String getExpensesItemName(){
		return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", this.expensesItemCode);
	}
	public String getBigareaName(){
		return Cache.getRegionsName(this.getBigareaId());
	}
	public String getAreaName(){
		return Cache.getRegionsName(this.getAreaId());
	}
	public String getCustomerName(){
		return Cache.getPartnerName(this.getCustomerId());
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getCsn() {
		return csn;
	}
	public void setCsn(String csn) {
		this.csn = csn;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
	/**
	 * Scans every ExpBaseStatus and, because the loop never breaks, keeps the value of the last
	 * one whose key equals state. A null or unmatched state keeps the default 未知. equals is called
	 * on each status key, so every key must be non-null.
	 */
	public String getStateName(){
		String name = "未知";
		Constant.ExpBaseStatus [] list = Constant.ExpBaseStatus.values();
		for(Constant.ExpBaseStatus obj: list){
			if(obj.key.equals(this.state)){
				name = obj.value;
			}
		}
		return name;
	}
}
