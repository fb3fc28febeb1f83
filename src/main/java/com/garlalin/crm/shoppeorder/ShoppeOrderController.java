/*
 * Spring MVC controller for shoppe orders, covering listing, Excel export, viewing, the apply form
 * and its submission, supplier approval, discount lookup, delete, cancel and print. Each handler
 * first reads the current employee and their current partner, then scopes the query or permission
 * check by that partner's id as applicant or supplier. An order is saved as a draft or sent to
 * approval, and the supplier partner then passes or rejects it. Only a draft can be deleted, and
 * only a rejected order can be cancelled. Submission and approval each write an AuditInfo record,
 * and the contract and discount checks use the order date, or now when it has none.
 */
package com.garlalin.crm.shoppeorder;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.ShoppeOrder;
import com.garlalin.crm.entity.ShoppeOrderItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.shoppeorder.excel.ShoppeOrderItemExc;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.EmailTool;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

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

/**
 * 专柜模块Controller
 **/

@Controller
@RequestMapping("/shoppeOrder")
public class ShoppeOrderController extends BaseController {

    @Autowired
    private ShoppeOrderService service;
    @Autowired
    private ClientService clientService;
    @Autowired
    private OrderNoService orderNoService;

    @Autowired
    private PartnerService partnerService;
    @Autowired
    private AuditService auditService;
    @Autowired
    private ProductService productService;
    @Autowired
    private PactMainService pactMainService;//合同

    @RequestMapping("/list.do")
    public String list(OrderApplyCondition con, Model model) {
        Employee me = getCurrentEmployee();
        con.setApplyerId(me.getCurrentPartner().getId());
        con.setEmployeeId(me.getId());
        if (StringUtils.isNotEmpty(con.getState())) {
            // Adds the single requested state to the filter; an empty state adds nothing, and the
            // service then receives an empty orderStates list.
            con.getOrderStates().add(con.getState());
        }
        Page orderApplys = service.findShoppeOrdersByArgs(con);
        model.addAttribute("me", me);
        model.addAttribute("orderApplys", orderApplys);
        model.addAttribute("condition", con);
        return "shoppeorder/list.ftl";
    }

    @RequestMapping("/listItem.do")
    public String listItem(OrderApplyCondition con, Model model) {
        Employee me = getCurrentEmployee();
        con.setApplyerId(me.getCurrentPartner().getId());
        con.setSupplierId(me.getCurrentPartner().getOrganizationid());
        Boolean isOrg = false;
        // Holds when the partner's id equals its organization id; the applicant filter is then
        // cleared so items from every applicant under this supplier are returned, and the "isOrg"
        // flag tells the template.
        if (con.getApplyerId().equals(con.getSupplierId())) {
            isOrg = true;
            con.setApplyerId("");
            model.addAttribute("isOrg", "true");
            addApproveState(con);
        }
        // Runs after addApproveState, so when the state was null it has been set to "dealing" and
        // the next step also adds "dealing" itself to orderStates.
        con.setEmployeeId(me.getId());
        if (StringUtils.isNotEmpty(con.getState())) {
            con.getOrderStates().add(con.getState());
        }
        Page orderApplys = service.findShoppeOrderItemsByArgs(con, isOrg);
        model.addAttribute("orderApplys", orderApplys);
        model.addAttribute("condition", con);
        return "shoppeorder/listItem.ftl";
    }

    /**
     * Expands the screen's state tab into audit states. A null or "dealing" state adds only
     * approve and rewrites the state to "dealing". "dealed" adds approvePass and approveNoPass.
     * Any other non-null value adds six states, from approve through received.
     */
    private void addApproveState(OrderApplyCondition con) {
        // The null check comes second, but null still reaches the else branch because
        // "dealing".equals(null) is false, which makes the first test true.
        if (!"dealing".equals(con.getState()) && con.getState() != null) {
            if ("dealed".equals(con.getState())) {
                con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
            } else {
                con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.approvePass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.approveNoPass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.balancePass.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.sended.getValue());
                con.getOrderStates().add(TCBJEnum.AuditState.received.getValue());
            }
        } else {
            //待处理
            con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
            con.setState("dealing");
        }
    }

    @RequestMapping(value = "/export.do", method = RequestMethod.GET)
    public void export(OrderApplyCondition con, HttpServletResponse response) {
        try {
            Employee me = getCurrentEmployee();
            con.setApplyerId(me.getCurrentPartner().getId());
            con.setSupplierId(me.getCurrentPartner().getOrganizationid());
            Boolean isOrg = false;
            if (con.getApplyerId().equals(con.getSupplierId())) {
                isOrg = true;
                con.setApplyerId("");
                addApproveState(con);
            }
            con.setEmployeeId(me.getId());
            if (StringUtils.isNotEmpty(con.getState())) {
                con.getOrderStates().add(con.getState());
            }
            List<ShoppeOrderItemExc> excels = service.findShoppeOrderItemsToExport(con, isOrg);
            // 生成标题数组
            String titles[] = new String[]{"订单编号", "交易时间", "申请门店", "收货详细地址", "联系人", "联系电话", "专柜名称", "专柜编号", "要货方", "标准单价", "申请数量", "金额", "状态"};
            ExcelUtils.exportExcel("专柜订单明细-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss"), "订单明细", titles, excels, response);
        } catch (Exception e) {
            // Any failure, including one from the query, is wrapped in AppException, so the caller
            // never receives a partly handled response without an error.
            throw new AppException("专柜订单明细导出excel出现异常!", e);
        }
    }

    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        ShoppeOrder shoppeOrder = service.loadShoppeOrder(id);
        String myPartnerId = me.getCurrentPartner().getId();
        // Rejects with AppException "3004" unless the current partner matches one side of the
        // order.
        if (!myPartnerId.equals(shoppeOrder.getApplyerId()) && !myPartnerId.equals(shoppeOrder.getSupplierId())) {
            throw new AppException("3004");
        }
        // An order with no date yet falls back to the current time, so the contract is the one in
        // force today.
        Date regularDt = shoppeOrder.getDt() == null ? DateUtils.now() : shoppeOrder.getDt();
        // 查询合同
        PactMain contract = getContract(shoppeOrder.getApplyerId(), shoppeOrder.getSupplierId(), regularDt);
        model.addAttribute("contract", contract);
        Customer customer = getCustomer(shoppeOrder.getSupplierId(), shoppeOrder.getApplyerId());
        model.addAttribute("orderApply", shoppeOrder);
        // Items are handed to the template as a JSON string so the page script can rebuild the
        // item table.
        model.addAttribute("orderApplyItems", JSON.toJSONString(shoppeOrder.getShoppeOrderItems()));
        model.addAttribute("viewFlag", "Y");
        model.addAttribute("customer", customer);
        return "shoppeorder/view.ftl";
    }

    @RequestMapping(value = "/apply.do", method = RequestMethod.GET)
    public String apply(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request) {
        Employee me = getCurrentEmployee();
        ShoppeOrder shoppeOrder = new ShoppeOrder();
        if (StringUtils.isNotEmpty(id)) {
            shoppeOrder = service.loadShoppeOrder(id);
        }
        // The customer is looked up from the current partner, with its organization as supplier,
        // and not from the loaded order's ids.
        Customer customer = getCustomer(me.getCurrentPartner().getOrganizationid(), me.getCurrentPartner().getId());
        if (!shoppeOrder.isNew()) {
            // The customer's nothingCanOrderFlg decides whether stock is shown, and true asks for
            // closed stock.
            loadProductsStock(shoppeOrder, customer.getNothingCanOrderFlg(), true);
        } else {
            initOrder(shoppeOrder, me);
        }

        Date regularDt = shoppeOrder.getDt() == null ? DateUtils.now() : shoppeOrder.getDt();
        // Discount figures are only loaded for saved orders that already use a gift discount above
        // zero.
        if (!shoppeOrder.isNew() && shoppeOrder.getGiftDiscountMoney() != null && shoppeOrder.getGiftDiscountMoney() > 0) {
            Double[] discounts = service.getDiscounts(shoppeOrder, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }

        // 查询合同
        PactMain contract = getContract(shoppeOrder.getApplyerId(), shoppeOrder.getSupplierId(), regularDt);
        // The form cannot open without a contract for the applicant and supplier on that date,
        // because a missing contract throws AppException "3015".
        assertContractExsit(contract);
        // A draft takes the number of the contract in force on its order date, replacing any
        // number stored earlier.
        if (shoppeOrder.isDraft() && contract != null) {    // 草稿订单,则合同编号以订货日期的合同编号为准
            shoppeOrder.setContractNo(contract.getPactNo());
        }

        model.addAttribute("contract", contract);
        model.addAttribute("orderApply", shoppeOrder);
        model.addAttribute("orderApplyItems", JSON.toJSONString(shoppeOrder.getShoppeOrderItems()));
        model.addAttribute("customer", customer);
        return "shoppeorder/apply.ftl";
    }


    /**
     * Fills a new order for the current partner as applicant and its organization as supplier.
     * bindCannotEditData is given the customer before the contact fields are set.
     */
    private void initOrder(ShoppeOrder shoppeOrder, Employee me) {
        shoppeOrder.setApplyerId(me.getCurrentPartner().getId());
        shoppeOrder.setSupplierId(me.getCurrentPartner().getOrganizationid());

        Customer customer = getCustomer(shoppeOrder.getSupplierId(), shoppeOrder.getApplyerId());
        shoppeOrder.bindCannotEditData(customer, me);
        List<PartnerAddress> address = customer.getAddresses();

        shoppeOrder.setOrderContacts(me.getName());
        shoppeOrder.setOrderPhone(me.getMobile());//下单人电话
        shoppeOrder.setCreatorId(me.getId());
        // The first of the customer's addresses becomes the default shipping address; with no
        // address the field is left unset.
        if (address.size() > 0)
            shoppeOrder.setShippingAddress(address.get(0).getAddress());//下单地址
    }

    @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
    @ResponseBody
    public Result apply_do(@RequestBody ShoppeOrder view, BindingResult errors, HttpServletRequest request) {
        Employee em = getCurrentEmployee();
        if (StringUtils.isNotEmpty(view.getId())) {
            ShoppeOrder old = service.loadShoppeOrder(view.getId());
            // An id that no longer matches a stored order skips the checks and goes on to
            // updateOrSave with that id.
            if (old != null) {
                assertOrderBelongMyPartner(old, em);
                // Only drafts and rejected orders (approveNoPass) can be edited again; any other
                // state gives "3002".
                if (!old.isDraft() && !TCBJEnum.AuditState.approveNoPass.getValue().equals(old.getState())) {
                    throw new AppException("3002");
                }
            }
        }
        // The applicant is always reset to the current partner, whatever the request body holds;
        // the supplier is still taken from the body.
        view.setApplyerId(em.getCurrentPartner().getId());
        Customer customer = getCustomer(view.getSupplierId(), view.getApplyerId());
        // validate1:申请方验证
        Partner applyer = partnerService.getSimplePartner(view.getApplyerId());
        if (applyer == null) {
            throw new AppException("3013");
        }

        // Computed before the first submission sets dt, so on that submission both the contract
        // and the discounts are checked against the current time.
        Date regularDt = view.getDt() == null ? DateUtils.now() : view.getDt();
        // 查询合同 和最新的合同编码
        PactMain contract = getContract(view.getApplyerId(), view.getSupplierId(), regularDt);
        // validate2:合同存在性验证
        assertContractExsit(contract);
        // validate3:折让金额验证
        assertDiscounts(view, regularDt, customer.getPrecision());

        if (view.isToApprove()) { //审批
            // Only the first submission, when the order has no number yet, gets a number, an order
            // date and a contract number; a resubmitted rejected order keeps all three.
            if (StringUtils.isEmpty(view.getNo())) {  //订单第一次提交 - 生成订单编号
                //生成专柜订单编号
                view.setNo(orderNoService.maxNoShoppe("", "AY"));
                view.setDt(DateUtils.now());
                view.setContractNo(contract.getPactNo());
            }
            // Submission always moves the order to the approve state, including when it was
            // previously rejected.
            view.setState(TCBJEnum.AuditState.approve.getValue()); //状态:待审批
            // 生成专柜订单明细编号
            for (ShoppeOrderItem item : view.getShoppeOrderItems()) {
                String productNo = item.getNo();
                char c = (productNo != null) ? productNo.charAt(productNo.length() - 1) : ' ';
                item.setLineNum(orderNoService.maxNoShoppeItem("", "AYI", String.valueOf(c)));
            }
        }

        // Saving comes before the audit record, so the AuditInfo below reads view.getId() only
        // after updateOrSave has run.
        service.updateOrSave(view, customer, em);
        //生成审批记录
        if (view.isToApprove()) {
            // A draft save writes no audit record; only a submission records the approve state
            // with the applicant's remark.
            AuditInfo auditInfo = new AuditInfo(view.getId(), ShoppeOrder.class.getSimpleName(), view.getState(),
                    view.getRemark(), em.getId(), DateUtils.now());
            auditService.add(auditInfo);
        }
        return getSuccessResult(null);
    }


    /**
     * 校验折让金额
     *
     * @param view
     * @param regularDt
     * @param precision
     */
    private void assertDiscounts(ShoppeOrder view, Date regularDt, Integer precision) {
        // Does nothing when the gift discount is null or not positive. Otherwise rtns[0] is the
        // total discount granted and rtns[1] the part still usable. Example: with a total of 500
        // and 300 usable, a request for 400 passes the first check and fails the second with
        // "3010", and a request for 600 fails the first with "3009".
        if (view.getGiftDiscountMoney() != null && view.getGiftDiscountMoney() > 0) {
            Double[] rtns = service.getDiscounts(view, regularDt, precision);
            Double giftDiscount_total = rtns[0];
            Double giftDiscount_canuse = rtns[1];
            if (view.getGiftDiscountMoney() > giftDiscount_total) {
                //折让金额超过了授予折让总金额
                throw new AppException("3009");
            }
            if (view.getGiftDiscountMoney() > giftDiscount_canuse) {
                //折让金额超过了可用折让总金额
                throw new AppException("3010");
            }
            // The two limits are stored on the order only after both checks pass, so they are
            // saved along with the order.
            view.setGiftDiscountTotalMoney(giftDiscount_total);
            view.setGiftDiscountCanuseMoney(giftDiscount_canuse);
        }
    }

    @RequestMapping("/approves.do")
    public String approves(@ModelAttribute("condition") OrderApplyCondition con, Model model) {
        Employee me = getCurrentEmployee();
        con.setSupplierId(me.getCurrentPartner().getId());
        addApproveState(con);
        con.setEmployeeId(me.getId());
        // 按区域过滤
        con.setRegionFilter(true);
        Page orderApplys = service.findShoppeOrdersByArgs(con);
        model.addAttribute("me", me);
        model.addAttribute("orderApplys", orderApplys);
        model.addAttribute("condition", con);
        return "shoppeorder/approves.ftl";
    }

    @RequestMapping(value = "/approve.do", method = RequestMethod.GET)
    public String approve(@RequestParam(value = "id", required = true) String id, Model model) {
        Employee me = getCurrentEmployee();
        ShoppeOrder shoppeOrder = service.loadShoppeOrder(id);
        // assert:只有本部才能审批本部的订单
        if (!shoppeOrder.getSupplierId().equals(me.getCurrentPartner().getId())) {
            throw new AppException("3005");
        }

        Customer customer = getCustomer(shoppeOrder.getSupplierId(), shoppeOrder.getApplyerId());
        shoppeOrder.setBigAreaId(customer.getBigAreaCode()); //客户的大区id
        Date regularDt = shoppeOrder.getDt() == null ? DateUtils.now() : shoppeOrder.getDt();
        //设置预测发货时间
        int days = (customer.getTransportOnlineCode() == null) ? 3 : customer.getTransportOnlineCode().intValue();
        shoppeOrder.setPredictArriveDt(DateUtils.getDateAfter(shoppeOrder.getDt(), days));

        // Unlike apply, this also loads discount figures when only the plain discount money is
        // above zero.
        if (shoppeOrder.getDiscountMoney() > 0 || (shoppeOrder.getGiftDiscountMoney() != null && shoppeOrder.getGiftDiscountMoney() > 0)) {
            Double[] discounts = service.getDiscounts(shoppeOrder, regularDt, customer.getPrecision());
            model.addAttribute("discounts", discounts);
        }
        // The approver always sees stock ("Y") and closed stock is not requested.
        loadProductsStock(shoppeOrder, "Y", false);
        //合同
        PactMain contract = getContract(shoppeOrder.getApplyerId(), shoppeOrder.getSupplierId(), regularDt);
        model.addAttribute("contract", contract);
        model.addAttribute("customer", customer);
        model.addAttribute("orderApply", shoppeOrder);
        model.addAttribute("orderApplyItems", JSON.toJSONString(shoppeOrder.getShoppeOrderItems()));
        return "shoppeorder/approve.ftl";
    }

    @RequestMapping(value = "/approve.do", method = RequestMethod.POST)
    @ResponseBody
    public Result approve_do(@Valid @RequestBody ShoppeOrder view, BindingResult errors, HttpServletRequest request) {
        Employee me = getCurrentEmployee();
        // 校验申请单存在性
        ShoppeOrder oldShoppeOrder = service.loadShoppeOrder(view.getId());
        if (oldShoppeOrder != null) {
            // 校验申请单状态
            if (!oldShoppeOrder.getState().equals(TCBJEnum.AuditState.approve.getValue())) {
                throw new AppException("3028");
            }
            // assert:只有本部才能审批本部的订单
            if (!oldShoppeOrder.getSupplierId().equals(me.getCurrentPartner().getId())) {
                throw new AppException("3005");
            }
            // The applicant and supplier come from the stored order, not the request body, so
            // every later check uses the stored parties.
            view.setApplyerId(oldShoppeOrder.getApplyerId());
            view.setSupplierId(oldShoppeOrder.getSupplierId());
            // 校验申请客户是否有效
            assertApplyerIsValid(view.getApplyerId());
            //校验供应商
            Partner supplier = partnerService.getSimplePartner(view.getSupplierId());
            if (supplier == null) {
                throw new AppException("3014");
            }
            // 合同验证
            Date regularDt = oldShoppeOrder.getDt() == null ? DateUtils.now() : oldShoppeOrder.getDt();
            PactMain contract = getContract(oldShoppeOrder.getApplyerId(), oldShoppeOrder.getSupplierId(), regularDt);
            // validate2:合同存在性验证
            assertContractExsit(contract);

            // A rejection only changes the stored state and writes an audit record; other fields
            // sent in the request are not saved.
            if (!view.isPass()) {//不通过
                //状态改为:审批不通过
                service.updateShoppeOrderState(view.getId(), TCBJEnum.AuditState.approveNoPass.getValue());
                //审核信息保存
                AuditInfo auditInfo = new AuditInfo();
                auditInfo.setCreateDt(DateUtils.now());
                auditInfo.setCreatorId(me.getId());
                auditInfo.setBusinessId(view.getId());
                auditInfo.setBusinessType(ShoppeOrder.class.getSimpleName());
                auditInfo.setOpinion(TCBJEnum.AuditState.approveNoPass.getValue());
                auditInfo.setRemark(view.getRemark());
                //保存审批记录
                auditService.add(auditInfo);
                return getSuccessResult(null);
            }
            // 审批通过
            view.setApproverId(me.getId());
            view.setApproveDt(DateUtils.now());
            view.setState(TCBJEnum.AuditState.approvePass.getValue());
            //校验金额折让
            Customer customer = getCustomer(view.getSupplierId(), view.getApplyerId());
            assertDiscounts(view, regularDt, customer.getPrecision());
            //保存前先检查一下业务员字段
            if (StringUtils.isEmpty(view.getSalesman()) || view.getSalesman().trim().toLowerCase().equals("null")) {
                view.setSalesman(customer.getCityManagerId());
            }

            // 去掉没有id的明细
            for (Iterator<ShoppeOrderItem> it = view.getShoppeOrderItems().iterator(); it.hasNext(); ) {
                ShoppeOrderItem item = it.next();
                if (item.getId() == null) {
                    it.remove();
                }
                view.setLastUpdateDt(DateUtils.now());
                view.setLastUpdatorId(me.getId());
            }
            boolean triggerEAS = true;
            // approveShoppeOrderApply receives the customer's precision along with the approver,
            // and runs before the EAS trigger and before the in-out document is created.
            service.approveShoppeOrderApply(view, triggerEAS, me, customer.getPrecision());

            // 触发EAS
            if (triggerEAS) {
                service.triggerEAS(view.getId());
            }
            // The internal in-out document is only created when the supplier partner is not an
            // organization.
            if (!supplier.isOrg()) {
                //生成"内部出入库单据"
                service.createOrderInOut(view.getId(), me);
            }
            //审核信息保存
            AuditInfo auditInfo = new AuditInfo();
            auditInfo.setCreateDt(DateUtils.now());
            auditInfo.setCreatorId(me.getId());
            auditInfo.setBusinessId(view.getId());
            auditInfo.setBusinessType(ShoppeOrder.class.getSimpleName());
            auditInfo.setOpinion(TCBJEnum.AuditState.approvePass.getValue());
            auditInfo.setRemark(view.getRemark());
            auditService.add(auditInfo);
            return getSuccessResult(null);
        }
        throw new AppException("3001");
    }


    @RequestMapping(value = "/getDiscount.do", method = RequestMethod.POST)
    @ResponseBody
    public Result getDiscount(@Valid @RequestBody ShoppeOrder shoppeOrder, BindingResult errors, Model model) {
        // When an id is sent, the stored order date replaces the client's date, so recalculating
        // keeps the discounts tied to the original order date.
        if (StringUtils.isNotEmpty(shoppeOrder.getId())) {
            ShoppeOrder old = service.loadShoppeOrder(shoppeOrder.getId());
            if (old != null) {
                shoppeOrder.setDt(old.getDt()); //保持订单日期不变
            }
        }
        Date regularDt = shoppeOrder.getDt() == null ? DateUtils.now() : shoppeOrder.getDt();
        Customer customer = getCustomer(shoppeOrder.getSupplierId(), shoppeOrder.getApplyerId());
        // The returned array has the same layout checked in assertDiscounts: index 0 is the total
        // granted and index 1 the usable amount.
        Double[] rtns = service.getDiscounts(shoppeOrder, regularDt, customer.getPrecision());
        return getSuccessResult(rtns);
    }

    @RequestMapping("/del.do")
    public String del(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        ShoppeOrder shoppeOrder = service.loadShoppeOrder(id);
        assertOrderBelongMyPartner(shoppeOrder, me);//验证订单的归属人
        if (!shoppeOrder.getState().equals(TCBJEnum.AuditState.draft.getValue())) {
            throw new AppException("3002");
        }
        service.deleteOrder(id);
        // The redirect asks the list to take its condition from the session scope.
        return "redirect:list.do?conscope=session";
    }

    @RequestMapping("/cancel.do")
    public String cancel(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        ShoppeOrder orderApply = service.loadShoppeOrder(id);
        assertOrderBelongMyPartner(orderApply, me);
        if (!orderApply.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue())) {
            throw new AppException("3002");
        }
        service.updateShoppeOrderState(id, TCBJEnum.AuditState.del.getValue());
        return "redirect:list.do?conscope=session";
    }


    /**
     * 获取供应商
     *
     * @param applyerId
     * @param model
     * @return
     */
    @RequestMapping(value = "/getSuppliers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public List<Partner> getSuppliers(String applyerId, Model model) {
        return clientService.getSuppliers(applyerId);
    }

    @RequestMapping(value = "/print.do", method = RequestMethod.GET)
    public String print(@RequestParam(value = "id", required = false) String id, Model model) {
        Employee me = getCurrentEmployee();
        ShoppeOrder orderApply = service.loadShoppeOrder(id);
        if (orderApply == null) {
            throw new AppException("3001");
        }
        model.addAttribute("me", me);
        model.addAttribute("orderApply", orderApply);
        model.addAttribute("items", orderApply.getShoppeOrderItems());
        return "shoppeorder/print.ftl";
    }

    // 获取客户
    private Customer getCustomer(String supplierId, String applyerId) {
        return clientService.getCustomer(supplierId, applyerId);
    }

    // 取合同编号和合同(如果有)
    private PactMain getContract(String applyerId, String supplierId, Date regularDt) {
        PactMain contract = pactMainService.getPactMain(applyerId, supplierId, regularDt);
        return contract;
    }

    // 校验申请客户是否有效
    protected void assertApplyerIsValid(String applyerId) {
        Partner applyer = partnerService.getSimplePartner(applyerId);
        if (applyer == null) {
            throw new AppException("3030");//申请客户不存在
        }
        if (StringUtils.isEmpty(applyer.getClientAppNo())) {
            throw new AppException("3031");//申请的客户和该客户的用户关联已解绑，重新绑定后才能操作
        }
    }

    /**
     * 给区域经理和大区经理发送邮件
     *
     * @param customer
     * @param id
     */
    private void sendEmailToManager(Customer customer, String id) {
        PartnerContact areaManager = null;
        if (StringUtils.isNotEmpty(customer.getAreaManagerId())) {
            areaManager = Cache.getEmployees().get(customer.getAreaManagerId());//区域经理
        }
        PartnerContact cityManager = null;
        if (StringUtils.isNotEmpty(customer.getCityManagerId()) && !customer.getCityManagerId().equals(customer.getAreaManagerId())) {
            cityManager = Cache.getEmployees().get(customer.getCityManagerId());//大区经理
        }

        if (areaManager != null && StringUtils.isNotEmpty(areaManager.getEmail()) && areaManager.getEmail().contains("@")) {
            //区域经理发送邮件
            sendEmail(areaManager.getEmail(), id);
        }
        if (cityManager != null && StringUtils.isNotEmpty(cityManager.getEmail()) && cityManager.getEmail().contains("@")) {
            //大区经理发送邮件
            sendEmail(cityManager.getEmail(), id);
        }
    }

    private boolean sendEmail(String email, String id) {
        ShoppeOrder order = service.loadShoppeOrder(id);
        StringBuilder sb = new StringBuilder();
        String applyerName = Cache.getApplyerName(order.getApplyerId());
        String Name = order.getCreatorName();//下单人

        sb.append("您好！<br>[<font color='red'>").append(applyerName)
                .append("</font>]的专柜订单已经审批通过，正准备发货。");

        sb.append("<strong>申请总数量:</strong><font color='red'>").append(order.getQuantity())
                .append("</font>件，");
        sb.append("<strong>审批总数量:</strong><font color='red'>").append(order.getActGiftQuantity())
                .append("</font>件，");
        sb.append("<strong>产品总金额:</strong><font color='red'>").append(order.getTotalMoney())
                .append("</font>元，");
        sb.append("使用<strong>折让金额:</strong><font color='red'>").append(order.getGiftDiscountMoney())
                .append("</font>元，");
        sb.append("<strong>应付金额:</strong><font color='red'>")
                .append(order.getRemainMoney()).append("</font>元。");

        sb.append("<table style='width:900px,height:auto;font-size:15px;' border='1' cellspacing='0' cellpadding='0' bordercolor='#347ac2' bordercolordark='#FFFFFF' >");
        sb.append("<thead>").append("<tr>");

        sb.append("<th>").append("编号").append("</th>");
        sb.append("<th>").append("申请门店").append("</th>");
        sb.append("<th>").append("收货地址").append("</th>");
        sb.append("<th>").append("联系人姓名").append("</th>");
        sb.append("<th>").append("联系电话").append("</th>");
        sb.append("<th>").append("装柜名称").append("</th>");
        sb.append("<th>").append("专柜编号").append("</th>");
        sb.append("<th>").append("标准单价").append("</th>");

        sb.append("<th>").append("申请数量").append("</th>");
        sb.append("<th>").append("审批数量").append("</th>");

        sb.append("<th>").append("金额").append("</th>");
        sb.append("<th>").append("取货方式").append("</th>");
        sb.append("</tr>").append("</thead>");

        sb.append("<tbody style='font-size:16px'>");
        for (ShoppeOrderItem item : order.getShoppeOrderItems()) {
            sb.append("<tr>");
            sb.append("<td>").append(item.getLineNum()).append("</td>");
            sb.append("<td>").append(item.getShopName()).append("</td>");
            sb.append("<td>").append(item.getAddress()).append("</td>");
            sb.append("<td>").append(item.getContacts()).append("</td>");
            sb.append("<td>").append(item.getPhone()).append("</td>");
            sb.append("<td>").append(item.getProductName()).append("</td>");
            sb.append("<td>").append(item.getNo()).append("</td>");
            sb.append("<td>").append(item.getBasePrice()).append("</td>");

            sb.append("<td>").append(item.getQuantity()).append("</td>");
            sb.append("<td>").append(item.getActQuantity()).append("</td>");

            sb.append("<td>").append(item.getMoney()).append("</td>");
            sb.append("<td>自取</td>");
            sb.append("</tr>");
        }
        sb.append("</tbody>");
        sb.append("</table>");
        sb.append("<table border='0' style='font-size:18px'>");
        sb.append("<tr>");
        sb.append("<td>").append("订单编号:").append("</td>");
        sb.append("<td>").append(order.getNo()).append("</td>");
        sb.append("<td>").append("下单人:").append("</td>");
        sb.append("<td>").append(Name).append("</td>");
        sb.append("<td>").append("审批日期:").append("</td>");
        sb.append("<td>").append(DateUtils.formartDate(order.getApproveDt(), "yyyy-MM-dd")).append("</td>");
        sb.append("</tr>");
        sb.append("</table>");

        String title = applyerName + "的专柜订单已经审批通过,请熟知！！！";
        String from = Cache.getDesByParms("email", "DESCRIPTION");
        return EmailTool.send(email, title, sb.toString(), from);
    }

    /**
     * Ownership means being the applicant; a supplier partner fails this check with "3004", even
     * though it can view the order.
     */
    private void assertOrderBelongMyPartner(ShoppeOrder shoppeOrder, Employee me) {
        if (!shoppeOrder.getApplyerId().equals(me.getCurrentPartner().getId())) {
            throw new AppException("3004");
        }
    }

    private void assertContractExsit(PactMain contract) {
        if (contract == null) throw new AppException("3015");
    }

    // 查询库存
    private void loadProductsStock(ShoppeOrder shoppeOrder, String isStockShow, boolean closeStock) {
        ProductCondition con = new ProductCondition();
        con.setApplyId(shoppeOrder.getApplyerId());
        con.setSupplierId(shoppeOrder.getSupplierId());
        // 查询当前专柜订单申请产品的库存
        List<Product> products = productService.getShoppesProducts(con, isStockShow, closeStock, shoppeOrder.getId());
        for (ShoppeOrderItem item : shoppeOrder.getShoppeOrderItems()) {
            for (Product product : products) {
                if (product.getId().equals(item.getProductId())) {
                    item.setStockFlag(product.getStockFlag());
                    item.setRemainQuantity(product.getRemainQuantity());
                }
            }
        }
    }
}
