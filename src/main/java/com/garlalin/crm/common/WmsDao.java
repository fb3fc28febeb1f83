package com.garlalin.crm.common;

import java.util.List;
import java.util.Map;

/**
 * Native SQL reads on the warehouse (WMS) database; its JdbcTemplate is set in the Spring settings.
 */
public class WmsDao extends SpringJdbcBaseDaoImpl {

	/**
	 * Takes an array of arguments, unlike the inherited overload that takes a List.
	 */
	public List<Map<String, Object>> findBySql(String sql, Object[] args) {
		return jdbcTemplate.queryForList(sql, args);
	}
}
