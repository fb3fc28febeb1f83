package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * An item of a design application; item carries its photos as JSON when the form posts it.
 */
public class DesignItem extends BaseEntity {

	private String id;
	private String designId;
	/**
	 * Carries the item's photos as JSON when the form posts it; designId links the item to its
	 * application.
	 */
	private String item;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesignId() {
		return designId;
	}

	public void setDesignId(String designId) {
		this.designId = designId;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
