/*
 * Handles the spreadsheet import of budget items at /budget/orgExcel.do. GET renders the upload
 * page with the condition. POST stores the uploaded file and passes its path to the
 * ExcelVaildateService reader chosen by con.getExcel(); excelReturn then decides the result. The
 * readers fill the shared item list and return validation messages, and items are saved only when
 * the list has rows and no messages came back. Every POST outcome is rendered through
 * common/iframeRtn.ftl, with a JSON string in the rtn attribute.
 */
package com.garlalin.crm.budget;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/budget")
public class BudgetExcelController extends BaseController{
	@Autowired
	ExcelVaildateService excelVaildateService;
	@Autowired
	BudgetService budgetService;
	@Autowired
	BudgetExcelService budgetExcelService;
	@RequestMapping(value = "/orgExcel.do", method = RequestMethod.GET)
	public String addGet(BudgetItemCondition con, Model model,
			HttpServletRequest request) throws Exception {
		model.addAttribute("con",con);
		return "budget/orgExcel.ftl";
	}
	@SuppressWarnings("all")
	@RequestMapping(value = "/orgExcel.do", method = RequestMethod.POST)
	public String addPost(BudgetItemCondition con,Model model,HttpServletRequest request) throws Exception{
		Employee em = getCurrentEmployee();
		List<IUploadFile> filelist = uploadFile(request,"budget");
		// If no file was uploaded, url stays empty and is still passed to the reader.
		String url = "";
		if(filelist.size() > 0){
			url = filelist.get(0).getRealPath();
		}
		List<BudgetItem> list  = new ArrayList<BudgetItem>(); 
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		// Codes 1 to 6 pick the level in the same order as BudgetItemCondition. Any other code
		// runs no reader and leaves both lists empty, so excelReturn reports a file with no data.
		switch(con.getExcel()){
		  case 1: msglist = excelVaildateService.readOrgByExcel(url, em,list,con);break;
		  case 2: msglist = excelVaildateService.readChannelByExcel(url,em,list,con);break;
		  case 3: msglist = excelVaildateService.readBigAreaByExcel(url,em,list,con);break;
		  case 4: msglist = excelVaildateService.readAreaByExcel(url,em,list,con);break;
		  case 5: msglist = excelVaildateService.readEmployeeByExcel(url,em,list,con);break;
		  case 6: msglist = excelVaildateService.readCustomerByExcel(url,em,list,con);break;
	}
		return excelReturn(con,list,msglist,filelist,model);
	}
	
	/**
	 * Chooses among three outcomes in order. An empty item list gives an error naming the file.
	 * Any validation message returns the messages as JSON inside a success result. Only otherwise
	 * are the items saved, with a success string carrying the budget id and budgetState; for
	 * example, budgetId B with no budgetState gives "true:B&budgetState=1".
	 */
	public String excelReturn(BudgetItemCondition con,List<BudgetItem> list,List<AdjustStockUtil> msglist,List<IUploadFile> filelist,Model model){
		String rtn = null;
		if(list.size() <1){
			// Reads the name from filelist element 0 when a file was uploaded, else uses an empty name.
			rtn = JSON.toJSONString(getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "")+" 该文件没有数据，请检查文件"));	
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else if(msglist.size() > 0){
			 rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else
		budgetExcelService.saveOrgList(list);
		 rtn = JSON.toJSONString(getSuccessResult("true:"+con.getBudgetId()+"&budgetState="+con.getBudgetState()));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
}
