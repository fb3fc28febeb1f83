package com.garlalin.util;

/**
 * list - to - excel
 */
public interface ExcelLogicHandler {
	/**
	 * Called with each element of a list being turned into a spreadsheet row; the element's type
	 * is up to the caller.
	 */
	public void invoke(Object object);
}
