/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.paint;

public class EAN13TextPainter implements TextPainter {

	private static final EAN13TextPainter INSTANCE = new EAN13TextPainter();

	public static EAN13TextPainter getInstance() {
		return INSTANCE;
	}
}
