/*
 * Spring MVC controller for allotments (QyAllot) whose rows set a quota for how much of a product
 * a dealer, an area or a big area may order. It creates, edits, lists, views, deletes, batch-edits
 * and exports these allotments. Creation and batch edits can read an uploaded Excel sheet, turning
 * rows into QyAllotRow objects plus per-row AdjustStockUtil messages before QyAllotService stores
 * anything. Checks run in a fixed order: name uniqueness, repeats inside the form, clashes with
 * other allotments of the same partner, then quota against purchased and pending amounts.
 * getCompleteQyAllotRow fills those amounts, and list filtering, batch edits and exports reuse it.
 * Changes are logged as QyAllotRecord entries, some pointing at generated Excel files.
 */
package com.garlalin.crm.allot;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRecord;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * Every handler gets the acting employee through getCurrentEmployee from BaseController and scopes
 * lookups and writes to that employee's current partner id.
 */
@Controller
@RequestMapping("/allot")
public class QyAllotController extends BaseController{
	/**
	 * Storage and query layer for allotments, their rows, clash checks and change records;
	 * handlers delegate every read and write to it.
	 */
	@Autowired
	QyAllotService service;
	
	@Autowired
	PersonnelService personnelService;

	/**
	 * Resolves a dealer code within the current partner when dealer-type sheet rows are imported
	 * or batch-edited.
	 */
	@Autowired
	ClientService clientService;
	
	/**
	 * Finds regions by name within the partner; the import code treats a region whose parent id
	 * equals its channel code as a big area, and any other region as an area.
	 */
	@Autowired
	RegionService regionService;

	@Autowired
	ProductService productService;
	
	
	/**
	 * Instance used for product lookup by number; parameters are read through the static
	 * Cache.getParameterMain instead.
	 */
	@Autowired
	Cache cache;

	/**
	 * Renders the upload page with an empty allotment bound as master.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet( Model model,HttpServletRequest request){
		QyAllot allot = new QyAllot();
		model.addAttribute("master", allot);
		return "allot/add.ftl";
	}

	/**
	 * Creates an allotment from an uploaded Excel file. Every outcome is rendered through
	 * common/iframeRtn.ftl with a JSON Result in rtn. Row problems and clashes come back as a
	 * success Result whose payload is a JSON list of messages, while a taken name, an empty file
	 * or a failed cross-allotment check uses an error Result.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public String addPost(@ModelAttribute("cxqyallot") QyAllot cxqyallot,
			@RequestParam(value = "mediaFile", required = false) MultipartFile file,
			BindingResult errors, Model model, HttpServletRequest request,HttpServletResponse response)
			throws Exception {
		Employee e = getCurrentEmployee();
		String rtn = null;
		// The id argument is null, so any allotment already using this name in the partner counts
		// as a clash.
		boolean isName = service.validateName(cxqyallot.getAllotName(),null,e.getCurrentPartner().getId());
		if(isName){
			rtn = JSON.toJSONString(getErrorResult("定量配货名称 ("+cxqyallot.getAllotName()+") 在本组织下已经存在，请换其他名称"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else {
			List<QyAllotRow> list = new ArrayList<QyAllotRow>();
			// Fills list with parsed rows and returns the row errors. validateExcel also appends
			// rows that failed, so list is used only when msglist is empty.
			List<AdjustStockUtil> msglist = getFileReadExcel(list,request,cxqyallot.getAllotType());
			// Nothing parsed and nothing reported means the upload gave no rows to import, which
			// includes the case where no file was sent, since readExcelList then stays empty.
			if(list.size()<=0 && msglist.size()<=0){
				rtn = JSON.toJSONString(getErrorResult("该文件没有数据，请检查文件"));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			else if(msglist.size() > 0){
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}else{
			//执行新增
			cxqyallot.setSupplierId(e.getCurrentPartner().getId());
			// The supplier id is set before fillInitData and the parsed rows are attached after
			// it, so validateOnly below sees the complete allotment.
			cxqyallot.fillInitData(e);
			cxqyallot.setCxQyAllotRowList(list);
			try {
				// Checks the parsed rows against rows of other allotments in the same partner. The
				// AppException carries its text as the first argument, and that text is unwrapped
				// for the iframe response.
				validateOnly(cxqyallot,e.getCurrentPartner().getId());
			} catch (AppException e1) {
				rtn = JSON.toJSONString(getErrorResult(e1.getArgs()[0].toString()));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			// save returns clashing conditions instead of throwing; a non-empty list becomes one
			// message per clash in the success payload.
			List<QyAllotCondition >listCondition =  service.save(cxqyallot,e);
			if(listCondition.size()>0){
				for (QyAllotCondition qyc : listCondition)
				{
					
					// The first non-empty id picks the label: dealer first, then area, then big
					// area. When none is set, both type and name stay empty in the message.
					String type= "";
					String name="";
					if (StringUtils.isNotEmpty(qyc.getApplyerId()))
					{
						type="经销商";
						name=qyc.getApplyerName();
					}
					else if (StringUtils.isNotEmpty(qyc.getAreaId()))
					{
						type="区域";
						name=qyc.getAreaName();
					}
					else if (StringUtils.isNotEmpty(qyc.getBigAreaId()))
					{
						type="大区";
						name=qyc.getBigAreaName();
					}
					// For a dealer clash on product P01 in allotment A, the message names product
					// number P01, allotment A and the dealer's name.
					msglist.add(new AdjustStockUtil("产品编号("+qyc.getProductNo()+")与定量配货("+qyc.getAllotName()+") 中"+type+"("+name+")存在冲突"));
				}
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			}else
				{
				rtn = JSON.toJSONString(getSuccessResult(null));
			}
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
			}
		}
	}
		
	/**
	 * Renders the form-based create page and passes the flag of the QY_ALLOT_MIN_UNIT parameter to
	 * the view; the parameter must exist, because getFlag is called on the result directly.
	 */
	@RequestMapping(value = "/save.do", method = RequestMethod.GET)
	public String savePet( Model model,HttpServletRequest request){
		QyAllot allot = new QyAllot();
		model.addAttribute("master", allot);
		Parameter allotMinUnit = Cache.getParameterMain("QY_ALLOT_MIN_UNIT");
		model.addAttribute("allotMinUnit", allotMinUnit.getFlag());
		return "allot/save.ftl";
	}

	/**
	 * 新增定量配货
	 * @param cxqyallot
	 * @param errors
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/save.do", method = RequestMethod.POST)
	@ResponseBody
	public Result savePost(@Valid @RequestBody QyAllot cxqyallot,
			BindingResult errors, // 绑定错误
			Model model, // 模型数据，渲染到视图
			HttpServletRequest request) throws Exception {
		// Order matters here: the name check, in-form repeats and cross-allotment repeats each
		// throw AppException, so service.save runs only after all of them pass.
		Employee me = getCurrentEmployee();
		validateName(cxqyallot.getAllotName(),null,me.getCurrentPartner().getId());
		validateFormOnly(cxqyallot);
		validateOnly(cxqyallot,me.getCurrentPartner().getId());
		// Clashes returned by save go back as the raw Result payload; unlike addPost, they are not
		// turned into message text.
		List<QyAllotCondition >listCondition =  service.save(cxqyallot,me);
		if(listCondition.size()>0){
			return getSuccessResult(listCondition);
		}else
		return getSuccessResult(null);
	}
	
	/**
	 * Sends error entries returned by the page as an .xlsx download. rtns is a comma-separated
	 * list and type selects the column layout; for any other type nothing is written to the
	 * response.
	 */
	@RequestMapping(value = "/excelRtn.do", method = { RequestMethod.GET,
	RequestMethod.POST })
	public void excelRtn(String rtns,String type,HttpServletResponse response)
	throws Exception {
		List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
		List<String> list = StringUtils.stringToList(rtns, ",");
		// Dealer entries become rows with a single column holding the whole entry.
		if ("applyer".equals(type)){
			for (String string : list) {
				Map<String,String>map = new HashMap<String,String>();
				map.put("no", string);
				listMap.add(map);
			}
			
			String[] titles = new String[] { "定量配货"};
			String[] pop= new String[]{"no"};
			// The file name is a fixed prefix plus the current time formatted by
			// DateUtils.formartDate2.
			ExcelUtils.exportExcelNew("更多报错信息"+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
					"没有分配产品的经销商", ".xlsx", titles, listMap,
					pop, response);
		}
		// Each area entry must split on a full-width colon into at least two parts; for example
		// 'D001：P01' gives p=D001 and no=P01.
		if ("area".equals(type)){
			for (String string : list) {
				Map<String,String>map = new HashMap<String,String>();
				List<String> listinfo = StringUtils.stringToList(string, "：");
				map.put("p", listinfo.get(0));
				map.put("no", listinfo.get(1));
				listMap.add(map);
			}		
			String[] titles = new String[] { "经销商","产品编号"};
			String[] pop= new String[]{"p","no"};
			ExcelUtils.exportExcelNew("更多报错信息"+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
					"没有分配产品的经销商", ".xlsx", titles, listMap,
					pop, response);
		}
		// Big-area entries use the same two-part format and the same columns as area entries.
		if ("bigArea".equals(type)){
			for (String string : list) {
				Map<String,String>map = new HashMap<String,String>();
				List<String> listinfo = StringUtils.stringToList(string, "：");
				map.put("p", listinfo.get(0));
				map.put("no", listinfo.get(1));
				listMap.add(map);
			}			
			String[] titles = new String[] { "经销商","产品编号"};
			String[] pop= new String[]{"p","no"};
			ExcelUtils.exportExcelNew("更多报错信息"+ DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
					"没有分配产品的经销商", ".xlsx", titles, listMap,
					pop, response);
			
		}

	}

	/**
	 * Lists allotments of the current partner for the requested page (default 1). The supplier and
	 * user ids are set from the session, replacing any values bound from the request.
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,//分页
							Model model, HttpServletRequest request,QyAllotCondition condition) { 
		
		Employee e = getCurrentEmployee();
		condition.setSupplierId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());

		model.addAttribute("page", service.getList(pageno,condition));
		model.addAttribute("condition",condition);
		model.addAttribute("date",new Timestamp(new Date().getTime()));
		return "allot/list.ftl"; //视图地址					
	}
	
	
	/**
	 * 修改定量配货
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String editGet(String id,Model model) throws Exception {
		if(id==null || "".equals(id)){return "common/error.ftl";}
		QyAllot cxqyallot = service.get(id);
		model.addAttribute("master", cxqyallot);
		 model.addAttribute("id",id);
		return "allot/edit.ftl";
	}
	
	/**
	 * Read-only view of one allotment; it uses the same id guard as editGet but renders a
	 * different template.
	 */
	@RequestMapping(value = "/lookNew.do", method = RequestMethod.GET)
	public String lookNew(String id,Model model) throws Exception {
		if(id==null || "".equals(id)){return "common/error.ftl";}
		QyAllot cxqyallot = service.get(id);
		model.addAttribute("master", cxqyallot);
		model.addAttribute("id",id);
		return "allot/lookNew.ftl";
	}
	
	/**
	 * Saves an edited allotment. All validation runs before any row deletion, so a rejected edit
	 * leaves the rows in delIds in place.
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPost(@Valid @RequestBody QyAllot cxqyallot)
			throws Exception {
		Employee me = getCurrentEmployee();
		// Loaded before the update so that the stored end date can later decide whether this edit
		// is logged as a start.
		QyAllot beforeCxqyallot = service.get(cxqyallot.getId());
		 
		// Passing the allotment's own id lets it keep its current name.
		validateName(cxqyallot.getAllotName(),cxqyallot.getId(),me.getCurrentPartner().getId());
		validateFormOnly(cxqyallot);
		validateOnly(cxqyallot,me.getCurrentPartner().getId());
		
		// Fills purchased and pending amounts into the submitted rows, then rejects the first row
		// whose quota falls below their sum.
		validate( getCompleteQyAllotRow(cxqyallot,cxqyallot.getCxQyAllotRowList()));
		// delIds is a comma-separated list of row ids; each is deleted separately before update
		// runs.
		if(StringUtils.isNotEmpty(cxqyallot.getDelIds())){
			for(String id:cxqyallot.getDelIds().split(",")){
				service.deleteRow(id);
			}
		}
		
		// Clashes found by update are returned as the payload, and no start record is written in
		// that case.
		List<QyAllotCondition >listCondition =  service.update(cxqyallot,me);
		if(listCondition.size()>0){
			return getSuccessResult(listCondition);
		}
		// Logs UPDATE_TYPE_START only when the stored end date exists and passes compareNew
		// against now, and the new end date is either empty or passes the reversed check; the
		// record gets no file path.
		if(beforeCxqyallot.getEndDate()!=null//结束日期不能为空
				&&DateUtils.compareNew(beforeCxqyallot.getEndDate(), DateUtils.now())//已经生效了，则是启动操作
				&&(cxqyallot.getEndDate()==null||DateUtils.compareNew(DateUtils.now(),beforeCxqyallot.getEndDate()))) {//启用操作日志
			saveOrUpdateRecord(me,cxqyallot.getId(),null,QyAllotRecord.UPDATE_TYPE_START,null);
		}
		return getSuccessResult(null);
	}

	/**
	 * 逻辑删除定量配货
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String deleteGet(String id ) {
		service.delete(id);
		saveOrUpdateRecord(getCurrentEmployee(),id,null,QyAllotRecord.UPDATE_TYPE_OBSOLETE,null);
		return "redirect:/allot/list.do";
	}
	
	/**
	 * 查看定量配货详情
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/look.do", method = RequestMethod.GET)
	public String look(String id,Model model) throws Exception {
		if(id==null || "".equals(id)){return "common/error.ftl";}
		QyAllot cxqyallot = service.get(id);
		model.addAttribute("master", cxqyallot);
		model.addAttribute("JSONString", 
				JSON.toJSONString(cxqyallot.getCxQyAllotRowList()));
		return "allot/look.ftl";
	}

	/**
	 * 上传文件并且读取excel数据
	 * @param request
	 * @return
	 */
	private List<AdjustStockUtil> getFileReadExcel(List<QyAllotRow> list,
			HttpServletRequest request,String allotType) {
		List<IUploadFile> filelist = uploadFile(request, "allot");
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		String fileUrl = "";
		if (filelist.size() > 0) {
			fileUrl = filelist.get(0).getRealPath();
			readExcelList = ExcelHandle.readExcel(fileUrl);
		}
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		//校验readExcelList
		validateExcel(readExcelList, list, msglist,allotType);
		return msglist;

	}
	/**
	 * Checks the first three cells of every row: customer code, product code and quota. The quota
	 * must also pass StringUtils.match. One message per bad row collects every problem found in
	 * that row.
	 */
	@SuppressWarnings("static-access")
	/**
	 * 导入时非空校验
	 * @param readExcelList
	 * @param msglist
	 */
	public void validateEmpty(List<List<Object>> readExcelList,
			List<AdjustStockUtil> msglist) {
		// j is incremented before use, so the first list entry is reported as row 2.
		int j = 1;
		for (List<Object> objectslist : readExcelList) {
			j++;
			String message = "在第" + j + "行，";
			boolean is = false;
			// Every row needs at least three cells, because cells 0, 1 and 2 are read
			// unconditionally.
			if ("".equals(objectslist.get(0).toString()) || objectslist.get(0).toString() == null) {// 客户编号	
				message += "客户编号不能为空;";
				is = true;
			}
			if ("".equals(objectslist.get(1).toString()) || objectslist.get(1).toString() == null) {// 产品编号			
				message += "产品编号不能为空;";
				is = true;
			}
			if("".equals(objectslist.get(2).toString()) || objectslist.get(2).toString() == null){// 限购数量
				message += "限购数量不能为空;";
				is = true;	
			}else
			{
				if (!StringUtils.match(objectslist.get(2).toString())) {
					message += "限购数量必须为数字;";
					is = true;
				}
			}
			if (is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
		}
	}
	
	/**
	 * 新增EXCEL校验
	 * @param readExcelList 
	 * @param msglist 错误信息集合
	 */
	public void validateExcel(List<List<Object>> readExcelList,
								List<QyAllotRow> list, List<AdjustStockUtil> msglist,String allotType) {
		Employee em = getCurrentEmployee();
		validateEmpty(readExcelList, msglist);
		if(msglist.size()>0)
			return;
		// Numbering starts at 2, the same as in validateEmpty, so both stages report matching row
		// numbers.
		int j = 2;
		String message = "";
		for (List<Object> objectslist : readExcelList) {
			message= "在第" + j++ +"行，";
			QyAllotRow adju = new QyAllotRow();
			boolean is = false;
			Customer customer = null;
			Product product = null;
			// For dealers, column 0 must be a customer code of the current partner and column 1 a
			// product assigned to that customer's applyer id. A product check happens only when
			// the customer was found.
			if("applyer".equals(allotType))
			{//经销商
				customer = clientService.getCodeAndSupplier(objectslist
						.get(0).toString(), em.getCurrentPartner()
						.getId());
				if (customer == null) {
					message += "经销商编号 [" + objectslist.get(0).toString()
							+ "] 不属于 [" + em.getCurrentPartner().getOrganization()
							+ "] 组织;";
					is = true;
				} else {
					adju.setApplyerId(customer.getApplyerId());
					product = productService.getCodeAndProduct(
							objectslist.get(1).toString(), customer.getApplyerId());
					if (product != null) {
						adju.setProductId(product.getId());
						adju.setUnits(product.getUnitName());
						adju.setNorms(product.getSpec());
						// The partner product's divide quantity becomes the row's minimum unit.
						// Without a partner product it defaults to 1.0, under which any
						// whole-number quota passes the pack-size check.
						PartnerProduct pp = productService.getPartnerProduct(em.getCurrentPartner().getId(), product.getId());
						if(StringUtils.isNotNull(pp))
							adju.setMinUnit(pp.getDivideQuantity());
						else
							adju.setMinUnit(1.0);
					} else {
						message += "导入类型不匹配,或者产品编号 ["
								+ objectslist.get(1).toString() + "] 未分配给编号为 ["
								+ objectslist.get(0).toString() + "] 的经销商;";
						is = true;
					}
					
				}
			}
			// An area must be a region whose parent id differs from its channel code; finding a
			// big area under that name is reported as a type mismatch.
			if("area".equals(allotType))
			{//地区
				Region region = regionService.getAreaByName(objectslist.get(0).toString(),
						em.getCurrentPartner().getId());
			
			if (Beans.isEmpty(region) ||region.getParentId().equals(region.getChannelCode())) {
				message += "区域 ["
						+ objectslist.get(0).toString() + "] 不存在,或者导入类型不匹配;";
				is = true;
			} else {
				adju.setChannelId(region.getChannelCode());
				adju.setBigAreaId(region.getParentId());
				adju.setAreaId(region.getId());
				
			}
			// Area and big-area rows look the product up by number in the cache rather than per
			// dealer. The lookup also runs when the region failed, so both problems can appear in
			// one message.
			product = cache.getProductByNo(
					objectslist.get(1).toString());
			if (product != null) {
				adju.setProductId(product.getId());
				adju.setUnits(product.getUnitName());
				adju.setNorms(product.getSpec());
			} else {
				message += "产品编号 ["
						+ objectslist.get(1).toString() + "] 不存在;";
				is = true;
			}
			}
			if("bigArea".equals(allotType))
			{//大区
				Region region = regionService.getAreaByName(objectslist.get(0).toString(),
						em.getCurrentPartner().getId());
			
			// Only regions whose parent id equals the channel code count as big areas; the row's
			// big area id is the region's own id, and no area id is set.
			if (Beans.isEmpty(region) ||!region.getParentId().equals(region.getChannelCode())) {
				message += "大区 [" + objectslist.get(0).toString() + "] 不存在,或者导入类型不匹配;";
				is = true;
			} else {
				adju.setChannelId(region.getChannelCode());
				adju.setBigAreaId(region.getId());
				
			}
			product = cache.getProductByNo(
					objectslist.get(1).toString());
			if (product != null) {
				adju.setProductId(product.getId());
				adju.setUnits(product.getUnitName());
				adju.setNorms(product.getSpec());
			} else {
				message += "产品编号 ["
						+ objectslist.get(1).toString() + "] 不存在;";
				is = true;
			}
			}
			
			// A blank quota is stored as 0.0; any other value is parsed with Double.valueOf.
			if ("".equals(objectslist.get(2).toString())) {
				adju.setQuotaNumber(0.0);
			} else
				adju.setQuotaNumber(Double.valueOf(objectslist.get(2)
						.toString()));
			// The pack-size rule covers only dealer rows that passed so far, so product and
			// customer are both set. It applies when QY_ALLOT_MIN_UNIT is missing or its flag is
			// 1, and then only if the customer's flag is Y: PackCtrlFlg for PRODUCT-type items,
			// ZxbzsFlg for any other type.
			if(!is && "applyer".equals(allotType))
			{
				Parameter allotMinUnit = Cache.getParameterMain("QY_ALLOT_MIN_UNIT");
				if(Beans.isEmpty(allotMinUnit)||"1".equals(allotMinUnit.getFlag())){
					if((("PRODUCT".equals(product.getOrderProdType())&&"Y".equals(customer.getPackCtrlFlg())))
							||(!"PRODUCT".equals(product.getOrderProdType())&&"Y".equals(customer.getZxbzsFlg())))
					{
						// For example, quota 25 with minimum unit 6 leaves remainder 1 and is
						// rejected, while quota 24 leaves 0 and passes.
						if(adju.getQuotaNumber()%adju.getMinUnit()!=0){
							message += "限购数量必须是最小包装数的倍数";
							is=true;
						}
						
					}
				}
			}

			if (is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
			// Rows are appended even when they failed; callers read list only when msglist comes
			// back empty.
			list.add(adju);
		}
		if(msglist.size()>0)
			return;
			
		/*******************************************************重复数据判断 开始***************************************************/
	
			Map<String ,QyAllot> map =  service.getQyAllotRows(em.getCurrentPartner().getId());
			for (List<Object> qyAllotRow : readExcelList)
			{
				if(map.get(qyAllotRow.get(0).toString()+"_"+qyAllotRow.get(1).toString())!=null){
					message= qyAllotRow.get(0).toString()+"的"+qyAllotRow.get(1).toString()+"产品在本组织有重复数据！";
					AdjustStockUtil asu = new AdjustStockUtil();
					asu.setMessage(message);
					msglist.add(asu);
				}
			}
		/*******************************************************重复数据判断 结束***************************************************/
		if(msglist.size()>0)
			return;
			
		/*******************************************************最小包装数 开始***********************************************/
			List<Object[]> products = productService.getPartnerProducts(em.getCurrentPartner().getId());
			Map<String ,Double> productsMap = new HashMap<String ,Double>();
			for(Object[] objects :products)
			{
				if(StringUtils.isNotNull(em.getCurrentPartner().getParPartnerId()))
					productsMap.put(((Product)objects[0]).getId(),((PartnerProduct) objects[1]).getDivideQuantity());
				else
					productsMap.put(((Product)objects[0]).getId(),((Product)objects[0]).getMinUnit());
			
			}
		/*******************************************************最小包装数 结束***********************************************/
		if(msglist.size()>0)
			return;
	}
	/**
	 * 校验数据库中的唯一性
	 * @param qyAllot
	 * @param partnerId
	 */
	public void validateOnly(QyAllot qyAllot,String partnerId){
		Date endDate = qyAllot.getEndDate();//如果结束时间为空或者结束时间大于当前时间证明是有唯一性约束的,否则不需要校验
		if(endDate==null || !DateUtils.compareNew(endDate, DateUtils.now()))
		{
			// Map keys are target id plus '_' plus product id, and each value is the allotment
			// that owns the row.
			Map<String ,QyAllot> map =  service.getQyAllotRows(partnerId);
			List<QyAllotRow> qyList = qyAllot.getCxQyAllotRowList();
			
			// Every key is scanned for every row, so the cost grows with the number of submitted
			// rows times the number of existing rows.
			for(QyAllotRow qyAllotRow:qyList){
				Set<String> keySet = map.keySet();
				int count = 0;
				for (String key : keySet) {
					QyAllot qya = map.get(key);
					String vName = "";
					String vId = "";
					
					// The target id depends on the type: area id for area, big area id for
					// bigArea, and dealer id for any other value.
					if("area".equals(qyAllot.getAllotType())){
						vName = qyAllotRow.getAreaName();
						vId = qyAllotRow.getAreaId();
					}else if("bigArea".equals(qyAllot.getAllotType())){
						vName = qyAllotRow.getBigAreaName();
						vId = qyAllotRow.getBigAreaId();
					}else{
						vName = qyAllotRow.getApplyerName();
						vId = qyAllotRow.getApplyerId();					
					}
					
					if(Beans.isNotEmpty(qya)&&(vId+"_"+qyAllotRow.getProductId()).equals(key))
					{
						//此处需要处理修改操作
						if(qya.getId().equals(qyAllot.getId())){
							count++;
							if(count<2){
								continue;//修改时允许存在一条属于自身的数据
							}
						}
						
						//任何情况下报错
						throw new AppException("0010",vName+"的"+qyAllotRow.getProductName()+"产品在("+qya.getAllotName()+")定量配货中，有存在重复数据！");
					}
				}
			}
		}
	}
	/**
	 * 表单数据重复校验
	 * @param qyAllot
	 */
	public void validateFormOnly(QyAllot qyAllot){
		List<QyAllotRow> rowList = qyAllot.getCxQyAllotRowList();
		String error_msg = "";
		Map<String, Integer> count_map = new HashMap<String, Integer>();
		Map<String, String> msg_map = new HashMap<String,String>();
		for(QyAllotRow data:rowList){
			String productId = data.getProductId();
			String productName = data.getProductName();
			String key = "";
			String msg = "";
			if("area".equals(qyAllot.getAllotType())){
				key = data.getAreaId()+"_"+productId;
				msg = data.getAreaName()+"_"+productName;
			}else if("bigArea".equals(qyAllot.getAllotType())){
				key = data.getBigAreaId()+"_"+productId;
				msg = data.getBigAreaName()+"_"+productName;
			}else{
				key = data.getApplyerId()+"_"+productId;
				msg = data.getApplyerName()+"_" + productName;
			}
			// A key seen before has its count raised and its display text recorded; msg_map holds
			// only repeated keys.
			if(count_map.get(key)!=null){
				count_map.put(key, count_map.get(key)+1);
				msg_map.put(key, msg);
			}else{
				count_map.put(key, 1);
			}
			//发现重复即停止
			if(msg_map.size()>0){
				break;
			}
			
		}
		if(msg_map.size()>0){
			Iterator<Map.Entry<String, String>> it = msg_map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				String key_str = entry.getKey();
				int ct_str = count_map.get(key_str);
				String msg_str = entry.getValue();
				error_msg += msg_str + "：重复次数："+ct_str+" ";
			}
			throw new AppException("0010",error_msg);
		}
		
		
	}
	
	/**
	 * 导入验证数据
	 * @param msglist  错误信息集合
	 * @param ages  验证列值信息
	 * @param str  验证错误消息
	 */
	public void checkShopNumber(List<AdjustStockUtil> msglist,Object ages, String str) {
		AdjustStockUtil util = new AdjustStockUtil();
		if ("".equals(ages) || ages == null) {
			util.setMessage(str);
			msglist.add(util);
		}
	}
	/**
	 * Wraps a text in an AdjustStockUtil and appends it to the given list.
	 */
	public void setMessage(List<AdjustStockUtil> msglist,String str)
	{
		AdjustStockUtil util = new AdjustStockUtil();
		util.setMessage(str);
		msglist.add(util);
	}
	/**
	 * Groups rows by applyer id into the given map, creating each list on first use and keeping
	 * the rows' order inside each group.
	 */
	public void packageMap(Map<String, List<QyAllotRow>> map,List<QyAllotRow> allotRows)
	{
		for(QyAllotRow qyAllotRow:allotRows){
			List<QyAllotRow> nslist = map.get(qyAllotRow.getApplyerId());
			if (nslist == null) {
				nslist = new ArrayList<QyAllotRow>();
				map.put(qyAllotRow.getApplyerId(), nslist);
			}
			nslist.add(qyAllotRow);
		}
	}
	//配货名称唯一性校验
	public void validateName(String name,String id,String partnerId){
		boolean isName  = service.validateName(name,id,partnerId);
		if(isName){
			throw new AppException("0010","定量配货("+name+")已经存在");
		}
		
	}
	
	/**
	 * 获取列表信息
	 * @param condition
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="/getQyAllotRows.do",method={RequestMethod.GET,RequestMethod.POST},headers={"Accept=application/json,application/xml"})
	public Page getQyAllotRows(QyAllotRowCondition condition){
		Employee em = this.getCurrentEmployee();
		condition.setUserId(em.getId());
		condition.setSupplierId(em.getCurrentPartner().getId());
		Page page = service.getPageQyAllotRows(condition);
		QyAllot qyAllot = service.getQyAllotById(condition.getId());
		List<QyAllotRow> list = this.getCompleteQyAllotRow(qyAllot,page.getList());
		List<QyAllotRow> list_new = new ArrayList<QyAllotRow>();
	
		for(int i = 0;i<list.size();i++)
		{
			QyAllotRow qyAllotRow= list.get(i);
			String bigAreaName = qyAllotRow.getBigAreaName();
			String areaName = qyAllotRow.getAreaName();
			Double residueNumber = qyAllotRow.getResidueNumber();
			
			if((condition.getBigAreaName()!=null)&&condition.getBigAreaName().trim().length()>0)
			{
				
				try {
					// A name filter matches either the raw value or its ISO-8859-1 bytes re-read
					// as UTF-8, which covers parameters decoded with the wrong charset. A failed
					// conversion drops the row.
					String anotherName=new String (condition.getBigAreaName().getBytes("ISO8859-1"),"utf-8");
					if(!bigAreaName.contains(condition.getBigAreaName().trim())&&!bigAreaName.contains(anotherName.trim())){
			            continue;
			        }
				} catch (UnsupportedEncodingException e) {
					continue;
				}      
			}
			if((condition.getAreaName()!=null)&&condition.getAreaName().trim().length()>0)
			{
				
				try {
					String anotherName=new String (condition.getAreaName().getBytes("ISO8859-1"),"utf-8");
					if(!areaName.contains(condition.getAreaName().trim())&&!areaName.contains(anotherName.trim())){
			            continue;
			        }
				} catch (UnsupportedEncodingException e) {
					continue;
				}              
			}
			if(condition.getResidueNumber()!=null&&condition.getResidueNumber().trim().length()>0)
			{
				try {
					String trim = condition.getResidueNumber().trim();
					double parseDouble = Double.parseDouble(trim);
					// jishuang picks the comparison: day keeps rows whose remaining amount is
					// above the value, xy below it, dy equal to it. Any other jishuang, or a value
					// that does not parse, drops every row. With value 10 and day, remaining 12 is
					// kept and 10 is dropped.
					if("day".equals(condition.getJishuang())){
						if(!(residueNumber.doubleValue()>parseDouble))continue;
					}else if("xy".equals(condition.getJishuang())){
						if(!(residueNumber.doubleValue()<parseDouble))continue;	
					}else if("dy".equals(condition.getJishuang())){
						if(residueNumber.doubleValue()!=parseDouble)continue;
					}else{
						continue;
					}
					
				} catch (Exception e) {
					continue;
				}
			}
			
	
			list_new.add(qyAllotRow);
		}
		// The filtered list replaces the page content.
		page.setList(list_new);
		return page;
	}
	
	/**
	 * 批量修改定量配货
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/batchEdit.do", method = RequestMethod.GET)
	public String batchEdit(String id,String allotType,Model model) {
	
		model.addAttribute("id",id);
		String xls = "allot.xls";
		if("applyer".equals(allotType)){
			xls = "allot.xls";
		}if("area".equals(allotType)){
			xls = "allotArea.xls";
		}if("bigArea".equals(allotType)){
			xls = "allotBigArea.xls";
		}
		model.addAttribute("xls",xls);
		return "allot/batchEdit.ftl";
	}
	
	/**
	 * 批量修改
	 * @param id
	 * @param model
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/batchEdit.do", method = RequestMethod.POST)
	public String batchEdit(String id,Model model,HttpServletRequest request,HttpServletResponse response) {
		
		Employee e = getCurrentEmployee();
		String rtn = null;
		QyAllot qyAllot = service.get(id);
		List<QyAllotCondition > listCondition;
		if(qyAllot==null){
			rtn = JSON.toJSONString(getErrorResult("该批量修改，没有针对的定量配货名称！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// The completed rows carry purchased and pending amounts, which the quota checks in
		// validateExcelByBatchEdit need.
		List<QyAllotRow> qyAllotRows = this.getCompleteQyAllotRow(qyAllot,qyAllot.getCxQyAllotRowList());
		List<QyAllotRow> updateList = new ArrayList<QyAllotRow>();
		List<AdjustStockUtil> msglist = getReadEditExcel(qyAllot.getAllotType(),qyAllotRows,updateList,request);
		if(updateList.size()<=0 && msglist.size()<=0){
			rtn = JSON.toJSONString(getErrorResult("该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else if(msglist.size() > 0){
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else
		{
				// Replaces the row list with only the changed rows, so checkQyAllot looks at just
				// those.
				qyAllot.setCxQyAllotRowList(updateList);
				
				listCondition = service.checkQyAllot(qyAllot,"update");
				
				if(listCondition.size()>0){
					for (QyAllotCondition qyc : listCondition)
					{
						
						String type= "";
						String name="";
						if (StringUtils.isNotEmpty(qyc.getApplyerId()))
						{
							type="经销商";
							name=qyc.getApplyerName();
						}
						else if (StringUtils.isNotEmpty(qyc.getAreaId()))
						{
							type="区域";
							name=qyc.getAreaName();
						}
						else if (StringUtils.isNotEmpty(qyc.getBigAreaId()))
						{
							type="大区";
							name=qyc.getBigAreaName();
						}
						msglist.add(new AdjustStockUtil("产品编号("+qyc.getProductNo()+")与定量配货("+qyc.getAllotName()+") 中"+type+"("+name+")存在冲突"));
					}
					rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
				}else{
					//校验单据
					service.checkQyAllotNumber(qyAllot,e);
					//批量修改
					service.updateAll(updateList);
					//保存日志
					String fileUrl = (String)request.getAttribute("fileUrl");
					saveOrUpdateRecord(e,id,null,QyAllotRecord.UPDATE_TYPE_BATCH,fileUrl);
					rtn = JSON.toJSONString(getSuccessResult(null));
				}
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
		}
	}
	
	/**
	 * Works like getFileReadExcel but stores under allot_batchEdit and keeps the stored path on
	 * the request for the change log.
	 */
	private List<AdjustStockUtil> getReadEditExcel(String allotType, List<QyAllotRow> qyAllotRows,
			List<QyAllotRow> updateList, HttpServletRequest request) {
		List<IUploadFile> filelist = uploadFile(request, "allot_batchEdit");
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		String fileUrl = "";
		if (filelist.size() > 0) {
			fileUrl = filelist.get(0).getRealPath();
			request.setAttribute("fileUrl", fileUrl);
			readExcelList = ExcelHandle.readExcel(fileUrl);
		}
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();		//校验readExcelList
		validateExcelByBatchEdit(allotType,readExcelList, qyAllotRows,updateList, msglist);
		return msglist;
	}

	/**
	 * Matches each sheet row to an existing completed row of the allotment and, when every check
	 * passes, sets the new quota and adds that row to updateList. After the empty check it keeps
	 * going past row errors, so all failing rows are reported.
	 */
	@SuppressWarnings("static-access")
	/**
	 * 修改EXCEL校验
	 * @param readExcelList 
	 * @param qyAllotRows  对比数据
	 * @param msglist  错误信息集合
	 */
	public void validateExcelByBatchEdit(String allotType, List<List<Object>> readExcelList,
			List<QyAllotRow> qyAllotRows,List<QyAllotRow> updateList,List<AdjustStockUtil> msglist) {
		Employee em = getCurrentEmployee();

		validateEmpty(readExcelList, msglist);
		if(msglist.size()>0)
			return;
		int j = 1;
		String message = "";
		List<QyAllotRow> list = new ArrayList<QyAllotRow>();
		for (List<Object> objectslist : readExcelList) {
			j++;
			message = "在第" + j + "行，";
			QyAllotRow adju = null;
			boolean is = false;
			boolean isExistId = false;
			Customer customer = null;
			Product product = null;
			if("applyer".equals(allotType))
			{//经销商
				customer = clientService.getCodeAndSupplier(objectslist
						.get(0).toString(), em.getCurrentPartner()
						.getId());
				if (customer == null) {
					message += "客户编号不属于本组织"+";";
					is = true;
				}
				// The product is looked up only for a known customer, so customer is never null on
				// the lookup.
				if(!is)
				{
					product = productService.getCodeAndProduct(
							objectslist.get(1).toString(), customer.getApplyerId());
					if (product == null) {
						message += "该产品编号不属于"+objectslist.get(0).toString()+"编号的客户,或者导入类型不匹配;";
						is = true;
					}
				}
				if(!is){	
					// Scans all existing rows: isExistId records that the target exists at all,
					// and adju records the row for target and product, so the two messages can
					// tell those cases apart. A later match replaces an earlier one.
					for(QyAllotRow qyAllotRow:qyAllotRows)//对比数据
					{
						if(Beans.isNotEmpty(customer)&&customer.getApplyerId().equals(qyAllotRow.getApplyerId())){
							isExistId=true;
							if(Beans.isNotEmpty(product)&&product.getId().equals(qyAllotRow.getProductId()))
								adju = qyAllotRow;
						}
					}
					if(!isExistId){
						message += "该定量配货名称中不存在对应的经销商"+";";
						is = true;
					}else if(adju==null){
						message += "该定量配货名称中没有存在对应的产品编码"+";";
						is = true;
					}
				}
			}
			// Region and product are looked up before the match; a region that is not found leaves
			// isExistId false and produces the missing-area message.
			if("area".equals(allotType))
			{//地区
				Region region = regionService.getAreaByName(objectslist.get(0).toString(),
						em.getCurrentPartner().getId());
				product = cache.getProductByNo(
						objectslist.get(1).toString());
				
				if(!is){
					for(QyAllotRow qyAllotRow:qyAllotRows)//对比数据
					{
						if(Beans.isNotEmpty(region)&&region.getId().equals(qyAllotRow.getAreaId())){
							isExistId=true;
							if(Beans.isNotEmpty(product)&&product.getId().equals(qyAllotRow.getProductId()))
								adju = qyAllotRow;
						}
					}
					if(!isExistId){
						message += "该定量配货名称中不存在对应的区域"+";";
						is = true;
					}else if(adju==null){
						message += "该定量配货名称中没有存在对应的产品编码"+";";
						is = true;
					}
				}
				
			// These branches run only after a match, which needs both region and product, and they
			// re-apply channel, region ids, product id, unit and spec to the matched row.
			if (!is) {
				if(Beans.isEmpty(region))
				{
					message += "区域 ["
							+ objectslist.get(0).toString() + "] 不存在,或者导入类型不匹配;";
							is = true;
				}
				else {
					adju.setChannelId(region.getChannelCode());
					adju.setBigAreaId(region.getParentId());
					adju.setAreaId(region.getId());
				}
			
				
				if (product != null) {
					adju.setProductId(product.getId());
					adju.setUnits(product.getUnitName());
					adju.setNorms(product.getSpec());
				} else {
					message += "产品编号 ["
							+ objectslist.get(1).toString() + "] 不存在;";
					is = true;
				}
			}
			}
			// Big areas follow the area flow but compare with the rows' big area id and set only
			// the channel and big area id.
			if("bigArea".equals(allotType))
			{//大区
				Region region = regionService.getAreaByName(objectslist.get(0).toString(),
						em.getCurrentPartner().getId());
			product = cache.getProductByNo(
					objectslist.get(1).toString());
			if(!is){
					for(QyAllotRow qyAllotRow:qyAllotRows)//对比数据
					{
						if(Beans.isNotEmpty(region)&&region.getId().equals(qyAllotRow.getBigAreaId())){
							isExistId=true;
							if(Beans.isNotEmpty(product)&&product.getId().equals(qyAllotRow.getProductId()))
								adju = qyAllotRow;
						}
					}
					if(!isExistId){
						message += "该定量配货名称中不存在对应的大区"+";";
						is = true;
					}else if(adju==null){
						message += "该定量配货名称中没有存在对应的产品编码"+";";
						is = true;
					}
				}
			
			if (!is) {
				if(Beans.isEmpty(region))
				{
					message += "大区 ["
							+ objectslist.get(0).toString() + "] 不存在,或者导入类型不匹配;";
							is = true;
				}
				else {
					adju.setChannelId(region.getChannelCode());
					adju.setBigAreaId(region.getId());
				}
			
				
				if (product != null) {
					adju.setProductId(product.getId());
					adju.setUnits(product.getUnitName());
					adju.setNorms(product.getSpec());
				} else {
					message += "产品编号 ["
							+ objectslist.get(1).toString() + "] 不存在;";
					is = true;
				}
			}
			}
			
			// The quota must be at least purchased plus pending. With passProduct 30 and
			// notPassProduct 5, a quota of 34 is rejected and 35 is accepted.
			if (!is && adju != null
					) {
				Double quotaNumber = Double.parseDouble(objectslist.get(2)
						.toString());
				if(quotaNumber<adju.getPassProduct()+adju.getNotPassProduct())
				{
					message += "限购数量不能小于已购数量";
					is = true;
				}
				// Same pack-size rule as validateExcel. It uses the minimum unit that
				// getCompleteQyAllotRow set on the matched row and the customer and product found
				// above.
				if(!is && "applyer".equals(allotType)){
					Parameter allotMinUnit = Cache.getParameterMain("QY_ALLOT_MIN_UNIT");
						if(Beans.isEmpty(allotMinUnit)||"1".equals(allotMinUnit.getFlag())){
						if((("PRODUCT".equals(product.getOrderProdType())&&"Y".equals(customer.getPackCtrlFlg())))
								||(!"PRODUCT".equals(product.getOrderProdType())&&"Y".equals(customer.getZxbzsFlg())))
						{
							if(quotaNumber%adju.getMinUnit()!=0){
								message += "限购数量必须是最小包装数的倍数";
								is=true;
							}
							
						}
					}	
				}
			
				// Only rows that pass every check get the new quota. adju is the same object held
				// in qyAllotRows, so the change also shows there.
				if(!is){
				adju.setQuotaNumber(quotaNumber);
				updateList.add(adju);
				}
				
			}

			if (is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}

		}
	}

	/**
	 * 记录修改日志
	 * @param emp
	 * @param quantifyAllotId
	 * @param qyAllotRecord
	 * @param updateType
	 * @param filePath
	 */
	public void saveOrUpdateRecord(Employee emp,String quantifyAllotId,QyAllotRecord qyAllotRecord,String updateType,String filePath ){
		if(Beans.isEmpty(qyAllotRecord)){
			qyAllotRecord = new QyAllotRecord();
			qyAllotRecord.setCreated(new Date());
			qyAllotRecord.setCreatedBy(emp.getId());
			qyAllotRecord.setQuantifyAllotId(quantifyAllotId);
			qyAllotRecord.setUpdateData(filePath);
			qyAllotRecord.setUpdateType(updateType);
		}else{
			qyAllotRecord.setCreated(new Date());
			qyAllotRecord.setCreatedBy(emp.getId());
		}
		service.saveOrUpdateRecord(qyAllotRecord);
	
	}

	/**
	 * 查看编辑历史
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/viewHistory.do", method = RequestMethod.GET)
	public String viewHistory(String id,Model model){
		//获取数据并返回给页面
		 List<QyAllotRecord> history =  service.getHistoryByQuantifyAllotId(id);
		 model.addAttribute("list", history);
		return "allot/viewHistory.ftl";
	}
	
	/**
	 * 下载历史excel
	 * @param id
	 * @param response
	 */
	@RequestMapping(value = "/downloadHistory.do", method = RequestMethod.GET)
	public void viewHistory(String id,HttpServletResponse response)  throws Exception{
		QyAllotRecord allotRecord = service.getHistoryById(id);
		File file = new File(allotRecord.getUpdateData());
		OutputStream os = response.getOutputStream();
		
        try {
        	// The name is URL-decoded as GBK, then its GBK bytes are carried as ISO-8859-1
        	// characters, so the header holds those bytes unchanged.
        	String fileName = URLDecoder.decode(file.getName(), "gbk");
			fileName = new String(fileName.getBytes("gbk"), "iso8859-1");
			// reset clears buffered content and headers before the download headers are set.
			response.reset();
			response.setHeader("Content-Disposition", "attachment;filename="
					+ fileName);
			response.setHeader("Content-Length", String.valueOf(file.length()));
			response.setContentType("application/octet-stream; charset=utf-8");
        	os.write(FileUtils.readFileToByteArray(file));
            os.flush();
        } finally {
            if (os != null) {
                os.close();
            }
        }
		
	}
	
	/**
	 * 保存或更新生成修改记录excel
	 * @param updateCxqyallot
	 * @param beforeCxqyallot
	 */
	public void saveOrUpdateRecord(QyAllot updateCxqyallot,QyAllot beforeCxqyallot ) throws Exception{
		
		List<QyAllotRow> updateQyAllotRow = updateCxqyallot.getCxQyAllotRowList();
		List<QyAllotRow> beforeQyAllotRow = null;
		if(beforeCxqyallot!=null){
			beforeQyAllotRow = beforeCxqyallot.getCxQyAllotRowList();
		}
		List<QyAllotRow> deleteQyAllotRow = new ArrayList<QyAllotRow>();
		if(beforeQyAllotRow!=null){
			String delIds = updateCxqyallot.getDelIds();
			if(StringUtils.isNotEmpty(delIds)){
				// Deleted rows come from the before-state, so their last stored values are logged.
				for(String id:delIds.split(",")){
					for(QyAllotRow q:beforeQyAllotRow){
						if(q.getId().equals(id))
						{
							deleteQyAllotRow.add(q);
						}
					}
				}
			}
				
			// An explicit iterator allows removing unchanged rows during the scan; matching
			// compares applyer id and product id.
			for(Iterator<QyAllotRow> iterator = updateQyAllotRow.iterator();iterator.hasNext();){
				QyAllotRow q = iterator.next();
				for(QyAllotRow qa:beforeQyAllotRow)
				{
					if(q.getApplyerId().equals(qa.getApplyerId()))
					{
						if(q.getProductId().equals(qa.getProductId()))
						{
							if(q.getQuotaNumber().equals(qa.getQuotaNumber()))
							iterator.remove();
								continue;
						}
					}
				}
				
			}
							
			if(updateQyAllotRow.size()==0&&deleteQyAllotRow.size()==0)
				return;
		}
		// A previous manual record, if any, supplies the workbook file to extend.
		QyAllotRecord qyAllotRecord  = service.getHistoryManual(updateCxqyallot.getId());
	
		
		int index = 0;
		HSSFWorkbook wb = new HSSFWorkbook();
		String name = getCurrentEmployee().getCurrentPartner().getNo()
				+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls";
		HSSFSheet sheet = wb.createSheet(name);
		if(qyAllotRecord!=null)
		{
			FileInputStream fs = new FileInputStream(qyAllotRecord.getUpdateData());
			POIFSFileSystem ps = new POIFSFileSystem(fs);
			wb = new HSSFWorkbook(ps);
			sheet=wb.getSheetAt(0);
			// index is one past the last used row, and rows go to index+i+1. If the last row is 5,
			// the first new row lands at 7, leaving one empty row between batches.
			index = sheet.getLastRowNum()+1;
			fs.close();
		}
		
		String allotType =  updateCxqyallot.getAllotType();
		String[] vals;
		Row row = null;
			/*		customerName  客户名称
					CustomerNo   客户编号
					productName  产品名称
					productNo  产品编号
					units 单位
					norms 规格
					quantifyAllotNumber 限购数量
					updateTime 修改时间
					UpdateBy  修改者
					updateOperation 操作*/
			if(qyAllotRecord==null)
			{
				// Only a new workbook gets a header. The columns depend on allotType, and the
				// dealer layout is used for any other value.
				row = sheet.createRow(0);
				String[] names = {"客户名称","客户编号","产品名称","产品编号","单位","规格","限购数量","修改时间","修改者","操作类型"};
				if ("area".equals(allotType))
					names = new String[]{"大区名称","大区编号","区域名称","区域编号","产品名称","产品编号","单位","规格","限购数量","修改时间","修改者","操作类型"};
				if ("bigArea".equals(allotType))
					names = new String[]{"大区名称","大区编号","产品名称","产品编号","单位","规格","限购数量","修改时间","修改者","操作类型"};
				
				for(int i = 0;i<names.length;i++)
				{

					row.createCell(i).setCellValue(names[i]);
					
				}
			}
			
			// Each value row follows the same column layout as the header for the type.
			for(int i = 0;i<updateQyAllotRow.size();i++)
			{
				row = sheet.createRow(index+i+1);
				QyAllotRow q = updateQyAllotRow.get(i);
				 vals = new String[]{
						q.getApplyerName(),
						q.getApplyerNo(),
						q.getProductName(),
						q.getProductNo(),
						q.getUnits(),
						q.getNorms(),
						q.getQuotaNumber().toString(),
						new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
						getCurrentEmployee().getName(),
						beforeQyAllotRow==null?"新增":"新增或修改"};
				 if ("area".equals(allotType))
				 {
					 vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getAreaName(),
								q.getAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getQuotaNumber().toString(),
								new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
								getCurrentEmployee().getName(),
								beforeQyAllotRow==null?"新增":"新增或修改"};
				 }
				if ("bigArea".equals(allotType))
				 {
					 vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getQuotaNumber().toString(),
								new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
								getCurrentEmployee().getName(),
								beforeQyAllotRow==null?"新增":"新增或修改"};
				 }
				for(int j = 0;j<vals.length;j++){
					row.createCell(j).setCellValue(vals[j]);
				}
			}
			// Deleted rows continue after the updated ones in the same sheet, marked with the
			// delete label.
			index = index+updateQyAllotRow.size();
			for(int i = 0;i<deleteQyAllotRow.size();i++)
			{
				row = sheet.createRow(index+i+1);
				QyAllotRow q = deleteQyAllotRow.get(i);
				 vals = new String[]{
						q.getApplyerName(),
						q.getApplyerNo(),
						q.getProductName(),
						q.getProductNo(),
						q.getUnits(),
						q.getNorms(),
						q.getQuotaNumber().toString(),
						new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
						getCurrentEmployee().getName(),
						"删除"};
				 if ("area".equals(allotType))
				 {
					 vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getAreaName(),
								q.getAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getQuotaNumber().toString(),
								new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
								getCurrentEmployee().getName(),
								"删除"};
				 }
				if ("bigArea".equals(allotType))
				 {
					 vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getQuotaNumber().toString(),
								new DateUtils().formartDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
								getCurrentEmployee().getName(),
								"删除"};
				 }
				for(int j = 0;j<vals.length;j++){
					row.createCell(j).setCellValue(vals[j]);
				}
			}
			File file;
			// Log files live under upload_base_path plus allot_edit, and the folder is created if
			// missing.
			String dir = ConfigFactory.get().get("upload_base_path") + "allot_edit";
			file = new File(dir);
			if(!file.exists())
				file.mkdirs();
			FileOutputStream fout = null;
			// An existing record's file is overwritten in place. Otherwise a new file named
			// partner number, date and .xls is written into the folder.
			if(qyAllotRecord!=null)
			fout = new FileOutputStream(qyAllotRecord.getUpdateData());
			else
			fout = new FileOutputStream(dir+"\\"+name);
			
			
			wb.write(fout);
			fout.close();
			
			// For an existing record, the path argument is ignored, because saveOrUpdateRecord
			// then only refreshes creator and time.
			saveOrUpdateRecord(getCurrentEmployee(), updateCxqyallot.getId(), qyAllotRecord, QyAllotRecord.UPDATE_TYPE_MANUAL, dir+"\\"+name);

	}
	
	/**
	 * 填充定量配货对象已经配货信息，可订和顶用数量
	 * @param qyAllot
	 * @param qyAllotRow
	 */
	public List<QyAllotRow> getCompleteQyAllotRow(QyAllot qyAllot,List<QyAllotRow> qyAllotRow){
		
		 List<QyAllotRow> qyAllotRows = new ArrayList<QyAllotRow>();
		for (QyAllotRow q : qyAllotRow){		
			PartnerProduct p = productService.getPartnerProduct(qyAllot.getSupplierId(), q.getProductId());
			QyAllotCondition qyAllotCondition  = new QyAllotCondition();
			qyAllotCondition.setApplyerId(q.getApplyerId());
			qyAllotCondition.setStartDate(qyAllot.getStartDate());
		    qyAllotCondition.setEndDate(qyAllot.getEndDate());
		    qyAllotCondition.setAllotType(qyAllot.getAllotType());
		    qyAllotCondition.setAreaId(q.getAreaId());
		    qyAllotCondition.setBigAreaId(q.getBigAreaId());
		    List<OrderProduct> products = service.getProducts(qyAllotCondition,true);
			double passProduct = service.getProductsCount(q.getProductId(),products);//已购数量
			q.setPassProduct(passProduct);
		    products = service.getProducts(qyAllotCondition,false);
			double notPassProduct = service.getProductsCount(q.getProductId(),products);//待审核数量
			q.setNotPassProduct(notPassProduct);
			double residueNumber  = q.getQuotaNumber() -(passProduct + notPassProduct); //可订
			q.setResidueNumber(residueNumber);
			// The minimum unit comes from the partner product's divide quantity, defaulting to 1.0
			// when there is none.
			if(StringUtils.isNotNull(p))
				q.setMinUnit(p.getDivideQuantity());
			else
				q.setMinUnit(1.0);
			qyAllotRows.add(q);
		}
		return qyAllotRows;
	}
	
	/****判断添加数据的已购数量+待审核数量是否小于限购数量*/
	private void validate( List<QyAllotRow>  completeQyAllotRow){
		for(QyAllotRow q:completeQyAllotRow){
			if(q.getQuotaNumber()<q.getPassProduct()+q.getNotPassProduct())
			{
				String name = "";
				if(StringUtils.isNotEmpty(q.getApplyerId()))
					name = q.getApplyerName();
				else if(StringUtils.isNotEmpty(q.getAreaId()))
					name = q.getAreaName();
				else if(StringUtils.isNotEmpty(q.getBigAreaId()))
					name = q.getBigAreaName();
					throw new AppException("0010",name+"的"+q.getProductName()+"产品限购数量，不能小于已购数量！");
					
			}
		}
	}
	
	
	/**
	 * 列表导出excel
	 * @param condition
	 * @param allotType
	 * @param response
	 */
	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(QyAllotRowCondition condition,String allotType,HttpServletResponse response){
		condition.setRowsize(Integer.MAX_VALUE);
		List<QyAllotRow> list = this.getQyAllotRows(condition).getList();
			File file;
			String dir = ConfigFactory.get().get("upload_base_path")+ "qyallotrow_excel";
			file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			excels(allotType,list,file.getPath(),getCurrentEmployee().getCurrentPartner().getNo()
					+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls",response);
	}
	
	/**
	 * 定量分配数据导出到本地
	 * @param allotType
	 * @param list
	 * @param path  导出文件存放路径
	 * @param name
	 * @param response
	 * @return
	 */
	public static boolean excels(String allotType,List<QyAllotRow> list,String path,String name,HttpServletResponse response)
	{

			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet(name);
			Row row = sheet.createRow(0);
			/*					customerName  客户名称
					customerNo   客户编号
					productName  产品名称
					productNo  产品编号
					units 单位
					norms 规格
					minUnit  最小包装数
					quotaNumber  限购数量
					passProduct  已购数量
					notPassProduct  待审核数量
					residueNumber 该客户的这个产品对应的经销商的这个 有效期的的可订总量 进行计算 可订
			*/
			 String[] names = new String[]{"大区名称","大区编号","区域名称","区域编号","客户名称","客户编号","产品名称","产品编号","单位","规格",
					  "最小包装数","限购数量","已购数量","待审核数量","可购数量"};

			 if("area".equals(allotType))
			 {
				 names = new String[]{"大区名称","大区编号","区域名称","区域编号","产品名称","产品编号","单位","规格",
						  "最小包装数","限购数量","已购数量","待审核数量","可购数量"}; 
			 }
			if("bigArea".equals(allotType))
			 {
				 names = new String[]{"大区名称","大区编号","产品名称","产品编号","单位","规格",
						  "最小包装数","限购数量","已购数量","待审核数量","可购数量"}; 
			 }
			 
				for(int i = 0;i<names.length;i++)
				{
					row.createCell(i).setCellValue(names[i]);
				}
			
				
				for(int i = 0;i<list.size();i++)
				{
					 row = sheet.createRow(i+1);
					QyAllotRow q = list.get(i);
					
					
					 String[] vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getAreaName(),
								q.getAreaCode(),
								q.getApplyerName(),
								q.getApplyerNo(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getMinUnit().toString(),
								q.getQuotaNumber().toString(),
								q.getPassProduct().toString(),
								q.getNotPassProduct().toString(),
								q.getResidueNumber().toString()};
					 if("area".equals(allotType))
					 {
						vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getAreaName(),
								q.getAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getMinUnit().toString(),
								q.getQuotaNumber().toString(),
								q.getPassProduct().toString(),
								q.getNotPassProduct().toString(),
								q.getResidueNumber().toString()};
					 }
					if("bigArea".equals(allotType))
					 {
						vals = new String[]{
								q.getBigAreaName(),
								q.getBigAreaCode(),
								q.getProductName(),
								q.getProductNo(),
								q.getUnits(),
								q.getNorms(),
								q.getMinUnit().toString(),
								q.getQuotaNumber().toString(),
								q.getPassProduct().toString(),
								q.getNotPassProduct().toString(),
								q.getResidueNumber().toString()};
					 }
					for(int j = 0;j<vals.length;j++){
						row.createCell(j).setCellValue(vals[j]);
					}
				}
			
			
				
			
			FileOutputStream fout;
			try {
				// The workbook is written to path, a backslash and name, and that file is then
				// sent through ExcelUtil.download.
				fout = new FileOutputStream(path+"\\"+name);
				wb.write(fout);
				fout.close();
				ExcelUtil.download(path+"\\"+name, response);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			return true;
	}
}
