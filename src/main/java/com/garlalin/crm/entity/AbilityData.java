/*
 * Holds one yearly ability value recorded for an applyer under a partner, and resolves the
 * applyer's name and code from the shared Cache each time they are read. The display fields
 * abilityName, unit and prototypeName are not derived from the id fields; they are copied in from
 * an Ability through into.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AbilityData extends BaseEntity{

	private String id; 
	private String partnerId; 
	private Double value; 
	private Integer year; 
	private String applyerId; 
	private String abilityId;
	
	private String abilityName;
	private String unit;
	private String prototypeName;
	
	
	

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(String abilityId) {
		this.abilityId = abilityId;
	}

	public String getApplyerId() {
		return applyerId;
	}
	
	/**
	 * Builds the cache key as partnerId, a hyphen, then applyerId, e.g. partner "P1" and applyer
	 * "A9" give "P1-A9"; a null part becomes the text "null" instead of throwing while the key is
	 * built.
	 */
	public String getApplyerName() {
		return Cache.getCustomer(new StringBuilder(String.valueOf(partnerId)).append("-").append(applyerId).toString()).getApplyerName();
	}
	
	public String getApplyerCode() {
		return Cache.getCustomer(new StringBuilder(String.valueOf(partnerId)).append("-").append(applyerId).toString()).getApplyerCode();
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}


	public String getPrototypeName() {
		return prototypeName;
	}

	public void setPrototypeName(String prototypeName) {
		this.prototypeName = prototypeName;
	}

	public String getAbilityName() {
		return abilityName;
	}

	public void setAbilityName(String abilityName) {
		this.abilityName = abilityName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Reads from the given Ability without a null check, so ability must be non-null; abilityName
	 * is filled from the same getter as prototypeName.
	 */
	public void into(Ability ability) {
		this.setPrototypeName(ability.getPrototypeName());
		this.setUnit(ability.getUnit());
		this.setAbilityName(ability.getPrototypeName());
	}
}
