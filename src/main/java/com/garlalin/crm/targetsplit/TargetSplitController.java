/*
 * Serves the web pages and JSON endpoints for splitting a partner's yearly targets among
 * employees: listing, editing, deleting, and bulk import from an uploaded Excel sheet. The list
 * and edit handlers take the current employee's partner from the base controller and pass query
 * conditions to TargetSplitService. Edit saves first delete the ids listed in the request, then
 * check each submitted split for a clash, and only then save. An Excel import reads the first
 * uploaded file and checks it in two passes. Each row yields a TargetSplit and a TargeteOver, both
 * added to parallel lists, and the import is saved only when no row produced a message.
 */
package com.garlalin.crm.targetsplit;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.TargetSplit;
import com.garlalin.crm.entity.TargeteOver;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.targetover.TargeteOverService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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

/**
 * All handlers share the three injected services, and they read the logged-in employee through
 * getCurrentEmployee from BaseController.
 */
@Controller
@RequestMapping("/targetsplit")
public class TargetSplitController extends BaseController {
	@Autowired
	TargetSplitService service;
	@Autowired
	TargeteOverService targetOverService;
	@Autowired
	ClientService clientService;
	
	/**
	 * pageno defaults to 1 when absent, and con is bound from the remaining request parameters.
	 */
	@RequestMapping("list.do")
	public String list(@RequestParam(value = "pageno",required=false,defaultValue="1") int pageno, ClientCondition con, Model model){
		// Partner and employee are replaced after binding, so the page query always uses the
		// logged-in employee's values, whatever the request sent for them.
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(getCurrentEmployee().getId());
		//在界面中加入查询条件con
		Page page= service.findPartnerApplysValid(con,pageno);
		model.addAttribute("page", page);
		model.addAttribute("con",con);
		Employee emp = getCurrentEmployee();
		// The template receives hidd as the string "false" for inner persons and "true" for
		// everyone else.
		if(emp.isInnerPerson()){
			model.addAttribute("hidd","false");
		}else{
			model.addAttribute("hidd","true");
		}
		return "targetsplit/list.ftl";
	}
	
	/**
	 * The partner whose splits are edited comes from the request, while orgId is set to the
	 * current employee's partner id. With no returnYear the year defaults to the current year, for
	 * example "2024" becomes con.year.
	 */
	@RequestMapping(value = "edit.do",method = RequestMethod.GET)
	public String edit_get(TargetSplitCondition con,String returnYear,String partnerId,Model model){
		con.setPartnerId(partnerId);
		con.setOrgId(getCurrentEmployee().getCurrentPartner().getId());
		if (StringUtils.isEmpty(returnYear)) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}else{
			con.setYear(returnYear);
		}
		List<TargetSplit> tss = service.getTargetSplits(con);
		// The splits are handed to the template as one JSON string, to be parsed in the page
		// rather than bound as a model object.
		model.addAttribute("splitList", JSON.toJSONString(tss));
		model.addAttribute("con",con);
		return "targetsplit/edit.ftl";
	}
	
	/**
	 * Takes a JSON body and answers with a Result, not a page. Only the first validation error's
	 * default message is returned.
	 */
	@RequestMapping(value = "edit.do",method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody TargetSplitCondition con, BindingResult errors,Model model,HttpServletRequest request){
		if (errors.hasErrors()) {
			return getErrorResult(errors.getAllErrors().get(0).getDefaultMessage());
		}
		// delIds is a comma separated list, and each id is deleted before any submitted split is
		// checked. A record deleted here therefore can no longer clash with a row saved in the
		// same request.
		if (StringUtils.isNotEmpty(con.getDelIds())) {
			for (String id : con.getDelIds().split(",")) {
				service.del(id);
			}
		}
		List<TargetSplit> list = con.getSplitList();
		for (TargetSplit ts : list) {
			// Each split is checked against the partner, year, type and user, with the split's own
			// id passed alongside. The first clash throws AppException code "0010", so
			// saveAndUpdate is never reached.
			boolean isExist = service.isExist(con.getPartnerId(),con.getYear(),ts.getType(),ts.getUserId(),ts.getId());
			if (isExist) {
				throw new AppException("0010", "该经销商同一年份、同一目标类型的人员分解比列不唯一，请重新输入！");
			}
		}
		service.saveAndUpdate(con,getCurrentEmployee());
		return getSuccessResult(null);
	}
	
	/**
	 * Deletes one split by id and sends the browser back to the list page.
	 */
	@RequestMapping("del.do")
	public String del(String id){
		service.del(id);
		return "redirect:list.do";
	}
	
	//excel导入的方法
		@RequestMapping(value = "addExcel.do",method = RequestMethod.GET)
		public String get_excel(Model model,String partnerId,HttpServletRequest request) {
			// The import form shows the current year, formatted as "yyyy", and passes the
			// partnerId through to the form unchanged.
			model.addAttribute("date", DateUtils.formartDate(new Date(),"yyyy")); 
			model.addAttribute("partnerId", partnerId); 
			return "targetsplit/excel.ftl";
		}
		
		//excel导入的方法
		@RequestMapping(value = "/addExcel.do", method = RequestMethod.POST, headers = { "Accept=application/json,application/xml" })
		public String addPost(String year, Model model, HttpServletResponse response,
			HttpServletRequest request) {
			// There are three outcomes, each rendered through common/iframeRtn.ftl as a JSON
			// string. No rows gives an error result, any row messages give a success result whose
			// data is the message list, and clean data gives a save plus success "true:".
			String rtn = null;
			// This file list only supplies the file name for the empty-file message, because
			// getFileReadyExcel fetches the uploaded files again itself.
			List<IUploadFile> filelist  = uploadFile( request, "targetsplit" );
			List<TargetSplit> list = new ArrayList<TargetSplit>();
			List<TargeteOver> overList = new ArrayList<TargeteOver>();
			List<AdjustStockUtil>         msglist 			= getFileReadyExcel( year, list, overList, request, response);
			// validateExcel adds one TargetSplit per sheet row, errors or not, so an empty list
			// here means the sheet had no rows.
			if( list.size() <= 0 && msglist.size() <= 0 ){
				rtn = JSON.toJSONString( getErrorResult( (filelist.size() > 0 ? filelist.get( 0 ).getName() : "")+" 该文件没有数据，请检查文件" ));
				model.addAttribute("rtn",rtn);
				return "common/iframeRtn.ftl";
			}
			// Messages win over data, so a single bad row stops the whole sheet from being saved.
			// The messages travel inside a success result, so the caller has to inspect its data
			// to tell a rejection apart.
			if( msglist.size() > 0 ){
				rtn 			= JSON.toJSONString( getSuccessResult( JSON.toJSONString(msglist) )) ;
				model.addAttribute( "rtn", rtn );
				return "common/iframeRtn.ftl";
			}
			// The two lists are index aligned, meaning entry i of each comes from the same sheet
			// row.
			service.saveExcel(list,overList);
			rtn = JSON.toJSONString( getSuccessResult( "true:" ));
			model.addAttribute("rtn",rtn);
			return "common/iframeRtn.ftl";
		}
		
		/**
		 * Reads only the first uploaded file. With no upload the row list stays empty, so
		 * validation adds nothing. The split and completion lists are filled in place through the
		 * list and overList arguments, and only the messages are returned.
		 */
		private List<AdjustStockUtil> getFileReadyExcel( String year, List<TargetSplit> list, List<TargeteOver> overList, HttpServletRequest request, HttpServletResponse response ) {
			List<IUploadFile> filelist  = uploadFile( request, "targetsplit" );
			List<List<Object>> readExcelList = new LinkedList<List<Object>>();
			String             fileUrl  		= "";
			if( filelist.size() > 0 ){
				fileUrl         		= filelist.get( 0 ).getRealPath();
				readExcelList 			= ExcelHandle.readExcel( fileUrl );
			}
			List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
			validateExcel(year, readExcelList, list, msglist, overList);
			return msglist;
		}
		
		/**
		 * Each row is read at cells 0 to 28. Cells 0 to 4 hold customer code, customer name,
		 * employee number, employee name and target type key. Month m keeps its ratio in cell 2m+3
		 * and its completion value in cell 2m+4, so March uses cells 9 and 10. The first pass
		 * reports blank cells, and the second parses, matches and detects duplicates, so one row
		 * can produce two messages.
		 */
		private void validateExcel(String year,List<List<Object>> readExcelList, List<TargetSplit> list, List<AdjustStockUtil> msglist, List<TargeteOver> overList) {
			// Maps each dictionary item's val to its name. A column-4 cell must equal some val,
			// and the matching name is what gets stored as the type.
			List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
			Map<String, String> itemsMap = new HashMap<String, String>();
			for (DictionaryItem dictionaryItem : items) {
				itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			}
			// j is incremented before use, so reported row numbers start at 2 for the first data
			// row. The duplicate message uses k + 2 to keep the same numbering.
			int j = 1;
			for (List<Object> objectslist : readExcelList) {
				j++;
				String message = "在第"+j+"行，";
				boolean is = false;
				// Every blank cell in a row appends its own text to a single message, so all
				// problems of one row are reported together.
				if ("".equals( objectslist.get( 0 ).toString() ) || objectslist.get( 0 ).toString() == null) {
					message += "客户编号不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 1 ).toString() ) || objectslist.get( 1 ).toString() == null) {
					message += "客户名称不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 2 ).toString() ) || objectslist.get( 2 ).toString() == null) {
					message += "员工工号不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 3 ).toString() ) || objectslist.get( 3 ).toString() == null) {
					message += "员工名称不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 4 ).toString() ) || objectslist.get( 4 ).toString() == null) {
					message += "目标类型不能为空;";
					is = true;
				}
				// An empty type cell also fails this lookup, so it gets both the blank message and
				// the invalid-type message.
				if (itemsMap.get(objectslist.get( 4 ).toString())==null) {
					message += "目标类型不正确;";
					is = true;
				}
				if ("".equals( objectslist.get( 5 ).toString() ) || objectslist.get( 5 ).toString() == null) {
					message += "1月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 6 ).toString() ) || objectslist.get( 6 ).toString() == null) {
					message += "1月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 7 ).toString() ) || objectslist.get( 7 ).toString() == null) {
					message += "2月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 8 ).toString() ) || objectslist.get( 8 ).toString() == null) {
					message += "2月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 9 ).toString() ) || objectslist.get( 9 ).toString() == null) {
					message += "3月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 10 ).toString() ) || objectslist.get( 10 ).toString() == null) {
					message += "3月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 11 ).toString() ) || objectslist.get( 11 ).toString() == null) {
					message += "4月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 12 ).toString() ) || objectslist.get( 12 ).toString() == null) {
					message += "4月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 13 ).toString() ) || objectslist.get( 13 ).toString() == null) {
					message += "5月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 14 ).toString() ) || objectslist.get( 14 ).toString() == null) {
					message += "5月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 15 ).toString() ) || objectslist.get( 15 ).toString() == null) {
					message += "6月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 16 ).toString() ) || objectslist.get( 16 ).toString() == null) {
					message += "6月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 17 ).toString() ) || objectslist.get( 17 ).toString() == null) {
					message += "7月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 18 ).toString() ) || objectslist.get( 18 ).toString() == null) {
					message += "7月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 19 ).toString() ) || objectslist.get( 19 ).toString() == null) {
					message += "8月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 20 ).toString() ) || objectslist.get( 20 ).toString() == null) {
					message += "8月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 21 ).toString() ) || objectslist.get( 21 ).toString() == null) {
					message += "9月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 22 ).toString() ) || objectslist.get( 22 ).toString() == null) {
					message += "9月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 23 ).toString() ) || objectslist.get( 23 ).toString() == null) {
					message += "10月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 24 ).toString() ) || objectslist.get( 24 ).toString() == null) {
					message += "10月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 25 ).toString() ) || objectslist.get( 25 ).toString() == null) {
					message += "11月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 26 ).toString() ) || objectslist.get( 26 ).toString() == null) {
					message += "11月完成值不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 27 ).toString() ) || objectslist.get( 27 ).toString() == null) {
					message += "12月目标比例不能为空;";
					is = true;
				}
				if ("".equals( objectslist.get( 28 ).toString() ) || objectslist.get( 28 ).toString() == null) {
					message += "12月完成值不能为空;";
					is = true;
				}
				// At most one message is added per row in this pass.
				if (is) {
					AdjustStockUtil asu = new AdjustStockUtil();
					asu.setMessage(message);
					msglist.add(asu);
				}
			}
			// j is reset so the second pass reports the same row numbers as the first.
			j=1;
			for (List<Object> objectslist : readExcelList) {
				j++;
				TargetSplit ts = new TargetSplit();
				TargeteOver to = new TargeteOver();
				String message = "在第"+j+"行，";
				boolean is = false;
				
				
				// A type key missing from the dictionary stores null, and a blank cell leaves the
				// type unset.
				if (StringUtils.isNotEmpty(objectslist.get( 4 ).toString())) {
					ts.setType(itemsMap.get(objectslist.get(4).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 4 ).toString())) {
					to.setType(itemsMap.get(objectslist.get(4).toString()));
				}
				// One try block covers all 24 parses. The first non-numeric cell stops parsing of
				// the later months in that row and leaves them unset, with a single message
				// however many cells are bad. Blank cells are skipped, not parsed.
				try {
				if (StringUtils.isNotEmpty(objectslist.get( 5 ).toString())) {
					ts.setM1(Double.valueOf(objectslist.get(5).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 6 ).toString())) {
					to.setM1(Double.valueOf(objectslist.get(6).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 7 ).toString())) {
					ts.setM2(Double.valueOf(objectslist.get(7).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 8 ).toString())) {
					to.setM2(Double.valueOf(objectslist.get(8).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 9 ).toString())) {
					ts.setM3(Double.valueOf(objectslist.get(9).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 10 ).toString())) {
					to.setM3(Double.valueOf(objectslist.get(10).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 11 ).toString())) {
					ts.setM4(Double.valueOf(objectslist.get(11).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 12 ).toString())) {
					to.setM4(Double.valueOf(objectslist.get(12).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 13 ).toString())) {
					ts.setM5(Double.valueOf(objectslist.get(13).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 14 ).toString())) {
					to.setM5(Double.valueOf(objectslist.get(14).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 15 ).toString())) {
					ts.setM6(Double.valueOf(objectslist.get(15).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 16 ).toString())) {
					to.setM6(Double.valueOf(objectslist.get(16).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 17 ).toString())) {
					ts.setM7(Double.valueOf(objectslist.get(17).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 18 ).toString())) {
					to.setM7(Double.valueOf(objectslist.get(18).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 19 ).toString())) {
					ts.setM8(Double.valueOf(objectslist.get(19).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 20 ).toString())) {
					to.setM8(Double.valueOf(objectslist.get(20).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 21 ).toString())) {
					ts.setM9(Double.valueOf(objectslist.get(21).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 22 ).toString())) {
					to.setM9(Double.valueOf(objectslist.get(22).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 23 ).toString())) {
					ts.setM10(Double.valueOf(objectslist.get(23).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 24 ).toString())) {
					to.setM10(Double.valueOf(objectslist.get(24).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 25 ).toString())) {
					ts.setM11(Double.valueOf(objectslist.get(25).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 26 ).toString())) {
					to.setM11(Double.valueOf(objectslist.get(26).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 27 ).toString())) {
					ts.setM12(Double.valueOf(objectslist.get(27).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get( 28 ).toString())) {
					to.setM12(Double.valueOf(objectslist.get(28).toString()));
				}
				} catch (NumberFormatException e) {
					message += "目标比例或完成值必须为数字;";
					is = true;
				}
				
				// The customer is looked up by code within the current employee's partner, and its
				// applyerName must equal the name cell exactly. The employee name is then compared
				// with the cached name for the employee number. Partner, year, org, user and audit
				// data are filled only when both checks pass.
				Customer customer = clientService.getCodeAndSupplier(objectslist.get( 0 ).toString(),getCurrentEmployee().getCurrentPartner().getId());
				if (Beans.isEmpty(customer) || !objectslist.get(1).toString().equals(customer.getApplyerName())) {
					message +="该客户编号和客户名称不匹配！";
					is = true;
				}else{
					String personName = Cache.getPersonName(objectslist.get(2).toString());
					if (!objectslist.get(3).toString().equals(personName)) {
						message +="该员工工号和姓名不匹配！";
						is = true;
					}else{
						ts.setPartnerId(customer.getApplyerId());
						ts.setYear(year);
						ts.setOrgId(getCurrentEmployee().getCurrentPartner().getOrganizationid());
						ts.setUserId(objectslist.get(2).toString());
						ts.fillInitData(getCurrentEmployee());
						ts.setPartnerName(customer.getApplyerName());
						
						to.setPartnerId(customer.getApplyerId());
						to.setYear(year);
						to.setOrgId(getCurrentEmployee().getCurrentPartner().getOrganizationid());
						to.setUserId(objectslist.get(2).toString());
						to.fillInitData(getCurrentEmployee());
						to.setPartnerName(customer.getApplyerName());
					}
				}
				if (is) {
					AdjustStockUtil asu = new AdjustStockUtil();
					asu.setMessage(message);
					msglist.add(asu);
				}
				// The row is added even when it has errors. Saving is prevented only by the
				// messages, which addPost checks.
				list.add(ts);
				overList.add(to);
				// Rows that failed matching have null partner, user and year, so their keys start
				// with "nullnull", and two such rows with the same type also compare equal.
				TargetSplit t1 = null, t2 = null;
				String s1 = null, s2=null;  // 存储数据，用于比较
				for (int k = 0; k < list.size(); k++) {
					t1 = list.get(k);
					// The key is the plain concatenation of partner id, user id, year and type,
					// with no separator.
					s1 = t1.getPartnerId() + t1.getUserId() + t1.getYear() + t1.getType();
					// This runs after each row is added, so only the pairs with the newest (last) row are new:
					// each row is compared with it alone, and every pair is reported once.
					for (int k2 = Math.max(k + 1, list.size() - 1); k2 < list.size(); k2++) {
						t2 = list.get(k2);
						s2 = t2.getPartnerId() + t2.getUserId() + t2.getYear() + t2.getType();
						if (s1.equals(s2)) {
							// For example, when the third row is added the size is 3. k=0 and k=1
							// each compare only with k2=2, and k=2 starts at max(3, 2) = 3, so it
							// compares with nothing. A match between indexes 0 and 2 reports rows
							// 2 and 4.
							msglist.add( new AdjustStockUtil( "第" + (k + 2) +"和"+(k2+2)+ "行数据重复" ) );
						}
					}
				}
			}
			// Messages are returned to the caller through msglist either way, so the method ends
			// here whether or not any were added.
			if( msglist.size() > 0 ){
				return;
			}
		}

	
	
}
