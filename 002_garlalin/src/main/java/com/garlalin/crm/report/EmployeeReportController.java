/*
 * Serves the employee report under /report, both as a paged HTML list and as an Excel download.
 * Each path fetches PartnerContact rows from EmployeeReportService, then fills each contact's
 * positions, regions, partners and shops from four maps keyed by contact id and loaded for the
 * current employee's partner. The export writes an 18-column .xls with POI into a folder under the
 * web root and hands that file to ExcelUtil.download. A second static writer uses jxl to stream a
 * 17-column sheet, without the partner-name column, straight into the response.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

@Controller
@RequestMapping("/report")
public class EmployeeReportController extends BaseController {

	/**
	 * Supplies the report rows and the four per-contact lookup maps that both handlers use.
	 */
	@Autowired
	EmployeeReportService employeeReportService;

	@RequestMapping("/employeelist.do")
	public String getList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, EmployeeReportCondition condition,
			Model model) throws Exception {

		// The current employee scopes the page query and also gives the partner id for the lookup
		// maps.
		Employee e = getCurrentEmployee();
		Page page = employeeReportService.getReportEmployeePage(condition, pageno, e);
		// 获得岗位\管理大区\管理经销商\管理门店
		if (page.getList().size() > 0) {
			// The maps load only when the page has rows; a contact id missing from a map sets that
			// field to null.
			Map<String, String> positionMap = employeeReportService.getContactPositionMap(e.getCurrentPartner().getId());
			Map<String, String> regionMap = employeeReportService.getContactRegionMap(e.getCurrentPartner().getId());
			Map<String, String> partnerMap = employeeReportService.getContactPartnerMap(e.getCurrentPartner().getId());
			Map<String, String> shopMap = employeeReportService.getContactShopMap(e.getCurrentPartner().getId());
			List<PartnerContact> list = page.getList();
			// The contacts are changed in place, so the page put on the model already carries the
			// filled-in fields.
			for (PartnerContact contact : list) {
				contact.setPositions(positionMap.get(contact.getId()));
				contact.setRegions(regionMap.get(contact.getId()));
				contact.setPartners(partnerMap.get(contact.getId()));
				contact.setShops(shopMap.get(contact.getId()));
			}
		}
		model.addAttribute("page", page);

		// The employee cache is exposed to the template under the key "map".
		model.addAttribute("map", Cache.getEmployees());

		// The render time, taken at request time.
		model.addAttribute("date", new Timestamp(new Date().getTime()));

		model.addAttribute("condition", condition);

		return "report/employeelist.ftl";
	}

	/**
	 * 导出excel表格
	 */
	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(EmployeeReportCondition condition, HttpServletRequest request, HttpServletResponse response) {
		// Unlike getList, the list is fetched unpaged and from the condition alone, but the lookup
		// maps still come from the current employee's partner.
		Employee e = getCurrentEmployee();
		List<PartnerContact> list = employeeReportService.getReportEmployeeList(condition);
		// An empty list skips the map lookups, and excels still writes a file holding only the
		// header row.
		if (list.size() > 0) {
			Map<String, String> positionMap = employeeReportService.getContactPositionMap(e.getCurrentPartner().getId());
			Map<String, String> regionMap = employeeReportService.getContactRegionMap(e.getCurrentPartner().getId());
			Map<String, String> partnerMap = employeeReportService.getContactPartnerMap(e.getCurrentPartner().getId());
			Map<String, String> shopMap = employeeReportService.getContactShopMap(e.getCurrentPartner().getId());
			for (PartnerContact contact : list) {
				contact.setPositions(positionMap.get(contact.getId()));
				contact.setRegions(regionMap.get(contact.getId()));
				contact.setPartners(partnerMap.get(contact.getId()));
				contact.setShops(shopMap.get(contact.getId()));
			}
		}
		// The folder "employeeexcel" under the web app's real root path is created on first use;
		// mkdirs also makes any missing parents.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "employeeexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the partner number, a hyphen and today as yyyyMMdd, so partner number
		// A7 gives "A7-" plus eight digits plus ".xls"; a second export on the same day reuses
		// that name.
		excels(list, dir.getPath(), e.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls",
				response);
	}

	// 人员信息导出POI
	public static boolean excels(List<PartnerContact> list, String path, String name, HttpServletResponse response) {
		// 创建workbook对象 目前为空
		HSSFWorkbook wb = new HSSFWorkbook();
		// 创建表格sheet
		HSSFSheet sheet = wb.createSheet(name);
		// 创建第一行数据
		Row row = sheet.createRow(0);
		// Header cells are placed by array index, so this order must stay matched one-to-one with
		// the vals array below.
		String[] names = { "经销商名称", "姓名", "职务", "类型", "性别", "身份证号码", "入职时间", "员工号", "学历", "移动电话", "家庭电话", "电子邮件", "QQ", "联系地址",
				"管理大区/区域", "管理职位", "管理经销商", "管理门店" };
		// 在行中生成字段名
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// 往字段中添加人员信息
		for (int i = 0; i < list.size(); i++) {
			// Data starts at row 1 because row 0 holds the headers; list entry 0 goes to sheet row
			// 1.
			row = sheet.createRow(i + 1);
			// 得到一个人的信息
			PartnerContact stu = list.get(i);
			// 在一行中插入一个人的信息
			String[] vals = { stu.getPartnerName(), stu.getContactName(), stu.getDutyTypeName(), stu.getPersontypeName(), stu.getSexName(),
					stu.getIdnumber(), DateUtils.formartDate(stu.getHireDate(), "yyyy-MM-dd"), stu.getNo(), stu.getEducation(), stu.getMobile(),
					stu.getFamilyphone(), stu.getEmail(), stu.getQq(), stu.getAddress(),stu.getRegions(),stu.getPositions(),stu.getPartners(),stu.getShops()};
			// Each value goes into the column with the same index as its header name.
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		try {
			// The file path joins the folder and name with a backslash; the sheet was given the
			// same name as the file.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			try {
				// The stream is closed in finally so the file handle is released even when write
				// throws.
				wb.write(fout);
			} finally {
				fout.close();
			}
			// This runs only after the file is fully written and closed, because any exception
			// above jumps straight to the catch.
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is true in every case; a failure shows only as a printed stack trace.
		return true;
	}

	// 人员信息导出
	public static boolean exportExcel(HttpServletResponse response, List<PartnerContact> list, String name) {
		// Writes a jxl workbook directly to the response stream with no file on disk.
		try {
			OutputStream os = response.getOutputStream();
			// reset clears any buffered output and headers set so far before the attachment
			// headers are set; the stream fetched just before is the one written to.
			response.reset();
			// The name goes into the Content-disposition header as given.
			response.setHeader("Content-disposition", "attachment; filename=" + name + "");
			response.setContentType("application/vnd.ms-excel;charset=utf-8");

			WritableWorkbook wbook = Workbook.createWorkbook(os); // 建立excel文件
			String tmptitle = "人员"; // 标题
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0); // sheet名称

			// 设置excel标题
			wsheet.addCell(new Label(0, 0, "姓名"));
			wsheet.addCell(new Label(1, 0, "职务"));
			wsheet.addCell(new Label(2, 0, "类型 "));
			wsheet.addCell(new Label(3, 0, "性别"));
			wsheet.addCell(new Label(4, 0, "身份证号码"));
			wsheet.addCell(new Label(5, 0, "入职时间"));
			wsheet.addCell(new Label(6, 0, "员工号"));
			wsheet.addCell(new Label(7, 0, "学历"));
			wsheet.addCell(new Label(8, 0, "移动电话"));
			wsheet.addCell(new Label(9, 0, "家庭电话"));
			wsheet.addCell(new Label(10, 0, "电子邮件"));
			wsheet.addCell(new Label(11, 0, "QQ"));
			wsheet.addCell(new Label(12, 0, "联系地址"));
			wsheet.addCell(new Label(13, 0, "管理大区/区域"));
			wsheet.addCell(new Label(14, 0, "管理职位"));
			wsheet.addCell(new Label(15, 0, "管理经销商"));
			wsheet.addCell(new Label(16, 0, "管理门店"));
			// 依次输入excel的数据
			for (int i = 0; i < list.size(); i++) {
				// Row i+1 holds list entry i; columns 0 to 16 follow the header order set above.
				wsheet.addCell(new Label(0, i + 1, list.get(i).getContactName()));
				wsheet.addCell(new Label(1, i + 1, list.get(i).getDutyTypeName()));
				wsheet.addCell(new Label(2, i + 1, list.get(i).getPersontypeName()));
				wsheet.addCell(new Label(3, i + 1, list.get(i).getSexName()));
				wsheet.addCell(new Label(4, i + 1, list.get(i).getIdnumber()));
				wsheet.addCell(new Label(5, i + 1, DateUtils.formartDate(list.get(i).getHireDate(), "yyyy-MM-dd")));
				wsheet.addCell(new Label(6, i + 1, list.get(i).getNo()));
				wsheet.addCell(new Label(7, i + 1, list.get(i).getEducation()));
				wsheet.addCell(new Label(8, i + 1, list.get(i).getMobile()));
				wsheet.addCell(new Label(9, i + 1, list.get(i).getFamilyphone()));
				wsheet.addCell(new Label(10, i + 1, list.get(i).getEmail()));
				wsheet.addCell(new Label(11, i + 1, list.get(i).getQq()));
				wsheet.addCell(new Label(12, i + 1, list.get(i).getAddress()));
				wsheet.addCell(new Label(13, i + 1, list.get(i).getRegions()));
				wsheet.addCell(new Label(14, i + 1, list.get(i).getPositions()));
				wsheet.addCell(new Label(15, i + 1, list.get(i).getPartners()));
				wsheet.addCell(new Label(16, i + 1, list.get(i).getShops()));
			}
			// 写进文档
			wbook.write();
			// 关闭文档
			wbook.close();
			// 关闭输出流
			os.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// False is returned only when an exception occurs; the close calls in the try are then
			// skipped.
			return false;
		}
	}
}
