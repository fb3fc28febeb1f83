/*
 * Holds one row of the monthly forecast accuracy report: a partner id and product id with
 * forecast, shipped and company quantities, plus two accuracy rates stored as text. Names, codes,
 * region names, product category and unit are not stored. They are looked up in Cache by id on
 * each getter call, so each one depends on Cache holding an entry for that id.
 */
package com.garlalin.crm.predictReport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * Jackson ignores unknown JSON properties when reading this type instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PredictExcelDto extends BaseEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    private String partnerId;
    private String productId;
    /**
     * Exported under the partner forecast column, beside realQuantity under the actual shipment
     * column.
     */
    private Double customerQuantity;
    private Double realQuantity;
    /**
     * Rates are kept as strings and exported as given under the accuracy (%) columns.
     */
    private String customerRate;
    private Double companyQuantity;
    private String companyRate;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Double getCustomerQuantity() {
        return customerQuantity;
    }

    public void setCustomerQuantity(Double customerQuantity) {
        this.customerQuantity = customerQuantity;
    }

    public Double getRealQuantity() {
        return realQuantity;
    }

    public void setRealQuantity(Double realQuantity) {
        this.realQuantity = realQuantity;
    }

    public String getCustomerRate() {
        return customerRate;
    }

    public void setCustomerRate(String customerRate) {
        this.customerRate = customerRate;
    }

    public Double getCompanyQuantity() {
        return companyQuantity;
    }

    public void setCompanyQuantity(Double companyQuantity) {
        this.companyQuantity = companyQuantity;
    }

    public String getCompanyRate() {
        return companyRate;
    }

    public void setCompanyRate(String companyRate) {
        this.companyRate = companyRate;
    }

    /**
     * Each call does a fresh Cache lookup by partner id, and the export calls several of these
     * getters per row.
     */
    public String getBigAreaName(){
        return Cache.getPartnerById(getPartnerId()).getBigAreaName();
    }
    public String getAreaName(){
        return Cache.getPartnerById(getPartnerId()).getAreaName();
    }
    public String getPartnerName(){
        return Cache.getPartnerById(getPartnerId()).getName();
    }
    public String getPartnerNo(){
        return Cache.getPartnerById(getPartnerId()).getNo();
    }
    /**
     * Product getters look up Cache by productId in the same way as the partner getters do by
     * partnerId.
     */
    public String getProductName(){
        return Cache.getProduct(getProductId()).getName();
    }
    public String getProductNo(){
        return Cache.getProduct(getProductId()).getNo();
    }
    public String getSubTypeName(){
        return Cache.getProduct(getProductId()).getSubTypeName();
    }
    public String getUnitName(){
        return Cache.getProduct(getProductId()).getUnitName();
    }
}
