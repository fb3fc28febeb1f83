/*
 * Serves the /partner pages of a Spring MVC web app: partner applications and their audit, edits
 * by a parent or by the partner itself, searches, a partner tree, and Excel import and export. GET
 * handlers load records through PartnerService and ClientService and put them, with addresses and
 * contacts as JSON, into the model for FreeMarker templates. JSON POST handlers check for
 * duplicates with the private validate helpers, stamp each record with fillInitData(me), then hand
 * it to the service. Most queries are scoped by the current employee's current partner. Background
 * threads refresh Cache after writes, and the static errorMapForPartner carries import status from
 * the import threads to showError.
 */
package com.garlalin.crm.partner;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum.ApplyState;
import com.garlalin.crm.common.TCBJEnum.ApplyType;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler reads the signed-in user through getCurrentEmployee from BaseController. Scoping
 * filters in the condition objects are overwritten from that user, not taken from the request.
 */
@Controller
@RequestMapping("/partner")
public class PartnerController extends BaseController { 
	/**
	 * Does the main persistence and query work. Background threads here also call it after the
	 * request has returned.
	 */
	@Autowired PartnerService service;
	@Autowired ClientService clientService; 
	@Autowired StorageService storageService;  
	/**
	 * Reloaded in background threads after changes, so the response can return before the cache is
	 * fresh.
	 */
	@Autowired Cache cache;
	/**
	 * Issues partner numbers for non-organisation users. The GET form calls it with false and the
	 * POST with true.
	 */
	@Autowired OrderNoService orderNoService;
	@Autowired ChannelTypeService channelTypeService;
	
	/**
	 * The partnerId and employeeId in the condition are always set from the session, so request
	 * values for them are ignored. A type of "person" lists the user's own applications; any other
	 * value, including null, takes the company-wide query.
	 */
	@RequestMapping("/applys.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) { 
		Employee me = getCurrentEmployee(); 
		// Spring normally binds a new condition, but a null one is still replaced so the setters
		// below cannot fail.
		if(con == null) con = new PartnerCondition();
		
		Page Partners = null;
		con.setPartnerId(me.getCurrentPartner().getId());
		if("person".equals(con.getType())){
			con.setEmployeeId(me.getId());
			Partners = service.findPartnerApplys(con, pageno);
		}else{
			con.setEmployeeId(me.getId());
			Partners = service.findPartnerApplyCompanys(con, pageno);
		}
		
		
		model.addAttribute("partners", Partners);
		model.addAttribute("me", me);
		// Put back into the model so the template shows the filters that were applied.
		model.addAttribute("condition", con);
		return "partner/applys.ftl";
	} 

	/**
	 * Without an id it builds a blank record whose parent is the current partner. With an id it
	 * loads the stored record for editing.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model) { 
		Employee me = getCurrentEmployee(); 
		String orgId = me.getCurrentPartner().getId();
		Partner partnerMy =  service.getSimplePartner(me.getCurrentPartner().getId());	
		PartnerRecord partner = null;
		if(StringUtils.isEmpty(id)){
			partner = new PartnerRecord();
			partner.setParentPartnerId(me.getCurrentPartner().getId());
			// initialize() runs before the configured level code is set, so that code is not
			// overwritten.
			partner.initialize();
			// The partner level code is prefilled from the configuration key ytSaleChannelOrgId
			// only when that key has a value.
			String ytOrgId = StringUtils.getConfigure("ytSaleChannelOrgId");
			if(Beans.isNotEmpty(ytOrgId))
				partner.setPartnerLevelCode(ytOrgId);
		}else	
			partner = service.getPartnerRecord(id); 
		// The template gets isOrg as the string "true" or "false", not as a boolean.
		boolean isOrg = partnerMy.isOrg();
		if(isOrg){
			model.addAttribute("isOrg",  "true");
		}else{
			model.addAttribute("isOrg",  "false");
			// Non-organisation users see a number from updateNo("100001", false). The save POST
			// asks again with true and stores that number.
			partner.setNo(orderNoService.updateNo("100001", false));
		}
		model.addAttribute("orgId",  orgId); 
		partner.fillInitData(me);
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		// Dates are serialised as yyyy-MM-dd so that the page scripts get plain date strings.
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/apply.ftl";
	}
	
	/**
	 * Saves a new or changed application as a draft, unless the client marks it for audit.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		// Any bean-validation failure stops the save as an IllegalArgumentException carrying the
		// text of all binding errors.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee(); 
		// The body must contain no and clientAppNo, because trim is called on them directly and
		// null would throw.
		partner.setNo(partner.getNo().trim());
		partner.setClientAppNo(partner.getClientAppNo().trim());
		// Duplicate checks are scoped by the organisation id, while the list pages use getId.
		String partnerId = me.getCurrentPartner().getOrganizationid();
		// A new record passes null as the id argument and an existing one passes its own id. The
		// client app number is checked only against application records, through the Only variant.
		if(StringUtils.isEmpty(partner.getId())){
			validateName(partnerId, partner.getName(), null);
			validateNo(partnerId, partner.getNo(), null);
			validateClientAppNoOnly(partnerId, partner.getClientAppNo(), null, partner.getPartnerLevelCode());
		}else{
			validateName(partnerId, partner.getName(), partner.getId());
			validateNo(partnerId, partner.getNo(), partner.getId());
			validateClientAppNoOnly(partnerId, partner.getClientAppNo(), partner.getId(), partner.getPartnerLevelCode());
		}
		Partner partnerMy =  service.getSimplePartner(me.getCurrentPartner().getId());	
		boolean isOrg = partnerMy.isOrg();
		// For non-organisation users the number checked by validateNo above is replaced here by a
		// freshly issued one.
		if(!isOrg)
		partner.setNo(orderNoService.updateNo("100001", true));
		partner.fillInitData(me);	
		partner.setApplyType(ApplyType.add.getValue()); 
		// Only the audit state sent by the client survives. Any other value, such as pass, is
		// stored as draft.
		if(!ApplyState.audit.getValue().equals(partner.getApplyState())) partner.setApplyState(ApplyState.draft.getValue());
		
		// Every address and contact gets the same audit stamping as the parent record. Null lists
		// would throw here.
		for (PartnerAddressRecord address : partner.getAddresses()) {
			address.fillInitData(me);
		}
		for (PartnerContactRecord contact : partner.getContacts()) { 
			contact.fillInitData(me);
		}
		// The presence of an id decides between insert and update, as it did for validation above.
		if(StringUtils.isEmpty(partner.getId())){
			service.add(partner);
		}else{
			service.update(partner);
		}
		 
		return getSuccessResult(null);
	}
	
	/**
	 * Deletes by id and always returns to the personal application list, whatever list it was
	 * called from.
	 */
	@RequestMapping("/del")  
	public String del(String id,  Model model) {  
		service.del(id); 
		return redirect("/partner/applys.do?type=person");
	} 
	
	/**
	 * Read-only view of an application record. It loads the same data as the audit page but uses
	 * another template.
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = true) String id, Model model) { 
		Employee me = getCurrentEmployee(); 
		PartnerRecord partner = service.getPartnerRecord(id);
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId",  orgId);
		
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/look.ftl";
	}
	
	/**
	 * An auditType other than "dealing" or "dealed" is refused with AppException 2003. This check
	 * runs before the session is read.
	 */
	@RequestMapping("/audits.do")
	public String audits(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) { 
		if(!"dealing".equals(con.getAuditType()) && !"dealed".equals(con.getAuditType())) throw new AppException("2003");
		Employee me = getCurrentEmployee(); 
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId());
		
		Page audits = service.findPartnerAudits(con, pageno);
		model.addAttribute("audits", audits); 
		return "partner/audits.ftl";
	} 
	
	@RequestMapping(value = "/audit.do", method = RequestMethod.GET)
	public String audit(String id, Model model) { 
		Employee me = getCurrentEmployee(); 
		PartnerRecord partner = service.getPartnerRecord(id);
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId",  orgId);
		
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/audit.ftl";
	}
	
	/**
	 * Records the audit decision with the auditor's opinion. When the stored state equals the
	 * literal "2", it also refreshes the partner and customer caches in the background.
	 */
	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(@Valid @RequestBody Partner partner, Model model) {  
		// Any state other than pass or notpass is forced to notpass, so the service only ever gets
		// one of those two. A null state throws at equals.
		if(!partner.getApplyState().equals(ApplyState.pass.getValue()) && !partner.getApplyState().equals(ApplyState.notpass.getValue())) partner.setApplyState(ApplyState.notpass.getValue());
		Employee me = getCurrentEmployee();
		service.audit(partner.getId(), partner.getApplyState(), me, partner.getOpinion());
		
		
		// The thread runs detached; its result and any exception are not reported back to the
		// caller.
		if(partner.getApplyState().equals("2")){
			new Thread(new Runnable(){
				public void run() {
					cache.initPartners(); 
					cache.initCustomers();
				}
			}).start();
			
		}
		return getSuccessResult(null);
	}
	
	/**
	 * Edit form for an approved partner. Addresses come from the customer record under the
	 * partner's parent, and contacts come from the partner itself.
	 */
	@RequestMapping(value = "/editPartner.do", method = RequestMethod.GET)
	public String edit(String id, Model model) { 
		Employee me = getCurrentEmployee();
		Partner partnerMy =  service.getSimplePartner(me.getCurrentPartner().getId());	
		boolean isOrg = partnerMy.isOrg();
		if(isOrg){
			model.addAttribute("isOrg",  "true");
		}else{
			model.addAttribute("isOrg",  "false");
		}
		
		Partner partner  = service.getPartner(id);
		Customer customer = clientService.getCustomer(partner.getParentPartnerId(), id); 
		// The model gets the customer before the null replacement below, so the template sees null
		// when there is none. The JSON addresses then come from an empty Customer.
		model.addAttribute("customer",customer);
		if (customer == null){
			customer = new Customer();
		}
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId",  orgId);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd")); 
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("partner", partner);
		return "partner/edit.ftl";
	}
	
	/**
	 * Saves an edit of an approved partner straight as pass, with no draft stage. The client app
	 * number is checked against both records and partners here, and the error is raised only when
	 * both match.
	 */
	@RequestMapping(value = "/editPartner.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) { 
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee(); 
		partner.setNo(partner.getNo().trim());
		partner.setClientAppNo(partner.getClientAppNo().trim());
		String partnerId = me.getCurrentPartner().getOrganizationid();
		
		validateName(partnerId, partner.getName(), partner.getId());
		validateNo(partnerId, partner.getNo(), partner.getId());
		validateClientAppNo(partnerId, partner.getClientAppNo(), partner.getId(), partner.getPartnerLevelCode());
		
		
		partner.fillInitData(me);
		partner.setApplyType(ApplyType.edit.getValue());	
		partner.setApplyState(ApplyState.pass.getValue());
		// Each incoming address and contact id is copied into siebelId before fillInitData, which
		// keeps the link to the stored row.
		for (PartnerAddressRecord address : partner.getAddresses()) {
			address.setSiebelId(address.getId());
			address.fillInitData(me);
		}
		
		for (PartnerContactRecord contact : partner.getContacts()) { 
			contact.setSiebelId(contact.getId());
			contact.fillInitData(me);
		}
		// This is the record's own list, so removed contacts added below travel to updatePartner
		// with the rest.
		List<PartnerContactRecord> partnerContactRecords = partner.getContacts();
		// delIds is a comma-separated list, and empty entries are skipped: "a,,b" gives "a", ""
		// and "b", so two contacts are handled. A null delIds throws.
		for (String contactId : partner.getDelIds().split(",")) {
			if(!StringUtils.isEmpty(contactId)){
				PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
				PartnerContact partnerContact = service.getPartnerContact(contactId);
				try {
					// Commons BeanUtils copies from the second argument into the first. An unknown
					// contact id gives a null source, which makes the copy throw, and that is
					// reported as AppException 2002.
					BeanUtils.copyProperties(partnerContactRecord, partnerContact);
				} catch (Exception e) { 
					throw new AppException("2002");
				}
				// A removed contact is sent as a copy flagged isContact "N", not as a delete.
				partnerContactRecord.setIsContact("N");
				partnerContactRecord.fillInitData(me);
				partnerContactRecords.add(partnerContactRecord);
			}
		}
		service.updatePartner(partner);
		
		
		// The Siebel id is copied into a final local so the thread can use it after the handler
		// returns.
		final String _partnerId = partner.getSiebelId();
		Thread t = new Thread(){
			public void run() {
				cache.addOrUpdatePartnerArea(_partnerId);
			}
		};
		t.start();
		return getSuccessResult(null);
	}
	
	/**
	 * Shows the current partner's own details. The customer lookup uses the parent partner, or the
	 * partner itself when it has no parent.
	 */
	@RequestMapping(value = "/viewself.do", method = RequestMethod.GET)
	public String viewself( Model model) { 
		Employee me = getCurrentEmployee(); 
		String parPartnerId =me.getCurrentPartner().getParPartnerId();
		parPartnerId = StringUtils.isEmpty(parPartnerId)? me.getCurrentPartner().getId():parPartnerId;
		Customer customer = clientService.getCustomer(parPartnerId, me.getCurrentPartner().getId());
		model.addAttribute("customer",customer);	
		Partner partner = service.getPartner(me.getCurrentPartner().getId());
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId",  orgId);
		model.addAttribute("partner", partner); 
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/viewself.ftl";
	}

	
	@RequestMapping(value = "/editself.do", method = RequestMethod.GET)
	public String editSelf(Model model) {
		String partnerId = this.getCurrentEmployee().getCurrentPartner().getId();
		Partner partner = service.getPartner(partnerId);
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("partner", partner);
		
		return "partner/editself.ftl";
	}
	
	/**
	 * Self-service edit. The stored partner is the base, and only fax, phone, address, isReport
	 * and contacts come from the body, so a name sent by the client is ignored.
	 */
	@RequestMapping(value = "/editself.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editSelf_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) { 
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee();  
		String partnerId = me.getCurrentPartner().getId();
		Partner old = service.getPartner(partnerId);
		PartnerRecord newPartner = new PartnerRecord();
		try {
			// Copies the stored partner into a new record object. Any copy failure becomes
			// AppException 2002.
			BeanUtils.copyProperties(newPartner, old);
		} catch (Exception e) { 
			throw new AppException("2002");
		}
		// The stored id moves to siebelId and id is cleared, so updateMyPartner gets a record with
		// no id that points back at the stored partner.
		newPartner.setSiebelId(newPartner.getId());
		newPartner.setId(null);
		newPartner.fillInitData(me);
		newPartner.setParentPartnerId(old.getParentPartnerId());
		
        newPartner.setFax(partner.getFax());
        newPartner.setPhone(partner.getPhone()); 
        newPartner.setAddress(partner.getAddress());
        newPartner.setIsReport(partner.getIsReport());
        newPartner.setContacts(partner.getContacts());
        newPartner.setApplyType(ApplyType.edit.getValue());	
	newPartner.setApplyState(ApplyState.pass.getValue());
		for (PartnerContactRecord contact : newPartner.getContacts()) { 
			contact.fillInitData(me);
		}
		
		// The same list object that was given to newPartner, so removed contacts added here are
		// saved with it. They are stamped inside the loop because the loop above has already run.
		List<PartnerContactRecord> partnerContactRecords = partner.getContacts();
		for (String contactId : partner.getDelIds().split(",")) {
			if(!StringUtils.isEmpty(contactId)){ 
				PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
				PartnerContact partnerContact = service.getPartnerContact(contactId);
				// Unlike the parent-side edit, an unknown contact id is skipped here, not reported
				// as an error.
				if(partnerContact != null){
					try {
						BeanUtils.copyProperties(partnerContactRecord, partnerContact);
					} catch (Exception e) { 
						throw new AppException("2002");
					}
					partnerContactRecord.setIsContact("N");
					partnerContactRecord.fillInitData(me);
					partnerContactRecords.add(partnerContactRecord);
				}
			}
		}
		service.updateMyPartner(newPartner); 
		return getSuccessResult(null);
	}
	
	/**
	 * Lists partners under the current partner. The null third argument asks for the plain search,
	 * not the "next" one.
	 */
	@RequestMapping(value = { "/findPartners.do"}, method = { RequestMethod.GET, RequestMethod.POST })
	public String findPartners(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) { 
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId()); 
		Page partners =  service.findPartners(con, pageno, null);
		model.addAttribute("partners", partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "partner/finds.ftl";
	}
	
	/**
	 * Exports address rows as .xls under the upload base path. The file name is the partner number
	 * plus today's yyyyMMdd, so a second export on the same day overwrites the first file.
	 */
	@RequestMapping(value="/partnerShipAddressListExcel.do",method = { RequestMethod.GET, RequestMethod.POST })
	public void partnerShipAddressListExcel(@ModelAttribute("condition") PartnerCondition con,HttpServletResponse response){
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId());
		List<Object> partnerAddresses = service.findPartnerAddresses(con);		
		// The directory is created on first use. The configured base path is joined directly to
		// the folder name.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "partnerAddressExcel");
		if (!dir.exists())
			dir.mkdirs();
		excel(partnerAddresses, dir.getPath(),me.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	/**
	 * Each list element must be an Object[] of {PartnerAddress, Partner, Customer}, in that order.
	 * Row 0 holds the headers, and data row i goes to sheet row i+1, with cell j taken from
	 * vals[j].
	 */
	private void excel(List<Object> list,String path,String name,HttpServletResponse response){
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String names[] = { "地址ID", "经销商名称", "简称", "助记码", "结束日期", "EAS客户编号", "省份","城市","渠道类型","大区","区域","大区经理","区域经理","城市经理","地址类型","省","市","地址","收货时间","地址默认联系人","地址默认联系电话","开始时间","结束时间","预计到达天数","组织名称","仓库归属地"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i+1);
			Object[] obj = (Object[])list.get(i);
			PartnerAddress pa = (PartnerAddress)obj[0];
			Partner p = (Partner)obj[1];
			Customer c = (Customer)obj[2];
			String endDate = "";
			// A missing partner end date gives an empty cell, not a formatted date.
			if(Beans.isNotEmpty(p.getEndDt()))endDate = DateUtils.formartDate(p.getEndDt(),"yyyy-MM-dd");
			String[] vals = { 
					pa.getId(), p.getName(), p.getShortName(), p.getNo(),endDate,p.getClientAppNo(),p.getProvinceName(),p.getCityName(),p.getSaleChannelTypeName() , p.getBigAreaName(),p.getAreaName(),p.getBigAreaManagerName(),
					p.getAreaManagerName(),p.getCityManagerName(),pa.getAddressTypeName(),pa.getProvinceName(),pa.getCityName(),pa.getAddress(),pa.getReceiveTimeName(),pa.getContactCode(),pa.getContactPhone(),
					org.springframework.util.StringUtils.isEmpty(pa.getStartDt())?"":DateUtils.formartDate(pa.getStartDt(), "yyyy-MM-dd"),
					org.springframework.util.StringUtils.isEmpty(pa.getEndDt())?"":DateUtils.formartDate(pa.getEndDt(), "yyyy-MM-dd"),
					pa.getZip(),c.getSupplierName(),pa.getHarvestWarehouseName() };
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		try {
			// The file is written with a literal backslash separator and then streamed to the
			// client. Any failure is only printed, and the response gets no error.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same data as the edit form but rendered read-only, with hideaudit set to "true" for the
	 * template.
	 */
	@RequestMapping(value = "/viewPartner.do", method = RequestMethod.GET)
	public String viewPartner( @RequestParam(value = "id", required = true) String id, Model model) {
		Employee me = getCurrentEmployee(); 
		Partner partner = service.getPartner(id);
		model.addAttribute("partner", partner);
		
		// Customer lookup keyed by the partner's parent. A null result is replaced after it has
		// been put into the model, as in edit.
		Customer customer = clientService.getCustomer(partner.getParentPartnerId(), id); 
		model.addAttribute("customer",customer);
		if (customer == null){
			customer = new Customer();
		}
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId",  orgId);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd")); 
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("hideaudit", "true");
		
		return "partner/view.ftl";
	}
	
	/**
	 * Scoped by organisation id. With no formSign it returns the empty search form and runs no
	 * query, so the first visit shows filters only.
	 */
	@RequestMapping(value = { "/findNextPartners.do"}, method = { RequestMethod.GET, RequestMethod.POST })
	public String findNextPartners(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) { 
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getOrganizationid());
		con.setEmployeeId(me.getId()); 
		if(StringUtils.isEmpty(con.getFormSign())){
			model.addAttribute("condition", con); 
			return "partner/nextFinds.ftl";
		}
		Page partners = service.findPartners(con, pageno, "next");
		model.addAttribute("partners", partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con); 
		return "partner/nextFinds.ftl";
	}
	
	/**
	 * id is not required, and a missing id is passed to the service as null.
	 */
	@RequestMapping(value = { "/findRecords.do"}, method = { RequestMethod.GET, RequestMethod.POST })
	public String findRecords(String id, @RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model) { 
		Page partners = service.findPartnerRecords(id, pageno);
		model.addAttribute("partners", partners);
		return "partner/records.ftl";
	}   
	
	/**
	 * The tree starts from the current partner and is marked single-choice for the template.
	 */
	@RequestMapping("partnerTree.do")
	public String tree(Model model) throws JSONException {
		Employee e = getCurrentEmployee();
		Partner p = service.getPartner(e.getCurrentPartner().getId());
		String tree = service.partnerTree(p);
		model.addAttribute("isMultipleChoice", "false");
		model.addAttribute("tree", tree);
		
		return "partner/partnerTree.ftl";
	}
	
	/**
	 * Writes the child nodes for one tree node as raw text. Any exception is swallowed, leaving an
	 * empty response body.
	 */
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id, HttpServletResponse response) throws JSONException, UnsupportedEncodingException {	
		try {
			Employee e = getCurrentEmployee(); 
			String result = service.getChildTree(id, e.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) { 
		}
	}

	/**
	 * Refuses a number with AppException 2003 only when both the record check and the partner
	 * check report it. A number found in just one of them passes.
	 */
	private void validateNo(String partnerId,String no, String id) {
		boolean isPartnerRecord = service.isPartnerRecord(partnerId,no, id);
		boolean isPartner = service.isPartnerNo(partnerId,no, id);
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		 }
	}
	
	/**
	 * Looks up the applying customer through the static Cache. A related dealer already set on it
	 * gives AppException 9401, and an id missing from the cache throws on the null customer.
	 */
	private void validateRelatedDelear(String partnerId){
		Customer customer = Cache.getApplyer(partnerId);
		if( customer.getRelatedDelearId() != null){
			throw new AppException("9401");
		}
	}
	
	/**
	 * Overload with no partner scope, used by addPost. The rule is the same: both checks must be
	 * true to refuse.
	 */
	private void validateNo(String no, String id) {
		boolean isPartnerRecord = service.isPartnerRecord(no, id);
		boolean isPartner = service.isPartnerNo(no, id);
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		 }
	} 
	
	/**
	 * Name clash check: AppException 2006 is raised only when both application records and
	 * partners report the name.
	 */
	private void validateName(String partnerId, String name, String id) {
		boolean isPartnerRecordName = service.isPartnerRecordName(partnerId,name, id);
		boolean isPartnerName = service.isPartnerName(partnerId,name, id);
		if (isPartnerRecordName && isPartnerName) {
			throw new AppException("2006");
		 }
	}
	
	/**
	 * AppException 2007 is raised only when both application records and partners report the
	 * client app number.
	 */
	private void validateClientAppNo(String partnerId,String clientAppNo, String id, String partnerLevelCode) {
		boolean isPartnerRecordClientAppNo = service.isPartnerRecordClientAppNo(partnerId, clientAppNo, id, partnerLevelCode);
		boolean isPartnerClientAppNo = service.isPartnerClientAppNo(partnerId, clientAppNo, id, partnerLevelCode);
		if (isPartnerRecordClientAppNo && isPartnerClientAppNo) {
			throw new AppException("2007");
		 }
	}
	
	/**
	 * Checks only application records, so a match there alone is enough to give AppException 2007.
	 */
	private void validateClientAppNoOnly(String partnerId,String clientAppNo, String id, String partnerLevelCode) {
		boolean isPartnerRecordClientAppNo = service.isPartnerRecordClientAppNo(partnerId, clientAppNo, id, partnerLevelCode);
		if (isPartnerRecordClientAppNo) {
			throw new AppException("2007");
		 }
	}
	
	/**
	 * Unlike the other searches, the condition is not scoped here. The employee is passed to the
	 * service instead.
	 */
	@RequestMapping(value = { "/selectSubPartners.do"}, method = { RequestMethod.GET, RequestMethod.POST })
	public String selectSubPartners(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) {
		
		Employee me = getCurrentEmployee();
		Page partners = service.findSubPartners(con, me, pageno);
		model.addAttribute("partners", partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con); 
		return "partner/subPartners.ftl";
	}
	
	/**
	 * Like the apply form, but with no parent, no configured level code and no issued number.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(@RequestParam(value = "id", required = false) String id, Model model) { 
		Employee me = getCurrentEmployee(); 
		String orgId = me.getCurrentPartner().getId();
		
		PartnerRecord partner = null;
		if(StringUtils.isEmpty(id)){
			partner = new PartnerRecord();
			partner.initialize();
		}else	
			partner = service.getPartnerRecord(id);  
		partner.fillInitData(me);
		model.addAttribute("orgId",  orgId);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/add.ftl";
	}
		
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result addPost(@Valid @RequestBody PartnerRecord partnerRecord, Model model) {  
		Employee me = getCurrentEmployee(); 
			
		String partnerId = me.getCurrentPartner().getOrganizationid();
		partnerRecord.setNo(partnerRecord.getNo().trim());
		partnerRecord.setClientAppNo(partnerRecord.getClientAppNo().trim());
		
		// Checked only when a related dealer is given.
		if(!StringUtils.isEmpty(partnerRecord.getRelatedDelearId())){
			validateRelatedDelear(partnerRecord.getRelatedDelearId());
		}
		validateName(me.getCurrentPartner().getOrganizationid(), partnerRecord.getName(), null);
		validateNo(partnerRecord.getNo(), null);
		validateClientAppNo(partnerId, partnerRecord.getClientAppNo(), null, partnerRecord.getPartnerLevelCode());
		// masterOuId is copied from the parent partner named in the request body, not from the
		// session partner.
		Partner partnerMy =  service.getSimplePartner(partnerRecord.getParentPartnerId());	
		partnerRecord.setMasterOuId(partnerMy.getMasterOuId()); 
		for (PartnerAddressRecord address : partnerRecord.getAddresses()) {
			address.fillInitData(me); 
			
		}
		for (PartnerContactRecord contact : partnerRecord.getContacts()) { 
			contact.fillInitData(me);
		}
		
		// The record is stamped after its addresses and contacts. The service gets all of them
		// stamped.
		partnerRecord.fillInitData(me); 
		service.addSiebel(partnerRecord);
		
		Thread t = new Thread(){
			public void run() {
				cache.initPartners(); 
				cache.initCustomers();
			}
		};
		t.start();
		
		return getSuccessResult(null);
	}
	
	/**
	 * Exports partners with their customer data to .xls, using the same naming and overwrite rule
	 * as the address export.
	 */
	@RequestMapping(value = { "/exportExcel.do"}, method = { RequestMethod.GET, RequestMethod.POST })
	public void exportExcel(@ModelAttribute("condition") PartnerCondition con, HttpServletResponse response) {
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId()); 
		List<Object> partnersAndCustomers =  service.findPartnersAndCustomers(con);
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "partnerexcel");
		if (!dir.exists()) dir.mkdirs();
		excels(partnersAndCustomers, dir.getPath(),me.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	}
	
	/**
	 * Each element must be an Object[] of {Partner, Customer}. It returns true even when writing
	 * or downloading fails, since those errors are only printed.
	 */
	public static boolean excels(List<Object> list,String path,String name,HttpServletResponse response){
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String names[] = { "经销商名称", "简称", "助记码编号", "上级经销商", "销售渠道", "组织分类", "渠道类型", "大区","区域",
				"大区经理","区域经理","外围系统编号","城市经理","市场代表","关联交易经销商","省份","城市","县（区）","信用等级","是否信用管理","财务结算方式","币种","开始日期","结束日期",
				"购销模式","税务登记号","纳税登记号","销售税码","订单类型","退货订单类型","是否下单控制单品数量","发货优先级","是否订单冻结","是否发货冻结","开票类型",
				"是否开票冻结","是否随批报告","是否显示组织库存量","运输在途期","交货方式","经销商补货系数","是否补货计算","库存接收方式","赠品控制方式","是否退货冲减赠品余额","赠品及物料是否最小包装数控制","是否无货可订购","价格小数位","产品是否包装倍数控制","固定电话","固定传真","办公地址","是否支持经销商发货"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i+1);
			Object[] obj = (Object[])list.get(i);
			Partner p = (Partner)obj[0];
			Customer c = (Customer)obj[1];
			// Empty dates and empty numeric fields become empty strings, so every cell is written
			// as text.
			String[] vals = { 
					p.getName(), p.getShortName(), p.getNo(),p.getParentPartnerName(),c.getPartnerLevelName(),p.getOrgTypeName(),p.getSaleChannelTypeName() ,c.getBigAreaName(),c.getAreaName(),
					c.getBigAreaManagerName(),c.getAreaManagerName(),p.getClientAppNo(),c.getCityManagerName(),c.getMarketManagerName(),c.getRelatedDelearName(),p.getProvinceName(),p.getCityName(),
					p.getCountyName(),c.getCreditLevelName(),c.getIsCreditManagedName(),c.getSettlementModeName(),c.getCurrencyName(),Beans.isEmpty(c.getStartdate())?"":DateUtils.formartDate(c.getStartdate(),"yyyy-MM-dd"),
					Beans.isEmpty(c.getEnddate())?"":DateUtils.formartDate(c.getEnddate(),"yyyy-MM-dd"),c.getPurchaseSaleName(),p.getTaxNo(),p.getTaxRegistNo(),c.getSaleTaxName(),c.getOrderTypeName(),
					c.getRtnOrderTypeName(),p.getIsStockReceivedName(),c.getDeliveryLevelName(),c.getIsOrderFreezedName(),c.getIsDeliveryFreezedName(),c.getInvoiceTypeName(),
					c.getIsInvoiceFreezedName(),p.getIsReportName(),c.getIsStockShowName(),Beans.isNotEmpty(c.getTransportOnlineCode())?c.getTransportOnlineCode().toString():"",c.getDeliveryCodeName(),Beans.isNotEmpty(c.getAdditionalRatio())?c.getAdditionalRatio().toString():""
					,c.getIsAdditionalCalName(),c.getStockReceiveTypeName(),c.getGiftCtrlModeName(),c.gettHCJGiftBalanceName(),c.getZxbzsFlgName(),c.getNothingCanOrderFlgName(),c.getPriceDecimalDigitsName(),c.getPackCtrlFlgName(),p.getPhone(),
					p.getFax(),p.getAddress(),p.getPartnerShipFlagName()};
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Shows the upload form. The condition is passed through unchanged.
	 */
	@RequestMapping(value="partnerImportExcel.do",method = RequestMethod.GET)
	public String toPartnerExcel(ShopCondition con, Model model, HttpServletRequest request) throws Exception {
		model.addAttribute("con", con);
		return "partner/partnerImportExcel.ftl";
	}
	
	@RequestMapping(value="partnerAddressImportExcel.do",method = RequestMethod.GET)
	public String toPartnerAddressExcel(ShopCondition con, Model model, HttpServletRequest request) throws Exception {
		model.addAttribute("con", con);
		return "partner/partnerAddressImportExcel.ftl";
	}
	
	/**
	 * Only the first uploaded file is read. ReadPartnerByExcel fills list with parsed records and
	 * returns the row messages.
	 */
	@RequestMapping(value="/partnerImportExcel.do",method = RequestMethod.POST)
	public String partnerBatchadd(ShopCondition con, Model model, HttpServletRequest request) throws Exception {

		Employee em = this.getCurrentEmployee();
		List<IUploadFile> filelist = uploadFile(request, "partnerImport");
		String url = "";
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
		}
		List<PartnerRecord> list = new ArrayList<PartnerRecord>();
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		msglist = service.ReadPartnerByExcel(url,em,list);
		return excelReturn(con,list, msglist, filelist, model);
	}
	/**
	 * Shared by all requests and import threads. Each import clears it before adding its own
	 * entry, so showError reports the latest job, keyed by its start time in milliseconds.
	 */
	static Map<String, String> errorMapForPartner = new LinkedHashMap<String, String>();
	/**
	 * Joins every status entry into one string, each as the upload time followed by its result. No
	 * separator is placed between entries.
	 */
	@RequestMapping(value="/showError.do",method = {RequestMethod.GET,RequestMethod.POST})
	@ResponseBody
	public Result showError(Model model)
			throws Exception {
		model.addAttribute("errorMap", errorMapForPartner);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer("");
		Set<String> keys = errorMapForPartner.keySet();
		for (String key : keys) {
			sb.append("上传时间：");
			// The key is parsed back from the currentTimeMillis string made at import start, then
			// formatted as yyyy-MM-dd HH:mm:ss.
			sb.append(sdf.format(new Date(Long.valueOf(key))));
			sb.append("执行结果：");
			sb.append(errorMapForPartner.get(key));
		}

		return getSuccessResult(sb.toString());
	}
	 
	
	/**
	 * Row messages from parsing stop the import and go back as a JSON string inside the success
	 * result. An empty parse reads the name of the first file, so at least one file must have been
	 * uploaded.
	 */
	private String excelReturn(ShopCondition con, final List<PartnerRecord> list,final List<AdjustStockUtil> msglist, List<IUploadFile> filelist, Model model) {
		Employee me = getCurrentEmployee();
		final Employee employee = me;
		String rtn = null;
		if (msglist.size() > 0) {
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if (list.size() < 1) {
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		} else {
			
			
			errorMapForPartner.clear();
			final String id = String.valueOf(System.currentTimeMillis());
			// The thread pushes each record to Siebel first. The record is saved locally, with the
			// returned Siebel id, only when that id is not empty.
			Thread t = new Thread() {
				public void run() {
					String rtnStr = "";
					for (PartnerRecord pr : list) {
						// POST pr to siebel
						
						PartnerSiebelService ss = new PartnerSiebelService();
					
						String  siebelId = ss.addOrUpdatePartnerToSiebel(pr, 0) ;
						if(Beans.isNotEmpty(siebelId)) {
							pr.setSiebelId(siebelId);
							service.add(pr, employee);
						}else {
							// Each failure overwrites rtnStr, so only the last failing partner
							// number is reported.
							rtnStr = pr.getNo();
						}
					}
					// An empty rtnStr means every push succeeded. The entry then says complete,
					// and otherwise it holds the failing number.
					if (rtnStr != null && "".equals(rtnStr)) {
						errorMapForPartner.put(id, "执行完成");
					} else {
						errorMapForPartner.put(id, rtnStr);
					}
					cache.initPartners(); 
					cache.initCustomers();

				}
			};
			// The in-progress entry is written before start, so the thread's later put always
			// replaces it.
			errorMapForPartner.put(id, "执行中");
			t.start();

		}
		rtn = JSON.toJSONString(getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value="/partnerAddressImportExcel.do",method = RequestMethod.POST)
	public String partnerAddressBatchadd(ShopCondition con, Model model, HttpServletRequest request) throws Exception {
		Employee em = this.getCurrentEmployee();
		List<IUploadFile> filelist = uploadFile(request, "partnerAddressImport");
		String url = "";
		if (filelist.size() > 0) {
			url = filelist.get(0).getRealPath();
		}
		List<PartnerAddressRecord> list = new ArrayList<PartnerAddressRecord>();
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		msglist = service.ReadPartnerAddressByExcel(url,em,list);
		return excelAddressReturn(con,list, msglist, filelist, model);
	}
	/**
	 * Here the empty-file check runs before the message check, the reverse of excelReturn. A file
	 * with no data rows gives the file error even if messages exist.
	 */
	private String excelAddressReturn(ShopCondition con, final List<PartnerAddressRecord> list,final List<AdjustStockUtil> msglist, List<IUploadFile> filelist, Model model) {
		Employee me = getCurrentEmployee(); 
		String rtn = null;
		if (list.size() < 1) {
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		} else {
			if (msglist.size() > 0) {
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			} else {
				errorMapForPartner.clear();
				final String id = String.valueOf(System.currentTimeMillis());
				final List<PartnerRecord> partners = new ArrayList<PartnerRecord>();
				// Addresses are saved locally during the request, one single-element list at a
				// time. The partner record is reloaded after each save, so a partner with several
				// addresses is added to partners once per address.
				for (PartnerAddressRecord par : list) {
					List<PartnerAddressRecord> pars = new ArrayList<PartnerAddressRecord>();
					pars.add(par);
					service.addAddress(pars, par.getPartnerId(), me);
					PartnerRecord pr = service.getPartnerRecord(par.getPartnerId());
					partners.add(pr);				
				}
				Thread t = new Thread() {
					public void run() {
						// An empty or null result from the Siebel batch push leads to the complete
						// or failed status below, under the same key as the in-progress entry.
						String rtnStr = service.partnerAddressToSiebelBatchAdd(partners);
						if (rtnStr != null && "".equals(rtnStr)) {
							errorMapForPartner.put(id, "执行完成");
						} else {
							errorMapForPartner.put(id, rtnStr);
						}
						cache.initPartners(); 
						cache.initCustomers();
					}
				};
				errorMapForPartner.put(id, "执行中");
				t.start();
			}
			rtn = JSON.toJSONString(getSuccessResult(null));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
	}
	
	@RequestMapping(value = "/inputAddressStocks.do", method = RequestMethod.GET)
	public String inputAddressStocks(Model model) {
		return "partner/inputAddressStocks.ftl";
	}
	/**
	 * Bulk address stock import. The upload key is "intrebatemg". With no file uploaded it skips
	 * straight to success.
	 */
	@RequestMapping(value = "/inputAddressStocks.do", method = RequestMethod.POST)
	public String inputAddressStocks(Model model, HttpServletRequest request) throws Exception {
		List<IUploadFile> list = uploadFile(request, "intrebatemg");
		String rtn = null;
		if (list.size() > 0) {
			IUploadFile file = list.get(0);
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// Every spreadsheet row is handed to the service. Any returned errors are sent back as
			// a JSON string inside a success result.
			List<String> errorList = service.saveBatchAddressStocks(datas, getCurrentEmployee(), request);
			if (errorList.size() > 0) {
				rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}
		String uuid = UUIDUtils.getId();
		// The success payload is "true:" followed by a new UUID.
		rtn = JSON.toJSONString(getSuccessResult("true:" + uuid));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}	
	
}
