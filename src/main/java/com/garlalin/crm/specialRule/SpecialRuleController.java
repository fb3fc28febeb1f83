/*
 * Spring MVC controller under /specialRule that lists products for the current employee's partner,
 * lists one product's customers with their rule state, and assigns or withdraws that product for
 * chosen customers. The listing and assignment pages render FreeMarker templates. The two POST
 * actions hand colon-joined customer ids to SpecialRuleService and answer with the plain body
 * "true" or "false".
 */
package com.garlalin.crm.specialRule;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *<strong>Title:</strong>SpecialRuleController.java<br>
 */
@Controller
@RequestMapping("/specialRule")
public class SpecialRuleController extends BaseController {
	@Autowired
	SpecialRuleService  service;
	@Autowired
	ProductService  productService;
	@RequestMapping(value = { "/findProduct.do" }, method = { RequestMethod.GET, RequestMethod.POST })
	public String findProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
	@ModelAttribute("condition") ProductCondition con,String no, Model model){
		Employee me = this.getCurrentEmployee();
		
		// A partner without a parent partner id gets the findPartners page under "page"; any other
		// partner gets its own stock under "partners", so the template has to read whichever key
		// is present.
		if (me.getCurrentPartner().getParPartnerId()==null) {
			Page product = this.productService.findPartners(con,no,pageno);
			model.addAttribute("page", product);
		}  else { 

			Page product = this.productService.getProductStock(me.getCurrentPartner().getId(), con.getNo(), con.getProdname(), con, pageno);
			model.addAttribute("partners", product);
		}
		model.addAttribute("no",no);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "/specialRule/finds.ftl";
	}
	@RequestMapping(value = {"/allotPartners.do"} , method = {RequestMethod.GET,RequestMethod.POST})
	public String allotProduct(@RequestParam(value ="pageno",required=false,defaultValue="1")int pageno,String id,Model model, ProductCondition con) {
		// The employee is stored on the condition because SpecialRuleService.getCustomers reads it
		// to look up that employee's regions.
		con.setEm(this.getCurrentEmployee());
		Page product = this.service.getCustomers(this.getCurrentEmployee().getCurrentPartner().getId(),id,con,pageno);
		String plist = this.productService.getPartnerList(this.getCurrentEmployee().getCurrentPartner().getId(),this.getCurrentEmployee());
		// The id parameter is the product id; the model's "prodno" holds this id, while "no" holds
		// the product's own number.
		Product prod = this.productService.get(id);
		model.addAttribute("partners", product);
		model.addAttribute("name", prod.getName());
		model.addAttribute("no", prod.getNo());
		model.addAttribute("prodno", id);
		model.addAttribute("plist", plist);
		model.addAttribute("con", con);
		
		return "specialRule/allot.ftl";
	}
	
	@RequestMapping(value = {"/allotProduct.do"} , method = {RequestMethod.POST})
	@ResponseBody
	public String allotProductsbmit(@RequestParam(value ="pageno",required=false,defaultValue="1")int pageno,String id,Model model, String prodno){
		// The id parameter holds customer ids separated by ':', e.g. "A1:B2" becomes ["A1","B2"],
		// and the service handles each in turn. Any exception is printed and turned into the body
		// "false".
		String[] sr = id.split(":");
		try {
			this.service.updateProduct(sr,pageno,prodno,this.getCurrentEmployee());
			
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		} 
		return "true";
	}
	
	@RequestMapping(value = {"/abateProduct.do"} , method = {RequestMethod.POST})
	@ResponseBody
	public String abateProductsbmit(@RequestParam(value ="pageno",required=false,defaultValue="1")int pageno,String id,Model model, String prodno){
		// Uses the same colon-separated id format and "true"/"false" reply as allotProductsbmit,
		// but calls the withdrawal path.
		String[] sr = id.split(":");
		try {
			this.service.updateabateProduct(sr,pageno,prodno,this.getCurrentEmployee());
			
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		} 
		return "true";
	}
	
}
