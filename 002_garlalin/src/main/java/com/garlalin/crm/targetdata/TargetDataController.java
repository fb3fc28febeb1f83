/*
 * Spring MVC controller for yearly target records, always scoped to the logged-in employee's
 * current partner. The list page, the JSON paging call and the Excel export each fill a
 * TargetDataCondition with the partner id and user id before querying TargetDataService. Batch
 * edits post a JSON wrapper whose rows go first to TargetDataeService.add and then to
 * service.update, along with the ids to delete. Excel import uploads a file, reads its rows and
 * validates them through the service. It saves the rows only when validation returns no messages,
 * and answers with an iframe page carrying a JSON result.
 */
package com.garlalin.crm.targetdata;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.targetdatae.TargetDataeService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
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
 * 目标调整
 */
@Controller
@RequestMapping(value = "/targetdata")
public class TargetDataController extends BaseController {

	@Autowired
	TargetDataService service;
	@Autowired
	TargetDataeService targetDataeService;

	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") final int pageno,
			TargetDataCondition condition, Model model, HttpServletRequest request) throws Exception {
		Employee e = this.getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		// A missing year is replaced with the current year, so the page query is always limited to
		// a single year.
		if (condition.getYear() == null) {
			condition.setYear(Long.valueOf(DateUtils.getYear()));
		}
		condition.setUserId(e.getId());
		model.addAttribute("page", service.getPage(e.getCurrentPartner().getId(), pageno, condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));

		return "targetdata/list.ftl";
	}

	@RequestMapping(value = "batchedit.do", method = RequestMethod.GET)
	public String editsGet() {
		return "targetdata/batchedit.ftl";
	}

	@RequestMapping(value = "/editTarget.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(TargetDataCondition condition, int pageno) {
		Employee e = this.getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		return service.getPage(e.getCurrentPartner().getId(), pageno, condition);
	}

	@RequestMapping(value = "/editTarget.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPostGrd(@Valid @RequestBody TargetDataCondition wrap) throws Exception {
		Employee me = this.getCurrentEmployee();
		String delIds = wrap.getDelIds();
		List<TargetData> targetData = wrap.getTargetData();
		// Both services receive the same posted rows and the same employee, and the add call runs
		// first.
		targetDataeService.add(targetData, me);
		service.update(targetData, delIds, me);
		return getSuccessResult(null);
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(Model model, HttpServletRequest request) throws Exception {
		model.addAttribute("date", DateUtils.formartDate(new Date(), "yyyy"));
		return "targetdata/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public String addPost(Long year, Model model, HttpServletRequest request) {
		String rtn = null;
		String url = "";
		// Only the first uploaded file is read; with no file the path stays an empty string.
		List<IUploadFile> filelist = uploadFile(request, "targetdata");
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
		}
		List<TargetData> list = new ArrayList<TargetData>();
		// The service fills list with parsed rows as a side effect and returns validation
		// messages.
		List<AdjustStockUtil> msglist = getFileReadyExcel(year, list, url);
		// Three outcomes: no rows and no messages returns an error naming the file; any messages
		// returns a success result whose payload is the message list as JSON; otherwise the rows
		// are saved.
		if (list.size() <= 0 && msglist.size() <= 0) {
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		} else if (msglist.size() > 0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		} else {
			Employee me = this.getCurrentEmployee();
			Map<String, TargetData> map = new HashMap<String, TargetData>();
			// Existing targets for the year are preloaded so that service.update can match
			// imported rows against them by key.
			initMap(map, year, me);
			service.update(list, year, me, map);
			rtn = JSON.toJSONString(getSuccessResult("true:"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
	}

	/**
	 * The key joins type, year, applyer id, product type and product sub-type with no separator.
	 * For example, "T", 1, "u1", "P" and "S" give "T1u1PS". A later record with the same key
	 * replaces an earlier one in the map.
	 */
	private void initMap(Map<String, TargetData> map, Long year, Employee e) {
		List<TargetData> datas = service.getList(e.getCurrentPartner().getId(), year);
		for (TargetData target : datas) {
			// 五个条件判断是否重复
			map.put(
					target.getType() + target.getYear().toString() + target.getApplyerId() + target.getProductType()
							+ target.getProductSubType(),
					target);
		}
	}

	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String deleteGet(String id, Model model, HttpServletRequest request) {
		service.delete(id);
		return "redirect:/targetdata/list.do";
	}

	private List<AdjustStockUtil> getFileReadyExcel(Long year, List<TargetData> list, String url) {
		Employee emp = this.getCurrentEmployee();
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		readExcelList = ExcelHandle.readExcel(url);
		List<AdjustStockUtil> msglist = service.validate(year, readExcelList, emp, list);
		return msglist;
	}

	@RequestMapping(value = "/listExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(TargetDataCondition condition, HttpServletRequest request, HttpServletResponse response) {
		Employee e = this.getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		if (condition.getYear() == null) {
			condition.setYear(Long.valueOf(DateUtils.getYear()));
		}
		condition.setUserId(e.getId());
		List<TargetData> list = service.getList(e.getCurrentPartner().getId(), condition);
		// The export goes under a "target" folder in the web application's real root, created on
		// first use. The file is named from the partner number, a hyphen, the current date as
		// yyyyMMdd and ".xls".
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");// 工作目录
		if (!dir.exists()) {// 创建目录
			dir.mkdirs();
		}
		service.excels(list, dir.getPath(), e.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd")
				+ ".xls", response);
	}
}
