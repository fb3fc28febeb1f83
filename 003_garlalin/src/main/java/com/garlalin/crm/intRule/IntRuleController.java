/*
 * Spring MVC controller for IntRule records: GET handlers put data into the model and return a
 * template path, while POST handlers take a JSON body, stamp it with the current employee and that
 * employee's current partner id as supplierId, save it through IntRuleService and return a success
 * Result. Edit, delete and batch-edit paths first load the stored rule and throw SecurityException
 * when its supplierId differs from the caller's partner id. Listing and the batch grid share
 * IntRuleService.getList, scoped by partner id, page number and a condition that carries the
 * employee.
 */
package com.garlalin.crm.intRule;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
@RequestMapping("/intRule")
public class IntRuleController extends BaseController{
	@Autowired
	IntRuleService intruleservice;

	@Autowired
	ProductService productService;

	@Autowired
	ClientService clientService;

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(Model model, HttpServletRequest request)throws Exception {
		// An empty IntRule is bound as "master", so the add template reads the same attribute name
		// as the edit and look pages.
		IntRule intrule = new IntRule();
		model.addAttribute("master", intrule);
		return "intrule/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result addPost(@Valid @RequestBody IntRule intrule, BindingResult errors, Model model,HttpServletRequest request) {
		Employee e = this.getCurrentEmployee();
		// The productIds value replaces productId only when it is non-empty; otherwise the
		// productId sent in the body is kept.
		if(!StringUtils.isEmpty(intrule.getProductIds())){
			intrule.setProductId(intrule.getProductIds());
		}
		intrule.fillInitData(e);
		// Any supplierId in the request body is replaced, so a new rule always belongs to the
		// caller's current partner.
		intrule.setSupplierId(e.getCurrentPartner().getId());
		intruleservice.save(intrule);
		return getSuccessResult(null);
	}


	@RequestMapping(value="/list.do", method ={RequestMethod.GET,RequestMethod.POST})
	public String list(@RequestParam(value="pageno", required = false, defaultValue="1")int pageno, IntRuleCondition condition, Model model,HttpServletRequest request) throws Exception{
		Employee e = this.getCurrentEmployee();
		condition.setEm(getCurrentEmployee());
		// When pageno is absent it defaults to 1; the condition has the employee set on it before
		// the query runs.
		model.addAttribute("page", intruleservice.getList(e.getCurrentPartner().getId(),pageno,condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "intrule/list.ftl";
	}


	@RequestMapping(value="/edit.do", method = RequestMethod.GET)
	public String editGet(String id, Model model, HttpServletRequest request) throws Exception {
		// A missing or blank id goes to the shared error page instead of calling the service.
		if (null == id || "".equals(id)) { return "common/error.ftl";}
		IntRule intrule = intruleservice.get(id);
		model.addAttribute("master", intrule);
		return "intrule/edit.ftl";
	}
	@RequestMapping(value="/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPost(@Valid @RequestBody IntRule intrule, BindingResult errors, Model model, HttpServletRequest request) {
		Employee e = this.getCurrentEmployee();
		IntRule old = intruleservice.get(intrule.getId());
		// Both ids pass through String.valueOf, so a numeric partner id and a string supplierId
		// compare by text; a rule id that finds nothing is rejected the same way as a foreign one.
		if (old == null || !String.valueOf(e.getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
			throw new SecurityException();
		}
		intrule.fillInitData(e);
		// supplierId is reset from the session, so an edit cannot move a rule to another partner.
		intrule.setSupplierId(e.getCurrentPartner().getId());
		intruleservice.update(intrule);
		return getSuccessResult(null);
	}
	@RequestMapping(value="/look.do", method = RequestMethod.GET)
	public String look(String id, Model model, HttpServletRequest request) throws Exception {
		if (null == id || "".equals(id)) { return "common/error.ftl";}
		IntRule intrule = intruleservice.get(id);
		model.addAttribute("master", intrule);
		return"intrule/look.ftl";
	}

	@RequestMapping(value="/delete.do",method=RequestMethod.GET)
	public String deleteGet(String id,Model model,HttpServletRequest request){
		// Ownership is checked before deletion; on success the browser is redirected back to the
		// list.
		if (!String.valueOf(getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(intruleservice.get(id).getSupplierId()))) {
			throw new SecurityException();
		}
		intruleservice.delete(id);
		return "redirect:/intRule/list.do";
	}

	/*************************************************
	 * 批量修改
	 **********************************************/
	@RequestMapping(value = "batchedit.do", method = RequestMethod.GET)
	public String editsGet() {
		return "intrule/batchedit.ftl";
	}

	/***************************************************
	 * 批量修改
	 **************************************************/
	@RequestMapping(value="/editIntRule.do",method = RequestMethod.GET,headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(IntRuleCondition condition, int pageno) {
		Employee e = this.getCurrentEmployee();
		condition.setEm(e);
		return intruleservice.getList(e.getCurrentPartner().getId(),pageno,condition);
	}

	/***************************************************
	 * 提交积分规则批量修改
	 * @param wrap
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/editintrule.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPostGrd(@Valid @RequestBody IntRuleCondition wrap) throws Exception {
		Employee me = getCurrentEmployee();
		String delIds = wrap.getDelIds();
		List<IntRule> intRules = wrap.getIntRules();
		// The ids to check are the comma-split delIds plus the id of each submitted rule. For
		// example, delIds "a,b" with rules whose ids are "c" and "" gives [a, b, c, ""].
		List<String> ids = new ArrayList<String>(Arrays.asList(delIds == null ? new String[0] : delIds.split(",")));
		for (IntRule intRule : intRules) {
			ids.add(intRule.getId());
		}
		for (String id : ids) {
			// Empty ids are skipped, since they match no stored rule, and so are ids that find
			// nothing; every stored rule found must belong to the caller's partner.
			IntRule old = StringUtils.isEmpty(id) ? null : intruleservice.get(id);
			if (old != null && !String.valueOf(me.getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
				throw new SecurityException();
			}
		}
		// The service receives the raw delIds string, and it runs only after every id has passed
		// the check above.
		intruleservice.update(intRules, delIds, me);
		return getSuccessResult(null);
	}

	/*****************************************************
	 * 选择产品
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/getProducts.do")
	public String getProducts(ProductCondition con,Model model){
		// The product query is scoped to the current employee; its results and the condition fill
		// the product-selection template.
		con.setEm(this.getCurrentEmployee());
		List<Product> products = this.productService.getProducts(con);
	    model.addAttribute("products", products);
	    model.addAttribute("condition", con);
		return "intRule/selectProducts.ftl";
	}

}
