/*
 * Spring MVC controller for yearly target data, always scoped to the logged-in employee's current
 * partner. It lists and pages records, saves grid edits, imports an uploaded Excel sheet, deletes
 * single rows and exports a filtered list as an .xls file. Grid saves first write history rows
 * through TargetDataeService, then apply changes through TargetDataService. An import reads the
 * sheet into rows and lets service.validate split them into accepted rows and error messages. Rows
 * are written only when no message came back. Before writing, the controller builds a map of the
 * year's existing records so the update can match imported rows against them.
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

@Controller
@RequestMapping("/targetdata")
public class TargetDataController extends BaseController {

	@Autowired
	TargetDataService service;

	@Autowired
	TargetDataeService targetDataeService;

	/**
	 * 目标数据的查询
	 * 
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			TargetDataCondition condition, Model model, HttpServletRequest request) throws Exception {
		// Partner and user ids are always overwritten from the logged-in employee, whatever the
		// request bound into the condition. The year falls back to the current year when it is
		// absent.
		Employee e = getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		if (condition.getYear() == null)
			condition.setYear((long) DateUtils.getYear());
		condition.setUserId(e.getId());
		// The template gets "hidd" as the string "false" for inner persons and "true" for everyone
		// else.
		if (e.isInnerPerson()) {
			model.addAttribute("hidd", "false");
		} else {
			model.addAttribute("hidd", "true");
		}
		Page page = service.getPage(e.getCurrentPartner().getId(), pageno, condition);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "targetdata/list.ftl";
	}

	/**
	 * 批量编辑
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "batchedit.do", method = RequestMethod.GET)
	public String editsGet(Model model) {
		// This sets the same "hidd" flag as list, so the batch edit page hides the same parts for
		// outside users.
		Employee em = getCurrentEmployee();
		if (em.isInnerPerson()) {
			model.addAttribute("hidd", "false");
		} else {
			model.addAttribute("hidd", "true");
		}
		return "targetdata/batchedit.ftl";
	}

	/**
	 * 目标数据编辑查询表格
	 * 
	 * @param condition
	 * @param pageno
	 * @return
	 */
	@RequestMapping(value = "/editTarget.do", method = RequestMethod.GET, headers = {
			"Accept=application/json,application/xml" })
	@ResponseBody
	public Page editGifts(TargetDataCondition condition, int pageno) {
		// Unlike list, this does not default the year, so a missing year reaches getPage as null.
		// pageno is a primitive with no default value.
		Employee e = getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		Page pages = service.getPage(e.getCurrentPartner().getId(), pageno, condition);
		return pages;
	}

	/**
	 * 目标数据编辑保存
	 * 
	 * @param wrap
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/editTarget.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPostGrd(@Valid @RequestBody TargetDataCondition wrap) throws Exception {
		// The order matters: targetDataeService.add records history for the submitted rows before
		// service.update applies the changes and removes the ids listed in delIds.
		Employee me = getCurrentEmployee();
		String delIds = wrap.getDelIds(); // 删除的id
		List<TargetData> targetData = wrap.getTargetData();
		// 增加历史记录
		targetDataeService.add(targetData, me);
		// 更新
		service.update(targetData, delIds, me);

		return getSuccessResult(null);

	}

	/**
	 * 目标数据的增加
	 * 
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(Model model, HttpServletRequest request) throws Exception {
		// The form's default year is the current year as a four-digit string.
		model.addAttribute("date", DateUtils.formartDate(new Date(), "yyyy"));
		return "targetdata/add.ftl";
	}

	/**
	 * 目标数据的导入
	 * 
	 * @param year:需要导入的年份
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public String addPost(Long year, Model model, HttpServletRequest request) {
		// Only the first uploaded file is read. If nothing was uploaded, url stays empty.
		String rtn = null;
		String url = "";
		List<IUploadFile> filelist = uploadFile(request, "targetdata");
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
		}
		List<TargetData> list = new ArrayList<TargetData>(); // 记录正确的数据
		List<AdjustStockUtil> msglist = getFileReadyExcel(year, list, url); // 记录错误信息，以及不正确数据的位置
		// There are three outcomes. Any validation message means nothing is saved, and the
		// messages go back as JSON inside a success result; for example, 3 good rows and 1 bad row
		// still save nothing. With no messages, the accepted rows are written. If there are
		// neither rows nor messages, an error result names the file.
		if (list.size() > 0 || msglist.size() > 0) {
			if (msglist.size() > 0) {
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			} else {
				Employee me = getCurrentEmployee();
				Map<String, TargetData> map = new HashMap<String, TargetData>();
				initMap(map, year, me);// 初始化map

				service.update(list, year, me, map);
				rtn = JSON.toJSONString(getSuccessResult("true:"));
			}
		} else {
			rtn = JSON.toJSONString(
					getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "") + " 该文件没有数据，请检查文件"));
		}
		// The JSON string is handed to an iframe template, which is how the upload form receives
		// the answer.
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

	/**
	 * 数据验证的辅助方法
	 * 
	 * @param map
	 * @param year
	 * @param e
	 */
	private void initMap(Map<String, TargetData> map, Long year, Employee e) {
		// Existing rows are keyed by type, year, applyerId, productType and productSubType
		// concatenated with no separator. A later row with an equal key replaces the earlier one
		// in the map.
		List<TargetData> datas = service.getList(e.getCurrentPartner().getId(), year);
		for (TargetData t1 : datas) {
			map.put(t1.getType() + t1.getYear().toString() + t1.getApplyerId() + t1.getProductType()
					+ t1.getProductSubType(), t1);
		}
	}

	/**
	 * 目标数据的删除
	 * 
	 * @param id
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String deleteGet(String id, Model model, HttpServletRequest request) {
		// The row is deleted by id alone, then the browser is redirected back to the list page.
		service.delete(id);
		return "redirect:/targetdata/list.do";
	}

	/**
	 * 数据验证并导入
	 * 
	 * @param year
	 * @param list
	 * @param url
	 * @return
	 */
	private List<AdjustStockUtil> getFileReadyExcel(Long year, List<TargetData> list, String url) {
		// The list argument is an output parameter: validate fills it with accepted rows. The
		// returned messages carry the error text and the position of each bad cell.
		Employee emp = getCurrentEmployee();
		List<List<Object>> readExcelList = new LinkedList<List<Object>>(); // 上传的excel表格
		readExcelList = ExcelHandle.readExcel(url); // 利用util将上传的excel数据转化成list集合

		List<AdjustStockUtil> msglist = service.validate(year, readExcelList, emp, list); // 导入excel并验证
		return msglist;
	}

	/**
	 * 多条件查询导出
	 * 
	 * @param condition
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/listExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(TargetDataCondition condition, HttpServletRequest request, HttpServletResponse response) {
		// This applies the same scoping and year default as list, so the export matches what the
		// list page shows.
		Employee e = getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		if (condition.getYear() == null)
			condition.setYear((long) DateUtils.getYear());
		condition.setUserId(e.getId());
		List<TargetData> list = service.getList(e.getCurrentPartner().getId(), condition);
		// The export folder "target" sits under the web application's root and is created on first
		// use. The file is named with the partner number, "-" and the date as yyyyMMdd, plus
		// ".xls".
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "target");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		service.excels(list, dir.getPath(), e.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd")
				+ ".xls", response);
	}

}
