/*
 * Serves the order-application screens and JSON endpoints: a partner creates or edits its own
 * orders (apply), its supplier reviews them (approve), and both can view orders, list them, query
 * discounts, gifts and free gifts, export price and summary sheets, and import product quantities
 * from Excel. Most handlers follow the same path: load the order from storage or the request body,
 * resolve the customer with _getCustomer and the contract with getPactMain for the
 * applyer/supplier pair at the order date (or now), then compute product prices, stock, limit
 * quantities and order money. The results either go into the Model for a FreeMarker page or are
 * checked before the order is saved through the inherited service. Only injected services are
 * shared; per-request data lives in the Model and the OrderApply. Order of calls matters: prices
 * and stock are computed before calculateOrderMoney, and every assert runs before the order is
 * saved and queued for audit.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.allot.QyAllotService;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.fgift.OrderPublicPoolService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemgnew.IntRebatemgNewService;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreCondition;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.specialRule.SpecialRuleService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.PartnerCredit;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.RemainderViolation;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.HtmlUtils;

/**
 * Mapped under /orderapply; service, auditService, partnerService, priceAdjustService,
 * validateService, clientService, orderApplyService and the calculate/assert helpers used below
 * are not declared here, so they come from BaseApplyController.
 */
@Controller
@RequestMapping("/orderapply")
public class OrderApplyController extends BaseApplyController {
    /**
     * Loads the per-product quota rows (QyAllotRow) and fills each OrderProduct with its orderable
     * limit quantity for an applyer, supplier and date.
     */
    @Autowired
    protected QyAllotService qyAllService;
    /**
     * Used only by getCredit to read the applyer's credit.
     */
    @Autowired
    protected PartnerCreditService creditServcie;
    @Autowired
    protected GiftService giftService;
    /**
     * Supplies the rebate records that get_details totals by product type.
     */
    @Autowired
    IntRebatemgNewService intrebatemgservice;
    /**
     * Older source of exchange orders, used when the new_exchange_order setting is not "1" and for
     * lookups by id.
     */
    @Autowired
    ScoreService scoreService;
    /**
     * Newer exchange-order source, queried by partner number when new_exchange_order is "1".
     */
    @Autowired
    ScoreNewService scoreNewService;
    @Autowired
    SpecialRuleService specialRuleService ;
    @Autowired
    Cache cache;
    @Autowired
    OrderPublicPoolService orderPublicPoolService;
    /**
     * On rejection in approve_do it removes the public-pool detail recorded for the order.
     */
    @Autowired
    FGiftFacadeService fGiftFacadeService ;
    /**
     * Runs the raw HQL in test1 and the native SQL in priceExcel.
     */
    @Autowired
    BaseDao baseDao ;
    @ModelAttribute
    public void initNames(Model model) {
        model.addAttribute("_title", "订单");
    }

    /**
     * Read-only order page; canEdit is "0", so the template shows no edit actions.
     */
    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = false) String id, Model model) {
        OrderApply orderApply = loadOrderApply(id, model);
        List<OrderProduct> products = getProducts(orderApply);
        // An unsaved order has no business date, so "now" picks the contract in force today; a
        // saved order is judged against the contract valid on its own date.
        Date regularDt = (orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt());
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        isShowFreeGift(model);
        addExchangeOrdersToModelByView(model, orderApply);
        model.addAttribute("contract", contract);
        model.addAttribute("auditInfos", auditService.find(id));
        model.addAttribute("view", "true");
        // For a quantity-scaled contract the template shows free gifts as counts: total, this
        // order's and usable amounts are each divided by Constant.FREE_RATE, with a missing amount
        // treated as 0 so the division never sees null.
        if (Beans.isNotEmpty(contract) && Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
            Double freeGiftTotal = orderApply.getFreeGiftTotal() == null ? 0 : orderApply.getFreeGiftTotal();
            Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 : orderApply.getFreeGiftOrder();
            Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 : orderApply.getFreeGiftCanuse();
            Double[] _rtns = new Double[]{
                    MathUtils.div(freeGiftTotal, Constant.FREE_RATE),
                    MathUtils.div(freeGiftOrder, Constant.FREE_RATE),
                    MathUtils.div(freeGiftCanuse, Constant.FREE_RATE),};
            model.addAttribute("freeGiftQuantitys", _rtns);
        }
        // The final false flag separates this page from viewAll, which passes true with the full
        // authorised product list.
        ActivityHandler.view(orderApply, orderApply.getState(), products, getCurrentEmployee(), model, false);
        List<OrderProduct> orderProducts = new ArrayList<>();
        // Lines with activityFlag "1" are left out of the products JSON; only the order's ordinary
        // lines are sent to the page.
        for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
            if ("1".equals(item.getActivityFlag())) {
                continue;
            }
            OrderProduct product = new OrderProduct(orderApply.getApplyerId(), item);
            orderProducts.add(product);
        }
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        setFreeGiftPoolMoney(model, orderApply, contract, customer);
        // Precision is fixed at 2 here, while viewAll, apply and approve round with the customer's
        // own precision.
        calculateOrderMoney(orderApply, 2);
        // Discount detail is only fetched when at least one of the four discount amounts is
        // positive; otherwise the model has no "discounts" entry.
        if (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0
                || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0) {
            customer = (customer == null ? _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId()) : customer);
            List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }
        model.addAttribute("customer", customer);
        model.addAttribute("products", JSON.toJSONString(orderProducts));
        model.addAttribute("canEdit", "0");
        return "order/view.ftl";
    }

    /**
     * Exchange orders are looked up only when the order carries an id array; the ids and the
     * new_exchange_order setting are always put in the model, null ids included, so the template
     * can test them.
     */
    private void addExchangeOrdersToModelByView(Model model, OrderApply orderApply) {
        String[] exchangeOrdersByIds = orderApply.getExchangeOrderIdArray();
        if (exchangeOrdersByIds != null) {
            List<ExchangeOrder> exchangeOrders= null;

            exchangeOrders = scoreService.getExchangeOrdersByIds(exchangeOrdersByIds);

            model.addAttribute("exchangeOrders", exchangeOrders);
        }
        model.addAttribute("exchangeOrdersByIds",exchangeOrdersByIds);
        model.addAttribute("newExchangeOrder",ConfigFactory.get().get("new_exchange_order"));
    }

    /**
     * Reads the valid BaiJia_Display dispositions and considers only entries whose val equals the
     * current partner's organisation id. An entry commented "查看" with disposition Y turns on
     * YYWXN_EDIT, and one commented "新增编辑" with Y turns on YYWXN_ADD; both stay the string "false"
     * when nothing matches, and one match is enough to switch a flag on.
     */
    private void isShowFreeGift(Model model) {
        List<Disposition> disposition = Cache.getDispositionValid("BaiJia_Display");
        String orgId = getCurrentEmployee().getCurrentPartner().getOrganizationid();
        String freeGiftEditShow="false";
        String freeGiftAddShow="false";
        for(Disposition dis : disposition) {
            if(orgId.equals(dis.getVal())) {
                if("查看".equals(dis.getComment()) && "Y".equals(dis.getDisposition())) {
                    freeGiftEditShow="true";
                }
                if("新增编辑".equals(dis.getComment()) && "Y".equals(dis.getDisposition())) {
                    freeGiftAddShow="true";
                }
            }
        }
        model.addAttribute("YYWXN_ADD",freeGiftAddShow);
        model.addAttribute("YYWXN_EDIT",freeGiftEditShow);
    }

    /**
     * Like view, but the page lists every product the applyer may order from this supplier, with
     * the order's products first.
     */
    @RequestMapping(value = "/viewAll.do", method = RequestMethod.GET)
    public String viewAll(@RequestParam(value = "id", required = false) String id, Model model) {
        OrderApply orderApply = loadOrderApply(id, model);
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        Date regularDt = (orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt());
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);

        setFreeGiftPoolMoney(model, orderApply, contract, customer);

        // Money is computed with the customer's precision before the activity step and again after
        // it, so the model reflects the order as ActivityHandler.view leaves it.
        calculateOrderMoney(orderApply, customer.getPrecision());

        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());

        // The order's own products are mapped by id so each authorised product can take the price
        // stored on the order instead of today's price.
        Map<String, OrderProduct> productsMap = getProductsMap(orderApply);
        fillInfoToProducts(orderApply, products);
        for (OrderProduct product : products) {
            if (productsMap.containsKey(product.getId())) {
                product.setPrice(productsMap.get(product.getId()).getPrice());
            }
        }

        // Stable two-way split: products with a positive quantity come first, the rest follow,
        // each group keeping its original order; for A(0), B(2), C(null), D(1) the result is B, D,
        // A, C.
        List<OrderProduct> selectedProducts = new ArrayList<>();
        List<OrderProduct> noselectedProducts = new ArrayList<>();
        for (OrderProduct product : products) {
            if (product.getQuantity() != null && product.getQuantity() > 0) {
                selectedProducts.add(product);
            } else {
                noselectedProducts.add(product);
            }
        }
        for (OrderProduct product : noselectedProducts) {
            selectedProducts.add(product);
        }
        addExchangeOrdersToModelByView(model, orderApply);
        model.addAttribute("contract", contract);
        model.addAttribute("auditInfos", auditService.find(id));
        if (Beans.isNotEmpty(contract) && Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
            Double freeGiftTotal = orderApply.getFreeGiftTotal() == null ? 0 : orderApply.getFreeGiftTotal();
            Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 : orderApply.getFreeGiftOrder();
            Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 : orderApply.getFreeGiftCanuse();
            Double[] _rtns = new Double[]{
                    MathUtils.div(freeGiftTotal, Constant.FREE_RATE),
                    MathUtils.div(freeGiftOrder, Constant.FREE_RATE),
                    MathUtils.div(freeGiftCanuse, Constant.FREE_RATE),};
            model.addAttribute("freeGiftQuantitys", _rtns);
        }
        ActivityHandler.view(orderApply, orderApply.getState(), products, getCurrentEmployee(), model, true);
        calculateOrderMoney(orderApply, customer.getPrecision());

        model.addAttribute("customer", customer);
        model.addAttribute("products", JSON.toJSONString(selectedProducts));
        model.addAttribute("canEdit", "0");
        return "order/view.ftl";
    }

    /**
     * Maps product id to the order's OrderProduct; an order without products gives an empty map,
     * and if two entries share an id the later one wins.
     */
    private Map<String, OrderProduct> getProductsMap(OrderApply orderApply) {
        Map<String, OrderProduct> map = new HashMap<>();
        List<OrderProduct> list = getProducts(orderApply);
        if (Beans.isNotEmpty(list)) {
            for (OrderProduct p : list) {
                map.put(p.getId(), p);
            }
            return map;
        } else {
            return map;
        }
    }

    /**
     * Lists the orders the current partner placed, newest first; the applyer filter is always
     * overwritten with the current partner so a request cannot list another partner's orders. The
     * page is left in the model under "orderApplys".
     */
    @RequestMapping("/applys.do")
    public String applys(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
        Employee me = getCurrentEmployee();
        con.setApplyerId(me.getCurrentPartner().getId());
        // A single state from the form is added to the orderStates list that findApplys filters
        // on.
        if (StringUtils.isNotEmpty(con.getState())) {
            con.getOrderStates().add(con.getState());
        }
        findApplys(con, "order by o.createDt desc", model);
        return "order/applys.ftl";
    }

    /**
     * Supplier-side list of orders placed with the current partner, newest update first, with a
     * region filter and the current employee id applied.
     */
    @RequestMapping("/approves.do")
    public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
        Employee me = getCurrentEmployee();
        // 经销商
        con.setSupplierId(me.getCurrentPartner().getId());
        con.setCurrentPartnerId(me.getCurrentPartner().getId());
        // 是否显示待审批
        if (con.getState()!=null && !con.getState().equals("dealing")) {
            // 显示已审批
            if (con.getState().equals("dealed")) {
                con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
            } else if(con.getState().equals("noDealed")) {//显示未通过
                con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
            } else if(con.getState().equals("finance")) {//显示财务审核
                con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
            } else if(con.getState().equals("shipments")) {//显示已发货
                con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
            } else if(con.getState().equals("collect")) {//显示已收货
                con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
            } else if(con.getState().equals("cspapproveNoPass")) {//审批不通过
                con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());
            } else if(con.getState().equals("verify")) {//履行不通过
                con.getOrderStates().add(TCBJEnum.AuditState.verify.getValue());
            }else {
                // 显示全部状态
                con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.cspapprove.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.cspapproveNoPass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.verify.getValue());
            }
        } else {
            // 待审批
            con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
        }
        con.setEmployeeId(me.getId());
        con.setRegionFilter(true);

        findApplys(con, "order by o.lastUpdateDt desc", model);
        return "order/approves.ftl";
    }

    @RequestMapping(value = "/selApplys.do", method = RequestMethod.GET)
    public String selApplys(Model model) {
        return "order/selApplys.ftl";
    }

    @RequestMapping("/selApplysData.do")
    @ResponseBody
    public Page selApplysData(OrderApplyCondition con, Model model) {
        // The pending state is added before applys runs, so with no extra state the result is the
        // current partner's own pending orders; a state on the condition adds to the list rather
        // than replacing it.
        con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
        applys(con, model);
        // applys leaves its Page in the model, and this JSON endpoint returns it directly.
        Page page = (Page) model.asMap().get("orderApplys");
        return page;
    }

    @RequestMapping(value = "/getDiscount.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getDiscount(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        // For a saved order the stored business date replaces whatever date the request carries,
        // so discounts are computed against the original order date.
        if (StringUtils.isNotEmpty(orderApply.getId())) {//加载原始业务发生时间
            OrderApply old = service.getSimpleOrderApply(orderApply.getId());
            if (old != null) {
                orderApply.setDt(old.getDt());
            }
        }
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        // Returns one Double[] per discount kind; setRemainMoney reads entries 0 to 3 of such a
        // list in the order product, gift, full, full gift.
        List<Double[]> rtns = getDiscounts(orderApply, regularDt, customer.getPrecision());
        return getSuccessResult(rtns);
    }

    @RequestMapping(value = "/getOtherDiscount.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getOtherDiscount(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        // Unlike getDiscount, the date from the request body is used as sent.
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        Double[] rtns = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
        return getSuccessResult(rtns);
    }

    @RequestMapping(value = "/getGiftRule.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getGiftRuel(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        List<OrderApplyItem> items = orderApply.getOrderApplyItems();

        List<OrderApplyItem> newItems = new ArrayList<>();
        for (OrderApplyItem item : items) {
            if ("PRODUCT".equals(item.getProductType())) {
                newItems.add(item);
            }
        }
        List<GiftService.GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, newItems, null);
        Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());
        Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
        Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);
        Object[] rtns = {giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance};
        return getSuccessResult(rtns);
    }

    /**
     * Returns the free-gift amounts for the order, shaped by the contract's free-gift scale type
     * and rounded with the customer's precision.
     */
    @RequestMapping(value = "/getFreeGift.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getFreeGift(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
        return getSuccessResult(rtns);
    }
    /**
     * Rejected with code 0010 unless the contract's publicPoolSwitch is exactly "Y".
     */
    @RequestMapping(value = "/getFreeGiftPool.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getFreeGiftPool(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        if(!"Y".equals(contract.getPublicPoolSwitch())){
            throw new AppException("0010", "经销商签署合同未配置允许使用公共池");
        }
        Double[] rtns = getFreeGiftPoolMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
        return getSuccessResult(rtns);
    }


    /**
     * Approval-time variant of getGiftRuel that evaluates the approver's actual quantities and
     * prices.
     */
    @RequestMapping(value = "/getGiftRuleOnApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getGiftRuelOnApprove(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model) {
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();

        List<OrderApplyItem> items = orderApply.getOrderApplyItems();
        List<OrderApplyItem> items_orderGiftBalance = new ArrayList<>();
        // The fresh items from Beans.copy are built before the next loop overwrites quantity,
        // price and money on the request's items; they, not the overwritten ones, are handed to
        // getCurrentGiftBalance below.
        for (OrderApplyItem orderApplyItem : items) {
            OrderApplyItem item = new OrderApplyItem();
            Beans.copy(item, orderApplyItem);
            items_orderGiftBalance.add(item);
        }

        List<OrderApplyItem> newItems = new ArrayList<>();
        // Each PRODUCT line is rewritten with its actual quantity and price, and money becomes
        // their product; actQuantity 3 at actPrice 10 gives money 30.
        for (OrderApplyItem item : items) {
            if ("PRODUCT".equals(item.getProductType())) {
                item.setQuantity(item.getActQuantity());
                item.setPrice(item.getActPrice());
                item.setMoney(MathUtils.mul(item.getActQuantity(), item.getActPrice()));
                newItems.add(item);
            }
        }
        // Unlike getGiftRuel, the order id is passed to the rule lookup instead of null.
        List<GiftService.GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, newItems, orderApply.getId());

        Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());

        // Swapped in only after the rule lookup; moving this line earlier would make the rules see
        // the unmodified items.
        orderApply.setOrderApplyItems(items_orderGiftBalance);
        Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
        Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);

        Object[] rtns = {giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance};
        return getSuccessResult(rtns);
    }

    @RequestMapping(value = "/getCredit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getCredit(@RequestParam(value = "applyerId", required = false) String applyerId, Model model) {
        String partnerId = getCurrentEmployee().getCurrentPartner().getId();
        if (!partnerId.equals(applyerId) && _getCustomer(applyerId, partnerId) == null) {
            throw new SecurityException();
        }
        Partner applyer = partnerService.getSimplePartner(applyerId);
        PartnerCredit credit = creditServcie.getCredit(applyer);
        return getSuccessResult(credit);
    }

    @RequestMapping(value = "/getSuppliers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<Partner> getSuppliers(String applyerId, Model model) {
        return clientService.getSuppliers(applyerId);
    }

    /**
     * 是否允许退回审核中的订单
     */
    @RequestMapping(value = "/canUnApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result canUnApprove(@RequestParam(value = "id", required = false) String id, Model model) {
        boolean tof = false;
        try {
            tof = true;
        } catch (Exception e) {
        }
        return getSuccessResult(tof);
    }

    @RequestMapping(value = "/test.do", method = RequestMethod.GET)
    public String test(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request) {
        // Loads products for the current partner as applyer with its parent partner as supplier,
        // the same pairing viewPrices uses when no applyer is given.
        Employee me = getCurrentEmployee();
        List<OrderProduct> products = getProducts(me.getCurrentPartner().getId(), me.getCurrentPartner().getParPartnerId());
        model.addAttribute("products", JSON.toJSONString(products));
        return "order/test.ftl";
    }

    @RequestMapping("/test1.do")
    public String test(HttpServletResponse response, Model model) throws IOException {
        String partnerId = getCurrentEmployee().getCurrentPartner().getId();
        List<PactMain> pm = baseDao.findEntity(" from PactMain p where p.supplierId = ? or p.applyerId = ? ",new Object[]{partnerId, partnerId},PactMain.class);
        StringBuffer sb = new StringBuffer();
        sb.append("<table>");
        for(PactMain p : pm){
            List<OrderProduct> products = null;
            try{
                products =getProducts(p.getApplyerId(),p.getSupplierId());
            }catch(Exception e){
                throw new RuntimeException(e);
            }
            if(products == null) continue;
            List<PrAdjdetail> details  = priceAdjustService.getList(p.getApplyerId(), p.getSupplierId(), new Date());
            Customer customer = _getCustomer(p.getApplyerId(), p.getSupplierId());
            if(customer!=null){
                calculateProductPrices(p,products,details,customer.getPrecision());
            }

            for(OrderProduct product : products){
                sb.append("<tr>");
                sb.append("<td>").append(HtmlUtils.htmlEscape(p.getApplyerName())).append("</td>");
                sb.append("<td>").append(HtmlUtils.htmlEscape(product.getNo())).append("</td>");
                sb.append("<td>").append(HtmlUtils.htmlEscape(product.getName())).append("</td>");
                sb.append("<td>").append(product.getPrice()).append("</td>");
                sb.append("</tr>");
            }
        }
        sb.append("</table>");
        model.addAttribute("rtn", sb.toString());
        return "common/iframeRtn.ftl";
    }

    /**
     * Opens the edit form for a new or existing order placed by the current partner.
     */
    @RequestMapping(value = "/apply.do", method = RequestMethod.GET)
    public String apply(@RequestParam(value = "id", required = false) String id,
                        Model model, HttpServletRequest request) {

        Employee me = getCurrentEmployee();
        OrderApply orderApply = loadOrderApply(id, model);
        // The applyer is forced to the current partner before the ownership check, so the form
        // always edits the caller's own order.
        orderApply.setApplyerId(me.getCurrentPartner().getId());//我的分公司
        this.isShowFreeGift(model);
        assertOrderBelongMyPartner(orderApply, me);
        fillSupplierInOrderApply(orderApply, request);
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        // Only a draft takes the contract number of the contract now in force; a submitted order
        // keeps the one it was saved with.
        if (orderApply.isDraft() && contract != null) {
            orderApply.setContractNo(contract.getPactNo());
        }
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        //验证是否有推送单
        assertHasPushOrder(orderApply, customer);
        model.addAttribute("addresses", JSON.toJSONString(customer.getReceiptAddresses()));
        orderApply.bindEditData(customer, me);//绑定客户数据
        orderApply.bindEditData(customer, me);//绑定客户数据
        orderApply.bindCannotEditData(customer, me);//全部需绑定不可编辑数据
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        //订单已有产品数量，但不在产品授权中，删除掉
        removeNoAllotProduct(orderApply, products);
        fillQuantityToProducts(orderApply, products);

        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        // Prices come from the contract plus price adjustments valid on the order date; this must
        // run before calculateOrderMoney, which totals these prices.
        calculateProductPrices(contract, products, details, customer.getPrecision());
        //计算库存时判断库存货位开关，打开后根据配置的地址关联的库区去过滤库存
        // 库存开关1:打开
        if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
            String addressId = request.getParameter("addressId");
            //进入订单界面，默认将选择配置地址信息设置为订单信息
            String storagePlace = setAppointAddressInfo(customer.getReceiptAddresses(addressId), orderApply);
            calculateProductStocks_new(products, orderApply.getSupplierId(), null, customer.getIsStockShow(), storagePlace);
            model.addAttribute("storagePlaceState","true");
        }else {
            calculateProductStocks(products, orderApply.getSupplierId(), null, customer.getIsStockShow());
            model.addAttribute("storagePlaceState","false");
        }
        // 计算每个产品的可订货数量
        qyAllService.calculateProductLimitQuantity(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, me, products);
        ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);
        calculateOrderMoney(orderApply, products, customer.getPrecision(), false);

        // Fines for this applyer/supplier pair at the order date are attached, with the order id
        // passed along.
        Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
        orderApply.setFineTotalMoney(fineTotalMoney);

        // Discount detail and the remaining money are only recomputed for saved orders carrying a
        // discount; a new order shows neither.
        if (!orderApply.isNew() && (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0
                || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0)) {
            List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
            setRemainMoney(discounts, orderApply, customer.getPrecision());

            model.addAttribute("discounts", discounts);
        }
        if (!orderApply.isNew() && orderApply.getOtherDiscountMoney() > 0) {
            Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("otherDiscounts", otherDiscount);
        }
        setFreeGiftMoney(model, orderApply, contract, customer);
        addExchangeOrdersToModelByApply(model, me, orderApply);
        // The onlyProducts string is computed for the "apply" context; apply_do later checks the
        // submitted order against the same call.
        String onlyProducts = service.getOnlyProducts(me, "apply", orderApply);
        model.addAttribute("onlyProducts", onlyProducts);
        List<AuditInfo> auditInfos = auditService.find(orderApply.getId());
        model.addAttribute("showApplyScoreHint", String.valueOf(showApplyScoreHint()));
        model.addAttribute("products", JSON.toJSONString(products));
        model.addAttribute("auditInfos", auditInfos);
        model.addAttribute("customer", customer);
        model.addAttribute("contract", contract);
        return "order/apply.ftl";
    }

    /**
     * Fills the exchange-order choices on the edit page. With storage_place_switch "1" the list
     * always stays empty. A new order with no ids offers the partner's unbound exchange orders
     * from the old or new source depending on new_exchange_order; a saved order with ids shows
     * those ids.
     */
    private void addExchangeOrdersToModelByApply(Model model, Employee me, OrderApply orderApply) {
        List<ExchangeOrder> exchangeOrders = new ArrayList<>();
        String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");

        if(!"1".equals(ConfigFactory.get().get("storage_place_switch"))){
            if (StringUtils.isEmpty(orderApply.getId()) && StringUtils.isEmpty(orderApply.getExchangeOrderIds())) {
                if (!"1".equals(newExchangeOrder)) {
                    exchangeOrders = scoreService.getMyExchangeOrders(me.getCurrentPartner().getId());
                    //过滤已绑定的兑换单
                    exchangeOrders = service.filterHasBind(orderApply.getApplyerId(), exchangeOrders, null);
                } else {
                    ScoreCondition condition = new ScoreCondition();
                    condition.setOrderStatus("已提交");
                    // The new source is queried for orders in status "已提交" for the applyer's
                    // partner number, page 1 with Integer.MAX_VALUE rows so every match comes back
                    // in one page.
                    exchangeOrders = scoreNewService.getExchangeOrders(condition, Cache.getPartner(orderApply.getApplyerId()).getNo(), 1, Integer.MAX_VALUE).getList();
                    //过滤已绑定的兑换单
                    exchangeOrders = service.filterHasBind(orderApply.getApplyerId(), exchangeOrders, null);
                }
            }
            if (StringUtils.isNotEmpty(orderApply.getId()) && StringUtils.isNotEmpty(orderApply.getExchangeOrderIds())) {

                // When both the order and the current setting use the new source, only number-only
                // ExchangeOrder objects are built from the stored ids, with no lookup.
                if ("1".equals(orderApply.getNewExchangeOrder()) && "1".equals(newExchangeOrder)) {
                    String[] exchangeOrderIdArray = orderApply.getExchangeOrderIdArray();
                    if (exchangeOrderIdArray != null) {
                        for (String no : exchangeOrderIdArray) {
                            ExchangeOrder order = new ExchangeOrder();
                            order.setNo(no);
                            exchangeOrders.add(order);
                        }
                    }
                } else {
                    exchangeOrders = scoreService.getExchangeOrdersByIds(orderApply.getExchangeOrderIdArray());
                }
            }
        }

        model.addAttribute("newExchangeOrder",ConfigFactory.get().get("new_exchange_order"));


        model.addAttribute("exchangeOrders", exchangeOrders);
    }

    /**
     * Adds free-gift amounts only for a saved order with positive free-gift money; for a
     * quantity-scaled contract the first three amounts are also divided by Constant.FREE_RATE into
     * "freeGiftQuantitys". The contract must be non-null when this branch runs.
     */
    private void setFreeGiftMoney(Model model, OrderApply orderApply, PactMain contract, Customer customer) {
        if (!orderApply.isNew() && orderApply.getFreeGiftMoney() > 0) {
            Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
            model.addAttribute("freeGiftMoneys", rtns);
            if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType())) {
                Double[] _rtns = new Double[]{MathUtils.div(rtns[0], Constant.FREE_RATE),
                        MathUtils.div(rtns[1], Constant.FREE_RATE), MathUtils.div(rtns[2], Constant.FREE_RATE),};
                model.addAttribute("freeGiftQuantitys", _rtns);
            }
        }
    }

    /**
     * 根据选择收货地址绑定地址对应的货位信息
     */
    protected String setAppointAddressInfo(PartnerAddress address, OrderApply orderApply) {
        if (Beans.isNotEmpty(address)) {
            orderApply.partnerAddressConvertOrderInfo(address);


        }
        //货位
        String storagePlace = orderApply.getStoragePlace();
        //货位信息
        String storagePlaceName = Cache.getParameterByDescription("STORAGE_PLACE", storagePlace).getVal();
        if (StringUtils.isEmpty(storagePlaceName)) {
            throw new AppException("0010", "经销商收货地址,未配置仓库归属地");

        }
        return storagePlace;
    }

    /**
     * Remaining money is total less every deduction, rounded by MathUtils.m2 to the customer's
     * precision; each of the four main discounts counts only if entry [0] of its array in the
     * discounts list is positive. For total 1000, discount 50 with discounts[0][0] of 80, gift
     * discount 30 with discounts[1][0] of 0 and other discount 10, the gift discount is ignored
     * and the result is 940. The list must hold at least four arrays.
     */
    private void setRemainMoney(List<Double[]> discounts, OrderApply orderApply, Integer precision) {
        Double discountMoney = discounts.get(0)[0] <= 0 ? 0 : orderApply.getDiscountMoney();
        Double giftDiscountMoney = discounts.get(1)[0] <= 0 ? 0 : orderApply.getGiftDiscountMoney();
        Double fullDiscountMoney = discounts.get(2)[0] <= 0 ? 0 : orderApply.getFullDiscountMoney();
        Double fullGiftDiscountMoney = discounts.get(3)[0] <= 0 ? 0 : orderApply.getFullGiftDiscountMoney();
        orderApply.setRemainMoney(MathUtils.m2(orderApply.getTotalMoney() - discountMoney - giftDiscountMoney - fullDiscountMoney - fullGiftDiscountMoney - orderApply.getOtherDiscountMoney() - orderApply.getFreeMoney() - orderApply.getFreeGiftMoney() - orderApply.getActivityDeductMoney(),precision));
    }

    /**
     * Saves a new or edited order and sends it to audit after a long chain of checks; any failed
     * check throws and nothing is saved.
     */
    @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
    @ResponseBody
    public Result apply_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request, Model model) {
        this.assertOrderApplyData(orderApply);
        Employee me = getCurrentEmployee();
        // Any failure from order or gift validation is rethrown as code 3017 carrying the original
        // message.
        try{
            validateService.validateOrder(me,orderApply);
            giftService.validate(orderApply,orderApply.getActGiftQuantity(),me);
        }catch(Exception e){
            throw new AppException("3017",e.getMessage());
        }
        orderApply.fillInitData(me);
        assertOrderBelongMyPartner(orderApply, me);
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        assertContractIsExsit(contract);
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        orderApply.bindCannotEditData(customer, me);//绑定不可编辑属性数据
        // A blank salesman, or the literal text "null" in any case and with surrounding spaces, is
        // replaced by the customer's city manager.
        if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null")) {
            orderApply.setSalesman(customer.getCityManagerId());//可编辑数据
        }
        // A false result means the activity data on the order no longer matches the current
        // activities, and the user is asked to place the order again.
        boolean flag = ActivityHandler.validateActivity(orderApply);
        if (!flag) {
            throw new AppException("0010", "活动信息已被更新，请重新下单");
        }
        OrderApply oldOrderApply = null;
        if (StringUtils.isNotEmpty(orderApply.getId())) {
            oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
            assertOrderExist(oldOrderApply);
            assertOrderBelongMyPartner(oldOrderApply, me);
            assertOrderCanApply(oldOrderApply);
            // For an existing non-draft order the stored state, number, date, contract number and
            // nature overwrite whatever the request sent; drafts keep the submitted values.
            if (!oldOrderApply.isDraft()) {//非草稿
                orderApply.setState(oldOrderApply.getState());
                orderApply.setNo(oldOrderApply.getNo());
                orderApply.setDt(oldOrderApply.getDt());
                orderApply.setContractNo(oldOrderApply.getContractNo());
                orderApply.setNature(oldOrderApply.getNature());
            }
            orderApply.setAddOrUpdate("update");
        } else {
            orderApply.setAddOrUpdate("add");
        }
        Partner applyer = assertOrderApplyerIsEffective(orderApply.getApplyerId());
        assertOrderSupplierIsEffective(orderApply.getSupplierId());
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        // The product-authorisation check is skipped when re-submitting an order that was rejected
        // at approval.
        if (oldOrderApply == null || !oldOrderApply.isApprovedNotPass()) {
            assertOrderProduct(orderApply, products);
        }
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        assertProductPrices(orderApply, contract, products, details, customer.getPrecision());

        /*
         * 保存检查订货数量
         */
        List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        qyAllService.calculateProductLimitQuantity(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, me, products);
        assertProductLimitQuantitys(orderApply, products);
        /*
         * 保存订单检查最小拆零单位
         */
        assertOrderMinUnit(orderApply, products, qys, customer);
        //客户nothing_can_order_flg为N时校验可用库存
        if ("N".equals(customer.getNothingCanOrderFlg())) {
            assertProductAvailableStock(orderApply.getOrderApplyItems(), products, orderApply.getSupplierId(), customer.getIsStockShow(), orderApply.getStoragePlace());
        }
        if ("Y".equals(customer.getIsStockReceived())) {
            //判断每个产品是否存在超出入库
            assertProductIsOverRepository(orderApply);
        }
        // Money must be calculated before the discount and free-gift asserts, which compare the
        // submitted amounts against recalculated limits.
        calculateOrderMoney(orderApply, customer.getPrecision());
        assertOrderOtherDiacount(orderApply, regularDt, customer.getPrecision());
        assertOrderDiacount(orderApply, regularDt, customer.getPrecision());
        assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(), customer.getPrecision());
        orderApply.setBeforeState(orderApply.getState());
        String onlyProducts = service.getOnlyProducts(me, "apply", orderApply);
        service.contOnlyProducts(onlyProducts, orderApply);

        // Totals gift lines for the order's gift quantity: the actual quantity and price are used
        // unless null or 0, and a QUANTITY-scaled contract adds quantities while any other adds
        // quantity times price. A gift line with actQuantity 0, quantity 4 and price 2.5 adds 4
        // under QUANTITY and 10 otherwise.
        double totalQuantity = 0;
        for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
            // fillInitData runs on every line, product and gift alike, before the order is saved.
            item.fillInitData(me);
            double quantity = (item.getActQuantity() == null || item.getActQuantity() == 0 ? item.getQuantity() : item.getActQuantity());
            double price = (item.getActPrice() == null || item.getActPrice() == 0 ? item.getPrice() : item.getActPrice());
            if ("GIFT".equals(item.getProductType())) {
                if ("QUANTITY".equals(contract.getScaleType())) {//赠品数量计算
                    totalQuantity += quantity;
                } else {
                    totalQuantity += MathUtils.mul(quantity, price);
                }

            }
        }
        orderApply.setActGiftQuantity(totalQuantity);
        orderApply.setGiftQuantity(totalQuantity);
        // Code 3063 is raised when any chosen exchange order is already bound to an order other
        // than this one.
        if (orderApply.getExchangeOrderIdArray() != null
                && service.hasBind(orderApply.getApplyerId(), orderApply.getExchangeOrderIdArray(), orderApply.getId())) {
            throw new AppException("3063");
        }
        /*
         * 这里绑定收货人信息
         */
        orderApply.bindAddressData(customer, me);

        // The order is saved first so it has an id for the audit step; that id is returned to the
        // caller.
        service.saveOrUpdateOrderApply(orderApply, false);
        service.saveToAuditOrderApply(orderApply, me, contract, applyer);

        return getSuccessResult(orderApply.getId());
    }

    /**
     * For each quota row the match key depends on its type: "area" compares the row's areaId with
     * the applyer's regionId, "bigArea" compares bigAreaId with districtId, and any other type
     * compares applyer ids. A matching item fails when its quantity exceeds quota minus used,
     * floored at 0; with quota 100 and 80 used, 25 fails and 20 passes. A null used map or a
     * missing entry counts as 0 used.
     */
    protected void assertLimitQuantitys(OrderApply orderApply, List<QyAllotRow> qys,
                                        Map<String, Double> productUsedQuantitys2) {

        List<OrderApplyItem> items = orderApply.getOrderApplyItems();
        PartnerArea partnerArea = Cache.getPartnerAreaById(orderApply.getApplyerId());

        for (QyAllotRow qy : qys) {
            String qyCheckId = "";
            String orderCheckId = "";
            if ("area".equals(qy.getQyAllotType())) {
                qyCheckId = qy.getAreaId();
                orderCheckId = partnerArea.getRegionId();
            } else if ("bigArea".equals(qy.getQyAllotType())) {
                qyCheckId = qy.getBigAreaId();
                orderCheckId = partnerArea.getDistrictId();
            } else {
                qyCheckId = qy.getApplyerId();
                orderCheckId = orderApply.getApplyerId();
            }

            for (OrderApplyItem item : items) {
                if (item.getProductId().equals(qy.getProductId()) && orderCheckId.equals(qyCheckId)) {
                    Double usedQuantity = 0d;
                    if (productUsedQuantitys2 != null) usedQuantity = productUsedQuantitys2.get(item.getProductId());
                    usedQuantity = usedQuantity == null ? 0 : usedQuantity;
                    Double lq = qy.getQuotaNumber() - usedQuantity;
                    lq = lq > 0d ? lq : 0d;
                    if (item.getQuantity() > lq) {
                        throw new AppException("0010", new StringBuilder("产品：").append(item.getProductName())
                                .append("  订购数量:").append(item.getQuantity()).append("超过了限购数量:").append(lq)
                                .append("，请修改后再保存提交").toString());
                    }
                }
            }
        }
    }

    /**
     * Recomputes stock (with a storage place when storage_place_switch is "1") and compares each
     * order line's quantity with its product's remainQuantity; every offending product is listed
     * as "(no)name", joined with <br/>, and all are reported together under code 4002. Two lines
     * for the same product are each compared on their own.
     */
    private void assertProductAvailableStock(List<OrderApplyItem> orderApplyItems, List<OrderProduct> products, String supplierId, String isShow, String storagePlace) {
        if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
            calculateProductStocks_new(products, supplierId,null,isShow,storagePlace);
        }else {
            calculateProductStocks(products, supplierId,null,isShow);
        }

        ArrayList<String> error = new ArrayList<>();
        for (OrderApplyItem orderItem : orderApplyItems) {
            for (OrderProduct allProdcut : products) {
                if (orderItem.getProductId().equals(allProdcut.getId())) {
                    if (orderItem.getQuantity() > allProdcut.getRemainQuantity()) {
                        error.add(new StringBuilder("(").append(allProdcut.getNo()).append(")").append(allProdcut.getName()).toString());
                    }
                }
            }
        }
        if (error.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("订单中选择的以下产品超过可用库存上限：<br/>");
            for (int i = 0; i < error.size(); i++) {
                sb.append(error.get(i));
                sb.append("<br/>");
            }
            throw new AppException("4002", sb.toString());
        }
    }

    /**
     * Supplier-side review page; the caller must be the order's supplier, and a missing contract
     * stops it with code 0010.
     */
    @RequestMapping(value = "/approve.do", method = RequestMethod.GET)
    public String approve(@RequestParam(value = "id", required = true) String id, Model model) {
        Employee me = getCurrentEmployee();
        OrderApply orderApply = loadOrderApply(id, model);
        this.assertOrderBelongMySupplier(orderApply, me);
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        orderApply.setBigAreaId(customer.getBigAreaCode());
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        // Predicted arrival is the order date plus the customer's transportOnlineCode days, or
        // plus 3 days when that code is null.
        int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode().intValue();
        orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(),days));
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        removeNoAllotProduct(orderApply, products);

        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        if (Beans.isEmpty(contract)) {
            throw new AppException("0010", "该经销商未签订合同，不能进行审批");
        }
        model.addAttribute("contract", contract);

        RemainderViolation violation = giftService.getRemainderViolation(orderApply, orderApply.getSupplierId());
        // The remainder-violation ratio falls back to 0.0 when no violation exists or its text
        // does not parse.
        double ratio = 0.0;
        if (Beans.isNotEmpty(violation)) {
            try {
                ratio = Double.parseDouble(violation.getRatio());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        model.addAttribute("scaleReduction", ratio);
        /**
         * 计算实际赠品数量
         * **/
        double totalQuantity = 0;
        // Same gift total as in apply_do, but here only the actual gift quantity is updated.
        for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
            item.fillInitData(me);
            double quantity = (item.getActQuantity() == null || item.getActQuantity() == 0 ? item.getQuantity() : item.getActQuantity());
            double price = (item.getActPrice() == null || item.getActPrice() == 0 ? item.getPrice() : item.getActPrice());
            if ("GIFT".equals(item.getProductType())) {
                if ("QUANTITY".equals(contract.getScaleType())) {//赠品数量计算
                    totalQuantity += quantity;
                } else {
                    totalQuantity += MathUtils.mul(quantity, price);
                }
            }
        }
        orderApply.setActGiftQuantity(totalQuantity);
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        calculateProductPrices(contract, products, details, customer.getPrecision());
        // With the storage switch on, stock uses the order's storage place; otherwise the order id
        // is passed, and stock is always shown ("Y") to the approver.
        if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
            calculateProductStocks_new(products, orderApply.getSupplierId(), null, "Y", orderApply.getStoragePlace());
        }else {
            calculateProductStocks(products, orderApply.getSupplierId(), orderApply.getId(), "Y");
        }
        setFreeGiftMoney(model, orderApply, contract, customer);
        setFreeGiftPoolMoney(model, orderApply, contract, customer);
        fillQuantityToProducts(orderApply, products);
        calculateOrderMoney(orderApply, products, customer.getPrecision());
        Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
        orderApply.setFineTotalMoney(fineTotalMoney);
        if (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0
                || orderApply.getFullDiscountMoney() > 0 || orderApply.getFullGiftDiscountMoney() > 0) {
            List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }
        // Other discounts are also shown when only a gift discount is present, unlike the apply
        // page.
        if (!orderApply.isNew() && (orderApply.getOtherDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0)) {
            Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("otherDiscounts", otherDiscount);
        }
        addExchangeOrdersToModelByView(model, orderApply);

        String onlyProducts = service.getOnlyProducts(me, "approve", orderApply);
        model.addAttribute("onlyProducts", onlyProducts);

        ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);

        model.addAttribute("products", JSON.toJSONString(products));
        model.addAttribute("customer", customer);
        return "order/approve.ftl";
    }

    /**
     * Lets the supplier withdraw an approval; code 3061 is raised when the id matches no order.
     */
    @RequestMapping(value = "/unApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result unApprove_do(@RequestParam(value = "id", required = false) String id, HttpServletRequest request, Model model) {
        OrderApply order = service.getOrderApply(id);
        Employee me = getCurrentEmployee();
        if (order == null) {
            throw new AppException("3061");
        }
        assertOrderBelongMySupplier(order, me);
        service.updateUnApprove(id);
        // The order was loaded before updateUnApprove ran, so the state passed to
        // ActivityHandler.submit is the one it had beforehand.
        ActivityHandler.submit(order, order.getState());
        return getSuccessResult(null);
    }

    @RequestMapping(value = "/approve.do", method = RequestMethod.POST)
    @ResponseBody
    public Result approve_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request, Model model) {
        // The servlet-context attribute keyed approveOrder_ plus the order number is removed in
        // the finally block whatever the outcome.
        String approveOrder = new StringBuilder("approveOrder_").append(orderApply.getNo()).toString();
        ServletContext servletContext = request.getServletContext();

        try {
            Employee me = getCurrentEmployee();

            OrderApply oldOrderApply = service.getSimpleOrderApply(orderApply.getId());

            assertOrderExist(oldOrderApply);
            assertOrderBelongMySupplier(oldOrderApply, me);
            assertOrderCanApprove(oldOrderApply);
            // Applyer, supplier and nature come from the stored order, not the request, and the
            // stored state is kept for the activity handler.
            orderApply.setApplyerId(oldOrderApply.getApplyerId());
            orderApply.setSupplierId(oldOrderApply.getSupplierId());
            orderApply.setNature(oldOrderApply.getNature());
            orderApply.setActivityHandlerOrderState(oldOrderApply.getState());
            // Rejection path: the state becomes approveNoPass, activities are resubmitted against
            // the previous state, the public-pool detail is deleted and an audit record with the
            // remark is written; no prices or money are checked.
            if (!orderApply.isPass()) {
                orderApply.setState(TCBJEnum.AuditState.approveNoPass.getValue());
                ActivityHandler.submit(orderApply, orderApply.getActivityHandlerOrderState());
                service.updateOrderApplyState(orderApply.getId(), TCBJEnum.AuditState.approveNoPass.getValue(), me);
                fGiftFacadeService.deletePublicPoolDetail(orderApply.getId());
                AuditInfo auditInfo = new AuditInfo();
                auditInfo.setCreateDt(DateUtils.now());
                auditInfo.setCreatorId(me.getId());
                auditInfo.setBusinessId(orderApply.getId());
                auditInfo.setBusinessType("OrderApply");
                auditInfo.setOpinion(TCBJEnum.AuditState.approveNoPass.getValue());
                auditInfo.setRemark(orderApply.getRemark());
                auditService.add(auditInfo);
                return getSuccessResult(null);
            }
            assertApplyerIsValid(orderApply.getApplyerId());
            orderApply.setApproverId(me.getId());
            orderApply.setApproveDt(DateUtils.now());

            Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
            Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
            if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null")) {
                orderApply.setSalesman(customer.getCityManagerId());//可编辑数据
            }
            PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
            assertContractIsExsit(contract);
            assertOrderSupplierIsEffective(orderApply.getSupplierId());
            calculateOrderFreeGiftMoney(orderApply, customer.getPrecision());
            calculateOrderMoney(orderApply, customer.getPrecision());
            String onlyProducts = service.getOnlyProducts(me, "approve", orderApply);
            service.contOnlyProducts(onlyProducts, orderApply);

            // A buy order re-checks every discount and free-gift amount and recalculates prices;
            // any other nature is treated as a return and its money is derived from the contract's
            // order total and already returned amount.
            if (orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
                assertOrderOtherDiacount(orderApply, regularDt, customer.getPrecision());
                assertOrderDiacount(orderApply, regularDt, customer.getPrecision());
                assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(), customer.getPrecision());
                assertOrderFreeGiftPoolMoney(orderApply, contract, customer.getPrecision());
                List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
                List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
                calculateProductPrices(contract, products, details, customer.getPrecision());
            } else {
                Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
                Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
                calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());

            }
            for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
                item.fillInitData(me);
            }

            // Gift validation failures become code 3017 with the original message, as in apply_do.
            try {
                giftService.validate(orderApply, orderApply.getActGiftQuantity(), me);
            } catch (Exception e) {
                throw new AppException("3017", e.getMessage());
            }

            // EAS is triggered when the stored order is an order proper, or otherwise when the
            // supplier is not an organisation.
            boolean triggerEAS = false;
            if (oldOrderApply.isOrder()) {
                triggerEAS = true;
            } else {
                Partner supplier = partnerService.getSimplePartner(orderApply.getSupplierId());
                if (!supplier.isOrg()) {
                    triggerEAS = true;
                }
            }
            // approveOrderApply runs before the pass state is written; in-out records are added
            // only for non-organisation suppliers, and the EAS trigger runs after the state
            // update.
            service.approveOrderApply(orderApply, triggerEAS, customer.getPrecision());
            //供货方不是组织时，添加订单出入库记录
            Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
            if (!supplier.isOrg()) {
                service.addOrderInOut(orderApply.getId(), me);
            }

            service.updateOrderApplyState(orderApply.getId(), TCBJEnum.AuditState.approvePass.getValue(), me);
            if (triggerEAS) {
                service.triggerEAS(orderApply.getId());

            }

            AuditInfo auditInfo = new AuditInfo();
            auditInfo.setCreateDt(DateUtils.now());
            auditInfo.setCreatorId(me.getId());
            auditInfo.setBusinessId(orderApply.getId());
            auditInfo.setBusinessType("OrderApply");
            auditInfo.setOpinion(TCBJEnum.AuditState.approvePass.getValue());
            auditInfo.setRemark(orderApply.getRemark());
            auditService.add(auditInfo);
        } finally {
            servletContext.removeAttribute(approveOrder);
        }

        return getSuccessResult(null);

    }

    /**
     * Only a draft owned by the current partner can be deleted; afterwards the list reopens with
     * its session-stored conditions.
     */
    @RequestMapping("/del.do")
    public String del(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        OrderApply orderApply = service.getSimpleOrderApply(id);
        assertOrderBelongMyPartner(orderApply, me);
        assertOrderIsDraft(orderApply);
        service.delOrderApply(id);
        return "redirect:applys.do?conscope=session";
    }

    /**
     * Only an order rejected at approval can be cancelled, and its exchange-order ids are passed
     * so the service can handle them too.
     */
    @RequestMapping("/cancel.do")
    public String cancel(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        OrderApply orderApply = service.getSimpleOrderApply(id);
        assertOrderBelongMyPartner(orderApply, me);
        assertOrderIsApproveNotPass(orderApply);
        service.cancelOrderApply(id, orderApply.getExchangeOrderIdArray());
        return "redirect:applys.do?conscope=session";
    }

    /**
     * Without an applyerId the current partner is the applyer and its parent the supplier; with
     * one, the current partner is the supplier. When no contract is in force today the page
     * renders without products.
     */
    @RequestMapping(value = "/viewPrices.do", method = RequestMethod.GET)
    public String viewPrices(@RequestParam(value = "applyerId", required = false) String applyerId,
                             Model model, HttpServletRequest request) {

        Employee me = getCurrentEmployee();
        String supplierId = me.getCurrentPartner().getId();
        if (StringUtils.isEmpty(applyerId)) {
            supplierId = me.getCurrentPartner().getParPartnerId();
            applyerId = me.getCurrentPartner().getId();
        }
        model.addAttribute("applyerId", applyerId);
        Date regularDt = DateUtils.now();
        PactMain contract = getPactMain(applyerId, supplierId, regularDt);
        if (contract == null) {
            return "order/viewPrices.ftl";
        }
        List<OrderProduct> products = getProducts(applyerId, supplierId);
        Customer customer = _getCustomer(applyerId, supplierId);
        List<PrAdjdetail> details = priceAdjustService.getList(applyerId, supplierId, regularDt);
        calculateProductPrices(contract, products, details, customer.getPrecision());

        model.addAttribute("contract", contract);
        model.addAttribute("products", JSON.toJSONString(products));
        return "order/viewPrices.ftl";
    }


    /**
     * Totals the rebate records for this supplier and the current partner in three groups,
     * PRODUCT, GIFT and FULL, counting each group; any other type adds nothing but still counts in
     * "ibs". Amounts go through BigDecimal.valueOf, and available is rebate minus withheld, so
     * rebates of 100 with 30 withheld give 70.
     */
    @RequestMapping("findIntRebatemg.do")
    public String get_details(String supplierId, Model model) {
        List<IntRebatemg> its = intrebatemgservice.
                getlist(supplierId, getCurrentEmployee().getCurrentPartner().getId(), DateUtils.now());
        model.addAttribute("its", its);
        BigDecimal sum_product = BigDecimal.valueOf(0.0);
        BigDecimal sum_gift = BigDecimal.valueOf(0.0);
        BigDecimal sum_all = BigDecimal.valueOf(0.0);
        BigDecimal sy_sum_product = BigDecimal.valueOf(0.0);
        BigDecimal sy_sum_gift = BigDecimal.valueOf(0.0);
        BigDecimal sy_sum_all = BigDecimal.valueOf(0.0);
        int cp_sum = 0;
        int zp_sum = 0;
        int qp_sum = 0;
        for (IntRebatemg ib : its) {
            if ("PRODUCT".equals(ib.getProducttype())) {
                sum_product = sum_product.add(BigDecimal.valueOf(ib.getRebateMoney()));
                sy_sum_product = sy_sum_product.add(BigDecimal.valueOf(ib.getWithheldMoney()));
                cp_sum++;
                continue;
            }
            if ("GIFT".equals(ib.getProducttype())) {
                sum_gift = sum_gift.add(BigDecimal.valueOf(ib.getRebateMoney()));
                sy_sum_gift = sy_sum_gift.add(BigDecimal.valueOf(ib.getWithheldMoney()));
                zp_sum++;
                continue;
            }
            if ("FULL".equals(ib.getProducttype())) {
                sum_all = sum_all.add(BigDecimal.valueOf(ib.getRebateMoney()));
                sy_sum_all = sy_sum_all.add(BigDecimal.valueOf(ib.getWithheldMoney()));
                qp_sum++;
            }
        }
        BigDecimal ky_sum_product = sum_product.subtract(sy_sum_product);
        BigDecimal ky_sum_gift = sum_gift.subtract(sy_sum_gift);
        BigDecimal ky_sum_all = sum_all.subtract(sy_sum_all);
        model.addAttribute("cp_sum", cp_sum);
        model.addAttribute("zp_sum", zp_sum);
        model.addAttribute("qp_sum", qp_sum);
        model.addAttribute("ky_sum_product", ky_sum_product);
        model.addAttribute("ky_sum_gift", ky_sum_gift);
        model.addAttribute("ky_sum_all", ky_sum_all);
        model.addAttribute("sum_product", sum_product);
        model.addAttribute("sum_gift", sum_gift);
        model.addAttribute("sum_all", sum_all);
        model.addAttribute("ibs", its.size());
        return "order/findIntRebatemg.ftl";
    }

    /**
     * 导出 经销商合同产品价格
     */
    @RequestMapping(value = "/proPrice.do", method = RequestMethod.GET)
    public String priceExcel() {
        return "order/proPrice.ftl";
    }

    @RequestMapping(value = "/getActivityItem.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getActivityItem(
            @Valid @RequestBody OrderApply orderApply
            , Model model) {
        // Approval-state orders ask ActivityHandler for the approval view of activity products.
        boolean isApprove = TCBJEnum.AuditState.approve.getValue().equals(orderApply.getState());
        Map<String, Object> result = ActivityHandler.getActivityProducts(orderApply, isApprove);
        //去掉不在可订产品中的活动产品
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        // The cast assumes "activityProduct" holds a List of ActivityOrderProduct; entries whose
        // id is not among the authorised products are removed in place through the iterator, so
        // the returned result no longer contains them.
        List<ActivityOrderProduct> activityOrderProducts = (List<ActivityOrderProduct>) result.get("activityProduct");
        Iterator<ActivityOrderProduct> iterator = activityOrderProducts.iterator();
        while (iterator.hasNext()){
            ActivityOrderProduct activityOrderProduct = iterator.next();
            boolean flag = false;
            for (OrderProduct product : products) {
                if (product.getId().equals(activityOrderProduct.getId())){
                    flag = true ;
                    break;
                }

            }
            if (!flag){
                iterator.remove();
            }
        }
        return getSuccessResult(Jsons.toJson(result));
    }


    @RequestMapping(value = "/validateActivityProduct.do", method = RequestMethod.POST)
    @ResponseBody
    public Result validateActivityProduct(
            @Valid @RequestBody OrderApply orderApply
            , Model model) {
        ActivityHandler.validateActivityProduct(orderApply);

        // Quota limits are checked only outside the approve state; activity products are validated
        // in every state.
        if(!TCBJEnum.AuditState.approve.getValue().equals(orderApply.getState())){
            validateProductLimitQuantitys(orderApply);
        }

        return getSuccessResult(null);
    }



    /**
     * Recomputes limit quantities for the applyer/supplier pair at the order date and checks the
     * order against them, throwing on the first excess.
     */
    private void validateProductLimitQuantitys(OrderApply orderApply) {
        Employee me = getCurrentEmployee();
        Date regularDt = (orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt());

        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        qyAllService.calculateProductLimitQuantity(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, me, products);

        assertProductLimitQuantitys(orderApply, products);
    }



    @RequestMapping(value = "/priceExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void priceExcel(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(value = "format", required = false) String format, String productId, String bigAreaId, String areaId) throws Exception {
        StringBuffer hql = new StringBuffer();
        List<Object[]> ls = new ArrayList<Object[]>();
        // For each SECOND_PARTY the query keeps contracts with PACT_STATE '1' whose START_DATE is
        // the latest one not after now; two contracts sharing that date both appear.
        hql.append("select t.row_id,t.SECOND_PARTY,t.FIRST__PARTY,t.START_DATE,t.END_DATE,t.SETTLE_RATE,t.PACT_NO ");
        hql.append("from CX_PACT_MAIN t,(select SECOND_PARTY,max(START_DATE) START_DATE from CX_PACT_MAIN WHERE PACT_STATE='1' and START_DATE<=sysdate group by SECOND_PARTY) tt where t.SECOND_PARTY=tt.SECOND_PARTY and t.START_DATE=tt.START_DATE");
        ls = baseDao.findBySql(hql.toString());

        List<PactMain> pm = new ArrayList<PactMain>();
        // Columns 0 to 6 map in order to id, applyer, supplier, start, end, settle rate and
        // contract number; null columns stay unset, and a settle rate that does not parse is left
        // unset too.
        for (Object[] obj : ls) {
            PactMain pactMain = new PactMain();
            if (obj[0] != null) pactMain.setId(obj[0].toString());
            if (obj[1] != null) pactMain.setApplyerId(obj[1].toString());
            if (obj[2] != null) pactMain.setSupplierId(obj[2].toString());
            if (obj[3] != null) pactMain.setStartDate(DateUtils.autoFormatDate(obj[3].toString()));
            if (obj[4] != null) pactMain.setEndDate(DateUtils.autoFormatDate(obj[4].toString()));
            try {
                if (obj[5] != null) pactMain.setSettleRate(Double.parseDouble(obj[5].toString()));
            } catch (Exception e) {
            }
            if (obj[6] != null) pactMain.setPactNo(obj[6].toString());
            pm.add(pactMain);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (PactMain p : pm) {
            List<OrderProduct> products = null;
            // A pair whose products cannot be loaded is skipped quietly, and a pricing failure is
            // printed while the products are still exported at their unadjusted prices.
            try {
                products = getProducts(p.getApplyerId(), p.getSupplierId());
            } catch (Exception e) {
            }
            if (products == null) continue;
            List<PrAdjdetail> details = priceAdjustService.getList(p.getApplyerId(), p.getSupplierId(), new Date());
            Customer customer = _getCustomer(p.getApplyerId(), p.getSupplierId());
            if (customer != null) {
                try {
                    calculateProductPrices(p, products, details, customer.getPrecision());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (OrderProduct product : products) {
                Map<String, Object> map = new HashMap<String, Object>();
                Partner partner = Cache.getPartner(p.getApplyerId());
                if (Beans.isNotEmpty(partner)) {
                    map.put("partnerName", partner.getName());
                    map.put("partnerNo", partner.getNo());
                    map.put("area", partner.getAreaName());
                    map.put("bigArea", partner.getBigAreaName());
                    map.put("beginDate", partner.getStartDt());
                    map.put("endDate", partner.getEndDt());
                }
                map.put("no", product.getNo());
                map.put("type", Cache.getItemName("TCBJ_PRODUCT_SUB_TYPE", product.getSubType()));
                map.put("name", product.getName());
                map.put("price", product.getPrice());
                map.put("price1", "");
                if (Cache.getProductByNo(product.getNo()) != null) {
                    map.put("price1", Cache.getProductByNo(product.getNo()).getPrice());
                }
                map.put("invalidDt", DateUtils.dateToStr(p.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
                map.put("settleRate", p.getSettleRate());
                // Filters apply in order product id, then big-area code, then area code, and only
                // the first present one is used; the literal "null" counts as absent, and a row
                // whose applyer is not in the cache is dropped whenever a filter is active.
                if (Beans.isNotEmpty(productId) && !productId.equals("null")) {
                    if (Beans.isNotEmpty(partner) && productId.equals(product.getId())) {
                        list.add(map);
                    }
                } else if (Beans.isNotEmpty(bigAreaId) && !bigAreaId.equals("null")) {
                    if (Beans.isNotEmpty(partner) && bigAreaId.equals(partner.getBigAreaCode())) {
                        list.add(map);
                    }
                } else if (Beans.isNotEmpty(areaId) && !areaId.equals("null")) {
                    if (Beans.isNotEmpty(partner) && areaId.equals(partner.getAreaCode())) {
                        list.add(map);
                    }
                } else {
                    list.add(map);
                }
            }
        }
        // The .xls format holds at most 65,536 rows per sheet, so 60,000 or more rows in that
        // format raise code 5109.
        if (format.endsWith(".xls") && list.size() >= 60000) {
            throw new AppException("5109");
        }
        // titles and pop are parallel arrays: each heading labels the map key at the same index.
        String[] titles = {"经销商", "经销商助记码", "区域", "大区", "开始时间", "结束时间", "产品编号", "产品名称", "产品子类型", "产品价格", "零售价", "合同结束时间", "结算价扣率"};
        String[] pop = {"partnerName", "partnerNo", "area", "bigArea", "beginDate", "endDate", "no", "name", "type", "price", "price1", "invalidDt", "settleRate"};
        ExcelUtils.exportExcelNew("合同供货方给的产品价格报表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "终端报表"
                , format, titles, list, pop, response);
    }

    /**
     * Releases the approval lock for the order and returns to the supplier list with its
     * session-stored conditions.
     */
    @RequestMapping("/cancelLockApproveHandle")
    public String cancelLockApproveHandle(String id){
        orderApplyService.cancelLockApproveHandle(id);
        return "redirect:approves.do?conscope=session";
    }

    /**
     * 判断提交订单是否显示 “可用积分” 提示
     * 默认不显示
     */
    private boolean showApplyScoreHint(){
        String val = Cache.getParameterByDescription("SHOW_APPLY_SCORE_HINT", StringUtils.getOrgId()).getVal();
        if("Y".equals(val))return true;
        return false;
    }

    /**
     * Reuses the approves query with page 1 and page size 9999, so the export follows the same
     * filters as the on-screen list and holds at most 9999 orders.
     */
    @RequestMapping(value = "/exportOrderSummaryExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void exportOrderSummaryExcel(@ModelAttribute("condition") OrderApplyCondition con, HttpServletRequest request,
                                        Model model, HttpServletResponse response) throws Exception {
        con.setPageno(1);
        con.setPageSize(9999);
        approves(con, model);
        List<OrderApply> orderApplys = ((Page) model.asMap().get("orderApplys")).getList();

        exportOrderSummaryExcel(orderApplys, response);
    }

    public void exportOrderSummaryExcel(
            List<OrderApply> orders, HttpServletResponse response) throws Exception {
        // LinkedHashMap keeps insertion order, which fixes the column order of the sheet; titles
        // and pop are then built in that order.
        Map<String, String> titleNameMap = new LinkedHashMap<>();
        titleNameMap.put("no", "订单编号");
        titleNameMap.put("dt", "订单时间");
        titleNameMap.put("bigAreaCode", "大区");
        titleNameMap.put("areaCode", "区域");
        titleNameMap.put("applyerName", "客户名称");
        titleNameMap.put("applyerNo", "助记码");
        titleNameMap.put("quantity", "总数量");
        titleNameMap.put("totalMoney", "总金额");
        titleNameMap.put("discountTotalMoney", "产品折让");
        titleNameMap.put("giftDiscountTotalMoney", "赠品折让");
        titleNameMap.put("remainMoney", "应收金额");
        titleNameMap.put("stateName", "状态");
        titleNameMap.put("source", "来源");
        titleNameMap.put("areaName", "所属区域");
        titleNameMap.put("lastUpdatorName", "提交人");

        List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();

        for (OrderApply order : orders) {
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("no", order.getNo());
            itemMap.put("dt", DateUtils.formartDate(order.getDt(), "yyyy-MM-dd"));
            Partner partner = Cache.getPartner(order.getApplyerId());
            String bigAreaCode = "";
            String areaCode = "";
            if (Beans.isNotEmpty(partner)) {
                // The "bigAreaCode" and "areaCode" columns carry region names looked up from the
                // partner's codes, and stay empty when the applyer is not cached.
                bigAreaCode = Cache.getRegionsName(partner.getBigAreaCode());
                areaCode = Cache.getRegionsName(partner.getAreaCode());
            }
            itemMap.put("bigAreaCode", bigAreaCode);
            itemMap.put("areaCode", areaCode);
            itemMap.put("applyerName", order.getApplyerName());
            itemMap.put("applyerNo", order.getApplyerNo());
            itemMap.put("quantity", order.getQuantity());
            itemMap.put("totalMoney", order.getTotalMoney());
            itemMap.put("discountTotalMoney", order.getDiscountMoney());
            itemMap.put("giftDiscountTotalMoney", order.getGiftDiscountMoney());
            itemMap.put("remainMoney", order.getRemainMoney());
            itemMap.put("stateName", order.getStateName_2());
            itemMap.put("source", order.getSource());
            itemMap.put("areaName", order.getAreaName());
            itemMap.put("lastUpdatorName", order.getLastUpdatorName());

            listExcel.add(itemMap);
        }

        String[] titles = new String[titleNameMap.size()];
        String[] pop = new String[titleNameMap.size()];
        int i = 0;
        for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
            titles[i] = e.getValue();
            pop[i] = e.getKey();
            i++;
        }
        ExcelUtils.exportExcelNew("订单汇总-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "订单汇总", ".xlsx", titles, listExcel, pop, response);
    }

    /**
     * Reads product numbers and quantities from the uploaded uploadfile_1 sheet, applies them to
     * the applyer's authorised products and returns the products plus a per-product error map as
     * JSON in an iframe page; nothing is saved.
     */
    @RequestMapping(value = "/importOrder.do", method = {RequestMethod.POST, RequestMethod.GET})
    public String importOrder(HttpServletRequest request, Model model) {
        Map<String, String> errorMsg = new HashMap<String, String>();
        Map<String, Object> result = new HashMap<String, Object>();
        List<Map> sheet1 = new ArrayList<Map>();
        Map<String, OrderProduct> productNoMap = new HashMap<String, OrderProduct>();

        final MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        final MultipartFile file = multipartRequest.getFile("uploadfile_1");

        if (Beans.isNotEmpty(file)) {
            try {
                sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"productno", "quantity"}, 0);
            } catch (final IOException e) {
                throw new AppException("解析excel出错");
            }
        }
        // An empty or missing file is reported under the key "XXXX" inside a success result, so
        // the page has to inspect errormsg instead of the result status.
        if (sheet1.size() < 1) {
            errorMsg.put("XXXX", "excel文件不能为空");
            result.put("errormsg", errorMsg);
            model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(result)));
            return "common/iframeRtn.ftl";
        }
        final Employee me = getCurrentEmployee();

        // An empty id starts a new order, which the next lines bind to the current partner and its
        // supplier.
        OrderApply orderApply = loadOrderApply("", model);
        orderApply.setApplyerId(me.getCurrentPartner().getId());
        assertOrderBelongMyPartner(orderApply, me);
        fillSupplierInOrderApply(orderApply, request);
        Date regularDt = orderApply.getDt() == null ? DateUtils.now() : orderApply.getDt();
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        if (Beans.isEmpty(contract)) {
            throw new AppException("0010", "该经销商未签订合同，不能进行审批");
        }
        if (orderApply.isDraft() && contract != null) {
            orderApply.setContractNo(contract.getPactNo());
        }
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        //验证是否有推送单
        assertHasPushOrder(orderApply, customer);
        model.addAttribute("addresses", JSON.toJSONString(customer.getReceiptAddresses()));
        if (orderApply.isNew()) {
            orderApply.bindEditData(customer, me);
        } else {
            orderApply.bindOrderContacts(me);
        }
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        fillQuantityToProducts(orderApply, products);
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        calculateProductPrices(contract, products, details, customer.getPrecision());
        //库存开关1:打开
        if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
            String addressId = request.getParameter("addressId");
            //进入订单界面，默认将选择配置地址信息设置为订单信息
            String storagePlace = setAppointAddressInfo(customer.getReceiptAddresses(addressId), orderApply);
            calculateProductStocks_new(products, orderApply.getSupplierId(), null, customer.getIsStockShow(), storagePlace);
        }else {
            calculateProductStocks(products, orderApply.getSupplierId(), null, customer.getIsStockShow());
        }
        List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        Map<String, Double> productUsedQuantitys = null;
        productUsedQuantitys = service.findProductApplyQuantitys2(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
        // Quota limits are only computed for an order with no id.
        if (Beans.isEmpty(orderApply.getId())) {
            calculateProductLimitQuantitys(products, qys, productUsedQuantitys);
        }

        ActivityHandler.edit(orderApply, orderApply.getState(), products, me, model);
        calculateOrderMoney(orderApply, products, customer.getPrecision());
        String onlyProducts = service.getOnlyProducts(me, "apply", orderApply);
        for (OrderProduct op : products) {
            productNoMap.put(op.getNo(), op);
        }
        // Errors are keyed by product number, so a repeated number keeps only its last message,
        // and a later valid row for the same product overwrites the earlier quantity.
        for (Map<String, Object> pmap : sheet1) {
            OrderProduct orderProduct = productNoMap.get(pmap.get("productno"));
            if (Beans.isEmpty(orderProduct)) {
                errorMsg.put(pmap.get("productno").toString(), "不存在的产品编号");
                continue;
            }
            String qe = pmap.get("quantity").toString();
            Double quantity = null;
            try {
                quantity = StringUtils.subToDouble(Double.valueOf(qe), 0);
            } catch (Exception e) {
                errorMsg.put(pmap.get("productno").toString(), "产品数量格式不正确，请输入正整数");
                continue;
            }
            if (quantity < 0) {
                errorMsg.put(pmap.get("productno").toString(), "产品数量不能为负数");
                continue;
            }
            // The quantity may not exceed the product's remaining stock; it is set, with money as
            // quantity times price, before the minimum-unit check, so a product failing that check
            // still keeps the new quantity.
            if (quantity <= orderProduct.getRemainQuantity()) {
                orderProduct.setQuantity(quantity);
                orderProduct.setMoney(orderProduct.getQuantity() * orderProduct.getPrice());
                orderProduct.setQuantity(quantity);
                orderProduct.setMoney(orderProduct.getQuantity() * orderProduct.getPrice());
                try {
                    assertMinUnit(orderProduct, quantity, customer);
                }catch (AppException e){
                    // The first argument of the AppException is used as the message for that
                    // product.
                    errorMsg.put(pmap.get("productno").toString(), e.getArgs()[0].toString());
                    continue;
                }
            } else {
                errorMsg.put(pmap.get("productno").toString(), "库存不足");
                continue;
            }
        }
        List<OrderApplyItem> applyItems = new ArrayList<OrderApplyItem>();
        for (Map<String, Object> pmap : sheet1) {
            OrderApplyItem orderApplyItem = new OrderApplyItem();
            Product product = Cache.getProductByNo(pmap.get("productno").toString());
            if (Beans.isNotEmpty(product)) {
                orderApplyItem.setProductId(product.getId());
                applyItems.add(orderApplyItem);
            }
        }
        // An onlyProducts violation is reported under the key "产品" rather than aborting the
        // import.
        try {
            service.contOnlyProducts(onlyProducts, orderApply);
        } catch (Exception e) {
            errorMsg.put("产品", e.getMessage());
        }
        result.put("product", products);
        result.put("errormsg", errorMsg);
        model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(result)));
        return "common/iframeRtn.ftl";
    }

    /**
     * Turns a JSON object of product number to message, such as the error map from importOrder,
     * into a two-column xlsx download; export failures are rethrown as an AppException.
     */
    @RequestMapping(value = "/excelRtn.do", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public void excelRtn(@RequestParam(value = "rtndata", required = false) String rtndata, HttpServletResponse response, HttpServletRequest request) throws Exception {
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
        Map<String, String> map = Jsons.toBean(rtndata, Map.class);
        for (String key : map.keySet()) {
            Map<String, String> lmap = new HashMap<String, String>();
            lmap.put("no", key);
            lmap.put("msg", map.get(key));
            listMap.add(lmap);
        }
        String[] titles = {"编号", "错误信息"};
        String[] pop = {"no", "msg"};
        try {
            ExcelUtils.exportExcelNew("更多报错信息" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"), "产品导入错误信息", ".xlsx", titles, listMap, pop, response);
        } catch (Exception e) {
            throw new AppException("报错信息导出excel出现异常!", e);
        }
    }

}
