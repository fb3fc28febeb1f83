/*
 * Holds one partner-product pairing: partner and product ids, validity dates, stock and radix
 * bounds, a limit flag, an internal code, a divide quantity, and an optional nested list of
 * further PartnerProduct rows. Partner and product names are looked up through Cache on each call.
 * Unlike the other entities here it has no Jackson ignore-unknown annotation, so unknown JSON
 * properties make reading fail under Jackson's default settings.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;
import java.util.List;

public class PartnerProduct extends BaseEntity {

    private String id;

    private String partnerId;

    private String productId;

    private Date invalidDt;

    /**
     * Boxed bounds; nothing here checks that stockMin is at most stockMax or that stockAvg lies
     * between them.
     */
    private Double stockMax;
    private Double stockMin;
    private Double stockAvg;
    private Double radixMax;
    private Double radixMin;
    private Date startDt;
    private String isLimit;

    private String internalCode;
    private Double divideQuantity;

    /**
     * Starts null, with no lazy creation as in PartnerRecord, so callers must check for null; its
     * rows are of the same type and can nest further.
     */
    public List<PartnerProduct> getPartnerProducts() {
        return partnerProducts;
    }

    public void setPartnerProducts(List<PartnerProduct> partnerProducts) {
        this.partnerProducts = partnerProducts;
    }

    private List<PartnerProduct> partnerProducts;

    public void setStockMax(Double stockMax) {
        this.stockMax = stockMax;
    }

    public void setStockMin(Double stockMin) {
        this.stockMin = stockMin;
    }

    public Double getDivideQuantity() {
        return divideQuantity;
    }

    public void setDivideQuantity(Double divideQuantity) {
        this.divideQuantity = divideQuantity;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public void setInternalCode(String internalCode) {
        this.internalCode = internalCode;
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
    /**
     * Resolves partnerId through Cache.getApplyerName, the same lookup PactMain uses for the
     * applicant, not Cache.getPartnerName.
     */
    public String getPartnerName() {
        return Cache.getApplyerName(getPartnerId());
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getProductId() {
        return productId;
    }
    public String getProductName() {
        return Cache.getProductName(getProductId());
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Date getInvalidDt() {
        return invalidDt;
    }

    public void setInvalidDt(Date invalidDt) {
        this.invalidDt = invalidDt;
    }

    public Double getStockMax() {
        return stockMax;
    }

    public Double getStockMin() {
        return stockMin;
    }

    public Double getStockAvg() {
        return stockAvg;
    }

    public void setStockAvg(Double stockAvg) {
        this.stockAvg = stockAvg;
    }

    public Double getRadixMax() {
        return radixMax;
    }

    public void setRadixMax(Double radixMax) {
        this.radixMax = radixMax;
    }

    public Double getRadixMin() {
        return radixMin;
    }

    public void setRadixMin(Double radixMin) {
        this.radixMin = radixMin;
    }

    public Date getStartDt() {
        return startDt;
    }

    public void setStartDt(Date startDt) {
        this.startDt = startDt;
    }

    /**
     * isLimit is a plain string flag; the class does not restrict its values.
     */
    public String getIsLimit() {
        return isLimit;
    }

    public void setIsLimit(String isLimit) {
        this.isLimit = isLimit;
    }
}
