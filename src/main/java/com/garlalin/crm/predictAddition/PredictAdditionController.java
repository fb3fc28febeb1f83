/*
 * Spring MVC endpoints for predict addition applications: listing, viewing, creating or editing,
 * auditing and cancelling, and for picking the config an application is built on. Each handler
 * takes the logged-in employee from getCurrentEmployee and passes it to PredictAdditionService,
 * which scopes queries to that employee's organisation and regions. Page handlers load an apply,
 * its items and its PredictConfig, then put the items into the model twice: as objects and as a
 * fastjson string for the page script. Item edits reach the service only through the POST
 * endpoints. Those endpoints return a Result body, and any failure is raised as an exception.
 */
package com.garlalin.crm.predictAddition;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.PredictAdditionApply;
import com.garlalin.crm.entity.PredictAdditionApplyItem;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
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
@RequestMapping("/predictAddition")
public class PredictAdditionController extends BaseController {

    @Autowired
    PredictAdditionService service;
    
    @Autowired
    PredictApplyService predictApplyService;
    
    @RequestMapping("/applys.do")
    public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
    		PredictAdditionApplyCondition con, Model model){
        // pageno defaults to 1. The condition goes back into the model so the list page can
        // redisplay the filters it was given.
        Page page = service.findPredictAdditionApply(con,getCurrentEmployee(),pageno);
        model.addAttribute("condition", con);
        model.addAttribute("page", page);
        return "predictAddition/list.ftl";
    }
    
    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(String id, Model model){
        // The id must name an existing apply, because the next line reads its configId to load the
        // config.
        PredictAdditionApply predictAdditionApply = getPredictAdditionApplyAndItem(id, getCurrentEmployee());
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(predictAdditionApply.getConfigId());
        model.addAttribute("predictConfig", predictConfig);
        model.addAttribute("predictAdditionApply", predictAdditionApply);
        model.addAttribute("predictApplyItemJson", JSON.toJSONString(predictAdditionApply.getPredictAdditionApplyItems()));
        return "predictAddition/view.ftl";
    }

    @RequestMapping(value = "/audit.do", method = RequestMethod.GET)
    public String audit(String id, Model model){
        PredictAdditionApply predictAdditionApply = service.getPredictAdditionApplyById(id);
        // The audit page does not show only the stored items. It rebuilds the full
        // region-by-product grid for the config within this employee's regions, then merges in the
        // stored quantities, so grid rows with no stored item still appear.
        predictAdditionApply.setPredictAdditionApplyItems(
                service.approvePredictAdditionApplyItems(predictAdditionApply.getId(),predictAdditionApply.getConfigId(),getCurrentEmployee())
        );
        PredictConfig predictConfig = predictApplyService.getPredictConfigById(predictAdditionApply.getConfigId());
        model.addAttribute("predictConfig", predictConfig);
        model.addAttribute("predictAdditionApply", predictAdditionApply);
        model.addAttribute("predictApplyItemJson", JSON.toJSONString(predictAdditionApply.getPredictAdditionApplyItems()));
        return "predictAddition/audit.ftl";
    }

    @RequestMapping(value = "/audit.do",method = RequestMethod.POST)
    @ResponseBody
    public Result audit_do(@Valid @RequestBody PredictAdditionApplyCondition predictAdditionApply){
        // Only the two approval state values pass this check. Any other value, including a missing
        // opinion, raises AppException "0010" before anything is saved.
        if(
                Constant.PredictAdditionApplyState.approvePass.value.equals(predictAdditionApply.getAuditOpinion()) ||
                Constant.PredictAdditionApplyState.approveNoPass.value.equals(predictAdditionApply.getAuditOpinion())
        ){
            // The service first saves the posted header and item edits, then overwrites the state
            // with the audit opinion.
            service.approvePredictAdditionApply(predictAdditionApply,getCurrentEmployee());
        }else{
        	throw new AppException("0010", "请提交正确的审批意见！");
        }

        return getSuccessResult(null);
    }

    @RequestMapping(value = "/cancel.do",method = RequestMethod.GET)
    public String cancel_do(String id){
    	 Employee em = getCurrentEmployee();
        	// Cancelling only changes the apply's state. The browser is then redirected to the
        	// list with default paging.
        	service.updatePredictAdditionApply(id,em);
    	return "redirect:/predictAddition/applys.do";
    }

    @RequestMapping(value = "/apply.do",method = RequestMethod.GET)
    public String apply(String id, Model model){
        PredictAdditionApply predictAdditionApply = new PredictAdditionApply();
        PredictConfig predictConfig = new PredictConfig();
        // With no id the page gets a blank apply and a blank config in "add" mode. With an id it
        // gets the stored apply, its items and its config in "edit" mode.
        String pageType = "add";
        if(StringUtils.isNotEmpty(id)){
            predictAdditionApply = getPredictAdditionApplyAndItem(id,getCurrentEmployee());
            predictConfig = predictApplyService.getPredictConfigById(predictAdditionApply.getConfigId());
            pageType = "edit";
        }
        model.addAttribute("pageType", pageType);
        model.addAttribute("predictConfig",predictConfig);
        model.addAttribute("predictAdditionApply", predictAdditionApply);
        model.addAttribute("predictApplyItemJson", JSON.toJSONString(predictAdditionApply.getPredictAdditionApplyItems()));
        return "predictAddition/apply.ftl";
    }

    @RequestMapping(value = "/selectPredictConfig.do",method = RequestMethod.GET)
    public String selectPredictConfigView(Model model){
        return "predictAddition/selectPredictConfigs.ftl";
    }

    @RequestMapping(value = "/selectPredictConfigDatas.do",method = RequestMethod.GET,headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<PredictConfig> selectPredictConfigDatas(@ModelAttribute("prductCondition") PredictConfigCondition con, Model model){
    	Employee me = getCurrentEmployee();
        List<PredictConfig> list = service.getAdditionPredictConfig(con,me);
        return list;
    }

    @RequestMapping(value = "/getPredictApplyItem.do")
    @ResponseBody
    public Result getPredictApplyItem(String configId){
        // These rows pair each of the config's products with each of the employee's regions and
        // carry no quantities. The page fills in quantities before posting to apply.do.
        List<PredictAdditionApplyItem> predictApplyItems = service.getPredictAdditionItemByPredictConfig(configId,getCurrentEmployee());
        return getSuccessResult(predictApplyItems);
    }
    
    @RequestMapping(value = "/apply.do",method = RequestMethod.POST)
    @ResponseBody
    public Result apply_do(@Valid @RequestBody PredictAdditionApply predictAdditionApply){
        // An apply without an id is created with a new number and a waitApprove state. One with an
        // id updates the stored record. In both cases the apply's items are replaced by the posted
        // list.
        service.saveOrUpdatePredictAdditionApply_NEW(predictAdditionApply,getCurrentEmployee());
        return getSuccessResult(null);
    }
    
    /**
     * Items are attached only when the lookup yields a non-empty apply. Otherwise the lookup
     * result is returned as is.
     */
    protected PredictAdditionApply getPredictAdditionApplyAndItem(String id,Employee me){
        PredictAdditionApply predictAdditionApply = service.getPredictAdditionApplyById(id);
        if(Beans.isNotEmpty(predictAdditionApply)){
            List<PredictAdditionApplyItem> predictAdditionApplyItems = service.getPredictAdditionApplyItemsByApplyId(id);
            predictAdditionApply.setPredictAdditionApplyItems(predictAdditionApplyItems);
        }
        return predictAdditionApply;
    }
}
