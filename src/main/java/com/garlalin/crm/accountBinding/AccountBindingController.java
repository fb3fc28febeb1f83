/*
 * Serves the account binding pages: listing groups page by page, editing one group as JSON grid
 * data, deleting a group, and importing groups from an uploaded Excel file. Each handler delegates
 * to AccountBindingService and returns either a FreeMarker template path or, for the edit POST, a
 * JSON Result. Groups are identified by a relevance code. The save handler generates that code
 * when it is absent and stamps it, with the current employee's organization, onto every submitted
 * binding.
 */
package com.garlalin.crm.accountBinding;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.AccountBinding;
import com.garlalin.crm.intRuleControl.IntRuleControlCondition;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.UUIDUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *  账户关联实体web入口类
 */
@Controller
@RequestMapping("accountBinding")
public class AccountBindingController extends BaseController{
	@Autowired
	AccountBindingService accountBindingService;

	/**
	 * 响应分页账户关联实体信息
	 * @param con 账户关联实体查询条件
	 * @param model 视图对象
	 * @return 页面视图地址
	 */
	@RequestMapping("/list.do")
	public String list(AccountBindingCondition con,Model model){
		// The page's list holds one AccountBindingCondition per group rather than raw bindings, so
		// the template reads relevanceCode and accountBindings from each item.
		Page page = accountBindingService.getPage(con);
		model.addAttribute("page", page);
		model.addAttribute("con", con);
		return "accountBinding/list.ftl";
	}

	/**
	 *  响应维护账户关联实体信息的维护页面
	 * @param relevanceCode 关联标识码
	 * @param model 视图对象
	 * @param request 请求对象
	 * @return 页面视图地址
	 */
	@RequestMapping(value="/edit.do",method=RequestMethod.GET)
	public String editPartner(String relevanceCode,Model model,HttpServletRequest request){
		// With a blank code the page opens empty, for creating a new group; otherwise the group's
		// current members are serialized with fastjson for the grid.
		if(StringUtils.isNotBlank(relevanceCode)){
			List<AccountBinding> list = accountBindingService.getByRelevanceCode(relevanceCode);
			model.addAttribute("rowGridData", JSON.toJSONString(list));
			model.addAttribute("relevanceCode", relevanceCode);
		}
		return "accountBinding/edit.ftl";
	}

	/**
	 * 保存维护的账户关联实体
	 * @param con 账户关联实体查询条件
	 * @return 保存结果对象
	 * @throws Exception 业务异常
	 */
	@RequestMapping(value="/edit.do",method=RequestMethod.POST)
	public @ResponseBody Result itemParams(@Valid @RequestBody AccountBindingCondition con) throws Exception{
		List<AccountBinding> list = con.getAccountBindings();
		Employee employee = getCurrentEmployee();
		String relevanceGroup = con.getRelevanceCode();
		// A missing code means a new group, so a fresh id is generated and all submitted rows
		// share it; saveOrUpdate relies on the first row's group to delete the old members.
		if(StringUtils.isEmpty(relevanceGroup)){
			relevanceGroup = UUIDUtils.getId();
		}
		for(AccountBinding accountBinding : list){
			// The organization always comes from the logged-in employee's current partner,
			// overriding whatever the client sent.
			accountBinding.setOrgId(employee.getCurrentPartner().getOrganizationid());
			accountBinding.setRelevanceGroup(relevanceGroup);
		}
		// A conflicting account makes saveOrUpdate throw AppException, which propagates out of
		// this handler instead of reaching the success result.
		accountBindingService.saveOrUpdate(list);
		return getSuccessResult(null);
	}

	/**
	 * 删除账户关联实体
	 * @param relevanceCode 关联标识码
	 * @param model 视图对象
	 * @return 页面视图地址
	 */
	@RequestMapping("/del.do")
	public String del(@RequestParam(value="relevanceCode",required=false)String relevanceCode,Model model){
		// Removes every binding that shares this code, then redirects back to the list page.
		accountBindingService.del(relevanceCode);
		return "redirect:list.do";
	}

	/**
	 * 响应批量导入账户关联实体Excle信息维护页面
	 * @return 页面视图地址
	 * @throws Exception 业务异常
	 */
	@RequestMapping(value="/intoExcel.do",method=RequestMethod.GET)
	public String intoExcel() throws Exception{
		return "accountBinding/excel.ftl";
	}

	/**
	 * 批量导入账户关联实体
	 * @param condition 查询条件
	 * @param request 请求对象
	 * @param model 视图对象
	 * @return 页面视图地址
	 */
	@RequestMapping(value="/intoExcel.do",method=RequestMethod.POST)
	public String upload(IntRuleControlCondition condition,HttpServletRequest request,Model model){
		List<IUploadFile> list = uploadFile(request,"accountBinding");
		Employee emp = getCurrentEmployee();
		condition.setEm(emp);
		String rtn = null;
		// Only the first uploaded file is read; with no file the handler falls through to the
		// success response.
		if(list.size()>0){
			IUploadFile file = list.get(0);
			// 读取excel中账户关联实体的信息
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// 保存账户关联实体信息
			List<String> errorList = accountBindingService.saveExcel(datas , emp.getCurrentPartner().getOrganizationid());
			// Errors are still wrapped in a success Result, so the page tells the outcomes apart
			// by payload: a JSON array string of messages versus the literal "true:".
			if(errorList.size()>0){

				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));

				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}

		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
}
