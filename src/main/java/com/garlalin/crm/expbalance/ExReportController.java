/*
 * Serves the expense balance reports under /expbalance. Each report endpoint scopes an
 * ExpBalanceCondition to the logged-in employee's current partner and defaults the year where it
 * is missing. It then asks ExpBalanceService for one page and hands the page and condition to a
 * FreeMarker view. The excel endpoints show an upload form and pass the first uploaded sheet's
 * rows to ExcelService, answering through an iframe view either way. The export endpoint picks a
 * report by the condition's byType and has ExcelUtils stream it as a spreadsheet.
 */
package com.garlalin.crm.expbalance;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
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
import java.util.Collections;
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

@SuppressWarnings("unchecked")
@Controller
@RequestMapping("/expbalance")
public class ExReportController extends BaseController {

	@Autowired
	ExpBalanceService service;
	@Autowired
	ExcelService excelService ;
	
	@RequestMapping(value = "/subType.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String subTypeData(
			@ModelAttribute("condition")ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		// The partner id is always overwritten from the session, so any partnerId bound from the
		// request is replaced before the query.
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		// A missing year falls back to DateUtils.getYear(); a year given in the request is kept as
		// is.
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		Page page = service.subTypeQuery_custom(con , pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/subType.ftl";
	}
	
	@RequestMapping(value = "/customer.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String customer_data(
			@ModelAttribute("condition")ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		Page page = service.customerQuery_custom (con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/customer.ftl";
	}
	
	
	@RequestMapping(value = "/channel.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String channelData(
			ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		Page page = service.channelQuery_custom (con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/channel.ftl";
	}
	@RequestMapping(value = "/bigarea.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String bigareaData(
			@ModelAttribute("condition")ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		Page page = service.bigareaQuery_custom (con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/bigarea.ftl";
	}

	/**
	 * Same flow as channel.do, including the unnamed condition, but queried through
	 * areaQuery_custom.
	 */
	@RequestMapping(value = "/area.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String areaData(
			ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		Page page = service.areaQuery_custom (con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/area.ftl";
	}
	
	
	
	@RequestMapping("/detailed.do")
	public String detailed(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ExpBalanceCondition con,
			Model model
	){
		// The partner id comes from the logged-in employee, as in the summary reports; the
		// rest of the condition is used as bound from the request, with no default year.
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		Page page = service.getDetailed(con, pageno);
		List list = page.getList();
		// Sorts the list returned by the page in place by the elements' natural ordering; elements
		// that are not mutually Comparable make this throw ClassCastException.
		Collections.sort(list);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		
		return "expbalance/view/detailed.ftl";
	}
	
	/**
	 * 导入excel 的界面
	 * @return
	 */
	@RequestMapping(value = "/excel.do", method = RequestMethod.GET)
    public String excel() {
        
        return "expbalance/excel.ftl";
    }
	
	/**
	 * 导入excel
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/excel.do", method = RequestMethod.POST)
    public String excelPost(Long year,HttpServletRequest request, Model model) {
		// Files are saved from this request under the "expbalance" category; only the first one is
		// read below and any others are ignored.
		List<IUploadFile> list = uploadFile(request, "expbalance");
		Employee emp = getCurrentEmployee();
		String rtn  = null;
        // With no uploaded file the import is skipped and the method still answers with the
        // "true:" success result.
        if (list.size() > 0) {
            IUploadFile file = list.get(0);
            // Each inner list is one spreadsheet row, indexed as ExcelService reads it: column 0
            // partner number, column 2 expense type name, column 3 amount.
            List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
            List<String> errorList = excelService.saveExcel( year,emp,datas);
            // ExcelService saves nothing when it reports any error, so this branch means the whole
            // file was rejected. The message list is serialized to JSON text and wrapped as the
            // payload of a success result, so the page tells the outcomes apart by payload, not by
            // status.
            if(errorList.size() > 0){
            	rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
        		model.addAttribute("rtn", rtn);
            	return "common/iframeRtn.ftl";
            }
        }
        rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
    	
    }
	
	/**
	 * excel导入的详细页面
	 * @param pageno
	 * @param type
	 * @param budgetTargetType
	 * @param expensesItemCode
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/dlist.do" , method = RequestMethod.GET)
	public String dlist(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String type,
			String budgetTargetType,
			String expensesItemCode,
			Model model
	){
		Employee emp = getCurrentEmployee();
		// The filter values come straight from the request and are scoped by the current partner's
		// id; no year is passed to this query.
		Page page = service.getExpApply(type, budgetTargetType, expensesItemCode,emp.getCurrentPartner().getId(), pageno);
		model.addAttribute("page", page);
		return "expbalance/view/dlist.ftl";
	}
	
	/**
	 * 我的费用
	 * @return
	 */
	@RequestMapping(value = "/my.do", method = {RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	public String my_data(
			@ModelAttribute("condition")ExpBalanceCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model
	) {
		// This view scopes by the current partner's organization id, not its id as the other
		// reports do. It also filters by the partner's name and uses customerQuery rather than
		// customerQuery_custom.
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getOrganizationid());
		con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
		con.setName(getCurrentEmployee().getCurrentPartner().getName());
		Page page = service.customerQuery(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "expbalance/view/my.ftl";
	}
	
	
	/**
	 * 导出   报表
	 * @param con
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/export.do"  , method = {RequestMethod.GET,RequestMethod.POST })
	public void exportExcel (
			ExpBalanceCondition con,
			HttpServletRequest request,
			HttpServletResponse response
	){
		    con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
			con.setYear(con.getYear()==null?DateUtils.getYear():con.getYear());
			File dir = new File(ConfigFactory.get().get("upload_base_path")+"exportexcel");
			if (!dir.exists()) {
		        dir.mkdirs();
			}
			try {
				// byType chooses the report; a value matching none of the six branches writes
				// nothing to the response.
				if("subType".equals(con.getByType())){
					List<SubTypeExc> excels = service.getSubTypeExcel(con);
					// Header titles are given in column order, followed by a file name prefix with
					// a timestamp and the sheet name; the response is handed to ExcelUtils for the
					// download.
					String a[] = new String[]{"会计科目","费用项目","申请费用","核销费用"};
					ExcelUtils.exportExcel("示例公司项目费用报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"项目费用", a,excels, response);
				}else if("channel".equals(con.getByType())){
					List<ChannelExc> excels = service.getChannelExcel(con);
					String a[] = new String[]{"渠道名称","会计科目","费用项目","申请费用","核销费用"};
					ExcelUtils.exportExcel("示例公司渠道费用报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"渠道费用", a,excels, response);
				}else if("bigarea".equals(con.getByType())){
					List<BigAreaExc> excels = service.getBigAreaExcel(con);
					String a[] = new String[]{"大区名称","会计科目","费用项目","申请费用","核销费用"};
					ExcelUtils.exportExcel("示例公司大区费用报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"大区费用", a,excels, response);
				}else if("area".equals(con.getByType())){
					List<AreaExc> excels = service.getAreaExcel(con);
					String a[] = new String[]{"区域名称","会计科目","费用项目","申请费用","核销费用"};
					ExcelUtils.exportExcel("示例公司区域费用报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"区域费用", a,excels, response);
				}else if("customer".equals(con.getByType())){
					List<CustomerExc> excels = service.getCustomerExcel(con);
					String a[] = new String[]{"客户名称","会计科目","费用项目","申请费用","核销费用"};
					ExcelUtils.exportExcel("示例公司客户费用报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"客户费用", a,excels, response);
				}else if("detailed".equals(con.getByType())){
					// The detail export adds applicant, applied-to party and year columns, seven
					// in all.
					List<DetailCostExc> excels = service.getDetailExcel(con);
					String a[] = new String[]{"会计科目","费用项目","申请方","被申请方","申请金额","核销金额","年份"};
					ExcelUtils.exportExcel("示例公司费用明细报表-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"费用明细", a,excels, response);
				}
				
			} catch (Exception e) {
				// Any failure while querying or writing is rethrown as AppException with the cause
				// kept.
				throw new AppException("费用导出excel出现异常!",e);
			}
	}
	
}
