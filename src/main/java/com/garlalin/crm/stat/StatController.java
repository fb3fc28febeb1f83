/*
 * Renders the stock statistics page: stocks are loaded for the current employee's current partner
 * and shown through orderinout/stocks.ftl. The bound StatCondition is only passed back to the
 * page; the stock query depends on the partner id alone.
 */
package com.garlalin.crm.stat;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/stat")
public class StatController extends BaseController {
	
	@Autowired
	StatService service;
	
	@Autowired 
	StorageService storageService;
	
	@RequestMapping("/stocks.do")
	public String stocks(@ModelAttribute("condition") StatCondition condition, Model model) {
		Employee me = getCurrentEmployee();
		// Stocks are scoped to the partner the current employee is working under, not to the
		// employee.
		List<Stock> stocks = service.findStocks(me.getCurrentPartner().getId());		
		model.addAttribute("stocks", stocks);
		model.addAttribute("condition", condition);
		return "orderinout/stocks.ftl";
	}
	
}
