/*
 * Spring MVC controller for production plans: list, create, edit, approve, view and delete plans,
 * pick predict configurations, and move plan items in and out of Excel. Most handlers first
 * resolve the current employee, whose partner organization scopes lists and lookups and who is
 * passed to most ProductionPlanService calls. The edit, approve and view pages share one template
 * and differ only in the flags and title put in the model. Import and export both start from
 * predict config ids, loading the plan items tied to them before reading an uploaded sheet or
 * writing a sheet for download.
 */
package com.garlalin.crm.productionPlan;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.ProductionPlan;
import com.garlalin.crm.entity.ProductionPlanItem;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 计划
 * 
 * 
 */

@Controller
@RequestMapping("/productionPlan")
public class ProductionPlanController extends BaseController {
	@Autowired
	ProductionPlanService productionPlanService;
	@Autowired
	PredictConfigService predictConfigService;

	@RequestMapping("/list.do")
	public String list(ProductionPlanCondition con, Model model) {
		// The organization filter always comes from the logged-in partner, overriding any orgId
		// sent with the request.
		Employee em = this.getCurrentEmployee();
		con.setOrgId(em.getCurrentPartner().getOrganizationid());
		Page page = productionPlanService.list(con);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "productionPlan/list.ftl";
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(Model model) {
		ProductionPlan productionPlan = null;

		// A new plan starts in the draft state; nothing is saved until the form posts back to
		// apply.do.
		productionPlan = new ProductionPlan();
		productionPlan.setState(TCBJEnum.ApplyState.draft.getValue());
		model.addAttribute("productionPlan", productionPlan);

		return "productionPlan/apply.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(@RequestParam(value = "id", required = true) String id, Model model) {
		Employee em = this.getCurrentEmployee();
		List<PredictConfig> configs = new ArrayList<>();
		ProductionPlan productionPlan = null;

		if (Beans.isNotEmpty(id)) {
			// Loads the plan for this employee and the predict configs named by its configId
			// within the plan's organization; both reach the template as JSON with dates formatted
			// yyyy-MM-dd.
			productionPlan = productionPlanService.getProductionPlan(id, em);
			configs = productionPlanService.getPredictConfigByIds(productionPlan.getConfigId(),
					productionPlan.getOrgId());
		}
		model.addAttribute("items", JSON.toJSONStringWithDateFormat(productionPlan.getItems(), "yyyy-MM-dd"));
		model.addAttribute("configs", JSON.toJSONStringWithDateFormat(configs, "yyyy-MM-dd"));
		model.addAttribute("productionPlan", productionPlan);
		// edit=false together with isedit=true marks the modify mode of the shared edit.ftl
		// template; approve and view set other combinations.
		model.addAttribute("edit", "false");
		model.addAttribute("isedit", "true");
		model.addAttribute("title", "修改");
		// Plan type A selects the first label and any other value the second.
		model.addAttribute("planType", "A".equals(productionPlan.getPlanType()) ? "月度" : "追加");
		return "productionPlan/edit.ftl";
	}

	@RequestMapping(value = "/approve.do", method = RequestMethod.GET)
	public String approve(@RequestParam(value = "id", required = true) String id, Model model) {
		Employee em = this.getCurrentEmployee();
		List<PredictConfig> configs = new ArrayList<>();
		ProductionPlan productionPlan = null;

		if (Beans.isNotEmpty(id)) {
			productionPlan = productionPlanService.getProductionPlan(id, em);
			configs = productionPlanService.getPredictConfigByIds(productionPlan.getConfigId(),
					productionPlan.getOrgId());
		}
		model.addAttribute("items", JSON.toJSONStringWithDateFormat(productionPlan.getItems(), "yyyy-MM-dd"));
		model.addAttribute("configs", JSON.toJSONStringWithDateFormat(configs, "yyyy-MM-dd"));
		model.addAttribute("productionPlan", productionPlan);
		// Approve mode sets both edit and approve to true on the same template.
		model.addAttribute("edit", "true");
		model.addAttribute("approve", "true");
		model.addAttribute("title", "审批");
		model.addAttribute("planType", "A".equals(productionPlan.getPlanType()) ? "月度" : "追加");
		return "productionPlan/edit.ftl";
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = true) String id, Model model) {
		Employee em = this.getCurrentEmployee();
		List<PredictConfig> configs = new ArrayList<>();
		ProductionPlan productionPlan = null;

		if (Beans.isNotEmpty(id)) {
			productionPlan = productionPlanService.getProductionPlan(id, em);
			configs = productionPlanService.getPredictConfigByIds(productionPlan.getConfigId(),
					productionPlan.getOrgId());
		}
		model.addAttribute("items", JSON.toJSONStringWithDateFormat(productionPlan.getItems(), "yyyy-MM-dd"));
		model.addAttribute("configs", JSON.toJSONStringWithDateFormat(configs, "yyyy-MM-dd"));
		model.addAttribute("productionPlan", productionPlan);
		// View mode sets edit=false with neither isedit nor approve.
		model.addAttribute("edit", "false");
		model.addAttribute("title", "查看");
		model.addAttribute("planType", "A".equals(productionPlan.getPlanType()) ? "月度" : "追加");
		return "productionPlan/edit.ftl";
	}

	/**
	 * Copies the config's predict date and rolling month count into the model.
	 */
	private void fillMonths(PredictConfig config, Model model) {

		model.addAttribute("predictDate", config.getPredictDate());

		model.addAttribute("rollMonth", config.getRollMonth());
	}

	@RequestMapping(value = "/approve.do", method = RequestMethod.POST)
	@ResponseBody
	public Result approve_do(@Valid @RequestBody ProductionPlan plan) {
		Employee em = getCurrentEmployee();
		// The posted plan is checked by @Valid before reaching here; the service performs the
		// approval on behalf of the employee.
		productionPlanService.approveProductionPlan(plan, em);
		return this.getSuccessResult(null);
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_do(@Valid @RequestBody ProductionPlan plan) {
		Employee em = getCurrentEmployee();
		// Editing and first-time applying share saveOrUpdateProductionPlan, so the service decides
		// between insert and update.
		productionPlanService.saveOrUpdateProductionPlan(plan, em);
		return this.getSuccessResult(null);
	}

	@RequestMapping(value = "/del.do", method = RequestMethod.GET)
	public String del(@RequestParam(value = "id", required = true) String id) {
		Employee em = getCurrentEmployee();
		productionPlanService.del(id, em);
		// Redirects back to the list rather than answering with JSON.
		return "redirect:/productionPlan/list.do";
	}

	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody ProductionPlan plan) {
		Employee em = this.getCurrentEmployee();
		productionPlanService.saveOrUpdateProductionPlan(plan, em);
		return this.getSuccessResult(null);
	}

	@RequestMapping(value = "/getPredictApplys.do", method = RequestMethod.GET)
	@ResponseBody
	public String getPredictApplys(@RequestParam(value = "data", required = false) String data) {
		Employee em = this.getCurrentEmployee();
		// Returns the items for the given config ids as a JSON string, or null when no ids were
		// sent.
		if (Beans.isNotEmpty(data)) {
			List<ProductionPlanItem> list = productionPlanService.getProductionPlanItemsByIds(data, em);
			return JSON.toJSONString(list);
		}
		return null;
	}

	@RequestMapping(value = "/getPredictConfigs.do")
	public String getPredictConfigs(@RequestParam(value = "planType", required = true) String planType,
			@RequestParam(value = "configIds", required = false) String configIds,
			Model model) {
		// Only renders the selection dialog; the matching configs are fetched afterwards through
		// selectPredictConfig.do. configIds, when given, is passed through to the template.
		model.addAttribute("planType", planType);
		if (Beans.isNotEmpty(configIds)) {
			model.addAttribute("configIds", configIds);
		}
		return "productionPlan/selectPredictConfig.ftl";
	}

	@RequestMapping(value = "/selectPredictConfig.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PredictConfig> selectPredictConfig(@ModelAttribute("condition") PredictConfigCondition con,
			Model model) {
		// GET query text arrives decoded as ISO-8859-1; re-reading its bytes as UTF-8 restores
		// multi-byte characters in the config name. On failure the stack trace is printed and the
		// name is kept as received.
		try {
			if (Beans.isNotEmpty(con.getConfigName())) {
				con.setConfigName(new String(con.getConfigName().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Employee em = this.getCurrentEmployee();
		con.setOrgId(em.getCurrentPartner().getOrganizationid());
		// A predict type of A limits the search to configs in the adjustpass state; any other
		// value, null included, limits it to going.
		if ("A".equals(con.getPredictType())) {
			con.setState(TCBJEnum.ConfigTpye.adjustpass.getValue());
		} else {
			con.setState(TCBJEnum.ConfigTpye.going.getValue());
		}
		List<PredictConfig> list = productionPlanService.getPredictConfigs(con);
		// The list returned to the caller is the one produced by replace, not the raw query
		// result.
		List<PredictConfig> newlist = productionPlanService.replace(list, em);
		return newlist;
	}

	@RequestMapping(value = "/importData.do", method = { RequestMethod.POST, RequestMethod.GET })
	public String importData(@RequestParam(value = "configId", required = true) String configId,
			HttpServletRequest request, Model model) {
		Employee em = this.getCurrentEmployee();
		List<String> errorMsg = new ArrayList<String>();
		List<ProductionPlanItem> items = new ArrayList<>();
		List<ProductionPlanItem> newitems = new ArrayList<>();

		if (Beans.isNotEmpty(configId)) {
			// configId may name several ids; the matching plan items are loaded first so the sheet
			// can be read against them.
			items = productionPlanService.getProductionPlanItemsByIds(configId, em);
			// Only the first uploaded file under the import field is read; with no upload the path
			// stays empty and readItemByExcel receives that empty path.
			List<IUploadFile> filelist = this.uploadFile(request, "import");
			String url = "";
			if (filelist.size() > 0) {
				url = filelist.get(0).getRealPath();
			}
			// readItemByExcel fills newitems and returns error messages; any message turns the
			// whole import into a failure.
			errorMsg = productionPlanService.readItemByExcel(url, items, newitems);

			if ((Beans.isNotEmpty(errorMsg)) && (errorMsg.size() > 0)) {

				Map<String, Object> rtn = new HashMap<>();
				rtn.put("type", "fail");
				rtn.put("result", errorMsg);
				// Both outcomes are wrapped in a success Result; the type field, fail or success,
				// tells the page which one occurred, and the JSON is rendered through the iframe
				// template.
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";

			} else {
				Map<String, Object> rtn = new HashMap<>();
				rtn.put("type", "success");
				rtn.put("result", newitems);
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";

			}
		} else {
			Map<String, Object> rtn = new HashMap<>();
			// With no config chosen, the response takes the same fail shape with a single message.
			errorMsg.add("请先选择需求配置!");
			rtn.put("type", "fail");
			rtn.put("result", errorMsg);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
	}

	@RequestMapping(value = "/exportExcel.do")
	public void exportExcel(@RequestParam(value = "id", required = true) String id, HttpServletResponse response) {
		Employee em = this.getCurrentEmployee();
		List<ProductionPlanItem> products = productionPlanService.getProductionPlanItemsByIds(id, em);
		// Export files are written under the configured upload base path in a products directory,
		// created when absent.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "products");
		if (!dir.mkdirs()) {
			dir.mkdirs();
		}
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		Row row = sheet.createRow(0);
		List<String> ids = StringUtils.stringToList(id, ",");
		// Only the first config id supplies the predict date and rolling month count used in the
		// column headers.
		PredictConfig pc = predictConfigService.getPredictConfigById(ids.get(0), em);
		Calendar cal = Calendar.getInstance();
		cal.setTime(pc.getPredictDate());
		// Calendar.MONTH is zero-based, hence the +1: a predict date in November gives MONTH 10
		// and a label ending in 11.
		String nowMonth = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
		String nextMonth;
		// With more than three rolling months the header spans the next two months, otherwise only
		// the next one; for November this gives 12-1 or 12, the wrap done by getMonthReal.
		if (pc.getRollMonth() > 3) {
			nextMonth = getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "-"
					+ getMonthReal(cal.get(Calendar.MONTH) + 1 + 2) + "月";
		} else {
			nextMonth = getMonthReal(cal.get(Calendar.MONTH) + 1 + 1) + "月";
		}
		// Eight header columns; each item row below fills only the product code and name and
		// leaves the other six cells empty.
		String[] names = new String[] { "产品编码", "产品名称", "安全库存", "当前即时库存量", nowMonth + "未交计划（包装中）", nowMonth + "追加计划", nextMonth
				+ "生产计划", "生产批量" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < products.size(); i++) {
			row = sheet.createRow(i + 1);
			ProductionPlanItem product = products.get(i);
			String[] vals = new String[] { product.getProductNo(), product.getProductName(), "", "", "", "", "", "" };
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}

		FileOutputStream file;
		try {
			// The file name is the partner number plus today's date, so a second export by the
			// same partner on the same day overwrites the first; the same path is rebuilt for the
			// download.
			file = new FileOutputStream(dir.getPath() + "\\" + em.getCurrentPartner().getNo() + "-"
					+ DateUtils.getCurrentDate("yyyyMMdd") + ".xls");
			wb.write(file);
			file.close();
			ExcelUtil.download(dir.getPath() + "\\" + em.getCurrentPartner().getNo() + "-"
					+ DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
		} catch (Exception e) {
			// Any failure while writing or downloading is only printed, and the method still
			// returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Folds a month number past December back into 1 to 12 by subtracting 12, e.g. 13 becomes 1;
	 * callers here pass at most 14.
	 */
	private int getMonthReal(int month) {
		return month > 12 ? month - 12 : month;
	}
}
