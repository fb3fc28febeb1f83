/*
 * Binding object for the predict addition list filter and the audit post: it adds an audit opinion
 * and a config-state field to the apply entity's fields, and Jackson skips unknown JSON
 * properties.
 */
package com.garlalin.crm.predictAddition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.PredictAdditionApply;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PredictAdditionApplyCondition  extends PredictAdditionApply{

    /**
     * This carries the approval decision posted to audit.do. The controller accepts only the
     * approvePass or approveNoPass state values, and the service copies the value into the apply's
     * state.
     */
    private String auditOpinion;
    private String predictConfigState;

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }

    public String getPredictConfigState() {
        return predictConfigState;
    }

    public void setPredictConfigState(String predictConfigState) {
        this.predictConfigState = predictConfigState;
    }
}
