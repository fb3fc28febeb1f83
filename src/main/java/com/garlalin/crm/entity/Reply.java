package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A message thread between a customer (applyerId) and its supplier: its title and flag (0 new,
 * 1 answered, 2 closed, 3 hidden).
 */
public class Reply extends BaseEntity {

	private String id;
	private String applyerId;
	private String supplierId;
	private String title;
	/**
	 * Codes are strings, so compare with "1", not 1; the setter accepts any value, including ones
	 * outside 0 to 3.
	 */
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
