/*
 * Loads reference data such as dictionary items, partners, employees, products, storages,
 * customers, regions, positions, channel types, categories, gifts and terminals from the database
 * into static maps when the Spring bean is created, and serves it through static lookup methods.
 * Each initX method runs one HQL query through the injected BaseDao and builds the maps for one
 * entity, so the static getters return nothing useful until init has run on the bean. Lookups miss
 * by returning "" or null depending on the getter, never by throwing for an unknown key.
 * getEnumJSON turns the dictionaries and currency types into a cached JavaScript snippet, which
 * init resets after each full reload.
 */
package com.garlalin.crm.cache;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.view.CampaignlistV;
import com.garlalin.crm.view.CurrencyType;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name, so injection by name must use this string; the data
 * itself lives in static fields shared by every instance.
 */
@Component("tcbjcache")
public class Cache {
	@Autowired
	private BaseDao baseDao;

	/**
	 * Replaced as a whole by initCurrencyTypes and scanned linearly by getCurrencyTypeName and
	 * serialized by getEnumJSON.
	 */
	private static List<CurrencyType> currencyTypes = new ArrayList<CurrencyType>();

	/**
	 * Dictionary type code to display label; the key set drives both the HQL IN list and the keys
	 * of the dictionarys map in initEnums. Some keys are put more than once with the same label,
	 * and the HashMap keeps one entry per key, so each type is queried and grouped once.
	 */
	private static Map<String, String> types = new HashMap<String, String>();

	static {
		types.put("CONTACT_TYPE", "职位分类");
		types.put("TCBJ_ABILITY_TYPE", "能力项原形");
		types.put("TCBJ_PERSON_TYPE_CD", "类型");
		types.put("TCBJ_PURCHASE_MODE", "购销模式");
		types.put("TCBJ_SETTLEMENT_MODE", "结算方式");
		types.put("TCBJ_CREDIT_LEVEL", "信用等级");
		types.put("TCBJ_ORDER_TYPE", "默认订单类型");
		types.put("TCBJ_RETURN_ORDER_TYPE", "默认退货订单类型");
		types.put("TCBJ_SHIPMENT_PRIORITY", "发货优先级");
		types.put("TCBJ_SALES_TAX_CODE", "销售税码");
		types.put("TCBJ_BILL_TYPE", "开票类型");
		types.put("TCBJ_STORE_TYPE", "门店类型");
		types.put("TCBJ_STORE_SUBTYPE", "门店分类");
		types.put("COUNTRY", "国家");
		types.put("STATE_ABBREV", "省");
		types.put("TCBJ_CITY", "城市");
		types.put("COUNTY", "县");
		types.put("TCBJ_RECEIVE_DATE_TYPE", "收货时间");
		types.put("LOY_PART_CATEGORY_TYPE", "组织分类");
		types.put("TCBJ_PARTNER_LEVEL", "经销商等级");
		types.put("TCBJ_RECEIVE_TYPE", "库存接收方式 ");
		types.put("BIG_REGION", "大区");
		types.put("REGION", "区域");
		types.put("YON", "是否");
		types.put("ADDR_TYPE", "地址类型");
		types.put("SEX_MF", "性别");

		types.put("TCBJ_NOTICE_SYS", "发布系统");
		types.put("TCBJ_EAS_ORDER_TYPE", "订单类型");
		types.put("TCBJ_SHIPMENT_TYPE", "交货方式");
		types.put("TCBJ_UNIT_TYPE", "计量单位");
		types.put("TCBJ_NOTICE_TYPE", "公告类型");
		types.put("TCBJ_STORE_TYPE", "门店类型");
		types.put("TCBJ_STORE_SUBTYPE", "门店分类");
		types.put("TCBJ_BUS_MODE", "门店业务模式");
		types.put("TCBJ_PROMOTION_MODE", "促销模式");
		types.put("TCBJ_ROLE_CTL_VALUE", "控制范围");
		types.put("TCBJ_FINE_TYPE", "金额类型");
		types.put("TCBJ_ACTION_TYPE", "提醒类型");
		types.put("TCBJ_CONTROL_SOURCE_TYPE", "控制源");
		types.put("TCBJ_PRODUCT_TYPE", "产品类型");
		types.put("TCBJ_PRODUCT_SUB_TYPE", "产品子类型");
		types.put("TCBJ_CONTROL_CONTENT", "控制内容");
		types.put("TCBJ_GIFT_SOURCE_TYPE", "赠品来源");
		
		types.put("TCBJ_CHECK_TYPE", "检查类型");
		types.put("TCBJ_CHECK_METHOD", "检查方式");
		
		types.put("TCBJ_TERMIMAL_LEVEL", "终端等级");
		types.put("TCBJ_SUBINV_OWNER_TYPE", "仓库归属");
		types.put("TCBJ_SUBINV_TYPE", "仓库类型");
		types.put("TCBJ_MOVE_ORDER_TYPE", "调拨类型");
		
		types.put("TCBJ_SURVEY_TYPE", "调研问卷类型");
		types.put("TCBJ_DUE_DAYS", "到期天数");
		types.put("TCBJ_SHIPMENT_TYPE", "交货方式");
		
		types.put("TCBJ_MODIFY_TYPE", "调整类型");
		types.put("TCBJ_COEFFICIENT_TYPE", "系数类型");
		types.put("TCBJ_MODIFY_METHOD", "调整方式");
		types.put("TCBJ_PARTNER_LEVEL", "经销商等级");
		types.put("TCBJ_FREEGIFT_CTRL_MODE", "赠品控制方式");
		types.put("TCBJ_DISCOUNT_PRODUCT_TYPE", "折扣产品类型");
		types.put("TCBJ_PRICE_DECIMAL_DIGITS", "价格小数位");
		types.put("TCBJ_MISC_ORDER_TYPE", "调库单类型");
		
		types.put("TCBJ_PACT_TARGET_TYPE", "合同目标类型");
		types.put("TCBJ_PACT_TARGET_SUB_TYPE", "合同目标子类型");
		types.put("TCBJ_PRODUCT_TYPE", "产品类型");
		types.put("TCBJ_PRODUCT_SUB_TYPE", "产品子类型");
		types.put("TCBJ_PACT_SOURCE_TYPE", "资源类型");
		types.put("TCBJ_PACT_SOURCE_SUB_TYPE", "资源子类型");
		types.put("TCBJ_PACT_ACTIVE_TYPE", "活动类型");
		types.put("TCBJ_PACT_ACTIVE_SUB_TYPE", "活动子类型");
		types.put("TCBJ_PACT_PLAN_SHAPE", "计划投入形式");
		types.put("TCBJ_EXPENSE_TYPE", "费用类型");
		types.put("TCBJ_PACT_EXPENSE_TYPE", "费用子类型");
		
		types.put("APPLY_SCOPE", "申请范围控制");
		types.put("STORE_TYPE", "专柜申请类型");
		types.put("TRAIN_TYPE", "培训类别");
		types.put("BUDGET_TARGET", "费用对象");
		types.put("BUDGET_TYPE", "费用类型");
		
		types.put("TCBJ_MEM_ORD_STATUS", "订单状态");
		types.put("TCBJ_EXCHANGE_ORDER_TYPE", "订单类型");
		types.put("TCBJ_MEM_ORD_DEL_STATUS", "发送状态");
		types.put("TCBJ_MEM_ORD_METHOD", "兑换方式 ");
		types.put("TCBJ_MEM_RDM_STATUS", "兑换状态");
		types.put("IMPL_PHASE", "产品状态");
		types.put("YOW", "有无");
		types.put("TCBJ_ORDER_SHIP_TYPE", "发货状态");

	}

	/**
	 * Runs once after baseDao is injected. initEnums must precede any dictionary lookup, and
	 * cacheJSON is cleared last so the next getEnumJSON call serializes the freshly loaded
	 * dictionaries and currency types rather than a string built earlier.
	 */
	@PostConstruct
	public void init() {
		initEnums();
		initCurrencyTypes();
		initPartners();
		initEmployees();// 员工
		initProduct();// 产品
		initStorages();// 库存
		initCampaigns();// 活动
		initCustomers();// 申请人
		initRegion();// 区域
		initPositions();// 岗位
		initChannelType();// 渠道类型
		initProductCategorys();// 品类
		initProductGift();// 赠品
		initPartnerShop();// 终端

		cacheJSON = null;
	}

	/**
	 * Entries are put into the existing giftMap without clearing it first, keyed by each view
	 * row's getId().
	 */
	public void initProductGift() {
		StringBuffer hql = new StringBuffer();
		hql.append(" from ProductGiftView");
		List<ProductGiftView> gifts = this.baseDao.findEntity(hql.toString(),
				ProductGiftView.class);
		for (ProductGiftView gift : gifts) {
			giftMap.put(gift.getId(), gift);
		}
	}

	/**
	 * Looks up by the same key initProductGift used, the view's id, and returns null when the key
	 * is absent.
	 */
	public static ProductGiftView getGift(String productId) {
		return giftMap.get(productId);
	}

	/**
	 * Reloads only channel types, regions and storages, for when those change without a full init;
	 * the enum JSON cache is left as it is.
	 */
	public void initRegionData() {
		initChannelType();
		initRegion();
		initStorages();
	}

	/**
	 * Type code to its items; after initEnums every key in types maps to a list, empty when no
	 * item matched, so getItems returns null only for codes outside types.
	 */
	private static Map<String, List<DictionaryItem>> dictionarys = new HashMap<String, List<DictionaryItem>>();
	private static Map<String, Partner> partners = new HashMap<String, Partner>();
	/**
	 * Same Partner objects as partners, keyed by partner number instead of id; a repeated number
	 * keeps the last partner loaded.
	 */
	private static Map<String, Partner> partnersByNo = new HashMap<String, Partner>();
	private static Map<String, PartnerContact> employees = new HashMap<String, PartnerContact>();
	private static Map<String, Product> products = new HashMap<String, Product>();
	/**
	 * Keyed by product number, while products below holds the same objects keyed by id; getNo
	 * reads this one.
	 */
	private static Map<String, Product> product = new HashMap<String, Product>();
	private static Map<String, Storage> storages = new HashMap<String, Storage>();
	/**
	 * Keyed by applyer id and used by the getApplyer* methods, as opposed to customerByIdMap (row
	 * id) and customersMap (union id).
	 */
	private static Map<String, Customer> customers = new HashMap<String, Customer>();
	private static Map<String, Customer> customerByIdMap = new HashMap<String, Customer>();
	private static Map<String, Customer> customersMap = new HashMap<String, Customer>();
	private static Map<String, Region> region = new HashMap<String, Region>();
	private static Map<String, Position> positions = new HashMap<String, Position>();
	private static Map<String, ChannelType> channelType = new HashMap<String, ChannelType>();
	private static Map<String, ProductCategory> productCategorys = new HashMap<String, ProductCategory>();
	private static Map<String, CampaignlistV> campaigns = new HashMap<String, CampaignlistV>();

	/**
	 * Contact name to contact, holding only the contacts of one partner; filled by initEmployees
	 * and read by getEmployeeId.
	 */
	private static Map<String, PartnerContact> employeeMap = new HashMap<String, PartnerContact>();
	private static Map<String, ProductGiftView> giftMap = new HashMap<String, ProductGiftView>();
	private static Map<String, PartnerShop> partnerShopMap = new HashMap<String, PartnerShop>();

	public static Map<String, Region> getRegion() {
		return region;
	}

	public static Map<String, Storage> getStorages() {
		return storages;
	}

	public static Map<String, PartnerContact> getEmployees() {
		return employees;
	}

	/**
	 * Builds three indexes over one query result. customersMap and customerByIdMap are cleared and
	 * refilled in place, while customers is swapped for a new map; in each index a repeated key
	 * keeps the last row loaded.
	 */
	public void initCustomers() {
		customersMap.clear();
		customerByIdMap.clear();

		Map<String, Customer> tmp = new HashMap<String, Customer>();
		List<Customer> _customers = this.baseDao.findEntity(
				"from Customer ", Customer.class);
		for (Customer c : _customers) {
			customerByIdMap.put(c.getId(), c);
			tmp.put(c.getApplyerId(), c);
			customersMap.put(c.getUnionId(), c);
		}
		customers = tmp;
	}

	public static Customer getCustomer(String unionId) {
		return customersMap.get(unionId);
	}

	public static Customer getCustomerById(String id) {
		return customerByIdMap.get(id);
	}
	
	public void initPartnerShop() {
		partnerShopMap.clear();
		Map<String, PartnerShop> tmp = new HashMap<String, PartnerShop>();
		List<PartnerShop> _PartnerShop = this.baseDao.findEntity("from PartnerShop ", PartnerShop.class);
		for (PartnerShop c : _PartnerShop) {
			tmp.put(c.getId(), c);
		}
		partnerShopMap = tmp;
	}
	
	/**
	 * Looks up by the shop's id, the key initPartnerShop uses, despite the parameter name.
	 */
	public static PartnerShop getPartnerShop(String no) {
		return partnerShopMap.get(no);
	}

	/**
	 * The new map is built fully before the swap; clear() empties the previous map, so a caller
	 * still holding it sees it empty rather than updated.
	 */
	public void initCampaigns() {
		Map<String, CampaignlistV> tmp = new HashMap<String, CampaignlistV>();
		List<CampaignlistV> _campaign = this.baseDao.findEntity(
				"from CampaignlistV ", CampaignlistV.class);
		for (CampaignlistV c : _campaign) {
			tmp.put(c.getId(), c);
		}
		campaigns.clear();
		campaigns = tmp;
	}

	/**
	 * Returns null both for an unknown id and for a campaign whose name is null.
	 */
	public static String getCampaignName(String id) {
		CampaignlistV campaign = campaigns.get(id);
		if (campaign == null) {
			return null;
		}
		return campaign.getCampaignName();
	}

	/**
	 * Looks up by product number, since the product map is keyed by getNo(); returns null when
	 * absent.
	 */
	public static Product getNo(String id) {
		Product p = product.get(id);
		if (p == null) {
			return null;
		}
		return p;
	}

	/**
	 * Same build-then-swap pattern as initCampaigns; a map obtained earlier from getStorages is
	 * emptied by the clear() call.
	 */
	public void initStorages() {
		Map<String, Storage> tmp = new HashMap<String, Storage>();
		List<Storage> _storages = this.baseDao
				.findEntity("from Storage ", Storage.class);
		for (Storage s : _storages) {
			tmp.put(s.getId(), s);
		}
		storages.clear();
		storages = tmp;
	}

	/**
	 * One query fills two maps: tmps by id (becomes products) and tmp by number (becomes product).
	 * Products sharing a number leave only the last one in the number map, while all stay in the
	 * id map.
	 */
	public void initProduct() {
		Map<String, Product> tmp = new HashMap<String, Product>();
		Map<String, Product> tmps = new HashMap<String, Product>();
		List<Product> _product = this.baseDao.findEntity("from Product ",
				Product.class);
		for (Product p : _product) {
			tmps.put(p.getId(), p);
			tmp.put(p.getNo(), p);
		}
		product.clear();
		product = tmp;
		products.clear();
		products = tmps;
	}

	public void initPositions() {
		Map<String, Position> tmp = new HashMap<String, Position>();
		List<Position> _positions = this.baseDao.findEntity("from Position",
				Position.class);
		for (Position p : _positions) {
			tmp.put(p.getId(), p);
		}
		positions.clear();
		positions = tmp;
	}

	/**
	 * Indexes every contact by id, and separately indexes by contact name only the contacts whose
	 * partner id equals the fixed id below; two such contacts with the same name leave the later
	 * one in employeeMap.
	 */
	public void initEmployees() {
		employeeMap.clear();
		Map<String, PartnerContact> tmp = new HashMap<String, PartnerContact>();
		List<PartnerContact> _employees = this.baseDao.findEntity(
				"from PartnerContact", PartnerContact.class);
		for (PartnerContact e : _employees) {
			tmp.put(e.getId(), e);
			if ("1-1JK1".equals(e.getPartnerId())) {
				employeeMap.put(e.getContactName(), e);
			}

		}
		employees.clear();
		employees = tmp;
	}

	/**
	 * Resolves a contact name to an id using only the filtered employeeMap; a name outside that
	 * partner, or null, gives null.
	 */
	public static String getEmployeeId(String name) {
		if (employeeMap.get(name) != null) {
			return employeeMap.get(name).getId();
		}
		return null;
	}

	public void initChannelType() {
		Map<String, ChannelType> tmp = new HashMap<String, ChannelType>();
		List<ChannelType> _channelType = this.baseDao.findEntity(
				"from ChannelType", ChannelType.class);
		for (ChannelType e : _channelType) {
			tmp.put(e.getId(), e);
		}
		channelType.clear();
		channelType = tmp;
	}

	public void initProductCategorys() {
		Map<String, ProductCategory> tmp = new HashMap<String, ProductCategory>();
		List<ProductCategory> pcs = this.baseDao.findEntity(
				"from ProductCategory", ProductCategory.class);
		for (ProductCategory pc : pcs) {
			tmp.put(pc.getId(), pc);
		}
		productCategorys.clear();
		productCategorys = tmp;
	}

	/**
	 * After the swap, each region is appended to its parent's child list when getParentId() names
	 * a loaded region; regions whose parent is missing or null are skipped and act as roots. Order
	 * among siblings follows HashMap iteration, not the query.
	 */
	public void initRegion() {
		Map<String, Region> tmp = new HashMap<String, Region>();
		List<Region> list = this.baseDao.findEntity("from Region", Region.class);
		// This loop variable hides the static region field, so tmp must be used inside the loop;
		// region refers to the loaded map again after the swap.
		for (Region region : list) {
			tmp.put(region.getId(), region);
		}
		region.clear();
		region = tmp;

		Iterator<Region> it = region.values().iterator();
		while (it.hasNext()) {
			final Region partner = it.next();
			final Region parent = region.get(partner.getParentId());
			if (parent == null) {
				continue;
			}
			parent.getChildList().add(partner);
		}
	}

	/**
	 * Builds id and number indexes, then links each partner into its parent's getChildPartner()
	 * list in the same way initRegion links regions; a partner whose parent id is not loaded stays
	 * unlinked.
	 */
	public void initPartners() {
		partnersByNo.clear();
		Map<String, Partner> tmp = new HashMap<String, Partner>();
		List<Partner> _partners = this.baseDao.findEntity("from Partner",
				Partner.class);
		for (Partner p : _partners) {
			tmp.put(p.getId(), p);
			partnersByNo.put(p.getNo(), p);
		}
		partners.clear();
		partners = tmp;

		Iterator<Partner> it = partners.values().iterator();
		while (it.hasNext()) {
			final Partner partner = it.next();
			final Partner parent = partners.get(partner.getParentPartnerId());
			if (parent == null) {
				continue;
			}
			parent.getChildPartner().add(partner);
		}

	}

	/**
	 * Linear scan over all partners returning those whose parent partner id equals supplierId.
	 * Partners with an empty parent id are skipped before the equals call, and an empty list comes
	 * back when nothing matches.
	 */
	public static List<Partner> getPartnersBySupplierId(String supplierId) {
		List<Partner> _partners = new ArrayList<Partner>();
		for (String key : partners.keySet()) {
			Partner partner = partners.get(key);
			if (StringUtils.isEmpty(partner.getParentPartnerId())) {
				continue;
			}
			if (partner.getParentPartnerId().equals(supplierId)) {
				_partners.add(partner);

			}
		}
		return _partners;
	}

	public static Partner getPartnerByNo(String no) {
		return partnersByNo.get(no);
	}

	public static String getPositionName(String id) {
		Position p = positions.get(id);
		if (p == null) {
			return "";
		}
		return p.getPostName();
	}

	public static String getChannelTypeName(String id) {
		ChannelType p = channelType.get(id);
		if (p == null) {
			return "";
		}
		return p.getName();
	}

	/**
	 * Returns the id that was looked up when it exists, or "" when it does not, so it acts as an
	 * existence check on channel types.
	 */
	public static String getChannelTypeId(String id) {
		ChannelType p = channelType.get(id);
		if (p == null) {
			return "";
		}
		return p.getId();
	}

	/**
	 * The getApplyer* methods all read the applyer-keyed customers map; the name and code variants
	 * return "" on a miss while getApplyer returns null.
	 */
	public static String getApplyerName(String id) {
		Customer p = customers.get(id);
		if (p == null) {
			return "";
		}
		return p.getApplyerName();
	}

	public static Customer getApplyer(String id) {
		Customer p = customers.get(id);
		if (p == null) {
			return null;
		}
		return p;
	}

	public static String getApplyerCode(String id) {
		Customer p = customers.get(id);
		if (p == null) {
			return "";
		}
		return p.getApplyerCode();
	}

	public static String getStorageName(String storageId) {
		Storage storage = storages.get(storageId);
		if (storage == null) {
			return null;
		}
		return storage.getStorageName();
	}

	public static String getStorageCode(String storageId) {
		Storage storage = storages.get(storageId);
		if (storage == null) {
			return null;
		}
		return storage.getStorageCode();
	}

	/**
	 * Currency types are kept in query order as a list, not indexed by code.
	 */
	private void initCurrencyTypes() {
		List<CurrencyType> tmp = this.baseDao.findEntity("from CurrencyType",
				CurrencyType.class);
		currencyTypes.clear();
		currencyTypes = tmp;
	}

	/**
	 * Builds a single query for the active items of every type in the types map, then adds fixed
	 * items defined in code and groups everything by type.
	 */
	private void initEnums() {
		StringBuffer hql = new StringBuffer();
		hql.append("from DictionaryItem where activeFlg='Y' and ");
		hql.append(" type in ( ");
		// count starts at 1 and is compared before incrementing, so a comma follows every key but
		// the last; with three keys A, B, C the list reads 'A','B','C'.
		int count = 1;
		for (String key : types.keySet()) {
			hql.append("'");
			hql.append(key);
			hql.append("'");
			if ((count++) < types.size()) {
				hql.append(",");
			}
		}
		hql.append(" ) ");
		// Database items stay in orderBy order; the fixed items added below go after them in the
		// order they are appended.
		hql.append(" order by orderBy ");
		List<DictionaryItem> items = this.baseDao.findEntity(hql.toString(),
				DictionaryItem.class);

		DictionaryItem item_15 = new DictionaryItem("item_15", "1", "专柜一",
				"STORE_TYPE", "");
		DictionaryItem item_16 = new DictionaryItem("item_16", "2", "专柜二",
				"STORE_TYPE", "");
		DictionaryItem item_17 = new DictionaryItem("item_17", "3", "柜三",
				"STORE_TYPE", "");

		// Adding relies on findEntity returning a modifiable list. These fixed items bypass the
		// activeFlg filter and reach the maps only because each of their type codes is a key in
		// types.
		items.add(item_15);
		items.add(item_16);
		items.add(item_17);

		DictionaryItem item_11 = new DictionaryItem("item_11", "1", "客户",
				"APPLY_SCOPE", "");
		DictionaryItem item_12 = new DictionaryItem("item_12", "2", "组织",
				"APPLY_SCOPE", "");
		DictionaryItem item_13 = new DictionaryItem("item_13", "3", "客户及组织",
				"APPLY_SCOPE", "");
		DictionaryItem item_14 = new DictionaryItem("item_14", "4", "无",
				"APPLY_SCOPE", "");
		// Appended from code 4 down to 1, so APPLY_SCOPE lists its items in that reverse order.
		items.add(item_14);
		items.add(item_13);
		items.add(item_12);
		items.add(item_11);

		DictionaryItem item_6 = new DictionaryItem("item_6", "Y", "是", "YON",
				"");
		DictionaryItem item_7 = new DictionaryItem("item_7", "N", "否", "YON",
				"");

		items.add(item_6);
		items.add(item_7);

		DictionaryItem item_20 = new DictionaryItem("item_20", "1", "营养培训",
				"TRAIN_TYPE", "");
		DictionaryItem item_21 = new DictionaryItem("item_21", "2", "虹膜培训",
				"TRAIN_TYPE", "");
		items.add(item_20);
		items.add(item_21);

		DictionaryItem item_22 = new DictionaryItem("item_22", "1", "有",
				"YOW", "");
		DictionaryItem item_23 = new DictionaryItem("item_23", "2", "无",
				"YOW", "");
		items.add(item_22);
		items.add(item_23);

		DictionaryItem item_24 = new DictionaryItem("item_24", "0", "组织",
				"BUDGET_TYPE", "");
		DictionaryItem item_25 = new DictionaryItem("item_25", "1", "渠道",
				"BUDGET_TYPE", "");
		DictionaryItem item_26 = new DictionaryItem("item_26", "2", "大区",
				"BUDGET_TYPE", "");
		DictionaryItem item_27 = new DictionaryItem("item_27", "3", "区域",
				"BUDGET_TYPE", "");
		items.add(item_24);
		items.add(item_25);
		items.add(item_26);
		items.add(item_27);

		DictionaryItem item_28 = new DictionaryItem("item_28", "0", "合同内",
				"BUDGET_TARGET", "");
		DictionaryItem item_29 = new DictionaryItem("item_29", "1", "OTC",
				"BUDGET_TARGET", "");
		DictionaryItem item_30 = new DictionaryItem("item_30", "2", "大区",
				"BUDGET_TARGET", "");
		DictionaryItem item_31 = new DictionaryItem("item_31", "3", "商超",
				"BUDGET_TARGET", "");
		DictionaryItem item_32 = new DictionaryItem("item_32", "4", "电商",
				"BUDGET_TARGET", "");
		DictionaryItem item_33 = new DictionaryItem("item_33", "5", "直营",
				"BUDGET_TARGET", "");
		items.add(item_28);
		items.add(item_29);
		items.add(item_30);
		items.add(item_31);
		items.add(item_32);
		items.add(item_33);
		
		// Unlike the other fixed items, these use the same string for the first two constructor
		// arguments.
		DictionaryItem item_9 = new DictionaryItem("PRODUCT", "PRODUCT", "产品","TCBJ_DISCOUNT_PRODUCT_TYPE", "");
		DictionaryItem item_10 = new DictionaryItem("GIFT", "GIFT", "赠品","TCBJ_DISCOUNT_PRODUCT_TYPE", "");
		items.add(item_9);
		items.add(item_10);

		Map<String, List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();

		// Every type receives a list even when nothing matches, and items with a null type are
		// skipped. The nested loop costs the number of types times the number of items.
		for (String type : types.keySet()) {
			List<DictionaryItem> dis = tmp.get(type);
			if (dis == null) {
				dis = new ArrayList<DictionaryItem>();
			}
			tmp.put(type, dis);
			for (DictionaryItem item : items) {
				if (item.getType() == null) {
					continue;
				}
				if (item.getType().equals(type)) {
					dis.add(item);
				}
			}
		}
		// Swapped the same way as the other maps; getEnumJSON keeps serving its cached string
		// until cacheJSON is reset by init.
		dictionarys.clear();
		dictionarys = tmp;
	}

	public static Map<String, ProductCategory> getProductCategorys() {
		return Cache.productCategorys;
	}

	public static ProductCategory getProductCategory(String id) {
		if (getProductCategorys() == null) {
			return null;
		}
		return getProductCategorys().get(id);
	}

	public static List<CurrencyType> getCurrencyTypes() {
		return Cache.currencyTypes;
	}

	/**
	 * First currency type whose code equals the argument wins; "" when none matches.
	 */
	public static String getCurrencyTypeName(String code) {
		for (CurrencyType type : currencyTypes) {
			if (type.getCurcyCd().equals(code)) {
				return type.getName();
			}
		}
		return "";
	}

	public static List<DictionaryItem> getItems(String type) {
		return dictionarys.get(type);
	}

	/**
	 * Compares itemCode with each item's getName() and returns that item's getVal(); "" when the
	 * type is unknown or no item matches.
	 */
	public static String getItemName(String type, String itemCode) {
		List<DictionaryItem> items = getItems(type);

		if (items == null) {
			return "";
		}
		for (DictionaryItem item : items) {
			if (item.getName().equals(itemCode)) {
				return item.getVal();
			}
		}

		return "";
	}

	/**
	 * Same matching as getItemName but returns the item itself, or null when the type is unknown
	 * or nothing matches.
	 */
	public static DictionaryItem getItem(String type, String itemCode) {
		List<DictionaryItem> items = getItems(type);

		if (items == null) {
			return null;
		}
		for (DictionaryItem item : items) {
			if (item.getName().equals(itemCode)) {
				return item;
			}
		}

		return null;
	}

	public static String getPartnerName(String id) {
		Partner p = partners.get(id);
		if (p == null) {
			return "";
		}
		return p.getName();
	}

	public static Map<String, Partner> getPartners() {
		return partners;
	}

	public static Partner getPartner(String id) {
		return partners.get(id);
	}

	public static String getPartnerNo(String id) {
		Partner p = partners.get(id);
		if (p == null) {
			return "";
		}
		return p.getNo();
	}

	/**
	 * Returns the sale channel type name even though the method name says code.
	 */
	public static String getPartnerSaleChannelTypeCode(String id) {
		Partner p = partners.get(id);
		if (p == null) {
			return "";
		}
		return p.getSaleChannelTypeName();
	}

	public static String getPartnerCSN(String id) {
		Partner p = partners.get(id);
		if (p == null) {
			return "";
		}
		return p.getClientAppNo();
	}

	public static String getEmployeeName(String id) {
		PartnerContact e = employees.get(id);
		if (e == null) {
			return "";
		}
		return e.getContactName();
	}

	public static String getEmployeeNo(String id) {
		PartnerContact e = employees.get(id);
		if (e == null) {
			return "";
		}
		return e.getNo();
	}

	public static String getRegionsName(String id) {
		Region p = region.get(id);
		if (p == null) {
			return "";
		}
		return p.getRegionName();
	}

	public static Region getRegions(String id) {
		Region p = region.get(id);
		if (p == null) {
			return null;
		}
		return p;
	}

	public static String getProductName(String id) {
		Product p = products.get(id);
		if (p == null) {
			return "";
		}
		return p.getName();
	}

	public static String getProductType(String id) {
		Product p = products.get(id);
		if (p == null) {
			return "";
		}
		return p.getType();
	}

	public static String getProductUnit(String id) {
		Product p = products.get(id);
		if (p == null) {
			return "";
		}
		return p.getUnitName();
	}

	public static String getProductNo(String id) {
		Product p = products.get(id);
		if (p == null) {
			return "";
		}
		return p.getNo();
	}

	public static Product getProduct(String id) {
		Product p = products.get(id);
		if (p == null) {
			return null;
		}
		return p;
	}

	/**
	 * Scans products by id instead of using the number-keyed product map, skipping products with
	 * an empty number; when several share a number, which one is returned depends on HashMap
	 * iteration.
	 */
	public static Product getProductByNo(String no) {
		for (String key : products.keySet()) {
			Product p = products.get(key);
			if (StringUtils.isNotEmpty(p.getNo())) {
				if (p.getNo().equals(no)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Holds the string built by getEnumJSON; null means it must be rebuilt, and init sets it back
	 * to null after every full load.
	 */
	private static String cacheJSON = null;

	/**
	 * Produces two JavaScript statements, var ___dictionarys = {...}; and var ___currencytype =
	 * [...];, for a page to include. The four geographic dictionaries are left out of the JSON,
	 * though getItems still serves them. Once built, the string is returned unchanged until init
	 * resets cacheJSON.
	 */
	public String getEnumJSON() {
		if (cacheJSON != null) {
			return cacheJSON;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("var ___dictionarys = ");
		Map<String, List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();
		for (String key : dictionarys.keySet()) {
			List<DictionaryItem> items = dictionarys.get(key);
			if ("COUNTRY".equals(key)) {
				continue;
			}
			if ("STATE_ABBREV".equals(key)) {
				continue;
			}
			if ("TCBJ_CITY".equals(key)) {
				continue;
			}
			if ("COUNTY".equals(key)) {
				continue;
			}
			tmp.put(key, items);
		}
		sb.append(JSON.toJSONString(tmp));
		sb.append(";");
		sb.append("var ___currencytype = ");
		sb.append(JSON.toJSONString(currencyTypes));
		sb.append(";");
		cacheJSON = sb.toString();

		return cacheJSON;
	}

	/**
	 * Returns null for a null or empty partnerId. Otherwise it queries the database on every call,
	 * not the cache, and yields a var ___employees = [...]; statement, with an empty array when
	 * the partner has no contacts.
	 */
	public String getEmployeeJSON(String partnerId) {
		if (StringUtils.isEmpty(partnerId)) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("var ___employees = ");
		// quotes are doubled so the id stays inside the HQL string literal
		List<PartnerContact> cs = this.baseDao.findEntity(
				"from PartnerContact where partnerId='" + partnerId.replace("'", "''") + "'",
				PartnerContact.class);
		sb.append(JSON.toJSONString(cs));
		sb.append(";");
		return sb.toString();
	}

	/**
	 * Set-once settings: each setter below is package-private and ignores its argument once the
	 * field holds a non-empty value.
	 */
	private static String siebelUser = null;
	private static String siebelPwd = null;
	private static String siebelUrl = null;

	public static String getSiebelUrl() {
		return siebelUrl;
	}

	/**
	 * The first non-empty value sticks; passing null or "" leaves the field unset, so a later call
	 * can still set it.
	 */
	static void setSiebelUrl(String siebelUrl) {
		if (StringUtils.isNotEmpty(Cache.siebelUrl)) {
			return;
		}
		Cache.siebelUrl = siebelUrl;
	}

	public static String getSiebelUser() {
		return siebelUser;
	}

	static void setSiebelUser(String siebelUser) {
		if (StringUtils.isNotEmpty(Cache.siebelUser)) {
			return;
		}
		Cache.siebelUser = siebelUser;
	}

	public static String getSiebelPwd() {
		return siebelPwd;
	}

	/**
	 * Same set-once rule as the URL and user setters; the getter returns null until a non-empty
	 * value has been set.
	 */
	static void setSiebelPwd(String siebelPwd) {
		if (StringUtils.isNotEmpty(Cache.siebelPwd)) {
			return;
		}
		Cache.siebelPwd = siebelPwd;
	}
}
