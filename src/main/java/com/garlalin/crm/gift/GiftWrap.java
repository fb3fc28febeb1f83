/*
 * Carries one JSON body: a list of gifts, a single delIds string and a list of rebate areas.
 */
package com.garlalin.crm.gift;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.RebateArea;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)	//将不能识别的json串忽略，防止解析异常
public class GiftWrap {
	private List<Gift> gifts;
	/**
	 * All ids to delete arrive as one string rather than a list.
	 */
	private String delIds;
	
	private List<RebateArea> rebateAreas;
	
	
	
	public List<RebateArea> getRebateAreas() {
		return rebateAreas;
	}
	public void setRebateAreas(List<RebateArea> rebateAreas) {
		this.rebateAreas = rebateAreas;
	}
	public List<Gift> getGifts() {
		return gifts;
	}
	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
	}
	public String getDelIds() {
		return delIds;
	}
	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}
	
	
	
	
}
