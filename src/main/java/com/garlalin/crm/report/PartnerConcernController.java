/*
 * Serves the partner-store report page and its Excel export. Both handlers pass a request-bound
 * PartnerConcernCondition and the logged-in employee to PartnerConcernService, which builds one
 * SQL query limited to that employee's regions. The page handler gets a paged result whose codes
 * are already display names. The export gets raw rows, translates the same coded columns itself,
 * and lets ExcelUtils write them to the response.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelLogicHandler;
import com.garlalin.util.ExcelUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/partnerConcern")
public class PartnerConcernController extends BaseController{
	
	@Autowired
	private PartnerConcernService service;
	
	@RequestMapping(value = "/partnerConcern.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String findShopReport(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") PartnerConcernCondition con,Model model) throws Exception {
		
		// When the bound condition has no id, the view is rendered with id set to "-1" and no
		// partnerConcern attribute, so no query runs.
		if(con.getId()==null){
			con.setId("-1");
			model.addAttribute("condition", con);
			return "report/partnerConcern.ftl";
		}
		Employee em = this.getCurrentEmployee();
		// pageno defaults to 1 when the parameter is absent.
		Page partnerConcern = service.findConcernReport(con, em,pageno);
		
		model.addAttribute("partnerConcern", partnerConcern);
		model.addAttribute("condition", con);
		return "report/partnerConcern.ftl";
	}
	
	/**
	 * 经销商所管辖的门店报表导出excel
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/partnerConcernExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void excel(PartnerConcernCondition condition, Model model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		this.setYears(model);
		Employee emp = this.getCurrentEmployee();
		// Unlike the page handler, this returns every matching row, unpaged and with codes still
		// raw, which is why the handler below translates them.
		List<Map<String, Object>> list = service.getPartnerConcernBySerch(condition, emp);
		// headers and pop are parallel, 26 entries each: the label at index i heads the column
		// filled from row key pop[i], e.g. "门店编号" takes "csn". The keys are the quoted aliases in
		// PartnerConcernService.getSql, so renaming one there means renaming it here.
		String headers[] = { "门店名称", "门店编号", "开始时间", "结束时间", "店长姓名", "店长电话", "省", "市", "县", "门店地址", "是否会员店", "销售模式", "门店类别",
				"门店子类型", "一级经销商", "一级经销商编码", "二级经销商", "二级经销商编码", "三级经销商", "三级经销商编码", "大区", "区域", "姓名", "工号", "角色", "电话" };
		String[] pop = {"name","csn","startDate","endDate","smName","smPhone","tcbjProvinve","tcbjCity","tcbjCounty","storeAddress","storeFlag",
				"tcbjPromotionMode","tcbjStoreType","tcbjStoreSubType","p1","p1No","p2","p2No","p3","p3No","dis","reg","fullName","empNo","roleType","phoneNumber"};
		String fileName = "经销商所管辖的门店报表" + '-' + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS");
		ExcelUtils.exportExcelNew(fileName, "经销商所管辖的门店报表", ".xlsx", headers, list, pop, new ExcelLogicHandler() {
					@Override
					public void invoke(Object obj) {
						// Each object handed to the handler is cast to a row map and edited in
						// place, each coded column looked up in its own Cache category, the same
						// pairs findConcernReport uses. Values failing Beans.isNotEmpty are left
						// as they are.
						Map<String, Object> map = (Map<String, Object>) obj;
						if (Beans.isNotEmpty(map.get("roleType"))) {
							map.put("roleType", Cache.getItemName("CONTACT_TYPE", map.get("roleType").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjProvinve"))) {
							map.put("tcbjProvinve", Cache.getItemName("STATE_ABBREV", map.get("tcbjProvinve").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjCity"))) {
							map.put("tcbjCity", Cache.getItemName("TCBJ_CITY", map.get("tcbjCity").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjCounty"))) {
							map.put("tcbjCounty",Cache.getItemName("COUNTY", map.get("tcbjCounty").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjPromotionMode"))) {
							map.put("tcbjPromotionMode",Cache.getItemName("TCBJ_PROMOTION_MODE", map.get("tcbjPromotionMode").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjStoreType"))) {
							map.put("tcbjStoreType",Cache.getItemName("TCBJ_STORE_TYPE", map.get("tcbjStoreType").toString()));
						}
						if (Beans.isNotEmpty(map.get("tcbjStoreSubType"))) {
							map.put("tcbjStoreSubType",Cache.getItemName("TCBJ_STORE_SUBTYPE", map.get("tcbjStoreSubType").toString()));
						}
					}
				},response);
	}
	
	/**
	 * Lists the five years after the current one, excluding it: for year Y the list is Y+1 to Y+5,
	 * because currentYear is incremented before each add.
	 */
	private void setYears(Model model) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		List<Integer> years = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			currentYear++;
			years.add(currentYear);
		}
		model.addAttribute("years", years);
	}
}
