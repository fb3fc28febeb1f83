/*
 * Holds one customer's gift-pool settings as a plain bean. It records the customer and
 * organization, the pool type, a ratio type and usage ratio tied to a product group, and a public
 * pool with its own switch, ratio and product group. Every member is a plain getter or setter with
 * no validation, default or derived value, so each field stays null until its setter runs.
 */
package com.garlalin.crm.entity;

public class CustomerFree {

    /**
     * Row key for the record; nothing in this class generates or checks it.
     */
    private String rowId;

    private String customerId;
    /**
     * 赠品池类型
     */
    private String freeType;
    /**
     * Free-form string; no allowed values are enforced here. The three ratio fields are boxed
     * Long, so an unset ratio reads as null rather than 0, and unboxing it in arithmetic throws
     * NullPointerException.
     */
    private String ratioType;
    /**
     * 赠品使用率
     */
    private Long ratio;
    /**
     * 赠品的产品分组
     */
    private String productGroupId;
    /**
     * 公共赠品池开关
     */
    private String publicPoolSwitch;
    /**
     * 公共赠品池使用比例
     */
    private Long publicPoolRatio;
    /**
     * 公共池的产品分组
     */
    private String publicPoolGroupId;
    /**
     * 赠品池比例
     */
    private Long productRatio;
    /**
     * 赠品池的组织
     */
    private String orgId;

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFreeType() {
        return freeType;
    }

    public void setFreeType(String freeType) {
        this.freeType = freeType;
    }

    public String getRatioType() {
        return ratioType;
    }

    public void setRatioType(String ratioType) {
        this.ratioType = ratioType;
    }

    public Long getRatio() {
        return ratio;
    }

    public void setRatio(Long ratio) {
        this.ratio = ratio;
    }

    public String getProductGroupId() {
        return productGroupId;
    }

    public void setProductGroupId(String productGroupId) {
        this.productGroupId = productGroupId;
    }

    public String getPublicPoolSwitch() {
        return publicPoolSwitch;
    }

    public void setPublicPoolSwitch(String publicPoolSwitch) {
        this.publicPoolSwitch = publicPoolSwitch;
    }

    public Long getPublicPoolRatio() {
        return publicPoolRatio;
    }

    public void setPublicPoolRatio(Long publicPoolRatio) {
        this.publicPoolRatio = publicPoolRatio;
    }

    public String getPublicPoolGroupId() {
        return publicPoolGroupId;
    }

    public void setPublicPoolGroupId(String publicPoolGroupId) {
        this.publicPoolGroupId = publicPoolGroupId;
    }

    public Long getProductRatio() {
        return productRatio;
    }

    public void setProductRatio(Long productRatio) {
        this.productRatio = productRatio;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
