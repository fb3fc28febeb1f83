/*
 * Serves the discount report: list takes the current employee's partner id, asks DiscountService
 * for gift, free, product rebate and regional rebate summaries, stores them on the request-bound
 * DiscountCondition and renders report/discount.ftl with it as "con".
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.view.Employee;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/report")
public class DiscountController extends BaseController {
	
	@Autowired
	DiscountService  discountService;

	/**
	 * pageno defaults to 1 when absent; the condition is bound from request parameters, and then
	 * its four lists are overwritten by the query results.
	 */
	@RequestMapping("/discount.do")
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model, HttpServletRequest request,DiscountCondition con) throws Exception {
		Employee e = this.getCurrentEmployee();
		// All four queries are keyed by this partner id, not by anything sent in the request.
		String id = e.getCurrentPartner().getId();
		List<GiftBalance> giftList = discountService.getIntGiftById(id);
		con.setGift(giftList);
		List<FreeBalance> freeList = discountService.getIntFreeById(id);
		con.setFree(freeList);
		List<IntRebatemg> temgList = discountService.getIntTemgById(id);
		con.setIntreb(temgList);
		List<GiftIntRebatemg> areaList = discountService.getIntAreaById(id);
		con.setRebate(areaList);
		model.addAttribute("con",con);
		
		return "report/discount.ftl";
	}
	
	@RequestMapping("/findMore.do")
	public String findMore(DiscountCondition con) throws Exception {
		Employee e = this.getCurrentEmployee();
		String id = e.getCurrentPartner().getId();
		String parentType = con.getType();
		if("gift".equals(DiscountCondition.GIFT)){
			
		}
		
		return "";
	}
	
	
}
