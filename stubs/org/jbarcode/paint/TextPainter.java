/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode.paint;

/**
 * Draws the text under the bars.
 */
public interface TextPainter {
}
