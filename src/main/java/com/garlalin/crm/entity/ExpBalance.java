/*
 * Expense balance record built on ExpBase, carrying an apply id and a list of ExpApply entries;
 * the list is stored and returned as given, with no copy and no empty default.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExpBalance extends ExpBase{
    
    private String applyId;

    private List<ExpApply> applys;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public List<ExpApply> getApplys() {
        return applys;
    }

    public void setApplys(List<ExpApply> applys) {
        this.applys = applys;
    }  

}
