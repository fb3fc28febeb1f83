/*
 * Serves the sales-target report screens and their data. Each screen has two endpoints: one
 * returns only a template name, and a matching `_data.do` endpoint returns a `Page` from
 * `TargetViewService` for one level (all, organisation, channel, big area, area, seller,
 * seller-customer, customer). Every data and export call first overwrites the condition's supplier
 * and employee ids with the logged-in employee's values. The service therefore always sees the
 * current user's scope, whatever ids the request sent. The export endpoint streams an Excel file
 * for either the "all" or the "seller" listing, chosen by the condition's `byType`.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.target.excel.TargetSellerExc;
import com.garlalin.crm.target.excel.TargetViewExc;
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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/targetview")
public class TargetViewController extends BaseController {

	/**
	 * Injected by Spring; the only collaborator, used by every data and export endpoint.
	 */
	@Autowired
	TargetViewService service;
	
	/**
	 * Renders the page only; `condition` is bound from request parameters and placed in the model
	 * under that name, but no data is loaded here.
	 */
	@RequestMapping(value = "/targetAll.do", method = RequestMethod.GET)
	public String targetAll(@ModelAttribute("condition") TargetViewCondition con ,Model model) {
		
		return "target/view/targetAll.ftl";
	}
	
	/**
	 * Unlike the other data endpoints, whose `rowsize` defaults to 1, this one defaults to 10000
	 * rows. With no paging parameters, the whole listing comes back in one page.
	 */
	@RequestMapping(value="/targetAll_data.do", method = RequestMethod.GET, headers = { "Accept=application/json,application/xml" })
	public @ResponseBody Page targetAll_data(@ModelAttribute("condition") TargetViewCondition con ,
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageno, 
		@RequestParam(value = "rowsize", required = false, defaultValue = "10000") int rowsize,Model model) {
		
		// Overwrites any `supplierId` or `employeeId` bound from the request, so results are
		// scoped to the logged-in employee's current partner.
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());		
		return service.targetAllQuery(con,pageno,rowsize);
	}
	
	/**
	 * 功  能  描  述：获取指定的查询条件(TargetViewCondition)的数据并导出excle
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/export.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(TargetViewCondition con,HttpServletRequest request,
			HttpServletResponse response,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1000") int rowsize) {
		// Everything, including the employee lookup, sits inside the try, so any exception reaches
		// the caller as an `AppException`.
		try {
			// Same scoping as the data endpoints; note that this method reads `pageNo` (capital
			// N), while the data endpoints read `pageno`.
			con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
			con.setEmployeeId(super.getCurrentEmployee().getId());
			// Ensures an `exportexcel` folder exists under the web application's real root path
			// before export.
			File file = new File(request.getSession().getServletContext().getRealPath("/")+"exportexcel");
			if(!file.exists()){
				file.mkdirs();
			}
			// Constant-first `equals` keeps a null `byType` from throwing; a null or any value
			// other than "all" or "seller" matches neither branch, and the method returns without
			// writing to the response.
			if("all".equals(con.getByType())){
				List<TargetViewExc> excelDatas = service.getTargetAllExcelData(con, pageNo, rowsize);
				// 22 headers: ten descriptive columns followed by twelve monthly columns.
				String[] titles = {"费用类型","目标年份","单位","渠道","大区","区域","客户","产品分类","产品子分类","目标值","1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
				// The file name carries the current time formatted with the pattern "yyyy-MM-dd
				// HH:mm:ss", so each export gets a distinct name down to the second.
				String filename = "示例公司目标报表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss");
				String sheetname = "目标设置";
				ExcelUtils.exportExcel(filename, sheetname, titles, excelDatas, response);
			}else if("seller".equals(con.getByType())){
				List<TargetSellerExc> excelDatas = service.getSellerTargetExcelData(con, pageNo, rowsize);
				// 18 headers: six descriptive columns followed by the same twelve monthly columns
				// as the "all" export.
				String[] titles = {"目标类型","单位","销售人员","产品分类","产品子分类","目标值","1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
				String filename = "示例公司项销售人员报表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss");
				String sheetname = "人员目标设置";
				ExcelUtils.exportExcel(filename, sheetname, titles, excelDatas, response);
			}
			
		} catch (Exception e) {
			// Wraps the cause so it keeps the original stack trace.
			throw new AppException("销售目标导出excel出现异常!", e);
		}
	}
	
	/**
	 * 
	 * 功  能  描  述：机构月销售目标
	 */
	@RequestMapping(value = "/org.do", method = RequestMethod.GET)
	public String org(@ModelAttribute("condition") TargetViewCondition con,Model model) {
		
		return "target/view/org.ftl";
	}
	
	/**
	 * The `headers` condition limits this mapping to requests carrying the listed Accept values;
	 * the template endpoints have no such condition.
	 */
	@RequestMapping(value="/org_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page org_data(@ModelAttribute("condition") TargetViewCondition con,
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Organisation-level monthly targets for the scoped condition; `rowsize` defaults to 1
		// when absent.
		return service.orgQuery(con,pageNo,rowsize);
	}
	
	/**
	 * 
	 * 功  能  描  述：机构渠道销售目标
	 */
	@RequestMapping(value = "/channel.do", method = RequestMethod.GET)
	public String channel(@ModelAttribute("condition") TargetViewCondition con,Model model) {
		
		return "target/view/channel.ftl";
	}
	
	@RequestMapping(value="/channel_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page channel_data(@ModelAttribute("condition") TargetViewCondition con,
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Channel-level targets, using the same scoping and paging defaults as `org_data`.
		return service.channelQuery(con,pageNo,rowsize);
	}
	
	/**
	 *
	 * 功  能  描  述：大区销售目标
	 */
	@RequestMapping(value = "/bigarea.do", method = RequestMethod.GET)
	public String bigarea() {
		
		// Takes no condition, so nothing is added to the model; the page must supply filters
		// through the data request.
		return "target/view/bigarea.ftl";
	}
	
	@RequestMapping(value="/bigarea_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page bigarea_data(@ModelAttribute("condition") TargetViewCondition con,	
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Big-area targets for the scoped condition.
		return service.bigareaQuery(con,pageNo,rowsize);
	}
	
	/**
	 * 
	 * 功  能  描  述：区域销售目标
	 */
	@RequestMapping(value = "/area.do", method = RequestMethod.GET)
	public String area() {		
		return "target/view/area.ftl";
	}
	
	@RequestMapping(value="/area_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page area_data(@ModelAttribute("condition") TargetViewCondition con,
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Area-level targets for the scoped condition.
		return service.areaQuery(con,pageNo,rowsize);
	}
	
	/**
	 * 
	 * 功  能  描  述：销售人员客户目标
	 */
	@RequestMapping(value = "/sellerCustomer.do", method = RequestMethod.GET)
	public String sellerCustomer(TargetViewCondition con) {		
		// Returns the same template as `seller()`. The parameter has no `@ModelAttribute` name, so
		// Spring binds it and exposes it under its default attribute name rather than `condition`.
		return "target/view/seller.ftl";
	}
	
	@RequestMapping(value="/sellerCustomer_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page sellerCustomer_data(@ModelAttribute("condition") TargetViewCondition con,
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageno,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Customer targets grouped by seller, from the service's `findCustomerTargetBySeller`.
		return service.findCustomerTargetBySeller(con,pageno,rowsize);
	}
	
	/**
	 * 
	 * 功  能  描  述：销售人员销售目标
	 */
	@RequestMapping(value = "/seller.do", method = RequestMethod.GET)
	public String seller() {
		// Shares its template with `sellerCustomer`; the two views differ only in which data
		// endpoint the page calls.
		return "target/view/seller.ftl";
	}
	
	@RequestMapping(value="/seller_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page seller_data(@ModelAttribute("condition") TargetViewCondition con,	
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Per-seller targets for the scoped condition.
		return service.sellerQuery(con,pageNo,rowsize);
	}
	
	/**
	 * 
	 * 功  能  描  述：客户销售目标
	 */
	@RequestMapping(value = "/customer.do", method = RequestMethod.GET)
	public String customer() {
		return "target/view/customer.ftl";
	}
	
	@RequestMapping(value="/customer_data.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page customer_data(@ModelAttribute("condition") TargetViewCondition con,		
		@RequestParam(value = "pageno",required = false, defaultValue="1") int pageNo,
		@RequestParam(value = "rowsize",required = false, defaultValue="1") int rowsize,Model model) {
		
		con.setSupplierId(super.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(super.getCurrentEmployee().getId());
		// Customer-level targets for the scoped condition.
		return service.customerQuery(con,pageNo,rowsize);
		
	}
	
	
}
