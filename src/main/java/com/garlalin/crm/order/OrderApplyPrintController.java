/*
 * Serves the print view and the Excel export of an order application under /orderapply. For
 * printing, the order is loaded, the customer and contract are found, the free-gift pool is set,
 * activity products the activity platform no longer lists are pruned, money is calculated, and
 * score items are stripped. The remaining products are then given numeric type codes and sorted
 * for the template. Code128 barcode PNGs of the order number and the client application number are
 * written to an onecode folder under the web root, and exchange order details are attached when
 * the order references any. The export repeats the strip, type and sort steps and passes the list
 * to ExcelUtil.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.OneBarcodeUtil;
import com.garlalin.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jbarcode.JBarcode;
import org.jbarcode.encode.Code128Encoder;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.paint.BaseLineTextPainter;
import org.jbarcode.paint.EAN13TextPainter;
import org.jbarcode.paint.WidthCodedPainter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/orderapply")
public class OrderApplyPrintController extends BaseApplyController {
	
	@Autowired
	ScoreService scoreService;
	
	@Autowired
	ScoreNewService scoreNewService;
	
    @ModelAttribute
    public void initNames(Model model) {
        model.addAttribute("_title", "订单");
    }
    
    /**
     * Keeps every item whose isScore flag is not exactly "Y"; null or empty flags are kept. A new
     * list is built and set on the order rather than editing the old list in place.
     */
    public void removeGiftProducts(OrderApply o){
    	List<OrderApplyItem> appItem = new ArrayList<OrderApplyItem>();
		for (OrderApplyItem orderApplyItem : o.getOrderApplyItems()) {
			if(!StringUtils.isEmpty(orderApplyItem.getIsScore())&&orderApplyItem.getIsScore().equals("Y")){
				continue;
			}else{
				appItem.add(orderApplyItem);
			}
		}
    	o.setOrderApplyItems(appItem);
    }
    
	@RequestMapping(value = "/print.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request) {
		OrderApply orderApply = loadOrderApply(id, model);
        Customer customer = _getCustomer(orderApply.getApplyerId(), orderApply.getSupplierId());
        // An order without a date looks up the contract in force now.
        Date regularDt = orderApply.getDt() == null?DateUtils.now():orderApply.getDt();
    	PactMain contract = getPactMain(orderApply.getApplyerId(), orderApply.getSupplierId(), regularDt);
    	setFreeGiftPoolMoney(model, orderApply, contract, customer);
		
        // Runs before calculateOrderMoney, so that call sees the pruned activity product list.
        synchronizedActivityProduct(orderApply);
        calculateOrderMoney(orderApply, customer.getPrecision());
        model.addAttribute("harvestWarehouseName", orderApply.getStoragePlaceName());
        
        // Score items are stripped after money calculation and before products are listed, so they
        // are left out of the printed product list.
        removeGiftProducts(orderApply);
        
		List<OrderProduct> pros= getProducts(orderApply);
		// Serialized before typeByNumber and the sort, so datas keeps the original type names and
		// order, while products gets the numeric codes in sorted order.
		model.addAttribute("datas",JSON.toJSONString(pros));
		typeByNumber(pros);
		OrderProduct pr1 = new OrderProduct();
		// An OrderProduct instance serves as the comparator, so the order comes from its compare
		// method.
		Collections.sort(pros, pr1);
        model.addAttribute("orgName", 
				Cache.getApplyer(getCurrentEmployee().getCurrentPartner().getOrganizationid()).getApplyerName());
		model.addAttribute("products",pros);
		
		//生成条形码
		String code = orderApply.getNo();
		if(orderApply.getNo()!=null){
			// Uses the part after the last dot, e.g. "A.B.123" gives "123"; a number with no dot
			// is used whole, and an empty last part falls back to the full number.
			String code1=code.split("[.]")[code.split("[.]").length-1];
			if(StringUtils.isEmpty(code1)){
				code1=code;
			}
			try {
				// The encoder, painter and text painter given to the constructor are replaced at
				// once, so the barcode is Code128 with baseline text and no check digit.
				JBarcode jbc = new JBarcode(EAN13Encoder.getInstance(), WidthCodedPainter.getInstance(),
						EAN13TextPainter.getInstance());
				jbc.setEncoder(Code128Encoder.getInstance());
				jbc.setPainter(WidthCodedPainter.getInstance());
				jbc.setTextPainter(BaseLineTextPainter.getInstance());
				jbc.setShowCheckDigit(false);
				
				
				BufferedImage img = jbc.createBarcode(code1);
				BufferedImage img1 = jbc.createBarcode(code1);
				String bindPath = "onecode";
				File destDir = new File(request.getSession().getServletContext().getRealPath("/") + "/" + bindPath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}


				// The file is named after the encoded text, so printing the same number again
				// overwrites the same PNG; the template gets the path relative to the web root.
				OneBarcodeUtil.saveToPNG(img1, code1 + ".png", destDir.getPath() + "/");
				model.addAttribute("path", bindPath+"/"+code1+".png");
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 查询兑换订单(关联兑换订单详情)
		 */
		String[] scoreOrderIds = orderApply.getExchangeOrderIdArray();
		// Exchange details are looked up only when the order lists at least one exchange order id.
		if (scoreOrderIds != null && scoreOrderIds.length > 0) {
			findExchangeOrders(orderApply, scoreOrderIds, model);
		}
 
		String fileNo = orderApply.getClientAppNo();
		if(orderApply.getClientAppNo()!=null){
			// Same last-dot rule as the order number; this image is exposed to the template as
			// noPath.
			fileNo = fileNo.split("[.]")[fileNo.split("[.]").length-1];
			if(StringUtils.isEmpty(fileNo)){
				fileNo=orderApply.getClientAppNo();
			}
			try {
				JBarcode jbc = new JBarcode(EAN13Encoder.getInstance(), WidthCodedPainter.getInstance(),
						EAN13TextPainter.getInstance());
				jbc.setEncoder(Code128Encoder.getInstance());
				jbc.setPainter(WidthCodedPainter.getInstance());
				jbc.setTextPainter(BaseLineTextPainter.getInstance());
				jbc.setShowCheckDigit(false);
				
				
				BufferedImage img = jbc.createBarcode(fileNo);
				BufferedImage img1 = jbc.createBarcode(fileNo);
				String bindPath = "onecode";
				File destDir = new File(request.getSession().getServletContext().getRealPath("/") + "/" + bindPath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}


				OneBarcodeUtil.saveToPNG(img1, fileNo + ".png", destDir.getPath() + "/");
						model.addAttribute("noPath", bindPath+"/"+fileNo+".png");

					} catch (Exception e) {
						e.printStackTrace();
					}
		}
		
    	return "order/print.ftl";
    }
	
	
	/**
	 * 同步活动中的赠品
	 * @param orderApply
	 */
	private void synchronizedActivityProduct(OrderApply orderApply){
		// Builds keys of activityCode directly followed by rule_productCode from the platform
		// items, then removes each activity product whose activityId plus productNum is not among
		// them. With no activities, the activity products are left untouched.
		if(Beans.isNotEmpty(orderApply.getActivitys())){
			List<String> aIds = new ArrayList<String>();
			for (OrderActivityInfo oai : orderApply.getActivitys()) {
				aIds.add(oai.getActivityId());
			}
			String aIdStr = StringUtils.listToString(aIds, ",");
			List<Map<String,Object>> items = ActivityPlatformHelper.getActivityItem(aIdStr);
			List<String> activityCodeAndProductCodeList = new ArrayList<String>();
			if(Beans.isNotEmpty(items)){
				for(Map<String, Object> m:items){
					activityCodeAndProductCodeList.add(m.get("activityCode").toString()+m.get("rule_productCode").toString());
				}
			}
			Iterator<OrderActivityProduct> itemIterator = orderApply.getActivityProducts().iterator();  
			while(itemIterator.hasNext()){
				OrderActivityProduct oap = itemIterator.next();
				if(activityCodeAndProductCodeList.contains(oap.getActivityId()+oap.getProductNum())){
					continue;
				}
				// Removing through the iterator allows deletion during the loop without a
				// ConcurrentModificationException.
				itemIterator.remove();
			}
		}
	}
	
	
	/**
	 * 查找兑换订单
	 * @param orderApply
	 * @param scoreOrderIds
	 * @param model
	 */
	private void findExchangeOrders(OrderApply orderApply, String[] scoreOrderIds, Model model){
		List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
		// A value of "1" marks new exchange orders: their details come from scoreNewService, and
		// the score and quantity totals are summed here. Old exchange orders take details from
		// scoreService and are not summed here.
		if("1".equals(orderApply.getNewExchangeOrder())){ //新兑换单
			details = scoreNewService.getExchangeDetailsByEsb(scoreOrderIds);
			
			Double totalScore = 0d;
			Double totalQuantity = 0d;
			for (ExchangeDetail exchangeDetail : details) {
				totalScore += exchangeDetail.getTotalScore();
				totalQuantity += exchangeDetail.getQuantity();
			}
			orderApply.setTotalScore(totalScore);
			orderApply.setTotalScoreQuantity(totalQuantity);
		}else{ //老兑换单
			details = scoreService.getDetailsQuantityByOrderIds(orderApply, scoreOrderIds);
		}
		
		orderApply.setScoreDetail(details);
		// A null score quantity counts as 0, so the total quantity is score quantity plus order
		// quantity, e.g. 5 + 20 = 25.
		Double totalScoreQuantity = orderApply.getTotalScoreQuantity()==null?0d:orderApply.getTotalScoreQuantity();
		orderApply.setTotalQuantity(totalScoreQuantity+orderApply.getQuantity());
		
	}
	
	/**
	 * Product types are mapped to sort and print codes: PRODUCT gives 1, GIFT 2, MATERIAL 3, and
	 * any other type, or none, gives 4.
	 */
	private void typeByNumber(List<OrderProduct> pros){
		//更改productType
		for (OrderProduct op : pros) {
			// Codes overwrite the type names in place, so anything that needs the names must read
			// them before this runs.
			if("PRODUCT".equals(op.getProductType())){
				op.setProductType("1");
			}else if("GIFT".equals(op.getProductType())){
				op.setProductType("2");
			}else if("MATERIAL".equals(op.getProductType())){
				op.setProductType("3");
			}else{
				op.setProductType("4");
			}
		}
	}
	
	@RequestMapping(value = "/exportExcel.do", method = RequestMethod.GET)
	public void exportExcel(@RequestParam(value = "id", required = false) String id, Model model, HttpServletRequest request, HttpServletResponse response) {
		// Unlike the print view, the export does no activity sync and no money calculation before
		// listing products.
		OrderApply orderApply = loadOrderApply(id, model);
		
		removeGiftProducts(orderApply);
		
		List<OrderProduct> pros= getProducts(orderApply);
		typeByNumber(pros);
		OrderProduct pr1 = new OrderProduct();
		Collections.sort(pros, pr1);
		
		File destDir = new File(request.getSession().getServletContext().getRealPath("/") + "/exportexcel");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		
		// The download is named after the order number with ".xls" appended, and ExcelUtil writes
		// it to the response.
		ExcelUtil.exportExcel(response,pros,orderApply,orderApply.getNo()+".xls");
	}

}
