package com.garlalin.crm.adjuststock;

/**
 * One message of an import's check, such as a row of an uploaded sheet that is not valid.
 */
public class AdjustStockUtil {

	/**
	 * Holds one row's text from validate, prefixed with its row label. The controller sends the
	 * list as JSON.
	 */
	private String message;

	public AdjustStockUtil() {
	}

	public AdjustStockUtil(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
