/*
 * Spring MVC handlers under /productStock for viewing stock and for correcting the customer on
 * scanned return orders. Each handler takes the logged-in Employee from BaseController, delegates
 * queries and updates to ProductStockService or DssSavetoCrmService, and then either fills the
 * Model for a FreeMarker view or redirects. When an update handler succeeds, it records a
 * CustomerOperator audit row through productStockService.save, with the employee's account stored
 * as customerName. repairCustomer.do opens a partner chooser page when a customer number matches
 * several partners and otherwise opens an add page. save.do and definedCoustomerForOrder.do apply
 * the customer change and then redirect back to list.do.
 */
package com.garlalin.crm.productStock;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.CustomerOperator;
import com.garlalin.crm.everydayManage.EverydayManageService;
import com.garlalin.crm.everydayManage.everydayManageCondition;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.orderrtn.DssSavetoCrmService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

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

/**
 * 
 * <b>功能说明：</b><br>
 * 库存维护
 */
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
	 * Holds the order customer updates that save.do and definedCoustomerForOrder.do call.
	 */
	@Autowired
	private DssSavetoCrmService dssSaveToCrm;
	
	/**
	 * 个代库存查询列表
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/forwordProductStock.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String forwordProductStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ProductStockCondition condition, Model model) {
		String orgId = "";
		Employee employee = super.getCurrentEmployee();
		EmployeePartner partner = employee.getCurrentPartner();
		// Stock is scoped to the current partner's org id, so a request with no current partner
		// fails with AppException code 9210.
		if(partner == null || partner == null){
			throw new AppException("9210");
		}else{
			orgId = partner.getId();	
		}
		String productId = condition.getProductId();
		// When a product is chosen, the page shows that product's quantities and order lines.
		// Otherwise it shows the paged overall stock list, and no other condition field is used.
		if (productId != null && !productId.isEmpty()) {
			String name = this.productService.getProductName(productId);
			// The product name is looked up from the id first, because the quantity calculation
			// takes both the name and the id together with the org and the storage place.
			Map<String, Object> productResult = this.productStockService.calculateGiftProductQuantitys(orgId, productId,name, condition.getStoragePlace());
			model.addAttribute("productResult", productResult);
			Page orderResult = this.productStockService.findProductByNo(productId, condition.getStoragePlace());
			model.addAttribute("orderResult", orderResult);
			model.addAttribute("condition", condition);
		} else {
			Page page = this.productStockService.getProductStock(pageno);
			model.addAttribute("page", page);
		}
		// Tells the template whether storage places are enabled. The value is "true" only when the
		// config key storage_place_switch is exactly "1"; a missing key gives "false".
		model.addAttribute("storagePlaceSwitch",String.valueOf("1".equals(ConfigFactory.get().get("storage_place_switch"))));
		return "/productStock/productStockView.ftl";
	}
	
	/**
	 * 分销商返利库存维护
	 * @param pageno
	 * @param con
	 * @param model
	 * @param msg
	 * @return
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
 	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
 			@ModelAttribute("condition") everydayManageCondition con, Model model, String msg) {
 		
 		Employee me = super.getCurrentEmployee();
 		
 		// The current employee is passed so the service can scope the list to that user.
 		Page page = this.productStockService.getlist(con, pageno, me);
 		
 		model.addAttribute("condition", con);
 		model.addAttribute("page", page);
 		
 		return "productStock/list.ftl";
 	}
	
	/**
	 * 返利士二库存维护
	 * @param customerNumber
	 * @param scanOrderId
	 * @param newCustomerNo
	 * @param model
	 * @param opt
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/save.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String saveCustomerNo(String customerNumber, String scanOrderId, String newCustomerNo, Model model,
			CustomerOperator opt) throws ParseException {
		Employee employee = super.getCurrentEmployee();
		boolean flag2 = false;
			
		//更改单据的主表信息客户编号
		dssSaveToCrm.updateRtnOrderHeaderCustomer(newCustomerNo, scanOrderId);
		
		flag2 = dssSaveToCrm.update1(newCustomerNo, scanOrderId);
		if (flag2) {
			// Here customerId records the customer number submitted with the request, while the
			// delete and assign handlers store the employee id in that field.
			opt.setCustomerId(customerNumber);
			opt.setCustomerName(employee.getAccount());
			opt.setOptDate(new Date());
			opt.setOptType("新增");
			opt.setOptContent("经销商不存在,重新输入经销商编码");
			this.productStockService.save(opt);
		}
		return "redirect:/productStock/list.do";
	}
	
	/**
	 * 删除
	 * @param pageno
	 * @param scanOrderLineId
	 * @param scanOrderNumber
	 * @param model
	 * @param opt
	 * @param productNo
	 * @param productName
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/delOutProduct.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String delOutProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String scanOrderLineId, String scanOrderNumber, Model model, CustomerOperator opt, String productNo,
			String productName) throws ParseException {
		// The line is deleted first, and the audit row is written only if the service reports
		// success.
		boolean flag = this.productStockService.delChildProduct(scanOrderLineId);
		Employee employee = super.getCurrentEmployee();
		if (flag) {
			opt.setCustomerName(employee.getAccount());
			opt.setOptDate(new Date());
			opt.setOptType("删除");
			opt.setOptContent("删除商品");
			opt.setCustomerId(employee.getId());
			this.productStockService.save(opt);
			Page page = this.productStockService.JOBhandleApply(pageno);
			model.addAttribute("page", page);
		}
		// Always redirects to the child product list, whether or not the delete succeeded.
		return "redirect:/productStock/delOutProductList.do";
	}
	
	/**
	 * 
	 * @param pageno
	 * @param scanOrderId
	 * @param scanOrderNumber
	 * @param model
	 * @param opt
	 * @param productNo
	 * @param productName
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/delOutProductList.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String delOutProductList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String scanOrderId, String scanOrderNumber, Model model, CustomerOperator opt,String productNo,
			String productName) throws ParseException {
		
			// The filters are passed on exactly as received, so any of them may be null.
			Page page = this.productStockService.fingChildProduct(scanOrderId,scanOrderNumber,productNo,productName,pageno);
			model.addAttribute("page", page);
		
		return "productStock/productList.ftl";
	}
	
	/**
	 * 指定经销商
	 * @param scanOrderId
	 * @param rowId
	 * @param model
	 * @param opt
	 * @return
	 * @throws ParseException
	 */
	@RequestMapping(value = "/definedCoustomerForOrder.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String definedCoustomerForOrder(String scanOrderId, String rowId, Model model, CustomerOperator opt)
			throws ParseException {
		boolean flag3 = false;
		Employee employee = super.getCurrentEmployee();
		// A missing or empty rowId skips both the update and the audit, but the request still
		// redirects to list.do.
		if(rowId!=null&&!rowId.isEmpty()){
			try {
				flag3 = dssSaveToCrm.update2(rowId, scanOrderId);
				if (flag3) {
					opt.setCustomerName(employee.getAccount());
					opt.setOptDate(new Date());
					opt.setOptType("指定经销商");
					opt.setOptContent("商品存在多个经销商,选中指定经销商");
					opt.setCustomerId(employee.getId());
					this.productStockService.save(opt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return "redirect:/productStock/list.do";
	}
	
	/**
	 * 申请列表
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/JOBhandle.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String JOBhandle(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			Model model) throws ParseException {
		Employee currentEmployee = super.getCurrentEmployee();
			// Loads the paged apply list shown by applyList.ftl.
			Page page = this.productStockService.JOBhandleApply(pageno);
			model.addAttribute("page", page);
		return "productStock/applyList.ftl";
	}
	
	/**
	 * 审批
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/backCheck.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String backCheck(String id,Model model) {
		// A missing or empty id performs no approval and only redirects back to the apply list.
		if(id!=null&&!id.isEmpty()){
			this.productStockService.orderApplyBackCheck(id);
		}
		return "redirect:/productStock/JOBhandle.do";
	}
	
	@RequestMapping(value = "/repairCustomer.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String repairCustomer(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			String customerNumber, String scanOrderId, String scanOrderNumber, Model model) throws ParseException {
		Page page = this.productStockService.findIsrepeatCustomerCheckCustomer(customerNumber, pageno);
		// The count covers only the rows on the current page. With more than one match, each
		// partner id is collected for the chooser page; for example, 3 matches give ids of size 3
		// and flag 3. Zero or one match goes to add.ftl with the customer number and order id
		// filled in.
		if(page.getList().size()>1){
			List ids = new ArrayList();
			for (int i=0;i<page.getList().size();i++) {
				// Each entry in this page's list is cast to Partner.
				Partner p = (Partner) page.getList().get(i);
				ids.add(p.getId());
			}
			model.addAttribute("page", page);
			model.addAttribute("scanOrderId", scanOrderId);
			model.addAttribute("ids", ids);
			model.addAttribute("flag", ids.size());
			return "productStock/backOrderToCustomer.ftl";
		}else{
			model.addAttribute("customerNumber", customerNumber);
			model.addAttribute("scanOrderId", scanOrderId);
			return "productStock/add.ftl";
		}
		
	}
}
