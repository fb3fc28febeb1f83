/*
 * Spring MVC controller for return orders that reuses the OrderApplyController flow, fixing the
 * order nature to the return value and narrowing access to orders whose applyer or supplier is the
 * current partner. The GET pages load an order and resolve the contract in force at the order
 * date, or now for an unsaved order. They price products with price adjustments and the customer's
 * precision, then hand JSON and contract totals to templates under orderrtn/. The POST submit
 * repeats those checks and calculations on the posted order. On approval it assigns a number,
 * saves the order, may trigger EAS document generation and records an audit entry.
 */
package com.garlalin.crm.orderrtn;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyController;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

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
 * Every handler is mapped under /rtnorderapply; the list, approve-submit and delete handlers only
 * set the return nature or change the view, then defer to the parent.
 */
@Controller
@RequestMapping("/rtnorderapply")
public class RtnOrderApplyController extends OrderApplyController {
	@Override
	@ModelAttribute
	public void initNames(Model model) {
		// Because the method is a @ModelAttribute, it runs before every handler here, so each page
		// gets this title.
		model.addAttribute("_title", "退货");
	}

	@Override
	protected OrderApply loadOrderApply(String id, Model model) {
		// The parent does the loading; this override only adds the partner check below.
		OrderApply orderApply = super.loadOrderApply(id, model);
		String partnerId = String.valueOf(getCurrentEmployee().getCurrentPartner().getId());
		// The check runs only when an id was given, so a new order passes. Both ids go through
		// String.valueOf, so a null applyer or supplier id becomes the text "null" and never
		// matches.
		if (StringUtils.isNotEmpty(id) && !partnerId.equals(String.valueOf(orderApply.getApplyerId())) && !partnerId.equals(String.valueOf(orderApply.getSupplierId()))) {
			throw new SecurityException();
		}
		return orderApply;
	}

	@Override
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false)String id, Model model){
		OrderApply orderApply = this.loadOrderApply(id, model);
		// A saved order is priced at its own date; an order without a date is priced as of now.
		Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		List<OrderProduct> products = null;
		// A draft is recalculated from the current product list and prices, while a submitted
		// order shows the products stored with it.
		if(orderApply.isDraft()){
			products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
			this.fillQuantityToProducts(orderApply, products);
			Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			this.calculateProductPrices(contract, products, details, customer.getPrecision());
			this.calculateOrderMoney(orderApply, products, customer.getPrecision());
			Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
			// The order's own id is passed along with the applyer and contract number; the result
			// is also stored on the order before the return money is computed.
			Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
			orderApply.setRetunsFullyMoney(contractFullyMoney);
			this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		}else{
			products = this.getProducts(orderApply);
		}
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contract", contract);
		// Uses the raw request id, which may be absent when no order was named.
		model.addAttribute("auditInfos",auditService.find(id));
		return "orderrtn/view.ftl";
	}

	@Override
	@RequestMapping("/applys.do")
	public String applys(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// The nature is forced here, so the parent's list query covers return orders whatever the
		// request sent.
		con.setNature(TCBJEnum.OrderNature.rtn.getValue());
		super.applys(con, model);
		return "orderrtn/applys.ftl";
	}

	@Override
	@RequestMapping("/approves.do")
	public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		con.setNature(TCBJEnum.OrderNature.rtn.getValue());
		super.approves(con, model);
		return "orderrtn/approves.ftl";
	}
	/**
	 * 订单申请与编辑
	 */
	@Override
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false)String id, Model model, HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = loadOrderApply(id, model);
		// Nature and applyer are overwritten before the ownership assertion, so the request cannot
		// choose another applyer.
		orderApply.setNature(TCBJEnum.OrderNature.rtn.getValue());
		orderApply.setApplyerId(me.getCurrentPartner().getId());
		assertOrderBelongMyPartner(orderApply, me);
		this.fillSupplierInOrderApply(orderApply, request);
		Date regularDt = (orderApply.getDt() == null) ? DateUtils.now():orderApply.getDt();
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// A contract number the order already has is kept; only an empty one is filled from the
		// contract found for the date.
		if(contract != null && StringUtils.isEmpty(orderApply.getContractNo())){
			orderApply.setContractNo(contract.getPactNo());
		}

		List<PactMain> contracts = this.getPactMains(orderApply.getApplyerId(), orderApply.getSupplierId());
		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		model.addAttribute("addresses", JSON.toJSONString(customer.getAddresses()));
		// Editable defaults are bound only for a new order, while the non-editable fields are
		// refreshed on every load.
		if(orderApply.isNew())orderApply.bindEditData(customer, me);
		orderApply.bindCannotEditData(customer, me);
		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		this.fillQuantityToProducts(orderApply, products);
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.calculateProductPrices(contract, products, details, customer.getPrecision());
		// Stocks are computed with no order id here; the approve page passes the order's id
		// instead.
		this.calculateRtnProductStocks(products, orderApply.getApplyerId(), null);
		this.calculateOrderMoney(orderApply,products, customer.getPrecision());
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
		List<AuditInfo> auditInfos = auditService.find(orderApply.getId());

		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("auditInfos", auditInfos);
		model.addAttribute("contracts", JSON.toJSONString(contracts));
		model.addAttribute("contractTotalMoney", contractTotalMoney);
		model.addAttribute("contractFullyMoney", contractFullyMoney);
		model.addAttribute("customer", customer);

		return "orderrtn/apply.ftl";
	}

	//获取某个合同的订单总金额与退货合计金额
	@RequestMapping(value="/getContractMoney.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getContractMoney(String id, String applyerId, String supplierId,
			String contractNo, Model model){
		// The posted applyerId is replaced by the current partner's id, so totals are only ever
		// computed for the caller's own orders.
		applyerId = getCurrentEmployee().getCurrentPartner().getId();
		Double contractTotalMoney = this.calculateContractOrdersMoney(applyerId, contractNo);
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(applyerId, contractNo, id);
		// The client reads the result by position: index 0 is the contract's order total, index 1
		// the return total.
		Double[] contractMoney = {contractTotalMoney, contractFullyMoney};
		return this.getSuccessResult(contractMoney);
	}

	/**
	 * 退货申请或审核
	 */
	@Override
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request) {

		// The nature is set before fillInitData and the checks, so the rest of the method treats
		// the posted order as a return.
		orderApply.setNature(TCBJEnum.OrderNature.rtn.getValue());
		Employee me = getCurrentEmployee();

		orderApply.fillInitData(me);
		this.assertOrderBelongMyPartner(orderApply, me);

		Date regularDt = (orderApply.getDt() == null) ? DateUtils.now():orderApply.getDt();
		PactMain contract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.assertContractIsExsit(contract);

		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		orderApply.bindCannotEditData(customer, me);
		// A blank salesman or the literal text "null" in any case or padding, for example " NULL
		// ", is replaced by the customer's city manager id.
		if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null"))
			orderApply.setSalesman(customer.getCityManagerId());

		OrderApply oldOrderApply = null;
		if(StringUtils.isNotEmpty(orderApply.getId())){ //更新的申请
			oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
			assertOrderExist(oldOrderApply);
			assertOrderBelongMyPartner(oldOrderApply, me);
			// For an update of a non-draft order, state, number and date come from the stored
			// order, so the client cannot change them.
			if(!oldOrderApply.isDraft()){
				orderApply.setState(oldOrderApply.getState());
				orderApply.setNo(oldOrderApply.getNo());
				orderApply.setDt(oldOrderApply.getDt());
			}
		}

		Partner applyer = this.assertOrderApplyerIsEffective(orderApply.getApplyerId());
		this.assertOrderSupplierIsEffective(orderApply.getSupplierId());

		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		// The product check is skipped when the stored order is in the approved-not-passed state.
		if(oldOrderApply == null || !oldOrderApply.isApprovedNotPass()) this.assertOrderProduct(orderApply, products);
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.assertProductPrices(orderApply, contract, products, details, customer.getPrecision());
		this.calculateOrderMoney(orderApply, customer.getPrecision());
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
		this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		if(orderApply.isToApprove()){
			if(StringUtils.isEmpty(orderApply.getNo())){
				// Nature was set to the return value above, so this yields "01" only if that value
				// equals the buy value, and "02" otherwise.
				String type = orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())?"01":"02";
				// The number is issued only once, on the first submission for approval; the date
				// is then reset to now and the contract number taken from the contract found
				// earlier.
				orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
				orderApply.setDt(DateUtils.now());
				orderApply.setContractNo(contract.getPactNo());
			}
			// Any submission for approval ends in the approve state, whether or not a number was
			// just issued.
			orderApply.setState(TCBJEnum.AuditState.approve.getValue());
		}

		// Each item gets its initial data from the current employee before saving.
		for(OrderApplyItem item : orderApply.getOrderApplyItems()){
			item.fillInitData(me);
		}
		//标记落库之后是否触发生成EAS单据
		boolean trigger = false;
		// EAS generation is flagged only for approval submissions whose supplier is an org.
		if (orderApply.isToApprove()) {
			Partner supplier = partnerService.getSimplePartner(orderApply.getSupplierId());
			if (supplier.isOrg())
				trigger = true;
		}
		// The flag goes to the save call, and triggerEAS runs afterwards, so it uses the id of the
		// order as saved.
		service.saveOrUpdateOrderApply(orderApply, trigger);
		if (trigger)
			service.triggerEAS(orderApply.getId());

		// The audit entry records the state after the change above, together with the order's
		// remark and the current employee.
		if(orderApply.isToAudit() || orderApply.isToApprove()){
			AuditInfo auditInfo = new AuditInfo(orderApply.getId(),"OrderApply",orderApply.getState(),orderApply.getRemark(),me.getId(), DateUtils.now());
			auditService.add(auditInfo);
		}
		return getSuccessResult(null);
	}



	//供应商确认页面
	@Override
	@RequestMapping(value = "/approve.do", method = RequestMethod.GET)
	public String approve(@RequestParam(value = "id", required = true)String id, Model model) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = this.loadOrderApply(id, model);
		this.assertOrderBelongMySupplier(orderApply, me);
		Customer customer = this._getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		Date regularDt = (orderApply.getDt() == null) ? DateUtils.now():orderApply.getDt();

		// With no transport code, three days are used. For an order dated the 1st, the predicted
		// arrival date is the one three days after it.
		int days = (customer.getTransportOnlineCode() == null) ? 3 : customer.getTransportOnlineCode().intValue();
		orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));

		List<OrderProduct> products = this.getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		this.fillQuantityToProducts(orderApply, products);

		// Two contracts are used: the one in force at the order date sets product prices, while
		// the one named by the order's contract number feeds the return money calculation.
		PactMain priceContract = this.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		PactMain contract = this.getPactMain(orderApply.getSupplierId(), orderApply.getContractNo());
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		this.calculateProductPrices(priceContract, products, details, customer.getPrecision());
		// Unlike the apply page, the order's own id is passed when computing stocks.
		this.calculateRtnProductStocks(products, orderApply.getApplyerId(), orderApply.getId());
		this.calculateOrderMoney(orderApply, products, customer.getPrecision());
		Double contractTotalMoney = this.calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
		Double contractFullyMoney = this.calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
		this.calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());

		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contractTotalMoney", contractTotalMoney);
		model.addAttribute("contractFullyMoney", contractFullyMoney);
		model.addAttribute("customer", customer);
		return "orderrtn/approve.ftl";
	}
	/**
	 * 供应商确认提交，按退货性质交由父类处理
	 */
	@Override
	@RequestMapping(value = "/approve.do", method = RequestMethod.POST)
	@ResponseBody
	public Result approve_do(@Valid @RequestBody OrderApply order,
			BindingResult errors, HttpServletRequest request) {
		// The nature is fixed before the parent's approval logic runs, so the submission is
		// handled as a return.
		order.setNature(TCBJEnum.OrderNature.rtn.getValue());
		return super.approve_do(order, errors, request);
	}


	/**
	 * 终端删除草稿
	 */
	@Override
	@RequestMapping("/del.do")
	public String del(@RequestParam(value="id",required = false)String id, Model model) {
		// After the parent deletes the draft, the user is redirected to the list with
		// conscope=session.
		super.del(id, model);
		return "redirect:applys.do?conscope=session";
	}


}
