/*
 * Holds the settings of one entity field for page generation. The label and flags are copied from
 * the field's FM annotation, and the field's own Java name is kept as value; the templates read
 * these getters when they build markup.
 */
package com.garlalin.crm.tool;

import java.lang.reflect.Field;

public class DisplayField {
	String name;
	
	String value;
	
	InputType inputType;
	
	boolean required;
	
	int order;
	
	String[] validator;
	
	String[] validatorMsg;
	
	boolean hidden;
	
	boolean readonly;
	
	String selectCode;
	
	boolean condition;
	
	Field field;
	
	boolean selectProduct;
	
	/**
	 * name is the display label from FM, while value is the Java field name that the templates use
	 * in expressions such as master.<value>.
	 */
	public DisplayField(FM fm,Field field){
		this.field = field;
		name = fm.name();
		value = field.getName();
		inputType = fm.type();
		required = fm.required();
		order = fm.order();
		validator = fm.validator();
		validatorMsg = fm.validatorMsg();
		hidden = fm.hidden();
		readonly = fm.readonly();
		selectCode = fm.selectCode();
		condition = fm.condition();
		selectProduct = fm.selectProduct();
	}
	
	public boolean isSelectProduct() {
		return selectProduct;
	}

	public String[] getValidatorMsg() {
		return validatorMsg;
	}

	public String[] getValidator() {
		return validator;
	}

	public Field getField() {
		return field;
	}

	public boolean isCondition() {
		return condition;
	}

	public String getSelectCode() {
		return selectCode;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isHidden() {
		return hidden;
	}

	public int getOrder() {
		return order;
	}

	public boolean isRequired() {
		return required;
	}

	public InputType getInputType() {
		return inputType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	
}
