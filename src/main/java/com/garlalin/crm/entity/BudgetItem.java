/*
 * Holds one budget line: an amount for a partner, narrowed to a seller, customer, area, big area
 * or channel, with a type and sub-type, plus used, in-approval and planned amounts. Setters store
 * raw ids and codes, and the paired name getters resolve them through the shared Cache on each
 * call. getBudgetTargetType picks the one dimension a line targets by a fixed precedence, and
 * getBudgetTargetTypeName maps that code to a label. compareTo orders lines by customer, area, big
 * area, channel, type and then sub-type, so sorting a list groups related lines together.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BudgetItem extends BaseEntity implements Serializable, Comparable<BudgetItem> {
    /**
     * Fixed so that Java serialisation stays compatible; changing it breaks reading earlier
     * serialised lines.
     */
    private static final long serialVersionUID = 7048280050209593019L;
    private String id; // Id
    private String budgetId; // 预算Id
    private String partnerId; //组织Id
    private String channelId; //渠道Id
    private String areaId; //区域Id
    private String bigareaId; //大区Id
    private String customerId; //客户渠道Id
    private String sellerId; //预算对象(销售人员)
    private Double amount; //预算费用值
    private Double amountUpt; //新的预算费用值
    private String scope; // 预算使用范围
    private String type; // 预算费用类型
    private Double usedAmount;//已申请金额
    private Double tempAmount;//计划申请金额(唯一的暂时)
    private Double usingAmount;//正在审批金额(唯一的暂时)
    private String subType;//二级费用
    private String state;//修改预算申请状态
    private String remark;//备注
    private String year; //年份
    private String brand;

    /**
     * A new line starts with tempAmount 0 and scope "4" instead of null. JSON binding or later
     * setter calls overwrite both values.
     */
    public BudgetItem() {
        setTempAmount(0d);
        setScope("4");
    }
    
    public String getBudgetId() {
        return budgetId;
    }
    
    public String getCustomerName(){
    	return Cache.getPartnerName(customerId);
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    
    public void setBudgetId(String budgetId) {
        this.budgetId = budgetId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getAmount() {
    	return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
    
    public Double getAmountUpt() {
    	return amountUpt;
    }

    public void setAmountUpt(Double amountUpt) {
        this.amountUpt = amountUpt;
    }

    public String getPartnerId() {
        return partnerId;
    }
    
    public String getPartnerName(){
    	return Cache.getPartnerName(getPartnerId());
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
    
    /**
     * 使用范围
     * @return
     */
    public String getScope() {
        return scope;
    }
    
    /**
     * The scope code is resolved in the APPLY_SCOPE group on each call, so it reflects the current
     * scope, including the constructor default.
     */
    public String getScopeName() {
    	return Cache.getItemName("APPLY_SCOPE", getScope());
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
    
    /**
     * 状态
     * @return
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    
    /**
     * 一级费用
     * @return
     */
    @Override
    public String getType() {
        return type;
    }
    
    public String getTypeName(){
    	return Cache.getItemName("TCBJ_EXPENSE_TYPE", getType());
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Double getUsingAmount() {
        return usingAmount;
    }

    public void setUsingAmount(Double usingAmount) {
        this.usingAmount = usingAmount;
    }

    public String getAreaId() {
        return areaId;
    }
    
    /**
     * Area and big area ids share the same region lookup in Cache.
     */
    public String getAreaName(){
    	return Cache.getRegionsName(getAreaId());
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getBigareaId() {
        return bigareaId;
    }
    
    public String getBigAreaName(){
    	return Cache.getRegionsName(getBigareaId());
    }
    
    public void setBigareaId(String bigareaId) {
        this.bigareaId = bigareaId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    
    public String getChannelName() {
    	return Cache.getChannelTypeName(getChannelId());
    }

    public String getSellerId() {
        return sellerId;
    }
    
    public String getSellerName(){
    	return Cache.getEmployeeName(getSellerId());
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSubType() {
        return subType;
    }
    
    /**
     * The sub-type is resolved in a different group from the first-level type,
     * TCBJ_PACT_EXPENSE_TYPE instead of TCBJ_EXPENSE_TYPE.
     */
    public String getSubTypeName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", getSubType());
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Double getTempAmount() {
        return tempAmount;
    }

    public void setTempAmount(Double tempAmount) {
        this.tempAmount = tempAmount;
    }

    /**
     * 排序
     * @param o
     * @return
     */
    @Override
    public int compareTo(BudgetItem o) {
		/** 客户、区域、大区、渠道、费用类型、二级费用类型 */
    	if(StringUtils.isNotEmpty(this.getCustomerId()) && StringUtils.isNotEmpty(o.getCustomerId())) {
    		// Ids compare as strings, not numbers, so "10" sorts before "9".
    		if(this.getCustomerId().compareTo(o.getCustomerId()) != 0) {
    			return this.getCustomerId().compareTo(o.getCustomerId());
    		}
    	}
    	
    	if(StringUtils.isNotEmpty(this.getAreaId()) && StringUtils.isNotEmpty(o.getAreaId())) {
    		if(this.getAreaId().compareTo(o.getAreaId()) != 0) {
    			return this.getAreaId().compareTo(o.getAreaId());
    		}
    	}
    	
    	if(StringUtils.isNotEmpty(this.getBigareaId()) && StringUtils.isNotEmpty(o.getBigareaId())) {
    		if(this.getBigareaId().compareTo(o.getBigareaId()) != 0) {
    			return this.getBigareaId().compareTo(o.getBigareaId());
    		}
    	}
    	
    	if(StringUtils.isNotEmpty(this.getChannelId()) && StringUtils.isNotEmpty(o.getChannelId())) {
    		if(this.getChannelId().compareTo(o.getChannelId()) != 0) {
    			return this.getChannelId().compareTo(o.getChannelId());
    		}
    	}
    	
    	if(StringUtils.isNotEmpty(this.getType()) && StringUtils.isNotEmpty(o.getType())) {
    		if(this.getType().compareTo(o.getType()) != 0) {
    			return this.getType().compareTo(o.getType());
    		}
    	}
    	
    	// Reached when type is equal or unset, so subType is the final tiebreak.
    	if(StringUtils.isNotEmpty(this.getSubType()) && StringUtils.isNotEmpty(o.getSubType())) {
    		return this.getSubType().compareTo(o.getSubType());
    	}
    	// The lines are equal when no field is non-empty on both sides with different values, and
    	// this includes the case where every field is empty.
    	return 0;
	}

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Precedence is seller, customer, area, big area, channel, then partner. The first non-empty
     * id wins even if others are set. Example: a line with both areaId and partnerId set is
     * "area". With none set, the result is the empty string.
     */
    public String getBudgetTargetType(){//预算目标  对象类型
        String budgetTaragetType = "";
        if(StringUtils.isNotEmpty(this.getSellerId())){
            budgetTaragetType = "saler";
        }else if(StringUtils.isNotEmpty(this.getCustomerId())){
            budgetTaragetType = "customer";
        }else if(StringUtils.isNotEmpty(this.getAreaId())){
            budgetTaragetType = "area";
        }else if(StringUtils.isNotEmpty(this.getBigareaId())){
            budgetTaragetType = "bigarea";
        }else if(StringUtils.isNotEmpty(this.getChannelId())){
            budgetTaragetType = "channel";
        }else if(StringUtils.isNotEmpty(this.getPartnerId())){
            budgetTaragetType = "org";
        }
        return  budgetTaragetType;
    }

    public Map<String,String> getBudgetTargetTypes(){//预算目标  对象类型
        // Builds a new map on every call. Its keys are exactly the codes getBudgetTargetType can
        // return.
        Map<String,String> budgetTargetTypes = new HashMap<String,String>();
        budgetTargetTypes.put("saler","人员");
        budgetTargetTypes.put("customer","客户");
        budgetTargetTypes.put("area","区域");
        budgetTargetTypes.put("bigarea","大区");
        budgetTargetTypes.put("channel","渠道");
        budgetTargetTypes.put("org","组织");
        return  budgetTargetTypes;
    }

    public String getBudgetTargetTypeName() {  //对象类型
        // The empty code from getBudgetTargetType has no key, so this returns null when no target
        // id is set.
        return  getBudgetTargetTypes().get(this.getBudgetTargetType());
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
