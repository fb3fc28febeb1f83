/*
 * Exports a production plan as an .xls spreadsheet for the current employee's organization. The
 * export loads the prediction configs for configId and merges their product adjustment items per
 * product, summing month quantities. It then loads the plan items for planId, rejecting any that
 * belong to another organization. An ordered column map of key to header is built, in which month
 * columns and several header labels come from the first config's predict date and roll month. One
 * row map per product is filled and handed to ExcelUtils together with parallel header and key
 * arrays.
 */
package com.garlalin.crm.productionPlan;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.ProductionPlanItem;
import com.garlalin.crm.predictAdjust.PredictAdjustItem;
import com.garlalin.crm.predictAdjust.PredictAdjustService;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/productionPlan")
public class ProductionPlanExcelController extends BaseController {

	@Autowired
	PredictAdjustService predictAdjustService;
	@Autowired
	PredictConfigService predictConfigService;
	@Autowired
	PredictApplyService predictApplyService;
	@Autowired
	ProductionPlanService productionPlanService;
	
	/**
	 * Handles GET requests; configId and the employee's organization id select the configs, and
	 * planId selects the plan items.
	 */
	@RequestMapping(value = "/exportProductionPlanExcel.do", method = RequestMethod.GET)
	public void exportProductionPlanExcel(String planId, String configId,
			HttpServletResponse response) throws Exception {
		

		/**
		 * 获取预测列表中的预测项
		 */
		Employee em = this.getCurrentEmployee();

		List<PredictConfig> list = productionPlanService.getPredictConfigByIds(configId,em.getCurrentPartner().getOrganizationid());
		// The first config alone supplies the header month labels below; an empty result fails
		// here, before any export.
		PredictConfig predictConfig = list.get(0);

		Map<String,PredictAdjustItem> map = new HashMap<String, PredictAdjustItem>();
		List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
		List<String> months = new LinkedList<String>();
		// Insertion-ordered set, so a month covered by several configs yields one column.
		Set<String> set = new LinkedHashSet<String>();
		//获取当前预测调整任务
		for (PredictConfig pc : list) {
			List<String> monthstemp = this.getMonths(pc);
			//获得各个预测对应的月份
			set.addAll(monthstemp);
			//获取各个预测下的明细
			List<PredictAdjustItem> items = predictAdjustService
					.getPredictAdjustItemByPredictConfig(pc, "product", null);
			for (PredictAdjustItem item : items) {
				// The first item seen for a product becomes its accumulator, and later items for
				// the same product have their month quantities merged into that first item's map
				// in place.
				if(Beans.isEmpty(map.get(item.getProductId()))){
					map.put(item.getProductId(), item);
				}else{
					//合并月份
					Map<String, Map<String, Double>> newMonthsQuantity = map.get(item.getProductId()).getMonthsQuantity();
					Map<String, Map<String, Double>> monthsQuantity = item.getMonthsQuantity();
					addMonthsQuantity(newMonthsQuantity, monthsQuantity);	
				}
			}
		}
		months.addAll(set);
		// yyyyMM strings sort lexically in calendar order.
		Collections.sort(months);
		// Row order follows HashMap iteration order, not load order.
		for (String prodId : map.keySet()) {
			predictAdjustItems.add(map.get(prodId));
		}
		
		/**
		 * 获取生产计划中预测调整项
		 */
		List<ProductionPlanItem> productionPlanItems = productionPlanService.getProductionPlanItemById(planId);
		Map<String, ProductionPlanItem> planItemMap = new HashMap<String, ProductionPlanItem>();
		for (ProductionPlanItem productionPlanItem : productionPlanItems) {
			// Ids are compared as strings, so a null on either side becomes "null"; any plan item
			// from another organization aborts the whole export.
			if (!String.valueOf(em.getCurrentPartner().getOrganizationid()).equals(String.valueOf(productionPlanItem.getOrgId()))) {
				throw new SecurityException();
			}
			// If a product has several plan items, the last one wins.
			planItemMap.put(productionPlanItem.getProductId(), productionPlanItem);
		}

		//封装导出的字段
		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		titleNameMap.put("productEasNo", "产品编码(长编码)");
		titleNameMap.put("productNo", "产品编码(短编码)");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productPrice", "产品价格");
		titleNameMap.put("productUnit", "单位");
		titleNameMap.put("productType", "产品类型");
		titleNameMap.put("monthAverage", "月均发货量");
		for (String month : months) {
			// Keeps MM from yyyyMM and drops a leading zero, e.g. "202405" gives "5" and key
			// "5_finality", while "202411" stays "11".
			month = month.substring(4);
			month = Integer.valueOf(month)>9?month:month.substring(1);
			titleNameMap.put(month+"_finality", month+"月份（最终量）");
		}
		// A separate second loop places every final column before every customer column.
		for (String month : months) {
			month = month.substring(4);
			month = Integer.valueOf(month)>9?month:month.substring(1);
			titleNameMap.put(month+"_customer", month+"月份（客户预测值）");
		}

		String nowMonth = "";	
		String nextMonth = "";	
		String auditMonth = "";	
		// Without a predict date, the three month labels stay empty and the headers show only
		// their fixed text.
		if (Beans.isNotEmpty(predictConfig.getPredictDate())){
			Calendar cal = Calendar.getInstance();
			cal.setTime(predictConfig.getPredictDate());
			// E.g. a predict date in April gives MONTH 3, so the label ends in "4月".
			nowMonth = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
			
		    // With a roll month above 3, the plan column covers two months, e.g. April gives
		    // "5-6月", otherwise "5月"; getMonthReal wraps December+1 = 13 to 1.
		    if(predictConfig.getRollMonth()>3){
		    	nextMonth = getMonthReal(cal.get(Calendar.MONTH)+1+1) + "-" + getMonthReal(cal.get(Calendar.MONTH)+1+2) + "月";
		    }else{
		        nextMonth = getMonthReal(cal.get(Calendar.MONTH)+1+1) + "月";
		    }
		    // E.g. April with roll month 6 gives 4+6-1 = 9, so "9月"; roll month 1 gives 4+1 = 5.
		    if(predictConfig.getRollMonth()>1){
		    	auditMonth = getMonthReal(cal.get(Calendar.MONTH)+1+predictConfig.getRollMonth().intValue()-1) + "月";
		    }else{
		    	auditMonth = getMonthReal(cal.get(Calendar.MONTH)+1+predictConfig.getRollMonth().intValue()) + "月";
		    }
		}
		
		
		
		// These columns come after all month columns, in this order.
		titleNameMap.put("safeQuantity", "安全库存");
		titleNameMap.put("nowQuantity", "当前即时库存量");
		titleNameMap.put("packQuantity", nowMonth + "未交计划(包装中)");
		titleNameMap.put("additionQuantity",nowMonth + "追加计划");
		titleNameMap.put("nextMonthQuantity", nextMonth + "生产计划");
		titleNameMap.put("productionBatch", "生产批量");
		titleNameMap.put("nextNextMonthQuantity", auditMonth + "生成计划量(最终确认后的数据)");
		


		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			listExcel.add(itemMap);

			itemMap.put("productEasNo",predictAdjustItem.getProductEasNo());
			itemMap.put("productNo",predictAdjustItem.getProductNo());			
			itemMap.put("productName",predictAdjustItem.getProductName());
			itemMap.put("productPrice",predictAdjustItem.getProductPrice());
			itemMap.put("productUnit",predictAdjustItem.getProductUnit());
			itemMap.put("productType",predictAdjustItem.getProductSubTypeName());
			itemMap.put("monthAverage",predictAdjustItem.getMonthAverage());
			
			// Month keys here are joined with the same suffixes as the column keys, so a value
			// lands under a column only when its key equals a shortened month built above.
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				// Pattern "#" prints whole numbers with no grouping, rounding half-even: 12.6
				// gives "13" and 12.5 gives "12".
				DecimalFormat df = new DecimalFormat("#");
				itemMap.put(month+"_finality", quantitys.get("finality")==null?null:df.format(quantitys.get("finality")));
				itemMap.put(month+"_customer", quantitys.get("customer")==null?null:df.format(quantitys.get("customer")));
			}
			
			ProductionPlanItem productionPlanItem = planItemMap.get(predictAdjustItem.getProductId());
			
			// Products without a plan item get no stock or plan values in their row.
			if (productionPlanItem != null) {
				itemMap.put("safeQuantity", productionPlanItem.getSafeQuantity());
				itemMap.put("nowQuantity", productionPlanItem.getNowQuantity());
				itemMap.put("packQuantity", productionPlanItem.getPackQuantity());
				itemMap.put("additionQuantity", productionPlanItem.getAdditionQuantity());
				itemMap.put("nextMonthQuantity", productionPlanItem.getNextMonthQuantity());
				itemMap.put("productionBatch", productionPlanItem.getProductionBatch());
				// The final-confirmed column is filled from the plan item's finally quantity.
				itemMap.put("nextNextMonthQuantity", productionPlanItem.getFinallyQuantity());
			}
		}


		// Parallel arrays in column order: titles[i] is the header shown for the row key pop[i].
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {

			titles[i] = e.getValue();
			pop[i] = e.getKey();

			i++;
		}
		ExcelUtils.exportExcelNew("生产计划-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "生产计划", ".xls", titles,
				listExcel, pop, response);
	}
	
	//合并月份（将两个月的客户和最后值分别相加）
	private void addMonthsQuantity(Map<String, Map<String, Double>> newMonthsQuantity,
			Map<String, Map<String, Double>> monthsQuantity){
		// For each month of the incoming map, an absent month takes the incoming inner map as is,
		// now shared by both items. Otherwise finality and customer are summed and written back
		// into the existing inner map.
		for (String key : monthsQuantity.keySet()) {
			if (Beans.isEmpty(newMonthsQuantity.get(key))) {
				newMonthsQuantity.put(key, monthsQuantity.get(key));
			} else {
				Map<String, Double> monthQuantity = newMonthsQuantity.get(key);
				Double finality = monthQuantity.get("finality");
				Double customer = monthQuantity.get("customer");
				newMonthsQuantity.remove(key);
				monthQuantity.remove("finality");
				monthQuantity.remove("customer");

				finality = addQuantity(finality,
						monthsQuantity.get(key).get("finality"));
				customer = addQuantity(customer,
						monthsQuantity.get(key).get("customer"));
				monthQuantity.put("finality", finality);
				monthQuantity.put("customer", customer);
				newMonthsQuantity.put(key, monthQuantity);
			}
		}
	}
	
	/**
	 * 根据预测列表获取滚动月的月份信息（yyyyMM格式）；例如预测列表预测月份为4月份，滚动月份为6；则返回5至10月对应的年月
	 */
	public List<String> getMonths(PredictConfig predictConfig){
		// Returns an empty list when the month or roll month is empty. The int counter is compared
		// with a Double, so a roll month of 2.5 yields two months. A window from November with
		// roll 3 gives "Y12", "(Y+1)01", "(Y+1)02".
		List<String> months = new ArrayList<String>();
		String predictYear = DateUtils.formartDate(predictConfig.getPredictDate(), "yyyy");
		String predictMonth = DateUtils.formartDate(predictConfig.getPredictDate(), "MM");
		Double rollMonth = predictConfig.getRollMonth();
		if(Beans.isEmpty(predictMonth) || Beans.isEmpty(rollMonth)){
			return months;
		}
		for(int i = 1;i<=rollMonth;i++){
			Integer month = Integer.parseInt(predictMonth)+i;
			if(month>12){
				month = month-12;
				// Integer plus 1 is evaluated before the string joins, so a year Y becomes Y+1 and
				// not "Y1"; e.g. month 13 becomes "(Y+1)01".
				months.add(Integer.valueOf(predictYear)+1+(month>9?"":"0")+month.toString());
			}else{
				months.add(month>9?predictYear+month.toString():predictYear+"0"+month.toString());
			}
		}
		return months;
	}
	
	/**
	 * Null acts as absent, so 10 and null give 10, and two nulls give null.
	 */
	private Double addQuantity(Double a, Double b) {
		if (a == null) {
			return b;
		}
		return (b == null) ? a : a + b;
	}

	/**
	 * Wraps one year only: 13 gives 1 and 14 gives 2.
	 */
	private int getMonthReal(int month) {
		return (month > 12) ? (month - 12) : (month);
	}
}
