/*
 * Serves the staff summary report for the logged-in employee's current partner, both as a paged
 * page and as an Excel download. Each path fetches contacts through EmployeeReportService. Only
 * when any contacts were found does it load four lookup maps (positions, regions, managed
 * partners, shops), keyed by contact id, and copy the joined strings onto each PartnerContact. The
 * paged path hands its result to the employeelist.ftl template. The export path writes an .xls
 * file with Apache POI into a temp subfolder and streams it back through ExcelUtil.download, and a
 * second static exporter writes a JXL workbook straight to the response.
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

/**
 * Mapped under /report, so the handlers answer at /report/employeelist.do and
 * /report/exportExcel.do.
 */
@Controller
@RequestMapping(value = "/report")
public class EmployeeReportController extends BaseController {
    /**
     * Supplies both the contact queries and the four id-to-text lookup maps that fill the report's
     * last columns.
     */
    @Autowired
    EmployeeReportService employeeReportService;

    /**
     * 人员汇总报表
     */
    @RequestMapping(value = "/employeelist.do")
    public String getList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, EmployeeReportCondition condition, Model model) throws Exception {
        // The current employee scopes the whole request: the service reads its id to find the
        // organization used for paging, and its current partner id keys the lookup maps.
        Employee e = getCurrentEmployee();
        Page page = employeeReportService.getReportEmployeePage(condition, pageno, e);
        // The four map queries run only when the page has rows; an empty page goes to the view
        // without them.
        if (page.getList().size() > 0) {
            Map<String, String> positionMap = employeeReportService.getContactPositionMap(e.getCurrentPartner().getId());
            Map<String, String> regionMap = employeeReportService.getContactRegionMap(e.getCurrentPartner().getId());
            Map<String, String> partnerMap = employeeReportService.getContactPartnerMap(e.getCurrentPartner().getId());
            Map<String, String> shopMap = employeeReportService.getContactShopMap(e.getCurrentPartner().getId());
            List<PartnerContact> list = page.getList();
            // Each contact takes its text from every map by its own id; a contact missing from a
            // map gets null for that column.
            for (PartnerContact c : list) {
                c.setPositions(positionMap.get(c.getId()));
                c.setRegions(regionMap.get(c.getId()));
                c.setPartners(partnerMap.get(c.getId()));
                c.setShops(shopMap.get(c.getId()));
            }
        }
        // The view receives the page, the cached employee map, a timestamp of the request time,
        // and the condition so the form can show the active filters.
        model.addAttribute("page", page);
        model.addAttribute("map", Cache.getEmployees());
        model.addAttribute("date", new Timestamp(new Date().getTime()));
        model.addAttribute("condition", condition);
        return "report/employeelist.ftl";
    }

    /**
     * Accepts GET and POST with the same filter fields as the list page, but fetches every
     * matching row rather than one page.
     */
    @RequestMapping(value = "/exportExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void exportExcel(EmployeeReportCondition condition, HttpServletRequest request, HttpServletResponse response) {
        Employee e = getCurrentEmployee();
        String currentPartnerId = e.getCurrentPartner().getId();
        // Here the current partner id itself filters contacts by pOrgId, while the paged list
        // takes its organization id from the employee's EmployeePartner record.
        List<PartnerContact> list = employeeReportService.getReportEmployeeList(condition, currentPartnerId);
        if (list.size() > 0) {
            Map<String, String> positionMap = employeeReportService.getContactPositionMap(currentPartnerId);
            Map<String, String> regionMap = employeeReportService.getContactRegionMap(currentPartnerId);
            Map<String, String> partnerMap = employeeReportService.getContactPartnerMap(currentPartnerId);
            Map<String, String> shopMap = employeeReportService.getContactShopMap(currentPartnerId);
            for (PartnerContact c : list) {
                c.setPositions(positionMap.get(c.getId()));
                c.setRegions(regionMap.get(c.getId()));
                c.setPartners(partnerMap.get(c.getId()));
                c.setShops(shopMap.get(c.getId()));
            }
        }
        // Prefers the container's per-application temp directory, exposed through the standard
        // servlet context attribute, and falls back to the JVM temp directory when that attribute
        // is absent.
        File tempDir = (File) request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
        if (tempDir == null) {
            tempDir = new File(System.getProperty("java.io.tmpdir"));
        }
        // Files go to an employeeexcel subfolder, created together with any missing parent folders
        // on first use.
        File dir = new File(tempDir, "employeeexcel");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file and sheet name is the partner number, a dash, today's date as yyyyMMdd and
        // .xls, so partner P01 gets P01-<yyyyMMdd>.xls; a second export on the same day writes
        // over the same file.
        excels(list, dir.getPath(), e.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
    }

    /**
     * apache poi实现导出excel
     */
    public static boolean excels(List<PartnerContact> list, String path, String name, HttpServletResponse response) {
        // The whole workbook is built in memory before anything is written; the caller's file name
        // doubles as the sheet name.
        HSSFWorkbook wb = new HSSFWorkbook();    //1.创建工作薄
        HSSFSheet sheet = wb.createSheet(name);    //2.创建sheet页,并起名字

        //4.添加表头行数据
        Row row = sheet.createRow(0);
        // Eighteen header cells; each data row below fills the same order, so adding a column
        // means changing this array and vals together.
        String[] names = {"经销商名称", "姓名", "职务", "类型", "性别", "身份证号码", "入职时间", "员工号", "学历", "移动电话",
                "家庭电话", "电子邮件", "QQ", "联系地址", "管理大区/区域", "管理职位", "管理经销商", "管理门店"
        };

        for (int i = 0; i < names.length; i++) {
            row.createCell(i).setCellValue(names[i]);
        }

        //5.根据集合数据添加行
        for (int i = 0; i < list.size(); i++) {
            //1.创建行
            row = sheet.createRow(i + 1);
            // List entry i lands on sheet row i + 1, just below the header row.
            PartnerContact stu = list.get(i);
            // The hire date is formatted as yyyy-MM-dd; the last four entries are the joined
            // strings the controller set from the lookup maps.
            String[] vals = {stu.getPartnerName(), stu.getContactName(), stu.getDutyTypeName(), stu.getPersontypeName(),
                    stu.getSexName(), stu.getIdnumber(), DateUtils.formartDate(stu.getHireDate(), "yyyy-MM-dd"), stu.getNo(),
                    stu.getEducation(), stu.getMobile(), stu.getFamilyphone(), stu.getEmail(), stu.getQq(), stu.getAddress(),
                    stu.getRegions(), stu.getPositions(), stu.getPartners(), stu.getShops()
            };
            for (int j = 0; j < vals.length; j++) {
                //2.每一行创建一个格子
                row.createCell(j).setCellValue(vals[j]);        //3.每个格子添加数据
            }

        }


        // The file is written to disk first, and ExcelUtil.download then streams it from that same
        // path to the response.
        try {
            FileOutputStream fout = new FileOutputStream(path + "\\" + name);
            // The finally block closes the stream even when write throws, so the file handle is
            // released before any download attempt.
            try {
                wb.write(fout);
            } finally {
                fout.close();
            }
            ExcelUtil.download(path + "\\" + name, response);
        } catch (Exception e) {
            // Any failure in writing or downloading is only printed, and the method still returns
            // true.
            e.printStackTrace();
        }

        return true;
    }


    //导出
    public static boolean exportExcel(HttpServletResponse response, List<PartnerContact> list, String name) {
        // Writes a JXL workbook straight to the response without a temp file; its layout has
        // seventeen columns and has no partner-name column, unlike the one excels puts first.
        try {
            OutputStream os = response.getOutputStream();
            // reset clears buffered content and earlier headers, so the attachment disposition and
            // Excel content type set next are the ones sent.
            response.reset();
            response.setHeader("Content-disposition", "attachment; filename=" + name);
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            WritableWorkbook wbook = Workbook.createWorkbook(os);
            String tmptitle = "人员";
            // A single sheet at index 0; Label takes column, row and text, so row 0 is the header.
            WritableSheet wsheet = wbook.createSheet(tmptitle, 0);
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
            // Contact i goes to row i + 1 across columns 0 to 16, in header order.
            for (int i = 0; i < list.size(); i++) {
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
            // The JXL workbook emits its data on write, before close; any exception along the way
            // is printed and the method returns false.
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
