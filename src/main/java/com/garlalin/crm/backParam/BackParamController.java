/*
 * Web endpoints under /backParam that list, create, edit, enable and delete background-image
 * records. Each handler hands the work to BackParamService. The two upload handlers first write
 * the posted files to disk through the inherited uploadFile and then render a JSON success result
 * into the common iframe template. start and delete redirect back to list.do.
 */
package com.garlalin.crm.backParam;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.BackParam;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/backParam")
public class BackParamController extends BaseController {

    /**
     * Spring-injected service that does all queries and writes for this controller.
     */
    @Autowired
    BackParamService backParamService;

    /**
     * 列表
     */
    @RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String list(BackParamCondition condition, Model model) {
        Page page = backParamService.getBackParamPage(condition);
        // The condition goes back to the view along with the page, so the list form can show the
        // filters it used.
        model.addAttribute("page", page);
        model.addAttribute("condition", condition);
        return "backParam/list.ftl";
    }

    /**
     * 到修改页面
     */
    @RequestMapping(value = "/edit.do", method = { RequestMethod.POST, RequestMethod.GET })
    public String edit(String id, Model model) {
        BackParam backParam = backParamService.getBackParam(id);
        model.addAttribute("backParam", backParam);
        return "backParam/edit.ftl";
    }

    /**
     * 修改
     */
    @RequestMapping(value = "/editPicture.do", method = { RequestMethod.POST, RequestMethod.GET })
    public String editPicture(BackParam backParam, HttpServletRequest request, Model model) {
        Employee me = getCurrentEmployee();
        // Only the first stored file is used. When nothing is uploaded, file stays null and the
        // service changes only the name and color, keeping the old image.
        List<IUploadFile> uploadFilelist = uploadFile(request, Constant.BACK_PARAM);
        IUploadFile file = null;
        if (uploadFilelist.size() > 0) {
            file = uploadFilelist.get(0);
        }

        backParamService.saveUpload(file, backParam, me, request);
        // A success Result serialized to JSON, passed to the iframe template as "rtn".
        model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
        return "common/iframeRtn.ftl";
    }

    /**
     * 到新建页面
     */
    @RequestMapping(value = "/upload.do", method = { RequestMethod.POST, RequestMethod.GET })
    public String upload() {
        return "/backParam/upload.ftl";
    }

    /**
     * 新建
     */
    @RequestMapping(value = "/uploadPicture.do", method = { RequestMethod.POST, RequestMethod.GET })
    public String UploadPicture(BackParam backParam, HttpServletRequest request, Model model) {
        Employee me = getCurrentEmployee();
        // The record's url field always gets Constant.BACK_PARAM, whatever folder the file itself
        // was written to.
        String url = Constant.BACK_PARAM;
        List<IUploadFile> uploadFilelist = uploadFile(request, "backParam");
        // At least one non-empty file is required; with none the list is empty and get(0) throws.
        IUploadFile file = uploadFilelist.get(0);
        // New records start with flag "0"; only start.do sets a record's flag to 1.
        backParam.setFlag("0");
        backParam.setUrl(url);
        backParamService.saveUpload(file, backParam, me);
        model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
        return "common/iframeRtn.ftl";
    }

    /**
     * 启用
     */
    @RequestMapping("/start.do")
    public String start(String id) throws UnsupportedEncodingException {
        backParamService.start(id);
        return "redirect:" + "list.do";
    }

    /**
     * 删除
     */
    @RequestMapping("/delete.do")
    public String delete(String id,String newCode, HttpServletRequest request) throws UnsupportedEncodingException {
        // The service finds the image to remove from the stored record's newCode, not from the
        // newCode parameter.
        backParamService.delete(id,newCode, request);
        return "redirect:" + "list.do";
    }
}
