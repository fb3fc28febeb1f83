/*
 * Spring MVC controller for the yearly demand-forecast screens: it lists forecasts, opens the
 * create, edit and view forms, deletes forecasts, saves a forecast posted as JSON and imports a
 * forecast's monthly item rows from an uploaded Excel file. Every method hands the data work to
 * AnnualPredictService and only prepares model attributes or JSON results. An import runs in three
 * steps: read the sheet into maps keyed by the header names, validate and convert the rows into
 * items, then save the forecast together with those items only if no row produced an error.
 */
package com.garlalin.crm.predictApply;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.AnnualPredictApply;
import com.garlalin.crm.entity.AnnualPredictItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * @description 要货预测-年度
 */
@Controller
@RequestMapping("annualPredict")
public class AnnualPredictController extends BaseController {
	@Autowired
	AnnualPredictService service;
	@Autowired
	OrderNoService orderNoService;

	/**
	 * Renders the filtered list; pageno defaults to 1, and the condition is put back into the
	 * model so the search form keeps its values.
	 */
	@RequestMapping("/applys.do")
	public String myApplys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, AnnualPredictCondition con,
			Model model) {
		Page page = service.findAnnualPredictApply(con, getCurrentEmployee(), pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "predictApply/annualApplys.ftl";
	}

	/**
	 * Serves both add and edit: with no id it builds an unsaved forecast with default values,
	 * otherwise it loads the stored forecast; the pageType attribute tells the shared template
	 * which mode to show.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply_get(String id, Model model) {
		Employee me = getCurrentEmployee();
		AnnualPredictApply apply;
		if (Beans.isEmpty(id)) {
			apply = new AnnualPredictApply();
			// The forecast number comes from OrderNoService, keyed by the current partner's number
			// and the "predictApply" type.
			apply.setNo(orderNoService.maxNo(me.getCurrentPartner().getNo(), "predictApply"));
			apply.setCreateDate(new Date());
			apply.setPredictYear(String.valueOf(DateUtils.getYear()));
			apply.setState("1");
			model.addAttribute("pageType", "add");
		} else {
			apply = service.getAnnualPredictApplyById(id);
			model.addAttribute("pageType", "edit");
		}
		model.addAttribute("apply", apply);
		return "predictApply/annualApply.ftl";
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(String id, Model model) {
		AnnualPredictApply apply = service.getAnnualPredictApplyById(id);
		model.addAttribute("pageType", "view");
		model.addAttribute("apply", apply);
		return "predictApply/annualApply.ftl";
	}

	/**
	 * Deletes the forecast and its items, then redirects back to the list page instead of
	 * rendering a view.
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete(String id, Model model) {
		service.deleteByAnnualPredict(id);
		return "redirect:/annualPredict/applys.do";
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_post(@Valid @RequestBody AnnualPredictApply apply, Model model) {
		apply.setState("2");
		service.saveOrUpdate(apply);
		return getSuccessResult(null);
	}

	@RequestMapping("/getPredictItems.do")
	@ResponseBody
	public Page getPredictItems(String applyId, int page) {
		Employee em = getCurrentEmployee();
		Page result = service.findAnnualPredictItemsById(applyId, em, page);
		return result;
	}

	/**
	 * The form fields arrive with the multipart upload, so they are read one by one from request
	 * parameters rather than bound as an object.
	 */
	private AnnualPredictApply getApply(HttpServletRequest request) {
		AnnualPredictApply apply = new AnnualPredictApply();
		apply.setId(request.getParameter("id"));
		apply.setNo(request.getParameter("no"));
		apply.setPredictYear(request.getParameter("predictYear"));
		apply.setState(request.getParameter("state"));
		return apply;
	}

	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	public String importExcel(Model model, HttpServletRequest request) throws IOException {
		AnnualPredictApply apply = getApply(request);

		MultipartFile file = null;

		// 分析格式
		String[] header = new String[] { "productNo", "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
		// The cast only succeeds when the request is multipart; a plain form post would throw
		// ClassCastException here.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;

		file = multipartRequest.getFile("mediaFile");

		// Every outcome is wrapped in a success Result and rendered as a JSON string through the
		// iframe template; the inner "code" ("-1" or "200") is what tells failure from success.
		if (file.isEmpty()) {
			Map<String, Object> rtn = new HashMap();
			rtn.put("code", "-1");
			rtn.put("data", "文件为空");
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		} else {
			// Spreadsheet columns are mapped by position to the header keys, so column A must hold
			// the product number and the next twelve columns January to December.
			List<Map> datas = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), header);
			// 转dto
			List<AnnualPredictItem> uploadItems = new ArrayList<AnnualPredictItem>();
			// Validation returns the error messages and adds each converted row to uploadItems as
			// a side effect.
			List<AdjustStockUtil> msglist = service.validateExcelData(datas, uploadItems, getCurrentEmployee());

			// A single bad row rejects the whole file and nothing is saved.
			if (msglist.size() > 0) {
				Map<String, Object> rtn = new HashMap();
				rtn.put("code", "-1");
				rtn.put("data", msglist);
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}

			// 保存至数据库
			String id = service.saveApplyAndItems(apply, uploadItems, getCurrentEmployee());
			
			// On success "data" holds the id of the saved forecast, which is new for a first
			// import or unchanged for an existing one.
			Map<String, Object> rtn = new HashMap();
			rtn.put("code", "200");
			rtn.put("data", id);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			
			return "common/iframeRtn.ftl";
			
		}

	}

}
