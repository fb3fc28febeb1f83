/*
 * Serves the stocktake voucher pages: a paged list, a blank entry form with a voucher number
 * already assigned, a JSON save, a read-only detail view, and a spreadsheet import. Both saving
 * paths end in CheckVouchNewService.save, which sends the voucher to the remote stock service. The
 * list and view pages read the data back from that service. The import first fills the bound
 * voucher's item list from the uploaded file, and only if no row messages result does it number
 * and save the voucher. Every outcome is reported through the shared iframe result template.
 */
package com.garlalin.crm.checkVouch;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.check.CheckVouchCondition;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.CheckVouch;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/checkVouch")
public class CheckVouchNewController extends BaseController {

    @Autowired
    CheckVouchNewService service;

    @Autowired
    StockService stockService;

    @Autowired
    OrderNoService orderNoService;

    @Autowired
    StorageService storageService;

    @RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String applys(@ModelAttribute("condition") CheckVouchCondition condition,
        Model model) {
        // A single state chosen in the form is appended to the states list. The shown service
        // query only sends the page number, organisation, type and voucher code.
        if (StringUtils.isNotEmpty(condition.getState()))
            condition.getStates().add(condition.getState());
        Page page = service.findCheckVouchs(condition);
        model.addAttribute("page", page);
        return "checkVouch/list.ftl";
    }

    /**
     * 盘点单新增页面，预先生成盘点单号。
     *
     * @param model
     * @return
     */
    @RequestMapping(value = "/apply.do", method = RequestMethod.GET)
    public String apply(Model model) throws Exception {

        Employee me = this.getCurrentEmployee();

        CheckVouch checkVouch = new CheckVouch();
        checkVouch.fillInitData(me);

        // The number comes from OrderNoService using the current partner's number and the fixed
        // code "05". The import path repeats the same call, so both ways of creating a voucher are
        // numbered alike.
        String no = orderNoService.maxNo(me.getCurrentPartner().getNo(), "05");
        checkVouch.setCheckvouchId(no);

        model.addAttribute("me", me);
        model.addAttribute("checkVouch", checkVouch);
        model.addAttribute("partnerName", Cache.getPartnerName(checkVouch.getOrgId()));
        // The items are serialised to JSON so the template can embed them as script data. Whatever
        // fillInitData put in the list is what the form starts with.
        model.addAttribute("checkVouchItemItems", JSON.toJSONString(checkVouch.getCheckVouchItems()));


        return "checkVouch/check.ftl";
    }

    /***
     * 单个新增或修改盘点信息
     * @param checkVouch
     * @param errors
     * @param request
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
    public Result apply_do(@Valid @RequestBody CheckVouch checkVouch, BindingResult errors,
        HttpServletRequest request) throws Exception {

        String result = null;
        // A storage is required only when creating a voucher (empty id). The non-empty item check
        // below applies to both create and update.
        if (StringUtils.isEmpty(checkVouch.getId())) {// 新增
            if (StringUtils.isEmpty(checkVouch.getStorageId()))
                throw new AppException("9200");
        }

        if (checkVouch.getCheckVouchItems().size() == 0)
            throw new AppException("9201");

        // The voucher is sent to the remote service rather than stored locally.
        service.save(checkVouch, this.getCurrentEmployee());

        return getSuccessResult(result);
    }

    private void findCheckVouchs(CheckVouchCondition condition, String orderby, Model model) {
        condition = (CheckVouchCondition) wrapCondition(condition, "CheckVouch");
        Employee me = this.getCurrentEmployee();
        condition.setPartnerId(me.getCurrentPartner().getId());
        Page page = service.findCheckVouchs(condition);

        model.addAttribute("me", me);
        model.addAttribute("page", page);
        model.addAttribute("condition", condition);

    }

    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(
        @RequestParam(value = "checkvouchId", required = false) String checkvouchId,
        Model model) {

        // The lookup throws AppException when no voucher with this code is returned.
        CheckVouch checkVouch = service.queryCheckVouchDetail(checkvouchId);

        model.addAttribute("me", this.getCurrentEmployee());
        model.addAttribute("checkVouch", checkVouch);
        model.addAttribute("checkVouchItemItems", JSON.toJSONString(checkVouch.getCheckVouchItems()));

        return "checkVouch/view.ftl";
    }

    @RequestMapping(value = "/importExcel.do", method = RequestMethod.GET)
    public String importExcel(Model model) throws Exception {
        return "checkVouch/importExcel.ftl";
    }

    /***
     * 主要用于导入盘点库存信息
     * @param checkVouch
     * @param model
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/importExcel.do", method = RequestMethod.POST)
    public String importExcel(CheckVouch checkVouch,
                              Model model,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {

        Employee me = this.getCurrentEmployee();
        // Only the first uploaded file is read; its real path is handed to the service.
        List<IUploadFile> filelist = uploadFile(request, "checkVouch");
        String url = "";
        if (filelist.size() > 0) {
            url = (filelist.get(0)).getRealPath();
        }


        // 导入数据
        List<AdjustStockUtil> msglist = service.readExpBalanceByExcel(url, me, checkVouch);
        // Any row message stops the import before numbering or saving. The messages are returned
        // as a JSON list inside a success result.
        if (msglist.size() > 0) {
            model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist))));
            return "common/iframeRtn.ftl";
        }
        // 推送导入数据
        if (Beans.isEmpty(checkVouch.getCheckVouchItems())) {

            model.addAttribute("rtn",
                JSON.toJSONString((getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"))));
            return "common/iframeRtn.ftl";
        }
        try {
            // The number is assigned here, the same way as for the GET entry form, and only after
            // the file has validated.
            String no = orderNoService.maxNo(me.getCurrentPartner().getNo(), "05");
            checkVouch.setCheckvouchId(no);
            service.save(checkVouch, this.getCurrentEmployee());
        } catch (Exception ex) {
            ex.printStackTrace();
            model.addAttribute("rtn", JSON.toJSONString(getErrorResult(ex)));
            return "common/iframeRtn.ftl";
        }
        model.addAttribute("rtn", JSON.toJSONString((getSuccessResult(null))));

        return "common/iframeRtn.ftl";
    }
}
