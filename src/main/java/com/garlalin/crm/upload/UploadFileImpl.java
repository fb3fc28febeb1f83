package com.garlalin.crm.upload;

/**
 * An uploaded file as the controllers store it: its client name, form field, size and content
 * type, and where it now lies on disk and under the web root.
 */
public class UploadFileImpl implements IUploadFile {

	/**
	 * This is a plain holder with no checks; every field stays null, or 0 for size, until it is
	 * set.
	 */
	private String name;
	private String fieldName;
	private String realPath;
	private String webPath;
	private String suffix;
	/**
	 * contentType and size are not part of IUploadFile, so code that only holds the interface
	 * cannot read them.
	 */
	private String contentType;
	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
