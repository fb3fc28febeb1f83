/*
 * Spring MVC controller for regions. Its GET handlers fill a model and return FreeMarker template
 * names. The add and edit POST handlers take JSON bodies and check bean validation, then reject
 * duplicate names (within the current employee's partner) and duplicate codes before saving. Both
 * writes stamp the region with the partner id as orgId and copy treeId into parentId. Only add
 * rebuilds the region cache afterwards, and delete is soft: it sets an end date.
 */
package com.garlalin.crm.region;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;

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
@RequestMapping(value = "/region")
public class RegionController extends BaseController {
	/**
	 * Service used for region lookups, saves and updates, uniqueness checks and building tree
	 * strings.
	 */
	@Autowired
	RegionService regionService;

	@Autowired
	PersonnelService personnelservice;

	@Autowired
	Cache cache;

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(@RequestParam(value = "orgId", required = false) String orgId, Model model, Region cm, HttpServletRequest request) {
		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		model.addAttribute("date", DateUtils.now());
		return "region/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody Region region, BindingResult errors, Model model, HttpServletRequest request) throws Exception {
		// Throwing BindException stops invalid input before any uniqueness check or save, passing
		// the field errors up the handler chain.
		if (errors.hasErrors()) {
			throw new BindException(errors);
		}
		Employee e = this.getCurrentEmployee();
		// A null id here means no existing record is excluded from the duplicate checks; edit
		// passes the region's own id so it does not clash with itself.
		this.validateName(region.getRegionName(), e.getCurrentPartner().getId(), null);
		this.validateNo(region.getRegionCode(), null);
		region.fillInitData(e);
		region.setOrgId(e.getCurrentPartner().getId());
		// treeId is used as the parent key: if it matches a stored region, that region's
		// channelCode is inherited; otherwise treeId itself becomes the channelCode. For example,
		// a treeId of A that matches no region gives channelCode A.
		Region rg = regionService.get(region.getTreeId());
		if(rg == null){
			region.setChannelCode(region.getTreeId());
		}else{
			region.setChannelCode(rg.getChannelCode());
		}
		region.setParentId(region.getTreeId());
		regionService.save(region);
		// The cache is rebuilt after the save so that cached region data includes the new record.
		cache.initRegion(); // 更新缓存
		return this.getSuccessResult(region.getTreeId());
	}

	@RequestMapping("/list.do")
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @RequestParam(value = "orgId", required = false) String orgId, RegionCondition condition, String refresh, Model model, HttpServletRequest request) {
		Employee e = this.getCurrentEmployee();
		// The page is scoped to the current partner's id plus the optional orgId filter; pageno
		// defaults to 1 when absent.
		model.addAttribute("page", regionService.getList(pageno, condition, e.getCurrentPartner().getId(), orgId));
		model.addAttribute("condition", condition);
		model.addAttribute("pageno", pageno);
		model.addAttribute("orgId", orgId);
		model.addAttribute("date", new Timestamp(new java.util.Date().getTime()));
		model.addAttribute("refresh", refresh);
		return "region/list.ftl";
	}

	@RequestMapping("/view.do")
	public String view(String id,@RequestParam(value = "orgId", required = false) String orgId, Model model) throws Exception {
		Region cm = regionService.get(id);
		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		return "region/view.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id,@RequestParam(value = "orgId", required = false) String orgId, Model model, HttpServletRequest request) {
		// A missing or empty id goes straight to the error view without a lookup.
		if (id == null || "".equals(id)) {
			return "common/error.ftl";
		}
		Region cxregionmain = regionService.get(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("cxregionmain", cxregionmain);
		return "region/edit.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody Region region, BindingResult errors, Model model, HttpServletRequest request) throws Exception {
		if (errors.hasErrors()) {
			throw new BindException(errors);
		}
		// The stored record is loaded so its existing channelCode is kept and the value sent in
		// the body is ignored.
		Region cm = regionService.get(region.getId());
		Employee e = this.getCurrentEmployee();
		this.validateName(region.getRegionName(), e.getCurrentPartner().getId(), region.getId());
		this.validateNo(region.getRegionCode(), region.getId());
		region.fillInitData(e);
		region.setOrgId(e.getCurrentPartner().getId());
		region.setChannelCode(cm.getChannelCode());
		region.setParentId(region.getTreeId());
		regionService.update(region);
		return this.getSuccessResult(region.getTreeId());
	}

	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model,@RequestParam(value = "orgId", required = false) String orgId, HttpServletRequest request) {
		Region cm = regionService.get(id);
		Employee e = this.getCurrentEmployee();
		// Only a region owned by the current partner may be ended; a missing record or one from
		// another partner gets the error view.
		if (cm == null || !e.getCurrentPartner().getId().equals(cm.getOrgId())) {
			return "common/error.ftl";
		}
		// Soft delete: the record stays, marked with an end date of now.
		cm.setEndDate(DateUtils.now());
		regionService.update(cm);
		// orgId and refresh=1 are passed back so the list reopens for the same organisation.
		return "redirect:/region/list.do?refresh=1&orgId=" + orgId;
	}

	@RequestMapping(value = "/orgTree.do", method = RequestMethod.GET)
	public String orgTree(String orgId, Model model) throws Exception {
		Employee e = this.getCurrentEmployee();
		// The partner is reloaded by id and passed with orgId to build the tree string that the
		// template renders.
		Partner p = this.personnelservice.getById(e.getCurrentPartner().getId());
		String tree = regionService.orgTree(orgId, p);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId", orgId);
		return "/region/orgTree.ftl";
	}

	/**
	 * Code uniqueness is checked without any orgId, while id excludes the record being edited; a
	 * clash throws AppException with key 2102.
	 */
	public void validateNo(String code, String id) throws Exception {
		boolean isExist = regionService.isCode(code, id);
		if (isExist)
			throw new AppException("2102");
	}

	/**
	 * Name uniqueness is checked within orgId, excluding id; a clash throws AppException with key
	 * 2101.
	 */
	public void validateName(String name, String orgId, String id) throws Exception {
		boolean isExist = regionService.isName(name, orgId, id);
		if (isExist)
			throw new AppException("2101");
	}

	@RequestMapping(value = "/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		String result;
		// The child-node tree for id and the current partner is written straight to the response
		// body; if anything fails, the empty catch leaves the response without a body.
		try {
			Employee e = this.getCurrentEmployee();
			result = regionService.getChildNodeTree(id, e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) {
		}
	}

	@RequestMapping(value = "/welcome.do")
	public String we(Model model) {
		return "/region/welcome.ftl";
	}
	/**
	 * 查看
	 */
	@RequestMapping("/look.do")
	public String look(String id,@RequestParam(value = "orgId", required = false) String orgId, Model model) throws Exception {
		// Loads the region the same way as view.do but renders the look template.
		Region cm = regionService.get(id);
		model.addAttribute("cm", cm);
		model.addAttribute("orgId", orgId);
		return "region/look.ftl";
	}

}
