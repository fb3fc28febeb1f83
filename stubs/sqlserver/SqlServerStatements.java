package sqlserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.EmptyInterceptor;

/**
 * Stand-in for the warehouse (WMS) database, a SQL Server database that can't be had here: the
 * Hibernate interceptor of sessionFactory2 that lets the embedded H2 database (SQL Server mode)
 * run the SQL as written. H2 parses CONVERT(type, value) but not SQL Server's third argument, the
 * style; each CONVERT(type, value, style) reaches H2 as CONVERT(type, CONVERT_STYLE(value, style)),
 * the function of SqlServerFunctions that writes the value in that style.
 */
public class SqlServerStatements extends EmptyInterceptor {

	private static final long serialVersionUID = 1L;

	private static final Pattern CONVERT = Pattern.compile("\\bCONVERT\\s*\\(", Pattern.CASE_INSENSITIVE);

	@Override
	public String onPrepareStatement(String sql) {
		return styled(sql);
	}

	static String styled(String sql) {
		StringBuilder out = new StringBuilder();
		Matcher m = CONVERT.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			int open = m.end() - 1;
			List<String> args = arguments(sql, open);
			int close = open + args.remove(args.size() - 1).length();
			out.append(sql, from, m.start());
			if (args.size() == 3) {
				out.append("CONVERT(").append(args.get(0)).append(", CONVERT_STYLE(").append(styled(args.get(1)))
						.append(",").append(args.get(2)).append("))");
			} else {
				out.append(sql, m.start(), open + 1).append(styled(sql.substring(open + 1, close))).append(')');
			}
			from = close + 1;
		}
		return out.append(sql.substring(from)).toString();
	}

	/**
	 * The arguments of the call whose parenthesis opens at open, split at its own commas, then the
	 * text from the opening parenthesis to the closing one (excluded).
	 */
	private static List<String> arguments(String sql, int open) {
		List<String> args = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int start = open + 1;
		for (int i = start; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (quoted) {
				continue;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && depth > 0) {
				depth--;
			} else if (c == ',' && depth == 0 || c == ')') {
				args.add(sql.substring(start, i));
				start = i + 1;
				if (c == ')') {
					args.add(sql.substring(open, i));
					return args;
				}
			}
		}
		throw new IllegalArgumentException("unclosed CONVERT in " + sql);
	}
}
