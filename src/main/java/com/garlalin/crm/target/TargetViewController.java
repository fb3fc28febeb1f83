/*
 * Serves the target-viewing pages under /targetview. Each view has a GET handler that only picks a
 * FreeMarker template, and a matching *_data.do handler that returns a JSON or XML Page. Every
 * data handler except seller_data writes the current employee's id and current partner's id onto
 * the bound condition before calling the view service, overwriting any values bound from request
 * parameters. The export handler builds an Excel sheet from the same kind of condition and writes
 * it into the response. The seller views use TargetCondition and the separate target service
 * instead.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.target.excel.TargetSellerExc;
import com.garlalin.crm.target.excel.TargetViewExc;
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
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 费用目标查看
 */
@Controller
@RequestMapping(value = "/targetview")
public class TargetViewController extends BaseController{

	/**
	 * Runs every TargetViewCondition query in this controller and builds both export lists.
	 */
	@Autowired
	TargetViewService service;
	
	/**
	 * Used only by seller_data, whose paging travels on the condition rather than as method
	 * arguments.
	 */
	@Autowired
	TargetService targetService;
	
	

	
	/**
	 * 目标达成
	 */ 
	@RequestMapping(value = "/targetAll.do", method = RequestMethod.GET)
	public String targetAll(@ModelAttribute("condition") TargetViewCondition con,
			Model model) {
		// "hidd" is the string "false" for inner persons and "true" for everyone else, so the
		// template receives text rather than a boolean; org, seller and customer repeat this
		// check.
		Employee emp = this.getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		return "target/view/targetAll.ftl";
	}
	
	/**
	 * 目标达成
	 */ 
	@RequestMapping(value = "/targetAll_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page targetAll_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "10000") int rowsize, Model model) {
		// Supplier and employee ids come from the session's employee and replace whatever the
		// request bound into the condition.
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		// pageNo and rowsize (default 10000) are stored on the condition, but the service call
		// below gets page 1 and Integer.MAX_VALUE as its paging arguments; pageno=3&rowsize=20
		// still passes 1 and Integer.MAX_VALUE.
		con.setPageno(pageNo);
		con.setPageSize(rowsize);
		return service.targetAllQuery(con,1,Integer.MAX_VALUE);
	}

	
	
	/**
	 * excel导出
	 */
	@RequestMapping(value="/export.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void exportExcel(TargetViewCondition con,HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1000") int rowsize) {		
		// em is fetched once and passed only to the seller branch; the ids below come from fresh
		// getCurrentEmployee calls.
		Employee em = this.getCurrentEmployee();
		try {
			con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
			con.setEmployeeId(this.getCurrentEmployee().getId());
			
			// The exportexcel folder under the web application's real root path is created when
			// absent, and mkdirs also creates any missing parent folders.
			File dir = new File(request.getSession().getServletContext().getRealPath("/")+"exportexcel");
			
			if(!dir.exists() ){
				dir.mkdirs();
			}		
			
			// byType selects the report: "all" and "seller" each write a sheet, and any other
			// value or null writes nothing. Calling equals on the literal keeps a null byType from
			// throwing.
			if("all".equals(con.getByType())){
				con.setPageno(pageNo);
				con.setPageSize(rowsize);
				// In this branch the paging is also stored on the condition, while the service
				// gets pageNo and Integer.MAX_VALUE.
				List<TargetViewExc> excelDatas = service.getTargetAllExcelData(con,pageNo,Integer.MAX_VALUE);
				// Nine descriptive headers plus twelve month headers give 21 columns.
				String[] titles ={"费用类型", "目标年份", "单位", "品牌", "渠道", "大区", "区域", "客户",
				    		"目标值", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
				 // The export time is appended to the report name, so repeated exports get
				 // different names.
				 ExcelUtils.exportExcel("目标报表-" + DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "目标设置", titles, excelDatas, response); 				        				           		
				
			}else if ("seller".equals(con.getByType())){
				// Unlike the "all" branch, the seller query also receives the employee object, and
				// paging is not stored on the condition.
				List<TargetSellerExc> excelDatas = service.getSellerTargetExcelData(con,pageNo,Integer.MAX_VALUE,em);
				// Four descriptive headers plus twelve month headers give 16 columns.
				String[] titles ={"目标类型", "单位", "销售人员", "目标值", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
				ExcelUtils.exportExcel("销售人员报表-" + DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "人员目标设置", titles, excelDatas, response); 				        				           
			}
		}catch (Exception e) {
			// Any failure from the queries or the workbook writing is rethrown as AppException
			// with the original as its cause, so callers see a single exception type.
			throw new AppException("目标报表导出excel出现异常!",e);
		} 
		
	}
	
	
	
	
	
	
	/**
	 * 单位目标查看
	 */
	@RequestMapping(value = "/org.do", method = RequestMethod.GET)
	public String org(@ModelAttribute("condition") TargetViewCondition con,
			Model model) {
		// Same hidd rule as targetAll.
		Employee emp = this.getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		return "target/view/org.ftl";
	}
	
	
	
	
	
	/**
	 * 单位目标查看
	 */
	@RequestMapping(value = "/org_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page org_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1") int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		// Here pageNo and rowsize go straight to the service; with no rowsize parameter the
		// default is 1, so a page holds one row.
		return service.orgQuery(con, pageNo, rowsize);
	}
	
	
	/**
	 * 渠道 目标查看
	 */
	@RequestMapping(value = "/channel.do", method = RequestMethod.GET)
	public String channel(@ModelAttribute("condition") TargetViewCondition con,
			Model model) {
		
		// Renders the channel template without adding any model attributes.
		return "target/view/channel.ftl";
	}
	
	
	
	
	
	/**
	 * 渠道 目标查看
	 */
	@RequestMapping(value = "/channel_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page channel_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1") int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		// Same id stamping as org_data; paging is passed through with a default rowsize of 1.
		return service.channelQuery(con, pageNo, rowsize);	
	}
	
	
	
	
	
	/**
	 * 大区 目标查看
	 */
	@RequestMapping(value = "/bigarea.do", method = RequestMethod.GET)
	public String bigarea() {
		
		// Takes no parameters and adds nothing to the model.
		return "target/view/bigarea.ftl";
	}
	
	
	/**
	 * 大区 目标查看
	 */
	@RequestMapping(value = "/bigarea_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page bigarea_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1") int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		return service.bigareaQuery(con, pageNo, rowsize);	
	}
	
	
	
	
	
	/**
	 * 区域目标查看
	 */
	
	@RequestMapping(value = "/area.do", method = RequestMethod.GET)
	public String area() {
		
		// Like bigarea, renders its template with an empty model.
		return "target/view/area.ftl";
	}
	
	
	/**
	 * 区域目标查看
	 */
	@RequestMapping(value = "/area_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page area_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageNo, 
			@RequestParam(value = "rowsize", required = false, defaultValue = "1")int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		return service.areaQuery(con, pageNo, rowsize);
	}
	
	/**
	 * 商务 目标查看
	 */
	@RequestMapping(value = "/sellerCustomer.do", method = RequestMethod.GET)
	public String sellerCustomer(TargetViewCondition con,
			Model model) {
		
		// Renders the same seller.ftl template as seller, but sets no hidd attribute.
		return "target/view/seller.ftl";
	}
	
	
	
	/**
	 * 商务 目标查看
	 */
	@RequestMapping(value = "/sellerCustomer_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page sellerCustomer_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageno, 
			@RequestParam(value = "rowsize", required = false, defaultValue = "1")int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		// Paging is passed through; rows come from findCustomerTargetBySeller rather than one of
		// the view queries.
		return service.findCustomerTargetBySeller(con, pageno, rowsize);
	}
	
	
	
	
	
	/**
	 * 人员目标查看
	 */
	@RequestMapping(value = "/seller.do", method = RequestMethod.GET)
	public String seller(@ModelAttribute("condition") TargetCondition con,
			Model model) {
		Employee emp = this.getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		// Puts the bound TargetCondition under "condition", the same name the @ModelAttribute
		// annotation uses.
		model.addAttribute("condition",con);
		return "target/view/seller.ftl";
	}
	
	
	
	
	
	
	/**
	 *  人员目标查看
	 */
	
	@RequestMapping(value = "/seller_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page seller_data(@ModelAttribute("condition") TargetCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageNo, 
			@RequestParam(value = "rowsize", required = false, defaultValue = "1") int rowsize, Model model) {
		// Paging is stored on the condition, and no supplier or employee id is written; the
		// current employee object goes to the target service instead.
		con.setPageno(pageNo);
		con.setPageSize(rowsize);
		Page page = targetService.getTargetByNewPersonForPage(con, this.getCurrentEmployee());
		return page;
	}
	

	
	/**
	 * 渠道客户 目标查看
	 */
	@RequestMapping(value = "/customer.do", method = RequestMethod.GET)
	public String customer(Model model) {
		// Binds no condition; only the hidd flag reaches the template.
		Employee emp = this.getCurrentEmployee();
		if(emp.isInnerPerson()){
			model.addAttribute("hidd", "false");
		}else{
			model.addAttribute("hidd", "true");
		}
		
		return "target/view/customer.ftl";
	}
	
	
	/**
	 * 渠道客户 目标查看
	 */
	@RequestMapping(value = "/customer_data.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page customer_data(@ModelAttribute("condition") TargetViewCondition con,
			@RequestParam(value = "pageno", required = false, defaultValue = "1")int pageNo,
			@RequestParam(value = "rowsize", required = false, defaultValue = "1") int rowsize, Model model) {
		con.setSupplierId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		// Same id stamping as the other data handlers; paging passed through with a default
		// rowsize of 1.
		return service.customerQuery(con, pageNo, rowsize);
	}
}
