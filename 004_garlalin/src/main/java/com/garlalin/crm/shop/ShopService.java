/*
 * Manages shop records and their applications: creating and updating shops with their addresses
 * and contacts, auditing them, and answering paged searches over the Shop table and the ShopView
 * view. Audited or passed shops are mirrored into PartnerAndShop, and passing audits are pushed
 * through ShopSiebelService, whose returned id is written back to both tables. Every query is
 * built as an HQL or SQL string while a parallel args list collects the positional values, so each
 * appended clause must add its values in the same order as its placeholders. organizationId, read
 * once from configuration, scopes every ShopView query to one organization. The remaining methods
 * run import checks, queue SMS notices, and write Excel exports with Apache POI.
 */
package com.garlalin.crm.shop;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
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

/**
 * Spring bean named "shopService". Its only instance state is the injected collaborators and
 * organizationId, all set once and then only read.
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
    /**
     * Read from the "auto_orgId" configuration key when the bean is created. Each ShopView query
     * binds it to orgId, so views from other organizations never appear in these results.
     */
    private String organizationId = ConfigFactory.get().get("auto_orgId");

	/**
	 * 按条件查询当前登录用户创建的门店申请记录
	 * 
	 * @param condition
	 *            查询条件
	 * @param e
	 *            登录用户
	 * @param pageno
	 *            页码数
	 * @return Page 分页对象
	 */
	public Page findShopApplys(ShopCondition condition, Employee e, int pageno) {
		// Each optional filter below appends a clause with "?" and then adds its value to args at
		// once. The order of args therefore matches the order of the placeholders, and moving a
		// clause without its value would bind the wrong parameters.
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// 1.通过申请类型区分新增和修改
		HQL.append(" select s  from Shop s  where s.applyType=? ");

		// Any auditType other than "update", including null, selects add applications.
		if ("update".equals(condition.getApplyType())) {
			args.add(ShopEnum.ApplyType.edit.getValue());
		} else {
			args.add(ShopEnum.ApplyType.add.getValue());
		}
		// 2. 登录用户
		HQL.append(" and ( sysdate <= s.endDate or s.endDate is null )");
		// Combined with the endDate clause above, this limits results to rows created by the
		// logged-in employee whose end date is in the future or unset.
		HQL.append(" and s.creatorId = ? ");
		args.add(e.getId());

		// 3.门店名称
		if (!StringUtils.isEmpty(condition.getName())) {
			HQL.append(" and s.shopName like ?");
			// The name is trimmed and wrapped in % for a contains match, so " abc " becomes
			// "%abc%". The shop number on the next filter is wrapped without trimming.
			args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
		}
		// 4.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and s.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 5.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and s.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 6.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and s.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 7.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and s.shopType=? ");
			args.add(condition.getShopType());
		}
		// 8.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and s.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 9.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and s.cityId=? ");
			args.add(condition.getCityId());
		}
		// 10.县
		if(StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and s.countyId=? ");
			args.add(condition.getCountyId());
		}

		HQL.append(" order by s.createDt desc,s.lastUpdateDt desc ");
		// Results come back in pages of Constant.DEFAULT_ROWS rows, and pageno is passed through
		// unchanged.
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * 根据门店ID查看门店信息
	 * 
	 * @param id
	 * @return
	 */
	public Shop getShopById(String id) {
		// The entity is loaded by primary key. Its child lists and the partner-chain text are then
		// attached from separate queries keyed by the same id.
		Shop shop = (Shop) baseDao.get(Shop.class, id);
		shop.setAddresses(getAdress(id));
		shop.setContactses(getContacts(id));
		// Holds the ancestor chain text of the parent dealer, built by loadPartnerStrAssign. It is
		// null when parentDealerId is empty.
		shop.setParStrAssign(loadPartnerStrAssign(shop.getParentDealerId()));
		return shop;
	}

	/**
	 * Fetches every contact row whose shopId equals the given id.
	 */
	private List<ShopContacts> getContacts(String id) {
		String hql = " from ShopContacts where shopId=? ";
		return baseDao.findEntity(hql, new Object[] { id }, ShopContacts.class);
	}

	/**
	 * Fetches every address row whose shopId equals the given id.
	 */
	private List<ShopAddress> getAdress(String id) {
		String hql = " from ShopAddress where shopId=? ";
		return baseDao.findEntity(hql, new Object[] { id }, ShopAddress.class);
	}

	/**
	 * 新增门店
	 * 
	 * @param shop
	 */
	public void add(Shop shop, Employee me, String sourceSystem) {
		        // The incoming id is captured before the save. In the update path it is copied
		        // into an existing PartnerAndShop row that has no siebelShopId yet.
		        String siebelId = shop.getId();
				baseDao.save(shop);
				// Only the audit and pass states are mirrored into PartnerAndShop. Any other
				// state, such as draft, skips straight to saving the child rows.
				if (ShopEnum.ApproveState.audit.getValue().equals(shop.getApproveState())
				         || ShopEnum.ApproveState.pass.getValue().equals(shop.getApproveState())) {
					 // ---------begin shop和经销商共用信息--------
					// 保存到经销商表中
					PartnerAndShop _shop = null;
					// An add application gets a new PartnerAndShop row with a fresh UUID, whose
					// creator and organization come from the current partner. Other apply types
					// look up the existing row by shop number with type 'Store' and change it in
					// place through updateShop, with no explicit save in this method.
					if (ShopEnum.ApplyType.add.getValue().equals(shop.getApplyType())) {
						_shop = new PartnerAndShop(shop);
						_shop.setId(UUIDUtils.getId());
						_shop.setSourceSystem(sourceSystem);
						_shop.setCreateDt(new Date());
						_shop.setCreatedBy(me.getCurrentPartner().getId());
						_shop.setLastUpdBy(me.getCurrentPartner().getId());
						_shop.setOrgId(me.getCurrentPartner().getOrganizationid());
						baseDao.save(_shop);
					} else {
						// 查询对应的记录。更新
						_shop = (PartnerAndShop) baseDao.findFirstEntity(
								"from PartnerAndShop where no = ? and type = 'Store' ",
								new Object[] { shop.getShopNumber() }, PartnerAndShop.class);
						// 更新shop的信息
						_shop.updateShop(shop, sourceSystem);
						// siebelId没有值时补上
						if (_shop.getSiebelShopId() == null) {
							_shop.setSiebelShopId(siebelId);
						}
					}
					// ---------end 保存到经销商表中

					if ("DSS".equals(sourceSystem)) { // 发送短信
						// The SMS notice is queued only when the source system is "DSS". The
						// boolean result of sendMessage is not checked.
						sendMessage(_shop, shop.getAreaId(), shop.getApplyType());
					}
				}
				
		// For each address, a non-empty incoming id is kept as siebelAddressId. The address is
		// then linked to the saved shop's id, stamped by fillInitData and saved. Contacts below
		// follow the same steps.
		for(ShopAddress a:shop.getAddresses()){
			if(StringUtils.isNotEmpty(a.getId())){
				a.setSiebelAddressId(a.getId());
			}
			a.setShopId(shop.getId());
			a.fillInitData(me);
			baseDao.save(a);
		}
		for(ShopContacts c:shop.getContactses()){
			if(StringUtils.isNotEmpty(c.getId())){
				c.setSiebelContactsId(c.getId());
			}
			c.setShopId(shop.getId());
			c.fillInitData(me);
			baseDao.save(c);
		}

	}
	
	/**
	 * Builds one notice text and queues it for area managers found through ContactRegion links. It
	 * returns true only when at least one SMS row was inserted.
	 */
	public boolean sendMessage(PartnerAndShop shop, String areaId, String applyType) {

		// The parameter is overwritten with a display label: "新增" for an add application and "修改"
		// for every other value.
		applyType = ShopEnum.ApplyType.add.getValue().equals(applyType) ? "新增" : "修改";
		// The label depends on the PartnerAndShop type: "partner" reads as distributor or chain
		// head, and any other type reads as a shop.
		String type = "partner".equals(shop.getType()) ? "分销商/连锁总店" : "门店";
		String msg = "请您登陆销售服务平台审核客户新增/修改的门店信息：经销商名称为："
				+ Cache.getPartnerName(shop.getParentPartnerId());
		msg += "。" + type + "：" + shop.getName();
		msg += "。编号：" + shop.getNo();
		msg += "。省份：" + shop.getProvince();
		msg += "。城市：" + shop.getCity();
		msg += "。地址：" + shop.getAddressDetails();
		// The application time in the message is today's date in yyyyMMdd form, not the shop's
		// creation date.
		msg += "。申请时间为：" + DateUtils.formartDate2(new Date(), "yyyyMMdd");
		msg += "。请审核的时候补充门店类型、门店子类型等必填信息，以上，请了解！";

		// 上级经销商
		Partner parentPartner = Cache.getPartner(shop.getParentPartnerId());
		// 分销商和员工list
		Map<String, PartnerContact> employees = Cache.getEmployees();
		// Customers are cached under masterOuId joined to the partner id with a hyphen, so
		// masterOuId "A" and id "B" give the key "A-B".
		Customer customer = Cache.getCustomer(parentPartner.getMasterOuId() + "-" + parentPartner.getId());

		// 城市经理
		PartnerContact contact = employees.get(customer.getCityManagerId());
		// Per the inline note, "0" means nothing found. This method only ever sets it to "2",
		// after queueing an SMS, so the region search below runs every time.
		String cursor = "0"; // 0表示默认找不到，1表示找到城市经理，2表示找到区域经理
		if ("0".equals(cursor)) {
			// The shop's area and that area's parent are both resolved from Cache, so region links
			// at either level are considered.
			Region region = Cache.getRegions(areaId);
			Region parentRegion = Cache.getRegions(region.getParentId());
			String hql = "from ContactRegion where ";
			Object[] regionArgs;
			// With no parent region, only the area id is matched. Otherwise, an area X under
			// parent Y gives "regionId in (?,?)" bound to X and then Y.
			if (Beans.isEmpty(parentRegion)) {
				hql += "regionId = ?";
				regionArgs = new Object[] { areaId };
			} else {
				hql += "regionId in (?,?)";
				regionArgs = new Object[] { areaId, parentRegion.getId() };
			}
			List<ContactRegion> ContactRegions = baseDao.findEntity(hql, regionArgs, ContactRegion.class);
			// Every linked contact with duty type "Company Area Man" gets its own queued row. A
			// user linked to both the area and its parent therefore appears twice in the list and
			// is queued twice.
			for(ContactRegion contactRegion : ContactRegions){
				PartnerContact partnerContact = employees.get(contactRegion.getUserId());
				if(partnerContact != null && "Company Area Man".equals(partnerContact.getDutyTypeCode())){
					String areaManPhone = partnerContact.getMobile();
					// Only a mobile number that is non-empty and passes StringUtils.matchPhone is
					// queued. Other contacts are skipped silently.
					if(StringUtils.isNotEmpty(areaManPhone) && StringUtils.matchPhone(areaManPhone)){
						// 保存手机号和内容到短信队列
						String sql = "insert into sms_send(massID,phone,content,state,submit_time,"
								+ "sendtype,Username,Password,Biz_type) values(?,?,?,?,?,?,?,?,?)";
						// Each row gets a new UUID as massID, the phone and message, state "0" and
						// the current time. The remaining columns are fixed literals bound in the
						// column order of the insert.
						Object[] args = { UUIDUtils.getId(), areaManPhone, msg, "0", new Date(), "1",
								"admin", "SMS_PASSWORD", "1" };
						baseDao.executeSQL(sql, args);
						cursor = "2";
					}
				}
			}
		}
		// Both "1" and "2" report success. Ending at "0" means no manager was reachable.
		if ("1".equals(cursor)) {
			return true;
		}
		if ("2".equals(cursor)) {
			return true;
		}

		return false;
	}

	/**
	 * 修改门店信息
	 * 
	 * @param shop
	 */
	public void update(Shop shop, Employee me, String sourceSystem) {
		// Holds the shop id. The delete statements below reuse it.
		Object[] args = { shop.getId() };
		// Unlike add, this path mirrors only the audit state and uses the employee's own id as
		// creator. It locates an existing PartnerAndShop row by crmId equal to the shop id rather
		// than by shop number.
		baseDao.update(shop);
		 if (ShopEnum.ApproveState.audit.getValue().equals(shop.getApproveState())) {
			 // 保存到经销商表中
				PartnerAndShop _shop = null;
			 if (ShopEnum.ApplyType.add.getValue().equals(shop.getApplyType())) {
				 _shop = new PartnerAndShop(shop);
				 _shop.setCreatedBy(me.getId());
				 _shop.setCreateDt(new Date());
				 _shop.setSourceSystem(sourceSystem);
				 _shop.setLastUpdBy(me.getId());
				 _shop.setOrgId(me.getCurrentPartner().getOrganizationid());
				    baseDao.save(_shop);
				} else {
					// 查询对应的记录。更新
					_shop = (PartnerAndShop) baseDao.findFirstEntity(
							"from PartnerAndShop where crmId = ?",args, PartnerAndShop.class);
					// 更新shop的信息
					_shop.updateShop(shop, sourceSystem);
				}
				
			} 
			
		    // Children are replaced as a whole: every address and contact of this shop is deleted
		    // and the incoming lists are saved again. An item missing from the lists is therefore
		    // removed, and only addresses go through fillInitData here.
		    baseDao.executeHQL("delete ShopAddress where shopId=?", args);
			baseDao.executeHQL("delete ShopContacts where shopId=?", args);	
			for(ShopAddress a:shop.getAddresses()){
				a.setShopId(shop.getId());
				a.fillInitData(me);
				baseDao.save(a);
			}
			for(ShopContacts c:shop.getContactses()){
				c.setShopId(shop.getId());
				baseDao.save(c);
			}

	}

	/**
	 * 根据门店ID删除门店信息
	 * 
	 * @param id
	 */
	public void del(String id) {
		// Only a draft shop can be deleted. Any other approve state raises AppException with code
		// "2001" before anything is removed.
		Shop shop = (Shop) baseDao.get(Shop.class, id);
	if(!shop.getApproveState().equals(ShopEnum.ApproveState.draft.getValue())){	
		throw new AppException("2001");	
	}
		Object[] args = { shop.getId() };	
		// Addresses and contacts are deleted before the shop row, so no child row is left pointing
		// at a deleted shop.
		baseDao.executeHQL("delete ShopAddress where shopId=?", args); 
		baseDao.executeHQL("delete ShopContacts where shopId=?", args);
		baseDao.executeHQL("delete Shop where id=?", args);
	}

	/**
	 * 
	 * 查询审批门店信息
	 * 
	 * @param condition
	 *            查询条件
	 * @param pageno
	 *            页码数
	 * @param me
	 *            登录用户
	 * @return 分页对象
	 * 
	 *         根据门店信息的所在区域和生效或失效时间判断登录用户的权限。
	 * 
	 *         可查询的条件 : 1.门店名称, 2.门店编码 , 3.大区 , 4.区域 , 5.省份 , 6.城市 , 7.门店类型 ,状态 是否为待 审批
	 *         和 已审批。
	 */
	public Page findShopAudits(ShopCondition condition, int pageno, Employee me) {
		// The audit search goes only through getOrgManageShops, which scopes it by the regions
		// returned for the employee.
		Page page = null;
		page = getOrgManageShops(condition, pageno, me);
		return page;

	}

	/**
	 * Builds the audit list for a reviewer, limited to shops whose area lies in the reviewer's
	 * regions. The optional filters are shared with the other searches.
	 */
	private Page getOrgManageShops(ShopCondition condition, int pageno, Employee me) {
		StringBuilder HQL = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// 获取登录用户的权限范围信息
		String regions=personnelService.getFRegionsByUserId(me.getId());
		HQL.append(" select s  from Shop s ,Region r  where s.areaId=r.id  ");
		HQL.append("  and s.areaId in ( ");
		// The region text from getFRegionsByUserId is inserted as-is between the parentheses. It
		// must already be a non-empty, comma-separated list that HQL accepts.
		HQL.append(regions);
		HQL.append(" )");

		// 根据处理状态判断是待审批还是和已审批信息 以及时间的有效性信息
		if ("dealed".equals(condition.getAuditType())) {
			HQL.append(" and ( s.approveState= ? or s.approveState=?) "
					+ "and  s.startDate <= ? and ( ? < s.endDate or s.endDate is null) ");
			args.add(ShopEnum.ApproveState.pass.getValue());
			args.add(ShopEnum.ApproveState.notpass.getValue());
			args.add(new Date());
			args.add(new Date());
		}
		// 1.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			HQL.append(" and s.shopName like ?");
			args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
		}
		// 2.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and s.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 3.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and s.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 4.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and s.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 5.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and s.shopType=? ");
			args.add(condition.getShopType());
		}
		// 6.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and s.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 7.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and s.cityId=? ");
			args.add(condition.getCityId());
		}
		// 9.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and s.countyId=? ");
			args.add(condition.getCountyId());
		}

		// 8.待审批
		if ("dealing".equals(condition.getAuditType())) {
			HQL.append(" and s.approveState = ? and s.applyType in ( ?,? )");
			args.add(ShopEnum.ApproveState.audit.getValue());
			args.add(ShopEnum.ApplyType.add.getValue());
			args.add(ShopEnum.ApplyType.edit.getValue());
		}

		HQL.append(" order by s.createDt DESC,s.lastUpdateDt desc  ");

		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * A variant scoped by the set of region ids from getRegionsByDutyType. It returns null instead
	 * of a page when that set is empty.
	 */
	private Page getRegionManagerShops(ShopCondition condition, int pageno, Employee me) {
		StringBuilder HQL = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// 获取区域经理有权限的地区
		Set<String> regions = personnelService.getRegionsByDutyType(me.getId());
		HQL.append(" select s  from Shop s ,Region r where s.areaId=r.id ");

		if (regions.size() > 0) {
			HQL.append("  and s.areaId in ( ");
			// One placeholder is written per region, so three regions give "?,? ,? ". The next
			// loop adds each id in the same set's iteration order, and any order works because
			// they only fill an IN list.
			for (int i = 0; i < regions.size(); i++) {
				HQL.append(i == 0 ? "?" : ",? ");
			}
			for (String id : regions) {
				args.add(id);
			}
			HQL.append(" )");
			// 区域经理 只能看到本区域内的有效门店
			HQL.append(" and  s.startDate <= ? and ( ? < s.endDate or s.endDate is null)");
			args.add(new Date());
			args.add(new Date());
			// 待审批
			if ("dealing".equals(condition.getAuditType())) {
				HQL.append(" and s.approveState = ? and s.applyType in ( ?,? )");
				args.add(ShopEnum.ApproveState.audit.getValue());
				args.add(ShopEnum.ApplyType.add.getValue());
				args.add(ShopEnum.ApplyType.edit.getValue());
			}

			// 已审批
			if ("dealed".equals(condition.getAuditType())) {
				HQL.append(" and ( s.approveState= ? or s.approveState=?)");
				args.add(ShopEnum.ApproveState.pass.getValue());
				args.add(ShopEnum.ApproveState.notpass.getValue());
			}
			// 1.门店名称
			if (StringUtils.isNotEmpty(condition.getName())) {
				HQL.append(" and s.shopName like ?");
				args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
			}
			// 2.门店编码
			if (StringUtils.isNotEmpty(condition.getShopNumber())) {
				HQL.append(" and s.shopNumber like ? ");
				args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
			}
			// 3.大区
			if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
				HQL.append(" and s.bigAreaId=?");
				args.add(condition.getBigAreaId());
			}
			// 4.区域
			if (StringUtils.isNotEmpty(condition.getAreaId())) {
				HQL.append(" and areaId= ? ");
				args.add(condition.getAreaId());
			}
			// 5.门店类型
			if (StringUtils.isNotEmpty(condition.getShopType())) {
				HQL.append(" and s.shopType=? ");
				args.add(condition.getShopType());
			}
			// 6.省份
			if (StringUtils.isNotEmpty(condition.getProvinceId())) {
				HQL.append(" and s.provinceId=? ");
				args.add(condition.getProvinceId());
			}
			// 7.城市
			if (StringUtils.isNotEmpty(condition.getCityId())) {
				HQL.append(" and cityId=? ");
				args.add(condition.getCityId());
			}
			// 8.县
			if (StringUtils.isNotEmpty(condition.getCountyId())) {
				HQL.append(" and s.countyId=? ");
				args.add(condition.getCountyId());
			}
			HQL.append(" order by s.createDt DESC,s.lastUpdateDt desc  ");
			return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		}
		return null;
	}

	/**
	 * Approve state "2" is the pass branch according to the inline note. The full shop is sent out
	 * first because the returned siebelId is written into both tables in the same update
	 * statements, and for type "insert" a storage record is created from that id.
	 */
	public void saveAudit(String id, String approveState, Employee me, String approveRemark,  String type) {
		String siebelId = null;
		if("2".equals(approveState)){    // 审核通过
			Shop shop = getShopById(id);
			ShopSiebelService ss = new ShopSiebelService();
			siebelId = ss.addOrUpdateShopToSiebel(shop, type, me); // 往shopsiebel存入数据
			
			if("insert".equals(type)) {
				//关联客户成功之后在关联仓库返回siebelId
				storageService.addStorage(siebelId, me);
			}
			String hql = "update Shop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,siebelShopId=? where id=?";
			Object[] args = {approveState,approveRemark,me.getId(),DateUtils.now(),siebelId,id};
			// Shop is updated by id and PartnerAndShop by crmId equal to the same id. Both get the
			// same state, remark, auditor and time, and the two interface flags on the mirror row
			// are reset to "0".
			baseDao.executeHQL(hql, args);
			// 同时更改中级表的信息
			String hql2 = "update PartnerAndShop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,siebelShopId=?,dssIfaceFlag=?,sfaIfaceFlag=? where crmId=?";
			Object[] args2 = {approveState,approveRemark,me.getId(),DateUtils.now(),siebelId,"0","0",id};
			baseDao.executeHQL(hql2, args2);
		}else{ // 不通过
			// Any state other than "2" records the audit fields without calling out and leaves
			// siebelShopId as it was.
			String hql = "update Shop set approveState=?,approveRemark=?,auditorId=?,auditDate=? where id=?";
			Object[] args = {approveState,approveRemark,me.getId(),DateUtils.now(),id};
			baseDao.executeHQL(hql, args);
			// 同时更改中级表的信息
			String hql2 = "update PartnerAndShop set approveState=?,approveRemark=?,auditorId=?,auditDate=?,dssIfaceFlag=?,sfaIfaceFlag=? where crmId=?";
			Object[] args2 = {approveState,approveRemark,me.getId(),DateUtils.now(),"0","0",id};
			baseDao.executeHQL(hql2, args2);
		}
		
	}
	/**
	 * Object variant of the audit: it takes the edited shop itself, so field changes and the audit
	 * decision are saved together.
	 */
	public void saveAudit(Shop shopNew,Employee me,String type) {
		String siebelId = null;
		// The mirror row may be missing. Every later use of it checks for null, and then only the
		// Shop side is changed.
		PartnerAndShop partnerAndShop = (PartnerAndShop)baseDao.findFirstEntity("from PartnerAndShop where crmId = ?", new Object[]{shopNew.getId()}, PartnerAndShop.class);
		// Audit fields are stamped on both objects before the outbound call, so the shop sent by
		// addOrUpdateShopToSiebel already carries the auditor and audit date.
		updateShopAndPar(shopNew, partnerAndShop, me);
		if("2".equals(shopNew.getApproveState())){    // 审核通过
			ShopSiebelService ss = new ShopSiebelService();
			siebelId = ss.addOrUpdateShopToSiebel(shopNew, type, me); // 往shopsiebel存入数据
			
			if("insert".equals(type)) {
				//关联客户成功之后在关联仓库返回siebelId
				storageService.addStorage(siebelId, me);
			}
			shopNew.setSiebelShopId(siebelId);
			if(partnerAndShop != null) {
				partnerAndShop.setSiebelShopId(siebelId);
			}
		}
		// After the shop is updated, its children are replaced the same way as in update.
		baseDao.update(shopNew);
		Object[] args = {shopNew.getId()};
		
		baseDao.executeHQL("delete ShopAddress where shopId=?", args);
		baseDao.executeHQL("delete ShopContacts where shopId=?", args);
		
		for(ShopAddress a:shopNew.getAddresses()){
			if(StringUtils.isNotEmpty(a.getId())){
				a.setSiebelAddressId(a.getId());
			}
			a.setShopId(shopNew.getId());
			a.fillInitData(me);
			// Recreated children keep the shop's original creation time and creator, not the
			// current time or the auditor, after fillInitData has run.
			a.setCreateDt(shopNew.getCreateDt());
	        a.setCreatorId(shopNew.getCreatorId());
		    baseDao.save(a);
		}
		for(ShopContacts c:shopNew.getContactses()){
			if(StringUtils.isNotEmpty(c.getId())){
				c.setSiebelContactsId(c.getId());
			}
			c.setShopId(shopNew.getId());
			c.fillInitData(me);
			c.setCreateDt(shopNew.getCreateDt());
			c.setCreatorId(shopNew.getCreatorId());
			baseDao.save(c);
		}
	}
	
	/**
	 * Sets the audit date and auditor on the shop. When the mirror row exists, it copies the
	 * decision and remark to it and resets both interface flags to "0", using the current time
	 * separately for each object.
	 */
	private void updateShopAndPar(Shop shopNew,PartnerAndShop partnerAndShop,Employee me) {
		shopNew.setAuditDate(DateUtils.now());
		shopNew.setAuditorId(me.getId());
		if(partnerAndShop != null) {
			partnerAndShop.setApproveState(shopNew.getApproveState());
			partnerAndShop.setApproveRemark(shopNew.getApproveRemark());
			partnerAndShop.setAuditorId(me.getId());
			partnerAndShop.setAuditDate(DateUtils.now());
			partnerAndShop.setDssIfaceFlag("0");
			partnerAndShop.setSfaIfaceFlag("0");
		}
	}
	

	/**
	 * Searches the ShopView view within this organization and pages the result. It then attaches
	 * each row's dealer chain text.
	 */
	public Page findShopViews(ShopCondition condition, Employee me, int pageno) {

		StringBuffer hql = new StringBuffer();
		String regions = personnelService.getFRegionsByUserId(me.getId());
		List<Object> args = new ArrayList<Object>();

		hql.append(" select c from ShopView c where c.orgId=?  ");
		args.add(organizationId);
		// Hides any view whose id appears as the siebelShopId of a Shop row with applyType '2' and
		// approveState '1'.
		hql.append(" and not exists( select 1 from Shop s where s.siebelShopId = c.id and s.applyType='2' and s.approveState='1')");
		// 角色判断，如果是员工登录，只能查询自己相关的门店
		if (me.getCurrentPartner().isOrg()) {
			hql.append(" and ( c.salseManId=?  ");
			args.add(me.getId());
			// 1.判断登录的用户是什么角色，。如果是区域经理 城市经理
			hql.append(" or ( ");
			// 2.城市经理和区域经理根据负责的地区判定
			hql.append(" c.areaId in ( ");
			hql.append(regions);
			hql.append(")");
			hql.append(") )");
		} else {
			// 3.如果登录账号是分销商，则分销商下所有的门店都可以查看
			hql.append(" and c.parentDealerId=? ");
			args.add(me.getCurrentPartner().getId());
		}
		// 4.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			hql.append(" and c.shopName like ?");
			args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
		}
		// 5.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 6.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 7.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 8.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		// 9.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 10.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		// 11.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}

		// Keeps shops whose end date is not before the value of DateUtils.getStartTime(), plus
		// shops with no end date.
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());

		hql.append(" order by c.createDt desc ,c.lastUpdateDt desc ");
		System.out.println("-----hql-----"+hql.toString());

		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

		// Only rows with a parent dealer get chain text. The page's list is swapped for the
		// processed list, in the same order.
		List<ShopView> temp = new ArrayList<ShopView>();
		for (ShopView shopView : (List<ShopView>) page.getList()) {
			if (StringUtils.isNotEmpty(shopView.getParentDealerId())) {
				shopView.setParStrAssign(loadPartnerStrAssign(shopView.getParentDealerId()));
			}
			temp.add(shopView);
		}
		page.setList(temp);
		return page;
	}

	/**
	 * Returns the chain of ancestor names for a partner, or null when the id is empty.
	 */
	private String loadPartnerStrAssign(String partnertId) {
		if (StringUtils.isEmpty(partnertId)) {
			return null;
		}

		// start with connect by prior 递归查询

		String sql = " select level, capv.Name from CX_AWK_PARTNERLIST_VIEW capv "
				+ " where capv.Row_Id <> ? start with capv.Row_Id = ? connect by prior capv.ParPartnerId = capv.Row_Id "
				+ "order by level desc";
		// An Oracle hierarchical query walks up through ParPartnerId from the given partner. It
		// excludes the starting row and sorts by level descending, so the most distant ancestor
		// comes first.
		List<Object[]> list = baseDao.findBySql(sql, new Object[] { partnertId, partnertId });
		Partner partner = (Partner) baseDao.get(Partner.class, partnertId);
		List<Partner> paList = new ArrayList<Partner>();
		for (Object[] obj : list) {
			Partner p = new Partner();
			p.setName((String) obj[1]);
			paList.add(p);
		}
		StringBuffer sb = new StringBuffer();
		// Even positions append the bare name and odd positions append "--->" plus the name.
		// Ancestors A, B, C give "A--->BC", and the partner's own name then adds "--->P".
		for (int i = 0; i < paList.size(); i++) {
			sb.append(i % 2 == 0 ? paList.get(i).getName() : "--->" + paList.get(i).getName());
		}
		// With no ancestors, the result is just the partner's own name. One ancestor A gives
		// "A--->P".
		sb.append((StringUtils.isEmpty(sb.toString()) ? partner.getName() : "--->" + partner.getName()));
		return sb.toString();
	}

	public ShopView getShopView(String siebelShopId) {

		ShopView shopView = (ShopView) baseDao.get(ShopView.class, siebelShopId);

		String hql = "from  ShopViewContats where shopId=? and isContact='Y'";
		String hql_1 = "  from ShopViewAddress  where shopId=?";
		String hql_2 = " from  ShopAccountView where partnerid=? and orgId=? ";
		// The account view is looked up with partnerid bound to the shop's id and orgId bound to
		// its parent dealer id. Addresses are loaded through the account's id, and only when a
		// match exists.
		ShopAccountView sav = (ShopAccountView) baseDao.findFirstEntity(hql_2, new Object[] { shopView.getId(),shopView.getParentDealerId()},
				ShopAccountView.class);
		if (sav != null) {
			String shopId = sav.getId();
			shopView.setAddresses(baseDao.findEntity(hql_1, new Object[] { shopId }, ShopViewAddress.class));
		}
		// Only contacts flagged isContact='Y' are attached, looked up by the view id passed in.
		shopView.setContacts(baseDao.findEntity(hql, new Object[] { siebelShopId }, ShopViewContats.class));
		shopView.setParStrAssign(loadPartnerStrAssign(shopView.getParentDealerId()));

		return shopView;
	}

	/**
	 * Lists every Shop application row tied to one siebelShopId, newest first. The optional
	 * filters match the other searches.
	 */
	public Page findShopRecords(ShopCondition condition, String siebelId, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from Shop where siebelShopId=?");
		args.add(siebelId);
		// 1.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			HQL.append(" and shopName like ?");
			args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
		}
		// 2.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			HQL.append(" and shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 3.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			HQL.append(" and bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 4.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 5.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			HQL.append(" and shopType=? ");
			args.add(condition.getShopType());
		}
		// 6.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			HQL.append(" and provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 7.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			HQL.append(" and cityId=? ");
			args.add(condition.getCityId());
		}
		// 8.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			HQL.append(" and countyId=? ");
			args.add(condition.getCountyId());
		}
		HQL.append(" order by createDt desc ,lastUpdateDt desc ");

		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * Returns all contacts whose partnerOrgId equals the id.
	 */
	public List<Contact> getSalesMan(String id) {
		String hql = " from  Contact where partnerOrgId= ?";

		return baseDao.findEntity(hql, new Object[] { id }, Contact.class);
	}

	/**
	 * An unknown id yields an empty string instead of null.
	 */
	public String getSalesManName(String salseManId) {
		Contact contact = (Contact) baseDao.get(Contact.class, salseManId);
		if (contact != null) {
			return contact.getFullname();
		}
		return "";
	}

	/**
	 * Unlike the other searches, the shop number is matched exactly here and the name is not
	 * trimmed.
	 */
	public Page getShops(ShopCondition  con, int pageno) {
		
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from ShopView s where 1=1 and orgId=? ");
		args.add(organizationId);
		//1.上级经销商
		if(StringUtils.isNotEmpty(con.getParentDealerId())){
			HQL.append("and s.parentDealerId = ?");
			args.add(con.getParentDealerId());
		}
		// 2.门店类型
		if(StringUtils.isNotEmpty(con.getShopType())) {
			HQL.append("and s.shopType = ?");
			args.add(con.getShopType());
		}
		// 3.门店名称
		if(StringUtils.isNotEmpty(con.getName())) {
			HQL.append("and s.shopName like ?");
			args.add(new StringBuilder("%").append(con.getName()).append("%").toString());
		}
		// 4. 门店编号
		if(StringUtils.isNotEmpty(con.getShopNumber())) {
			HQL.append("and s.shopNumber = ?");
			args.add(con.getShopNumber());
		}
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

	}

	/**
	 * Finds the first view under one dealer with the given shop number in this organization. It
	 * returns null when there is none.
	 */
	public ShopView getCodeByShop(String code, String supplierId) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from ShopView where parentDealerId=? and shopNumber = ? and orgId=? ");
		args.add(supplierId);
		args.add(code);
		args.add(organizationId);
		return (ShopView) baseDao.findFirstEntity(HQL.toString(), args.toArray(), ShopView.class);
	}
	
	/**
	 * The result is inverted: true means no shop with this number exists under the dealer.
	 */
	public boolean isShop(String code,String supplierId){
		if(StringUtils.isNotNull(getCodeByShop(code,supplierId))) {
			return false;
		}else { 
		return true;
		}
	}
	
	/**
	 * Counts draft add applications belonging to the current partner. The count is read through
	 * findFirstEntity as a Long.
	 */
	public Long getDraftShopList(Employee me){
		
		StringBuilder hql = new StringBuilder();
		
		hql.append(" select Count(s) from Shop s where s.applyType=? and s.approveState=? and s.parentDealerId =?");
		List<Object> args = new ArrayList<Object>();
		args.add(ShopEnum.ApplyType.add.getValue());
		args.add(ShopEnum.ApproveState.draft.getValue());
		args.add(me.getCurrentPartner().getId());
		Long count = (Long)baseDao.findFirstEntity(hql.toString(), args.toArray(), Long.class);
		return count;
		
	}
	
	/**
	 * Counts add or edit applications under the current partner that are waiting for audit.
	 */
	public Long getAuditShopCount(Employee me){
		
		StringBuilder hql = new StringBuilder();
		
		hql.append(" select Count(s) from Shop s where s.applyType in ( ?,? )"
				+ " and s.approveState=? and s.parentDealerId =?");
		List<Object> args = new ArrayList<Object>();
		args.add(ShopEnum.ApplyType.add.getValue());
		args.add(ShopEnum.ApplyType.edit.getValue());
		args.add(ShopEnum.ApproveState.audit.getValue());
		args.add(me.getCurrentPartner().getId());
		Long count = (Long)baseDao.findFirstEntity(hql.toString(), args.toArray(), Long.class);
		return count;
		
	}
	
	/**
	 * Returns false for every input.
	 */
	public boolean isUpdateMeanwhile(String siebelId) {
		return false;
	}
	
	public String getShopNo() {
		// CURRVAL returns the sequence's current value for this database session. Oracle accepts
		// it only after NEXTVAL has been called in the same session.
		String sql = " select cx_shop_no_seq.CURRVAL from dual ";
		List<Object[]> obj = baseDao.findBySql(sql);
		System.out.println("obj====" + obj.get(0));
		return String.valueOf(obj.get(0));
	}
	
	
	//门店名称判断是否重复
		public boolean validateShopName(Employee me, String shopId, String shopName) {
			StringBuffer hql = new StringBuffer();
			hql.append(" from Shop where parentDealerId=? and shopName= ? ");
			List<Object> args = new ArrayList<Object>();
			args.add(me.getCurrentPartner().getId());
			args.add(shopName);
			if (StringUtils.isNotEmpty(shopId)) {
				hql.append(" and  id <> ? ");
				args.add(shopId);
			}
			List<Shop> shopList = baseDao.findEntity(hql.toString(), args.toArray(), Shop.class);
			if (shopList.size() == 0) {
				return true;
			}
			return false;
		}

//外围客户id判断是否重复
	public boolean validateCilentNo(Employee me, String outClientNo) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isEmpty(org.springframework.util.StringUtils.trimAllWhitespace(outClientNo))){
			return true;
		}
		hql.append(" from ShopView where  outerClientNo=? and orgId=?");
		args.add(outClientNo);
		args.add(organizationId);
		List<ShopView> list = baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
		if (list.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null without querying when salseManId is empty. Otherwise the contact must belong to
	 * the given partner.
	 */
	public PartnerContact getCurentSaleMan(String partnerId, String salseManId) {

		if (StringUtils.isNotEmpty(salseManId)) {
			String hql = " from PartnerContact where partnerId=? and id=? ";
			return (PartnerContact) baseDao.findFirstEntity(hql, new Object[] { partnerId, salseManId },
					PartnerContact.class);
		}
		return null;
	
	}

	/**
	 * Returns true when no other view under the dealer and organization, excluding id, has this
	 * exact name.
	 */
	public boolean validateSiebleShopName(String parentPartnerId, String id, String shopName) {
		String hql = " from ShopView where parentDealerId=? and id<> ? and shopName =? and orgId=? ";
		List<ShopView> shopViewList = baseDao.findEntity(hql, new Object[] { parentPartnerId, id, shopName,organizationId },
				ShopView.class);
		if (shopViewList.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 绑定快捷工作台 联系人-商铺 查询
	 * 
	 * @param condition
	 * @return
	 */
	public Page getSelectShop(ShopCondition condition,int pageno){

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// 查询该用户没有绑定上的门店信息
		hql.append(" select c from ShopView c where 1=1 and orgId=? ");
		hql.append(" and c.id not in(select s.shopId from ContactShop s where s.userId = ? ) ");
		// 1.属于用户所在的组织
		args.add(organizationId);
		//2. 不在关联关系表中
		args.add(condition.getUserId());
		// 4.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			//去掉中文逗号
			condition.setName(condition.getName().replaceAll("，", ","));
			// Full-width commas have already been turned into ASCII commas, so "A，B,C" splits into
			// three groups. The first opens "and ((", the middle one adds " or (...)", and the
			// last closes the outer bracket. Each term is trimmed, stripped of newlines, and bound
			// twice as %term% for a case-insensitive match on number or name.
			if(condition.getName().indexOf(",")!= -1 && condition.getName().split(",").length>1){
				String[] nos = condition.getName().split(",");
				for(int i=0;i<nos.length;i++){
					String no = nos[i];
					//过滤空行
					no = no.trim().replaceAll("\n", "");
					if(i==0){
						hql.append(" and ((upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}else if(i==(nos.length-1)){
						hql.append(" or (upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?)))");
					}else{
						hql.append(" or (upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}
					args.add("%" + no + "%");
					args.add("%" + no + "%");
				}
			}else{
				// A single term, including "A," whose split has length 1, uses a case-sensitive
				// match on the trimmed text. "A," is therefore searched as "%A,%".
				hql.append("and (c.shopName like ? or c.shopNumber like ?) ");
				args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
				args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
			}
		}
		// 5.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 6.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 7.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 8.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		// 9.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 10.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		// 11.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}

		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());
		
		hql.append(" order by shopNumber ");
		// The page size comes from condition.getRowsize() rather than the default, so the caller
		// must set it.
		Page page = baseDao.search(hql.toString(), args.toArray(), condition.getRowsize().intValue(), pageno);
		return page;
	
	}
	
	
	/**
	 * 绑定快捷工作台 岗位-商铺 查询
	 * @param condition
	 * @return
	 */
	public Page getPostShop(ShopCondition condition,int pageno){
		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// 查询该岗位没有绑定上的门店信息
		hql.append(" select c from ShopView c where 1=1 and orgId=? ");
		hql.append(" and c.id not in(select s.shopId from PostShop s where s.postId = ? ) ");
		// 1.属于用户所在的组织
		args.add(organizationId);
		//2. 不在关联关系表中
		args.add(condition.getUserId());
		// 4.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			//去掉中文逗号
			condition.setName(condition.getName().replaceAll("，", ","));
			if(condition.getName().indexOf(",")!= -1 && condition.getName().split(",").length>1){
				String[] nos = condition.getName().split(",");
				for(int i=0;i<nos.length;i++){
					String no = nos[i];
					//过滤空行
					no = no.trim().replaceAll("\n", "");
					if(i==0){
						hql.append(" and ((upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}else if(i==(nos.length-1)){
						hql.append(" or (upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?)))");
					}else{
						hql.append(" or (upper(c.shopNumber) like upper(?) or upper(c.shopName) like upper(?))");
					}
					args.add("%" + no + "%");
					args.add("%" + no + "%");
				}
			}else{
				hql.append("and (c.shopName like ? or c.shopNumber like ?) ");
				args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
				args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
			}
		}
		// 5.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 6.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 7.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 8.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		// 9.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 10.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		// 11.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}
		
		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());
		
		hql.append(" order by shopNumber ");
		Page page = baseDao.search(hql.toString(), args.toArray(), condition.getRowsize().intValue(), pageno);
		return page;
	}
	
	/**
	 * 新增门店批量加入：逐个生成门店编号后写入siebel
	 * 
	 * @param list
	 * @param me
	 * @return
	 */
	public String saveBatchShop(List<Shop> list, Employee me) {

		ShopSiebelService ss = new ShopSiebelService();
		for (Shop s : list) {
			// Each shop receives a new number from saveBalanceShopNo before the whole list is
			// sent. The returned message from addShopToSiebel2 is passed back unchanged.
			s.setShopNumber(orderNoService.saveBalanceShopNo("200001", true));
		}
		String msg = ss.addShopToSiebel2(list, "insert", me);
		return msg;
	}
	/**
	 * 批量门店信息加入siebel
	 * @param list
	 * @param me 
	 * @return
	 */
	public String shopToSiebel(List<Shop> list, Employee me) {
		// Sends the list as given, without assigning numbers, and returns the message from
		// addShopToSiebel3.
		ShopSiebelService ss = new ShopSiebelService();
		String msg = ss.addShopToSiebel3(list, "insert", me);
		return msg;
		
	}
	
	
	
// 二验 ：门店名称和地址同时唯一
	public boolean validateShopViewName(Employee me, String shopName,String address) {
		
		StringBuffer hql = new StringBuffer();
		hql.append(" from ShopView where parentDealerId=? and shopName= ? and orgId=? ");
		List<Object> args = new ArrayList<Object>();
		args.add(me.getCurrentPartner().getId());
		args.add(shopName);
		args.add(organizationId);
		if (StringUtils.isNotEmpty(address)) {
			hql.append(" and addressDetails = ? ");
			args.add(address);
		}
		List<Shop> shopList = baseDao.findEntity(hql.toString(), args.toArray(), Shop.class);
		if (shopList.size() == 0) {
			return true;
		}
		return false;
	}

	// 三验:相同一个上级经销商下门店名称不允许重复
		public String validateShopUnique(String partnerName, String shopName,String address) {
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			
			if (StringUtils.isEmpty(partnerName) || StringUtils.isEmpty(shopName)) {
				return "上级经销商或门店名称为空。";
			}

			hql.append(" from ShopView s where s.parPartnerName=? and s.shopName=? and orgId=? ");
			args.add(partnerName);
			args.add(shopName);
			args.add(organizationId);
			
			if (StringUtils.isNotEmpty(address)) {
				hql.append(" and s.addressDetails = ? ");
				args.add(address);
			}

			List<ShopView> list = baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
			
			if (list.size() > 0) {
				return "该门店已经存在。";
			}
			
			return null;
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
	 * 绑定实销门店
	 * @param objs
	 * @param usr
	 * @return
	 */
	public List<AdjustStockUtil> update(List<List<Object>> objs, Employee usr) {
		List<AdjustStockUtil> msgList = new ArrayList<AdjustStockUtil>();
		Map<String,String> shopListMap = new HashMap<String,String>();
		Map<String,String> partnerContactsMap = new HashMap<String,String>();
		List<ContactShop> list = new ArrayList<ContactShop>();
		ContactShop t = null ;
		PartnerContact partnerContact =  null;
		
        int line = 1; // 标记行数
		for (List<Object> item : objs) {
			line++;
			// 获取门店信息
			String shopNumber = (String) item.get(0);

			if (StringUtils.isEmpty(shopNumber)) {
				msgList.add(new AdjustStockUtil("第" + line + "行，门店编号不能为空。"));
			} else {
				ShopView shopView = (ShopView) baseDao.findFirstEntity("from ShopView where shopNumber = ? and orgId=? ",
						new Object[] { shopNumber,organizationId }, ShopView.class);
				if (shopView == null) {
					msgList.add(new AdjustStockUtil("第" + line + "行，门店编号不正确。"));
				}else {
					// The map spans all rows and is keyed by shop number. Later rows look up their
					// shop id by their own input number.
					shopListMap.put(shopView.getShopNumber(), shopView.getId());
				}
				
			}
			// A fresh set per row keeps a staff number named in two columns of the same row from
			// creating two links.
			Set<String> set = new HashSet<String>();
			// Staff cells are checked only when the row has a shop number. The casts assume each
			// cell is a String.
			if(StringUtils.isNotEmpty(shopNumber)){
				
			String dqjl = (String) item.get(2);
			if (StringUtils.isNotEmpty(dqjl)) {
				partnerContact = (PartnerContact) baseDao.findFirstEntity(
						"from PartnerContact where no = ? ", new Object[] { dqjl }, PartnerContact.class);
				if (partnerContact == null) {
					msgList.add(new AdjustStockUtil("第" + line + "行，大区经理不正确。"));
				}else {
					set.add(dqjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			String qyjl = (String) item.get(3);
			if (StringUtils.isNotEmpty(qyjl)) {
				partnerContact = (PartnerContact) baseDao.findFirstEntity(
						"from PartnerContact where no = ? ", new Object[] { qyjl }, PartnerContact.class);
				if (partnerContact == null) {
					msgList.add(new AdjustStockUtil("第" + line + "行，区域经理不正确。"));
				}else {
					set.add(qyjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			String csjl = (String) item.get(4);
			if (StringUtils.isNotEmpty(csjl)) {
				partnerContact = (PartnerContact) baseDao.findFirstEntity(
						"from PartnerContact where no = ? ", new Object[] { csjl }, PartnerContact.class);
				if (partnerContact == null) {
					msgList.add(new AdjustStockUtil("第" + line + "行，城市经理不正确。"));
				}
				else {
					set.add(csjl);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			String scdb = (String) item.get(5);
			if (StringUtils.isNotEmpty(scdb)) {
				partnerContact = (PartnerContact) baseDao.findFirstEntity(
						"from PartnerContact where no = ? ", new Object[] { scdb }, PartnerContact.class);
				if (partnerContact == null) {
					msgList.add(new AdjustStockUtil("第" + line + "行，市场代表不正确。"));
				}else {
					set.add(scdb);
					partnerContactsMap.put(partnerContact.getNo(), partnerContact.getId());
				}
			}
			
			//保存数据
				for(String name : set) {
					
					ContactShop  contactShop = (ContactShop) baseDao.findFirstEntity("from ContactShop where userId = ? "
								+ "and shopId = ? ", new Object[] { partnerContactsMap.get(name),shopListMap.get(shopNumber) }, ContactShop.class);
					// A link is queued only when it does not already exist in ContactShop and both
					// ids are known. An invalid shop number leaves the shop id missing, so that
					// row's staff produce no link.
					if(contactShop == null && StringUtils.isNotEmpty(partnerContactsMap.get(name)) && shopListMap.get(shopNumber)
							!=null  && StringUtils.isNotEmpty(shopListMap.get(shopNumber))) {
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
		// Any error message aborts the whole import before the save, so a partly valid sheet
		// writes nothing.
		if (msgList.size() > 0) {
			return msgList;
		}
			baseDao.save(list);
			return msgList;
	}
	
	
	
	/**
	 * 销售服务平台的商铺报表查询
	 * @param condition
	 * @param ep
	 * @param pageno
	 * @return 分页页面
	 */
	public Page findShopReport(ShopReportCondition condition, Contact ep, int pageno) {
		
		String shopNo = "";
		// Users other than "Order Manager" are limited to shops bound to them. Their shop numbers
		// become a quoted list such as 'S1','S2', with the trailing comma cut later. With no bound
		// shops the list stays empty and no shop restriction is added.
		if(!"Order Manager".equals(ep.getRoletype())){
			String hql = "select s from ContactShop c,ShopView s where c.shopId = s.id and c.userId = ? and s.orgId=? ";
			List<ShopView> shopList = baseDao.findEntity(hql, new Object[] { ep.getId(),organizationId }, ShopView.class);
			for(ShopView shopView : shopList){
				shopNo += "'"+shopView.getShopNumber() +"',";
			}
		}
		
		List<Object> args = new ArrayList<Object>();
		
		StringBuffer sb = new StringBuffer();
		
		// The inner part unions three aggregates per store and clerk over the date range: points,
		// distinct members with rtype 1, and distinct members with rtype 2. These are summed,
		// joined to store hierarchy data and clerk contacts, and the duty code is turned into a
		// label.
		sb.append(" select * from (SELECT b.bh_one_level_accountname as dealerName, b.bh_one_level_channelname as bigAreaName,  ");
		sb.append(" b.bh_two_level_channelname as areaName, b. bh_three_level_channelname as orgName,b.bh_no as shopNo, ");
		sb.append("  b.bh_name as shopName,b.bh_storeid as id, c.last_name AS personName, c.CELL_PH_NUM AS mobile, ");
		sb.append(" (case when CON_CD = 'Chain Manager' then  '连锁管理者'  when CON_CD = 'City Manager' then  '城市经理'");
		sb.append(" when CON_CD = 'Consumer' then '消费者'  when CON_CD = 'DataManager' then  '数据管理人员'");
		sb.append(" when CON_CD = 'Distict Manager' then '大区经理'  when CON_CD = 'Order Manager' then  '订单专员' ");
		sb.append(" when CON_CD = 'Purchase Manager' then   '采购经理'  when CON_CD = 'Region Manager' then  '区域经理' ");
		sb.append(" when CON_CD = 'Sales Clerk' then   '店员'  when CON_CD = 'Sales Promoter' then  '促销员' ");
		sb.append(" when CON_CD = 'Store Manager' then  '店长'   when CON_CD = 'SysAdmin' then 'SysAdmin'   else  ''  end)  ");

		sb.append("as duty,");
		sb.append("  b.bh_supper_storeno as multipleNo,  b.bh_supper_storename as multipleName, ");
		sb.append("  SUM(MEMACCRUEPOINTS) AS newMemAccruePoints, SUM(MEMNUM) as memAmount, SUM(NEWMEMNUM) as newMemAmount ");
		sb.append(" FROM ");
		sb.append(" ( ");
		sb.append(" SELECT BH_STOREID,  BH_STORE_CLERKID,  SUM(MEMACCRUEPOINTS) AS MEMACCRUEPOINTS,  0 AS MEMNUM, 0 AS NEWMEMNUM ");
		sb.append(" FROM CX_AWK_STORE_MEMBER_POINTS  WHERE CREATEDON BETWEEN to_date(?,'yyyyMMdd') "
				+ "AND to_date(?,'yyyyMMdd')");
		// Each of the three date ranges binds the start and then the end as yyyyMMdd strings, six
		// values in all before the outer filters.
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append(" GROUP BY BH_STOREID, BH_STORE_CLERKID ");
		sb.append(" union all ");
		sb.append(" SELECT BH_STOREID,  BH_STORE_CLERKID, 0 AS MEMACCRUEPOINTS,  count(distinct bh_contactid) AS MEMNUM,   0 AS NEWMEMNUM ");
		sb.append(" FROM CX_AWK_STORE_MEMBER_detail  WHERE rtype = 1 and CREATEDON BETWEEN to_date(? , 'yyyyMMdd') ");
		sb.append("AND  to_date(? , 'yyyyMMdd') ");
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append(" GROUP BY BH_STOREID, BH_STORE_CLERKID");
		sb.append(" union all ");
		sb.append(" SELECT BH_STOREID,  BH_STORE_CLERKID,   0 AS MEMACCRUEPOINTS,   0 AS MEMNUM,   count(distinct bh_contactid) AS NEWMEMNUM");
		sb.append(" FROM CX_AWK_STORE_MEMBER_detail  WHERE rtype = 2 and CREATEDON BETWEEN to_date(? , 'yyyyMMdd') ");
		sb.append("AND  to_date(? , 'yyyyMMdd') ");
		args.add(condition.getcDate());
		args.add(condition.geteDate());
		sb.append(" GROUP BY BH_STOREID, BH_STORE_CLERKID ");
		sb.append(" ) A ");
		sb.append(" LEFT OUTER JOIN ");
		sb.append(" ( SELECT ");
		sb.append(" (case  when NVL(CCSN, '9999') IN ('TCBJ', '9999') THEN (CASE  WHEN NVL(BCSN, '9999') IN ('TCBJ', '9999') THEN ANAME  ELSE  BNAME  END)   ELSE  CNAME  END) ");
		sb.append("AS bh_one_level_accountname, ");
		sb.append(" (CASE WHEN e.REGION_NAME = '佰健营养中心' THEN  '佰健'  WHEN e.REGION_NAME = '安徽区' THEN 'TBC'   ELSE  e.REGION_NAME  END)");
		sb.append("as bh_one_level_channelname, ");
		sb.append(" (CASE WHEN d.REGION_NAME = '营养中心' THEN   '佰健'  WHEN d.REGION_NAME = '湖北一区' THEN   '湖北1区'   WHEN d.REGION_NAME = '湖北二区' ");
		sb.append(" THEN  '湖北2区'   WHEN d.REGION_NAME = '四川一区' THEN  '四川1区'  WHEN d.REGION_NAME = '四川二区' THEN  '四川2区'   ELSE   d.REGION_NAME    END)");
		sb.append("As bh_two_level_channelname,");
		sb.append(" city as bh_three_level_channelname,  csn as bh_no,   name as bh_name,   c.row_id as bh_storeid,  smname as bh_manager, ");
		sb.append(" smphone as bh_manager_telephone, position as bh_manager_position,  c.acsn as bh_supper_storeno,  c.aname as bh_supper_storename ");
		sb.append(" FROM cx_awk_rptpartner_forgw c  left outer JOIN S_ORG_PRTNR b   on c.row_id = b.par_ROW_ID  ");
		sb.append(" left outer join CX_REGION_MAIN e on b.X_DISTRICT_ID = e.ROW_ID ");
		sb.append(" left outer join CX_REGION_MAIN d  on b.X_REGION_ID = d.ROW_ID  ");
		sb.append(" ) B ");
		sb.append(" on A.BH_STOREID = B.bh_storeid ");
		
		sb.append(" left outer join S_CONTACT c  on a.BH_STORE_CLERKID = c.ROW_iD" );
		sb.append(" GROUP BY b.bh_one_level_accountname,   b.bh_one_level_channelname, b.bh_two_level_channelname, ");
		sb.append(" b. bh_three_level_channelname, a.BH_STORE_CLERKID,b.bh_no,   b.bh_name,   b.bh_storeid, ");
		sb.append(" c.last_name,   c.CELL_PH_NUM,  c.CON_CD,   b.bh_supper_storeno,   b.bh_supper_storename");
		sb.append(") t1 where 1=1 ");

		if(!StringUtils.isEmpty(shopNo)){
			shopNo = shopNo.substring(0,shopNo.length()-1);
			sb.append(" and t1.shopNo in ("+ shopNo +") ");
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
		List<Object> agss = new ArrayList<Object>();
		
		Page page = baseDao.searchBySql(sb.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno, null);
		
		
		List<ShopReportCondition> listReport = new ArrayList<ShopReportCondition>();
		List<Object[]> listObj = (List<Object[]>) page.getList();
		// Indexes 0 to 14 follow the column order of the outer select. Null cells become empty
		// strings through checkEmp.
		for (Object[] objects : listObj) {
			ShopReportCondition report = new ShopReportCondition();
			report.setDealerName(this.checkEmp(objects[0]));
			report.setBigAreaName(this.checkEmp(objects[1]));
			report.setAreaName(this.checkEmp(objects[2]));
			report.setOrgName(this.checkEmp(objects[3]));
			report.setShopNo(this.checkEmp(objects[4]));
			report.setShopName(this.checkEmp(objects[5]));
			report.setId(this.checkEmp(objects[6]));
			report.setPersonName(this.checkEmp(objects[7]));
			report.setMobile(this.checkEmp(objects[8]));
			report.setDuty(this.checkEmp(objects[9]));
			report.setMultipleNo(this.checkEmp(objects[10]));
			report.setMultipleName(this.checkEmp(objects[11]));

			report.setIntegral(this.checkEmp(objects[12]));
			report.setCustomerMun(this.checkEmp(objects[13]));
			report.setCustomerMunNew(this.checkEmp(objects[14]));
			listReport.add(report);
		}

		page.setList(listReport);
		return page;
	}	
	
	
	/**
	 * Converts null to an empty string and anything else to its toString().
	 */
	public String checkEmp(Object obj){
		if(obj != null){
			return obj.toString();
		}
		return "";
	}
	
	/**
	 * Pairs keys with values by position. Keys past the array's end map to null, and extra values
	 * are ignored, so keys a, b, c with array [1] give a=1, b=null, c=null.
	 */
	private Map<String,Object> convertArrayToMap(String[] keys,Object[] array){
		Map<String,Object> map = new HashMap<String,Object>();
		for(int i=0;i<keys.length;i++){
			String key = keys[i];
			Object value = null;
			if(array.length > i){
				value = array[i];
			}
			map.put(key, value);
		}
		return map;
	}
	
	
	/**
	 * 导出人店关系excel
	 * @param list
	 * @param path
	 * @param emp
	 * @param response
	 * @return
	 */
	public boolean excels(List<PersonShopCondition> list,String path,Employee emp, HttpServletResponse response) {

		// The file and sheet are named from the partner number, a label and today's yyyyMMdd date.
		String name = emp.getCurrentPartner().getNo() + "-人店关系表-" + DateUtils.getCurrentDate("yyyyMMdd") +".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
				String[] names = {"姓名","工号","手机号码","门店名称","门店编号","门店地址","上级经销商"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// Data rows start at index 1 under the header row. Each cell goes through checkEmp, so
		// null fields become empty text.
		for(int i=0;i<list.size();i++){
			row = sheet.createRow(i+1);
			PersonShopCondition con = list.get(i);
			row.createCell(0).setCellValue(this.checkEmp(con.getFullName()));
			row.createCell(1).setCellValue(this.checkEmp(con.getEmpNo()));
			row.createCell(2).setCellValue(this.checkEmp(con.getPhoneNumber()));
			row.createCell(3).setCellValue(this.checkEmp(con.getName()));
			row.createCell(4).setCellValue(this.checkEmp(con.getCsn()));
			row.createCell(5).setCellValue(this.checkEmp(con.getFullAddress()));
			row.createCell(6).setCellValue(this.checkEmp(con.getParPartnerName()));
		}
				// The workbook is written to path plus a backslash and the name, then sent through
				// ExcelUtil.download. Errors are only printed, and true is returned in every case.
				try {
					FileOutputStream fout = new FileOutputStream(path +"\\"+name);
			wb.write(fout);
			fout.close();
					ExcelUtil.download(path +"\\"+name, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
		return true;
			}
	
	/**
	 * Returns a 26-column projection using the same visibility rules as findShopViews. The column
	 * order fixes the array indexes that excel reads: 0 shop number through 25 end date.
	 */
	public List<ShopCondition> Shop(ShopCondition condition,Employee me) throws ParseException{
		StringBuffer hql = new StringBuffer();
		String regions = personnelService.getFRegionsByUserId(me.getId());
		List<Object> args = new ArrayList<Object>();

		hql.append(" select c.shopNumber,c.shopName,c.bigAreaId,c.areaId,c.provinceId,c.cityId,c.countyId,c.parPartnerName,c.shopType,"
				+ "c.shopTotalArea,c.shopBrandArea,c.salseManId,c.shopTel,c.addressDetails,c.shopClassify,c.promotionMode,c.isMenberShop,"
				+ "c.promotionNumber,c.shoppeNumber,c.latitude,c.longitude,c.terminalLevel,c.outerClientNo,c.isReceiveAllot,c.startDate,c.endDate "
				+ " from ShopView c where  ");
		hql.append("  c.orgId=?  ");
		args.add(organizationId);
		// 角色判断，如果是员工登录，只能查询自己相关的门店
		if (me.getCurrentPartner().isOrg()) {
			hql.append(" and ( c.salseManId=?  ");
			args.add(me.getId());
			// 1.判断登录的用户是什么角色，。如果是区域经理 城市经理
			hql.append(" or ( ");
			// 2.城市经理和区域经理根据负责的地区判定
			hql.append(" c.areaId in ( ");
			hql.append(regions);
			hql.append(")");
			hql.append(") )");
		} else {
			// 3.如果登录账号是分销商，则分销商下所有的门店都可以查看
			hql.append(" and c.parentDealerId=? ");
			args.add(me.getCurrentPartner().getId());
		}
		// 4.门店名称
		if (StringUtils.isNotEmpty(condition.getName())) {
			hql.append(" and c.shopName like ?");
			args.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
		}
		// 5.门店编码
		if (StringUtils.isNotEmpty(condition.getShopNumber())) {
			hql.append(" and c.shopNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getShopNumber()).append("%").toString());
		}
		// 6.大区
		if (StringUtils.isNotEmpty(condition.getBigAreaId())) {
			hql.append(" and c.bigAreaId=?");
			args.add(condition.getBigAreaId());
		}
		// 7.区域
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			hql.append(" and c.areaId= ? ");
			args.add(condition.getAreaId());
		}
		// 8.门店类型
		if (StringUtils.isNotEmpty(condition.getShopType())) {
			hql.append(" and c.shopType=? ");
			args.add(condition.getShopType());
		}
		// 9.省份
		if (StringUtils.isNotEmpty(condition.getProvinceId())) {
			hql.append(" and c.provinceId=? ");
			args.add(condition.getProvinceId());
		}
		// 10.城市
		if (StringUtils.isNotEmpty(condition.getCityId())) {
			hql.append(" and c.cityId=? ");
			args.add(condition.getCityId());
		}
		// 11.县
		if (StringUtils.isNotEmpty(condition.getCountyId())) {
			hql.append(" and c.countyId=? ");
			args.add(condition.getCountyId());
		}

		hql.append(" and ( c.endDate >= ? or c.endDate is null ) ");
		args.add(DateUtils.getStartTime());

		hql.append(" order by c.createDt desc ,c.lastUpdateDt desc ");
		
		// Each element is a row of projected values. The excel method casts every element to
		// Object[].
		List<ShopCondition> listPerson = baseDao.findEntity(hql.toString(), args.toArray(),ShopCondition.class);
		

		return listPerson;
	}
	
	/**
	 * 导出门店查询excel
	 * @param list
	 * @param path
	 * @param emp
	 * @param response
	 * @return
	 */
	public boolean excel(List<ShopCondition> list,String path,Employee emp, HttpServletResponse response) {

		String name = emp.getCurrentPartner().getNo() + "-门店查询表-" + DateUtils.getCurrentDate("yyyyMMdd") +".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
				String[] names = {"门店编号","门店名称","大区","区域","省","市","县","上级经销商","门店类型","门店总面积(m²)","门店品牌面积(m²)","业务员","联系电话","详细地址","门店分类","促销模式","是否会员店","促销人员数","专柜个数","纬度","经度",
						"终端等级","外围客户编号","调拨单是否接收库存","开始时间","结束时间"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// One condition object is reused for all rows. A null code leaves the previous row's value
		// in it, but the matching cell is written only when that row's own value is non-null, so
		// old values never reach the sheet.
		ShopCondition con = new ShopCondition();
		if(list != null){
		for(int i=0;i<list.size();i++){
			row = sheet.createRow(i+1);
			Object obj = list.get(i);
			Object[] arr = (Object[])obj;
			
			if(arr[8] != null && arr[8].toString() != ""){
				con.setShopType(arr[8].toString());
			}
			if(arr[2] != null && arr[2].toString() != ""){
				con.setBigAreaId(arr[2].toString());
			}
			if(arr[3] != null && arr[3].toString() != ""){
				con.setAreaId(arr[3].toString());
			}
			if(arr[4] != null && arr[4].toString() != ""){
				con.setProvinceId(arr[4].toString());
			}
			if(arr[5] != null && arr[5].toString() != ""){
				con.setCityId(arr[5].toString());
			}
			if(arr[6] != null && arr[6].toString() != ""){
				con.setCountyId(arr[6].toString());
			}
			if(arr[11] != null && arr[11].toString() != ""){
				con.setSalseManId(arr[11].toString());
			}
			if(arr[14] != null && arr[14].toString() != ""){
				con.setShopClassify(arr[14].toString());
			}
			if(arr[15] != null && arr[15].toString() != ""){
				con.setPromotionMode(arr[15].toString());
			}
			if(arr[16] != null && arr[16].toString() != ""){
				con.setIsMenberShop(arr[16].toString());
			}
			if(arr[21] != null && arr[21].toString() != ""){
				con.setTerminalLevel(arr[21].toString());
			}
			if(arr[23] != null && arr[23].toString() != ""){
				con.setIsReceiveAllot(arr[23].toString());
			}
			
			if(arr[24] != null && arr[24].toString() != ""){
				// Indexes 24 and 25 must hold Date values because they are cast directly.
				con.setStartDate((Date)arr[24]);
			}
			if(arr[25] != null && arr[25].toString() != ""){
				con.setEndDate((Date)arr[25]);
			}
			
			// Code columns are written from the condition's name getters instead of the raw codes.
			// The other columns use checkEmp on the projected values.
			row.createCell(0).setCellValue(this.checkEmp(arr[0]));
			row.createCell(1).setCellValue(this.checkEmp(arr[1]));
			if(arr[2] != null && arr[2].toString() != ""){
		row.createCell(2).setCellValue(con.getBigAreaName());
			}
			if(arr[3] != null && arr[3].toString() != ""){
				row.createCell(3).setCellValue(con.getAreaName());
					}
			if(arr[4] != null && arr[4].toString() != ""){
				row.createCell(4).setCellValue(con.getProvinceName());
					}
			if(arr[5] != null && arr[5].toString() != ""){
				row.createCell(5).setCellValue(con.getCityName());
					}
			if(arr[6] != null && arr[6].toString() != ""){
				row.createCell(6).setCellValue(con.getCountyName());
					}
			row.createCell(7).setCellValue(this.checkEmp(arr[7]));
			if(arr[8] != null && arr[8].toString() != ""){
				row.createCell(8).setCellValue(this.checkEmp(con.getShopTypeName()));
					}
			if(arr[9] != null && arr[9].toString() != ""){
				row.createCell(9).setCellValue(this.checkEmp(arr[9]));
					}
			if(arr[10] != null && arr[10].toString() != ""){
				row.createCell(10).setCellValue(this.checkEmp(arr[10]));
					}
			if(arr[11] != null && arr[11].toString() != ""){
				row.createCell(11).setCellValue(this.checkEmp(con.getSalesName()));
					}
			if(arr[12] != null && arr[12].toString() != ""){
				row.createCell(12).setCellValue(this.checkEmp(arr[12]));
					}
			if(arr[13] != null && arr[13].toString() != ""){
				row.createCell(13).setCellValue(this.checkEmp(arr[13]));
					}
			if(arr[14] != null && arr[14].toString() != ""){
				row.createCell(14).setCellValue(con.getShopClassifyName());
					}
			if(arr[15] != null && arr[15].toString() != ""){
				row.createCell(15).setCellValue(con.getPromotionModeName());
					}
			if(arr[16] != null && arr[16].toString() != ""){
				row.createCell(16).setCellValue(con.getIsMenberShopName());
					}
			if(arr[17] != null && arr[17].toString() != ""){
				row.createCell(17).setCellValue(this.checkEmp(arr[17]));
					}
			if(arr[18] != null && arr[18].toString() != ""){
				row.createCell(18).setCellValue(this.checkEmp(arr[18]));
					}
			if(arr[19] != null && arr[19].toString() != ""){
				row.createCell(19).setCellValue(this.checkEmp(arr[19]));
					}
			if(arr[20] != null && arr[20].toString() != ""){
				row.createCell(20).setCellValue(this.checkEmp(arr[20]));
					}
			if(arr[21] != null && arr[21].toString() != ""){
				row.createCell(21).setCellValue(con.getTerminalLevelName());
					}
			if(arr[22] != null && arr[22].toString() != ""){
				row.createCell(22).setCellValue(this.checkEmp(arr[22]));
					}
			if(arr[23] != null && arr[23].toString() != ""){
				row.createCell(23).setCellValue(con.getIsReceiveAllotName());
					}
			if(arr[24] != null && arr[24].toString() != ""){
				row.createCell(24).setCellValue(this.checkEmp(DateUtils.formartDate2(con.getStartDate(),"yyyy/MM/dd")));
					}
			if(arr[25] != null && arr[25].toString() != ""){
				row.createCell(25).setCellValue(this.checkEmp(DateUtils.formartDate2(con.getEndDate(),"yyyy/MM/dd")));
					}
		}
		}

		try {
					FileOutputStream fout = new FileOutputStream(path +"\\"+name);
			wb.write(fout);
			fout.close();
					ExcelUtil.download(path +"\\"+name, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
		
		return true;
	}

	
	public  Shop getFirstShopByShopNo(String shopNo,String partnerId) {
		
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		
		// With a partner id, only that dealer's shops are considered. The newest by created is
		// returned, or null when there is none.
		hql.append("select s from Shop s where s.shopNumber = ? "); // 门店编号
		args.add(shopNo);
		if (StringUtils.isNotEmpty(partnerId)) { // 经销商id
			hql.append(" and s.parentDealerId = ?");
			args.add(partnerId);
		}
		
		hql.append(" order by s.created desc "); // 按照创建时间倒序
		
		return (Shop)baseDao.findFirstEntity(hql.toString(), args.toArray(), Shop.class);
		
	}
	
	/*
	 * 结余单门店保存
	 * */
	public void saveBalanceAdd(Shop shop, Employee me, String sourceSystem) {
		// 把查询出的siebelid值赋给自身的siebelid
		String siebelId = shop.getId();
		// 保存到shop,Address和contact中去
		baseDao.save(shop);
		// Follows the same flow as add: audit or pass states create or update the PartnerAndShop
		// mirror, and "DSS" sources queue an SMS.
		if (ShopEnum.ApproveState.audit.getValue().equals(shop.getApproveState())
		         || ShopEnum.ApproveState.pass.getValue().equals(shop.getApproveState())) {
			 // ---------begin shop和经销商共用信息--------
			// 保存到经销商表中
			PartnerAndShop _shop = null;
			if (ShopEnum.ApplyType.add.getValue().equals(shop.getApplyType())) {
				_shop = new PartnerAndShop(shop);
				_shop.setId(UUIDUtils.getId());
				_shop.setSourceSystem(sourceSystem);
				_shop.setCreateDt(new Date());
				_shop.setCreatedBy(me.getCurrentPartner().getId());
				_shop.setLastUpdBy(me.getCurrentPartner().getId());
				_shop.setOrgId(me.getCurrentPartner().getOrganizationid());
				baseDao.save(_shop);
			} else {
				// 查询对应的记录。更新
				_shop = (PartnerAndShop) baseDao.findFirstEntity(
						"from PartnerAndShop where no = ? and type = 'Store' ",
						new Object[] { shop.getShopNumber() }, PartnerAndShop.class);
				// 更新shop的信息
				_shop.updateShop(shop, sourceSystem);
				// siebelId没有值时补上
				if (_shop.getSiebelShopId() == null) {
					_shop.setSiebelShopId(siebelId);
				}
			}
			// ---------end 保存到经销商表中
			
			if ("DSS".equals(sourceSystem)) { // 发送短信
				sendMessage(_shop, shop.getAreaId(), shop.getApplyType());
			}
		}

		for (ShopAddress a : shop.getAddresses()) {
			if (StringUtils.isNotEmpty(a.getId())) {
				a.setSiebelAddressId(a.getId());
			}
			a.setShopId(shop.getId()); // 关联shop
			a.fillInitData(me);
			baseDao.save(a);
		}
		// 保存联系人
		for (ShopContacts c : shop.getContactses()) {
			if (StringUtils.isNotEmpty(c.getId())) {
				c.setSiebelContactsId(c.getId());
			}
			c.setShopId(shop.getId());
			c.fillInitData(me);
			baseDao.save(c);
		}
	}

	public List<PersonShopCondition> personShop(PersonShopCondition con) {
		
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Selects distinct staff and shop pairs from the staff-shop link table, limited to stores
		// with no end date.
		sb.append(" select distinct T2.FullName 姓名,T2.EMPNO 工号,T2.PhoneNumber 手机号码,T3.Name 门店名称,");
		sb.append(" T3.CSN 门店编号,T3.fullAddress 门店地址,T3.ParPartnerName 上级经销商   ");
		sb.append(" From cx_staff_shop t1,cx_awk_prtnr_contactlist_view t2, CX_AWK_STORELIST_VIEW T3  ");
sb.append(" WHERE T1.SHOP_ID=T3.Row_Id AND T1.USER_ID=T2.Row_Id AND t3.enddate is null ");
				
		StringBuffer st = new StringBuffer();
		//工号
		String no = con.getEmpNo().trim();
		if(!StringUtils.isEmpty(no)){
			st.append(" and T2.EMPNO IN (");
				//工号
				String[] nos = no.split("[,，]");
				for(String string:nos){
					st.append("?,");
					args.add(string);
				}
				// Removes the trailing comma left by the loop before the closing bracket.
				st.deleteCharAt(st.length()-1);
				st.append(")");
		}
			//姓名
		String name = con.getFullName().trim();
		if(!StringUtils.isEmpty(name)){
			st.append(" and T2.FullName IN (");
			//姓名
			String[] names = name.split("[,，]");
			for(String string:names){
				st.append("?,");
				args.add(string);
			}
			st.deleteCharAt(st.length()-1);
			st.append(")");
		}
		sb.append(st);
		
		List<Object[]> listObj = baseDao.findBySql(sb.toString(), args.toArray());

		List<PersonShopCondition> listPerson = new ArrayList<PersonShopCondition>();
		for (Object[] objects : listObj) {
			PersonShopCondition person = new PersonShopCondition();
			person.setFullName(this.checkEmp(objects[0]));
			person.setEmpNo(this.checkEmp(objects[1]));
			person.setPhoneNumber(this.checkEmp(objects[2]));
			person.setName(this.checkEmp(objects[3]));
			person.setCsn(this.checkEmp(objects[4]));
			person.setFullAddress(this.checkEmp(objects[5]));
			person.setParPartnerName(this.checkEmp(objects[6]));
			listPerson.add(person);
		}

		return listPerson;
	}
	
	/**
	 * Each shop gets a new number and is marked as a passed add application with the current
	 * employee and time. It is then saved through saveBalanceAdd as "CSP", which creates a
	 * PartnerAndShop row and queues no SMS.
	 */
	public void saveBalanceShopNew(List<Shop> list, Employee me) {
		
		for (Shop s : list) {
		  
			//门店新增的时候，生成门店编号
		  s.setShopNumber(orderNoService.saveBalanceShopNo("200001", true));
          //门店新增的状态都是已生效
		  s.setApplyType(ShopEnum.ApplyType.add.getValue()); //APPLY_TYPE 门店新增
		  s.setApproveState(ShopEnum.ApproveState.pass.getValue());
		  s.setCreated(new Date());
		  s.setCreateDt(new Date()); // 创建时间
		  s.setCreatedBy(me.getId()); // 创建人
		  s.setCreatorId(me.getId()); // 创建人
		  s.setLastUpd(new Date()); // 更新时间
		  s.setLastUpdateDt(new Date()); // 更新时间
		  s.setLastUpdatorId(me.getId()); // 更新人
		  s.setLastUpdBy(me.getId());
		  s.setModificationNum(0L);
		  s.setConflictId("0-1");
		  saveBalanceAdd(s, me, "CSP"); 
			
		}
	}
	
}
