/*
 * Reads every sheet of a binary .xls file into one flat list of string rows with Apache POI HSSF,
 * and builds order and account-statement spreadsheets for download. Three exportExcel overloads
 * use JExcelAPI (jxl) and write straight into the HTTP response. Each takes the output stream,
 * resets the response, sets attachment headers, and writes a header row at row 0, data rows below
 * it and summary rows at the end, then writes and closes the workbook. They print any exception
 * and return false, and return true otherwise. excels builds a POI workbook, saves it to disk and
 * hands the file to download, which streams it back.
 */
package com.garlalin.util;

import com.garlalin.crm.account.EasCustDocSummaryDto;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.view.EasCustDocSummaryV;
import com.garlalin.crm.view.OrderInOutView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

public class ExcelUtil {

	/**
	 * 读取execl文档内容
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public List<List<Object>> excelUtil(String fileName) throws IOException {
		// Builds a fresh instance and delegates, so the result is the same as calling readXls on
		// this object.
		ExcelUtil xlsMain = new ExcelUtil();
		List<List<Object>> list = xlsMain.readXls(fileName);
		return list;
	}

	/**
	 * 
	 * @param fileName
	 * @return 读取execl文档内容
	 * @throws IOException
	 */
	public List<List<Object>> readXls(String fileName) throws IOException {
		// HSSFWorkbook parses only the binary .xls format; an .xlsx file makes the constructor
		// throw, and the IOException reaches the caller.
		InputStream is = new FileInputStream(fileName);
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is);
		// Rows from all sheets go into this one list in sheet order, with no marker where one
		// sheet ends and the next begins.
		List<List<Object>> list = new LinkedList<List<Object>>();
		// 循环工作表sheet
		for (int numSheet = 0; numSheet < hssfWorkbook.getNumberOfSheets(); numSheet++) {
			HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet);
			if (hssfSheet == null) {
				continue;
			}
			List<Object> linked = null;
			// 循环行Row
			for (int rowNum = 0; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
				linked = new LinkedList<Object>();
				HSSFRow hssfRow = hssfSheet.getRow(rowNum);
				// Rows the sheet never stored are skipped, so list positions drift from sheet row
				// numbers: if row 3 is absent, sheet row 4 sits at list index 3.
				if (hssfRow == null) {
					continue;
				}
				// 循环列Cell
				for (short cellNum = 0; cellNum <= hssfRow.getLastCellNum(); cellNum++) {
					HSSFCell hssfCell = hssfRow.getCell(cellNum);
					if (hssfCell == null) {
						// Missing cells are kept as null to hold later columns in place; cellNum
						// always equals the list's size here, so add(index, value) appends.
						linked.add(cellNum, null);
					} else {
						linked.add(cellNum, getValue(hssfCell));
					}

				}
				list.add(linked);
			}
		}
		return list;
	}

	/**
	 * 
	 * @param hssfCell
	 * @return 按单元格类型取值
	 */
	@SuppressWarnings("deprecation")
	private String getValue(HSSFCell hssfCell) {
		// A formula cell is read through its cached result type, so the text is whatever value was
		// last calculated and saved in the file, not a fresh evaluation.
		int cellType = hssfCell.getCellType();
		if (cellType == HSSFCell.CELL_TYPE_FORMULA) {
			cellType = hssfCell.getCachedFormulaResultType();
		}
		if (cellType == HSSFCell.CELL_TYPE_BOOLEAN) {
			return String.valueOf(hssfCell.getBooleanCellValue());
		} else if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {
			// Numbers go through String.valueOf(double), so 42 comes back as "42.0" and date cells
			// come back as serial day numbers.
			return String.valueOf(hssfCell.getNumericCellValue());
		} else if (cellType == HSSFCell.CELL_TYPE_ERROR) {
			// Error cells give the numeric error code as text, not the error name shown in Excel.
			return String.valueOf(hssfCell.getErrorCellValue());
		} else {
			// String and blank cells, and formulas with a string result, land here.
			return String.valueOf(hssfCell.getStringCellValue());
		}
	}
	
	/**
	 * 导出excel(对账明细)
	 * @param response
	 * @param dto
	 * @param name
	 * @return
	 */
	public static boolean exportExcel(HttpServletResponse response, EasCustDocSummaryDto dto, String name) {
		try {
			OutputStream os = response.getOutputStream();
			// reset clears headers and any buffered content before the new headers are set.
			response.reset();
			// The name goes into the header as passed; nothing here encodes it, so the caller must
			// supply a header-ready file name.
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			response.setCharacterEncoding("UTF-8");
			// jxl keeps the sheet in memory and sends bytes to os only when write() is called
			// below.
			WritableWorkbook wbook = Workbook.createWorkbook(os);
			String tmptitle = "对账明细";
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0);
			wsheet.addCell(new Label(0, 0, "日期"));// column,row
			wsheet.addCell(new Label(1, 0, "类型"));
			wsheet.addCell(new Label(2, 0, "单号"));
			wsheet.addCell(new Label(3, 0, "客户编码"));
			wsheet.addCell(new Label(4, 0, "客户名称"));
			wsheet.addCell(new Label(5, 0, "备注"));
			wsheet.addCell(new Label(6, 0, "应收金额"));
			wsheet.addCell(new Label(7, 0, "收款金额"));
			wsheet.addCell(new Label(8, 0, "期末余额"));
			
			// Row 1 holds only the opening balance (label in column 4, amount in column 8), so
			// detail rows start at row 2.
			int i = 1;
			wsheet.addCell(new Label(4, i, "期初应收"));
			// The amount is normalised for display: 1200.50 becomes "1200.5" and 1200.00 becomes
			// "1200"; toPlainString keeps the second from turning into "1.2E+3".
			wsheet.addCell(new Label(8, i, StringUtils.objToDecimal(dto.getAccount()
					.getBeginningAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
			for (EasCustDocSummaryV item : dto.getSummaryList()) {
				i++;
				wsheet.addCell(new Label(0, i, item.getDocDate()));
				wsheet.addCell(new Label(1, i, item.getDocType()));
				wsheet.addCell(new Label(2, i, item.getDocNum()));
				// Customer code and name come from the dto, so every detail row repeats the same
				// customer.
				wsheet.addCell(new Label(3, i, dto.getCustomer().getExtCode()));
				wsheet.addCell(new Label(4, i, dto.getCustomer().getApplyerName()));
				wsheet.addCell(new Label(5, i, item.getRemark()));
				// The receivable column shows the issue amount only on sales-invoice rows and the
				// receipt column only on receipt rows; every other row, or an empty amount, shows
				// "0".
				wsheet.addCell(new Label(6, i, "销售发票".equals(item.getDocType()) ? (Beans.isNotEmpty(item.getIssAmt()) ? item.getIssAmt().toString() : "0") : "0"));
				wsheet.addCell(new Label(7, i, "收款单".equals(item.getDocType()) ? (Beans.isNotEmpty(item.getRecAmt()) ? item.getRecAmt().toString() : "0") : "0"));
				// The closing balance is written with plain toString, without the trailing-zero
				// stripping the summary cells get.
				wsheet.addCell(new Label(8, i, item.getEndAmount().toString()));
			}
			// i is now the last detail row, so the totals follow it: with three documents (rows 2
			// to 4) the period totals go to row 5 and the year totals to row 6.
			wsheet.addCell(new Label(4, i+1, "本期合计"));
			wsheet.addCell(new Label(6, i+1, StringUtils.objToDecimal(dto.getMonthShouldReceiveAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
			wsheet.addCell(new Label(7, i+1, StringUtils.objToDecimal(dto.getMonthReceivedAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
			wsheet.addCell(new Label(4, i+2, "本年累计"));
			wsheet.addCell(new Label(6, i+2, StringUtils.objToDecimal(dto.getYearShouldReceiveAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
			wsheet.addCell(new Label(7, i+2, StringUtils.objToDecimal(dto.getYearReceivedAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));

			// Closing without write() would send no spreadsheet, so write must come first; os is
			// closed last.
			wbook.write();
			wbook.close();
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 导出excel
	 * @param response
	 * @param orderInOut
	 * @param list
	 * @param name
	 * @return
	 */
	public static boolean exportExcel(HttpServletResponse response, OrderInOutView orderInOut, List<OrderInOutItem> list, String name) {
		try {
			OutputStream os = response.getOutputStream();
			response.reset();
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os);
			String tmptitle = "产品订单";
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0);
			wsheet.addCell(new Label(0, 0, "产品编号"));// column,row
			wsheet.addCell(new Label(1, 0, "产品名称"));
			wsheet.addCell(new Label(2, 0, "产品规格"));
			wsheet.addCell(new Label(3, 0, "订购数量"));
			wsheet.addCell(new Label(4, 0, "批次号"));
			wsheet.addCell(new Label(5, 0, "生产日期"));
			wsheet.addCell(new Label(6, 0, "到期时间"));
			wsheet.addCell(new Label(7, 0, "批准文号"));
			wsheet.addCell(new Label(8, 0, "积分兑换"));
			wsheet.addCell(new Label(9, 0, "剂型"));
			wsheet.addCell(new Label(10, 0, "生产商"));
			wsheet.addCell(new Label(11, 0, "单位"));
			wsheet.addCell(new Label(12, 0, "备注"));
			// i counts only rows actually written, so skipped items leave no blank lines; each
			// item lands at row i + 1.
			int i = 0;
			for (OrderInOutItem RebCustDoc : list) {
				// Only items whose product type is the literal name of an OrderProductType
				// constant (PRODUCT, GIFT or MATERIAL) are exported; other types are dropped.
				if ("PRODUCT".equals(RebCustDoc.getProductType())||"GIFT".equals(RebCustDoc.getProductType())||"MATERIAL".equals(RebCustDoc.getProductType())) {
					wsheet.addCell(new Label(0, i + 1, RebCustDoc.getNo()));
					wsheet.addCell(new Label(1, i + 1, RebCustDoc.getProductName()));
					wsheet.addCell(new Label(2, i + 1, RebCustDoc.getSpec()));
					wsheet.addCell(new Label(3, i + 1, StringUtils.objToStr(RebCustDoc.getQuantity())));
					wsheet.addCell(new Label(4, i + 1, RebCustDoc.getBatchNum()));
					// Production and expiry dates are formatted as yyyy-MM-dd through DateUtils.
					wsheet.addCell(new Label(5, i + 1, DateUtils.formartDate2(RebCustDoc.getProductCreatDate(),"yyyy-MM-dd")));
					wsheet.addCell(new Label(6, i + 1, DateUtils.formartDate2(RebCustDoc.getProductEndDate(),"yyyy-MM-dd")));
					wsheet.addCell(new Label(7, i + 1, StringUtils.objToStr(RebCustDoc.getPizhunWenhao())));
					wsheet.addCell(new Label(8, i + 1, RebCustDoc.getIsscore()));
					wsheet.addCell(new Label(9, i + 1,StringUtils.objToStr(RebCustDoc.getItemJixing())));
					wsheet.addCell(new Label(10, i + 1,StringUtils.objToStr(RebCustDoc.getItemScshang())));
					wsheet.addCell(new Label(11, i + 1, RebCustDoc.getUnitName()));
					wsheet.addCell(new Label(12, i + 1, StringUtils.objToStr(RebCustDoc.getRemark())));
					i++;
				}
			}
			// The total row sits right below the last exported item; if none matched, it goes to
			// row 1.
			wsheet.addCell(new Label(0, i + 1, "汇总数量"));
			wsheet.addCell(new Label(1, i + 1, StringUtils.objToStr(orderInOut.getQuantity())));
			wbook.write();

			wbook.close();
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 导出订单产品明细
	 * @param response
	 * @param list
	 * @param orderApply
	 * @param name
	 * @return
	 */
	public static boolean exportExcel(HttpServletResponse response, List<OrderProduct> list, OrderApply orderApply, String name) {
		try {
			OutputStream os = response.getOutputStream();
			response.reset();
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os);
			String tmptitle = "产品订单";
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0);
			wsheet.addCell(new Label(0, 0, "产品编号"));// column,row
			wsheet.addCell(new Label(1, 0, "产品名称"));
			wsheet.addCell(new Label(2, 0, "产品规格"));
			wsheet.addCell(new Label(3, 0, "单位"));
			wsheet.addCell(new Label(4, 0, "包装数"));
			wsheet.addCell(new Label(5, 0, "统一价格"));
			wsheet.addCell(new Label(6, 0, "供货价格"));
			wsheet.addCell(new Label(7, 0, "订购数量"));
			wsheet.addCell(new Label(8, 0, "金额"));

			// Every item is written with no type filter, at row index + 1 beneath the header.
			for (int i = 0; i < list.size(); i++) {
				wsheet.addCell(new Label(0, i + 1, list.get(i).getNo()));
				wsheet.addCell(new Label(1, i + 1, list.get(i).getName()));
				wsheet.addCell(new Label(2, i + 1, list.get(i).getSpec()));
				wsheet.addCell(new Label(3, i + 1, list.get(i).getUnitName()));
				// When Beans.isEmpty reports a value empty the cell is left as empty text, where
				// the statement export writes "0".
				wsheet.addCell(new Label(4, i + 1, Beans.isEmpty(list.get(i).getMinUnit())?"":list.get(i).getMinUnit().toString()));
				wsheet.addCell(new Label(5, i + 1, Beans.isEmpty(list.get(i).getBasePrice())?"":list.get(i).getBasePrice().toString()));
				wsheet.addCell(new Label(6, i + 1, Beans.isEmpty(list.get(i).getPrice())?"":list.get(i).getPrice().toString()));
				wsheet.addCell(new Label(7, i + 1, Beans.isEmpty(list.get(i).getActQuantity())?"":list.get(i).getActQuantity().toString()));
				wsheet.addCell(new Label(8, i + 1, Beans.isEmpty(list.get(i).getMoney())?"":list.get(i).getMoney().toString()));
			}
			// One trailer row at list.size() + 1 holds three label/value pairs in columns 0 to 5.
			// These amounts get no empty check, so a null makes toString throw, which the catch
			// below turns into false.
			wsheet.addCell(new Label(0, list.size() + 1, "汇总数量"));
			wsheet.addCell(new Label(1, list.size() + 1, orderApply.getQuantity().toString()));
			wsheet.addCell(new Label(2, list.size() + 1, "汇总金额"));
			wsheet.addCell(new Label(3, list.size() + 1, orderApply.getTotalMoney().toString()));
			wsheet.addCell(new Label(4, list.size() + 1, "应付金额"));
			wsheet.addCell(new Label(5, list.size() + 1, orderApply.getRemainMoney().toString()));

			wbook.write();
			wbook.close();
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean excels(List<OrderProduct> list, String path, String name, HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		// The header row has only "ID" in column 0, while data rows fill columns 0 to 8.
		Row row = sheet.createRow((int) 0);
		row.createCell(0).setCellValue("ID");
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			OrderProduct stu = list.get(i);
			row.createCell(0).setCellValue(stu.getNo());
			row.createCell(1).setCellValue(stu.getName());
			row.createCell(2).setCellValue(stu.getSpec());
			row.createCell(3).setCellValue(stu.getUnitName());
			// Numeric fields are stored as doubles. This loop is outside the try, so a null
			// numeric field throws NullPointerException to the caller instead of being caught.
			row.createCell(4).setCellValue(stu.getMinUnit().doubleValue());
			row.createCell(5).setCellValue(stu.getBasePrice().doubleValue());
			row.createCell(6).setCellValue(stu.getPrice().doubleValue());
			// Quantity comes from getQuantity here, whereas the jxl order export writes
			// getActQuantity.
			row.createCell(7).setCellValue(stu.getQuantity().doubleValue());
			row.createCell(8).setCellValue(stu.getMoney().doubleValue());
		}
		try {
			// The file is saved under path joined with a backslash, and the same path is passed to
			// download; errors are only printed and true is still returned.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	public static void download(String path, HttpServletResponse response) {

		try {
			File file = new File(path);

			String filename = file.getName();
			// 以流的形式下载文件。
			InputStream fis = new BufferedInputStream(new FileInputStream(path));
			// The whole file is read into memory, into one array sized by available(), before the
			// response is touched.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// 清空response
			response.reset();
			// 设置response的Header

			response.addHeader("Content-Disposition", "attachment;filename=" + new String(filename.getBytes()));
			// Content-Length comes from the file's size on disk, not from the buffer just read.
			response.addHeader("Content-Length", "" + file.length());
			// The response stream is wrapped in a buffer, and flush is called before close so the
			// bytes reach the client.
			OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			toClient.write(buffer);
			toClient.flush();
			toClient.close();
		} catch (IOException ex) {
			// Only IOException is caught and printed; the method returns nothing, so callers
			// cannot tell whether the download was sent.
			ex.printStackTrace();
		}
	}

	/**
	 * Each call builds a new text-format cell style with wrapping on; if setWrap fails, the error
	 * is printed and the style is returned without wrapping.
	 */
	private static WritableCellFormat getNumberFormat() {
		// 文本类型
		WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
		try {
			format.setWrap(true);
		} catch (WriteException e) {
			e.printStackTrace();
		}
		return format;
	}
}
