/*
 * Spring MVC handlers for two kinds of rules tied to the logged-in employee's current partner:
 * IntRule records, with form add, edit, view and delete plus grid batch editing, and batch-scoped
 * RtnRule return rules, with list, single and multi-row add, Excel import and Excel export. Each
 * handler takes the current employee from BaseController and hands it, or its partner id, to
 * IntRuleService, which does the persistence and filtering. The IntRule edit, delete and batch
 * handlers compare the stored supplierId with the current partner id before changing anything.
 * Excel imports validate within the request, then save on a background thread. That thread writes
 * its status into the static errorMapEmp, keyed by upload milliseconds, and showError reads the
 * map back as text.
 */
package com.garlalin.crm.intRule;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.allot.QyAllotRowCondition;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.RtnRule;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/intRule")
public class IntRuleController extends BaseController  {
	/**
	 * Handles storage, duplicate lookup, paging and Excel validation and saving for both IntRule
	 * and RtnRule.
	 */
	@Autowired
	IntRuleService intruleservice;
	/**
	 * Used only by getProducts to fill the product picker.
	 */
	@Autowired
    ProductService productService;
	@Autowired
	ClientService clientService;
	
    /**
     * 进入添加界面的时候
     * @param model
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) throws Exception {
    	// A blank IntRule is bound as "master" so the add form has an object to read its fields
    	// from.
    	IntRule intrule = new IntRule();
        model.addAttribute("master", intrule);
        return "intrule/add.ftl";
    }

    /**
     * 添加方法
     * @param intrule
     * @param errors
     * @param model
     * @param request
     * @return
     */
    @RequestMapping(value = "/add.do", method = RequestMethod.POST)
    @ResponseBody
    public Result addPost(@Valid @RequestBody IntRule intrule, BindingResult errors, Model model, HttpServletRequest request) {
    	// Bean-validation failures abort before anything is saved; every error is joined into the
    	// exception text.
    	if (errors.hasErrors()) {
    		throw new IllegalArgumentException(errors.getAllErrors().toString());
    	}
    	Employee e = getCurrentEmployee();
    	// On add, a non-empty productIds replaces productId, whereas editPost copies productIds
    	// only when productId is empty.
    	if(!StringUtils.isEmpty(intrule.getProductIds())){
    		intrule.setProductId(intrule.getProductIds());
    	}
    	// The end date is rebuilt through DateUtils.formDateToDate with pattern yyyy-MM-dd
    	// HH:mm:ss and time 23:59:59; editPost does the same, so both paths store end dates alike.
    	if(Beans.isNotEmpty(intrule.getEndDate())){
    		intrule.setEndDate(DateUtils.formDateToDate(intrule.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
    	}
    	// Any supplierId sent by the client is overwritten with the current partner id, so new
    	// rules always belong to the caller's partner.
    	intrule.fillInitData(e);
    	intrule.setSupplierId(e.getCurrentPartner().getId());
    	// Runs after productId is settled, because the duplicate test compares productId.
    	validata(intrule);
    	intruleservice.save(intrule);
    	return getSuccessResult(null);
    }
    
    
    /**
     * 保存的时候验证
     * @param intrule
     */
    public String validata(IntRule intrule) {
    	// The service returns candidate rules for this employee; the loop below decides which of
    	// them count as real duplicates.
    	List<IntRule> list = intruleservice.getRepetition(getCurrentEmployee(),intrule);
		if (list != null&&list.size()>0) {
			for(IntRule ir:list){
				// A duplicate needs the same applyerId and either both productIds empty or equal.
				// For example, new A/P against stored A/P matches, and A/empty against A/empty
				// matches, but A/P against A/empty does not.
				if(intrule.getApplyerId().equals(ir.getApplyerId())&&((StringUtils.isEmpty(intrule.getProductId())&&StringUtils.isEmpty(ir.getProductId()))||(!StringUtils.isEmpty(intrule.getProductId())&&intrule.getProductId().equals(ir.getProductId())))){
					// Only the new rule's controlContent is checked, so a new TIME_AMT_HIGH rule
					// is accepted even when it matches a stored rule.
					if(!"TIME_AMT_HIGH".equals(intrule.getControlContent())){//时间、金额警戒信息可重复
						throw new AppException("0010", "保存失败，有存在重复的订单规则！");
					}
				}
			}
		}
		// The result is always an empty string; callers learn of a duplicate only through the
		// thrown AppException.
		return "";
	}
    
	/**
	 * 列表页面（按当前登录的合作伙伴查找，配置数据）
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") final int pageno, IntRuleCondition condition, Model model, HttpServletRequest request)throws Exception {
		Employee e = getCurrentEmployee();
		// The condition carries the employee so the service can narrow the query, while the
		// partner id is passed separately as the owning supplier.
		condition.setEm(getCurrentEmployee());
        model.addAttribute("page", intruleservice.getList(e.getCurrentPartner().getId(),pageno, condition));
        model.addAttribute("condition", condition);
        // Gives the template the current time, for example to compare against rule dates.
        model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "intrule/list.ftl";
	}	
      
    @RequestMapping(value = "/edit.do", method = RequestMethod.GET)
    public String editGet(String id, Model model, HttpServletRequest request) throws Exception {
        // A missing id goes to the error view instead of a service lookup.
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        IntRule intrule = intruleservice.get(id);
        model.addAttribute("master", intrule);
        return "intrule/edit.ftl";
    }
      
    @RequestMapping(value = "/edit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editPost(@Valid @RequestBody IntRule intrule, BindingResult errors, Model model, HttpServletRequest request) {
    	if (errors.hasErrors()) {
    		throw new IllegalArgumentException(errors.getAllErrors().toString());
    	}
    	Employee e = getCurrentEmployee();
    	IntRule old = intruleservice.get(intrule.getId());
    	// A record that does not exist, or whose supplierId differs from the current partner id,
    	// is rejected; String.valueOf compares both ids as text, so differing id types or nulls
    	// still compare.
    	if (old == null || !String.valueOf(e.getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
    		throw new SecurityException();
    	}
    	intrule.fillInitData(e);
    	intrule.setSupplierId(e.getCurrentPartner().getId());
    	// Unlike addPost, productIds is used only as a fallback when productId is empty.
    	if(Beans.isEmpty(intrule.getProductId())){
    		intrule.setProductId(intrule.getProductIds());
    	}
    	if(Beans.isNotEmpty(intrule.getEndDate())){
    		intrule.setEndDate(DateUtils.formDateToDate(intrule.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
    	}
    	intruleservice.update(intrule);
    	return getSuccessResult(null);
    }

    @RequestMapping(value = "/look.do", method = RequestMethod.GET)
    public String look(String id, Model model, HttpServletRequest request) throws Exception {
        // Same lookup as editGet, but rendered with the read-only template.
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        IntRule intrule = intruleservice.get(id);
        model.addAttribute("master", intrule);
        return "intrule/look.ftl";
    }
    
    @RequestMapping(value = "/delete.do", method = RequestMethod.GET)
    public String deleteGet(String id, Model model, HttpServletRequest request) {
        // The stored rule's supplier must match the current partner before deletion; afterwards
        // the browser is redirected back to the list.
        if (!String.valueOf(getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(intruleservice.get(id).getSupplierId()))) {
            throw new SecurityException();
        }
        intruleservice.delete(id);
        return "redirect:/intRule/list.do";
    }
    
    @RequestMapping(value="batchedit.do",method=RequestMethod.GET)
    public String editsGet(){		
    	// The grid page loads rows through editIntRule.do and saves through editintrule.do; the
    	// two paths differ only in letter case.
    	return "intrule/batchedit.ftl";
    }
    /**
     * 列表的编辑操作
     * @param condition
     * @param pageno
     * @return
     */
    @RequestMapping(value="/editIntRule.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
    @ResponseBody
    public Page editGifts(IntRuleCondition condition,int pageno){
    	// Returns as JSON the same partner-scoped page that list.do renders; pageno has no default
    	// here.
    	Employee e = getCurrentEmployee();
    	condition.setEm(e);
    	return intruleservice.getList(e.getCurrentPartner().getId(),pageno,condition);
    }


    /**
     * 批量保存
     * @param wrap
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/editintrule.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editPostGrd(@Valid @RequestBody IntRuleCondition wrap) throws Exception {
    	Employee me = getCurrentEmployee();
    	String delIds = wrap.getDelIds();
    	List<IntRule> intRules = wrap.getIntRules();
    	// delIds is a comma-separated id string, and null gives an empty list. Example: delIds
    	// "a,b" with row ids x and "" yields [a, b, x, ""].
    	List<String> ids = new ArrayList<String>(Arrays.asList(delIds == null ? new String[0] : delIds.split(",")));
    	for (IntRule intRule : intRules) {
    		ids.add(intRule.getId());
    	}
    	for (String id : ids) {
    		// Empty ids (new rows) and ids with no stored record pass. Any stored rule owned by
    		// another partner aborts the whole batch before any update or delete runs.
    		IntRule old = StringUtils.isEmpty(id) ? null : intruleservice.get(id);
    		if (old != null && !String.valueOf(me.getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
    			throw new SecurityException();
    		}
    	}
    	// The service receives the raw delIds string together with the rows; both were checked
    	// above.
    	intruleservice.update(intRules, delIds ,me);
    	return getSuccessResult(null);
    }



	/**
	 * 获取产品选择列表
	 * @param con
	 * @param model
	 * @return
	 */
    @RequestMapping("/getProducts.do")
    public String getProducts(ProductCondition con,Model model) {
		// The product query is scoped by the current employee, and the condition is echoed back so
		// the picker keeps its filters.
		con.setEm(getCurrentEmployee());
		List<Product> products = productService.getProducts(con);
		model.addAttribute("products", products);
		model.addAttribute("condition", con);
		return "intrule/selectProducts.ftl";
	}


    /********************************带批次的产品退换货规则start********************************/
	/**
	 * 退换货规则列表
	 * @param pageno
	 * @param applyerId
	 * @param productid
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/rtnlist.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String rtnlist(@RequestParam(value = "pageno", required = false, defaultValue = "1") final int pageno,String applyerId,String productid, Model model, HttpServletRequest request)throws Exception {
		Employee e = getCurrentEmployee();
        // Fixed page size of 10, filtered by the optional applyer and product ids.
        Page page = intruleservice.getRtnList(pageno,e,applyerId,productid,10);
        model.addAttribute("page", page);
		return "intrule/rtnlist.ftl";
	}

	/**
	 * 退换货规则新增页面
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/addRtnList.do", method = { RequestMethod.GET })
	public String addRtnList(Model model, HttpServletRequest request){
		Employee e = getCurrentEmployee();
		String orgId = e.getCurrentPartner().getId();
		// The current partner id is given to the form as orgId.
		model.addAttribute("orgId", orgId);
		return "intrule/addRtnList.ftl";
	}


	/**
	 * 退换货规则新增页面保存
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/addRtnList.do", method = { RequestMethod.POST })
	@ResponseBody
	public Result addRtnList_post(Model model, HttpServletRequest request,String applyerId,String productId,String batch,String remark,Date startDate,Date endDate,String id){
		RtnRule rtnRule = new RtnRule();
		rtnRule.setId(id);
		// partnerId is set only for a non-empty applyerId; otherwise it is left for the service to
		// handle.
		if(Beans.isNotEmpty(applyerId)){
			rtnRule.setPartnerId(applyerId);
		}
		rtnRule.setProductId(productId);
		rtnRule.setBatch(batch);
		rtnRule.setRemark(remark);
		rtnRule.setStartDate(startDate);
		rtnRule.setEndDate(endDate);
		Employee e = getCurrentEmployee();
		// The rule is stored through the service together with the acting employee.
		intruleservice.saveRtnList(rtnRule,e);
		return getSuccessResult(null);
	}


	/**
	 * 退换货规则查看页面
	 * @param model
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/rtnLook.do", method = { RequestMethod.GET })
	public String rtnLook(Model model, HttpServletRequest request,String id){
		Employee e = getCurrentEmployee();
		// This id-based overload returns one rule as a map of field names to values.
		HashMap<String,Object> map = intruleservice.getRtnList(e,id);
		model.addAttribute("rtnRule", map);
		return "intrule/rtnLook.ftl";
	}
	
	/**
	 * 退换货规则修改页面
	 * @param model
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/rtnEdit.do", method = { RequestMethod.GET })
	public String rtnEdit(Model model, HttpServletRequest request,String id){
		Employee e = getCurrentEmployee();
		HashMap<String,Object> map = intruleservice.getRtnList(e,id);
		model.addAttribute("rtnRule", map);
		model.addAttribute("id", id);
		// The edit form also gets id and partnerId as top-level attributes, taken from the same
		// map.
		model.addAttribute("partnerId", map.get("partnerId"));
		return "intrule/rtnEdit.ftl";
	}


	/**
	 * 通过excel上传产品退换货规则页面
	 * @param model
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/inputRtnRule.do", method = { RequestMethod.GET })
	public String inputRtnRule(Model model, HttpServletRequest request,String id){
		return "intrule/uploadRtnRule.ftl";
	}

	/**
	 * Shared by every user and request: upload-time millis as text map to a status message.
	 * LinkedHashMap keeps insertion order, so showError lists uploads oldest first. The
	 * synchronized wrapper matters because upload threads write while requests read.
	 */
	static Map<String,String> errorMapEmp = Collections.synchronizedMap(new LinkedHashMap<String,String>());

	/**
	 * 通过excel上传产品退换货规则处理
	 * @param file
	 * @param model
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/uploadRtnRule.do", method = RequestMethod.POST,headers="Accept=application/json,application/xml")
	public String uploadRtnRule(@RequestParam(value="file",required=true)final MultipartFile file, Model model) throws IOException {
		// Captured as final because the background thread reads it after the request has returned.
		final Employee emp = getCurrentEmployee();
		/*errorMsg放的是校验错误*/
		Map<String,String> errorMsg = new HashMap<String,String>();
		List<Map> sheet1 = new ArrayList<Map>();
		if (Beans.isNotEmpty(file)) {
			try {
				// Columns are mapped, in order, to the keys applyer, product, batch, startDate,
				// endDate and remark, giving one Map per row.
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[] { "applyer","product","batch","startDate","endDate","remark" }, 0);
				// Validation uses the partner's organization id; any entry in the returned map
				// blocks the save.
				errorMsg = intruleservice.validateExcelsheet(sheet1, (emp.getCurrentPartner().getOrganizationid()));
			} catch (IOException e) {
				throw new AppException("解析excel出错");
			}
		}

		// A missing file leaves errorMsg and sheet1 empty, so this branch still runs and starts a
		// save of zero rows.
		if (Beans.isEmpty(errorMsg)) {
			// The key doubles as the upload time that showError prints.
			final String id = String.valueOf(System.currentTimeMillis());
			final List<Map> sheet2 = sheet1;
			Thread t = new Thread() {
				public void run() {
					// A null result means success; any other string is stored as the error text
					// for this upload.
					String rtnStr = intruleservice.saveExcelData(sheet2,emp);
					if(rtnStr==null){
						errorMapEmp.put(id, "执行完成");
					}else{
						errorMapEmp.put(id, rtnStr);
					}
				}
			};
			// Stored before start() so the thread's final status cannot be overwritten by this
			// running message.
			errorMapEmp.put(id, "执行中，请稍后查看结果");
			t.start();
			model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}else{
			// Both branches render the same iframe template with a success Result; the client
			// tells them apart by whether the error map is empty.
			model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}
	}

	

	/**
	 * 查看上传退换货规则错误信息
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/showError.do", method = {RequestMethod.GET,RequestMethod.POST})
	@ResponseBody
	public Result showError(Model model) throws Exception {
		model.addAttribute("errorMap", errorMapEmp);
		// A new SimpleDateFormat per call, because that class must not be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		// Iterating a Collections.synchronizedMap needs the caller to hold its lock, or concurrent
		// puts from upload threads can break the loop.
		synchronized (errorMapEmp) {
		Set<String> keys = errorMapEmp.keySet();
		for(String key : keys){
			// Each key is parsed back to a long for the upload time; the entries for every user
			// are joined with <br/> into one HTML string.
			sb.append("上传时间：").append(sdf.format(new Date(Long.valueOf(key)))).append(" ").append("执行结果：");
			sb.append(errorMapEmp.get(key)).append("<br/>");
		}
		}
		return getSuccessResult(sb.toString());
	}

	/**
	 * 导出带批次的产品退换货规则
	 */
	@RequestMapping(value = "/outRtnRule.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void outRtnRule(HttpServletResponse response,@RequestParam(value = "pageno", required = false, defaultValue = "1") final int pageno,String applyerId,String productid){
		Employee e = getCurrentEmployee();
		// The Excel variant of the query, using the same applyer and product filters as
		// rtnlist.do.
		Page page = intruleservice.getRtnListExcel(pageno,e,applyerId,productid);
		List<Object[]> objs = new ArrayList<Object[]>();
		List<RtnRule> list = page.getList();
		for(RtnRule rtnRule : list){
			// Six columns in header order. Timestamp text such as 12:00:00.0 loses its ".0", and a
			// null end date becomes an empty cell.
			Object[] obj = {rtnRule.getPartnername(),rtnRule.getProductno(),rtnRule.getProductname(),rtnRule.getBatch()
					,rtnRule.getStartDate().toString().replace(".0", ""),rtnRule.getEndDate()==null?"":rtnRule.getEndDate().toString().replace(".0", "")};
			objs.add(obj);
		}

		// The configured upload_base_path is joined directly to the folder name with no separator
		// added, and the folder is created on first use.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "outRtnRuleExcel");
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The file is named partner number, a dash, yyyyMMdd, then .xls, so a second export on the
		// same day reuses the same name.
		excel(objs,dir.getPath(),new StringBuilder().append(getCurrentEmployee().getCurrentPartner().getNo()).append("-").append(DateUtils.getCurrentDate("yyyyMMdd")).append(".xls").toString(),response);
	}



    /**
     * Writes an HSSF .xls workbook with header row 0 and the data in rows 1 onward, saves it under
     * path, then streams it to the response. Exceptions are only printed, so the caller never sees
     * a failure.
     */
    private void excel(List<Object[]> objs,String path,String name,HttpServletResponse response){
    	HSSFWorkbook wb = new HSSFWorkbook();
    	// The sheet is named after the file name.
    	HSSFSheet sheet = wb.createSheet(name);
    	Row row = sheet.createRow(0);
    	String[] names = {"客户名称","产品编码","产品名称","批次号","开始时间","结束时间"};
    	for(int i=0;i<names.length;i++){
    		row.createCell(i).setCellValue(names[i]);
    	}
    	for(int i=0;i<objs.size();i++){
    		row = sheet.createRow(i+1);
    		Object[] obj = objs.get(i);
    		// Each row must hold exactly six values, matching the six headers.
    		String[] vals = {objToString(obj[0]),objToString(obj[1]),objToString(obj[2]),objToString(obj[3]),objToString(obj[4]),objToString(obj[5])};
    		for(int j=0;j<vals.length;j++){
    			row.createCell(j).setCellValue(vals[j]);
    		}
    	}
    	FileOutputStream fout;
    	try {
			fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			// Download happens only after the stream is closed, so the full workbook is on disk
			// first.
			ExcelUtil.download(path+"\\"+name,response);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }



    /**
     * Values that Beans.isNotEmpty rejects, such as null, become an empty string so the cell is
     * blank.
     */
    private String objToString(Object o){
    	if(Beans.isNotEmpty(o)){
    		return o.toString();
    	}
    	return "";
    }

    /**
     * 删除带批次退换货规则
     * @param id
     * @param model
     * @param request
     * @return
     */
	@RequestMapping(value = "/deleteRtnRule.do", method = RequestMethod.GET)
	public String deleteRtnRule(String id, Model model, HttpServletRequest request){
		Employee me = getCurrentEmployee();
        // The service receives the employee along with the id, then the browser is redirected back
        // to the return-rule list.
        intruleservice.deleteRtnRule(id, me);
        return "redirect:/intRule/rtnlist.do";
	}
	
	/********************************带批次的产品退换货规则end********************************/
	/*******************************带批次的产品通过excel上传新增进入 start****************************/
	/**
	 * excel上传新增进入
	 * @param model
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/inputOnlyProduct.do", method = { RequestMethod.GET })
	public String inputOnlyProduct(Model model, HttpServletRequest request,String id){
		return "intrule/inputOnlyProduct.ftl";
	}

	/**
	 * 通过excel上传产品退换货规则处理
	 * @param file
	 * @param model
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/inputOnlyProduct.do", method = RequestMethod.POST,headers="Accept=application/json,application/xml")
	public String inputOnlyProduct(@RequestParam(value="file",required=true)final MultipartFile file, Model model) throws IOException {
		// Same flow as uploadRtnRule, but with columns applyer, product, startDate, endDate and
		// isall, and with validateExcelsheet1 and saveExcelData1. It shares errorMapEmp, so
		// showError lists both kinds of upload.
		final Employee emp = getCurrentEmployee();
		/*errorMsg放的是校验错误*/
		Map<String,String> errorMsg = new HashMap<String,String>();
		List<Map> sheet1 = new ArrayList<Map>();
		if (Beans.isNotEmpty(file)) {
			try {
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[] { "applyer","product","startDate","endDate","isall" }, 0);
				errorMsg = intruleservice.validateExcelsheet1(sheet1, (emp.getCurrentPartner().getOrganizationid()));
			} catch (IOException e) {
				throw new AppException("解析excel出错");
			}
		}

		if (Beans.isEmpty(errorMsg)) {
			final String id = String.valueOf(System.currentTimeMillis());
			final List<Map> sheet2 = sheet1;
			Thread t = new Thread() {
				public void run() {
					String rtnStr = intruleservice.saveExcelData1(sheet2,emp);
					if(rtnStr==null){
						errorMapEmp.put(id, "执行完成");
					}else{
						errorMapEmp.put(id, rtnStr);
					}
				}
			};
			errorMapEmp.put(id, "执行中，请稍后查看结果");
			t.start();
			model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}else{
			model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}
	}
	/*******************************带批次的产品通过excel上传新增进入 end****************************/

	/*******************************带批次的产品新增 start****************************/
	/**
	 * 新增货退换货规则
	 */
    @RequestMapping(value="/addRtnListNew.do",method = RequestMethod.POST)
	@ResponseBody
	public Result addRtnListNew(@Valid @RequestBody QyAllot cxqyallot, BindingResult errors, Model model,HttpServletRequest request)throws Exception {
    	Employee me = getCurrentEmployee();
    	// All rows are validated in order before anything is saved; the first failure throws with
    	// a 1-based row number.
    	List<QyAllotRow> list = cxqyallot.getCxQyAllotRowList();
    	HashMap<String,String> map = new HashMap<String,String>();
    	for(int i = 0;i<list.size();i++){
    		QyAllotRow row = list.get(i);
    		if(Beans.isEmpty(row.getName())){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,批次号不能为空");
    		}
    		if(Beans.isEmpty(row.getStartDate())){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,开始时间不能为空");
    		}
    		if(Beans.isEmpty(row.getProductId())){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,产品名称不能为空");
    		}	
    		if(Beans.isNotEmpty(row.getEndDate()) && row.getEndDate().getTime() < row.getStartDate().getTime()){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,结束时间不能小于开始时间");
    		}
    		// Product id plus batch, joined by "#", finds repeats inside this request: rows P/B1
    		// and P/B1 fail on row (2).
    		String val = row.getProductId()+"#"+row.getName();
    		if(map.get(val)!=null){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,该产品和批次号已存在");
    		}
    		// Checks stored rules; any non-empty answer means the product and batch already exist.
    		String info = intruleservice.getRtnInfos(cxqyallot,row,me);
    		if(Beans.isNotEmpty(info)){
    			throw new AppException("0010","第(" + (i+1) + ")行产品,该产品和批次号已存在,不能重复添加");
    		}
    		// Recorded only after every check has passed for this row.
    		map.put(val, "val");
    	}
    	
    	// Without an id, each row is saved as a new RtnRule; with an id, the whole row list goes
    	// to updateRtnList.
    	if(!Beans.isNotEmpty(cxqyallot.getId())){
	    	for(int i = 0;i<list.size();i++){
				QyAllotRow row = list.get(i);
				RtnRule rtnRule = new RtnRule();
				// Here the partner comes from the request body's supplierId, not from the current
				// employee.
				if(Beans.isNotEmpty(cxqyallot.getSupplierId())){
					rtnRule.setPartnerId(cxqyallot.getSupplierId());
				}
				rtnRule.setProductId(row.getProductId());
				rtnRule.setBatch(row.getName());
				rtnRule.setRemark(row.getAllotId());	//用以关联退换货规则
				rtnRule.setStartDate(row.getStartDate());
				if(Beans.isNotEmpty(row.getEndDate())){
					rtnRule.setEndDate(row.getEndDate());
				}
				intruleservice.saveRtnList(rtnRule,me);
			}			
		}else{
			intruleservice.updateRtnList(cxqyallot,list,me);
		}
    	// Runs in both branches, after the rows are stored.
    	intruleservice.saveRtnListInfo(cxqyallot,me);
		return getSuccessResult(null);
	}
    
    /**
     * 获取退换货选中过滤后的产品批次
     */
    @RequestMapping(value="/getRtnRows.do",method={RequestMethod.GET,RequestMethod.POST},headers="Accept=application/json,application/xml")
    @ResponseBody
    public Page getRtnRows(QyAllotRowCondition condition){
    	Employee me = getCurrentEmployee();
    	// The condition's id selects which rule set's rows to load.
    	Page page = intruleservice.getRtnRows(me, condition.getId(), condition);
    	List list = page.getList();
    	ArrayList<HashMap<String,String>> ls = new ArrayList<HashMap<String,String>>();
    	for(int i = 0 ;i< list.size();i++){
    		RtnRule r = (RtnRule) list.get(i);
    		HashMap<String,String> map = new HashMap<String,String>();
    		// Maps RtnRule back to QyAllotRow field names (name is the batch, allotId the remark),
    		// reversing the mapping in addRtnListNew so the grid can round-trip.
    		map.put("productName", r.getProductname());
    		map.put("productNo", r.getProductno());
    		map.put("productId", r.getProductId());
    		map.put("name", r.getBatch());
    		map.put("startDate", DateUtils.formartDate(r.getStartDate(),"yyyy-MM-dd"));
    		// endDate is always present as a key, null unless the rule has an end date.
    		map.put("endDate", null);
    		if(Beans.isNotEmpty(r.getEndDate())){
    			map.put("endDate", DateUtils.formartDate(r.getEndDate(),"yyyy-MM-dd"));
    		}
    		map.put("allotId", r.getRemark());
    		map.put("id", r.getId());
    		ls.add(map);
    	}
    	// The page's RtnRule list is replaced with these maps before it is returned as JSON.
    	page.setList(ls);
    	return page;
    }	
    /*******************************带批次的产品新增 end****************************/
}
