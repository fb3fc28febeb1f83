/*
 * Holds one account's place in a group of linked accounts, with the person, partner and
 * organisation it belongs to, as plain string fields. Records are joined only by sharing the same
 * relevanceGroup value; this class stores that value but does no grouping itself.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * An account linked with other accounts of the same person across brands; accounts of one group are
 * related.
 */
public class BrandAccountRelevance extends BaseEntity {

	private String id;
	private String relevanceGroup;
	private String personId;
	/**
	 * The linked account and its name are kept as separate strings, and nothing here keeps them in
	 * step.
	 */
	private String relevanceAccount;
	private String orgId;
	private String partnerId;
	private String relevanceName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelevanceGroup() {
		return relevanceGroup;
	}

	public void setRelevanceGroup(String relevanceGroup) {
		this.relevanceGroup = relevanceGroup;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getRelevanceAccount() {
		return relevanceAccount;
	}

	public void setRelevanceAccount(String relevanceAccount) {
		this.relevanceAccount = relevanceAccount;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getRelevanceName() {
		return relevanceName;
	}

	public void setRelevanceName(String relevanceName) {
		this.relevanceName = relevanceName;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
