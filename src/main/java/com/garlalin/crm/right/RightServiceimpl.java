/*
 * Answers function-permission questions by joining functions to role grants and role-user links.
 * The two-argument methods query the database on every call for a given user. cacheRights loads
 * all of a user's function codes once into the session attribute "functions". The single-argument
 * hasRightByUser reads only that map, so cacheRights must have run earlier in the same session.
 */
package com.garlalin.crm.right;

import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 权限管理service
 * 
 *
 */
@Service("rightService")
public class RightServiceimpl implements RightService{

	@Autowired
	private BaseDao baseDao;
	
	@SuppressWarnings("rawtypes")
	public boolean hasRightByUser(String userId, String funCode) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Date date = new Date();
		// The WHERE conditions on rc keep only joined rows, so a function counts once for each
		// role that links it to the user through a link that started before now.
		HQL.append(" select count(*) from cx_awk_function f left join cx_awk_role_f rf ");
		HQL.append(" on rf.function_id = f.row_id left join cx_awk_role_c rc ");
		HQL.append(" on rf.role_id = rc.role_id where rc.user_id = ? ");
		HQL.append(" and rc.start_date <?  and f.function_code = ?");
		args.add(userId);
		args.add(date);
		args.add(funCode);
		Object object = baseDao.findBySql(HQL.toString(),args.toArray());
		// The count arrives as the first row of the native result and is cast to BigDecimal; a
		// count of 2 from two roles still yields true.
		BigDecimal bd=(BigDecimal)((List) object).get(0);
        if(bd.intValue()>0)return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public boolean hasRightByUser(String funCode) {
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		Map<String,Set<String>> codes= (Map<String,Set<String>>) request.getSession().getAttribute("functions");
		// Every stored set holds exactly one element, so any code present in the map passes.
		if(codes.get(funCode) != null && codes.get(funCode).size() != 0){
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("rawtypes")
	public RangeRight getRightByUser(String userId, String funCode) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Date date = new Date();
		HQL.append(" select rf.range from cx_awk_function f left join cx_awk_role_f rf ");
		HQL.append(" on rf.function_id = f.row_id left join cx_awk_role_c rc ");
		HQL.append(" on rf.role_id = rc.role_id where rc.user_id = ? ");
		HQL.append(" and rc.start_date <?  and f.function_code = ?");
		args.add(userId);
		args.add(date);
		args.add(funCode);
		List<Object[]> object = baseDao.findBySql(HQL.toString(),args.toArray());
		// When several roles grant the function, only the first row's range is used; no row gives
		// null rather than RangeRight.NULL.
		if(object.size()>0){
			RangeRight rr = RangeRight.getRangeRight(object.get(0).toString());
			 return rr;    
		}
		return null;
	}
	
	public void cacheRights(HttpServletRequest request, Employee emp) {
		Map<String,Set<String>> codes = new HashMap<String,Set<String>>();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Unlike the two checks above, this query has no start_date condition.
		HQL.append(" select f.function_code,f.FUTURE_PARAMETER from cx_awk_function f left join cx_awk_role_f rf ");
		HQL.append(" on rf.function_id = f.row_id left join cx_awk_role_c rc ");
		HQL.append(" on rf.role_id = rc.role_id where rc.user_id = ? ");
		args.add(emp.getId());
		List<Object[]> objects = baseDao.findBySql(HQL.toString(), args.toArray());
		for(Object[] obj:objects){
			Set<String> set = new HashSet<String>();
			String code = (String)obj[0];
			set.add((String)obj[1]);
			// A code returned by several rows keeps only the last row's FUTURE_PARAMETER, because
			// each row replaces the set.
			codes.put(code,set);
		}
		request.getSession().setAttribute("functions", codes);
	}



}
