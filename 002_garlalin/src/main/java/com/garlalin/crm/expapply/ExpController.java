/*
 * Spring MVC pages and JSON endpoints under /exp for two record kinds, expense applications and
 * expense balances, each with a paged list, a blank form, a submit, a delete and a detail view.
 * The GET form handlers prefill an unsaved record from the current employee and that employee's
 * current partner, plus the current date and year. The POST handlers take a JSON body and return
 * success at once when the amount is zero. Otherwise they fill in defaults, require a matching
 * budget item through validateCanApply, stamp server-side fields, draw an order number from
 * OrderNoService and save through ExpService.
 */
package com.garlalin.crm.expapply;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExpApplyView;
import com.garlalin.crm.view.ExpBalanceView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/exp")
public class ExpController extends BaseController {

	@Autowired
	ExpService service;

	@Autowired
	OrderNoService orderNoService;
	
	@RequestMapping("/applys.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition con,
			Model model) {
		// The page's list is also passed to getApplyByBalance, so the map only covers applications
		// shown on this page.
		Page page = service.getApplyPage(con, pageno);
		
		//未被使用的报销申请map
		Map<String, String> map = service.getApplyByBalance(page.getList());
		model.addAttribute("map",map);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expapply/applys.ftl";
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(Model model) {
		Employee me = getCurrentEmployee();
		ExpApply expApply = new ExpApply();
		expApply.setOperatorId(me.getId());
		expApply.setSupplierId(me.getCurrentPartner().getId());
		expApply.setOperateDt(DateUtils.now());
		expApply.setYear((long)DateUtils.getYear());
		model.addAttribute("expApply", expApply);
		model.addAttribute("orgName", me.getCurrentPartner().getName());
		return "expapply/apply.ftl";
	}

	/**
	 * Asks ExpService for the budget item matching organization, year, target type, target id and
	 * item code. When none exists it throws AppException "0010" with a message built from the
	 * year, the target name and the cached name of itemCode under "TCBJ_PACT_EXPENSE_TYPE", so the
	 * save never runs.
	 */
	private void validateCanApply(String orgId, Long year, String type, String targetId, String targetName,
			String itemCode) {
		BudgetItem item = service.getBudgetItem(orgId, year, type, targetId, itemCode);
		if (item == null) {
			throw new AppException("0010",
					year + "年 - " + targetName + " - " + Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", itemCode) + " , 并未编制预算");
		}
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	public @ResponseBody
	Result applyDo(@Valid@RequestBody ExpApply expApply, HttpServletRequest request, Model model) {
		Employee me = getCurrentEmployee();
		// An amount of 0 or 0.00 ends the request as a success with no budget check and nothing
		// saved.
		if(expApply.getAmount().doubleValue() == 0.00d) {
			return getSuccessResult(null);
		}
		// For an "org" target the posted target id is replaced by the partner id; this runs before
		// validateCanApply, so the budget lookup uses the partner id.
		if("org".equals(expApply.getBudgetTargetType())) {
			expApply.setBudgetTargetId(me.getCurrentPartner().getId());
		}
		// An empty applyer (null or "") defaults to the current partner id.
		if(StringUtils.isEmpty(expApply.getApplyerId())) {
			expApply.setApplyerId(me.getCurrentPartner().getId());
		}
		//检查该渠道是否给此对象编制了预算
		validateCanApply(me.getCurrentPartner().getOrganizationid(),expApply.getYear(),expApply.getBudgetTargetType(),
				expApply.getBudgetTargetId(),expApply.getBudgetTargetName(),expApply.getExpensesItemCode());
		//补充属性
		expApply.setOperateDt(new Date());
		// State, app and source are fixed here and overwrite any posted values.
		expApply.setState("1");
		expApply.setApp("手工");
		expApply.setSource("csp");
		expApply.setOperatorId(me.getId());
		expApply.setSupplierId(me.getCurrentPartner().getId());
		//生成orderno
		expApply.setNo(orderNoService.maxNo(me.getCurrentPartner().getNo(),"FYSQ"));
		// Saved under the same organization id that was used for the budget check.
		service.saveApply(me.getCurrentPartner().getOrganizationid(),expApply);
		return getSuccessResult(null);
	}
	
	@RequestMapping("/delApply.do")
	public String delApplyDraft(String id,Model model) {
		service.delApply(id);
		return redirect("/exp/applys.do");
	}
	
	//查看费用申请
	@RequestMapping(value = "/viewApply.do", method = RequestMethod.GET)
	public String viewApply(String id, Model model) {
		ExpApplyView expApply = service.getExpApplyView(id);
		model.addAttribute("expApply", expApply);
		return "expapply/viewApply.ftl";
	}

	@RequestMapping("/balances.do")
	public String balances(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition con,
			Model model) {
		// Unlike applys, no extra map is built for the balance list.
		Page page = service.getBalancePage(con, pageno);
		
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expapply/balances.ftl";
	}

	@RequestMapping(value = "/balance.do", method = RequestMethod.GET)
	public String balance(Model model) {
		Employee me = getCurrentEmployee();
		ExpBalance expBalance = new ExpBalance();
		expBalance.setOperatorId(me.getId());
		expBalance.setSupplierId(me.getCurrentPartner().getId());
		expBalance.setOperateDt(DateUtils.now());
		expBalance.setYear((long)DateUtils.getYear());
		model.addAttribute("expBalance", expBalance);
		model.addAttribute("orgName", me.getCurrentPartner().getName());
		return "expapply/balance.ftl";
	}

	@RequestMapping(value = "/balance.do", method = RequestMethod.POST)
	public @ResponseBody
	Result balanceDo(@Valid @RequestBody ExpBalance expBalance, HttpServletRequest request, Model model) {
		Employee me = getCurrentEmployee();
		// Same zero rule as applyDo: a zero amount returns success with nothing checked or saved.
		if(expBalance.getAmount().doubleValue() == 0d) {
			return getSuccessResult(null);
		}
		
		// Defaults follow applyDo: "org" targets take the partner id before the budget check, and
		// an empty applyer falls back to the partner id.
		if("org".equals(expBalance.getBudgetTargetType())) {
			expBalance.setBudgetTargetId(me.getCurrentPartner().getId());
		}
		if(StringUtils.isEmpty(expBalance.getApplyerId())) {
			expBalance.setApplyerId(me.getCurrentPartner().getId());
		}
		//检查该渠道是否给此对象编制了预算
		validateCanApply(me.getCurrentPartner().getOrganizationid(),expBalance.getYear(),expBalance.getBudgetTargetType(),
				expBalance.getBudgetTargetId(),expBalance.getBudgetTargetName(),expBalance.getExpensesItemCode());
		//补充属性
		expBalance.setOperateDt(new Date());
		expBalance.setState("1");
		expBalance.setApp("手工");
		expBalance.setSource("csp");
		expBalance.setOperatorId(me.getId());
		expBalance.setSupplierId(me.getCurrentPartner().getId());
		//生成orderno
		expBalance.setNo(orderNoService.maxNo(me.getCurrentPartner().getNo(),"FYHX"));
		// The number comes from the "FYHX" sequence rather than "FYSQ", and the record goes
		// through saveBalance.
		service.saveBalance(me.getCurrentPartner().getOrganizationid(),expBalance);
		return getSuccessResult(null);
	}

	@RequestMapping("/delBalance.do")
	public String delBalanceDraft(String id,Model model) {
		service.delBalance(id);
		return redirect("/exp/balances.do");
	}
	
	//查看费用报销
	@RequestMapping(value = "/viewBalance.do", method = RequestMethod.GET)
	public String viewBalance(String id, Model model) {
		ExpBalanceView expBalance = service.getExpBalanceView(id);
		model.addAttribute("expBalance", expBalance);
		return "expapply/viewBalance.ftl";
	}
	
	
	@RequestMapping(value = "/selApplys.do", method = RequestMethod.GET)
	public String selApplys(Model model) {
		return "expapply/selApplys.ftl";
	}
	
	@RequestMapping(value = "/selApplyDatas.do", method = RequestMethod.GET,headers = "Accept=application/json,application/xml")
	public @ResponseBody
	Page selApplyDatas(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition condition, Model model) {
		// The flag is set server-side on every call, so this endpoint always queries with
		// isBalanceSel "Y", whatever the request sent.
		condition.setIsBalanceSel("Y");
		return service.getApplyPage(condition, pageno);
	}


}
