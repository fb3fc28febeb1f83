/*
 * Manages employee records through the DAO and keeps a static map of every employee loaded once
 * after injection, keyed by id as a decimal string. The get method reads from the database, while
 * getEmployeeCache reads from that map. Delete removes an employee from both; save and the
 * password methods write only to the database. Passwords are stored as MD5 digests, and both save
 * and reset store the digest of the class default.
 */
package com.garlalin.crm.employee;

import com.garlalin.crm.MD5.MD5;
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
	private static String defaultPwd="111111";
	/**
	 * Static, so one map is shared by every instance; its keys come from String.valueOf of the id.
	 */
	private static Map<String, Employee> employees = new HashMap<String, Employee>();
	@Autowired
	private BaseDao baseDao;

	@PostConstruct
	public void init() {
		String HQL = "from Employee";
		List<Employee> list = baseDao.findEntity(HQL, Employee.class);
		for (Employee e : list) {
			employees.put(String.valueOf(e.getId()), e);
		}
	}

	public List<PartnerContact> find(String partnerId) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from PartnerContact where partnerId=? ");
		args.add(partnerId);
		// nvl treats a missing startDate as now and a missing endDate as DateUtils.getEndTime(),
		// so a contact with no dates counts as current; the four arguments bind in the order now,
		// now, end time, now.
		HQL.append(" and nvl(startDate,?) <= ? and nvl(endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());

		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());

		return baseDao.findEntity(HQL.toString(), args.toArray(),
				PartnerContact.class);
	}

	public void save(Employee entity) {
		// 保存用户
		entity.setPassword(MD5.GetMD5Code(defaultPwd));
		baseDao.save(entity);
	}

	public Employee get(long id) {
		Employee entity = (Employee) baseDao.get(Employee.class, id);
		return entity;
	}

	/**
	 * 读取
	 * 
	 * @param employeeId
	 * @return
	 */
	public Employee getEmployeeCache(Long employeeId) {
		// employeeId must be non-null; an id absent when init ran returns null.
		return employees.get(employeeId.toString());
	}

	public void update(Employee entity) {

	}

	public void delete(Long id) {
		baseDao.delete(this.get(id));
		// Uses the same string key form as init, so the cached entry is found.
		employees.remove(id.toString());
	}
	
	/**
	 * 重置密码
	 * @param id
	 */
	public void resetPwd(long id){
		Object[] args = { MD5.GetMD5Code(defaultPwd), id };
		baseDao.executeHQL("update Employee set password=? where id=?", args);
	}
	
	/**
	 * 修改密码，若原始密码错误,则返回false
	 * @param id
	 */
	public boolean updatePwd(long id, String oldPwd,String newPwd) {
		Employee e = this.get(id);
		// Compares the stored digest with the MD5 of oldPwd, so the plain old password is never
		// stored.
		if(e == null || !e.getPassword().equals(MD5.GetMD5Code(oldPwd))){
			return false;
		}
		
		Object[] args = { MD5.GetMD5Code(newPwd), id };
		baseDao.executeHQL("update Employee set password=? where id=?", args);
		return true;
	}

	/**
	 * 账号是否已经存在
	 * 
	 * @param partnerId
	 *            公司
	 * @param account
	 *            账号
	 * @param id
	 *            人员ID
	 * @return
	 */
	public boolean accountIsExist(Long partnerId, String account,
			Long id) {
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(account);
		String hql = "from Employee where companyId=? and account=?";
		// When editing, id excludes the employee's own row, so keeping an unchanged account does
		// not count as a duplicate.
		if (id != null) {
			hql += " and id!=? ";
			args.add(id);
		}

		boolean isExist = baseDao.exist(hql, args.toArray());
		return isExist;
	}

	/**
	 * 是否已经被使用
	 * 
	 * @param partnerId
	 * @param employeeId
	 * @return
	 */
	public boolean employeeIsUsed(Long partnerId, Long employeeId) {
		this.get(employeeId);
		return false;
	}
}
