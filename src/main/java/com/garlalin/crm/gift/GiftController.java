/*
 * Spring MVC controller mapped under /gift that handles gifts, grid batch edits, gift remainder
 * balances, serial-number exchange records, supplier allotment, rebate areas and remainder
 * violations. Nearly every handler reads the current employee from BaseController, stamps the
 * current partner's id onto the entity or condition, and delegates to GiftService, ProductService
 * or ClientService. It answers with a template view name, a Result from getSuccessResult, a plain
 * "true"/"false" string or JSON written directly to the response. The only state it holds is the
 * injected services, so handlers share nothing between requests.
 */
package com.garlalin.crm.gift;

import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.RemainderViolation;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;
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
@RequestMapping("/gift")
public class GiftController extends BaseController {
	
	
	/**
	 * Services injected by Spring; every handler below depends on them being set before the first
	 * request.
	 */
	@Autowired
	GiftService giftService;
	@Autowired
	ProductService productService;
	@Autowired
	ClientService   clientService;
	@Autowired
	PersonnelService personnelservice;

	
	/**
	 * 添加促销品(POST)
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody Gift gift,BindingResult errors,Model model,HttpServletRequest request) {
		// Bean validation failures are turned into an IllegalArgumentException carrying the
		// BindingResult text, so nothing is saved.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.toString());
		}
		Employee e = getCurrentEmployee();
		// fillInitData runs before the organization is set, and the organization is always taken
		// from the session's current partner, so a value sent in the body is overwritten.
		gift.fillInitData(e);
		gift.setOrganizationId(e.getCurrentPartner().getId());
		giftService.save(gift);
		return getSuccessResult(null);
	}
	
	/**
	 * Throws AppException with code "6101" when giftService.isGift reports that the gift already
	 * exists for the organization; it returns normally otherwise.
	 */
	public void validateGift(String orgId,String giftId)
	{
		boolean isExist = giftService.isGift(orgId, giftId);
		if(isExist)
		{
			throw new AppException("6101");
		}
	}

	
	/**
	 *修改促销品(POST)
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody Gift gift,BindingResult errors,Model model,HttpServletRequest request) {
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.toString());
		}
		// The stored gift is loaded first so that its creator fields can be copied onto the posted
		// gift; the body therefore cannot change who created the record.
		Gift cf =  giftService.get(gift.getId());
		Employee e = getCurrentEmployee();
		gift.setOrganizationId(e.getCurrentPartner().getId());
		gift.setCreatedBy(cf.getCreatedBy());
		gift.setCreatorId(cf.getCreatorId());
		giftService.update(gift);
		return getSuccessResult(null);
	}

	
	
	/**
	 * 行编辑增加促销品
	 */
	@RequestMapping(value = "/rowadd.do", method = RequestMethod.GET)
	public String rowadd_get(Model model, PartnerCondition con,HttpServletRequest request) throws Exception {
		Employee e = getCurrentEmployee();
		ProductCondition ct = new ProductCondition();
		// A partner with no parent partner gets the first page of findPartners plus
		// getByPartnerIdTCBJ under "products" and "page". A child partner gets its price list and
		// products under "pds" and "pcs". The template must cope with either set of attributes.
		if (e.getCurrentPartner().getParPartnerId() == null) {
			Page page =productService.findPartners(ct, null, 1);
			List<Product> products=productService.getByPartnerIdTCBJ(e.getCurrentPartner());
			model.addAttribute("products", products);
			model.addAttribute("page", page);
		}else
		{
			List<Product> pds = productService.getProductPrice(e.getCurrentPartner().getId(),Product.class);
			List<Product> pcs = productService.getByPartnerId(e.getCurrentPartner().getId());
			model.addAttribute("pds", pds);
			model.addAttribute("pcs", pcs);
		}
		// Applicant customers are looked up by the current partner id only.
		List<Customer> pts  = clientService.findPartnerApplys(e.getCurrentPartner().getId());
		Date date = new Date();
		// The model date is the value from DateUtils.now(), replacing the Date built on the line
		// above.
		date = DateUtils.now();
		model.addAttribute("pts", pts);
		model.addAttribute("date", date);
		return "gift/rowadd.ftl";
	}
	
	
	/**
	 * 单条记录增加促销品
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(Model model, PartnerCondition con,HttpServletRequest request) throws Exception {
		return "gift/add.ftl";
	}
	
	/**
	 * 查询促销品
	 */
	@RequestMapping("/list.do")
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			GiftCondition condition, Model model,HttpServletRequest request)throws Exception {
		Employee e = getCurrentEmployee();
		// The organization filter is always replaced with the session partner's id, so an orgId
		// request parameter has no effect on the list.
		condition.setOrgId(e.getCurrentPartner().getId());
		condition.setEm(getCurrentEmployee());
		model.addAttribute("page", giftService.getList(pageno, condition));
		model.addAttribute("condition", condition);
		return "gift/list.ftl";
	}

	

	/**
	 * 修改促销品(GET)
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id,Model model, HttpServletRequest request) throws Exception {
		// A missing or empty id skips all loading and shows the common error page.
		if(id!=null&&!"".equals(id)){
			ProductCondition ct = new ProductCondition();
			Employee e = getCurrentEmployee();
			if (e.getCurrentPartner().getParPartnerId() == null) {
				Page page =productService.findPartners(ct, null, 1);
				List<Product> products=productService.getByPartnerIdTCBJ(e.getCurrentPartner());
				model.addAttribute("products", products);
				model.addAttribute("page", page);
			}else
			{
				List<Product> pds = productService.getProductPrice(e.getCurrentPartner().getId(),Product.class);
				List<Product> pcs = productService.getByPartnerId(e.getCurrentPartner().getId());
				model.addAttribute("pds", pds);
				model.addAttribute("pcs", pcs);
			}
			// Unlike rowadd, the applicant list here is scoped by both the partner id and the
			// current employee id via findRegionApplys.
			List<Customer> pts = clientService.findRegionApplys(e.getCurrentPartner().getId(),
					e.getId());
			model.addAttribute("pts", pts);
			Gift cxgift=giftService.get(id);
			model.addAttribute("master", cxgift);
			
			
			return "gift/edit.ftl";
		}
		else
			return "common/error.ftl";
	}
	
	
	/**
	 * 删除促销品
	 */
	@RequestMapping(value ="/delete.do",method = RequestMethod.GET)
	public String delete_get(String id,Model model,HttpServletRequest request){
		// Deletes the gift with the given id, then redirects to the list, so a browser refresh
		// reloads the list and does not repeat the delete.
		giftService.delete(id);
		return "redirect:/gift/list.do";
	}
	
	
	/**
	 * 查看促销品
	 */
	@RequestMapping(value = "view.do")
	public String view(String id, Model model) throws Exception {
		Gift cf = giftService.get(id);
		model.addAttribute("cf", cf);
		return "gift/view.ftl";
	}
	
	/**
	 * 获取产品
	 */
	
	@RequestMapping(value = "/getProduct.do", method = RequestMethod.POST)
	public void  getProduct(String id,HttpServletResponse response) throws Exception{
		
		// Both productName and giftName are filled from the product's name, giving a response such
		// as {"productName":"X","productSpec":"S","giftName":"X"}. The JSON is written straight to
		// the response instead of returning a view.
		Product p = productService.get(id);
		JSONObject rootNode  = new JSONObject();
		rootNode.put("productName", p.getName());
		rootNode.put("productSpec", p.getSpec());
		rootNode.put("giftName", p.getName());
		response.getWriter().write(rootNode.toString());
	}
	
	/**
	 * 初次GIRD加载促销品（分页）
	 * @param con
	 * @param pageno
	 * @return
	 */
	@RequestMapping(value="/editGifts.do", method=RequestMethod.GET, headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(GiftCondition con,int pageno) {
		// JSON version of list: the same session-scoped orgId and employee are set before calling
		// giftService.getList.
		con.setOrgId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEm(getCurrentEmployee());
		return giftService.getList(pageno, con); 
	}
	
	
	
	/**
	 * gird增加、修改促销品（批处理）
	 * @param wrap
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/editGifts.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post_grd(@Valid @RequestBody GiftWrap wrap, BindingResult errors, Model model, HttpServletRequest request) throws Exception {
		Employee me = this.getCurrentEmployee();
		// Deletions arrive as one delIds string beside the added or changed gifts, and both go to
		// the service in a single update call together with the employee.
		String delIds = wrap.getDelIds();
		List<Gift> gifts = wrap.getGifts();
		giftService.update(gifts, delIds, me);
		return this.getSuccessResult(null);
	}
	
	
	/**
	 * 促销品余量
	 * @param pageno
	 * @param model
	 * @param con
	 * @return
	 */
	@RequestMapping( value="/remainderlist.do" ,method ={ RequestMethod.GET,RequestMethod.POST})
	public String remainder(@RequestParam(value="pageno", required= false, defaultValue= "1") int pageno,
			Model model,
			GiftCondition con){
		
		// Only the employee is set here; unlike list, orgId keeps whatever was bound from the
		// request.
		con.setEm(this.getCurrentEmployee());
		model.addAttribute("page", giftService.getgiftremainder(con, pageno)); 		
		model.addAttribute("con", con);
		return "gift/remainderlist.ftl";
	}

	/**
	 * 新增促销品余量
	 * @return
	 */
	@RequestMapping(value="/remainderadd.do",method = RequestMethod.GET)
	public String remainderadd()
	{
		return "gift/remainderadd.ftl";
	} 
	/**
	 * 新增促销品余量提交
	 * @param giftBalance
	 * @return
	 */
	@RequestMapping(value="/remainderadd.do",method = RequestMethod.POST)
	@ResponseBody
	public String remainderaddsbm(GiftBalance giftBalance)
	{
		// Any exception from filling, stamping the supplier or saving is printed and answered with
		// the string "false". On success, the service's own string is returned as the response
		// body.
		try {
			Employee em = this.getCurrentEmployee();
			giftBalance.fillInitData(em);
			// The supplier of the new balance is always the current partner.
			giftBalance.setSupplierId(em.getCurrentPartner().getId());
			return giftService.saveGiftRemainder(giftBalance);
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	
	/**
	 * 查看促销品余量
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/remainderview.do",method = RequestMethod.GET)
	public String remainderview(GiftCondition con,Model model)
	{
		// The condition's id is used as the balance record id for the lookup.
		model.addAttribute("entity",giftService.getGiftRemainder(con.getId()));
		return "gift/remainderview.ftl";
	}
	/**
	 * 编辑促销品余量
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/remainderedit.do",method = RequestMethod.GET)
	public String remainderedit(GiftCondition con,Model model)
	{
		model.addAttribute("entity",giftService.getGiftRemainder(con.getId()));
		return "gift/remainderedit.ftl";
	}
	/**
	 * 编辑促销品余量提交
	 * @param giftBalance
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/remainderedit.do",method = RequestMethod.POST)
	@ResponseBody
	public String remaindereditsbm(GiftBalance giftBalance,Model model)
	{
		// Answers "true" if the update returns without exception and "false" otherwise, which the
		// page reads as plain text.
		try {
			giftService.updateGiftRemainder(giftBalance);
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	/**
	 * 序列号兑换记录
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping( value="/seriallist.do" ,method ={ RequestMethod.GET,RequestMethod.POST})
	public String seriallist(@RequestParam(value="pageno", required= false, defaultValue= "1") int pageno,
			AplfineCondition condition,
			Model model){
		Employee employee = this.getCurrentEmployee();
		// The employee is put on the condition before the query so the service can scope the
		// serial exchange records to them.
		condition.setEm(employee);
		
		Page page = giftService.getserialListPage(condition, pageno);
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "gift/seriallist.ftl";
	}
	
	/**
	 * 序列号  录入
	 * @param balanceId
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/serialAdd.do",method = RequestMethod.GET)
	public String serialAdd(@RequestParam(value="balanceId", required= false, defaultValue= "") String balanceId,
			Model model){
		// With no balanceId the handler returns null instead of a template name and loads nothing.
		if(StringUtils.isEmpty(balanceId))
			return null;
		
		GiftBalance balance = giftService.getGiftRemainder(balanceId);
		model.addAttribute("balance", balance);
		return "gift/serialAdd.ftl";
	}
	/**
	 * 序列号兑换提交
	 * @param giftHis
	 * @return
	 */
	@RequestMapping(value="/serialAdd.do", method = RequestMethod.POST)
	@ResponseBody
	public Result serialAdd_do(GiftHis giftHis){
		// Type and state are fixed here, so whatever the form posted for them is overwritten. The
		// same current employee is recorded as both creator and last updater, with the update time
		// taken from DateUtils.now().
		giftHis.setType("gift");
		giftHis.setState(3);
		giftHis.fillInitData(getCurrentEmployee());
		giftHis.setLastupdatorId(getCurrentEmployee().getId());
		giftHis.setLastupdateDt(DateUtils.now());
		giftService.addGiftHis(giftHis);
		return getSuccessResult(null);
	}
	
	/**
	 * 供应商查询产品
	 * @param pageno
	 * @param model
	 * @param con
	 * @return
	 */
	@RequestMapping(value = "/fastselect.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String fastselect(@RequestParam(value="pageno", required= false, defaultValue= "1") int pageno,Model model, ProductCondition con) {
		con.setEm(getCurrentEmployee());
		// The searchable product page is stored under "partners". The rest of the method fills the
		// same reference data as rowadd, so allot.ftl gets both the search results and the
		// product, applicant and date attributes.
		Page product = giftService.getFastSelect(getCurrentEmployee().getCurrentPartner().getId(), con,pageno);
		model.addAttribute("partners", product);
		model.addAttribute("con", con);
		
		Employee e = getCurrentEmployee();
		
		ProductCondition ct = new ProductCondition();
		if (e.getCurrentPartner().getParPartnerId() == null) {
			Page page =productService.findPartners(ct, null, 1);
			List<Product> products=productService.getByPartnerIdTCBJ(e.getCurrentPartner());
			model.addAttribute("products", products);
			model.addAttribute("page", page);
		}else
		{
			List<Product> pds = productService.getProductPrice(e.getCurrentPartner().getId(),Product.class);
			List<Product> pcs = productService.getByPartnerId(e.getCurrentPartner().getId());
			model.addAttribute("pds", pds);
			model.addAttribute("pcs", pcs);
		}
		List<Customer> pts  = clientService.findPartnerApplys(e.getCurrentPartner().getId());
		Date date = new Date();
		date = DateUtils.now();
		model.addAttribute("pts", pts);
		model.addAttribute("date", date);
		
		return "gift/allot.ftl";
	} 
	
	/**
	 * 供应商分发促销品提交
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/allot.do", method = RequestMethod.POST)
	@ResponseBody
	public String allot(@RequestParam(value="pageno", required= false, defaultValue= "1") int pageno,String id,Model model,ProductCondition con){
			
		// con.getGift() must already be bound from the request; it is stamped with creator data
		// and the session partner's organization before ids are parsed.
		con.getGift().fillInitData(getCurrentEmployee());
		con.getGift().setOrganizationId(getCurrentEmployee().getCurrentPartner().getId());
		
		// id holds several ids joined by colons, for example "a:b:c" becomes ["a","b","c"]. The
		// split runs outside the try, so a missing id is not turned into "false".
		String sr[]= id.split(":");
		try {
			// The parsed ids, the page number and the stamped gift go to the service in one call;
			// any exception there yields "false".
			giftService.updateProduct(sr, pageno, con.getGift());
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
		
	}
	
	/**
	 * 新增促销区域信息
	 * @param model
	 * @return
	 */
	@RequestMapping( value="/addrebatearea.do" ,method = RequestMethod.GET)
	public String addRebateArea(Model model){
		return "gift/addrebatearea.ftl";
	}
	
	
	/**
	 * GIRD加载促销区域（分页）
	 * @param con
	 * @param pageno
	 * @return
	 */
	@RequestMapping(value="/editRebateArea.do", method=RequestMethod.GET, headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page editRebateArea(GiftCondition con,int pageno) {
		// Paged rebate-area rows for the grid, scoped to the session partner exactly as in
		// editGifts.
		con.setOrgId(this.getCurrentEmployee().getCurrentPartner().getId());
		con.setEm(this.getCurrentEmployee());
		return giftService.getRebateAreaList(pageno, con); 
	}
	
	/**
	 * gird增加、修改促销区域（批处理）
	 * @param wrap
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/editRebateArea.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editRebateAreaP(@Valid @RequestBody GiftWrap wrap, BindingResult errors, Model model, HttpServletRequest request) throws Exception {
		Employee me = this.getCurrentEmployee();
		String delIds = wrap.getDelIds();
		// The same GiftWrap body type as the gift grid is used, but only its rebate-area list and
		// delIds are read here.
		List<RebateArea> gifts = wrap.getRebateAreas();
		giftService.updateRebateArea(gifts, delIds, me);
		return this.getSuccessResult(null);
	}
	
	/**
	 * 查询余量违规记录
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/remainderViolation.do", method = RequestMethod.GET)
	public String specialPartner(
			@RequestParam(value="pageno", required= false, defaultValue= "1") int pageno,
			GiftCondition condition, Model model,HttpServletRequest request) {
		
		Employee em = getCurrentEmployee();
		// This query is scoped by the partner's getOrganizationid() value, not by the partner id
		// used in most other handlers.
		String orgId = em.getCurrentPartner().getOrganizationid();
		
		Page page = giftService.getRemainderViolation(pageno, condition,orgId);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "gift/remainderViolation.ftl";
	}
	
	/**
	 * 新增余量违规记录
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/addRemainderViolation.do",method = RequestMethod.GET)
	public String addRemainderViolation(Model model,HttpServletRequest request){
		Employee e = getCurrentEmployee();
		// The form receives the current partner's id as orgId, whereas the violation list and the
		// edit page use getOrganizationid().
		String orgId = e.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		return "gift/addRemainderViolation.ftl";
	}
	
	/**
	 * 新增余量违规记录提交
	 * @param condition
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/addRemainderViolation.do",method = RequestMethod.POST)
	@ResponseBody
	public Result addRemainderViolation_post(GiftCondition condition,BindingResult errors,Model model,HttpServletRequest request){
		Employee e = getCurrentEmployee();
		// The BindingResult is not inspected here; the bound condition and the current employee go
		// straight to the service.
		giftService.saveRemainderViolation(condition, e);
		return this.getSuccessResult(null);
	}
	
	/**
	 * 修改余量违规记录
	 * @param id
	 * @param applyerId
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/editRemainderViolation.do",method = RequestMethod.GET)
	public String editRemainderViolation(String id,String applyerId,Model model,HttpServletRequest request){
		if(id!=null&&!"".equals(id)){
			
			Employee em = getCurrentEmployee();
			String orgId = em.getCurrentPartner().getOrganizationid();
			
			RemainderViolation sp =  giftService.getRemainderViolationById(id);
			// An unknown id shows the common error page instead of an empty form.
			if(sp==null){
				return "common/error.ftl";
			}
			// Builds the HTML option list for the state select: "Y" selects 启用 and any other
			// value, null included, selects 停用.
			StringBuilder state_option = new StringBuilder();
			if("Y".equals(sp.getState())){
				state_option.append("<option value=\"Y\" selected>启用</option>");
				state_option.append("<option value=\"N\">停用</option>");
			}
			else {
				state_option.append("<option value=\"Y\">启用</option>");
				state_option.append("<option value=\"N\" selected>停用</option>");
			}
			model.addAttribute("state_option", state_option.toString());
			
			model.addAttribute("orgId", orgId);
			model.addAttribute("master", sp);
			
			return "gift/editRemainderViolation.ftl";
		}
		return "common/error.ftl";
	}
}
