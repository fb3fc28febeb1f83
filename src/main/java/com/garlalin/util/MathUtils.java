package com.garlalin.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on numbers. A null operand counts as 0.
 */
public class MathUtils {

	private static BigDecimal d(Number v) {
		return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
	}

	public static Double add(Number a, Number b) {
		return d(a).add(d(b)).doubleValue();
	}

	public static Double sub(Number a, Number b) {
		return d(a).subtract(d(b)).doubleValue();
	}

	public static Double mul(Number a, Number b) {
		return d(a).multiply(d(b)).doubleValue();
	}

	/**
	 * a / b rounded half up to 10 decimals.
	 */
	public static Double div(Number a, Number b) {
		return div(a, b, 10);
	}

	/**
	 * a / b rounded half up to scale decimals.
	 */
	public static Double div(Number a, Number b, int scale) {
		return d(a).divide(d(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * a * b rounded half up to scale decimals.
	 */
	public static Double multiply(Number a, Number b, int scale) {
		return d(a).multiply(d(b)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * v rounded half up to scale decimals.
	 */
	public static Double m2(Number v, Integer scale) {
		return d(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * v rounded half up to 2 decimals, clearing floating point noise.
	 */
	public static double format(double v) {
		return m2(v, 2);
	}

	/**
	 * v cut down to a whole number.
	 */
	public static Double getInt(Number v) {
		return d(v).setScale(0, BigDecimal.ROUND_FLOOR).doubleValue();
	}

	/**
	 * v cut down to 1 decimal.
	 */
	public static Double getPrecision1(Number v) {
		return d(v).setScale(1, BigDecimal.ROUND_FLOOR).doubleValue();
	}

	/**
	 * v cut down to 2 decimals.
	 */
	public static Double getPrecision2(Number v) {
		return d(v).setScale(2, BigDecimal.ROUND_FLOOR).doubleValue();
	}

	/**
	 * v cut down to the given number of decimals (0, 1 or 2); any other precision leaves v as it is.
	 */
	public static Double getPrecision(Number v, Integer precision) {
		if (precision == null) {
			return v == null ? null : v.doubleValue();
		}
		switch (precision) {
		case 0:
			return getInt(v);
		case 1:
			return getPrecision1(v);
		case 2:
			return getPrecision2(v);
		default:
			return v == null ? null : v.doubleValue();
		}
	}
}
