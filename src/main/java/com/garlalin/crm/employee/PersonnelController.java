/*
 * Spring MVC controller under /employee for maintaining contacts and their login accounts: paging
 * and showing them, adding, editing, deleting and logging them out, passwords, role assignment,
 * organisation trees, and Excel import and export. Add, update and the Excel handlers all follow
 * one path. They send the contact through contactsSiebelService.addOrUpdateContactsToSiebel, take
 * the user id it returns, stamp that id and audit data onto every child row (regions, positions,
 * shops, partners, person orgs), and only then let PersonnelService persist the children and write
 * a history record. Contact and account Excel imports run on background threads. The contact
 * imports report progress through the static errorMapEmp, read by showError. The account and role
 * imports report through service.saveExcelErrorMap, read by showErrorRedis.
 */
package com.garlalin.crm.employee;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.MD5.MD5;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactRecord;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.EmployeeRecord;
import com.garlalin.crm.entity.ImportResult;
import com.garlalin.crm.entity.PersonOrg;
import com.garlalin.crm.entity.RoleC;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.role.RoleService;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.siebel.service.ContactsSiebelService;
import com.garlalin.crm.siebel.service.SiebelUtil;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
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
	ShopService  shopService;
	@Autowired
	PartnerShopService partnerShopService;
	/**
	 * Used only by refreshOnThread, which rebuilds the employee cache after account or password
	 * changes.
	 */
	@Autowired
	Cache tcbjcache;
	@Autowired
	SystemOrgService systemOrgService;

	/**
	 * 人员信息
	 */

	@RequestMapping(value ="/list.do")
	public String List(@RequestParam(value = "orgId",required=false)String orgId,String no,
			@RequestParam(value = "contactName",required=false)String contactName,@RequestParam(value = "mobile",required=false)String mobile,
			@RequestParam(value = "pageno",required=false) Integer pageno, Model model,String partnerId) throws Exception {
		// A missing or zero page number becomes page 1. Other values, including negatives, go to
		// getPts unchanged.
		if(pageno==null||pageno==0){
			pageno =1;
		}
		Employee e = getCurrentEmployee();
		// Looks up the employee returned by getSuperMan for the current partner's organisation. If
		// the current user has that same account, getPts receives null for account; otherwise it
		// receives getSuperMan's account.
		Employee employee = systemOrgService.getSuperMan(e.getCurrentPartner().getOrganizationid());
		String account =e.getAccount().equals(employee.getAccount())?null:employee.getAccount();
		Page page = service.getPts(orgId,contactName,mobile,no,account,pageno);
		model.addAttribute("page", page);
		model.addAttribute("orgId", orgId);
		model.addAttribute("contactName", contactName);
		model.addAttribute("mobile", mobile);
		model.addAttribute("no", no);
		model.addAttribute("date",new Timestamp(new Date().getTime()));
		model.addAttribute("partnerId",partnerId);
		return "employee/list.ftl";
	}

	/**
	 * 人员详情
	 */

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String get(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			@RequestParam(value = "id",required=false)String id,Model model) throws Exception {
		// The Contact supplies the profile and its region, position and person-org collections.
		// The Employee from getEP supplies the login account data for the same id.
		Contact emp = service.get(id);
		Employee ep=service.getEP(id);
		model.addAttribute("ep", ep);
		model.addAttribute("orgId", orgId);
		model.addAttribute("partnerId",partnerId);
		model.addAttribute("emp", emp);
		// Collections are handed to the page as JSON text with dates as yyyy-MM-dd. The empty
		// SerializerFeature array adds no extra serializer options.
		model.addAttribute("region",JSON.toJSONStringWithDateFormat(emp.getRegion(),"yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("position",JSON.toJSONStringWithDateFormat(emp.getPosition(),"yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("personOrgs",JSON.toJSONString(emp.getPersonOrgs()));
 		return "employee/view.ftl";
	}

	 /**
	 * 功能描述:添加
	 */

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	 public String add(@RequestParam(value = "orgId",required=false)String orgId,Model model,String partnerId) throws Exception {
		 // A fresh Contact makes the form start blank. Its collections are still serialised so the
		 // page script receives the same JSON fields as on the edit page.
		 Contact ep = new Contact();
		 Employee e =getCurrentEmployee();
		 String ee = e.getCurrentPartner().getOrganizationid();
		 model.addAttribute("ep", ep);
		 model.addAttribute("ee", ee);
		 model.addAttribute("orgId",orgId);
		 model.addAttribute("partnerId",partnerId);
		 model.addAttribute("date",DateUtils.now());
		 model.addAttribute("region",JSON.toJSONString(ep.getRegion()));
		 model.addAttribute("position",JSON.toJSONString(ep.getPosition()));
		 model.addAttribute("partner",JSON.toJSONStringWithDateFormat(ep.getPartner(),"yyyy-MM-dd", new SerializerFeature[0]));
		 model.addAttribute("shopJSON",JSON.toJSONStringWithDateFormat(ep.getShop(),"yyyy-MM-dd", new SerializerFeature[0]));
		 return "employee/add.ftl";
	 }
	 /**
	  * Order matters here. The contact is normalised, then pushed through
	  * addOrUpdateContactsToSiebel to obtain userId. Only after that can the child rows be stamped
	  * with userId and persisted.
	  */
	 @RequestMapping(value = "/add.do", method = RequestMethod.POST)
	 @ResponseBody
	 public Result getAdd(@Valid @RequestBody Contact ep,BindingResult errors, HttpServletRequest request, Model model) throws Exception {
		 // Stays null unless one of the three branches below assigns it. It becomes the user id
		 // written onto every child row.
		 String userId=null;
		// Trimming before the duplicate check makes " A01 " and "A01" compare equal. A request
		// without empno fails here with a NullPointerException.
		ep.setEmpno(ep.getEmpno().trim());
		Employee em = getCurrentEmployee();
		ep.setPartnerOrgId(em.getCurrentPartner().getOrganizationid());
		// The return value is not used. Only what this call does to ep, or an exception it throws,
		// affects the request.
		service.findContactByEmpNo(ep);
		// Maps the value "外部" (external) to "External". The next steps then pass persontype,
		// roletype and mf through their *Name getters before the contact is sent.
		if(ep.getPersontype().equals("外部")){
			 ep.setPersontype("External");
		}
		 ep.fillInitData(em);
		 ep.setMf(ep.getMfName());
		 ep.setPersontype(ep.getPersontypeName());
		 ep.setRoletype(ep.getRoletypeName());
		 // The "insert" state is what distinguishes this call from the same service call in
		 // update, which sets "update".
		 ep.setState("insert");
		 // When a partner id is given, the orgId is looked up with partnerShopService. An org of
		 // type "Partner" is sent as a one-element partner list together with the partner id. Any
		 // other org type is sent as a one-element shop list built from the same id, with a null
		 // partner id. Without a partner id, orgId is treated as a shop directly.
		 if(StringUtils.isNotEmpty(ep.getPartnerId())){
			  List<PartnerShop> pts=new ArrayList<>();
			 PartnerShop pt = partnerShopService.get(ep.getOrgId());
			 if("Partner".equals(pt.getOrgtype())){
			    pt.setName(pt.getName());
			    pt.setId(pt.getId());
			  	pts.add(pt);
			 	userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts,null,ep.getPartnerId());
			  }
			 else{
				  List<ShopView> sps =new ArrayList<>();
				  ShopView sp = shopService.getShopView(pt.getId());
				  sps.add(sp);
				  userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,null);
			  }
		 }
		 else{
	         List<ShopView> sps =new ArrayList<>();
	         ShopView sp = shopService.getShopView(ep.getOrgId());
	         sps.add(sp);
	         userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,ep.getPartnerId());
	    }
		 // Each child row takes the returned userId and the current employee's audit data. These
		 // loops require every collection in the request to be non-null.
		 for(ContactRegion region:ep.getRegion()){
	       	 region.setUserId(userId);
	       	 region.fillInitData(em);
		 }
		 for(ContactPosition position:ep.getPosition()){
			 position.setUserId(userId);
			 position.fillInitData(em);
		 }
		 for(ContactShop shop:ep.getShop()){
			 shop.setUserId(userId);
			 shop.fillInitData(em);
		 }
		 for(ContactPartner partner:ep.getPartner()){
			 partner.setUserId(userId);
			 partner.fillInitData(em);
		 }
		for (PersonOrg po : ep.getPersonOrgs()){
			po.setPersonId(userId);
			po.fillInitData(em);
		}
		 // All five collections are persisted in one call. The history record that follows uses
		 // operation code "1"; update uses "2" and delete uses "5".
		 service.addRegion(ep.getRegion(),ep.getPartner(),ep.getShop(),ep.getPosition(),ep.getPersonOrgs());
		 service.addRecord(ep,em,userId,"1");
		return getSuccessResult(ep.getOrgId());
	 }

	 /**
	  * 功能描述:修改人员信息
	  */

	 @RequestMapping(value = "/update.do", method = RequestMethod.GET)
	 public String edit(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "id")String id,String partnerId,Model model) throws Exception {
		 // The account Employee is fetched by the id of the loaded contact rather than by the raw
		 // request id.
		 Employee em = getCurrentEmployee();
		 Contact  ep=service.get(id);
		 Employee emp = service.getEP(ep.getId());
		 String ee = em.getCurrentPartner().getOrganizationid();
		 model.addAttribute("emp", emp);
		 model.addAttribute("ep", ep);
		 model.addAttribute("ee", ee);
		 model.addAttribute("partnerId",partnerId);
		 model.addAttribute("orgId",orgId);
		 model.addAttribute("region", JSON.toJSONStringWithDateFormat(ep.getRegion(),"yyyy-MM-dd", new SerializerFeature[0]));
		 model.addAttribute("position",JSON.toJSONStringWithDateFormat(ep.getPosition(),"yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("personOrgs", JSON.toJSONString(ep.getPersonOrgs()));
		 return "employee/update.ftl";
		 }

	@RequestMapping(value = "/update.do", method = RequestMethod.POST)
	@ResponseBody
	 public Result update(@Valid @RequestBody Contact ep,Employee emp,Model model, HttpServletRequest request) throws Exception {
		String userId = null;
		Employee e = getCurrentEmployee();
		ep.fillInitData(e);
		ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		ep.setEmpno(ep.getEmpno().trim());
		service.findContactByEmpNo(ep);
		// Only null is mapped here. The external label "外部" is not translated as it is in getAdd,
		// and the value is then passed through getPersontypeName.
		if(ep.getPersontype()==null){
			ep.setPersontype("External");
		}
		ep.setPersontype(ep.getPersontypeName());
		ep.setRoletype(ep.getRoletypeName());
		ep.setState("update");
		if(StringUtils.isNotEmpty(ep.getPartnerId())){
			List<PartnerShop> pts=new ArrayList<>();
			PartnerShop pt = partnerShopService.get(ep.getOrgId());
			if("Partner".equals(pt.getOrgtype())){
			 	pt.setName(pt.getName());
				pt.setId(pt.getId());
				pts.add(pt);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts, null, ep.getPartnerId());
			 }else{
			  	List<ShopView> sps =new ArrayList<>();
			   	ShopView sp = shopService.getShopView(pt.getId());
			   	sps.add(sp);
			   	userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep,null,sps,null);
			 }
		}else{
	        List<ShopView> sps =new ArrayList<>();
	         ShopView sp = shopService.getShopView(ep.getOrgId());
	         sps.add(sp);
	         userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,ep.getPartnerId());
	    }
		// When the form carries an account, the request-bound Employee receives the contact's id,
		// account and password as sent in ep. It is then pushed with updateUserToSiebel, in
		// addition to the contact update above.
		if (ep.getAccount()!=null){
			emp.setId(ep.getId());
			emp.setAccount(ep.getAccount());
			emp.setPassword(ep.getPassword());
			contactsSiebelService.updateUserToSiebel(emp);
		}
		for(ContactRegion region:ep.getRegion()){
			region.setUserId(userId);
			region.fillInitData(e);
		}
		for(ContactPosition position:ep.getPosition()){
			position.setUserId(userId);
			position.fillInitData(e);
		}
		for(ContactShop shop:ep.getShop()){
			shop.setUserId(userId);
			shop.fillInitData(e);
		}
		for(ContactPartner partner:ep.getPartner()){
			 partner.setUserId(userId);
			 partner.fillInitData(e);
		}
		for (PersonOrg po : ep.getPersonOrgs()){
			po.setPersonId(userId);
			po.fillInitData(e);
		}
		// Children were stamped with the new userId just above; this call persists them from ep.
		// The history record uses operation code "2".
		service.updateRegionAndPosition(ep);
		service.addRecord(ep,e,userId,"2");
		return getSuccessResult(ep.getOrgId());
	}

	 /**
	 * 功能描述：删除信息
	 */

	 @RequestMapping(value = "/del.do", method = RequestMethod.GET)
	 public String del(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			 @RequestParam(value = "id")String id,Model model) throws Exception {
		 // Users cannot delete their own contact. That case raises AppException "8582" before
		 // anything is loaded.
		 Employee e = getCurrentEmployee();
		 if(e.getId().equals(id)){
		 throw  new AppException("8582");}
		 Contact ep = service.get(id);
		 // The stored contact is sent to delContactsToSiebel in the "update" state. Type names are
		 // resolved afterwards only for the history record, which uses operation code "5".
		 ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		 ep.setState("update");
		 contactsSiebelService.delContactsToSiebel(ep);
		 ep.setPersontype(ep.getPersontypeName());
		 ep.setRoletype(ep.getRoletypeName());
		 service.addRecord(ep,e,ep.getId(),"5");
		 // Plain string concatenation, so a missing orgId or partnerId appears as the text null in
		 // the redirect URL.
		 return "redirect:list.do"+"?orgId="+orgId+"&partnerId="+ partnerId;
	 }

		/**
		 * Rebuilds the employee cache on a new thread so the request returns without waiting. Each
		 * call starts its own thread, and nothing waits for or joins it.
		 */
		private void refreshOnThread() {
			Thread thread = new Thread(){
				@Override
				public void run(){
					 tcbjcache.initEmployees();
				}
			};
			thread.start();
		}

	/**
	 *修改密码
	 */

	@RequestMapping(value = "upPassword.do",method= RequestMethod.GET)
	public String get_ps(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			@RequestParam(value = "id")String id,Employee ep,Model model) throws Exception {
		Contact c = service.get(id);
		Employee em = service.getEP(id);
		model.addAttribute("orgId",orgId);
		model.addAttribute("c", c);
		model.addAttribute("id", id);
		model.addAttribute("em",em);
		model.addAttribute("partnerId", partnerId);
		return "employee/upPassword.ftl";
	}
	/**
	 * pageno defaults to 1 when absent. nodeType is passed to the view unchanged.
	 */
	@RequestMapping(value = "/findRecords.do",method= {RequestMethod.GET,RequestMethod.POST})
    public String findRecords(String id, @RequestParam(value = "pageno", required = false, defaultValue="1")  int pageno, Model model,String nodeType){
		Page  contacts = service.findContactRecords(id,pageno);
		model.addAttribute("contacts",contacts);
		model.addAttribute("nodeType", nodeType);
        return "employee/records.ftl";
    }
	/**
	 * 个人信息记录历史
	 */

	@RequestMapping(value ="/viewRecords.do", method = RequestMethod.GET)
	public String get(@RequestParam(value = "id",required=false)String id,
			@RequestParam(value = "siebelId",required=false)String siebelId,Model model,String nodeType) throws Exception {
		  // Loads one stored history record by id. The region, position, partner and shop
		  // snapshots go to the page as yyyy-MM-dd dated JSON.
		  ContactRecord emp = service.getRecord(id);
		  EmployeeRecord  ep=service.getEPRecord(id);
		  model.addAttribute("nodeType", nodeType);
		  model.addAttribute("ep", ep);
		  model.addAttribute("emp", emp);
		  model.addAttribute("region",JSON.toJSONStringWithDateFormat(emp.getRegionRecord(),"yyyy-MM-dd", new SerializerFeature[0]));
		  model.addAttribute("position",JSON.toJSONStringWithDateFormat(emp.getPositionRecord(),"yyyy-MM-dd", new SerializerFeature[0]));
		  model.addAttribute("partner",JSON.toJSONStringWithDateFormat(emp.getPartneRecord(),"yyyy-MM-dd", new SerializerFeature[0]));
		  model.addAttribute("shop",JSON.toJSONStringWithDateFormat(emp.getShopRecord(),"yyyy-MM-dd", new SerializerFeature[0]));
		return "employee/viewRecord.ftl";
	}
	/**
	 * 保存修改的密码
	 */

	@RequestMapping(value ="/upPassword.do", method= RequestMethod.POST)
	@ResponseBody
	public Result post_ps(@RequestBody Employee ep,Model model) throws Exception {
		// In this request contactId carries the old password in plain text. It is hashed here so
		// it can be compared with the stored hash.
		ep.setContactId(MD5.GetMD5Code(ep.getContactId()));
		Employee em = service.getEP(ep.getId());
		// The new password is checked against the repeat entry first, on plain text, then the old
		// password against the stored hash. Only when both pass is the new password hashed, sent
		// with updateUserToSiebel, and the cache refreshed.
		if(!ep.getPassword().equals(ep.getRepeatPwd())) {
			   throw  new AppException("0010","确认密码和新密码不相同,请重新输入！");
		   }
		   if(!em.getPassword().equals(ep.getContactId())){
			  throw  new AppException("0010","原密码输入错误,请重新输入！");
		   }else{
			  ep.setPassword(MD5.GetMD5Code(ep.getPassword()));
		      contactsSiebelService.updateUserToSiebel(ep);
		      refreshOnThread();
		   }
		return getSuccessResult(ep.getOrgId());
	}

	/**
	 * 创建账号页面
	 */

	@RequestMapping("/openAccount.do")
	public String create(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			@RequestParam(value = "id")String id,Employee ep,Model model) throws Exception {
		Contact c = service.get(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("c", c);
		model.addAttribute("id", id);
		model.addAttribute("partnerId", partnerId);
		return "employee/openAccount.ftl";
	}

	/**
	 * 保存创建账号
	 */


	@RequestMapping("/saveAccount.do")
	@ResponseBody
	public Result saveCreate(@RequestBody Employee ep,Model model) throws Exception {
		  // validateAccount throws AppException "5101" when the account name already exists, so
		  // nothing is created for a duplicate name.
		  validateAccount(ep.getAccount());
		  // The request's contactId selects the contact whose id becomes the account id. The
		  // password is stored as its MD5 hash.
		  Contact ct=service.get(ep.getContactId());
		  ep.setId(ct.getId());
		  ep.setPassword(MD5.GetMD5Code(ep.getPassword()));
		  contactsSiebelService.addUserToSiebel(ep);
		  refreshOnThread();
		return  getSuccessResult(ep.getOrgId());
	}
	/**
	 * 重置密码
	 */

	@RequestMapping("/reset.do")
	@ResponseBody
	public Result reset(@RequestBody PartnerContact pc,Model model) throws Exception {
		// Beans.isEmpty on the result means the contact has no account yet, which is reported as
		// "create the account first". Otherwise the password is reset to the MD5 hash of
		// Constant.DEFAULT_PASSWORD.
		Employee em = service.getEP(pc.getId());
		if(Beans.isEmpty(em)){
			 throw  new AppException("0010","请先创建账号！");
		 }
		 else{
		       em.setPassword(MD5.GetMD5Code(Constant.DEFAULT_PASSWORD));
			   contactsSiebelService.updateUserToSiebel(em);
			   refreshOnThread();
		     }
		return  getSuccessResult(pc.getOrgId());
	}

	/**
	 * 角色分配
	 */

	@RequestMapping(value ="/openRole.do", method = RequestMethod.GET)
	public String addRole(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			@RequestParam(value = "id",required=false)String id,Model model) throws Exception {
		List<RoleUse>  rus;
		Employee e = getCurrentEmployee();
			String organizationid = e.getCurrentPartner().getOrganizationid();
			 // Roles come from roleService.getRole when the requested org is the current user's
			 // own organisation. Otherwise they come from roleService.getByOrgId for that same
			 // organisation id.
			 if(organizationid.equals(orgId)){
			     rus = roleService.getRole(organizationid);
				 model.addAttribute("rus", rus);
			 }else{
			    rus = roleService.getByOrgId(organizationid);
				model.addAttribute("rus", rus);
			 }
	   List<RoleC>  rcs = service.getRCS(id);
	   // Keys the user's current role links by role id so the template can mark assigned roles. A
	   // repeated role id keeps the last link.
	   Map<String, RoleC> roleMap = new HashMap<>();
			for(int i=0; i<rcs.size(); i++){
				roleMap.put(rcs.get(i).getRoleId(),rcs.get(i));
			}
		    model.addAttribute("roleMap", roleMap);
			model.addAttribute("id", id);
			model.addAttribute("orgId", orgId);
			model.addAttribute("partnerId", partnerId);
			return "employee/openRole.ftl";
	}
	/**
	 * 保存分配角色
	 */

	@RequestMapping(value ="/saveRole.do", method = RequestMethod.POST)
	@ResponseBody
	public Result save(@RequestBody SaveRole saveRole,Model model) throws Exception {
		// Existing role links for the user are deleted before the new set is saved, so the
		// submitted list replaces rather than extends the old one.
		service.delete(saveRole.getId());
		// The role ids arrive comma separated. Empty pieces are skipped, so "r1,,r2" saves two
		// links. A missing ruId fails on split with a NullPointerException.
		String[] ruIds = saveRole.getRuId().split(",");
		List<RoleC> RoleCs=new ArrayList<>();
		for(int i=0;i<ruIds.length;i++){
			String ruId = ruIds[i];
			if(!StringUtils.isEmpty(ruId)){
			 Employee e =	getCurrentEmployee();
			 RoleC rc = new RoleC();
			 rc.setRoleId(ruId);
			 rc.setUserId(saveRole.getId());
			 // Start and end dates are both set to the current time.
			 rc.setEndDate(DateUtils.now());
			 rc.setStartDate(DateUtils.now());
			 rc.fillInitData(e);
			 service.save(rc);
			 RoleCs.add(rc);
			}
		}
		Contact ct =service.get(saveRole.getId());
		Employee e = getCurrentEmployee();
		// Passes the freshly saved links together with the contact and current user to
		// saveContactRole.
		service.saveContactRole(ct,e,RoleCs);
		return getSuccessResult(saveRole.getOrgId());
	}

	/**
	*节点查询树
	**/

	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		// The tree text is written straight to the response. Any exception is swallowed, leaving
		// an empty body.
		try {
			Employee e = this.getCurrentEmployee();
			String result = service.getChildNodeTree(id, e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception ignored) {

		}
	}

/**
 * 树结构
 */
	@RequestMapping(value = "orgTree.do", method = RequestMethod.GET)
	public String tree(Model model) throws Exception{
		Employee e = getCurrentEmployee();
		// The tree is built for the current user's partner, and that partner id is also handed to
		// the page as orgId.
		Partner pt = service.getById(e.getCurrentPartner().getId());
		String tree = service.getOrgTree(pt);
		String orgId = e.getCurrentPartner().getId();
		model.addAttribute("orgId",orgId);
		model.addAttribute("tree",tree);
		return "employee/orgTree.ftl";
	}

	/**
	 * 校验用户名是否重复
	 */
	public void validateAccount(String account) throws Exception {
		 // Called by saveCreate before an account is created. It throws AppException "5101" when
		 // service.isAccount reports the name taken.
		 boolean isExist =service.isAccount(account);
		if(isExist){
			throw new AppException("5101");
		}
	}

	/** 个人信息修改 */

	@RequestMapping(value = "updateEP.do", method = RequestMethod.GET)
	public String edit( Model model) throws Exception {
		// Edits the logged-in user's own profile, looked up by the session employee's id.
		Employee ep = getCurrentEmployee();
		Employee em = service.getEP(ep.getId());
		Contact  cv = service.get(ep.getId());
		model.addAttribute("cv", cv);
		model.addAttribute("em",em);
		return "employee/updateEP.ftl";
	}

	@RequestMapping(value = "updateEP.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add(@RequestBody Contact cv,String result, Model model) throws Exception {
		cv.setState("update");
		Employee ep = getCurrentEmployee();
		Contact ct = service.get(ep.getId());
		cv.setId(ct.getId());
		cv.setFullname(ct.getFullname());
		cv.setHiredate(cv.getHiredate());
		cv.setPartnerOrgId(ct.getPartnerOrgId());
		cv.setStartdate(ct.getStartdate());
		cv.setPersontype(ct.getPersontypeName());
		cv.setRoletype(ct.getRoletypeName());
		// Null partner and shop lists are passed, and the returned id is ignored. The profile is
		// sent before the password checks, so a failed password check still leaves this update
		// sent.
		contactsSiebelService.addOrUpdateContactsToSiebel(cv, null,null,null);
		// A password change is attempted only when old, new and repeat passwords are all
		// non-empty. The old one is hashed and compared with the session employee's stored hash.
		if(StringUtils.isNotEmpty(cv.getPassword())&&StringUtils.isNotEmpty(cv.getNewPassword())&&StringUtils.isNotEmpty(cv.getIsPassword())){
			if(!ep.getPassword().equals(MD5.GetMD5Code(cv.getPassword()))){
				throw new AppException("0010","原密码输入错误,请重新输入！");
			}else if(!cv.getNewPassword().equals(cv.getIsPassword())){
				throw new AppException("0010","新密码和确认密码不相同,请重新输入！");
			}else{
				// The session Employee object itself receives the new hash before it is pushed
				// with updateUserToSiebel.
				ep.setPassword(MD5.GetMD5Code(cv.getNewPassword()));
				contactsSiebelService.updateUserToSiebel(ep);
			}
		}
		model.addAttribute("result", result);
		return getSuccessResult(null);
	}

	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id, String orgId,String check,  HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		try {
			// Same contract as ajaxGetChildNode: the tree text is written raw, and any exception
			// leaves an empty body.
			String result = service.getChildTree(id, orgId,check);
			response.getWriter().write(result);
		} catch (Exception ignored) {
		}
	}
	@RequestMapping("/ajaxGetBelongChildNode.do")
	public void ajaxGetBelongChildNode(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
		try {
			Employee e = this.getCurrentEmployee();
			String result = service.ajaxGetBelongChildNode(id, e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception ignored) {

		}
	}
	@RequestMapping(value = "/belongTree.do")
	public String belongTree(@RequestParam(value = "isMultipleChoise",required = false) String isMultipleChoise, String ids, String orgId, String nodeType, String jsonStrParam, Model model) throws Exception{
		// Optional JSON parameters from jsonStrParam form the base map. The keys pt, nodeType and
		// ids are then set over it, so those three always come from this request.
		Employee e = this.getCurrentEmployee();
		Partner pt = service.getById(e.getCurrentPartner().getId());
		Map<String, Object> paramMap = new HashMap<>();
		if(StringUtils.isNotEmpty(jsonStrParam)) {
			paramMap = (Map<String, Object>) Jsons.toBean(jsonStrParam,Map.class);
		}
		paramMap.put("pt",  pt);
		paramMap.put("nodeType", nodeType);
		paramMap.put("ids", ids);
		String tree = service.belongTree(paramMap);
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId",orgId);
		model.addAttribute("tree",tree);
		model.addAttribute("nodeType",nodeType);
		return "employee/belongTree.ftl";
	}
	@RequestMapping(value = "areaTree.do")
	public String artree(@RequestParam(value = "isMultipleChoice",required = false) String isMultipleChoice,String orgId,String ids,String partnerId, Model model) throws Exception{
		Partner p =null;
		// An empty partnerId selects the current user's partner; any other value loads orgId
		// instead. A missing partnerId throws a NullPointerException on equals.
		if(partnerId.equals("")){
			Employee e = getCurrentEmployee();
			p = service.getById(e.getCurrentPartner().getId());
		}else{
			p = service.getById(orgId);
		}
		String tree = service.areaTree(p, ids, orgId);
		model.addAttribute("orgId",orgId);
		model.addAttribute("tree",tree);
		return "employee/areaTree.ftl";
	}

	@RequestMapping(value = "selectOrgTree.do")
	public String selectOrgTree(@RequestParam(value = "isMultipleChoice",required = false) String isMultipleChoice,String ids,String orgId,String nodeType, Model model) throws Exception{
		Partner p =null;
		// An empty nodeType, "channel" or "region" builds the tree from the current user's
		// partner. Other node types use the org given by orgId. A missing nodeType throws a
		// NullPointerException.
		if(nodeType.equals("")||"channel".equals(nodeType)||"region".equals(nodeType)){
			Employee e = getCurrentEmployee();
			p = service.getById(e.getCurrentPartner().getId());
		}else{
			p = service.getById(orgId);
		}
		String tree = service.areaTree(p, ids, orgId);
		model.addAttribute("orgId",orgId);
		model.addAttribute("tree",tree);
		model.addAttribute("nodeType",nodeType);
		return "employee/selectOrgTree.ftl";
	}
	/**
	 * 注销
	 */

	@RequestMapping("logout.do")
	@ResponseBody
	public String logout(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
			@RequestParam(value = "id")String id) throws Exception {
		// Users cannot log out their own contact (AppException "8582"). Region and position
		// assignments are removed before the contact is sent to loginOut.
		Employee e = getCurrentEmployee();
		 if(e.getId().equals(id)){
				 throw  new AppException("8582");
			 }
		 Contact ct = service.get(id);
		 service.deleteRegionAndPosition(id);
		 PartnerShop pt = partnerShopService.get(orgId);
		 // Both branches send the contact in the "update" state. Only orgs of type "Partner" also
		 // carry the request's partnerId.
		 if("Partner".equals(pt.getOrgtype())){
			 ct.setPartnerId(partnerId);
			 ct.setState("update");
			 contactsSiebelService.loginOut(ct);
		 }else{
			 ct.setState("update");
			 contactsSiebelService.loginOut(ct);
		 }

		// The body is the literal text true.
		return "true";
	}
	/**
	 * 经销商弹出框
	 */

	@RequestMapping(value = "/selectPartner.do",method= RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page get_page(@RequestParam(value = "pageno", required = false, defaultValue="1")  int pageno,ClientCondition con){
		try {
			if(com.garlalin.util.StringUtils.isNotEmpty(con.getName())){
				// Re-decodes the name as UTF-8 from its ISO-8859-1 bytes. This recovers non-Latin
				// text when the servlet container decoded the GET query string as Latin-1.
				con.setName(new String(con.getName().getBytes("iso8859-1"),"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Page page = clientService.findPartnerApplyers(con, pageno);
		return page;
	}

	@RequestMapping("/getPartners.do")
	public String get_partner(String partnerId,String userId,Model model){
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("userId", userId);
		return "employee/selectPartner.ftl";
	}

	/**
	 * 编辑弹框页面数据
	 */

	@RequestMapping(value = "/editPartner.do",method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editPartner(ShopCondition condition,@RequestParam(value = "pageno", required = false, defaultValue="1")  int pageno)
	{
		// Pages shops and partners through service.getPagePartner; pageno defaults to 1.
		Page page = service.getPagePartner(condition, pageno);
		return page;
	}

	/**
	 * excel批量导入人员信息
	 */

	@RequestMapping(value ="/upload.do",method=RequestMethod.GET)
	public String myapplys(Model model){
	return "employee/upload.ftl";
	}

	/**
	 * Shared by all requests and by both contact Excel uploads. Each upload removes every entry
	 * before adding its own. The keys are millisecond timestamps as strings, so the skip-list
	 * keeps them in time order for showError.
	 */
	static Map<String, String> errorMapEmp = new ConcurrentSkipListMap<>();
	@SuppressWarnings("rawtypes")
	@RequestMapping(value ="/upload.do",method=RequestMethod.POST, headers = "Accept=application/json,application/xml")
	public String upload(@RequestParam(value="file", required= true) MultipartFile file,Model model) throws IOException {
		Employee emp = getCurrentEmployee();
		String orgId= emp.getCurrentPartner().getId();
		Map<String, String> errorMsg = new HashMap<>();
		List<Map> sheet1 = new ArrayList<>();
		// An IOException while reading or validating is rethrown as AppException with a
		// parse-error message.
		if(Beans.isNotEmpty(file)){
			try {
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"channelnamae","districtname","regionname","empno","fullname","roletype","phonenumber","endDt","applyerId","partnername"}, 0);
			   errorMsg= service.validateExcelsheet(sheet1,orgId);
			} catch (IOException e2) {
			   throw  new AppException("解析excel出错");
			}
		}
		if(Beans.isEmpty(errorMsg)){
			// 按工号分组
			Map<String, List<Map>> gmap = new HashMap<>();
			for (Map<String, String> map1: sheet1) {
				if(gmap.containsKey(map1.get("empno"))){
					List<Map> temmap =gmap.get(map1.get("empno"));
					temmap.add(map1);
					gmap.put(map1.get("empno"), temmap);
				}else{
					List<Map> temmap = new ArrayList<>();
					temmap.add(map1);
					gmap.put(map1.get("empno"),temmap);
				}
			}
            // Clearing first means showError reports only the job started below. It also drops the
            // status of any earlier upload, including uploadOut jobs.
            Set<String> keys = errorMapEmp.keySet();
            for (String key : keys) {
            	errorMapEmp.remove(key);
			}
			// The start time in milliseconds is the job key, and showError later formats it as the
			// upload time.
			final String id = String.valueOf(System.currentTimeMillis());
			Thread t = new Thread(){
				@Override
				public void run() {
					String rtnStr = handleContact(gmap,emp);
					// An empty result means no contact failed, stored as "执行完成" (finished).
					// Otherwise the tab-separated error messages are stored.
					if(rtnStr != null && "".equals(rtnStr)){
						errorMapEmp.put(id, "执行完成");
					}else{
						errorMapEmp.put(id, rtnStr);
					}
				}
			};
			// Integer estimate of about two seconds per employee number, in minutes, plus one. For
			// example, 45 numbers give 90/60 = 1, so 2 minutes.
			int time =  gmap.size()*2/60 + 1;
			// The "running" status is stored before the thread starts, so a showError call made
			// right after the upload already finds an entry.
			errorMapEmp.put(id, "执行中，大概"+String.valueOf(time)+"分钟左右能查看结果");
			t.start();
		}
		// The page renders the Result in an iframe. It carries the validation errors, or an empty
		// map when the import was started.
		model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";
	}

	/**
	 * 门店弹出框
	 */

	@RequestMapping(value = "/intoselectshop.do",method= RequestMethod.GET)
	public String selectProductView(String userId,Model model){
		 model.addAttribute("userId",userId);
		 return "employee/shopList.ftl";
	}
	@RequestMapping(value = "/selectshop.do",method= RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page getSelectShop(ShopCondition condition , @RequestParam(value = "pageno", required = false, defaultValue="1")  int pageno) throws Exception{
		 if(com.garlalin.util.StringUtils.isNotEmpty(condition.getName())){
			condition.setName(new String(condition.getName().getBytes("iso8859-1"),"UTF-8"));
		}
		Page page = shopService.getSelectShop(condition, pageno);
		return page;
	}

	/**
	 * 编辑弹框页面数据
	 */

	@RequestMapping(value = "/editShop.do",method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editShop(ShopCondition condition,@RequestParam(value = "pageno", required = false, defaultValue="1")  int pageno)
	{try {
		// Same Latin-1 to UTF-8 re-decoding as get_page, applied to shopName.
		if(StringUtils.isNotEmpty(condition.getShopName())){
		condition.setShopName(new String(condition.getShopName().getBytes("iso8859-1"),"UTF-8"));
		}
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
		Page page = service.getShop(condition, pageno);
		return  page;
	}

/**
 * For each employee number, loads the contact, merges all its rows, pushes it through
 * addOrUpdateContactsToSiebel, stamps the children and persists them. Failures caught in the
 * Partner branch are appended, tab separated, to the returned text, and that employee is skipped.
 */
public String handleContact(Map<String, List<Map>> gmap,Employee emp){
		StringBuffer sf = new StringBuffer("");
		String userId = null;
		for (Map.Entry<String, List<Map>> entry : gmap.entrySet()) {
			// The contact's state decides the final step. "insert" is saved with addFromExcel,
			// "update" with updateFromExcel, and any other state is not persisted.
			Contact ep = service.getByEpno(entry.getKey(), emp.getCurrentPartner().getOrganizationid());
			List<ContactPartner> lp = new ArrayList<>();
			List<ContactRegion> lr = new ArrayList<>();
			List<String> tempdis = new ArrayList<>();
			List<String> tempreg = new ArrayList<>();
			List<String> tempcha = new ArrayList<>();
			List<String> temppar = new ArrayList<>();
			for (Map<String, String> map1 : entry.getValue()) {
				// Scalar fields are overwritten for every row of the group, so the last row's
				// empno, name, role type, phone and end date win.
				ep.setEmpno(map1.get("empno"));
				ep.setFullname(map1.get("fullname"));
				ep.setRoletype(map1.get("roletype"));
				ep.setPhonenumber(map1.get("phonenumber"));
				ep.setEnddate(DateUtils.autoFormatDate(map1.get("endDt")));
				// Partner assignments are de-duplicated per contact by applyerId through temppar.
				if(Beans.isNotEmpty(map1.get("applyerId"))&&!temppar.contains(map1.get("applyerId").toString())){
					temppar.add(map1.get("applyerId").toString());
					ContactPartner cp = new ContactPartner();
					cp.setApplyerId(service.getByApplyid(map1.get("applyerId")).getApplyerId());
					cp.setStartdate(DateUtils.now());
					lp.add(cp);
				}
				// Region precedence per row: a region name gives that region; otherwise a district
				// name gives that district. Only when both are empty does a channel name expand to
				// all region ids from getFRegionsByName. Each level has its own de-duplication
				// list.
				if(Beans.isNotEmpty(map1.get("regionname"))&&!tempreg.contains(map1.get("regionname").toString())){
					tempreg.add(map1.get("regionname").toString());
					ContactRegion cr=new ContactRegion();
					cr.setRegionId(service.getRegoinIdByName(map1.get("regionname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);
				}
				if(Beans.isNotEmpty(map1.get("districtname"))&&Beans.isEmpty(map1.get("regionname"))&&!tempdis.contains(map1.get("districtname").toString())){
					tempdis.add(map1.get("districtname").toString());
					ContactRegion cr=new ContactRegion();
					cr.setRegionId(service.getRegoinIdByName(map1.get("districtname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);
				}
				if(Beans.isNotEmpty(map1.get("channelnamae"))&&Beans.isEmpty(map1.get("districtname"))&&Beans.isEmpty(map1.get("regionname"))&&!tempcha.contains(map1.get("channelnamae").toString())){
					tempcha.add(map1.get("channelnamae").toString());
					// The comma-separated id list becomes one ContactRegion per id. For example, a
					// channel mapping to "r1,r2" adds two regions.
					String regoinIds =service.getFRegionsByName(map1.get("channelnamae"), emp.getCurrentPartner().getId());
					List<String> chList = com.garlalin.util.StringUtils.stringToList(regoinIds, ",");
					for (String  regionid:chList) {
						ContactRegion cr=new ContactRegion();
						cr.setRegionId(regionid);
						cr.setStartDate(DateUtils.now());
						lr.add(cr);
					}
				}
			}
			ep.setRegion(lr);
			ep.setPartner(lp);
			ep.fillInitData(emp);
			// orgId and partnerId come from the current partner, so the partner branch below is
			// taken whenever that partner id is non-empty.
			ep.setOrgId(emp.getCurrentPartner().getOrganizationid());
			ep.setPartnerId(emp.getCurrentPartner().getId());
			System.out.println(ep.toString());
			ep.setPartnerOrgId(emp.getCurrentPartner().getOrganizationid());
			if(StringUtils.isNotEmpty(ep.getPartnerId())){
				 List<PartnerShop> pts=new ArrayList<>();
				 PartnerShop pt = partnerShopService.get(ep.getOrgId());
				if("Partner".equals(pt.getOrgtype())){
			 	pt.setName(pt.getName());
			  	pt.setId(pt.getId());
			  	pts.add(pt);
			   	// Only this call catches AppException. The first argument of the exception is
			   	// recorded and the loop moves to the next employee number without persisting this
			   	// one.
			   	try {
					userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts,null,ep.getPartnerId());
				} catch (AppException e) {
					System.out.println(e.getArgs()[0].toString());
					sf.append(e.getArgs()[0].toString()).append("\t");
					continue;
				}
		      }
			else{
			  List<ShopView> sps =new ArrayList<>();
			  ShopView sp = shopService.getShopView(pt.getId());
			  sps.add(sp);
			  userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,null);
			}
		}
		else{
	         List<ShopView> sps =new ArrayList<>();
	         ShopView sp = shopService.getShopView(ep.getOrgId());
	         sps.add(sp);
	         userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,ep.getPartnerId());
	   }
	    // Children are stamped only when present. The userId variable is shared across iterations
	    // and holds the value set for this contact by the branch above.
	    if(Beans.isNotEmpty(ep.getRegion())){	
		 for(ContactRegion region:ep.getRegion()){
	       	 region.setUserId(userId);
	       	 region.fillInitData(emp);
		    }
		}
	    if(Beans.isNotEmpty(ep.getPartner())){	
		 for(ContactPartner partner:ep.getPartner()){
			 partner.setUserId(userId);
			 partner.fillInitData(emp);
		    }
		}
		 if("insert".equals(ep.getState())){
			 service.addFromExcel(ep);
		 }
		 if("update".equals(ep.getState())){
			  service.updateFromExcel(ep);
		 }
	}
		return sf.toString();
	}

	/**
	 * 下载excel
	 */

	@RequestMapping(value="/exportExcel.do",method={RequestMethod.GET,RequestMethod.POST})
	public void exportExcel(@RequestParam(value = "orgId",required=false)String orgId, String no,
							@RequestParam(value = "contactName",required=false)String contactName, @RequestParam(value = "mobile",required=false)String mobile,
							String partnerId, HttpServletResponse response,String nodeType){

		 // The exported file is written under upload_base_path/contactsexcel, which is created
		 // when missing. It is named after the current partner's number and today's date, for
		 // example P001-20240101.xls.
		 List<Contact>  contacts = service.getExportExcelData(orgId,contactName,mobile,no,nodeType);
		 Employee employee = getCurrentEmployee();
		 File dir = new File(ConfigFactory.get().get("upload_base_path")+"contactsexcel");
		 if(!dir.exists()){
		 dir.mkdirs();}
		 excels(contacts,dir.getPath(),employee.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls",response,nodeType);
		}

	 /**
	  * Writes a workbook with 20 fixed columns plus region and dealer columns, saves it under path
	  * joined with a backslash, and streams it with ExcelUtil.download. Errors are printed and
	  * true is returned in every case.
	  */
	 public static boolean excels(List<Contact> contacts, String path,String name, HttpServletResponse response,String nodeType) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = new String[]{"姓名", "职务分类", "类型","移动电话" ,"身份证号码", "出生年月", "工号", "性别", "主要电话","学历","家庭电话", "电子邮件", "分机号" , "QQ号码", "传真", "联系地址", "入职时间", "离职时间", "开始时间", "结束时间"};
		List<String> nameList = new ArrayList<>();
		Collections.addAll(nameList,names);
		 nameList.add("分配区域");
		 nameList.add("分配经销商");
		for (int i = 0;i < nameList.size();i++) {
		 row.createCell(i).setCellValue(nameList.get(i));
		}
		// One contact can span several rows: one per region, with the region name in column 20,
		// then one per partner, with the dealer name in column 21. A contact with 2 regions and 1
		// partner gives 3 rows, each repeating the 20 base columns.
		int rowIndex = 1;
		for (int i=0;i < contacts.size();i++) {
			Contact c =contacts.get(i);
			String[] vals = new String[]{c.getFullname(),c.getRoletypeName(),c.getPersontypeName(),c.getPhonenumber(),c.getIdnumber(),
					DateUtils.formartDate2(c.getBirthdate(),"yyyy-MM-dd"),c.getEmpno(),c.getMf(),c.getPrimaryphone(),c.getEducationalbg(),c.getFamilyphone(),
					c.getEmail(),c.getExtphone(),c.getQq(),c.getFaxphone(),
					c.getAddress(),DateUtils.formartDate2(c.getHiredate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getDimissiondate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getStartdate(),"yyyy-MM-dd"),
					DateUtils.formartDate2(c.getEnddate(),"yyyy-MM-dd")};
			List<String> valList = new ArrayList<>();
			Collections.addAll(valList,vals);
			for (ContactRegion r : c.getRegion()) {
				row = sheet.createRow(rowIndex++);
				for (int j=0;j < valList.size();j++){
					 row.createCell(j).setCellValue(valList.get(j));
				}
				row.createCell(valList.size()).setCellValue(r.getRegionName());
				row.createCell(valList.size()+1).setCellValue("");
			}
			for (ContactPartner p : c.getPartner()) {
				row = sheet.createRow(rowIndex++);
				for (int j=0;j < valList.size();j++){
					row.createCell(j).setCellValue(valList.get(j));
				}
				row.createCell(valList.size()).setCellValue("");
				row.createCell(valList.size()+1).setCellValue( p.getApplyerName());
			}
			// A contact with neither regions nor partners still gets one row of base columns. The
			// loops above require both collections to be non-null.
			if(Beans.isEmpty(c.getRegion())&&Beans.isEmpty(c.getPartner())){
				row = sheet.createRow(rowIndex++);
				for (int j=0;j < valList.size();j++){
					row.createCell(j).setCellValue(valList.get(j));
				}
			}
		}
		try {
			try (FileOutputStream fout = new FileOutputStream(path + "\\" + name)) {
				wb.write(fout);
			}
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * 功能描述:错误提示
	 */

	@SuppressWarnings("unused")
	@RequestMapping(value = "/showError.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result showError( Model model) throws Exception {
		// Keys are read in ascending timestamp order, each parsed back to a date and paired with
		// its status text. After an upload clears the map, it holds just that job's entry.
		model.addAttribute("errorMap", errorMapEmp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		Set<String> keys = errorMapEmp.keySet();
		for (String key : keys) {
			sb .append("上传时间：");
			sb .append(sdf.format(new Date(Long.valueOf(key))));
			sb .append("执行结果：");
			sb .append(errorMapEmp.get(key));
		}
		return getSuccessResult(sb.toString());
	}

	/**
	 * 客户外部联系人批量处理
	 */

	@RequestMapping(value ="/uploadOut.do",method=RequestMethod.GET)
	public String myapplysOut(Model model){
		return "employee/uploadOut.ftl";
	}

	@SuppressWarnings("rawtypes")
	@RequestMapping(value ="/uploadOut.do",method=RequestMethod.POST, headers = "Accept=application/json,application/xml")
	public String uploadOut(@RequestParam(value="file", required= true) MultipartFile file,Model model) throws IOException {
		Employee emp = getCurrentEmployee();
		String orgId= emp.getCurrentPartner().getId();
		Map<String, String> errorMsg = new HashMap<>();
		List<Map> sheet1 = new ArrayList<>();
		if(Beans.isNotEmpty(file)){
			try {
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"channelnamae","districtname","regionname","empno","fullname","roletype","phonenumber","belong","endDt","applyerId","partnername"}, 0);
				errorMsg= service.validateExcelsheetOut(sheet1,orgId);
			} catch (IOException e2) {
				throw  new AppException("解析excel出错");
			}
		}
		if(Beans.isEmpty(errorMsg)){
			// 按工号分组
			Map<String, List<Map>> gmap = new HashMap<>();
			for (Map<String, String> map1: sheet1) {
				if(gmap.containsKey(map1.get("empno"))){
					List<Map> temmap =gmap.get(map1.get("empno"));
					temmap.add(map1);
					gmap.put(map1.get("empno"), temmap);
				}else{
					List<Map> temmap = new ArrayList<>();
					temmap.add(map1);
					gmap.put(map1.get("empno"),temmap);
				}
			}
			Set<String> keys = errorMapEmp.keySet();
			for (String key : keys) {
				errorMapEmp.remove(key);
			}
			final String id = String.valueOf(System.currentTimeMillis());
			Thread t = new Thread(){
				@Override
				public void run() {
					String rtnStr = handleContactOut(gmap,emp);
					if(rtnStr != null && "".equals(rtnStr)){
						errorMapEmp.put(id, "执行完成");
					}else{
						errorMapEmp.put(id, rtnStr);
					}
				}
			};
			int time =  gmap.size()*2/60 + 1;
			errorMapEmp.put(id, "执行中，大概"+String.valueOf(time)+"分钟左右能查看结果");
			t.start();
		}
		model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";
	}


	/**
	 * Same per-employee merge and push as handleContact, except the contact comes from
	 * getByEpnoOut. orgId is taken from each row's orgId entry (last row wins) rather than from
	 * the current partner.
	 */
	public String  handleContactOut(Map<String, List<Map>> gmap,Employee emp){
		StringBuffer sf = new StringBuffer("");
		String userId = null;
		for (Map.Entry<String, List<Map>> entry : gmap.entrySet()) {
			Contact ep = service.getByEpnoOut(entry.getKey(), emp.getCurrentPartner().getOrganizationid());
			List<ContactPartner> lp = new ArrayList<>();
			List<ContactRegion> lr = new ArrayList<>();
			List<String> tempdis = new ArrayList<>();
			List<String> tempreg = new ArrayList<>();
			List<String> tempcha = new ArrayList<>();
			List<String> temppar = new ArrayList<>();
			for (Map<String, String> map1 : entry.getValue()) {
				ep.setEmpno(map1.get("empno"));
				ep.setFullname(map1.get("fullname"));
				ep.setRoletype(map1.get("roletype"));
				ep.setPhonenumber(map1.get("phonenumber"));
				// This orgId then chooses the Partner or shop branch below through
				// partnerShopService.get.
				ep.setOrgId(map1.get("orgId"));
				ep.setEnddate(DateUtils.autoFormatDate(map1.get("endDt")));
				if(Beans.isNotEmpty(map1.get("applyerId"))&&!temppar.contains(map1.get("applyerId").toString())){
					temppar.add(map1.get("applyerId").toString());
					ContactPartner cp = new ContactPartner();
					cp.setApplyerId(service.getByApplyid(map1.get("applyerId")).getApplyerId());
					cp.setStartdate(DateUtils.now());
					lp.add(cp);
				}
				if(Beans.isNotEmpty(map1.get("regionname"))&&!tempreg.contains(map1.get("regionname").toString())){
					tempreg.add(map1.get("regionname").toString());
					ContactRegion cr=new ContactRegion();
					cr.setRegionId(service.getRegoinIdByName(map1.get("regionname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);
				}
				if(Beans.isNotEmpty(map1.get("districtname"))&&Beans.isEmpty(map1.get("regionname"))&&!tempdis.contains(map1.get("districtname").toString())){
					tempdis.add(map1.get("districtname").toString());
					ContactRegion cr=new ContactRegion();
					cr.setRegionId(service.getRegoinIdByName(map1.get("districtname")));
					cr.setStartDate(DateUtils.now());
					lr.add(cr);

				}
				if(Beans.isNotEmpty(map1.get("channelnamae"))&&Beans.isEmpty(map1.get("districtname"))&&Beans.isEmpty(map1.get("regionname"))&&!tempcha.contains(map1.get("channelnamae").toString())){
					tempcha.add(map1.get("channelnamae").toString());
					String regoinIds =service.getFRegionsByName(map1.get("channelnamae"), emp.getCurrentPartner().getId());
					List<String> chList = com.garlalin.util.StringUtils.stringToList(regoinIds, ",");
					for (String  regionid:chList) {
						ContactRegion cr=new ContactRegion();
						cr.setRegionId(regionid);
						cr.setStartDate(DateUtils.now());
						lr.add(cr);
					}
				}
			}
			ep.setRegion(lr);
			ep.setPartner(lp);
			ep.fillInitData(emp);
			ep.setPartnerId(emp.getCurrentPartner().getId());
			System.out.println(ep.toString());
			ep.setPartnerOrgId(emp.getCurrentPartner().getOrganizationid());
			if(StringUtils.isNotEmpty(ep.getPartnerId())){
				List<PartnerShop> pts=new ArrayList<>();
				PartnerShop pt = partnerShopService.get(ep.getOrgId());
				if("Partner".equals(pt.getOrgtype())){
					pt.setName(pt.getName());
					pt.setId(pt.getId());
					pts.add(pt);
					try {
						userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, pts,null,ep.getPartnerId());
					} catch (AppException e) {
						System.out.println(e.getArgs()[0].toString());
						sf.append(e.getArgs()[0].toString()).append("\t");
						continue;
					}
				}
				else{
					List<ShopView> sps =new ArrayList<>();
					ShopView sp = shopService.getShopView(pt.getId());
					sps.add(sp);
					userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,null);
				}
			}
			else{
				List<ShopView> sps =new ArrayList<>();
				ShopView sp = shopService.getShopView(ep.getOrgId());
				sps.add(sp);
				userId=contactsSiebelService.addOrUpdateContactsToSiebel(ep, null,sps,ep.getPartnerId());
			}
			if(Beans.isNotEmpty(ep.getRegion())){
				for(ContactRegion region:ep.getRegion()){
					region.setUserId(userId);
					region.fillInitData(emp);
				}
			}
			if(Beans.isNotEmpty(ep.getPartner())){
				for(ContactPartner partner:ep.getPartner()){
					partner.setUserId(userId);
					partner.fillInitData(emp);
				}
			}
			if("insert".equals(ep.getState())){
				service.addFromExcel(ep);
			}
			if("update".equals(ep.getState())){
				service.updateFromExcel(ep);
			}
		}
		return sf.toString();
	}
/**
 *
 * @Title: uploadAccount
 * @return String
 * @description:批量创建账号界面
 *
 */

	@RequestMapping(value ="/uploadAccount.do",method=RequestMethod.GET)
	public String uploadAccount(Model model){
	return "employee/uploadAccount.ftl";
}




	/**
	 * 批量分配角色界面
	 */

	@RequestMapping(value ="/uploadRole.do",method=RequestMethod.GET)
	public String uploadRole(Model model){
		return "employee/uploadRole.ftl";
	}


	/**
	 *
	 * @Title: uploadAccount
	 * @description: 实现批量上传人员信息创建账号
	 */
	@SuppressWarnings({ "rawtypes" })
	@RequestMapping(value ="/uploadAccount.do",method=RequestMethod.POST, headers = "Accept=application/json,application/xml")
	public String uploadAccount(@RequestParam(value="file", required= true) MultipartFile file,Model model,String orgin){
		String filename = "";
		final Date created = new Date();
		@SuppressWarnings("hiding")
		final Map<String, String> errorMapEmp = new LinkedHashMap<>();
		final Employee emp = getCurrentEmployee();
		final String orgId= emp.getCurrentPartner().getOrganizationid();
		ArrayList<String> errorMsg = new ArrayList<>();
		List<Map> sheet1 = new ArrayList<>();
		if(Beans.isNotEmpty(file)){
			try {
				filename = file.getOriginalFilename();
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"userid","username","password"}, 0);
				errorMsg = service.validateExcelsheetAccount(sheet1,orgId);
				// An empty sheet replaces any validation result with a single "data must not be
				// empty" error, which stops the import.
				if (sheet1.size()<1) {
					errorMsg= new ArrayList<>();
					errorMsg.add("导入失败,excel数据不能为空.");
				}
			} catch (IOException e2) {
				throw  new AppException("解析excel出错");
			}
		}
		final List<Map> sheet2 = sheet1;
	    final String fileName = filename;

	    if (Beans.isEmpty(errorMsg)) {
	    	Thread t =new Thread() {
	    			@Override
					public void run() {
			    	    // The thread takes its own millisecond id. Its final status is saved under
			    	    // this id, separate from the "running" entry saved by the request thread.
			    	    final String id = String.valueOf(System.currentTimeMillis());
			    	    boolean tag = true;
			    	    final Map<String, String> errorMapEmp = new LinkedHashMap<>();
			    	    StringBuilder sb_jx = new StringBuilder();
						// 先校验全部行，有错误则不创建任何账户
						for (int i=0;i<sheet2.size();i++){
							String userid = sheet2.get(i).get("userid").toString();
							String username = sheet2.get(i).get("username").toString();
							String empno = service.getIDAccount(userid, orgId);
							if (empno==null){
								sb_jx.append("第"+(i+2)+"行, 创建账户失败,工号有误 <br>\r\n");
								 tag = false;
							}else if(!orgId.equals(empno.split("#")[1])){
								sb_jx.append("第"+(i+2)+"行, 创建账户失败,工号有误请检查,工号: "+userid+"<br>\r\n");
								 tag = false;
							}else if(empno.split("#")[2].equals("失效")){
								sb_jx.append("第"+(i+2)+"行, 该用户已失效,无法创建账户<br>\r\n");
								tag = false;
							}else if(service.getAccountReg(username)){
								sb_jx.append("第"+(i+2)+"行, 创建账户失败,账户已存在请重新输入<br>\r\n");
								tag = false;
							}else if(service.getAccount(empno.split("#")[0])){
								sb_jx.append("第"+(i+2)+"行, 该工号已有账户<br>\r\n");
								tag = false;
							}
						}

						if(!tag){
							errorMapEmp.put(id, sb_jx.toString());
						}

						// Second pass creates each account with an MD5-hashed password and a new
						// connection from SiebelUtil.connect. A failing row is recorded and the
						// remaining rows are still attempted.
						if(tag){
							errorMapEmp.clear();
							StringBuilder sb = new StringBuilder();
							for (int i=0;i<sheet2.size();i++){
							       String userid = sheet2.get(i).get("userid").toString();
								   String username = sheet2.get(i).get("username").toString();
								   String password = sheet2.get(i).get("password").toString();
								   String empno = service.getIDAccount(userid, orgId);
								   Employee ep = new Employee();
								   ep.setId(empno.split("#")[0]);
								   ep.setAccount(username);
								   ep.setPassword(password);
								   ep.setPassword(MD5.GetMD5Code(ep.getPassword()));
							       try {
									service.addUserToSiebel(ep,SiebelUtil.connect());
							       }  catch (Exception e) {
							         sb .append("第"+(i+2)+"行, 创建账户失败,入库Siebel出现错误("+e.getMessage()+"),工号:"+userid+",账户:"+username+"<br>\r\n");
							         tag = false;
									}
							}
							if(!tag){
								errorMapEmp.put(id, sb.toString());
							}
						}
					    if(tag){
					        errorMapEmp.put(id, "账户信息全部导入成功.\r\n");
				            }

						// Final status: a success message, or the collected row errors, with
						// "导入成功" (success) or "导入失败" (failure). showErrorRedis reads it back.
						service.saveExcelErrorMap(errorMapEmp,created,emp, "人员批量创建账户",tag?"导入成功":"导入失败",fileName,new String[]{id});

			    	      }

         };
				// A "running" entry is saved before the thread starts so showErrorRedis has
				// something to show at once.
				String id = String.valueOf(System.currentTimeMillis());
				errorMapEmp.put(id, "执行中,请稍后查看结果.<br>\r\n");
				service.saveExcelErrorMap(errorMapEmp,created,emp, "人员批量创建账户","导入中",fileName,new String[]{id});
				t.start();
		model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";
	         }
		model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";
}
	/**
	 *
	 * @Title: uploadRole
	 * @description: 实现批量上传人员信息保存角色
	 */
	@RequestMapping(value ="/uploadRole.do",method=RequestMethod.POST, headers = "Accept=application/json,application/xml")
	public String uploadRole(@RequestParam(value="file", required= true) MultipartFile file,Model model){
		String filename = "";
		final Date created = new Date();
		final Map<String, String> errorMapEmp = new LinkedHashMap<>();
		final Employee emp = getCurrentEmployee();
		final String orgId= emp.getCurrentPartner().getOrganizationid();
		ArrayList<String> errorMsg = new ArrayList<>();
		List<Map> sheet1 = new ArrayList<>();
		if(Beans.isNotEmpty(file)){
			try {
				filename = file.getOriginalFilename();
				sheet1 = Excels.readExcel(file.getOriginalFilename(), file.getInputStream(), new String[]{"userid","role"}, 0);
				errorMsg = service.validateExcelsheetRole(sheet1,orgId);
				if (sheet1.size()<1) {
					 errorMsg= new ArrayList<>();
					 errorMsg.add("导入失败,excel数据不能为空.");
				}
			} catch (IOException e2) {
				throw  new AppException("解析excel出错");
			}
		}
		final List<Map> sheet3 = sheet1;
		final List<Map> sheet2 = new ArrayList<>();
		final String fileName = filename;
		if (Beans.isEmpty(errorMsg)) {
			Thread t =new Thread() {
				@Override
				public void run() {
					String id = String.valueOf(System.currentTimeMillis());
					boolean tag = true;
					Map<String, String> errorMapEmp = new LinkedHashMap<>();
					StringBuilder sb_jx = new StringBuilder();
					// 先校验全部行，合格的 工号-角色 放入 sheet2
					for (int i=0;i<sheet3.size();i++){
					    String userid = sheet3.get(i).get("userid").toString();
						String role = sheet3.get(i).get("role").toString();
						// Full-width commas are normalised, so "A，B" becomes "A,B" and yields two
						// roles.
						role = role.replace("，", ",");
						String empno = service.getIDAccount(userid, orgId);
						if (empno==null){
							sb_jx.append("第"+(i+2)+"行, 角色关联失败,工号有误<br>\r\n");
							tag = false;
						}else if(!orgId.equals(empno.split("#")[1])){
							sb_jx.append("第"+(i+2)+"行, 角色关联失败,工号有误请检查,工号: "+userid+"<br>\r\n");
							tag = false;
						}else if(!service.getAccount(empno.split("#")[0])){
							sb_jx.append("第"+(i+2)+"行, 该用户未创建账户,无法分配关联角色<br>\r\n");
							tag = false;
						}else if(empno.split("#")[2].equals("失效")){
							sb_jx.append("第"+(i+2)+"行, 该用户已失效,无法分配关联角色<br>\r\n");
							tag = false;
						}else{
							if(role.contains(",")){
									String[] split = role.split(",");
									for (int j = 0; j < split.length; j++) {
										String re_type = empno.split("#")[3];
										String js_type=null;
										// getIDRole returns "roleId#type". A person type other
										// than Internal or External is treated as External, and
										// the role type must equal it, or an internal/external
										// mismatch message is recorded.
										String roleid = service.getIDRole(split[j], orgId,empno.split("#")[3]);
										if(roleid!=null){
											js_type = roleid.split("#")[1].trim();
											if(!re_type.equals("Internal") && !re_type.equals("External")){
												re_type="External";
											}
											if(re_type.equals(js_type)){
												Map<String,String> map= new HashMap<>();
												map.put("userid", userid);
												map.put("role", split[j]);
												sheet2.add(map);
											}else{
												if(re_type.equals("Internal")){
													sb_jx.append("第"+(i+2)+"行, 内部人员不能关联外部角色.<br>\r\n");
												}else{
													sb_jx.append("第"+(i+2)+"行, 外部人员不能关联内部角色.<br>\r\n");
												}
												tag = false;
											}

										}else{
											sb_jx.append("第"+(i+2)+"行, 角色名有误,无法关联角色.<br>\r\n");
											tag = false;
										}
									}
							}else{
								    String roleid = service.getIDRole(role, orgId,empno.split("#")[3]);
									if(roleid!=null){
										String re_type = empno.split("#")[3];
										String js_type = roleid.split("#")[1].trim();
										if(!re_type.equals("Internal") && !re_type.equals("External")){
											re_type="External";
										}
										if(re_type.equals(js_type)){
											Map<String,String> map= new HashMap<>();
											map.put("userid", userid);
											map.put("role", role);
											sheet2.add(map);
										}else{
											if(re_type.equals("Internal")){
												sb_jx.append("第"+(i+2)+"行, 内部人员不能关联外部角色.<br>\r\n");
											}else{
												sb_jx.append("第"+(i+2)+"行, 外部人员不能关联内部角色.<br>\r\n");
											}
											tag = false;
										}

									}else{
										sb_jx.append("第"+(i+2)+"行, 角色名有误,无法关联角色.<br>\r\n");
										tag = false;
									}


								}
						}

					}
					if(!tag){
						errorMapEmp.put(id, sb_jx.toString());
					}
					if(tag){
						StringBuilder sb = new StringBuilder();
						for (int i=0;i<sheet2.size();i++){
						String userid = sheet2.get(i).get("userid").toString();
						String role = sheet2.get(i).get("role").toString();
						String empno = service.getIDAccount(userid, orgId);
						String roleid = service.getIDRole(role, orgId,empno.split("#")[3]);
						// Existing user/role links are skipped. New links get start and end dates
						// of now. A failed save is recorded and the remaining pairs are still
						// processed.
						if(!service.getRoleleLink(empno.split("#")[0],roleid)){
							RoleC rc = new RoleC();
							rc.setRoleId(roleid.split("#")[0]);
							rc.setUserId(empno.split("#")[0]);
							rc.setEndDate(DateUtils.now());
							rc.setStartDate(DateUtils.now());
							rc.fillInitData(emp);
							try {
								service.save(rc);
							} catch (Exception e1) {
								e1.printStackTrace();
								sb .append("该用户关联角色失败.")
										.append(" [").append(userid)
										.append("]关联[").append(role)
								        .append("]失败<br>\r\n");
								tag = false;
							}
						   }
						  }
					       if(!tag){
				                  errorMapEmp.put(id, sb.toString());
					         }
					    	}
					        if(tag){
					              errorMapEmp.put(id, "角色信息全部导入成功.\r\n");
				            }
					service.saveExcelErrorMap(errorMapEmp,created,emp, "人员批量关联角色",tag?"导入成功":"导入失败",fileName,new String[]{id});
				}
			};
			String id = String.valueOf(System.currentTimeMillis());
			errorMapEmp.put(id, "执行中,请稍后查看结果.<br>\r\n");
			service.saveExcelErrorMap(errorMapEmp,created,emp, "人员批量关联角色","导入中",fileName,new String[]{id});
			t.start();
			model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
			return "common/iframeRtn.ftl";
		}
		model.addAttribute("rtn",Jsons.toJson(getSuccessResult(errorMsg)));
		return "common/iframeRtn.ftl";

	}

	/**
	 * 功能描述:批量操作弹框显示
	 */

	@SuppressWarnings("unused")
	@RequestMapping(value = "/showErrorRedis.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result showErrorRedis( Model model,String type) throws Exception {
		// Maps "account" and "role" to the operation names used when the results were saved. Other
		// non-empty values are passed through unchanged, and an empty type becomes "".
		if(Beans.isEmpty(type)){
			type = "";
		}else{
		if("account".equals(type)){
			type = "人员批量创建账户";
		}else if("role".equals(type)){
			type = "人员批量关联角色";
		}
		}
		String date = null;
		StringBuffer sb = new StringBuffer("");
		Employee e = getCurrentEmployee();
		ImportResult resultList = service.selectImportResultList(e.getId(),type);
		if(resultList!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2 = resultList.getCreated();
			date= "上传时间："+sdf.format(date2)+"<br/>\r\n";
			sb.append(resultList.getResultDesc());
		}
		// Wraps the latest result in a fixed-height scrolling div, prefixed with its upload time
		// when a result exists.
		return getSuccessResult("<div style='height:320px;overflow:auto;line-height:22px'>"+(date==null?"":date)+sb.toString()+"</div>");
	}


	@RequestMapping(value = "/viewContactRoleRecord.do", method = RequestMethod.GET)
	public String viewContactRoleRecord(@RequestParam(value = "orgId",required=false)String orgId,@RequestParam(value = "partnerId",required=false)String partnerId,
					   @RequestParam(value = "id",required=false)String id,Model model,String nodeType) throws Exception {
		// A missing nodeType defaults to "org". Any node type except "customer" lists roles with
		// getRole, and "customer" lists them with getByOrgId.
		if(Beans.isEmpty(nodeType)) {
			nodeType = "org";
		}

		Employee e = getCurrentEmployee();
		if(StringUtils.isNotBlank(nodeType)&&!nodeType.equals("customer")) {
			List<RoleUse> rus = roleService.getRole(e.getCurrentPartner().getOrganizationid());
			model.addAttribute("rus", rus);
		}else{
			List<RoleUse> rus = roleService.getByOrgId(e.getCurrentPartner().getOrganizationid());
			model.addAttribute("rus", rus);
		}
		UpdateRecord updateRecord = service.getUpdateRecord(id);
		// The history record's operationData holds a JSON array of RoleC. It is rebuilt into the
		// same role-id map that addRole gives its template.
		String data = updateRecord.getOperationData();
		List<RoleC> rcs = JSON.parseArray(data,RoleC.class);
		Map<String, RoleC> roleMap = new HashMap<>();
		for(int i=0; i<rcs.size(); i++){
				roleMap.put(rcs.get(i).getRoleId(),rcs.get(i));
		}
		model.addAttribute("roleMap", roleMap);
		model.addAttribute("id", id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("nodeType", nodeType);
		model.addAttribute("partnerId", partnerId);
		return "employee/viewRole.ftl";
	}

}
