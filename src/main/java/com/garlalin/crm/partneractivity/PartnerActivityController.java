/*
 * Serves the management pages for activity amounts configured per partner: a searchable list, an
 * Excel upload that adds entries, and a form to change one entry's initial value. All data work
 * goes to ActivityInfoService, and the handlers only bind request data, call the service, pick the
 * view and wrap the results. The upload answers through an iframe page carrying JSON, while the
 * value update answers with a JSON body.
 */
package com.garlalin.crm.partneractivity;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.ActivityInfoService;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 达成政策管理
 */
@Controller
@RequestMapping("/partnerActivity")
public class PartnerActivityController extends BaseController {

    @Autowired
    ActivityInfoService activityInfoService;

    /**
     * 达成政策列表
     */
    @RequestMapping("/list.do")
    public String list(OrderApplyCondition condition, Model model) {
        Page p = null;
        // The bound condition goes to the service unchanged and also back to the view, so the
        // search form keeps its values.
        p = activityInfoService.queryPartnerActivity(condition);
        model.addAttribute("partnerActivitys", p);
        model.addAttribute("condition", condition);
        return "partneractivity/listPartnerActivitys.ftl";
    }

    /**
     * 上传excel达成政策
     */
    @RequestMapping("/toUpload.do")
    public String toUpload(Model model) {
        return "partneractivity/uploadExcel.ftl";
    }

    /**
     * 上传excel达成政策
     */
    @RequestMapping(value = "/upload.do", method = RequestMethod.POST, headers = "Accept=application/json,application/xml")
    public String upload(@RequestParam(value = "file", required = true) MultipartFile file, Model model)
            throws IOException {
        Map<String, String> errorMsg = new HashMap<String, String>();
        if (Beans.isNotEmpty(file)) {
            try {
                // Rows are read into maps keyed by partnerId, activityId and initValue. The
                // service returns a map of error messages rather than throwing.
                List<Map> result = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"partnerId", "activityId", "initValue"});
                errorMsg = activityInfoService.addPartnerActivity(result);
            } catch (IOException e) {
                // Read failures become an AppException with a message for the user.
                throw new AppException("解析excel出错");
            }
        }
        // The error map is wrapped in a success result even when it holds messages; an empty or
        // missing file yields an empty map.
        model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
        return "common/iframeRtn.ftl";
    }

    @RequestMapping(value = "/updateInitValue.do", method = RequestMethod.GET)
    public String updateInitValue(String id, HttpServletRequest request) {
        // Loads the entry as a map for the edit form.
        Map<String, Object> map = activityInfoService.get(id);
        request.setAttribute("partnerActivity", map);
        return "partneractivity/updateInitValue.ftl";
    }

    @RequestMapping(value = "/updateInitValue.do", method = RequestMethod.POST)
    public @ResponseBody
    Result updateInitValue(String id, String initValue) {
        // initValue arrives as text and is passed on unparsed; the response is a success result
        // with no data.
        activityInfoService.updateInitValue(id, initValue);
        return getSuccessResult(null);
    }


}
