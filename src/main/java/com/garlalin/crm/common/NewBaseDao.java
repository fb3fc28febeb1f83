/*
 * Persistence contract for entity writes, one at a time or by list, for reads by HQL or native SQL
 * with optional paging, for count queries, for Page objects that pair one slice of rows with a
 * total, and for a stored procedure call.
 */
package com.garlalin.crm.common;

import com.garlalin.framework.util.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface NewBaseDao {
    public <T> boolean save(T object);

    public <T> boolean update(T object);

    public <T> boolean delete(T object);

    public <T> boolean saveAll(List<T> object);

    public <T> boolean updateAll(List<T> object);

    public <T> boolean deleteAll(List<T> object);

    public <T> boolean deleteById(Serializable id, Class<T> clazz);

    public <T> Integer updateByHql(String hql, List<Object> args);

    public <T> Page findPageByHql(String hql, List<Object> args, int pageNo, int pageSize);

    /**
     * pageNo counts from 1; in NewBaseDaoImpl a pageNo or pageSize of 0 or less returns all rows.
     */
    public <T> List<T> findByHql(String sql, List<Object> args, int pageNo, int pageSize);

    public <T> List<T> findByHql(String sql, List<Object> args);

    public <T> List<T> findByHql(String sql);

    Page findPageBySql(String sql, List<Object> args, int pageNo, int pageSize);

    /**
     * Native SQL rows come back as maps from column alias to value.
     */
    List<Map<String, Object>> findBySql(String sql, List<Object> args, int pageNo, int pageSize);

    List<Map<String, Object>> findBySql(String sql, List<Object> args);

    List<Map<String, Object>> findBySql(String sql);

    public <T> int queryByHqlForInt(String hql, List<Object> args);

    public <T> int queryByHqlForInt(String hql);

    int queryBySqlForInt(String sql, List<Object> args);

    int queryBySqlForInt(String sql);

    public <T> T findByHqlUnique(String sql, List<Object> args);

    /**
     * 执行存储过程
     */
    public <T> Map<String, Object> executeProcedure(String procedureName, Object... args);

    <T> List<T> findBySql(String sql, List<Object> args, Class<T> clazz);

    public Page findPageBySql(String sql, List<Object> args, int pageNo, int pageSize, Class clazz);
}
