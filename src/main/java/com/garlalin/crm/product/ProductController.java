/*
 * Serves the product pages under /product: listing products, stock, prices and points, assigning
 * products to partners and applicants, enabling, disabling or expiring those assignments,
 * adjusting stock ratios, and exporting stock to a spreadsheet. Page handlers read the current
 * employee, call ProductService, ClientService or PersonnelService, put the results into the Model
 * and return a FreeMarker template name. Several handlers branch on whether the current partner
 * has a parent partner id: a null parent takes one query, and a set parent takes a query scoped to
 * that partner. The @ResponseBody handlers answer an AJAX call with "true" on success and "false"
 * when the service throws. The batch handlers take their targets as one colon-separated id string.
 */
package com.garlalin.crm.product;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 经销商获取货品信息
 */
@Controller
@RequestMapping("/product")
public class ProductController extends BaseController {
	/**
	 * Injected by Spring; every product query and update in this controller goes through this
	 * service.
	 */
	@Autowired
	ProductService service;
	/**
	 * Injected by Spring; used for the applicant list and the two safety-stock overviews.
	 */
	@Autowired
	ClientService clientService;
	/**
	 * Injected by Spring; resolves the current employee's Contact, which the stock and
	 * product-list queries need.
	 */
	@Autowired
	PersonnelService personnelService;
	
	@RequestMapping(value="/findProduct.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String findProduct(@RequestParam(value = "pageno", required = false, defaultValue="1") int pageno,
			@ModelAttribute("condition")ProductCondition con,String no,Model model) throws Exception{
		
		// The employee comes from the session through BaseController and is assumed to have a
		// current partner; each branch below dereferences it.
		Employee me = this.getCurrentEmployee();
		
		// A partner with no parent gets the partner search keyed by the loose "no" parameter, and
		// its result is stored as "page". A partner with a parent gets its own stock, stored as
		// "partners". The template therefore receives only one of the two attributes.
		if(me.getCurrentPartner().getParPartnerId()==null){
			Page page = service.findPartners(con, no, pageno);
			model.addAttribute("page", page);
		}else{
			Contact  contact = personnelService.get(me.getId());
			
			// Passes the product number and name twice, once from the condition fields and once
			// inside the condition itself, together with the employee's contact.
			Page page = service.getProductStock(me.getCurrentPartner().getId(),con.getNo(),con.getProdname(),con,pageno,contact);
			model.addAttribute("partners", page);
		}
		model.addAttribute("no", no);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		
		return "/product/finds.ftl";
	}
	
	@RequestMapping(value="/findApplyer.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String findApplyer(@RequestParam(value = "pageno", required = false, defaultValue="1") int pageno,ClientCondition con,Model model){
		Employee me = this.getCurrentEmployee();
		// Both ids are written over any values bound from the request, so a caller only ever sees
		// applicants of their own partner and employee.
		con.setPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEmployeeId(this.getCurrentEmployee().getId());
		Page page = clientService.findPartnerApplysValid(con,pageno);
		model.addAttribute("partners", page);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "/product/findsApplyer.ftl";
	}

	@RequestMapping(value = "/findMyProduct.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String findMyProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, 
			@ModelAttribute("condition") ProductCondition con,
			String no, String prodname, Model model) {

		Employee me = this.getCurrentEmployee();
		
		// The loose no and prodname parameters filter the query, and the page number selects the
		// slice. Both are echoed back so the search form keeps its values.
		Page page = service.getMyProducts(me.getCurrentPartner().getId(),no,prodname, con, pageno);

		model.addAttribute("partners", page);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		model.addAttribute("no", no);
		model.addAttribute("prodname", prodname);
		
		return "/product/myfinds.ftl";
	}
	/**
	 * 现经销商分配经销商
	 * @param pageno
	 * @param con
	 * @param no
	 * @param prodname
	 * @param model
	 * @return
	 */
	
	@RequestMapping(value = "/findMyProductStock.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String findMyProductStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, 
			@ModelAttribute("condition") PartnerCondition con,String no, String prodname, Model model) {

		Employee me = this.getCurrentEmployee();
		
		// Unlike findMyProduct, the PartnerCondition is not passed to the service. It is only
		// echoed to the view.
		Page page = service.getProductStock2(me.getCurrentPartner().getId(),no,prodname, pageno);

		model.addAttribute("partners", page);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		model.addAttribute("no", no);
		model.addAttribute("prodname", prodname);
		
		return "/product/myfindsStock.ftl";
	}

	 /**
     * 现经销商分配经销商下载清单
     * @param prodname
     * @param no
     * @param model
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = "/contractListExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void excel(String prodname, String no, Model model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Employee emp = getCurrentEmployee();
        // Each row is an Object[] holding a Product at index 0, a PartnerProduct at index 1 and a
        // Stock at index 2. The casts below rely on that order.
        List<Object[]> list = service.getProductStockExcel(emp.getCurrentPartner().getId(),no,prodname);
        // The configured base path is concatenated directly with "product", so it needs its own
        // trailing separator for the folder to be created inside it.
        File dir = new File(ConfigFactory.get().get("upload_base_path") + "product");
        if(!dir.exists())
        	dir.mkdirs();

        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
       
        for (Object[] obj : list) {
        	 Map<String, String> map = new HashMap<String, String>();
        	 Product product=(Product)obj[0];
        	 PartnerProduct partnerProduct=(PartnerProduct)obj[1];
        	 Stock stock=(Stock)obj[2];
        	 map.put("no", product.getNo());
        	 map.put("name", product.getName());
        	 map.put("spec", product.getSpec());
        	 map.put("typeName", product.getTypeName());
        	 map.put("subTypeName", product.getSubTypeName());
        	 // Null numbers are written as 0. Double.toString then renders them, so a null
        	 // quantity becomes "0.0" and a quantity of 12 becomes "12.0".
        	 map.put("quantity", Double.toString(stock.getQuantity()==null?0d:stock.getQuantity()));
        	 map.put("stockMin", Double.toString(partnerProduct.getStockMin()==null?0d:partnerProduct.getStockMin()));
        	 map.put("stockMax", Double.toString(partnerProduct.getStockMax()==null?0d:partnerProduct.getStockMax()));
        	 map.put("divideQuantity", Double.toString(partnerProduct.getDivideQuantity()==null?0d:partnerProduct.getDivideQuantity()));
        	 map.put("invalidDt", DateUtils.formartDate2(partnerProduct.getInvalidDt(), "yyyy-MM-dd"));
        	 listMap.add(map);	
        }
        
        // titles and pop are parallel arrays: header i labels the map key at position i. Both must
        // keep the same length and order.
        String []titles = {"产品编号","产品名称","规格","产品分类","产品子分类","库存量","最小库存量","最大库存量","最小包装数","失效日期"};
        String[] pop = new String[]{"no","name","spec","typeName","subTypeName","quantity","stockMin","stockMax","divideQuantity","invalidDt"};
        // The file is written straight to the response as .xlsx. The current timestamp is appended
        // to the first argument, so each download gets a distinct name.
        ExcelUtils.exportExcelNew("更多报错信息"+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "没有分配产品的经销商", ".xlsx", titles, listMap, pop, response);
    }
	
	/**
	 * 现货产品价格查询
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/findMyProductPrice.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String findMyProductPrice(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model,ProductCondition con){
		Employee me = this.getCurrentEmployee();
		
		Page page = null;
		// A partner with a parent gets paged price rows whose element 0 is a Product. Only those
		// Products are kept, and they replace the page list so the template iterates Products
		// directly.
		if(me.getCurrentPartner().getParPartnerId()!=null){

			page = service.getProductPricesPage(me.getCurrentPartner().getId(),con,pageno);
			List<Product> products = new ArrayList<Product>();
			List<Object[]> list = page.getList();
			for(Object[] obj :list){
				products.add((Product)obj[0]);
			}
			page.setList(products);
		}else{

			// A partner with no parent uses a separate query. Its page list is passed on
			// unchanged.
			page = service.getPartnerProductsTCBJ(con,pageno);
		}
				
		model.addAttribute("partners", page);
		model.addAttribute("con", con);
		return "/product/findProductPrice.ftl";
	}
	/**
	 * 产品积分查询
	 * @param pageno 分页
	 * @param model request值传递
	 * @param con	查询条件
	 * @return		
	 */
	
	@RequestMapping(value="/findProductPoints.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String findProductPoints(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model,ProductCondition con){
		Employee me = this.getCurrentEmployee();
		
		Page page = null;
		// The whole employee is handed to the service, which decides the scope of the points
		// query.
		page=service.findProductPointsByPage(me,con,pageno);
		
		model.addAttribute("page", page);
		model.addAttribute("con", con);
		return "/product/productPointsList.ftl";
	}

	@RequestMapping(value="/allotPartners.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String allotProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,
			String id,Model model,ProductCondition con){

		// The employee is attached to the condition before the query so the service can filter by
		// it.
		con.setEm(getCurrentEmployee());
		// id here is the product id. It selects which partner assignments of that product are
		// listed and is echoed to the view as "prodno".
		Page page = service.getProducts(getCurrentEmployee().getCurrentPartner().getId(),id, con,pageno);
		// plist is a prebuilt string listing the partners available to the current employee,
		// rendered as-is by allot.ftl.
		String plist = service.getPartnerList(getCurrentEmployee().getCurrentPartner().getId(), getCurrentEmployee());
		Product prod = service.get(id);
		model.addAttribute("partners", page);
		model.addAttribute("name", prod.getName());
		model.addAttribute("no", prod.getNo());
		model.addAttribute("prodno", id);
		model.addAttribute("plist", plist);
		model.addAttribute("con", con);
		
		return "product/allot.ftl";
	}

	@RequestMapping(value = "/allotProductsQ.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String allotProducts(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,
			String applyerId,Model model,String id,ProductCondition con,String partnerno){
		Employee em = getCurrentEmployee();
		
		// A partner with no parent gets a paged product list for the applicant. A partner with a
		// parent gets an unpaged List<Object[]> under the same "partners" key.
		if(em.getCurrentPartner().getParPartnerId()==null){
			Page page = service.getProducts(applyerId, con, pageno);
			model.addAttribute("partners", page);
		}else{
			try {
				List<Object[]> page = service.getMyProducts(em.getCurrentPartner().getId(),applyerId, con);
				model.addAttribute("partners", page);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A failure while building plist is logged, and the page still renders without "plist".
		try {
			Contact contact = personnelService.get(em.getId());
			String plist = service.getProductList(applyerId,contact);
			
			model.addAttribute("plist", plist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// id is the applicant record id, used here only to look up the display name and to echo it
		// back.
		model.addAttribute("name", service.getApplayName(id));
		model.addAttribute("applyerId", applyerId);
		model.addAttribute("id", id);
		model.addAttribute("partnerno", partnerno);
		model.addAttribute("condition", con);
		return "product/allotProducts.ftl";
	}
	
	
	@RequestMapping(value = "/allotProduct.do", method = { RequestMethod.POST })
	public @ResponseBody
	String allotProductsbmit(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,String id,Model model,String prodno){
		// id carries several targets joined by ':', so "a:b:c" becomes {"a","b","c"}. id must be
		// present, because split runs outside the try.
		String [] sr = id.split(":");
		
			try {
				// pageno is forwarded to the service together with the split ids and the product
				// number.
				service.updateProduct(sr,pageno,prodno);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}
	@RequestMapping(value = "/allotProducts.do", method = { RequestMethod.POST })
	public @ResponseBody
	String allotProductsPost(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,String id,Model model,String applyerId){
		// Same colon-separated format as allotProduct.do, but the targets are products for one
		// applicant rather than partners for one product.
		String [] sr = id.split(":");
		
			try {
				service.updateProducts(sr,pageno,applyerId);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}	

	@RequestMapping(value = "/abateProduct.do", method = { RequestMethod.POST })
	public @ResponseBody
	String abateProductsbmit(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,String id,Model model,String prodno){
		String [] sr = id.split(":");
		
			try {
				// Before expiring assignments, the service returns the order numbers that still
				// reference them.
				List<String> orderNo = service.validateProduct(sr,prodno);
				// The update runs only when no blocking orders come back.
				if(Beans.isEmpty(orderNo)){
					service.updateabateProduct(sr,pageno,prodno);
					return "true";
				}
				// Blocking orders are joined with a comma and returned in place of "true" or
				// "false". The caller then shows them instead of applying the change.
				return StringUtils.listToString(orderNo, ",");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}	
	/**
	 * 解禁
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/openStock.do", method = { RequestMethod.POST })
	public @ResponseBody
	String openStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,
			String id,Model model,String prodno,String flag){
		String [] sr = id.split(":");
		
			try {
				// flag is passed through unchanged. openStockAll shows it distinguishes "partner"
				// from other scopes.
				service.updateOpenStock(sr,pageno,prodno,flag);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}	
	/**
	 * 解禁
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/openStockAll.do", method = { RequestMethod.POST })
	public @ResponseBody
	String openStockAll(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,
			String id,Model model,String prodno,String flag){
		
		// Collects every target id and then calls the same updateOpenStock as openStock.do. The
		// effect is openStock applied to all rows of the chosen scope.
		ArrayList<String> ids = new ArrayList<String>();
		Employee em = getCurrentEmployee();
		// Any flag other than "partner", including a missing one, takes the branch that works
		// through the partner-to-partner assignment list of product id.
		if(!"partner".equals(flag)){
			//经销商分配经销商全部解禁
			ProductCondition con = new ProductCondition();
			con.setEm(em);
			con.setTrueorflase("true");
			// The large row size lets a single page hold every assignment, so all applicant ids
			// are gathered in one call.
			con.setRowsize(99999);
			
			Page page = service.getProducts(getCurrentEmployee().getCurrentPartner().getId(),id, con,pageno);
			List<Object[]> list2 = page.getList();
			for (Object[] objects : list2) {
				// Element 0 of each row is a Customer, and its applicant id becomes the target.
				Customer  cus =(Customer)objects[0];
				String id2 = cus.getApplyerId();
				ids.add(id2);
			}
		}else{
			// With flag "partner", a partner with no parent collects column 0 of getProductsAll. A
			// null column becomes "".
			if(em.getCurrentPartner().getParPartnerId()==null){
				//现经销商分配到经销商全部解禁
				Page page = service.getProductsAll(id);
				List<Object[]> list = page.getList();
				for (Object[] objects : list) {
					String temp =objects[0] == null ? "" : objects[0].toString();
					ids.add(temp);
				}
			}else{
				//经销商分配到个人全部解禁
				try {
					ProductCondition con = new ProductCondition();
					con.setTrueorflase("true");
					// A partner with a parent collects column 0 of its own unpaged product list,
					// filtered with trueorflase "true".
					List<Object[]> product = service.getMyProducts(em.getCurrentPartner().getId(),id, con);
					for (Object[] objects : product) {
						String temp =objects[0] == null ? "" : objects[0].toString();
						ids.add(temp);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// The list is copied into an array because updateOpenStock takes the same String[] shape
		// that split produces in openStock.
		String [] sr = new String[ids.size()];
		ids.toArray(sr);
			try {
				service.updateOpenStock(sr,pageno,prodno,flag);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}	
	/**
	 * 禁用 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/closeStock.do", method = { RequestMethod.POST })
	public @ResponseBody
	String closeStock(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,
			String id,Model model,String prodno,String flag){
		// Uses the same colon-separated ids as openStock, but calls the disabling update.
		String [] sr = id.split(":");
		
			try {
				service.updateCloseStock(sr,pageno,prodno,flag);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}
	@RequestMapping(value = "/abateProducts.do", method = { RequestMethod.POST })
	public @ResponseBody
	String abateProductsPost(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno ,String id,Model model,String applyerId){
		String [] sr = id.split(":");
		
			try {
				// Mirrors abateProduct.do for one applicant: blocking order numbers are checked
				// first, and the update runs only when there are none.
				List<String> orderNo = service.validateProducts(sr,applyerId);
				if(Beans.isEmpty(orderNo)){
					service.updateabateProducts(sr,pageno,applyerId);
					return "true";
				}
				return StringUtils.listToString(orderNo, ",");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		
	}

	/**
	 * 分销页面提交
	 * @param id
	 * @param model
	 * @param min
	 * @param max
	 * @param divideQuantity
	 * @param invalidDt
	 */
	@RequestMapping(value = "/Distribusbmit.do", method = { RequestMethod.POST })
	public @ResponseBody
	String distribusbmit(String id,Model model,Double min,Double max,Double divideQuantity,Date invalidDt){
		// Saves the minimum and maximum stock, the pack quantity and the expiry date for a single
		// assignment id.
		try {
			service.updateFindProduct(id,min,max,divideQuantity,invalidDt);
			return "true";
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return "false";
	}
	
	@RequestMapping(value = "/DistribusbmitAll.do", method = { RequestMethod.POST })
	public @ResponseBody
	String distribusbmitAll(PartnerProduct partnerproduct){
		try {
			// Spring binds the nested partnerProducts list from indexed request fields, and the
			// whole list is saved in one service call.
			service.updateFindProductAll(partnerproduct.getPartnerProducts());
			return "true";
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return "false";
	}
	
	@RequestMapping(value="/findMyProductR.do",method = { RequestMethod.GET })
	public String findMyProductR(String id, Model model) throws Exception{
		
		// Accepts GET only. The untyped list goes to view.ftl unchanged.
		List<Object> product = service.findProducts(id);
		
		model.addAttribute("product", product);
		return "/product/view.ftl";
	}

	/**
	 * 预警产品-经销商维度
	 * @param pageno
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping("/safetyStockPartnerRadix.do")
	public String safetyStockPartnerRadix(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,ClientCondition con,
			Model model)throws Exception {
				// Lists customers for the partner-dimension safety-stock view.
				Page page = clientService.findSafetyCustomer(con, pageno);
			model.addAttribute("partners", page);
			model.addAttribute("condition", con);
			return "/product/safetyStockRadix.ftl";

	}

	/**
	 * 预警产品-产品维度
	 * @param pageno
	 * @param con
	 * @param no
	 * @param prodname
	 * @param model
	 * @param applyerId
	 * @param partnerNum
	 * @param partnerName
	 * @return
	 */
	@RequestMapping("/adjustProduct.do")
	public String adjusProduct(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,@ModelAttribute("condition") ProductCondition con,
			String no, String prodname, Model model,String applyerId ,String partnerNum,String partnerName) throws Exception {
		
		// applyerId selects the partner whose products are adjusted.
		Page page = service.getProductStock4Prod(applyerId,no,prodname,con,pageno);

		model.addAttribute("condition", con);		
		model.addAttribute("no", no);
		model.addAttribute("partners", page);
		// The number and name arrive as UTF-8 bytes decoded as ISO-8859-1. Re-encoding them as
		// ISO-8859-1 and decoding as UTF-8 restores the text. Both parameters must be present.
		model.addAttribute("partnerNum", new String(partnerNum.getBytes("ISO8859-1"),"UTF-8"));			
		model.addAttribute("partnerId", applyerId);
		model.addAttribute("partnerName", new String(partnerName.getBytes("ISO8859-1"),"UTF-8"));	

		return "/product/adjusProduct.ftl";
	}

	/**
	 * 产品调整-取消调整
	 * 
	 * @param model
	 * @param applyerId
	 * @param productId
	 * @param url
	 * @return
	 */
	@RequestMapping("/adjustProductDel.do")
	public String adjustProductDel(Model model,String applyerId,String productId,String url)	throws Exception {
		// A failed delete is only logged, and the redirect below happens anyway.
		try{
			service.deletePartnerProduct(applyerId, productId);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// url is used as the view only when isLocalView accepts it. Otherwise the user returns to
		// the partner safety-stock list.
		if(!isLocalView(url)){
			return "redirect:/product/safetyStockPartnerRadix.do";
		}
		return url;
	}

	/**
	 * Accepts only "redirect:" view names whose target has no scheme and no host part.
	 * "redirect:/product/a.do" passes, and a plain template name fails.
	 */
	private static boolean isLocalView(String view) {
		if (view == null || !view.startsWith("redirect:")) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		// Characters up to and including the space, which covers tabs and control characters, are
		// removed first. The checks below then see the target as a browser would.
		for (char c : view.substring("redirect:".length()).toCharArray()) {
			if (c > ' ') {
				sb.append(c);
			}
		}
		String target = sb.toString();
		// Targets that start with "//", "\" or "/\" would be read as a host reference, so they are
		// rejected.
		if (target.startsWith("//") || target.startsWith("\\") || target.startsWith("/\\")) {
			return false;
		}
		int end = target.length();
		// end becomes the first position of '/', '?' or '#'. A scheme can only appear before that
		// position.
		for (char c : new char[] { '/', '?', '#' }) {
			int i = target.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		int colon = target.indexOf(':');
		return colon < 0 || colon >= end;
	}
	
	/**
	 * 产品调整-修改经销商信息
	 * 
	 * @param id
	 * @param model
	 * @param radixMin
	 * @param radixMax
	 * @param stockAvg
	 * @param startDt
	 * @param invalidDt
	 * @param isLimit
	 * @return
	 */
	
	@RequestMapping("/radixAdjust.do")
	public @ResponseBody String radixAdjust(String id,Model model,Double radixMin,
			Double radixMax,Double stockAvg,Date startDt,Date invalidDt,String isLimit){
		// The new bounds are the average multiplied by each ratio. An average of 10 with radixMax
		// 1.5 and radixMin 0.5 gives 15 and 5.
		Double stockMax = MathUtils.multiply(stockAvg, radixMax, 0);
		 Double stockMin= MathUtils.multiply(stockAvg, radixMin, 0);
		
		try {
			// The computed bounds and the ratios, dates, average and limit flag are all stored
			// together.
			service.updateAdjustProduct(id, stockMax, stockMin, radixMax, radixMin, invalidDt, startDt, stockAvg, isLimit);
			return "true";
		} catch (Exception e) {
			 e.printStackTrace();
		}
		 return "false";
	}
	
	/**
	 * 产品调整-主信息修改-产品维度
	 * @param pageno
	 * @param con
	 * @param no
	 * @param model
	 * @return
	 */
	@RequestMapping("/safetyStockProductRadix.do")
	public String safetyStockProductRadix(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,@ModelAttribute("condition") ProductCondition con,
			String no, Model model) throws Exception{
		
		// Same product safety-stock search as the page title suggests, with "no" passed separately
		// from the condition.
		Page page = clientService.findSafetyProduct(con, no, pageno);
				
		model.addAttribute("condition", con);
		model.addAttribute("no", no);
		model.addAttribute("page", page);

		return "/product/safetyStockRadixProd.ftl";
	}

	/**
	 * 预警产品-经销商维度-主信息修改
	 * @param pageno
	 * @param con
	 * @param no
	 * @param prodname
	 * @param model
	 * @param productId
	 * @param productNo
	 * @param productName
	 * @return
	 */
	@RequestMapping("/adjustPartner.do")
	public String adjusPartner(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,@ModelAttribute("condition") PartnerCondition con,
			String no, String prodname, Model model,String productId ,String productNo,String productName) throws Exception {
		
		// productId selects the product whose partner assignments are listed. The product number
		// and name below are re-decoded as in adjusProduct.
		Page page = service.getProductStock4Partner(productId,con,pageno);
		
		model.addAttribute("condition", con);				
		model.addAttribute("products", page);
		model.addAttribute("productNo",  new String(productNo.getBytes("ISO8859-1"),"UTF-8"));			
		model.addAttribute("productId", productId);
		model.addAttribute("productName",  new String(productName.getBytes("ISO8859-1"),"UTF-8"));	

		return "/product/adjusProductPartner.ftl";
	}
	/**
	 * 批量调整基数：按产品或按经销商将首条输入参数应用到全部相关记录
	 * @param partnerproduct
	 * @param productId
	 * @param partnerId
	 * @return
	 */
	@RequestMapping("/radixAdjustAll.do")
	public @ResponseBody String radixAdjustAll(PartnerProduct partnerproduct,String productId,String partnerId){
		
		// The submitted list must hold at least one row when productId or partnerId is given,
		// because its first row supplies the values.
		List<PartnerProduct> list = partnerproduct.getPartnerProducts();
		
		
		// productId takes precedence. When both ids are sent, only the product's assignments are
		// changed.
		if(StringUtils.isNotEmpty(productId)){
			PartnerProduct p = list.get(0);
			//输入框参数	
			Double radixMax = p.getRadixMax();
			Double  radixMin= p.getRadixMin();
			Date invalidDt = p.getInvalidDt() ;
			Date startDt =  p.getStartDt() ;
			String isLimit = p.getIsLimit();
			
			//产品编号不为null时调整全部经销商信息
			list = service.getPartnerProductsByProd(productId);
			for(PartnerProduct pp:list){
				pp.setRadixMax(radixMax);
				pp.setRadixMin(radixMin);
				pp.setInvalidDt(invalidDt);
				pp.setStartDt(startDt);
				pp.setIsLimit(isLimit);
			}
		}else if(StringUtils.isNotEmpty(partnerId)){
			PartnerProduct p = list.get(0);
			//输入框参数	
			Double radixMax = p.getRadixMax();
			Double  radixMin= p.getRadixMin();
			Date invalidDt = p.getInvalidDt() ;
			Date startDt =  p.getStartDt() ;
			String isLimit = p.getIsLimit();
			
			//经销商编号不为空时调整该经销商全部产品信息
			list = service.getPartnerProductsByPartner(partnerId);
			for(PartnerProduct pp:list){
				pp.setRadixMax(radixMax);
				pp.setRadixMin(radixMin);
				pp.setInvalidDt(invalidDt);
				pp.setStartDt(startDt);
				pp.setIsLimit(isLimit);
			}
		}
		
		try {
			// When neither id is set, the submitted list is saved exactly as bound from the
			// request.
			service.updateRadixAdjustAll(list);
			return "true";
		} catch (Exception e) {
			 e.printStackTrace();
		}
		 return "false";
	}


}
