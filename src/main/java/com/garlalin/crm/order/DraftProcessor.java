/*
 * Drives the activity side of an order apply, using orderApply, model, productMap, allProducts,
 * isView and activityService from AbstractActivityProcessor. Submission fills activity totals for
 * the chosen activities, validates activity products, then rebuilds and saves partner activity
 * tracks. Editing resynchronises and reprices a saved order's activities, or fetches current
 * platform activities for a new order and checks them once against entered quantities. Either way
 * it fills totals and writes activities, items and display flags to the model. Viewing reruns the
 * edit path with isView set.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftProcessor extends AbstractActivityProcessor {

  @Override
  public void handleSubmit(OrderApply orderApply) {
    // Fixed sequence: totals for the order's current activities, then product validation, then
    // track reset and save, all on the same orderApply.
    newfillTotalCountActivitys(orderApply, orderApply.getActivitys(), toActivityIds(orderApply.getActivitys()), false);
    ActivityHandler.validateActivityProduct(orderApply);
    Map<String,List<PartnerActivityTrack>> persistList=activityService.resetOrderPartnerActivityTrack(orderApply);
    activityService.saveAndUpdatePartnerTrack(persistList);
  }

  /**
   * Creates one track per amountMap entry, with the key as add type and its amount as changeValue.
   * The partner code comes from the cached applyer of the current orderApply. Only historyHold and
   * prePayDel tracks start valid; every other type starts invalid.
   */
  private List<PartnerActivityTrack> addPartnerActivityTrack(String activityId,Map<String,Double> amountMap){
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
          if(Constant.ActivityTrackAddType.historyHold.value.equals(key) || Constant.ActivityTrackAddType.prePayDel.value.equals(key)){
              p.setState(Constant.ActivityTrackState.valid.value);
          }else{
              p.setState(Constant.ActivityTrackState.invalid.value);
          }

          list.add(p);
      }
      return list;
  }

    /**
     * Uses the same state rule as addPartnerActivityTrack but updates the existing track stored
     * under each add type. Every amountMap key needs a matching track in orderTrackMap.
     */
    private  List<PartnerActivityTrack> updatePartnerActivityTrack(Map<String,Double> amountMap,Map<String,PartnerActivityTrack> orderTrackMap) {
        List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
        for (String key : amountMap.keySet()) {
            PartnerActivityTrack track = orderTrackMap.get(key);
            track.setChangeValue(amountMap.get(key));
            track.setModifyDate(new Date());
            if(Constant.ActivityTrackAddType.historyHold.value.equals(key) || Constant.ActivityTrackAddType.prePayDel.value.equals(key)){
                track.setState(Constant.ActivityTrackState.valid.value);
            }else{
                track.setState(Constant.ActivityTrackState.invalid.value);
            }
            list.add(track);
        }
        return list;
    }
  /**
   * Returns the ids of every activity shown for the order, or an empty list when none apply.
   */
  @Override
  public List<String> handleEdit() {
      List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();
      List<String> aIds = new ArrayList<String>(); //报名的所有活动ID
      List<OrderActivityInfo> activityList = new ArrayList<OrderActivityInfo>();//报名的所有活动的活动信息
      List<OrderActivityProduct> oapsInOrder = orderApply.getActivityProducts(); //备份的添加订单时候录入的数据
      fillProductPriceToOrderItems();
      // A saved order, one with an id set, resynchronises from its stored activities; otherwise
      // the applyer's current activities come from the platform.
      if (Beans.isNotEmpty(orderApply.getId())) {
          Map<String, Object> result = ActivityHandler.synchronizeActivity(orderApply, false);
          activityList = (List<OrderActivityInfo>) result.get("activityInfo");
          aops = (List<ActivityOrderProduct>) result.get("activityProduct");
          if(Beans.isNotEmpty(aops)){//做价格更新
              Map<String,OrderActivityProduct> oapMap = new HashMap<String, OrderActivityProduct>();
              if(Beans.isNotEmpty(oapsInOrder)){
                  for(OrderActivityProduct oap : oapsInOrder){
                      // The key is activity id followed by product number, e.g. "A1"+"P9" gives
                      // "A1P9", matched below by getActivityId()+getNo().
                      oapMap.put(oap.getActivityId()+oap.getProductNum(),oap);//以活动ID加产品编号作为KEY存入MAP方便查找
                  }
              }
              for (ActivityOrderProduct aop : aops) {
                  OrderProduct o = this.productMap.get(aop.getNo());
                  if (Beans.isNotEmpty(o)) {
                      // An activity rule price wins over the product price, and base price,
                      // remaining quantity and formula always come from the product. When saved
                      // data matches, quantity and free flag are restored from it, and money is
                      // then quantity times price, e.g. 3 × 12.5 = 37.5. Products missing from
                      // productMap keep the platform's values.
                      if (Beans.isNotEmpty(aop.getActivityRulePrice())) {
                          aop.setPrice(aop.getActivityRulePrice());
                      }else{
                          aop.setPrice(o.getPrice());
                      }
                      aop.setBasePrice(o.getBasePrice());
                      aop.setRemainQuantity(o.getRemainQuantity());
                      aop.setRemainQuantityView(o.getRemainQuantityView());
                      aop.setPriceFormula(o.getPriceFormula());
                      OrderActivityProduct oap = oapMap.get(aop.getActivityId()+aop.getNo());
                      if(Beans.isNotEmpty(oap)){
                          aop.setQuantity(oap.getQuantity());
                          aop.setIsFree(oap.getIsFree());
                      }
                      aop.setMoney(aop.getQuantity() * aop.getPrice());
                  }
              }
          }
      } else {
          Map<String,Object> activityInfo =  ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
          activityList = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
          initActivityProduct((List<String>) activityInfo.get("productIds"));
          if(Beans.isNotEmpty(activityList)) {
              List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
              // Only products with a positive entered quantity become temporary items for the
              // check.
              for (OrderProduct p : allProducts) {
                  if (Beans.isNotEmpty(p.getQuantity()) && p.getQuantity() > 0) {
                      OrderApplyItem item = new OrderApplyItem();
                      item.setNo(p.getNo());
                      item.setQuantity(p.getQuantity());
                      item.setPrice(p.getPrice());
                      item.setProductId(p.getId());
                      items.add(item);
                  }
              }
              if (Beans.isNotEmpty(items)) {
                  // Items and activities are set only for getActivityProducts and cleared right
                  // after, so orderApply leaves this branch without them.
                  orderApply.setOrderApplyItems(items);
                  orderApply.setActivitys(activityList);
                  ActivityHandler.getActivityProducts(orderApply);//此处只不过触发活动验证，不用返回值
                  orderApply.setOrderApplyItems(null);
                  orderApply.setActivitys(null);
              }

          }
      }
      if(Beans.isNotEmpty(activityList)) {
          for (OrderActivityInfo info : activityList) {
              aIds.add(info.getActivityId());
          }
          // View mode uses the view variant of the totals and skips promotion product setup.
          if (this.isView) {
              newfillTotalCountActivitysForView(orderApply, activityList, aIds);
          } else {
              newfillTotalCountActivitys(orderApply, activityList, aIds, false);
              initPromotionProducts();
          }
      }

      this.model.addAttribute("activitys", Jsons.toJson(activityList));
      this.model.addAttribute("activityItems", Jsons.toJson(aops));
      this.model.addAttribute("canEdit", Boolean.valueOf(true));
      // handleView replaces this flag with its own chooseFlag-based rule.
      this.model.addAttribute("showActivity", (Beans.isEmpty(activityList)) ? "none" : "block");
      return aIds;
}

    @Override
    public List<String> handleView() {
      // Must be set before handleEdit so the view variant of the totals runs.
      this.isView = true;
      List<String> aIds = handleEdit();
      // Reads orderApply's activities rather than handleEdit's list; the new-order path may have
      // set them to null, which yields "none".
      List<OrderActivityInfo> infos = orderApply.getActivitys();
      String showActivity = "block";
      if(!Beans.isEmpty(infos)){
          int i = 0;
          for (OrderActivityInfo info : infos) {
              if("0".equals(info.getChooseFlag())){
                  i++;
              }
          }
          // Hidden only when every activity has chooseFlag "0"; a single other flag keeps "block".
          if(i == infos.size()){
              showActivity = "none";
          }
      }else{
          showActivity = "none";
      }

      this.model.addAttribute("showActivity", showActivity);
      return aIds;
    }

  /**
   * Copies activity ids in order; null or empty input gives an empty list, never null.
   */
  private List<String> toActivityIds(List<OrderActivityInfo> newActivitys){
      List<String> aIds = new ArrayList<String>();
      if(Beans.isNotEmpty(newActivitys)){
      for (OrderActivityInfo info : newActivitys) {
          aIds.add(info.getActivityId());
      }
       return  aIds;
      }
      return  aIds;
  }

}
