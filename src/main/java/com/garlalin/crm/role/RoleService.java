/*
 * Reads and writes RoleUse records through BaseDao, using HQL with positional ? parameters that
 * are matched in order to the args array. RoleC rows are read to tell whether a role is still
 * referenced.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.entity.RoleC;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("roleService")
public class RoleService {
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * personId is matched against organizationId. A non-empty name becomes a substring filter, for
	 * example "adm" is bound as "%adm%". Results come back as one page of Constant.DEFAULT_ROWS
	 * rows.
	 */
	public Page getList(String personId,String name, String account, int pageNo) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from RoleUse u where organizationId=?");
		args.add(personId);
		if (StringUtils.isNotEmpty(name)) {
			hql.append(" and ");
			hql.append(" ( ");
			hql.append(" roleName like ? ");
			hql.append(" ) ");
			args.add("%" + name + "%");
		}
		// An empty account means the caller is not a super user, so roles with a null creatorId
		// are hidden from them.
		if (Beans.isEmpty(account)){
			hql.append(" and creatorId is not null ");
		}
		// to_number makes the sort numeric, so a showId of "10" comes after "9" instead of before
		// "2" as in a text sort.
		hql.append(" order by to_number(showId)");
		Page list = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageNo);
		return list;
	}
	
	/**
	 * Always excludes roles with a null creatorId, and sorts on showId without the to_number
	 * conversion that getList uses.
	 */
	public List<RoleUse> getRole(String partnerId)throws Exception {
		List<Object> args = new ArrayList<Object>();
		String hql = " from RoleUse r where r.organizationId = ? ";
		args.add(partnerId);
		hql+= "  and r.creatorId is not null ";
		hql+= " order by showId ";
		return baseDao.findEntity(hql, args.toArray(),RoleUse.class);	
	}

	public List<RoleUse> getByOrgId(String partnerId) {

		// Returns only roles whose roleType is exactly 'External' within the given organization.
		String hql = "from RoleUse r where r.roleType ='External' and r.organizationId = ?";
		return baseDao.findEntity(hql, new Object[] {partnerId }, RoleUse.class);	
	}

	public void save(RoleUse role) {
		baseDao.save(role);		
	}

	public RoleUse findById(String id) {

		return baseDao.get(RoleUse.class, id);
	}

	/**
	 * Loads the stored entity and copies six fields onto it, so fields of form not named here are
	 * never persisted by this path.
	 */
	public void update(RoleUse form) {

		RoleUse roleUse = baseDao.get(RoleUse.class, form.getId());
		roleUse.setLastUpd(form.getLastUpd());
		roleUse.setLastUpdBy(form.getLastUpdBy());
		roleUse.setRoleName(form.getRoleName());
		roleUse.setRoleType(form.getRoleType());
		roleUse.setRoleDes(form.getRoleDes());
		roleUse.setShowId(form.getShowId());
		baseDao.update(roleUse);
	}

	public void delete(RoleUse form) {

		baseDao.deleteById(RoleUse.class, form.getId());
	}

	public List<RoleC> getRoleByUser(String roleId) {

		String hql = "from RoleC r where roleId = ? ";
		return baseDao.findEntity(hql, new Object[] {roleId }, RoleC.class);	
	}

	public boolean isExist(String roleId){
		List<RoleC> list = getRoleByUser(roleId);
		// A null result from the DAO is treated the same as no references.
		if (list ==null) return false;
		if (list.size()>0) return true;
		return false;
	}
}
