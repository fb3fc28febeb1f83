/*
 * Describes one partner-and-product line within a region allotment, passed between the service,
 * the pages and the Excel import and export. Ids and quantities are stored fields, while names,
 * codes, unit, spec and minimum pack are not stored but looked up in Cache from the region,
 * partner or product id on each getter call.
 */
package com.garlalin.crm.allotRegion;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored on deserialization, so a row serialized with its derived
 * name and code getters can be posted back without those extra fields breaking the binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class AllotRegionRowVo implements Serializable {
    /** QyAllot ID */
    private String allotId;
    /** QyAllotRow ID */
    private String parentId;
    private String allotRowId;
    private String bigAreaId;
    private String areaId;
    private String partnerId;
    private String productId;
    /** 分配总量 */
    private Double quotaNumber;
    /** 客户限购数量 */
    private Double partnerQuotaNumber;
    /** 审核后的数量 */
    private Double approvePassNumber;
    /** 未审核的数量 */
    private Double waitApproveNumber;
    
    
    
    public String getAllotId() {
        return allotId;
    }


    public void setAllotId(String allotId) {
        this.allotId = allotId;
    }


    public String getAllotRowId() {
        return allotRowId;
    }


    public void setAllotRowId(String allotRowId) {
        this.allotRowId = allotRowId;
    }


    public String getBigAreaId() {
        return bigAreaId;
    }

    public String getBigAreaName() {
        return Cache.getRegionsName(bigAreaId);
    }

    public void setBigAreaId(String bigAreaId) {
        this.bigAreaId = bigAreaId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return Cache.getRegionsName(areaId);
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerName() {
        return Cache.getPartner(partnerId).getName();
    }
    
    /**
     * This code, joined directly with getProductCode, forms the key by which the Excel import
     * matches entries to rows.
     */
    public String getPartnerCode() {
        return Cache.getPartner(partnerId).getNo();
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return Cache.getProduct(productId).getName();
    }
    
    public String getProductCode() {
        return Cache.getProduct(productId).getNo();
    }
    
    public String getUnits() {
        return Cache.getProduct(productId).getUnitName();
    }
    
    public String getNorms() {
        return Cache.getProduct(productId).getSpec();
    }
    
    /**
     * Read from the product in Cache; when it is not null, the import requires an entered limit to
     * be a multiple of it.
     */
    public Double getMinUnit() {
        return Cache.getProduct(productId).getMinUnit();
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Double getQuotaNumber() {
        return quotaNumber;
    }

    public void setQuotaNumber(Double quotaNumber) {
        this.quotaNumber = quotaNumber;
    }

    public Double getPartnerQuotaNumber() {
        return partnerQuotaNumber;
    }

    public void setPartnerQuotaNumber(Double partnerQuotaNumber) {
        this.partnerQuotaNumber = partnerQuotaNumber;
    }


    public String getParentId() {
        return parentId;
    }


    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public Double getApprovePassNumber() {
        return approvePassNumber;
    }


    public void setApprovePassNumber(Double approvePassNumber) {
        this.approvePassNumber = approvePassNumber;
    }


    public Double getWaitApproveNumber() {
        return waitApproveNumber;
    }


    public void setWaitApproveNumber(Double waitApproveNumber) {
        this.waitApproveNumber = waitApproveNumber;
    }
}
