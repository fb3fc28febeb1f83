package com.garlalin.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Reads the numbers that the dealer system passes in links, DES-encrypted with a shared key and
 * written as hex.
 */
public class CyptoUtils {

	public static String decode(String key, String hex) {
		try {
			// Two hex digits per byte, e.g. "0aff" gives 2 bytes; a non-hex digit throws.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec takes the first 8 key bytes and rejects a shorter key.
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("decode error", e);
		}
	}
}
