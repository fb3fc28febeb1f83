/*
 * Serves the forecast-plan application screens: list pages, entry/view/audit pages, JSON
 * submission, approval, and Excel template export, import and export. Item rows are stored one per
 * applyer, product and month. The pages and submissions instead use a DTO that holds one row per
 * applyer and product, with a month-to-quantity map. toPredictApplyItemDto and toPredictApplyItems
 * convert between the two forms, and toPredictApply groups rows into one application per applyer.
 * JSON submit and Excel import both end in saveOrUpdatePredictApplys, which hands the grouped
 * applications and the current employee to the service.
 */
package com.garlalin.crm.predictApply;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.PredictApply;
import com.garlalin.crm.entity.PredictApplyItem;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.predictAdjust.PredictAdjustItem;
import com.garlalin.crm.predictAdjust.PredictAdjustService;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
@RequestMapping("predictApply")
public class PredictApplyController extends BaseController {

	@Autowired
	PredictApplyService service;
	@Autowired
	PredictConfigService predictConfigService;
	@Autowired
	PredictAdjustService predictAdjustService;
	
	/**
	 * 我的申请
	 */
	@RequestMapping("/myApplys.do")
	public String myApplys(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			PredictApplyCondition con, Model model) {
		// The current employee is passed with the filters. The condition goes back into the model
		// so the search form shows the values that were entered.
		Page page = this.service.findMyPredictApply(con,
				getCurrentEmployee(), pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "predictApply/myApplys.ftl";
	}
	
	/**
	 * 代理商审批申请
	 */
	@RequestMapping("/customerApplys.do")
	public String customerApplys(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			PredictApplyCondition con, Model model) {
		// Same flow as myApplys, but with the service query for customer applications and its own
		// template.
		Page page = this.service.findCustomerPredictApply(con,
				getCurrentEmployee(), pageno);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		return "predictApply/customerApplys.ftl";
	}

	/**
	 * 填写预测计划申请单和查看申请单
	 * @param id 申请单id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(String id, Model model) {
		PredictApply predictApply=new PredictApply();
		PredictConfig predictConfig=new PredictConfig();
		String pageType="add";
		// Without an id, a blank application and a blank config render the form in "add" mode.
		// With an id, the stored application and its config are loaded, and the page type becomes
		// "edit".
		if(StringUtils.isNotEmpty(id)){//查看申请单(申请单)
			predictApply=service.getPredictApplyById(id);
			predictConfig=service.getPredictConfigById(predictApply.getConfigId());
			pageType="edit";
		}
		model.addAttribute("pageType", pageType);
		model.addAttribute("predictConfig", predictConfig);
		model.addAttribute("predictApply", predictApply);
		// Items are pivoted into one row per applyer and product before serialization, so the page
		// script gets the month map form.
		model.addAttribute("predictApplyItemJson",JSON.toJSONString(toPredictApplyItemDto(predictApply.getPredictApplyItem())));
		return "predictApply/apply.ftl";
	}
	
	/**
	 * 代理商查看我的申请单详细信息
	 * @param id 申请单id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/myApply.do", method = RequestMethod.GET)
	public String myApply(String id, Model model) {
		PredictApply predictApply=new PredictApply();
		PredictConfig predictConfig=new PredictConfig();
		String pageType="add";
		if(StringUtils.isNotEmpty(id)){//查看申请单(申请单)
			predictApply=service.getPredictApplyById(id);
			predictConfig=service.getPredictConfigById(predictApply.getConfigId());
			pageType="edit";
		}
		model.addAttribute("pageType", pageType);
		model.addAttribute("predictConfig", predictConfig);
		model.addAttribute("predictApply", predictApply);
		List<PredictApplyItemDto> predictApplyItemDtos = toPredictApplyItemDto(predictApply
				.getPredictApplyItem());
		// 查看已有申请单时统计月均发货量
		if (StringUtils.isNotEmpty(id)) {
			service.setMonthAverage(predictApplyItemDtos);
		}
		model.addAttribute("predictApplyItemJson",JSON.toJSONString(predictApplyItemDtos));
		return "predictApply/myApply.ftl";
	}
	
	/**
	 * Groups month rows by the key applyerId|productId. The first row for a key is copied into a
	 * new DTO, and each row then adds its month and quantity to that DTO's map. For example, rows
	 * (A,P1,M1,5.0) and (A,P1,M2,7.0) give one DTO with {M1:"5.0", M2:"7.0"}. A repeated month for
	 * the same key overwrites the earlier quantity. The result order follows the HashMap, so it is
	 * not stable.
	 */
	public List<PredictApplyItemDto> toPredictApplyItemDto(List<PredictApplyItem> predictApplyItems){
		Map<String,PredictApplyItemDto> itemDtoMap=new HashMap<String,PredictApplyItemDto>();
		for(PredictApplyItem item:predictApplyItems){
			PredictApplyItemDto itemDto= itemDtoMap.get(item.getApplyerId()+"|"+item.getProductId());
			if(itemDto == null){
				itemDto=new PredictApplyItemDto();
				Beans.copy(itemDto, item);
				itemDtoMap.put(itemDto.getApplyerId()+"|"+itemDto.getProductId(), itemDto);
			}			
			Map<String, String> predictMonths=itemDto.getPredictMonths();
			// The quantity is kept as a string, such as "5.0" from Double.toString.
			// toPredictApplyItems parses it back with Double.parseDouble.
			predictMonths.put(item.getPredictMonth(),Double.toString(item.getQuantity()));
		}
		return new ArrayList<PredictApplyItemDto>(itemDtoMap.values());
	}

	/**
	 * 选择预测计划
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/selectPredictConfig.do", method = RequestMethod.GET)
	public String selectPredictConfigView(Model model) {
		return "predictApply/selectPredictConfigs.ftl";
	}

	/**
	 * The mapping only matches requests whose Accept header fits the listed media types. The
	 * config list comes back as the response body for the current employee.
	 */
	@RequestMapping(value = "/selectPredictConfigDatas.do", method = RequestMethod.GET, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public List<PredictConfig> selectPredictConfigDatas(@ModelAttribute("prductCondition") PredictConfigCondition con, Model model) {
		Employee me = this.getCurrentEmployee();
		return service.getSelectPredictConfig(con, me);
	}

	/**
	 * 获取 申请单表头  和   申请单明细
	 * @param con
	 * @return
	 */
	@RequestMapping("/getPredictApplyItem.do")
	@ResponseBody
	public Page getPredictApplyItem(PredictApplyItemCondition con) {
		// Passing Page.class asks the service for a paged result. The export and import call the
		// same method with List.class to get the full unpaged list.
		Page page = service.getPredictApplyItemByPredictConfig(con,getCurrentEmployee(),Page.class);
		return page;
	}

	/**
	 * 预测计划申请单提交
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody PredictApplyCondition predictApplyCon, Model model) {
		// @Valid checks the request body before this runs. The config id comes from the body, not
		// from the items.
		saveOrUpdatePredictApplys(predictApplyCon.getConfigId(),predictApplyCon.getPredictApplyItems());
		return this.getSuccessResult(null);
	}

	/**
	 * The order matters: DTOs are flattened into month rows, then the rows are grouped per
	 * applyer, and only then saved. The service receives the applications and the config id
	 * separately.
	 */
	protected void saveOrUpdatePredictApplys(String predictConfigId,List<PredictApplyItemDto> PredictApplyItemDtos) {

		List<PredictApplyItem> predictApplyItems = toPredictApplyItems(PredictApplyItemDtos);
		
		List<PredictApply> predictApply = toPredictApply(predictApplyItems);

		service.saveOrUpdatePredictApplys(predictConfigId, predictApply, getCurrentEmployee());
	}
	
	/**
	 * Builds one PredictApply per distinct applyerId, setting only its applyerId and items. Rows
	 * with a null applyerId all land in one application, because HashMap allows a null key.
	 */
	protected List<PredictApply> toPredictApply(List<PredictApplyItem> predictApplyItems){
		Map<String,PredictApply> customerPredictApply =new HashMap<String, PredictApply>();
		for(PredictApplyItem predictApplyItem:predictApplyItems){
			PredictApply apply = customerPredictApply.get(predictApplyItem.getApplyerId());
			if(apply ==null){
				apply = new PredictApply();
				apply.setApplyerId(predictApplyItem.getApplyerId());
				customerPredictApply.put(predictApplyItem.getApplyerId(),apply);
			}
			// Relies on a new PredictApply returning a non-null item list that can be added to.
			apply.getPredictApplyItem().add(predictApplyItem);
		}
		List<PredictApply> predictApplys=new ArrayList<PredictApply>(customerPredictApply.values());
		return predictApplys;
	}

	/**
	 * Expands each DTO into one item per key of its month map. For example, {M1:"", M2:"3"} gives
	 * two items, with quantities 0.0 and 3.0. A value that is not numeric throws
	 * NumberFormatException.
	 */
	protected List<PredictApplyItem> toPredictApplyItems(List<PredictApplyItemDto> predictApplyItemDtos){
		List<PredictApplyItem> predictApplyItems=new ArrayList<PredictApplyItem>();
		for(PredictApplyItemDto predictApplyItemDto:predictApplyItemDtos){
			Map<String,String> predictMonths =predictApplyItemDto.getPredictMonths();
			for(String month:predictMonths.keySet()){
				PredictApplyItem predictApplyItem = new PredictApplyItem();
				// The shared fields are copied first, so the month and quantity set next replace
				// whatever the copy brought over.
				Beans.copy(predictApplyItem, predictApplyItemDto);
				predictApplyItem.setPredictMonth(month);
				String quantity=predictMonths.get(month);
				if(StringUtils.isEmpty(quantity)){
					quantity = "0";
				}
				predictApplyItem.setQuantity(Double.parseDouble(quantity));
				predictApplyItems.add(predictApplyItem);
			}
		}
		return predictApplyItems;
	}

	/**
	 * 查看代理商的申请单
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(String id, Model model) {
		PredictApply predictApply=service.getPredictApplyById(id);
		PredictConfig predictConfig=service.getPredictConfigById(predictApply.getConfigId());
		
		model.addAttribute("predictConfig", predictConfig);
		model.addAttribute("predictApply", predictApply);
		List<PredictApplyItemDto> predictApplyItemDtos = toPredictApplyItemDto(predictApply.getPredictApplyItem());
		// Unlike audit, this view always computes the monthly averages.
		service.setMonthAverage(predictApplyItemDtos);
		model.addAttribute("predictApplyItemJson",JSON.toJSONString(predictApplyItemDtos));
		return "predictApply/view.ftl";
	}

	/**
	 * 审批申请单页面
	 * @param id 申请单id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/audit.do", method = RequestMethod.GET)
	public String audit(String id, Model model) {
		PredictApply predictApply=service.getPredictApplyById(id);
		PredictConfig predictConfig=service.getPredictConfigById(predictApply.getConfigId());

		model.addAttribute("predictConfig", predictConfig);
		model.addAttribute("predictApply", predictApply);
		model.addAttribute("predictApplyItemJson",JSON.toJSONString(toPredictApplyItemDto(predictApply.getPredictApplyItem())));
		return "predictApply/audit.ftl";
	}

	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(String id,String auditOpinion) {
		
		// Only the two approval state values are accepted. Anything else, including a missing
		// parameter, raises AppException "0010" before the service is called.
		if(!Constant.PredictApplyState.approvePass.value.equals(auditOpinion)&&
				!Constant.PredictApplyState.approveNoPass.value.equals(auditOpinion)){
			throw new AppException("0010","请提交正确的审批意见！");
		}
		
		service.approve(id,auditOpinion);
		return this.getSuccessResult(null);
	}
	
	/**
	 * 导出Excel模板
	 */
	@RequestMapping(value = "/exportExcelTemplate.do", method = RequestMethod.GET)
	public void exportExcelTemplate(String configId, Model model,
			HttpServletResponse response) throws Exception {
		
		// excel导出
		PredictConfig predictConfig = service.getPredictConfigById(configId);
		// The config id is the only filter. List.class makes the service return every matching
		// item for the current employee, not a page.
		PredictApplyItemCondition con = new PredictApplyItemCondition();
		con.setConfigId(configId);
		List<PredictApplyItemDto> predictApplyItems = service.getPredictApplyItemByPredictConfig(con, getCurrentEmployee(),List.class);
		
		Employee me=getCurrentEmployee();
		
		// LinkedHashMap keeps insertion order, which becomes the column order: the fixed columns
		// first, then one column per month in the order getMonths returns them.
		Map<String, String> filedNameMap = new LinkedHashMap<String, String>();
		// The required marker on the customer number header is only added when the current
		// employee is an inner person.
		filedNameMap.put("applyerId", "客户编号"+(me.isInnerPerson() ? "(必填)" : ""));
		filedNameMap.put("applyerName", "客户名称");
		filedNameMap.put("productId", "产品编码(必填)");
		filedNameMap.put("productName", "产品名称");
		filedNameMap.put("productType", "产品子类型");
		filedNameMap.put("monthAverage", "月均发货量");
		List<String> months = predictConfigService.getMonths(predictConfig);
		for(String month : months) {
			filedNameMap.put(month, month + "月份");
		}
		
		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		
		for(PredictApplyItemDto predictApplyItem : predictApplyItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("applyerName", predictApplyItem.getApplyerName());
			// The "applyerId" and "productId" columns carry the applyer and product numbers, not
			// the internal ids.
			itemMap.put("applyerId", predictApplyItem.getApplyerNo());
			itemMap.put("productId", predictApplyItem.getProductNo());
			itemMap.put("productName", predictApplyItem.getProductName());
			itemMap.put("productType", predictApplyItem.getProductSubTypeName());
			itemMap.put("monthAverage", predictApplyItem.getMonthAverage());
			Map<String, String> predictMonths = predictApplyItem.getPredictMonths();
			// Any month missing from an item's map gives a null cell.
			for(String month : months) {
				itemMap.put(month, predictMonths.get(month));
			}
			listExcel.add(itemMap);
		}

		// Splits the ordered map into parallel arrays. titles[i] is the header, and pop[i] is the
		// key read from each row map for that same column.
		String[] titles = new String[filedNameMap.size()];
		String[] pop = new String[filedNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : filedNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		String filename = "需求计划申请单明细导入模板-"
				+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS");
		ExcelUtils.exportBigExcel(filename, "申请单明细", titles, listExcel, pop, response);
	}

	/**
	 * Excel错误信息导出
	 * 
	 * @param data
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/excelData.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcelError(String data, HttpServletResponse response)
			throws Exception {

		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

		// data is split on commas, and each piece becomes one row in the single error column. A
		// message that itself contains a comma is therefore split across rows.
		List<String> list = StringUtils.stringToList(data, ",");

		for (String s : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("error", s);
			listMap.add(map);
		}

		String[] titles = {
				"错误信息",

		};
		String[] pop = {
				"error",

		};
		ExcelUtils.exportExcelNew("更多错误信息"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),"错误信息", ".xlsx", titles,
				listMap, pop, response);

	}
	
	
	/**
	 * 导入
	 * 
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	public String intoExcel(String configId, Model model,
			HttpServletRequest request) throws Exception {

		try {
			Employee me = getCurrentEmployee();

			// Files are uploaded under the name "predictApplyItem". Only the first file in the
			// list is read below.
			List<IUploadFile> filelist = uploadFile(request,
					"predictApplyItem");
			String url = "";
			// 如果文件为空根据 filelist 长度 =0 判断
			if (filelist.size() <= 0) {
				model.addAttribute("rtn", JSON.toJSONString(this
						.getErrorResult(" 请上传Excel文件")));
				return "common/iframeRtn.ftl";

			}

			url = filelist.get(0).getRealPath();// 文件位置服务器

			// The list starts empty and is passed to validationExcelData. Whatever it holds
			// afterwards is what gets saved at the end.
			List<PredictApplyItemDto> predictApplyItemDtos = new ArrayList<PredictApplyItemDto>();
			
			PredictApplyItemCondition con = new PredictApplyItemCondition();
			con.setConfigId(configId);
			
			// The existing items for this config and employee are fetched so validation can check
			// against them.
			List<PredictApplyItemDto> predictApplyItems = service.getPredictApplyItemByPredictConfig(con, getCurrentEmployee(),List.class);
			
			
			List<Map<String, Object>> excelDatas = new ArrayList<Map<String, Object>>();

			// The format check is a substring test for ".xlsx" on the stored path. It runs after
			// the items query.
			if (!url.contains(".xlsx")) {
				model.addAttribute("rtn", JSON
						.toJSONString(getErrorResult(" 请选择2007版或以上版本格式的Excel文件")));
				return "common/iframeRtn.ftl";
			}

			excelDatas = service.readSheetByExcel(url);
			
			if (Beans.isEmpty(excelDatas)) {
				model.addAttribute("rtn", JSON
						.toJSONString(getErrorResult(" 对不起您选择的文件有误，请重新选择文件导入！")));
				return "common/iframeRtn.ftl";
			}

			// When validation returns messages, code "-1" and the messages are sent inside a
			// success result, and nothing is saved.
			List<AdjustStockUtil> msglist = service.validationExcelData(excelDatas,predictApplyItemDtos,predictApplyItems,me);

			if (msglist.size() > 0) {

				Map<String, Object> rtn = new HashMap<String, Object>();
				rtn.put("code", "-1");
				rtn.put("data", msglist);
				model.addAttribute("rtn", JSON.toJSONString(this
						.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}

			if (StringUtils.isNull(msglist)) {

				model.addAttribute("rtn", JSON.toJSONString(this
						.getErrorResult(filelist.get(0).getName()
								+ " 该文件没有数据，请检查文件")));
				return "common/iframeRtn.ftl";
			}
			
			// Saving is only reached when validation produced no messages. It uses the same path
			// as the JSON submission.
			this.saveOrUpdatePredictApplys(configId, predictApplyItemDtos);
			

			Map<String, Object> rtn = new HashMap<String, Object>();
			rtn.put("code", "200");
			rtn.put("data", null);
			model.addAttribute("rtn", JSON
					.toJSONString(this.getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";

		} catch (Exception e) {
			e.printStackTrace();
			model.addAttribute("rtn", JSON.toJSONString(this
	 					 				.getErrorResult(" 系统异常，导入失败")));
			return "common/iframeRtn.ftl";

		}

	}

	/**
	 * 导出当前客户维度的数据
	 */
	@RequestMapping(value = "/exportExcels.do", method = RequestMethod.GET)
	public void exportExcels(String configId,
			HttpServletResponse response) throws Exception {
		Employee em = this.getCurrentEmployee();
		PredictConfig predictConfig = service.getPredictConfigById(configId);
		// Items are requested at the "customer" dimension for the current employee.
		List<PredictAdjustItem> predictAdjustItems=predictAdjustService.getPredictAdjustItemByPredictConfig(predictConfig,"customer", em);
		
		List<PredictAdjustItem> newPredictAdjustItems=new ArrayList<PredictAdjustItem>();
		for (PredictAdjustItem p : predictAdjustItems) {
			// Keeps only the rows whose partnerId equals the id of the current employee's current
			// partner.
			if(em.getCurrentPartner().getId().equals(p.getPartnerId())){
				newPredictAdjustItems.add(p);
			}
		}
	
		
		Map<String, String> titleNameMap = new LinkedHashMap<String, String>();
		titleNameMap.put("bigArea", "大区");
		titleNameMap.put("area","区域");
		titleNameMap.put("partnerNo", "经销商编码");
		titleNameMap.put("partnerName","经销商名称");
		titleNameMap.put("productEasNo", "产品编码(长编码)");
		titleNameMap.put("productNo", "产品编码(短编码)");
		titleNameMap.put("productName", "产品名称");
		titleNameMap.put("productPrice", "产品价格");
		titleNameMap.put("productUnit", "剂型");
		titleNameMap.put("productSubTypeName", "产品子类型");
		titleNameMap.put("monthAverage", "月均发货量");
		List<String> months=predictConfigService.getMonths(predictConfig);
		
		// Two separate loops put every final-quantity column before every customer-forecast
		// column. For example, months M1 and M2 give M1_finality, M2_finality, M1_customer,
		// M2_customer.
		for (String month : months) {
			titleNameMap.put(month+"_finality", month + "月份（最终量）");
		}
		
		for (String month : months) {
			titleNameMap.put(month+"_customer", month + "月份（客户预测值）");
		}
		

		List<Map<String, Object>> listExcel = new ArrayList<Map<String, Object>>();
		
		for(PredictAdjustItem predictAdjustItem : newPredictAdjustItems) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("bigArea", predictAdjustItem.getPartnerBigAreaName());
			itemMap.put("area", predictAdjustItem.getPartnerAreaName());
			
			
			itemMap.put("partnerNo", predictAdjustItem.getPartnerNo());
			itemMap.put("partnerName", predictAdjustItem.getPartnerName());
			itemMap.put("productEasNo", predictAdjustItem.getProductEasNo());
			itemMap.put("productNo", predictAdjustItem.getProductNo());
			itemMap.put("productName", predictAdjustItem.getProductName());
			
			itemMap.put("productPrice", predictAdjustItem.getProductPrice());
			itemMap.put("productUnit", predictAdjustItem.getProductUnit());
			
			itemMap.put("productSubTypeName", predictAdjustItem.getProductSubTypeName());
			itemMap.put("monthAverage", predictAdjustItem.getMonthAverage());
			
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			// Iterates the item's own month keys rather than the config's months. Each month's
			// inner map supplies the "finality" and "customer" values.
			for(String month : monthsQuantity.keySet()) {
				Map<String, Double> quantitys = monthsQuantity.get(month);
				itemMap.put(month+"_finality", quantitys.get("finality"));
				itemMap.put(month+"_customer", quantitys.get("customer"));
			}
			listExcel.add(itemMap);
		}

		// Splits the map into parallel title and key arrays, in the same way as
		// exportExcelTemplate.
		String[] titles = new String[titleNameMap.size()];
		String[] pop = new String[titleNameMap.size()];
		int i = 0;
		for (Map.Entry<String, String> e : titleNameMap.entrySet()) {
			titles[i] = e.getValue();
			pop[i] = e.getKey();
			i++;
		}
		
		String filename = "需求预测计划(客户维度)"
				+ "-"
				+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS");
		ExcelUtils.exportExcelNew(filename,"需求预测计划(客户维度)", ".xlsx", titles, listExcel, pop, response);
	}

	
}
