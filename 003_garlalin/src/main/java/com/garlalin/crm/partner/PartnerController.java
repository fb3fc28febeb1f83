/*
 * Handles the partner web pages under /partner: listing, creating, editing, viewing and auditing
 * partner applications, browsing the partner tree, exporting partners with their customer data to
 * an .xls file, and importing partners or partner addresses from uploaded Excel files. Each
 * handler reads the logged-in employee and its current partner to scope queries and stamp records.
 * Storage and uniqueness checks go to PartnerService, and each handler then fills the model for an
 * .ftl view or returns a Result as JSON. Writes that yield a remote id are passed to
 * DataSynchroHandleService, and several writes rebuild the partner and customer caches on a
 * background thread. Import progress is reported through a static map that showError.do reads.
 */
package com.garlalin.crm.partner;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
 * Besides the injected services, the static errorMapForPartner holds state that is shared by every
 * request and every import thread.
 */
@Controller
@RequestMapping("/partner")
public class PartnerController extends BaseController {
	
	/**
	 * Main access point for partners, partner records, contacts, addresses, the uniqueness lookups
	 * and the partner tree.
	 */
	@Autowired
	PartnerService service;
	@Autowired
	ClientService clientService;
	@Autowired
	StorageService storageService;
	/**
	 * Its initPartners and initCustomers are called after writes; the static Cache helpers
	 * getDispositionFirst and getApplyer are also used below.
	 */
	@Autowired
	Cache cache;
	/**
	 * Generates partner numbers for current partners that are not orgs; the GET form calls
	 * updateNo with false and the POST save calls it with true.
	 */
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	ChannelTypeService channelTypeService;
	/**
	 * Receives saved records through saveThread when they carry a remote id.
	 */
	@Autowired
	DataSynchroHandleService dataSynchroHandle;
	@Autowired
	ProductService productService;
	
	/**
	 * Lists the current partner's applications, paged. Type "person" uses findPartnerApplys; any
	 * other type, none included, uses findPartnerApplyCompanys. Both are scoped to the current
	 * partner id and the employee id.
	 */
	@RequestMapping("/applys.do")
    public String applys(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) {  
    	Employee me = getCurrentEmployee();
    	// Guards against a missing binding object so the setters below always have a target.
    	if(con==null){
    		con = new PartnerCondition();
    	}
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
    	model.addAttribute("condition", con); 	
        return "partner/applys.ftl";
    }
	    
    /**
     * Shows the application form, either blank when no id is given or loaded from a stored record.
     */
    @RequestMapping(value="/apply.do", method = RequestMethod.GET)
    public String apply(@RequestParam(value="id", required=false) String id, Model model) {  
        Employee me = getCurrentEmployee();
        String orgId=me.getCurrentPartner().getId();
        Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
        PartnerRecord partner = null;
		// A new record is tied to the current partner as its parent before initialize fills its
		// defaults.
		if (StringUtils.isEmpty(id)) {
			partner = new PartnerRecord();
			partner.setParentPartnerId(me.getCurrentPartner().getId());
			partner.initialize();
		} else {
			partner = service.getPartnerRecord(id);
		}
		boolean isOrg = partnerMy.isOrg();
		// Org partners edit the number without the shared prefix, which goes to the view and is
		// added back on save. Other partners get a number from updateNo with false, which replaces
		// any stored number.
		if(isOrg){
			partner.setNo(StringUtils.delPrefix(partner.getNo()));
			model.addAttribute("isOrg", "true");
			model.addAttribute("prefix", StringUtils.getPrefix());
		}else{
			model.addAttribute("isOrg", "false");
			partner.setNo(orderNoService.updateNo("100001",false));
		}
		if(StringUtils.isNotEmpty(partner.getClientAppNo())){
			partner.setClientAppNo(partner.getClientAppNo().trim());
		}
		// The view shows channel fields only when the first channel_display disposition exists and
		// its value is exactly "true"; a missing entry or any other value gives "false".
		Disposition dis = Cache.getDispositionFirst("channel_display");
		if (Beans.isNotEmpty(dis)&& "true".equals(dis.getVal())) {
			model.addAttribute("display", "true");
		}else{
			model.addAttribute("display", "false");
		}
		Product product=new Product();
		model.addAttribute("product",product);
		model.addAttribute("orgId", orgId);
		partner.fillInitData(me);
		model.addAttribute("me", me);	
        model.addAttribute("partner", partner);
        // Addresses and contacts go to the page as JSON, with dates formatted yyyy-MM-dd, so they
        // can be edited in the browser.
        model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
        return "partner/apply.ftl";
    }
    
    /**
     * Saves an application posted as JSON. Number prefixing mirrors the GET form. Uniqueness is
     * checked against the organization id, and the record is then added or updated depending on
     * whether it has an id.
     */
    @RequestMapping(value="/apply.do", method = RequestMethod.POST)
    @ResponseBody
    public Result apply_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
        Employee me = getCurrentEmployee();
        // getNo must be non-null here. Trimming before the prefix is added keeps stray spaces out
        // of the uniqueness check.
        partner.setNo(partner.getNo().trim());
        if(StringUtils.isNotEmpty(partner.getClientAppNo())){
        	partner.setClientAppNo(partner.getClientAppNo().trim());
        }
        // Validation is scoped by the organization id, while the isOrg lookup below uses the
        // partner id.
        String partnerId = me.getCurrentPartner().getOrganizationid();
        
        Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
        boolean isOrg = partnerMy.isOrg();
		if(isOrg){
			partner.setNo(StringUtils.addPrefix(partner.getNo()));
		}else{
			// For partners that are not orgs the submitted number is never kept; it is replaced by
			// the next generated number, this time with true.
			partner.setNo(orderNoService.updateNo("100001",true));
		}
        // Existing records pass their own id so they are not counted as duplicates of themselves.
        // New records use validateClientAppNoOnly, which checks only the record table.
        if (StringUtils.isEmpty(partner.getId())) {
    		validateName(partnerId, partner.getName(), null);
        	validateNo(partnerId, partner.getNo(), null);
        	validateClientAppNoOnly(partnerId,partner.getClientAppNo(),null, partner.getPartnerLevelCode());
        } else {
        	validateName(partnerId, partner.getName(), partner.getId());
    		validateNo(partnerId, partner.getNo(), partner.getId());
    		validateClientAppNoOnly(partnerId,partner.getClientAppNo(),partner.getId(), partner.getPartnerLevelCode());
        }
        partner.fillInitData(me);
        partner.setApplyType(TCBJEnum.ApplyType.add.getValue());
    	// Only a submission already marked audit keeps its state; every other state, null
    	// included, is saved as draft.
    	if(!TCBJEnum.ApplyState.audit.getValue().equals(partner.getApplyState())){
    		partner.setApplyState(TCBJEnum.ApplyState.draft.getValue());
    	}
    	
    	if (StringUtils.isEmpty(partner.getId())) {
    		service.add(partner, me);
        } else {
    		service.update(partner, me);
        }
        return getSuccessResult(null);
    }
    
    /**
     * Deletes by id and returns to the personal application list.
     */
    @RequestMapping("/del")
    public String del(String id, Model model) {  
        service.del(id);
        return redirect("/partner/applys.do?type=person");
    }
    
    /**
     * Read-only page for one stored record. It uses the same display flag and JSON lists as the
     * form.
     */
    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value = "id", required = true) String id, Model model) {
        Employee me = getCurrentEmployee();
        PartnerRecord partner = service.getPartnerRecord(id);

        String orgId = me.getCurrentPartner().getId();
        Disposition dis = Cache.getDispositionFirst("channel_display");
		if (Beans.isNotEmpty(dis) && "true".equals(dis.getVal())) {
			model.addAttribute("display", "true");
		}else{
			model.addAttribute("display", "false");
		}
        model.addAttribute("orgId", orgId);
        model.addAttribute("me", me);
        model.addAttribute("partner", partner);
        model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
        model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
        return "partner/look.ftl";
    }
    
    /**
     * Lists audits that are pending (dealing) or done (dealed). Any other auditType, null
     * included, ends in AppException 2003 before any query runs.
     */
    @RequestMapping("/audits.do")
    public String audits(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
    		@ModelAttribute("condition") PartnerCondition con, Model model) {
		if (!"dealing".equals(con.getAuditType())&& !"dealed".equals(con.getAuditType())) {
			throw new AppException("2003");
		}
		Employee me = getCurrentEmployee();
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId());
		Page audits = service.findPartnerAudits(con, pageno);

		model.addAttribute("audits", audits);
		return "partner/audits.ftl";
	}
    
    /**
     * Audit page for one record, with its addresses and contacts as JSON.
     */
    @RequestMapping(value="/audit.do", method = RequestMethod.GET)
    public String audit(String id, Model model) {
		Employee me = getCurrentEmployee();
		PartnerRecord partner = service.getPartnerRecord(id);
		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		return "partner/audit.ftl";
	}

    /**
     * Records an audit decision. Any state other than pass or notpass becomes notpass, so an
     * unexpected value rejects the application rather than approving it.
     */
    @RequestMapping(value="/audit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result audit_do(@Valid@RequestBody Partner partner, Model model) {
    	if(!partner.getApplyState().equals(TCBJEnum.ApplyState.pass.getValue())&& !partner.getApplyState().equals(TCBJEnum.ApplyState.notpass.getValue())) {
    	   partner.setApplyState(TCBJEnum.ApplyState.notpass.getValue());
        }
    	Employee me=getCurrentEmployee();
		PartnerRecord partnerRecord=service.audit(partner.getId(), partner.getApplyState(), me, partner.getOpinion());
		// This if has no braces, so it governs only the nested if. Sync runs only when the audit
		// returned a record and that record has a remote id.
		if(Beans.isNotEmpty(partnerRecord))
		if (Beans.isNotEmpty(partnerRecord.getSiebelId())) {
			dataSynchroHandle.saveThread(partnerRecord, Constant.CspDataSynchro.partner_audit.value, me);
		}
		// For state "2" the partner and customer caches are rebuilt on a new thread, so the
		// response does not wait. Readers see the old caches until the rebuild finishes.
		if(partner.getApplyState().equals("2")){
			new Thread(new Runnable() {
				public void run() {
					cache.initPartners();
					cache.initCustomers();
				}
			}).start();
		}
        return getSuccessResult(null);
    }
    
    /**
     * Loads a live partner for editing. Addresses come from its Customer under the parent partner,
     * and contacts come from the partner itself.
     */
    @RequestMapping(value="/editPartner.do", method = RequestMethod.GET)
    public String edit(String id, Model model) {
    	Employee me = getCurrentEmployee();
    	Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
    	
    	boolean isOrg = partnerMy.isOrg();
    	
		if (isOrg) {
			model.addAttribute("isOrg", "true");
		} else {
			model.addAttribute("isOrg", "false");
		}
		 Partner p = service.getPartner(id);
		 Customer customer = clientService.getCustomer(p.getParentPartnerId(), id);
		 // A new empty Customer is used when none is found, so the view and getAddresses below
		 // still have an object.
		 if(customer==null){
			 customer = new Customer();
		 }
		 model.addAttribute("customer", customer);
		 if(StringUtils.isNotEmpty(p.getClientAppNo())){
				p.setClientAppNo(p.getClientAppNo().trim());
			}
		 Disposition dis = Cache.getDispositionFirst("channel_display");
		if (Beans.isNotEmpty(dis)&& "true".equals(dis.getVal())) {
				model.addAttribute("display", "true");
			}else{
				model.addAttribute("display", "false");
			}
		 String orgId=me.getCurrentPartner().getId();
		 model.addAttribute("orgId", orgId); 	
		 model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd"));
		 model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(p.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("partner", p);		
		
		return "partner/edit.ftl";
      }
    
    /**
     * Saves direct edits to a live partner. It runs the full validation, marks the change as an
     * edit that has already passed, and stores it through updatePartner with no audit step.
     */
    @RequestMapping(value="/editPartner.do", method = RequestMethod.POST)
    @ResponseBody
    public Result edit_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
        Employee me = getCurrentEmployee();
        partner.setNo(partner.getNo().trim());
        if(StringUtils.isNotEmpty(partner.getClientAppNo())){
        	partner.setClientAppNo(partner.getClientAppNo().trim());
        }
        String partnerId = me.getCurrentPartner().getOrganizationid();
       
    	validateName(partnerId, partner.getName(), partner.getId());
		validateNo(partnerId, partner.getNo(), partner.getId());
		validateClientAppNo(partnerId,partner.getClientAppNo(),partner.getId(), partner.getPartnerLevelCode());
		
    	partner.fillInitData(me);
    	partner.setApplyType(TCBJEnum.ApplyType.edit.getValue());
		partner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
		// Each address and contact copies its current id into its siebelId field before the save.
		for(PartnerAddressRecord address:partner.getAddresses()){
			address.setSiebelId(address.getId());
			address.fillInitData(me);

        }
		for(PartnerContactRecord contact:partner.getContacts()){
			contact.setSiebelId(contact.getId());
			contact.fillInitData(me);

        }
		// This is the request's own contact list, so the records added below reach updatePartner
		// together with the partner.
		List<PartnerContactRecord> partnerContactRecords=partner.getContacts();
        // delIds is a comma list of removed contact ids, and empty items are skipped, so "a,,b"
        // yields two records. Each stored contact is copied (commons BeanUtils takes the target
        // first), flagged isContact "N" and appended. A removal is therefore sent as a flag, not
        // by leaving the contact out.
        for(String contactId : partner.getDelIds().split(",")){
        	if(!StringUtils.isEmpty(contactId)){
	        	PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
	        	PartnerContact partnerContact = service.getPartnerContact(contactId);
	        	// Any copy failure becomes AppException 2002.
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
		// updatePartner returns the remote id, and only a non-empty id starts the sync thread.
		String siebelId = service.updatePartner(partner, me);
		if (StringUtils.isNotEmpty(siebelId)) {
			dataSynchroHandle.saveThread(partner, Constant.CspDataSynchro.partner_audit.value, me);
		}
        return getSuccessResult(null);
    }
    
    /**
     * Shows the current partner's own data. A partner with no parent partner id looks up its
     * Customer under its own id.
     */
    @RequestMapping(value="/viewself.do", method = RequestMethod.GET)
  	public String viewself(Model model) {
  		Employee me = getCurrentEmployee();
  		String parPartnerId = me.getCurrentPartner().getParPartnerId();
  		parPartnerId = StringUtils.isEmpty(parPartnerId)?me.getCurrentPartner().getId():parPartnerId;
  		Customer customer = clientService.getCustomer(parPartnerId, me.getCurrentPartner().getId());
		  model.addAttribute("customer", customer); 	
  		Partner partner=service.getPartner(me.getCurrentPartner().getId());
  		String orgId = me.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
  		model.addAttribute("partner", partner);
  		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
  		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
  		return "partner/viewself.ftl";
  	}

    /**
     * Self-edit form for the current partner; only the contacts are sent as JSON.
     */
    @RequestMapping(value="/editself.do", method = RequestMethod.GET)
    public String editSelf(Model model) {
    	String partnerId = getCurrentEmployee().getCurrentPartner().getId();
    	Partner partner = service.getPartner(partnerId);
    	model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
    	model.addAttribute("partner", partner);
		return "partner/editself.ftl";
    }
    
    /**
     * Saves the current partner's self-edit. Only fax, phone, address, isReport and contacts come
     * from the request; every other field is copied from the stored partner, so the client cannot
     * change it here.
     */
    @RequestMapping(value="/editself.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editSelf_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
        Employee me = getCurrentEmployee();
        String partnerId = me.getCurrentPartner().getId();
        Partner old = service.getPartner(partnerId);
        PartnerRecord newPartner = new PartnerRecord();
        try {
			// Copy failures become AppException 2002.
			BeanUtils.copyProperties(newPartner, old);
		} catch (Exception e) {
			throw new AppException("2002");
		}
        // The stored id moves into siebelId and the id is cleared before updateMyPartner receives
        // the record.
        newPartner.setSiebelId(newPartner.getId());
        newPartner.setId(null);
        newPartner.fillInitData(me);
        newPartner.setParentPartnerId(old.getParentPartnerId());
        newPartner.setFax(partner.getFax());
        newPartner.setPhone(partner.getPhone());
        newPartner.setAddress(partner.getAddress());
        newPartner.setIsReport(partner.getIsReport());
        newPartner.setContacts(partner.getContacts());
        newPartner.setApplyType(TCBJEnum.ApplyType.edit.getValue());
        newPartner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
        // fillInitData stamps each submitted contact. The removed-contact records added below are
        // stamped separately in their own loop.
        for(PartnerContactRecord contact:newPartner.getContacts()){
        	contact.fillInitData(me);
        }
        List<PartnerContactRecord> partnerContactRecords=partner.getContacts();
        // Same delIds handling as edit_do, except that ids whose contact lookup returns null are
        // skipped instead of being copied.
        for(String contactId : partner.getDelIds().split(",")){
        	if(!StringUtils.isEmpty(contactId)){
	        	PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
	        	PartnerContact partnerContact = service.getPartnerContact(contactId);
	        	if(partnerContact!=null){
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
     * Paged partner search scoped to the current partner id and the employee, with no mode passed
     * (null).
     */
    @RequestMapping(value="/findPartners.do",method = {RequestMethod.GET, RequestMethod.POST})
    public String findPartners(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) {  
    	Employee me = getCurrentEmployee();
    	con.setPartnerId(me.getCurrentPartner().getId());
    	con.setEmployeeId(me.getId());
    	Page Partners = service.findPartners(con, pageno, null);
    	model.addAttribute("partners", Partners);
    	model.addAttribute("me", me);
    	model.addAttribute("condition", con); 	
        return "partner/finds.ftl";
    }
    
    @RequestMapping(value="/viewPartner.do", method = RequestMethod.GET)
    public String viewPartner(@RequestParam(value = "id", required = true) String id, Model model) {
    	Employee me = getCurrentEmployee();
    	Partner partner = service.getPartner(id);
        model.addAttribute("partner", partner);
		Customer customer = clientService.getCustomer(partner.getParentPartnerId(), id);
		if(customer==null){
			customer = new Customer();
		}
		model.addAttribute("customer", customer);
		Disposition dis = Cache.getDispositionFirst("channel_display");
		if (Beans.isNotEmpty(dis)&& "true".equals(dis.getVal())) {
				model.addAttribute("display", "true");
			}else{
				model.addAttribute("display", "false");
			}
		
		String orgId=me.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
		model.addAttribute("hideaudit", "true");

		return "partner/view.ftl";
    }
    
    /**
     * Partner search in mode "next", scoped by the organization id. Without formSign the page is
     * returned with no query, so the first visit shows an empty search form.
     */
    @RequestMapping(value="/findNextPartners.do",method = {RequestMethod.GET, RequestMethod.POST})
    public String findNextPartners(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) {  
    	Employee me = getCurrentEmployee();
    	con.setPartnerId(me.getCurrentPartner().getOrganizationid());
    	con.setEmployeeId(me.getId());
    	if(StringUtils.isEmpty(con.getFormSign())){
    		model.addAttribute("condition", con); 
    		return "partner/nextFinds.ftl";
    	}
    	Page Partners = service.findPartners(con, pageno, "next");
    	model.addAttribute("partners", Partners);
    	model.addAttribute("me", me);
    	model.addAttribute("condition", con); 	
        return "partner/nextFinds.ftl";
    }
    
    /**
     * Paged record history for one partner id.
     */
    @RequestMapping(value="/findRecords.do",method = {RequestMethod.GET, RequestMethod.POST})
    public String findRecords(String id, @RequestParam(value="pageno", required=false, defaultValue="1") int pageno, Model model) {  
    	Page Partners = service.findPartnerRecords(id, pageno);
    	model.addAttribute("partners", Partners);
        return "partner/records.ftl";
    }
    
    /**
     * Builds the tree rooted at the current partner as a string for the page, in single-choice
     * mode.
     */
    @RequestMapping("partnerTree.do")	 
	public String tree(Model model) throws JSONException{
		Employee e = getCurrentEmployee();
		Partner p = service.getPartner(e.getCurrentPartner().getId());
		String tree = service.partnerTree(p);
		model.addAttribute("isMultipleChoice", "false");
		model.addAttribute("tree", tree);
		return "partner/partnerTree.ftl";
	}

	/**
	 * Writes the children of node id, scoped to the current partner, straight into the response
	 * body for the tree page.
	 */
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id,HttpServletResponse response) throws JSONException,
			UnsupportedEncodingException {
		try{
		Employee e = getCurrentEmployee();
		String result = service.getChildTree(id,e.getCurrentPartner().getId());
		response.getWriter().write(result);
		}catch(Exception e){
			
		}
	}
    
    /**
     * Rejects a number with AppException 2003 only when both the record check and the live-partner
     * check report it; a hit in just one is allowed. id excludes the record being edited and is
     * null for new records.
     */
    private void validateNo(String partnerId, String no, String id) {
		boolean isPartnerRecord = service.isPartnerRecord(partnerId, no, id);
		boolean isPartner = service.isPartnerNo(partnerId, no, id);
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		}
	}
    /**
     * Looks up the cached applyer Customer for the given id and rejects with 9401 when that
     * customer already has a relatedDelearId. addPost passes the chosen relatedDelearId here, so
     * the chosen entry must not have one itself.
     */
    private void validateRelatedDelear(String partnerId) {
       Customer customer=Cache.getApplyer(partnerId);
	   if(customer.getRelatedDelearId()!=null)
		  throw new AppException("9401");
	}
    
    /**
     * Same both-must-match rule as the scoped validateNo, but without an organization; addPost
     * uses it.
     */
    private void validateNo(String no, String id) {
		boolean isPartnerRecord = service.isPartnerRecord(no, id);
		boolean isPartner = service.isPartnerNo(no, id);
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		}
	}
    
	/**
	 * Rejects a name with AppException 2006 only when both the record table and the live partners
	 * already hold it.
	 */
	private void validateName(String partnerId, String name, String id) {
		boolean isPartnerRecordName = service.isPartnerRecordName(partnerId,
				name, id);
		boolean isPartnerName = service.isPartnerName(partnerId, name, id);
		if (isPartnerRecordName && isPartnerName) {
			throw new AppException("2006");
		}
	}
	
	/**
	 * Rejects a client app number with AppException 2007 only when both checks report it; the
	 * partner level code is passed to both.
	 */
	private void validateClientAppNo(String partnerId, String clientAppNo, String id, String partnerLevelCode) {
		boolean isPartnerRecordClientAppNo = service.isPartnerRecordClientAppNo(partnerId,
				clientAppNo, id, partnerLevelCode);
		boolean isPartnerClientAppNo = service.isPartnerClientAppNo(partnerId, clientAppNo, id, partnerLevelCode);
		if (isPartnerRecordClientAppNo && isPartnerClientAppNo) {
			throw new AppException("2007");
		}
	}
	
	/**
	 * Only the record check is made here, so a match among live partners alone does not block the
	 * save.
	 */
	private void validateClientAppNoOnly(String partnerId, String clientAppNo, String id, String partnerLevelCode) {
		boolean isPartnerRecordClientAppNo = service.isPartnerRecordClientAppNo(partnerId,
				clientAppNo, id, partnerLevelCode);
		if (isPartnerRecordClientAppNo) {
			throw new AppException("2007");
		}
	}
	
	 /**
	  * Paged sub-partner picker; the service receives the employee and applies its own scoping.
	  */
	 @RequestMapping(value="/selectSubPartners.do",method = {RequestMethod.GET, RequestMethod.POST})
	 public String selectSubPartners(@RequestParam(value="pageno", required=false, defaultValue="1") int pageno, @ModelAttribute("condition") PartnerCondition con, Model model) {  
	    	Employee me = getCurrentEmployee();
	    	Page Partners = service.findSubPartners(con, me, pageno);
	    	model.addAttribute("partners", Partners);
	    	model.addAttribute("me", me);
	    	model.addAttribute("condition", con); 	
	        return "partner/subPartners.ftl";
	    }
	 
	 /**
	  * Form for adding a partner directly. Unlike apply, it always strips the prefix and takes
	  * both prefix and orgId from StringUtils, not from the current partner.
	  */
	 @RequestMapping(value="/add.do", method = RequestMethod.GET)
	    public String addGet(@RequestParam(value="id", required=false) String id, Model model) {  
	        Employee me = getCurrentEmployee();
	        PartnerRecord partner = null;
			if (StringUtils.isEmpty(id)) {
				partner = new PartnerRecord();
				partner.initialize();
			} else {
				partner = service.getPartnerRecord(id);
			}
			partner.setNo(StringUtils.delPrefix(partner.getNo()));
			partner.fillInitData(me);
			model.addAttribute("prefix", StringUtils.getPrefix());
			model.addAttribute("orgId", StringUtils.getOrgId());
	        model.addAttribute("partner", partner);
	        model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd"));
			model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd"));
	        return "partner/add.ftl";
	    }
	    
	    /**
	     * Creates a partner directly. The prefix is always added, and relatedDelearId is checked
	     * only when it is set. Name, number and client app number are validated before addSiebel
	     * stores the record.
	     */
	    @RequestMapping(value="/add.do", method = RequestMethod.POST)
	    @ResponseBody
	    public Result addPost(@Valid @RequestBody PartnerRecord partnerRecord, Model model) {  
	        Employee me = getCurrentEmployee();
	        String partnerId = me.getCurrentPartner().getOrganizationid();
	        partnerRecord.setNo(StringUtils.addPrefix(partnerRecord.getNo()));
	        if(StringUtils.isNotEmpty(partnerRecord.getClientAppNo())){
	        	partnerRecord.setClientAppNo(partnerRecord.getClientAppNo().trim());
	        }
	        if(!StringUtils.isEmpty(partnerRecord.getRelatedDelearId()))
	          validateRelatedDelear(partnerRecord.getRelatedDelearId());
       	 	validateName(me.getCurrentPartner().getOrganizationid(), partnerRecord.getName(), null);
       	 	// Number uniqueness is checked here without organization scope, unlike apply_do.
       	 	validateNo(partnerRecord.getNo(), null);
       	 	validateClientAppNo(partnerId,partnerRecord.getClientAppNo(),null, partnerRecord.getPartnerLevelCode());
       	 	// masterOuId is inherited from the parent partner named in the request, so
       	 	// getParentPartnerId must resolve to a partner.
       	 	Partner partnerMy = service.getSimplePartner(partnerRecord.getParentPartnerId());
       	 	partnerRecord.setMasterOuId(partnerMy.getMasterOuId());
        	for(PartnerAddressRecord address:partnerRecord.getAddresses()){
				address.fillInitData(me);
	        }
			for(PartnerContactRecord contact:partnerRecord.getContacts()){
				contact.fillInitData(me);
	        }
        	partnerRecord.fillInitData(me);
        	// addSiebel returns the remote id. An empty id skips the sync thread, but the caches
        	// are still rebuilt.
        	String siebelId = service.addSiebel(partnerRecord, me);
        	if (StringUtils.isNotEmpty(siebelId)) {
    			dataSynchroHandle.saveThread(partnerRecord, Constant.CspDataSynchro.partner_audit.value, me);
    		}
        	Thread t=new Thread(){
        		public void run(){
        			cache.initPartners();
        			cache.initCustomers();
        		}
        	};
        	t.start();
	        return getSuccessResult(null);
	    }
	    
	   /**
	    * Exports partners with their customers as .xls. Rows come from findPartnersAndCustomers
	    * under the current partner and employee. The file goes into partnerexcel below the upload
	    * path, which is created if missing, and is named after the current partner number, for
	    * example "A01-" followed by the yyyyMMdd date and ".xls".
	    */
	   @RequestMapping(value="/exportExcel.do", method = {RequestMethod.GET, RequestMethod.POST})
		public void exportExcel(@ModelAttribute("condition") PartnerCondition con,HttpServletResponse response){
	    	Employee me = getCurrentEmployee();
	    	con.setPartnerId(me.getCurrentPartner().getId());
	    	con.setEmployeeId(me.getId());
	    	List<Object> partnersAndCustomers = service.findPartnersAndCustomers(con);
	    	File dir = new File(StringUtils.getUploadPath() + "partnerexcel");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			excels(partnersAndCustomers, dir.getPath(), me.getCurrentPartner().getNo() + "-"+ DateUtils.getCurrentDate("yyyyMMdd") + ".xls", response);
	    }
	    
	   /**
	    * Builds a one-sheet workbook, writes it to path\name and streams it with
	    * ExcelUtil.download. The sheet takes the file name as its name. Row 0 holds the headers,
	    * and each list item, an Object[] with a Partner at 0 and a Customer at 1, becomes row i+1.
	    * It returns true once the rows are built, whether or not the write or download succeeded.
	    */
	   public static boolean excels(List<Object> list,String path,final String name,HttpServletResponse response){		
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet(name);
			Row row = sheet.createRow(0);
			String[] names = { "\u7ecf\u9500\u5546\u540d\u79f0", "\u7b80\u79f0",
					"\u52a9\u8bb0\u7801\u7f16\u53f7", "\u4e0a\u7ea7\u7ecf\u9500\u5546", "\u7ecf\u9500\u5546\u7b49\u7ea7",
					"\u7ec4\u7ec7\u5206\u7c7b","\u6e20\u9053\u7c7b\u578b","\u5927\u533a",
					"\u533a\u57df","\u5927\u533a\u7ecf\u7406","\u533a\u57df\u7ecf\u7406",
					"\u5916\u56f4\u7cfb\u7edf\u7f16\u53f7","\u57ce\u5e02\u7ecf\u7406","\u5e02\u573a\u4ee3\u8868","\u5173\u8054\u4ea4\u6613\u7ecf\u9500\u5546",
					"\u7701\u4efd","\u57ce\u5e02","\u53bf\uff08\u533a\uff09","\u4fe1\u7528\u7b49\u7ea7",
					"\u662f\u5426\u4fe1\u7528\u7ba1\u7406","\u8d22\u52a1\u7ed3\u7b97\u65b9\u5f0f","\u5e01\u79cd",
					"\u5f00\u59cb\u65e5\u671f","\u7ed3\u675f\u65e5\u671f","\u8d2d\u9500\u6a21\u5f0f","\u7a0e\u52a1\u767b\u8bb0\u53f7",
					"\u7eb3\u7a0e\u767b\u8bb0\u53f7","\u9500\u552e\u7a0e\u7801","\u8ba2\u5355\u7c7b\u578b","\u9000\u8d27\u8ba2\u5355\u7c7b\u578b",
					"\u662f\u5426\u4e0b\u5355\u63a7\u5236\u5355\u54c1\u6570\u91cf","\u53d1\u8d27\u4f18\u5148\u7ea7","\u662f\u5426\u8ba2\u5355\u51bb\u7ed3","\u662f\u5426\u53d1\u8d27\u51bb\u7ed3",
					"\u5f00\u7968\u7c7b\u578b","\u662f\u5426\u5f00\u7968\u51bb\u7ed3","\u662f\u5426\u968f\u6279\u62a5\u544a","\u662f\u5426\u663e\u793a\u7ec4\u7ec7\u5e93\u5b58\u91cf",
					"\u8fd0\u8f93\u5728\u9014\u671f","\u4ea4\u8d27\u65b9\u5f0f","\u7ecf\u9500\u5546\u8865\u8d27\u7cfb\u6570","\u662f\u5426\u8865\u8d27\u8ba1\u7b97",
					"\u5e93\u5b58\u63a5\u6536\u65b9\u5f0f","\u8d60\u54c1\u63a7\u5236\u65b9\u5f0f","\u662f\u5426\u9000\u8d27\u51b2\u51cf\u8d60\u54c1\u4f59\u989d","\u8d60\u54c1\u53ca\u7269\u6599\u662f\u5426\u6700\u5c0f\u5305\u88c5\u6570\u63a7\u5236",
					"\u662f\u5426\u65e0\u8d27\u53ef\u8ba2\u8d2d","\u4ef7\u683c\u5c0f\u6570\u4f4d","\u4ea7\u54c1\u662f\u5426\u5305\u88c5\u500d\u6570\u63a7\u5236",
					"\u56fa\u5b9a\u7535\u8bdd","\u56fa\u5b9a\u4f20\u771f","\u529e\u516c\u5730\u5740"};
			for (int i = 0; i < names.length; i++) {
				row.createCell(i).setCellValue(names[i]);
			}
			for (int i = 0; i < list.size(); i++) {
				row = sheet.createRow(i + 1);
				Object[] obj=(Object[])list.get(i);
				Partner p = (Partner)obj[0];
				Customer c = (Customer)obj[1];
				// vals must match names position by position, so a column added to one array needs
				// the same index in the other. Null dates and null numbers become empty strings;
				// other getters are written as they return.
				String vals[] = {
						p.getName(), p.getShortName(),p.getNo(), p.getParentPartnerName(), p.getPartnerLevelName(), p.getOrgTypeName(),p.getSaleChannelTypeName()
						,c.getBigAreaName(),c.getAreaName(),c.getBigAreaManagerName(),c.getAreaManagerName(),p.getClientAppNo(),c.getCityManagerName(),c.getMarketManagerName()
						,c.getRelatedDelearName(),p.getProvinceName(),p.getCityName(),p.getCountyName(),c.getCreditLevelName()
						,c.getIsCreditManagedName(),c.getSettlementModeName(),c.getCurrencyName(),
						Beans.isEmpty(c.getStartdate()) ? "" : DateUtils.formartDate(c.getStartdate(), "yyyy-MM-dd")
						,Beans.isEmpty(c.getEnddate()) ? "" : DateUtils.formartDate(c.getEnddate(), "yyyy-MM-dd")
						,c.getPurchaseSaleName(),p.getTaxNo(),p.getTaxRegistNo(),c.getSaleTaxName(),c.getOrderTypeName(),c.getRtnOrderTypeName()
						,p.getIsStockReceivedName(),c.getDeliveryLevelName(),c.getIsOrderFreezedName(),c.getIsDeliveryFreezedName(),c.getInvoiceTypeName(),c.getIsInvoiceFreezedName()
						,p.getIsReportName(),c.getIsStockShowName()
						,Beans.isNotEmpty(c.getTransportOnlineCode()) ? c.getTransportOnlineCode().toString() : "",c.getDeliveryCodeName()
						,Beans.isNotEmpty(c.getAdditionalRatio()) ? c.getAdditionalRatio().toString(): "",c.getIsAdditionalCalName(),c.getStockReceiveTypeName()
						,c.getGiftCtrlModeName(),c.gettHCJGiftBalanceName(),c.getZxbzsFlgName(),c.getNothingCanOrderFlgName(),c.getPriceDecimalDigitsName()
						,c.getPackCtrlFlgName() ,p.getPhone(),p.getFax(),p.getAddress()};
				for (int j = 0; j < vals.length; j++) {
					row.createCell(j).setCellValue(vals[j]);
				}
			}
			try {
				// The same path string is built for the write and for the download, so both refer
				// to one file.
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
		 * 跳转到经销商导入界面
		 */
		@RequestMapping(value="partnerImportExcel.do",method = RequestMethod.GET)
		public String toPartnerExcel(ShopCondition con,Model model,HttpServletRequest request) throws Exception {
			model.addAttribute("con", con);
			return "partner/partnerImportExcel.ftl";
		}
		
		/**
		 * 跳转到经销商地址导入界面
		 */
		@RequestMapping(value="partnerAddressImportExcel.do",method = RequestMethod.GET)
		public String toPartnerAddressExcel(ShopCondition con,Model model,HttpServletRequest request) throws Exception {
			model.addAttribute("con", con);
			return "partner/partnerAddressImportExcel.ftl";
		}
		
		/**
		 * 经销商导入(Excel)
		 */
		@RequestMapping(value="/partnerImportExcel.do",method = RequestMethod.POST)
		public String partnerBatchadd(ShopCondition con,Model model,HttpServletRequest request) throws Exception {
			Employee em = getCurrentEmployee();
			// Stores the upload under partnerImport. With no file, url stays empty and is still
			// passed to ReadPartnerByExcel. The service fills list with the parsed records and
			// returns row messages, which excelReturn turns into the response.
			List<IUploadFile> filelist = uploadFile(request,"partnerImport");
			String url = "";
			if(filelist.size() > 0){
				url = filelist.get(0).getRealPath();
			} 
			List<PartnerRecord> list = new ArrayList<PartnerRecord>();
			List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
			msglist = service.ReadPartnerByExcel(url,em,list);
			return excelReturn(con,list,msglist,filelist,model);
		}
		
		/**
		 * 经销商地址导入(Excel)
		 */
		@RequestMapping(value="/partnerAddressImportExcel.do",method = RequestMethod.POST)
		public String partnerAddressBatchadd(ShopCondition con,Model model,HttpServletRequest request) throws Exception {
			Employee em = getCurrentEmployee();
			// Same flow as partnerBatchadd for address rows, stored under partnerAddressImport and
			// finished by excelAddressReturn.
			List<IUploadFile> filelist = uploadFile(request,"partnerAddressImport");
			String url = "";
			if(filelist.size() > 0){
				url = filelist.get(0).getRealPath();
			} 
			List<PartnerAddressRecord> list = new ArrayList<PartnerAddressRecord>();
			List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
			msglist = service.ReadPartnerAddressByExcel(url,em,list);
			return excelAddressReturn(con,list,msglist,filelist,model);
		}
		
		/**
		 *  存放批处理执行结果的容器
		 */
		static Map<String, String> errorMapForPartner = new LinkedHashMap<String, String>();
		
		/**
		 * 显示批处理执行结果
		 */
		@RequestMapping(value = "/showError.do", method = { RequestMethod.GET, RequestMethod.POST })
		@ResponseBody
		public Result showError(Model model) throws Exception {
			// Returns every stored run as its start time, formatted yyyy-MM-dd HH:mm:ss, followed
			// by its status text.
			model.addAttribute("errorMap", errorMapForPartner);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringBuffer sb = new StringBuffer("");
	        //循环列出MAp里面的东西
	        Set<String> keys = errorMapForPartner.keySet();//key值
	        for (String key : keys) {
	            sb.append("上传时间：");
	            // Keys are currentTimeMillis strings, so Long.valueOf turns each one back into the
	            // run's start time.
	            sb.append(sdf.format(new Date(Long.valueOf(key))));
	            sb.append("执行结果：");
	            sb.append(errorMapForPartner.get(key));
	        }
			return getSuccessResult(sb.toString());
		}
		
		/**
		 * 处理经销商导入结果，并在后台线程中同步到Siebel
		 */
		private String excelReturn(ShopCondition con,final List<PartnerRecord> list, 
				List<AdjustStockUtil> msglist, List<IUploadFile> filelist, Model model) {
			
			// me is final so the thread can stamp records with the requesting employee after the
			// request has returned.
			final Employee me = getCurrentEmployee();
			
			String rtn = null;
			
			// 错误信息
			if (msglist.size() > 0) {
				// If there are parse messages, nothing is saved. They go back as a success result
				// whose payload is the message list as JSON, for the iframe page.
				rtn =  JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}

			if (list.size() < 1) {
				// With no parsed rows, the error names the first uploaded file, so this path
				// expects a file to be present.
				rtn =  JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
			// 清除上次的执行结果
			Set<String> keys = errorMapForPartner.keySet();
	        // The map is emptied before each import, so it keeps only one run's status and
	        // showError reports the latest.
	        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
	            String key = it.next();
	            it.remove();
	        }
	        
	        // The start time in milliseconds is this run's key in the status map.
	        final String id = String.valueOf(System.currentTimeMillis());
	        Thread t=new Thread(){
        		public void run(){
        			PartnerRecord pr=null;
        			String rtnStr="";
        			for (Iterator<PartnerRecord> it = list.iterator(); it.hasNext();) {
        				pr=it.next();
        				// A new PartnerSiebelService is created for each record, and only records
        				// that receive a remote id are stored through service.add.
        				PartnerSiebelService ss = new PartnerSiebelService();
        				String siebelId = ss.addOrUpdatePartnerToSiebel(pr, 0);
        				if (Beans.isNotEmpty(siebelId)) {
        					pr.setSiebelId(siebelId);
        					service.add(pr, me);
        				} else {
        					// rtnStr keeps just the last failing number: with records A, B and C
        					// where A and C fail, it ends as C.
        					rtnStr = pr.getNo();
        				}
        			}
        			// An empty rtnStr means every record received an id, and the completion text
        			// is stored; otherwise the failing number replaces the status.
        			if(rtnStr != null && "".equals(rtnStr)){
        				errorMapForPartner.put(id, "执行完成");
        			} else {
        				errorMapForPartner.put(id, rtnStr);
        			}
        			
        			// Caches are rebuilt after the loop, inside this thread.
        			cache.initPartners();
        			cache.initCustomers();
        		}
        	};
	        // 请注意顺序
	        errorMapForPartner.put(id, "执行中");
        	// The in-progress status must be put before start. The other way round, a fast thread
        	// could write its result first and have it overwritten by the in-progress text.
        	t.start();
        	rtn = JSON.toJSONString(getSuccessResult(null));
        	model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		
		/**
		 * 处理经销商地址导入结果，并在后台线程中同步到Siebel
		 */
		private String excelAddressReturn(ShopCondition con,final List<PartnerAddressRecord> list, 
				List<AdjustStockUtil> msglist, List<IUploadFile> filelist, Model model) {
			
			// Final so the code below and the batch thread share the requesting employee.
			final Employee me = getCurrentEmployee();
			
			String rtn = null;

			// Here the empty-list check runs before the message check, the reverse of excelReturn.
			if (list.size() < 1) {
				rtn =  JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
			// 错误信息
			if (msglist.size() > 0) {
				rtn =  JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
			
			// 清除上次的执行结果
			Set<String> keys = errorMapForPartner.keySet();
	        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
	            String key = it.next();
	            it.remove();
	        }
	        
	        final String id = String.valueOf(System.currentTimeMillis());
	        
	        final List<PartnerRecord> partners=new ArrayList<PartnerRecord>();
        	// Addresses are saved synchronously, each in its own single-item list, and the owning
        	// partner record is reloaded after each save. A partner with several address rows is
        	// therefore added to partners once per row.
        	for (Iterator<PartnerAddressRecord> it = list.iterator(); it.hasNext();) {
				PartnerAddressRecord par = (PartnerAddressRecord) it.next();
				List<PartnerAddressRecord> pars=new ArrayList<PartnerAddressRecord>();
				pars.add(par);
				service.addAddress(pars, par.getPartnerId(), me);
				PartnerRecord pr = service.getPartnerRecord(par.getPartnerId());
				partners.add(pr);
        	}
        	
	        Thread t=new Thread(){
        		public void run(){
        			// An empty string from the batch push is stored as completion; any other value
        			// is stored as the status.
        			String rtnStr=service.partnerAddressToSiebelBatchAdd(partners);
        			if(rtnStr != null && "".equals(rtnStr)){
        				errorMapForPartner.put(id, "执行完成");
        			} else {
        				errorMapForPartner.put(id, rtnStr);
        			}
        			cache.initPartners();
        			cache.initCustomers();
        		}
        	};
	        // 请注意顺序
	        errorMapForPartner.put(id, "执行中");
        	// The status is set before start for the same reason as in excelReturn.
        	t.start();
        	rtn = JSON.toJSONString(getSuccessResult(null));
        	model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
}
