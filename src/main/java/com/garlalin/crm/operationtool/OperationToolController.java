/*
 * Serves the operation tool pages: a paged list of dealer and product pairs that appear more than
 * once, a paged view of the rows for one pair, and deletion of one record. Each handler passes the
 * request parameters to OperationToolService and puts the resulting Page and the bound condition
 * into the model for list.ftl or item.ftl.
 */
package com.garlalin.crm.operationtool;

import com.garlalin.crm.base.BaseController;
import com.garlalin.framework.util.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/operationtool")
public class OperationToolController extends BaseController {
    @Autowired
    private OperationToolService service;

    @RequestMapping("/list.do")
    public String get_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                           PartnerProductCondition con, Model model) {
        Page page = service.getList(pageno, con);
        model.addAttribute("page", page);
        model.addAttribute("con", con);
        return "operationtool/list.ftl";
    }

    @RequestMapping("/item.do")
    public String item(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                       String partnerId, String productId, PartnerProductCondition con, Model model) {
        // partnerId and productId pick the exact pair, while con supplies only the page size here.
        Page page = service.getRedundancyList(partnerId, productId, pageno, con);
        model.addAttribute("page", page);
        model.addAttribute("con", con);
        return "operationtool/item.ftl";
    }

    @RequestMapping("/delete.do")
    public String delete(String id, Model model) {
        service.delete(id);
        // The redirect has no query string, so the list reloads without the filters entered
        // earlier.
        return "redirect:list.do";
    }
}
