/*
 * Builds the comma-separated, quoted value lists that the chart template reads. For each big area
 * of the partner's organization it pairs this year's SAL_TARGET goal (getY) with yearData, and
 * writes "0" where an area has no target row. It then reruns the query for the current employee as
 * customer to fill twelve monthly target values and twelve monthly actual values. The helper
 * toString(Double) formats each number as a quoted value with a trailing comma.
 */
package com.garlalin.crm.charts;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.target.TargetWrap;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class TargetChartController extends BaseController {
	@Autowired
	TargetChartService targetChartService;
	@Autowired
	RegionService regionService;
	@Autowired
	TargetService targetService;

	@RequestMapping("/targetChart4Customer.do")
	public String targetArea(Model model) {
		Employee me = getCurrentEmployee();
		// 根据经销商查出大区列表
		List<Region>  bagAreasList = regionService.getBigAreas(me.getCurrentPartner().getOrganizationid(),"大区");
		// The condition asks for the current year and the SAL_TARGET type, and it is reused for
		// the customer query further down.
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		// Rows are read from offset 0, at most 1000 of them.
		List<TargetWrap> list = targetService.queryByBigarea(condition, me, 0, 1000).getList();
		Map<String, TargetWrap> map = new HashMap<String, TargetWrap>();
		
		String bigAreaName = "";
		String count1 = "";
		String count2 = "";
		for(int j = 0;j<list.size();j++){
			// Rows are keyed by big-area id, so a later row for the same area replaces an earlier
			// one.
			map.put(list.get(j).getTarget().getBigareaId(), list.get(j));
		}
		// The three strings grow in step. For areas A (target 5) and B (no row), bigAreaName
		// becomes "A","B", and count1 becomes "5","0", with the digits as getY prints them, each
		// list ending in a trailing comma.
		for(int i = 0 ; i<bagAreasList.size(); i++){
			bigAreaName +="\"";
			bigAreaName +=bagAreasList.get(i).getRegionName();
			bigAreaName +="\",";
			if(map.get(bagAreasList.get(i).getId())==null){
				count1 += "\"0\",";
				count2 += "\"0\",";
			}else{
				count1 += "\"";
				count1 += map.get(bagAreasList.get(i).getId()).getTarget().getY();
				count1 += "\",";
				count2 += "\"";
				count2 +=map.get(bagAreasList.get(i).getId()).getYearData();
				count2 += "\",";
			}
		}
		// The trailing comma is cut only when at least one area was appended. With no areas, all
		// three strings stay empty.
		if(bigAreaName.length()>1){
			bigAreaName = bigAreaName.substring(0,bigAreaName.length()-1);
			count1 = count1.substring(0,count1.length()-1);
			count2 = count2.substring(0,count2.length()-1);
		}
		
		model.addAttribute("bigAreaName",bigAreaName);
		model.addAttribute("count1", count1);
		model.addAttribute("count2", count2);
		
		// The object id is set to the employee's id, and year and type stay as set above.
		condition.setObjectId(me.getId());
		List<TargetWrap> list2 = targetService.queryByCustomer(condition, me, 0, 1000).getList();
		
		// Twelve quoted zeros are the default used when the customer query returns no rows.
		String count3 = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",";
		String count4 = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",";
		for(int i = 0 ;i<list2.size(); i++){
			TargetWrap t = list2.get(0);
			// The values run M1 to M12 in month order, and each call adds its own trailing comma.
			count3 = this.toString(t.getTarget().getM1()) + this.toString(t.getTarget().getM2()) +this.toString(t.getTarget().getM3()) +this.toString(t.getTarget().getM4()) +this.toString(t.getTarget().getM5())
					+this.toString(t.getTarget().getM6())+this.toString(t.getTarget().getM7()) +this.toString(t.getTarget().getM8()) +this.toString(t.getTarget().getM9()) +this.toString(t.getTarget().getM10())
					+ this.toString(t.getTarget().getM11())+ this.toString(t.getTarget().getM12());
			count4 = this.toString(t.getM1Data()) + this.toString(t.getM2Data()) +this.toString(t.getM3Data()) +this.toString(t.getM4Data()) +this.toString(t.getM5Data())
					+this.toString(t.getM6Data())+this.toString(t.getM7Data()) +this.toString(t.getM8Data()) +this.toString(t.getM9Data()) +this.toString(t.getM10Data())
					+ this.toString(t.getM11Data())+ this.toString(t.getM12Data());
		}
		// count3 always holds twelve entries, so this check always passes and the final comma is
		// removed from both strings.
		if(count3.length()>1){
			count3 = count3.substring(0,count3.length()-1);
			count4 = count4.substring(0,count4.length()-1);
		}
		model.addAttribute("count3", count3);
		model.addAttribute("count4", count4);
		
		return "charts/test.ftl";
	}
	
	/**
	 * Yields "0" when StringUtils.isNull reports the value as null. Otherwise it uses
	 * String.valueOf, so 12.5 becomes "12.5", with quotes and a trailing comma.
	 */
	public String toString(Double m){
		if(StringUtils.isNull(m)){
			return "\"0\",";
		}else{
			return "\"" + String.valueOf(m)+"\",";
		}
	}

}
