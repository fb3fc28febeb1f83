/*
 * Serves the pages and JSON endpoints for ability data rows, always scoped to the current
 * employee's partner. The list page and the JSON grid endpoint each stamp the partner and user
 * onto the search condition, load a page from the service, then attach each row's matching Ability
 * for the condition's year through initMap. Batch edit, single edit, single-row load and delete
 * first pass their ids through checkPartner, which throws when a stored row belongs to another
 * partner. Excel upload stores the file, reads its rows, lets the service validate them into rows
 * and messages, and saves only when no message came back.
 */
package com.garlalin.crm.abilitydata;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.AbilityData;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/abilitydata")
public class AbilityDataController extends BaseController {
	@Autowired
	private AbilityDataService service;
	@Autowired
	private AbilityService abilityService;
	/**
	 * 能力数据列表。
	 */
	@RequestMapping(value = "/list.do", method = {RequestMethod.GET,
			RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			AbilityDataCondition condition, Model model,
			HttpServletRequest request) throws Exception {
		Employee e = this.getCurrentEmployee();
		// Partner and user are overwritten from the session, so any values the request sent for
		// them are ignored.
		condition.setPartnerId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		// Rows whose abilityId has no entry for this partner and year keep their fields as loaded.
		Map<String,Ability> map = initMap(e.getCurrentPartner().getId(),condition.getYear());
		Page page = service.getPage(pageno,condition);
		List<AbilityData> abilityDatas= page.getList();
		for(AbilityData abilityData : abilityDatas){
			if(map.get(abilityData.getAbilityId())!=null){
				abilityData.into(map.get(abilityData.getAbilityId()));
			}
		}
		model.addAttribute("page", page);
		model.addAttribute("condition",condition);
		// Current time is handed to the view as a Timestamp.
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "abilitydata/list.ftl";
	}

	/**
	 * Builds an id-to-Ability lookup; if two abilities share an id, the later one in the list
	 * wins.
	 */
	private Map<String,Ability> initMap(String partnerId,Integer year){
		Map<String,Ability> map=new HashMap<String,Ability>();
		List<Ability> abilities = abilityService.getAbilitys(partnerId, year);
		for(Ability ability : abilities)	{
			map.put(ability.getId(), ability);
		}	
		return map;
	}

	/**
	 * 批量编辑数据。
	 */
	@RequestMapping(value = "batchedit.do", method = RequestMethod.GET)
	public String editsGet() {
		return "abilitydata/batchedit.ftl";
	}

	/**
	 * JSON twin of list for the batch edit grid, with the same partner stamping and ability
	 * enrichment.
	 */
	@RequestMapping(value = "/editAbility.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(AbilityDataCondition condition
			, int pageno) {
			Employee e = this.getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		Map<String,Ability> map = initMap(e.getCurrentPartner().getId(),condition.getYear());
		Page page = service.getPage(pageno,condition);
		List<AbilityData> abilityDatas= page.getList();
		for(AbilityData abilityData : abilityDatas){
			if(map.get(abilityData.getAbilityId())!=null){
				abilityData.into(map.get(abilityData.getAbilityId()));
			}
		}
		return page;
	}

	@RequestMapping(value = "/editAbility.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPostGrd(@Valid @RequestBody AbilityDataCondition wrap) throws Exception {
		Employee me = this.getCurrentEmployee();
		String delIds = wrap.getDelIds();
		List<AbilityData> abilityDatas = wrap.getAbilityData();
		// Deleted and edited ids are all checked before service.update runs, so one foreign row
		// aborts the whole batch with nothing changed.
		for (String id : delIds.split(",")) {
			checkPartner(id);
		}
		for (AbilityData abilityData : abilityDatas) {
			checkPartner(abilityData.getId());
		}
		service.update(abilityDatas, delIds, me);
		return this.getSuccessResult(null);
	}

	/**
	 * 导航到增加页面。
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(Model model, HttpServletRequest request) throws Exception {
	
		// The current year, formatted as "yyyy", is offered as the form's default year.
		model.addAttribute("date", DateUtils.formartDate(new Date(), "yyyy"));
		return "abilitydata/add.ftl";
	}

	/**
	 * 上传文件导入数据。
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public String addPost(Integer year,
			Model model,HttpServletRequest request) {
		Employee em =this.getCurrentEmployee();
		String rtn = null;
		String url="";

		//上传文件
		List<IUploadFile> filelist = this.uploadFile(request, "abilitydata");
		if(filelist.size()>0){
		 // Only the first uploaded file is read; url stays empty when nothing was uploaded.
		 url = filelist.get(0).getRealPath();
		 }
		List<AbilityData> list = new ArrayList<AbilityData>(); // 新的数据
		// list is an output parameter that validate fills with the parsed rows, while the return
		// value holds the validation messages.
		List<AdjustStockUtil> msglist = getFileReadyExcel(year,list, url);
		// Three outcomes: no rows and no messages gives an error; any message, for example 2 rows
		// and 1 message, returns the messages as JSON inside a success result and saves nothing;
		// only rows with no messages are saved.
		if (list.size() <= 0 && msglist.size() <= 0) {
			rtn = JSON.toJSONString(this.getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString( msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		service.save(list,em);
		rtn = JSON.toJSONString(this.getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

	/**
	 * 导航到编辑页面。
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String ediGet(String id, Model model,HttpServletRequest request) throws Exception {
		if (id == null || "".equals(id)) {
			return "common/error.ftl";
		} else {
			// The ownership check runs before the row is loaded for display.
			checkPartner(id);
			AbilityData abilityData = service.get(id);
			Ability ability = abilityService.findById(abilityData.getAbilityId());
			// The prototype name is copied only when the referenced ability still exists.
			if(StringUtils.isNotNull(ability)){
				abilityData.setPrototypeName(ability.getPrototypeName());
			}
			model.addAttribute("master", abilityData);
			return "abilitydata/edit.ftl";
		}

	}

	/**
	 * 提交编辑的数据。
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	public @ResponseBody
	Result editPost(@Valid @RequestBody AbilityData targetData, Model model,HttpServletRequest request) {
		Employee e = this.getCurrentEmployee();
		// Checked against the stored row with the posted id, so an id with no stored row passes.
		checkPartner(targetData.getId());
		// The current employee's data is filled onto the posted row before it is updated.
		targetData.fillInitData(e);
		service.update(targetData);
		return this.getSuccessResult(null);
	}

	/**
	 * 删除一行数据，然后转向列表。
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String deleteGet(String id, Model model,HttpServletRequest request) {
		// Deletion happens only after the stored row proves to belong to the current partner.
		checkPartner(id);
		service.delete(id);
		
		  return  "redirect:/abilitydata/list.do"; 
	}

	/**
	 * Refuses a kept row of another partner; a new or unknown id passes.
	 */
	private void checkPartner(String id) {
		// An empty id is treated as a new row and skips the lookup.
		AbilityData old = StringUtils.isEmpty(id) ? null : service.get(id);
		// The partner id is compared as text; a stored row with no partner id fails the equals and
		// is refused too.
		if (old != null && !String.valueOf(getCurrentEmployee().getCurrentPartner().getId()).equals(old.getPartnerId())) {
			throw new SecurityException();
		}
	}

	/**
	 * 文件上传读取数据。
	 */
	public List<AdjustStockUtil> getFileReadyExcel(Integer year,List<AbilityData> list,
			String url) {
		Employee emp=getCurrentEmployee();
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		// Each inner list holds one row's cell values; the empty list built above is replaced by
		// this result.
		readExcelList = ExcelHandle.readExcel(url);
		List<AdjustStockUtil> msglist = service.validate(year,readExcelList, emp,
				list);
		return msglist;
	}

}
