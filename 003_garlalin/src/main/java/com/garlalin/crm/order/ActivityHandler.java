/*
 * Static helpers that handle promotional activities on an order application. view, edit and submit
 * ask ProcessorFactory for a processor that matches the order state, load it through chained
 * setters and run it. getActivityProducts sends the order's plain product lines and activity ids
 * to the activity platform, refreshes each activity's usable amount and builds gift-product rows
 * priced from the partner catalogue. synchronizeActivity runs that same pipeline on the platform's
 * current activity list. validateActivityProduct, validateActivity and checkOrderCanUnapprove
 * enforce gift limits, activity freshness and the unapprove rule.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerActivityInfo;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.ui.Model;

public class ActivityHandler {

	public static void view(OrderApply orderApp, String state, List<OrderProduct> allProducts, Employee employee, Model model, Boolean isViewAll) {
		// The processor is chosen by order state, and every setter runs before doView so the
		// processor has the order, products, employee and model when it runs.
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(state);
		processor.setAllProducts(allProducts).setCurrentEmployee(employee)
				.setModel(model).setOrderApply(orderApp).setOrderState(state).setViewAll(isViewAll);
		processor.doView();
	}

	public static void edit(OrderApply orderApp, String state, List<OrderProduct> allProducts, Employee employee, Model model, Boolean isViewAll) {
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(state);
		processor.setAllProducts(allProducts).setCurrentEmployee(employee)
				.setModel(model).setOrderApply(orderApp).setOrderState(state).setViewAll(isViewAll);
		processor.doEdit();
	}

	/**
	 * Same as the full edit, with isViewAll fixed to TRUE.
	 */
	public static void edit(OrderApply orderApp, String state, List<OrderProduct> allProducts, Employee employee, Model model) {
		edit(orderApp, state, allProducts, employee, model, Boolean.TRUE);
	}

	public static void submit(OrderApply orderApp, String state) {
		// Only the order and its state are set for submit; no products, employee or model are
		// passed.
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(state);
		processor.setOrderApply(orderApp).setOrderState(state);
		processor.doSubmit();
	}

	/**
	 * Each row from getPartnerProductsByProductNos is an Object[] holding a Product at index 0 and
	 * its PartnerProductREL at index 1. Rows are keyed by product number, so a repeated number
	 * keeps the last row.
	 */
	private static Map<String, OrderProduct> getProducts(String partnerId,
			String supplierId, List<String> productNos) {
		Map<String, OrderProduct> orderProducts = new HashMap<String, OrderProduct>();
		ProductService productService = ApplicationContextUtils.getContext().getBean(ProductService.class);
		List<Object> products = productService.getPartnerProductsByProductNos(partnerId, supplierId, true, productNos);
		for (Object ps : products) {
			Product p = (Product) ((Object[]) ps)[0];
			PartnerProductREL pd = (PartnerProductREL) ((Object[]) ps)[1];
			OrderProduct orderProduct = new OrderProduct(p, pd);
			orderProducts.put(orderProduct.getNo(), orderProduct);
		}
		return orderProducts;
	}

	/**
	 * Returns the order's own activity list, updated in place, under "activityInfo" and the built
	 * gift rows under "activityProduct". If the platform returns nothing, the gift list is empty.
	 */
	public static Map<String, Object> getActivityProducts(OrderApply orderApp) {
		List<String> ruleAIds = new ArrayList<String>();
		// Keyed by activity id; if an id repeats, the later info wins.
		Map<String, OrderActivityInfo> oaiMap = new HashMap<String, OrderActivityInfo>();
		for (OrderActivityInfo info : orderApp.getActivitys()) {
			ruleAIds.add(info.getActivityId());
			oaiMap.put(info.getActivityId(), info);
		}
		// 只取普通产品行；非草稿单按实际数量计算
		List<OrderApplyItem> orderApplyItem = new ArrayList<OrderApplyItem>();
		for (OrderApplyItem item : orderApp.getOrderApplyItems()) {
			if ("PRODUCT".equals(item.getProductType())) {
				// Each product line is copied, so replacing the quantity with the actual quantity
				// on non-draft orders leaves the order's own items untouched.
				OrderApplyItem itemTemp = new OrderApplyItem();
				Beans.copy(itemTemp, item);
				if (!TCBJEnum.AuditState.draft.getValue().equals(orderApp.getState())) {
					itemTemp.setQuantity(itemTemp.getActQuantity());
				}
				orderApplyItem.add(itemTemp);
			}
		}
		List<Map<String, Object>> result  =  ActivityPlatformHelper.getActivityItemFromPlatForm(orderApplyItem,
				ruleAIds, orderApp.getApplyerId());
		List<String> productNos = new ArrayList<String>();
		List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();
		if (Beans.isNotEmpty(result)) {
			ActivityInfoService as = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
			// Partner history totals and tracks are fetched by applyer code and keyed by activity
			// id; calculateAmount uses them.
			Map<String, PartnerActivityInfo> totals = as.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApp.getApplyerId()).getApplyerCode(),
					ruleAIds);
			Map<String, List<PartnerActivityTrack>> trackMap = as.findPartnerActivityTrackMap(Cache.getApplyer(orderApp.getApplyerId()).getApplyerCode(),
					ruleAIds);	
			for (Map<String, Object> map : result) {
				// An activity the platform returns but the order lacks gets a fresh info object,
				// which is never added to the returned list.
				OrderActivityInfo oai = oaiMap.get(map.get("activityCode").toString());
				if(oai == null){
					oai = new OrderActivityInfo();
				}
				//单位、计算方式
				oai.setCalType(Beans.isEmpty(map.get("giftType"))?"":map.get("giftType").toString());
				oai.setUnit(Beans.isEmpty(map.get("giftType"))?"":map.get("giftType").toString());
				// 从外围获取可返额
				oai.setCurrentCount(Beans.isEmpty(map.get("returnValue"))?0:Double.valueOf(map.get("returnValue").toString()));  
				// The final argument is false. The boolean result tells whether the activity still
				// has anything usable.
				boolean hasCanUse = AbstractActivityProcessor.calculateAmount(orderApp, oai, totals, trackMap, false);  
				if ("1".equals(oai.getChooseFlag())) { 
					// A chosen activity with nothing usable is switched back to unchosen, and none
					// of its gifts are offered.
					if(!hasCanUse) {
						oai.setChooseFlag("0");
						continue;
					}
					// giftProduct is a list of maps, each naming a product through
					// rule_productCode.
					List<Map<String, String>> productIds = Beans.isEmpty(map.get("giftProduct")) ? new ArrayList<Map<String, String>>() 
							: (List<Map<String, String>>) map.get("giftProduct");
					// 如果是满赠 产品查接口
					if(Beans.isEmpty(productIds)) {
						if(!hasCanUse) { 
							oai.setChooseFlag("0");
							continue;
						}
						// When the rule lists no gift products, the platform is asked for the
						// activity's products by activity id.
						Map<String, List<String>> noRuleProduct = 
								ActivityPlatformHelper.getActivityItemFromPlatFormNoRule(oai.getActivityId());
						List<String> pIds = noRuleProduct.get(oai.getActivityId());
						if (Beans.isNotEmpty(pIds)) {
							for (String pId : pIds) {
								ActivityOrderProduct aop = new ActivityOrderProduct();
								aop.setActivityId(oai.getActivityId());
								aop.setActivityName(oai.getActivityName());
								aop.setNo(pId);
								aop.setPartnerId(orderApp.getApplyerId());
								aops.add(aop);
								productNos.add(pId);
							}
						}
					}
					// Rule-listed gifts take the activity code and name from the platform row
					// rather than from the order info.
					for (Map<String, String> pId : productIds) {
						ActivityOrderProduct aop = new ActivityOrderProduct();
						aop.setActivityId(map.get("activityCode").toString());
						aop.setActivityName(map.get("activityName").toString());
						aop.setNo(pId.get("rule_productCode").toString());
						aop.setPartnerId(orderApp.getApplyerId());
						aops.add(aop);
						productNos.add(aop.getNo());
					}						
				}
				
			}

			// All collected product numbers are looked up in one catalogue query, then copied into
			// their gift rows.
			Map<String, OrderProduct> products = getProducts(orderApp
					.getApplyerId(), orderApp.getSupplierId(), productNos);
			for (ActivityOrderProduct aop : aops) {
				OrderProduct product = products.get(aop.getNo());
				Beans.copy(aop, product);
				Activity activity = ActivityPlatformHelper.getActivity(aop
						.getActivityId());
				List<Map<String, Object>> activityRule = (List<Map<String, Object>>) Jsons
						.toBean(activity.getRuleJson(), List.class);
				// Only the last entry of the activity's rule JSON list supplies droolsRuleCode and
				// ruleInfo.
				String droolsRuleCode = (String) activityRule.get(
						activityRule.size() - 1).get("droolsRuleCode");
				Map<String, Object> ruleInfo = (Map<String, Object>) activityRule
						.get(activityRule.size() - 1).get("ruleInfo");
				List<Map<String, String>> rulePrivilege = (List<Map<String, String>>) ruleInfo
						.get("rulePrivilege");
				// For RULE003 the first rulePrivilege entry with a matching product code sets both
				// the rule price and the selling price. For example, a price of "5" makes both
				// 5.0.
				if ("RULE003".equals(droolsRuleCode)) {
					for (Map<String, String> rp : rulePrivilege) {
						if (rp.get("rule_productCode").equals(aop.getNo())) {
							aop.setActivityRulePrice(Double.valueOf(rp.get(
									"price").toString()));
							aop.setPrice(aop.getActivityRulePrice());
							break;
						}
					}
				}
				aop.setActivityType(activity.getType());
			}				
		}			

		Map<String, Object> rtn = new HashMap<String, Object>();
		rtn.put("activityInfo", orderApp.getActivitys());
		rtn.put("activityProduct", aops);

		return rtn;
	}

	/**
	 * For each activity not marked "0", sums its gift products that have a quantity. With unit
	 * "mon" a product adds quantity times price (3 × 20.0 adds 60.0); otherwise it adds the
	 * quantity alone. Only activities marked "1" are checked against the limit.
	 */
	public static void validateActivityProduct(OrderApply orderApp) {
		//如果该申请单的产品中，有赠品
		//判断赠品是否超过可使用数量
		List<OrderActivityInfo> activitys = orderApp.getActivitys();
		if(Beans.isNotEmpty(activitys)){
			List<OrderActivityProduct> activityProducts = orderApp.getActivityProducts();
			for(OrderActivityInfo info:activitys){
				if("0".equals(info.getChooseFlag())) continue;
				Double currentTotal = 0d;
				for(OrderActivityProduct product:activityProducts){
					if (info.getActivityId().equals(product.getActivityId())) {
						if(Beans.isEmpty(product.getQuantity())){
							continue;
						}
						if("mon".equals(info.getUnit())){
							currentTotal+=product.getQuantity()*product.getPrice();
						}else{
							currentTotal+=product.getQuantity();
						}
					}
				}
				if("1".equals(info.getChooseFlag())){
					// When DateUtils.compare(now, endDate) is true the limit is totalCanUse.
					// Otherwise currentCount is taken off first, so totalCanUse 100 and
					// currentCount 30 allow at most 70.
					boolean isvalid = DateUtils.compare(new Date(), info.getEndDate());
					if(isvalid && currentTotal>info.getTotalCanUse()){
						throw new AppException("0010", "赠品订购数量超过当前可用数量");
					}else if(!isvalid && currentTotal>info.getTotalCanUse()-info.getCurrentCount()){
						throw new AppException("0010", "赠品订购数量超过当前可用数量");
					}
				}
			}
		}
	}

	/**
	 * 验证活动是否过期
	 * 验证活动参数的变更：
	 * 未选择的再次选择时候，前台会直接从活动平台去拉取，不走此处，
	 * 已选择的，如果活动内容发生变更，不能发布订单
	 * @param orderApp
	 */
	public static boolean validateActivity(OrderApply orderApp) {
		// Returns false at the first order activity that the platform no longer lists or that the
		// platform updated after the order stored it. With no activities, it returns true.
		List<OrderActivityInfo> orderActivity = orderApp.getActivitys();
		if(Beans.isNotEmpty(orderActivity)){
			Map<String,OrderActivityInfo> activityMap = getActivityMapFromPlatform(orderApp.getApplyerId());
			for(OrderActivityInfo info:orderActivity){
				if(Beans.isEmpty(activityMap.get(info.getActivityId()))) { //活动更新，当前的活动失效
			   		return false;
			   	}else{
			   		if(activityMap.get(info.getActivityId()).getLastUpdateTime().getTime()> //活动内容更新
					   		info.getLastUpdateTime().getTime()){
					   		return false;
					   	}
			   	}
			}
		}else return true;
		return true;
	}
	
	/** 按活动ID索引活动平台上的活动 */
	private static Map<String,OrderActivityInfo> getActivityMapFromPlatform(String pId){
		// An empty or missing platform list gives an empty map, which makes validateActivity
		// reject any order that carries activities.
		Map<String,Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(pId);
		List<OrderActivityInfo> activityList = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
		Map<String,OrderActivityInfo> map = new HashMap<String, OrderActivityInfo>();
		if(Beans.isNotEmpty(activityList)){
			for(OrderActivityInfo info:activityList){
				map.put(info.getActivityId(), info); 
			}
			return map;
		}
		return map;
	}

	/**
	 * 和活动中心进行活动数据的同步
	 * @param orderApp
	 * @return
	 */
	public static Map<String, Object> synchronizeActivity(OrderApply orderApp) {
		ActivityInfoService activityService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
		List<OrderActivityInfo> orderActivityList = orderApp.getActivitys();
		Map<String,Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApp.getApplyerId()); 
		List<OrderActivityInfo> activityList = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
		Map<String,OrderActivityInfo> orderActivityMap = new HashMap<String,OrderActivityInfo>();
	
		if(Beans.isNotEmpty(orderActivityList)){
			for(OrderActivityInfo info:orderActivityList){
				orderActivityMap.put(info.getActivityId(), info);
			}
		}
		
		// Activities already on the order keep their stored total and choice. New ones take the
		// partner's historical total when one exists.
		for(OrderActivityInfo info:activityList){
			OrderActivityInfo orderActivity = orderActivityMap.get(info.getActivityId());
			if(Beans.isNotEmpty(orderActivity)){
				// 沿用订单中已有的累计值和选择状态
				info.setTotal(orderActivity.getTotal());
				info.setChooseFlag(orderActivity.getChooseFlag());
			}else{
				List<String> aId = new ArrayList<String>();
				aId.add(info.getActivityId());
				Map<String, PartnerActivityInfo> total = activityService
						.findTotalHistoryCountByPartnerIdAndAids(Cache
								.getApplyer(orderApp.getApplyerId())
								.getApplyerCode(), aId);
				PartnerActivityInfo painfo = total.get(info.getActivityId());
				if(Beans.isNotEmpty(painfo)){
					info.setTotal(painfo.getTotalCount());
				}
			}
		}
		
		//更新活动赠品
		//去掉所有的赠品
		//将外围数据重新计算赠品
		List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
		// Lines flagged "1" for activity are dropped, so getActivityProducts rebuilds every gift
		// from the platform data.
		for(OrderApplyItem item:orderApp.getOrderApplyItems()){
			if(!"1".equals(item.getActivityFlag())){
				items.add(item);
			}
		}
		// A reduced copy carries the platform activity list and the non-gift lines, so the
		// recalculation does not touch the caller's order.
		OrderApply order = new OrderApply();
		order.setId(orderApp.getId());
		order.setApplyerId(orderApp.getApplyerId());
		order.setSupplierId(orderApp.getSupplierId());
		order.setState(orderApp.getState());
		order.setActivitys(activityList);
		order.setOrderApplyItems(items);
		Map<String,Object> result = getActivityProducts(order);
		/**
		 * 更新活动中的信息
		 */
		List<OrderActivityInfo> newActivityList = (List<OrderActivityInfo>) result.get("activityInfo");//接口获取到的数据
		Map<String,OrderActivityInfo> newActivityMap = new HashMap<String,OrderActivityInfo>();
		// This is the same platform list that was passed in, now updated by getActivityProducts.
		for(OrderActivityInfo info:newActivityList){
			newActivityMap.put(info.getActivityId(), info);
		}
		
		// Every activity stored on the order loses its gift rows if the platform dropped it. If
		// the platform updated it after the order was saved, it also loses its gift rows and is
		// reset to unchosen.
		for(OrderActivityInfo info:orderActivityList){
			OrderActivityInfo newActivity = newActivityMap.get(info.getActivityId());
			if(Beans.isEmpty(newActivity)){
				//说明当前的活动已经失效
				List<ActivityOrderProduct> aops = (List<ActivityOrderProduct>) result.get("activityProduct");
				if(Beans.isNotEmpty(aops)){
					Iterator<ActivityOrderProduct> iter = aops.iterator();
					while(iter.hasNext()){
						ActivityOrderProduct p = iter.next();
						if(p.getActivityId().equals(info.getActivityId())){
							iter.remove();
						}
					}
				}
			}else{
				// 活动在订单保存后有更新
				if(newActivity.getLastUpdateTime().getTime()>info.getLastUpdateTime().getTime()){
					//去掉该活动的赠品
					List<ActivityOrderProduct> aops = (List<ActivityOrderProduct>) result.get("activityProduct");
					if(Beans.isNotEmpty(aops)){
						Iterator<ActivityOrderProduct> iter = aops.iterator();
						while(iter.hasNext()){
							ActivityOrderProduct p = iter.next();
							if(p.getActivityId().equals(info.getActivityId())){
								iter.remove();
							}
						}
					}
					
					//恢复成未选中状态
					newActivity.setChooseFlag("0");
				}
			}
		}
		
		// The same two lists are also exposed under the keys activityItems and activitys.
		result.put("activityItems", result.get("activityProduct"));
		result.put("activitys", result.get("activityInfo"));
		
		return  result;
	}

	/**
	 * 检查订单是否可反审批：
	 * 本单为扣减活动预支值的订单时不能反审批
	 */
	public static void checkOrderCanUnapprove(OrderApply orderApply) {
		// Throws when an activity's partner history record has returnFlag "1" and its remark
		// equals this order's id, meaning this order used up the activity's advance value.
		ActivityInfoService activityInfoService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
		List<OrderActivityInfo> activitys = orderApply.getActivitys();
		List<String> aIds = new ArrayList<String>();
		if(Beans.isNotEmpty(activitys)){
			for(OrderActivityInfo activity:activitys){
				aIds.add(activity.getActivityId());
			}
			Map<String, PartnerActivityInfo> historyTotals = activityInfoService.
					findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
			for(OrderActivityInfo info:activitys){
				PartnerActivityInfo paInfo = historyTotals.get(info.getActivityId());
				if(paInfo != null && "1".equals(paInfo.getReturnFlag())){
					String orderId = paInfo.getRemark(); 
					if(orderApply.getId().equals(orderId))
						throw new AppException("0010", "本单是扣减活动("+info.getActivityId()+":"+info.getActivityName()+") 预支值的订单，不能反审批");
				}
			}
		}
	}

}
