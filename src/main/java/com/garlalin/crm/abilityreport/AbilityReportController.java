/*
 * Serves the ability report in two requests. A GET renders the page template with a grid column
 * definition built from the current partner's abilities for the chosen year. The page's data
 * request is a POST, which fills in the employee and partner from the session and returns one page
 * of computed rows from AbilityReportService. The column names `value_i`, `score_i` and `rate_i`
 * must match the keys the service puts into each row, with `i` the ability's index in the same
 * list.
 */
package com.garlalin.crm.abilityreport;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.Ability;
import com.garlalin.framework.util.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/abilityreport")
public class AbilityReportController extends BaseController  {
	
	@Autowired
	AbilityService abilityService;
	@Autowired
	AbilityReportService service;
	
	
	/**
	 * The condition's year is read through its getter, so an empty year falls back to the current
	 * year before abilities are loaded.
	 */
	@RequestMapping(value = "/report.do", method = RequestMethod.GET)
	public String org(@ModelAttribute("condition")AbilityReportCondition con,Model model) {
		
		List<Ability> abilitys = abilityService.getAbilitys(getCurrentEmployee().getCurrentPartner().getId(), con.getYear());
		
		
		// There are three frozen leading columns (customer, year, total score) and then three
		// columns per ability, so two abilities give 3 + 2*3 = 9 entries.
		Map<String, Object>[] colModel = new HashMap[3+abilitys.size()*3];
		{//create colModel
			String[] abilityItems = new String[abilitys.size()];
			Map<String, Object> c = new HashMap<String, Object>();
			c.put("name", "applyerName");
			c.put("label", "客户");
			c.put("width", 300);
			c.put("align", "left");
			c.put("frozen", true);
			colModel[0] = c;
			
			c = new HashMap<String, Object>();
			c.put("name", "year");
			c.put("label", "年份");
			c.put("width", 60);
			c.put("align", "center");
			c.put("frozen", true);
			colModel[1] = c;
			
			c = new HashMap<String, Object>();
			c.put("name", "totalScore");
			c.put("label", "综合评分");
			c.put("width", 100);
			c.put("align", "center");
			c.put("frozen", true);
			colModel[2] = c;
			// Ability `i` occupies slots 3+3i to 3+3i+2. For i = 1 these are slots 6, 7 and 8,
			// holding value_1, score_1 and rate_1. The prototype names go into a parallel array,
			// presumably so the template can label each group of three.
			for(int i=0;i<abilitys.size();i++){
				 c = new HashMap<String, Object>();
				 c.put("name", "value_"+i);
				 c.put("label", "业务值(元)");
				 c.put("width", 100);
				 c.put("align", "right");
				colModel[3+(i*3)] =  c;
				
				 c = new HashMap<String, Object>();
				 c.put("name", "score_"+i);
				 c.put("label", "分值(分)");
				 c.put("width", 100);
				 c.put("align", "center");
				colModel[3+(i*3)+1] =  c;
				
				 c = new HashMap<String, Object>();
				 c.put("name", "rate_"+i);
				 c.put("label", "占比(%)");
				 c.put("width", 100);
				 c.put("align", "center");
				colModel[3+(i*3)+2] =  c;
				
				abilityItems[i]=abilitys.get(i).getPrototypeName();
				
			}
			// Both arrays are handed to the template as JSON strings, not as Java objects.
			model.addAttribute("colModel", JSON.toJSONString(colModel));
			model.addAttribute("abilityItems", JSON.toJSONString(abilityItems));
		}
		
		return "abilityreport/report.ftl";
	}
	
	/**
	 * `pageNo` and `rowsize` default to 1 when absent, so a request without paging parameters gets
	 * a single row.
	 */
	@RequestMapping(value = "/report_data.do", method = RequestMethod.POST, headers = {"Accept=application/json,application/xml"})
	@ResponseBody
	   public Page org_data(@ModelAttribute("condition") AbilityReportCondition con,
			   @RequestParam(value = "pageNo", required = false, defaultValue = "1")
			   int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "1")
			   int rowsize, Model model) {
			// The employee and partner are always overwritten from the logged-in employee, so
			// values bound from the request for these two fields have no effect.
			con.setEmployeeId(getCurrentEmployee().getId());
			 con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		  
		      return service.report(con, pageNo, rowsize);
	  }
	
	
}
