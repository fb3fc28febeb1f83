/*
 * Serves the web pages and JSON endpoints for return orders: listing, applying, viewing,
 * approving, reversing, balance approval and Excel export. Each list handler fixes the
 * order-nature filter to the return value and then delegates to the inherited handler. Orders are
 * loaded through an override that checks the current partner is the applyer or supplier whenever
 * an id is given. The apply, view and approve pages rebuild the product list the same way: fetch
 * the applyer–supplier products, fill in quantities from the order, price them against the
 * contract valid at the order date and the price adjustments, then total the order and the
 * contract amounts. The POST handlers repeat the ownership, contract and price checks on the
 * submitted body before saving. Export either writes one order's product lines through ExcelUtils,
 * or copies a template workbook into the upload folder and fills it with many orders' item rows.
 */
package com.garlalin.crm.orderrtn;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum.AuditState;
import com.garlalin.crm.common.TCBJEnum.OrderNature;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.ActivityHandler;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyController;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * All routes share the /rtnorderapply prefix. The service, auditService, priceAdjustService,
 * stockService and orderNoService fields and the assert and calculate helpers used here are
 * inherited from the base order controller.
 */
@Controller
@RequestMapping("/rtnorderapply")
@SuppressWarnings("ALL")
public class RtnOrderApplyController extends OrderApplyController {
	
	@ModelAttribute
	public void initNames(Model model) {
		model.addAttribute("_title", "退货");
	}
	
	@Override
	protected OrderApply loadOrderApply(String id, Model model) {
		// The base loader handles both blank and given ids. The party check runs only when an id
		// was passed, so a blank id yields a new, unchecked order for the apply form.
		OrderApply orderApply = super.loadOrderApply(id, model);
		if (StringUtils.isNotEmpty(id)) {
			assertParty(orderApply);
		}
		return orderApply;
	}

	/** Refuses a return order of which the current partner is neither the applyer nor the supplier. */
	private void assertParty(OrderApply orderApply) {
		// Ids are compared as text through String.valueOf, so a numeric partner id matches a
		// string applyer or supplier id with the same digits.
		String partnerId = String.valueOf(getCurrentEmployee().getCurrentPartner().getId());
		if (!partnerId.equals(String.valueOf(orderApply.getApplyerId())) && !partnerId.equals(String.valueOf(orderApply.getSupplierId()))) {
			// This is an unchecked exception, so it leaves the handler. The exception is
			// viewFromK3, whose catch block turns it into an alert that redirects to the list.
			throw new SecurityException();
		}
	}
	
	/**
	 * 从K3查询订单
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/viewFromK3.do", method=RequestMethod.GET)
	public String viewFromK3(@RequestParam(value="id", required=true) String id, Model model) {
		Employee em = this.getCurrentEmployee();
		// The external query address comes from the cached interface configuration. When it is
		// missing, the page shows an alert and sends the browser back to the return list without
		// calling out.
		String url = Cache.getInterfaceConfig("TCBJ_ORDER_VIEW_RETURN");
		if (Beans.isEmpty(url)) {
			model.addAttribute("rtn", "<script language=\"javascript\">alert('对不起！您没有配置外部查询接口，请联系管理员！');window.location.href=base+'/rtnorderapply/applys.do'</script>");
			return "common/iframeRtn.ftl";
		}
		// Every failure inside this block is caught below, including the missing-order check, the
		// party check and the empty-result check. Its message is then shown in a script alert that
		// redirects to the list.
		try {
			OrderApply orderApply = service.getSimpleOrderApply(id);
			assertOrderExist(orderApply);
			assertParty(orderApply);
			Map<String, Object> order = service.getOrderApplyFromK3(orderApply, url);
			// An empty answer from the external system is reported as error code 2024.
			if (Beans.isEmpty(order))
				throw new AppException("2024");
			// The external creation date is turned into text first, so a missing value becomes the
			// text null before it reaches autoFormatDate with the yyyy-MM-dd pattern.
			String dt = String.valueOf(order.get("FCreateDate"));
			model.addAttribute("order", order);
			model.addAttribute("dt", DateUtils.autoFormatDate(dt, new String[] { "yyyy-MM-dd" }));
			// The supplier name shown is taken from the logged-in employee's current partner, not
			// from the order.
			model.addAttribute("supplierName", em.getCurrentPartner().getOrganization());
			return "orderrtn/viewFromK3.ftl";
		} catch (Exception e) {
			e.printStackTrace();
			
			model.addAttribute("rtn", new StringBuilder()
					.append("<script language=\"javascript\">alert('").append(e.getMessage()).append("');")
					.append("window.location.href=base+'/rtnorderapply/applys.do'</script>").toString());
			return "common/iframeRtn.ftl";
		}
	}
	
	/**
	 * 查看
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/view.do", method=RequestMethod.GET)
	public String view(@RequestParam(value="id", required=false) String id, Model model) {
		OrderApply orderApply = this.loadOrderApply(id, model);
		// The contract lookup and pricing are dated by the order date. An order with no date falls
		// back to the current time.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		List<OrderProduct> products = null;
		// Drafts are recalculated from the live product list, current prices and contract totals.
		// Every other state shows the products built from the order's saved items.
		if (orderApply.isDraft()) {//草稿状态，需要计算满足条件
			products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
			this.fillQuantityToProducts(orderApply, products);
			
			// The customer's precision drives the rounding of every price and total computed
			// below.
			Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			
			//计算产品的价格
			List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			this.calculateProductPrices(contract, products, details, customer.getPrecision());
			
			//计算订单总金额
			this.calculateOrderMoney(orderApply, products, customer.getPrecision());
			
			//计算合同总金额
			Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
			//计算合同满赠金额
			Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
			// The contract's returned amount is stored on the order itself, and the same value is
			// also passed to calculateRtnOrderMoney.
			orderApply.setRetunsFullyMoney(contractFullyMoney);
			//计算赠品满多少送多少
			this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		}
		else {
			products = this.getProducts(orderApply);
		}
		
		
		// Products reach the template as a JSON string rather than as a list.
		model.addAttribute("products", JSON.toJSONString(products));//领用产品
		model.addAttribute("contract", contract);//合同
		
		// The audit history is looked up by the raw id request parameter, not by the loaded
		// order's id.
		model.addAttribute("auditInfos", auditService.find(id));//审核信息
		return "orderrtn/view.ftl";
	}
	
	/**
	 * 分页
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/applys.do")
	public String applys(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// The nature is overwritten before delegating, so the shared list query is filtered to
		// returns whatever nature the request supplied.
		con.setNature(OrderNature.rtn.getValue());//退货
		super.applys(con, model);
		return "orderrtn/applys.ftl";
	}
	
	/**
	 * 审批列表
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/approves.do")
	public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// The nature is forced to returns before the inherited approval-list query runs, in the
		// same way as applys.
		con.setNature(OrderNature.rtn.getValue());//退货
		super.approves(con, model);
		return "orderrtn/approves.ftl";
	}
	
	/**
	 * 申请
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/apply.do", method=RequestMethod.GET)
	public String apply(@RequestParam(value="id", required=false) String id, Model model, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		OrderApply orderApply = this.loadOrderApply(id, model);
		orderApply.setNature(OrderNature.rtn.getValue());//退货
		// The applyer is unconditionally replaced by the logged-in partner before the ownership
		// check. Every later lookup in this method therefore keys on the current partner.
		orderApply.setApplyerId(me.getCurrentPartner().getId());//申请者以当前登录者为准
		
		this.assertOrderBelongMyPartner(orderApply, me);
		
		// The supplier must be resolved here, because the contract, customer, product and price
		// lookups below all key on it.
		this.fillSupplierInOrderApply(orderApply, request);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// A contract number already on the order is kept. Only an empty one is filled from the
		// contract valid at the regular date, and only if such a contract exists.
		if (contract != null && StringUtils.isEmpty(orderApply.getContractNo()))
			orderApply.setContractNo(contract.getPactNo());
		
		// Every contract between this applyer and supplier is sent to the form as JSON.
		List<PactMain> contracts = this.getPactMains(orderApply.getApplyerId(), orderApply.getSupplierId());
		
		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		model.addAttribute("addresses", JSON.toJSONString(customer.getAddresses()));//申请者客户地址
		
		// Editable defaults are bound only for a new order, so values a user saved earlier are
		// kept. Non-editable fields are reset from the customer and employee on every load.
		if (orderApply.isNew())
			orderApply.bindEditData(customer, me);
		orderApply.bindCannotEditData(customer, me);//设置不可编辑的字段值
		
		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		this.fillQuantityToProducts(orderApply, products);
		
		//计算产品的价格
		List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// After pricing, the next calls compute returnable stock and then total the order and the
		// contract. Here the stock call is passed null as the order id, whereas the approve page
		// passes the order's own id.
		this.calculateProductPrices(contract, products, details, customer.getPrecision());
		
		//计算退货产品库存
		this.calculateRtnProductStocks(products, orderApply.getApplyerId(), null);
		
		//计算订单总金额
		this.calculateOrderMoney(orderApply, products, customer.getPrecision());
		//计算合同总金额
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
		//计算合同满赠金额
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
		
		List<AuditInfo> auditInfos = auditService.find(orderApply.getId());//审核信息
		
		model.addAttribute("contract", contract);//合同
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("auditInfos", auditInfos);//审核信息
		model.addAttribute("contracts", JSON.toJSONString(contracts));//合同
		// Unlike view and approve, this page does not call calculateRtnOrderMoney. It hands the
		// two contract amounts to the template as separate attributes.
		model.addAttribute("contractTotalMoney", contractTotalMoney);//合同总金额
		model.addAttribute("contractFullyMoney", contractFullyMoney);//合同满赠金额
		model.addAttribute("customer", customer);//客户信息
		return "orderrtn/apply.ftl";
	}
	
	/**
	 * 获取合同金额
	 * @param id 订单ID
	 * @param applyerId 申请者客户ID
	 * @param supplierId 供应商ID
	 * @param contractNo 合同编号
	 * @return [合同总金额, 合同已退金额]
	 */
	@RequestMapping(value="/getContractMoney.do", method=RequestMethod.POST)
	@ResponseBody
	public Result getContractMoney(String id, String applyerId, String supplierId, String contractNo, Model model) {
		Double contractTotalMoney = this.calculateContractOrdersMoney(applyerId, contractNo);//计算合同总金额
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(applyerId, contractNo, id);//计算合同已退金额
		// The response body is a two-element array: index 0 is the contract's order total and
		// index 1 is the returned amount. The order id is passed through to the returned-amount
		// helper in the same way as on the apply page.
		Double[] contractMoney = { contractTotalMoney, contractFullyMoney };
		return this.getSuccessResult(contractMoney);
	}
	
	/**
	 * 申请
	 * @param orderApply
	 * @param errors
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/apply.do", method=RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request, Model model) {
		// The nature is set before anything else, so the order is saved as a return whatever
		// nature the posted body carried.
		orderApply.setNature(OrderNature.rtn.getValue());//退货
		
		Employee me = this.getCurrentEmployee();
		// Initial data from the employee is filled in before the ownership check, so the check
		// sees those values.
		orderApply.fillInitData(me);
		this.assertOrderBelongMyPartner(orderApply, me);
		
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Saving is refused when no contract is valid at the order date. The contract is also read
		// for its number later, when the order is submitted.
		this.assertContractIsExsit(contract);
		
		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		orderApply.bindCannotEditData(customer, me);
		// A blank salesman, or the literal text null in any letter case and with surrounding
		// spaces, falls back to the customer's city manager.
		if(StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null")){
			orderApply.setSalesman(customer.getCityManagerId());
		}
		OrderApply oldOrderApply = null;
		if (StringUtils.isNotEmpty(orderApply.getId())) {//已经存在订单，修改某些字段值
			oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
			this.assertOrderExist(oldOrderApply);
			this.assertOrderBelongMyPartner(oldOrderApply, me);
			
			// For a non-draft order, the state, number and date are copied back from the stored
			// copy, so a resubmission cannot change them through the body.
			if (!oldOrderApply.isDraft()) {//非草稿时，不允许修改状态等字段
				orderApply.setState(oldOrderApply.getState());
				orderApply.setNo(oldOrderApply.getNo());
				orderApply.setDt(oldOrderApply.getDt());
			}
		}
		
		// The returned applyer partner is kept because its number seeds the order number on
		// submission.
		Partner applyer = this.assertOrderApplyerIsEffective(orderApply.getApplyerId());//申请者是否有效
		this.assertOrderSupplierIsEffective(orderApply.getSupplierId());//供应商是否有效
		
		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		// Product validation is skipped only when the stored order was rejected at approval, which
		// lets its items be changed freely. New orders and orders in every other state are checked
		// against the allowed product list.
		if (oldOrderApply == null || !oldOrderApply.isApprovedNotPass()) {//当填是审批不通过的情况下，可以修改任意产品
			this.assertOrderProduct(orderApply, products);//验证产品
		}
		
		//验证产品价格
		List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.assertProductPrices(orderApply, contract, products, details, customer.getPrecision());//验证产品的领用价，是否和后台给定的价相比较，要一样
		
		//计算订单总金额
		this.calculateOrderMoney(orderApply, customer.getPrecision());
		//计算合同总金额
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
		//计算合同满赠金额
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
		//计算赠品满多少送多少
		this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		//只有提交审核状态，设置订单号和日期
		if (orderApply.isToApprove() && StringUtils.isEmpty(orderApply.getNo())) {
			// Type 01 is chosen only when the nature equals the buy value. The nature was set to
			// the return value at the top, so returns get 02 as long as those two values differ.
			String type = orderApply.getNature().equals(OrderNature.buy.getValue()) ? "01" : "02";
			// The next number is keyed by the applyer's partner number and the type code. It is
			// assigned once, because this branch requires the order to have no number yet.
			orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
			orderApply.setDt(DateUtils.now());
			// On submission, the contract number is reset from the contract valid at the order
			// date, replacing any number carried in the body.
			orderApply.setContractNo(contract.getPactNo());
		}
		
		// Each item gets creator data from the employee before the save writes the items together
		// with the order.
		for (OrderApplyItem item : orderApply.getOrderApplyItems())
			item.fillInitData(me);
		
		// The order is saved before the state update and the audit record, both of which use the
		// order's id.
		this.service.saveOrUpdateOrderApply(orderApply, false);
		
		// A submission for approval is moved straight to the approved state in storage, bypassing
		// the supplier approval step.
		if (orderApply.isToApprove())//提交时，直接跳过审核
			this.service.updateOrderApplyState(orderApply.getId(), AuditState.approve.getValue(), me);//订单状态——审批通过
		
		//保存审批信息到审批表
		if (orderApply.isToAudit() || orderApply.isToApprove()) {
			AuditInfo auditInfo = new AuditInfo(orderApply.getId(), "OrderApply", orderApply.getState()
					, orderApply.getRemark(), me.getId(), DateUtils.now());
			auditService.add(auditInfo);
		}
		
		return this.getSuccessResult(null);
	}
	
	/**
	 * 审核
	 * @param id 订单ID
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/approve.do", method=RequestMethod.GET)
	public String approve(@RequestParam(value="id", required=true) String id, Model model) {
		Employee me = this.getCurrentEmployee();
		OrderApply orderApply = this.loadOrderApply(id, model);
		// Only the supplier side of the order may open the approval page.
		this.assertOrderBelongMySupplier(orderApply, me);
		
		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();

		// Lead days come from the customer's transport online code and default to 3 when it is
		// unset. For example, a code of 5 on an order dated the 10th gives a predicted arrival of
		// the 15th.
		int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode();
		orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));//预计到货时间，默认为订单日期后第3天
		
		//计算产品数量
		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		
		this.fillQuantityToProducts(orderApply, products);
		
		//计算产品的价格
		PactMain priceContract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Two contracts are used here. The one valid at the order date prices the products. The
		// one matching the order's stored contract number, looked up through the supplier, drives
		// the gift calculation and is shown on the page.
		PactMain contract = this.getPactMain(orderApply.getSupplierId(), orderApply.getContractNo());//合同
		
		List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.calculateProductPrices(priceContract, products, details, customer.getPrecision());
		/**
		 * 计算退货数量
		 */
		this.calculateRtnProductStocks(products, orderApply.getApplyerId(), orderApply.getId());
		
		//计算订单总金额
		this.calculateOrderMoney(orderApply, products, customer.getPrecision());
		
		//计算合同总金额
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
		//计算合同满赠金额
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
		//计算赠品满多少送多少
		this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		
		model.addAttribute("contract", contract);//合同
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contractTotalMoney", contractTotalMoney);//合同总金额
		model.addAttribute("contractFullyMoney", contractFullyMoney);//合同满赠金额
		model.addAttribute("customer", customer);//客户信息
		
		// The approver's organization id is passed to the template, which uses it for task
		// permissions.
		model.addAttribute("orgId", me.getCurrentPartner().getOrganizationid());//审批任务权限
		
		// The display flag is true only when the acctID_display setting exists and its value is
		// exactly the text true. A missing setting or any other value renders false.
		Disposition dis = Cache.getDispositionFirst("acctID_display");
		if(Beans.isNotEmpty(dis) && "true".equals(dis.getVal())) {//合同返利开关
			model.addAttribute("display", "true");
		} else {
			model.addAttribute("display", "false");
		}
		return "orderrtn/approve.ftl";
	}
	
	/**
	 * 审核
	 * @param order
	 * @param errors
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/approve.do", method=RequestMethod.POST)
	@ResponseBody
	public Result approve_do(@Valid @RequestBody OrderApply order, BindingResult errors, HttpServletRequest request, Model model) {
		order.setNature(OrderNature.rtn.getValue());//退货
		
		Employee me = this.getCurrentEmployee();
		
		// Existence, supplier ownership and approvable state are checked on the stored copy, not
		// on the posted body.
		OrderApply oldOrderApply = this.service.getSimpleOrderApply(order.getId());
		this.assertOrderExist(oldOrderApply);//验证订单存在
		this.assertOrderBelongMySupplier(oldOrderApply, me);
		this.assertOrderCanApprove(oldOrderApply);//验证订单是否已经审核
		
		// A rejection only updates the stored state and writes an audit row. Nothing else from the
		// posted order is saved on this path.
		if (!order.isPass()) {//审核不通过
			//订单状态——CSP已审批未通过
			this.service.updateOrderApplyState(order.getId(), AuditState.cspapproveNoPass.getValue(), me);
			AuditInfo auditInfo = new AuditInfo();
			auditInfo.setCreateDt(DateUtils.now());//审批时间
			auditInfo.setCreatorId(me.getId());//审核者ID
			auditInfo.setBusinessId(order.getId());//订单ID
			auditInfo.setBusinessType("OrderApply");//审批对象
			// For a rejection, the opinion field holds the rejected-state value rather than free
			// text.
			auditInfo.setOpinion(AuditState.cspapproveNoPass.getValue());//意见
			auditInfo.setRemark(order.getRemark());//备注
			auditService.add(auditInfo);
			return this.getSuccessResult(null);
		}
		
		// The following checks and totals run only on the approval path, after the rejection
		// branch has returned.
		this.assertApplyerIsValid(order.getApplyerId());//申请者是否有效
		order.setApproverId(me.getId());//审核者
		order.setApproveDt(DateUtils.now());//审批时间
		order.setState(AuditState.cspapprove.getValue());//订单状态——CSP已审批
		
		// This call is made only for its effect of synchronizing the supplier's stock, and any
		// result is ignored.
		this.stockService.getStorageQuantityByPartner(order.getSupplierId());//同步库存
		
		//计算产品的价格
		Date regularDt = order.getDt() == null ? DateUtils.now() : order.getDt();
		
		Customer customer = this._getCustomer(order.getApplyerId(), order.getSupplierId());
		// This applies the same salesman fallback as apply_do: a blank value or the text null
		// becomes the customer's city manager.
		if(StringUtils.isEmpty(order.getSalesman()) || order.getSalesman().trim().toLowerCase().equals("null")){
			order.setSalesman(customer.getCityManagerId());
		}
		// Approval requires a contract valid at the order date, checked in the same way as when
		// saving.
		PactMain contract = this.getPactMain(order.getApplyerId(), order.getSupplierId(), regularDt);//合同
		this.assertContractIsExsit(contract);//验证合同存在
		this.assertOrderSupplierIsEffective(order.getSupplierId());//供货商是否有效否则提醒刷新页面
		//计算订单总金额
		this.calculateOrderMoney(order, customer.getPrecision());
		// Item creator data is refreshed from the approver before the service stores the approved
		// order.
		for (OrderApplyItem item : order.getOrderApplyItems())
			item.fillInitData(me);
		
		this.service.approveRtnOrderApply(order);//审核订单
		
		//审核通过
		if (order.isPass()) {
			//调用EAS接口
			this.service.triggerEAS(order.getId());
		}

		// The constructor already sets the order id, the state (the approved value set above) and
		// the remark. The setters then rewrite the time, creator, business id, type and remark,
		// and set the opinion to the approved value.
		AuditInfo auditInfo = new AuditInfo(order.getId(), "OrderApply", order.getState()
				, order.getRemark(), me.getId(), DateUtils.now());
		auditInfo.setCreateDt(DateUtils.now());//审批时间
		auditInfo.setCreatorId(me.getId());//审核者ID
		auditInfo.setBusinessId(order.getId());//订单ID
		auditInfo.setBusinessType("OrderApply");//审批对象
		auditInfo.setOpinion(AuditState.cspapprove.getValue());//意见
		auditInfo.setRemark(order.getRemark());//备注
		auditService.add(auditInfo);
		
		return this.getSuccessResult(null);
	}
	
	/**
	 * 删除订单
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/del.do")
	public String del(@RequestParam(value="id", required=false) String id, Model model) {
		// The delete rules live in the inherited handler. This method only redirects to the return
		// list with conscope=session.
		super.del(id, model);
		return "redirect:applys.do?conscope=session";
	}
	
	/**
	 * A draft is recalculated only when code is -1. Otherwise the saved items are exported, even
	 * for drafts.
	 */
	@RequestMapping(value="/export.do",method= {RequestMethod.GET,RequestMethod.POST})
	public void exportExcel(@RequestParam(value="id", required=false) String id,String code, HttpServletResponse response, Model model) {
		// Any failure in the export is rethrown as an AppException that keeps the original cause.
		try {
			OrderApply orderApply = this.loadOrderApply(id, model);
			Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
			
			PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			List<OrderProduct> products = null;
			if (orderApply.isDraft()&&"-1".equals(code)) {
				//草稿状态，需要计算满足条件
				products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
				this.fillQuantityToProducts(orderApply, products);
				
				Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
				
				//计算产品的价格
				List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
				this.calculateProductPrices(contract, products, details, customer.getPrecision());
				
				//计算订单总金额
				this.calculateOrderMoney(orderApply, products, customer.getPrecision());
				
				//计算合同总金额
				Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
				//计算合同满赠金额
				Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
				orderApply.setRetunsFullyMoney(contractFullyMoney);
				//计算赠品满多少送多少
				this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
			}
			else {
				products = this.getProducts(orderApply);
			}
			
			// Only PRODUCT-type lines become sheet rows, in the column order of the titles below.
			List<RtnOrderExcel> excels=converExcel(products);
			String[] titles= {"产品编号","产品名称","产品规格","单位","包装数","退货单价","币种", "退货数量","金额", "批次号"};
			// An order without a number is exported under a fixed draft name. The current time is
			// then appended to the file name.
			String fileName=orderApply.getNo()==null?"csp草稿件":orderApply.getNo();
			ExcelUtils.exportExcel("退货单"+fileName+"-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"), "退货明细", titles, excels, response);
		} catch (Exception e) {
			throw new AppException("订单退货导出excel出现异常!",e);
		}
	}
	/**
	 * Maps each PRODUCT-type entry to one export row and drops all other types. A null or empty
	 * input returns an empty list rather than null.
	 */
	private List<RtnOrderExcel> converExcel(List<OrderProduct> products){
		List<RtnOrderExcel>  rtnProducts=new ArrayList<>();
		if(products==null||products.size()<=0) {
			return rtnProducts;
		}
		for(OrderProduct product:products) {
			if("PRODUCT".equals(product.getProductType())) {
				RtnOrderExcel rtnExcel=new RtnOrderExcel();
				rtnExcel.setProductno(product.getNo());
				rtnExcel.setProductName(product.getName());
				rtnExcel.setProductSpec(product.getSpec());
				rtnExcel.setUnitName(product.getUnitName());
				rtnExcel.setPackQty(product.getMinUnit());
				rtnExcel.setRtnPrice(product.getPrice());
				// The currency text is fixed and the same for every row.
				rtnExcel.setCurrencyName("元");
				// The returned quantity is the product's actual quantity, and the amount is its
				// already computed money.
				rtnExcel.setRtnQty(product.getActQuantity());
				rtnExcel.setAmount(product.getMoney());
				rtnExcel.setBatchNum(product.getBatchNum());
				rtnProducts.add(rtnExcel);
			}
		}
		return rtnProducts;
	}
	
	/**
	 * This is the same as view, except that a draft is recalculated only when code is -1, matching
	 * the export's rule.
	 */
	@RequestMapping(value="/rtnView.do", method=RequestMethod.GET)
	public String rtnView(@RequestParam(value="id", required=false) String id,String code, Model model) {
		OrderApply orderApply = this.loadOrderApply(id, model);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		List<OrderProduct> products = null;
		if (orderApply.isDraft()&&"-1".equals(code)) {//草稿状态，需要计算满足条件
			products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
			this.fillQuantityToProducts(orderApply, products);
			
			Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			
			//计算产品的价格
			List<PrAdjdetail> details = this.priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			this.calculateProductPrices(contract, products, details, customer.getPrecision());
			
			//计算订单总金额
			this.calculateOrderMoney(orderApply, products, customer.getPrecision());
			
			//计算合同总金额
			Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());//计算合同总金额
			//计算合同满赠金额
			Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());//计算合同满赠金额
			orderApply.setRetunsFullyMoney(contractFullyMoney);
			//计算赠品满多少送多少
			this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		}
		else {
			products = this.getProducts(orderApply);
		}
		
		
		model.addAttribute("products", JSON.toJSONString(products));//领用产品
		model.addAttribute("contract", contract);//合同
		
		model.addAttribute("auditInfos", auditService.find(id));//审核信息
		return "orderrtn/view.ftl";
	}
	/**
	 * 余额审批
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/balanceApprove.do")
	public String balanceApprove(@RequestParam(value="id", required=false) String id, Model model) {
		// With a forward, the model attribute is exposed to view.do as a request attribute, so the
		// normal view page renders with balanceApprove set.
		model.addAttribute("balanceApprove", "true");
		return "forward:/rtnorderapply/view.do";
	}
	
	/**
	 * 余额审批
	 * @param id
	 * @return
	 */
	@RequestMapping(value="/balanceApprove.do", method=RequestMethod.POST)
	@ResponseBody
	public Result balanceApprove(@RequestParam(value="id", required=false) String id) {
		// The full order is loaded only to check that it exists. A missing order raises error
		// 3061.
		OrderApply order = this.service.getOrderApply(id);
		if (order == null)//业务单据不存在
			throw new AppException("3061");
		
		// The current employee is passed so the service can record who approved the balance.
		this.service.updateBalanceApprove(id, this.getCurrentEmployee());
		return this.getSuccessResult(null);
	}
	
	/**
	 * 反审批处理
	 * 
	 * @param id
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/unApprove.do", method = RequestMethod.POST)
	public @ResponseBody
	Result unApprove_do(@RequestParam(value = "id", required = false) String id, HttpServletRequest request, Model model) {

		OrderApply order = this.service.getOrderApply(id);
		Employee me = this.getCurrentEmployee();
		if (order == null)// 业务单据不存在
			throw new AppException("3061");
		// Only the supplier side may reverse an approval. After the stored reversal,
		// ActivityHandler is submitted the order together with its state.
		this.assertOrderBelongMySupplier(order, me);
		
		//反审批
		this.service.updateUnApprove(id);
		//按订单状态提交活动处理
		ActivityHandler.submit(order,order.getState());
		return this.getSuccessResult(null);
	}
	
	@RequestMapping(value="/ordersExportExcel.do",method= {RequestMethod.GET,RequestMethod.POST})
	public void exportExcel(@ModelAttribute("condition") OrderApplyCondition con,HttpServletRequest request, Model model, HttpServletResponse response) throws Exception {
		// Page 1 with a size of 9999 makes the approval query return up to 9999 orders in one
		// page. Any further matches are left out of the export.
		con.setPageno(1);
		con.setPageSize(9999);
		// This reuses the approval-list handler, which forces the return nature and leaves the
		// page in the model under orderApplys.
		approves(con, model);
		List<OrderApply> orderApplys = ((Page<OrderApply>) model.asMap().get("orderApplys")).getList();
		
		//订单导出
		this.service.loadingOrderApply(orderApplys);
		
		// Export files are written under orderExcel in the upload path, and the folder is created
		// on first use.
		File dir = new File(StringUtils.getUploadPath() + "orderExcel");
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The file name is the current partner's number plus the current time in milliseconds.
		this.excels(orderApplys, dir.getPath(), getCurrentEmployee().getCurrentPartner().getNo()+"-"+System.currentTimeMillis()+".xls", this.getCurrentEmployee(), response);
	}
	@Override
	public void excels(List<OrderApply> orders,String path,String name,Employee em,HttpServletResponse response) throws IOException {
		File excelFile = new File(path+"\\"+name);//目标文件
		HttpServletRequest request =((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// The template workbook from the web application's resource folder is copied first, so the
		// header row and layout come from it and data starts below.
		FileUtils.copyFile(new File(request.getServletContext().getRealPath("/")+"resource/orderrtn/ordersNew.xls"), excelFile);
		FileInputStream fileInputStream = null;
        HSSFWorkbook wb = null;
        FileOutputStream fileOutputStream=null;
		try {
			fileInputStream = new FileInputStream(excelFile.getPath());
			
			 // 利用文件流来创建excel的模板实例
            wb = new HSSFWorkbook(fileInputStream);
            // 获取第一个sheet页
            HSSFSheet sheet = wb.getSheetAt(0);
            // Each map is one sheet row keyed by column index. Columns missing from the map get no
            // cell.
            List<Map<Integer,String>> rowDatas = new ArrayList<>();
    		// There is one row per order item, and the order's header fields repeat on each row.
    		// The customer is looked up once per order.
    		for(OrderApply orderApply:orders) {
    			Customer customer=_getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
    			for(OrderApplyItem orderApplyItem:orderApply.getOrderApplyItems()) {
    				Map<Integer,String> rowData = new HashMap<>();
    				rowData.put(0,DateUtils.formartDate2(orderApply.getDt(),"yyyy-MM-dd"));
    				rowData.put(1,orderApply.getNo());
    				// The applyer code and name are each written twice, to columns 6 and 8 and to
    				// columns 7 and 9.
    				rowData.put(6,customer.getApplyerCode());
    				rowData.put(7,customer.getApplyerName());
    				rowData.put(8,customer.getApplyerCode());
    				rowData.put(9,customer.getApplyerName());
    				rowData.put(15,orderApply.getShippingAddress());
    				rowData.put(16,orderApply.getContacts());
    				rowData.put(17,orderApply.getPhone());
    				rowData.put(19,orderApply.getSettlementModeName());
    				// The product number and name are resolved from the cache by the item's
    				// product id.
    				rowData.put(32,Cache.getProductNo(orderApplyItem.getProductId()));
    				rowData.put(33,Cache.getProductName(orderApplyItem.getProductId()));
    				rowData.put(34,orderApplyItem.getUnitName());
    				rowData.put(35,String.valueOf(orderApplyItem.getActQuantity()));
    				rowData.put(39,String.valueOf(orderApplyItem.getPrice()));
    				// The amount is price times actual quantity, for example 12.5 × 4 gives 50.0.
    				// A null quantity leaves the cell empty instead of computing.
    				rowData.put(40,orderApplyItem.getActQuantity() == null ? "" : String.valueOf(orderApplyItem.getPrice()*orderApplyItem.getActQuantity()));
    				rowDatas.add(rowData);
    			}
    		}
    		for (int i = 0; i <rowDatas.size() ; i++) {
                //第一行是标题,所以从第二行开始
                Map<Integer,String>  rowData = rowDatas.get(i);
                HSSFRow row = sheet.createRow(i + 1);
                // Only the columns present in the map get cells, and every value is written as
                // text.
                for (Integer column: rowData.keySet()) {
                    HSSFCell cell = row.createCell(column);
                    cell.setCellValue(rowData.get(column));
                }
            }
    		// The filled workbook overwrites the copied file, and that file is then streamed to
    		// the response.
    		fileOutputStream=new FileOutputStream(excelFile.getPath());
    		wb.write(fileOutputStream);
    		ExcelUtil.download(excelFile.getPath(), response);
		} catch(Exception e) {
			// Failures inside the try block are printed and not rethrown. Only IO errors from the
			// copy above or from the closes below leave the method.
			e.printStackTrace();
		}
		finally {
			// The input stream, workbook and output stream are each closed only if they were
			// opened, whether or not the export succeeded.
			if(fileInputStream!=null) {
				 fileInputStream.close();
			}
			if(wb!=null) {
				wb.close();
			}
			if(fileOutputStream!=null) {
				fileOutputStream.close();
			}
		}
	}
}
