/*
 * Serves the Spring MVC pages, JSON endpoints and Excel downloads for sales targets. It covers
 * target-versus-actual queries by customer, big area, salesman and across all levels, the editing
 * of person and customer targets, matching employees to customers, and splitting a yearly total
 * into months by a stored rate. Each handler takes the current employee from BaseController and
 * passes it, with the bound condition, to TargetService or TargetRateService. Page handlers fill
 * the Model and return a FreeMarker template path, while the ResponseBody handlers return the
 * Page, list or Result as the response body. The all-target views and the completion export share
 * setAllTarget, which runs six queries and nests their rows into one ordered list.
 */
package com.garlalin.crm.target;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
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

/**
 * Every mapping below is relative to /target. The GET and POST handlers that share a path are told
 * apart by their request method.
 */
@Controller
@RequestMapping("/target")
public class TargetController extends BaseController {

	/**
	 * Used by every query, edit and export handler except getTargetRate.
	 */
	@Autowired
	TargetService targetService;
	/**
	 * Used only by getTargetRate, to load the monthly percentage split for a partner, year,
	 * channel type and target type.
	 */
	@Autowired
	TargetRateService targetRateService;

	/**
	 * 按客户查询
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.GET)
	public String query(Model model) {
		// The hidd flag is "false" for inner persons and "true" for everyone else. The same rule
		// is repeated in the other GET pages and in customerList.
		setYears(model);
		Employee emp = getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		return "target/queryByCustomer2.ftl";
	}

	/**
	 * Builds the year choices for the templates. Because ++currentYear pre-increments, the list
	 * starts at the year after the current one: with current year Y it holds Y+1, Y+2, Y+3, Y+4,
	 * Y+5. The current year itself is not in it.
	 */
	private void setYears(Model model) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		List<Integer> years = new ArrayList<Integer>();
		for(int i=0;i<5;i++){
			years.add(++currentYear);
		}
		model.addAttribute("years", years);
	}
	
	
	/**
	 * Adds the result twice: "datas" holds the list serialized to a JSON string by fastjson, and
	 * "list" holds the objects themselves.
	 */
	@RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.POST)
	public String query(TargetCondition condition,
			Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		setYears(model);
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		// Only the rows of the requested page are kept. The Page wrapper is dropped and its list
		// is used.
		List<TargetWrap> list = targetService.queryByCustomer(condition, emp,pageNo,rowsize).getList();
		model.addAttribute("datas", JSON.toJSONString(list));
		model.addAttribute("list", list);
		// queryByCustomer leaves the condition on the year before, which it reads last year's
		// figures with, so the year is set back to the one queried for the page.
		condition.setYear(String.valueOf(Integer.valueOf(condition.getYear())+1));
		model.addAttribute("condition", condition);
		return "target/queryByCustomer2.ftl";
	}
	/**
	 * The JSON variant returns the whole Page, not just its list. It binds the page number from
	 * "pageno" (lower case), while the POST page above binds it from "pageNo".
	 */
	@RequestMapping(value = "/newQueryByCustomer.do")
	public @ResponseBody
	Page query(TargetCondition condition,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		Page page =targetService.queryByCustomer(condition, emp,pageno,rowsize);
		return page;
	}
	/**
	 * 导出按客户查询
	 * @param condition
	 * @param request
	 * @param response
	 * @param pageNo
	 * @param rowsize
	 */
	@RequestMapping(value = "/exportCustomer.do", method = RequestMethod.POST)
	public void exportCustomer(TargetCondition condition,
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize){
		// Runs the same query as the customer page and writes the rows of the requested page to an
		// .xls file, so only that page is exported.
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		List<TargetWrap> list = targetService.queryByCustomer(condition, emp,pageNo,rowsize).getList();
		// Export files go into a "target" folder under the web application's real root path.
		// mkdirs creates it, along with any missing parents, on first use.
		File dir=new File(request.getSession().getServletContext().getRealPath("/")+"target");  
        if(!dir.exists()){   
            dir.mkdirs();  
        }  
		// The file is named after the current partner's number and today's date, for example
		// "<partnerNo>-yyyyMMdd.xls". TargetService.exportCustomer is called statically, not
		// through the injected bean.
		TargetService.exportCustomer(list, dir.getPath(),emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response);

	} 
	/**
	 * 按大区查询
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.GET)
	public String queryBigarea(Model model) {
		setYears(model);
		Employee em = getCurrentEmployee();
		if (em.isInnerPerson()) {
			model.addAttribute("hidd", "false");
		} else {
			model.addAttribute("hidd", "true");
		}
		return "target/queryByBigarea.ftl";
	}

	/**
	 * Unlike the customer query, this handler gives no default to an empty year. The condition
	 * goes to queryByBigarea with whatever year was submitted.
	 */
	@RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.POST)
	public String queryBigarea(TargetCondition condition,
			Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize
			) {
		setYears(model);
		
		// The condition is put into the Model before the query runs. The template therefore gets
		// the same object the service was given.
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		List<TargetWrap> list = targetService.queryByBigarea(condition, emp,pageNo,rowsize).getList();
		model.addAttribute("list", list);
		model.addAttribute("datas", JSON.toJSONString(list));
		Page page = new Page();
		page.setList(list);
		return "target/queryByBigarea.ftl";
	}
	/**
	 * 新的查询
	 * @param condition
	 * @param pageno
	 * @param rowsize
	 * @return
	 */
	@RequestMapping(value = "/newQueryByBigarea.do")
	public @ResponseBody
	Page queryBigarea(TargetCondition condition,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		// Same rule as the POST page: no year default is applied before queryByBigarea.
		Employee emp = getCurrentEmployee();
		Page page=targetService.queryByBigarea(condition, emp,pageno,rowsize);
		return page;
	}


	/**
	 * 按代表查询
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.GET)
	public String queryBySalesman(Model model) {
		setYears(model);
		Employee em = getCurrentEmployee();
		if (em.isInnerPerson()) {
			model.addAttribute("hidd", "false");
		} else {
			model.addAttribute("hidd", "true");
		}
		return "target/queryBySalesman.ftl";
	}

	@RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.POST)
	public String queryBySalesman(TargetCondition condition,
			Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		setYears(model);
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		// Only the requested page of rows is rendered, and the Page wrapper is dropped.
		List<TargetWrap> list = targetService.queryBySalesman(condition, emp,pageNo,rowsize).getList();
		model.addAttribute("list", list);
		model.addAttribute("datas", JSON.toJSONString(list));
		return "target/queryBySalesman.ftl";
	}
	
	/**
	 * Only GET requests whose Accept header matches application/json or application/xml are routed
	 * here. The page number is bound from "pageNo" into the local name pageno.
	 */
	@RequestMapping(value = "/newQueryBySalesman.do",method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	Page queryBySalesman(TargetCondition condition,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		Employee emp = getCurrentEmployee();
		// Integer.MAX_VALUE is passed as the row size in place of the rowsize parameter, so a
		// single page is asked to hold every matching row.
		Page list = targetService.queryBySalesman(condition, emp,pageno,Integer.MAX_VALUE);
		return list;
	}
	
	/*全部目标显示--Start*/
	@RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.GET)
	public String queryByAllTarget(Model model) {
		// This GET page does not call setYears. Instead it seeds a fresh condition with the
		// current year, so the form opens on that year.
		Employee em = getCurrentEmployee();
		if (em.isInnerPerson()) {
			model.addAttribute("hidd", "false");
		} else {
			model.addAttribute("hidd", "true");
		}
		TargetCondition con=new TargetCondition();
		con.setYear(String.valueOf(DateUtils.getYear()));
		model.addAttribute("condition", con);
		return "target/queryByAllTarget.ftl";
	}
	@RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.POST)
	public String queryByAllTarget(TargetCondition condition,
			Model model,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		setYears(model);
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		// The rows come from setAllTarget, which nests rows of all target levels, not from a
		// single service query.
		List<TargetWrap> listNew = this.setAllTarget(condition, emp,pageNo,rowsize);
		model.addAttribute("datas", JSON.toJSONString(listNew));
		model.addAttribute("list", listNew);
		model.addAttribute("condition", condition);
		return "target/queryByAllTarget.ftl";
	}
	/**
	 * Returns the nested list directly rather than a Page. Integer.MAX_VALUE goes in as the row
	 * size, so each of the six queries in setAllTarget is asked for all of its rows.
	 */
	@RequestMapping(value = "/newQueryByAllTarget.do")
	public @ResponseBody List<TargetWrap> queryByAllTarget(TargetCondition condition,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		List<TargetWrap> listNew = this.setAllTarget(condition, emp,pageno,Integer.MAX_VALUE);
		return listNew;
	}
	/*全部目标显示--END*/
	/*员工对应客户管理--Start*/
	@RequestMapping(value = "viewEmclist.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String view_emc(EmployeeMatchCustomerCondition con, Model model) {
		Employee em = getCurrentEmployee();
		Page page = targetService.getCustomerMatchPerson(con, em);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "target/viewEmployeeMatchCustomer.ftl";
	}
	
	@RequestMapping(value = "editEmployeeMatchCustomer.do", method = { RequestMethod.GET })
	public String batch_emc() {
		return "target/batchEmc.ftl";
	}
	
	@RequestMapping(value = "getEmployeeMatchCustomerPage.do", method = { RequestMethod.GET })
	public @ResponseBody Page getEmployeeMatchCustomerPage(EmployeeMatchCustomerCondition con) {
		Employee em = getCurrentEmployee();
		// Copies the client's rowsize into pageSize before the query. The page size the client
		// sent is therefore carried in pageSize when the condition reaches getCustomerMatchPerson.
		con.setPageSize(con.getRowsize());
		Page page = targetService.getCustomerMatchPerson(con, em);
		return page;
	}
	
	@RequestMapping(value = "editBatchEmployeeMatchCustomer.do", method = { RequestMethod.GET, RequestMethod.POST })
	public @ResponseBody Result editEmployeeMatchCustomer(@Valid @RequestBody EmployeeMatchCustomerCondition con, Model model) {
		Employee em = getCurrentEmployee();
		
		List<EmployeeMatchCustomer> emcList = con.getEmcList();
		List<String> messages = targetService.saveBatch(emcList,em);
		// Messages from saveBatch do not turn the call into an error. When there are any, they are
		// returned as the payload of a success result; otherwise the payload is null.
		if(messages.size()>0){
			return getSuccessResult(messages);
		}
		return getSuccessResult(null);
	}
	/*员工对应客户管理--END*/
	/*----------------(人员目标相关)start---------------- */
	
	/**
	 * 人员目标-批量管理
	 * @param condition
	 * @return
	 */
	@RequestMapping(value = "/batchEditPersonTarget.do", method = RequestMethod.GET)
	public String batch_person(TargetCondition condition, Model model) {
		setYears(model);
		return "target/batchPersonTarget.ftl";
	}
	/**
	 * JSON page of person targets for the batch editing screen opened by batchEditPersonTarget.
	 * Filtering and paging come from the bound condition.
	 */
	@RequestMapping(value = "/getPersonTargetPage.do", method = RequestMethod.GET)
	public @ResponseBody
	Page getTargetPage2(TargetCondition condition, Model model) {
		Employee emp = getCurrentEmployee();
		return targetService.getTargetPageByPerson(condition, emp);
	}
	/**
	 * 人员目标-查看
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/personList.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list2(TargetCondition condition, Model model) {
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		// The service reads the target type from condition.type, so the submitted targetType is
		// copied into it first.
		condition.setType(condition.getTargetType());
		Page page = targetService.getTargetByNewPersonForPage(condition, emp);
		model.addAttribute("page", page);
		return "target/viewPersonList.ftl";
	}
	
	/**
	 * 人员目标--导出Excel--查看
	 * @param condition
	 * @param model
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/personListExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void personListExcel(TargetCondition condition, Model model,HttpServletRequest request,
			HttpServletResponse response) {
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		// Setting rowsize to Integer.MAX_VALUE asks the page query for every matching row, so the
		// export is not cut to one page. Unlike personList, it does not copy targetType into type
		// before the query.
		condition.setRowsize(Integer.MAX_VALUE);
		List<Target> list = targetService.getTargetByNewPersonForPage(condition, emp).getList();
		File dir=new File(request.getSession().getServletContext().getRealPath("/")+"target");  
        if(!dir.exists()){   
            dir.mkdirs();  
        }  
		// The file name has a fixed Chinese prefix followed by today's date in yyyyMMdd form.
		TargetService.excelsPerson(list, dir.getPath(),"人员目标报表-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response);
	}
	
	
	/*----------------(人员目标相关)end----------------*/
	/**
	 * 客户目标--查询
	 * 
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/customerList.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(TargetCondition condition, Model model) {
		setYears(model);
		model.addAttribute("condition", condition);
		Employee emp = getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		// The Page goes into the Model whole, so the template reads both the rows and the paging
		// data from it.
		Page page = targetService.getTargetPageByCustomer(condition, emp);
		model.addAttribute("page", page);
		return "target/viewCustomerList.ftl";
	}
	
	
	/**
	 * 导出客户目标Excel--查询
	 * @param condition
	 * @param model
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/customerListExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(TargetCondition condition, Model model,HttpServletRequest request,
			HttpServletResponse response) {
		setYears(model);
		Employee emp = getCurrentEmployee();
		// Uses the list query, not the page query, so the export is not limited to one page.
		List<Target> list = targetService.getTargetListByCustomer(condition, emp);
		File dir=new File(request.getSession().getServletContext().getRealPath("/")+"target");  
        if(!dir.exists()){   
            dir.mkdirs();  
        }  
		// Written with the static TargetService.excels into the same "target" folder used by the
		// other exports.
		TargetService.excels(list, dir.getPath(),"客户目标报表-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response);
	}
	
	/**
	 * Takes a JSON body: targetList holds the rows to save and delIds holds the ids to delete, as
	 * one string. Both go to update in a single call, and any exception from the service
	 * propagates out of the handler.
	 */
	@RequestMapping(value = "/editTarget.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result edit_post_grd(@Valid @RequestBody TargetCondition condition) throws Exception {
		Employee me = getCurrentEmployee();
		String delIds = condition.getDelIds();
		List<Target> targetList = condition.getTargetList();
		targetService.update(targetList,delIds,me);
		return getSuccessResult(null);
	}
	
	/**
	 * 人员目标修改
	 */
	@RequestMapping(value = "/editPersonTarget.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result editPersonTarget(@Valid @RequestBody TargetCondition condition) throws Exception {
		Employee me = getCurrentEmployee();
		String delIds = condition.getDelIds();
		List<Target> targetList = condition.getTargetList();
		// Same payload shape as editTarget, but the save goes through updatePersonTarget.
		targetService.updatePersonTarget(targetList,delIds,me);
		return getSuccessResult(null);
	}
	
	/**
	 * 客户目标-批量管理
	 * 
	 * @param condition
	 * @return
	 */
	@RequestMapping(value = "/batchEditCustomerTarget.do", method = RequestMethod.GET)
	public String batch_customer(TargetCondition condition, Model model) {
		setYears(model);
		Employee em =getCurrentEmployee();
		if(em.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		return "target/batchTarget.ftl";
	}

	@RequestMapping(value = "/getTargetRate.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getTargetRate(TargetCondition condition) {
			Employee me = getCurrentEmployee();
			// The year is parsed with Long.parseLong, so an empty or non-numeric year throws
			// NumberFormatException before any lookup. No stored rate for the partner, year,
			// channel type and target type ends the request with AppException "9220".
			TargetRate targetRate = targetRateService.getTargetRate(me.getCurrentPartner().getId(), Long.parseLong(condition.getYear()), condition.getChannelType(), condition.getTargetType());
			if (targetRate == null) {
				throw new AppException("9220");
			}
			Double[] ms = new Double[12];
			// all is unboxed in the multiplications below, so a missing yearly total throws
			// NullPointerException. Each month's rate is a percentage of all, hence the division
			// by 100.
			Double all = condition.getAll();
			Double m1 = MathUtils.m2(all * targetRate.getM1()/100, 2);
			Double m2 = MathUtils.m2(all * targetRate.getM2()/100, 2);
			Double m3 = MathUtils.m2(all * targetRate.getM3()/100, 2);
			Double m4 = MathUtils.m2(all * targetRate.getM4()/100, 2);
			Double m5 = MathUtils.m2(all * targetRate.getM5()/100, 2);
			Double m6 = MathUtils.m2(all * targetRate.getM6()/100, 2);
			Double m7 = MathUtils.m2(all * targetRate.getM7()/100, 2);
			Double m8 = MathUtils.m2(all * targetRate.getM8()/100, 2);
			Double m9 = MathUtils.m2(all * targetRate.getM9()/100, 2);
			Double m10 = MathUtils.m2(all * targetRate.getM10()/100, 2);
			Double m11 = MathUtils.m2(all * targetRate.getM11()/100, 2);
			// December is not computed from its rate. It takes whatever remains of all after the
			// first eleven months, so the twelve values add back up to all. For example, with all
			// = 1000 and a rate of 8 for each of the first eleven months, each of those months
			// gets 80 (if MathUtils.m2 keeps 80), their sum is 880, and m12 is 120.
			Double m12 = MathUtils.m2(all - (m1 + m2 + m3 + m4 + m5 + m6 + m7 + m8 + m9 + m10 + m11),2);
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
			// The array is ordered January to December, index 0 to 11.
			return getSuccessResult(ms);
	}


	/**
	 * 客户目标分页,新
	 * 
	 * @param condition
	 * @return
	 */
	@RequestMapping(value = "/getCustomerTargetPage.do", method = RequestMethod.GET)
	public @ResponseBody
	Page getCustomerTargetPage(TargetCondition condition, Model model) {
		// JSON page of customer targets. It uses the same service call that customerList.do
		// renders into a page.
		Employee emp = getCurrentEmployee();
		return targetService.getTargetPageByCustomer(condition, emp);
	}
	@RequestMapping(value = "/getTargetPageByPerson.do", method = RequestMethod.GET)
	public @ResponseBody
	Page getTargetPageByPerson(TargetCondition condition, Model model) {
		Employee emp = getCurrentEmployee();
		return targetService.getTargetPageByPerson(condition, emp);
	}
	

	/**
	 * Renders the template used by personList.do, but fills it with getTargetPageByPerson instead
	 * of getTargetByNewPersonForPage, and adds the year choices.
	 */
	@RequestMapping(value = "/viewPersonList.do", method = RequestMethod.GET)
	public String viewPersonList(TargetCondition condition, Model model) {
		setYears(model);
		Employee emp = getCurrentEmployee();
		Page page = targetService.getTargetPageByPerson(condition, emp);
		model.addAttribute("page", page);
		return "target/viewPersonList.ftl";
	}

	
	

	// 目标view 转化为 excel视图
	public  List<TargetViewEx> TargetToViewEx(List<TargetWrap> targetList) {
		List<TargetViewEx> targetFile = new ArrayList<>();
		for (TargetWrap targetWrap : targetList) {
			TargetViewEx viewEx = new TargetViewEx();
			Target target = targetWrap.getTarget();
			viewEx.setTypeName(target.getTypeName());
			// toString is called on the year directly, so a target without a year throws
			// NullPointerException.
			viewEx.setYear(target.getYear().toString());
			viewEx.setBrandName(target.getBrandName());
			viewEx.setSaleChannelTypeName(target.getChannelName());
			viewEx.setBigAreaName(target.getBigAreaName());
			viewEx.setAreaName(target.getAreaName());
			viewEx.setCustomerName(target.getCustomerName());
			viewEx.setM1(vIsNull(target.getM1()));
			viewEx.setM2(vIsNull(target.getM2()));
			viewEx.setM3(vIsNull(target.getM3()));
			viewEx.setM4(vIsNull(target.getM4()));
			viewEx.setM5(vIsNull(target.getM5()));
			viewEx.setM6(vIsNull(target.getM6()));
			viewEx.setM7(vIsNull(target.getM7()));
			viewEx.setM8(vIsNull(target.getM8()));
			viewEx.setM9(vIsNull(target.getM9()));
			viewEx.setM10(vIsNull(target.getM10()));
			viewEx.setM11(vIsNull(target.getM11()));
			viewEx.setM12(vIsNull(target.getM12()));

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

	/**
	 * 目标完成情况报表导出excel
	 */
	@RequestMapping(value = "/export.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exprotExcel(TargetCondition condition, Model model,
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
		setYears(model);

		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(condition.getYear())){//默认取当前年份
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		// Builds the export from setAllTarget with Integer.MAX_VALUE as the row size, so each of
		// the six queries is asked for all of its rows, not the requested page.
		List<TargetViewEx> excelDatas=TargetToViewEx(this.setAllTarget(condition, emp,pageNo,Integer.MAX_VALUE));
		// 声明标题
		String[] titles = { "目标类型", "年份", "品牌", "渠道", "大区", "区域", "客户", 
				"1月目标", "1月实际", "1月完成率",
				"2月目标", "2月实际", "2月完成率",
				"3月目标", "3月实际", "3月完成率",
				"4月目标", "4月实际", "4月完成率",
				"5月目标", "5月实际", "5月完成率",
				"6月目标", "6月实际", "6月完成率",
				"7月目标", "7月实际", "7月完成率",
				"8月目标", "8月实际", "8月完成率",
				"9月目标", "9月实际", "9月完成率",
				"10月目标", "10月实际", "10月完成率",
				"11月目标", "11月实际", "11月完成率",
				"12月目标", "12月实际", "12月完成率",
		};
		// The titles are seven descriptive columns followed by target, actual and completion rate
		// for each month, 7 + 36 = 43 in all. Any exception from writing the workbook is rethrown
		// as AppException, with the cause attached.
		try {
			ExcelUtils.exportExcel(
					"目标完成情况报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
					"目标完成情况",titles,
					excelDatas, response);
		} catch (Exception e) {
			throw new AppException("目标完成情况导出excel出现异常!",e);
		}
	}

	/**
	 * Runs one query per target level, with type codes "0" to "5". It then builds a list in which
	 * each "5" row is followed by every row from "4", "3", "2" and "1" with the same year + type +
	 * brand key, in that order, and then by the matching "0" rows. Rows from "1" to "4" whose key
	 * matches no "5" row are not in the result. A row whose key matches several "5" rows appears
	 * once under each of them. The same pageNo and rowsize go to all six queries, so any paging is
	 * applied per level before the merge, not to the merged list.
	 */
	public  List<TargetWrap> setAllTarget(TargetCondition condition, Employee emp,int pageNo,int rowsize) {
		List<TargetWrap> listCus = targetService.queryByTarget(condition, emp, "0",pageNo,rowsize);
		List<TargetWrap> listObj = targetService.queryByTarget(condition, emp, "1",pageNo,rowsize);
		List<TargetWrap> lisTarea = targetService.queryByTarget(condition, emp, "2",pageNo,rowsize);
		List<TargetWrap> listBig = targetService.queryByTarget(condition, emp, "3",pageNo,rowsize);
		List<TargetWrap> listChan = targetService.queryByTarget(condition, emp, "4",pageNo,rowsize);
		List<TargetWrap> listAll = targetService.queryByTarget(condition, emp, "5",pageNo,rowsize);
		List<TargetWrap> listNew = new ArrayList<>();
		for (TargetWrap targeAll : listAll) {
			listNew.add(targeAll);
			Target all = targeAll.getTarget();
			// The grouping key is year, type and brand concatenated into a String. For example, a
			// "4" row is placed under a "5" row only when all three parts match.
			String allId = all.getYear() + all.getType() + all.getBrand();
			for (TargetWrap targeChan : listChan) {
				Target chan = targeChan.getTarget();
				String chanId = chan.getYear() + chan.getType()
						+ chan.getBrand();
				
				if (chanId.equals(allId)) {
					listNew.add(targeChan);
					// Fields not relevant to this level are blanked on the matched row itself. The
					// change therefore shows in the returned list and in any later export of it.
					chan.setObjectType("");
					chan.setProductSubType("");
					chan.setProductType("");
					chan.setAreaId("");
					chan.setBigareaId("");
				}
			}
			for (TargetWrap targeBig : listBig) {
				Target big = targeBig.getTarget();
				String bigId = big.getYear() + big.getType() + big.getBrand();
				if (bigId.equals(allId)) {
					listNew.add(targeBig);
					big.setObjectType("");
					big.setAreaId("");
					big.setProductSubType("");
					big.setProductType("");
				}
			}
			for (TargetWrap targeTae : lisTarea) {
				Target tar = targeTae.getTarget();
				String tarId = tar.getYear() + tar.getType() + tar.getBrand();
				if (tarId.equals(allId)) {
					listNew.add(targeTae);
					tar.setObjectType("");
					tar.setProductSubType("");
					tar.setProductType("");
				}
			}
			for (TargetWrap targeObj : listObj) {
				targeObj.getM1Data();
				Target obj = targeObj.getTarget();
				String objId = obj.getYear() + obj.getType() + obj.getBrand();
				if (objId.equals(allId)) {
					listNew.add(targeObj);
					obj.setProductSubType("");
					obj.setProductType("");
				}
			}
			for (TargetWrap targeObj : listCus) {
				targeObj.getM1Data();
				Target obj = targeObj.getTarget();
				String objId = obj.getYear() + obj.getType() + obj.getBrand();
				// A "0" row needs a product subtype or a product type to be considered at all. It
				// is then added when the key plus its subtype equals the "5" row's key plus
				// subtype, or the key plus its type equals the "5" row's key plus type.
				if (StringUtils.isNotEmpty(obj.getProductSubType())
						|| StringUtils.isNotEmpty(obj.getProductType())) {
					if ((objId + obj.getProductSubType())// 小类
							.equals(allId + all.getProductSubType())// 小类
							|| (objId + obj.getProductType())// 大
									.equals(allId + all.getProductType())) {// 大
						listNew.add(targeObj);
					}
				}
			}
			// The "5" row is blanked only after its product subtype and type have been compared in
			// the loop above. Moving these lines earlier would change which "0" rows match.
			all.setObjectType("");
			all.setAreaId("");
			all.setBigareaId("");
			all.setChannelId("");
			all.setProductSubType("");
			all.setProductType("");
		}
		return listNew;
	}

	/*
	 * 控制为空
	 */
	public String vIsNull(Double value) {
		if (value == null) {
			return "";
		}
		return value.toString();
	}
}
