/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.paint;

public class BaseLineTextPainter implements TextPainter {

	private static final BaseLineTextPainter INSTANCE = new BaseLineTextPainter();

	public static BaseLineTextPainter getInstance() {
		return INSTANCE;
	}
}
