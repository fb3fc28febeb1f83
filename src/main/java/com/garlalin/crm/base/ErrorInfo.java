package com.garlalin.crm.base;

/**
 * One error of a form: the field (or code) it belongs to and its message.
 */
public class ErrorInfo {

	private String code;
	private String message;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	public ErrorInfo(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
