/*
 * Handles the web pages and actions for managing products: a paged list, the apply/edit form, a
 * read-only view, saving through a remote endpoint, change history, Excel export and batch import
 * from an uploaded Excel file. The list and export actions pick their data source from the current
 * employee's partner: a partner with no parent partner id uses findPartners, and any other partner
 * uses getProductStock. Saving sends a flat string map to a URL taken from configuration. It then
 * stores a JSON snapshot of the submitted product as an update record, which lookUpdateRecord.do
 * later parses back into a Product. Import reads the first uploaded file, validates its rows
 * against the product subtypes and only then calls the batch add.
 */
package com.garlalin.crm.productManage;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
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
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/productManage")
public class ProductManageController extends BaseController {
	@Autowired
	ProductManageService service;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	ProductManageSibelService productManageSibelService;
	@Autowired
	UpdateRecordService updateRecordService;
	@Autowired
	ProductTypeService productTypeService;
	@RequestMapping(value = "list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
					   @ModelAttribute("condition") ProductCondition con, String no, Model model) throws Exception {
		Employee me = getCurrentEmployee();
		 Page product = null;
		// A null parent partner id selects findPartners over all products; otherwise the current
		// partner's stock is loaded, filtered with the employee's contact record from
		// personnelService.
		if(me.getCurrentPartner().getParPartnerId() == null) {
			 product = service.findPartners(con, pageno, Constant.DEFAULT_ROWS);
		}else {
			Contact contact = personnelService.get(me.getId());
			 product = service.getProductStock(me.getCurrentPartner().getId(), con, pageno, Constant.DEFAULT_ROWS,
					contact);
		}



		model.addAttribute("page", product);
		model.addAttribute("no", no);
		model.addAttribute("me", me);
		// The condition goes back into the model so the list view can refill its filter form.
		model.addAttribute("condition", con);
		return "productManage/list.ftl";
	}
	/**
	 * 申请产品
	 */
	@RequestMapping(value = "add.do", method = { RequestMethod.GET })
	public String add(Model model, HttpServletRequest request) throws Exception {
		Employee e=getCurrentEmployee();
		model.addAttribute("pname", e);
		// An empty Product lets the shared apply.ftl form render blank; edit.do fills the same
		// template with a loaded product.
		model.addAttribute("product", new Product());
		return "productManage/apply.ftl";
	}

	/**
	 *编辑
	 */
	@RequestMapping(value = "edit.do", method = { RequestMethod.GET })
	public String edit(String id, Model model) throws Exception {
		Product product = service.findProductById(id);
		model.addAttribute("product", product);
		model.addAttribute("id", id);
		return "productManage/apply.ftl";
	}

	/**
	 * 查看产品
	 */
	@RequestMapping(value = "look.do", method = { RequestMethod.GET })
	public String look(String id, Model model) {
		Product product = service.findProductById(id);
		model.addAttribute("product", product);
		return "productManage/look.ftl";
	}

	/**
	 * 申请保存数据
	 */
	@SuppressWarnings("rawtypes")
	@RequestMapping(value = "apply.do", method = { RequestMethod.POST })
	@ResponseBody
	public Result add(@Valid @RequestBody Product product, Model model, HttpServletRequest request) {
		// The add URL is the default and is replaced by the update URL only when the product
		// already has an id, which is then sent as well.
		String url=ConfigFactory.get().get("esb_addProduct");
		Map<String,String> param= new HashMap<String,String>();
		if(!StringUtils.isEmpty(product.getId())) {
			param.put("id", product.getId());
			url=ConfigFactory.get().get("esb_updateProduct");
		}
		param.put("name", product.getName());
		param.put("code", product.getNo());
		param.put("outCoding", product.getEasNo());
		param.put("barCode", product.getBarCode());
		
		
		param.put("type", product.getTypeName());
		// Needs a non-null subtype name, since trim is called on it before anything is sent.
		param.put("subType", product.getSubTypeName().trim());
		param.put("price", product.getPrice()+"");
		param.put("unit", product.getUnitName());
		param.put("saleUnit", product.getMinUnit()+"");
		
		param.put("description", product.getSpec());
		param.put("highlightFlg", product.getHighlightFlag());
		param.put("productFormulations", product.getUseTypeName());
		param.put("valuationFlg", product.getValuationFlag());
		param.put("status", product.getStatusName());
		// The source is fixed text, while organization and brandName come from the configuration
		// keys esbOrgName and system.
		param.put("source", "TCBJCRM");
		param.put("organization", ConfigFactory.get().get("esbOrgName"));
		param.put("brandName", ConfigFactory.get().get("system"));
		// The id returned by the remote call becomes the key of the change record written below.
		String id=service.addOrUpdateProductToEasBy(url,param);
		// A failure while writing history is only printed, so the response still reports success
		// once the remote save has returned.
		try {
			String type="ADD";
			if(!StringUtils.isEmpty(product.getId())) {
				type="UPDATE";
			}
			// Stores the whole submitted product as JSON under the module code productManage, the
			// same code viewRecords.do filters on.
			updateRecordService.save(id, type, getCurrentEmployee(), "productManage",JSON.toJSONString(product), null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return getSuccessResult(null);
	}

	@RequestMapping(value = "del.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String del(String id, String status) {
		return "redirect:/productManage/list.do";
	}

	/**
	 * 查看变更记录
	 */
	@RequestMapping(value = "viewRecords.do", method = { RequestMethod.GET })
	public String viewRecords(String id, Model model) {
		// Records are looked up by module code and product id, with the current employee also
		// passed to the lookup.
		List<UpdateRecord> updateRecords = updateRecordService.getByCodeAndId("productManage", id,getCurrentEmployee());
		model.addAttribute("updateRecords", updateRecords);
		return "productManage/viewRecords.ftl";
	}

	/**
	 * 查看变更记录
	 */
	@RequestMapping(value = "lookUpdateRecord.do", method = { RequestMethod.GET })
	public String lookUpdateRecord(String id, Model model) {
		UpdateRecord record = updateRecordService.get(id);
		String data = record.getOperationData();
		// Rebuilds the product exactly as it was submitted from its stored JSON snapshot and
		// reuses the normal read-only view.
		Product product=JSON.parseObject(data, Product.class);
		model.addAttribute("product", product);
		return "productManage/look.ftl";
	}

	@RequestMapping(value = "exportExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(@ModelAttribute("condition") ProductCondition con, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Employee me = getCurrentEmployee();
		Page product = null;
		if(me.getCurrentPartner().getParPartnerId() == null) {
			// Page 1 with Integer.MAX_VALUE rows returns every matching product in one page, so
			// the export is not cut to the list's page size.
			product = service.findPartners(con, 1, Integer.MAX_VALUE);
		}else {
			Contact contact = personnelService.get(me.getId());
			product = service.getProductStock(me.getCurrentPartner().getId(), con, 1, Integer.MAX_VALUE, contact);
		}
		// The export folder sits under the configured upload_base_path and is created on first
		// use.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "productexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named from the partner number, a dash, the current date as yyyyMMdd and the
		// .xls extension.
		excels(product.getList(), dir.getPath(), me.getCurrentPartner().getNo() + "-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls",response);
	}

	/**
	 * Builds an .xls workbook with a header row and one row per product, writes it to disk under
	 * path and name, then streams that file to the response through ExcelUtil.download.
	 */
	public static boolean excels(List<Product> products, String path, String name,HttpServletResponse response) {
		@SuppressWarnings("resource")
		HSSFWorkbook wb =new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		// Headers: product name, product number, product type, product subtype, retail price,
		// minimum pack count, creation time.
		String names[] = { "产品名称", "产品编号", "产品类型", "产品子类型", "零售价", "最小包装数","创建时间" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		int rowIndex = 1;
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			// Values follow the header order; the product number column is filled from getEasNo,
			// and the creation date is formatted as yyyy-MM-dd.
			String[] vals = { p.getName(), p.getEasNo(), p.getTypeName(), p.getSubTypeName(), p.getPrice() + "",
					p.getMinUnit() + "",DateUtils.formartDate2(p.getCreateDt(),"yyyy-MM-dd") };
			// Data starts at row 1 because row 0 holds the headers, so the third product lands on
			// row 3.
			row = sheet.createRow(rowIndex++);
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		// Errors while writing or downloading are printed and not rethrown, and the method returns
		// true in either case.
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name,response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@RequestMapping(value = "upload.do", method = { RequestMethod.GET })
	public String upload() {
		return "productManage/upload.ftl";
	}

	@RequestMapping(value = "upload.do", method = { RequestMethod.POST})
	public String upload(HttpServletRequest request,Model model) {
		List<IUploadFile> fileList = uploadFile(request,"productManage");
		String rtn=null;
		List<Map<String,String>> productList=null;
		if(fileList.size()>0) {
			// Only the first uploaded file is read; any others are ignored.
			IUploadFile file=fileList.get(0);
			productList= service.readExcel(file.getRealPath());
			// Validation checks the rows against the subtypes of kind Product.
			List<ProductType> productSubType=productTypeService.findProductSubType("Product");
			List<String> errorList=service.validateExcel(productList,productSubType);
			if(errorList.size()>0) {
				// A notice is put first, saying the rows below failed validation, no products were
				// added, and the file should be checked and uploaded again. The list then goes
				// back as JSON inside a success result, and nothing reaches batchAddProduct.
				errorList.add(0,"注：以下数据校验不通过，产品未进行新增。请检查后重新上传");
				rtn=JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}
		Map<String,String> param= new HashMap<String,String>();
		param.put("organization",  ConfigFactory.get().get("esbOrgName") );
		// All rows are sent in one call as a single JSON string, together with the configured
		// organization.
		param.put("jsonStr", JSON.toJSONString(productList));
		List<String> errorList=service.batchAddProduct(param);
		if(errorList.size()>0) {
			// Errors reported by the batch call come back through the same iframe view as the
			// validation errors.
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList))));
			return "common/iframeRtn.ftl";
		}
		// The message true: marks an import with no errors.
		rtn=JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
}
