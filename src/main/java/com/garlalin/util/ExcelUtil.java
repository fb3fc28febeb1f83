/*
 * Reads every sheet of an .xls file into rows of string cell values with POI HSSF, and produces
 * Excel downloads for HTTP responses. The three exportExcel overloads build a JXL workbook
 * directly on the response stream, for an account statement, an in/out order and an order apply.
 * excels instead builds a POI workbook, saves it to disk, and then has download stream that file
 * back. The JXL exports print any exception and return false, and return true only after the
 * workbook and stream are closed.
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
     * Reads through a fresh instance rather than this, with the same result as calling readXls
     * directly.
     */
    public List<List<Object>> excelUtil(String filePath) throws IOException{
		ExcelUtil xlsMain = new ExcelUtil(); 
		List<List<Object>> list = xlsMain.readXls(filePath);
		return list;
    }
    
    /**
     * Returns one list per present row across all sheets in sheet order, with no marker between
     * sheets. Missing rows are skipped, so positions in the result need not match sheet row
     * numbers.
     */
    public List<List<Object>> readXls(String path) throws IOException { 
    	InputStream is = new FileInputStream(path);
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook(is); 
		List<List<Object>> list = new LinkedList<List<Object>>();
		HSSFSheet hssfSheet = null;
		HSSFRow hssfRow = null;
		HSSFCell hssfCell = null;
		//循环工作表Sheet  
		for (int numSheet = 0; numSheet < hssfWorkbook.getNumberOfSheets(); numSheet++) { 
			hssfSheet = hssfWorkbook.getSheetAt(numSheet); 
			if (hssfSheet == null) { 
				continue; 
			} 
			List<Object> linked = null;
			//循环行Row 
			for (int rowNum = 0; rowNum <= hssfSheet.getLastRowNum(); rowNum++) { 
				linked = new LinkedList<Object>();
				hssfRow = hssfSheet.getRow(rowNum); 
				if (hssfRow == null) { 
					continue; 
				} 
				//循环列Cell  
				for (short cellNum = 0; cellNum <= hssfRow.getLastCellNum(); cellNum++) {   
					hssfCell = hssfRow.getCell(cellNum);   
					if (hssfCell == null) {  
						// The list already holds exactly cellNum entries here, so add at that
						// index appends, and a gap keeps its column position as null.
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
    
    @SuppressWarnings("static-access")
	private String getValue(HSSFCell hssfCell) {
    	String str = "";
    	// A formula cell is classified by its cached result type, so the computed value is read
    	// rather than the formula.
    	int cellType = hssfCell.getCellType() == hssfCell.CELL_TYPE_FORMULA ? hssfCell.getCachedFormulaResultType() : hssfCell.getCellType();
    	if (cellType == hssfCell.CELL_TYPE_BOOLEAN) { 
    		str = String.valueOf(hssfCell.getBooleanCellValue());  
    	}else if(cellType == hssfCell.CELL_TYPE_NUMERIC){
    		// Numeric cells come back as double text, for example 12 becomes "12.0". Date cells
    		// are numeric in HSSF and appear as their serial number.
    		str = String.valueOf(hssfCell.getNumericCellValue());
    	}else if(cellType == hssfCell.CELL_TYPE_ERROR){
    		str = String.valueOf(hssfCell.getErrorCellValue());
    	}else{  
    		// Every other type, including string and blank, is read as a string; a blank cell
    		// gives an empty string.
    		str = String.valueOf(hssfCell.getStringCellValue());  
    	}
    	return str;
    }
	
	
    /**
     * Writes an account statement: a header row, an opening-balance row at row 1, one row per
     * summary item, then period-total and year-total rows directly below the last item.
     */
    public static boolean exportExcel(HttpServletResponse response,EasCustDocSummaryDto dto,String name){
    	boolean result = false;
    	try {

            OutputStream os = response.getOutputStream();
            response.reset();
            response.setHeader("Content-disposition", "attachment; filename="+ name);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            	
            response.setCharacterEncoding("UTF-8");
            
            /** **********创建工作簿************ */  
            WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件  
            String tmptitle = "对账明细"; // 标题  
            WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称  
      
            /** ***************以下是EXCEL开头部分填充数据的信息********************** */  
            wsheet.addCell(new Label(0, 0, "日期"));  
            wsheet.addCell(new Label(1, 0, "类型")); 
            wsheet.addCell(new Label(2, 0, "单号"));
            wsheet.addCell(new Label(3, 0, "客户编码"));
            wsheet.addCell(new Label(4, 0, "客户名称"));  
            wsheet.addCell(new Label(5, 0, "备注"));
            wsheet.addCell(new Label(6, 0, "应收金额"));
            wsheet.addCell(new Label(7, 0, "收款金额"));
            wsheet.addCell(new Label(8, 0, "期末余额"));
            
            // i is the current sheet row. Each item increments it before writing, so after n items
            // the last item sits at row n+1.
            int i = 1;
            wsheet.addCell(new Label(4, i, "期初应收"));
            // Summary amounts are written as text labels in the wrapping text format from
            // getNumberFormat. stripTrailingZeros().toPlainString() turns 1200.50 into "1200.5"
            // and 1200.00 into "1200".
            wsheet.addCell(new Label(8, i, StringUtils.objToDecimal(dto.getAccount().getBeginningAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
            
            for (EasCustDocSummaryV item : dto.getSummaryList()) {
				i++;
				wsheet.addCell(new Label(0, i, item.getDocDate()));  
				wsheet.addCell(new Label(1, i, item.getDocType()));  
				wsheet.addCell(new Label(2, i, item.getDocNum()));  
				// Customer code and name come from the dto and repeat on every item row.
				wsheet.addCell(new Label(3, i, dto.getCustomer().getExtCode()));
				wsheet.addCell(new Label(4, i, dto.getCustomer().getApplyerName()));
				wsheet.addCell(new Label(5, i, item.getRemark()));
				// The receivable column shows the issued amount only for rows of the sales-invoice
				// type, and only when Beans.isNotEmpty accepts it; otherwise it shows "0". Column
				// 7 applies the same rule to the receipt type and the received amount.
				wsheet.addCell(new Label(6, i, "销售发票".equals(item.getDocType())?(Beans.isNotEmpty(item.getIssAmt())?item.getIssAmt().toString():"0"):"0"));
				wsheet.addCell(new Label(7, i, "收款单".equals(item.getDocType())?(Beans.isNotEmpty(item.getRecAmt())?item.getRecAmt().toString():"0"):"0"));
				wsheet.addCell(new Label(8, i, item.getEndAmount().toString()));
				
			}
            // Period totals go on row i+1 and year totals on row i+2. With no items, i stays 1 and
            // they land on rows 2 and 3.
            wsheet.addCell(new Label(4, i+1, "本期合计"));
            wsheet.addCell(new Label(6, i+1, StringUtils.objToDecimal(dto.getMonthShouldReceiveAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
            wsheet.addCell(new Label(7, i+1, StringUtils.objToDecimal(dto.getMonthReceivedAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
            wsheet.addCell(new Label(4, i+2, "本年累计"));
            wsheet.addCell(new Label(6, i+2, StringUtils.objToDecimal(dto.getYearShouldReceiveAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
            wsheet.addCell(new Label(7, i+2, StringUtils.objToDecimal(dto.getYearReceivedAmt()).stripTrailingZeros().toPlainString(),getNumberFormat()));
      
            
            // Nothing reaches the response until write. close then finishes the workbook, and the
            // output stream is closed last.
            wbook.write();  
            wbook.close();
    		os.close();
    		
    		return true;


    	     
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    	return result;
    }
    
    /**
     * Writes an in/out order sheet with 15 columns. Only items of type PRODUCT, GIFT or MATERIAL
     * get a row; other types are skipped without leaving a gap.
     */
    public static boolean exportExcel(HttpServletResponse response,OrderInOutView orderInOut,List<OrderInOutItem> list,String name){
    	boolean result = false;
    	try {

            OutputStream os = response.getOutputStream();
            response.reset();
            response.setHeader("Content-disposition", "attachment; filename="+ name);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            	
            
            /** **********创建工作簿************ */  
            WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件  
            String tmptitle = "产品订单"; // 标题  
            WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称  
      
            /** ***************以下是EXCEL开头部分填充数据的信息********************** */  
            wsheet.addCell(new Label(0, 0, "产品编号"));  
            wsheet.addCell(new Label(1, 0, "产品名称")); 
            wsheet.addCell(new Label(2, 0, "产品规格"));
            wsheet.addCell(new Label(3, 0, "订购数量"));
            wsheet.addCell(new Label(4, 0, "价格"));
            wsheet.addCell(new Label(5, 0, "批次号"));
            wsheet.addCell(new Label(6, 0, "生产日期"));
            wsheet.addCell(new Label(7, 0, "到期时间"));
            wsheet.addCell(new Label(8, 0, "批准文号"));
            wsheet.addCell(new Label(9, 0, "积分兑换"));
            wsheet.addCell(new Label(10, 0, "剂型"));
            wsheet.addCell(new Label(11, 0, "生产商"));
            wsheet.addCell(new Label(12, 0, "单位"));
            wsheet.addCell(new Label(13, 0, "金额"));
            wsheet.addCell(new Label(14, 0, "备注"));
            
            // i counts written items, not list positions, so the k-th kept item goes to row k
            // below the header at row 0.
            int i = 0;
            for (OrderInOutItem item : list) {
            	if("PRODUCT".equals(item.getProductType()) ||"GIFT".equals(item.getProductType())
            			 || "MATERIAL".equals(item.getProductType())){
                    wsheet.addCell(new Label(0, i+1, item.getNo()));  
                    wsheet.addCell(new Label(1, i+1, item.getProductName()));  
                    wsheet.addCell(new Label(2, i+1, item.getSpec()));
                    wsheet.addCell(new Label(3, i+1, StringUtils.objToStr(item.getQuantity())));
                    wsheet.addCell(new Label(4, i+1, StringUtils.objToStr(item.getSalePrice())));
                    wsheet.addCell(new Label(5, i+1, item.getBatchNum()));
                    wsheet.addCell(new Label(6, i+1, DateUtils.formartDate2(item.getProductCreatDate(),"yyyy-MM-dd")));
                    wsheet.addCell(new Label(7, i+1, DateUtils.formartDate2(item.getProductEndDate(),"yyyy-MM-dd")));
                    wsheet.addCell(new Label(8, i+1, StringUtils.objToStr(item.getPizhunWenhao())));
                    wsheet.addCell(new Label(9, i+1, item.getIsscore()));
                    wsheet.addCell(new Label(10, i+1, StringUtils.objToStr(item.getItemJixing())));
                    wsheet.addCell(new Label(11, i+1, StringUtils.objToStr(item.getItemScshang())));
                    wsheet.addCell(new Label(12, i+1, item.getUnitName()));
                    wsheet.addCell(new Label(13, i+1, StringUtils.objToStr(item.getMoney())));
                    wsheet.addCell(new Label(14, i+1, StringUtils.objToStr(item.getRemark())));
                    i++;
            	}

			}
            
            // The totals row follows the last written item. Example: three kept items out of five
            // occupy rows 1 to 3, and the totals go on row 4.
            wsheet.addCell(new Label(0, i+1, "汇总数量"));  
            wsheet.addCell(new Label(1, i+1, StringUtils.objToStr(orderInOut.getQuantity()))); 
            wsheet.addCell(new Label(2, i+1, "汇总金额"));  
            wsheet.addCell(new Label(3, i+1, StringUtils.objToStr(orderInOut.getTotalMoney())));  
             
            wbook.write();  
            wbook.close();
    		os.close();
    		
    		return true;


    	     
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    	return result;
    }
    
    
    /**
     * Writes an order-apply product sheet: a header, one row per product, then a totals row. Empty
     * numeric fields become empty cells in the product rows. The totals call toString directly, so
     * a null total throws, is caught, and the method returns false.
     */
    public static boolean exportExcel(HttpServletResponse response,List<OrderProduct> list,OrderApply orderApply,String name){
    	boolean result = false;
    	try {

            OutputStream os = response.getOutputStream();
            response.reset();
            response.setHeader("Content-disposition", "attachment; filename="+ name);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            	
            
            /** **********创建工作簿************ */  
            WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件  
            String tmptitle = "产品订单"; // 标题  
            WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称  
      
            /** ***************以下是EXCEL开头部分填充数据的信息********************** */  
            wsheet.addCell(new Label(0, 0, "产品编号"));  
            wsheet.addCell(new Label(1, 0, "产品名称")); 
            wsheet.addCell(new Label(2, 0, "产品规格"));
            wsheet.addCell(new Label(3, 0, "单位"));
            wsheet.addCell(new Label(4, 0, "包装数"));
            wsheet.addCell(new Label(5, 0, "统一价格"));
            wsheet.addCell(new Label(6, 0, "供货价格"));
            wsheet.addCell(new Label(7, 0, "订购数量"));
            wsheet.addCell(new Label(8, 0, "金额"));
            
            
            int i = 0;
            // After the loop i equals list.size(), so the totals row below at list.size()+1
            // directly follows the last product. Example: four products fill rows 1 to 4 and the
            // totals go on row 5.
            for (i = 0; i < list.size(); i++) {
            	
            	wsheet.addCell(new Label(0, i+1, list.get(i).getNo()));  
                wsheet.addCell(new Label(1, i+1, list.get(i).getName()));  
                wsheet.addCell(new Label(2, i+1, list.get(i).getSpec()));
                wsheet.addCell(new Label(3, i+1, list.get(i).getUnitName()));
                wsheet.addCell(new Label(4, i+1, Beans.isEmpty(list.get(i).getMinUnit())?"":list.get(i).getMinUnit().toString()));
                wsheet.addCell(new Label(5, i+1, Beans.isEmpty(list.get(i).getBasePrice())?"":list.get(i).getBasePrice().toString()));
                wsheet.addCell(new Label(6, i+1, Beans.isEmpty(list.get(i).getPrice())?"":list.get(i).getPrice().toString()));
                wsheet.addCell(new Label(7, i+1, Beans.isEmpty(list.get(i).getQuantity())?"":list.get(i).getQuantity().toString()));
                wsheet.addCell(new Label(8, i+1, Beans.isEmpty(list.get(i).getMoney())?"":list.get(i).getMoney().toString()));
			}
           
            wsheet.addCell(new Label(0, list.size()+1, "汇总数量"));  
            wsheet.addCell(new Label(1, list.size()+1, orderApply.getQuantity().toString()));  
            wsheet.addCell(new Label(2, list.size()+1, "汇总金额"));  
            wsheet.addCell(new Label(3, list.size()+1, orderApply.getTotalMoney().toString()));  
            wsheet.addCell(new Label(4, list.size()+1, "应付金额"));  
            wsheet.addCell(new Label(5, list.size()+1, orderApply.getRemainMoney().toString()));  
            
            
            wbook.write();  
            wbook.close();
    		os.close();
    		
    		return true;


    	     
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    	return result;
    }
    
    
    /**
     * Builds the same product columns with POI, saves the workbook as path\name, then streams that
     * file through download. Row 0 holds only an "ID" cell, and products start at row 1. Save or
     * send failures are printed and still return true. A null numeric field throws from the row
     * loop, which sits outside the try.
     */
    public static boolean excels(List<OrderProduct> list, String path, String name,
			HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("ID");	// 第一行  
		
		//　输出入数据内容    从第二行开始（第一行为字段名）  
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			OrderProduct stu = list.get(i);

			row.createCell(0).setCellValue(stu.getNo());
        	row.createCell(1).setCellValue(stu.getName());
        	row.createCell(2).setCellValue(stu.getSpec());
        	row.createCell(3).setCellValue(stu.getUnitName());
        	// The five numeric fields become numeric cells here, unlike the JXL export, which
        	// writes them as text.
        	row.createCell(4).setCellValue(stu.getMinUnit().doubleValue());
        	row.createCell(5).setCellValue(stu.getBasePrice().doubleValue());
        	row.createCell(6).setCellValue(stu.getPrice().doubleValue());
        	row.createCell(7).setCellValue(stu.getQuantity().doubleValue());
        	row.createCell(8).setCellValue(stu.getMoney().doubleValue());
		}
		// 文件输出  
        try{  
            // name serves as both the sheet name and the file name, joined to path with a
            // backslash.
            FileOutputStream fout = new FileOutputStream(path+"\\"+name);  
            // The output stream is closed before download reads the file back.
            try {
                wb.write(fout);  
            } finally {
                fout.close();
            }
            // download re-reads the saved file by the same path string.
            download(path+"\\"+name, response);  
        }catch(Exception e){  
        	e.printStackTrace();  
        }  
		return true;
	}
    
	/**
	 * Reads the whole file into memory, then resets the response and sends the bytes as an
	 * attachment under the file's own name. An IOException is printed, and the response is left as
	 * it stood at that point.
	 */
	public static void download(String path,HttpServletResponse response) {
        try {
        	 // path是指欲下载的文件的路径。
        File file = new File(path);
        String filename = file.getName();
        InputStream fis = new BufferedInputStream(new FileInputStream(path));
        byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        fis.close();
        // 清空response
        response.reset();
        // 设置response的Header
        response.addHeader("Content-Disposition", "attachment;filename=" + new String(filename.getBytes()));
        // The length comes from the file itself, which matches the bytes read into the buffer.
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
	
	   /**
	    * Returns a new text-format cell format with wrapping on each call. If setting wrap fails,
	    * the error is printed and the format is returned without wrapping.
	    */
	   private static WritableCellFormat getNumberFormat(){
		   WritableCellFormat format = null;
			    //设置数字格式
			format = new WritableCellFormat(NumberFormats.TEXT);
			try {
				format.setWrap(true);
			} catch (WriteException e) {
				e.printStackTrace();
			}
		   
		   return format;
	   }
}
