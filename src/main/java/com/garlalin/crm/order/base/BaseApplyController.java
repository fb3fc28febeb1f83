/*
 * Loads order applications into the Spring model, recomputes their quantity and money totals, and
 * validates them before they are saved, submitted or audited. Controllers build a product list
 * with getProducts, copy saved item values onto it with the fill methods, and derive contract
 * prices with calculateProductPrices. calculateOrderMoney then totals items and activity products
 * into the order's subtotals and remain money. The assert methods compare the order's requested
 * discounts, vouchers, fines, prices, limits and stock against figures from the injected services,
 * and throw AppException with a code on the first violation. Several checks read subtotals that
 * calculateOrderMoney sets, so it is expected to run before them.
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
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.CalculateOrderGiftAmountResult;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.fgift.OrderPublicPoolService;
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
import com.garlalin.crm.publicPoolGroup.PublicPoolGroupService;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;

public class BaseApplyController extends BaseController {

	/**
	 * Main order service: lookups of pending, used and returned amounts go through this field.
	 * orderApplyService below has the same type.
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
	 * Supplies product, gift and full-reduction discount totals and limits for getDiscounts.
	 */
	@Autowired
	protected IntRebatemgFacadeService discountService;
	
	/**
	 * Supplies the other-discount total and limit for getOtherDiscounts.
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
	 * Gives the applyer's free-gift balance and how much gift amount the current order earns under
	 * a contract.
	 */
	@Autowired
	protected FGiftFacadeService fGiftService;

	@Autowired
	ScoreService scoreService;

	@Autowired
	QyAllotService qyAllotService;

	@Autowired
	Cache cache;

	@Autowired
	PublicPoolGroupService publicPoolGroupService;

	@Autowired
	SpecialRuleService specialRuleService;

	@Autowired
    OrderPublicPoolService orderPublicPoolService;

	protected void findApplys(OrderApplyCondition con,String orderby,Model model){
		// The wrapped condition replaces the argument, so the query and the model's "condition"
		// attribute both see it.
		con = (OrderApplyCondition) wrapCondition(con,"applys");
		Employee me = getCurrentEmployee();
		Page orderApplys = service.findOrderApplys(con,orderby);
		// Scan details are added one service call per row, and only for lists whose nature is "2".
		if("2".equals(con.getNature())){
			List<OrderApply> list = orderApplys.getList();
			for(int i=0;i<list.size();i++) {
				OrderApply orderApply = list.get(i);
				service.getScanInfo(orderApply);
			}
		}

		model.addAttribute("me",me);
		model.addAttribute("orderApplys", orderApplys);
		model.addAttribute("condition", con);
	}
	
	/**
	 * An empty id yields a fresh order filled from the current employee; any other id must resolve
	 * to a stored order, or assertOrderExist throws 3001. The items are also put in the model as a
	 * JSON string for the page script.
	 */
	protected OrderApply loadOrderApply(String id,Model model) {
		Employee me = getCurrentEmployee();
		OrderApply orderApply = null;
		if(StringUtils.isEmpty(id)) {
			orderApply = new OrderApply();
			orderApply.fillInitData(me);
		} else {
			orderApply = service.getOrderApply(id);
			assertOrderExist(orderApply);
		}
		model.addAttribute("me",me);
		model.addAttribute("orderApply", orderApply);
		model.addAttribute("orderApplyItems", JSON.toJSONString(orderApply.getOrderApplyItems()));
		return orderApply;
	}
	/**
	 * 取经销商指定供货商
	 * 
	 * @param applyerId
	 * @return 供货商
	 */
	protected Partner getSupplier(String applyerId){
		// Prefers the supplier whose id equals the applyer's parent partner id. Otherwise it takes
		// the first supplier in the list, and returns null when there are none.
		Partner applyer = partnerService.getSimplePartner(applyerId);
		List<Partner> suppliers = clientService.getSuppliers(applyerId);
		for(Partner s : suppliers){
			if(s.getId().equals(applyer.getParentPartnerId()))return s;
		}
		if(suppliers != null && suppliers.size() != 0) return suppliers.get(0);
		return null;
	}
	
	/**
	 * 计算订单货值、金额
	 * 
	 * @param orderApply
	 * @param products
	 * @param precision
	 */
	protected void calculateOrderMoney(OrderApply orderApply,List<OrderProduct> products,Integer precision,boolean isApprove){
		Double totalQuantity = 0D;
		Double totalMoney = 0D;
		Double productTotalMoney = 0D;
		Double giftTotalMoney = 0D;
		for(OrderProduct product : products){
			// Each product's money is rounded to the given precision before it is summed, so the
			// totals are sums of rounded lines.
			product.setMoney(MathUtils.m2((isApprove?product.getActPrice():product.getPrice()) * (isApprove?product.getActQuantity():product.getQuantity()),precision));
			totalQuantity += isApprove?product.getActQuantity():product.getQuantity();
			totalMoney += product.getMoney();
			// Only products whose valuation is "N" or null count toward the product or gift
			// subtotal. A valued line ("Y") still adds to totalMoney.
			if("PRODUCT".equals(product.getProductType())){
				if("N".equals(product.getValuation()) || product.getValuation() == null ){
					productTotalMoney += product.getMoney();
				}
			}else if("GIFT".equals(product.getProductType()) || "MATERIAL".equals(product.getProductType())){
				if("N".equals(product.getValuation()) || product.getValuation() == null ){
					giftTotalMoney += product.getMoney();
				}
			}
		}
		// Activity items (flag "1") add their quantity and their stored money to the totals; their
		// money is not recomputed here.
		if(Beans.isNotEmpty(orderApply.getOrderApplyItems())){
			for(OrderApplyItem item : orderApply.getOrderApplyItems()){
				if("1".equals(item.getActivityFlag())){
					totalQuantity +=isApprove?item.getActQuantity():item.getQuantity();
					totalMoney +=item.getMoney();
				}
			}
		}
		//计算活动赠品货值,金额,赠品价格乘以数量
		List<OrderActivityProduct> listActivityProduct = orderApply.getActivityProducts();
		if(Beans.isNotEmpty(listActivityProduct)){
			for(OrderActivityProduct orderActivityProduct:listActivityProduct){
				Product product =Cache.getProduct(orderActivityProduct.getProductId());
				if("PRODUCT".equals(product.getOrderProdType())){
					if("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null ){
						productTotalMoney += orderActivityProduct.getMoney();
					}
				}else if("GIFT".equals(product.getOrderProdType()) || "MATERIAL".equals(product.getOrderProdType())){
					if("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null ){
						giftTotalMoney += orderActivityProduct.getMoney();
					}
				}
			}
		}
		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney,precision));
		orderApply.setProductTotalMoney(MathUtils.m2(productTotalMoney,precision));
		orderApply.setGiftTotalMoney(MathUtils.m2(giftTotalMoney,precision));
		orderApply.setRemainMoney(MathUtils.m2(totalMoney
				-orderApply.getDiscountMoney()
				-orderApply.getGiftDiscountMoney()
				-orderApply.getOtherDiscountMoney()
				-orderApply.getFreeMoney()
				-orderApply.getFreeGiftMoney(), precision));
		//计算活动抵扣金额
		orderApply.setActivityDeductMoney(getActivityDeductMoney(orderApply));
		// Remain = total minus every discount, voucher, free-gift and activity deduction. Example:
		// total 1000 with discount 50, gift discount 20, activity deduction 30 and all others 0
		// gives 900.
		orderApply.setRemainMoney(MathUtils.m2(totalMoney
				-orderApply.getDiscountMoney()
				-orderApply.getGiftDiscountMoney()
				-orderApply.getFullDiscountMoney()
				-orderApply.getFullGiftDiscountMoney()
				-orderApply.getOtherDiscountMoney()
				-orderApply.getFreeMoney()
				-orderApply.getFreeGiftMoney()
				-orderApply.getFreeGiftPoolMoney()
				-orderApply.getActivityDeductMoney(),precision));

	}

	/**
	 * 默认计算方式为真实的 使用真实价格计算金额
	 */
	protected void calculateOrderMoney(OrderApply orderApply,List<OrderProduct> products,Integer precision){
		// Defaults to the approval amounts (actPrice and actQuantity).
		calculateOrderMoney(orderApply,products,precision,true);
	}
	
	/**
	 * 计算该笔申请中的活动抵扣金额
	 * 
	 * @param orderApply
	 * @return
	 */
	protected Double getActivityDeductMoney(OrderApply orderApply){
		// Sums the money of activity products belonging to activities of the amount_for_deduct
		// type. Example: products of such an activity with money 30 and 20 give 50, while products
		// of other activity types add nothing.
		Double deductMoney = 0D;
		if(Beans.isEmpty(orderApply.getActivitys())){
			return deductMoney;
		}else{
			for(OrderActivityInfo activity:orderApply.getActivitys()){
				if(Constant.ActivityType.amount_for_deduct.value.equals(activity.getType())){
					if(Beans.isNotEmpty(orderApply.getActivityProducts())){
						for(OrderActivityProduct oap:orderApply.getActivityProducts()){
							if(oap.getActivityId().equals(activity.getActivityId())){
								deductMoney+=oap.getMoney();
							}
						}
					}
				}
			}
			return deductMoney;
		}
	}
	/**
	 * 取得所有抵扣活动id
	 * @param orderApply
	 * @return
	 */
	protected List<String> getDeductActivityId(OrderApply orderApply){
		// Returns the ids in activity order; the list is empty when the order has no activities.
		List<String> result = new ArrayList<String>();
		if(Beans.isNotEmpty(orderApply.getActivitys())){
			for(OrderActivityInfo activity:orderApply.getActivitys()){
				if(Constant.ActivityType.amount_for_deduct.value.equals(activity.getType())){
					result.add(activity.getActivityId());
				}
			}
		}
		return result;
	}
	
	/**
	 * Recomputes the totals from saved items and activity products, using actual price and
	 * quantity.
	 */
	protected void calculateOrderMoney(OrderApply orderApply,Integer precision){
		Double totalQuantity = 0D;
		Double totalMoney = 0D;
		Double productMoney =0D;
		Double giftMoney = 0D;
		List<OrderApplyItem> orderApplyItems = orderApply.getOrderApplyItems();
		for(OrderApplyItem item : orderApplyItems){
			// Score-sourced items get no money and add nothing to any total.
			if("Y".equals(item.getIsScore())){
				//来自积分的项目不再计算
				continue;
			}
			// For activity items, actQuantity is reset to quantity and money is refreshed, but
			// they stay out of the totals.
			if("1".equals(item.getActivityFlag())){
				item.setActQuantity(item.getQuantity());
				item.setMoney(MathUtils.m2(item.getActPrice() * item.getActQuantity(),precision));
			}else{
				item.setMoney(MathUtils.m2(item.getActPrice() * item.getActQuantity(),precision));
				totalQuantity = MathUtils.add(totalQuantity,item.getActQuantity());
				totalMoney = MathUtils.add(totalMoney,item.getMoney());
				// A product missing from the cache still counts toward totalMoney and quantity,
				// just not toward either subtotal.
				Product p = Cache.getProduct(item.getProductId());
				if(p==null) continue;
				if(p.getOrderProdType().equals("PRODUCT")){
					productMoney = MathUtils.add(productMoney, item.getMoney());
				}else if(p.getOrderProdType().equals("GIFT")||p.getOrderProdType().equals("MATERIAL")){
					giftMoney = MathUtils.add(giftMoney,item.getMoney());
				}
			}
		}
		
		if(Beans.isNotEmpty(orderApply.getActivityProducts())){
			for(OrderActivityProduct activityProduct : orderApply.getActivityProducts()){
				// Activity product money is price × quantity without rounding. It adds to the
				// totals and to the product or gift subtotal by cached type.
				activityProduct.setMoney(activityProduct.getPrice()*activityProduct.getQuantity());
				totalQuantity = MathUtils.add(totalQuantity,activityProduct.getQuantity());
				totalMoney = MathUtils.add(totalMoney,activityProduct.getMoney());
				Product p = Cache.getProduct(activityProduct.getProductId());
				if(p==null) continue;
				if(p.getOrderProdType().equals("PRODUCT")){
					productMoney = MathUtils.add(productMoney, activityProduct.getMoney());
				}else if(p.getOrderProdType().equals("GIFT")||p.getOrderProdType().equals("MATERIAL")){
					giftMoney = MathUtils.add(giftMoney,activityProduct.getMoney());
				}
			}
		}
		// The subtotals are stored unrounded; only totalMoney and remainMoney go through m2 with
		// the precision.
		orderApply.setProductTotalMoney(productMoney);
		orderApply.setGiftTotalMoney(giftMoney);
		orderApply.setQuantity(totalQuantity);
		orderApply.setTotalMoney(MathUtils.m2(totalMoney,precision));
		orderApply.setActivityDeductMoney(getActivityDeductMoney(orderApply));
		orderApply.setRemainMoney(MathUtils.m2(totalMoney
				-orderApply.getDiscountMoney()
				-orderApply.getGiftDiscountMoney()
				-orderApply.getFullDiscountMoney()
				-orderApply.getFullGiftDiscountMoney()
				-orderApply.getOtherDiscountMoney()
				-orderApply.getFreeMoney()
				-orderApply.getFreeGiftMoney()
				-orderApply.getFreeGiftPoolMoney()
				-orderApply.getActivityDeductMoney(),precision));
	}

	/**
	 * 填入本订单在系统中已有的明细信息
	 */
	protected void fillInfoToProducts(OrderApply orderApply,List<OrderProduct> products){
		// Unsaved orders (no id) have nothing stored, so the products keep the values they were
		// built with.
		if(StringUtils.isEmpty(orderApply.getId())){
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		// Products are keyed by id; if the list holds the same id twice, the later product is the
		// one filled.
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		for(OrderApplyItem item : items){
			String productId = item.getProductId();
			// Activity and score items are skipped. When two ordinary items share a product, the
			// later item's values win.
			if("1".equals(item.getActivityFlag()) || "Y".equals(item.getIsScore())){
				continue;
			}
			if(StringUtils.isEmpty(productId)){
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if(product == null){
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
	
	/*==============================订单填充==============================*/
	/**
	 * 填充数量
	 * @param orderApply
	 * @param products
	 */
	protected void fillQuantityToProducts(OrderApply orderApply,List<OrderProduct> products){
		// Unsaved orders have no quantities to restore.
		if(StringUtils.isEmpty(orderApply.getId())){
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		// Records the first item seen per product, so a repeat can be detected.
		Map<String,OrderApplyItem> repeatMap = new HashMap<String,OrderApplyItem>();
		for(OrderApplyItem item : items){
			if("1".equals(item.getActivityFlag()) || "Y".equals(item.getIsScore())){
				continue;
			}
			String productId = item.getProductId();
			if(StringUtils.isEmpty(productId)){
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if(product == null){
				continue;
			}
			// Each repeated item for a product gets its own row: the original product is cloned
			// and the clone is inserted at the original's index. Example: items A(2) then A(5)
			// leave the list as [A(5), A(2)]. Further repeats also clone the original, because
			// productMap still points to it.
			if(repeatMap.containsKey(productId)){
				//重复的就拷贝列表中的对象
				product = (product.clone());
				OrderProduct _product = productMap.get(productId);
				products.add(products.indexOf(_product), product);
			}else{
				repeatMap.put(productId, item);
			}
			product.setQuantity(item.getQuantity());
			product.setActQuantity(item.getActQuantity());
			product.setIsFree(item.getIsFree());
            product.setBatchNum(item.getBatchNum());
            // The give date is stored as a yyyy-MM-dd string.
            product.setGiveDate(DateUtils.formartDate2(item.getGiveDate(), "yyyy-MM-dd"));
		}
	}
	
	/**
	 * 填充价格
	 * 
	 * @param orderApply 订单申请
	 * @param products 品种列表
	 * 
	 * @return void
	 */
	protected void fillPriceToProducts(OrderApply orderApply, List<OrderProduct> products) {
		// Unlike the other fill methods, this one has no activity or score filter, so any item
		// whose product is in the list copies its price and actPrice. The last matching item wins.
		if(StringUtils.isEmpty(orderApply.getId())){
			return;
		}
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		for (OrderApplyItem item : items) {
			String productId = item.getProductId();
			if (StringUtils.isEmpty(productId)) {
				continue;
			}
			OrderProduct product = productMap.get(productId);
			if(product == null){
				continue;
			}
			product.setPrice(item.getPrice());
			product.setActPrice(item.getActPrice());
		}
	}
	
	/**
	 * 填入供货商
	 */
	/*==============================订单填充==============================*/
	protected void fillSupplierInOrderApply(OrderApply orderApply,HttpServletRequest request){
		// A supplierId request parameter, when present, overwrites the order's supplier.
		if(request.getParameter("supplierId")!=null){
			orderApply.setSupplierId(request.getParameter("supplierId"));
		}
		//已保存的订单沿用订单中的供应商，新订单沿用请求中选定的供应商
		if(StringUtils.isNotEmpty(orderApply.getId()) || StringUtils.isNotEmpty(request.getParameter("supplierId"))){
			return ;
		}
		// With no parameter and no saved id, the applyer's default supplier is used; 3012 is
		// thrown when there is none.
		Partner supplier = getSupplier(orderApply.getApplyerId());
		if(supplier == null){
			throw new AppException("3012");
		}else{
			orderApply.setSupplierId(supplier.getId());
		}
            
	}
	
	protected void assertContractIsExsit(PactMain PactMain){
		if(PactMain==null) throw new AppException("3015");
	}
	
	/**
	 * 取得已生效合同中最有效的合同
	 * 
	 * @param applyerId 经销商
	 * @param supplierId 供应商
	 * @return 合同
	 */
	protected PactMain getPactMain(String applyerId,String supplierId,Date dt){
		// A null date means the contract in force now.
		if (dt == null) {
			dt = DateUtils.now();
		}
		PactMain pactMain = pactMainService.getPactMain(applyerId, supplierId,dt);
		if (Beans.isNotEmpty(pactMain)) {
			// The brand list is attached because calculateProductPrice reads brand settle rates
			// from contract.getPactBrand().
			pactMain.setPactBrand(pactMainService.getPactBrand(pactMain.getId()));
		}
		return pactMain;
	}
	
	/**
	 * 按合同编号取得供应商的合同
	 * @param supplierId
	 * @param contractNo
	 * @return
	 */
	protected PactMain getPactMain(String supplierId, String contractNo){
		return pactMainService.getPactMain(supplierId, contractNo);
	}
	
	protected List<PactMain> getPactMains(String applyerId,String supplierId){
		return pactMainService.getPactMainList(applyerId, supplierId);
	}
	
	/**
	 * Hook with an empty body here; subclasses may override it to prepare order data for their
	 * model.
	 */
	protected void dealOrderApplyBaseDate(OrderApply order){
		//给Model的数据在不同的父类进行处理
	}
	
	/*==============================订单检验==============================*/
	
	/**
	 * 检验经销商的合法性
	 * 
	 * @param applyerId
	 * @return
	 */
	protected Partner assertOrderApplyerIsEffective(String applyerId){
		// Throws 3013 when the applyer id resolves to no partner.
		Partner applyer = partnerService.getSimplePartner(applyerId);
		if(applyer == null){
			throw new AppException("3013");
		}
		return applyer;
	}
	
	/**
	 * 检验供货商的合法性
	 * 
	 * @param supplierId
	 * @return
	 */
	protected Partner assertOrderSupplierIsEffective(String supplierId){
		// Throws 3014 when the supplier id resolves to no partner.
		Partner supplier = partnerService.getSimplePartner(supplierId);
		if(supplier == null){
			throw new AppException("3014");
		}
		return supplier;
	}
	
	/**
	 * 检验订单中品种是否存在
	 * 
	 * @param order
	 * @param products
	 * @return
	 */
	protected void assertOrderProduct(OrderApply order,List<OrderProduct> products){
		// Every item, including activity and score items, must have a product id that is present
		// in the product list. Otherwise 3006 is thrown with the item's name.
		List<OrderApplyItem> items = order.getOrderApplyItems();
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		for(OrderApplyItem item : items){
			String productId = item.getProductId();
			if(StringUtils.isEmpty(productId)){
				throw new AppException("3006",item.getProductName());
			}
			OrderProduct product = productMap.get(productId);
			if(product == null){
				throw new AppException("3006",item.getProductName());
			}
		}
	}
	
	/**
	 * 检验罚款额度
	 * 
	 * @param orderApply
	 * @param products
	 * @param orderDt
	 * @param precision
	 * @return
	 */
	protected void assertFineMoney(OrderApply orderApply,List<OrderProduct> products,Date orderDt,Integer precision){
		// A null fine amount means no fine is claimed, and nothing is checked.
		Double fineMoney = orderApply.getFineMoney();
		if(fineMoney == null){
			return;
		}
		
		// The fine balance is computed with this order's own id excluded, so re-saving an order
		// does not count its earlier claim against itself.
		Double penaltyMoney = getFineMoney(orderApply.getApplyerId(),orderApply.getSupplierId(), orderDt, orderApply.getId());
		
		Double useMoney = 0D;
		for(OrderApplyItem item : orderApply.getOrderApplyItems()){
			for(OrderProduct product : products){
				if(product.getId().equals(item.getProductId())){
					Double penaltyRate = product.getPenaltyRate();
					Double basePrice = product.getBasePrice();
					// Allowed fine per line = basePrice × penaltyRate × actQuantity / 100.
					// Example: base 20, rate 5 and actQuantity 10 give 10. penaltyRate is set by
					// calculateProductPrice from the price adjustment.
					useMoney += basePrice*penaltyRate*item.getActQuantity()/100.00;
				}
			}
		}
		
		// The available fine balance is stored on the order before the check, for display.
		orderApply.setFineTotalMoney(penaltyMoney);
		// Throws 3021 when the claimed fine exceeds either the rounded allowance from the lines or
		// the remaining fine balance.
		if((fineMoney>MathUtils.m2(useMoney,precision))
			|| fineMoney>penaltyMoney){
			throw new AppException("3021");
		}
	}
	
	/**
	 * 检验是否已经推过单
	 * 
	 * @param customer
	 * @return
	 */
	protected void assertHasPushOrder(OrderApply orderApply,Customer customer){
		// Only new orders are checked, and only for customers whose ZdbhFlg is not "N" (null
		// included). 3064 is thrown when a pushed order already exists for this supplier and
		// applyer.
		if(StringUtils.isNotEmpty(orderApply.getId())){
			return;
		}
		if("N".equals(customer.getZdbhFlg())){
			return;
		}
		if(service.hasPushOrder(customer.getSupplierId(), customer.getApplyerId())){
			throw new AppException("3064");
		}
	}
	
	/**
	 * 检验品种折扣
	 * 
	 * @param order 订单
	 * @param precision 货币精度
	 * @return
	 */
	protected void assertOrderDiacount(OrderApply order, Date orderDt, Integer precision) {
		// getDiscounts returns four arrays: product [total, limit], gift [total, limit], full
		// [total, full-discount limit, full-gift limit] and combined [product cap, gift cap].
		List<Double[]> discounts = getDiscounts(order, orderDt, precision);
		Double[] productDiscounts = discounts.get(0);
		Double[] giftDiscounts = discounts.get(1);
		Double[] fullDiscounts = discounts.get(2);
		Double[] productAndGiftDiscount = discounts.get(3);
		// Each requested amount is checked only when it is positive, first against the remaining
		// total (3009) and then against the limit (3010).
		if(order.getDiscountMoney() != null && order.getDiscountMoney() >0){
			if(order.getDiscountMoney()>productDiscounts[0]){
				throw new AppException("3009");
			}
			if(order.getDiscountMoney()>productDiscounts[1]){
				throw new AppException("3010");
			}
		}
		// The totals are written back only after their check passes, so a thrown check leaves the
		// later totals unset.
		order.setDiscountTotalMoney(productDiscounts[0]);
		if(order.getGiftDiscountMoney() != null && order.getGiftDiscountMoney() >0){
			if(order.getGiftDiscountMoney()>giftDiscounts[0]){
				throw new AppException("3009");
			}
			if(order.getGiftDiscountMoney()>giftDiscounts[1]){
				throw new AppException("3010");
			}
			
		}
		order.setGiftDiscountTotalMoney(giftDiscounts[0]);
		//满减折扣
		if(order.getFullDiscountMoney()!=null && order.getFullDiscountMoney()>0){
			if(order.getFullDiscountMoney()>fullDiscounts[0]){
				throw new AppException("3080");
			}
			if(order.getFullDiscountMoney()>fullDiscounts[1])
			{
				throw new AppException("3081");
			}
		}
		//满赠折扣
		if(order.getFullGiftDiscountMoney()!=null && order.getFullGiftDiscountMoney()>0){
			if(order.getFullGiftDiscountMoney()>fullDiscounts[0]){
				throw new AppException("3082");
			}
			if(order.getFullGiftDiscountMoney()>fullDiscounts[2])
			{
				throw new AppException("3083");
			}
		}
		//满赠和是否超过满减
		if(order.getFullDiscountMoney()!=null && order.getFullDiscountMoney()>0 && order.getFullGiftDiscountMoney()!=null && order.getFullGiftDiscountMoney()>0){
			if(MathUtils.m2((order.getFullDiscountMoney()+order.getFullGiftDiscountMoney()),precision) > fullDiscounts[0]){
				throw new AppException("3084");
			}
		}
		order.setFullDiscountTotalMoney(fullDiscounts[0]);
		
		// The ordinary plus full-reduction discount must fit the product cap, and the gift
		// discount plus full-gift amount must fit the gift cap. Example: 60 + 50 against a product
		// cap of 100 throws 3085.
		if(order.getDiscountMoney()!=null && order.getDiscountMoney()>0 && order.getFullDiscountMoney()!=null && order.getFullDiscountMoney()>0){
			if(MathUtils.m2((order.getDiscountMoney()+order.getFullDiscountMoney()),precision) > productAndGiftDiscount[0]){
				throw new AppException("3085");
			}
		}
		if(order.getGiftDiscountMoney()!=null && order.getGiftDiscountMoney()>0 && order.getFullGiftDiscountMoney()!=null && order.getFullGiftDiscountMoney()>0){
			if(MathUtils.m2((order.getGiftDiscountMoney()+order.getFullGiftDiscountMoney()),precision) > productAndGiftDiscount[1]){
				throw new AppException("3086");
			}
		}
	}

	/**
	 * 检验其它品种折扣
	 * 
	 * @param order 订单
	 * @param precision 货币精度
	 * @return
	 */
	protected void assertOrderOtherDiacount(OrderApply order,Date orderDt,Integer precision){
		// otherDiscounts[0] is the remaining total and otherDiscounts[1] is the usable limit for
		// this order.
		Double[] otherDiscounts = getOtherDiscounts(order, orderDt, precision);
		if(order.getOtherDiscountMoney() != null && order.getOtherDiscountMoney() > 0) {
			//判断是否使用赠品折扣金额和赠品金额
			if(order.getDiscountMoney()>0 || order.getGiftDiscountMoney()>0){
				throw new AppException("3024");
			}
			//判断是否使用赠品抵扣券
			if(order.getFreeGiftMoney()>0){
				throw new AppException("3025");
			}
			// 使用金额>总额
			if(order.getOtherDiscountMoney() > otherDiscounts[0]) {
				throw new AppException("3026");
			}
			// 使用金额>额度
			if(order.getOtherDiscountMoney() > otherDiscounts[1]) {
				throw new AppException("3027");
			}
			
		}
		// Both figures are stored even when no other discount is requested, so the page can show
		// them.
		order.setOtherDiscountTotalMoney(otherDiscounts[0]);
		order.setOtherDiscountCanuseMoney(otherDiscounts[1]);
	}
	
	/**
	 * 取免费赠品余额、订单可获得额、可用额
	 */
	protected Double[] getFreeGiftMoneys(OrderApply orderApply,String freeScaleType,Integer precision){
		//已使用的
		Double usingFreeGiftBalance = service.getUsingFreeGiftMoney(orderApply.getApplyerId(),orderApply.getSupplierId(), freeScaleType, orderApply.getId(), precision);
		//已退货的
		Double rtnOrderFreeGiftBalance = service.getReturnOrderFreeGiftMoney(orderApply.getApplyerId(), precision);
		//总共的
		Double totalFreeGiftBalance = fGiftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId(), precision);
		
		//订单没有日期时以当前时间计算额度
		Date orderDate = orderApply.getDt() == null ? new Date() : orderApply.getDt(); 
		// The contract in force on the order date (or now) decides how much this order earns.
		PactMain pactMain = pactMainService.getPactMain(orderApply.getApplyerId(),orderApply.getSupplierId(), orderDate);		
		Double orderFreeGiftBalance = fGiftService.calculateOrderGiftAmount(orderApply, pactMain, precision).getTotalMonomerAmount();
		//可用 = 总额 -  已使用的 - 已退货的 + 订单可获得的
		totalFreeGiftBalance = MathUtils.sub(totalFreeGiftBalance, MathUtils.add(usingFreeGiftBalance,rtnOrderFreeGiftBalance));
		Double canuseFreeGiftBalance = MathUtils.add(totalFreeGiftBalance, orderFreeGiftBalance);

		//余额、可获得、可用
		Double[] rtns = {totalFreeGiftBalance, orderFreeGiftBalance, canuseFreeGiftBalance};
		return rtns;
	}
	
	/**
	 * 获取可用额度的公共池
	 *
	 * @param orderApply
	 * @param freeScaleType
	 * @param precision
	 * @return
	 */
	protected Double[] getFreeGiftPoolMoneys(OrderApply orderApply,String freeScaleType,Integer precision){
		//获取合同
		Date orderDate = orderApply.getDt() == null ? new Date() : orderApply.getDt();
		PactMain pactMain = pactMainService.getPactMain(orderApply.getApplyerId(),orderApply.getSupplierId(), orderDate);
		String poolId = pactMain.getPublicPoolGroupId();
		if(Beans.isEmpty(poolId)){
			throw new AppException("0010","该经销商未配置免费赠品公共池");
		}
		//总共可用额度
		PublicPoolGroup publicPoolGroup = publicPoolGroupService.getByRowId(poolId);
		// The pool's figure is taken as the total. Usable = that total + the public-pool amount
		// this order earns. The result array is [total, earned, usable].
		Double totalFreeGiftBalance = publicPoolGroupService.getUsingFreeGiftMoney(publicPoolGroup.getRowId(), precision);
		//订单可获得的额度
		CalculateOrderGiftAmountResult amountResult = fGiftService.calculateOrderGiftAmount(orderApply, pactMain, precision);
		Double orderFreeGiftBalance = amountResult.getTotalPublicPoolAmount();
		//可用 = 总额 + 订单可获得的
		Double canuseFreeGiftBalance = MathUtils.add(totalFreeGiftBalance, orderFreeGiftBalance);

		//总额、可获得、可用
		Double[] rtns = {totalFreeGiftBalance, orderFreeGiftBalance, canuseFreeGiftBalance};
		return rtns;
	}
	/**
	 * 获取可用合同额度
	 * @param orderApply
	 * @param freeScaleType
	 * @param precision
	 * @return
	 */
	protected Double[] getFreeGiftMoneysNew(OrderApply orderApply,String freeScaleType,Integer precision){
		// Delegates to getFreeGiftMoneys with the same arguments.
		return getFreeGiftMoneys(orderApply, freeScaleType, precision);
	}

	/**
	 * 检验赠品抵扣款
	 * 
	 * @param orderApply
	 * @return
	 */
	protected void assertOrderFreeGiftMoney(OrderApply orderApply, String freeScaleType, Integer precision) {
		
		// The usable balance already includes what this order earns, so an order can spend gift
		// credit it generates itself.
		Double[] rtns = getFreeGiftMoneys(orderApply, freeScaleType, precision);
		//余额、可获得、可用
		Double totalFreeGiftBalance = rtns[0];
		Double orderFreeGiftBalance = rtns[1];
		Double canuseFreeGiftBalance = rtns[2];
		
		Double tmp = orderApply.getFreeGiftMoney();
		// The balance check applies only when a positive voucher amount is claimed. Example:
		// usable 390 and claim 400 throw 3022.
		if(tmp > 0 && tmp > canuseFreeGiftBalance) {
			// 您的免费赠品额度不足，可用余额为:{0}。
			throw new AppException("3022");
		}
		
		Double freeGiftMoney = orderApply.getFreeGiftMoney();
		Double giftDiscountMoney = orderApply.getGiftDiscountMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();
		//（赠品抵扣券 + 赠品折扣额） <= 赠品零售额
		if((freeGiftMoney + giftDiscountMoney) > giftTotalMoney){
			throw new AppException("3023");
		}
		// The balance and the order-earned amount are stored for display after both checks pass.
		orderApply.setFreeGiftTotal(totalFreeGiftBalance);
		orderApply.setFreeGiftOrder(orderFreeGiftBalance);
	
	}
	
	/**
	 * 检验赠品抵扣券金额
	 * @param orderApply
	 * @param pactMain
	 * @param precision
	 */
	protected void assertOrderFreeGiftPoolMoney(OrderApply orderApply, PactMain pactMain, Integer precision){
		// A zero or negative pool amount skips the check and the service calls.
		Double freeGiftPoolMoney = orderApply.getFreeGiftPoolMoney();
		if(freeGiftPoolMoney <= 0){
			return;
		}
		Double[] rtns = getFreeGiftPoolMoneys(orderApply, pactMain.getFreeScaleType(), precision);
		Double canuseFreeGiftPoolBalance = rtns[2];
		// Compared with the usable figure (index 2) from getFreeGiftPoolMoneys, reusing message
		// 3022.
		if(freeGiftPoolMoney > canuseFreeGiftPoolBalance){
			throw new AppException("3022");//您的免费赠品额度不足，可用余额为:{0}。
		}
	}
	
	
	
	/**
	 * 计算订单的免费赠品零售额和金额
	 * 
	 * @param orderApply
	 * @param precision
	 */
	public void calculateOrderFreeGiftMoney(OrderApply orderApply, Integer precision) {
		// Totals the free lines: items marked isFree "是" that are neither activity items nor
		// valued products, plus activity products marked "是".
		Double isFreeMoney = 0D;
		Double isFreeQuantity = 0D;
		for(OrderApplyItem item : orderApply.getOrderApplyItems()){
			Product p = Cache.getProduct(item.getProductId());
			//跳过活动产品、非免费产品、计价产品
			if("1".equals(item.getActivityFlag())||!"是".equals(item.getIsFree())||"Y".equals(p.getValuationFlag())) continue;
			//是免费赠品
			isFreeMoney = MathUtils.add(isFreeMoney, item.getActQuantity()*item.getActPrice());
			isFreeQuantity = MathUtils.add(isFreeQuantity, item.getActQuantity());
		}
		for(OrderActivityProduct item : orderApply.getActivityProducts()){
			//是免费赠品
			if(!"是".equals(item.getIsFree())) continue;
			isFreeMoney = MathUtils.add(isFreeMoney, item.getQuantity()*item.getPrice());
			isFreeQuantity = MathUtils.add(isFreeQuantity, item.getQuantity());
		}
		isFreeMoney = MathUtils.m2(isFreeMoney,precision);
		Double freeGiftMoney = 0D;
		Double freeGiftPoolMoney = 0D;
		Double freeGiftQuantity = 0D;
		// The free value goes to the pool amount when useFreeGift is "freeGiftPool", or to the
		// voucher amount and quantity when it is "freeGift". Any other value leaves all three at
		// zero; the unused side is always written as zero.
		if("freeGiftPool".equals(orderApply.getUseFreeGift())){
			freeGiftPoolMoney = isFreeMoney;
		}
		if("freeGift".equals(orderApply.getUseFreeGift())){
			freeGiftQuantity = isFreeQuantity;
			freeGiftMoney = isFreeMoney;
		}
		orderApply.setFreeGift(freeGiftQuantity);
		orderApply.setFreeGiftMoney(freeGiftMoney);
		orderApply.setFreeGiftPoolMoney(freeGiftPoolMoney);
	}
	
	protected Double getFineMoney(String applyerId,String supplierId, Date dt, String excludeId) {
		// A missing fine configuration gives 0 without subtracting usage. Otherwise the result is
		// configured fine − fine used by other orders, floored at 0. Example: 100 − 30 = 70, and
		// 20 − 30 gives 0.
		Double tmp = aplfineService.getAplfineValue(supplierId, applyerId, dt);
		Double usingPenalty = service.getUsingPenalty(applyerId,supplierId, excludeId);
		tmp = (tmp == null ? 0D : tmp.doubleValue() - usingPenalty);
		tmp = (tmp.doubleValue() < 0 ? 0D : tmp);
		return tmp;
	}

	/**
	 * 返回页面信息，上报数据时由于需要上报全部折扣，此处将折扣进行一个数组返回
	 * @param orderApply
	 * @param dt
	 * @param precision
	 * @return
     */
	protected List<Double[]> getDiscounts(OrderApply orderApply, Date dt, Integer precision ){
		//用户信息
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
    	//排除的订单id
		String excludeId = orderApply.getId();
		//订单金额信息

		Double productTotalMoney = orderApply.getProductTotalMoney();
		Double giftTotalMoney = orderApply.getGiftTotalMoney();
		// Products given by deduct-type activities (valuation "N" or null) are removed from the
		// discount base, so a discount is not computed on value that is already deducted. Example:
		// product subtotal 1000 and a deducted product line of 100 give a base of 900.
		if(Beans.isNotEmpty(orderApply.getActivityProducts())){
			//拿出所有的抵扣活动,从产品和赠品金额中扣除活动赠送额
			List<String> deductActivitys =  getDeductActivityId(orderApply);
			for(OrderActivityProduct oap:orderApply.getActivityProducts()){
				if(deductActivitys.contains(oap.getActivityId())){
					Product product = Cache.getProduct(oap.getProductId());
					if("N".equals(product.getValuationFlag()) || product.getValuationFlag() == null ){
						if("PRODUCT".equals(product.getOrderProdType())){
							//参与抵扣的产品的折扣基数要减去产品的活动赠送额
							productTotalMoney-=oap.getMoney();
							// The base is re-rounded after each subtraction to keep floating-point
							// drift from building up.
							productTotalMoney = MathUtils.getPrecision(productTotalMoney, precision);
						}else if("GIFT".equals(product.getOrderProdType()) || "MATERIAL".equals(product.getOrderProdType())){
							//参与抵扣的产品的折扣基数要减去赠品的活动赠送额
							giftTotalMoney-=oap.getMoney();
							giftTotalMoney = MathUtils.getPrecision(giftTotalMoney, precision);
						}
								
					}
				}
			}
		}
		//获取已经使用额度
		Double[] usingDiscounts = service.getUsingDiacount(applyerId, supplierId, excludeId);
		//当前订单申请金额
    	Double[] productMoney = {productTotalMoney,usingDiscounts[0],usingDiscounts[2]};
    	Double[] giftMoney = {giftTotalMoney,usingDiscounts[1],usingDiscounts[3]};
    	//执行取折扣信息
    	Double[] discounts = discountService.getDiscount(supplierId, applyerId, dt, productMoney, giftMoney, precision);
		Double[] productDiscounts = {discounts[0],discounts[1]};
		Double[] giftDiscounts = {discounts[2],discounts[3]};
		Double[] fullDiscounts = {discounts[4],discounts[5],discounts[6]};
		Double[] productAndGiftDiscount = {discounts[7],discounts[8]};
		List<Double[]> rtns = new ArrayList<>();
		rtns.add(productDiscounts);
		rtns.add(giftDiscounts);
		rtns.add(fullDiscounts);
		rtns.add(productAndGiftDiscount);
		return rtns;
	}

	protected Double[] getOtherDiscounts(OrderApply orderApply, Date dt, Integer precision) {
		//用户信息
		String applyerId = orderApply.getApplyerId();
		String supplierId = orderApply.getSupplierId();
    	//排除的订单id
		String excludeId = orderApply.getId();
		//订单金额信息
		Double giftTotalMoney = orderApply.getGiftTotalMoney() == null ? 0D :orderApply.getGiftTotalMoney(); 
		//已使用的额度
		Double usingOtherDiscount = service.getUsingOtherDiacount(applyerId, supplierId, excludeId);
		
		Double[] discounts = otherDiscountService.getDiscount(supplierId, applyerId, dt, giftTotalMoney, usingOtherDiscount, precision);
		return discounts;
	}
	
	/**
	 * 取折扣总额、可用额度
	 * 
	 * @param discounts
	 * @param usingDiscount
	 * @param totalMoney
	 * @param precision
	 * @return
	 */
	@SuppressWarnings("unused")
	private Double[] getDiscounts2(List<IntRebatemg> discounts,Double usingDiscount,Double totalMoney,Integer precision){
		if(discounts == null || discounts.size() == 0){
			return new Double[]{0D,0D};
		}
		Double discountTotal = 0D;
		Double discountLimit = 0D;
		for(IntRebatemg discount : discounts){
			Double total = (discount.getRebateMoney() == null) ? 0D : discount.getRebateMoney();//额度
			Double used = (discount.getWithheldMoney() == null) ? 0D : discount.getWithheldMoney();//已占用
			Double remain = total - used;//余额为 额度 - 已占用
			Double rate = discount.getIndentMoneyPercent();
			totalMoney = (totalMoney == null) ? 0D : totalMoney;
			// The limit accumulates rate% of the running order amount, and the running amount
			// drops by the whole accumulated limit. Example: amount 1000 with two 10% rebates
			// gives 100 (amount now 900), then 190 in total.
			if(rate != null && totalMoney > 0){
				discountLimit += totalMoney * rate / 100;
				totalMoney -= discountLimit;
			}
			discountTotal += remain;
		}
		// Used discount is subtracted from the total, the limit is capped at the result, and both
		// are rounded.
		discountTotal = discountTotal - usingDiscount;//减去已使用的
		discountLimit = (discountLimit > discountTotal)?discountTotal:discountLimit;
		Double[] discountMoneys = {MathUtils.m2(discountTotal,precision),MathUtils.m2(discountLimit,precision)};
		return discountMoneys;
	}
	
	/*==============================取企业库存==============================*/
	private Map<String, Double> getStocks(String supplierId) {
		// A null supplier returns null instead of a map.
		if(supplierId == null) return null;
		return stockService.getQuantityByPartner(supplierId);
	}
	
	/*==============================取新企业库存==============================*/
	private Map<String, Double> getNewStocks(String supplierId,String storagePlace) {
		if(supplierId == null) return null;
		return stockService.getNewQuantityByOrg(supplierId,storagePlace);
	}
	
	/**
	 * 取得品种子类型的折扣比例
	 * 
	 * @param product
	 * @return
	 */
	private Double getProductSubTypeRate(OrderProduct product){
		// Reads the numeric low field of the sub-type's entry in the TCBJ_PRODUCT_SUB_TYPE
		// dictionary. A missing entry, a blank value or unparsable text gives null, so the caller
		// falls back to the contract rate.
		String subType = product.getSubType();
		DictionaryItem item = Cache.getItem("TCBJ_PRODUCT_SUB_TYPE", subType);
		if(item!=null && !StringUtils.isEmpty(item.getLow())){
			try{
			return Double.valueOf(item.getLow().trim());
			}catch(Exception e){
				return null;
			}
		}
		return null;
	}
	
	/*==============================取合同==============================*/
	
	protected Integer getPrecision(String partnerName) {
		// The result is 2 for every partner name except the single exact name checked after the
		// loop, which gives 0.
		Integer precision = 2;

		String[] names = new String[]{"茂名大参林连锁药店有限公司","大参林医药集团股份有限公司","中联","益丰","云南鸿翔一心堂药业（集团）股份有限公司","丰沃达医药物流(湖南)有限公司","大参林医药集团股份有限公司1", "国药控股国大药房有限公司","丰沃达医药物流（湖南）有限公司","郑州大参林连锁药店有限公司", "佛山市顺德区大参林药业有限公司","江门大参林药店有限公司","潍坊百货集团股份有限公司","苏果超市有限公司"};
		for(String name : names){
			if(name.equals(partnerName)){
				precision = 2;
				break;
			}
		}
		if("福建新紫金医药有限公司".equals(partnerName)){
			precision = 0;
		}
		return precision;
	}
	
	//运作模式	取值	举例（订单与合同价16元）
	//按结算比例进货	合同约定结算比例	如合同约定结算比例96%，订单价为：16*96%
	//按价差方式进货	直接填写价差	如合同约定价差1元，订单价为：16+1
	//按批发价加价率的方式进货	直接填写加价率	如合同约定加价率5%，订单价为：16*(1+5%)
	//按批发价进货	填写结算比例和价差	如合同约定结算比例95%价差0.56元，订单价为：16*95%+0.56元
	
	// 订单价按精度四舍五入
	private void calculateProductPrice(PactMain contract, OrderProduct product, PrAdjdetail adjdetail, Integer precision){
		if(contract == null) return;
		/*  结算方式
		 * 		进价：		基准价（未上货台前），成本价（上货台后），批发价（直接送积分后）。
				自动结算：	进价*(结算比例)+结算价差/进价*(结算比例+结算价差)
		 * 
		 * */
		Double basePrice = (product.getPrice() == null) ? 0D : product.getPrice();
		//合同中包含的品牌
		Double settleRate = null;//合同品种折扣
		List<PactBrand> pactBrands = contract.getPactBrand();
		// The first brand entry matching the product's brand with a non-empty rate wins. Otherwise
		// the contract rate applies, and 100 when that is null too.
		for(PactBrand pactBrand : pactBrands){
			if(product.getBrand().equals(pactBrand.getBrand())){
				if(Beans.isEmpty(pactBrand.getSettleRate())){
					continue;
				}
				settleRate = pactBrand.getSettleRate();
				break;
			}
		}
		if(settleRate == null){
			settleRate = contract.getSettleRate() == null ? 100 : contract.getSettleRate();//合同折扣
		}
		
		Double productSubTypeRate = getProductSubTypeRate(product);//品种子类型的基础折扣，有则优先使用
		// A sub-type rate overrides the settle rate; the formula text records both.
		Double rate = productSubTypeRate != null ? productSubTypeRate : settleRate;//该品种公式系数折扣
		if(adjdetail == null){
			// With no adjustment: price = base × rate / 100, rounded. Example: base 16 and rate 96
			// give 15.36.
			product.setPrice(MathUtils.m2(basePrice * rate / 100,precision));
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice,contract.getPactNo(),settleRate,productSubTypeRate).toString());
			return ;
		}
		
		Double price = adjdetail.getPrice();
		Double discount = adjdetail.getDisCount() == null ? 0D : adjdetail.getDisCount();
		Double markup = adjdetail.getMarkUp() == null ? 0D : adjdetail.getMarkUp();
		adjdetail.getNumberFrom();
		adjdetail.getNumberTo();
		
		//CSP罚款保存到产品里
		product.setPenaltyRate(discount);
		
		// A fixed adjustment price is used as is, without rounding.
		if(price != null) {
			product.setPrice(price);
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice,contract.getPactNo(),adjdetail.getId(),price).toString());
		} else {
			//结算价=（基准价*(合同结算比例 + 罚）/100 + 加价）
			Double rtnPrice = MathUtils.m2(basePrice*(rate+discount)/100 + markup , precision);
			product.setPrice(rtnPrice);
			product.setActPrice(product.getPrice());
			product.setPriceFormula(new PriceFormula(basePrice,contract.getPactNo(),settleRate,productSubTypeRate,adjdetail.getId(),discount,markup).toString());
		}
	}
	/**
	 * 计算购入单价(参考标准费用标准)
	 */
	protected void calculateProductPrices(PactMain contract, List<? extends OrderProduct> products,List<PrAdjdetail> adjdetails, Integer precision){
		if(contract == null || products == null) {
			return ;
		}
		// A null adjustment list is treated as empty, so each product is then priced from the
		// contract alone.
		adjdetails = (adjdetails == null ? new ArrayList<PrAdjdetail>() : adjdetails);
		for(OrderProduct product : products) {//本次送货申请的品种
			boolean hasPrAdjdetail = false;
			for(PrAdjdetail detail : adjdetails) {//单价调整单中的品种
				// An adjustment applies only when its applyer is the product's partner and its
				// product id matches. The first match is used.
				if(product.getPartnerId().equals(detail.getApplyerId()) 
						&& product.getId().equals(detail.getProductId())) {
					hasPrAdjdetail = true;
					calculateProductPrice(contract,product,detail,precision);
					break;
				}
			}
			if(!hasPrAdjdetail){
				calculateProductPrice(contract,product,null,precision);
			}
		}
	}
	
	protected void assertProductPrices(OrderApply order,PactMain contract,List<OrderProduct> products,List<PrAdjdetail> adjdetails, Integer precision){
		// Recomputes the contract prices on the product list, so that list must still carry base
		// prices.
		this.calculateProductPrices(contract, products, adjdetails, precision);
		
		for(OrderApplyItem item : order.getOrderApplyItems()){
			if("1".equals(item.getActivityFlag())){
				//活动品种在下面单独检验
				continue;
			}
			for(OrderProduct product : products){
				if(product.getId().equals(item.getProductId())){
					// Prices are compared exactly as doubles, so the submitted price must equal
					// the rounded computed price. A mismatch throws 3007.
					if(product.getPrice().doubleValue() != item.getPrice().doubleValue()){
						throw new AppException("3007",product.getName());
					}
				}
			}
		}
		//检验活动价格
		if(Beans.isNotEmpty(order.getActivityProducts())){
			assertActivityProductPrice(order,contract,products,adjdetails,precision);
		}
	}

	/**
	 * 检验赠品是否赠送正确
	 * @param order
	 * @param contract
	 * @param products
	 * @param adjdetails
	 * 
	 * @param precision
	 */
	protected void assertActivityProductPrice(OrderApply order, PactMain contract, List<OrderProduct> products,List<PrAdjdetail> adjdetails, Integer precision) {
		
		//买就送的活动从RULEJSON中解析赠品价格
		List<Activity> joinActivitys = getJoinActivitysByOrder(order);//取得参与活动
		if(Beans.isEmpty(joinActivitys)){
			return;
		}
		List<Activity>mysyActivity = ActivityPlatformHelper.getMYSYActivity(joinActivitys);
		for(OrderActivityProduct activityProduct : order.getActivityProducts()){
			//下赠品数量为0，不用判断他的价格
			if(activityProduct.getQuantity()==0){
				continue;
			}
			boolean flag = false;
			Double ruleMoney = 0D ;
			for(Activity activity:mysyActivity){
				if(activityProduct.getActivityId().equals(activity.getCode())){
					flag = true;
					// The last element of the rule JSON list holds ruleInfo.rulePrivilege, a list
					// of {rule_productCode, price} entries, and the price is matched by product
					// number. Example: an entry with price "5.5" passes a gift priced 5.5 and
					// rejects 5.0.
					List<Map<String, Object>> zpList = (List<Map<String,Object>>)Jsons.toBean(activity.getRuleJson(), List.class);
					Map<String, Object> map = zpList.get(zpList.size()-1);
					List<Map<String,String>> giftProducts = (List<Map<String,String>>)((Map<String,Object>)map.get("ruleInfo")).get("rulePrivilege");
					for(Map<String,String> giftProduct:giftProducts){
						if(activityProduct.getProductNum().equals(giftProduct.get("rule_productCode").toString())){
							ruleMoney = Double.valueOf(giftProduct.get("price"));
							break;
						}
					}
					break;
				}
			}
			// If no privilege entry matches, ruleMoney stays 0, so any nonzero gift price throws
			// 3007.
			if(flag){
				if(ruleMoney.doubleValue()!=activityProduct.getPrice().doubleValue()){
					throw new AppException("3007",activityProduct.getProductName());
				}
			}else{
				
				// Gifts outside MYSY activities must match the contract price computed for the
				// product.
				for(OrderProduct product : products){
					if(product.getId().equals(activityProduct.getProductId())){
						if(product.getPrice().doubleValue()!=activityProduct.getPrice().doubleValue()){
							throw new AppException("3007",product.getName());
						}
					}
				}
			}
		}
	}
	
	/*==============================取限额数==============================*/
	/**
	 * 计算限额剩余量
	 * 
	 * @param products
	 * @param qys
	 * @param productApplyQuantitys
	 */
	protected void calculateProductLimitQuantitys(List<OrderProduct> products,List<QyAllotRow> qys,Map<String, Double> productApplyQuantitys){
		if(products == null || qys == null || qys.size() == 0){
			return ;
		}
		for(OrderProduct product : products){
            // The partner area comes from the cache and supplies region and district ids for
            // area-level quotas.
            PartnerArea partnerArea = Cache.getPartnerAreaById(product.getPartnerId());
			for(QyAllotRow qy : qys){
                String qyCheckId = "";
                String orderCheckId = "";
                // "area" quotas compare the quota's area id with the partner's region id, and
                // "bigArea" quotas compare the big-area id with the district id. Any other type
                // compares the applyer id with the product's partner id.
                if("area".equals(qy.getQyAllotType())) {
                    qyCheckId = qy.getAreaId();
                    orderCheckId = partnerArea.getRegionId();
                }else if("bigArea".equals(qy.getQyAllotType())) {
                    qyCheckId = qy.getBigAreaId();
                    orderCheckId = partnerArea.getDistrictId();
                }else {
                    qyCheckId = qy.getApplyerId();
                    orderCheckId = product.getPartnerId();
                }
				// Besides the level match, the product id and the quota's applyer must both equal
				// the product's.
				if(product.getId().equals(qy.getProductId()) && product.getPartnerId().equals(qy.getApplyerId()) && orderCheckId.equals(qyCheckId)){
					Double usedQuantity = 0D;//已用数量
					if(productApplyQuantitys != null){
						usedQuantity = productApplyQuantitys.get(product.getId());
					}
					usedQuantity = (usedQuantity == null) ? 0D : usedQuantity.doubleValue();
					// Remaining = quota − already applied, floored at 0. Example: quota 100 and
					// used 30 give 70; used 120 gives 0.
					Double lq = qy.getQuotaNumber() - usedQuantity;//可购数
					lq = (lq.doubleValue() > 0) ? lq.doubleValue() : 0;
					product.setLimitQuantity(lq);
					QyAllot qyAllot = qyAllotService.get(qy.getAllotId());
					// Unless the allot sets showQuantity to "N", the remaining amount is
					// pre-filled as the ordered quantity.
					if(qyAllot != null && !"N".equals(qyAllot.getShowQuantity())){
						product.setQuantity(product.getLimitQuantity());
						product.setActQuantity(product.getLimitQuantity());
					}
					//只取第一条匹配的限额
					break;
				}
			}
		}
	}
	
	/**
	 * 检验限定数量
	 * @param order
	 * @param products
	 */
	protected void assertProductLimitQuantitys(OrderApply order,List<OrderProduct> products){
		// Quantities are summed per product across ordinary items and activity products before the
		// limit check. Example: items of 30 and 20 plus an activity gift of 10 give 60, which
		// fails a limit of 50 with 0010.
		HashMap<String,OrderProduct> orderProductMap =new HashMap<String,OrderProduct>();
		for(OrderApplyItem item : order.getOrderApplyItems()){
			if("1".equals(item.getActivityFlag())){
				continue;
			}			
			OrderProduct orderProduct =new OrderProduct();
			orderProduct.setId(item.getProductId());
			orderProduct.setName(item.getName());
			OrderProduct prev = orderProductMap.get(item.getProductId());
			orderProduct.setQuantity(prev == null ? item.getQuantity() : item.getQuantity() + prev.getQuantity());
			orderProductMap.put(item.getProductId(), orderProduct);
		}
		for(OrderActivityProduct item : order.getActivityProducts()){
			OrderProduct orderProduct =orderProductMap.get(item.getProductId());
			if(Beans.isEmpty(orderProduct)){
				orderProduct =new OrderProduct();
			}
			// An activity product adds to any quantity already collected from ordinary items for
			// the same product.
			Double limitQuantity = Beans.isEmpty(orderProduct.getQuantity())?0d:orderProduct.getQuantity();
			orderProduct.setId(item.getProductId());
			orderProduct.setName(item.getProductName());
			orderProduct.setQuantity(item.getQuantity()+limitQuantity);
			orderProductMap.put(item.getProductId(), orderProduct);
		}
		for(Map.Entry<String, OrderProduct> orderProduct:orderProductMap.entrySet()){
			// Products absent from the product list are not checked.
			for(OrderProduct product : products){
				if(product.getId().equals(orderProduct.getKey())){
					if( product.getLimitQuantity() < orderProduct.getValue().getQuantity()){						
						throw new AppException("0010",product.getName()+"超过限购数量："+product.getLimitQuantity());
					}
				}
			}
		}
	}
	
	/**
	 * 检验订单中品种是否超出可退货量
	 * 
	 * @param order
	 * @param products
	 * @return
	 */
	protected void assertRtnOrderQuantitys(OrderApply order,List<OrderProduct> products){
		// Each item's quantity must not exceed the product's remainQuantity, as set by
		// calculateRtnProductStocks; otherwise 3016 is thrown.
		for(OrderApplyItem item : order.getOrderApplyItems()){
			for(OrderProduct product : products){
				if(product.getId().equals(item.getProductId())){
					if(product.getRemainQuantity() < item.getQuantity()){
						throw new AppException("3016",product.getName());
					}
				}
			}
		}
	}
	
	protected void assertOrderMinUnit(OrderApply order,List<OrderProduct> products,List<QyAllotRow> qyAllotRows,Customer customer){
		// Only products that appear in a quota row are checked for pack multiples, and each row is
		// checked separately, not summed.
		Set<String> qyAllotProducts = new HashSet<String>();
		for(QyAllotRow qyAllotRow:qyAllotRows){
			qyAllotProducts.add(qyAllotRow.getProductId());
		}
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		order.getOrderApplyItems();
		for(OrderApplyItem item : order.getOrderApplyItems()){
			if(qyAllotProducts.contains(item.getProductId())){
				assertMinUnit(productMap.get(item.getProductId()),item.getQuantity(),customer);
			}
		}
		for(OrderActivityProduct item : order.getActivityProducts()){
			if(qyAllotProducts.contains(item.getProductId())){
				assertMinUnit(productMap.get(item.getProductId()),item.getQuantity(),customer);
			}
		}
	}
	
	protected void assertMinUnit(OrderProduct orderProduct,Double quantity,Customer customer){

		boolean assertFlg = false;
		
		//产品控制包装
		if("PRODUCT".equals(orderProduct.getProductType())){
			if("Y".equals(customer.getPackCtrlFlg())){
				assertFlg = true;
			}
		}
		//非产品控制最小包装数
		else{
			if("Y".equals(customer.getZxbzsFlg())){
				assertFlg = true;
			}
		}
		if(assertFlg == true){
			// Example: with a minimum unit of 12, a quantity of 30 leaves 6 and throws 0010, while
			// 36 passes.
			if(quantity%orderProduct.getMinUnit()!=0){
				throw new AppException("0010",orderProduct.getName()+":数量必须是包装数的整数倍");
			}
		}
	}
	
	/*==============================计算品种库存==============================*/
	private Map<String,Double> getOrderProductQuantity(OrderApply order){
		Map<String,Double> orderProductQuantitys =new HashMap<String,Double>();
		if(order==null || order.getOrderApplyItems()==null ){
			return  orderProductQuantitys;
		}
		for(OrderApplyItem item : order.getOrderApplyItems()){
			String productId=item.getProductId();
			Double quantity=item.getActPrice();
			if(quantity==null || quantity<=0)
				continue;
			orderProductQuantitys.put(productId, quantity);
		}
		return orderProductQuantitys;
	}
	
	/**
	 * 检验库存警戒值
	 * 
	 * @param order
	 * @return
	 */
	protected void assertProductIsOverRepository(OrderApply order){
		// Uses the applyer's own stock and per-product maximum limits. Products with a special
		// exception rule skip the check.
		Map<String,Double> stockProductQuantitys= stockService.getQuantityByPartner(order.getApplyerId());
		Map<String,Double> stockProductMaxLimits= productService.getParnterProductMaxLimits(order.getApplyerId());
		Map<String,ProductPartnerRule> extProduct = specialRuleService.getExcProductMapByPartnerId(order.getApplyerId());
		if(order==null || order.getOrderApplyItems()==null )
			return ;
		for(OrderApplyItem item : order.getOrderApplyItems()){
			String productId=item.getProductId();
			Double quantity=item.getActQuantity();
			if(quantity==null || quantity<=0)
				continue;
			
			if(Beans.isNotEmpty(extProduct.get(productId))) continue;
			Double stockProductQuantity=stockProductQuantitys.get(productId);
			Double stockProductMaxLimit=stockProductMaxLimits.get(productId);
			stockProductQuantity=(stockProductQuantity==null)?0D:stockProductQuantity;
			// Products without a maximum limit pass. Example: stock 40, order 70 and limit 100
			// give 110, which throws 0010.
			if(stockProductMaxLimit!=null && MathUtils.add(quantity, stockProductQuantity)>stockProductMaxLimit ){
				String error=item.getProductName()+"采购数量："+quantity+",库存现有数量："+stockProductQuantity+",库存上限数量："+stockProductMaxLimit+",采购数量+库存现有量 必须<=库存上线数量";
				throw new AppException("0010",error);
			}
		}
	}
	
	/*==========================创建退货用的订单==============================*/
	/**
	 * 计算退货金额
	 * 
	 * @param order
	 */
	protected void calculateRtnOrderMoney(OrderApply order,PactMain contract, Double contractTotalMoney, Double contractFreeMoney,Integer precision){
		// A missing free-return rate means 0, and a missing over-quota rate means 100%.
		Double fullyRate = contract.getReturnsFreeQuota() == null ? 0D :contract.getReturnsFreeQuota();//满量额
		Double remainRate = contract.getOvertopMoneyQuota() == null ? 100D:contract.getOvertopMoneyQuota();//超利额
		Double totalMoney = order.getTotalMoney();//本次退货金额
		// Free-return room = contract order money × rate / 100 − already free-returned money,
		// capped at this return's total and floored at 0. Example: 10000 × 5% − 200 = 300.
		Double fullyMoney = contractTotalMoney * fullyRate / 100 - contractFreeMoney;
		
		fullyMoney = fullyMoney.doubleValue() > totalMoney.doubleValue() ? totalMoney : fullyMoney;//超过总额则取总额为满量退
		fullyMoney = (fullyMoney.doubleValue() < 0)?0D:fullyMoney.doubleValue();
		// The part above the free room is refunded at the over-quota rate. Example: return 500
		// with room 300 leaves 200, which at 80% gives 160, for a refund of 460.
		Double retunsOvertopMoney = MathUtils.m2((totalMoney - fullyMoney) * remainRate / 100,precision);
		Double retunsMoney = MathUtils.m2(fullyMoney + retunsOvertopMoney,precision);
		
		order.setRetunsFullyMoney(fullyMoney);
		order.setRetunsOvertopMoney(retunsOvertopMoney);
		order.setReturnedMoney(retunsMoney);
	}
	
	/**
	 * 计算品种库存
	 * 
	 * @param orderProducts 品种
	 * @param supplierId 供货商
	 * @param extendId 排除的订单
	 * @return
	 */
	protected void calculateProductStocks(List<? extends OrderProduct> orderProducts, String supplierId, String extendId, String isShow){
		// Uses no storage place filter.
		calculateProductStocks_new(orderProducts,supplierId,extendId,isShow,null);
	}

	/**
	 * 计算品种库存
	 * @param orderProducts 品种
	 * @param supplierId 供货商
	 * @param extendId 排除的订单
	 * @return
	 */
	public void calculateProductStocks_new(List<? extends OrderProduct> orderProducts,String supplierId,String extendId,String isShow,String storagePlace){
		Partner supplier = partnerService.getSimplePartner(supplierId);
		Map<String, Double> applyedQuantitys = null;
		// Organisation suppliers and dealer suppliers use different queries for quantities already
		// applied by other orders (extendId is excluded).
		if(supplier.isOrg()){//是否是企业
			applyedQuantitys = service.findProductApplyedQuantitysForOrg(supplierId, extendId,storagePlace);
		} else {//是否是经销商
			applyedQuantitys = service.findProductApplyedQuantitys(supplierId, extendId,storagePlace);
		}
		//积分总库存
		Map<String, Double> scoreMap = scoreService.findProductGiftQuantity(supplierId,storagePlace);
		//企业库存
		Map<String, Double> easMap = getNewStocks(supplierId,storagePlace);
		
		calculateProductStocks(orderProducts, isShow, applyedQuantitys, scoreMap, easMap);
	}

	/**
	 * 计算品种库存
	 */
	private void calculateProductStocks(List<? extends OrderProduct> orderProducts,String isShow,
			Map<String,Double> applyedQuantitys,Map<String,Double> scoreMap,Map<String,Double> easMap){
		
		for(OrderProduct orderProduct : orderProducts) {
			String productId = orderProduct.getId();
			Double applyedQuantity = (applyedQuantitys.get(productId) == null) ? 0D : applyedQuantitys.get(productId);
			Double scoreQuantity = (scoreMap.get(productId) == null) ? 0D : scoreMap.get(productId);
			Double quantity = (easMap.get(orderProduct.getNo()) == null) ? 0D : easMap.get(orderProduct.getNo());
			// Remaining = stock − applied − reserved for score gifts, and it may be negative.
			// Example: 100 − 30 − 10 = 60.
			quantity = quantity - applyedQuantity - scoreQuantity;
			orderProduct.setRemainQuantity(quantity);
			//库存判断必须放在下面
			if("Y".equals(isShow)){ //展示库存数量
				if("N".equals(orderProduct.getDisplayStock())) {//库存展示方式(N为不显示)
					orderProduct.setRemainQuantityView("0");
				}else {
					orderProduct.setRemainQuantityView(quantity.toString());
				}
			} else {
				//不展示数量时只显示有或无
				if(quantity <= 0 || "N".equals(orderProduct.getDisplayStock())){
					//如果库存展示方式为N则表示无库存
					orderProduct.setRemainQuantityView("无");
				}else{
					orderProduct.setRemainQuantityView("有");
				}
			}
		}
	}
	
	/**
	 * 计算品种退货库存
	 * 
	 * @param orderProducts 品种
	 * @param applyerId 经销商
	 * @param extendId 排除的订单
	 * @return
	 */
	protected void calculateRtnProductStocks(List<OrderProduct> orderProducts,String applyerId,String extendId){
		// Returnable quantity = the applyer's own stock minus quantities in other pending return
		// orders.
		Map<String,Double> applyedQuantitys = service.findRtnProductApplyedQuantitys(applyerId,extendId);
		Map<String,Double> stocks = getStocks(applyerId);
		for(OrderProduct orderProduct : orderProducts){
			String productId = orderProduct.getId();
			Double applyedQuantity = applyedQuantitys.get(productId);
			Double quantity = stocks.get(productId);
			quantity = (quantity == null)?0D:quantity;
			quantity = (applyedQuantity == null)?quantity:quantity-applyedQuantity;
			orderProduct.setRemainQuantity(quantity);
		}
	}
	
	protected Double calculateContractOrdersMoney(String applyerId,String contractNo){
		return service.getContractOrdersMoney(applyerId, contractNo);
	}
	
	protected Double calculateContractRtnOrdersFullyMoney(String applyerId,String contractNo,String extendId){
		return service.getContractRtnOrdersFullyMoney(applyerId,contractNo,extendId);
	}
	
	protected List<OrderProduct> getProducts(String applyerId, String supplierId){
		return getProducts(applyerId, supplierId, true);
	}
	
	/**
	 * Each row from the product service is an Object[] pair {Product, PartnerProductREL} that is
	 * merged into one OrderProduct.
	 */
	protected List<OrderProduct> getProducts(String applyerId, String supplierId, boolean effective){
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		List<Object> products = productService.getPartnerProducts(applyerId, supplierId, effective);
		for(Object ps : products){
			Product p = (Product)((Object[])ps)[0];
			PartnerProductREL pd = (PartnerProductREL)((Object[])ps)[1];
			OrderProduct orderProduct = new OrderProduct(p, pd);
			orderProducts.add(orderProduct);
		}
		return orderProducts;
	}
	
	protected List<OrderProduct> getProducts(OrderApply orderApply){
		// Builds one product per saved item, including activity and score items.
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		for(OrderApplyItem item : items){
			OrderProduct product = new OrderProduct(orderApply.getApplyerId(),item);
			orderProducts.add(product);
		}
		return orderProducts;
	}

	/**
	 * 把活动临时选择的品种排除掉
	 * @param orderApply
	 * @return
	 */
	protected List<OrderProduct> getProductsExcludeActivity(OrderApply orderApply){
		List<OrderApplyItem> items = orderApply.getOrderApplyItems();
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		for(OrderApplyItem item : items){
			// Drops only activity items (flag "1"); score items are kept.
			if("1".equals(item.getActivityFlag()))continue;
			OrderProduct product = new OrderProduct(orderApply.getApplyerId(),item);
			orderProducts.add(product);
		}
		return orderProducts;
	}

	/**
	 * 取得经销商在供货商下的客户信息
	 * @param applyerId
	 * @param supplierId
	 */
	protected Customer _getCustomer(String applyerId, String supplierId){
		// The client service takes the supplier id first and the applyer id second.
		return clientService.getCustomer(supplierId, applyerId);
	}
	
	protected List<Customer> getCustomers(String supplierId){
		return clientService.findPartnerApplys(supplierId);
	}
	
	/*====================断言异常==========================*/
	protected void assertOrderApplyData(OrderApply order){
		// Rejects an order whose total quantity, as set by calculateOrderMoney, is zero or less
		// (3065).
		if(order.getQuantity()<=0){
			throw new AppException("3065");
		}
	}
	
	/**
	 * 检验订单是否存在
	 * 
	 * @param order
	 */
	protected void assertOrderExist(OrderApply order) {
		if(order == null) {
			// 订单数据不存在
			throw new AppException("3001");
		}
	}
	
	/**
	 * 断言订单能够签收 提交
	 * @param order
	 */
	protected void assertOrderCanApply(OrderApply order) {
		// Submission is allowed only from draft or approveNoPass; any other state throws 3029.
		if(!order.getState().equals(TCBJEnum.AuditState.draft.getValue())
				&&!order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			// 当前订单状态已审核通过。
			throw new AppException("3029");
		}
	}
	
	/**
	 * 断言订单能够审核
	 * @param order
	 */
	protected void assertOrderCanApprove(OrderApply order) {
		// Approval is allowed only in the approve state (3028).
		if(!order.getState().equals(TCBJEnum.AuditState.approve.getValue())) {
			//订单不是送审状态不能审核
			throw new AppException("3028");
		}
	}
	
	/**
	 * 检验订单是否为草稿
	 * 
	 * @param order
	 */
	protected void assertOrderIsDraft(OrderApply order) {
		// Draft and cspapproveNoPass both count as editable here; any other state throws 3002.
		if(!order.getState().equals(TCBJEnum.AuditState.draft.getValue())
				&&!order.getState().equals(TCBJEnum.AuditState.cspapproveNoPass.getValue())) {
			// 订单不是草稿状态。
			throw new AppException("3002");
		}
	}
	
	/** 检查订单是否审核未通过 
	 * @param order */
	protected void assertOrderIsApproveNotPass(OrderApply order) {
		// Shares code 3002 with assertOrderIsDraft.
		if (!order.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
			throw new AppException("3002");
		}
	}
	
	/**
	 * 检验订单是否是我创建的
	 * 
	 * @param order
	 * @param me
	 */
	protected void assertOrderCreatedByMe(OrderApply order,Employee me) {
		// Compares the creator id with the current employee's id (3003).
		if(!order.getCreatorId().equals(me.getId())) {
			// 要查看的订单不是由您创建
			throw new AppException("3003");
		}
	}
	
	/**
	 * 检验订单是否属于我的经销商
	 * 
	 * @param order
	 * @param me
	 */
	protected void assertOrderBelongMyPartner(OrderApply order, Employee me) {
		// The order's applyer must be the employee's current partner (3004).
		if(!order.getApplyerId().equals(me.getCurrentPartner().getId())) {
			// 要查看的订单不是您所属的经销商
			throw new AppException("3004");
		}
	}
	
	/**
	 * 检验订单是否属于我的供货商
	 * 
	 * @param order
	 * @param me
	 */
	protected void assertOrderBelongMySupplier(OrderApply order, Employee me) {
		// The order's supplier must be the employee's current partner (3005).
		if(!order.getSupplierId().equals(me.getCurrentPartner().getId())) {
			// 要查看的订单不是您所属的供货商
			throw new AppException("3005");
		}
	}
	
	/**
	 * 检验经销商是否有效
	 * 
	 * @param applyerId
	 * @return
	 */
	protected void assertApplyerIsValid(String applyerId) {
		// The applyer must exist (3030) and have a client application number. Without one it
		// counts as a prospect and 3031 is thrown.
		Partner applyer = partnerService.getSimplePartner(applyerId);
		if(applyer == null) {
			// 经销商不存在
			throw new AppException("3030");
		}
		if(StringUtils.isEmpty(applyer.getClientAppNo())) {
			// 经销商还是潜在客户
			throw new AppException("3031");
		}
	}
	
	/**
	 * 取得本次订单参与的活动
	 * @param order
	 * @return
	 */
	protected List<Activity> getJoinActivitysByOrder(OrderApply order){
		List<String> activityId = new ArrayList<String>();
		for(OrderActivityInfo activityInfo:order.getActivitys()){
			// Any chooseFlag other than "0", null included, counts as joined.
			if(!"0".equals(activityInfo.getChooseFlag())){
				activityId.add(activityInfo.getActivityId());
			}
		}
		return ActivityPlatformHelper.getActivity(activityId);
	}
	
	/**
	 * 去除没有分配的产品
	 * @param orderApply
	 * @param products
	 */
	protected void removeNoAllotProduct(OrderApply orderApply,List<OrderProduct> products){
		// Removes order lines whose product is not in the current allotted list, changing the
		// order's lists in place.
		Map<String,OrderProduct> productMap = new HashMap<String,OrderProduct>();
		for(OrderProduct product : products){
			productMap.put(product.getId(), product);
		}
		//去除普通订单中存在而当前分配列表中没有的产品
		if(Beans.isNotEmpty(orderApply.getOrderApplyItems())){
			// Removal goes through the iterator so the list can shrink during the loop.
			for(Iterator<OrderApplyItem> itemsIterator = orderApply.getOrderApplyItems().iterator();itemsIterator.hasNext();){
				OrderApplyItem applyItem = itemsIterator.next();
				if(Beans.isEmpty(productMap.get(applyItem.getProductId()))){
					itemsIterator.remove();
				}
			}
		}
		//去除活动中存在而当前分配列表中没有的产品
		if(Beans.isNotEmpty(orderApply.getActivityProducts())){
			for(Iterator<OrderActivityProduct> activityProductIterator = orderApply.getActivityProducts().iterator();activityProductIterator.hasNext();){
				OrderActivityProduct product = activityProductIterator.next();
				if(Beans.isEmpty(productMap.get(product.getProductId()))){
					activityProductIterator.remove();
				}
			}
		}
	}

	/**
	 * 取赠品公共池额度并放到model中
	 * @param model
	 * @param orderApply
	 * @param contract
	 * @param customer
	 */
	protected void setFreeGiftPoolMoney(Model model, OrderApply orderApply, PactMain contract, Customer customer){
        // The stored pool amount for this order id replaces whatever freeGiftPoolMoney the order
        // held.
        Double amount = orderPublicPoolService.getOrderPublicPool(orderApply.getId());
        orderApply.setFreeGiftPoolMoney(amount);

		// Pool figures [total, earned, usable] are added to the model only when the contract's
		// public pool switch is "Y".
		if("Y".equals(contract.getPublicPoolSwitch())) {
            Double[] rtns = getFreeGiftPoolMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
            model.addAttribute("freeGiftPoolMoneys", rtns);
        }
	}
}
