/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.encode;

import com.google.zxing.BarcodeFormat;

public class Code128Encoder extends BarcodeEncoder {

	private static final Code128Encoder INSTANCE = new Code128Encoder();

	public static Code128Encoder getInstance() {
		return INSTANCE;
	}

	@Override
	public BarcodeFormat getFormat() {
		return BarcodeFormat.CODE_128;
	}
}
