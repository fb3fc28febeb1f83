/*
 * Serves the CRM's budget screens over Spring MVC. It lists, applies for, views and audits
 * budgets, and maintains a budget's breakdown items at the organization, channel, big area, area,
 * employee and customer levels, plus a combined list. Each handler reads the logged-in employee or
 * the request data and hands persistence to BudgetService. It then either fills the Model and
 * returns a FreeMarker template name, or returns a Result as JSON. The edit POST handlers share
 * one order: delete the ids in delIds, compare per-key sums of the submitted items against sums
 * from budgetVaildateService, throw AppException "0010" on a mismatch, and only then call
 * addAndupdate.
 */
package com.garlalin.crm.budget;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Uses getCurrentEmployee and getSuccessResult from BaseController. Apart from the two injected
 * services it keeps no state, so handlers share data only through those services.
 */
@Controller
@RequestMapping("/budget")
public class BudgetController extends BaseController {
	/**
	 * Loads, pages and saves budgets and budget items for every handler in this controller.
	 */
	@Autowired
	private BudgetService service;
	/**
	 * Supplies the per-key sums that the edit POST handlers compare before saving: stored sums
	 * from getOrgMapDB and getOrgMapDB2, and sums of a submitted item list from
	 * getChannelCountAmount.
	 */
	@Autowired
	BudgetVaildateService budgetVaildateService;

	/**
	 * 费用申请
	 * 
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("/list.do")
	public String myapplys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") BudgetCondition con, Model model) {
		return findAllBudgets(pageno, con, model);
	}

	/**
	 * The service picks the page from the condition, the current employee and pageno, which is 1
	 * when the request omits it.
	 */
	private String findAllBudgets(int pageno, BudgetCondition condition, Model model) {
		Employee e = this.getCurrentEmployee();
		Page budgets = service.findAllBudgets(condition, e, pageno);
		// startDate gives the template the current time, and the filter is put back under the name
		// condition so the search form can show the submitted values.
		model.addAttribute("startDate", DateUtils.now());
		model.addAttribute("me", e);
		model.addAttribute("budgets", budgets);
		model.addAttribute("condition", condition);
		return "budget/list.ftl";
	}

	/**
	 * 费用申请页
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model) {

		Employee me = this.getCurrentEmployee();
		Budget budget = null;
		// An empty or missing id means a new application; otherwise the stored budget is loaded
		// and shown for editing.
		if (StringUtils.isEmpty(id)) {
			budget = new Budget();
		} else {
			budget = service.getBudgetById(id);
		}
		// Runs for both new and loaded budgets, so the form always receives the data fillInitData
		// derives from the current employee.
		budget.fillInitData(me);
		model.addAttribute("id", id);
		// Holds the four-digit year from the yyyy pattern; the template must read it under the
		// exact name curentYear.
		model.addAttribute("curentYear", DateUtils.formartDate(new Date(), "yyyy"));
		model.addAttribute("me", me);
		model.addAttribute("budget", budget);
		return "budget/apply.ftl";
	}

	/**
	 * 费用申请
	 * 
	 * @param budget
	 * @param type
	 * @return
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody Budget budget, String type, BindingResult errors,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();

		// validateBudget judges the budget together with the current employee. On false nothing is
		// stored, and AppException 9230 carries the target name and year in its message.
		boolean flag = service.validateBudget(budget, me);
		if (false == flag) {
			throw new AppException("9230", budget.getTargetName() + " " + budget.getYear());
		}

		// Runs after validation. The state is then taken straight from the type request parameter.
		budget.fillInitData(me);
		budget.setState(type);
		// A blank id means the budget has never been stored, so it is added; any other id updates
		// the existing record.
		if (StringUtils.isEmpty(budget.getId())) {
			service.addBudget(budget, me);
		} else {
			service.updateBudget(budget, me);
		}
		return this.getSuccessResult(null);
	}

	/**
	 * 删除
	 */
	@RequestMapping("/del")
	@ResponseBody
	public Result del(String id, Model model) {
		// The response is a success Result whenever del returns without throwing.
		service.del(id);
		return this.getSuccessResult(null);
	}

	/**
	 * 审核查看
	 * 
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/audits.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String audits(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") BudgetCondition con, Model model) {
		Employee me = this.getCurrentEmployee();
		// The service chooses the audit list from the filter, the page number and the current
		// employee; the page is exposed to the template as budgets.
		Page audits = service.findBudgetAudits(con, pageno, me);
		model.addAttribute("condition", con);
		model.addAttribute("me", me);
		model.addAttribute("budgets", audits);
		return "budget/audits.ftl";
	}

	@RequestMapping(value = "/audit.do", method = RequestMethod.GET)
	public String audit(String id, Model model) {
		Employee me = this.getCurrentEmployee();
		// Loads the budget for the audit form; this GET changes no state.
		Budget budget = service.getBudgetById(id);
		model.addAttribute("me", me);
		model.addAttribute("budget", budget);
		return "budget/audit.ftl";
	}

	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(String id, String state, String remark, Model model) {
		// Only the pass and notpass values of ShopEnum.ApproveState are kept. Any other state
		// string, such as a misspelled one, becomes notpass before saving, so an unexpected value
		// can reject a budget but never approve it.
		if (!state.equals(ShopEnum.ApproveState.pass.getValue())
				&& !state.equals(ShopEnum.ApproveState.notpass.getValue()))
			state = ShopEnum.ApproveState.notpass.getValue();
		Employee me = this.getCurrentEmployee();
		// Passes the decision, the auditing employee and the free-text remark to the service for
		// the given budget id.
		service.saveAudit(id, state, me, remark);
		return this.getSuccessResult(null);
	}

	/**
	 * 查看费用定义
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String viewBudget(String id, Model model) {
		Budget budget = service.getBudgetById(id);
		model.addAttribute("budget", budget);
		// hideaudit is set to true only for view.ftl; the audit page does not receive this flag.
		model.addAttribute("hideaudit", true);
		return "budget/view.ftl";
	}

	/**
	 * 定义行组织
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("orgList.do")
	public String get_orgList(BudgetItemCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		// The condition goes back to the page as con, so the template can reuse its filter values
		// together with the page.
		Page page = service.getOrgPage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/orgList.ftl";
	}

	@RequestMapping(value = "orgEdit.do", method = RequestMethod.GET)
	public String get_orgAdd(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getItems(con);
		// fastjson serializes the items into a JSON string, so the edit template receives text
		// rather than a Java list.
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/orgEdit.ftl";
	}

	@RequestMapping(value = "orgEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result get_postEdit(@Valid @RequestBody Budget budget, BindingResult errors, Model model,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		// delIds is a comma-separated id list, and each id is deleted before the checks and the
		// save; for example "a,b" deletes a, then b. The deletes run first, so stored sums read
		// below are taken after them.
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证 渠道金额小于等于组织金额
		BudgetItemCondition con = new BudgetItemCondition();
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 1);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 1);
		// For each key in the submitted sums, the save is refused when the submitted sum is below
		// the stored sum. For example, 800 against a stored 1000 fails, while 1000 or 1200 passes.
		// Keys with no stored sum are skipped.
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null)
				if (entry.getValue() < dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行组织定义金额不能小于渠道定义金额上限。");
		}

		// Reached only after every check has passed; the returned Result carries the budget id to
		// the page.
		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 定义渠道
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("channelList.do")
	public String channel_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			BudgetItemCondition con, Model model) {

		// Same list pattern as orgList.do, with rows taken from getChannelPage.
		Page page = service.getChannelPage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/channelList.ftl";
	}

	@RequestMapping(value = "channelEdit.do", method = RequestMethod.GET)
	public String get_cahnnelAdd(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getChannels(con);
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/channelEdit.ftl";
	}

	@RequestMapping(value = "channelEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_ChannelEdit(@Valid @RequestBody Budget budget, BindingResult errors, Model model,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证
		BudgetItemCondition con = new BudgetItemCondition();
		// Limits the stored sums read below to this budget.
		con.setBudgetId(budget.getId());
		// 1 渠道金额小于等于组织金额
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 1);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 1);
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null) {
				if (entry.getValue() > dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行定义金额,超出组织定义金额上限。");
			} else {
				throw new AppException("0010", entry.getKey() + "在组织未定义。");
			}
		}
		// 2 渠道金额大于等于大区金额
		Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 2);
		Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(budget.getList(), 2);
		for (Map.Entry<String, Double> entry : map2.entrySet()) {
			if (dbMap2.get(entry.getKey()) != null)
				if (entry.getValue() < dbMap2.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行渠道定义金额不能小于大区定义金额上限。");
		}

		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 定义大区
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("bigAreaList.do")
	public String bigArea_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			BudgetItemCondition con, Model model) {

		Page page = service.getBigAreaPage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/bigAreaList.ftl";
	}

	@RequestMapping(value = "bigAreaEdit.do", method = RequestMethod.GET)
	public String get_bigArea(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getBigAreas(con);
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/bigAreaEdit.ftl";
	}

	@SuppressWarnings("unchecked")
	@RequestMapping(value = "bigAreaEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_bigAreaEdit(@Valid @RequestBody Budget budget, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证
		BudgetItemCondition con = new BudgetItemCondition();
		con.setBudgetId(budget.getId());

		// 1 大区金额小于等于渠道金额
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 2);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 2);
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null) {
				if (entry.getValue() > dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行定义金额,超出渠道定义金额上限。");
			} else {
				throw new AppException("0010", entry.getKey() + "在渠道未定义。");
			}
		}
		// 2 大区金额大于等于区域金额
		Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 3);
		Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(budget.getList(), 3);
		for (Map.Entry<String, Double> entry : map2.entrySet()) {
			if (dbMap2.get(entry.getKey()) != null)
				if (entry.getValue() < dbMap2.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行大区定义金额不能小于区域定义金额上限。");
		}

		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 定义区域
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("areaList.do")
	public String area_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			BudgetItemCondition con, Model model) {

		Page page = service.getAreaPage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/areaList.ftl";
	}

	@RequestMapping(value = "areaEdit.do", method = RequestMethod.GET)
	public String get_area(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getAreas(con);
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/areaEdit.ftl";
	}

	@RequestMapping(value = "areaEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_areaEdit(@Valid @RequestBody Budget budget, BindingResult errors, Model model,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证
		BudgetItemCondition con = new BudgetItemCondition();
		con.setBudgetId(budget.getId());
		// 1 区域金额小于等于大区金额
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 3);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 3);
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null) {
				if (entry.getValue() > dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行定义金额,超出大区定义金额上限。");
			} else {
				throw new AppException("0010", entry.getKey() + "在大区未定义。");
			}
		}
		// 2 区域金额大于等于人员金额
		Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 4);
		Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(budget.getList(), 4);
		for (Map.Entry<String, Double> entry : map2.entrySet()) {
			if (dbMap2.get(entry.getKey()) != null)
				if (entry.getValue() < dbMap2.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行区域定义金额不能小于人员定义金额上限。");
		}

		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 定义客户
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("customerList.do")
	public String customer_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			BudgetItemCondition con, Model model) {

		Page page = service.getCustomerPage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/customerList.ftl";
	}

	@RequestMapping(value = "customerEdit.do", method = RequestMethod.GET)
	public String get_customer(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getCustomers(con);
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/customerEdit.ftl";
	}

	@RequestMapping(value = "customerEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_customerEdit(@Valid @RequestBody Budget budget, BindingResult errors, Model model,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证 金额小于等于人员的金额
		BudgetItemCondition con = new BudgetItemCondition();
		con.setBudgetId(budget.getId());
		// 人员列表小计
		List<BudgetItem> Items = service.getEmployees(con);
		// addAll changes budget.getList() itself, so the appended employee items are also in the
		// list that reaches addAndupdate.
		budget.getList().addAll(Items);
		// Only an upper-bound check runs at level 4. Every key must have a stored value, the
		// combined sum may not exceed it, and no lower bound is checked.
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 4);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 4);
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null) {
				if (entry.getValue() > dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行定义金额,超出区域定义金额上限。");
			} else {
				throw new AppException("0010", entry.getKey() + "在区域未定义。");
			}

		}

		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 定义人员
	 * 
	 * @param con
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping("employeeList.do")
	public String employee_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			BudgetItemCondition con, Model model) {

		Page page = service.getEmployeePage(con, pageno);

		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/employeeList.ftl";
	}

	@RequestMapping(value = "employeeEdit.do", method = RequestMethod.GET)
	public String get_employees(BudgetItemCondition con, Model model) throws Exception {
		List<BudgetItem> Items = service.getEmployees(con);
		model.addAttribute("items", JSON.toJSONString(Items));
		model.addAttribute("con", con);
		return "budget/employeeEdit.ftl";
	}

	@RequestMapping(value = "employeeEdit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_employeeEdit(@Valid @RequestBody Budget budget, BindingResult errors, Model model,
			HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		if (StringUtils.isNotEmpty(budget.getDelIds())) {
			for (String id : budget.getDelIds().split(",")) {
				service.delete(id);
			}
		}
		// 添加后验证 金额小于等于区域的金额
		BudgetItemCondition con = new BudgetItemCondition();
		con.setBudgetId(budget.getId());
		// 客户列表小计
		List<BudgetItem> Items = service.getCustomers(con);
		budget.getList().addAll(Items);
		Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 4);
		Map<String, Double> map = budgetVaildateService.getChannelCountAmount(budget.getList(), 4);
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			if (dbMap.get(entry.getKey()) != null) {
				if (entry.getValue() > dbMap.get(entry.getKey()))
					throw new AppException("0010", entry.getKey() + ",该行定义金额,超出区域定义金额上限。");
			} else {
				throw new AppException("0010", entry.getKey() + "在区域未定义。");
			}

		}
		service.addAndupdate(budget, me);
		return this.getSuccessResult(budget.getId());
	}

	/**
	 * 删除
	 * 
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping("orgDel.do")
	public String delete(BudgetItemCondition con, Model model) {
		// The item is not removed; it is loaded, marked with state "-1" and written back.
		BudgetItem item = service.getItem(con.getId());
		item.setState("-1");
		service.updateItem(item);
		// delState selects the list to return to: "1" channel, "2" big area, "3" area, "4"
		// employee, "5" customer. An empty or any other value falls through to the organization
		// list. budgetId and budgetState travel in the redirect query so the list reopens on the
		// same budget.
		if (StringUtils.isNotEmpty(con.getDelState())) {
			if (con.getDelState().equals("1"))
				return "redirect:channelList.do?budgetId=" + con.getBudgetId() + "&budgetState="
						+ con.getBudgetState();
			else if (con.getDelState().equals("2")) {
				return "redirect:bigAreaList.do?budgetId=" + con.getBudgetId() + "&budgetState="
						+ con.getBudgetState();

			} else if (con.getDelState().equals("3")) {
				return "redirect:areaList.do?budgetId=" + con.getBudgetId() + "&budgetState=" + con.getBudgetState();

			} else if (con.getDelState().equals("4")) {
				return "redirect:employeeList.do?budgetId=" + con.getBudgetId() + "&budgetState="
						+ con.getBudgetState();

			} else if (con.getDelState().equals("5")) {
				return "redirect:customerList.do?budgetId=" + con.getBudgetId() + "&budgetState="
						+ con.getBudgetState();

			}
		}

		return "redirect:orgList.do?budgetId=" + con.getBudgetId() + "&budgetState=" + con.getBudgetState();
	}

	/**
	 * 定义合计
	 * 
	 * @param con
	 * @param model
	 * @param pageno
	 * @return
	 */
	@RequestMapping("allList.do")
	public String get_allList(BudgetItemCondition con, Model model,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno) {
		// 获取所有的分页,再根据类型排序
		Page page = service.getAllPage(con, pageno);
		// Only this page's rows are reordered below; the result is then written back into the same
		// page.
		List<BudgetItem> list = page.getList();

		List<BudgetItem> allList = new ArrayList<BudgetItem>();
		List<BudgetItem> chanList = new ArrayList<BudgetItem>();
		List<BudgetItem> bigList = new ArrayList<BudgetItem>();
		List<BudgetItem> areaList = new ArrayList<BudgetItem>();
		List<BudgetItem> cusList = new ArrayList<BudgetItem>();
		// subType starts from the first row, so that row does not trigger a flush. On an empty
		// page it stays empty and the loop never runs.
		String subType = "";
		if (list.size() > 0)
			subType = list.get(0).getSubType();

		for (BudgetItem budgetItem : list) {

			// Rows are grouped into runs of equal subType, in page order. When the subType
			// changes, the finished run's buffered channel, big-area, area and customer rows are
			// flushed in that order before the new run starts.
			if (!subType.equals(budgetItem.getSubType())) {
				allList.addAll(chanList);
				allList.addAll(bigList);
				allList.addAll(areaList);
				allList.addAll(cusList);
				chanList = new ArrayList<BudgetItem>();
				bigList = new ArrayList<BudgetItem>();
				areaList = new ArrayList<BudgetItem>();
				cusList = new ArrayList<BudgetItem>();
				subType = budgetItem.getSubType();
			}
			// A row's level is decided by the first blank id. A row with no channel id goes to the
			// output at once, ahead of its run's buffered rows, so a run [channel C, org O, area
			// A] comes out as O, C, A. A row with every id set falls through to the customer
			// bucket.
			if (budgetItem.getChannelId() == null || "".equals(budgetItem.getChannelId())) {
				allList.add(budgetItem);
				continue;
			}

			if (budgetItem.getBigareaId() == null || "".equals(budgetItem.getBigareaId())) {
				chanList.add(budgetItem);
				continue;
			}
			if (budgetItem.getAreaId() == null || "".equals(budgetItem.getAreaId())) {
				bigList.add(budgetItem);
				continue;
			}
			if (budgetItem.getCustomerId() == null || "".equals(budgetItem.getCustomerId())) {
				areaList.add(budgetItem);
				continue;
			}
			cusList.add(budgetItem);

		}
		// Flushes the last run, since no subType change follows it.
		allList.addAll(chanList);
		allList.addAll(bigList);
		allList.addAll(areaList);
		allList.addAll(cusList);

		// Replaces the page's rows with the reordered list before the page reaches the template.
		page.setList(allList);
		model.addAttribute("page", page);
		model.addAttribute("con", con);

		return "budget/allList.ftl";
	}

}
