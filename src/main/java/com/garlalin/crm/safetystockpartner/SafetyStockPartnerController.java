/*
 * Serves the safety-stock list page: a POST runs the filtered, paged query through the service,
 * and a GET renders the same template with an empty page; both echo the filter back to the form.
 */
package com.garlalin.crm.safetystockpartner;

import com.garlalin.framework.util.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping( "/safetystocokpartner" )
public class SafetyStockPartnerController {
    @Autowired
    private SafetyStockPartnerService service;

    /**
     * pageno defaults to 1 when absent; con carries the partner and product filters bound from the
     * request.
     */
    @RequestMapping( value = "/list.do", method = { RequestMethod.POST } )
    public String getListPost(@RequestParam( value = "pageno", required = false, defaultValue = "1" ) int pageno,
                    safetyStockPartnerCondition con, Model model) {
        Page page = service.getList( pageno, con );
        model.addAttribute( "page", page );
        model.addAttribute( "con", con );
        return "safetystockpartner/list.ftl";
    }

    @RequestMapping( value = "/list.do", method = { RequestMethod.GET } )
    public String getList(Model model, safetyStockPartnerCondition con) {
        // The GET path runs no query, so the list stays empty until the form is posted.
        model.addAttribute( "page", new Page() );
        model.addAttribute( "con", con );
        return "safetystockpartner/list.ftl";
    }

}
