/*
 * Spring MVC controller for a partner's point-exchange orders. It lists orders with per-order
 * point and quantity totals, shows single orders, approves, declines and ships them, and lists or
 * exports exchange history. List pages scope their queries to the current employee's current
 * partner. The POST actions reload the order by id and throw SecurityException unless its supplier
 * is that partner. Shipping saves the order as "Sended" before it decrements stock at the
 * partner's storage. The point balance on the main page comes from an external ESB endpoint or
 * from ScoreService, chosen by the config flag new_exchange_order.
 */
package com.garlalin.crm.score;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.MemberPoints;
import com.garlalin.crm.view.MemberPointsNew;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
 * 门店所有申请的积分兑换单（待处理，已处理，驳回，已到货）
 */
@Controller
@RequestMapping("/score")
public class ScoreController extends BaseController {

	/**
	 * Supplies order, detail and point-balance queries, order updates and the Excel export.
	 */
	@Autowired
	private ScoreService service;
	
	@Autowired
	private StorageService storageService;
	@Autowired
	private StockService stockService;
	 
	
	@RequestMapping(value="/myscore.do",method={RequestMethod.GET,RequestMethod.POST})
	public String myscore(@RequestParam(value="pageno",required=false,defaultValue="1")int pageno,ScoreCondition condition,Model model){
		Employee emp= getCurrentEmployee();
		// The same partner id is used as both supplier and applyer, so the list shows orders where
		// the partner is on either side, depending on how the service combines the two.
		condition.setSupplierId(emp.getCurrentPartner().getId());
		condition.setApplyerId(emp.getCurrentPartner().getId());
		condition.setDetail(true);
		//取得最新积分
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		// Set to null first so the template always has the attribute, even when the lookup returns
		// no rows.
		model.addAttribute("memberPointsNew", null);
		// Only the exact value "1" selects the external balance lookup; any other value, including
		// a missing one, uses ScoreService.
		if ("1".equals(newExchangeOrder)) {
			String url = ConfigFactory.get().get("esb_queryMemberForYTSY");
			Map<String, String> param = new HashMap<String,String>();
			param.put("organization", ConfigFactory.get().get("prefix"));
			param.put("mobilephone", emp.getCurrentPartner().getNo());
			// The partner number is sent as the mobile phone, and the config value "prefix" as the
			// organization.
			String body = EasRequestHelper.getInstance().sendBody(url, param);
			Map<String, Object> result = Jsons.toBean(body, Map.class);
			// Any errorCode other than "00" aborts the page with AppException code "0010" and the
			// remote errorMessage.
			if (!"00".equals(result.get("errorCode"))) {
				throw new AppException("0010", result.get("errorMessage"));
			}
			// Only the first element of returnObject is read; an empty list leaves memberPointsNew
			// null.
			ArrayList<Object> array = (ArrayList) result.get("returnObject");
			if (array.size() > 0) {
				LinkedHashMap<String,Object> returnObject = (LinkedHashMap<String, Object>) array.get(0);
				MemberPointsNew memberPointsNew = new MemberPointsNew();
				// A missing field becomes an empty string rather than "null".
				memberPointsNew.setPointA(returnObject.get("A_BRAND_PT") == null ? "" : returnObject.get("A_BRAND_PT").toString());
				memberPointsNew.setPointB(returnObject.get("B_BRAND_PT") == null ? "" : returnObject.get("B_BRAND_PT").toString());
				memberPointsNew.setPointC(returnObject.get("C_BRAND_PT") == null ? "" : returnObject.get("C_BRAND_PT").toString());
				memberPointsNew.setMemberNum(emp.getCurrentPartner().getNo());
				memberPointsNew.setPointAName(returnObject.get("BRANDA_NAME") == null ? "" : returnObject.get("BRANDA_NAME").toString());
				memberPointsNew.setPointBName(returnObject.get("BRANDB_NAME") == null ? "" : returnObject.get("BRANDB_NAME").toString());
				memberPointsNew.setPointCName(returnObject.get("BRANDC_NAME") == null ? "" : returnObject.get("BRANDC_NAME").toString());
				model.addAttribute("memberPointsNew", memberPointsNew);
			}
		} else {
			MemberPoints memberPoints = service.getMemberPoints(condition.getSupplierId());
			if(StringUtils.isNotNull(memberPoints)){
				// The total is prodPoint plus giftPoint, with null read as 0; for example 120 and
				// null give 120.
				memberPoints.setTotalPoint(MathUtils.add(memberPoints.getProdPoint()==null?0d:memberPoints.getProdPoint(), memberPoints.getGiftPoint()==null?0d:memberPoints.getGiftPoint()));
			}
			model.addAttribute("memberPoints", memberPoints);
		}
		Page page= service.getExchangeOrders(condition,pageno);
		// Fills in totals on the page's orders in place, before the page is added to the model.
		calculationScore(page.getList());
		
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition",condition);
		model.addAttribute("newExchangeOrder",ConfigFactory.get().get("new_exchange_order"));
		// Passes the switch as the string "true" or "false", not the raw config value.
		model.addAttribute("storagePlaceSwitch",String.valueOf("1".equals(ConfigFactory.get().get("storage_place_switch"))));
		
		return "score/myscore.ftl";
	}
	/**
	 * 计算积分
	 * @param list
	 */
	private  void  calculationScore(List<ExchangeOrder> list){
		// Runs one detail query per order on the page, so cost grows with page size.
		for(ExchangeOrder exchangeOrder : list){
			List<ExchangeDetail> detailslist = service.getExchangeDetails(exchangeOrder.getId(),null);
			// GPRODUCT details count as product points and GPACKAGE details as gift points;
			// details of other types are left out of both totals.
			exchangeOrder.setProductScore(getProductScore(detailslist,"GPRODUCT"));
			exchangeOrder.setGiftScore(getProductScore(detailslist,"GPACKAGE"));
			exchangeOrder.setProductQuantity(getProductQuantity(detailslist,"GPRODUCT"));
			exchangeOrder.setGiftQuantity(getProductQuantity(detailslist,"GPACKAGE"));
		}
	}
	/**
	 * Sums quantity times points for details of the given type, skipping any detail whose quantity
	 * or points is null; for example 2×50 and 3×10 give 130, and an empty list gives 0.
	 */
	private Double getProductScore(List<ExchangeDetail> detailslist,String type){
		Double productScore = 0d;
		for(ExchangeDetail exchangeDetail:detailslist){
			if(type.equals(exchangeDetail.getTransactionSubTypeCode()) && exchangeDetail.getQuantity()!=null && exchangeDetail.getPoints() !=null){
				productScore = MathUtils.add(productScore, exchangeDetail.getQuantity()*exchangeDetail.getPoints());
			}
		}
		return productScore;
	}
	
	/**
	 * Sums only quantities, so a detail with null points still counts here but not in
	 * getProductScore.
	 */
	private Double getProductQuantity(List<ExchangeDetail> detailslist,String type) {
		Double giftQuantity = 0d;
		for(ExchangeDetail exchangeDetail:detailslist){
			if(type.equals(exchangeDetail.getTransactionSubTypeCode()) && exchangeDetail.getQuantity()!=null){
				giftQuantity = MathUtils.add(giftQuantity, exchangeDetail.getQuantity());
			}
		}
		return giftQuantity;
	}
	
	@RequestMapping(value="/view.do",method=RequestMethod.GET)
	public String view(@RequestParam(value="id",required=false)String id,Model model){
		ExchangeOrder exchangeOrder=service.getExchangeOrder(id);
		List<ExchangeDetail> list=service.getExchangeDetails(id,null);
		model.addAttribute("exchangeOrder", exchangeOrder);
		// Details go to the template as a JSON string, with dates formatted yyyy-MM-dd.
		model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd"));
		return "score/view.ftl";
	}
	
	/**
	 * 积分申报和兑换单列表
	 * 包括未送货兑换单有包括收货的已送货兑换单（根据条件查询）
	 */
	@RequestMapping(value="/shopApply.do",method={RequestMethod.GET,RequestMethod.POST})
	public String shopApply(@RequestParam(value="pageno",required=false,defaultValue="1")int pageno,ScoreCondition condition,Model model){
		Employee emp= getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());
		// Limits the list to orders of redeem type SendByPartner.
		condition.setRedeemType("SendByPartner");
		Page page= service.getExchangeOrders(condition,pageno);
		calculationScore(page.getList());
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition",condition);
		return "score/shopApply.ftl";
	}

	/**
	 * 审批积分兑换单
	 * 
	 */
 
	@RequestMapping(value="/approveByScore.do",method=RequestMethod.GET)
	public String getApproveByScore(String id,Model model){
		ExchangeOrder exchangeOrder=service.getExchangeOrder(id);
		List<ExchangeDetail> list=service.getExchangeDetails(id,null);
		model.addAttribute("exchangeOrder", exchangeOrder);
		model.addAttribute("details", JSON.toJSONStringWithDateFormat(list, "yyyy-MM-dd"));
		return "score/approveByScore.ftl";
	}

	@RequestMapping(value="/approveByScore.do",method=RequestMethod.POST)
	@ResponseBody
	public Result  approveByScore(@Valid @RequestBody ExchangeOrder exchangeOrder,String sos,Model model){
		Employee emp= getCurrentEmployee();
		// Reloads the stored order, so only the id is taken from the posted body.
		exchangeOrder=service.getExchangeOrder(exchangeOrder.getId());
		// Throws SecurityException when the order belongs to another supplier.
		if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
			throw new SecurityException();
		}
		List<ExchangeDetail> list=service.getExchangeDetails(exchangeOrder.getId(),null);
		// Details are attached so that updateExchangeOrder receives the full order.
		exchangeOrder.setDetails(list);
		// Only sos "1" approves; any other value, or none, declines the order.
		if("1".equals(sos)){//批准
			exchangeOrder.setState("Approved");
		}else{//驳回
			exchangeOrder.setState("Declined");
		}
		service.updateExchangeOrder(exchangeOrder, emp);
		return getSuccessResult(null);
	}
	//发货
	
	@RequestMapping(value="/shipByScore.do",method=RequestMethod.POST)
	@ResponseBody
	public Result  shipByScore(@Valid @RequestBody ExchangeOrder exchangeOrder,Model model ){
		Employee emp= getCurrentEmployee();
		exchangeOrder=service.getExchangeOrder(exchangeOrder.getId());
		if (!emp.getCurrentPartner().getId().equals(exchangeOrder.getSupplierId())) {
			throw new SecurityException();
		}
		List<ExchangeDetail> list=service.getExchangeDetails(exchangeOrder.getId(),null);
		exchangeOrder.setDetails(list);
		// Marks the order as shipped and stamps the delivery date with the current time.
		exchangeOrder.setState("Sended");
		exchangeOrder.setDlvDate(DateUtils.now());
		service.updateExchangeOrder(exchangeOrder, emp);
		//减库存
		Storage storage=storageService.getStorage(emp.getCurrentPartner().getId());
		List<UpdateStockItem> list2=new ArrayList<UpdateStockItem>();
		UpdateStockItem sitem;
		for(ExchangeDetail item:exchangeOrder.getDetails()){
			// Builds one stock item per detail line, using that line's product and quantity.
			sitem=new UpdateStockItem(item.getId(),item.getProductId(),item.getQuantity());
			sitem.setSupplierId(emp.getCurrentPartner().getId());
			sitem.setApplyerId(emp.getCurrentPartner().getId());
			list2.add(sitem);
		}
		
		// Runs after the order update, so a failure here comes after the state change has been
		// requested.
		stockService.updateQuantity(emp, emp.getCurrentPartner().getId(), storage.getId(), exchangeOrder.getId(),"门店积分兑换", list2);
		return getSuccessResult(null);
		
	}
 
	/**
	 * 兑换履历 
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/detailed.do",method={RequestMethod.GET,RequestMethod.POST})
	public String detailed(@RequestParam(value="pageno",required=false,defaultValue="1")int pageno,ScoreCondition condition,Model model){
		Employee emp= getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());
		condition.setRedeemType("SendByPartner");
		// Uses the paged history query, with the same supplier and redeem-type filters as the
		// order list.
		Page page= service.getDetailed(condition,pageno);
		model.addAttribute("page", page);
		model.addAttribute("name", emp.getCurrentPartner().getName());
		model.addAttribute("condition",condition);
		return "score/detailed.ftl";
	}
	
	/**
	 * Excel
	 *  
	 * @param condition
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/detailedExcel.do",method={RequestMethod.GET,RequestMethod.POST})
	public void excel(ScoreCondition condition,HttpServletRequest request, HttpServletResponse response){
		Employee emp= getCurrentEmployee();
		condition.setSupplierId(emp.getCurrentPartner().getId());
		condition.setRedeemType("SendByPartner");
		// Uses the unpaged query, so the export covers every matching row rather than one page.
		List<ExchangeDetail> list = service.getDetailedOrList(condition);
		// The export directory "score" sits under the web application's real root path and is
		// created if it does not exist.
		File dir=new File(request.getSession().getServletContext().getRealPath("/")+"score");
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The file is named from the partner number and today's date in yyyyMMdd, joined by a
		// hyphen, with an .xls extension.
		service.excels(list, dir.getPath(), emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response);
	}
}
