/*
 * Serves the /sfaOrder pages for orders handled by SFAOrderApplyService: a paged list scoped to
 * the current employee, read-only views with or without items, approval or rejection, and a print
 * page. A model-attribute method adds the page title before every handler runs. Approval answers
 * with a message wrapped in a Result instead of a page.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.allot.QyAllotService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.SFAOrderApply;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.IntRebatemgService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sfaOrder")
public class SFAOrderApplyController extends BaseController
{
    @Autowired
    SFAOrderApplyService sfaService;
    @Autowired
    protected QyAllotService qyAllService;
    @Autowired
    protected PartnerCreditService creditServcie;
    @Autowired
    protected GiftService giftService;

    @Autowired
    IntRebatemgService intrebatemgservice;
    @Autowired
    ScoreService scoreService;

    @ModelAttribute
    public void initNames(Model model)
    {
        model.addAttribute("_title", "订单");
    }

    @RequestMapping("/sfaOrderList.do")
    public String sfaOrderList(@ModelAttribute("condition")
    OrderApplyCondition con, Model model)
    {
        // Narrows the condition to the employee's current partner as supplier and to the
        // employee's own id, replacing any values bound from the request.
        Employee me = getCurrentEmployee();
        con.setSupplierId(me.getCurrentPartner()
            .getId());
        con.setEmployeeId(me.getId());
        // With no state in the request, the list defaults to state "0".
        if (con.getState() == null)
        {
            con.setState("0");
        }
        Page page = sfaService.getSfaOrderApplys(con);
        model.addAttribute("condition", con);
        model.addAttribute("page", page);

        return "order/sfaOrderList.ftl";
    }

    /**
     * 以只读的形式查看订单
     *
     * @param id
     * @param model
     * @return
     */
    @RequestMapping(value = "/view.do", method = {RequestMethod.GET})
    public String sfaView(@RequestParam(value = "id", required = false)
    String id, Model model)
    {
        // Loads the order without its items, unlike viewDetail, though both render the same
        // sfaView template.
        SFAOrderApply sfaOrder = sfaService.getSfaOrderById(id);

        model.addAttribute("sfaOrder", sfaOrder);

        return "order/sfaView.ftl";
    }

    @RequestMapping(value = "/viewDetail.do", method = {RequestMethod.GET})
    public String viewDetail(@Valid
    @RequestParam(value = "id", required = false)
    String id, @RequestParam(value = "submitType", required = false)
    String submitType, Model model)
    {
        SFAOrderApply sfaOrder = sfaService.getSfaOrderAndItemById(id);
        // The approve flag is set only for the exact value "approve"; putting the literal first
        // means a null submitType is handled.
        if ("approve".equals(submitType))
        {
            model.addAttribute("approve", submitType);
        }
        model.addAttribute("sfaOrder", sfaOrder);
        // The items are also passed as a JSON string.
        model.addAttribute("sfaOrderItem", JSON.toJSONString(sfaOrder.getItems()));
        return "order/sfaView.ftl";
    }

    /**
     * 审批和驳回
     *
     * @param id
     * @param type
     * @param model
     * @return
     */
    @RequestMapping(value = "/approve.do", method = {RequestMethod.POST})
    @ResponseBody
    public Result approve(@Valid
    @RequestParam(value = "id", required = true)
    String id, @RequestParam(value = "type", required = true)
    String type, Model model)
    {
        Employee emp = getCurrentEmployee();
        // The boolean only chooses the message text; both outcomes go back through
        // getSuccessResult, so the caller has to read the message to tell them apart.
        boolean result = sfaService.approveSfaOrder(id, type, emp);
        String rtns = "";
        if (result)
        {
            rtns = "审批成功";
        }
        else
        {
            rtns = "审批失败";
        }
        return getSuccessResult(rtns);
    }

    @RequestMapping(value = "/print.do", method = {RequestMethod.GET})
    public String view(@RequestParam(value = "id", required = false)
    String id, Model model, HttpServletRequest request)
    {
        SFAOrderApply sfaOrder = sfaService.getSfaOrderAndItemById(id);

        model.addAttribute("sfaOrder", sfaOrder);
        // Items are supplied twice, as the list under "sfaOrderItem" and as a JSON string under
        // "data".
        model.addAttribute("sfaOrderItem", sfaOrder.getItems());
        model.addAttribute("data", JSON.toJSONString(sfaOrder.getItems()));
        return "order/sfaPrint.ftl";
    }

}
