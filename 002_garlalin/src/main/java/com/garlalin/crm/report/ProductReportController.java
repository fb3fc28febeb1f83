/*
 * Serves the ordered-product detail report for the logged-in employee's current partner. One
 * handler renders a paged list through a FreeMarker template. The other fetches the full unpaged
 * list and exports it as an .xls file. That export goes through excels, which builds an HSSF
 * workbook split into 50000-row sheets, writes it to a folder under the web app root and then
 * hands the file to ExcelUtil for download. A second static exporter writes the same eleven
 * columns with the jxl library straight into the response stream as a single sheet.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 订货产品明细
 *
 * @ClassName: ProductReportController
 */
@Controller
@RequestMapping("/report")
public class ProductReportController extends BaseController{
	@Autowired
	PersonnelService personnelservice;

	@Autowired
	ProductReportService service;
	
	/**
	 * 订货产品明细列表
	 * @param pageno
	 * @param dis
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/productList.do", method = { RequestMethod.GET,RequestMethod.POST })
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String dis,
			Model model,
			String id,
			ProductCondition condition,
			String partnerno
			) {
		// pageno defaults to 1 when the request omits it. The current employee and the bound
		// condition go unchanged to the service, which returns one page of results.
		Employee em=getCurrentEmployee();
		Page  product=service.getProductsByPage(em, condition, pageno);
		model.addAttribute("products", product);
		model.addAttribute("partner", em.getCurrentPartner());
		model.addAttribute("condition", condition);
		return "report/productList.ftl";
	}
	
	@RequestMapping(value = "/exportProdExcel.do", method = { RequestMethod.GET,RequestMethod.POST })
	public void exportExcel(
			ProductCondition condition,
			Model model,
			HttpServletRequest  request,
			HttpServletResponse response
			){
		Employee em=getCurrentEmployee();
		// Unlike the list view, the export fetches the full result for the condition with no
		// paging, so every matching row ends up in the workbook.
		List<ProductVo> list=service.getReportProductList(em, condition);
		// Export files are kept in an exportProdExcel folder under the web application's real root
		// path, created on first use.
		File dir = new File(request.getSession().getServletContext()
				.getRealPath("/")+"exportProdExcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
        // The file name is the current partner's number, a dash, today's date as yyyyMMdd and
        // .xls. A second export by the same partner on the same day therefore overwrites the
        // earlier file, because FileOutputStream truncates an existing file.
        excels(list,dir.getPath(),em.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls",response);
	}
	
	
	
	/**
	 * Builds the whole workbook in memory, writes it to path plus a backslash plus name, then
	 * streams that file to the response. Returns true even when writing or download throws, since
	 * the exception is only printed.
	 */
	public   static   boolean excels(List<ProductVo> list,String path,String name,HttpServletResponse response){
		HSSFWorkbook wb = new HSSFWorkbook();
		// 每个sheet最多50000行数据
		int sheetSize = list.size()/50000 + 1; 
		for(int j = 0;j<sheetSize;j++){
        
		// Sheets are named by their zero-based index, and each one repeats the same header in row
		// 0.
		HSSFSheet sheet = wb.createSheet(j+"");   
        Row row = sheet.createRow(0);   
        row.createCell(0).setCellValue("经销商名称");
        row.createCell(1).setCellValue("助记码");
        row.createCell(2).setCellValue("产品编号");
        row.createCell(3).setCellValue("产品名称");
        row.createCell(4).setCellValue("产品类别");
        row.createCell(5).setCellValue("产品子分类");
        row.createCell(6).setCellValue("EAS编码");
        row.createCell(7).setCellValue("单位");
        row.createCell(8).setCellValue("是否分配");
        row.createCell(9).setCellValue("失效日期");
        row.createCell(10).setCellValue("库存可见状态");
        // size is the exclusive end index for this sheet, clamped to the list length. For j = 2
        // with 120000 rows it starts at 150000 and is cut to 120000, so the loop covers indexes
        // 100000 to 119999.
        int size = 50000*(j+1);
         if(size>list.size()){                   
        			 size = list.size(); 
         }
         // k counts the rows written on the current sheet, so data always starts at row 1 under
         // the header whatever the list index i is.
         int k = 0;
        for(int i = 50000*j;i<size;i++){  
           row = sheet.createRow(k+1);   
           ProductVo prVo=list.get(i);
           row.createCell(0).setCellValue(prVo.getPartnerName());
           row.createCell(1).setCellValue(prVo.getPartnerCode());
           row.createCell(2).setCellValue(prVo.getProdNo());
           row.createCell(3).setCellValue(prVo.getProductName());
           row.createCell(4).setCellValue(prVo.getProdTypeName());
           row.createCell(5).setCellValue(prVo.getSubTypeName());
           row.createCell(6).setCellValue(prVo.getEasNo());
           row.createCell(7).setCellValue(prVo.getUnitTypeName());
           row.createCell(8).setCellValue(prVo.getIsDis());
           // The expiry date is written as a text cell, not a date cell, in the pattern yyyy-MM-dd
           // hh:mm:ss.
           row.createCell(9).setCellValue(DateUtils.formartDate(prVo.getInvalidDate(), "yyyy-MM-dd hh:mm:ss"));
           row.createCell(10).setCellValue(prVo.getDisplay());
           k++;
        }
		}
        try {
			// The stream is closed before the download, so the whole file is on disk when
			// ExcelUtil reads it.
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name,response); 
		} catch (Exception e) {
			e.printStackTrace();
		}
        return  true;
    } 
   
	/**
	 * Writes the same header and columns with jxl directly into the response output stream, with
	 * no file on disk. Output is one sheet named by the fixed title, where list index i goes to
	 * row i+1. Returns false if any step throws.
	 */
	public static boolean exportExcel(HttpServletResponse response,List<ProductVo> list,String name){
		try {
			OutputStream os = response.getOutputStream();// 取得输出流
			response.reset();// 清空输出流
			response.setHeader("Content-disposition","attachment; filename="+name);// 设定输出文件头
			response.setContentType("application/vnd.ms-excel;charset=utf-8");// 定义输出类型
			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "订购产品明细"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称
			//设置excel标题

			wsheet.addCell(new Label(0,0,"经销商名称"));
			wsheet.addCell(new Label(1,0,"助记码"));
			wsheet.addCell(new Label(2,0,"产品编号"));
			wsheet.addCell(new Label(3,0,"产品名称"));
			wsheet.addCell(new Label(4,0,"产品类别"));
			wsheet.addCell(new Label(5,0,"产品子分类"));
			wsheet.addCell(new Label(6,0,"EAS编码"));
			wsheet.addCell(new Label(7,0,"单位"));
			wsheet.addCell(new Label(8,0,"是否分配"));
			wsheet.addCell(new Label(9,0,"失效日期"));
			wsheet.addCell(new Label(10,0,"库存可见状态"));
	
			for (int i = 0; i < list.size(); i++) {
				wsheet.addCell(new Label(0,i+1,list.get(i).getPartnerName()));
				wsheet.addCell(new Label(1,i+1,list.get(i).getPartnerCode()));
				wsheet.addCell(new Label(2,i+1,list.get(i).getProdNo()));
				wsheet.addCell(new Label(3,i+1,list.get(i).getProductName()));
				wsheet.addCell(new Label(4,i+1,list.get(i).getProdTypeName()));
				wsheet.addCell(new Label(5,i+1,list.get(i).getSubTypeName()));
				wsheet.addCell(new Label(6,i+1,list.get(i).getEasNo()));
				wsheet.addCell(new Label(7,i+1,list.get(i).getUnitTypeName()));
				wsheet.addCell(new Label(8,i+1,list.get(i).getIsDis()));
				wsheet.addCell(new Label(9,i+1,DateUtils.formartDate(list.get(i).getInvalidDate(), "yyyy-MM-dd hh:mm:ss")));
				wsheet.addCell(new Label(10,i+1,list.get(i).getDisplay()));
			}
			wbook.write(); // 写入文件
			// Order matters here: write produces the workbook bytes, close finishes the workbook,
			// and only then is the response stream closed.
			wbook.close();
		
			os.close(); // 关闭流
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
	}

}
