/*
 * Handles stock-check vouchers, with a single POST endpoint whose submitted submitType picks the
 * stage to run. Saving assigns a new voucher number. The two snapshot stages copy the storage's
 * current quantity for each item's product. Confirming sends each item's difference quantity to
 * the stock service, and closing records who closed the voucher and when. Each stage sets its own
 * flag value, and then the voucher is saved with the current partner as its org. The GET pages
 * either build a fresh voucher or load a stored one, exposing its items to the template as a JSON
 * string. The list page is restricted to the current partner.
 */
package com.garlalin.crm.check;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.CheckVouch;
import com.garlalin.crm.entity.CheckVouchItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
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

@Controller
@RequestMapping("/check")
public class CheckVouchController extends BaseController{
	@Autowired
	CheckVouchService service;
	@Autowired
	StockService stockService;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	StorageService storageService;
	/**
	 * Without an id, this shows a blank voucher prefilled for the current employee; with an id, it
	 * shows the stored one.
	 */
	@RequestMapping(value = "/check.do", method = RequestMethod.GET)
	public String apply(
			@RequestParam(value = "id", required = false) String id,
			Model model) throws Exception {
		loadCheckVouch(id, model);
		return "check/check.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/check.do", method = RequestMethod.POST)
	public Result apply_do(@Valid @RequestBody CheckVouch checkVouch,
			BindingResult errors, HttpServletRequest request) throws Exception {
		String result = null;
		// The voucher is rejected only when both the id and the storage are empty; either one
		// alone is enough.
		if(StringUtils.isEmpty(checkVouch.getId())&&StringUtils.isEmpty(checkVouch.getStorageId())){
			throw new AppException("9200");
		}
		if (checkVouch.getCheckVouchItems().size() == 0) {
			throw new AppException("9201");
		}

		Employee me = getCurrentEmployee();
		// Every submit type stamps the voucher and each of its items with the employee's init data
		// before any stage logic runs.
		checkVouch.fillInitData(me);
		for (CheckVouchItem item : checkVouch.getCheckVouchItems()) {
			item.fillInitData(me);
			
		}
		// A null or unrecognised submitType runs no branch, but the voucher is still saved below
		// with its org set.
		String type = checkVouch.getSubmitType();
		if (type != null && type.equals("save")) { // 保存
			checkVouch.setCheckvouchFlag("1");
			// Only the save stage assigns a number, built from the partner's number and a fixed
			// series code.
			String no=orderNoService.maxNo(me.getCurrentPartner().getNo(), "05");
			checkVouch.setCheckvouchId(no);
		} else if (type != null && type.equals("second")) { // 复核
			checkVouch.setCheckvouchFlag("3");
			checkVouch.setSecondSnapshoot(new Date());
			checkVouch.setSecondSnapshootPerson(me.getId());
			
			String storageId = checkVouch.getStorageId();
			Map<String,Double> map = stockService.getQuantityByStorage(storageId); 
			for(CheckVouchItem item:checkVouch.getCheckVouchItems()){
				String  productId=item.getProductId();
				// A product absent from the storage's quantity map is recorded as 0, so an item
				// with no stock row gets a snapshot of 0.
				double quantity=(map.get(productId)==null?0:map.get(productId));
				item.setSecondSnapshootQuantity(quantity);
			}
			
			
		
		} else if (type != null && type.equals("ok")) { // 确定
			// If the stored voucher already has flag "4" or "9", its id is returned before any
			// stock change, so repeating the confirm does not adjust stock again.
			CheckVouch saved = StringUtils.isEmpty(checkVouch.getId()) ? null : service.get(checkVouch.getId());
			if (saved != null && ("4".equals(saved.getCheckvouchFlag()) || "9".equals(saved.getCheckvouchFlag()))) {
				return getSuccessResult(saved.getId());
			}
			checkVouch.setCheckvouchFlag("4");
			for(CheckVouchItem item:checkVouch.getCheckVouchItems()){
				// The difference is derived from the second snapshot and the reality quantity
				// through MathUtils.sub only when one of those two fields is null.
				if(item.getDifferenceQuantity()==null||item.getRealityQuantity()==null){
					item.setDifferenceQuantity(MathUtils.sub(item.getSecondSnapshootQuantity(), item.getRealityQuantity()));
				}
			}
			List<UpdateStockItem> list =new ArrayList<UpdateStockItem>();
			for(CheckVouchItem item:checkVouch.getCheckVouchItems()){
				// Each item becomes one stock update keyed by item id and product with its
				// difference quantity; both supplier and applyer are the current partner.
				UpdateStockItem sitem=new UpdateStockItem(item.getId(), item.getProductId(), item.getDifferenceQuantity());
				sitem.setSupplierId(me.getCurrentPartner().getId());
				sitem.setApplyerId(me.getCurrentPartner().getId());
				list.add(sitem);
			}
			String storageId = checkVouch.getStorageId();
			// All updates go in one call for the voucher's storage, referenced by the voucher id
			// and a fixed label.
			stockService.updateQuantity(me, me.getCurrentPartner().getId(), storageId, checkVouch.getId(), "盘点", list);
			
			
		} else if (type != null && type.equals("close")) {// 关闭
			// Flag "9" is also what the confirm branch treats as already finished.
			checkVouch.setCheckvouchFlag("9");
			checkVouch.setCloseDate(new Date());
			checkVouch.setClosePerson(me.getId());
		} else if (type != null && type.equals("first")) {// 快照
			checkVouch.setCheckvouchFlag("2");
			checkVouch.setFirstSnapshoot(new Date());
			checkVouch.setFirstSnapshootPerson(me.getId());
			
			String storageId = checkVouch.getStorageId();
			Map<String,Double> map = stockService.getQuantityByStorage(storageId); 
			for(CheckVouchItem item:checkVouch.getCheckVouchItems()){
				String  productId=item.getProductId();
				double quantity=(map.get(productId)==null?0:map.get(productId));
				item.setFirstSnapshootQuantity(quantity);
			}
			
		}
		// The org comes from the session on every path, replacing any value in the body.
		checkVouch.setOrgId(me.getCurrentPartner().getId());
		service.saveOrUpdate(checkVouch);
		result = checkVouch.getId();
		return getSuccessResult(result);
	}
	@RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST })
	public String applys(@ModelAttribute("condition") CheckVouchCondition condition, Model model){
		// A single state chosen in the form is appended to the condition's states list.
		if(StringUtils.isNotEmpty(condition.getState())){
			condition.getStates().add(condition.getState());
		}
		findCheckVouchs(condition, "order by lastUpdateDt ", model);
		return "check/list.ftl";
	}
	
	@RequestMapping("/del.do")
	public String del(@RequestParam(value = "id", required = false) String id, Model model){
		try {
			Employee me = getCurrentEmployee();
			CheckVouch checkVouch = service.get(id);
			// The delete runs only when the stored voucher's org equals the current partner.
			// Otherwise, or on any exception, nothing is deleted and the same redirect is
			// returned.
			if (checkVouch != null && checkVouch.getOrgId() != null
					&& checkVouch.getOrgId().equals(me.getCurrentPartner().getId())) {
				service.del(id);
			}
		} catch (Exception e) {
		
		}
		return "redirect:list.do?conscope=session";

	}
	
	private void findCheckVouchs(
			CheckVouchCondition condition,
			String orderby, 
			Model model) {
		
		// The object returned by wrapCondition replaces the passed condition, and the partner id
		// is set on it afterwards.
		condition = (CheckVouchCondition) wrapCondition(condition, "CheckVouch");

		Employee me = getCurrentEmployee();
		condition.setPartnerId(me.getCurrentPartner().getId());
		Page page = service.findCheckVouchs(condition); 
		model.addAttribute("me", me);
		
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
	}
	
	
	private CheckVouch loadCheckVouch(String id, Model model) {
		Employee me = getCurrentEmployee();
		CheckVouch checkVouch=null;
		// An empty id gives an unsaved voucher filled from the employee; otherwise the stored
		// voucher is loaded.
		if (StringUtils.isEmpty(id)) {
			checkVouch = new CheckVouch();
			checkVouch.fillInitData(me);
		} else {
			checkVouch = service.get(id);
		}
		model.addAttribute("me", me);
		model.addAttribute("checkVouch", checkVouch);
		// The partner name is looked up statically from Cache by the voucher's org id.
		model.addAttribute("partnerName", Cache.getPartnerName(checkVouch.getOrgId()));
		// The items are serialised with fastjson so the template receives them as a JSON string.
		model.addAttribute("checkVouchItemItems", JSON.toJSONString(checkVouch.getCheckVouchItems()));
		return checkVouch;
	}
	/**
	 * Loads the voucher the same way as the check form but renders the read-only view template.
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id,
			Model model) {
		loadCheckVouch(id, model);
		return "check/view.ftl";
	}
	
	/**
	 * Returns a JSP view without adding anything to the model.
	 */
	@RequestMapping(value = "/test.do", method = RequestMethod.GET)
	public String test() {
		
		return "check/index.jsp";
	}
}
