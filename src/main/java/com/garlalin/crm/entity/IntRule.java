/*
 * Holds one control rule: a control source and content code, optional supplier, product and
 * applicant targets, a control value, and whether application and approval are controlled, each
 * with a reminder type code, plus a validity window. FM annotations carry form attributes, and the
 * constructor seeds defaults for the source, both control flags, both reminder types and the start
 * date. Display getters resolve codes through Cache. getControllingScopeName maps a
 * comma-separated scope string through the Constant.OrderProductType enum. Both date getters are
 * serialized with CustomDateSerializer.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.crm.view.Partner;
import com.garlalin.spring.serializer.CustomDateSerializer;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * ignoreUnknown lets JSON with extra properties deserialize without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntRule extends BaseEntity {

    /**
     * 主键
     */
    @FM(name = "主键", hidden = true)
    private String id;
    /**
     * 控制内容
     */
    @FM(name = "控制内容", type = InputType.select, required = true, order = 2, selectCode = "TCBJ_CONTROL_CONTENT")
    private String controlContent;
    /**
     * 控制源
     */
    @FM(name = "控制源", type = InputType.select, required = true, order = 1, selectCode = "TCBJ_CONTROL_SOURCE_TYPE", condition = true)
    private String locusOfControl;
    /**
     * 供应商
     */
    private String supplierId;
    /**
     * 产品
     */
    @FM(name = "产品ID", type = InputType.select, order = 4)
    private String productId;
    /**
     * 申请人ID
     */
    private String applyerId;
    /**
     * 结束日期
     */
    @FM(name = "结束时间", type = InputType.date, order = 10)
    private Date endDate;
    /**
     * 申请控制
     */
    @FM(name = "申请控制", type = InputType.select, required = true, order = 7)
    private String applyControl;
    /**
     * 申请控制提醒类型
     */
    @FM(name = "提醒类型", selectCode = "TCBJ_ACTION_TYPE", order = 6)
    private String applyControlType;
    /**
     * 审批控制
     */
    @FM(name = "审批控制", type = InputType.select, required = true, order = 8)
    private String approvalControl;
    /**
     * 审批控制类型
     */
    private String approvalControlType;
    /**
     * 开始日期
     */
    @FM(name = "开始时间", type = InputType.date, required = true, order = 9)
    private Date startDate;
    /**
     * 控制值
     */
    @FM(name = "控制值", required = true, order = 5)
    private String controllingValue;
    /**
     * 备注
     */
    private String remark;
    /**
     * 供应商
     */
    private Partner partner;

    private String productIds;

    private String isAll;

    /**
     * 控制范围，逗号分隔的订单产品类型编码
     */
    private String controllingScope;

    public String getIsAll() {
        return isAll;
    }

    public void setIsAll(String isAll) {
        this.isAll = isAll;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    /**
     * The flag getters call equals on applyControl and approvalControl, so they rely on these "Y"
     * defaults or on later non-null values. Setting either field to null makes its flag getter
     * throw a NullPointerException. startDate defaults to creation time.
     */
    public IntRule() {
        this.setLocusOfControl("ORDER");
        this.setApplyControl("Y");
        this.setApplyControlType("NOTHING");
        this.setApprovalControl("Y");
        this.setApprovalControlType("NOTHING");
        this.setStartDate(DateUtils.now());
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getControlContent() {
        return controlContent;
    }

    /**
     * Code-to-name lookups read the same dictionaries named in the fields' FM selectCode
     * attributes.
     */
    public String getControlContentName() {
        return Cache.getItemName("TCBJ_CONTROL_CONTENT", getControlContent());
    }

    public void setControlContent(String controlContent) {
        this.controlContent = controlContent;
    }

    public String getLocusOfControl() {
        return locusOfControl;
    }

    public String getLocusOfControlName() {
        return Cache.getItemName("TCBJ_CONTROL_SOURCE_TYPE", getLocusOfControl());
    }

    public void setLocusOfControl(String locusOfControl) {
        this.locusOfControl = locusOfControl;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return Cache.getPartnerName(getSupplierId());
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getProductId() {
        return productId;
    }

    //页面显示 name 不显示id
    public String getProductName() {
        // An empty product id returns "" without touching the cache.
        if (Beans.isEmpty(this.getProductId()))
            return "";
        return com.garlalin.crm.cache.Cache.getProductName(this.getProductId());
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getApplyerId() {
        return applyerId;
    }

    public String getApplyerName() {
        return Cache.getPartnerName(getApplyerId());
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    public String getApprovalControl() {
        return approvalControl;
    }

    /**
     * Only the exact string "Y" gives 是. Lower-case "y" or any other value gives 否.
     */
    public String getApprovalControlFlag() {
        //Y 其实是true
        return approvalControl.equals("Y") ? "是" : "否";
    }

    public void setApprovalControl(String approvalControl) {
        this.approvalControl = approvalControl;
    }

    /**
     * The JSON form of this date is whatever CustomDateSerializer writes. The plain setter carries
     * no matching annotation.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getApplyControl() {
        return applyControl;
    }

    /**
     * Same rule as getApprovalControlFlag: only exact "Y" gives 是, and a null field throws.
     */
    public String getApplyControlFlag() {
        return applyControl.equals("Y") ? "是" : "否";
    }

    public void setApplyControl(String applyControl) {
        this.applyControl = applyControl;
    }

    public String getControllingValue() {
        return controllingValue;
    }

    public void setControllingValue(String controllingValue) {
        this.controllingValue = controllingValue;
    }

    /**
     * Both reminder-type names use TCBJ_ACTION_TYPE, each applied to its own type field.
     */
    public String getApplyControlName() {
        return Cache.getItemName("TCBJ_ACTION_TYPE", getApplyControlType());
    }

    public String getApplyControlType() {
        return applyControlType;
    }

    public void setApplyControlType(String applyControlType) {
        this.applyControlType = applyControlType;
    }

    public String getApprovalControlType() {
        return approvalControlType;
    }

    public String getApprovalControlName() {
        return Cache.getItemName("TCBJ_ACTION_TYPE", getApprovalControlType());
    }

    public void setApprovalControlType(String approvalControlType) {
        this.approvalControlType = approvalControlType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getControllingScope() {
        return controllingScope;
    }

    public void setControllingScope(String controllingScope) {
        this.controllingScope = controllingScope;
    }

    /**
     * Maps each comma-separated code to its Constant.OrderProductType value. For example,
     * "A,BAD,B" gives "valueA,valueB" when BAD is not an enum name. A null controllingScope
     * gives an empty string.
     */
    public String getControllingScopeName() {
        if (controllingScope == null) return "";
        // String.split drops trailing empty pieces, so "A," gives ["A"], but "" gives [""]. The
        // empty piece is not an enum name, so it is skipped and the result is "".
        String[] controllingScopes = controllingScope.split(",");
        String controllingScopeNames = "";
        // The array is empty only when the input consists of commas alone. For example, ",,"
        // splits to a zero-length array.
        if(controllingScopes.length == 0) return controllingScopeNames;
        for(String cs:controllingScopes){
            Constant.OrderProductType ot = null;
            try{
                 // valueOf is case-sensitive and does not trim, so " A" or "a" throws and is
                 // skipped like any unknown code.
                 ot = Constant.OrderProductType.valueOf(cs);
            }catch(Exception e){
                //未知编码跳过
                continue;
            }
            controllingScopeNames+=ot.value+",";
        }
        // Strips the trailing comma appended after each name. The length check avoids substring(0,
        // -1) when every code was skipped.
        if(controllingScopeNames.length() > 0)
            controllingScopeNames = controllingScopeNames.substring(0,controllingScopeNames.length()-1);
        return controllingScopeNames;
    }
}
