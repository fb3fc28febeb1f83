/*
 * Handles web requests for per-person split ratios of a partner's yearly targets. The list page
 * pages the customers visible to the current employee. The edit GET loads one partner's splits for
 * a year as JSON, and the edit POST deletes the listed ids, rejects duplicate person entries, then
 * saves through TargeteOverService. Ownership is checked by comparing the current partner id with
 * a record's orgId.
 */
package com.garlalin.crm.targetover;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.TargeteOver;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/targetover")
public class TargeteOverController extends BaseController{
	
	@Autowired
	TargeteOverService service;
	@Autowired
	ClientService clientService;
	
	@RequestMapping("list.do")
	public String list(@RequestParam(value="pageno", required=false, defaultValue="1")int pageno, ClientCondition con, Model model){
		// Both the partner and the employee come from the session; the employee id is what the
		// service uses to look up visible regions.
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		Page page = service.findPartnerApplysValid(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("con", con);
		return "targetover/list.ftl";
	}
	
	@RequestMapping(value="edit.do", method=RequestMethod.GET)
    public String edit_get(TargeteOverCondition con, String returnYear, String partnerId, Model model){ 
	    // The partner comes from the request while orgId is the current partner. An empty
	    // returnYear falls back to the current year.
	    con.setPartnerId(partnerId);
	    con.setOrgId(this.getCurrentEmployee().getCurrentPartner().getId());
	    if(StringUtils.isEmpty(returnYear)){
        	con.setYear(String.valueOf(DateUtils.getYear()));
    	}else{
    		con.setYear(returnYear);
    	}
	    List<TargeteOver> tss = service.getTargetSplits(con);
	    // The splits go to the template as a JSON string for the page's script to build the grid.
	    model.addAttribute("overList", JSON.toJSONString(tss));
        model.addAttribute("con", con);
        return "targetover/edit.ftl";
    }
	
	@RequestMapping(value="edit.do", method=RequestMethod.POST)
	public  @ResponseBody  Result edit_post(@Valid @RequestBody TargeteOverCondition con,  BindingResult errors, Model model, HttpServletRequest request){
		// delIds is split on commas and handled id by id, each checked against the current
		// partner's orgId before deletion. A foreign id throws SecurityException after earlier ids
		// were already deleted.
		if(StringUtils.isNotEmpty(con.getDelIds())){
			for(String id : con.getDelIds().split(",")){
				TargeteOver old = service.getById(id);
				if (old != null && !String.valueOf(this.getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(old.getOrgId()))) {
					throw new SecurityException();
				}
				service.del(id);
			}
		}
		List<TargeteOver> list = con.getOverList();
		// Each submitted row is checked before any save. The row's own id is passed so an edited
		// row does not collide with itself, and one duplicate aborts the request with AppException
		// code 0010.
		for(TargeteOver ts : list){
			boolean isExist = service.isExist(con.getPartnerId(), con.getYear(), ts.getType(), ts.getUserId(),ts.getId());
			if(isExist){
				throw new AppException("0010","该经销商同一年份、同一目标类型的人员分解比列不唯一，请重新输入！");
			}
		}
		service.saveAndUpdate(con,this.getCurrentEmployee());
		return getSuccessResult(null);
	}
	
	@RequestMapping("del.do")
    public String del(String id){
        // A missing id skips the ownership check and reaches service.del directly.
        TargeteOver old = service.getById(id);
        if (old != null && !String.valueOf(this.getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(old.getOrgId()))) {
            throw new SecurityException();
        }
        service.del(id);
        return "redirect:list.do";
    }
}
