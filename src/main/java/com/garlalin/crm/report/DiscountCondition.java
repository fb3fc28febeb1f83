/*
 * Carries a type selector and the four discount result lists that DiscountController fills and
 * hands to the view under "con". Each list starts empty, so a fresh instance never returns null
 * from its getters.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.entity.IntRebatemg;

import java.util.ArrayList;
import java.util.List;

public class DiscountCondition {
	
	/**
	 * String keys that a type value may be compared against.
	 */
	public static String GIFT = "gift";
	public static String FREE = "free";
	public static String TEMG = "temg";
	public static String AREA = "area";
	
	private String type ;
	private List<GiftBalance> gift = new ArrayList<GiftBalance>();
	private List<FreeBalance> free = new ArrayList<FreeBalance>();
	/**
	 * Filled from DiscountService.getIntTemgById by the controller.
	 */
	private List<IntRebatemg> intreb = new ArrayList<IntRebatemg>();
	/**
	 * Filled from DiscountService.getIntAreaById by the controller.
	 */
	private List<GiftIntRebatemg> rebate = new ArrayList<GiftIntRebatemg>();
	

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<GiftBalance> getGift() {
		return gift;
	}
	public void setGift(List<GiftBalance> gift) {
		this.gift = gift;
	}
	public List<FreeBalance> getFree() {
		return free;
	}
	public void setFree(List<FreeBalance> free) {
		this.free = free;
	}
	public List<IntRebatemg> getIntreb() {
		return intreb;
	}
	public void setIntreb(List<IntRebatemg> intreb) {
		this.intreb = intreb;
	}
	public List<GiftIntRebatemg> getRebate() {
		return rebate;
	}
	public void setRebate(List<GiftIntRebatemg> rebate) {
		this.rebate = rebate;
	}
	
	
	 
}
