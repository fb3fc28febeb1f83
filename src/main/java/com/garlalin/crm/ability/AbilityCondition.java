/*
 * Carries the filters for a partner's ability items in one year (id, partnerId, year, prototype,
 * use) and, on save, the edited items together with the ids to delete; paging and states come from
 * BaseCondition.
 */
package com.garlalin.crm.ability;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.Ability;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition of the ability items of a partner and year, and the form that saves them at once
 * (the items and the ids deleted).
 */
public class AbilityCondition extends BaseCondition {

	private String id;
	private String partnerId;
	private Integer year;
	private String prototype;
	private String use;
	/**
	 * Ids of the items removed on the form, held as one string rather than as a list.
	 */
	private String delIds;
	/**
	 * Starts as an empty list, so a form that binds no items still gives a list to loop over;
	 * passing null to the setter replaces it with null.
	 */
	private List<Ability> abilityList = new ArrayList<Ability>();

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

	public List<Ability> getAbilityList() {
		return abilityList;
	}

	public void setAbilityList(List<Ability> abilityList) {
		this.abilityList = abilityList;
	}
}
