/*
 * Serves the adjustment pages under /predictAdjust: a filtered list of configs, three pages for
 * one config, an approve or reject action, paged item data as JSON, and saving of posted items.
 * Each page handler loads the config through the apply service and hands it to a FreeMarker
 * template by name. Writes go either to the adjust service or to the Excel controller's save
 * method, which is called directly as an injected bean.
 */
package com.garlalin.crm.predictAdjust;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/predictAdjust")
public class PredictAdjustController extends BaseController {
    @Autowired
    PredictAdjustService service;

    @Autowired
    PredictConfigService predictConfigService;

    @Autowired
    PredictApplyService predictApplyService;

    /**
     * Injected only so that apply.do can reuse its item-saving routine.
     */
    @Autowired
    PredictAdjustExcelController predictAdjustExcelController;

    public PredictAdjustController() {}

    @RequestMapping("/list.do")
    public String list(@ModelAttribute("condition") PredictConfigCondition con, Model model) {
        Employee em = getCurrentEmployee();
        if(con.getState() == null){
            //未指定状态时默认按状态2查询
            con.setState("2");
        }
        // Whatever the request sent for predict type and organisation is replaced: the type is
        // always A, and the organisation is the current employee's partner organisation.
        con.setPredictType("A");
        con.setOrgId(em.getCurrentPartner().getOrganizationid());
        Page page = predictConfigService.list(con);
        // Put back into the model so the template shows the condition as actually used, including
        // the defaulted state.
        model.addAttribute("condition", con);
        model.addAttribute("page", page);
        return "predictAdjust/list.ftl";
    }

    @RequestMapping("/adjust.do")
    public String adjust(String configId, Model model){
        // The same lookup feeds the adjust, view and audit GET pages; they differ only in the
        // template returned.
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
        model.addAttribute("predictConfig", predictConfig);
        return "predictAdjust/adjust.ftl";
    }

    @RequestMapping("/view.do")
    public String view(String configId, Model model){
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
        model.addAttribute("predictConfig", predictConfig);
        return "predictAdjust/view.ftl";
    }

    @RequestMapping(value = "/audit.do", method = RequestMethod.GET)
    public String audit(String configId, Model model){
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(configId);
        model.addAttribute("predictConfig", predictConfig);
        return "predictAdjust/audit.ftl";
    }

    @RequestMapping(value = "/audit.do", method = RequestMethod.POST)
    public @ResponseBody
    Result audit_do(String configId, String auditOpinion){
        // Maps the opinion to a state code: approvePass gives 6 and approveNoPass gives 7. Any
        // other value, including a missing one, throws before the service is called, so nothing is
        // written.
        String state = "";
        if("approvePass".equals(auditOpinion)){
            state = "6";
        }else if("approveNoPass".equals(auditOpinion)){
            state = "7";
        }else{
            throw new AppException("0010", "请提交正确的审批意见！");
        }
        service.approve(configId, state);
        return this.getSuccessResult(null);
    }

    @ResponseBody
    @RequestMapping("/getAdjustData.do")
    public Page getAdjustData(PredictAdjustCondition con, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                            @RequestParam(value = "rowsize", required = false, defaultValue = "20") int rowsize) {
        // When pageno and rowsize are absent, the defaults give page 1 with 20 rows, so a bare
        // request fetches the first 20 matching items.
        Page page = service.queryPredictAdjustItem(con, pageno, rowsize);
        return page;
    }


    @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
    public @ResponseBody
    Result apply_do(@Valid @RequestBody PredictAdjustCondition predictAdjustCon, Model model) throws Exception{
        // The config is looked up by the posted id, then passed with the posted items and the
        // current employee to the Excel controller's save. Any exception it throws propagates out
        // of this handler, and the success result is not returned.
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(predictAdjustCon.getConfigId());
        predictAdjustExcelController.savePredictAdjustItems(predictConfig, predictAdjustCon.getPredictAdjustItems(), getCurrentEmployee());
        return this.getSuccessResult(null);
    }

}
