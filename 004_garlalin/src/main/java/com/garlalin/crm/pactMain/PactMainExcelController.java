/*
 * Handles importing contracts from an uploaded Excel file and exporting the filtered contract list
 * to Excel. On import, the uploaded sheet is read into a PactMainExcel holder, and each child row
 * is attached to the contract with the same contract number. Every contract's number and validity
 * period are then checked against the current employee's partner. The batch is saved only when
 * reading and checking produced no messages; each saved contract then gets an update-record
 * snapshot, and a single notice stores the uploaded file as its attachment. On export, the query
 * is limited to the current partner and user, each contract's brands are loaded, and writing the
 * file is handed to the service.
 */
package com.garlalin.crm.pactMain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 合同管理
 */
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

    @Autowired
    UpdateRecordService updateRecordService;

    /**
     * Excel导入页面
     *
     * @param model
     * @return String
     */
    @RequestMapping(value = "/intoExcel.do", method = RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) throws Exception {
        return "pactmain/excel.ftl";
    }

    @RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
    public String addPost(Model model, HttpServletRequest request) throws Exception {
        Employee me = getCurrentEmployee();
        // Only the first uploaded file is used; if no file arrives, url stays the empty string
        // when the sheet is read.
        List<IUploadFile> filelist = uploadFile(request, "pactmain");
        String url = "";
        String rtn = null;
        if (filelist.size() > 0) {
            url = filelist.get(0).getRealPath();
        }
        List<PactMain> pactMains = new ArrayList<>();
        // Fills pactMains in place and returns the messages from reading the sheet; the checks
        // below append to that same list.
        List<AdjustStockUtil> msglist = getFileReadyExcel(pactMains, url);

        for (PactMain pactmain : pactMains) {
            // A false result is reported as a duplicate contract number within the current
            // partner.
            boolean isNo = pactmainservice.getPactNo(pactmain.getPactNo(), me.getCurrentPartner().getId(), null);
            if (!isNo) {
                msglist.add(new AdjustStockUtil("编号：" + pactmain.getPactNo() + "的合同，合同编号重复重复。"));
            }
            // A false result means this contract's start and end dates overlap another period for
            // the same applyer under the current partner.
            boolean isDate = pactmainservice.validataDateS(pactmain.getStartDate(), pactmain.getEndDate(),
                    pactmain.getApplyerId(), me.getCurrentPartner().getId(), null);
            if (!isDate) {
                msglist.add(new AdjustStockUtil("编号：" + pactmain.getPactNo() + "的合同，合同有效期不能交叉。"));
            }
        }
        // This check comes before the message check, so a file with no contract rows gets an error
        // result even when reading produced messages.
        if (StringUtils.isNull(pactMains)) {
            // 返回json
            rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        // Any message, from reading or from the checks, stops the whole import and nothing is
        // saved. The messages go back as a JSON string inside a success result, so the page must
        // read the payload and not the status to tell them apart from success.
        if (msglist.size() > 0) {
            rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }
        // 保存excel导入的合同
        excelHandleService.save(pactMains);

        // Runs after the batch save because saveUpdateRecord reloads each contract and its child
        // rows through the service by id.
        for (PactMain pactmain : pactMains) {
            this.saveUpdateRecord(pactmain.getId(), "EXCELADD", "");
        }
        // One notice is written per import. It is linked to the first contract's id and carries
        // the uploaded file's suffix, web path and name as its attachment.
        if (pactMains.size() > 0) {
            NoticeE n = new NoticeE();
            n.fillInitData(me);
            n.setNoticeId(pactMains.get(0).getId());
            n.setEnclosureType(filelist.get(0).getSuffix());
            n.setEnclosurePath(filelist.get(0).getWebPath());
            n.setEnclosureName(filelist.get(0).getName());
            noticeService.save(n);
        }

        // The payload "true:" marks a completed import for the iframe result page.
        rtn = JSON.toJSONString(getSuccessResult("true:"));
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }

    /**
     * 读取导入的Excel，按合同编号组装合同及其子表，返回校验信息
     *
     * @param pactMains
     * @param url
     */
    public List<AdjustStockUtil> getFileReadyExcel(List<PactMain> pactMains, String url) {
        Employee em = getCurrentEmployee();
        // The holder collects the main contract rows and the five child-row lists while
        // readSheetByExcel walks the workbook.
        PactMainExcel pactMainExcel = new PactMainExcel();
        List<AdjustStockUtil> msglist = excelHandleService.readSheetByExcel(url, em, pactMainExcel);
        pactMains.addAll(pactMainExcel.getPactMain());
        // Children are matched by equal contract number, scanning every child list once per
        // contract. For example, contracts A and B with channel rows numbered A, A, B leave A with
        // two channels and B with one. A child row whose number matches no contract is never
        // attached. If two contracts share a number, both receive the same children.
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
        // Years are added to the model although this method writes its output directly to the
        // response.
        this.setYears(model);

        // 形成查询sql条件
        Employee emp = getCurrentEmployee();
        // Limits the search to contracts where the current partner is the first party, and passes
        // the current user's id as a filter.
        condition.setFirstParty(emp.getCurrentPartner().getId());
        condition.setUserId(emp.getId());
        List<PactMain> list = pactmainservice.getPactMainListBySerch(condition, emp);

        // Brands are fetched one contract at a time, so the export makes one extra service call
        // per listed contract.
        for (PactMain pactMain : list) {
            List<PactBrand> pactBrand = pactmainservice.getPactBrand(pactMain.getId());
            pactMain.setPactBrand(pactBrand);
        }

        // The working directory "pactMain" sits under the web application's real root path and is
        // created on first use.
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "pactMain");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        pactmainservice.excels(list, dir.getPath(), emp, response);
    }

    private void setYears(Model model) {
        // Builds the next five years, leaving out the current one, because the increment runs
        // before each add. In year Y the list is Y+1 through Y+5.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> years = new ArrayList<Integer>();
        for (int i = 0; i < 5; i++) {
            currentYear += 1;
            years.add(currentYear);
        }
        model.addAttribute("years", years);
    }

    /**
     * 保存合同记录
     *
     * @param id     合同主表ID
     * @param type   操作类型
     * @param remark 备注
     */
    public void saveUpdateRecord(String id, String type, String remark) {
        Employee e = this.getCurrentEmployee();
        // Reloads the stored contract so the snapshot reflects what was saved, not the caller's
        // object.
        PactMain pactmain = pactmainservice.get(id);

        Map<String, String> map = new HashMap<String, String>();
        // Both the partner shop and the customer are looked up by the contract's applyerId; the
        // customer lookup is also scoped to the current partner.
        PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());
        // 客户信息在这里
        Customer customer = clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId());
        map.put("customer", JSON.toJSONString(customer));
        map.put("master", JSON.toJSONString(pactmain));

        map.put("partner", JSON.toJSONString(partnerShop));

        List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);

        List<PactChannel> pactChannel = pactmainservice.getPactChannel(id);

        List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);

        List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);

        List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
        // The numbered grid keys hold, in order, the MBO, resource, channel, activity and expense
        // rows. Only expenses are serialized with a yyyy-MM-dd date format.
        map.put("RowGridData1", JSON.toJSONString(pactMbo));
        map.put("RowGridData2", JSON.toJSONString(pactResourcs));
        map.put("RowGridData3", JSON.toJSONString(pactChannel));
        map.put("RowGridData4", JSON.toJSONString(pactActivit));
        map.put("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));

        UpdateRecord updateRecord = new UpdateRecord();
        updateRecord.fillInitData(e);
        // The record is keyed by the operation code "pactMain" and the contract id. The whole map
        // is stored as a single JSON string.
        updateRecord.setOperationCode("pactMain");
        updateRecord.setDataMainId(id);
        updateRecord.setOperationType(type);
        updateRecord.setRemark(remark);
        updateRecord.setOperationData(JSON.toJSONString(map));
        updateRecordService.save(updateRecord);
    }

}
