/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.paint;

/**
 * Draws the bars.
 */
public interface BarcodePainter {
}
