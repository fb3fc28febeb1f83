/*
 * Spring MVC controller for store-side points redemption orders, scoped to the logged-in
 * employee's current partner. The list pages build a ScoreCondition from that partner and fetch a
 * page of orders from ScoreNewService, and the order pages also pass through calculationScore,
 * which loads each order's details and fills in point and quantity totals. The approve and ship
 * actions reload the order by id, check that its supplier is the current partner, change its state
 * and save it; shipping also updates stock in the partner's storage. myscore additionally fetches
 * the partner's member points from an external service configured in ConfigFactory.
 */
package com.garlalin.crm.scoreNew;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.score.ScoreCondition;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 门店积分兑换
 */
@Controller
@RequestMapping("/scoreNew")
public class ScoreNewController extends BaseController {


    @Autowired
    private ScoreNewService service;

    @Autowired
    private StorageService storageService;

    @Autowired
    private StockService stockService;


    /**
     * Shows member points and the partner's exchange orders; the external points call must succeed
     * before any order is loaded, because each failure check throws AppException with code "0010".
     */
    @RequestMapping(value = "/myscore.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String myscore(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                        ScoreCondition condition, Model model) {
        Employee emp = getCurrentEmployee();
        Map<String,Object> memberPointsNew = null;
        model.addAttribute("memberPointsNew", memberPointsNew);
        // 查询会员积分
        String url = ConfigFactory.get().get("csp_business_details");
        Map<String, String> param = new HashMap<>();
        param.put("organization", ConfigFactory.get().get("prefix"));
        param.put("csn", emp.getCurrentPartner().getNo());
        String body = EasRequestHelper.getInstance().sendBody(
                url, param);
        // The response is read as a generic map: errorCode and errorMessage at the top level, and
        // code, msg and data inside returnObject.
        Map<String,Object> result = Jsons.toBean(body,Map.class);
        Map<String,Object> returnObject = (Map<String, Object>) result.get("returnObject");
        if (!"00".equals(result.get("errorCode"))) {
            throw new AppException("0010", result.get("errorMessage"));
        }
        // String.valueOf lets both a numeric 0 and a string "0" pass this check.
        if (!"0".equals(String.valueOf(returnObject.get("code")))) {
            throw new AppException("0010", String.valueOf(returnObject.get("msg")));
        }
        List<Map> data = (List<Map>) returnObject.get("data");
        model.addAttribute("memberPoints",data);

        // Supplier and applyer are both set to the current partner's id, and detail is turned on;
        // shopApply sets only the supplier and a redeem type.
        condition.setSupplierId(emp.getCurrentPartner().getId());
        condition.setApplyerId(emp.getCurrentPartner().getId());
        condition.setDetail(true);
        // The page holds at most Constant.DEFAULT_ROWS orders; pageno defaults to 1.
        Page page = service.getExchangeOrders(condition,getCurrentEmployee().getCurrentPartner().getNo(), pageno, Constant.DEFAULT_ROWS);
        // The totals are written into the order objects of this page before it is put into the
        // model.
        calculationScore(page.getList());
        model.addAttribute("page", page);

        model.addAttribute("name", emp.getCurrentPartner().getName());
        model.addAttribute("condition", condition);

        model.addAttribute("newExchangeOrder", ConfigFactory.get().get("new_exchange_order"));
        // Rendered as "true" only when the config value is exactly "1", otherwise "false",
        // including when the key is absent.
        model.addAttribute("storagePlaceSwitch", String.valueOf("1".equals(ConfigFactory.get().get("storage_place_switch"))));
        return "scoreNew/myscore.ftl";
    }

    /**
     * Calls getExchangeDetails once per order on the page, then sets four totals per order: score
     * and quantity for the "GPRODUCT" and "GPACKAGE" sub-types.
     */
    private void calculationScore(List<ExchangeOrder> list) {
        for (ExchangeOrder exchangeOrder : list) {
            List<ExchangeDetail>  detailslist = service.getExchangeDetails(exchangeOrder.getId(), null);
            exchangeOrder.setProductScore(getProductScore(detailslist, "GPRODUCT"));
            exchangeOrder.setGiftScore(getProductScore(detailslist, "GPACKAGE"));
            exchangeOrder.setProductQuantity(getProductQuantity(detailslist, "GPRODUCT"));
            exchangeOrder.setGiftQuantity(getProductQuantity(detailslist, "GPACKAGE"));
        }
    }
    /**
     * Sums quantity times points over details whose sub-type code equals type, skipping any detail
     * with a null quantity or null points. Example: GPRODUCT details with 2 x 50 and 1 x 30 give
     * 130; an empty list gives 0.
     */
    private Double getProductScore(List<ExchangeDetail>  detailslist,String type) {
        Double productScore = 0D;
        for (ExchangeDetail exchangeDetail : detailslist) {
            if(type.equals(exchangeDetail.getTransactionSubTypeCode())
                    && exchangeDetail.getQuantity() != null
                    && exchangeDetail.getPoints() != null){
                productScore = MathUtils.add(productScore,exchangeDetail.getQuantity() * exchangeDetail.getPoints());
            }
        }
        return productScore;
    }
    /**
     * Sums only quantities, so a detail with null points still counts here even though
     * getProductScore skips it. Example: quantities 2 (null points) and 1 give 3.0.
     */
    private Double getProductQuantity(List<ExchangeDetail>  detailslist,String type) {
        Double giftQuantity = 0D;
        for (ExchangeDetail exchangeDetail : detailslist) {
            if(type.equals(exchangeDetail.getTransactionSubTypeCode()) && exchangeDetail.getQuantity() != null){
                giftQuantity = MathUtils.add(giftQuantity, exchangeDetail.getQuantity());
            }
        }
        return giftQuantity;
    }

    /**
     * Read-only view; details come from getExchangeDetailsByEsb for this single id and are passed
     * to the template as a JSON string with dates formatted yyyy-MM-dd.
     */
    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = false) String id, Model model) {

        ExchangeOrder exchangeOrder = service.getExchangeOrder(id);
        List<ExchangeDetail> list = service.getExchangeDetailsByEsb(new String[] {id});
        model.addAttribute("exchangeOrder", exchangeOrder);
        model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd"));
        return "score/view.ftl";
    }

    /**
     * Lists orders where the current partner is the supplier and the redeem type is
     * "SendByPartner", with the same per-order totals as myscore.
     */
    @RequestMapping(value = "/shopApply.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String shopApply(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                            ScoreCondition condition, Model model) {
        Employee emp = getCurrentEmployee();

        condition.setSupplierId(emp.getCurrentPartner().getId());
        condition.setRedeemType("SendByPartner");

        Page page = service.getExchangeOrders(condition,getCurrentEmployee().getCurrentPartner().getNo(), pageno, Constant.DEFAULT_ROWS);
        calculationScore(page.getList());
        model.addAttribute("page", page);

        model.addAttribute("name", emp.getCurrentPartner().getName());
        model.addAttribute("condition", condition);

        return "score/shopApply.ftl";
    }

    /**
     * Renders the approval page with the order and its details as yyyy-MM-dd JSON; the POST
     * handler of the same path applies the decision.
     */
    @RequestMapping(value = "/approveByScore.do", method = RequestMethod.GET)
    public String getApproveByScore(String id, Model model) {
        ExchangeOrder exchangeOrder = service.getExchangeOrder(id);
        List<ExchangeDetail> list = service.getExchangeDetails(id, null);
        model.addAttribute("exchangeOrder", exchangeOrder);
        model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd"));
        return "score/approveByScore.ftl";
    }

    /**
     * Only the id of the posted order is used; the order is reloaded so that state and details
     * come from the service rather than the request body.
     */
    @RequestMapping(value = "/approveByScore.do", method = RequestMethod.POST)
    @ResponseBody
    public Result approveByScore(@Valid @RequestBody ExchangeOrder exchangeOrder, String sos, Model model) {
        Employee emp = getCurrentEmployee();
        exchangeOrder = service.getExchangeOrder(exchangeOrder.getId());
        // Rejects the call when the order belongs to another supplier; the current partner's id
        // must be non-null for this comparison.
        if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
            throw new SecurityException();
        }
        List<ExchangeDetail> list = service.getExchangeDetails(exchangeOrder.getId(), null);

        // Details are attached so that updateExchangeOrder receives them along with the new state.
        exchangeOrder.setDetails(list);
        // sos "1" approves; any other value, including a missing one, declines.
        if ("1".equals(sos)) {
            exchangeOrder.setState("Approved");
        } else {
            exchangeOrder.setState("Declined");
        }
        service.updateExchangeOrder(exchangeOrder, emp);
        return getSuccessResult(null);
    }

    @RequestMapping(value = "/shipByScore.do", method = RequestMethod.POST)
    @ResponseBody
    public Result shipByScore(@Valid @RequestBody ExchangeOrder exchangeOrder, Model model) {
        Employee emp = getCurrentEmployee();
        // Same reload and supplier check as approveByScore.
        exchangeOrder = service.getExchangeOrder(exchangeOrder.getId());
        if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
            throw new SecurityException();
        }
        List<ExchangeDetail> list = service.getExchangeDetails(exchangeOrder.getId(), null);
        exchangeOrder.setDetails(list);
        // The order is saved as "Sended" with today's delivery date before stock is touched.
        exchangeOrder.setState("Sended");
        exchangeOrder.setDlvDate(DateUtils.now());
        service.updateExchangeOrder(exchangeOrder, emp);

        // Stock moves against the storage found by the current partner's id.
        Storage storage = storageService.getStorage(emp.getCurrentPartner().getId());
        List<UpdateStockItem> list2 = new ArrayList<UpdateStockItem>();
        for (ExchangeDetail item : exchangeOrder.getDetails()) {
            // One stock item per detail, carrying the detail id, product and quantity, with
            // supplier and applyer both set to the current partner.
            UpdateStockItem sitem = new UpdateStockItem(item.getId(), item.getProductId(), item.getQuantity());
            sitem.setSupplierId(emp.getCurrentPartner().getId());
            sitem.setApplyerId(emp.getCurrentPartner().getId());
            list2.add(sitem);
        }
        // The order id and the label "门店积分兑换" go along with the item list to the stock update.
        stockService.updateQuantity(emp, emp.getCurrentPartner().getId(), storage.getId(), exchangeOrder.getId(), "门店积分兑换", list2);
        return getSuccessResult(null);
    }

    /**
     * Paged list of redemption details with the same supplier and "SendByPartner" filter as
     * shopApply; page size is left to getDetailed.
     */
    @RequestMapping(value = "/detailed.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String detailed(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                           ScoreCondition condition, Model model) {
        Employee emp = getCurrentEmployee();

        condition.setSupplierId(emp.getCurrentPartner().getId());
        condition.setRedeemType("SendByPartner");

        Page page = service.getDetailed(condition, pageno);
        model.addAttribute("page", page);
        model.addAttribute("name", emp.getCurrentPartner().getName());
        model.addAttribute("condition", condition);

        return "score/detailed.ftl";
    }

    /**
     * Exports every matching detail, unpaged, using the same filter as detailed.
     */
    @RequestMapping(value = "/detailedExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
    public void excel(ScoreCondition condition, HttpServletRequest request, HttpServletResponse response) {
        Employee emp = getCurrentEmployee();

        condition.setSupplierId(emp.getCurrentPartner().getId());
        condition.setRedeemType("SendByPartner");

        List<ExchangeDetail> list = service.getDetailedOrList(condition);
        // A "score" directory under the web application's real root path is created on first use.
        File dir = new File(request.getSession().getServletContext().getRealPath("/") + "score");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the partner number, a dash and the current date as yyyyMMdd, followed
        // by ".xls"; the response is passed to excels along with the list and the directory.
        service.excels(list, dir.getPath(), emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls",
                response);
    }
}
