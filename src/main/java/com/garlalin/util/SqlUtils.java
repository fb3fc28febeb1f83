package com.garlalin.util;

import java.util.List;

/**
 * Builds SQL conditions.
 */
public class SqlUtils {

	/** Oracle takes at most 1000 items in one IN list. */
	private static final int MAX_IN = 1000;

	/**
	 * "column in ('a','b') or column in (...)", split into lists of at most 1000 values; a quote in
	 * a value is doubled. An empty list gives "1=0".
	 */
	public static String getInSql(List<String> values, String column) {
		if (values == null || values.isEmpty()) {
			return "1=0";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i % MAX_IN == 0) {
				sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
			} else {
				sb.append(",");
			}
			sb.append("'").append(String.valueOf(values.get(i)).replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}
}
