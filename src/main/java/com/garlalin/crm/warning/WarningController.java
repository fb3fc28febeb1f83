/*
 * Serves the /warning pages: a partner creates warnings for selected customers and lists, edits
 * and deletes them. The Emp handlers let a partner manage warnings where it is the customer and
 * view expiry summaries. Each handler first takes the current employee's current partner, fills
 * condition fields from it, then calls WarningService. The collect page merges grouped and
 * detailed WarSummary rows into per batch-product maps of day label to total, and the detail page
 * strips the day label and passes the number to the native barcode query.
 */
package com.garlalin.crm.warning;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.WarSummary;
import com.garlalin.crm.entity.Warning;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/warning")
public class WarningController extends BaseController{
	
	@Autowired
	WarningService		warningService;
	@Autowired
	ProductService		productService;
	@Autowired
	PersonnelService			personnelservice;
	@Autowired
	PartnerService 				service;
	@Autowired
	ClientService		clientService;
	
	/**
	 * Partner and employee ids on the client condition come from the session user, not the
	 * request, before the paged valid applications are fetched.
	 */
	@RequestMapping(value="/add.do",method={RequestMethod.GET,RequestMethod.POST})
	public String add_get(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,@ModelAttribute("condition") ClientCondition con,
						Model model,HttpServletRequest request) throws Exception{
		Employee e = getCurrentEmployee();
		con.setPartnerId(e.getCurrentPartner().getId());
		con.setEmployeeId(e.getId());
		List<Warning> wns = warningService.getWS();
		// Keyed by partnerId; when several warnings share a partner, the last one returned by
		// getWS wins.
		Map<String,Warning> waMap = new HashMap<String, Warning>();
		for(int i=0;i<wns.size();i++){
			waMap.put(wns.get(i).getPartnerId(), wns.get(i));
		}
		Page page = clientService.findPartnerApplysValid(con, pageno);
		List<DictionaryItem> dts = Cache.getItems("TCBJ_DUE_DAYS");
		model.addAttribute("page",page);
		model.addAttribute("dts",dts);
		model.addAttribute("waMap",waMap);
		model.addAttribute("wns",wns);
		return "warning/add.ftl";
	}
	
	/**
	 * Creates one warning per selected customer id from a single bound Warning; validation errors
	 * render the error page before anything is saved, and a null id array saves nothing but still
	 * redirects.
	 */
	@RequestMapping(value="/save.do",method=RequestMethod.POST)
	public String add_post(@Valid Warning wn,BindingResult errors,String expireDate,Model model,String[] id,HttpServletRequest request){
		 if (errors.hasErrors()) {
			 model.addAttribute("errors", errors.getFieldErrors());
		     return "common/error.ftl";
		 }
		Employee e = getCurrentEmployee();
		if(id!=null){
			for(int i=0;i<id.length;i++){
				// The one bound object is the template for every customer, so its id is cleared
				// before each save.
				wn.setId(null);
				wn.setPartnerId(e.getCurrentPartner().getId());
				wn.setCustomerId(id[i]);
				// Stores the day count with a 天 suffix, e.g. "30" becomes "30天"; getDetail later
				// strips the last character again.
				String er = expireDate+"天";
				wn.setExpireDate(er);
				wn.setIsUse("Y");
				wn.fillInitData(e);
				warningService.save(wn);
			}
		}
		return redirect("/warning/list.do");
	}
	
	/**
	 * Partner and employee are forced onto the condition so getList always scopes to the logged-in
	 * partner's regions, whatever the request sent.
	 */
	@RequestMapping(value="/list.do", method={RequestMethod.GET,RequestMethod.POST})
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			           @ModelAttribute("result") String result,
			           WarningCondition condition,Model model,HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		condition.setPartnerId(me.getCurrentPartner().getId());
		condition.setEm(me);
		model.addAttribute("page", warningService.getList(pageno, condition));
		model.addAttribute("condition",condition);
		
		model.addAttribute("result",result);
		return "warning/list.ftl";
	}
	
	
	/**
	 * For a warning owned by the current partner, updates expiry and usage and writes "true"; for
	 * a missing or foreign warning it returns without writing a body.
	 */
	@RequestMapping("/edit.do")
	public void edit_post(String id,String useName,String ed,HttpServletResponse response){
		Warning wg = warningService.get(id);
		Employee e = getCurrentEmployee();
		if(wg == null || !e.getCurrentPartner().getId().equals(wg.getPartnerId())){
			return;
		}
		// fillInitData runs before the setters, so any id, expiry or usage it sets is overwritten
		// by the request values.
		wg.fillInitData(e);
		wg.setId(id);
		wg.setExpireDate(ed);
		wg.setIsUse(useName);
		warningService.update(wg);
		try {
			response.getWriter().write("true");
		} catch (IOException e1) {
			
		}
	}
	
	
	@RequestMapping(value="/delete.do", method=RequestMethod.GET)
	public String delete_get(String id,Model model,HttpServletRequest request){
		Warning wg = warningService.get(id);
		// Deletes only when the warning belongs to the current partner; otherwise it just
		// redirects.
		if(wg != null && getCurrentEmployee().getCurrentPartner().getId().equals(wg.getPartnerId())){
			warningService.delete(id);
		}
		return redirect("/warning/list.do");
	}
	
	/** ----------------------- Emp -----------------------*/
	@RequestMapping("myList.do")
	public String getMyList(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,WarningCondition condition,Model model) throws Exception{
		Employee e = getCurrentEmployee();
		// The current partner is used as the customer id, so this lists warnings addressed to it
		// rather than filtering by partnerId.
		condition.setCustomerId(e.getCurrentPartner().getId());
		Page page = warningService.getMyList(condition, pageno);
		model.addAttribute("page",page);
		model.addAttribute("condition",condition);
		return "/warning/myList.ftl";
	}
	
	@RequestMapping("myAdd.do")
	public String getMyAdd(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,PartnerCondition con,Warning wn,Model model) throws Exception{
		Employee e = getCurrentEmployee();
		Partner p = personnelservice.getById(e.getCurrentPartner().getId());
		List<DictionaryItem> dts = Cache.getItems("TCBJ_DUE_DAYS");
		model.addAttribute("dts",dts);
		model.addAttribute("con",con);
		model.addAttribute("p",p);
		model.addAttribute("wn",wn);
		return "/warning/myAdd.ftl";
	}
	
	/**
	 * Same per-customer save loop as save.do, but without validation, returning to myList.
	 */
	@RequestMapping(value="mySave.do",method=RequestMethod.POST)
	public String add(Warning wn,String expireDate,Model model,String[] id){
		Employee e = getCurrentEmployee();
		if(id!=null){
			for(int i=0;i<id.length;i++){
				wn.setId(null);
				wn.setPartnerId(e.getCurrentPartner().getId());
				wn.setCustomerId(id[i]);
				String er = expireDate+"天";
				wn.setExpireDate(er);
				wn.setIsUse("Y");
				wn.fillInitData(e);
				warningService.save(wn);
			}
		}
		return redirect("/warning/myList.do"); 
	}
	
	@RequestMapping(value="/del.do", method=RequestMethod.GET)
	public String del(String id,Model model,HttpServletRequest request){
		warningService.delete(id);
		return redirect("/warning/myList.do");
	}
	
	/**
	 * Grouped rows are keyed as batchNo-productNo, e.g. batch "B1" and product "P9" give "B1-P9".
	 * Each full row with that key then puts its warningDate plus 天 and its summaryTotal into that
	 * group's map, so a group with rows for 30 and 60 ends with keys 30天 and 60天. Summaries load
	 * only when the partner has a clientAppNo, though they are queried by clientNo.
	 */
	@RequestMapping("collectList.do")
	public String getlist(Model model) throws Exception{
		
		Employee e = getCurrentEmployee();
		Partner p = service.getSimplePartner(e.getCurrentPartner().getId());
		List<Warning> wns = warningService.getwns(e.getCurrentPartner().getId());
		List<WarSummary> warSummaryGroupBy = new ArrayList<WarSummary>();
		Map<String,WarSummary> groupMap = new HashMap<String, WarSummary>();
		if(StringUtils.isNotEmpty(p.getClientAppNo())){
			warSummaryGroupBy = warningService.getWarSummarysGroupBy(p.getClientNo());
			WarSummary arry = null;
			for(int i=0;i<warSummaryGroupBy.size();i++){
				
				arry = warSummaryGroupBy.get(i);
				groupMap.put(arry.getBatchNo()+"-"+arry.getProductNo(), arry);
			}
			List<WarSummary> WarSummaryAll = warningService.getWarSummarysAll(p.getClientNo());
			Map<String, Double> map = null;
			for(int i=0;i<WarSummaryAll.size();i++){
				// The fresh map is used only when the group's map is still empty; later rows for
				// that group go through addMap.
				map = new HashMap<String, Double>();
				arry = WarSummaryAll.get(i);
				if(groupMap.get(arry.getBatchNo()+"-"+arry.getProductNo())!=null){
					if(groupMap.get(arry.getBatchNo()+"-"+arry.getProductNo()).getMap().keySet().size()>0){
						groupMap.get(arry.getBatchNo()+"-"+arry.getProductNo()).addMap(arry.getWarningDate()+"天", arry.getSummaryTotal());
					}else{
						map.put(arry.getWarningDate()+"天", arry.getSummaryTotal());
						groupMap.get(arry.getBatchNo()+"-"+arry.getProductNo()).setMap(map);
					}
				}
			}
			model.addAttribute("WarSummaryGroupBy",warSummaryGroupBy);
			model.addAttribute("wus",wns);
			return "/warning/collectList.ftl";
		}
		model.addAttribute("WarSummaryGroupBy",warSummaryGroupBy);
		model.addAttribute("wus",wns);
		return "/warning/collectList.ftl";
	}
	
	@SuppressWarnings("deprecation")
	@RequestMapping("detail.do")
	public String getDetail(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,WarSummaryCondition con,Model model){
		Employee emp = getCurrentEmployee();
		Partner p = service.getSimplePartner(emp.getCurrentPartner().getId());
		try {
		if(StringUtils.isNotEmpty(con.getExpireDate())){
			// Re-reads the parameter's ISO-8859-1 bytes as UTF-8 so the 天 suffix arrives as one
			// character.
			con.setExpireDate(new String(con.getExpireDate().getBytes("iso8859-1"),"UTF-8"));
		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Keeps the part after the last dot, e.g. "x.y.1001" gives "1001"; with no dot,
		// lastIndexOf returns -1 and the whole value is kept.
		String clientAppNo = p.getClientAppNo().substring(p.getClientAppNo().lastIndexOf(".")+1,p.getClientAppNo().length());
		// Drops the last character, the 天 suffix, so "30天" becomes "30" for the day comparison;
		// expireDate must be non-empty here.
		con.setExpireDate(con.getExpireDate().substring(0, con.getExpireDate().length()-1));
		List<Object> args = warningService.list(clientAppNo,con);
		model.addAttribute("args",args);
		return "/warning/detail.ftl";
	}
}
