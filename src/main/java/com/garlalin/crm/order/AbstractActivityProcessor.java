/*
 * Loads an order's products and gift activities from the activity platform and publishes them into
 * the Spring view model for order pages. Callers set the order, the product list, the model and
 * the employee through chained setters, then call doView, doEdit or doSubmit. setAllProducts
 * indexes products by number into productMap, and the activity helpers, gift-line builders and
 * price fillers all look products up there. doView and doEdit run a subclass hook that returns
 * activity ids, then split matching gift products out of allProducts into model attributes. The
 * static calculators derive each activity's history total and usable amount from partner totals
 * and activity tracks.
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
import com.garlalin.crm.view.Employee;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.ui.Model;

/**
 * 抽象的订单产品处理器
 * 
 */
public abstract class AbstractActivityProcessor {
    /**
     * 订单
     */
    protected OrderApply orderApply;
    /**
     * 订单状态
     */
    protected String orderState;
    /**
     * 当前登录用户
     */
    protected Employee currentEmployee;
    /**
     * 所有产品
     */
    protected List<OrderProduct> allProducts;
    /**
     * 视图model
     */
    protected Model model;
    /**
     * 产品map[no->product]
     */
    protected Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();

    /**
     * 活动service
     */
    protected ActivityInfoService activityService;
    /**
     * 订单service
     */
    protected OrderApplyService orderApplyService;
    /**
     * 是否查询所有
     */
    protected boolean isViewAll = true;
    /**
     * 是否查询
     */
    protected boolean isView = false;
    /**
     * 总金额
     */
    public static final String ALLMON = "mon";
    /**
     * 总数量
     */
    public static final String ALLSUM = "num";
    /**
     * 允许编辑
     */
    public static final String ALLOWEDIT = "1";
    /**
     * 不允许编辑
     */
    public static final String NOTALLOWEDIT = "0";
    /**
     * 显示活动
     */
    public static final String SHOWACTIVITY = "block";
    /**
     * 不显示活动
     */
    public static final String NOTSHOWACTIVITY = "none";

    /**
     * 增送方式
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * 查询的活动平台的活动信息
     */
    private List<Activity> activitys;

    /**
     * 缺省构造方法，初始化活动serivce与订单service
     */
    public AbstractActivityProcessor() {
        // The services are pulled from the application context rather than injected, so the
        // context must already be running whenever a processor is constructed.
        activityService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
        orderApplyService = ApplicationContextUtils.getContext().getBean(OrderApplyService.class);
    }

    /**
     * 订单查看的具体实现
     * 
     * @return
     */
    public abstract List<String> handleView();

    /**
     * 抽象的订单查看接口
     */
    public void doView() {
        // orderApply must be set before viewing; otherwise this fails before the subclass hook or
        // any model write happens.
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
        // The ids returned by the subclass drive which platform gift items are split out of
        // allProducts, so allProducts and model must also be set by this point.
        List<String> aIds = handleView();
        // 缓存赠品信息
        cacheActivityProduct(aIds);
    }

    /**
     * 订单更新的具体实现
     * 
     * @return
     */
    public abstract List<String> handleEdit();

    /**
     * 抽象的订单更新接口
     */
    public void doEdit() {
        // The same precondition as viewing: an unset order aborts before handleEdit runs.
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
        // Editing reuses the view's gift caching, so edit pages receive the same
        // cacheActivityProduct attributes.
        List<String> aIds = handleEdit();
        cacheActivityProduct(aIds);
    }

    /**
     * Collects every product in allProducts whose number matches a platform item's
     * rule_productCode, and may remove it from allProducts, which changes the caller's list in
     * place. When there are no ids or no items, an empty list is still written, so the model
     * attributes always exist.
     */
    @SuppressWarnings("unchecked")
    private void cacheActivityProduct(List<String> aIds) {
        // 特价赠品列表
        List<OrderProduct> cacheActivityProduct = new ArrayList<OrderProduct>();
        if (Beans.isNotEmpty(aIds)) {
            String aIdStr = StringUtils.listToString(aIds, ",");
            List<Map<String, Object>> items = ActivityPlatformHelper.getActivityItem(aIdStr);
            if (Beans.isNotEmpty(items)) {
                // An explicit Iterator is used because products are removed while looping;
                // removing through the list inside a for-each would throw
                // ConcurrentModificationException.
                Iterator<OrderProduct> iter = allProducts.iterator();
                while (iter.hasNext()) {
                    OrderProduct p = iter.next();
                    for (Map<String, Object> item : items) {
                        // Every platform item must carry rule_productCode; toString on a missing
                        // value throws NullPointerException.
                        String pNo = item.get("rule_productCode").toString();
                        if (pNo.equals(p.getNo())) {
                            cacheActivityProduct.add(p);
                            // With no showInNormal flag, only products of type GIFT leave the
                            // normal list. With the flag set, the value "0" hides the product and
                            // any other value such as "1" keeps it listed. In both cases the
                            // product is still added to the cached gift list.
                            if (Beans.isEmpty(item.get("showInNormal"))) {
                                // 如果没有设置标志位，判断默认不显示赠品类型的产品
                                if ("GIFT".equals(p.getProductType())) {
                                    iter.remove();
                                }
                            } else {
                                String showInNormal = item.get("showInNormal").toString();
                                if ("0".equals(showInNormal)) {
                                    iter.remove();
                                }
                            }
                            // Stopping at the first matching item means iter.remove is called at
                            // most once per product; a second call would throw
                            // IllegalStateException.
                            break;
                        }
                    }
                }
            }
        }
        // The same list goes to the page as JSON and, in the next attribute, as entities.
        model.addAttribute("cacheActivityProduct", Jsons.toJson(cacheActivityProduct));
        // 传递对象数据用于日志记录
        model.addAttribute("cacheActivityProductEntitys", cacheActivityProduct);
    }

    /**
     * 订单提交的具体实现
     * 
     * @param order
     */
    public abstract void handleSubmit(OrderApply order);

    /**
     * 抽象的订单提交接口
     */
    public void doSubmit() {
        // Submission has the same order precondition but does no gift caching.
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
        // The subclass receives the processor's own order instance, so changes made by the hook
        // are visible through getOrderApply.
        this.handleSubmit(orderApply);
    }

    /**
     * 查询促销活动赠品
     */
    @SuppressWarnings("unchecked")
    public void initPromotionProducts() {
        // The platform response must contain productIds; initActivityProduct loops over it without
        // a null check.
        Map<String, Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
        initActivityProduct((List<String>) activityInfo.get("productIds"));
    }

    /**
     * 初始化活动以及对应的赠品
     * 
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> initActivity() {

        // The result carries three keys: activityIds, activitys and activityItems, which
        // whetherToShowActivity reads back.
        Map<String, Object> result = new HashMap<String, Object>();

        List<OrderActivityInfo> activity = new ArrayList<OrderActivityInfo>();
        // initItem marks that gift lines are rebuilt from the order's stored activity products
        // instead of being recomputed.
        boolean initItem = false;
        List<ActivityOrderProduct> aops = new ArrayList<ActivityOrderProduct>();

        // 获取活动
        Map<String, Object> activityInfo = ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId());
        initActivityProduct((List<String>) activityInfo.get("productIds"));
        // 订单是首次创建
        if (Beans.isEmpty(orderApply.getId())) {
            // 活动信息整理
            activity = (List<OrderActivityInfo>) activityInfo.get("activityInfo");
            // 如果是自动补货，需要及时更新
        } else if ("自动补货".equals(orderApply.getSource())) {
            // 且存在新的赠品活动
            if (Beans.isEmpty(orderApply.getActivitys()) && Beans.isNotEmpty(activityInfo.get("activityInfo"))) {
                // An auto-replenishment order that has no stored activities adopts the platform's
                // current ones. A separate OrderApply holding only state, applyer, supplier,
                // activities and non-gift items is then built, so ActivityHandler can recompute
                // gifts from scratch.
                orderApply.setActivitys((List<OrderActivityInfo>) activityInfo.get("activityInfo"));
                // 重新触发赠品
                OrderApply o = new OrderApply();
                o.setState(orderApply.getState());
                o.setApplyerId(orderApply.getApplyerId());
                o.setSupplierId(orderApply.getSupplierId());
                o.setActivitys((List<OrderActivityInfo>) activityInfo.get("activityInfo"));
                // 去掉原来的赠品;
                List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
                // Lines flagged "1" are earlier gift lines and are dropped. The remaining item
                // objects are shared with orderApply, so the price refresh from productMap also
                // changes the order's own items.
                for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
                    if (!"1".equals(item.getActivityFlag())) {
                        OrderProduct p = productMap.get(item.getNo());
                        if (Beans.isNotEmpty(p)) {
                            item.setPrice(p.getPrice());
                        }
                        items.add(item);
                    }
                }
                o.setOrderApplyItems(items);
                // ActivityHandler returns the recomputed activities under activityInfo and the
                // gift lines under activityProduct.
                Map<String, Object> synProducts = ActivityHandler.getActivityProducts(o);
                activity = (List<OrderActivityInfo>) synProducts.get("activityInfo");
                aops = (List<ActivityOrderProduct>) synProducts.get("activityProduct");
            } else {
                // An auto-replenishment order that already has activities, or none available,
                // keeps its stored activities and gift lines.
                activity = orderApply.getActivitys();
                initItem = true;
            }
        } else {
            // An existing order from any other source also keeps its stored activities and gift
            // lines.
            activity = orderApply.getActivitys();
            initItem = true;
        }

        // When there are no activities, aIds stays empty, so the usable-amount calculation is
        // skipped and synchronizedActivityProduct changes nothing.
        List<String> aIds = new ArrayList<String>();
        if (Beans.isNotEmpty(activity)) {
            for (OrderActivityInfo info : activity) {
                aIds.add(info.getActivityId());
            }

            // Only stored-activity paths rebuild gift lines here; the recompute path already
            // filled aops from ActivityHandler.
            if (initItem) {
                List<OrderActivityProduct> items = orderApply.getActivityProducts();
                // Turns the stored activity-product rows into view objects, applying the isViewAll
                // zero-quantity filter.
                aops = fillQuantityToProducts(items);
            }

            // 处理前端实际显示的可用数量
            newfillTotalCountActivitysForView(orderApply, activity, aIds);

        }
        // 将订单中有，但是活动中没有赠品进行删除
        synchronizedActivityProduct(aIds, aops);
        // The ids are returned even when empty, so callers can always read activityIds.
        result.put("activityIds", aIds);
        result.put("activitys", activity);
        result.put("activityItems", aops);

        return result;
    }

    /**
     * 删除订单中有但活动中没有的赠品
     * 
     * @param aIds
     * @param aops
     */
    @SuppressWarnings("unchecked")
    public void synchronizedActivityProduct(List<String> aIds, List<ActivityOrderProduct> aops) {
        // Each platform item gives a key made by joining activity code and product code with no
        // separator. For example, code ACT1 and product 1002 give ACT11002. An order gift line
        // with activity ACT1 and product 1002 survives, and any other is removed. If the platform
        // returns no items, every gift line is removed.
        if (Beans.isNotEmpty(aIds)) {
            String aIdStr = StringUtils.listToString(aIds, ",");
            List<Map<String, Object>> items = ActivityPlatformHelper.getActivityItem(aIdStr);
            List<String> activityCodeAndProductCodeList = new ArrayList<String>();
            if (Beans.isNotEmpty(items)) {
                for (Map<String, Object> item : items) {
                    activityCodeAndProductCodeList.add((item.get("activityCode").toString() + item.get("rule_productCode")
                        .toString()));
                }
            }
            // This removes entries from the order's own activity-product list, which must not be
            // null when ids are present.
            Iterator<OrderActivityProduct> itemIterator = orderApply.getActivityProducts().iterator();
            while (itemIterator.hasNext()) {
                OrderActivityProduct product = itemIterator.next();
                if (!activityCodeAndProductCodeList.contains((product.getActivityId() + product.getProductNum()))) {
                    itemIterator.remove();
                }
            }
            // The view list is pruned with the same keys, but it uses the view object's number
            // field instead of productNum.
            Iterator<ActivityOrderProduct> productIterator = aops.iterator();
            while (productIterator.hasNext()) {
                ActivityOrderProduct product = productIterator.next();
                if (!activityCodeAndProductCodeList.contains((product.getActivityId() + product.getNo()))) {
                    productIterator.remove();
                }
            }
        }
    }

    /**
     * 不显示活动
     */
    public void unShowActivity() {
        // Empty JSON arrays are still written, so the page gets all three attributes whether or
        // not activities are shown.
        model.addAttribute("activitys", Jsons.toJson(new ArrayList<OrderActivityInfo>()));
        model.addAttribute("activityItems", Jsons.toJson(new ArrayList<ActivityOrderProduct>()));
        model.addAttribute("showActivity", NOTSHOWACTIVITY);
    }

    /**
     * 显示活动
     * 
     * @param activity
     */
    public void showActivity(List<OrderActivityInfo> activity, List<ActivityOrderProduct> aops) {
        // Shown activities reach the page as JSON, together with the display value "block".
        model.addAttribute("activitys", Jsons.toJson(activity));
        model.addAttribute("activityItems", Jsons.toJson(aops));
        model.addAttribute("showActivity", SHOWACTIVITY);
    }

    /**
     * 填充累计数量以及累计金额
     * 
     * @param orderApply
     * @param activity
     * @param aIds
     */
    public static void fillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds) {

        // Partner totals are looked up by the applyer's code, taken from Cache for the order's
        // applyer id, and then applied to each activity in turn.
        ActivityInfoService aService = ApplicationContextUtils.getContext()
            .getBean(ActivityInfoService.class);

        Map<String, PartnerActivityInfo> totals = aService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(
            orderApply.getApplyerId()).getApplyerCode(), aIds);

        for (OrderActivityInfo info : activity) {
            fillTotalCountActivitys(orderApply, info, totals);
        }

    }

    /**
     * 填充累计数量以及累计金额
     * 
     * @param orderApply
     * @param activity
     * @param totals
     * @return 可用数量是否大于0
     */
    public static boolean fillTotalCountActivitys(OrderApply orderApply, OrderActivityInfo activity, Map<String, PartnerActivityInfo> totals) {

        // calMethod records the arithmetic behind totalCanUse as text, for example "5+20".
        String calMethod = "";
        if (totals.containsKey(activity.getActivityId())) {
            PartnerActivityInfo paInfo = totals.get(activity.getActivityId());

            activity.setTotal(paInfo.getTotalCount());
            activity.setTotalGain(paInfo.getTotalGain());
            activity.setTotalUse(paInfo.getTotalUse());

            // When the return flag is "1" or the initial value is zero or less, a submitted order
            // shows only the history total. A draft or rejected order adds its current count; for
            // example, current 5 and total 20 give 25.
            if ("1".equals(paInfo.getReturnFlag()) || paInfo.getInitValue() <= 0.0) {
                // 如果返回标志为1或初始值不大于0
                if (!orderApply.getState().equals(TCBJEnum.AuditState.draft.getValue())
                    && !orderApply.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
                    // 不是暂存或审批不通过的订单，返回历史采购总量
                    activity.setTotalCanUse(paInfo.getTotalCount());
                    calMethod = paInfo.getTotalCount().toString();
                } else {
                    activity.setTotalCanUse(activity.getCurrentCount() + activity.getTotal());
                    calMethod = activity.getCurrentCount() + "+" + activity.getTotal();
                }

            } else {

                // The initial value is positive here. For example, with initValue 100, totalGain
                // 80, current 30 and total 90: 110 is at least 100, so usable is 30+90-100 = 20.
                // With totalGain 50 the sum is 80, below 100, so usable is 100 minus totalUse.
                if (paInfo.getTotalGain() + activity.getCurrentCount() >= paInfo.getInitValue()) {
                    activity.setTotalCanUse(activity.getCurrentCount() + activity.getTotal() - paInfo.getInitValue());
                    calMethod = activity.getCurrentCount() + "+" + activity.getTotal() + "-" + paInfo.getInitValue();
                } else {
                    activity.setTotalCanUse(paInfo.getInitValue() - paInfo.getTotalUse());
                    calMethod = paInfo.getInitValue() + "-" + paInfo.getTotalUse();
                }

            }

        } else {
            // With no partner record, the activity's existing total is used as is, plus the
            // current count.
            activity.setTotalCanUse(activity.getTotal() + activity.getCurrentCount());
            calMethod = activity.getCurrentCount() + "+" + activity.getTotal();
        }
        activity.setCanUseCalMethod(calMethod);
        // The boolean tells callers whether any usable amount remains.
        if (activity.getTotalCanUse() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 检查注册类的活动是否需要显示
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    protected List<String> whetherToShowActivity() {
        // Editing is locked as soon as any activity exists. Activities are hidden only when every
        // one has chooseFlag "0", which also holds for an empty list, since 0 equals 0.
        Map<String, Object> map = initActivity();
        List<OrderActivityInfo> activity = (List<OrderActivityInfo>) map.get("activitys");
        if (activity.size() > 0) {
            // 不允许编辑
            model.addAttribute("canEdit", NOTALLOWEDIT);
        } else {
            // 允许编辑
            model.addAttribute("canEdit", ALLOWEDIT);
        }
        // This counts the activities marked "0"; comparing the count with the list size tests
        // whether all of them are marked.
        int i = 0;
        for (OrderActivityInfo info : activity) {
            if ("0".equals(info.getChooseFlag())) {
                i++;
            }
        }
        if (i == activity.size()) {
            unShowActivity();
        } else {
            // 展示活动
            showActivity(activity, (List<ActivityOrderProduct>) map.get("activityItems"));
        }
        // The ids returned here become the ids that doView or doEdit pass to gift caching.
        return (List<String>) map.get("activityIds");
    }

    /**
     * Marks catalogue products listed by the platform as activity products. Ids missing from
     * productMap are ignored, and a null list throws.
     */
    protected void initActivityProduct(List<String> productId) {
        for (String pId : productId) {
            if (productMap.containsKey(pId)) {
                productMap.get(pId).setActivityProduct("1");
            }
        }
    }

    /**
     * When isViewAll is false, lines with an empty or zero quantity are skipped. Known products
     * are built with Beans.copy from the catalogue product in productMap; unknown ones are built
     * from the stored line's own fields.
     */
    protected List<ActivityOrderProduct> fillQuantityToProducts(List<OrderActivityProduct> items) {
        List<ActivityOrderProduct> activityOrderProducts = new ArrayList<ActivityOrderProduct>();
        if (Beans.isNotEmpty(items)) {
            for (OrderActivityProduct ap : items) {
                if (!isViewAll) {
                    if (Beans.isEmpty(ap.getQuantity()) || ap.getQuantity().doubleValue() == 0) continue;
                }
                ActivityOrderProduct aop = new ActivityOrderProduct();
                if (productMap.containsKey(ap.getProductNum())) {
                    Beans.copy(aop, productMap.get(ap.getProductNum()));
                } else {
                    aop.setSpec(ap.getSpecification());
                    aop.setBasePrice(ap.getBasePrice());
                    aop.setPrice(ap.getPrice());
                    aop.setMinUnit(ap.getMinCount());
                    aop.setUnitName(ap.getUnit());
                    aop.setNo(ap.getProductNum());
                    aop.setName(ap.getProductName());
                }
                // The rule price only acts as a presence test. When the activity rule lists this
                // product, the stored line's price replaces the catalogue price.
                if (getRulePrice(ap.getActivityId(), ap.getProductNum()) != null) {
                    aop.setPrice(ap.getPrice());
                }

                aop.setQuantity(ap.getQuantity());
                aop.setActQuantity(ap.getQuantity());
                aop.setActivityId(ap.getActivityId());
                aop.setActivityName(ap.getActivityName());
                // Flag "1" marks a gift line, the same flag that the auto-replenishment rebuild
                // filters out.
                aop.setActivityFlag("1");
                aop.setMoney(ap.getMoney());
                aop.setPriceFormula(ap.getPriceFormula());
                aop.setIsFree(ap.getIsFree());
                activityOrderProducts.add(aop);
            }
        }
        return activityOrderProducts;
    }

    public Employee getCurrentEmployee() {
        return currentEmployee;
    }

    /**
     * Setters return this, so a processor can be configured in one chain.
     */
    public AbstractActivityProcessor setCurrentEmployee(Employee currentEmployee) {
        this.currentEmployee = currentEmployee;
        return this;
    }

    public List<OrderProduct> getAllProducts() {
        return allProducts;
    }

    /**
     * Products are also indexed by number. The map is never cleared, so products from earlier
     * calls remain, and a repeated number keeps the last product.
     */
    public AbstractActivityProcessor setAllProducts(List<OrderProduct> allProducts) {
        this.allProducts = allProducts;
        if (Beans.isNotEmpty(allProducts)) {
            for (OrderProduct o : allProducts) {
                productMap.put(o.getNo(), o);
            }
        }
        return this;
    }

    public Model getModel() {
        return model;
    }

    public AbstractActivityProcessor setModel(Model model) {
        this.model = model;
        return this;
    }

    public String getOrderState() {
        return orderState;
    }

    public AbstractActivityProcessor setOrderState(String orderState) {
        this.orderState = orderState;
        return this;
    }

    public OrderApply getOrderApply() {
        return orderApply;
    }

    public AbstractActivityProcessor setOrderApply(OrderApply orderApply) {
        this.orderApply = orderApply;
        return this;
    }

    public boolean isViewAll() {
        return isViewAll;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    /**
     * 新计算规则
     * 
     * @param orderApply
     * @param activity
     * @param aIds
     * @param isApprove 是否审批
     */
    public static void newfillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds, boolean isApprove) {
        // Edit mode passes isView false, so the order's current count is included in the usable
        // amount.
        newCommonfillTotalCountActivitys(orderApply, activity, aIds, false, isApprove);
    }

    /**
     * 填充累计数量以及累计金额
     * 
     * @param orderApply
     * @param activity
     * @param aIds
     * @param isView
     * @param isApprove
     */
    private static void newCommonfillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds, boolean isView,
        boolean isApprove) {
        // Partner totals supply the initial value; tracks grouped by activity id supply every add,
        // delete and hold.
        ActivityInfoService aService = ApplicationContextUtils.getContext()
            .getBean(ActivityInfoService.class);

        Map<String, PartnerActivityInfo> totals = aService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(
            orderApply.getApplyerId()).getApplyerCode(), aIds);

        Map<String, List<PartnerActivityTrack>> trackMap = aService.findPartnerActivityTrackMap(Cache.getApplyer(orderApply.getApplyerId())
            .getApplyerCode(), aIds);

        for (OrderActivityInfo info : activity) {
            calculateAmount(orderApply, info, totals, trackMap, isView, isApprove);
        }
    }

    /**
     * The view variant excludes the current count and never applies the approval adjustment.
     */
    public static void newfillTotalCountActivitysForView(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds) {
        newCommonfillTotalCountActivitys(orderApply, activity, aIds, true, false);
    }

    /**
     * 填充累计数量以及累计金额
     * 
     * @param orderApply
     * @param activity
     * @param totals
     * @param trackMap
     * @param isView 是否查看
     * @param isApprove 是否审批
     * @return 可用数量是否大于0
     */
    public static boolean calculateAmount(OrderApply orderApply, OrderActivityInfo activity, Map<String, PartnerActivityInfo> totals,
        Map<String, List<PartnerActivityTrack>> trackMap, boolean isView, boolean isApprove) {

        // Only tracks in the valid state are counted; each one falls into exactly one bucket by
        // its add type.
        List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());

        Double prePayDel = 0.0;
        Double prePayAdd = 0.0;
        Double actAdd = 0.0;
        Double actDel = 0.0;
        Double validHold = 0.0;
        Double orderPrePayDel = 0.0;

        PartnerActivityInfo paInfo = totals.get(activity.getActivityId());

        // An activity with no partner record starts from an initial value of 0.
        Double initValue = Beans.isEmpty(paInfo) ? 0 : paInfo.getInitValue();

        if (Beans.isNotEmpty(tracks)) {
            for (PartnerActivityTrack track : tracks) {
                if (Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType())
                    && Constant.ActivityTrackState.valid.value.equals(track.getState())) {
                    prePayAdd += track.getChangeValue();
                } else if (Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType())
                    && Constant.ActivityTrackState.valid.value.equals(track.getState())) {
                    prePayDel += track.getChangeValue();

                    // Prepayment deductions made by this order are also summed separately, so
                    // approval can add them back.
                    if (StringUtils.isNotEmpty(orderApply.getId()) && orderApply.getId().equals(track.getOrderApplyId())) {
                        orderPrePayDel += track.getChangeValue();
                    }
                } else if (Constant.ActivityTrackState.valid.value.equals(track.getState())
                    && Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())) {
                    actAdd += track.getChangeValue();
                } else if (Constant.ActivityTrackState.valid.value.equals(track.getState())
                    && Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())) {
                    actDel += track.getChangeValue();
                } else if (Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType())
                    && Constant.ActivityTrackState.valid.value.equals(track.getState())
                    && !track.getOrderApplyId().equals(orderApply.getId())) {// 订单引用历史采购量导致的冻结
                    // Holds are counted only when they belong to other orders; a hold track's
                    // order id must not be null.
                    validHold += track.getChangeValue();
                }
            }
        }

        // For example, init 100, prepay adds 20 and deletes 30 leave 90. History adds 200, deletes
        // 50 and holds 10 leave 140.
        Double prePayLeft = initValue + prePayAdd - prePayDel;// 预付款余额
        Double historyTotal = actAdd - actDel - validHold; // 历史采购总量
        Double totalCanUse = 0.0;// 可使用数据

        if (!isView) {
            if (isApprove) {
                // On approval, this order's own deductions are returned to the balance and removed
                // from prePayDel.
                prePayLeft = prePayLeft + orderPrePayDel;// 此订单预付款已经被删除了，为了计算 最终结果应该在原来基础上增加此金额。
                prePayDel = prePayDel - orderPrePayDel;
            }

            // Continuing the example with current 10: 140+10 = 150 is at least 100, so usable is
            // 150-30 = 120. If the sum were below init, usable would be the 90 balance.
            if (prePayLeft > 0) {
                if (historyTotal + activity.getCurrentCount() >= initValue) {
                    totalCanUse = historyTotal + activity.getCurrentCount() - prePayDel;
                } else {
                    totalCanUse = prePayLeft;
                }
            } else {
                // With no prepay balance, the absolute initial value is subtracted. For example,
                // init 100, history 140 and current 10 give 50, and the reported total drops to
                // 40.
                Double initValueTemp = initValue < 0 ? 0 - initValue : initValue;
                totalCanUse = historyTotal + activity.getCurrentCount() - initValueTemp;

                if (historyTotal >= initValue) {
                    historyTotal = historyTotal - initValue;
                }

            }

        } else {
            // The same rules as edit mode, without the current count; with the example, 140-30
            // gives 110.
            if (prePayLeft > 0) {
                if (historyTotal >= initValue) {
                    totalCanUse = historyTotal - prePayDel;
                } else {
                    totalCanUse = prePayLeft;
                }

            } else {
                Double initValueTemp = initValue < 0 ? 0 - initValue : initValue;
                totalCanUse = historyTotal - initValueTemp;

                if (historyTotal >= initValue) {
                    historyTotal = historyTotal - initValue;
                }
            }
        }

        // The displayed total is the possibly reduced history total, not the raw tracks.
        activity.setTotal(historyTotal);
        activity.setTotalCanUse(totalCanUse);
        activity.setPrePayAmountLeft(prePayLeft);
        activity.setInitValue(initValue);

        if (totalCanUse > 0) {
            return true;
        }

        return false;
    }

    /**
     * Activities are loaded once per processor and cached, using only the order's activities not
     * marked "0", then filtered by getMYSYActivity.
     */
    @SuppressWarnings("unchecked")
    private Double getRulePrice(String activityId, String productCode) {
        if (activitys == null) {
            List<String> activityIds = new ArrayList<String>();
            for (OrderActivityInfo activityInfo : orderApply.getActivitys()) {
                // 非放弃
                if (!"0".equals(activityInfo.getChooseFlag())) {
                    activityIds.add(activityInfo.getActivityId());
                }
            }
            activitys = ActivityPlatformHelper.getActivity(activityIds);
            activitys = ActivityPlatformHelper.getMYSYActivity(activitys);
        }
        Double ruleMoney = null;
        for (Activity activity : activitys) {
            if (activity.getCode().equals(activityId)) {
                // Only the last rule in ruleJson is read. Its ruleInfo.rulePrivilege lists gift
                // products, each with a rule_productCode and a price string.
                List<Map<String, Object>> zpList = (List<Map<String, Object>>) Jsons.toBean(activity.getRuleJson(), List.class);
                Map<String, Object> map = zpList.get(zpList.size() - 1);
                List<Map<String, String>> giftProducts = (List<Map<String, String>>) ((Map<String, Object>) map.get("ruleInfo")).get("rulePrivilege");
                for (Map<String, String> giftProduct : giftProducts) {
                    if (productCode.equals(giftProduct.get("rule_productCode").toString())) {
                        ruleMoney = Double.valueOf(giftProduct.get("price"));
                        return ruleMoney;
                    }
                }
                // The search stops at the first activity whose code matches, returning null if its
                // rule lacks the product.
                return ruleMoney;
            }
        }
        return ruleMoney;
    }

    /**
     * 填充订单项价格
     */
    protected void fillProductPriceToOrderItems() {
        // Items whose number is not in productMap keep their current prices; the others take both
        // the price and actPrice from the catalogue product.
        for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
            String productNo = item.getNo();
            OrderProduct orderProduct = productMap.get(productNo);
            if (Beans.isEmpty(orderProduct)) continue;
            item.setPrice(orderProduct.getPrice());
            item.setActPrice(orderProduct.getActPrice());
        }
    }

}
