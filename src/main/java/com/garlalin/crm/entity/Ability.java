/*
 * Holds one ability item of a partner for a year, with its scoring rules, as plain fields with
 * getters and setters. Its one derived value is the prototype's display name, which is read from
 * the shared item cache on each call rather than stored on the entity.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An ability item that a partner rates its customers on in a year: its prototype
 * (TCBJ_ABILITY_TYPE), unit, weight (rate, in percent) and whether it is used, with its
 * scoring rules.
 */
public class Ability extends BaseEntity {

	private String id;
	private String partnerId;
	private Integer year;
	private String prototype;
	private String unit;
	private Double rate;
	private String use;
	private String delIds;
	/**
	 * Starts as an empty list so rules can be added at once. The getter hands out this same list,
	 * so adding to the returned list changes the item, and setAbilityRules can replace it, even
	 * with null.
	 */
	private List<AbilityRule> abilityRules = new ArrayList<AbilityRule>();

	/**
	 * Looks up the prototype code under TCBJ_ABILITY_TYPE on every call; no name is kept on the
	 * entity.
	 */
	public String getPrototypeName() {
		return Cache.getItemName("TCBJ_ABILITY_TYPE", getPrototype());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public List<AbilityRule> getAbilityRules() {
		return abilityRules;
	}

	public void setAbilityRules(List<AbilityRule> abilityRules) {
		this.abilityRules = abilityRules;
	}
}
