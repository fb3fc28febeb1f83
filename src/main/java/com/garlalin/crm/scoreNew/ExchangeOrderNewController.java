/*
 * Serves the Spring MVC pages and JSON endpoints through which a partner lists, views, creates,
 * edits, deletes, cancels and unbinds exchange orders. Listing and viewing read through
 * ScoreNewService and hand results to FreeMarker templates, with order details passed to the page
 * as a JSON string. Saving goes through edit_do, which first checks requested quantities against
 * the stock of active products. When the storage_place_switch config value is "1", edit_do also
 * binds the order to an order application through OrderApplyService. Unbind and cancel first
 * confirm through assertParty that the current partner can see the order.
 */
package com.garlalin.crm.scoreNew;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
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
@RequestMapping({ "/exchangeOrderNew" })
public class ExchangeOrderNewController extends BaseApplyController {
	
	// Reads and writes exchange orders, their detail lines and their bindings to order
	// applications.
	@Autowired
	ScoreNewService service;
	// Used only when storage_place_switch is "1", to load the order application whose storage
	// place narrows the product list and to which a new order is bound.
	@Autowired
	OrderApplyService orderApplyService;
	
	
	/**
	 * 查询本公司订单
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value={"/myOrders.do"}, method={RequestMethod.GET, RequestMethod.POST})
	public String myOrders(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, ScoreCondition condition, Model model)
	  {
		// For the partner's own orders, the applyer is the current partner's id and the partner's
		// no is passed as the csn filter; page size is the fixed Constant.DEFAULT_ROWS.
		condition.setApplyerId(getCurrentEmployee().getCurrentPartner().getId());
	    Page page = service.getExchangeOrders(condition, getCurrentEmployee().getCurrentPartner().getNo(), pageno, Constant.DEFAULT_ROWS);
	    model.addAttribute("page", page);
	    model.addAttribute("condition", condition);
	    model.addAttribute("newExchangeOrder", ConfigFactory.get().get("new_exchange_order"));
	    // The template gets the string "true" only when the config value is exactly "1"; any other
	    // or missing value gives "false".
	    model.addAttribute("storagePlaceSwitch", String.valueOf("1".equals(ConfigFactory.get().get("storage_place_switch"))));
	    return "scoreNew/myOrders.ftl";
	  }
	
	/**
	 * 查询经销商订单详细信息
	 * @param pageno
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value={"/customerOrders.do"}, method={RequestMethod.GET, RequestMethod.POST})
	public String customerOrders(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, ScoreCondition condition, Model model)
	  {
		// Here the applyer is the partner's organization, so the list covers orders placed with
		// it; csn stays null, leaving partners unfiltered, unless a partner name was entered,
		// which is resolved to that partner's no through the cache.
		condition.setApplyerId(getCurrentEmployee().getCurrentPartner().getOrganizationid());
		String csn = null;
		if(!StringUtils.isEmpty(condition.getName())){
			csn = Cache.getPartner(condition.getName()).getNo();
		}
	    Page page = service.getExchangeOrders(condition, csn, pageno, Constant.DEFAULT_ROWS);
	    List<ExchangeOrder> orders = page.getList();
	    // Each order on the page gets its bound order application attached, costing one service
	    // lookup per order; unbound orders are left without one.
	    for(ExchangeOrder order : orders){
	    	OrderApply apply = service.getOrderApplyByExchange(order.getNo());
	    	if(Beans.isNotEmpty(apply)){
	    		order.setOrderApply(apply);
	    	}
	    }
	    model.addAttribute("page", page);
	    model.addAttribute("condition", condition);
	    model.addAttribute("newExchangeOrder", ConfigFactory.get().get("new_exchange_order"));
	    model.addAttribute("storagePlaceSwitch", String.valueOf("1".equals(ConfigFactory.get().get("storage_place_switch"))));
	    return "scoreNew/customerOrders.ftl";
	  }
	
	/**
	  * 查看订单详细信息
	  * @param id
	  * @param model
	  * @return
	  */	
	  
	@RequestMapping(value={"/view.do"}, method={RequestMethod.GET})
	public String view(@RequestParam(value="id", required=false) String id, Model model)
	{
		ExchangeOrder exchangeOrder = service.getExchangeOrderWithDetails_new(id);
		model.addAttribute("exchangeOrder", exchangeOrder);
	    // Details reach the template as a JSON string with dates formatted yyyy-MM-dd, as in edit.
	    model.addAttribute("details",JSON.toJSONStringWithDateFormat(exchangeOrder.getDetails(), "yyyy-MM-dd",
	      new SerializerFeature[0]));
	    model.addAttribute("isPartner","true");
	    return "scoreNew/view.ftl";
	}
	
	// Rebuilds the order's lines in product order, one line per product: a matching existing line
	// is kept with its stock refreshed, and a product without one gets a new zero-quantity line.
	// Lines for products not in the list are dropped. For example, lines for A and C with products
	// A and B give A (existing) then B (quantity 0).
	private void initDetails(ExchangeOrder order, List<ProductGiftView> products, String showStockFlag){
		List<ExchangeDetail> details = order.getDetails();
		List<ExchangeDetail> newdetails = new ArrayList<ExchangeDetail>();
		for(ProductGiftView product : products){
			boolean isExist = false;
			for(ExchangeDetail detail : details){
				if(detail.getProductId().equals(product.getId())){
					detail.setRemainQuantity(product.getStockQuantity().toString());
					setShowStock(detail, product, showStockFlag);
					newdetails.add(detail);
					isExist = true;
					break;
				}
			}
			if(!isExist){
				ExchangeDetail detail = new ExchangeDetail();
				detail.setProductName(product.getName());
				detail.setQuantity(0.0);
				detail.setTransactionSubType(product.getCategory());
				detail.setProductId(product.getId());
				//产品编码
				detail.setProductNo(Cache.getProduct(product.getProductId()).getNo());
				detail.setPoints(product.getPoints());
				detail.setUnitName(product.getUnitName());
				detail.setSpec(product.getSpec());
				detail.setBarCode(product.getBarCode());
				detail.setRemainQuantity(product.getStockQuantity().toString());
				setShowStock(detail, product, showStockFlag);
				newdetails.add(detail);
			}
		}
		order.setDetails(newdetails);
	}
	
	// Sets the stock text shown on a line. "Y" shows the exact stock, "N" shows only whether any
	// stock is left, and any other flag leaves the stock text untouched.
	private void setShowStock(ExchangeDetail detail, ProductGiftView product, String showStockFlag){
		Double availableStock = product.getStockQuantity();
		String displayFlag = product.getIsDisplay();
		if("Y".equals(showStockFlag)){
			detail.setStockFlag(availableStock.toString());
		}else if("N".equals(showStockFlag)){
			// For example, a stock of 5.0 shows "有" here, while under "Y" it shows "5.0"; a stock
			// of 0.0 shows "无".
			detail.setStockFlag(availableStock.doubleValue() > 0 ? "有" : "无");
		}
		// A product marked not for display overrides the flag's choice and also zeroes the
		// remaining quantity.
		if("N".equals(displayFlag)){
			detail.setStockFlag("无");
			detail.setRemainQuantity("0");
		}
	}
	
	/**
	  * 编辑订单信息
	  * @param id
	  * @param brand
	  * @param orderApplyId
	  * @param model
	  * @return
	  */
	  
	@RequestMapping(value={"/edit.do"}, method={RequestMethod.GET})
	public String edit(@RequestParam(value="id", required=false) String id, String brand, String orderApplyId, Model model, HttpServletRequest request)
	{
		Employee me = getCurrentEmployee();
		ExchangeOrder exchangeOrder = null;
		Customer customer = null;
		// A blank id starts a new order prefilled with every active product; a given id loads the
		// stored order with its saved lines, with no product merge.
		if (StringUtils.isEmpty(id)) {
			exchangeOrder = new ExchangeOrder().init(me);
			customer = _getCustomer(exchangeOrder.getShopId(),exchangeOrder.getSupplierId());
			List<ProductGiftView> productGifts = null;
			if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
				// With the switch on, orderApplyId must name an existing application, because its
				// storage place limits the products; the id is also kept on the order for the
				// later save.
				OrderApply orderApply = orderApplyService.getOrderApply(orderApplyId);
				exchangeOrder.setOrderApplyId(orderApplyId);
				productGifts = service.getActiveProducts(exchangeOrder.getShopId(),me.getCurrentPartner().getOrganizationid(), brand, orderApply.getStoragePlace());
			}else{
				productGifts = service.getActiveProducts(exchangeOrder.getShopId(),me.getCurrentPartner().getOrganizationid(), brand, null);
			}
			// The customer's isStockShow value decides through setShowStock how stock appears on
			// each line.
			initDetails(exchangeOrder, productGifts, customer.getIsStockShow());
		} else {
			exchangeOrder = service.getExchangeOrderWithDetails_new(id);
			customer = _getCustomer(exchangeOrder.getShopId(),exchangeOrder.getSupplierId());
		}
		// Member and supplier are reset to the current partner and its organization for both new
		// and loaded orders.
		exchangeOrder.setMemberId(me.getCurrentPartner().getId());
		exchangeOrder.setSupplierId(me.getCurrentPartner().getOrganizationid());
	    exchangeOrder.bindEditData(customer, me);
	    model.addAttribute("customer", customer);
	    model.addAttribute("exchangeOrder", exchangeOrder);
	    //明细数据
	    model.addAttribute("details",JSON.toJSONStringWithDateFormat(exchangeOrder.getDetails(), "yyyy-MM-dd",
	      new SerializerFeature[0]));
	    model.addAttribute("brand", brand);
	    return "scoreNew/editOrder.ftl";
	}

	@RequestMapping(value={"/edit.do"}, method={RequestMethod.POST})
	@ResponseBody
	public Result edit_do(@Valid @RequestBody ExchangeOrder order, String submitType,	BindingResult errors, HttpServletRequest request)
	{
		  Employee me = getCurrentEmployee();
		  // Anything but exactly "submit", including blank, becomes "save".
		  submitType = StringUtils.isEmpty(submitType) || !submitType.equals("submit") ? "save" : "submit";
		  order.init(me);
		  // Runs before any write, so an over-stock quantity aborts both create and update.
		  assertExchangeOrder(order, me);
		  if(StringUtils.isEmpty(order.getId())){
			  order.setState("Draft");
			  // The number is "JXS", then the current time as yyyyMMddhhmmss (14 digits), then the
			  // random 4-digit suffix below.
			  String no = new StringBuilder("JXS").append(DateUtils.formartDate(new Date(), "yyyyMMddhhmmss")).toString();
			  // Math.random() is in [0,1), so this gives 1000 to 9999.
			  int i= (int)(Math.random() * 9000 + 1000);
			  order.setNo(new StringBuilder(no).append(i).toString());
			  if(submitType.equals("submit")){
				  order.setState("Submitted");
			  }
			  String exchangeOrderId = service.addExchangeOrder(order, me);
			  // The order must be stored first, since its new id is needed to mark it "已绑定" with
			  // the application's no and to record the binding on the application side.
			  if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
				  service.saveExchangeOrderExpand(order);
				  OrderApply orderApply = orderApplyService.getOrderApply(order.getOrderApplyId());
				  service.updateExchangeOrderState(new String[]{exchangeOrderId}, "已绑定", orderApply.getNo());
				  orderApplyService.addOrderBindExchangeOrder(order.getOrderApplyId(), exchangeOrderId);
			  }
		  }else{
			  ExchangeOrder old = service.getExchangeOrder(order.getId());
		      // Only Draft orders may be changed; a missing order or any other state throws 3060.
		      if ((old == null) || (old.getState() == null) || (!old.getState().equals("Draft")))
		        throw new AppException("3060", new Object[0]);
		      if (!old.getShopId().equals(me.getCurrentPartner().getId()))
		        throw new AppException("0010", "只能修改自己公司创建的订单");
		      if(submitType.equals("submit")){
		    	  order.setState("Submitted");
		      }else{
		    	  // Saving keeps the old state, which the check above has proven to be Draft.
		    	  order.setState(old.getState());
		      }
			    service.updateExchangeOrder(order, me);
		  }
		  return getSuccessResult(null);
	}
	
	/**
	 * 订货单订货,校验订货
	 * @param order
	 * @param me
	 */
	private void assertExchangeOrder(ExchangeOrder order, Employee me){
		// With the switch on, the application's binding status is asserted first, and its storage
		// place limits which stock is counted.
		if("1".equals(ConfigFactory.get().get("storage_place_switch"))){
			OrderApply orderApply = orderApplyService.getOrderApply(order.getOrderApplyId());
			orderApplyService.assertOrderApplyBindExchangeOrderStatus(orderApply);
			assertProductAvailableStock(me.getCurrentPartner().getId(), order, me.getCurrentPartner().getOrganizationid(), orderApply.getStoragePlace());
		}else{
			assertProductAvailableStock(me.getCurrentPartner().getId(), order, me.getCurrentPartner().getOrganizationid(), null);
		}
	}
	
	/**
	 * 校验客户可用库存
	 * @param applyId
	 * @param order
	 * @param supplierId
	 * @param storagePlace
	 */
	private void assertProductAvailableStock(String applyId, ExchangeOrder order, String supplierId, String storagePlace){
		// Loads the active products for the partner, supplier and storage place, using the
		// overload that takes no brand.
		List<ProductGiftView> scoreProducts = service.getActiveProducts(applyId, supplierId, storagePlace);
		if(order!=null&&order.getDetails().size()>0){
			for(ExchangeDetail detail : order.getDetails()){
				if(scoreProducts != null && scoreProducts.size() > 0){
					for(ProductGiftView product : scoreProducts){
						// A line fails only if its product is in the list and its quantity exceeds
						// the stock. For example, 12 against a stock of 10 throws 3008 naming the
						// product, while 10 against 10 passes. Lines whose product is absent, or
						// an empty product list, go unchecked.
						if(detail.getProductId().equals(product.getId())){
							if(detail.getProductId().equals(product.getId())
									&&detail.getQuantity() > product.getStockQuantity()){
								throw new AppException("3008", new Object[]{product.getName()});
							}
						}
					}
				}
			}
		}
	}
	
	/**
	  * 删除订单
	  * @param id
	  * @param model
	  * @return
	  */
	  
	@RequestMapping(value={"/del.do"}, method={RequestMethod.GET})
	public String del(@RequestParam(value="id", required=false) String id, Model model, HttpServletRequest request)
	{
		Employee me = getCurrentEmployee();
	    ExchangeOrder old = service.getExchangeOrder(id);
	    // Deletion follows the same rules as editing: the order must be a Draft created by the
	    // current partner.
	    if ((old == null) || (old.getState() == null) || (!old.getState().equals("Draft")))
	      throw new AppException("3060", new Object[0]);
	    if (!old.getShopId().equals(me.getCurrentPartner().getId()))
	      throw new AppException("0010", "只能删除自己公司创建的订单");
	    service.delExchangeOrder(id);
	    // Redirects back to the own-order list, passing conscope=session.
	    return "redirect:myOrders.do?conscope=session";
	}

	@RequestMapping(value={"/selHistoryOrderProducts.do"}, method={RequestMethod.GET})
	public String selHistoryOrderProducts(Model model)
	{
		// The selection page opens with the current month, from its first to its last day.
		int year = DateUtils.getYear();
		int month = DateUtils.getMonth();
		model.addAttribute("startDt", DateUtils.getFirstDay(year, month));
	    model.addAttribute("endDt", DateUtils.getLastDay(year, month));
	    return "score/selHistoryOrderProducts.ftl";
	}

	@RequestMapping(value={"/selHistoryOrderProductDatas.do"}, method={RequestMethod.GET}, headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public List<ExchangeDetail> selHistoryOrderProductDatas(@RequestParam(value="startDt", required=false) Date startDt, @RequestParam(value="endDt", required=false) Date endDt, Model model)
	{
		// Missing dates fall back to the current month's first and last day, the same range the
		// selection page starts with.
		if (startDt == null) {
	      startDt = DateUtils.getFirstDay(DateUtils.getYear(), DateUtils.getMonth());
	    }
		if (endDt == null) {
	      endDt = DateUtils.getLastDay(DateUtils.getYear(), DateUtils.getMonth());
	    }
		// The end date passes through getDateWithOverTime before the query and is then used as the
		// upper bound of the range.
		endDt = DateUtils.getDateWithOverTime(endDt);
	    return service.getShopExchangeOrders(getCurrentEmployee().getCurrentPartner().getId(), startDt, endDt);
	}

	@RequestMapping(value={"/ajaxGiftQuantitys.do"}, method={RequestMethod.POST})
	public void loadGiftProducts(Model model)
	{}
	
	/**
	 * 解除订单与申请的绑定
	 * @param no
	 * @param model
	 * @return
	 */
	@RequestMapping(value={"/unBind.do"}, method={RequestMethod.POST})
	@ResponseBody
	public Result unBind(@RequestParam(value="no", required=false) String no, Model model, HttpServletRequest request)
	{
		assertParty(no);
		// Unbinding happens only while the bound application is in draft, approve or approveNoPass
		// state. With no application or any other state, nothing changes, yet success is still
		// returned.
		OrderApply apply = service.getOrderApplyByExchange(no);
		//仅在申请处于 draft、approve、approveNoPass 状态时解绑
		if(Beans.isNotEmpty(apply) && (apply.getState().equals(TCBJEnum.AuditState.draft.getValue()) || 
				apply.getState().equals(TCBJEnum.AuditState.approve.getValue()) ||
						apply.getState().equals(TCBJEnum.AuditState.approveNoPass.getValue()))){
			service.unBind(no, apply.getId());
		}
	    return getSuccessResult(null);
	}
	/**
	 * 员工取消订单
	 * @param no
	 * @param model
	 * @return
	 */
	@RequestMapping(value={"/cancel.do"}, method={RequestMethod.POST})
	@ResponseBody
	public Result cancel(@RequestParam(value="no", required=false) String no, Model model, HttpServletRequest request)
	{
		assertParty(no);
		// An order bound to an application is left unchanged, and success is still returned.
		OrderApply apply = service.getOrderApplyByExchange(no);
		//未被绑定，订单取消
		if(Beans.isEmpty(apply)){
			service.updateExchangeOrderState(new String[]{no}, "已取消", null);
		}
	    return getSuccessResult(null);
	}

	/**
	 * Refuses an order that the current partner neither placed nor, being the organisation,
	 * supplies: the order is looked up at the CSP as the order lists find it.
	 */
	private void assertParty(String no) {
		Employee me = getCurrentEmployee();
		ScoreCondition condition = new ScoreCondition();
		condition.setNo(no);
		// A partner that is its own organization queries with no csn, so any order found under the
		// number counts. Any other partner is limited to orders under its own no.
		String csn = me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid()) ? null : me.getCurrentPartner().getNo();
		// A one-row page is enough to tell whether the order is visible; an empty result throws
		// SecurityException before any change.
		if (service.getExchangeOrders(condition, csn, 1, 1).getList().isEmpty()) {
			throw new SecurityException();
		}
	}
}
