/*
 * Serves the pages and JSON calls for goods leaving a sender's storage and arriving at a
 * receiver's: lists by send or receive state, record views, send and receive forms and their
 * submits, Excel export, printing, and logistics status of order applications. List handlers turn
 * the request's single state string into a list of state values on the condition before querying
 * OrderInOutService or OrderApplyService, usually scoped to the current employee's current
 * partner. Each send or receive is a GET that prefills an Opt with the current time, record id,
 * operator name and the partner's default storage, then a POST that stamps operator id and time
 * and hands the Opt to the service. Detail views share loadOrderInOut and fillRepositoryName.
 */
package com.garlalin.crm.orderinout;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrderInOutView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
@RequestMapping("/orderinout")
public class OrderInOutController extends BaseController {

	@Autowired
	OrderInOutService service;

	@Autowired
	StorageService storageService;
	
	@Autowired
	OrderApplyService orderApplyService;

	/**
	 * Looks up a repository name only for a side that has happened: the out name when outDt is
	 * set, the in name when inDt is set. If the storage lookup returns null, that name stays
	 * unset.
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
	public String view(@RequestParam(value = "id", required = false)
	String id, Model model) {
		// Puts the record, its items and the current employee into the model, then adds repository
		// names to the same record object.
		OrderInOutView orderInOut = loadOrderInOut(id, model);
		fillRepositoryName(orderInOut);
		return "orderinout/view.ftl";
	}

	@RequestMapping("/sends.do")
	public String sends(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		Employee me = this.getCurrentEmployee();
		// State mapping: null or "sending" gives sending only; "sended" gives sended only; any
		// other value, for example "abc", gives all three of sending, sended and received.
		if (condition.getState() != null&&!condition.getState().equals("sending")) {
			if (condition.getState().equals("sended")) {
				condition.getStates().add(
						TCBJEnum.SendOrReceiveState.sended.getValue());
				
			} else{
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
			}
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
		}
		// Outgoing records of the current partner, newest approval first.
		Page page = service.findOrderOuts(me.getCurrentPartner().getId(),
				condition, " order by v.approveDt desc");
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "orderinout/sends.ftl";
	}

	/**
	 * The first storage that storageService.getList returns for the partner is the default; null
	 * when that list is null or empty.
	 */
	private Storage getDefault(String partnerId) {
		List<Storage> storages = storageService.getList(partnerId);
		if (storages == null || storages.size() == 0) {
			return null;
		}
		return storages.get(0);
	}

	@RequestMapping(value = "/send.do", method = RequestMethod.GET)
	public String send(@RequestParam(value = "id", required = false)
	String id, Model model) {
		Employee me = this.getCurrentEmployee();
		// Fills the model with the record and its items; unlike receive, repository names are not
		// filled here.
		loadOrderInOut(id, model);
		Opt opt = new Opt();
		opt.setDt(DateUtils.now());
		opt.setId(id);
		opt.setOperatorName(me.getName());
		// When the partner has no storage, repositoryId stays unset in the form.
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
	public Result send_do(@Valid
	@RequestBody
	Opt opt, BindingResult errors, HttpServletRequest request) {
		// Operator id and operate time are set here after the body is bound, so any values sent by
		// the client are overwritten.
		Employee me = this.getCurrentEmployee();
		opt.setOperatorId(me.getId());
		opt.setOperateDt(DateUtils.now());
		service.send(me, opt);
		return getSuccessResult(null);
	}

	@RequestMapping("/receives.do")
	public String receives(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		Employee me = this.getCurrentEmployee();
		// State mapping: null or "sended" gives sended only; "received" gives received only; any
		// other value gives sending, sended and received.
		if (condition.getState() != null&&!condition.getState().equals("sended")) {
			if (condition.getState().equals("received")) {
				condition.getStates().add(
						TCBJEnum.SendOrReceiveState.received.getValue());
			} else {
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
				condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
			}
		}else{
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		}
		// Incoming records of the current partner, newest approval first.
		Page page = service.findOrderIns(me.getCurrentPartner().getId(),
				condition, " order by v.approveDt desc");
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "orderinout/receives.ftl";
	}

	@RequestMapping(value = "/receive.do", method = RequestMethod.GET)
	public String receive(@RequestParam(value = "id", required = false)
	String id, Model model) {
		Employee me = this.getCurrentEmployee();
		OrderInOutView orderInOut = loadOrderInOut(id, model);
		// Receive shows repository names, so an out repository is visible when outDt is already
		// set.
		fillRepositoryName(orderInOut);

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

		return "orderinout/receive.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/receive.do", method = RequestMethod.POST)
	public Result receive_do(@Valid
	@RequestBody
	Opt opt, BindingResult errors, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		opt.setOperatorId(me.getId());
		opt.setOperateDt(DateUtils.now());
		service.receive(me, opt);
		return getSuccessResult(null);
	}

	@RequestMapping("/sendings.do")
	public String sendings(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		// Always limited to the sending state, whatever state the request carries.
		condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
		findOrderInOuts(condition, " order by approveDt", model);
		return "orderinout/sendings.ftl";
	}

	@RequestMapping("/allsends.do")
	public String allsends(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		// Here null and any value other than "sending" or "sended", "received" included, select
		// all three states.
		if (condition.getState() != null && condition.getState().equals("sending")) {
			condition.getStates().add(
					TCBJEnum.SendOrReceiveState.sending.getValue());
		} else if (condition.getState() != null&&condition.getState().equals("sended")) {
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		} else  {
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		} 
		findOrderInOuts(condition, " order by v.approveDt desc", model);
		return "orderinout/allsends.ftl";
	}

	@RequestMapping("/allreceives.do")
	public String allReceives(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		// Here null and any value other than "sended" or "received", "sending" included, select
		// all three states.
		if (condition.getState() != null&&condition.getState().equals("sended")) {
			condition.getStates().add(
					TCBJEnum.SendOrReceiveState.sended.getValue());
		} else if (condition.getState() != null&&condition.getState().equals("received")) {
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		} else  {
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sending.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
			condition.getStates().add(TCBJEnum.SendOrReceiveState.received.getValue());
		} 
		findOrderInOuts(condition, " order by v.approveDt desc", model);
		return "orderinout/allreceives.ftl";
	}

	@RequestMapping("/receivings.do")
	public String receivings(
			@ModelAttribute("condition") OrderInOutCondition condition,
			Model model) {
		// Always limited to the sended state, that is goods on the way to a receiver.
		condition.getStates().add(TCBJEnum.SendOrReceiveState.sended.getValue());
		findOrderInOuts(condition, " createDt", model);
		return "orderinout/receivings.ftl";
	}

	private void findOrderInOuts(OrderInOutCondition condition, String orderby,
			Model model) {

		// wrapCondition from BaseController is given the key "OrderInOut"; its result is cast back
		// and replaces the local condition, which is then published as "condition".
		condition = (OrderInOutCondition) wrapCondition(condition,
				"OrderInOut");

		model.addAttribute("condition", condition);
	}

	

	/**
	 * Items are serialized to a JSON string with fastjson for the "orderInOutItemItems" attribute.
	 * The record is returned so callers can add repository names to the same instance that sits in
	 * the model.
	 */
	private OrderInOutView loadOrderInOut(String id, Model model) {
		Employee me = this.getCurrentEmployee();
		OrderInOutView orderInOut = service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);

		model.addAttribute("me", me);
		model.addAttribute("orderInOut", orderInOut);
		model.addAttribute("orderInOutItemItems", JSON.toJSONString(items));
		return orderInOut;
	}
	

	// 导出订单产品明细到Excel文件
	@RequestMapping(value = "/exportExcel.do", method = RequestMethod.GET)
	public void exportExcel(@RequestParam(value = "id", required = false) String id,Model model,HttpServletRequest request,HttpServletResponse response) {
		OrderInOutView orderInOut = service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);
		// Same preparation as print: repository names, numeric product types, then sorting.
		fillRepositoryName(orderInOut);
		typeByNumber(items);
		OrderInOutItem orderInOutItem = new OrderInOutItem();
		// OrderInOutItem serves as the Comparator, so the row order comes from its compare method;
		// a fresh instance is created only for that.
		Collections.sort(items, orderInOutItem);

		// Makes sure an "exportexcel" folder exists under the web application's real root path
		// before exporting.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "exportexcel");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		// The workbook goes to the response with the record number plus ".xls" as its file name.
		ExcelUtil.exportExcel(response,orderInOut, items, orderInOut.getNo() + ".xls");
	}

	/**
	 * Replaces each item's product type in place: "PRODUCT" becomes "1", "GIFT" "2", "MATERIAL"
	 * "3", and anything else, null included, "4". The mapping is not idempotent: a second pass
	 * over the same list turns every item into "4", so it must run once per loaded list.
	 */
	private void typeByNumber(List<OrderInOutItem> products) {
		for (OrderInOutItem orderProduct : products) {
			if ("PRODUCT".equals(orderProduct.getProductType())) {
				orderProduct.setProductType("1");
			} else if ("GIFT".equals(orderProduct.getProductType())) {
				orderProduct.setProductType("2");
			} else if("MATERIAL".equals(orderProduct.getProductType())){
				orderProduct.setProductType("3");
			} else {
				orderProduct.setProductType("4");
			}
		}
	}
	
	// 打印
	@RequestMapping(value = "/print.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false)
	String id, Model model, HttpServletRequest request) {
		// The print template receives the record as "orderApply" and the items twice, as the list
		// "products" and as the JSON string "items".
		OrderInOutView orderInOut = service.get(id);
		List<OrderInOutItem> items = service.getOrderInOutItems(id);
		fillRepositoryName(orderInOut);

		typeByNumber(items);
		OrderInOutItem orderInOutItem = new OrderInOutItem();
		Collections.sort(items, orderInOutItem);

		model.addAttribute("orderApply", orderInOut);
		model.addAttribute("products", items);
		model.addAttribute("items", JSON.toJSONString(items));

		return "orderinout/print.ftl";
	}
	
	@RequestMapping("/orderLogiticList.do")
	public String orderLogitic( @ModelAttribute("condition") OrderApplyCondition con,Model model){
		
		Employee me = this.getCurrentEmployee();
		// Applicant side: only applications whose applicant is the current partner.
		con.setApplyerId(me.getCurrentPartner().getId());
		// A non-empty state is added as-is to the order states; an empty one leaves the states
		// unfiltered by this handler.
		if(StringUtils.isNotEmpty(con.getState())){ //如果是以状态为条件查询，则加入对应的状态
			con.getOrderStates().add(con.getState());
		}
		
		this.findLogitics(con,model);
		model.addAttribute("_title","我的货物状态");
		model.addAttribute("_url","orderLogiticList.do");
		return "orderinout/logitics.ftl";
	}
	
	@RequestMapping("/corderLogiticList.do")
	public String corderLogitic( @ModelAttribute("condition") OrderApplyCondition con,Model model){
		
		Employee me = this.getCurrentEmployee();
		// Supplier side: applications supplied by the current partner.
		con.setSupplierId(me.getCurrentPartner().getId());
		
		// State mapping: null or "dealing" gives approve; "dealed" gives approvePass and
		// approveNoPass; "cspapprove" and "cspapproveNoPass" give themselves; any other value
		// gives all eight listed states.
		if(con.getState() != null&&!con.getState().equals("dealing")){
			if (con.getState().equals("dealed")) {
				con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
			}else if(con.getState().equals("cspapprove")){
				con.getOrderStates().add(TCBJEnum.AuditState.cspapprove.getValue());
			} else if(con.getState().equals("cspapproveNoPass")){
				con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());
			} else{
				con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.cspapprove.getValue());
				con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());
			}
		}else{
			con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
		}
		// Employee id and the region filter apply only to the supplier view, not to the applicant
		// view above.
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		this.findLogitics(con,model);
		model.addAttribute("_title","客户的货物状态");
		model.addAttribute("_url","corderLogiticList.do");
		return "orderinout/logitics.ftl";
	}
	
	@RequestMapping("/viewLogitic.do")
	public String viewLogitic(@RequestParam("id")String id,Model model){
		// The logistics map is trimmed by checkCurrentApplyer before it reaches the template.
		Map<String, Object>map = orderApplyService.findLogiticsByOrderId(id);
		this.checkCurrentApplyer(map);
		model.addAttribute("logitic", map);
		return "orderinout/viewLogitic.ftl";
	}
	
	@RequestMapping("/getLogitic.do")
	@ResponseBody
	public Result getLogitic(@RequestParam("id")String id,Model model){
		// Same lookup and trimming as viewLogitic, but the map is returned as the Result's data
		// for JSON callers.
		Map<String, Object>map = orderApplyService.findLogiticsByOrderId(id);
		this.checkCurrentApplyer(map);
		model.addAttribute("logitic", map);
		return this.getSuccessResult(map);
	}
	
	private void checkCurrentApplyer(Map<String, Object> map){
		// A value that Beans.isEmpty treats as empty becomes "", and the comparison below then
		// uses that string.
		String applyerId = Beans.isEmpty(map.get("applyerId"))?"":map.get("applyerId").toString();
		Employee me = this.getCurrentEmployee();
		// When the current partner is the applicant, applyerId and applyerName are removed from
		// the map in place; otherwise both keys stay. The map must therefore be mutable.
		if(me.getCurrentPartner().getId().equals(applyerId)){
			map.remove("applyerId");
			map.remove("applyerName");
		}
	}
	
	protected void findLogitics(OrderApplyCondition con,Model model){
		// The condition is wrapped under the key "applys" before the paged query, and the wrapped
		// object is what the model receives as "condition".
		con = (OrderApplyCondition)wrapCondition(con,"applys");
		Employee me = this.getCurrentEmployee();
		Page logitics = orderApplyService.findOrderLogitics(con);
		model.addAttribute("me", me);
		model.addAttribute("logitics", logitics);
		model.addAttribute("condition", con);
	}
}
