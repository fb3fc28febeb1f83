/*
 * Serves the distributor order (OrderApply) lifecycle under /orderapply: editing and submitting,
 * supplier approval, rejection and reversal, finance approval, billing, shipping, views, price
 * lists and Excel exports. Most handlers load the order and resolve the contract (PactMain) and
 * Customer for the applyer and supplier as of the order date, or now. They then run inherited
 * price, stock, quota, money and discount helpers in a fixed order before saving through the order
 * service. State changes write an AuditInfo and an OrderApplyLocus entry and pass the prior state
 * to ActivityHandler.submit. Export handlers reuse approves to fetch their order list.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.allot.QyAllotService;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.intrebatemgnew.IntRebatemgNewService;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.specialRule.SpecialRuleService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.PartnerCredit;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.HtmlUtils;

/**
 * 订货单
 */
@Controller
@RequestMapping("/orderapply")
public class OrderApplyController extends BaseApplyController {
	
	/**
	 * Collaborators wired by Spring. Other fields used below, such as service, auditService,
	 * priceAdjustService, partnerService, stockService, aplfineService, fGiftService,
	 * orderNoService, clientService, validateService and orderApplyService, are not declared here
	 * and so are inherited.
	 */
	@Autowired
	protected QyAllotService qyAllService;
	@Autowired
	protected PartnerCreditService creditServcie;
	@Autowired 
	protected GiftService giftService;
	/**
	 * Together with giftIntRebatemgService, releases the rebate usage recorded for an order when
	 * approval is rejected with billing set, or when approveNoAll reverts an approved order.
	 */
	@Autowired
	protected IntRebatemgFacadeService intRebatemgService;
	
	@Autowired
	protected GiftIntRebatemgService giftIntRebatemgService;
	/**
	 * Distinct from intRebatemgService above despite the similar name; read only by
	 * findIntRebatemg.do to list rebate lines.
	 */
	@Autowired
	IntRebatemgNewService intrebatemgservice;
	@Autowired
	ScoreService scoreService;
	
	@Autowired
	SpecialRuleService specialRuleService;
	
	@Autowired
	Cache cache;
	
	/**
	 * Writes the order trail entries (OrderApplyLocus) that each state-changing handler records
	 * after its update.
	 */
	@Autowired
	OrderApplyLocusService orderApplyLocusService;
	/**
	 * Used for direct HQL queries and for the bulk state update in unApprove, which go around the
	 * order service.
	 */
	@Autowired
	BaseDao baseDao;
	
	
	@ModelAttribute
	public void initNames(Model model) {
		model.addAttribute("_title", "订单");
	}
	
	/**
	 * 订单查看
	 * */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id,
			Model model) {
		// Reads the order through the inherited loadOrderApply, which also receives the model; its
		// own lines, as OrderProduct entries, feed ActivityHandler.view further down.
		OrderApply orderApply = loadOrderApply(id, model);
		List<OrderProduct> products = this.getProducts(orderApply);
		// Contract, price adjustments and discounts are all resolved as of the order date; an
		// order with no date yet is evaluated as of the current time.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Exchange orders from the score service are looked up only when the order carries
		// exchange order ids; a null array leaves the exchangeOrders attribute unset.
		String[] exchangeOrdersByIds = orderApply.getExchangeOrderIdArray();
		if (exchangeOrdersByIds != null) {
			List<ExchangeOrder> exchangeOrders = null;
			exchangeOrders = scoreService.getExchangeOrdersByIds(exchangeOrdersByIds);
			model.addAttribute("exchangeOrders", exchangeOrders);
		} 
		
		model.addAttribute("contract", contract);
		// auditInfos is set here from the request id and set again below from the loaded order's
		// id; the later value is the one the template sees.
		model.addAttribute("auditInfos",auditService.find(id));
		model.addAttribute("view", "true");
		// Free gift figures are stored as money; when the contract measures free gifts by quantity
		// they are divided by Constant.FREE_RATE for display, so a stored total of 300 shows as
		// 300 / FREE_RATE. Null figures count as 0. A contract must exist for the pair at
		// regularDt because contract is dereferenced directly.
		if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
			Double freeGiftTotal = orderApply.getFreeGiftTotal() == null? 0 : orderApply.getFreeGiftTotal();
			Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 :orderApply.getFreeGiftOrder();
			Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 :orderApply.getFreeGiftCanuse();
			Double[] _rtns = new Double[] {
					MathUtils.div(freeGiftTotal, Constant.FREE_RATE)
					, MathUtils.div(freeGiftOrder, Constant.FREE_RATE), 
					MathUtils.div(freeGiftCanuse, Constant.FREE_RATE)
			};
			model.addAttribute("freeGiftQuantitys", _rtns);
		}
		
		// Lets ActivityHandler add activity data to the model from the order's own lines; viewAll
		// makes the same call with the catalogue and the last argument true instead of false.
		ActivityHandler.view(orderApply, orderApply.getState(), products, getCurrentEmployee(), model, false);
		
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		// The grid lists only plain lines: items with activity flag "1" are skipped, and each
		// remaining item is wrapped as an OrderProduct for the applyer.
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			if ("1".equals(item.getActivityFlag())) {
				continue;
			}
			OrderProduct product = new OrderProduct(orderApply.getApplyerId(), item);
			orderProducts.add(product);
		}
		// Recomputes the order totals with a fixed precision of 2 before the customer is loaded;
		// the discount test right below reads these recomputed totals.
		calculateOrderMoney(orderApply,Integer.valueOf(2));
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		// The discount table is built only when at least one of the product, gift, full or
		// full-gift discount amounts is positive, and it uses the customer's precision, so a
		// Customer must exist for the pair in that case.
		if (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0  || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0 ) {
			customer = customer != null ? customer : _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
			List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
			model.addAttribute("discounts", discounts);
		}
		
		List<AuditInfo> auditInfos=auditService.find(orderApply.getId());
		
		model.addAttribute("auditInfos",auditInfos);
		model.addAttribute("customer",customer);
		model.addAttribute("products", JSON.toJSONString(orderProducts));
		model.addAttribute("canEdit","0");
		// Column visibility switches are passed to the template as JSON; see
		// getFrontGridColsSwithMap for how they are read.
		model.addAttribute("gridColsSwitch", JSON.toJSONString(getFrontGridColsSwithMap()));
		return "order/view.ftl";
	}
	/**
	 * 订单查看，所有订货产品
	 * */
	@RequestMapping(value = "/viewAll.do", method = RequestMethod.GET)
	public String viewAll(@RequestParam(value = "id", required = false) String id,
			Model model) {
		// Unlike view, lists the whole catalogue the applyer may buy from the supplier rather than
		// only the ordered lines, with the ordered products placed first.
		OrderApply orderApply = loadOrderApply(id, model);
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		// Totals use the customer's precision here, so a Customer must exist for the applyer and
		// supplier pair.
		calculateOrderMoney(orderApply,customer.getPrecision());
		// getProducts with two ids returns the purchasable catalogue, while getProductsMap below
		// is keyed from getProducts(orderApply), the order's own lines.
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(),orderApply.getSupplierId());
		Map<String, OrderProduct> productsMap = getProductsMap(orderApply);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Catalogue prices are computed as of regularDt from the contract and price adjustments,
		// and then the order's data is merged onto the catalogue by fillInfoToProducts.
		calculateProductPrices(contract, products, details, customer.getPrecision());
		fillInfoToProducts(orderApply, products);
		
		// Products already on the order keep the price recorded on the order instead of today's
		// computed price; e.g. a product now computed at 12.00 but ordered at 10.50 shows 10.50.
		for (OrderProduct product : products) {
			if (productsMap.containsKey(product.getId())) {
				product.setPrice(productsMap.get(product.getId()).getPrice());
			}
		}
		// Two-bucket stable sort: products with a positive quantity come first, then those with
		// null or zero quantity, each bucket keeping catalogue order; e.g. A(0), B(2), C(null),
		// D(5) becomes B, D, A, C.
		List<OrderProduct> selectedProducts = new ArrayList<OrderProduct>();
		List<OrderProduct> noselectedProducts = new ArrayList<OrderProduct>();
		for (OrderProduct product : products) {
			if (product.getQuantity() != null && product.getQuantity() > 0) {
				selectedProducts.add(product);
			} else {
				noselectedProducts.add(product);
			} 
		}
		
		for (OrderProduct product : noselectedProducts) {
			selectedProducts.add(product);
		}
		
		/** 订单兑换码查询 **/
		String[] exchangeOrdersByIds = orderApply.getExchangeOrderIdArray();
		if (exchangeOrdersByIds != null) {
			List<ExchangeOrder> exchangeOrders = null;
			exchangeOrders = scoreService.getExchangeOrdersByIds(exchangeOrdersByIds);
			model.addAttribute("exchangeOrders", exchangeOrders);
		}
		
		model.addAttribute("contract", contract);
		model.addAttribute("auditInfos",auditService.find(id));
		if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
			Double freeGiftTotal = orderApply.getFreeGiftTotal() == null? 0 : orderApply.getFreeGiftTotal();
			Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 :orderApply.getFreeGiftOrder();
			Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 :orderApply.getFreeGiftCanuse();
			Double[] _rtns = new Double[] {
					MathUtils.div(freeGiftTotal, Constant.FREE_RATE)
					, MathUtils.div(freeGiftOrder, Constant.FREE_RATE), 
					MathUtils.div(freeGiftCanuse, Constant.FREE_RATE)
			};
			model.addAttribute("freeGiftQuantitys", _rtns);
		}
		// ActivityHandler receives the full catalogue here, not only the ordered lines, and the
		// last argument is true.
		ActivityHandler.view(orderApply, orderApply.getState(), products, getCurrentEmployee(), model, true);
		model.addAttribute("customer", customer);
		model.addAttribute("products", JSON.toJSONString(selectedProducts));
		model.addAttribute("canEdit","0");
		model.addAttribute("gridColsSwitch", JSON.toJSONString(getFrontGridColsSwithMap()));
		return "order/view.ftl";
	}
	
	/**
	 * 查看金蝶订单详细情况
	 * */
	@RequestMapping(value = "/viewFromK3.do", method = RequestMethod.GET)
	public String viewFromK3(@RequestParam(value = "id", required = true) String id,
			Model model) {
		// Shows an order as recorded in the external K3 system. Each failure path renders
		// common/iframeRtn.ftl with a script that alerts a message and sends the browser back to
		// applys.do.
		Employee em = getCurrentEmployee();
		// The remote query URL comes from interface configuration key TCBJ_ORDER_VIEW_BUY; with
		// none configured the handler returns before touching the order.
		String url = Cache.getInterfaceConfig("TCBJ_ORDER_VIEW_BUY");
		if (Beans.isEmpty(url)) {
			model.addAttribute("rtn",
					"<script language=\"javascript\">alert('对不起！您没有配置外部查询接口，请联系管理员！');window.location.href=base+'/orderapply/applys.do'</script>");
			return "common/iframeRtn.ftl";
		}
		
		try {
			// The order must exist locally; assertOrderExist throws otherwise, and that exception
			// lands in the catch below with its message shown in the alert.
			OrderApply orderApply = service.getSimpleOrderApply(id);
			assertOrderExist(orderApply);
			Map<String, Object> order = service.getOrderApplyFromK3(orderApply,url);
			// An empty or null map from getOrderApplyFromK3 means the remote system returned no
			// data for this order.
			if (Beans.isEmpty(order)) {
				model.addAttribute("rtn",
						"<script language=\"javascript\">alert('在金蝶系统上未发现此单号的数据。');window.location.href=base+'/orderapply/applys.do'</script>");
				return "common/iframeRtn.ftl";
			}
			// CreateDate comes back untyped, so it is turned into a string and reformatted to
			// yyyy-MM-dd; a missing key becomes the text null before formatting.
			String dt = String.valueOf(order.get("CreateDate"));
			model.addAttribute("order", order);
			model.addAttribute("dt", DateUtils.autoFormatDate(dt, "yyyy-MM-dd"));
			// The supplier name shown is the organization of the current user's partner, not a
			// value read from the remote order.
			model.addAttribute("supplierName", em.getCurrentPartner().getOrganization());
			return "order/viewFromK3.ftl";
		} catch (Exception e) {
			e.printStackTrace();
			model.addAttribute("rtn",
					new StringBuilder().append("<script language=\"javascript\">alert('")
					.append(e.getMessage())
					.append("');")
					.append("window.location.href=base+'/orderapply/applys.do'</script>")
					.toString());
			return "common/iframeRtn.ftl";
		}
		
	}
	
	
	/**
	 * 订单中的产品，按产品ID映射
	 * */
	private Map<String, OrderProduct> getProductsMap(OrderApply orderApply) {
		// Keys the order's own lines by product id; if two lines share a product id the later one
		// wins. An empty or null line list yields an empty map, never null.
		Map<String, OrderProduct> map = new HashMap<String, OrderProduct>();
		List<OrderProduct> list = getProducts(orderApply);
		if (Beans.isNotEmpty(list)) {
			for (OrderProduct p : list) {
				map.put(p.getId(), p);
			}
			return map;
		} 
		return map;
	}
	
	
	/**
	 * 我的订单
	 * */
	@RequestMapping("/applys.do")
	public String applys(@ModelAttribute("condition") OrderApplyCondition con,
			Model model) {
		// The applyer is overwritten with the current user's partner, so whatever applyerId the
		// request binds, the list shows only that partner's orders.
		Employee me = getCurrentEmployee();
		con.setApplyerId(me.getCurrentPartner().getId());
		
		// A single state chosen in the form is added to orderStates; with none, orderStates keeps
		// whatever was bound from the request.
		if (StringUtils.isNotEmpty(con.getState())) {
			con.getOrderStates().add(con.getState());
		}
		// findApplys is inherited; it runs the search and leaves the page in the model under
		// orderApplys, sorted newest created first.
		findApplys(con, "order by T1.create_Dt desc", model);
		return "order/applys.ftl";
	}

	
	/**
	 * 我的订单审批
	 * 
	 */
	@RequestMapping("/approves.do")
	public String approves(@ModelAttribute("condition") OrderApplyCondition con,
			Model model) {
		// Supplier-side list: supplier and current partner are forced to the user's partner. The
		// export handlers call this method directly to reuse its filters, then read the Page it
		// leaves in the model under orderApplys.
		Employee me = getCurrentEmployee();
		con.setSupplierId(me.getCurrentPartner().getId());
		con.setCurrentPartnerId(me.getCurrentPartner().getId());
		
		// With no state chosen, all nine supplier-visible states are searched. Each tab key
		// (dealing, dealed, noDealed, finance, billing, shipments, collect, cspapprove,
		// cspapproveNoPass) maps to exactly one AuditState; an unknown key adds no state.
		if (StringUtils.isBlank(con.getState())) {
			con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.billing.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.cspapprove.getValue());//客服经理已审批
			con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());//客服经理审批不通过
		} else if (con.getState().equals("dealing")){
			con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
		} else if (con.getState().equals("dealed")){
			con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
		} else if (con.getState().equals("noDealed")){
			con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
		} else if (con.getState().equals("finance")){
			con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
		} else if (con.getState().equals("billing")){
			con.getOrderStates().add(TCBJEnum.AuditState.billing.getValue());
		} else if (con.getState().equals("shipments")){
			con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
		} else if (con.getState().equals("collect")){
			con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
		} else if (con.getState().equals("cspapprove")) {//客服审核
			con.getOrderStates().add(TCBJEnum.AuditState.cspapprove.getValue());
		} else if (con.getState().equals("cspapproveNoPass")) {//客服审核不通过
			con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());
		}
		
		// The employee id and the regionFilter flag are handed to findApplys, which here sorts by
		// last update, most recent first.
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		findApplys(con, "order by T1.lastUpdate_Dt desc", model);
		return "order/approves.ftl";
	}
	
	/**
	 * 取得应付金额
	 * */
	@RequestMapping(value = "/getDiscount.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getDiscount(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, Model model) {
		// For an order that already exists, the stored order date replaces the one sent by the
		// client, so discounts are evaluated as of the original order date; a new order or an
		// unknown id keeps the submitted date or falls back to now.
		if (StringUtils.isNotEmpty(orderApply.getId())) {
			OrderApply old = service.getSimpleOrderApply(orderApply.getId()); 
			if (old != null) {
				orderApply.setDt(old.getDt());
			}
		}
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		// Returns the discount rows as a list of Double arrays; setRemainMoney reads element 0 of
		// rows 0 to 3 of this same structure.
		List<Double[]> rtns = getDiscounts(orderApply, regularDt, customer.getPrecision());
		return getSuccessResult(rtns);
	}
	
	/**
	 * 取得应付金额
	 * */
	@RequestMapping(value = "/getOtherDiscount.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getOtherDiscount(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, Model model) {
		// Unlike getDiscount, uses the submitted order date as it arrives and returns a single
		// Double array.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId()); 
		Double[] rtns = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
		return getSuccessResult(rtns);
	}
	
	/**
	 * 取得当前可用的赠品列表
	 * */
	@RequestMapping(value = "/getGiftRule.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getGiftRuel(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, Model model) {
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		// Only lines of type PRODUCT are passed to the gift rule evaluation; gift and other lines
		// do not count toward which gift rules apply.
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderApplyItem> newItems = new ArrayList<OrderApplyItem>();
		for (OrderApplyItem item : items) {
			if ("PRODUCT".equals(item.getProductType())) {
				newItems.add(item);
			}
		}
		// The last argument is null here; the approval variant passes the order id instead.
		List<GiftService.GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(),
				orderApply.getSupplierId(), regularDt, newItems, null);
		// The returned array is positional: [available gift rules, total gift balance, this
		// order's gift balance, usable balance], where usable = total + order, e.g. 500 + 120 =
		// 620. Reordering it changes what each index means to the client.
		Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());
		Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
		Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);
		Object[] rtns = {giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance};
		return getSuccessResult(rtns);
	}
	
	/**
	 * 取得免费奖励金额
	 * */
	@RequestMapping(value = "/getFreeGift.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getFreeGift(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, Model model) {
		// Free gift amounts depend on the contract's free scale type, so a contract must exist for
		// the pair as of the order date.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		
		
		Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
		return getSuccessResult(rtns);
	}

	/**
	 * 审核时，取得当前可用的赠品，已用和剩余。期初使用权为订单本身从表items的数据。
	 * */
	@RequestMapping(value = "/getGiftRuleOnApprove.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getGiftRuelOnApprove(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, Model model) {
		// During approval the approved figures drive the rules: each PRODUCT line's quantity and
		// price are overwritten with its approved quantity and price, and money becomes their
		// product, e.g. 3 × 12.5 = 37.5. This changes the items of the request object itself.
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderApplyItem> newItems = new ArrayList<OrderApplyItem>();
		for (OrderApplyItem item : items) {
			if ("PRODUCT".equals(item.getProductType())) {
				item.setQuantity(item.getActQuantity());
				item.setPrice(item.getActPrice());
				item.setMoney(MathUtils.mul(item.getActQuantity(), item.getActPrice()));
				newItems.add(item);
			}
		}
		List<GiftService.GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(),
				orderApply.getSupplierId(), regularDt, newItems, orderApply.getId());
		Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());
		Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
		Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);
		Object[] rtns = {giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance};
		return getSuccessResult(rtns);
	}
	
	/**
	 * 获取经销商授信
	 * */
	@RequestMapping(value = "/getCredit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getCredit(@RequestParam(value = "applyerId", required = false) String applyerId,
			Model model) {
		// A user may read the credit of their own partner, or of an applyer that has a Customer
		// record with the user's partner; any other applyerId raises SecurityException before the
		// credit is loaded.
		String partnerId = getCurrentEmployee().getCurrentPartner().getId();
		if (!partnerId.equals(applyerId) && _getCustomer(applyerId, partnerId) == null) {
			throw new SecurityException();
		}
		Partner applyer = partnerService.getSimplePartner(applyerId);
		PartnerCredit credit = creditServcie.getCredit(applyer);
		return getSuccessResult(credit);
	}
	
	/**
	 * 获取经销商对应的组织供应商信息
	 * 
	 */
	@RequestMapping(value = "/getSuppliers.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> getSuppliers(String applyerId,Model model){
		// Returns the suppliers linked to the given applyer; the mapping only matches requests
		// whose Accept header allows JSON or XML.
		return clientService.getSuppliers(applyerId);
	}
	
	/**
	 * 可否反审批
	 * */
	@RequestMapping(value = "/canUnApprove.do", method = RequestMethod.POST)
	@ResponseBody
	public Result canUnApprove(@RequestParam(value = "id", required = false) String id,Model model) {
		boolean tof = false;
		try {
			tof = true;
		} catch (Exception e) {
		}
		return getSuccessResult(tof);
		
	}
	

	@RequestMapping(value = "/test.do", method = RequestMethod.GET)
	public String test(@RequestParam(value = "id", required = false) String id,Model model,HttpServletRequest request) {
		// Renders the current partner's catalogue as JSON, using its parent partner as the
		// supplier.
		Employee me = getCurrentEmployee();
		List<OrderProduct> products = getProducts(me.getCurrentPartner().getId(), me.getCurrentPartner().getParPartnerId());
		model.addAttribute("products", JSON.toJSONString(products));
		return "order/test.ftl";
	}
	
	
	/**
	 * 订货产品、价格
	 * */
	@RequestMapping("/test1.do")
	public String test(HttpServletResponse response, Model model) throws IOException {
		// Builds an HTML table of product prices for every contract where the current partner is
		// either supplier or applyer.
		String partnerId = this.getCurrentEmployee().getCurrentPartner().getId();
		List<PactMain> pm = baseDao.findEntity(" from PactMain p where p.supplierId = ? or p.applyerId = ? ", new Object[] { partnerId, partnerId }, PactMain.class);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<table>");
		for (PactMain p: pm) {
			List<OrderProduct> products = null;
			// A failing product lookup aborts the whole page as a RuntimeException, while a null
			// result only skips that contract.
			try {
				products = getProducts(p.getApplyerId(), p.getSupplierId());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (products == null) {
				continue;
			}
			
			List<PrAdjdetail> details = priceAdjustService.getList(p.getApplyerId(), p.getSupplierId(), new Date());
			Customer customer = _getCustomer(p.getApplyerId(),p.getSupplierId());
			// Prices are computed only when a Customer exists for the pair; otherwise products
			// keep whatever price getProducts gave them.
			if (customer != null) {
				this.calculateProductPrices(p, products, details, customer.getPrecision());
			}
			for (OrderProduct product : products) {
				sb.append("<tr>");
				// Text cells are HTML-escaped before being placed in the table markup; the price
				// is numeric and appended as it is.
				sb.append("<td>").append(HtmlUtils.htmlEscape(p.getApplyerName())).append("</td>");
				sb.append("<td>").append(HtmlUtils.htmlEscape(product.getNo())).append("</td>");
				sb.append("<td>").append(HtmlUtils.htmlEscape(product.getName())).append("</td>");
				sb.append("<td>").append(product.getPrice()).append("</td>");
				sb.append("</tr>");
			}
		}
		sb.append("</table>");
		model.addAttribute("rtn", sb.toString());
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 导入订单
	 * 
	 */
	@RequestMapping(value = "/importOrder.do",method={RequestMethod.POST,RequestMethod.GET})
	public String importOrder(HttpServletRequest request,Model model){
		// Imports order quantities from an uploaded Excel sheet: each row's productno and quantity
		// are matched against the applyer's catalogue, and the updated catalogue plus per-product
		// error messages are returned as JSON in the iframe response.
		Map<String,String> errorMsg = new HashMap<String,String>(); 
		Map<String,Object> result = new HashMap<String,Object>();
		List<Map> sheet1=new ArrayList<Map>();
		List<String> productNoList = new ArrayList<String>();
		
		// The request must be multipart; the file is expected in field uploadfile_1, and only
		// columns productno and quantity of the first sheet are read.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		MultipartFile file = multipartRequest.getFile("uploadfile_1");
		if(Beans.isNotEmpty(file)){
			try {
				sheet1=Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[] { "productno", "quantity" },0);
			} catch (IOException e) {
				throw new AppException("解析excel出错");
			}
		}
		// No file or no data rows yields an errormsg entry under the key XXXX, still wrapped in a
		// success Result.
		if(sheet1.size()<1){
			errorMsg.put("XXXX", "excel文件不能为空");
			result.put("errormsg", errorMsg);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(result)));
			return "common/iframeRtn.ftl";
		}
		
		Employee me = getCurrentEmployee();
		// Builds the same editing context as the apply page: loads with an empty id and forces the
		// applyer to the current partner before pricing, stock and quota limits are computed.
		OrderApply orderApply = loadOrderApply("", model);
		orderApply.setApplyerId(me.getCurrentPartner().getId());
		assertOrderBelongMyPartner(orderApply, me);
		fillSupplierInOrderApply(orderApply, request);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		if (orderApply.isDraft() && contract != null) {
			orderApply.setContractNo(contract.getPactNo());
		}
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		assertHasPushOrder(orderApply, customer);
		model.addAttribute("addresses", JSON.toJSONString(customer.getReceiptAddresses()));
		if (orderApply.isNew()) {
			orderApply.bindEditData(customer, me);
		} else {
			orderApply.bindOrderContacts(me);
		}
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
		fillQuantityToProducts(orderApply, products);
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(contract, products, details, customer.getPrecision());
		calculateProductStocks(products, orderApply.getSupplierId(), null, customer.getIsStockShow());
		List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		Map<String, Double> productUsedQuantitys = null;
		Map<String, String>  mapDates = qyAllService.getAllotRowDates(orderApply.getApplyerId());
		productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(),
				mapDates, regularDt, orderApply.getId());
		// Quota limits are applied only when the order has no id yet.
		if (Beans.isEmpty(orderApply.getId())) {
			calculateProductLimitQuantitys(products, qys, productUsedQuantitys);
		}
		// Only the import computes maximum stock quantities for products; the apply page does not
		// call this step.
		this.calulateProductMaxStockQuantitys(orderApply, products);
		ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);
		// Order totals are computed here, before the sheet's quantities are applied below; only
		// per-product money is updated afterwards.
		calculateOrderMoney(orderApply, products, customer.getPrecision());
		
		for (OrderProduct op : products) {
			productNoList.add(op.getNo());
		}
		// Rows are checked in sheet order; errormsg is keyed by product number, so a later problem
		// for the same number replaces an earlier message.
		for (Map<String,Object> pmap:sheet1) {
			
			
			// Numbers that are not in the applyer's catalogue are reported and the row is skipped.
			if(!productNoList.contains(pmap.get("productno"))){
				errorMsg.put(pmap.get("productno").toString(), "不存在的产品编号");
				continue;
			}
			// The cell text is parsed with Double.valueOf and passed through
			// StringUtils.subToDouble with 0; a value that fails inside the try is reported as a
			// format error asking for a positive integer.
			String qe = pmap.get("quantity").toString();
			Double quantity = null;
			try {
				quantity = StringUtils.subToDouble(Double.valueOf(qe), 0);
			} catch (Exception e) {
				errorMsg.put(pmap.get("productno").toString(), "产品数量格式不正确，请输入正整数");
				continue;
			}
			// Negative quantities are rejected; zero passes and sets the product's quantity to 0
			// when stock allows it.
			if(quantity<0){
				errorMsg.put(pmap.get("productno").toString(), "产品数量不能为负数");
				continue;
			}
			for (OrderProduct op : products) {
				if(pmap.get("productno").equals(op.getNo())){
					// A quantity is accepted only if strictly below the product's remaining
					// quantity, then money = quantity × price; e.g. with 10 remaining, 9 at 4.5
					// gives 40.5, while 10 is reported as insufficient stock (库存不足).
					if(quantity<op.getRemainQuantity()){
						op.setQuantity(quantity);
						op.setMoney(op.getQuantity()*op.getPrice());
					}else{
						errorMsg.put(pmap.get("productno").toString(), "库存不足");
					}
					
				}
				
			}
		}
		
		result.put("product", products);
		result.put("errormsg", errorMsg);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(result)));
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 错误信息可下载
	 * 
	 */
	@RequestMapping(value = "/excelRtn.do",method={RequestMethod.GET,RequestMethod.POST})
	@ResponseBody
	public void excelRtn(@RequestParam(value = "rtndata", required = false) String rtndata,HttpServletResponse response,HttpServletRequest request) throws Exception{
		
		List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
		// rtndata is the errormsg object produced by importOrder, product number to message; each
		// entry becomes one row with columns 编号 (number) and 错误信息 (error message) in an .xlsx
		// download.
		Map<String,String> map = Jsons.toBean(rtndata, Map.class);
		
		for (String key : map.keySet()) {
			Map<String,String> lmap = new HashMap<String,String>();
			lmap.put("no", key);
			lmap.put("msg", map.get(key));
			listMap.add(lmap);
		}
		String[] titles = {"编号","错误信息"};
        String[] pop = {"no","msg"};
        // Any export failure is rethrown as AppException with the cause attached.
        try {
			ExcelUtils.exportExcelNew("更多报错信息"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"),"产品导入错误信息", ".xlsx", titles, listMap, pop, response);
		} catch (Exception e) {
			throw new AppException("报错信息导出excel出现异常!",e);
		}
		
	}
	
	/**
	 * 填写订单
	 * */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model,HttpServletRequest request) {
		// Order entry page for the current partner as applyer: the applyer id is set before the
		// ownership check, the supplier comes from the request, and the contract number is
		// refreshed from the current contract only while the order is a draft.
		Employee me = getCurrentEmployee();
		//参数：经销商ID、订货单编号，客户id。
		OrderApply orderApply = loadOrderApply(id, model);
		orderApply.setApplyerId(me.getCurrentPartner().getId());
		assertOrderBelongMyPartner(orderApply, me);
		
		fillSupplierInOrderApply(orderApply, request);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		if (orderApply.isDraft() && contract != null) {
			orderApply.setContractNo(contract.getPactNo());
		}
		
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		assertHasPushOrder(orderApply, customer);
		// A Customer must exist for the pair; its receipt addresses go to the page as JSON.
		model.addAttribute("addresses", JSON.toJSONString(customer.getReceiptAddresses()));
		// A new order takes its editable defaults from the customer and user, an existing one only
		// refreshes its contacts; fields the user may not edit are rebound in both cases.
		if (orderApply.isNew()) {
			orderApply.bindEditData(customer, me);
		} else {
			orderApply.bindOrderContacts(me);
		}
		orderApply.bindCannotEditData(customer, me);
		//经销商可采购产品
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
		//从已有订单初始化数量
		fillQuantityToProducts(orderApply, products);
		//根据产品、商家从价格汇总获得当前价格
		//根据产品、商家从合同明细中获得促销价格、合同客供价
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Quantities were filled from the existing order before prices and stock are computed, and
		// money is totalled only after ActivityHandler.edit has run on the priced products.
		calculateProductPrices(contract, products, details, customer.getPrecision());
		calculateProductStocks(products, orderApply.getSupplierId(), null, customer.getIsStockShow());
		List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		Map<String, Double> productUsedQuantitys = null;
		Map<String, String>  mapDates = qyAllService.getAllotRowDates(orderApply.getApplyerId());
		productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(),
				mapDates, regularDt, orderApply.getId());
		// Per-product quota limits, based on quantities already ordered within the allotment dates
		// from getAllotRowDates, are computed only for orders without an id.
		if (Beans.isEmpty(orderApply.getId())) {
			calculateProductLimitQuantitys(products, qys, productUsedQuantitys);
		}
		
		ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);
		//订单金额合计
		calculateOrderMoney(orderApply, products, customer.getPrecision());
		// The fine money available to the applyer is loaded and stored on the order before the
		// discount figures are built.
		Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
		orderApply.setFineTotalMoney(fineTotalMoney);
		// Discount rows and remaining money are shown only for saved orders with a positive
		// discount of any of the four kinds.
		if (!orderApply.isNew() && 
				(orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0 || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0 ) ) {
			List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
			//剩余使用金额 
			setRemainMoney(discounts,orderApply,customer.getPrecision());
			//折扣 
			model.addAttribute("discounts", discounts);
		} 
		if (!orderApply.isNew() && (orderApply.getOtherDiscountMoney() > 0 ) ) {
			Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
			model.addAttribute("otherDiscounts", otherDiscount);
		}
		 
		// Same free gift conversion as in view: money figures always, plus quantities divided by
		// FREE_RATE when the contract's free scale type is quantity.
		if (!orderApply.isNew() && orderApply.getFreeGiftMoney() > 0) {
			Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
			model.addAttribute("freeGiftMoneys", rtns);
			if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
				Double[] _rtns = new Double[] {
						MathUtils.div(rtns[0], Constant.FREE_RATE)
						, MathUtils.div(rtns[1], Constant.FREE_RATE), 
						MathUtils.div(rtns[2], Constant.FREE_RATE)
				};
				model.addAttribute("freeGiftQuantitys", _rtns);
			}
		}
		
		List<ExchangeOrder> exchangeOrders = null;
		// A fresh order without exchange codes offers the partner's exchange orders after
		// service.filterHasBind has filtered them; otherwise exactly the exchange orders whose ids
		// the order carries are shown.
		if (StringUtils.isEmpty(orderApply.getId()) && StringUtils.isEmpty(orderApply.getExchangeOrderIds())) {
			exchangeOrders = scoreService.getMyExchangeOrders(me.getCurrentPartner().getId());
			exchangeOrders = service.filterHasBind(orderApply.getApplyerId(), exchangeOrders,null );
		} else {
			exchangeOrders = scoreService.getExchangeOrdersByIds(orderApply.getExchangeOrderIdArray());
		}
		model.addAttribute("exchangeOrders", exchangeOrders);
		
		List<AuditInfo> auditInfos=auditService.find(orderApply.getId());
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("auditInfos",auditInfos);
		model.addAttribute("customer", customer);
		model.addAttribute("contract", contract);
		model.addAttribute("gridColsSwitch", JSON.toJSONString(getFrontGridColsSwithMap()));
		return "order/apply.ftl";
	}

	/**
	 * Each of the four discounts counts only if its row in discounts has a positive first value:
	 * rows 0 to 3 are product, gift, full and full-gift discount. Remaining = total minus counted
	 * discounts, other discount, free money, free gift money and activity deduction, rounded by
	 * MathUtils.m2. E.g. total 1000, product discount 50 with row value 80, gift discount 30 with
	 * row value 0, other discount 20: 1000 − 50 − 20 = 930.
	 */
	private void setRemainMoney(List<Double[]> discounts,OrderApply orderApply, Integer precision) {
		Double discountMoney = discounts.get(0)[0] <= 0 ? 0.D : orderApply.getDiscountMoney();
		Double giftDiscountMoney = discounts.get(1)[0] <= 0 ? 0.D : orderApply.getGiftDiscountMoney();
		Double fullDiscountMoney = discounts.get(2)[0] <= 0 ? 0.D : orderApply.getFullDiscountMoney();
		Double fullGiftDiscountMoney = discounts.get(3)[0] <= 0 ? 0.D : orderApply.getFullGiftDiscountMoney();
		orderApply.setRemainMoney(MathUtils.m2(orderApply.getTotalMoney() - discountMoney - giftDiscountMoney -fullDiscountMoney
				- fullGiftDiscountMoney
				-orderApply.getOtherDiscountMoney()
				-orderApply.getFreeMoney()
				-orderApply.getFreeGiftMoney()
				-orderApply.getActivityDeductMoney(),precision) );
	}
	
	/**
	 * Saves or submits an order. Data checks run first, then validateOrder and the gift quantity
	 * check, whose failures are rethrown with code 3017 and the original message.
	 */
	@RequestMapping(value = "/apply.do",method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, HttpServletRequest request, Model model) {
		
		//校验订货单信息，保存或提交
		assertOrderApplyData(orderApply);
		
		Employee me = getCurrentEmployee();
		try {
			validateService.validateOrder(me, orderApply);
			giftService.validate(orderApply, orderApply.getActGiftQuantity()); //赠品数量
		} catch (Exception e) {
			throw new AppException("3017", e.getMessage());
		}
		
		orderApply.fillInitData(me);
		assertOrderBelongMyPartner(orderApply, me);
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Saving needs a contract valid at the order date; assertContractIsExsit rejects the
		// request otherwise.
		assertContractIsExsit(contract);
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		orderApply.bindCannotEditData(customer, me);
		
		
		// A blank salesman, or the literal text null in any letter case and surrounded by spaces,
		// is replaced by the customer's city manager id.
		if (StringUtils.isEmpty(orderApply.getSalesman())||orderApply.getSalesman().trim().toLowerCase().equals("null")) {
			orderApply.setSalesman(customer.getCityManagerId());
		}
		
		// When ActivityHandler.validateActivity returns false the save stops with code 0010 and a
		// message saying the activity information has been updated and a new order is needed.
		boolean flag = ActivityHandler.validateActivity(orderApply);
		if (!flag) {
			throw new AppException("0010", "活动信息已被更新，请重新下单");
		}
		OrderApply oldOrderApply = null;
		// For an existing order the stored copy must exist, belong to the user's partner and still
		// accept submission. Once past draft, state, number, date, contract number and nature are
		// copied back from the stored copy, so values sent by the client for them are ignored.
		if (StringUtils.isNotEmpty(orderApply.getId())) {
			oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
			assertOrderExist(oldOrderApply);
			assertOrderBelongMyPartner(oldOrderApply, me);
			assertOrderCanApply(oldOrderApply);
			
			if (!oldOrderApply.isDraft()) {//非草稿状态不允许更新以下信息
				orderApply.setState(oldOrderApply.getState());
				orderApply.setNo(oldOrderApply.getNo());
				orderApply.setDt(oldOrderApply.getDt());
				orderApply.setContractNo(oldOrderApply.getContractNo());
				orderApply.setNature(oldOrderApply.getNature());
			}
		}
		Partner applyer = assertOrderApplyerIsEffective(orderApply.getApplyerId());
		assertOrderSupplierIsEffective(orderApply.getSupplierId());
		
		//产品与数量
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
		// Product eligibility is checked for new orders and for any stored order that is not in
		// the approved-not-passed state.
		if (oldOrderApply == null || !oldOrderApply.isApprovedNotPass()) {
			assertOrderProduct(orderApply, products);
		}
		
		
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		// Line prices are checked by assertProductPrices against the contract and the price
		// adjustments valid at the order date.
		assertProductPrices(orderApply, contract, products, details, customer.getPrecision());
		
		List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		Map<String, Double> productUsedQuantitys = null;
		Map<String, String>  mapDates = qyAllService.getAllotRowDates(orderApply.getApplyerId());
		productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(),
				mapDates, regularDt, orderApply.getId());
		// Quota check for each product against quantities already ordered within the allotment
		// dates; it throws when a line exceeds its limit.
		assertProductLimitQuantitys(orderApply, products, qys, productUsedQuantitys);
		
		// Stock is enforced only when the customer's NothingCanOrderFlg is N, and the overflow
		// warehouse check only when its IsStockReceived is Y.
		if("N".equals(customer.getNothingCanOrderFlg())){
			//产品库存
			assertProductAvailableStock(orderApply.getOrderApplyItems(), products, orderApply.getSupplierId(), customer.getIsStockShow());
		}
		
		//厂家溢出仓库存限制
		if("Y".equals(customer.getIsStockReceived())){
			assertProductIsOverRepository(orderApply);
		}
		
		//订单金额
		calculateOrderMoney(orderApply,customer.getPrecision());
		// Totals were just recomputed from the lines, so the fine, other discount, discount and
		// free gift assertions that follow work on server-side totals.
		assertFineMoney(orderApply, products, regularDt,customer.getPrecision());
		
		assertOrderOtherDiacount(orderApply, regularDt,customer.getPrecision());
		//订单优惠金额
		assertOrderDiacount(orderApply, regularDt,customer.getPrecision());
		assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(),customer.getPrecision());
		
		// The state before submission is kept for ActivityHandler.submit below, because the state
		// field is overwritten with approve during submission.
		String orderState = orderApply.getState();
		//算出赠品的数量或金额总和
		double totalQuantity=0; 
		// Offer prices are the per-product prices held in products after assertProductPrices; they
		// are copied onto activity products and lines that match a catalogue product, and others
		// keep their own.
		Map<String,Double> offerPrices = new HashMap<String,Double>();
		for (OrderProduct product : products) {
			offerPrices.put(product.getId(), product.getPrice());
		}
		for (OrderActivityProduct product : orderApply.getActivityProducts()) {
			if (Beans.isNotEmpty(offerPrices.get(product.getProductId()))) {
				product.setOfferPrice(offerPrices.get(product.getProductId()));
			}
		}
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			item.fillInitData(me);
			if (Beans.isNotEmpty(offerPrices.get(item.getProductId()))) {
				item.setOfferPrice(offerPrices.get(item.getProductId()));
			}
			
			//赠品总数量计算
			double quantity = item.getActQuantity() == null || item.getActQuantity() == 0 ? item.getQuantity() : item.getActQuantity();
			double price = item.getActPrice() == null || item.getActPrice() == 0  ? item.getPrice() : item.getActPrice();
			if("GIFT".equals(item.getProductType())){
				if ("QUANTITY".equals(contract.getScaleType())) {
					totalQuantity+=quantity;
				} else{
					totalQuantity+= MathUtils.mul(quantity, price);
				}
			}
		}
		//订单赠品/赠品订单金额
		orderApply.setActGiftQuantity(totalQuantity);
		orderApply.setGiftQuantity(totalQuantity);
		
		// Exchange codes that hasBind reports as already bound stop the save with code 3063.
		if (orderApply.getExchangeOrderIdArray() != null && service.hasBind(orderApply.getApplyerId(),
				orderApply.getExchangeOrderIdArray(),orderApply.getId())) {
			throw  new AppException("3063");
		}
		
		orderApply.bindAddressData(customer, me);
		//以明细为单位分配折扣
		splitDiscountMoneyToItems(orderApply,customer.getPrecision());
		
		// Saved after the discount split and address binding, so each stored line carries its
		// share of the discounts.
		service.saveOrUpdateOrderApply(orderApply, false);
		// Submitting happens after the first save: activities get the prior state, a number is
		// issued once from the applyer number with type 01 for buy orders and 02 otherwise, date
		// and contract number are stamped, the state becomes approve, and a trail entry is
		// written. Nature must be set, since it is dereferenced.
		if (orderApply.isToAudit() || orderApply.isToApprove()) {
			// 更新活动状态
			if (Beans.isNotEmpty(orderApply.getActivitys())) {
				ActivityHandler.submit(orderApply, orderState); 
			}
			
			if (StringUtils.isEmpty(orderApply.getNo())) {
				String type = orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue()) ? "01":"02"; 
				orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
				orderApply.setDt(DateUtils.now());
				orderApply.setContractNo(contract.getPactNo());
			}
			orderApply.setState(TCBJEnum.AuditState.approve.getValue());
			service.updateOrderApply(orderApply);  //改变订单的状态
			
			orderApplyLocusService.saveOrderApplyLocus(orderApply.getId(), me, OrderApplyLocus.LocusType.apply.getValue(), "订单已提交"); //添加订货单追踪
		}
		
		return getSuccessResult(null);
	}
	
	
	
	
	/**
	 * 将订单折扣按明细金额占同类产品总金额的比例分摊到明细，
	 * 同类中最后一个明细承担剩余的折扣金额
	 * 
	 * @param orderApply
	 */
	public void splitDiscountMoneyToItems(OrderApply orderApply,Integer precision) {
		// Two passes over plain lines then activity products. Pass one sums money per class,
		// PRODUCT versus GIFT or MATERIAL, skipping free lines (是, or 3 for activity products) and
		// activity-flagged lines, and remembers each class's last line; activity products are
		// keyed by activityId + productId. Pass two gives each line discount × money / class total
		// rounded to precision, and the remembered last line the remainder, so shares add up
		// exactly.
		Double productDiscountMoney = orderApply.getDiscountMoney();
		Double giftDiscountMoney = orderApply.getGiftDiscountMoney();
		Double fullProductDiscountMoney = orderApply.getFullDiscountMoney();
		Double fullGiftDiscountMoney = orderApply.getFullGiftDiscountMoney();
		//同性质类型的产品总价
		Double productTotalMoney = 0D;
		Double giftTotalMoney = 0D;
		//最后一个产品、赠品明细的标识
		String productId = null;
		String giftId = null;
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			if ("是".equals(item.getIsFree()) || "1".equals(item.getActivityFlag()))  {
				continue;
			}
			// The class comes from the cached Product, not from the line, so Cache.getProduct must
			// know every product on the order.
			Product product = Cache.getProduct(item.getProductId());
			if ("PRODUCT".equals(product.getOrderProdType())) {
				productTotalMoney += item.getMoney();
				productId = item.getProductId();
			} else if ("GIFT".equals(product.getOrderProdType()) 
					|| "MATERIAL".equals(product.getOrderProdType()) ) {
				giftTotalMoney += item.getMoney();
				giftId = item.getProductId();
			}
		}
		
		for (OrderActivityProduct item : orderApply.getActivityProducts()) {
			if ("是".equals(item.getIsFree()) || "3".equals(item.getIsFree())) {
				continue;
			}
			Product product = Cache.getProduct(item.getProductId());
			if ("PRODUCT".equals(product.getOrderProdType())) {
				productTotalMoney += item.getMoney();
				productId = item.getActivityId() + item.getProductId();
			} else if ("GIFT".equals(product.getOrderProdType()) 
					|| "MATERIAL".equals(product.getOrderProdType()) ) {
				giftTotalMoney += item.getMoney();
				giftId = item.getActivityId() + item.getProductId();
			}
		}
		
		// Running sums of shares already handed out; the last line of a class receives discount
		// minus this sum, which works because pass two visits lines in the same order as pass one,
		// so that line comes after all others of its class.
		Double productUseingMoney = 0.D;
		Double giftUseingMoney = 0.D;
		Double fullProductUseingMoney = 0.D;
		Double fillGiftUseingMoney = 0.D;
		//明细占比产品价格总数的比
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			if ("是".equals(item.getIsFree()) || "1".equals(item.getActivityFlag()))  {
				continue;
			}
			Product product = Cache.getProduct(item.getProductId());
			if ("PRODUCT".equals(product.getOrderProdType())) {
				// E.g. product discount 10 over lines of 30, 30 and 40 at precision 2: the first
				// two get 3.00 each and the last 10 − 6 = 4.00; three lines of 1 sharing discount
				// 1 get 0.33, 0.33, then 0.34.
				if (item.getProductId().equals(productId)) {
					item.setItemDiscountMoney(productDiscountMoney-productUseingMoney);
					item.setItemFullDiscountMoney(fullProductDiscountMoney-fullProductUseingMoney);
				} else {
					item.setItemDiscountMoney(MathUtils.m2(productDiscountMoney * item.getMoney() / productTotalMoney,precision));
					item.setItemFullDiscountMoney(MathUtils.m2(fullProductDiscountMoney * item.getMoney() / productTotalMoney,precision));
					productUseingMoney = MathUtils.add(productUseingMoney, item.getItemDiscountMoney());
					fullProductUseingMoney = MathUtils.add(fullProductUseingMoney, item.getItemFullDiscountMoney());
				}
			} else if ("GIFT".equals(product.getOrderProdType()) 
					|| "MATERIAL".equals(product.getOrderProdType()) ) {
				if (item.getProductId().equals(giftId)) {
					item.setItemDiscountMoney(giftDiscountMoney-giftUseingMoney);
					item.setItemFullDiscountMoney(fullGiftDiscountMoney-fillGiftUseingMoney);
				} else {
					item.setItemDiscountMoney(MathUtils.m2(giftDiscountMoney * item.getMoney() / giftTotalMoney,precision));
					item.setItemFullDiscountMoney(MathUtils.m2(fullGiftDiscountMoney * item.getMoney() / giftTotalMoney,precision));
					giftUseingMoney = MathUtils.add(giftUseingMoney, item.getItemDiscountMoney());
					fillGiftUseingMoney = MathUtils.add(fillGiftUseingMoney, item.getItemFullDiscountMoney());
				}
			}
		}
		
		// Activity products continue the same running sums, so when the last line of a class is an
		// activity product, every plain line of that class gets a rounded share.
		for (OrderActivityProduct item : orderApply.getActivityProducts()) {
			if ("是".equals(item.getIsFree()) || "3".equals(item.getIsFree())) {
				continue;
			}
			Product product = Cache.getProduct(item.getProductId());
			if ("PRODUCT".equals(product.getOrderProdType())) {
				if ((item.getActivityId() + item.getProductId()).equals(productId)) {
					item.setItemDiscountMoney(productDiscountMoney-productUseingMoney);
					item.setItemFullDiscountMoney(fullProductDiscountMoney-fullProductUseingMoney);
				} else {
					item.setItemDiscountMoney(MathUtils.m2(productDiscountMoney * item.getMoney() / productTotalMoney,precision));
					item.setItemFullDiscountMoney(MathUtils.m2(fullProductDiscountMoney * item.getMoney() / productTotalMoney,precision));
					productUseingMoney = MathUtils.add(productUseingMoney, item.getItemDiscountMoney());
					fullProductUseingMoney = MathUtils.add(fullProductUseingMoney, item.getItemFullDiscountMoney());
				}
			} else if ("GIFT".equals(product.getOrderProdType()) 
					|| "MATERIAL".equals(product.getOrderProdType()) ) {
				if ((item.getActivityId() + item.getProductId()).equals(giftId)) {
					item.setItemDiscountMoney(giftDiscountMoney-giftUseingMoney);
					item.setItemFullDiscountMoney(fullGiftDiscountMoney-fillGiftUseingMoney);
				} else {
					item.setItemDiscountMoney(MathUtils.m2(giftDiscountMoney * item.getMoney() / giftTotalMoney,precision));
					item.setItemFullDiscountMoney(MathUtils.m2(fullGiftDiscountMoney * item.getMoney() / giftTotalMoney,precision));
					giftUseingMoney = MathUtils.add(giftUseingMoney, item.getItemDiscountMoney());
					fillGiftUseingMoney = MathUtils.add(fillGiftUseingMoney, item.getItemFullDiscountMoney());
				}
			}
		}
	}
			
	/**
	 * 达到限购数量的产品不能再购买
	 * */
	protected void assertLimitQuantitys(OrderApply orderApply, List<QyAllotRow> qys, 
			Map<String, Double> productUsedQuantitys2) {
		// Quota check against QyAllotRow rows: the row's allotment type picks the scope, area
		// matching the row's area id to the applyer's region id, bigArea matching big area id to
		// district id, anything else matching applyer ids. A PartnerArea for the applyer must be
		// cached for the first two types.
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		PartnerArea partnerArea = Cache.getPartnerAreaById(orderApply.getApplyerId());
		String qyCheckId = "", orderCheckId = "";
		for (QyAllotRow qy : qys) {
			qyCheckId = "";
			orderCheckId = "";
			if ("area".equals(qy.getQyAllotType())) {
				qyCheckId = qy.getAreaId();
				orderCheckId = partnerArea.getRegionId();
			} else if ("bigArea".equals(qy.getQyAllotType())) {
				qyCheckId = qy.getBigAreaId();
				orderCheckId = partnerArea.getDistrictId();
			} else {
				qyCheckId =  qy.getApplyerId();
				orderCheckId = orderApply.getApplyerId();
			}
			
			for (OrderApplyItem item : items) {
				if ( item.getProductId().equals(qy.getProductId()) && orderCheckId.equals(qyCheckId) ) {
					// Remaining = quota − already used for the product, missing usage counting as
					// 0 and negatives clamped to 0; e.g. quota 100 and used 70 allow 30, so 31
					// throws code 0010 while 30 passes.
					Double usedQuantity = 0D;
					if (productUsedQuantitys2 != null) {
						usedQuantity = productUsedQuantitys2.get(item.getProductId());
					}
					usedQuantity = usedQuantity == null ? 0 : usedQuantity;
					
					Double lq = qy.getQuotaNumber() - usedQuantity;
					lq = lq > 0 ? lq : 0;
					
					if (item.getQuantity() > lq) {
						throw new AppException("0010", "产品："+item.getProductName() + "  订购数量:" + item.getQuantity() 
								+ "超过了限购数量:" + lq +"，请修改后再保存提交");
					}
				}
			}
		}
	}
	
	/**
	 * 检查当前订单中产品是否都有有效的库存
	 */
	private void assertProductAvailableStock(List<OrderApplyItem> orderApplyItems, List<OrderProduct> products, String supplierId, String isShow) {
		// Recomputes stock on the products list in place with the customer's show flag, then
		// rejects any line whose quantity exceeds the remaining quantity with code 3066 and the
		// product as (no)name. Equality passes here, unlike the strict check in importOrder.
		calculateProductStocks(products, supplierId, null, isShow);
		for (OrderApplyItem orderItem : orderApplyItems) {
			for (OrderProduct allProdcut : products) {
				if ( orderItem.getProductId().equals(allProdcut.getId())) {
					if (orderItem.getQuantity() > allProdcut.getRemainQuantity()) {
						throw new AppException("3066", "(" + allProdcut.getNo() + ")" + allProdcut.getName());
					}
				}
			}
		}
	}
	
	/**
	 * 审核订单
	 * */
	@RequestMapping(value = "/approve.do", method = RequestMethod.GET)
	public String approve(@RequestParam(value = "id", required = true) String id, Model model) {
		// Supplier approval page: the order must belong to the user's partner as supplier, and the
		// big area code is copied from the customer onto the order.
		Employee me = getCurrentEmployee();
		OrderApply orderApply = loadOrderApply(id, model);
		assertOrderBelongMySupplier(orderApply, me);
		Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
		orderApply.setBigAreaId(customer.getBigAreaCode()); 
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		// Predicted arrival = order date + transport days from the customer, defaulting to 3; e.g.
		// an order dated the 10th with a code of 5 is predicted for the 15th.
		int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode();
		//经销商预计到货日期=订货日期+X
		orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));
		
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
		PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		model.addAttribute("contract", contract);
		List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		calculateProductPrices(contract, products, details, customer.getPrecision());
		// Stock is computed with this order's id and the show flag N, not the customer's flag.
		calculateProductStocks(products, orderApply.getSupplierId(), orderApply.getId(), "N");
		List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		if (qys != null && qys.size() > 0) {
			Date startDt = qys.get(0).getStartDate();
			service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(), 
						startDt, regularDt, orderApply.getId());
		}
		// Here the order's quantities are filled after prices and stock, unlike the apply page,
		// and money is totalled right after.
		fillQuantityToProducts(orderApply, products);
		calculateOrderMoney(orderApply, products, customer.getPrecision());
		Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
		orderApply.setFineTotalMoney(fineTotalMoney);
		if (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0 || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0 ) {
			List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
			//折扣 
			model.addAttribute("discounts", discounts);
		}
		// Other discounts are shown for saved orders also when only the gift discount is positive.
		if (!orderApply.isNew() && (orderApply.getOtherDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0)  ) {
			Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
			model.addAttribute("otherDiscounts", otherDiscount);
		}
		
		if (!orderApply.isNew() && orderApply.getFreeGiftMoney() > 0) {
			Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
			model.addAttribute("freeGiftMoneys", rtns);
			if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
				Double[] _rtns = new Double[] {
						MathUtils.div(rtns[0], Constant.FREE_RATE)
						, MathUtils.div(rtns[1], Constant.FREE_RATE), 
						MathUtils.div(rtns[2], Constant.FREE_RATE)
				};
				model.addAttribute("freeGiftQuantitys", _rtns);
			}
		}
		
		List<ExchangeOrder> exchangeOrders = scoreService.getExchangeOrdersByIds(orderApply.getExchangeOrderIdArray());
		model.addAttribute("exchangeOrders", exchangeOrders);
		
		ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);
		
		model.addAttribute("products", JSON.toJSONString(products));
		model.addAttribute("customer", customer);
		
		model.addAttribute("gridColsSwitch", JSON.toJSONString(getFrontGridColsSwithMap()));
		
		model.addAttribute("orgId",me.getCurrentPartner().getOrganizationid());
		
		// The acctID_display disposition switches the display flag: only a value of exactly true
		// turns it on, and a missing entry turns it off.
		Disposition dis = Cache.getDispositionFirst("acctID_display");
		if(Beans.isNotEmpty(dis)&&"true".equals(dis.getVal())){
			model.addAttribute("display", "true");
		}else{
			model.addAttribute("display", "false");
		}
		return "order/approve.ftl";

	}
	
	/**
	 * 反审批
	 * */
	@RequestMapping(value = "/unApprove.do", method = RequestMethod.POST)
	@ResponseBody
	public Result unApprove_do(@RequestParam(value = "id", required = false) String id,HttpServletRequest request,
			Model model) {
		// Reverses an approval: the full order is loaded first, so ActivityHandler.submit receives
		// the state read before updateUnApprove ran. A missing order raises 3061, and it must
		// belong to the user's partner as supplier.
		OrderApply order = service.getOrderApply(id);
		Employee me = getCurrentEmployee();
		if (order == null) {
			throw new AppException("3061");
		}
		assertOrderBelongMySupplier(order, me);
		service.updateUnApprove(id);
		ActivityHandler.submit(order, order.getState());
		orderApplyLocusService.saveOrderApplyLocus(order.getId(), me, OrderApplyLocus.LocusType.approveInvert.getValue(), "订单反审批");
		return getSuccessResult(null);
	}

	/**
	 * 审批
	 * */
	@RequestMapping(value = "/approve.do", method = RequestMethod.POST)
	@ResponseBody
	public Result approve_do(@Valid @RequestBody OrderApply orderApply,
			BindingResult errors, HttpServletRequest request ,Model model) {
		
		// Approves or rejects a submitted order. The servlet context attribute approveOrder_ plus
		// the order number is removed in the finally block, on success and on every exception.
		String approveOrder = new StringBuilder().append("approveOrder_").append(orderApply.getNo()).toString();
		ServletContext servletContext =  request.getServletContext();
		try {
			Employee me = getCurrentEmployee();
			OrderApply oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
			assertOrderExist(oldOrderApply);
			assertOrderBelongMySupplier(oldOrderApply, me);
			// The prior state comes from the stored order, not the request, and is what
			// ActivityHandler.submit receives in both branches.
			String orderState = oldOrderApply.getState();
			
			//不通过
			if (!orderApply.isPass()) {
				
				// Rejection: when billing is "true", the rebate, gift rebate, fine, gift and free
				// gift usages recorded for the order are released first; then activities, state,
				// audit record and trail are updated in that order.
				orderApply.setState(TCBJEnum.AuditState.approveNoPass.getValue());
				//删除此单的折扣使用情况
				if(orderApply.getBilling()!=null && orderApply.getBilling().equals("true")){
					intRebatemgService.unuse(orderApply.getId());
					giftIntRebatemgService.unuse(orderApply.getId());
					
					aplfineService.unuse(orderApply.getId());
					giftService.unuse(orderApply.getId());
					fGiftService.unuse(orderApply.getId());
				}
				ActivityHandler.submit(orderApply, orderState); 
				service.updateOrderApplyState(orderApply.getId(), TCBJEnum.AuditState.approveNoPass.getValue(), me);
				AuditInfo auditInfo=new AuditInfo();
				
				auditInfo.setCreateDt(DateUtils.now());
				auditInfo.setCreatorId(me.getId());
				auditInfo.setBusinessId(orderApply.getId());
				auditInfo.setBusinessType("OrderApply");//订货单
				auditInfo.setOpinion(TCBJEnum.AuditState.approveNoPass.getValue());
				auditInfo.setRemark(orderApply.getRemark());
				
				auditService.add(auditInfo);
				
				orderApplyLocusService.saveOrderApplyLocus(orderApply.getId(), me, 
						OrderApplyLocus.LocusType.approveNoPass.getValue(), "订单审批不通过");
				return getSuccessResult(null);
			}

			// Approval path: the applyer must be valid, and approver and approval time are stamped
			// on the order before approveOrderApply receives it.
			assertApplyerIsValid(orderApply.getApplyerId());
			orderApply.setApproverId(me.getId());
			orderApply.setApproveDt(DateUtils.now());
			stockService.getStorageQuantityByPartner(orderApply.getSupplierId());
			Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
			Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
			if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null")) {
				orderApply.setSalesman(customer.getCityManagerId());
			}
			
			PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
			assertContractIsExsit(contract);
			
			assertOrderSupplierIsEffective(orderApply.getSupplierId());
			
			// Totals are recomputed from the lines. Buy orders repeat the save-time assertions and
			// refresh offer prices from current prices; any other nature recalculates money
			// through calculateRtnOrderMoney from calculateContractOrdersMoney and
			// calculateContractRtnOrdersFullyMoney for the contract number.
			calculateOrderMoney(orderApply,customer.getPrecision());
			if (orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
				assertOrderOtherDiacount(orderApply, regularDt,customer.getPrecision());  //判断充值折扣  有没有超过最大范围
				
				assertOrderDiacount(orderApply, regularDt,customer.getPrecision());  //判断折扣和满返折扣 应付金额加满返折扣 加其他折扣是否等于 暂算实付
				assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(),customer.getPrecision());
				List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
				List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
				calculateProductPrices(contract, products, details, customer.getPrecision());
				//使用罚款金额
				assertFineMoney(orderApply, products, regularDt,customer.getPrecision());
				Map<String,Double> offerPrices = new HashMap<String,Double>();
				for (OrderProduct product : products) {
					offerPrices.put(product.getId(), product.getPrice());
				}
				for (OrderActivityProduct product : orderApply.getActivityProducts()) {
					if (Beans.isNotEmpty(offerPrices.get(product.getProductId()))) {
						product.setOfferPrice(offerPrices.get(product.getProductId()));
					}
				}
				for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
					if (Beans.isNotEmpty(offerPrices.get(item.getProductId()))) {
						item.setOfferPrice(offerPrices.get(item.getProductId()));
					}
				}
			} else {
				Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
				Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
				calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney,customer.getPrecision());
			}
			
			for(OrderApplyItem item:orderApply.getOrderApplyItems()){
				item.fillInitData(me);				
			}
			
			// The gift quantity is validated again at approval; failures become code 3017 with the
			// original message.
			try {
				giftService.validate(orderApply, orderApply.getActGiftQuantity());
			} catch (Exception e) {
				throw new AppException("3017", e.getMessage());
			}
			
			// triggerEAS is set when the stored order isOrder() or when the supplier is not an
			// organization, and is passed to approveOrderApply.
			boolean triggerEAS = false;
			if (oldOrderApply.isOrder()) { //订单为经销商已经交钱等待审核
				triggerEAS = true;
			} else {
				Partner supplier = partnerService.getSimplePartner(orderApply.getSupplierId());
				if (!supplier.isOrg()) {
					triggerEAS = true;
				}
			}
			
			
			
			//根据活动id和产品id在审核前验证到底有没有满足
			List<String> aIds = new ArrayList<String>();
			// Activity totals are refilled for the order's activity ids, and the activity products
			// are validated, before discounts are split and the approval is saved.
			if (Beans.isNotEmpty(orderApply.getActivitys())) {
				for (OrderActivityInfo info : orderApply.getActivitys()) {
					aIds.add(info.getActivityId());
				}
			} 
			
			//检查是否需要移除
			AbstractActivityProcessor.newfillTotalCountActivitys(orderApply, orderApply.getActivitys(), aIds);
			ActivityHandler.validateActivityProduct(orderApply);
			
			// The split runs after activity validation so the saved lines carry shares of the
			// final discount figures.
			splitDiscountMoneyToItems(orderApply,customer.getPrecision());
			service.approveOrderApply(orderApply, triggerEAS,customer.getPrecision());
			//如果是商家，提交
			Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
			if (!supplier.isOrg()) {
				service.addOrderInOut(orderApply.getId(), me);
			}
			// Closing steps mirror the rejection branch: activities with the prior state, state
			// approvePass, audit record with the order's remark, then the trail entry.
			ActivityHandler.submit(orderApply, orderState);
			service.updateOrderApplyState(orderApply.getId(), TCBJEnum.AuditState.approvePass.getValue(), me);//审批通过
			AuditInfo auditInfo=new AuditInfo();
			
			auditInfo.setCreateDt(DateUtils.now());
			auditInfo.setCreatorId(me.getId());
			auditInfo.setBusinessId(orderApply.getId());
			auditInfo.setBusinessType("OrderApply");//订货单
			auditInfo.setOpinion(TCBJEnum.AuditState.approvePass.getValue());
			auditInfo.setRemark(orderApply.getRemark());
			
			auditService.add(auditInfo);
			
			orderApplyLocusService.saveOrderApplyLocus(orderApply.getId(), me, OrderApplyLocus.LocusType.approvePass.getValue(), "订单审批通过");
		} finally{
			servletContext.removeAttribute(approveOrder);
		}
		
		return getSuccessResult(null);
		
	}
	
	/**
	 * 删除订单
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/del.do")
	public String del(@RequestParam(value = "id", required = false) String id,
			Model model) {
		// Only drafts of the user's own partner can be deleted; the handler redirects to the list
		// with conscope=session.
		Employee me = getCurrentEmployee();
		OrderApply orderApply = service.getSimpleOrderApply(id);
		assertOrderBelongMyPartner(orderApply, me);
		assertOrderIsDraft(orderApply);
		service.delOrderApply(id);
		return "redirect:applys.do?conscope=session";
	}
	
	/**
	 * 取消订单
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/cancel.do")
	public String cancel(@RequestParam(value = "id", required = false) String id,
			Model model) {
		// Cancellation is allowed only for the partner's own orders in the approved-not-passed
		// state; the order's exchange order ids go to the service along with the id.
		Employee me = getCurrentEmployee(); 
		OrderApply orderApply = service.getSimpleOrderApply(id);
		assertOrderBelongMyPartner(orderApply, me);
		assertOrderIsApproveNotPass(orderApply);
		service.cancelOrderApply(id, orderApply.getExchangeOrderIdArray());
		return "redirect:applys.do?conscope=session";
	}
	
	/**
	 * 价格
	 * */
	@RequestMapping(value = "/viewPrices.do", method = RequestMethod.GET)
	public String viewPrices(@RequestParam(value = "applyerId", required = false) String applyerId,
			Model model, HttpServletRequest request) {
		// Without applyerId the current partner views its own prices as applyer with its parent
		// partner as supplier; with one, the current partner is the supplier. No contract as of
		// now renders the page with only applyerId.
		Employee me = getCurrentEmployee();
		String supplierId = me.getCurrentPartner().getId();
		if (StringUtils.isEmpty(applyerId)) {
			supplierId =  me.getCurrentPartner().getParPartnerId();
			applyerId = me.getCurrentPartner().getId();
		}
		
		model.addAttribute("applyerId", applyerId);
		Date regularDt = DateUtils.now();
		PactMain contract = getPactMain(applyerId, supplierId, regularDt);
		if (contract == null) {
			return "order/viewPrices.ftl";
		}
		
		List<OrderProduct> products = this.getProducts(applyerId, supplierId);
		Customer customer = _getCustomer(applyerId,supplierId);
		List<PrAdjdetail> details = priceAdjustService.getList(applyerId, supplierId, regularDt);
		this.calculateProductPrices(contract, products, details, customer.getPrecision());
		
		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));
		
		return "order/viewPrices.ftl";
	}
	
	/**查询返利使用情况**/
	@RequestMapping(value="findIntRebatemg.do")
	public String get_details(String supplierId,Model model){
		
		// Lists rebate lines for the given supplier and the user's partner as of now and totals
		// them per product type.
		List<IntRebatemg> its= intrebatemgservice.getlist(supplierId, getCurrentEmployee().getCurrentPartner().getId(), DateUtils.now());
		
		model.addAttribute("its",its);
		
		// Sums are kept in BigDecimal so repeated addition of double amounts does not accumulate
		// binary rounding error.
		BigDecimal sum_product= BigDecimal.valueOf(0.0);
		BigDecimal sum_gift= BigDecimal.valueOf(0.0);
		BigDecimal sum_all= BigDecimal.valueOf(0.0);
		
		
		BigDecimal sy_sum_product= BigDecimal.valueOf(0.0);
		BigDecimal sy_sum_gift= BigDecimal.valueOf(0.0);
		BigDecimal sy_sum_all= BigDecimal.valueOf(0.0);
		
		
		int cp_sum=0;
		int zp_sum=0;
		int qp_sum=0;
		
		// Per type, rebate and withheld money are summed and lines counted; available = rebate −
		// withheld. E.g. PRODUCT lines with rebate 100 and 50 and withheld 30 and 0 give sum 150,
		// available 120, count 2. Other types count only toward ibs; the *_all figures come from
		// FULL lines alone.
		for(IntRebatemg ib:its){
			if("PRODUCT".equals(ib.getProducttype())){
				sum_product=sum_product.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_product=sy_sum_product.add(BigDecimal.valueOf(ib.getWithheldMoney()));
				cp_sum=cp_sum+1;
			}else if("GIFT".equals(ib.getProducttype())){
				sum_gift=sum_gift.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_gift=sy_sum_gift.add(BigDecimal.valueOf(ib.getWithheldMoney()));
				zp_sum=zp_sum+1;
			}else if("FULL".equals(ib.getProducttype())){
				sum_all=sum_all.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_all=sy_sum_all.add(BigDecimal.valueOf(  ib.getWithheldMoney()));
				qp_sum=qp_sum+1;
			}
		}
		
		BigDecimal ky_sum_product=sum_product.subtract(sy_sum_product);
		
		BigDecimal ky_sum_gift=sum_gift.subtract(sy_sum_gift);
		BigDecimal ky_sum_all=sum_all.subtract(sy_sum_all);
		model.addAttribute("cp_sum",cp_sum);
		model.addAttribute("zp_sum",zp_sum);
		model.addAttribute("qp_sum",qp_sum);
		
		model.addAttribute("ky_sum_product",ky_sum_product);
		model.addAttribute("ky_sum_gift",ky_sum_gift);
		model.addAttribute("ky_sum_all",ky_sum_all);
		
		
		model.addAttribute("sum_product",sum_product);
		model.addAttribute("sum_gift",sum_gift);
		model.addAttribute("sum_all",sum_all);
		model.addAttribute("ibs",its.size());
		return "order/findIntRebatemg.ftl";
	}
	/**
	 * 产品价格导出Excel
	 * */

	@RequestMapping(value = "/proPrice.do", method = RequestMethod.GET)
	public String priceExcel() {
		return "order/proPrice.ftl";
	}

	@RequestMapping(value = "/getActivityItem.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getActivityItem(@Valid @RequestBody OrderApply orderApply, Model model) {
		// Returns the activity products map serialized as a JSON string inside the Result rather
		// than as an object.
		Map<String, Object> result = ActivityHandler.getActivityProducts(orderApply);
		return getSuccessResult(Jsons.toJson(result));
	}
	
	/**
	 * 验证活动产品的数量是否超过当前的限额
	 * */
	@RequestMapping(value = "/validateActivityProduct.do", method = RequestMethod.POST)
	@ResponseBody
	public Result validateActivityProduct(@Valid @RequestBody OrderApply orderApply, Model model) {
		// Checks activity limits first, then the same per-product quota limits as saving, without
		// persisting anything; a success Result means both checks passed.
		ActivityHandler.validateActivityProduct(orderApply);
		
		Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
		List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
		List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
		Map<String, Double> productUsedQuantitys = null;
		Map<String, String>  mapDates = qyAllService.getAllotRowDates(orderApply.getApplyerId());
		productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(),
				mapDates, regularDt, orderApply.getId());
		assertProductLimitQuantitys(orderApply, products, qys, productUsedQuantitys);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/priceExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void priceExcel(HttpServletRequest request,HttpServletResponse response,
			@RequestParam(value = "format", required = false) String format) throws Exception{
		// Exports prices for contracts with pactState 1 whose supplier is the user's organization;
		// a user whose partner is not an organization sees only contracts where that partner is
		// applyer.
		String orgId = getCurrentEmployee().getCurrentPartner().getOrganizationid();
		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from PactMain p where pactState = '1' and p.supplierId = ? ");
		args.add(orgId);
		if (!getCurrentEmployee().getCurrentPartner().isOrg()) {
			hql.append(" and applyerId = ? ");
			args.add(getCurrentEmployee().getCurrentPartner().getId());
		}
		
		
		// The brand query wraps the contract filter in an exists subquery, so it is built before
		// the order by clause is appended and reuses the same argument list, whose placeholders
		// appear in the same order.
		String hql2 =  new StringBuilder().append("from PactBrand pb where exists(")
			.append(hql.toString())
			.append("and p.id = pb.pactId )")
			.toString();
		
		hql.append("  order by endDate asc ");
				
		List<PactMain> pm = baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
		
		Map<String, PactMain> map = new HashMap<String, PactMain>();
		
		for (int i = 0; i < pm.size() ; i++) {
			PactMain pactMain = pm.get(i);
			map.put(pactMain.getId(),pactMain);
		}
		
		List<PactBrand> pactBrands = baseDao.findEntity(hql2.toString(), args.toArray(), PactBrand.class);
		
		// Brands are attached to their contracts in memory; both queries share the same filter, so
		// each brand's contract is in the map.
		for (PactBrand pactBrand : pactBrands){
			PactMain pactMain = map.get(pactBrand.getPactId());
			pactMain.getPactBrand().add(pactBrand);
		}
		
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for (PactMain p: pm) {
			List<OrderProduct> products = null;
			// A contract whose product lookup throws or returns null is skipped without any
			// message.
			try {
				products = getProducts(p.getApplyerId(), p.getSupplierId());
			} catch (Exception e) {
			}
			if (products == null) {
				continue;
			}
			
			List<PrAdjdetail> details = priceAdjustService.getList(p.getApplyerId(), p.getSupplierId(), new Date());
			Customer customer = _getCustomer(p.getApplyerId(),p.getSupplierId());
			if (customer != null) {
				this.calculateProductPrices(p, products, details, customer.getPrecision());
			}
			for (OrderProduct product : products) {
				Map<String, Object> resultMap = new HashMap<String,Object>();
				
				// Partner details come from the cache for each product row; with no cached partner
				// those six columns stay empty.
				Partner partner=Cache.getPartner(p.getApplyerId());
				if(Beans.isNotEmpty(partner)){
					resultMap.put("partnerName", partner.getName());
					resultMap.put("partnerNo", partner.getNo());
					resultMap.put("area", partner.getAreaName()); //达货区县
					resultMap.put("bigArea", partner.getBigAreaName()); //达货区域
					resultMap.put("beginDate", partner.getStartDt());
					resultMap.put("endDate", partner.getEndDt());
				}
				resultMap.put("no", product.getNo());
				resultMap.put("name", product.getName());
				resultMap.put("price", product.getPrice());
				resultMap.put("invalidDt",p.getEndDate());
				list.add(resultMap);
			}
		}
		// A .xls export of 60000 rows or more is refused with code 5109, which keeps it below the
		// 65,536 rows an .xls sheet can hold.
		if(format.endsWith(".xls") && list.size()>=60000)
			throw new AppException("5109");
		String[] titles = {"经销商","经销商助记码","区域","大区","开始时间","结束时间","产品编号","产品名称","产品价格","合同结束时间"};
        String[] pop = {"partnerName","partnerNo","area","bigArea","beginDate","endDate","no","name","price","invalidDt"};
        ExcelUtils.exportExcelNew("合同供货方给的产品价格报表-"+DateUtils.formartDate2(new Date(),"yyyy-MM-dd HH:mm:SS"),"终端报表", format, titles, list, pop, response);
	}
	
	/**
	 * 财务审批页面
	 */
	@RequestMapping(value = "/balanceApprove.do")
	public String balanceApprove(@RequestParam(value = "id", required = false) String id,Model model)
	{
		// Finance approval reuses the order view: the flag is set on the model and the request is
		// forwarded to view.do with the same id.
		model.addAttribute("balanceApprove","true");
		return "forward:/orderapply/view.do";
	}
	
	@RequestMapping(value = "/billing.do")
	public String billing(@RequestParam(value = "id", required = false) String id,Model model)
	{
		// Billing page: the same forward as balanceApprove with the billing flag added.
		model.addAttribute("balanceApprove","true");
		model.addAttribute("billing","true");
		
		return "forward:/orderapply/view.do";
	}
	
	/**
	 * 开单提交
	 * @param dto
	 * @return
	 */
	@RequestMapping(value = "/billing.do", method= RequestMethod.POST)
	@ResponseBody
	public Result billing(ApproveDto dto,@RequestParam(value = "ERPNumber", required = false) String ERPNumber) {
		// Marks the order billed with the ERP number from the request, then writes the audit
		// record and the trail entry; a missing order raises 3061 before any update.
		OrderApply order = service.getOrderApply(dto.getId());
		if (order == null) {
			throw new AppException("3061");
		}
		service.updateBillingApprove(dto.getId(),ERPNumber);
		addAuditInfo(dto.getId(), "OrderApply", TCBJEnum.AuditState.billing.getValue(), dto.getRemark());
		orderApplyLocusService.saveOrderApplyLocus(order.getId(), getCurrentEmployee(), OrderApplyLocus.LocusType.billing.getValue(), "已开单成功");
		return getSuccessResult(null);
	}
	
	/**
	 * 开单不通过
	 * @param dto
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/nobilling.do",method = RequestMethod.POST)
	@ResponseBody
	public Result approve_do(ApproveDto dto, HttpServletRequest request ,Model model) {
		// Billing rejection: runNobilling does the work, then the audit record and trail are
		// written with the approveNoPass state; the approveOrder_ attribute for the order number
		// is removed on every exit path.
		OrderApply orderApply = service.getOrderApply(dto.getId());
		String approveOrder = new StringBuilder().append("approveOrder_").append(orderApply.getNo()).toString();
		ServletContext servletContext =  request.getServletContext();
		try {
			service.runNobilling(getCurrentEmployee(), orderApply);
			addAuditInfo(dto.getId(), "OrderApply", TCBJEnum.AuditState.approveNoPass.getValue(), dto.getRemark());
			orderApplyLocusService.saveOrderApplyLocus(orderApply.getId(), getCurrentEmployee(), OrderApplyLocus.LocusType.approveNoPass.getValue(), "订单审批不通过");
		} finally {
			servletContext.removeAttribute(approveOrder);
		}
		
		return getSuccessResult(null);
	}

	
	/**
	 * 财务审批通过，改订单状态
	 */
	@RequestMapping(value = "/balanceApprovePass.do",method = RequestMethod.POST)
	@ResponseBody
	public Result balanceApprovePass(ApproveDto dto){
		// Finance approval: updates the state first, then writes the trail and audit record;
		// unlike the rejection handler it does not load the order first.
		service.updateBalanceApprove(dto.getId(), getCurrentEmployee());
		orderApplyLocusService.saveOrderApplyLocus(dto.getId(), getCurrentEmployee(), OrderApplyLocus.LocusType.balancePass.getValue(), "订单财务审批通过");
		addAuditInfo(dto.getId(), "OrderApply", TCBJEnum.AuditState.balancePass.getValue(), dto.getRemark());
		return getSuccessResult(null);
	}
	
	/**
	 * 添加附属信息表
	 * @param businessId 业务id
	 * @param BusinessType业务类型
	 * @param opinion意见
	 * @param remark备注
	 */
	private void addAuditInfo(String businessId,String BusinessType,String opinion,String remark)
	{
		// Audit records are attributed to the current user and stamped with the current time.
		Employee me = getCurrentEmployee();
		AuditInfo auditInfo =new AuditInfo();
		auditInfo.setCreateDt(DateUtils.now());
		auditInfo.setCreatorId(me.getId());
		auditInfo.setBusinessId(businessId);
		auditInfo.setBusinessType(BusinessType);
		auditInfo.setOpinion(opinion);
		auditInfo.setRemark(remark);
		auditService.add(auditInfo);
	}
	
	
	/**
	 * 财务审批不通过
	 */
	@RequestMapping(value = "/balanceApproveNoPass.do",method = RequestMethod.POST)
	@ResponseBody
	public Result balanceApproveNoPass(ApproveDto dto){
		// Finance rejection: after the service update, activities are resubmitted with approvePass
		// as the prior state rather than the stored one.
		OrderApply order = service.getOrderApply(dto.getId());
		if (order == null) {
			throw new AppException("3061");
		}
		service.updateBalanceApproveNoPass(dto.getId());
		ActivityHandler.submit(order, TCBJEnum.AuditState.approvePass.getValue());
		orderApplyLocusService.saveOrderApplyLocus(order.getId(), getCurrentEmployee(), OrderApplyLocus.LocusType.balanceNoPass.getValue(), "订单财务审批不通过");
		addAuditInfo(dto.getId(), "OrderApply", TCBJEnum.AuditState.balanceNoPass.getValue(), dto.getRemark());
		return getSuccessResult(null);
	}
	
	
	/**
	 * 发货信息填写页面
	 */
	@RequestMapping(value = "/sended.do")
	public String sended(@RequestParam(value = "id", required = true) String id,Model model) {
		// Delivery form page for the given order id.
		model.addAttribute("sended", "true");
		model.addAttribute("orderId", id);
		return "order/orderDeliveryInformation.ftl";
	}
	
	/**
	 * 保存发货单
	 */
	@RequestMapping(value = "/saveDeliveryInformation.do",method = RequestMethod.POST)
	@ResponseBody
	public Result saveDeliveryInformation(@Valid @RequestBody OrderDeliveryInformation orderDeliveryInformation) {
		// Stores the delivery information, marks the order sent and writes a trail entry; no audit
		// record is added here, unlike the sended POST handler.
		service.saveDeliveryInformation(orderDeliveryInformation);
		service.updateSended(orderDeliveryInformation.getOrderId());
		orderApplyLocusService.saveOrderApplyLocus(orderDeliveryInformation.getOrderId(), getCurrentEmployee(), OrderApplyLocus.LocusType.sended.getValue(), "订单已发货");
		return getSuccessResult(null);
	}
	
	/**
	 * 发货通过
	 */
	@RequestMapping(value = "/sended.do",method = RequestMethod.POST)
	@ResponseBody
	public Result sended(ApproveDto dto) {
		// Marks the order sent without delivery details, then writes the trail entry and an audit
		// record with the request's remark.
		OrderApply order = service.getOrderApply(dto.getId());
		if (order == null) {
			throw new AppException("3061");
		}
		
		service.updateSended(dto.getId());
		orderApplyLocusService.saveOrderApplyLocus(order.getId(), getCurrentEmployee(), OrderApplyLocus.LocusType.sended.getValue(), "订单已发货");
		addAuditInfo(dto.getId(), "OrderApply", TCBJEnum.AuditState.sended.getValue(), dto.getRemark());
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/ordersExportExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void exportExcel(
			@ModelAttribute("condition") OrderApplyCondition con,
			HttpServletRequest request,Model model,HttpServletResponse response) throws Exception{
		

		// Fetches up to 9999 orders on one page by running approves with the submitted filters,
		// then reads the Page it left in the model under orderApplys.
		con.setPageno(1);
		con.setPageSize(9999);
		
		this.approves(con, model);
		List<OrderApply> orderApplys = ((Page)model.asMap().get("orderApplys")).getList();
		
		// The fetched orders are completed by loadingOrderApply before excels reads their lines.
		service.loadingOrderApply(orderApplys);
		

		// The work file goes under the upload path in orderExcel and is named <partner
		// number>-<current milliseconds>.xls; the folder is created on first use.
		File dir = new File(StringUtils.getUploadPath() + "orderExcel");
		if (!dir.exists()) {
			dir.mkdirs();
		} 
		
		this.excels(orderApplys, dir.getPath(), 
						new StringBuilder(String.valueOf(getCurrentEmployee().getCurrentPartner().getNo()))
								.append("-").append(System.currentTimeMillis()).append(".xls").toString(), getCurrentEmployee(),response);
		
	}
	
	
	public void excels(List<OrderApply> orders , String path, String name,Employee em, HttpServletResponse response)
			throws IOException {
		// Copies the ordersNew.xls template from the web root to the work file, opens the copy,
		// and writes one row per order line on the first sheet starting at row index 1, below the
		// template's header row; it then saves the file and sends it with ExcelUtil.download.
		File excelFile = new File(path + "\\" + name);
		//复制模板
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		FileUtils.copyFile(new File(new StringBuilder().append(request.getServletContext().getRealPath("/")).append("resource/order/ordersNew.xls").toString()),
				excelFile);
		
		FileInputStream fileInputStream  = null;
		HSSFWorkbook wb =null;
		FileOutputStream fileOutputStream = null;
		try {
			fileInputStream= new FileInputStream(
					excelFile.getPath());
			wb = new HSSFWorkbook(fileInputStream);
			HSSFSheet sheet = wb.getSheetAt(0);
			List<Map<Integer,String>> rowDatas= new ArrayList<Map<Integer,String>>();
			
			// Column indexes follow the template: 0 date, 1 number, 6 and 8 applyer code, 7 and 9
			// applyer name, 15 to 19 delivery and payment, 32 to 40 product and amounts; amount =
			// price × quantity, e.g. 12.5 × 4 = 50.0.
			for (OrderApply orderApply : orders) {
				
				Customer customer = _getCustomer(orderApply.getApplyerId(),orderApply.getSupplierId());
				
				for (OrderApplyItem orderApplyItem : orderApply.getOrderApplyItems()) {
					Map<Integer,String> rowData = new HashMap<Integer,String>();
					rowData.put(0, DateUtils.formartDate2(orderApply.getDt(), "yyyy-MM-dd"));   //订单日期
					rowData.put(1, orderApply.getNo());  //订单号
					rowData.put(6, customer.getApplyerCode()); //经销商供应商代码                         客服机构编码
					rowData.put(7, customer.getApplyerName()); // 经销商供应商名称                        客户名称
					rowData.put(8, customer.getApplyerCode()); // 购买方代理商                           客户代码
					rowData.put(9, customer.getApplyerName()); //销售方代理商                            客户名称
					rowData.put(15, orderApply.getShippingAddress()); //交货地址
					rowData.put(16, orderApply.getContacts()); //联系人
					rowData.put(17, orderApply.getPhone()); //联系人电话
					rowData.put(19, orderApply.getSettlementModeName()); //付款方式=结算方式
					
					
					rowData.put(32, Cache.getProductNo(orderApplyItem.getProductId())); //产品编号
					rowData.put(33, Cache.getProductName(orderApplyItem.getProductId()));  //产品名称
					rowData.put(34, orderApplyItem.getUnitName());  //单位
					rowData.put(35, String.valueOf(orderApplyItem.getQuantity())); //数量
					rowData.put(39, String.valueOf(orderApplyItem.getPrice())); //单价
					rowData.put(40, String.valueOf(orderApplyItem.getPrice() * orderApplyItem.getQuantity())); //金额
					
					
					
					rowDatas.add(rowData);
				}    
			}
			for (int i = 0; i < rowDatas.size(); i++) {
				Map<Integer, String> rowData = rowDatas.get(i);
				HSSFRow row = sheet.createRow(i + 1);
				for (Integer column : rowData.keySet()) {
					HSSFCell cell = row.createCell(column);
					cell.setCellValue(rowData.get(column));
				}
			}
			fileOutputStream = new FileOutputStream(excelFile.getPath());
			wb.write(fileOutputStream);
			
			
			ExcelUtil.download(excelFile.getPath(), response);
			
		} catch (Exception e) {
			// Any failure while filling or sending is printed and not rethrown; the finally block
			// closes both streams and the workbook.
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (wb != null) {
				wb.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}
	
	
	@RequestMapping(value = "/exportOrderSummaryExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void exportOrderSummaryExcel(
			@ModelAttribute("condition") OrderApplyCondition con,
			HttpServletRequest request,Model model,HttpServletResponse response) throws Exception{
		

		// Same fetch as ordersExportExcel: up to 9999 orders through approves, then one summary
		// row per order.
		con.setPageno(1);
		con.setPageSize(9999);
		
		this.approves(con, model);
		List<OrderApply> orderApplys = ((Page)model.asMap().get("orderApplys")).getList();
		
		exportOrderSummaryExcel( orderApplys,response);
		
	}
	public void exportOrderSummaryExcel( List<OrderApply> orders, HttpServletResponse response) throws Exception{
		
		// LinkedHashMap keeps insertion order, so the column titles and their keys come out in the
		// order listed here.
		Map<String,String> titleNameMap = new LinkedHashMap<String,String>();
		titleNameMap.put("no", "订单编号");
		titleNameMap.put("dt", "订单时间");
		titleNameMap.put("billDate", "开单时间");
		titleNameMap.put("applyerName", "客户名称");
		titleNameMap.put("applyerNo", "助记码");
		titleNameMap.put("quantity", "总数量");
		titleNameMap.put("totalMoney", "总金额");
		titleNameMap.put("discountTotalMoney", "产品折让");
		titleNameMap.put("giftDiscountTotalMoney", "赠品折让");
		titleNameMap.put("remainMoney", "应收金额");

		titleNameMap.put("stateName", "状态");
		titleNameMap.put("source", "来源");
		titleNameMap.put("areaName", "所属区域");
		titleNameMap.put("lastUpdatorName", "提交人");
		
		List<Map<String,Object>> listExcel = new ArrayList<Map<String,Object>>();
		
		for (OrderApply order : orders) { 
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("no", order.getNo());
			// The dt column holds the date the billing trail entry was handled, not the order
			// date, and is left blank when the order has no such entry.
			OrderApplyLocus locus = orderApplyLocusService.getOrderApplyLocusByOrderId(order.getId(), TCBJEnum.AuditState.billing.getValue());  //开单通过
			if(Beans.isNotEmpty(locus)){
				itemMap.put("dt", DateUtils.formartDate(locus.getHandleDt(),"yyyy-MM-dd"));
			}
			itemMap.put("billDate", DateUtils.formartDate2(order.getBillDate(), "yyyy-MM-dd"));
			itemMap.put("applyerName", order.getApplyerName());
			itemMap.put("applyerNo", order.getApplyerNo());
			itemMap.put("quantity", order.getQuantity());
			itemMap.put("totalMoney", order.getTotalMoney());
			itemMap.put("discountTotalMoney", order.getDiscountMoney());
			itemMap.put("giftDiscountTotalMoney", order.getGiftDiscountMoney());
			itemMap.put("remainMoney", order.getRemainMoney());
			itemMap.put("stateName", order.getStateName_2());
			itemMap.put("source", order.getSource());
			itemMap.put("areaName", order.getAreaName());
			itemMap.put("lastUpdatorName", order.getLastUpdatorName());
			
		
			listExcel.add(itemMap);
		}
		
		// excel 第一行 标题设置 ，第二行 取值key
		String[] titles = new String[titleNameMap.size()];
		// titles and pop are parallel arrays: titles[i] is the header and pop[i] the key read from
		// each row map.
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i]  =e.getKey();
			i++;
		}
		ExcelUtils.exportExcelNew("订单汇总-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "订单汇总",
				".xlsx", titles, listExcel, pop, response);
		
	}
	
	/**
	 * 导出订单明细在页面
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/exportOrderDetailExcelForPage.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String exportOrderDetailExcel(
			@ModelAttribute("condition") OrderApplyCondition con,
			Model model){
		// Builds the same rows as the detail export but returns them as JSON for an in-page table,
		// with dates formatted as yyyy-MM-dd.
		con.setPageno(1);
		con.setPageSize(9999);
		approves(con, model);
		List<OrderApply> applys = ((Page)model.asMap().get("orderApplys")).getList();
		service.loadingOrderApplyItem(con,applys);
		
		List<Map<String,Object>> listExcel = new ArrayList<Map<String,Object>>();
		
		for (OrderApply order : applys) {
			StringBuilder sb = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			// Activity products are reloaded per order from the database, limited to the
			// condition's product when one is set.
			sb.append("from OrderActivityProduct where orderApplyId = ? ");
			args.add(order.getId());
			if (Beans.isNotEmpty(con.getProductId())) {
				sb.append(" and productId = ? ");
				args.add(con.getProductId());
			}
			List<OrderActivityProduct> activityProducts = baseDao.findEntity(sb.toString(), args.toArray(), OrderActivityProduct.class);
			order.setActivityProducts(activityProducts);

			List<AuditInfo> auditInfos = auditService.find(order.getId());
			DecimalFormat df = new DecimalFormat("#.##");
			for (OrderApplyItem orderItem : order.getOrderApplyItems()) {
				// Plain-line rows skip items with activity flag "1".
				if ("1".equals(orderItem.getActivityFlag())) {
					continue;
				}
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createDt", DateUtils.formartDate(order.getCreateDt(),"yyyy-MM-dd"));
				itemMap.put("dt", DateUtils.formartDate(order.getDt(),"yyyy-MM-dd"));  //下单日期
				itemMap.put("applyerName", order.getApplyerName());
				itemMap.put("no", order.getNo());
				itemMap.put("productNo", orderItem.getNo());
				itemMap.put("productErpNo", orderItem.getProduct() == null ? "":orderItem.getProduct().getExtCode());
				itemMap.put("productName", orderItem.getProductName());
				itemMap.put("productBrand", orderItem.getProduct() == null ? "":orderItem.getProduct().getBrandName());

				itemMap.put("spec",orderItem.getSpec());
				itemMap.put("productSubType", orderItem.getProduct() == null ? "":orderItem.getProduct().getSubTypeName());
				itemMap.put("productType", orderItem.getProduct() == null ? "":orderItem.getProduct().getTypeName());
				// A missing offer price counts as 0.0. Amounts are formatted with #.## (at most
				// two decimals, no trailing zeros) and parsed back for the next step, so later
				// figures use the rounded values. For plain lines both rebates are 0 and
				// rebatePrice equals totalPrice.
				itemMap.put("price", Beans.isNotEmpty(orderItem.getOfferPrice()) ? orderItem.getOfferPrice() : 0.0);
				itemMap.put("quantity", orderItem.getQuantity());
				itemMap.put("actQuantity", orderItem.getActQuantity());
				// The three shipping quantity columns are filled with 0.0.
				itemMap.put("zhuhai", 0.0);
				itemMap.put("cainiao", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("totalPrice",  df.format(MathUtils.mul((Double)itemMap.get("price"), orderItem.getActQuantity())));
				itemMap.put("activityRebate", 0.0);
				itemMap.put("salesRebate", 0.0);
				itemMap.put("totalRebate",  df.format(MathUtils.add((Double)itemMap.get("activityRebate"),(Double)itemMap.get("salesRebate") )));
				itemMap.put("rebatePrice",  df.format(MathUtils.sub(Double.valueOf( (String)itemMap.get("totalPrice")),Double.valueOf( (String)itemMap.get("totalRebate")))));
				itemMap.put("stateName", order.getStateName_2());
				itemMap.put("promotionStrategy", "");
				// auditRemark is the remark of the last audit record returned for the order, or
				// empty when there is none.
				itemMap.put("auditRemark", Beans.isEmpty(auditInfos)? "" : auditInfos.get(auditInfos.size()-1).getRemark()  );
				itemMap.put("remark", order.getRemark());

				listExcel.add(itemMap);
			}
			
			for (OrderActivityProduct orderItem : order.getActivityProducts()) {
				// Activity product rows with zero quantity are skipped; their approved quantity
				// column repeats the ordered quantity.
				if (orderItem.getQuantity() == 0) {
					continue;
				}
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createDt", DateUtils.formartDate(order.getCreateDt(),"yyyy-MM-dd"));
				itemMap.put("dt", DateUtils.formartDate(order.getDt(),"yyyy-MM-dd"));
				itemMap.put("applyerName", order.getApplyerName());
				itemMap.put("no", order.getNo());
				itemMap.put("productNo", orderItem.getProduct() == null ? "" :orderItem.getProduct().getNo() );
				itemMap.put("productErpNo", orderItem.getProduct() == null? "":orderItem.getProduct().getExtCode() );
				itemMap.put("productName", orderItem.getProductName());
				itemMap.put("productBrand", orderItem.getProduct() == null ? "" : orderItem.getProduct().getBrandName());
				//规格   
				itemMap.put("spec", orderItem.getProduct() == null ? "" : orderItem.getProduct().getSpec() ); 
				itemMap.put("productSubType", orderItem.getProduct() == null ? "": orderItem.getProduct().getSubTypeName());
				itemMap.put("productType", orderItem.getProduct() == null ? "" : orderItem.getProduct().getTypeName());
				itemMap.put("price", Beans.isNotEmpty(orderItem.getOfferPrice()) ? orderItem.getOfferPrice(): 0.0);
				itemMap.put("quantity", orderItem.getQuantity());
				itemMap.put("actQuantity", orderItem.getQuantity());
				itemMap.put("zhuhai", 0.0);
				itemMap.put("cainiao", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("totalPrice",  df.format(MathUtils.mul((Double)itemMap.get("price"), orderItem.getQuantity())));
				// Activity rebate = (offer price − activity price) × quantity; e.g. offer 20,
				// activity price 15, quantity 4 gives totalPrice 80, activityRebate 20 and
				// rebatePrice 60.
				itemMap.put("activityRebate",  df.format(MathUtils.mul((Double)itemMap.get("price") - orderItem.getPrice(), orderItem.getQuantity())));
				itemMap.put("salesRebate", 0.0);
				itemMap.put("totalRebate", df.format ( MathUtils.add(Double.valueOf((String)itemMap.get("activityRebate")), (Double)itemMap.get("salesRebate"))));
				itemMap.put("rebatePrice",  df.format( MathUtils.sub(Double.valueOf((String)itemMap.get("totalPrice")), Double.valueOf((String)itemMap.get("totalRebate")))));
				itemMap.put("stateName", order.getStateName_2());
				itemMap.put("promotionStrategy", orderItem.getActivityName());
				itemMap.put("auditRemark", Beans.isEmpty(auditInfos)? "" : auditInfos.get(auditInfos.size()-1).getRemark()  );
				itemMap.put("remark", order.getRemark());

				listExcel.add(itemMap);
			}
			
		}
		model.addAttribute("list",JSON.toJSONStringWithDateFormat(listExcel, "yyyy-MM-dd"));
		return "order/orderDetails.ftl";
	}
	
	
	
	
	@RequestMapping(value = "/exportOrderDetailExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void exportOrderDetailExcel(
			@ModelAttribute("condition") OrderApplyCondition con,
			HttpServletRequest request,Model model,HttpServletResponse response) throws Exception{
		

		// Fetches up to 9999 orders through approves and loads their items with the same condition
		// before building the workbook.
		con.setPageno(1);
		con.setPageSize(9999);
		
		approves(con, model);
		List<OrderApply> orderApplys = ((Page)model.asMap().get("orderApplys")).getList();
		service.loadingOrderApplyItem(con,orderApplys);
		
		exportOrderDetailExcel(con, orderApplys,response);
		
	}
	
	private void exportOrderDetailExcel(OrderApplyCondition con, List<OrderApply> orderApplys,HttpServletResponse response) throws Exception {
		
		// Column order follows this map, and each key must match a key put into the row maps
		// below.
		Map<String,String> titleNameMap = new LinkedHashMap<String,String>();
		titleNameMap.put("createDt", "订单日期");
		titleNameMap.put("dt", "下单日期");
		titleNameMap.put("applyerName", "用户全称");
		titleNameMap.put("no", "订单号");
		titleNameMap.put("productNo", "编码");
		titleNameMap.put("productErpNo", "ERP编码");
		titleNameMap.put("productName", "商品名称");
		titleNameMap.put("productBrand", "品牌");

		titleNameMap.put("spec", "规格");
		
		titleNameMap.put("productSubType", "品类");
		titleNameMap.put("productType", "类别");
		titleNameMap.put("price", "供货价");
		
		titleNameMap.put("quantity", "订购数量");
		titleNameMap.put("actQuantity", "审批数量");
		titleNameMap.put("zhuhai", "珠海发货数量");
		titleNameMap.put("cainiao", "菜鸟发货数量");
		titleNameMap.put("shangpin", "尚品发货数量");
					
		titleNameMap.put("totalPrice", "折扣前金额");
		titleNameMap.put("activityRebate", "促销活动折扣");
		titleNameMap.put("salesRebate", "销售返利折扣");
		titleNameMap.put("totalRebate", "折扣额合计");
		titleNameMap.put("rebatePrice", "折扣后金额");
		
		titleNameMap.put("stateName", "订单状态");
		
		titleNameMap.put("promotionStrategy", "促销政策");
		titleNameMap.put("auditRemark", "订单审核备注");
		
		titleNameMap.put("remark", "订单备注");
		List<Map<String,Object>> listExcel = new ArrayList<Map<String,Object>>();
		
		// Rows are built the same way as in exportOrderDetailExcelForPage; a change to the row
		// logic there needs the same change here to keep both outputs aligned.
		for (OrderApply order : orderApplys) {
			StringBuilder sb = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			sb.append("from OrderActivityProduct where orderApplyId = ? ");
			args.add(order.getId());
			if (Beans.isNotEmpty(con.getProductId())) {
				sb.append(" and productId = ? ");
				args.add(con.getProductId());
			}
			List<OrderActivityProduct> activityProducts = baseDao.findEntity(sb.toString(), args.toArray(), OrderActivityProduct.class);
			order.setActivityProducts(activityProducts);

			List<AuditInfo> auditInfos = auditService.find(order.getId());
			DecimalFormat df = new DecimalFormat("#.##");
			for (OrderApplyItem orderItem : order.getOrderApplyItems()) {
				if ("1".equals(orderItem.getActivityFlag())) {
					continue;
				}
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createDt", DateUtils.formartDate(order.getCreateDt(),"yyyy-MM-dd"));
				itemMap.put("dt", DateUtils.formartDate(order.getDt(),"yyyy-MM-dd"));
				itemMap.put("applyerName", order.getApplyerName());
				itemMap.put("no", order.getNo());
				itemMap.put("productNo", orderItem.getNo());
				itemMap.put("productErpNo", orderItem.getProduct() == null ? "":orderItem.getProduct().getExtCode());
				itemMap.put("productName", orderItem.getProductName());
				itemMap.put("productBrand", orderItem.getProduct() == null ? "":orderItem.getProduct().getBrandName());

				itemMap.put("spec",orderItem.getSpec());
				itemMap.put("productSubType", orderItem.getProduct() == null ? "":orderItem.getProduct().getSubTypeName());
				itemMap.put("productType", orderItem.getProduct() == null ? "":orderItem.getProduct().getTypeName());
				itemMap.put("price", Beans.isNotEmpty(orderItem.getOfferPrice()) ? orderItem.getOfferPrice() : 0.0);
				itemMap.put("quantity", orderItem.getQuantity());
				itemMap.put("actQuantity", orderItem.getActQuantity());
				itemMap.put("zhuhai", 0.0);
				itemMap.put("cainiao", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("totalPrice",  df.format(MathUtils.mul((Double)itemMap.get("price"), orderItem.getActQuantity())));
				itemMap.put("activityRebate", 0.0);
				itemMap.put("salesRebate", 0.0);
				itemMap.put("totalRebate",  df.format(MathUtils.add((Double)itemMap.get("activityRebate"),(Double)itemMap.get("salesRebate") )));
				itemMap.put("rebatePrice",  df.format(MathUtils.sub(Double.valueOf( (String)itemMap.get("totalPrice")),Double.valueOf( (String)itemMap.get("totalRebate")))));

				itemMap.put("stateName", order.getStateName_2());
				itemMap.put("promotionStrategy", "");
				itemMap.put("auditRemark", Beans.isEmpty(auditInfos)? "" : auditInfos.get(auditInfos.size()-1).getRemark()  );
				itemMap.put("remark", order.getRemark());
				listExcel.add(itemMap);
			}
			
			for (OrderActivityProduct orderItem : order.getActivityProducts()) {
				if (orderItem.getQuantity() == 0) {
					continue;
				}
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createDt", DateUtils.formartDate(order.getCreateDt(),"yyyy-MM-dd"));
				itemMap.put("dt", DateUtils.formartDate(order.getDt(),"yyyy-MM-dd"));
				itemMap.put("applyerName", order.getApplyerName());
				itemMap.put("no", order.getNo());
				itemMap.put("productNo", orderItem.getProduct() == null ? "" :orderItem.getProduct().getNo() );
				itemMap.put("productErpNo", orderItem.getProduct() == null? "":orderItem.getProduct().getExtCode() );
				
				itemMap.put("productName", orderItem.getProductName());
				itemMap.put("productBrand", orderItem.getProduct() == null ? "" : orderItem.getProduct().getBrandName());
				//规格   
				itemMap.put("spec", orderItem.getProduct() == null ? "" : orderItem.getProduct().getSpec() ); 
				itemMap.put("productSubType", orderItem.getProduct() == null ? "": orderItem.getProduct().getSubTypeName());
				itemMap.put("productType", orderItem.getProduct() == null ? "" : orderItem.getProduct().getTypeName());
				
				itemMap.put("price", Beans.isNotEmpty(orderItem.getOfferPrice()) ? orderItem.getOfferPrice(): 0.0);
				itemMap.put("quantity", orderItem.getQuantity());
				itemMap.put("actQuantity", orderItem.getQuantity());
				itemMap.put("zhuhai", 0.0);
				itemMap.put("cainiao", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("shangpin", 0.0);
				itemMap.put("totalPrice",  df.format(MathUtils.mul((Double)itemMap.get("price"), orderItem.getQuantity())));
				itemMap.put("activityRebate",  df.format(MathUtils.mul((Double)itemMap.get("price") - orderItem.getPrice(), orderItem.getQuantity())));
				itemMap.put("salesRebate", 0.0);
				itemMap.put("totalRebate", df.format ( MathUtils.add(Double.valueOf((String)itemMap.get("activityRebate")), (Double)itemMap.get("salesRebate"))));
				itemMap.put("rebatePrice",  df.format( MathUtils.sub(Double.valueOf((String)itemMap.get("totalPrice")), Double.valueOf((String)itemMap.get("totalRebate")))));

				itemMap.put("stateName", order.getStateName_2());
				itemMap.put("promotionStrategy", orderItem.getActivityName());
				itemMap.put("auditRemark", Beans.isEmpty(auditInfos)? "" : auditInfos.get(auditInfos.size()-1).getRemark()  );
				itemMap.put("remark", order.getRemark());
				
				listExcel.add(itemMap);
			}
			
		}
		
		// Same parallel title and key arrays as the summary export, in map order.
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i]  =e.getKey();
			i++;
		}
		ExcelUtils.exportExcelNew("订单明细-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "订单明细",
				".xlsx", titles, listExcel, pop, response);
		
	}
	
	@RequestMapping(value="/approveNoAll.do", method = RequestMethod.POST)
	public String approveNoAll(
			@ModelAttribute("condition") OrderApplyCondition con,
			 BindingResult errors , HttpServletRequest request, Model model) {
		
		// Bulk rejection over the supplier's list: with no state both approve and approvePass
		// orders are taken, dealing and dealed narrow to one, and any other key adds no state.
		Employee me = getCurrentEmployee();
		con.setSupplierId(me.getCurrentPartner().getId());
		con.setCurrentPartnerId(me.getCurrentPartner().getId());
	
		if (StringUtils.isBlank(con.getState())) {
			con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
			con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
		} else if (con.getState().equals("dealing")){
			con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
		} else if (con.getState().equals("dealed")){
			con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
		}
		
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		// After wrapCondition, a page size of Integer.MAX_VALUE puts every matching order on one
		// page.
		con = (OrderApplyCondition)wrapCondition(con, "applys");
		con.setPageSize(Integer.MAX_VALUE);
		con.setPageno(1);
		Page orderApplys = service.findOrderApplys(con, "order by T1.LASTUPDATE_DT desc");
		List<OrderApply> list = orderApplys.getList();
		int i = 0,j = 0;
		// Pending orders are rejected directly; approved ones are first reverted by unApprove and
		// then rejected. i and j count the two groups for the alert, e.g. 3 pending and 2 approved
		// report 3 and 2.
		for(OrderApply apply:list) {
			if (TCBJEnum.AuditState.approve.getValue().equals(apply.getState())) {
				approveNoApply(apply, me);
				i++;
			}else if (TCBJEnum.AuditState.approvePass.getValue().equals(apply.getState())){
				unApprove(apply, me);
				approveNoApply(apply, me);
				j++;
			}
		}
		model.addAttribute("rtn",new StringBuilder().append("<script language=\"javascript\">alert('驳回成功！待审批申请单：").append(i).append("条，审批通过申请单：").append(j)
				.append("条！');").append("window.location.href=base+'/orderapply/approves.do'</script>").toString());
	
		return "common/iframeRtn.ftl";
	}
	private void unApprove(OrderApply apply, Employee me) {
		// Reverts an approved order with a direct HQL update to approve and releases the rebate,
		// gift rebate, fine, gift and free gift usages. The in-memory apply keeps its old state,
		// so approveNoApply afterwards passes approvePass to ActivityHandler.submit.
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?", new Object[]{TCBJEnum.AuditState.approve.getValue(),apply.getId()});
		//删除此单的折扣使用情况
		intRebatemgService.unuse(apply.getId());
		giftIntRebatemgService.unuse(apply.getId());
		aplfineService.unuse(apply.getId());
		giftService.unuse(apply.getId());
		fGiftService.unuse(apply.getId());
		orderApplyLocusService.saveOrderApplyLocus(apply.getId(), me, OrderApplyLocus.LocusType.approveInvert.getValue(), "订单反审批");
		
	}
	private void approveNoApply(OrderApply apply, Employee me) {
		// Same rejection steps as approve_do's reject branch without the usage release: prior
		// state captured, activities resubmitted, state persisted, audit record with the order's
		// remark, trail entry.
		String orderState = apply.getState();
		
		apply.setState(TCBJEnum.AuditState.approveNoPass.getValue());
		ActivityHandler.submit(apply, orderState);
		service.updateOrderApplyState(apply.getId(), TCBJEnum.AuditState.approveNoPass.getValue(), me);
		AuditInfo auditInfo = new AuditInfo();
		
		auditInfo.setCreateDt(DateUtils.now());
		auditInfo.setCreatorId(me.getId());
		auditInfo.setBusinessId(apply.getId());
		auditInfo.setBusinessType("OrderApply");// 订货单
		auditInfo.setOpinion(TCBJEnum.AuditState.approveNoPass.getValue());
		auditInfo.setRemark(apply.getRemark());

		auditService.add(auditInfo);
		
		orderApplyLocusService.saveOrderApplyLocus(apply.getId(), me, 
				OrderApplyLocus.LocusType.approveNoPass.getValue(), "订单审批不通过");
		
	}
	
	/****导出Excel表格****/
	@RequestMapping(value = "/exportExcel.do", method = RequestMethod.POST)
	public void approve_do(String jsonStr, HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Exports one order's approval sheet: lines come from the submitted JSON, header values
		// from the stored order loaded by its id.
		OrderApply orderApply = (OrderApply) JSON.parseObject(jsonStr, OrderApply.class);
		OrderApply apply = orderApplyService.getOrderApply(orderApply.getId());
		Map<String,String> titleNameMap = new LinkedHashMap<String,String>();
		titleNameMap.put("no", "订单编号");
		titleNameMap.put("dt", "下单日期");
		
		titleNameMap.put("customerName", "客户全称");
		titleNameMap.put("shippingAddress", "下单地址");
		titleNameMap.put("productNo", "编号");
		titleNameMap.put("productErpNo", "ERP");
		titleNameMap.put("barCode", "条码");
		titleNameMap.put("name", "商品名称");
		titleNameMap.put("spec", "规格");
		titleNameMap.put("price", "零售价");
		titleNameMap.put("actPrice", "供货价");
		titleNameMap.put("quantity", "数量");
		titleNameMap.put("totalPrice", "总价");
		titleNameMap.put("brand", "品牌");
		titleNameMap.put("type", "类别");
		
		//订单格式模板
		titleNameMap.put("no1", "订单编号");
		// The second block repeats order number, date, address and customer name and adds customer
		// number and outer system code, one copy on every row.
		titleNameMap.put("dt1", "下单日期");
		titleNameMap.put("shippingAddress1", "下单地址");
		titleNameMap.put("customerName1", "客户全称");
		titleNameMap.put("customerNo", "客户助记码");
		titleNameMap.put("clientAppNo", "外围系统编码");
		
		List<Map<String,Object>> listExcel = new ArrayList<Map<String,Object>>();
		for (OrderApplyItem orderItem : orderApply.getOrderApplyItems()) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("no", orderApply.getNo()); 
				itemMap.put("dt", DateUtils.formartDate2(apply.getDt(), "yyyy-MM-dd"));
				// Empty header values become empty strings; quantity is the approved quantity and
				// totalPrice is the line's money.
				itemMap.put("customerName", Beans.isEmpty(apply.getApplyerName())? "" : apply.getApplyerName());
				itemMap.put("shippingAddress", Beans.isEmpty(apply.getShippingAddress())? "" : apply.getShippingAddress());
				
				itemMap.put("productNo", orderItem.getNo());
				itemMap.put("productErpNo", orderItem.getProduct() == null ? "" : orderItem.getProduct().getExtCode());
				itemMap.put("barCode", orderItem.getProduct() == null ? "" : orderItem.getProduct().getBarCode());
				itemMap.put("name", orderItem.getProductName());
				itemMap.put("spec", orderItem.getSpec());
				itemMap.put("price", orderItem.getBasePrice());
				itemMap.put("actPrice", orderItem.getActPrice());
				itemMap.put("quantity",orderItem.getActQuantity());
				itemMap.put("totalPrice",orderItem.getMoney());
				itemMap.put("brand", orderItem.getProduct() == null ? "" :orderItem.getProduct().getBrandName());
				itemMap.put("type", orderItem.getProduct() == null ? "" : orderItem.getProduct().getSubTypeName());
				
				itemMap.put("no1", orderApply.getNo()); 
				itemMap.put("dt1", DateUtils.formartDate2(apply.getDt(), "yyyy-MM-dd"));
				itemMap.put("shippingAddress1", Beans.isEmpty(apply.getShippingAddress())? "" : apply.getShippingAddress());
				itemMap.put("customerName1", Beans.isEmpty(apply.getApplyerName())? "" : apply.getApplyerName());
				itemMap.put("customerNo", Beans.isEmpty(apply.getApplyerNo())? "" : apply.getApplyerNo());
				itemMap.put("clientAppNo", Beans.isEmpty(apply.getClientAppNo())? "" : apply.getClientAppNo());
				
				listExcel.add(itemMap);
		}
			
			String[] titles = new String[titleNameMap.size()];
			String[] pop = new String[titleNameMap.size()];
			int i = 0;
			for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
				titles[i] = e.getValue();
				pop[i]  =e.getKey();
				i++;
			}
			// The file name carries the applyer number and name of the stored order.
			ExcelUtils.exportExcelNew("订单审批明细-" + apply.getApplyerNo()+"-"+apply.getApplyerName(), "订单审批明细",
					".xlsx", titles, listExcel, pop, response);
		
	}
	
	/**
	 * 获取订货单前台表格各列的显示开关
	 * @return
	 */
	public Map<String,String> getFrontGridColsSwithMap() {
		// Column switches come from a JSON list of {code, value} objects stored as the description
		// for TCBJ_ORDER_GRID_COLS and the current org id; they become a code to value map, a
		// later duplicate code replacing an earlier one. With no configuration the map is empty.
		Map<String,String> map = new HashMap<String,String>();
		String jsonStr = Cache.getDesByVal("TCBJ_ORDER_GRID_COLS", StringUtils.getOrgId());
		if (StringUtils.isNotEmpty(jsonStr)) {
			//<map><code, value> 
			List<Map<String, String>> conList = Jsons.toBean(jsonStr, List.class);
			Map<String, String> con;
			for (int i = 0; i < conList.size(); i++) {
				con = conList.get(i);
				map.put(con.get("code"), con.get("value"));
			}
			return map;
		}
		return map;
	}
	
}
