package com.garlalin.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Saves barcode images.
 */
public class OneBarcodeUtil {

	/**
	 * Writes the image as PNG to dir + fileName.
	 */
	public static void saveToPNG(BufferedImage image, String fileName, String dir) throws IOException {
		ImageIO.write(image, "png", new File(dir + fileName));
	}
}
