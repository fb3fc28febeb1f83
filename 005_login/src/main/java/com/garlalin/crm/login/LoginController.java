/*
 * Serves the login pages and handles password sign-in, sign-out and a switch to a linked account
 * without a password. External-system settings are read once, when the class loads, and copied
 * into the model for the main login page. Both sign-in paths load the employee's partners, make
 * the first one current, store the employee in the session and then cache rights before
 * redirecting to index.do.
 */
package com.garlalin.crm.login;

import com.garlalin.crm.accountBinding.AccountBindingService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.User;
import com.garlalin.crm.entity.AccountBinding;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.right.RightService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ResourceUtils;
import com.garlalin.util.SessionUtils;

import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LoginController extends BaseController {

	@Autowired
	private LoginService service;

	@Autowired
	private PartnerService partnerService;

	@Autowired
	private RightService rightService;
	@Autowired
	AccountBindingService accountBindingService;
	
	private static String byjld_url;
	
	private static String byjld_orgId;
	
	private static String bymrmj_url;
	
	private static String bymrmj_orgId;
	
	private static String bymrmj_gwUrl;
	
	static {
		// Keys are built from an env prefix that defaults to "dev", so env=prod reads
		// prod_byjld_url and so on; a missing key leaves its field null, while an empty or absent
		// file makes class loading fail.
		Properties p = ResourceUtils.getProperties("classpath*:extenal_sys_conf.properties"); 
		if (Beans.isEmpty(p)) {
			throw new RuntimeException("extenal_sys_conf.properties not find");
		}
		String env = p.getProperty("env", "dev");
		byjld_url = p.getProperty(env + "_byjld_url");
		byjld_orgId = p.getProperty(env + "_byjld_orgId");
		bymrmj_url = p.getProperty(env + "_bymrmj_url");
		bymrmj_orgId = p.getProperty(env + "_bymrmj_orgId");
		bymrmj_gwUrl = p.getProperty(env + "_bymrmj_gwUrl");
	}

	@InitBinder
	protected void initBinder(WebDataBinder binder) {
	}
	
	/**
	 * Only the GET and POST handlers for login.do call this, so relogin and login2 pages get none
	 * of these attributes.
	 */
	private void loadConfig(Model model) {
		model.addAttribute("byjld_url", byjld_url);
		model.addAttribute("byjld_orgId", byjld_orgId);
		model.addAttribute("bymrmj_url", bymrmj_url);
		model.addAttribute("bymrmj_orgId", bymrmj_orgId);
		model.addAttribute("bymrmj_gwUrl", bymrmj_gwUrl);
	}

	@RequestMapping(value = "/login.do", method = RequestMethod.GET)
	public String login(Model model) {
		User user = new User();
		model.addAttribute("user", user);
		loadConfig(model);
		return "login/newlogin.ftl";
	}

	@RequestMapping(value = "/relogin.do", method = RequestMethod.GET)
	public String relogin(Model model) {
		User user = new User();
		model.addAttribute("user", user);
		return "login/relogin.ftl";
	}

	@RequestMapping(value = "/login2.do", method = RequestMethod.GET)
	public String login2(Model model) {
		User user = new User();
		model.addAttribute("user", user);
		return "login/login2.ftl";
	}

	@RequestMapping(value = "/logout.do", method = RequestMethod.GET)
	public String logout(HttpServletRequest request) {
		SessionUtils.clearEmployee(request);
		return "redirect:login.do";
	}
	
	@RequestMapping(value = "/nologin.do", method = RequestMethod.GET)
	public String nologin(String account, Model model,
			HttpServletRequest request) {
		// The switch needs a signed-in employee whose current partner has a binding to the
		// requested account; otherwise it falls back to the login page.
		Employee current = getCurrentEmployee();
		if(current==null||!isBoundAccount(current, account)){
			return "redirect:login.do";
		}
		// The target employee is looked up by account alone, with no password check.
		Employee e = service.noauth(account);
		
		List<EmployeePartner> partners = partnerService.findEmployeePartners(e
				.getId());
		e.setPartners(partners);
		// Unlike login_do, an employee with no partners is still signed in, just without a current
		// partner.
		if (partners.size() > 0) {
			e.setCurrentPartner(partners.get(0));
		}
		
		// The employee goes into the session before rights are cached for it.
		SessionUtils.setEmployee(request, e);
		rightService.cacheRights(request, e);
		return "redirect:index.do";
	}

	@RequestMapping(value = "/login.do", method = RequestMethod.POST)
	public String login_do(@Valid @ModelAttribute("user") User user,
			BindingResult br, Model model, HttpServletRequest request) {
		// Config is added first so every early return that re-renders the form still has it.
		loadConfig(model);
		if (br.hasErrors()) {
			return "login/newlogin.ftl";
		}
		
		Employee e = service.auth(user);
		
		// A failed lookup only records an error; the following check returns before e is
		// dereferenced.
		if (e == null) {
			br.rejectValue("account", "user.account.error");
		}
		
		if (br.hasErrors()) {
			return "login/newlogin.ftl";
		}
		
		// An end date equal to the current time already counts as expired because the test is <=.
		if (e.getEndDt() != null && e.getEndDt().getTime() <= DateUtils.now().getTime()) {
			br.rejectValue("account", "user.account.invalid");
		}
		

		if (br.hasErrors()) {
			return "login/newlogin.ftl";
		}
		
		List<EmployeePartner> partners = partnerService.findEmployeePartners(e
				.getId());
		e.setPartners(partners);
		// The first partner becomes current; with none, login is refused with user.account.logout.
		if (partners.size() > 0) {
			e.setCurrentPartner(partners.get(0));
		} else {
			br.rejectValue("account", "user.account.logout");
		}
		

		if (br.hasErrors()) {
			return "login/newlogin.ftl";
		}
		
		SessionUtils.setEmployee(request, e);
		
		rightService.cacheRights(request, e);
		
		return "redirect:index.do";
	}

	private boolean isBoundAccount(Employee current, String account){
		// With no account or no current partner there is nothing to match against.
		if(account==null||current.getCurrentPartner()==null){
			return false;
		}
		List<AccountBinding> bindings = accountBindingService.findAccountBindingByPerson(current.getId(), current.getCurrentPartner().getOrganizationid());
		if(Beans.isNotEmpty(bindings)){
			for(AccountBinding binding : bindings){
				// Matching is exact and case sensitive, and only bindings under the current
				// partner's organization are searched.
				if(account.equals(binding.getRelevanceAccount())){
					return true;
				}
			}
		}
		return false;
	}

	private void validatCode(String vc, BindingResult br,
			HttpServletRequest request) {
		String code = (String) request.getSession().getAttribute(
				"KAPTCHA_SESSION_KEY");
		// A missing submitted code or session code rejects; otherwise both are lowercased, so
		// "Ab3" matches "aB3".
		if (vc == null || code == null
				|| !vc.toLowerCase().equals(code.toLowerCase())) {
			br.rejectValue("account", "user.validateCodeError");
		}
	}
}
