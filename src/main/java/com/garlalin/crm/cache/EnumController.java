/*
 * Serves the lookup lists (dictionary items, parameters, partners, contacts, products, regions,
 * storages, states and so on) that the front end loads under /enum, each as a GET endpoint whose
 * returned list Spring writes into the response body. Data comes from three kinds of source: the
 * static Cache and ActivityCache lookups keyed by a type code, the injected services, and the
 * logged-in employee from getCurrentEmployee(), whose current partner supplies the partner id or
 * organization id. Many endpoints fall back to that current partner when no partner id is passed.
 * Several re-decode text parameters from ISO-8859-1 to UTF-8 before querying. The endpoints share
 * no mutable state, so they can be called in any order.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.accountBinding.AccountBindingCondition;
import com.garlalin.crm.accountBinding.AccountBindingService;
import com.garlalin.crm.allot.ProductUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.CommonCondition;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.employee.PersonOrgService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.OaDepartment;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.entity.Questionnaire;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.expapply.ExpService;
import com.garlalin.crm.expbalance.ExpBalanceService;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.oaDepartment.OaDepartmentService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.position.PositionService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.productGroup.ProductGroupService;
import com.garlalin.crm.productManage.ProductType;
import com.garlalin.crm.productManage.ProductTypeService;
import com.garlalin.crm.publicPoolGroup.PublicPoolGroupService;
import com.garlalin.crm.questionnaire.QuestionnaireService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.reply.ReplyService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.CampaignlistV;
import com.garlalin.crm.view.ChannelRegionV;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.CurrencyType;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 各种枚举 访问
 * 
 * 
 */
@Controller
@RequestMapping("/enum")
public class EnumController extends BaseController {

	/**
	 * Backs the partner-contacts lookup in findEmployees(String, Model); each other injected
	 * service serves the endpoints that call it by name below.
	 */
	@Autowired
	EmployeeService service;

	@Autowired
	SupplierService suplierService;

	@Autowired
	CurrencyTypeService currencyTypeService;

	@Autowired
	ClientService clientService;

	@Autowired
	ReplyService replyservice;

	@Autowired
	StorageService storageService;

	@Autowired
	ProductService productService;

	@Autowired
	PersonnelService personnelService;

	@Autowired
	RegionService regionService;

	@Autowired
	PartnerService partnerService;

	@Autowired
	NoticeService noticeService;

	@Autowired
	QuestionnaireService questionnaireService;

	@Autowired
	ChannelTypeService channelTypeService;

	@Autowired
	AbilityService abilityService;

	@Autowired
	PositionService positionService;

	@Autowired
	ExpService expapplyService;

	@Autowired
	ExpBalanceService expBalanceService;

	@Autowired
	ProductTypeService productTypeService;

	@Autowired
	AccountBindingService accountBindingService;

	@Autowired
	OaDepartmentService oaDepartmentService;

	@Autowired
	PersonOrgService personOrgService;

	@Autowired
	ProductGroupService productGroupService;

	@Autowired
	PublicPoolGroupService publicPoolGroupService;

	/**
	 * The headers condition makes Spring match this mapping only for requests whose Accept header
	 * fits it, as on most endpoints here; this one returns the cached dictionary items for
	 * typecode without filtering, and the Model parameter is not read.
	 */
	@RequestMapping(value = "/find.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<DictionaryItem> findGoods(
			@RequestParam(value = "typecode", required = false) String typecode,
			Model model) {
		List<DictionaryItem> list = Cache.getItems(typecode);
		return list;
	}

	@RequestMapping(value = "/findDisValid.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Disposition> findDipositionsValid(
			@RequestParam(value = "typecode", required = false) String typecode,
			String orgId, Model model) {
		// Narrows the cached dispositions of the type to those whose orderBy value equals orgId,
		// e.g. orgId "10" keeps only entries with orderBy "10".
		List<Disposition> listtemp = Cache.getDispositionValid(typecode);
		List<Disposition> list = new ArrayList<Disposition>();
		for (Disposition dp : listtemp) {
			// equals is called on orgId rather than on the entry, so the request has to carry
			// orgId; entries whose orderBy is null just fail the match.
			if (orgId.equals(dp.getOrderBy())) {
				list.add(dp);
			}
		}
		return list;
	}

	@RequestMapping(value = "/findDisValidNew.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ParameterItem> findDisValidNew(
			@RequestParam(value = "typecode", required = false) String typecode,
			Model model) {
		// Returns the cached parameter list for typecode unchanged.
		List<ParameterItem> list = Cache.getParameterList(typecode);
		return list;
	}

	@RequestMapping(value = "/findDisAll.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Disposition> findDipositionsAll(
			@RequestParam(value = "typecode", required = false) String typecode,
			String orgId, Model model) {
		// Same orgId filter as findDipositionsValid, applied to the list from
		// Cache.getDispositionAll instead of getDispositionValid.
		List<Disposition> listtemp = Cache.getDispositionAll(typecode);
		List<Disposition> list = new ArrayList<Disposition>();
		for (Disposition dp : listtemp) {
			if (orgId.equals(dp.getOrderBy())) {
				list.add(dp);
			}
		}
		return list;
	}

	@RequestMapping(value = "/findRebateMV.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<DictionaryItem> findRebateModeValid(
			@RequestParam(value = "typecode", required = false) String typecode,
			String orgId, Model model) {
		// Keeps a cached item only when both tests pass: its businessId equals orgId and its low
		// field is exactly "1"; any other low value, null included, drops it.
		List<DictionaryItem> temp = Cache.getItems(typecode);
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		for (DictionaryItem item : temp) {
			if (orgId.equals(item.getBusinessId())
					&& "1".equals(item.getLow())) {
				list.add(item);
			}
		}
		return list;
	}

	@RequestMapping(value = "/findRebateMA.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<DictionaryItem> findRebateModeAll(
			@RequestParam(value = "typecode", required = false) String typecode,
			String orgId, Model model) {
		// Filters exactly like findRebateModeValid, then appends one fixed extra entry.
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		List<DictionaryItem> temp = Cache.getItems(typecode);
		for (DictionaryItem item : temp) {
			if (orgId.equals(item.getBusinessId())
					&& "1".equals(item.getLow())) {
				list.add(item);
			}
		}
		// The extra item is added after the loop, so it is always last and present even when
		// nothing matched; e.g. two matching items yield a three-element list, and no matches
		// yield a one-element list.
		DictionaryItem it = new DictionaryItem();
		it.setName("othertype");
		it.setVal("历史");
		list.add(it);
		return list;
	}

	@RequestMapping(value = "/saleDtt.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<DictionaryItem> findDistribution(
			@RequestParam(value = "typecode", required = false) String typecode,
			String orgId, Model model) {
		// Unlike the rebate lookups, only the businessId test applies here; the low field is not
		// checked.
		List<DictionaryItem> listtem = Cache.getItems(typecode);
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		for (DictionaryItem item : listtem) {
			if (orgId.equals(item.getBusinessId())) {
				list.add(item);
			}
		}
		return list;
	}

	@RequestMapping(value = "/findContacts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PartnerContact> findEmployees(String partnerId, Model model) {
		// A blank partnerId falls back to the current employee's current partner, so callers may
		// omit it to list their own contacts.
		if (StringUtils.isEmpty(partnerId)) {
			Employee me = this.getCurrentEmployee();
			partnerId = me.getCurrentPartner().getId();
		}
		List<PartnerContact> employees = service.find(partnerId);
		return employees;
	}

	@RequestMapping(value = "/findCurrencyType.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<CurrencyType> findCurrencyTypes(Model model) {
		// Returns every currency type from the service; no request input affects the result.
		List<CurrencyType> types = currencyTypeService.find();
		return types;
	}

	@RequestMapping(value = "/findSuppliers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findSuppliers(Model model) {
		// Returns the supplier service's list without any filter from the request.
		return suplierService.find();
	}

	@RequestMapping(value = "/findStorages.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Storage> findStorages(Model model) {
		// Always scoped to the current partner; use findpartnerStorage to look up another
		// partner's storages.
		return storageService.getList(this.getCurrentEmployee()
				.getCurrentPartner().getId());
	}

	@RequestMapping(value = "/partners.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PartnerShop> partners(Model model) {
		return clientService.getPartner(this.getCurrentEmployee()
				.getCurrentPartner().getId());
	}

	@RequestMapping(value = "/findStates.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<State> findStates(Model model) {
		// The first entry has an empty value, and every later entry comes from the AuditState enum
		// in its declaration order.
		List<State> ass = new ArrayList<State>();
		ass.add(new State("全部", ""));
		for (TCBJEnum.AuditState as : TCBJEnum.AuditState.values()) {
			// Audit states whose value is "1", "1-0" or "9" are left out; every other constant is
			// added as a name/value pair, e.g. a state with value "2" is listed.
			if (!as.getValue().equals("1") && !as.getValue().equals("1-0")
					&& !as.getValue().equals("9")) {
				ass.add(new State(as.getName(), as.getValue()));
			}
		}
		return ass;
	}

	@RequestMapping(value = "/findNotmypartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findNotmypartner(Model model) {
		Employee me = getCurrentEmployee();
		// Uses the current partner's id as the anchor for the query.
		List<Partner> list = clientService.findNotOneself(me
				.getCurrentPartner().getId(), "2");// 非自己的全部下级
		return list;
	}

	@RequestMapping(value = "/findApplyers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Customer> findApplyers(
			@RequestParam(value = "applyerId", required = false) String applyerId,
			@RequestParam(value = "applyerName", required = false) String applyerName,
			String areaId, HttpServletRequest request, Model model) {
		List<Customer> list = new ArrayList<Customer>();
		// Rebuilds the name by taking the bytes of its ISO-8859-1 decoding and decoding them as
		// UTF-8, which restores UTF-8 text that arrived in the query string read as ISO-8859-1;
		// both charsets are standard in Java, and if the catch ever ran the original string would
		// be kept.
		try {
			if (StringUtils.isNotEmpty(applyerName)) {
				applyerName = new String(applyerName.getBytes("iso8859-1"),
						"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With no applyerId the search runs over the current employee's region, using both the
		// current partner id and the employee id; otherwise it lists applicants under the given
		// applyerId. The name and areaId filters apply in both branches.
		if (StringUtils.isEmpty(applyerId)) {
			Employee me = getCurrentEmployee();
			list = clientService.findRegionApplys(me.getCurrentPartner()
					.getId(), me.getId(), applyerName, areaId);
		} else {
			list = clientService.findPartnerApplys(applyerId, applyerName,
					areaId);
		}
		return list;
	}

	@RequestMapping(value = "/getProductGroups.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ProductGroup> getProductGroups(
			@RequestParam(value = "name", required = false) String name) {
		Employee employee = this.getCurrentEmployee();
		try {
			// Same ISO-8859-1 to UTF-8 re-decoding of the name filter as in findApplyers, tested
			// here with Beans.isNotEmpty.
			if (Beans.isNotEmpty(name)) {
				name = new String(name.getBytes("iso8859-1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Groups are looked up by the current partner's organization id, not its partner id.
		List<ProductGroup> list = productGroupService.getProductGroups(name,
				employee.getCurrentPartner().getOrganizationid());
		return list;
	}

	@RequestMapping(value = "/getPublicPools.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PublicPoolGroup> getPublicPools(
			@RequestParam(value = "name", required = false) String name,
			@RequestParam(value = "partnerId", required = false) String partnerId) {
		Employee employee = this.getCurrentEmployee();
		// Without a partnerId the method returns null instead of an empty list, before any name
		// decoding or service call.
		if (Beans.isEmpty(partnerId)) {
			return null;
		}
		try {
			if (Beans.isNotEmpty(name)) {
				name = new String(name.getBytes("iso8859-1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Passes the decoded name, the requested partner and the current partner's organization id
		// to the service together.
		List<PublicPoolGroup> list = publicPoolGroupService.getPublicPools(
				name, partnerId, employee.getCurrentPartner()
						.getOrganizationid());
		return list;
	}

	@RequestMapping(value = "/findApplyers2.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Customer> findApplyers2(
			@RequestParam(value = "applyerId", required = false) String applyerId,
			@RequestParam(value = "applyerName", required = false) String applyerName,
			String areaId, HttpServletRequest request, Model model) {
		List<Customer> list = new ArrayList<Customer>();
		try {
			if (StringUtils.isNotEmpty(applyerName)) {
				applyerName = new String(applyerName.getBytes("iso8859-1"),
						"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Fetches applicants exactly as findApplyers does; the difference is the extra entries
		// appended below.
		if (StringUtils.isEmpty(applyerId)) {
			Employee me = getCurrentEmployee();
			list = clientService.findRegionApplys(me.getCurrentPartner()
					.getId(), me.getId(), applyerName, areaId);
		} else {
			list = clientService.findPartnerApplys(applyerId, applyerName,
					areaId);
		}

		// Appends one pseudo-customer per cached channelType parameter after the real applicants,
		// so those entries always come last.
		List<ParameterItem> pList = Cache.getParameterList("channelType");
		for (ParameterItem parameterItem : pList) {
			Customer customer = new Customer();
			// Both applyerId and applyerCode take the parameter's description and applyerName
			// takes its val, so a parameter with description "X" and val "Y" becomes a customer
			// with id and code "X" and name "Y".
			customer.setApplyerId(parameterItem.getDescription());
			customer.setApplyerCode(parameterItem.getDescription());
			customer.setApplyerName(parameterItem.getVal());
			list.add(customer);
		}

		return list;
	}

	/**
	 * 机构下级及所有
	 * 
	 * @param request
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/findCustomersWithSel.do", method = RequestMethod.GET)
	@ResponseBody
	public List<Customer> findCustomers(HttpServletRequest request, Model model) {
		Employee me = getCurrentEmployee();
		// Lists the applicants under the current partner with no name or area filter.
		List<Customer> list = clientService.findPartnerApplys(me
				.getCurrentPartner().getId(), null, null);
		Customer c = new Customer();
		c.setId(me.getCurrentPartner().getId());
		c.setApplyerName(me.getCurrentPartner().getName());
		c.setApplyerId(me.getCurrentPartner().getId());
		// Inserting at index 0 puts the current partner itself ahead of the listed customers, e.g.
		// three customers become four with the own partner first.
		list.add(0, c);
		return list;
	}

	@RequestMapping(value = "/findSupplieres.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findSupplieres(String id, Model model) {
		List<Partner> list = null;
		// A blank id falls back to the current partner, so this returns the current partner's
		// suppliers unless another id is given.
		if (StringUtils.isEmpty(id)) {
			Employee me = getCurrentEmployee();
			list = clientService.getSuppliers(me.getCurrentPartner().getId());
		} else {
			list = clientService.getSuppliers(id);
		}
		return list;
	}

	@RequestMapping(value = "/findPartnerAbilitys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Ability> findPartnerAbilitys(
			@RequestParam(value = "year", required = false) Integer year) {
		Employee me = getCurrentEmployee();
		// The year is optional and is passed on as given, null included, together with the current
		// partner's id.
		List<Ability> list = abilityService.getAbilitys(me.getCurrentPartner()
				.getId(), year);
		return list;
	}

	@RequestMapping(value = "/findProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ProductUtil> findProducts(
			@RequestParam(value = "typecode", required = false) String typecode,
			ProductCondition con, Model model) {
		Employee me = getCurrentEmployee();
		// The condition bound from the request parameters is tied to the current employee before
		// querying, so results follow that employee's scope.
		con.setEm(me);
		List<Product> products = productService.getProducts(con);
		List<ProductUtil> list = new ArrayList<ProductUtil>();
		ProductUtil pu = null;
		// Each Product is copied into a fresh ProductUtil through BeanUtils property copying,
		// which matches properties by name; a product whose copy throws is not added to the
		// result.
		for (Product ps : products) {
			pu = new ProductUtil();
			try {
				org.apache.commons.beanutils.BeanUtils.copyProperties(pu, ps);
				list.add(pu);
			} catch (Exception e) {
			}
		}
		return list;
	}

	@RequestMapping(value = "/findPartnerProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> findPartnerProducts(
			@RequestParam(value = "applyerId", required = false) String applyerId,
			ProductCondition con,
			@RequestParam(value = "tableId", required = false) String tableId,
			@RequestParam(value = "areaIs", required = false) String areaIs,
			Model model) {
		// areaIs "1" bypasses the applicant logic entirely and returns the products matching the
		// bound condition for the current employee.
		if ("1".equals(areaIs)) {
			Employee me = getCurrentEmployee();
			con.setEm(me);
			return productService.getProducts(con);
		}
		// Without an applicant there is nothing to look up, so an empty list is returned.
		if (StringUtils.isEmpty(applyerId)) {
			return new ArrayList<Product>();
		}

		Employee e = getCurrentEmployee();
		List<Object[]> products = null;
		// Each row is an Object array whose element 0 is a Product; getPartnerProducts2 takes the
		// applicant together with the current partner's id.
		products = productService.getPartnerProducts2(applyerId, e
				.getCurrentPartner().getId());
		// With tableId "1" the rows from getPartnerProductsNew replace those just loaded, so only
		// that source ends up in the result.
		if ("1".equals(tableId)) {
			products = productService.getPartnerProductsNew(applyerId);
		}

		// Loads the current partner's own product rows, with a PartnerProduct in element 1 of
		// each, to get its divide quantities.
		List<Object[]> products2 = productService.getPartnerProducts(e
				.getCurrentPartner().getId());
		Map<String, Double> map = new HashMap<String, Double>();
		// Builds product id to divideQuantity; if two rows share a product id, the later row's
		// quantity wins.
		for (Object[] objects : products2) {
			map.put(((Product) objects[0]).getId(),
					((PartnerProduct) objects[1]).getDivideQuantity());
		}

		List<Product> list = new ArrayList<Product>();
		for (Object[] ps : products) {
			Product p = ((Product) ps[0]);

			// Only when the current partner has a parent partner is minUnit overwritten with the
			// divide quantity; e.g. with map {P1: 12.0} product P1 gets minUnit 12.0 and a product
			// absent from the map gets null.
			if (StringUtils.isNotNull(e.getCurrentPartner().getParPartnerId())) {
				p.setMinUnit(map.get(p.getId()));
			}
			list.add(p);
		}
		return list;
	}

	@RequestMapping(value = "/findByPartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> findByPartner(Model model) {
		Employee e = getCurrentEmployee();
		// The isOrg flag of the current partner picks the query: the TCBJ variant receives the
		// whole partner object, the other only its id.
		boolean isOrg = partnerService.getSimplePartner(
				e.getCurrentPartner().getId()).isOrg();
		if (isOrg) {
			List<Product> pcs = productService.getByPartnerIdTCBJ(e
					.getCurrentPartner());
			return pcs;
		} else {
			List<Product> pcs = productService.getByPartnerId(e
					.getCurrentPartner().getId());
			return pcs;
		}
	}

	@RequestMapping(value = "/notgift.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> notgift(Model model) {
		Employee e = getCurrentEmployee();
		// Chooses between getNotGiftTCBJ and getNotGift with the same isOrg test as findByPartner.
		boolean isOrg = partnerService.getSimplePartner(
				e.getCurrentPartner().getId()).isOrg();
		if (isOrg) {
			List<Product> pcs = productService.getNotGiftTCBJ(e
					.getCurrentPartner());
			return pcs;
		} else {
			List<Product> pcs = productService.getNotGift(e.getCurrentPartner()
					.getId());
			return pcs;
		}
	}

	@RequestMapping(value = "/findRecipient.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findRecipient(Model model) {
		Employee me = this.getCurrentEmployee();
		// Returns the current partner's suppliers, the same call findSupplieres makes when no id
		// is given.
		List<Partner> list = clientService.getSuppliers(me.getCurrentPartner()
				.getId());
		return list;
	}

	@RequestMapping(value = "/findSubPartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findSubPartner(Model model) {
		Employee me = this.getCurrentEmployee();
		// Lists the partners of the current partner's organization, then appends the current
		// partner.
		List<Partner> list = personnelService.getOrgPartners(me
				.getCurrentPartner().getOrganizationid());
		Partner partner = new Partner();
		me.getCurrentPartner().getOrganizationid();
		partner.setId(me.getCurrentPartner().getId());
		partner.setName(me.getCurrentPartner().getName());
		// The appended entry carries only the id and name, and it always sits last in the list.
		list.add(partner);
		return list;
	}

	@RequestMapping(value = "/findOrgSalesman.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PartnerContact> findOrgSalesman(Model model) {
		Employee me = this.getCurrentEmployee();
		// Salesmen are looked up by the current partner's organization id.
		List<PartnerContact> list = personnelService.getByOrgId(me
				.getCurrentPartner().getOrganizationid());
		return list;
	}

	@RequestMapping(value = "/findSaleChannelTypes.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ChannelType> findSaleChannelTypes(String partnerId, Model model) {
		// A blank partnerId falls back to the current partner, as in findContacts.
		if (StringUtils.isEmpty(partnerId)) {
			Employee me = this.getCurrentEmployee();
			partnerId = me.getCurrentPartner().getId();
		}
		return channelTypeService.getChannelTypes(partnerId);
	}

	@RequestMapping(value = "/findPartnerAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Region> findPartnerAreas() {
		Employee me = getCurrentEmployee();
		// Queries big areas by the current partner's organization id, whereas findAllBigAreas
		// passes a partner id to the same service method.
		List<Region> regions = regionService.getBigAreas(me.getCurrentPartner()
				.getOrganizationid());
		return regions;
	}

	@RequestMapping(value = "/findAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Region> findAreas(String parentAreaId, Model model) {
		List<Region> regions = null;
		if (StringUtils.isEmpty(parentAreaId)) {
			regions = new ArrayList<Region>();
		}
		// The children of parentAreaId are loaded from the region service with a null second
		// argument, and this call's result is what is returned.
		regions = regionService.getParentAreas(parentAreaId, null);
		return regions;
	}

	@RequestMapping(value = "/findAllAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Region> findAllAreas(String parentAreaId, Model model) {
		Employee me = getCurrentEmployee();
		// The parentAreaId parameter is not read; areas are always loaded for the current
		// partner's id.
		List<Region> regions = regionService.getAreas(me.getCurrentPartner()
				.getId());
		return regions;
	}

	@RequestMapping(value = "/findAllBigAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Region> findAllBigAreas(String partnerId, Model model) {
		Employee me = getCurrentEmployee();
		// Defaults to the current partner when partnerId is blank, and that value is passed as the
		// argument findPartnerAreas fills with an organization id.
		if (StringUtils.isEmpty(partnerId)) {
			partnerId = me.getCurrentPartner().getId();
		}
		return regionService.getBigAreas(partnerId);
	}

	@RequestMapping(value = "/findOrgPartners.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Partner> findOrgPartners(Model model) {
		Employee me = this.getCurrentEmployee();
		// Looks up partners by the current partner's organization id.
		List<Partner> list = partnerService.getOrgByPartner(me
				.getCurrentPartner().getOrganizationid());
		return list;
	}

	@RequestMapping(value = "/findpartnerStorage.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Storage> findpartnerStorage(
			@RequestParam(value = "applyerId", required = false) String applyerId,
			Model model) {
		// An empty applyerId yields an empty list instead of a query; otherwise the storages of
		// that applicant are returned.
		if (StringUtils.isEmpty(applyerId)) {
			return new ArrayList<Storage>();
		}
		return storageService.getList(applyerId);
	}

	@RequestMapping(value = "/findPosition.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Position> findPosition(String partnerId, Model model) {
		Employee me = this.getCurrentEmployee();
		// A blank partnerId falls back to the current partner before positions are loaded.
		if (StringUtils.isEmpty(partnerId)) {
			partnerId = me.getCurrentPartner().getId();
		}
		return positionService.getPositions(partnerId);
	}

	@RequestMapping(value = "/findPsqCreators.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Contact> findNoticeUsers(Model model, String creatorId) {
		Employee me = this.getCurrentEmployee();
		// Passes the whole current employee and the optional creatorId to the questionnaire
		// service, which applies any scoping.
		List<Contact> list = questionnaireService.findPsqCreator(me, creatorId);
		return list;
	}

	@RequestMapping(value = "/findPsqNames.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Questionnaire> findPsqNames(Model model, String belongsId) {
		Employee me = this.getCurrentEmployee();
		// Same pattern as findNoticeUsers: the current employee plus an optional belongsId.
		List<Questionnaire> list = questionnaireService.findPsqNames(me,
				belongsId);
		return list;
	}

	@RequestMapping(value = "/findProductCategorys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ProductCategory> findProductCategorys(
			@RequestParam(value = "type", required = false, defaultValue = "parent") String type,
			String pid, Model model) {
		List<ProductCategory> productCategorys = new ArrayList<ProductCategory>();
		// A null category cache yields an empty list.
		if (Cache.getProductCategorys() == null) {
			return productCategorys;
		}
		// type only matters in this check: "sub" without pid returns nothing, while any other type
		// with no pid lists the root categories.
		if ("sub".equals(type) && StringUtils.isEmpty(pid)) {
			return productCategorys;
		}
		// Scans every cached category on each call; the result order follows the cache map's key
		// iteration order.
		for (String key : Cache.getProductCategorys().keySet()) {
			ProductCategory pc = Cache.getProductCategorys().get(key);
			// Without pid, categories with an empty pid are roots and are collected; with pid,
			// only its direct children are collected, e.g. pid "A" keeps categories whose pid is
			// "A" whatever type says.
			if (StringUtils.isEmpty(pid)) {
				if (StringUtils.isEmpty(pc.getPid())) {
					productCategorys.add(pc);
				}
			} else {
				if (pid.equals(pc.getPid())) {
					productCategorys.add(pc);
				}
			}
		}
		return productCategorys;
	}

	/**
	 * Name/value pair returned by findStates; as a non-static inner class each instance holds a
	 * reference to the enclosing controller.
	 */
	class State {
		private String name;
		private String value;

		public State(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	@RequestMapping(value = "/findEmployees.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PartnerContact> findEmployees(Model model, String areaId) {
		Employee me = getCurrentEmployee();
		// Employees are looked up by the optional areaId within the current partner.
		List<PartnerContact> list = noticeService.getEmployees(areaId, me
				.getCurrentPartner().getId());
		return list;
	}

	@RequestMapping(value = "/findCampaignAccountlistV.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<CampaignlistV> findCampaignlistVs(Model model) {
		return null;
	}

	@RequestMapping(value = "/findExpApplys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ExpApply> findExpApplys(String applyerId) {
		List<ExpApply> types = new ArrayList<ExpApply>();
		// Loads every entry through getList(null) and filters in memory: a blank applyerId keeps
		// them all, otherwise only entries whose applyerId matches.
		for (ExpApply apply : expBalanceService.getList(null)) {
			if (StringUtils.isEmpty(applyerId) || applyerId.equals(apply.getApplyerId())) {
				types.add(apply);
			}
		}
		return types;
	}

	@RequestMapping(value = "/esbComment.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<DictionaryItem> esbComment(
			@RequestParam(value = "typecode", required = false) String typecode,
			String type, String actTypes, String property, Model model) {
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		// Only typecode "comment" builds the cache key from type and actTypes; any other typecode
		// is used directly as the ActivityCache key.
		if ("comment".equals(typecode)) {
			// actTypes is appended unless it is blank or "2", e.g. type "act" with actTypes "3"
			// gives key "ACT3", while actTypes "2" gives "ACT".
			if (StringUtils.isNotEmpty(actTypes) && !"2".equals(actTypes)) {
				type += actTypes;
			}

			type = type.toUpperCase();
			list = com.garlalin.crm.util.esb.ActivityCache.getItems(type);

			// The property filter applies only when the final key is "TYPE", e.g. type "type" with
			// no actTypes; it then keeps items whose name equals property.
			if (StringUtils.isNotEmpty(property) && "TYPE".equals(type)) {
				List<DictionaryItem> list2 = new ArrayList<DictionaryItem>();
				for (DictionaryItem dictionaryItem : list) {
					if (property.equals(dictionaryItem.getName())) {
						list2.add(dictionaryItem);
					}
				}
				return list2;
			}
		} else {
			list = com.garlalin.crm.util.esb.ActivityCache.getItems(typecode);
		}
		return list;
	}

	@RequestMapping(value = "/findProductSubType.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ProductType> findProductSubType(String productType, Model model) {
		// Returns the service's subtypes for the given productType.
		return productTypeService.findProductSubType(productType);
	}

	@RequestMapping(value = "/findShoppes.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ProductUtil> findShoppes(
			@RequestParam(value = "typecode", required = false) String typecode,
			ProductCondition con, Model model) {
		Employee me = getCurrentEmployee();
		con.setEm(me);
		// The applicant and supplier ids come from the current partner, overriding any values
		// bound from the request.
		con.setApplyId(me.getCurrentPartner().getId());
		con.setSupplierId(me.getCurrentPartner().getOrganizationid());

		// The customer record for this supplier and applicant pair supplies the isStockShow flag
		// passed to the product query.
		Customer customer = clientService.getCustomer(con.getSupplierId(),
				con.getApplyId());
		List<Product> products = productService.getShoppesProducts(con,
				customer.getIsStockShow(), true, null);
		List<ProductUtil> list = new ArrayList<ProductUtil>();
		ProductUtil pu = null;
		// Copies each product into a ProductUtil as findProducts does; here a failed copy prints
		// its stack trace and that product is not added.
		for (Product ps : products) {
			pu = new ProductUtil();
			try {
				org.apache.commons.beanutils.BeanUtils.copyProperties(pu, ps);
				list.add(pu);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@RequestMapping(value = "/findFreeMaterielProduct.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Product> findFreeMaterielProduct(
			@RequestParam(value = "typecode", required = false) String typecode,
			String type, String property, Model model) {
		List<Product> list = new ArrayList<Product>();
		// Only typecode "freeMateriel" loads products; any other value returns an empty list, and
		// type and property are not read.
		if ("freeMateriel".equals(typecode)) {
			list = productService.findMaterielProduct();
		}
		return list;
	}

	@RequestMapping(value = "/expParams.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<CommonCondition> expParams(String type, String typecode,
			Model model) {
		List<ParameterItem> list = Cache.getParameterList(typecode);

		List<CommonCondition> listCom = new ArrayList<CommonCondition>();

		// Maps each cached parameter to a CommonCondition whose name is the parameter's
		// description and whose val is its comments.
		for (ParameterItem parameterItem : list) {
			CommonCondition com1 = new CommonCondition();
			com1.setName(parameterItem.getDescription());
			com1.setVal(parameterItem.getComments());
			listCom.add(com1);
		}

		return listCom;
	}

	@RequestMapping(value = "/getParams.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ParameterItem> getParams(String type, String typecode,
			Model model) {
		// Returns the cached parameter list for typecode; the type parameter is not read.
		List<ParameterItem> list = Cache.getParameterList(typecode);
		return list;
	}

	@RequestMapping(value = "/organizations.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ParameterItem> organizations(Model model) {
		// Fixed cache key, so this is getParams with typecode "organizationType".
		List<ParameterItem> list = Cache
				.getParameterList("organizationType");
		return list;
	}

	@RequestMapping(value = "/property.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ParameterItem> property(Model model) {
		// Fixed cache key, so this is getParams with typecode "PREDICT_PRODUCT_PROPERTY".
		List<ParameterItem> list = Cache
				.getParameterList("PREDICT_PRODUCT_PROPERTY");
		return list;
	}

	@RequestMapping(value = "/type.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ParameterItem> type(Model model) {
		// Fixed cache key, so this is getParams with typecode "PREDICT_PRODUCT_PARTNER_TYPE".
		List<ParameterItem> list = Cache
				.getParameterList("PREDICT_PRODUCT_PARTNER_TYPE");
		return list;
	}

	@RequestMapping(value = "/findUsers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<PartnerContact> findUsers(Model model) {
		// A fresh condition is built rather than bound from the request, so only the current
		// partner's organization id filters the users.
		AccountBindingCondition con = new AccountBindingCondition();
		Employee e = this.getCurrentEmployee();
		con.setOrgId(e.getCurrentPartner().getOrganizationid());
		return accountBindingService.findUserList(con);
	}

	@RequestMapping(value = "/getOaDepartments.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<OaDepartment> getOaDepartments(OaDepartment con) {

		// The name field of the bound condition gets the same ISO-8859-1 to UTF-8 re-decoding as
		// the other name filters before the query; this mapping also accepts POST.
		try {
			if (StringUtils.isNotEmpty(con.getName())) {
				con.setName(new String(con.getName().getBytes("iso8859-1"),
						"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return oaDepartmentService.getOaDepartments(con);
	}

	@RequestMapping(value = "/getPersonOrgs.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<ChannelRegionV> getPersonOrgs(ChannelRegionV con) {
		// Maps the level names to the codes the service expects: "channel" to "1", "bigRegion" to
		// "2", "region" to "3"; any other value, null included, passes through unchanged.
		if ("channel".equals(con.getLev())) {
			con.setLev("1");
		} else if ("bigRegion".equals(con.getLev())) {
			con.setLev("2");
		} else if ("region".equals(con.getLev())) {
			con.setLev("3");
		}
		return personOrgService.getChannelRegion(getCurrentEmployee().getId(),
				con);
	}

	@RequestMapping(value = "/findCustomerByPersonOrgs.do", method = { RequestMethod.GET }, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public List<Customer> findCustomerByPersonOrgs(ChannelRegionV con) {

		// Re-decodes the name filter as in getOaDepartments before the current employee's id and
		// the condition are passed to the service.
		try {
			if (StringUtils.isNotEmpty(con.getName())) {
				con.setName(new String(con.getName().getBytes("iso8859-1"),
						"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return personOrgService.findCustomerByPersonOrgs(getCurrentEmployee()
				.getId(), con);// 使用职务关联关系查询
	}

}
