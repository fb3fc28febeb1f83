/*
 * When a rejected apply is resubmitted, recomputes each activity's partner history total from the
 * apply's activity products and saves all totals under the applyer code. For edit and view, it
 * loads activities through initActivity into the model and marks them editable. It uses
 * activityService and model inherited from AbstractActivityProcessor.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityInfo;
import com.garlalin.util.Beans;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 审批状态---审批不通过
 *
 */
public class ApproveNoPassProcessor extends AbstractActivityProcessor{
	
	@Override
	public void handleSubmit(OrderApply orderApply) {
		List<OrderActivityInfo> activitys = orderApply.getActivitys();
		List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
		
		if(Beans.isNotEmpty(activitys)){
			
			List<String> aIds = new ArrayList<String>();
			for(OrderActivityInfo activity : activitys){
				aIds.add(activity.getActivityId());
			}
			
			// History is keyed by activity ID; entries missing here are created with partnerId set
			// to the applyer ID rather than the code, and added to the map so they are saved too.
			Map<String,PartnerActivityInfo> historyTotals = activityService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
			for(OrderActivityInfo activity : activitys){
				Double currentTotal = 0.0;
				PartnerActivityInfo paInfo = historyTotals.get(activity.getActivityId());
				if(Beans.isEmpty(paInfo)){
					paInfo = new PartnerActivityInfo();
					paInfo.setActivityId(activity.getActivityId());
					paInfo.setPartnerId(orderApply.getApplyerId());
					historyTotals.put(activity.getActivityId(), paInfo);
				}
				Double historyTotal = (Beans.isEmpty(paInfo.getTotalCount()) ? 0.0 : paInfo.getTotalCount());
				// currentTotal sums money for activities whose unit is "mon" and quantity
				// otherwise, over this activity's products only.
				for(OrderActivityProduct product : activityProducts){
					if(activity.getActivityId().equals(product.getActivityId())){
						if("mon".equals(activity.getUnit())){
							currentTotal += product.getMoney();
						}else{
							currentTotal += product.getQuantity();
						}
					}
				}
				// When the amount used does not exceed the amount gained, only the history total
				// is written back, with null stored as 0.0.
				if((currentTotal - activity.getCurrentCount()) <= 0){
					paInfo.setTotalCount(historyTotal);
				}else{
					// The amount used beyond the amount gained is handed back to the history total.
					// For example, total 3, gained 5 and used 12 gives a new total of 10.
					paInfo.setTotalCount(historyTotal + currentTotal - activity.getCurrentCount());
					// totalUse and totalGain are lowered by this apply's used and gained amounts.
					paInfo.setTotalUse(paInfo.getTotalUse() - currentTotal);
					paInfo.setTotalGain(paInfo.getTotalGain() - activity.getCurrentCount());
				}
			}
			
			activityService.savePartnerAcitivtyInfo(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(),historyTotals);
		}
	}

	@Override
	public List<String> handleEdit() {
		Map<String, Object> map = initActivity();
		this.model.addAttribute("activitys", Jsons.toJson(map.get("activitys")));
		this.model.addAttribute("activityItems", Jsons.toJson(map.get("activityItems")));
		this.model.addAttribute("canEdit", true);
		
		// Returns null as the list result after filling the model.
		return null;
	}

	@Override
	public List<String> handleView() {
		
		return handleEdit();
	}
}
