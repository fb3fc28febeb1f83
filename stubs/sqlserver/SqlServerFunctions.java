package sqlserver;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.h2.value.TypeInfo;
import org.h2.value.Value;
import org.h2.value.ValueDate;
import org.h2.value.ValueNull;
import org.h2.value.ValueTimestamp;

/**
 * Stand-in for the warehouse (WMS) database, a SQL Server database that can't be had here: the SQL
 * Server functions that the program's warehouse SQL calls and H2 lacks. wms-schema.sql declares
 * them on the embedded H2 database (SQL Server mode) that stands in for the warehouse; CONVERT's
 * style argument reaches CONVERT_STYLE through SqlServerStatements.
 */
public class SqlServerFunctions {

	/**
	 * SYSDATETIME(): the current date and time.
	 */
	public static Timestamp sysdatetime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The style of CONVERT(type, value, style): a date written as the style gives it (21
	 * yyyy-mm-dd hh:mi:ss.mmm, 23 yyyy-mm-dd); a value that is no date, such as text, as it is,
	 * since SQL Server applies a date style to dates only.
	 */
	public static String convertStyle(Value value, int style) {
		if (!(value instanceof ValueTimestamp || value instanceof ValueDate)) {
			return value == ValueNull.INSTANCE ? null : value.getString();
		}
		String pattern;
		switch (style) {
		case 21:
			pattern = "yyyy-MM-dd HH:mm:ss.SSS";
			break;
		case 23:
			pattern = "yyyy-MM-dd";
			break;
		default:
			// SQL Server also takes other styles, such as 120; here they throw.
			throw new IllegalArgumentException("CONVERT style " + style + " is not supported by the stand-in");
		}
		return new SimpleDateFormat(pattern).format(Timestamp.valueOf(value.convertTo(TypeInfo.TYPE_TIMESTAMP).getString()));
	}
}
