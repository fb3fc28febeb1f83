/*
 * One node of the category tree: pid holds the parent's id, so the tree is rebuilt by matching
 * each pid to another category's id.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A product category of the category tree.
 */
public class ProductCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String pid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
