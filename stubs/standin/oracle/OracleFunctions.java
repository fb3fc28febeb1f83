/*
 * Part of the Oracle stand-in (see OracleStandInDataSource): the Oracle functions that the
 * program's SQL calls and H2 lacks, declared on the embedded database by schema.sql.
 */
package standin.oracle;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;

import org.h2.api.AggregateFunction;

public class OracleFunctions {

	/**
	 * TO_NUMBER: the number that the text spells, null for null or blank text.
	 */
	public static BigDecimal toNumber(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return new BigDecimal(text.trim());
	}

	/**
	 * WM_CONCAT: the group's non-null values joined with commas, null when there are none; a number
	 * written as Oracle writes it (150, not 1.5E+2).
	 */
	public static class WmConcat implements AggregateFunction {

		private StringBuilder values;

		public void init(Connection conn) {
		}

		public int getType(int[] inputTypes) {
			return Types.VARCHAR;
		}

		public void add(Object value) {
			if (value == null) {
				return;
			}
			if (values == null) {
				values = new StringBuilder();
			} else {
				values.append(',');
			}
			values.append(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value);
		}

		public Object getResult() {
			return values == null ? null : values.toString();
		}
	}
}
