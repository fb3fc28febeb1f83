/*
 * Looks up Employee records for the three login paths through BaseDao. Each path upper-cases the
 * account first, turning a null account into an empty string, so the input's case does not matter.
 * auth hashes the password with MD5 and also requires the employee's first EmployeePartner row to
 * belong to the organization passed as the user's type; auth2 matches the password as given, and
 * noauth matches the account alone.
 */
package com.garlalin.crm.login;

import com.garlalin.crm.MD5.MD5;
import com.garlalin.crm.base.User;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.framework.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("loginService")
public class LoginService {
	
	@Autowired
	private BaseDao baseDao;
	
	public Employee auth(User user){
		String account = user.getAccount()==null?"":user.getAccount().toUpperCase();
		String password = MD5.GetMD5Code(user.getPassword());
		String HQL = "from Employee where account=? and password=?";
		Object[] args = {account,password};
		Employee employee = baseDao.findFirstEntity(HQL, args, Employee.class);
		if(employee!=null ){
			//验证用户的组织是否和所选择的组织一致
			String sql = "from EmployeePartner where personId=? ";
			EmployeePartner partner = baseDao.findFirstEntity(sql, new Object[]{employee.getId()}, EmployeePartner.class);
			// Only the first partner row found is compared, and user.getUserType() must be
			// non-null here because equals is called on it.
			if(partner!=null && user.getUserType().equals(partner.getOrganizationid()))
				return employee;
		}
		return null;
	}
	
	/**
	 * 外系统登录验证
	 * @param user
	 * @return
	 */
	public Employee auth2(User user){
		String account = user.getAccount()==null?"":user.getAccount().toUpperCase();
		String password = user.getPassword();
		String HQL = "from Employee where account=? and password=?";
		Object[] args = {account,password};
		return baseDao.findFirstEntity(HQL, args, Employee.class);
	}
	
	/**
	 * 无权限验证登录
	 */
	public Employee noauth(String account){
		account = account==null?"":account.toUpperCase();
		String HQL = "from Employee where account=?";
		Object[] args = {account};
		return  baseDao.findFirstEntity(HQL, args, Employee.class);
	}
}
