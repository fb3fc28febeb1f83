/*
 * Serves the expense summary report pages and Excel downloads under /expSummaryReport. Page
 * handlers bind an ExpSummaryReportCondition from request parameters, often attach the logged-in
 * employee, ask ExpSummaryReportService for the requested Page, and put page and condition into
 * the model for a FreeMarker template. The channel, bigarea, area and customer views differ only
 * in the budgetTargetType they force and the template they return. The three export handlers fetch
 * every row as a single page, make sure the export directory exists, and let the service write the
 * .xls to the response.
 */
package com.garlalin.crm.expSummaryReport;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.ExpSummaryReport;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/expSummaryReport")
public class ExpSummaryReportController extends BaseController {
	/**
	 * Every query and export in this controller is delegated to this one service. The handlers
	 * here only fill condition fields and choose a template.
	 */
	@Autowired
	ExpSummaryReportService expSummaryReportService;
	
	@RequestMapping(value = "/subType.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String subTypeData(@ModelAttribute("condition") ExpSummaryReportCondition con,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		// Unlike the four breakdown handlers below, this one sets neither budgetTargetType nor a
		// default year, so the query gets whatever the request supplied for them.
		con.setEmployee(getCurrentEmployee());
		
		// Passing null for the third argument leaves the page size to the service. The exports
		// pass Integer.MAX_VALUE there instead.
		Page page = expSummaryReportService.queryExpSummaryReportPageNew(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/subType.ftl";
	}
	
	@RequestMapping(value = "/channel.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String channelData(@ModelAttribute("condition") ExpSummaryReportCondition con,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		con.setEmployee(getCurrentEmployee());
		
		// Set after binding, so any budgetTargetType sent by the client is always overwritten with
		// channel.
		con.setBudgetTargetType("channel");
		// An empty year is replaced by the current calendar year as a string from
		// DateUtils.getYear(). The year therefore comes back filled in through the condition model
		// attribute.
		if (Beans.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		
		Page page = expSummaryReportService.queryExpSummaryReportPageNew(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/channel.ftl";
	}
	
	@RequestMapping(value = "/bigarea.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String bigareaData(@ModelAttribute("condition") ExpSummaryReportCondition con,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		con.setEmployee(getCurrentEmployee());
		
		// Same flow as channelData with target type bigarea. The area and customer handlers below
		// repeat it with their own type and template.
		con.setBudgetTargetType("bigarea");
		if (Beans.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		
		Page page = expSummaryReportService.queryExpSummaryReportPageNew(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/bigarea.ftl";
	}
	
	@RequestMapping(value = "/area.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String areaData(@ModelAttribute("condition") ExpSummaryReportCondition con,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		con.setEmployee(getCurrentEmployee());
		
		con.setBudgetTargetType("area");
		if (Beans.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		
		Page page = expSummaryReportService.queryExpSummaryReportPageNew(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/area.ftl";
	}
	
	@RequestMapping(value = "/customer.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String customer_data(@ModelAttribute("condition") ExpSummaryReportCondition con,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		con.setEmployee(getCurrentEmployee());
		
		con.setBudgetTargetType("customer");
		if (Beans.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		
		Page page = expSummaryReportService.queryExpSummaryReportPageNew(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/customer.ftl";
	}
	
	@RequestMapping("/viewDetail.do")
	public String viewDetail(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpSummaryReportCondition con,Model model){
		Page page = expSummaryReportService.queryExpensesDetail(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/view/viewDetail.ftl";
	}
	
	@RequestMapping("/viewSummaryReport.do")
	public String viewSummaryReport(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpSummaryReportCondition con,Model model){
		con.setEmployee(getCurrentEmployee());
		// Uses queryExpSummaryReportPage, not the ...PageNew variant used by the breakdown views.
		// excel() runs this same query with the employee set, so the list and its download match
		// for the same condition.
		Page page = expSummaryReportService.queryExpSummaryReportPage(con,pageno,null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/viewSummaryReport.ftl";
	}
	
	@RequestMapping("/viewExpensesItem.do")
	public String viewExpensesItem(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpSummaryReportCondition con,Model model,ExpSummaryReport summaryReport){
		con.setCustomerId(summaryReport.getCustomerId());
		Page page = expSummaryReportService.queryExpensesItem(con,pageno,null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/viewExpensesItem.ftl";
	}
	
	@RequestMapping("/viewExpensesItemDetail.do")
	public String viewExpensesItemDetail(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpSummaryReportCondition con,Model model,ExpSummaryReport summaryReport){
		// The query is driven by summaryReport alone. con is only copied into the model for the
		// template.
		Page page = expSummaryReportService.queryExpensesItemDetail(pageno,null,summaryReport);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		model.addAttribute("summaryReport",summaryReport);
		return "expSummaryReport/viewExpensesItemDetail.ftl";
	}
	
	
	/**
	 * Writes the summary list straight to the response instead of returning a view name. Asking
	 * for page 1 with Integer.MAX_VALUE as the page size brings back every matching row in one
	 * Page.
	 */
	@RequestMapping(value = "/summaryReportListExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void excel(ExpSummaryReportCondition con,Model model,HttpServletResponse response){
		
		Employee emp = getCurrentEmployee();
		con.setEmployee(emp);
		List<ExpSummaryReport> list = expSummaryReportService.queryExpSummaryReportPage(con,1,Integer.MAX_VALUE).getList();
        
		// upload_base_path is joined to expSummaryReport with no separator, so the configured
		// value must end with one. mkdirs also creates any missing parent directories.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "expSummaryReport");
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        
        // The file name is the current partner's number, a dash, today's date as yyyyMMdd and
        // .xls; partner number P01 gives P01- followed by the eight date digits and .xls. Two
        // exports by one partner on the same day get the same name.
        expSummaryReportService.excels(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	@RequestMapping(value = "/summaryReportListExcel2.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void excel2(ExpSummaryReportCondition con,Model model,HttpServletResponse response){
		
		Employee emp = getCurrentEmployee();
		// Exports the expense item rows using the condition exactly as bound. Unlike excel(), no
		// employee is set on it first.
		List<ExpSummaryReport> list = expSummaryReportService.queryExpensesItem(con,1,Integer.MAX_VALUE).getList();
        
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "expSummaryReport");
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        
        expSummaryReportService.excels2(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	@RequestMapping(value = "/summaryReportListExcel3.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void excel3(Model model,HttpServletResponse response,ExpSummaryReport summaryReport){
		
		Employee emp = getCurrentEmployee();
		// Rows are chosen by the bound summaryReport alone and come back as
		// ExpSummaryReportDetail, which is why this export goes through excels3.
		List<ExpSummaryReportDetail> list = expSummaryReportService.queryExpensesItemDetail(1,Integer.MAX_VALUE,summaryReport).getList();
        
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "expSummaryReport");
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        
        expSummaryReportService.excels3(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	@RequestMapping("/viewMySummaryReport.do")
	public String viewMySummaryReport(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ExpSummaryReportCondition con,Model model){
		// Restricts the expense item list to the logged-in employee's current partner, replacing
		// any customerId from the request, and reuses the viewExpensesItem template.
		con.setCustomerId(getCurrentEmployee().getCurrentPartner().getId());
		Page page = expSummaryReportService.queryExpensesItem(con,pageno,null);
		model.addAttribute("page", page);
		model.addAttribute("condition",con);
		
		return "expSummaryReport/viewExpensesItem.ftl";
	}
}
