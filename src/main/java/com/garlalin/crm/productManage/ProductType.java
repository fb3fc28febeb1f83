/*
 * Pairs a type's code and name with one sub-type's code and name, as four independent string
 * properties.
 */
package com.garlalin.crm.productManage;

/**
 * A product type and one of its sub-types.
 */
public class ProductType {

	/**
	 * Nothing links the sub-type fields to the type fields, so whoever fills this object must keep
	 * the pair consistent.
	 */
	private String subTypeName;
	private String typeName;
	private String typeCode;
	private String subTypeCode;

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getSubTypeCode() {
		return subTypeCode;
	}

	public void setSubTypeCode(String subTypeCode) {
		this.subTypeCode = subTypeCode;
	}
}
