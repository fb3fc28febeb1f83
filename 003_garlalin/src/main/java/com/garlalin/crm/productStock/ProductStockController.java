/*
 * Spring MVC controller, mounted at /productStock, that shows product stock and scan-order pages
 * and passes edits on to ProductStockService. Each handler calls the service, puts the results in
 * the Model, and then either returns a FreeMarker template or redirects to another handler here.
 * For example, save.do and definedCoustomerForOrder.do go back to list.do, delOutProduct.do goes
 * to delOutProductList.do, and backCheck.do goes to JOBhandle.do. When save.do, delOutProduct.do
 * or definedCoustomerForOrder.do report success, they also store a CustomerOperator audit record
 * through productStockService.save, stamped with the current employee's account and the current
 * date.
 */
package com.garlalin.crm.productStock;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.CustomerOperator;
import com.garlalin.crm.everydayManage.EverydayManageService;
import com.garlalin.crm.everydayManage.everydayManageCondition;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/productStock")
public class ProductStockController extends BaseController {
	@Autowired
	ProductStockService productStockService;
	
	@Autowired
	private EverydayManageService everydayManageService;
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	ProductService productService;

	/**
	 * 库存查询
	 * 
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/forwordProductStock.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String forwordProductStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ProductStockCondition condition, Model model) {
		// The stock view is scoped to the employee's current partner, and orgId holds that
		// partner's id. A user with no current partner gets AppException "9210" before any query
		// runs.
		String orgId = "";
		Employee employee = this.getCurrentEmployee();
		EmployeePartner partner = employee.getCurrentPartner();
		if(partner == null){
			throw new AppException("9210");
		}
		orgId = partner.getId();
		String productId = condition.getProductId();
		// A non-empty productId switches to single-product mode. The page then gets the quantities
		// computed for this org and product, plus the product's lookup result. A null or empty
		// productId falls through to the plain paged stock list instead.
		if(productId!=null&&!productId.isEmpty()){
			Map<String, Object> productResult = productStockService.calculateGiftProductQuantitys_new(orgId, productId);
			model.addAttribute("productResult", productResult);
			Page orderResult = productStockService.findProductByNo(productId);
			model.addAttribute("orderResult", orderResult);
		}else{
			Page page = productStockService.getProductStock(pageno);
			model.addAttribute("page", page);
		}
		
		// The condition is put back into the model so that the form can show the values that were
		// submitted.
		model.addAttribute("condition", condition);
		return "/productStock/productStockView.ftl";
	}
	
	
	
	/**
	 * 查询列表
	 * 
	 * @param pageno
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") everydayManageCondition con,Model model ){
		
		Employee me = getCurrentEmployee();
		// The search condition, the page number and the current employee all go to the service.
		// The view receives the same condition object again so it can refill its filters.
		Page page = productStockService.getlist(con, pageno, me);
		model.addAttribute("condition", con);
		model.addAttribute("page", page);
		return "productStock/list.ftl";
	}
	
	@RequestMapping(value = "/save.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String saveCustomerNo(String customerNumber,String scanOrderNumber,String masterOuId,String newCustomerNo,Model model, CustomerOperator opt) throws ParseException{
		Employee employee = this.getCurrentEmployee();
		// An audit record is stored only when the service reports that the update succeeded. In
		// that record, customerId holds the customer number that was entered, not the employee id.
		boolean flag = productStockService.updateCustomerNo(customerNumber, scanOrderNumber, masterOuId, newCustomerNo);
		if(flag){	
			opt.setCustomerId(customerNumber);
			opt.setCustomerName(employee.getAccount());
			opt.setOptDate(new Date());
			opt.setOptType("新增");
			opt.setOptContent("经销商不存在,重新输入经销商编码");
			productStockService.save(opt);
		}
		return "redirect:/productStock/list.do";

	}
	
	/**
	 * 作业台明细删除商品
	 */
	@RequestMapping(value = "/delOutProduct.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String delOutProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,String scanOrderLineId,String scanOrderNumber,Model model, CustomerOperator opt,String productNo,String productName) throws ParseException{
		// The order line is deleted before the audit record is built. Here the record's customerId
		// is the employee id.
		boolean flag = productStockService.delChildProduct(scanOrderLineId);
		Employee employee = this.getCurrentEmployee();
		if(flag){
			opt.setCustomerName(employee.getAccount());
			opt.setOptDate(new Date());
			opt.setOptType("删除");
			opt.setOptContent("删除商品");
			opt.setCustomerId(employee.getId());
			productStockService.save(opt);
			Page page = productStockService.JOBhandleApply(pageno);
			model.addAttribute("page", page);
		}
		// The redirect carries no query parameters, so delOutProductList.do runs with its defaults
		// (pageno 1 and null filters).
		return "redirect:/productStock/delOutProductList.do";

	}
	
	@RequestMapping(value = "/delOutProductList.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String delOutProductList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,String scanOrderId,String scanOrderNumber,String masterOuId, Model model, CustomerOperator opt,String productNo,String productName) throws ParseException{

		// The child products are filtered by scan order id, master OU id, order number, product
		// number and product name. Any of these may be null when the request omits them.
		Page page = productStockService.fingChildProduct(scanOrderId,masterOuId, scanOrderNumber, productNo, productName, pageno);
		model.addAttribute("page", page);
		return "productStock/productList.ftl";

	}
	/**
	 * 
	 * @param ids
	 * @param scanOrderId
	 * @param masterOuId
	 * @param rowId
	 * @param model
	 * @param opt
	 * @return
	 * @throws ParseException
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@RequestMapping(value = "/definedCoustomerForOrder.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String definedCoustomerForOrder(String ids,String scanOrderId,String masterOuId,String rowId,Model model, CustomerOperator opt) throws ParseException{
		// flag3 is set only by the third step, so it is true only when every earlier step has
		// succeeded.
		boolean flag3=false;
		Employee employee = this.getCurrentEmployee();
		// When rowId is null or empty, nothing is updated and the handler only redirects.
		if(rowId!=null&&!rowId.isEmpty()){
			try {
				// The three service calls form a chain in which each runs only if the previous one
				// returned true. The "指定经销商" audit record is saved only when all three succeed.
				boolean flag1 = productStockService.updateIsrepeatCustomerCheckCustomer(rowId, ids, scanOrderId);
				if(flag1){
					boolean flag2 = productStockService.updateIsrepeatCustomerCheckCustomer2(scanOrderId,masterOuId);
					if(flag2){
						flag3 = productStockService.triggerOrderReturnHandle();
						if(flag3){
							opt.setCustomerName(employee.getAccount());
							opt.setOptDate(new Date());
							opt.setOptType("指定经销商");
							opt.setOptContent("商品存在多个经销商,选中指定经销商");
							opt.setCustomerId(employee.getId());
							productStockService.save(opt);
						}
					}
				}
			} catch (Exception e) {
				// Any exception is printed and swallowed, so the user is still redirected to
				// list.do with no error shown.
				e.printStackTrace();
			}finally{
				// This runs on every path once rowId is non-empty: on success, on a false flag,
				// and after a caught exception.
				productStockService.updatebackCustmerCode(ids, rowId);
			}
		}
		
		return "redirect:/productStock/list.do";

	}
	
	/**
	 * 
	 * @param pageno
	 * @param model
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/JOBhandle.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String JOBhandle(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model ) throws ParseException{
		this.getCurrentEmployee();
		// Builds the first or the requested page of the job-desk application list shown by
		// applyList.ftl.
		Page page = productStockService.JOBhandleApply(pageno);
		model.addAttribute("page", page);
		return "productStock/applyList.ftl";

	}
	/**
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/backCheck.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String backCheck(String id,Model model) {
		// Empty or missing ids are ignored, and the user is simply sent back to the application
		// list.
		if(id!=null&&!id.isEmpty()){
			productStockService.orderApplyBackCheck(id);
		}
		return "redirect:/productStock/JOBhandle.do";
	}
	/**
	 * 
	 * @param pageno
	 * @param customerNumber
	 * @param scanOrderId
	 * @param masterOuId
	 * @param scanOrderNumber
	 * @param model
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/repairCustomer.do", method = { RequestMethod.GET, RequestMethod.POST})
	public String repairCustomer(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,String customerNumber,String scanOrderId,String masterOuId,String scanOrderNumber,Model model ) throws ParseException{
		// Looks up the partners that match the given customer number, and the size of the list
		// decides which page follows.
		Page page = productStockService.findIsrepeatCustomerCheckCustomer(customerNumber,pageno);
		// More than one match, say 3 partners, sends the user to a chooser page with ids holding
		// the 3 partner ids and flag set to 3. Zero or one match goes to add.ftl, where a new
		// customer code can be entered.
		if(page.getList().size()>1){
			List ids = new ArrayList();
			for (int i = 0; i < page.getList().size(); i++) {
				// Each element of the page list must be a Partner, otherwise this cast throws
				// ClassCastException.
				Partner p = (Partner)page.getList().get(i);
				ids.add(p.getId());
			}
			model.addAttribute("page", page);
			model.addAttribute("scanOrderId", scanOrderId);
			model.addAttribute("masterOuId", masterOuId);
			model.addAttribute("ids", ids);
			model.addAttribute("flag", ids.size());
			return "productStock/backOrderToCustomer.ftl";
		}else{
			model.addAttribute("customerNumber", customerNumber);
			model.addAttribute("scanOrderNumber", scanOrderNumber);
			model.addAttribute("masterOuId", masterOuId);
			return "productStock/add.ftl";
		}
	}
	
	
	@RequestMapping(value = "/queryStockAccount.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String queryStockAccount(ProductStockCondition con,Model model){
		// The product code is required. When it is empty, AppException "0010" is thrown before the
		// stock account query runs.
		if(Beans.isEmpty(con.getProductCode())){
			throw new AppException("0010","产品ID不能为空");
		}
		Page page = this.productStockService.queryStockAccount(con);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "productStock/queryStockAccount.ftl";
	}

}
