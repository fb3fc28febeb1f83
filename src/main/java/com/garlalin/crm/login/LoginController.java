/*
 * Serves the login pages and the login endpoints: form login with an optional captcha, a
 * jsoncallback-wrapped single login, and switching into a bound account. Every successful path
 * ends the same way: the employee is loaded, their partner list is attached with the first entry
 * as current, the employee is stored in the session, and rights are cached through rightService. A
 * rejected login either goes back to the login view with the config values reloaded into the
 * model, returns an error message inside the jsoncallback wrapper, or raises an AppException. The
 * captcha check reads and then removes the code in the session, so each code serves one attempt.
 */
package com.garlalin.crm.login;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.accountBinding.AccountBindingService;
import com.garlalin.crm.accountRelevance.AccountRelevanceService;
import com.garlalin.crm.backParam.BackParamService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.base.User;
import com.garlalin.crm.entity.AccountBinding;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.right.RightService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.SessionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginController extends BaseController{

	@Autowired
	private LoginService service;
	@Autowired
	private PartnerService partnerService;
	@Autowired
	private RightService rightService;
	@Autowired
	private BackParamService backParamService;
	@Autowired
	private AccountRelevanceService accountRelevanceService;
	@Autowired
	AccountBindingService accountBindingService;
	
	@InitBinder
	protected void initBinder(WebDataBinder binder) {
		
	}
	
	/**
	 * Copies display and routing settings from the config into the model; the login view shown
	 * after a form error needs them too, which is why loadConfigAndToLoginPage calls this.
	 */
	private void loadConfig(Model model){
		model.addAttribute("auto_orgId", ConfigFactory.get().get("auto_orgId"));
		model.addAttribute("auto_url", ConfigFactory.get().get("auto_url"));
		model.addAttribute("auto_gwUrl", ConfigFactory.get().get("auto_gwUrl"));
		model.addAttribute("bottom", ConfigFactory.get().get("bottom"));
		model.addAttribute("phone", ConfigFactory.get().get("phone"));
		model.addAttribute("system", ConfigFactory.get().get("system"));
		model.addAttribute("title", ConfigFactory.get().get("title"));
		model.addAttribute("prefix", ConfigFactory.get().get("prefix"));
		model.addAttribute("other_system", ConfigFactory.get().get("other_system"));
		model.addAttribute("other_orgId", ConfigFactory.get().get("other_orgId"));
		model.addAttribute("other_url", ConfigFactory.get().get("other_url"));
	}

	@RequestMapping(value = "/login.do", method = RequestMethod.GET)
	public String login(Model model) {
		model.addAttribute("backParam", backParamService.getFirstParam());
		User user = new User();
		model.addAttribute("user", user);
		loadConfig(model);
		return "login/newlogin.ftl";
	}
	
	/**
	 * Unlike login, this puts no config values into the model.
	 */
	@RequestMapping(value = "/relogin.do", method = RequestMethod.GET)
	public String relogin(Model model) {
		model.addAttribute("backParam", backParamService.getFirstParam());
		User user = new User();
		model.addAttribute("user", user);
		return "login/relogin.ftl";
	}
	/**
	 * 外系统登录页面
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/login2.do", method = RequestMethod.GET)
	public String login2(Model model) {
		User user = new User();
		model.addAttribute("user", user);
		loadConfig(model);
		return "login/login2.ftl";	
	}
	
	@RequestMapping(value = "/logout.do", method = RequestMethod.GET)
	public String logout(HttpServletRequest request){
		// Only the session employee is cleared; the browser is then sent to the GET login page.
		SessionUtils.clearEmployee(request);
		return "redirect:login.do";
	}
	
	/**
	 * 无权限验证登录
	 */
	
	 @RequestMapping(value = "/nologin.do",method = RequestMethod.GET)
	 public String nologin(String account, Model model,HttpServletRequest request){
		// Entering without a password is allowed only when someone is already logged in and the
		// target account is bound to them under their current partner's organization.
		Employee current = getCurrentEmployee();
		if(current==null||!isBoundAccount(current, account)){
			return "redirect:login.do";
		}
		// noauth matches by account alone, with no password check.
		Employee e = service.noauth(account);
		List<EmployeePartner> partners = partnerService.findEmployeePartners(e.getId());
		e.setPartners(partners);
		// With no partners the employee is still logged in, just without a current partner;
		// login_do rejects that case instead.
		if(partners.size()>0){
			e.setCurrentPartner(partners.get(0));
		}
		SessionUtils.setEmployee(request, e);
		//缓存权限
		rightService.cacheRights(request, e);
		return "redirect:index.do";
	}
	
	/**
	 * 登录	 
	 */
	@RequestMapping(value = "/login.do", method = RequestMethod.POST)
	public String login_do(@Valid @ModelAttribute("user")User user,BindingResult br,
			Model model,HttpServletRequest request){
		 // backParam is added first so it is present on every return to the login view.
		 model.addAttribute("backParam", backParamService.getFirstParam());
		//验证码处理
		if("1".equals(ConfigFactory.get().get("auto_validate")))
			validatCode(user.getValidateCode(),br,request);
		
		
		// Stops before any database lookup if bean validation or the captcha failed.
		if(br.hasErrors()){
			return loadConfigAndToLoginPage(model);
		}	
		// auth returns null both for a wrong account or password and for a partner organization
		// that differs from the chosen userType, so both show as the same account error.
		Employee e = service.auth(user);
		if(e==null){
			br.rejectValue("account", "user.account.error");
		}
		if(br.hasErrors()){
			return loadConfigAndToLoginPage(model);
		}
		//检查用户有效性
		if(e.getEndDt()!=null&&e.getEndDt().getTime()<=DateUtils.now().getTime()){
			br.rejectValue("account", "user.account.invalid");
		}
		if(br.hasErrors()){
			return loadConfigAndToLoginPage(model);
		}
		// Partners are loaded fresh on each login; the first becomes the current partner, and an
		// empty list is rejected with the logout message.
		List<EmployeePartner> partners = partnerService.findEmployeePartners(e.getId());
		e.setPartners(partners);
		if(partners.size()>0){
			e.setCurrentPartner(partners.get(0));
		}else{
			br.rejectValue("account", "user.account.logout");
		}
		if(br.hasErrors()){
			return loadConfigAndToLoginPage(model);
		}
		
		// Session and rights are set only after every check has passed.
		SessionUtils.setEmployee(request, e);	
		//缓存权限
		rightService.cacheRights(request, e);
		return "redirect:index.do";	
	}
	
	@RequestMapping(value = "/singleLogin.do", method ={RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String singleLogin(@Valid @ModelAttribute("user")User user,BindingResult br,
			Model model,HttpServletRequest request){
		System.out.println("############单点登录开始#####################");
		model.addAttribute("backParam", backParamService.getFirstParam());
		long threadId = Thread.currentThread().getId();
		String sessionId = request.getSession().getId();
		System.out.println(threadId + ",用户帐号:" + user.getAccount() + ",登录,sessionId:" + sessionId);
		
		// auth2 matches the password exactly as received, whereas auth hashes it first, and it
		// skips auth's partner-organization check; this endpoint also has no captcha step.
		Employee e = service.auth2(user);
		
		// validationLogin both checks and, on success, writes the session, so no further session
		// work is needed here.
		String error = validationLogin(e,request);
		
		if(error!=null){
			// Success and failure use the same jsoncallback(...) wrapper, with the Result
			// serialized to JSON inside it.
			return "jsoncallback(" + JSON.toJSONString(getErrorResult(error)) + ");";
		}
		System.out.println("############登录结束#####################");
		return "jsoncallback(" + JSON.toJSONString(getSuccessResult(null)) + ");";
	}
	
	
	/**
	 * Returns null on success, or a user-facing message for the first failed check in this order:
	 * no employee, expired end date, no partners. The checks mirror login_do but return early
	 * instead of collecting binding errors, and on success the method stores the employee and
	 * caches rights as a side effect.
	 */
	private String validationLogin(Employee e,HttpServletRequest request){
		Map<String, String> info = new HashMap<String, String>();

		if(e==null){
			return "账号或密码错误!";
			
		}
		//检查用户有效性
		if(e.getEndDt()!=null&&e.getEndDt().getTime()<=DateUtils.now().getTime()){
			return "用户已失效,不能使用系统";
		}
		
		List<EmployeePartner> partners = partnerService.findEmployeePartners(e.getId());
		e.setPartners(partners);
		if(partners.size()>0){
			e.setCurrentPartner(partners.get(0));
		}else{
			return "用户已注销,不能使用系统";
			
		}
		
		SessionUtils.setEmployee(request, e);	
		//缓存权限
		rightService.cacheRights(request, e);

		return null;
	}
	/**
	 * 关联账户登陆
	 * @param personId  关联账户的人员ID
	 * */
	@RequestMapping(value = "/loginAccountBinding.do", method = RequestMethod.POST)
	@ResponseBody
	public Result loginAccountRelevance(String personId,HttpServletRequest request,HttpServletResponse response){
		Employee e = getCurrentEmployee();
		AccountBinding accountBinding = null;
		// Bindings are looked up for the current employee under the current partner's
		// organization, and personId must match one of them; an unbound personId leaves
		// accountBinding null.
		List<AccountBinding> accountBindings = accountBindingService.findAccountBindingByPerson(e.getId(), e.getCurrentPartner().getOrganizationid());
		if(Beans.isNotEmpty(accountBindings)){
			for(AccountBinding accountRelevance :accountBindings){
				if(personId.equals(accountRelevance.getPersonId())){
					accountBinding = accountRelevance;
					break;
				}
			}
		}
		Employee employee = null;
		// With no match, employee stays null, so validationLogin reports the wrong-account
		// message, which is raised as an AppException.
		if(Beans.isNotEmpty(accountBinding)){
			employee = service.noauth(accountBinding.getRelevanceAccount());
		}
		// On success the session employee is replaced by the bound account.
		String error = validationLogin(employee,request);
		if(error!=null){
			throw new AppException("0010", error);
		}
		return getSuccessResult(null);
	}
	
	
	private String loadConfigAndToLoginPage(Model model){
		loadConfig(model);
		return "login/newlogin.ftl";
	}
	
	/**
	 * Returns false for a null account or for an employee without a current partner, since
	 * bindings are scoped to the partner's organization; otherwise it returns true only if some
	 * binding's relevanceAccount equals the account exactly, case included.
	 */
	private boolean isBoundAccount(Employee current, String account){
		if(account==null||current.getCurrentPartner()==null){
			return false;
		}
		List<AccountBinding> bindings = accountBindingService.findAccountBindingByPerson(current.getId(), current.getCurrentPartner().getOrganizationid());
		if(Beans.isNotEmpty(bindings)){
			for(AccountBinding binding : bindings){
				if(account.equals(binding.getRelevanceAccount())){
					return true;
				}
			}
		}
		return false;
	}
	
	private void validatCode(String vc,BindingResult br,HttpServletRequest request){
		
		// The code is removed before comparing, so a wrong entry also uses it up, and the next
		// attempt fails unless a new code is placed in the session.
		String code = (String)request.getSession().getAttribute("KAPTCHA_SESSION_KEY");
		request.getSession().removeAttribute("KAPTCHA_SESSION_KEY");
		// The comparison ignores case by lowercasing both values; a missing input or a missing
		// session code always fails.
		if(vc==null||code==null||!vc.toLowerCase().equals(code.toLowerCase())){
			br.rejectValue("account", "user.validateCodeError");
		}
	}
}
