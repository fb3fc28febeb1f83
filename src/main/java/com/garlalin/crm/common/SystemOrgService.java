/*
 * Looks up organisation data from the database. It maps a CRM organisation id to its EAS
 * counterpart through a relation table. It also finds an organisation's super user, which
 * isSuperMan then compares with the logged-in employee.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("SystemOrgService")
public class SystemOrgService {
	
	@Autowired 
	BaseDao baseDao;
	
	 /**
	 * 取到eas对应的organizationID
	 * 
	 * @param orgId
	 */
	 public String getEasOrgIdByCrmOrgId(String orgId){
		 // 单引号转义，防止拼接SQL被注入
		 List<Object[]> ids = baseDao.findBySql(new StringBuilder("select EAS_ORG_ID  from cx_crm_eas_orgid_relation where CRM_ORG_ID = '").append(orgId == null ? null : orgId.replace("'", "''")).append("'").toString());
		 // When several rows match, only the first row's value is returned; when none match, the
		 // result is null.
		 if(Beans.isNotEmpty(ids))
			 return StringUtils.objToStr(ids.get(0));
		 else
			 return null;
	}
	
	 /**
	 * 超级用户的查询
	 * 
	 * @param orgId 查找对应的orgId的超级用户
	 */
	public Employee getSuperMan(String orgId){
		StringBuffer HQL = new StringBuffer();// 查询条件
		List<Object> args = new ArrayList<Object>();// 查询条件参数
		HQL.append(" from Employee ");
		// The super user is the employee whose id is stored as lastUpdatorId on a RoleUse row of
		// that organisation that has no creatorId.
		HQL.append(" where id in (select R.lastUpdatorId from RoleUse R where R.organizationId=? and R.creatorId is null) ");
		args.add(orgId);
		return baseDao.findFirstEntity(HQL.toString(), args.toArray(),Employee.class);
	}
	
	/**
	 * 判断登陆的用户是否为超级用户
	 * 
	 * @param me 当前登陆用户
	 * @return Boolean
	 */
	public Boolean isSuperMan(Employee me){
		Boolean superMan = false;
		// The me argument and its current partner must both be non-null, or this call throws.
		Employee employee = getSuperMan(me.getCurrentPartner().getOrganizationid());
		// The emptiness check covers an organisation without such a RoleUse row, so that case
		// returns false instead of calling getId on null.
		if(Beans.isNotEmpty(employee)&&me.getId().equals(employee.getId())){
			superMan = true;
		}
		return superMan;
	}
	
}
