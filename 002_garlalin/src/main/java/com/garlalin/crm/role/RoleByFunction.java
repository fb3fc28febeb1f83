/*
 * Serves the role-permission screen under /impower. The list action shows the function tree beside
 * a role's current grants, and the add action replaces those grants with what the form submitted.
 * Both read the signed-in employee from the base controller. The list action hands the view the
 * root functions, the role and a map of its RoleF rows, while add hands deleting and saving to
 * RoleByFunctionService and then redirects to the role list.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.base.BaseController;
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
@RequestMapping("/impower")
public class RoleByFunction extends BaseController {
	
	@Autowired
	EmployeeService service;
	
	@Autowired
	RoleService roleService;

	@Autowired 
	FunctionService functionService;
	
	@Autowired
	RoleByFunctionService roleByFunctionService;
	
	@RequestMapping(value="/list.do",method={RequestMethod.GET,RequestMethod.POST})
	public String list(String id , Model model){
		Employee e = getCurrentEmployee();
		String userId = e.getId();
		// An account equal to TEST_USER in any letter case gets a null userId, so getRootList is
		// called without the employee's id.
		if(e.getAccount().toUpperCase().equals("TEST_USER")){
			userId =null;
		}
		List<Function> list = functionService.getRootList(userId);
		model.addAttribute("function", list);
//		role 角色form roleFunction角色权限关系form
		List<RoleF> rolefList = roleByFunctionService.getList(id);
		for(RoleF f : rolefList){
			System.out.println(f.getRoleId()+":"+f.getFunctionId());
		}
		// Keyed by functionId so the template can look up each function's grant and range; if two
		// rows share a functionId, the later one wins.
		Map<String,RoleF> roleFMap=new HashMap<String,RoleF>();
		for(int i=0;i<rolefList.size();i++){
			//以functionId为key
			roleFMap.put(rolefList.get(i).getFunctionId(), rolefList.get(i));
		}
		RoleUse role = roleService.findById(id);
		model.addAttribute("role",role);
		model.addAttribute("roleFMap",roleFMap);
		model.addAttribute("id",id);
		return "role/powerlist.ftl";
	}
	
	@RequestMapping(value="/add.do",method={RequestMethod.GET,RequestMethod.POST})
	public String add(RoleFForm roleData, String roleId,Model model){
		Employee e = getCurrentEmployee();
		if(roleData.getRoleData()!=null && roleData.getRoleData().size()>0){
			int size = roleData.getRoleData().size();
			// Delete-then-insert: every existing grant of the role goes first, and only entries
			// with a functionId are saved back, so unchecked functions lose their grant. When the
			// combined list is empty this branch is skipped and the old grants stay.
			roleByFunctionService.delete(roleId);
			RoleF roleF = null;
			for(int i = 0;i<size;i++){
				if(roleData.getRoleData().get(i).getFunctionId()!=null){//如果前台有选中项
					roleF = new RoleF();
					roleF.setCreatedBy(e.getId());
					roleF.setCreated(DateUtils.now());
					roleF.setDbLastUpd(DateUtils.now());
					roleF.setLastUpdBy(e.getId());
					roleF.setLastUpd(DateUtils.now());
					// Each new row starts with modification count 0, and its creator, updater and
					// timestamps all come from the current employee and the current time.
					roleF.setModificationNum(0l);
					roleF.setConflictId("11");
					roleF.setLastupdateDt(DateUtils.now());
					roleF.setLastupdatorId(e.getId());
					roleF.setCreateDt(DateUtils.now());
					roleF.setCreatorId(e.getId());
					
					roleF.setFunctionId(roleData.getRoleData().get(i).getFunctionId());
					roleF.setRoleId(roleId);
					roleF.setRange(roleData.getRoleData().get(i).getRange());
					roleByFunctionService.save(roleF);
				}
			}
		}
		
		
		return redirect("/role/list.do");
	}
}
