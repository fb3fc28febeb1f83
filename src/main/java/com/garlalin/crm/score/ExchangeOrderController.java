/*
 * Spring MVC controller that serves the current employee's partner company with points-exchange
 * orders: listing, viewing, editing, saving or submitting, deleting, and a history query.
 * Ownership is decided by comparing the partner id with the order's shop id. Editing, saving over
 * and deleting are allowed only for orders in state "Draft". The edit form merges the order's
 * existing detail lines with the active products from ScoreService, so each product appears once
 * with stock shown according to the customer's stock-display setting. Each save first checks line
 * quantities against product stock and only then persists.
 */
package com.garlalin.crm.score;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/exchangeOrder")
public class ExchangeOrderController extends BaseApplyController{
	
	@Autowired
	ScoreService service;
	
	@RequestMapping(value="/myOrders.do",method={RequestMethod.GET,RequestMethod.POST}) 
	public String myOrders (@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,ScoreCondition condition,Model model){
		// The applyer id is overwritten with the current partner id, so the list is limited to
		// that partner's orders whatever the request sent.
		condition.setApplyerId(getCurrentEmployee().getCurrentPartner().getId());
		Page page=service.getExchangeOrders(condition, pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "score/myOrders.ftl";
	}
	
	@RequestMapping(value="/view.do",method= RequestMethod.GET)
	public String view(@RequestParam(value="id",required=false) String id,Model model){
		ExchangeOrder exchangeOrder=service.getExchangeOrderWithDetails(id);
		// The order's shop must be the current partner, otherwise error 0010 is raised.
		if(!getCurrentEmployee().getCurrentPartner().getId().equals(exchangeOrder.getShopId()))
			throw new AppException("0010", "只能查看自己公司创建的订单");
		model.addAttribute("exchangeOrder", exchangeOrder);
		// Details go to the template as a JSON string with dates formatted as yyyy-MM-dd.
		model.addAttribute("details",JSON.toJSONStringWithDateFormat(exchangeOrder.getDetails(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("isPartner", "true");
		return "score/view.ftl";
	}
	
	/**
	 * Rebuilds the order's detail list in product order, with exactly one line per product. An
	 * existing line with the same product id is reused, keeping its quantity, and its stock fields
	 * are refreshed. A product with no line gets a new zero-quantity line copied from the product.
	 * Lines whose product is not in the list are dropped. For example, lines A and C with products
	 * A and B give A (existing) and B (new, quantity 0).
	 */
	private void initDetails(ExchangeOrder order,List<ProductGiftView> products,String showStockFlag){
		List<ExchangeDetail> details=order.getDetails();
		List<ExchangeDetail> newdetails=new ArrayList<ExchangeDetail>();
		for(ProductGiftView product:products){
			boolean isExist=false;
			for(ExchangeDetail detail:details){
				if(!detail.getProductId().equals(product.getId()))continue;
				detail.setRemainQuantity(product.getStockQuantity().toString());
				setShowStock(detail,product,showStockFlag);
				newdetails.add(detail);
				isExist=true;
				// Only the first line matching a product is kept.
				break;
			}
			
			if(!isExist){
				ExchangeDetail detail=new ExchangeDetail();
				detail.setProductName(product.getName());
				detail.setQuantity(0.0);
				detail.setTransactionSubType(product.getCategory());
				detail.setProductId(product.getId());
				detail.setProductNo(product.getNo());
				detail.setPoints(product.getPoints());
				detail.setUnitName(product.getUnitName());
				detail.setSpec(product.getSpec());
				detail.setBarCode(product.getBarCode());
				detail.setRemainQuantity(product.getStockQuantity().toString());
				setShowStock(detail,product,showStockFlag);
				newdetails.add(detail);
			}
		}
		order.setDetails(newdetails);
	}
	
	/**
	 * A flag of "Y" shows the numeric stock, and "N" shows 有 or 无 depending on whether stock is
	 * above zero. Any other flag leaves stockFlag unchanged. A product whose isDisplay is "N"
	 * overrides all of this with 无 and a remaining quantity of "0". For example, stock 5 with flag
	 * N gives 有, but if isDisplay is "N" the result becomes 无 and 0.
	 */
	private void setShowStock(ExchangeDetail detail,ProductGiftView product,String showStockFlag){
		Double  availableStock = product.getStockQuantity();
		String displayFlag = product.getIsDisplay();
		if("Y".equals(showStockFlag)){
			detail.setStockFlag(availableStock.toString());
		}else if("N".equals(showStockFlag)){
			detail.setStockFlag(availableStock>0?"有":"无");
		}
		
		if("N".equals(displayFlag)){
			detail.setStockFlag("无");
			detail.setRemainQuantity("0");
		}
	}
	
	@RequestMapping(value="/edit.do",method= RequestMethod.GET)
	public String edit(@RequestParam(value="id",required=false) String id,Model model,HttpServletRequest request){
		Employee me=getCurrentEmployee();
		ExchangeOrder exchangeOrder=null;
		Customer customer=null;
		if(StringUtils.isEmpty(id)){
			exchangeOrder=new ExchangeOrder().init(me);
			// The shop and supplier ids used here are read from the freshly initialised order.
			customer=_getCustomer(exchangeOrder.getShopId(), exchangeOrder.getSupplierId());
			initDetails(exchangeOrder, service.getActiveProducts(exchangeOrder.getShopId(), me.getCurrentPartner().getOrganizationid(), null), customer.getIsStockShow());
		}else{
			ExchangeOrder old=service.getExchangeOrder(id);
			// Only an existing order in state Draft can be opened for editing; anything else
			// raises 3060.
			if(old==null || old.getState()==null||!old.getState().equals("Draft"))
				throw new AppException("3060");
			exchangeOrder=service.getExchangeOrderWithDetails(id);
			customer=_getCustomer(exchangeOrder.getShopId(), exchangeOrder.getSupplierId());
			initDetails(exchangeOrder, service.getActiveProducts(exchangeOrder.getShopId(), me.getCurrentPartner().getOrganizationid(), null), customer.getIsStockShow());
		}
		// Member and supplier are set from the current partner after the details are built,
		// overriding values loaded with the order.
		exchangeOrder.setMemberId(me.getCurrentPartner().getId());
		exchangeOrder.setSupplierId(me.getCurrentPartner().getOrganizationid());
		exchangeOrder.bindEditData(customer, me);
		model.addAttribute("customer", customer);
		model.addAttribute("exchangeOrder", exchangeOrder);
		model.addAttribute("details", JSON.toJSONStringWithDateFormat(exchangeOrder.getDetails(), "yyyy-MM-dd", new SerializerFeature[0]));
		return "score/editOrder.ftl";
	}
	
	@RequestMapping(value="/edit.do",method= RequestMethod.POST) 
	@ResponseBody
	public Result edit_do(@Valid @RequestBody ExchangeOrder order,String submitType,BindingResult errors,HttpServletRequest request ){
		Employee me=getCurrentEmployee();
		// Any submitType other than exactly "submit", including null or empty, is treated as
		// "save".
		submitType=(!StringUtils.isEmpty(submitType) && submitType.equals("submit"))?"submit":"save";
		order.init(me);
		//validate
		assertProductAvailableStock(me.getCurrentPartner().getId(),order,me.getCurrentPartner().getOrganizationid());
		//add edit
		if(StringUtils.isEmpty(order.getId())){
			order.setState("Draft");
			// The order number is "JXS" plus a timestamp plus a random suffix.
			// Math.random()*9000+1000 lies in [1000, 10000), so the cast gives 1000 to 9999. For
			// example, 0.5 gives 5500.
			String no="JXS"+ DateUtils.formartDate(new Date(), "yyyyMMddhhmmss");
			int i=(int) (Math.random()*9000+1000);
			order.setNo(no+i);
			if(submitType.equals("submit"))
				order.setState("Submitted");
			service.addExchangeOrder(order, me);
		}else{
			ExchangeOrder old=service.getExchangeOrder(order.getId());
			if(old==null || old.getState()==null||!old.getState().equals("Draft"))
				throw new AppException("3060");
			if(!me.getCurrentPartner().getId().equals(old.getShopId()))
				throw new AppException("0010", "只能修改自己公司创建的订单");
			// Submit moves the order to Submitted. A save keeps the old state, which the check
			// above guarantees is Draft.
			if(submitType.equals("submit"))
				order.setState("Submitted");
			else
				order.setState(old.getState());
			service.updateExchangeOrder(order, me);
		}
		return getSuccessResult(null);
	}
	
	/**
	 * Loads the active products for the partner and supplier, and raises 3008 with the product
	 * name when a line's quantity exceeds the stock of the product with the same id. For example,
	 * quantity 6 against stock 5 fails, while 5 against 5 passes. Lines with no matching product,
	 * or an empty or null product list, pass unchecked.
	 */
	private void assertProductAvailableStock(String applyId,ExchangeOrder order,String supplierId){
		List<ProductGiftView> scoreProducts=service.getActiveProducts(applyId,supplierId,null);
		if(order!=null){
			if(order.getDetails().size()>0){
				for(ExchangeDetail detail:order.getDetails()){
					if(scoreProducts!=null && scoreProducts.size()>0){
						for(ProductGiftView product:scoreProducts){
							if(detail.getProductId().equals(product.getId())){
								if(detail.getProductId().equals(product.getId())){
									if(detail.getQuantity()>product.getStockQuantity())
										throw new AppException("3008",product.getName());
								}
							}
						}
					}
				}
			}
		}
	}
	
	@RequestMapping(value="/del.do",method= RequestMethod.GET)
	public String del(@RequestParam(value="id",required=false) String id,Model model,HttpServletRequest request){
		Employee me=getCurrentEmployee();
		ExchangeOrder old=service.getExchangeOrder(id);
		// Deletion has the same Draft and ownership rules as editing.
		if(old==null || old.getState()==null||!old.getState().equals("Draft"))
			throw new AppException("3060");
		if(!old.getShopId().equals(me.getCurrentPartner().getId()))
			throw new AppException("0010", "只能删除自己公司创建的订单");
		
		service.delExchangeOrder(id);
		// After deleting, the browser is redirected back to the list with conscope=session.
		return "redirect:myOrders.do?conscope=session";
	}
	
	@RequestMapping(value = "/selHistoryOrderProducts.do", method = {RequestMethod.GET})
	public String selHistoryOrderProducts(Model model) {
		// The selection page defaults its range to the first and last day of the current month.
		int year = DateUtils.getYear();
		int month = DateUtils.getMonth();
		model.addAttribute("startDt", DateUtils.getFirstDay(year, month));
		model.addAttribute("endDt", DateUtils.getLastDay(year, month));
		return "score/selHistoryOrderProducts.ftl";
	}
	
	@ResponseBody
	@RequestMapping(value = "/selHistoryOrderProductDatas.do", method = { RequestMethod.GET }, headers = "Accept=application/json,application/xml")
	public List<ExchangeDetail> selHistoryOrderProductDatas(@RequestParam(value = "startDt", required = false) Date startDt,
			@RequestParam(value = "endDt", required = false) Date endDt, Model model) {
		// Missing bounds default to the current month, and results are limited to the current
		// partner's shop.
		if (startDt == null) {
			startDt = DateUtils.getFirstDay(DateUtils.getYear(), DateUtils.getMonth());
		}
		if (endDt == null) {
			endDt = DateUtils.getLastDay(DateUtils.getYear(), DateUtils.getMonth());
		}

		endDt = DateUtils.getDateWithOverTime(endDt);
		return service.getShopExchangeOrders(getCurrentEmployee().getCurrentPartner().getId(), startDt, endDt);
	}

	@RequestMapping(value = "/ajaxGiftQuantitys.do", method = RequestMethod.POST)
	public void loadGiftProducts(Model model) {

	}
}
