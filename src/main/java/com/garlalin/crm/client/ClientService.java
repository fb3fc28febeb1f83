/*
 * Reads partner and customer records through BaseDao and assembles them for callers. Most methods
 * build an HQL string and a parallel argument list, appending each clause and its bound value in
 * the same order, then run a list find, a first-result find or a paged search. A Customer row
 * links a supplier (supplierId) to an applyer (applyerId), and many queries keep only rows whose
 * startdate/enddate window covers the current time. Region limits come from PersonnelService as
 * ready-made text placed inside IN lists. initPartnerShop builds the partner tree in memory,
 * getPartners walks it, and getPartner filters that walk against current customers; add and
 * updatePartner pass records to a new ClientSiebelService.
 */
package com.garlalin.crm.client;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.siebel.service.ClientSiebelService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.SessionUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring bean named clientService. Its only fields are the two injected collaborators, so nothing
 * is kept between calls.
 */
@Service("clientService")
@SuppressWarnings("unchecked")
public class ClientService {

	/**
	 * Runs every query and primary-key load in this class.
	 */
	@Autowired
	private BaseDao	baseDao;
	/**
	 * Supplies the region text, and in findRegionApplys also the partner id text, that is inserted
	 * straight into IN clauses.
	 */
	@Autowired
	private PersonnelService	personnelService;

	/**
	 * 根据ID获取合作客户
	 * @param id
	 * @return Customer
	 */
	public Customer get(String id){
		// Primary-key load of the Customer row by its own id. That id is the value
		// getPartnerRecord and getCustomerAddresses use as PartnerAddress.partnerId.
		return baseDao.get(Customer.class, id);
	}

	/**
	 * 获取下级合作伙伴（partner）
	 * @param partenrId
	 * @param status
	 * @return List<Partner>
	 */
	public List<Partner> findNotOneself(String partenrId, String status){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Partner where parentPartnerId =?");
		args.add(partenrId);
		// Each ? takes one value, so now() is added twice. In nvl, a null endDt is compared as the
		// database's current time.
		HQL.append(" and startDt <= ? and nvl(endDt,sysdate) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());
		// Newest children come first.
		HQL.append(" order by createDt desc ");
		List<Partner> partners = baseDao.findEntity(HQL.toString(), args.toArray(), Partner.class);
		return partners;
	}

	/**
	 * 递归获取当前合作伙伴下的各级合作伙伴，例：用户所属的合作伙伴，所属机构-树
	 * @param listPartners ：当前合作伙伴
	 * @param alist		:下级合作伙伴
	 */
	public void getPartners(PartnerShop listPartners, List<PartnerShop> alist) {
	       // Depth-first and pre-order: a child is added before its own descendants. For A -> {B
	       // -> {D}, C}, calling on A gives B, D, C. alist is only appended to, so callers pass a
	       // fresh list. listPartners and its child list must not be null.
	       for (PartnerShop partner : listPartners.getChildPartnerShop()) {
	          alist.add(partner);
	          if (partner.getChildPartnerShop() ==null)
	        	  return;
	          getPartners(partner,alist);
	       }
	    }

	/**
	 * 加载所属机构的树
	 */
	public Map<String, PartnerShop> initPartnerShop(){
		// First pass indexes every PartnerShop by id, and the second attaches each node to its
		// parent's child list. Because of this split, a parent that appears later in the result is
		// still found.
		Map<String, PartnerShop> partnerShopMap = new HashMap<String, PartnerShop>();
		List<PartnerShop> partnerShop = baseDao.findEntity("from PartnerShop", PartnerShop.class);
		for (PartnerShop p : partnerShop) {
			partnerShopMap.put(p.getId(), p);
		}
		Iterator<PartnerShop> it = partnerShopMap.values().iterator();
		while (it.hasNext()) {
			PartnerShop partner = it.next();
			// If parentPartnerId is null or names no loaded row, get returns null and the node
			// stays unattached. It can then be reached only through the map.
			PartnerShop parent = partnerShopMap.get(partner.getParentPartnerId());
			if (parent != null) {
				parent.getChildPartnerShop().add(partner);
			}
		}
		return partnerShopMap;
	}

	/**
	 * 获取当前用户所属的合作伙伴的合作伙伴
	 * @Comments 
	 * 	1、根据供应商的ID获取它的合作客户，并放入到List<Customer>中
	 *  2、根据供应商的ID获取所属机构-树(initPartnerShop())，并获取当前合作伙伴的下级合作伙伴(getPartners(PartnerShop li, List<PartnerShop> list))
	 *  3、从2中去掉1中已经存在的合作伙伴
	 * @param partenrId
	 * @return List<PartnerShop>
	 */
	public List<PartnerShop> getPartner(String partenrId){
		// These are the supplier's customers whose window covers now; their applyers are removed
		// from the tree result below.
		List<Customer> customers = findPartnerApplys(partenrId);
		Map<String, PartnerShop> partnerShops = initPartnerShop();
		// partenrId must be a PartnerShop id, because getPartners reads the children of the node
		// returned here.
		PartnerShop listPartners = partnerShops.get(partenrId);
		List<PartnerShop> alist= new ArrayList<PartnerShop>();
		this.getPartners(listPartners, alist);
		List<PartnerShop> list= new ArrayList<PartnerShop>();
		// Customers are keyed by applyerId so each descendant takes one lookup. With descendants
		// B, D, C and a current customer whose applyerId is D, the result is B, C, still in tree
		// order.
		Map<String, Customer> map = new HashMap<String, Customer>();
		for (Customer customer : customers) {
			map.put(customer.getApplyerId(), customer);
		}
		for (PartnerShop partner : alist) {
			if (map.get(partner.getId()) == null) {
				list.add(partner);
			}
		}
		return list;
	}

	/**
	 * 分页，获取合作客户列表(node节点维护)
	 * @param con		：查询条件
	 * @param pageno	：页码
	 * @return Page
	 */
	public Page findPartnerApplys(ClientCondition con, int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
		HQL.append("from Customer c where supplierId=?");
		args.add(con.getPartnerId());
		// When the area flag is set, a row matches if its big-area code or its area code is among
		// the user's regions. The region string goes into the query unchanged, so it must already
		// be a quoted, comma-separated list that is valid inside IN ( ).
		if(con.isArea()){
			HQL.append(" and (c.bigAreaCode in ( ");
			HQL.append(sb);
			HQL.append(") or c.areaCode in ( ");
			HQL.append(sb);
			HQL.append(" ))");
		}
		// Each optional filter appends its clause and pushes its value in the same step, which
		// keeps placeholders and args aligned. Name and code filters use contains-matching on the
		// trimmed input.
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append(" and applyerName like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if(StringUtils.isNotEmpty(con.getAreaId())){
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaId());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getApplyerCode())){
			HQL.append(" and applyerCode like ?");
			args.add("%" + con.getApplyerCode().trim() + "%");
		}
		// Both creation-date bounds are inclusive.
		if(con.getCreateDtS() != null){
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE() != null){
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		HQL.append(" order by bigAreaCode,areaCode ");
		// Page size is the fixed Constant.DEFAULT_ROWS, and pageno goes to BaseDao.search
		// unchanged.
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**
	 * 分页，获取有效期内的合作客户列表(node节点维护)
	 * @param con		：查询条件
	 * @param pageno	：页码
	 * @return Page
	 */
	public Page findPartnerApplysValid(ClientCondition con, int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
		HQL.append("from Customer c where supplierId=?");
		args.add(con.getPartnerId());
		// Unlike findPartnerApplys, this region restriction is applied with no flag check.
		HQL.append(" and (c.bigAreaCode in ( ");
		HQL.append(sb);
		HQL.append(") or c.areaCode in ( ");
		HQL.append(sb);
		HQL.append(" ))");
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append(" and applyerName like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if(StringUtils.isNotEmpty(con.getAreaId())){
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaId());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getApplyerCode())){
			HQL.append(" and applyerCode like ?");
			args.add("%" + con.getApplyerCode().trim() + "%");
		}
		if(con.getCreateDtS() != null){
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE() != null){
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		// Validity window: DateUtils.getEndTime() stands in for a null enddate, so rows with no
		// end date are compared as ending at that time. Values bind in placeholder order: now, end
		// time, now.
		HQL.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		// Results are sorted by applyer code here, not by area.
		HQL.append(" order by applyerCode ");
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**
	 * 根据条件，分页获取当前用户所属合作伙伴下尚未由该用户负责的合作客户列表
	 * @param con	 ：查询条件
	 * @param pageno ：页码
	 * @return Page
	 */
	public Page findPartnerApplyers(ClientCondition con, int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Customer c where c.supplierId=?");
		args.add(con.getPartnerId());
		// The subquery's ? is the second placeholder, so the user id is added right after the
		// partner id.
		HQL.append(" and c.applyerId not in(select s.applyerId from ContactPartner s where s.userId = ? ) ");//排除用户已经负责的合作客户
		args.add(con.getUserId());
		if(StringUtils.isNotEmpty(con.getName())){
			// One search text is matched against both name and code, so the same pattern is bound
			// twice.
			HQL.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add("%" + con.getName().trim() + "%");
			args.add("%" + con.getName().trim() + "%");
		}
		if(StringUtils.isNotEmpty(con.getAreaId())){
			HQL.append(" and c.areaCode = ?");
			args.add(con.getAreaId());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(con.getCreateDtS() != null){
			HQL.append(" and c.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE() != null){
			HQL.append(" and c.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		HQL.append(" and c.startdate <= ? and nvl(c.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		HQL.append(" order by c.applyerCode ");
		// Page size comes from the condition's row size, not from the default constant.
		Page page = baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(), pageno);
		return page;
	}

	/**
	 * 根据条件，分页获取尚未分配到该岗位的合作客户列表
	 * @param con
	 * @param pageno
	 * @return Page
	 */
	public Page findPartnerPost(ClientCondition con, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Customer c where c.supplierId=?");
		args.add(con.getPartnerId());
		// The exclusion compares PostPartner.postId with con.getUserId(), so a caller must put the
		// post id in the condition's userId field.
		HQL.append(" and c.applyerId not in(select s.applyerId from PostPartner s where s.postId = ? ) ");
		args.add(con.getUserId());
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add("%" + con.getName().trim() + "%");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and c.areaCode = ?");
			args.add(con.getAreaId());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and c.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and c.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		HQL.append(" and c.startdate <= ? and nvl(c.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		HQL.append(" order by c.applyerCode ");
		Page page = baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(), pageno);
		return page;
	}

	/**
	 * Returns an unpaged, unsorted list of the supplier's currently valid customer rows.
	 * getPartner uses it to decide which tree nodes to drop.
	 */
	public List<Customer> findPartnerApplys(String supplierId){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		HQL.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Customer> list = baseDao.findEntity(HQL.toString(), args.toArray(), Customer.class);
		return list;
	}

	/**
	 * Only supplier and validity are required. applyerName is matched untrimmed against name or
	 * code, and areaId is an exact area-code match.
	 */
	public List<Customer> findPartnerApplys(String supplierId,String applyerName,String areaId){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Customer c where c.supplierId=?");
			args.add(supplierId);
		if(StringUtils.isNotEmpty(applyerName)){
		   hql.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
		   args.add("%" + applyerName + "%");
		   args.add("%" + applyerName + "%");
		}if(StringUtils.isNotEmpty(areaId)){
			hql.append(" and c.areaCode = ? ");
			args.add(areaId);
		}
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);
		return list;
	}

	/**
	 * 根据权限区域 获取
	 * @param supplierId 供应商ID
	 * @param userId 用户ID
	 * @return List<Customer>
	 */
	public List<Customer> findRegionApplys(String supplierId,String userId){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Region restriction here is unconditional. The validity window and code ordering are the
		// same as in the other unpaged lists.
		String sb = personnelService.getFRegionsByUserId(userId);//权限区域
		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);
		return list;
	}

	/**
	 * 根据权限及查询条件查询
	 * @param supplierId 供应商ID
	 * @param userId 用户ID
	 * @param applyerName 名称或者Code
	 * @param areaId 区域
	 * @return List<Customer>
	 */
	public List<Customer> findRegionApplys(String supplierId,String userId,String applyerName,String areaId){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		personnelService.getFRegionsByUserId(userId);
		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		// Takes the current HTTP request from Spring's thread-bound request context, so this
		// overload needs a request-handling thread. With no bound request, getRequestAttributes
		// returns null.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		Employee me = SessionUtils.getEmployee(request);//获取当前登录用户
		// Partner and region limits apply only when the current partner's id equals its
		// organization id. Otherwise the supplier, name, area and validity filters alone decide.
		if(me.getCurrentPartner().getId().equals(me.getCurrentPartner().getOrganizationid())){//判断是否是经销商权限
			String partnerIds = personnelService.getPartnerIds(userId);//所属节点信息
			String regions = personnelService.getFRegionsByUserId(userId);//所在区域信息
		    // If getPartnerIds returns anything other than the literal compared here, a row
		    // matches when its applyer is one of those ids or either area code is in the user's
		    // regions.
		    if(!"'1-2-3'".equals(partnerIds)){//判断所属节点信息是否为空
				//所属客户 或者 在区域内
				hql.append(" and (c.applyerId in ( ");//所属客户
				hql.append(partnerIds);
				hql.append(" ) ");
				hql.append(" or c.bigAreaCode in ( ");//在区域内
				hql.append(regions);
				hql.append(") or c.areaCode in ( ");
				hql.append(regions);
				hql.append(" ))");
			}else{//节点信息为空
			   // Without partner ids, only the region test is left.
			   hql.append(" and (c.bigAreaCode in ( ");//在区域内
			   hql.append(regions);
			   hql.append(") or c.areaCode in ( ");
			   hql.append(regions);
			   hql.append(" ))");
			}
		}
		if(StringUtils.isNotEmpty(applyerName)){
		   hql.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
		   args.add("%" + applyerName + "%");
		   args.add("%" + applyerName + "%");
		}
		if(StringUtils.isNotEmpty(areaId)){
			hql.append(" and c.areaCode = ? ");
			args.add(areaId);
		}
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);
		return list;
	}

	/**
	 * 查询合作客户的供应商列表
	 * @Params applyerId 合作客户的ID
	 * @return List<Partner> 供应商；无供应商时为合作客户自身
	 */
	public List<Partner> getSuppliers(String applyerId) 
	{
		List<Object> args = new ArrayList<Object>();
		String hql = "from Customer c where c.applyerId=?";
		args.add(applyerId);
		// Each Customer row for the applyer gives one list entry. An applyer linked to several
		// suppliers therefore gets several partners, in query order.
		List<Customer> list = baseDao.findEntity(hql,args.toArray(),Customer.class);
		List<Partner> partnerList = new ArrayList<Partner>();
		for(Customer customer:list){
			String supplierId = Beans.isEmpty(customer.getSupplierId())? applyerId : customer.getSupplierId();
			partnerList.add(baseDao.get(Partner.class,supplierId));
		}
		
		return partnerList;
	}
	/**
	 * 查询地址信息
	 * @param id 即 partnerId
	 */
	private List<PartnerAddress> getAddresses(String id){
		// Same query as getPartnerAddresses. The only caller, getPartnerRecord, passes a Customer
		// row id.
		String hql = "from PartnerAddress where partnerId=?";
		Object args[] = {id};
		List<PartnerAddress> list = baseDao.findEntity(hql, args, PartnerAddress.class);
		return list;
	}
	
	/**
	 * 根据查询合作客户的 联系人信息
	 */
	private List<PartnerContact> getContacts(String id){
		// Only rows flagged isContact='Y' are returned. For customers the key passed in is the
		// applyerId.
		String hql = "from PartnerContact where partnerId=? and isContact='Y' ";
		Object args[] = {id};
		List<PartnerContact> list = baseDao.findEntity(hql, args, PartnerContact.class);
		return list;
	}

	/**
	 * 查询公司信息
	 * @param id is partnerId
	 * @return partner with addresses and contacts
	 */
	public Partner getPartnerRecord(String id){
		// The loaded partner is used at once, so id must name an existing Partner.
		Partner partner=baseDao.get(Partner.class,id);//partner
		partner.setContacts(getContacts(id));
		// The addresses belong to the Customer row linking the parent partner to this partner.
		// They are looked up by that row's id, not by the partner id. A partner without such a row
		// gets no addresses.
		Customer customer=this.getCustomer(partner.getParentPartnerId(),partner.getId());//partner的地址指customer地址
		if(customer!=null)
			partner.setAddresses(getAddresses(customer.getId()));
		return partner;
	}


	public Partner getNotAddressesPartnerRecord(String id){
		// An unknown id returns null here. Addresses are never loaded by this method.
		Partner apply = baseDao.get(Partner.class,id);//partner
		if(apply != null)
		apply.setContacts(getContacts(id));
		return apply;
	}

	//更新和插入合作伙伴
	public String add(PartnerRecord partner, Employee em) {
		// Each address gets a newly generated id and is tied to the partner's id before the record
		// is handed over, so the partner id must already be set.
		for (PartnerAddressRecord address : partner.getAddresses()) {
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partner.getId());
		}
		// A new service instance is created for each call, and its result string is returned to
		// the caller as is.
		ClientSiebelService ss = new ClientSiebelService();
		return ss.addOrUpdatePartnerToSiebel(partner,em);
	}

	/**
	 * 更新合作伙伴
	 * @param partner
	 * @param em 当前用户信息
	 */
	public void updatePartner(PartnerRecord partner, Employee em)
	{
		// Same hand-off as add, but address ids are not assigned and nothing is returned to the
		// caller.
		ClientSiebelService ss = new ClientSiebelService();
		ss.addOrUpdatePartnerToSiebel(partner,em);
	}
	
	/**
	 * 查询合作客户
	 * @param id 合作客户ID
	 * @return customer
	 */
	public Customer getCustomer(String id) {
		// Addresses are looked up by the Customer row id and contacts by the applyer id. id must
		// name an existing row.
		Customer customer=baseDao.get(Customer.class, id);
		customer.setAddresses(this.getPartnerAddresses(id));//地址
		customer.setContacts(this.getContacts(customer.getApplyerId()));//联系人
		return customer;
	}

	/**
	 * 查询合作客户的地址信息
	 * @param partnerId
	 * @return List<PartnerAddress>
	 */
	public List<PartnerAddress> getPartnerAddresses(String partnerId)
	{
		String hql = "from PartnerAddress where partnerId=?";
		Object[] args = new Object[] { partnerId };
		return baseDao.findEntity(hql, args, PartnerAddress.class);
	}
	
	/**
	 * 查询合作客户
	 * @param supplierId合作伙伴 与 applyerId合作客户 
	 * @return
	 */
	public Customer getCustomerAddresses(String supplierId, String applyerId)
	{
		// Uses the first matching row only and returns null when no row links the pair. Addresses
		// are attached, but contacts are not.
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? and applyerId = ? ");
		Object[] args = new Object[] { supplierId, applyerId };
		Customer customer = baseDao.findFirstEntity(sb.toString(),
				args, Customer.class);
		if (customer == null)
			return null;
		customer.setAddresses(this.getPartnerAddresses(customer.getId()));
		return customer;
	}
	
	/**
	 * 查询合作客户信息 
	 * @param supplierId 合作伙伴的ID 与 applyerId 合作客户的ID 
	 * @return Customer
	 */
	public Customer getCustomer(String supplierId,String applyerId) 
	{
		StringBuffer sb = new StringBuffer();
		// Same pair lookup as getCustomerAddresses, with the placeholders in reverse order, and it
		// also attaches contacts. getPartnerRecord calls it with the parent partner as the
		// supplier.
		sb.append("from Customer where applyerId = ? and supplierId = ? ");
		Object[] args = new Object[] { applyerId, supplierId };
		Customer prtnr = baseDao.findFirstEntity(sb.toString(),args, Customer.class);
		if(prtnr == null) 
			return null;
		prtnr.setAddresses(this.getPartnerAddresses(prtnr.getId()));
		prtnr.setContacts(this.getContacts(prtnr.getApplyerId()));
		return prtnr;
	}
	
	public Customer getCustomerByApplyerId(String applyerId) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where applyerId = ? ");
		Object[] args = new Object[] {applyerId};
		// Returns one of possibly several rows for the applyer, with no addresses or contacts
		// attached.
		Customer prtnr = baseDao.findFirstEntity(sb.toString(),args, Customer.class);
		if(prtnr == null) 
			return null;
		return prtnr;
	}	
	/**
	 * 根据partner 和 applyer 查询合作客户
	 * */	
	public Customer getCustomerAlone(String supplierId,String applyerId) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? and applyerId = ? ");
		Object[] args = new Object[] {supplierId, applyerId};
		// Returns the bare row, or null, with nothing attached.
		Customer customer = baseDao.findFirstEntity(sb.toString(),
				args, Customer.class);
		return customer;
	}
		
	/**根据编码、partner 查询合作客户*/
	public Customer getCodeAndSupplier(String code,String supplierId) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? and applyerCode = ? ");
		// Exact match on applyerCode, unlike the contains-matching used by the list filters.
		Object[] args = new Object[] { supplierId, code };
		Customer prtnr = baseDao.findFirstEntity(sb.toString(),
				args, Customer.class);
		return prtnr;
	}
	
	/**判断是否尚未加入合作，未找到合作客户记录时返回true*/
	public boolean isInto(String supplierId, String applyerId) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? and applyerId = ? ");
		Object[] args = new Object[] { supplierId, applyerId };
		Customer prtnr = baseDao.findFirstEntity(sb.toString(),
				args, Customer.class);
		// True means no Customer row links this supplier and applyer.
		if (StringUtils.isNull(prtnr))
			return true;
		else
			return false;
	}
	//查询合作客户以及Partner
	public Customer getCustomerPartner(String supplierId,String applyerId) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? and applyerId = ? ");
		Object[] args = new Object[] {supplierId, applyerId};
		Customer prtnr = baseDao.findFirstEntity(sb.toString(),
				args, Customer.class);
		Partner partner = baseDao.get(Partner.class, supplierId);
		if(prtnr == null) 
			return null;
		// Attaches the supplier's Partner entity to the found row.
		prtnr.setPartner(partner);
		return prtnr;
	}	
	
	public Customer getCustomerByOutNo(String outNo) 
	{
		// Looks up by extCode. When several rows match, the first in query order is returned; when
		// none match, null.
		String hql = " from Customer c where c.extCode =?" ;
		List<Customer> list = baseDao.findEntity(hql,new Object[]{outNo},Customer.class);
		if(list.size()>0)
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * dms 安全领域专用客户查询
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page findSafetyCustomer(ClientCondition con, int pageno) 
	{
		StringBuilder sb = new StringBuilder();
		String ids = "";
		ids += "(";
		// Native SQL that reads the distinct dealer ids from the distribution table.
		sb.append("   SELECT DEALER_ID FROM CX_DL_DISTRIBU GROUP BY DEALER_ID    ");
		List<Object[]> list_ids = baseDao.findBySql(sb.toString());
		int size = list_ids.size();
		// Wraps each id in quotes and follows it with a comma, inside the opening parenthesis.
		for (int i = 0; i < size; i++) {
			ids += "'" + list_ids.get(i) + "',";
		}
		// The trailing comma is cut only if at least one id was added. With no ids the list ends
		// up as ().
		if (ids.length() > 3) {
			ids = ids.substring(0, ids.length() - 1);
		}
		ids += ")";
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Supplier is fixed to the auto_orgId configuration value, and only rows with orgtype
		// Partner are kept. The remaining filters match findPartnerApplys, without region or
		// validity tests.
		HQL.append(" select  c from Customer c where (c.supplierId='"+ConfigFactory.get().get("auto_orgId")+"') and c.orgtype='Partner' and  c.applyerId in "+
                   ids);
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append(" and applyerName like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if(StringUtils.isNotEmpty(con.getAreaId())){
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaId());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getApplyerCode())){
			HQL.append(" and applyerCode like ?");
			args.add("%" + con.getApplyerCode().trim() + "%");
		}
		if(con.getCreateDtS() != null){
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE() != null){
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
			HQL.append(" order by c.applyerCode ");
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	public Page findSafetyProduct(ProductCondition con,String no, int pageno) 
	{
		StringBuilder sb = new StringBuilder();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String ids = "";
		ids += "(";
		// Builds the same kind of quoted id list, this time from the product code ids.
		sb.append("   SELECT PRODUCT_CODE_ID FROM CX_DL_DISTRIBU GROUP BY PRODUCT_CODE_ID    ");
		List<Object[]> list_ids = baseDao.findBySql(sb.toString());
		int size = list_ids.size();
		for (int i = 0; i < size; i++) {
			ids += "'" + list_ids.get(i) + "',";
		}
		if (ids.length() > 3) {
			ids = ids.substring(0, ids.length() - 1);
		}
		ids += ")";
		
		HQL.append(" select p from Product p where p.id in  "+ ids);
		// These blank checks use commons-lang, so whitespace-only input adds no filter. The number
		// is matched untrimmed.
		if(org.apache.commons.lang.StringUtils.isNotBlank(no)){
				HQL.append(" and no like ?");
				args.add("%" + no + "%");
			}
		
		// con may be null, in which case only the id list and the number filter apply.
		if (con != null && org.apache.commons.lang.StringUtils.isNotBlank(con.getProdname())) {
			HQL.append(" and name like ?");
			args.add("%" + con.getProdname() + "%");
		}
		if (con != null && org.apache.commons.lang.StringUtils.isNotBlank(con.getSubType())) {
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		
		// Sorted by product number, with the default page size.
		HQL.append(" order by no ");
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
}
