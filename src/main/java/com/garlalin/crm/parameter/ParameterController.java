/*
 * A Spring MVC controller for parameter categories, their second-level items, and the OA template
 * parameters. Form pages render FreeMarker templates. Saves from iframe forms return a JSON result
 * string in the "rtn" attribute for common/iframeRtn.ftl, and flag changes and deletes redirect
 * back to the list. The item and OA batch-edit pages load their rows through GET endpoints that
 * return a Page as JSON, and save through POST endpoints that take the condition as a JSON body.
 * Item and OA queries are scoped to the current employee's partner, and listing pages default an
 * empty flag to "1".
 */
package com.garlalin.crm.parameter;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.axis.AxisFault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 参数设置
 */
@Controller
@RequestMapping("/parameter")
public class ParameterController extends BaseController {

    @Autowired
    ParameterService parameterService;

    /**
     * Read from configuration once, when the controller instance is created. Its value is used as
     * the Parameter type that identifies the OA template category.
     */
    String oaTemplate = ConfigFactory.get().get("oa_template");

    /**
     * 列表页
     *
     * @param model
     * @return
     */
    @RequestMapping("/list.do")
    public String get_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                           ParameterCondition con, Model model) {

        // With no flag in the request, only parameters flagged "1" are listed.
        if (Beans.isEmpty(con.getFlag())) {
            con.setFlag("1");// 1、有效；0、无效
        }
        con.setPageno(pageno);
        Page page = parameterService.getPage(con);
        model.addAttribute("page", page); // 放到页面值
        model.addAttribute("con",con);
        return "parameter/list.ftl";
    }

    /**
     * 维护页添加get
     *
     * @param model
     * @return
     */
    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public String add_get(Model model) {
        return "parameter/add.ftl";
    }

    /**
     * 编辑页面get
     *
     * @param model
     * @return
     */
    @RequestMapping(value = "/edit.do", method = RequestMethod.GET)
    public String edit_get(String id, Model model) {
        Parameter parameter = parameterService.getParameter(id);
        model.addAttribute("parameter", parameter);
        return "parameter/edit.ftl";
    }

    /**
     * 维护页数据保存
     *
     * @return rtn
     * @throws AxisFault
     */
    @RequestMapping(value = "/save.do", method = RequestMethod.POST)
    public String save_post(Parameter parameter, Model model, HttpServletRequest request) throws AxisFault {
        String rtn = null;
        // A parameter is saved only when this lookup returns nothing; any match is reported as an
        // existing category and nothing is written.
        Parameter p = parameterService.checkParameter(parameter);
        if (Beans.isEmpty(p)) {
            parameterService.saveParameter(parameter, getCurrentEmployee());
            rtn = JSON.toJSONString(getSuccessResult(null));
        } else {
            rtn = JSON.toJSONString(getErrorResult("参数类别已经存在"));
        }

        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }

    /**
     * 修改状态
     *
     * @param id
     * @param model
     * @return
     */
    @RequestMapping("/updateFlag.do")
    public String updateFlag(String id, Model model) {
        // Toggles the flag. A stored "0" becomes "1", and any other value, including "1" or null,
        // becomes "0".
        Parameter parameter = parameterService.getParameter(id);
        String flag = "0";
        if (flag.equals(parameter.getFlag())) {
            flag = "1";
        }
        parameter.setFlag(flag);
        // The toggled flag is written through the same save path as the maintenance form, with the
        // current employee.
        parameterService.saveParameter(parameter, getCurrentEmployee());
        return "redirect:list.do";
    }

    /**
     * 参数删除
     *
     * @param id
     * @param model
     * @return
     */
    @RequestMapping("/delete.do")
    public String delete(String id, Model model) {
        parameterService.delete(id);
        return "redirect:list.do";
    }

    /**
     * 参数二级维护页
     *
     * @param model
     * @param condition
     * @return
     */
    @RequestMapping("/item.do")
    public String item(Model model, ParameterCondition condition) {

        // Only sets the default filter for the page; the items themselves are fetched later
        // through the GET itemParams.do endpoint.
        if (Beans.isEmpty(condition.getFlag())) {
            condition.setFlag("1");// 1、有效；0、无效
        }
        model.addAttribute("con", condition); // 放到页面值
        return "parameter/item.ftl";
    }

    @RequestMapping(value = "/itemParams.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public Page itemParams(ParameterCondition condition, int pageno, Model model) {
        Employee e = this.getCurrentEmployee();
        model.addAttribute("con", condition); // 放到页面值
        // pageno has no default here, so the request must supply it. The result is serialized as
        // the response body.
        return parameterService.getItemList(e.getCurrentPartner().getId(), pageno, condition);
    }

    /**
     * 二级维护异步保存
     *
     * @param con
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/itemParams.do", method = RequestMethod.POST)
    @ResponseBody
    public Result itemParams(@Valid @RequestBody ParameterCondition con) throws Exception {

        Employee me = this.getCurrentEmployee();
        // Posted rows and deleted ids are handed to updateItem in a single call with the current
        // employee.
        String delIds = con.getDelIds();
        List<ParameterItem> listParams = con.getParams();
        parameterService.updateItem(listParams, delIds, me);
        return getSuccessResult(null);
    }

    /**
     * OA参数列表页
     *
     * @param model
     * @return
     */
    @RequestMapping("/oaList.do")
    public String get_oaList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                             ParameterCondition con, Model model) {

        if (Beans.isEmpty(con.getFlag())) {
            con.setFlag("1");// 1、有效；0、无效
        }
        // Looks up the OA template category by its configured type. When it exists, its id
        // replaces any id from the request, so the list shows that category's items. Otherwise the
        // bound id is kept.
        Parameter p = new Parameter();
        p.setType(oaTemplate);
        Parameter parameter = parameterService.checkParameter(p);
        if (Beans.isNotEmpty(parameter)) {
            con.setId(parameter.getId());
        }
        // Uses the same partner-scoped item query as itemParams.do, with the condition that was
        // just filled.
        Page page = parameterService.getItemList(getCurrentEmployee().getCurrentPartner().getId(), pageno, con);
        model.addAttribute("page", page); // 放到页面值
        model.addAttribute("con",con);
        return "parameter/oaList.ftl";
    }

    /**
     * OA参数批量维护页
     *
     * @param model
     * @param condition
     * @return
     */
    @RequestMapping("/oaItem.do")
    public String oaItem(Model model, ParamOaCspCondition condition) {

        // The batch-edit page starts filtered to flag "1"; rows load through the GET editParams.do
        // endpoint.
        if (Beans.isEmpty(condition.getFlag())) {
            condition.setFlag("1");// 1、有效；0、无效
        }
        model.addAttribute("con", condition); // 放到页面值
        return "parameter/batchedit.ftl";
    }

    @RequestMapping(value = "/editParams.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public Page editParams(ParamOaCspCondition condition, int pageno, Model model) {
        Employee e = this.getCurrentEmployee();
        model.addAttribute("con", condition); // 放到页面值
        // Returns OA parameter rows for the current partner as a JSON Page. pageno must be present
        // in the request.
        return parameterService.getList(e.getCurrentPartner().getId(), pageno, condition);
    }

    /**
     * OA参数批量异步保存
     *
     * @param con
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/editParams.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editParams(@Valid @RequestBody ParamOaCspCondition con) throws Exception {

        Employee me = this.getCurrentEmployee();
        String delIds = con.getDelIds(); 		   // 删除的参数ids
        // The whole condition, including its posted rows, goes to the service together with the
        // deleted ids and the current employee.
        parameterService.update(con, delIds, me);
        return getSuccessResult(null);
    }

}
