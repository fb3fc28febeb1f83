/*
 * Works out the free-gift amounts an order earns under the agreement found for its applyer,
 * supplier and date. It stores them as per-order detail rows and books them into a per-customer
 * balance and a shared public pool. In useFreeGift the agreement is looked up and the gift is
 * calculated. Free type "single" calculates per product against a product group; any other type
 * calculates across the whole order from the agreement's scale. The order's detail rows are then
 * replaced, pool postings are made, and the balance and a history row are updated; unuse and
 * unusePoll undo these from the saved history, pool record and detail rows.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.CustomerFree;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderFreeDetail;
import com.garlalin.crm.entity.OrderPublicPool;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.ProductGroupItem;
import com.garlalin.crm.entity.PublicPoolDetail;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.productGroup.ProductGroupService;
import com.garlalin.crm.publicPoolGroup.PublicPoolGroupService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("fGiftFacadeService")
public class FGiftFacadeService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PactMainService pactMainService;
	@Autowired
	FGiftService fGiftService;
	@Autowired
	ProductGroupService productGroupService;
	@Autowired
	PublicPoolGroupService publicPoolGroupService;
	@Autowired
	OrderPublicPoolService orderPublicPoolService;
	/**
	 * Money value given per free unit: the conversion amount for order-wide QUANTITY gifts and the
	 * multiplier in getExtendGiftAmountAndQuantity. It is public, static and mutable, so a change
	 * affects every caller in the process.
	 */
	public static Double rate = 4.5D;

	@Autowired
	ClientService clientService;
	@Autowired
	OrderApplyService orderApplyService;

	/**
	 * Returns the stored remainder for the applyer and supplier pair rounded to precision, or 0
	 * when no balance row exists or its remainder is null; unlike getFreeBalance it never creates
	 * a row.
	 */
	public Double getGiftBalance(String applyerId, String supplierId,
			Integer precision) {
		FreeBalance gb = baseDao
				.findFirstEntity(
						" from FreeBalance g where g.applyerId = ? and g.supplierId = ? ",
						new Object[] { applyerId, supplierId },
						FreeBalance.class);
		if (gb == null)
			return Double.valueOf(0d);
		Double result = gb.getRemainderAmount();
		if (result == null)
			return Double.valueOf(0d);
		result = MathUtils.getPrecision(result, precision);
		return result;
	}

	public CalculateOrderGiftAmountResult calculateOrderGiftAmount(
			OrderApply order, PactMain pactMain, Integer precision) {
		// An order with no matching agreement earns no gift.
		if (pactMain == null) {
			return new CalculateOrderGiftAmountResult(new ArrayList<OrderFreeDetail>(), precision);
		}
		// Only the exact free type "single" takes the per-product path; any other value, including
		// null, is treated as order-wide.
		if ("single".equals(pactMain.getFreeType())) {
			return calculateFreeTypeByProduct(order, pactMain, precision);
		}
		return calculateFreeTypeByOrder(order, pactMain, precision);
	}

	/**
	 * 单品扩展 赠送类型时 计算金额
	 * 
	 * @param order
	 * @param pactMain
	 * @param precision
	 * @return
	 */
	public CalculateOrderGiftAmountResult calculateFreeTypeByProduct(
			OrderApply order, PactMain pactMain, Integer precision) {
		List<OrderFreeDetail> orderFreeDetails = calculateProductGroupItem(
				order, pactMain, precision);
		CalculateOrderGiftAmountResult result = new CalculateOrderGiftAmountResult(
				orderFreeDetails, precision);
		return result;
	}

	/**
	 * 全单扩展 时计算金额
	 * 
	 * @param order
	 * @param pactMain
	 * @param precision
	 * @return
	 */
	public CalculateOrderGiftAmountResult calculateFreeTypeByOrder(
			OrderApply order, PactMain pactMain, Integer precision) {
		List<OrderFreeDetail> orderFreeDetails = calculateAmountFreeTypeIsOrder(
				order, pactMain);
		CalculateOrderGiftAmountResult result = new CalculateOrderGiftAmountResult(
				orderFreeDetails, precision);
		return result;
	}

	/**
	 * Builds one detail per qualifying order line and activity product, using the agreement's
	 * product group to choose each line's ratio. Group items are indexed by code, so if two items
	 * share a code the later one wins. Order lines are matched by their number, activity products
	 * by the cached product's number.
	 */
	private List<OrderFreeDetail> calculateProductGroupItem(OrderApply order,
			PactMain pactMain, Integer precision) {
		ProductGroup productGroup = productGroupService.getProductGroup(pactMain
				.getProductGroupId());
		List<ProductGroupItem> productGroupItems = productGroupService
				.getProductGroupItemByGroup(pactMain.getProductGroupId());
		Map<String, ProductGroupItem> groupItemMap = new HashMap<String, ProductGroupItem>();
		for (ProductGroupItem productGroupItem : productGroupItems) {
			groupItemMap.put(productGroupItem.getCode(), productGroupItem);
		}
		PublicPoolGroup poolGroup = null;
		// Pool splitting applies only when the switch is exactly "Y"; otherwise poolGroup stays
		// null and calculateAmountFree puts the whole amount in the monomer part.
		if ("Y".equals(pactMain.getPublicPoolSwitch())) {
			poolGroup = publicPoolGroupService.getByRowId(pactMain
					.getPublicPoolGroupId());
		}
		List<OrderFreeDetail> orderFreeDetails = new ArrayList<OrderFreeDetail>();
		for (OrderApplyItem item : order.getOrderApplyItems()) {
			// Only PRODUCT lines with activity flag "0" earn a gift; the same filter is used in
			// calculateAmountFreeTypeIsOrder and getExtendGiftAmountAndQuantity.
			if (!"PRODUCT".equals(item.getProductType())
					|| !"0".equals(item.getActivityFlag()))
				continue;
			ProductGroupItem pgi = groupItemMap.get(item.getNo());
			CalculateAmountFreeParameter calculateAmountFreeParameter = new CalculateAmountFreeParameter(
					item, order.getId());
			OrderFreeDetail orderFreeDetail = getOrderFreeDetail(productGroup,
					poolGroup, pgi, calculateAmountFreeParameter);
			if (orderFreeDetail != null) {
				orderFreeDetails.add(orderFreeDetail);
			}
		}

		for (OrderActivityProduct item : order.getActivityProducts()) {
			Product product = Cache.getProduct(item.getProductId());
			// Activity products count only when the cached product's order type is PRODUCT and the
			// item's free flag is 否.
			if (!"PRODUCT".equals(product.getOrderProdType())
					|| !"否".equals(item.getIsFree()))
				continue;
			ProductGroupItem pgi = groupItemMap.get(product.getNo());
			CalculateAmountFreeParameter calculateAmountFreeParameter = new CalculateAmountFreeParameter(
					item, order.getId());
			OrderFreeDetail orderFreeDetail = getOrderFreeDetail(productGroup,
					poolGroup, pgi, calculateAmountFreeParameter);

			if (orderFreeDetail != null)
				orderFreeDetails.add(orderFreeDetail);
		}

		OrderFreeDetail discountOrderFreeDetail = getDiscountOrderFreeDetail(
				order, pactMain, poolGroup);
		if (Beans.isNotEmpty(discountOrderFreeDetail)) {
			orderFreeDetails.add(discountOrderFreeDetail);
		}
		return orderFreeDetails;
	}

	/**
	 * Returns null, so the line is skipped, when the product is not in the group and the group's
	 * ratio flag is not "1". A listed product uses its own ratio and conversion amount; an
	 * unlisted one under ratio flag "1" falls back to the group's exclude ratio and conversion
	 * amount.
	 */
	private OrderFreeDetail getOrderFreeDetail(ProductGroup productGroup,
			PublicPoolGroup poolGroup, ProductGroupItem pgi,
			CalculateAmountFreeParameter calculateAmountFreeParameter) {
		if ((pgi == null) && !"1".equals(productGroup.getRatio())) {
			return null;
		}
		OrderFreeDetail orderFreeDetail = null;
		if (pgi != null)
			orderFreeDetail = calculateAmountFree(calculateAmountFreeParameter,
					productGroup.getRatioType(), pgi.getRatio(),
					pgi.getConversionAmount(), poolGroup);
		else {
			orderFreeDetail = calculateAmountFree(calculateAmountFreeParameter,
					productGroup.getRatioType(),
					productGroup.getExcludeRatio(),
					productGroup.getConversionAmount(), poolGroup);
		}
		return orderFreeDetail;
	}

	/**
	 * Produces a negative detail that offsets the order's discounts, only for order-wide
	 * agreements with AMOUNT scale and free money type PRODUCT_DISCOUNTMONEY; otherwise returns
	 * null.
	 */
	private OrderFreeDetail getDiscountOrderFreeDetail(OrderApply order,
			PactMain pactMain, PublicPoolGroup poolGroup) {
		if ((!"order".equals(pactMain.getFreeType()))
				|| (!"AMOUNT".equals(pactMain.getFreeScaleType())))
			return null;
		if (Constant.FreeMoneyType.PRODUCT_DISCOUNTMONEY.name().equals(
				pactMain.getFreeMoneyType())) {
			OrderFreeDetail detail = new OrderFreeDetail();
			detail.setOrderId(order.getId());
			detail.setCreateDt(new Timestamp(new Date().getTime()));
			detail.setOrgId(StringUtils.getOrgId());
			// Example: discount 30 and full discount 20 give -50; with a pool ratio of 20 the
			// monomer part is -40 and the pool part -10.
			Double totalDiscountMoney = Double.valueOf(0d
					- (order.getDiscountMoney() + order.getFullDiscountMoney()));
			detail.setAmount(totalDiscountMoney);
			if (Beans.isNotEmpty(poolGroup)) {
				Double publicPoolRatio = MathUtils.div(poolGroup.getRatio(),
						Double.valueOf(100D));
				Double monomerRatio = MathUtils.div(
						Double.valueOf(100D - poolGroup.getRatio()),
						Double.valueOf(100D));
				detail.setMonomerAmount(MathUtils.mul(monomerRatio,
						totalDiscountMoney));
				detail.setPublicPoolAmount(MathUtils.mul(publicPoolRatio,
						totalDiscountMoney));
			} else {
				detail.setMonomerAmount(totalDiscountMoney);
				detail.setPublicPoolAmount(0d);
			}
			return detail;
		}
		return null;
	}

	/**
	 * Fills one detail from a line's quantity and price. ratioType must be non-null because it is
	 * upper-cased.
	 */
	private OrderFreeDetail calculateAmountFree(
			CalculateAmountFreeParameter parameter, String ratioType,
			String ratio, Double conversionAmount, PublicPoolGroup poolGroup) {
		OrderFreeDetail detail = new OrderFreeDetail();
		detail.setOrderId(parameter.getOrderId());
		detail.setProductId(parameter.getProductId());
		detail.setCreateDt(new Timestamp(new Date().getTime()));
		detail.setOrgId(StringUtils.getOrgId());

		Double quantity = parameter.getQuantity();
		Double price = parameter.getPrice();
		// A QUANTITY ratio is "buy:free". Example: ratio "3:1", quantity 6 and conversion 4.5 give
		// 6 / 3 * 1 = 2 free units worth 9. Price is not used in this branch.
		if ("QUANTITY".equals(ratioType.toUpperCase())) {
			String[] ratios = ratio.split(":");
			BigDecimal buyRatio = new BigDecimal(ratios[0]);
			BigDecimal freeRatio = new BigDecimal(ratios[1]);
			Double freeQuantity = Double.valueOf(quantity.doubleValue()
					/ buyRatio.doubleValue() * freeRatio.doubleValue());
			detail.setQuantity(freeQuantity);
			Double freeAmount = Double.valueOf(freeQuantity.doubleValue()
					* conversionAmount.doubleValue());
			detail.setAmount(freeAmount);
		} else {
			// Any other type reads ratio as a percentage of line value and keeps the bought
			// quantity. Example: quantity 10, price 20 and ratio "5" give 200 * 0.05 = 10.
			detail.setQuantity(quantity);
			Double totalPrice = MathUtils.mul(quantity, price);
			Double freeAmount = MathUtils.mul(totalPrice,
					MathUtils.div(Double.valueOf(ratio), Double.valueOf(100D)));
			detail.setAmount(freeAmount);
		}
		// The pool ratio is a percentage: with ratio 30 and amount 10, the pool part is 3 and the
		// monomer part 7.
		if (Beans.isNotEmpty(poolGroup)) {
			Double publicPoolRatio = MathUtils.div(poolGroup.getRatio(),
					Double.valueOf(100D));
			Double monomerRatio = MathUtils.div(
					Double.valueOf(100D - poolGroup.getRatio()),
					Double.valueOf(100D));
			detail.setPublicPoolAmount(MathUtils.mul(publicPoolRatio,
					detail.getAmount()));
			detail.setMonomerAmount(MathUtils.mul(monomerRatio,
					detail.getAmount()));
		} else {
			detail.setPublicPoolAmount(Double.valueOf(0d));
			detail.setMonomerAmount(detail.getAmount());
		}

		return detail;
	}

	public CustomerFree getCustomerFree(String customerId) {
		return baseDao.findFirstEntity(
				"from CustomerFree where customerId = ?",
				new Object[] { customerId }, CustomerFree.class);
	}

	/**
	 * Returns {amount, quantity} for the whole order from the agreement's free scale. Each line
	 * uses its act quantity and act price when set and non-zero, else its plain quantity and
	 * price.
	 */
	public Double[] getExtendGiftAmountAndQuantity(OrderApply order,
			Integer precision, PactMain pactMain) {
		List<OrderApplyItem> list = order.getOrderApplyItems();
		Double totalAmount = Double.valueOf(0.0D);
		Double totalQuantity = Double.valueOf(0.0D);
		Double currentAmount = Double.valueOf(0.0D);
		Double currentQuantity = Double.valueOf(0.0D);
		for (OrderApplyItem item : list) {
			if (("PRODUCT".equals(item.getProductType()))
					&& ("0".equals(item.getActivityFlag()))) {
				double quantity = (item.getActQuantity() == null)
						|| (item.getActQuantity().doubleValue() == 0D) ? item
						.getQuantity().doubleValue() : item.getActQuantity()
						.doubleValue();
				double price = (item.getActPrice() == null)
						|| (item.getActPrice().doubleValue() == 0D) ? item
						.getPrice().doubleValue() : item.getActPrice()
						.doubleValue();
				totalAmount = MathUtils.add(totalAmount,
						MathUtils.mul(quantity, price));
				totalQuantity = Double
						.valueOf(
								totalQuantity.doubleValue()
										+ (item.getActQuantity() == null
												|| item.getActQuantity() == 0D ? item
												.getQuantity().doubleValue()
												: item.getActQuantity()
														.doubleValue()));
			}
		}
		for (OrderActivityProduct item : order.getActivityProducts()) {
			Product product = Cache.getProduct(item.getProductId());
			if ("PRODUCT".equals(product.getOrderProdType())
					&& "否".equals(item.getIsFree())) {
				double quantity = item.getQuantity().doubleValue();
				double price = item.getPrice().doubleValue();
				totalAmount = MathUtils.add(totalAmount,
						MathUtils.mul(quantity, price));
				totalQuantity = Double.valueOf(totalQuantity.doubleValue()
						+ item.getQuantity().doubleValue());
			}
		}

		Double scale = pactMain.getFreeScale();
		if (scale == null)
			scale = Double.valueOf(0D);
		// When discounts count against the gift, both discounts are subtracted and the total is
		// floored at 0, so the base is never below zero.
		if (Constant.FreeMoneyType.PRODUCT_DISCOUNTMONEY.name().equals(
				pactMain.getFreeMoneyType())) {
			totalAmount = MathUtils.sub(totalAmount, order.getDiscountMoney());
			totalAmount = MathUtils.sub(totalAmount,
					order.getFullDiscountMoney());
			totalAmount = Double
					.valueOf(totalAmount.doubleValue() <= 0.0D ? 0.0D : totalAmount
							.doubleValue());
		}
		// QUANTITY scale example: 20 units at scale 10 give 20 * 10 / 100 = 2 units, times rate
		// 4.5 = 9. Otherwise scale is a percent of amount: 500 at scale 10 gives 50.
		if ("QUANTITY".equals(pactMain.getFreeScaleType()))
			currentAmount = Double
					.valueOf(MathUtils.div(MathUtils.mul(totalQuantity, scale),
							Double.valueOf(100D)).doubleValue() * rate);
		else {
			currentAmount = Double.valueOf(MathUtils.div(
					MathUtils.mul(totalAmount, scale), Double.valueOf(100D))
					.doubleValue());
		}

		currentAmount = MathUtils.getPrecision(currentAmount, precision);
		currentQuantity = MathUtils.getPrecision(currentQuantity, precision);
		Double[] rtn = { currentAmount, currentQuantity };
		return rtn;
	}

	/**
	 * Applies one agreement-wide ratio to every qualifying line, with rate as the conversion
	 * amount, and adds the discount offset detail when it applies. Unlike the per-product path,
	 * every qualifying line yields a detail.
	 */
	private List<OrderFreeDetail> calculateAmountFreeTypeIsOrder(
			OrderApply order, PactMain pactMain) {
		PublicPoolGroup poolGroup = null;
		if ("Y".equals(pactMain.getPublicPoolSwitch())) {
			poolGroup = publicPoolGroupService.getByRowId(pactMain
					.getPublicPoolGroupId());
		}

		List<OrderFreeDetail> orderFreeDetails = new ArrayList<OrderFreeDetail>();
		// A null free scale is read as zero here; the QUANTITY branch replaces it.
		String ratio = String.valueOf(pactMain.getFreeScale() == null ? 0D
				: pactMain.getFreeScale().doubleValue());
		String freeScaleType = pactMain.getFreeScaleType();
		// For QUANTITY the scale percentage becomes a buy:free ratio: scale 10 gives "1:0.1", so
		// 20 units earn 2 free units worth 2 * 4.5 = 9.
		if ("QUANTITY".equals(freeScaleType)) {
			ratio = "1:"
					+ MathUtils
							.div(Double
									.valueOf(pactMain.getFreeScale() == null ? 0D
											: pactMain.getFreeScale()
													.doubleValue()),
									Double.valueOf(100D));
		}

		for (OrderApplyItem item : order.getOrderApplyItems()) {
			if (!"PRODUCT".equals(item.getProductType())
					|| !"0".equals(item.getActivityFlag()))
				continue;
			OrderFreeDetail orderFreeDetail = calculateAmountFree(
					new CalculateAmountFreeParameter(item, order.getId()),
					freeScaleType, ratio, rate, poolGroup);
			orderFreeDetails.add(orderFreeDetail);
		}

		for (OrderActivityProduct item : order.getActivityProducts()) {
			Product product = Cache.getProduct(item.getProductId());
			if (!"PRODUCT".equals(product.getOrderProdType())
					|| !"否".equals(item.getIsFree()))
				continue;
			OrderFreeDetail orderFreeDetail = calculateAmountFree(
					new CalculateAmountFreeParameter(item, order.getId()),
					freeScaleType, ratio, rate, poolGroup);
			orderFreeDetails.add(orderFreeDetail);
		}

		OrderFreeDetail discountOrderFreeDetail = getDiscountOrderFreeDetail(
				order, pactMain, poolGroup);
		if (Beans.isNotEmpty(discountOrderFreeDetail)) {
			orderFreeDetails.add(discountOrderFreeDetail);
		}
		return orderFreeDetails;
	}

	/**
	 * 使用 这个订单使用的自由赠送数量，金额，剩余的赠送数量，金额
	 *    orderFreeDetails 使用此订单赠送的金额数量。。。
	 *    freegift  实赠使用数量
	 *    freeGiftMoney:实赠使用金额
	 * @param order
	 * @param precision
	 */
	public void useFreeGift(OrderApply order, Integer precision) {
		// The agreement is chosen by applyer, supplier and order date; it may be null, in which
		// case the calculation yields no details.
		PactMain pactMain = pactMainService.getPactMain(
				order.getApplyerId(), order.getSupplierId(), order.getDt());
		CalculateOrderGiftAmountResult amountResult = calculateOrderGiftAmount(
				order, pactMain, precision);
		// Detail rows are replaced before pool booking, so queryOrderPoolAddAmount and unusePoll
		// later read the amounts of this latest calculation.
		resetOrderFreeDetail(amountResult.getOrderFreeDetails(), order.getId());

		// The order's requested pool money is consumed, and the newly earned pool part is added to
		// the pool.
		usePool(order, order.getFreeGiftPoolMoney(),
				amountResult.getTotalPublicPoolAmount(), pactMain);

		use(order, order.getFreeGift(), order.getFreeGiftMoney(), precision,
				pactMain);
	}

	/**
	 * Adds the order's earned monomer amount and quantity, and its used amount and quantity, to
	 * the running balance. It then records a history row that unuse reverses. The gift is
	 * recalculated here rather than passed in.
	 */
	private void use(OrderApply order, Double actGiftQuantity, Double actAmount,
			Integer precision, PactMain pactMain) {
		FreeBalance gb = getFreeBalance(order.getSupplierId(),
				order.getApplyerId(), order.getApproverId(), pactMain);

		CalculateOrderGiftAmountResult result = calculateOrderGiftAmount(order,
				pactMain, precision);
		Double extendAmount = result.getTotalMonomerAmount();
		Double extendCount = result.getTotalQuantity();
		double useAmount = actAmount == null ? 0D : actAmount.doubleValue();
		double useCount = actGiftQuantity == null ? 0D : actGiftQuantity
				.doubleValue();

		// Nothing is booked when the order earned no monomer amount and used neither amount nor
		// quantity.
		if ((extendAmount.doubleValue() == 0d) && (useAmount == 0d)
				&& (useCount == 0d))
			return;
		// 更新余额，如果是数量，加入库存数量
		gb.setExtendCount(Double
				.valueOf(MathUtils.add(gb.getExtendCount(), extendCount)));
		gb.setUseCount(Double.valueOf(MathUtils.add(gb.getUseCount(),
				Double.valueOf(useCount))));

		gb.setExtendAmount(Double.valueOf(MathUtils.add(gb.getExtendAmount(),
				extendAmount)));
		gb.setUseAmount(Double.valueOf(MathUtils.add(gb.getUseAmount(),
				Double.valueOf(useAmount))));

		baseDao.update(gb);
		// History is written only when some amount was used or earned; a quantity-only use changes
		// the balance but writes no history row.
		if ((useAmount == 0d)
				&& ((extendAmount == null) || (extendAmount.doubleValue() == 0.0D)))
			return;

		GiftHis giftHis = new GiftHis();
		giftHis.setGiftBalanceId(gb.getId());
		giftHis.setGiftType(gb.getGiftType());
		giftHis.setUseCount(Double.valueOf(useCount));

		// Earned count is kept in the history only for QUANTITY balances, matching unuse, which
		// reverses counts only for that type.
		if (Constant.SCALETYPE_QUANTITY.equals(gb.getGiftType()))
			giftHis.setOrderGetCount(extendCount);
		else {
			giftHis.setOrderGetCount(Double.valueOf(0d));
		}
		giftHis.setUseAmount(Double.valueOf(useAmount));
		giftHis.setOrderGetAmount(extendAmount);
		giftHis.setOrderId(order.getId());
		giftHis.setOrderNo(order.getNo());
		giftHis.setCreatorId(order.getApproverId());
		giftHis.setLastupdatorId(order.getApproverId());
		giftHis.setType("fgift");
		baseDao.save(giftHis);
	}

	/**
	 * Looks up the balance by applyer and supplier, taking supplier first, unlike getGiftBalance.
	 * Can return null when neither a row nor an agreement exists.
	 */
	public FreeBalance getFreeBalance(String supplierId, String applyerId,
			String createId, PactMain pactMain) {
		FreeBalance gb = baseDao
				.findFirstEntity(
						" from FreeBalance g where g.applyerId = ? and g.supplierId = ? ",
						new Object[] { applyerId, supplierId },
						FreeBalance.class);
		// A missing balance row is created and saved at once with the agreement's scale type as
		// its gift type; that type stays fixed for later orders. With no agreement none is created.
		if (gb == null && pactMain != null) {
			gb = new FreeBalance();

			gb.setGiftType(pactMain.getFreeScaleType());
			gb.setApplyerId(applyerId);
			gb.setSupplierId(supplierId);
			gb.setCreateDt(DateUtils.now());
			gb.setLastUpdateDt(gb.getCreateDt());
			gb.setCreatorId(createId);
			gb.setLastUpdatorId(gb.getCreatorId());
			baseDao.save(gb);
		}
		return gb;
	}

	/**
	 * amount is what the order takes from the pool and addAmount is what it adds. Each is booked
	 * only when positive.
	 */
	private void usePool(OrderApply order, Double amount, Double addAmount,
			PactMain pactMain) {
		if ((addAmount != null) && (addAmount.doubleValue() > 0.0D)) {
			publicPoolGroupService.addPublicPoolDetail(
					pactMain.getPublicPoolGroupId(), addAmount,
					PublicPoolDetail.Type.orderAdd.value, order.getNo(),
					order.getApplyerId());
		}

		// The order keeps one pool usage record. An existing one is reused and overwritten; a new
		// one is saved first and then updated with type use, status valid and the amount. The
		// matching pool entry is the negative of the amount.
		if ((amount != null) && (amount.doubleValue() > 0.0D)) {
			OrderPublicPool orderPublicPool = orderPublicPoolService
					.getByOrderId(order.getId());
			if (Beans.isEmpty(orderPublicPool)) {
				orderPublicPool = new OrderPublicPool();
				orderPublicPool.setOrderId(order.getId());
				orderPublicPool.setCustomerId(order.getApplyerId());
				orderPublicPool.setPublicPoolGroupId(pactMain
						.getPublicPoolGroupId());
				orderPublicPool.setCreateDt(new Date());
				orderPublicPool.setOrgId(StringUtils.getOrgId());
				baseDao.save(orderPublicPool);
			}
			orderPublicPool.setType(OrderPublicPool.Type.use.value);
			orderPublicPool.setStatus(OrderPublicPool.Status.valid.value);
			orderPublicPool.setAmount(amount);
			orderPublicPool.setUpdateDt(new Date());
			baseDao.update(orderPublicPool);
			publicPoolGroupService.addPublicPoolDetail(pactMain
					.getPublicPoolGroupId(), Double.valueOf(0d - amount
					.doubleValue()), PublicPoolDetail.Type.orderUse.value,
					order.getNo(), order.getApplyerId());
		} else {
			// With no pool money used, any usage record left from an earlier call for this order
			// is removed.
			deletePublicPoolDetail(order.getId());
		}
	}

	public void deletePublicPoolDetail(String orderId) {
		baseDao.executeHQL("delete OrderPublicPool where orderId = ?",
				new Object[] { orderId });
	}

	/**
	 * Reverses the newest active fgift history row for the order by subtracting its figures from
	 * the balance and setting its state to 0. Because inactive rows are skipped, calling it again
	 * reverses the next older active row, if any.
	 */
	public void unuse(String orderId) {
		GiftHis gh = baseDao
				.findFirstEntity(
						"from GiftHis g where g.orderId = ? and state = '1' and type='fgift' order by useDate desc ",
						new Object[] { orderId }, GiftHis.class);
		if (gh == null) {
			return;
		}
		OrderApply order = orderApplyService.getSimpleOrderApply(orderId);
		FreeBalance gb = baseDao
				.findFirstEntity(
						" from FreeBalance g where g.applyerId = ? and g.supplierId = ? ",
						new Object[] { order.getApplyerId(),
								order.getSupplierId() }, FreeBalance.class);
		// Counts are reversed only for QUANTITY history; amounts are always reversed.
		if (Constant.SCALETYPE_QUANTITY.equals(gh.getGiftType())) {
			double extendCount = MathUtils.sub(gb.getExtendCount(),
					gh.getOrderGetCount());
			double useCount = MathUtils.sub(gb.getUseCount(), gh.getUseCount());

			baseDao.executeHQL(
					" update FreeBalance set extendCount = ? ,useCount = ?  where id = ?",
					new Object[] { Double.valueOf(extendCount),
							Double.valueOf(useCount), gb.getId() });
		}

		double extendAmount = MathUtils.sub(gb.getExtendAmount(),
				gh.getOrderGetAmount());
		double useAmount = MathUtils.sub(gb.getUseAmount(), gh.getUseAmount());
		baseDao.executeHQL(
				" update FreeBalance set extendAmount = ? ,useAmount = ?  where id = ?",
				new Object[] { Double.valueOf(extendAmount),
						Double.valueOf(useAmount), gb.getId() });

		baseDao.executeHQL(" update GiftHis set state = ? where id = ?",
				new Object[] { Integer.valueOf(0), gh.getId() });
	}

	/**
	 * Sums the public pool part of the order's saved detail rows with plain SQL on their table.
	 */
	public Double queryOrderPoolAddAmount(String orderId) {
		String sql = " select sum( PUBLIC_POOL_AMOUNT ) from CX_ORDER_FREE_DETAIL where ORDER_ID = ?";
		List<Object[]> list = baseDao.findBySql(sql, new Object[] { orderId });
		return OrderPublicPoolService.getSumDouble(list);
	}

	/**
	 * Undoes both pool postings of usePool. The order's usage record is marked invalid and its
	 * amount is put back. The earned pool part, summed from the saved detail rows rather than a
	 * fresh calculation, is taken out again. The agreement is looked up again only to get its pool
	 * group id.
	 */
	public void unusePoll(String orderId) {
		OrderApply order = baseDao
				.get(OrderApply.class, orderId);

		PactMain pactMain = pactMainService.getPactMain(
				order.getApplyerId(), order.getSupplierId(), order.getDt());
		OrderPublicPool orderPublicPool = orderPublicPoolService
				.getByOrderId(orderId);
		if (Beans.isNotEmpty(orderPublicPool)) {
			orderPublicPool.setUpdateDt(new Date());
			orderPublicPool
					.setStatus(OrderPublicPool.Status.invalid.value);
			baseDao.update(orderPublicPool);
			publicPoolGroupService.addPublicPoolDetail(pactMain
					.getPublicPoolGroupId(), orderPublicPool.getAmount(),
					PublicPoolDetail.Type.orderUnUse.value, order.getNo(),
					order.getApplyerId());
		}

		List<OrderFreeDetail> details = findOrderFreeDetailByOrderId(orderId);
		Customer customer = clientService.getCustomer(order.getSupplierId(),
				order.getApplyerId());
		// The customer's precision governs the rounding of the summed pool part.
		CalculateOrderGiftAmountResult amountResult = new CalculateOrderGiftAmountResult(
				details, customer.getPrecision());
		Double addAmount = amountResult.getTotalPublicPoolAmount();
		if (addAmount > 0.0D)
			publicPoolGroupService.addPublicPoolDetail(pactMain
					.getPublicPoolGroupId(), Double.valueOf(0.0D - addAmount
					.doubleValue()), PublicPoolDetail.Type.orderUnAdd.value,
					order.getNo(), order.getApplyerId());
	}

	/**
	 * Deleting before saving means repeated calls for one order replace its detail rows instead of
	 * adding to them.
	 */
	private void resetOrderFreeDetail(
			List<OrderFreeDetail> orderFreeDetails, String orderId) {
		baseDao.executeHQL("delete from OrderFreeDetail where orderId = ?",
				new Object[] { orderId });
		baseDao.save(orderFreeDetails);
	}
	
	public List<OrderFreeDetail> findOrderFreeDetailByOrderId(String orderId){
		return baseDao.findEntity("from OrderFreeDetail where orderId = ?",new Object[]{orderId},OrderFreeDetail.class);
	}
}
