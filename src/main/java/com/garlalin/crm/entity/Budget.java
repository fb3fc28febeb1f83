/*
 * Holds a budget header for a partner and year, with its state, target, brand, audit fields and a
 * list of BudgetItem detail lines. Setters store raw ids and codes. The derived getters turn them
 * into display text: auditor, partner, target and brand names come from the shared Cache, and the
 * state label is mapped in code and wrapped in a span element. The class is Serializable, and
 * Jackson ignores unknown JSON fields when reading it.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 预算实体对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Budget extends BaseEntity implements Serializable{
    /**
     * Fixed so that Java serialisation stays compatible across builds; changing it makes earlier
     * serialised instances fail to deserialise.
     */
    private static final long serialVersionUID = -7047039808697462766L;
    private String id; // 预算Id
    private String partnerId; // 组织
    private String state; // 状态
    private String target; // 暂时是目标
    private Long year; // 年份
    private String remark; // 备注
    private String brand; //品牌

    private String auditorId; // 审核人
    private Date auditDt; // 审批日期

    private List<BudgetItem> list; // 预算明细行

    /**
     * A single string rather than a list; nothing in this class parses it.
     */
    private String delIds;

    public String getDelIds() {
        return delIds;
    }

    public void setDelIds(String delIds) {
        this.delIds = delIds;
    }

    public List<BudgetItem> getList() {
        return list;
    }

    public void setList(List<BudgetItem> list) {
        this.list = list;
    }




    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Long getYear() {
        return year;
    }

    public void setYear(Long year) {
        this.year = year;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuditorId() {
        return auditorId;
    }

    public void setAuditorId(String auditorId) {
        this.auditorId = auditorId;
    }

    public Date getAuditDt() {
        return auditDt;
    }

    public void setAuditDt(Date auditDt) {
        this.auditDt = auditDt;
    }
    
    /**
     * 获得审核人名字
     * @return
     */
    public String getAuditorName() {
        // Resolved on every call rather than stored, so the name always follows the current
        // auditorId.
        return Cache.getEmployeeName(getAuditorId());
    }
    
    public String getPartnerName(){//组织
    	return Cache.getPartnerName(getPartnerId());
    }
    public String getStateName() {//申请状体
        // Mapping: null, empty or "0" gives 草稿; "1", "2", "3" and "9" give their labels; any other
        // code leaves the name empty, which yields "<span></span>". Example: state "2" returns
        // "<span>审批通过</span>".
        String name = "";
        if(!StringUtils.isEmpty(state) && !state.equals("0")) {
        	if(state.equals("1")) {
                name = "待审批";
            } else if(state.equals("2")) {
                name = "审批通过";
            } else if(state.equals("3")) {
                name = "审批不通过";
            } else if(state.equals("9")) {
                name = "作废";
            }
        } else {
            name = "草稿";
        }
        return new StringBuilder("<span>").append(name).append("</span>").toString();
    }
    
    public String getTargetName(){//预算目标类型
    	// The target code is looked up in the BUDGET_TARGET parameter group on every call.
    	return Cache.getItemName("BUDGET_TARGET", getTarget());
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandName() {
        // The result falls back to the raw brand code. An empty or null brand is returned as it
        // is, and so is a code with no matching EXPENSES_BRAND parameter. Only a match replaces it
        // with that parameter's comments text.
        String brandName = brand;
        if(StringUtils.isNotEmpty(brand)){
            ParameterItem pi = Cache.getParameterByDescription("EXPENSES_BRAND",brand);
            if(Beans.isNotEmpty(pi)){
                brandName=pi.getComments();
            }
        }
        return  brandName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    
    
}
