/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.encode;

import com.google.zxing.BarcodeFormat;

/**
 * A barcode symbology.
 */
public abstract class BarcodeEncoder {

	public abstract BarcodeFormat getFormat();
}
