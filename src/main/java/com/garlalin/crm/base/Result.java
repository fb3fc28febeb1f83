package com.garlalin.crm.base;

/**
 * The JSON answer of an ajax handler: status "200" with data, or "-1" with the error.
 */
public class Result {

	/**
	 * Status is text, "200" or "-1" as BaseController sets it. error stays null on success.
	 */
	private String status;
	private Object data;
	private SystemError error;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public SystemError getError() {
		return error;
	}

	public void setError(SystemError error) {
		this.error = error;
	}
}
