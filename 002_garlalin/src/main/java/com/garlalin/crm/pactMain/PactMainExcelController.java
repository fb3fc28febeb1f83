/*
 * Imports pact contracts from an uploaded Excel workbook and exports a searched pact list. The
 * POST import reads the workbook into main pact records and their child rows, and attaches each
 * child to its main record by pact number. It then validates in stages: read errors first, then
 * per-pact number uniqueness and date-range checks within the current partner. Only when no stage
 * yields a message are the pacts saved and a notice recorded that links the first saved pact to
 * the uploaded file. Validation messages come back inside the success wrapper, so the iframe page
 * must inspect the payload to tell rejection from success.
 */
package com.garlalin.crm.pactMain;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/pactMain")
public class PactMainExcelController extends BaseController {
    @Autowired
    PactMainService pactmainservice;
    @Autowired
    ClientService clientService;
    @Autowired
    PartnerShopService partnerShopService;

    @Autowired
    ExcelHandleService excelHandleService;

    @Autowired
    NoticeService noticeService;

    /**
     * GET only renders the upload form; no data is loaded.
     */
    @RequestMapping(value = "/intoExcel.do", method = RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) throws Exception {
        return "pactMain/excel.ftl";
    }

    @RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
    public String addPost(Model model, HttpServletRequest request) throws Exception {
        Employee me = getCurrentEmployee();
        // Only the first uploaded file is read, and that same file is later attached to the
        // notice.
        List<IUploadFile> filelist = super.uploadFile(request, "pactmain");
        String url = "";
        String rtn = null;
        // With no uploaded file the url stays empty and the read still runs. The empty-data branch
        // then reports the missing data without a file name.
        if (filelist.size() > 0) {
            url = filelist.get(0).getRealPath();
        }

        List<PactMain> pactMains = new ArrayList<>();

        // The reader fills pactMains in place; the returned list holds only messages produced
        // while reading the sheets.
        List<AdjustStockUtil> msglist = getFileReadyExcel(pactMains, url);

        if (StringUtils.isNull(pactMains)) {
            rtn = JSON.toJSONString(getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "") + " 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        // Read-stage messages end the import before any database check, so a malformed file is
        // never compared against stored pacts.
        if (msglist.size() > 0) {
            rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        // Both checks run for every pact and each failure adds its own message, so one pact can
        // contribute two lines and all problems come back in a single response.
        for (PactMain pactmain : pactMains) {
            //编号唯一
            boolean isNo = pactmainservice.getPactNo(pactmain.getPactNo(), me.getCurrentPartner().getId(), null);
            if (!isNo) {
                msglist.add(new AdjustStockUtil("编号：" + pactmain.getPactNo() + "的合同，合同编号重复重复。"));
            }
            //有效期判断
            boolean isDate = pactmainservice.validataDateS(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(),
                    me.getCurrentPartner().getId(), null);
            if (!isDate) {
                msglist.add(new AdjustStockUtil("编号：" + pactmain.getPactNo() + "的合同，合同有效期不能交叉。"));
            }
        }

        if (msglist.size() > 0) {
            rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }
        // 开始保存
        excelHandleService.save(pactMains);
        if (pactMains.size() > 0) {
            NoticeE n = new NoticeE();
            n.fillInitData(me);
            n.setNoticeId(pactMains.get(0).getId());
            n.setEnclosureType(filelist.get(0).getSuffix());
            n.setEnclosurePath(filelist.get(0).getWebPath());
            n.setEnclosureName(filelist.get(0).getName());
            this.noticeService.save(n);
        }
        rtn = JSON.toJSONString(getSuccessResult("true:"));
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }

    //读excel文件
    public List<AdjustStockUtil> getFileReadyExcel(List<PactMain> pactMains, String url) {
        Employee em = getCurrentEmployee();
        PactMainExcel pactMainExcel = new PactMainExcel();
        List<AdjustStockUtil> msglist = excelHandleService.readSheetByExcel(url, em, pactMainExcel);
        pactMains.addAll(pactMainExcel.getPactMain());
        for (PactMain pactMain : pactMains) {

            for (PactActivit pactActivit : pactMainExcel.getPactActivit()) {
                if (pactMain.getPactNo().equals(pactActivit.getPactNo())) {
                    pactMain.addChild(pactActivit);
                }
            }
            for (PactChannel pactChannel : pactMainExcel.getPactChannel()) {
                if (pactMain.getPactNo().equals(pactChannel.getPactNo())) {
                    pactMain.addChild(pactChannel);
                }
            }
            for (PactExpense actExpense : pactMainExcel.getPactExpense()) {
                if (pactMain.getPactNo().equals(actExpense.getPactNo())) {
                    pactMain.addChild(actExpense);
                }
            }
            for (PactMbo pactMbo : pactMainExcel.getPactMbo()) {
                if (pactMain.getPactNo().equals(pactMbo.getPactNo())) {
                    pactMain.addChild(pactMbo);
                }
            }

            for (PactResourc pactResourc : pactMainExcel.getPactResourc()) {
                if (pactMain.getPactNo().equals(pactResourc.getPactNo())) {
                    pactMain.addChild(pactResourc);
                }
            }

        }

        return msglist;
    }

    @RequestMapping(value = "/contractListExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void excel(PactMainCondition condition, Model model, HttpServletRequest request, HttpServletResponse response) {
        setYears(model);
        Employee emp = this.getCurrentEmployee();
        condition.setFirstParty(emp.getCurrentPartner().getId());
        condition.setUserId(emp.getId());
        List<PactMain> list = pactmainservice.getPactMainListBySerch(condition, emp);
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "pactMain");
        if (!dir.exists())
            dir.mkdirs();
        pactmainservice.excels(list, dir.getPath(),emp,response);
    }

    /**
     * Builds the five years after the current one and leaves out the current year: a current year
     * N yields N+1 through N+5.
     */
    private void setYears(Model model) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> years = new ArrayList<Integer>();
        for (int i = 0; i<5;i++){
            currentYear = currentYear+1;
            years.add(currentYear);
        }
        model.addAttribute("years", years);
    }
}
