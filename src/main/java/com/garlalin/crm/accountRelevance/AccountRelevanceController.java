/*
 * Web endpoints for groups of related brand accounts: listing them, editing a group, deleting by
 * group code and importing from Excel. Pages are FreeMarker templates filled through the Model.
 * The save endpoint takes JSON and returns a Result. All storage work goes through
 * AccountRelevanceService.
 */
package com.garlalin.crm.accountRelevance;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.BrandAccountRelevance;
import com.garlalin.crm.intRuleControl.IntRuleControlCondition;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.UUIDUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/accountRelevance")
public class AccountRelevanceController extends BaseController{
	
	@Autowired
	AccountRelevanceService accountRelevanceService;
	
	@RequestMapping(value = "/list.do")
	public String list(AccountRelevanceCondition con,Model model){
		// The condition is also put back on the model so the page can show the current filters.
		Page page = accountRelevanceService.getPage(con);
		model.addAttribute("page", page);
		model.addAttribute("con", con);
		return "accountRelevance/list.ftl";
	}
	
	
	  @RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	    public String editPartner(String relevanceCode, Model model, HttpServletRequest request) {
	    	//修改包含这个relevanceCode
	    	if(StringUtils.isNotBlank(relevanceCode)){
	    		List<BrandAccountRelevance> list = accountRelevanceService.getByRelevanceCode(relevanceCode);
	    		
	    		// Rows are passed as a JSON string for the page's grid to read.
	    		model.addAttribute("rowGridData", JSON.toJSONString(list));
	    		model.addAttribute("relevanceCode", relevanceCode);
	    	}
	        return "accountRelevance/edit.ftl";
	    }

	  @RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	  @ResponseBody
	    public Result itemParams(@Valid @RequestBody AccountRelevanceCondition con) throws Exception {
		  List<BrandAccountRelevance> list = con.getAccountRelevances();
		 
		  Employee employee = this.getCurrentEmployee();
		  String relevanceGroup = con.getRelevanceCode();
		  // Every row saved in one request gets the same group id: the existing code when editing,
		  // or a new id for a new group.
		  if(StringUtils.isEmpty(relevanceGroup))relevanceGroup = UUIDUtils.getId();
		  
		  for(BrandAccountRelevance accountRelevance : list){
			  // The organization is always taken from the logged-in employee's current partner,
			  // never from the request.
			  accountRelevance.setOrgId(employee.getCurrentPartner().getOrganizationid());
			  accountRelevance.setRelevanceGroup(relevanceGroup);
		  }
		  accountRelevanceService.saveOrUpdate(list);
		  
	        return getSuccessResult(null);
	    }

	@RequestMapping(value = "/del.do")
	public String del(
			@RequestParam(required=false,value="relevanceCode") String relevanceCode,
			Model model){
		 // The code is optional here, so the service may receive null.
		 accountRelevanceService.del(relevanceCode);
		 return "redirect:list.do";
		
	}
	  
	  @RequestMapping(value = "/intoExcel.do", method = RequestMethod.GET)
	    public String intoExcel() throws Exception {
	        return "accountRelevance/excel.ftl";
	    }
	    @RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	    public String upload(IntRuleControlCondition condition, HttpServletRequest request, Model model) {
	        // Only the first uploaded file is read, and any others are ignored.
	        List<IUploadFile> list = uploadFile(request, "accountRelevance");
	        Employee emp = getCurrentEmployee();
	        condition.setEm(emp);
	        String rtn = null;

	        if (list.size()>0) {
	            IUploadFile file = list.get(0);
	            List<List<Object>> datas  = ExcelHandle.readExcel(file.getRealPath());
	            List<String> errorList= accountRelevanceService.saveExcel(datas);
	            if(errorList.size()>0){
	                // Import errors still come back inside a success result, with the error list
	                // serialized as a JSON string.
	                rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
	                model.addAttribute("rtn", rtn);
	                return "common/iframeRtn.ftl";
	            }
	        }
	        // Reached when there were no errors or no file was uploaded. Both outcomes give the
	        // same "true:" result.
	        rtn = JSON.toJSONString(getSuccessResult("true:"));
	        model.addAttribute("rtn",rtn);
	        return "common/iframeRtn.ftl";
	    }
}
