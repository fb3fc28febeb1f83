/*
 * Spring MVC controller for expense balance records under /expbalance, backed by ExpBalanceService
 * plus ExpService for reading expense applications. GET handlers fill the model and return
 * FreeMarker views, while POST and AJAX handlers take or return JSON wrapped in a Result. Add and
 * edit both call service.getAmount when the record has no activity id, before saving or updating.
 */
package com.garlalin.crm.expbalance;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.expapply.ExpService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
@RequestMapping("/expbalance")
public class ExpBalanceController extends BaseController {

	@Autowired
	ExpBalanceService service;
	@Autowired
	ExpService expapplyService;
	
	// 费用列表
	@RequestMapping("/list.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpBalanceCondition con, Model model) {
		Employee me = this.getCurrentEmployee();
		// Set after request binding, so any operatorId sent by the client is replaced with the
		// current employee's id before paging.
		con.setOperatorId(me.getId());
		Page page = service.getPage(con, pageno);
		List<ExpApply> expApplys = service.getList(this.getCurrentEmployee().getId());
		model.addAttribute("expApplys", expApplys);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/list.ftl";
	}
	
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String apply(Model model) {
		Employee me = this.getCurrentEmployee();
		ExpBalance expApply=new ExpBalance();
		// The blank form is prefilled with the current employee as operator and their current
		// partner as supplier.
		expApply.setOperatorId(me.getId());
		expApply.setSupplierId(me.getCurrentPartner().getId());
		model.addAttribute("expApply", expApply);
		return "expbalance/add.ftl"; 
	}
	
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result applyDo(@Valid @RequestBody ExpBalance expApply,HttpServletRequest request, Model model) {
		String budgetItemID = null ;
		// An activity id that is null or empty counts as missing here, so getAmount is called with
		// the full amount before anything is saved; its return value is not used.
		if(StringUtils.isEmpty(expApply.getActivityId()))
		{
			service.getAmount(expApply.getYear(),expApply.getSupplierId(),expApply.getExpensesItemCode(),expApply.getAmount());
		}
		expApply.setOperateDt(new Date());
		// Server-side defaults: state "0", budget target of type "org" pointing at the supplier,
		// source "crm" and business id "1".
		expApply.setState("0");
		expApply.setBudgetTargetType("org");
		expApply.setBudgetTargetId(expApply.getSupplierId());
		expApply.setSource("crm");
		expApply.setBusinessId("1");
		// Only a null activity id is tested here, so an empty string passes the check above but
		// skips this branch.
		if(expApply.getActivityId() == null )//不是活动的预付款
		{
			// budgetItemID is still null at this point, so applyId is set to null.
			expApply.setApplyId(budgetItemID);
		}
		
		service.save(expApply);
		return getSuccessResult(null);
	}

	// 删除申请
	@RequestMapping("/del.do")
	public String del(String id, Model model) {
		service.del(id);
		return redirect("/expbalance/list.do");
	}
	
	@RequestMapping("/del2.do")
	public String del2(String id, Model model) {
		// Unlike del, this passes the id to service.update; both redirect to the list.
		service.update(id);
		return redirect("/expbalance/list.do");
	}
	
	// 查看
	@RequestMapping(value = "/look.do", method = RequestMethod.GET)
	public String look(String id, Model model) {
		ExpBalance expApply = service.get(id);
		List<ExpApply> expApplys = service.getList(this.getCurrentEmployee().getCurrentPartner().getId());
		model.addAttribute("expApplys", expApplys);
		model.addAttribute("expApply", expApply);
		return "expbalance/look.ftl"; 
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(String id, Model model) {
		ExpBalance expApply = service.get(id);
		model.addAttribute("expApply", expApply);
		return "expbalance/edit.ftl"; 
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPost(@Valid @RequestBody ExpBalance expApply,HttpServletRequest request, Model model) {
		// The stored record is loaded first to read its old amount.
		ExpBalance balance = service.getExpBalance(expApply.getId());
		if(StringUtils.isEmpty(expApply.getActivityId()))
		{
			// Only the change in amount is passed, e.g. stored 300 and new 500 gives 200, while
			// lowering it to 100 gives -200.
			service.getAmount(expApply.getYear(),expApply.getSupplierId(),expApply.getExpensesItemCode(),MathUtils.sub(expApply.getAmount(), balance.getAmount()));
		}
		service.update(expApply);
		return getSuccessResult(null);
	}
	
	/**
	 * 获取费用
	 */
	@RequestMapping(value = "/AJAXApply.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result ajaxPartner(String id,HttpServletResponse response) {
		ExpApply expApply = expapplyService.get(id);
		// The record becomes a JSON string with dates as yyyy-MM-dd, so the client gets a string
		// inside the Result, not a nested object.
		String json = JSON.toJSONStringWithDateFormat(expApply,"yyyy-MM-dd");
		return getSuccessResult(json);
	}
}
