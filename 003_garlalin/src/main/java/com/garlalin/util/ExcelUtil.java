/*
 * Moves spreadsheet data in and out of the web layer. readXls loads a whole .xls workbook with
 * Apache POI and flattens every sheet into one list of rows, each row a list of cell strings from
 * getValue. The three exportExcel overloads use JXL to write a one-sheet workbook straight onto
 * the servlet response: a header row, one row per item, then label and value summary rows,
 * returning false on any exception. excels instead builds a POI workbook, saves it to disk and
 * hands the saved file to download, which streams it back as an attachment.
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
import java.net.URLDecoder;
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
	 * The class keeps no instance state, so creating a second ExcelUtil here gives the same result
	 * as calling readXls directly.
	 */
	public List<List<Object>> excelUtil(String fileName) throws IOException {
		ExcelUtil xlsMain = new ExcelUtil();
		List<List<Object>> list = xlsMain.readXls(fileName);
		return list;
	}

	/**
	 * Rows from all sheets go into one flat list in sheet order, with nothing marking where a
	 * sheet ends. Rows that POI does not hold are skipped, so a sheet with only rows 0 and 3
	 * filled yields two entries.
	 */
	public List<List<Object>> readXls(String fileName) throws IOException {
		InputStream is = new FileInputStream(fileName);
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is);
		// The HSSFWorkbook constructor reads the whole stream into memory, so the file can be
		// closed before any sheet is read.
		is.close();
		List<List<Object>> list = new LinkedList<List<Object>>();
		// 循环工作表Sheet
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
				if (hssfRow == null) {
					continue;
				}

				// 循环列Cell
				for (short cellNum = 0; cellNum <= hssfRow.getLastCellNum(); cellNum++) {
					HSSFCell hssfCell = hssfRow.getCell(cellNum);
					if (hssfCell == null) {
						// Each pass adds exactly one element, so cellNum equals the list size and
						// this positional add appends; a missing cell becomes null, so cells at
						// columns 0 and 2 give [v0, null, v2].
						linked.add(cellNum, null);
						continue;
					}
					linked.add(cellNum, getValue(hssfCell));
				}
				list.add(linked);
			}
		}
		return list;
	}

	/**
	 * The suppression covers reading the CELL_TYPE constants through the cell instance. Any type
	 * not matched below, such as string or blank, is read with getStringCellValue.
	 */
	@SuppressWarnings("static-access")
	private String getValue(HSSFCell hssfCell) {
		// Numbers come back via String.valueOf(double), for example 12 gives "12.0". Formula
		// cells use their cached result type, and error cells give their error code.
		int cellType = hssfCell.getCellType() == hssfCell.CELL_TYPE_FORMULA ? hssfCell.getCachedFormulaResultType() : hssfCell.getCellType();
		if (cellType == hssfCell.CELL_TYPE_BOOLEAN) {
			return String.valueOf(hssfCell.getBooleanCellValue());
		} else if (cellType == hssfCell.CELL_TYPE_NUMERIC) {
			return String.valueOf(hssfCell.getNumericCellValue());
		} else if (cellType == hssfCell.CELL_TYPE_ERROR) {
			return String.valueOf(hssfCell.getErrorCellValue());
		} else {
			return String.valueOf(hssfCell.getStringCellValue());
		}
	}
	
	/**
	 * Layout: header row 0, an opening balance in row 1 column 8, entries from row 2, then two
	 * total rows. With three entries, i ends at 4 and totals go to rows 5 and 6; with none, to
	 * rows 2 and 3. A null dto or account throws, and the catch returns false.
	 */
	public static boolean exportExcel(HttpServletResponse response,EasCustDocSummaryDto dto,String name) {

		try {

			OutputStream os = response.getOutputStream();// 取得输出流
			response.reset();// 清空输出流
			// 设定输出文件头
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			// 定义输出类型
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			response.setCharacterEncoding("UTF-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
																	
			String tmptitle = "\u5bf9\u8d26\u660e\u7ec6"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称
			// 设置excel标题

				List<EasCustDocSummaryV> summarys = dto.getSummaryList();
				wsheet.addCell(new Label(0, 0, "\u65e5\u671f"));
				wsheet.addCell(new Label(1, 0, "\u7c7b\u578b"));
				wsheet.addCell(new Label(2, 0, "\u5355\u53f7"));
				wsheet.addCell(new Label(3, 0, "\u5ba2\u6237\u7f16\u7801"));
				wsheet.addCell(new Label(4, 0, "\u5ba2\u6237\u540d\u79f0"));
				wsheet.addCell(new Label(5, 0, "\u5907\u6ce8"));
				wsheet.addCell(new Label(6, 0, "\u5e94\u6536\u91d1\u989d"));
				wsheet.addCell(new Label(7, 0, "\u6536\u6b3e\u91d1\u989d"));
				wsheet.addCell(new Label(8, 0, "\u671f\u672b\u4f59\u989d"));
				
				wsheet.addCell(new Label(4, 1, "\u671f\u521d\u5e94\u6536"));
				// Amounts are written as text Labels in a text cell format.
				// stripTrailingZeros().toPlainString() drops zero decimals without exponent form:
				// 1200.00 becomes "1200", 15.50 becomes "15.5".
				wsheet.addCell(new Label(8, 1,StringUtils.objToDecimal(dto.getAccount().getBeginningAmt()).stripTrailingZeros().toPlainString(), ExcelUtil.getNumberFormat()));
				int i = 1;
				for (EasCustDocSummaryV item : summarys) {
					i++; // 从第三行开始写
					wsheet.addCell(new Label(0, i, item.getDocDate())); // 日期
					wsheet.addCell(new Label(1, i, item.getDocType())); // 类型
					wsheet.addCell(new Label(2, i, item.getDocNum())); // 单号
					wsheet.addCell(new Label(3, i, dto.getCustomer().getExtCode())); // 客户编码
					wsheet.addCell(new Label(4, i, dto.getCustomer().getApplyerName())); // 客户名称
					wsheet.addCell(new Label(5, i, item.getRemark())); // 备注
					// Column 6 carries issAmt only when the document type equals the literal
					// tested here and the amount is non-empty; column 7 does the same for recAmt
					// with a different literal. Otherwise "0" is written, so at most one of the
					// two columns takes the row's own amount.
					wsheet.addCell(new Label(6, i, "\u9500\u552e\u53d1\u7968".equals(item.getDocType()) ? Beans.isNotEmpty(item.getIssAmt()) ? item.getIssAmt().toString() : "0" : "0"));// 应收金额
					wsheet.addCell(new Label(7, i, "\u6536\u6b3e\u5355".equals(item.getDocType()) ? Beans.isNotEmpty(item.getRecAmt()) ? item.getRecAmt().toString() : "0" : "0")); // 收款金额
					// Unlike the totals, the closing balance uses plain toString and the default
					// cell format; a null endAmount throws and the method returns false.
					wsheet.addCell(new Label(8, i, item.getEndAmount()
							.toString())); // 期末余额
				}
				wsheet.addCell(new Label(4, i + 1, "\u672c\u671f\u5408\u8ba1"));
				wsheet.addCell(new Label(6, i + 1, StringUtils.objToDecimal(dto.getMonthShouldReceiveAmt()).stripTrailingZeros().toPlainString(), ExcelUtil.getNumberFormat()));
				wsheet.addCell(new Label(7, i + 1, StringUtils.objToDecimal(dto.getMonthReceivedAmt()).stripTrailingZeros().toPlainString(), ExcelUtil.getNumberFormat()));
				wsheet.addCell(new Label(4, i + 2, "\u672c\u5e74\u7d2f\u8ba1"));
				wsheet.addCell(new Label(6, i + 2, StringUtils.objToDecimal(dto.getYearShouldReceiveAmt()).stripTrailingZeros().toPlainString(), ExcelUtil.getNumberFormat()));
				wsheet.addCell(new Label(7, i + 2, StringUtils.objToDecimal(dto.getYearReceivedAmt()).stripTrailingZeros().toPlainString(), ExcelUtil.getNumberFormat()));
			
	
			wbook.write(); // 写入文件
			wbook.close();
			os.close(); // 关闭流

		} catch (Exception ex1) {
			ex1.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes header row 0, item rows from row 1, then one summary row whose quantity and total
	 * come from orderInOut, not summed from the items.
	 */
	public static boolean exportExcel(HttpServletResponse response,OrderInOutView orderInOut,List<OrderInOutItem> list,String name) {

		try {

			OutputStream os = response.getOutputStream();// 取得输出流
			response.reset();// 清空输出流
			// 设定输出文件头
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			// 定义输出类型
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "\u4ea7\u54c1\u8ba2\u5355"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称
			// 设置excel标题
			wsheet.addCell(new Label(0, 0, "\u4ea7\u54c1\u7f16\u53f7"));
			wsheet.addCell(new Label(1, 0, "\u4ea7\u54c1\u540d\u79f0"));
			wsheet.addCell(new Label(2, 0, "\u4ea7\u54c1\u89c4\u683c"));
			wsheet.addCell(new Label(3, 0, "\u8ba2\u8d2d\u6570\u91cf"));
			wsheet.addCell(new Label(4, 0, "\u4ef7\u683c"));
			wsheet.addCell(new Label(5, 0, "\u6279\u6b21\u53f7"));
			wsheet.addCell(new Label(6, 0, "\u751f\u4ea7\u65e5\u671f"));
			wsheet.addCell(new Label(7, 0, "\u5230\u671f\u65f6\u95f4"));
			wsheet.addCell(new Label(8, 0, "\u6279\u51c6\u6587\u53f7"));
			wsheet.addCell(new Label(9, 0, "\u79ef\u5206\u5151\u6362"));
			wsheet.addCell(new Label(10, 0, "\u5242\u578b"));
			wsheet.addCell(new Label(11, 0, "\u751f\u4ea7\u5546"));
			wsheet.addCell(new Label(12, 0, "\u5355\u4f4d"));
			wsheet.addCell(new Label(13, 0, "\u91d1\u989d"));
			wsheet.addCell(new Label(14, 0, "\u5907\u6ce8"));

			int i = 0; // 行数
			for (OrderInOutItem item : list) {
				// Only items typed PRODUCT, GIFT or MATERIAL, the names of
				// Constant.OrderProductType, get a row; i advances only for written rows, so five
				// items with two of another type fill rows 1 to 3 and the summary lands on row 4.
				if ("PRODUCT".equals(item.getProductType()) || "GIFT".equals(item.getProductType()) || "MATERIAL".equals(item.getProductType())) {
					wsheet.addCell(new Label(0, i + 1, item.getNo()));
					wsheet.addCell(new Label(1, i + 1, item.getProductName()));
					wsheet.addCell(new Label(2, i + 1, item.getSpec()));
					wsheet.addCell(new Label(3, i + 1, StringUtils.objToStr(item.getQuantity())));
					wsheet.addCell(new Label(4, i + 1, StringUtils.objToStr(item.getSalePrice())));
					wsheet.addCell(new Label(5, i + 1, item.getBatchNum()));
					wsheet.addCell(new Label(6, i + 1, DateUtils
							.formartDate2(item.getProductCreatDate(),"yyyy-MM-dd")));
					wsheet.addCell(new Label(7, i + 1, DateUtils
							.formartDate2(item.getProductEndDate(),"yyyy-MM-dd")));
					wsheet.addCell(new Label(8, i + 1, StringUtils.objToStr(item.getPizhunWenhao())));
					wsheet.addCell(new Label(9, i + 1, item.getIsscore()));	
					wsheet.addCell(new Label(10, i + 1, StringUtils.objToStr(item.getItemJixing())));
					wsheet.addCell(new Label(11, i + 1, StringUtils.objToStr(item.getItemScshang())));
					wsheet.addCell(new Label(12, i + 1, item.getUnitName()));
					wsheet.addCell(new Label(13, i + 1, StringUtils.objToStr(item.getMoney())));
					wsheet.addCell(new Label(14, i + 1, StringUtils.objToStr(item.getRemark())));
					i++;
				}
			}
			wsheet.addCell(new Label(0, i + 1, "\u6c47\u603b\u6570\u91cf"));
			wsheet.addCell(new Label(1, i + 1, StringUtils.objToStr(orderInOut.getQuantity())));
			wsheet.addCell(new Label(2, i + 1, "\u6c47\u603b\u91d1\u989d"));
			wsheet.addCell(new Label(3, i + 1, StringUtils.objToStr(orderInOut.getTotalMoney())));
			wbook.write(); // 写入文件
			wbook.close();
			os.close(); // 关闭流

		} catch (Exception ex1) {
			ex1.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Product i goes to row i + 1 and the summary to row list.size() + 1, with three label and
	 * value pairs in columns 0 to 5.
	 */
	public static boolean exportExcel(HttpServletResponse response,List<OrderProduct> list,OrderApply orderApply,String name) {

		try {

			OutputStream os = response.getOutputStream();// 取得输出流
			response.reset();// 清空输出流
			// 设定输出文件头
			response.setHeader("Content-disposition", "attachment; filename=" + name);
			// 定义输出类型
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "\u4ea7\u54c1\u8ba2\u5355"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称
			// 设置excel标题
			wsheet.addCell(new Label(0, 0, "\u4ea7\u54c1\u7f16\u53f7"));
			wsheet.addCell(new Label(1, 0, "\u4ea7\u54c1\u540d\u79f0"));
			wsheet.addCell(new Label(2, 0, "\u4ea7\u54c1\u89c4\u683c"));
			
			wsheet.addCell(new Label(3, 0, "\u5355\u4f4d"));
			wsheet.addCell(new Label(4, 0, "\u5305\u88c5\u6570"));
			wsheet.addCell(new Label(5, 0, "\u7edf\u4e00\u4ef7\u683c"));	
			wsheet.addCell(new Label(6, 0, "\u4f9b\u8d27\u4ef7\u683c"));
			wsheet.addCell(new Label(7, 0, "\u8ba2\u8d2d\u6570\u91cf"));
			wsheet.addCell(new Label(8, 0, "\u91d1\u989d"));

			for (int i = 0;i<list.size();i++) {
				wsheet.addCell(new Label(0, i + 1, list.get(i).getNo()));
					wsheet.addCell(new Label(1,  i + 1, list.get(i).getName()));
					wsheet.addCell(new Label(2, i + 1, list.get(i).getSpec()));
					wsheet.addCell(new Label(3, i + 1, list.get(i).getUnitName()));
					wsheet.addCell(new Label(4, i + 1, Beans.isEmpty(list.get(i).getMinUnit())?"":list.get(i).getMinUnit().toString()));
					wsheet.addCell(new Label(5, i + 1, Beans.isEmpty(list.get(i).getBasePrice())?"":list.get(i).getBasePrice().toString()));
					wsheet.addCell(new Label(6, i + 1, Beans.isEmpty(list.get(i).getPrice())?"":list.get(i).getPrice().toString()));
					wsheet.addCell(new Label(7, i + 1, Beans.isEmpty(list.get(i).getActQuantity())?"":list.get(i).getActQuantity().toString()));
					wsheet.addCell(new Label(8, i + 1, Beans.isEmpty(list.get(i).getMoney())?"":list.get(i).getMoney().toString()));
			}
				wsheet.addCell(new Label(0, list.size()+1, "\u6c47\u603b\u6570\u91cf"));
				// Summary values use toString with no empty check, so a null quantity, total or
				// remaining amount throws and false is returned.
				wsheet.addCell(new Label(1, list.size()+1, orderApply.getQuantity().toString()));
				wsheet.addCell(new Label(2, list.size()+1, "\u6c47\u603b\u91d1\u989d"));
				wsheet.addCell(new Label(3, list.size()+1, orderApply.getTotalMoney().toString()));
				wsheet.addCell(new Label(4, list.size()+1, "\u5e94\u4ed8\u91d1\u989d"));
				wsheet.addCell(new Label(5, list.size()+1, orderApply.getRemainMoney().toString()));
			wbook.write(); // 写入文件
			wbook.close();
			os.close(); // 关闭流

		} catch (Exception ex1) {
			ex1.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Row 0 holds only "ID"; product i fills nine columns of row i. The doubleValue calls run
	 * outside the try, so a null numeric field throws out of the method, while save or download
	 * failures are printed and true is still returned.
	 */
	public static boolean excels(List<OrderProduct> list, String path, String name,HttpServletResponse response) {
		// 1.创建Workbook
		HSSFWorkbook wb = new HSSFWorkbook();

		// 2.创建Sheet
		HSSFSheet sheet = wb.createSheet(name);

		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("ID");

		for (int i = 1; i <= list.size(); i++) {

			row = sheet.createRow(i);
			OrderProduct stu = list.get(i - 1);
			row.createCell(0).setCellValue(stu.getNo());
			row.createCell(1).setCellValue(stu.getName());
			row.createCell(2).setCellValue(stu.getSpec());
			row.createCell(3).setCellValue(stu.getUnitName());
			row.createCell(4).setCellValue(stu.getMinUnit().doubleValue());
			row.createCell(5).setCellValue(stu.getBasePrice().doubleValue());
			row.createCell(6).setCellValue(stu.getPrice().doubleValue());
			row.createCell(7).setCellValue(stu.getQuantity().doubleValue());
			row.createCell(8).setCellValue(stu.getMoney().doubleValue());
		}

		// 3.保存
		try {
			// The name is joined to the directory with a backslash; an existing file of that name
			// is overwritten.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public static void download(String path, HttpServletResponse response)

	{

		try

		{

			// path是指欲下载的文件的路径。

			File file = new File(path);

			// 取得文件名。

			String filename = file.getName();

			// 以流的形式下载文件。

			InputStream fis = new BufferedInputStream(new FileInputStream(path));

			byte[] buffer = new byte[fis.available()];

			fis.read(buffer);

			fis.close();

			// 清空response

			response.reset();

			// 设置response的Header

			filename = URLDecoder.decode(filename, "gbk");// 转成中文

			// Reading the GBK bytes back as ISO-8859-1 gives one char per byte, so a container
			// writing headers as Latin-1 sends those bytes unchanged.
			filename = new String(filename.getBytes("gbk"), "iso8859-1");

			response.addHeader("Content-Disposition", "attachment;filename=" + filename);

			response.addHeader("Content-Length", "" + file.length());

			OutputStream toClient = new BufferedOutputStream(response.getOutputStream());

			response.setContentType("application/vnd.ms-excel;charset=utf-8");

			toClient.write(buffer);

			toClient.flush();

			toClient.close();

		} catch (IOException ex)

		{

			// Only IOException is caught, and only printed, so excels goes on to return true.
			ex.printStackTrace();

		}

	}
	
	/**
	 * Each call returns a new text-format cell format with wrapping on; if setWrap throws, the
	 * format is returned without wrapping.
	 */
	private static WritableCellFormat getNumberFormat() {
		// 设置文本格式
		WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
		try {
			format.setWrap(true); // 自动换行
		} catch (WriteException e) {
			e.printStackTrace();
		}
		return format;
	}
	
}
