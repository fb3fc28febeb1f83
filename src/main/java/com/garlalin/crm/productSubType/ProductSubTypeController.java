/*
 * Web endpoints for browsing and editing product sub-types, all delegating to ProductSubService.
 * The list page is paged and filtered by the bound condition, the look and edit pages render one
 * sub-type by Siebel id, and the JSON POST to edit.do validates the discount before saving it with
 * the show flag.
 */
package com.garlalin.crm.productSubType;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.siebelLov.SiebelLovService;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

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
@RequestMapping("/productSubType")
public class ProductSubTypeController extends BaseController {
    @Autowired
    SiebelLovService service;
    @Autowired
    ProductSubService productSubService;


    @RequestMapping(value = { "/list.do" }, method = { RequestMethod.GET,
            RequestMethod.POST })
    public String list( @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                        @ModelAttribute("condition") ProductSubType con, Model model) {
        getCurrentEmployee();
        Page page=productSubService.findPage(con,pageno);
        // The condition is put back into the model so the template can refill the search form;
        // pageno defaults to 1 when absent.
        model.addAttribute("condition", con);
        model.addAttribute("page", page);
        return "productSubType/list.ftl";
    }

    @RequestMapping(value = { "/look.do" }, method = { RequestMethod.GET })
    public String look(String id , Model model){
        // The id is the Siebel id; when nothing matches, the model gets null and the template
        // receives no sub-type.
        ProductSubType productSubType=productSubService.getProductSubType(id);
        model.addAttribute("productSubType",productSubType);
        return "productSubType/look.ftl";
    }

    @RequestMapping(value = { "/edit.do" }, method = { RequestMethod.GET })
    public String edit(String id , Model model){
        ProductSubType productSubType=productSubService.getProductSubType(id);
        model.addAttribute("productSubType",productSubType);
        return "productSubType/edit.ftl";
    }

    /**
     * Same URL as the GET edit page, but this handler receives JSON and answers with a Result
     * instead of a view.
     */
    @RequestMapping(value = { "/edit.do" }, method = { RequestMethod.POST })
    @ResponseBody
    public Result edit( @RequestBody ProductSubType productSubType){
        // A blank discount skips the check and is passed on as is; a non-empty string from
        // validataDouble is treated as failure, and the error result stops the save.
        if (StringUtils.isNotEmpty(productSubType.getDiscount())&&StringUtils.isNotEmpty(ValidataUtils.validataDouble(productSubType.getDiscount()))){
            return getErrorResult("扣率只能为数值!");
        }
        // An id that matches no row for the current organization makes the update do nothing, yet
        // a success result is still returned.
        productSubService.updateProductSubType(productSubType);
        return getSuccessResult(null);
    }


}
