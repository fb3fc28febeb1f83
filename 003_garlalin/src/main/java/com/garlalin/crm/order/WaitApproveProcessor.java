/*
 * Maintains partner activity tracks for an order that is waiting for approval, and prepares the
 * activity data shown when such an order is edited or viewed. On submit, calculateTrackChangeValue
 * gives each activity on the order four amounts. These become new track rows or overwrite the
 * change values on existing ones. Each row's valid or invalid state then depends on whether the
 * order was rejected, and all rows are saved in one call, grouped under "add" and "update".
 * initActivity fetches the applyer's current activities from the activity platform and recomputes
 * them against the order's non-gift items, keeping the choose flags the order already had. Input
 * comes from the inherited orderApply, productMap and orderState fields.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.exception.AppException;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitApproveProcessor extends AbstractActivityProcessor {
    @Override
    public void handleSubmit(OrderApply orderApply){
        List<OrderActivityInfo> activitys = orderApply.getActivitys();
        List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
        if(Beans.isNotEmpty(activitys)){
            // Existing tracks are keyed by activity id. An activity with no entry gets freshly
            // built tracks below instead.
            Map<String, List<PartnerActivityTrack>> trackMap = activityService
                    .findPartnerActivityTrackMapByOrderId(orderApply.getId());
            // Groups tracks for the single save call: "add" collects new rows and "update"
            // collects stored ones. A key that holds an empty list is replaced rather than
            // appended to.
            Map<String,List<PartnerActivityTrack>> persistList = new HashMap<String,List<PartnerActivityTrack>>();
            for (OrderActivityInfo activity : activitys) {
                Map<String, Double> amountMap = calculateTrackChangeValue(activity, activityProducts);
                List<PartnerActivityTrack> tracks = trackMap
                        .get(activity.getActivityId());
                if (Beans.isEmpty(tracks)) {
                    // Builds one track per amount key, so each new activity gets four rows that
                    // already carry their change values.
                    tracks = addPartnerActivityTrack(activity.getActivityId(), amountMap);
                    if (Beans.isNotEmpty(persistList.get("add"))) {
                        persistList.get("add").addAll(tracks);
                    } else {
                        persistList.put("add", tracks);
                    }
                } else {
                    if (Beans.isNotEmpty(persistList.get("update"))) {
                        persistList.get("update").addAll(tracks);
                    } else {
                        persistList.put("update", tracks);
                    }
                }
                // A rejected order invalidates its hold and prepay-deduction tracks. Every other
                // track type keeps its state, but its change value is still refreshed just above.
                if(TCBJEnum.AuditState.approveNoPass.getValue().equals(orderApply.getState())){
                    for (PartnerActivityTrack track : tracks) {
                        if (amountMap.containsKey(track.getAddType())) {
                            track.setChangeValue(amountMap.get(track.getAddType()));
                        }
                        if (Constant.ActivityTrackAddType.historyHold.value.equals(track
                                .getAddType())) {
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        } else if (Constant.ActivityTrackAddType.prePayDel.value.equals(track
                                .getAddType())) {
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        } else {
                            // Other types skip the modify date, even when their change value was
                            // just updated.
                            continue;
                        }
                        track.setModifyDate(new Date());
                    
                    }
                }else{
                    // For any other order state, hold tracks become invalid, prepay-deduction
                    // tracks keep their state and the rest become valid. For a new activity, the
                    // creation defaults (hold and prepay deduction valid, others invalid)
                    // therefore end as historyAdd valid, historyDel valid, historyHold invalid and
                    // prepay deduction valid.
                    for (PartnerActivityTrack track : tracks) {
                        if (amountMap.containsKey(track.getAddType())) {
                            track.setChangeValue(amountMap.get(track.getAddType()));
                        }
                        if (Constant.ActivityTrackAddType.prePayDel.value.equals(track
                                .getAddType())) {
                            continue;
                        } else if (Constant.ActivityTrackAddType.historyHold.value.equals(track
                                .getAddType())) {
                            track.setState(Constant.ActivityTrackState.invalid.value);
                        } else {
                            track.setState(Constant.ActivityTrackState.valid.value);
                        }
                        track.setModifyDate(new Date());
                    }
                }
                
            }
            // Both groups are persisted together once every activity is processed. An order with
            // no activities returns without saving anything.
            activityService.saveAndUpdatePartnerTrack(persistList);
        }else{
            return;
        }
    }

    /**
     * Creates an unsaved track for each entry of amountMap, tied to the order, the activity and
     * the applyer code looked up through Cache. Hold and prepay-deduction rows start valid and
     * every other type starts invalid; handleSubmit then adjusts these states. Because amountMap
     * is a HashMap, the order of the list is not fixed.
     */
    private List<PartnerActivityTrack> addPartnerActivityTrack(String activityId,
            Map<String, Double> amountMap) {
        List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
        for (String key : amountMap.keySet()) {
            PartnerActivityTrack p = new PartnerActivityTrack();
            p.setActivityId(activityId);
            p.setPartnerId(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode());
            p.setOrderApplyId(orderApply.getId());
            p.setChangeValue(amountMap.get(key));
            p.setCreateDate(new Date());
            p.setModifyDate(new Date());
            p.setAddType(key);
            if (Constant.ActivityTrackAddType.historyHold.value.equals(key)
                    || Constant.ActivityTrackAddType.prePayDel.value.equals(key)) {
                p.setState(Constant.ActivityTrackState.valid.value);
            } else {
                p.setState(Constant.ActivityTrackState.invalid.value);
            }
            list.add(p);
        }
        return list;
    }

    @Override
    public List<String> handleEdit() {
        return whetherToShowActivity();
    }

    /**
     * Returns a map with activityIds, activitys and activityItems. When the platform reports no
     * activities, all three lists stay empty.
     */
    @Override
    public Map<String, Object> initActivity() {
        Map<String, Object> result = new HashMap<String, Object>();
        List<OrderActivityInfo> activity = new ArrayList<OrderActivityInfo>();
        List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();

        Map<String, Object> activityInfo = ActivityPlatformHelper
                .getActivityFromPlatform(orderApply.getApplyerId());
        List<String> productIds = (List<String>) activityInfo
                .get("productIds");
        List list = (List<ActivityOrderProduct>) activityInfo.get("activityInfo");
        // Captured before the order's activities are overwritten below, so that the earlier choose
        // flags can be copied back afterwards.
        List<OrderActivityInfo> orderApplyActivitys = orderApply.getActivitys();
        initActivityProduct(productIds);
        if (Beans.isNotEmpty(activityInfo.get("activityInfo"))) {
            orderApply.setActivitys((List<OrderActivityInfo>) activityInfo.get("activityInfo"));
            
            // A temporary order carries only what ActivityHandler needs: applyer, supplier, the
            // platform activities and the non-gift items.
            OrderApply o = new OrderApply();
            o.setApplyerId(orderApply.getApplyerId());
            o.setSupplierId(orderApply.getSupplierId());
            o.setActivitys((List<OrderActivityInfo>) activityInfo.get("activityInfo"));
            List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
            for(OrderApplyItem item : orderApply.getOrderApplyItems()){
                //过滤掉赠品
                if(!"1".equals(item.getActivityFlag())){
                    // Items whose number has no entry in productMap keep their existing price.
                    OrderProduct p = productMap.get(item.getNo());
                    if(Beans.isNotEmpty(p)){
                        item.setPrice(p.getPrice());
                    }
                    items.add(item);
                }
            }
            o.setOrderApplyItems(items);
            
            Map<String,Object> synProducts =ActivityHandler.getActivityProducts(o);
            activity = (List<OrderActivityInfo>) synProducts.get("activityInfo");
            aops = (List<ActivityOrderProduct>) synProducts.get("activityProduct");
        }
        List<String> aIds = new ArrayList<String>();
        if (Beans.isNotEmpty(activity)) {
            // Matches by activity id, so a freshly fetched activity keeps the choose flag the
            // order already had. Activities that are new to the order keep the flag the handler
            // gave them.
            if(Beans.isNotEmpty(orderApplyActivitys)){
                for (OrderActivityInfo orderActivityInfo : orderApplyActivitys) {
                    for ( OrderActivityInfo info : activity) {
                        if(info.getActivityId().equals(orderActivityInfo.getActivityId())){
                            info.setChooseFlag(orderActivityInfo.getChooseFlag());
                        }
                    }
                }
            }
            for (OrderActivityInfo info : activity) {
                aIds.add(info.getActivityId());
            }
            List<OrderActivityProduct> items = orderApply.getActivityProducts();
            // Replaces the handler's activity product list with one built from the order's stored
            // activity products.
            aops = fillQuantityToProducts(items);
            // Draft, approved and rejected orders get their totals through the editable path. Any
            // other state uses the view variant.
            if(TCBJEnum.AuditState.draft.getValue().equals(orderState)
                    || TCBJEnum.AuditState.approve.getValue().equals(orderState)
                    || TCBJEnum.AuditState.approveNoPass.getValue().equals(orderState)){
                newfillTotalCountActivitys(orderApply, activity,
                        aIds);
            }else{
                newfillTotalCountActivitysForView(orderApply, activity,
                        aIds);
            }
        }
        
        result.put("activityIds", aIds);
        result.put("activitys", activity);
        result.put("activityItems", aops);
        return result;
    }
    
    /**
     * Viewing and editing share one rule, because view simply delegates to edit.
     */
    @Override
    public List<String> handleView() {
        return handleEdit();
    }
    
    /**
     * 计算变化量
     */
    private Map<String, Double> calculateTrackChangeValue(OrderActivityInfo activity,
            List<OrderActivityProduct> activityProducts) {
        // Sums the order's products for this activity into currentTotal, by money when the unit is
        // "mon" and by quantity otherwise. It then splits that sum into four amounts keyed by
        // track type. historyAdd defaults to currentCount.
        Double currentTotal = 0D;
        Double currentCount = activity.getCurrentCount();
        Double hold = 0D;
        Double prePayDel = 0D;
        Double historyDel = 0D;
        Double historyAdd = currentCount;
        for (OrderActivityProduct product : activityProducts) {
            if (activity.getActivityId().equals(product.getActivityId())) {
                if ("mon".equals(activity.getUnit())) {
                    currentTotal = currentTotal + product.getMoney();
                } else {
                    currentTotal = currentTotal + product.getQuantity();
                }
            } else {
                continue;
            }
        }
        // The prepay balance is used first. Example: balance 5, total 12, currentCount 4 and
        // activity total 10 give prePayDel 5 and a remainder of 7 as historyDel. No error is
        // thrown because 7 is not above 14, and hold is 7 - 4 = 3.
        if (activity.getPrePayAmountLeft() > 0) {
            if (currentTotal <= activity.getPrePayAmountLeft()) {
                prePayDel = currentTotal; 
            }else{
                prePayDel = activity.getPrePayAmountLeft();
                Double left = currentTotal - activity.getPrePayAmountLeft();
                historyDel = left;
                // Only a chosen activity (choose flag "1") fails here, when the overflow exceeds
                // currentCount plus the activity total. The message says the gift order quantity
                // exceeds the available quota.
                if(left > currentCount + activity.getTotal() && "1".equals(activity.getChooseFlag())){
                    throw new AppException("0010", "促销活动赠品订购数量超过当前可用配额");
                }
                if (left > currentCount) {
                    hold = left - currentCount;
                }
            }
        }else if(Beans.isNotEmpty(orderApply.getBilling()) && "true".equals(orderApply.getBilling())){
            historyAdd = 0.0D;
            historyDel = 0.0D;
        }else{
            
            // Without prepay, the whole total becomes a history deduction and the part above
            // currentCount is held. For example, a total of 6 with a count of 4 gives historyDel 6
            // and hold 2.
            if(currentTotal > currentCount + activity.getTotal() && "1".equals(activity.getChooseFlag())){
                throw new AppException("0010", "促销活动赠品订购数量超过当前可用配额");
            }
            if ((currentTotal - currentCount) > 0) {
                hold = (currentTotal - currentCount);
            }
            historyDel = currentTotal;
        }
        // All four keys are always present, which is why addPartnerActivityTrack creates four
        // tracks per activity.
        Map<String, Double> amountMap = new HashMap<String, Double>();
        amountMap.put(Constant.ActivityTrackAddType.historyAdd.value, historyAdd);
        amountMap.put(Constant.ActivityTrackAddType.historyDel.value, historyDel);
        amountMap.put(Constant.ActivityTrackAddType.historyHold.value, hold);
        amountMap.put(Constant.ActivityTrackAddType.prePayDel.value, prePayDel);
        return amountMap;
    }
}
