/*
 * Spring MVC controller for partner records: listing, applying for, auditing, viewing and editing
 * partners, plus partner-tree and sub-partner lookups. Each handler reads the logged-in Employee
 * from BaseController and scopes its queries to that employee's current partner. GET handlers load
 * a record and serialise its address and contact lists to JSON strings with yyyy-MM-dd dates for
 * FreeMarker pages. POST handlers take a JSON body, run the shared duplicate checks, stamp the
 * record and its children with fillInitData, and hand it to PartnerService. After an approved
 * audit or a direct add, the shared Cache reloads its partner and customer data.
 */
package com.garlalin.crm.partner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.util.Page;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.beanutils.BeanUtils;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/partner")
public class PartnerController extends BaseController {
	
	@Autowired 
	PartnerService service;

	@Autowired 
	ClientService clientService;
	
	@Autowired 
	StorageService storageService;

	/**
	 * Shared cache; audit_do and addPost call initPartners then initCustomers on it so newly
	 * approved or added partners become visible.
	 */
	@Autowired 
	Cache cache;

	/**
	 * Supplies generated partner numbers when the current partner is not an organisation; see
	 * apply and apply_do.
	 */
	@Autowired 
	OrderNoService orderNoService;


	@Autowired 
	ChannelTypeService channelTypeService;

	
	@RequestMapping(value = "/applys.do")
	public String applys(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			@ModelAttribute(value="condition") PartnerCondition con,
			Model model) {
		// The condition is always scoped to the current partner and employee, so callers cannot
		// list other partners' applications by changing request parameters.
		Employee me = getCurrentEmployee();
		if(con == null){
			con = new PartnerCondition();
		}
		Page Partners = null;
		con.setPartnerId(me.getCurrentPartner().getId() );
		
		// Both branches set the same employee id; the type value only picks the query, "person"
		// for findPartnerApplys and anything else, including null, for findPartnerApplyCompanys.
		if("person".equals(con.getType())){
			con.setEmployeeId(me.getId() );
			Partners = service.findPartnerApplys(con,pageno);
		}else{
			con.setEmployeeId(me.getId());
			Partners = service.findPartnerApplyCompanys(con,pageno);
		}
		
		model.addAttribute("partners", Partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "partner/applys.ftl";
	}
	
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value="id",required=false) String id, Model model) {
		Employee me = getCurrentEmployee();
		Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
		
		PartnerRecord partner = null;
		// A blank id opens an empty form owned by the current partner; otherwise the stored
		// application is loaded for editing.
		if (StringUtils.isEmpty(id)) {
			partner = new PartnerRecord();
			partner.setParentPartnerId(me.getCurrentPartner().getId());
			partner.initialize();
		} else {
			partner = service.getPartnerRecord(id);
		}
		
		boolean isOrg = partnerMy.isOrg();
		if (isOrg){
			model.addAttribute("isOrg", "true");
		}else{			
			model.addAttribute("isOrg", "false");
			// Only non-organisation partners get a number here, fetched with false as the second
			// argument; apply_do fetches it again with true and overwrites whatever number the
			// form sends back.
			partner.setNo(orderNoService.updateNo("100001",false));
		}
		
		// Runs after the number is set, on both new and loaded records, so the form always shows
		// the current employee's initial data.
		partner.fillInitData(me);

		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));
		return "partner/apply.ftl";
	}
	
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		// Bean validation failures are turned into an IllegalArgumentException whose message is
		// the list of binding errors, so nothing is saved.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee();		
		// Trimming happens before the duplicate checks, so " A1 " and "A1" are compared as the
		// same number. A null number fails here with an exception.
		partner.setNo(partner.getNo().trim());//去掉客户编号首尾空格
		String partnerId = me.getCurrentPartner().getOrganizationid();
        // A new application passes null as the id to the checks; an update passes its own id.
        // Checks use the organisation id, not the partner id used elsewhere.
        if (StringUtils.isEmpty(partner.getId())) {
        	validateName(partnerId, partner.getName(), null);
    		validateNo(partnerId, partner.getNo(), null);
    		validateClientAppNo(partnerId, partner.getClientAppNo(), null);
		}else {
			validateName(partnerId, partner.getName(), partner.getId());
			validateNo(partnerId, partner.getNo(), partner.getId());
    		validateClientAppNo(partnerId, partner.getClientAppNo(), partner.getId());
		}
		Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
		boolean isOrg = partnerMy.isOrg();
		// For non-organisation partners the submitted number is replaced by a freshly issued one,
		// after the duplicate checks have already run on the submitted value.
		if(!isOrg){
			partner.setNo(orderNoService.updateNo("100001",true));				
		}
		partner.fillInitData(me);
		partner.setApplyType(TCBJEnum.ApplyType.add.getValue());		
		//判断是否是审核状态,如果不是设置为草稿状态 
		if (!TCBJEnum.ApplyState.audit.getValue().equals(partner.getApplyState())) {
			partner.setApplyState(TCBJEnum.ApplyState.draft.getValue());
		}
		for(PartnerAddressRecord address : partner.getAddresses()){
			address.fillInitData(me);
		}
		for(PartnerContactRecord contact : partner.getContacts()){
			contact.fillInitData(me);
		}
		// The same empty-id test as above picks insert versus update, so an application submitted
		// with an id is always treated as an edit of that record.
		if (StringUtils.isEmpty(partner.getId())) {
			service.add(partner);
		} else {
			service.update(partner);
		}
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/del")
	public String del(String id, Model model) {
		service.del(id);
		// Always returns to the personal list, whichever list the delete was started from.
		return redirect("/partner/applys.do?type=person");
	}
	
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value="id",required=true) String id, Model model) {
		Employee me = getCurrentEmployee();
		PartnerRecord partner = service.getPartnerRecord(id);
		
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));
		
		return "partner/look.ftl";
	}
	
	@RequestMapping(value = "/audits.do")
	public String audits(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			@ModelAttribute(value="condition") PartnerCondition con,Model model) {
		// Only "dealing" and "dealed" are accepted; any other or missing auditType raises error
		// code 2003 before any lookup.
		if(!"dealing".equals(con.getAuditType()) && !"dealed".equals(con.getAuditType())){
			throw new AppException("2003");
		}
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
		
		model.addAttribute("me", me);
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));
		
		return "partner/audit.ftl";
	}
	
	@RequestMapping(value = "/audit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result audit_do(@Valid @RequestBody Partner partner, Model model) {
		
		// Any state other than pass or notpass is turned into notpass, so an unknown or forged
		// state counts as a rejection rather than an approval. A null state throws here.
		if(!partner.getApplyState().equals(TCBJEnum.ApplyState.pass.getValue()) 
				&& !partner.getApplyState().equals(TCBJEnum.ApplyState.notpass.getValue()) ){
			partner.setApplyState(TCBJEnum.ApplyState.notpass.getValue());
		}
		Employee me = getCurrentEmployee();
		service.audit(partner.getId(), partner.getApplyState(), me,partner.getOpinion());
		// The cache reload is keyed on the literal "2", not on the enum checked above, so it only
		// runs when the submitted state string is exactly "2".
		if(partner.getApplyState().equals("2")){//如果这个客户被批准，则初次cache中的customers
			cache.initPartners();
			cache.initCustomers();
		}
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/editPartner.do", method = RequestMethod.GET)
	public String edit(String id, Model model) {
		Employee me = getCurrentEmployee();
		Partner partnerMy = service.getSimplePartner(me.getCurrentPartner().getId());
		
		boolean isOrg = partnerMy.isOrg();
		if (isOrg){
			model.addAttribute("isOrg", "true");
		}else{			
			model.addAttribute("isOrg", "false");
		}
		
		Customer customer = clientService.getCustomer(me.getCurrentPartner().getId(), id);	
		// The possibly null customer is put in the model before the fallback below, so the page
		// sees null while the addresses JSON is built from an empty Customer.
		model.addAttribute("customer", customer);
		Partner partner = service.getPartner(id);
		if(customer==null) customer = new Customer();
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		// Contacts come from the partner record while addresses come from the customer, so this
		// page mixes two sources.
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));		
		model.addAttribute("partner", partner);
		return "partner/edit.ftl";
	}
	
	@RequestMapping(value = "/editPartner.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee();		
		partner.setNo(partner.getNo().trim());//去掉客户编号首尾空格
		String partnerId = me.getCurrentPartner().getOrganizationid();		
		// Edits always pass the partner's own id to the three duplicate checks.
		validateName(partnerId, partner.getName(), partner.getId());
		validateNo(partnerId, partner.getNo(), partner.getId());
    	validateClientAppNo(partnerId, partner.getClientAppNo(), partner.getId());
    	
		partner.fillInitData(me);
		// Direct edits are stored as an edit application already in pass state, so they skip the
		// audit list.
		partner.setApplyType(TCBJEnum.ApplyType.edit.getValue());			
		partner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
		
		for(PartnerAddressRecord address : partner.getAddresses()){
			// Each submitted address and contact id is copied into siebelId before saving, linking
			// the new rows to the existing ones.
			address.setSiebelId(address.getId());
			address.fillInitData(me);
		}
		for(PartnerContactRecord contact : partner.getContacts()){
			contact.setSiebelId(contact.getId());
			contact.fillInitData(me);
		}
		// This is the partner's own contact list, so contacts appended below are saved along with
		// it by updatePartner.
		List<PartnerContactRecord> partnerContactRecords = partner.getContacts();
		
		//数据库的联系人没有删除，只是状态变了
		for(String contactId : partner.getDelIds().split(",")){
			if(!com.garlalin.util.StringUtils.isEmpty(contactId)){
				PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
				PartnerContact partnerContact = service.getPartnerContact(contactId);
				try {
					// Commons BeanUtils copies into the first argument from the second; any copy
					// failure becomes error code 2002.
					BeanUtils.copyProperties(partnerContactRecord, partnerContact);
				} catch (Exception e) {
					throw new AppException("2002");
				}
				// Removed contacts are saved again with isContact "N", not deleted, so their
				// history remains in the database.
				partnerContactRecord.setIsContact("N");
				partnerContactRecord.fillInitData(me);
				partnerContactRecords.add(partnerContactRecord);
			}
			
		}

		service.updatePartner(partner);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/viewself.do", method = RequestMethod.GET)
	public String viewself(Model model) {
		Employee me = getCurrentEmployee();
		String parPartnerId = me.getCurrentPartner().getParPartnerId();
		// A partner with no parent partner uses its own id as the owner when looking up its
		// customer view.
		parPartnerId = StringUtils.isEmpty(parPartnerId) ? me.getCurrentPartner().getId() : parPartnerId;
		Customer customer = clientService.getCustomer(parPartnerId, me.getCurrentPartner().getId());	
		model.addAttribute("customer", customer);
		
		Partner partner = service.getPartner(me.getCurrentPartner().getId());
		model.addAttribute("partner", partner);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));
		
		return "partner/viewself.ftl";
	}
	
	@RequestMapping(value = "/editself.do", method = RequestMethod.GET)
	public String editSelf(Model model) {
		// Only the current partner can be edited here; there is no id parameter.
		String partnerId = getCurrentEmployee().getCurrentPartner().getId();
		Partner partner = service.getPartner(partnerId);
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));		
		model.addAttribute("partner", partner);
				
		return "partner/editself.ftl";
	}
	
	@RequestMapping(value = "/editself.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editSelf_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee();
		String partnerId = me.getCurrentPartner().getId();
		// The stored partner is the base, and only a few fields are taken from the request body,
		// so other fields sent by the client are ignored.
		Partner old = service.getPartner(partnerId);
		PartnerRecord newPartner = new PartnerRecord();
		try {
			BeanUtils.copyProperties(newPartner, old);
		} catch (Exception e) {
			throw new AppException("2002");
		}
		// The stored id moves to siebelId and the id is cleared, so the service receives a new
		// record that points back to the existing partner.
		newPartner.setSiebelId(newPartner.getId());
		newPartner.setId(null);
		newPartner.fillInitData(me);
		// The parent partner is set again from the stored partner after fillInitData, so the
		// stored parent is the one that is saved.
		newPartner.setParentPartnerId(old.getParentPartnerId());
		newPartner.setFax(partner.getFax());
		newPartner.setPhone(partner.getPhone());
		newPartner.setAddress(partner.getAddress());
		newPartner.setIsReport(partner.getIsReport());
		// Only fax, phone, address, isReport and contacts come from the request. The contact list
		// object is shared with the request body, so contacts appended below also reach
		// newPartner.
		newPartner.setContacts(partner.getContacts());
		newPartner.setApplyType(TCBJEnum.ApplyType.edit.getValue());			
		newPartner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
		// Runs before the removed contacts are appended; those get fillInitData one by one inside
		// the loop below.
		for(PartnerContactRecord contact : newPartner.getContacts()){
			contact.fillInitData(me);
		}
		List<PartnerContactRecord> partnerContactRecords = partner.getContacts();
		for(String id : partner.getDelIds().split(",")){
			if(!com.garlalin.util.StringUtils.isEmpty(id) ){
				PartnerContactRecord partnerContactRecord = new PartnerContactRecord();
				PartnerContact partnerContact = service.getPartnerContact(id);
				//联系人某一些数据没有删除
				if(null!=partnerContact){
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
	
	@RequestMapping(value = "/findPartners.do", method ={ RequestMethod.GET, RequestMethod.POST })
	public String findPartners(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			@ModelAttribute(value="condition") PartnerCondition con,Model model) {
		Employee me = getCurrentEmployee();
		// Results are scoped to the current partner and employee, overriding any partnerId or
		// employeeId sent in the condition.
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId());
		Page partners = service.findPartners(con,pageno);
		model.addAttribute("partners", partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "partner/finds.ftl";
	}
	

	@RequestMapping(value = "/viewPartner.do", method = RequestMethod.GET)
	public String viewPartner(@RequestParam(value="id",required=true) String id, Model model) {
		Employee me = getCurrentEmployee();
		Customer customer = clientService.getCustomer(me.getCurrentPartner().getId(), id);
		model.addAttribute("customer", customer);
		
		Partner partner = service.getPartner(id);
		
		model.addAttribute("partner", partner);
		
		// Same fallback as edit: the model keeps the null customer while addresses are serialised
		// from an empty one.
		if(customer==null) customer = new Customer();	
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(customer.getAddresses(), "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd", new SerializerFeature[0]));
		// Tells the shared view template to hide its audit controls.
		model.addAttribute("hideaudit", "true");
		return "partner/view.ftl";
	}
	
	@RequestMapping(value = "/findRecords.do", method ={RequestMethod.GET, RequestMethod.POST })
	public String findRecords(String id,@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,Model model) {
		// Lists the stored application records for the given partner id, paged; the id is used as
		// passed.
		Page partners = service.findPartnerRecords(id,pageno);
		model.addAttribute("partners", partners);
		return "partner/records.ftl";
	}
	
	/**
	 * 客户树
	 * 
	 * @throws JSONException
	 */
	@RequestMapping("partnerTree.do")
	public String tree(Model model) throws JSONException {
		Employee e = getCurrentEmployee();
		// The tree is built from the current partner, and isMultipleChoice is fixed to false for
		// this page.
		Partner p = service.getPartner(e.getCurrentPartner().getId());
		String tree = service.partnerTree(p);
		model.addAttribute("isMultipleChoice", "false");
		model.addAttribute("tree", tree);
		return "partner/partnerTree.ftl";
	}

	/**
	 * ajax请求，返回客户树中指定节点的子节点
	 * 
	 * @param id 节点的Id
	 * @param response
	 * @throws JSONException
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value="/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id,HttpServletResponse response) throws JSONException, UnsupportedEncodingException {
			try {
				Employee e = getCurrentEmployee();
				// Child nodes are looked up for the requested node in the context of the current
				// partner.
				String result = service.getChildTree(id, e.getCurrentPartner().getId());
				response.getWriter().write(result);
			} catch (Exception e) {
			}
	}
	
	/**
	 * Checks the number against both application records and stored partners, and raises 2003 only
	 * when both report a match; a match in just one of them passes.
	 */
	private void validateNo(String partnerId, String no ,String id) {
		boolean isPartnerRecord = service.isPartnerRecord(partnerId, no, id);
		boolean isPartner = service.isPartnerNo(partnerId, no, id);		
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		}
	}
	/**
	 * Same two-source rule for names, raising 2006 only when both checks match.
	 */
	private void validateName(String partnerId, String name ,String id) {
		boolean isPartnerRecordName = service.isPartnerRecordName(partnerId, name, id);
		boolean isPartnerName = service.isPartnerName(partnerId, name, id);		
		if (isPartnerRecordName && isPartnerName) {
			throw new AppException("2006");
		}
	}
	/**
	 * Same two-source rule for clientAppNo, raising 2007 only when both checks match.
	 */
	private void validateClientAppNo(String partnerId, String clientAppNo ,String id){
		boolean isPartnerRecordClientAppNo = service.isPartnerRecordClientAppNo(partnerId, clientAppNo, id);
		boolean isPartnerClientAppNo = service.isPartnerClientAppNo(partnerId, clientAppNo, id);
		if (isPartnerRecordClientAppNo && isPartnerClientAppNo) {
			throw new AppException("2007");
		}
	}
	
	@RequestMapping(value = "/selectSubPartners.do", method ={ RequestMethod.GET, RequestMethod.POST })
	public String selectSubPartners(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
			@ModelAttribute(value="condition") PartnerCondition con,Model model) {
		Employee me = getCurrentEmployee();		
		// The condition is passed as received together with the employee, and scoping is left to
		// findSubPartners.
		Page partners = service.findSubPartners(con,me,pageno);
		model.addAttribute("partners", partners);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "partner/subPartners.ftl";
	}
	
	//增加最终用户实体
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(@RequestParam(value = "id", required = false) String id, Model model){
		Employee me = getCurrentEmployee();

		// Unlike apply, a new record here gets no parent partner; addPost later reads the parent
		// partner id from the submitted body.
		PartnerRecord partner = null;
		if (StringUtils.isEmpty(id)) {
			partner = new PartnerRecord();
			partner.initialize();
		} else {
			partner = service.getPartnerRecord(id);
		}
		partner.fillInitData(me);

		model.addAttribute("partner", partner);
		model.addAttribute("addresses",
				JSON.toJSONStringWithDateFormat(partner.getAddresses(), "yyyy-MM-dd",
						new SerializerFeature[0]));
		model.addAttribute("contacts",
				JSON.toJSONStringWithDateFormat(partner.getContacts(), "yyyy-MM-dd",
						new SerializerFeature[0]));
		return "partner/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result addPost(@Valid @RequestBody PartnerRecord partnerRecord,
			Model model) {
		Employee me = getCurrentEmployee();
		partnerRecord.setNo(partnerRecord.getNo().trim());//去掉客户编号首尾空格
		String partnerId = me.getCurrentPartner().getOrganizationid();
		// A new partner, so null is passed as the id to every duplicate check.
		validateName(partnerId, partnerRecord.getName(), null);
		validateNo(partnerId, partnerRecord.getNo(), null);
		validateClientAppNo(partnerId, partnerRecord.getClientAppNo(), null);
		
		//新增客户分配所有者的主营业务单位
		Partner partnerMy = service.getSimplePartner(partnerRecord.getParentPartnerId());
		partnerRecord.setMasterOuId(partnerMy.getMasterOuId());		
		
		for (PartnerAddressRecord address : partnerRecord.getAddresses()) {
			address.fillInitData(me);
		}
		for ( PartnerContactRecord contact : partnerRecord.getContacts()) {
			contact.fillInitData(me);
		}
		// Unlike apply_do, there is no apply type or state set here, and the record goes straight
		// to addSiebel.
		service.addSiebel(partnerRecord);
		// The cache reload runs on a separate thread, so the success result can reach the client
		// before partners and customers are refreshed.
		Thread t = new Thread() {
			@Override
			public void run() {
				cache.initPartners();
				cache.initCustomers();
			}
		};
		t.start();
		return getSuccessResult(null);
	}
}
