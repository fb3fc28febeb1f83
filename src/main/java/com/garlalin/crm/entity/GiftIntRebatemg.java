/*
 * Describes a gift rebate for a supplier: its amount and number, money and product types, validity
 * period, withheld amount and an indent percent. The default constructor fills defaults through
 * the setters. Four fields carry @NotNull, so a bean validator rejects the entity until
 * rebateMoney and rebateNo are set. Type codes become names through Cache code lists, and both the
 * applicant and the supplier name use the partner lookup.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.DateUtils;

import java.util.Date;

import javax.validation.constraints.NotNull;

// 赠品返利模块
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftIntRebatemg extends BaseEntity {

    /**
     * Has no default and stays null until set. It is read and written only through its two
     * accessors here.
     */
    private String giftRegionIntrebatemgId;

    public String getGiftRegionIntrebatemgId() {
        return this.giftRegionIntrebatemgId;
    }

    public void setGiftRegionIntrebatemgId(String giftRegionIntrebatemgId) {
        this.giftRegionIntrebatemgId = giftRegionIntrebatemgId;
    }

    private String applyerId;

    private String supplierId;// 供货商id

    private Date startDate;

    private Date endDate;

    /**
     * Enforced only when a javax.validation validator runs. A plain setter call can still store
     * null.
     */
    @NotNull
    private Double rebateMoney;

    @NotNull
    private String moneyType;// 款项类型

    /**
     * The default constructor sets this same "GIFT" value, so a new instance holds "GIFT".
     */
    @NotNull
    private String producttype = "GIFT";// 产品类型

    public String getProducttype() {
        return producttype;
    }

    public String getProducttypeName() {
        // Resolves the product type in the TCBJ_DISCOUNT_PRODUCT_TYPE list, so an untouched
        // instance looks up "GIFT".
        return Cache.getItemName("TCBJ_DISCOUNT_PRODUCT_TYPE", getProducttype());
    }

    public void setProducttype(String producttype) {
        this.producttype = producttype;
    }

    @NotNull
    private String rebateNo;

    // Fields

    private String id;

    /**
     * Set to 40.0 by the default constructor and kept as a plain number. No method in this class
     * applies it to rebateMoney or withheldMoney.
     */
    private Double indentMoneyPercent;

    private Double withheldMoney;

    private String remark;
    // Constructors

    /** default constructor */
    public GiftIntRebatemg() {
        // Defaults for a new rebate: starts now, paid as CASH, type GIFT, nothing withheld, and
        // an indent percent of 40.0; rebateMoney and rebateNo stay null until set, though they are
        // @NotNull.
        setStartDate(DateUtils.now());
        setMoneyType("CASH");
        setProducttype("GIFT");
        setWithheldMoney(0.0);
        setIndentMoneyPercent(40.0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Property accessors
    public String getApplyerId() {
        return this.applyerId;
    }

    public String getApplyerName() {
        // Looks up the applicant as a partner, through the same Cache method that getSupplierName
        // uses.
        return Cache.getPartnerName(this.getApplyerId());
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    // Property accessors

    public String getRebateNo() {
        return this.rebateNo;
    }

    public void setRebateNo(String rebateNo) {
        this.rebateNo = rebateNo;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Double getIndentMoneyPercent() {
        return this.indentMoneyPercent;
    }

    public void setIndentMoneyPercent(Double indentMoneyPercent) {
        this.indentMoneyPercent = indentMoneyPercent;
    }

    public Double getRebateMoney() {
        return this.rebateMoney;
    }

    public void setRebateMoney(Double rebateMoney) {
        this.rebateMoney = rebateMoney;
    }

    public Double getWithheldMoney() {
        return this.withheldMoney;
    }

    public void setWithheldMoney(Double withheldMoney) {
        this.withheldMoney = withheldMoney;
    }

    public String getMoneyType() {
        return this.moneyType;
    }

    public String getMoneyTypeName() {
        // Resolves moneyType in the TCBJ_FINE_TYPE list, so with the default "CASH" it returns the
        // name stored for that code.
        return Cache.getItemName("TCBJ_FINE_TYPE", getMoneyType());
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
