package com.garlalin.util;

/**
 * Exact decimal addition and subtraction of amounts.
 */
public class Arith {

	public static Double add(Number a, Number b) {
		// Passes both arguments and the result through unchanged.
		return MathUtils.add(a, b);
	}

	public static Double sub(Number a, Number b) {
		return MathUtils.sub(a, b);
	}
}
