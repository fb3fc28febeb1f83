/*
 * Spring MVC controller under /shop for shop records: staff open an application form, submit new
 * shops or edits, auditors pass or reject them, and approved data is sent on for synchronisation
 * through dataSynchroHandle. Most handlers read the current employee from BaseController and call
 * ShopService, then either fill a FreeMarker model or return a Result as JSON. Batch import parses
 * an uploaded Excel file and saves numbering in the request. It then runs the outbound push on a
 * new thread whose outcome goes into the static errorMap, which showError reads back. The
 * remaining handlers serve paged reports and Excel exports, several of which refuse 60000 rows or
 * more.
 */
package com.garlalin.crm.shop;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.MemberPointsTotal;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.entity.ShopAddress;
import com.garlalin.crm.entity.ShopContacts;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.report.MemberPointsReportService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.dom4j.DocumentException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/shop")
public class ShopController extends BaseController {
	/**
	 * Service behind most handlers; validation, persistence, auditing and batch numbering all go
	 * through it.
	 */
	@Autowired
	private ShopService service;
	@Autowired
	private Cache cach;

	@Autowired
	OrderNoService orderNoService;
	@Autowired
	ShopExcelVaildateService excelVaildateService;
	@Autowired
	DataSynchroHandleService dataSynchroHandle;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private MemberPointsReportService memberPointsReportService;
	@Autowired
	private ProductService productService;


	/**
	 * Entry point for the current employee's application list; the work is done in findApplys.
	 */
	@RequestMapping(value = "/myapplys.do")
	public String myapplys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") ShopCondition con, Model model) {
		Employee me = getCurrentEmployee();
		model.addAttribute("condition", con);
		return findApplys(pageno, con, model);
	}

	/**
	 * Lists the applications visible to the current employee. The unnamed addAttribute(condition)
	 * stores the condition under Spring's generated name shopCondition, alongside the explicit
	 * condition key set by the caller.
	 */
	private String findApplys(int pageno, ShopCondition condition, Model model) {
		Employee e = this.getCurrentEmployee();
		Page applys = service.findShopApplys(condition, e, pageno);
		model.addAttribute("startDate", DateUtils.now());
		model.addAttribute("shopApplys", applys);
		model.addAttribute("me", e);
		model.addAttribute(condition);
		return "shop/applys.ftl";
	}

	/**
	 * Opens the application form. Without an id, a fresh Shop is initialised and given a serial
	 * shop number straight away, so a number is drawn each time a blank form opens. With an id,
	 * the stored shop is loaded instead. Addresses and contacts reach the page as JSON strings
	 * with dates formatted yyyy-MM-dd.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model) {
		
		Employee me = getCurrentEmployee();
		Shop shop = null;
		if (StringUtils.isEmpty(id)) {
			shop = new Shop();
			shop.initialize();
			// 获取流水号
			shop.setShopNumber(orderNoService.saveBalanceShopNo("200001",true));
		} else {
			shop = service.getShopById(id);
		}
		//获取当前渠道对应的业务代表
		getCurrentSalesman(model,me.getCurrentPartner().getId(),shop.getSalseManId());
		model.addAttribute("me", me);
		model.addAttribute("shop", shop);
		model.addAttribute("date", DateUtils.now());
		model.addAttribute("addresses",
				JSON.toJSONStringWithDateFormat(shop.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(shop.getContactses(), "yyyy-MM-dd"));
		return "shop/apply.ftl";
	}

	/**
	 * Forwards its third parameter as the first argument of getCurentSaleMan and its second
	 * parameter as the second, then exposes the result as salseMan.
	 */
	private void getCurrentSalesman(Model model,String salseManId,String partnerId) {
		PartnerContact salseMan = service.getCurentSaleMan(partnerId,salseManId);
		model.addAttribute("salseMan",salseMan);
	}

	/**
	 * Creates a new shop application. The name and client-number checks both run before anything
	 * is changed, throwing code 8005 with the shop name or 8006 with the client number. The type
	 * request parameter becomes the approve state, and the apply type is always add.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody Shop shop, String type, BindingResult errors,
			HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		boolean flag = service.validateShopName(me, shop);
		if (!flag) {
			throw new AppException("8005", shop.getShopName());
		} 
		boolean flag2 =service.validateCilentNo(me,shop);
		if(!flag2){
			throw new AppException("8006",shop.getOuterClientNo());
		}
		shop.setApproveState(type);
		shop.setApplyType(ShopEnum.ApplyType.add.getValue());
		saveOrUpdateShop(shop, me);

		return getSuccessResult(null);
	}

	/**
	 * 保存或更新Shop对象
	 * 
	 * @param shop
	 * @param me
	 */
	private void saveOrUpdateShop(Shop shop, Employee me) {
		// Each address and contact copies its incoming id into its external id field before
		// fillInitData runs with null and the current employee.
		for (ShopAddress address : shop.getAddresses()) {
			address.setSiebelAddressId(address.getId());
			address.fillInitData(null, me);
		}
		for (ShopContacts contact : shop.getContactses()) {
			contact.setSiebelContactsId(contact.getId());
			contact.fillInitData(null, me);
		}
		shop.fillInitData(null, me);
		// An empty id means a new shop: it is marked non-member with N and saved through add. Any
		// other id goes to update.
		if (StringUtils.isEmpty(shop.getId())) {
			shop.setIsMenberShop("N");
			// A fresh serial number replaces the submitted one when it is blank, or when
			// getFirstShopByShopNo already finds a shop with that number under the same parent
			// dealer.
			if(StringUtils.isEmpty(shop.getShopNumber()) || Beans.isNotEmpty(service.getFirstShopByShopNo(shop.getShopNumber(),shop.getParentDealerId()))){
				shop.setShopNumber(orderNoService.saveBalanceShopNo("200001",true));
			}
			service.add(shop, me, "CSP");
		} else {
			service.update(shop, me, "CSP");
		}
	}

	/**
	 * Deletes through the service and returns an empty success Result.
	 */
	@RequestMapping(value = "/del")
	@ResponseBody
	public Result del(String id, Model model) {
		service.del(id);
		return getSuccessResult(null);
	}

	/**
	 * Read-only page for a stored application, built from the same JSON-encoded addresses and
	 * contacts as the form.
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = true) String id, Model model) {
		Employee me = getCurrentEmployee();
		Shop shop = service.getShopById(id);
		model.addAttribute("me", me);
		model.addAttribute("shop", shop);
		getSalesName(model,shop.getSalseManId());
		model.addAttribute("addresses",
				JSON.toJSONStringWithDateFormat(shop.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(shop.getContactses(), "yyyy-MM-dd"));
		return "shop/view.ftl";
	}

	/**
	 * Audit list; auditType must be dealing or dealed, otherwise code 8001 is thrown. Whatever
	 * partner id the client sends, the current partner's id is what reaches findShopAudits.
	 */
	@RequestMapping(value = "/audits.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String audits(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") ShopCondition con, Model model) {
		if (!("dealing".equals(con.getAuditType()) || "dealed".equals(con.getAuditType()))) {
			throw new AppException("8001");
		}
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getId());
		Page audits = service.findShopAudits(con, pageno, me);
		model.addAttribute("condition", con);
		model.addAttribute("me", me);
		model.addAttribute("audits", audits);
		return "shop/audits.ftl";
	}

	/**
	 * Same model as view plus prefix from StringUtils.getPrefix, rendered with the audit template.
	 */
	@RequestMapping(value = "/audit.do", method = RequestMethod.GET)
	public String audit(String id, Model model) {
		Employee me = getCurrentEmployee();
		Shop shop = service.getShopById(id);
		model.addAttribute("me", me);
		model.addAttribute("shop", shop);
		getSalesName(model,shop.getSalseManId());
		model.addAttribute("prefix", StringUtils.getPrefix());
		model.addAttribute("addresses",
				JSON.toJSONStringWithDateFormat(shop.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(shop.getContactses(), "yyyy-MM-dd"));
		return "shop/audit.ftl";
	}

	/**
	 * Form-based audit. Any approve state other than pass or notpass is stored as notpass, so an
	 * unknown value rejects rather than approves. The apply type is translated for saveAudit: add
	 * becomes insert, edit becomes update, and anything else throws 8002.
	 */
	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(String id, String approveState, String opinion, String applyType, Model model) {
		if (!approveState.equals(ShopEnum.ApproveState.pass.getValue())
				&& !approveState.equals(ShopEnum.ApproveState.notpass.getValue())) {
			approveState = ShopEnum.ApproveState.notpass.getValue();
		}

		if (ShopEnum.ApplyType.add.getValue().equals(applyType)) {
			applyType = "insert";
		} else if (ShopEnum.ApplyType.edit.getValue().equals(applyType)) {
			applyType = "update";
		} else {
			throw new AppException("8002");
		}
		Employee me = getCurrentEmployee();
		service.saveAudit(id, approveState, me, opinion, applyType);
		return getSuccessResult(null);
	}

	/**
	 * JSON audit of a full shop record. It applies the same approve-state and apply-type rules as
	 * the form variant. Name and client-number checks are then repeated against shop views, using
	 * the current partner and the shop's external id. A null client number is checked as an empty
	 * string, and others are trimmed.
	 */
	@RequestMapping(value = "/auditNew.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(@Valid @RequestBody Shop shop, final Model model) {
		if (shop == null) {
			throw new AppException("空表单");
		}
		
		 if(!ShopEnum.ApproveState.pass.getValue().equals(shop.getApproveState())){
		 shop.setApproveState(ShopEnum.ApproveState.notpass.getValue());
		}
		 String type = "";
		 if (ShopEnum.ApplyType.add.getValue().equals(shop.getApplyType())) {
			type = "insert";
		} else if (ShopEnum.ApplyType.edit.getValue().equals(shop.getApplyType())) {
			type = "update";
		} else {
			throw new AppException("8002");
		}
		 
		 Employee me = getCurrentEmployee();
		 boolean flag = service.validateShopViewName(me.getCurrentPartner().getId(), shop.getSiebelShopId(), shop);
		 if(!flag){
		 	throw new AppException("8005", shop.getShopName());
		 }
		 boolean flag2 = service.validateSiebelCilentNo(me,shop.getOuterClientNo() == null ? "" : shop.getOuterClientNo().trim(),shop.getSiebelShopId());
			if(!flag2){
				throw new AppException("8006",shop.getOuterClientNo());
			}
			//审核
		 Shop s = service.saveAudit(shop,me,type);
	 	// Synchronisation is triggered only when saveAudit returns a shop carrying a new external
	 	// shop id; otherwise the audit is saved and nothing is sent.
	 	if(Beans.isNotEmpty(s) && Beans.isNotEmpty(s.getSiebelShopIdNew())){
			 dataSynchroHandle.sendThread(s.getSiebelShopId(),Constant.SiebelDataSynchro.store.value,me);
			 dataSynchroHandle.saveThread(s,Constant.CspDataSynchro.shop_audit.value,me);
		 }
		 return getSuccessResult(null);
		 
	}

	/**
	 * isOrg is always set explicitly, so a value in the request never survives. The partner id is
	 * likewise overwritten with the current partner's before findShopViews runs.
	 */
	@RequestMapping(value = "/findShopViews.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String findShopViews(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") ShopCondition con, Model model) {
		Employee me = getCurrentEmployee();
		//当前渠道没有上级渠道时按机构查询
		if(StringUtils.isEmpty(me.getCurrentPartner().getParPartnerId())){
			con.setIsOrg(true);
		}else{
			con.setIsOrg(false);
		}
		
		con.setPartnerId(me.getCurrentPartner().getId());
		Page shopViews = service.findShopViews(con, me, pageno);
		model.addAttribute("shopViews", shopViews);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "shop/finds.ftl";
	}

	/**
	 * Reuses view.ftl with hideaudit set, so one template serves both applications and shop views;
	 * no current employee is read here.
	 */
	@RequestMapping(value = "/viewShopView.do", method = RequestMethod.GET)
	public String viewPartner(@RequestParam(value = "id", required = true) String id, Model model) {
		ShopView shopView = service.getShopView(id);
		model.addAttribute("shop", shopView);
		getSalesName(model,shopView.getSalseManId());
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(shopView.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(shopView.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("hideaudit", "true");
		return "shop/view.ftl";
	}

	/**
	 * Loads a shop view into the edit form, with the salesman lookup wired as in apply and the
	 * parent dealer's name taken from the static Cache.
	 */
	@RequestMapping(value = "/editShopView.do", method = RequestMethod.GET)
	public String edit(String id, Model model) {
		ShopView shopView = service.getShopView(id);
		Employee me = getCurrentEmployee();  
		getCurrentSalesman(model,me.getCurrentPartner().getId(),shopView.getSalseManId());
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(shopView.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(shopView.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("shop", shopView);
		model.addAttribute("currentParnertName", Cache.getPartnerName(shopView.getParentDealerId()));
		return "shop/edit.ftl";
	}

	/**
	 * Submits an edit as a new application. Binding errors are reported by their first message.
	 * The submitted id is copied into the external shop id before validation. The record then goes
	 * through add with apply type edit and approve state audit, so audit_do later maps it to
	 * update.
	 */
	@RequestMapping(value = "/editShopView.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_do(@Valid @RequestBody Shop shop, BindingResult errors, HttpServletRequest request) {
		if (errors.hasErrors()) {
			throw new AppException(errors.getAllErrors().get(0).getDefaultMessage());
		}
		Employee me = getCurrentEmployee();
		shop.setSiebelShopId(shop.getId());
		if(StringUtils.isNotEmpty(shop.getOuterClientNo())){
			shop.setOuterClientNo(shop.getOuterClientNo());
		}
		boolean flag = service.validateShopName(me, shop);
		if (!flag) {
			throw new AppException("8005", shop.getShopName());
		} else {
			boolean flag2 =service.validateCilentNo(me,shop);
			if(!flag2){
				throw new AppException("8006",shop.getOuterClientNo());
			}
		}
		
		String delIds = shop.getDelIds();
		shop.fillInitData(null, me);
		shop.setApplyType(ShopEnum.ApplyType.edit.getValue());
		shop.setApproveState(ShopEnum.ApproveState.audit.getValue());
		service.add(shop, me, "CSP");

		return getSuccessResult(null);
	}

	/**
	 * Paged history of applications for the given id, filtered by the condition.
	 */
	@RequestMapping(value = "/findRecords.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String findRecords(String id,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") ShopCondition con, Model model) {
		Page shops = service.findShopRecords(con, id, pageno);
		model.addAttribute("shops", shops);
		model.addAttribute("condition", con);
		return "shop/records.ftl";
	}

	/**
	 * 获取业代
	 * 
	 * @param model
	 * @param me
	 */
	private void getSalesMan(Model model, Employee me) {
		// Salesmen are looked up only when the current partner has an organisation id; otherwise
		// contList is left out of the model.
		String id = me.getCurrentPartner().getOrganizationid();
		if (StringUtils.isNotEmpty(id)) {
			List<Contact> contList = service.getSalesMan(id);
			model.addAttribute("contList", contList);
		}
	}

	/**
	 * 获取业代名字
	 * 
	 * @param model
	 * @param id
	 */
	private void getSalesName(Model model,String id) {
		String saleManName = "";
		// With an empty id the model gets no saleManName at all, so templates must treat it as
		// optional.
		if (StringUtils.isNotEmpty(id)) {
			saleManName = service.getSalesManName(id);
			model.addAttribute("saleManName", saleManName);
		}
		
	}

	@RequestMapping(value = "/shopExcel.do", method = RequestMethod.GET)
	public String toShopExcel(ShopCondition con, Model model, HttpServletRequest request) throws Exception {
		/*批量导入说明*/
		model.addAttribute("con", con);
		return "shop/shopExcel.ftl";
	}
	
	

	/**
	 * Batch import: the first uploaded file, if any, is read by newReadShopByExcel. That call
	 * fills list with parsed shops and returns row messages. With no file, the path passed is an
	 * empty string.
	 */
	@RequestMapping(value = "/shopExcel.do", method = RequestMethod.POST)
	public String shopBatch(ShopCondition con, Model model, HttpServletRequest request) throws Exception {
		Employee em = getCurrentEmployee();
		List<IUploadFile> filelist = this.uploadFile(request, "shop");
		String url = "";
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
		}
		List<Shop> list = new ArrayList<Shop>();
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		msglist = excelVaildateService.newReadShopByExcel(url, em, list);	
		//返回页面提示和数据跳转
		return excelReturn(con, list, msglist, filelist, model);
		
	}
	
	/**
	 * Reports batch-import status as one text string. For each entry, the key (epoch milliseconds)
	 * is formatted as yyyy-MM-dd HH:mm:ss and followed by its status or error text. Entries are
	 * appended with no separator.
	 */
	@RequestMapping(value = "/showError.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result showError(Model model) throws Exception {
		model.addAttribute("errorMap", errorMap);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		// Iterating the key set of a Collections.synchronizedMap needs a manual lock on the map,
		// or concurrent puts from import threads could throw ConcurrentModificationException.
		synchronized (errorMap) {
			Set<String> keys = errorMap.keySet();
			for (String key : keys) {
				sb.append("上传时间：");
				sb.append(sdf.format(new Date(Long.valueOf(key))));
				sb.append("执行结果：");
				sb.append(errorMap.get(key));
			}
		}
		return getSuccessResult(sb.toString());
	}

	/**
	 * Static, so shared by all users and requests. The key is a job's start time in milliseconds
	 * as a string. The value is 执行中 while running, 执行完成 on success, or the returned error text.
	 */
	static Map<String, String> errorMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	
	/**
	 * Decides the import response, always rendered through iframeRtn.ftl with rtn holding a Result
	 * as JSON. No parsed rows gives an error naming the file. Any validation messages give a
	 * success result whose payload is those messages as JSON, and nothing is saved. Only a file
	 * with rows and no messages is saved and pushed.
	 */
	public String excelReturn(ShopCondition con, List<Shop> list, List<AdjustStockUtil> msglist, 
			List<IUploadFile> filelist, Model model) {
		Employee me = getCurrentEmployee();
		String rtn = null;
		if (list.size() < 1) {
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}

		// Removes every finished entry and keeps only imports still running. Example: entries
		// a=执行完成, b=执行中, c=an error text leave only b.
		errorMap.values().retainAll(Collections.singleton("执行中"));
		// The start time doubles as this job's key, which showError later formats as a date.
		final String id = String.valueOf(System.currentTimeMillis());
		//生成流水和更改结构化地址
		service.saveBalanceShopNew(list,me);
		//构建线程查询判断从siebel返回进入CPS的数据
		Thread t = new Thread() {
			@Override
			public void run() {
				// Runs on a plain thread outside the request, with list and me captured. An empty
				// msg means success: each returned shop is sent individually, then the whole list
				// is recorded once as a batch add. Any other msg is stored as the job's result.
				Map<String, Object> map = service.shopToSiebel(list,me);
				String rtnStr  = map.get("msg").toString();
				if (rtnStr != null && "".equals(rtnStr)) {
					errorMap.put(id, "执行完成");
					
					@SuppressWarnings("unchecked")
					List<Shop> listShop = (List<Shop>) map.get("listShop");
					for(Shop shop : listShop){
						//执行动作
						dataSynchroHandle.sendThread(shop.getSiebelShopId(),Constant.SiebelDataSynchro.store.value,me);
					}
					//保持数据同步变更 类型：添加门店
					dataSynchroHandle.saveThread(listShop,Constant.CspDataSynchro.shop_batchAdd.value,me);
				} else {
					errorMap.put(id,rtnStr );
				}
			}
		};
		// Put before start so the thread's final status always overwrites it. Putting it after
		// start could let a fast thread's result be replaced by 执行中.
		errorMap.put(id, "执行中");
		t.start();
	
		rtn = JSON.toJSONString(getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * Shop report scoped by the contact record that personnelService.get returns for the current
	 * employee.
	 */
	@RequestMapping(value = "/findShopReport.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String findShopReport(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") ShopReportCondition con, Model model) throws Exception {
		Employee me = getCurrentEmployee();
		Contact ep = personnelService.get(me.getId());
		//获取当前页
		Page shopViews = service.findShopReport(con, ep, pageno);
		model.addAttribute("shopViews", shopViews);
		model.addAttribute("condition", con);
		return "shop/report.ftl";
	}

  
    
    /**
     * 会员店积分查询
     * @param pageno
     * @param con
     * @param model
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/shopPoints.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String storeOptions(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition")MemberPointsCondition con,
			Model model) throws Exception {
    	Employee me = getCurrentEmployee();
    	//获取地区
    	personnelService.getFRegionsByUserId(me.getId());
    	// On first load, with no start date, the form is prefilled from the first day of the
    	// current month to now and returned without querying, so shopPoints is absent. A start
    	// date without an end date is queried up to now.
    	if(con.getStartDt() == null){
    		Calendar ca = Calendar.getInstance();  
    		//设置为这个月第一天  
    		ca.add(Calendar.MONTH, 0);  
    		ca.set(Calendar.DAY_OF_MONTH, 1);  
    		con.setStartDt(ca.getTime());
    		con.setEndDt(new Date());
    		model.addAttribute("con", con);
        	return "shop/shopOptions.ftl";
    	}else if(con.getEndDt() == null){
    		con.setEndDt(new Date());
    	}
    	//获取当前用户
    	Contact ep = personnelService.getReport(me.getId());
    	// The query receives both the report contact and the employee.
    	Page page = memberPointsReportService.queryAll(con,pageno, ep, me);
		model.addAttribute("shopPoints", page);
		model.addAttribute("con", con);
		return "shop/shopOptions.ftl";
	}
    
    @RequestMapping(value = "/export.do", method = { RequestMethod.GET, RequestMethod.POST })
    public void exportExcel(MemberPointsCondition con,HttpServletRequest request,HttpServletResponse response){
    	// Every exception inside, including the 5108 row-limit error, is rethrown as one
    	// AppException with the export failure message and the original as cause.
    	try {
    		Employee me = getCurrentEmployee();
    		//获取地区
        	personnelService.getFRegionsByUserId(me.getId());
        	//获取当前用户
        	Contact ep = personnelService.getReport(me.getId());
			//获取会员店积分
			List<MemberPointsTotal> excels = memberPointsReportService.getAllMemberPoints(con,me,ep);
			// Lists of 60000 rows or more are refused with code 5108 before any workbook is built.
			if(excels.size()>=60000){
				throw new AppException("5108");  
			}
			
			String[] titles = new String[] { "大区", "区域", "城市","一级经销商编码","一级经销商","二级经销商编码","二级经销商",
					"三级经销商编码","三级经销商","会员店编号","会员店名称","总积分","新客积分","老客积分","总客户数","新客数","老客数",
					"兑换积分","兑换客户数","兑换罐数"};
            String title = "示例品牌项门店终端报表";
            // The title gets the current time appended after a hyphen.
            title = title +"-"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS");
            ExcelUtils.exportExcel(title, "终端报表", titles, excels, response);
			
		} catch (Exception e) {
			 throw new AppException("门店终端报表导出excel出现异常!", e);
		}
    }

    @RequestMapping(value = "/personShop.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String personShop() {
		return "shop/personShop.ftl";
	}
    
    @RequestMapping(value = "/personShopExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void personShopExcel(@ModelAttribute("condition")PersonShopCondition con,Model model,
			HttpServletRequest request,HttpServletResponse response){
    	// Exports person-shop rows under the same 60000 limit. A shop folder under the web
    	// application's real root path is created if missing, then handed to service.excels along
    	// with the response.
    	Employee me = getCurrentEmployee();
    	
    	List<PersonShopCondition> list = service.personShop(con);
    	
    	if(list.size()>=60000){
			throw new AppException("5108");  
		}
		// 导出excel公用方法
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "shop");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		service.excels(list, dir.getPath(), me,response);
	}
    
    @RequestMapping(value = "/monthly.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String monthly() {
		return "shop/monthly.ftl";
	}
    
    @RequestMapping(value = "/monthlyExcel.do", method = { RequestMethod.POST,RequestMethod.GET })
	@ResponseBody
    public Result monthly(Model model, HttpServletRequest request,HttpServletResponse response) throws DocumentException {
    	// getExcel writes to the response; the method declares DocumentException, and a success
    	// Result follows only if the call returns normally.
    	productService.getExcel(response,request);
    	return getSuccessResult(null);
    }    
    
    
    @RequestMapping(value = "/contractListExcels.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(ShopCondition condition, Model model, HttpServletRequest request,HttpServletResponse response) throws Exception{
		Employee emp = getCurrentEmployee();
		//获取当前用户
    	Contact ep = personnelService.getReport(emp.getId());
    	List<ShopCondition> list = null;
    	// Rows are fetched only when formSign is 2. For any other value, list stays null, skips
    	// the size check, and null is passed to service.excel.
    	if("2".equals(condition.getFormSign())){
    		list = service.Shop(condition, emp);
    	}
    	if(list!=null&&list.size()>= 60000){
			throw new AppException("5108");  
		}
		// 导出excel公用方法
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "pactMain");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		service.excel(list, dir.getPath(),emp,response);
	}
}
