/*
 * Serves the price-adjustment pages under /priceAdjust: creating an adjustment from an uploaded
 * Excel sheet (add.do) or from a JSON body (save.do), plus edit, paged list, delete and a detail
 * query. Each create and edit path first asks PriceAdjustService.validateName whether the name is
 * already used within the current employee's partner, then applies fillInitData and the partner id
 * to the master before saving. The Excel path goes add_post → getFileReadyExcel → validateExcel,
 * which fills a detail list and a message list that add_post inspects afterwards. ClientService
 * and ProductService resolve the customer and product codes found in each sheet row.
 */
package com.garlalin.crm.priceAdjust;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.PriceAdjust;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/priceAdjust")
public class PriceAdjustController extends BaseController {

	@Autowired
	PriceAdjustService priceadjustservice;
	
	@Autowired
	ClientService clientService;
	
	@Autowired
	ProductService productService;
	
	
	
	
	@RequestMapping(value="/add.do",method = RequestMethod.GET)
	public String add_get(Model  model, HttpServletRequest request){
		
		PriceAdjust priceAdjust = new PriceAdjust(); 
		// The detail list of a fresh PriceAdjust is handed to the template as a JSON string, so
		// the form's script can build its detail table from it.
		model.addAttribute("detail",JSON.toJSONString(priceAdjust.getPrAdjdetailList()));
		model.addAttribute("master", priceAdjust);
		
		model.addAttribute("date",DateUtils.now());
		return "priceadjust/add.ftl";
	}
	
	@RequestMapping(value = "/add.do" , method = RequestMethod.POST, headers="Accept=application/json,application/xml")
	public String add_post(@ModelAttribute("priceadjust") PriceAdjust priceadjust, BindingResult errors,HttpServletResponse response,Model model, HttpServletRequest request) throws Exception{
		
		
		Employee e = getCurrentEmployee();
		List<PrAdjdetail> list = new ArrayList<PrAdjdetail>();
		// list is an out-parameter: getFileReadyExcel fills it with the parsed details and returns
		// the per-row error messages separately.
		List<AdjustStockUtil> msglist = getFileReadyExcel(list,request,response);
		String rtn = null;
		
		boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(), null, e.getCurrentPartner().getId());
		
		// The checks run in a fixed order: duplicate name, then no data at all, then row errors.
		// Only the first that fails is reported, and each answer goes through the iframe page as
		// the "rtn" JSON string.
		if(isName){
			rtn= JSON.toJSONString(getErrorResult(priceadjust.getAdjustmentName()+" 该调整量名称在本组织下已经存在，请重新输入！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Both lists are empty when no file was uploaded or the sheet had no rows. That is because
		// readExcelList then stays empty in getFileReadyExcel.
		if(list.size()<= 0&&msglist.size() <= 0){
			rtn = JSON.toJSONString(getErrorResult("该文件没有数据，请检查文件！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Row problems come back as a success result whose payload is the JSON list of messages,
		// so the page must look at the payload to tell them from a real save. Because this returns
		// first, details built from bad rows are never saved.
		if(msglist.size() >0){
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		
		priceadjust.fillInitData(e);
		priceadjust.setSupplierId(e.getCurrentPartner().getId());
	
		for (PrAdjdetail prAdjdetail : list) {
			prAdjdetail.fillInitData(e);
			
		}
		priceadjust.setPrAdjdetailList(list);
		priceadjustservice.save(priceadjust);
		rtn = JSON.toJSONString(getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	/**
	 * Throws AppException "9101" when isApplyer reports that the applyer already has an entry for
	 * this product and start date.
	 */
	public void validateApplyer(String applyerId,String productId,Date startDate){
		
		boolean isExist = priceadjustservice.isApplyer(applyerId,productId,startDate);
		if(isExist){
			throw new AppException("9101");
		}
	}
	/**
	 * 到修改价格调整界面
	 * 
	 * @param id
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id, Model model, HttpServletRequest request) {

		if (id == null || "".equals(id)) {
			return "common/error.ftl";
		}
		Employee em = this.getCurrentEmployee();
		PriceAdjust priceadjust = priceadjustservice.get(id,em);
		
		model.addAttribute("master", priceadjust);
		
		return "priceadjust/edit.ftl";
	}
	
	@RequestMapping(value ="/edit.do",method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody PriceAdjust priceadjust,BindingResult errors, Model model,HttpServletRequest request) {

		if (errors.hasErrors()) {
			model.addAttribute("errors", errors.getFieldErrors());
			StringBuffer err = new StringBuffer();
			for (FieldError msg : errors.getFieldErrors()) {
				err.append(msg.getDefaultMessage());
			}
			return getErrorResult(err.toString());
		}
		
		Employee e = getCurrentEmployee();
		// ValidateName
		boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(), priceadjust.getId(), e.getCurrentPartner().getId());
		if (isName) {
			throw new AppException("3105");
		}
		// delIds is a comma-separated id string. For example, "a,b" calls deletePA("a") and then
		// deletePA("b"), all before update runs.
		if(StringUtils.isNotEmpty(priceadjust.getDelIds())){
			for(String id :priceadjust.getDelIds().split(",")){
				priceadjustservice.deletePA(id);
			}
		}
		
		priceadjust.fillInitData(e);
		priceadjust.setSupplierId(e.getCurrentPartner().getId());
		priceadjustservice.update(priceadjust, e);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value="/list.do" ,method = {RequestMethod.GET,RequestMethod.POST})
	public String list(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,PriceAdjustCondition condition, Model model, HttpServletRequest request){
		
		Employee e = getCurrentEmployee();
		// Binding fills condition from the request first, so these setters override any supplier
		// or user values sent by the client and limit the list to the current partner and user.
		condition.setSupplierId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		condition.setEm(this.getCurrentEmployee());
		model.addAttribute("page", priceadjustservice.getList(pageno, condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "priceadjust/list.ftl";
	}

	/**
	 * Deletes by raw id. del.do instead loads the entity with the current employee and deletes
	 * that object.
	 */
	@RequestMapping(value="/delete.do",method=RequestMethod.GET)
	public String delete_get(String id, Model model, HttpServletRequest request){
		
		priceadjustservice.delete(id);
		return "redirect:/priceAdjust/list.do";
	}
  
	public List<AdjustStockUtil> getFileReadyExcel(List<PrAdjdetail> list,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Only the first uploaded file under "adjuststock" is read, and any others are ignored.
		List<IUploadFile> filelist = this.uploadFile(request, "adjuststock");
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		String fileUrl = "";
		if(filelist.size() >0){
			fileUrl = filelist.get(0).getRealPath();
			readExcelList = ExcelHandle.readExcel(fileUrl);
		}
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		
		validateExcel(readExcelList, list,msglist);
		
		
		return msglist;
	}
	
	// First pass checks the required columns; second pass builds the details and checks customer and product codes.
	public void validateExcel(List<List<Object>> readExcelList, List<PrAdjdetail> list,List<AdjustStockUtil> msglist) throws Exception{
		
		// Each row is expected to hold at least ten cells, indexed 0 to 9. Every cell is read with
		// toString, and a shorter row makes get throw IndexOutOfBoundsException.
		String supplierId = this.getCurrentEmployee().getCurrentPartner().getId();
		// j starts at 1 and is incremented before use, so the first list entry is reported as row
		// 2.
		int j = 1;
		for (List<Object> objectslist : readExcelList) {
			j++;
			String message = "在第"+j+"行，";
			boolean is = false;
			if("".equals(objectslist.get(0).toString())||objectslist.get(0).toString()==null){
				message = message + "客户编号不能为空;";
				is= true;
			}
			
			if("".equals(objectslist.get(1).toString())||objectslist.get(1).toString()==null){
				
				message = message + "产品编号不能为空;";
				is= true;
			}
			if("".equals(objectslist.get(8).toString())||objectslist.get(8).toString()==null){
				
				message = message + "开始时间不能为空;";
				is= true;
			}
			// All missing fields of one row go into a single message. For example, the second
			// entry lacking customer code and start date gives "在第3行，客户编号不能为空;开始时间不能为空;".
			if(is){
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
			
		}
		
		// If any row lacks a required field, codes are not looked up at all and list stays empty.
		if(msglist.size() >0){
			return;
		}
		j=1;
		for (List<Object> objectslist : readExcelList) {
			j++;
			PrAdjdetail adju = new PrAdjdetail();
			String message = "在第"+j+"行，";
			boolean is = false;
			// Dates must match MM/dd/yy. For example, "03/15/24" parses to 15 March 2024, and text
			// that does not match throws ParseException out through add_post.
			SimpleDateFormat sdf  = new SimpleDateFormat("MM/dd/yy");
			// Blank optional cells leave the field unset. Number cells go through Long.valueOf or
			// Double.valueOf, which throw NumberFormatException on text such as "abc".
			if(StringUtils.isNotEmpty(objectslist.get(2).toString())){
				adju.setNumberFrom(Long.valueOf(objectslist.get(2).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(3).toString())){
				adju.setNumberTo(Long.valueOf(objectslist.get(3).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(4).toString())){
				adju.setPrice(Double.valueOf(objectslist.get(4).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(5).toString())){
				adju.setDisCount(Double.valueOf(objectslist.get(5).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(6).toString())){
				adju.setMarkUp(Double.valueOf(objectslist.get(6).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(7).toString())){
				adju.setRemark(objectslist.get(7).toString());
			}
			if(StringUtils.isNotEmpty(objectslist.get(8).toString())){
				adju.setStartDate(sdf.parse(objectslist.get(8).toString()));
			}
			if(StringUtils.isNotEmpty(objectslist.get(9).toString())){
				adju.setEndDate(sdf.parse(objectslist.get(9).toString()));
			}
			
			// The customer code is looked up within the current employee's partner, so codes from
			// other partners come back null.
			Customer customer = clientService.getCodeAndSupplier(objectslist.get(0).toString(), supplierId);
			
			if(customer==null){
				
				message = 	message +"客户编号不属于本组织;";
				is = true;
			}else{
				adju.setApplyerId(customer.getApplyerId());
			}
			
			if(customer!=null){
				
				// The product is checked against the customer's applyer id, not the partner, so a
				// product code must belong to the row's customer.
				Product product = productService.getCodeAndProduct(objectslist.get(1).toString() , customer.getApplyerId());
				if(product!=null){
					adju.setProductId(product.getId());
				}else{
					message = 	message +"该产品编号不属于"+objectslist.get(0).toString()+"编号的客户;";
					is = true;
				}
			}
			if(is){
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
			// The detail is added even when the row has errors. add_post discards the list
			// whenever msglist is non-empty.
			list.add(adju);
		}
		
		
		
		if(msglist.size() >0){
			return;
		}
		
		
		
	}
	
/**
 * Adds an entry only when value is null or the empty string, and anything else leaves msglist
 * unchanged.
 */
public void checkShopNumber(List<AdjustStockUtil> msglist,Object value,String message){
	AdjustStockUtil util = new AdjustStockUtil();
	if("".equals(value)||value==null){
		util.setMessage(message);
		msglist.add(util);
	}
	
	
}
	
public void setMessage(List<AdjustStockUtil> msglist,String message){
	AdjustStockUtil util = new AdjustStockUtil();
	util.setMessage(message);
	msglist.add(util);
	
}
/**
 * Groups details by applyer id, keeping each group in input order. For example, rows for A, B, A
 * give {A:[row1,row3], B:[row2]}, and groups already in map are appended to.
 */
public void packageMap(Map<String,List<PrAdjdetail>> map, List<PrAdjdetail> allotRows ){
		
		
		for (PrAdjdetail prAdjdetail : allotRows) {
			List<PrAdjdetail> nslist = map.get(prAdjdetail.getApplyerId());
			if(nslist == null){
				nslist = new ArrayList<PrAdjdetail>();
				map.put(prAdjdetail.getApplyerId(), nslist);
			}
			nslist.add(prAdjdetail);
		}
		
	}


@RequestMapping(value = "/del.do", method = RequestMethod.GET)
public String del(String id, Model model, HttpServletRequest request) {

	Employee e = getCurrentEmployee();
	PriceAdjust pa = priceadjustservice.get(id, e);
	
	priceadjustservice.delete(pa);
	
	return "redirect:/priceAdjust/list.do";
}

@RequestMapping(value = "/getPrAdjdetails.do" ,method = {RequestMethod.GET,RequestMethod.POST}, headers="Accept=application/json,application/xml")
@ResponseBody
public Page getPrAdjdetails(PrAdjdetailCondition con,Model  model) {
	// The current employee is put on the condition before the query, so the service can scope the
	// details to that employee.
	con.setEm(getCurrentEmployee());
	Page page = priceadjustservice.getPrAdjdetails(con);
	return page;
	
}

@RequestMapping(value="/save.do", method=RequestMethod.GET)
public String save_get(Model model, HttpServletRequest request) {
 
	PriceAdjust priceAdjust = new PriceAdjust(); 
	model.addAttribute("detail",JSON.toJSONString(priceAdjust.getPrAdjdetailList()));
	model.addAttribute("master", priceAdjust);
	model.addAttribute("date",DateUtils.now());
	return "priceadjust/save.ftl";
}

/**
 * Same steps as add_post, except that the details come from the JSON body instead of an Excel
 * sheet. Errors are returned as a Result or thrown as AppException instead of going through the
 * iframe page.
 */
@RequestMapping(value="/save.do",method=RequestMethod.POST)
@ResponseBody
public Result save_post(@Valid @RequestBody PriceAdjust priceadjust,BindingResult errors, HttpServletResponse response, Model model, HttpServletRequest request) throws Exception{

	
	// Bean-validation messages are joined with no separator into one error string.
	if (errors.hasErrors()) {
		model.addAttribute("errors", errors.getFieldErrors());
		StringBuffer err = new StringBuffer();
		for (FieldError msg : errors.getFieldErrors()) {
			err.append(msg.getDefaultMessage());
		}
		return getErrorResult(err.toString());
	}
	
	Employee e = getCurrentEmployee();
	boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(), null, e.getCurrentPartner().getId());
	
	if(isName){
		// A duplicate name throws AppException "3105" here, where add_post returns a readable
		// message instead.
		throw new AppException("3105");
	}
	
	List<PrAdjdetail> list = priceadjust.getPrAdjdetailList();
	
	
	priceadjust.fillInitData(e);
	priceadjust.setSupplierId(e.getCurrentPartner().getId());
	
	// Each detail gets fillInitData with the same employee as the master before the whole
	// adjustment is saved.
	for (PrAdjdetail prAdjdetail : list) {
		prAdjdetail.fillInitData(e);
		
	}
	priceadjustservice.save(priceadjust);
	return getSuccessResult(null);
}	
}
