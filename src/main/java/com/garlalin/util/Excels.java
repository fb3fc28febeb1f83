package com.garlalin.util;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads uploaded spreadsheets (.xls or .xlsx).
 */
public class Excels {

	/**
	 * The rows of the first sheet below its title row.
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map> readExcel(String fileName, InputStream in, String[] keys) {
		return readExcel(fileName, in, keys, 0);
	}

	/**
	 * The rows of the given sheet below its title row, each a map from keys (in column order) to
	 * the cell text; blank rows are left out.
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map> readExcel(String fileName, InputStream in, String[] keys, int sheetIndex) {
		List<Map> rows = new ArrayList<Map>();
		try {
			Workbook wb = WorkbookFactory.create(in);
			Sheet sheet = wb.getSheetAt(sheetIndex);
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> map = new LinkedHashMap<String, String>();
				boolean blank = true;
				for (int i = 0; i < keys.length; i++) {
					String v = text(row.getCell(i));
					blank &= v.length() == 0;
					map.put(keys[i], v);
				}
				if (!blank) {
					rows.add(map);
				}
			}
			wb.close();
		} catch (Exception e) {
			throw new RuntimeException("read " + fileName + " failed", e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// already closed
			}
		}
		return rows;
	}

	private static String text(Cell cell) {
		if (cell == null) {
			return "";
		}
		CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum()
				: cell.getCellTypeEnum();
		switch (type) {
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return DateUtils.formartDate(cell.getDateCellValue(), "yyyy-MM-dd");
			}
			return new BigDecimal(Double.toString(cell.getNumericCellValue())).stripTrailingZeros().toPlainString();
		case STRING:
			return cell.getStringCellValue().trim();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
