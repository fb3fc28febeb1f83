/*
 * Builds the promotional-activity part of an order application page and works out how much of each
 * activity's accumulated amount the applying partner may still use. A caller fills the processor
 * through the chained setters: order, state, product list (which also fills productMap) and Spring
 * Model. It then calls doView, doEdit or doSubmit, whose subclass hooks decide what to show. View
 * and edit finish in cacheActivityProduct, which moves the chosen activities' rule products out of
 * allProducts into model attributes. initActivity, reached through whetherToShowActivity, picks
 * the activity list, builds gift rows and fills usable totals through calculateAmount.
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
 * 活动UI交互摘要处理器,负责将返回的数据解析并填充到对应的 对象中 <b>订单活动UI交互模型: </b> <a>1.订单申请新建时:</a> 查看:不显示未选择的活动和产品数量为null的活动赠品
 * 编辑:初始化活动为未选择 状态 不显示活动赠品,可重新选择活动 <a>2.订单申请草稿</a> 查看:显示,所有活动及活动赠品,可根据选择关系设置活动状态
 * 编辑:所有活动及活动赠品,可根据选择关系设置活动状态,可以重新选择活动;被关闭活动的状态关闭,同时赠品一并关闭; 活动被选择的初始化状态为1 <a>3.草稿提交</a>
 * 查看:所有活动及活动赠品,不允许编辑 <a>4.草稿补货</a> 查看:显示所有活动及活动赠品,不显示未选择的活动和产品数量为null的活动赠品,(已从服务器端过滤,只过滤
 * 掉未选择活动,订单活动信息中活动赠品数量为0的需要在js中设置不显示字段,因为草稿补货 产品为列表时候不需要过滤数量为0的产品) 编辑:与查看一样,不做任何处理 <a>5.草稿特殊补货</a> 查看:所有活动及活动赠品显示
 * 编辑:所有活动及活动赠品显示 <a>6.草稿提交补货</a> 查看:所有活动及活动赠品显示
 * 编辑:申请人提交:不显示未选择的活动和产品数量为null的活动赠品;其它人提交:所有活动及活动赠品显示 <a>7.草稿提交特殊补货</a> 查看:所有活动及活动赠品显示
 * 编辑:申请人提交:不显示未选择的活动和产品数量为null的活动赠品;其它人提交:所有活动及活动赠品显示
 */
public abstract class AbstractActivityProcessor {

    /**
     * The order being processed; doView, doEdit and doSubmit throw a RuntimeException when it is
     * empty.
     */
    protected OrderApply orderApply;                                                   // 接收参数
    /**
     * Compared in initActivity with the draft, approve and approveNoPass states to choose between
     * the edit and the view calculation of usable amounts.
     */
    protected String orderState;
    protected Employee currentEmployee;
    /**
     * Products offered on the page; cacheActivityProduct removes entries from this list, but
     * productMap keeps them.
     */
    protected List<OrderProduct> allProducts;
    protected Model model;
    /**
     * Filled by setAllProducts and keyed by product number; a later product with the same number
     * replaces the earlier one.
     */
    protected Map<String, OrderProduct> productMap = new HashMap<String, OrderProduct>();
    protected ActivityInfoService activityService ;
    protected OrderApplyService orderApplyService ;
    /**
     * When false, fillQuantityToProducts drops gift lines whose quantity is empty or zero.
     */
    protected boolean isViewAll = true;
    protected boolean  isView=false;//区分查看和编辑
    public static final String  ALLMON="mon";
    public static final String  ALLSUM="num";
    public static final String  ALLOWEDIT="1";
    public static final String  NOTALLOWEDIT="0";
    /**
     * Values for the model's showActivity attribute, written as CSS display keywords.
     */
    public static final String  SHOWACTIVITY="block";
    public static final String  NOTSHOWACTIVITY="none";
    
    
    private Map<String,Object> params=new HashMap<>();
    /**
     * Loaded on the first getRulePrice call and reused for the rest of this processor's life.
     */
    private List<Activity> activitys;// 活动信息
    
    /**
     * Services come from the Spring context, so a processor can only be built once that context is
     * available.
     */
    public AbstractActivityProcessor() {
        activityService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
        orderApplyService =ApplicationContextUtils.getContext().getBean(OrderApplyService.class);
    }
    

    /**
     * Subclass hook for viewing; returns the activity ids whose rule products doView then moves
     * into the cache list.
     */
    public abstract List<String> handleView();

    /**
     * 活动查看 (1)获取草稿记录中已选择的活动建信息 (2)刷新所有产品的活动标记 (3)填充活动订单赠品的数量到activityOrderProduct
     */
    public void doView() {
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
        // The hook runs first because its ids are what cacheActivityProduct filters on.
        List<String> aIds =handleView();
        cacheActivityProduct(aIds);
    }
    public void doEdit() {
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
       // Same sequence as doView, with the edit hook supplying the ids.
       List<String> aIds= handleEdit();
       cacheActivityProduct(aIds);
    }
    
    /**
     * Collects every product covered by a rule item of the given activities. A product matches the
     * first item whose rule_productCode equals its number, provided its org equals the current org
     * id. It is added to the cache list and can also be taken out of allProducts. With no ids or
     * no items, both model attributes are still set, holding an empty list.
     */
    private void cacheActivityProduct(List<String> aIds) { 
        List<OrderProduct> cacheActivityProduct = new ArrayList<>();
        if(Beans.isNotEmpty(aIds)){
            String aIdStr = StringUtils.listToString(aIds, ",");
            List<Map<String, Object>> items=ActivityPlatformHelper.getActivityItem(aIdStr);
            if(Beans.isNotEmpty(items)){
                // An explicit iterator is needed so that iter.remove can drop products while the
                // list is being walked.
                for(Iterator<OrderProduct> iter=allProducts.iterator();iter.hasNext();){
                    OrderProduct p = iter.next();
                    for (Map<String, Object> item : items) {
                        String pNo = item.get("rule_productCode").toString();
                        if(pNo.equals(p.getNo()) && StringUtils.getOrgId().equals(p.getOrgId())){
                            cacheActivityProduct.add(p);
                            // Without showInNormal only GIFT products leave the normal list, so a
                            // regular product matched by a rule appears both there and in the
                            // cache list.
                            if(Beans.isEmpty(item.get("showInNormal"))){
                                if("GIFT".equals(p.getProductType())){
                                  iter.remove();
                                }
                            }else{
                                String showInNormal = item.get("showInNormal").toString();
                                
                                // When showInNormal is "0", any matched product is hidden from the
                                // normal list whatever its type.
                                if("0".equals(showInNormal)){
                                    iter.remove();
                                }
                            }
                           
                            // Stopping at the first matching item means a product is added to the
                            // cache list at most once.
                            break;
                        }
                    }
                }
            }
        }
        // The same list is published twice: as JSON for scripts and as entities for the template.
        model.addAttribute("cacheActivityProduct", Jsons.toJson(cacheActivityProduct));
        model.addAttribute("cacheActivityProductEntitys", cacheActivityProduct);
    }

    /**
     * 活动提交 (1)设置活动优先级 (2)刷新订单金额 (3)刷新各个活动下金额信息
     */
    public void doSubmit() {
        if (Beans.isEmpty(orderApply)) {
            throw new RuntimeException("orderApply can not be null");
        }
        // Submission is handled entirely by the subclass; nothing is cached here.
        handleSubmit(orderApply);

    }
    /*
     * 初始化活动信息及活动赠品
     */
    public  Map<String,Object> initActivity(){
            // Returns the activity list, its ids and its gift rows under the keys activitys,
            // activityIds and activityItems. It first asks the platform which activities and
            // products apply to the applicant, whatever state the order is in.
            Map<String,Object> result = new HashMap<>();
            List<OrderActivityInfo> activity = new ArrayList<>();
            boolean initItem = false;
            List<ActivityOrderProduct> aops = new ArrayList<>();
        // 非草稿单,从订单申请中获取,否则从服务器中获取
        Map<String,Object> activityInfo =ActivityPlatformHelper.getActivityFromPlatform(orderApply.getApplyerId()); 
        // Products named by the platform get the activity flag "1", and only if they are already
        // in productMap.
        initActivityProduct( (List<String>)activityInfo.get("productIds"));
        // With no id the order is new, so the platform's activities are used and no gift rows are
        // built.
        if (Beans.isEmpty(orderApply.getId())) {
            //新建单据时
            // 从服务器中获取活动
            activity = (List<OrderActivityInfo>)activityInfo.get("activityInfo");
        } else if ("自动补货".equals(orderApply.getSource())) {
            //如果数据库没活动而能试用活动,重新查找活动
            if (Beans.isEmpty(orderApply.getActivitys()) && Beans.isNotEmpty(activityInfo.get("activityInfo"))) {
                // For an auto-replenish order with no stored activities, the platform list
                // replaces them. A temporary order holding only non-activity lines is then passed
                // to ActivityHandler to get fresh activity info and gift rows.
                orderApply.setActivitys((List<OrderActivityInfo>)activityInfo.get("activityInfo"));
                OrderApply o = new OrderApply();
                o.setApplyerId(orderApply.getApplyerId());
                o.setSupplierId(orderApply.getSupplierId());
                o.setActivitys((List<OrderActivityInfo>)activityInfo.get("activityInfo"));
                List<OrderApplyItem> items = new ArrayList<>();
                // Lines with activity flag "1" are earlier gifts and are left out. The others get
                // the current catalog price when productMap knows the number, and otherwise keep
                // their stored price.
                for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
                    if (!"1".equals(item.getActivityFlag())) {
                        OrderProduct p = productMap.get(item.getNo());
                        if (Beans.isNotEmpty(p)) {
                            item.setPrice(p.getPrice());// 填充订单申请清单产品信息中的价格
                        }
                        items.add(item);
                    }
                }
                o.setOrderApplyItems(items);
                // Gift rows come straight from ActivityHandler here, so initItem stays false and
                // the stored gift rows are not reloaded.
                Map<String, Object> synProducts = ActivityHandler.getActivityProducts(o);
                activity =  (List<OrderActivityInfo>)synProducts.get("activityInfo");
                aops = (List<ActivityOrderProduct>)synProducts.get("activityProduct");
                initItem = false;
            } else {
                // Stored activities already exist, so the gifts saved with the order are rebuilt
                // with their real quantities.
                activity = orderApply.getActivitys();
                //匹配成功
                initItem = true;
            }
        } else {
            // 已保存过 需从数据库中获取已选择活动
            activity = orderApply.getActivitys();
            //匹配成功设置为实际数量
            initItem = true;
        }
        List<String> aIds = new ArrayList<>();
        if (Beans.isNotEmpty(activity)) {
            for (OrderActivityInfo info : activity) {
                aIds.add(info.getActivityId());
            }
            if(initItem){
                // Rebuilds gift rows from the order's saved activity products.
                aops = fillQuantityToProducts(orderApply.getActivityProducts());
            }
            // Draft, approve and approveNoPass are the editable states and include the current
            // order amount in the usable total. Every other state uses the view calculation, which
            // leaves that amount out.
            if(TCBJEnum.AuditState.draft.getValue().equals(orderState) ||TCBJEnum.AuditState.approve.getValue().equals(orderState)  ||TCBJEnum.AuditState.approveNoPass.getValue().equals(orderState)){
                newfillTotalCountActivitys(orderApply,activity,aIds);
                //  填充今日可使用和累计可使用,草稿和编辑页面
            } else {
                newfillTotalCountActivitysForView(orderApply,activity,aIds);
                //  填充累计可使用,查看
            }
        }
        result.put("activityIds", aIds);
        result.put("activitys", activity);
        result.put("activityItems", aops);
        return result;
    }
    
    /**
     * Publishes empty lists and hides the activity block.
     */
    private void unShowActivity() {
            model.addAttribute("activitys", Jsons.toJson(new ArrayList<OrderActivityInfo>()));
            model.addAttribute("activityItems", Jsons.toJson(new ArrayList<ActivityOrderProduct>()));
            model.addAttribute("showActivity", NOTSHOWACTIVITY);
    }
    private void showActivity(List<OrderActivityInfo>activity,List<ActivityOrderProduct>aops) {
        
        model.addAttribute("activitys", Jsons.toJson(activity));
        model.addAttribute("activityItems", Jsons.toJson(aops));
        model.addAttribute("showActivity", SHOWACTIVITY);
    }
    

    /**
     * Loads one PartnerActivityInfo per activity id for the applicant's code, then fills each
     * activity from that map.
     */
    public static void fillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds) {
        ActivityInfoService aService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
        // 在计算今日可使用和累计可使用时候,都需要这个对象
        Map<String, PartnerActivityInfo> totals = aService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
        for (OrderActivityInfo info : activity) {
            fillTotalCountActivitys(orderApply, info, totals);
        }
    }
    /**
     * Sets total, totalCanUse and a text form of the formula used, and returns whether the usable
     * amount is positive.
     */
    public static boolean fillTotalCountActivitys(OrderApply orderApply, OrderActivityInfo activity, Map<String, PartnerActivityInfo> totals) {
        String calMethod = "";
        if (totals.containsKey(activity.getActivityId())) {
            PartnerActivityInfo paInfo = totals.get(activity.getActivityId());
            activity.setTotal(paInfo.getTotalCount());
            activity.setTotalGain(paInfo.getTotalGain());
            activity.setTotalUse(paInfo.getTotalUse());
            // 分摊活动(累计可使用,在提交和撤回,保存后都需要重新计算, 计算后在jquery中刷新)
            if ("1".equals(paInfo.getReturnFlag()) || paInfo.getInitValue()<=0) {
                // 返款活动或无初始值的活动
                // 草稿单和草稿补货不校验,其它单校验累计可使用;
                if (orderApply.getState().equals(TCBJEnum.AuditState.draft.getValue()) || orderApply.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
                    // In draft or approveNoPass the current amount is added to the history total:
                    // a current count of 200 with a total of 500 gives 700.
                    activity.setTotalCanUse(activity.getCurrentCount() + activity.getTotal());
                    calMethod = activity.getCurrentCount() + "+" + activity.getTotal();
                } else {
                    // In other states the usable amount is just the recorded total count.
                    activity.setTotalCanUse(paInfo.getTotalCount());
                    calMethod = paInfo.getTotalCount().toString();

                }
            } else {
                // 当前金额+历史保留金额大于初始值,则当前金额+历史总金额-初始金额
                if (paInfo.getTotalGain() + activity.getCurrentCount() >= paInfo.getInitValue()) {
                    // With total gain 300, current 200, initial 400 and total 600, 300+200 ≥ 400,
                    // so the usable amount is 200+600-400 = 400.
                    activity.setTotalCanUse(activity.getCurrentCount() + activity.getTotal() - paInfo.getInitValue());
                    calMethod = activity.getCurrentCount() + "+" + activity.getTotal() + "-" + paInfo.getInitValue();
                } else {
                    // 小于初始值,则初始金额-历史已使用金额,解决追加产品而削减金额;简单说为了防止当前金额过小而无法保留历史金额的问题;
                    activity.setTotalCanUse(paInfo.getInitValue() - paInfo.getTotalUse());
                    calMethod = paInfo.getInitValue() + "-" + paInfo.getTotalUse();
                }
            }
        } else {
            // With no partner record the usable amount is the activity's own total plus its
            // current count.
            activity.setTotalCanUse(activity.getTotal() + activity.getCurrentCount());
            calMethod = activity.getCurrentCount() + "+" + activity.getTotal();
        }
        // The formula is kept as text, built from the numbers used, so that the page can show how
        // the amount was reached.
        activity.setCanUseCalMethod(calMethod);
        // 校验打印时,只在大于0情况下才会校验
        if (activity.getTotalCanUse() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 活动UI交互摘要处理器,负责将返回的数据解析并填充到对应的 对象中 <a>1.订单申请新建时:</a> 查看:不显示未选择的活动和产品数量为null的活动赠品
     * 编辑:初始化活动为未选择 状态 不显示活动赠品,可重新选择活动 <a>2.订单申请草稿</a> 查看:显示,所有活动及活动赠品,可根据选择关系设置活动状态
     * 编辑:所有活动及活动赠品,可根据选择关系设置活动状态,可以重新选择活动; 活动被选择的初始化状态为1 <a>3.草稿提交</a>
     * 查看:所有活动及活动赠品,不允许编辑 <a>4.草稿补货</a> 查看:显示所有活动及活动赠品,不显示未选择的活动和产品数量为null的活动赠品 编辑:与查看一样,不做任何处理 <a>5.草稿特殊补货</a>
     * 查看:所有活动及活动赠品显示 编辑:所有活动及活动赠品显示 <a>6.草稿提交补货</a> 查看:所有活动及活动赠品显示
     * 编辑:申请人提交:不显示未选择的活动和产品数量为null的活动赠品;其它人提交:所有活动及活动赠品显示 <a>7.草稿提交特殊补货</a> 查看:所有活动及活动赠品显示
     * 编辑:申请人提交:不显示未选择的活动和产品数量为null的活动赠品;其它人提交:所有活动及活动赠品显示
     */
    protected  List<String> whetherToShowActivity() {
        // Runs initActivity and publishes its activities and gift rows to the model, or empty
        // lists when there are none. The returned ids are what the doView and doEdit hooks can
        // hand to cacheActivityProduct.
        Map<String,Object>map=initActivity();
        List<OrderActivityInfo> activity = (List<OrderActivityInfo>)map.get("activitys");
        // canEdit is set to ALLOWEDIT on every call of this method.
        model.addAttribute("canEdit", ALLOWEDIT);
        if (activity.size() > 0) {
            showActivity(activity, (List<ActivityOrderProduct>)map.get("activityItems"));
        } else {
            unShowActivity();
        }
        List<String> aIds=(List<String>)map.get("activityIds");
        return aIds;
    }
    
    /**
     * Subclass hook that doSubmit calls with the order after the null check.
     */
    public abstract void handleSubmit(OrderApply orderApply);

    /**
     * Subclass hook for editing; its returned ids feed cacheActivityProduct.
     */
    public abstract List<String> handleEdit();

    protected void initActivityProduct(List<String  > productId) {
        // Ids not found in productMap are ignored.
        for (String pId : productId) {
            if (productMap.containsKey(pId)) {
                productMap.get(pId).setActivityProduct("1");
            }
        }
    }

    /**
     * Turns the stored activity products into gift rows. Each row is filled from the catalog
     * product with the same number when there is one, and otherwise from the stored fields. It
     * then takes the stored quantity, money, formula and activity data, with activity flag "1". An
     * empty input gives an empty list.
     */
    protected List<ActivityOrderProduct> fillQuantityToProducts(List<OrderActivityProduct> items) {
        List<ActivityOrderProduct> activityOrderProducts = new ArrayList<>();
        if (Beans.isNotEmpty(items)) {
            for (OrderActivityProduct ap : items) {
                // Only when isViewAll is false are lines with an empty or zero quantity skipped.
                if(!isViewAll && (Beans.isEmpty(ap.getQuantity()) || ap.getQuantity().doubleValue()==0)){
                    continue;
                }
                ActivityOrderProduct aop = new ActivityOrderProduct();
                if (productMap.containsKey(ap.getProductNum())) {
                    // The catalog entry supplies spec, prices and units through Beans.copy; the
                    // stored quantity and activity fields set below override it.
                    Beans.copy(aop, productMap.get(ap.getProductNum()));
                } else {
                    // 如果包含不相同名称产品赠品,直接显示服务器中的数据,例如名称,存在部门组织为其它产品的相同产品代码
                    aop.setSpec(ap.getSpecification());
                    aop.setBasePrice(ap.getBasePrice());
                    aop.setPrice(ap.getPrice());
                    aop.setMinUnit(ap.getMinCount());
                    aop.setUnitName(ap.getUnit());
                    aop.setNo(ap.getProductNum());
                    aop.setName(ap.getProductName());
                }
                
                // Only whether the activity rule lists this product matters here; in that case the
                // price saved with the order replaces the catalog price.
                if(getRulePrice(ap.getActivityId(),ap.getProductNum()) != null){
                    aop.setPrice(ap.getPrice());
                }
                
                aop.setQuantity(ap.getQuantity());
                // Quantity and actQuantity both start at the stored quantity.
                aop.setActQuantity(ap.getQuantity());
                aop.setActivityId(ap.getActivityId());
                aop.setActivityName(ap.getActivityName());
                aop.setActivityFlag("1");
                aop.setMoney(ap.getMoney());
                aop.setPriceFormula(ap.getPriceFormula());
                aop.setIsFree(ap.getIsFree());
                activityOrderProducts.add(aop);
            }
            return activityOrderProducts;
        }
        return activityOrderProducts;
    }
    public Employee getCurrentEmployee() {
        return currentEmployee;
    }
    /**
     * Setters return the processor so that calls can be chained before doView, doEdit or doSubmit.
     */
    public AbstractActivityProcessor setCurrentEmployee(Employee currentEmployee) {
        this.currentEmployee = currentEmployee;
        return this;
    }
    public List<OrderProduct> getAllProducts() {
        return allProducts;
    }
    public AbstractActivityProcessor setAllProducts(List<OrderProduct> allProducts) {
        // productMap is never cleared, so calling this again keeps entries from the earlier list.
        this.allProducts = allProducts;
        if (Beans.isNotEmpty(allProducts)) {
            for (OrderProduct o : allProducts) {
                productMap.put(o.getNo(), o);
            }
            return this;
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
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }
    /**
     * Edit-mode calculation: the current order amount counts toward usable totals.
     */
    public static void newfillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds) {
        AbstractActivityProcessor.newCommonfillTotalCountActivitys(orderApply, activity, aIds, false);
    }
    /**
     * Loads the partner totals and the valid change tracks for every activity id, then runs
     * calculateAmount on each activity.
     */
    private static void newCommonfillTotalCountActivitys(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds, boolean isView) {
        ActivityInfoService aService = ApplicationContextUtils.getContext().getBean(ActivityInfoService.class);
        // 在计算今日可使用和累计可使用时候,都需要这个对象
        Map<String, PartnerActivityInfo> totals = aService.findTotalHistoryCountByPartnerIdAndAids(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
        Map<String, List<PartnerActivityTrack>> trackMap = aService.findPartnerActivityTrackMap(Cache.getApplyer(orderApply.getApplyerId()).getApplyerCode(), aIds);
        for (OrderActivityInfo info : activity) {
            AbstractActivityProcessor.calculateAmount(orderApply, info, totals, trackMap, isView);
        }
    }
    /**
     * View-mode calculation: the current order amount is left out.
     */
    public static void newfillTotalCountActivitysForView(OrderApply orderApply, List<OrderActivityInfo> activity, List<String> aIds) {
        AbstractActivityProcessor.newCommonfillTotalCountActivitys(orderApply, activity, aIds, true);
    }
    /**
     * Rebuilds an activity's prepay balance and history total from its track records, then derives
     * the usable amount. It sets total, totalCanUse, prePayAmountLeft and initValue, and returns
     * whether the usable amount is positive.
     */
    public static boolean calculateAmount(OrderApply orderApply, OrderActivityInfo activity, Map<String, PartnerActivityInfo> totals, Map<String, List<PartnerActivityTrack>> trackMap, boolean isView) {
        // With no tracks every sum stays 0 and only the initial value counts.
        List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());
        Double prePayDel = 0d;
        Double prePayAdd = 0d;
        Double actAdd = 0d;
        Double actDel = 0d;
        Double validHold = 0d;
        // Sum of the prepay deductions recorded against this very order, used to undo them when
        // the order is in an approval state.
        Double orderPrePayDel = 0d;// 提交或撤回时候;需要把当前订单预付款扣除加入预付款剩余金额,如果为0则为补货单或提交,只扣除一次
        PartnerActivityInfo paInfo = totals.get(activity.getActivityId());
        // An activity with no partner record starts from an initial value of 0.
        Double initValue = Beans.isEmpty(paInfo) ? 0d : paInfo.getInitValue();
        // 历史轨迹计算
        if (Beans.isNotEmpty(tracks)) {
            // Only valid tracks count; each valid track adds to one of the five sums according to
            // its add type.
            for (PartnerActivityTrack track : tracks) {
                if (Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType()) && Constant.ActivityTrackState.valid.value.equals(track.getState())) {
                    prePayAdd = prePayAdd + track.getChangeValue();
                } else if (Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType()) && Constant.ActivityTrackState.valid.value.equals(track.getState())) {
                    prePayDel = prePayDel + track.getChangeValue();
                    if (StringUtils.isNotEmpty(orderApply.getId()) && orderApply.getId().equals(track.getOrderApplyId())) {
                        orderPrePayDel = orderPrePayDel + track.getChangeValue();
                    }
                } else if (Constant.ActivityTrackState.valid.value.equals(track.getState()) && Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())) {
                    actAdd = actAdd + track.getChangeValue();
                } else if (Constant.ActivityTrackState.valid.value.equals(track.getState()) && Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())) {
                    actDel = actDel + track.getChangeValue();
                } else if (Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType()) && Constant.ActivityTrackState.valid.value.equals(track.getState()) && !track.getOrderApplyId().equals(orderApply.getId())) {
                    // 这里需要屏蔽当前订单保留的活动
                    validHold = validHold + track.getChangeValue();
                }
            }
        }
        // Example: initial 1000, prepay added 0, prepay deducted 300 leaves 700. History added
        // 800, deducted 100 and held 50 gives 650.
        Double prePayLeft = initValue + prePayAdd - prePayDel;
        Double historyTotal = actAdd - actDel - validHold;
        Double totalCanUse = 0d;
        if (!isView) {
            // 检索评审不需要计算,查询可使用金额时需要计算
            if (TCBJEnum.AuditState.approve.getValue().equals(orderApply.getState()) || TCBJEnum.AuditState.approveNoPass.getValue().equals(orderApply.getState())) {
                prePayLeft = prePayLeft + orderPrePayDel; // 订单追回提交时候,把当前金额加入预付款,消除订单已扣预付款的影响。
                prePayDel = prePayDel - orderPrePayDel;

            }
            if (prePayLeft > 0) {
                // Using the example with a current amount of 200: 650+200 < 1000, so the usable
                // amount is the prepay balance, 700. With a current amount of 400: 1050 ≥ 1000, so
                // it is 1050-300 = 750.
                if (historyTotal + activity.getCurrentCount() >= initValue) {
                    totalCanUse = historyTotal + activity.getCurrentCount() - prePayDel;
                } else {
                    totalCanUse = prePayLeft;
                }
            } else {
                // Once prepay is used up, the absolute initial value is subtracted. The history
                // total is reduced by the initial value only when it reaches that value.
                Double initValueTemp = initValue < 0 ? (0 - initValue) : initValue;
                totalCanUse = historyTotal + activity.getCurrentCount() - initValueTemp;
                if (historyTotal >= initValue) {
                    historyTotal = historyTotal - initValue;// 控制历史金额保留部分
                }
            }
        } else {
            // The view branch follows the same rules, but the current order amount is left out.
            if (prePayLeft > 0) {
                if (historyTotal >= initValue) {
                    totalCanUse = historyTotal - prePayDel;
                } else {
                    totalCanUse = prePayLeft;
                }
            } else {
                Double initValueTemp = initValue < 0 ? (0 - initValue) : initValue;
                totalCanUse = historyTotal - initValueTemp;
                if (historyTotal >= initValue) {
                    historyTotal = historyTotal - initValue;// 控制历史金额保留部分
                }
            }
        }
        // 设置活动信息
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
     * On first use, loads from the platform the order's activities not marked with chooseFlag "0".
     * It then finds the activity whose code matches, and returns the price of the first gift in
     * that activity's rule with the given product code, or null if there is none.
     */
    private Double getRulePrice(String activityId,String productCode){
        if(activitys == null){
            List<String> activityIds = new ArrayList<String>();
            for(OrderActivityInfo activityInfo : orderApply.getActivitys()){
                if(!"0".equals(activityInfo.getChooseFlag())){
                    activityIds.add(activityInfo.getActivityId());
                }
            }
            activitys=ActivityPlatformHelper.getActivity(activityIds);
            activitys = ActivityPlatformHelper.getMYSYActivity(activitys);
        }
        Double ruleMoney = null;
        List<Map<String, String>> giftProducts;
        for(Activity activity : activitys){
            if(activity.getCode().equals(activityId)){
                List<Map<String, Object>> zpList = Jsons.toBean(activity.getRuleJson(), List.class);
                // Only the last entry of the rule list is read, from its ruleInfo.rulePrivilege
                // gift list.
                Map<String, Object> map = zpList.get(zpList.size() - 1);
                giftProducts = (List<Map<String, String>>) ((Map<String, Object>) map.get("ruleInfo")).get("rulePrivilege");
                for (Map<String, String> giftProduct : giftProducts) {
                    if (productCode.equals(giftProduct.get("rule_productCode").toString())) {
                        ruleMoney = Double.valueOf(giftProduct.get("price"));
                        break;
                    }
                }
                // The search stops at the first activity whose code matches, whether or not a gift
                // price was found.
                break;
            }
        }
        return ruleMoney;
    }
}
