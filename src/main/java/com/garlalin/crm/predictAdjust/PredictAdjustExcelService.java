package com.garlalin.crm.predictAdjust;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PredictAdjustPartner;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and checks the forecast adjustment import sheet, and stores the adjusted quantities.
 */
@Service
public class PredictAdjustExcelService {

	/** The titles of a month's columns in the import template and the adjust types they hold. */
	private static final String[][] ADJUST_TYPES = { { "客户预测值", "customer" }, { "系统建议值", "system" },
			{ "渠道部调整值", "channel" } };

	@Autowired
	BaseDao baseDao;

	@Autowired
	PredictApplyService predictApplyService;

	/**
	 * Reads the rows under the two title rows of the template: productNo (and partnerNo for the
	 * customer template), and each quantity under the key "month|adjustType".
	 */
	public List<Map<String, Object>> readSheetByExcel(String filePath, String templateType) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		InputStream is = new FileInputStream(filePath);
		try {
			// Only the first sheet is read. Row 0 holds the month titles and row 1 the adjust-type
			// titles under them.
			Sheet st = new XSSFWorkbook(is).getSheetAt(0);
			Row monthRow = st.getRow(0);
			Row typeRow = st.getRow(1);
			if (monthRow == null || typeRow == null) {
				return rows;
			}
			Map<Integer, String> columns = new HashMap<Integer, String>();
			// The month carries over from column to column: a "3月份" title sets month "3" for its
			// own column and each column after it, until the next title containing "月份".
			String month = null;
			for (int i = 0; i < typeRow.getLastCellNum(); i++) {
				String title = predictApplyService.getCellValue(monthRow.getCell(i));
				if (title.contains("月份")) {
					month = title.split("月份")[0];
				}
				String typeTitle = predictApplyService.getCellValue(typeRow.getCell(i));
				for (String[] type : ADJUST_TYPES) {
					// A column before the first month title, or one whose type title is not in
					// ADJUST_TYPES, is not read as a quantity.
					if (month != null && type[0].equals(typeTitle)) {
						// For example, month "3" over "系统建议值" gives the key "3|system".
						columns.put(i, month + "|" + type[1]);
					}
				}
			}
			// Data rows start at index 2, the third sheet row. Rows POI returns as null are
			// skipped and produce no entry.
			for (int j = 2; j <= st.getLastRowNum(); j++) {
				Row row = st.getRow(j);
				if (row == null) {
					continue;
				}
				Map<String, Object> rowData = new HashMap<String, Object>();
				rowData.put("productNo", predictApplyService.getCellValue(row.getCell(0)));
				if ("customer".equals(templateType)) {
					// Only the customer template has a partner number, and it is read from the
					// third column.
					rowData.put("partnerNo", predictApplyService.getCellValue(row.getCell(2)));
				}
				for (Map.Entry<Integer, String> column : columns.entrySet()) {
					rowData.put(column.getValue(), predictApplyService.getCellValue(row.getCell(column.getKey())));
				}
				rows.add(rowData);
			}
			return rows;
		} finally {
			is.close();
		}
	}

	/**
	 * Checks the rows read from the sheet and adds a forecast adjust item for each row without
	 * errors. Returns the errors, or null when the sheet holds no row.
	 */
	public List<AdjustStockUtil> validationExcelData(List<Map<String, Object>> excelDatas, String templateType,
			List<PredictAdjustItem> predictAdjustItems, Employee me) {
		if (excelDatas == null || excelDatas.isEmpty()) {
			return null;
		}
		List<AdjustStockUtil> msgs = new ArrayList<AdjustStockUtil>();
		// Data starts on the third row of the sheet.
		int line = 3;
		for (Map<String, Object> rowData : excelDatas) {
			// A row becomes an item only if it added no message. Comparing the message count
			// before and after the row tells whether it did.
			int currentErrorCount = msgs.size();
			PredictAdjustItem item = new PredictAdjustItem();
			if (addErrorMeg(line, "产品编码", ValidataUtils.validataString(rowData.get("productNo")), msgs)) {
				Product product = Cache.getProductByNo((String) rowData.get("productNo"));
				if (product == null) {
					addErrorMeg(line, "产品编码", "不正确", msgs);
				} else {
					item.setProductId(product.getId());
				}
			}
			// Other templates leave partnerId unset.
			if ("customer".equals(templateType)
					&& addErrorMeg(line, "客户编码", ValidataUtils.validataString(rowData.get("partnerNo")), msgs)) {
				Partner partner = Cache.getPartnerByNo((String) rowData.get("partnerNo"));
				if (partner == null) {
					addErrorMeg(line, "客户编码", "不正确", msgs);
				} else {
					item.setPartnerId(partner.getId());
				}
			}
			for (String key : rowData.keySet()) {
				if (!key.contains("|")) {
					continue;
				}
				String[] monthType = key.split("\\|");
				String quantity = (String) rowData.get(key);
				// A blank cell is stored as null, not 0, so its month and type entry still exists
				// in the item.
				Double value = null;
				if (StringUtils.isNotEmpty(quantity)) {
					try {
						value = Double.valueOf(quantity);
						// A negative value is still stored, but the message it adds keeps the row
						// out of predictAdjustItems.
						if (value < 0) {
							addErrorMeg(line, monthType[0] + "月份", "不能为负数", msgs);
						}
					} catch (NumberFormatException e) {
						addErrorMeg(line, monthType[0] + "月份", "不是数值", msgs);
					}
				}
				Map<String, Double> quantitys = item.getMonthsQuantity().get(monthType[0]);
				if (quantitys == null) {
					quantitys = new HashMap<String, Double>();
					item.getMonthsQuantity().put(monthType[0], quantitys);
				}
				quantitys.put(monthType[1], value);
			}
			if (currentErrorCount == msgs.size()) {
				predictAdjustItems.add(item);
			}
			line++;
		}
		return msgs;
	}

	/**
	 * Replaces the stored quantities of a forecast config: the rows of the config with the adjust
	 * types of the given PredictAdjustTotal or PredictAdjustPartner rows are deleted, then these
	 * rows are saved.
	 */
	public void resetPredictAdjust(String configId, List adjusts) {
		// Each entity and adjust-type pair is deleted once, and all deletes run before any save. A
		// later delete therefore never removes a row saved from this same list.
		Set<String> deleted = new HashSet<String>();
		for (Object adjust : adjusts) {
			// Anything that is not a PredictAdjustTotal is cast to PredictAdjustPartner, so any
			// other type throws ClassCastException.
			String adjustType = adjust instanceof PredictAdjustTotal ? ((PredictAdjustTotal) adjust).getAdjustType()
					: ((PredictAdjustPartner) adjust).getAdjustType();
			// The simple class name serves as the HQL entity name, for example "delete from
			// PredictAdjustTotal where ...". The dedupe key is then "PredictAdjustTotal|customer".
			String entity = adjust.getClass().getSimpleName();
			if (deleted.add(entity + "|" + adjustType)) {
				baseDao.executeHQL("delete from " + entity + " where configId = ? and adjustType = ?",
						new Object[] { configId, adjustType });
			}
		}
		for (Object adjust : adjusts) {
			baseDao.save(adjust);
		}
	}

	/**
	 * Returns true when the message is empty, meaning the check passed. Otherwise it records
	 * "Excel中第{line}行，{title}{message}" and returns false.
	 */
	private boolean addErrorMeg(int line, String title, String message, List<AdjustStockUtil> msgs) {
		if (StringUtils.isEmpty(message)) {
			return true;
		}
		msgs.add(new AdjustStockUtil("Excel中第" + line + "行，" + title + message));
		return false;
	}
}
