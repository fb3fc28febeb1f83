package com.garlalin.crm.dataupload;

/**
 * Condition of the uploaded files lists: the kind of file, its name, and the product name and
 * number.
 */
public class DataUploadCondition {

	/**
	 * type is the upload category, compared with "license" and "criterion" in the controller.
	 */
	private String type;
	private String name;
	private String productName;
	private String productNo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
}
