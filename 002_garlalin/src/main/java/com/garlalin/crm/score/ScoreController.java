/*
 * Spring MVC controller for points exchange orders. It lists the current partner's orders and
 * points balance, shows an order's detail lines, approves or declines and ships orders, and
 * exports detail rows to an Excel file. Every handler takes the partner from getCurrentEmployee(),
 * then either forces it into the query condition or compares it with the supplier of the order it
 * reloads. List pages pass each order through calculationScore, which totals points and quantities
 * per detail subtype. Shipping first saves the order's new state and then updates stock in the
 * partner's storage.
 */
package com.garlalin.crm.score;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.MemberPoints;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * 积分
 */
@Controller
@RequestMapping(value = "/score")
public class ScoreController extends BaseController {
	@Autowired
	private ScoreService service;
	
	@Autowired
	private StorageService storageService;
	
	@Autowired
	private StockService stockService;

	/**
	 * 查询 我的积分
	 * 
	 * @param pageno
	 * @param condition
	 * @return
	 */
	@RequestMapping(value = "/myscore.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String myscore(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ScoreCondition condition, Model model) {
		// Supplier and applyer filters are both set to the current partner's id, overriding
		// whatever the request bound into the condition.
		Employee emp = getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());
		condition.setApplyerId(emp.getCurrentPartner().getId());
		condition.setDetail(true);
		MemberPoints memberPoints = service.getMemberPoints(condition.getSupplierId());
		if (StringUtils.isNotNull(memberPoints)) {
			// Total is product points plus gift points, with null treated as 0; for example
			// prodPoint 120 and giftPoint null give 120. When no MemberPoints is found, null is
			// still put into the model.
			memberPoints.setTotalPoint(MathUtils.add(
					memberPoints.getProdPoint() == null ? 0 : memberPoints.getProdPoint(),
					memberPoints.getGiftPoint() == null ? 0 : memberPoints.getGiftPoint()));
		}
		// calculationScore fills score and quantity fields on the page's orders in place, so it
		// must run before the page is added to the model.
		Page page = service.getExchangeOrders(condition, pageno);
		calculationScore(page.getList());
		model.addAttribute("memberPoints", memberPoints);
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition", condition);
		return "score/myscore.ftl";
	}

	/**
	 * Issues one getExchangeDetails call per order, so a page of 10 orders costs 10 detail
	 * lookups, then scans the detail list four times.
	 */
	private void calculationScore(List<ExchangeOrder> list) {
		for (ExchangeOrder exchangeOrder : list) {
			List<ExchangeDetail> detailslist = service.getExchangeDetails(exchangeOrder.getId(), null);
			exchangeOrder.setProductScore(getProductScore(detailslist, "GPRODUCT"));
			exchangeOrder.setGiftScore(getProductScore(detailslist, "GPACKAGE"));
			exchangeOrder.setProductQuantity(getProductQuantity(detailslist, "GPRODUCT"));
			exchangeOrder.setGiftQuantity(getProductQuantity(detailslist, "GPACKAGE"));
		}
	}

	/**
	 * Sums quantity times points over rows whose subtype code equals type, skipping rows with null
	 * quantity or points. Two GPRODUCT rows of 2×50 and 1×30 give 130.0; an empty list gives 0.0.
	 */
	private Double getProductScore(List<ExchangeDetail> detailslist, String type) {
		Double productScore = (double) 0;
		for (ExchangeDetail exchangeDetail : detailslist) {
			if (type.equals(exchangeDetail.getTransactionSubTypeCode())
					&& exchangeDetail.getQuantity() != null
					&& exchangeDetail.getPoints() != null) {
				productScore = MathUtils.add(
						productScore,
						exchangeDetail.getQuantity() * exchangeDetail.getPoints());
			}
		}
		return productScore;
	}

	/**
	 * Same filter as getProductScore but sums only quantity, so rows with null points still count
	 * here.
	 */
	private Double getProductQuantity(List<ExchangeDetail> detailslist, String type) {
		Double giftQuantity = (double) 0;
		for (ExchangeDetail exchangeDetail : detailslist) {
			if (type.equals(exchangeDetail.getTransactionSubTypeCode())
					&& exchangeDetail.getQuantity() != null) {
				giftQuantity = MathUtils.add(giftQuantity, exchangeDetail.getQuantity());
			}
		}
		return giftQuantity;
	}

	/**
	 * 查询 我的积分订单详情
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id, Model model) {
		ExchangeOrder exchangeOrder = service.getExchangeOrder(id);
		List<ExchangeDetail> list = service.getExchangeDetails(id, null);
		model.addAttribute("exchangeOrder", exchangeOrder);
		// Details go to the template as a JSON string with dates formatted yyyy-MM-dd.
		model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd",
				new SerializerFeature[] {}));
		return "score/view.ftl";
	}

	/**
	 * 审批门店积分兑换申请
	 * 
	 * @param pageno
	 * @param condition
	 *            查询条件
	 * @return
	 */
	@RequestMapping(value = "/shopApply.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String shopApply(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ScoreCondition condition, Model model) {
		Employee emp = getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());
		// Restricts the list to orders whose redeem type is SendByPartner.
		condition.setRedeemType("SendByPartner");// 门店地址渠道
		Page page = service.getExchangeOrders(condition, pageno);
		calculationScore(page.getList());
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition", condition);
		return "score/shopApply.ftl";
	}

	/**
	 * 门店积分兑换页面
	 * 
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approveByScore.do", method = RequestMethod.GET)
	public String getApproveByScore(String id, Model model) {
		// Loads the same data as view but renders the approval page.
		ExchangeOrder exchangeOrder = service.getExchangeOrder(id);
		List<ExchangeDetail> list = service.getExchangeDetails(id, null);
		model.addAttribute("exchangeOrder", exchangeOrder);
		model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd",
				new SerializerFeature[] {}));
		return "score/approveByScore.ftl";
	}

	/**
	 * 门店积分兑换
	 * 
	 * @param exchangeOrder
	 * @param sos
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approveByScore.do", method = RequestMethod.POST)
	@ResponseBody
	public Result approveByScore(@Valid @RequestBody ExchangeOrder exchangeOrder, String sos, Model model) {
		Employee emp = getCurrentEmployee();
		// Only the id from the request body is used; the order is reloaded, and a supplier other
		// than the current partner raises SecurityException before anything changes.
		exchangeOrder = service.getExchangeOrder(exchangeOrder.getId());
		if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
			throw new SecurityException();
		}

		List<ExchangeDetail> list = service.getExchangeDetails(exchangeOrder.getId(), null);
		// Detail lines are attached so updateExchangeOrder receives the order together with its
		// lines.
		exchangeOrder.setDetails(list);
		// Only the exact string "1" approves; any other value, including a missing parameter,
		// declines.
		if ("1".equals(sos)) {
			exchangeOrder.setState("Approved");// 已审批
		} else {
			exchangeOrder.setState("Declined");// 拒绝
		}
		service.updateExchangeOrder(exchangeOrder, emp);
		return getSuccessResult(null);
	}

	/**
	 * 配送积分礼品
	 * 
	 * @param exchangeOrder
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/shipByScore.do", method = RequestMethod.POST)
	@ResponseBody
	public Result shipByScore(@Valid @RequestBody ExchangeOrder exchangeOrder, Model model) {
		Employee emp = getCurrentEmployee();
		// Same reload and supplier check as approveByScore; the body's other fields are discarded.
		exchangeOrder = service.getExchangeOrder(exchangeOrder.getId());
		if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
			throw new SecurityException();
		}

		List<ExchangeDetail> list = service.getExchangeDetails(exchangeOrder.getId(), null);

		exchangeOrder.setDetails(list);
		// State and delivery date are set just before the order is saved.
		exchangeOrder.setState("Sended");// 配送
		exchangeOrder.setDlvDate(DateUtils.now());
		service.updateExchangeOrder(exchangeOrder, emp);
		
		// Stock is looked up in the storage that belongs to the current partner.
		Storage storage = storageService.getStorage(emp.getCurrentPartner().getId());
		List<UpdateStockItem> list2 = new ArrayList<UpdateStockItem>();
		for (ExchangeDetail item : exchangeOrder.getDetails()) {
			// Each detail line becomes one stock item carrying the detail id, product id and
			// quantity, with both supplier and applyer set to the current partner.
			UpdateStockItem sitem = new UpdateStockItem(item.getId(), item.getProductId(),item.getQuantity());
			sitem.setSupplierId(emp.getCurrentPartner().getId());
			sitem.setApplyerId(emp.getCurrentPartner().getId());
			list2.add(sitem);
		}
		// Runs after the order update and passes the order id and a fixed reason text along with
		// the items.
		stockService.updateQuantity(emp,emp.getCurrentPartner().getId(), storage.getId(),exchangeOrder.getId(), "门店积分兑换", list2);

		return getSuccessResult(null);
	}
	
	/**
	 * 我的积分
	 * 
	 * @param pageno
	 * @param condition
	 *            查询条件
	 * @return
	 */
	@RequestMapping(value = "/detailed.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String detailed(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ScoreCondition condition, Model model) {
		Employee emp = getCurrentEmployee();
		// Same partner and SendByPartner filters as shopApply, but this pages detail rows through
		// getDetailed.
		condition.setSupplierId(emp.getCurrentPartner().getId());//加上本公司
		condition.setRedeemType("SendByPartner");// 门店地址渠道
		Page page = service.getDetailed(condition, pageno);
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition", condition);
		return "score/detailed.ftl";
	}

	/**
	 * Applies the same filters as detailed but fetches every matching row without paging.
	 */
	@RequestMapping(value = "/detailedExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(ScoreCondition condition,HttpServletRequest request,HttpServletResponse response){
		Employee emp = getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());//加上本公司
		condition.setRedeemType("SendByPartner");// 门店地址渠道
		List<ExchangeDetail> list=service.getDetailedOrList(condition);
		// The export directory is "score" under the web application's real root path and is
		// created if it does not exist.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "score");
		if (!dir.exists())
			dir.mkdirs();
		// The file name is the partner number, a hyphen, today's date as yyyyMMdd, and ".xls";
		// excels writes the file and is handed the response.
		service.excels(list, dir.getPath(),
				emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response);

	}
	
}
