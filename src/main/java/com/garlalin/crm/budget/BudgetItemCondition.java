/*
 * Carries request parameters for budget item queries and the spreadsheet import, and maps the
 * excel code to that level's label, form class, template file and list page. Codes 1 to 6 stand
 * for organisation, channel, big area, area, staff and customer in that order, and any other code
 * maps to empty strings. The state and budgetState getters fall back to "1" when the value is null
 * or empty, so they never return null.
 */
package com.garlalin.crm.budget;

public class BudgetItemCondition {
	private String partnerId; //供应商id
	private String budgetId; //预算单编号
	private String type; //预算类型
	private String subType;
	private String id;
	private String channelId;
	private String state;
	/**
	 * Level code chosen on the upload form. It drives the four switch methods below and the choice
	 * of reader in the import controller.
	 */
	private int excel;
	private String budgetState;
	private String delState;
	private String dis;
	public String getDelState() {
		return delState;
	}
	public void setDelState(String delState) {
		this.delState = delState;
	}
	public String getBudgetState() {
		// An unset or empty value reads as "1", and that value is carried back in the import
		// success result.
		return (budgetState!=null && !budgetState.equals("")) ? budgetState : "1";
	}
	public void setBudgetState(String budgetState) {
		this.budgetState = budgetState;
	}
	public String getState() {
		return (state!=null && !state.equals("")) ? state : "1";
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSubType() {
		return subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public String getBudgetId() {
		return budgetId;
	}
	public void setBudgetId(String budgetId) {
		this.budgetId = budgetId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public int getExcel() {
		return excel;
	}
	/**
	 * Example: excel 4 gives the area label here, and "areaSubmit", "budgetArea.xls" and
	 * "areaList.do" from the next three methods; excel 0 gives empty strings from all four.
	 */
	public String getExcelName(){
		String name="";
		switch (excel) {
		case 1: name = "组织";break;
		case 2: name = "渠道";break;
		case 3: name = "大区";break;
		case 4: name = "区域";break;
		case 5: name = "人员";break;
		case 6: name = "客户";break;
		default:
			break;
		}
		return name;
	}
	
	public String getExcelClass(){
		String subClass="";
		switch (excel) {
		case 1: subClass = "orgSubmit";break;
		case 2: subClass = "channelSubmit";break;
		case 3: subClass = "bigAreaSubmit";break;
		case 4: subClass = "areaSubmit";break;
		case 5: subClass = "employeeSubmit";break;
		case 6: subClass = "customerSubmit";break;
		default:
			break;
		}
		return subClass;
	}
	
	public String getExcelFileName(){
		String subClass="";
		switch (excel) {
		case 1: subClass ="budgetorg.xls";break;
		case 2: subClass ="budgetchannel.xls";break;
		case 3: subClass ="budgetbigArea.xls";break;
		case 4: subClass ="budgetArea.xls";break;
		case 5: subClass ="budgetemployee.xls";break;
		case 6: subClass ="budgetcustomer.xls";break;
		default:
			break;
		}
		return subClass;
	}
	
	public String getUrl(){
		String subClass="";
		switch (excel) {
		case 1: subClass ="orgList.do";break;
		case 2: subClass ="channelList.do";break;
		case 3: subClass ="bigAreaList.do";break;
		case 4: subClass ="areaList.do";break;
		case 5: subClass ="employeeList.do";break;
		case 6: subClass ="customerList.do";break;
		default:
			break;
		}
		return subClass;
	}
	
	public void setExcel(int excel) {
		this.excel = excel;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	
	
	
	
}
