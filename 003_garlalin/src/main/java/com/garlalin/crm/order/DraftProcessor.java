/*
 * Prepares the activity data for a draft order's edit and view pages and, on submit, turns each
 * activity's ordered totals into partner activity track records. handleView switches on view mode
 * and then reuses handleEdit. handleEdit loads the activities and their products, either by
 * synchronizing a stored order or by matching the catalogue quantities of a new one, and publishes
 * them to the model as JSON. handleSubmit splits each activity's total between the prepaid amount,
 * history consumption and the quota hold, and two private helpers build new track records or
 * refresh existing ones before everything is saved in one call. The inherited orderApply, model
 * and isView fields are shared between these methods, so isView must be set before handleEdit
 * runs.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.exception.AppException;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 草稿状态的处理器（新增和编辑）
 * 
 */
public class DraftProcessor extends AbstractActivityProcessor
{
	
	@Override
	public List<String> handleView() {
		// Set before handleEdit runs so that it fills totals with
		// newfillTotalCountActivitysForView instead of the edit variant.
		isView =true;
		List<String> aIds = handleEdit();
		List<OrderActivityInfo> infos =  orderApply.getActivitys();
		String showActivity = "block";
		// Overrides the showActivity value that handleEdit put in the model: the block is hidden
		// when the order has no activities or every activity has chooseFlag "0". For example,
		// three activities all flagged "0" give i=3 and "none", while one flagged "1" keeps
		// "block".
		if(!Beans.isEmpty(infos)){
			int i=0;
			for(OrderActivityInfo info :infos){
				if("0".equals(info.getChooseFlag())){
					i++;
				}
			}
			if(i==infos.size()){
				showActivity ="none";
			}
		}else{
			showActivity ="none";
		}
		model.addAttribute("showActivity", showActivity);
		return aIds;
	}
	
	@Override
	public void handleSubmit(OrderApply orderApply) {
		List<OrderActivityInfo> activitys = orderApply.getActivitys();
		List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
		// Nothing is computed or saved when the order carries no activities.
		if(Beans.isNotEmpty(activitys)){
			List<String> aIds = new ArrayList<String>();
			for(OrderActivityInfo activity:activitys){
				aIds.add(activity.getActivityId());
			}
			// Existing tracks for this order, grouped by activity id; an entry means the order was
			// saved before, so its records are updated rather than added again.
			Map<String, List<PartnerActivityTrack>> trackMap = activityService.findPartnerActivityTrackMapByOrderId(orderApply.getId());
			Map<String,List<PartnerActivityTrack>> persistList = new HashMap<String, List<PartnerActivityTrack>>();
			for (OrderActivityInfo activity : activitys) {   //遍历活动获取相应的配额
				Double currentTotal = 0d;   //获取本次保存的该活动下的产品总额或数量
				List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());//根据订单ID查询出对应活动的数据，用于编辑时存在重复产品数据的情况
				// Sums the order's products belonging to this activity, using money when the unit
				// is "mon" and quantity otherwise; two products of 3 and 5 units give 8.
				for (OrderActivityProduct product : activityProducts) {   
					if(activity.getActivityId().equals(product.getActivityId())){
						if("mon".equals(activity.getUnit())){
							currentTotal = currentTotal+product.getMoney();
							
						}else{
							currentTotal = currentTotal+product.getQuantity();

						}
					}
				}
				 Double currentCount = activity.getCurrentCount(); //当前累计金额或产品数量
				 Double hold = 0.0;//需要计入配额池的数量(<=本次订单数量)
				 Double prePayDel = 0.0 ;//需要占用保证金的数量
				 Double historyDel = 0.0;//历史占用数量 (应该是页面保存或是提交的数量和)(<=订单提交数量);
				 Double historyAdd = currentCount;//当前活动下已有数量
				 // Worked case with prePayAmountLeft 50, currentTotal 120, currentCount 30 and
				 // total 100: prePayDel becomes 50 and the remaining 70 becomes historyDel. Since
				 // 70 is within 130 nothing is thrown, and hold is 70-30=40. If currentTotal were
				 // 40 instead, all of it goes to prePayDel, and historyDel and hold stay 0.
				 if (activity.getPrePayAmountLeft()>0) {//需要先扣除保证金保证金占用数量
					 //判该活动下是否有剩余保证金
						if (currentTotal<= activity.getPrePayAmountLeft()) {//订单产品总数小于保证金占用数量
							prePayDel = currentTotal;
						}else{
							prePayDel = activity.getPrePayAmountLeft();//将保证金全部占用
							Double left = currentTotal -activity.getPrePayAmountLeft();//计算占用保证金后剩余产品数(或金额)
							historyDel = left;
							// Only activities with chooseFlag "1" are capped at currentCount plus
							// total; with any other flag an excess only raises hold.
							if (left>currentCount+activity.getTotal()&&"1".equals(activity.getChooseFlag())) {
								throw new AppException("0010", "促销活动赠品订购数量超过当前可用配额");
							}else if(left>currentCount){
								hold = left-currentCount;//左边减去已有产品数量或金额的差值，如果大于0则是需要计入配额池的
							}
						} 
				}else {
					// Same cap without a prepaid amount: with currentCount 30, total 40 and
					// chooseFlag "1", a currentTotal of 80 exceeds 70 and aborts the whole submit.
					// Nothing has been saved by then, because persistence happens only after the
					// loop.
					if (currentTotal>currentCount+activity.getTotal()&&"1".equals(activity.getChooseFlag())) {
						throw new AppException("0010", "促销活动赠品订购数量超过当前可用配额");
					}
					if (currentTotal-currentCount>0) {
						hold = currentTotal-currentCount;//左边减去已有产品数量或金额的差值，如果大于0则是需要计入配额池的
					}
					// Without a prepaid amount the whole total counts as history consumption, and
					// hold is only the part above currentCount, e.g. 80-30=50.
					historyDel = currentTotal;
				}
				// Four records per activity, one per add type; historyAdd always carries
				// currentCount unchanged.
				Map<String, Double> amountMap = new HashMap<String,Double>();
				amountMap.put(Constant.ActivityTrackAddType.historyAdd.value, historyAdd);
				amountMap.put(Constant.ActivityTrackAddType.historyDel.value, historyDel);
				amountMap.put(Constant.ActivityTrackAddType.historyHold.value, hold);
				amountMap.put(Constant.ActivityTrackAddType.prePayDel.value, prePayDel);
				// Lists from several activities accumulate under the "add" and "update" keys, so a
				// single saveAndUpdatePartnerTrack call covers the whole order; either key may be
				// absent.
				if (Beans.isEmpty(tracks)) {//首先判断是否已经有对应的记录
					if (Beans.isNotEmpty(persistList.get("add"))) {//如果已存有需要被持久化的数据则追加
						persistList.get("add").addAll(addPartnerActivityTrack(activity.getActivityId(),amountMap));
					}else {
						persistList.put("add", addPartnerActivityTrack(activity.getActivityId(),amountMap));
					}
				}else{
					// Indexes the existing records by add type; if two records share a type, the
					// later one wins.
					Map<String, PartnerActivityTrack > orderTrackMap = new HashMap<String, PartnerActivityTrack>();
					for (PartnerActivityTrack p : tracks) {
						orderTrackMap.put(p.getAddType(), p);
					}
					if (Beans.isNotEmpty(persistList.get("update"))) {
						persistList.get("update").addAll(updatePartnerActivityTrack(amountMap, orderTrackMap)); 
					}else{
						persistList.put("update", updatePartnerActivityTrack(amountMap, orderTrackMap));
					}
				}
			}
			activityService.saveAndUpdatePartnerTrack(persistList);
		}
		
	}

	@Override
	public List<String> handleEdit() {
		// On the new-order path aops stays empty, so activityItems is published as an empty JSON
		// array.
		List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();
		List<String> aIds = new ArrayList<String>();
		List<OrderActivityInfo> activityList = new ArrayList<OrderActivityInfo>();
		List<OrderActivityProduct> oapsInOrder = orderApply.getActivityProducts();
		// An id marks a stored order, whose activities are resynchronized and whose saved product
		// lines are merged in; otherwise the activities come straight from the platform for the
		// applyer.
		if (Beans.isNotEmpty(orderApply.getId())) {
			Map<String,Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
			// Runs before productMap is read in the loop below.
			initActivityProduct((List<String>) activityInfo.get("productIds"));
			Map<String, Object> result = ActivityHandler.synchronizeActivity(orderApply);
			activityList = (List<OrderActivityInfo>) result.get("activitys");
			aops = (List<ActivityOrderProduct>) result.get("activityItems");
			if(Beans.isNotEmpty(aops)){
				Map<String,OrderActivityProduct> oapMap = new HashMap<String, OrderActivityProduct>();
				if(Beans.isNotEmpty(oapsInOrder)){
					for (OrderActivityProduct oap : oapsInOrder) {
						// The key is the activity id concatenated with the product number,
						// matching the key built for each aop below; String.valueOf turns a null
						// activity id into "null".
						oapMap.put(new StringBuilder(String.valueOf(oap.getActivityId())).append(oap.getProductNum()).toString(), oap);
					}
				}
				for (ActivityOrderProduct aop : aops) {
					OrderProduct o =  productMap.get(aop.getNo());
					// Items whose product is not in productMap are left untouched, including their
					// money.
					if(Beans.isNotEmpty(o)){
						// An activity rule price takes precedence over the catalogue price.
						if(Beans.isNotEmpty(aop.getActivityRulePrice())){
							aop.setPrice(aop.getActivityRulePrice());
						}else{
							aop.setPrice(o.getPrice());
						}
						aop.setBasePrice(o.getBasePrice());
						aop.setRemainQuantity(o.getRemainQuantity());
						aop.setRemainQuantityView(o.getRemainQuantityView());
						aop.setPriceFormula(o.getPriceFormula());
						OrderActivityProduct oap = oapMap.get(new StringBuilder(String.valueOf(aop.getActivityId())).append(aop.getNo()).toString());
						// Quantity and free flag come from the saved line for the same activity
						// and product, so earlier edits survive the resynchronization.
						if(Beans.isNotEmpty(oap)){
							aop.setQuantity(oap.getQuantity());
							aop.setIsFree(oap.getIsFree());
						}
						// Money is recomputed from the final quantity and price, e.g. 3 × 12.5 =
						// 37.5.
						aop.setMoney(aop.getQuantity()*aop.getPrice());
					}
				}
			}
		} else {
			Map<String,Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
			activityList = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
			initActivityProduct((List<String>) activityInfo.get("productIds"));
			if (Beans.isNotEmpty(activityList)) {
				List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
				for (OrderProduct p : allProducts) {
					// Only products with a positive quantity become temporary order items.
					if (Beans.isNotEmpty(p.getQuantity())&&p.getQuantity()>0) {
						OrderApplyItem item = new OrderApplyItem();
						item.setNo(p.getNo());
						item.setQuantity(p.getQuantity());
						item.setPrice(p.getPrice());
						items.add(item);
					}
				}
				// The items and activities are placed on orderApply only for the
				// getActivityProducts call and reset to null afterwards, so the order leaves this
				// method without them.
				if (Beans.isNotEmpty(items)) {
					orderApply.setOrderApplyItems(items);
					orderApply.setActivitys(activityList);
					ActivityHandler.getActivityProducts(orderApply);
					orderApply.setOrderApplyItems(null);
					orderApply.setActivitys(null);
				}
			}
		}
		if(Beans.isNotEmpty(activityList)){
			for (OrderActivityInfo info : activityList) {
				aIds.add(info.getActivityId());
			}
			if(isView){
				newfillTotalCountActivitysForView(orderApply,activityList,aIds);
			}else{
				newfillTotalCountActivitys(orderApply,activityList,aIds);
			}
		}
		model.addAttribute("activitys", Jsons.toJson(activityList));
		model.addAttribute("activityItems", Jsons.toJson(aops));
		// Drafts are always editable.
		model.addAttribute("canEdit", true);
		model.addAttribute("showActivity", Beans.isEmpty(activityList)?"none":"block");
		return aIds;
	}

	/**
	 * 
	 * <添加合作伙伴活动轨迹>
	 */
	private List<PartnerActivityTrack> addPartnerActivityTrack(String activityId,Map<String, Double> amountMap) {
		// Builds a new record per amount key from the inherited orderApply field rather than the
		// handleSubmit argument, so both must refer to the same order.
		List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
		for (String key : amountMap.keySet()) {
			PartnerActivityTrack p = new PartnerActivityTrack();
			p.setActivityId(activityId);
			// The partner id is the applyer code looked up in Cache, repeated for every record.
			p.setPartnerId(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode());
			p.setOrderApplyId(orderApply.getId());
			p.setChangeValue(amountMap.get(key));
			p.setCreateDate(new Date());
			p.setModifyDate(new Date());
			p.setAddType(key);
			// Only historyHold and prePayDel records are marked valid; historyAdd and historyDel
			// records are stored as invalid.
			if (Constant.ActivityTrackAddType.historyHold.value.equals(key)||Constant.ActivityTrackAddType.prePayDel.value.equals(key)) {
				p.setState(Constant.ActivityTrackState.valid.value);
			}else{
				p.setState(Constant.ActivityTrackState.invalid.value);
			}
			list.add(p);
		}
		return list;
	}

	/**
	 * 
	 * <更新合作伙伴活动轨迹>
	 */
	private List<PartnerActivityTrack> updatePartnerActivityTrack(Map<String, Double> amountMap,Map<String,PartnerActivityTrack> orderTrackMap) { 
		// Mutates and returns the existing records. Each key of amountMap must have a record in
		// orderTrackMap. createDate is kept and only modifyDate is refreshed. The same validity
		// rule as in addPartnerActivityTrack applies.
		List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
		for (String key : amountMap.keySet()) {
			PartnerActivityTrack track = orderTrackMap.get(key);
			track.setChangeValue(amountMap.get(key));
			track.setModifyDate(new Date());  
			if (Constant.ActivityTrackAddType.historyHold.value.equals(key)||Constant.ActivityTrackAddType.prePayDel.value.equals(key)) {
				track.setState(Constant.ActivityTrackState.valid.value);
			}else{
				track.setState(Constant.ActivityTrackState.invalid.value);
			}
			list.add(track);
		}
		return list;
	}
}
