/*
 * Serves the /adjuststorage web pages for stock adjustments: new and batch entry forms,
 * spreadsheet upload, list, view, edit, audit and delete. Saving, updating and stock posting go to
 * AdjustStockService, and queries and validation go to AdjustStorageService. An upload in applyDo
 * moves through four steps: duplicate file-name check, reading the sheet, row validation that
 * fills a detail list, then save. Each step ends early with a JSON string put into the model and
 * rendered by common/iframeRtn.ftl. The JSON endpoints return Result objects or a Page directly.
 */
package com.garlalin.crm.adjuststorage;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockCondition;
import com.garlalin.crm.adjuststock.AdjustStockRowCondition;
import com.garlalin.crm.adjuststock.AdjustStockService;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
@RequestMapping({"/adjuststorage"})
public class AdjustStorageController extends BaseController {

	@Autowired
	AdjustStorageService service;
	@Autowired
	StockService stockService;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	AdjustStockService adjustStockService;

	/**
	 * 新增
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(Model model) {
		Employee em = getCurrentEmployee();
		AdjustStock adjustStock = new AdjustStock();
		// Pre-fills the form with the next adjustment number from OrderNoService, using the
		// current partner's number and the code "09"; batch does the same.
		adjustStock.setAdjustNumber(this.orderNoService.maxNo(em.getCurrentPartner().getNo(), "09"));
		model.addAttribute("adjustStock", adjustStock);
		return "adjuststorage/apply.ftl";
	}

	/**
	 * 批量录入跳转
	 */
	@RequestMapping(value = "/batch.do", method = RequestMethod.GET)
	public String batch(Model model) {
		Employee em = getCurrentEmployee();
		AdjustStock adjustStock = new AdjustStock();
		adjustStock.setAdjustNumber(this.orderNoService.maxNo(em.getCurrentPartner().getNo(), "09"));
		model.addAttribute("adjustStock", adjustStock);
		return "adjuststorage/batch.ftl";
	}

	/**
	 * 批量保存&入库
	 */
	@RequestMapping(value = "/batch.do", method = RequestMethod.POST)
	@ResponseBody
	public com.garlalin.crm.base.Result batchPost(@Valid @RequestBody AdjustStock adjustStock, String save, Model model) {
		Employee me = getCurrentEmployee();
		// Server-side fields override the posted body: initial data from the employee, the current
		// partner id and state "0". The save flag is passed on unchanged.
		adjustStock.fillInitData(me);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		adjustStock.setState("0");

		adjustStockService.saveOrStock(adjustStock, me, save);
		return getSuccessResult(adjustStock.getId());
	}

	// list is filled by the service with one detail per spreadsheet row; url is the file's real
	// path on the server.
	public List<AdjustStockUtil> getFileReadyExcel(List<AdjustStockDetails> list, String url) {
		Employee emp = getCurrentEmployee();

		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		readExcelList = ExcelHandle.readExcel(url);
		List<AdjustStockUtil> msglist = this.service.validate(readExcelList, emp, list);

		return msglist;
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	public String applyDo(@ModelAttribute("adjustStock") AdjustStock adjustStock, HttpServletRequest request, HttpServletResponse response, Model model) {
		String rtn = null;
		/********** 取上传文件 **********/
		Employee me = getCurrentEmployee();
		// Only the first uploaded file is used; with no file, filePath, fileName and url all stay
		// "".
		List<IUploadFile> filelist = uploadFile(request, "adjuststock");

		String filePath = "";
		String fileName = "";
		String url = "";
		if (filelist.size() > 0) {
			// The file-name check runs before the sheet is read, so a repeated name never reaches
			// validation or saving.
			boolean isFileName = this.service.validateFileName(me.getCurrentPartner().getId(), filelist.get(0).getName());
			if (isFileName) {
				rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件已经上传过或者文件名重复，请选择其他文件"));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}

			filePath = filelist.get(0).getWebPath();
			fileName = filelist.get(0).getName();
			url = filelist.get(0).getRealPath();
		}

		adjustStock.fillInitData(me);

		List<AdjustStockDetails> list = new ArrayList<AdjustStockDetails>();
		List<AdjustStockUtil> msglist = getFileReadyExcel(list, url);
		// Neither details nor messages means the sheet had no data rows.
		if ((list.size() <= 0) && (msglist.size() <= 0)) {
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Row errors come back inside a success result whose payload is a JSON array of messages,
		// and nothing is saved; the client has to inspect the payload.
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Reached only when every row passed, so each detail has its shop, storage and product ids
		// set.
		adjustStock.setAdjustStockDetailss(list);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		adjustStock.setState("0");

		adjustStock.setFilePath(filePath);
		adjustStock.setFileName(fileName);
		adjustStockService.save(adjustStock, me);

		String id = adjustStock.getId();

		// On success the payload is "true:" followed by the id of the saved header.
		rtn = JSON.toJSONString(getSuccessResult(new StringBuilder().append("true:").append(id).toString()));
		model.addAttribute("rtn", rtn);

		return "common/iframeRtn.ftl";
	}

	@RequestMapping({"/applys.do"})
	public String applys(@ModelAttribute("condition") AdjustStockCondition condition, Model model) {
		// A single state from the form is also copied into the states list before the condition is
		// wrapped.
		if (StringUtils.isNotEmpty(condition.getState())) {
			condition.getStates().add(condition.getState());
		}
		condition = (AdjustStockCondition) wrapCondition(condition, "AdjustStock");
		Employee me = getCurrentEmployee();
		// The partner id is set after wrapCondition, so the search always uses the logged-in
		// employee's partner.
		condition.setPartnerId(me.getCurrentPartner().getId());
		Page page = this.service.findAdjustStocks(condition);
		model.addAttribute("me", me);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "adjuststorage/applys.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	public com.garlalin.crm.base.Result edit(@Valid @RequestBody AdjustStock adjustStock, HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		this.adjustStockService.update(adjustStock, me);
		return getSuccessResult(null);
	}

	/**
	 * 审核&入库
	 */
	@RequestMapping(value = "/audit.do", method = RequestMethod.GET)
	public String auditGet(String id, HttpServletRequest request, Model model) {
		AdjustStock adjustStock = this.service.get(id);
		model.addAttribute("adjustStock", adjustStock);
		return "adjuststorage/audit.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	public com.garlalin.crm.base.Result auditDo(@Valid @RequestBody AdjustStock adjustStock, BindingResult errors, HttpServletRequest request) {
		// Only the first @Valid error message is returned, and stock is not touched.
		if (errors.hasErrors()) {
			return getErrorResult(errors.getAllErrors().get(0).getDefaultMessage());
		}
		Employee me = getCurrentEmployee();
		this.adjustStockService.updateStock(me, adjustStock);
		return getSuccessResult(null);
	}

	@RequestMapping({"/del.do"})
	public String del(@RequestParam(value = "id", required = false) String id, Model model) {
		// After deleting, the browser is redirected to the list with conscope=session.
		this.service.del(id);

		return "redirect:applys.do?conscope=session";
	}

	private AdjustStock loadAdjustStock(String id, Model model) {
		Employee me = getCurrentEmployee();
		AdjustStock adjustStock = null;
		// A blank id gives a new record with initial data from the employee; otherwise the stored
		// record is loaded.
		if (StringUtils.isEmpty(id)) {
			adjustStock = new AdjustStock();
			adjustStock.fillInitData(me);
		} else {
			adjustStock = this.service.get(id);
		}
		model.addAttribute("me", me);
		model.addAttribute("adjustStock", adjustStock);

		return adjustStock;
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id, Model model) {
		loadAdjustStock(id, model);
		return "adjuststorage/view.ftl";
	}

	// Accepts GET or POST from JSON or XML clients and binds the request parameters to the row
	// condition.
	@RequestMapping(value = "/getAdjustStockDetails.do", method = {org.springframework.web.bind.annotation.RequestMethod.GET, org.springframework.web.bind.annotation.RequestMethod.POST}, headers = {"Accept=application/json,application/xml"})
	@ResponseBody
	public Page getAdjustStockDetails(AdjustStockRowCondition condition, Model model) {
		return this.service.getPageAdjustStockDetailss(condition);
	}

	// Runs the same duplicate-name check as applyDo but throws AppException with code "0010"
	// instead of returning a result.
	public void validateFileName(String partnerId, String fileName) {
		boolean isFileName = this.service.validateFileName(partnerId, fileName);
		if (isFileName)
			throw new AppException("0010", "该文件已经上传过或者文件名重复，请选择其他文件");
	}
}
