/*
 * Serves the pages where a partner's staff upload and browse product, license and company-rule
 * documents. Each handler reads the current employee and passes queries and writes to
 * DataUploadService. List handlers put a Page and the bound condition into the model and render a
 * Freemarker template. Upload handlers store files through BaseController.uploadFile and answer
 * with a JSON success result rendered by common/iframeRtn.ftl. The type parameter decides which
 * upload template opens, where del redirects, and which title viewMoreList shows. License and
 * criterion uploads are tied to the current partner before saving.
 */
package com.garlalin.crm.dataupload;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/dataupload")
public class DataUploadController extends BaseController {
	
	@Autowired
	private DataUploadService service;
	
	/**
	 *经销商
	 * */
	@RequestMapping(value = "/productList.do",method = {RequestMethod.POST,RequestMethod.GET})
	public String findMyProduct(@RequestParam(value = "pageno", required = false,defaultValue="1")int pageno, @ModelAttribute("condition")DataUploadCondition condition, Model model){
		// getProducts limits products to the current partner's organization; the employee also
		// goes to the template as me.
		Employee me = getCurrentEmployee();
		//我的产品
		Page page=service.getProducts(condition, me, pageno);
		model.addAttribute("me", me);
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "/dataupload/productList.ftl"; 
	}
	@RequestMapping(value = "/toUpload.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String toUpload(DataUploadCondition condtion,HttpServletRequest request, Model model){
		// type picks the template. "product" loads the product named by paramsId, "license" shows
		// the license form, and any other value, including none, falls through to the criterion
		// form.
		String type = request.getParameter("type");
		String paramsId = request.getParameter("paramsId");
		getCurrentEmployee().getCurrentPartner();
		if("product".equals(type)){
			Product product = service.getProduct(paramsId);
			model.addAttribute("product", product);
			return "/dataupload/productUpload.ftl"; 
		}else if("license".equals(type)){
			return "/dataupload/licenseUpload.ftl"; 
		}else{
			return "/dataupload/criterionUpload.ftl"; 
		}
	}
	@RequestMapping(value = "/uploadProduct.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String UploadProduct(DataUpload dataUplad,HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// The files go to uploadFile with the label "product". The bound DataUpload supplies
		// paramsId (the product id) and enclosureType, which saveUpload copies onto each record.
		List<IUploadFile> uploadFilelist = uploadFile(request, "product");
		service.saveUpload(uploadFilelist,dataUplad,me);
		// The success result is serialized with fastjson and rendered through iframeRtn.ftl under
		// the key rtn.
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value = "/viewProduct.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String viewProduct(String type,String canDel,String paramsId, Model model){
		Employee me = getCurrentEmployee();
		// paramsId is the product id here. findUploadProducts returns the files stored under it
		// with the given type, newest first; canDel is only passed on to the template.
		Product product = service.getProduct(paramsId);
		List<DataUpload> productFileList= service.findUploadProducts(type, paramsId);
		model.addAttribute("paramsId",paramsId);
		model.addAttribute("me",me);
		model.addAttribute("canDel",canDel);
		model.addAttribute("productName", product.getName());
		model.addAttribute("fileList", productFileList);
		return "/dataupload/viewProductFiles.ftl";
	}
	/**
	 *团队
	 * */
	@RequestMapping(value = "/licenseList.do",method = {RequestMethod.POST,RequestMethod.GET})
	public String findLicense(@RequestParam(value = "pageno", required = false,defaultValue="1")int pageno, @ModelAttribute("condition")DataUploadCondition condition, Model model){
		Employee me = getCurrentEmployee();
		//证照
		Page page=service.findLicense(condition, me, pageno);
		model.addAttribute("partner",me.getCurrentPartner());
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "/dataupload/licenseList.ftl"; 
	}
	@RequestMapping(value = "/uploadLicense.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String uploadLicense(DataUpload dataUplad,HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// The second argument is "license/" followed directly by the current four-digit year and
		// the partner's no, with no separator between them.
		List<IUploadFile> uploadFilelist = uploadFile(request, "license/" + DateUtils.formartDate(new Date(), "yyyy") + me.getCurrentPartner().getNo());
		// paramsId is set to the partner id here, not taken from the request, so the new records
		// show up in findLicense and viewMoreByType for this partner.
		dataUplad.setParamsId(me.getCurrentPartner().getId());
		dataUplad.setEnclosureValue(me.getCurrentPartner().getParPartnerId());
		service.saveUpload(uploadFilelist, dataUplad, me);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value = "/criterionList.do",method = {RequestMethod.POST,RequestMethod.GET})
	public String findCriterion(@RequestParam(value = "pageno", required = false,defaultValue="1")int pageno, @ModelAttribute("condition")DataUploadCondition condition, Model model){
		Employee me = getCurrentEmployee();
		//营销规章制度
		Page page=service.findCriterion(condition, me, pageno);
		model.addAttribute("partner",me.getCurrentPartner());
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "/dataupload/criterionList.ftl"; 
	}
	@RequestMapping(value = "/uploadCriterion.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String uploadCriterion(DataUpload dataUplad,HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// Same flow as uploadLicense, except the label starts with "criterion/".
		List<IUploadFile> uploadFilelist = uploadFile(request, "criterion/" + DateUtils.formartDate(new Date(), "yyyy") + me.getCurrentPartner().getNo());
		dataUplad.setParamsId(me.getCurrentPartner().getId());
		dataUplad.setEnclosureValue(me.getCurrentPartner().getParPartnerId());
		service.saveUpload(uploadFilelist, dataUplad, me);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(null)));
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value = "/cooperationList.do",method = {RequestMethod.POST,RequestMethod.GET})
	public String findCooperation(@RequestParam(value = "pageno", required = false,defaultValue="1")int pageno, @ModelAttribute("condition")DataUploadCondition condition, Model model){
		Employee me = getCurrentEmployee();
		//合作协议
		Page page=service.findCooperation(condition, me, pageno);
		model.addAttribute("partner",me.getCurrentPartner());
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "/dataupload/cooperationList.ftl"; 
	}
	/**
	 * 删除
	 * */
	@RequestMapping(value = "/del.do",method = {RequestMethod.GET,RequestMethod.POST})
	public String del(HttpServletRequest request,String id,String paramsId,String type,Model model) throws IOException {
		// The record is removed by id alone. type then picks the way back: "product" reopens the
		// product's file view with canDel=1, and any other value, such as "license", redirects to
		// licenseList.do.
		service.deleteFile(id);
		if("product".equals(type)){
			return redirect("/dataupload/viewProduct.do?canDel=1&type=product&paramsId="+paramsId);
		}else{
			return redirect("/dataupload/"+type+"List.do");
		}
	}
	
	@RequestMapping(value = "/viewMorList.do",method = {RequestMethod.POST, RequestMethod.GET})
	public String viewMoreList(@RequestParam(value = "pageno", required = false, defaultValue = "1")   int pageno, @ModelAttribute("condition") DataUploadCondition condition, Model model) {
		Employee me = getCurrentEmployee() ;
		Page page = service.viewMoreByType(condition, me, pageno);
		condition.getType();
		// Only license and criterion get a title; any other type renders with nTitle unset.
		if ("license".equals(condition.getType())) {
			model.addAttribute("nTitle", "证照") ;
		} else if ("criterion".equals(condition.getType())) {
			model.addAttribute("nTitle", "公司制度") ;
		}
		model.addAttribute("partner",me.getCurrentPartner());
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "/dataupload/viewMoreList.ftl" ;
	}

	@RequestMapping(value = "/getViewProduct.do",method = {RequestMethod.POST,RequestMethod.GET})
    public String getViewProduct(String type,String canDel,String paramsId, Model model){
		Employee me = getCurrentEmployee();
		Product product = service.getProduct(paramsId);
		List<DataUpload> productFileList= service.findUploadProducts(type, paramsId);
		model.addAttribute("paramsId",paramsId);
		model.addAttribute("me",me);
		model.addAttribute("canDel",canDel);
		model.addAttribute("productName", product.getName());
		model.addAttribute("fileList", productFileList);
		return "/dataupload/getViewProductFiles.ftl";
	}
	
}
