/*
 * Spring MVC endpoints for bulk Excel imports of yearly targets, personal targets and
 * employee-customer links, plus the download of a blank customer target template. Each POST import
 * takes the files uploaded under the name target, reads only the first one into rows with
 * ExcelHandle, hands the rows to TargetXService and renders common/iframeRtn.ftl with a JSON
 * result in the rtn attribute. A non-empty error list from the service becomes that result;
 * otherwise the result carries the string true:. The GET mappings only return their upload page
 * templates.
 */
package com.garlalin.crm.targetx;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/targetx")
public class TargetXController extends BaseController{
	@Autowired
	TargetXService targetXService;

	/**
	 * 目标扩展导入
	 * @param year
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/uploadTarget.do", method = RequestMethod.POST)
	public String uploadTarget(String year, HttpServletRequest request,Model model) {
		// With no uploaded file the list is empty, and the method falls through to the success
		// reply without calling the service.
		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp = this.getCurrentEmployee();
		String  rtn = null;
			if (list.size() > 0) {
				IUploadFile file = list.get(0); // 只处理第一个文件，其余不处理
				List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
				// The year from the request and the current partner id are passed along with the
				// rows. An empty returned list is treated as success.
				List<String> errorList = targetXService.save(year, emp.getCurrentPartner().getId(), datas,emp);
				if(errorList.size()>0){
					 // The error list is serialized to a JSON string first and then wrapped as the
					 // success payload, so the page receives JSON inside a string field.
					 rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString(errorList)));
					  model.addAttribute("rtn", rtn);
					  return "common/iframeRtn.ftl";
				}
			}
			 rtn = JSON.toJSONString(this.getSuccessResult("true:"));
			  model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
	}
	@RequestMapping(value = "/uploadTarget.do", method = RequestMethod.GET)
	public String uploadTarget() {
		return "targetx/uploadTarget.ftl";
    }


	/**
	 * 个人目标导入页面
	 * @return
	 */
	@RequestMapping(value = "/uploadPersonTarget.do", method = RequestMethod.GET)
	public String uploadPersonTarget() {

		return "targetx/uploadPersonTarget.ftl";
    }

	@RequestMapping(value = "/uploadPersonTarget.do", method = RequestMethod.POST)
	public String uploadPersonTarget(String year, HttpServletRequest request,Model model) {
		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp = this.getCurrentEmployee();
		String  rtn = null;
			if (list.size() > 0) {
				IUploadFile file = list.get(0); // 只处理第一个文件，其余不处理
				List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());

				// Same flow as uploadTarget, except that savePerson gets no employee argument.
				List<String> errorList = targetXService.savePerson(year, emp.getCurrentPartner().getId(), datas);
				if(errorList.size()>0){
					 rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString(errorList)));
					  model.addAttribute("rtn", rtn);
					  return "common/iframeRtn.ftl";
				}
			}
			 rtn = JSON.toJSONString(this.getSuccessResult("true:"));
			  model.addAttribute("rtn", rtn);
			  return "common/iframeRtn.ftl";
	}

	/**
	 * 模板导出
	 * @param targetType
	 */
	@RequestMapping(value="exportTemplet.do",method=RequestMethod.GET)
	public void exportTemplet(String targetType,HttpServletResponse response)throws Exception {
		// Looks up the display value of targetType in the TCBJ_PACT_TARGET_TYPE dictionary;
		// WEB_TARGET gets the count unit 个 and every other type gets 万元. If targetType matches no
		// item, both the type name and the unit stay empty.
		Employee em = this.getCurrentEmployee();
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		String targetTypeName = "";
		String unit = "";
		for(DictionaryItem item:items){
			if(item.getName().equals(targetType)){
				targetTypeName = item.getVal();
				if("WEB_TARGET".equals(item.getName())){
					unit = "个";
				}else{unit = "万元";}
				break;
			}
		}
		List<Partner> partners = targetXService.findPartners(em);
		// LinkedHashMap keeps insertion order, which fixes the column order of the sheet: type,
		// customer code, customer name, months 1 to 12, unit, brand.
		Map<String,String> filedNameMap = new LinkedHashMap<String,String>();
		filedNameMap.put("typeName", "目标类型");
		filedNameMap.put("no", "客户助记码");
		filedNameMap.put("name", "客户");
		filedNameMap.put("m1", "一月");
		filedNameMap.put("m2", "二月");
		filedNameMap.put("m3", "三月");
		filedNameMap.put("m4", "四月");
		filedNameMap.put("m5", "五月");
		filedNameMap.put("m6", "六月");
		filedNameMap.put("m7", "七月");
		filedNameMap.put("m8", "八月");
		filedNameMap.put("m9", "九月");
		filedNameMap.put("m10", "十月");
		filedNameMap.put("m11", "十一月");
		filedNameMap.put("m12", "十二月");
		filedNameMap.put("unit", "单位");
		filedNameMap.put("brand", "品牌");
		
		List<Map<String,Object>> listExcel = new ArrayList<Map<String,Object>>();
		// One row per partner found for the current employee. Month and brand keys are left out so
		// those cells are blank for the user to fill in.
		for (Partner p : partners) {
			Map<String,Object> itemMap = new HashMap<String,Object>();
			itemMap.put("typeName", targetTypeName);
			itemMap.put("no", p.getNo());
			itemMap.put("name", p.getName());
			itemMap.put("unit", unit);
			listExcel.add(itemMap);
		}
		// titles and pop are filled in the same order from the map, so titles[i] is the header for
		// row key pop[i]; for example, index 3 pairs 一月 with m1.
		String[] titles = new String[filedNameMap.size()];
		String[] pop = new String[filedNameMap.size()];
		int i = 0;
		for(Map.Entry<String,String> e:filedNameMap.entrySet()){
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		// The download name appends the current date and time to the template title, and the sheet
		// is written to the response as .xls.
		ExcelUtils.exportExcelNew("客户目标批量上传模板-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"客户目标", ".xls", titles, listExcel, pop, response);
				
	}
	/**
	 * 关联客户导入页面
	 * @return
	 */
	@RequestMapping(value = "uploadEmployeeMatchCustomer.do", method = RequestMethod.GET)
    public String uploadEmployeeMatchCustomer() {    	
        return "targetx/uploadEmployeeMatchCustomer.ftl";
    }
    
    /**
     * 关联客户导入
     * @param request
     * @param model
     * @return
     */
    @RequestMapping(value = "uploadEmployeeMatchCustomer.do", method = RequestMethod.POST)
    public String uploadEmployeeMatchCustomer(HttpServletRequest request,Model model) {
    	List<IUploadFile> list = uploadFile(request, "target");
    	Employee em = this.getCurrentEmployee();
    	String  rtn = null;
    	if (list.size() > 0) {
			IUploadFile file = list.get(0); // 只处理第一个文件，其余不处理
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// saveEmployeeMatchCustomer takes the whole employee rather than a year or partner id.
			List<String> errorList = targetXService.saveEmployeeMatchCustomer(em,datas);
			if(errorList.size()>0){
				 // Here the errors go through JSON.toJSON, not toJSONString, so the payload is a
				 // JSON array object rather than a pre-serialized string before the outer
				 // toJSONString.
				 rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSON(errorList)));
				  model.addAttribute("rtn", rtn);
				 return "common/iframeRtn.ftl";
			}
		}
		  rtn = JSON.toJSONString(this.getSuccessResult("true:"));
		  model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }
}
