/*
 * Web controller under /expensesType that keeps expense subjects as list-of-values rows in the
 * SiebelLov store. The two list pages force the query's type to one of two fixed type codes. They
 * pass the condition and page number to SiebelLovService and put the resulting Page in the model
 * for a FreeMarker template. The POST add endpoint takes a JSON body and forces the first type
 * code. It rejects a name that already exists under that type before it stores the row.
 */
package com.garlalin.crm.expensesType;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.SiebelLov;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebelLov.SiebelLovService;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/expensesType")
public class ExpensesTypeController extends BaseController{

	@Autowired
	ExpensesTypeService expensesTypeService;
	
	@Autowired
	SiebelLovService siebelLovService;
	
	@RequestMapping("/list.do")
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") 
		int pageno, SiebelLov con, Model model) {
		// The type is overwritten whatever the request sent, so this page only shows rows of this
		// type; other filters bound into con still pass through to the query.
		con.setType("TCBJ_EXPENSE_TYPE");
		Page page = siebelLovService.findSiebelLovs(con,pageno);
		model.addAttribute("page", page );
		return "expensesType/list.ftl";
	}
	
	@RequestMapping("/listItem.do")
	public String listItem(@RequestParam(value = "pageno", required = false, defaultValue = "1") 
		int pageno, SiebelLov con, Model model) {
		// Same flow as list, but pinned to the second type code and rendered with its own
		// template.
		con.setType("TCBJ_PACT_EXPENSE_TYPE");
		Page page = siebelLovService.findSiebelLovs(con,pageno);
		model.addAttribute("page", page );
		return "expensesType/listItem.ftl";
	}
	
	@RequestMapping("/add.do")
	public String add(Model model){
		return "expensesType/add.ftl";
	}
	
	@RequestMapping(value="/add.do",method=RequestMethod.POST)
	@ResponseBody
	public Result add(@RequestBody SiebelLov siebelLov){
		siebelLov.setType("TCBJ_EXPENSE_TYPE");
		// The duplicate check matches on type plus name, and the type is the one forced just
		// above.
		List<SiebelLov> siebelLovList = siebelLovService.getSiebelLovsByTypeAndName(siebelLov.getType(), siebelLov.getName());
		if(Beans.isNotEmpty(siebelLovList)){
			// Any existing match aborts before insertion with code 0010, so nothing is written for
			// a duplicate name.
			throw new AppException("0010","费用科目编码已存在");
		}
		siebelLovService.addSiebelLov(siebelLov);
		// On success the result carries no data.
		return getSuccessResult(null);
	}
	
	/**
	 * The GET views for add, addItem, edit and editItem all render the same template and put
	 * nothing into the model.
	 */
	@RequestMapping("/addItem.do")
	public String addItem(Model model){
		return "expensesType/add.ftl";
	}
	
	@RequestMapping("/edit.do")
	public String edit(Model model){
		return "expensesType/add.ftl";
	}
	
	@RequestMapping("/editItem.do")
	public String editItem(Model model){
		return "expensesType/add.ftl";
	}
}
