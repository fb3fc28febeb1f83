/*
 * Runs SQL through a Spring JdbcTemplate and adds paging by wrapping the caller's query. One
 * statement counts all rows of the query, another picks the rows of the requested page by rownum,
 * and the two results are joined into a Page. The template must be set through setJdbcTemplate
 * before any call.
 */
package com.garlalin.crm.common;

import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * spring jdbc帮助类
 */
public class SpringJdbcBaseDaoImpl  {
	/**
	 * This is null until setJdbcTemplate runs, and every query method dereferences it.
	 */
	protected JdbcTemplate  jdbcTemplate;
	
	/**
	 * 通过sql分页查询
	 * @param sql
	 * @param args
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public Page findPageBySql(String sql,List<Object> args,int pageNo,int pageSize){
		StringBuilder sb = new  StringBuilder();
		// Wraps the whole query as a subquery, so the count matches the rows the query would
		// return before paging.
		sb.append("select count(1) from (").append(sql).append(") ");
		// An empty args list runs the count without bind values, so the same args serve both the
		// count and the page query.
		int totalRecord = Beans.isEmpty(args) ? 
				jdbcTemplate.queryForObject(sb.toString(),Integer.class)
				:jdbcTemplate.queryForObject(sb.toString(), args.toArray(), Integer.class);
		
		// findBySql accepts a null or empty args, as the count step does.
		List list = findBySql(sql, args, pageNo, pageSize);
		
		// totalRecord counts every row of sql, while list holds only the requested page.
		Page p = new Page(list, pageNo, pageSize, totalRecord);
		return p;
	}
	
	/**
	 * 通过sql分页查询
	 * @param sql
	 * @param args
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public  List<Map<String,Object>> findBySql(String sql,List<Object> args,int pageNo,int pageSize){
		String pageSql = getPageSql(sql, pageNo, pageSize);
		return Beans.isEmpty(args) ? jdbcTemplate.queryForList(pageSql)
				: jdbcTemplate.queryForList(pageSql, args.toArray());
	}
	
	/**
	 * 根据传入的sql查询
	 * @param sql
	 * @return
	 */
	public List<Map<String,Object>> findBySql(String sql,List<Object> args){
		// Unlike the paged overload, args goes straight to toArray, so args must not be null here.
		return jdbcTemplate.queryForList(sql,args.toArray());
		
	}
	
	public List<Map<String,Object>> findBySql(String sql){
		return jdbcTemplate.queryForList(sql);
		
	}
	public  <T> void  batchUpdateBySql(String sql,List<Object[]> args){
		jdbcTemplate.batchUpdate(sql,args);
	}
	
	public void executeSql(String sql){
		jdbcTemplate.execute(sql);		
	}
	
	private String getPageSql(String sql,int pageNo,int pageSize){
		// Pages are 1-based: pageNo 3 with pageSize 10 gives startIndex 21 and endIndex 30, so
		// rows 21 to 30 are kept.
		int startIndex = getStartIndex(pageNo, pageSize) + 1;
		int endIndex = pageNo * pageSize;
		StringBuilder sb = new StringBuilder();
		// The inner select stops at endIndex by the rownum pseudo-column and keeps each row's
		// number as rownum_, and the outer select drops the rows before startIndex. The filter on
		// rownum_ has to sit in an outer query, because rownum >= n on its own finds no rows for n
		// above 1.
		sb.append("select * from (")
			.append("select row_.*,rownum rownum_ from ")
			.append("(").append(sql) .append (") row_ where rownum <='")
			.append(endIndex).append("' ) where rownum_ >='").append(startIndex).append("'");
		
		return sb.toString();
	}
	
	private int getStartIndex(int pageNo, int pageSize){
		return (pageNo - 1) * pageSize;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
}
