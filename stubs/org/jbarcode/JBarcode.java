/*
 * Replacement for the JBarcode library (served by no registry): the members that the program
 * calls, drawing through ZXing (com.google.zxing:core).
 */
package org.jbarcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jbarcode.encode.BarcodeEncoder;
import org.jbarcode.paint.BarcodePainter;
import org.jbarcode.paint.TextPainter;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a one-dimensional barcode of a text, with the text below the bars when a text painter is
 * set.
 */
public class JBarcode {

	private static final int MODULE = 2;

	private static final int BAR_HEIGHT = 60;

	private BarcodeEncoder encoder;

	private BarcodePainter painter;

	private TextPainter textPainter;

	private boolean showCheckDigit = true;

	public JBarcode(BarcodeEncoder encoder, BarcodePainter painter, TextPainter textPainter) {
		this.encoder = encoder;
		this.painter = painter;
		this.textPainter = textPainter;
	}

	public void setEncoder(BarcodeEncoder encoder) {
		this.encoder = encoder;
	}

	public void setPainter(BarcodePainter painter) {
		this.painter = painter;
	}

	public void setTextPainter(TextPainter textPainter) {
		this.textPainter = textPainter;
	}

	/**
	 * Unlike in JBarcode, this flag and the bar painter are stored but never read; ZXing draws the
	 * bars from the encoder's format.
	 */
	public void setShowCheckDigit(boolean showCheckDigit) {
		this.showCheckDigit = showCheckDigit;
	}

	public BufferedImage createBarcode(String text) throws WriterException {
		BitMatrix bars = new MultiFormatWriter().encode(text, encoder.getFormat(), 0, 1);
		int textHeight = textPainter == null ? 0 : 20;
		BufferedImage image = new BufferedImage(bars.getWidth() * MODULE, BAR_HEIGHT + textHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		for (int x = 0; x < bars.getWidth(); x++) {
			if (bars.get(x, 0)) {
				g.fillRect(x * MODULE, 0, MODULE, BAR_HEIGHT);
			}
		}
		// Any text painter, even EAN13TextPainter, just adds one centred line of the whole text.
		if (textPainter != null) {
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(text, (image.getWidth() - fm.stringWidth(text)) / 2, BAR_HEIGHT + fm.getAscent() + 2);
		}
		g.dispose();
		return image;
	}
}
