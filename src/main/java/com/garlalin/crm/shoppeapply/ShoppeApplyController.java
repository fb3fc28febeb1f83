/*
 * Serves the shoppe application screens: a paged list, new, edit and view forms, saving and
 * updating posted applications, deleting applications and their files, and a shop picker. Posted
 * forms carry their line items as JSON text in gridItmes, which fastjson parses into
 * ShoppeApplyItem objects before the application, the current employee and the uploaded files go
 * to ShoppeApplyService. Form pages receive their items as a JSON string. Save and edit posts
 * answer through common/iframeRtn.ftl, with a serialized success Result in "rtn".
 */
package com.garlalin.crm.shoppeapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.competition.CompetitionService;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.ShoppeApplyItem;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/shoppeapply")
public class ShoppeApplyController extends BaseController{
	
	@Autowired private ShoppeApplyService service;
	@Autowired ClientService clientService;
	@Autowired ShopService shopService;
	@Autowired CompetitionService competitionService;
	
	/**
	 * The result page is scoped to the current employee and filtered by the bound condition;
	 * pageno defaults to 1 when absent.
	 */
	@RequestMapping("/list.do")
	public String shoppedList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition")ShoppeApplyCondition con,
			Model model){
		Employee me = getCurrentEmployee();
		// Putting the condition back in the model lets the list page redraw the filter form with
		// the values just searched.
		model.addAttribute("condition", con);
		
		Page shoppeApplys = service.findShoppeApplys(con, me, pageno);
		// startDate is always the current time from DateUtils.now(), whatever the condition holds.
		model.addAttribute("startDate",DateUtils.now());
		model.addAttribute("shoppeApplys", shoppeApplys);
		return "shoppeapply/list.ftl";
	}

	
	
	
	
	@RequestMapping(value = "/apply.do", method=RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model){
		ShoppeApply shoppeApply = null;
		// A missing or empty id gives a new, unsaved ShoppeApply, so this one handler serves both
		// new and existing applications.
		if(StringUtils.isEmpty(id)){
			shoppeApply = new ShoppeApply();
		}else{
			shoppeApply = service.getShoppeById(id);
		}
		model.addAttribute("shoppeApply", shoppeApply);
		
		// The item lookup gets the id as passed, even when it is empty for a new application.
		model.addAttribute("shoppApplyItems", JSON.toJSONString(service.getShoppApplyItems(id)));//把items传到页面
		return "shoppeapply/apply.ftl";
	}

	
	/**
	 * 申请时获取经销商信息
	 * @param id
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/AjaxSupplier.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result ajaxSupplier(String id,HttpServletResponse response) {
		Employee me = getCurrentEmployee();
		// The customer is looked up together with the current employee's current partner id.
		Customer customer=clientService.getCustomerPartner(id,me.getCurrentPartner().getId());
		// The customer is serialized to a JSON string and then wrapped in the Result, so the
		// client gets JSON nested inside a string field.
		return getSuccessResult(JSON.toJSONString(customer));

	}


	/**
	 * 	保存申请
	 * @param shoppeApply
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/apply.do", method=RequestMethod.POST)
	public String addShoppeApply(ShoppeApply shoppeApply, Model model,HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		shoppeApply.getState();
		// gridItmes holds a JSON array as text, and each element is mapped onto ShoppeApplyItem by
		// property name. The state stays as it was bound from the form, whereas the edit post
		// forces it to "1".
		List<ShoppeApplyItem> itmes = JSONArray.parseArray(shoppeApply.getGridItmes(), ShoppeApplyItem.class);
		shoppeApply.setShoppeApplyItmes(itmes);

		// Files from this multipart request are collected under the "shoppeApply" name and saved
		// with the application in one service call.
		List<IUploadFile> fileMap=uploadFile(request,"shoppeApply");
		
		service.saveShoppeApply(shoppeApply,me,fileMap);
		// The iframe result page hands this serialized success Result back to the page that
		// submitted the form.
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
		return "common/iframeRtn.ftl";
	}

	
	@RequestMapping(value = "/edit.do", method=RequestMethod.GET)
	public String edit_do(@RequestParam(value = "id", required = false) String id, Model model){
		Employee me = getCurrentEmployee();
		ShoppeApply shoppeApply = service.getShoppeById(id);
		// The edit template also gets the current employee as "me", which the new-application form
		// does not.
		model.addAttribute("me",me);
		model.addAttribute("shoppeApply", shoppeApply);
		model.addAttribute("shoppApplyItems", JSON.toJSONString(service.getShoppApplyItems(id)));
		return "shoppeapply/edit.ftl";
	}

	@RequestMapping(value = "/edit.do", method=RequestMethod.POST)
	public String editShoppeApply(ShoppeApply shoppeApply, Model model,HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		// Each edit post resets the state to "1" before the update, whatever value the form sent.
		shoppeApply.setState("1");
		List<ShoppeApplyItem> itmes = JSONArray.parseArray(shoppeApply.getGridItmes(), ShoppeApplyItem.class);
		shoppeApply.setShoppeApplyItmes(itmes);

		List<IUploadFile> fileMap=uploadFile(request,"shoppeApply");
		
		service.updateShoppeApply(shoppeApply,me,fileMap);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
		return "common/iframeRtn.ftl";
	}

	@RequestMapping("/del.do")
	@ResponseBody
	public Result delete(String id,Model model) throws Exception {


		// Any exception from the service propagates, so a success Result is returned only when the
		// delete completes.
		service.delShoppeApply(id);

		return getSuccessResult(null);

	}

	@RequestMapping(value = "/deletefile.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void deletefile(String id,HttpServletResponse response) {
		try {
			// The plain-text body "true" is written only if the service call succeeds; if it
			// throws, the exception is swallowed and the body stays empty, so callers should treat
			// anything other than "true" as failure.
			service.deleteFile(id);
			response.getWriter().write("true");
		} catch (Exception e) {

		}
	}
	
	
	@RequestMapping(value = "/view.do", method=RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = true) String id, Model model){
		// id is required here. Items come from the loaded entity's own list rather than from
		// service.getShoppApplyItems as on the apply and edit pages.
		ShoppeApply shoppeApply = service.getShoppeById(id);
		model.addAttribute("shoppeApply", shoppeApply);
		model.addAttribute("shoppApplyItems", JSON.toJSONString(shoppeApply.getShoppeApplyItmes()));
		return "shoppeapply/view.ftl";
	}
	
	
	
	@RequestMapping(value = "/intoselectshop.do", method={RequestMethod.GET})
	public String selectProductView(Model model) {
		// Only the picker page is returned; its shop data is fetched separately through
		// selectshop.do.
		return "shoppeapply/shopList.ftl";
	}
	
	
	
	/**
	 * Only requests that send the listed Accept header match. The Page is returned as the response
	 * body, and shops are filtered by the bound ShopCondition and the current employee.
	 */
	@RequestMapping(value = "/selectshop.do", method={RequestMethod.GET}, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page getSelectShop(ShopCondition condition, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {

		Employee me = getCurrentEmployee();

		Page page = shopService.findShopViews(condition, me, pageno);
		
		return page;
	}
	
	
}
