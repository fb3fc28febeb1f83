/*
 * Serves the employee (contact) pages under /employee: listing, viewing, adding, editing, deleting
 * and logging out staff, plus passwords, accounts, roles, organization and area trees, Excel
 * import and Excel export. Most writes take the logged-in employee from getCurrentEmployee, fill a
 * Contact, and send it to contactsSiebelService. The id that call returns is then stamped on the
 * contact's region, position, shop and partner links, which PersonnelService stores. A sync record
 * is then queued through dataSynchroHandle.saveThread. Excel import runs on a background thread
 * and reports progress through the static errorMapEmp map, which showError reads. Account and
 * password changes start a background reload of the employee cache.
 */
package com.garlalin.crm.employee;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.MD5.MD5;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.RoleC;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.role.RoleService;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.siebel.service.ContactsSiebelService;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import org.json.JSONException;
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

/**
 * Spring MVC controller rooted at /employee; every dependency is field-injected, and the current
 * user comes from getCurrentEmployee in BaseController.
 */
@Controller
@RequestMapping("/employee")
public class PersonnelController extends BaseController {

	@Autowired
	PersonnelService service;
	@Autowired
	RegionService cxregionmainservice;
	@Autowired
	ClientService clientService;
	@Autowired
	RoleService roleService;
	@Autowired
	ContactsSiebelService contactsSiebelService;
	@Autowired
	ShopService shopService;
	@Autowired
	PartnerShopService partnerShopService;
	/**
	 * Used only by refreshOnThread, which reloads every employee into this cache after account or
	 * password changes.
	 */
	@Autowired
	Cache tcbjcache;
	/**
	 * Receives a sync record after add, update, delete and logout, tagged with the matching
	 * Constant.CspDataSynchro personnel_* value.
	 */
	@Autowired
	DataSynchroHandleService dataSynchroHandle;
	/**
	 * Used only by the list page to find the organization's super man account.
	 */
	@Autowired
	SystemOrgService systemOrgService;

	/**
	 * 人员列表
	 */
	@RequestMapping(value = "/list.do")
	public String List(@RequestParam(value = "orgId", required = false) String orgId,String no,
			@RequestParam(value = "contactName", required = false) String contactName,
			@RequestParam(value = "mobile", required = false) String mobile, 
			@RequestParam(value = "pageno", required =false)Integer pageno, Model model,
			String partnerId) throws Exception {
		// A missing or zero page number becomes page 1; any other value, negative ones included,
		// is passed to getPts unchanged.
		if(pageno==null||pageno==0){
			pageno = 1;
		}
		// 当前员工信息
		Employee e = getCurrentEmployee();
		Employee superMan  = systemOrgService.getSuperMan(e.getCurrentPartner().getOrganizationid());
    	// When the current user is the super man, null is passed to getPts; otherwise the super
    	// man's account is passed. e.getAccount() must be non-null for this comparison.
    	String superManAccount=e.getAccount().equals(superMan.getAccount())==true?null:superMan.getAccount();
		Page page = service.getPts(orgId, contactName, mobile,no,superManAccount,pageno);
		model.addAttribute("page", page);
		model.addAttribute("orgId", orgId);
		model.addAttribute("contactName", contactName);
		model.addAttribute("mobile", mobile);
		model.addAttribute("no", no);
		// The current time is handed to the template as a Timestamp.
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		model.addAttribute("partnerId", partnerId);
		return "employee/list.ftl";
	}
	/**
	 * 查看人员信息
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String get(@RequestParam(value = "orgId", required = false) String orgId,@RequestParam(value = "partnerId", required = false) String partnerId,
			@RequestParam(value = "id", required = false) String id, Model model) throws Exception {
		// Both lookups use the same id; emp must be non-null because its region and position lists
		// are serialized below.
		Contact emp = service.get(id);
		Employee ep = service.getEP(id);
		model.addAttribute("ep", ep);
		model.addAttribute("orgId", orgId);
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("emp", emp);
		// Region and position lists are turned into JSON text with dates as yyyy-MM-dd, so the
		// page scripts can read them directly.
		model.addAttribute("region",
				JSON.toJSONStringWithDateFormat(emp.getRegion(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("position",
				JSON.toJSONStringWithDateFormat(emp.getPosition(), "yyyy-MM-dd", new SerializerFeature[0]));
		return "employee/view.ftl";
	}

	/**
	 * 添加员工；请求页面
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add(@RequestParam(value = "orgId", required = false) String orgId, Model model,
			String partnerId) throws Exception {
		// A fresh Contact gives the add form empty fields, and its default region, position,
		// partner and shop lists are serialized as the starting JSON for the page.
		Contact ep = new Contact();
		Employee e = getCurrentEmployee();
		String ee = e.getCurrentPartner().getOrganizationid();
		
		// The prefix is shown beside the number field. Numbers are stored with the prefix (see
		// addPrefix on save) and edited without it (delPrefix on the edit page).
		model.addAttribute("prefix", StringUtils.getPrefix());
		model.addAttribute("ep", ep);
		model.addAttribute("ee", ee);
		model.addAttribute("orgId", orgId);
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("date", DateUtils.now());
		model.addAttribute("region", JSON.toJSONString(ep.getRegion()));
		model.addAttribute("position", JSON.toJSONString(ep.getPosition()));
		model.addAttribute("partner", JSON.toJSONStringWithDateFormat(ep.getPartner(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("shopJSON", JSON.toJSONStringWithDateFormat(ep.getShop(), "yyyy-MM-dd", new SerializerFeature[0]));
		return "employee/add.ftl";
	}

	/**
	 * 添加员工；保存数据
	 * @param epNew
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result getAdd(@Valid @RequestBody Contact epNew, BindingResult errors, HttpServletRequest request, Model model) throws Exception {
		// The prefix is added before the duplicate check, so findContactByEmpNo sees the number in
		// the stored form.
		epNew.setEmpno(StringUtils.addPrefix(epNew.getEmpno()));//编号 +前缀 保存到数据库（siebel）
		Employee em = getCurrentEmployee();
		// Both the duplicate check and setContacts receive epNew after this organization id is
		// set.
		epNew.setPartnerOrgId(em.getCurrentPartner().getOrganizationid());
		//校验员工编号是否已存在
		service.findContactByEmpNo(epNew);
		//设置保存值
		Contact ep = service.setContacts(epNew, em);
		// Only the literal value 外部 is rewritten here. Persontype, mf and roletype are then
		// replaced by their *Name getters, and those values are what is sent onward.
		if (ep.getPersontype().equals("外部"))ep.setPersontype("External");
		ep.setMf(ep.getMfName());
		ep.setPersontype(ep.getPersontypeName());
		ep.setRoletype(ep.getRoletypeName());
		// The insert state marks the contact as new for the push and for the later sync record.
		ep.setState("insert");//写入新状态
		String siebelId = null;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// 上传Siebel
		PartnerShop pt = partnerShopService.get(ep.getOrgId());
		if ("Partner".equals(pt.getOrgtype()) && StringUtils.isNotEmpty(ep.getPartnerId())) {
			List<PartnerShop> pts = new ArrayList<PartnerShop>();
			pts.add(pt);
			paramMap.put("pst", pts);
			siebelId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts, null, ep.getPartnerId());
		} else {
			List<ShopView> sps = new ArrayList<ShopView>();
			ShopView sp = shopService.getShopView(pt.getId());
			sps.add(sp);
			paramMap.put("sps", sps);
			siebelId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, null, sps, null);
		}

		// Each link record takes the id returned by the push as its userId and is filled from the
		// current employee. This must happen before addRegion, which stores the four lists
		// together.
		for (ContactRegion region : ep.getRegion()) {
			region.setUserId(siebelId);
			region.fillInitData(em);
		}
		for (ContactPosition position : ep.getPosition()) {
			position.setUserId(siebelId);
			position.fillInitData(em);
		}
		for (ContactShop shop : ep.getShop()) {
			shop.setUserId(siebelId);
			shop.fillInitData(em);
		}
		for (ContactPartner partner : ep.getPartner()) {
			partner.setUserId(siebelId);
			partner.fillInitData(em);
		}
		service.addRegion(ep.getRegion(), ep.getPartner(), ep.getShop(), ep.getPosition());

		// Links are stored whatever the push returned, but the sync record (paramMap plus ep) is
		// queued only when a non-empty id came back.
		if (StringUtils.isNotEmpty(siebelId)) {
			ep.setSiebelId(siebelId);
			paramMap.put("ep", ep);
			dataSynchroHandle.saveThread(paramMap, Constant.CspDataSynchro.personnel_apply.value, em);
		}
		return getSuccessResult(ep.getOrgId());
	}

	/**
	 * 编辑员工；请求页面
	 * 
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/update.do", method = RequestMethod.GET)
	public String edit(@RequestParam(value = "orgId", required = false) String orgId, @RequestParam("id") String id,
			String partnerId, Model model) throws Exception {
		Employee em = getCurrentEmployee();
		Contact ep = service.get(id); // 联系人信息
		// The contact id from the first lookup fetches the matching employee (account) data.
		Employee emp = service.getEP(ep.getId());// 员工信息
		String ee = em.getCurrentPartner().getOrganizationid();
		// The prefix is stripped for display; the update POST adds it back before saving.
		ep.setEmpno(StringUtils.delPrefix(ep.getEmpno()));
		
		model.addAttribute("prefix", StringUtils.getPrefix());
		model.addAttribute("emp", emp);
		model.addAttribute("ep", ep);
		model.addAttribute("ee", ee);
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("orgId", orgId);
		model.addAttribute("region",
				JSON.toJSONStringWithDateFormat(ep.getRegion(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("position",
				JSON.toJSONStringWithDateFormat(ep.getPosition(), "yyyy-MM-dd", new SerializerFeature[0]));
		return "employee/update.ftl";
	}
	/**
	 * 编辑员工；保存数据
	 * @param ep
	 * @param emp
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/update.do", method = RequestMethod.POST)
	@ResponseBody
	public Result update(@Valid @RequestBody Contact ep,Employee emp, Model model,HttpServletRequest request) throws Exception {
		Employee e = getCurrentEmployee();
		
		// setContacts gets the submitted contact and the current employee; its return value is not
		// used here.
		service.setContacts(ep, e);
		ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		// The prefix is re-added before findContactByEmpNo, matching the add flow.
		ep.setEmpno(StringUtils.addPrefix(ep.getEmpno()));//保存前需要添加前缀。
		
		service.findContactByEmpNo(ep);
		// A null persontype defaults to External, but the next line replaces it with
		// getPersontypeName(), which is the value actually sent.
		if(ep.getPersontype() == null)
			ep.setPersontype("External");
		ep.setPersontype(ep.getPersontypeName());
		ep.setRoletype(ep.getRoletypeName());
		ep.setState("update");
		String siebelId = null;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// 上传Siebel
		PartnerShop pt = partnerShopService.get(ep.getOrgId());
		// Same target choice as in getAdd: a Partner-type org with a partnerId sends the
		// PartnerShop, and anything else sends the org's ShopView.
		if ("Partner".equals(pt.getOrgtype()) && StringUtils.isNotEmpty(ep.getPartnerId())) {
			List<PartnerShop> pts = new ArrayList<PartnerShop>();
			pts.add(pt);
			paramMap.put("pst", pts);
			siebelId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts, null, ep.getPartnerId());
		} else {
			List<ShopView> sps = new ArrayList<ShopView>();
			ShopView sp = shopService.getShopView(pt.getId());
			sps.add(sp);
			paramMap.put("sps", sps);
			siebelId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, null, sps, null);
		}

		// emp is bound from request parameters, not the JSON body. When the contact carries an
		// account, that account and the password are copied onto emp with the contact id, and the
		// user record is updated separately.
		if (ep.getAccount() != null) {
			emp.setId(ep.getId());
			emp.setAccount(ep.getAccount());
			emp.setPassword(ep.getPassword());
			contactsSiebelService.updateUserToSiebel(emp);
		}

		for (ContactRegion region : ep.getRegion()) {
			region.setUserId(siebelId);
			region.fillInitData(e);
		}
		for (ContactPosition position : ep.getPosition()) {
			position.setUserId(siebelId);
			position.fillInitData(e);
		}
		for (ContactShop shop : ep.getShop()) {
			shop.setUserId(siebelId);
			shop.fillInitData(e);
		}
		for (ContactPartner partner : ep.getPartner()) {
			partner.setUserId(siebelId);
			partner.fillInitData(e);
		}
		// All link lists are filled with the new id before updateRegionAndPosition receives the
		// whole contact.
		service.updateRegionAndPosition(ep);
		if (StringUtils.isNotEmpty(siebelId)) {
			ep.setSiebelId(siebelId);
			paramMap.put("ep", ep);
			dataSynchroHandle.saveThread(paramMap, Constant.CspDataSynchro.personnel_apply.value, e);
		}
		return getSuccessResult(ep.getOrgId());
	}

	/**
	 * 删除员工
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/del.do", method = RequestMethod.GET)
	public String del(@RequestParam(value = "orgId", required = false) String orgId, @RequestParam(value = "partnerId", required = false) String partnerId, @RequestParam("id") String id, Model model) throws Exception {
		Employee e = getCurrentEmployee();
		// Users cannot delete themselves; this check throws AppException 8582 before anything is
		// loaded.
		if (e.getId().equals(id))//删除自己不允许
			throw new AppException("8582");
		Contact ep = service.get(id);

		ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		ep.setState("update");
		// The contact is stamped from the current employee and marked update before
		// delContactsToSiebel runs.
		ep.fillInitData(ep, e);
		contactsSiebelService.delContactsToSiebel(ep);

		// Unlike add and update, the Contact itself is queued here, not a parameter map.
		dataSynchroHandle.saveThread(ep, Constant.CspDataSynchro.personnel_del.value, e);
		// Null orgId or partnerId values become the text null in the redirect query, through
		// string concatenation.
		return "redirect:list.do?orgId=" + orgId + "&partnerId=" + partnerId;
	}
	/**
	 * Each call starts a new thread that reloads all employees into the cache. The caller does not
	 * wait, so the response can return before the reload finishes.
	 */
	private void refreshOnThread() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				tcbjcache.initEmployees();// 重新加载所有人员
			}
		};
		thread.start();

	}
	/**
	 * 修改密码 请求页面
	 * @param id
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "upPassword.do", method = RequestMethod.GET)
	public String get_ps(@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "partnerId", required = false) String partnerId,
			@RequestParam("id") String id, Employee ep, Model model) throws Exception {
		// The contact and employee records are both loaded by the same id for the password form.
		Contact c = service.get(id);
		Employee em = service.getEP(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("c", c);
		model.addAttribute("id", id);
		model.addAttribute("em", em);
		model.addAttribute("partnerId", partnerId);
		return "employee/upPassword.ftl";
	}
	/**
	 * 修改密码 保存数据
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/upPassword.do", method = RequestMethod.POST)
	@ResponseBody
	public Result post_ps(@RequestBody Employee ep, Model model) throws Exception {
		
		// The contactId field carries the old password typed by the user. It is replaced by its
		// MD5.GetMD5Code value so it can be compared with the stored password below.
		ep.setContactId(MD5.GetMD5Code(ep.getContactId()));
		Employee em = service.getEP(ep.getId());
		// The new and repeat fields are checked first; the old password is checked only when they
		// match. Either failure throws AppException 0010 with a message.
		if (!ep.getPassword().equals(ep.getRepeatPwd())) {
			throw new AppException("0010", "确认密码和新密码不相同,请重新输入！");
		}
		if (!em.getPassword().equals(ep.getContactId())) {
			throw new AppException("0010", "原密码输入错误,请重新输入！");
		}
		// Only the new password is converted before the user update; repeatPwd is not touched.
		ep.setPassword(MD5.GetMD5Code(ep.getPassword()));//Siebel加密
		contactsSiebelService.updateUserToSiebel(ep);
		// 重新加载人员信息
		refreshOnThread();
		
		return getSuccessResult(ep.getOrgId());
	}

	/**
	 * 开设账号 请求页面
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/openAccount.do")
	public String create(@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "partnerId", required = false) String partnerId,
			@RequestParam("id") String id, Employee ep, Model model) throws Exception {
		Contact c = service.get(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("c", c);
		model.addAttribute("id", id);
		model.addAttribute("partnerId", partnerId);
		return "employee/openAccount.ftl";
	}

	/**
	 * 开设账号 保存数据
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/saveAccount.do")
	@ResponseBody
	public Result saveCreate(@RequestBody Employee ep, Model model) throws Exception {
		// validateAccount throws AppException 5101 when the account already exists, so no user is
		// created.
		validateAccount(ep.getAccount());
		// contactId names the contact; its id becomes the new user's id.
		Contact ct=service.get(ep.getContactId());
		ep.setId(ct.getId());
		ep.setPassword(MD5.GetMD5Code(ep.getPassword()));//Siebel加密
		contactsSiebelService.addUserToSiebel(ep);
		// 重新加载当前人员信息
		refreshOnThread();
		return getSuccessResult(ep.getOrgId());
	}

	/**
	 * 重置密码
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/reset.do")
	@ResponseBody
	public Result reset(@RequestBody PartnerContact pc, Model model) throws Exception {
		Employee em = service.getEP(pc.getId());
		// Beans.isEmpty on the employee means no account was opened for this contact, so there is
		// nothing to reset.
		if (Beans.isEmpty(em))
			throw new AppException("0010", "请先创建账号！");
		// The password becomes the MD5.GetMD5Code value of Constant.DEFAULT_PASSWORD.
		em.setPassword(MD5.GetMD5Code(Constant.DEFAULT_PASSWORD));
		contactsSiebelService.updateUserToSiebel(em);
		refreshOnThread();
		return getSuccessResult(pc.getOrgId());
	}

	/**
	 * 设置角色 请求页面
	 */
	@RequestMapping(value = "/openRole.do", method = RequestMethod.GET)
	public String addRole(@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "partnerId", required = false) String partnerId,
			@RequestParam(value = "id", required = false) String id, Model model) throws Exception {
		Employee e = getCurrentEmployee();
		String organizationid = e.getCurrentPartner().getOrganizationid();
		// Both branches query by the current partner's organization id. The requested orgId only
		// decides whether getRole or getByOrgId supplies the role list.
		if(organizationid.equals(orgId)){//当前partner信息，判断是否需要只展现当前partner的角色组
			List<RoleUse> rus = roleService.getRole(organizationid);
			model.addAttribute("rus", rus);
		}else{
			List<RoleUse> rus = roleService.getByOrgId(organizationid);
			model.addAttribute("rus", rus);
		}
		// Assigned roles are keyed by roleId so the template can mark them; with duplicate
		// roleIds, the later entry wins.
		List<RoleC> rcs = service.getRCS(id);//用户已配置角色
		Map<String,RoleC> roleMap = new HashMap<String,RoleC>();
		for (int i = 0; i < rcs.size(); i++) {
			roleMap.put(rcs.get(i).getRoleId(), rcs.get(i));
		}
		model.addAttribute("roleMap", roleMap);
		model.addAttribute("id",id);
		model.addAttribute("orgId",orgId);
		model.addAttribute("partnerId",partnerId);
		return "employee/openRole.ftl";
	}

	/**
	 * 设置角色 保存数据
	 * @param saveRole
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/saveRole.do", method = RequestMethod.POST)
	@ResponseBody
	public Result save(@RequestBody SaveRole saveRole, Model model) throws Exception {
		//同步配置其实，需要先删除数据库中该用户所有角色，再添加
		service.delete(saveRole.getId());
		// ruId is a comma list. split drops trailing empties and the check below skips inner ones,
		// so a,,b, saves two roles: a and b. Each role gets the same time as start and end date.
		String[] ruIds = saveRole.getRuId().split(",");
		for(int i =0 ; i < ruIds.length;i++){	
			String ruId = ruIds[i];
			if(!StringUtils.isEmpty(ruId)){
				Employee e = getCurrentEmployee();
				RoleC rc = new RoleC();
				rc.setRoleId(ruId); // 角色模板 id
				rc.setUserId(saveRole.getId());// 人员id
				rc.setEndDate(DateUtils.now());
				rc.setStartDate(DateUtils.now());
				rc.fillInitData(e);
				service.save(rc);
			}
		}
		return getSuccessResult(saveRole.getOrgId());
	}

	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		// Any exception is swallowed here, so a failure leaves the response body empty rather than
		// producing an error page.
		try {
			Employee e = getCurrentEmployee();
			String result = service.getChildNodeTree(id,e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) {

		}
	}

	// 组织树；
	@RequestMapping(value = "orgTree.do", method = RequestMethod.GET)
	public String tree(Model model) throws Exception {
		// The tree starts at the current partner, and that partner's id is also passed to the page
		// as orgId.
		Employee e = getCurrentEmployee();
		Partner pt = service.getById(e.getCurrentPartner().getId());
		String tree = service.getOrgTree(pt);
		String orgId = e.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		return "employee/orgTree.ftl";
	}

	/**
	 * Throws AppException 5101 when service.isAccount reports the account is taken; returns
	 * normally otherwise.
	 */
	public void validateAccount(String account) throws Exception {
		boolean isExist = service.isAccount(account);
		if (isExist)
			throw new AppException("5101");
	}

	/**
	 * 修改账号密码；系统管理中使用 请求页面
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "updateEP.do", method = RequestMethod.GET)
	public String edit(Model model) throws Exception {
		// Both records are loaded by the logged-in user's own id, so this page only edits the
		// current user.
		Employee ep = getCurrentEmployee();
		Employee em = service.getEP(ep.getId());
		Contact cv = service.get(ep.getId());
		model.addAttribute("cv", cv);
		model.addAttribute("em", em);
		return "employee/updateEP.ftl";
	}
	/**
	 * 修改账号密码；系统管理中使用 保存参数
	 * @param cv
	 * @param result
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "updateEP.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add(@RequestBody Contact cv, String result, Model model) throws Exception {
		// The submitted contact takes fullname, partnerOrgId, startdate, and the Name forms of
		// persontype and roletype from the stored record, so those fields cannot be changed from
		// this form.
		cv.setState("update");
		Employee ep = getCurrentEmployee();
		Contact ct = service.get(ep.getId());
		cv.setFullname(ct.getFullname());
		cv.setHiredate(cv.getHiredate());
		cv.setPartnerOrgId(ct.getPartnerOrgId());
		cv.setStartdate(ct.getStartdate());
		cv.setPersontype(ct.getPersontypeName());//查询中取得枚举值
		cv.setRoletype(ct.getRoletypeName());// Siebel判断为空。

		// The contact is pushed before any password check, so contact changes go out even when a
		// password check below then throws.
		contactsSiebelService.addOrUpdateContactsToSiebel(cv, null, null, null);
		// A password change is attempted only when the old, new and confirmation fields are all
		// non-empty; otherwise only the contact update happens.
		if (StringUtils.isNotEmpty(cv.getPassword()) && StringUtils.isNotEmpty(cv.getNewPassword()) && StringUtils.isNotEmpty(cv.getIsPassword())) {
			// The stored password of the session employee is compared with the MD5.GetMD5Code
			// value of the typed old password.
			if (!ep.getPassword().equals(MD5.GetMD5Code(cv.getPassword()))) {//Siebel加密
				throw new AppException("0010", "原密码输入错误,请重新输入！");
			}
			if (!cv.getNewPassword().equals(cv.getIsPassword())) {	
				throw new AppException("0010", "新密码和确认密码不相同,请重新输入！");
			}
			ep.setPassword(MD5.GetMD5Code(cv.getNewPassword()));//Siebel加密
			contactsSiebelService.updateUserToSiebel(ep);
		}
		model.addAttribute("result", result);
		return getSuccessResult(null);
	}
	// 组织树；
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id,String orgId,String check, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		// As with ajaxGetChildNode, exceptions are swallowed and the body stays empty.
		try {
			String result = service.getChildTree(id,orgId,check);
			response.getWriter().write(result);
		} catch (Exception e) {

		}
	}

	// 区域树；
	@RequestMapping("areaTree.do")
	public String artree(
			@RequestParam(value = "isMultipleChoice", required = false) String isMultipleChoice,
			String orgId, String ids, String partnerId, Model model) throws Exception {
		Partner p = null;
		// An empty partnerId builds the tree from the current partner; any other value loads the
		// partner by orgId instead. partnerId must be non-null.
		if (partnerId.equals("")) {
			Employee e = getCurrentEmployee();
			p = service.getById(e.getCurrentPartner().getId());
		} else {
			p = service.getById(orgId);
		}
		String tree = service.areaTree(p, ids, orgId);
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		return "employee/areaTree.ftl";
	}

	// 注销
	@RequestMapping("logout.do")
	@ResponseBody
	public String logout(@RequestParam(value = "orgId", required = false) String orgId,
			@RequestParam(value = "partnerId", required = false) String partnerId,
			@RequestParam("id") String id) throws Exception {
		Employee e = getCurrentEmployee();
		// Same self-protection as del: logging out one's own record throws AppException 8582.
		if (e.getId().equals(id))
			throw new AppException("8582"); 
		Contact ct = service.get(id);
		// Region and position links are deleted before loginOut is called.
		service.deleteRegionAndPosition(id);
		PartnerShop pt = partnerShopService.get(orgId);
		ct.fillInitData(ct, e);
		// Both branches mark the contact update and call loginOut; only a Partner-type org also
		// sets partnerId first.
		if ("Partner".equals(pt.getOrgtype())) {
			ct.setPartnerId(partnerId);
			ct.setState("update");
			contactsSiebelService.loginOut(ct);
		} else {
			ct.setState("update");
			contactsSiebelService.loginOut(ct);
		}

		dataSynchroHandle.saveThread(ct, Constant.CspDataSynchro.personnel_logout.value, e);

		// The plain text true is the response body, because of @ResponseBody.
		return "true";
	}

	/**
	 * 商务伙伴, 设置隶属关系在商务伙伴树的时候调用此方法
	 * 
	 * @param pageno
	 * @param con
	 * @return
	 */
	@RequestMapping(value = "/selectPartner.do", method = RequestMethod.GET, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public Page get_page(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ClientCondition con) {
		try {
			// 解决中文字符
			if (StringUtils.isNotEmpty(con.getName())) {
				// The name is re-read as UTF-8 from its ISO-8859-1 bytes. For example, a UTF-8
				// character that arrived as three Latin-1 characters turns back into its three
				// bytes and becomes the single character again.
				con.setName(new String(con.getName().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Page page = clientService.findPartnerApplyers(con, pageno);
		return page;
	}

	// 弹出商务伙伴,需要传递经销商ID和当期经销商人员ID
	@RequestMapping("/getPartners.do")
	public String get_partner(String partnerId, String userId, Model model) {
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("userId", userId);
		return "employee/selectPartner.ftl";
	}

	/**
	 * 商务伙伴手风琴树
	 * 
	 * @param condition
	 * @param pageno
	 * @return
	 */
	@RequestMapping(value = "/editPartner.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public Page editPartner(ShopCondition condition,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno) {
		Page page = service.getPagePartner(condition, pageno);
		return page;
	}

	@RequestMapping(value = "/upload.do", method = RequestMethod.GET)
	public String myapplys( Model model) {
		
		return "employee/upload.ftl";
	}
	/**
	 * Shared by every request: each key is an upload's start time in milliseconds, and each value
	 * is that upload's status text. upload writes it and showError reads it, in insertion order.
	 */
	static Map<String,String> errorMapEmp = new LinkedHashMap<String, String>();
	
	@RequestMapping(value = "/upload.do", method = RequestMethod.POST, headers = { "Accept=application/json,application/xml" })
	public String upload(@RequestParam(value = "file", required = true) MultipartFile file, Model model) throws IOException {
		List<Map> sheet1;
		Employee emp = getCurrentEmployee();
		String orgId = emp.getCurrentPartner().getId();
		Map<String, String> errorMsg = new HashMap<String, String>();
		// 读取excel
		sheet1 = new ArrayList<Map>();
		// Columns are mapped to the given keys in order, from sheet index 0. Without a file,
		// sheet1 and errorMsg stay empty, so the import below runs with nothing to do.
		if (Beans.isNotEmpty(file)) {
			try {
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(),
						new String[] {
						"channelnamae","districtname","regionname","empno","fullname","roletype","phonenumber","belong","endDt","applyerId","partnername" },0);
				// 校验excel
				errorMsg = service.validateExcelsheet(sheet1,orgId);
			} catch (IOException e) {
				throw new AppException("解析excel出错");
			}
		}
		
		if(Beans.isEmpty(errorMsg)){
			// Rows are grouped by empno, so several rows for one person become one list and
			// handleContact handles each person once.
			Map<String,List<Map>>gmap = new HashMap<String,List<Map>>();
			Iterator iterator = sheet1.iterator();//排除掉同一个人多次出现
			while( iterator.hasNext()){  
				Map<String,String> map1 = (Map<String,String>) iterator.next();
				if(gmap.containsKey(map1.get("empno"))){
					List<Map> temmap = gmap.get(map1.get("empno"));
					temmap.add(map1);
					gmap.put(map1.get("empno"), temmap);
				}else{
					List<Map> temmap = new ArrayList<Map>();
					temmap.add(map1);
					gmap.put(map1.get("empno"), temmap);
				}
			}  
			Set<String> keys = errorMapEmp.keySet();//清除之前的上传结果
			Iterator iterator1 = keys.iterator();
			while(iterator1.hasNext()){
				String key = (String) iterator1.next();
				errorMapEmp.remove(key);
			}
			
			
			// The start time doubles as the status key; showError parses it back with Long.valueOf
			// to print the upload time.
			final String id = String.valueOf(System.currentTimeMillis()); 
			Thread t = new Thread(){
				@Override
				public void run() {
					String rtnStr = handleContact(gmap, emp);
					// handleContact returns an empty string when every push succeeded, giving
					// 执行完成; otherwise the tab-separated error messages become the status.
					if(rtnStr != null&& "".equals(rtnStr)){
						errorMapEmp.put(id,"执行完成");
					}else
						errorMapEmp.put(id,rtnStr);
				}
				
			};
			// Minutes shown to the user are people × 2 / 60 + 1, using integer division. For
			// example, 100 people gives 200 / 60 = 3, plus 1 = 4; 10 people gives 0 + 1 = 1.
			int time = gmap.size()*2/60+1;
			errorMapEmp.put(id,"执行中，大概"+String.valueOf(time)+"分钟左右能查看结果");
			// The placeholder status is stored before the thread starts, and the thread overwrites
			// the same key when done, so showError shows 执行中 until then.
			t.start();//子线程执行，防止页面假死
			
			
			// The reply is sent at once with the empty errorMsg, wrapped as JSON for the iframe
			// template, while the thread keeps working.
			model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}
	
		
		model.addAttribute("rtn", Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";
	}
	
	
	/**
	 * 选择门店 请求页面
	 * @param userId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/intoselectshop.do", method = RequestMethod.GET)
	public String selectProductView(String userId, Model model) {
		model.addAttribute("userId", userId);
		return "employee/shopList.ftl";
	}
	
	@RequestMapping(value = "/selectshop.do", method = RequestMethod.GET, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public Page getSelectShop(ShopCondition condition,@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno) throws Exception {
		// 解决中文字符
		if (StringUtils.isNotEmpty(condition.getName())) {
			// Same ISO-8859-1 to UTF-8 re-read as get_page, but here an encoding exception leaves
			// the method instead of being printed.
			condition.setName(new String(condition.getName().getBytes("iso8859-1"), "UTF-8"));
		}
		
		Page page = shopService.getSelectShop(condition, pageno);
		
		return page;
	}

	/**
	 * 门店属性 ,用来选择相应的门店
	 * 
	 * @param condition
	 * @param pageno
	 * @return
	 */
	@RequestMapping(value = "/editShop.do", method = { RequestMethod.GET,
			RequestMethod.POST }, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public Page editShop(ShopCondition condition,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno) {
		try {
			if (StringUtils.isNotEmpty(condition.getShopName())) {
				// Same re-read applied to shopName; encoding exceptions are printed and the query
				// still runs.
				condition.setShopName(new String(condition.getShopName().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Page page = service.getShop(condition, pageno);
		return page;
	}
	
	/**
	 * For each empno group, the existing contact is loaded and filled from that person's rows. It
	 * is pushed through contactsSiebelService, its region and partner links get the returned id,
	 * and it is stored locally. Messages from failed pushes are collected and returned.
	 */
	public String handleContact(Map<String, List<Map>> gmap,Employee emp){
		
		
		StringBuffer sf = new StringBuffer("");
		
		for (Map.Entry<String, List<Map>> entry : gmap.entrySet()) {
			// ep must be non-null. Its state, which this method does not set, decides at the end
			// whether addFromExcel or updateFromExcel runs; any other state stores nothing
			// locally.
			Contact ep = service.getByEpno(entry.getKey(), emp.getCurrentPartner().getOrganizationid());
			List<ContactPartner> lp = new ArrayList<ContactPartner>();
			List<ContactRegion> lr = new ArrayList<ContactRegion>();
			List<String> tempdis = new ArrayList<String>();
			List<String> tempreg = new ArrayList<String>();
			List<String> tempcha = new ArrayList<String>();
			List<String> temppar = new ArrayList<String>();
			
			
			
			// Scalar fields are overwritten by each row, so the last row of the group wins.
			// Partner and region links accumulate across rows, deduplicated through the temp
			// lists.
			for(Map<String, String> map1 : entry.getValue()){
				ep.setEmpno(map1.get("empno"));
				ep.setFullname(map1.get("fullname"));
				ep.setRoletype(map1.get("roletype"));
				ep.setPhonenumber(map1.get("phonenumber"));
				ep.setOrgId(map1.get("orgId"));
				ep.setEnddate(DateUtils.autoFormatDate(map1.get("endDt")));
				if(Beans.isNotEmpty(map1.get("applyerId")) && !temppar.contains(map1.get("applyerId").toString())){
					temppar.add(map1.get("applyerId").toString());
					ContactPartner cp = new ContactPartner();
					cp.setApplyerId(service.getByApplyid(map1.get("applyerId")).getApplyerId());
					cp.setStartdate(DateUtils.now());
					lp.add(cp);
					
				}
				
				// The most specific area wins per row: regionname when present, districtname only
				// when regionname is empty, and channelnamae only when both are empty. For
				// example, a row with a channel and a district but no region adds only the
				// district.
				if(Beans.isNotEmpty(map1.get("regionname"))&& !tempreg.contains(map1.get("regionname").toString())){
					tempreg.add(map1.get("regionname").toString());
					ContactRegion cr = new ContactRegion();
					
					cr.setRegionId(service.getRegoinIdByName(map1.get("regionname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);
					
				}
				
				if(Beans.isNotEmpty(map1.get("districtname")) && Beans.isEmpty(map1.get("regionname")) && !tempdis.contains(map1.get("districtname").toString())){
					tempdis.add(map1.get("districtname").toString());
					ContactRegion cr = new ContactRegion();
					cr.setRegionId(service.getRegoinIdByName(map1.get("districtname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);
					
				}
				
				if(Beans.isNotEmpty(map1.get("channelnamae")) && Beans.isEmpty(map1.get("districtname"))&& Beans.isEmpty(map1.get("regionname"))&& !tempcha.contains(map1.get("channelnamae").toString())){
					tempcha.add(map1.get("channelnamae").toString());
					// A channel expands to every region id in the comma list returned for it, each
					// becoming its own ContactRegion.
					String regoinIds = service.getFRegionsByName(map1.get("channelnamae"),emp.getCurrentPartner().getId());
					List<String> chList = StringUtils.stringToList(regoinIds,",");
					for(String regionid : chList){
						ContactRegion cr = new ContactRegion();
						cr.setRegionId(regionid);
						cr.setStartDate(DateUtils.now());
						lr.add(cr);
					}
				}
				
			}
			
			ep.setRegion(lr);
			ep.setPartner(lp);
			ep.fillInitData(emp);
			// partnerId is set to the current partner's id, so the branch below depends on that id
			// being non-empty.
			ep.setPartnerId(emp.getCurrentPartner().getId());
			System.out.println(ep.toString());
			ep.setPartnerOrgId(emp.getCurrentPartner().getOrganizationid());
			String userId = null;
			// 上传Siebel
			if(StringUtils.isNotEmpty(ep.getPartnerId())){
				
				List<PartnerShop> pts = new ArrayList<PartnerShop>();
				PartnerShop pt = partnerShopService.get(ep.getOrgId());
				if("Partner".equals(pt.getOrgtype())){
					pt.setName(pt.getName());
					pt.setId(pt.getId());
					pts.add(pt);
					// An AppException from the push adds its first argument plus a tab to sf.
					// continue then skips the links and local save for this person only. Other
					// exception types leave handleContact and the upload thread, so its status is
					// not replaced.
					try{
					userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts, null, ep.getPartnerId());
					}catch(AppException e1){
						System.out.println(e1.getArgs()[0].toString());
						sf.append(e1.getArgs()[0].toString()).append("\t");
						continue;//终止本次for循环
					}
				}else{
					List<ShopView> sps = new ArrayList<ShopView>();
					ShopView sp = shopService.getShopView(pt.getId());
					sps.add(sp);
					userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, null, sps, null);
				}
			}else{
				
				// Here the ShopView comes straight from the contact's orgId, and the (empty)
				// partnerId is passed along.
				List<ShopView> sps = new ArrayList<ShopView>();
				ShopView sp = shopService.getShopView(ep.getOrgId());
				sps.add(sp);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, null, sps, ep.getPartnerId());
			
			}
			
			// Link records are stamped with the pushed id only when their lists are non-empty.
			if(Beans.isNotEmpty(ep.getRegion())){
				for (ContactRegion region : ep.getRegion()) {
					region.setUserId(userId);
					region.fillInitData(emp);
				}
			}
			
			if(Beans.isNotEmpty(ep.getPartner())){
				for (ContactPartner partner : ep.getPartner()) {
					partner.setUserId(userId);
					partner.fillInitData(emp);
				}
			}
			
			if("insert".equals(ep.getState()))
				service.addFromExcel(ep);
			
			if("update".equals(ep.getState()))
				service.updateFromExcel(ep);
			
		}
		
		// Empty when no AppException was caught; the upload thread relies on this to report
		// completion.
		return sf.toString();
	}

	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(@RequestParam(value = "orgId", required = false) String orgId,
			String no,
			@RequestParam(value = "contactName", required = false) String contactName,
			@RequestParam(value = "mobile", required = false) String mobile, String partnerId,
			HttpServletResponse response,String nodeType) {
		// Rows come from getExportExcelData with the same filters as the list page plus nodeType.
		List<Contact> contacts = service.getExportExcelData(orgId, contactName, mobile, no, nodeType);
		Employee employee = getCurrentEmployee();
		// Files go into a contactsexcel folder under the upload path, which is created if missing.
		// The name is the partner number, a hyphen, today's date as yyyyMMdd, and .xls.
		File dir = new File(StringUtils.getUploadPath()+ "contactsexcel");
		if (!dir.exists()) { // 创建文件根目录
			dir.mkdirs();
		}
		excels(contacts, dir.getPath(), employee.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls", response,nodeType);
	}
	/**
	 * Builds one sheet named after the file and writes it to disk under path. It then passes that
	 * file to ExcelUtil.download for the response. Any exception is printed, and true is returned
	 * either way.
	 */
	public static boolean excels(List<Contact> contacts, String path,String name, HttpServletResponse response,String nodeType) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);//标题
		 String[] names = {
				"姓名",
				"职务分类",
				"类型",
				"移动电话",
				"身份证号码",
				"出生年月",
				"工号",
				"性别",				
				"主要电话",
				"学历",			
				"家庭电话",
				"电子邮件",			
				"分机号",
				"QQ号码",				
				"传真",
				"联系地址",				
				"入职时间",
				"离职时间",
				"开始时间",
				"结束时间",
				};
		// The header has 22 columns: the 20 fixed names followed by assigned region and assigned
		// partner, in the same order as the value array below.
		List<String> nameList = new ArrayList<String>();
		Collections.addAll(nameList, names);
		nameList.add("分配区域");
		nameList.add("分配经销商");
		for(int i = 0;i<nameList.size();i++){
			row.createCell(i).setCellValue(nameList.get(i));
		}
		int rowIndex = 1;
		for(int i = 0;i<contacts.size();i++){
			Contact c = contacts.get(i);
			String[] vals = {
					c.getFullname(),
					c.getRoletypeName(),
					c.getPersontypeName(),
					c.getPhonenumber(),
					c.getIdnumber(),
					DateUtils.formartDate2(c.getBirthdate(), "yyyy-MM-dd"),
					c.getEmpno(),
					c.getMf(),
					c.getPrimaryphone(),					
					c.getEducationalbg(),
					c.getFamilyphone(),					
					c.getEmail(),
					c.getExtphone(),
					c.getQq(),
					c.getFaxphone(),	
					c.getAddress(),	
					DateUtils.formartDate2(c.getHiredate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getDimissiondate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getStartdate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getEnddate(),"yyyy-MM-dd")
					};
			List<String> valList = new ArrayList<String>();
			Collections.addAll(valList, vals);
			// Each contact repeats its 20 base cells on one row per region, with the region name
			// in column 20, then on one row per partner, with the applyer name in column 21. A
			// contact with 2 regions and 1 partner fills 3 rows.
			for(ContactRegion r:c.getRegion()){
				row = sheet.createRow(rowIndex++);
				for(int j=0;j<valList.size();j++){
					row.createCell(j).setCellValue(valList.get(j));
				}
				row.createCell(valList.size()).setCellValue(r.getRegionName());
				row.createCell(valList.size()+1).setCellValue("");
			}
			for(ContactPartner p:c.getPartner()){
				row = sheet.createRow(rowIndex++);
				for(int j=0;j<valList.size();j++){
					row.createCell(j).setCellValue(valList.get(j));
				}
				row.createCell(valList.size()).setCellValue("");
				row.createCell(valList.size()+1).setCellValue(p.getApplyerName());
			}
			// A contact with neither regions nor partners still gets one row with only its base
			// cells.
			if(Beans.isEmpty(c.getRegion())&&Beans.isEmpty(c.getPartner())){
				row = sheet.createRow(rowIndex++);
				for(int j=0;j<valList.size();j++){
					row.createCell(j).setCellValue(valList.get(j));
				}
			}
		}
		try {
			// The file path joins folder and name with a backslash separator.
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name,response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	@RequestMapping(value = "/showError.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result showError(Model model) throws Exception {
		model.addAttribute("errorMap", errorMapEmp);
		// Entries are concatenated in insertion order as upload time then result, with no
		// separator between entries. The model attribute does not reach the JSON reply.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		Set<String> keys = errorMapEmp.keySet();
		for(String key:keys){
			sb.append("上传时间：");
			sb.append(sdf.format(new Date(Long.valueOf(key))));
			sb.append("执行结果：");
			sb.append(errorMapEmp.get(key));
		}
		return getSuccessResult(sb.toString());
	}
	
	/**
	 * 员工结构树
	 * @param isMultipleChoice
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("belongTree.do")
	public String belongTree(@RequestParam(value = "isMultipleChoice", required = false) String isMultipleChoice, String ids, String orgId, String nodeType, String jsonStrParam, Model model)
			throws Exception {
		Employee e = getCurrentEmployee();
		Partner pt = service.getById(e.getCurrentPartner().getId());
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// JSON parameters form the base map, and pt, nodeType and ids are put afterwards, so they
		// override keys of the same name from the JSON.
		if(StringUtils.isNotEmpty(jsonStrParam)){
			paramMap = Jsons.toBean(jsonStrParam, Map.class);
		}
		paramMap.put("pt", pt); 
		paramMap.put("nodeType", nodeType);
		paramMap.put("ids", ids);
		String tree = service.belongTree(paramMap);
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		model.addAttribute("nodeType", nodeType);
		return "employee/belongTree.ftl";
	}

	/**
	 * 员工结构树
	 * @param id
	 * @param response
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/ajaxGetBelongChildNode.do")
	public void ajaxGetBelongChildNode(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		// Same pattern as ajaxGetChildNode: the subtree for the current partner is written
		// directly, and exceptions leave the body empty.
		try {
			Employee e = getCurrentEmployee();
			String result = service.ajaxGetBelongChildNode(id,e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) {

		}
	}
}
