/*
 * Serves the target budget pages under /targetmanage: list, add, edit, view and delete. GET
 * handlers fetch records through the service, put them in the model and return FreeMarker view
 * names. POST handlers take a validated JSON body and reject a record whose target and type
 * already exist by throwing AppException. Otherwise they stamp the record with the current
 * employee, save or update it, and return a success Result. Delete changes the record's state and
 * redirects to the list.
 */
package com.garlalin.crm.targetmanage;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.TargetManage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.util.Page;

import javax.servlet.http.HttpServletRequest;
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
@RequestMapping("/targetmanage")
public class TargetManageController extends BaseController{
	
	/**
	 * Spring injects this; every handler goes through it for lookup, paging and persistence.
	 */
	@Autowired
	TargetManageService targetManagetService;
	
	/**
	 * 经销商目标预算列表页面
	 * @param pageno
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "budgetList.do")
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,TargetManageCondition con,Model model){
		// pageno falls back to 1 when absent; the condition is bound from request parameters and
		// put back into the model so the list page can show the filters that were applied.
		Page page=targetManagetService.getPages(con,pageno);
		model.addAttribute("page", page);
		model.addAttribute("con",con);
		return "targetmanage/budgetList.ftl";
	} 
	
	/**
	 * 经销商目标预算新增页面
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/budgetAdd.do", method = RequestMethod.GET)
	public String add_get(TargetManage targetManage,Model model){
		// The record is bound from any request parameters, so the add form can open pre-filled.
		model.addAttribute("targetManage",targetManage);
		return "targetmanage/budgetAdd.ftl";
	}

	/**
	 * 经销商目标预算新增保存
	 * @param targetManage
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/budgetAdd.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody TargetManage targetManage,Model model, HttpServletRequest request) {
		// Duplicate check on target and type; the id is null because a new record has none, while
		// edit passes the record's own id.
		boolean isExist=targetManagetService.isExist(targetManage.getManagetTarget(),targetManage.getTargetType(),null);
		if(isExist) throw new AppException("5120");
		// Stamping comes after the duplicate check, so a rejected request never reaches save.
		targetManage.fillInitData(getCurrentEmployee());
		targetManagetService.save(targetManage);
		return getSuccessResult(null);
	}
	
	/**
	 * 经销商目标预算编辑页面
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/budgetEdit.do", method = RequestMethod.GET)
	public String edit_get(String id,Model model){
		TargetManage targetManage=targetManagetService.getById(id);
		model.addAttribute("targetManage",targetManage);
		return "targetmanage/budgetEdit.ftl";
	}

	/**
	 * 经销商目标预算编辑保存
	 * @param targetManage
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/budgetEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody TargetManage targetManage,Model model, HttpServletRequest request) {
		// Same duplicate check as add, but with the edited record's id passed in.
		boolean isExist=targetManagetService.isExist(targetManage.getManagetTarget(),targetManage.getTargetType(),targetManage.getId());
		if(isExist) throw new AppException("5120");
		targetManage.fillInitData(getCurrentEmployee());
		targetManagetService.update(targetManage);
		return getSuccessResult(null);
	}
	
	/**
	 * 经销商目标预算查看页面
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/budgetView.do", method = RequestMethod.GET)
	public String view(String id,Model model){
		// Same lookup as the edit page; only the template differs.
		TargetManage targetManage=targetManagetService.getById(id);
		model.addAttribute("targetManage",targetManage);
		return "targetmanage/budgetView.ftl";
	}
	
	/**
	 * 经销商目标预算删除
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "del.do")
	public String del(String id,Model model){
		TargetManage targetManage=targetManagetService.getById(id);
		// Deletion is a state change to "9" followed by update, so the row stays stored. The
		// mapping accepts any HTTP method, and the redirect resolves relative to /targetmanage.
		targetManage.setState("9");
		targetManagetService.update(targetManage);
		return "redirect:budgetList.do";
	}
}
