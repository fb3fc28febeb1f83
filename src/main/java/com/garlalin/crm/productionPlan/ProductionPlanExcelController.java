/*
 * Builds two Excel downloads of a production plan. Each one loads the prediction configs named by
 * the request for the current employee's organization, merges their product forecast items by
 * product id, and joins them to the plan's items. The monthly columns come from getMonths over
 * every config, but the stock columns and their month labels come only from the first config.
 * addMonthsQuantity and addNullable sum the quantities of a product that appears in several
 * configs, writing into the first item seen. Each export fills an ordered key-to-header map and
 * one value map per product, then passes parallel header and key arrays to ExcelUtils, which
 * writes the response.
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
import java.util.Iterator;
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

	/**
	 * Supplies the per-config product items whose monthly quantities are merged by both exports.
	 */
	@Autowired
	PredictAdjustService predictAdjustService;
	@Autowired
	PredictConfigService predictConfigService;
	@Autowired
	PredictApplyService predictApplyService;

	/**
	 * Loads configs by id list and organization, and plan items by plan id.
	 */
	@Autowired
	ProductionPlanService productionPlanService;

	/**
	 * 
	 * <p>
	 * Description:生产计划导出Excel
	 * </p>
	 * 
	 * @param planId
	 * @param configId
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/exportProductionPlanExcel.do", method = RequestMethod.GET)
	public void exportProductionPlanExcel(String planId, String configId, HttpServletResponse response) throws Exception {
		// Configs are scoped to the caller's organization. The header labels below read only the
		// first config, so the service must return at least one.
		Employee em = getCurrentEmployee();
		List<PredictConfig> list = productionPlanService.getPredictConfigByIds(configId, em.getCurrentPartner().getOrganizationid());
		PredictConfig predictConfig = list.get(0);
		// Maps each product id to the first item seen for it. Later items for the same product are
		// summed into that item's monthly map, so the service's item objects are changed in place.
		Map<String, PredictAdjustItem> map = new HashMap<String, PredictAdjustItem>();
		List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
		List<String> months = new LinkedList<String>();
		// The LinkedHashSet drops months shared by several configs. The yyyyMM text then sorts
		// chronologically, because a December key sorts before the next year's January key by its
		// year prefix.
		Set<String> set = new LinkedHashSet<String>();
		for (PredictConfig pc : list) {
			List<String> monthstemp = this.getMonths(pc);
			set.addAll(monthstemp);
			List<PredictAdjustItem> items = predictAdjustService.getPredictAdjustItemByPredictConfig(pc, "product", null);
			for (PredictAdjustItem item : items) {
				if (Beans.isEmpty(map.get(item.getProductId()))) {
					map.put(item.getProductId(), item);
				} else {
					Map<String, Map<String, Double>> newMonthsQuantity = map.get(item.getProductId()).getMonthsQuantity();
					Map<String, Map<String, Double>> monthsQuantity = item.getMonthsQuantity();
					this.addMonthsQuantity(newMonthsQuantity, monthsQuantity);
				}
			}
		}
		months.addAll(set);
		Collections.sort(months);
		// Row order follows HashMap key order, not product or config order.
		for (String prodId : map.keySet()) {
			predictAdjustItems.add(map.get(prodId));
		}
		List<ProductionPlanItem> productionPlanItems = productionPlanService.getProductionPlanItemById(planId);
		Map<String, ProductionPlanItem> planItemMap = new HashMap<String, ProductionPlanItem>();
		for (ProductionPlanItem productionPlanItem : productionPlanItems) {
			// String.valueOf on both sides compares the ids as text even if their types differ,
			// and a null org becomes "null". A single foreign plan item aborts the whole export
			// before anything is written.
			if (!String.valueOf(em.getCurrentPartner().getOrganizationid()).equals(String.valueOf(productionPlanItem.getOrgId()))) {
				throw new SecurityException();
			}
			planItemMap.put(productionPlanItem.getProductId(), productionPlanItem);
		}

		// The insertion order of this LinkedHashMap is the column order. Each key is also the
		// field looked up in every row map.
		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		titleNameMap.put("productEasNo", "产品编码(长编码)");
		titleNameMap.put("productNo", "产品编码(短编码)");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productPrice", "产品价格");
		titleNameMap.put("productUnit", "单位");
		titleNameMap.put("productType", "产品类型");
		titleNameMap.put("monthAverage", "月均发货量");

		for (String month : months) {
			// Keeps only the MM part of yyyyMM and strips a leading zero, so "03" becomes "3" and
			// the column key becomes "3_finality". Month keys in getMonthsQuantity must use this
			// same unpadded form for cells to land in these columns. The same month number in two
			// years collapses into one column.
			month = month.substring(4);
			month = Integer.valueOf(month) > 9 ? month : month.substring(1);
			titleNameMap.put(month + "_finality", month + "月份（最终量）");
		}
		// A second pass places all customer-forecast columns after all final-quantity columns.
		for (String month : months) {
			month = month.substring(4);
			month = Integer.valueOf(month) > 9 ? month : month.substring(1);
			titleNameMap.put(month + "_customer", month + "月份（客户预测值）");
		}

		String nowMonth = "";
		String nextMonth = "";
		String auditMonth = "";
		// Stock columns and their month labels exist only when the first config has a predict
		// date. Otherwise one plan-quantity column replaces them and auditMonth stays empty.
		if (Beans.isNotEmpty(predictConfig.getPredictDate())) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(predictConfig.getPredictDate());
			// Calendar.MONTH is zero-based, hence the +1 here and in the labels below.
			nowMonth = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
			if (predictConfig.getRollMonth() > 3) {
				// More than three rolling months labels the next two months as a range. For
				// example, predict month 11 gives getMonthReal(12)=12 and getMonthReal(13)=1, so
				// the label is "12-1月".
				nextMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "-" + this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 2) + "月";
			} else {
				nextMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "月";
			}
			// The label is predict month plus rollMonth minus one, or plus rollMonth when
			// rollMonth is 1 or less. For example, month 11 with rollMonth 3 gives 13, which wraps
			// to 1.
			if (predictConfig.getRollMonth() > 1) {
				auditMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + predictConfig.getRollMonth().intValue() - 1) + "月";
			} else {
				auditMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + predictConfig.getRollMonth().intValue()) + "月";
			}
			titleNameMap.put("safeQuantity", "安全库存");
			titleNameMap.put("nowQuantity", "当前即时库存量");
			titleNameMap.put("packQuantity", nowMonth + "未交计划(包装中)");
			titleNameMap.put("additionQuantity", nowMonth + "追加计划");
			titleNameMap.put("nextMonthQuantity", nextMonth + "生产计划");
			titleNameMap.put("productionBatch", "生产批量");
		} else {
			titleNameMap.put("productionPlanQuantity", "生产计划");
		}

		// Added after the branch, so it is always the last column.
		titleNameMap.put("nextNextMonthQuantity", auditMonth + "生成计划量(最终确认后的数据)");

		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			listExcel.add(itemMap);
			itemMap.put("productEasNo", predictAdjustItem.getProductEasNo());
			itemMap.put("productNo", predictAdjustItem.getProductNo());
			itemMap.put("productName", predictAdjustItem.getProductName());
			itemMap.put("productPrice", predictAdjustItem.getProductPrice());
			itemMap.put("productUnit", predictAdjustItem.getProductUnit());
			itemMap.put("productType", predictAdjustItem.getProductSubTypeName());
			itemMap.put("monthAverage", predictAdjustItem.getMonthAverage());
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			// Cells are keyed by the item's own month keys, not by the sorted months list.
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				// The "#" pattern formats to a whole number with half-even rounding: 12.5 gives
				// "12", 13.5 gives "14" and 7.6 gives "8". Values become strings, and a missing
				// quantity stays null.
				DecimalFormat df = new DecimalFormat("#");
				itemMap.put(month + "_finality", Beans.isNotEmpty(quantitys.get("finality")) ? df.format(quantitys.get("finality")) : null);
				itemMap.put(month + "_customer", Beans.isNotEmpty(quantitys.get("customer")) ? df.format(quantitys.get("customer")) : null);
			}
			// Products with no plan item keep only the forecast cells; their stock and plan keys
			// are absent from the row map.
			ProductionPlanItem productionPlanItem = planItemMap.get(predictAdjustItem.getProductId());
			if (productionPlanItem != null) {
				// Uses the same condition as the header block, so the row keys match the columns
				// chosen there.
				if (Beans.isNotEmpty(predictConfig.getPredictDate())) {
					itemMap.put("safeQuantity", productionPlanItem.getSafeQuantity());
					itemMap.put("nowQuantity", productionPlanItem.getNowQuantity());
					itemMap.put("packQuantity", productionPlanItem.getPackQuantity());
					itemMap.put("additionQuantity", productionPlanItem.getAdditionQuantity());
					itemMap.put("nextMonthQuantity", productionPlanItem.getNextMonthQuantity());
					itemMap.put("productionBatch", productionPlanItem.getProductionBatch());
				} else {
					itemMap.put("productionPlanQuantity", productionPlanItem.getProductionPlanQuantity());
				}
				itemMap.put("nextNextMonthQuantity", productionPlanItem.getFinallyQuantity());
			}
		}
		// Both arrays are filled in one pass, so index i holds a header and the row-map key of the
		// same column.
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Iterator<Map.Entry<String, String>> it = titleNameMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		// The file name carries the current time; the sheet name and the .xls type are fixed.
		ExcelUtils.exportExcelNew("生产计划-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "生产计划", ".xls", titles, listExcel, pop, response);
	}

	/**
	 * Adds each month's finality and customer values from monthsQuantity into newMonthsQuantity. A
	 * month missing from the target takes the source's inner map object itself, not a copy. If
	 * one side lacks "finality" or "customer" for a shared month, the other side's value is kept.
	 */
	private void addMonthsQuantity(Map<String, Map<String, Double>> newMonthsQuantity, Map<String, Map<String, Double>> monthsQuantity) {
		for (String key : monthsQuantity.keySet()) {
			if (Beans.isEmpty(newMonthsQuantity.get(key))) {
				newMonthsQuantity.put(key, monthsQuantity.get(key));
			} else {
				Map<String, Double> monthQuantity = newMonthsQuantity.get(key);
				Double finality = monthQuantity.get("finality");
				Double customer = monthQuantity.get("customer");
				// For example, a target of {finality 10, customer null} with a source of {finality
				// 5, customer 3} becomes {finality 15, customer 3}. The same inner map object is
				// put back under the key.
				newMonthsQuantity.remove(key);
				monthQuantity.remove("finality");
				monthQuantity.remove("customer");
				finality = this.addNullable(finality, monthsQuantity.get(key).get("finality"));
				customer = this.addNullable(customer, monthsQuantity.get(key).get("customer"));
				monthQuantity.put("finality", finality);
				monthQuantity.put("customer", customer);
				newMonthsQuantity.put(key, monthQuantity);
			}
		}
	}

	/**
	 * Lists the rollMonth months after the predict date's month as yyyyMM text. For example, month
	 * 11 with rollMonth 3 gives this year's 12, then next year's 01 and 02. A missing date, month
	 * or rollMonth yields an empty list.
	 */
	public List<String> getMonths(PredictConfig predictConfig) {
		List<String> months = new ArrayList<String>();
		String predictYear = DateUtils.formartDate(predictConfig.getPredictDate(), "yyyy");
		String predictMonth = DateUtils.formartDate(predictConfig.getPredictDate(), "MM");
		Double rollMonth = predictConfig.getRollMonth();
		if (Beans.isEmpty(predictConfig.getPredictDate()) || Beans.isEmpty(predictMonth) || Beans.isEmpty(rollMonth)) {
			return months;
		}
		// i is compared with the Double, so a fractional rollMonth such as 2.5 yields two months.
		for (int i = 1; i <= rollMonth; i++) {
			Integer month = Integer.parseInt(predictMonth) + i;
			// A single wrap is applied: past December the year is incremented once and a zero is
			// prefixed to the month.
			if (month > 12) {
				month = month - 12;
				months.add(Integer.valueOf(predictYear) + 1 + "0" + month.toString());
			} else {
				months.add(month > 9 ? predictYear + month.toString() : predictYear + "0" + month.toString());
			}
		}
		return months;
	}

	/**
	 * Subtracts 12 once when month exceeds 12, so 14 gives 2; a value above 24 stays above 12.
	 */
	private int getMonthReal(int month) {
		return ((month - 12) > 0) ? month - 12 : month;
	}

	/**
	 * Adds two values, keeping the other one when either is missing.
	 */
	private Double addNullable(Double a, Double b) {
		// Returning the other operand avoids unboxing a null, so a month present on only one side
		// keeps its value.
		if (a == null) {
			return b;
		}
		return b == null ? a : a + b;
	}

	/**
	 * Follows the same load, merge and organization check as exportProductionPlanExcel but with
	 * fewer columns: no long code, price, unit or average columns, and no customer-forecast
	 * months.
	 */
	@RequestMapping(value = "/exportExcelApproveNew.do", method = RequestMethod.GET)
	public void exportExcelApproveNew(String planId, String configIds, HttpServletResponse response) throws Exception {
		Employee em = getCurrentEmployee();
		List<PredictConfig> list = productionPlanService.getPredictConfigByIds(configIds, em.getCurrentPartner().getOrganizationid());
		PredictConfig predictConfig = list.get(0);
		Map<String, PredictAdjustItem> map = new HashMap<String, PredictAdjustItem>();
		List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
		List<String> months = new LinkedList<String>();
		Set<String> set = new LinkedHashSet<String>();
		for (PredictConfig pc : list) {
			List<String> monthstemp = this.getMonths(pc);
			set.addAll(monthstemp);
			List<PredictAdjustItem> items = predictAdjustService.getPredictAdjustItemByPredictConfig(pc, "product", null);
			for (PredictAdjustItem item : items) {
				if (Beans.isEmpty(map.get(item.getProductId()))) {
					map.put(item.getProductId(), item);
				} else {
					Map<String, Map<String, Double>> newMonthsQuantity = map.get(item.getProductId()).getMonthsQuantity();
					Map<String, Map<String, Double>> monthsQuantity = item.getMonthsQuantity();
					this.addMonthsQuantity(newMonthsQuantity, monthsQuantity);
				}
			}
		}
		months.addAll(set);
		Collections.sort(months);
		for (String prodId : map.keySet()) {
			predictAdjustItems.add(map.get(prodId));
		}
		List<ProductionPlanItem> productionPlanItems = productionPlanService.getProductionPlanItemById(planId);
		Map<String, ProductionPlanItem> planItemMap = new HashMap<String, ProductionPlanItem>();
		for (ProductionPlanItem productionPlanItem : productionPlanItems) {
			if (!String.valueOf(em.getCurrentPartner().getOrganizationid()).equals(String.valueOf(productionPlanItem.getOrgId()))) {
				throw new SecurityException();
			}
			planItemMap.put(productionPlanItem.getProductId(), productionPlanItem);
		}

		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		// Here a single product-code column replaces the long and short code pair.
		titleNameMap.put("productNo", "产品编码");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productType", "产品类型");

		for (String month : months) {
			month = month.substring(4);
			month = Integer.valueOf(month) > 9 ? month : month.substring(1);
			// Only final quantities get month columns in this export.
			titleNameMap.put(month + "_finality", month + "月份数量");
		}

		String nowMonth = "";
		String nextMonth = "";
		String auditMonth = "";
		// Unlike the first export there is no else branch. The plan-quantity column is added below
		// in either case, so with a predict date both the stock columns and the plan-quantity
		// column appear.
		if (Beans.isNotEmpty(predictConfig.getPredictDate())) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(predictConfig.getPredictDate());
			nowMonth = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
			if (predictConfig.getRollMonth() > 3) {
				nextMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "-" + this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 2) + "月";
			} else {
				nextMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "月";
			}
			if (predictConfig.getRollMonth() > 1) {
				auditMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + predictConfig.getRollMonth().intValue() - 1) + "月";
			} else {
				auditMonth = this.getMonthReal(cal.get(Calendar.MONTH) + 1 + predictConfig.getRollMonth().intValue()) + "月";
			}
			titleNameMap.put("safeQuantity", "安全库存");
			titleNameMap.put("nowQuantity", "当前即时库存量");
			titleNameMap.put("packQuantity", nowMonth + "未交计划(包装中)");
			titleNameMap.put("additionQuantity", nowMonth + "追加计划");
			titleNameMap.put("nextMonthQuantity", nextMonth + "生产计划");
			titleNameMap.put("productionBatch", "生产批量");
		}

		titleNameMap.put("productionPlanQuantity", "生产计划");
		// Always the last column; its month prefix is empty without a predict date.
		titleNameMap.put("nextNextMonthQuantity", auditMonth + "需求确认生产计划");

		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			listExcel.add(itemMap);
			itemMap.put("productNo", predictAdjustItem.getProductNo());
			itemMap.put("productName", predictAdjustItem.getProductName());
			itemMap.put("productType", predictAdjustItem.getProductSubTypeName());
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				DecimalFormat df = new DecimalFormat("#");
				itemMap.put(month + "_finality", Beans.isNotEmpty(quantitys.get("finality")) ? df.format(quantitys.get("finality")) : null);
			}
			ProductionPlanItem productionPlanItem = planItemMap.get(predictAdjustItem.getProductId());
			if (productionPlanItem != null) {
				// Plan and confirmed quantities below are filled whenever a plan item exists,
				// whether or not there is a predict date.
				if (Beans.isNotEmpty(predictConfig.getPredictDate())) {
					itemMap.put("safeQuantity", productionPlanItem.getSafeQuantity());
					itemMap.put("nowQuantity", productionPlanItem.getNowQuantity());
					itemMap.put("packQuantity", productionPlanItem.getPackQuantity());
					itemMap.put("additionQuantity", productionPlanItem.getAdditionQuantity());
					itemMap.put("nextMonthQuantity", productionPlanItem.getNextMonthQuantity());
					itemMap.put("productionBatch", productionPlanItem.getProductionBatch());
				}
				itemMap.put("productionPlanQuantity", productionPlanItem.getProductionPlanQuantity());
				itemMap.put("nextNextMonthQuantity", productionPlanItem.getFinallyQuantity());
			}
		}
		// Parallel header and key arrays, built the same way as in the first export.
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Iterator<Map.Entry<String, String>> it = titleNameMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		// The same file naming and export call as the first export.
		ExcelUtils.exportExcelNew("生产计划-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "生产计划", ".xls", titles, listExcel, pop, response);
	}
}
