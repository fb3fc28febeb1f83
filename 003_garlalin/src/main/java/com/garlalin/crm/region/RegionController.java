/*
 * Handles the region pages and endpoints under /region: FreeMarker form and list views, JSON add
 * and edit endpoints, a soft delete, and tree-data endpoints. Add and edit first reject binding
 * errors. They then check that the name is unique within the current partner and that the code is
 * unique across all regions, fill audit data, and set orgId to the current partner and parentId to
 * the submitted treeId. Each write then calls, in this order, the service save or update,
 * cache.initRegion, and dataSynchroHandle.saveThread with the matching region_add, region_edit or
 * region_del operation value.
 */
package com.garlalin.crm.region;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/region")
public class RegionController extends BaseController{

	@Autowired
	RegionService regionService;
	@Autowired
	PersonnelService personnelservice;
	@Autowired
	Cache cache;
	@Autowired
	DataSynchroHandleService dataSynchroHandle;
	
	/**
	 * Renders the add form with the request-bound Region (empty fields when nothing was posted),
	 * the caller's orgId, the current time and the code prefix from StringUtils.getPrefix.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(
			@RequestParam(value = "orgId", required = false) String  orgId,
			Model model, Region cm, HttpServletRequest request) {

		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		model.addAttribute("date",DateUtils.now());
		model.addAttribute("prefix", StringUtils.getPrefix());
		return "region/add.ftl";
	}
	
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody Region region, BindingResult errors, 
			Model model,HttpServletRequest request) throws Exception {

		Employee e = getCurrentEmployee();
		
		// Binding failures are raised as BindException before any uniqueness query or write runs.
		if (errors.hasErrors()) {
			throw new BindException(errors);
		}
		// Name uniqueness is scoped to the current partner; a null id means no existing row is
		// excluded from the check.
		validateName(region.getRegionName(), e.getCurrentPartner().getId(),null);
		
		// Code uniqueness is not scoped to a partner, so a code used by any other partner's region
		// is also rejected.
		validateNo(region.getRegionCode(),null);
		
		region.fillInitData(null, e);

		region.setOrgId(e.getCurrentPartner().getId());
		
		// treeId is the selected parent node. If it is a Region, the new region inherits that
		// region's channelCode. Otherwise, for example a channel-type node from orgTree with id
		// "T1", the parent id itself becomes the channelCode "T1".
		Region rg = regionService.get(region.getTreeId());
		if(rg == null){
			region.setChannelCode(region.getTreeId());
		}else{
			region.setChannelCode(rg.getChannelCode());
		}
		
		region.setParentId(region.getTreeId());
		
		regionService.save(region);
		
		cache.initRegion();
		
		dataSynchroHandle.saveThread(region,Constant.CspDataSynchro.region_add.value,e);
		
		// The success result carries the parent node id rather than the new region's id.
		return getSuccessResult(region.getTreeId());
	}	
	
	@RequestMapping("/list.do")
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "orgId", required = false) String  orgId,
			RegionCondition condition, 
			String refresh,
			Model model,
			HttpServletRequest request) {

		Employee e = this.getCurrentEmployee();
		
		// The request's orgId is passed as the parentId filter, while the current partner id
		// supplies the orgId filter.
		model.addAttribute("page", regionService.getList(pageno, condition,e.getCurrentPartner().getId(),orgId));
		model.addAttribute("condition", condition);
		model.addAttribute("pageno", pageno);
		model.addAttribute("orgId", orgId);
		// Unlike add_get, the list timestamp is built directly from the system clock as a
		// Timestamp.
		model.addAttribute("date",new Timestamp(new Date().getTime()));
		model.addAttribute("refresh", refresh);
		
		return "region/list.ftl"; 
	}
	
	@RequestMapping("/view.do")
	public String view(String id, @RequestParam(value = "orgId", required = false) String	orgId, Model model) throws Exception {
		Region cm = regionService.get(id);
		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		return "region/view.ftl";
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id,
			@RequestParam(value = "orgId", required = false) String  orgId,
			Model model, HttpServletRequest request) {
		// A null or empty id renders the common error page instead of loading a region.
		if (id != null && !"".equals(id)) {
			Region cxregionmain = regionService.get(id);
			String prefix = StringUtils.getPrefix();
			String regionCode = cxregionmain.getRegionCode();
			// replaceFirst treats the prefix as a regular expression and removes its first match.
			// For example, prefix "AB" and stored code "AB01" show "01" in the form.
			cxregionmain.setRegionCode(regionCode.replaceFirst(prefix, ""));
			
			model.addAttribute("orgId", orgId);
			model.addAttribute("cxregionmain", cxregionmain);
			
			model.addAttribute("prefix", prefix);
			return "region/edit.ftl";
		} else {
			return "common/error.ftl";
		}
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody Region region, BindingResult errors, Model model,
			HttpServletRequest request) throws Exception {

		if (errors.hasErrors()) {
			throw new BindException(errors);
		}
		// The stored row is loaded so that its owner, audit data and channel code can be reused.
		Region cm = regionService.get(region.getId());
		
		Employee e = getCurrentEmployee();

		// Only the partner that owns the stored region may edit it; any other partner gets a
		// SecurityException before validation runs.
		if (!e.getCurrentPartner().getId().equals(cm.getOrgId())) {
			throw new SecurityException();
		}
		// Passing the region's own id excludes it from both uniqueness checks, so saving an
		// unchanged name or code passes.
		validateName(region.getRegionName(), e.getCurrentPartner().getId(),region.getId());
		
		validateNo(region.getRegionCode(),region.getId());
		
		region.fillInitData(cm, e);

		region.setOrgId(e.getCurrentPartner().getId());
		// channelCode is copied from the stored row and is not recomputed from the new treeId,
		// even when the parent changes.
		region.setChannelCode(cm.getChannelCode());
		region.setParentId(region.getTreeId());
		
		regionService.update(region);
		
		cache.initRegion();
		
		dataSynchroHandle.saveThread(region,Constant.CspDataSynchro.region_edit.value,e);

		return getSuccessResult(region.getTreeId());
	}

	
	/**
	 * Performs a soft delete: endDate is set to now and the row is updated. The active-window
	 * queries in RegionService then stop returning it, although the unfiltered list still shows
	 * it.
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model,@RequestParam(value = "orgId", required = false) String  orgId,
			HttpServletRequest request) {
		
		Region cm = regionService.get(id);
		// A region owned by another partner renders the error page and nothing is changed.
		if (!getCurrentEmployee().getCurrentPartner().getId().equals(cm.getOrgId())) {
			return "common/error.ftl";
		}
		cm.fillInitData(cm, getCurrentEmployee());
		cm.setEndDate(DateUtils.now());
		regionService.update(cm);
		
		cache.initRegion();
		
		dataSynchroHandle.saveThread(cm,Constant.CspDataSynchro.region_del.value,getCurrentEmployee());
		
		// Redirects back to the list with refresh=1, keeping the same orgId parent filter.
		return "redirect:/region/list.do?refresh=1&orgId=" + orgId;
	}
	
	@RequestMapping(value = "/orgTree.do", method = RequestMethod.GET)
	public String orgTree(String orgId, Model model) throws Exception {
		Employee e = getCurrentEmployee();
		// The Partner is loaded fresh by id so that the tree root gets the partner's name.
		Partner p = personnelservice.getById(e.getCurrentPartner().getId());
		String tree = regionService.orgTree(orgId, p);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId", orgId);
		return "/region/orgTree.ftl";
	}
	
	public void validateNo(String code,String id) throws Exception {
		// id is the region being edited, or null on add, and is excluded from the match.
		boolean isExist = regionService.isCode(code,id);
		if (isExist) {
			throw new AppException("2102");
		}
	}
	
	public void validateName(String name, String orgId, String id)throws Exception {
		boolean isExist = regionService.isName(name, orgId, id);
		if (isExist) {
			throw new AppException("2101");
		}
	}
	
	
	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id,HttpServletResponse response) throws JSONException, UnsupportedEncodingException{
		try {
			
			Employee e = getCurrentEmployee();
			
			// The children are limited to the current partner, and the JSON array is written
			// straight to the response body.
			String result = regionService.getChildNodeTree(id,e.getCurrentPartner().getId());
			
			response.getWriter().write(result);
		}
		catch (Exception e) {}
	}
	
	@RequestMapping("/welcome.do")
	public String we(Model model)
	{
		return "/region/welcome.ftl"; 
	}
	
	/**
	 * Loads the same model as view but renders the look template.
	 */
	@RequestMapping("/look.do")
	public String look(String id, @RequestParam(value = "orgId", required = false) String	orgId, Model model) throws Exception {
		Region cm = regionService.get(id);
		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		return "region/look.ftl";
	}
}
