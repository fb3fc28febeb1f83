/*
 * Serves the pop-up selection dialogs under /select. Two GET endpoints return FreeMarker view
 * names, and the others return product or customer lists as JSON or XML. Three data endpoints
 * scope their queries by the current partner id of the employee from getCurrentEmployee.
 * findProducts instead hands the employee itself to ProductService. Products from
 * selectProductDatas and findProducts lose their detail collections before they are returned.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 弹出选择框
 */
@Controller
@RequestMapping("/select")
public class SelectController extends BaseController {
	@Autowired
	SelectService service;
	@Autowired
	ProductService productService;
	@Autowired
	PersonnelService personnelService;

	@RequestMapping(value = "/selectProduct.do", method = RequestMethod.GET)
	public String selectProductView(Model model) {
		return "common/selectProducts.ftl";
	}

	@RequestMapping(value = "/selectProductDatas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> selectProductDatas(
			@ModelAttribute("prductCondition") ProductCondition con, Model model)
			throws Exception {
		// The employee and its current partner are dereferenced without checks. The partner id set
		// next replaces any partnerId bound from the request.
		Employee me = getCurrentEmployee();
		// 当前产品所属合作伙伴
		con.setPartnerId(me.getCurrentPartner().getId());
		// 当前门店所属组织
		Contact contact = personnelService.get(me.getId());
		// personnelService may return a null contact, and SelectService then skips the
		// organization filter.
		return service.findProducts(con, contact);
	}

	/**
	 * 根据经销商Id，查询partner的产品信息
	 * 
	 */
	@RequestMapping(value = "/findCustomerProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> findCustomerProducts(String applyerId, Model model) {
		Employee me = getCurrentEmployee();
		List<Product> products = new ArrayList<Product>();
		// The query gets applyerId from the request and the current partner's id.
		List<Object> _products = productService.getPartnerProducts(applyerId,
				me.getCurrentPartner().getId());

		for (Object ps : _products) {
			// 每一行是数组，第一个元素才是Product

			Product p = (Product) ((Object[]) ps)[0];
			// Only the Product in each row is kept; the other columns are dropped.
			products.add(p);
		}
		return products;
	}

	/**
	 * 按条件查询产品，不返回产品的关联明细
	 * 
	 */
	@RequestMapping(value = "/findProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> findProducts(
			com.garlalin.crm.product.ProductCondition con, Model model) {
		Employee me = getCurrentEmployee();
		List<Product> products = new ArrayList<Product>();
		// con is the product package's ProductCondition, not the common one, and it carries the
		// employee into ProductService.getProducts.
		con.setEm(me);
		List<Product> _products = productService.getProducts(con);

		for (Product ps : _products) {
			// Details are cleared to null here, whereas SelectService uses empty sets.
			ps.setDb(null);
			ps.setPl(null);
			ps.setPpREL(null);
			products.add(ps);
		}
		return products;
	}

	@RequestMapping(value = "/selectCustomer.do", method = RequestMethod.GET)
	public String selectCustomerView(Model model) {
		return "common/selectCustomers.ftl";
	}

	@RequestMapping(value = "/selectCustomerDatas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Customer> selectCustomerDatas(
			@ModelAttribute("customerCondition") CustomerCondition con,
			Model model) {
		// The partner id always comes from the session, overriding any value in the request.
		con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
		return service.findCustomers(con);
	}
}
