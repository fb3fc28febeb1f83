/*
 * Logs one change to a quantified allotment. quantifyAllotId points at the allotment, updateType
 * tells how it changed, and updateData carries the changed content as a string.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A change of a quantified allotment, with the file that it came from.
 */
public class QyAllotRecord extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The four UPDATE_TYPE constants are the codes meant for updateType. setUpdateType accepts any
	 * string and does not check it against them.
	 */
	public static final String UPDATE_TYPE_START = "start";
	public static final String UPDATE_TYPE_OBSOLETE = "obsolete";
	public static final String UPDATE_TYPE_BATCH = "batch";
	public static final String UPDATE_TYPE_MANUAL = "manual";

	/**
	 * A plain string; callers must encode and decode any structure inside it.
	 */
	private String updateData;
	private String quantifyAllotId;
	private String updateType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpdateData() {
		return updateData;
	}

	public void setUpdateData(String updateData) {
		this.updateData = updateData;
	}

	public String getQuantifyAllotId() {
		return quantifyAllotId;
	}

	public void setQuantifyAllotId(String quantifyAllotId) {
		this.quantifyAllotId = quantifyAllotId;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
}
