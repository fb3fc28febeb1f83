/*
 * Serves the expense-balance reports under /expbalance. Each report action first scopes an
 * ExpBalanceCondition to the logged-in employee's current partner and, for most reports, defaults
 * a missing year to the current one. It then asks ExpBalanceService for one page of rows and hands
 * the page and the condition to a FreeMarker view. A spreadsheet upload goes from POST excel.do
 * through ExcelHandle.readExcel to ExcelService.saveExcel, and the returned error list decides the
 * iframe reply. export.do picks one of six report shapes from the condition's byType and writes a
 * workbook through ExcelUtils to the response.
 */
package com.garlalin.crm.expbalance;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.expbalance.excel.AreaExc;
import com.garlalin.crm.expbalance.excel.BigAreaExc;
import com.garlalin.crm.expbalance.excel.ChannelExc;
import com.garlalin.crm.expbalance.excel.CustomerExc;
import com.garlalin.crm.expbalance.excel.DetailCostExc;
import com.garlalin.crm.expbalance.excel.SubTypeExc;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 费用报表Controller 。
 * 
 */
@Controller
@RequestMapping("/expbalance")
public class ExReportController extends BaseController {
	/**
	 * Runs the paged report queries and builds the row lists used by the exports.
	 */
	@Autowired
	ExpBalanceService service;
	/**
	 * Used only by the upload handler to validate and store imported rows.
	 */
	@Autowired
	ExcelService excelService;

	@RequestMapping(value = "/subType.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String subTypeData(@ModelAttribute("condition") ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		// Any partnerId bound from the request is overwritten with the session partner's id, so
		// the query is always scoped to that partner.
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		// A null year falls back to DateUtils.getYear(); a year sent with the request is kept
		// unchanged.
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		Page page = service.subTypeQuery(con, pageno);
		model.addAttribute("page", page);
		// Put back into the model so the view can show the filter values that produced this page.
		model.addAttribute("condition", con);
		return "expbalance/view/subType.ftl";
	}

	@RequestMapping(value = "/customer.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String customer_data(@ModelAttribute("condition") ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		// Same flow as subTypeData, paged through customerQuery; my_data reuses this query with a
		// different partner scope.
		Page page = service.customerQuery(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/customer.ftl";
	}

	@RequestMapping(value = "/channel.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String channelData(ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		Page page = service.channelQuery(con, pageno);
		model.addAttribute("page", page);
		// channelData binds the condition without @ModelAttribute, so this explicit call is what
		// exposes it to the view as condition.
		model.addAttribute("condition", con);
		return "expbalance/view/channel.ftl";
	}

	@RequestMapping(value = "/bigarea.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String bigareaData(@ModelAttribute("condition") ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		// Same scoping and year default as the other summary reports, paged through bigareaQuery.
		Page page = service.bigareaQuery(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/bigarea.ftl";
	}

	@RequestMapping(value = "/area.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String areaData(ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		// Like channelData, the condition here reaches the view only through the addAttribute call
		// below.
		Page page = service.areaQuery(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/area.ftl";
	}

	@RequestMapping("/detailed.do")
	public String detailed(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ExpBalanceCondition con, Model model) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		// Unlike the summary reports, no default year is applied here, so a missing year reaches
		// getDetailed as null.
		Page page = service.getDetailed(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/detailed.ftl";
	}

	@RequestMapping(value = "/excel.do", method = RequestMethod.GET)
	public String excel() {
		// The GET mapping only renders the upload form; the POST mapping below does the import.
		return "expbalance/excel.ftl";
	}

	@RequestMapping(value = "/excel.do", method = RequestMethod.POST)
	public String excelPost(Long year, HttpServletRequest request, Model model) {
		// Stores the uploaded files under the expbalance folder; only the first file in the list
		// is read, and any others are ignored.
		List<IUploadFile> list = this.uploadFile(request, "expbalance");
		Employee emp = this.getCurrentEmployee();
		String rtn = null;
		// With no uploaded file the import is skipped and the method falls through to the success
		// reply.
		if (list.size() > 0) {
			IUploadFile file = list.get(0);
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// The import year comes from the request; saveExcel returns one message per bad field
			// and saves nothing if any message exists.
			List<String> errorList = excelService.saveExcel(year, emp, datas);
			if (errorList.size() > 0) {
				// Errors are still wrapped in getSuccessResult; the error list is itself
				// serialized to JSON and nested as the result payload.
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}
		// Reached when the list is empty or no file was sent; the payload is the literal text
		// true:.
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

	@RequestMapping(value = "/dlist.do", method = RequestMethod.GET)
	public String dlist(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, String type,
			String budgetTargetType, String expensesItemCode, Model model) {
		Employee emp = this.getCurrentEmployee();
		// Takes loose filter parameters instead of a condition object, scopes them to the session
		// partner id, and puts no condition in the model.
		Page page = service.getExpApply(type, budgetTargetType, expensesItemCode, emp.getCurrentPartner().getId(),
				pageno);
		model.addAttribute("page", page);
		return "expbalance/view/dlist.ftl";
	}

	@RequestMapping(value = "/my.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String my_data(@ModelAttribute("condition") ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) {
		// This report scopes by the current partner's organization id rather than its own id.
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getOrganizationid());
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		// The name filter is forced to the partner's name, overriding any name sent with the
		// request.
		con.setName(this.getCurrentEmployee().getCurrentPartner().getName());
		Page page = service.customerQuery(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/my.ftl";
	}

	/****
	 * 按报表类型导出费用excel
	 * 
	 * @param con
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/export.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(ExpBalanceCondition con, HttpServletRequest request, HttpServletResponse response) {
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		// 设置默认年份
		con.setYear(con.getYear() == null ? DateUtils.getYear() : con.getYear());
		// Creates an exportexcel folder under the deployed web root when it is missing; mkdirs
		// also creates any absent parent folders.
		String filepath = request.getSession().getServletContext().getRealPath("/") + "exportexcel";
		File dir = new File(filepath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// byType selects the report; a null or unmatched value matches no branch, so nothing
			// is exported and no error is raised.
			if ("subType".equals(con.getByType())) {
				List<SubTypeExc> excels = service.getSubTypeExcel(con);
				// Header labels; this report and the four per-dimension reports below all end with
				// the same four amount columns: budget, applied, written off and available.
				String[] titles = { "费用类型", "费用项目", "预算费用", "申请费用", "核销费用", "可用费用" };
				// The first argument joins the report label and a timestamp of the export moment;
				// the second is the sheet label.
				ExcelUtils.exportExcel("示例企业项目费用报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"项目费用", titles, excels, response);
			} else if ("channel".equals(con.getByType())) {
				List<ChannelExc> excels = service.getChannelExcel(con);
				String[] titles = { "渠道名称", "费用类型", "费用项目", "预算费用", "申请费用", "核销费用", "可用费用" };
				ExcelUtils.exportExcel("示例企业渠道费用报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"渠道费用", titles, excels, response);
			} else if ("bigarea".equals(con.getByType())) {
				List<BigAreaExc> excels = service.getBigAreaExcel(con);
				String[] titles = { "大区名称", "费用类型", "费用项目", "预算费用", "申请费用", "核销费用", "可用费用" };
				ExcelUtils.exportExcel("示例企业大区费用报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"大区费用", titles, excels, response);
			} else if ("area".equals(con.getByType())) {
				List<AreaExc> excels = service.getAreaExcel(con);
				String[] titles = { "区域名称", "费用类型", "费用项目", "预算费用", "申请费用", "核销费用", "可用费用" };
				ExcelUtils.exportExcel("示例企业区域费用报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"区域费用", titles, excels, response);
			} else if ("customer".equals(con.getByType())) {
				List<CustomerExc> excels = service.getCustomerExcel(con);
				String[] titles = { "客户名称", "费用类型", "费用项目", "预算费用", "申请费用", "核销费用", "可用费用" };
				ExcelUtils.exportExcel("示例企业客户费用报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"客户费用", titles, excels, response);
			} else if ("detailed".equals(con.getByType())) {
				List<DetailCostExc> excels = service.getDetailExcel(con);
				// The detail export lists applicant, target, applied and written-off amounts and
				// year instead of the budget summary columns.
				String[] titles = { "费用类型", "费用项目", "申请方", "被申请方", "申请金额", "核销金额", "年份" };
				ExcelUtils.exportExcel("示例企业费用明细报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
						"费用明细", titles, excels, response);
			}

		} catch (Exception e) {
			// Any failure in querying or writing is rethrown as AppException, with the original
			// cause kept.
			throw new AppException("费用导出excel出现异常!", e);
		}
	}
}
