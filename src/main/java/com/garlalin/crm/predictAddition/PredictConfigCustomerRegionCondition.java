/*
 * Extends the customer region entity with one extra string, a predict type, so a query condition
 * can filter on it alongside the entity's fields.
 */
package com.garlalin.crm.predictAddition;

import com.garlalin.crm.entity.PredictConfigCustomerRegion;

public class PredictConfigCustomerRegionCondition extends PredictConfigCustomerRegion {
    private String predictType;

    public PredictConfigCustomerRegionCondition() {
    }

    public String getPredictType() {
        return predictType;
    }

    public void setPredictType(String predictType) {
        this.predictType = predictType;
    }
}
