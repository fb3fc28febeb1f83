/*
 * Spring MVC controller for ability records and their scoring rules. The add, edit, list and
 * delete handlers tie their work to the current partner of the signed-in employee, which comes
 * from BaseController. Each handler reads or writes through AbilityService. GET handlers fill the
 * Model, often with lists turned into JSON strings, and return a FreeMarker template. POST
 * handlers take a JSON body and return a Result built by getSuccessResult.
 */
package com.garlalin.crm.ability;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.AbilityRule;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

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
@RequestMapping("/ability")
public class AbilityController extends BaseController {

	/**
	 * Injected by Spring; every read, existence check and write in this controller goes through
	 * this service.
	 */
	@Autowired
	AbilityService abilityService;

	/**
	 * 渠道能力定义列表
	 * 
	 * @param pageno
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			AbilityCondition con, Model model) {
		Employee e = getCurrentEmployee();
		// A state of "1" forces the filter to the current year. Any other state keeps whatever
		// year the request bound into con.
		if ("1".equals(con.getState())) {
			con.setYear(DateUtils.getYear());
		}
		// The partner id is always taken from the session, replacing any partner id bound from the
		// request, so only the employee's own partner's records are paged.
		con.setPartnerId(e.getCurrentPartner().getId());
		Page pages = abilityService.getAbilityPage(con, pageno);
		model.addAttribute("abilitys", pages);
		model.addAttribute("con", con);
		return "ability/list.ftl";
	}

	/**
	 * 新增渠道综合能力
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add(Model model) {
		Employee em = getCurrentEmployee();
		AbilityCondition con = new AbilityCondition();
		con.setPartnerId(em.getCurrentPartner().getId());
		// The ability list of a fresh condition is sent as a JSON string so the template's script
		// can read it.
		model.addAttribute("abilitys", JSON.toJSONString(con.getAbilityList()));
		model.addAttribute("con", con);
		return "ability/add.ftl";
	}

	/**
	 * 新增渠道综合能力
	 * 
	 * @param con
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result save(@Valid @RequestBody AbilityCondition con, Model model,
			HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		List<Ability> abilitys = con.getAbilityList();
		// Each posted ability is stamped with the session partner and the condition's year. If
		// isExist reports a match, AppException "5117" is thrown before addAndupdate runs, so
		// nothing is written.
		for (Ability ability : abilitys) {
			ability.setPartnerId(e.getCurrentPartner().getId());
			ability.setYear(con.getYear());
			boolean isExist = abilityService.isExist(con);
			if (isExist) {
				throw new AppException("5117");
			}
		}
		abilityService.addAndupdate(con, e);
		return getSuccessResult(null);
	}

	/**
	 * 修改渠道能力定义
	 * 
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(AbilityCondition con, Integer returnYear, Model model) {
		Employee em = getCurrentEmployee();
		Calendar c = Calendar.getInstance();
		con.setPartnerId(em.getCurrentPartner().getId());
		// With no returnYear, the current calendar year is used. update.do answers with the year
		// it saved, which can be passed back here as returnYear.
		if (StringUtils.isNull(returnYear)) {
			con.setYear(c.get(Calendar.YEAR));
		} else {
			con.setYear(returnYear);
		}
		List<Ability> abilitys = abilityService.getAbilityList(con);
		model.addAttribute("abilitys", JSON.toJSONString(abilitys));
		model.addAttribute("con", con);
		return "ability/update.ftl";
	}

	/**
	 * 修改渠道能力定义
	 * 
	 * @param con
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/update.do", method = RequestMethod.POST)
	@ResponseBody
	public Result update(@Valid @RequestBody AbilityCondition con,
			BindingResult errors, Model model, HttpServletRequest request)
			throws IOException {
		// All binding errors are joined into one IllegalArgumentException, so invalid input never
		// reaches addAndupdate.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee em = getCurrentEmployee();
		abilityService.addAndupdate(con, em);
		// The saved year is returned so the caller can reopen the edit page for that year.
		return getSuccessResult(con.getYear());
	}

	/**
	 * 查看渠道综合能力定义
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("view.do")
	public String get_view(String id, Model model) {
		Ability ability = abilityService.findById(id);
		model.addAttribute("ability", ability);
		return "ability/view.ftl";
	}

	/**
	 * 删除综合能力
	 * 
	 * @param id
	 * @param model
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/delete.do")
	public String delete(String id, Model model) throws IOException {
		Employee em = getCurrentEmployee();
		Ability ability = abilityService.findById(id);
		// The record is deleted only if it exists and its partner id equals the current partner's.
		// Otherwise the same redirect happens without deleting anything.
		if (ability == null
				|| !Objects.equals(ability.getPartnerId(), em
						.getCurrentPartner().getId())) {
			return redirect("/ability/list.do");
		}
		abilityService.delete(id);
		return redirect("/ability/list.do");
	}

	/**
	 * 编辑(维护)评分细则
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "rule.do", method = RequestMethod.GET)
	public String get_rule(String id, Model model) {

		// The rules and the ability are both looked up by the same id. The id is also put in the
		// model so the rule form can post back to this address.
		List<AbilityRule> abilityRules = abilityService.getRules(id);
		model.addAttribute("rules", JSON.toJSONString(abilityRules));
		model.addAttribute("ability", abilityService.findById(id));
		model.addAttribute("id", id);
		return "ability/rule.ftl";
	}

	/**
	 * 后台保存评分细则
	 * 
	 * @param ability
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "rule.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_rule(@Valid @RequestBody Ability ability,
			BindingResult errors, Model model, HttpServletRequest request) {

		// The ability is saved as bound from the JSON body, and its id is returned to the caller.
		abilityService.save(ability);
		return getSuccessResult(ability.getId());
	}
}
