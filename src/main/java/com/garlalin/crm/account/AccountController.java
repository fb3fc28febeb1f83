/*
 * Account pages for the current employee. The list pages pass a page number, the bound
 * AccountCondition and the employee to AccountService and render FreeMarker templates. The detail,
 * product and export actions build DTOs from the condition and the employee. The add action saves
 * a history entry through the service and redirects to one of the two lists based on the
 * condition's `di` flag.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.ExcelUtil;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/account")
public class AccountController extends BaseController{
	
	@Autowired
	AccountService accountService;
	@Autowired
	ClientService clientService;
	@Autowired
	ProductService productService;
	
	/**
	 * The supplier filter is always replaced by the first supplier of the current partner when one
	 * exists. That same id is exposed as `defaulSupplierId`, or as an empty string when there are
	 * no suppliers.
	 */
	@RequestMapping(value = "/myList.do", method = {RequestMethod.GET,RequestMethod.POST})
	 public String myList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, 
			 AccountCondition condition,Model model,HttpServletRequest request){	
		Employee e = getCurrentEmployee();
		List<Partner> tempList=clientService.getSuppliers(e.getCurrentPartner().getId());
		if(tempList.size()>0){
			condition.setSupplierId(tempList.get(0).getId());
		}
		Page page = accountService.getMyAccountListFromEas(pageno, condition, e);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		model.addAttribute("partner", e.getCurrentPartner());
		if(tempList.size()>0){
			model.addAttribute("defaulSupplierId", tempList.get(0).getId());
		}else{
			model.addAttribute("defaulSupplierId", "");
		}
		return "account/myList.ftl";
	}
	
	/**
	 * Unlike myList, the supplier filter here is left as bound from the request.
	 */
	@RequestMapping(value = "/list.do", method = {RequestMethod.GET,RequestMethod.POST})
	 public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, 
			 AccountCondition condition,Model model,HttpServletRequest request){	
		Employee e = getCurrentEmployee();
		Page page = accountService.getCusAccountListFromEas(pageno, condition, e);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		model.addAttribute("partner", e.getCurrentPartner());
		return "account/list.ftl";
	}
	
	@RequestMapping(value = "/viewItme.do", method = RequestMethod.GET)
	 public String viewItme( AccountCondition condition,Model model,HttpServletRequest request){
		// The DTO is built from the supplier id, applyer id, year-month and current employee. The
		// export action builds it the same way, so the page and the spreadsheet cover the same
		// data.
		EasCustDocSummaryDto dto = new EasCustDocSummaryDto(condition.getSupplierId(), condition.getApplyerId(),condition.getYearMounth(),getCurrentEmployee());
		model.addAttribute("dto",dto);
		model.addAttribute("condition", condition);
		return "account/viewItmes.ftl";
	}
	
	/**
	 * Looks up the customer for the supplier and applyer, stores it on the condition before the
	 * amount query, and returns the beginning amount of the resulting record.
	 */
	private BigDecimal loadDetail(AccountCondition condition,Model model){
		Customer customer = clientService.getCustomer(condition.getSupplierId(), condition.getApplyerId());
		condition.setCustomer(customer);
		EasCustAmountV easCustAmountV=accountService.getEasCustAmountV(condition);
		model.addAttribute("account",easCustAmountV);
		model.addAttribute("condition", condition);
		return easCustAmountV.getBeginningAmt();
	}
	
	@RequestMapping(value = "/viewProductItem.do", method = RequestMethod.GET)
	 public String viewProductItem( AccountCondition condition,Model model,HttpServletRequest request){
		EasCustProductDto dto = new EasCustProductDto(condition,getCurrentEmployee());
		model.addAttribute("condition", condition);
		model.addAttribute("dto", dto);
		return "account/viewProductItem.ftl";
	}
	
	/**
	 * The history is saved before redirecting. `di` equal to "1" returns to the employee's own
	 * list, and any other value, including null, returns to the customer list.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	 public String add( AccountCondition condition,Model model,HttpServletRequest request){
		Employee me=getCurrentEmployee();
		accountService.saveHistory(condition,me);
		if("1".equals(condition.getDi())){
			return redirect("/account/myList.do");
		}else{
			return redirect("/account/list.do");
		}
	}
	
	@RequestMapping(value = "/accountHistory.do", method = {RequestMethod.GET,RequestMethod.POST})
	 public String accountHistory(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, 
			 AccountCondition condition,Model model,HttpServletRequest request){	
		Employee e = getCurrentEmployee();
		Page page = accountService.getAccountList(pageno, condition, e);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		model.addAttribute("partner", e.getCurrentPartner());
		return "account/history.ftl";
	}
	
	
	/**
	 * Writes the workbook straight to the response and returns no view. The file name is the
	 * year-month followed by a fixed suffix, so a missing year-month gives a name starting with
	 * "null".
	 */
	@RequestMapping(value = "/exportExcel.do", method = RequestMethod.GET)
	 public void exportExcel( AccountCondition condition,Model model,HttpServletRequest request,HttpServletResponse response){
		EasCustDocSummaryDto dto = new EasCustDocSummaryDto(condition.getSupplierId(), condition.getApplyerId(),condition.getYearMounth(),getCurrentEmployee());
		ExcelUtil.exportExcel(response, dto, condition.getYearMounth()+"对账明细.xls");
	}
	
	
	
}
