/*
 * Serves the /employee pages and JSON endpoints for contacts (关联人): listing, viewing, adding,
 * editing and deleting them, opening accounts, changing and resetting passwords, assigning roles,
 * and browsing organization trees and paged partner and shop pickers. GET handlers load data
 * through PersonnelService and fill a FreeMarker model. POST handlers take JSON bodies and stamp
 * audit data from the logged-in employee, which comes from getCurrentEmployee. They then push
 * contact or user changes through ContactsSiebelService, and the add and update handlers save the
 * child region, position, shop and partner rows under the user id that call returns. The
 * upPassword, saveAccount and reset handlers also reload the employee cache on a background
 * thread.
 */
package com.garlalin.crm.employee;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.MD5.MD5;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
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
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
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

@Controller
@RequestMapping(value = "/employee")
public class PersonnelController extends BaseController{
	
	@Autowired
	PersonnelService service ;
	@Autowired
	RegionService cxregionmainservice ; 
	@Autowired
	ClientService clientService;
	@Autowired
	RoleService roleService ;
	@Autowired
	ContactsSiebelService contactsSiebelService ; 
	@Autowired
	ShopService  shopService ;
	@Autowired
	PartnerShopService partnerShopService ;
	/**
	 * Shared employee cache; refreshOnThread reloads it after account and password changes.
	 */
	@Autowired
	Cache tcbjcache ; 
	/**
	 * <关联人管理显示列表>
	 * @param orgId
	 * @param no
	 * @param contactName
	 * @param mobile
	 * @param pageno
	 * @param model
	 * @param partnerId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/list.do")
	public String List(@RequestParam(value="orgId", required = false) String orgId,String no,
			@RequestParam(value="contactName",required=false)String contactName,
			@RequestParam(value="mobile",required=false)String mobile,
			@RequestParam(value = "pageno", required = false) Integer pageno,
			Model model,String partnerId)throws Exception{
		// A missing or zero page number becomes 1, so pageno=0 and an absent pageno both show the
		// first page.
		if(pageno==null||pageno==0) pageno=1;
		Page page  = service.getPts(orgId,contactName,mobile,no,pageno);
		model.addAttribute("page", page);
		model.addAttribute("orgId", orgId);
		model.addAttribute("contactName",contactName);
		model.addAttribute("mobile", mobile);
		model.addAttribute("no", no);
		// Current time as a Timestamp, passed to the template beside the query filters so the page
		// keeps them.
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		model.addAttribute("partnerId", partnerId);
		return "employee/list.ftl";
	}
	/**
	 * <关联人信息详情>
	 * @param orgId
	 * @param partnerId
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/view.do",method = RequestMethod.GET)
	public String get(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam(value="id",required=false)String id,
			Model model) throws Exception{
		// The contact record and the account record are both looked up by the same id. The
		// contact's region and position lists go to the template as JSON with dates in yyyy-MM-dd.
		Contact emp = service.get(id);
		Employee ep = service.getEP(id);
		model.addAttribute("ep", ep);
		model.addAttribute("orgId", orgId);
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("emp", emp);
		model.addAttribute("region",JSON.toJSONStringWithDateFormat(emp.getRegion(), "yyyy-MM-dd"));
		model.addAttribute("position",JSON.toJSONStringWithDateFormat(emp.getPosition(),"yyyy-MM-dd"));
		return "employee/view.ftl";
	}
	/**
	 * <添加人员信息>
	 * @param orgId
	 * @param model
	 * @param partnerId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/add.do",method=RequestMethod.GET)
	public String add(@RequestParam(value="orgId",required=false) String orgId,
			Model model,String partnerId)throws Exception{
		// An empty Contact is the blank form. Its empty region, position, partner and shop
		// collections are serialized so the template starts with JSON lists it can edit. ee is the
		// organization id of the logged-in employee's current partner.
		Contact ep = new Contact();
		Employee e = this.getCurrentEmployee();
		String ee = e.getCurrentPartner().getOrganizationid();
		model.addAttribute("ep", ep);
		model.addAttribute("ee", ee);
		model.addAttribute("orgId", orgId);
		model.addAttribute("partnerId",partnerId);
		model.addAttribute("date",DateUtils.now());
		model.addAttribute("region",JSON.toJSONString(ep.getRegion()));
		model.addAttribute("position",JSON.toJSONString(ep.getPosition()));
		model.addAttribute("partner",JSON.toJSONStringWithDateFormat(ep.getPartner(), "yyyy-MM-dd"));
		model.addAttribute("shopJSON",JSON.toJSONStringWithDateFormat(ep.getShop(),"yyyy-MM-dd"));
		return "employee/add.ftl";
	}

	/**
	 * <添加人员信息>
	 * @param ep
	 * @param errors
	 * @param request
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/add.do",method = RequestMethod.POST)
	@ResponseBody
	public Result getAdd(@Valid @RequestBody Contact ep,BindingResult errors,
			HttpServletRequest request, Model model) throws Exception {
		// The partner org id is set and the employee number trimmed before findContactByEmpNo, so
		// the lookup sees the same values that are later sent on.
		Employee em = getCurrentEmployee();		
		ep.setPartnerOrgId(em.getCurrentPartner().getOrganizationid());
		ep.setEmpno(ep.getEmpno().trim());
		service.findContactByEmpNo(ep);
		// A person type of 外部 is replaced by External. After fillInitData, the person type, role
		// type and mf are then set from their Name getters.
		if(ep.getPersontype().equals("外部")) ep.setPersontype("External");
		ep.fillInitData(em);
		ep.setMf(ep.getMfName());
		ep.setPersontype(ep.getPersontypeName());
		ep.setRoletype(ep.getRoletypeName());
		// The insert state marks this contact as new for addOrUpdateContactsToSiebel. The update
		// and delete paths use update.
		ep.setState("insert");
		String userId = null ;
		// With a partnerId, orgId is looked up as a PartnerShop. If its orgtype is Partner, it is
		// sent as a one-element partner list together with the partnerId. Otherwise the matching
		// ShopView is sent as a one-element shop list with no partner id. Without a partnerId,
		// orgId is taken directly as a shop id.
		if(StringUtils.isNotEmpty(ep.getPartnerId())){
			List<PartnerShop> pts = new ArrayList<PartnerShop>();
			PartnerShop pt = partnerShopService.get(ep.getOrgId());
			if("Partner".equals(pt.getOrgtype())){
				pt.setName(pt.getName());
				pt.setId(pt.getId());
				pts.add(pt);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,pts, null,ep.getPartnerId());
			}else{
				List<ShopView> sps  = new ArrayList<ShopView>();
				ShopView sp = shopService.getShopView(pt.getId());
				sps.add(sp);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,null, sps,null);
			}			
			
		}else{
			List<ShopView> sps  = new ArrayList<ShopView>();
			ShopView sp = shopService.getShopView(ep.getOrgId());
			sps.add(sp);
			userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,null, sps,ep.getPartnerId());
		} 
		// The child rows can only be stamped after the contact call, because its return value is
		// the user id they reference. Each row also gets audit data from the current employee
		// before addRegion saves all four lists in one call.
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
		service.addRegion(ep.getRegion(),ep.getPartner(),ep.getShop(),ep.getPosition());
		// The success result carries orgId, which the client can use to return to that
		// organization's list.
		return getSuccessResult(ep.getOrgId());
	}
	/**
	 * <关联人信息修改>
	 * @param orgId
	 * @param id
	 * @param partnerId
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/update.do",method = RequestMethod.GET)
	public String edit(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam("id")String id,String partnerId, Model model) throws Exception{
		// Loads the contact and its account record for the edit form. ee is the current partner's
		// organization id, as on the add page.
		Employee em = getCurrentEmployee();		
		Contact ep = service.get(id);
		Employee emp = service.getEP(ep.getId());
		String ee = em.getCurrentPartner().getOrganizationid();
		model.addAttribute("emp", emp);
		model.addAttribute("ep", ep);
		model.addAttribute("ee", ee);
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("orgId", orgId);
		model.addAttribute("region",JSON.toJSONStringWithDateFormat(ep.getRegion(),"yyyy-MM-dd"));
		model.addAttribute("position",JSON.toJSONStringWithDateFormat(ep.getPosition(),"yyyy-MM-dd"));
		return "employee/update.ftl";
	}
	/**
	 * <关联人信息修改>
	 * @param ep
	 * @param emp
	 * @param model
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/update.do",method = RequestMethod.POST)
	@ResponseBody
	public Result update(@Valid @RequestBody Contact ep,Employee emp,Model model,
			HttpServletRequest request)throws Exception{
		// Follows the same sequence as adding: audit fill, trimmed employee number, partner org
		// id, then findContactByEmpNo. The differences are that a null person type defaults to
		// External and the state is update.
		Employee e = getCurrentEmployee();
		ep.fillInitData(e);
		ep.setEmpno(ep.getEmpno().trim());
		ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		service.findContactByEmpNo(ep);
		if (ep.getPersontype() == null) {
	        ep.setPersontype("External");
	    }
		ep.setPersontype(ep.getPersontypeName());
		ep.setRoletype(ep.getRoletypeName());
		ep.setState("update");
		String userId = null ;
		// Partner or shop routing is the same as on add: a Partner orgtype sends a partner list
		// with the partnerId, any other orgtype sends a shop list, and an empty partnerId treats
		// orgId as a shop id.
		if(StringUtils.isNotEmpty(ep.getPartnerId())){
			List<PartnerShop> pts = new ArrayList<PartnerShop>();
			PartnerShop pt = partnerShopService.get(ep.getOrgId());
			if("Partner".equals(pt.getOrgtype())){
				pt.setName(pt.getName());
				pt.setId(pt.getId());
				pts.add(pt);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,pts, null,ep.getPartnerId());
			}else{
				List<ShopView> sps  = new ArrayList<ShopView>();
				ShopView sp = shopService.getShopView(pt.getId());
				sps.add(sp);
				userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,null, sps,null);
			}			
			
		}else{
			List<ShopView> sps  = new ArrayList<ShopView>();
			ShopView sp = shopService.getShopView(ep.getOrgId());
			sps.add(sp);
			userId = contactsSiebelService.addOrUpdateContactsToSiebel(ep,null, sps,ep.getPartnerId());
		} 
		// When the body carries an account, the separately bound Employee gets the contact id,
		// account and password and is sent with updateUserToSiebel. Without an account, only the
		// contact data is updated.
		if(ep.getAccount()!=null){
			emp.setId(ep.getId());
			emp.setAccount(ep.getAccount());
			emp.setPassword(ep.getPassword());
			contactsSiebelService.updateUserToSiebel(emp);
		}	
		// Each child row gets the returned user id and audit data before updateRegionAndPosition
		// receives the whole contact.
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
		service.updateRegionAndPosition(ep);
		return getSuccessResult(ep.getOrgId());
	}
	/**
	 * <关联人信息删除>
	 * @param orgId
	 * @param partnerId
	 * @param id
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/del.do",method = RequestMethod.GET)
	public String del(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam("id") String id, Model model) throws Exception{
		// Deletion goes through the Siebel service with state update and the current partner org
		// id. The redirect rebuilds the list URL from the raw parameters, so an absent orgId or
		// partnerId appears there as the text null.
		Employee e = getCurrentEmployee();
		Contact ep = service.get(id);
		ep.setPartnerOrgId(e.getCurrentPartner().getOrganizationid());
		ep.setState("update");
		contactsSiebelService.delContactsToSiebel(ep);
		return "redirect:" + "list.do"+"?orgId="+orgId+"&partnerId="+partnerId ;
	}
	/**** 以下是对关联人账号信息处理内容 *****/
	/*在新线程中刷新关联人缓存信息 */
	private void refreshOnThread(){
		// The reload runs on a new thread so the HTTP response does not wait for it. Every call
		// starts its own thread, so reloads from close requests can run at the same time.
		Thread thread = new Thread() {
            @Override
            public void run() {
            	tcbjcache.initEmployees();
            }
        };
        thread.start();
	}
	/**
	 * <修改账号密码>
	 * @param orgId
	 * @param partnerId
	 * @param id
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "upPassword.do",method = RequestMethod.GET)
	public String get_ps(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam("id") String id,Employee ep,Model model) throws Exception{
		// Supplies the contact and its account record, looked up by the same id, to the password
		// form.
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
	 * <修改密码>
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/upPassword.do",method=RequestMethod.POST)
	@ResponseBody
	public Result post_ps(@RequestBody Employee ep,Model model) throws Exception{
		// In this request, contactId carries the old password as typed. It is hashed with MD5 so
		// it can be compared with the stored hash from getEP.
		ep.setContactId(MD5.GetMD5Code(ep.getContactId()));
		Employee em = service.getEP(ep.getId());
		// The new password and its repeat are checked first, and the old password second. Either
		// mismatch throws AppException 0010 before anything is sent.
		if(!ep.getPassword().equals(ep.getRepeatPwd())){
			throw new AppException("0010", "确认密码和新密码不相同,请重新输入！");
		}else if(!em.getPassword().equals(ep.getContactId())){
			throw new AppException("0010", "原密码输入错误,请重新输入！");
		}
		// Only the MD5 hash of the new password is sent. The cache reload follows so the stored
		// value and the cache stay in step.
		ep.setPassword(MD5.GetMD5Code(ep.getPassword()));
		contactsSiebelService.updateUserToSiebel(ep);
		this.refreshOnThread();
		return getSuccessResult(ep.getOrgId());
	}
	
	//开通账号
	@RequestMapping("/openAccount.do")
	public String create(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam("id") String id,Employee ep,Model model) throws Exception{
		// Only the contact is loaded here. The account fields are entered on the form and posted
		// to saveAccount.do.
		Contact c = service.get(id);
		model.addAttribute("orgId", orgId);
		model.addAttribute("c", c);
		model.addAttribute("id", id);
		model.addAttribute("partnerId", partnerId);
		return "employee/openAccount.ftl";
	}
	/**
	 * <保存账号密码>
	 * @param ep
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping("/saveAccount.do")
	@ResponseBody
	public Result saveCreate(@RequestBody Employee ep,Model model) throws Exception{
		// The uniqueness check runs first, so a taken account throws AppException 5101 before any
		// lookup or write.
		validateAccount(ep.getAccount());
		// contactId names the contact, and that contact's id becomes the new user's id. The
		// password is then stored as an MD5 hash.
		Contact ct = service.get(ep.getContactId());
		ep.setId(ct.getId());
		ep.setPassword(MD5.GetMD5Code(ep.getPassword()));
		contactsSiebelService.addUserToSiebel(ep);
		this.refreshOnThread();
		return getSuccessResult(ep.getOrgId());
	}
	
	@RequestMapping("/reset.do")
	@ResponseBody
	public Result reset(@RequestBody PartnerContact pc,  Model model) throws Exception{
		// The account record is loaded by the contact id. Its password is replaced with the MD5
		// hash of Constant.DEFAULT_PASSWORD, and the cache is reloaded.
		Employee em = service.getEP(pc.getId());
		em.setPassword(MD5.GetMD5Code(Constant.DEFAULT_PASSWORD));
		contactsSiebelService.updateUserToSiebel(em);
		this.refreshOnThread();
		return getSuccessResult(pc.getOrgId());
	}
	
	/**** 以下是角色管理内容 *****/
	/*关联人添加角色 */
	@RequestMapping(value="/openRole.do",method=RequestMethod.GET)
	public String addRole(@RequestParam(value="orgId",required=false)String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam(value="id",required=false)String id,Model model)throws Exception{
	// When the requested orgId is the logged-in partner's own organization, roles come from
	// getRole. Otherwise they come from getByOrgId. Both calls take the current partner's
	// organization id, not the requested one.
	Employee e = getCurrentEmployee();//获得当前登陆人的机构ID和关联人ID
	if(e.getCurrentPartner().getOrganizationid().equals(orgId)){
		List<RoleUse> rus = roleService.getRole(e.getCurrentPartner().getOrganizationid());
		model.addAttribute("rus",rus);
	}else{
		List<RoleUse> rus = roleService.getByOrgId(e.getCurrentPartner().getOrganizationid());
		model.addAttribute("rus",rus);
	}
	// The assigned roles are keyed by role id so the template can tell which roles to show as
	// checked. If a role id appears twice, the later row is kept.
	List<RoleC> rcs = service.getRCS(id);//角色中间表的值
	Map<String,RoleC> roleMap = new HashMap<String, RoleC>();
	for(int i=0;i<rcs.size();i++){
		roleMap.put(rcs.get(i).getRoleId(),rcs.get(i));
	}
	model.addAttribute("roleMap",roleMap);
	model.addAttribute("id",id);
	model.addAttribute("orgId",orgId);
	model.addAttribute("partnerId", partnerId);
	return "employee/openRole.ftl";
	}
	/**
	 * <保存角色>
	 * @param roleForm
	 * @param model
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value="/saveRole.do",method=RequestMethod.POST)
	@ResponseBody
	public Result save(@RequestBody SaveRole roleForm,Model model)throws Exception{
		// Every existing assignment for the user is deleted first, so the saved set matches the
		// submitted list exactly. For example, ruId a,,b inserts rows for a and b only, because
		// the empty piece is skipped.
		service.delete(roleForm.getId());
		String[] ruIds = roleForm.getRuId().split(",");
		for(int i = 0;i<ruIds.length;i++){
			String ruId = ruIds[i];
			if(!StringUtils.isEmpty(ruId)){
				Employee e = getCurrentEmployee();
				RoleC rc = new RoleC();
				rc.setRoleId(ruId);
				rc.setUserId(roleForm.getId());
				// The start and end dates are both set to the current moment.
				rc.setEndDate(DateUtils.now());
				rc.setStartDate(DateUtils.now());
				rc.fillInitData(e);
				service.save(rc);
			}
		}
		return getSuccessResult(roleForm.getOrgId());
	}
	//点击分配机构树显示下级机构
	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id, HttpServletResponse response)
			throws JSONException, UnsupportedEncodingException {
		try {
			// The child nodes are built for the current partner's id, and the tree text is written
			// straight to the response.
			Employee e = getCurrentEmployee();//partnerId
			String result = service.getChildNodeTree(id,e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) {
		}
	}
	@RequestMapping(value="orgTree.do",method=RequestMethod.GET)
	public String tree(Model model)throws Exception{
		Employee e = getCurrentEmployee();
		// The tree is built from the current partner. Note that orgId here is the partner's id,
		// not its organization id.
		Partner pt = service.getById(e.getCurrentPartner().getId());
		String tree = service.getOrgTree(pt);
		String orgId = e.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		return "employee/orgTree.ftl";
	}
	/*****account 不能重复**/
	public void validateAccount(String account)throws Exception{
		boolean isExist = service.isAccount(account);
		if(isExist){
			throw new AppException("5101");
		}
	}
	
	/***当前用户自己修改资料和密码**/
	@RequestMapping(value="updateEP.do",method=RequestMethod.GET)
	public String edit(Model model)throws Exception{
		// The logged-in employee's id is used both as the account id and as the contact id.
		Employee ep = this.getCurrentEmployee();
		Employee em = service.getEP(ep.getId());
		Contact cv  = service.get(ep.getId());
		model.addAttribute("cv", cv) ;
		model.addAttribute("em",em);
		return "employee/updateEP.ftl";
	}
	
	@RequestMapping(value="updateEP.do",method=RequestMethod.POST)
	@ResponseBody
	public Result add(@RequestBody Contact cv, String result, Model model)throws Exception{
		// The id, full name, partner org id, start date, person type and role type are copied from
		// the stored contact. Only the remaining posted fields take effect on the contact.
		cv.setState("update");
		Employee ep = this.getCurrentEmployee();
		Contact ct = service.get(ep.getId());
		cv.setId(ct.getId());
		cv.setFullname(ct.getFullname());
		cv.setHiredate(cv.getHiredate());
		cv.setPartnerOrgId(ct.getPartnerOrgId());
		cv.setStartdate(ct.getStartdate());
		cv.setPersontype(ct.getPersontypeName());
		cv.setRoletype(ct.getRoletypeName());
		contactsSiebelService.addOrUpdateContactsToSiebel(cv,null,null,null);
		
		// A password change happens only when the old password, the new password and the
		// confirmation are all non-empty. Otherwise only the contact data is updated.
		if(StringUtils.isNotEmpty(cv.getPassword())&&StringUtils.isNotEmpty(cv.getNewPassword())&&StringUtils.isNotEmpty(cv.getIsPassword())){
			// The old password is checked against the password held by the logged-in employee: the
			// typed value is hashed with MD5 and compared to it.
			if(!ep.getPassword().equals(MD5.GetMD5Code(cv.getPassword()))){
				throw new AppException("0010", "原密码输入错误,请重新输入！");
			}else if(!cv.getNewPassword().equals(cv.getIsPassword())){
				throw new AppException("0010", "新密码和确认密码不相同,请重新输入！");

			}
			// The logged-in employee object gets the new hash, and that object is sent with
			// updateUserToSiebel.
			ep.setPassword(MD5.GetMD5Code(cv.getNewPassword()));
			contactsSiebelService.updateUserToSiebel(ep);
		}
		model.addAttribute("result", result);
		return getSuccessResult(null);
	}
	
	//工号树
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id,String orgId,HttpServletResponse response)
			throws JSONException, UnsupportedEncodingException {
		try {
			// Builds the employee-number tree for node id within orgId and writes the tree text to
			// the response.
			String result = service.getChildTree(id,orgId);
			response.getWriter().write(result);
		} catch (Exception e) {
		}
	}
	//机构树
	@RequestMapping("areaTree.do")
	public String artree(@RequestParam(value = "isMultipleChoice", required = false) String isMultipleChoice,
			String orgId,String partnerId,Model model)throws Exception{
		Partner p = null;
		// An empty partnerId means the tree is built for the logged-in employee's current partner.
		// Otherwise the tree is built for orgId, not partnerId. For example, partnerId=P1 with
		// orgId=O2 builds the tree for O2.
		if(partnerId.equals("")){
			Employee e = this.getCurrentEmployee();	
			p = service.getById(e.getCurrentPartner().getId());
		}else{
			p = service.getById(orgId);
		}
		String tree = service.areaTree(p);
		model.addAttribute("orgId",orgId);
		model.addAttribute("tree",tree);
		return "employee/areaTree.ftl";//系统配置机构树
	}
	
	//注销用户
	@RequestMapping("logout.do")
	@ResponseBody
	public String logout(@RequestParam(value="orgId", required = false) String orgId,
			@RequestParam(value="partnerId",required=false)String partnerId,
			@RequestParam("id") String id) throws Exception{
		// The contact is loaded before its region and position rows are deleted. loginOut then
		// runs with state update.
		Contact ct = service.get(id);
		service.deleteRegionAndPosition(id);
		PartnerShop pt = partnerShopService.get(orgId);
		// Only for a Partner orgtype is partnerId set on the contact before loginOut. Both
		// branches otherwise behave the same.
		if("Partner".equals(pt.getOrgtype())){
			ct.setPartnerId(partnerId);
			ct.setState("update");
			contactsSiebelService.loginOut(ct);
		}else{
			ct.setState("update");
			contactsSiebelService.loginOut(ct);
		}
		return "true";
	}
	
	
	@RequestMapping(value="/selectPartner.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page get_page(@RequestParam(value="pageno",required=false, defaultValue="1")int pageno,ClientCondition con) {
		// The name is re-decoded from ISO-8859-1 bytes as UTF-8. This recovers UTF-8 text that
		// arrived in the query string and was read as Latin-1. If the encoding is unsupported, the
		// stack trace is printed and the name is left as it was.
		try {
			if(com.garlalin.util.StringUtils.isNotEmpty(con.getName()))
				con.setName(new String(con.getName().getBytes("iso8859-1"),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Page page = clientService.findPartnerApplyers(con, pageno);
		return page;
	}
	
	@RequestMapping(value="/getPartners.do")
	public String get_partner(String partnerId,String userId,Model model){
		model.addAttribute("partnerId", partnerId);
		model.addAttribute("userId", userId);
		return "employee/selectPartner.ftl";
	}
	
	@RequestMapping(value = "/editPartner.do",method={RequestMethod.GET,RequestMethod.POST},headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page editPartner(ShopCondition condition,
			@RequestParam(value="pageno",required=false, defaultValue="1")int pageno) {
		// Returns the requested page of partners matching the condition, as JSON or XML.
		Page page = service.getPagePartner(condition,pageno);
		return page;
	}
	
	/**
	 * <进入门店选择页面>
	 * @param userId
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/intoselectshop.do",method=RequestMethod.GET)
	public String selectProductView(String userId, Model model){
		// Passes userId to the shop picker page, which loads its rows from selectshop.do.
		model.addAttribute("userId", userId);
		return "employee/shopList.ftl";
	}
	
	
	/**
	 * <分页查询可选门店>
	 * @param condition
	 * @param pageno
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/selectshop.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page getSelectShop(ShopCondition condition,
			@RequestParam(value="pageno",required=false, defaultValue="1")int pageno)throws Exception {
		// The same ISO-8859-1 to UTF-8 re-decoding is applied to the shop name. Here any failure
		// propagates to the caller.
		if(com.garlalin.util.StringUtils.isNotEmpty(condition.getName()))
			condition.setName(new String(condition.getName().getBytes("iso8859-1"),"UTF-8"));
		Page page = shopService.getSelectShop(condition,pageno);
		return page;

	}
	
		@RequestMapping(value = "/editShop.do",method={RequestMethod.GET,RequestMethod.POST},headers="Accept=application/json,application/xml")
		@ResponseBody
		public Page editShop(ShopCondition condition,
				@RequestParam(value="pageno",required=false, defaultValue="1")int pageno) {
			// shopName gets the same re-decoding. If the encoding is unsupported, the stack trace
			// is printed and the query proceeds with the name as it was.
			try {
				if(StringUtils.isNotEmpty(condition.getShopName()))
					condition.setShopName(new String((condition.getShopName().getBytes("iso8859-1"))
				                                                ,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Page page = service.getShop(condition,pageno);
			return page;
		}
	
}
