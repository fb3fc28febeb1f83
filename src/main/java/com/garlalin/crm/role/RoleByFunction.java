/*
 * Spring MVC controller under /impower that shows and saves which functions a role may use. list
 * puts the root functions, the role, and the role's existing RoleF rows keyed by function id into
 * the model for the powerlist template. add replaces the role's RoleF rows with the submitted
 * entries, skipping those without a function id, then redirects to the role list.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.Function;
import com.garlalin.crm.entity.RoleF;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.crm.function.FunctionService;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping( value = "/impower" )
public class RoleByFunction extends BaseController {
	@Autowired
    EmployeeService service;
	
	@Autowired
	RoleService roleService;
	
	@Autowired
	FunctionService functionService; 
	
	@Autowired
	RoleByFunctionService roleByFunctionService;
	
	@Autowired
	SystemOrgService systemOrgService;
	
	/**
	 * id is the role id; it selects both the role's grants and the role record and is echoed back
	 * to the page.
	 */
	@RequestMapping( value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST} )
	public String list(String id, Model model){
		Employee e = getCurrentEmployee();
		e.getId();
		
		//判断是否是超级管理员无
		boolean flag = systemOrgService.isSuperMan(e);
		if(flag){
		}
		List<Function> list = functionService.getRootList(null);
		model.addAttribute("function",list);
		
		
		List<RoleF> rolefList = roleByFunctionService.getList(id);
		for (RoleF rolef : rolefList) {
			System.out.println(rolef.getRoleId()+":"+rolef.getFunctionId());
		}
		// Keyed by function id so the template can look up each function's grant directly; if two
		// rows share a function id, the later one in the list wins.
		Map<String,RoleF> roleFMap = new HashMap<String,RoleF>();
		for(int i = 0;i<rolefList.size();i++){
			roleFMap.put(rolefList.get(i).getFunctionId(), rolefList.get(i));
		}
		
		RoleUse role = roleService.findById(id);
		model.addAttribute("role", role);
		model.addAttribute("roleFMap", roleFMap);
		model.addAttribute("id", id);
		return "role/powerlist.ftl";
	}
	
	@RequestMapping( value = "/add.do", method = { RequestMethod.GET,RequestMethod.POST } )
	public String add(RoleFForm ffList,String roleId, Model model){
		Employee e = getCurrentEmployee();
		// Old grants are deleted only when at least one entry is submitted; a missing or empty
		// list leaves the role's existing grants untouched.
		if(ffList.getRoleData()!=null&&ffList.getRoleData().size()>0){
			int s = ffList.getRoleData().size();
			// All existing grants for roleId are removed before saving, so the submitted list
			// replaces the old set rather than merging with it.
			roleByFunctionService.delete(roleId);
			RoleF roleF = null;
			for(int i=0;i<s;i++){
				// Entries without a function id save no row, so they also drop out of the replaced
				// set.
				if(ffList.getRoleData().get(i).getFunctionId() != null) {
				roleF = new RoleF();
				// Every audit field comes from the current employee and the current time, and the
				// modification count starts at zero.
				roleF.setCreatedBy(e.getId());
				roleF.setCreated(DateUtils.now());
				roleF.setDbLastUpd(DateUtils.now());
				roleF.setLastUpdBy(e.getId());
				roleF.setLastUpd(DateUtils.now());
				roleF.setModificationNum(0l);
				roleF.setConflictId("11");
				roleF.setLastupdateDt(DateUtils.now());
				roleF.setLastupdatorId(e.getId());
				roleF.setCreateDt(DateUtils.now());
				roleF.setCreatorId(e.getId());
				roleF.setFunctionId(ffList.getRoleData().get(i).getFunctionId());
				roleF.setRoleId(roleId);
				roleF.setRange(ffList.getRoleData().get(i).getRange());
				roleByFunctionService.save(roleF);
				}
			}
		}
		return redirect("/role/list.do");
	}
}
