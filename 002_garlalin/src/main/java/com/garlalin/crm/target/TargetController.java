/*
 * Serves the sales target screens under /target. GET handlers render FreeMarker views with a year
 * list. POST handlers query TargetService for the signed-in employee and put the result on the
 * model twice: as objects and as a fastjson string. The Excel handlers write .xls reports to the
 * response. Several searches replace an empty year with DateUtils.getYear() first. getTargetRate
 * splits an annual figure into twelve monthly shares from a stored TargetRate, and setAllTarget
 * merges six per-level lists into the one ordered report that queryByAllTarget and export.do both
 * use.
 */
package com.garlalin.crm.target;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetRate;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.targetrate.TargetRateService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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
@RequestMapping("/target")
public class TargetController extends BaseController {
	/**
	 * Runs every target query, page fetch, full-list fetch and save in this controller; the Excel
	 * writing goes through its static methods instead.
	 */
	@Autowired
	TargetService targetService;
	
	/**
	 * Read only by getTargetRate, to load the monthly percentage split for a partner, year,
	 * channel type and target type.
	 */
	@Autowired
	TargetRateService targetRateService;
	
	/**
	 * Empty search page whose only model data is the year list; the first search arrives through
	 * the POST handler with the same URL.
	 */
	@RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.GET)
	public String query(Model model){
		setYears(model);
		return "target/queryByCustomer2.ftl";
	}


	/**
	 * Puts five years after the current one on the model as years. The counter is incremented
	 * before each add, so with current year Y the list is Y+1, Y+2, Y+3, Y+4, Y+5 and Y itself is
	 * not offered.
	 */
	private void setYears(Model model) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);

		List<Integer> years = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			currentYear ++;
			years.add(currentYear);
		}

		model.addAttribute("years", years);
	}

	/**
	 * Customer-level search for one page, with pageNo 1 and rowsize 20 when the request omits
	 * them.
	 */
	@RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.POST)
	public String query(TargetCondition condition,Model model, 
			 @RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize
			){
		setYears(model);
		Employee emp = getCurrentEmployee();
		// An empty year becomes the current year, so the service always receives one.
		if(StringUtils.isEmpty(condition.getYear())){
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		List<TargetWrap> list = targetService.queryByCustomer(condition,emp,pageNo,rowsize);
		model.addAttribute("datas", JSON.toJSONString(list));
		model.addAttribute("list", list);
		// The condition sent back to the page holds the same year that the query used.
		model.addAttribute("condition", condition);
		return "target/queryByCustomer2.ftl";
	}
	
	/**
	 * 导出
	 */
	@RequestMapping(value = "/exportCustomer.do", method = RequestMethod.POST)
	public void exportCustomer(TargetCondition condition, HttpServletRequest request, HttpServletResponse response,
			 @RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize
			){
		// Uses the same query and paging as the POST search, so only the requested page (20 rows
		// by default) is exported, not the whole result.
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		List<TargetWrap> list = targetService.queryByCustomer(condition,emp,pageNo,rowsize);
		// Reports go into a target folder under the web app's real root path; mkdirs creates it
		// and any missing parents on first use.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Name is the partner number, a dash and today's date as yyyyMMdd, so two exports by one
		// partner on the same day get the same name.
		String fileName = emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		TargetService.exportCustomer(list, dir.getPath(), fileName, response);
	}

	
	@RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.GET)
	public String queryBigarea(Model model){
		setYears(model);
		return "target/queryByBigarea.ftl";
	}
	
	/**
	 * Big-area search for one page; unlike the customer search, the condition's year is passed on
	 * as sent, with no current-year default.
	 */
	@RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.POST)
	public String queryBigarea(TargetCondition condition,Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize){
		setYears(model);
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		List<TargetWrap> list = targetService.queryByBigarea(condition,emp,pageNo,rowsize);
		model.addAttribute("list", list);
		model.addAttribute("datas", JSON.toJSONString(list));
		Page page = new Page();
		page.setList(list);
		return "target/queryByBigarea.ftl";
	}
	
	@RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.GET)
	public String queryBySalesman(Model model){
		setYears(model);
		return "target/queryBySalesman.ftl";
	}
	
	/**
	 * Salesman search for one page; as with the big-area search, an empty year is not replaced
	 * before querying.
	 */
	@RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.POST)
	public String queryBySalesman(TargetCondition condition,Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize){
		setYears(model);
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		List<TargetWrap> list = targetService.queryBySalesman(condition,emp,pageNo,rowsize);
		model.addAttribute("list", list);
		model.addAttribute("datas", JSON.toJSONString(list));
		return "target/queryBySalesman.ftl";
	}

	/**
	 * Opens the all-target page with a new condition preset to the current year; unlike the other
	 * GET pages, no year list is put on the model.
	 */
	@RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.GET)
	public String queryByAllTarget(Model model){
		TargetCondition con = new TargetCondition();
		con.setYear(String.valueOf(DateUtils.getYear()));
		model.addAttribute("condition", con);
		return "target/queryByAllTarget.ftl";
	}
	
	@RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.POST)
	public String queryByAllTarget(TargetCondition condition,Model model,
			 @RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize){
		setYears(model);
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		// Builds the merged, ordered multi-level report that export.do also produces for the same
		// condition and page.
		List<TargetWrap> listNew = setAllTarget(condition, emp,pageNo,rowsize);
		model.addAttribute("datas", JSON.toJSONString(listNew));
		model.addAttribute("list", listNew);
		model.addAttribute("condition", condition);
		return "target/queryByAllTarget.ftl";
	}
	
	
	/**
	 * 个人批量设定目标
	 *
	 */
	@RequestMapping(value = "/batchEditPersonTarget.do", method = RequestMethod.GET)
	public String batch_person(TargetCondition condition,Model model){
		setYears(model);
		return "target/batchPersonTarget.ftl";
	}

	@RequestMapping(value = "/getPersonTargetPage.do", method = RequestMethod.GET)
	@ResponseBody
	public Page getTargetPage2(TargetCondition condition,Model model){
		// Returns the person target page as the JSON body; getTargetPageByPerson further down
		// makes the same service call under another URL.
		Employee emp = getCurrentEmployee();
		return targetService.getTargetPageByPerson(condition,emp);
	}
	
	@RequestMapping(value = "/personList.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String list2(TargetCondition condition,Model model){
		// Same view and query as viewPersonList, but without the year list on the model.
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		Page page = targetService.getTargetPageByPerson(condition, emp);
		model.addAttribute("page", page);
		return "target/viewPersonList.ftl";
	}
	
	
	/**
	 * 个人获取目标
	 *
	 */
	@RequestMapping(value = "/personListExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void personListExcel(TargetCondition condition,Model model,HttpServletRequest request,HttpServletResponse response){
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		// Fetches the full person list rather than a page, then hands it to
		// TargetService.excelsPerson with the same folder and file-name rule as the customer
		// export.
		List<Target> list = targetService.getTargetListByPerson(condition, emp);
		
		File dir = new File(request.getSession().getServletContext().getRealPath("/")
				+ "target");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String fileName = emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls";
		TargetService.excelsPerson(list, dir.getPath(), fileName, response);
	}
	/**
	 * 浏览目标
	 */
	@RequestMapping(value = "/customerList.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String list(TargetCondition condition,Model model){
		setYears(model);
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		Page page = targetService.getTargetPageByCustomer(condition, emp);
		model.addAttribute("page", page);
		return "target/viewCustomerList.ftl";
	}
	
	
	@RequestMapping(value = "/customerListExcel.do", method = { RequestMethod.GET,RequestMethod.POST })
	public void excel(TargetCondition condition,Model model,HttpServletRequest request,
			HttpServletResponse response) {
		setYears(model);
		Employee emp = getCurrentEmployee();
		// The whole customer list, not one page, goes into the workbook.
		List<Target> list = targetService.getTargetListByCustomer(condition, emp);
		
		File dir = new File(request.getSession().getServletContext().getRealPath("/")
				+ "target");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String fileName = emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls";
		TargetService.excels(list, dir.getPath(), fileName, response);
	}
	

	@RequestMapping(value = "/editTarget.do", method = { RequestMethod.GET,RequestMethod.POST })
	@ResponseBody
	public Result edit_post_grd(@Valid @RequestBody TargetCondition condition) throws Exception {
		// The JSON body carries the rows to save and a delIds string; both reach the service
		// together with the current employee, and the reply is a success result with no data.
		Employee me = getCurrentEmployee();
		String delIds = condition.getDelIds();
		List<Target> targetList = condition.getTargetList();
		targetService.update(targetList,delIds,me);
		return getSuccessResult(null);
	}
	/**
	 * 个人修改
	 *
	 */
	@RequestMapping(value = "/editPersonTarget.do", method = { RequestMethod.GET,RequestMethod.POST })
	@ResponseBody
	public Result editPersonTarget(@Valid @RequestBody TargetCondition condition) throws Exception {
		// Same request body shape as editTarget.do, handled by updatePersonTarget instead of
		// update.
		Employee me = getCurrentEmployee();
		String delIds = condition.getDelIds();
		List<Target> targetList = condition.getTargetList();
		targetService.updatePersonTarget(targetList,delIds,me);
		return getSuccessResult(null);
	}
	

	@RequestMapping(value = "/batchEditCustomerTarget.do", method = RequestMethod.GET)
	public String batch_customer(TargetCondition condition,Model model){
		setYears(model);
		return "target/batchTarget.ftl";
	}
	
	@RequestMapping(value = "/getTargetRate.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getTargetRate(TargetCondition condition){
		Employee me = getCurrentEmployee();
		// The year must parse as a long, or Long.parseLong throws NumberFormatException. When no
		// rate exists for the partner, year, channel type and target type, the request ends with
		// AppException code 9220.
		TargetRate targetRate =targetRateService.getTargetRate(me.getCurrentPartner().getId(), Long.parseLong(condition.getYear()), condition.getChannelType(), condition.getTargetType());
		if(targetRate==null){
			throw new AppException("9220");
		}
		Double ms[] = new Double[12];
		// The value must be non-null, since it is unboxed in every product below.
		Double all = condition.getAll();
		// Months 1 to 11 each take all times that month's percentage divided by 100, passed to
		// MathUtils.m2 with 2. Example: all 1000 and a rate of 8 for each of these months gives 80
		// apiece, 880 in total.
		Double m1 = MathUtils.m2((all*targetRate.getM1()/100),2);
		Double m2 = MathUtils.m2((all*targetRate.getM2()/100),2);
		Double m3 = MathUtils.m2((all*targetRate.getM3()/100),2);
		Double m4 = MathUtils.m2((all*targetRate.getM4()/100),2);
		Double m5 = MathUtils.m2((all*targetRate.getM5()/100),2);
		Double m6 = MathUtils.m2((all*targetRate.getM6()/100),2);
		Double m7 = MathUtils.m2((all*targetRate.getM7()/100),2);
		Double m8 = MathUtils.m2((all*targetRate.getM8()/100),2);
		Double m9 = MathUtils.m2((all*targetRate.getM9()/100),2);
		Double m10 = MathUtils.m2((all*targetRate.getM10()/100),2);
		Double m11 = MathUtils.m2((all*targetRate.getM11()/100),2);
		// 12月取余数,保证各月合计等于全年目标
		Double m12 = MathUtils.m2((all-(m1+m2+m3+m4+m5+m6+m7+m8+m9+m10+m11)),2);
		ms[0] = m1;
		ms[1] = m2;
		ms[2] = m3;
		ms[3] = m4;
		ms[4] = m5;
		ms[5] = m6;
		ms[6] = m7;
		ms[7] = m8;
		ms[8] = m9;
		ms[9] = m10;
		ms[10] = m11;
		ms[11] = m12;
		// January sits at index 0 and December at index 11.
		return getSuccessResult(ms);
	}
	
	 /**
	  * 客户或者经销商
	  */
	    @RequestMapping(value = "/getCustomerTargetPage.do", method = RequestMethod.GET)
	    @ResponseBody
		public Page getCustomerTargetPage(TargetCondition condition,Model model){
			// Returns the customer target page as the JSON body, scoped to the current employee.
			Employee emp = getCurrentEmployee();
			return targetService.getTargetPageByCustomer(condition,emp);
		}


	    @RequestMapping(value = "/getTargetPageByPerson.do", method = RequestMethod.GET)
	    @ResponseBody
	public Page getTargetPageByPerson(TargetCondition condition,Model model){
		Employee emp = getCurrentEmployee();
		return targetService.getTargetPageByPerson(condition,emp);
	}
		
		@RequestMapping(value = "/viewPersonList.do", method = RequestMethod.GET)
		public String viewPersonList(TargetCondition condition,Model model){
			// Only this person view and the customer views add the year list before rendering.
			setYears(model);
			Employee emp = getCurrentEmployee();
			// This page uses the person target query for the person list view.
			Page page = targetService.getTargetPageByPerson(condition, emp);
			model.addAttribute("page", page);
			return "target/viewPersonList.ftl";
		}
	
	/**
	 * Flattens each TargetWrap into a row of strings for Excel. Names and year come from the
	 * wrapped Target, targets from Target.getM1 to getM12, actuals from the wrap's M1Data to
	 * M12Data, and progress values are copied unchanged. Year, targets and actuals go through
	 * toString, so each must be non-null. Output order follows input order.
	 */
	public List<TargetViewEx> TargetToViewEx(List<TargetWrap> targetList){
		List<TargetViewEx> targetFile = new ArrayList<TargetViewEx>();
		for (TargetWrap targetWrap : targetList) {
			TargetViewEx viewEx = new TargetViewEx();
			Target target = targetWrap.getTarget();
			viewEx.setProductSubTypeName(target.getProductSubTypeName());
			viewEx.setProductTypeName(target.getProductTypeName());
			viewEx.setCustomerName(target.getCustomerName());
			viewEx.setAreaName(target.getAreaName());
			viewEx.setBigAreaName(target.getBigAreaName());
			viewEx.setSaleChannelTypeName(target.getChannelName());
			viewEx.setTypeName(target.getTypeName());
			viewEx.setYear(target.getYear().toString());
			viewEx.setM1(target.getM1().toString());
			viewEx.setM2(target.getM2().toString());
			viewEx.setM3(target.getM3().toString());
			viewEx.setM4(target.getM4().toString());
			viewEx.setM5(target.getM5().toString());
			viewEx.setM6(target.getM6().toString());
			viewEx.setM7(target.getM7().toString());
			viewEx.setM8(target.getM8().toString());
			viewEx.setM9(target.getM9().toString());
			viewEx.setM10(target.getM10().toString());
			viewEx.setM11(target.getM11().toString());
			viewEx.setM12(target.getM12().toString());
			viewEx.setM1Data(targetWrap.getM1Data().toString());
			viewEx.setM2Data(targetWrap.getM2Data().toString());
			viewEx.setM3Data(targetWrap.getM3Data().toString());
			viewEx.setM4Data(targetWrap.getM4Data().toString());
			viewEx.setM5Data(targetWrap.getM5Data().toString());
			viewEx.setM6Data(targetWrap.getM6Data().toString());
			viewEx.setM7Data(targetWrap.getM7Data().toString());
			viewEx.setM8Data(targetWrap.getM8Data().toString());
			viewEx.setM9Data(targetWrap.getM9Data().toString());
			viewEx.setM10Data(targetWrap.getM10Data().toString());
			viewEx.setM11Data(targetWrap.getM11Data().toString());
			viewEx.setM12Data(targetWrap.getM12Data().toString());
			viewEx.setM1Progress(targetWrap.getM1Progress());
			viewEx.setM2Progress(targetWrap.getM2Progress());
			viewEx.setM3Progress(targetWrap.getM3Progress());
			viewEx.setM4Progress(targetWrap.getM4Progress());
			viewEx.setM5Progress(targetWrap.getM5Progress());
			viewEx.setM6Progress(targetWrap.getM6Progress());
			viewEx.setM7Progress(targetWrap.getM7Progress());
			viewEx.setM8Progress(targetWrap.getM8Progress());
			viewEx.setM9Progress(targetWrap.getM9Progress());
			viewEx.setM10Progress(targetWrap.getM10Progress());
			viewEx.setM11Progress(targetWrap.getM11Progress());
			viewEx.setM12Progress(targetWrap.getM12Progress());
			targetFile.add(viewEx);
		}
		return targetFile;
	}
	
	@RequestMapping(value = "/export.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exprotExcel(TargetCondition condition, Model model, HttpServletRequest request,
			HttpServletResponse response,@RequestParam(value = "pageNo", required = false, defaultValue = "1")int pageNo,
			 @RequestParam(value = "rowsize", required = false, defaultValue = "20")int rowsize){	

		setYears(model);
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		try {
			// Exports exactly the rows queryByAllTarget shows for the same condition and page, in
			// the same merged order.
			List<TargetViewEx> targetFile = TargetToViewEx(setAllTarget(condition, emp,pageNo,rowsize));
			// Forty-four headers: eight descriptive columns, then target, actual and completion
			// rate for each of the twelve months, 8 + 12 × 3 = 44.
			String[] titles = { "目标类型", "年份", "渠道", "大区", "区域", "客户", "产品分类", "产品子分类", "1月目标", "1月实际", "1月完成率", "2月目标",
					"2月实际", "2月完成率", "3月目标", "3月实际", "3月完成率", "4月目标", "4月实际", "4月完成率", "5月目标", "5月实际", "5月完成率", "6月目标",
					"6月实际", "6月完成率", "7月目标", "7月实际", "7月完成率", "8月目标", "8月实际", "8月完成率", "9月目标", "9月实际", "9月完成率", "10月目标",
					"10月实际", "10月完成率", "11月目标", "11月实际", "11月完成率", "12月目标", "12月实际", "12月完成率" };
			ExcelUtils.exportExcel("示例公司目标完成情况报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "目标完成情况", titles,
					targetFile, response);
		} catch (Exception e) {
			throw new AppException("销售目标完成情况导出excel出现异常!",e);
		}
	}
	
	/**
	 * 按年份和目标类型把渠道、大区、区域、对象及客户目标排到对应的总目标之后
	 */
	public List<TargetWrap> setAllTarget(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		// Fetches levels "0" to "5" with the same condition, employee, pageNo and rowsize for each
		// call.
		List<TargetWrap> list0 = targetService.queryByTarget(condition, emp,"0" , pageNo, rowsize);
		List<TargetWrap> list1 = targetService.queryByTarget(condition, emp,"1" , pageNo, rowsize);
		List<TargetWrap> list2 = targetService.queryByTarget(condition, emp,"2" , pageNo, rowsize);
		List<TargetWrap> list3 = targetService.queryByTarget(condition, emp,"3" , pageNo, rowsize);
		List<TargetWrap> list4 = targetService.queryByTarget(condition, emp,"4" , pageNo, rowsize);
		List<TargetWrap> list5 = targetService.queryByTarget(condition, emp,"5" , pageNo, rowsize);
		List<TargetWrap> listNew = new ArrayList<TargetWrap>();
		// Level "5" rows drive the output. Each is appended, then the rows from levels 4, 3, 2 and
		// 1 whose year-plus-type key matches, then the qualifying level 0 rows. A lower row that
		// matches several totals is appended once per total, and one that matches none is left
		// out.
		for (TargetWrap targeAll : list5) {
			//获取他的id
			listNew.add(targeAll);
			Target all = targeAll.getTarget();
			// The key is the year joined to the type, so a lower row matches only when both its
			// year and its type equal this total's.
			String allId = all.getYear() + all.getType();
			for (TargetWrap targeChan : list4) {
				Target chan = targeChan.getTarget();
				String chanId = chan.getYear() + chan.getType();
				if (chanId.equals(allId)) {
					listNew.add(targeChan);
					// Level 4 matches lose object type, both product fields, area and big area on
					// the shared Target, so the view, its JSON and the Excel rows all see the
					// blanks.
					chan.setObjectType("");
					chan.setProductSubType("");
					chan.setProductType("");
					chan.setAreaId("");
					chan.setBigareaId("");
				}
			}
			for (TargetWrap targeBig : list3) {
				Target big = targeBig.getTarget();
				String bigId = big.getYear() + big.getType();
				if (bigId.equals(allId)) {
					listNew.add(targeBig);
					// Level 3 matches keep big area and channel; object type, area and both
					// product fields are cleared.
					big.setObjectType("");
					big.setAreaId("");
					big.setProductSubType("");
					big.setProductType("");
				}
			}
			for (TargetWrap targeTae : list2) {
				Target tar = targeTae.getTarget();
				String tarId = tar.getYear() + tar.getType();
				if (tarId.equals(allId)) {
					listNew.add(targeTae);
					// Level 2 matches keep area, big area and channel; only object type and the
					// product fields are cleared.
					tar.setObjectType("");
					tar.setProductSubType("");
					tar.setProductType("");
				}
			}
			for (TargetWrap targeObj : list1) {
				targeObj.getM1Data();
				Target obj = targeObj.getTarget();
				String objId = obj.getYear() + obj.getType();
				if (objId.equals(allId)) {
					listNew.add(targeObj);
					// Level 1 matches also keep object type; only the two product fields are
					// cleared.
					obj.setProductSubType("");
					obj.setProductType("");
				}
			}
			for (TargetWrap targeObj : list0) {
				targeObj.getM1Data();
				Target obj = targeObj.getTarget();
				String objId = obj.getYear() + obj.getType();
				// 客户目标需带产品分类,且产品子分类或产品分类与总目标一致
				if (StringUtils.isNotEmpty(obj.getProductSubType()) || StringUtils.isNotEmpty(obj.getProductType())) {
					// A row is kept when its product subtype or its product type equals the
					// total's; it is skipped only when both differ.
					if (!(objId + obj.getProductSubType()).equals(allId + all.getProductSubType())
							&& !(objId + obj.getProductType()).equals(allId + all.getProductType()))
						continue;
					listNew.add(targeObj);
				}
			}
			// The total is blanked last, including channel, which no lower level clears. Moving
			// this above the level 0 loop would compare customer rows against empty product
			// fields.
			all.setObjectType("");
			all.setAreaId("");
			all.setBigareaId("");
			all.setChannelId("");
			all.setProductSubType("");
			all.setProductType("");

		}
		return listNew;
	}
	
	
}
