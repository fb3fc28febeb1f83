/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.encode;

import com.google.zxing.BarcodeFormat;

public class EAN13Encoder extends BarcodeEncoder {

	private static final EAN13Encoder INSTANCE = new EAN13Encoder();

	public static EAN13Encoder getInstance() {
		return INSTANCE;
	}

	@Override
	public BarcodeFormat getFormat() {
		return BarcodeFormat.EAN_13;
	}
}
