/*
 * Handles promotion activities for an order whose audit state maps to this processor in
 * ProcessorFactory. On submit it totals and validates the order's activity quantities and resets
 * and saves the partner activity tracks. It then reloads the order's activities and re-marks each
 * track's state, saving them in one batch. On edit it refreshes the order's prices, re-syncs the
 * applicable activities and matches the new activity products against the order's products. It
 * also carries over quantities already entered, then shows or hides the activity section. It works
 * on the orderApply, productMap, model and activityService it inherits from
 * AbstractActivityProcessor.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaitApproveProcessor extends AbstractActivityProcessor{

    @Override
    public void handleSubmit(OrderApply orderApply) {
        String oid = orderApply.getId();
        
        //计算Order中参与活动的总量
        newfillTotalCountActivitys(orderApply, orderApply.getActivitys(), toActivityIds(orderApply.getActivitys()), true);
        
        //验证订单中活动产品
        ActivityHandler.validateActivityProduct(orderApply);
        
        // The first save persists the reset tracks; this map is replaced at 559, so its entries
        // are not written again.
        Map<String, List<PartnerActivityTrack>> persistList = activityService.resetOrderPartnerActivityTrack(orderApply);
        activityService.saveAndUpdatePartnerTrack(persistList);
        
        // Activities are read back from storage by order id after that save, not taken from the
        // submitted order.
        List<OrderActivityInfo> activitys = activityService.getActivityByOrderApplyId(oid);
        
        if(Beans.isNotEmpty(activitys)) {
            //查找订单之前的渠道数量记录
            Map<String, List<PartnerActivityTrack>> trackMap = activityService.findPartnerActivityTrackMapByOrderId(oid);
            // Holds a single "update" bucket that gathers the tracks of every activity.
            persistList = new HashMap<String, List<PartnerActivityTrack>>();
            for(OrderActivityInfo activity : activitys) {
                List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());
                // For a not-passed order, only history-hold and pre-release tracks are set invalid
                // and dated. Other tracks keep their state and date.
                if(TCBJEnum.AuditState.approveNoPass.getValue().equals(orderApply.getState())) {
                    for(PartnerActivityTrack track : tracks) {
                        if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType())) {
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        }else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType())) {
                            //预释放
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        }else {
                            continue;
                        }
                        track.setModifyDate(new Date());
                    }
                }else {
                    // For any other state, pre-release tracks are left alone. History-hold tracks
                    // become invalid and every remaining track becomes valid.
                    for(PartnerActivityTrack track : tracks) {
                        //预释放的数量不作处理
                        if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType())) {
                            continue;
                        }
                        //历史占用的数量置为无效，其余恢复有效
                        if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType())) {
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        }else {
                            track.setState(Constant.ActivityTrackState.valid.value);
                        }
                        track.setModifyDate(new Date());
                    }
                }
                
                // The first activity's track list itself becomes the bucket, so later addAll calls
                // grow that list. Every track is queued, including the ones skipped above.
                if(Beans.isNotEmpty(persistList.get("update"))) {
                    persistList.get("update").addAll(tracks);
                }else {
                    persistList.put("update", tracks);
                }
            }
            // One save call covers the re-marked tracks of all activities.
            activityService.saveAndUpdatePartnerTrack(persistList);
        }
    }

    @Override
    public List<String> handleEdit() {
        //将全部的产品的价格显示出来,及填充activityOrderProduct中一些数据
        fillProductPriceToOrderItems();
        // The returned map carries the keys "activityInfo", "activityProduct" and
        // "activityProductIds"; the casts below rely on those value types.
        Map<String, Object> newActivity = ActivityHandler.synchronizeActivity(orderApply, true);
        List<OrderActivityInfo> newActivitys = (List<OrderActivityInfo>) newActivity.get("activityInfo");
        
        //同步product数据(如果重新申请的活动产品里面出现没有取到的,则进行移除)
        List<ActivityOrderProduct> newActProducts = (List<ActivityOrderProduct>) newActivity.get("activityProduct");
        if(Beans.isNotEmpty(newActProducts)) {
            //新计算出的活动产品,有可能已经存在订单中,取其数量
            Map<String, OrderActivityProduct> orderActProductMap = new HashMap<String, OrderActivityProduct>();
            // The unbraced if guards only the for loop that follows.
            if(Beans.isNotEmpty(orderApply.getActivityProducts()))
            for(OrderActivityProduct oap : orderApply.getActivityProducts()){
                // The key joins activity id and product number, for example "A1" + "P9" gives
                // "A1P9", matching the activity id + product no lookup below.
                orderActProductMap.put(oap.getActivityId() + oap.getProductNum(), oap);
            }
            Iterator<ActivityOrderProduct> newActProductsIter = newActProducts.iterator();
            
            while(newActProductsIter.hasNext()){
                ActivityOrderProduct activityOrderProduct = newActProductsIter.next();
                // productMap is keyed by product no. An activity product missing from the order's
                // products is dropped through the iterator, which avoids a
                // ConcurrentModificationException.
                OrderProduct orderProduct = productMap.get(activityOrderProduct.getNo());
                if(Beans.isEmpty(orderProduct)){
                    newActProductsIter.remove();
                    continue;
                }
                // A price set by the activity rule takes priority over the order line's price.
                if(Beans.isNotEmpty(activityOrderProduct.getActivityRulePrice())) {
                    activityOrderProduct.setPrice(activityOrderProduct.getActivityRulePrice());
                }else {
                    activityOrderProduct.setPrice(orderProduct.getPrice());
                }
                activityOrderProduct.setBasePrice(orderProduct.getBasePrice());
                activityOrderProduct.setRemainQuantity(orderProduct.getRemainQuantity());
                activityOrderProduct.setRemainQuantityView(orderProduct.getRemainQuantityView());
                activityOrderProduct.setPriceFormula(orderProduct.getPriceFormula());
                //填充最新的活动当前订单活动(如果相同)的数量
                OrderActivityProduct oap = orderActProductMap.get(activityOrderProduct.getActivityId() + activityOrderProduct.getNo());
                // If the order already held this activity product, its entered quantity and free
                // flag are kept.
                if(Beans.isNotEmpty(oap)){
                    activityOrderProduct.setQuantity(oap.getQuantity());
                    activityOrderProduct.setIsFree(oap.getIsFree());
                }
                // Money is quantity times price, for example 3 × 12.5 = 37.5.
                activityOrderProduct.setMoney(activityOrderProduct.getQuantity() * activityOrderProduct.getPrice());
            }
        }
        // With no activities an empty list is returned.
        List<String> aIds = new ArrayList<String>();
        if(Beans.isNotEmpty(newActivitys)) {
            aIds = toActivityIds(newActivitys);
            showActivity(newActivitys, newActProducts);
            initActivityProduct((List<String>) newActivity.get("activityProductIds"));
        }else {
            unShowActivity();
        }
        
        // canEdit is set in both branches, so editing stays enabled whether or not activities
        // apply.
        this.model.addAttribute("canEdit", "1");
        return aIds;
    }
    
    /**
     * Keeps the input order and any duplicates; empty or null input gives an empty list.
     */
    private List<String> toActivityIds(List<OrderActivityInfo> newActivitys) {
        List<String> aIds = new ArrayList<String>();
        if(Beans.isNotEmpty(newActivitys)) {
            for(OrderActivityInfo info : newActivitys) {
                aIds.add(info.getActivityId());
            }
            return aIds;
        }
        return aIds;
    }

    @Override
    public List<String> handleView() {
        return whetherToShowActivity();
    }
}
