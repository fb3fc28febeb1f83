/*
 * Serves the /gift pages for rebate areas and for the internal rebate records tied to them. Rebate
 * areas are created and edited here. The area id falls back to the big-area id, and the partner
 * and source are filled from the session before FreeGiftService stores the area. The allocation
 * page receives its rows as a JSON string, and the allocation form posts back a FreeGiftCondition
 * that saveAllot handles for the current employee.
 */
package com.garlalin.crm.freegift;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.GiftIntRebate;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.gift.GiftCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/gift")
public class FreeGiftController extends BaseController {

	@Autowired
	FreeGiftService freeGiftService;
	
	@RequestMapping(value = "/rebateareaList.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String list(GiftCondition condition,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		// The condition carries the logged-in employee into the paged query, and pageno defaults
		// to 1.
		Employee me = this.getCurrentEmployee();
		condition.setEm(me);
		
		Page page = freeGiftService.getRebateAreaList(pageno, condition);
		model.addAttribute("page", page);
		return "freegift/rebateareaList.ftl";
	}
	
	@RequestMapping(value = "/rebateareaList2.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String list2(GiftCondition condition,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		
		Employee me = this.getCurrentEmployee();
		condition.setEm(me);
		
		Page page = freeGiftService.getRebateAreaList(pageno, condition);
		model.addAttribute("page", page);
		// Same data as rebateareaList.do, rendered with a second template.
		return "freegift/rebateareaList2.ftl";
	}
	
	@RequestMapping(value = "/addRebatearea.do", method = RequestMethod.GET)
	public String add_get() {
		return "freegift/add.ftl";
	}
	
	@RequestMapping(value="/editRebatearea.do",method=RequestMethod.GET)
	public String edit_get(String id,Model model){
		model.addAttribute("rebatearea", freeGiftService.getRebateArea(id));
		return "freegift/edit.ftl";
	}
	
	@RequestMapping(value="/editRebatearea.do",method=RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody RebateArea rebateArea,BindingResult result,Model model){
		
		// Because a BindingResult follows the body, validation errors are collected in result
		// instead of aborting the request.
		Employee emp = getCurrentEmployee();
		// At least one of area id or big-area id is required. If both are empty, the request fails
		// with an AppException carrying an empty message.
		if(StringUtils.isEmpty(rebateArea.getAreaId())&&StringUtils.isEmpty(rebateArea.getBigareaId())){
			throw new AppException("");
		}
		
		// When only the big-area id is given it is also stored as the area id, so areaId is never
		// empty past this point.
		if(StringUtils.isEmpty(rebateArea.getAreaId())){
			rebateArea.setAreaId(rebateArea.getBigareaId());
		}
		rebateArea.setPartnerId(emp.getCurrentPartner().getId());
		// Each area saved through these handlers gets this fixed source label, and its partner
		// comes from the session rather than from the request body.
		rebateArea.setSource("手工");

		rebateArea.fillInitData(emp);
		freeGiftService.updateRebateArea(rebateArea);
		
		return getSuccessResult(null);
	}
	
	@RequestMapping(value="/allotRebatearea.do",method=RequestMethod.GET)
	public String allot_get(String id,Model model){
		
		RebateArea rebateArea = freeGiftService.getRebateArea(id);
		//正常渲染数据
		List<GiftIntRebatemgWrap> list = freeGiftService.getGiftIntRebatemg(id);
		
		model.addAttribute("rebateArea", rebateArea);
		// Rows are serialized to a JSON string with dates as yyyy-MM-dd for the template.
		model.addAttribute("list", JSON.toJSONStringWithDateFormat(
			list, "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("giftRegionIntrebatemgId", id);
		return "freegift/allotGiftIntRebatemg.ftl";
	}
	
	@RequestMapping(value="/allotRebatearea.do",method=RequestMethod.POST)
	@ResponseBody
	public Result allot_post(@Valid @RequestBody FreeGiftCondition freeGiftCondition,Model model){
		
		// With no BindingResult here, a failed @Valid check raises an exception before the handler
		// body runs.
		Employee emp = getCurrentEmployee();
		
		freeGiftService.saveAllot(emp,freeGiftCondition);

		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/addRebatearea.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody RebateArea rebateArea,BindingResult result){
		
		// Same checks and defaults as the edit handler, but the area is saved as a new record.
		Employee emp = getCurrentEmployee();
		if(StringUtils.isEmpty(rebateArea.getAreaId())&&StringUtils.isEmpty(rebateArea.getBigareaId())){
			throw new AppException("");
		}
		
		if(StringUtils.isEmpty(rebateArea.getAreaId())){
			rebateArea.setAreaId(rebateArea.getBigareaId());
		}
		rebateArea.setPartnerId(emp.getCurrentPartner().getId());
		rebateArea.setSource("手工");

		rebateArea.fillInitData(emp);
		freeGiftService.saveRebateArea(rebateArea);
		
		return getSuccessResult(null);
	}
	
	/**
	 * 公司内部奖励明细档案列表
	 */
	@RequestMapping(value = "/giftInterbatemgList.do", method = RequestMethod.GET)
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,FreeGiftCondition condition,Model model,HttpServletRequest request) {
		Employee em = this.getCurrentEmployee();
		// Supplier and user come from the session and override any values bound from the request.
		condition.setSupplierId(em.getCurrentPartner().getId());
		condition.setUserId(em.getId());
		model.addAttribute("page", freeGiftService.getGiftInterbatemgList(pageno,condition));
		model.addAttribute("condition", condition);
		// The current time is passed to the template as a Timestamp.
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "freegift/list.ftl";
	}
	
	/**
	 * 查询历史
	 */
	@RequestMapping(value = "/viewHistory.do", method = RequestMethod.GET)
	public String viewIntRebate(String id,Model model) {
		// History is looked up by the id from the request, and that id is also passed to the view.
		List<GiftIntRebate> list= freeGiftService.getIntRebateHistoryById(id);
		model.addAttribute("list", list);	
		model.addAttribute("id", id);
		return "freegift/viewHistory.ftl";
	}
}
