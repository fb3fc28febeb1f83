/*
 * Forecast request bound from JSON, carrying a config state and a list of item DTOs on top of the
 * inherited PredictApply fields.
 */
package com.garlalin.crm.predictApply;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.PredictApply;

import java.util.List;

/**
 * Unknown JSON properties are ignored instead of failing the binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)  
public class PredictApplyCondition extends PredictApply {

    private String predictConfigState;
    
    List<PredictApplyItemDto> predictApplyItems ;

	public List<PredictApplyItemDto> getPredictApplyItems() {
		return predictApplyItems;
	}

	public void setPredictApplyItems(List<PredictApplyItemDto> predictApplyItems) {
		this.predictApplyItems = predictApplyItems;
	}


	public String getPredictConfigState() {
		return predictConfigState;
	}

	public void setPredictConfigState(String predictConfigState) {
		this.predictConfigState = predictConfigState;
	}

}
