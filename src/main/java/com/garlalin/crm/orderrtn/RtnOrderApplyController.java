/*
 * Handles the web endpoints for return orders. A partner drafts or submits a return application,
 * and the supplier side approves it, either in one step or through a balance-approval step that
 * spreads a rebate amount across the items as discounts. Related pages export Excel sheets, show
 * yearly return-quota reports, and maintain opening-quota and quota-change records. Many handlers
 * follow one path: load the order, look up the dated contract, customer, products and price
 * adjustments, compute prices and totals, fetch quota figures, and run them through
 * newCalculateRtnOrderMoney. The quota source and approval state depend on a flag read from the
 * Rtn_Order_Apply parameter list for the current partner's organization.
 */
package com.garlalin.crm.orderrtn;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderRtnMountChange;
import com.garlalin.crm.entity.OrderRtnStart;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyController;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.Log;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * Registers under /rtnorderapply and reuses the inherited services (service, auditService,
 * priceAdjustService, stockService, orderNoService) and helpers. It overrides several base
 * handlers so that orders are marked with the rtn nature and rendered with the orderrtn templates.
 */
@Controller
@RequestMapping("/rtnorderapply")
public class RtnOrderApplyController  extends OrderApplyController{
	
	@Autowired
	private PassProductService passProductService;
	
	/**
	 * Spring injects a proxy that resolves to the request being handled, so sessionProducts,
	 * approve, rtnView and balanceApprove read the parameters and session of the current call.
	 * Handlers that declare their own request parameter use that parameter instead.
	 */
	@Autowired
	private HttpServletRequest request;
	
	@Override
	@ModelAttribute
	public void initNames(Model model) {
		model.addAttribute("_title", "退货");
	}
	
	/**
	 * Adds an ownership check to the inherited loader. For an existing order (non-empty id), the
	 * current partner's id, compared as a string, must equal the applyer or the supplier id,
	 * otherwise a SecurityException stops the request. With an empty id no check runs, and the
	 * caller gets whatever the base loader returns.
	 */
	@Override
	protected OrderApply loadOrderApply(String id, Model model) {
		OrderApply orderApply = super.loadOrderApply(id, model);
		String partnerId = String.valueOf(getCurrentEmployee().getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(id) && !partnerId.equals(String.valueOf(orderApply.getApplyerId())) && !partnerId.equals(String.valueOf(orderApply.getSupplierId()))) {
			throw new SecurityException();
		}
		return orderApply;
	}
	
	@Override
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id, Model model) {
		OrderApply orderApply = loadOrderApply(id, model);
		// An order without a date is priced against the contract and price adjustments valid
		// today; a dated order uses its own date for both lookups.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		
		List<OrderProduct> products = null;
		// For a draft, the page recomputes products, prices, totals and the contract-based return
		// amounts from current data. For any other state it shows the product lines stored with
		// the order.
		if (orderApply.isDraft()) {
			//获取草稿单产品
			products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
			fillQuantityToProducts(orderApply, products);
			Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			//计算产品价格
			List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			calculateProductPrices(contract, products, details, customer.getPrecision());
			//计算订单金额
			calculateOrderMoney(orderApply, products, customer.getPrecision());
			//根据合同号计算合同在平台的订单数据
			Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
			//计算满足返利的退货金额
			Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
			orderApply.setRetunsFullyMoney(contractFullyMoney);
			//计算订单实际退货金额
			calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		} else {
			products = getProducts(orderApply);
		}
		// Products reach the template as a fastjson string, not as a list.
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contract", contract);
		model.addAttribute("auditInfos", auditService.find(id));
		return "orderrtn/view.ftl";
	}
	
	@Override
	@RequestMapping("/applys.do")
	public String applys(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// Restricts the inherited list query to the rtn nature before it runs.
		con.setNature(TCBJEnum.OrderNature.rtn.getValue());
		super.applys(con, model);
		return "orderrtn/applys.ftl";
	}
	
	@Override
	@RequestMapping("/approves.do")
	public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		// Same restriction as applys, for the approver's list.
		con.setNature(TCBJEnum.OrderNature.rtn.getValue());
		super.approves(con, model);
		return "orderrtn/approves.ftl";
	}
	
	/**
	 * Builds the return application form. The order is set to the rtn nature and to the current
	 * partner as applyer before the ownership assertion. Supplier, contract, customer data, priced
	 * products with stock, totals and quota figures are then filled in that order, because each
	 * step reads ids, the contract number or quantities set by the earlier ones. Products matching
	 * the return rules or past their give-date limit are flagged and stored in the session for
	 * exportExcel.
	 */
	@Override
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model,HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		// 填充初始化数据
		OrderApply orderApply = loadOrderApply(id, model);
		orderApply.setNature(TCBJEnum.OrderNature.rtn.getValue());
		orderApply.setApplyerId(me.getCurrentPartner().getId()); //设置申请者
		assertOrderBelongMyPartner(orderApply, me);
		
		//设置供应商
		fillSupplierInOrderApply(orderApply, request);
		
		//获取退货合同
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// A contract number already on the order is kept; only an empty one is filled from the
		// contract valid at regularDt.
		if(contract != null && (StringUtils.isEmpty(orderApply.getContractNo()))){
			orderApply.setContractNo(contract.getPactNo());
		}
		//获取退货合同用于显示
		List<PactMain> contracts = getPactMains(orderApply.getApplyerId(), orderApply.getSupplierId());
		//填充用户数据
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		//常用收货地址
		model.addAttribute("addresses", JSON.toJSONString(customer.getAddresses()));
		// Editable defaults come from the customer only for a new order, so a saved draft keeps
		// its entered values. The non-editable fields are refreshed on every load.
		if(orderApply.isNew()){
			orderApply.bindEditData(customer, me);
		}
		orderApply.bindCannotEditData(customer, me);
		//获取产品列表
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		//填充草稿单中的商品数量
		fillQuantityToProducts(orderApply, products);
		//获取退货价格冲差
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		//计算产品价格
		calculateProductPrices(contract, products, details, customer.getPrecision());
		 //获得退货商品库存
		calculateRtnProductStocks(products, orderApply.getApplyerId(),null);
		//计算订单金额
		calculateOrderMoney(orderApply, products, customer.getPrecision());
		//获取审批信息
		List<AuditInfo> auditInfos = auditService.find(orderApply.getId());
		
		//计算退货信息
		Map<String, Object> rtnInfo = new HashMap<String, Object>();
		// tag becomes true when any entry of the Rtn_Order_Apply list has value Y and a
		// description equal to the current partner's organization id; every entry is checked, with
		// no early exit. When true, service.getRtnOrderInfo fills rtnInfo in place; otherwise
		// getRtnOrderInfo queries the report and marks a failed lookup with status e.
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(me.getCurrentPartner().getId());
		}

		// This must come after calculateOrderMoney because it reads the order total. It writes the
		// fully covered, over-quota and returned amounts onto orderApply before the template reads
		// them.
		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);

		//返回退货信息
		model.addAttribute("rtnOrderReport", rtnInfo);
		
		
		List<ParameterItem> dispositionList = Cache.getParameterList("expiredProduct");

		// productNos holds one random key per flagged product, and ProductMap maps those keys to
		// the products. ProductMapNew maps every product that has a number by that number. Random
		// keys let one product appear twice, once for a rule match and once for the expiry check.
		Set<String> productNos =new HashSet<String>();
		Hashtable<String, OrderProduct> ProductMap = new Hashtable<String, OrderProduct>();
		Hashtable<String, OrderProduct> ProductMapNew = new Hashtable<String, OrderProduct>();

		// The rule configuration is a single string searched with contains, so the code looks for
		// entries shaped #productNo#batch#, with the batch trimmed and lower-cased.
		String rtnRuleConf = service.rtnRuleConf(me);

		model.addAttribute("rtnRuleConf", rtnRuleConf);

		for (OrderProduct item : products) {
			// 根据商品编号,批次号 查询是否在配置内
			if (Beans.isNotEmpty(item.getNo())) {
				ProductMapNew.put(item.getNo(), item);

				// Example: product P01 with batch " AB12 " gives the key #P01#ab12#, and a null
				// batch gives #P01##. Only the batch is lower-cased, so the product number must
				// match its case exactly.
				String batch = item.getBatchNum() == null?"":item.getBatchNum().toString().trim();
				batch = batch.toLowerCase();
				String rtnRules = new StringBuilder().append("#").append(item.getNo()).append("#").append(batch).append("#").toString();
				if (rtnRuleConf.contains(rtnRules)) {
					// The key is the first 15 hex digits of a random UUID with its hyphens
					// removed; it only identifies the entry for the later export request.
					String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
					productNos.add(uuid);
					ProductMap.put(uuid, item);
				}

			}
			//对于保质期数据为空的,直接跳过,不进行保质期的判断
			if(Beans.isEmpty(item.getGiveDate()))
				continue;
			// The product's give date is parsed with the yyyy-MM-dd pattern before it is compared
			// with the expiredProduct settings.
			Date giveDate=DateUtils.formDate(item.getGiveDate(), "yyyy-MM-dd");
			//给保质期与系统配置作判断.
			if(checkGiveDateIsOutOfDate(giveDate,dispositionList,item.getBatchNum())){
				String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
				productNos.add(uuid);
				ProductMap.put(uuid, item);
			}
		}

		// The count and keys go to the page, and the two maps go to the session under PassProduct
		// and PassProductNew, replacing earlier ones. The exportExcel handler reads them back in a
		// later request under these names.
		int number = productNos.size();
		request.getSession().setAttribute("PassProduct", ProductMap);
		request.getSession().setAttribute("PassProductNew", ProductMapNew);
		model.addAttribute("number", number);
		model.addAttribute("productNos", productNos);
		
		
		model.addAttribute("applyerId", orderApply.getApplyerId());
		model.addAttribute("supplierId", orderApply.getSupplierId());
		model.addAttribute("source", orderApply.getSource());
		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("auditInfos", auditInfos);
		model.addAttribute("contracts", JSON.toJSONString(contracts));
		model.addAttribute("customer", customer);
		return "orderrtn/apply.ftl";
	}
	/**
	 *  这是一个关于给保质期与系统配置做判断的方法
	 * @param giveDate:保质期
	 * @param dispositionList: 配置
	 * @param batch 批次号
	 * @return true为 保质期加上配置天数后早于现在的时间，false 为未过期
	 */
	private boolean checkGiveDateIsOutOfDate(Date giveDate,List<ParameterItem> dispositionList,String batch){
		// The default limit is the first expiredProduct entry described maxDate. It is replaced by
		// the first entry whose description matches the batch case-insensitively, either its first
		// six characters (batch longer than six) or the whole batch. The chosen value is a number
		// of days added to the give date, and the item is out of date once the current time passes
		// that point. Example: batch ab1234xyz matches an entry described AB1234; with value 30
		// and a give date 31 days ago the method returns true.
		if(Beans.isNotEmpty(giveDate)){
			ParameterItem par = null;
			//保质期配置
			for (ParameterItem parameterItem : dispositionList) {
				if("maxDate".equals(parameterItem.getDescription())){
					par = parameterItem;
					break;
				}
			}
			//批次号配置
			for (ParameterItem parameterItem : dispositionList) {
				String desc = parameterItem.getDescription();
				// Both tests sit in one loop, so the first entry in list order that matches either
				// way wins. A null batch skips the prefix test, and equalsIgnoreCase(null) is
				// false.
				if(batch!=null && batch.length()>6 && desc.equalsIgnoreCase(batch.substring(0, 6))){
					par = parameterItem;
					break;
				}
				if(desc.equalsIgnoreCase(batch)){
					par = parameterItem;
					break;
				}
			}

			long currenDateTime =System.currentTimeMillis();

			long tempDate = giveDate.getTime();

			// With an empty settings list no days are added, and the give date itself is the
			// limit.
			if(dispositionList.size()>0){
				int dayNum = Integer.parseInt(par.getVal());
				tempDate = DateUtils.getDateAfter(giveDate, dayNum).getTime();
			}


			if(currenDateTime>tempDate){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	@RequestMapping(value = "/getContractMoney.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getContractMoney(String id, String applyerId, String supplierId, String contractNo,  Model model) {
		// The applyer id from the request is replaced by the current partner's id, so the figures
		// are always computed for the caller's own partner.
		applyerId = getCurrentEmployee().getCurrentPartner().getId();
		//根据合同号计算合同在平台的订单数据
		Double contractTotalMoney = calculateContractOrdersMoney(applyerId, contractNo);
		//计算满足返利的退货金额
		Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(applyerId, contractNo, id);

		// Index 0 holds the contract's order total and index 1 the return amount that qualifies
		// for rebate; the page reads them by position.
		Double contractMoney[] = new Double[2];
		contractMoney[0] = contractTotalMoney;
		contractMoney[1] = contractFullyMoney;
		return getSuccessResult(contractMoney);
	}
	
	/**
	 * Saves or submits a return application. After the ownership and contract checks it fills
	 * customer data and the salesman; an existing order must still exist and belong to the
	 * partner. Prices from the page are compared with server prices. On submission, flagged items
	 * are moved out, duplicate lines merged, totals and quota amounts computed, and a number
	 * assigned; everything is then saved with an audit entry.
	 */
	@Override
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors,HttpServletRequest request, Model model) {
		orderApply.setNature(TCBJEnum.OrderNature.rtn.getValue());
		Employee me = getCurrentEmployee();
		// 填充初始化数据
		orderApply.fillInitData(me);
		// 判断是否是自己的新单，或者修改自己的产品
		assertOrderBelongMyPartner(orderApply, me);

		//获取退货合同
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		assertContractIsExsit(contract);
		
		//填充用户数据
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		orderApply.bindCannotEditData(customer, me);
		
		// A salesman that is empty or the text null, in any letter case and with surrounding
		// spaces, is replaced by the customer's city manager id.
		if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null")) {
			orderApply.setSalesman(customer.getCityManagerId());
		}
		OrderApply oldOrderApply = null;
		if (StringUtils.isNotEmpty(orderApply.getId())) {
			/** 非驳回单据检查 **/
			oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
			assertOrderExist(oldOrderApply);
			assertOrderBelongMyPartner(oldOrderApply, me);
			// For a non-draft order, the state, number and date are copied from the stored record,
			// so the request body cannot change them.
			if (!oldOrderApply.isDraft()) {
				orderApply.setState(oldOrderApply.getState());
				orderApply.setNo(oldOrderApply.getNo());
				orderApply.setDt(oldOrderApply.getDt());
			}
		}
		Partner applyer = assertOrderApplyerIsEffective(orderApply.getApplyerId());//验证提交单据申请人
		assertOrderSupplierIsEffective(orderApply.getSupplierId());//验证提交单据供应商
		//获取产品列表
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		/** 产品信息检查 **/
		if (oldOrderApply == null || !oldOrderApply.isApprovedNotPass()) {
			assertOrderProduct(orderApply, products);
		}
		List<PrAdjdetail> details=null;
		//获取退货价格冲差
			details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		/** 产品价格检查 **/
		//判断传过来的数据中商品的价格是否与系统中查询到的价格相同.
		assertProductPrices(orderApply, contract, products, details, customer.getPrecision());

		//赋值单据时间，时间由服务器获取
		orderApply.setDt(new Date());
		//单据状态为上报时，将配置中的商品条码从该单据中移除，存入新单据. 此变量用于存放移动出来的订单项列表.
		List<OrderApplyItem> forRemoveItem=null;
		// Only a submission (isToApprove) moves items into forRemoveItem and removes them from the
		// order, namely those matching the return rules or past the give-date limit. A plain save
		// moves nothing. Moving happens before merging, so a flagged line never joins a kept one.
		if(orderApply.isToApprove()){
			forRemoveItem = getMoveItemAndRemoe(orderApply,me);
		}else{
			forRemoveItem=new ArrayList<OrderApplyItem>();
		}
		
		List<OrderApplyItem> orderApplyItems=orderApply.getOrderApplyItems();
		// Lines with the same product number merge into the first one by adding quantities, and
		// the other fields of later lines, such as batch, are dropped. Example: P01 quantity 3 and
		// P01 quantity 5 become one P01 line of 8. The rebuilt list follows HashMap key order, not
		// submission order, and lines with a null number share the null key.
		HashMap<String, OrderApplyItem> map_orderApply = new HashMap<String, OrderApplyItem>();
		for(OrderApplyItem item:orderApplyItems) {
			if(map_orderApply.get(item.getNo())!=null) {
				OrderApplyItem orderApplyItem=map_orderApply.get(item.getNo());
				Double quantity=orderApplyItem.getQuantity();
				orderApplyItem.setQuantity(quantity+item.getQuantity());
			}else {
				map_orderApply.put(item.getNo(), item);
			}
		}
		ArrayList<OrderApplyItem> list_orderApply=new ArrayList<OrderApplyItem>();
		for(Object object:map_orderApply.keySet().toArray()) {
			list_orderApply.add(map_orderApply.get(object));
		}
		orderApply.setOrderApplyItems(list_orderApply);
		//计算订单金额
		calculateOrderMoney(orderApply, customer.getPrecision());
		//计算退货信息
		Map<String, Object> rtnInfo = new HashMap<String, Object>();

		// Same Rtn_Order_Apply flag test as in the apply form, for the current partner's
		// organization.
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(me.getCurrentPartner().getId());
		}

		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);
		
		
		//订单上报时生成审核单号
		if (orderApply.isToApprove() && StringUtils.isEmpty(orderApply.getNo())) {
			String type = orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue()) ? "01" : "02";
			orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
			orderApply.setDt(DateUtils.now());
			orderApply.setContractNo(contract.getPactNo()); //设定合同号
		}
		for(OrderApplyItem item : orderApply.getOrderApplyItems()){
			item.fillInitData(me);
		}

		// 保存移出的订单项
		service.saveDelRemoveItem(forRemoveItem);
		// 更新订单数据
		service.saveOrUpdateOrderRtnApply(orderApply, false, forRemoveItem);
		
		//如果订单状态为上报，直接设置主状态为审批
		if(orderApply.isToApprove()){
			service.updateOrderApplyState(orderApply.getId(), TCBJEnum.AuditState.approve.getValue(), me);
		}
		// 添加审核信息
		if (orderApply.isToAudit() || orderApply.isToApprove()) {
			AuditInfo auditInfo = new AuditInfo(orderApply.getId(), "OrderApply", orderApply.getState(), orderApply.getRemark(), me.getId(), DateUtils.now());
			auditService.add(auditInfo);
		}
		return getSuccessResult(null);
	}

	/**
	 * Walks the items with an iterator so matches can be removed in place, and stamps each item
	 * with the order id first. An item moves to the returned list when it has a number and its
	 * #no#batch# key is in a non-empty rule string, or else when its give date is past the
	 * expiredProduct limit. Items without a give date stay. An order with no items yields an empty
	 * list and is left unchanged.
	 */
	private List<OrderApplyItem> getMoveItemAndRemoe(OrderApply orderApply,Employee me) {
		if (Beans.isNotEmpty(orderApply) && orderApply.getOrderApplyItems().size() > 0) {
			
			List<ParameterItem> dispositionList = Cache.getParameterList("expiredProduct");
			Iterator<OrderApplyItem> iter = orderApply.getOrderApplyItems().iterator();
			List<OrderApplyItem> forMoveItem= new ArrayList<OrderApplyItem>();
			String orderApplyId = orderApply.getId();
			String rtnRuleConf = service.rtnRuleConf(me);
			while (iter.hasNext()) {
				OrderApplyItem item = iter.next();
				item.setOrderApplyId(orderApplyId);
				
				if(Beans.isNotEmpty(item.getNo()) && Beans.isNotEmpty(rtnRuleConf)){
					String batch = item.getBatchNum() == null?"":item.getBatchNum().toString().trim();
					batch = batch.toLowerCase();
					if(rtnRuleConf.contains(new StringBuilder().append("#").append(item.getNo()).append("#").append(batch).append("#").toString())){
						forMoveItem.add(item);
						iter.remove();
						continue;
					}
				}
				//对于保质期数据为空的,直接跳过,不进行保质期的判断
				if(Beans.isEmpty(item.getGiveDate()))
					continue;
				//给保质期与系统配置作判断.如果过期,需要将条目移到forMoveItem中.否则不做处理.
				if(checkGiveDateIsOutOfDate(item.getGiveDate(),dispositionList,item.getBatchNum())){
					forMoveItem.add(item);
					iter.remove();
				}
				
			}
			
			return forMoveItem;
		}
		return new ArrayList<>(); 
	}
	
	/**
	 * Builds the supplier's approval page. The expected arrival date is the order date plus the
	 * customer's transport online code in days, or 3 days when that code is null. Prices come from
	 * the contract valid at the order date, while the quota split uses the contract found by the
	 * order's contract number. Stock is computed for this order's id, and the fallback quota
	 * lookup uses the applyer's id rather than the current partner.
	 */
	@Override
	@RequestMapping(value = "/approve.do", method = RequestMethod.GET)
	public String approve(@RequestParam(value = "id", required = true) String id, Model model) {
		Employee me = getCurrentEmployee();
		// 填充初始化数据
		OrderApply orderApply = loadOrderApply(id, model);
		assertOrderBelongMySupplier(orderApply, me); // 判断是否是自己的产品
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());

		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		//查询客户的到货天数
		int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode().intValue();
		orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));
		//获取产品列表
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		fillQuantityToProducts(orderApply, products);
		//获取退货合同及价格冲差
		PactMain priceContract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		PactMain contract = getPactMain(orderApply.getSupplierId(), orderApply.getContractNo());
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(priceContract, products, details, customer.getPrecision());
		//获得退货商品库存
		calculateRtnProductStocks(products, orderApply.getApplyerId(), orderApply.getId());
		//计算订单金额
		calculateOrderMoney(orderApply, products, customer.getPrecision());


		Map<String, Object> rtnInfo = new HashMap<String, Object>();

		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(orderApply.getApplyerId());
		}

		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);
		// With scan=ScanInfo, give dates and batch numbers are blanked before the products reach
		// the page.
		String scan = request.getParameter("scan");
		if(scan != null && scan.equals("ScanInfo")) {
			for(int i=0;i<products.size();i++) {
				OrderProduct orderProduct = products.get(i);
				orderProduct.setGiveDate("");
				orderProduct.setBatchNum("");
			}
		}

		model.addAttribute("rtnOrderReport", rtnInfo);
		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("customer", customer);
		return "orderrtn/approve.ftl";
	}
	
	/**
	 * Records the supplier's decision on a submitted order. A rejection only sets the not-pass
	 * state and writes an audit record. An approval sets state verify when the Rtn_Order_Apply
	 * flag is on for the approver's organization, which is the state balanceApprove requires.
	 * Otherwise it sets cspapprove and also calls triggerEAS.
	 */
	@Override
	@RequestMapping(value = "/approve.do", method = RequestMethod.POST)
	@ResponseBody
	public Result approve_do(@Valid @RequestBody OrderApply order, BindingResult errors, HttpServletRequest request, Model model) {
		order.setNature(TCBJEnum.OrderNature.rtn.getValue());
		Employee me = getCurrentEmployee();
		// Applyer and supplier are copied from the stored order, not taken from the request body.
		OrderApply oldOrderApply = service.getSimpleOrderApply(order.getId());
		assertOrderExist(oldOrderApply);
		assertOrderBelongMySupplier(oldOrderApply, me);
		assertOrderCanApprove(oldOrderApply);
		order.setApplyerId(oldOrderApply.getApplyerId());
		order.setSupplierId(oldOrderApply.getSupplierId());
		//不同意订单
		if (!order.isPass()) {
			service.updateOrderApplyState(order.getId(), TCBJEnum.AuditState.cspapproveNoPass.getValue(), me);
			AuditInfo auditInfo = new AuditInfo();
			auditInfo.setCreateDt(DateUtils.now());
			auditInfo.setCreatorId(me.getId());
			auditInfo.setBusinessId(order.getId());
			auditInfo.setBusinessType("OrderApply");
			auditInfo.setOpinion(TCBJEnum.AuditState.cspapproveNoPass.getValue());
			auditInfo.setRemark(order.getRemark());
			auditService.add(auditInfo);
			return getSuccessResult(null);
		}
		
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		
		
		//如果接收人被停用，则需要报错
		assertApplyerIsValid(order.getApplyerId());
		order.setApproverId(me.getId());
		order.setApproveDt(DateUtils.now());
		if (tag ) {
			 order.setState(TCBJEnum.AuditState.verify.getValue());
		}else {
			  order.setState(TCBJEnum.AuditState.cspapprove.getValue());
		}
		
		stockService.getStorageQuantityByPartner(order.getSupplierId());
		
		Date regularDt = order.getDt() == null ? DateUtils.now() : order.getDt();
		//填充用户数据
		Customer customer = _getCustomer(order.getApplyerId(), order.getSupplierId());
		// The sale distribution is taken from the customer's partner level code at approval time.
		order.setSaleDistribution(customer.getPartnerLevelCode());
		if (StringUtils.isEmpty(order.getSalesman()) || order.getSalesman().trim().toLowerCase().equals("null")) {
			order.setSalesman(customer.getCityManagerId());
		}
		//获取退货合同
		PactMain contract = getPactMain(order.getApplyerId(), order.getSupplierId(), regularDt);
		assertContractIsExsit(contract);
		assertOrderSupplierIsEffective(order.getSupplierId());
		/** 计算订单金额 **/
		calculateOrderMoney(order,customer.getPrecision());
		for(OrderApplyItem item : order.getOrderApplyItems()){
			item.fillInitData(me);
		}
		
		service.approveRtnOrderApply(order);
		if(order.isPass() && !tag){
			service.triggerEAS(order.getId());
		}
		//添加审核信息
		AuditInfo auditInfo = new AuditInfo(order.getId(), "OrderApply", order.getState(), order.getRemark(), me.getId(), DateUtils.now());
		auditInfo.setCreateDt(DateUtils.now());
		auditInfo.setCreatorId(me.getId());
		auditInfo.setBusinessId(order.getId());
		auditInfo.setBusinessType("OrderApply");
		if (tag ) {
			 auditInfo.setOpinion(TCBJEnum.AuditState.verify.getValue());
		}else {
			 auditInfo.setOpinion(TCBJEnum.AuditState.approvePass.getValue());
		}
		auditInfo.setRemark(order.getRemark());
		auditService.add(auditInfo);
		return getSuccessResult(null);
	}
	
	@Override
	@RequestMapping("/del.do")
	public String del(@RequestParam(value = "id", required = false) String id, Model model) {
		// After the inherited delete, returns to the return-order list instead of the base
		// controller's page.
		super.del(id, model);
		return "redirect:applys.do?conscope=session";
	}
	
	
	/**
	 * 方法描述:  退货单导出EXCEL执行方法
	 * @param id
	 * @param response
	 * @returnType void
	 */
	@RequestMapping(value = "/export.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void exportExcel(@RequestParam(value = "id", required = false) String id,String code, HttpServletResponse response, Model model) {
		// Exports one order's lines to Excel. Recalculation happens only for a draft when code is
		// -1; otherwise the stored lines are exported. Any exception, including the
		// SecurityException from loadOrderApply, is rethrown wrapped in AppException.
		try{
			OrderApply orderApply = loadOrderApply(id, model);
			Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
			PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			List<OrderProduct> products = null;
			if (orderApply.isDraft() && "-1".equals(code)) {
				//获取草稿单产品
				products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
				fillQuantityToProducts(orderApply, products);
				Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
				//计算产品价格
				List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
				calculateProductPrices(contract, products, details, customer.getPrecision());
				//计算订单金额
				calculateOrderMoney(orderApply, products, customer.getPrecision());
				//根据合同号计算合同在平台的订单数据
				Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
				//计算满足返利的退货金额
				Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
				orderApply.setRetunsFullyMoney(contractFullyMoney);
				//计算订单实际退货金额
				calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
			} else {
				products = getProducts(orderApply);
			}
			// Only lines of product type PRODUCT are exported, in the column order of titles.
			List<RtnOrderExcel> excels  = converExcel(products);
			String[] titles = {"产品编号","产品名称", "产品规格", "单位", "包装数", "退货单价","币种", "退货数量", "金额","批次号"};
			// An order without a number uses a fixed draft label in the file name, followed by the
			// export time.
			String fileName=orderApply.getNo() == null ?"csp草稿件":orderApply.getNo();
			ExcelUtils.exportExcel("退货单"+fileName+"-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"),"退货明细",titles,excels,response);
		}catch(Exception e){
			throw new AppException("订单退货导出excel出现异常!",e);
		}
	}



	/**
	 * Maps each PRODUCT line to a sheet row object; a null or empty list gives an empty result.
	 * Currency is a fixed label, and the pack quantity comes from the product's min unit.
	 */
	private List<RtnOrderExcel> converExcel(List<OrderProduct> products) {
		List<RtnOrderExcel> rtnProducts = new ArrayList<RtnOrderExcel>();
		if(products!=null && products.size()>0){
			for(OrderProduct product : products){
				if("PRODUCT".equals(product.getProductType())){
					RtnOrderExcel rtnExcel = new RtnOrderExcel();
					rtnExcel.setProductno(product.getNo());
					rtnExcel.setProductName(product.getName());
					rtnExcel.setProductSpec(product.getSpec());
					rtnExcel.setUnitName(product.getUnitName());
					rtnExcel.setPackQty(product.getMinUnit());
					rtnExcel.setRtnPrice(product.getPrice());
					rtnExcel.setCurrencyName("元");
					rtnExcel.setRtnQty(product.getQuantity());
					rtnExcel.setAmount(product.getMoney());
					rtnExcel.setBatchNum(product.getBatchNum());
					rtnProducts.add(rtnExcel);
				}
			}
		}
		return rtnProducts;
	}


	/**
	 * Read-only view of a return order. Quota figures are fetched before the products, and a draft
	 * is recomputed only when code is -1. For orders in state 10 or 7, the shown quantity is
	 * replaced by the actual returned quantity. When the flag is on, a list of return-type options
	 * is built with the order's current type selected; both branches render the same template.
	 */
	@RequestMapping(value = "/rtnView.do", method = RequestMethod.GET)
	public String rtnView(@RequestParam(value = "id", required = false) String id,String code, Model model) {

		OrderApply orderApply = loadOrderApply(id, model);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);

		Employee me = getCurrentEmployee();
		
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}

		Map<String, Object> rtnInfo = new HashMap<String, Object>();
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(orderApply.getApplyerId());
		}

		List<OrderProduct> products = null;
		if (orderApply.isDraft() && "-1".equals(code)) {
			//获取草稿单产品
			products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
			fillQuantityToProducts(orderApply, products);
			Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			//计算产品价格
			List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			calculateProductPrices(contract, products, details, customer.getPrecision());
			//计算订单金额
			calculateOrderMoney(orderApply, products, customer.getPrecision());
			//根据合同号计算合同在平台的订单数据
			Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
			//计算满足返利的退货金额
			Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
			orderApply.setRetunsFullyMoney(contractFullyMoney);
			//计算订单实际退货金额
			calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
		} else {
			products = getProducts(orderApply);
			
		}
		String scan = request.getParameter("scan");
		if (scan != null && scan.equals("ScanInfo")) {
			for (int i = 0; i < products.size(); i++) {
				OrderProduct orderProduct = products.get(i);
				orderProduct.setGiveDate("");
				orderProduct.setBatchNum("");
			}
		}
		//查看页面退回的数量显示实际退货
		if (orderApply.getState().equals("10")
				|| orderApply.getState().equals("7")) {
			for (int i = 0; i < products.size(); i++) {
				OrderProduct orderProduct = products.get(i);
				orderProduct.setQuantity(orderProduct.getActQuantity());
			}
		}
		model.addAttribute("rtnOrderReport", rtnInfo);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contract", contract);
		model.addAttribute("auditInfos", auditService.find(id));

		if (tag) {
			List<ParameterItem> parameter = Cache.getParameterList("Rtn_Order_Type");
			// Option values and labels both come from the parameter descriptions and are
			// concatenated into the markup unchanged.
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < parameter.size(); i++) {
				ParameterItem parameterItem = parameter.get(i);
				if (parameterItem.getDescription().equals(orderApply.getRtnType()) ) {
					stringBuilder.append("<option value=\"" + parameterItem.getDescription() + "\" selected>" + parameterItem.getDescription() + "</option>");
				} else {
					stringBuilder.append("<option value=\"" + parameterItem.getDescription() + "\">" + parameterItem.getDescription() + "</option>");
				}
			}
			model.addAttribute("rtnType", stringBuilder.toString());
			return "orderrtn/view.ftl";
		} else {
			return "orderrtn/view.ftl";
		}

	}
	
	
	/**
	 * Reads a product map stored by the apply form. When the session has none, an empty map is
	 * returned, so lookups just give null. The cast is unchecked because session attributes are
	 * plain objects.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, OrderProduct> sessionProducts(String key) {
		Object val = request.getSession().getAttribute(key);
		return val == null ? new HashMap<String, OrderProduct>() : (Map<String, OrderProduct>) val;
	}
	
	
	/**
	 * Exports the products the page lists as not returnable. nos is a comma-separated list of
	 * keys; each key is looked up first among the random keys in PassProduct, then by product
	 * number in PassProductNew. A product number is exported once even if several keys point to
	 * it. A null nos throws at split.
	 */
	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public Result exportExcel(String applyerId, String supplierId, String nos,  HttpServletResponse response) {
		List<OrderProduct> productList = new ArrayList<OrderProduct>();//excels返回的商品正是众多商品中不予退货的商品
		String[] productNos=nos.split(",");
		HashMap<String,String> map=new HashMap<String,String>();
		for(int i=0;i<productNos.length;i++) {
			OrderProduct product = sessionProducts("PassProduct").get(productNos[i]);
			if(Beans.isEmpty(product)){
				product = sessionProducts("PassProductNew").get(productNos[i]);
			}
			if(!Beans.isEmpty(product) && map.get(product.getNo())==null) {
				// Sets the price formula to a currency label; excels writes getPriceFormulaView in
				// the column headed by that label.
				product.setPriceFormula("元");
				productList.add(product);
				map.put(product.getNo(), product.getNo());
			}
		}

		// The file goes under upload_base_path plus partnerexcel, named after today's date, so
		// exports on the same day reuse one file name.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "partnerexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		excels(productList, dir.getPath(), DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
		return getSuccessResult(null);
	}

	/**
	 * Writes a one-sheet workbook: a header row, then one row per product, with null numbers
	 * written as empty cells. The path joins directory and name with a backslash, and the file is
	 * then sent with ExcelUtil.download. Any failure is only printed, and the method returns true
	 * in every case.
	 */
	private static boolean excels(List<OrderProduct> productList, String path, String name, HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = { "产品编码", "产品名称", "产品规格", "单位", "包装数", "退货单价","元", "退货数量", "金额","批次号","保质期至" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < productList.size(); i++) {
			row = sheet.createRow(i + 1);
			OrderProduct p = productList.get(i);
			String[] vals = { p.getNo(), p.getName(), p.getSpec(), p.getUnitName(), StringUtils.isNotNull(p.getMinUnit()) ? String.valueOf(p.getMinUnit()) : "", StringUtils.isNotNull(p.getPrice()) ? String.valueOf(p.getPrice()) : "",
					p.getPriceFormulaView(), StringUtils.isNotNull(p.getQuantity()) ? String.valueOf(p.getQuantity()) : "", StringUtils.isNotNull(p.getMoney()) ? String.valueOf(p.getMoney()) : "",p.getBatchNum(),p.getGiveDate()};
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		// try-with-resources closes the stream before the download reads the file.
		try {
			try (FileOutputStream fout = new FileOutputStream(path + "\\" + name)) {
				wb.write(fout);
			}
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Pages through the not-returnable products stored for the order id; with no id the page
	 * renders without data. The title replaces the one set by initNames.
	 */
	@RequestMapping(value = "/rtnProductView.do", method = RequestMethod.GET)
	public String rtnProductView(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @RequestParam(value = "id", required = false) String id,  String code,  Model model) {
		if (StringUtils.isNotEmpty(id)) {
			Page page = service.findRtnPassProduct(id, pageno);
			model.addAttribute("page", page);
		}
		model.addAttribute("_title", "不予退货产品");
		return "orderrtn/rtnProductView.ftl";
	}
	
	/**
	 * Employees that are not inner persons are sent to myAnnualReport. Inner staff get report type
	 * 1, using the new report query when the flag is on and the older paged report otherwise.
	 */
	@RequestMapping("/annualReport.do")
	public String annualReport(HttpServletRequest request, Model model, @ModelAttribute("condition") OrderApplyCondition con) {
		Employee em = getCurrentEmployee();
		if(!em.isInnerPerson())
			return myAnnualReport(request,model,con);
		String partnerId = em.getCurrentPartner().getId();
		con.setCurrentPartnerId(partnerId);
		con.setReportType("1");//标识管理端显示
		con.setEmployeeId(em.getId());

		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(em.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		if (tag) {
			//重新查询退货信息
			Page page = service.rtnOrderAnnualReportPageNew(con, tag, null,em);
			model.addAttribute("reports", page);
		} else {
			Page page = service.rtnOrderAnnualReportPage(con);
			model.addAttribute("reports", page);
		}
		model.addAttribute("condition", con);
		return "orderrtn/annualReport.ftl";
	}
	
	/**
	 * Report type 2 marks the query as the partner's own. This path always uses the new query and
	 * passes the flag through.
	 */
	@RequestMapping("/myAnnualReport.do")
	public String myAnnualReport(HttpServletRequest request, Model model, @ModelAttribute("condition") OrderApplyCondition con) {
		Employee me = getCurrentEmployee();
		String partnerId = me.getCurrentPartner().getId();
		con.setCurrentPartnerId(partnerId);
		con.setReportType("2");//标识为我的
		con.setEmployeeId(me.getId());

		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		//直接使用新的公式计算返利
		Page page=service.rtnOrderAnnualReportPageNew(con,tag,null,me);
		model.addAttribute("reports", page);

		model.addAttribute("condition", con);
		return "orderrtn/annualReport.ftl";
	}
	
	@RequestMapping("/listExcle.do")
	public void listExcel(OrderApplyCondition condition, Model model, HttpServletRequest request, HttpServletResponse response) {
		Employee me = getCurrentEmployee();
		condition.setCurrentPartnerId(me.getCurrentPartner().getId());
		condition.setEmployeeId(me.getId());
		// A page size of 9999 puts up to 9999 rows on one page, so page.getList holds the exported
		// rows.
		condition.setPageSize(9999);

		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}

		if (tag) {
			//重新查询退货信息
			condition.setReportType("1");
			Page page = service.rtnOrderAnnualReportPageNew(condition, tag,"excel", me);
			try{
				// titles and props are parallel arrays: column i shows property props[i] of each
				// row.
				String[] titles = { "客户编码", "客户名称", "助记码","大区","区域", "期初退货额度", "本年发货总额","本年可退货额度", "本年已使用退货额度","在途退货额度","本次可用退货额度","期末退货额度","本年退货累计(入退货仓金额)"};
				String[] props = { "cusNo", "cusName", "no","bigAreaName","areaName", "initAmount", "shipTotalAmount", "canReturnAmount", "usedAmount", "onRoadAmount", "canUseAmount","termEndAmount", "accumulate"};
				ExcelUtils.exportExcelNew("退货额度-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:ss"),"退货额度报表",".xls", titles, page.getList(), props, response);
			}catch(Exception e){
				throw new AppException("退货额度报表导出异常!",e);
			}

		} else {
			String[] titles = { "客户编码", "客户名称", "助记码","大区","区域", "期初退货额度", "本年发货总额","本年可退货额度", "本年已使用退货额度","在途退货额度","本次可用退货额度","期末退货额度","本年退货累计(入退货仓金额)"};
			String[] props = { "cusNo", "cusName", "no","bigAreaName","areaName", "initAmount", "shipTotalAmount", "canReturnAmount", "usedAmount", "onRoadAmount", "canUseAmount","termEndAmount", "accumulate"};
			// Without the flag, non-inner users get report type 2 from the paged query, and inner
			// users get a per-customer list from a separate query.
			if (!me.isInnerPerson()) {//CSP
				condition.setReportType("2");
				Page page = service.rtnOrderAnnualReportPage(condition);
				try{
					ExcelUtils.exportExcelNew("退货额度-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:ss"),"退货额度报表",".xls", titles, page.getList(), props, response);
				}catch(Exception e){
					throw new AppException("退货额度报表导出异常!",e);
				}
			} else {//IUS
				List<Map<String, Object>> data = service.getCustomerRtnOrderAnnualReport(condition);
				try{
					ExcelUtils.exportExcelNew("退货额度-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:ss"),"退货额度报表",".xls", titles, data, props, response);
				}catch(Exception e){
					throw new AppException("退货额度报表导出异常!",e);
				}
			}
		}

	}
	
	/**
	 * Validates an uploaded return-order sheet and answers with a JSON result embedded in the
	 * iframe page. With no file, a single message is returned. Rows are checked against the
	 * products between the current partner and its parent partner. Validation messages come first,
	 * then an empty product list is reported as an error, and otherwise the parsed rows are
	 * returned to the form.
	 */
	@Override
	@RequestMapping(value="/importOrder.do",method={RequestMethod.POST,RequestMethod.GET})
	/**
	 * 方法描述:  导入调用方法
	 * @param request
	 * @param model
	 * @return
	 * @returnType String
	 */
	public String importOrder(HttpServletRequest request, Model model) {
		List<IUploadFile> filelist= uploadFile(request,"rtnOrderApply");
		if(filelist.size()<1){
			Map<String, Object> returnData = new HashMap<String, Object>();
			returnData.put("isSuccess", "false");
			List<AdjustStockUtil> msglist= new ArrayList<AdjustStockUtil>();
			msglist.add(new AdjustStockUtil("请选择文件后再上传"));
			returnData.put("data", msglist);
			String rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		//读取文件列
		List<Map> productMaps=service.readExcel(filelist.get(0).getRealPath());
		//获取订单商品数据
		Employee me = getCurrentEmployee();
		List<OrderProduct> products = getProducts(me.getCurrentPartner().getId(), me.getCurrentPartner().getParPartnerId(), false);
		//校验导入数据
		List<AdjustStockUtil> msglist = service.validataExcel(productMaps,products);
		Map<String, Object> returnData = new HashMap<String, Object>();
		String rtn=null;
		if(msglist.size()>0){
			returnData.put("isSuccess", "false");
			returnData.put("data", msglist);
			rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else if(Beans.isEmpty(products)){
			rtn=JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else{
			returnData.put("isSuccess", "true");
			returnData.put("data", productMaps);
			rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
	}
	
	/**
	 * Builds the balance approval page for orders in state verify. It gathers the same data as
	 * approve, then sorts the products and precomputes the split between the quota-covered and
	 * rebate amounts for display.
	 */
	@RequestMapping("/balanceApprove.do")
	public String balanceApprove(@RequestParam(value = "id", required = false) String id, Model model) {
		Employee me = getCurrentEmployee();
		// 填充初始化数据
		OrderApply orderApply = loadOrderApply(id, model);
		assertOrderBelongMySupplier(orderApply, me); // 判断是否是自己的产品
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		//查询客户的到货天数
		int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode().intValue();
		orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));
		//获取产品列表
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), false);
		fillQuantityToProducts(orderApply, products);
		//获取退货合同及价格冲差
		PactMain priceContract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		PactMain contract = getPactMain(orderApply.getSupplierId(), orderApply.getContractNo());
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(priceContract, products, details, customer.getPrecision());
		//获得退货商品库存
		calculateRtnProductStocks(products, orderApply.getApplyerId(), orderApply.getId());
		//计算订单金额
		calculateOrderMoney(orderApply, products, customer.getPrecision());
		
		
		Map<String, Object> rtnInfo = new HashMap<String, Object>();

		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(orderApply.getApplyerId());
		}

		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);
		
		String scan = request.getParameter("scan");
		if (scan != null && scan.equals("ScanInfo")) {
			for (int i = 0; i < products.size(); i++) {
				OrderProduct orderProduct = products.get(i);
				orderProduct.setGiveDate("");
				orderProduct.setBatchNum("");
			}
		}
		
		//按产品编号、实际数量(降序)、ID排序
		Comparator<OrderProduct> comparator = new Comparator<OrderProduct>() {  
		    @Override
		    public int compare(OrderProduct o1, OrderProduct o2) {  
		        String no1=o1.getNo()==null ? "" : o1.getNo().toString();
		        String no2=o2.getNo()==null ? "" : o2.getNo().toString();

		        if(!no1.equals(no2))
		    		 return no1.compareTo(no2);
		        if(!(o1.getActQuantity()==o2.getActQuantity()))
		    		 return String.valueOf(o2.getActQuantity()).compareTo(String.valueOf(o1.getActQuantity()));
        	    return o1.getId().compareTo(o2.getId());
		    }  
		}; 
		Collections.sort(products, comparator);
		
		//显示金额类字段
		model.addAttribute("upUseAmount", rtnInfo.get("canUseAmount"));  //可用退货额度
		// rate is the contract's over-quota percentage as a fraction. upRtnAmount is the part of
		// the total beyond the available quota, and upInAmount is the covered part plus the rest
		// at rate. Example: total 1000, available 600 and percentage 50 give rate 0.5, upRtnAmount
		// 400 and upInAmount 600 + 400 × 0.5 = 800. Negative availability gives 1000 and 500;
		// enough availability gives 0 and the total. Status e counts as 99999999 available.
		Double rate = contract.getOvertopMoneyQuota();
		rate = rate / 100;
		Double totalMoney = orderApply.getTotalMoney();
		double canUseAmount = "e".equals(rtnInfo.get("rtnInfoStatus")) ? 99999999.0 : Double.parseDouble(rtnInfo.get("canUseAmount").toString()); //可用退货额度（未超占用之前）
		if (canUseAmount<0) {
			model.addAttribute("upRtnAmount", totalMoney);//退货单金额 
			model.addAttribute("upInAmount", MathUtils.m2(totalMoney * rate, customer.getPrecision())); //返利金额
		}else if (canUseAmount<totalMoney) { 
			model.addAttribute("upRtnAmount", MathUtils.m2(totalMoney - canUseAmount, customer.getPrecision()));//退货单金额
			double upInAmount=canUseAmount+(totalMoney-canUseAmount)*rate;
			model.addAttribute("upInAmount", MathUtils.m2(upInAmount, customer.getPrecision())); //返利金额
		}else {
			model.addAttribute("upRtnAmount", MathUtils.m2(0.0, customer.getPrecision()));//退货单金额
			model.addAttribute("upInAmount", MathUtils.m2(totalMoney, customer.getPrecision())); //返利金额
		}
		model.addAttribute("approverId", orderApply.getApplyerId());

		model.addAttribute("rtnOrderReport", rtnInfo);
		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("customer", customer);
		// Unlike rtnView, no return type is preselected here.
		List<ParameterItem> parameter=Cache.getParameterList("Rtn_Order_Type");
		StringBuilder stringBuilder=new StringBuilder();
		for(int i=0;i<parameter.size();i++){
			ParameterItem parameterItem=parameter.get(i);
				stringBuilder.append("<option value=\""+parameterItem.getDescription()+"\">"+parameterItem.getDescription()+"</option>");
		}
		model.addAttribute("rtnType", stringBuilder.toString());
		return "orderrtn/approveNew.ftl";
	}
	
	/**
	 * Finishes the balance approval. The stored order must be in state verify, or AppException
	 * 3028 is thrown. A rejection sets the not-pass state and writes an audit record. An approval
	 * sets cspapprove and recomputes totals, then spreads the rebate amount inAmount from the
	 * request over the items as a per-item discount rate, price, amount and money. It then saves
	 * the order, calls triggerEAS and records approvePass.
	 */
	@RequestMapping(value = "/balanceApprove.do", method = RequestMethod.POST)
	@ResponseBody
	public Result balanceApprove(@Valid @RequestBody OrderApply orderApply, BindingResult errors,
			HttpServletRequest request, Model model) {

		OrderApply order = orderApply;
		order.setNature(TCBJEnum.OrderNature.rtn.getValue());
		Employee me = getCurrentEmployee();
		OrderApply oldOrderApply = service.getSimpleOrderApply(order.getId());
		assertOrderExist(oldOrderApply);
		assertOrderBelongMySupplier(oldOrderApply, me);
		
		if(!oldOrderApply.getState().equals(TCBJEnum.AuditState.verify.getValue())){
			throw new AppException("3028");
		}
		//不同意订单
		if (!order.isPass()) {
			service.updateOrderApplyState(order.getId(), TCBJEnum.AuditState.cspapproveNoPass.getValue(), me);
			AuditInfo auditInfo = new AuditInfo();
			auditInfo.setCreateDt(DateUtils.now());
			auditInfo.setCreatorId(me.getId());
			auditInfo.setBusinessId(order.getId());
			auditInfo.setBusinessType("OrderApply");
			auditInfo.setOpinion(TCBJEnum.AuditState.cspapproveNoPass.getValue());
			auditInfo.setRemark(order.getRemark());
			auditService.add(auditInfo);
			return getSuccessResult(null);
		}
		//如果接收人被停用，则需要报错
		assertApplyerIsValid(order.getApplyerId());
		order.setApproverId(me.getId());
		order.setApproveDt(DateUtils.now());
		order.setState(TCBJEnum.AuditState.cspapprove.getValue());

		stockService.getStorageQuantityByPartner(order.getSupplierId());

		Date regularDt = order.getDt() == null ? DateUtils.now() : order.getDt();
		//填充用户数据
		Customer customer = _getCustomer(order.getApplyerId(), order.getSupplierId());
		order.setSaleDistribution(customer.getPartnerLevelCode());
		if (StringUtils.isEmpty(order.getSalesman()) || order.getSalesman().trim().toLowerCase().equals("null")) {
			order.setSalesman(customer.getCityManagerId());
		}
		//获取退货合同
		PactMain contract = getPactMain(order.getApplyerId(), order.getSupplierId(), regularDt);
		assertContractIsExsit(contract);
		assertOrderSupplierIsEffective(order.getSupplierId());
		/** 计算订单金额 **/
		calculateOrderMoney(order,customer.getPrecision());
		for(OrderApplyItem item : order.getOrderApplyItems()){
			item.fillInitData(me);
		}
		
		List<OrderApplyItem> orderApplyItems = orderApply.getOrderApplyItems();
		// An inAmount that is missing or not a number leaves 0, which makes every discount price
		// 0.
		double inAmount = 0;
		try{
			inAmount = Double.parseDouble(orderApply.getInAmount());   //返利金额
		}catch (Exception e) {
		}
		// countPrice is the sum of item money passed through MathUtils.m2 with the customer
		// precision, and val is the total discount to distribute. Example: items worth 500 and 500
		// with inAmount 800 give countPrice 1000, val 200 and a rate of 0.8.
		double countPrice = 0;
		for (OrderApplyItem orderApplyItem : orderApplyItems) {
			countPrice += orderApplyItem.getMoney();
		}
		//实际金额,折扣金额等
		countPrice=MathUtils.m2(countPrice, customer.getPrecision());
		
		double val = countPrice - inAmount;
		val = MathUtils.m2(val, customer.getPrecision());
		double val0 = 0;
		// Each item gets rate = inAmount / countPrice (MathUtils.m2 with 8), price = actPrice ×
		// rate, discount amount = (actPrice − price) × actQuantity, and money = item money −
		// discount amount. Example: actPrice 10, actQuantity 50, money 500 and rate 0.8 give price
		// 8, amount 100 and money 400. A countPrice of 0 makes the rate Infinity or NaN under
		// double division.
		for (int i = 0; i < orderApplyItems.size(); i++) {
			// The last item absorbs the gap between val and the sum of all discount amounts, so
			// the amounts add up to val. Example: val 200 with the first item at 99.99 and the
			// last computed at 100 gives the last one 100 + (200 − 199.99) = 100.01.
			if(i==orderApplyItems.size()-1) {
				//最后一个特殊处理：把总折扣与应折扣金额的差额计入本条
				OrderApplyItem orderApplyItem = orderApplyItems.get(i);
				double discountRate =  inAmount / countPrice;  //折扣（比例系数）
				discountRate = MathUtils.m2(discountRate, 8);
				double discountPrice = orderApplyItem.getActPrice() * discountRate; //折后价
				discountPrice = MathUtils.m2(discountPrice, customer.getPrecision());
				double discountAmount = (orderApplyItem.getActPrice() - discountPrice) * orderApplyItem.getActQuantity(); //折扣金额（未取舍前）
				discountAmount=MathUtils.m2(discountAmount , customer.getPrecision());
				val0 += discountAmount;//   总折扣
				discountAmount += (val - val0);  //将折扣金额处理，加上本商品的实际金额减去总折扣，精确到本商品的折扣金额
				
				double discountMoney = orderApplyItem.getMoney() - discountAmount; //折后金额
				discountMoney = MathUtils.m2(discountMoney, customer.getPrecision());
				
				double discountPrice_new = orderApplyItem.getActPrice() * discountRate;
				discountPrice_new=MathUtils.m2(discountPrice_new, 5);

				orderApplyItem.setDiscountRate(discountRate);
				orderApplyItem.setDiscountPrice(discountPrice);
				orderApplyItem.setDiscountAmount(discountAmount);
				orderApplyItem.setDiscountMoney(discountMoney);
				
			}else {
				OrderApplyItem orderApplyItem = orderApplyItems.get(i);
				double discountRate =  inAmount / countPrice;  //折扣（比例系数）
				discountRate = MathUtils.m2(discountRate, 8);
				double discountPrice = orderApplyItem.getActPrice() * discountRate; //折后价
				discountPrice = MathUtils.m2(discountPrice, customer.getPrecision());
				double discountAmount = (orderApplyItem.getActPrice() - discountPrice) * orderApplyItem.getActQuantity(); //折扣金额（未取舍前）
				discountAmount=MathUtils.m2(discountAmount , customer.getPrecision());
				
				double discountMoney = orderApplyItem.getMoney() - discountAmount; //折后金额
				discountMoney = MathUtils.m2(discountMoney, customer.getPrecision());
				orderApplyItem.setDiscountRate(discountRate);
				orderApplyItem.setDiscountPrice(discountPrice);
				orderApplyItem.setDiscountAmount(discountAmount);
				orderApplyItem.setDiscountMoney(discountMoney);
				val0 += discountAmount;//   总折扣
				
			}
			
		}
		
		//校验金额
		double discountMoneyOld=0;
		double discountMoneyNew=0;
		double discountMoneyDvalue=0;
		for (int i = 0; i < orderApplyItems.size(); i++) {
			OrderApplyItem orderApplyItem=orderApplyItems.get(i);
			discountMoneyOld+=orderApplyItem.getDiscountMoney();

			double discountAmount = (orderApplyItem.getActPrice() - orderApplyItem.getDiscountPrice()) * orderApplyItem.getActQuantity(); //折扣金额（未取舍前）
			double discountMoney = orderApplyItem.getMoney() - discountAmount; //折后金额
			discountMoneyNew+=discountMoney;
		}
		//把折后金额的差额折算到折后价上
		if(orderApplyItems.size()>1) {
			OrderApplyItem orderApplyItem=orderApplyItems.get(orderApplyItems.size()-2);  //获取倒数第二条数据 
			discountMoneyDvalue=MathUtils.m2((discountMoneyOld-discountMoneyNew),2)/orderApplyItem.getActPrice();
			double temp=orderApplyItem.getDiscountPrice()+MathUtils.m2(discountMoneyDvalue, 5);
			orderApplyItem.setDiscountPrice(MathUtils.m2(temp, 5));
		}else if(orderApplyItems.size()==1){
			OrderApplyItem orderApplyItem=orderApplyItems.get(orderApplyItems.size()-1);  //获取最后一条数据

			discountMoneyDvalue=MathUtils.m2((discountMoneyOld-discountMoneyNew),2)/orderApplyItem.getActPrice();
			double temp=orderApplyItem.getDiscountPrice()+MathUtils.m2(discountMoneyDvalue, 5);
			orderApplyItem.setDiscountPrice(MathUtils.m2(temp, 5));

		}
		// Rejections returned earlier, so this point is reached only after isPass returned true.
		service.approveRtnOrderApply(order);
		if(order.isPass()){
			service.triggerEAS(order.getId());
		}

		//添加审核信息
		AuditInfo auditInfo = new AuditInfo(order.getId(), "OrderApply", order.getState(), order.getRemark(), me.getId(), DateUtils.now());
		auditInfo.setCreateDt(DateUtils.now());
		auditInfo.setCreatorId(me.getId());
		auditInfo.setBusinessId(order.getId());
		auditInfo.setBusinessType("OrderApply");
		auditInfo.setOpinion(TCBJEnum.AuditState.approvePass.getValue());

		auditInfo.setRemark(order.getRemark());
		auditService.add(auditInfo);
		return getSuccessResult(null);
	}
	
	@RequestMapping("/orderRtnStart.do")
	public String orderRtnStart(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
		Employee em = getCurrentEmployee();
		service.getOrderRtnStart( con,em,model);
		return "orderrtn/orderRtnStart.ftl";
	}
	
	@RequestMapping(value="/uploadOrderRtnStart.do",method={RequestMethod.GET})
	public String uploadOrderRtnStart(Model model) {
		return "orderrtn/uploadOrderRtnStart.ftl";
	}
	
	/**
	 * Static, so one map is shared by every user and request of this controller. Keys are upload
	 * times in milliseconds and values the status text shown by showError. Each new upload
	 * replaces the map, which drops the results of earlier uploads.
	 */
	static Map<String, String> errorMapEmp = new LinkedHashMap<String, String>();
	
	/**
	 * Reads the first sheet's columns year, cno, cname, proportion and balance, and validates them
	 * against the uploader's organization. With no errors, the rows are saved on a background
	 * thread so the request returns at once. The answer carries the error map, which is empty on
	 * success.
	 */
	@RequestMapping(value = "/uploadOrderRtnStart.do", method = RequestMethod.POST, headers = "Accept=application/json,application/xml") 
	public String uploadOrderRtnStart(@RequestParam(value = "file", required = true) MultipartFile file, Model model) throws IOException {
		errorMapEmp = new LinkedHashMap<String, String>();
		Employee emp = getCurrentEmployee();
        Map<String,String> errorMsg = new HashMap<String,String>();
        List<Map> sheet1 = new ArrayList<Map>();
		if(Beans.isNotEmpty(file)){
        	try {
        		sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(),new String[]{"year","cno","cname","proportion","balance"},0);
        		errorMsg = service.validateExcelsheet(sheet1,emp.getCurrentPartner().getOrganizationid());
			} catch (IOException e) {
				throw new AppException("解析excel出错");
			}
        }
        if(Beans.isEmpty(errorMsg)){
        	// The current time in milliseconds; showError later formats it back into the upload
        	// time.
        	final String id =String.valueOf(System.currentTimeMillis());
        	final  List<Map> sheet2 = sheet1;
        	// The thread reads the static errorMapEmp when it finishes, so its result lands in
        	// whichever map is current then. A null return from saveExcelData counts as
        	// completion.
        	Thread t = new Thread(){
				@Override
				public void run(){
					String rtnStr = service.saveExcelData(sheet2,emp);
					if(rtnStr==null){
						errorMapEmp.put(id,"执行完成");
					}else{
						errorMapEmp.put(id,rtnStr);
					}
				}
			};
        	// The pending message is stored before start, so the thread's final status, written
        	// later under the same key, replaces it and not the other way round.
        	errorMapEmp.put(id,"执行中，请稍后查看结果");
			t.start();
			model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}else{
			model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}
	}
	
	@RequestMapping(value = "/showError.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result  showError(Model model) throws Exception {
		model.addAttribute("errorMap", errorMapEmp);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		Set<String> keys = errorMapEmp.keySet();
		for(String key : keys){
			sb.append("上传时间：");
			sb.append(sdf.format(new Date(Long.valueOf(key))));
			sb.append(" "+"执行结果：");
			sb.append(errorMapEmp.get(key));
			sb.append("<br/>");
		}
		return getSuccessResult(sb.toString());
	}
	
	@RequestMapping(value="/lookOrderRtnStart.do",method = RequestMethod.GET)
    public String lookOrderRtnStart(String noticeType, String id,Model model) {
    	OrderRtnStart orderRtnStart = service.findByOrderRtnStart(id);
		model.addAttribute("orderRtnStart", orderRtnStart);
		return "/orderrtn/look.ftl";
	}
	
	@RequestMapping(value="/deleteOrderRtnStart.do",method = RequestMethod.GET)
	public String deleteOrderRtnStart(String noticeType,String id) {
		service.deleteOrderRtnStart(id);
		return redirect("/rtnorderapply/orderRtnStart.do");
	}
	
	@RequestMapping(value="/editOrderRtnStart.do",method = RequestMethod.GET)
	public String editOrderRtnStart(HttpServletRequest request, HttpServletResponse response, String noticeType,String id,Model model) {
		OrderRtnStart orderRtnStart = service.findByOrderRtnStart(id);
		model.addAttribute("orderRtnStart", orderRtnStart);
		return "/orderrtn/edit.ftl";
	}
	
	/**
	 * Loads the stored record so that saveOrderRtnStart receives both the submitted and the stored
	 * versions.
	 */
	@RequestMapping(value="/editOrderRtnStart.do",method = RequestMethod.POST)
	public String editOrderRtnStart(OrderRtnStart order,Model model,HttpServletRequest request) {
		OrderRtnStart orderRtnStart = service.findByOrderRtnStart(order.getId());
		Employee me = getCurrentEmployee();
		service.saveOrderRtnStart(order,orderRtnStart,me);
		return redirect("/rtnorderapply/orderRtnStart.do");
	}
	
	/**
	 * Shows the scanned lines of an order. Products come from service.getScanInfoProducts for the
	 * given code instead of the order's own lines. They are priced with the contract valid at the
	 * order date and totalled with the extra false argument of calculateOrderMoney before the
	 * quota split.
	 */
	@RequestMapping(value = "/ScanInfo.do", method = RequestMethod.GET)
	public String ScanInfo(@RequestParam(value = "id", required = false) String id,String code, Model model) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = loadOrderApply(id, model);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}

		Map<String, Object> rtnInfo = new HashMap<String, Object>();
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(orderApply.getApplyerId());
		}

		List<OrderProduct> products = new ArrayList<OrderProduct>();
		service.getScanInfoProducts(products, code, me, orderApply);
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		//订单价格
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(contract, products, details, customer.getPrecision());
		// 计算订单金额
		calculateOrderMoney(orderApply, products, customer.getPrecision(),false);
		
		//计算实际退货信息
		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);

		// 返回退货信息
		model.addAttribute("rtnOrderReport", rtnInfo);
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("contract", contract);
		model.addAttribute("auditInfos", auditService.find(id));

		return "orderrtn/ScanInfo.ftl";
	}
	
	/**
	 * Gathers the same data as ScanInfo and exports it as a sheet whose columns follow the props
	 * array.
	 */
	@RequestMapping(value = "/ScanInfoToExcel.do", method = RequestMethod.GET)
	public void ScanInfoToExcel(@RequestParam(value = "id", required = false) String id,String code, Model model,HttpServletRequest request,HttpServletResponse response) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = loadOrderApply(id, model);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		boolean tag = false;
		List<ParameterItem> parameterList = Cache.getParameterList("Rtn_Order_Apply");
		for (int i = 0; i < parameterList.size(); i++) {
			ParameterItem parameterItem = parameterList.get(i);
			if (StringUtils.isNotEmpty(parameterItem.getVal()) && parameterItem.getVal().equals("Y") && (parameterItem.getDescription().equals(me.getCurrentPartner().getOrganizationid()))) {
				tag = true;
			}
		}

		Map<String, Object> rtnInfo = new HashMap<String, Object>();
		if (tag) {
			service.getRtnOrderInfo(rtnInfo, orderApply, me);
		} else {
			rtnInfo = getRtnOrderInfo(orderApply.getApplyerId());
		}

		List<OrderProduct> products = new ArrayList<OrderProduct>();
		service.getScanInfoProducts(products, code, me, orderApply);
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		//订单价格
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(contract, products, details, customer.getPrecision());
		// 计算订单金额
		calculateOrderMoney(orderApply, products, customer.getPrecision(),false);
		//计算实际退货信息
		newCalculateRtnOrderMoney(rtnInfo, contract, orderApply);
		try {
			String[] titles = { "产品编号", "产品名称", "产品规格", "单位", "包装数", "退货单价", "退货数量","金额", "批次号","保质期至"};
			String[] props = { "no", "name", "spec", "unitName", "minUnit", "price", "quantity", "money","batchNum","giveDate" };
			ExcelUtils.exportExcelNew("扫码明细-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:ss"),"扫码明细",".xls", titles, products, props, response);
		}catch(Exception e) {
			throw new AppException("扫码明细报表导出异常!",e);
		}
	}
	
	@RequestMapping("/amountChange.do")
	public String amountChange( @ModelAttribute("condition") OrderApplyCondition con, Model model){
		Employee em = getCurrentEmployee();
		// The service fills the model directly with the quota-change list for this employee and
		// condition.
		service.getAmountChange(con,em,model);
		return "orderrtn/amountChange.ftl";
	}
	
	@RequestMapping(value="/addAmountChange.do",method=RequestMethod.GET)
	public String addAmountChange(Model model) {
		return "orderrtn/addAmountChange.ftl";
	}
	
	@RequestMapping(value="/saveAmountChange.do",method=RequestMethod.POST)
	public String saveAmountChange(OrderRtnMountChange order,Model model,HttpServletRequest request) {
		Employee em = getCurrentEmployee();
		// Saves the quota change for the current employee, then redirects to the list so a refresh
		// does not post again.
		service.saveAmountChange(order,em);
		return redirect("/rtnorderapply/amountChange.do");
	}
	
	@RequestMapping(value="/lookAmountChange.do",method = RequestMethod.GET)
    public String lookAmountChange(String noticeType, String id,Model model) {
    	OrderRtnMountChange amountChange = service.findAmountChange(id);
		model.addAttribute("amountChange", amountChange);
		return "/orderrtn/lookAmountChange.ftl";
	}
	
	@RequestMapping(value="/deleteAmountChange.do",method = RequestMethod.GET)
	public String deleteAmountChange(String noticeType,String id) {
		service.deleteAmountChange(id);
		return redirect("/rtnorderapply/amountChange.do");
	}

	/**
	 * 调用EAS得到 退货信息
	 * @param partnerId
	 * @return
	 */
	private Map<String, Object> getRtnOrderInfo(String partnerId){
		// Fetches the partner's yearly return-quota report. A thrown error is logged and leaves
		// this empty map, and an empty result is marked with rtnInfoStatus e.
		// newCalculateRtnOrderMoney and balanceApprove treat status e as an available quota of
		// 99999999.
		Map<String, Object> info = new HashMap<String, Object>(); //查询退货额度信息
		try {
			info = service.partnerRtnOrderAnnualReport(partnerId);
		} catch (Exception e) {
			Log.error("获取eas退货信息失败", e );
		}
		if(Beans.isEmpty(info))
			info.put("rtnInfoStatus", "e");
		return info;
	}

	/**
	 * 使用新的公式计算返利
	 * @param rtnInfo
	 * @param contract
	 * @param orderApply
	 */
	private void newCalculateRtnOrderMoney(Map<String, Object> rtnInfo, PactMain contract, OrderApply orderApply) {
		//status 缺省为p、e为获取退货信息失败
		String rtnInfoStatus = Beans.isEmpty(rtnInfo.get("rtnInfoStatus")) ? "p":rtnInfo.get("rtnInfoStatus").toString();
		// Splits the order total against the available quota canUseAmount: the part within quota
		// counts in full, and the part above it at the contract's over-quota percentage. Example:
		// total 1000, available 600 and percentage 50 give fully 600, over 400 and returned 600 +
		// 400 × 50 / 100 = 800; a total of 500 gives 500, 0 and 500. A missing status counts as p,
		// and then canUseAmount must be present or toString throws.
		Double totalMoney = orderApply.getTotalMoney();
		//获取失败就认为可用无限大
		Double canUse = "e".equals(rtnInfoStatus) ? 99999999.0:Double.valueOf(rtnInfo.get("canUseAmount").toString());
		Double rate = contract.getOvertopMoneyQuota();
		Double fullyMoney = totalMoney > canUse ? canUse : totalMoney;
		Double overAmount = totalMoney > canUse ? totalMoney - canUse : 0;
		Double actRtnMoney = totalMoney > canUse ? canUse + overAmount * rate / 100.0 : totalMoney;
		orderApply.setRetunsFullyMoney(fullyMoney);//可用退货占用
		orderApply.setRetunsOvertopMoney(overAmount);//超可用退货占用
		orderApply.setReturnedMoney(actRtnMoney);//退货单金额
	}
	
	/**
	 * Runs the same validation as importOrder for the balance approval page, but rejects an empty
	 * sheet up front. Products are looked up with approverId as applyer and the current partner's
	 * organization id as supplier; balanceApprove places the order's applyer id in the model under
	 * approverId.
	 */
	@RequestMapping(value="/importOrderBalance.do",method={RequestMethod.POST,RequestMethod.GET})
	public String importOrderBalance(HttpServletRequest request,Model model,String approverId) {
		List<IUploadFile> filelist= uploadFile(request,"rtnOrderApply");
		if(filelist.size()<1){
			Map<String, Object> returnData = new HashMap<String, Object>();
			returnData.put("isSuccess", "false");
			List<AdjustStockUtil> msglist= new ArrayList<AdjustStockUtil>();
			msglist.add(new AdjustStockUtil("请选择文件后再上传"));
			returnData.put("data", msglist);
			String rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		//读取文件列
		List<Map> productMaps=service.readExcel(filelist.get(0).getRealPath());
		if(productMaps.size()<1){
			Map<String, Object> returnData = new HashMap<String, Object>();
			returnData.put("isSuccess", "false");
			List<AdjustStockUtil> msglist= new ArrayList<AdjustStockUtil>();
			msglist.add(new AdjustStockUtil("该文件没有数据，请检查文件"));
			returnData.put("data", msglist);
			String rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		//获取订单商品数据
		Employee me = getCurrentEmployee();
		List<OrderProduct> products = getProducts(approverId, me.getCurrentPartner().getOrganizationid(), false);
		//校验导入数据
		List<AdjustStockUtil> msglist = service.validataExcel(productMaps,products);
		Map<String, Object> returnData = new HashMap<String, Object>();
		String rtn=null;
		if(msglist.size()>0){
			returnData.put("isSuccess", "false");
			returnData.put("data", msglist);
			rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else if(Beans.isEmpty(products)){
			rtn=JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else{
			returnData.put("isSuccess", "true");
			returnData.put("data", productMaps);
			rtn=JSON.toJSONString(getSuccessResult(returnData));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
	}
}
