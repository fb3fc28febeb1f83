/*
 * Serves the member shop report page and its Excel export under /memberShop. Both handlers load
 * the current employee and look up its report contact through PersonnelService. They pass the
 * condition, the contact and the current partner id to MemberShopService, which does the querying
 * and the file writing.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
@RequestMapping("/memberShop")
public class MemberShopController  extends BaseController{

	@Autowired
	private MemberShopService service;
	  @Autowired
	  private PersonnelService personnelService;
	  
	@RequestMapping(value = "/membershop.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String findShopReport(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") MemberShopCondition con, Model model)throws Exception {
		// If either date is missing, the page renders with a default range and no memberShop
		// attribute. For example, at 10:00 the range runs from 10:00 the previous day to now. The
		// condition object is already the "condition" model attribute, so the defaults reach the
		// view.
		if(con.getStartDate() == null || con.getEndDate() == null){
		Date date=new Date();
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		cd.add(Calendar.DAY_OF_MONTH,-1);
		con.setStartDate(cd.getTime());
		con.setEndDate(date);
		
			return "report/membershop.ftl";
		}
		Employee em = super.getCurrentEmployee();
	     Contact ep=personnelService.getReport(em.getId());
		Page memberShop = service.findShopReport(con, ep, pageno,em.getCurrentPartner().getId());
		model.addAttribute("memberShop", memberShop);
		model.addAttribute("condition", con);
		return "report/membershop.ftl";
	}
	
	@RequestMapping(value = "/contractListExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
	public void excel(MemberShopCondition  condition,Model model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		this.setYears(model);
		Employee emp = super.getCurrentEmployee();
		 Contact ep= personnelService.getReport(emp.getId());
		List<MemberShopCondition> list = service.getMemberScoreListBySerch(condition,ep,emp.getCurrentPartner().getId());
		// Lists of 60000 or more rows are refused with an AppException carrying code 5108 before
		// any file is written.
		if (list.size() >= 60000) {
			throw new AppException("5108");
		}
		// Files go in a pactMain folder under the web application's real root path, which is
		// created along with any missing parents.
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "pactMain");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		service.excels(list, dir.getPath(), emp, response);
	}
	 /**
	  * Puts the next five years in the model. The year is incremented before each add, so for year
	  * Y the list runs from Y+1 to Y+5 and leaves out Y.
	  */
	 private void setYears(Model model){
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			List<Integer> years = new ArrayList<Integer>();
			for(int i =0;i<5;i++){
				currentYear +=1;
				years.add(currentYear);
			}
			model.addAttribute("years", years);
		}
	
}
