/*
 * Serves the pages for partner activity balances: two listings of per-partner, per-activity
 * totals, a detail view of the applications tied to one activity, a product popup, and a form to
 * enter history amounts by hand, with a list of those entries. Each listing handler lets Spring
 * bind a PartnerActInfoCondition from the request and adds fields taken from the logged-in
 * employee. It then calls PartnerActInfoService and puts the returned Page and the condition into
 * the model under the names the FreeMarker templates read. The manual-entry form posts back to the
 * same path, and the POST handler saves the entry, then forwards to the manual-add listing.
 */
package com.garlalin.crm.partneractivityInfo;

import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.activityPlat.ActivityPlatService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ManualAddHistoryTrack;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping({"/partnerActInfo"})
public class PartnerActInfoController extends BaseController {
    @Autowired
    PartnerActInfoService partnerActInfoService;
    @Autowired
    ActivityPlatService activityService;

    // Management listing: all defaults to 1, so a partner number typed into the search form is
    // matched with LIKE. The region filter is switched on, so rows are limited to the partners or
    // regions of the current employee.
    @RequestMapping(value = {"/list.do"}, method = {RequestMethod.GET, RequestMethod.POST})
    public String partactlist(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                              @RequestParam(value = "all", required = false, defaultValue = "1") int all,
                              HttpServletRequest request, PartnerActInfoCondition con, Model model) {

        Employee me = getCurrentEmployee();
        // Set after request binding, so these values override anything posted under the same
        // names.
        con.setEmployeeId(me.getId());
        con.setRegionFilter(true);

        // The service takes the page number from con and orders rows by the latest track
        // modification date.
        Page page = partnerActInfoService.getPartActInfoPage(con, "order by o.ModifyDate desc", pageno, request, all);

        model.addAttribute("partneractInfos", page);
        model.addAttribute("con", con);

        return "partneractivityInfo/listPartnerActInfo.ftl";

    }

    // Partner-side listing: all defaults to 0 and partner_id is forced to the current partner's
    // number, so the service adds an exact partner match and no region filter.
    @RequestMapping(value = {"/applylist.do"}, method = {RequestMethod.GET, RequestMethod.POST})
    public String applylist(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                            @RequestParam(value = "all", required = false, defaultValue = "0") int all,
                            HttpServletRequest request, PartnerActInfoCondition con, Model model) {

        Employee me = getCurrentEmployee();
        //当前渠道
        con.setPartner_id(me.getCurrentPartner().getNo());
        con.setEmployeeId(me.getId());
        Page page = partnerActInfoService.getPartActInfoPage(con, "order by o.activityId desc", pageno, request, all);

        model.addAttribute("partneractInfos", page);
        model.addAttribute("con", con);

        return "partneractivityInfo/applylist.ftl";

    }

    //查看
    @RequestMapping(value = "/view.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String actinfoview(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "actid", required = false) String actid, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model, PartnerActInfoCondition con, javax.servlet.http.HttpServletRequest request) {
        // 申请单avtivity关联表
        String partner_id1 = Cache.getPartnerByNo(actid).getId();
        // The partner found by the actid number supplies the applicant id. Only applications whose
        // state is one of the five listed codes are returned, paged by con's page number.
        Page activityInfo = partnerActInfoService.getActivityInfo(id, partner_id1, pageno, con, request);
        //活动政策
        Activity activity = activityService.actView(id, request);

        //绑定数据
        model.addAttribute("activityInfos", activityInfo);
        // The activity policy read by actView is shown beside the application page.
        model.addAttribute("actInfoEntity", activity);
        return "partneractivityInfo/view.ftl";
    }

    //查看产品model
    @RequestMapping(value = "/productview.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String productview(@RequestParam(value = "id", required = false) String id,
                              @RequestParam(value = "actid", required = false) String actid,
                              Model model) {
        // The service always asks for the first page of the products of application id within
        // activity actid, so no paging parameter is read here.
        Page activityProduct = partnerActInfoService.getActivityProduct(id, actid);
        model.addAttribute("activityProducts", activityProduct);
        return "partneractivityInfo/productview.ftl";
    }

    /**
     * 手动新增历史可用数据
     */
    @RequestMapping(value = {"/manualAddHistory.do"}, method = {RequestMethod.GET})
    public String manualAddHistory(@RequestParam(value = "activityId", required = true) String activityId,
                                   @RequestParam(value = "partnerId", required = true) String partnerId, Model model) {

        // The GET handler only echoes both ids into the form so the POST can send them back.
        model.addAttribute("partnerId", partnerId);
        model.addAttribute("activityId", activityId);
        return "partneractivityInfo/manualAddHistory.ftl";
    }

    @RequestMapping(value = {"/manualAddHistory.do"}, method = {RequestMethod.POST})
    public String manualAddHistory_post(@RequestParam(value = "activityId", required = true) String activityId,
                                        @RequestParam(value = "partnerId", required = true) String partnerId,
                                        @RequestParam(value = "changeValue", required = true) String changeValue,
                                        Model model) {

        // changeValue must parse as a double, otherwise Double.valueOf throws
        // NumberFormatException before anything is saved.
        Employee e = this.getCurrentEmployee();
        ManualAddHistoryTrack track = new ManualAddHistoryTrack();
        track.setActivityId(activityId);
        track.setChangeValue(Double.valueOf(changeValue));
        track.setPartnerId(partnerId);
        // The operator is recorded as the current partner's id, not the employee's id.
        track.setOperator(e.getCurrentPartner().getId());
        partnerActInfoService.saveManualAddHistoryTrack(track);
        // A server-side forward reuses the same request, so the listing is rendered without
        // another request from the browser.
        return "forward:/partnerActInfo/listManualAdd.do";
    }


    @RequestMapping(value = {"/listManualAdd.do"}, method = {RequestMethod.GET, RequestMethod.POST})
    public String listManualAdd(HttpServletRequest request, PartnerActInfoCondition con, Model model) {

        getCurrentEmployee();

        // Lists manual entries of the current org, filtered by the activity and partner set in
        // con.
        Page page = partnerActInfoService.listManualAdd(con);

        model.addAttribute("partneractInfos", page);
        model.addAttribute("con", con);

        return "partneractivityInfo/listManualAdd.ftl";

    }

}
