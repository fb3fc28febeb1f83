/*
 * Serves the Spring MVC pages and downloads for order in/out records: state-filtered lists of
 * sends and receives, detail pages, send and receive forms, Excel export, print views, logistics
 * tracking and zip bundles of quality-report files. Handlers read the current employee from
 * BaseController, turn the page's single state keyword into the list of state values the condition
 * carries, and hand lookups to OrderInOutService, StorageService, OrderApplyService or BaseDao.
 * Export and print handlers share one sequence: load the record and its items, fill storage names,
 * map product types to digit codes, sort the items, then render or stream. Quality-report zips
 * skip the digit mapping, because the zip builder selects items by their textual type.
 */
package com.garlalin.crm.orderinout;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum.AuditState;
import com.garlalin.crm.common.TCBJEnum.SendOrReceiveState;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrderInOutView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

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
@RequestMapping(value = "/orderinout")
public class OrderInOutController extends BaseController {
	@Autowired
	OrderInOutService service;
	@Autowired
	StorageService storageService;
	@Autowired
	OrderApplyService orderApplyService;
	
	/**
	 * Used directly only by the receive form, to find an OrderApply by its number.
	 */
	@Autowired
	BaseDao baseDao;
	
	
	/**
	 * Storage names are looked up only for the directions whose date is set, so a record with only
	 * an out date gets only an out repository name; an id with no matching Storage leaves that
	 * name unchanged.
	 */
	private void fillRepositoryName(OrderInOutView orderInOut) {
		if (orderInOut.getOutDt() != null) {
			Storage s = storageService.get(orderInOut.getOutRepository());
			if (s != null) {
				orderInOut.setOutRepositoryName(s.getStorageName());
			}
		}
		if (orderInOut.getInDt() != null) {
			Storage s = storageService.get(orderInOut.getInRepository());
			if (s != null) {
				orderInOut.setInRepositoryName(s.getStorageName());
			}
		}
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id, Model model) {		
		// The id parameter is matched as the condition's esbId inside loadOrderInOutNew, not as
		// the primary key that service.get uses.
		OrderInOutView orderInOut = loadOrderInOutNew(id, model);
		fillRepositoryName(orderInOut);
		return "orderinout/view.ftl";
	}
	
	/**
	 * 我的退件
	 */
	@RequestMapping("/sends.do")
	public String sends(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		Employee me = getCurrentEmployee();
		// Keyword mapping: null or "sending" gives sending only, "sended" gives sended only, and
		// any other keyword gives all three states.
		if(condition.getState()==null||condition.getState().equals("sending")){//我的退件页面默认只查询待确认
			condition.getStates().add(SendOrReceiveState.sending.getValue());
		}else if(condition.getState().equals("sended")){
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		}else{
			condition.getStates().add(SendOrReceiveState.sending.getValue());
			condition.getStates().add(SendOrReceiveState.sended.getValue());
			condition.getStates().add(SendOrReceiveState.received.getValue());
		}
		
		//只有代表处员工才能进入这个页面
		if(!(me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid()))){//不是代表处
			 model.addAttribute("page",new Page(null,0,1,0));
		}else{
			Page page = service.findOrderOutsNew(me,condition, pageno);			
			model.addAttribute("page", page);			
		}
		model.addAttribute("condition", condition);
		return "orderinout/sends.ftl";
	}
	
	/**
	 * Takes the first storage the service returns for the partner as the default; a null or empty
	 * list yields null, and callers then leave the repository id unset.
	 */
	private Storage getDefault(String partnerId) {
		List<Storage> storages = storageService.getList(partnerId);
		if (storages == null || storages.size() == 0) {
			return null;
		} else {
			return storages.get(0);
		}
	}
	
	/**
	 * 发货
	 */
	@RequestMapping(value = "/send.do", method = RequestMethod.GET)
	public String send(@RequestParam(value = "id", required = false) String id,Model model) {
		Employee me = getCurrentEmployee();
		// Uses the primary-key load, which puts the record and its items as JSON into the model;
		// the form is then prefilled with the current time, the record id, the operator's name and
		// the partner's default storage.
		loadOrderInOut(id, model);
		Opt opt = new Opt();
		opt.setDt(DateUtils.now());
		opt.setId(id);
		opt.setOperatorName(me.getName());
		Storage s = getDefault(me.getCurrentPartner().getId());
		if (s != null) {
			opt.setRepositoryId(s.getId());
		}

		model.addAttribute("me", me);
		model.addAttribute("opt", opt);

		return "orderinout/send.ftl";
	}
	
	@ResponseBody
	@RequestMapping(value = "/send.do", method = RequestMethod.POST)
	public Result send_do(@Valid @RequestBody Opt opt, BindingResult errors, HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		// Operator id and operate time are set on the server after binding, so any values sent in
		// the request body are replaced.
		opt.setOperatorId(me.getId());
		opt.setOperateDt(DateUtils.now());
		service.send(me, opt);
		return getSuccessResult(null);
	}

	/**
	 * 我的收货
	 */
	@RequestMapping("/receives.do")
	public String receives(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		Employee me = getCurrentEmployee();
		// The representative-office test is the inverse of the one in sends, so only non-office
		// partners see results here.
		setConditionState(condition);
		
		if(!(me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid()))){//不是代表处
			Page page = service.findOrderOutsNew(me,condition, pageno);			
			model.addAttribute("page", page);		
		}else{
			 model.addAttribute("page",new Page(null,0,1,0));
		}
		
		model.addAttribute("condition",condition);
		return "orderinout/receives.ftl";
	}
	
	@RequestMapping(value = "/receive.do", method = RequestMethod.GET)
	public String receive(@RequestParam(value = "no", required = false) String no,String id, Model model) {
		Employee me = getCurrentEmployee();
		OrderInOutView orderInOut = 	loadOrderInOutNew(id, model);
		fillRepositoryName(orderInOut);
		// The form's opt id comes from the OrderApply matching the number, not from the id
		// parameter; with no match the opt stays empty and no default storage is set.
		OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ", new  Object[] {no}, OrderApply.class);
		Opt opt = new Opt();
		if(orderApply!=null){
			opt.setDt(DateUtils.now());
			opt.setId(orderApply.getId());
			opt.setOperatorName(me.getName());
			Storage s = getDefault(me.getCurrentPartner().getId());
			if (s != null) {
				opt.setRepositoryId(s.getId());
			}
		}
		model.addAttribute("me", me);
		model.addAttribute("opt", opt);
		return "orderinout/receive.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/receive.do", method = RequestMethod.POST)
	public Result receive_do(@Valid @RequestBody Opt opt,String no, BindingResult errors, HttpServletRequest request) {
		// Receipt is recorded through receiveNew using the order number alone.
		service.receiveNew(no);
		return getSuccessResult(null);
	}
	
	
	/**
	 * 待发货列表
	 */
	@RequestMapping("/sendings.do")
	public String sendings(@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		// The pending-send list is fixed to the sending state whatever keyword the page sends.
		condition.getStates().add(SendOrReceiveState.sending.getValue());
		this.findOrderInOuts(condition, " order by approveDt", model);
		return "orderinout/sendings.ftl";
	}
	
	/**
	 * 所有退货
	 */
	@RequestMapping("/allsends.do")
	public String allsends(@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		// Unlike sends, a null state here falls through to the all-states branch, so this list
		// defaults to every state.
		if(condition.getState()!=null && condition.getState().equals("sending")){
			condition.getStates().add(SendOrReceiveState.sending.getValue());
		}else if(condition.getState()!=null && condition.getState().equals("sended")){
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		}else{
			condition.getStates().add(SendOrReceiveState.sending.getValue());
			condition.getStates().add(SendOrReceiveState.sended.getValue());
			condition.getStates().add(SendOrReceiveState.received.getValue());
		}
		this.findOrderInOuts(condition, " order by v.approveDt desc", model);
		return "orderinout/allsends.ftl";
	}
	
	
	/**
	 * 所有收货
	 */
	@RequestMapping("/allreceives.do")
	public String allReceives(@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		// "sended" and "received" select one state each; null or any other keyword, "sending"
		// included, selects all three.
		if(condition.getState()!=null && condition.getState().equals("sended")){
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		}else if(condition.getState()!=null && condition.getState().equals("received")){
			condition.getStates().add(SendOrReceiveState.received.getValue());
		}else{
			condition.getStates().add(SendOrReceiveState.sending.getValue());
			condition.getStates().add(SendOrReceiveState.sended.getValue());
			condition.getStates().add(SendOrReceiveState.received.getValue());
		}
		this.findOrderInOuts(condition, " order by v.approveDt desc", model);
		return "orderinout/allreceives.ftl";
	}
	

	/**
	 * 待收货列表
	 */
	@RequestMapping("/receivings.do")
	public String receivings(@ModelAttribute("condition") OrderInOutCondition condition, Model model) {
		// Fixed to the sended state whatever keyword the page sends.
		condition.getStates().add(SendOrReceiveState.sended.getValue());
		this.findOrderInOuts(condition, " createDt", model);
		return "orderinout/receivings.ftl";
	}	

	/**
	 * Wraps the condition with BaseController's wrapCondition under the key "OrderInOut" and
	 * exposes the wrapped instance to the view as "condition".
	 */
	private void findOrderInOuts(OrderInOutCondition condition, String orderby, Model model) {
		condition = (OrderInOutCondition)wrapCondition(condition, "OrderInOut");
		model.addAttribute("condition", condition);
	}
	/**
	 * Primary-key load used by the send form: fetches the record and its items by id and stores
	 * the employee, the record, and the items serialized with fastjson under
	 * "orderInOutItemItems".
	 */
	private OrderInOutView loadOrderInOut(String id,Model model){
		Employee me = getCurrentEmployee();
		OrderInOutView orderInOut = service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);
		model.addAttribute("me", me);
		model.addAttribute("orderInOut", orderInOut);
		model.addAttribute("orderInOutItemItems", JSON.toJSONString(items));
		return orderInOut;
	}
	/**
	 * 获取退件单
	 * 
	 * @param id
	 * @param model 
	 * @return
	 */
	private OrderInOutView loadOrderInOutNew(String id,Model model){
		Employee me = getCurrentEmployee();
		OrderInOutCondition condition = new  OrderInOutCondition();
		condition.setEsbId(id);
		OrderInOutView orderInOut = service.findOrderById(condition);
		// The supplier is set to the current partner before items are loaded, replacing whatever
		// the lookup returned.
		orderInOut.setSupplierId(me.getCurrentPartner().getId());
		
		// The condition first carries the caller's id as esbId; once the record is found its own
		// id replaces it, so items are fetched with the record's id.
		condition.setEsbId(orderInOut.getId());
		List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
		
		model.addAttribute("me", me);
		model.addAttribute("orderInOut", orderInOut);
		model.addAttribute("orderInOutItemItems", JSON.toJSONString(items));
		return orderInOut;
	}
	
	/**
	 * 导出订单
	 * @param id
	 * @param model
	 * @param request
	 * @param response
	 */
	 @RequestMapping(value = "/exportExcel.do", method = RequestMethod.GET)
	 public void exportExcel(@RequestParam(value = "id", required = false) String id, Model model,HttpServletRequest request,HttpServletResponse response){
         // Primary-key variant of the export; exportExcelNew does the same work starting from the
         // order number.
         OrderInOutView orderInOut=service.get(id);
		 List<OrderInOutItem> items = service.getOrderInOutItems(id);
		 fillRepositoryName(orderInOut);
		 // Types become digit codes before sorting, so the sort and the sheet both receive "1" to
		 // "4" rather than names; a fresh OrderInOutItem serves as the Comparator.
		 typeByNumber(items);
		 OrderInOutItem orderInOutItem=new OrderInOutItem();
		 Collections.sort(items,orderInOutItem);
		 // Ensures an exportexcel folder exists under the web app's real root path; ExcelUtil
		 // receives the response and a file name built from the record number, e.g. number R1
		 // gives R1.xls.
		 File dir = new File(request.getSession().getServletContext().getRealPath("/") + "exportexcel");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			ExcelUtil.exportExcel(response, orderInOut, items, orderInOut.getNo()+".xls");	
	 }
	 
	 
	 /**
		 * 按单号导出订单Excel
		 * @param no
		 * @param model
		 * @param request
		 * @param response
		 */
	 @RequestMapping(value = "/exportExcelNew.do", method = RequestMethod.GET)
	 public void exportExcelNew(@RequestParam(value = "no", required = false) String no, Model model,HttpServletRequest request,HttpServletResponse response){
		 	Employee me = getCurrentEmployee();
		 	OrderInOutCondition condition = new  OrderInOutCondition();
			condition.setNo(no);
			// Looks the record up by number instead of id, then applies the same esbId swap as
			// loadOrderInOutNew before loading items.
			OrderInOutView orderInOut = service.findOrderById(condition);
			orderInOut.setSupplierId(me.getCurrentPartner().getId());
			
			condition.setEsbId(orderInOut.getId());
			List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
			fillRepositoryName(orderInOut);
			typeByNumber(items);
			OrderInOutItem orderInOutItem=new OrderInOutItem();
			Collections.sort(items,orderInOutItem);
			File dir = new File(request.getSession().getServletContext().getRealPath("/") + "exportexcel");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			ExcelUtil.exportExcel(response, orderInOut, items, orderInOut.getNo()+".xls");
	 }
	 /**
	  * Rewrites product types in place: PRODUCT to 1, GIFT to 2, MATERIAL to 3, and anything else,
	  * null included, to 4; a GIFT item ends with type "2". Because it mutates the items, it must
	  * not run before responseZipFile, which selects items by the textual names.
	  */
	 private void typeByNumber(List<OrderInOutItem> products) {
	    	for ( OrderInOutItem orderProduct : products ) {
				if("PRODUCT".equals(orderProduct.getProductType())){
					orderProduct.setProductType("1");
				}else if("GIFT".equals(orderProduct.getProductType())){
					orderProduct.setProductType("2");
				}else if("MATERIAL".equals(orderProduct.getProductType())){
					orderProduct.setProductType("3");
				}else{
					orderProduct.setProductType("4");
				}
			}
		}
	/**
	 * 打印退件单
	 */
	 @RequestMapping(value = "/print.do", method = RequestMethod.GET)
	 public String view(@RequestParam(value = "id", required = false) String id, Model model,HttpServletRequest request) {
		 // Print view by primary key; the record is exposed as "orderApply" and the items both as
		 // a list and as JSON.
		 OrderInOutView orderInOut = service.get(id);
		 List<OrderInOutItem> items = service.getOrderInOutItems(id);
		 fillRepositoryName(orderInOut);
		 typeByNumber(items);
		 OrderInOutItem orderInOutItem=new OrderInOutItem();
		 Collections.sort(items,orderInOutItem);
		 model.addAttribute("orderApply", orderInOut);
		 model.addAttribute("products",items);
		  model.addAttribute("items", JSON.toJSONString(items));
	     return "orderinout/print.ftl";
	 }
	 
	 /**
	 * 按单号打印退件单
	 */
		@RequestMapping(value = "/printNew.do", method = RequestMethod.GET)
		public String viewNew(@RequestParam(value = "no", required = false) String no, Model model, HttpServletRequest request) {
			Employee me = getCurrentEmployee();
			OrderInOutCondition condition = new  OrderInOutCondition();
			condition.setNo(no);
			// Same number-based loading as exportExcelNew, rendered with the same print template
			// as the primary-key print.
			OrderInOutView orderInOut = service.findOrderById(condition);
			orderInOut.setSupplierId(me.getCurrentPartner().getId());
			
			condition.setEsbId(orderInOut.getId());
			List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
			fillRepositoryName(orderInOut);
			typeByNumber(items);
			OrderInOutItem orderInOutItem=new OrderInOutItem();
			Collections.sort(items,orderInOutItem);
			model.addAttribute("orderApply", orderInOut);
			model.addAttribute("products",items);
			model.addAttribute("items", JSON.toJSONString(items));
		    return "orderinout/print.ftl";
	 
	}
	 
	 /***
	  * 物流跟踪
	  */
	 @RequestMapping("/orderLogiticList.do")
	 public String orderLogitic(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		 	Employee me = getCurrentEmployee();
		 	// Limits tracking to orders applied for by the current partner. An empty state adds
		 	// all eight audit states; each known keyword adds one, e.g. "shipments" adds sended
		 	// and "collect" adds received; an unknown keyword adds none.
		 	con.setApplyerId(me.getCurrentPartner().getId());
		 	if(Beans.isEmpty(con.getState())){
		 	con.getOrderStates().add(AuditState.approve.getValue());
		 	con.getOrderStates().add(AuditState.approvePass.getValue());
		 	con.getOrderStates().add(AuditState.approveNoPass.getValue());
		 	con.getOrderStates().add(AuditState.balancePass.getValue());
		 	con.getOrderStates().add(AuditState.sended.getValue());
		 	con.getOrderStates().add(AuditState.received.getValue());
		 	con.getOrderStates().add(AuditState.cspapprove.getValue());//商务审批
		 	con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());//商务审批
		 	}else if(con.getState().equals("dealing")){
		 		con.getOrderStates().add(AuditState.approve.getValue());
		 	}else if(con.getState().equals("dealed")){
		 		con.getOrderStates().add(AuditState.approvePass.getValue());
		 	}else if(con.getState().equals("noDealed")){
		 		con.getOrderStates().add(AuditState.approveNoPass.getValue());
		 	}else if(con.getState().equals("finance")){
		 		con.getOrderStates().add(AuditState.balancePass.getValue());
		 	}else if(con.getState().equals("shipments")){
		 		con.getOrderStates().add(AuditState.sended.getValue());
		 	}else if(con.getState().equals("collect")){
		 		con.getOrderStates().add(AuditState.received.getValue());
		 	}else if(con.getState().equals("cspapproveNoPass")){//商务审批
		 		con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
		 	}else if(con.getState().equals("cspapprove")){
		 		con.getOrderStates().add(AuditState.cspapprove.getValue());
		 	}
		 	
		 	this.findLogitics(con,model);
		 	model.addAttribute("_title", "我的货物状态");
		 	model.addAttribute("_url", "orderLogiticList.do");
		 	
		 return "orderinout/logitics.ftl";
	 }
	 
	 /***
	  * 客户物流跟踪
	  */
	 @RequestMapping("/corderLogiticList.do")
	 public String corderLogitic(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		 	Employee me = getCurrentEmployee();
		 	// The customer view filters by the current partner both as supplier and as current
		 	// partner, and after the state mapping also sets the employee id and turns on the
		 	// region filter.
		 	con.setSupplierId(me.getCurrentPartner().getId());
		 	con.setCurrentPartnerId(me.getCurrentPartner().getId());
		 	if(Beans.isEmpty(con.getState())){
		 	con.getOrderStates().add(AuditState.approve.getValue());
		 	con.getOrderStates().add(AuditState.approvePass.getValue());
		 	con.getOrderStates().add(AuditState.approveNoPass.getValue());
		 	con.getOrderStates().add(AuditState.balancePass.getValue());
		 	con.getOrderStates().add(AuditState.sended.getValue());
		 	con.getOrderStates().add(AuditState.received.getValue());
		 	con.getOrderStates().add(AuditState.cspapprove.getValue());//商务审批
		 	con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());//商务审批
		 	}else if(con.getState().equals("dealing")){
		 		con.getOrderStates().add(AuditState.approve.getValue());
		 	}else if(con.getState().equals("dealed")){
		 		con.getOrderStates().add(AuditState.approvePass.getValue());
		 	}else if(con.getState().equals("noDealed")){
		 		con.getOrderStates().add(AuditState.approveNoPass.getValue());
		 	}else if(con.getState().equals("finance")){
		 		con.getOrderStates().add(AuditState.balancePass.getValue());
		 	}else if(con.getState().equals("shipments")){
		 		con.getOrderStates().add(AuditState.sended.getValue());
		 	}else if(con.getState().equals("collect")){
		 		con.getOrderStates().add(AuditState.received.getValue());
		 	}else if(con.getState().equals("cspapproveNoPass")){ // 商务审批
		 		con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
		 	}else if(con.getState().equals("cspapprove")){
		 		con.getOrderStates().add(AuditState.cspapprove.getValue());
		 	}
		 	con.setEmployeeId(me.getId());
		 	con.setRegionFilter(true);
		 	
		 	this.findLogitics(con,model);
		 	model.addAttribute("_title", "客户的货物状态");
		 	model.addAttribute("_url", "corderLogiticList.do");
		 	
		 return "orderinout/logitics.ftl";
	 }
	 
	 
	 /***
	  * 查看物流
	  */
	 @RequestMapping("/viewLogitic.do")
	 public String viewLogitic(@RequestParam("id")String id,Model model) {
		 // Applyer fields are stripped by checkCurrentApplyer before the map reaches the template.
		 Map<String,Object> map = orderApplyService.findLogiticsByOrderId(id);
		 checkCurrentApplyer(map);
		 model.addAttribute("logitic", map);
		 return "orderinout/viewLogitic.ftl";
	 }
	 /***
	  * 获取物流 返回Json
	  */
	 @RequestMapping("/getLogitic.do")
	 @ResponseBody
	 public Result getLogitic(@RequestParam("id")String id,Model model) {
		 // Same lookup as viewLogitic, but the map is also returned as the JSON result body.
		 Map<String,Object> map = orderApplyService.findLogiticsByOrderId(id);
		 checkCurrentApplyer(map);
		 model.addAttribute("logitic", map);
		 return getSuccessResult(map);
	 }
	 private void checkCurrentApplyer(Map<String,Object> map) {
		 // A missing applyerId is compared as an empty string. When the order's applyer is the
		 // current partner, applyerId and applyerName are removed, so the partner's own orders
		 // carry no applyer fields.
		 String applyerId =Beans.isEmpty(map.get("applyerId"))?"":map.get("applyerId").toString();
		 Employee me = getCurrentEmployee();
		 if(me.getCurrentPartner().getId().equals(applyerId)){
			 map.remove("applyerId");
			 map.remove("applyerName");
		 }
	 }
	 /**
	  * Wraps the condition under "applys", fetches one page from findOrderLogitics, and exposes
	  * the employee, the page and the wrapped condition.
	  */
	 protected void findLogitics(OrderApplyCondition con, Model model) {
		con = (OrderApplyCondition) wrapCondition(con, "applys");
	 	Employee me = getCurrentEmployee();
	 	Page logitics = orderApplyService.findOrderLogitics(con);
	 	model.addAttribute("me", me);
	 	model.addAttribute("logitics", logitics);
	 	model.addAttribute("condition", con);	
	}
	
	 
	
	/**
	 * 导出质检报告
	 * @param no
	 * @param id
	 * @param model
	 * @param request
	 * @param response
	 */
	 @RequestMapping(value = "exportSurveyReport.do", method = RequestMethod.GET)
	 public void exportSurveyReport(@RequestParam(value = "no", required = false) String no, String id, Model model,HttpServletRequest request,HttpServletResponse response){
		 
		    Employee me = getCurrentEmployee();
		    OrderInOutCondition condition = new  OrderInOutCondition();
			// Both the esbId and the number from the request go into the lookup. Items reach the
			// zip builder with textual types because typeByNumber is not applied here; number A1
			// gives a file name ending in -A1.zip.
			condition.setEsbId(id);
			condition.setNo(no);
			OrderInOutView orderInOut = service.findOrderById(condition);
			orderInOut.setSupplierId(me.getCurrentPartner().getId());
			
			 condition.setEsbId(orderInOut.getId());
			 List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
		    
			responseZipFile(items,"随批质检报告-" + no +".zip" ,response);
	 }
	 
	 
	 /**
	 * 批量导出质检报告
	 * @param condition
	 * @param response
	 * @throws UnsupportedEncodingException 
	 */
	 @RequestMapping("/exportSurveyReports.do")
	 public String exportSurveyReports(
			 @ModelAttribute("condition") OrderInOutCondition condition,
			  HttpServletResponse response) throws UnsupportedEncodingException{
		 
		 	Employee me = getCurrentEmployee();
		 
		    // Reuses setConditionState, so the keyword chooses states as on the receive list; the
		    // partner name arrives URL-encoded and is decoded as UTF-8 before the query.
		    setConditionState(condition);
		    if (StringUtils.isNotEmpty(condition.getReceivePartnerName())) {
				condition.setReceivePartnerName(URLDecoder.decode(condition.getReceivePartnerName(), "UTF-8"));
			}
		    
		    // Asks for page 1 with Integer.MAX_VALUE as the page size, so one query returns every
		    // matching record.
		    Page page = service.findOrderOutsNew(me, condition, 1, Integer.MAX_VALUE);
		    
		    List<OrderInOutView> orderList = page.getList();
		    
		    Map<String, OrderInOutItem> itemAll = new HashMap<String, OrderInOutItem>();
		    for (OrderInOutView orderInOut : orderList) {
		        orderInOut.setSupplierId(me.getCurrentPartner().getId());
				// The shared condition is pointed at each record's number and id in turn before
				// its items load, so afterwards it holds the last record's values.
				condition.setNo(orderInOut.getNo());
				condition.setEsbId(orderInOut.getId());
				List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
				
				for (OrderInOutItem item : items) {
				    // Items are keyed by product code followed by batch number, so code P1 and
				    // batch B2 give key "P1B2"; the same batch across records yields one zip
				    // entry, and a later record's item replaces an earlier one.
				    itemAll.put(item.getProductCode() + item.getBatchNum(), item);
				}
			}
		    
			responseZipFile(new ArrayList<OrderInOutItem>(itemAll.values()) ,"随批质检报告.zip" ,response);
			
			return "orderinout/sends.ftl";
	 }
	 
	 /**
	 * 按页面传入的状态设置查询的状态列表
	 * @param condition
	 */
	private void setConditionState(OrderInOutCondition condition) {
		// Null or "sending" gives sending, "sended" gives sended, "received" gives received, and
		// any other keyword gives all three states.
		if(condition.getState()==null||condition.getState().equals("sending")){//默认只查询待确认
			condition.getStates().add(SendOrReceiveState.sending.getValue());
		}else if(condition.getState()!=null && condition.getState().equals("sended")){
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		}else if(condition.getState().equals("sended")){
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		}else if(condition.getState().equals("received")){
		    condition.getStates().add(SendOrReceiveState.received.getValue());
		}else{
			condition.getStates().add(SendOrReceiveState.sending.getValue());
			condition.getStates().add(SendOrReceiveState.sended.getValue());
		    condition.getStates().add(SendOrReceiveState.received.getValue());
		}
	}
	
	 
	 public void responseZipFile(List <OrderInOutItem> items,String downloadFileName,HttpServletResponse response) {
		 

		 
		 // Maps each zip entry name to the URL its bytes are downloaded from.
		 Map<String,String> files = new HashMap<String, String>();
		 
		 for (OrderInOutItem item : items) {
			 // Only PRODUCT, GIFT and MATERIAL items contribute, so items already converted by
			 // typeByNumber, or of any other type, are skipped, as are items with an empty
			 // limsUrl.
			 if(!("PRODUCT".equals(item.getProductType())||"GIFT".equals(item.getProductType())||"MATERIAL".equals(item.getProductType()))){
					continue;
			}
			 String limsUrl = item.getLimsUrl();
			 if(StringUtils.isEmpty(limsUrl)){
				continue;
			 }
			 String [] urls = limsUrl.trim().split(",");
			 for (String url_ : urls) {
				 int start = url_.indexOf("http://");
				 if(start < 0){
					 start = url_.indexOf("https://");
				 }
				 if(start < 0){
					 continue;
				 }
				 String url = url_.substring(start, url_.length()); 
				 File file = new File(url);
				 // Entry name is code, name and batch plus the extension after the last dot of the
				 // URL's last segment: code P1, name Tea, batch B2 and .../r/report.pdf give
				 // "P1TeaB2.pdf". With no dot, lastIndexOf gives -1 and the whole segment becomes
				 // the extension.
				 String fileName = item.getProductCode() + item.getProductName() + item.getBatchNum()+"."+file.getName().substring(file.getName().lastIndexOf(".")+1);
				 String fileName_ = fileName;
				 int i = 1;
				 // The counter prefix is always built on the base name: a second "P1TeaB2.pdf"
				 // becomes "(1)P1TeaB2.pdf" and a third "(2)P1TeaB2.pdf".
				 while (files.containsKey(fileName_)) {
				     fileName_ = "(" + i + ")"  + fileName;
				     i ++;
				 }
				 files.put(fileName_, url);
			}
		 }
		 
		 try {
				// Headers are set before the output stream is opened; the download name is
				// URL-encoded as UTF-8 so non-ASCII characters survive in Content-Disposition.
				response.setHeader("Content-Disposition","attachment;filename=" + URLEncoder.encode(downloadFileName, "UTF-8"));
				response.setContentType("application/octet-stream");
			 ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
				// Entries follow HashMap key order, not item order; each URL's body is copied into
				// its entry in 1024-byte chunks.
				for (String fileName : files.keySet()) {
					URL url = new URL(files.get(fileName));
					zos.putNextEntry(new ZipEntry(fileName));
					InputStream fis = url.openConnection().getInputStream();
					byte[] buffer = new byte[1024];
					int r = 0;
					while ((r = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, r);
					} 
					fis.close();
				}
				zos.flush();
				zos.close();
		 } catch (Exception e) {
			 e.printStackTrace();
			}
		 
	 }
	  
	
}
