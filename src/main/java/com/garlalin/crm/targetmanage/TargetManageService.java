/*
 * Spring service that reads and writes TargetManage entities through the shared BaseDao. getPages
 * and isExist both build an HQL query that keeps only rows whose state is not '9' and whose
 * manageType is '0'. Each non-empty filter then appends one clause and pushes its value onto args,
 * so the argument order always matches the order of the ? placeholders. save and update hand the
 * entity straight to the DAO.
 */
package com.garlalin.crm.targetmanage;

import com.garlalin.crm.entity.TargetManage;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("targetManageService")
public class TargetManageService {

	@Autowired
	BaseDao baseDao;
	
	public TargetManage getById(String id){
		return baseDao.get(TargetManage.class, id);
	}
	
	public Page getPages(TargetManageCondition con,int pageno){
		String hql = " from TargetManage t where t.state !='9' and t.manageType = '0'";
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isNotEmpty(con.getManagetTarget())){
			hql += "and t.managetTarget = ?";
			args.add(con.getManagetTarget());
		}
		if(StringUtils.isNotEmpty(con.getTargetType())){
			hql +="and t.targetType = ?";
			args.add(con.getTargetType());
		}
		hql += "order by t.created desc ";
		// Returns the page numbered pageno, with at most Constant.DEFAULT_ROWS rows, newest
		// created first.
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public void save(TargetManage tm){
		baseDao.save(tm);
	}
	
	public void update(TargetManage tm){
		baseDao.update(tm);
	}
	
	public boolean isExist(String manageTarget,String targetType,String id){
		boolean isExist = false;
		String hql = " from TargetManage t where t.state <> '9' and t.manageType = '0' ";
		List<Object> args = new ArrayList<Object>();
		// A null or empty filter adds no clause, so with all three empty the check is true
		// whenever any qualifying record exists.
		if(StringUtils.isNotEmpty(manageTarget)){
			hql += " and t.managetTarget = ?";
			args.add(manageTarget);
		}
		if(StringUtils.isNotEmpty(targetType)){
			hql += " and t.targetType = ?";
			args.add(targetType);
		}
		// Passing the record's own id excludes it, so an edit that keeps its target and type is
		// not flagged as a duplicate of itself.
		if(StringUtils.isNotEmpty(id)){
			hql += " and t.id <> ? ";
			args.add(id);
		}
		List<TargetManage> tms = baseDao.findEntity(hql.toString(), args.toArray(), TargetManage.class);
		if(tms.size()>0){
			isExist = true;
		}
		return isExist;
	}
}
