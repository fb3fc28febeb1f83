/*
 * Spring MVC controller under /target that serves sales-target pages, JSON queries, Excel exports
 * and edits, passing the current employee to TargetService on every query. Most report views come
 * in threes: a GET that prepares an empty page with a years list and the hidd flag, a POST that
 * renders a FreeMarker template with the result list both as objects and as a JSON string, and a
 * @ResponseBody variant returning the data directly. setAllTarget merges six separately queried
 * target levels into one ordered list, and TargetToViewEx flattens that list into rows for the
 * Excel report. getTargetRate splits an annual amount into twelve monthly amounts using a
 * per-partner rate record from TargetRateService.
 */
package com.garlalin.crm.target;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetRate;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.targetrate.TargetRateService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

/**
 * 销售目标
 */
@Controller
@RequestMapping("/target")
public class TargetController extends BaseController {
	/**
	 * Injected service behind every query, list, export and update in this controller; none of the
	 * handlers keeps state of its own between requests.
	 */
	@Autowired
	TargetService targetService;
	/**
	 * Used only by getTargetRate to look up the monthly percentage record for the current partner,
	 * year, channel type and target type.
	 */
	@Autowired
	TargetRateService targetRateService;
    /**
     * 页面初始化
     * 
     * @param model
     *            页面Model
     * @return 页面跳转地址
     */
    @RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.GET)
    public String query(Model model) {
        // The GET handler only prepares the search form; no query runs until the form posts back
        // to the same URL.
        setYears(model);
        Employee emp = getCurrentEmployee();
        // The hidd attribute is "false" for an employee whose isInnerPerson() is true and "true"
        // otherwise; several other GET handlers repeat this same check.
        if (emp.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        return "target/queryByCustomer2.ftl";
    }

    /**
     * Fills the "years" model attribute used by the year selectors in the templates.
     */
    private void setYears(Model model) {
        Calendar c = Calendar.getInstance();
        int j = c.get(Calendar.YEAR);
        List<Integer> years = new ArrayList<Integer>();
        // j is incremented before each add, so the list holds the current calendar year plus one
        // through plus five, and the current year itself is never offered.
        for (int i = 0; i < 5; i++) {
            j++;
            years.add(j);
        }
        model.addAttribute("years", years);
    }

    /**
     * Form POST for the customer report; pageNo and rowsize fall back to 1 and 20 when the request
     * omits them.
     */
    @RequestMapping(value = "/queryByCustomer.do", method = RequestMethod.POST)
    public String query(TargetCondition condition, Model model, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        // An empty year becomes the current year before the query, so the service never receives a
        // blank year from this handler.
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }
        // The same page list goes to the model twice: as objects for the template and as a
        // fastjson string under "datas" for script use on the page.
        Page page = targetService.queryByCustomer(condition, emp, pageNo, rowsize);
        List<TargetWrap> list = page.getList();
        model.addAttribute("datas", JSON.toJSONString(list));
        model.addAttribute("list", list);
        // The condition sent back to the page holds the same year that the query used.
        model.addAttribute("condition", condition);
        return "target/queryByCustomer2.ftl";
    }

    /**
     * JSON endpoint for the customer report; it reads the page number from the lower-case request
     * parameter pageno and returns the whole Page, including whatever paging data the service put
     * in it.
     */
    @RequestMapping("/newQueryByCustomer.do")
    @ResponseBody
    public Page query(TargetCondition condition, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        Employee emp = this.getCurrentEmployee();
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }
        Page page = targetService.queryByCustomer(condition, emp, pageno, rowsize);
        return page;
    }

    /**
     * Exports the customer report using the same paging parameters as the query, so with the
     * defaults (page 1, 20 rows) the file holds only those 20 rows unless the caller sends a
     * larger rowsize.
     */
    @RequestMapping(value = "/exportCustomer.do", method = RequestMethod.POST)
    public void exportCustomer(TargetCondition condition, HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        Employee emp = this.getCurrentEmployee();
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }
        Page page = targetService.queryByCustomer(condition, emp, pageNo, rowsize);
        List<TargetWrap> list = page.getList();
        // Exports are written under a "target" directory at the web application's real root path,
        // created with mkdirs on first use.
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current partner's number, a hyphen, today's date as yyyyMMdd and
        // ".xls"; two exports by the same partner on the same day therefore get the same name.
        TargetService.exportCustomer(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
    }

    /**
     * GET form for the big-area report, prepared the same way as the customer form.
     */
    @RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.GET)
    public String queryBigarea(Model model) {
        setYears(model);
        Employee em = getCurrentEmployee();
        if (em.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        return "target/queryByBigarea.ftl";
    }

    /**
     * Unlike the customer handlers, this POST passes the condition on without filling in a default
     * year, and puts it in the model before the query runs.
     */
    @RequestMapping(value = "/queryByBigarea.do", method = RequestMethod.POST)
    public String queryBigarea(TargetCondition condition, Model model, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        setYears(model);
        model.addAttribute("condition", condition);
        Employee emp = this.getCurrentEmployee();
        Page page = targetService.queryByBigarea(condition, emp, pageNo, rowsize);
        List<TargetWrap> list = page.getList();
        model.addAttribute("list", list);
        model.addAttribute("datas", JSON.toJSONString(list));
        page = new Page();
        page.setList(list);
        return "target/queryByBigarea.ftl";
    }

    /**
     * JSON variant of the big-area report; like its form counterpart it does not default the year.
     */
    @RequestMapping("/newQueryByBigarea.do")
    @ResponseBody
    public Page queryBigarea(TargetCondition condition, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        Employee emp = this.getCurrentEmployee();
        Page page = targetService.queryByBigarea(condition, emp, pageno, rowsize);
        return page;
    }

    /**
     * GET form for the salesman report, prepared the same way as the other report forms.
     */
    @RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.GET)
    public String queryBySalesman(Model model) {
        setYears(model);
        Employee em = getCurrentEmployee();
        if (em.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        return "target/queryBySalesman.ftl";
    }

    /**
     * Form POST for the salesman report; the result list is exposed both as objects and as a JSON
     * string, and no default year is set.
     */
    @RequestMapping(value = "/queryBySalesman.do", method = RequestMethod.POST)
    public String queryBySalesman(TargetCondition condition, Model model, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        setYears(model);
        model.addAttribute("condition", condition);
        Employee emp = getCurrentEmployee();
        Page page = targetService.queryBySalesman(condition, emp, pageNo, rowsize);
        List<TargetWrap> list = page.getList();
        model.addAttribute("list", list);
        model.addAttribute("datas", JSON.toJSONString(list));
        return "target/queryBySalesman.ftl";
    }

    /**
     * This JSON variant binds the request parameter named pageNo (capital N) into pageno, while
     * newQueryByCustomer and newQueryByBigarea read pageno; a client must send the name that
     * matches the endpoint.
     */
    @RequestMapping("/newQueryBySalesman.do")
    @ResponseBody
    public Page queryBySalesman(TargetCondition condition, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageno, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        Employee emp = this.getCurrentEmployee();
        Page page = targetService.queryBySalesman(condition, emp, pageno, rowsize);
        return page;
    }

    /**
     * This GET does not call setYears. Instead, it seeds a condition whose year is the current
     * year, so the page opens with that year preselected.
     */
    @RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.GET)
    public String queryByAllTarget(Model model) {
        Employee em = getCurrentEmployee();
        if (em.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        TargetCondition con = new TargetCondition();
        con.setYear(String.valueOf(DateUtils.getYear()));
        model.addAttribute("condition", con);
        return "target/queryByAllTarget.ftl";
    }

    /**
     * Form POST for the combined report; the merged list comes from setAllTarget rather than from
     * a single service page.
     */
    @RequestMapping(value = "/queryByAllTarget.do", method = RequestMethod.POST)
    public String queryByAllTarget(TargetCondition condition, Model model, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }
        // pageNo and rowsize are handed unchanged to each of the six level queries in
        // setAllTarget, so every level is paged on its own before merging.
        List<TargetWrap> listNew = this.setAllTarget(condition, emp, pageNo, rowsize);
        model.addAttribute("datas", JSON.toJSONString(listNew));
        model.addAttribute("list", listNew);
        model.addAttribute("condition", condition);
        return "target/queryByAllTarget.ftl";
    }

    /**
     * JSON variant of the combined report; it ignores the rowsize it receives.
     */
    @RequestMapping("/newQueryByAllTarget.do")
    @ResponseBody
    public List<TargetWrap> queryByAllTarget(TargetCondition condition, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        Employee emp = this.getCurrentEmployee();
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }
        // Integer.MAX_VALUE is passed as the row count to every level query, so the
        // caller-supplied rowsize has no effect here.
        List<TargetWrap> listNew = this.setAllTarget(condition, emp, pageno, Integer.MAX_VALUE);
        return listNew;
    }

    /**
     * Opens the batch person-target editor; only the years list is prepared, and the incoming
     * condition is not used.
     */
    @RequestMapping(value = "/batchEditPersonTarget.do", method = RequestMethod.GET)
    public String batch_person(TargetCondition condition, Model model) {
        setYears(model);
        return "target/batchPersonTarget.ftl";
    }

    /**
     * Returns the person-target page as JSON for the current employee; the Model parameter is not
     * used.
     */
    @RequestMapping(value = "/getPersonTargetPage.do", method = RequestMethod.GET)
    @ResponseBody
    public Page getTargetPage2(TargetCondition condition, Model model) {
        Employee emp = this.getCurrentEmployee();
        return targetService.getTargetPageByPerson(condition, emp);
    }

    /**
     * Renders the person-target list for both GET and POST, echoing the condition back so the
     * template can redisplay the filters.
     */
    @RequestMapping(value = { "/personList.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String list2(TargetCondition condition, Model model) {
        model.addAttribute("condition", condition);
        Employee emp = this.getCurrentEmployee();
        Page page = targetService.getTargetPageByPerson(condition, emp);
        model.addAttribute("page", page);
        return "target/viewPersonList.ftl";
    }

    /**
     * Exports the person targets as a full list (getTargetListByPerson, not the paged query) into
     * the shared "target" directory, using the same partner-and-date file name scheme as
     * exportCustomer.
     */
    @RequestMapping(value = { "/personListExcel.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public void personListExcel(TargetCondition condition, Model model, HttpServletRequest request, HttpServletResponse response) {
        model.addAttribute("condition", condition);
        Employee emp = this.getCurrentEmployee();
        List<Target> list = targetService.getTargetListByPerson(condition, emp);
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        TargetService.excelsPerson(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
    }

    /**
     * Renders the customer-target list page with the years list, the hidd flag and the condition
     * echoed back.
     */
    @RequestMapping(value = { "/customerList.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String list(TargetCondition condition, Model model) {
        setYears(model);
        model.addAttribute("condition", condition);
        Employee emp = this.getCurrentEmployee();
        if (emp.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        Page page = targetService.getTargetPageByCustomer(condition, emp);
        model.addAttribute("page", page);
        return "target/viewCustomerList.ftl";
    }

    /**
     * Exports every customer target matching the condition via TargetService.excels; setYears
     * fills a model that no view renders because the response is written directly.
     */
    @RequestMapping(value = { "/customerListExcel.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public void excel(TargetCondition condition, Model model, HttpServletRequest request, HttpServletResponse response) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        List<Target> list = targetService.getTargetListByCustomer(condition, emp);
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        TargetService.excels(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
    }

    @RequestMapping(value = { "/editTarget.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Result edit_post_grd(@Valid @RequestBody TargetCondition condition) throws Exception {
        Employee me = this.getCurrentEmployee();
        String delIds = condition.getDelIds();
        List<Target> targetList = condition.getTargetList();
        targetService.update(targetList, delIds, me);
        return this.getSuccessResult(null);
    }

    /**
     * Same contract as editTarget.do, but routed to updatePersonTarget for person-level targets.
     */
    @RequestMapping(value = { "/editPersonTarget.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public Result editPersonTarget(@Valid @RequestBody TargetCondition condition) throws Exception {
        Employee me = this.getCurrentEmployee();
        String delIds = condition.getDelIds();
        List<Target> targetList = condition.getTargetList();
        targetService.updatePersonTarget(targetList, delIds, me);
        return this.getSuccessResult(null);
    }

    /**
     * Opens the batch customer-target editor with the years list and the hidd flag.
     */
    @RequestMapping(value = "/batchEditCustomerTarget.do", method = RequestMethod.GET)
    public String batch_customer(TargetCondition condition, Model model) {
        setYears(model);
        Employee em = getCurrentEmployee();
        if (em.isInnerPerson()) {
            model.addAttribute("hidd", "false");
        } else {
            model.addAttribute("hidd", "true");
        }
        return "target/batchTarget.ftl";
    }

    @RequestMapping(value = { "/getTargetRate.do" }, method = { RequestMethod.POST })
    @ResponseBody
    public Result getTargetRate(TargetCondition condition) {
        Employee me = this.getCurrentEmployee();
        // The year is parsed with Long.parseLong, so an empty or non-numeric year throws
        // NumberFormatException before any lookup is done.
        TargetRate targetRate = targetRateService.getTargetRate(me.getCurrentPartner().getId(), Long.parseLong(condition.getYear()), condition.getChannelType(), condition.getTargetType());
        // When no rate record exists for this partner, year, channel type and target type, the
        // request fails with AppException code "9220" instead of returning amounts.
        if (targetRate == null) {
            throw new AppException("9220");
        }
        Double ms[] = new Double[12];
        // The annual amount to split; if getAll yields null, the first multiplication throws
        // NullPointerException on unboxing.
        Double all = condition.getAll();
        // Each of months 1 to 11 is the annual amount times that month's rate divided by 100, so
        // the rates are read as percentages before MathUtils.m2 is applied with argument 2.
        Double m1 = MathUtils.m2(all * targetRate.getM1() / 100,2);
        Double m2 = MathUtils.m2(all * targetRate.getM2() / 100,2);
        Double m3 = MathUtils.m2(all * targetRate.getM3() / 100,2);
        Double m4 = MathUtils.m2(all * targetRate.getM4() / 100,2);
        Double m5 = MathUtils.m2(all * targetRate.getM5() / 100,2);
        Double m6 = MathUtils.m2(all * targetRate.getM6() / 100,2);
        Double m7 = MathUtils.m2(all * targetRate.getM7() / 100,2);
        Double m8 = MathUtils.m2(all * targetRate.getM8() / 100,2);
        Double m9 = MathUtils.m2(all * targetRate.getM9() / 100,2);
        Double m10 = MathUtils.m2(all * targetRate.getM10() / 100,2);
        Double m11 = MathUtils.m2(all * targetRate.getM11() / 100,2);
        // Month 12 is not computed from getM12. It is the annual amount minus the eleven results
        // above. With an amount of 1200 and eleven rates of 8, each product before m2 is 96; if
        // those values stay 96, month 12 receives 1200 − 1056 = 144.
        Double m12 = MathUtils.m2(all - ( m1 + m2 + m3 + m4 + m5 + m6 + m7 + m8 + m9 + m10 + m11),2);
        // ms is filled in month order, index 0 for January through index 11 for December, and
        // returned as the result data.
        ms[0] = m1;
        ms[1] = m2;
        ms[2] = m3;
        ms[3] = m4;
        ms[4] = m5;
        ms[5] = m6;
        ms[6] = m7;
        ms[7] = m8;
        ms[8] = m9;
        ms[9] = m10;
        ms[10] = m11;
        ms[11] = m12;
        return this.getSuccessResult(ms);
    }

    /**
     * JSON page of customer targets for the current employee; the Model parameter is not used.
     */
    @RequestMapping(value = { "/getCustomerTargetPage.do" }, method = { RequestMethod.GET })
    @ResponseBody
    public Page getCustomerTargetPage(TargetCondition condition, Model model) {
        Employee emp = this.getCurrentEmployee();
        return targetService.getTargetPageByCustomer(condition, emp);
    }

    /**
     * JSON page of person targets; it behaves the same as getPersonTargetPage.do under a different
     * URL.
     */
    @RequestMapping(value = { "/getTargetPageByPerson.do" }, method = { RequestMethod.GET })
    @ResponseBody
    public Page getTargetPageByPerson(TargetCondition condition, Model model) {
        Employee emp = this.getCurrentEmployee();
        return targetService.getTargetPageByPerson(condition, emp);
    }

    /**
     * GET-only person list view that, unlike personList.do, also fills the years list and does not
     * echo the condition to the model.
     */
    @RequestMapping(value = { "/viewPersonList.do" }, method = { RequestMethod.GET })
    public String viewPersonList(TargetCondition condition, Model model) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        // This handler loads the person-target page for the person list view.
        Page page = targetService.getTargetPageByPerson(condition, emp);
        model.addAttribute("page", page);
        return "target/viewPersonList.ftl";
    }

    /**
     * Builds one TargetViewEx per TargetWrap in input order. It copies the names, the year and,
     * for each month, the target, the actual data and the progress, which are what the Excel
     * export writes.
     */
    public List<TargetViewEx> TargetToViewEx(List<TargetWrap> targetList) {
        List<TargetViewEx> targetFile = new ArrayList<TargetViewEx>();
        for (TargetWrap targetWrap : targetList) {
            TargetViewEx viewEx = new TargetViewEx();
            Target target = targetWrap.getTarget();
            viewEx.setCustomerName(target.getCustomerName());
            viewEx.setAreaName(target.getAreaName());
            viewEx.setBigAreaName(target.getBigAreaName());
            viewEx.setSaleChannelTypeName(target.getChannelName());
            viewEx.setTypeName(target.getTypeName());
            // year and every getMxData value are converted with toString() directly, so each must
            // be non-null or the conversion throws NullPointerException.
            viewEx.setYear(target.getYear().toString());
            // Monthly targets go through vIsNull, so a month with no target becomes an empty cell
            // text rather than failing.
            viewEx.setM1(vIsNull(target.getM1()));
            viewEx.setM2(vIsNull(target.getM2()));
            viewEx.setM3(vIsNull(target.getM3()));
            viewEx.setM4(vIsNull(target.getM4()));
            viewEx.setM5(vIsNull(target.getM5()));
            viewEx.setM6(vIsNull(target.getM6()));

            viewEx.setM7(vIsNull(target.getM7()));
            viewEx.setM8(vIsNull(target.getM8()));
            viewEx.setM9(vIsNull(target.getM9()));
            viewEx.setM10(vIsNull(target.getM10()));
            viewEx.setM11(vIsNull(target.getM11()));
            viewEx.setM12(vIsNull(target.getM12()));

            viewEx.setM1Data(targetWrap.getM1Data().toString());
            viewEx.setM2Data(targetWrap.getM2Data().toString());
            viewEx.setM3Data(targetWrap.getM3Data().toString());
            viewEx.setM4Data(targetWrap.getM4Data().toString());
            viewEx.setM5Data(targetWrap.getM5Data().toString());
            viewEx.setM6Data(targetWrap.getM6Data().toString());

            viewEx.setM7Data(targetWrap.getM7Data().toString());
            viewEx.setM8Data(targetWrap.getM8Data().toString());
            viewEx.setM9Data(targetWrap.getM9Data().toString());
            viewEx.setM10Data(targetWrap.getM10Data().toString());
            viewEx.setM11Data(targetWrap.getM11Data().toString());
            viewEx.setM12Data(targetWrap.getM12Data().toString());

            // Progress values are copied as they are, without conversion.
            viewEx.setM1Progress(targetWrap.getM1Progress());
            viewEx.setM2Progress(targetWrap.getM2Progress());
            viewEx.setM3Progress(targetWrap.getM3Progress());
            viewEx.setM4Progress(targetWrap.getM4Progress());
            viewEx.setM5Progress(targetWrap.getM5Progress());
            viewEx.setM6Progress(targetWrap.getM6Progress());

            viewEx.setM7Progress(targetWrap.getM7Progress());
            viewEx.setM8Progress(targetWrap.getM8Progress());
            viewEx.setM9Progress(targetWrap.getM9Progress());
            viewEx.setM10Progress(targetWrap.getM10Progress());
            viewEx.setM11Progress(targetWrap.getM11Progress());
            viewEx.setM12Progress(targetWrap.getM12Progress());
            targetFile.add(viewEx);
        }
        return targetFile;
    }

    /**
     * Excel export of the combined report; like the form POST it defaults the year, then merges
     * the six levels and converts them to flat rows.
     */
    @RequestMapping(value = { "/export.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public void exprotExcel(TargetCondition condition, Model model, HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo, @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        if (StringUtils.isEmpty(condition.getYear())) {
            condition.setYear(String.valueOf(DateUtils.getYear()));
        }

        // With the default paging (page 1, 20 rows) each of the six level queries contributes at
        // most one page to the export.
        List<TargetWrap> targetWrapList = this.setAllTarget(condition, emp, pageNo, rowsize);
        List<TargetViewEx> excelDatas = this.TargetToViewEx(targetWrapList);
        // Six label columns followed by target, actual and completion-rate columns for each of the
        // twelve months: 6 + 12 × 3 = 42 headings.
        String[] titles = new String[] { "目标类型", "年份", "渠道", "大区", "区域", "客户", "1月目标", "1月实际", "1月完成率", "2月目标", "2月实际", "2月完成率", "3月目标", "3月实际", "3月完成率", "4月目标", "4月实际", "4月完成率", "5月目标", "5月实际", "5月完成率", "6月目标", "6月实际", "6月完成率", "7月目标", "7月实际", "7月完成率", "8月目标", "8月实际", "8月完成率", "9月目标", "9月实际", "9月完成率", "10月目标", "10月实际", "10月完成率", "11月目标", "11月实际", "11月完成率", "12月目标", "12月实际", "12月完成率" };
        try {
            // Any exception from ExcelUtils.exportExcel is wrapped in an AppException carrying the
            // original as its cause, so the caller sees one failure type.
            ExcelUtils.exportExcel("示例公司目标完成情况报表" + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "目标完成情况", titles, excelDatas, response);
        } catch (Exception e) {
            throw new AppException("销售目标完成情况导出excel出现异常!", e);
        }
    }

    /**
     * Runs the six level queries with the type codes "0" to "5" and returns one flat list. In that
     * list each entry from the "5" query is followed by the matching entries from the other five.
     * Child entries that match no total are left out. An entry that matches several totals appears
     * once after each of them.
     */
    public List<TargetWrap> setAllTarget(TargetCondition condition, Employee emp, int pageNo, int rowsize) {
        // All six queries share the same condition, employee, page number and page size, so each
        // level is cut to its own page before the merge.
        List<TargetWrap> listCus = targetService.queryByTarget(condition, emp, "0", pageNo, rowsize);
        List<TargetWrap> listObj = targetService.queryByTarget(condition, emp, "1", pageNo, rowsize);
        List<TargetWrap> lisTarea = targetService.queryByTarget(condition, emp, "2", pageNo, rowsize);
        List<TargetWrap> listBig = targetService.queryByTarget(condition, emp, "3", pageNo, rowsize);
        List<TargetWrap> listChan = targetService.queryByTarget(condition, emp, "4", pageNo, rowsize);
        List<TargetWrap> listAll = targetService.queryByTarget(condition, emp, "5", pageNo, rowsize);
        List<TargetWrap> listNew = new ArrayList<TargetWrap>();
        // 每个总目标之后依次排列同年份同类型的渠道、大区、区域、对象及客户目标
        for (TargetWrap targeAll : listAll) {
            // The total row is added first so that its children follow it directly in the output.
            listNew.add(targeAll);
            Target all = targeAll.getTarget();
            // The match key is the year's text followed by the type's text. A child is attached
            // when its key equals this one.
            String allId = all.getYear() + all.getType();
            for (TargetWrap targeChan : listChan) {
                Target chan = targeChan.getTarget();
                String chanId = chan.getYear() + chan.getType();
                if (chanId.equals(allId)) {
                    listNew.add(targeChan);
                    // Clearing these fields changes the shared Target objects themselves, so the
                    // JSON string, the template and TargetToViewEx all see empty strings for them
                    // afterwards.
                    chan.setObjectType("");
                    chan.setProductSubType("");
                    chan.setProductType("");
                    chan.setAreaId("");
                    chan.setBigareaId("");
                }
            }
            for (TargetWrap targeBig : listBig) {
                Target big = targeBig.getTarget();
                String bigId = big.getYear() + big.getType();
                if (bigId.equals(allId)) {
                    listNew.add(targeBig);
                    // Big-area rows keep their bigareaId but lose objectType, areaId and the
                    // product fields; each level clears a different set of fields.
                    big.setObjectType("");
                    big.setAreaId("");
                    big.setProductSubType("");
                    big.setProductType("");
                }
            }
            for (TargetWrap targeTae : lisTarea) {
                Target tar = targeTae.getTarget();
                String tarId = tar.getYear() + tar.getType();
                if (tarId.equals(allId)) {
                    listNew.add(targeTae);
                    tar.setObjectType("");
                    tar.setProductSubType("");
                    tar.setProductType("");
                }
            }
            for (TargetWrap targeObj : listObj) {
                targeObj.getM1Data();
                Target obj = targeObj.getTarget();
                String objId = obj.getYear() + obj.getType();
                if (objId.equals(allId)) {
                    listNew.add(targeObj);
                    obj.setProductSubType("");
                    obj.setProductType("");
                }
            }
            // Customer-level rows are neither cleared nor matched by key alone; they also need a
            // matching product subtype or product type.
            for (TargetWrap targeObj : listCus) {
                targeObj.getM1Data();
                Target obj = targeObj.getTarget();
                String objId = obj.getYear() + obj.getType();
                // A customer row with both product subtype and product type empty is skipped for
                // every total.
                if (StringUtils.isNotEmpty(obj.getProductSubType()) || StringUtils.isNotEmpty(obj.getProductType())) {
                    // The first comparison matches on key plus product subtype, and the second on
                    // key plus product type. A null subtype is appended as the text "null", so a
                    // pair where both subtypes are null is accepted by the first branch.
                    if (new StringBuilder(String.valueOf(objId)).append(obj.getProductSubType()).toString().equals(new StringBuilder(String.valueOf(allId)).append(all.getProductSubType()).toString())) {
                        listNew.add(targeObj);
                    } else if (new StringBuilder(String.valueOf(objId)).append(obj.getProductType()).toString().equals(new StringBuilder(String.valueOf(allId)).append(all.getProductType()).toString())) {
                        listNew.add(targeObj);
                    }
                }
            }
            // The total's own fields are cleared only after all five child loops, because the
            // customer matching above still reads all.getProductSubType() and
            // all.getProductType().
            all.setObjectType("");
            all.setAreaId("");
            all.setBigareaId("");
            all.setChannelId("");
            all.setProductSubType("");
            all.setProductType("");
        }
        return listNew;
    }

    /**
     * Turns a missing monthly target into an empty string and any other value into Double.toString
     * text, for example 1500.0 becomes "1500.0".
     */
    public String vIsNull(Double value) {
        if (value == null) {
            return "";
        } else {
            return value.toString();
        }
    }

}
