/*
 * Bound from request parameters for paged item queries and from the JSON body when items are
 * saved. It inherits an item's fields and adds a config id, a query type and the list of items to
 * save. Unknown JSON properties are skipped instead of failing deserialization.
 */
package com.garlalin.crm.predictAdjust;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictAdjustCondition extends PredictAdjustItem {
    private String configId;
    private String queryType;
    /**
     * Left null when the posted JSON has no such property.
     */
    private List<PredictAdjustItem> predictAdjustItems;

    public PredictAdjustCondition() {}

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public List<PredictAdjustItem> getPredictAdjustItems() {
        return predictAdjustItems;
    }

    public void setPredictAdjustItems(List<PredictAdjustItem> predictAdjustItems) {
        this.predictAdjustItems = predictAdjustItems;
    }
}
