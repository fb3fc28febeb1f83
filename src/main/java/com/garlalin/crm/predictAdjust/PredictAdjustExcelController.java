/*
 * Handles Excel import and export of demand-forecast adjustments, with the layout chosen by the
 * forecast config: when allowAdjust is "0" rows are per customer and product, otherwise per
 * product only. Import reads the uploaded sheet through PredictAdjustExcelService, validates it
 * into PredictAdjustItem objects, and only when no message comes back converts them with toBeans
 * and replaces the stored adjustments via resetPredictAdjust. The template export builds a two-row
 * header by hand with POI and fills it from queried items, keyed by a column index map. The two
 * summary exports flatten items into key/value maps and hand them to ExcelUtils.
 */
package com.garlalin.crm.predictAdjust;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.PredictAdjustPartner;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/predictAdjust")
public class PredictAdjustExcelController extends BaseController {
	/**
	 * Reads and validates uploaded sheets and replaces stored adjustments for a config; used by
	 * both the import endpoint and savePredictAdjustItems.
	 */
	@Autowired
	PredictAdjustExcelService service;
	@Autowired
	PredictAdjustService predictAdjustService;
	@Autowired
	PredictConfigService predictConfigService;
	@Autowired
	PredictApplyService predictApplyService;

	/**
	 * Result is always the iframe page with a JSON "rtn" attribute: code -1 carries validation
	 * messages, code 100 or 200 carries the saved items for the customer or product template.
	 */
	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	public String intoExcel(String configId, Model model, HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		// Files come from the multipart field "predictApplyItem"; only the first uploaded file is
		// read.
		List<IUploadFile> filelist = uploadFile(request, "predictApplyItem");
		String url = "";
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
			// The config decides which template the sheet is parsed against, so the same upload is
			// read differently for customer-level and product-level configs.
			PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
			// allowAdjust 0是客户，其它是产品
			String excelTemplateType = "product";
			if ("0".equals(predictConfig.getAllowAdjust())) {
				excelTemplateType = "customer";
			}
			// Filled as an out-parameter by validationExcelData; it stays empty if the file has no
			// valid rows.
			List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
			List<Map<String, Object>> excelDatas = service.readSheetByExcel(url, excelTemplateType);
			List<AdjustStockUtil> msglist = service.validationExcelData(excelDatas, excelTemplateType,
					predictAdjustItems, me);
			// Any validation message stops the import before anything is saved, and the messages
			// go back wrapped in a success result with code -1 so the page can list them.
			if (msglist.size() > 0) {
				Map<String, Object> rtn = new HashMap<String, Object>();
				rtn.put("code", "-1");
				rtn.put("data", msglist);
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			if (StringUtils.isNull(msglist)) {
				model.addAttribute("rtn",
						JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件")));
				return "common/iframeRtn.ftl";
			}
			// Runs only after validation produced no messages; it replaces every existing
			// adjustment record of this config with the imported ones.
			savePredictAdjustItems(predictConfig, predictAdjustItems, me);
			Map<String, Object> rtn = new HashMap<String, Object>();
			// Code 100 marks a customer-template import and 200 a product-template import, so the
			// page can tell which layout the returned items follow.
			if (excelTemplateType.equals("customer")) {
				rtn.put("code", "100");
				rtn.put("data", predictAdjustItems);
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			rtn.put("code", "200");
			rtn.put("data", predictAdjustItems);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		// Reached when the request carried no file under the expected field.
		model.addAttribute("rtn", JSON.toJSONString(getErrorResult(" 请上传Excel文件")));
		return "common/iframeRtn.ftl";
	}

	/**
	 * 在实现导入调整时将现有预测调整记录全部删除
	 * <p>
	 * 
	 * @param predictConfig
	 *            预测配置
	 * @param predictAdjustItems
	 * @param me
	 *            登陆信息
	 */
	public void savePredictAdjustItems(PredictConfig predictConfig, List<PredictAdjustItem> predictAdjustItems,
			Employee me) throws Exception {
		// Picks the entity type the same way the template type is picked: PredictAdjustPartner for
		// allowAdjust "0", otherwise PredictAdjustTotal.
		Class clazz = PredictAdjustTotal.class;
		if ("0".equals(predictConfig.getAllowAdjust())) {
			clazz = PredictAdjustPartner.class;
		}
		service.resetPredictAdjust(predictConfig.getId(),
				toBeans(predictConfig.getId(), me, predictAdjustItems, clazz));
	}

	/**
	 * 将PredictAdjustItem转为PredictAdjustTotal或PredictAdjustPartner对象
	 * 
	 * @param configId
	 *            预测配置id
	 * @param me
	 *            登陆信息
	 * @param predictAdjustItems
	 *            需要转的PredictAdjustItem集合
	 * @param clazz
	 *            预测类(PredictAdjustTotal 或 PredictAdjustPartner)
	 * @return 批量返回所转PredictAdjust对象集合
	 */
	public <T> List<T> toBeans(String configId, Employee me, List<PredictAdjustItem> predictAdjustItems, Class<T> clazz)
			throws Exception {
		// Builds one bean per item, per month and per adjust type; for example 2 items with 3
		// months and 2 adjust types each give 12 beans.
		List<T> list = new ArrayList<T>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> adjustTypes = monthsQuantity.get(month);
				for (String adjustType : adjustTypes.keySet()) {
					// Empty values stay null; others go through String.valueOf before parsing, so
					// any numeric type stored in the map becomes a Double.
					Double quantity = Beans.isEmpty(adjustTypes.get(adjustType)) ? null
							: Double.parseDouble(String.valueOf(adjustTypes.get(adjustType)));
					Map<String, Object> beanMap = new HashMap<String, Object>();
					beanMap.put("productId", predictAdjustItem.getProductId());
					// Every bean takes its organization from the logged-in employee's current
					// partner, not from the sheet.
					beanMap.put("orgId", me.getCurrentPartner().getOrganizationid());
					beanMap.put("month", month);
					beanMap.put("configId", configId);
					beanMap.put("quantity", quantity);
					beanMap.put("adjustType", adjustType);
					beanMap.put("partnerId", predictAdjustItem.getPartnerId());
					beanMap.put("partnerNo", predictAdjustItem.getPartnerNo());
					// clazz must declare a public fillInitData whose parameter type is exactly the
					// runtime class of me, because getMethod matches parameter types exactly;
					// otherwise NoSuchMethodException is thrown.
					Method fillInitDataMethod = clazz.getMethod("fillInitData", me.getClass());
					// newInstance needs a public no-argument constructor on clazz.
					T bean = clazz.newInstance();
					fillInitDataMethod.invoke(bean, me);
					// fillInitData runs before the map values are handed to Beans.copy together
					// with the bean.
					Beans.copy(bean, beanMap);
					list.add(bean);
				}
			}
		}
		return list;
	}

	/**
	 * 需求预测调整导入Excel模板导出 通过queryType的值决定它的模板整体结构
	 * 
	 * @param condition
	 * @param response
	 */
	@SuppressWarnings("serial")
	@RequestMapping(value = "/exportExcelTemplate.do", method = RequestMethod.GET)
	public void exportExcelTemplate(PredictAdjustCondition condition, HttpServletResponse response) throws Exception {
		// Passed to the query later so the fetched rows match the header layout built below.
		String queryType = "product";
		PredictConfig predictConfig = predictApplyService.getPredictConfigById(condition.getConfigId());
		Map<String, Integer> titleIndex = new HashMap<String, Integer>();
		// An XSSF workbook writes the .xlsx format used in the download file name.
		Workbook wb = (Workbook) new XSSFWorkbook();
		// One range object is reused for every merge; all four bounds are reset before each
		// addMergedRegion call.
		CellRangeAddress ca = new CellRangeAddress(0, 0, 0, 0);
		CellStyle cellStyle = wb.createCellStyle();
		// 水平居中
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		// 垂直居中
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		// Cloned from the centered style so the red header cells keep the same alignment.
		CellStyle redForegroundStyle = wb.createCellStyle();
		redForegroundStyle.cloneStyleFrom(cellStyle);
		// 设置单元格填充方式必须为实心填充
		redForegroundStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		// 单元格填充背景色
		redForegroundStyle.setFillForegroundColor(HSSFColor.RED.index);
		Sheet airSheet = wb.createSheet();
		// 第一行：固定标题与月份标题
		Row titleRow_1 = airSheet.createRow(0);
		// 第二行：月份下的动态标题
		Row titleRow_2 = airSheet.createRow(1);
		// 固定标题的名称的集合
		Map<String, String> fixationTitle = new LinkedHashMap<String, String>() {
			{
				put("productNo", "产品编码");
				put("productName", "产品名称");
			}
		};
		// Customer configs add two columns, so the fixed block is 4 columns wide instead of 2.
		if ("0".equals(predictConfig.getAllowAdjust())) {
			fixationTitle.put("partnerNo", "客户编码");
			fixationTitle.put("partnerName", "客户名称");
			queryType = "customer";
		}
		// 加入固定标题，纵向合并前两行
		int y = 0;
		// Each fixed title spans rows 0 and 1 of its own column, and titleIndex records its
		// column, such as productNo at 0.
		for (String key : fixationTitle.keySet()) {
			// 合并行第一个值
			ca.setFirstRow(0);
			// 合并行最后一个值
			ca.setLastRow(1);
			// 合并列第一个值
			ca.setFirstColumn(y);
			// 合并列最后一个值
			ca.setLastColumn(y);
			airSheet.addMergedRegion(ca);
			Cell titleCell = titleRow_1.createCell(y);
			titleCell.setCellStyle(cellStyle);
			titleCell.setCellValue(fixationTitle.get(key));
			titleIndex.put(key, y);
			++y;
		}
		// 动态标题
		Map<String, Map<String, String>> dynamicTitles = new LinkedHashMap<String, Map<String, String>>() {
			{
				put("customer", new HashMap<String, String>() {
					{
						put("name", "客户预测值");
						put("markedRed", "false");
					}
				});
				put("system", new HashMap<String, String>() {
					{
						put("name", "系统建议值");
						put("markedRed", "true");
					}
				});
				put("channel", new HashMap<String, String>() {
					{
						put("name", "渠道部调整值");
						put("markedRed", "true");
					}
				});
			}
		};
		// 获取月份
		List<String> months = predictConfigService.getMonths(predictConfig);
		// Each month takes one block of 3 columns after the fixed ones; with 2 fixed columns month
		// 0 spans columns 2 to 4 and month 1 spans 5 to 7, and the i == 0 branch gives the same
		// value as the general formula.
		for (int i = 0; i < months.size(); i++) {
			// 合并行第一个值
			ca.setFirstRow(0);
			// 合并行最后一个值
			ca.setLastRow(0);
			// 合并列第一个值
			int FirstColumnIndex = i == 0 ? (fixationTitle.keySet().size())
					: (fixationTitle.keySet().size() + i * dynamicTitles.keySet().size());
			// 合并列最后一个值
			int lastColumnIndex = (fixationTitle.keySet().size() - 1) + (dynamicTitles.keySet().size() * (i + 1));
			ca.setFirstColumn(FirstColumnIndex);
			ca.setLastColumn(lastColumnIndex);
			airSheet.addMergedRegion(ca);
			// The month label is written into the first cell of its merged span in row 0.
			Cell titleCell = titleRow_1.createCell(FirstColumnIndex);
			titleCell.setCellStyle(cellStyle);
			titleCell.setCellValue(months.get(i) + "月份");
			// 加入在合并单元格下的动态标题
			int j = 0;
			for (String key : dynamicTitles.keySet()) {
				Cell dynamicTitleCell = titleRow_2.createCell(FirstColumnIndex + j);
				Map<String, String> dynamicTitle = dynamicTitles.get(key);
				dynamicTitleCell.setCellValue(dynamicTitle.get("name"));
				dynamicTitleCell.setCellStyle(cellStyle);
				// 背景是否为红色
				if ("true".equals(dynamicTitle.get("markedRed"))) {
					// Replaces the centered style set just above for the marked sub-titles.
					dynamicTitleCell.setCellStyle(redForegroundStyle);
				}
				// Keys look like month + "|" + type, for example "03|system", and are used below
				// to place each value under its month and type.
				titleIndex.put(months.get(i) + "|" + key, (FirstColumnIndex + j));
				j++;
			}
		}
		// 查询需求预测调整数据
		condition.setQueryType(queryType);
		// Page 1 with Integer.MAX_VALUE as size fetches every matching item in one call.
		List<PredictAdjustItem> predictAdjustItems = predictAdjustService.queryPredictAdjustItem(condition, 1,
				Integer.MAX_VALUE).getList();
		// 第三行开始行号为2，前两行为标题
		int line = 2;
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Row row = airSheet.createRow(line);
			row.createCell(titleIndex.get("productNo")).setCellValue(predictAdjustItem.getProductNo());
			row.createCell(titleIndex.get("productName")).setCellValue(predictAdjustItem.getProductName());
			if ("0".equals(predictConfig.getAllowAdjust())) {
				// Partner columns exist only in the customer layout, matching the extra fixed
				// titles added above.
				row.createCell(titleIndex.get("partnerNo")).setCellValue(predictAdjustItem.getPartnerNo());
				row.createCell(titleIndex.get("partnerName")).setCellValue(predictAdjustItem.getPartnerName());
			}
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				for (String quantity : quantitys.keySet()) {
					// Months or adjust types that have no header column, such as a type other than
					// customer, system or channel, are skipped.
					Integer index = titleIndex.get(month + "|" + quantity);
					if (null == index) {
						continue;
					}
					// Empty values leave the cell uncreated, so the template shows a blank cell
					// there.
					if (Beans.isNotEmpty(quantitys.get(quantity))) {
						row.createCell(index).setCellValue(quantitys.get(quantity).doubleValue());
					}
				}
			}
			line++;
		}
		// 设置单元格自适应
		for (int i = 0; i < airSheet.getRow(0).getPhysicalNumberOfCells(); i++) {
			// The true argument makes POI take merged cells into account when sizing.
			airSheet.autoSizeColumn(i, true);
		}
		// The name is turned back into its GBK bytes and read as ISO-8859-1, so the header carries
		// the raw GBK bytes of the Chinese file name.
		String fileName = URLDecoder.decode("需求预测调整导入模板", "gbk");
		fileName = new String(fileName.getBytes("gbk"), "iso8859-1");
		response.setHeader("Content-Disposition", "attachment;filename=" + fileName + ".xlsx");
		// The workbook is written straight to the response body as the download.
		wb.write(response.getOutputStream());
	}

	/**
	 * 产品总量导出excel文件
	 * 
	 * @param configId
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/exportPredictProductExcel.do", method = RequestMethod.GET)
	public void exportPredictProductExcel(String configId, HttpServletResponse response) throws Exception {
		// 获取需求预测配置
		PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
		// Fetches product-level items, so there are no partner or region columns in this export.
		List<PredictAdjustItem> predictAdjustItems = predictAdjustService
				.getPredictAdjustItemByPredictConfig(predictConfig, "product", null);
		// 导出Excel字段名称
		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		titleNameMap.put("productEasNo", "产品编码(长编码)");
		titleNameMap.put("productNo", "产品编码(短编码)");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productPrice", "产品价格");
		titleNameMap.put("productUnit", "剂型");
		titleNameMap.put("productSubTypeName", "产品子类型");
		titleNameMap.put("monthAverage", "月均发货量");
		// 动态添加月份字段
		List<String> months = predictConfigService.getMonths(predictConfig);
		// 获取最终量
		for (String month : months) {
			// All final-quantity columns come first, one per config month, followed by all
			// customer-forecast columns.
			titleNameMap.put(month + "_finality", month + "月份（最终量）");
		}
		// 客户预测值
		for (String month : months) {
			titleNameMap.put(month + "_customer", month + "月份（客户预测值）");
		}
		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("productEasNo", predictAdjustItem.getProductEasNo());
			itemMap.put("productNo", predictAdjustItem.getProductNo());
			itemMap.put("productName", predictAdjustItem.getProductName());
			itemMap.put("productPrice", predictAdjustItem.getProductPrice());
			itemMap.put("productUnit", predictAdjustItem.getProductUnit());
			itemMap.put("productSubTypeName", predictAdjustItem.getProductSubTypeName());
			itemMap.put("monthAverage", predictAdjustItem.getMonthAverage());
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				// Only the "finality" and "customer" adjust types are exported; other types in the
				// item are not written.
				itemMap.put(month + "_finality", quantitys.get("finality"));
				itemMap.put(month + "_customer", quantitys.get("customer"));
			}
			listExcel.add(itemMap);
		}
		// titles and pop are parallel arrays: titles[i] is the header text and pop[i] is the
		// row-map key for the same column.
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		// The file name gets the current time appended, while the second argument is passed
		// separately.
		ExcelUtils.exportExcelNew(
				"需求预测计划(产品总量)-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
				"需求预测计划(产品总量)", ".xlsx", titles, listExcel, pop, response);
	}

	/**
	 * 客户维度导出excel文件
	 * 
	 * @param configId
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/exportPredictCustomerExcel.do", method = RequestMethod.GET)
	public void exportPredictCustomerExcel(String configId, HttpServletResponse response) throws Exception {
		// 获取需求预测配置
		PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
		// Fetches customer-level items, one per partner and product.
		List<PredictAdjustItem> predictAdjustItems = predictAdjustService
				.getPredictAdjustItemByPredictConfig(predictConfig, "customer", null);
		// 导出Excel字段名称
		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		// Region and dealer columns come before the product columns in this export.
		titleNameMap.put("bigArea", "大区");
		titleNameMap.put("area", "区域");
		titleNameMap.put("partnerNo", "经销商编码");
		titleNameMap.put("partnerName", "经销商名称");
		titleNameMap.put("productEasNo", "产品编码(长编码)");
		titleNameMap.put("productNo", "产品编码(短编码)");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productPrice", "产品价格");
		titleNameMap.put("productUnit", "剂型");
		titleNameMap.put("productSubTypeName", "产品子类型");
		titleNameMap.put("monthAverage", "月均发货量");
		// 动态添加月份字段
		List<String> months = predictConfigService.getMonths(predictConfig);
		// 获取最终量
		for (String month : months) {
			titleNameMap.put(month + "_finality", month + "月份（最终量）");
		}
		// 客户预测值
		for (String month : months) {
			titleNameMap.put(month + "_customer", month + "月份（客户预测值）");
		}
		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("bigArea", predictAdjustItem.getPartnerBigAreaName());
			itemMap.put("area", predictAdjustItem.getPartnerAreaName());
			itemMap.put("partnerNo", predictAdjustItem.getPartnerNo());
			itemMap.put("partnerName", predictAdjustItem.getPartnerName());
			itemMap.put("productEasNo", predictAdjustItem.getProductEasNo());
			itemMap.put("productNo", predictAdjustItem.getProductNo());
			itemMap.put("productName", predictAdjustItem.getProductName());
			itemMap.put("productPrice", predictAdjustItem.getProductPrice());
			itemMap.put("productUnit", predictAdjustItem.getProductUnit());
			itemMap.put("productSubTypeName", predictAdjustItem.getProductSubTypeName());
			itemMap.put("monthAverage", predictAdjustItem.getMonthAverage());
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				// Rows use the same month-prefixed keys as the header map, so each month's values
				// line up under its two columns.
				itemMap.put(month + "_finality", quantitys.get("finality"));
				itemMap.put(month + "_customer", quantitys.get("customer"));
			}
			listExcel.add(itemMap);
		}
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		// Uses the same export call as the product summary, with a customer-dimension file name
		// and the wider column set.
		ExcelUtils.exportExcelNew(
				"需求预测计划(客户维度)-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
				"需求预测计划(客户维度)", ".xlsx", titles, listExcel, pop, response);
	}

	/**
	 * 需求预测导出Excel页面
	 * <p>
	 * 
	 * @param configId
	 *            需求预测配置id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/exportExcels.do", method = RequestMethod.GET)
	public String exportExcels(String configId, Model model) {
		// Only renders the export page; the page receives the config id to pass on to the export
		// endpoints above.
		model.addAttribute("configId", configId);
		return "predictAdjust/exportExcels.ftl";
	}
}
