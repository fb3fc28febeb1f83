/*
 * Serves the /allot pages for creating, listing, editing, viewing and deleting allotments, each
 * made of customer/product quota rows. add.do takes an uploaded Excel sheet and runs it through
 * validateEmpty and then validateExcel, whose stages collect row messages into msglist and stop at
 * the first stage that finds any. Nothing is saved while msglist has entries. save.do takes JSON
 * instead and uses validateName and validateOnly, which throw AppException. getQyAllotRows pages
 * the stored rows and attaches each product's packing multiple.
 */
package com.garlalin.crm.allot;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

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
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value="/allot")
public class QyAllotController extends BaseController {

	
	@Autowired
	QyAllotService service;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	ClientService clientService;
	@Autowired
	ProductService productService;
	
	@RequestMapping(value="/add.do", method=RequestMethod.GET)
	public String addGet(Model model,HttpServletRequest request){
		QyAllot allot = new QyAllot();
		model.addAttribute("master",allot);
		return "allot/add.ftl";
	}
	
	/**
	 * The name check runs before the file is read, so a taken name is reported without parsing the
	 * upload. Every outcome is returned as a JSON string through the iframeRtn template rather
	 * than as a response body.
	 */
	@RequestMapping(value="/add.do", method=RequestMethod.POST)
	public String addPost(@ModelAttribute("cxqyallot") QyAllot cxqyallot,
			@RequestParam(value="mediaFile",required=false) MultipartFile file,
			BindingResult errors,
			Model model,HttpServletRequest request,HttpServletResponse response) throws Exception{
		List<QyAllotRow> list = new ArrayList<QyAllotRow>();
		Employee e = getCurrentEmployee();
		String rtn = null;
		boolean isName = service.validateName(cxqyallot.getAllotName(),null,e.getCurrentPartner().getId());
		if(isName) {
			rtn = JSON.toJSONString(this.getErrorResult(cxqyallot.getAllotName()+" 该名称在本组织下已经存在，请换其他名称"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		
		// Fills list as a side effect; the returned messages decide whether that list may be used.
		List<AdjustStockUtil> msglist = getFileReadExcel(list,request);
		if(list.size() <= 0 && msglist.size() <= 0){
			rtn = JSON.toJSONString(this.getErrorResult("该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		
		// Validation messages come back inside a success result whose data is the JSON of msglist,
		// so the page must read the data to tell a rejected import from a saved one.
		if(msglist.size() > 0) {
			rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		
		// The supplier is always taken from the current employee's partner, replacing any
		// submitted value.
		cxqyallot.setSupplierId(e.getCurrentPartner().getId());
		cxqyallot.fillInitData(e);
		cxqyallot.setCxQyAllotRowList(list);
		service.save(cxqyallot,e);
		
		rtn = JSON.toJSONString(this.getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value="/save.do", method=RequestMethod.GET)
	public String savePet(Model model,HttpServletRequest request){
		QyAllot allot = new QyAllot();
		model.addAttribute("master",allot);
		return "allot/save.ftl";
	}
	
	/**
	 * validateName and validateOnly throw on failure, so service.save runs only when the name is
	 * free and no row repeats a stored customer/product pair.
	 */
	@RequestMapping(value="/save.do", method=RequestMethod.POST)
	public @ResponseBody Result savePost(@Valid @RequestBody QyAllot cxqyallot,
			BindingResult errors,
			Model model,
			HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		validateName(cxqyallot.getAllotName(), null, me.getCurrentPartner().getId());
		validateOnly(cxqyallot.getCxQyAllotRowList(),me.getCurrentPartner().getId());
		service.save(cxqyallot, me);
		return this.getSuccessResult(null);
	}
	
	
	/**
	 * Supplier and user ids are overwritten from the current employee, whatever the request sent
	 * for them.
	 */
	@RequestMapping(value="/list.do", method={RequestMethod.GET,RequestMethod.POST})
	public String list(@RequestParam(value="pageno", required=false, defaultValue="1")int pageno,
			Model model,
			HttpServletRequest request,
			QyAllotCondition condition){
		Employee e = getCurrentEmployee();
		condition.setSupplierId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		Page page = service.getList(pageno,condition);
		model.addAttribute("page", page);
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "allot/list.ftl";
	}
	
	@RequestMapping(value="/edit.do", method=RequestMethod.GET)
	public String editGet(String id,Model model) throws Exception{
		if(id == null || "".equals(id))
			return "common/error.ftl";
		QyAllot cxqyallot = service.get(id);
		model.addAttribute("master",cxqyallot);
		return "allot/edit.ftl";
	}
	
	/**
	 * delIds is a comma-separated id list; "a,b" calls deleteRow("a") and then deleteRow("b"), all
	 * before update.
	 */
	@RequestMapping(value="/edit.do", method=RequestMethod.POST)
	public @ResponseBody Result editPost(@Valid @RequestBody QyAllot cxqyallot) throws Exception{
		Employee me = getCurrentEmployee();
		if(StringUtils.isNotEmpty(cxqyallot.getDelIds())){
			for(String id : cxqyallot.getDelIds().split(","))
				service.deleteRow(id);
		}
		service.update(cxqyallot, me);
		return this.getSuccessResult(null);
	}
	
	@RequestMapping(value="/delete.do", method=RequestMethod.GET)
	public String deleteGet(String id) {
		service.delete(id);
		return "redirect:/allot/list.do";
	}
	
	@RequestMapping(value="/look.do", method=RequestMethod.GET)
	public String look(String id,Model model) throws Exception{
		if(id == null || "".equals(id))
			return "common/error.ftl";
		QyAllot cxqyallot = service.get(id);
		model.addAttribute("master",cxqyallot);
		model.addAttribute("JSONString", JSON.toJSONString(cxqyallot.getCxQyAllotRowList()));
		return "allot/look.ftl";
	}
	
	
	
	
	//解析导入的Excel文件的方法
	private List<AdjustStockUtil> getFileReadExcel(List<QyAllotRow> list,HttpServletRequest request) {
		List<IUploadFile> filelist = uploadFile(request,"allot");
		//初始化一个接收集合
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		String fileUrl = "";
		if(filelist.size() > 0) {
			fileUrl = filelist.get(0).getRealPath();
			readExcelList = ExcelHandle.readExcel(fileUrl);
		}
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		validateExcel(readExcelList, list, msglist);
		return msglist;
	}

	//验证数据是否有空值
	public void validateEmpty(List<List<Object>> readExcelList,List<AdjustStockUtil> msglist) {
		int j = 1;
		for(List<Object> objectslist: readExcelList){
			j = j+1;
			String message = "在第"+j+"行，";
			boolean is = false;
			//客户编号不能为空
			if("".equals(objectslist.get(0).toString()) || objectslist.get(0).toString() == null) {
				message += "客户编号不能为空;";
				is = true;
			}
			if("".equals(objectslist.get(1).toString()) || objectslist.get(1).toString() == null) {
				message += "产品编号不能为空;";
				is = true;
			}
			if("".equals(objectslist.get(2).toString()) || objectslist.get(2).toString() == null) {
				message += "限购数量不能为空;";
				is = true;
			} else {
				// The quota must also pass StringUtils.match, otherwise the row gets the
				// must-be-numeric message.
				if(!StringUtils.match(objectslist.get(2).toString())) {
					message += "限购数量必须为数字;";
					is = true;
				}
			}
			
			if(is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
		}
	}
	
	//循环判断是否存在无效数据
	public void validateExcel(List<List<Object>> readExcelList,List<QyAllotRow> list,List<AdjustStockUtil> msglist) {
		Employee em = getCurrentEmployee();
		validateEmpty(readExcelList,msglist);
		//如果单元格有空返回
		if(msglist.size() > 0) {
			return ;
		}
		int j = 1;
		String message = "在第"+j+"行，";
		for(List<Object> objectslist: readExcelList){
			j = j+1;
			message = "在第"+j+"行，";
			QyAllotRow adju = new QyAllotRow();
			boolean is = false;
			// The customer must belong to the current partner, and the product is then looked up
			// under that customer's applyerId, so an unknown customer skips the product check.
			Customer customer = clientService.getCodeAndSupplier(objectslist.get(0).toString(),em.getCurrentPartner().getId());
			if(customer == null) {
				message += "客户编号不属于本组织;";
				is = true;
			} else {
				adju.setApplyerId(customer.getApplyerId());
				Product product = productService.getCodeAndProduct(objectslist.get(1).toString(), customer.getApplyerId());
				if(product != null) {
					adju.setProductId(product.getId());
					adju.setUnits(product.getUnitName());
					adju.setNorms(product.getSpec());
				}else {
					message += "该产品编号不属于"+objectslist.get(0).toString()+"编号的客户;";
					is = true;
				}
			}
			if("".equals(objectslist.get(2).toString())) {
				adju.setQuotaNumber(0.0);
			}else {
				adju.setQuotaNumber(Double.valueOf(objectslist.get(2).toString()));
			}
			if(is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
			list.add(adju);
		}
		if(msglist.size() > 0) {
			return ;
		}
		//判断上传的数据在数据库中是否有重复
		Map<String,String> map = service.getQyAllotRows(em.getCurrentPartner().getId());
		for(List<Object> qyAllotRow : readExcelList) {
			if(map.get(qyAllotRow.get(0).toString()+"_"+qyAllotRow.get(1).toString()) != null) {
				message = ""+qyAllotRow.get(0).toString()+"的"+qyAllotRow.get(1).toString()+"产品在本组织有重复数据！";
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
		}
		if(msglist.size() > 0) {
			return ;
		}
		//验证配货数量是否是产品最小包装数倍数
		List<Object[]> products = productService.getPartnerProducts(em.getCurrentPartner().getId());
		Map<String,Double> productsMap = new HashMap<String,Double>();
		for(Object[] objects : products){
			if(StringUtils.isNotNull(em.getCurrentPartner().getParPartnerId())){
				productsMap.put(((Product)objects[0]).getId(), ((PartnerProduct)objects[1]).getDivideQuantity());
			}else{
				productsMap.put(((Product)objects[0]).getId(), ((Product)objects[0]).getMinUnit());
			}
		}
		// j restarts so numbering matches validateEmpty, since list holds one row per sheet row in
		// the same order.
		j = 1;
		for(QyAllotRow allotRow : list) {
			j = j+ 1;
			allotRow.setMinUnit(productsMap.get(allotRow.getProductId()));
			// A missing or zero multiple skips the check, which also keeps % from being taken by
			// zero.
			if(allotRow.getMinUnit() == null || allotRow.getMinUnit() == 0) {
				continue;
			}
			// Quota 25 with multiple 10 leaves 5 and adds a message; quota 30 leaves 0 and passes.
			if(allotRow.getQuotaNumber() % allotRow.getMinUnit() != 0) {
				message = "第"+j+"行的配货数量必须是产品最小包装数的倍数！";
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
		}
		if(msglist.size() > 0) {
			return ;
		}
		
	}

	//验证数据是否有重复值
	public void validateOnly( List<QyAllotRow> rowList,String partnerId) {
		Map<String,String> map = service.getQyAllotRows(partnerId);
		for(QyAllotRow qyAllotRow : rowList) {
			if(map.get(qyAllotRow.getApplyerNo()+"_"+qyAllotRow.getProductNo()) != null) {
				throw new AppException("0010",qyAllotRow.getApplyerName()+"的"+qyAllotRow.getProductName()+"产品在本组织有重复数据！");
			}
		}
	}
	
	/**
	 * Adds the message only when value is null or "". "".equals(null) is false, so a null value
	 * still reaches the null test.
	 */
	public void checkShopNumber(List<AdjustStockUtil> msglist,Object value,String message){
		AdjustStockUtil util = new AdjustStockUtil();
		if("".equals(value) || value == null) {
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
	 * Groups rows by applyerId, creating each group's list on its first row, and keeps the rows'
	 * original order within each group.
	 */
	public void packageMap(Map<String, List<QyAllotRow>> map, List<QyAllotRow> allotRows) {
		for(QyAllotRow qyAllotRow : allotRows ) {
			List<QyAllotRow> nslist = map.get(qyAllotRow.getApplyerId());
			if( nslist  == null ) {
				nslist = new ArrayList<QyAllotRow>();
				map.put(qyAllotRow.getApplyerId(), nslist);
			}
			nslist.add(qyAllotRow);
		}
	}
	
	
	/**
	 * Throws code 1304 carrying the name when the service reports it taken. The callers here pass
	 * a null id.
	 */
	public void validateName(String name, String id, String partnerId) {
		boolean isName = service.validateName(name,id,partnerId);
		if(isName) {
			throw new AppException("1304",name);
		}
	}
	
	/**
	 * The page is restricted to the caller's user and supplier ids. Each row's minUnit is then set
	 * before the list is put back on the page.
	 */
	@RequestMapping(value = "/getQyAllotRows.do" ,method = {RequestMethod.GET,RequestMethod.POST},headers="Accept=application/json,application/xml")
	public @ResponseBody Page getQyAllotRows( QyAllotRowCondition condition){
		Employee em = this.getCurrentEmployee();
		condition.setUserId(em.getId());
		condition.setSupplierId(em.getCurrentPartner().getId());
		Page page = service.getPageQyAllotRows(condition);
		
		QyAllot qyAllot = service.getQyAllotById(condition.getId());
		List<QyAllotRow> list = new ArrayList<QyAllotRow>();
		List<QyAllotRow> obgs = page.getList();
		for(QyAllotRow q : obgs) {
			// Looks up the PartnerProduct of the allotment's own supplier, not the caller's
			// partner. When none exists, minUnit defaults to 1.
			PartnerProduct p = productService.getPartnerProduct(qyAllot.getSupplierId(), q.getProductId());
			if(StringUtils.isNotNull(p)){
				q.setMinUnit(p.getDivideQuantity());
			}else{
				q.setMinUnit(1d);
			}
			list.add(q);
		}
		page.setList(list);
		return page;
	}
}
