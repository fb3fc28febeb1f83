/*
 * Represents one product line of a stock count, tied to its document by checkVouchId, with first
 * and second snapshot quantities, the counted quantity and the difference. update copies the
 * editable values from another line into this one, and getNo derives the product number from
 * productId through Cache.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;

import java.io.Serializable;

/**
 * 盘点单明细
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVouchItem extends BaseEntity implements Serializable {


    /**
     * 更新CheckVouchItem
     */
    public void update(CheckVouchItem other) {
        // Copies the last-update stamp, the product and all four quantities from other; id and
        // checkVouchId are left alone, so the line keeps its identity and its parent. other must
        // not be null, or this first call throws NullPointerException. Values are copied as they
        // are, so the difference is not recomputed from the snapshot and counted quantities.
        this.setLastUpdateDt(other.getLastUpdateDt());
        this.setLastUpdatorId(other.getLastUpdatorId());
        this.setProductId(other.getProductId());
        this.setProductName(other.getProductName());
        this.setSecondSnapshootQuantity(other.getSecondSnapshootQuantity());
        this.setDifferenceQuantity(other.getDifferenceQuantity());
        this.setRealityQuantity(other.getRealityQuantity());
        this.setFirstSnapshootQuantity(other.getFirstSnapshootQuantity());
    }

    @FM(name = "产品编号ID")
    private String productId;

    @FM(name = "产品名称")
    private String productName;

    @FM(name = "第二次快照数量")
    private Double secondSnapshootQuantity;

    /**
     * The quantities are boxed Doubles and may be null, so a caller that computes a difference
     * from them must check each one first.
     */
    @FM(name = "差异数量")
    private Double differenceQuantity;

    @FM(name = "实盘数量")
    private Double realityQuantity;

    private String checkVouchId;

    @FM(name = "第一次快照数量")
    private Double firstSnapshootQuantity;

    @FM(name = "主键", hidden = true)
    private String id;

    private String no;

    public Double getFirstSnapshootQuantity() {
        return firstSnapshootQuantity;
    }

    /**
     * Returns the number looked up for productId, not the value stored by setNo, so the number
     * follows whatever productId is set.
     */
    public String getNo() {
        return Cache.getProductNo(this.productId);
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getSecondSnapshootQuantity() {
        return secondSnapshootQuantity;
    }

    public void setSecondSnapshootQuantity(Double secondSnapshootQuantity) {
        this.secondSnapshootQuantity = secondSnapshootQuantity;
    }

    public Double getDifferenceQuantity() {
        return differenceQuantity;
    }

    public void setDifferenceQuantity(Double differenceQuantity) {
        this.differenceQuantity = differenceQuantity;
    }

    public Double getRealityQuantity() {
        return realityQuantity;
    }

    public void setRealityQuantity(Double realityQuantity) {
        this.realityQuantity = realityQuantity;
    }

    public void setFirstSnapshootQuantity(Double firstSnapshootQuantity) {
        this.firstSnapshootQuantity = firstSnapshootQuantity;
    }

    public String getCheckVouchId() {
        return checkVouchId;
    }

    public void setCheckVouchId(String checkVouchId) {
        this.checkVouchId = checkVouchId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
