/*
 * Spring MVC controller for price adjustments: a named master record owned by the current partner,
 * plus detail rows that tie a customer's applyer and a product to quantity bounds, price,
 * discount, mark-up and a date range. Details reach the service in two ways: as an uploaded Excel
 * sheet, which validateExcel checks in two passes, or as a JSON body from the save and edit forms.
 * Most handlers read the current employee first. Its partner id becomes the supplier id stamped on
 * saved records, goes into the name-uniqueness checks, and is set on the list and export
 * conditions. Listing, detail paging, deletion and an .xls export also go through
 * PriceAdjustService.
 */
package com.garlalin.crm.priceAdjust;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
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
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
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

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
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

/**
 * 调整量管理: 1.上传Excel文件 (客户编号,产品编号,调整起始数量,调整截止数量,调整产品定价,临时扣率,固定加价)
 * 2.手工添加调整量名称及调整内容(调整起始数量,调整截止数量,调整产品定价,临时扣率,固定加价)
 */
@Controller
@RequestMapping("/priceAdjust")
public class PriceAdjustController extends BaseController{

	/**
	 * Service behind every persistence call here: name checks, save, update, get, delete, and the
	 * list, detail and export queries.
	 */
	@Autowired
	PriceAdjustService priceadjustservice;

	/**
	 * Used only by validateExcel, to resolve a customer code within the current supplier.
	 */
	@Autowired
	ClientService clientService;

	/**
	 * Used only by validateExcel, to resolve a product code against the customer's applyer id.
	 */
	@Autowired
	ProductService productService;

	@RequestMapping(value = "/add.do" ,method = RequestMethod.GET)
	public String add_get(Model model,HttpServletRequest request) {
		// A fresh PriceAdjust supplies an empty master and its detail list, which is passed to the
		// template as a JSON string alongside the current date.
		PriceAdjust priceAdjust = new PriceAdjust();
		model.addAttribute("detail", JSON.toJSONString(priceAdjust.getPrAdjdetailList()));
		model.addAttribute("master", priceAdjust);
		model.addAttribute("date", DateUtils.now());
		return "priceadjust/add.ftl";
	}

	@RequestMapping(value = "/add.do",method = RequestMethod.POST,headers={"Accept=application/json,application/xml"})
	public String add_post(@ModelAttribute("priceadjust")PriceAdjust priceadjust,
						   BindingResult errors,
						   HttpServletResponse response,
						   Model model,HttpServletRequest request) throws Exception {
		// The checks run in a fixed order: duplicate name within the partner, then an empty file,
		// then row errors. Each failure renders common/iframeRtn.ftl with a JSON Result in rtn.
		// Row errors come back as a success Result whose payload is the JSON message list, so the
		// caller must inspect the payload, not only the status.
		Employee e = super.getCurrentEmployee();
		String rtn = null;
		List<PrAdjdetail> list = new ArrayList<PrAdjdetail>();
		// The file is parsed before the name check, so list or msglist is already filled even when
		// the name is then rejected.
		List<AdjustStockUtil> msglist = getFileReadyExcel(list, request, response);
		boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(),null, e.getCurrentPartner().getId());
		if (isName) {
			rtn = JSON.toJSONString(getErrorResult(priceadjust.getAdjustmentName()+" 该调整量名称在本组织下已经存在，请重新输入！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Both lists are empty only when no rows were read, for example when no file was uploaded,
		// since every rejected row adds a message.
		if (list.size() <= 0 && msglist.size() <= 0) {
			rtn = JSON.toJSONString(getErrorResult("该文件没有数据，请检查文件！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Audit fields are filled on the master and on each detail only after all rows passed; the
		// supplier id comes from the session, not the form.
		priceadjust.fillInitData(e);
		priceadjust.setSupplierId(e.getCurrentPartner().getId());
		for (PrAdjdetail prAdjdetail : list) {
			prAdjdetail.fillInitData(e);
		}
		priceadjust.setPrAdjdetailList(list);
		this.priceadjustservice.save(priceadjust);
		rtn = JSON.toJSONString(getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

	/*
	 * 调整量申请人验证
	 * @param applyerId
	 * @param productId
	 */
	public void validateApplyer(String applyerId, String productId, Date startDate) {
		  // Throws AppException with code 9101 when the service's isApplyer check returns true for
		  // this applyer, product and start date; it returns nothing and serves only as a guard.
		  boolean isExist=priceadjustservice.isApplyer(applyerId, productId,startDate);
		  if(isExist) throw new AppException("9101");
	}
	/*
	 * 调整量编辑
	 * @param id
	 * @param model
	 * 
	 */
	@RequestMapping(value="/edit.do",method = RequestMethod.GET)
	public String edit_get(String id,Model model,HttpServletRequest request){
		// A missing or empty id goes to the error page without any lookup; the lookup itself is
		// passed the employee.
		if(id !=null && !"".equals(id)){
			Employee em=getCurrentEmployee();
			PriceAdjust priceadjust= this.priceadjustservice.get(id,em);
			model.addAttribute("master", priceadjust);
			return "priceadjust/edit.ftl";
		}else{
			return "common/error.ftl";
		}
	}
	/*
	 * 调整量单信息更新
	 * @param priceadjust
	 * @param model
	 */
	@RequestMapping(value="/edit.do",method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid@RequestBody  PriceAdjust priceadjust, BindingResult errors, Model model,HttpServletRequest request){
		// Bean-validation messages are concatenated without separators into one error Result, and
		// nothing is changed when any field fails.
		if (errors.hasErrors()) {
			model.addAttribute("errors", errors.getFieldErrors());
			StringBuffer err = new StringBuffer();
			for(FieldError msg : errors.getFieldErrors()){
				err.append(msg.getDefaultMessage());
			}
			return getErrorResult(err.toString());
		}
		Employee e = super.getCurrentEmployee();
		// Unlike add and save, which pass null, this passes the record's own id to the name check;
		// a true result aborts with AppException 3105.
		boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(),priceadjust.getId(), e.getCurrentPartner().getId());
		if (isName) {
			throw new AppException("3105");
		}
		// delIds is a comma-separated list of detail ids. Each is deleted only if it appears in
		// the stored record's detail list and that record's supplier is the current partner; other
		// ids are skipped without error.
		if (StringUtils.isNotEmpty(priceadjust.getDelIds())) {
			PriceAdjust old = this.priceadjustservice.get(priceadjust.getId(), e);
			for (String id : priceadjust.getDelIds().split(",")) {
				if (ownsDetail(old, id, e)) {
					this.priceadjustservice.deletePA(id);
				}
			}
		}
		// The supplier id is overwritten from the session before update.
		priceadjust.fillInitData(e);
		priceadjust.setSupplierId(e.getCurrentPartner().getId());
		priceadjustservice.update(priceadjust,e);
		return getSuccessResult(null);
	}

	/*
	 * 调整量列表
	 * @param pageno
	 * @param condition
	 * @param model
	 */
	@RequestMapping(value="/list.do",method = {RequestMethod.GET, RequestMethod.POST})
	public String list(@RequestParam(value="pageno",required=false,defaultValue="1")int pageno,
					   PriceAdjustCondition condition, Model model,HttpServletRequest request){

		// Supplier, user id and employee are set from the session, replacing any values bound from
		// the request for these fields.
		Employee e = super.getCurrentEmployee();
		condition.setSupplierId(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		condition.setEm(super.getCurrentEmployee());
		model.addAttribute("page", priceadjustservice.getList(pageno,condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "priceadjust/list.ftl";
	}


	/*
	 * 调整量,明细删除
	 * @param id
	 */
	@RequestMapping(value="/delete.do",method = RequestMethod.GET)
	public String delete_get(String id, Model model,HttpServletRequest request) {
		 // Deletes only when the record exists and its supplier id equals the current partner's;
		 // otherwise nothing happens, and the redirect is the same either way.
		 Employee e = super.getCurrentEmployee();
		 PriceAdjust pa = priceadjustservice.get(id, e);
		 if (pa != null && e.getCurrentPartner().getId().equals(pa.getSupplierId())) {
			 priceadjustservice.delete(id);
		 }
		 return "redirect:/priceAdjust/list.do";
	}

	/**
	 * Returns true only if the stored adjustment exists, has a detail list, belongs to the
	 * employee's partner, and contains a detail whose id equals detailId; a null or foreign record
	 * yields false for every id.
	 */
	private boolean ownsDetail(PriceAdjust pa, String detailId, Employee e) {
		if (pa == null || pa.getPrAdjdetailList() == null
				|| !e.getCurrentPartner().getId().equals(pa.getSupplierId())) {
			return false;
		}
		for (PrAdjdetail d : pa.getPrAdjdetailList()) {
			if (detailId.equals(d.getId())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 文件解析
	 * @param list
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public List<AdjustStockUtil> getFileReadyExcel(List<PrAdjdetail> list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Stores uploads under the adjuststock category and reads only the first file. With no
		// file, rowsdata stays empty and both lists stay empty. Details come back through the
		// caller's list argument and messages as the return value.
		List<IUploadFile> filelist = super.uploadFile(request, "adjuststock");
		List<List<Object>>  rowsdata = new LinkedList<List<Object>>();
		String fileUrl = "";
		if (filelist.size() > 0) {
			fileUrl = filelist.get(0).getRealPath();
			rowsdata = ExcelHandle.readExcel(fileUrl);
		}
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		validateExcel(rowsdata, list, msglist);
		return msglist;
	}

	/**
	 * Validates in two passes over the same rows. The first only checks that customer code (column
	 * 0), product code (1) and start date (8) are present. The second parses columns 2 to 9 into a
	 * PrAdjdetail and resolves customer and product.
	 */
	public void validateExcel(List<List<Object>> rowsdata, List<PrAdjdetail> list, List<AdjustStockUtil> msglist) throws Exception {
		String supplierId = super.getCurrentEmployee().getCurrentPartner().getId();
		 // j is incremented before use, so the first row in rowsdata is reported as row 2 and the
		 // third as row 4.
		 int j=1;
		for (List<Object> objectslist : rowsdata) {
			j++;
			String message = "在第"+j+"行，";
			boolean is = false;
			//客户
			if("".equals(objectslist.get(0).toString()) || objectslist.get(0).toString() == null){
				message += "客户编号不能为空;";
				is = true;
			}
			//产品
			if("".equals(objectslist.get(1).toString()) || objectslist.get(1).toString() == null){
				message += "产品编号不能为空;";
				is = true;
			}

			//开始日期
			if("".equals(objectslist.get(8).toString()) || objectslist.get(8).toString() == null){
				message += "开始时间不能为空;";
				is = true;
			}
			// A row's message collects all its faults: a row missing both codes gets two clauses,
			// yet yields only one AdjustStockUtil entry.
			if (is) {
				AdjustStockUtil asu = new AdjustStockUtil();
				asu.setMessage(message);
				msglist.add(asu);
			}
		}

		// Any presence error ends the method here, so no row is parsed or looked up and list stays
		// empty until every row passes the first pass.
		if (msglist.size() > 0) {
			return ;
		} else {
			int j2=1;
			//客户编号,产品编号,调整起始数量,调整截止数量,调整产品定价,临时扣率(%),固定加价
			for (List<Object> objectslist : rowsdata) {
				j2++;
				PrAdjdetail adju=new PrAdjdetail();
				String message = "在第"+j2+"行，";
				boolean is = false;
				// Columns 8 and 9 are parsed as month/day/two-digit year, so 03/15/24 reads as 15
				// March; text in another shape makes parse throw, and the exception leaves the
				// request.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
				// Empty cells leave the field null; non-empty cells must parse with Long.valueOf
				// or Double.valueOf, or the exception propagates.
				if (StringUtils.isNotEmpty(objectslist.get(2).toString())) {
					adju.setNumberFrom(Long.valueOf(objectslist.get(2).toString()));//调整起始数量　
				}
				if (StringUtils.isNotEmpty(objectslist.get(3).toString())) {
					adju.setNumberTo(Long.valueOf(objectslist.get(3).toString()));//调整截止数量
				}
				if (StringUtils.isNotEmpty(objectslist.get(4).toString())) {
					adju.setPrice(Double.valueOf(objectslist.get(4).toString()));//调整产品定价
				}
				if (StringUtils.isNotEmpty(objectslist.get(5).toString())) {
					adju.setDisCount(Double.valueOf(objectslist.get(5).toString()));//临时扣率(%)
				}
				if (StringUtils.isNotEmpty(objectslist.get(6).toString())) {
					adju.setMarkUp(Double.valueOf(objectslist.get(6).toString()));//固定加价
				}
				if (StringUtils.isNotEmpty(objectslist.get(7).toString())) {
					adju.setRemark(objectslist.get(7).toString());//备注
				}
				if (StringUtils.isNotEmpty(objectslist.get(8).toString())) {
					adju.setStartDate(sdf.parse(objectslist.get(8).toString()));
				}
				if (StringUtils.isNotEmpty(objectslist.get(9).toString())) {
					adju.setEndDate(sdf.parse(objectslist.get(9).toString()));//结束日期
				}
				// The customer is looked up by code within the current supplier. Its applyer id is
				// then the owner against which the product code is resolved, so a product is
				// accepted only for that applyer.
				Customer customer = clientService.getCodeAndSupplier(objectslist.get(0).toString(), supplierId);
				//客户是否处以申请人
				if (customer == null) {
					message += "客户编号不属于本组织;";
					is = true;
				} else {
					adju.setApplyerId(customer.getApplyerId());
				}
				if (customer != null) {
					//产品是否属于该客户申请人
					Product product = productService.getCodeAndProduct(objectslist.get(1).toString(),customer.getApplyerId());
					if (product != null) {
						adju.setProductId(product.getId());
					} else {
						message += "该产品编号不属于"+objectslist.get(0).toString()+"编号的客户;";
						is = true;
					}
				}
				if (is) {
					AdjustStockUtil asu = new AdjustStockUtil();
					asu.setMessage(message);
					msglist.add(asu);
				}
				// The detail is appended even when its row failed, so callers must treat a
				// non-empty msglist as rejecting the whole list, as add_post does.
				list.add(adju);
			}
			if (msglist.size() > 0) {
				return ;
			}
		}
	}

	/*
	 * 值为空时添加提示信息
	 * @param message
	 */
	public void checkShopNumber(List<AdjustStockUtil> msglist, Object value, String message) {
		// Adds one message entry when value is the empty string or null; equals is called on the
		// literal, so a null value does not throw.
		AdjustStockUtil util = new AdjustStockUtil();
		if ("".equals(value) || value == null) {
			util.setMessage(message);
			msglist.add(util);
		}
	}

	public void setMessage(List<AdjustStockUtil> msglist, String message) {
		// Appends one message entry with no condition.
		AdjustStockUtil util = new AdjustStockUtil();
		util.setMessage(message);
		msglist.add(util);
	}

	/*
	 * 分组整理
	 * @param map
	 * @param allotRows
	 */
	public void packageMap(Map<String, List<PrAdjdetail>> map, List<PrAdjdetail> allotRows) {
		// Groups details by applyer id into the caller's map. Each list is created the first time
		// its key appears, and input order is kept within a group.
		for (PrAdjdetail prAdjdetail : allotRows) {
			List<PrAdjdetail> nslist = map.get(prAdjdetail.getApplyerId());
			if (nslist == null) {
				nslist = new ArrayList<PrAdjdetail>();
				map.put(prAdjdetail.getApplyerId(), nslist);
			}
			nslist.add(prAdjdetail);
		}
	}


	/*
	 * 调整量删除
	 * @param id
	 * @param model
	 */
	@RequestMapping(value = "/del.do", method = RequestMethod.GET)
	public String del(String id, Model model,HttpServletRequest request) {
		// Fetches by id with the employee and passes the record itself to delete; unlike
		// delete_get, no supplier comparison is made here.
		Employee e = super.getCurrentEmployee();
		PriceAdjust pa = priceadjustservice.get(id,e);
		priceadjustservice.delete(pa);
		return "redirect:/priceAdjust/list.do";
	}

	/*
	 * 调整明细信息加载
	 * @param con
	 * @param model
	 */
	@RequestMapping(value="/getPrAdjdetails.do",method={RequestMethod.GET,RequestMethod.POST},headers={"Accept=application/json,application/xml"})
	@ResponseBody
	public Page getPrAdjdetails(PrAdjdetailCondition con,Model model){
		// The current employee is attached to the paging condition, and the returned Page becomes
		// the response body through @ResponseBody.
		con.setEm(this.getCurrentEmployee());
		Page page = priceadjustservice.getPrAdjdetails(con);
		return page;
	}

	/*
     *调整量添加暂存
     * @param model
     */
	@RequestMapping(value = "/save.do" , method = RequestMethod.GET)
	public String save_get(Model model,HttpServletRequest request) {
		// Same model as the add form, but renders the save template.
		PriceAdjust priceAdjust = new PriceAdjust();
		model.addAttribute("detail", JSON.toJSONString(priceAdjust.getPrAdjdetailList()));
		model.addAttribute("master", priceAdjust);
		model.addAttribute("date", DateUtils.now());
		return "priceadjust/save.ftl";
	}

	/*
	 * 调整量暂存
	 * @param priceadjust
	 * @param errors
	 * @param response
	 * @param model
	 */
	@RequestMapping(value = "/save.do", method = RequestMethod.POST)
	@ResponseBody
	public Result save_post(@Valid@RequestBody PriceAdjust priceadjust, BindingResult errors,
							HttpServletResponse response, Model model,HttpServletRequest request) throws Exception {
		// Runs the same field-error handling as edit_post; the name check then passes null as the
		// id, so any existing record with this name under the partner rejects the save with 3105.
		if (errors.hasErrors()) {
			model.addAttribute("errors", errors.getFieldErrors());
			StringBuffer err = new StringBuffer();
			for(FieldError msg : errors.getFieldErrors()){
				err.append(msg.getDefaultMessage());
			}
			return getErrorResult(err.toString());
		}
		Employee e = super.getCurrentEmployee();
		boolean isName = priceadjustservice.validateName(priceadjust.getAdjustmentName(),null, e.getCurrentPartner().getId());
		if (isName) {
			throw new AppException("3105");
		}
		// Details come from the JSON body rather than a file; each gets the employee's init data
		// before the master is saved.
		List<PrAdjdetail> list = priceadjust.getPrAdjdetailList();
		priceadjust.fillInitData(e);
		priceadjust.setSupplierId(e.getCurrentPartner().getId());
		for (PrAdjdetail prAdjdetail : list) {
			prAdjdetail.fillInitData(e);
		}
		this.priceadjustservice.save(priceadjust);
		return getSuccessResult(null);
	}

	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public void exportExcel(
							@ModelAttribute(value = "condition")   PriceAdjustCondition con,
							String id,
							HttpServletResponse response) {
		// Condition fields are set from the session as in list, then findPriceAdjust returns rows
		// for that condition and the optional id.
		Employee e = super.getCurrentEmployee();
		con.setSupplierId(e.getCurrentPartner().getId());
		con.setUserId(e.getId());
		con.setEm(super.getCurrentEmployee());
		List<Object> priceAdjustList = priceadjustservice.findPriceAdjust(con,id);
		// Files go to a partnerexcel folder under the configured upload_base_path, created on
		// first use. The file name is the partner number, a dash, the current date as yyyyMMdd,
		// and .xls.
		File dir = new File(ConfigFactory.get().get("upload_base_path")
				+ "partnerexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		excels(priceAdjustList, dir.getPath(),
				e.getCurrentPartner().getNo() + "-"
						+ DateUtils.getCurrentDate("yyyyMMdd") + ".xls",
				response);
	}

	/**
	 * Builds a one-sheet .xls named after the file: row 0 holds the ten headers. Each result item
	 * must be an Object[] with the PriceAdjust at index 0 and its PrAdjdetail at index 1, and
	 * becomes row i+1. Null numbers and dates become empty cells, and every cell is written as
	 * text.
	 */
	private static boolean excels(List<Object> priceAdjustList, String path, String name,
								  HttpServletResponse response) {
		// 创建工作簿
		HSSFWorkbook wb = new HSSFWorkbook();

		// 创建工作表，赋予抬头
		HSSFSheet sheet = wb.createSheet(name);

		// 创建所需的单元格
		Row row = sheet.createRow(0);

		String[] names = { "调整名称", "客户名称","产品","数量从","数量至","产品定价","临时扣率(%)","固定加价","开始日期","结束日期" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}

		for (int i = 0; i < priceAdjustList.size(); i++) {
			row = sheet.createRow(i + 1);
			Object[] obj = (Object[]) priceAdjustList.get(i);
			PriceAdjust c=(PriceAdjust)obj[0];
			PrAdjdetail p=(PrAdjdetail)obj[1];
			String[] vals = { c.getAdjustmentName(),
					p.getApplyerName(),
					p.getProductName(),
					StringUtils.isNotNull(p.getNumberFrom())?String.valueOf(p.getNumberFrom()) : "",
					StringUtils.isNotNull(p.getNumberTo())?String.valueOf(p.getNumberTo()):"",
					StringUtils.isNotNull(p.getPrice())?String.valueOf(p.getPrice()):"",
					StringUtils.isNotNull(p.getDisCount())?String.valueOf(p.getDisCount()):"",
					StringUtils.isNotNull(p.getMarkUp())?String.valueOf(p.getMarkUp()):"",
					StringUtils.isEmpty(DateUtils.formartDate(p.getStartDate(), "yyyy-MM-dd"))?"":DateUtils.formartDate(p.getStartDate(), "yyyy-MM-dd"),
					StringUtils.isEmpty(DateUtils.formartDate(p.getEndDate(), "yyyy-MM-dd"))?"":DateUtils.formartDate(p.getEndDate(), "yyyy-MM-dd"),
			};
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		// The workbook is written to disk and then sent through ExcelUtil.download. Any exception
		// is printed and not rethrown, and the method returns true in both cases.
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();

			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


}
