package com.garlalin.util;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import com.garlalin.common.config.ConfigFactory;

/**
 * String checks and conversions, and the settings that the screens read through it.
 */
public class StringUtils {

	private static final Pattern NUMBER = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");

	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isNotNull(Object o) {
		return o != null;
	}

	/**
	 * True when s is a whole number of digits.
	 */
	public static boolean isNumeric(String s) {
		return s != null && s.length() > 0 && s.matches("[0-9]+");
	}

	/**
	 * True when s is a non-negative number, with or without decimals.
	 */
	public static boolean match(String s) {
		return s != null && NUMBER.matcher(s.trim()).matches();
	}

	/**
	 * True when s is an 11-digit mobile number.
	 */
	public static boolean matchPhone(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	/**
	 * o as text; an empty string for null.
	 */
	public static String objToStr(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * o as a decimal; zero for null.
	 */
	public static BigDecimal objToDecimal(Object o) {
		if (o == null || o.toString().trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString().trim());
	}

	/**
	 * v rounded half up to scale decimals.
	 */
	public static BigDecimal subToBigDecimal(Double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public static Double subToDouble(Double v, int scale) {
		return subToBigDecimal(v, scale).doubleValue();
	}

	/**
	 * The items joined with sep.
	 */
	public static String listToString(List<?> list, String sep) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * s split at sep; an empty list for an empty s.
	 */
	public static List<String> stringToList(String s, String sep) {
		if (isEmpty(s)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(s.split(Pattern.quote(sep))));
	}

	/**
	 * s split at sep and joined again with join.
	 */
	public static String stringToSplit(String s, String sep, String join) {
		return listToString(stringToList(s, sep), join);
	}

	/**
	 * The distinct items of list, in their first order.
	 */
	public static List<?> disList(List<?> list) {
		return new ArrayList<Object>(new LinkedHashSet<Object>(list));
	}

	/**
	 * The text of a CLOB.
	 */
	public static String getClob(Clob clob) {
		if (clob == null) {
			return null;
		}
		try {
			Reader r = clob.getCharacterStream();
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = r.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			r.close();
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * no with the organisation prefix put in front, unless it already starts with it.
	 */
	public static String addPrefix(String no) {
		String prefix = getPrefix();
		if (no == null || isEmpty(prefix) || no.startsWith(prefix)) {
			return no;
		}
		return prefix + no;
	}

	/**
	 * no without the organisation prefix.
	 */
	public static String delPrefix(String no) {
		String prefix = getPrefix();
		if (no == null || isEmpty(prefix) || !no.startsWith(prefix)) {
			return no;
		}
		return no.substring(prefix.length());
	}

	/**
	 * The setting of that name.
	 */
	public static String getConfigure(String name) {
		return ConfigFactory.get().get(name);
	}

	/** The organisation that this installation serves. */
	public static String getOrgId() {
		return getConfigure("auto_orgId");
	}

	/** The organisation's prefix of numbers and codes. */
	public static String getPrefix() {
		return getConfigure("prefix");
	}

	/** The base address of the EAS inventory service. */
	public static String getEasStock() {
		return getConfigure("eas_stock");
	}

	/** The base address of the activity platform. */
	public static String getActicity() {
		return getConfigure("act_activity");
	}

	/** The folder that uploads are kept under, ending with a separator. */
	public static String getUploadPath() {
		return getConfigure("upload_base_path");
	}

	/** The service phone shown at the foot of the desktop. */
	public static String getPhone() {
		return getConfigure("phone");
	}

	/** The text shown at the foot of the desktop. */
	public static String getBottom() {
		return getConfigure("bottom");
	}
}
