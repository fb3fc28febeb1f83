/*
 * Serves the monthly demand forecast accuracy report both as a page and as Excel downloads. list
 * chooses the data and template by whether the current employee is an inner person: others get
 * PredictReportService.customerList, and inner staff get list with company figures. Each export
 * asks the service for one page of Integer.MAX_VALUE rows and turns each PredictExcelDto into a
 * map keyed by column key. It then passes titles, keys, rows and the response to
 * ExcelUtils.exportExcelNew.
 */
package com.garlalin.crm.predictReport;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/predictReport")
public class PredictReportController extends BaseController {

    @Autowired
    PredictReportService predictReportService;
    /**
     * 月度需求预测准确性报表
     * @param model
     * @param con
     * @return
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.GET,RequestMethod.POST})
    public String list(@ModelAttribute("condition") PredictReportCondition con,Model model) {
        Employee em = this.getCurrentEmployee();
        // The condition is put back into the model so the template can read the current filters.
        model.addAttribute("condition",con);
        // Non-inner employees see partner-level rows in customerList.ftl, and inner staff see
        // totallist.ftl.
        if(!em.isInnerPerson()){
            Page page = predictReportService.customerList(con, em, Constant.DEFAULT_ROWS);
            model.addAttribute("page", page);
            return "predictReport/customerList.ftl";
        }else{
            Page page = predictReportService.list(con, em, Constant.DEFAULT_ROWS);
            model.addAttribute("page", page);
            return "predictReport/totallist.ftl";
        }
    }
    @RequestMapping(value = "/listCustomerExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
    public void listCustomerExcel(@ModelAttribute("condition") PredictReportCondition con,Model model, HttpServletResponse response) throws Exception {
        Employee em = this.getCurrentEmployee();
        // Passing Integer.MAX_VALUE as the page size pulls every matching row into a single page
        // held in memory.
        Page page = predictReportService.customerList(con, em, Integer.MAX_VALUE);
        List<PredictExcelDto> dtos = page.getList();
        //做表头
        Map<String,String> titleMap = new LinkedHashMap<>();
        titleMap.put("bigArea","大区");
        titleMap.put("area","区域");
        titleMap.put("partnerNo","经销商编码");
        titleMap.put("partnerName","经销商名称");
        titleMap.put("productNo","产品编码");
        titleMap.put("productName","产品名称");
        titleMap.put("customerQuantity","经销商预测");
        titleMap.put("realQuantity","实际发货");
        titleMap.put("customerRate","预测准确性(%)");
        //做数据
        List<Map<String,Object>> listExcel = new ArrayList<>();
        // Beans.isNotEmpty guards the loop, so with no rows listExcel stays empty.
        if(Beans.isNotEmpty(dtos)){
            for (PredictExcelDto dto : dtos){
                Map<String,Object> itemMap = new HashMap<>();
                // Region, partner and product columns come from Cache lookups inside the DTO
                // getters, not from the report query.
                itemMap.put("bigArea",dto.getBigAreaName());
                itemMap.put("area",dto.getAreaName());
                itemMap.put("partnerNo",dto.getPartnerNo());
                itemMap.put("partnerName",dto.getPartnerName());
                itemMap.put("productNo",dto.getProductNo());
                itemMap.put("productName",dto.getProductName());
                itemMap.put("customerQuantity",dto.getCustomerQuantity());
                itemMap.put("realQuantity",dto.getRealQuantity());
                itemMap.put("customerRate",dto.getCustomerRate());
                listExcel.add(itemMap);
            }

        }
        // Splits titleMap into parallel arrays: titles[i] is the header of the column whose values
        // are read from each row map by pops[i]. For example, titles[0] "大区" pairs with pops[0]
        // "bigArea".
        String[] titles = new String[titleMap.size()];
        String[] pops = new String[titleMap.size()];
        int i = 0;
        for (Map.Entry<String, String> e : titleMap.entrySet()) {
            titles[i] = e.getValue();
            pops[i] = e.getKey();
            i++;
        }
        //导出excel
        ExcelUtils.exportExcelNew("月度需求预测准确率报表-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "月度需求预测准确率报表", ".xlsx", titles,
                listExcel, pops, response);
    }

    @RequestMapping(value = "listExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
    public void listExcel(@ModelAttribute("condition") PredictReportCondition con,Model model, HttpServletResponse response) throws Exception {
        Employee em = this.getCurrentEmployee();
        // Does the same full fetch as the customer export, using the inner-staff list instead of
        // customerList.
        Page page = predictReportService.list(con, em, Integer.MAX_VALUE);
        List<PredictExcelDto> dtos = page.getList();
        //做表头
        Map<String,String> titleMap = new LinkedHashMap<>();
        titleMap.put("productNo","产品编码");
        titleMap.put("productName","产品名称");
        // The productUnit and productSubType keys are filled from getUnitName and getSubTypeName,
        // so the key names differ from the getter names.
        titleMap.put("productUnit","剂型");
        titleMap.put("productSubType","产品类别");
        titleMap.put("companyQuantity","公司预测最终值");
        titleMap.put("companyRate","公司预测准确性(%)");
        titleMap.put("customerQuantity","经销商预测");
        titleMap.put("realQuantity","实际发货量");
        titleMap.put("customerRate","预测准确性(%)");
        //做数据
        List<Map<String,Object>> listExcel = new ArrayList<>();
        if(Beans.isNotEmpty(dtos)){
            for (PredictExcelDto dto : dtos){
                Map<String,Object> itemMap = new HashMap<>();
                itemMap.put("productNo",dto.getProductNo());
                itemMap.put("productName",dto.getProductName());
                itemMap.put("productUnit",dto.getUnitName());
                itemMap.put("productSubType",dto.getSubTypeName());
                itemMap.put("companyQuantity",dto.getCompanyQuantity());
                itemMap.put("companyRate",dto.getCompanyRate());
                itemMap.put("customerQuantity",dto.getCustomerQuantity());
                itemMap.put("realQuantity",dto.getRealQuantity());
                itemMap.put("customerRate",dto.getCustomerRate());
                listExcel.add(itemMap);
            }

        }
        // Uses the same pairing as above: titles[0] "产品编码" goes with pops[0] "productNo".
        String[] titles = new String[titleMap.size()];
        String[] pops = new String[titleMap.size()];
        int i = 0;
        for (Map.Entry<String, String> e : titleMap.entrySet()) {
            titles[i] = e.getValue();
            pops[i] = e.getKey();
            i++;
        }
        //导出excel
        ExcelUtils.exportExcelNew("月度需求预测准确率报表-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "月度需求预测准确率报表", ".xlsx", titles,
                listExcel, pops, response);
    }
}
