/*
 * Shared base for expense records, holding ids, budget target, expense type and item codes,
 * amount, source, operator, year, activity, state and brand. Plain fields pass straight through
 * their getters and setters. The name getters turn codes into display labels, either through fixed
 * mappings or by asking the static Cache for partner, employee, region, channel, campaign and
 * parameter names on every call. They store nothing, except that getBudgetTargetType writes its
 * "org" default back into the field. Jackson ignores unknown JSON properties when reading it.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExpBase implements Serializable {
    private String id;
    
    private String applyerId;  
    
    private String supplierId;    

    private String no;
    
    private String budgetTargetId;

    private String budgetTargetType;

    private String expensesTypeCode;

    private String expensesItemCode;
    
    /**
     * Boxed Double, so an unset amount is null and must be checked before unboxing.
     */
    private Double amount;      
    
    private String source;
    
    private String app;
    
    
    /**
     * 来源业务ID
     */
    private String businessId;
    
    private Date operateDt;
    
    /**
     * 操作人名称
     */
    private String operatorName;
    
    /**
     * 操作人
     */
    private String operatorId;

    /**
     * Year is a Long here, while ExpSummaryReport keeps year as a String.
     */
    private Long year;

    /**
     * 市场活动ID
     */
    private String activityId;
    
    /**
     * 状态
     */
    private String state;
    
    private String remark;
    
    public String getState() {
        return state;
    }
    /**
     * Walks every ExpBaseStatus without stopping, so if several keys equal state the last one's
     * value wins; when no key equals state the label stays 未知.
     */
    public String getStateName() {
        String name = "未知";
        for(Constant.ExpBaseStatus status : Constant.ExpBaseStatus.values()){
            if(status.key.equals(state)){
                name = status.value;
            }
        }
        return name;
    }
    public void setState(String state) {
        this.state = state;
    }
    
    private String fdId;
    /**
     * Has a setter, but getBudgetTargetName never reads it; the returned name is always recomputed
     * from the target type and id.
     */
    private String budgetTargetName;
    /**
     * 外部来源
     */
    private String extenalFrom;
    /**
     * 外部来源ID
     */
    private String extenalFromId;
    private String brand;

    /**
     * There is no supplier name field; the name is fetched from the partner cache by supplierId on
     * each call.
     */
    public String getSupplierName(){
        return  Cache.getPartnerName(supplierId);
    }
    
    public String getApplyerName(){
        return  Cache.getApplyerName(applyerId);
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
     * Reading the type also fills it in: a null or empty value is replaced by "org" and kept.
     * After the first call the field, getBudgetTargetName and getBudgetTargetTypeName all see
     * "org" rather than an empty value.
     */
    public String getBudgetTargetType() {
        if(StringUtils.isEmpty(budgetTargetType))
            budgetTargetType = "org";
        return budgetTargetType;
    }
    
    /**
     * Chooses the cache by target type: org and customer ids go to the partner cache, channel to
     * channel types, bigarea and area to regions, and seller to employees. Any other type keeps
     * 未知预算对象. For example, a record with no type becomes "org", and its budgetTargetId is looked
     * up as a partner.
     */
    public String getBudgetTargetName() {
        String name="未知预算对象";
        if("org".equals(getBudgetTargetType()) || "customer".equals(getBudgetTargetType()))
            name=Cache.getPartnerName(getBudgetTargetId());
        else if("channel".equals(getBudgetTargetType()))
            name=Cache.getChannelTypeName(getBudgetTargetId());
        else if("bigarea".equals(getBudgetTargetType()) || "area".equals(getBudgetTargetType())){
            name=Cache.getRegionsName(getBudgetTargetId());
        }else if("seller".equals(getBudgetTargetType())){
            name=Cache.getEmployeeName(getBudgetTargetId());
        }
        return name;
    }

    /**
     * Because getBudgetTargetType turns an empty type into "org", an unset type yields 组织 here;
     * only a non-empty code outside the six known ones yields 未知.
     */
    public String getBudgetTargetTypeName() {
        String name="未知";
        if("org".equals(getBudgetTargetType()))
            name="组织";
        else if("channel".equals(getBudgetTargetType()))
            name="渠道";
        else if("bigarea".equals(getBudgetTargetType()))
            name="大区";
        else if("area".equals(getBudgetTargetType()))
            name="区域";
        else if("seller".equals(getBudgetTargetType())){
            name="人员";
        }else if("customer".equals(getBudgetTargetType())){
            name="客户";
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
     * Item names come from the TCBJ_PACT_EXPENSE_TYPE list, while getExpensesTypeName reads
     * TCBJ_EXPENSE_TYPE, so the two codes are resolved against different lists.
     */
    public String getExpensesItemName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE",expensesItemCode);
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
    
    public String getExpensesTypeName() {
        return Cache.getItemName("TCBJ_EXPENSE_TYPE", expensesTypeCode);
    }    

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
    

    /**
     * Matches are exact and case-sensitive: "csp" and "OA" get labels, and anything else,
     * including null or "oa", is returned unchanged.
     */
    public String getSourceName(){
        if("csp".equals(this.getSource())) {
            return "销售服务平台";
        }else if("OA".equals(this.getSource())){
            return "OA系统";
        }else{
            return this.source;   
        }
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
     * Prefers the employee cache name for operatorId, querying the cache twice. It falls back to
     * the stored operatorName only when that cache result is empty.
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
    public String getActivityName() {
        return Cache.getCampaignName(getActivityId());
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
        return this.no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }
    public String getExtenalFrom() {
        return extenalFrom;
    }

    public void setExtenalFrom(String extenalFrom) {
        this.extenalFrom = extenalFrom;
    }

    public String getExtenalFromId() {
        return extenalFromId;
    }

    public void setExtenalFromId(String extenalFromId) {
        this.extenalFromId = extenalFromId;
    }
    public String getBrand() {
        return brand;
    }
    /**
     * When brand is set, looks up the EXPENSES_BRAND parameter by description using brand and
     * returns its comments; if brand is empty or no parameter comes back, the raw brand code is
     * returned.
     */
    public String getBrandName() {
    	if(com.garlalin.util.StringUtils.isNotEmpty(brand)) {
    		ParameterItem parameter = Cache.getParameterByDescription("EXPENSES_BRAND", brand);
    		if(Beans.isNotEmpty(parameter))
    			return parameter.getComments();
    	}
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
}
