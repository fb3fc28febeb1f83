/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.paint;

public class WidthCodedPainter implements BarcodePainter {

	private static final WidthCodedPainter INSTANCE = new WidthCodedPainter();

	public static WidthCodedPainter getInstance() {
		return INSTANCE;
	}
}
