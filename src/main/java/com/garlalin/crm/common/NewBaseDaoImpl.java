/*
 * Implements NewBaseDao on Spring's HibernateTemplate, injected through the setter. Each query
 * runs inside a HibernateCallback on the template's session and binds the args list to the ?
 * markers by position, starting at 0. When both pageNo and pageSize are positive, it pages from
 * row (pageNo - 1) * pageSize. The page methods first run a count over the same query and args
 * through commconQuery, then fetch one slice, and wrap both in a Page. Failures are wrapped in
 * DatabaseException by runtimeException.
 */
package com.garlalin.crm.common;

import com.garlalin.framework.exception.DatabaseException;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class NewBaseDaoImpl implements NewBaseDao {

    /**
     * Set by setHibernateTemplate; every method reads it, so it must be injected before any call.
     */
    private HibernateTemplate hibernateTemplate;

    public final void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    public final HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    /**
     * Only builds the exception, carrying the cause's message and the cause itself; the exception
     * is raised only where a caller throws the returned value.
     */
    private DatabaseException runtimeException(Exception e) {
        return new DatabaseException(e.getMessage(), e);
    }

    /**
     * Runs two queries with the same args, a count over the whole SQL and then the page. With 45
     * matching rows, pageNo 3 and pageSize 20, the Page gets total 45 and rows 41 to 45.
     */
    @Override
    public Page findPageBySql(String sql, List<Object> args, int pageNo, int pageSize) {
        int count = this.queryBySqlForInt(sql, args);
        List list = this.findBySql(sql, args, pageNo, pageSize);
        Page page = new Page(list, pageNo, pageSize, count);
        return page;
    }

    @Override
    public List<Map<String, Object>> findBySql(final String sql, final List<Object> args, final int pageNo, final int pageSize) {
        try {
            return getHibernateTemplate().execute(new HibernateCallback<List<Map<String, Object>>>() {
                @Override
                public List<Map<String, Object>> doInHibernate(Session session) throws HibernateException, SQLException {
                    // ALIAS_TO_ENTITY_MAP turns each row into a map keyed by the select list's
                    // column aliases.
                    Query query = session.createSQLQuery(sql).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
                    if (args != null) {
                        // The list order must match the ? markers: args entry i fills the marker
                        // at position i.
                        for (int i = 0; i < args.size(); i++) {
                            query.setParameter(i, args.get(i));
                        }
                    }

                    // 分页
                    if (pageNo > 0 && pageSize > 0) {
                        // pageNo 3 with pageSize 20 skips 40 rows and returns at most 20.
                        query.setFirstResult((pageNo - 1) * pageSize);
                        query.setMaxResults(pageSize);
                    }
                    List list = query.list();
                    // Numbers come back as BigDecimal, as Oracle returns them.
                    for (Object row : list) {
                        for (Map.Entry<String, Object> cell : ((Map<String, Object>) row).entrySet()) {
                            // Any other numeric value is rebuilt from its decimal text and written
                            // back into the row map in place, e.g. Long 12 becomes BigDecimal 12.
                            // BigDecimal values and non-numbers are left as they are.
                            if (cell.getValue() instanceof Number && !(cell.getValue() instanceof BigDecimal)) {
                                cell.setValue(new BigDecimal(cell.getValue().toString()));
                            }
                        }
                    }
                    return list;
                }

            });
        } catch (Exception e) {
            // The exception built here is thrown, so a failed query raises rather than returning
            // null.
            throw this.runtimeException(e);
        }

    }

    @Override
    public List<Map<String, Object>> findBySql(String sql, List<Object> args) {
        // A pageNo and pageSize of 0 turn paging off, so all rows come back.
        return this.findBySql(sql, args, 0, 0);
    }

    @Override
    public List<Map<String, Object>> findBySql(String sql) {
        return this.findBySql(sql, null);
    }

    @Override
    public <T> boolean save(T object) {
        try {
            // A failed save is raised as DatabaseException.
            getHibernateTemplate().save(object);
            return true;
        } catch (Exception e) {
            throw runtimeException(e);
        }
    }

    @Override
    public <T> boolean update(T object) {
        try {
            getHibernateTemplate().update(object);
            return true;
        } catch (Exception e) {
            runtimeException(e);
            return false;
        }
    }

    @Override
    public <T> boolean delete(T object) {
        try {
            getHibernateTemplate().delete(object);
            return true;
        } catch (Exception e) {
            runtimeException(e);
            return false;
        }
    }

    @Override
    public <T> boolean saveAll(List<T> object) {
        try {
            // Each row goes through save, which raises on failure, so one bad row stops the loop
            // and the failure is raised to the caller.
            for (Object o : object) {
                save(o);
            }
            return true;
        } catch (Exception e) {
            throw runtimeException(e);
        }
    }

    @Override
    public <T> boolean updateAll(List<T> object) {
        try {
            for (Object o : object) {
                update(o);
            }
            return true;
        } catch (Exception e) {
            runtimeException(e);
            return false;
        }
    }

    @Override
    public <T> boolean deleteAll(List<T> object) {
        try {
            for (Object o : object) {
                delete(o);
            }
            return true;
        } catch (Exception e) {
            runtimeException(e);
            return false;
        }
    }

    @Override
    public <T> boolean deleteById(Serializable id, Class<T> clazz) {
        // Loads the entity by id and passes it to delete; when no row has that id, null is passed
        // on.
        Object o = (Object) getHibernateTemplate().get(clazz, id);
        return this.delete(o);
    }

    @Override
    public <T> Page findPageByHql(String hql, List<Object> args, int pageNo, int pageSize) {
        // The count query is the HQL as rewritten by getTotalCountHql, bound with the same args.
        int total = this.queryByHqlForInt(hql, args);
        List<T> list = this.findByHql(hql, args, pageNo, pageSize);
        Page page = new Page(list, pageNo, pageSize, total);
        return page;
    }

    @Override
    public <T> List<T> findByHql(final String sql, final List<Object> args, final int pageNo, final int pageSize) {
        try {

            return getHibernateTemplate().execute(new HibernateCallback<List<T>>() {
                @Override
                public List<T> doInHibernate(org.hibernate.Session session) throws HibernateException, SQLException {

                    // The text is parsed as HQL, not native SQL.
                    Query query = session.createQuery(sql);
                    if (args != null) {
                        for (int i = 0; i < args.size(); i++) {
                            query.setParameter(i, args.get(i));
                        }
                    }

                    // 分页
                    if (pageSize > 0 && pageNo > 0) {
                        query.setFirstResult((pageNo - 1) * pageSize);
                        query.setMaxResults(pageSize);
                    }
                    List list = query.list();
                    return list;
                }

            });
        } catch (Exception e) {
            throw runtimeException(e);
        }

    }

    @Override
    public <T> T findByHqlUnique(String sql, List<Object> args) {
        // Requests page 1 of size 1, so at most one row is loaded; returns null when nothing
        // matches.
        List<T> list = this.findByHql(sql, args, 1, 1);
        if (Beans.isNotEmpty(list)) {
            return list.get(0);
        } else {
            return null;
        }
    }

    @Override
    public <T> List<T> findByHql(String hql, List<Object> args) {
        return this.findByHql(hql, args, 0, 0);
    }

    @Override
    public <T> List<T> findByHql(String hql) {
        // No arguments and no paging; the template runs the HQL as given.
        return (List<T>) this.getHibernateTemplate().find(hql, null);
    }

    @Override
    public <T> int queryByHqlForInt(String hql, List<Object> args) {

        // true selects the HQL rewrite inside commconQuery.
        return this.commconQuery(hql, args, true);

    }

    @Override
    public <T> int queryByHqlForInt(String hql) {
        return this.queryByHqlForInt(hql, null);
    }

    @Override
    public int queryBySqlForInt(String sql, List<Object> args) {
        return this.commconQuery(sql, args, false);
    }

    @Override
    public int queryBySqlForInt(String sql) {
        return this.queryBySqlForInt(sql, null);
    }

    /**
     * Turns a query into its row count. HQL goes through getTotalCountHql, and native SQL is
     * wrapped, e.g. "select id from a order by id" becomes "select count(*) from (select id from a
     * order by id) t". The same args are bound, and the single result is read as an Integer
     * through its text.
     */
    private int commconQuery(final String sql, final List<Object> args, final boolean isHql) {

        try {
            return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                @Override
                public Integer doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query = null, tmp = null;
                    if (isHql) {
                        String countHql = getTotalCountHql(sql);
                        tmp = session.createQuery(countHql);
                    } else {
                        String countSql = new StringBuilder("select count(*) from (").append(sql).append(") t").toString();
                        tmp = session.createSQLQuery(countSql);
                    }
                    if (Beans.isNotEmpty(args)) {
                        for (int i = 0; i < args.size(); i++) {
                            tmp.setParameter(i, args.get(i));
                        }
                    }
                    query = tmp;
                    // 查询总记录数
                    Object obj = query.uniqueResult();
                    // A result that Beans.isNotEmpty rejects counts as 0.
                    if (Beans.isNotEmpty(obj)) {
                        return Integer.valueOf(obj.toString());

                    }
                    return Integer.valueOf("0");
                }
            });
        } catch (Exception e) {
            // A failed count raises, so a page never reports a total of 0 because of an error.
            throw runtimeException(e);
        }

    }

    /**
     * Drops everything before the first "from" and from the first "order by", e.g. "select a from
     * A a order by a.x" becomes "select count(*) from A a ". The words are found in any case,
     * and a "from" inside a subquery or string literal also matches.
     */
    private String getTotalCountHql(String hql) {
        // Lowercasing with Locale.ENGLISH keeps the keyword search independent of the default
        // locale's case rules.
        int sql_from = hql.toLowerCase(Locale.ENGLISH).indexOf("from");
        int sql_orderby = hql.toLowerCase(Locale.ENGLISH).indexOf("order by");
        String countStr = "";
        if (sql_orderby > 0) {
            countStr = new StringBuilder("select count(*) ").append(hql.substring(sql_from, sql_orderby)).toString();
        } else {
            countStr = new StringBuilder("select count(*) ").append(hql.substring(sql_from)).toString();
        }
        return countStr;
    }

    @Override
    public <T> Integer updateByHql(final String hql, final List<Object> args) {
        try {
            return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
                @Override
                public Integer doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query = session.createQuery(hql);
                    if (Beans.isNotEmpty(args)) {
                        for (int i = 0; i < args.size(); i++) {
                            query.setParameter(i, args.get(i));
                        }
                    }
                    // executeUpdate runs the HQL update or delete and returns the number of rows
                    // it changed.
                    return query.executeUpdate();
                }
            });
        } catch (Exception e) {
            throw runtimeException(e);
        }
    }

    @Override
    public <T> Map<String, Object> executeProcedure(String procedureName, Object... args) {
        // Uses the session bound to the current context rather than a template callback.
        Session session = hibernateTemplate.getSessionFactory().getCurrentSession();
        boolean result = false;
        PreparedStatement st;
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            st = session.connection().prepareStatement("{call cx_sale_order_iface_pvt.DSS_RETURN_IFACE_TO_CRM('T')}");
            result = st.execute();
            // The flag ends true whenever execute returns without throwing, whatever execute
            // reports about a result set; a caught HibernateException or SQLException leaves it
            // false.
            result = true;
        } catch (HibernateException | SQLException e) {
            result = false;
            e.printStackTrace();
        }

        // Callers read the outcome from the "flag" key of the returned map.
        map.put("flag", result);

        return map;

    }

    @Override
    public <T> List<T> findBySql(String sql, List<Object> args, Class<T> clazz) {
        return this.findBySql(sql, args, 0, 0, clazz);
    }

    /**
     * addEntity maps each row to clazz, so the SQL has to select the columns that entity is mapped
     * to.
     */
    private <T> List<T> findBySql(final String sql, final List<Object> args, final int pageNo, final int pageSize, final Class<T> clazz) {
        try {
            return getHibernateTemplate().execute(new HibernateCallback<List<T>>() {

                @SuppressWarnings("unused")
                @Override
                public List<T> doInHibernate(Session session) throws HibernateException, SQLException {
                    SQLQuery query = session.createSQLQuery(sql);
                    if (args != null) {
                        for (int i = 0; i < args.size(); i++) {
                            query.setParameter(i, args.get(i));
                        }
                    }
                    // 分页
                    if (pageNo > 0 && pageSize > 0) {
                        query.setFirstResult((pageNo - 1) * pageSize);
                        query.setMaxResults(pageSize);
                    }

                    List<T> result = query.addEntity(clazz).list();

                    return result;
                }
            });
        } catch (Exception e) {
            runtimeException(e);
            return null;
        }
    }

    /**
     * Same count-then-slice pattern as the map version, with the rows returned as clazz entities.
     */
    @Override
    public Page findPageBySql(String sql, List<Object> args, int pageNo, int pageSize, Class clazz) {
        int count = this.queryBySqlForInt(sql, args);
        List list = this.findBySql(sql, args, pageNo, pageSize, clazz);
        return new Page(list, pageNo, pageSize, count);
    }
}
