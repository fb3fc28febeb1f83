package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

public class ExchangeOrderExpand extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String applyId;
	private String storagePlace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}
}
