/*
 * Spring MVC controller under /exp for expense applications and their balance (write-off)
 * documents. It renders list pages, prefilled blank forms, detail views and record-history views,
 * and accepts JSON creates and edits, deletes, discards, Excel imports and Excel exports. Each
 * request starts from getCurrentEmployee(). The current partner supplies supplier, target and
 * applyer ids, and the partner's organization id is passed to the service on every save. Each add,
 * edit and discard is followed by a service call that writes an update record with the action code
 * ADD, UPDATE or DISCARD, always after the main write has returned.
 */
package com.garlalin.crm.expapply;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBalanceApply;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 费用申请单控制类
 */
@Controller
@RequestMapping("/exp")
public class ExpController extends BaseController{
	/**
	 * Service behind both document kinds: paging, loading, saving, updating, discarding, deleting
	 * and writing their update records.
	 */
	@Autowired
	ExpService service;
	/**
	 * Produces the next document number from the partner number and a prefix code: "FYSQ" for
	 * applications and "FYHX" for balances.
	 */
	@Autowired
	OrderNoService orderNoService;
	/**
	 * Reads uploaded spreadsheets into entities, saves imported rows with their update records,
	 * and writes export workbooks to the response.
	 */
	@Autowired
	ExpExcelService expExcelService;
	/**
	 * Backs the history pages: it lists records by type and id, and loads single records whose
	 * stored JSON is replayed into a view.
	 */
	@Autowired
	UpdateRecordService updateRecordService;
	
	/**
	 * The condition is bound from request parameters and then scoped to the current employee
	 * before paging. pageno defaults to 1, and the null size leaves the page size to the service.
	 */
	@RequestMapping("/applys.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition con, Model model){
		con.setEmployee(getCurrentEmployee());
		Page page = service.getApplyPage(con, pageno, null);
		
		// Built only from the rows of the current page, so the template gets entries just for the
		// applications shown.
		Map<String,String> map=service.getApplyByBalance(page.getList());
		
		model.addAttribute("map", map);
		
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		// The OA detail base URL comes from the configuration key oa_expenseDetail, so the
		// template can link rows to the external expense detail.
		model.addAttribute("viewOADetailUrl", ConfigFactory.get().get("oa_expenseDetail"));
		return "expapply/applys.ftl";
	}
	
	@RequestMapping(value="/apply.do",method=RequestMethod.GET)
	public String apply(Model model){
		// Nothing is saved here; the entity only prefills the form, and its supplier and applyer
		// come from the current partner.
		Employee me = getCurrentEmployee();
		ExpApply expApply = new ExpApply();
		expApply.setOperatorId(me.getId());
		expApply.setSupplierId(me.getCurrentPartner().getId());
		expApply.setOperateDt(DateUtils.now());
		expApply.setYear(new Long(DateUtils.getYear()));
		// The number is generated when the form opens; the POST handler does not regenerate it, so
		// the number sent back with the form is the one that gets stored.
		expApply.setNo(orderNoService.maxNo(me.getCurrentPartner().getNo(), "FYSQ"));
		expApply.setApplyerId(me.getCurrentPartner().getOrganizationid());
		model.addAttribute("expApply", expApply);
		model.addAttribute("orgName", me.getCurrentPartner().getName());
		return "expapply/apply.ftl";
	}
	/**
	 * 验证组织是否编制预算
	 * @param orgId
	 * @param year
	 * @param type
	 * @param targetId
	 * @param targetName
	 * @param itemCode
	 */
	private void validateCanApply(String orgId,Long year,String type,String targetId,String targetName,String itemCode){
		// A null item means no budget exists for this organization, year, target and expense item.
		// AppException code "0010" then reports year, target name and the item's display name from
		// the TCBJ_PACT_EXPENSE_TYPE cache.
		BudgetItem item = service.getBudgetItem(orgId, year, type, targetId, itemCode);
		if(item == null){
			throw new AppException("0010",year+"年 - "+targetName+" - "+Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", itemCode)+" , 并未编制预算");
		}
	}
	@RequestMapping(value="/apply.do",method=RequestMethod.POST)
	@ResponseBody
	public Result applyDo(@Valid @RequestBody ExpApply expApply, HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// An amount of zero (for example 0.00, giving 0.0) returns success without saving anything
		// and without an ADD record.
		if (expApply.getAmount().doubleValue()==0.0) {
			return getSuccessResult(null);
		}
		// For target type "org", any posted budgetTargetId is replaced by the caller's partner id;
		// other types keep the client's value.
		if("org".equals(expApply.getBudgetTargetType())){
			expApply.setBudgetTargetId(me.getCurrentPartner().getId());
		}
		// A blank applyer falls back to the partner id, whereas the GET form prefills it with the
		// partner's organization id.
		if(StringUtils.isEmpty(expApply.getApplyerId())){
			expApply.setApplyerId(me.getCurrentPartner().getId());
		}
		// Operate time, state, app, source, operator and supplier are always set on the server,
		// whatever the client posted.
		expApply.setOperateDt(new Date());
		expApply.setState("1");//初始状态
		expApply.setApp("手工");
		expApply.setSource("csp");
		expApply.setOperatorId(me.getId());
		expApply.setSupplierId(me.getCurrentPartner().getId());
		service.saveApply(me.getCurrentPartner().getOrganizationid(), expApply);
		// The ADD record uses the id held by expApply after saveApply; it is written only once the
		// save returns, so a save that throws leaves no record.
		service.saveExpApplyUpdateRecord(expApply.getId(), "ADD", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		return getSuccessResult(null);
	}

	/**
	 * 删除草稿申请单
	 * @param id
	 * @param model
	 */
	@RequestMapping("/delApply.do")
	public String delApplyDraft(String id,Model model){
		// Deletes by id and redirects to the list; no update record is written for a delete.
		service.delApply(id);
		return redirect("/exp/applys.do");
	}
	

	@RequestMapping(value="/viewApply.do",method=RequestMethod.GET)
	public String viewApply(String id,String showBalance,String showCompeteAffirm,String showCompeteApply,Model model){
		// Each show flag turns its section on when non-empty; sections not requested reach the
		// template as null.
		ExpApply expApply = service.get(id);
		ExpBalance expBalance = null;
		ExpApply competeAffirmApply = null;
		List<ExpApply> competeApplys = null;
		if(!StringUtils.isEmpty(showBalance)){
			expBalance = service.getBalanceByApply(id);
		}
		// The affirm section also needs this application's applyId, which points to another
		// application loaded with the same service.get.
		if(!StringUtils.isEmpty(showCompeteAffirm)&&!StringUtils.isEmpty(expApply.getApplyId())){
			competeAffirmApply = service.get(expApply.getApplyId());
		}
		if(!StringUtils.isEmpty(showCompeteApply)){
			// Loads the applications whose applyId refers to this one, which is the reverse
			// direction of the lookup above.
			competeApplys = service.getExpApplyByApplyId(expApply.getId());
		}
		model.addAttribute("expApply", expApply);
		model.addAttribute("expBalance", expBalance);
		model.addAttribute("competeAffirmApply", competeAffirmApply);
		model.addAttribute("competeApplys", competeApplys);
		return "expapply/viewApply.ftl";
	}
	@RequestMapping("/balances.do")
	public String balances(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition con, Model model){
		// Same scoping and paging as the application list, without the per-row map.
		con.setEmployee(getCurrentEmployee());
		Page page = service.getBalancePage(con, pageno, null);
		model.addAttribute("page", page);
		model.addAttribute("condition", con);
		model.addAttribute("viewOADetailUrl", ConfigFactory.get().get("oa_expenseDetail"));
		
		return "expapply/balances.ftl";
	}
	
	@RequestMapping(value="/balance.do",method=RequestMethod.GET)
	public String balance(Model model){
		Employee me = getCurrentEmployee();
		ExpBalance expBalance = new ExpBalance();
		expBalance.setOperatorId(me.getId());
		expBalance.setSupplierId(me.getCurrentPartner().getId());
		expBalance.setOperateDt(DateUtils.now());
		expBalance.setYear(new Long(DateUtils.getYear()));
		expBalance.setApplyerId(me.getCurrentPartner().getOrganizationid());
		// Balance numbers use the "FYHX" prefix; otherwise the prefill matches the blank
		// application form.
		expBalance.setNo(orderNoService.maxNo(me.getCurrentPartner().getNo(), "FYHX"));
		model.addAttribute("expBalance", expBalance);
		model.addAttribute("orgName", me.getCurrentPartner().getName());
		return "expapply/balance.ftl";
	}
	
	@RequestMapping(value="/balanceEdit.do",method=RequestMethod.GET)
	public String balanceEdit(String id,Model model){
		Employee me = getCurrentEmployee();
		ExpBalance expBalance = service.getBalance(id);
		model.addAttribute("expBalance", expBalance);
		// The linked applications are serialized with fastjson so the edit page receives them as a
		// JSON string.
		model.addAttribute("expApplysStr", JSON.toJSONString(expBalance.getApplys()));
		model.addAttribute("orgName", me.getCurrentPartner().getName());
		
		return "expapply/balanceEdit.ftl";
	}
	@RequestMapping(value="/balanceEdit.do",method=RequestMethod.POST)
	@ResponseBody
	public Result balanceEdit_do(@Valid @RequestBody ExpBalance expBalance, HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// The stored balance is loaded and only the fields below are copied from the body; number,
		// state, operator, supplier and linked applications stay as loaded.
		ExpBalance balance = service.getBalance(expBalance.getId());
		balance.setYear(expBalance.getYear());
		balance.setBudgetTargetType(expBalance.getBudgetTargetType());
		// Same "org" rule as creation: the target becomes the caller's partner and the posted
		// target id is ignored.
		if("org".equals(expBalance.getBudgetTargetType())){
			balance.setBudgetTargetId(me.getCurrentPartner().getId());
		}else{
			balance.setBudgetTargetId(expBalance.getBudgetTargetId());
		}
		balance.setExpensesTypeCode(expBalance.getExpensesTypeCode());
		balance.setExpensesItemCode(expBalance.getExpensesItemCode());
		balance.setAmount(expBalance.getAmount());
		balance.setRemark(expBalance.getRemark());
		service.updateBalance(me.getCurrentPartner().getOrganizationid(), balance);
		// Uses the posted id, which is the id the balance was loaded with, so the UPDATE record
		// matches the updated row.
		service.saveExpBalanceUpdateRecord(expBalance.getId(), "UPDATE", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		return getSuccessResult(null);
	}
	@RequestMapping(value="/balance.do",method=RequestMethod.POST)
	@ResponseBody
	public Result balanceDo(@Valid @RequestBody ExpBalance expBalance, HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// Same server-side filling as applyDo, but with no zero-amount shortcut, so a balance with
		// amount zero is still saved.
		if("org".equals(expBalance.getBudgetTargetType())){
			expBalance.setBudgetTargetId(me.getCurrentPartner().getId());
		}
		if(StringUtils.isEmpty(expBalance.getApplyerId())){
			expBalance.setApplyerId(me.getCurrentPartner().getId());
		}
		expBalance.setOperateDt(new Date());
		expBalance.setState("1");//初始状态
		expBalance.setApp("手工");
		expBalance.setSource("csp");
		expBalance.setOperatorId(me.getId());
		expBalance.setSupplierId(me.getCurrentPartner().getId());
		// As with applications, the ADD record depends on the id present on expBalance after
		// saveBalance returns.
		service.saveBalance(me.getCurrentPartner().getOrganizationid(), expBalance);
		service.saveExpBalanceUpdateRecord(expBalance.getId(), "ADD", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		return getSuccessResult(null);
	}
	
	/**
	 * 删除草稿核销单
	 * @param id
	 * @param model
	 */
	@RequestMapping("/delBalance.do")
	public String delBalanceDraft(String id,Model model){
		// Deletes by id only; like application deletes, it writes no update record.
		service.delBalance(id);
		return redirect("/exp/balances.do");
	}

	@RequestMapping(value="/viewBalance.do",method=RequestMethod.GET)
	public String viewBalance(String id,String showApply,Model model){
		ExpBalance expBalance = service.getBalance(id);
		model.addAttribute("expBalance", expBalance);
		// showApply is handed to the template exactly as received.
		model.addAttribute("showApply", showApply);
		return "expapply/viewBalance.ftl";
	}
	@RequestMapping(value="/selApplys.do",method=RequestMethod.GET)
	public String selApplys(Model model,String brand){
		// The brand parameter is only passed through to the selection page.
		model.addAttribute("brand", brand);
		return "expapply/selApplys.ftl";
	}
	@RequestMapping(value="/selApplyDatas.do",method=RequestMethod.GET,headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page selApplyDatas(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ExpCondition condition, Model model){
		// Forces isBalanceSel "Y" and the submit state, overriding anything the client sent, so
		// the selector only pages submitted applications.
		condition.setIsBalanceSel("Y");
		condition.setState(Constant.ExpBaseStatus.submit.key);
		condition.setEmployee(getCurrentEmployee());
		return service.getApplyPage(condition, pageno, null);
	}
	/**
	 * 作废费用申请单
	 */
	@RequestMapping("/crippledApply.do")
	public String crippledApply(String id,String remark,Model model){
		Employee me = getCurrentEmployee();
		// The discard with its remark happens first, then a DISCARD record is written for the
		// balance.
		service.updateCrippledApply(id,remark);
		service.saveExpApplyUpdateRecord(id, "DISCARD", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		return redirect("/exp/applys.do");
	}
	/**
	 * 作废费用核销单
	 */
	@RequestMapping("/crippledBalance.do")
	public String crippledBalance(String id,String remark,Model model){
		Employee me = getCurrentEmployee();
		service.updateCrippledBalance(id,remark);
		service.saveExpBalanceUpdateRecord(id, "DISCARD", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		// 为该核销关联的费用申请记录作废操作
		List<ExpBalanceApply> expBalanceApplys = service.getBalanceExpApplyByBalanceId(id);
		for (ExpBalanceApply expBalanceApply : expBalanceApplys) {
			service.saveExpApplyUpdateRecord(expBalanceApply.getApplyId(), "DISCARD", me.getId(), me.getCurrentPartner().getOrganizationid(),"核销单关联作废");
		}
		return redirect("/exp/balances.do");
	}
	
	@RequestMapping(value="/expApplyIntoExcel.do",method=RequestMethod.GET)
	public String expApplyIntoExcel(Model model) throws Exception{
		return "expapply/applyExcel.ftl";
	}
	
	@RequestMapping(value="/expApplyIntoExcel.do",method=RequestMethod.POST)
	public String expApplyIntoExcel(Model model,
			HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		// Only the first uploaded file is read; with no file, url stays empty and the reader gets
		// an empty path.
		List<IUploadFile> filelist = uploadFile(request, "expApply");
		String url = "";
		String rtn = null;
		if(filelist.size() > 0){
			url = filelist.get(0).getRealPath();
		}
		
		
		List<ExpApply> applys = new ArrayList<ExpApply>();
		// The reader fills applys and returns messages. Any message aborts before saving, so one
		// bad row rejects the whole file. Messages come back inside a success Result as a JSON
		// string, so the page tells them apart by content.
		List<AdjustStockUtil> msglist = expExcelService.readExpApplyByExcel(url, me,applys);
		if (msglist.size()>0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Reached when parsing gave no messages but also no rows; the error Result names the
		// uploaded file.
		if(Beans.isEmpty(applys)){
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName()
					+ " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Saving and ADD records run in order on the request thread; "true:" is the success marker
		// the page receives.
		expExcelService.saveApplys(applys, me);
		expExcelService.saveExpApplyUpdateRecord(applys, me);
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		// Every outcome is serialized into rtn and rendered through common/iframeRtn.ftl rather
		// than returned as a response body.
		return "common/iframeRtn.ftl";
	}
	
	
	@RequestMapping(value="/expBalanceIntoExcel.do",method=RequestMethod.GET)
	public String expBalanceIntoExcel(Model model) throws Exception{
		return "expapply/balanceExcel.ftl";
	}
	
	@RequestMapping(value="/expBalanceIntoExcel.do",method=RequestMethod.POST)
	public String expBalanceIntoExcel(Model model,
			HttpServletRequest request) throws Exception {
		Employee me = getCurrentEmployee();
		List<IUploadFile> filelist = uploadFile(request, "expBalance");
		String url = "";
		String rtn = null;
		if(filelist.size() > 0){
			url = filelist.get(0).getRealPath();
		}
		
		
		List<ExpBalance> balances = new ArrayList<ExpBalance>();
		// Same read, abort-on-message and empty-file rules as the application import.
		List<AdjustStockUtil> msglist = expExcelService.readExpBalanceByExcel(url, me,balances);
		if (msglist.size()>0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if(Beans.isEmpty(balances)){
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName()
					+ " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		expExcelService.saveBalances(balances, me);
		
		// Update records are written on a new thread after saveBalances returns, so the response
		// does not wait for them. Failures there never reach the Result, and records may appear
		// after success is reported.
		new Thread(){
			public void run(){
				expExcelService.saveExpBalanceUpdateRecord(balances, me);
			}
		}.start();
		
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value="/updRecords.do",method=RequestMethod.GET)
	public String applyUpdRecords(String id,String type,Model model){
		// The record list is filtered by type and id and also passed the current employee.
		List<UpdateRecord> updateRecords = updateRecordService.getByCodeAndId(type, id, getCurrentEmployee());
		model.addAttribute("updateRecords", updateRecords);
		model.addAttribute("type", type);
		return "expapply/updateRecordList.ftl";
	}
	
	@RequestMapping(value="/viewApplyUpdRecord.do",method=RequestMethod.GET)
	public String viewApplyUpdRecord(String id,Model model){
		UpdateRecord ur = updateRecordService.get(id);
		// The record stores a JSON snapshot, which is parsed back into ExpApply and shown with the
		// normal view template; the extra view sections are not set.
		String jsonData = ur.getOperationData();
		ExpApply expApply = JSON.parseObject(jsonData, ExpApply.class);
		model.addAttribute("expApply", expApply);
		return "expapply/viewApply.ftl";
	}
	@RequestMapping(value="/viewBalanceUpdRecord.do",method=RequestMethod.GET)
	public String viewBalanceUpdRecord(String id,Model model){
		UpdateRecord ur = updateRecordService.get(id);
		String jsonData = ur.getOperationData();
		// Same replay for balances through viewBalance.ftl; showApply is not set, so that section
		// stays off.
		ExpBalance expBalance = JSON.parseObject(jsonData, ExpBalance.class);
		
		model.addAttribute("expBalance", expBalance);
		return "expapply/viewBalance.ftl";
	}
	
	/**
	 * 费用申请列表导出
	 * @param con
	 * @param model
	 * @param response
	 */
	@RequestMapping(value = "/applyListExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void applyListExcel(ExpCondition con, Model model,HttpServletResponse response){
		Employee emp =  getCurrentEmployee();
		con.setEmployee(emp);
		// Page 1 with Integer.MAX_VALUE as the size returns every matching row in a single page.
		List<ExpApply> list = service.getApplyPage(con, 1, Integer.MAX_VALUE).getList();
		// The folder name is appended to upload_base_path with no separator, so the configured
		// path must end with one; the folder is created on first use.
		File dir=new File(ConfigFactory.get().get("upload_base_path")+ "expApplyListExcel");	  
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The file name is the partner number, a hyphen and today's date as yyyyMMdd, so one
		// partner's exports on the same day share a name.
		expExcelService.expApplyExcels(list, dir.getPath(), emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}

	/**
	 * 费用核销列表导出
	 * @param con
	 * @param model
	 * @param response
	 */
	@RequestMapping(value = "/balanceListExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void balanceListExcel(ExpCondition con, Model model,HttpServletResponse response){
		Employee emp =  getCurrentEmployee();
		con.setEmployee(emp);
		// Same whole-result paging, folder handling and naming as the application export, in the
		// expBalanceListExcel folder.
		List<ExpBalance> list = service.getBalancePage(con, 1, Integer.MAX_VALUE).getList();
		File dir=new File(ConfigFactory.get().get("upload_base_path")+ "expBalanceListExcel");	  
		if(!dir.exists()){
			dir.mkdirs();
		}
		expExcelService.expBalanceExcels(list, dir.getPath(), emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	
	@RequestMapping(value="/applyEdit.do",method=RequestMethod.GET)
	public String applyEdit(String id,Model model){
		// Loads the stored application for the edit form; orgName comes from the current partner,
		// not from the record.
		ExpApply expApply = service.get(id);
		model.addAttribute("orgName", getCurrentEmployee().getCurrentPartner().getName());
		model.addAttribute("expApply", expApply);
		return "expapply/applyEdit.ftl";
	}

	@RequestMapping(value="/applyEdit.do",method=RequestMethod.POST)
	@ResponseBody
	public Result applyEdit_do(@Valid @RequestBody ExpApply expApply, HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// Loads the stored application and copies only year, target, expense codes, amount and
		// remark from the body; number, state and other stored fields stay as loaded.
		ExpApply apply = service.get(expApply.getId());
		apply.setYear(expApply.getYear());
		apply.setBudgetTargetType(expApply.getBudgetTargetType());
		if("org".equals(expApply.getBudgetTargetType())){
			apply.setBudgetTargetId(me.getCurrentPartner().getId());
		}else{
			apply.setBudgetTargetId(expApply.getBudgetTargetId());
		}
		apply.setExpensesTypeCode(expApply.getExpensesTypeCode());
		apply.setExpensesItemCode(expApply.getExpensesItemCode());
		apply.setAmount(expApply.getAmount());
		apply.setRemark(expApply.getRemark());
		// Unlike creation there is no zero-amount shortcut, so an edit can set the amount to zero.
		service.updateApply(me.getCurrentPartner().getOrganizationid(), apply);
		service.saveExpApplyUpdateRecord(apply.getId(), "UPDATE", me.getId(), me.getCurrentPartner().getOrganizationid(),null);
		
		return getSuccessResult(null);
	}
	

	/**
	 * 费用申请列表OA信息导出
	 * @param con
	 * @param model
	 * @param response
	 */
	@RequestMapping(value = "/applyOaFiledExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void applyOaFiledExcel(ExpCondition con, Model model,HttpServletResponse response){
		Employee emp =  getCurrentEmployee();
		con.setEmployee(emp);
		// extenalFrom "true" is set before the query, so this export pages the list with that
		// extra condition.
		con.setExtenalFrom("true");
		File dir=new File(ConfigFactory.get().get("upload_base_path")+ "expApplyListExcel");	  
		if(!dir.exists()){
			dir.mkdirs();
		}
		expExcelService.exportOaFiledExcel(service.getApplyPage(con,1, Integer.MAX_VALUE).getList(), dir.getPath(), emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	/**
	 * 费用核销列表OA信息导出
	 * @param con
	 * @param model
	 * @param response
	 */
	@RequestMapping(value = "/balanceOaFiledExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
	public void balanceOaFiledExcel(ExpCondition con, Model model,HttpServletResponse response){
		Employee emp =  getCurrentEmployee();
		con.setEmployee(emp);
		con.setExtenalFrom("true");
		// The balance OA export writes into the expApplyListExcel folder with the same file-name
		// pattern as the application exports; exportOaFiledExcel receives the balance list here.
		File dir=new File(ConfigFactory.get().get("upload_base_path")+ "expApplyListExcel");	  
		if(!dir.exists()){
			dir.mkdirs();
		}
		expExcelService.exportOaFiledExcel(service.getBalancePage(con,1, Integer.MAX_VALUE).getList(), dir.getPath(), emp.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
}
