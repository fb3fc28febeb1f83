/*
 * Extends Spring's HibernateTemplate with helpers for HQL and native SQL queries, bulk updates and
 * stored procedure calls. Each runs inside a HibernateCallback passed to execute, binds arguments
 * by position through bind, and pages by first row and cap only when the cap is above zero. Native
 * SQL rows pass through oracleRows, and HQL rows holding several entities are narrowed by of to
 * the class asked for; the paging methods count the rows first, then fetch the page.
 */
package com.garlalin.framework.dao;

import com.garlalin.framework.util.Page;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The program's data access: the Hibernate template with HQL and native SQL helpers that take
 * positional arguments. Native SQL numbers come back as BigDecimal, as Oracle returns them.
 */
public class BaseDao extends HibernateTemplate {

	/**
	 * Binds args[i] to placeholder i, counting from zero as Hibernate's positional setParameter
	 * does; null args binds nothing. Package-private so SQLHibernateCallback can share it.
	 */
	static void bind(Query query, Object[] args) {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i, args[i]);
			}
		}
	}

	/**
	 * Passes an Object[] through as it is and wraps anything else in a one-element array, so a
	 * null arg becomes {null} and binds one null placeholder.
	 */
	private static Object[] asArgs(Object arg) {
		return arg instanceof Object[] ? (Object[]) arg : new Object[] { arg };
	}

	/**
	 * Widens every whole or floating number to BigDecimal: Integer 5 becomes 5, and Double 2.5
	 * becomes 2.5 through valueOf, which goes by the double's decimal string.
	 */
	private static Object oracleValue(Object v) {
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			return BigDecimal.valueOf(((Number) v).longValue());
		}
		if (v instanceof Double || v instanceof Float) {
			return BigDecimal.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof BigInteger) {
			return new BigDecimal((BigInteger) v);
		}
		// H2 gives an unsized NUMBER's whole values in powers of ten (1E+2); Oracle gives 100
		if (v instanceof BigDecimal && ((BigDecimal) v).scale() < 0) {
			// Raising the scale to 0 never rounds: 1E+2, with unscaled value 1 and scale -2,
			// becomes 100 with scale 0.
			return ((BigDecimal) v).setScale(0);
		}
		return v;
	}

	/**
	 * Converts in place: each cell of an Object[] row is converted, while a one-column row, which
	 * comes back as a bare value, is replaced in the list, so the list must be modifiable.
	 */
	private static List oracleRows(List rows) {
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.get(i);
			if (row instanceof Object[]) {
				Object[] cells = (Object[]) row;
				for (int j = 0; j < cells.length; j++) {
					cells[j] = oracleValue(cells[j]);
				}
			} else {
				rows.set(i, oracleValue(row));
			}
		}
		return rows;
	}

	/**
	 * A max of zero or less returns every row and ignores first, which the findEntity calls
	 * passing 0, 0 rely on.
	 */
	private List list(final String hql, final Object[] args, final int first, final int max) {
		return execute(new HibernateCallback<List>() {
			public List doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(hql);
				bind(query, args);
				if (max > 0) {
					query.setFirstResult(first);
					query.setMaxResults(max);
				}
				return query.list();
			}
		});
	}

	/** Where the HQL names several entities, each row's entity of the class asked for. */
	private static List of(List rows, Class<?> clazz) {
		for (int i = 0; i < rows.size(); i++) {
			// A row that is not an array, or is already of clazz, is left alone; in an array the
			// first cell of clazz replaces the row, and a row with no such cell stays an Object[].
			if (rows.get(i) instanceof Object[] && !clazz.isInstance(rows.get(i))) {
				for (Object cell : (Object[]) rows.get(i)) {
					if (clazz.isInstance(cell)) {
						rows.set(i, cell);
						break;
					}
				}
			}
		}
		return rows;
	}

	/**
	 * The same paging rule as list, for native SQL, with the rows converted by oracleRows before
	 * they leave the callback.
	 */
	private List sqlList(final String sql, final Object[] args, final int first, final int max) {
		return execute(new HibernateCallback<List>() {
			public List doInHibernate(Session session) throws HibernateException {
				SQLQuery query = session.createSQLQuery(sql);
				bind(query, args);
				if (max > 0) {
					query.setFirstResult(first);
					query.setMaxResults(max);
				}
				List rows = query.list();
				return oracleRows(rows);
			}
		});
	}

	/** Saves an entity, or each entity of a collection. */
	@Override
	public Serializable save(Object entity) {
		// A Collection is saved one element at a time and null comes back, as there is no single
		// id; anything else returns the template's generated id.
		if (entity instanceof Collection) {
			for (Object each : (Collection<?>) entity) {
				super.save(each);
			}
			return null;
		}
		return super.save(entity);
	}

	/** Updates an entity, or each entity of a collection. */
	@Override
	public void update(Object entity) {
		if (entity instanceof Collection) {
			for (Object each : (Collection<?>) entity) {
				super.update(each);
			}
			return;
		}
		super.update(entity);
	}

	public List findEntity(String hql) {
		return list(hql, null, 0, 0);
	}

	public List findEntity(String hql, Object[] args) {
		return list(hql, args, 0, 0);
	}

	public <T> List<T> findEntity(String hql, Class<T> clazz) {
		return findEntity(hql, null, clazz);
	}

	public <T> List<T> findEntity(String hql, Object arg, Class<T> clazz) {
		return findEntity(hql, asArgs(arg), clazz);
	}

	public <T> List<T> findEntity(String hql, Object[] args, Class<T> clazz) {
		return of(list(hql, args, 0, 0), clazz);
	}

	/** Page pageno (from 1) of rows rows of an HQL query. */
	public <T> List<T> findEntity(String hql, Object[] args, int pageno, int rows, Class<T> clazz) {
		// Pages below 1 count as 1: pageno 3 with rows 20 starts at row 40 and takes 20, while
		// rows 0 returns every row.
		return of(list(hql, args, ((pageno < 1 ? 1 : pageno) - 1) * rows, rows), clazz);
	}

	public <T> T findFirstEntity(String hql, Class<T> clazz) {
		return findFirstEntity(hql, null, clazz);
	}

	public <T> T findFirstEntity(String hql, Object arg, Class<T> clazz) {
		return findFirstEntity(hql, asArgs(arg), clazz);
	}

	public <T> T findFirstEntity(String hql, Object[] args, Class<T> clazz) {
		// The query is capped at one row before narrowing; an empty result gives null.
		List<T> rows = of(list(hql, args, 0, 1), clazz);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The only row that the query finds, null for none. */
	public <T> T uniqueFindByHql(final String hql, final Object[] args, Class<T> clazz) {
		return (T) execute(new HibernateCallback<Object>() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(hql);
				bind(query, args);
				// uniqueResult gives null for no rows and throws when more than one comes back;
				// the cast to T is unchecked.
				return query.uniqueResult();
			}
		});
	}

	public boolean exist(String hql, Object[] args) {
		return !list(hql, args, 0, 1).isEmpty();
	}

	/** Page pageno (from 1) of rows rows of an HQL query, with the total count. */
	public Page search(final String hql, final Object[] args, int rows, Integer pageno) {
		int page = pageno == null || pageno < 1 ? 1 : pageno;
		int count = execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(hql);
				bind(query, args);
				// Counts by scrolling to the last row: getRowNumber counts from zero, so a last
				// row at 41 means 42 rows, and an empty result gives 0. The query therefore runs
				// twice, here and again for the page.
				ScrollableResults results = query.scroll();
				try {
					return results.last() ? results.getRowNumber() + 1 : 0;
				} finally {
					results.close();
				}
			}
		});
		// Page 2 with rows 10 fetches from row 10; the Page then works out its last and
		// neighbouring pages from count.
		return new Page(list(hql, args, (page - 1) * rows, rows), page, rows, count);
	}

	/** Page pageno (from 1) of an HQL query that selects distinct rows, counted as search does. */
	public Page searchForPager2(String hql, Object[] args, int rows, int pageno) {
		return search(hql, args, rows, pageno);
	}

	/** Page pageno (from 1) of a native SQL query; rows are arrays, whatever class the caller names. */
	public Page searchBySql(String sql, Object[] args, int rows, Integer pageno, Class<?> clazz) {
		int page = pageno == null || pageno < 1 ? 1 : pageno;
		// The caller's SQL becomes a derived table aliased t_count, so the count runs with the
		// same arguments bound; oracleRows makes the count a BigDecimal, read here as a Number.
		List total = sqlList("select count(*) from (" + sql + ") t_count", args, 0, 0);
		int count = ((Number) total.get(0)).intValue();
		return new Page(sqlList(sql, args, (page - 1) * rows, rows), page, rows, count);
	}

	public List findBySql(String sql) {
		return findBySql(sql, null);
	}

	public List findBySql(String sql, Object[] args) {
		return sqlList(sql, args, 0, 0);
	}

	public int executeHQL(String hql) {
		return executeHQL(hql, null);
	}

	public int executeHQL(final String hql, final Object[] args) {
		return execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(hql);
				bind(query, args);
				// executeUpdate returns how many rows the bulk statement changed; it bypasses the
				// session cache, so entities already loaded are not refreshed.
				return query.executeUpdate();
			}
		});
	}

	public int executeSQL(String sql) {
		return executeSQL(sql, null);
	}

	public int executeSQL(final String sql, final Object[] args) {
		return execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException {
				Query query = session.createSQLQuery(sql);
				bind(query, args);
				return query.executeUpdate();
			}
		});
	}

	public <T> void deleteById(Class<T> clazz, Serializable id) {
		// Loading first makes a missing id a no-op instead of a failure, at the cost of a select
		// before each delete.
		T entity = get(clazz, id);
		if (entity != null) {
			delete(entity);
		}
	}

	/**
	 * Calls a stored procedure: the inputs bind first, then the outputs of the given SQL types,
	 * whose values come back in order.
	 */
	public Object[] callExecute(final String execName, final Object[] ins, final Integer[] outs) {
		return execute(new HibernateCallback<Object[]>() {
			public Object[] doInHibernate(Session session) throws HibernateException, SQLException {
				// Null ins or outs count as none: two ins and one out give the call text {call
				// name(?,?,?)}.
				int inCount = ins == null ? 0 : ins.length;
				int outCount = outs == null ? 0 : outs.length;
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < inCount + outCount; i++) {
					marks.append(i == 0 ? "?" : ",?");
				}
				Connection conn = session.connection();
				CallableStatement call = conn.prepareCall("{call " + execName + "(" + marks + ")}");
				try {
					for (int i = 0; i < inCount; i++) {
						// JDBC parameters count from 1, so input i binds at position i + 1.
						call.setObject(i + 1, ins[i]);
					}
					for (int i = 0; i < outCount; i++) {
						// Outputs follow the inputs: with two inputs, outs[0] registers at
						// position 3 under its java.sql.Types code.
						call.registerOutParameter(inCount + i + 1, outs[i]);
					}
					call.execute();
					Object[] result = new Object[outCount];
					for (int i = 0; i < outCount; i++) {
						result[i] = call.getObject(inCount + i + 1);
					}
					return result;
				} finally {
					// Closing in finally releases the statement even when execute throws; the
					// connection itself is left to the session.
					call.close();
				}
			}
		});
	}
}
