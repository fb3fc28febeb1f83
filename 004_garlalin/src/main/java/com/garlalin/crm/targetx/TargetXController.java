/*
 * Manages customer target spreadsheets. GET endpoints return upload form views. POST endpoints
 * read the first uploaded file as rows of cells and pass them, with the year and the current
 * employee's partner id, to the service, which returns error strings. Either the errors or "true:"
 * go back as JSON to the iframe return view. The export builds a template with one row per partner
 * for a chosen target type.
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

/**
 * 
* 类名： TargetXController
* 类描述：客户目标接口
 */
@Controller
@RequestMapping(value="/targetx")
public class TargetXController extends BaseController  {

	
	/**
	 * The service that receives parsed rows and returns error messages; an empty list is treated
	 * as success.
	 */
	@Autowired
	TargetXService targetXService;
	
	@RequestMapping(value="/uploadTarget.do",method=RequestMethod.POST)
	public String uploadTarget(String year,HttpServletRequest request, Model model) 
	{
		// Only the first file uploaded under the "target" field is read. With no file, the method
		// skips to the "true:" success reply.
		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp  = getCurrentEmployee();
		String rtn=null;
		if(list.size()>0)
		{
			IUploadFile file = list.get(0);
			List<List<Object>> datas =  ExcelHandle.readExcel(file.getRealPath());
			// The company-target save also gets the employee object; the person-target save below
			// does not.
			List<String> errorList = targetXService.save(year, emp.getCurrentPartner().getId(), datas, emp);
			if(errorList.size()>0)
			{
				
				// Errors still go out through a success wrapper. The error list is serialized to a
				// JSON string first, so the outer JSON carries it as a string value.
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
		}
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
		
	}
	
	@RequestMapping(value="/uploadTarget.do",method=RequestMethod.GET)
	public String uploadTarget()
	{
		return "targetx/uploadTarget.ftl";
	}
	
	@RequestMapping(value="/uploadPersonTarget.do",method=RequestMethod.GET)
	public String uploadPersonTarget()
	{
		return "targetx/uploadPersonTarget.ftl";
	}
	
	
	@RequestMapping(value="/uploadPersonTarget.do",method=RequestMethod.POST)
	public String uploadPersonTarget(String year,HttpServletRequest request, Model model) 
	{
		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp  = getCurrentEmployee();
		String rtn=null;
		if(list.size()>0)
		{
			IUploadFile file = list.get(0);
			List<List<Object>> datas =  ExcelHandle.readExcel(file.getRealPath());
			// Same flow as the company upload, but the rows go to savePerson.
			List<String> errorList = targetXService.savePerson(year, emp.getCurrentPartner().getId(), datas);
			if(errorList.size()>0)
			{
				
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
		}
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	
	@RequestMapping(value="exportTemplet.do",method=RequestMethod.GET)
	public void exportTemplet(String targetType,HttpServletResponse response) throws Exception 
	{
		Employee em = getCurrentEmployee();
		
		// The dictionary item whose name equals targetType supplies the display name (val) and
		// unit (descText). If none matches, both stay empty strings and the template still
		// exports.
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		String targetTypeName="";
		String unit="";
		for(DictionaryItem item :items)
		{
			if(item.getName().equals(targetType))
			{
				targetTypeName=item.getVal();
				unit=item.getDescText();
				break;
			}
		}
		List<Partner> partners = targetXService.findPartners(em);
		
		// LinkedHashMap keeps insertion order, which fixes the 16 columns as type, code, customer,
		// twelve months, then unit.
		Map<String, String> filedNameMap = new LinkedHashMap<>();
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
		filedNameMap.put("unit","单位");
		
		List<Map<String,Object>> listExcel = new ArrayList<>();
		
		for(Partner p:partners)
		{
			// Month keys are left unset, so the month cells export blank for the user to fill in.
			Map<String,Object> itemMap = new HashMap<>();
			itemMap.put("typeName", targetTypeName);
			itemMap.put("no", p.getNo());
			itemMap.put("name", p.getName());
			itemMap.put("unit", unit);
			listExcel.add(itemMap);
		}
		
		// The map is split into parallel arrays: titles[i] is the header and pop[i] is the row-map
		// key for that column. For example, index 3 gives header "一月" and key "m1".
		String[] titles = new String[filedNameMap.size()];
		String[] pop = new String[filedNameMap.size()];
		int i=0;
		for(Map.Entry<String, String> e:filedNameMap.entrySet())
		{
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		
		// The file name is the template prefix plus the current timestamp, written as .xls with a
		// sheet named "客户目标".
		ExcelUtils.exportExcelNew("客户目标批量上传模板-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "客户目标", ".xls",titles,listExcel,pop, response);
	}
	
	
}
