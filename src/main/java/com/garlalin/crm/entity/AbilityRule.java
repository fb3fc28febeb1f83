/*
 * Holds one scoring rule of an ability, tied to it by abilityId, as plain fields with getters and
 * setters. The bounds and the score are boxed Doubles that stay null until set, so unboxing an
 * unset one throws NullPointerException. Nothing here checks that fromValue lies below toValue.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A scoring rule of an ability: a value from fromValue (included) to toValue (excluded) scores
 * score.
 */
public class AbilityRule extends BaseEntity {

	private String id;
	private String abilityId;
	private Double fromValue;
	private Double toValue;
	private Double score;
	private String use;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(String abilityId) {
		this.abilityId = abilityId;
	}

	public Double getFromValue() {
		return fromValue;
	}

	public void setFromValue(Double fromValue) {
		this.fromValue = fromValue;
	}

	public Double getToValue() {
		return toValue;
	}

	public void setToValue(Double toValue) {
		this.toValue = toValue;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}
}
