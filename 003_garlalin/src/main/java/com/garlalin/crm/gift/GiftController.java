/*
 * Spring MVC handlers under /gift that serve FreeMarker pages and JSON endpoints for gift records,
 * gift balance ("remainder") records, product allocation and rebate-area grids. Every handler
 * resolves the logged-in employee through BaseController, and most take the organization from that
 * employee's current partner rather than from the request. Writes go to GiftService. Form pages
 * load their dropdown data from ProductService and ClientService. The add, row-add and allocation
 * pages share one branch: a partner with no parent partner gets one set of product lists, and any
 * other partner gets another.
 */
package com.garlalin.crm.gift;

import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.json.JSONObject;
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
@RequestMapping(value = "/gift")
public class GiftController extends BaseController
{

	/**
	 * Injected by Spring; handlers keep no state of their own and delegate all reads and writes to
	 * these services.
	 */
	@Autowired
	GiftService    giftService;

	@Autowired
	ProductService productService;

	@Autowired
	ClientService  clientService;

	@Autowired
	PersonnelService     personnelservice;

	// 新增
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public @ResponseBody
	Result add_post(@Valid @RequestBody
	Gift gift, BindingResult errors, Model model, HttpServletRequest request)
	{

		// setOrganizationId runs after fillInitData, so the stored organization is always the
		// employee's current partner, whatever fillInitData assigned.
		Employee e = getCurrentEmployee();
		gift.fillInitData(e);
		gift.setOrganizationId(e.getCurrentPartner().getId());

		giftService.save(gift);

		return getSuccessResult(null);

	}

	public void validateGift(String orgId, String giftId)
	{
		// Returns normally when isGift reports nothing for this org/gift pair, and otherwise
		// aborts with AppException code "6101".
		boolean isExist = giftService.isGift(orgId, giftId);

		if (isExist)
		{
			// 该合作商下的礼品已经存在！请重新选择！
			throw new AppException("6101");
		}

	}
	
	/**
	 * 礼品增剩列表编辑页面提交
	 * @param gift 礼品增剩对象
	 * @param errors 是否有错误信息
	 * @param model SpringMVC 视图
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	public @ResponseBody
	Result edit_post(@Valid @RequestBody
	Gift gift, BindingResult errors, Model model, HttpServletRequest request)
	{
		// The stored record is loaded first so its creator fields can overwrite whatever the
		// submitted body carried, which keeps creator data fixed across edits.
		Gift cf = giftService.get(gift.getId());

		Employee e = getCurrentEmployee();
		// The organization is re-stamped from the session, so an edit always saves under the
		// editor's current partner.
		gift.setOrganizationId(e.getCurrentPartner().getId());
		gift.setCreatedBy(cf.getCreatedBy());
		gift.setCreatorId(cf.getCreatorId());
		giftService.update(gift);

		return getSuccessResult(null);

	}

	// 新增页面
	@RequestMapping(value = "/rowadd.do", method = RequestMethod.GET)
	public String rowadd_get(Model model, PartnerCondition con,
	    HttpServletRequest request) throws Exception
	{

		// The model gets "products"/"page" for a partner without a parent and "pds"/"pcs"
		// otherwise, so the template must handle either pair being absent.
		Employee e = getCurrentEmployee();

		ProductCondition ct = new ProductCondition();

		// 判断合作商
		if (e.getCurrentPartner().getParPartnerId() == null)
		{
			// A fresh empty ProductCondition with page 1 is passed, so this lookup ignores the
			// request and always returns the first page.
			Page page = productService.findPartners(ct, null, 1);// 根据合作商id查询可用数量,

			// 增剩，供应商，产品名称，产品规格下拉框
			List<Product> products = productService.getByPartnerIdTCBJ(
			    e.getCurrentPartner());

			model.addAttribute("products", products);
			model.addAttribute("page", page);

		} else
		{

			// 根据合作商id 查询产品 名称 ,（数量字段，产品规格要从价格中获取）
			List<Product> pds = productService
			    .getProductPrice(e.getCurrentPartner().getId(),
			        Product.class);

			// 根据合作商id查询可用数量,
			List<Product> pcs = productService.getByPartnerId(
			    e.getCurrentPartner().getId());

			// 合作商名称（增剩，供应商，资源产品）
			model.addAttribute("pds", pds);
			model.addAttribute("pcs", pcs);
		}

		// 合作商名称 （申请，供应商）
		List<Customer> pts = clientService
		    .findPartnerApplys(e.getCurrentPartner().getId());

		// 获取当前日期
		java.util.Date date = new java.util.Date();

		// Only the DateUtils.now() value reaches the model, because it replaces the Date built
		// just above.
		date = DateUtils.now();

		model.addAttribute("pts", pts);
		model.addAttribute("date", date);

		return "gift/rowadd.ftl";

	}

	// 初始化页面
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(Model model, PartnerCondition con,
	    HttpServletRequest request) throws Exception
	{

		return "gift/add.ftl";

	}
	
	/**
	 * 礼品增剩列表页
	 * @param condition 查询条件
	 * @param pageno 页码
	 * @param model SpringMVC 视图
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/list.do")
	public String list(@RequestParam(value = "pageno", required = false, 
	     defaultValue = "1") int pageno, GiftCondition condition, Model model, HttpServletRequest request) throws Exception
	{

		// Spring binds the condition from request parameters first, so these setters override any
		// orgId a client sent and scope the list to the current partner. pageno falls back to 1
		// when absent.
		Employee e = getCurrentEmployee();
		condition.setOrgId(e.getCurrentPartner().getId());// 获取合作商
		condition.setEm(getCurrentEmployee());
		model.addAttribute("page", giftService.getList(pageno, condition));

		model.addAttribute("condition", condition);
		return "gift/list.ftl";
	}
	
	/**
	 * 礼品增剩列表修改页面
	 * @param id 礼品增剩ID
	 * @param model SpringMVC 视图
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id, Model model, HttpServletRequest request)
	    throws Exception
	{

		// A missing or empty id returns the error template before any service is called.
		if (id == null || "".equals(id))
		{
			return "common/error.ftl";
		}

		ProductCondition ct = new ProductCondition();

		Employee e = getCurrentEmployee();

		// 判断合作商
		if (e.getCurrentPartner().getParPartnerId() == null)
		{

			Page page = productService.findPartners(ct, null, 1);// 根据合作商id查询可用数量,

			// 增剩，供应商，产品名称，产品规格下拉框
			List<Product> products = productService.getByPartnerIdTCBJ(
			    e.getCurrentPartner());

			model.addAttribute("products", products);
			model.addAttribute("page", page);


		} else
		{

			// 根据合作商id 查询产品 名称 ,（数量字段，产品规格要从价格中获取）
			List<Product> pds = productService
			    .getProductPrice(e.getCurrentPartner().getId(),
			        Product.class);

			// 根据合作商id查询可用数量,
			List<Product> pcs = productService.getByPartnerId(
			    e.getCurrentPartner().getId());

			// 合作商名称（增剩，供应商，资源产品）
			model.addAttribute("pds", pds);
			model.addAttribute("pcs", pcs);
		}

		// 合作商名称 （申请，供应商）
		List<Customer> pts = clientService
		    .findRegionApplys(e.getCurrentPartner().getId(), 
		        e.getId());

		model.addAttribute("pts", pts);

		// The gift being edited is exposed to the template as "master".
		Gift cxgift = giftService.get(id);

		model.addAttribute("master", cxgift);

		return "gift/edit.ftl";

	}
	
    /**
     * 礼品增剩删除
     * @param id 礼品增剩ID
     * @param model SpringMVC 视图
     * @param request 
     * @return
     */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model, HttpServletRequest request)
	{
		// Redirects after the delete, so a browser refresh reloads the list instead of repeating
		// the delete request.
		giftService.delete(id);

		return "redirect:/gift/list.do"; 
	}

	@RequestMapping(value = "view.do")
	public String view(String id, Model model) throws Exception
	{

		Gift cf = giftService.get(id);

		model.addAttribute("cf", cf);

		return "gift/view.ftl";

	}

	@RequestMapping(value = "/getProduct.do", 
	                method = RequestMethod.POST)
	public void getProduct(String id, 
	    HttpServletResponse response) throws Exception
	{
		// The JSON is written straight to the response writer instead of being returned. giftName
		// is filled from the same product name as productName.
		Product p = productService.get(id);
        
		JSONObject rootNode = new JSONObject();
        rootNode.put("productName", p.getName());  
        rootNode.put("productSpec", p.getSpec()); 
        rootNode.put("giftName", p.getName()); 
        response.getWriter().write(rootNode.toString());  

	}

	/**
	 * The headers condition limits this GET mapping to requests whose Accept header matches.
	 * pageno is a primitive int with no default, unlike list.do, so the request must supply it.
	 */
	@RequestMapping(value = "/editGifts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(GiftCondition con,int pageno)
	{
		con.setOrgId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEm(getCurrentEmployee());
		return giftService.getList(pageno, con);
	}

	@RequestMapping(value = "/editGifts.do", method = RequestMethod.POST)
	public @ResponseBody
	Result edit_post_grd(@Valid @RequestBody 
	    GiftWrap wrap, BindingResult errors, Model model,
	    HttpServletRequest request) throws Exception
	{
		// A grid save sends changed gift rows plus a delIds string in one body. The service
		// applies both with the current employee, and the format of delIds is whatever GiftService
		// parses.
		Employee me = this.getCurrentEmployee();

		String delIds = wrap.getDelIds();
		List<Gift> gifts = wrap.getGifts();

		giftService.update(gifts, delIds, me);

		return getSuccessResult(null);
	}

	/**
	 * 礼品备案剩余
	 * @param pageno
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/remainderlist.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String remainder(@RequestParam(value = "pageno", required = false, defaultValue = "1")
	int pageno, Model model, GiftCondition con)
	{
		// Only the employee is set on the condition here, and no orgId is stamped, unlike list.do
		// and editGifts.do.
		con.setEm(getCurrentEmployee());
		model.addAttribute("page", giftService.getgiftremainder(con, pageno));
		model.addAttribute("con", con);
		return "gift/remainderlist.ftl";
	}

	/**
	 * 礼品备案
	 * @return
	 */
	@RequestMapping(value = "/remainderadd.do", method = RequestMethod.GET)
	public String remainderadd()
	{
		return "gift/remainderadd.ftl";
	}

	/**
	 * 礼品备案新增提交
	 * @param giftBalance
	 * @return
	 */
	@RequestMapping(value = "/remainderadd.do", method = RequestMethod.POST)
	public @ResponseBody
	String remainderaddsbm(GiftBalance giftBalance)
	{
		try
		{
			// The supplier is the employee's current partner. The response body is the service's
			// own string on success and "false" on any exception, so callers must inspect the
			// body, because the HTTP status does not change.
			Employee em=getCurrentEmployee();
			giftBalance.fillInitData(em);
			giftBalance.setSupplierId(em.getCurrentPartner().getId());
			return giftService.saveGiftRemainder(giftBalance);
		} catch (Exception e)
		{
			e.printStackTrace();
			return "false";
		}

	}

	/**
	 * 礼品备案查看
	 * @param con
	 * @return
	 */
	@RequestMapping(value = "/remainderview.do", method = RequestMethod.GET)
	public String remainderview(GiftCondition con, Model model)
	{
		model.addAttribute("entity", giftService.getGiftRemainder(con.getId()));
		return "gift/remainderview.ftl";
	}

	/**
	 * 礼品备案编辑
	 * @return
	 */
	@RequestMapping(value = "/remainderedit.do", method = RequestMethod.GET)
	public String remainderedit(GiftCondition con, Model model)
	{
		model.addAttribute("entity", giftService.getGiftRemainder(con.getId()));
		return "gift/remainderedit.ftl";
	}

	/**
	 * 礼品备案编辑提交
	 * @return
	 */
	@RequestMapping(value = "/remainderedit.do", method = RequestMethod.POST)
	public @ResponseBody
	String remaindereditsbm(GiftBalance giftBalance, Model model)
	{
		try
		{
			// On success the body is "true"; any exception is printed and the body becomes
			// "false".
			giftService.updateGiftRemainder(giftBalance);
			return "true";

		} catch (Exception e)
		{
			e.printStackTrace();
			return "false";
		}
	}

	/**
	 * 分配单据查询
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/seriallist.do",method = { RequestMethod.GET, RequestMethod.POST })
	public String seriallist(AplfineCondition condition, Model model)
	{
		// The condition is passed through unchanged, with no employee or organization stamped.
		model.addAttribute("list",giftService.getserialList(condition));
		return "gift/seriallist.ftl";
	}

	/**
	 * 分配列表查询
	 * @param pageno
	 * @param model
	 * @param con
	 * @return
	 */
	@RequestMapping(value = "/fastselect.do", method = { RequestMethod.GET,RequestMethod.POST })
	public String fastselect(@RequestParam(value = "pageno", required = false,defaultValue = "1") 
	     int pageno,
	    Model model, ProductCondition con)
	{
		// The paged result from getFastSelect goes into the model as "partners". The dropdown data
		// after it repeats the row-add page's partner branch and is rendered with the allocation
		// template.
		con.setEm(getCurrentEmployee());
		Page product = giftService.getFastSelect(
		    getCurrentEmployee().getCurrentPartner().getId(), con, pageno);
		model.addAttribute("partners", product);
		model.addAttribute("con", con);
		
	    Employee e = getCurrentEmployee();
		
		
		ProductCondition ct = new ProductCondition();

		//判断合作商
		if(e.getCurrentPartner().getParPartnerId() == null)
		{
			
			Page page = productService.findPartners(ct, null, 1);//根据合作商id查询可用数量,
			
			//增剩，供应商，产品名称，产品规格下拉框
			List<Product> products = productService.getByPartnerIdTCBJ(e.getCurrentPartner());
			
			model.addAttribute("products", products);
			model.addAttribute("page", page);
			
		}else {
			

			//根据合作商id 查询产品 名称 ,（数量字段，产品规格要从价格中获取）
			List<Product> pds = productService.getProductPrice(e.getCurrentPartner().getId(), Product.class);
			
			//根据合作商id查询可用数量,
			List<Product> pcs = productService.getByPartnerId(e.getCurrentPartner().getId());

			// 合作商名称（增剩，供应商，资源产品）
			model.addAttribute("pds", pds);
			model.addAttribute("pcs", pcs);
		}
		
		//合作商名称 （申请，供应商）
		List<Customer> pts = clientService.findPartnerApplys(e.getCurrentPartner().getId());
		
		//获取当前日期
		java.util.Date date = new java.util.Date();
		
		date = DateUtils.now();
		
		model.addAttribute("pts", pts);
		model.addAttribute("date", date);
		return "gift/allot.ftl";
	}

	/**
	 * 分配提交
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/allot.do", method = RequestMethod.POST)
	public @ResponseBody
	String allot(@RequestParam(value = "pageno", required = false, defaultValue = "1")
	int pageno, String id, Model model, ProductCondition con)
	{
		// The condition must arrive with a non-null nested gift bound from request parameters.
		// That gift is initialized from the current employee and stamped with the current partner
		// before use.
		con.getGift().fillInitData(this.getCurrentEmployee());
		con.getGift().setOrganizationId(getCurrentEmployee().getCurrentPartner().getId());
		// id carries several values joined by colons; for example "p1:p2:p3" becomes
		// {"p1","p2","p3"}. The split happens outside the try, so only failures inside
		// updateProduct turn into the "false" response.
		String[] sr = id.split(":");
		try
		{
			giftService.updateProduct(sr, pageno, con.getGift());

		} catch (Exception e)
		{
			e.printStackTrace();
			return "false";
		}
		return "true";

	}
	
	
	/**
	 * @desc 新增返点配置
	 * @param model 视图展现
	 * @return String
	 */
	@RequestMapping(value = "/addrebatearea.do", method = RequestMethod.GET)
	public String addRebateArea(Model model)
	{
		// Renders only the template; the grid loads its rows later through editRebateArea.do.
		return "gift/addrebatearea.ftl";
	}
	
	/**
	 * @desc 返点配置列表
	 * @param con 查询条件
	 * @param pageno 页码
	 */
	@RequestMapping(value = "/editRebateArea.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editRebateArea(GiftCondition con,int pageno)
	{
		// Scoped like editGifts.do: the organization and employee come from the session, and
		// pageno must be supplied.
		con.setOrgId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEm(getCurrentEmployee());
		return giftService.getRebateAreaList(pageno, con);
	}
	
	/**
	 * @desc 编辑提交事件
	 */
	@RequestMapping(value = "/editRebateArea.do", method = RequestMethod.POST)
	public @ResponseBody 
	Result editRebateAreaP(@Valid @RequestBody 
	    GiftWrap wrap, BindingResult errors, Model model,
	    HttpServletRequest request) throws Exception
	{
		// Uses the same GiftWrap body as the gift grid but reads its rebate-area rows, which the
		// service updates along with the deletions in delIds.
		Employee me = this.getCurrentEmployee();

		String delIds = wrap.getDelIds();
		List<RebateArea> gifts = wrap.getRebateAreas();

		giftService.updateRebateArea(gifts, delIds, me);

		return getSuccessResult(null); 
	}
}
