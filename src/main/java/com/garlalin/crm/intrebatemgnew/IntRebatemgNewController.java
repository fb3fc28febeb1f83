/*
 * Serves the web pages and JSON endpoints for rebate records (IntRebatemg) under /intrebatemgnew:
 * entry, editing, audit, discarding, lists with per-product-type totals, summary reports, Excel
 * exports, and Excel import followed by batch approval. Every query is scoped by the logged-in
 * employee's current partner, taken from getCurrentEmployee() and written into the condition
 * before the service is called. Each state change (add, edit, audit, discard, import, batch
 * approval) ends with saveUpdateRecord, which stores a JSON snapshot of the stored record;
 * findRecords and lookRecord read those snapshots back. Excel import runs in two requests: the
 * POST saves the rows and parks the saved list in the session under a fresh uuid, and
 * batchApproveExcel reads that uuid to show and then approve the rows.
 */
package com.garlalin.crm.intrebatemgnew;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.intrebatemgnew.excel.RebateListExc;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.validation.Valid;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/intrebatemgnew")
public class IntRebatemgNewController extends BaseController {

	/**
	 * Service doing all persistence and queries; the controller only fills conditions, computes
	 * page totals and chooses views.
	 */
	@Autowired
	IntRebatemgNewService intrebatemgservice;
	
	/**
	 * Used only by getPartner, to find the customer behind an applicant id.
	 */
	@Autowired
	ClientService clientService;
	
	/**
	 * Used only by add_get, to propose the next document number for the entry form.
	 */
	@Autowired
	OrderNoService orderNoService;
	
	/**
	 * Used only by getPartner, to resolve the customer's area code to a region.
	 */
	@Autowired
	RegionService regionService;
	
	/**
	 * Stores and reads the audit-trail snapshots written by saveUpdateRecord and read by
	 * findRecords and lookRecord.
	 */
	@Autowired
	UpdateRecordService updateRecordService;
	
	/**
	 * Shows an empty entry form; the next number "bm" comes from orderNoService for the current
	 * partner's number with the fixed code "08", and is only placed in the model for the page.
	 */
	@RequestMapping(value = "/add.do" , method = RequestMethod.GET)
	public String add_get(Model model,HttpServletRequest request){
		Employee e = getCurrentEmployee();
		String orgId = e.getCurrentPartner().getId();
        String bm = orderNoService.maxNo(e.getCurrentPartner().getNo(), "08");
        model.addAttribute("orgId", orgId);
        model.addAttribute("bm", bm);
		IntRebatemg intRebatemg = new IntRebatemg();
		model.addAttribute("master", intRebatemg);
		
		return "intrebatemgnew/add.ftl";
	}
	
	@RequestMapping(value = "/add.do" , method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody IntRebatemg intrebatemg, BindingResult errors, Model model, HttpServletRequest request){
		// The submitted body is saved as-is apart from the fields overwritten below.
		Employee e = getCurrentEmployee();
		// Fills the creation data from the current employee before the record is saved.
		intrebatemg.fillInitData(e);
		// The supplier always comes from the session partner, so any supplier id sent in the body
		// is replaced.
		intrebatemg.setSupplierId(e.getCurrentPartner().getId()); //获取供应商id
		intrebatemg.setState("0");//录入状态
		// The end date is normalised through DateUtils.getEndTime, the same adjustment
		// rebateTotalList applies to its end bound; a missing end date is left empty.
		if(Beans.isNotEmpty(intrebatemg.getEndDate())){ //结束日期
			intrebatemg.setEndDate(DateUtils.getEndTime(intrebatemg.getEndDate()));
		}
		intrebatemgservice.save(intrebatemg);
		
        // Must run after save, because saveUpdateRecord looks the record up by id and snapshots
        // what was stored.
        saveUpdateRecord(intrebatemg.getId(), "ADD", null);
		return getSuccessResult(null);
	}
	
	
	/**
	 * 折让管理列表
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/list.do",method= RequestMethod.GET)
	public String list(
			@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			IntRebatemgNewCondition condition,Model model,HttpServletRequest request){
		
		// Scopes the list to the current partner as supplier and to the current user, with the
		// region filter switched on.
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getId();
		condition.setSupplierId(orgId);
		condition.setUserId(em.getId());
		condition.setRegionFilter(true);
		model.addAttribute("orgId", orgId);
		model.addAttribute("page", intrebatemgservice.getList(pageno,condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		
		// Totals are only computed when an applicant is chosen; without one the same view renders
		// with no total attributes in the model.
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			
			// Fetches all of that applicant's records for the current partner as of now,
			// independent of the paged query above.
			List<IntRebatemg> ibs = intrebatemgservice.getlist(getCurrentEmployee().getCurrentPartner().getId(),
					condition.getApplyerId(),DateUtils.now());
			
			// BigDecimal.valueOf(double) uses the double's shortest string form, so 0.1 is added
			// as exactly 0.1 rather than its binary expansion.
			BigDecimal sum_product=BigDecimal.valueOf(0.0);
			BigDecimal sum_gift=BigDecimal.valueOf(0.0);
			BigDecimal sum_all=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_product=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_gift=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_all=BigDecimal.valueOf(0.0);			
			int cp_sum=0;
			int zp_sum=0;
			int qp_sum=0;
			
			// Records are bucketed by product type; any type other than PRODUCT, GIFT or FULL adds
			// to no sum and no count. Example: PRODUCT rows with rebate 100/withheld 30 and rebate
			// 50/withheld 0 give sum_product 150, cp_sum 2, ky_sum_product 120.
			for(IntRebatemg ib : ibs){
				if("PRODUCT".equals(ib.getProducttype())){
					sum_product=sum_product.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_product=sy_sum_product.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					cp_sum=cp_sum+1;
				}else if("GIFT".equals(ib.getProducttype())){
					sum_gift=sum_gift.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_gift=sy_sum_gift.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					zp_sum=zp_sum+1;
				}else if("FULL".equals(ib.getProducttype())){
					sum_all=sum_all.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_all=sy_sum_all.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					qp_sum=qp_sum+1;
				}
			}
			// Available amount is total rebate minus amount already withheld; it goes negative if
			// withheld exceeds rebate.
			BigDecimal ky_sum_product = sum_product.subtract(sy_sum_product);
			BigDecimal ky_sum_gift = sum_gift.subtract(sy_sum_gift);
			BigDecimal ky_sum_all = sum_all.subtract(sy_sum_all);
			
			model.addAttribute("cp_sum", cp_sum);
			model.addAttribute("zp_sum", zp_sum);
			model.addAttribute("qp_sum", qp_sum);
			model.addAttribute("ky_sum_product", ky_sum_product);
			model.addAttribute("ky_sum_gift", ky_sum_gift);
			model.addAttribute("ky_sum_all", ky_sum_all);
			model.addAttribute("sum_product", sum_product);
			model.addAttribute("sum_gift", sum_gift);
			model.addAttribute("sum_all", sum_all);
			// "ibs" is the size of the whole fetched list, so it also counts rows whose type
			// matched none of the three buckets.
			model.addAttribute("ibs", ibs.size());
		
			return "intrebatemgnew/list.ftl";
		}else{
			return "intrebatemgnew/list.ftl";
		}
	}
	
	/**
	 * 折让明细表列表导出excle
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 */
	@RequestMapping(value="/listExcle.do",method= RequestMethod.GET)
	public void listExcel(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			IntRebatemgNewCondition condition,Model model,HttpServletRequest request,HttpServletResponse response){
		
		// pageno is not used here; the service is called with page 1 and the same supplier, user
		// and region scoping as list.
		Employee em = getCurrentEmployee();
		condition.setSupplierId(em.getCurrentPartner().getId());
		condition.setUserId(em.getId());
		condition.setRegionFilter(true);
		List<RebateListExc> excels = intrebatemgservice.getListToExc(1,condition);
		
		//标题头
		try {
			// Fourteen column headings for the sheet filled from the RebateListExc rows.
			String[] titles = {"大区","区域","折让单号","OA单号","折让类型","产品类型","折让金额","已使用","未使用","客户","开始时间","结束时间","关户时间","申请事由"};
			
			ExcelUtils.exportExcel("折让概览表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss") , "折让概览表" , titles , excels , response);
		} catch (Exception e) {
			// Any export failure is rethrown as AppException carrying the original cause.
			throw new AppException("折让概览表导出excel出现异常!" , e);
		}
	}
	
	/**
	 * 折让审核列表
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/applys.do",method= RequestMethod.GET)
	public String applys(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			IntRebatemgNewCondition condition,Model model,HttpServletRequest request){
		
		// The audit list shows records whose applicant is the current partner and whose state is
		// "1", the state audit_post sets; orgId here is the partner's organization id, not its id.
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getOrganizationid();
		condition.setApplyerId(em.getCurrentPartner().getId());
		condition.setState("1");
		model.addAttribute("orgId", orgId);
		model.addAttribute("page", intrebatemgservice.getListNew(pageno,condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		// applyerId was just set from the partner id, so this branch runs whenever that id is
		// non-empty.
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			
			// With page size Integer.MAX_VALUE the single page holds every matching row, so the
			// totals cover the whole result; this runs after the paged query, and the condition
			// placed in the model is this same object.
			condition.setPageSize(Integer.MAX_VALUE);
			// getList is used for totals while the page above used getListNew; the condition
			// carries no supplier or user here.
			List<IntRebatemg> ibs = intrebatemgservice.getList(1,condition).getList();
			
			BigDecimal sum_product=BigDecimal.valueOf(0.0);
			BigDecimal sum_gift=BigDecimal.valueOf(0.0);
			BigDecimal sum_all=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_product=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_gift=BigDecimal.valueOf(0.0);
			BigDecimal sy_sum_all=BigDecimal.valueOf(0.0);
			int cp_sum=0;
			int zp_sum=0;
			int qp_sum=0;
			
			for(IntRebatemg ib : ibs){
				if("PRODUCT".equals(ib.getProducttype())){
					sum_product=sum_product.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_product=sy_sum_product.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					cp_sum=cp_sum+1;
				}else if("GIFT".equals(ib.getProducttype())){
					sum_gift=sum_gift.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_gift=sy_sum_gift.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					zp_sum=zp_sum+1;
				}else if("FULL".equals(ib.getProducttype())){
					sum_all=sum_all.add(BigDecimal.valueOf(ib.getRebateMoney()));
					sy_sum_all=sy_sum_all.add(BigDecimal.valueOf(ib.getWithheldMoney()));
					qp_sum=qp_sum+1;
				}
			}
			BigDecimal ky_sum_product = sum_product.subtract(sy_sum_product);
			BigDecimal ky_sum_gift = sum_gift.subtract(sy_sum_gift);
			BigDecimal ky_sum_all = sum_all.subtract(sy_sum_all);
			
			model.addAttribute("cp_sum", cp_sum);
			model.addAttribute("zp_sum", zp_sum);
			model.addAttribute("qp_sum", qp_sum);
			model.addAttribute("ky_sum_product", ky_sum_product);
			model.addAttribute("ky_sum_gift", ky_sum_gift);
			model.addAttribute("ky_sum_all", ky_sum_all);
			model.addAttribute("sum_product", sum_product);
			model.addAttribute("sum_gift", sum_gift);
			model.addAttribute("sum_all", sum_all);
			model.addAttribute("ibs", ibs.size());
		
			return "intrebatemgnew/applys.ftl";
		}else{
			
			return "intrebatemgnew/applys.ftl";
		}
	}
	
	
	/**
	 * 折让汇总表列表查询
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/rebateTotalList.do",method= RequestMethod.GET)
	public String rebateTotalList(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
            IntRebatemgNewCondition condition,Model model,HttpServletRequest request){
		// With no start date the range defaults to the first day of the current month through
		// today. Example: opened on the 15th, start is the 1st of that month and end is now.
		if (condition.getStart_dates() == null) {
			// 开始日期默认当月第一天，结束日期默认今天
			Calendar ca = Calendar.getInstance();
			ca.add(Calendar.MONTH, 0);
			ca.set(Calendar.DATE, 1);
			condition.setStart_dates(ca.getTime());
			condition.setStart_datee(new Date());
		}
		// An end date missing on its own defaults to now, while a given start date is kept.
		if (condition.getStart_datee() ==null) {
			condition.setStart_datee(new Date());
		}
		// The end bound is always passed through DateUtils.getEndTime before the query.
		condition.setStart_datee(DateUtils.getEndTime(condition.getStart_datee()));
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getId();
		condition.setSupplierId(orgId);
		condition.setUserId(em.getId());
		model.addAttribute("page", intrebatemgservice.getListTotal(pageno,condition));
		model.addAttribute("condition", condition);
		model.addAttribute("orgId", orgId);
		return "intrebatemgnew/rebateTotalList.ftl";
	}
	
	/**
	 * 折让类型汇总表列表查询
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/rebateModeList.do",method= RequestMethod.GET)
	public String rebateModeList(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
            IntRebatemgNewCondition condition,Model model,HttpServletRequest request){
		// Scoped by the partner's organization id and the user; the dictionary map loaded for that
		// organization drives the columns.
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getOrganizationid();
		condition.setSupplierId(orgId);
		condition.setUserId(em.getId());
		// Its keys become per-type columns in the service result and template, and its values
		// serve as headings (see export_mode).
		Map<String,String> map=Cache.getMapByType2("TCBJ_PACT_EXPENSE_TYPE",orgId);
		Set<String> keylist = map.keySet();
		
		model.addAttribute("page", intrebatemgservice.getListByMode(pageno,condition,map));
		model.addAttribute("condition", condition);
		model.addAttribute("map", map);
		model.addAttribute("keylist", keylist);
		model.addAttribute("orgId", orgId);
		return "intrebatemgnew/rebateModeList.ftl";
	}
	
	
	/**
	 * 折让方式汇总表列表查询
	 * @param pageno
	 * @param condition
	 * @param model
	 * @param request
	 * @return
	 */
    @RequestMapping(value="/rebateTypeList.do",method= RequestMethod.GET)
	public String rebateTypeList(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
            IntRebatemgNewCondition condition,Model model,HttpServletRequest request){
		// Same shape as rebateModeList, but loads its dictionary with getMapByType and sets no
		// user id on the condition.
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getOrganizationid();
		condition.setSupplierId(orgId);
		Map<String,String> map=Cache.getMapByType("TCBJ_DISCOUNT_PRODUCT_TYPE",orgId);
		Set<String> keylist = map.keySet();
		model.addAttribute("page", intrebatemgservice.getListByType(pageno,condition,map));
		model.addAttribute("condition", condition);
		model.addAttribute("map", map);
		model.addAttribute("keylist", keylist);
		model.addAttribute("orgId", orgId);
		return "intrebatemgnew/rebateTypeList.ftl";
	}
	
	
	
	@RequestMapping(value = "/edit.do" , method = RequestMethod.GET)
	public String edit_get(String id,String applyerId,Model model,HttpServletRequest request){
		// A missing or empty id shows the shared error view instead of querying.
		if(id == null || "".equals(id)) return "common/error.ftl";
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getOrganizationid();
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("master", intrebatemg);
		return "intrebatemgnew/edit.ftl";
	}
	
	@RequestMapping(value = "/edit.do" , method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody IntRebatemg intrebatemg, BindingResult errors, Model model, HttpServletRequest request){
		
		// Checked on the submitted amounts before anything is saved: rebate 80 with withheld 100
		// is rejected, while equal amounts pass.
		if((intrebatemg.getRebateMoney())<(intrebatemg.getWithheldMoney())){  //判断折让金额是否小于已使用金额
			throw new AppException("1401");
		}
		Employee e = getCurrentEmployee();
		intrebatemg.fillInitData(e);
		// Any edit resets the state to "0", so a record that was audited (state "1") drops out of
		// the audit list until audited again.
		intrebatemg.setState("0");
		if(Beans.isNotEmpty(intrebatemg.getEndDate())){
			intrebatemg.setEndDate(DateUtils.getEndTime(intrebatemg.getEndDate()));
		}
		intrebatemgservice.update(intrebatemg);
		
        // Snapshot taken after update, so it reflects the stored record.
        saveUpdateRecord(intrebatemg.getId(), "UPDATE", null);
        return getSuccessResult(null);
	}
	
	/*****************************************************折让审核*****************************************************/
	
	@RequestMapping(value = "/audit.do" , method = RequestMethod.GET)
	public String audit_get(String id,Model model,HttpServletRequest request){
		
		// A missing or empty id shows the shared error view.
		if(id == null || "".equals(id))return "common/error.ftl";
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getId();
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("master", intrebatemg);
		model.addAttribute("orgId", orgId);
		
		// Loads all records of this record's applicant under the current partner, as of now, for
		// the totals panel.
		List<IntRebatemg> ibs = intrebatemgservice.getlist(getCurrentEmployee().getCurrentPartner().getId(),
				intrebatemg.getApplyerId(),DateUtils.now());
		
		// Unlike list and look, this page sums with Double through MathUtils.add and tallies only
		// PRODUCT and GIFT; FULL rows are not bucketed.
		Double sum_product=0d;
		Double sum_gift=0d;
		Double sy_sum_product=0d;
		Double sy_sum_gift=0d;
		
		int cp_sum=0;
		int zp_sum=0;
		for(IntRebatemg ib : ibs){
			if("PRODUCT".equals(ib.getProducttype())){
				sum_product=MathUtils.add(sum_product,ib.getRebateMoney());
				sy_sum_product=MathUtils.add(sy_sum_product,ib.getWithheldMoney());
				cp_sum=cp_sum+1;
			}else if("GIFT".equals(ib.getProducttype())){
				sum_gift=MathUtils.add(sum_gift,ib.getRebateMoney());
				sy_sum_gift=MathUtils.add(sy_sum_gift,ib.getWithheldMoney());
				zp_sum=zp_sum+1;
			} 
		}

		// Available amounts here use plain double subtraction.
		Double ky_sum_product = sum_product-sy_sum_product;
		Double ky_sum_gift = sum_gift-sy_sum_gift;
		
		model.addAttribute("cp_sum", cp_sum);
		model.addAttribute("zp_sum", zp_sum);
		model.addAttribute("ky_sum_product", ky_sum_product);
		model.addAttribute("ky_sum_gift", ky_sum_gift);
		model.addAttribute("sum_product", sum_product);
		model.addAttribute("sum_gift", sum_gift);
		// Counts every fetched record, including FULL and other types that were not tallied.
		model.addAttribute("ibs", ibs.size());
		
		return "intrebatemgnew/audit.ftl";
	}
	
	@RequestMapping(value = "/audit.do" , method = RequestMethod.POST)
	@ResponseBody
	public Result audit_post(@Valid @RequestBody IntRebatemg intrebatemgt, BindingResult errors, Model model, HttpServletRequest request){
		// Only the id from the body is used; the record is reloaded so the amount check and update
		// work on stored values, not submitted ones.
		IntRebatemg intrebatemg = intrebatemgservice.get(intrebatemgt.getId());
		if((intrebatemg.getRebateMoney())<(intrebatemg.getWithheldMoney())){  //判断折让金额是否小于已使用金额
			throw new AppException("1401");
		}
		Employee e = getCurrentEmployee();
		intrebatemg.fillInitData(e);
		// State "1" is what applys and export_applyslist filter on.
		intrebatemg.setState("1");
		intrebatemgservice.update(intrebatemg);
		
        saveUpdateRecord(intrebatemg.getId(), "AUDITPASS", null);
		return getSuccessResult(null);
	}
	
	/**
	 * 折让汇总表导出excel
	 * 
	 * **/
	@RequestMapping(value = "/exporttotal.do", method = RequestMethod.GET)
	public void export_total(IntRebatemgNewCondition con,HttpServletResponse response){
		// No default dates are applied here, unlike rebateTotalList; only the end bound is passed
		// through getEndTime.
		Employee em = getCurrentEmployee();
		String orgId = em.getCurrentPartner().getId();
		con.setSupplierId(orgId);
		con.setUserId(em.getId());
		con.setStart_datee(DateUtils.getEndTime(con.getStart_datee()));
		List<Map<String,Object>> excels = intrebatemgservice.getListTotalToExc(1,con);
		
		//excel标题
		try {
			String[] titles = {"客户代码","客户名称","渠道","大区","区域","期初可用折让金额","本期申请折让","本期使用折让","期末可用折让金额"};
	    	// pop names the row-map key for each column, in the same order as titles, nine entries
	    	// each.
	    	String[] pop={"partnercode","partnername","channelname","districtname","regionname","plus","total","used","qimo"};
			ExcelUtils.exportExcelNew("折让汇总明细表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS") , "折让汇总明细表" ,".xlsx" , titles , excels,pop,null,  response);
		} catch (Exception e) {
			throw new AppException("折让对账明细表导出excel出现异常!" , e);
		}
	}
	
	/**
	 * 折让列表导出excel
	 */
	@RequestMapping(value="/exportlist.do",method= RequestMethod.GET)
	public void export_list(IntRebatemgNewCondition con , HttpServletResponse response){
		// Same scoping as list: supplier, user and region filter.
		Employee em = getCurrentEmployee();
		con.setSupplierId(em.getCurrentPartner().getId());
		con.setUserId(em.getId());
		con.setRegionFilter(true);
		List<RebateListExc> excels = intrebatemgservice.getListByListToExc(1,con);
		
		try {
			String[] titles = {"大区","区域","折让单号","OA单号","折让类型","产品类型","折让金额","已使用","未使用","客户","开始时间","结束时间","关户时间","申请事由","使用时间","使用金额","订单编号","创建人","状态"};
			ExcelUtils.exportExcel("折让对账明细表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss") , "折让对账明细表" , titles , excels , response);
		} catch (Exception e) {
			throw new AppException("折让对账明细表导出excel出现异常!" , e);
		}
	}
	
	/**
	 * 折让审核列表导出excel
	 */
	@RequestMapping(value="/exportapplyslist.do",method= RequestMethod.GET)
	public void export_applyslist(IntRebatemgNewCondition con , HttpServletResponse response){
		Employee em = getCurrentEmployee();
		// Same scoping as applys: applicant is the current partner and state is "1".
		con.setApplyerId(em.getCurrentPartner().getId());
		con.setState("1");
		List<RebateListExc> excels = intrebatemgservice.getListByListToExcNew(1,con);
		
		try {
			String[] titles = {"大区","区域","折让单号","OA单号","折让类型","产品类型","折让金额","已使用","未使用","客户","开始时间","结束时间","关户时间","申请事由","使用时间","使用金额","订单编号","创建人","状态"};
			ExcelUtils.exportExcel("折让对账明细表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss") , "折让对账明细表" , titles , excels , response);
		} catch (Exception e) {
			throw new AppException("折让对账明细表导出excel出现异常!" , e);
		}
	}
	
	/**
	 * 折让类型分析表导出excel 
	 **/
	@RequestMapping(value = "/exportmode.do", method = RequestMethod.GET)
	public void export_mode(IntRebatemgNewCondition con,HttpServletResponse response){
		try {
			Employee em = getCurrentEmployee();
			String orgId = em.getCurrentPartner().getOrganizationid();
			con.setSupplierId(orgId);
			// The dictionary for the organization supplies the dynamic columns between the fixed
			// ones and the trailing other/total.
			Map<String,String> map=Cache.getMapByType2("TCBJ_PACT_EXPENSE_TYPE",orgId);
			Set<String> keylist = map.keySet();
			Collection<String> valuelist = map.values();
			
			List<Map<String,Object>> excels = intrebatemgservice.getListByModeToExcNew(1,con,map);
			
			List<String> listarr=new ArrayList<String>();
			listarr.add("客户代码");
			listarr.add("客户名称");
			listarr.add("渠道");
			listarr.add("大区");
			listarr.add("区域");
			// Headings use the map values and the keys list below uses keySet; both views of one
			// map iterate in the same order, so heading and key stay paired.
			for(String value:valuelist){
				listarr.add(value);
			}	
			// Layout: five fixed columns, one per dictionary entry, then other and total. Example:
			// a map of 3 entries gives 10 headings and 10 keys.
			listarr.add("其他");
			listarr.add("合计");
			
			int size=listarr.size();
			//标题头
			String[] titles =listarr.toArray(new String[size]);
			
	    	List<String> listarr1=new ArrayList<String>();
			listarr1.add("partnercode");
			listarr1.add("partnername");
			listarr1.add("channelname");
			listarr1.add("districtname");
			listarr1.add("regionname");
			for(String key:keylist){
				listarr1.add(key);
			}
			listarr1.add("other");
			listarr1.add("total");
			
			int size1=listarr.size();
			//数据字段
			String[] pop =listarr1.toArray(new String[size1]);
	    	
			ExcelUtils.exportExcelNew("折让类型分析表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS") , "折让类型分析表" ,".xlsx" , titles , excels,pop,null, response);
		} catch (Exception e) {
			// The stack trace is printed before the failure is wrapped in AppException.
			e.printStackTrace();
			throw new AppException("折让类型分析表导出excel出现异常!" , e);
		}
	}
	
	/**
	 * 折让方式分析表导出excel
	 **/
	@RequestMapping(value = "/exporttype.do", method = RequestMethod.GET)
	public void export_type(IntRebatemgNewCondition con,HttpServletResponse response){
		try {
			Employee em = getCurrentEmployee();
			String orgId = em.getCurrentPartner().getOrganizationid();
			con.setSupplierId(orgId);
			
			// Same layout as export_mode, with the dictionary loaded by getMapByType and rows from
			// getListByTypeToExc.
			Map<String,String> map=Cache.getMapByType("TCBJ_DISCOUNT_PRODUCT_TYPE",orgId);
			Set<String> keylist = map.keySet();
			Collection<String> valuelist = map.values();
			
			List<Map<String,Object>> excels = intrebatemgservice.getListByTypeToExc(1,con,map);
			
			List<String> listarr=new ArrayList<String>();
			listarr.add("客户代码");
			listarr.add("客户名称");
			listarr.add("渠道");
			listarr.add("大区");
			listarr.add("区域");
			for(String value:valuelist){
				listarr.add(value);
			}	
			listarr.add("其他");
			listarr.add("合计");
			
			int size=listarr.size();
			//标题头
			String[] titles =listarr.toArray(new String[size]);
			
	    	List<String> listarr1=new ArrayList<String>();
			listarr1.add("partnercode");
			listarr1.add("partnername");
			listarr1.add("channelname");
			listarr1.add("districtname");
			listarr1.add("regionname");
			for(String key:keylist){
				listarr1.add(key);
			}
			listarr1.add("other");
			listarr1.add("total");
			
			int size1=listarr.size();
			//数据字段
			String[] pop =listarr1.toArray(new String[size1]);
	    	
			ExcelUtils.exportExcelNew("折让方式分析表-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS") , "折让方式分析表" ,".xlsx" , titles , excels,pop,null, response);
		} catch (Exception e) {
			throw new AppException("折让方式分析表导出excel出现异常!" , e);
		}
	}

	@RequestMapping(value = "/look.do" , method = RequestMethod.GET)
	public String look(String id,Model model,HttpServletRequest request){
		// A missing or empty id shows the shared error view.
		if(id == null || "".equals(id)) return "common/error.ftl";
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("master", intrebatemg);
		
		// Totals use the viewed record's applicant but the current partner's id, with the same
		// three-bucket BigDecimal logic as list.
		List<IntRebatemg> ibs = intrebatemgservice.getlist(getCurrentEmployee().getCurrentPartner().getId(),
				intrebatemg.getApplyerId(),DateUtils.now());
		
		BigDecimal sum_product=BigDecimal.valueOf(0.0);
		BigDecimal sum_gift=BigDecimal.valueOf(0.0);
		BigDecimal sum_all=BigDecimal.valueOf(0.0);
		BigDecimal sy_sum_product=BigDecimal.valueOf(0.0);
		BigDecimal sy_sum_gift=BigDecimal.valueOf(0.0);
		BigDecimal sy_sum_all=BigDecimal.valueOf(0.0);
		int cp_sum=0;
		int zp_sum=0;
		int qp_sum=0;
		
		for(IntRebatemg ib : ibs){
			if("PRODUCT".equals(ib.getProducttype())){
				sum_product=sum_product.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_product=sy_sum_product.add(BigDecimal.valueOf(ib.getWithheldMoney()));
				cp_sum=cp_sum+1;
			}else if("GIFT".equals(ib.getProducttype())){
				sum_gift=sum_gift.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_gift=sy_sum_gift.add(BigDecimal.valueOf(ib.getWithheldMoney()));
				zp_sum=zp_sum+1;
			}else if("FULL".equals(ib.getProducttype())){
				sum_all=sum_all.add(BigDecimal.valueOf(ib.getRebateMoney()));
				sy_sum_all=sy_sum_all.add(BigDecimal.valueOf(ib.getWithheldMoney()));
				qp_sum=qp_sum+1;
			}
		}
		BigDecimal ky_sum_product = sum_product.subtract(sy_sum_product);
		BigDecimal ky_sum_gift = sum_gift.subtract(sy_sum_gift);
		BigDecimal ky_sum_all = sum_all.subtract(sy_sum_all);
		
		model.addAttribute("cp_sum", cp_sum);
		model.addAttribute("zp_sum", zp_sum);
		model.addAttribute("qp_sum", qp_sum);
		model.addAttribute("ky_sum_product", ky_sum_product);
		model.addAttribute("ky_sum_gift", ky_sum_gift);
		model.addAttribute("ky_sum_all", ky_sum_all);
		model.addAttribute("sum_product", sum_product);
		model.addAttribute("sum_gift", sum_gift);
		model.addAttribute("sum_all", sum_all);
		// Counts every fetched record, including those that matched no bucket.
		model.addAttribute("ibs", ibs.size());
		
		return "intrebatemgnew/look.ftl";
		
	}
	
	@RequestMapping(value = "/lookapply.do" , method = RequestMethod.GET)
	public String look_apply(String id,Model model,HttpServletRequest request){
		// Shows the record alone, without the totals panel that look builds.
		if(id == null || "".equals(id)) return "common/error.ftl";
		IntRebatemg intrebatemg = intrebatemgservice.get(id);
		model.addAttribute("master", intrebatemg);
		return "intrebatemgnew/lookapply.ftl";
	}
	
	@RequestMapping(value = "/delete.do" , method = RequestMethod.POST)
	public String delete_get(String id,String updateRemark,Model model,HttpServletRequest request){
		
		// The service discards the record with the given remark and returns it; its id and the
		// remark go into a DISCARD snapshot before the redirect to the list.
		IntRebatemg intRebatemg = intrebatemgservice.delete(id, updateRemark);
        saveUpdateRecord(intRebatemg.getId(), "DISCARD",updateRemark);
		return "redirect:/intrebatemgnew/list.do";
	}
	
	@RequestMapping(value = "/viewHistory.do" , method = RequestMethod.GET)
	public String viewIntRebate(String id ,Model model){
		// Loads the IntRebate history rows for this record id.
		List<IntRebate> list=intrebatemgservice.getIntRebateHistoryById(id);
		model.addAttribute("list", list);
		model.addAttribute("id", id);
		return "intrebatemgnew/viewHistory.ftl";
	}
	
	@RequestMapping(value = "/viewHistoryApply.do" , method = RequestMethod.GET)
	public String viewHistory(String id ,Model model){
		List<IntRebate> list=intrebatemgservice.getIntRebateHistoryById(id);
		model.addAttribute("list", list);
		model.addAttribute("id", id);
		// Renders a template from the intrebatemg view folder, not intrebatemgnew.
		return "intrebatemg/viewHistoryApply.ftl";
	}
	
	@RequestMapping(value = "/viewHistoryadd.do" , method = RequestMethod.GET)
	public String viewHistoryadd(Model model,String id){
		
		model.addAttribute("id",id);
		
		// Also renders from the intrebatemg view folder; only the id is passed to the form.
		return "intrebatemg/viewHistoryadd.ftl";
	}
	
	@RequestMapping(value = "/viewHistoryadd.do" , method = RequestMethod.POST)
	@ResponseBody
	public String viewHistoryaddPost(IntRebate intRebate){
		
		try {
			// Returns the service's string as the response body; any exception is printed and
			// answered with the string "false".
			return intrebatemgservice.saveIntRebate(intRebate , getCurrentEmployee());
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	@RequestMapping(value="/getRegionByApplyid.do",method= RequestMethod.POST)
	public void getPartner(String id, HttpServletResponse response)throws Exception {
			// Resolves applicant to customer, then the customer's area code to a region, and
			// writes {regionname, id} as JSON straight to the response.
			Customer cus=clientService.getCustomerByApplyerId(id);
			Region region = regionService.getAreaByAreaCode(cus.getAreaCode());
			JSONObject rootNode =  new JSONObject();
			rootNode.put("regionname", region.getRegionName());
			rootNode.put("id", region.getId());
			response.getWriter().write(rootNode.toString());
	}
	
	/**
	 * 导入Excel
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.GET)
	public String intoExcel() throws Exception {
		return "intrebatemgnew/excel.ftl";
	}
	
	/**
	 * 调用excel导入 保存 提交
	 * 
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/intoExcel.do", method = RequestMethod.POST)
	public String intoExcel(Model model, HttpServletRequest request) throws Exception {
		
		/** 定义基本数据以及对象 */
		List<IUploadFile> list = uploadFile(request, "intrebatemg");
		// Holds the JSON answer rendered by common/iframeRtn.ftl.
		String rtn = null;

		// 保存文件成功
		if (list.size() > 0) {
			// Only the first uploaded file is read; its rows come back as lists of cell values.
			IUploadFile file = list.get(0);
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			
			// 返回提示信息
			List<String> errorList = intrebatemgservice.saveBatch(datas,getCurrentEmployee(),request);
			// If saveBatch reports any errors, the list is JSON-encoded inside a success result
			// and returned without a uuid or session entry.
			if (errorList.size() > 0) {
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
		}
		
		// 页面跳转 传递uuid
		String uuid = UUIDUtils.getId(); // uuid值
		rtn = JSON.toJSONString(getSuccessResult("true:" + uuid));
		model.addAttribute("rtn", rtn);
		
		// 获取已经保存的信息
		List<IntRebatemg> intRebatemgList = (List<IntRebatemg>) request.getAttribute("intRebatemgs");
		for (IntRebatemg intRebatemg : intRebatemgList) {
			saveUpdateRecord(intRebatemg.getId(), "EXCELADD", null);
		}
		// session中设置uuid的值
		request.getSession().setAttribute(uuid, intRebatemgList);
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 导入excel后进入审核界面
	 * @return
	 */
	@RequestMapping(value = "/batchApproveExcel.do", method = RequestMethod.GET)
	public String batchApproveExcel(String uuid, Model model, HttpServletRequest request) {
		HttpSession session = request.getSession();
		model.addAttribute("intRebatemgs", session.getAttribute(uuid));
		return "intrebatemgnew/batchApproveExcel.ftl";
	}
	
	/**
	 * 导入Excel后进行批量审批
	 *
     * @param id
     */
  	@RequestMapping(value = "/batchApproveExcel.do",method = RequestMethod.POST)
  	@ResponseBody
    public Result batchApproveExcel(String[] id) {
  		// Ids are handled in order; a record failing the amount check throws and ends the loop, so
  		// later ids are not reached.
  		for (String string : id) {
  			IntRebatemg intrebatemg = intrebatemgservice.get(string);
  			if((intrebatemg.getRebateMoney())<(intrebatemg.getWithheldMoney())){  //判断折让金额是否小于已使用金额
  				throw new AppException("1401");
  			}
  			Employee e = getCurrentEmployee();
  			// Uses updateLastData rather than fillInitData, unlike audit_post.
  			intrebatemg.updateLastData(e);
  			intrebatemg.setState("1");
  			intrebatemgservice.update(intrebatemg);
  			// Each approval gets its own AUDITPASS snapshot with a fixed remark naming the Excel
  			// batch approval.
  			saveUpdateRecord(intrebatemg.getId(), "AUDITPASS", "Excel导入后的批量审批");
		}
		return getSuccessResult(null);
    }
  	
  	/**
  	 * Writes an audit-trail entry: reloads the record by id so the snapshot is the stored state,
  	 * fills creation data from the current employee, and tags it with operation code
  	 * "intRebatemg", which findRecords queries by.
  	 */
  	public void saveUpdateRecord(String id, String type, String remark) {
  		
        IntRebatemg intRebatemg = intrebatemgservice.get(id);
  		UpdateRecord updateRecord = new UpdateRecord();
  		updateRecord.fillInitData(getCurrentEmployee());
  		updateRecord.setOperationCode("intRebatemg");
  		updateRecord.setDataMainId(id);
  		updateRecord.setOperationType(type);
  		updateRecord.setRemark(remark);
  		updateRecord.setOperationData(JSON.toJSONString(intRebatemg));
        updateRecordService.save(updateRecord);
    }
  	
  	@RequestMapping(value="/findRecords.do",method= RequestMethod.GET)
    public String findRecords(String id, Model model){
        // Looks up every snapshot for this record under the same "intRebatemg" code that
        // saveUpdateRecord writes.
        List<UpdateRecord> updateRecords = updateRecordService.getByCodeAndId("intRebatemg",id, getCurrentEmployee());
        model.addAttribute("updateRecords",updateRecords);
        return "intrebatemgnew/records.ftl";
    }
  	
  	@RequestMapping(value="/lookRecord.do",method= RequestMethod.GET)
    public String lookRecord(String id, Model model){
        UpdateRecord ur = updateRecordService.get(id);
        String jsonData = ur.getOperationData();
        // The stored JSON is parsed back into an IntRebatemg, so the view shows the record as it
        // was when that operation ran.
        IntRebatemg intrebatemg = JSON.parseObject(jsonData, IntRebatemg.class);
        model.addAttribute("master",intrebatemg);
        return "intrebatemgnew/lookRecord.ftl";
    }
	
}
