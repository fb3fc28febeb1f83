/*
 * Serves the yearly target-rate pages for the current employee's partner. The list action builds a
 * range of years for selection, loads the chosen year's rows, adds a twelve-month total to each
 * row, and sends them to the template as a JSON string. The edit action deletes the listed ids and
 * checks that each edited row belongs to the partner. It rejects a repeated sale channel and
 * target pair, then passes the whole condition to the service to save.
 */
package com.garlalin.crm.targetrate;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.TargetRate;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/** CLASSNAME: 目标占比信息   Controller 控制层
 *
 * DESCRIPTION: 目标占比信息
 */
@Controller
@RequestMapping("/targetrate")
public class TargetRateController extends BaseController{

	@Autowired
	TargetRateService targetRateService;

	/**
	 * 展示页面
	 */
	@RequestMapping("/list.do")
	public String get_list(String returnYear,TargetRateCondition con , Model model) {

		// 获得当前员工
		Employee em = this.getCurrentEmployee();

		// 系统当前年份
		Calendar c = Calendar.getInstance();
		int newYear = c.get(Calendar.YEAR);

		// 当前年份后10年
		newYear += 10;

		List<Object> args = new ArrayList<Object>();
		// With a current year of 2024, newYear is 2034, so the list runs from 2014 to 2034
		// inclusive, 21 entries.
		for(int i=newYear-20; i<=newYear; i++){
			args.add(i);
		}

		//未传年份时使用系统当前年份
		if(StringUtils.isNotNull(returnYear)){
			// Long.valueOf throws NumberFormatException if returnYear is not a whole number.
			con.setYear(Long.valueOf(returnYear));
		}else{
			con.setYear(new Long(c.get(Calendar.YEAR)));
		}
		// Scopes the query to the partner, so one partner never sees another's rows.
		con.setPartnerId(em.getCurrentPartner().getId());

		List<TargetRate> targetRateList = targetRateService.getList(con);

		for (TargetRate tr : targetRateList) {
			// Needs all twelve month values to be non-null; the total is a double turned into a
			// string, such as twelve months of 1 giving "12.0".
			tr.setCollect(
				String.valueOf(
					tr.getM1().doubleValue()+tr.getM2().doubleValue()+tr.getM3().doubleValue()+tr.getM4().doubleValue()+
					tr.getM5().doubleValue()+tr.getM6().doubleValue()+tr.getM7().doubleValue()+tr.getM8().doubleValue()+
					tr.getM9().doubleValue()+tr.getM10().doubleValue()+tr.getM11().doubleValue()+tr.getM12().doubleValue()
				)
			);
		}

		model.addAttribute("TargetRateS", JSON.toJSONString(targetRateList));
		model.addAttribute("args",args);
		model.addAttribute("con", con);

		return "targetrate/list.ftl";
	}

	/**
	 * 编辑保存动作
	 */
	@RequestMapping(value="/edit.do",method=RequestMethod.POST)
    @ResponseBody
	public Result edit_post(@Valid @RequestBody TargetRateCondition targetRateCondition,
							BindingResult errors,Model model,
							HttpServletRequest request) throws Exception {

		Employee em = this.getCurrentEmployee();

		if(StringUtils.isNotEmpty(targetRateCondition.getDelIds())){
			String ss[] = targetRateCondition.getDelIds().split(",");
			for(String id : ss){
				TargetRate old = targetRateService.getById(id);
				// An id with no stored record skips the ownership check and is still passed to
				// delete.
				if (old != null && !String.valueOf(em.getCurrentPartner().getId()).equals(String.valueOf(old.getPartnerId()))) {
					throw new SecurityException();
				}
				targetRateService.delete(id);
			}
		}
		List<TargetRate> targetRates = targetRateCondition.getTargetRates();
		Set<List<String>> keys = new HashSet<List<String>>();
		//需要判断有没出现重复数据
		for(TargetRate targetRate :targetRates){
			// A row with an id must match a stored record, or getById returns null and the chained
			// call fails.
			if (StringUtils.isNotEmpty(targetRate.getId()) && !String.valueOf(em.getCurrentPartner().getId()).equals(String.valueOf(targetRateService.getById(targetRate.getId()).getPartnerId()))) {
				throw new SecurityException();
			}
			// Fails both on a clash in the stored data (other than this row) and on a repeat
			// within this request: a second row with channel A and target X makes keys.add return
			// false.
			boolean isExist = targetRateService.isExist(em.getCurrentPartner().getId(), targetRateCondition.getYear(), targetRate.getSaleChannel(), targetRate.getTarget(), targetRate.getId())
					|| !keys.add(Arrays.asList(targetRate.getSaleChannel(), targetRate.getTarget()));
				if(isExist){
					throw new AppException("5115");
				}
		}

		targetRateService.update(targetRateCondition,em);

		// Returns the saved year to the caller.
		return getSuccessResult(targetRateCondition.getYear());

	}

}
