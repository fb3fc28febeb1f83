/*
 * Holds one line of a price-adjustment request: a product, a quantity band from numberFrom to
 * numberTo, a validity period, an adjustment type and a coefficient type, and price, discount and
 * mark-up figures. Six fields carry @NotNull, so bean validation rejects the object when any of
 * them is missing, while endDate may stay empty. Several getters do not return stored fields.
 * Instead they resolve display text through the shared Cache from the stored ids and codes, so
 * that text appears in Jackson output without being stored here. Unknown JSON properties are
 * skipped when reading.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.crm.view.Product;
import com.garlalin.spring.serializer.CustomDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;

/**
 * 申请价格明细表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrAdjdetail extends BaseEntity {

    // 主键
    @FM(name = "主键", hidden = true)
    private String id;
    // 申请者
    private String applyerId;
    /**
     * Settable, but getApplyerName resolves the name from Cache by applyerId instead of returning
     * this field, so a value written here is not what that getter reports.
     */
    private String applyerName;
    private String applyerCode;
    // 调价方式
    private String adjustMode;
    // 系数
    private String coefficient;
    // 币种
    private String currency;
    // 数量从
    @FM(name = "数量从", required = true)
    @NotNull(message = "数量从不能为空")
    private Long numberFrom;
    // 数量至
    @FM(name = "数量至", required = true)
    @NotNull(message = "数量至不能为空")
    private Long numberTo;
    // 产品
    @FM(name = "产品", type = InputType.select, required = true)
    @NotNull(message = "产品不能为空")
    private String productId;
    /**
     * Same pattern as applyerName: getProductName reads Cache by productId. productCode, however,
     * is returned as stored and is also used as the fallback prefix in getProductNameNo.
     */
    private String productName;
    private String productCode;
    // 调整量
    @FM(name = "调整量", hidden = true)
    private String adjustmentId;
    // 调整类型
    @FM(name = "调整类型", type = InputType.select, required = true, selectCode = "TCBJ_MODIFY_TYPE")
    @NotNull(message = "调整类型不能为空")
    private String adjustType;
    // 系数类型
    @FM(name = "系数类型", type = InputType.select, required = true, selectCode = "TCBJ_COEFFICIENT_TYPE")
    @NotNull(message = "调系数类型不能为空")
    private String coefficientType;
    // 有效结束日期
    @FM(name = "有效结束日期", type = InputType.date)
    private Date endDate;
    // 有效开始日期
    @FM(name = "有效开始日期", type = InputType.date, required = true)
    @NotNull(message = "有效开始日期不能为空")
    private Date startDate;
    // 备注
    private String remark;

    /**
     * Price, discount and mark-up figures are plain Double values with no validation annotations,
     * so null is accepted for each.
     */
    private Double price;

    private Double disCount;

    private Double markUp;

    public String getApplyerCode() {
        return applyerCode;
    }

    public void setApplyerCode(String applyerCode) {
        this.applyerCode = applyerCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setApplyerName(String applyerName) {
        this.applyerName = applyerName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDisCount() {
        return disCount;
    }

    public void setDisCount(Double disCount) {
        this.disCount = disCount;
    }

    public Double getMarkUp() {
        return markUp;
    }

    public void setMarkUp(Double markUp) {
        this.markUp = markUp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAdjustmentId() {
        return adjustmentId;
    }

    public void setAdjustmentId(String adjustmentId) {
        this.adjustmentId = adjustmentId;
    }

    public String getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(String adjustMode) {
        this.adjustMode = adjustMode;
    }

    public String getAdjustType() {
        return adjustType;
    }

    public String getAdjustTypeName() {

        // Looks the stored code up in the same item list that the adjustType field names as its
        // selectCode, turning the code into its display name.
        return Cache.getItemName("TCBJ_MODIFY_TYPE", getAdjustType());
    }

    public void setAdjustType(String adjustType) {
        this.adjustType = adjustType;
    }

    public String getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(String coefficient) {
        this.coefficient = coefficient;
    }

    public String getCoefficientType() {
        return coefficientType;
    }

    public void setCoefficientType(String coefficientType) {
        this.coefficientType = coefficientType;
    }

    public String getCoefficientTypeName() {

        // Same lookup as getAdjustTypeName, against the coefficient type list declared on the
        // coefficientType field.
        return Cache.getItemName("TCBJ_COEFFICIENT_TYPE", getCoefficientType());
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyName() {

        // Currency uses a dedicated Cache method rather than the generic item-list lookup used for
        // the type names.
        return Cache.getCurrencyTypeName(getCurrency());
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getApplyerId() {
        return applyerId;
    }

    public String getApplyerName() {
        return Cache.getApplyerName(getApplyerId());
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    /**
     * Only serialization goes through the custom serializer; the setter carries no matching
     * annotation for reading.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getNumberFrom() {
        return numberFrom;
    }

    public void setNumberFrom(Long numberFrom) {
        this.numberFrom = numberFrom;
    }

    public Long getNumberTo() {
        return numberTo;
    }

    public void setNumberTo(Long numberTo) {
        this.numberTo = numberTo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return Cache.getProductName(getProductId());
    }

    public String getProductNameNo() {
        // Prefers the cached product record: with number P01 and name Tea the result is "P01 Tea".
        // When Cache has no product for this id, it falls back to the stored productCode plus the
        // Cache name lookup, still joined by one space.
        Product product = Cache.getProduct(getProductId());
        if (product != null) {
            return product.getNo() + " " + product.getName();
        } else {
            return productCode + " " + getProductName();
        }
    }

    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

}
