/*
 * Packs a native SQL string, its positional arguments and a row cap into a Spring
 * HibernateCallback whose doInHibernate binds through BaseDao.bind and returns the raw row list.
 */
package com.garlalin.framework.dao;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Runs a native SQL query with positional arguments; maxResults 0 returns every row.
 */
public class SQLHibernateCallback implements HibernateCallback<List<?>> {

	private final String sql;
	private final Object[] args;
	private final int maxResults;

	public SQLHibernateCallback(String sql, Object[] args, int maxResults) {
		this.sql = sql;
		this.args = args;
		this.maxResults = maxResults;
	}

	@Override
	public List<?> doInHibernate(Session session) throws HibernateException, SQLException {
		Query query = session.createSQLQuery(sql);
		BaseDao.bind(query, args);
		// A cap of zero or less leaves every row in; unlike BaseDao's SQL helpers, the rows are
		// not converted to BigDecimal.
		if (maxResults > 0) {
			query.setMaxResults(maxResults);
		}
		return query.list();
	}
}
