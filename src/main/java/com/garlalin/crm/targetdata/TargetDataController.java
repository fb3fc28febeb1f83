/*
 * Serves the target-data pages under /targetdata: a year-filtered paged list, a batch-edit grid
 * fed by JSON endpoints, two Excel upload flows, deletion by id, and an Excel export. Handlers
 * start from the current employee, whose current partner id and user id scope the
 * TargetDataCondition before it reaches TargetDataService. Upload handlers store the request's
 * files with uploadFile and read rows with ExcelHandle.readExcel. The service then validates those
 * rows into a list the caller supplies. The outcome goes back through common/iframeRtn.ftl as a
 * JSON-encoded Result string. For add.do, rows are written only when validation returns no
 * messages, and they are matched against existing records collected by initMap.
 */
package com.garlalin.crm.targetdata;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.entity.TargetDataItem;
import com.garlalin.crm.targetdatae.TargetDataeService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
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

@Controller
@RequestMapping("/targetdata")
public class TargetDataController extends BaseController {

    @Autowired
    TargetDataService service;

    @Autowired
    TargetDataeService targetDataeService;



    @RequestMapping(value="/list.do", method={RequestMethod.GET,RequestMethod.POST})
    public String list(@RequestParam(value="pageno", required=false, defaultValue="1")int pageno,TargetDataCondition condition,Model model,HttpServletRequest request)throws Exception{



        Employee e = getCurrentEmployee();
        // Partner and user ids come from the logged-in employee and are set after request binding,
        // so any values sent for them in the request are replaced.
        condition.setPartnerId(e.getCurrentPartner().getId());

        // When no year is given, the current year is used, so the list opens on this year's
        // targets.
        if (condition.getYear() == null) {
            condition.setYear((long) DateUtils.getYear()) ;

        }
        condition.setUserId(e.getId());
        // Inner persons get "false" and everyone else gets "true"; the view receives the flag as a
        // string, not a boolean.
        if (e.isInnerPerson()){

            model.addAttribute("hidd","false");
        }else {
            model.addAttribute("hidd","true");
        }
        Page page = service.getNewTargetDatas(e, condition);

        model.addAttribute("page", page);
        model.addAttribute("condition", condition);
        model.addAttribute("date", new Timestamp(new java.util.Date().getTime()));

        return "targetdata/list.ftl";
    }

    /**
     * 编辑
     */
    @RequestMapping(value = "batchedit.do", method = RequestMethod.GET)
    public String editsGet( Model model) {

        Employee em = getCurrentEmployee();

        if (em.isInnerPerson()){

            model.addAttribute("hidd","false");
        }else {
            model.addAttribute("hidd","true");
        }
        return "targetdata/batchedit.ftl";
    }

    @RequestMapping(value = "/editTarget.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public Page editGifts(TargetDataCondition condition, int pageno) {
        Employee e = getCurrentEmployee();
        condition.setPartnerId(e.getCurrentPartner().getId());
        condition.setUserId(e.getId());
        return service.getPage(e.getCurrentPartner().getId(), pageno, condition);
    }

    @RequestMapping(value = "/editTarget.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editPostGrd(@Valid @RequestBody TargetDataCondition wrap) throws Exception {
        Employee me = getCurrentEmployee();
        String delIds = wrap.getDelIds();
        List<TargetData> targetData = wrap.getTargetData();
        service.update(targetData,delIds,me);

        return getSuccessResult(null);
    }

    @RequestMapping(value = "/addItem.do", method = RequestMethod.GET)
    public String addItem(Model model, HttpServletRequest request) throws Exception {

        model.addAttribute("date",DateUtils.formartDate(new Date(),"yyyy"));
        return "targetdata/addItem.ftl";
    }

    @RequestMapping(value = "/addItem.do", method = RequestMethod.POST)
    public
    String addItemPost(Long year,  Model model, HttpServletRequest request) {

        String rtn = null;
        String url = "";
        // Only the first uploaded file is read; with no upload the path stays "" and is still
        // passed to the reader.
        List<IUploadFile> filelist = uploadFile(request, "targetdata");
        if (filelist.size() > 0) {

            url = filelist.get(0).getRealPath();
        }

        List<TargetDataItem> list = new ArrayList<>();

        List<AdjustStockUtil> msglist = getFileReadyExcelItem(year, list, url);

        // There are three outcomes: validation messages, rows with no messages, or neither. Only
        // the last is an error, and its text names the file.
        if (list.size() > 0 || msglist.size() > 0) {
            if (msglist.size() > 0) {

                // Validation messages are sent inside a success result as a nested JSON string, so
                // the page must check the content to tell failure from "true:".
                rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));

                model.addAttribute("rtn", rtn);
                return "common/iframeRtn.ftl";
            } else {
                rtn = JSON.toJSONString(getSuccessResult("true:"));

                model.addAttribute("rtn", rtn);
                return "common/iframeRtn.ftl";
            }
        } else {
            rtn = JSON.toJSONString(getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "") + " 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }


    }


    /**
     * The list argument is an out-parameter that the service fills. Reading and validation happen
     * inside saveAndValidateItem, and this method adds no write of its own.
     */
    public List<AdjustStockUtil> getFileReadyExcelItem(Long year, List<TargetDataItem> list, String url) {

        Employee emp = getCurrentEmployee();

        java.util.List<List<Object>> readExcelList = new LinkedList<List<Object>>();

        readExcelList = ExcelHandle.readExcel(url);


        List<AdjustStockUtil> msglist = service.saveAndValidateItem(year, readExcelList, emp, list);

        return msglist;
    }


    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public
    String addGet(Model model, HttpServletRequest request) throws Exception {
        model.addAttribute("date", DateUtils.formartDate(new Date(), "yyyy"));
        return "targetdata/add.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.POST)
    public
    String addPost(Long year, Model model, HttpServletRequest request) {

        String rtn = null;
        String url = "";
        List<IUploadFile> filelist = uploadFile(request, "targetdata");
        if (filelist.size() > 0) {

            url = filelist.get(0).getRealPath();
        }

        List<TargetData> list = new ArrayList<>();
        // The validate call fills the list with parsed rows and returns any messages, without
        // writing anything.
        List<AdjustStockUtil> msglist = getFileReadyExcel(year, list, url);

        if (list.size() > 0 || msglist.size() > 0) {
            if (msglist.size() > 0) {
                rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
                model.addAttribute("rtn", rtn);
                return "common/iframeRtn.ftl";
            } else {

                // This point is reached only when no messages came back, so a file with any
                // invalid row writes nothing.
                Employee me = getCurrentEmployee();
                Map<String, TargetData> map = new HashMap<>();
                // The map is built from existing records for the same partner and year, so update
                // can look up which parsed rows already exist.
                initMap(map, year, me);//初始化map

                service.update(list, year, me, map);
                rtn = JSON.toJSONString(getSuccessResult("true:"));
                model.addAttribute("rtn", rtn);
                return "common/iframeRtn.ftl";
            }
        } else {
            rtn = JSON.toJSONString(getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "") + " 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }


    }



    /**
     * 初始化map
     *
     * @param map
     * @param year
     * @param e
     */
    private void initMap(Map<String, TargetData> map, Long year, Employee e) {
        // Keys join type, year, applyer id and brand with no separator; type "B", year 7, applyer
        // 12 and brand "K" give "B712K". A later record with an equal key replaces the earlier one
        // in the map.
        List<TargetData> datas = service.getList(e.getCurrentPartner()
                .getId(), year);
        for (TargetData t : datas) {

            map.put(t.getType() + t.getYear().toString() + t.getApplyerId()
                    + t.getBrand(), t);

        }
    }


    @RequestMapping(value = "/delete.do", method = RequestMethod.GET)
    public String deleteGet(String id, Model model, HttpServletRequest request) {
        // Deletes by the raw id string and then redirects to the list, which falls back to its
        // default year and first page.
        service.delete(id);
        return "redirect:/targetdata/list.do";
    }

    /**
     * Works like getFileReadyExcelItem but calls validate, which only parses and checks rows,
     * leaving the write to addPost.
     */
    List<AdjustStockUtil> getFileReadyExcel(Long year, List<TargetData> list, String url) {

        Employee emp = getCurrentEmployee();

        java.util.List<List<Object>> readExcelList = new LinkedList<List<Object>>();

        readExcelList = ExcelHandle.readExcel(url);

        List<AdjustStockUtil> msglist = service.validate(year, readExcelList, emp, list);

        return msglist;
    }


    @RequestMapping(value = "/listExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void excel(TargetDataCondition condition, HttpServletRequest request, HttpServletResponse response) {

        Employee e = getCurrentEmployee();
        condition.setPartnerId(e.getCurrentPartner().getId());
        // These are the same scoping and year default as the list, so the export matches what the
        // list shows for the same filters.
        if (condition.getYear() == null) {
            condition.setYear((long) DateUtils.getYear());

        }
        condition.setUserId(e.getId());


        // A row size of Integer.MAX_VALUE makes the single returned page hold every matching row.
        condition.setRowsize(Integer.MAX_VALUE);

        List<TargetData> list = service.getNewTargetDatas(e, condition).getList();
        // The export is staged in a "target" folder under the web application's root path, which
        // is created on first use.
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name carries today's date as yyyyMMdd, and service.excels is given the response
        // so it can send the file.
        service.excels(list, dir.getPath(), "客户完成值报表-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
    }
}
