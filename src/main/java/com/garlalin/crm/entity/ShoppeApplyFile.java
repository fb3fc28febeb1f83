package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A file uploaded with an application (shoppe, competition, design, dimension...): the
 * application it belongs to, its name, suffix and web path.
 */
public class ShoppeApplyFile extends BaseEntity {

	private String id;
	private String applyId;
	private String fileName;
	/**
	 * suffix is held apart from fileName; nothing here checks that the name ends with it.
	 */
	private String suffix;
	/**
	 * A web path, stored as given with no check that a file exists there.
	 */
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
