/*
 * Expense apply record that adds a balance id and an apply id to the shared ExpBase fields; with
 * ignoreUnknown on, Jackson skips JSON properties that have no matching setter.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExpApply extends ExpBase implements Serializable{
        
    private String balanceId;

    private String applyId;

    public String getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(String balanceId) {
        this.balanceId = balanceId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }  
    
}
