/*
 * Holds one resource placement row of a contract, tied to its parent by pactId and pactNo, with
 * quantity and year stored as Long values. The resource and its type are stored as codes. The two
 * *Name getters translate them through the TCBJ_PACT_SOURCE_SUB_TYPE and TCBJ_PACT_SOURCE_TYPE
 * dictionaries in Cache on each call.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * 资源置入组
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PactResourc extends BaseEntity {

    private String id;

    //Pact_Integration_Id 合同no
    private String pactId;

    //数量
    private Long quantity;

    //资源
    private String resources;

    //资源类型(账号类型)
    private String resourceType;

    //年份
    private Long year;

    // 合同编号
    private String pactNo;

    public String getPactNo() {
        return pactNo;
    }

    public void setPactNo(String pactNo) {
        this.pactNo = pactNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPactId() {
        return pactId;
    }

    public void setPactId(String pactId) {
        this.pactId = pactId;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public String getResources() {
        return resources;
    }

    /**
     * resources uses the sub-type dictionary and resourceType the type dictionary, so swapping the
     * two codes gives wrong labels.
     */
    public String getResourcesName() {
        return Cache.getItemName("TCBJ_PACT_SOURCE_SUB_TYPE", this.resources);
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceTypeName() {
        return Cache.getItemName("TCBJ_PACT_SOURCE_TYPE", this.resourceType);
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Long getYear() {
        return year;
    }

    public void setYear(Long year) {
        this.year = year;
    }
}
