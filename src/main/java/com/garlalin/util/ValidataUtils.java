package com.garlalin.util;

import java.util.Map;

/**
 * Checks of imported cell values. Each check returns null when the value passes, else the message
 * to show.
 */
public class ValidataUtils {

	private static String text(Object v) {
		return v == null ? "" : v.toString().trim();
	}

	public static String validataString(Object v) {
		return text(v).length() == 0 ? "不能为空" : null;
	}

	public static String validataDouble(Object v) {
		String s = text(v);
		if (s.length() == 0) {
			return "不能为空";
		}
		try {
			Double.valueOf(s);
			return null;
		} catch (NumberFormatException e) {
			return "必须为数字";
		}
	}

	public static String validataDoubleOrNull(Object v) {
		return text(v).length() == 0 ? null : validataDouble(v);
	}

	/**
	 * The value must be a key of map.
	 */
	public static String validataMap(Object v, Map<String, String> map) {
		String s = text(v);
		if (s.length() == 0) {
			return "不能为空";
		}
		return map.containsKey(s) ? null : "[" + s + "]不存在";
	}

	public static String validateMapOrNull(Object v, Map<String, String> map) {
		return text(v).length() == 0 ? null : validataMap(v, map);
	}
}
