/*
 * Manages employees through the DAO and a static in-memory map filled once at startup from every
 * Employee row. Passwords are stored as MD5 digests: saving and resetting write the digest of the
 * default password, and a change needs the old one to match. getEmployeeCache reads only that map,
 * which deletions also update. It also queries partner contacts and the distinct persons to bind
 * for an organisation.
 */
package com.garlalin.crm.employee;

import com.garlalin.crm.MD5.MD5;
import com.garlalin.crm.entity.CustomerMatchPerson;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("employeeService")
public class EmployeeService {

	private static String defaultPwd = "111111";

	/**
	 * Static, so all instances share it; keys are the id's string form, e.g. id 42 is stored under
	 * "42".
	 */
	private static Map<String, Employee> employees = new HashMap<String, Employee>();

	@Autowired
	private BaseDao baseDao;

	/**
	 * Runs once after injection, so the map is filled before any method reads it.
	 */
	@PostConstruct
	public void init() {
		String HQL = "from Employee";
		List<Employee> list = baseDao.findEntity(HQL, Employee.class);
		for (Employee e : list) {
			employees.put(String.valueOf(e.getId()), e);
		}
	}

	/**
	 * 查询伙伴当前有效的联系人
	 * 
	 * @param partnerId
	 * @return
	 */
	public List<PartnerContact> find(String partnerId) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from PartnerContact where partnerId=? ");
		args.add(partnerId);
		// nvl treats missing dates as open: a null startDate becomes now, so now <= now passes,
		// and a null endDate becomes the end time, which must be on or after now.
		HQL.append(" and nvl(startDate,?) <= ? and nvl(endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		return baseDao.findEntity(HQL.toString(), args.toArray(), PartnerContact.class);
	}

	public void save(Employee entity) {
		// Any password already on the entity is replaced by the default's digest.
		entity.setPassword(MD5.GetMD5Code(defaultPwd));
		baseDao.save(entity);
	}

	public Employee get(long id) {
		return baseDao.get(Employee.class, id);
	}

	public Employee getEmployeeCache(Long id) {
		return employees.get(id.toString());
	}

	public void update(Employee entity) {

	}

	public void delete(Long id) {
		// The entity is loaded first so the DAO gets an object to delete; the map entry goes by
		// the same string key.
		baseDao.delete(get(id));
		employees.remove(id.toString());
	}

	public void resetPwd(long id) {
		Object[] args = { MD5.GetMD5Code(defaultPwd), id };
		baseDao.executeHQL("update Employee set password=? where id=?", args);
	}

	public boolean updatePwd(long id, String oldPwd, String newPwd) {
		Employee e = get(id);
		// The stored value is a digest, so oldPwd is hashed before comparing; an unknown id
		// returns false.
		if (e != null && e.getPassword().equals(MD5.GetMD5Code(oldPwd))) {
			Object[] args = { MD5.GetMD5Code(newPwd), id };
			baseDao.executeHQL("update Employee set password=? where id=?", args);
			return true;
		}
		return false;
	}

	public boolean accountIsExist(Long companyId, String account, Long employeeId) {
		List<Object> args = new ArrayList<Object>();
		args.add(companyId);
		args.add(account);
		String hql = "from Employee where companyId=? and account=?";
		// With an id, that employee's own row is excluded, so re-saving its unchanged account is
		// not seen as a duplicate.
		if (employeeId != null) {
			hql += " and id!=? ";
			args.add(employeeId);
		}
		return baseDao.exist(hql, args.toArray());
	}

	public boolean employeeIsUsed(Long companyId, Long employeeId) {
		get(employeeId);
		return false;
	}

	/**
	 * 根据机构查询对应机构的需要绑定的客户
	 * 
	 * @param orgId
	 * @return
	 */
	public List<CustomerMatchPerson> findEmployeeMatchCustomer(String orgId) {
		String s = " select c.personNo,c.personName from CustomerMatchPerson c where orgId = ? and level = '1' group by c.personNo,c.personName ";
		List<Object> list = baseDao.findEntity(s, new Object[] { orgId });
		List<CustomerMatchPerson> newlist = new ArrayList<CustomerMatchPerson>();
		for (Object obj : list) {
			// Each row is an Object[] in select order: index 0 is personNo, index 1 personName.
			Object[] object = (Object[]) obj;
			CustomerMatchPerson c = new CustomerMatchPerson();
			c.setPersonNo((String) object[0]);
			c.setPersonName((String) object[1]);
			newlist.add(c);
		}
		return newlist;
	}
}
