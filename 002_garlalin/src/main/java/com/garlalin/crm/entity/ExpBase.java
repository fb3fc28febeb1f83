/*
 * Holds the fields shared by expense applications and balances, with read-only getters that turn
 * stored codes and ids into display text. State codes, budget target types and source codes map to
 * fixed labels written in the code. Supplier, applyer, operator, activity, expense item and budget
 * target names come from lookups on Cache. getBudgetTargetType fills an empty type with org, and
 * both budget target name getters read the type through it. Unknown JSON properties are ignored on
 * read, so the derived name properties that Jackson writes out from these getters can be posted
 * back without failing.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpBase {
	private String id;//主键
	
	private String applyerId;//申请人主键		
	private String supplierId;//供应商主键
	private String no;
	
	private String budgetTargetId;//预算主体-主键
	
	/**
	 * Holds one of org, channel, bigarea, area, seller or customer, which are the codes the name
	 * getters below recognise; any other value yields their unknown labels.
	 */
	private String budgetTargetType;//预算主体-类型 组织,渠道,大区,区域,人员,客户
	private String expensesTypeCode;//费用类型    与expensesItemCode匹配	
	
	private String expensesItemCode;//费用项目
	
	private Double amount;//费用
	
	private String source;//来源系统
	
	private String app;
	
	private String businessId;//业务主键
	
	private Date operateDt;//操作时间
	
	private String operatorName;//操作人名称
	
	private String operatorId;//操作人Id
	
	private Long year;//年度	
	
	private String activityId;//活动主键
	
	private String state;//状态
	
	private String remark;//备注	
	
	private String budgetTargetName;
	
	public String getState() {
		return state;
	}
	
	/**
	 * Maps state codes 0 to 3 to pending approval, approved, rejected and cancelled. Null or any
	 * other value keeps the unknown label, because equals is called on the literal and not on the
	 * field.
	 */
	public String getStateName(){
		String name = "未知";
		if("0".equals(state)){
			name = "待审批";
		}else if("1".equals(state)){
			name = "审批通过";
		}else if("2".equals(state)){
			name = "审批不通过";
		}else if("3".equals(state)){
			name = "取消";
		}
		return name;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Looked up on every call; the result is never stored in the entity.
	 */
	public String getSupplierName(){
		return Cache.getPartnerName(supplierId);
	}
	
	public String getApplyerName(){
		return Cache.getApplyerName(applyerId);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getBudgetTargetId() {
		return budgetTargetId;
	}

	public void setBudgetTargetId(String budgetTargetId) {
		this.budgetTargetId = budgetTargetId;
	}

	/**
	 * Writes org into the field when the type is null or empty, so the first read changes the
	 * object and later serialization shows org. For example, a record saved with no type resolves
	 * its target name through Cache.getPartnerName.
	 */
	public String getBudgetTargetType() {
		if(StringUtils.isEmpty(budgetTargetType)){
			budgetTargetType = "org";
		}
		return budgetTargetType;
	}
	
	 /**
	  * Picks the Cache lookup by target type: org and customer share the partner lookup, and
	  * bigarea and area share the region lookup. An unrecognised type keeps the
	  * unknown-budget-target default.
	  */
	 public String getBudgetTargetName(){
	    	String name = "未知预算对象";
	    	if("org".equals(this.getBudgetTargetType())||"customer".equals(this.getBudgetTargetType())){
	    		name = Cache.getPartnerName(this.getBudgetTargetId());
	    	}else if("channel".equals(this.getBudgetTargetType())){
	    		name = Cache.getChannelTypeName(this.getBudgetTargetId());
	    	}else if("bigarea".equals(this.getBudgetTargetType())||"area".equals(this.getBudgetTargetType())){
	    		name = Cache.getRegionsName(this.getBudgetTargetId());
	    	}else if("seller".equals(this.getBudgetTargetType())){
	    		name = Cache.getEmployeeName(this.getBudgetTargetId());
	    	}
	    	return name;
	    }
	    
    public String getBudgetTargetTypeName(){
	    	String name = "未知";
	    	if("org".equals(this.getBudgetTargetType())){
	    		name = "组织";
	    	}else if("channel".equals(this.getBudgetTargetType())){
	    		name = "渠道";
	    	}else if("bigarea".equals(this.getBudgetTargetType())){
	    		name = "大区";
	    	}else if("area".equals(this.getBudgetTargetType())){
	    		name = "区域";
	    	}else if("seller".equals(this.getBudgetTargetType())){
	    		name = "人员";
	    	}else if("customer".equals(this.getBudgetTargetType())){
	    		name = "客户";
	    	}
	    	return name;
    }

	public void setBudgetTargetType(String budgetTargetType) {
		this.budgetTargetType = budgetTargetType;
	}

	public String getExpensesItemCode() {
		return expensesItemCode;
	}

	/**
	 * Item and type codes are resolved against different dictionary keys: TCBJ_PACT_EXPENSE_TYPE
	 * here and TCBJ_EXPENSE_TYPE for the expense type.
	 */
	public String getExpensesItemName(){
		return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", this.expensesItemCode);
	}
	
	public void setExpensesItemCode(String expensesItemCode) {
		this.expensesItemCode = expensesItemCode;
	}

	public String getExpensesTypeCode() {
		return expensesTypeCode;
	}

	public void setExpensesTypeCode(String expensesTypeCode) {
		this.expensesTypeCode = expensesTypeCode;
	}
	
	public String getExpensesTypeName(){
		return Cache.getItemName("TCBJ_EXPENSE_TYPE", this.expensesTypeCode);
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
	/**
	 * Translates csp and OA to display names, matched case-sensitively; any other value, null
	 * included, is returned as stored.
	 */
	public String getSourceName(){
		if("csp".equals(getSource())){
			return "销售服务平台";
		}else if("OA".equals(getSource())){
			return "OA系统";
		}
		return source;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String sourceSystem) {
		this.source = sourceSystem;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String sourceBusinessId) {
		this.businessId = sourceBusinessId;
	}

	public Date getOperateDt() {
		return operateDt;
	}

	public void setOperateDt(Date operateDt) {
		this.operateDt = operateDt;
	}

	/**
	 * Prefers the employee name cached for operatorId and falls back to the stored operatorName
	 * only when that lookup gives null or empty. The cache is queried twice when the lookup
	 * succeeds.
	 */
	public String getOperatorName() {
		if(com.garlalin.util.StringUtils.isNotEmpty(Cache.getEmployeeName(operatorId))){
			return Cache.getEmployeeName(operatorId);
		}
		
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getActivityId() {
		return activityId;
	}
	
	public String getActivityName(){
		return Cache.getCampaignName(this.getActivityId());
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setBudgetTargetName(String budgetTargetName) {
		this.budgetTargetName = budgetTargetName;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
    
}
