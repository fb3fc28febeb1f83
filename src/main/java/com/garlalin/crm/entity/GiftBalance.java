/*
 * Holds a gift quota for an applicant and a supplier, per gift type. It stores a total, allCount,
 * and the part already used, useCount. getRemainderCount derives what is left, and display names
 * come from Cache lookups.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

public class GiftBalance extends BaseEntity {

    // Fields

    private String id;
    // 账户额度
     private Double allCount;
    // 申请人ID
    private String applyerId;

    // 类型:当前检测一级分类
     private String giftType;
    // 申请单位
     private String supplierId;
     private Double useCount;

    // Constructors

    /** default constructor */
    public GiftBalance() {
    }

    // Property accessors

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getAllCount() {
        return this.allCount;
    }

    public Double getRemainderCount() {
        // Both counts must be set, because the subtraction unboxes them and a null throws
        // NullPointerException. For example, allCount 10.0 and useCount 3.5 give 6.5. Nothing here
        // stops a negative result when useCount exceeds allCount.
        return allCount - useCount;
    }

    public void setAllCount(Double allCount) {
        this.allCount = allCount;
    }

    public String getApplyerId() {
        return this.applyerId;
    }

    public String getApplyerName() {
        // Resolves the name with Cache.getApplyerName, keyed by applyerId, on every call.
        return Cache.getApplyerName(applyerId);
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    public String getGiftType() {
        return this.giftType;
    }

    public String getGiftTypeName() {
        return Cache.getItemName("TCBJ_CHECK_TYPE", giftType);
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getSupplierId() {
        return this.supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public Double getUseCount() {
        return this.useCount;
    }

    public void setUseCount(Double useCount) {
        this.useCount = useCount;
    }

}
