/*
 * Serves the web endpoints for order applications. Buyers use it to list, edit, submit, delete and
 * cancel orders; suppliers use it to list, review, approve, reject and un-approve them; there are
 * also JSON lookups for discounts, gift rules, credit and suppliers. Most handlers pick a
 * reference date `regularDt`, which is the order's own `dt` or the current time when the order has
 * none. That date selects the contract (`PactMain`), the price-adjustment details and the quota
 * rows, so every price and limit is worked out as of one moment. The edit and approve pages first
 * build a model from products, prices, stock, limits and money. The matching POST handlers then
 * check the same facts again on the server before they save, change state and add an `AuditInfo`
 * record. Much of the work is delegated to members inherited from `BaseApplyController`, such as
 * `service`, `auditService`, `getProducts`, `getPactMain`, the `assert*` checks and the
 * `calculate*` helpers.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.allot.QyAllotService;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum.AuditState;
import com.garlalin.crm.common.TCBJEnum.OrderNature;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.gift.GiftService.GiftWarp;
import com.garlalin.crm.intrebatemg.IntRebatemgService;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerCredit;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.util.HtmlUtils;

/**
 * @brief 订单
 **/
@Controller
@RequestMapping("/orderapply")
public class OrderApplyController extends BaseApplyController
{
    /**
     * Gives the quota rows for an applyer/supplier pair on a date. When rows exist, the first
     * row's start date marks where counting of quantities already ordered begins.
     */
    @Autowired
    protected QyAllotService qyAllService;
    /**
     * Used only by `getCredit` to read the credit of the applying partner.
     */
    @Autowired
    protected PartnerCreditService creditServcie;
    /**
     * Finds the gift rules an order meets, reads gift balances and checks gift quantities. It is
     * used by the gift lookups, by the submit handler and by the approve handler.
     */
    @Autowired
    protected GiftService giftService;
    /**
     * Used only by `get_details` to list `IntRebatemg` rows for a supplier and the current
     * partner.
     */
    @Autowired
    IntRebatemgService intrebatemgservice;
    /**
     * Gives the exchange orders bound to an order by id, or those owned by the current partner.
     */
    @Autowired
    ScoreService scoreService;
    /**
     * Used only by the `test1.do` handler, which runs a direct HQL query for the contracts the
     * current partner takes part in.
     */
    @Autowired
    BaseDao baseDao;

    @ModelAttribute
    public void initNames(Model model)
    {
        model.addAttribute("_title", "订单");
    }
    
    /**
     * Read-only order page. Unlike `viewAll`, it loads products with the `getProducts(orderApply)`
     * overload, which takes the order itself instead of the applyer/supplier pair. The contract
     * shown is the one in effect on the order date.
     */
    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = false) String id, Model model)
    {
        OrderApply orderApply = loadOrderApply(id, model);
        
        /*
         * 获取订单产品信息
         */
        List<OrderProduct> products = getProducts(orderApply);

        // An unsaved or undated order falls back to the current time, so the contract shown is
        // then the one in effect now.
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
        
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(),regularDt);
       
        model.addAttribute("products", JSON.toJSONString(products));
              
        // The exchange orders are added to the model only when the order has an id array, so the
        // page must cope with the attribute being absent.
        String[] exchangeOrdersByIds = orderApply.getExchangeOrderIdArray();
        if (exchangeOrdersByIds != null)
        {
            List<ExchangeOrder> exchangeOrders = null;
            exchangeOrders = scoreService.getExchangeOrdersByIds(exchangeOrdersByIds);
            model.addAttribute("exchangeOrders", exchangeOrders);
        }
        
        model.addAttribute("contract", contract);
        // Audit history is read with the raw request `id`, not with the id of the loaded order.
        model.addAttribute("auditInfos", auditService.find(id));
        // A string flag that tells the shared `order/view.ftl` template to render in view mode.
        // `viewAll` does not set it.
        model.addAttribute("view", "true");
        
        // 数量要配合界面展示
        if (contract != null && Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType()))
        {
            // A null free-gift value becomes 0 so that `MathUtils.div` always gets a number. The
            // null test runs before unboxing, so a null getter never throws here.
            Double freeGiftTotal = orderApply.getFreeGiftTotal() == null ? 0 : orderApply.getFreeGiftTotal();
            Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 : orderApply.getFreeGiftOrder();
            Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 : orderApply.getFreeGiftCanuse();
            
            // The array holds the total, order and can-use amounts at indexes 0, 1 and 2, each
            // divided by `Constant.FREE_RATE`. With that rate written as r, a stored total of 10·r
            // shows as a quantity of 10.
            Double[] freeGiftQuantitys =
            {
                MathUtils.div(freeGiftTotal, Constant.FREE_RATE), MathUtils.div(freeGiftOrder, Constant.FREE_RATE), MathUtils.div(freeGiftCanuse, Constant.FREE_RATE)
            };
            model.addAttribute("freeGiftQuantitys", freeGiftQuantitys);
        }
        
        return "order/view.ftl";
    }
    
    /**
     * Shows the full product catalogue between applyer and supplier, not only the products on the
     * order. `fillInfoToProducts` copies the order's data onto the matching catalogue entries
     * before they are sorted.
     */
    @RequestMapping(value = "/viewAll.do", method = RequestMethod.GET)
    public String viewAll(@RequestParam(value = "id", required = false) String id, Model model)
    {
        OrderApply orderApply = loadOrderApply(id, model);
        
        
        /*
         * 获取产品信息
         */
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        fillInfoToProducts(orderApply, products);
        
        // Products are split by quantity: a quantity above zero counts as selected, while a null
        // or non-positive quantity counts as not selected. Each group keeps its catalogue order,
        // so quantities [0, 5, null, 2] end up as [5, 2, 0, null].
        List<OrderProduct> selectedProducts = new ArrayList<OrderProduct>();
        List<OrderProduct> noselectedProducts = new ArrayList<OrderProduct>();
        for (OrderProduct product : products)
        {
            if (product.getQuantity() != null && product.getQuantity()>0)
            {
                selectedProducts.add(product);
            }else{
                noselectedProducts.add(product);
            }
        }
        // Puts the unselected products after the selected ones, so the ordered lines appear first
        // on the page.
        for(OrderProduct product : noselectedProducts){
            selectedProducts.add(product);
        }
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
        // 合同
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(),regularDt);
      
        String[] exchangeOrdersByIds = orderApply.getExchangeOrderIdArray();
        if (exchangeOrdersByIds != null)
        {
            List<ExchangeOrder> exchangeOrders = null;
            exchangeOrders = scoreService.getExchangeOrdersByIds(exchangeOrdersByIds);
            model.addAttribute("exchangeOrders", exchangeOrders);
        }
        
        // The reordered list is what gets serialised to JSON, so the page receives the
        // selected-first order.
        model.addAttribute("products", JSON.toJSONString(selectedProducts));
        model.addAttribute("contract", contract);
       
        model.addAttribute("auditInfos", auditService.find(id));
        // 数量要配合界面展示
        if (contract != null && Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType()))
        {
            Double freeGiftTotal = orderApply.getFreeGiftTotal() == null ? 0 : orderApply.getFreeGiftTotal();
            Double freeGiftOrder = orderApply.getFreeGiftOrder() == null ? 0 : orderApply.getFreeGiftOrder();
            Double freeGiftCanuse = orderApply.getFreeGiftCanuse() == null ? 0 : orderApply.getFreeGiftCanuse();
            Double[] freeGiftQuantitys =
            {
                MathUtils.div(freeGiftTotal, Constant.FREE_RATE), MathUtils.div(freeGiftOrder, Constant.FREE_RATE), MathUtils.div(freeGiftCanuse, Constant.FREE_RATE)
            };
            model.addAttribute("freeGiftQuantitys", freeGiftQuantitys);
        }
        
        return "order/view.ftl";
    }

    /**
     * Lists the orders the current partner has applied for. `applyerId` is overwritten with the
     * current partner's id, so a submitted value cannot widen the query.
     */
    @RequestMapping("/applys.do")
    public String applys(@ModelAttribute("condition") OrderApplyCondition con, Model model)
    {
        Employee me = getCurrentEmployee();
        con.setApplyerId(me.getCurrentPartner().getId());
        // A single state filter is added only when it is non-empty. Without one, `findApplys` gets
        // whatever `orderStates` the bound condition already holds.
        if (StringUtils.isNotEmpty(con.getState()))
        {
            con.getOrderStates().add(con.getState());
        }
        findApplys(con, "order by o.createDt desc", model);
        return "order/applys.ftl";
    }

    /**
     * Lists the orders sent to the current partner as supplier. The `state` parameter is mapped to
     * audit states: null or "dealing" gives approve only; "dealed" gives approvePass and
     * approveNoPass; any other value gives those three plus balancePass, sended and received.
     */
    @RequestMapping("/approves.do")
    public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model)
    {
        Employee me = getCurrentEmployee();
        con.setSupplierId(me.getCurrentPartner().getId());
        
        if (con.getState() == null || con.getState().equals("dealing"))
        {
            con.getOrderStates().add(AuditState.approve.getValue());
        }
        else if (con.getState().equals("dealed"))
        {
            con.getOrderStates().add(AuditState.approvePass.getValue());
            con.getOrderStates().add(AuditState.approveNoPass.getValue());
        }
        else
        {
            con.getOrderStates().add(AuditState.approve.getValue());
            con.getOrderStates().add(AuditState.approvePass.getValue());
            con.getOrderStates().add(AuditState.approveNoPass.getValue());
            con.getOrderStates().add(AuditState.balancePass.getValue());
            con.getOrderStates().add(AuditState.sended.getValue());
            con.getOrderStates().add(AuditState.received.getValue());
        }

        // The current employee id and the region filter flag go to `findApplys` with the
        // condition, and results are sorted by last update, newest first.
        con.setEmployeeId(me.getId());
        con.setRegionFilter(true);
        findApplys(con, "order by o.lastUpdateDt desc", model);
        return "order/approves.ftl";
    }

    /**
     * @brief 计算强制折扣和法定折扣
     **/
    @RequestMapping(value = "/getDiscount.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getDiscount(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model)
    {
        // When the posted order has an id that matches a stored order, the stored `dt` replaces
        // the client's date. A saved order is therefore discounted as of its own date, while a new
        // one uses the posted date or now.
        if (StringUtils.isNotEmpty(orderApply.getId()))
        {
            OrderApply old = service.getSimpleOrderApply(orderApply.getId());
            if (old != null)
                orderApply.setDt(old.getDt());
        }
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();

        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        // The customer's precision is passed down, so rounding follows the precision of this
        // applyer/supplier relation. The result is a list of `Double` arrays from `getDiscounts`.
        List<Double[]> rtns = getDiscounts(orderApply, regularDt, customer.getPrecision());
        return getSuccessResult(rtns);
    }

    /**
     * Unlike `getDiscount`, it uses the posted `dt` as sent and never reads the stored order
     * first.
     */
    @RequestMapping(value = "/getOtherDiscount.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getOtherDiscount(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model)
    {
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();

        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        Double[] rtns = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
        return getSuccessResult(rtns);
    }

    /**
     * @brief 获取订单可满足的折让政策、总的赠品兑换额度，订单上已有赠品兑换额度
     **/
    @RequestMapping(value = "/getGiftRule.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getGiftRuel(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model)
    {
        // Gift rules are checked against the posted items. Only the date comes from the order,
        // falling back to now.
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();

        List<OrderApplyItem> items = orderApply.getOrderApplyItems();
        
        List<OrderApplyItem> newItems = new ArrayList<OrderApplyItem>();
        // Only lines whose product type is exactly "PRODUCT" are passed to the rule check, so gift
        // lines do not count towards meeting a gift rule.
        for(OrderApplyItem item : items){
            if("PRODUCT".equals(item.getProductType())){
                newItems.add(item);
            }
        }
       
        // The final argument is null here. The approval variant passes the order id in its place.
        List<GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, newItems,null);
        
        Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());
        Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
        
        // The can-use amount is the partner's total balance plus the amount already on this order.
        // For example, a total of 100 and an order amount of 30 give 130.
        Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);
        
        // Response layout by index: 0 is the list of rules met, 1 the total balance, 2 this
        // order's amount and 3 the can-use amount.
        Object[] rtns =
        {
          giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance
        };
        
        return getSuccessResult(rtns);
    }

    /**
     * Splits the order's free-gift amount using the free scale type from the contract in effect on
     * the order date, rounded to the customer's precision.
     */
    @RequestMapping(value = "/getFreeGift.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getFreeGift(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model)
    {
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();

        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
        return getSuccessResult(rtns);
    }
    
    /**
     * @brief 审批时获取可满足的折让政策及赠品
     **/
    @RequestMapping(value = "/getGiftRuleOnApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getGiftRuelOnApprove(@Valid @RequestBody OrderApply orderApply, BindingResult errors, Model model)
    {
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();

        List<OrderApplyItem> items = orderApply.getOrderApplyItems();
        
        List<OrderApplyItem> newItems = new ArrayList<OrderApplyItem>();
        for(OrderApplyItem item : items){
            // The actual figures replace the planned ones on the posted items. For example, an
            // actual quantity of 4 at an actual price of 12.5 sets quantity to 4, price to 12.5
            // and money to 50 before the rule lookup.
            if("PRODUCT".equals(item.getProductType())){
                //使用实际值计算
                item.setQuantity(item.getActQuantity());
                item.setPrice(item.getActPrice());
                item.setMoney(MathUtils.mul(item.getActQuantity(), item.getActPrice()));
                newItems.add(item);
            }
        }
        // Unlike the edit variant, it passes the order's id to `getGiftRuleAvailableList`.
        List<GiftWarp> giftWarps = giftService.getGiftRuleAvailableList(orderApply.getApplyerId(), orderApply.getSupplierId(),regularDt,newItems,orderApply.getId());
        
        Double totalGiftBalance = giftService.getGiftBalance(orderApply.getApplyerId(), orderApply.getSupplierId());
        Double orderGiftBalance = giftService.getCurrentGiftBalance(orderApply);
        
        Double canuseGiftBalance = MathUtils.add(totalGiftBalance, orderGiftBalance);
        
        Object[] rtns =
        {
          giftWarps, totalGiftBalance, orderGiftBalance, canuseGiftBalance
        };

        return getSuccessResult(rtns);
    }
    
    /**
     * @brief 获取客户信用
     **/
    @RequestMapping(value = "/getCredit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getCredit(@RequestParam(value = "applyerId", required = false) String applyerId, Model model)
    {
        // Access check: the caller's partner must either be the applyer or have a customer
        // relation with it, meaning `_getCustomer(applyerId, partnerId)` is non-null. Otherwise a
        // `SecurityException` ends the request.
        String partnerId = getCurrentEmployee().getCurrentPartner().getId();
        if (!partnerId.equals(applyerId) && _getCustomer(applyerId, partnerId) == null) {
            throw new SecurityException();
        }
        Partner applyer = partnerService.getSimplePartner(applyerId);
        PartnerCredit credit = creditServcie.getCredit(applyer);
        return getSuccessResult(credit);
    }

    /**
     * @brief 查找可下单的供应商
     **/
    @RequestMapping(value = "/getSuppliers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<Partner> getSuppliers(String applyerId, Model model)
    {
        return clientService.getSuppliers(applyerId);
    }

    
    @RequestMapping(value = "/canUnApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result canUnApprove(@RequestParam(value = "id", required = false) String id, Model model)
    {
        boolean tof = false;
        try
        {
            tof = true;
        } catch (Exception e)
        {
            tof = false;
        }
        return getSuccessResult(tof);
    }

    /**
     * Renders `order/test.ftl` with the products between the current partner and its parent
     * partner.
     */
    @RequestMapping(value = "/test.do", method = RequestMethod.GET)
    public String test(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request)
    {
        Employee me = getCurrentEmployee();

        List<OrderProduct> products = getProducts(me.getCurrentPartner().getId(), me.getCurrentPartner().getParPartnerId());
        model.addAttribute("products", JSON.toJSONString(products));
        
 

        return "order/test.ftl";
    }
    
    /**
     * Builds an HTML table of current prices, one row per product, for every contract in which the
     * current partner is supplier or applyer. Prices are worked out as of now with each contract's
     * own price adjustments and customer precision.
     */
    @RequestMapping(value = "/test1.do")
    public String test(HttpServletResponse response,Model model) throws IOException{
        String partnerId = getCurrentEmployee().getCurrentPartner().getId();
        List<PactMain> pm = baseDao.findEntity(" from PactMain p where p.supplierId = ? or p.applyerId = ? ", new Object[] { partnerId, partnerId }, PactMain.class);
        StringBuffer sb = new StringBuffer();
        sb.append("<table>");
        for (PactMain p : pm)
        {
            List<OrderProduct> products = null;
            // Any failure while loading products is rethrown unchecked, which ends the whole
            // table. A null product list only skips that contract.
            try
            {
                products = getProducts(p.getApplyerId(), p.getSupplierId());

            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            if(products == null)
                continue;
            
            List<PrAdjdetail> details = priceAdjustService.getList(p.getApplyerId(), p.getSupplierId(), new Date());
            Customer customer = _getCustomer(p.getApplyerId(), p.getSupplierId());
            calculateProductPrices(p, products, details, customer.getPrecision());
           
            for(OrderProduct product : products){
                sb.append("<tr>");
                // Text cells are HTML-escaped because the result is injected into the page as
                // markup. The price is numeric and is appended as it is.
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

    /******************************************************************************
     * 下列接口为订单编辑专用
     *******************************************************************************/

    @RequestMapping(value = "/apply.do", method = RequestMethod.GET)
    public String apply(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request)
    {
        Employee me = getCurrentEmployee();

        OrderApply orderApply = loadOrderApply(id, model);
        // The applyer is forced to the current partner before the ownership check runs.
        orderApply.setApplyerId(me.getCurrentPartner().getId());
        assertOrderBelongMyPartner(orderApply, me);

        // 填充供应商
        fillSupplierInOrderApply(orderApply, request);

        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
        
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        
        // A draft copies the number of the contract now in effect. A non-draft keeps the contract
        // number stored on it.
        if(orderApply.isDraft()&&contract!=null){
            orderApply.setContractNo(contract.getPactNo());
        }
        
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        
        assertHasPushOrder(orderApply, customer);
        
        model.addAttribute("addresses",JSON.toJSONString(customer.getReceiptAddresses()));
        
        // A new order gets its editable defaults from the customer and the employee, while an
        // existing one only has its contacts refreshed. `bindCannotEditData` runs in both cases,
        // so fields the user may not edit are set again every time.
        if (orderApply.isNew())
        {
            orderApply.bindEditData(customer, me);
        }
        else
        {
            orderApply.bindOrderContacts(me);
        }
        orderApply.bindCannotEditData(customer, me);


        /* 
         * 获取产品信息
         */
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());

        // Quantities are filled before prices and money, because `calculateOrderMoney(orderApply,
        // products, ...)` reads the quantities and prices already placed on the product list.
        fillQuantityToProducts(orderApply, products);

        // 计算价格
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        // Price adjustments are read for the reference date, so a saved order is priced as of its
        // own date and a new one as of now.
        calculateProductPrices(contract, products, details, customer.getPrecision());

        // 计算产品可用库存
        calculateProductStocks(products, orderApply.getSupplierId(),null, customer.getIsStockShow());

        // 计算产品限额信息
        List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        // Used quantities are looked up only when quota rows exist. Otherwise null goes to
        // `calculateProductLimitQuantitys`. The window runs from the first quota row's start date
        // to the reference date, and this order's id is passed along.
        Map<String, Double> productUsedQuantitys = null;
        if (qys != null && qys.size() > 0)
        {
            Date startDt = qys.get(0).getStartDate();
            productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(), startDt, regularDt, orderApply.getId());
        }
        calculateProductLimitQuantitys(products, qys, productUsedQuantitys);

        // 计算订单金额
        calculateOrderMoney(orderApply, products, customer.getPrecision());
        
        // The fine total is looked up for the applyer/supplier pair on the reference date, with
        // this order's id, and stored on the order for display.
        Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
        orderApply.setFineTotalMoney(fineTotalMoney);

        model.addAttribute("products", JSON.toJSONString(products));
        
        // 强制折扣
        if(!orderApply.isNew() && (orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0))
        {
            List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }
        
        if(!orderApply.isNew() && orderApply.getOtherDiscountMoney() > 0)
        {
            Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("otherDiscounts", otherDiscount);
        }

        // 订单上的赠品兑换额度分摊
        if(!orderApply.isNew() && orderApply.getFreeGiftMoney() > 0)
        {
            // The free-gift split comes back as three amounts. When the contract scales free gifts
            // by quantity, each one is also shown divided by `Constant.FREE_RATE`.
            Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
            model.addAttribute("freeGiftMoneys", rtns);
            
            // 数量要配合界面展示
            if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType()))
            {
                Double[] freeGiftQuantitys =
                {
                    MathUtils.div(rtns[0], Constant.FREE_RATE), MathUtils.div(rtns[1], Constant.FREE_RATE), MathUtils.div(rtns[2], Constant.FREE_RATE)
                };
                model.addAttribute("freeGiftQuantitys", freeGiftQuantitys);
            }
        }
        
        // 绑定表彰券
        List<ExchangeOrder> exchangeOrders = null;
        // A brand-new order with no exchange orders bound lists the current partner's own exchange
        // orders, minus those `filterHasBind` reports as already bound. Any other order shows only
        // the exchange orders whose ids it stores.
        if (StringUtils.isEmpty(orderApply.getId()) && StringUtils.isEmpty(orderApply.getExchangeOrderIds()))
        {
            exchangeOrders = scoreService.getMyExchangeOrders(me.getCurrentPartner().getId());
            exchangeOrders = service.filterHasBind(orderApply.getApplyerId(), exchangeOrders, null);

        }
        else
        {
            exchangeOrders = scoreService.getExchangeOrdersByIds(orderApply.getExchangeOrderIdArray());
        }
        model.addAttribute("exchangeOrders", exchangeOrders);
        
        
        //获取审批日志
        List<AuditInfo> auditInfos = auditService.find(orderApply.getId());
        model.addAttribute("auditInfos", auditInfos);

        model.addAttribute("customer", customer);
        model.addAttribute("contract", contract);
        return "order/apply.ftl";
    }

    /**
     * Saves or submits an order posted as JSON. The posted data is checked in several layers
     * before saving: general validation, ownership, contract, parties, products, prices, quotas,
     * stock, money, fines, discounts and free gifts.
     */
    @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
    @ResponseBody
    public Result apply_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request)
    {
        assertOrderApplyData(orderApply);
        Employee me = getCurrentEmployee();

        // Exceptions from order validation and gift validation are turned into `AppException`
        // "3017" carrying the original message.
        try
        {
            validateService.validateOrder(me,orderApply);
            giftService.validate(orderApply, orderApply.getActGiftQuantity());
        } catch (Exception e)
        {
            throw new AppException("3017",e.getMessage());
        }
        
        // Initial data is filled in before the ownership check, so the check sees the order as it
        // will be saved.
        orderApply.fillInitData(me);
        assertOrderBelongMyPartner(orderApply, me);
       
        
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
        
        // 合同
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        // Submitting requires a contract in effect on the reference date. The later calls to
        // `contract.getFreeScaleType()` and `contract.getPactNo()` rely on this check.
        assertContractIsExsit(contract);
        
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());

        orderApply.bindCannotEditData(customer, me);
        
        // An empty salesman, or the literal text "null" in any case and with surrounding spaces,
        // is replaced by the customer's city manager id.
        if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null"))
        {
            orderApply.setSalesman(customer.getCityManagerId());
        }
        OrderApply oldOrderApply = null;
        // For an existing order, the stored record must exist, belong to the caller and still be
        // open to editing. A non-draft also keeps its stored state, number, date, contract number
        // and nature, whatever the client sent.
        if (StringUtils.isNotEmpty(orderApply.getId()))
        {
            oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
            assertOrderExist(oldOrderApply);
            assertOrderBelongMyPartner(oldOrderApply, me);
            assertOrderCanApply(oldOrderApply);
            if (!oldOrderApply.isDraft())
            {
                orderApply.setState(oldOrderApply.getState());
                orderApply.setNo(oldOrderApply.getNo());
                orderApply.setDt(oldOrderApply.getDt());
                orderApply.setContractNo(oldOrderApply.getContractNo());
                orderApply.setNature(oldOrderApply.getNature());
            }
        }

        // Both parties must be effective. The returned applyer partner supplies the number prefix
        // when an order number is generated below.
        Partner applyer = assertOrderApplyerIsEffective(orderApply.getApplyerId());
        assertOrderSupplierIsEffective(orderApply.getSupplierId());

        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        
        // The product check is skipped only when an order whose approval did not pass is being
        // resubmitted. New orders and other existing orders are checked.
        if (oldOrderApply == null || !oldOrderApply.isApprovedNotPass())
        {
            assertOrderProduct(orderApply, products);
        }

        // 计算价格
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        assertProductPrices(orderApply, contract, products, details, customer.getPrecision());

        // 计算产品限额信息
        List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        Map<String, Double> productUsedQuantitys = null;
        if (qys != null && qys.size() > 0)
        {
            Date startDt = qys.get(0).getStartDate();
            productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(), startDt, regularDt, orderApply.getId());
        }
        assertProductLimitQuantitys(orderApply, products, qys, productUsedQuantitys);

        // 计算产品可用库存
        if("N".equals(customer.getNothingCanOrderFlg())){
            assertProductAvailableStock(orderApply.getOrderApplyItems(), products, orderApply.getSupplierId(), customer.getIsStockShow());
        }

        //收货账户控制订单不超库存时
        if("Y".equals(customer.getIsStockReceived())){
            // 不能超过周转库存
           assertProductIsOverRepository(orderApply);
        }

        // 计算订单金额
        calculateOrderMoney(orderApply, customer.getPrecision());

        // The fine, other-discount, forced-discount and free-gift checks come after the money
        // calculation because they check against the totals it has just set.
        assertFineMoney(orderApply, products,regularDt,customer.getPrecision());
        
        // 订单有其他折扣和法定折扣，要进行检查
        assertOrderOtherDiacount(orderApply,regularDt, customer.getPrecision());
        assertOrderDiacount(orderApply, regularDt, customer.getPrecision());

        assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(), customer.getPrecision());

        // 提交审批时，没有单号则生成单号，并把订单状态置为待审批
        if(orderApply.isToApprove())
        {
            if(StringUtils.isEmpty(orderApply.getNo()))
            {
                // Order type code "01" is used for buy orders and "02" for any other nature. The
                // date and contract number are stamped only when a new number is generated, so a
                // resubmitted order that already has a number keeps them.
                String type = orderApply.getNature().equals(OrderNature.buy.getValue()) ? "01" : "02";
                orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
                orderApply.setDt(DateUtils.now());
                orderApply.setContractNo(contract.getPactNo());
            }
            
            // Any submission for approval moves the state to approve, whether or not a number was
            // just created.
            orderApply.setState(AuditState.approve.getValue());
        }
       double  totalQuantity =0d ;
   
       // Read again from `pactMainService` for the reference date. Its scale type decides how gift
       // lines are totalled below.
       PactMain pactMain = pactMainService.getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
       
        // Every item gets its initial data filled. Only "GIFT" lines add to the total, each using
        // the actual quantity and price when they are non-null and non-zero and the planned ones
        // otherwise.
        for (OrderApplyItem item : orderApply.getOrderApplyItems())
        {
            item.fillInitData(me);
            double quantity = (item.getActQuantity()!=null&&item.getActQuantity()!=0) ?item.getActQuantity():item.getQuantity();
            double price = (item.getActPrice()!=null&&item.getActPrice()!=0) ?item.getActPrice():item.getPrice();
            if("GIFT".equals(item.getProductType())){
                if("QUANTITY".equals(pactMain.getScaleType())){
                    totalQuantity+=quantity;
                }else{
                    totalQuantity+=MathUtils.mul(quantity, price);
                }
            }
        }
        // The computed gift total overwrites both the actual and planned gift quantity posted by
        // the client.
        orderApply.setActGiftQuantity(totalQuantity);
        orderApply.setGiftQuantity(totalQuantity);
        
        // 绑表彰券时，要检查是否被其他订单绑定
        if (orderApply.getExchangeOrderIdArray() != null && service.hasBind(orderApply.getApplyerId(), orderApply.getExchangeOrderIdArray(), orderApply.getId()))
        {
            throw new AppException("3063");
        }

        service.saveOrUpdateOrderApply(orderApply, false);
        
        // An audit record is written only when the order is sent to audit or approval. It carries
        // the state just saved, which is approve for a submission.
        if(orderApply.isToAudit() || orderApply.isToApprove())
        {
            AuditInfo auditInfo = new AuditInfo(orderApply.getId(), "OrderApply", orderApply.getState(), orderApply.getRemark(), me.getId(), DateUtils.now());
            auditService.add(auditInfo);
        }
        
        
        return getSuccessResult(null);
    }

    /**
     * Works out the current stock into the product list, then matches each order line to its
     * product by id. It throws "3008" with the product name when the line's planned quantity is
     * above the remaining quantity; an equal quantity passes.
     */
    private void assertProductAvailableStock(List<OrderApplyItem> orderApplyItems, List<OrderProduct> products, String supplierId, String isShow)
    {
        calculateProductStocks(products, supplierId,null,isShow);
        for (OrderApplyItem orderItem : orderApplyItems)
        {
            for (OrderProduct allProdcut : products)
            {
                if (orderItem.getProductId().equals(allProdcut.getId()))
                {
                    if (orderItem.getProductId().equals(allProdcut.getId()))
                    {
                        if (orderItem.getQuantity() > allProdcut.getRemainQuantity())
                        {
                            throw new AppException("3008", allProdcut.getName());
                        }
                    }
                }
            }
        }
    }

    /******************************************************************************
     * 下列接口为订单审批专用
     *******************************************************************************/
    @RequestMapping(value = "/approve.do", method = RequestMethod.GET)
    public String approve(@RequestParam(value = "id", required = true) String id, Model model)
    {
        Employee me = getCurrentEmployee();

        OrderApply orderApply = loadOrderApply(id, model);
        assertOrderBelongMySupplier(orderApply, me);

        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        orderApply.setBigAreaId(customer.getBigAreaCode());
        
        //预计到货时间
        Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
        // The expected arrival date is the order date plus the customer's transport code in days,
        // with 3 days when the code is null. An order dated day D with no code is expected on D +
        // 3.
        int days = customer.getTransportOnlineCode() == null ? 3 : customer.getTransportOnlineCode().intValue();
        orderApply.setPredictArriveDt(DateUtils.getDateAfter(orderApply.getDt(), days));

        // 获取产品信息
        List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
        
        // 获取合同
        PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        model.addAttribute("contract", contract);

        // 计算价格
        List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        calculateProductPrices(contract, products, details, customer.getPrecision());

        // 计算产品可用库存
        calculateProductStocks(products, orderApply.getSupplierId(), orderApply.getId(), "Y");
        
        // 计算产品限额信息
        List<QyAllotRow> qys = qyAllService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
        Map<String, Double> productUsedQuantitys = null;
        if (qys != null && qys.size() > 0)
        {
            Date startDt = qys.get(0).getStartDate();
            productUsedQuantitys = service.findProductApplyQuantitys(orderApply.getApplyerId(), orderApply.getSupplierId(), startDt, regularDt, orderApply.getId());
        }
        calculateProductLimitQuantitys(products, qys, productUsedQuantitys);

        // 填充订单产品数量
        fillQuantityToProducts(orderApply, products);

        // 计算订单金额
        calculateOrderMoney(orderApply, products, customer.getPrecision());

        model.addAttribute("products", JSON.toJSONString(products));
        
        // 计算订单罚款
        Double fineTotalMoney = getFineMoney(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt, orderApply.getId());
        orderApply.setFineTotalMoney(fineTotalMoney);
        
        // 订单有强制折扣时
        if(orderApply.getDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0)
        {
            List<Double[]> discounts = getDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }

        // 订单有其他折扣时
        if(!orderApply.isNew() && (orderApply.getOtherDiscountMoney() > 0 || orderApply.getGiftDiscountMoney() > 0))
        {
            Double[] otherDiscount = getOtherDiscounts(orderApply, regularDt, customer.getPrecision());
            model.addAttribute("otherDiscounts", otherDiscount);
        }

        // 订单上的赠品兑换额度分摊
        if(!orderApply.isNew() && orderApply.getFreeGiftMoney() > 0)
        {
            Double[] rtns = getFreeGiftMoneys(orderApply, contract.getFreeScaleType(), customer.getPrecision());
            model.addAttribute("freeGiftMoneys", rtns);
            
            // 数量要配合界面展示
            if (Constant.SCALETYPE_QUANTITY.equals(contract.getFreeScaleType()))
            {
                Double[] freeGiftQuantitys =
                {
                    MathUtils.div(rtns[0], Constant.FREE_RATE), MathUtils.div(rtns[1], Constant.FREE_RATE), MathUtils.div(rtns[2], Constant.FREE_RATE)
                };
                model.addAttribute("freeGiftQuantitys", freeGiftQuantitys);
            }
        }
        
        // 绑定的表彰券
        List<ExchangeOrder> exchangeOrders = scoreService.getExchangeOrdersByIds(orderApply.getExchangeOrderIdArray());
        model.addAttribute("exchangeOrders", exchangeOrders);
        
        // 传给UI
        model.addAttribute("customer", customer);
        return "order/approve.ftl";
    }
    
    /**
     * Reverses an approval. The order must exist, else "3061", and must belong to the caller as
     * supplier before `service.unApprove` runs.
     */
    @RequestMapping(value = "/unApprove.do", method = RequestMethod.POST)
    @ResponseBody
    public Result unApprove_do(@RequestParam(value = "id", required = false)String id,HttpServletRequest request){
        OrderApply order = service.getSimpleOrderApply(id);
        if(order == null){
            throw new AppException("3061");
        }
        assertOrderBelongMySupplier(order, getCurrentEmployee());
        
        service.unApprove(id);
        
        return getSuccessResult(null);
    }
    /**
     * Approves or rejects an order posted as JSON. The applyer, supplier and nature are copied
     * from the stored order, so the client cannot change who the order is between or what kind it
     * is.
     */
    @RequestMapping(value = "/approve.do", method = RequestMethod.POST)
    @ResponseBody
    public Result approve_do(@Valid @RequestBody OrderApply orderApply, BindingResult errors, HttpServletRequest request)
    {
        Employee me = getCurrentEmployee();
        
        OrderApply oldOrderApply = service.getSimpleOrderApply(orderApply.getId());
        assertOrderExist(oldOrderApply);
        assertOrderBelongMySupplier(oldOrderApply, me);
        assertOrderCanApprove(oldOrderApply);
        orderApply.setApplyerId(oldOrderApply.getApplyerId());
        orderApply.setSupplierId(oldOrderApply.getSupplierId());
        orderApply.setNature(oldOrderApply.getNature());
        
        // Rejection only sets the state to approveNoPass and writes an audit record. It does no
        // money or stock work.
        if(!orderApply.isPass())
        {
            service.updateOrderApplyState(orderApply.getId(), AuditState.approveNoPass.getValue(), me);
            
            AuditInfo auditInfo = new AuditInfo();
            auditInfo.setCreateDt(DateUtils.now());
            auditInfo.setCreatorId(me.getId());
            auditInfo.setBusinessId(orderApply.getId());
            auditInfo.setBusinessType("OrderApply");
            auditInfo.setOpinion(AuditState.approveNoPass.getValue());
            auditInfo.setRemark(orderApply.getRemark());
            auditService.add(auditInfo);
        }
        else
        {
            // Approval path: approver, approval time and the approvePass state are set on the
            // posted order before the checks, and are saved by `approveOrderApply` below.
            assertApplyerIsValid(orderApply.getApplyerId());
            orderApply.setApproverId(me.getId());
            orderApply.setApproveDt(DateUtils.now());
            orderApply.setState(AuditState.approvePass.getValue());
            
            //先找到下单周转库存的地方
            stockService.getStorageQuantityByPartner(orderApply.getSupplierId());

            Date regularDt = (orderApply.getDt() == null) ? DateUtils.now() : orderApply.getDt();
            Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
            if (StringUtils.isEmpty(orderApply.getSalesman()) || orderApply.getSalesman().trim().toLowerCase().equals("null"))
            {
                orderApply.setSalesman(customer.getCityManagerId());
            }
            PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
            assertContractIsExsit(contract);
            assertOrderSupplierIsEffective(orderApply.getSupplierId());
        
            calculateOrderMoney(orderApply, customer.getPrecision());
            // Buy orders have their discounts and free-gift split checked again, then product
            // prices recomputed for the fine check. Other natures are handled as returns and
            // priced against the contract's totals.
            if (orderApply.getNature().equals(OrderNature.buy.getValue()))
            {
                // 审批时检查其他折扣和强制折扣
                assertOrderOtherDiacount(orderApply,regularDt, customer.getPrecision());
                assertOrderDiacount(orderApply, regularDt, customer.getPrecision());

                // 校验赠品兑换额度分摊
                assertOrderFreeGiftMoney(orderApply, contract.getFreeScaleType(), customer.getPrecision());

                //重新计算价格
                List<OrderProduct> products = getProducts(orderApply.getApplyerId(), orderApply.getSupplierId());
                List<PrAdjdetail> details = priceAdjustService.getList(orderApply.getApplyerId(), orderApply.getSupplierId(),regularDt);
                calculateProductPrices(contract, products, details, customer.getPrecision());
                
                assertFineMoney(orderApply, products,regularDt,customer.getPrecision());
            }
            else
            {
                // 退货单审批处理
                Double contractTotalMoney = calculateContractOrdersMoney(orderApply.getApplyerId(), orderApply.getContractNo());
                Double contractFullyMoney = calculateContractRtnOrdersFullyMoney(orderApply.getApplyerId(), orderApply.getContractNo(), orderApply.getId());
                calculateRtnOrderMoney(orderApply, contract, contractTotalMoney, contractFullyMoney, customer.getPrecision());
            }
            
            for (OrderApplyItem item :orderApply.getOrderApplyItems())
            {
                item.fillInitData(me);
            }
            // Gift validation runs after every money step, so it sees the final figures. A failure
            // becomes "3017" with the original message.
            try
            {
                // 验证赠品与赠品兑换额度
                giftService.validate(orderApply, orderApply.getActGiftQuantity());
            } catch (Exception e)
            {
                throw new AppException("3017",e.getMessage());
            }
            
            
            // 更新订单状态和其他信息
            boolean triggerEAS = false;
            // The EAS trigger is set when the stored order `isOrder()`. Otherwise it is set only
            // when the supplier is not an org partner.
            if (oldOrderApply.isOrder())
            {
                triggerEAS = true;
            }
            else
            {
                Partner supplier = partnerService.getSimplePartner(orderApply.getSupplierId());
                if (!supplier.isOrg()) // 只有客户下单给代理配送供应商，或经销商时
                {
                    triggerEAS = true;
                }
            }
            
            // The save receives the trigger flag, and `service.triggerEAS` is called only after
            // the approval has been saved.
            service.approveOrderApply(orderApply, triggerEAS, customer.getPrecision());
            
            // 触发EAS
            if (triggerEAS)
            {
                service.triggerEAS(orderApply.getId());
            }
            //给代理商下单写进周转库存表次
            Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
            if (!supplier.isOrg()) // 代理商下单
            {
                service.addOrderInOut(orderApply.getId(), me);
            }
            // 更新审批日志
            AuditInfo auditInfo = new AuditInfo();
            auditInfo.setCreateDt(DateUtils.now());
            auditInfo.setCreatorId(me.getId());
            auditInfo.setBusinessId(orderApply.getId());
            auditInfo.setBusinessType("OrderApply");
            auditInfo.setOpinion(AuditState.approvePass.getValue());
            auditInfo.setRemark(orderApply.getRemark());
            auditService.add(auditInfo);
        }

        return getSuccessResult(null);
    }

    /**
     * Deletes an order only when the caller's partner owns it and it is still a draft, then goes
     * back to the list with `conscope=session`.
     */
    @RequestMapping("/del.do")
    public String del(@RequestParam(value = "id", required = false) String id, Model model)
    {
        Employee me = getCurrentEmployee();
        OrderApply orderApply = service.getSimpleOrderApply(id);
        assertOrderBelongMyPartner(orderApply, me);
        assertOrderIsDraft(orderApply);
        
        service.delOrderApply(id);
        return "redirect:applys.do?conscope=session";
    }

    /**
     * Cancels an order only when the caller owns it and its approval did not pass. The bound
     * exchange order ids are passed so the service can deal with them during the cancellation.
     */
    @RequestMapping("/cancel.do")
    public String cancel(@RequestParam(value = "id", required = false) String id, Model model)
    {
        Employee me = getCurrentEmployee();
        OrderApply orderApply = service.getSimpleOrderApply(id);
        assertOrderBelongMyPartner(orderApply, me);
        assertOrderIsApproveNotPass(orderApply);

        service.cancelOrderApply(id,orderApply.getExchangeOrderIdArray());
        return "redirect:applys.do?conscope=session";
    }

    /**
     * Price list page. With an `applyerId`, the current partner is the supplier. Without one, the
     * current partner is the applyer and its parent partner is the supplier.
     */
    @RequestMapping(value = "/viewPrices.do", method = RequestMethod.GET)
    public String viewPrices(@RequestParam(value = "applyerId",required = false) String applyerId, Model model, HttpServletRequest request)
    {
    	Employee me = getCurrentEmployee();
    	String supplierId = me.getCurrentPartner().getId();
    	if(StringUtils.isEmpty(applyerId)){
    		supplierId = me.getCurrentPartner().getParPartnerId();
    		applyerId = me.getCurrentPartner().getId();
    	}
    	model.addAttribute("applyerId", applyerId);
    	
        Date regularDt = DateUtils.now();
        PactMain contract = getPactMain(applyerId, supplierId, regularDt);
        // With no contract in effect now, the page is rendered with only `applyerId`, and no
        // contract or products.
        if(contract==null){
        	return "order/viewPrices.ftl";
        }
		List<OrderProduct> products = getProducts(applyerId, supplierId);

		Customer customer = _getCustomer(applyerId, supplierId);
		List<PrAdjdetail> details = priceAdjustService.getList(applyerId, supplierId, regularDt);
		// Prices are worked out as of now with the pair's price adjustments and the customer's
		// rounding precision.
		calculateProductPrices(contract, products, details, customer.getPrecision());
		model.addAttribute("contract", contract);
		model.addAttribute("products", JSON.toJSONString(products));

        return "order/viewPrices.ftl";
    }
    /**
     * @brief 内返比例
     */
    @RequestMapping("findIntRebatemg.do")
    public String get_details(String supplierId,Model model) {
        // Lists the `IntRebatemg` rows for the given supplier and the current partner's id as of
        // now, for `order/findIntRebatemg.ftl`.
        List<IntRebatemg> its = intrebatemgservice.getlist(supplierId, getCurrentEmployee().getCurrentPartner().getId(), DateUtils.now());
        model.addAttribute("its", its);
        return "order/findIntRebatemg.ftl";
    }
}
