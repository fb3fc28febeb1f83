package com.garlalin.util;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes lists as spreadsheet downloads.
 */
public class ExcelUtils {

	/**
	 * An .xls file whose columns are the first titles.length fields of the row class, in the order
	 * they are declared.
	 */
	public static void exportExcel(String fileName, String sheetName, String[] titles, List<?> list,
			HttpServletResponse response) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : list == null ? Collections.emptyList() : list) {
			List<Object> values = new ArrayList<Object>();
			try {
				for (Field f : o.getClass().getDeclaredFields()) {
					if (values.size() == titles.length) {
						break;
					}
					if (!Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						values.add(f.get(o));
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			rows.add(values.toArray());
		}
		write(new HSSFWorkbook(), fileName + ".xls", sheetName, titles, rows, response);
	}

	public static void exportExcelNew(String fileName, String sheetName, String ext, String[] titles,
			List<?> list, String[] keys, HttpServletResponse response) {
		exportExcelNew(fileName, sheetName, ext, titles, list, keys, null, response);
	}

	/**
	 * A file of the type ext (".xls" or ".xlsx") whose columns are the values under keys of each
	 * row (a map or a bean); the handler, if any, sees each row first.
	 */
	public static void exportExcelNew(String fileName, String sheetName, String ext, String[] titles,
			List<?> list, String[] keys, ExcelLogicHandler handler, HttpServletResponse response) {
		Workbook wb = ".xls".equalsIgnoreCase(ext) ? new HSSFWorkbook() : new XSSFWorkbook();
		write(wb, fileName + ext, sheetName, titles, values(list, keys, handler), response);
	}

	/**
	 * A streamed .xlsx file for long lists of maps.
	 */
	public static void exportBigExcel(String fileName, String sheetName, String[] titles,
			List<Map<String, Object>> list, String[] keys, HttpServletResponse response) {
		write(new SXSSFWorkbook(500), fileName + ".xlsx", sheetName, titles, values(list, keys, null), response);
	}

	private static List<Object[]> values(List<?> list, String[] keys, ExcelLogicHandler handler) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : list == null ? Collections.emptyList() : list) {
			if (handler != null) {
				handler.invoke(o);
			}
			Object[] row = new Object[keys.length];
			for (int i = 0; i < keys.length; i++) {
				if (o instanceof Map) {
					row[i] = ((Map<?, ?>) o).get(keys[i]);
				} else {
					try {
						row[i] = org.apache.commons.beanutils.PropertyUtils.getProperty(o, keys[i]);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
			rows.add(row);
		}
		return rows;
	}

	private static void write(Workbook wb, String fileName, String sheetName, String[] titles, List<Object[]> rows,
			HttpServletResponse response) {
		Sheet sheet = wb.createSheet(sheetName);
		Row head = sheet.createRow(0);
		for (int i = 0; i < titles.length; i++) {
			head.createCell(i).setCellValue(titles[i]);
		}
		for (int r = 0; r < rows.size(); r++) {
			Row row = sheet.createRow(r + 1);
			Object[] values = rows.get(r);
			for (int i = 0; i < values.length; i++) {
				Cell cell = row.createCell(i);
				Object v = values[i];
				if (v instanceof Number) {
					cell.setCellValue(((Number) v).doubleValue());
				} else if (v instanceof Date) {
					cell.setCellValue(DateUtils.formartDate((Date) v, "yyyy-MM-dd HH:mm:ss"));
				} else if (v != null) {
					cell.setCellValue(v.toString());
				}
			}
		}
		try {
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
			OutputStream out = response.getOutputStream();
			wb.write(out);
			out.flush();
			wb.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (wb instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) wb).dispose();
			}
		}
	}
}
