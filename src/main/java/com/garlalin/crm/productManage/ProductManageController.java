/*
 * Spring MVC controller for product maintenance. It lists products, opens blank or loaded product
 * forms, and sends each saved product to an ESB endpoint. Every save is also logged as an update
 * record holding the product as JSON. Export runs the list query without paging, writes an .xls
 * file and streams it back. Bulk upload checks an Excel sheet first, then runs the ESB batch add
 * on a background thread that reports its status in a session map, which showError reads back.
 */
package com.garlalin.crm.productManage;

import com.alibaba.fastjson.JSON;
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
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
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

@Controller
@RequestMapping("/productManage")
public class ProductManageController extends BaseController {
	
	@Autowired
	ProductManageService			service;
	@Autowired
	PersonnelService				personnelService;
	@Autowired
	ProductManageSibelService		productManageSibelService;
	@Autowired
	UpdateRecordService				updateRecordService;
	@Autowired
	ProductTypeService              	productTypeService;
	
	@RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
	                   @ModelAttribute("condition") ProductCondition con, String no, Model model)
	                                                                                             throws Exception {
		
		Employee me = getCurrentEmployee();
		
		Page product = null;
		// Accounts whose current partner has no parent partner query through findPartners. All
		// others query the stock of their own partner, filtered with the Contact loaded for the
		// current employee's id.
		if (me.getCurrentPartner().getParPartnerId() == null) {
			product = service.findPartners(con, pageno, Constant.DEFAULT_ROWS);
		}
		else {
			Contact contact = personnelService.get(me.getId());
			product = service.getProductStock(me.getCurrentPartner().getId(), con, pageno,
					Constant.DEFAULT_ROWS, contact);
		}
		model.addAttribute("page", product);
		// The "no" request parameter is passed to the template unchanged.
		model.addAttribute("no", no);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		
		return "productManage/list.ftl";
	}
	
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add(Model model, HttpServletRequest request) throws Exception {
		Employee e = getCurrentEmployee();
		// The empty Product lets the shared apply.ftl template render a blank form. edit.do fills
		// the same template with a stored product and its id.
		model.addAttribute("pname", e);
		model.addAttribute("product", new Product());
		return "productManage/apply.ftl";
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(String id, Model model) throws Exception {
		Product product = service.findProductById(id);
		model.addAttribute("product", product);
		model.addAttribute("id", id);
		return "productManage/apply.ftl";
	}
	
	@RequestMapping(value = "/look.do", method = RequestMethod.GET)
	public String look(String id, Model model) {
		Product product = service.findProductById(id);
		model.addAttribute("product", product);
		return "productManage/look.ftl";
	}
	
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add(@Valid @RequestBody Product product, Model model,
	                  HttpServletRequest request) {
		
		// The add endpoint is the default. A non-empty id switches to the update endpoint and is
		// also sent as a parameter: an id of "" adds a product, while "42" updates product 42.
		String url = StringUtils.getConfigure("esb_addProduct");
		Map<String, String> param = new HashMap<String, String>();
		if (!StringUtils.isEmpty(product.getId())) {
			param.put("id", product.getId());// ESB方式需要
			url = StringUtils.getConfigure("esb_updateProduct");
		}
		param.put("name", product.getName());
		param.put("code", product.getNo());
		// getEasNo() and getSubTypeName() are trimmed, so both must be non-null or the call throws
		// before anything is sent.
		param.put("outCoding", product.getEasNo().trim());
		param.put("barCode", product.getBarCode());
		param.put("type", product.getTypeName());
		param.put("subType", product.getSubTypeName().trim());
		param.put("price", product.getPrice() + "");
		param.put("unit", product.getUnitName());
		param.put("saleUnit", product.getMinUnit() + "");
		param.put("description", product.getSpec());
		param.put("highlightFlg", product.getHighlightFlag());
		param.put("productFormulations", product.getUseTypeName());
		param.put("valuationFlg", product.getValuationFlag());
		param.put("status", product.getStatusName());
		param.put("extCode", product.getExtCode());
		// esb参数
		param.put("source", "TCBJCRM");
		param.put("organization", StringUtils.getConfigure("esbOrgName"));
		param.put("brandName", product.getBrandName());
		// The id returned by the ESB call becomes the key of the update record below.
		String id = service.addOrUpdateProductToEasBy(url, param);
		// 记录修改记录
		try {
			// The record type comes from the same id check that chose the URL, so an update call
			// is always logged as UPDATE.
			String type = "ADD";
			if (!StringUtils.isEmpty(product.getId())) {
				type = "UPDATE";
			}
			updateRecordService.save(id, type, this.getCurrentEmployee(), "productManage",
					JSON.toJSONString(product), null);
		} catch (Exception e) {
			// A failure while saving the record is only printed, so a completed ESB write still
			// returns success.
			e.printStackTrace();
		}
		return this.getSuccessResult(null);
	}
	
	@RequestMapping(value = "/del.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String del(String id, String status) {
		return "redirect:/productManage/list.do";
	}
	
	@RequestMapping(value = "/viewRecords.do", method = RequestMethod.GET)
	public String viewRecords(String id, Model model) {
		// Records are filtered by the module code "productManage", the same code that apply.do
		// saves with.
		List<UpdateRecord> updateRecords = updateRecordService.getByCodeAndId("productManage",
				id, this.getCurrentEmployee());
		model.addAttribute("updateRecords", updateRecords);
		return "productManage/viewRecords.ftl";
	}
	
	@RequestMapping(value = "/lookUpdateRecord.do", method = RequestMethod.GET)
	public String lookUpdateRecord(String id, Model model) {
		
		UpdateRecord record = updateRecordService.get(id);
		String data = record.getOperationData();
		// operationData holds the JSON snapshot that apply.do wrote, so it parses back into a
		// Product and reuses the look.ftl view.
		Product product = JSON.parseObject(data, Product.class);
		model.addAttribute("product", product);
		return "productManage/look.ftl";
	}
	
	@RequestMapping(value = "/exportExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void exportExcel(@ModelAttribute("condition") ProductCondition con,
	                        HttpServletRequest request, HttpServletResponse response)
	                                                                                 throws Exception {
		
		Employee me = getCurrentEmployee();
		
		Page product = null;
		if (me.getCurrentPartner().getParPartnerId() == null) {
			// Page 1 with Integer.MAX_VALUE rows fetches every match as a single page, using the
			// same branch as list.do.
			product = service.findPartners(con, 1, Integer.MAX_VALUE);
		}
		else {
			Contact contact = personnelService.get(me.getId());
			product = service.getProductStock(me.getCurrentPartner().getId(), con, 1,
					Integer.MAX_VALUE, contact);
		}
		
		// The export directory under the upload path is created on first use.
		File dir = new File(StringUtils.getUploadPath() + "productexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the partner number plus today's date, so partner "A1" gets
		// "A1-yyyyMMdd.xls". A second export on the same day overwrites the first.
		excels(
				product.getList(),
				dir.getPath(),
				me.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd")
						+ ".xls", response);
		
	}
	
	/**
	 * Row 0 holds ten header cells, and each product fills one row from row 1 on, so the vals
	 * array must keep the same order as names. The workbook is written to disk and then
	 * downloaded. Write or download errors are only printed, so the method always returns true.
	 */
	public static boolean excels(List<Product> products, String path, String name,
	                             HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		
		Row row = sheet.createRow(0);
		
		String[] names = new String[] {"品牌", "产品名称", "产品编号", "产品类型", "产品子类型", "零售价",
										"最小包装数", "外围系统产品编号", "创建时间", "状态"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		
		int rowIndex = 1;
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			String[] vals = new String[] {p.getBrandName(), p.getName(), p.getEasNo(),
											p.getTypeName(), p.getSubTypeName(), p.getPrice() + "",
											p.getMinUnit() + "", p.getExtCode(),
											DateUtils.formartDate2(p.getCreateDt(), "yyyy-MM-dd"),
											p.getStatusName()};
			row = sheet.createRow(rowIndex++);
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		
		try {
			// try-with-resources closes the stream before ExcelUtil.download reads the file back.
			// The file is kept after download.
			try (FileOutputStream fout = new FileOutputStream(path + "\\" + name)) {
				wb.write(fout);
			}
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * 跳转到产品新增用ESB批量导入
	 */
	@RequestMapping(value = "/upload.do", method = RequestMethod.GET)
	public String upload() {
		return "productManage/upload.ftl";
	}
	
	/**
	 * 产品新增用ESB批量导入
	 *
	 * @param request
	 * @param model
	 */
	@RequestMapping(value = "/upload.do", method = RequestMethod.POST)
	public String upload(final HttpServletRequest request, Model model) {
		// Only the first uploaded file is read, and any others are ignored.
		List<IUploadFile> fileList = this.uploadFile(request, "productManage");
		String rtn = null;
		List<Map<String, String>> productList = null;
		// 保存文件成功
		if (fileList.size() > 0) {
			IUploadFile file = fileList.get(0);
			// 读取Excel文档中的数据
			productList = service.readExcel(file.getRealPath());
			// 获取所有的产品子类型
			List<ProductType> productSubType = productTypeService.findProductSubType("Product");
			// 验证Excel文档中数据的合法性
			List<String> errorList = service.validateExcel(productList, productSubType);
			// Excel文档中有不合法的数据
			if (errorList.size() > 0) {
				// 在错误信息前加上提示文字，告诉用户不做任何的导入动作，请上传正确的数据
				errorList.add(0, "注：以下数据校验不通过，产品未进行新增。请检查后重新上传");
				// The error list is sent as a JSON string inside a success Result through
				// iframeRtn.ftl, and no batch thread starts, so invalid sheets import nothing.
				rtn = JSON.toJSONString(this.getSuccessResult(JSON.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}
		// If no file was saved, productList stays null and the batch still starts with that
		// serialized value.
		final Map<String, String> param = new HashMap<String, String>();
		param.put("organization", StringUtils.getConfigure("esbOrgName"));
		param.put("jsonStr", JSON.toJSONString(productList));
		// The session is fetched on the request thread, so the background thread holds only the
		// session and not the request.
		final HttpSession session = request.getSession();
		Thread thread = new Thread() {
			public void run() {
				Map<String, Result> productExcelUploadMap = (Map<String, Result>) session
						.getAttribute("productExcelUpload");
				// The status map is created and stored on the first upload of a session, and later
				// uploads add entries to it. LinkedHashMap keeps them in upload order.
				if (Beans.isEmpty(session.getAttribute("productExcelUpload"))) {
					productExcelUploadMap = new LinkedHashMap<String, Result>();
					session.setAttribute("productExcelUpload", productExcelUploadMap);
				}
				// Entries are keyed by time to the second, so two uploads in the same second share
				// one entry and the later one overwrites it.
				String date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				// The entry starts as in-progress and is then replaced by a failure message, the
				// returned error list, or a success message.
				productExcelUploadMap.put(date, getSuccessResult("执行中..."));
				List<String> errorList = new ArrayList<String>();
				try {
					errorList = service.batchAddProduct(param);
				} catch (Exception e) {
					productExcelUploadMap.put(date, getSuccessResult("执行失败!"));
					e.printStackTrace();
					return;
				}
				if (errorList.size() > 0) {
					productExcelUploadMap.put(date, getSuccessResult(errorList));
				} else {
					productExcelUploadMap.put(date, getSuccessResult("执行成功!"));
				}
			};
		};
		// start() returns at once, so the "true:" reply only means the batch was launched; its
		// outcome must be polled through showError.do.
		thread.start();
		rtn = JSON.toJSONString(this.getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 查看执行情况
	 *
	 * @param request
	 * @throws Exception
	 */
	@RequestMapping(value = "/showError.do", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public Result showError(HttpServletRequest request) throws Exception {
		Map<String, Result> productExcelUploadMap = (Map<String, Result>) request.getSession()
				.getAttribute("productExcelUpload");
		// With no uploads in this session, an empty map is returned instead of null.
		if (Beans.isEmpty(productExcelUploadMap)) {
			productExcelUploadMap = new HashMap<String, Result>();
		}
		return this.getSuccessResult(productExcelUploadMap);
	}
	
	
}
