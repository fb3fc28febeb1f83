/*
 * Backs the contact and employee screens: paged, filtered HQL lookups of partner contacts; loading
 * a contact with its region, position, partner, shop and org links; and writing change-request
 * snapshots. It also builds the JSON node arrays that tree widgets load (partner root, channels,
 * regions, store types, shops, customers), and turns a user's active region and partner links into
 * quoted id lists that are spliced into other queries' IN clauses. Excel import rows are checked
 * field by field into error maps or lists before anything is saved. The only shared state is the
 * injected DAOs, the static Cache and the service name read once from config; getRegions feeds
 * getFRegionsByUserId, which feeds getBigareasByList, getAreasByList and
 * appendHqlByPartnerAndRegion.
 */
package com.garlalin.crm.employee;

import com.alibaba.fastjson.JSON;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.accountRelevance.AccountRelevanceCondition;
import com.garlalin.crm.accountRelevance.AccountRelevanceService;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPartnerRecord;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactPositionRecord;
import com.garlalin.crm.entity.ContactRecord;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactRegionRecord;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.ContactShopRecord;
import com.garlalin.crm.entity.EmployeeRecord;
import com.garlalin.crm.entity.ImportResult;
import com.garlalin.crm.entity.PersonOrg;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.RoleC;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.entity.UpdateRecord;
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
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("personnelService")
public class PersonnelService {

	/**
	 * HQL DAO behind almost every read and write here: search returns a Page for one page of rows,
	 * findEntity a full list, and findFirstEntity or uniqueFindByHql a single entity, which
	 * callers null-check.
	 */
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Used only by isAccount to ask whether any user is already tied to a given account.
	 */
	@Autowired
	private AccountRelevanceService accountRelevanceService;
	
	/**
	 * Used only for the raw SQL in getRegoinIdByName and getChannelTypeIdByName, whose rows come
	 * back as maps keyed by the column alias "id".
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	
	//采购联系人查询关联经销商的联系人
	public Page getPts(String partnerId,String contactName,String mobile,String no,String account,int pageno) throws Exception {
		// Fixed clauses and placeholders grow together: each optional filter appends its fragment
		// and its argument in the same step, so the order of args always matches the order of the
		// question marks.
		String hql = "from PartnerContact p where p.partnerId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		
		if(StringUtils.isNotBlank(contactName)){
			hql += " and p.contactName like ? ";
			// Name and employee number are trimmed and wrapped in %, so a search for " Li "
			// matches any contact whose name contains "Li".
			args.add("%" + contactName.trim() + "%");
		}
		
		if(StringUtils.isNotEmpty(no)){
			hql += " and p.no like ? ";
			args.add("%" + no.trim() + "%");
		}
		
		if(StringUtils.isNotEmpty(mobile)){
			// No leading space here; it still parses because the base query and every earlier
			// fragment end with a space. Mobile is matched exactly and is not trimmed.
			hql += "and p.mobile = ?";
			args.add(mobile);
		}
		
		if(Beans.isNotEmpty(account)){
			// Excludes the contact already holding this login but keeps contacts with no login,
			// which a bare != comparison would drop because it is never true against null.
			hql += " and ( p.login != ? or p.login is null) ";
			args.add(account);
		}	
		
		hql += " order by p.createDt desc ";
		// One page of Constant.DEFAULT_ROWS rows, newest contacts first; pageno is passed through
		// unchanged.
		return baseDao.search(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	//采购联系人查询关联经销商的联系人
	public List<Employee> getPCS(String partnerId,NoticeCondition noticeCondition) throws Exception {
		
		// Three-entity join with no select clause, so each result row is an Object[] of {Employee,
		// Partner, EmployeePartner}, and every filter below narrows one of these aliases.
		String hql = "from Employee p,Partner e,EmployeePartner t where p.id = t.personId and e.id = t.id " ;
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isNotEmpty(noticeCondition.getContactName())){
			hql += " and p.name like ? ";
			args.add("%" + noticeCondition.getContactName() + "%");
		}
		
		if(StringUtils.isNotEmpty(noticeCondition.getDealerId())){
			hql += " and e.id = ? ";
			args.add(noticeCondition.getDealerId());
		}
		
		if(StringUtils.isNotEmpty(noticeCondition.getPersontype())){
			hql += " and p.type = ? ";
			args.add(noticeCondition.getPersontype());
		}
		
		if(StringUtils.isNotEmpty(noticeCondition.getSaleChannelTypeCode())){
			hql += " and e.saleChannelTypeCode = ? ";
			args.add(noticeCondition.getSaleChannelTypeCode());
		}
		
		if(StringUtils.isNotEmpty(noticeCondition.getBigAreaCode())){
			hql += " and e.bigAreaCode = ? ";
			args.add(noticeCondition.getBigAreaCode());
		}
		
		if(StringUtils.isNotEmpty(noticeCondition.getAreaCode())){
			hql += " and e.areaCode = ? ";
			args.add(noticeCondition.getAreaCode());
		}
		// An employee linked to several matching partners comes back once per link, each copy
		// carrying a different current partner.
		List<Object[]> list = baseDao.findEntity(hql, args.toArray(),Object[].class);
		List<Employee> result = new ArrayList<Employee>();
		for (Object[] objs : list) {
			Employee e = (Employee)objs[0];
			// Index 2 is the EmployeePartner link row; it is attached so callers can see which
			// partner relation matched.
			e.setCurrentPartner((EmployeePartner)objs[2]);
			result.add(e);
		}
		return result;
	}
	
	//厅店主人员记录列表
	public Page findContactRecords(String siebelId,int pageno) {

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Records are found by the id of the contact they describe, which addRecord and
		// saveContactRole store as siebelId.
		hql.append("from ContactRecord where siebelId=?");
		args.add(siebelId);
		hql.append(" order by createDt desc ");
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	//变更厅店主申请
	public void addRecord(Contact ep, Employee currentEmployee,String id,String applyType) throws Exception {
		ContactRecord contactRecord =new ContactRecord();
		// The copy brings ep's own id along, so the fresh UUID set below must overwrite it before
		// any child record reads contactRecord.getId().
		Beans.copy(contactRecord, ep);
		contactRecord.fillInitData(currentEmployee);
		contactRecord.setSiebelId(id);
		// Every child record and the EmployeeRecord are keyed by this id, so it has to be assigned
		// before the loops below run.
		contactRecord.setId(UUIDUtils.getId());
		contactRecord .setApplyType(applyType);
		contactRecord.setCreatorId(currentEmployee.getId());
		//职位变更
		List<ContactPositionRecord> cprlist= new ArrayList<ContactPositionRecord>();
		// postName is left out of the copy, and regionName further down; the flag passed to
		// Beans.copy is used as given.
		String[] excludepostname=new String[]{"postName"};
		if(Beans.isNotEmpty(ep.getPosition())){
			for(ContactPosition cp:ep.getPosition()){
				ContactPositionRecord cpr=new ContactPositionRecord();
				Beans.copy(cpr, cp,excludepostname,false);
				// userId on the record children holds the ContactRecord id, not the person id,
				// which is why getRecord can load the children with the record id alone.
				cpr.setUserId(contactRecord.getId());
				cpr.fillInitData(currentEmployee);
				cprlist.add(cpr);
			}
		}
		//操作区域主数据
		List<ContactRegionRecord> crrlist= new ArrayList<ContactRegionRecord>();
		String[] excluderegionname=new String[]{"regionName"};
		if(Beans.isNotEmpty(ep.getRegion())){
			for(ContactRegion cr:ep.getRegion()){
				ContactRegionRecord crr=new ContactRegionRecord();
				Beans.copy(crr, cr,excluderegionname,false);
				crr.setUserId(contactRecord.getId());
				crr.fillInitData(currentEmployee);
				crrlist.add(crr);
			}
		}
		//经销商主数据
		List<ContactPartnerRecord> cpplist= new ArrayList<ContactPartnerRecord>();
		if(Beans.isNotEmpty(ep.getPartner())){
			for(ContactPartner cpar:ep.getPartner()){
				ContactPartnerRecord cparr=new ContactPartnerRecord();
				Beans.copy(cparr, cpar);
				cparr.setUserId(contactRecord.getId());
				cparr.fillInitData(currentEmployee);
				cpplist.add(cparr);
			}
		}
		//操作管理门店主数据
		List<ContactShopRecord> csrlist= new ArrayList<ContactShopRecord>();
		if(Beans.isNotEmpty(ep.getShop())){
			for(ContactShop cs:ep.getShop()){
				ContactShopRecord csr=new ContactShopRecord();
				Beans.copy(csr, cs);
				csr.setUserId(contactRecord.getId());
				csr.fillInitData(currentEmployee);
				csrlist.add(csr);
			}
		}	
		EmployeeRecord emprecord=new EmployeeRecord();
		// The current employee row, if any, is frozen as an EmployeeRecord that shares the
		// ContactRecord id, so getEPRecord(recordId) retrieves it one-to-one; the relation
		// properties in the exclude list are not copied.
		Employee operateEmp=getEP(id);
		if(Beans.isNotEmpty(operateEmp)){
			String[] excludeempname=new String[]{"disType","currentPartner",
					"partnerContact","partner","partners"};
			Beans.copy(emprecord, operateEmp,excludeempname,false);
			emprecord.setId(contactRecord.getId());
			emprecord.fillInitData(currentEmployee);
			baseDao.save(emprecord);
		}
		// All five collections are saved even when empty; the child lists only point at the main
		// record through userId.
		baseDao.save(contactRecord);
		baseDao.save(crrlist);
		baseDao.save(cprlist);
		baseDao.save(cpplist);
		baseDao.save(csrlist);
		
	}

	//厅店主申请
	public ContactRecord getRecord(String id) {
		// Rebuilds the full request: the main record plus its four child lists, each queried by
		// the same record id that addRecord wrote into userId.
		ContactRecord v = baseDao.get(ContactRecord.class, id);
		v.setRegionRecord(getRegionRecord(id));
		v.setPositionRecord(getPostRecord(id));
		v.setPartneRecord(getPartnerRecord(id));
		v.setShopRecord(getShopRecord(id));
		return v;
	}
	
	//厅店主申请
	private List<ContactRegionRecord> getRegionRecord(String id) {
		String hql ="from ContactRegionRecord s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactRegionRecord.class);
	}
	
	//厅店主申请
	private List<ContactPositionRecord> getPostRecord(String id) {
		String hql ="from ContactPositionRecord s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactPositionRecord.class);
	}
	
	//厅店主申请
	private List<ContactPartnerRecord> getPartnerRecord(String id) {
		String hql = "from ContactPartnerRecord s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactPartnerRecord.class);
	
	}
	
	//厅店主申请
	private List<ContactShopRecord> getShopRecord(String id) {
		// Inner join, so a shop record whose shopId matches no ShopView row is left out of the
		// result.
		String hql = "from ContactShopRecord c,ShopView s where c.shopId = s.id and c.userId = ?";
		List<Object> list = baseDao.findEntity(hql,new Object[]{id});
		List<ContactShopRecord> contactShops = new ArrayList<ContactShopRecord>();
		for( int  i = 0 ; i < list.size() ;i ++ ){
			// Rows arrive as Object[]{record, view}; the view supplies the display name and number
			// copied onto the record.
			Object[] obj = (Object[]) list.get(i);
			ContactShopRecord contactShop = (ContactShopRecord)obj[0];
			ShopView shopView = (ShopView)obj[1];
			contactShop.setShopName(shopView.getShopName());
			contactShop.setShopNo(shopView.getShopNumber());
			contactShops.add(contactShop);
		}
		return  contactShops;
	}
	
	//厅店主申请
	public EmployeeRecord getEPRecord(String id) {
		return baseDao.get(EmployeeRecord.class, id);
	}

	
	public Partner getPT(String id) throws Exception {
		return baseDao.get(Partner.class, id);
	}
	
	//查询门店
	public List<Shop> getSPS() throws Exception {

		String hql = "from Shop s ";
		return baseDao.findEntity(hql, Shop.class);
	}

	//查询门店
	public Shop getBySiebelShopId(String siebelShopId) throws Exception {
		
		String hql = "from Shop s where s.siebelShopId = ?";
		List<Shop> sps = baseDao.findEntity(hql,new Object[]{siebelShopId}, Shop.class);
		// First matching shop, or null when the Siebel shop id is unknown.
		return sps.size() == 0?null:sps.get(0);
	}
	
	public Employee getEP(String id) throws Exception {
		return baseDao.get(Employee.class, id);
	}
	
	public List<ContactRegion> getRegion(String id) {
		String hql ="from ContactRegion s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactRegion.class);
	}
	
	public List<ContactPosition> getPost(String id) {
		String hql ="from ContactPosition s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactPosition.class);
	}
	
	public List<ContactShop> getShop(String id) {
		String hql ="from ContactShop s where s.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},ContactShop.class);
	}

	//获取关联门店
	public Page getShop(ShopCondition condition,int pageno) {

		List<Object> args = new ArrayList<Object>();
		// Rows are Object[]{ContactShop, ShopView} pairs; the join restricts to shops linked to
		// condition.getUserId().
		String hql = "from ContactShop c,ShopView s where c.shopId = s.id and c.userId = ?";
		args.add(condition.getUserId());
		
		if(StringUtils.isNotEmpty(condition.getShopName())){
			hql += " and s.shopName like ? ";
			args.add("%"+condition.getShopName()+"%");
		}
		
		if(StringUtils.isNotEmpty(condition.getShopNo())){
			// A comma-separated number list becomes an OR group, for example "A01,B02" gives (
			// s.shopNumber like ? or s.shopNumber like ? ) bound to %A01% and %B02%. Parts are not
			// trimmed, so "A01, B02" searches for "% B02%".
			String[] shopNo=condition.getShopNo().split(",");
			hql+=" and ( s.shopNumber like ? ";
			args.add("%"+shopNo[0]+"%");
			for(int i=1;i<shopNo.length;i++){
				hql+=" or s.shopNumber like ? ";
				args.add("%"+shopNo[i]+"%");
			}
			hql+=" ) ";
		}	
		hql += " order by s.shopNumber ";
		Page page = baseDao.search(hql.toString(), args.toArray(), condition.getRowsize(),pageno);
		List<ContactShop> list = new ArrayList<ContactShop>();
		// The page still holds the raw pairs; they are replaced with ContactShop objects that
		// carry the shop name and number, so callers see one entity per row.
		for( int  i = 0 ; i < page.getList().size() ;i ++ ){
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
		return baseDao.findEntity(hql,new Object[]{userId},ContactPartner.class);
	}
	//拼接经销商ids
	public String getPartnerIds(String userId){
		// Keeps only links still in force: no end date, or an end date later than now. The set
		// keeps first-seen order and drops repeated partner ids.
		List<ContactPartner> list = getPartner(userId);
		Set<String> set = new LinkedHashSet<String>(); 
		for (ContactPartner iter : list) {
			if(iter.getEnddate() != null && DateUtils.now().compareTo(iter.getEnddate()) < 0){
				set.add(iter.getApplyerId());
			}else if(iter.getEnddate() == null){
				set.add(iter.getApplyerId());
			}
		}
		
		StringBuffer sb = new StringBuffer();
		if (set.size()>0) {
			for (String p:set) {
				// Each id is quoted for splicing into an IN clause, e.g. partners P1 and P2 give
				// 'P1','P2' once the trailing comma is cut.
				sb.append("'").append(p).append("',");
			}
		} else {
			// With no active link the literal '1-2-3' is written instead, so the result is never
			// empty and always forms a valid IN list; appendHqlByPartnerAndRegion tests for
			// exactly this value.
			sb.append("'1-2-3',");
		}
		return sb.substring(0,sb.length()-1);
	}
	//获取经销商id列表
		public List<String> getPartnerIdsByUserId(String userId){
			// Same end-date filter as getPartnerIds, but it returns a plain list: duplicates are
			// kept and an empty list comes back when nothing is active.
			List<ContactPartner> list = getPartner(userId);
			List<String> set = new ArrayList<String>(); 
			for (ContactPartner iter : list) {
				if(iter.getEnddate() != null && DateUtils.now().compareTo(iter.getEnddate()) < 0){
					set.add(iter.getApplyerId());
				}else if(iter.getEnddate() == null){
					set.add(iter.getApplyerId());
				}
			}
			return set;
		}
		
		
		
	//获取经销商关系（分页）
	public Page getPagePartner(ShopCondition condition,int pageno) {
		// Unlike getPartnerIds this lists every link, expired ones included.
		String hql = "from ContactPartner s where s.userId = ?";
		return baseDao.search(hql.toString(), new Object[]{condition.getUserId()}, condition.getRowsize(),pageno);
	}

	public Contact  get(String id) throws Exception {
		// Fills the five link collections from their own tables; region, position, partner and
		// shop rows are keyed by userId, org links by personId.
		Contact v = baseDao.get(Contact.class, id);
		v.setRegion(getRegion(id));
		v.setPosition(getPost(id));
		v.setPartner(getPartner(id));
		v.setShop(getShop(id));
		v.setPersonOrgs(getPersonOrgs(id));
		return v;
	}

	private List<PersonOrg> getPersonOrgs(String id) {
		return baseDao.findEntity("from PersonOrg where personId = ? ",new Object[]{id} ,PersonOrg.class);
	}

	public Contact getByEpno(String empNo, String partnerId) {
		List<String> obj = new ArrayList<String>();
		obj.add(empNo);
		String hql = " from Contact where 1=1 ";
		
        hql += " and empno = ? and partnerOrgId = ?";
		obj.add(partnerId);
		// The match is on employee number within one partner org; a miss returns a new unsaved
		// contact that starts and is hired now and is marked "insert" so the caller knows to save
		// rather than update.
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(), Contact.class);
		if (contact==null) {
			contact = new Contact();
			contact.setStartdate(DateUtils.now());
			contact.setHiredate(DateUtils.now());
			contact.setState("insert");
			// Person type is set to the internal value on both branches, overwriting whatever the
			// stored contact held; getByEpnoOut does the same with the external value.
			contact.setPersontype("内部");
		} else {
			contact.setState("update");
			contact.setPersontype("内部");
		}
		return contact;
	}
	
	public Contact getByEpnoOut(String empNo, String partnerId) {
		List<String> obj = new ArrayList<String>();
		obj.add(empNo);
		String hql = " from Contact where 1=1 ";
		
        hql += " and empno = ? and partnerOrgId = ?";
		obj.add(partnerId);
		// Same lookup as getByEpno; only the person type written onto the result differs.
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(), Contact.class);
		if (contact==null) {
			contact = new Contact();
			contact.setStartdate(DateUtils.now());
			contact.setHiredate(DateUtils.now());
			contact.setState("insert");
			contact.setPersontype("外部");
		} else {
			contact.setState("update");
			contact.setPersontype("外部");
		}
		return contact;
	}
	
	public void findContactByEmpNo(Contact ep) {
		String empNo = ep.getEmpno();
		String id = ep.getId();
		List<String> obj = new ArrayList<String>();
		// Duplicate check for an edit: the contact's own id is excluded, so resaving a contact
		// with its existing number does not collide with itself. The org filter keeps the check
		// within one partner.
		String hql = " from Contact where 1=1 ";
		if(com.garlalin.util.StringUtils.isNotEmpty(empNo)){
			hql += " and empno = ? ";
			obj.add(empNo);
		}
		if(com.garlalin.util.StringUtils.isNotEmpty(id)){
			hql += " and id <> ? ";
			obj.add(id);
		}
		if(com.garlalin.util.StringUtils.isNotEmpty(ep.getPartnerOrgId())){
			hql += " and partnerOrgId = ? ";
			obj.add(ep.getPartnerOrgId());
		}
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(), Contact.class);
		if(contact!=null){
			// Thrown with code "0010", which the rest of this service also uses for user-facing
			// errors.
			throw new AppException("0010", "员工编号："+empNo+"已存在，请填写其他编号");
		}
	}
	
	public void add(Employee ep) throws Exception{
		
		baseDao.save(ep);
	}
	
	/**
	 * Inserts only; existing link rows are left untouched, so callers use this for a contact that
	 * has none yet.
	 */
	public void addRegion(List<ContactRegion> sps, List<ContactPartner> cps,List<ContactShop> sts, List<ContactPosition> cts,List<PersonOrg> personOrgs){
		baseDao.save(sps);
		baseDao.save(cps);
		baseDao.save(sts);
		baseDao.save(cts);
		baseDao.save(personOrgs);
	}
	
	public void addPartner(List<ContactPartner> cps){
		baseDao.save(cps);
	}
	
	public void updateRegionAndPosition(Contact cv){
		// Regions, positions and org links are replaced wholesale: every row for the contact is
		// deleted before the new lists are saved. Swapping delete and save would wipe out the new
		// rows.
		Object[] args = new Object[] { cv.getId() };
		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPosition where userId=?", args);
		baseDao.executeHQL("delete PersonOrg where personId=?", args);
		baseDao.save(cv.getRegion());
		baseDao.save(cv.getPosition());
		baseDao.save(cv.getPersonOrgs());
		// Partners and shops are edited row by row instead: ids in the comma-separated partnerIds
		// are deleted, then entries with an id are updated and entries without one are inserted.
		if(StringUtils.isNotEmpty(cv.getPartnerIds())){
			for(String id : cv.getPartnerIds().split(",")){
				baseDao.deleteById(ContactPartner.class, id);
			}
		}
		for(int i = 0 ; i < cv.getPartner().size() ; i++){
			if(StringUtils.isNotEmpty(cv.getPartner().get(i).getId())){
				baseDao.update(cv.getPartner().get(i));
			}else{
				baseDao.save(cv.getPartner().get(i));
			}
		}
		// shopIds and getShop() follow the same pattern; both lists must be non-null for the loops
		// below.
		if(StringUtils.isNotEmpty(cv.getShopIds())){
			for(String id : cv.getShopIds().split(",")){
				baseDao.deleteById(ContactShop.class, id);
			}
		}
		for(int i = 0 ; i < cv.getShop().size() ; i++){
			if(StringUtils.isNotEmpty(cv.getShop().get(i).getId())){
				baseDao.update(cv.getShop().get(i));
			}else{
				
				baseDao.save(cv.getShop().get(i));
			}
		}
	}
	
	public void addPosition(List<ContactPosition> sts){
		baseDao.save(sts);
	}
	
	public void updatePosition(List<ContactPosition> sts){
		baseDao.update(sts);
	}

	public void update(Employee ep)throws Exception {
		
		baseDao.update(ep);
	}

	public void delete(Contact ep)throws Exception {
		
		baseDao.delete(ep);
	}
	
	public Partner getById(String id)throws Exception {
		
		return baseDao.get(Partner.class, id);
	}

	public String getChildNodeTree(String id,String orgId) throws JSONException {
		String str = "";
		JSONArray nodes = new JSONArray();
		
		// Only regions in force now are listed: the start date has passed and the end date is
		// either open or still ahead.
		List<Region> pns = baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ", new Object[]{id,orgId,new Date(),new Date()}, Region.class);
		for( Region pn :pns ){
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("iconSkin", "start");
			node.put("isParent", "true");
			nodes.put(node);
		}
		// Customers of area id whose supplier is orgId; the "partnerId" key holds the literal
		// string "partnerId" rather than an id.
		List<Customer> cts = baseDao.findEntity("from Customer c where c.areaCode = ? and c.supplierId = ? order by startDate ", new Object[]{id,orgId}, Customer.class);
		for( Customer ct : cts){
			JSONObject node1 = new JSONObject();
			node1.put("id", ct.getApplyerId());
			node1.put("pId", ct.getSupplierId());
			node1.put("name", ct.getApplyerName());
			node1.put("iconSkin", "root");
			node1.put("partnerId", "partnerId");
			node1.put("isParent", "true");
			node1.put("url", "/employee/list");
			nodes.put(node1);
		}
		
		// Customers supplied by id itself, so an id that is a partner lists its customers here.
		// Nodes link to parents through pId.
		List<Customer> cms = baseDao.findEntity("from Customer c where c.supplierId = ? order by startDate ", new Object[]{id}, Customer.class);
		for( Customer cm : cms){
			JSONObject node2 = new JSONObject();
			node2.put("id", cm.getApplyerId());
			node2.put("pId", cm.getSupplierId());
			node2.put("name", cm.getApplyerName());
			node2.put("iconSkin", "root");
			node2.put("partnerId", "partnerId");
			node2.put("isParent", "true");
			node2.put("url", "/employee/list");
			nodes.put(node2);
		}
		
		// An empty result gives "" rather than "[]".
		if(nodes.length() > 0){
			str = nodes.toString();
		}
		
		return str;
	}

	public List<Partner> getPTS(String parentPartnerId) {
		String hql = "from Partner p where p.parentPartnerId = ?";
		return baseDao.findEntity(hql,new Object[]{parentPartnerId},Partner.class);
	}

	@SuppressWarnings("static-access")
	public String getOrgTree( Partner pt) throws Exception {
		
		String str = "";
		JSONArray nodes = new JSONArray();
		
		// The partner itself is the open root; channel and store-type nodes below point to it
		// through pId.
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
		
		// Active channel types of the partner, each an expandable branch under the root.
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ", new Object[]{pt.getId(),new Date(),new Date()}, ChannelType.class);
		for( ChannelType dt : dts){
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", pt.getId());
			node2.put("name", dt.getName());
			node2.put("iconSkin", "start");
			node2.put("isParent", "true");
			nodes.put(node2);
		}
		
		// Store types come from the cached "TCBJ_STORE_TYPE" dictionary; each item becomes a group
		// node whose id is the item name, so shop nodes can point at it through pId.
		List<DictionaryItem> des = Cache.getItems("TCBJ_STORE_TYPE");
		for( DictionaryItem de :des){
			JSONObject node = new JSONObject();
			node.put("id", de.getName());
			node.put("pId", pt.getId());
			node.put("name", de.getVal());
			node.put("url", "/employee/list");
			node.put("level", "level");
			node.put("iconSkin", "MD");
			node.put("isParent", "true");
			nodes.put(node);
			// One query per store type fetches the partner's shops of that type; shop nodes are
			// set non-checkable.
			List<ShopView> sps = baseDao.findEntity("from ShopView s where s.parentDealerId = ? and s.shopType = ? order by startDate",new Object[]{pt.getId(),de.getName()}, ShopView.class);
			for( ShopView sp : sps){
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
		
		if(nodes.length() > 0){
			str = nodes.toString();
		}
		
		return str;
	}

	public void save(RoleC rc) throws Exception{
		baseDao.save(rc);
	}
	
	public void delete(String id) {
		Object[] args = new Object[] { id };
		// Removes every role link of the user; save(RoleC) adds them back one at a time.
		baseDao.executeHQL("delete RoleC where userId=?", args);
	}
	

	public List<RoleC> getRCS(String id) throws Exception{
		String hql = " from RoleC r where r.userId = ?";
		return baseDao.findEntity(hql,new Object[]{id},RoleC.class);
	}
	

	public boolean isAccount(String account) throws Exception{
		boolean isExist = false;
		AccountRelevanceCondition con = new AccountRelevanceCondition();
		con.setRelevanceAccount(account);
		// True as soon as any user row is tied to the account.
		List<?> list = accountRelevanceService.findUserList(con);
		if(list.size() > 0){
			isExist = true;
		}
		return isExist;
	}

	public String getChildTree( String id, String orgId, String check) throws JSONException {
		
		JSONArray nodes = new JSONArray();
		// Same active-region query as getChildNodeTree, but with no customer nodes, and an empty
		// result returns "[]".
		List<Region> pts = baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ", new Object[]{id,orgId,new Date(),new Date()}, Region.class);
		for ( Region pn : pts ) {
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("isParent", "true");
			// When check is "true" every returned node is pre-checked.
			if ("true".equals(check)) {
				node.put("checked", "true");
			}
			nodes.put(node);
		}
		return nodes.toString();
		
	}


	public String areaTree(Partner p, String ids,String orgId) throws Exception {
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		// Indexes every node added so far by id; it stops the same region from being added twice
		// and lets an id that is already present just be marked checked.
		Map<String,JSONObject> map = new HashMap<String,JSONObject>();
		rootNode.put("id", p.getId());
		// The root's pId is the literal "1" rather than the partner's real parent.
		rootNode.put("pId", "1");
		rootNode.put("name", p.getName()+"区域树");
		rootNode.put("open", "true");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		// Active channel types are the first level under the root and are entered into the map, so
		// a selected id that is a channel only gets checked.
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and startDt < ? and (endDt > ? or endDt is null) order by created ", 
				new Object[]{p.getId(),new Date(),new Date()}, ChannelType.class);
		for( ChannelType dt : dts ){
			JSONObject node = new JSONObject();
			node.put("id", dt.getId());
			node.put("pId", p.getId());
			node.put("name", dt.getName());
			node.put("isParent", "true");
			node.put("iconSkin", "start");
			nodes.put(node);
			map.put(dt.getId(), node);
		}
		if (StringUtils.isNotEmpty(ids)) {
			for ( String id : ids.split(",")) {
				Region region = baseDao.uniqueFindByHql("from Region p where p.id = ?", new Object[]{id}, Region.class);
				if(region!=null&&map.get(id)==null){
					boolean condition = true;
					String parentId = region.getParentId();
					// Walks up from the selected region, adding each level's active siblings.
					// Example: R3 under R2 under R1 under channel C. Pass 1 adds R2's children (R3
					// checked) and moves to R1; pass 2 adds R1's children and moves to C; pass 3
					// adds C's children, then C has no Region row, so the loop stops.
					while (condition) {
						List<Region> regions = baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
										new Object[]{parentId,orgId,new Date(),new Date()}, Region.class);
						for( Region region2 : regions ){
							if(map.get(region2.getId())==null){
								JSONObject node = new JSONObject();
								node.put("id", region2.getId());
								node.put("pId", parentId);
								node.put("name", region2.getRegionName());
								node.put("isParent", "true");
								// Only the selected region is checked; siblings are added
								// unchecked so the path to it can be expanded.
								if(region.getId().equals(region2.getId())){
									node.put("checked", "true");
								}
								nodes.put(node);
								map.put(region2.getId(), node);
							}
						}
						Region region3 = baseDao.uniqueFindByHql("from Region p where p.id = ?", new Object[]{parentId}, Region.class);
						if (region3==null) {
							condition = false;
						} else {
							parentId = region3.getParentId();
							// Also stops when the next parent is the partner itself, so the walk
							// never climbs above the root.
							if (p.getId().equals(parentId)) {
								condition = false;
							}
						}
					}
				}else if(map.get(id)!=null){
					// Reached when the id is already a channel node; an id that is neither a
					// region nor a channel node is skipped.
					map.get(id).put("checked", "true");
				}
			}
		}
		if(nodes.length() > 0){
			str = nodes.toString();
		}
		return str;
	}

	public EmployeePartner getByPId(String personId) throws Exception{
		String hql = "from EmployeePartner e where e.personId = ? ";
		List<EmployeePartner> eps = baseDao.findEntity(hql, new Object[]{personId}, EmployeePartner.class);
		// First link row, or null when the person has none.
		return eps.size() == 0?null:eps.get(0);
	}

	public List<PartnerContact> getByPartnerId(String partnerId) {
		// distinct keeps a contact from appearing twice in the list.
		String hql = " select distinct(p) from PartnerContact p where p.partnerId =? ";
		return baseDao.findEntity(hql, new Object[]{partnerId}, PartnerContact.class);
	}

	public List<ContactRegion> getRegionsByUser(String userId) {
		String hql = " select distinct c from ContactRegion  c , ShopViewContats  sc  where c.userId = ? and sc.dutyType='Region Manager' ";
		return baseDao.findEntity(hql, new Object[]{userId}, ContactRegion.class);
	}
	
	public List<ContactRegion>  getRegionsByUserId(String userId) {
		String hql = " from ContactRegion c where c.userId = ? ";
		// Uses database functions (sysdate, nvl) inside HQL: a missing start date counts as
		// yesterday and a missing end date as tomorrow, so open-ended links count as active now.
		hql += " and sysdate between nvl(c.startDate, sysdate-1) and nvl(c.endDate, sysdate+1) ";
		return baseDao.findEntity(hql, new Object[]{userId}, ContactRegion.class);
	}
	
	//拼接区域ids
	public String    getFRegionsByUserId(String userId) {
		// Takes the user's linked regions plus their child regions, keeps those with no end date
		// or one still ahead, and returns them as a quoted list such as 'R1','R2' for an IN
		// clause.
		List<Region> newlist  = getRegions( userId);
		Set<String> set = new LinkedHashSet<String>(); 
		for (Region iter : newlist) {
			if(iter.getEndDate() != null && DateUtils.now().compareTo(iter.getEndDate()) < 0){
				set.add(iter.getId());
			}else if(iter.getEndDate() == null){
				set.add(iter.getId());
			}
			
		}
		StringBuffer  sb = getIdBySb(set);

		// Removes the trailing comma that getIdBySb leaves on every entry.
		return sb.substring(0,sb.length()-1);
	}

	private List<Region> getRegions(String userId) {
		List<ContactRegion>  list = getRegionsByUserId(userId);
		// Regions come from the cached map, not from the database, so they carry the cached child
		// lists; every linked regionId needs an entry there before its child list is read.
		Map<String,Region > map = Cache.getRegion();
		List<Region> newlist =new ArrayList<Region >();
		for (ContactRegion  contactRegion : list) {
			newlist.add(map.get(contactRegion.getRegionId()));
			// Adds the entries of each linked region's child list right after it; a child reached
			// through two links is added twice, and callers drop repeats with a set.
			if(map.get(contactRegion.getRegionId()).getChildList().size()>0){
				for (Region  region : map.get(contactRegion.getRegionId()).getChildList()) {
					newlist.add(region );
				}
			}
		}
		return newlist;
	}

	private StringBuffer getIdBySb(Set<String> set) {
		StringBuffer  sb = new StringBuffer(); 
		// Returns the buffer with a trailing comma; with an empty set the '1-2-3' literal is
		// written so an IN list built from it is never empty.
		if (set.size()>0) {
			for (String p: set) {
				sb.append("'").append(p).append("',");
			}
		} else {
			sb.append("'1-2-3',");
		}
		return sb;
	}

	public String getPartnerIdByName(String name) {
		// "" when no partner has this exact name.
		Partner partner = baseDao.uniqueFindByHql("from Partner p where p.name = ?", new Object[]{name}, Partner.class);
		if (Beans.isEmpty(partner)) {
			return "";
		}
		return partner.getId();
	}

	//拼接渠道ids
	public String  getChannelIdByUserId( String userId) {
		// Collects the parents of the user's active regions and quotes them into sb; the channel
		// query below then appends the parents that are active channel types.
		List<Region> newlist = getRegions( userId);
		Set<String> set = new LinkedHashSet<String>(); 
		for (Region iter : newlist) {
			if(iter.getEndDate() != null && DateUtils.now().compareTo(iter.getEndDate()) < 0){
				set.add(iter.getParentId());
			}else if(iter.getEndDate() == null){
				set.add(iter.getParentId());
			}
			
		}
		StringBuffer  sb = getIdBySb(set);
		// Each id is bound as its own parameter. Any channels found are appended after the
		// region parent ids already in sb, not in place of them.
		List<Object> args = new ArrayList<Object>(set);
		if (args.isEmpty()) {
			args.add("1-2-3");
		}
		// The number of placeholders is counted before the two dates are added, e.g. parents
		// {C1,C2} give "in (?,?)" and four bound values in total. Because sb already holds the
		// parents, an active channel C1 appears twice in the result.
		String hql =" from ChannelType c where c.id in (" + StringUtils.repeat("?", ",", args.size()) + ") and startDt < ? and (endDt > ? or endDt is null) ";
		args.add(new Date());
		args.add(new Date());
		List<ChannelType> list= baseDao.findEntity(hql, args.toArray(), ChannelType.class);
		if (list.size()>0) {
			for (ChannelType p: list) {
				sb.append("'").append(p.getId()).append("',");
			}
		} else {
			// With no active channel the literal is appended after the parent ids, not in place of
			// them.
			sb.append("'1-2-3',");
		}
		return sb.substring(0,sb.length()-1);
	}
	//获取大区
	public List<Region> getBigareasByList(String userId) {
		String idString = getFRegionsByUserId( userId);
		// Big areas are the regions from the user's list whose parent is a channel type, i.e. the
		// first level under a channel; the quoted id list is spliced straight into the query.
		String hql ="select r from ChannelType ct,Region r where r.parentId = ct.id and r.id in("+idString+") ";
		return baseDao.findEntity(hql,Region.class);
	}
	//获取区域
	public List<Region> getAreasByList(String userId) {
		String idString = getFRegionsByUserId( userId);
		// Areas are the rest of the user's region list, found by removing the big-area subquery
		// from it.
		String hql ="from Region where id in ("+idString+") and id not in( select r from ChannelType ct,Region r where r.parentId = ct.id and"
				+ " r.id in("+idString+")) ";
		return baseDao.findEntity(hql,Region.class);
	}
	
	public String getFRegionsById(String paetnerId, String saleChannelTypeId,String bigAreaId) {
		 List<Region> list = null;
		// Starts from the big area's children when bigAreaId is given, otherwise from the
		// channel's children; the query itself has no date filter.
		if( StringUtils.isEmpty(bigAreaId)){
			 list = baseDao.findEntity("from Region where parentId =? and orgId = ? ", new Object[]{saleChannelTypeId,paetnerId}, Region.class);
		}else{
			 list = baseDao.findEntity("from Region where parentId =? and orgId = ? ", new Object[]{bigAreaId,paetnerId}, Region.class);
		}
		
		
	// Each region is swapped for its cached copy plus that copy's child list, then filtered by end
	// date below, giving the same quoted format as getFRegionsByUserId.
	Map<String,Region > map = Cache.getRegion();
	List<Region> newlist =new ArrayList<Region >();
	for (Region  region : list) {
		newlist.add(map.get(region.getId()));
		if(map.get(region.getId()).getChildList().size()>0){
			for (Region  region2 : map.get(region.getId()).getChildList()) {
				newlist.add(region2);
			}
		}
	}
	Set<String> set = new LinkedHashSet<String>(); 
	for (Region iter : newlist) {
		if(iter.getEndDate() != null && DateUtils.now().compareTo(iter.getEndDate()) < 0){
			set.add(iter.getId());
		}else if(iter.getEndDate() == null){
			set.add(iter.getId());
		}
		
	}
	StringBuffer  sb = new StringBuffer();
	if (set.size()>0) {
		for (String p: set) {
			sb.append("'").append(p).append("',");
		}
	} else {
		sb.append("'1-2-3',");
	}
	return sb.substring(0,sb.length()-1);
	}

	public Set<String> getRegionsByDutyType(String userId) {
		// Same expansion and end-date filter as getFRegionsByUserId, but it starts from
		// getRegionsByUser and returns the raw id set: no quotes and no fallback literal, so it
		// can be empty.
		List<ContactRegion>  list = getRegionsByUser(userId);
		Map<String,Region > map = Cache.getRegion();
		List<Region> newlist =new ArrayList<Region >();
		for (ContactRegion  contactRegion : list) {
			newlist.add(map.get(contactRegion.getRegionId()));
			if(map.get(contactRegion.getRegionId()).getChildList().size()>0){
				for (Region  region : map.get(contactRegion.getRegionId()).getChildList()) {
					newlist.add(region );
				}
			}
		}
		Set<String> set = new LinkedHashSet<String>(); 
		for (Region iter : newlist) {
			if(iter.getEndDate() != null && DateUtils.now().compareTo(iter.getEndDate()) < 0){
				set.add(iter.getId());
			}else if(iter.getEndDate() == null){
				set.add(iter.getId());
			}
			
		}
		System.out.println(set.size());
		return set;
	}
	
	public void deleteRegionAndPosition(String id){
		Object[] args = new Object[] { id };
		// Removes the contact's region, position, partner and shop links; org links are kept,
		// unlike in updateRegionAndPosition.
		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPosition where userId=?", args);
		baseDao.executeHQL("delete ContactPartner where userId=?", args);
		baseDao.executeHQL("delete ContactShop where userId=?", args);
	}
	
	public List<ContactRegion> getUserByRegion(String regionId) {
		String hql = " from ContactRegion where regionId= ? ";
		return baseDao.findEntity(hql, new Object[]{regionId},ContactRegion.class);
	}
	
	public List<Partner> getOrgPartners(String orgId) {
		String hql = "from Partner p where p.masterOuId = ? ";
		return baseDao.findEntity(hql,new Object[]{orgId},Partner.class);
	}
	
	public List<PartnerContact> getByOrgId(String orgId) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		return baseDao.findEntity(hql,new Object[]{orgId},PartnerContact.class);
	}
	
	public void addShop(List<ContactShop> sts){
		baseDao.save(sts);
	}

	public List<Employee> getEmps() {
		String hql = "from Employee";
		return baseDao.findEntity(hql,new Object[]{},Employee.class);
	}
	
	/**
	 * 查询联系人，以“姓名_移动电话”为键映射联系人id
	 * @param orgId
	 * @return
	 */
	public Map<String,String> getByOrgMap(String orgId) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		List<PartnerContact> list = baseDao.findEntity(hql,new Object[]{orgId},PartnerContact.class);
		Map<String,String> map = new HashMap<String,String>();
		for(PartnerContact pc : list){
			// Key is name_mobile, e.g. "Wang_13800000000"; a null mobile gives a key ending in
			// "_null", and contacts with the same key keep only the last id.
			map.put(pc.getContactName() + "_" + pc.getMobile(),pc.getId());
		}
		return map;
	}

	public Contact getReport(String id) throws Exception{
		Contact v = baseDao.get(Contact.class, id);
		// Lighter than get(id): only the region links are filled in.
		v.setRegion(getRegion(id));
		return v;
	}

	public String getRegoinIdByName(String name) {
		// String.valueOf turns a null name into "null"; single quotes are doubled so the name
		// stays one SQL string literal.
		String safeName = String.valueOf(name).replace("'", "''");
		// Region names are looked up only within the org configured as auto_orgId; the first row's
		// id is returned.
		List<Map<String,Object>> list = newBaseDao.findBySql("select row_id as \"id\"  from CX_REGION_MAIN where REGION_NAME = '" + safeName +"' and ORG_ID ='"+ConfigFactory.get().get("auto_orgId")+"' ");
		if(Beans.isEmpty(list)){
			return "";
		}
		return list.get(0).get("id").toString();
	}

	public String getChannelTypeIdByName(String name) {
		String safeName = String.valueOf(name).replace("'", "''");
		// Channel names are matched across all orgs, unlike the region lookup above.
		List<Map<String,Object>> list = newBaseDao.findBySql("select row_id as \"id\" from CX_CHANNEL_TYPE p where p.name = '" + safeName+ "'");
		if(Beans.isEmpty(list)){
			return "";
		}
		return list.get(0).get("id").toString();
	}

	public Customer getByApplyid(String applyid) {
		List<String> obj = new ArrayList<String>();
		obj.add(applyid);
		String hql = " from Customer where 1=1 ";
			hql += " and applyerCode = ? ";
		Customer c = this.baseDao.findFirstEntity(hql, obj.toArray(), Customer.class);
		return c;
	}

	/**
	 * 验证excel数据
	 * @param data
	 * @param orgId
	 * @return
	 */
	public Map<String, String> validateExcelsheet(List<Map> data, String orgId) {
		// Errors are keyed by row label in a TreeMap, so they come back sorted by string, e.g.
		// "行10" sorts before "行2". The mandatory-field message uses "行 " with a space, so its key
		// differs from the others.
		Map<String, String> errorMsg = new TreeMap<String, String>();
		Map<String, String> duplicate = new HashMap<String,String>();
		Map<String,Integer> duplicateRow = new HashMap<String,Integer>();
		if (Beans.isNotEmpty(data)) {
			// Counting starts at 2, so the first map in data is reported as row 2.
			int i = 2;
			for (Map m : data) {
				if (Beans.isEmpty(m.get("empno")) ||Beans.isEmpty(m.get("fullname")) ||Beans.isEmpty(m.get("roletype"))
								||Beans.isEmpty(m.get("phonenumber")) ) {
						errorMsg.put("行 "+String.valueOf(i),"工号,姓名,职务分类,移动电话都不能为空");
						i++;
				}else {
					// Checks run in a fixed order and each failure moves on to the next row, so a
					// row reports at most its first problem: dealer, region, big area, channel,
					// role type, employee number, end date, then duplicate number.
					if (Beans.isNotEmpty(m.get("applyerId"))) {
						if (Beans.isEmpty(Cache.getPartnerByNo(m.get("applyerId").toString()))) {
							errorMsg.put("行"+String.valueOf(i),"经销商不存在");
							i++;
							continue;
						}
					}
					if(Beans.isNotEmpty(m.get("regionname"))){
						// A region name must resolve through getRegoinIdByName to an id that the
						// region cache holds.
						if(Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("regionname").toString())))){
							errorMsg.put("行"+String.valueOf(i),"区域不存在");
							i++;
							continue;
						}
					}
					if(Beans.isNotEmpty(m.get("districtname"))){
						if(Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("districtname").toString())))){
							errorMsg.put("行"+String.valueOf(i),"大区不存在");
							i++;
							continue;
						}
					}
					// A row missing the channelnamae column skips the channel check, like the
					// other optional columns.
					if(Beans.isNotEmpty(m.get("channelnamae"))){
						// validateChannel returns true when the channel is missing, so true here
						// means the row is rejected.
						if(validateChannel(m.get("channelnamae").toString())){
							errorMsg.put("行"+String.valueOf(i),"渠道不存在");
							i++;
							continue;
						}
					}
					// The role type must be an item of the cached CONTACT_TYPE dictionary.
					if (Beans.isEmpty(Cache.getItemType("CONTACT_TYPE",
							m.get("roletype").toString()))) {
						errorMsg.put("行"+String.valueOf(i),"职务不存在");
						i++;
						continue;
					}
					if(!validateEmpno(m.get("empno").toString())){
						errorMsg.put("行"+String.valueOf(i),"非法的员工号，请换一个");
						i++;
						continue;
					}
					if(Beans.isNotEmpty(m.get("endDt"))){
						if(DateUtils.autoFormatDate(m.get("endDt").toString()) == null){
							errorMsg.put("行"+String.valueOf(i),"非法的结束时间，请换一个");
							i++;
							continue;
						}
					}
					String empno = m.get("empno").toString();
					String roletype = m.get("roletype").toString();
					// The first row with a given employee number fixes its role type; a later row
					// with the same number and a different role type is rejected, and one with the
					// same role type passes.
					if (!duplicate.containsKey(empno)) {
						duplicate.put(empno, roletype);
					}else{
						if (!roletype.equals(duplicate.get(empno))) {
							errorMsg.put("行"+String.valueOf(i),"一个员工号只能匹配一个职务");
							i++;
							continue;
						}
					}
					i++;
					continue;
				}
			}
		}
		// Returns null rather than an empty map when every row passed.
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}
	
	public Boolean validateEmpno(String empno){
		List<String> obj = new ArrayList<String>();
		obj.add(empno);
		String hql = " from Contact where 1=1 ";
			// Counts contacts of the auto_orgId org with this number: two or more fail, while zero
			// or one pass, so an unknown number is still accepted here.
			hql += " and empno = ? and partnerOrgId = ? ";
			obj.add(ConfigFactory.get().get("auto_orgId"));
		List<Contact> contact = baseDao.findEntity(hql, obj.toArray(), Contact.class);
		if(contact.size()>1){
			return false;
		}else{
			return true;
		}
	}
	
	public String getFRegionsByName(String channelname, String partnerId) {
		// The channel is looked up under auto_orgId, while its regions are fetched under the
		// partnerId argument.
		ChannelType ct = baseDao.uniqueFindByHql("from ChannelType p where p.name = ? and partnerId = ?", new Object[]{channelname,ConfigFactory.get().get("auto_orgId")}, ChannelType.class);
		String channelid = ct.getId();
		List<Region> list = baseDao.findEntity("from Region where parentId =? and orgId = ? ", new Object[]{channelid,partnerId}, Region.class);
		StringBuffer sb = new StringBuffer();
		// Ids are joined with bare commas, without the quotes the other id-list methods add.
		for (Region p: list) {
			sb.append(p.getId()).append(",");
		}
		// With no matching regions an empty string is returned. A channel name not found under
		// auto_orgId makes ct null and the getId call throws.
		return sb.length() == 0 ? "" : sb.substring(0,sb.length()-1);
	}
	
	//导入excel 增加数据
	public void addFromExcel(Contact cv){
		// Inserts only; updateFromExcel is the variant that first clears the old rows.
		baseDao.save(cv.getRegion());
		baseDao.save(cv.getPartner());
	}
	
	@SuppressWarnings("unused")
	public List<AdjustStockUtil> addFromExcel(List<List<Object>> objs,Employee employee) {
		List<AdjustStockUtil> msgList = new ArrayList<AdjustStockUtil>();
		// Shop numbers and contact numbers resolved so far map to their ids; both maps span all
		// rows, so a number resolved on an earlier row is reused later.
		Map<String,String> shopListMap = new HashMap<String, String>();
		Map<String,String> partnerContactsMap = new HashMap<String, String>();
		List<ContactShop> list = new ArrayList<ContactShop>();
		ContactShop t = null;
		for(int i  =0 ; i<objs.size() ; i++){
			List<Object> item = objs.get(i);
			Contact ep = new Contact();
			// The row values in item are not copied into ep before use, so ep's fields are
			// whatever a new Contact starts with: no employee number to check, no person type.
			ep.setEmpno(StringUtils.trim(ep.getEmpno()));
			if(StringUtils.isNotEmpty(ep.getEmpno())){
				findContactByEmpNo(ep.getEmpno(), ep.getId());
			}
			if("外部".equals(ep.getPersontype())){
				ep.setPersontype("External");
			}
			ep.fillInitData(employee);
			ep.setMf(ep.getMfName());
			ep.setPersontype(ep.getPersontypeName());
			ep.setRoletype(ep.getRoletypeName());
			ep.setPartnerOrgId(employee.getCurrentPartner().getOrganizationid());
			ep.setState("insert");
			// Column 0 is the shop number and columns 2 to 5 hold the numbers of the four manager
			// roles named in the messages. Messages count rows from 0, e.g. the first row is
			// reported as "第0行".
			String shopNumber = (String)item.get(0);
			if(StringUtils.isEmpty(shopNumber)){
				msgList.add(new AdjustStockUtil("第"+i+"行，门店编号不能为空。"));
			}else{
				ShopView shopView = baseDao.findFirstEntity("from ShopView where shopNumber = ? ", new Object[]{shopNumber}, ShopView.class);
				if(shopView == null ){
					msgList.add(new AdjustStockUtil("第"+i+"行，门店编号不正确。"));
				}else{
					//记录门店编号对应的门店id
					shopListMap.put(shopView.getShopNumber(), shopView.getId());
				}
				
			}
			// Holds this row's valid contact numbers, so a number entered in two role columns of
			// one row creates only one link.
			Set<String> set = new HashSet<String>();
			if(StringUtils.isNotEmpty(shopNumber)){
				String dqjl = (String)item.get(2);
				if(StringUtils.isNotEmpty(dqjl)){
					PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{dqjl}, PartnerContact.class);
					if(partnerContact == null ){
						msgList.add(new AdjustStockUtil("第"+i+"行，大区经理不正确。"));
					}else{
						set.add(dqjl);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				String qyjl = (String)item.get(3);
				if(StringUtils.isNotEmpty(qyjl)){
					PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{qyjl}, PartnerContact.class);
					if(partnerContact == null ){
						msgList.add(new AdjustStockUtil("第"+i+"行，区域经理不正确。"));
					}else{
						set.add(qyjl);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				String csjl = (String)item.get(4);
				if(StringUtils.isNotEmpty(csjl)){
					PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{csjl}, PartnerContact.class);
					if(partnerContact == null ){
						msgList.add(new AdjustStockUtil("第"+i+"行，城市经理不正确。"));
					}else{
						set.add(csjl);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				String scdb = (String)item.get(5);
				if(StringUtils.isNotEmpty(scdb)){
					PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{scdb}, PartnerContact.class);
					if(partnerContact == null ){
						msgList.add(new AdjustStockUtil("第"+i+"行，市场督导不正确。"));
					}else{
						set.add(scdb);
						partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
					}
				}
				// Each valid contact is linked to the row's shop. Example: a row with shop S1 and
				// two valid contact numbers gives two new ContactShop rows, unless a link already
				// exists in the database.
				for(String name:set){
					ContactShop contactShop = baseDao.findFirstEntity("from ContactShop where userId = ? and shopId = ? ", new Object[]{partnerContactsMap.get(name),shopListMap.get(shopNumber)}, ContactShop.class);
					// A link is added only when it does not already exist and both the contact id
					// and shop id resolved. The collected links are saved only when no row failed.
					if(contactShop == null && StringUtils.isNotEmpty(partnerContactsMap.get(name)) && shopListMap.get(shopNumber) != null && StringUtils.isNotEmpty(shopListMap.get(shopNumber))){
						t = new ContactShop();
						t.setShopId(shopListMap.get(shopNumber));
						t.setUserId(partnerContactsMap.get(name));
						t.setCreateDt(new Date());
						t.setStartDate(new Date());
						t.setLastUpdateDt(new Date());
						// Audit fields are set to the fixed id "0-8", not to the importing
						// employee.
						t.setLastUpdatorId("0-8");
						t.setCreatorId("0-8");
						list.add(t);
					}
				}
			}
		}
		// All or nothing: if any row produced a message nothing is saved and the messages are
		// returned; otherwise all collected links are saved and an empty list is returned.
		if(msgList.size()>0){
			return msgList;
		}
		baseDao.save(list);
		return msgList;

	}
	
	public void findContactByEmpNo(String empNo,String id){
		List<String> obj = new ArrayList<String>();
		// Same duplicate check as findContactByEmpNo(Contact), but across every org, because there
		// is no partnerOrgId filter.
		String hql = " from Contact where 1=1 ";
		if(com.garlalin.util.StringUtils.isNotEmpty(empNo)){
			hql += " and empno = ? ";
			obj.add(empNo);
		}
		if(com.garlalin.util.StringUtils.isNotEmpty(id)){
			hql += " and id <> ? ";
			obj.add(id);
		}
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(), Contact.class);
		if(contact!=null){
			throw new AppException("0010", "员工编号："+empNo+"已存在，请填写其他编号");
		}
	}

	public void updateFromExcel(Contact cv) {
		Object[] args = new Object[] { cv.getId() };
		// Replaces the contact's regions and partner links wholesale: delete all, then save the
		// new lists.
		baseDao.executeHQL("delete ContactRegion where userId=?", args);
		baseDao.executeHQL("delete ContactPartner where userId=?", args);
		
		baseDao.save(cv.getRegion());
		baseDao.save(cv.getPartner());
	}
	
	public Boolean validateChannel(String channelname){
		// Inverted sense: true means no channel of that name exists under auto_orgId.
		ChannelType ct = baseDao.uniqueFindByHql("from ChannelType p where p.partnerId = ? and p.name = ?", new Object[]{ConfigFactory.get().get("auto_orgId"),channelname}, ChannelType.class);
		if(Beans.isEmpty(ct)){
			return true;
		}else{
			return false;
		}
	}
	
	public List<Contact> getExportExcelData(String partnerId, String contactName, String mobile, String no,String nodeType) {

		// Contact and PartnerContact share their id, so the join pairs each partner contact with
		// its full Contact row; the filters match getPts without the login exclusion.
		String hql = "select c from PartnerContact p, Contact c  where p.id = c.id and  p.partnerId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		
		if(StringUtils.isNotBlank(contactName)){
			hql += " and p.contactName like ? ";
			args.add("%" + contactName.trim() + "%");
		}
		
		if(StringUtils.isNotEmpty(no)){
			hql += " and p.no like ? ";
			args.add("%" + no.trim() + "%");
		}
		
		if(StringUtils.isNotEmpty(mobile)){
			hql += "and p.mobile = ?";
			args.add(mobile);
		}
		
		hql += " order by p.createDt desc ";
		List<Contact> contacts = baseDao.findEntity(hql, args.toArray(), Contact.class);
		
		// Two extra queries per exported contact, one for regions and one for partner links.
		for(Contact contact : contacts){
			contact.setRegion(getRegion(contact.getId()));
			contact.setPartner(getPartner(contact.getId()));
		}
		
		return contacts;
	}

	public String belongTree( Map<String, Object> param) throws Exception {
		// Expects param keys "pt" (root partner), "nodeType", "id" (node to pre-check) and
		// optionally "channelNocheck".
		Partner pt = (Partner)param.get("pt");
		String nodeType = (String)param.get("nodeType");
		String id = (String) param.get("id");
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		Map<String,JSONObject> nodeMap = new HashMap<String,JSONObject>();
		rootNode.put("id", pt.getId());
		rootNode.put("pId", pt.getParentPartnerId());
		rootNode.put("name", pt.getName());
		rootNode.put("iconSkin", "root");
		rootNode.put("open", "true");
		rootNode.put("nodeType", "org");
		rootNode.put("isParent", "true");
		// With no node type the root cannot be checked; with one it stays checkable until a
		// channel node is added.
		if(StringUtils.isEmpty(nodeType)){
			rootNode.put("nocheck", "true");
		}
		nodeMap.put(pt.getId(),rootNode);
		nodes.put(rootNode);
		if(StringUtils.isNotEmpty(nodeType)){
			List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ",
					new Object[]{pt.getId(),new Date(),new Date()}, ChannelType.class);
			for( ChannelType dt : dts){
				JSONObject node2 = new JSONObject();
				node2.put("id", dt.getId());
				node2.put("pId", pt.getId());
				node2.put("name", dt.getName());
				node2.put("iconSkin", "start");
				node2.put("isParent", "true");
				node2.put("nodeType", "channel");
				if(Beans.isNotEmpty(param.get("channelNocheck"))){
					node2.put("nocheck", param.get("channelNocheck"));
				}
				// Once any channel exists the root is made non-checkable, so selection happens at
				// channel level or below.
				rootNode.put("nocheck", "true");
				nodeMap.put(dt.getId(),node2);
				nodes.put(node2);
			}
		}
		// Without a node type the tree lists store types and their shops instead of channels; only
		// the shop nodes are checkable.
		if(StringUtils.isEmpty(nodeType)){
			List<DictionaryItem> des = Cache.getItems("TCBJ_STORE_TYPE");
			for( DictionaryItem de :des){
				JSONObject node = new JSONObject();
				node.put("id", de.getName());
				node.put("pId", pt.getId());
				node.put("name", de.getVal());
				node.put("level", "level");
				node.put("iconSkin", "MD");
				node.put("isParent", "true");
				node.put("nocheck", "true");
				nodeMap.put(pt.getId(),node);
				nodes.put(node);
				List<ShopView> sps = baseDao.findEntity("from ShopView s where s.parentDealerId = ? and s.shopType = ? order by startDate",new Object[]{pt.getId(),de.getName()}, ShopView.class);
				for( ShopView sp : sps){
					JSONObject node1 = new JSONObject();
					node1.put("id", sp.getId());
					node1.put("pId", de.getName());
					node1.put("name", sp.getShopName());
					node1.put("isParent", "true");
					node1.put("nocheck", "false");
					node1.put("level", "level");
					nodeMap.put(sp.getId(),node1);
					nodes.put(node1);
				}
			}
		}
		
		// Checks whether id is a region of this partner; if so, that region's level is loaded
		// below so it can be shown and checked.
		Region region = baseDao.findFirstEntity("from Region p where p.orgId = ? and p.id = ? order by startDate ", new Object[]{pt.getId(),id}, Region.class);
		Customer customer = null;
		if(region == null && customer != null && nodeMap.get(id)==null){
			region = baseDao.findFirstEntity("from Region p where p.orgId = ? and p.id = ? order by startDate ", new Object[]{pt.getId(),customer.getAreaCode()}, Region.class);
		}
		if(customer!=null&&nodeMap.get(id)==null){
			List<Customer> cts = baseDao.findEntity("from Customer c where c.areaCode = ? and c.supplierId = ? order by startDate ", new Object[]{customer.getAreaCode(),pt.getId()}, Customer.class);
			for( Customer ct : cts){
				JSONObject node1 = new JSONObject();
				node1.put("id", ct.getApplyerId());
				node1.put("pId", ct.getAreaCode());
				node1.put("name", ct.getApplyerName());
				node1.put("iconSkin", "root");
				node1.put("nodeType", "customer");
				node1.put("isParent", "true");
				nodeMap.put(ct.getApplyerId(),node1);
				nodes.put(node1);
			}
		}
		if(region!=null){
			// Loads the selected region's siblings; when its parent is not the channel itself, the
			// channel's top-level regions are added too. Example: area A under big area B under
			// channel C gives B's children plus C's children. The region's parent id must be
			// non-null here.
			List<Region> rts = baseDao.findEntity("from Region p where p.orgId = ? and p.parentId = ? order by startDate ", 
					new Object[]{pt.getId(),region.getParentId()}, Region.class);
			if(!region.getParentId().equals(region.getChannelCode())){
				List<Region> rts2 = baseDao.findEntity("from Region p where p.orgId = ? and p.channelCode = ? and p.parentId = ? order by startDate ", 
						new Object[]{pt.getId(),region.getChannelCode(),region.getChannelCode()}, Region.class);
				rts.addAll(rts2);
			}
			for( Region pn :rts ){
				JSONObject node2 = new JSONObject();
				node2.put("id", pn.getId());
				node2.put("pId", pn.getParentId());
				node2.put("name", pn.getRegionName());
				node2.put("iconSkin", "start");
				node2.put("isParent", "true");
				node2.put("nodeType", "region");
				nodeMap.put(pn.getId(),node2);
				nodes.put(node2);
			}
		}
		// Whatever node was built with this id is checked, whether it is a channel, a shop or a
		// region.
		JSONObject node = nodeMap.get(id);
		if(node!=null){
			node.put("checked", "true");
		}
		if(nodes.length() > 0){
			str = nodes.toString();
		}
		
		return str;
	}

	public String ajaxGetBelongChildNode( String id, String orgId) throws JSONException {
		String str = "";
		JSONArray nodes = new JSONArray();
		// Lazy-load step for belongTree: the active child regions of one node, tagged as region
		// nodes.
		List<Region> pns = baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ", 
				new Object[]{id,orgId,new Date(),new Date()}, Region.class);
		for( Region pn :pns ){
			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("iconSkin", "start");
			node.put("isParent", "true");
			node.put("nodeType", "region");
			nodes.put(node);
		}
		if(nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;
	}

	public Contact getContactByEmpNo(String empNo) {
		List<String> obj = new ArrayList<String>();
		// Matches the number across all orgs and returns the first contact, or null.
		String hql = " from Contact where empno = ? ";
		obj.add(empNo);
		Contact contact = this.baseDao.findFirstEntity(hql, obj.toArray(),Contact.class);
		return contact;
	}
	
	/**
	 * 查询联系人，以姓名为键映射联系人id
	 * @param organizationid
	 * @return
	 */
	public Map<String,String> getByOrgMapJustName(String organizationid) {
		String hql = "from PartnerContact p where p.partnerId = ?";
		List<PartnerContact> list = baseDao.findEntity(hql,new Object[]{organizationid},PartnerContact.class);
		Map<String,String> map = new HashMap<String,String>();
		for(PartnerContact pc : list){
			// Keyed by name alone, so two contacts with the same name keep only the last id.
			map.put(pc.getContactName(),pc.getId());
		}
		return map;
	}
	
	//验证外部人员导入的excel数据
	@SuppressWarnings("rawtypes")
	public Map<String, String> validateExcelsheetOut(List<Map> data,
			String orgId) {
		Map<String, String> errorMsg = new TreeMap<String, String>();
		Map<String, String> duplicate = new HashMap<String,String>();
		Map<String,Integer> duplicateRow = new HashMap<String,Integer>();
		if (Beans.isNotEmpty(data)) {
			int i = 2;
			for (Map m : data) {
				// Same checks and row numbering as validateExcelsheet, plus a required "belong"
				// column that must name a cached partner shop.
				if (Beans.isEmpty(m.get("empno")) ||Beans.isEmpty(m.get("fullname")) ||Beans.isEmpty(m.get("roletype"))
								||Beans.isEmpty(m.get("phonenumber"))||Beans.isEmpty(m.get("belong"))) {
						errorMsg.put("行 "+String.valueOf(i),"工号,姓名,职务分类,移动电话,所属渠道区域都不能为空");
						i++;
				}else {
					if (Beans.isNotEmpty(m.get("applyerId"))) {
						if (Beans.isEmpty(Cache.getPartnerByNo(m.get("applyerId").toString()))) {
							errorMsg.put("行"+String.valueOf(i),"经销商不存在");
							i++;
							continue;
						}
					}
					if(Beans.isNotEmpty(m.get("regionname"))){
						if(Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("regionname").toString())))){
							errorMsg.put("行"+String.valueOf(i),"区域不存在");
							i++;
							continue;
						}
					}
					if(Beans.isNotEmpty(m.get("districtname"))){
						if(Beans.isEmpty(Cache.getRegionById(getRegoinIdByName(m.get("districtname").toString())))){
							errorMsg.put("行"+String.valueOf(i),"大区不存在");
							i++;
							continue;
						}
					}
					if(Beans.isNotEmpty(m.get("channelnamae"))){
						if(validateChannel(m.get("channelnamae").toString())){
							errorMsg.put("行"+String.valueOf(i),"渠道不存在");
							i++;
							continue;
						}
					}
					if (Beans.isEmpty(Cache.getItemType("CONTACT_TYPE",
							m.get("roletype").toString()))) {
						errorMsg.put("行"+String.valueOf(i),"职务不存在");
						i++;
						continue;
					}
					if(!validateEmpno(m.get("empno").toString())){
						errorMsg.put("行"+String.valueOf(i),"非法的员工号，请换一个");
						i++;
						continue;
					}
					PartnerShop partnerShop = Cache.getPartnerShopByNo(m.get("belong").toString());
					if(Beans.isEmpty(partnerShop)){
						errorMsg.put("行"+String.valueOf(i),"所属组织不存在");
						i++;
						continue;
					}
					// Writes the resolved org id back into the caller's row map for the import
					// step to read; this happens before the end-date check, so a row that fails
					// later still carries it.
					m.put("orgId", partnerShop.getId());
					if(Beans.isNotEmpty(m.get("endDt"))){
						if(DateUtils.autoFormatDate(m.get("endDt").toString()) == null){
							errorMsg.put("行"+String.valueOf(i),"非法的结束时间，请换一个");
							i++;
							continue;
						}
					}
					String empno = m.get("empno").toString();
					String roletype = m.get("roletype").toString();
					if (!duplicate.containsKey(empno)) {
						duplicate.put(empno, roletype);
					}else{
						if (!roletype.equals(duplicate.get(empno))) {
							errorMsg.put("行"+String.valueOf(i),"一个员工号只能匹配一个职务");
							i++;
							continue;
						}
					}
					i++;
					continue;
				}
			}
		}
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}

	//批量验证账户
	@SuppressWarnings("rawtypes")
	public ArrayList<String> validateExcelsheetAccount(List<Map> data,
			String orgId) {
		ArrayList<String> errorMsg = new ArrayList<String>();
		Map<String, String> duplicate = new HashMap<String,String>();
		Map<String,Integer> duplicateRow = new HashMap<String,Integer>();
		if (Beans.isNotEmpty(data)) {
			int i = 2;
			// Account names and employee numbers already seen in the sheet; a later row repeating
			// either is rejected.
			HashMap<String,String> name = new HashMap<String,String>();
			HashMap<String,String> userid = new HashMap<String,String>();
			for (Map m : data) {
				if (Beans.isEmpty(m.get("userid")) ||Beans.isEmpty(m.get("username")) ||Beans.isEmpty(m.get("password"))) {
						errorMsg.add("第 "+String.valueOf(i)+" 行： 工号,账户,密码都不能为空.");
						i++;
						continue;
				}else{
					//判断重复性
					if (name.get(m.get("username").toString())!=null) {
						errorMsg.add("第 "+String.valueOf(i)+" 行： 账户不能重复.");
						i++;
						continue;
					}
					// The account name is recorded before the employee number is checked, so a row
					// rejected for a repeated number still blocks its account name for later rows.
					name.put(m.get("username").toString(), m.get("username").toString());
					
					if (userid.get(m.get("userid").toString())!=null) {
						errorMsg.add("第 "+String.valueOf(i)+" 行： 工号不能重复.");
						i++;
						continue;
					}
					userid.put(m.get("userid").toString(), m.get("userid").toString());
					
					// Rejects passwords containing any character in U+4E00 to U+9FA5, checked by
					// isContainChinese.
					if(isContainChinese(m.get("password").toString()) ){
						errorMsg.add("第 "+String.valueOf(i)+" 行： 密码不能填写中文.");
						i++;
						continue;
					}
					// validateEmpno only rejects numbers held by more than one contact, so an
					// unknown number is rejected by the contact lookup as well.
					if(!validateEmpno(m.get("userid").toString()) || getContactByEmpNo(m.get("userid").toString())==null){
						errorMsg.add("第 "+String.valueOf(i)+" 行： 工号不存在,导入失败.");
						i++;
						continue;
					}
				}
					i++;
					continue;
				}
			}
		// Messages are a list in row order rather than a map; null when every row passed.
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}
	
	 //判断是否有中文
    public static boolean isContainChinese(String str) {
  	  // Compiles the pattern on each call and reports true on the first matching character
  	  // anywhere in the string; a null string fails in matcher.
  	  Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
  	  Matcher m = p.matcher(str);
  	  if (m.find()) {
  		  return true;
  	  }
  	  return false;
    }

	//根据员工号和组织查找联系人，返回 id#组织id#生效状态#人员类型
	public String getIDAccount(String empno, String orgId) {
		List<String> obj = new ArrayList<String>();
		obj.add(empno);
		obj.add(orgId);
		// Matches the employee number within the org held in pOrgId; no match or several matches
		// give null.
		String hql = " from PartnerContact where empno = ? and pOrgId=?";
		List<PartnerContact> contact = baseDao.findEntity(hql, obj.toArray(), PartnerContact.class);
		if(contact.size()==1){
			String id = contact.get(0).getId();
			String orgid = contact.get(0).getpOrgId();
			String personType = contact.get(0).getPersonType();
			String end = "生效";
			// An end date that has passed marks the contact inactive. The result has four fields
			// joined by '#': id, org id, status and person type. Returns null unless exactly one
			// contact matches.
			if(contact.get(0).getEndDate()!=null && DateUtils.now().compareTo(contact.get(0).getEndDate())>=0){
				end ="失效";
			}
			return id+"#"+orgid+"#"+end+"#"+personType;
		}
		return null;
	}

	public boolean getAccount(String row_id) {
		List<String> obj = new ArrayList<String>();
		obj.add(row_id);
		// True when any employee row has this row_id.
		String hql = " from Employee where row_id = ?";
		List<Employee> employee = baseDao.findEntity(hql, obj.toArray(), Employee.class);
		if(employee.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean getAccountReg(String login) {
		List<String> obj = new ArrayList<String>();
		obj.add(login);
		String hql = " from Employee where login = ?";
		// A login counts as taken if an Employee holds it or if the cx_awk_user table has it as an
		// account; the raw SQL runs only when the first check finds nothing.
		List<Employee> employee = baseDao.findEntity(hql, obj.toArray(), Employee.class);
		if(employee.size()>0){
			return true;
		}else{
			List<Object[]> list = baseDao.findBySql(" select row_id from cx_awk_user where account = ? ",new Object[]{login});
			if(Beans.isNotEmpty(list)){
				return true;
			}else{
				return false;
			}
		}
	}

	public String getIDRole(String row_name, String orgId, String p_orgId) {
		List<String> obj = new ArrayList<String>();
		obj.add(row_name);
		obj.add(orgId);
		// The third argument is compared with the type "Internal", not with an org id. Internal
		// users may get any role type, ordered by roleType descending, so of "Internal" and
		// "External" the first wins; others get only External roles.
		if("Internal".equals(p_orgId)){
			String hql = " from RoleUse where role_name = ? and organizationId=? order by roleType desc";
			List<RoleUse> roleUse = baseDao.findEntity(hql, obj.toArray(), RoleUse.class);
			if(roleUse.size()>0){
				String id = roleUse.get(0).getId();
				String type = roleUse.get(0).getRoleType();
				// Result is "roleId#roleType", or null when no role matches.
				return id+"#"+type;
			}
		}else{
			String hql = " from RoleUse where role_name = ? and organizationId=? and roleType='External'";
			List<RoleUse> roleUse = baseDao.findEntity(hql, obj.toArray(), RoleUse.class);
			if(roleUse.size()>0){
				String id = roleUse.get(0).getId();
				String type = roleUse.get(0).getRoleType();
				return id+"#"+type;
			}
		}
		return null;
	}
	
	public boolean getRoleleLink(String user_id, String row_id) {
		List<String> obj = new ArrayList<String>();
		obj.add(user_id);
		obj.add(row_id);
		String hql = " from RoleC where user_id=? and role_id=?";
		// True when the user already has this role.
		List<RoleC> employee = baseDao.findEntity(hql, obj.toArray(), RoleC.class);
		if(employee.size()>0){
			return true;
		}else{
			return false;
		}
	}

	public String getLoginName(String id) {
		List<String> obj = new ArrayList<String>();
		obj.add(id);
		String hql = " from Employee where row_id = ?";
		List<Employee> employee = baseDao.findEntity(hql, obj.toArray(), Employee.class);
		// The account is returned only when exactly one employee has this row_id; otherwise null.
		if(employee.size()==1){
			return employee.get(0).getAccount();
		}
		return null;
	}
	
	//批量验证角色
		@SuppressWarnings("rawtypes")
		public ArrayList<String> validateExcelsheetRole(List<Map> data,
				String orgId) {
			ArrayList<String> errorMsg = new ArrayList<String>();
			Map<String, String> duplicate = new HashMap<String,String>();
			Map<String,Integer> duplicateRow = new HashMap<String,Integer>();
			if (Beans.isNotEmpty(data)) {
				int i = 2;
				for (Map m : data) {
					// Only presence and the employee number are checked; the role name itself is
					// not looked up here.
					if (Beans.isEmpty(m.get("userid")) ||Beans.isEmpty(m.get("role"))) {
							errorMsg.add("第  "+String.valueOf(i)+" 行： 工号,角色名都不能为空");
							i++;
							continue;
					}else{
						// An employee number that matches no contact is rejected as well.
						if(!validateEmpno(m.get("userid").toString()) || getContactByEmpNo(m.get("userid").toString())==null){
							errorMsg.add("第 "+String.valueOf(i)+" 行：  工号不存在,导入失败.");
							i++;
							continue;
						}
					}
						i++;
						continue;
					}
				}
			return Beans.isEmpty(errorMsg) ? null : errorMsg;
		}

	/**
	 * Business service name, read once from the siebel_business config key when the class loads.
	 */
	private static String business = ConfigFactory.get().get("siebel_business");

	public String addUserToSiebel(Employee employee,SiebelDataBean dataBean) throws RuntimeException {
		String returnStr = null;
		SiebelService businessService = null;
		try {
			// Runs a named workflow through the Siebel business service, passing the employee's
			// id, login and password as process inputs.
			businessService = dataBean.getService(business);

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			input.setProperty("ProcessName", "TCBJ_Partner_ContactToUser_WF");
			input.setProperty("UserId", employee.getId());
			input.setProperty("LoginName", employee.getAccount());
			input.setProperty("Password", employee.getPassword());
			input.setProperty("Source", "TCBJCRM");

			businessService.invokeMethod("RunProcess", input, output);

			String rtn = output.getProperty("ErrCode");
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId =  output.getProperty("PrimaryRowId");

			System.out.println("trn==" + rtn);
			System.out.println("rtnDesc==" + rtnDesc);
			// The new row id is captured before the error code is checked, but it is only returned
			// when the code is "100"; any other code becomes an AppException carrying ErrDesc.
			returnStr = rowId;
			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
		} catch (AppException em) {
			throw em;
		} catch (Exception e) {
			// Any other failure is wrapped in the same "0010" AppException with its message.
			throw new AppException("0010", e.getMessage());
		}finally{
			// The service is released and the caller's data bean logged off on every path, success
			// included, so the bean cannot be reused after this call; errors during cleanup are
			// swallowed.
			try {
				businessService.release();
				dataBean.logoff();
			} catch (Exception e) {
			}
		}
		
		return returnStr;
	}

	/*导入excel表数据错误信息，存于数据库ImportResult表中 */
	public void saveExcelErrorMap(Map<String, String> errorMapEmp,Date date, Employee me,String bussnessType, String importResultStatus,
			String fileName,String [] keys) {
		
		StringBuilder sb=new StringBuilder();
		// Messages are joined in the order of keys, with no separator; keys must hold at least as
		// many entries as the map has.
		for (int i = 0; i < errorMapEmp.size(); i++) {
			sb.append(errorMapEmp.get(keys[i]));
		}
		
		ImportResult importResult=new ImportResult();
		importResult.setCreated(date);
		importResult.setLastUpd(date);
		importResult.setOperatorId(me.getId());
		importResult.setBusinessType(bussnessType);
		importResult.setResultDesc(sb.toString());
		importResult.setImportResultStatus(importResultStatus);
		importResult.setImportFileName(fileName);
		baseDao.save(importResult);
	}
	
	
	/* 根据导入人及 批导入类型查询导入结果*/
	public ImportResult selectImportResultList(String operatorId,String type) {
		List<Object> args=new ArrayList<Object>();
		String hql=" from ImportResult where operatorId=? and businessType=? order by created desc";
		args.add(operatorId);
		args.add(type==null?"":type.toString());
		
		// The first page of 10, newest first, gives the latest import time for this operator and
		// type; a null type is searched as "".
		Page page=baseDao.search(hql, args.toArray(), 10, 1);
		List<ImportResult> list=page.getList();
		if(list.size()==0) return null;
		else{
			// The latest time is added as a third argument to the same list, matching the third
			// placeholder of the narrower query.
			args.add(list.get(0).getCreated());//获取最新的创建时间
			hql=" from ImportResult where operatorId=? and businessType=? and created=? order by created desc";
			List<ImportResult> list1=baseDao.findEntity(hql, args.toArray(), ImportResult.class);
			if(list1.size()==1){
				return list1.get(0);
			}else if(list1.size()>1){
				for (int i = 0; i < list1.size(); i++) {
					String  state=list1.get(i).getImportResultStatus();
					// When several imports share that time, the first one whose status does not
					// contain "导入中" is returned; if all do, null.
					if(!state.contains("导入中")){
						return list1.get(i);//若有同时两次导入，但有一次为导入完成的，返回完成那一次导入信息
					}
				}
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * 公共方法添加按区域经销商查询条件
	 * @param HQL
	 * @param userId
	 * @param supplierId
	 * @param args
	 */
	public void appendHqlByPartnerAndRegion(StringBuffer HQL,String userId,String supplierId,List<Object> args){
		// The caller's query must alias the partner table as p and a table with supplierId as o;
		// conditions and the supplier argument are appended in place.
		String partnerIds = getPartnerIds(userId);//拼接经销商ids
		// Comparing with the fallback literal tells whether the user has any active partner link.
		if(!"'1-2-3'".equals(partnerIds)){
			// With partner links a row passes if its partner, big area or area is in the user's
			// scope, e.g. and (p.id in ('P1') or p.bigAreaCode in ('R1') or p.areaCode in ('R1'))
			// and o.supplierId = ?.
			HQL.append(" and (p.id in ( ");
			HQL.append(partnerIds);
			HQL.append(" ) ");
			
			String regions = getFRegionsByUserId(userId);
			HQL.append(" or p.bigAreaCode in ( ");
			HQL.append(regions);
			HQL.append(") or p.areaCode in ( ");
			HQL.append(regions);
			HQL.append(" ))");
			HQL.append(" and o.supplierId  = ? ");
			args.add(supplierId);
		}else{
			// Without partner links only the region conditions apply; the supplier condition is
			// added in both branches.
			String regions = getFRegionsByUserId(userId);//拼接区域ids
			HQL.append(" and (p.bigAreaCode in ( ");
			HQL.append(regions);
			HQL.append(") or p.areaCode in ( ");
			HQL.append(regions);
			HQL.append(" ))");
			HQL.append(" and o.supplierId  = ? ");
			args.add(supplierId);
		}
	}

	public void saveContactRole(Contact ct, Employee e,List<RoleC> rs) {
		// Person type and role type are replaced by their display-name values before the contact
		// is copied into the record.
		ct.setPersontype(ct.getPersontypeName());
		ct.setRoletype(ct.getRoletypeName());
		
		ContactRecord contactRecord = new ContactRecord();
		Beans.copy(contactRecord, ct);
		contactRecord.setId(UUIDUtils.getId());
		contactRecord.fillInitData(e);
		contactRecord.setSiebelId(ct.getId());
		// Apply type "10" marks this record as a role change request, as opposed to the types
		// passed to addRecord.
		contactRecord .setApplyType("10");
		contactRecord.setCreatorId(e.getId());
		baseDao.save(contactRecord);
		
		UpdateRecord record = new UpdateRecord();
		record.fillInitData(e);
		record.setDataMainId(contactRecord.getId());
		record.setOperationCode("updateContactRole");
		// The requested role links are stored as a JSON string on an UpdateRecord tied to the new
		// ContactRecord through dataMainId; getUpdateRecord reads it back by that record id.
		record.setOperationData(JSON.toJSONString(rs));
		baseDao.save(record);
	}

	public UpdateRecord getUpdateRecord(String id) {
		return baseDao.findFirstEntity("from UpdateRecord where dataMainId = ?", new Object[]{id}, UpdateRecord.class);
	}

}
