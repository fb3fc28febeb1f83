/*
 * Handles create, list, edit, update and delete for roles under /role, scoped to the current
 * employee's partner. The form views are rendered from templates. Save, update and delete take a
 * JSON body and answer with a Result. The audit fields are stamped from the logged-in employee
 * before each call is handed to RoleService.
 */
package com.garlalin.crm.role;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.io.IOException;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/role")
public class RoleController extends BaseController {
	@Autowired
	EmployeeService service;
	@Autowired
	RoleService roleService;
	@Autowired
	SystemOrgService systemOrgService;
	

	@RequestMapping(value = "/list.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String list(String name, Model model,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno) {
		Employee e = getCurrentEmployee();
		// account stays null for employees who are not super users. RoleService.getList then adds
		// a "creatorId is not null" filter, so those employees never see roles that have no
		// creator.
		String account = null;
		boolean superMan = systemOrgService.isSuperMan(e);
		if (superMan){
			account = e.getAccount();
		}
		Page list = roleService.getList(e.getCurrentPartner().getId(), name, account, pageno);
		model.addAttribute("superMan", superMan);
		model.addAttribute("role", list);
		model.addAttribute("role", list);
		model.addAttribute("name", name);

		return "role/list.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add() {
		return "role/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result save(@Valid @RequestBody RoleUse role) {
		Employee e = getCurrentEmployee();
		// The organization id always comes from the session partner, so any value in the posted
		// body is overwritten.
		role.setOrganizationId(e.getCurrentPartner().getId());
		role.fillInitData(e);
		roleService.save(role);
		return getSuccessResult(null);
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(String id, Model model) {

		RoleUse cxAwkRoleUse = roleService.findById(id);

		model.addAttribute("cxAwkRoleUse", cxAwkRoleUse);
		return "role/update.ftl";
	}	

	
	@RequestMapping(value = "/update.do", method = { RequestMethod.GET,
	RequestMethod.POST })
	@ResponseBody
	public Result update(@Valid @RequestBody RoleUse form) throws IOException {

		Employee e = getCurrentEmployee();
		// Only the last-update fields are set here. RoleService.update copies just these and the
		// name, type, description and showId onto the stored role, and ignores every other field
		// of the form.
		form.setLastUpdBy(e.getId());
		form.setLastUpd(DateUtils.now());
		roleService.update(form);
		return getSuccessResult(null);
	}	
	
	
	@RequestMapping(value = "/delete.do", method = { RequestMethod.GET,
			RequestMethod.POST })
		@ResponseBody
		public Result delete(@Valid @RequestBody RoleUse form) throws IOException {
			// isExist is true when any RoleC row references this role id. The role is then not
			// deleted, and an AppException with code "1501" is raised instead.
			boolean isExist = roleService.isExist(form.getId());
			if (isExist){
				throw new AppException("1501");
			}
			roleService.delete(form);
			
			return getSuccessResult(null);
		}	

}
