/*
 * Spring MVC controller under /select that renders two picker pages and returns JSON lists of
 * products and customers, each scoped to the logged-in employee from
 * BaseController.getCurrentEmployee. The handlers either pass that employee's partner id to the
 * services or set it, or the employee, on the bound condition object before calling SelectService
 * or ProductService. Whatever the request sent for those fields is replaced.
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
        // Only the template name is returned; nothing is put in the model.
        return "common/selectProducts.ftl";
    }
    
    @RequestMapping(value = "/selectProductDatas.do" ,headers="Accept=application/json,application/xml")
    @ResponseBody
    public List<Product> selectProductDatas(@ModelAttribute("prductCondition") ProductCondition con, Model model) throws Exception {
    	// The partner id comes from the session employee. The employee's Contact, loaded by
    	// employee id, is passed on so SelectService can decide whether to filter by org.
    	Employee me = this.getCurrentEmployee();
        con.setPartnerId(me.getCurrentPartner().getId());
        Contact contact = personnelService.get(me.getId());
        return service.findProducts(con,contact);
     
    }
    @RequestMapping(value = "/findCustomerProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<Product> findCustomerProducts(String applyerId, Model model) {
    	Employee me = this.getCurrentEmployee();
    	List<Product> products = new ArrayList<Product>();
    	// Each row from getPartnerProducts is an Object array; only its first element, cast to
    	// Product, is kept, and the other columns are dropped.
    	List<Object> _products = productService.getPartnerProducts(applyerId ,  me.getCurrentPartner().getId());
    	for(Object ps: _products){
    		Product p =(Product) ((Object[]) ps)[0];
    		products.add(p);
    	}
    	
    	    return products;
    }

    
    
    @RequestMapping(value = "/findProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<Product> findProducts(com.garlalin.crm.product.ProductCondition con, Model model) {
    	Employee me = this.getCurrentEmployee();
    	List<Product> products = new ArrayList<Product>();
    	// The condition carries the whole current employee into ProductService.getProducts.
    	con.setEm(me);
    	List<Product> _products = productService.getProducts(con);
    	// 清空关联集合后再返回
    	for(Product ps: _products){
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
    
    @RequestMapping(value = "/selectCustomerDatas.do", method = RequestMethod.GET ,headers="Accept=application/json,application/xml")
    @ResponseBody
    public List<Customer> selectCustomerDatas(@ModelAttribute("customerCondition") CustomerCondition con, Model model) {
        // Any partnerId submitted with the request is overwritten with the current employee's
        // partner.
        con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
        return service.findCustomers(con);
    }


}
