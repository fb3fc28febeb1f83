/*
 * Shared base for order application controllers: it lists and loads order applications into the
 * Spring model, merges saved order items back into candidate product lists, prices products from a
 * contract and optional price adjustment rows, totals order money, and checks rebates, fines, free
 * gifts, quotas, stock ceilings and order state, throwing AppException with a code when a rule
 * fails. State passes between steps through the OrderApply and OrderProduct objects, which most
 * methods change in place. Some steps depend on earlier ones. calculateProductPrices sets the
 * penalty rate that assertFineMoney reads. calculateOrderMoney fills the product and gift totals
 * that the discount and free-gift checks read. The stock calculators set the remaining quantity
 * that assertRtnOrderQuantitys compares against.
 */
package com.garlalin.crm.order.base;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.order.PriceFormula;
import com.garlalin.crm.order.validate.ValidateService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.priceAdjust.PriceAdjustService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;

public class BaseApplyController extends BaseController {

	@Autowired
	protected OrderApplyService service;

	@Autowired
	protected AuditService auditService;

	@Autowired
	protected ValidateService validateService;

	@Autowired
	protected ClientService clientService;

	@Autowired
	protected ProductService productService;

	/**
	 * Supplies the product and gift rebate figures that getDiscounts splits into two total/usable
	 * pairs.
	 */
	@Autowired
	protected IntRebatemgFacadeService discountService;
	/**
	 * Supplies the separate "other" rebate, which getOtherDiscounts computes against the gift
	 * total only.
	 */
	@Autowired
	protected GiftIntRebatemgService otherDiscountService;

	@Autowired
	protected OrderNoService orderNoService;

	@Autowired
	protected PartnerService partnerService;
	
	@Autowired
	protected PactMainService pactMainService;
	
	@Autowired
	protected StockService stockService;
	
	@Autowired
	protected PriceAdjustService priceAdjustService;

	@Autowired
	protected AplfineService aplfineService;
	/**
	 * Gives the applyer's overall free-gift balance and the balance attributable to the current
	 * order, both used by getFreeGiftMoneys.
	 */
	@Autowired
	protected FGiftFacadeService fGiftService;
	/**
	 * Its per-product gift quantities are subtracted from supplier stock in
	 * calculateProductStocks.
	 */
	@Autowired
    ScoreService scoreService;
	
	protected void findApplys(OrderApplyCondition con, String orderby, Model model) {
		// The condition is replaced by the one wrapCondition returns for the "applys" key, and
		// that returned object is what is queried and put on the model.
		con = (OrderApplyCondition) wrapCondition(con, "applys");
		Employee me = getCurrentEmployee();
		Page orderApplys = service.findOrderApplys(con, orderby);
		model.addAttribute("me", me);
		model.addAttribute("orderApplys", orderApplys);
		model.addAttribute("condition", con);
	}

	protected OrderApply loadOrderApply(String id, Model model) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = null;
		// An empty id means a new order: it is created and filled with initial data from the
		// current employee instead of being loaded.
		if (StringUtils.isEmpty(id)) {
			orderApply = new OrderApply();
			orderApply.fillInitData(me);
		} else {
			orderApply = service.getOrderApply(id);
			// A stored order that cannot be found stops here with code 3001 before anything is
			// added to the model.
			assertOrderExist(orderApply);
		}
		model.addAttribute("me", me);
		model.addAttribute("orderApply", orderApply);
		// The items are put on the model as a JSON string, not as objects, so the page receives
		// them already serialized.
		model.addAttribute("orderApplyItems", JSON.toJSONString(orderApply.getOrderApplyItems()));
		return orderApply;
	}

	/**
	 * Picks the applyer's supplier: the supplier whose id equals the applyer's parent partner id
	 * wins; otherwise the first supplier in the list; null when the list is empty.
	 */
	protected Partner getSupplier(String applyerId) {
		// 获取当前客户信息
		Partner applyer = partnerService.getSimplePartner(applyerId);

		// 获取当前客户的供货商，然后筛选出new母公司
		List<Partner> suppliers = clientService.getSuppliers(applyerId);
		for (Partner s : suppliers) {
			if (s.getId().equals(applyer.getParentPartnerId())) {
				return s;
			}
		}
		if (suppliers == null || suppliers.size() == 0) {
			return null;
		} else {
			return suppliers.get(0);
		}
	}

	/**
	 * Totals an order from the product list. Each product's money is its actual price times its
	 * actual quantity, rounded to the precision. Only products whose valuation is "N" count toward
	 * the product or gift subtotals, while every product counts toward the overall total. For
	 * example, price 12.5 × quantity 4 gives 50.
	 */
	protected void calculateOrderMoney(OrderApply orderApply, List<OrderProduct> products, Integer precision) {
		Double totalQuantity = 0d;
		Double totalMoney = 0d;
		Double productTotalMoney = 0d;
		Double giftTotalMoney = 0d;
		for (OrderProduct product : products) {
			product.setMoney(MathUtils.m2(product.getActPrice() * product.getActQuantity(), precision));
			totalQuantity += product.getActQuantity();
			totalMoney += product.getMoney();

			// PRODUCT lines go to the product subtotal, and GIFT or MATERIAL lines go to the gift
			// subtotal. Any other type counts only toward the overall quantity and money.
			if ("PRODUCT".equals(product.getProductType())) {
				if ("N".equals(product.getValuation())) {
					productTotalMoney += product.getMoney();
				}
			} else if ("GIFT".equals(product.getProductType()) || "MATERIAL".equals(product.getProductType())) {
				if ("N".equals(product.getValuation())) {
					giftTotalMoney += product.getMoney();
				}
			}
		}
		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney, precision));

		orderApply.setProductTotalMoney(MathUtils.m2(productTotalMoney, precision));
		orderApply.setGiftTotalMoney(MathUtils.m2(giftTotalMoney, precision));

		// The remaining money is the total less all five deductions already on the order. For
		// example, 1000 − 100 product discount − 20 gift discount − 0 − 30 free − 10 free gift =
		// 840. Each getter is unboxed, so each deduction must be non-null before this runs.
		orderApply.setRemainMoney(MathUtils.m2(totalMoney - orderApply.getDiscountMoney() - orderApply.getGiftDiscountMoney() - orderApply.getOtherDiscountMoney()
				- orderApply.getFreeMoney() - orderApply.getFreeGiftMoney(), precision));

	}

	/**
	 * Totals the order from its own items instead of a product list. The product or gift kind
	 * comes from the cached Product's order type, not from a valuation flag. Unlike the other
	 * overload, the two subtotals are stored without a final rounding, and additions go through
	 * MathUtils.add.
	 */
	protected void calculateOrderMoney(OrderApply orderApply, Integer precision) {
		Double totalQuantity = 0d;
		Double totalMoney = 0d;
		Double productMoney = 0d;
		Double giftMoney = 0d;
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			item.setMoney(MathUtils.m2(item.getActPrice() * item.getActQuantity(), precision));
			totalQuantity = MathUtils.add(totalQuantity, item.getActQuantity());
			totalMoney = MathUtils.add(totalMoney, item.getMoney());

			Product p = Cache.getProduct(item.getProductId());
			// An item whose product is missing from the cache still counts toward quantity and
			// total money but toward neither subtotal.
			if (p == null) {
				continue;
			}

			if (p.getOrderProdType().equals("PRODUCT")) {
				productMoney = MathUtils.add(productMoney, item.getMoney());
			} else if (p.getOrderProdType().equals("GIFT") || p.getOrderProdType().equals("MATERIAL")) {
				giftMoney = MathUtils.add(giftMoney, item.getMoney());
			}
		}
		orderApply.setProductTotalMoney(productMoney);
		orderApply.setGiftTotalMoney(giftMoney);
		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney, precision));
		orderApply.setRemainMoney(MathUtils.m2(totalMoney - orderApply.getDiscountMoney() - orderApply.getGiftDiscountMoney() - orderApply.getOtherDiscountMoney()
				- orderApply.getFreeMoney() - orderApply.getFreeGiftMoney(), precision));
	}

	/**
	 * For an existing order, copies each saved item's prices, quantities, money, formula and free
	 * flag onto the matching product, so an edit screen shows the stored values rather than fresh
	 * ones. A new order, with an empty id, leaves the products untouched.
	 */
	protected void fillInfoToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId())) {
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		// The products are indexed by id. If two products share an id, the later one in the list
		// is the one updated.
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}
		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId)) {
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if (product == null) {
				continue;
			}
			product.setBasePrice(item.getBasePrice());
			product.setPrice(item.getPrice());
			product.setQuantity(item.getQuantity());
			product.setActPrice(item.getActPrice());
			product.setActQuantity(item.getActQuantity());
			product.setMoney(item.getMoney());
			product.setPriceFormula(item.getPriceFormula());
			product.setIsFree(item.getIsFree());
		}
	}

	/**
	 * Copies only quantities, free flag and batch number from saved items. When several items
	 * refer to the same product, each repeat gets its own clone of that product, so every item
	 * keeps its own row.
	 */
	protected void fillQuantityToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId())) {
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();

		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}
		Map<String, OrderApplyItem> repeatMap = new HashMap<String, OrderApplyItem>();
		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId)) {
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if (product == null) {
				continue;
			}

			// On a repeat, the original product already holds the first item's values. A clone of
			// it is inserted at the original's current index, which pushes the original one place
			// later, and the clone then receives this item's values. For example, [A] with two A
			// items becomes [A(item 2), A(item 1)]. The map still points at the original, so a
			// third item clones the original again.
			if (repeatMap.containsKey(productId)) {
				OrderProduct _product = product;
				product = product.clone();
				products.add(products.indexOf(_product), product);
			} else {
				repeatMap.put(productId, item);
			}

			product.setQuantity(item.getQuantity());
			product.setActQuantity(item.getActQuantity());
			product.setIsFree(item.getIsFree());
			product.setBatchNum(item.getBatchNum());
		}
	}

	/**
	 * Copies only the list price and actual price from saved items, leaving quantities as they
	 * are.
	 */
	protected void fillPriceToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId())) {
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}
		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId)) {
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if (product == null) {
				continue;
			}
			product.setPrice(item.getPrice());
			product.setActPrice(item.getActPrice());
		}
	}

	protected void fillSupplierInOrderApply(OrderApply orderApply, HttpServletRequest request) {
		// An explicit supplierId request parameter always overrides the order's supplier, even on
		// an existing order.
		if (request.getParameter("supplierId") != null) {
			orderApply.setSupplierId(request.getParameter("supplierId"));
		}
		// The default supplier is looked up only for a new order that came without a supplierId
		// parameter. Existing orders keep whatever supplier they have.
		if (StringUtils.isNotEmpty(orderApply.getId()) || StringUtils.isNotEmpty(request.getParameter("supplierId"))) {
			return;
		}

		Partner supplier = getSupplier(orderApply.getApplyerId());
		if (supplier == null) {
			// A new order with no supplier at all is rejected with code 3012.
			throw new AppException("3012");
		}
		orderApply.setSupplierId(supplier.getId());
	}

	protected void assertContractIsExsit(PactMain PactMain) {
		if (PactMain == null) {
			throw new AppException("3015");
		}
	}

	protected PactMain getPactMain(String applyerId, String supplierId, Date dt) {
		// A null date means the contract in force now is looked up.
		if (dt == null) {
			dt = DateUtils.now();
		}
		return pactMainService.getPactMain(applyerId, supplierId, dt);
	}
	
	protected PactMain getPactMain(String supplierId, String contractNo) {
		return pactMainService.getPactMain(supplierId, contractNo);
	}

	protected List<PactMain> getPactMains(String applyerId, String supplierId) {
		return pactMainService.getPactMainList(applyerId, supplierId);
	}

	/**
	 * Does nothing in this class; because it is protected, a subclass can override it.
	 */
	protected void dealOrderApplyBaseDate(OrderApply order) {

	}

	protected Partner assertOrderApplyerIsEffective(String applyerId) {
		Partner applyer = partnerService.getSimplePartner(applyerId);
		if (applyer == null) {
			throw new AppException("3013");
		}
		return applyer;
	}

	protected Partner assertOrderSupplierIsEffective(String supplierId) {
		Partner supplier = partnerService.getSimplePartner(supplierId);
		if (supplier == null) {
			throw new AppException("3014");
		}
		return supplier;
	}

	/**
	 * Every item needs a product id that appears among the allowed products; otherwise code 3006
	 * is thrown with the item's product name.
	 */
	protected void assertOrderProduct(OrderApply order, List<OrderProduct> products) {
		List<OrderApplyItem> items = order.getOrderApplyItems();
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}
		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId)) {
				throw new AppException("3006", item.getProductName());
			}
			OrderProduct product = productMap.get(productId);
			if (product == null) {
				throw new AppException("3006", item.getProductName());
			}
		}
	}

	/**
	 * Checks the fine money used on the order against two ceilings. One is the applyer's remaining
	 * fine allowance. The other is the sum over items of base price × penalty rate × actual
	 * quantity ÷ 100, using the penalty rate that calculateProductPrice copied from the
	 * adjustment's discount. A null fine amount skips the check.
	 */
	protected void assertFineMoney(OrderApply orderApply, List<OrderProduct> products, Date orderDt, Integer precision) {
		Double fineMoney = orderApply.getFineMoney();
		if (fineMoney == null) {
			return;
		}
		Double penaltyMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), orderDt, orderApply.getId());
		Double useMoney = 0d;
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId())) {
					Double penaltyRate = product.getPenaltyRate();
					Double basePrice = product.getBasePrice();
					// Example: base price 200, penalty rate 5 and quantity 3 give 200 × 5 × 3 ÷
					// 100 = 30 of usable fine money for that line.
					useMoney += basePrice * penaltyRate * item.getActQuantity() / 100;
				}
			}
		}
		// The allowance is stored on the order before the comparison, so it is already set when
		// code 3021 is thrown.
		orderApply.setFineTotalMoney(penaltyMoney);
		if (fineMoney > MathUtils.m2(useMoney, precision) || fineMoney > penaltyMoney) {
			throw new AppException("3021");
		}
	}

	/**
	 * Only a new order for a customer whose flag is not "N" is checked. If the supplier/applyer
	 * pair already has a push order, code 3064 is thrown.
	 */
	protected void assertHasPushOrder(OrderApply orderApply, Customer customer) {
		if (StringUtils.isNotEmpty(orderApply.getId())) {
			return;
		}
		if ("N".equals(customer.getZdbhFlg())) {
			return;
		}

		if (service.hasPushOrder(customer.getSupplierId(), customer.getApplyerId())) {
			throw new AppException("3064");
		}
	}

	/**
	 * Compares the product and gift discounts requested on the order with index 0 (total rebate)
	 * and index 1 (usable for this order) from getDiscounts. Code 3009 is thrown for exceeding the
	 * total and 3010 for exceeding the usable amount. The figures are written back onto the order
	 * only after each check passes.
	 */
	protected void assertOrderDiacount(OrderApply order, Date orderDt, Integer precision) {
		List<Double[]> discounts = getDiscounts(order, orderDt, precision);
		Double[] productDiscounts = discounts.get(0);
		Double[] giftDiscounts = discounts.get(1);
		if (order.getDiscountMoney() != null && order.getDiscountMoney() > 0) {
			if (order.getDiscountMoney() > productDiscounts[0]) {
				throw new AppException("3009");
			}
			if (order.getDiscountMoney() > productDiscounts[1]) {
				throw new AppException("3010");
			}
		}
		order.setDiscountTotalMoney(productDiscounts[0]);
		order.setDiscountCanuseMoney(productDiscounts[1]);

		if (order.getGiftDiscountMoney() != null && order.getGiftDiscountMoney() > 0) {
			if (order.getGiftDiscountMoney() > giftDiscounts[0]) {
				throw new AppException("3009");
			}
			if (order.getGiftDiscountMoney() > giftDiscounts[1]) {
				throw new AppException("3010");
			}
		}
		order.setGiftDiscountTotalMoney(giftDiscounts[0]);
		order.setGiftDiscountCanuseMoney(giftDiscounts[1]);
	}

	/**
	 * The other rebate cannot be combined with product or gift discounts (3024) or with free-gift
	 * money (3025). Beyond that, it must not exceed its total (3026) or its usable amount (3027).
	 */
	protected void assertOrderOtherDiacount(OrderApply order, Date orderDt, Integer precision) {
		Double[] otherDiscounts = getOtherDiscounts(order, orderDt, precision);

		if (order.getOtherDiscountMoney() != null && order.getOtherDiscountMoney() > 0) {
			// Both discount values are unboxed here, so they must be non-null whenever an other
			// rebate is requested.
			if (order.getDiscountMoney() > 0 || order.getGiftDiscountMoney() > 0) {
				throw new AppException("3024");
			}
			if (order.getFreeGiftMoney() > 0) {
				throw new AppException("3025");
			}
			if (order.getOtherDiscountMoney() > otherDiscounts[0]) {
				throw new AppException("3026");
			}

			if (order.getOtherDiscountMoney() > otherDiscounts[1]) {
				throw new AppException("3027");
			}
		}

		order.setOtherDiscountTotalMoney(otherDiscounts[0]);
		order.setOtherDiscountCanuseMoney(otherDiscounts[1]);

	}
	
	/**
	 * Returns [remaining balance, this order's balance, usable total]. The remaining balance is
	 * the applyer's gift balance less what other orders are using. For example, a balance of 500
	 * less 200 in use leaves 300; with this order's balance of 50, the usable total is 350. Both
	 * parts are floored at zero before they are added.
	 */
	protected Double[] getFreeGiftMoneys(OrderApply orderApply, String freeScaleType, Integer precision) {
		Double usingFreeGiftBalance = service.getUsingFreeGiftMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), freeScaleType, orderApply.getId(), precision);
		Double totalFreeGiftBalance = fGiftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId(), precision);
		Double orderFreeGiftBalance =fGiftService.getCurrentGiftBalance(orderApply, precision);
		totalFreeGiftBalance = MathUtils.sub(totalFreeGiftBalance, usingFreeGiftBalance);
		totalFreeGiftBalance = totalFreeGiftBalance < 0 ? 0 : totalFreeGiftBalance;
		orderFreeGiftBalance = orderFreeGiftBalance < 0 ? 0 : orderFreeGiftBalance;
		Double canuseFreeGiftBalance = MathUtils.add(totalFreeGiftBalance, orderFreeGiftBalance);
		
		Double[] rtns = new Double[3];
		rtns[0] = totalFreeGiftBalance;
		rtns[1] = orderFreeGiftBalance;
		rtns[2] = canuseFreeGiftBalance;
		return rtns;
	}

	/**
	 * Rejects free-gift money above the usable total (3022), then rejects free-gift money plus the
	 * gift discount above the order's gift total (3023). calculateOrderMoney must already have
	 * filled the gift total.
	 */
	protected void assertOrderFreeGiftMoney(OrderApply orderApply, String freeScaleType, Integer precision) {
		Double[] rtns = getFreeGiftMoneys(orderApply, freeScaleType, precision);
		Double totalFreeGiftBalance = rtns[0];
		Double orderFreeGiftBalance = rtns[1];
		Double canuseFreeGiftBalance = rtns[2];

		Double tmp = orderApply.getFreeGiftMoney();
		if (tmp > canuseFreeGiftBalance) {
			throw new AppException("3022");
		}

		Double freeGiftMoney = orderApply.getFreeGiftMoney();
		Double giftDiscountMoney = orderApply.getGiftDiscountMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();
		if (freeGiftMoney + giftDiscountMoney > giftTotalMoney) {
			throw new AppException("3023");
		}
		orderApply.setFreeGiftTotal(totalFreeGiftBalance);
		orderApply.setFreeGiftOrder(orderFreeGiftBalance);
	}
	
	// 约返金额 = 厂家给分销约返金额 - 分销订货使用约返
	protected Double getFineMoney(String applyerId, String supplierId, Date dt, String excludeId) {
		// The excluded order id keeps the current order's own usage out of the in-use sum. When no
		// allowance value exists the result is 0, and usage is not subtracted. The result never
		// goes below 0.
		Double tmp = aplfineService.getAplfineValue(supplierId, applyerId, dt);
		Double usingPenalty = service.getUsingPenalty(applyerId, supplierId, excludeId);
		tmp = tmp == null ? 0d : tmp - usingPenalty;
		tmp = tmp < 0 ? 0d : tmp;
		return tmp;
	}

	// 返回0总额 1可用
	protected List<Double[]> getDiscounts(OrderApply orderApply, Date dt, Integer precision) {
		// The in-use discounts come back as [product, gift]. Each is paired with its order
		// subtotal so discountService can return four values: product total, product usable, gift
		// total, gift usable.
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
		String excludeId = orderApply.getId();
		Double productTotalMoney = orderApply.getProductTotalMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();
		Double[] usingDiscounts = service.getUsingDiacount(applyerId, supplierId, excludeId);
		Double[] productMoney = new Double[] { productTotalMoney, usingDiscounts[0] };
		Double[] giftMoney = new Double[] { giftTotalMoney, usingDiscounts[1] };
		Double[] discounts = discountService.getDiscount(supplierId, applyerId, dt, productMoney, giftMoney, precision);
		Double[] productDiscounts = new Double[] { discounts[0], discounts[1] };
		Double[] giftDiscounts = new Double[] { discounts[2], discounts[3] };
		List<Double[]> rtns = new ArrayList<Double[]>();
		rtns.add(productDiscounts);
		rtns.add(giftDiscounts);
		return rtns;
	}

	// 返回0总额 1可用
	protected Double[] getOtherDiscounts(OrderApply orderApply, Date dt, Integer precision) {
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
		String excludeId = orderApply.getId();
		// A null gift total is passed as 0, so the other-rebate service always receives a number.
		Double giftTotalMoney = orderApply.getGiftTotalMoney() == null ? 0d : orderApply.getGiftTotalMoney();
		Double usingOtherDiscount = service.getUsingOtherDiacount(applyerId, supplierId, excludeId);
		Double[] discounts = otherDiscountService.getDiscount(supplierId, applyerId, dt, giftTotalMoney, usingOtherDiscount, precision);
		return discounts;

	}

	// 返回0总额 1可用
	private Double[] getDiscounts2(List<IntRebatemg> discounts, Double usingDiscount, Double totalMoney, Integer precision) {
		if (discounts == null || discounts.size() == 0) {
			return new Double[] { 0d, 0d };
		}
		// 返点总额
		Double discountTotal = 0d;
		// 可用返点
		Double discountLimit = 0d;
		for (IntRebatemg discount : discounts) {
			// 返点金额
			Double total = discount.getRebateMoney() != null ? discount.getRebateMoney() : 0d;
			// 占用返点
			Double used = discount.getWithheldMoney() != null ? discount.getWithheldMoney() : 0d;
			// 可用返点
			Double remain = total - used;
			// 订单最大使用返点比例
			Double rate = discount.getIndentMoneyPercent();
			totalMoney = totalMoney == null ? 0d : totalMoney;
			if (rate != null && totalMoney > 0) {
				// The money base is reduced by the running usable sum, not by this row's share
				// alone. For example, 1000 with two rows at 10% gives 100, then a base of 900; the
				// second row adds 90 to make 190, leaving a base of 710.
				discountLimit += totalMoney * rate / 100;
				totalMoney = totalMoney - discountLimit;
			}
			discountTotal += remain;
		}
		discountTotal = discountTotal - usingDiscount;
		// The usable amount is capped at the total remaining rebate.
		discountLimit = discountLimit > discountTotal ? discountTotal : discountLimit;
		Double[] discountMoneys = new Double[] { MathUtils.m2(discountTotal, precision), MathUtils.m2(discountLimit, precision) };
		return discountMoneys;
	}

	private Map<String, Double> getStocks(String supplierId) {
		// A null supplier returns null without calling the stock service.
		if (supplierId == null)
			return null;
		return stockService.getQuantityByPartner(supplierId);
	}

	/**
	 * Reads an optional percentage for the product's sub type from the TCBJ_PRODUCT_SUB_TYPE
	 * dictionary's low value. A missing item, a blank value or text that cannot be parsed all give
	 * null, so the contract settle rate is used instead.
	 */
	private Double getProductSubTypeRate(OrderProduct product) {
		String subType = product.getSubType();
		DictionaryItem item = Cache.getItem("TCBJ_PRODUCT_SUB_TYPE", subType);
		if (item == null || StringUtils.isEmpty(item.getLow())) {
			return null;
		}
		try {
			return Double.valueOf(item.getLow().trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns 2 decimal places unless the partner name exactly matches the single name checked
	 * last, which returns 0.
	 */
	private Integer getPrecision(String partnerName) {
		Integer precision = 2;
		String[] names={"示例客户甲","示例客户乙","示例客户丙","示例客户丁","示例客户戊", 
				"示例客户己(分)","示例客户乙1","示例客户庚","示例客户己（分）","示例客户辛",
				"示例客户壬","示例客户癸","示例客户子","示例客户丑"};
		
		for(String name:names){
			if(name.equals(partnerName)){
				precision = 2;
				break;
			}
		}
		
		if("示例客户寅".equals(partnerName)){
			precision = 0;
		}
		return precision;
	}

	
	/**
	 * Prices one product from its list price (treated as 0 when null). The rate is the sub-type
	 * percentage when one exists, otherwise the contract settle rate, which defaults to 100.
	 * Without an adjustment row, price = base × rate ÷ 100; for example, 100 at 80 gives 80. The
	 * actual price is set equal to the price, and the formula text records how it was reached.
	 */
	private void calculateProductPrice(PactMain contract, OrderProduct product, PrAdjdetail adjdetail, Integer precision) {
		if (contract == null) {
			return;
		}
		Double basePrice = product.getPrice() == null ? 0d : product.getPrice();
		Double settleRate = contract.getSettleRate() == null ? 100d : contract.getSettleRate();
		Double productSubTypeRate = getProductSubTypeRate(product);
		Double rate = productSubTypeRate != null ? productSubTypeRate : settleRate;
		if (adjdetail == null) {
			product.setPrice(MathUtils.m2(basePrice * rate / 100, precision));
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), settleRate, productSubTypeRate).toString());
		} else {
			Double price = adjdetail.getPrice();
			Double discount = adjdetail.getDisCount() == null ? 0d : adjdetail.getDisCount();
			Double markup = adjdetail.getMarkUp() == null ? 0d : adjdetail.getMarkUp();
			Double numberFrom = adjdetail.getNumberFrom();
			Double numberTo = adjdetail.getNumberTo();
			// The adjustment's discount also becomes the product's penalty rate, which
			// assertFineMoney later reads.
			product.setPenaltyRate(discount);

			// A fixed price in the adjustment row replaces the calculated one entirely.
			if (price != null) {
				product.setPrice(price);
				product.setActPrice(product.getPrice());
				product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), adjdetail.getId(), price).toString());
			} else {
				// Without a fixed price, the discount is added to the rate and the markup is added
				// after it. For example, base 100, rate 80, discount 5 and markup 2 give 100 × 85
				// ÷ 100 + 2 = 87.
				Double rtnPrice = MathUtils.m2(basePrice * (rate + discount) / 100 + markup, precision);
				product.setPrice(rtnPrice);
				product.setActPrice(product.getPrice());
				product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), settleRate, productSubTypeRate, adjdetail.getId(), discount, markup).toString());
			}
		}
	}

	/**
	 * For each product, the first adjustment row whose applyer and product id both match is
	 * applied. Products without a match are priced from the contract alone. A null contract or
	 * product list leaves every price unchanged.
	 */
	protected void calculateProductPrices(PactMain contract, List<OrderProduct> products, List<PrAdjdetail> adjdetails, Integer precision) {
		if (contract == null || products == null)
			return;
		
		adjdetails = adjdetails == null ? new ArrayList<PrAdjdetail>() : adjdetails;
		for (OrderProduct product : products) {
			boolean hasPrAdjdetail = false;
			for (PrAdjdetail detail : adjdetails) {
				if (product.getPartnerId().equals(detail.getApplyerId()) && product.getId().equals(detail.getProductId())) {
					hasPrAdjdetail = true;
					calculateProductPrice(contract, product, detail, precision);
					break;
				}
			}
			if (!hasPrAdjdetail) {
				calculateProductPrice(contract, product, null, precision);
			}
		}
	}

	/**
	 * Recalculates prices and then requires each item's submitted price to equal the recalculated
	 * price exactly as a double. Any difference, however small, throws 3007 with the product name.
	 */
	protected void assertProductPrices(OrderApply order, PactMain contract, List<OrderProduct> products, List<PrAdjdetail> adjdetails, Integer precision) {
		calculateProductPrices(contract, products, adjdetails, precision);
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId()) && product.getPrice().doubleValue() != item.getPrice().doubleValue()) {
					throw new AppException("3007", product.getName());
				}
			}
		}
	}

	/**
	 * For each product with a quota row for its applyer, the remaining quota is the quota minus
	 * the quantity already applied, floored at 0. For example, a quota of 100 with 30 used leaves
	 * 70. Quantity and actual quantity are both preset to that limit. Products without a quota row
	 * keep their limit as it was.
	 */
	protected void calculateProductLimitQuantitys(List<OrderProduct> products, List<QyAllotRow> qys, Map<String, Double> productApplyQuantitys) {
		if (products == null || qys == null || qys.size() == 0) {
			return;
		}
		for (OrderProduct product : products) {
			for (QyAllotRow qy : qys) {
				if (product.getPartnerId().equals(qy.getApplyerId()) && product.getId().equals(qy.getProductId())) {
					Double usedQuantity = 0d;
					if (productApplyQuantitys != null) {
						usedQuantity = productApplyQuantitys.get(product.getId());
					}
					usedQuantity = usedQuantity == null ? 0d : usedQuantity;
					Double lq = qy.getQuotaNumber() - usedQuantity;
					lq = lq > 0 ? lq : 0;
					product.setLimitQuantity(lq);
					product.setQuantity(product.getLimitQuantity());
					product.setActQuantity(product.getLimitQuantity());
					break;
				}
			}
		}
	}

	/**
	 * Throws 3008 when an item asks for more than the product's remaining quota, as calculated
	 * just before.
	 */
	protected void assertProductLimitQuantitys(OrderApply order, List<OrderProduct> products, List<QyAllotRow> qys, Map<String, Double> productApplyQuantitys) {
		calculateProductLimitQuantitys(products, qys, productApplyQuantitys);
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId()) && product.getLimitQuantity() < item.getQuantity()) {
					throw new AppException("3008", product.getName());
				}
			}
		}
	}

	/**
	 * Compares each item's quantity with the product's remaining quantity, which one of the stock
	 * calculators in this class sets. Code 3016 is thrown when the item asks for more.
	 */
	protected void assertRtnOrderQuantitys(OrderApply order, List<OrderProduct> products) {
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId()) && product.getRemainQuantity() < item.getQuantity()) {
					throw new AppException("3016", product.getName());
				}
			}
		}
	}

	private Map<String, Double> getOrderProductQuantity(OrderApply order) {
		Map<String, Double> orderProductQuantitys = new HashMap<String, Double>();
		if (order == null || order.getOrderApplyItems() == null) {
			return orderProductQuantitys;
		}
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			String productId = item.getProductId();
			Double quantity = item.getActPrice();
			if (quantity != null && quantity > 0) {
				orderProductQuantitys.put(productId, quantity);
			}
		}
		return orderProductQuantitys;
	}

	/**
	 * Rejects any item whose actual quantity plus the applyer's current stock would exceed the
	 * product's maximum stock. For example, buying 40 with 70 in stock against a limit of 100
	 * fails, because 110 > 100. Products without a limit, and items with no positive quantity, are
	 * skipped.
	 */
	protected void assertProductIsOverRepository(OrderApply order) {
		Map<String, Double> stockProductQuantitys = stockService.getQuantityByPartner(order.getApplyerId());
		Map<String, Double> stockProductMaxLimits = productService.getParnterProductMaxLimits(order.getApplyerId());
		 if (order == null || order.getOrderApplyItems() == null) {
			 return;
		 }
		 for (OrderApplyItem item : order.getOrderApplyItems()) {
			 String productId = item.getProductId();
			 Double quantity = item.getActQuantity();
			 if (quantity == null || quantity <= 0) {
			 continue;
			 }
			 Double stockProductQuantity = stockProductQuantitys.get(productId);
			 Double stockProductMaxLimit = stockProductMaxLimits.get(productId);
			 stockProductQuantity = stockProductQuantity == null ? 0d : stockProductQuantity;
			 if (stockProductMaxLimit != null && MathUtils.add(quantity, stockProductQuantity) > stockProductMaxLimit) {
				 String error = item.getProductName() + "采购数量：" + quantity + ",库存现有数量："
				 + stockProductQuantity + ",库存上限数量："
				 + stockProductMaxLimit + ",采购数量+库存现有量 必须<=库存上线数量";
				 throw new AppException("0010", error);
			 }
		 }
	}

	/**
	 * Splits a return's money into a fully refunded part and an overtop part. The fully refunded
	 * part is the contract total × free-quota rate ÷ 100 less what was already refunded, kept
	 * between 0 and this order's total. Example: 10000 × 5% − 200 = 300 against an order of 1000;
	 * the remaining 700 × 80% = 560, so the returned money is 860. A missing overtop rate counts
	 * as 100.
	 */
	protected void calculateRtnOrderMoney(OrderApply order, PactMain contract, Double contractTotalMoney, Double contractFreeMoney, Integer precision) {
		Double fullyRate = contract.getReturnsFreeQuota() == null ? 0d : contract.getReturnsFreeQuota();
		Double remainRate = contract.getOvertopMoneyQuota() == null ? 100d : contract.getOvertopMoneyQuota();
		Double totalMoney = order.getTotalMoney();
		Double fullyMoney = contractTotalMoney * fullyRate / 100 - contractFreeMoney;
		fullyMoney = fullyMoney > totalMoney ? totalMoney : fullyMoney;
		fullyMoney = fullyMoney < 0 ? 0 : fullyMoney;
		Double retunsOvertopMoney = MathUtils.m2((totalMoney - fullyMoney) * remainRate / 100, precision);
		Double retunsMoney = MathUtils.m2((fullyMoney + retunsOvertopMoney), precision);
		order.setRetunsFullyMoney(fullyMoney);
		order.setRetunsOvertopMoney(retunsOvertopMoney);
		order.setReturnedMoney(retunsMoney);
	}

	/**
	 * Remaining stock for each product is the supplier's stock less quantities already applied for
	 * and less gift quantities from scores. For example, 100 − 30 − 5 = 65. An organisation
	 * supplier uses a different applied-quantity query. Missing map entries count as 0.
	 */
	protected void calculateProductStocks(List<OrderProduct> orderProducts, String supplierId, String extendId, String isShow) {
		Partner supplier = partnerService.getSimplePartner(supplierId);
		Map<String, Double> applyedQuantitys = null;
		if (supplier.isOrg()) {
			applyedQuantitys = service.findProductApplyedQuantitysForOrg(supplierId, extendId);
		} else {
			applyedQuantitys = service.findProductApplyedQuantitys(supplierId, extendId);
		}
		Map<String, Double> scoreMap = scoreService.findProductGiftQuantity(supplierId);
		Map<String, Double> easMap = getStocks(supplierId);
		for (OrderProduct orderProduct : orderProducts) {
			String productId = orderProduct.getId();
			Double applyedQuantity = applyedQuantitys.get(productId)==null?0d:applyedQuantitys.get(productId);
			Double scoreQuantity =scoreMap.get(productId)==null?0d:scoreMap.get(productId);
			Double quantity = easMap.get(productId)==null?0d:easMap.get(productId);
			quantity -= applyedQuantity;
			// 积分
			quantity -= scoreQuantity;
			orderProduct.setRemainQuantity(quantity);
			// With isShow "Y", the exact remainder is shown, or "0" when the product hides its
			// stock. Otherwise only an in-stock or out-of-stock word is shown, and a non-positive
			// remainder or a hidden stock shows as out.
			if ("Y".equals(isShow)) {
				orderProduct.setRemainQuantityView("N".equals(orderProduct.getDisplayStock()) ? "0" : quantity.toString());
			} else {
				if (quantity <= 0 || "N".equals(orderProduct.getDisplayStock())) {
					orderProduct.setRemainQuantityView("无");
				} else {
					orderProduct.setRemainQuantityView("有");
				}
			}
		}
	}

	/**
	 * For returns, the remainder is the applyer's own stock less quantities already on other
	 * returns. The extendId passed in is handed to the return-quantity query, and missing values
	 * count as 0.
	 */
	protected void calculateRtnProductStocks(List<OrderProduct> orderProducts, String applyerId, String extendId) {
		Map<String, Double> applyedQuantitys = service.findRtnProductApplyedQuantitys(applyerId, extendId);
		Map<String, Double> stocks = getStocks(applyerId);
		for (OrderProduct orderProduct : orderProducts) {
			String productId = orderProduct.getId();
			Double applyedQuantity = applyedQuantitys.get(productId);
			Double quantity = stocks.get(productId);
			quantity = quantity == null ? 0 : quantity;
			if (applyedQuantity != null) {
				quantity -= applyedQuantity;
			}
			orderProduct.setRemainQuantity(quantity);
		}
	}

	// 返回合同中订货单总金额
	protected Double calculateContractOrdersMoney(String applyerId, String contractNo) {
		return service.getContractOrdersMoney(applyerId, contractNo);
	}

	// 返回合同中退货单对应的订货单中的全返金额
	protected Double calculateContractRtnOrdersFullyMoney(String applyerId, String contractNo, String extendId) {
		return service.getContractRtnOrdersFullyMoney(applyerId, contractNo, extendId);
	}

	protected List<OrderProduct> getProducts(String applyerId, String supplierId) {
		return getProducts(applyerId, supplierId, true);
	}

	/**
	 * Each row from the product service is an Object array holding the Product at index 0 and the
	 * partner-product relation at index 1, and the two are combined into one OrderProduct.
	 */
	protected List<OrderProduct> getProducts(String applyerId, String supplierId, boolean effective) {
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		List<Object> products = productService.getPartnerProducts(applyerId, supplierId, effective);
		for (Object ps : products) {
			Product p = (Product) ((Object[]) ps)[0];
			PartnerProductREL pd = (PartnerProductREL) ((Object[]) ps)[1];
			OrderProduct orderProduct = new OrderProduct(p, pd);
			orderProducts.add(orderProduct);
		}
		return orderProducts;
	}

	/**
	 * Builds products from the order's saved items instead of the catalogue, one per item, tagged
	 * with the applyer id.
	 */
	protected List<OrderProduct> getProducts(OrderApply orderApply) {
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		for (OrderApplyItem item : items) {
			OrderProduct product = new OrderProduct(orderApply.getApplyerId(), item);
			orderProducts.add(product);
		}
		return orderProducts;
	}

	protected Customer _getCustomer(String applyerId, String supplierId) {
		return clientService.getCustomer(supplierId, applyerId);
	}

	protected List<Customer> getCustomers(String supplierId) {
		return clientService.findPartnerApplys(supplierId);
	}

	protected void assertOrderApplyData(OrderApply order) {
		// Rejects an order whose total quantity is not positive (3065). calculateOrderMoney must
		// already have set the quantity.
		if (order.getQuantity() <= 0) {
			throw new AppException("3065");
		}
	}

	protected void assertOrderExist(OrderApply order) {
		if (order == null) {
			throw new AppException("3001");
		}
	}

	protected void assertOrderCanApply(OrderApply order) {
		// Only draft orders, or orders whose approval did not pass, may be submitted; any other
		// state throws 3029.
		if (!(order.getState().equals(TCBJEnum.AuditState.draft.getValue()) || order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue()))) {
			throw new AppException("3029");
		}
	}

	protected void assertOrderCanApprove(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.approve.getValue())) {
			throw new AppException("3028");
		}
	}

	protected void assertOrderIsDraft(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
			throw new AppException("3002");
		}
	}

	protected void assertOrderIsApproveNotPass(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			throw new AppException("3002");
		}
	}

	/**
	 * Each ownership check compares ids with equals, so the order's stored id must be non-null.
	 */
	protected void assertOrderCreatedByMe(OrderApply order, Employee me) {
		if (!order.getCreatorId().equals(me.getId())) {
			throw new AppException("3003");
		}
	}

	protected void assertOrderBelongMyPartner(OrderApply order, Employee me) {
		if (!order.getApplyerId().equals(me.getCurrentPartner().getId())) {
			throw new AppException("3004");
		}
	}

	protected void assertOrderBelongMySupplier(OrderApply order, Employee me) {
		if (!order.getSupplierId().equals(me.getCurrentPartner().getId())) {
			throw new AppException("3005");
		}
	}

	/**
	 * The applyer must exist (3030) and must have a client application number (3031).
	 */
	protected void assertApplyerIsValid(String applyerId) {
		Partner applyer = partnerService.getSimplePartner(applyerId);
		if (applyer == null) {
			throw new AppException("3030");
		}
		if (StringUtils.isEmpty(applyer.getClientAppNo())) {
			throw new AppException("3031");
		}
	}

}
