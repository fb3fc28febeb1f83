/*
 * Serves read-only GET endpoints under /enum that return JSON or XML lists for dropdowns and
 * pickers: dictionary items, dispositions, partners, customers, products, storages, regions,
 * positions, questionnaires and activity options. Data comes from two sources: static lookups on
 * Cache and ActivityCache, and injected services queried with ids taken from the request. Most
 * handlers fall back to the logged-in employee's current partner, obtained through
 * getCurrentEmployee() from BaseController, when a partner or organization id is missing or blank.
 * Several handlers then filter, reshape or extend the fetched list in memory before returning it,
 * so the response is not always the raw service result.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.accountRelevance.AccountRelevanceCondition;
import com.garlalin.crm.accountRelevance.AccountRelevanceService;
import com.garlalin.crm.allot.ProductUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.CustomerMatchPerson;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.Questionnaire;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.expapply.ExpService;
import com.garlalin.crm.expbalance.ExpBalanceService;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.position.PositionService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.productManage.ProductType;
import com.garlalin.crm.productManage.ProductTypeService;
import com.garlalin.crm.questionnaire.QuestionnaireService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.reply.ReplyService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.util.esb.ActivityCache;
import com.garlalin.crm.view.CampaignlistV;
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
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/enum")
public class EnumController extends BaseController {

	/**
	 * Supplies the contact list by partner id and the matched persons by organization id.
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
	AccountRelevanceService accountRelevanceService;
	/**
	 * 查询数据字典项
	 */
	@RequestMapping(value = "/find.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<DictionaryItem> findGoods(
			@RequestParam(value = "typecode", required = false) String typecode,
			Model model) {
		
		// Returns the cached list for typecode unchanged. typecode is optional, so it may reach
		// Cache.getItems as null.
		List<DictionaryItem> list= Cache.getItems(typecode);
		return list;
	}
	
	/**
	 * 找出事件性质的数据字典项
	 */
	@RequestMapping(value = "/findDisValid.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Disposition> findDipositionsValid(
			@RequestParam(value = "typecode", required = false) String typecode,String orgId,
			Model model) {
		// orgId has no annotation, so Spring binds it from the request parameter of the same name.
		// Each cached disposition is kept only when its orderBy value equals orgId.
		List<Disposition> listtemp= Cache.getDispositionValid(typecode);
		List<Disposition> list = new ArrayList<Disposition>();
		for (Disposition dp : listtemp) {
			// orgId is the receiver of equals, so a disposition with a null orderBy simply fails
			// the match.
			if(orgId.equals(dp.getOrderBy())){
				list.add(dp);
			}
		}
		return list;
	}
	
	/**
	 * 找出事件性质的数据字典项,包括无效的
	 */
	@RequestMapping(value = "/findDisAll.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Disposition> findDipositionsAll(
			@RequestParam(value = "typecode", required = false) String typecode,String orgId,
			Model model) {
		// Applies the same orderBy filter as findDipositionsValid. Only the cache source differs,
		// so disabled dispositions can appear in this result.
		List<Disposition> listtemp= Cache.getDispositionAll(typecode);
		List<Disposition> list = new ArrayList<Disposition>();
		for (Disposition dp : listtemp) {
			if(orgId.equals(dp.getOrderBy())){
				list.add(dp);
			}
		}
		return list;
	}
	
	/**
	 * 返利方式的数据字典项
	 */
	@RequestMapping(value = "/findRebateMV.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<DictionaryItem> findRebateModeValid(
			@RequestParam(value = "typecode", required = false) String typecode,String orgId,
			Model model) {
		List<DictionaryItem> temp= Cache.getItems(typecode);
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		for (DictionaryItem item : temp) {
			// Both conditions must hold. For example, an item whose businessId equals orgId but
			// whose low value is "0" is dropped.
			if(orgId.equals(item.getBusinessId()) && "1".equals(item.getLow())){
				list.add(item);
			}
		}
		return list;
	}
	/**
	 * 返利方式的数据字典,包括无效的
	 */
	@RequestMapping(value = "/findRebateMA.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<DictionaryItem> findRebateModeAll(
			@RequestParam(value = "typecode", required = false) String typecode,String orgId,
			Model model) {
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		// Uses the same two-part filter as findRebateModeValid before the extra entry is added.
		List<DictionaryItem> temp= Cache.getItems(typecode);
		for(DictionaryItem item:temp){
			if(orgId.equals(item.getBusinessId()) && "1".equals(item.getLow())){
				list.add(item);
			}
		}
		// A synthetic item is appended after filtering, so the list is never empty and this item
		// is always last. Only its name and val are set, and every other field keeps its default.
		DictionaryItem it = new DictionaryItem();
		it.setName("othertype");
		it.setVal("历史");
		list.add(it);
		return list;
	}
	
	/**
	 * 找到分销符合条件的数据字典项
	 */
	@RequestMapping(value = "/saleDtt.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<DictionaryItem> findDistribution(
			@RequestParam(value = "typecode", required = false) String typecode,String orgId,
			Model model) {
		List<DictionaryItem> listtem= Cache.getItems(typecode);
		List<DictionaryItem>  list = new ArrayList<DictionaryItem>();
		for(DictionaryItem item:listtem){
			// Filters on businessId alone. Unlike the rebate lookups, there is no check on the low
			// value.
			if(orgId.equals(item.getBusinessId())){
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 查询我的联系人
	 */
	@RequestMapping(value = "/findContacts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<PartnerContact> findEmployees(String partnerId,Model model) {
		// A blank partnerId falls back to the current partner's id, so a caller can omit the
		// parameter to get its own contacts.
		if(StringUtils.isEmpty(partnerId)){
			Employee me = getCurrentEmployee();
			partnerId = me.getCurrentPartner().getId();
		}
		List<PartnerContact> employees = service.find(partnerId);
		return employees;
	}

	/**
	 * 查新的服务中心联系人
	 */
	@RequestMapping(value = "/findNewPersons.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<CustomerMatchPerson> findNewPersons(String orgId,Model model) {
		// The fallback here uses the current partner's organization id rather than its partner id,
		// because the service is keyed by organization.
		if(StringUtils.isEmpty(orgId)){
			Employee me = getCurrentEmployee();
			orgId = me.getCurrentPartner().getOrganizationid();
		}
		List<CustomerMatchPerson> list = service.findEmployeeMatchCustomer(orgId);
		return list;
	}

	/**
	 * 查询货币类型
	 */
	@RequestMapping(value = "/findCurrencyType.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<CurrencyType> findCurrencyTypes(Model model) {
		List<CurrencyType> types = currencyTypeService
				.find();

		return types;
	}
	/**
	 * 查这个合作伙伴下的子品牌供应商
	 */
	@RequestMapping(value = "/findSuppliers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody List<Partner> findSuppliers(Model model) {
		return suplierService.find();
	}
	/**
	 * 查询我的仓库
	 */
	@RequestMapping(value = "/findStorages.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Storage> findStorages(Model model) {
		// Always uses the current employee's partner id, so no request parameter can select
		// another partner's storages.
		return this.storageService.getList(this.getCurrentEmployee().getCurrentPartner().getId());
	}

	/**
	 * 查询我的经销商
	 */
	@RequestMapping(value = "/partners.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<PartnerShop> partners(Model model) {
		return this.clientService.getPartner(this.getCurrentEmployee()
				.getCurrentPartner().getId());
	}

	/**
	 * 改变状态
	 */
	@RequestMapping(value = "/findStates.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<State> findStates(Model model) {
		// Builds the state list in two parts: the first entry has an empty value, and the rest
		// follow the declaration order of TCBJEnum.AuditState.values().
		List<State> ass =new ArrayList();
		ass.add(new State("全部",""));
			for (TCBJEnum.AuditState as : TCBJEnum.AuditState.values()) {
				// Any enum constant whose value matches one of these three strings is left out.
				// All other constants are listed with their own name and value.
				if(as.getValue().equals("1") || as.getValue().equals("1-0") || as.getValue().equals("9")){//这几个状态不列出
					continue;
				}
				ass.add(new State(as.getName(),as.getValue()));
			}
		return ass;
	}
	/**
	 *找出供应商,排除经销商
	 */
	@RequestMapping(value = "/findNotmypartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Partner> findNotmypartner(Model model) {
		Employee me = getCurrentEmployee();
		// Passes the current partner id together with the constant "2" as the second argument to
		// findNotOneself.
		List<Partner> list = this.clientService.findNotOneself(me.getCurrentPartner().getId(),"2");
		return list;
	}
	/**
	 * 简单查询经销商
	 */
	@RequestMapping(value = "/findApplyers.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Customer> findApplyers(@RequestParam(value = "applyerId", required = false) String applyerId,
			@RequestParam(value = "applyerName", required = false) String applyerName,String areaId,
			HttpServletRequest request, Model model) {
		List<Customer> list = new ArrayList<Customer>();
		try {
			// Reinterprets the parameter's characters as ISO-8859-1 bytes and decodes those bytes
			// as UTF-8. This recovers text that was decoded with the wrong charset, for example a
			// Chinese character that arrived as three Latin-1 characters. A blank name is left as
			// it is.
			if(StringUtils.isNotEmpty(applyerName)){
					applyerName = new String(applyerName.getBytes("iso8859-1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Without an applyerId, the search is scoped by the current partner and the employee's own
		// id. With an applyerId, that id scopes the search directly. Both branches pass the name
		// and areaId through.
		if(StringUtils.isEmpty(applyerId)){
			Employee me = getCurrentEmployee();
			list = this.clientService.findRegionApplys(me.getCurrentPartner().getId(),me.getId(), applyerName,areaId);
		}else{
			list = this.clientService.findPartnerApplys(applyerId, applyerName,areaId);
		}
		return list;
	}
	/**
	 * 备案查经销商,增加了大区总
	 */
	@RequestMapping(value = "/findApplyers2.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Customer> findApplyers2(@RequestParam(value = "applyerId", required = false) String applyerId,
			@RequestParam(value = "applyerName", required = false) String applyerName,String areaId,
			HttpServletRequest request, Model model) {
		List<Customer> list = new ArrayList<Customer>();
		try {
			if(StringUtils.isNotEmpty(applyerName)){
					applyerName = new String(applyerName.getBytes("iso8859-1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(StringUtils.isEmpty(applyerId)){
			Employee me = getCurrentEmployee();
			// Differs from findApplyers only in this call: findRegionApplys2 replaces
			// findRegionApplys when no applyerId is given.
			list = this.clientService.findRegionApplys2(me.getCurrentPartner().getId(),me.getId(), applyerName,areaId);
		}else{
			list = this.clientService.findPartnerApplys(applyerId, applyerName,areaId);
		}
		//渠道类型也要添加进去
		List<Disposition> dispositions = Cache.getDispositionValid("channelType");
		for (Disposition dis : dispositions) {
			Customer customer = new Customer();
			customer.setApplyerId(dis.getDisposition());
			customer.setApplyerCode(dis.getDisposition());
			customer.setApplyerName(dis.getVal());
			list.add(customer);
		}
		return list;
	}
	
	/**
	 * 计划管理里搜索客户时用
	 */
	@RequestMapping(value = "/findCustomersWithSel.do", method = RequestMethod.GET)
	public @ResponseBody
	List<Customer> findCustomers(HttpServletRequest request, Model model){
		Employee me = getCurrentEmployee();
		// Null name and area arguments fetch every applyer of the current partner.
		List<Customer> list = this.clientService.findPartnerApplys(me.getCurrentPartner().getId(), null, null);
		Customer c = new Customer();
		c.setId(me.getCurrentPartner().getId());
		c.setApplyerName(me.getCurrentPartner().getName());
		c.setApplyerId(me.getCurrentPartner().getId());
		// The current partner itself is inserted at index 0, so it is always the first choice. Its
		// id doubles as both id and applyerId.
		list.add(0, c);
		return list;
	}
	/**
	 * 查供应商
	 */
	@RequestMapping(value = "/findSupplieres.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Partner> findSupplieres(String id, Model model) {
		List<Partner> list = null;
		// A blank id means the suppliers of the current partner. Otherwise the given partner's
		// suppliers are returned.
		if(StringUtils.isEmpty(id)){
			Employee me = getCurrentEmployee();
			list = this.clientService.getSuppliers(me.getCurrentPartner().getId());
		}else{
			list = this.clientService.getSuppliers(id);
		}
		return list;
	}
	
	
	/**
	 * 查合作伙伴的能力情况列表
	 */
	@RequestMapping(value = "/findPartnerAbilitys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Ability> findPartnerAbilitys(@RequestParam(value = "year", required = false) Integer year) {
		Employee me = getCurrentEmployee();
			// year is optional and is forwarded as null when absent, together with the current
			// partner id.
			List<Ability> list =this.abilityService.getAbilitys(me.getCurrentPartner().getId(), year);
		return list;
	}
	/**
	 * 查产品
	 */
	@RequestMapping(value = "/findProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<ProductUtil> findProducts( ProductCondition con,Model model) {
		Employee me = getCurrentEmployee();
		// Attaches the current employee to the bound condition before querying, so getProducts
		// receives the caller's context on the condition.
		con.setEm(me);
		List<Product> products = productService.getProducts(con);
		List<ProductUtil> list = new ArrayList<ProductUtil>();
		ProductUtil pu =null;
		for(Product ps : products){
			pu = new ProductUtil();
			try {
				// BeanUtils.copyProperties takes the destination first. Properties whose names
				// match are copied from the Product into the new ProductUtil. When copying throws,
				// that product is left out and the remaining products are still returned.
				BeanUtils.copyProperties(pu, ps);
				list.add(pu);
			} catch (Exception e) {
				//复制失败的产品不返回
			}
		}
		return list;
	}

	/**
	 * 查经销商产品，或合作伙伴自己的
	 */
	@RequestMapping(value = "/findPartnerProducts.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Product> findPartnerProducts(@RequestParam(value = "applyerId", required = false) String applyerId,
			ProductCondition con, 
			@RequestParam(value = "tableId", required = false) String tableId, 
			@RequestParam(value = "areaIs", required = false) String areaIs, //产品是否区域专属,要传1过来
			Model model) {
		// When areaIs is "1", applyerId and tableId are ignored. The result is whatever
		// getProducts returns for the condition carrying the current employee, as a plain Product
		// list.
		if("1".equals(areaIs)){ //如果是区域专属下单,要取出这个员工权限下所有的产品才行
			Employee me = getCurrentEmployee();
			con.setEm(me);
			List<Product> list = productService.getProducts(con);
			return list;
		}
		// Outside the areaIs path, a missing applyerId yields an empty list and no product query
		// runs.
		if(StringUtils.isEmpty(applyerId)){
			return new ArrayList<Product>();
		}
		Employee e = getCurrentEmployee();
        // Each row is an array whose element 0 is a Product and whose element 1 is a
        // PartnerProduct. The casts below depend on that shape.
        List<Object[]> products = productService.getPartnerProducts(applyerId);
        // With tableId "1", the result of getPartnerProductsNew replaces the list fetched just
        // above.
        if("1".equals(tableId)){
        	products=productService.getPartnerProductsNew(applyerId);
        }
        // Loads the current partner's own product rows to build a product id to divideQuantity
        // map. If a product id repeats, the later row wins.
        List<Object[]> products2 = productService.getPartnerProducts(e.getCurrentPartner().getId());
        Map<String, Double> map = new HashMap<String, Double>();
      //得到合作伙伴自己的产品列表,并把最小除数转存到map中
        for (Object[] objects : products2) {
			map.put(((Product)objects[0]).getId(), ((PartnerProduct)objects[1]).getDivideQuantity());
		}
        List<Product> list = new ArrayList<Product>();
        for (Object[] ps : products) {
			Product p = (Product)ps[0];
			// Only when the current partner has a parent partner id is minUnit overwritten with
			// the mapped divideQuantity. For example, if the applyer carries P1 and P2 and the own
			// rows map P1 to 6.0, then P1 gets 6.0 and P2 gets null, because map.get returns null
			// for a missing key.
			if(StringUtils.isNotNull(e.getCurrentPartner().getParPartnerId())){
				p.setMinUnit(map.get(p.getId()));//这里把直接用作最小除数
			}
			list.add(p);
		}
		return list;
	}
	
	/**
	 * 查自建的所有产品
	 */
	@RequestMapping(value = "/findByPartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Product> findByPartner( Model model) {
		Employee e = getCurrentEmployee();
		// The partner's isOrg flag decides the query: the TCBJ variant receives the whole current
		// partner object, and the other variant receives only its id.
		boolean isOrg = partnerService.getSimplePartner(e.getCurrentPartner().getId()).isOrg();
		if(isOrg){
			List<Product> pcs = productService.getByPartnerIdTCBJ(e.getCurrentPartner());
			return pcs;
		}else{
			List<Product> pcs = productService.getByPartnerId(e.getCurrentPartner().getId());
			return pcs;
		}
	}
	
	/**
	 * 批次管理中,查询非赠品
	 */
	@RequestMapping(value = "/notgift.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Product> notgift( Model model) {
		Employee e = getCurrentEmployee();
		// Uses the same isOrg branching as findByPartner, but against the non-gift product
		// queries.
		boolean isOrg = partnerService.getSimplePartner(e.getCurrentPartner().getId()).isOrg();
		if(isOrg){
			List<Product> pcs = productService.getNotGiftTCBJ(e.getCurrentPartner());
			return pcs;
		}else{
		List<Product> pcs = productService.getNotGift(e.getCurrentPartner().getId());
		return pcs;
		}
	}
	/**
	 * 找单据收件人
	 */
	@RequestMapping(value = "/findRecipient.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Partner> findRecipient( Model model) {
		Employee me = getCurrentEmployee();
		// Makes the same supplier lookup that findSupplieres makes when no id is given.
		List<Partner> list = this.clientService.getSuppliers(me.getCurrentPartner().getId());

		return list;
	}
	
	
	/**
	 * 查组织下的所有合作伙伴,并加上当前合作伙伴
	 */
	@RequestMapping(value = "/findSubPartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Partner> findSubPartner( Model model) {
		Employee me = getCurrentEmployee();
		// The organization's partners come first. The current partner is appended last as a new
		// Partner with only id and name set, unlike findCustomers, which inserts at the front.
		List<Partner> list = this.personnelService.getOrgPartners(me.getCurrentPartner().getOrganizationid()); 
		Partner partner = new Partner();
		String value = me.getCurrentPartner().getOrganizationid();
		partner.setId(me.getCurrentPartner().getId());
		partner.setName(me.getCurrentPartner().getName());
		list.add(partner);
		return list;
	}
	
	/**
	 * 查组织内所有得业务代表
	 */
	@RequestMapping(value = "/findOrgSalesman.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<PartnerContact> findOrgSalesman( Model model) {
		Employee me = getCurrentEmployee();
		// Looks up contacts by the current partner's organization id, not by partner id.
		List<PartnerContact> list = this.personnelService.getByOrgId(me.getCurrentPartner().getOrganizationid());
		
		return list;
	}
	
	/**
	 * 查询具备得返利模式或经营渠道类型
	 */
	@RequestMapping(value = "/findSaleChannelTypes.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<ChannelType> findSaleChannelTypes(String partnerId,Model model) {
		// A blank partnerId falls back to the current partner's id.
		if(StringUtils.isEmpty(partnerId)){
			Employee me = getCurrentEmployee();
			partnerId = me.getCurrentPartner().getId();
			
		}
		return channelTypeService.getChannelTypes(partnerId);
	}
	
	/**
	 * 查询合作伙伴的所有大区
	 */
	@RequestMapping(value = "/findPartnerAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Region> findPartnerAreas() {
		Employee me = getCurrentEmployee();
		// Passes the current partner's organization id to getBigAreas, whereas findAllBigAreas
		// passes a partner id to the same method.
		List<Region> regions = this.regionService.getBigAreas(me.getCurrentPartner().getOrganizationid());
		return regions;
		
	}
	
	/**
	 * 查询子区域
	 */
	@RequestMapping(value = "/findAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Region> findAreas(String parentAreaId,Model model) {
		List<Region> regions = null;
		if(StringUtils.isEmpty(parentAreaId)){
			regions = new ArrayList<Region>();
		}
		 // The second argument to getParentAreas is always null here.
		 regions = this.regionService.getParentAreas(parentAreaId,null);
		return regions;
		
	}
	/**
	 * 查询所有子区域
	 */
	@RequestMapping(value = "/findAllAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Region> findAllAreas(String parentAreaId,Model model) {
		Employee me = getCurrentEmployee();
		// The areas are looked up by the current partner's id.
		List<Region> regions = this.regionService.getAreas(me.getCurrentPartner().getId());
		return regions;
		
	}
	
	/**
	 * 查询这个合作伙伴底下的所有大区
	 */
	@RequestMapping(value = "/findAllBigAreas.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Region> findAllBigAreas(String partnerId,Model model) {
		Employee me = getCurrentEmployee();
		// A blank partnerId falls back to the current partner's id before the large areas are
		// fetched.
		if(StringUtils.isEmpty(partnerId)){
			partnerId = me.getCurrentPartner().getId();
		}
		List<Region> regions = this.regionService.getBigAreas(partnerId);
		return regions;
		
		
	}
	
	/**
	 * 找出这个组织底下的所有合作伙伴,用于内部订单的  供应商
	 */
	@RequestMapping(value = "/findOrgPartners.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Partner>  findOrgPartners( Model model) {
		Employee me = getCurrentEmployee();
		// The organization id of the current partner selects the partners, which serve as
		// suppliers for internal orders.
		List<Partner> list = this.partnerService.getOrgByPartner(me.getCurrentPartner().getOrganizationid()); 
		
		return list;
	}
	
	/**
	 * 经销商的仓库
	 */
	@RequestMapping(value = "/findpartnerStorage.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Storage> findpartnerStorage(@RequestParam(value = "applyerId", required = false) String applyerId,
			Model model) {
		// A blank applyerId returns an empty list instead of querying storages.
		if(StringUtils.isEmpty(applyerId)){
			return new ArrayList<Storage>();
		}
		return this.storageService.getList(applyerId);
	}
	
	/**
	 * 找出这个合作伙伴所有的职位
	 */
	@RequestMapping(value = "/findPosition.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Position>  findPosition(String partnerId,Model model) {
		Employee me = getCurrentEmployee();
		// A blank partnerId falls back to the current partner's id.
		if(StringUtils.isEmpty(partnerId)){
			partnerId = me.getCurrentPartner().getId();
		}
		return positionService.getPositions(partnerId);
	}
	
	
	/**
	 * 找PSQ创建者
	 */
	@RequestMapping(value = "/findPsqCreators.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Contact> findNoticeUsers(Model model,String creatorId) {
		Employee me = getCurrentEmployee();
		// Passes the whole current employee together with the optional creatorId, which Spring
		// binds as null when it is absent.
		List<Contact> list = questionnaireService.findPsqCreator(me,creatorId);
		return list;
	}
	/**
	 * 查询问卷名
	 */
	@RequestMapping(value = "/findPsqNames.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Questionnaire> findPsqNames(Model model,String belongsId) {
		 Employee me = getCurrentEmployee();
		 // Passes the whole current employee together with the optional belongsId.
		 List<Questionnaire> list = this.questionnaireService.findPsqNames(me,belongsId);
		
		return list;
	}
	
	/**
	 * 查产品大类
	 */
	@RequestMapping(value = "/findProductCategorys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<ProductCategory> findProductCategorys(@RequestParam(value = "type", required = false ,defaultValue = "parent") String type,
			String pid, Model model) {
		List<ProductCategory> productCategorys = new ArrayList<ProductCategory>();
		// If the category map in Cache is null, an empty list is returned.
		if(Cache.getProductCategorys()==null) return productCategorys;
		// type defaults to "parent". When type is "sub" and pid is blank, the result is empty
		// rather than the top-level categories.
		if("sub".equals(type) && StringUtils.isEmpty(pid)){
			return productCategorys;
		}
		// Result order follows the key iteration order of the cached map. A blank pid selects
		// categories that have no pid of their own. Otherwise only the direct children are
		// returned. For example, pid "A" returns every category whose pid equals "A".
		for(String key : Cache.getProductCategorys().keySet()){
			ProductCategory pc  = (ProductCategory) Cache.getProductCategorys().get(key);
			if(StringUtils.isEmpty(pid)){
				if(StringUtils.isEmpty(pc.getPid())){
					productCategorys.add(pc);
				}
			}else{
				if(pid.equals(pc.getPid())){
					productCategorys.add(pc);
				}
			}
		}
		
		
		return productCategorys;
	}

	/**
	 * A name and value pair returned by findStates, which is serialized through its getters.
	 */
	class State {

		/**
		 * Stores the display name and the value as given. findStates passes an empty string as the
		 * value of its first entry.
		 */
		public State(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

		private String name;

		private String value;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}

	}
	
	/**
	 * 查询通知推送人
	 */
	@RequestMapping(value = "/findEmployees.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<PartnerContact> findEmployees(Model model,String areaId) {
		Employee me = getCurrentEmployee();
		// Passes areaId, which may be null, together with the current partner id.
		List<PartnerContact> list = noticeService.getEmployees(areaId,me.getCurrentPartner().getId());
		return list;
	}
	
	/**
	 * 查询所有的活动名称
	 */
	@RequestMapping(value = "/findCampaignAccountlistV.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<CampaignlistV> findCampaignlistVs(Model model) {
		return null;
		
	}
	
	/**
	 * 查询费用申请
	 */
	@RequestMapping(value = "/findExpApplys.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<ExpApply> findExpApplys(String applyerId) {
		List<ExpApply> types = new ArrayList<ExpApply>();
		// Fetches the full list by passing null to getList and filters it here. A blank applyerId
		// keeps every apply, and otherwise only applies whose applyerId matches are kept.
		for (ExpApply apply : expBalanceService.getList(null)) {
			if (StringUtils.isEmpty(applyerId) || applyerId.equals(apply.getApplyerId())) {
				types.add(apply);
			}
		}
		
		return types;
	}
	/**
	 * 查询品牌下的通用下拉框
	 */
	@RequestMapping(value = "/esbComment.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<DictionaryItem> esbComment(@RequestParam(value = "typecode", required = false) String typecode,
			String type,String actTypes,String property,Model model) {
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		// When typecode is "comment", the cache key is built from type. actTypes is appended
		// unless it is blank or "2", and the result is upper-cased. For example, type "type" with
		// actTypes "1" gives key "TYPE1", while actTypes "2" gives "TYPE".
		if("comment".equals(typecode)){//创建活动
			if(StringUtils.isNotEmpty(actTypes) && !"2".equals(actTypes)){
				type +=  actTypes;
			}
			type = type.toUpperCase();
			list =ActivityCache.getItems(type);
			// The property filter applies only when the final key is exactly "TYPE", which means
			// actTypes was blank or "2". Only items whose name equals property are returned.
			if(StringUtils.isNotEmpty(property) && "TYPE".equals(type)){//传了property时只取名称匹配的选项
				List<DictionaryItem> list2 = new ArrayList<DictionaryItem>();
				for (DictionaryItem dictionaryItem : list) {
					if(property.equals(dictionaryItem.getName())){
						list2.add(dictionaryItem);
					}
				}
				return list2;
			}
		}else{	
			// Any other typecode is used directly as the ActivityCache key, and type, actTypes and
			// property are ignored.
			list =ActivityCache.getItems(typecode);
		}
		return list;
	}
	
	/**
	 * 查子产品类别
	 */
	@RequestMapping(value = "/findProductSubType.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<ProductType> findProductSubType(String productType,Model model) {
		// productType is passed to findProductSubType unchanged.
		return productTypeService.findProductSubType(productType);
	}
	
	/**
	 * 查询当前组织的用户列表
	 */
	@RequestMapping(value = "/findUserList.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<PartnerContact> findUserList(Model model) {
		AccountRelevanceCondition con = new AccountRelevanceCondition();
		Employee e = getCurrentEmployee();
		// The condition carries only the current partner's organization id, so the user list is
		// scoped to that organization.
		con.setOrgId(e.getCurrentPartner().getOrganizationid());
		return accountRelevanceService.findUserList(con);
	}
}
