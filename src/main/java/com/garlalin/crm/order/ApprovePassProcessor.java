/*
 * When an apply is approved, sets the state of each activity's partner tracks for that order.
 * historyHold tracks become valid, prePayDel tracks are left untouched, and all others become
 * invalid; everything is then saved in one call under the "update" key. Edit and view delegate to
 * whetherToShowActivity.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批通过状态
 *
 */
public class ApprovePassProcessor extends AbstractActivityProcessor{
	@Override
	public void handleSubmit(OrderApply orderApply) {
		
		List<OrderActivityInfo> activitys = activityService.getActivityByOrderApplyId(orderApply.getId());
		if(Beans.isNotEmpty(activitys)){
			
			Map<String,List<PartnerActivityTrack>> trackMap = activityService.findPartnerActivityTrackMapByOrderId(orderApply.getId());
			Map<String,List<PartnerActivityTrack>> persistList = new HashMap<String,List<PartnerActivityTrack>>();
			for(OrderActivityInfo activity : activitys){
				List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());
				
				//删除过的预提 不再进行处理
				for(PartnerActivityTrack track : tracks){
					if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType())){
						track.setState(Constant.ActivityTrackState.valid.value);
					}else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType())){
						continue;
					}else{
						track.setState(Constant.ActivityTrackState.invalid.value);
					}
					track.setModifyDate(new Date());
				}
				// The first activity's track list itself becomes the "update" list and later lists
				// are appended to it, so it holds every track, including prePayDel ones with their
				// old state and modify date.
				if(Beans.isNotEmpty(persistList.get("update"))){
					persistList.get("update").addAll(tracks);
				}else{
					persistList.put("update",tracks);
				}
			}
			activityService.saveAndUpdatePartnerTrack(persistList);
		}
	}

	@Override
	public List<String> handleEdit() {
		
		return whetherToShowActivity();
	}

	@Override
	public List<String> handleView() {
		
		return handleEdit();
	}
}
