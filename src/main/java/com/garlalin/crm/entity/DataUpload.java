package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A file uploaded for a product or partner (licence, criterion...): what it belongs to
 * (paramsId), its kind (enclosureType), the uploading partner (enclosureValue), its name and
 * web path.
 */
public class DataUpload extends BaseEntity {

	private String id;
	/**
	 * The id of the product or partner the file belongs to.
	 */
	private String paramsId;
	private String enclosureType;
	/**
	 * Holds the uploading partner, not a value of enclosureType.
	 */
	private String enclosureValue;
	private String enclosureName;
	/**
	 * The web path of the file, kept apart from the display name in enclosureName.
	 */
	private String enclosurePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParamsId() {
		return paramsId;
	}

	public void setParamsId(String paramsId) {
		this.paramsId = paramsId;
	}

	public String getEnclosureType() {
		return enclosureType;
	}

	public void setEnclosureType(String enclosureType) {
		this.enclosureType = enclosureType;
	}

	public String getEnclosureValue() {
		return enclosureValue;
	}

	public void setEnclosureValue(String enclosureValue) {
		this.enclosureValue = enclosureValue;
	}

	public String getEnclosureName() {
		return enclosureName;
	}

	public void setEnclosureName(String enclosureName) {
		this.enclosureName = enclosureName;
	}

	public String getEnclosurePath() {
		return enclosurePath;
	}

	public void setEnclosurePath(String enclosurePath) {
		this.enclosurePath = enclosurePath;
	}
}
