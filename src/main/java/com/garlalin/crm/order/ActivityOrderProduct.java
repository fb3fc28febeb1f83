/*
 * Gift-product row built by ActivityHandler.getActivityProducts: an OrderProduct plus the
 * activity's id, name, type and any RULE003 rule price.
 */
package com.garlalin.crm.order;

import com.garlalin.util.Beans;

public class ActivityOrderProduct extends OrderProduct{

	private String activityName;
	private String activityId;
	
	private String activityFlag;

	private Double activityRulePrice;
	
	private String  activityType;

	public Double getActivityRulePrice() {
		return activityRulePrice;
	}

	public void setActivityRulePrice(Double activityRulePrice) {
		this.activityRulePrice = activityRulePrice;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	@Override
	public String getActivityFlag() {
		// An unset or empty flag reads as "1". That is the value synchronizeActivity treats as an
		// activity line when it filters order items.
		if(Beans.isEmpty(activityFlag)) return "1";
		else return activityFlag;
	}

	@Override
	public void setActivityFlag(String activityFlag) {
		this.activityFlag = activityFlag;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	
}
