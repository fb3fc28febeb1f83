/*
 * Reads and writes log records through the shared BaseDao: saveLog stores one entity, find builds
 * a paged HQL query over Log rows, and the three report methods build native SQL counts over the
 * CX_AWK_LOG_F table for one day. Each query method grows its query text and its positional
 * argument list side by side, so every appended "?" must be matched by exactly one added argument,
 * in the same order. Optional filters are added only when the given string is non-empty, so a null
 * or empty value means no filter.
 */
package com.garlalin.crm.log;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.entity.Log;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("logService")
public class LogService {
	
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Persists the entity as given; no checks or defaults are applied here.
	 */
	public void saveLog(Log entiry){
		baseDao.save(entiry);
		
	}
	public Page find(LogCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The organization filter is always applied, using the auto_orgId config value, so only
		// rows of the configured organization come back; the leading "1=1" lets each optional
		// clause start with "and".
		hql.append(" from Log where 1=1 and orgId = ? ");	
		args.add(ConfigFactory.get().get("auto_orgId"));
		if(StringUtils.isNotEmpty(condition.getIsError())){
			hql.append(" and isError = ? ");
			args.add(condition.getIsError());
		}
		if(StringUtils.isNotEmpty(condition.getLoginName())){
			hql.append(" and loginName like ? ");
			// Wraps the trimmed value in % wildcards for a contains match: " admin " becomes
			// "%admin%".
			args.add(new StringBuilder("%").append(condition.getLoginName().trim()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(condition.getModel())){
			hql.append(" and model like ? ");
			args.add(new StringBuilder("%").append(condition.getModel().trim()).append("%").toString());
		}
		
		hql.append(" order by startDate desc ");
		// Row size and page number pass straight from the condition to the DAO's paging.
		Page page = baseDao.search(hql.toString(), args.toArray(), condition.getRowsize(), condition.getPageno());
		return page;
	}
	
	public List<Object[]> reportHour(String day,String model){
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		args.add(day);
		// t_hour supplies the list of hours and is outer-joined (Oracle (+) syntax) to the
		// per-hour counts, so hours with no log rows still appear, with nvl turning their missing
		// count into 0.
		sb.append(" select t2.hour hour,nvl(t1.ct,0) num  from t_hour t2,  ")
		.append(" (")
		.append(" select count(*) ct,t.hour from CX_AWK_LOG_F t  ")
		.append(" where 1=1 and t.day=?   ");
		if(StringUtils.isNotEmpty(model)){
			sb.append("  and  t.model= ? ");
			args.add(model);
		}
		sb.append(" group by t.hour ) t1 ")
		.append(" where t2.hour=t1.hour(+) ")
		.append(" order by t2.hour  ");
		return baseDao.findBySql(sb.toString(), args.toArray());
	}
	
	
	/**
	 * Counts the day's log rows per model, optionally limited to one hour, busiest model first.
	 */
	public List<Object[]> reportModer(String day,String hour){
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		args.add(day);
		sb.append(" select  t.model, count(*) ct from CX_AWK_LOG_F t ")
		.append(" where 1=1  ")
		.append(" and t.day=?  ");
		if(StringUtils.isNotEmpty(hour)){
			sb.append(" and t.hour= ? ");
			args.add(hour);
		}
		sb.append(" group by t.model   ")
		.append(" order by count(*) desc   ");
		return baseDao.findBySql(sb.toString(), args.toArray());
	}
	
	
	/**
	 * Counts the day's log rows per oper value, optionally narrowed by model and hour; the
	 * argument order day, model, hour matches the placeholder order.
	 */
	public List<Object[]> reportOper(String day,String model,String hour){
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		args.add(day);
		sb.append(" select  t.oper, count(*) ct from CX_AWK_LOG_F t ")
		.append(" where 1=1  ")
		.append(" and t.day=?  ");
		if(StringUtils.isNotEmpty(model)){
			sb.append(" and t.model = ? ");
			args.add(model);
		}
		if(StringUtils.isNotEmpty(hour)){
			sb.append(" and t.hour = ? ");
			args.add(hour);
		}
		sb.append(" group by t.oper   ")
		.append(" order by count(*)  desc   ");
		return baseDao.findBySql(sb.toString(), args.toArray());
	}

}
