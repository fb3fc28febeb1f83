/*
 * Spring MVC controller under /client for partner applications: it lists the current employee's
 * applications, prepares and serves the apply form, shows an application for viewing or editing,
 * and accepts new or edited partner records posted as JSON. The read paths share one pattern: load
 * the applicant's PartnerShop, then choose where addresses and contacts come from by org type.
 * "Partner" records go through ClientService and PartnerService, and every other type goes through
 * ShopService's shop view. Shop view beans are copied into PartnerAddress and PartnerContact lists
 * by the two conversion helpers at the end. Lists reach the FreeMarker templates as JSON text with
 * dates written as yyyy-MM-dd.
 */
package com.garlalin.crm.client;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.ShopView;
import com.garlalin.crm.view.ShopViewAddress;
import com.garlalin.crm.view.ShopViewContats;
import com.garlalin.framework.util.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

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

@Controller
@RequestMapping("/client")
public class ClientController extends BaseController {
	@Autowired
	ClientService service;
	@Autowired
	PartnerService partnerService;
	/**
	 * Reloaded after each successful add so cached customers include the new record.
	 */
	@Autowired
	Cache cache;
	@Autowired
	ShopService shopService;
	@Autowired
	PartnerShopService partnerShopService;

	/**
	 * Partner and employee ids are always taken from the logged-in employee and overwrite any
	 * posted values, so the list cannot be widened from the form. pageno is 1 when absent.
	 */
	@RequestMapping("/applys.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, @ModelAttribute("condition") ClientCondition con, Model model) {
		Employee me = this.getCurrentEmployee();

		// Guard so the setters below never run on a null condition.
		if (con == null) {
			con = new ClientCondition();
		}
		con.setPartnerId(me.getCurrentPartner().getId());
		con.setEmployeeId(me.getId());

		// The area flag is set before the query on every request.
		con.setArea(true);
		Page customerList = service.findPartnerApplys(con, pageno);
		model.addAttribute("customerList", customerList);
		model.addAttribute("me", me);
		model.addAttribute("condition", con);
		return "client/applys.ftl";
	}

	/**
	 * Only the first PartnerShop found for the current partner is used. When none exist, the page
	 * renders with just me and add, without partnerShop, customer, addresses or contacts.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id, Model model) {
		Employee me = this.getCurrentEmployee();
		List<PartnerShop> list = this.service.getPartner(me.getCurrentPartner().getId());
		if (list.size() > 0) {
			PartnerShop partnerShop = partnerShopService.get(list.get(0).getId());
			model.addAttribute("partnerShop", partnerShop);
			List<PartnerAddress> addresslist = new ArrayList<PartnerAddress>();
			List<PartnerContact> contactlist = new ArrayList<PartnerContact>();
			Customer customer = new Customer();
			// Partners take addresses and contacts from their records, shops from the shop view
			if ("Partner".equals(list.get(0).getOrgtype())) {
				customer = this.service.getCustomerAddresses(list.get(0).getParentPartnerId(), list.get(0).getId());
				if (customer != null) {
					addresslist.addAll(customer.getAddresses());
				}
				contactlist = this.partnerService.getPartnerContacts(list.get(0).getId());
			} else {
				ShopView shopView = this.shopService.getShopView(list.get(0).getId());
				this.changeAddressBean(addresslist, shopView.getAddresses());
				this.changeContactBean(contactlist, shopView.getContacts());
			}
			model.addAttribute("customer", customer);
			// Lists are put on the model as JSON strings, not as objects, with dates formatted
			// yyyy-MM-dd.
			model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(addresslist, "yyyy-MM-dd"));
			model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(contactlist, "yyyy-MM-dd"));
		}
		model.addAttribute("me", me);
		model.addAttribute("add", "add");
		return "client/apply.ftl";
	}

	/**
	 * Builds the same customer data as the apply form, but for any shop id, and returns it as one
	 * payload. For example, the payload looks like [{customer...},{partnerShop...}].
	 */
	@RequestMapping(value = "/AJAXPartner.do", method = { RequestMethod.GET, RequestMethod.POST })
	public @ResponseBody
	Result ajaxPartner(String id, HttpServletResponse response) {

		PartnerShop partnerShop = partnerShopService.get(id);
		List<PartnerAddress> addresslist = new ArrayList<PartnerAddress>();
		List<PartnerContact> contactlist = new ArrayList<PartnerContact>();
		Customer customer = new Customer();
		// Partners take addresses and contacts from their records, shops from the shop view
		if ("Partner".equals(partnerShop.getOrgtype())) {
			customer = service.getCustomerAddresses(partnerShop.getParentPartnerId(), partnerShop.getId());
			if (customer != null) {
				addresslist.addAll(customer.getAddresses());
			}
			contactlist = partnerService.getPartnerContacts(partnerShop.getId());
		} else {
			ShopView shopView = shopService.getShopView(partnerShop.getId());
			this.changeAddressBean(addresslist, shopView.getAddresses());
			this.changeContactBean(contactlist, shopView.getContacts());
		}
		// getCustomerAddresses can return null. A fresh Customer takes its place so the setters
		// below have a target.
		if (customer == null) {
			customer = new Customer();
		}
		// Replaces whatever lists the customer already had. In the Partner branch, addresslist
		// already holds a copy of those addresses.
		customer.setAddresses(addresslist);
		customer.setContacts(contactlist);
		// The array text is joined by hand from two serialised objects, so the success payload is
		// a String holding JSON.
		String json = "[";
		json += JSON.toJSONStringWithDateFormat(customer, "yyyy-MM-dd");
		json += ",";
		json += JSON.toJSONStringWithDateFormat(partnerShop, "yyyy-MM-dd");
		json += "]";
		return getSuccessResult(json);

	}

	/**
	 * Stamps init data from the current employee on the partner and each of its addresses before
	 * saving. The cache is reloaded only after service.add returns, so it can see the new record.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	public @ResponseBody
	Result apply_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		partner.fillInitData(me);
		for (PartnerAddressRecord address : partner.getAddresses()) {
			address.fillInitData(me);
		}
		service.add(partner, me);
		cache.initCustomers();

		return getSuccessResult(null);
	}

	/**
	 * Addresses always come from the stored partner addresses of the customer id, whatever the org
	 * type. Only contacts depend on the branch below.
	 */
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = true) String id, Model model) {

		Customer customer = service.get(id);

		// partnerShop is the applicant's shop, looked up through applyerId rather than the
		// requested id.
		PartnerShop partnerShop = partnerShopService.get(customer.getApplyerId());
		model.addAttribute("partnerShop", partnerShop);

		List<PartnerAddress> addresslist = service.getPartnerAddresses(customer.getId());

		List<PartnerContact> contactlist = new ArrayList<PartnerContact>();
		if ("Partner".equals(customer.getOrgtype())) {
			// Replaces customer with the record found by supplier and applicant. The contact
			// lookup on the next line reads applyerId from this new object.
			customer = service.getCustomerAddresses(customer.getSupplierId(), customer.getApplyerId());
			contactlist = partnerService.getPartnerContacts(customer.getApplyerId());
		} else {
			ShopView shopView = shopService.getShopView(customer.getApplyerId());
			this.changeContactBean(contactlist, shopView.getContacts());
		}

		// orgId comes from the viewer's current partner and is added only on this page.
		String orgId = this.getCurrentEmployee().getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("customer", customer);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(addresslist, "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(contactlist, "yyyy-MM-dd"));
		return "client/view.ftl";

	}
	
	/**
	 * Loads the same data as view, but renders the edit template and adds no orgId. Here id is not
	 * marked as required.
	 */
	@RequestMapping(value = "/editPartner.do", method = RequestMethod.GET)
	public String edit(String id,Model model) {

		Customer customer = service.get(id);
		PartnerShop partnerShop = partnerShopService.get(customer.getApplyerId());
		model.addAttribute("partnerShop", partnerShop);
		List<PartnerAddress> addresslist = service.getPartnerAddresses(customer.getId());

		List<PartnerContact> contactlist = new ArrayList<PartnerContact>();
		if ("Partner".equals(customer.getOrgtype())) {
			customer = service.getCustomerAddresses(customer.getSupplierId(), customer.getApplyerId());
			contactlist = partnerService.getPartnerContacts(customer.getApplyerId());
		} else {
			ShopView shopView = shopService.getShopView(customer.getApplyerId());
			this.changeContactBean(contactlist, shopView.getContacts());
		}		
		model.addAttribute("customer", customer);
		model.addAttribute("addresses", JSON.toJSONStringWithDateFormat(addresslist, "yyyy-MM-dd"));
		model.addAttribute("contacts", JSON.toJSONStringWithDateFormat(contactlist, "yyyy-MM-dd"));
		return "client/edit.ftl";

	}


	@RequestMapping(value = "/editPartner.do", method = RequestMethod.POST)
	public @ResponseBody
	Result edit_do(@Valid @RequestBody PartnerRecord partner, BindingResult errors, HttpServletRequest request) {
		Employee me = this.getCurrentEmployee();
		partner.fillInitData(me);
		for (PartnerAddressRecord address : partner.getAddresses()) {
			// Copies each posted address id into siebelId before fillInitData runs, so it holds
			// the id as sent by the client.
			address.setSiebelId(address.getId());
			address.fillInitData(me);
		}
		service.updatePartner(partner, me);
		return getSuccessResult(null);
	}
	
	/**
	 * Appends one PartnerAddress per shop view address to the caller's list without clearing it.
	 * An empty source leaves the list unchanged. Country, province, city and county ids become the
	 * matching codes, and the default contact and its phone become the contact fields. Fields not
	 * set here keep their defaults.
	 */
	public void changeAddressBean(List<PartnerAddress> partnerAddressList, List<ShopViewAddress> shopAddressList) {
		PartnerAddress partnerAddress = null;
		// A null source list would throw here, because a for-each loop dereferences it.
		for (ShopViewAddress shopAddress : shopAddressList) {
			partnerAddress = new PartnerAddress();
			partnerAddress.setAddressTypeCode(shopAddress.getAddressType());
			partnerAddress.setAddress(shopAddress.getAdressDetail());
			partnerAddress.setCityCode(shopAddress.getCityId());
			partnerAddress.setCountyCode(shopAddress.getCountyId());
			partnerAddress.setCountryCode(shopAddress.getContryId());
			partnerAddress.setProvinceCode(shopAddress.getProvinceId());
			partnerAddress.setReceiveTimeCode(shopAddress.getReceiptTime());
			partnerAddress.setStartDt(shopAddress.getStartDate());
			partnerAddress.setEndDt(shopAddress.getEndDate());
			partnerAddress.setContactCode(shopAddress.getDefaultContacts());
			partnerAddress.setContactPhone(shopAddress.getContatsPhone());
			partnerAddress.setZip(shopAddress.getZipCode());
			partnerAddress.setCityManagerId(shopAddress.getCityManagerId());
			partnerAddressList.add(partnerAddress);
		}
	}

	/**
	 * Appends one PartnerContact per shop view contact to the caller's list without clearing it.
	 * The office phone becomes tel and the mobile phone becomes mobile, while dates, address,
	 * email, fax, QQ, zip and the isContact flag copy across unchanged.
	 */
	public void changeContactBean(List<PartnerContact> partnerContactlist, List<ShopViewContats> shopContatsList) {
		PartnerContact partnerContact = null;
		for (ShopViewContats shopViewContats : shopContatsList) {
			partnerContact = new PartnerContact();
			partnerContact.setContactName(shopViewContats.getContactsName());
			partnerContact.setDutyTypeCode(shopViewContats.getDutyType());
			partnerContact.setMobile(shopViewContats.getMobilePhone());
			partnerContact.setStartDate(shopViewContats.getStartDate());
			partnerContact.setEndDate(shopViewContats.getEndDate());
			partnerContact.setAddress(shopViewContats.getAddress());
			partnerContact.setEmail(shopViewContats.getEmail());
			partnerContact.setFax(shopViewContats.getFax());
			partnerContact.setQq(shopViewContats.getQq());
			partnerContact.setTel(shopViewContats.getOfficePhone());
			partnerContact.setZip(shopViewContats.getZipCode());
			partnerContact.setIsContact(shopViewContats.getIsContact());
			partnerContactlist.add(partnerContact);
		}
	}
}
