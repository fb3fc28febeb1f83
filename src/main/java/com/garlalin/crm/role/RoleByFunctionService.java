/*
 * Stores and removes RoleF rows, the link between a role and a function along with its data range.
 * delete drops all of a role's rows in one bulk HQL statement, which the controller runs before
 * saving the new set.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.entity.RoleF;
import com.garlalin.framework.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("roleByFunctionService")
public class RoleByFunctionService {

	@Autowired
	private BaseDao baseDao;

	@Transactional
	public void save(RoleF roleF) {

		baseDao.save(roleF);

	}
	
	public List<RoleF> getList(String roleId) {

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from RoleF where roleId=?");
		
		args.add(roleId);
		return baseDao.findEntity(hql.toString(), args.toArray(),RoleF.class);
	}

	public void delete(String roleId){
		Object[] args = {roleId} ;
		baseDao.executeHQL("delete RoleF where roleId=?", args);
	}
}
