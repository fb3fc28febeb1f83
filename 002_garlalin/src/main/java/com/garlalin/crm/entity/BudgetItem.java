/*
 * Holds one line of a budget, tied to its budget by budgetId, with ids for partner, channel, area,
 * big area, customer and seller, several amount figures and code fields. Each name getter turns a
 * stored id or code into display text through a static Cache lookup, so names are computed on
 * every call and never stored on the instance. The constructor presets tempAmount and scope and
 * leaves the other amounts null until they are set. Unknown JSON properties are ignored on read,
 * so payloads that carry the computed names, which have no setters, still bind.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BudgetItem extends BaseEntity implements Serializable {

    /**
     * Fixed stream id, so serialized instances stay readable after a recompile as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 7048280050209593019L;
    private String id;
    private String budgetId;
    private String partnerId;
    private String channelId;
    private String areaId;
    private String bigareaId;
    private String customerId;
    private String sellerId;
    /**
     * The amounts are boxed Doubles, so an unset one is null, and a caller that unboxes it without
     * a check throws NullPointerException.
     */
    private Double amount;
    private Double amountUpt;
    private String scope;
    private String type;
    private Double usedAmount;
    private Double tempAmount;
    private Double usingAmount;
    private String subType;
    private String state;
    private String remark;

    public BudgetItem() {
        // Only tempAmount starts at 0.0 and scope at code "4", which getScopeName resolves in the
        // APPLY_SCOPE list; amount, amountUpt, usedAmount and usingAmount stay null.
        this.setTempAmount(0.0);
        this.setScope("4");
    }

    public String getBudgetId() {
        return budgetId;
    }

    /**
     * Resolved from customerId through the partner-name lookup, the same lookup getPartnerName
     * applies to partnerId.
     */
    public String getCustomerName() {
        return Cache.getPartnerName(this.customerId);
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setBudgetId(String budgetId) {
        this.budgetId = budgetId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getAmount() {
        return this.amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmountUpt() {
        return this.amountUpt;
    }

    public void setAmountUpt(Double amountUpt) {
        this.amountUpt = amountUpt;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerName() {
        return Cache.getPartnerName(this.getPartnerId());
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeName() {
        return Cache.getItemName("APPLY_SCOPE", this.getScope());
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Replaces BaseEntity's type accessors, so code that holds this object as a BaseEntity reads
     * and writes this class's own type field.
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * Type and subType are looked up in different code lists (TCBJ_EXPENSE_TYPE here,
     * TCBJ_PACT_EXPENSE_TYPE for subType), so the same code can show different names.
     */
    public String getTypeName() {
        return Cache.getItemName("TCBJ_EXPENSE_TYPE", this.getType());
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Double getUsingAmount() {
        return usingAmount;
    }

    public void setUsingAmount(Double usingAmount) {
        this.usingAmount = usingAmount;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return Cache.getRegionsName(getAreaId());
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getBigareaId() {
        return bigareaId;
    }

    /**
     * Area and big area share the region-name lookup, and each passes its own id.
     */
    public String getBigAreaName() {
        return Cache.getRegionsName(getBigareaId());
    }

    public void setBigareaId(String bigareaId) {
        this.bigareaId = bigareaId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return Cache.getChannelTypeName(getChannelId());
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return Cache.getEmployeeName(this.getSellerId());
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSubType() {
        return subType;
    }

    public String getSubTypeName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", this.getSubType());
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Double getTempAmount() {
        return tempAmount;
    }

    public void setTempAmount(Double tempAmount) {
        this.tempAmount = tempAmount;
    }

}
