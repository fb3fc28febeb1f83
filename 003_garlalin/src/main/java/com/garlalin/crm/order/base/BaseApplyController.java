/*
 * Shared helpers for order-application controllers: they load and list applications into the
 * Spring model, price products from a contract and price-adjustment details, total an order's
 * money, and check discounts, fines, free gifts, quotas, stock and order state. The assert methods
 * report a broken rule by throwing AppException with an error code, and several of them change the
 * order or the products before they throw. assertProductPrices recomputes prices itself.
 * getDiscounts instead reads productTotalMoney and giftTotalMoney already stored on the order, so
 * calculateOrderMoney must run before the discount checks if they are to see current totals. The
 * only shared state is the injected services; every helper works on the objects passed in.
 */
package com.garlalin.crm.order.base;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.allot.QyAllotService;
import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.order.ActivityPlatformHelper;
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
import com.garlalin.crm.specialRule.SpecialRuleService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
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

/**
 * Base for order-application controllers. It keeps no per-request fields, so subclasses pass the
 * order, the product list and the rounding precision into each helper call.
 */
public class BaseApplyController extends BaseController {

	/**
	 * service and orderApplyService have the same type. Most queries here go through service;
	 * orderApplyService is used only for locked quantities.
	 */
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
	 * Supplies the nine discount figures that getDiscounts splits into product, gift,
	 * full-discount and combined caps.
	 */
	@Autowired
	protected IntRebatemgFacadeService discountService;
	/**
	 * Supplies the [available, cap] pair that getOtherDiscounts returns for the "other discount"
	 * check.
	 */
	@Autowired
	protected GiftIntRebatemgService otherDiscountService;
	@Autowired
	protected OrderNoService orderNoService;
	@Autowired
	protected OrderApplyService orderApplyService;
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
	 * Supplies the free-gift balance and this order's current gift balance used by
	 * getFreeGiftMoneys.
	 */
	@Autowired
	protected FGiftFacadeService fGiftService;
	@Autowired
	ScoreService scoreService;
	/**
	 * Looked up once per allot id during a quota fill; fillProductLimitQuantity caches the result
	 * in a local map.
	 */
	@Autowired
	QyAllotService qyAllotService;
	@Autowired
	Cache cache;
	/**
	 * Supplies the per-partner map of excluded products; a non-empty entry means the product is
	 * excluded from stock limits.
	 */
	@Autowired
	SpecialRuleService specialRuleService;

	/**
	 * wrapCondition runs with the "applys" key, and the wrapped condition is the one placed in the
	 * model, so the view sees what was actually queried.
	 */
	protected void findApplys(OrderApplyCondition con, String orderby, Model model) {
		con = (OrderApplyCondition) this.wrapCondition(con, "applys");
		Employee me = getCurrentEmployee();
		Page orderApplys = service.findOrderApplys(con, orderby);
		model.addAttribute("me", me);
		model.addAttribute("orderApplys", orderApplys);
		model.addAttribute("condition", con);
	}

	/**
	 * An empty id gives a fresh order filled from the current employee and isEdit "false" (a
	 * string, not a boolean). Otherwise the order is loaded, a missing order throws 3001, and
	 * isEdit is "true". The items are serialized with fastjson so the page receives them as a JSON
	 * string.
	 */
	protected OrderApply loadOrderApply(String id, Model model) {
		Employee me = this.getCurrentEmployee();
		OrderApply orderApply = null;
		if (StringUtils.isEmpty(id)) {
			orderApply = new OrderApply();
			orderApply.fillInitData(me);
			model.addAttribute("isEdit", "false");
		} else {
			orderApply = service.getOrderApply(id);
			assertOrderExist(orderApply);
			model.addAttribute("isEdit", "true");
		}

		model.addAttribute("me", me);
		model.addAttribute("orderApply", orderApply);
		model.addAttribute("orderApplyItems", JSON.toJSONString(orderApply.getOrderApplyItems()));
		return orderApply;
	}

	/**
	 * Only PRODUCT-type entries get stock fields; each figure is looked up by product id and
	 * defaults to 0 when absent. Example: limit 50, stock 20, locked 5 gives max 50, now 20, lock
	 * 5, or max 0 if the product appears in the exclusion map. The multi-account flag affects the
	 * limit and lock lookups but not the stock quantities.
	 */
	protected void calulateProductMaxStockQuantitys(OrderApply order, List<OrderProduct> products) {
		Boolean isMutilEas = this.productService.isMutilEasAccount(order.getApplyerId());// 返回true为多点
		Map<String, Double> stockProductQuantitys = stockService.getQuantityByPartner(order.getApplyerId());
		Map<String, Double> stockProductMaxLimits = productService.getParnterProductMaxLimits(order.getApplyerId(), isMutilEas);
		Map<String, Double> lockProductQuantitys = orderApplyService.findLockQuantitys(order.getApplyerId(), isMutilEas);
		// Exclusions are read for the current employee's partner, not for order.getApplyerId().
		Map<String, ProductPartnerRule> exclProduct = specialRuleService.getExcProductMapByPartnerId(this.getCurrentEmployee().getCurrentPartner().getId());
		Double max, now, lockStockQuantity;
		for (OrderProduct product : products) {
			if (!"PRODUCT".equals(product.getProductType()))
				continue;
			max = stockProductMaxLimits.get(product.getId()) != null ? stockProductMaxLimits.get(product.getId()) : 0;
			now = stockProductQuantitys.get(product.getId()) != null ? stockProductQuantitys.get(product.getId()) : 0;
			lockStockQuantity = lockProductQuantitys.get(product.getId()) != null ? lockProductQuantitys.get(product.getId()) : 0;
			product.setMaxStockQuantity(max);
			// An excluded product's max is forced to 0 after the configured limit has been set, so
			// exclusion always wins.
			if (Beans.isNotEmpty(exclProduct.get(product.getId()))) {
				product.setMaxStockQuantity(0.0);
			}
			product.setNowStockQuantity(now);
			product.setLockStockQuantity(lockStockQuantity);
		}
	}

	/**
	 * Returns the supplier whose id equals the applyer's parent partner id when it is in the list.
	 * Otherwise it returns the first supplier, or null when the list is empty.
	 */
	protected Partner getSupplier(String applyerId) {
		Partner applyer = partnerService.getSimplePartner(applyerId);
		List<Partner> suppliers = clientService.getSuppliers(applyerId);
		for (Partner s : suppliers) {
			if (s.getId().equals(applyer.getParentPartnerId())) {
				return s;
			}
		}
		if (suppliers == null || suppliers.size() == 0)
			return null;
		return suppliers.get(0);
	}

	/**
	 * Totals from the product list. Each product's money is m2(actPrice × actQuantity); every
	 * product adds to the quantity and total money, but only valuation "N" entries feed the
	 * PRODUCT or GIFT/MATERIAL subtotals. Saved activity items (flag "1") add their stored
	 * quantity and money to the totals only. Activity products add only to the subtotals. All
	 * discount money getters are unboxed, so they must be non-null.
	 */
	protected void calculateOrderMoney(OrderApply orderApply, List<OrderProduct> products, Integer precision) {
		Double totalQuantity = 0.0;
		Double totalMoney = 0.0;
		Double productTotalMoney = 0.0;
		Double giftTotalMoney = 0.0;
		for (OrderProduct product : products) {
			// Example: actPrice 12.5 × actQuantity 4 stores money 50 rounded to the given
			// precision.
			product.setMoney(MathUtils.m2(product.getActPrice() * product.getActQuantity(), precision));
			totalQuantity += product.getActQuantity();
			totalMoney += product.getMoney();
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
		if (Beans.isNotEmpty(orderApply.getOrderApplyItems())) {
			for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
				if ("1".equals(item.getActivityFlag())) {
					totalQuantity += item.getActQuantity();
					totalMoney += item.getMoney();
				}
			}
		}
		List<OrderActivityProduct> listActivityProduct = orderApply.getActivityProducts();
		if (Beans.isNotEmpty(listActivityProduct)) {
			for (OrderActivityProduct orderActivityProduct : listActivityProduct) {
				// Every activity product id must be in the product cache; a null product here
				// throws. A null valuation flag is treated like "N".
				Product product = Cache.getProduct(orderActivityProduct.getProductId());
				if ("PRODUCT".equals(product.getOrderProdType())) {
					if ("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null) {
						productTotalMoney += orderActivityProduct.getMoney();
					}
				} else if ("GIFT".equals(product.getOrderProdType()) || "MATERIAL".equals(product.getOrderProdType())) {
					if ("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null) {
						giftTotalMoney += orderActivityProduct.getMoney();
					}
				}
			}
		}

		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney, precision));
		orderApply.setProductTotalMoney(MathUtils.m2(productTotalMoney, precision));
		orderApply.setGiftTotalMoney(MathUtils.m2(giftTotalMoney, precision));
		orderApply.setRemainMoney(MathUtils.m2(totalMoney - orderApply.getDiscountMoney() - orderApply.getGiftDiscountMoney() - orderApply.getOtherDiscountMoney()
				- orderApply.getFreeMoney() - orderApply.getFreeGiftMoney(), precision));

		orderApply.setActivityDeductMoney(getActivityDeductMoney(orderApply));
		// Replaces the remainder set just above, now also subtracting full discount, full gift
		// discount and the activity deduction. Example: total 1000 − discount 100 − full 50 − free
		// gift 20 − deduct 30 = 800.
		orderApply.setRemainMoney(MathUtils.m2(totalMoney - orderApply.getDiscountMoney() - orderApply.getGiftDiscountMoney() - orderApply.getFullDiscountMoney()
				- orderApply.getFullGiftDiscountMoney() - orderApply.getOtherDiscountMoney() - orderApply.getFreeMoney() - orderApply.getFreeGiftMoney()
				- orderApply.getActivityDeductMoney(), precision));
	}

	/**
	 * Sums the money of activity products whose activityId matches an activity of the
	 * amount_for_deduct type. It returns 0.0 when the order has no activities, and the products'
	 * money must already be set.
	 */
	protected Double getActivityDeductMoney(OrderApply orderApply) {
		Double deductMoney = 0.0;
		if (Beans.isEmpty(orderApply.getActivitys()))
			return deductMoney;
		for (OrderActivityInfo activity : orderApply.getActivitys()) {
			if (Constant.ActivityType.amount_for_deduct.value.equals(activity.getType())) {
				if (Beans.isNotEmpty(orderApply.getActivityProducts())) {
					for (OrderActivityProduct oap : orderApply.getActivityProducts()) {
						if (oap.getActivityId().equals(activity.getActivityId())) {
							deductMoney += oap.getMoney();
						}
					}
				}
			}
		}
		return deductMoney;
	}

	/**
	 * Ids of the amount_for_deduct activities; the list is empty, never null, when the order has
	 * no activities.
	 */
	protected List<String> getDeductActivityId(OrderApply orderApply) {
		List<String> result = new ArrayList<String>();
		if (Beans.isNotEmpty(orderApply.getActivitys())) {
			for (OrderActivityInfo activity : orderApply.getActivitys()) {
				if (Constant.ActivityType.amount_for_deduct.value.equals(activity.getType())) {
					result.add(activity.getActivityId());
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Totals from the saved items instead of a product list. Activity items (flag "1") get
	 * actQuantity reset to quantity and their money recomputed, but they stay out of every total,
	 * unlike in the other overload. Items whose product is not cached count toward quantity and
	 * money but toward neither subtotal.
	 */
	protected void calculateOrderMoney(OrderApply orderApply, Integer precision) {
		Double totalQuantity = 0.0;
		Double totalMoney = 0.0;
		Double productMoney = 0.0;
		Double giftMoney = 0.0;
		List<OrderApplyItem> orderApplyItems = orderApply.getOrderApplyItems();
		for (OrderApplyItem item : orderApplyItems) {
			if ("1".equals(item.getActivityFlag())) {
				item.setActQuantity(item.getQuantity());
				item.setMoney(MathUtils.m2(item.getActPrice() * item.getActQuantity(), precision));
				continue;
			}
			// Other items are rounded one by one, and their sums use MathUtils.add.
			item.setMoney(MathUtils.m2(item.getActPrice() * item.getActQuantity(), precision));
			totalQuantity = MathUtils.add(totalQuantity, item.getActQuantity());
			totalMoney = MathUtils.add(totalMoney, item.getMoney());
			Product p = Cache.getProduct(item.getProductId());
			if (p == null)
				continue;
			if (p.getOrderProdType().equals("PRODUCT")) {
				productMoney = MathUtils.add(productMoney, item.getMoney());
			} else if (p.getOrderProdType().equals("GIFT") || p.getOrderProdType().equals("MATERIAL")) {
				giftMoney = MathUtils.add(giftMoney, item.getMoney());
			}
		}
		if (Beans.isNotEmpty(orderApply.getActivityProducts())) {
			for (OrderActivityProduct activityProduct : orderApply.getActivityProducts()) {
				// Activity product money is price × quantity with no rounding, and these products
				// do count toward the totals and subtotals here.
				activityProduct.setMoney(activityProduct.getPrice() * activityProduct.getQuantity());
				totalQuantity = MathUtils.add(totalQuantity, activityProduct.getQuantity());
				totalMoney = MathUtils.add(totalMoney, activityProduct.getMoney());
				Product p = Cache.getProduct(activityProduct.getProductId());
				if (p == null)
					continue;
				if (p.getOrderProdType().equals("PRODUCT")) {
					productMoney = MathUtils.add(productMoney, activityProduct.getMoney());
				} else if (p.getOrderProdType().equals("GIFT") || p.getOrderProdType().equals("MATERIAL")) {
					giftMoney = MathUtils.add(giftMoney, activityProduct.getMoney());
				}
			}
		}

		// The subtotals are stored unrounded, while total and remainder go through m2.
		orderApply.setProductTotalMoney(productMoney);
		orderApply.setGiftTotalMoney(giftMoney);
		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney, precision));
		orderApply.setActivityDeductMoney(getActivityDeductMoney(orderApply));
		orderApply.setRemainMoney(MathUtils.m2(
				totalMoney - orderApply.getDiscountMoney() - orderApply.getGiftDiscountMoney() - orderApply.getFullDiscountMoney() - orderApply.getFullGiftDiscountMoney()
						- orderApply.getOtherDiscountMoney() - orderApply.getFreeMoney() - orderApply.getFreeGiftMoney() - orderApply.getActivityDeductMoney(),
				precision));
	}

	/**
	 * Runs only for saved orders (non-empty id). It copies prices, quantities, money, formula and
	 * free flag from each non-activity item onto the product with the same id. If two items share
	 * a product id, the later item's values win; items with no matching product are ignored.
	 */
	protected void fillInfoToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId())) { // 当前为新建
			return;
		}

		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}

		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if ("1".equals(item.getActivityFlag()) || StringUtils.isEmpty(productId))
				continue; // 如果是申请单里的活动商品，不用填充
			OrderProduct product = productMap.get(productId);
			if (product == null)
				continue;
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
	 * Fills quantities and discounts for saved orders. When a product id appears in several
	 * non-activity items, every item after the first gets a clone of the product, inserted at the
	 * original's position. Example: items A(3) then A(5) leave [clone with 5, original with 3].
	 * The products list must therefore accept add().
	 */
	protected void fillQuantityToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId()))
			return;
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}

		Map<String, OrderApplyItem> repeatMap = new HashMap<String, OrderApplyItem>();
		for (OrderApplyItem item : items) {
			if ("1".equals(item.getActivityFlag()))
				continue; // 如果是申请单里的活动商品，不用填充
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId))
				continue;
			OrderProduct product = productMap.get(productId);
			if (product == null)
				continue;
			if (repeatMap.containsKey(productId)) { // 重复项
				OrderProduct _product = product;
				// The clone copies the original's current fields and is then overwritten below.
				// productMap still points at the original, so each further duplicate clones the
				// original again.
				product = product.clone();
				int index = products.indexOf(_product);
				products.add(index, product);
			} else {
				repeatMap.put(productId, item);
			}
			product.setQuantity(item.getQuantity());
			product.setActQuantity(item.getActQuantity());
			// offerPrice takes whatever price the product holds at this moment, so its value
			// depends on whether pricing ran before this call.
			product.setOfferPrice(product.getPrice());
			product.setItemDiscountMoney(item.getItemDiscountMoney());
			product.setItemFullDiscountMoney(item.getItemFullDiscountMoney());
			product.setIsFree(item.getIsFree());
			product.setBatchNum(item.getBatchNum());
		}
	}

	/**
	 * Unlike the other fill methods, this also copies the prices of activity-flagged items; the
	 * last item for a product id wins.
	 */
	protected void fillPriceToProducts(OrderApply orderApply, List<OrderProduct> products) {
		if (StringUtils.isEmpty(orderApply.getId()))
			return;
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			productMap.put(product.getId(), product);
		}

		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId))
				continue;
			OrderProduct product = productMap.get(productId);
			if (product == null)
				continue;
			product.setPrice(item.getPrice());
			product.setActPrice(item.getActPrice());
		}

	}

	/**
	 * A supplierId request parameter is taken first, and for saved orders that is final. For new
	 * orders the supplier found by getSupplier then replaces any request value, and having none
	 * throws 3012.
	 */
	protected void fillSupplierInOrderApply(OrderApply orderApply, HttpServletRequest request) {
		if (request.getParameter("supplierId") != null) {
			orderApply.setSupplierId(request.getParameter("supplierId"));
		}
		if (StringUtils.isNotEmpty(orderApply.getId())) { // 已经是保存状态
			return;
		}
		Partner supplier = getSupplier(orderApply.getApplyerId());
		if (supplier == null)
			throw new AppException("3012"); // 您没有配置供应商
		orderApply.setSupplierId(supplier.getId());
	}

	protected void assertContractIsExsit(PactMain PactMain) {
		if (PactMain == null) {
			throw new AppException("3015"); // 您与供应商的有效合同不存在
		}
	}

	/**
	 * A null date means now. When a contract is found, its brand list is attached, and
	 * calculateProductPrice iterates that list. The two-argument overload below returns the
	 * service result without loading brands here.
	 */
	protected PactMain getPactMain(String applyerId, String supplierId, Date dt) {
		if (dt == null)
			dt = DateUtils.now();
		PactMain pactMain = pactMainService.getPactMain(applyerId, supplierId, dt);
		if (Beans.isNotEmpty(pactMain))
			pactMain.setPactBrand(this.pactMainService.getPactBrand(pactMain.getId()));
		return pactMain;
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
			throw new AppException("3013"); // 不是有效申请商
		}
		return applyer;
	}

	protected Partner assertOrderSupplierIsEffective(String supplierId) {
		Partner supplier = partnerService.getSimplePartner(supplierId);
		if (supplier == null) {
			throw new AppException("3014"); // 不是有效的供应商
		}
		return supplier;
	}

	/**
	 * Every item, activity items included, needs a non-empty product id that is present in the
	 * product list; otherwise it throws 3006 with the item's product name.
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
	 * Skips the check when fineMoney is null. The usable fine is the sum over items of basePrice ×
	 * penaltyRate × actQuantity / 100. Example: 100 × 5 × 10 / 100 = 50, so a fineMoney of 60
	 * throws 3021, as does any amount above the remaining fine balance.
	 */
	protected void assertFineMoney(OrderApply orderApply, List<OrderProduct> products, Date orderDt, Integer precision) {
		Double fineMoney = orderApply.getFineMoney();
		if (fineMoney == null)
			return;
		Double penaltyMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), orderDt, orderApply.getId());
		Double useMoney = 0.0;
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId())) {
					// In this class penaltyRate is set only by calculateProductPrice when an
					// adjustment detail applies; the matched products need non-null basePrice and
					// penaltyRate.
					Double penaltyRate = product.getPenaltyRate();
					Double basePrice = product.getBasePrice();
					useMoney += (basePrice * penaltyRate * item.getActQuantity()) / 100;
				}
			}
		}
		// The fine total is written before the comparison, so the order keeps it even when the
		// check throws.
		orderApply.setFineTotalMoney(penaltyMoney);
		if ((fineMoney > MathUtils.m2(useMoney, precision)) || (fineMoney > penaltyMoney)) {
			throw new AppException("3021");
		}
	}

	/**
	 * Only new orders are checked, and a customer flag of "N" turns the check off; any other
	 * value, including null, runs it. An order already waiting to be pushed between the same pair
	 * throws 3064.
	 */
	protected void assertHasPushOrder(OrderApply orderApply, Customer customer) {
		if (StringUtils.isNotEmpty(orderApply.getId())) // 当前为修改
			return;
		if ("N".equals(customer.getZdbhFlg())) // 不检查
			return;
		{
			if (service.hasPushOrder(customer.getSupplierId(), customer.getApplyerId())) {
				throw new AppException("3064"); // 存在未推送的订单
			}
		}
	}

	/**
	 * Each discount kind is checked against two figures: [0] is the total available and [1] the
	 * cap for this order. Full gift uses fullDiscounts[2] as its cap. Example: available 500, cap
	 * 200, discountMoney 250 passes the first test and throws 3010. Only positive amounts are
	 * checked, and the total fields are written as each group passes.
	 */
	protected void assertOrderDiacount(OrderApply order, Date orderDt, Integer precision) {
		List<Double[]> discounts = getDiscounts(order, orderDt, precision);
		Double[] productDiscounts = discounts.get(0);
		Double[] giftDiscounts = discounts.get(1);
		Double[] fullDiscounts = discounts.get(2);
		Double[] productAndGiftDiscount = discounts.get(3);

		if (order.getDiscountMoney() != null && order.getDiscountMoney() > 0) {
			if (order.getDiscountMoney() > productDiscounts[0]) {
				throw new AppException("3009"); // 当前可用【厂家账面】折扣额度不足
			}
			if (order.getDiscountMoney() > productDiscounts[1]) {
				throw new AppException("3010");// 您可使用【厂家账面】折扣最大金额为：份内金额*份内折扣比例
			}
		}
		order.setDiscountTotalMoney(productDiscounts[0]);

		if (order.getGiftDiscountMoney() != null && order.getGiftDiscountMoney() > 0) {
			if (order.getGiftDiscountMoney() > giftDiscounts[0]) {
				throw new AppException("3009"); // 当前可用【厂家账面】折扣额度不足
			}
			if (order.getGiftDiscountMoney() > giftDiscounts[1]) {
				throw new AppException("3010");// 您可使用【厂家账面】折扣最大金额为：份内金额*份内折扣比例
			}
		}
		order.setGiftDiscountTotalMoney(giftDiscounts[0]);

		if (order.getFullDiscountMoney() != null && order.getFullDiscountMoney() > 0) {
			if (order.getFullDiscountMoney() > fullDiscounts[0]) {
				throw new AppException("3080"); // 当前可用【满赠订单监控】满折额度不足
			}
			if (order.getFullDiscountMoney() > fullDiscounts[1]) {
				throw new AppException("3081"); // 您可使用最大金额为：订单内满折产品份内可用金额（扣除申请商已使用满折部分）
			}
		}

		if (order.getFullGiftDiscountMoney() != null && order.getFullGiftDiscountMoney() > 0) {
			if (order.getFullGiftDiscountMoney() > fullDiscounts[0]) {
				throw new AppException("3082"); // 当前可用【满赠订单监控】满赠额度不足
			}
			if (order.getFullGiftDiscountMoney() > fullDiscounts[2]) {
				throw new AppException("3083"); // 您可使用最大金额为：订单内满赠产品份内可用金额（扣除申请商已使用满赠部分）
			}
		}

		// Full discount and full gift together may not exceed the shared full-discount balance,
		// even when each one alone fits.
		if (order.getFullDiscountMoney() != null && order.getFullDiscountMoney() > 0) {
			if (order.getFullGiftDiscountMoney() != null && order.getFullGiftDiscountMoney() > 0) {
				if ((order.getFullDiscountMoney() + order.getFullGiftDiscountMoney()) > fullDiscounts[0]) {
					throw new AppException("3084"); // 满折满赠之和最大为当前可用额度
				}
			}
		}
		order.setFullDiscountTotalMoney(fullDiscounts[0]);

		// The combined caps from productAndGiftDiscount bound plain plus full discount for
		// products ([0]) and for gifts ([1]).
		if (order.getDiscountMoney() != null && order.getDiscountMoney() > 0) {
			if (order.getFullDiscountMoney() != null && order.getFullDiscountMoney() > 0) {
				if ((order.getDiscountMoney() + order.getFullDiscountMoney()) > productAndGiftDiscount[0]) {
					throw new AppException("3085"); // 非满折与满折之和最大为：订单内非满折产品份内可用金额+满折产品可用总金额（扣除申请商已使用部分）
				}
			}
		}

		if (order.getGiftDiscountMoney() != null && order.getGiftDiscountMoney() > 0) {
			if (order.getFullGiftDiscountMoney() != null && order.getFullGiftDiscountMoney() > 0) {
				if ((order.getGiftDiscountMoney() + order.getFullGiftDiscountMoney()) > productAndGiftDiscount[1]) {
					throw new AppException("3086"); // 折让赠品与满折赠品之和最大为：订单内非满赠产品份内可用金额+满赠产品可用总金额（扣除申请商已使用部分）
				}
			}
		}
	}

	/**
	 * A positive other-discount amount requires discountMoney and giftDiscountMoney to be 0 (3024)
	 * and freeGiftMoney to be 0 (3025), and it must fit the available balance [0] and the cap [1].
	 * Those money fields are unboxed, so they must be non-null. Both figures are stored even when
	 * no other discount is used.
	 */
	protected void assertOrderOtherDiacount(OrderApply order, Date orderDt, Integer precision) {
		Double[] otherDiscounts = getOtherDiscounts(order, orderDt, precision);

		if (order.getOtherDiscountMoney() != null && order.getOtherDiscountMoney() > 0) {
			if (order.getDiscountMoney() > 0 || order.getGiftDiscountMoney() > 0) {
				throw new AppException("3024"); // 通用赠品只能搭配满赠订单使用
			}
			if (order.getFreeGiftMoney() > 0) {
				throw new AppException("3025"); // 一张订单不能同时使用“通用赠品”和“自由赠品”两种政策
			}

			if (order.getOtherDiscountMoney() > otherDiscounts[0]) {
				throw new AppException("3026"); // 当前可用【赠品搭赠】折扣额度不足
			}
			if (order.getOtherDiscountMoney() > otherDiscounts[1]) {
				throw new AppException("3027");// 您可使用【赠品搭赠】折扣最大金额为：份内金额*份内折扣比例
			}
		}
		order.setOtherDiscountTotalMoney(otherDiscounts[0]);
		order.setOtherDiscountCanuseMoney(otherDiscounts[1]);
	}

	/**
	 * Returns {total, this order, usable}. total is the supplier gift balance minus what other
	 * orders of this pair are using. Example: balance 1000, used elsewhere 300, this order 50
	 * gives {700, 50, 750}.
	 */
	protected Double[] getFreeGiftMoneys(OrderApply orderApply, String freeScaleType, Integer precision) {
		Double usingFreeGiftBalance = service.getUsingFreeGiftMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), freeScaleType, orderApply.getId(), precision);
		Double totalFreeGiftBalance = fGiftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId(), precision);
		Double orderFreeGiftBalance = fGiftService.getCurrentGiftBalance(orderApply, precision);
		totalFreeGiftBalance = MathUtils.sub(totalFreeGiftBalance, usingFreeGiftBalance);
		Double canuseFreeGiftBalance = MathUtils.add(totalFreeGiftBalance, orderFreeGiftBalance);
		Double[] rtns = { totalFreeGiftBalance, orderFreeGiftBalance, canuseFreeGiftBalance };
		return rtns;
	}

	/**
	 * A positive free-gift amount must not exceed the usable balance (3022). Free gift plus gift
	 * discount must not exceed the gift total, and that is checked even when free gift is 0
	 * (3023). Example: gift total 300, discount 200, free 150 throws 3023. The balances are stored
	 * only after both checks pass.
	 */
	protected void assertOrderFreeGiftMoney(OrderApply orderApply, String freeScaleType, Integer precision) {

		Double[] rtns = getFreeGiftMoneys(orderApply, freeScaleType, precision);
		Double totalFreeGiftBalance = rtns[0];
		Double orderFreeGiftBalance = rtns[1];
		Double canuseFreeGiftBalance = rtns[2];
		Double tmp = orderApply.getFreeGiftMoney();
		if (tmp > 0) {
			if (tmp > canuseFreeGiftBalance) {
				throw new AppException("3022"); // 当前可用合同规定外自由赠品金额不足
			}
		}

		Double freeGiftMoney = orderApply.getFreeGiftMoney();
		Double giftDiscountMoney = orderApply.getGiftDiscountMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();
		if (freeGiftMoney + giftDiscountMoney > giftTotalMoney) {
			throw new AppException("3023"); // 赠品总金额只能大于等于自由赠品与已折让赠品金额之和
		}
		orderApply.setFreeGiftTotal(totalFreeGiftBalance);
		orderApply.setFreeGiftOrder(orderFreeGiftBalance);
	}

	/**
	 * The configured fine minus the penalty other orders are using, floored at 0; no configured
	 * fine gives 0. Example: 500 − 200 = 300, and 150 − 200 = 0.
	 */
	protected Double getFineMoney(String applyerId, String supplierId, Date dt, String excludeId) {
		Double tmp = aplfineService.getAplfineValue(supplierId, applyerId, dt);
		Double usingPenalty = service.getUsingPenalty(applyerId, supplierId, excludeId);
		tmp = tmp == null ? 0 : tmp - usingPenalty;
		tmp = tmp < 0 ? 0 : tmp;
		return tmp;
	}

	/**
	 * Products in amount_for_deduct activities are removed from the stored subtotals before the
	 * discount service sees them, rounding after each step. Example: products 1000 with a deducted
	 * activity product of 200 pass 800. A null valuation flag counts as "N", matching
	 * calculateOrderMoney.
	 */
	protected List<Double[]> getDiscounts(OrderApply orderApply, Date dt, Integer precision) {
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
		String excludeId = orderApply.getId();
		Double productTotalMoney = orderApply.getProductTotalMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();

		if (Beans.isNotEmpty(orderApply.getActivityProducts())) {
			List<String> deductActivitys = getDeductActivityId(orderApply);
			for (OrderActivityProduct oap : orderApply.getActivityProducts()) {
				if (deductActivitys.contains(oap.getActivityId())) {
					Product product = Cache.getProduct(oap.getProductId());
					if ("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null) {
						if ("PRODUCT".equals(product.getOrderProdType())) {
							productTotalMoney = productTotalMoney - oap.getMoney();
							productTotalMoney = MathUtils.getPrecision(productTotalMoney, precision);
						} else if ("GIFT".equals(product.getOrderProdType()) || "MATERIAL".equals(product.getOrderProdType())) {
							giftTotalMoney = giftTotalMoney - oap.getMoney();
							giftTotalMoney = MathUtils.getPrecision(giftTotalMoney, precision);
						}
					}
				}
			}
		}

		// usingDiscounts[0] and [2] go with the product money, and [1] and [3] with the gift
		// money; excludeId keeps this order's own usage out.
		Double[] usingDiscounts = service.getUsingDiacount(applyerId, supplierId, excludeId);
		Double[] productMoney = { productTotalMoney, usingDiscounts[0], usingDiscounts[2] };

		Double[] giftMoney = { giftTotalMoney, usingDiscounts[1], usingDiscounts[3] };
		Double[] discounts = discountService.getDiscount(supplierId, applyerId, dt, productMoney, giftMoney, precision);

		// Nine service results are split as 2 product, 2 gift, 3 full-discount and 2 combined
		// figures. The list order is fixed because assertOrderDiacount reads it by index 0 to 3.
		Double[] productDiscounts = { discounts[0], discounts[1] };
		Double[] giftDiscounts = { discounts[2], discounts[3] };
		Double[] fullDiscounts = { discounts[4], discounts[5], discounts[6] };
		Double[] productAndGiftDiscount = { discounts[7], discounts[8] };

		List<Double[]> rtns = new ArrayList<Double[]>();
		rtns.add(productDiscounts);
		rtns.add(giftDiscounts);
		rtns.add(fullDiscounts);
		rtns.add(productAndGiftDiscount);
		return rtns;
	}

	/**
	 * A null gift total counts as 0. The service array goes back unchanged, and
	 * assertOrderOtherDiacount reads [0] as available and [1] as cap.
	 */
	protected Double[] getOtherDiscounts(OrderApply orderApply, Date dt, Integer precision) {
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
		String excludeId = orderApply.getId();
		Double giftTotalMoney = orderApply.getGiftTotalMoney() == null ? 0 : orderApply.getGiftTotalMoney();
		Double usingOtherDiscount = service.getUsingOtherDiacount(applyerId, supplierId, excludeId);
		Double[] discounts = otherDiscountService.getDiscount(supplierId, applyerId, dt, giftTotalMoney, usingOtherDiscount,precision);
		return discounts;
	}

	/**
	 * Returns {available, limit}: the sum of remaining rebates (rebate − withheld) minus
	 * usingDiscount, and a limit built level by level from the percentage. Example: money 1000 at
	 * 10% adds 100 and leaves 900; a next level at 5% adds 45 (limit 145) and leaves 900 − 145 =
	 * 755. The limit is capped at the available amount, and an empty list gives {0, 0}.
	 */
	private Double[] getDiscounts2(List<IntRebatemg> discounts, Double usingDiscount, Double totalMoney, Integer precision) {
		if (discounts == null || discounts.size() == 0) {
			Double[] rtns = { 0.0, 0.0 };
			return rtns;
		}
		;
		Double discountTotal = 0.0;
		Double discountLimit = 0.0;

		Double total = 0.0;
		Double used = 0.0;
		Double remain = 0.0;
		Double rate = 0.0;
		for (IntRebatemg discount : discounts) {
			total = discount.getRebateMoney() != null ? discount.getRebateMoney() : 0;
			used = discount.getWithheldMoney() != null ? discount.getWithheldMoney() : 0;
			remain = total - used;
			rate = discount.getIndentMoneyPercent();
			totalMoney = totalMoney == null ? 0.0 : totalMoney;
			if (rate != null && totalMoney > 0) {
				discountLimit += totalMoney * rate / 100; // 计算一级折让，二级折让
															// 以一级折让前金额计算
				totalMoney -= discountLimit;// 下一级的金额
			}
			discountTotal += remain;
		}

		discountTotal -= usingDiscount; // 总可用折让
		discountLimit = discountLimit > discountTotal ? discountTotal : discountLimit;
		Double[] discountMoneys = { MathUtils.m2(discountTotal, precision), MathUtils.m2(discountLimit, precision) };
		return discountMoneys;
	}

	/**
	 * A null supplier id returns null instead of a map.
	 */
	private Map<String, Double> getStocks(String supplierId) {
		if (supplierId == null)
			return null;
		return stockService.getQuantityByPartner(supplierId);
	}

	/**
	 * Reads the rate percent from the low field of the TCBJ_PRODUCT_SUB_TYPE dictionary entry for
	 * the product's sub type. Example: " 95 " gives 95.0. A missing entry, a blank value or
	 * unparsable text gives null, which makes the caller use the contract rate.
	 */
	private Double getProductSubTypeRate(OrderProduct product) {
		String subType = product.getSubType();
		DictionaryItem item = Cache.getItem("TCBJ_PRODUCT_SUB_TYPE", subType);
		if (item == null || StringUtils.isEmpty(item.getLow()))
			return null;
		try {
			return Double.valueOf(item.getLow().trim());
		} catch (Exception e) {
			return null;
		}
	}

	private Integer getPrecision(String partnerName) {
		Integer precision = 2;
		String[] names = new String[] { "Example Partner A", "Example Partner B", "Example Partner C", "Example Partner D", "Example Partner E", "Example Partner F(East)",
				"Example Partner B1", "Example Partner G", "Example Partner F（East）", "Example Partner H", "Example Partner I", "Example Partner J", "Example Partner K",
				"Example Partner L" };
		for (String name : names) {
			if (name.equals(partnerName)) {
				precision = 2;
				break;
			}
		}
		if ("Example Partner M".equals(partnerName))
			precision = 0;
		return precision;
	}

	/**
	 * The base is the product's current price, and the result replaces it, so each product must be
	 * priced once from its base price; a second pass would scale an already scaled price. Contract
	 * and brand list must be non-null, and so must the product's brand.
	 */
	private void calculateProductPrice(PactMain contract, OrderProduct product, PrAdjdetail adjdetail, Integer precision) {
		if (contract == null) {
			return;
		}
		Double basePrice = product.getPrice() == null ? 0 : product.getPrice();
		Double settleRate = null;
		List<PactBrand> pactBrands = contract.getPactBrand();
		// The first brand row with the same brand and a non-empty rate wins; otherwise the
		// contract rate is used, and 100 when that is null.
		for (PactBrand pactBrand : pactBrands) {
			if (product.getBrand().equals(pactBrand.getBrand())) {
				if (Beans.isNotEmpty(pactBrand.getSettleRate())) {
					settleRate = pactBrand.getSettleRate();
					break;
				}
			}
		}

		if (settleRate == null) {
			settleRate = contract.getSettleRate() == null ? 100.0 : contract.getSettleRate();
		}

		Double productSubTypeRate = getProductSubTypeRate(product);

		// A sub-type rate overrides the settle rate in the price, while the formula string records
		// both.
		Double rate = productSubTypeRate != null ? productSubTypeRate : settleRate;
		if (adjdetail == null) {
			product.setPrice(MathUtils.m2(basePrice * rate / 100, precision));
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), settleRate, productSubTypeRate).toString());
			return;
		}

		Double price = adjdetail.getPrice();
		Double discount = adjdetail.getDisCount() == null ? 0 : adjdetail.getDisCount();
		Double markup = adjdetail.getMarkUp() == null ? 0 : adjdetail.getMarkUp();
		Double from = adjdetail.getNumberFrom();
		Double to = adjdetail.getNumberTo();

		product.setPenaltyRate(discount);

		// A fixed adjustment price is used as is, without rounding, and discount and markup are
		// ignored apart from penaltyRate.
		if (price != null) { // 给出价格优先
			product.setPrice(price);
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), adjdetail.getId(), price).toString());
			return;
		}

		// Example: base 200, settle 80, discount 5, markup 3 gives 200 × 85 / 100 + 3 = 173.
		Double rtnPrice = MathUtils.m2(basePrice * (rate + discount) / 100 + markup, precision);// 政策价格=市场基准价格*(平台结算比例+打折比例)+差额加成
		product.setPrice(rtnPrice);
		product.setActPrice(product.getPrice());
		product.setPriceFormula(new PriceFormula(basePrice, contract.getPactNo(), settleRate, productSubTypeRate, adjdetail.getId(), discount, markup).toString());
	}

	/**
	 * A null contract or product list does nothing. Each product uses the first adjustment detail
	 * whose applyer and product ids match, or plain contract pricing when none matches.
	 */
	protected void calculateProductPrices(PactMain contract, List<? extends OrderProduct> products, List<PrAdjdetail> adjdetails, Integer precision) {
		if (contract == null || products == null)
			return;
		adjdetails = adjdetails == null ? new ArrayList<PrAdjdetail>() : adjdetails;
		boolean hasPrAdjdetail = false;
		for (OrderProduct product : products) {
			hasPrAdjdetail = false;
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
	 * Recomputes prices in place, then requires each non-activity item's price to equal the
	 * recomputed price exactly (3007). Activity products are checked separately when present.
	 */
	protected void assertProductPrices(OrderApply order, PactMain contract, List<OrderProduct> products, List<PrAdjdetail> adjdetails, Integer precision) {
		calculateProductPrices(contract, products, adjdetails, precision);

		for (OrderApplyItem item : order.getOrderApplyItems()) {
			if ("1".equals(item.getActivityFlag()))
				continue;
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId())) {
					if (product.getPrice().doubleValue() != item.getPrice().doubleValue()) {
						throw new AppException("3007", product.getName());
					}
				}
			}
		}
		if (Beans.isNotEmpty(order.getActivityProducts())) {
			assertActivityProductPrice(order, contract, products, adjdetails, precision);
		}
	}

	/*检测活动金额*/
	protected void assertActivityProductPrice(OrderApply order, PactMain contract, List<OrderProduct> products, List<PrAdjdetail> adjdetails, Integer precision) {
		// Only activities the order joined count; if there are none, the check passes.
		List<Activity> joinActivitys = getJoinActivitysByOrder(order);
		if (Beans.isEmpty(joinActivitys)) {
			return;
		}
		List<Activity> mysyActivity = ActivityPlatformHelper.getMYSYActivity(joinActivitys);
		// Zero-quantity activity products are skipped. A product whose activity code is among the
		// filtered activities must match the rule price; any other product must match its
		// recomputed contract price.
		for (OrderActivityProduct activityProduct : order.getActivityProducts()) {
			if (activityProduct.getQuantity() == 0)
				continue;

			boolean flag = false;
			Double ruleMoney = 0.0;
			for (Activity activity : mysyActivity) {
				if (activityProduct.getActivityId().equals(activity.getCode())) {
					flag = true;
					// The rule JSON is a list, and only its last element's ruleInfo.rulePrivilege
					// entries are searched by rule_productCode. Example: price "9.9" requires the
					// activity product price to be 9.9. If no entry matches, the required price
					// stays 0.0.
					List<Map<String, Object>> zpList = Jsons.toBean(activity.getRuleJson(), List.class);
					Map<String, Object> map = zpList.get(zpList.size() - 1);
					List<Map<String, String>> giftProducts = (List<Map<String, String>>) ((Map<String, Object>) map.get("ruleInfo")).get("rulePrivilege");
					for (Map<String, String> giftProduct : giftProducts) {
						if (activityProduct.getProductNum().equals(giftProduct.get("rule_productCode").toString())) {
							ruleMoney = Double.valueOf(giftProduct.get("price"));
							break;
						}
					}
					break;
				}
			}
			if (flag) {
				if (ruleMoney.doubleValue() != activityProduct.getPrice().doubleValue()) {
					throw new AppException("3007", activityProduct.getProductName());
				}
			} else {
				for (OrderProduct product : products) {
					if (product.getId().equals(activityProduct.getProductId())) {
						if (product.getPrice().doubleValue() != activityProduct.getPrice().doubleValue()) {
							throw new AppException("3007", product.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * Splits quota rows into three maps keyed product_applyer_x, where x is the area id, the
	 * big-area id or the applyer id. Each product is looked up in order: region, then district,
	 * then partner. Example: product P1 for partner X in region R uses key "P1_X_R". Each
	 * product's partner id must resolve to a cached partner area.
	 */
	protected void calculateProductLimitQuantitys(List<OrderProduct> products, List<QyAllotRow> qys, Map<String, Double> productApplyQuantitys) {
		if (products == null || qys == null || qys.size() == 0)
			return;

		Map<String, QyAllotRow> areaQyMap = new HashMap<String, QyAllotRow>();
		Map<String, QyAllotRow> bigAreaQyMap = new HashMap<String, QyAllotRow>();
		Map<String, QyAllotRow> otherQyMap = new HashMap<String, QyAllotRow>();
		for (QyAllotRow qy : qys) {
			if ("area".equals(qy.getQyAllotType())) {
				areaQyMap.put(qy.getProductId() + "_" + qy.getApplyerId() + "_" + qy.getAreaId(), qy);
			} else if ("bigArea".equals(qy.getQyAllotType())) {
				bigAreaQyMap.put(qy.getProductId() + "_" + qy.getApplyerId() + "_" + qy.getBigAreaId(), qy);
			} else {
				otherQyMap.put(qy.getProductId() + "_" + qy.getApplyerId() + "_" + qy.getApplyerId(), qy);
			}
		}
		// Shared across products so each allot's show flag is fetched once per call.
		Map<String, String> cacheShow = new HashMap<String, String>(); // 配额状态

		for (OrderProduct product : products) {
			PartnerArea partnerArea = Cache.getPartnerAreaById(product.getPartnerId());
			String areaKey = product.getId() + "_" + product.getPartnerId() + "_" + partnerArea.getRegionId();
			String bigAreaKey = product.getId() + "_" + product.getPartnerId() + "_" + partnerArea.getDistrictId();
			String otherKey = product.getId() + "_" + product.getPartnerId() + "_" + partnerArea.getPartnerId();

			QyAllotRow qy = areaQyMap.get(areaKey); // 优先分区域
			if (Beans.isEmpty(qy)) {
				qy = bigAreaQyMap.get(bigAreaKey);
				if (Beans.isEmpty(qy)) {
					qy = otherQyMap.get(otherKey);
				}
			}

			if (Beans.isNotEmpty(qy)) {
				fillProductLimitQuantity(product, qy, cacheShow, productApplyQuantitys);
			}
		}
	}

	/**
	 * Limit = quota − quantity already applied, floored at 0. Example: quota 100, used 30 gives
	 * 70; used 120 gives 0. "Nill" marks a missing allot so it is not fetched again. Any flag
	 * other than "N" or "Nill" also prefills quantity and actQuantity with the limit.
	 */
	private void fillProductLimitQuantity(OrderProduct product, QyAllotRow qy, Map<String, String> cacheShow, Map<String, Double> productApplyQuantitys) {
		Double usedQuantity = 0.0; // 供应商已申请量
		if (productApplyQuantitys != null) {
			usedQuantity = productApplyQuantitys.get(product.getId());
		}
		usedQuantity = usedQuantity == null ? 0 : usedQuantity;
		Double lq = qy.getQuotaNumber() - usedQuantity;
		lq = lq > 0 ? lq : 0;
		product.setLimitQuantity(lq);
		String isShow = cacheShow.get(qy.getAllotId()); // 配额状态
		if (Beans.isEmpty(isShow)) {
			QyAllot qyAllot = qyAllotService.get(qy.getAllotId());
			if (Beans.isEmpty(qyAllot))
				isShow = "Nill";
			else { // 有效
				isShow = qyAllot.getShowQuantity(); // 显示
			}
			cacheShow.put(qy.getAllotId(), isShow);
		}
		if (!"Nill".equals(isShow) && !"N".equals(isShow)) {
			product.setQuantity(product.getLimitQuantity());
			product.setActQuantity(product.getLimitQuantity());
		}
	}

	/**
	 * Sums the non-activity item quantities and the activity product quantities per product id,
	 * then compares each sum with the product's limit. Example: items 30 + 20 plus activity 10 =
	 * 60 exceeds a limit of 50 and throws 0010. Matched products need a non-null limitQuantity,
	 * and the order's activity product list must be non-null.
	 */
	protected void assertProductLimitQuantitys(OrderApply order, List<OrderProduct> products, List<QyAllotRow> qys, Map<String, Double> productApplyQuantitys) {
		calculateProductLimitQuantitys(products, qys, productApplyQuantitys);
		OrderProduct orderProduct;
		Map<String, OrderProduct> orderProductMap = new HashMap<String, OrderProduct>();
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			if ("1".equals(item.getActivityFlag()))
				continue;
			orderProduct = new OrderProduct();
			orderProduct.setId(item.getProductId());
			orderProduct.setName(item.getName());
			OrderProduct prev = orderProductMap.get(item.getProductId());
			orderProduct.setQuantity(item.getQuantity().doubleValue() + (prev == null ? 0.0 : prev.getQuantity()));
			orderProductMap.put(item.getProductId(), orderProduct);
		}
		for (OrderActivityProduct item : order.getActivityProducts()) {
			orderProduct = orderProductMap.get(item.getProductId());
			if (Beans.isEmpty(orderProduct)) {
				orderProduct = new OrderProduct();
			}
			Double limitQuantity = Beans.isEmpty(orderProduct.getQuantity()) ? 0.0 : orderProduct.getQuantity();
			orderProduct.setId(item.getProductId());
			orderProduct.setName(item.getProductName());
			orderProduct.setQuantity(item.getQuantity() + limitQuantity);
			orderProductMap.put(item.getProductId(), orderProduct);
		}

		for (Map.Entry<String, OrderProduct> entry : orderProductMap.entrySet()) {
			for (OrderProduct pd : products) {
				if (pd.getId().equals(entry.getKey())) {
					if (pd.getLimitQuantity() < entry.getValue().getQuantity()) {
						throw new AppException("0010", pd.getName() + "超过限购数量：" + pd.getLimitQuantity());
					}
				}
			}
		}
	}

	/**
	 * Each item's quantity may not exceed the matching product's remaining quantity, which is set
	 * by calculateRtnProductStocks (3016).
	 */
	protected void assertRtnOrderQuantitys(OrderApply order, List<OrderProduct> products) {

		for (OrderApplyItem item : order.getOrderApplyItems()) {
			for (OrderProduct product : products) {
				if (product.getId().equals(item.getProductId())) {
					if (product.getRemainQuantity() < item.getQuantity()) {
						throw new AppException("3016", product.getName());
					}
				}
			}
		}
	}

	private Map<String, Double> getOrderProductQuantity(OrderApply order) {
		Map<String, Double> orderProductQuantitys = new HashMap<String, Double>();
		if (order == null || order.getOrderApplyItems() == null)
			return orderProductQuantitys;
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			String productId = item.getProductId();
			Double quantity = item.getActPrice();
			if (quantity != null && quantity > 0D) {
				orderProductQuantitys.put(productId, quantity);
			}
		}
		return orderProductQuantitys;
	}

	/**
	 * For each item with positive actQuantity, actQuantity plus current stock may not exceed the
	 * max limit. Example: buy 30 with stock 25 against limit 50 gives 55 and throws 0010. Excluded
	 * products and products with no limit are skipped, and locked quantities are not counted here.
	 */
	protected void assertProductIsOverRepository(OrderApply order) {
		Map<String, Double> stockProductQuantitys = stockService.getQuantityByPartner(order.getApplyerId());
		Map<String, Double> stockProductMaxLimits = productService.getParnterProductMaxLimits(order.getApplyerId());
		Map<String, ProductPartnerRule> extProduct = specialRuleService.getExcProductMapByPartnerId(order.getApplyerId());
		if (order == null || order.getOrderApplyItems() == null)
			return;
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			String productId = item.getProductId();
			Double quantity = item.getActQuantity();
			if ((quantity == null) || quantity <= 0.0D)
				continue;

			if (Beans.isNotEmpty(extProduct.get(productId)))
				continue; // 屏蔽产品
			Double stockProductQuantity = stockProductQuantitys.get(productId);
			Double stockProductMaxLimit = stockProductMaxLimits.get(productId);
			stockProductQuantity = stockProductQuantity == null ? 0D : stockProductQuantity;
			if (stockProductMaxLimit == null)
				continue;

			if (MathUtils.add(quantity, stockProductQuantity) > stockProductMaxLimit) {
				String error = item.getProductName() + "采购数量：" + quantity + ",库存现有数量：" + stockProductQuantity + ",库存上限数量：" + stockProductMaxLimit + ",采购数量+库存现有量 必须<=库存上线数量";
				throw new AppException("0010", error);
			}
		}
	}

	/**
	 * The fully refundable part is contract total × free-quota % − money already freed, clamped
	 * between 0 and the order total. The remainder is refunded at the overtop %, 100 when unset.
	 * Example: 10000 × 5% − 200 = 300; an order of 800 refunds 300 + 500 × 60% = 600.
	 */
	protected void calculateRtnOrderMoney(OrderApply order, PactMain contract, Double contractTotalMoney, Double contractFreeMoney, Integer precision) {
		Double fullyRate = contract.getReturnsFreeQuota() == null ? 0 : contract.getReturnsFreeQuota();
		Double remainRate = contract.getOvertopMoneyQuota() == null ? 100 : contract.getOvertopMoneyQuota();

		Double totalMoney = order.getTotalMoney();
		Double fullyMoney = contractTotalMoney * fullyRate / 100 - contractFreeMoney;
		fullyMoney = fullyMoney > totalMoney ? totalMoney : fullyMoney;
		fullyMoney = fullyMoney < 0 ? 0.0 : fullyMoney;
		Double retunsOvertopMoney = MathUtils.m2((totalMoney - fullyMoney) * remainRate / 100, precision);
		Double retunsMoney = MathUtils.m2(fullyMoney + retunsOvertopMoney, precision);

		order.setRetunsFullyMoney(fullyMoney);
		order.setRetunsOvertopMoney(retunsOvertopMoney);
		order.setReturnedMoney(retunsMoney);
	}

	protected void calculateProductStocks(List<? extends OrderProduct> orderProducts, String supplierId, String extendId, String isShow) {
		Partner supplier = partnerService.getSimplePartner(supplierId);
		Map<String, Double> applyedQuantitys = null;
		// Organization suppliers use a different applied-quantity query; both exclude the order
		// given by extendId.
		if (supplier.isOrg()) {
			applyedQuantitys = service.findProductApplyedQuantitysForOrg(supplierId, extendId);
		} else {
			applyedQuantitys = service.findProductApplyedQuantitys(supplierId, extendId); // 除本单外，供应商的已采量
		}
		Map<String, Double> scoreMap = scoreService.findProductGiftQuantity(supplierId);
		Map<String, Double> easMap = getStocks(supplierId);//eas同步库存

		for (OrderProduct orderProduct : orderProducts) {
			String productId = orderProduct.getId();
			Double applyedQuantity = applyedQuantitys.get(productId) == null ? 0.0 : applyedQuantitys.get(productId);
			Double scoreQuantity = scoreMap.get(productId) == null ? 0.0 : scoreMap.get(productId);
			Double quantity = easMap.get(productId) == null ? 0.0 : easMap.get(productId);
			// Example: synced stock 100 − applied 40 − points gifts 10 = 50; the result can go
			// negative.
			quantity = quantity - applyedQuantity - scoreQuantity;
			orderProduct.setRemainQuantity(quantity); // 剩余量为同步库存-已申请库存-积分库存

			// With "Y" the number is shown, or "0" when the product hides its stock. Otherwise
			// only the have/none labels are shown, and "none" is used for non-positive stock or
			// hidden stock.
			if ("Y".equals(isShow)) {
				orderProduct.setRemainQuantityView("N".equals(orderProduct.getDisplayStock()) ? "0" : quantity.toString());
			} else if (quantity <= 0.0d || "N".equals(orderProduct.getDisplayStock())) {
				orderProduct.setRemainQuantityView("无");
			} else {
				orderProduct.setRemainQuantityView("有");
			}
		}
	}

	/**
	 * Remaining = the applyer's synced stock minus returns other orders already applied for. A
	 * missing stock counts as 0, and there is no floor. Example: 20 − 5 = 15.
	 */
	protected void calculateRtnProductStocks(List<OrderProduct> orderProducts, String applyerId, String extendId) {
		Map<String, Double> applyedQuantitys = service.findRtnProductApplyedQuantitys(applyerId, extendId); // 除本单外，申请商的已退量
		Map<String, Double> stocks = getStocks(applyerId);

		for (OrderProduct orderProduct : orderProducts) {
			String productId = orderProduct.getId();
			Double applyedQuantity = applyedQuantitys.get(productId);
			Double quantity = stocks.get(productId);
			if (quantity == null)
				quantity = 0.0D;
			if (applyedQuantity != null) {
				quantity -= applyedQuantity;
			}
			orderProduct.setRemainQuantity(quantity);
		}
	}

	protected Double calculateContractOrdersMoney(String applyerId, String contractNo) {
		return service.getContractOrdersMoney(applyerId, contractNo);
	}

	protected Double calculateContractRtnOrdersFullyMoney(String applyerId, String contractNo, String extendId) {
		return service.getContractRtnOrdersFullyMoney(applyerId, contractNo, extendId);
	}

	/**
	 * Same as the three-argument form with effective = true.
	 */
	protected List<OrderProduct> getProducts(String applyerId, String supplierId) {
		return this.getProducts(applyerId, supplierId, true);
	}

	/**
	 * Each service row is an Object[] pair of [Product, PartnerProductREL]; any other shape fails
	 * the casts.
	 */
	protected List<OrderProduct> getProducts(String applyerId, String supplierId, boolean effective) {
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		List<Object> products = productService.getPartnerProducts(applyerId, supplierId, effective);
		Product p;
		PartnerProductREL pd;
		for (Object ps : products) {
			p = (Product) ((Object[]) ps)[0];
			pd = (PartnerProductREL) ((Object[]) ps)[1];
			OrderProduct orderProduct = new OrderProduct(p, pd);
			orderProducts.add(orderProduct);
		}
		return orderProducts;
	}

	/**
	 * Builds one product per item, activity items included, each tied to the order's applyer.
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

	protected List<OrderProduct> getProductsExcludeActivity(OrderApply orderApply) {
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		for (OrderApplyItem item : items) {
			if ("1".equals(item.getActivityFlag()))
				continue; // 活动参加的产品排除
			OrderProduct product = new OrderProduct(orderApply.getApplyerId(), item);
			orderProducts.add(product);
		}
		return orderProducts;
	}

	/**
	 * The service takes supplier first and applyer second, the reverse of this method's
	 * parameters.
	 */
	protected Customer _getCustomer(String applyerId, String supplierId) {
		return clientService.getCustomer(supplierId, applyerId);
	}

	protected List<Customer> getCustomers(String supplierId) {
		return clientService.findPartnerApplys(supplierId);
	}

	/**
	 * The order quantity is set by calculateOrderMoney, which must run first; a quantity of 0 or
	 * less throws 3065.
	 */
	protected void assertOrderApplyData(OrderApply order) {
		if (order.getQuantity() <= 0) {
			throw new AppException("3065"); // 订单内没有产品
		}
	}

	protected void assertOrderExist(OrderApply order) {
		if (order == null) {
			throw new AppException("3001"); // 不存在该订单
		}
	}

	/**
	 * Submission is allowed only from the draft or not-approved state; the state must be non-null.
	 */
	protected void assertOrderCanApply(OrderApply order) {
		if (!(order.getState().equals(TCBJEnum.AuditState.draft.getValue()) || order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue()))) {
			throw new AppException("3029"); // 只有订单状态为草稿或者审批未通过才能提交申请
		}
	}

	protected void assertOrderCanApprove(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.approve.getValue())) {
			throw new AppException("3028"); // 订单并不是等待审批中状态
		}
	}

	protected void assertOrderIsDraft(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
			throw new AppException("3002"); // 当前单据并不是草稿状态
		}
	}

	protected void assertOrderIsApproveNotPass(OrderApply order) {
		if (!order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			throw new AppException("3002"); // 当前单据并不是草稿状态
		}
	}

	/**
	 * The creator id must equal the current employee's id; a null creator id throws from equals.
	 */
	protected void assertOrderCreatedByMe(OrderApply order, Employee me) {
		if (!order.getCreatorId().equals(me.getId())) {
			throw new AppException("3003"); // 不是本人创建
		}
	}

	protected void assertOrderBelongMyPartner(OrderApply order, Employee me) {
		if (!order.getApplyerId().equals(me.getCurrentPartner().getId())) {
			throw new AppException("3004"); // 不是申请商的订单
		}
	}

	protected void assertOrderBelongMySupplier(OrderApply order, Employee me) {
		if (!order.getSupplierId().equals(me.getCurrentPartner().getId())) {
			throw new AppException("3005"); // 不是供应商的订单
		}
	}

	/**
	 * Throws 3030 for an unknown applyer and 3031 when its client application number is empty.
	 */
	protected void assertApplyerIsValid(String applyerId) {
		Partner applyer = partnerService.getSimplePartner(applyerId);
		if (applyer == null) {
			throw new AppException("3030"); // 申请商无效，请先维护申请商
		} else if (StringUtils.isEmpty(applyer.getClientAppNo())) {
			throw new AppException("3031"); // 申请商配置不完全，请完整维护申请商
		}
	}

	/**
	 * Any choose flag other than "0", including null, counts as joined. The order's activity list
	 * must be non-null here.
	 */
	protected List<Activity> getJoinActivitysByOrder(OrderApply order) {
		List<String> activityId = new ArrayList<String>();
		for (OrderActivityInfo activityInfo : order.getActivitys()) {
			if (!"0".equals(activityInfo.getChooseFlag())) {
				activityId.add(activityInfo.getActivityId());
			}
		}
		return ActivityPlatformHelper.getActivity(activityId);
	}
}
