/*
 * Serves the web pages for rebate accounts: add, list, edit, view, delete and the history of each
 * account. Each handler reads the current employee, delegates storage to IntRebatemgService and
 * returns a template name or a Result. list.do and look.do also build a summary of one customer's
 * accounts valid today: totals, remaining balances and counts split between product and gift
 * types.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/intrebatemg")
public class IntRebatemgController extends BaseController {

	@Autowired
	IntRebatemgService intrebatemgservice;

	@Autowired
	ClientService clientService;

	@Autowired
	OrderNoService orderNoService;

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		String orgId = e.getCurrentPartner().getId();
		// bm is the number that orderNoService.maxNo returns for the partner's number and "08"; it
		// is passed to the add form.
		String bm = orderNoService.maxNo(e.getCurrentPartner().getNo(), "08");
		model.addAttribute("bm", bm);
		model.addAttribute("orgId", orgId);
		IntRebatemg intRebatemg = new IntRebatemg();
		model.addAttribute("master", intRebatemg);
		return "intrebatemg/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody IntRebatemg intrebatemg,
			BindingResult errors, Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		intrebatemg.fillInitData(e);
		// The supplier always comes from the session's partner, which overrides any supplierId in
		// the posted body.
		intrebatemg.setSupplierId(e.getCurrentPartner().getId());
		intrebatemgservice.save(intrebatemg);
		return getSuccessResult(null);

	}

	@RequestMapping(value = "/list.do", method = RequestMethod.GET)
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
					   IntRebatemgCondition condition, Model model, HttpServletRequest request) {
		Employee em = getCurrentEmployee();
		// These overwrite any supplierId or userId sent as parameters, so the list is limited to
		// the caller's partner and own id.
		condition.setSupplierId(em.getCurrentPartner().getId());
		condition.setUserId(em.getId());
		model.addAttribute("page", intrebatemgservice.getList(pageno, condition));
		model.addAttribute("condition", condition);

		// 显示客户积分帐户信息
		model.addAttribute("date", new Timestamp((new Date()).getTime()));
		// The summary is built only when a customer is chosen; otherwise the page gets only the
		// paged list.
		if(StringUtils.isNotEmpty(condition.getApplyerId())) {
			List<IntRebatemg> ibs = intrebatemgservice.getlist(
					getCurrentEmployee().getCurrentPartner().getId(),
					condition.getApplyerId(),
					DateUtils.now());
			Double sum_product = 0.0;
			Double sum_gift = 0.0;
			Double sy_sum_product = 0.0;
			Double sy_sum_gift = 0.0;
			int cp_sum = 0;
			int zp_sum = 0;

			// "PRODUCT" goes to the product totals, "FULL" is left out of both, and any other
			// type, null included, counts as gift. Example: PRODUCT 100 with 30 withheld and GIFT
			// 50 with 10 withheld gives ky_sum_product 70 and ky_sum_gift 40.
			for (IntRebatemg ib : ibs) {
				if ("PRODUCT".equals(ib.getProducttype())) {
					sum_product = MathUtils.add(sum_product, ib.getRebateMoney());
					sy_sum_product = MathUtils.add(sy_sum_product, ib.getWithheldMoney());
					cp_sum++;
					continue;
				} else if (!"FULL".equals(ib.getProducttype())) {
					sum_gift = MathUtils.add(sum_gift, ib.getRebateMoney());
					sy_sum_gift = MathUtils.add(sy_sum_gift, ib.getWithheldMoney());
					zp_sum++;
				}
			}

			// The remaining figures are total rebate minus total withheld, formatted through
			// MathUtils.m2 with 2.
			Double ky_sum_product = sum_product - sy_sum_product;
			Double ky_sum_gift = sum_gift - sy_sum_gift;
			model.addAttribute("cp_sum", cp_sum);
			model.addAttribute("zp_sum", zp_sum);
			model.addAttribute("ky_sum_product", MathUtils.m2(ky_sum_product, 2));
			model.addAttribute("ky_sum_gift", MathUtils.m2(ky_sum_gift, 2));
			model.addAttribute("sum_product", MathUtils.m2(sum_product, 2));
			model.addAttribute("sum_gift", MathUtils.m2(sum_gift, 2));
			// "ibs" is the count of every account loaded, "FULL" ones included, so it can exceed
			// cp_sum plus zp_sum.
			model.addAttribute("ibs", ibs.size());
		}
		return "intrebatemg/list.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id, String applyerId, Model model, HttpServletRequest request) {
		if (id == null || "".equals(id)) {
			return "common/error.ftl";
		}
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("master", intrebatemg);
		return "intrebatemg/edit.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody IntRebatemg intrebatemg,
			BindingResult errors, Model model, HttpServletRequest request) {
		//防止变成负数
		if(intrebatemg.getRebateMoney()<intrebatemg.getWithheldMoney()){
			throw new AppException("1401");
		}

		Employee e = getCurrentEmployee();
		intrebatemg.fillInitData(e);
		intrebatemgservice.update(intrebatemg);
		return getSuccessResult(null);
	}

	// 查看
	@RequestMapping(value = "/look.do", method = RequestMethod.GET)
	public String look(String id, Model model, HttpServletRequest request) {
		if (id == null || "".equals(id)) {
			return "common/error.ftl";
		}
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("master", intrebatemg);

		// 显示客户积分帐户信息
		List<IntRebatemg> ibs = intrebatemgservice.getlist(
				getCurrentEmployee().getCurrentPartner().getId(),
				intrebatemg.getApplyerId(),
				DateUtils.now());
		Double sum_product = 0.0;
		Double sum_gift = 0.0;
		Double sy_sum_product = 0.0;
		Double sy_sum_gift = 0.0;
		int cp_sum = 0;
		int zp_sum = 0;

		for (IntRebatemg ib : ibs) {
			if ("PRODUCT".equals(ib.getProducttype())) {
				sum_product = MathUtils.add(sum_product, ib.getRebateMoney());
				sy_sum_product = MathUtils.add(sy_sum_product, ib.getWithheldMoney());
				cp_sum++;
				continue;
			} else if (!"FULL".equals(ib.getProducttype())) {
				sum_gift = MathUtils.add(sum_gift, ib.getRebateMoney());
				sy_sum_gift = MathUtils.add(sy_sum_gift, ib.getWithheldMoney());
				zp_sum++;
			}
		}
		Double ky_sum_product = sum_product - sy_sum_product;
		Double ky_sum_gift = sum_gift - sy_sum_gift;

		model.addAttribute("cp_sum", cp_sum);
		model.addAttribute("zp_sum", zp_sum);
		model.addAttribute("ky_sum_product", MathUtils.m2(ky_sum_product, 2));
		model.addAttribute("ky_sum_gift", MathUtils.m2(ky_sum_gift, 2));
		model.addAttribute("sum_product", MathUtils.m2(sum_product, 2));
		model.addAttribute("sum_gift", MathUtils.m2(sum_gift, 2));
		model.addAttribute("ibs", ibs.size());

		return "intrebatemg/look.ftl";
	}

	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model, HttpServletRequest request) {
		// The delete runs on a GET request, and the handler then redirects back to the list page.
		intrebatemgservice.delete(id);
		return "redirect:/intrebatemg/list.do";
	}

	// 查看积分历史
	@RequestMapping(value = "/viewHistory.do", method = RequestMethod.GET)
	public String viewIntRebate(String id, Model model) {
		List<IntRebate> list = intrebatemgservice.getIntRebateHistoryById(id);
		model.addAttribute("list", list);
		model.addAttribute("id", id);
		return "intrebatemg/viewHistory.ftl";
	}

	// 查看积分历史
	@RequestMapping(value = "/viewHistoryApply.do", method = RequestMethod.GET)
	public String viewHistory(String id, Model model) {
		// This loads the same history as viewHistory.do but renders it with a different template.
		List<IntRebate> list = intrebatemgservice.getIntRebateHistoryById(id);
		model.addAttribute("list", list);
		model.addAttribute("id", id);
		return "intrebatemg/viewHistoryApply.ftl";
	}

	@RequestMapping(value = "/viewHistoryadd.do", method = RequestMethod.GET)
	public String viewHistoryadd(Model model, String id) {
		model.addAttribute("id", id);
		return "intrebatemg/viewHistoryadd.ftl";
	}

	@RequestMapping(value = "/viewHistoryadd.do", method = RequestMethod.POST)
	@ResponseBody
	public String viewHistoryaddPost(IntRebate intRebate) {
		try {
			// The service's string is sent as the response body; any exception is printed and
			// answered with "false".
			return intrebatemgservice.saveIntRebate(intRebate, getCurrentEmployee());
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
}
