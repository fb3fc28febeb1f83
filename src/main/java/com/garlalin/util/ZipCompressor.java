/*
 * Packs one file or a whole folder tree into a single zip archive whose path is fixed when the
 * instance is made; compressExe opens the archive and add walks the source recursively, writing
 * one entry per file and per folder.
 */
package com.garlalin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file or folder into a zip file.
 */
public class ZipCompressor {

	private final File zipFile;

	private ZipCompressor(String zipPath) {
		this.zipFile = new File(zipPath);
	}

	public static ZipCompressor getInstance(String zipPath) {
		return new ZipCompressor(zipPath);
	}

	/**
	 * Writes the file or folder at srcPath into the zip file.
	 */
	public void compressExe(String srcPath) {
		File src = new File(srcPath);
		if (!src.exists()) {
			throw new RuntimeException(srcPath + " does not exist");
		}
		// Creates missing parent folders so the output stream can be opened; an existing archive
		// at that path is overwritten.
		if (zipFile.getParentFile() != null) {
			zipFile.getParentFile().mkdirs();
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			add(out, src, src.getName());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Entry names are relative to the source's parent: a folder data holding a.txt gives the
	 * entries data/ and data/a.txt.
	 */
	private void add(ZipOutputStream out, File f, String name) throws IOException {
		if (f.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					add(out, c, name + "/" + c.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		out.closeEntry();
	}
}
