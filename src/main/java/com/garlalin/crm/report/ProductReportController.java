/*
 * Serves the product report: one endpoint renders a paged product list in a FreeMarker view, and
 * another builds the full unpaged list as an .xls workbook. Both take the current employee's
 * partner and pass the bound ProductCondition to ProductReportService, which limits every query to
 * that partner. The export path writes the workbook with Apache POI into a folder under the web
 * app root, then hands the saved file to ExcelUtil for download. A second static writer streams a
 * single-sheet workbook with JXL straight into the response.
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
 * 商品统计报表生成控制器
 */
@Controller
@RequestMapping("/report")
public class ProductReportController extends BaseController {

	@Autowired
	PersonnelService personnelservice;

	/**
	 * Builds the filtered product queries: getProductsByPage feeds the list page and
	 * getReportProductList feeds the export.
	 */
	@Autowired
	ProductReportService service;


	@RequestMapping(value = "/productList.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String dis, Model model, String id,
			ProductCondition condition,String partnerno
			) {
		// The current partner is used twice: the service filters on its id, and the view receives
		// it as "partner".
		Employee em = getCurrentEmployee();
		Page product = service.getProductsByPage(em, condition, pageno);
		model.addAttribute("products", product);
		model.addAttribute("partner", em.getCurrentPartner());
		// Returning the condition lets the view show the filters that produced this page.
		model.addAttribute("condition", condition);
		return "report/productList.ftl"; //页面调转在services中获取产品信息
	}

	@RequestMapping(value = "/exportProdExcel.do", method = { RequestMethod.GET,
	    RequestMethod.POST })
    public void exportExcel( // 查询条件
        ProductCondition condition, Model model, HttpServletRequest request,
        HttpServletResponse response) {
	    
        Employee em = getCurrentEmployee();
        // Uses the same filters as the list page but without paging, so every matching row is
        // exported.
        List<ProductVo> list = service.getReportProductList(em, condition);
        String currentDate = DateUtils.getCurrentDate("yyyyMMdd");
        // Files are kept in an exportProdExcel folder under the web app's real root path. mkdirs
        // creates it, with any missing parents, on the first export.
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "exportProdExcel");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // 导出excel
        excels(list, dir.getPath(), em.getCurrentPartner().getNo() + "-" + currentDate + ".xls",response);
    }

    /**
     * Writes the rows into an HSSF workbook split across sheets of at most 50000 data rows, saves
     * it as path\name, then passes that file to ExcelUtil.download for the response. It returns
     * true in every case; an exception while writing or downloading is only printed.
     */
    public static boolean excels(List<ProductVo> list, String path,
	    String name,HttpServletResponse response) {
	HSSFWorkbook wb = new HSSFWorkbook();
	// Gives one sheet per started block of 50000, plus one. For example, 120000 rows give 3 sheets
	// (0–49999, 50000–99999, 100000–119999). An empty list still gives one header-only sheet, and
	// exactly 100000 rows gives a third sheet holding only its header.
	int sheetSize = list.size() / 50000 + 1;
	for (int j = 0; j < sheetSize; j++) {
	    // Sheets are named by their index: "0", "1", and so on.
	    HSSFSheet sheet = wb.createSheet(String.valueOf(j));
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
	    // Exclusive end index of this sheet's block, capped at the list size; for j = 2 with
	    // 120000 rows, 150000 is cut to 120000.
	    int size = 50000 * (j + 1);
	    if (size > list.size()) {
		size = list.size();
	    }
	    // k counts rows within the current sheet and restarts at 0 for each sheet, so data begins
	    // at row 1, under the header, on every sheet.
	    int k = 0;

	    for (int i = 50000 * j; i < size; i++) {
		row = sheet.createRow(k + 1);
		ProductVo prVo = list.get(i);
		row.createCell(0).setCellValue(prVo.getPartnerName());
		row.createCell(1).setCellValue(prVo.getPartnerCode());
		row.createCell(2).setCellValue(prVo.getProdNo());
		row.createCell(3).setCellValue(prVo.getProductName());
		row.createCell(4).setCellValue(prVo.getProdTypeName());
		row.createCell(5).setCellValue(prVo.getSubTypeName());
		row.createCell(6).setCellValue(prVo.getEasNo());
		row.createCell(7).setCellValue(prVo.getUnitTypeName());
		row.createCell(8).setCellValue(prVo.getIsDis());
		// The invalid date is written as text using the pattern yyyy-MM-dd hh:mm:ss through
		// DateUtils.formartDate2.
		row.createCell(9).setCellValue(DateUtils.formartDate2(prVo.getInvalidDate(),"yyyy-MM-dd hh:mm:ss"));
		row.createCell(10).setCellValue(prVo.getDisplay());
		k++;
	    }
	}

	try {
	    // The same path\name string is built again below for ExcelUtil.download, so the two must
	    // stay identical.
	    FileOutputStream fout = new FileOutputStream(path + "\\" + name);
	    try {
		wb.write(fout);
	    } finally {
		// Closing in finally releases the file even when wb.write throws.
		fout.close();
	    }
	    ExcelUtil.download(path+"\\" +name, response);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return true;
    }
	
	
	/**
	 * Streams a single-sheet JXL workbook directly into the response without writing a file to
	 * disk. The header sits in row 0 and list element i goes to row i + 1. It returns false if any
	 * step throws, true otherwise.
	 */
	public static boolean exportExcel(HttpServletResponse response,
            List<ProductVo> list, String name) {
        try {
            OutputStream os = response.getOutputStream(); // 取得输出流
            // reset clears any buffered output and headers before the download headers are set;
            // the stream obtained above is still the one written to.
            response.reset(); // 清空输出流
            // The name goes into the attachment header exactly as passed in.
            response.setHeader("Content-disposition", "attachment; filename=" + name); // 设定输出文件头
            response.setContentType("application/vnd.ms-excel;charset=utf-8"); // 定义输出类型
            WritableWorkbook wbook = jxl.Workbook.createWorkbook(os); // 建立excel文件
            String tmptitle = "订购产品明细"; // 标题
            WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称

            wsheet.addCell(new Label(0, 0, "经销商名称"));
            wsheet.addCell(new Label(1, 0, "助记码"));
            wsheet.addCell(new Label(2, 0, "产品编号"));
            wsheet.addCell(new Label(3, 0, "产品名称"));
            wsheet.addCell(new Label(4, 0, "产品类别"));
            wsheet.addCell(new Label(5, 0, "产品子分类"));
            wsheet.addCell(new Label(6, 0, "EAS编码"));
            wsheet.addCell(new Label(7, 0, "单位"));
            wsheet.addCell(new Label(8, 0, "是否分配"));
            wsheet.addCell(new Label(9, 0, "失效日期"));
            wsheet.addCell(new Label(10, 0, "库存可见状态"));
            
            for (int i = 0; i < list.size(); i++) {
                wsheet.addCell(new Label(0, i + 1, list.get(i).getPartnerName()));
                wsheet.addCell(new Label(1, i + 1, list.get(i).getPartnerCode()));
                wsheet.addCell(new Label(2, i + 1, list.get(i).getProdNo()));
                wsheet.addCell(new Label(3, i + 1, list.get(i).getProductName()));
                wsheet.addCell(new Label(4, i + 1, list.get(i).getProdTypeName()));
                wsheet.addCell(new Label(5, i + 1, list.get(i).getSubTypeName()));
                wsheet.addCell(new Label(6, i + 1, list.get(i).getEasNo()));
                wsheet.addCell(new Label(7, i + 1, list.get(i).getUnitTypeName()));
                wsheet.addCell(new Label(8, i + 1, list.get(i).getIsDis()));
                wsheet.addCell(new Label(9, i + 1, DateUtils.formartDate(list.get(i).getInvalidDate(),"yyyy-MM-dd hh:mm:ss")));
                wsheet.addCell(new Label(10, i + 1, list.get(i).getDisplay()));
            }
            // The workbook content is produced by write and finished by close, and only then is
            // the response stream closed.
            wbook.write();
            wbook.close();
            os.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
	
	
}
