/*
 * Holds a warning setting that links a partner and a customer to a due-days code and an on/off
 * flag. Display names come from Cache lookups on the stored ids, and getExpireDays turns the
 * due-days text into a number.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Warning extends BaseEntity {

    private String id;

    // 供应商
    private String partnerId;

    // 客户
    private String customerId;
    // 预警天数
    @FM(name = "到期天数", selectCode = "TCBJ_DUE_DAYS", type = InputType.select)
    private String expireDate;
    // 是否启用
    private String isUse;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Customer name and number come from the applyer lookups in Cache, not from the partner
     * lookups used below.
     */
    public String getCustomerName() {
        return Cache.getApplyerName(getCustomerId());
    }

    public String getCustomerNo() {
        return Cache.getApplyerCode(getCustomerId());
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getExpireDateName() {
        return Cache.getItemName("TCBJ_DUE_DAYS", getExpireDate());
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerName() {
        return Cache.getPartnerName(getPartnerId());
    }

    public String getPartnerNo() {
        return Cache.getPartnerNo(getPartnerId());
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Removes every "天" from expireDate and parses the rest as a long, so "30天" gives 30. Null or
     * empty text returns 0 early. Any parse failure also returns 0, because the catch takes any
     * Throwable; for example, "30 天" leaves a trailing space and fails.
     */
    public long getExpireDays() {
        String date = getExpireDate();
        if (StringUtils.isEmpty(date))
            return 0;
        String _expireDays = date.replace("天", "");
        long expireDays = 0;
        try {
            expireDays = Long.valueOf(_expireDays);
        } catch (Throwable e) {
            return 0;
        }
        return expireDays;
    }

}
