/*
 * Holds one rebate record: the granted amount, the amount already used, a validity window,
 * classification codes and an approval state string. Fields annotated with FM carry name, order,
 * required, type, condition and selectCode attributes, and NotNull marks the amounts and codes
 * that validation must find set. The no-arg constructor seeds defaults, so a new instance starts
 * now, with money type CASH, product type PRODUCT, nothing withheld and a 40 percent order share.
 * The name getters turn stored codes into display text through Cache lookups at call time.
 * getOverMoney and getStateName derive their results from the current fields instead of storing
 * them.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

import javax.validation.constraints.NotNull;

/**
 * ignoreUnknown lets JSON carrying properties with no matching setter deserialize without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntRebatemg extends BaseEntity {

    /**
     * 主键
     */
    @FM(name = "折让ID", hidden = true)
    private String id;
    /**
     * 申请人
     */
    private String applyerId;
    /***
     * OA申请人
     */
    private String applyerNameOa;
    /**
     * OA申请单号
     */
    @FM(name = "折让单号", required = true, order = 1, condition = true)
    @NotNull
    private String rebateNo;
    /***
     * 优先级日期
     */
    private String priorityDate;
    /**
     * 开始时间
     */
    @FM(name = "开始时间", required = true, type = InputType.date, order = 7)
    @NotNull
    private Date startDate;
    /**
     * 结束时间
     */
    @FM(name = "结束时间", type = InputType.date, order = 8)
    private Date endDate;
    /**
     * 订单金额百分比
     */
    @FM(name = "订单金额百分比", order = 6)
    private Double indentMoneyPercent;
    /**
     * 折让金额
     */
    @FM(name = "折让金额", required = true, order = 4)
    @NotNull
    private Double rebateMoney;
    /**
     * 已使用金额
     */
    @FM(name = "已使用金额", order = 5)
    private Double withheldMoney;
    /**
     * 金额类型
     */
    @FM(name = "金额类型", required = true, type = InputType.select, order = 3, condition = true, selectCode = "TCBJ_FINE_TYPE")
    @NotNull
    private String moneyType;
    /**
     * 备注
     */
    @FM(name = "备注")
    private String remark;
    /**
     * 折让年限
     */
    private String rebateYears;
    /**
     * 申请部门
     */
    private String applyApartment;
    /**
     * 生效区域
     */
    private String areaCode;
    /**
     * 审核日期
     */
    private Date auditDate;
    /**
     * 是否超高定额自动审核   是（1）  否（0）
     */
    private String isQuotaApprove;
    /**
     * OA表单号
     */
    private String oaCode;
    /**
     * 折让费用类型
     */
    private String rebateType;
    /**
     * 状态 0 为待审批 1 为已审批 2 为已作废
     */
    private String state;
    /**
     * 修改方案备注
     */
    private String updateRemark;
    /**
     * 供应商ID
     */
    private String supplierId;

    public String getSupplierId() {
        return supplierId;
    }

    /**
     * Resolved through Cache on every call and never stored, so the name follows whatever the
     * cache holds for supplierId at that moment.
     */
    public String getSupplierName() {
        return Cache.getPartnerName(getSupplierId());
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    /***************冗余字段 code start**********/
    /**
     * 产品类型
     */
    @FM(name = "产品类型", required = true, type = InputType.select, order = 2, condition = true, selectCode = "TCBJ_PRODUCT_TYPE")
    @NotNull
    private String producttype;

    //剩余金额
    public Double getOverMoney() {
        // Null when either amount is null; the constructor sets withheldMoney to 0.0 but leaves
        // rebateMoney null until it is set. The result is rounded by MathUtils.m2 with 2 as the
        // scale, for example 100.0 - 33.333 gives 66.67.
        if (rebateMoney == null || withheldMoney == null) {
            return null;
        }
        return MathUtils.m2(rebateMoney - withheldMoney,2);
    }

    /**
     * A deserializer that calls this constructor and then the setters keeps these defaults for any
     * property the input omits. The startDate default is the creation time of the instance.
     * Because withheldMoney starts at 0.0, getOverMoney only needs rebateMoney to be set before it
     * returns a number.
     */
    public IntRebatemg() {

        this.setStartDate(DateUtils.now());
        this.setMoneyType("CASH");
        this.setProducttype("PRODUCT");
        this.setWithheldMoney(0.0d);
        this.setIndentMoneyPercent(40.0d);
    }

    public String getProducttype() {
        return producttype;
    }

    /**
     * A null producttype is looked up as the empty string. This dictionary code differs from the
     * TCBJ_PRODUCT_TYPE select code on the field's FM annotation.
     */
    public String getProducttypeName() {
        return Cache.getDesByTypeAndVal("TCBJ_DISCOUNT_PRODUCT_TYPE", getProducttype() == null ? "" : getProducttype());
    }

    public void setProducttype(String producttype) {
        this.producttype = producttype;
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

    public String getApplyerName() {
        return Cache.getPartnerName(getApplyerId());
    }

    //OA申请人，找不到员工名称时返回原值
    public String getApplyerNameOa() {
        // The stored field is passed to Cache.getEmployeeName as the lookup key. The getter and
        // setter are therefore not symmetric: after setApplyerNameOa(x), this getter can return a
        // looked-up name that differs from x.
        String applyerNameOa = com.garlalin.crm.cache.Cache.getEmployeeName(this.applyerNameOa);

        if (StringUtils.isEmpty(applyerNameOa))
            return this.applyerNameOa;
        return applyerNameOa;
    }

    public void setApplyerNameOa(String applyerNameOa) {
        this.applyerNameOa = applyerNameOa;
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    public String getRebateNo() {
        return rebateNo;
    }

    public void setRebateNo(String rebateNo) {
        this.rebateNo = rebateNo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Double getIndentMoneyPercent() {
        return indentMoneyPercent;
    }

    public void setIndentMoneyPercent(Double indentMoneyPercent) {
        this.indentMoneyPercent = indentMoneyPercent;
    }

    public Double getRebateMoney() {
        return rebateMoney;
    }

    public void setRebateMoney(Double rebateMoney) {
        this.rebateMoney = rebateMoney;
    }

    public Double getWithheldMoney() {
        return withheldMoney;
    }

    public void setWithheldMoney(Double withheldMoney) {
        this.withheldMoney = withheldMoney;
    }

    public String getMoneyType() {
        return moneyType;
    }

    /**
     * Uses the same TCBJ_FINE_TYPE dictionary that the FM annotation names as the select code for
     * moneyType.
     */
    public String getMoneyTypeName() {
        return Cache.getItemName("TCBJ_FINE_TYPE", getMoneyType());
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRebateYears() {
        return rebateYears;
    }

    public void setRebateYears(String rebateYears) {
        this.rebateYears = rebateYears;
    }

    public String getApplyApartment() {
        return applyApartment;
    }

    public void setApplyApartment(String applyApartment) {
        this.applyApartment = applyApartment;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Region name is looked up from areaCode on each call. Nothing about the region is cached on
     * the entity.
     */
    public String getAreaName() {
        return Cache.getRegionsName(this.getAreaCode());
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    public String getIsQuotaApprove() {
        return isQuotaApprove;
    }

    public void setIsQuotaApprove(String isQuotaApprove) {
        this.isQuotaApprove = isQuotaApprove;
    }

    public String getOaCode() {
        return oaCode;
    }

    public void setOaCode(String oaCode) {
        this.oaCode = oaCode;
    }

    public String getRebateType() {
        return rebateType;
    }

    /**
     * rebateType is resolved against the TCBJ_PACT_EXPENSE_TYPE dictionary.
     */
    public String getRebateTypeName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", getRebateType());
    }

    public void setRebateType(String rebateType) {
        this.rebateType = rebateType;
    }

    public String getState() {
        return state;
    }

    /**
     * State "2" wins over any date. Past the end date, 已结束 wins over states 1, 0 and empty. For
     * example, state "0" with endDate yesterday gives 已结束, while the same state with no endDate
     * gives 待审批.
     */
    public String getStateName() {
        if ("2".equals(this.getState()))
            return "已作废";
        // Without an end date the record can never count as ended. Here an empty state is treated
        // the same as "1".
        if (Beans.isEmpty(this.getEndDate())) {
            if ("1".equals(this.getState()) || Beans.isEmpty(this.getState()))
                return "已审批";
            if ("0".equals(this.getState()))
                return "待审批";
        } else {
            //已过结束时间视为已结束
            if (this.getEndDate().getTime() < DateUtils.now().getTime())
                return "已结束";
            // Reached only when endDate is now or later, so the same state mapping as the
            // no-end-date branch applies.
            if ("1".equals(this.getState()) || Beans.isEmpty(this.getState()))
                return "已审批";
            if ("0".equals(this.getState()))
                return "待审批";
        }
        // Returned for any state string other than "0", "1", "2" or empty, for example "3".
        return "XX";
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdateRemark() {
        return updateRemark;
    }

    public void setUpdateRemark(String updateRemark) {
        this.updateRemark = updateRemark;
    }

    public String getPriorityDate() {
        return priorityDate;
    }

    public void setPriorityDate(String priorityDate) {
        this.priorityDate = priorityDate;
    }

    /***************冗余字段 code end**************/


}
