/*
 * Describes one node of a tree that is stored flat: each node points up through parentId, and no
 * node keeps a list of its children.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A node of the channel and region tree; lev is its level.
 */
public class ChannelRegionV implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * lev is text, so ordering by it goes by characters: "10" comes before "9".
	 */
	private String lev;
	private String name;
	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
