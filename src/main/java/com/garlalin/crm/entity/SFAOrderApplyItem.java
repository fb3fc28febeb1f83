package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A line of an order that came from the SFA system.
 */
public class SFAOrderApplyItem extends BaseEntity {

	private String id;
	/**
	 * Nothing here checks that it matches the owning SFAOrderApply's sfaOrderId.
	 */
	private String sfaOrderId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSfaOrderId() {
		return sfaOrderId;
	}

	public void setSfaOrderId(String sfaOrderId) {
		this.sfaOrderId = sfaOrderId;
	}
}
