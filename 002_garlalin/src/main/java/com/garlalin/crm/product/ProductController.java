/*
 * Handles the /product web pages and AJAX actions for the logged-in employee, using the employee
 * from BaseController and the partner that employee currently acts for. List handlers pick a
 * ProductService query, often by whether that partner has a parent partner. They put the result
 * and the filters into the Model and return a FreeMarker template path. Most action handlers split
 * a colon-joined id string, pass it to an update method of ProductService and answer with the bare
 * text "true" or "false", printing any exception instead of rethrowing it. PersonnelService
 * supplies the Contact that stock and product-list queries need, and ClientService supplies the
 * applicant list.
 */
package com.garlalin.crm.product;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 产品信息
 * </p>
 * 
 */
@Controller
@RequestMapping("/product")
public class ProductController extends BaseController {

    @Autowired
    ProductService service;

    @Autowired
    ClientService clientService;

    @Autowired
    PersonnelService personnelService;

    /**
     * 产品列表
     * 
     * @param pageno
     * @param con
     * @return
     * @throws Exception
     */
    @RequestMapping(value = { "/findProduct.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            @ModelAttribute("condition") ProductCondition con, String no, Model model) throws Exception {
        // The current partner is dereferenced without a check, so each handler here expects the
        // employee to have one.
        Employee me = getCurrentEmployee();

        // A null parent partner selects the partner-wide listing under "page"; otherwise the
        // partner's own stock goes under "partners", so the template must read whichever attribute
        // is set.
        if (me.getCurrentPartner().getParPartnerId() == null) {
            // The plain no argument and con's no are bound from the same request parameter. This
            // branch passes the raw value, while the stock branch below uses con.getNo(), which
            // trims it.
            Page product = service.findPartners(con, no, pageno);
            model.addAttribute("page", product);
        } else {
            // The employee's Contact record is passed to the stock query along with the partner id
            // and filters.
            Contact contact = personnelService.get(me.getId());
            Page product = service.getProductStock(me.getCurrentPartner().getId(), con.getNo(), con.getProdname(), con, pageno,
                    contact);

            model.addAttribute("partners", product);
        }
        model.addAttribute("no", no);
        model.addAttribute("me", me);
        model.addAttribute("condition", con);
        return "/product/finds.ftl";

    }

    /**
     * 申请列表
     * 
     * @param pageno
     * @param con
     * @param model
     * @return
     */
    @RequestMapping(value = { "/findApplyer.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findApplyer(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ClientCondition con,
            Model model) {
        Employee me = getCurrentEmployee();
        // Partner and employee ids come from the session employee and overwrite anything the
        // request bound into con.
        con.setPartnerId(getCurrentEmployee().getCurrentPartner().getId());
        con.setEmployeeId(getCurrentEmployee().getId());
        Page custmers = clientService.findPartnerApplysValid(con, pageno);
        model.addAttribute("partners", custmers);
        model.addAttribute("me", me);
        model.addAttribute("condition", con);
        return "/product/findsApplyer.ftl";
    }

    /**
     * 我的产品列表
     * 
     * @param pageno
     * @param con
     * @return
     */
    @RequestMapping(value = { "/findMyProduct.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findMyProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            @ModelAttribute("condition") ProductCondition con, String no, String prodname, Model model) {
        Employee me = getCurrentEmployee();

        // no and prodname arrive both as plain arguments and inside con; the raw arguments are the
        // ones passed here and echoed back to the view.
        Page product = service.getMyProducts(me.getCurrentPartner().getId(), no, prodname, con, pageno);

        model.addAttribute("partners", product);
        model.addAttribute("me", me);
        model.addAttribute("condition", con);
        model.addAttribute("no", no);
        model.addAttribute("prodname", prodname);
        return "/product/myfinds.ftl";
    }

    /**
     * 我分销的产品的库存
     * 
     * @param pageno
     * @param con
     * @return
     * @throws Exception
     */
    @RequestMapping(value = { "/findMyProductStock.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findMyProductStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            @ModelAttribute("condition") PartnerCondition con, String no, String prodname, Model model) throws Exception {
        Employee me = getCurrentEmployee();
        Contact contact = personnelService.get(me.getId());
        // No ProductCondition is passed, so only no and prodname filter the stock; the
        // PartnerCondition is bound only to be echoed to the template.
        Page product = service.getProductStock(me.getCurrentPartner().getId(), no, prodname, null, pageno, contact);

        model.addAttribute("partners", product);
        model.addAttribute("me", me);
        model.addAttribute("condition", con);
        model.addAttribute("no", no);
        model.addAttribute("prodname", prodname);
        return "/product/myfindsStock.ftl";
    }

    /**
     * 产品价格列表
     * 
     * @param pageno
     * @param model
     * @param con
     * @return
     */
    @RequestMapping(value = { "/findMyProductPrice.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findMyProductPrice(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model,
            ProductCondition con) {
        Employee me = getCurrentEmployee();
        Page page = null;
        // For a partner with a parent, the price page holds Object[] rows. Each row is cut down to
        // its first element, a Product, and the list is replaced in place so this branch hands the
        // template Products; e.g. a row [product, extra] becomes product.
        if (me.getCurrentPartner().getParPartnerId() != null) {
            page = service.getProductPricesPage(me.getCurrentPartner().getId(), con, pageno);
            List<Product> products = new ArrayList<Product>();
            List<Object[]> list = page.getList();
            for (Object[] obj : list)
                products.add((Product) obj[0]);
            page.setList(products);
        } else
            page = service.getPartnerProductsTCBJ(con, pageno);
        model.addAttribute("partners", page);
        model.addAttribute("con", con);
        return "/product/findProductPrice.ftl";
    }

    /**
     * 产品积分列表
     * 
     * @param pageno
     * @param model
     * @param con
     * @return
     */
    @RequestMapping(value = { "/findProductPoints.do" }, method = { RequestMethod.GET, RequestMethod.POST })
    public String findProductPoints(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model,
            ProductCondition con) {
        Employee me = getCurrentEmployee();
        Page page = null;

        // The whole employee is passed, leaving any scoping by employee to the service.
        page = service.findProductPointsByPage(me, con, pageno);
        model.addAttribute("page", page);
        model.addAttribute("con", con);
        return "/product/productPointsList.ftl";
    }

    /**
     * 产品可分配的合作伙伴列表
     * 
     * @param pageno
     * @param id
     * @param model
     * @param con
     * @return
     */
    @RequestMapping(value = "/allotPartners.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String allotProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, String id,
            Model model, ProductCondition con) {
        // The condition carries the employee into getProducts, which also receives the current
        // partner id and the product id.
        con.setEm(getCurrentEmployee());
        Page product = service.getProducts(getCurrentEmployee().getCurrentPartner().getId(), id, con, pageno);
        String plist = service.getPartnerList(getCurrentEmployee().getCurrentPartner().getId(), getCurrentEmployee());
        // id is the product id; the product must exist, since its name and number are read without
        // a null check.
        Product prod = service.get(id);
        model.addAttribute("partners", product);
        model.addAttribute("name", prod.getName());
        model.addAttribute("no", prod.getNo());
        model.addAttribute("prodno", id);
        model.addAttribute("plist", plist);
        model.addAttribute("con", con);

        return "product/allot.ftl";
    }

    /**
     * 申请者可分配的产品列表
     * 
     * @param pageno
     * @param applyerId
     * @param model
     * @param con
     * @return
     */
    @RequestMapping(value = "/allotProductsQ.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String allotProducts(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, String applyerId,
            Model model, String id, ProductCondition con, String partnerno) {
        Employee em = getCurrentEmployee();
        // Top-level partners get a Page from getProducts and others get an unpaged List<Object[]>
        // from getMyProducts, so "partners" changes type with the branch.
        if (em.getCurrentPartner().getParPartnerId() == null) {
            Page product = service.getProducts(applyerId, con, pageno);
            model.addAttribute("partners", product);
        } else {
            try {
				List<Object[]> product =
				         service.getMyProducts(em.getCurrentPartner().getId(), applyerId,con);
				 model.addAttribute("partners", product);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
        // A failure to build plist is printed and leaves plist unset; it does not stop the page
        // from rendering.
        try {
           Contact contact=personnelService.get(em.getId());
           String plist = service.getProductList(applyerId,contact);
            model.addAttribute("plist", plist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The display name is looked up from id; applyerId, id and partnerno are echoed back to
        // the template unchanged.
        model.addAttribute("name", service.getApplayName(id));
        model.addAttribute("applyerId", applyerId);
        model.addAttribute("id", id);
        model.addAttribute("partnerno", partnerno);
        model.addAttribute("condition", con);

        return "product/allotProducts.ftl";
    }
    
    //分配产品弹出框
    @RequestMapping(value = "/allotProduct.do", method = { RequestMethod.POST })
    @ResponseBody
    public String allotProductsbmit(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String prodno) {
        // id is a colon-joined list, e.g. "p1:p2:p3" gives three entries. The split runs before
        // the try, so a missing id ends in an exception rather than "false".
        String[] sr = id.split(":");
        try {

            // prodno and pageno are forwarded unchanged along with the split ids.
            service.updateProduct(sr, pageno, prodno);

            // "true" is returned only when the service call finishes without throwing; any
            // exception is printed and the reply becomes "false".
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * 分配产品
     * 
     * @param pageno
     * @param id
     * @param model
     * @param applyerId
     * @return
     */
    @RequestMapping(value = "/allotProducts.do", method = { RequestMethod.POST })
    @ResponseBody
    public String allotProductsPost(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String applyerId) {
        String[] sr = id.split(":");
        try {

            // Same id format as allotProductsbmit, but applyerId is forwarded in place of a
            // product number.
            service.updateProducts(sr, pageno, applyerId);

            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
    
    
  //淘汰产品弹出框
    @RequestMapping(value = "/abateProduct.do", method = { RequestMethod.POST })
    @ResponseBody
    public String abateProductsbmit(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String prodno) {
        String[] sr = id.split(":");
        try {

             // Uses the same colon-joined ids and prodno as the allot dialog, handled by
             // updateabateProduct.
             service.updateabateProduct(sr, pageno, prodno);

            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
    
    /**
     * 启用
     * @param pageno
     * @param id
     * @param model
     * @param prodno
     * @param flag
     * @return
     */
    @RequestMapping(value = "/openStock.do", method = { RequestMethod.POST })
    @ResponseBody
    public String openStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String prodno,String flag) {
        String[] sr = id.split(":");
        try {
             // flag is passed through unchecked; openStock and closeStock differ only in calling
             // updateOpenStock or updateCloseStock.
             service.updateOpenStock(sr, pageno, prodno,flag);

            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
    
    /**
     * 停用
     */
    @RequestMapping(value = "/closeStock.do", method = { RequestMethod.POST })
    @ResponseBody
    public String closeStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String prodno,String flag) {
        String[] sr = id.split(":");
        try {
             service.updateCloseStock(sr, pageno, prodno,flag);

            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
    
    /**
     * 淘汰产品
     * 
     * @param pageno
     * @param id
     * @param model
     * @param applyerId
     * @return
     */
    @RequestMapping(value = "/abateProducts.do", method = { RequestMethod.POST })
    @ResponseBody
    public String abateProductsPost(
            @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
            String id, Model model, String applyerId) {
        String[] sr = id.split(":");
        try {
            // Mirrors allotProductsPost with applyerId, calling updateabateProducts instead.
            service.updateabateProducts(sr, pageno, applyerId);
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
    
    /**
     * Boxed Double and Date parameters are null when absent and are handed to updateFindProduct as
     * they are; id is passed whole, not split.
     */
    @RequestMapping(value = "/Distribusbmit.do", method = { RequestMethod.POST })
	@ResponseBody
	public String distribusbmit(String id,
			Model model,Double min,Double max,Double divideQuantity, Date invalidDt) {
		try {

			service.updateFindProduct(id, min, max, divideQuantity, invalidDt);

			

			return "true";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false";
	}

    @RequestMapping(value = "/DistribusbmitAll.do", method = { RequestMethod.POST })
	@ResponseBody
	public String distribusbmitAll(PartnerProduct partnerproduct){

		try {
			// The request is bound into a PartnerProduct, whose getPartnerProducts collection goes
			// to the service in a single call.
			service.updateFindProductAll(partnerproduct.getPartnerProducts());
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false";
	}

	/**
     * 根据合作伙伴Id显示产品信息
     * 
     * @param id
     * @param model
     * @return
     * @throws Exception
     */

    @RequestMapping(value = { "/findMyProductR.do" }, method = { RequestMethod.GET })
    public String findMyProductR(String id, Model model) throws Exception {

        // Served for GET only; service exceptions are not caught here and propagate out of the
        // handler.
        List<Object> product = service.findProducts(id);
        model.addAttribute("product", product);

        return "/product/view.ftl";

    }

}
