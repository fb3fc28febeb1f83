/*
 * Carries a target-split request from the JSON body. partnerId, orgId, year and type identify
 * which splits are meant, splitList holds the TargetSplit rows sent together, and delIds is
 * carried alongside them. Unknown JSON properties are ignored instead of failing the binding.
 */
package com.garlalin.crm.targetsplit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.TargetSplit;

import java.util.List;

/**
 * CLASSNAME: TargetSplit Controller 传入数据对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TargetSplitCondition {

    private String partnerId;
    private String orgId;
    /**
     * Year is a String here, while TargetRateCondition keeps it as a Long, so code passing a year
     * between the two must convert it.
     */
    private String year;
    private String type;
    private List<TargetSplit> splitList;
    private String delIds;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDelIds() {
        return delIds;
    }

    public void setDelIds(String delIds) {
        this.delIds = delIds;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<TargetSplit> getSplitList() {
        return splitList;
    }

    public void setSplitList(List<TargetSplit> splitList) {
        this.splitList = splitList;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}
