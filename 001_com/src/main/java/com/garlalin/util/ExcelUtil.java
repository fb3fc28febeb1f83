/*
 * Moves spreadsheet data between .xls files, servlet responses and plain lists. readXls uses POI
 * to flatten every sheet of a file into rows of cell strings. The two exportExcel overloads use
 * JXL to stream an order sheet straight to the response: a header row, one row per product or
 * item, then a summary row. excels builds a POI workbook, saves it under the given directory, and
 * hands that file to download, which sends it back as an attachment.
 */
package com.garlalin.util;

import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.order.OrderProduct;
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
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

public class ExcelUtil {

	/**
	 * Delegates to readXls on a fresh instance, so no state is kept between calls.
	 */
	public List<List<Object>> excelUtil(String fileName) throws IOException {// poi获取每一格数据
		ExcelUtil xlsMain = new ExcelUtil();
		List<List<Object>> list = xlsMain.readXls(fileName);
		return list;
	}

	/**
	 * Rows from all sheets are appended to one list with no marker between sheets, so the caller
	 * cannot tell where one sheet ends and the next begins.
	 */
	public List<List<Object>> readXls(String fileName) throws IOException {
		InputStream is = new FileInputStream(fileName);
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is);
		List list = new LinkedList();

		for (int numSheet = 0; numSheet < hssfWorkbook.getNumberOfSheets(); numSheet++) {
			HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet);
			if (hssfSheet == null) {
				continue;
			}

			List linked = null;
			// Missing rows are skipped rather than added as empty lists, so list positions do not
			// match sheet row numbers. If rows 0 and 2 exist and row 1 does not, the list holds
			// two rows.
			for (int rowNum = 0; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
				linked = new LinkedList();
				HSSFRow hssfRow = hssfSheet.getRow(rowNum);
				if (hssfRow != null) {
					for (short cellNum = 0; cellNum <= hssfRow.getLastCellNum(); cellNum++) {
						// Excel数据Cell有不同的类型，当我们试图从一个数字类型的Cell读取出一个字符串时就会出现异常：
						HSSFCell hssfCell = hssfRow.getCell(cellNum);
						// An empty cell is stored as null so that each value's list index equals
						// its column index. With cells only in columns 0 and 2, a row reads [v0,
						// null, v2].
						if (hssfCell == null) {
							linked.add(cellNum, null);
						} else {
							linked.add(cellNum, this.getValue(hssfCell));
						}
					}
					list.add(linked);
				}
			}
		}
		return list;
	}

	@SuppressWarnings("static-access")
	private String getValue(HSSFCell hssfCell) {
		// Every cell type comes back as a string; a numeric 5 comes back as "5.0". Formula cells
		// use their cached result type, and error cells give their error code.
		int cellType = hssfCell.getCellType() == hssfCell.CELL_TYPE_FORMULA ? hssfCell.getCachedFormulaResultType() : hssfCell.getCellType();
		if (cellType == hssfCell.CELL_TYPE_BOOLEAN) {
			// 返回布尔类型的值
			return String.valueOf(hssfCell.getBooleanCellValue());
		} else if (cellType == hssfCell.CELL_TYPE_NUMERIC) {
			// 返回数值类型的值
			return String.valueOf(hssfCell.getNumericCellValue());
		} else if (cellType == hssfCell.CELL_TYPE_ERROR) {
			return String.valueOf(hssfCell.getErrorCellValue());
		} else {
			// 返回字符串类型的值
			return String.valueOf(hssfCell.getStringCellValue());
		}
	}

	/**
	 * Fills the header in row 0 and one product per row from row 1. The summary of quantity, total
	 * money and remaining money from orderApply goes in row list.size() + 1. For three products,
	 * that is rows 1 to 3 and a summary in row 4.
	 */
	public static boolean exportExcel(HttpServletResponse response, List<OrderProduct> list, OrderApply orderApply,
			String name) {
		try {
			OutputStream os = response.getOutputStream();// 取得输出流
			// reset clears any buffered body and headers, so the attachment header and content
			// type have to be set after it.
			response.reset();// 清空输出流
			response.setHeader("Content-disposition", "attachment; filename=" + name); // 设定输出文件头
			response.setContentType("application/vnd.ms-excel;charset=utf-8");// 定义输出类型

			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "产品订单"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称

			wsheet.addCell(new Label(0, 0, "产品编号"));
			wsheet.addCell(new Label(1, 0, "产品名称"));
			wsheet.addCell(new Label(2, 0, "产品规格"));
			wsheet.addCell(new Label(3, 0, "单位"));
			wsheet.addCell(new Label(4, 0, "包装数"));
			wsheet.addCell(new Label(5, 0, "统一价格"));
			wsheet.addCell(new Label(6, 0, "供货价格"));
			wsheet.addCell(new Label(7, 0, "订购数量"));
			wsheet.addCell(new Label(8, 0, "金额"));

			for (int i = 0; i < list.size(); i++) { // 循环写入内容
				wsheet.addCell(new Label(0, i + 1, list.get(i).getNo()));
				wsheet.addCell(new Label(1, i + 1, list.get(i).getName()));
				wsheet.addCell(new Label(2, i + 1, list.get(i).getSpec()));
				wsheet.addCell(new Label(3, i + 1, list.get(i).getUnitName()));
				// toString on a null field throws. The catch below turns that into a false return.
				wsheet.addCell(new Label(4, i + 1, list.get(i).getMinUnit().toString()));
				wsheet.addCell(new Label(5, i + 1, list.get(i).getBasePrice().toString()));
				wsheet.addCell(new Label(6, i + 1, list.get(i).getPrice().toString()));
				wsheet.addCell(new Label(7, i + 1, list.get(i).getQuantity().toString()));
				wsheet.addCell(new Label(8, i + 1, list.get(i).getMoney().toString()));
			}
			wsheet.addCell(new Label(0, list.size() + 1, "汇总数量"));
			wsheet.addCell(new Label(1, list.size() + 1, orderApply.getQuantity().toString()));
			wsheet.addCell(new Label(2, list.size() + 1, "汇总金额"));
			wsheet.addCell(new Label(3, list.size() + 1, orderApply.getTotalMoney().toString()));
			wsheet.addCell(new Label(4, list.size() + 1, "应付金额"));
			wsheet.addCell(new Label(5, list.size() + 1, orderApply.getRemainMoney().toString()));

			// JXL puts the workbook on the stream only when write is called, so write has to come
			// before close.
			wbook.write();
			wbook.close();
			os.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Only items whose product type is PRODUCT, GIFT or MATERIAL get a row. i counts the rows
	 * written, so the summary sits directly under the last kept item. With five items of which two
	 * have another type, items fill rows 1 to 3 and the summary is row 4.
	 */
	public static boolean exportExcel(HttpServletResponse response, OrderInOutView orderInOut,
			List<OrderInOutItem> list, String name) {
		try {
			OutputStream os = response.getOutputStream();// 取得输出流
			response.reset();// 清空输出流
			response.setHeader("Content-disposition", "attachment; filename=" + name); // 设定输出文件头
			response.setContentType("application/vnd.ms-excel;charset=utf-8");// 定义输出类型

			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "产品订单"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称

			wsheet.addCell(new Label(0, 0, "产品编号"));
			wsheet.addCell(new Label(1, 0, "产品名称"));
			wsheet.addCell(new Label(2, 0, "产品规格"));
			wsheet.addCell(new Label(3, 0, "单位"));
			wsheet.addCell(new Label(4, 0, "批次号"));
			wsheet.addCell(new Label(5, 0, "价格"));
			wsheet.addCell(new Label(6, 0, "订购数量"));
			wsheet.addCell(new Label(7, 0, "金额"));
			wsheet.addCell(new Label(8, 0, "备注"));

			int i = 0;
			for (OrderInOutItem item : list) {
				if (!"PRODUCT".equals(item.getProductType()) && !"GIFT".equals(item.getProductType())
						&& !"MATERIAL".equals(item.getProductType()))
					continue;

				wsheet.addCell(new Label(0, i + 1, item.getNo()));
				wsheet.addCell(new Label(1, i + 1, item.getProductName()));
				wsheet.addCell(new Label(2, i + 1, item.getSpec()));
				wsheet.addCell(new Label(3, i + 1, item.getUnitName()));
				wsheet.addCell(new Label(4, i + 1, item.getBatchNum()));
				// A null sale price becomes an empty string. The conditional's type is Object, so
				// toString works on either branch.
				wsheet.addCell(new Label(5, i + 1, (item.getSalePrice() == null ? "" : item.getSalePrice()).toString()));
				wsheet.addCell(new Label(6, i + 1, item.getQuantity().toString()));
				wsheet.addCell(new Label(7, i + 1, item.getMoney().toString()));
				// A null remark is written as an empty cell text.
				wsheet.addCell(new Label(8, i + 1, item.getRemark() == null ? "" : item.getRemark().toString()));
				i++;
			}

			wsheet.addCell(new Label(0, i + 1, "汇总数量"));
			wsheet.addCell(new Label(1, i + 1, orderInOut.getQuantity().toString()));
			wsheet.addCell(new Label(2, i + 1, "汇总金额"));
			wsheet.addCell(new Label(3, i + 1, orderInOut.getTotalMoney().toString()));
			wsheet.addCell(new Label(4, i + 1, "应付金额"));
			wsheet.addCell(new Label(5, i + 1, orderInOut.getRemainMoney().toString()));

			wbook.write();
			wbook.close();
			os.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Row 0 gets only the label "ID" in its first cell. Numeric fields are stored as double cells,
	 * not text as in the JXL exports.
	 */
	public static boolean excels(List<OrderProduct> list, String path, String name, HttpServletResponse response) {
		// 创建excel工作簿
		HSSFWorkbook wb = new HSSFWorkbook();
		// 创建第一个sheet(页)，并命名
		HSSFSheet sheet = wb.createSheet(name);

		// 创建第一行
		Row row = sheet.createRow(0);
		// 创建一个单元格并设置内容
		row.createCell(0).setCellValue("ID");

		// This loop runs outside the try, so a null numeric field throws out of the method instead
		// of being caught.
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			OrderProduct stu = list.get(i);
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

		// The method returns true even when saving or sending fails, because those exceptions are
		// only printed.
		try {
			// 将excel写入
			FileOutputStream fout;
			// 如果文件已存在，则在开始处重写文件，否则创建新文件
			fout = new FileOutputStream(path + "\\" + name);
			try {
				wb.write(fout);
			} finally {
				fout.close();
			}
			// download runs only after the stream is closed, so the full workbook is on disk
			// before it is read back.
			download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Loads the whole file into memory, then writes it to the response as an attachment with a
	 * Content-Length header.
	 */
	public static void download(String path, HttpServletResponse response) {
		try {
			// path是指欲下载的文件的路径。
			File file = new File(path);
			// 取得文件名。
			String filename = file.getName();
			// 以流的形式下载文件。
			InputStream fis = new BufferedInputStream(new FileInputStream(path));
			// The buffer is sized from available(), taken as the file's remaining length, and
			// filled by a single read call.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// 清空response
			response.reset();
			// 设置response的Header
			response.addHeader("Content-Disposition", "attachment;filename=" + new String(filename.getBytes()));
			// Content-Length is taken from the file's size on disk, not from the number of bytes
			// read into the buffer.
			response.addHeader("Content-Length", "" + file.length());
			OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			toClient.write(buffer);
			toClient.flush();
			toClient.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
