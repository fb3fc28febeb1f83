/*
 * Reads and writes personnel data through BaseDao, building HQL by appending conditions to a base
 * string while adding positional parameters in the same order. Contacts carry four kinds of link
 * rows (region, position, partner, shop) keyed by userId, which are loaded and replaced alongside
 * the contact. Several methods render flat JSON tree nodes (id, pId, name and display flags) from
 * regions, channel types, cached dictionary items, shop views and customers. Region helpers expand
 * a user's region links through the cached region map, drop ended entries and return quoted,
 * comma-joined ids that other methods splice into HQL. Import methods check spreadsheet rows
 * against Cache and the database.
 */
package com.garlalin.crm.employee;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.RoleC;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.notice.NoticeCondition;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("personnelService")
public class PersonnelService {

	/**
	 * Every database query and write in this class goes through this DAO; the service holds no
	 * per-call state in fields.
	 */
	@Autowired
	private BaseDao baseDao;
	
	@Autowired
	private NewBaseDao newBaseDao;

	/**
	 * Pages one partner's PartnerContact rows, ten per page, newest createDt first. Each filter
	 * that is set appends one condition and one argument, so fragments and args stay in step: name
	 * and number are trimmed and matched as substrings, while mobile must match exactly.
	 */
	public Page getPts(String partnerId, String contactName, String mobile, String no, String account,
			int pageno) throws Exception {
		String hql = "from PartnerContact p where p.partnerId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		if(StringUtils.isNotBlank(contactName)){
    		hql += " and p.contactName like ? ";
    		args.add("%" + contactName.trim() + "%");
    	}
		if (StringUtils.isNotEmpty(no)) {
			hql += " and p.no like ? ";
			args.add("%" + no.trim() + "%");
		}
		if (StringUtils.isNotEmpty(mobile)) {
			hql += "and p.mobile = ?";
			args.add(mobile);
		} 
		if(Beans.isNotEmpty(account)){
			// Excludes the contact whose login equals the given account. The explicit is-null
			// branch keeps contacts without a login, which a bare != comparison would drop because
			// comparing with null yields unknown in SQL.
			hql += " and ( p.login != ? or p.login is null) ";
			args.add(account);
		}
		hql += " order by p.createDt desc ";
		return this.baseDao.search(hql, args.toArray(), 10, pageno);
	}

	public List<Employee> getPCS(String partnerId,
			NoticeCondition noticeCondition) throws Exception {
		// Joins each employee to partners through the EmployeePartner link rows, so an employee
		// linked to three matching partners comes back three times, each copy carrying a different
		// current link.
		String hql = "from Employee p,Partner e,EmployeePartner t where p.id = t.personId and e.id = t.id ";
		List<Object> args = new ArrayList<Object>();
		// Filters come only from noticeCondition; each field that is set adds one condition and
		// its argument in matching order, with the contact name matched as an untrimmed substring.
		if (StringUtils.isNotEmpty(noticeCondition.getContactName())) {
			hql += " and p.name like ? ";
			args.add("%" + noticeCondition.getContactName() + "%");
		}
		if (StringUtils.isNotEmpty(noticeCondition.getDealerId())) {
			hql += " and e.id = ? ";
			args.add(noticeCondition.getDealerId());
		}
		if (StringUtils.isNotEmpty(noticeCondition.getPersontype())) {
			hql += " and p.type = ? ";
			args.add(noticeCondition.getPersontype());
		}
		
		if (StringUtils.isNotEmpty(noticeCondition.getSaleChannelTypeCode())) {
			hql += " and e.saleChannelTypeCode = ? ";
			args.add(noticeCondition.getSaleChannelTypeCode());

		}
		if (StringUtils.isNotEmpty(noticeCondition.getBigAreaCode())) {
			hql += " and e.bigAreaCode = ? ";
			args.add(noticeCondition.getBigAreaCode());

		}
		if (StringUtils.isNotEmpty(noticeCondition.getAreaCode())) {
			hql += " and e.areaCode = ? ";
			args.add(noticeCondition.getAreaCode());

		}
		// Each result row is an Object[] in from-clause order: Employee at index 0, Partner at 1,
		// EmployeePartner at 2.
		List<Object[]> list = this.baseDao.findEntity(hql, args.toArray(),Object[].class);
		List<Employee> result = new ArrayList<Employee>();
		for(Object[] objs : list){
			Employee e = (Employee) objs[0];
			// The link row is attached to the returned employee as its current partner; the
			// Partner at index 1 is not kept.
			e.setCurrentPartner((EmployeePartner)objs[2]);
			result.add(e);
		}
		return result;
	}

	public Partner getPT(String id) throws Exception {
		return (Partner) this.baseDao.get(Partner.class, id);
	}
	
	public List<Shop> getSPS()throws Exception{
		String hql = "from Shop s ";
		return this.baseDao.findEntity(hql, Shop.class);
	}
	
	/**
	 * Returns the first shop with that Siebel id, or null when none matches; with several matches
	 * the database decides which comes first, since no order is given.
	 */
	public Shop getBySiebelShopId(String siebelShopId) throws Exception{
		String hql = "from Shop s where s.siebelShopId = ?";
		List<Shop> sps = this.baseDao.findEntity(hql,new Object[]{siebelShopId},Shop.class);
		return sps.size()==0 ? null :sps.get(0);
	}

	public Employee getEP(String id) throws Exception {
		return (Employee) this.baseDao.get(Employee.class, id);
	}
	
	/**
	 * Returns every region link stored for the user id, whatever its dates; getPost and getShop
	 * below do the same for position and shop links.
	 */
	public List<ContactRegion> getRegion(String id) {
		String hql = "from ContactRegion s where s.userId = ?";
		return this.baseDao.findEntity(hql, new Object[] { id },
				ContactRegion.class);
	}

	public List<ContactPosition> getPost(String id) {
		String hql = "from ContactPosition s where s.userId = ?";
		return this.baseDao.findEntity(hql, new Object[] { id },
				ContactPosition.class);
	}

	public List<ContactShop> getShop(String id) {
		String hql = "from ContactShop s where s.userId = ?";
		return this.baseDao.findEntity(hql, new Object[] { id },
				ContactShop.class);
	}
	
	/**
	 * Pages the shops linked to condition.getUserId(), joined to ShopView for display data,
	 * ordered by shop number and using the page size from the condition.
	 */
	public Page getShop(ShopCondition condition, int pageno) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from ContactShop c,ShopView s where c.shopId = s.id and c.userId = ?";
		args.add(condition.getUserId());
    	if(StringUtils.isNotEmpty(condition.getShopName())){
    		hql += " and s.shopName like ? ";
    		args.add("%"+condition.getShopName()+"%");
    	}
    	if(StringUtils.isNotEmpty(condition.getShopNo())){
    		// A comma-separated shop number list becomes one parenthesised OR group, so it stays a
    		// single AND term: "A1,B2" yields ( s.shopNumber like ? or s.shopNumber like ? ) with
    		// args %A1% and %B2%.
    		String[] shopNo = condition.getShopNo().split(",");
    		hql += " and ( s.shopNumber like ? " ;
    		args.add("%"+shopNo[0]+"%");
        	for (int i = 1; i < shopNo.length ; i++ ) {
        		hql += " or s.shopNumber like ? " ;
        		args.add("%"+shopNo[i]+"%");
			}
        	hql += " ) ";
    	}
    	hql += " order by s.shopNumber ";
    	Page page = this.baseDao.search(hql.toString(), args.toArray(), condition.getRowsize(), pageno);
        //汇总结果集
        List<ContactShop>  list = new ArrayList<ContactShop> ();
        // Each page row is Object[]{ContactShop, ShopView}; the shop name and number are copied
        // onto the link and the page list is replaced by the links, so callers see ContactShop
        // items while the page totals stay as searched.
        for(int i = 0;i<page.getList().size();i++){
			Object[] obj = (Object[]) page.getList().get(i);
			ContactShop contactShop = (ContactShop)obj[0];
			ShopView shopView = (ShopView)obj[1];
			contactShop.setShopName(shopView.getShopName());
			contactShop.setShopNo(shopView.getShopNumber());
			list.add(contactShop);
        }
        page.setList(list);
        return page;
	}

	public List<ContactPartner> getPartner(String userId) {
		String hql = "from ContactPartner s where s.userId = ?";
		return this.baseDao.findEntity(hql, new Object[] { userId },
				ContactPartner.class);
	}

	/**
	 * Keeps the user's partner links that have not ended: a link counts when its enddate is null
	 * or later than now, so one ending exactly now is dropped. The LinkedHashSet removes repeated
	 * applyer ids while keeping first-seen order.
	 */
	public String getPartnerIds(String userId) {
		List<ContactPartner> list = getPartner(userId);
		Set<String> set = new LinkedHashSet<String>();
		// 把当前过期的数据去除
		for (ContactPartner iter : list) {
			if (iter.getEnddate() != null
					&& DateUtils.now().compareTo(iter.getEnddate()) < 0) {
				set.add(iter.getApplyerId());
			} else if (iter.getEnddate() == null) {
				set.add(iter.getApplyerId());
			}
		}
		// Each id is wrapped in single quotes and followed by a comma, then the last comma is cut:
		// ids p1 and p2 give 'p1','p2'. With no active link the result is '1-2-3', so the string
		// is never empty.
		StringBuffer sb = new StringBuffer();
		if (set.size() > 0) {
			for (String p : set) {
				sb.append("'").append(p).append("',");
			}
		} else {
			sb.append("'1-2-3',");
		}
		return sb.substring(0, sb.length() - 1);
	}
	
	/**
	 * Same end-date filter as getPartnerIds, but returns the bare applyer ids in query order,
	 * unquoted and with repeats kept; the list is empty when nothing is active.
	 */
	public List<String> getPartnerIdsByUserId(String userId) {
		List<ContactPartner> list = getPartner(userId);
		List<String> set = new ArrayList<String>();
		// 把当前过期的数据去除
		for (ContactPartner iter : list) {
			if (iter.getEnddate() != null
					&& DateUtils.now().compareTo(iter.getEnddate()) < 0) {
				set.add(iter.getApplyerId());
			} else if (iter.getEnddate() == null) {
				set.add(iter.getApplyerId());
			}
		}
		return set;
	}
	
	/**
	 * Pages every partner link of the user with no date filter and no ordering, using the
	 * condition's page size.
	 */
	public Page getPagePartner(ShopCondition condition, int pageno) {
		String hql = "from ContactPartner s where s.userId = ?";
		return this.baseDao.search(hql.toString(), new Object[]{condition.getUserId()}, condition.getRowsize(), pageno);
	}

	/**
	 * Loads the contact and attaches all four kinds of link rows stored under its id.
	 */
	public Contact get(String id) throws Exception {
		Contact v = (Contact) this.baseDao.get(Contact.class, id);
		v.setRegion(this.getRegion(id));
		v.setPosition(this.getPost(id));
		v.setPartner(this.getPartner(id));
		v.setShop(this.getShop(id));
		return v;
	}

	/**
	 * Merges an incoming contact form with what is stored. The stored contact and its four link
	 * lists are read by the form's id; each incoming link item is handed its stored twin by id
	 * (null when new) and the current employee through fillInitData. A form without an id is
	 * returned itself; otherwise Beans.copy(v, contact) is applied and the loaded entity v is
	 * returned carrying the incoming link lists. Nothing is saved here.
	 */
	public Contact setContacts(Contact contact,Employee me) throws Exception {
		String id = Beans.isEmpty(contact.getId()) ? "" : contact.getId();
		Contact v = (Contact) this.baseDao.get(Contact.class, id);
		List<ContactRegion> regionList = this.getRegion(id);
		List<ContactPosition> positionList = this.getPost(id);
		List<ContactPartner> partnerList = this.getPartner(id);
		List<ContactShop> shopList = this.getShop(id);
		// 构造map去掉重复数据
		Map<String, ContactRegion> mapRegion = new HashMap<String, ContactRegion>();
		for (ContactRegion region : regionList) {
			mapRegion.put(region.getId(), region);
		}
		for (ContactRegion region : contact.getRegion()) {
			region.fillInitData(mapRegion.get(region.getId()),me);
		}

		Map<String, ContactPosition> mapPosition = new HashMap<String, ContactPosition>();
		for (ContactPosition position : positionList) {
			mapPosition.put(position.getId(), position);
		}
		for (ContactPosition position : contact.getPosition()) {
			position.fillInitData(mapPosition.get(position.getId()),me);
		}
		Map<String, ContactPartner> mapPartner = new HashMap<String, ContactPartner>();
		for (ContactPartner partner : partnerList) {
			mapPartner.put(partner.getId(), partner);
		}
		for (ContactPartner partner : contact.getPartner()) {
			partner.fillInitData(mapPartner.get(partner.getId()),me);
		}
		Map<String, ContactShop> mapShop = new HashMap<String, ContactShop>();
		for (ContactShop shop : shopList) {
			mapShop.put(shop.getId(), shop);
		}
		for (ContactShop shop : contact.getShop()) {
			shop.fillInitData(mapShop.get(shop.getId()),me);
		}
		contact.fillInitData(v,me);
		// Whether the form arrived with an id decides between returning the form as a new contact
		// and returning the loaded entity.
		if (Beans.isEmpty(id)) {// 新增
			return contact;
		} else {
			Beans.copy(v, contact);
			v.setRegion(contact.getRegion());
			v.setPosition(contact.getPosition());
			v.setPartner(contact.getPartner());
			v.setShop(contact.getShop());
			return v;
		}
	}

	/**
	 * Finds a contact by employee number within one partner organisation and marks it for the
	 * caller: a new Contact with start and hire dates set to now and state insert when none
	 * exists, otherwise the found one with state update. Both branches set the same person type
	 * literal, and nothing is saved.
	 */
	public Contact getByEpno(String empNo,String partnerId) {
		List<String> obj = new ArrayList<String>();
		obj.add(empNo);
		String hql = " from Contact where 1=1 ";
		hql += " and empno = ? and partnerOrgId = ?";
		obj.add(partnerId);
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(),
				Contact.class);
		if (contact == null) {
			contact = new Contact();
			contact.setStartdate(DateUtils.now());
			contact.setHiredate(DateUtils.now());
			contact.setState("insert");
			contact.setPersontype("内部");
		} else {
			contact.setState("update");
			contact.setPersontype("内部");
		}
		return contact;
	}

	/**
	 * Uniqueness check before saving: looks for another contact with the same employee number,
	 * excluding the contact's own id and limited to its partner organisation when one is set, and
	 * throws AppException with code 0010 when one exists. It returns normally otherwise.
	 */
	public void findContactByEmpNo(Contact ep) {
		String empNo = ep.getEmpno();
		String id = ep.getId();

		List<String> obj = new ArrayList<String>();
		String hql = " from Contact where 1=1 ";
		if (StringUtils.isNotEmpty(empNo)) {
			hql += " and empno = ? ";
			obj.add(empNo);
		}
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id <> ? ";
			obj.add(id);
		}
		if (StringUtils.isNotEmpty(ep.getPartnerOrgId())) {
			hql += " and partnerOrgId = ? ";
			obj.add(ep.getPartnerOrgId());
		}
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(),
				Contact.class);
		if (contact != null) {
			throw new AppException("0010","员工编号："+empNo+"已存在，请填写其他编号");
		}
	}

	public void add(Employee ep) throws Exception {
		this.baseDao.save(ep);
	}

	/**
	 * Saves the four link lists in the order region, partner, shop, position.
	 */
	public void addRegion(List<ContactRegion> sps, List<ContactPartner> cps, List<ContactShop> sts, List<ContactPosition> cts) {
		this.baseDao.save(sps);
		this.baseDao.save(cps);
		this.baseDao.save(sts);
		this.baseDao.save(cts);
	}

	public void addPartner(List<ContactPartner> cps) {
		this.baseDao.save(cps);
	}

	/**
	 * Region and position links are replaced wholesale: all rows of the user are deleted first,
	 * then the new lists are saved. Saving first would let the bulk delete remove the new rows
	 * too, since they share the userId.
	 */
	public void updateRegionAndPosition(Contact cv) {
		Object[] args = new Object[] { cv.getId() };

		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPosition where userId=?", args);
		baseDao.save(cv.getRegion());
		baseDao.save(cv.getPosition());
		// Partner links are edited row by row instead: ids listed in partnerIds (comma-separated)
		// are deleted, then items that have an id are updated and items without one are inserted.
		// Shop links below follow the same steps with shopIds.
		if (StringUtils.isNotEmpty(cv.getPartnerIds())) {
			for (String id : cv.getPartnerIds().split(",")) {
				baseDao.deleteById(ContactPartner.class, id);
			}
		}
		for (int i = 0; i < cv.getPartner().size(); i++) {
			if(StringUtils.isNotEmpty(cv.getPartner().get(i).getId())){
				baseDao.update(cv.getPartner().get(i));
			}else{
				baseDao.save(cv.getPartner().get(i));
			}
		}
		if (StringUtils.isNotEmpty(cv.getShopIds())) {
			for (String id : cv.getShopIds().split(",")) {
				baseDao.deleteById(ContactShop.class, id);
			}
		}
		for (int i = 0; i < cv.getShop().size(); i++) {
			if(StringUtils.isNotEmpty(cv.getShop().get(i).getId())){
				baseDao.update(cv.getShop().get(i));
			}else{
				baseDao.save(cv.getShop().get(i));
			}
		}
	}

	public void addPosition(List<ContactPosition> sts) {
		this.baseDao.save(sts);
	}

	public void updatePosition(List<ContactPosition> sts) {
		this.baseDao.update(sts);
	}

	public void update(Employee ep) throws Exception {
		this.baseDao.update(ep);
	}

	public void delete(Contact ep) throws Exception {
		this.baseDao.delete(ep);
	}

	public Partner getById(String id) throws Exception {
		return (Partner) this.baseDao.get(Partner.class, id);
	}


	/**
	 * Produces the child nodes for one node of a lazily loaded tree. First come the regions whose
	 * parent is id within orgId and which are active now (started before now, with no end or one
	 * after now), earliest start first.
	 */
	public String getChildNodeTree(String id, String orgId)
			throws JSONException {
		String str = "";
		JSONArray nodes = new JSONArray();
		List<Region> pns = this.baseDao
				.findEntity(
						"from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
						new Object[] { id, orgId, new Date(), new Date() },
						Region.class);
		for (Region pn : pns) {
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("iconSkin", "start");
			node.put("isParent", "true");
			nodes.put(node);
		}
		// Next come customers whose area is id and whose supplier is orgId, followed by customers
		// supplied by id itself; both become nodes keyed by applyer id under their supplier id.
		List<Customer> cts = this.baseDao
				.findEntity(
						"from Customer c where c.areaCode = ? and c.supplierId = ? order by startDate ",
						new Object[] { id, orgId }, Customer.class);
		for (Customer ct : cts) {
			JSONObject node = new JSONObject();
			node.put("id", ct.getApplyerId());
			node.put("pId", ct.getSupplierId());
			node.put("name", ct.getApplyerName());
			node.put("iconSkin", "root");
			node.put("partnerId", "partnerId");
			node.put("isParent", "true");
			node.put("url", "/employee/list");
			nodes.put(node);
		}
		List<Customer> cms = this.baseDao
				.findEntity(
						"from Customer c where c.supplierId = ? order by startDate ",
						new Object[] { id },
						Customer.class);
		for (Customer cm : cms) {
			JSONObject node = new JSONObject();
			node.put("id", cm.getApplyerId());
			node.put("pId", cm.getSupplierId());
			node.put("name", cm.getApplyerName());
			node.put("iconSkin", "root");
			node.put("partnerId", "partnerId");
			node.put("isParent", "true");
			node.put("url", "/employee/list");
			nodes.put(node);
		}
		// An empty result yields "" and not "[]".
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}

	public List<Partner> getPTS(String parentPartnerId) {
		String hql = "from Partner p where p.parentPartnerId = ?";
		return this.baseDao.findEntity(hql, new Object[] { parentPartnerId },
				Partner.class);
	}

	/**
	 * Builds the organisation tree for a partner: a root node opened by default, the partner's
	 * active channel types beneath it, then one group node per dictionary item cached under
	 * TCBJ_STORE_TYPE.
	 */
	public String getOrgTree(Partner pt) throws Exception {
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		rootNode.put("id", pt.getId());
		rootNode.put("pId", pt.getParentPartnerId());
		rootNode.put("name", pt.getName());
		rootNode.put("iconSkin", "root");
		rootNode.put("open", "true");
		rootNode.put("url", "/employee/list");
		rootNode.put("partnerId", "partnerId");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		List<ChannelType> dts = this.baseDao
				.findEntity(
						"from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ",
						new Object[] { pt.getId(), new Date(), new Date() },
						ChannelType.class);
		for (ChannelType dt : dts) {
			JSONObject node = new JSONObject();
			node.put("id", dt.getId());
			node.put("pId", pt.getId());
			node.put("name", dt.getName());
			node.put("iconSkin", "start");
			node.put("isParent", "true");
			nodes.put(node);
		}
		// Group nodes use the dictionary item name as their id, and each of this partner's shop
		// views with that shop type is attached under it through the same name; this costs one
		// ShopView query per dictionary item.
		List<DictionaryItem> des = Cache.getItems("TCBJ_STORE_TYPE");
		for (DictionaryItem de : des) {
			JSONObject node = new JSONObject();
			node.put("id", de.getName());
			node.put("pId", pt.getId());
			node.put("name", de.getVal());
			node.put("url", "/employee/list");
			node.put("level", "level");
			node.put("iconSkin", "MD");
			node.put("isParent", "true");
			nodes.put(node);
			List<ShopView> sps = this.baseDao
					.findEntity(
							"from ShopView s where s.parentDealerId = ? and s.shopType = ? order by startDate",
							new Object[] { pt.getId(), de.getName() },
							ShopView.class);
			for (ShopView sp : sps) {
				JSONObject node1 = new JSONObject();
				node1.put("id", sp.getId());
				node1.put("pId", de.getName());
				node1.put("name", sp.getShopName());
				node1.put("isParent", "true");
				node1.put("nocheck", "true");
				node1.put("url", "/employee/list");
				node1.put("level", "level");
				nodes.put(node1);
			}
		}
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}

	public void save(RoleC rc) throws Exception {
		this.baseDao.save(rc);
	}

	/**
	 * Deletes every role row of the user in one bulk HQL statement, not a single row by id.
	 */
	public void delete(String id) {
		Object[] args = new Object[] { id };
		baseDao.executeHQL("delete RoleC where userId=?", args);
	}

	public List<RoleC> getRCS(String id) throws Exception {
		String hql = " from RoleC r where r.userId = ?";
		return this.baseDao.findEntity(hql, new Object[] { id }, RoleC.class);
	}

	/**
	 * True when at least one employee has exactly this account.
	 */
	public boolean isAccount(String account) throws Exception {
		boolean isExist = false;
		String hql = "from Employee e where e.account =? ";
		List<Employee> emps = this.baseDao.findEntity(hql,
				new Object[] { account }, Employee.class);
		if (emps.size() > 0) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Returns the active child regions of id within orgId as nodes, all marked checked when check
	 * is the string true. Unlike the other tree builders, it returns [] when there are no
	 * children.
	 */
	public String getChildTree(String id, String orgId, String check)
			throws JSONException {
		JSONArray nodes = new JSONArray();
		List<Region> pts = this.baseDao
				.findEntity(
						"from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
						new Object[] { id, orgId, new Date(), new Date() },
						Region.class);
		for (Region pn : pts) {
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("isParent", "true");
			if ("true".equals(check)) {
				node.put("checked", "true");
			}
			nodes.put(node);
		}
		return nodes.toString();
	}

	/**
	 * 获取区域树
	 * 
	 * @param p当前经销商租户信息
	 * @param ids
	 *            选中的区域id
	 * @param orgId当前用户租户信息
	 * @return
	 * @throws Exception
	 */
	public String areaTree(Partner p, String ids, String orgId)
			throws Exception {
		// Builds a partner's region tree that shows only the paths to the selected regions. map
		// records each node already added, by id, so no node is added twice and selected ids that
		// are already present can be ticked.
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		rootNode.put("id", p.getId());
		rootNode.put("pId", "1");
		rootNode.put("name", p.getName() + "区域树");
		rootNode.put("open", "true");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		List<ChannelType> dts = this.baseDao
				.findEntity(
						"from ChannelType c where c.partnerId = ? and startDt < ? and (endDt > ? or endDt is null) order by created ",
						new Object[] { p.getId(), new Date(), new Date() },
						ChannelType.class);
		// The partner's active channel types form the first level and are recorded in map like
		// every later node.
		for (ChannelType dt : dts) {
			JSONObject node = new JSONObject();
			node.put("id", dt.getId());
			node.put("pId", p.getId());
			node.put("name", dt.getName());
			node.put("isParent", "true");
			node.put("iconSkin", "start");
			nodes.put(node);
			map.put(dt.getId(), node);
		}
		// For each selected region not yet in the tree, the loop walks upward: at each level it
		// adds the missing active children of the current parent, ticking the selected region
		// itself, then moves to the parent's parent. Example: selected R3 under R2 under R1 under
		// C1 adds R2's children, then R1's, then C1's. The walk stops once the Region lookup for
		// the current parent finds nothing, or that parent's own parent is the partner id.
		if (StringUtils.isNotEmpty(ids)) {
			String[] nodeId = ids.split(",");
			for (String id : nodeId) {
				// 判断是否是已存在节点
				Region region = (Region) this.baseDao.uniqueFindByHql(
						"from Region p where p.id = ?", new Object[] { id },
						Region.class);
				// Ids that match no Region row and are not in the tree are skipped; ids already
				// present, such as a channel or a region added by an earlier walk, are only
				// ticked.
				if (region != null && map.get(id) == null) {
					boolean condition = true;
					String parentId = region.getParentId();
					// 当父节点在tree上面时停止循环
					while (condition) {
						List<Region> regions = this.baseDao
								.findEntity(
										"from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
										new Object[] { parentId, orgId,
												new Date(), new Date() },
										Region.class);
						for (Region region3 : regions) {
							if (map.get(region3.getId()) == null) {
								JSONObject node = new JSONObject();
								node.put("id", region3.getId());
								// Each node points to the parent being walked, so the nodes added
								// on the next level up include that parent and connect the branch.
								node.put("pId", parentId);
								node.put("name", region3.getRegionName());
								node.put("isParent", "true");
								if (region.getId().equals(region3.getId())) {
									node.put("checked", "true");
								}
								nodes.put(node);
								map.put(region3.getId(), node);
							}
						}
						// 获取父节点
						Region region2 = (Region) this.baseDao.uniqueFindByHql(
								"from Region p where p.id = ?",
								new Object[] { parentId }, Region.class);
						if (region2 == null) {
							condition = false;
						} else {
							parentId = region2.getParentId();
							if (p.getId().equals(parentId)) {
								condition = false;
							}
						}
					}
				} else if (map.get(id) != null) {
					map.get(id).put("checked", "true");
				}
			}
		}
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}

	/**
	 * Returns the person's first partner link, or null; with several links the database order
	 * decides, since none is given.
	 */
	public EmployeePartner getByPId(String personId) throws Exception {
		String hql = "from EmployeePartner e where e.personId = ? ";
		List<EmployeePartner> eps = this.baseDao.findEntity(hql,
				new Object[] { personId }, EmployeePartner.class);
		return eps.size() == 0 ? null : eps.get(0);
	}

	public List<PartnerContact> getByPartnerId(String partnerId) {
		String hql = " select distinct(p) from PartnerContact p where p.partnerId =? ";
		return this.baseDao.findEntity(hql, new Object[] { partnerId },
				PartnerContact.class);
	}
	
	/**
	 * 通过用户关系对应表 获取当前区域经理
	 * @param userId
	 * @return
	 */
	public List<ContactRegion> getRegionsByUser(String userId) {
		// sc is tied to c only by the dutyType filter and by no join column, so every region link
		// of the user is returned whenever at least one ShopViewContats row has dutyType Region
		// Manager; distinct removes the repeats this pairing produces.
		String hql = " select distinct c from ContactRegion  c , ShopViewContats  sc  where c.userId = ? and sc.dutyType='Region Manager' ";
		return this.baseDao.findEntity(hql, new Object[] { userId},
				ContactRegion.class);
	}

	public List<ContactRegion> getRegionsByUserId(String userId) {
		String hql = " from ContactRegion c where c.userId = ? ";
		// nvl fills a missing start with yesterday and a missing end with tomorrow, so open-ended
		// links always pass; the test runs on the database clock through sysdate, and between
		// includes both ends.
		hql += " and sysdate between nvl(c.startDate, sysdate-1) and nvl(c.endDate, sysdate+1) ";
		return this.baseDao.findEntity(hql, new Object[] { userId },
				ContactRegion.class);
	}

	/**
	 * Returns the ids of the user's active region links and their cached child regions, keeping
	 * those with no end date or one later than now, as quoted comma-joined text; getIdBySb leaves
	 * the trailing comma that is cut here.
	 */
	public String getFRegionsByUserId(String userId) {
		List<Region> newlist = getRegions(userId);
		Set<String> set = new LinkedHashSet<String>();
		// 把当前过期的数据去除
		for (Region iter : newlist) {
			if (iter.getEndDate() != null
					&& DateUtils.now().compareTo(iter.getEndDate()) < 0) {
				set.add(iter.getId());
			} else if (iter.getEndDate() == null) {
				set.add(iter.getId());
			}
		}
		StringBuffer sb = getIdBySb(set);
		return sb.substring(0, sb.length() - 1);
	}

	/**通过用户id 获取所有的区域关系
	 * @param userId
	 * @return
	 */
	private List<Region> getRegions(String userId) {
		// Each active region link is resolved through the cached region map and followed by the
		// entries of that region's childList, so a region reached through two links is listed
		// twice; callers remove repeats with a set.
		List<ContactRegion> list = getRegionsByUserId(userId);
		Map<String, Region> map = Cache.getRegion();
		List<Region> newlist = new ArrayList<Region>();
		for (ContactRegion contactRegion : list) {
			newlist.add(map.get(contactRegion.getRegionId()));
			if (map.get(contactRegion.getRegionId()).getChildList().size() > 0) {
				for (Region region : map.get(contactRegion.getRegionId())
						.getChildList()) {
					newlist.add(region);
				}
			}

		}
		return newlist;
	}
	
	/**将idSet转换为String
	 * @param set
	 * @return 
	 */
	private StringBuffer getIdBySb(Set<String> set){
		// Wraps each id in quotes with a trailing comma, so {a, b} gives 'a','b', and an empty set
		// gives '1-2-3',; callers remove the last character.
		StringBuffer sb = new StringBuffer();
		if (set.size() > 0) {
			for (String p : set) {
				sb.append("'").append(p).append("',");
			}
		} else {
			sb.append("'1-2-3',");
		}
		return sb;
	}

	/**
	 * Returns the id of the partner with exactly this name, or "" when Beans.isEmpty reports no
	 * result.
	 */
	public String getPartnerIdByName(String name) {
		Partner partner = (Partner)baseDao.uniqueFindByHql("from Partner p where p.name = ?", new Object[]{name}, Partner.class);
		if(Beans.isEmpty(partner)){
			return "";
		}
		return partner.getId();
	}

	/**
	 * Collects the parent ids of the user's active regions, then adds the ids of the active
	 * channel types among them, all in one quoted comma list. Example: parents C1 and R1, with C1
	 * an active channel, give 'C1','R1','C1'; repeats are not removed.
	 */
	public String getChannelIdByUserId(String userId) {
		List<Region> newlist = getRegions(userId);
		Set<String> set = new LinkedHashSet<String>();
		// 把当前过期的数据去除
		for (Region iter : newlist) {
			if (iter.getEndDate() != null
					&& DateUtils.now().compareTo(iter.getEndDate()) < 0) {
				set.add(iter.getParentId());
			} else if (iter.getEndDate() == null) {
				set.add(iter.getParentId());
			}
		}
		StringBuffer sb = getIdBySb(set);
		// args is copied from the set before the two dates are appended, so the IN placeholders
		// bind the parent ids and the last two bind the date checks; repeat builds one placeholder
		// per id, e.g. three gives ?,?,?. An empty set gets the single value 1-2-3, so the IN list
		// is never empty.
		List<Object> args = new ArrayList<Object>(set);
		if (args.isEmpty()) {
			args.add("1-2-3");
		}
		String hql = " from ChannelType c where c.id in (" + org.apache.commons.lang.StringUtils.repeat("?", ",", args.size()) + ") and startDt < ? and (endDt > ? or endDt is null) ";
		args.add(new Date());
		args.add(new Date());
		List<ChannelType> list = this.baseDao.findEntity(hql, args.toArray(), ChannelType.class);
		// When no channel matches, '1-2-3' is appended, so the text always ends with at least one
		// quoted value after the parent ids.
		if (list.size() > 0) {
			for (ChannelType p : list) {
				sb.append("'").append(p.getId()).append("',");
			}
		} else {
			sb.append("'1-2-3',");
		}
		return sb.substring(0, sb.length() - 1);
	}
	
	public List<Region> getBigareasByList(String userId) {
		String idString = getFRegionsByUserId(userId);
		// The id text from getFRegionsByUserId is spliced into the query as written, so that
		// method must keep returning quoted, comma-joined ids. Only regions whose parent is a
		// channel type are returned.
		String hql = new StringBuilder("select r from ChannelType ct,Region r where r.parentId = ct.id and r.id in(").append(idString).append(") ").toString();
		return this.baseDao.findEntity(hql, Region.class);
	}
	
	public List<Region> getAreasByList(String userId) {
		// Uses the same id text, minus the regions whose parent is a channel type, leaving the
		// lower levels.
		String idString = getFRegionsByUserId(userId);
		String hql = new StringBuilder("from Region where id in (").append(idString).append(") ").
				append("and id not in( select r from ChannelType ct,Region r where r.parentId = ct.id and r.id in(").append(idString).append(")) ").toString();
		return this.baseDao.findEntity(hql, Region.class);
	}

	//大区是否为null
	public String getFRegionsById(String paetnerId, String saleChannelTypeId,String bigAreaId) {
		// The parent is bigAreaId when given, else saleChannelTypeId; the regions directly under
		// it in that partner are read without a date filter and expanded with their cached
		// children before the end-date filter below.
		List<Region> list = null;
		if(StringUtils.isEmpty(bigAreaId)){
			list = this.baseDao
				.findEntity("from Region where parentId =? and orgId = ? ", new Object[] { saleChannelTypeId, paetnerId }, Region.class);
		}else{
			list = this.baseDao
				.findEntity("from Region where parentId =? and orgId = ? ", new Object[] {  bigAreaId, paetnerId }, Region.class);
		}
		Map<String, Region> map = Cache.getRegion();
		List<Region> newlist = new ArrayList<Region>();
		for (Region region : list) {
			newlist.add(map.get(region.getId()));
			if (map.get(region.getId()).getChildList().size() > 0) {
				for (Region region2 : map.get(region.getId())
						.getChildList()) {
					newlist.add(region2);
				}
			}
		}
		Set<String> set = new LinkedHashSet<String>();
		// 把当前过期的数据去除
		for (Region iter : newlist) {
			if (iter.getEndDate() != null
					&& DateUtils.now().compareTo(iter.getEndDate()) < 0) {
				set.add(iter.getId());
			} else if (iter.getEndDate() == null) {
				set.add(iter.getId());
			}
		}
		StringBuffer sb = new StringBuffer();
		if (set.size() > 0) {
			for (String p : set) {
				sb.append("'").append(p).append("',");
			}
		} else {
			sb.append("'1-2-3',");
		}
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Same expansion and end-date filter as getFRegionsByUserId, but starting from
	 * getRegionsByUser and returning the ids as a set instead of quoted text.
	 */
	public Set<String> getRegionsByDutyType(String userId) {
		List<ContactRegion> list = getRegionsByUser(userId);
		Map<String, Region> map = Cache.getRegion();
		List<Region> newlist = new ArrayList<Region>();
		for (ContactRegion contactRegion : list) {
			newlist.add(map.get(contactRegion.getRegionId()));
			if (map.get(contactRegion.getRegionId()).getChildList().size() > 0) {
				for (Region region : map.get(contactRegion.getRegionId())
						.getChildList()) {
					newlist.add(region);
				}
			}
		}
		Set<String> set = new LinkedHashSet<String>();
		// 把当前过期的数据去除
		for (Region iter : newlist) {
			if (iter.getEndDate() != null
					&& DateUtils.now().compareTo(iter.getEndDate()) < 0) {
				set.add(iter.getId());
			} else if (iter.getEndDate() == null) {
				set.add(iter.getId());
			}
		}
		System.out.println(set.size());
		return set;
	}
	
	/**
	 * Removes all four kinds of link rows of the user, partner and shop links included.
	 */
	public void deleteRegionAndPosition(String id) {
		Object[] args = new Object[] { id };

		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPosition where userId=?", args);
		baseDao.executeHQL("delete ContactPartner where userId=?", args);
		baseDao.executeHQL("delete ContactShop where userId=?", args);
	}
	
	public List<ContactRegion> getUserByRegion(String regionId){
		String hql = " from ContactRegion where regionId= ? ";
		return this.baseDao.findEntity(hql, new Object[]{regionId}, ContactRegion.class);
	}

	public List<Partner> getOrgPartners(String orgId) {
		String hql = "from Partner p where p.masterOuId = ? ";
		return this.baseDao.findEntity(hql, new Object[]{orgId}, Partner.class);
	}

	public List<PartnerContact> getByOrgId(String orgId) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		return this.baseDao.findEntity(hql, new Object[]{orgId}, PartnerContact.class);
	}
	
	public void addShop(List<ContactShop> sts) {
		this.baseDao.save(sts);
	}

	public List<Employee> getEmps() {
		String hql = "from Employee";
		return this.baseDao.findEntity(hql, new Object[]{},Employee.class);
	}

	/**
	 * Maps name_mobile to contact id for one partner: a contact named A with mobile 100 gives the
	 * key A_100, and a null mobile yields name_null through string concatenation. A repeated key
	 * keeps the later row.
	 */
	public Map<String, String> getByOrgMap(String orgId) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		List<PartnerContact> list = this.baseDao.findEntity(hql, new Object[]{orgId}, PartnerContact.class);
		Map<String, String> map = new HashMap<String, String>();
		for(PartnerContact pc : list){
			map.put(pc.getContactName()+"_"+pc.getMobile(), pc.getId());
		}
		return map;
	}

	/**
	 * Loads the contact with its region links only; the other link lists are left as loaded.
	 */
	public Contact getReport(String id) throws Exception {
		Contact v = (Contact) this.baseDao.get(Contact.class, id);
		v.setRegion(this.getRegion(id));
		return v;
	}
	
	/**
	 * The lookup is limited to the current user's organisation from StringUtils.getOrgId();
	 * String.valueOf turns a null name into the text null. Returns "" when nothing is found.
	 */
	public String getRegoinIdByName(String name) {
		// 按区域名称和当前租户查询区域
		Region region = this.baseDao.findFirstEntity("from Region p where p.regionName = ? and p.orgId = ? ",
				new Object[] { String.valueOf(name), StringUtils.getOrgId() }, Region.class);
		if(region == null || region.getId() == null){
			return "";
		}
		return region.getId().toString();
	}

	/**
	 * Unlike the region lookup, channel types are matched by name across all partners, and the
	 * first match wins.
	 */
	public String getChannelTypeIdByName(String name) {
		// 按渠道名称查询渠道
		ChannelType channelType = this.baseDao.findFirstEntity("from ChannelType p where p.name = ? ",
				new Object[] { String.valueOf(name) }, ChannelType.class);
		if(channelType == null || channelType.getId() == null){
			return "";
		}
		return channelType.getId().toString();
	}
	
	public Customer getByApplyid(String applyid) {
		List<String> obj = new ArrayList<String>();
		obj.add(applyid);
		String hql = " from Customer where 1=1 ";
		hql += " and applyerCode = ? ";
		Customer c = this.baseDao.findFirstEntity(hql, obj.toArray(),
				Customer.class);
		return c;
	}

	/**
	 * Validates imported rows and returns each failing row's label mapped to its first error, or
	 * null when every row passes. Rows are numbered from 2, and the counter moves on once per row
	 * on every path. The checks run in order, and the first failure ends that row's checks. The
	 * TreeMap orders labels as text, so row 10 sorts before row 2.
	 */
	public Map<String,String> validateExcelsheet(List<Map> data,String orgId) {
		Map<String,String> errorMsg = new TreeMap<String,String>();//存放最终的错误信息
    	Map<String,String> duplicate = new HashMap<String,String>();
    	Map<String,Integer> empnoLine = new HashMap<String,Integer>();
    	if (Beans.isNotEmpty(data)){
    		int i = 2;
    		for (Map m : data) {
    			// The five required fields are checked first; the error for a missing one uses a
    			// label with a space after the row word, which sorts ahead of all other labels.
    			if (!Beans.isEmpty(m.get("empno")) && !Beans.isEmpty(m.get("fullname")) && !Beans.isEmpty(m.get("roletype")) && !Beans.isEmpty(m.get("phonenumber")) && !Beans.isEmpty(m.get("belong"))) {
    				// Optional columns applyerId, regionname, districtname and channelnamae are
    				// checked only when filled; region names are turned into ids through
    				// getRegoinIdByName before the cache lookup.
    				if (Beans.isNotEmpty(m.get("applyerId")) && Beans.isEmpty(Cache.getPartnerByNo(m.get("applyerId").toString()))) {//判断经销商编号是否存在
    					errorMsg.put("行" + String.valueOf(i), "经销商不存在");
    					i+=1;
    					continue;
    				}
    				if (Beans.isNotEmpty(m.get("regionname")) && Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("regionname").toString())))) {//判断区域是否存在
    					errorMsg.put("行" + String.valueOf(i), "区域不存在");
    					i+=1;
    					continue;
    				}
    				if (Beans.isNotEmpty(m.get("districtname")) && Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("districtname").toString())))) {//判断大区是否存在
    					errorMsg.put("行" + String.valueOf(i), "大区不存在");
    					i+=1;
    					continue;
    				}
    				// validateChannel returns true when the channel is missing, so true here means
    				// the row fails.
    				if (Beans.isNotEmpty(m.get("channelnamae")) && validateChannel(m.get("channelnamae").toString())) {
    					errorMsg.put("行" + String.valueOf(i), "渠道不存在");
    					i+=1;
    					continue;
    				}
    				if (Beans.isEmpty(Cache.getItemType("CONTACT_TYPE", m.get("roletype").toString()))) {//判断员工类型是否存在
    					errorMsg.put("行" + String.valueOf(i), "职务不存在");
    					i+=1;
    					continue;
    				}
    				// validateEmpno rejects a number only when two or more contacts in the current
    				// organisation already have it.
    				if (! validateEmpno(m.get("empno").toString())) {//员工工号的验证
    					errorMsg.put("行" + String.valueOf(i), "非法的员工号，请换一个");
    					i+=1;
    					continue;
    				}
    				
    				PartnerShop partnerShop = Cache.getPartnerShopByNo(m.get("belong").toString());
    				if (Beans.isEmpty(partnerShop)) {
    					errorMsg.put("行" + String.valueOf(i), "所属组织不存在");
    					i+=1;
    					continue;
    				}
    				// A row that reaches this point has the organisation id written into its map,
    				// so the caller's data changes even when a later check fails.
    				m.put("orgId", partnerShop.getId());
    				// An end date, when given, must be text that DateUtils.autoFormatDate can turn
    				// into a date.
    				if(Beans.isNotEmpty(m.get("endDt"))&&DateUtils.autoFormatDate(m.get("endDt").toString())==null){
    					errorMsg.put("行" + String.valueOf(i), "非法的结束时间，请换一个");
    					i+=1;
    					continue;
    				}
    				String empno = m.get("empno").toString();
    				String roletype = m.get("roletype").toString();
    				// The first row with an employee number fixes its role type; a later row with
    				// the same number passes only with the same role type.
    				if ( ! duplicate.containsKey(empno)) {
    					duplicate.put(empno, roletype);
    				} else {
    					if ( ! roletype.equals(duplicate.get(empno))) {
    						errorMsg.put("行" + String.valueOf(i), "一个员工号只能匹配一个职务");
    						i+=1;
    						continue;
    					} 
    				}
    			} else {
    				errorMsg.put("行 " + String.valueOf(i),"工号,姓名,职务分类,移动电话,所属渠道区域都不能为空");
    				i+=1;
    				continue;
    			} 
    			i+=1;
    		}
    	}
			return Beans.isEmpty(errorMsg)?null:errorMsg;
	}
	
	/**
	 * Counts contacts with this number in the current organisation: zero or one gives true, two or
	 * more gives false.
	 */
	public Boolean validateEmpno(String empno) {
		List<String> obj = new ArrayList<String>();
		obj.add(empno);
		String hql = " from Contact where 1=1 ";
		hql += " and empno = ? and partnerOrgId = ? ";
		obj.add(StringUtils.getOrgId());
		List<Contact> contact = this.baseDao.findEntity(hql, obj.toArray(),
				Contact.class);
		if(contact.size()>1) {
			return false;
		} else {
			return true;
		}
	}
	
	//通过渠道名称 获取区域id
		public String getFRegionsByName(String channelname,String partnerId) {
			// The channel is found by name in the current user's organisation, and its regions are
			// then read for the partnerId argument with no date filter.
			ChannelType ct = (ChannelType) this.baseDao
					.uniqueFindByHql("from ChannelType p where p.name = ? and partnerId = ?",
							new Object[] { channelname,StringUtils.getOrgId()}, ChannelType.class);
			String channelid = ct.getId();
			List<Region> list = this.baseDao
					.findEntity(
							"from Region where parentId =? and orgId = ? ",
							new Object[] { channelid, partnerId }, Region.class);

			StringBuffer sb = new StringBuffer();
			for (Region p : list) {
				sb.append(p.getId()).append(",");
			}
			// Ids are returned unquoted and comma-separated. With no matching regions an empty
			// string is returned.
			return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
		}

		/**
		 * Saves only the region and partner links of the contact.
		 */
		public void addFromExcel(Contact cv) {
			this.baseDao.save(cv.getRegion());
			this.baseDao.save(cv.getPartner());

		}

	/**
	 * Turns import rows into shop links: column 0 holds a shop number and columns 2 to 5 hold
	 * contact numbers, each resolved to an id. Every resolved contact gets a link to the row's
	 * shop unless one already exists in the database. Errors name the zero-based row index. The
	 * employee must have a current partner, since its organisation id is read for every row.
	 */
	public List<AdjustStockUtil> addFromExcel(List<List<Object>> objs, Employee employee) {
		List<AdjustStockUtil> msgList = new ArrayList<AdjustStockUtil>();
		// Both maps are shared by all rows: shop number to shop id, and contact number to contact
		// id.
		Map<String, String> shopListMap = new HashMap<String, String>();
		Map<String, String> partnerContactsMap = new HashMap<String, String>();
		List<ContactShop> list = new ArrayList<ContactShop>();
		ContactShop t = null;
		for (int i = 0; i < objs.size(); i++) {
			List<Object> item = objs.get(i);
			Contact ep = new Contact();
			ep.setEmpno(org.apache.commons.lang.StringUtils.trim(ep.getEmpno()));
			if (StringUtils.isNotEmpty(ep.getEmpno())) {
				findContactByEmpNo(ep.getEmpno(), ep.getId());
			}
			if ("外部".equals(ep.getPersontype())) {
				ep.setPersontype("External");
			}
			ep.fillInitData(employee);
			ep.setMf(ep.getMfName());
			ep.setPersontype(ep.getPersontypeName());
			ep.setRoletype(ep.getRoletypeName());
			ep.setPartnerOrgId(employee.getCurrentPartner()
					.getOrganizationid());
			ep.setState("insert");
			String shopNumber = (String) item.get(0);
			if (StringUtils.isEmpty(shopNumber)) {
				msgList.add(new AdjustStockUtil("第" + i + "行，门店编号不能为空。"));
			} else {
				ShopView shopView = this.baseDao.findFirstEntity(
						"from ShopView where shopNumber = ? ",
						new Object[] { shopNumber }, ShopView.class);
				if (shopView == null) {
					msgList.add(new AdjustStockUtil("第" + i + "行，门店编号不正确。"));
				}else{
					shopListMap.put(shopView.getShopNumber(), shopView.getId());
				}
			}
			// The set holds this row's resolved contact numbers, so a number given in two columns
			// yields one link.
			Set<String> set = new HashSet<String>();
			// Contact columns are read only when the row has a shop number.
			if(StringUtils.isNotEmpty(shopNumber)){
				//大区经理
				String dqjl = (String) item.get(2);
				if(StringUtils.isNotEmpty(dqjl)){
					PartnerContact partnerContact = this.baseDao.findFirstEntity(
							"from PartnerContact where no = ? ",
							new Object[] { dqjl }, PartnerContact.class);
					if(partnerContact == null){
						msgList.add(new AdjustStockUtil("第" + i + "行，大区经理不正确。"));
					}else{
						set.add(dqjl);
						partnerContactsMap.put(partnerContact.getNo(),partnerContact.getId());
					}
				}
				//区域经理
				String qyjl = (String) item.get(3);
				if (StringUtils.isNotEmpty(qyjl)) {
					PartnerContact partnerContact = this.baseDao.findFirstEntity("from PartnerContact where no = ? ",
							new Object[] { qyjl }, PartnerContact.class);
					if (partnerContact == null) {
						msgList.add(new AdjustStockUtil("第" + i + "行，区域经理不正确。"));
					}else {
						set.add(qyjl);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				//城市经理
				String csjl = (String) item.get(4);
				if (StringUtils.isNotEmpty(csjl)) {
					PartnerContact partnerContact = this.baseDao.findFirstEntity("from PartnerContact where no = ? ",
							new Object[] { csjl }, PartnerContact.class);
					if (partnerContact == null) {
						msgList.add(new AdjustStockUtil("第" + i + "行，城市经理不正确。"));
					}else {
						set.add(csjl);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				//市场督导
				String scdb = (String) item.get(5);
				if (StringUtils.isNotEmpty(scdb)) {
					PartnerContact partnerContact = this.baseDao.findFirstEntity("from PartnerContact where no = ? ",
							new Object[] { scdb }, PartnerContact.class);
					if (partnerContact == null) {
						msgList.add(new AdjustStockUtil("第" + i + "行，市场督导不正确。"));
					}else {
						set.add(scdb);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}

			for (String name : set){
				ContactShop contactShop = this.baseDao.findFirstEntity("from ContactShop where userId = ? "
								+ "and shopId = ? ",new Object[] { partnerContactsMap.get(name),shopListMap.get(shopNumber)}, ContactShop.class);
				// An existing link in the database is left as it is; a new one is built only when
				// both the contact id and the shop id resolved.
				if (contactShop != null) {

				} else if (StringUtils.isNotEmpty(partnerContactsMap.get(name))
						&& shopListMap.get(shopNumber) != null
						&& StringUtils.isNotEmpty(shopListMap.get(shopNumber))) {
					t = new ContactShop();
					t.setShopId(shopListMap.get(shopNumber));
					t.setUserId(partnerContactsMap.get(name));
					t.setCreateDt(new Date());
					t.setStartDate(new Date());
					t.setLastUpdateDt(new Date());
					t.setLastUpdatorId("0-8");
					t.setCreatorId("0-8");
					list.add(t);

				}
			}
		}
		}
		// Any error stops the whole import: nothing is saved, and the messages are returned.
		// Otherwise all new links are saved in one call, and an empty list is returned.
		if(msgList.size()>0){
			return msgList;
		}
		this.baseDao.save(list);
	return msgList;
	}

	/**
	 * Same uniqueness check as the Contact overload but without the partner organisation filter,
	 * so a number held in any organisation counts.
	 */
	public void findContactByEmpNo(String empNo, String id) {
		List<String> obj = new ArrayList<String>();
		String hql = " from Contact where 1=1 ";
		if (StringUtils.isNotEmpty(empNo)) {
			hql += " and empno = ? ";
			obj.add(empNo);
		}
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id <> ? ";
			obj.add(id);
		}
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(),
				Contact.class);
		if (contact != null) {
			throw new AppException("0010","员工编号："+empNo+"已存在，请填写其他编号");
		}
	}

	/**
	 * Replaces the contact's region and partner links: all of the user's rows are deleted first
	 * and then the new ones saved, so the new rows survive the bulk delete.
	 */
	public void updateFromExcel(Contact cv) {
		Object[] args = new Object[] { cv.getId() };
		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPartner where userId=?", args);
		this.baseDao.save(cv.getRegion());
		this.baseDao.save(cv.getPartner());
	}
		
	/**
	 * Returns true when the current organisation has no channel type with that name, and false
	 * when it has one.
	 */
	public Boolean validateChannel(String channelname){
		ChannelType ct = (ChannelType) this.baseDao
				.uniqueFindByHql("from ChannelType p where p.partnerId = ? and p.name = ?",
						new Object[] { StringUtils.getOrgId(),channelname}, ChannelType.class);
		if(Beans.isEmpty(ct)){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Joins contacts to their PartnerContact rows by shared id, using the same filters as getPts
     * minus the account filter and paging, then loads region and partner links for each contact,
     * two extra queries per row.
     */
    public List<Contact> getExportExcelData(String partnerId,
                               String contactName, String mobile, String no, String nodeType ) {
    	  String hql = "select c from PartnerContact p, Contact c  where p.id = c.id and  p.partnerId = ? ";
	        List<Object> args = new ArrayList<Object>();
	        args.add(partnerId);
	        if(StringUtils.isNotBlank(contactName)){
	    		hql += " and p.contactName like ? ";
	    		args.add("%" + contactName.trim() + "%");
	    	}
			if (StringUtils.isNotEmpty(no)) {
				hql += " and p.no like ? ";
				args.add("%" + no.trim() + "%");
			}
			if (StringUtils.isNotEmpty(mobile)) {
				hql += "and p.mobile = ?";
				args.add(mobile);
			} 
			hql += " order by p.createDt desc ";
			
			List<Contact> contacts = baseDao.findEntity(hql,args.toArray(),Contact.class);
			for(Contact contact : contacts){
				contact.setRegion(this.getRegion(contact.getId()));
				contact.setPartner(this.getPartner(contact.getId()));
			}
			return contacts;
	}

	/**
	 * Maps contact name to id for one partner; when two contacts share a name, the later row wins.
	 */
	public Map<String, String> getByOrgMapJustName(String organizationid) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		List<PartnerContact> list = this.baseDao.findEntity(hql, new Object[]{organizationid}, PartnerContact.class);
		Map<String, String> map = new HashMap<String, String>();
		for(PartnerContact pc : list){
			map.put(pc.getContactName(), pc.getId());
		}
		return map;
	}

	/**
	 * Builds the belong-to tree from param: pt is the partner, nodeType picks the layout and id is
	 * the node to tick. With nodeType set, the partner's active channel types are listed; without
	 * it, store-type groups are listed with their shops, and among these only the shops can be
	 * checked. The region with that id, if any, is then shown with its siblings.
	 */
	public String belongTree(Map<String, Object> param) throws Exception {
		//nodetype:　节点可点击标识
		Partner pt = (Partner)param.get("pt");
		String nodeType = (String)param.get("nodeType");
		String id = (String)param.get("id");
		
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		Map<String, JSONObject> nodeMap = new HashMap<String, JSONObject>();
		rootNode.put("id", pt.getId());
		rootNode.put("pId", pt.getParentPartnerId());
		rootNode.put("name", pt.getName());
		rootNode.put("iconSkin", "root");
		rootNode.put("open", "true");
		rootNode.put("nodeType", "org");
		rootNode.put("isParent", "true");
		if(StringUtils.isEmpty(nodeType)){
			rootNode.put("nocheck", "true");
		}
		nodeMap.put(pt.getId(), rootNode);
		nodes.put(rootNode);
		//渠道数据
		if(StringUtils.isNotEmpty(nodeType)){
			List<ChannelType> dts = this.baseDao
					.findEntity(
							"from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ",
							new Object[] { pt.getId(), new Date(), new Date() },
							ChannelType.class);
			for (ChannelType dt : dts) {
				JSONObject node = new JSONObject();
				node.put("id", dt.getId());
				node.put("pId", pt.getId());
				node.put("name", dt.getName());
				node.put("iconSkin", "start");
				node.put("isParent", "true");
				node.put("nodeType", "channel");
				// channelNocheck from param, when present, is copied unchanged onto every channel
				// node.
				if(Beans.isNotEmpty(param.get("channelNocheck"))){
					node.put("nocheck",param.get("channelNocheck") );
				}
				// With nodeType set, the root becomes uncheckable only when at least one channel
				// is listed.
				rootNode.put("nocheck", "true");
				nodeMap.put(dt.getId(), node);
				nodes.put(node);
			}
		}
		
		if(StringUtils.isEmpty(nodeType)){
			List<DictionaryItem> des = Cache.getItems("TCBJ_STORE_TYPE");
			for (DictionaryItem de : des) {
				JSONObject node = new JSONObject();
				node.put("id", de.getName());
				node.put("pId", pt.getId());
				node.put("name", de.getVal());
				node.put("level", "level");
				node.put("iconSkin", "MD");
				node.put("isParent", "true");
				node.put("nocheck", "true");
				nodeMap.put(pt.getId(), node);
				nodes.put(node);
				List<ShopView> sps = this.baseDao
						.findEntity(
								"from ShopView s where s.parentDealerId = ? and s.shopType = ? order by startDate",
								new Object[] { pt.getId(), de.getName() },
								ShopView.class);
				for (ShopView sp : sps) {
					JSONObject node1 = new JSONObject();
					node1.put("id", sp.getId());
					node1.put("pId", de.getName());
					node1.put("name", sp.getShopName());
					node1.put("isParent", "true");
					node1.put("nocheck", "false");
					node1.put("level", "level");
					nodeMap.put(sp.getId(), node1);
					nodes.put(node1);
				}
			}
		}
		//区域数据
		Region region = (Region) this.baseDao.findFirstEntity("from Region p where p.orgId = ? and p.id = ? order by startDate ", new Object[] { pt.getId(),id }, Region.class);
		Customer customer = null;
		if(region==null && customer!=null && nodeMap.get(id)==null){
			region = (Region) this.baseDao.findFirstEntity("from Region p where p.orgId = ? and p.id = ? order by startDate ",
					new Object[] { pt.getId(),customer.getAreaCode() }, Region.class);
		}
		//经销商数据
		if(customer!=null && nodeMap.get(id)==null){
			List<Customer> cts = this.baseDao.findEntity("from Customer c where c.areaCode = ? and c.supplierId = ? order by startDate ",
							new Object[] { customer.getAreaCode(), pt.getId() }, Customer.class);
			for (Customer ct : cts) {
				JSONObject node1 = new JSONObject();
				node1.put("id", ct.getApplyerId());
				node1.put("pId", ct.getAreaCode());
				node1.put("name", ct.getApplyerName());
				node1.put("iconSkin", "root");
				node1.put("nodeType", "customer");
				node1.put("isParent", "true");
				nodeMap.put(ct.getApplyerId(), node1);
				nodes.put(node1);
			}
		}
		
		//区域树
		if (region != null) {
			// The region's siblings under the same parent are listed without a date filter. When
			// the parent is not the channel itself, the regions directly under the channel are
			// added too; the check keeps the two lists from overlapping.
			List<Region> rts = this.baseDao
					.findEntity(
							"from Region p where p.orgId = ? and p.parentId = ? order by startDate ",
							new Object[] { pt.getId(), region.getParentId() },
							Region.class);
			if (!region.getParentId().equals(region.getChannelCode())) {
				List<Region> rts2 = this.baseDao
						.findEntity(
								"from Region p where p.orgId = ? and p.channelCode = ? and p.parentId = ? order by startDate ",
								new Object[] { pt.getId(),
										region.getChannelCode(),region.getChannelCode() },
								Region.class);
				rts.addAll(rts2);
			}
			for (Region pn : rts) {
				JSONObject node2 = new JSONObject();
				node2.put("id", pn.getId());
				node2.put("pId", pn.getParentId());
				node2.put("name", pn.getRegionName());
				node2.put("iconSkin", "start");
				node2.put("isParent", "true");
				node2.put("nodeType", "region");
				nodeMap.put(pn.getId(), node2);
				nodes.put(node2);
			}
		}
		// Only a node recorded in nodeMap under id can be ticked; an id outside the tree ticks
		// nothing.
		JSONObject node = nodeMap.get(id);
    	if(node!=null){
    		node.put("checked", "true");
    	}
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}
	/**
	 * Returns the active child regions of id within orgId as region nodes in the same shape
	 * belongTree uses, or "" when there are none.
	 */
	public String ajaxGetBelongChildNode(String id, String orgId) throws JSONException {
		String str = "";
		JSONArray nodes = new JSONArray();
		List<Region> pns = this.baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
				new Object[] { id, orgId, new Date(), new Date() }, Region.class);
		for (Region pn : pns) {
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("iconSkin", "start");
			node.put("isParent", "true");
			node.put("nodeType", "region");
			nodes.put(node);
		}
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}

}
