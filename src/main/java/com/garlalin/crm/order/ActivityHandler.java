/*
 * Static helpers that tie an order application to promotional activities from an activity
 * platform. view, edit and submit ask ProcessorFactory for a processor chosen by order state, give
 * it the order and context, and call one of its do-methods. getActivityProducts asks the platform
 * which activities the order's product lines qualify for, checks usable amounts through
 * AbstractActivityProcessor.calculateAmount, and builds gift rows priced from the applyer's
 * product list or, for RULE003, from the rule's fixed prices. synchronizeActivity refreshes the
 * activity list from the platform, keeps the order's totals and choice flags, and then reuses
 * getActivityProducts on a reduced copy of the order. The validate and check methods guard
 * submission and unapproval against platform update times, usable totals and history records.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.cache.Cache;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.ui.Model;

/**
 * 订单活动处理
 */
@SuppressWarnings("all")
public class ActivityHandler {
	
	/**
	 * Every setter runs before doView, so the processor chosen for this order state has the full
	 * order, products, employee, model and view flag when it renders.
	 */
	public static void view(OrderApply orderApply,String orderState,List<OrderProduct> products,Employee employee,Model model,Boolean isViewAll){
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(orderState);
		processor.setAllProducts(products);
		processor.setCurrentEmployee(employee);
		processor.setModel(model);
		processor.setOrderApply(orderApply);
		processor.setOrderState(orderState);
		processor.setViewAll(isViewAll);
		processor.doView();
	}
	/**
	 * Same setup as view, but ends in doEdit.
	 */
	public static void edit(OrderApply orderApply,String orderState,List<OrderProduct> products,Employee employee,Model model,Boolean isViewAll){
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(orderState);
		processor.setAllProducts(products);
		processor.setCurrentEmployee(employee);
		processor.setModel(model);
		processor.setOrderApply(orderApply);
		processor.setOrderState(orderState);
		processor.setViewAll(isViewAll);
		processor.doEdit();
	}
	/**
	 * Overload for callers that do not pass a view flag; it defaults isViewAll to TRUE.
	 */
	public static void edit(OrderApply orderApply,String orderState,List<OrderProduct> products,Employee employee,Model model){
		edit(orderApply,orderState,products,employee,model,Boolean.TRUE);
	}
	/**
	 * Only the order and state are set on this path; products, employee and model stay unset, so
	 * doSubmit works from the order alone.
	 */
	public static void submit(OrderApply orderApply,String orderState){
		AbstractActivityProcessor processor = ProcessorFactory.getProcessor(orderState);
		processor.setOrderApply(orderApply);
		processor.setOrderState(orderState);
		processor.doSubmit();
	}

	@SuppressWarnings("unchecked")
	private  static Map<String,OrderProduct> getProducts(String applyerId,String supplierId,List<String> productNos){
		Map<String,OrderProduct> orderProducts = new HashMap<String,OrderProduct>();
		ProductService productService = ApplicationContextUtils.getContext().getBean(ProductService.class);
		List<Object> products = productService.getPartnerProductsByProductNos(applyerId, supplierId, true, productNos);
		for (Object ps:products) {
			Product p = (Product) ((Object[])ps)[0];
			PartnerProductREL pd =(PartnerProductREL)((Object[])ps)[1];
				OrderProduct orderProduct = new OrderProduct(p,pd);
				orderProducts.put(orderProduct.getNo(), orderProduct);
		}
		return orderProducts;
	}
	/**
	 * 获取订单的赠品<br>
	 * 前台展示:订单中活动所有赠品<br>
	 * PartnerId就是申请人Id<br>
	 * @param orderApply <font color='red'>(important!)orderApplyItem中有产品和活动两种记录</font>
	 * @return {@link Map} key:{activityInfo:活动信息,activityProduct:活动产品对应清单}
	 */
	public static Map<String,Object> getActivityProducts(OrderApply orderApply)
	{
		return getActivityProducts(orderApply, false);
	}
	/**
	 * @param isApprove 是否是审批时调用:true=审批,取实际申请数量
	 */
	public static Map<String,Object> getActivityProducts(OrderApply orderApply,boolean isApprove)
	{
		// rtn holds the order's own activity list and the aops list by reference, so changes made
		// below to those activities and gift rows appear in the returned map. With no activities,
		// both keys are present and activityProduct is empty.
		Map<String,Object> rtn= new HashMap<String,Object>();
		List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();
		rtn.put("activityInfo", orderApply.getActivitys());
		rtn.put("activityProduct", aops);
		if(Beans.isEmpty(orderApply.getActivitys()))
		{
			return rtn;
		}
		//本地获取的活动
		List<String> ruleAIds = new ArrayList<String>();
		// Keyed by activity id; if an id repeats, the last entry wins.
		Map<String,OrderActivityInfo> oaiMap = new HashMap<String, OrderActivityInfo>();
		for(OrderActivityInfo info : orderApply.getActivitys())
		{
			ruleAIds.add(info.getActivityId());
			oaiMap.put(info.getActivityId(), info); 
		}
		
		List<OrderApplyItem> orderApplyItem = new ArrayList<OrderApplyItem>();
		// Only PRODUCT rows go to the platform. Each is copied first, so swapping in the actual
		// quantity during approval leaves the order's own items unchanged.
		for(OrderApplyItem item : orderApply.getOrderApplyItems())
		{
			if("PRODUCT".equals(item.getProductType()))
			{
				OrderApplyItem itemTemp = new OrderApplyItem();
				Beans.copy(itemTemp, item);
				if(isApprove)
				{
					itemTemp.setQuantity(itemTemp.getActQuantity());
				}
				orderApplyItem.add(itemTemp);
			}
		}
		// Each returned map is read below for activityCode, activityName, giftType, returnValue
		// and giftProduct.
		List<Map<String,Object>> result = ActivityPlatformHelper
				.getActivityItemFromPlatForm(orderApplyItem, ruleAIds,orderApply.getApplyerId(),isApprove);
		//获取赠品的主键数组..
		List<String> productNos = new ArrayList<String>();
		if(Beans.isNotEmpty(result))
		{
			//取可用
			ActivityInfoService aService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
			// History totals and track records are loaded once for all activities, keyed by the
			// applyer code from Cache rather than the applyer id.
			Map<String, PartnerActivityInfo> totals = aService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), ruleAIds);
			Map<String, List<PartnerActivityTrack>> trackMap = aService.findPartnerActivityTrackMap(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), ruleAIds);
			for(Map<String, Object> map : result)
			{
				//设置当期可用值..
				OrderActivityInfo oai=  oaiMap.get(map.get("activityCode").toString());
				if(oai==null)
				{
					 oai= new OrderActivityInfo();
				}
				// giftType feeds both calType and unit; validateActivityProduct treats unit "mon"
				// as an amount limit. A missing returnValue becomes 0.
				oai.setCalType(Beans.isEmpty(map.get("giftType"))?"":map.get("giftType").toString());
				oai.setUnit(Beans.isEmpty(map.get("giftType"))?"":map.get("giftType").toString());
				oai.setCurrentCount(Beans.isEmpty(map.get("returnValue"))?0D:Double.valueOf(map.get("returnValue").toString()));
				//计算可用 ,(is approve?-->计算审批通过)
				boolean hasCanUse = AbstractActivityProcessor.calculateAmount(orderApply, oai, totals, trackMap,false,isApprove);
				// Only chosen activities ("1") produce gift rows. A chosen activity with nothing
				// usable is reset to "0", so validateActivityProduct later skips it.
				if(!"1".equals(oai.getChooseFlag()))
				{
					continue;
				}
				if(!hasCanUse)
				{
					oai.setChooseFlag("0");
					continue;
				}
				List<Map<String,String>> productIds = Beans.isEmpty(map.get("giftProduct"))?new ArrayList<Map<String,String>>():(List<Map<String,String>>) map.get("giftProduct");
				// An empty giftProduct list means the activity has no rule-bound gifts, so its
				// free-choice product list is fetched from the platform instead.
				if(Beans.isEmpty(productIds))
				{
					//可用值为0 时,忽略该活动
					if(!hasCanUse)
					{
						oai.setChooseFlag("0");
						continue;
					}
					// 非活动明细:赠品可随意选择..
					Map<String,List<String>> noRuleProduct = ActivityPlatformHelper.getActivityItemFromPlatFormNoRule(oai.getActivityId());
					List<String> pIds = noRuleProduct.get(oai.getActivityId());
					if(Beans.isNotEmpty(pIds))
					{
						for (String pId : pIds)
						{
							ActivityOrderProduct aop = new ActivityOrderProduct();
							aop.setActivityId(oai.getActivityId());
							aop.setActivityName(oai.getActivityName());
							aop.setNo(pId);
							aop.setPartnerId(orderApply.getApplyerId());
							aops.add(aop);
							productNos.add(pId);
						}
					}
				
				}
				
				// Rule-bound gifts use the platform's rule_productCode. When the list is empty
				// this loop adds nothing.
				for (Map pId : productIds) {
					ActivityOrderProduct aop = new ActivityOrderProduct();
					aop.setActivityId(map.get("activityCode").toString());
					aop.setActivityName(map.get("activityName").toString());
					aop.setNo(pId.get("rule_productCode").toString());
					aop.setPartnerId(orderApply.getApplyerId());
					aops.add(aop);
					productNos.add(aop.getNo());
				}	
			}
			// A single lookup resolves every collected gift number against the applyer's partner
			// products for this supplier.
			Map<String, OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId(), productNos);
			Iterator<ActivityOrderProduct> it1 = aops.iterator();
			while(it1.hasNext())
			{
				ActivityOrderProduct aop = it1.next();
				OrderProduct product = products.get(aop.getNo());
				// products holds only items returned for this applyer and supplier, so a gift
				// number missing from that lookup is dropped from the gift list.
				if(product == null)
				{
					it1.remove();
					continue;
				}
				// Copies the partner product's fields, including its price, onto the gift row;
				// RULE003 may then override the price.
				Beans.copy(aop, product);
				// Only the last element of the activity's rule JSON list supplies droolsRuleCode
				// and ruleInfo.
				Activity activity = ActivityPlatformHelper.getActivity(aop.getActivityId());
				List<Map<String, Object>> activityRule =Jsons.toBean(activity.getRuleJson(), List.class);
				String droolsRuleCode = (String)activityRule.get(activityRule.size()-1).get("droolsRuleCode");
				Map<String, Object> ruleInfo = (Map<String, Object>)activityRule.get(activityRule.size()-1).get("ruleInfo");
//				rulePrivilege	规则优惠对象	List	
//				rulePrivilege=>rule_productCode	优惠产品编号	String	
//				rulePrivilege=>price	固定优惠价格	Double	
				List<Map<String,String>> rulePrivilege = (List<Map<String,String>>) ruleInfo.get("rulePrivilege");
				// RULE003 gives fixed gift prices. The first rulePrivilege entry whose
				// rule_productCode matches sets both activityRulePrice and price; for example,
				// {rule_productCode:"P1", price:"9.5"} makes gift P1 cost 9.5.
				if("RULE003".equals(droolsRuleCode))
				{
					for (Map<String, String> rp : rulePrivilege) {
						if(rp.get("rule_productCode").equals(aop.getNo()))
						{
							aop.setActivityRulePrice(Double.valueOf(rp.get("price").toString()));
							aop.setPrice(aop.getActivityRulePrice());
							break;
						}
					}
					
				}
				
				aop.setActivityType(activity.getType());
				
			}
			// Both exits return the same map; only gift rows that survived the product lookup
			// remain in it.
			return rtn;
		}
		return rtn;
	}
	/**
	 * 验证已选择活动的赠品订购数量不超过当前可用数量
	 * @param orderApply
	 */
	public static void validateActivityProduct(OrderApply orderApply)
	{
		// For each activity not marked "0", this sums its gift rows: quantity times price when
		// unit is "mon", otherwise quantity alone. Rows with an empty quantity add nothing. For
		// example, 2 × 15.0 = 30 against a totalCanUse of 25 throws.
		List<OrderActivityInfo> activitys = orderApply.getActivitys();
		if(Beans.isNotEmpty(activitys))
		{
			List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
			for (OrderActivityInfo info : activitys) {
				//未选择,
				if("0".equals(info.getChooseFlag()))
				{
					continue;
				}
				Double currentTotal = 0d;
				for (OrderActivityProduct product : activityProducts) {
					if(info.getActivityId().equals(product.getActivityId()))
					{
						if(!Beans.isEmpty(product.getQuantity()))
						{
							if("mon".equals(info.getUnit() ))//mon 的时候,是按照金额统计
							{
								currentTotal+=(product.getQuantity()*product.getPrice());
							}else
							{
								currentTotal+=product.getQuantity();
							}
						}
						
					}
				}
				// The comparison is strict, so using exactly the usable amount is allowed.
				if(currentTotal>info.getTotalCanUse())
				{
					throw new AppException("0010",info.getActivityName()+":赠品订购数量超过当前可用数量");
				}
			}
			
		}
		
	}
	
	/**
	 * 判断订单中的活动是否已变动
	 * 比较逻辑:根据平台活动的最后更新时间和订单中活动的最后更新时间对比,来判断活动是否失效
	 * @param orderApply
	 */
	public static boolean validateActivity(OrderApply orderApply)
	{
		// Returns false at the first order activity that is missing on the platform or was updated
		// there after the order's copy. An order without activities is valid.
		List<OrderActivityInfo> orderActivity = orderApply.getActivitys();
		if(Beans.isNotEmpty(orderActivity))
		{
			Map<String,OrderActivityInfo> activityMap = getActivityMapFromPlatform(orderApply.getApplyerId());
			for (OrderActivityInfo  info : orderActivity) {
				if(Beans.isEmpty(activityMap.get(info.getActivityId())))
				{
					return false;
				}
				if(activityMap.get(info.getActivityId()).getLastUpdateTime().getTime()>info.getLastUpdateTime().getTime())
				{
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Indexes the platform's current activities for this applyer by id; the map is empty when the
	 * platform returns none.
	 */
	private static Map<String, OrderActivityInfo> getActivityMapFromPlatform(String applyerId) {
		@SuppressWarnings("unchecked")
		Map<String, Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(applyerId);
		List<OrderActivityInfo> activityList = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
		Map<String,OrderActivityInfo> map = new HashMap<String, OrderActivityInfo>();
		if(Beans.isNotEmpty(activityList))
		{
			for (OrderActivityInfo info : activityList) {
				map.put(info.getActivityId(), info);
			}
			return map;
		}
		return map;
	}
	
	/**
	 * 从活动平台同步活动<br>
	 * 订单中已有的活动沿用订单中的总值和选择标记,其余活动取历史总值<br>
	 * @param orderApply:来自浏览器{activityInfo，orderApplyItem}
	 * @param isApprove 是否审批:true时按订单日期取平台活动
	 * @return {Map<String,Object>} activityInfo:活动信息（List）,activityProduct:(List),activityProductIds:促销品范围（List）
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,Object> synchronizeActivity(OrderApply orderApply,boolean isApprove){
		ActivityInfoService activityService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
		List<OrderActivityInfo> orderActivityList =  orderApply.getActivitys();
		List<String> activityProductIds = new ArrayList<String>();
		List<OrderActivityInfo> activityList = new ArrayList<OrderActivityInfo>();
		Map<String,Object> activityInfo = null;
		// During approval, the order's timestamp is passed as both beginDate_end and
		// endDate_start, so the platform query uses the order date rather than the current time.
		if(isApprove)
		{
			Map<String,String> param = new HashMap<String,String>();
			param.put("beginDate_end",DateUtils.dateToStr(orderApply.getDt(),"yyyy-MM-dd HH:mm:ss"));
			param.put("endDate_start",DateUtils.dateToStr(orderApply.getDt(),"yyyy-MM-dd HH:mm:ss"));
			activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId(),param);
		}else
		{
			activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
		}
		
		activityProductIds = (List<String>)activityInfo.get("productIds");
		activityList = (List<OrderActivityInfo>)activityInfo.get("activityInfo");
		Map<String,OrderActivityInfo> orderActivityMap = new HashMap<String, OrderActivityInfo>();
		if(Beans.isNotEmpty(orderActivityList))
		{
			for (OrderActivityInfo info : orderActivityList) {
				orderActivityMap.put(info.getActivityId(), info);
			}
		}
		// A platform activity already on the order keeps the order's total and choice flag. Any
		// other activity gets its history totalCount, with one service query per activity.
		for (OrderActivityInfo info : activityList) {
			OrderActivityInfo orderActivity = orderActivityMap.get(info.getActivityId());
			if(Beans.isNotEmpty(orderActivity))
			{
				info.setTotal(orderActivity.getTotal());
				info.setChooseFlag(orderActivity.getChooseFlag());
			}else
			{
				List<String> aId = new ArrayList<String>();
				aId.add(info.getActivityId());
				Map<String, PartnerActivityInfo> total = activityService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aId);
				PartnerActivityInfo painfo = total.get(info.getActivityId());
				if(Beans.isNotEmpty(painfo))
				{
					info.setTotal(painfo.getTotalCount());
				}
			}
		}
		
		//非活动明细
		List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
		// Rows flagged as activity rows ("1") are left out, so the gift calculation sees only the
		// products actually ordered.
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			if(!"1".equals(item.getActivityFlag()))
			{
				items.add(item);
			}
		}
		// A new order is built so the platform activity list and filtered items can be passed on
		// without replacing the caller's activities or items. getActivityProducts still changes
		// the shared activityList entries.
		OrderApply order = new OrderApply();
		order.setId(orderApply.getId());
		order.setApplyerId(orderApply.getApplyerId());
		order.setSupplierId(orderApply.getSupplierId());
		order.setActivitys(activityList);
		order.setOrderApplyItems(items);
	    Map<String,Object> result = getActivityProducts(order,isApprove);
	    // Adds the platform's promotional product range as a third key next to activityInfo and
	    // activityProduct.
	    result.put("activityProductIds", activityProductIds);
		return result;
	}
	
	/**
	 * 反审批前检查:本单是扣减活动预支值的订单时,不允许反审批
	 * @param orderApply
	 */
	public static void checkOrderCanUnapprove(OrderApply orderApply) {
		// A history entry with returnFlag "1" whose remark equals this order's id marks this order
		// as the one that drew the activity's advance, and unapproval is refused with error 0010.
		ActivityInfoService activityInfoService = ApplicationContextUtils.getContext().getBean(
				ActivityInfoService.class);
		List<OrderActivityInfo> activitys = orderApply.getActivitys();
		List<String> aIds = new ArrayList<String>();
		if (Beans.isNotEmpty(activitys)) {
			for (OrderActivityInfo activity : activitys) {
				aIds.add(activity.getActivityId());
			}
			Map<String, PartnerActivityInfo> historyTotals = activityInfoService.findTotalHistoryCountByPartnerIdAndAids(
					Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
			for (OrderActivityInfo info : activitys) {
				// An order activity without a history entry took no advance and does not block
				// unapproval.
				PartnerActivityInfo paInfo = historyTotals.get(info.getActivityId());
				// An activity with no history entry has drawn no advance, so it is skipped.
				if (paInfo == null) {
					continue;
				}
				if ("1".equals(paInfo.getReturnFlag())) {
					String orderId = paInfo.getRemark();
					if (orderApply.getId().equals(orderId)) {
						throw new AppException("0010", "本单是扣减活动(" + info.getActivityId() + ":" + info.getActivityName()
								+ ") 预支值的订单，不能反审批");
					}
				}
			}
		}

	}
}
