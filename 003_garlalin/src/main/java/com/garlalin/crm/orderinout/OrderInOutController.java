/*
 * Spring MVC controller for shipping and receiving order in/out records between partners, for
 * logistics listings of order applications, and for Excel, print and zip exports. Each handler
 * resolves the current employee from the base controller and works with that employee's current
 * partner. List handlers turn a textual state filter into a set of state values on the condition
 * object before querying. Detail, print and export handlers load an order view and its items by id
 * or by order number, fill storage names, and pass the data to a FreeMarker template, an Excel
 * writer or a zip stream.
 */
package com.garlalin.crm.orderinout;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.common.TCBJEnum.AuditState;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyLocusService;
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
import java.net.URL;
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

/**
 * The injected services below are the controller's only shared state, so each request builds its
 * own condition and Opt objects.
 */
@Controller
@RequestMapping("/orderinout")
public class OrderInOutController extends BaseController {
	
	@Autowired
	OrderInOutService service;
	
	@Autowired
	StorageService storageService;

	@Autowired
	OrderApplyService orderApplyService;

	@Autowired
	OrderApplyLocusService orderApplyLocusService;
	
	/**
	 * Used directly only by the receive form, which looks up an OrderApply by its order number
	 * with an HQL query.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Fills storage names in place and requires a non-null view. The out repository is looked up
	 * only when outDt is set, and the in repository only when inDt is set. An unknown storage id
	 * leaves that name unset.
	 */
	private void fillRepositoryName(OrderInOutView orderInOut){
		if(orderInOut.getOutDt() != null){
			Storage s = storageService.get(orderInOut.getOutRepository());
			if(s != null)
				orderInOut.setOutRepositoryName(s.getStorageName());
		}
		if(orderInOut.getInDt() != null){
			Storage s = storageService.get(orderInOut.getInRepository());
			if(s != null)
				orderInOut.setInRepositoryName(s.getStorageName());
		}
	}
	
	@RequestMapping(value="/view.do", method= RequestMethod.GET)
	public String view(@RequestParam(value="no", required=false) String no, Model model){
		// Loads by order number, which also puts the view and its items JSON into the model, then
		// adds storage names to the same object the model holds.
		OrderInOutView orderInOut = loadOrderInOutNew(no, model);
		fillRepositoryName(orderInOut);
		
		return "orderinout/view.ftl";
	}
	
	
	@RequestMapping("/sends.do")
	public String sends(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno, @ModelAttribute("condition")  OrderInOutCondition condition, Model model){
		Employee me = getCurrentEmployee();
		  
		// Maps the state filter to values: null or "sending" gives [sending], "sended" gives
		// [sended], and any other text such as "all" gives all three states.
		if(condition.getState()!=null && !condition.getState().equals("sending")){
			if(condition.getState()!=null && condition.getState().equals("sended")){
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
			}else{
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
			}
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
		}
		
		// The query runs only when the current partner's id equals its organization id; otherwise
		// an empty page is shown. The receives list uses the opposite test.
		if(!me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid())){
			model.addAttribute("page", new Page(null, 0, 1, 0));
		}else{
			Page page = service.findOrderOutsNew(me, condition, pageno);
			model.addAttribute("page", page);
		}
		
		model.addAttribute("condition", condition);
		
		return "orderinout/sends.ftl";
	}
	
	/**
	 * Returns the first storage in the partner's list, or null when the list is null or empty, so
	 * the chosen default follows whatever order getList returns.
	 */
	private Storage getDefault(String partnerId){
		List<Storage> storages = storageService.getList(partnerId);
		if(storages != null && storages.size() != 0)
			return storages.get(0);
		else
			return null;
	}
	
	@RequestMapping(value="/send.do", method= RequestMethod.GET)
	public String send(@RequestParam(value="id", required=false) String id, Model model){
		Employee me = getCurrentEmployee();
		// Loads by in/out id and puts the view and its items JSON into the model before the Opt
		// form object is built.
		loadOrderInOut(id, model);

		Opt opt = new Opt();
		opt.setDt(DateUtils.now());
		opt.setId(id);
		opt.setOperatorName(me.getName());
		// The default repository is preselected only when the partner has at least one storage.
		Storage s = getDefault(me.getCurrentPartner().getId());
		if(s != null)
			opt.setRepositoryId(s.getId());

		model.addAttribute("me", me);
		model.addAttribute("opt", opt);
		
		return "orderinout/send.ftl";
	}
	
	@ResponseBody
	@RequestMapping(value="/send.do", method = RequestMethod.POST)
	public Result send_do(@Valid @RequestBody Opt opt, BindingResult errors, HttpServletRequest request) {

		Employee me = getCurrentEmployee();
		// Operator id and operate time are taken from the session and the clock, replacing any
		// values sent in the request body.
		opt.setOperatorId(me.getId());
		opt.setOperateDt(DateUtils.now());

		service.send(me, opt);

		return getSuccessResult(null);
	}
	
	@RequestMapping("/receives.do")
	public String receives(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,@ModelAttribute("condition")  OrderInOutCondition condition, Model model){
		Employee me = getCurrentEmployee();
		
		// Mirror of the sends mapping: null or "sended" gives [sended], "received" gives
		// [received], and any other text gives all three states.
		if(condition.getState()!=null && !condition.getState().equals("sended")){
			if(condition.getState()!=null && condition.getState().equals("received")){
				condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
			}else{
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
			}
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		}
		
		// Runs the query only when the partner's id differs from its organization id, which is the
		// complement of the sends list.
		if(!me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid())){
			Page page = service.findOrderOutsNew(me, condition, pageno);
			model.addAttribute("page", page);
			
		}else{
			model.addAttribute("page", new Page(null, 0, 1, 0));
		}
		
		model.addAttribute("condition", condition);
		
		return "orderinout/receives.ftl";
	}
	
	@RequestMapping(value="/receive.do", method= RequestMethod.GET)
	public String receive(@RequestParam(value="no", required=false) String no, Model model){
		Employee me = getCurrentEmployee();
		
		OrderInOutView orderInOut= loadOrderInOutNew(no, model);
		fillRepositoryName(orderInOut);
		// The matching OrderApply is found by the same order number, and its id, not the in/out
		// id, becomes the Opt id.
		OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ", new Object[]{no}, OrderApply.class);

		Opt opt = new Opt();
		// When no OrderApply has this number, an empty Opt still goes to the template, with no
		// date, operator or repository.
		if(orderApply != null){
			opt.setDt(DateUtils.now());
			opt.setId(orderApply.getId());
			opt.setOperatorName(me.getName());
			
			Storage s = getDefault(me.getCurrentPartner().getId());
			if(s != null)
				opt.setRepositoryId(s.getId());
		}

		model.addAttribute("me", me);
		model.addAttribute("opt", opt);
		
		return "orderinout/receive.ftl";
	}
	
	@ResponseBody
	@RequestMapping(value="/receive.do", method = RequestMethod.POST)
	public Result receive_do(@Valid @RequestBody Opt opt,String no, BindingResult errors, HttpServletRequest request) {

		// Only the order number, bound from the request parameter named "no", reaches the service.
		service.receiveNew(no);

		return getSuccessResult(null);
	}
	
	@RequestMapping("/sendings.do")
	public String sendings(@ModelAttribute("condition") OrderInOutCondition condition, Model model){
		// Lists only records in the sending state.
		condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
		findOrderInOuts(condition, " order by approveDt", model);
		
		return "orderinout/sendings.ftl";
	}
	
	@RequestMapping("/allsends.do")
	public String allsends(@ModelAttribute("condition")  OrderInOutCondition condition, Model model){
		// "sending" and "sended" each select one state; null or any other text selects all three.
		if(condition.getState()!=null && condition.getState().equals("sending")){
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
		}else if(condition.getState()!=null && condition.getState().equals("sended")){
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		}
		findOrderInOuts(condition, " order by v.approveDt desc", model);
		
		return "orderinout/allsends.ftl";
	}
	
	@RequestMapping("/allreceives.do")
	public String allReceives(@ModelAttribute("condition")  OrderInOutCondition condition, Model model){
		// "sended" and "received" each select one state; null or any other text selects all three.
		if(condition.getState()!=null && condition.getState().equals("sended")){
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		}else if(condition.getState()!=null && condition.getState().equals("received")){
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		}
		findOrderInOuts(condition, " order by v.approveDt desc", model);
		
		return "orderinout/allreceives.ftl";
	}
	
	@RequestMapping("/receivings.do")
	public String receivings(@ModelAttribute("condition") OrderInOutCondition condition, Model model){
		
		// Lists only records in the sended state, which are the ones awaiting receipt.
		condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		findOrderInOuts(condition, " createDt",model);
	
		return "orderinout/receivings.ftl";
	}
	
	private void findOrderInOuts(OrderInOutCondition condition, String orderby, Model model){
		// The wrapped condition replaces the local reference and is the one exposed to the
		// template as "condition".
		condition = wrapCondition(condition, "OrderInOut");
		
		model.addAttribute("condition", condition);
	}
	
	private OrderInOutView loadOrderInOut(String id, Model model){
		Employee me = getCurrentEmployee();
		
		// Both the view and its items are fetched by the same in/out id, and the items go to the
		// template as a fastjson string.
		OrderInOutView orderInOut = service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);
		
		model.addAttribute("me", me);
		model.addAttribute("orderInOut", orderInOut);
		model.addAttribute("orderInOutItemItems",  JSON.toJSONString(items));
		return orderInOut;
	}
	
	private OrderInOutView loadOrderInOutNew(String no, Model model){
		Employee me = getCurrentEmployee();
		
		OrderInOutCondition condition = new OrderInOutCondition();
		condition.setNo(no);
		// The view must exist for this number: its id becomes the esbId, and the current partner
		// is set as supplier before the items query, which receives both the condition and the
		// view.
		OrderInOutView orderInOut = service.findOrderById(condition);
		orderInOut.setSupplierId(me.getCurrentPartner().getId());
		condition.setEsbId(orderInOut.getId());
		List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
		
		model.addAttribute("me", me);
		model.addAttribute("orderInOut", orderInOut);
		model.addAttribute("orderInOutItemItems",  JSON.toJSONString(items));
		return orderInOut;
	}
	
	@RequestMapping(value="/exportExcel.do", method= RequestMethod.GET)
	public void exportExcel(@RequestParam(value = "id", required = false) String id,Model model,HttpServletRequest request, HttpServletResponse response){
			// Loads by in/out id. Storage names are filled and product types mapped to codes
			// before sorting and writing.
			OrderInOutView orderInOut = service.get(id);
			List<OrderInOutItem> items = service.getOrderInOutItems(id);
			fillRepositoryName(orderInOut);
			typeByNumber(items);
			
			OrderInOutItem orderInOutItem=new OrderInOutItem();
			// A fresh OrderInOutItem serves as the Comparator, so the sort sees the numeric type
			// codes set by typeByNumber just above.
			Collections.sort(items,orderInOutItem);
			
			// Creates an exportexcel directory under the web application root when it is absent.
			// The workbook itself is written to the response, named after the order number with an
			// .xls suffix.
			File dir = new File(request.getSession().getServletContext().getRealPath("/")+"exportexcel");
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			ExcelUtil.exportExcel(response,orderInOut, items,orderInOut.getNo()+".xls");
			
		}
	
	@RequestMapping(value="/exportExcelNew.do", method= RequestMethod.GET)
	public void exportExcelNew(@RequestParam(value = "no", required = false) String no,Model model,HttpServletRequest request, HttpServletResponse response){
			
			Employee me = getCurrentEmployee();
			OrderInOutCondition condition = new OrderInOutCondition();
			condition.setNo(no);
			// Same lookup chain as loadOrderInOutNew, without filling the model, followed by the
			// same name filling, type mapping, sort and Excel output as exportExcel.
			OrderInOutView orderInOut = service.findOrderById(condition);
			orderInOut.setSupplierId(me.getCurrentPartner().getId());
			condition.setEsbId(orderInOut.getId());
			List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
			
			fillRepositoryName(orderInOut);
			typeByNumber(items);
			
			OrderInOutItem orderInOutItem=new OrderInOutItem();
			Collections.sort(items,orderInOutItem);
			
			File dir = new File(request.getSession().getServletContext().getRealPath("/")+"exportexcel");
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			ExcelUtil.exportExcel(response,orderInOut, items,orderInOut.getNo()+".xls");
			
		}
		
	/**
	 * Overwrites each item's product type in place: PRODUCT becomes "1", GIFT "2", MATERIAL "3",
	 * and anything else, null included, "4". Running it twice turns "1" into "4", because a code
	 * matches no name.
	 */
	private void typeByNumber(List<OrderInOutItem> products){
		for (OrderInOutItem orderProduct : products) {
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
	
	@RequestMapping(value="/print.do", method= RequestMethod.GET)
	public String view(@RequestParam(value="id", required=false) String id, Model model, HttpServletRequest request){
		// Print view by in/out id; the template gets the view as "orderApply", the sorted list as
		// "products" and the same list as JSON in "items".
		OrderInOutView orderInOut= service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);
		fillRepositoryName(orderInOut);
		typeByNumber(items);
		OrderInOutItem orderInOutItem=new OrderInOutItem();
		Collections.sort(items,orderInOutItem);
		
		model.addAttribute("orderApply", orderInOut);
		model.addAttribute("products",items);
		model.addAttribute("items",  JSON.toJSONString(items));
		return "orderinout/print.ftl";
	}
	@RequestMapping(value="/printNew.do", method= RequestMethod.GET)
	public String viewNew(@RequestParam(value="no", required=false) String no, Model model, HttpServletRequest request){
		
		Employee me = getCurrentEmployee();
		OrderInOutCondition condition = new OrderInOutCondition();
		condition.setNo(no);
		// Print view by order number, with the supplier and esbId set as in loadOrderInOutNew, and
		// the same model attributes as the id-based print.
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
		model.addAttribute("items",  JSON.toJSONString(items));
		return "orderinout/print.ftl";
	}
	
	/****************** 我的订单物流 *********************/
	
	@RequestMapping("/orderLogiticList.do")
	public String orderLogitic(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// Limits the listing to orders whose applyer is the current partner.
		Employee me = getCurrentEmployee();
		con.setApplyerId(me.getCurrentPartner().getId());
		// An empty state selects all eight audit states. A known keyword selects one, for example
		// "finance" gives only balancePass. An unrecognised keyword adds nothing to orderStates.
		if(Beans.isEmpty(con.getState())){
			con.getOrderStates().add(AuditState.approve.getValue());
			con.getOrderStates().add(AuditState.approvePass.getValue());
			con.getOrderStates().add(AuditState.approveNoPass.getValue());
			con.getOrderStates().add(AuditState.balancePass.getValue());
			con.getOrderStates().add(AuditState.sended.getValue());
			con.getOrderStates().add(AuditState.received.getValue());
			con.getOrderStates().add(AuditState.cspapprove.getValue());
			con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
		}else{
			if(con.getState().equals("dealing")){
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
			}else if(con.getState().equals("cspapproveNoPass")){
				con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
			}else if(con.getState().equals("cspapprove")){
				con.getOrderStates().add(AuditState.cspapprove.getValue());
			}
		}
		findLogitics(con, model);
		// Title and URL attributes let the shared logitics.ftl template render both this list and
		// the supplier-side list.
		model.addAttribute("_title","我的货物状态");
		model.addAttribute("_url","orderLogiticList.do");
		return "orderinout/logitics.ftl";
	}

	@RequestMapping("/corderLogiticList.do")
	public String corderLogitic(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// Supplier-side list: the current partner is set both as supplier and as current partner,
		// followed by the same state mapping as orderLogitic.
		Employee me = getCurrentEmployee();
		con.setSupplierId(me.getCurrentPartner().getId());
		con.setCurrentPartnerId(me.getCurrentPartner().getId()); 
		if(Beans.isEmpty(con.getState())){
			con.getOrderStates().add(AuditState.approve.getValue());
			con.getOrderStates().add(AuditState.approvePass.getValue());
			con.getOrderStates().add(AuditState.approveNoPass.getValue());
			con.getOrderStates().add(AuditState.balancePass.getValue());
			con.getOrderStates().add(AuditState.sended.getValue());
			con.getOrderStates().add(AuditState.received.getValue());
			con.getOrderStates().add(AuditState.cspapprove.getValue());
			con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
		}else{
			if(con.getState().equals("dealing")){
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
			}else if(con.getState().equals("cspapproveNoPass")){
				con.getOrderStates().add(AuditState.cspapproveNoPass.getValue());
			}else if(con.getState().equals("cspapprove")){
				con.getOrderStates().add(AuditState.cspapprove.getValue());
			}
		}
		// The employee id and region filter flag must be set before findLogitics runs the query.
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		findLogitics(con, model);
		model.addAttribute("_title","客户的货物状态");
		model.addAttribute("_url","corderLogiticList.do");
		return "orderinout/logitics.ftl";
	}
	
	@RequestMapping("/viewLogitic.do")
	public String viewLogitic(@RequestParam("id") String id, Model model) {
		// The logistics map is trimmed by checkCurrentApplyer before it reaches the template.
		Map<String, Object> map = orderApplyService.findLogiticsByOrderId(id);
		checkCurrentApplyer(map);

		model.addAttribute("logitic", map);
		
		return "orderinout/viewLogitic.ftl";
	}
	
	@RequestMapping("/newViewLogitic.do")
	public String newViewLogitic(@RequestParam("id") String id, Model model) {
		// Loads the order, its locus list and its delivery information separately, each by the
		// same order id.
		OrderApply order = orderApplyService.getOrderApply(id);
		model.addAttribute("orderApply", order);
		model.addAttribute("orderApplyLocus", orderApplyLocusService.findOrderApplyLocus(id));
		model.addAttribute("orderDeliveryInfo", orderApplyService.queryOrderDeliveryInformation(id));
		
		return "orderinout/newViewLogitic.ftl";
	}

	@RequestMapping("/getLogitic.do")
	@ResponseBody
	public Result getLogitic(@RequestParam("id") String id, Model model) {
		// JSON form of viewLogitic: the same trimmed map is returned inside the Result.
		Map<String, Object> map = orderApplyService.findLogiticsByOrderId(id);
		checkCurrentApplyer(map);

		model.addAttribute("logitic", map);
		
		return getSuccessResult(map);
	}
	
	@RequestMapping("/getNewLogitic.do")
	@ResponseBody
	public Result getNewLogitic(@RequestParam("id") String id, Model model) {
		// Builds a reply with four keys: orderNo, orderState, orderLocus and courierNumber. Both
		// the order and its delivery information must exist for this id.
		Map<String, Object> map = new HashMap<String, Object>();
		OrderApply order = orderApplyService.getOrderApply(id);
		List<OrderApplyLocus> applyLocus = orderApplyLocusService.findOrderApplyLocus(id);
		OrderDeliveryInformation deliveryInfo = orderApplyService.queryOrderDeliveryInformation(id);
		map.put("orderNo", order.getNo());
		map.put("orderState",order.getState());
		map.put("orderLocus", applyLocus);
		map.put("courierNumber", deliveryInfo.getCourierNumber());
		return getSuccessResult(map);
	}

	private void checkCurrentApplyer(Map<String, Object> map) {
		// A missing or empty applyerId becomes an empty string, so toString is never called on
		// null.
		String applyerId = Beans.isEmpty(map.get("applyerId")) ? "" : map.get("applyerId").toString();
		Employee me = getCurrentEmployee();
		// When the viewer's partner is the applyer, the applyer id and name are removed from the
		// caller's map in place.
		if(me.getCurrentPartner().getId().equals(applyerId)){
			map.remove("applyerId");
			map.remove("applyerName");
		}
	}

	protected void findLogitics(OrderApplyCondition con, Model model) {
		// Wraps the condition under the key "applys" before querying, and the wrapped object is
		// the one placed in the model.
		con = wrapCondition(con, "applys");
		Employee me = getCurrentEmployee();

		Page logitics = orderApplyService.findOrderLogitics(con);

		model.addAttribute("me", me);
		model.addAttribute("logitics", logitics);
		model.addAttribute("condition", con);
	}
	
	/* 随批质检报告打包下载*/
	@RequestMapping(value="exportSurveyReport.do", method= RequestMethod.GET)
	public void exportSurveyReport(@RequestParam(value = "no", required = false) String no,Model model,HttpServletRequest request, HttpServletResponse response){
		// Loads the items by order number, the same way as loadOrderInOutNew, then collects report
		// file URLs from each item's limsUrl.
		Employee me = getCurrentEmployee();
		OrderInOutCondition condition = new OrderInOutCondition();
		condition.setNo(no);
		OrderInOutView orderInOut = service.findOrderById(condition);
		orderInOut.setSupplierId(me.getCurrentPartner().getId());
		condition.setEsbId(orderInOut.getId());
		List<OrderInOutItem> items = service.getOrderInOutItemsNew(condition,orderInOut);
		List<String> totalUrls = new ArrayList<String>();
		for(OrderInOutItem item : items){
			String limsUrl = item.getLimsUrl();
			if(StringUtils.isEmpty(limsUrl)){
				continue;
			}
			String[] urls = limsUrl.trim().split(",");
			for (String url : urls) {//去掉http://之前的内容
				int start = url.indexOf("http://");
				if(start < 0){
					start = url.indexOf("https://");
				}
				if(start < 0){
					continue;
				}
				url = url.substring(start, url.length());
				totalUrls.add(url);
			}
		}
		try {
			String downloadFilename = "随批质检报告-"+no+".zip";
			// The download name is URL-encoded as UTF-8 for the header, so spaces become '+'.
			response.setHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(downloadFilename, "UTF-8"));
			response.setContentType("application/octet-stream");
			ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
			for(String urlLink : totalUrls){
				// Each entry is named after the last path segment of its URL. ZipOutputStream
				// rejects a second entry with the same name with a ZipException, which the catch
				// below logs, and no further entries are written.
				String fileName = new File(urlLink).getName();
				URL url = new URL(urlLink);
				zos.putNextEntry(new ZipEntry(fileName));
				// Copies the remote file into the current entry in 1024-byte chunks until read
				// returns -1.
				InputStream fis = url.openConnection().getInputStream();
				int r = 0;
				byte[] buffer = new byte[1024];
				while ((r = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, r);
				}
				fis.close();
			}
			zos.flush();
			// Closing the stream writes the zip's central directory, and without it the archive
			// cannot be opened.
			zos.close();
		} catch (Exception e) {
			// Any failure, including an unreachable URL, is only printed, and the client keeps
			// whatever bytes were already written.
			e.printStackTrace();
		}
	}

}
