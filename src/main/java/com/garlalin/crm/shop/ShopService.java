/*
 * Serves store ("shop") records for a CRM. It covers store applications, audit, queries against
 * the synced ShopView, duplicate checks, staff-to-store links, reports and Excel exports. Queries
 * are built as HQL or native SQL strings with a parallel argument list, then run through the
 * shared BaseDao. Approval loads a shop with its addresses and contacts and pushes it through
 * ShopSiebelService. It then records the returned Siebel id on both the Shop row and the matching
 * PartnerAndShop row. Child rows (addresses, contacts) are replaced wholesale on update: deleted
 * by shopId, then re-saved from the in-memory lists. Several queries also filter on the
 * organizationId field.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.PartnerAndShop;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.entity.ShopAddress;
import com.garlalin.crm.entity.ShopContacts;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebel.service.ShopSiebelService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ShopAccountView;
import com.garlalin.crm.view.ShopView;
import com.garlalin.crm.view.ShopViewAddress;
import com.garlalin.crm.view.ShopViewContats;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton bean named shopService. Its DAO, personnel, storage, numbering and data-sync
 * collaborators are injected, and one instance is shared by all callers.
 */
@Service("shopService")
public class ShopService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	
	@Autowired
	private StorageService storageService;
	
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	DataSynchroHandleService dataSynchroHandle;
	
	/**
	 * Evaluated once when the bean is created, so every query that filters on orgId through this
	 * field uses that single value for the bean's lifetime. The Shop overload of saveAudit calls
	 * StringUtils.getOrgId() directly instead.
	 */
	private String organizationId = StringUtils.getOrgId();
	
	/**
	 * Lists the current employee's own store applications that have not ended, newest first, paged
	 * by Constant.DEFAULT_ROWS. Each optional filter appends its clause and then its argument, so
	 * placeholder order and args order stay aligned. Any new filter must do both in the same
	 * order.
	 */
	public Page findShopApplys(ShopCondition condition, Employee e, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" select s ");
		HQL.append(" from Shop s ");
		HQL.append(" where s.applyType=? ");
		
		// Only the exact value "update" selects edit applications. Anything else, including null,
		// falls through to add applications.
		if("update".equals(condition.getApplyType())){
			args.add(ShopEnum.ApplyType.edit.getValue());
		}else{
			args.add(ShopEnum.ApplyType.add.getValue());
		}
		//只看未结束的单据（包括结束时间为NULL）
		HQL.append(" and ( sysdate <= s.endDate or s.endDate is null )");
		// Restricts results to applications the given employee created.
		HQL.append(" and s.creatorId = ? ");
		args.add(e.getId());
		
		// The name is trimmed and wrapped for a contains match; for example " Lotus " becomes
		// "%Lotus%". The shop number below is wrapped but not trimmed.
		if (!StringUtils.isEmpty(condition.getName())) {
			HQL.append(" and s.shopName like ?");
			args.add("%" + condition.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and s.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and s.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and s.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and s.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and s.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and s.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and s.countyId=? ");
			args.add(condition.getCountyId());
		}
		// Newest creation first, with last update breaking ties.
		HQL.append(" order by s.createDt desc,s.lastUpdateDt desc ");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * 根据门店id获取门店信息
	 * @param id
	 * @return
	 */
	public Shop getShopById(String id) {
		// Builds the full shop for display or audit. It loads the entity, attaches its addresses
		// and contacts by shopId through two separate queries, and adds the ancestor-dealer chain
		// text. The chain is null when parentDealerId is empty.
		Shop shop = baseDao.get(Shop.class, id);
		shop.setAddresses(getAdress(id));
		shop.setContactses(getContacts(id));
		//------查询上级分销商的名称和编号，并加到门店的字段中去
		shop.setParStrAssign(loadPartnerStrAssign(shop.getParentDealerId()));
		//------
		return shop;
	}
	
	/**
	 * Merges an edited shop with what is stored. Each submitted address and contact gets
	 * fillInitData with its stored counterpart, matched by id, or null when it has no stored id or
	 * is new. The same is then done for the shop itself. When the shop has no id, the prepared
	 * shopNew is returned as is. Otherwise its fields are copied onto the loaded entity, and the
	 * submitted child lists replace the stored ones.
	 */
	@SuppressWarnings("unused")
	public Shop sendShopById(Shop shopNew,Employee me) {
		// A missing id becomes "" so the lookup and the child queries get a non-null key.
		String id = Beans.isEmpty(shopNew.getId()) ? "" : shopNew.getId();
		Shop shop = baseDao.get(Shop.class, id);
		
		List<ShopAddress> ListAddress = this.getAdress(id);
		List<ShopContacts> ListContacts = this.getContacts(id);
		
		// Old addresses are keyed by id so each submitted address can find its stored version in
		// one lookup.
		Map<String,ShopAddress> mapAddress = new HashMap<String,ShopAddress>();//存放旧地址
		for (ShopAddress address : ListAddress) {
			mapAddress.put(address.getId(), address);
		}
		for (ShopAddress address : shopNew.getAddresses()) {
			// A submitted address whose id is not in the map, such as a newly added one, receives
			// null as its old data.
			address.fillInitData(mapAddress.get(address.getId()),me);
		}
		
		Map<String,ShopContacts> mapContacts = new HashMap<String,ShopContacts>();//存放旧联系人
		for (ShopContacts contact : ListContacts) {
			mapContacts.put(contact.getId(), contact);
		}
		for (ShopContacts contact : shopNew.getContactses()) {
			contact.fillInitData(mapContacts.get(contact.getId()),me);
		}
		
		// This runs before the copy below, so initial data derived from the stored shop is already
		// on shopNew when it is copied over.
		shopNew.fillInitData(shop,me);
		if(Beans.isEmpty(id)){ //如果id为空说明之前的数据是未保存的
			return shopNew;
		}	
		// Copies the merged values into the loaded entity, so the caller gets the persistent
		// instance rather than the detached one.
		Beans.copy(shop, shopNew);//把数据copy到查询到的实体中
		shop.setAddresses(shopNew.getAddresses());
		shop.setContactses(shopNew.getContactses());
		return shop;
	}
	
	/**
	 * All contact rows attached to the given shop id, in whatever order the database returns.
	 */
	private List<ShopContacts> getContacts(String id){
		String hql = " from ShopContacts where shopId=? ";
		return baseDao.findEntity(hql,new Object[]{id} , ShopContacts.class);
	}
	
	/**
	 * All address rows attached to the given shop id.
	 */
	private List<ShopAddress> getAdress(String id){
		String hql = " from ShopAddress where shopId=? ";
		return baseDao.findEntity(hql,new Object[]{id} , ShopAddress.class);
	}
	
	/**
	 * 增加门店
	 * @param shop
	 * @param me
	 * @param sourceSystem
	 */
	public void add(Shop shop,Employee me,String sourceSystem) {
		shop.getId();
		baseDao.save(shop);
		for (ShopAddress address : shop.getAddresses()) {
			// A non-empty incoming id is preserved in siebelAddressId. An address without an id
			// gets no Siebel link.
			if(StringUtils.isNotEmpty(address.getId())){
				address.setSiebelAddressId(address.getId());
			}
			address.setShopId(shop.getId());
			address.fillInitData(me);
			baseDao.save(address);
		}
		for (ShopContacts contacts : shop.getContactses()) {
			// Same rule for contacts: an existing id becomes siebelContactsId.
			if(StringUtils.isNotEmpty(contacts.getId())){
				contacts.setSiebelContactsId(contacts.getId());
			}
			contacts.setShopId(shop.getId());
			contacts.fillInitData(me);
			baseDao.save(contacts);
		}
	}
	/**
	 * 分销商---修改门店申请------增加短信业务
	 * @param shop
	 * @param areaId
	 * @param applyType
	 * @return
	 */
	public boolean sendMessage(PartnerAndShop shop,String areaId,String applyType){
		applyType = ShopEnum.ApplyType.add.getValue().equals(applyType)? "新增" : "修改";
		// Records of type "partner" are labelled as dealer or chain head office in the text; every
		// other type is labelled as a store.
		String type = "partner".equals(shop.getType())?"分销商/连锁总店":"门店";
		String msg = "请您登陆销售服务平台审核客户新增/修改的门店信息：经销商名称为：";
		 
		// The parent dealer name comes from Cache rather than from the database.
		msg+=Cache.getPartnerName(shop.getParentPartnerId());
		msg+="。"+type+"："+shop.getName();
		msg+="。编号："+shop.getNo();
		msg+="。省份："+shop.getProvince();
		msg+="。城市："+shop.getCity();
		msg+="。地址："+shop.getAddressDetails();
		msg+="。申请时间为：";
		msg+=DateUtils.formartDate2(new Date(), "yyyyMMdd");
		msg+="。请审核的时候补充门店类型、门店子类型等必填信息，以上，请了解！";
		//获得分销商信息
		Partner parentPartner = Cache.getPartner(shop.getParentPartnerId());
		//获得员工信息
		Map<String, PartnerContact> employees = Cache.getEmployees();  
		//获得经销商信息
		Customer customer = Cache.getCustomer(parentPartner.getMasterOuId()+"-"+parentPartner.getId());
		//获得城市经理信息
		PartnerContact contact = employees.get(customer.getCityManagerId());
		// Tracks the outcome: it starts at "0" and becomes "2" once any SMS row has been inserted.
		// The return statements below map "1" or "2" to true and anything else to false.
		String cursor = "0";
		//获得大区经理信息
		if("0".equals(cursor)){
			//获得大区以及大区的父级
			Region region = Cache.getRegions(areaId);
			// The parent of the application's area is looked up so managers registered on either
			// level receive the message.
			Region parentRegion = Cache.getRegions(region.getParentId());
			String hql = "from ContactRegion where ";
			Object[] regionArgs;
			//判断大区id是否有父级
			if(Beans.isEmpty(parentRegion)){
				hql+="regionId = ?";
				regionArgs = new Object[]{areaId};
			}else{
				hql+="regionId in (?,?)";
				regionArgs = new Object[]{areaId, parentRegion.getId()};
			}
			// Every contact assigned to the area or its parent region, one ContactRegion record
			// per assignment.
			List<ContactRegion> ContactRegions = baseDao.findEntity(hql, regionArgs, ContactRegion.class);
			for(ContactRegion contactRegion:ContactRegions){
				PartnerContact partnerContact = employees.get(contactRegion.getUserId());
				// Only contacts found in the cached employee map with duty type "Company Area Man"
				// qualify. Each qualifying ContactRegion record yields its own insert, so the
				// count follows records rather than distinct users.
				if(partnerContact!=null && "Company Area Man".equals(partnerContact.getDutyTypeCode())){
					String areaManPhone = partnerContact.getMobile();
					// The mobile must be present and pass StringUtils.matchPhone; contacts failing
					// either check are skipped without error.
					if(StringUtils.isNotEmpty(areaManPhone) && StringUtils.matchPhone(areaManPhone)){
						// Each row gets a fresh UUID as its batch id, the current time as submit
						// time, and fixed state, send-type, account and business-type values.
						String sql = "insert into sms_send(massID,phone,content,state,submit_time,sendtype,Username,Password,Biz_type) values(?,?,?,?,?,?,?,?,?)";
						Object []args={UUIDUtils.getId(),areaManPhone,msg,"0",new Date(),"1", "admin","<SMS_PASSWORD>","1"};	
						baseDao.executeSQL(sql, args);
						cursor = "2";
					}
				}
			}
		}
		if("1".equals(cursor)){
			return true;
		}else if("2".equals(cursor)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 经销商门店审核更新
	 * @param shop
	 * @param me
	 * @param sourceSystem
	 */
	public void update(Shop shop,Employee me,String sourceSystem) {
		Object[] args = new Object[] { shop.getId() };
		baseDao.update(shop);
		// Children are deleted before re-saving so the same address or contact is not stored
		// twice.
		baseDao.executeHQL("delete ShopAddress where shopId=?", args);
		baseDao.executeHQL("delete ShopContacts where shopId=?", args);
		for (ShopAddress address : shop.getAddresses()) {
			address.setShopId(shop.getId());
			address.fillInitData(me);
			baseDao.save(address);
		}
		for (ShopContacts contact : shop.getContactses()) {
			contact.setShopId(shop.getId());
			contact.fillInitData(me);
			baseDao.save(contact);
		}
	}
	/**
	 * 删除门店
	 * @param id
	 */
	public void del(String id) {
		Shop shop = baseDao.get(Shop.class, id);
		if(!shop.getApproveState().equals(ShopEnum.ApproveState.draft.getValue())){
			throw new AppException("2001");
		}
		Object[] args = new Object[] { shop.getId() };
		// Children go first, then the shop row, all keyed by the same shop id.
		baseDao.executeHQL("delete ShopAddress where shopId=?", args);
		baseDao.executeHQL("delete ShopContacts where shopId=?", args);
		baseDao.executeHQL("delete Shop where id=?", args);
		
	}
	
	/**
	 * 查询经销商审核查询
	 * @param condition
	 * @param pageno
	 * @param me
	 * @return
	 */
	public Page findShopAudits(ShopCondition condition, int pageno, Employee me) {
		// Audit lists are resolved through the organisation-level region query.
		return getOrgManageShops(condition, pageno, me);
	}
	/**
	 * Audit list for the employee's regions. Shops are joined to Region on areaId and limited to
	 * the region list from PersonnelService. "dealed" adds finished audits (pass or not pass)
	 * whose validity window covers now. "dealing" adds applications awaiting audit of type add or
	 * edit. Any other audit type applies neither state filter.
	 */
	private Page getOrgManageShops(ShopCondition condition, int pageno, Employee me) {
		StringBuilder HQL = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// The returned string is spliced verbatim into the IN list, so it must already be a
		// comma-separated list of SQL literals. An empty string yields "in ( )".
		String regions = personnelService.getFRegionsByUserId(me.getId());

		HQL.append(" select s  from Shop s ,Region r  where s.areaId=r.id  ");
		HQL.append("  and s.areaId in ( ");
		HQL.append(regions);
		HQL.append(" )");

		//已办
		if ("dealed".equals(condition.getAuditType())) {		
			// A shop counts as processed only while startDate <= now and now < endDate, or endDate
			// is null. Both placeholders get separate current Date values.
			HQL.append(" and ( s.approveState= ? or s.approveState=?) and  s.startDate <= ? and ( ? < s.endDate or s.endDate is null) ");
			args.add(ShopEnum.ApproveState.pass.getValue());
			args.add(ShopEnum.ApproveState.notpass.getValue());
			args.add(new Date());
			args.add(new Date());
		}
		
		if (StringUtils.isNotEmpty(condition.getName())) {
			HQL.append(" and s.shopName like ?");
			args.add("%" + condition.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and s.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and s.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and s.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and s.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and s.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and s.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and s.countyId=? ");
			args.add(condition.getCountyId());
		}
		
		//待办
		if ("dealing".equals(condition.getAuditType())) {
			HQL.append(" and s.approveState = ? and s.applyType in ( ?,? )");
			args.add(ShopEnum.ApproveState.audit.getValue());
			args.add(ShopEnum.ApplyType.add.getValue());
			args.add(ShopEnum.ApplyType.edit.getValue());
		}
		

		HQL.append(" order by s.createDt DESC,s.lastUpdateDt desc  ");
		return baseDao.search(HQL.toString(), args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	
	private Page getRegionManagerShops(ShopCondition condition, int pageno, Employee me) {
		StringBuilder HQL = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Set<String> regions =  personnelService.getRegionsByDutyType(me.getId());
		
		HQL.append(" select s  from Shop s ,Region r where s.areaId=r.id ");
		if(regions.size()>0){
			HQL.append("  and s.areaId in ( ");
			for(int i=0;i<regions.size();i++){
				HQL.append(i==0?"?":",? ");
			}
			for(String id:regions){
				args.add(id);
			}
			HQL.append(" )");
			HQL.append(" and  s.startDate <= ? and ( ? < s.endDate or s.endDate is null)");
			args.add(new Date());
			args.add(new Date());
			
			//待办
			if ("dealing".equals(condition.getAuditType())) {
				HQL.append(" and s.approveState = ? and s.applyType in ( ?,? )");
				args.add(ShopEnum.ApproveState.audit.getValue());
				args.add(ShopEnum.ApplyType.add.getValue());
				args.add(ShopEnum.ApplyType.edit.getValue());
			}
						
			//已办
			if ("dealed".equals(condition.getAuditType())) {
				HQL.append(" and ( s.approveState= ? or s.approveState=?)");
				args.add(ShopEnum.ApproveState.pass.getValue());
				args.add(ShopEnum.ApproveState.notpass.getValue());
			}
			
			if (StringUtils.isNotEmpty(condition.getName())) {
				HQL.append(" and s.shopName like ?");
				args.add("%" + condition.getName().trim() + "%");
			}
			if (StringUtils.isNotEmpty(condition.getShopNumber())) {
				HQL.append(" and s.shopNumber like ? ");
				args.add("%" + condition.getShopNumber() + "%");
			}
			if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
				HQL.append(" and s.bigAreaId=?");
				args.add(condition.getBigAreaId());
			}
			if (StringUtils.isNotEmpty(condition.getAreaId())) {
				HQL.append(" and areaId= ? ");
				args.add(condition.getAreaId());
			}
			if (StringUtils.isNotEmpty(condition.getShopType())) {
				HQL.append(" and s.shopType=? ");
				args.add(condition.getShopType());
			}
			if (StringUtils.isNotEmpty(condition.getProvinceId())) {
				HQL.append(" and s.provinceId=? ");
				args.add(condition.getProvinceId());
			}
			if (StringUtils.isNotEmpty(condition.getCityId())) {
				HQL.append(" and cityId=? ");
				args.add(condition.getCityId());
			}
			if (StringUtils.isNotEmpty(condition.getCountyId())) {
				HQL.append(" and s.countyId=? ");
				args.add(condition.getCountyId());
			}
			HQL.append(" order by s.createDt DESC,s.lastUpdateDt desc  ");
			return baseDao.search(HQL.toString(), args.toArray(),Constant.DEFAULT_ROWS, pageno);
		}
		return null;
	}
	/**
	 * 经销商审核
	 * @param id
	 * @param approveState
	 * @param me
	 * @param approveRemark
	 * @param type
	 */
	public void saveAudit(String id, String approveState, Employee me, String approveRemark,String type) {

		String siebelId = null;
		if("2".equals(approveState)){
			Shop shop = getShopById(id);
			ShopSiebelService ss = new ShopSiebelService();		
			// Any exception from the Siebel push propagates here unwrapped, before either update
			// runs.
			siebelId = ss.addOrUpdateShopToSiebel(shop, type, me);
			if("insert".equals(type))
				storageService.addStorage(siebelId, me);
			String hql = "update Shop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,siebelShopId=? where id=?";
			Object[] args = new Object[] { approveState,  approveRemark, me.getId(), DateUtils.now(),siebelId, id };
			baseDao.executeHQL(hql, args);
			//门店申请表
			String hql2 = "update PartnerAndShop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,siebelShopId=?,dssIfaceFlag=?,sfaIfaceFlag=? where crmId=?";
			Object[] args2 = new Object[] { approveState,  approveRemark, me.getId(), DateUtils.now(),siebelId, "0", "0", id };
			baseDao.executeHQL(hql2, args2);
		}else{
			String hql = "update Shop set approveState=?,approveRemark=?,auditorId=?,auditDate=? where id=?";
			Object[] args = new Object[] { approveState,  approveRemark, me.getId(), DateUtils.now(), id };
			baseDao.executeHQL(hql, args);
			String hql2 = "update PartnerAndShop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,dssIfaceFlag=?,sfaIfaceFlag=? where crmId=?";
			Object[] args2 = new Object[] { approveState,  approveRemark, me.getId(), DateUtils.now(), "0", "0", id };
			baseDao.executeHQL(hql2, args2);
		}
	}
	
	/**
	 * Transactional audit of an edited shop. It stamps auditor and audit time on the submitted
	 * shop, merges it with the stored one through sendShopById, and, when approved ("2"), pushes
	 * to Siebel and stores the returned id. It then updates the shop and replaces its addresses
	 * and contacts. The merged shop is returned.
	 */
	@Transactional
	public Shop saveAudit(Shop shopNew,Employee me,String type) {
		String siebelId = null;
		// Finds the Store-type application row with the same shop number in the current
		// organisation. It is only handed to updateShopAndPar.
		PartnerAndShop partnerAndShop = baseDao.findFirstEntity("from PartnerAndShop where no = ? and type = 'Store' "
				+ "and orgId = ? ", new Object[]{shopNew.getShopNumber(),StringUtils.getOrgId()}, PartnerAndShop.class);
		//设置审核人和审核时间
		updateShopAndPar(shopNew,partnerAndShop,me);
	
		// Audit fields are set before the merge so they are carried onto the stored entity by the
		// copy.
		Shop shop = sendShopById(shopNew,me);
		if("2".equals(shopNew.getApproveState())){
			ShopSiebelService ss = new ShopSiebelService();			
			// Any failure from the Siebel call becomes AppException "8001"; no database change has
			// been made by this method at that point.
			try {
				siebelId = ss.addOrUpdateShopToSiebel(shop, type, me);
			} catch (Exception e) {
				throw new AppException("8001");
			}
			if("insert".equals(type))
				storageService.addStorage(siebelId, me);
			// The same Siebel id goes into both Siebel id fields of the shop.
			shop.setSiebelShopId(siebelId);
			shop.setSiebelShopIdNew(siebelId);
		}
		baseDao.update(shop);
		Object[] args = new Object[] { shop.getId() };
		// Children are replaced wholesale, as in update. fillInitData is not repeated because
		// sendShopById already ran it on every submitted child.
		baseDao.executeHQL("delete ShopAddress where shopId=?", args);
		baseDao.executeHQL("delete ShopContacts where shopId=?", args);
		for (ShopAddress address : shop.getAddresses()) {
			// As in add, a child's incoming id is kept as its Siebel id before the child is
			// re-saved.
			if(StringUtils.isNotEmpty(address.getId())){
				address.setSiebelAddressId(address.getId());
			}
			address.setShopId(shop.getId());
			baseDao.save(address);
		}
		for (ShopContacts contacts : shop.getContactses()) {
			if(StringUtils.isNotEmpty(contacts.getId())){
				contacts.setSiebelContactsId(contacts.getId());
			}
			contacts.setShopId(shop.getId());
			baseDao.save(contacts);
		}
		return shop;
	}
	
	/**
	 * Sets only the audit date (DateUtils.now()) and auditor id on the submitted shop; the
	 * application row passed in is left untouched.
	 */
	private void updateShopAndPar(Shop shopNew,PartnerAndShop partnerAndShop,Employee me){
		shopNew.setAuditDate(DateUtils.now());
		shopNew.setAuditorId(me.getId());
	}

	/**
	 * 门店查询
	 * @param condition
	 * @param me
	 * @param pageno
	 * @return
	 */
	public Page findShopViews(ShopCondition condition, Employee me, int pageno) {
		StringBuffer hql = new StringBuffer();
		String regions = personnelService.getFRegionsByUserId(me.getId());
		List<Object> args = new ArrayList<Object>();
		hql.append(" select c from ShopView c where c.orgId=?  ");
		args.add(organizationId);
		// Hides any view row that has a Shop application linked by siebelShopId with applyType '2'
		// and approveState '1'.
		hql.append(" and not exists( select 1 from Shop s where s.siebelShopId = c.id and s.applyType='2' and s.approveState='1')");
		// Organisation users see shops where they are the salesman or whose area is in their
		// regions. Dealer users see only shops whose parent dealer is their current partner.
		if (me.getCurrentPartner().isOrg()) {
			hql.append(" and ( c.salseManId=?  ");
			args.add(me.getId());
				hql.append(" or ( ");
				
				hql.append(" c.areaId in ( ");
				// Region ids are spliced as literal text, as in getOrgManageShops.
				hql.append(regions);
				hql.append(")");
				
				hql.append(") )");
		
		} else {
			hql.append(" and c.parentDealerId=? ");
			args.add(me.getCurrentPartner().getId());
		}
		if (StringUtils.isNotEmpty(condition.getName())) {
			hql.append(" and c.shopName like ?");
			args.add("%" + condition.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}

		//增加结束时间的条件
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		// A row qualifies when its end date is on or after DateUtils.getStartTime(), or it has no
		// end date.
		args.add(DateUtils.getStartTime());
		
		hql.append(" order by c.createDt desc ,c.lastUpdateDt desc ");
		System.out.println("-----hql-----" + hql.toString());
		Page page = baseDao.search(hql.toString(), args.toArray(),Constant.DEFAULT_ROWS, pageno);

		//------查询门店上级分销商的层次关系，并加到门店的字段中去
		List<ShopView> svl = page.getList();
		
		List<ShopView> temp = new ArrayList<ShopView>();
		// The loop copies every row into a new list, enriching those with a parentDealerId, and
		// the page is given the new list.
		for (ShopView shopView : svl) {
			if(StringUtils.isNotEmpty(shopView.getParentDealerId())){
				shopView.setParStrAssign(loadPartnerStrAssign(shopView.getParentDealerId()));
			}
			temp.add(shopView);
		}
		page.setList(temp);
		
		return page;
	}
	
	@SuppressWarnings("unchecked")
	private String loadPartnerStrAssign(String partnertId){
		if (StringUtils.isEmpty(partnertId)) {
			return null;
		}
		//先按层次从底往上，在按层次从上往下，去下一层的名称
		String sql = " select level, capv.Name from CX_AWK_PARTNERLIST_VIEW capv " +
		" where capv.Row_Id <> ?" +
		" start with capv.Row_Id = ? connect by prior capv.ParPartnerId = capv.Row_Id" +
		" order by level desc";

		// The Oracle CONNECT BY walks upward from the partner through ParPartnerId. Because WHERE
		// is applied after the hierarchy is built, the starting row is dropped from the output
		// without cutting the walk. Ordering by level descending puts the farthest ancestor first.
		List<Object[]> list = baseDao.findBySql(sql, new Object[]{partnertId,partnertId});
		Partner partner = baseDao.get(Partner.class, partnertId);
		List<Partner> paList = new ArrayList<Partner>();
		// Only the name column (index 1) is used; level (index 0) only drives the ordering.
		for(Object[] obj:list){
			Partner p = new Partner();
			p.setName((String)obj[1]);
			paList.add(p);
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<paList.size();i++){
			sb.append(i==0?paList.get(i).getName():"--->"+paList.get(i).getName());
		}
		//------
		sb.append(StringUtils.isEmpty(sb.toString())?partner.getName():"--->"+partner.getName());
		//------
		return sb.toString();
	}
	
	/**
	 * Loads a synced store by Siebel id with its contact persons (isContact 'Y') and the
	 * ancestor-dealer chain. Addresses are fetched only if a matching ShopAccountView exists, and
	 * they are queried by that account's id rather than by the store id.
	 */
	public ShopView getShopView(String siebelShopId) {
		ShopView shopView = baseDao.get(ShopView.class, siebelShopId);
		String hql = "from  ShopViewContats where shopId=? and isContact='Y'";
		String hql_1 = "  from ShopViewAddress  where shopId=?";
		String hql_2 = " from  ShopAccountView where partnerid=? and orgId=? ";
		// The account lookup binds the store id to partnerid and the parent dealer id to orgId, in
		// that order.
		ShopAccountView sav = baseDao.findFirstEntity(hql_2,new Object[]{shopView.getId(),shopView.getParentDealerId()},ShopAccountView.class);
		if(sav != null){
			String shopId = sav.getId();
			shopView.setAddresses(baseDao.findEntity(hql_1, new Object[]{shopId}, ShopViewAddress.class));
		}
		shopView.setContacts(baseDao.findEntity(hql, new Object[]{siebelShopId},ShopViewContats.class));
		
		//------查询门店上级分销商的层次关系，并加到门店的字段中去
		shopView.setParStrAssign(loadPartnerStrAssign(shopView.getParentDealerId()));
		//------
		return shopView;
	}
	/**
	 * 门店修改门店调整记录
	 * @param condition
	 * @param siebelId
	 * @param pageno
	 * @return
	 */
	 public Page findShopRecords(ShopCondition condition,String siebelId,int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>(); 
		HQL.append("from Shop where siebelShopId=?");
		args.add(siebelId);
		if (StringUtils.isNotEmpty(condition.getName())) {
			HQL.append(" and shopName like ?");
			args.add("%" + condition.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and countyId=? ");
			args.add(condition.getCountyId());
		}
		HQL.append(" order by createDt desc ,lastUpdateDt desc ");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * 查询销售经理
	 * @param id 经销商组织id
	 * @return
	 */
	public List<Contact> getSalesMan(String id){
		String hql = " from  Contact where partnerOrgId= ?";
		return baseDao.findEntity(hql,new Object[]{id},Contact.class);
	}
	
	/**
	 * 根据id查询销售经理名字
	 * @param salseManId
	 * @return
	 */
	public String getSalesManName(String salseManId){
		Contact contact=baseDao.get(Contact.class, salseManId);
		if(contact!=null){
			return contact.getFullname();
		}
		return "";
	}
	/**
	 * 查询门店表
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getShops(ShopCondition con,int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from ShopView s where 1=1 and orgId=? ");
		args.add(organizationId);
		if (StringUtils.isNotEmpty(con.getParentDealerId())) {
			HQL.append("and s.parentDealerId = ?");
			args.add(con.getParentDealerId());
		}
		if (StringUtils.isNotEmpty(con.getShopType())) {
			HQL.append("and s.shopType = ?");
			args.add(con.getShopType());
		}
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append("and s.shopName like ?");
			args.add("%"+ con.getName() + "%");
		}
		if(StringUtils.isNotEmpty(con.getShopNumber())){
			HQL.append("and s.shopNumber = ?");
			args.add(con.getShopNumber());
		}
		return baseDao.search(HQL.toString(), args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * 根据门店编号和上级经销商id得到门店
	 * @param code
	 * @param supplierId
	 * @return
	 */
	public ShopView getCodeByShop(String code,String supplierId){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from ShopView where parentDealerId=? and shopNumber = ? and orgId=? ");
		args.add(supplierId);
		args.add(code);
		args.add(organizationId);
		return baseDao.findFirstEntity(HQL.toString(), args.toArray(), ShopView.class);
	}
	/**
	 * 判断门店是否不存在
	 * @param code
	 * @param supplierId
	 * @return
	 */
	public boolean isShop(String code,String supplierId){
		if(StringUtils.isNotNull(getCodeByShop(code, supplierId))){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 查询此经销商下面草稿状态并且申请类型为新增的门店数量
	 * @param me
	 * @return
	 */
	public Long getDraftShopList(Employee me){
		StringBuilder hql=new StringBuilder();
		hql.append(" select Count(s) from Shop s where s.applyType=? and s.approveState=? and s.parentDealerId =?");
		List<Object> args=new ArrayList<Object>();
		args.add(ShopEnum.ApplyType.add.getValue());
		args.add(ShopEnum.ApproveState.draft.getValue());
		args.add(me.getCurrentPartner().getId());
		Long count=baseDao.findFirstEntity(hql.toString(), args.toArray(), Long.class);
		return count;
	}
	
	/**
	 * 经销商用户查询待审核单据的数量
	 * 
	 * @param me
	 * @return
	 */
	public Long getAuditShopCount(Employee me) {
		StringBuilder hql = new StringBuilder();
		hql.append(" select Count(s) from Shop s where s.applyType in ( ?,? ) and s.approveState=? and s.parentDealerId =?");
		
		List<Object> args = new ArrayList<Object>();
		args.add(ShopEnum.ApplyType.add.getValue());
		args.add(ShopEnum.ApplyType.edit.getValue());
		args.add(ShopEnum.ApproveState.audit.getValue());
		args.add(me.getCurrentPartner().getId());
		Long count = baseDao.findFirstEntity(hql.toString(), args.toArray(), Long.class);
		return count;
	}
	
	public boolean isUpdateMeanwhile(String siebelId) {
		return false;
	}
	
	/**
	 * Reads the current value of the cx_shop_no_seq sequence. In Oracle, CURRVAL is only defined
	 * after NEXTVAL has been called in the same session. The first result element is returned
	 * through String.valueOf.
	 */
	public String getShopNo() {
		String sql = " select cx_shop_no_seq.CURRVAL from dual ";
		List<Object[]> obj = baseDao.findBySql(sql);
		System.out.println("obj===="+obj.get(0));
		return String.valueOf(obj.get(0));
	}
	
	/**
	 * 同一经销下面是否有重复的门店
	 * @param me
	 * @return
	 */
	public boolean validateShopName(Employee me,Shop shop) {
		String shopName = shop.getShopName();
		String siebelId = shop.getSiebelShopId();
		String shopId = shop.getId();
		StringBuffer hql = new StringBuffer(); 
		hql.append(" from Shop where parentDealerId=? and shopName= ? ");
		List<Object> args = new ArrayList<Object>(); 
		args.add(me.getCurrentPartner().getId());
		args.add(shopName);
		//siebelId为空时是新增，否则是修改
		if(StringUtils.isNotEmpty(siebelId)){
			hql.append(" and siebelShopId <> ? ");
			args.add(siebelId);
		}else if(StringUtils.isNotEmpty(shopId)){
			hql.append(" and id <> ? ");
			args.add(shopId);
		}
		List<Shop> shopList = baseDao.findEntity(hql.toString(), args.toArray(), Shop.class);
		if(shopList.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 天皇证书编号验证
	 * @param me
	 * @return
	 */
	public boolean validateCilentNo(Employee me,Shop shop) {
		String outClientNo = shop.getOuterClientNo() == null ? null : shop.getOuterClientNo().trim();
		String siebelId = shop.getSiebelShopId();
		String shopId = shop.getId();
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// Spring's trimAllWhitespace removes inner spaces too, so a value of only spaces and tabs
		// is treated as absent.
		if(StringUtils.isEmpty(org.springframework.util.StringUtils.trimAllWhitespace(outClientNo)))
			return true;
		//不按经销商过滤
		hql.append(" from Shop where  outerClientNo=? ");
		args.add(outClientNo);
        //在修改时候无须比较本身天皇证书编号
		if(Beans.isNotEmpty(siebelId)){
			hql.append(" and siebelShopId <> ? ");
			args.add(siebelId);
		}else if(Beans.isNotEmpty(shopId)){
			hql.append(" and id <> ? ");
			args.add(shopId);
		}
		List<Shop> list = baseDao.findEntity(hql.toString(), args.toArray(), Shop.class);
		if(list.size()==0)
			return true;
		else
			return false;
	}
	
	/**
	 * 查询审核界面---查看---门店校验流程
	 * @param parentDealerId
	 * @param siebelId
	 * @param shop
	 * @return
	 */
	public boolean validateShopViewName(String parentDealerId,String siebelId, Shop shop) {
		String address = shop.getAddressDetails();
		String outerClientNo = shop.getOuterClientNo();
		StringBuffer hql = new StringBuffer(); 
		hql.append(" from ShopView where parentDealerId=? and shopName= ? and orgId=? ");
		List<Object> args = new ArrayList<Object>(); 
		args.add(parentDealerId);
		args.add(shop.getShopName());
		args.add(organizationId);
		//验证重复的必要字段
		if(StringUtils.isNotEmpty(address)){
			hql.append(" and addressDetails = ? ");
			args.add(address);
		}
		if(StringUtils.isNotEmpty(outerClientNo)){
			hql.append(" and outerClientNo = ? ");
			args.add(outerClientNo);
		}
		if(StringUtils.isNotEmpty(siebelId)){
			hql.append(" and id<> ? ");
			args.add(siebelId);
		}
		List<ShopView> shopList = baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
		if(shopList.size()==0)
			return true;
		else
			return false;
	}
	
	/**
	 * 客户调整时天皇证书编号验证
	 * @param me
	 * @return
	 */
	public boolean validateSiebelCilentNo(Employee me,String outClientNo,String siebelId) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>(); 
		if(StringUtils.isEmpty(org.springframework.util.StringUtils.trimAllWhitespace(outClientNo)))
			return true;
		hql.append(" from ShopView where  outerClientNo=? and orgId=?");  
		args.add(outClientNo);
		args.add(organizationId);
		if(Beans.isNotEmpty(siebelId)){
			hql.append(" and id<> ? ");
			args.add(siebelId);
		}
		List<ShopView> list = baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
		if(list.size()==0)
			return true;
		else
			return false;
	}
	
	/**
	 * 根据partnerId和salseManId获得当前的销售经理
	 * @param partnerId
	 * @param salseManId
	 * @return
	 */
	public PartnerContact getCurentSaleMan(String partnerId,String salseManId){
		if(StringUtils.isNotEmpty(salseManId)){
			String hql = " from PartnerContact where partnerId=? and id=? ";
			return baseDao.findFirstEntity(hql,new Object[]{partnerId,salseManId} , PartnerContact.class);
		}else
			return null;
	}
	
	/**
	 * Pages synced stores not yet linked to the user in condition.getUserId() through ContactShop,
	 * ordered by shop number with condition.getRowsize() rows per page. Full-width commas in the
	 * name are turned into ASCII commas (this also changes the condition). A list such as
	 * "A01,B02" becomes "and ((A01 matches) or (B02 matches))", case-insensitively on number or
	 * name. A single term, or "A01," which splits to one part, falls back to a case-sensitive
	 * contains match on name or number.
	 */
	public Page getSelectShop(ShopCondition condition,int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select c from ShopView c where 1=1 and orgId=? ");
		hql.append(" and c.id not in(select s.shopId from ContactShop s where s.userId = ? ) ");
		args.add(organizationId);
		args.add(condition.getUserId());
		if(StringUtils.isNotEmpty(condition.getName())){
			condition.setName(condition.getName().replaceAll("，", ","));
			if(condition.getName().indexOf(",")!=-1&&condition.getName().split(",").length>1){
				String nos[] = condition.getName().split(",");
				for(int i=0;i<nos.length;i++){
					String no = nos[i];
					// Each term is trimmed and has newlines removed, so pasted column values
					// match.
					no=no.trim().replaceAll("\n", "");
					// The first term opens two parentheses and the last closes the outer group;
					// middle terms only add OR branches. The branch structure assumes at least two
					// terms, which the split length check guarantees.
					if(i==0){
						hql.append(" and ((upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}else if(i==nos.length-1){
						hql.append(" or "+"(upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?)))");
					}else{
						hql.append(" or "+"(upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}
					args.add("%" + no + "%");
					args.add("%" + no + "%");
				}
			}else{
				hql.append("and (c.shopName like ? or c.shopNumber like ?) ");
				args.add("%" + condition.getName().trim() + "%");
				args.add("%" + condition.getName().trim() + "%");
			}
			
		}
		if(StringUtils.isNotEmpty(condition.getShopNumber())){
			hql.append(" and c.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}
		
		//增加结束时间的条件
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());

		hql.append(" order by shopNumber ");
		Page page = baseDao.search(hql.toString(), args.toArray(),condition.getRowsize(), pageno);
		return page;
	}
	/**
	 * 加载CSP门店
	 */
	public Page getPostShop(ShopCondition condition,int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>(); 
		hql.append(" select c from ShopView c where 1=1 and orgId=? ");
		hql.append(" and c.id not in(select s.shopId from PostShop s where s.postId = ? ) ");
		args.add(organizationId);
		args.add(condition.getUserId());
		if(StringUtils.isNotEmpty(condition.getName())){
			condition.setName(condition.getName().replaceAll("，", ","));
			if(condition.getName().indexOf(",")!=-1&&condition.getName().split(",").length>1){
				String nos[] = condition.getName().split(",");
				for(int i=0;i<nos.length;i++){
					String no = nos[i];
					no=no.trim().replaceAll("\n", "");
					if(i==0){
						hql.append(" and ((upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}else if(i==nos.length-1){
						hql.append(" or "+"(upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?)))");
					}else{
						hql.append(" or "+"(upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}
					args.add("%" + no + "%");
					args.add("%" + no + "%");
				}
			}else{
				hql.append("and (c.shopName like ? or c.shopNumber like ?) ");
				args.add("%" + condition.getName().trim() + "%");
				args.add("%" + condition.getName().trim() + "%");
			}
			
		}
		if(StringUtils.isNotEmpty(condition.getShopNumber())){
			hql.append(" and c.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}
		
		//增加结束时间的条件
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());
		hql.append(" order by shopNumber ");
		Page page = baseDao.search(hql.toString(), args.toArray(),condition.getRowsize(), pageno);
		return page;
	}
	
	/**
	 * Gives every shop a new number from OrderNoService before sending the whole list to Siebel in
	 * one call; the numbers are drawn before the Siebel call runs. Returns the message from
	 * ShopSiebelService.
	 */
	public String saveBatchShop(List<Shop> list,Employee me) {
		ShopSiebelService ss = new ShopSiebelService();		
		// 为每个门店生成门店编号
		for (Shop shop : list) {
			shop.setShopNumber(orderNoService.saveBalanceShopNo( "200001",true));
		}
		String msg = ss.addShopToSiebel2(list, "insert", me);
   		
		return msg;
	}
	
	/**
	 * Sends the list to Siebel and returns its message under "msg" and the same list under
	 * "listShop".
	 */
	public Map<String,Object> shopToSiebel(List<Shop> list,Employee me) {
		ShopSiebelService ss = new ShopSiebelService();		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("msg", ss.addShopToSiebel3(list, "insert", me));
		map.put("listShop", list);
   		
		return map;
	}
	
	/**
	 * Returns a message when the dealer name or store name is empty, or when a synced store with
	 * the same dealer name and store name (and address, if given) exists in this organisation.
	 * Returns null when the store is unique.
	 */
	public String validateShopUnique(String partnerName,String shopName,String address){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isEmpty(partnerName)||StringUtils.isEmpty(shopName)){
			
			return "上级经销商或门店名称为空。";
		}else{
			hql.append(" from ShopView s where s.parPartnerName=? and s.shopName=? and orgId=? ");
			args.add(partnerName);
			args.add(shopName);
			args.add(organizationId);
			if(StringUtils.isNotEmpty(address)){
				hql.append(" and s.addressDetails = ? ");
				args.add(address);
			}
			List<ShopView> list = baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
			if(list.size()>0){
				return "该门店已经存在。";
			}else{
				
				return null;
			}
		}
		

	}
	
	
	
	/**
	 * Plain holder pairing an employee id with a shop id.
	 */
	public static class Test {
		private String employeeId;
		private String shopId;
		public String getEmployeeId() {
			return employeeId;
		}
		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}
		public String getShopId() {
			return shopId;
		}
		public void setShopId(String shopId) {
			this.shopId = shopId;
		}
		
		
		
		
	}
	
	/**
	 * Imports staff-to-store links from parsed spreadsheet rows. Column 0 is the shop number and
	 * columns 2 to 5 are staff numbers by role. Every row is validated first and errors are
	 * collected with their row numbers. If any error exists, nothing is saved. Otherwise all new
	 * ContactShop links are saved in one batch and a sync thread is started. The returned list
	 * holds only errors, so an empty list means success.
	 */
	@SuppressWarnings({"unused", "unchecked"})
	public List<AdjustStockUtil> update(List<List<Object>> objs,Employee employee){
		
		List<AdjustStockUtil> msgList=new ArrayList<AdjustStockUtil>();
		// Shop number to view id and staff number to contact id; both maps grow across rows.
		Map<String,String> shopListMap=new HashMap<String,String>();
		Map<String, String> partnerContactsMap = new HashMap<String,String>();
		List<ContactShop> list=new ArrayList<ContactShop>();
		ContactShop t=null;
		
		// Starts at 1 and is incremented before use, so the first data row is reported as row 2,
		// matching a sheet whose row 1 is the header.
		int line = 1;
		for (List<Object> item : objs) {
			line++;
			String shopNumber = (String) item.get(0);
			if (StringUtils.isEmpty(shopNumber)) {
				msgList.add(new AdjustStockUtil("第"+line+"行，门店编号不能为空。"));
			}else{
				ShopView shopView = baseDao.findFirstEntity("from ShopView where shopNumber = ? and orgId=? ", new Object[]{shopNumber, organizationId}, ShopView.class);
				if(shopView==null){
					msgList.add(new AdjustStockUtil("第"+line+"行，门店编号不正确。"));
				}else{
					shopListMap.put(shopView.getShopNumber(), shopView.getId());
				}
			}
			// Staff numbers found on this row; a Set, so a person named in two role columns yields
			// one link.
			Set<String> set = new HashSet<String>();
			// A row with no shop number has already been reported, so its staff columns are
			// skipped.
			if (StringUtils.isEmpty(shopNumber))
				continue;
			String dqjl = (String) item.get(2);// 大区经理
			if(StringUtils.isNotEmpty(dqjl)){
				// Each role column is resolved by staff number; an unknown number adds an error
				// naming the role and the row.
				PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{dqjl}, PartnerContact.class);
				if(partnerContact==null){
					msgList.add(new AdjustStockUtil("第"+line+"行，大区经理不正确。"));
				}else{
					set.add(dqjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			
			String qyjl = (String) item.get(3);//区域经理
			if(StringUtils.isNotEmpty(qyjl)){
				PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{qyjl}, PartnerContact.class);
				if(partnerContact==null){
					msgList.add(new AdjustStockUtil("第"+line+"行，区域经理不正确。"));
				}else{
					set.add(qyjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			
			
			String csjl = (String) item.get(4);//城市经理
			if(StringUtils.isNotEmpty(csjl)){
				PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{csjl}, PartnerContact.class);
				if(partnerContact==null){
					msgList.add(new AdjustStockUtil("第"+line+"行，城市经理不正确。"));
				}else{
					set.add(csjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			
			String scdb = (String) item.get(5);//市场代表
			if(StringUtils.isNotEmpty(scdb)){
				PartnerContact partnerContact = baseDao.findFirstEntity("from PartnerContact where no = ? ", new Object[]{scdb}, PartnerContact.class);
				if(partnerContact==null){
					msgList.add(new AdjustStockUtil("第"+line+"行，市场代表不正确。"));
				}else{
					set.add(scdb);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			
			
			// A link is created only when both ids resolved and no ContactShop with that user and
			// shop exists in the database. The check does not see links queued from earlier rows,
			// so the same pair repeated in two rows is queued twice.
			for(String name : set){
				ContactShop contactShop = baseDao.findFirstEntity("from ContactShop where userId"
					+ " = ? and shopId = ? ", new Object[]{partnerContactsMap.get(name),shopListMap.get(shopNumber)}, ContactShop.class);
				//判断数据库是否已存在，不存在则新建用户和门店的关系
				if(contactShop==null && StringUtils.isNotEmpty(partnerContactsMap.get(name)) &&
						shopListMap.get(shopNumber)!=null && StringUtils.isNotEmpty(shopListMap.get(shopNumber))){
					t=new ContactShop();
					t.setShopId(shopListMap.get(shopNumber));
					t.setUserId(partnerContactsMap.get(name));
					t.setCreateDt(new Date());
					t.setStartDate(new Date());
					t.setLastUpdateDt(new Date());
					// Creator and last updater get a fixed id rather than the importing employee's
					// id.
					t.setLastUpdatorId("0-8");
					t.setCreatorId("0-8");
					list.add(t);
				}	
			}		
		}
		//验证错误信息直接return
		if (msgList.size()>0){
			return msgList;
		}else{
			//验证成功批量保存
			if (list.size()>0) {
				// Links are saved together only after every row passed, so a file is applied whole
				// or not at all.
				baseDao.save(list);
				//开启线程进行数据同步  人员门店批量新增
				dataSynchroHandle.saveThread(list, Constant.CspDataSynchro.perShop_batchAdd.value, employee);
			}
		}
		return msgList;
		
	}
	
	/**
	 * 门店人员会员积分报表分页查询
	 * @param condition
	 * @param ep
	 * @param pageno
	 * @return
	 */
	public Page findShopReport(ShopReportCondition condition,Contact ep,int pageno) {
		List<String> shopNos = new ArrayList<String>();
		if(!"Order Manager".equals(ep.getRoletype())){
			String hql = "select s from ContactShop c,ShopView s where c.shopId = s.id and c.userId = ? and s.orgId=? ";
			List<ShopView> shopList = baseDao.findEntity(hql, new Object[]{ep.getId(),organizationId}, ShopView.class);
			for (ShopView shopView : shopList) {
				shopNos.add(shopView.getShopNumber());
			}
		}	
		List<Object> args= new ArrayList<Object>();
		StringBuffer sb=new StringBuffer();
		// The outer select wraps the grouped query as t1 so the optional filters below can use its
		// column aliases.
		sb.append	(" select * from (SELECT b.bh_one_level_accountname as dealerName, b.bh_one_level_channelname as bigAreaName,  ");
		sb.append  (" b.bh_two_level_channelname as areaName, b. bh_three_level_channelname as orgName,b.bh_no as shopNo, ");
		sb.append	(" b.bh_name as shopName,b.bh_storeid as id, c.last_name AS personName, c.CELL_PH_NUM AS mobile, ");
		// Translates the contact's role code into a Chinese label; unknown codes give an empty
		// string.
		sb.append(" (case when CON_CD = 'Chain Manager' then  '连锁管理者'  when CON_CD = 'City Manager' then  '城市经理'");
		sb.append(" when CON_CD = 'Consumer' then '消费者'  when CON_CD = 'DataManager' then  '数据管理人员'");
		sb.append(" when CON_CD = 'Distict Manager' then '大区经理'  when CON_CD = 'Order Manager' then  '订单专员' ");
		sb.append(" when CON_CD = 'Purchase Manager' then   '采购经理'  when CON_CD = 'Region Manager' then  '区域经理' ");
		sb.append(" when CON_CD = 'Sales Clerk' then   '店员'  when CON_CD = 'Sales Promoter' then  '促销员' ");
		sb.append(" when CON_CD = 'Store Manager' then  '店长'   when CON_CD = 'SysAdmin' then 'SysAdmin'   else  ''  end)  ");
		sb.append		("as duty,");
		
		sb.append	("  b.bh_supper_storeno as multipleNo,  b.bh_supper_storename as multipleName, ");
		sb.append	("  SUM(MEMACCRUEPOINTS) AS newMemAccruePoints, SUM(MEMNUM) as memAmount, SUM(NEWMEMNUM) as newMemAmount ");
		sb.append	(" FROM ");
		sb.append	(" ( ");
		// Each of the three UNION ALL branches produces one measure per store and clerk, with
		// zeros for the other two. The outer SUM then merges them. For example, (120,0,0), (0,3,0)
		// and (0,0,1) for the same clerk give points 120, members 3 and new members 1.
		sb.append	(" SELECT BH_STOREID,  BH_STORE_CLERKID,  SUM(MEMACCRUEPOINTS) AS MEMACCRUEPOINTS,  0 AS MEMNUM, 0 AS NEWMEMNUM ");
		// Dates are bound as yyyyMMdd strings. Each branch binds the start and end date again, so
		// the six date arguments are added in three pairs.
		sb.append	(" FROM CX_AWK_STORE_MEMBER_POINTS  WHERE CREATEDON BETWEEN to_date(?,'yyyyMMdd') AND to_date(?,'yyyyMMdd')");
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append	(" GROUP BY BH_STOREID, BH_STORE_CLERKID ");
		sb.append	(" union all ");
		sb.append	(" SELECT BH_STOREID,  BH_STORE_CLERKID, 0 AS MEMACCRUEPOINTS,  count(distinct bh_contactid) AS MEMNUM,   0 AS NEWMEMNUM ");
		// Record type 1 counts distinct members and type 2 distinct new members; both use the same
		// date window.
		sb.append	(" FROM CX_AWK_STORE_MEMBER_detail  WHERE rtype = 1 and CREATEDON BETWEEN to_date(? , 'yyyyMMdd') AND  to_date(? , 'yyyyMMdd') ");
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append	(" GROUP BY BH_STOREID, BH_STORE_CLERKID");
		sb.append	(" union all ");
		sb.append	(" SELECT BH_STOREID,  BH_STORE_CLERKID,   0 AS MEMACCRUEPOINTS,   0 AS MEMNUM,   count(distinct bh_contactid) AS NEWMEMNUM");
		sb.append	(" FROM CX_AWK_STORE_MEMBER_detail  WHERE rtype = 2 and CREATEDON BETWEEN to_date(? , 'yyyyMMdd') AND  to_date(? , 'yyyyMMdd') ");
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append	(" GROUP BY BH_STOREID, BH_STORE_CLERKID ");
		sb.append	(" ) A ");
		sb.append	(" LEFT OUTER JOIN ");
		sb.append	(" ( SELECT ");
		// The first-level dealer name falls back from the C level to the B level to the A level
		// when a code is null or one of the listed values.
		sb.append	(" (case  when NVL(CCSN, '9999') IN ('TCBJ', '9999') THEN (CASE  WHEN NVL(BCSN, '9999') IN ('TCBJ', '9999') THEN ANAME  ELSE  BNAME  END)   ELSE  CNAME  END) ");
		sb.append("AS bh_one_level_accountname, ");
		sb.append(" (CASE WHEN e.REGION_NAME = '佰健营养中心' THEN  '佰健'  WHEN e.REGION_NAME = '安徽区' THEN 'TBC'   ELSE  e.REGION_NAME  END)");
		sb.append("as bh_one_level_channelname, ");
		sb.append(" (CASE WHEN d.REGION_NAME = '营养中心' THEN   '佰健'  WHEN d.REGION_NAME = '湖北一区' THEN   '湖北1区'   WHEN d.REGION_NAME = '湖北二区' ");
		sb.append(" THEN  '湖北2区'   WHEN d.REGION_NAME = '四川一区' THEN  '四川1区'  WHEN d.REGION_NAME = '四川二区' THEN  '四川2区'   ELSE   d.REGION_NAME    END)");
		sb.append("As bh_two_level_channelname,");
		sb.append	(" city as bh_three_level_channelname,  csn as bh_no,   name as bh_name,   c.row_id as bh_storeid,  smname as bh_manager, ");
		sb.append	(" smphone as bh_manager_telephone, position as bh_manager_position,  c.acsn as bh_supper_storeno,  c.aname as bh_supper_storename ");
		sb.append	(" FROM cx_awk_rptpartner_forgw c  left outer JOIN S_ORG_PRTNR b   on c.row_id = b.par_ROW_ID  ");
		sb.append (" left outer join CX_REGION_MAIN e on b.X_DISTRICT_ID = e.ROW_ID ");
		sb.append (" left outer join CX_REGION_MAIN d  on b.X_REGION_ID = d.ROW_ID  ");
		sb.append	(" ) B ");
		// Activity rows are left-joined to store details by store id and to S_CONTACT by clerk id,
		// so activity without a matching store or clerk still appears with empty names.
		sb.append	(" on A.BH_STOREID = B.bh_storeid ");
		sb.append	(" left outer join S_CONTACT c  on a.BH_STORE_CLERKID = c.ROW_iD");
		sb.append	(" GROUP BY b.bh_one_level_accountname,   b.bh_one_level_channelname, b.bh_two_level_channelname, ");
		sb.append	(" b. bh_three_level_channelname, a.BH_STORE_CLERKID,b.bh_no,   b.bh_name,   b.bh_storeid, ");
		sb.append	(" c.last_name,   c.CELL_PH_NUM,  c.CON_CD,   b.bh_supper_storeno,   b.bh_supper_storename");
		sb.append		(") t1 where 1=1 ");
		
		// One placeholder per linked shop number; for example, two numbers give "in (?,?)".
		if(!shopNos.isEmpty()){
			sb.append(" and t1.shopNo in (");
			for(int i=0;i<shopNos.size();i++){
				sb.append(i==0?"?":",?");
				args.add(shopNos.get(i));
			}
			sb.append(") ");
		}
		
		if(!StringUtils.isEmpty(condition.getShopNo())){
			sb.append(" and t1.shopNo like ? ");
			args.add("%" + condition.getShopNo() + "%");
		}
		if(!StringUtils.isEmpty(condition.getShopName())){
			sb.append(" and t1.shopName like ? ");
			args.add("%" + condition.getShopName() + "%");
		}
		if(!StringUtils.isEmpty(condition.getBigAreaName())){
			sb.append(" and t1.bigAreaName like ? ");
			args.add("%" + condition.getBigAreaName() + "%");
		}
		if(!StringUtils.isEmpty(condition.getAreaName())){
			sb.append(" and t1.areaName like ? ");
			args.add("%" + condition.getAreaName() + "%");
		}
		if(!StringUtils.isEmpty(condition.getMultipleNo())){
			sb.append(" and t1.multipleNo like ? ");
			args.add("%" + condition.getMultipleNo() + "%");
		}
		if(!StringUtils.isEmpty(condition.getMultipleName())){
			sb.append(" and t1.multipleName like ? ");
			args.add("%" + condition.getMultipleName() + "%");
		}
		
		List<ShopReportCondition> listReport = new ArrayList<ShopReportCondition>();
		// Paging is applied to the native SQL with Constant.DEFAULT_ROWS rows per page.
		Page page = baseDao.searchBySql(sb.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno, null);
		List<Object[]> listObj = page.getList();
		// Array positions follow the outer select order, from dealer name at 0 to new member count
		// at 14; changing the select list means changing these indexes too.
		for (Object[] objects : listObj) {   
			ShopReportCondition report = new ShopReportCondition();
			report.setDealerName(checkEmp(objects[0]));
			report.setBigAreaName(checkEmp(objects[1]));
			report.setAreaName(checkEmp(objects[2]));
			report.setOrgName(checkEmp(objects[3]));
			report.setShopNo(checkEmp(objects[4]));
			report.setShopName(checkEmp(objects[5]));
			report.setId(checkEmp(objects[6]));
			report.setPersonName(checkEmp(objects[7]));
			report.setMobile(checkEmp(objects[8]));
			report.setDuty(checkEmp(objects[9]));
			report.setMultipleNo(checkEmp(objects[10]));
			report.setMultipleName(checkEmp(objects[11]));
			report.setIntegral(checkEmp(objects[12]));
			report.setCustomerMun(checkEmp(objects[13]));
			report.setCustomerMunNew(checkEmp(objects[14]));
			listReport.add(report);
		}
		page.setList(listReport);

		return page;
	}
	
	/**
	 * Returns toString() of the value, or "" for null, so Excel cells and report fields never
	 * receive null.
	 */
	public String checkEmp(Object obj){
		if(obj!=null){
			return obj.toString();
		}else{
			return "";
		}
	}
	
	private Map<String, Object> convertArrayToMap(String[] keys, Object[] array) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Object value = null;
			if (array.length > i) {// 因为查询结果可能有null，所以map中的key数量没法对齐，固此处需要做一下处理。
				value = array[i];
			}
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * Writes staff-store links to an .xls file named after the current partner's number and
	 * today's date. The header is row 0 and each link is a row below it. The file is saved under
	 * the given path with a backslash separator and then streamed to the response. Errors while
	 * writing or downloading are printed, and the method still returns true.
	 */
	public boolean excels(List<PersonShopCondition> list , String path,Employee emp,HttpServletResponse response) {
		String name = emp.getCurrentPartner().getNo()+"-人店关系表-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = { "姓名","工号" ,"手机号码","门店名称", "门店编号","门店地址","上级经销商" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		
		for (int i=0;i<list.size();i++) {
			row = sheet.createRow(i+1);	
			PersonShopCondition con = list.get(i);
			row.createCell(0).setCellValue(checkEmp(con.getFullName()));
			row.createCell(1).setCellValue(checkEmp(con.getEmpNo()));
			row.createCell(2).setCellValue(checkEmp(con.getPhoneNumber()));
			row.createCell(3).setCellValue(checkEmp(con.getName()));
			row.createCell(4).setCellValue(checkEmp(con.getCsn()));	
			row.createCell(5).setCellValue(checkEmp(con.getFullAddress()));
			row.createCell(6).setCellValue(checkEmp(con.getParPartnerName()));
		}
		try{
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		}catch (Exception e) {			
			e.printStackTrace();
		}
		return true;
	}	
	
	/**
	 * Fetches every visible, still-valid synced store for export, with the same visibility rules
	 * and filters as findShopViews but without paging or the pending-edit exclusion. The query is
	 * a 26-column projection. excel reads each element as an Object[] in this select order, so
	 * reordering columns here requires changing excel as well.
	 */
	public List<ShopCondition> Shop(ShopCondition condition,Employee me) throws ParseException {
		StringBuffer hql = new StringBuffer();
		String regions = personnelService.getFRegionsByUserId(me.getId());
		List<Object> args = new ArrayList<Object>();
		hql.append(" select c.shopNumber,c.shopName,c.bigAreaId,c.areaId,c.provinceId,c.cityId,c.countyId,c.parPartnerName,c.shopType,c.shopTotalArea,c.shopBrandArea,c.salseManId,c.shopTel,c.addressDetails,c.shopClassify,c.promotionMode,c.isMenberShop,c.promotionNumber,c.shoppeNumber,c.latitude,c.longitude,c.terminalLevel,c.outerClientNo,c.isReceiveAllot,c.startDate,c.endDate  from ShopView c where  ");
		hql.append("  c.orgId=?  ");
		args.add(organizationId);
		
		if (me.getCurrentPartner().isOrg()) {
			hql.append(" and ( c.salseManId=?  ");
			args.add(me.getId());
			hql.append(" or ( ");
			hql.append(" c.areaId in ( ");
			hql.append(regions);
			hql.append(")");
			hql.append(") )");
		} else {
			hql.append(" and c.parentDealerId=? ");
			args.add(me.getCurrentPartner().getId());
		}
		if (StringUtils.isNotEmpty(condition.getName())) {
			hql.append(" and c.shopName like ?");
			args.add("%" + condition.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add("%" + condition.getShopNumber() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getShopType())) { 
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());
		hql.append(" order by c.createDt desc ,c.lastUpdateDt desc ");
		List<ShopCondition> listPerson=baseDao.findEntity(hql.toString(), args.toArray(), ShopCondition.class);
		return listPerson;
	}
	
	/**
	 * Writes the exported stores to an .xls file and streams it to the response. It returns true
	 * even when writing fails. Code columns (area, province, city, county, type, salesman,
	 * classification, promotion mode, member flag, terminal level, allot flag) are shown as names
	 * by loading the code into a ShopCondition and reading its matching name getter. Other columns
	 * are written as text, and dates as yyyy/MM/dd.
	 */
	public boolean excel(List<ShopCondition> list , String path,Employee emp,HttpServletResponse response) {
		String name = emp.getCurrentPartner().getNo()+"-门店查询表-"+DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = { "门店编号","门店名称" ,"大区","区域", "省","市","县", "上级经销商","门店类型","门店总面积(m²)","门店品牌面积(m²)","业务员","联系电话",
				"详细地址","门店分类","促销模式","是否会员店","促销人员数","专柜个数","纬度","经度","终端等级","外围客户编号","调拔单是否接收库存","开始时间","结束时间" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// A single ShopCondition is reused for every row and only fields whose column is non-empty
		// are set on it; name cells are written under the same non-empty checks.
		ShopCondition con =new ShopCondition();
		if(list!=null){
			for (int i=0;i<list.size();i++) {
				row = sheet.createRow(i+1);	
				Object obj =    list.get(i);   
				// Indexes follow the select list in Shop: 0 number, 1 name, 2 to 6 area through
				// county, 7 dealer name, 8 type, 11 salesman, 24 and 25 start and end dates.
				Object[] arr = (Object[])obj; 
				if(arr[8] != null && arr[8].toString()!=""){
					con.setShopType(arr[8].toString());
				}
				if(arr[2] != null && arr[2].toString()!=""){
					con.setBigAreaId(arr[2].toString());
				}
				if(arr[3] != null && arr[3].toString()!=""){
					con.setAreaId(arr[3].toString());
				}
				if(arr[4] != null && arr[4].toString()!=""){
					con.setProvinceId(arr[4].toString());
				}
				if(arr[5] != null && arr[5].toString()!=""){
					con.setCityId(arr[5].toString());
				}
				if(arr[6] != null && arr[6].toString()!=""){
					con.setCountyId(arr[6].toString());
				}
				if(arr[11] != null && arr[11].toString()!=""){
					con.setSalseManId(arr[11].toString());
				}
				if(arr[14] != null && arr[14].toString()!=""){
					con.setShopClassify(arr[14].toString());
				}
				if(arr[15] != null && arr[15].toString()!=""){
					con.setPromotionMode(arr[15].toString());
				}
				if(arr[16] != null && arr[16].toString()!=""){
					con.setIsMenberShop(arr[16].toString());
				}
				if(arr[21] != null && arr[21].toString()!=""){
					con.setTerminalLevel(arr[21].toString());
				}
				if(arr[23] != null && arr[23].toString()!=""){
					con.setIsReceiveAllot(arr[23].toString());
				}
				if(arr[24] != null && arr[24].toString()!=""){
					con.setStartDate((Date)arr[24]);;
				}
				if(arr[25] != null && arr[25].toString()!=""){
					con.setEndDate((Date)arr[25]);;
				}
				row.createCell(0).setCellValue(checkEmp(arr[0]));
				row.createCell(1).setCellValue(checkEmp(arr[1]));
				if(arr[2] != null && arr[2].toString()!=""){
					row.createCell(2).setCellValue(con.getBigAreaName());
				}
				if(arr[3] != null && arr[3].toString()!=""){
					row.createCell(3).setCellValue(con.getAreaName());
				}
				if(arr[4] != null && arr[4].toString()!=""){
					row.createCell(4).setCellValue(con.getProvinceName());
				}
				if(arr[5] != null && arr[5].toString()!=""){
					row.createCell(5).setCellValue(con.getCityName());
				}
				if(arr[6] != null && arr[6].toString()!=""){
					row.createCell(6).setCellValue(con.getCountyName());
				}
				row.createCell(7).setCellValue(checkEmp(arr[7]));
				if(arr[8] != null && arr[8].toString()!=""){
					row.createCell(8).setCellValue(checkEmp(con.getShopTypeName()));
				}
				if(arr[9] != null && arr[9].toString()!=""){
					row.createCell(9).setCellValue(checkEmp(arr[9]));
				}
				if(arr[10] != null && arr[10].toString()!=""){
					row.createCell(10).setCellValue(checkEmp(arr[10]));
				}
				if(arr[11] != null && arr[11].toString()!=""){
					row.createCell(11).setCellValue(checkEmp(con.getSalesName()));
				}
				if(arr[12] != null && arr[12].toString()!=""){
					row.createCell(12).setCellValue(checkEmp(arr[12]));
				} 
				if(arr[13] != null && arr[13].toString()!=""){
					row.createCell(13).setCellValue(checkEmp(arr[13]));
				} 
				if(arr[14] != null && arr[14].toString()!=""){
					row.createCell(14).setCellValue(con.getShopClassifyName());
				} 
				if(arr[15] != null && arr[15].toString()!=""){
					row.createCell(15).setCellValue(con.getPromotionModeName());
				} 
				if(arr[16] != null && arr[16].toString()!=""){
					row.createCell(16).setCellValue(con.getIsMenberShopName());
				} 
				if(arr[17] != null && arr[17].toString()!=""){
					row.createCell(17).setCellValue(checkEmp(arr[17]));
				} 
				if(arr[18] != null && arr[18].toString()!=""){
					row.createCell(18).setCellValue(checkEmp(arr[18]));
				} 
				if(arr[19] != null && arr[19].toString()!=""){
					row.createCell(19).setCellValue(checkEmp(arr[19]));
				} 
				if(arr[20] != null && arr[20].toString()!=""){
					row.createCell(20).setCellValue(checkEmp(arr[20]));
				} 
				if(arr[21] != null && arr[21].toString()!=""){
					row.createCell(21).setCellValue(con.getTerminalLevelName());
				} 
				if(arr[22] != null && arr[22].toString()!=""){
					row.createCell(22).setCellValue(checkEmp(arr[22]));
				} 
				if(arr[23] != null && arr[23].toString()!=""){
					row.createCell(23).setCellValue(con.getIsReceiveAllotName());
				} 
				if(arr[24] != null && arr[24].toString()!=""){
					row.createCell(24).setCellValue(checkEmp(DateUtils.formartDate2(con.getStartDate(), "yyyy/MM/dd")));
				} 
				if(arr[25] != null && arr[25].toString()!=""){
					row.createCell(25).setCellValue(checkEmp(DateUtils.formartDate2(con.getEndDate(), "yyyy/MM/dd")));
				}
			}
		}
		
		
		try{
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		}catch (Exception e) {			
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	/**
	 * 根据门店编号、所属经销商id查询最新一条门店记录
	 * 
	 * @param shopNo
	 * @param partnerId
	 * @return
	 */
	public Shop getFirstShopByShopNo(String shopNo, String partnerId) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		hql.append("select s from Shop s where s.shopNumber = ? ");
		args.add(shopNo);
		if (StringUtils.isNotEmpty(partnerId)) {
			hql.append(" and s.parentDealerId = ?");
			args.add(partnerId);
		}
		hql.append(" order by s.created desc ");
		return baseDao.findFirstEntity(hql.toString(), args.toArray(), Shop.class);
	}
	
	/**
	 * 经销商门店新增
	 * @param shop
	 * @param me
	 * @param sourceSystem
	 */
	public void saveBalanceAdd(Shop shop,Employee me,String sourceSystem) {
		shop.getId();
		baseDao.save(shop);
		for (ShopAddress address : shop.getAddresses()) {
			if(StringUtils.isNotEmpty(address.getId())){
				address.setSiebelAddressId(address.getId());
			}
			address.setShopId(shop.getId());
			address.fillInitData(me);
			baseDao.save(address);
		}
		for (ShopContacts contacts : shop.getContactses()) {
			if(StringUtils.isNotEmpty(contacts.getId())){
				contacts.setSiebelContactsId(contacts.getId());
			}
			contacts.setShopId(shop.getId());
			contacts.fillInitData(me);
			baseDao.save(contacts);
		}
	}
	
	/**
	 * 按工号、姓名查询人员门店关系
	 * @param con
	 * @return
	 */
	public List<PersonShopCondition> personShop( PersonShopCondition con) {
		StringBuffer sb=new StringBuffer();
		sb.append	(" select distinct T2.FullName 姓名,T2.EMPNO 工号,T2.PhoneNumber 手机号码,T3.Name 门店名称," );
		sb.append	(" T3.CSN 门店编号,T3.fullAddress 门店地址,T3.ParPartnerName 上级经销商   ");
		sb.append 	(" From cx_staff_shop t1,cx_awk_prtnr_contactlist_view t2, CX_AWK_STORELIST_VIEW T3  ");
		sb.append	(" WHERE T1.SHOP_ID=T3.Row_Id AND T1.USER_ID=T2.Row_Id AND t3.enddate is null ");
		StringBuffer st=new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String no = con.getEmpNo().trim();
		if(!StringUtils.isEmpty(no)){
			 st.append(" and T2.EMPNO IN (");
			 // Each list value gets its own placeholder; for example "E1,E2" builds "IN (?,?,",
			 // and the trailing comma is removed before the closing parenthesis.
			 String [] nos = no.split("[,，]");
			 for(String string:nos){
				st.append("?,");
				args.add(string);
			 }
			st.deleteCharAt(st.length()-1);
			st.append(")");
		}
		String name = con.getFullName().trim();
		if(!StringUtils.isEmpty(name)){
			st.append(" and T2.FullName IN (");
			String [] names = name.split("[,，]");
			for(String string:names){
				st.append("?,");
				args.add(string);
			}
			st.deleteCharAt(st.length()-1);
			st.append(")");
		}
		
		sb.append(st);
		List<Object[]> listObj =  baseDao.findBySql(sb.toString(), args.toArray());		
		List<PersonShopCondition> listPerson = new ArrayList<PersonShopCondition>();
		for (Object[] objects : listObj) {
			PersonShopCondition person = new PersonShopCondition();
			person.setFullName(checkEmp(objects[0]));
			person.setEmpNo(checkEmp(objects[1]));
			person.setPhoneNumber(checkEmp(objects[2]));
			person.setName(checkEmp(objects[3]));
			person.setCsn(checkEmp(objects[4]));
			person.setFullAddress(checkEmp(objects[5]));
			person.setParPartnerName(checkEmp(objects[6]));
			listPerson.add(person);
		}
		return listPerson;
	}
	
	/**
	 * 结存调账
	 * @param list
	 * @param me
	 */
	public void saveBalanceShopNew(List<Shop> list,Employee me) {
		for (Shop shop : list) {
			shop.setShopNumber(orderNoService.saveBalanceShopNo( "200001",true));
			shop.setApplyType(ShopEnum.ApplyType.add.getValue());
			shop.setApproveState(ShopEnum.ApproveState.pass.getValue());
			shop.setCreated(new Date());
			shop.setCreateDt(new Date());
			shop.setCreatedBy(me.getId());
			shop.setCreatorId(me.getId());
			shop.setLastUpd(new Date());
			shop.setLastUpdateDt(new Date());
			shop.setLastUpdatorId(me.getId());
			shop.setLastUpdBy(me.getId());
			shop.setModificationNum(Long.valueOf(0));
			shop.setConflictId("0-1");
			saveBalanceAdd(shop, me, "CSP");
		}
	}
	
}
