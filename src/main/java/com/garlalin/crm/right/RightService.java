package com.garlalin.crm.right;

import com.garlalin.crm.view.Employee;

import javax.servlet.http.HttpServletRequest;

/**
 * 公共权限方法
 * 
 *
 */
public interface RightService {
	/**
	 * 判断用户有否功能权限
	 * @param userId
	 * @param funCode
	 * @return
	 */
	public boolean hasRightByUser(String userId,String funCode);

	/**
	 * 判断用户有否功能权限
	 * @param funCode
	 * @return
	 */
	public boolean hasRightByUser(String funCode);

	
	/**
	 * 功能权限范围
	 * @param userId
	 * @param funCode
	 * @return
	 */
	public RangeRight getRightByUser(String userId,String funCode);
	
	/**
	 * Fills the session attribute "functions", which the one-argument hasRightByUser reads instead
	 * of querying the database.
	 */
	public void cacheRights(HttpServletRequest request, Employee emp);

}
