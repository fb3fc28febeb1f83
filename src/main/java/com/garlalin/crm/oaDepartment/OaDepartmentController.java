/*
 * Serves the pages and JSON endpoints that maintain pairings of an OA department with an expense
 * item code: paged listing, view, batch create, edit, delete and Excel export. All reads and
 * writes go through OaDepartmentService. Before an item is shown, exported or validated,
 * cspDepartments fills in its CSP department map. Batch create and edit both run validation, which
 * throws AppException with code "0010" on the first rule that fails.
 */
package com.garlalin.crm.oaDepartment;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.OaDepartmentExpenseItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller()
@RequestMapping("/oaDepartment")
public class OaDepartmentController extends BaseController{
    @Autowired
    OaDepartmentService oaDepartmentService;

    @RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String list(
        @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            OaDepartmentExpenseItem con, Model model){
        // pageno defaults to 1, and con holds filter fields bound from the request parameters;
        // only its non-empty department id, expense code and type code narrow the query.
        Page page = oaDepartmentService.getOaDepartmentExpenseItems(con, pageno);
        List<OaDepartmentExpenseItem> list = page.getList();
        // Each row on the page gets its CSP map filled so the template can show it, at a cost of
        // two extra queries per row.
        for(OaDepartmentExpenseItem ode : list) {
            oaDepartmentService.cspDepartments(ode);
        }
        model.addAttribute("page", page);
        model.addAttribute("condition", con);

        return "oaDepartment/list.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public String add(Model model){

        return "oaDepartment/add.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.POST)
    @ResponseBody
    public Result add(@Valid @RequestBody List<OaDepartmentExpenseItem> oaDepartments, Model model){
        Employee me=getCurrentEmployee();
        // The key is departmentId + "_" + expenseItemCode, for example "D1_E7". It catches a pair
        // repeated inside the submitted batch, while validation separately checks for pairs
        // already stored.
        Map<String, OaDepartmentExpenseItem> oaMap = new HashMap<>();
        for(OaDepartmentExpenseItem oaDepartment : oaDepartments) {
            // Creator data and the organization of the current employee's partner are stamped on
            // each item before validation, so validation sees the complete item.
            oaDepartment.fillInitData(me);
            oaDepartment.setOrgID(me.getCurrentPartner().getOrganizationid());
            if(oaMap.get(oaDepartment.getOaDepartmentId()+"_"+oaDepartment.getExpenseItemCode()) != null) {
                throw new AppException("0010",oaDepartment.getoaDepartmentName()+"+"+oaDepartment.getExpenseItemName()+"不能重复");
            }
            oaMap.put(oaDepartment.getOaDepartmentId()+"_"+oaDepartment.getExpenseItemCode(), oaDepartment);
            validation(oaDepartment);
        }
        // This is reached only when every item has passed. One bad item throws before anything is
        // saved.
        oaDepartmentService.addBatch(oaDepartments);
        return getSuccessResult(null);
    }

    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(String id, Model model){
        OaDepartmentExpenseItem oaDepartmentExpenseItem = oaDepartmentService.getOaDepartmentExpenseItem(id);
        oaDepartmentService.cspDepartments(oaDepartmentExpenseItem);
        model.addAttribute("oaDepartmentExpenseItem", oaDepartmentExpenseItem);
        return "oaDepartment/view.ftl";
    }

    @RequestMapping(value = "/edit.do", method = RequestMethod.GET)
    public String edit(String id, Model model){
        OaDepartmentExpenseItem oaDepartmentExpenseItem = oaDepartmentService.getOaDepartmentExpenseItem(id);
        model.addAttribute("oaDepartmentExpenseItem", oaDepartmentExpenseItem);
        return "oaDepartment/edit.ftl";
    }

    @RequestMapping(value = "/del.do", method = RequestMethod.GET)
    public String del(String id, Model model){
        oaDepartmentService.delteOaDepartmentExpenseItem(id);
        return "redirect:/oaDepartment/list.do";
    }

    @RequestMapping(value = "/edit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result edit(OaDepartmentExpenseItem oaDepartment, Model model){

        // Only four fields are copied from the form onto the stored row, so every other stored
        // field keeps its value; updateLastData then records the current employee as the last
        // editor.
        OaDepartmentExpenseItem oaDepartmentExpenseItem = oaDepartmentService.getOaDepartmentExpenseItem(oaDepartment.getId());

        oaDepartmentExpenseItem.setExpenseItemCode(oaDepartment.getExpenseItemCode());
        oaDepartmentExpenseItem.setPropel(oaDepartment.getPropel());
        oaDepartmentExpenseItem.setDetailedPartner(oaDepartment.getDetailedPartner());
        oaDepartmentExpenseItem.setOaDepartmentId(oaDepartment.getOaDepartmentId());

        oaDepartmentExpenseItem.updateLastData(getCurrentEmployee());
        // Validation runs after the copy so that its checks apply to the new department and
        // expense code.
        validation(oaDepartmentExpenseItem);
        oaDepartmentService.update(oaDepartmentExpenseItem);

        return getSuccessResult(null);
    }

    /**
     * Reuses the list query with the item itself as the filter (department id, expense code and
     * type code if set) and asks for page 0. It returns true when the first match has a different
     * id. Example: a new item with no id that matches a stored row gives true, while row "A" whose
     * first match is "A" itself gives false.
     */
    public Boolean isExists(OaDepartmentExpenseItem oaDepartmentExpense){
        List<OaDepartmentExpenseItem> list = oaDepartmentService.getOaDepartmentExpenseItems(oaDepartmentExpense, 0).getList();
        if(list.size() > 0 && !list.get(0).getId().equals(oaDepartmentExpense.getId())){
            return true;
        }
        return false;
    }
    /**
     * The checks run in order and the first one that fails throws. The CSP lookup and the
     * existence query therefore run only when both the department id and the expense code are
     * present.
     */
    public void validation(OaDepartmentExpenseItem oaDepartmentExpense){
        if(Beans.isEmpty(oaDepartmentExpense.getOaDepartmentId())){
            throw new AppException("0010","部门不能为空");
        } else if(Beans.isEmpty(oaDepartmentExpense.getExpenseItemCode())){
            throw new AppException("0010","费用项目不能为空");
        } else {
            // This call fills the CSP map that the next check reads; an empty map means no Region
            // or ChannelType row is linked to the department.
            oaDepartmentService.cspDepartments(oaDepartmentExpense);
            if(Beans.isEmpty(oaDepartmentExpense.getCspDepartments())){
                throw new AppException("0010","部门："+oaDepartmentExpense.getoaDepartmentName()+"在CSP部门中没有对应关系");
            }
            if(isExists(oaDepartmentExpense)){
                throw new AppException("0010","部门："+oaDepartmentExpense.getoaDepartmentName()+",费用项目："+oaDepartmentExpense.getExpenseItemName()+"在系统中已存在");
            }
        }
    }

    @RequestMapping(value = "/exportExcel.do", method = RequestMethod.GET)
    public void exportPredictProductExcel(String configId, HttpServletResponse response) throws Exception {
        // The export takes every row, unfiltered and unpaged, newest first.
        List<OaDepartmentExpenseItem> oaDepartmentExpenseItems = oaDepartmentService.getOaDepartmentExpenseItems();
        // LinkedHashMap keeps insertion order, so the column order in the sheet follows these
        // puts. Each key must match a key used in itemMap below.
        Map<String, String> titleNameMap = new LinkedHashMap<>();
        titleNameMap.put("oaDepartmentName","部门");
        titleNameMap.put("cspDepartmentNames","CSP部门");
        titleNameMap.put("typeName","会计科目");
        titleNameMap.put("typeCode","会计科目编码");
        titleNameMap.put("expenseItemName","预算科目");
        titleNameMap.put("expenseItemCode","预算项目编码");
        titleNameMap.put("propelName","是否推送OA");
        titleNameMap.put("detailedPartnerName","是否细化到经销商");
        titleNameMap.put("createDt","创建时间");
        titleNameMap.put("creatorName","创建人");

        List<Map<String, Object>> listExcel = new ArrayList<>();
        for(OaDepartmentExpenseItem ode : oaDepartmentExpenseItems){
            oaDepartmentService.cspDepartments(ode);
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("oaDepartmentName",ode.getoaDepartmentName());
            itemMap.put("cspDepartmentNames",ode.getCspDepartmentNames());
            itemMap.put("typeName",ode.getTypeName());
            itemMap.put("typeCode",ode.getType());
            itemMap.put("expenseItemName",ode.getExpenseItemName());
            itemMap.put("expenseItemCode",ode.getExpenseItemCode());
            itemMap.put("propelName",ode.getPropelName());
            itemMap.put("detailedPartnerName",ode.getDetailedPartnerName());
            // The creation time is written as a date only, for example 2020-01-31.
            itemMap.put("createDt", DateUtils.formartDate(ode.getCreateDt(), "yyyy-MM-dd"));
            itemMap.put("creatorName",ode.getCreatorName());
            listExcel.add(itemMap);
        }

        // The map is split into parallel arrays with the same index: titles[i] is the header text
        // and pop[i] is the key looked up in each row map.
        String[] titles = new String[titleNameMap.size()];
        String[] pop = new String[titleNameMap.size()];

        int i = 0;
        for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
            titles[i] = e.getValue();
            pop[i] = e.getKey();
            i++;
        }

        // The current date and time to the second are appended to the export name, so repeated
        // exports get distinct names.
        ExcelUtils.exportExcelNew("部门匹配预算项目表 -" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss"), "需求预测计划(产品总量)", ".xls", titles, listExcel, pop, response);
    }
}
