/*
 * Handles stock adjustment documents under /adjustStockNew: it opens a new document with a
 * generated number, saves documents posted as JSON or built from an uploaded Excel file, and
 * lists, edits, audits, deletes and views them. Most work goes to AdjustStockNewService, and the
 * current employee's partner scopes new records and listings. The two upload endpoints reply
 * through common/iframeRtn.ftl, putting a JSON-encoded Result in the "rtn" model attribute for the
 * page to read.
 */
package com.garlalin.crm.adjustStockNew;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockCondition;
import com.garlalin.crm.adjuststock.AdjustStockRowCondition;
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
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/adjustStockNew")
public class AdjustStockNewController extends BaseController {
	@Autowired
	AdjustStockNewService service;
	@Autowired
	StockService stockService;
	@Autowired
	OrderNoService orderNoService;

	@RequestMapping(value = "/batch.do", method = RequestMethod.GET)
	public String batch(Model model) {
		Employee em = this.getCurrentEmployee();
		AdjustStock adjustStock = new AdjustStock();
		// The number is pre-filled before the form renders, taken from the order-number service
		// keyed by the current partner's number.
		adjustStock.setAdjustNumber(this.orderNoService.maxNo(em.getCurrentPartner().getNo(), "07"));
		model.addAttribute("adjustStock", adjustStock);
		return "adjuststockNew/batch.ftl";
	}

	@RequestMapping(value = "/batch.do", method = RequestMethod.POST)
	@ResponseBody
	public Result batchPost(@Valid @RequestBody AdjustStock adjustStock, String save, Model model) {
		Employee me = this.getCurrentEmployee();
		// Initial data is filled first, then the partner id is set from the logged-in employee.
		// The id returned is read from the entity after the service has saved it.
		adjustStock.fillInitData(me);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		this.service.saveAdjustStock(adjustStock, me);
		return this.getSuccessResult(adjustStock.getId());
	}

	/**
	 * The caller's list goes to service.validate with the parsed rows. applyDo reads that same
	 * list after this call, so detail rows reach the save only through it.
	 */
	private List<AdjustStockUtil> getFileReadyExcel(List<AdjustStockDetails> list, String url) {
		Employee emp = this.getCurrentEmployee();
		List<List<Object>> readExcelList = new LinkedList();
		readExcelList = ExcelHandle.readExcel(url);
		List<AdjustStockUtil> msglist = this.service.validate(readExcelList, emp, list);
		return msglist;
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	public String applyDo(@ModelAttribute("adjustStock") AdjustStock adjustStock, HttpServletRequest request,
			Model model) {
		Employee me = this.getCurrentEmployee();
		List<IUploadFile> filelist = this.uploadFile(request, "adjuststock");
		String filePath = "";
		String fileName = "";
		String url = "";

		String rtn = null;
		if (filelist.size() > 0) {
			// The duplicate-name check runs per partner before the file is read. A match stops the
			// request with an error and nothing is parsed.
			boolean isFileName = this.service.validateFileName(me.getCurrentPartner().getId(), filelist.get(0).getName());
			if (isFileName) {
				rtn = JSON.toJSONString(this.getErrorResult(
						filelist.get(0).getName() + " 该文件已经上传过或者文件名重复，请选择其他文件"));

				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}

			filePath = filelist.get(0).getWebPath();
			fileName = filelist.get(0).getName();
			url = filelist.get(0).getRealPath();
		}

		adjustStock.fillInitData(me);
		List<AdjustStockDetails> list = new ArrayList();
		List<AdjustStockUtil> msglist = this.getFileReadyExcel(list, url);
		// With no detail rows and no validation messages the file counts as empty and an error is
		// returned.
		if ((list.size() <= 0) && (msglist.size() <= 0)) {
			rtn = JSON.toJSONString(
					this.getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Validation messages come back inside a success result as a JSON string, so the page must
		// inspect the data to tell a rejection from a save.
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}

		// This point is reached only when validation produced no messages. The parsed details,
		// partner, state code and uploaded file's path and name are attached before saving.
		adjustStock.setAdjustStockDetailss(list);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		adjustStock.setState("0");
		adjustStock.setFilePath(filePath);
		adjustStock.setFileName(fileName);
		this.service.save(adjustStock, me);
		String id = adjustStock.getId();
		// The client receives "true:" followed by the new id. For an id of 42 the data is
		// "true:42".
		rtn = JSON.toJSONString(this.getSuccessResult("true:" + id));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

	@RequestMapping({ "/applys.do" })
	public String applys(@ModelAttribute("condition") AdjustStockCondition condition, Model model) {

		// A single selected state is added to the states list before wrapping. The partner id is
		// set after wrapCondition, so the listing always ends up scoped to the current partner.
		if (StringUtils.isNotEmpty(condition.getState())) {
			condition.getStates().add(condition.getState());
		}
		condition = (AdjustStockCondition) this.wrapCondition(condition, "AdjustStock");
		Employee me = this.getCurrentEmployee();
		condition.setPartnerId(me.getCurrentPartner().getId());
		Page page = this.service.findAdjustStocks(condition);
		model.addAttribute("me", me);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		return "adjuststockNew/applys.ftl";
	}

	@ResponseBody
	@RequestMapping(value = { "/edit.do" }, method = RequestMethod.POST)
	public Result edit(@Valid @RequestBody AdjustStock adjustStock, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		service.update(adjustStock, me);
		return this.getSuccessResult(null);
	}

	@RequestMapping(value = { "/audit.do" }, method = RequestMethod.GET)
	public String auditGet(String id, HttpServletRequest request, Model model) {
		// The audit form loads the document by id and renders the template under adjuststock/, not
		// adjuststockNew/.
		AdjustStock adjustStock = this.service.getAdjustStock(id);
		model.addAttribute("adjustStock", adjustStock);
		return "adjuststock/audit.ftl";
	}

	@ResponseBody
	@RequestMapping(value = { "/audit.do" }, method = RequestMethod.POST)
	public Result auditDo(@Valid @RequestBody AdjustStock adjustStock, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		// The posted document and the auditing employee are handed to updateStock, which the name
		// ties to applying the stock change.
		service.updateStock(me, adjustStock);
		return this.getSuccessResult(null);
	}

	@RequestMapping({ "/del.do" })
	public String del(@RequestParam(value = "id", required = false) String id, Model model) {
		this.service.del(id);
		// After deleting, the browser is sent back to the list page.
		return "redirect:applys.do?conscope=session";
	}

	/**
	 * An empty or null id gives a fresh document with initial data; otherwise it is loaded by id.
	 * Either way the document and employee are put on the model.
	 */
	private AdjustStock loadAdjustStock(String id, Model model) {
		Employee me = this.getCurrentEmployee();
		AdjustStock adjustStock = null;
		if (StringUtils.isEmpty(id)) {
			adjustStock = new AdjustStock();
			adjustStock.fillInitData(me);
		} else {
			adjustStock = this.service.getAdjustStock(id);

		}

		model.addAttribute("me", me);
		model.addAttribute("adjustStock", adjustStock);
		return adjustStock;

	}

	@RequestMapping(value = { "/view.do" }, method = RequestMethod.GET)
	public String view(@RequestParam(value = "adjustNumber", required = false) String adjustNumber, Model model) {
		Employee me = this.getCurrentEmployee();
		// The adjustNumber parameter is passed to the same lookup the other endpoints call with an
		// id. The details are also put on the model as a JSON string for the template's script.
		AdjustStock adjustStock = this.service.getAdjustStock(adjustNumber);
		model.addAttribute("me", me);
		model.addAttribute("adjustStock", adjustStock);
		model.addAttribute("adjustStockDetailss", JSON.toJSONString(adjustStock.getAdjustStockDetailss()));
		return "adjuststockNew/view.ftl";
	}

	@RequestMapping(value = { "/getAdjustStockDetails.do" }, method = { RequestMethod.GET,
			RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page getAdjustStockDetails(AdjustStockRowCondition condition, Model model) {
		// Returns one page of detail rows for the row condition, as JSON or XML depending on the
		// Accept header.
		return this.service.getPageAdjustStockDetailss(condition);
	}

	/**
	 * Same duplicate-name check as in applyDo, but it throws AppException with code "0010" instead
	 * of returning an iframe result.
	 */
	private void validateFileName(String partnerId, String fileName) {
		boolean isFileName = this.service.validateFileName(partnerId, fileName);
		if (isFileName)
			throw new AppException("0010", "该文件已经上传过或者文件名重复，请选择其他文件");
	}

	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	public String intoExcel(Model model, HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		List<IUploadFile> filelist = uploadFile(request, "adjustStock");
		String url = "";
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
			// 校验
			List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
			// readSheetByExcel parses the sheet and appends any validation problems to msglist,
			// which is checked before the returned rows.
			List<Map> excelDatas = service.readSheetByExcel(url, msglist, me);
			// Every outcome with a file is wrapped in a success result. The client tells them
			// apart by the inner code: "-1" with messages for invalid data, "200" with the parsed
			// rows.
			if (msglist.size() > 0) {
				Map<String, Object> rtn = new HashMap<>();
				rtn.put("code", "-1");
				rtn.put("data", msglist);
				model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			// 如果从excel解析数据为空
			if (Beans.isEmpty(excelDatas)) {
				model.addAttribute("rtn", JSON.toJSONString(this.getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件")));
				return "common/iframeRtn.ftl";
			}
			Map<String, Object> rtn = new HashMap<>();
			rtn.put("code", "200");
			rtn.put("data", excelDatas);
			model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		// Reached only when no file was uploaded.
		model.addAttribute("rtn", JSON.toJSONString(this.getErrorResult(" 请上传Excel文件")));
		return "common/iframeRtn.ftl";
	}


}
