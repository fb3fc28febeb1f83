/*
 * Carries a target-rate request from the JSON body into TargetRateService. The partnerId,
 * saleChannel, target and year fields act as filters for paging and listing. targetRates holds
 * rows to save or update, and delIds is carried alongside them. Unknown JSON properties are
 * ignored instead of failing the binding.
 */
package com.garlalin.crm.targetrate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.TargetRate;

import java.util.List;

/** CLASSNAME: TargetRate Controller 传入数据对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TargetRateCondition {

    private String partnerId;  //所属组织ID
    private String saleChannel;  //销售渠道
    private String target;  //目标
    /**
     * Long, unlike the String year in TargetSplitCondition; getPage and isExist skip the year
     * filter only when this is null.
     */
    private Long year; //  年度

    /**
     * Rows for TargetRateService.update, which overwrites each row's partnerId and year before
     * persisting it.
     */
    private List<TargetRate> targetRates;

    private String delIds;

    public String getDelIds() {
        return delIds;
    }

    public void setDelIds(String delIds) {
        this.delIds = delIds;
    }

    public List<TargetRate> getTargetRates() {
        return targetRates;
    }

    public void setTargetRates(List<TargetRate> targetRates) {
        this.targetRates = targetRates;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getSaleChannel() {
        return saleChannel;
    }

    public void setSaleChannel(String saleChannel) {
        this.saleChannel = saleChannel;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Long getYear() {
        return year;
    }

    public void setYear(Long year) {
        this.year = year;
    }
}
