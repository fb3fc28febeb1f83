/*
 * Part of the Oracle stand-in (see OracleStandInDataSource): writes the Oracle syntax of the
 * program's SQL that H2 cannot run as H2 SQL of the same meaning. Parsed with JSqlParser.
 * - (+) outer joins: in each select, a table whose columns carry (+) becomes LEFT JOIN t ON all of
 *   its (+) conditions, after the tables that it joins to; the other tables of the comma list are
 *   joined by CROSS JOIN; every other condition stays in WHERE.
 * - START WITH / CONNECT BY over one table: the select reads, in place of its table, a WITH
 *   RECURSIVE query (CONNECT_BY_n) written with it, LEVEL being that query's CONNECT_BY_LEVEL.
 * - a derived table whose * gives a column name twice, which Oracle takes while no query names
 *   that column: the * is spelled out as its sources' columns, each name once.
 * - a text literal that a select names as a column ('0' AS TYPE): Oracle types it CHAR(n), which
 *   Hibernate reads as a Character, where H2 types it VARCHAR; it is cast to CHAR(n).
 * The written SQL numbers its parameters (?1, ?2, ...), those of a recursive query first, as H2
 * binds them there; params gives the given SQL's ? that each stands for.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.TablesNamesFinder;

public class OracleSql {

	static final String LEVEL = "CONNECT_BY_LEVEL";

	private static final Pattern ORACLE = Pattern.compile("\\(\\s*\\+\\s*\\)|\\bCONNECT\\s+BY\\b|'[^']+'\\s+AS\\s+\\w", Pattern.CASE_INSENSITIVE);

	/** The written SQL. */
	public final String sql;
	/** For each ? of the written SQL, the number (from 1) of the given SQL's ? that it stands for. */
	public final int[] params;

	private OracleSql(String sql, int[] params) {
		this.sql = sql;
		this.params = params;
	}

	/** Whether the SQL holds an outer join (+), a CONNECT BY or a named text literal, which are written before H2 runs them. */
	public static boolean oracle(String sql) {
		return ORACLE.matcher(sql).find();
	}

	/**
	 * The SQL written for H2, its column names read on the connection; with stars, also the * of
	 * derived tables that give a name twice. Null when it can't be parsed.
	 */
	public static OracleSql rewrite(Connection conn, String sql, boolean stars) throws SQLException {
		final Statement statement;
		final List<PlainSelect> selects = new ArrayList<PlainSelect>();
		try {
			// complex parsing at once: the util's parse does not retry with it past ten nested brackets
			statement = CCJSqlParserUtil.newParser(params(sql, null, null)).withAllowComplexParsing(true).Statement();
			new TablesNamesFinder() {
				@Override
				public void visit(PlainSelect select) {
					selects.add(select);
					super.visit(select);
				}
			}.getTables(statement);
		} catch (Exception e) {
			return null;
		}
		for (PlainSelect select : selects) {
			outerJoins(select);
			// Oracle reads t.hour hour as a column and its alias, where H2 (and the parser) read an interval
			List<SelectItem<?>> items = new ArrayList<SelectItem<?>>();
			for (SelectItem<?> item : select.getSelectItems()) {
				Expression e = item.getExpression();
				boolean alias = e instanceof IntervalExpression && !((IntervalExpression) e).isUsingIntervalKeyword()
						&& ((IntervalExpression) e).getExpression() != null && item.getAlias() == null;
				if (e instanceof StringValue && !((StringValue) e).getValue().isEmpty()) {
					ColDataType type = new ColDataType("CHAR");
					type.setArgumentsStringList(Collections.singletonList(String.valueOf(((StringValue) e).getNotExcapedValue().length())));
					item = SelectItem.from(new CastExpression("CAST").withLeftExpression(e).withType(type), item.getAlias());
				}
				items.add(alias ? SelectItem.from(((IntervalExpression) e).getExpression(),
						new Alias(((IntervalExpression) e).getIntervalType(), true)) : item);
			}
			select.setSelectItems(items);
		}
		// H2 binds the parameters of a recursive query only when they come first: those of the first
		// hierarchy that has any are numbered 1, 2, ... and the others after them
		List<Integer> order = new ArrayList<Integer>();
		int n = 0;
		for (PlainSelect select : selects) {
			if (select.getOracleHierarchical() != null) {
				List<Integer> own = hierarchy(conn, select, ++n);
				if (order.isEmpty()) {
					order.addAll(own);
				}
			}
		}
		// inner selects first, so that each source's columns are read from SQL that H2 takes
		for (int i = selects.size() - 1; stars && i >= 0; i--) {
			PlainSelect select = selects.get(i);
			if (select != statement && select.getOracleHierarchical() == null) {
				try {
					Map<String, List<String>> sources = new LinkedHashMap<String, List<String>>();
					sources.put(name(select.getFromItem()), columns(conn, select.getFromItem().toString()));
					for (Join join : select.getJoins() == null ? Collections.<Join>emptyList() : select.getJoins()) {
						sources.put(name(join.getRightItem()), columns(conn, join.getRightItem().toString()));
					}
					spell(select, sources, false);
				} catch (SQLException e) {
					// a source that can't be read alone (one that reads the outer query) keeps its *
				}
			}
		}
		List<Integer> given = new ArrayList<Integer>();
		params(statement.toString(), given, null);
		for (Integer number : given) {
			if (!order.contains(number)) {
				order.add(number);
			}
		}
		int[] numbers = new int[order.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = order.get(i);
		}
		return new OracleSql(params(statement.toString(), new ArrayList<Integer>(), order), numbers);
	}

	/** FROM a, b, c WHERE ... b.x(+) = a.x ... as FROM a CROSS JOIN c LEFT JOIN b ON b.x = a.x ... */
	private static void outerJoins(PlainSelect select) {
		if (select.getWhere() == null || select.getJoins() == null) {
			return;
		}
		List<FromItem> items = new ArrayList<FromItem>();
		items.add(select.getFromItem());
		for (Join join : select.getJoins()) {
			if (!join.isSimple()) {
				return;
			}
			items.add(join.getRightItem());
		}
		List<Expression> where = new ArrayList<Expression>();
		split(select.getWhere(), where);
		List<Expression> rest = new ArrayList<Expression>();
		Map<Integer, List<Expression>> on = new TreeMap<Integer, List<Expression>>();
		for (Expression condition : where) {
			int mark = condition instanceof OldOracleJoinBinaryExpression
					? ((OldOracleJoinBinaryExpression) condition).getOldOracleJoinSyntax() : SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN;
			if (mark == SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN) {
				rest.add(condition);
				continue;
			}
			OldOracleJoinBinaryExpression join = (OldOracleJoinBinaryExpression) condition;
			// a.x = b.y(+) is a left join (ORACLE_JOIN_LEFT) to b
			List<Column> marked = columns(mark == SupportsOldOracleJoinSyntax.ORACLE_JOIN_LEFT ? join.getRightExpression()
					: join.getLeftExpression());
			int item = marked.isEmpty() ? -1 : indexOf(items, marked.get(0));
			if (item < 0) {
				return;
			}
			if (!on.containsKey(item)) {
				on.put(item, new ArrayList<Expression>());
			}
			on.get(item).add(condition);
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (!on.containsKey(i)) {
				order.add(i);
			}
		}
		if (on.isEmpty() || order.isEmpty()) {
			return;
		}
		// each outer table after the tables that its conditions name
		List<Integer> outer = new ArrayList<Integer>(on.keySet());
		while (!outer.isEmpty()) {
			Integer next = outer.get(0);
			for (Integer candidate : outer) {
				boolean ready = true;
				for (Column column : columns(and(on.get(candidate)))) {
					int item = indexOf(items, column);
					ready &= item < 0 || item == candidate || order.contains(item);
				}
				if (ready) {
					next = candidate;
					break;
				}
			}
			outer.remove(next);
			order.add(next);
		}
		List<Join> joins = new ArrayList<Join>();
		for (int i = 1; i < order.size(); i++) {
			Join join = new Join();
			join.setRightItem(items.get(order.get(i)));
			List<Expression> conditions = on.get(order.get(i));
			if (conditions == null) {
				join.setCross(true);
			} else {
				for (Expression condition : conditions) {
					((OldOracleJoinBinaryExpression) condition).setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
				}
				join.setLeft(true);
				join.setOnExpressions(Collections.singletonList(and(conditions)));
			}
			joins.add(join);
		}
		select.setFromItem(items.get(order.get(0)));
		select.setJoins(joins);
		select.setWhere(and(rest));
	}

	/**
	 * SELECT ... FROM t a WHERE w START WITH s CONNECT BY c as WITH RECURSIVE h(t's columns, level) AS
	 * (SELECT a.*, 1 FROM t a WHERE s UNION ALL SELECT a.*, h.level + 1 FROM t a JOIN h ON c, its
	 * PRIOR side read from h) SELECT ... FROM h a WHERE w; answers the numbers of the ? in s and c.
	 */
	private static List<Integer> hierarchy(Connection conn, PlainSelect select, int n) throws SQLException {
		List<Integer> own = new ArrayList<Integer>();
		if (!(select.getFromItem() instanceof Table) || select.getJoins() != null) {
			return own;
		}
		Table table = (Table) select.getFromItem();
		String alias = name(table);
		String h = "CONNECT_BY_" + n;
		List<String> columns = columns(conn, table.getFullyQualifiedName());
		OracleHierarchicalExpression hierarchy = select.getOracleHierarchical();
		List<Expression> connect = new ArrayList<Expression>();
		split(hierarchy.getConnectExpression(), connect);
		for (Expression condition : connect) {
			int prior = condition instanceof OldOracleJoinBinaryExpression
					? ((OldOracleJoinBinaryExpression) condition).getOraclePriorPosition() : SupportsOldOracleJoinSyntax.NO_ORACLE_PRIOR;
			if (prior != SupportsOldOracleJoinSyntax.NO_ORACLE_PRIOR) {
				OldOracleJoinBinaryExpression comparison = (OldOracleJoinBinaryExpression) condition;
				for (Column column : columns(prior == SupportsOldOracleJoinSyntax.ORACLE_PRIOR_START
						? comparison.getLeftExpression() : comparison.getRightExpression())) {
					column.setTable(new Table(h));
				}
				comparison.setOraclePriorPosition(SupportsOldOracleJoinSyntax.NO_ORACLE_PRIOR);
			}
		}
		for (Column column : columns(hierarchy.getConnectExpression())) {
			if (!qualified(column)) {
				column.setTable(new Table(alias));
			}
		}
		StringBuilder with = new StringBuilder("WITH RECURSIVE ").append(h).append(" (");
		for (String column : columns) {
			with.append(quote(column)).append(", ");
		}
		with.append(LEVEL).append(") AS (SELECT ").append(alias).append(".*, 1 FROM ").append(table);
		if (hierarchy.getStartExpression() != null) {
			with.append(" WHERE ").append(hierarchy.getStartExpression());
		}
		with.append(" UNION ALL SELECT ").append(alias).append(".*, ").append(h).append('.').append(LEVEL).append(" + 1 FROM ")
				.append(table).append(" JOIN ").append(h).append(" ON ").append(hierarchy.getConnectExpression()).append(") SELECT 1");
		try {
			select.setWithItemsList(((Select) CCJSqlParserUtil.parse(with.toString())).getWithItemsList());
		} catch (JSQLParserException e) {
			throw new SQLException(e);
		}
		params(with.toString(), own, null);
		Table from = new Table(h);
		from.setAlias(new Alias(alias, false));
		select.setFromItem(from);
		select.setOracleHierarchical(null);
		List<Expression> reading = new ArrayList<Expression>();
		for (SelectItem<?> selectItem : select.getSelectItems()) {
			reading.add(selectItem.getExpression());
		}
		reading.add(select.getWhere());
		for (OrderByElement element : select.getOrderByElements() == null ? Collections.<OrderByElement>emptyList()
				: select.getOrderByElements()) {
			reading.add(element.getExpression());
		}
		for (Expression expression : reading) {
			for (Column column : columns(expression)) {
				if (!qualified(column) && "LEVEL".equalsIgnoreCase(column.getColumnName())) {
					column.setTable(new Table(alias));
					column.setColumnName(LEVEL);
				}
			}
		}
		spell(select, Collections.singletonMap(alias, columns), true);
		return own;
	}

	/**
	 * Writes the select's * and a.* as the columns of its sources (alias to column names), each name
	 * once: a name that another item of the select gives is left out. Only when a name was left out
	 * unless always; answers whether one was.
	 */
	private static boolean spell(PlainSelect select, Map<String, List<String>> sources, boolean always) {
		Set<String> names = new HashSet<String>();
		for (SelectItem<?> item : select.getSelectItems()) {
			if (!(item.getExpression() instanceof AllColumns)) {
				names.add(item.getAlias() != null ? identifier(item.getAlias().getName())
						: item.getExpression() instanceof Column ? identifier(((Column) item.getExpression()).getColumnName()) : null);
			}
		}
		List<SelectItem<?>> items = new ArrayList<SelectItem<?>>();
		boolean left = false;
		for (SelectItem<?> item : select.getSelectItems()) {
			Expression expression = item.getExpression();
			String of = expression instanceof AllTableColumns ? ((AllTableColumns) expression).getTable().getName() : null;
			boolean spelled = false;
			for (Map.Entry<String, List<String>> source : expression instanceof AllColumns ? sources.entrySet()
					: Collections.<Map.Entry<String, List<String>>>emptySet()) {
				if (of == null || of.equalsIgnoreCase(source.getKey())) {
					spelled = true;
					for (String column : source.getValue()) {
						if (names.add(column)) {
							items.add(SelectItem.from(new Column(new Table(source.getKey()), quote(column))));
						} else {
							left = true;
						}
					}
				}
			}
			if (!spelled) {
				items.add(item);
			}
		}
		if (left || always) {
			select.setSelectItems(items);
		}
		return left;
	}

	/** The column labels of SELECT * FROM the item, from the connection's metadata. */
	private static List<String> columns(Connection conn, String from) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(params("SELECT * FROM " + from, new ArrayList<Integer>(), null));
		try {
			ResultSetMetaData meta = ps.getMetaData();
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.add(meta.getColumnLabel(i));
			}
			return names;
		} finally {
			ps.close();
		}
	}

	private static List<Column> columns(Expression expression) {
		final List<Column> columns = new ArrayList<Column>();
		if (expression != null) {
			expression.accept(new ExpressionVisitorAdapter() {
				@Override
				public void visit(Column column) {
					columns.add(column);
				}
			});
		}
		return columns;
	}

	private static int indexOf(List<FromItem> items, Column column) {
		for (int i = 0; qualified(column) && i < items.size(); i++) {
			if (column.getTable().getName().equalsIgnoreCase(name(items.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean qualified(Column column) {
		return column.getTable() != null && column.getTable().getName() != null;
	}

	/** The name by which the query reads a source: its alias, else the table's name. */
	private static String name(FromItem item) {
		return item.getAlias() != null ? item.getAlias().getName() : item instanceof Table ? ((Table) item).getName() : null;
	}

	private static void split(Expression expression, List<Expression> conditions) {
		if (expression instanceof AndExpression) {
			split(((AndExpression) expression).getLeftExpression(), conditions);
			split(((AndExpression) expression).getRightExpression(), conditions);
		} else {
			conditions.add(expression);
		}
	}

	private static Expression and(List<Expression> conditions) {
		Expression and = null;
		for (Expression condition : conditions) {
			and = and == null ? condition : new AndExpression(and, condition);
		}
		return and;
	}

	/** The name that H2 gives an identifier: as quoted, else in upper case. */
	private static String identifier(String name) {
		return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Numbers each ? outside quotes by its place (?1, ?2, ...); with taken, adds the numbers of the
	 * text's ? to taken in their order, and writes each as the place of its number in order (from 1),
	 * or as a bare ? without order.
	 */
	static String params(String sql, List<Integer> taken, List<Integer> order) {
		StringBuilder out = new StringBuilder();
		char quote = 0;
		int count = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			out.append(c);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '?' && taken == null) {
				out.append(++count);
			} else if (c == '?') {
				int end = i + 1;
				while (end < sql.length() && Character.isDigit(sql.charAt(end))) {
					end++;
				}
				if (end > i + 1) {
					Integer number = Integer.valueOf(sql.substring(i + 1, end));
					taken.add(number);
					if (order != null) {
						out.append(order.indexOf(number) + 1);
					}
				}
				i = end - 1;
			}
		}
		return out.toString();
	}
}
