/*
 * Builds the data for a chart page that compares sales targets with actual results for the current
 * year, first per big region and then per month. Region names and two value series are flattened
 * into comma-separated, double-quoted strings. They are placed on the model as bigAreaName and
 * count1 to count4 for the charts/test.ftl view. Both queries share one TargetCondition, so the
 * year and target type set first also apply to the later monthly query.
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
	
	/**
	 *客户关联的大区目标和实际完成
	 */
	@RequestMapping(value="/targetChart4Customer.do")
	public String targetArea (Model model) {
		Employee me = getCurrentEmployee();
		List<Region> bagAreasList = regionService.getBigAreas(me.getCurrentPartner().getOrganizationid(), "大区");
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		//获取大区经理目标
		List<TargetWrap> list =  targetService.queryByBigarea(condition, me, 0, 1000);
		// Keyed by big-region id so each region from bagAreasList can look up its target; if two
		// wraps share an id, the later one wins.
		Map<String,TargetWrap> map = new HashMap<String, TargetWrap>();
		String bigAreaName = "";
		String count1 = "";
		String count2 = "";
		//把目标按大区id放入map中
		for(int j = 0;j<list.size();j++){
			map.put(list.get(j).getTarget().getBigareaId(), list.get(j));
		}
		//把大区名称、指标、实际拼接成字符串
		for(int i = 0;i<bagAreasList.size();i++) {
			bigAreaName = bigAreaName + "\""+bagAreasList.get(i).getRegionName()+"\",";
			// Regions without a target still get a "0" entry in both series, so all three strings
			// keep the same number of items in region order.
			if(map.get(bagAreasList.get(i).getId())==null) {
				count1 = count1+"\"0\",";
				count2 = count2+"\"0\",";
			}else {
				count1 =count1+ "\""+map.get(bagAreasList.get(i).getId()).getTarget().getY()+"\",";
				count2 = count2+"\""+map.get(bagAreasList.get(i).getId()).getYearData()+"\",";
			}
		}
		//去掉最后面多出来的逗号
		if(bigAreaName.length()>1) {
			bigAreaName = bigAreaName.substring(0, bigAreaName.length()-1);
			count1 = count1.substring(0, count1.length()-1);
			count2 = count2.substring(0, count2.length()-1);
		}
		model.addAttribute("bigAreaName", bigAreaName);
		model.addAttribute("count1", count1);
		model.addAttribute("count2", count2);

		
		
		// Set after the region query, so only the monthly query is narrowed to the current
		// employee's id.
		condition.setObjectId(me.getId());
		//获取客户经理月度目标
		List<TargetWrap> list2 =  targetService.queryByCustomer(condition, me,0, 1000);
		// Twelve "0" entries with a trailing comma, used as they are when the monthly query
		// returns nothing.
		String count3 = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",";
		String count4 = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",";
		for(int i = 0;i<list2.size();i++) {
			TargetWrap t = list2.get(0);
			// Each pass rebuilds both series from the first wrap in list2: twelve monthly target
			// values go into count3 and twelve monthly actuals into count4.
			count3 = toString(t.getTarget().getM1()) + toString(t.getTarget().getM2()) 
					+ toString(t.getTarget().getM3())+ toString(t.getTarget().getM4()) 
					+ toString(t.getTarget().getM5())+ toString(t.getTarget().getM6()) 
					+ toString(t.getTarget().getM7())+ toString(t.getTarget().getM8()) 
					+ toString(t.getTarget().getM9())+ toString(t.getTarget().getM10()) 
					+ toString(t.getTarget().getM11())+ toString(t.getTarget().getM12());
					
			count4 = 	toString(t.getM1Data()) +toString(t.getM2Data()) 
					+toString(t.getM3Data()) +toString(t.getM4Data()) 
					+toString(t.getM5Data()) +toString(t.getM6Data()) 
					+toString(t.getM7Data()) +toString(t.getM8Data()) 
					+toString(t.getM9Data()) +toString(t.getM10Data()) 
					+toString(t.getM11Data()) +toString(t.getM12Data());
		}
		if(count3.length()>1) {
			count3 = count3.substring(0, count3.length()-1);
			count4 = count4.substring(0, count4.length()-1);
		}
		
		model.addAttribute("count3", count3);
		model.addAttribute("count4", count4);
		return "charts/test.ftl";
	}
	
	/**
	 * Formats one value as a quoted item with a trailing comma, e.g. 12.5 gives "12.5", followed
	 * by a comma; a value that StringUtils.isNull reports as null becomes "0".
	 */
	public String toString (Double m) {
		if(StringUtils.isNull(m)) {
			return "\"0\","; 
		}else {
			return "\""+String.valueOf(m)+"\",";
		} 
	}
}
