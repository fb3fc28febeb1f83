/*
 * Keeps the CRM's reference data in static in-memory maps and lists: dictionary items, parameters,
 * dispositions, partners, customers, products, regions, storages, employees and enabled system
 * functions. Spring calls init after the bean is built, and each init method loads its table
 * through baseDao, or newBaseDao for raw SQL, into the static field that the static getters read.
 * Most loaders fill a new map and then swap the field, so a reference taken earlier points at the
 * old, cleared map. Several getters read the database on a miss, and some of them store the loaded
 * row. The org-scoped loads filter on the "auto_orgId" config value, so that value must be set
 * before init runs.
 */
package com.garlalin.crm.cache;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.OaDepartment;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.entity.SystemFunction;
import com.garlalin.crm.view.CampaignlistV;
import com.garlalin.crm.view.CurrencyType;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.BeanMap;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "tcbjcache". Every cache field is static, so this instance is
 * used to run the loaders and to hold newBaseDao.
 */
@Component("tcbjcache")
public class Cache extends BaseController{
	
	/**
	 * Shared logger; the loaders log when they start and finish.
	 */
	public static Logger logger = LoggerFactory.getLogger(Cache.class);
	
	
	/**
	 * The static field is filled by setBaseDao, which Spring calls as an autowired setter. Every
	 * static getter with a database fallback reads this field, so they can only be used once the
	 * bean has been wired.
	 */
	@Autowired
	private static BaseDao baseDao;
	/**
	 * Instance-held DAO used only by initDescription and initInterfaceConfigs, whose raw SQL rows
	 * come back as column-name-to-value maps.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	
	/**
	 * Loaded by initCurrencyTypes and serialized by getEnumJSON as ___currencytype.
	 */
	private static List<CurrencyType> currencyTypes = new ArrayList<CurrencyType>();
	
	/**
	 * key:type,val:description
	 * */
	private static Map<String, String> types = new HashMap<String, String>();
	

	/** key:type  val:item  */
	private static Map<String, List<DictionaryItem>> dictionarys = new HashMap<String, List<DictionaryItem>>();
	/**
	 * Partners of the configured org keyed by id. initPartners fills it, and getPartnerById adds
	 * rows it loads on a miss.
	 */
	private static Map<String,Partner> partners = new HashMap<String, Partner>();
	/** key : no, val : partner  */
	private static Map<String,Partner> partnersByNo = new HashMap<String, Partner>();
	/**
	 * Partner lists keyed by client number. initPartners appends to it without clearing it, and
	 * getPartnerByShortExtCode stores query results under the looked-up code.
	 */
	private static Map<String,List<Partner> > partnerByShortExtCode = Collections.synchronizedMap(new HashMap<String, List<Partner>>());
	/**
	 * Every PartnerContact keyed by id, whatever its partner; employeeMap holds only the org's own
	 * contacts, keyed by name.
	 */
	private static Map<String,PartnerContact> employees = new HashMap<String, PartnerContact>();
	/**
	 * Keyed by id; getPredictConfigById also adds rows it loads on a miss.
	 */
	private static Map<String,PredictConfig> predictConfigs = new HashMap<String, PredictConfig>();
	/**
	 * Keyed by rowId; getProductGroupByRowId reads the database on a miss but does not store the
	 * result here.
	 */
	private static Map<String,ProductGroup> productGroupMap = new HashMap<String, ProductGroup>();
	/**
	 * Keyed by rowId; filled only by initPublicPoolGroupMap.
	 */
	private static Map<String,PublicPoolGroup> publicPoolGroupMap = new HashMap<String, PublicPoolGroup>();
	/** key : id,val : product */
	private static Map<String,Product> products = new HashMap<String, Product>();
	/** key : no,val : product */
	private static Map<String,Product> product = new HashMap<String, Product>();
	//key : id,val : Storage
	private static Map<String,Storage> storages = new HashMap<String, Storage>();
	/** key : applyerId,val : customer */
	private static Map<String, Customer> customers = new HashMap<String, Customer>();
	/**
	 * Customers keyed by the part of extCode after its last '.', filled by initCustomerByCode and
	 * grown by getCustomerByExtCode.
	 */
	private static Map<String, List<Customer> > customerByExtCode = new HashMap<String, List<Customer>>();
	/**
	 * Customers keyed by their full extCode; filled only by initCustomerByCode.
	 */
	private static Map<String, List<Customer>> customerByExtCode_long = new HashMap<String, List<Customer>>();
	/**key: id */
	private static Map<String, Customer > customerByIdMap = new HashMap<String, Customer>();
	/*key : UnionID,val : customer*/
	private static Map<String,Customer> customersMap = new HashMap<String, Customer>();
	//key : regionsId,val : regions
	private static Map<String,Region> region = new HashMap<String, Region>();
	//key : positionId,val : position
	private static Map<String,Position> positions = new HashMap<String, Position>();
	//key : channelTypeId,val : channelType
	private static Map<String,ChannelType> channelType = new HashMap<String, ChannelType>();
	//key : category.id, val : category
	private static Map<String, ProductCategory> productCategorys = new HashMap<String, ProductCategory>();
	
	/**
	 * Campaign rows keyed by id; read by getCampaignName.
	 */
	private static Map<String,CampaignlistV> campaigns = new HashMap<String, CampaignlistV>();
	
	/**key : 员工名称 ,val : 员工*/
	private static Map<String,PartnerContact> employeeMap = new HashMap<String, PartnerContact>();
	
	/**key : 员工编号 ,val : 员工名称*/
	private static Map<String,String> employeeNamesByNo = new HashMap<String, String>();
	
	/** 有效的描述配置记录 */
	private static List<Map<String,Object>> description = new ArrayList<Map<String,Object>>();
	
	/** key : productId,val : 赠品 */
	private static Map<String,ProductGiftView> giftMap = new HashMap<String, ProductGiftView>();
	
	/** key : PartnerShopId,val : 店 */
	private static Map<String,PartnerShop> partnerShopMap = new HashMap<String, PartnerShop>();
	
	/** key : futureType:functionInvoking,val : 接口 */
	private static Map<String,SystemFunction> systemFunctionMap = new HashMap<String, SystemFunction>();
	
	/** 全部描述配置 */
	private static List<Disposition> dispositions = new ArrayList<Disposition>();

	/** 会员查询人 */
	private static Map<String, String> persons = new HashMap<String, String>();

	/**
	 * Maps the TYPE column to the ADDRESS column of enabled interface config rows for the
	 * configured org.
	 */
	private static Map<String, String> interfaceConfigs = new HashMap<String, String>();
	
	/** key : systemFunctionId,val : 接口  */
	private static Map<String,SystemFunction> systemFunctionIDMap = new HashMap<String, SystemFunction>();
	
	/** key type,val listparameter  */
	private static Map<String,List<ParameterItem>> parameter = new HashMap<String,List<ParameterItem>>();
	
	/** key type,parameter  */
	private static Map<String,Parameter> parameterMain = new HashMap<String,Parameter>();
	
	/** key id ,parameterItem  */
	private static Map<String,ParameterItem> parameterItemId = new HashMap<String,ParameterItem>();
	
	/**
	 * Filled lazily by getOaDepartmentById; no loader fills or clears it.
	 */
	private static Map<String, OaDepartment> oaDepartmentId = new HashMap<String, OaDepartment>();

	
	/**
	 * The three Siebel settings start null, and each package-private setter only accepts a value
	 * while the field is still empty.
	 */
	private static String siebelUser = null;
	private static String siebelPwd  = null;
	private static String siebelUrl  = null;
	
	/**
	 * Memoized result of getEnumJSON; init resets it so the next call rebuilds it from reloaded
	 * data.
	 */
	private static String cacheJSON = null;
	
	/**
	 * Replaced by initPartnerArea and patched in place by addOrUpdatePartnerArea; the area lookups
	 * scan it linearly.
	 */
	private static List<PartnerArea> partnerAreaList = new ArrayList<PartnerArea>();
	
	static {
		// Runs once when the class loads, before any Spring init, so types is already filled when
		// initEnums builds its query. The keys of types decide which dictionary types are queried
		// and which lists dictionarys will hold.
		logger.info("======================testing logger======================");
		//字典类型及其含义
		types.put("CONTACT_TYPE","职位分类");
		types.put("TCBJ_ABILITY_TYPE","能力项原形");
		types.put("TCBJ_PERSON_TYPE_CD","类型");
		types.put("TCBJ_PURCHASE_MODE","购销模式");
		types.put("TCBJ_SETTLEMENT_MODE","结算方式");
		types.put("TCBJ_CREDIT_LEVEL","信用等级");
		types.put("TCBJ_ORDER_TYPE","默认订单类型");
		types.put("TCBJ_RETURN_ORDER_TYPE","默认退货订单类型");
		types.put("TCBJ_SHIPMENT_PRIORITY","发货优先级");
		types.put("TCBJ_SALES_TAX_CODE","销售税码");
		types.put("TCBJ_BILL_TYPE","开票类型");
		types.put("TCBJ_STORE_TYPE","门店类型");
		types.put("TCBJ_STORE_SUBTYPE","门店分类");
		types.put("COUNTRY","国家");
		types.put("STATE_ABBREV","省");
		types.put("TCBJ_CITY","城市");
		types.put("COUNTY","县");
		types.put("TCBJ_RECEIVE_DATE_TYPE","收货时间");
		types.put("LOY_PART_CATEGORY_TYPE","组织分类");
		types.put("TCBJ_PARTNER_LEVEL","经销商等级");
		types.put("TCBJ_RECEIVE_TYPE","库存接收方式 ");
		types.put("BIG_REGION","大区");
		types.put("REGION","区域");
		types.put("YON","是否");
		types.put("ADDR_TYPE","地址类型");
		types.put("SEX_MF","性别");
		types.put("TCBJ_NOTICE_SYS","发布系统");
		types.put("TCBJ_EAS_ORDER_TYPE","订单类型");
		types.put("TCBJ_SHIPMENT_TYPE","交货方式");
		types.put("TCBJ_UNIT_TYPE","计量单位");
		types.put("TCBJ_NOTICE_TYPE","公告类型");
		// Repeats a key put earlier with the same value, as do the other repeated keys; the
		// HashMap keeps one entry each, so the IN list in initEnums has no duplicates.
		types.put("TCBJ_STORE_TYPE","门店类型");
		types.put("TCBJ_STORE_SUBTYPE","门店分类");
		types.put("TCBJ_BUS_MODE","门店业务模式");
		types.put("TCBJ_PROMOTION_MODE","促销模式");
		types.put("TCBJ_ROLE_CTL_VALUE","控制范围");
		types.put("TCBJ_FINE_TYPE","金额类型");
		types.put("TCBJ_ACTION_TYPE","提醒类型");
		types.put("TCBJ_CONTROL_SOURCE_TYPE","控制源");
		types.put("TCBJ_PRODUCT_TYPE","产品类型");
		types.put("TCBJ_PRODUCT_SUB_TYPE","产品子类型");
		types.put("TCBJ_PRODUCT_USE_TYPE","产品剂型");
		types.put("TCBJ_CONTROL_CONTENT","控制内容");
		types.put("TCBJ_GIFT_SOURCE_TYPE","赠品来源");
		types.put("TCBJ_CHECK_TYPE","检查类型");
		types.put("TCBJ_CHECK_METHOD","检查方式");
		types.put("TCBJ_TERMIMAL_LEVEL","终端等级");
		types.put("TCBJ_SUBINV_OWNER_TYPE","仓库归属");
		types.put("TCBJ_SUBINV_TYPE","仓库类型");
		types.put("TCBJ_STORE_RULE_STATUS","仓库状态");
		types.put("TCBJ_MOVE_ORDER_TYPE","调拨类型");
		types.put("TCBJ_SURVEY_TYPE","调研问卷类型");
		types.put("TCBJ_DUE_DAYS","到期天数");
		types.put("TCBJ_SHIPMENT_TYPE","交货方式");
		types.put("TCBJ_MODIFY_TYPE","调整类型");
		types.put("TCBJ_COEFFICIENT_TYPE","系数类型");
		types.put("TCBJ_MODIFY_METHOD","调整方式");
		types.put("TCBJ_PARTNER_LEVEL","经销商等级");
		types.put("TCBJ_FREEGIFT_CTRL_MODE","赠品控制方式");
		types.put("TCBJ_DISCOUNT_PRODUCT_TYPE","折扣产品类型");
		types.put("TCBJ_PRICE_DECIMAL_DIGITS","价格小数位");
		types.put("TCBJ_MISC_ORDER_TYPE","调库单类型");
		types.put("TCBJ_PACT_TARGET_TYPE","合同目标类型");
		types.put("TCBJ_PACT_TARGET_SUB_TYPE","合同目标子类型");
		types.put("TCBJ_PRODUCT_TYPE","产品类型");
		types.put("TCBJ_PRODUCT_SUB_TYPE","产品子类型");
		types.put("TCBJ_PACT_SOURCE_TYPE","资源类型");
		types.put("TCBJ_PACT_SOURCE_SUB_TYPE","资源子类型");
		types.put("TCBJ_PACT_ACTIVE_TYPE","活动类型");
		types.put("TCBJ_PACT_ACTIVE_SUB_TYPE","活动子类型");
		types.put("TCBJ_PACT_PLAN_SHAPE","计划投入形式");
		types.put("TCBJ_EXPENSE_TYPE","费用类型");
		types.put("TCBJ_PACT_EXPENSE_TYPE","费用子类型");
		types.put("APPLY_SCOPE","申请范围控制");
		types.put("STORE_TYPE","专柜申请类型");
		types.put("TRAIN_TYPE","培训类别");
		types.put("BUDGET_TARGET","费用对象");
		types.put("BUDGET_TYPE","费用类型");
		types.put("TCBJ_MEM_ORD_STATUS","订单状态");
		types.put("TCBJ_EXCHANGE_ORDER_TYPE","订单类型");
		types.put("TCBJ_MEM_ORD_DEL_STATUS","发送状态");
		types.put("TCBJ_MEM_ORD_METHOD","兑换方式 ");
		types.put("TCBJ_MEM_RDM_STATUS","兑换状态");
		types.put("IMPL_PHASE","产品状态");
		types.put("YOW","有无");
		types.put("TCBJ_ORDER_SHIP_TYPE","发货状态");
		types.put("TCBJ_PRODUCT_BRAND","品牌");
	}
	
	/**
	 * Loads every cache once after construction. initEnums relies on the static types map.
	 * Clearing cacheJSON last makes the next getEnumJSON rebuild its text from the dictionaries
	 * and currency types loaded here.
	 */
	@PostConstruct
	public void init() {
		initEnums();
		initCurrencyTypes();
		initPartners();
		initEmployees();
		initPersons();
		initProduct();
		initPredictConfigs();
		initProductGroupMap();
		initPublicPoolGroupMap();
		initStorages();
		initCampaigns();
		initCustomers();
		initRegion();
		initPositions();
		initChannelType();
		initProductCategorys();
		initProductGift();
		initPartnerShop();
		initDescription();
		initParameter();
		initSystemFunction();
		initDisposition();
		initInterfaceConfigs();
		initPartnerArea();
		cacheJSON = null;
	}
	
	/**
	 * Reloads only the partner, employee, customer, shop and area caches. Dictionaries are not
	 * reloaded here, so cacheJSON is left as it is.
	 */
	public void init2(){
		initPartners();
		initEmployees();
		initCustomers();
		initPartnerShop();
		initPartnerArea();
	}
	
	
	/**
	 * Indexes every PublicPoolGroup by rowId in a fresh map, then clears the old map and swaps the
	 * field.
	 */
	private void initPublicPoolGroupMap() {
		logger.info("loading publicPoolGroupMap cache...................");

		Map<String, PublicPoolGroup> tmp = new HashMap<String, PublicPoolGroup>();
		List<PublicPoolGroup> publicPoolGroups = baseDao.findEntity("from PublicPoolGroup ", PublicPoolGroup.class);
		for(PublicPoolGroup pub : publicPoolGroups){
			tmp.put(pub.getRowId(), pub);
		}
		publicPoolGroupMap.clear();
		publicPoolGroupMap = tmp;
		logger.info("loading publicPoolGroupMap cache finished.................");
	}
	
	/**
	 * Returns the cached group when the map holds a non-empty entry; otherwise the result of
	 * baseDao.get, which is not added to the map.
	 */
	public static PublicPoolGroup getPublicPoolByRowId(String rowId){
		PublicPoolGroup pub = publicPoolGroupMap.get(rowId);
		if(Beans.isNotEmpty(pub)){
			return pub;
		}
		pub = baseDao.get(PublicPoolGroup.class, rowId);
		return pub;
	}
	
	/**
	 * Same build-then-swap load as initPublicPoolGroupMap, keyed by ProductGroup rowId.
	 */
	private void initProductGroupMap() {
		logger.info("loading productGroup cache...................");
		Map<String, ProductGroup> tmp = new HashMap<String, ProductGroup>();
		List<ProductGroup> productGroups = baseDao.findEntity("from ProductGroup ", ProductGroup.class);
		for(ProductGroup group : productGroups){
			tmp.put(group.getRowId(), group);
		}
		productGroupMap.clear();
		productGroupMap = tmp;
		logger.info("loading productGroup cache finished.................");
	}
	
	/**
	 * Cache first, then the database; a row loaded on a miss is not cached, so repeated misses
	 * query again.
	 */
	public static ProductGroup getProductGroupByRowId(String rowId){
		ProductGroup pro = productGroupMap.get(rowId);
		if(Beans.isNotEmpty(pro)){
			return pro;
		}
		pro = baseDao.get(ProductGroup.class, rowId);
		return pro;
	}
	
	/**
	 * Each result row is an Object[] of {Parameter, ParameterItem} from an inner join, ordered by
	 * type and then item orderBy, so each per-type list comes out in orderBy order. A Parameter
	 * with no items is never put into parameterMain.
	 */
	public void  initParameter(){
		logger.info("loading parameter cache................");
		// Only the per-type lists are cleared; parameterMain and parameterItemId are overwritten
		// key by key, so entries whose rows are gone stay in place.
		parameter.clear();
		List<Object> rtns = baseDao.findEntity("from Parameter p,ParameterItem i where i.parentId=p.id order by p.type,i.orderBy ");
		for(Object rtn : rtns){
			Object[] _rtn = (Object[]) rtn;
			Parameter p = (Parameter) _rtn[0];
			ParameterItem i = (ParameterItem) _rtn[1];
			//参数类别
			parameterMain.put(p.getType(), p);
			//参数类别子项
			parameterItemId.put(i.getId(),i);
			String pType = p.getType();
			List<ParameterItem> listParameter = new ArrayList<ParameterItem>();
			// Reuses the list already started for this type. Rows (A,i1), (A,i2), (B,i3) give
			// A→[i1,i2] and B→[i3].
			if(Beans.isNotEmpty(parameter.get(pType))){
				listParameter = parameter.get(pType);
			}
			listParameter.add(i);
			parameter.put(pType, listParameter);
		}
		logger.info("loading parameter cache finished................");
	}
  
	/**
	 * 对象类型有无效性
	 * @param type
	 * @return
	 */
	public static Parameter getParameterMain(String type) {
		// Returns the Parameter whatever its flag; null when the type had no items at the last
		// load.
		return parameterMain.get(type);
	}
	/**
	 * 获取有效对象类型
	 * @param type
	 * @return
	 */
	public static Parameter getParameterMainValid(String type) {
		Parameter parameterMain = getParameterMain(type);
		// Only a flag of "1" counts as valid; an unknown type or any other flag returns null.
		if(parameterMain != null && "1".equals(parameterMain.getFlag())){
			return parameterMain;
		}
		return null;
	}
	
	
	
	
	/**
	 * 加载赠品缓存
	 * */
	
	public void initProductGift(){
		// Adds each gift view to giftMap by its id without clearing, so a later reload overwrites
		// matching ids and keeps ids whose rows have disappeared.
		StringBuffer hql = new StringBuffer();
		hql.append(" from ProductGiftView");
		List<ProductGiftView> gifts = baseDao.findEntity(hql.toString(), ProductGiftView.class);
		for(ProductGiftView gift : gifts){
			giftMap.put(gift.getId(), gift);
		}
	}
	
	/**
	 * 获取赠品
	 * */
	public static ProductGiftView getGift(String productId){
		// The key is the gift view's own id, as stored by initProductGift.
		return giftMap.get(productId);
	}
	
	/**
	 * 通过EAS编号获取赠品
	 * */
	public static ProductGiftView getGiftByEasNo(String easNo){
			// Linear scan over the gift views; easNo must not be null. When several views share an
			// EAS number, which one is returned depends on HashMap iteration order.
			for(ProductGiftView giftView:giftMap.values()){
				if(easNo.equals(giftView.getEasNo())){
					return giftView;
				}
		}
		return null;
	}
	
	/**
	 * Reloads channel types, regions and storages together, leaving the other caches unchanged.
	 */
	public void initRegionData(){
		initChannelType();
		initRegion();
		initStorages();
	}
	
	public static Map<String,Region> getRegion(){
		// Returns the live map, not a copy. After the next initRegion a caller's older reference
		// points at the emptied old map.
		return region;
	}
	
	public static Map<String,Storage> getStorages(){
		return storages;
	}
	
	public static Map<String,PartnerContact> getEmployees(){
		return employees;
	}
	
	
	/**
	 * The four id and code maps are cleared and refilled in place, while customers is built in tmp
	 * and swapped. Only customers whose supplierId equals auto_orgId are loaded. Each customer is
	 * indexed by id, applyerId and unionId, and when extCode is non-empty also by its full and
	 * short code. When two rows share a key, the later row wins.
	 */
	public void  initCustomers() {
		customersMap.clear();
		customerByIdMap.clear();
		customerByExtCode.clear();
		customerByExtCode_long.clear();
		Map<String, Customer> tmp = new HashMap<String, Customer>();
		// orgId is joined into the HQL text, so the config value must be present.
		String orgId = ConfigFactory.get().get("auto_orgId");
		List<Customer> _customers = baseDao.findEntity("from Customer where supplierId = '"+orgId+"'", Customer.class);
		for (Customer c : _customers) {
			 customerByIdMap.put(c.getId(), c);
		    tmp.put(c.getApplyerId(),c);
		    customersMap.put(c.getUnionId(), c);
		    if(StringUtils.isNotEmpty(c.getExtCode())){
		    	initCustomerByCode(c);
		    }
		}
		customers = tmp;
	}
	
	/**
	 * Build-then-swap load keyed by PredictConfig id.
	 */
	public void initPredictConfigs(){
		logger.info("loading predictConfig cache...................");
		Map<String, PredictConfig> tmp = new HashMap<String, PredictConfig>();
		List<PredictConfig> predicts = baseDao.findEntity("from PredictConfig ", PredictConfig.class);
		for(PredictConfig pc : predicts){
			tmp.put(pc.getId(), pc);
		}
		predictConfigs.clear();
		predictConfigs = tmp;
		logger.info("loading predictConfig cache finished.................");
	}
	
	/**
	 * Indexes a customer under its full extCode and, when extCode has a '.', under the part after
	 * the last '.'. For "A.B.123" the long key is "A.B.123" and the short key is "123"; "123" with
	 * no dot gets only the long key. The contains checks rely on Customer.equals to skip repeats.
	 */
	private void initCustomerByCode(Customer c){
		String shortCode = c.getExtCode().lastIndexOf(".") > -1 ? c.getExtCode().substring(c.getExtCode().lastIndexOf(".")+1):"";
		 List<Customer> customerCodeLong = customerByExtCode_long.get(c.getExtCode());
		    if(Beans.isEmpty(customerCodeLong)){
		    	customerCodeLong = new ArrayList<Customer>();
		    	customerByExtCode_long.put(c.getExtCode(), customerCodeLong);
		    }
		    if(!customerCodeLong.contains(c)){
		    	customerCodeLong.add(c);
		    }
		    if(Beans.isNotEmpty(shortCode)){
		    	 List<Customer> customerCodeShort = customerByExtCode.get(shortCode);
				    if(Beans.isEmpty(customerCodeShort)){
				    	customerCodeShort = new ArrayList<Customer>();
				    	customerByExtCode.put(shortCode, customerCodeShort);
				    }
				    if(!customerCodeShort.contains(c)){
				    	customerCodeShort.add(c);
				    }
		    }
	}
	
	public static Customer getCustomer(String unionId){
		// The key is unionId; a customer with a null unionId is stored under the null key.
		return customersMap.get(unionId);
	}
	
	public static Customer getCustomerById(String id){
		// Lookup by customer id only; there is no database fallback.
		return customerByIdMap.get(id);
	}
	
	
	/**
	 * The field is cleared and then replaced by the freshly built map, keyed by shop id.
	 */
	public  void initPartnerShop(){
		partnerShopMap.clear();
		Map<String, PartnerShop> tmp = new HashMap<String, PartnerShop>();
		List<PartnerShop> _PartnerShop = baseDao.findEntity("from PartnerShop ", PartnerShop.class);
		for (PartnerShop c : _PartnerShop) {
		    tmp.put(c.getId(), c);
		}
		partnerShopMap = tmp;
	}
	
    /**
	   *根据id获取partnerShop
	   * @param no
	   * @return
	   */
public static PartnerShop getPartnerShop(String no) {
	// The key is the shop id stored by initPartnerShop, although the parameter is called no.
	return partnerShopMap.get(no);
	}

/**
 * Build-then-swap load of campaign view rows keyed by id.
 */
public void initCampaigns(){
	Map<String, CampaignlistV> tmp = new HashMap<String, CampaignlistV>();
	List<CampaignlistV> _campaign = baseDao.findEntity("from CampaignlistV ", CampaignlistV.class);
	for (CampaignlistV c : _campaign) {
		tmp.put(c.getId(), c);
	}
	campaigns.clear();
	campaigns = tmp;
}

public static String getCampaignName(String id){
	// Returns null both for an unknown id and for a campaign whose name is null.
	CampaignlistV campaign = campaigns.get(id);
	if(campaign==null){
		return null;
	}
	return campaign.getCampaignName();
}


public static Product getNo(String id){
	// Reads the map keyed by product number that initProduct builds, so the argument is a product
	// number; returns null when it is absent.
	Product p = product.get(id);
	if(p==null){
		return null;
	}
	return p;
}

private void initDisposition(){
	// Loads every Disposition whatever its flag; the getters below filter by type and flag on each
	// call.
	List<Disposition> tmp = baseDao.findEntity("from Disposition" , Disposition.class);
	dispositions.clear();
	dispositions = tmp;
}

public static Map<String,String> getMapByTypeNew(String type){
	// Uses only flag "1" items of the type and maps description to comments. An unknown type gives
	// an empty map, and a repeated description keeps the last item's comments.
	List<ParameterItem> list =  getParameterList(type);
	Map<String,String> map = new HashMap<String,String>();
	for(ParameterItem p :list){
		map.put(p.getDescription(), p.getComments());
	}
  return map;
}

/**
 * Build-then-swap load of Storage rows keyed by id.
 */
public  void initStorages(){
	Map<String, Storage> tmp = new HashMap<String, Storage>();
	List<Storage> _storages = baseDao.findEntity("from Storage ", Storage.class);
	for (Storage s : _storages) {
		tmp.put(s.getId(), s);
	}
	storages.clear();
	storages = tmp;
}

/**
 * Loads the org's products once and indexes them twice: product by number and products by id. A
 * product number shared by several rows keeps the last one.
 */
public void initProduct(){
	Map<String, Product> tmp = new HashMap<String, Product>();
	Map<String, Product> tmps = new HashMap<String, Product>();
	String orgId = ConfigFactory.get().get("auto_orgId");
	List<Product> _product = baseDao.findEntity("from Product where orgId = '"+orgId+"'", Product.class);
	for (Product p : _product) {
	   tmps.put(p.getId(),p);
	   tmp.put(p.getNo(), p);
	}
	product.clear();
	product = tmp;
	products.clear();
	products = tmps;
}

/**
 * Build-then-swap load of Position rows keyed by id.
 */
public  void initPositions(){
	Map<String, Position> tmp = new HashMap<String, Position>();
	List<Position> _positions = baseDao.findEntity("from Position" , Position.class);
	for (Position p : _positions) {
		tmp.put(p.getId(), p);
	}
	positions.clear();
    positions = tmp;
}

/**
 * employees gets every contact by id. employeeMap is cleared in place and gets only contacts whose
 * partnerId equals auto_orgId, keyed by contact name, so two same-named contacts keep the later
 * one.
 */
public void initEmployees(){
	employeeMap.clear();
	Map<String, PartnerContact> tmp = new HashMap<String, PartnerContact>();
	List<PartnerContact> _employees = baseDao.findEntity("from PartnerContact" , PartnerContact.class);
	for (PartnerContact e : _employees) {
		tmp.put(e.getId(), e);
		String orgId = ConfigFactory.get().get("auto_orgId");
		// auto_orgId is read for each contact and must not be null, since equals is called on it.
		if(orgId.equals(e.getPartnerId())){
		employeeMap.put(e.getContactName(), e);
		}
	}
	employees.clear();
	employees = tmp;
}

public static String getEmployeeId(String name){
	// Resolves a name through employeeMap, so only contacts of the configured org are found.
	if(employeeMap.get(name)!=null){
		return employeeMap.get(name).getId();
	}
	return null;
}

/**
 * Build-then-swap load of ChannelType rows keyed by id.
 */
public  void initChannelType(){
	Map<String, ChannelType> tmp = new HashMap<String, ChannelType>();
	List<ChannelType> _channelType = baseDao.findEntity("from ChannelType" , ChannelType.class);
	for (ChannelType e : _channelType) {
		tmp.put(e.getId(), e);
	}
	channelType.clear();
	channelType = tmp;
}

/**
 * Build-then-swap load of ProductCategory rows keyed by id.
 */
public  void initProductCategorys(){
	Map<String, ProductCategory> tmp = new HashMap<String, ProductCategory>();
	List<ProductCategory> pcs = baseDao.findEntity("from ProductCategory" , ProductCategory.class);
	for (ProductCategory pc : pcs) {
		tmp.put(pc.getId(), pc); 
	}
	productCategorys.clear();
	productCategorys = tmp;
}

/**
 * After the swap, each region is added to the childList of the region named by its parentId. A
 * region whose parent is not in the map is left as a root, and a region is only linked to parents
 * loaded in the same call.
 */
public  void initRegion(){
	Map<String, Region> tmp = new HashMap<String, Region>();
	List<Region> list = baseDao.findEntity("from Region" , Region.class);
	for (Region regionItem : list) {
		tmp.put(regionItem.getId(), regionItem); 
	}
	region.clear();
	region = tmp;
	for(Iterator<Region> it = region.values().iterator(); it.hasNext();){
		Region partner = it.next();
		Region parent = region.get(partner.getParentId());
		if(parent != null){
			parent.getChildList().add(partner);
		}
	}
}

/**
 * partnersByNo is cleared and refilled in place, while partners is built in tmp and swapped. Only
 * partners whose masterOuId equals auto_orgId are loaded. After the swap, each partner is added to
 * its parent's childPartner list when the parent is in the map.
 */
@SuppressWarnings("unchecked")
public void initPartners(){
	partnersByNo.clear();
	Map<String, Partner> tmp = new HashMap<String, Partner>();
	String orgCode = ConfigFactory.get().get("auto_orgId");
	List<Partner> _partners = baseDao.findEntity("from Partner where masterOuId = '"+orgCode+"'", Partner.class);
	for (Partner p : _partners) {
		tmp.put(p.getId(), p);
		partnersByNo.put(p.getNo(), p);
		// The check is on clientAppNo, but the list key is clientNo. partnerByShortExtCode is not
		// cleared here, so a reload appends partners again to lists that already exist.
		if(Beans.isNotEmpty(p.getClientAppNo())){
			List<Partner> partners = partnerByShortExtCode.get(p.getClientNo());
			if(Beans.isEmpty(partners)){
				partners = new ArrayList<Partner>();
				partnerByShortExtCode.put(p.getClientNo(), partners);
			}
			partners.add(p);
		}
    }
	partners.clear();
	partners = tmp;
	for(Iterator<Partner> it = partners.values().iterator(); it.hasNext();){
		Partner partner = it.next();
		Partner parent = partners.get(partner.getParentPartnerId());
		if(parent != null){
			parent.getChildPartner().add(partner);
		}
	}
}


public static Partner getPartnerById(String id){
	// An empty id returns null without a lookup. On a miss the partner is loaded by id and cached,
	// even if it belongs to another org.
	if(Beans.isEmpty(id)) return null;
	Partner p = partners.get(id);
	if(Beans.isEmpty(p)){
		Partner ptemp = baseDao.get(Partner.class, id);
		if(Beans.isNotEmpty(ptemp)){
			partners.put(ptemp.getId(), ptemp);
		}
		return ptemp;
	}
	return p;
}

public static PredictConfig getPredictConfig(String id){
	// Delegates to getPredictConfigById.
	return getPredictConfigById(id);
}

public static PredictConfig getPredictConfigById(String id){
	// On a miss the row is loaded by id and cached when found; null when it does not exist.
	PredictConfig pc = predictConfigs.get(id);
	if(Beans.isEmpty(pc)){
		PredictConfig ptemp = baseDao.get(PredictConfig.class, id);
		if(Beans.isNotEmpty(ptemp)){
			predictConfigs.put(ptemp.getId(), ptemp);
		}
		return ptemp;
	}
	return pc;
}


/**
 * 描述翻译成值
 * @param type
 * @param description
 * @return
 */
public static ParameterItem  getParameterByDescription(String type,String description){
	// Searches only flag "1" items. When nothing matches it returns a new empty ParameterItem
	// rather than null, and each item's description must be non-null.
	List<ParameterItem> listParameter = getParameterList(type);
	for(ParameterItem parameterItem : listParameter){
		if(parameterItem.getDescription().equals(description)){
			return parameterItem;
		}
	}
	return new ParameterItem();
}

public void addOrUpdatePartnerArea(String id){
	// The id is used both to load the PartnerArea and to match entries by partnerId. Only the
	// first matching entry is replaced; when none matches the list is left as it is.
	PartnerArea partnerArea = baseDao.get(PartnerArea.class, id);
	if(Beans.isEmpty(partnerArea)){
		return;
	}
	for(int i=0 ;i<partnerAreaList.size();i++){
		if(partnerAreaList.get(i).getPartnerId().equals(id)){
			partnerAreaList.set(i, partnerArea);
			break;
		}
	}
}

public void initDescription(){
	// Rows with flag=1 in order_by order, each a map of column name to value; the getters below
	// read the TYPE, VAL and DESCRIPTION columns.
	description = newBaseDao.findBySql("select * from CX_AWK_DISPOSITION s where flag=1 order by s.order_by ");
}

public static List<Map<String,Object>> getDescriptions(String type){
	// Returns the rows of one type in their load order; type must be non-null.
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	for(Map<String,Object> map : description){
		if(type.equals(map.get("TYPE"))){
			list.add(map);
		}
	}
	return list;
}

public static Disposition getDispositionFirst(String type){
	// First flag "1" disposition of the type in load order, or null. Every disposition of the type
	// must have a non-null flag.
	for(Disposition dis : dispositions){
		if(type.equals(dis.getType())&&dis.getFlag().equals("1")){
			return dis;
		}
	}
	return null;
}

/**
 * 会员查询人缓存
 */
public void initPersons(){
	// Loads distinct personNo/personName pairs for the current org through a bound parameter. If
	// one number has two names, the later row wins.
	Map<String, String> tmp = new HashMap<String, String>();
	String hql = " select c.personNo,c.personName from CustomerMatchPerson c where orgId = ? group by c.personNo,c.personName ";
	List<Object> list = baseDao.findEntity(hql, new Object[]{StringUtils.getOrgId()});
	for(Object obj : list){
		Object[] object = (Object[])obj;
		tmp.put((String)object[0], (String) object[1]);
	}
	persons = tmp;
}

/** 根据会员查询人的编号获取该会员查询人的姓名 */
public static String getPersonName(String id){
	// An unknown number gives an empty string, not null.
	String s = persons.get(id);
	return s == null ? "" : s;
}

/** 根据会员查询人的编号返回名称+空格+编号 */
public static String getPersonNoAndName(String id){
	String s = persons.get(id);
	// When P01 maps to N, the result is "N P01"; an unknown number gives "".
	return s == null ? "" : s+" "+id;
}

public void initInterfaceConfigs(){
	// Rebuilt into tmp and swapped; a repeated TYPE keeps the last row's ADDRESS.
	Map<String, String> tmp = new HashMap<String, String>();
	List<Map<String, Object>> list = newBaseDao.findBySql(" select * from CX_CALL_INTERFACE_CONFIG where flag = '1' and org_Id "
			+ "= '"+ConfigFactory.get().get("auto_orgId")+"' ");
	for(Map<String, Object> map : list){
		tmp.put((String)map.get("TYPE"), (String)map.get("ADDRESS"));
	}
	interfaceConfigs = tmp;
}

public static String getInterfaceConfig(String type){
	// Returns null both for a missing type and for one whose address is empty.
	return Beans.isNotEmpty(interfaceConfigs.get(type)) ? interfaceConfigs.get(type) : null;
}

/**
 * Wraps the value in single quotes and doubles any embedded quote, so ab'c becomes 'ab''c'; value
 * must be non-null.
 */
private static String quoteLiteral(String value) {
	return "'" + value.replace("'", "''") + "'";
}

public String getExtCodeS(String partnerId) {
	// Resolves the customer through the applyerId-keyed map and queries the account list view for
	// its extCode. It returns the second column of each row as a quoted, comma-separated list, for
	// example rows x and y give 'x','y'. It returns "" when there is no customer, no code or no
	// row.
	Customer customer = Cache.getApplyer(partnerId);
	String code=customer==null ? null : customer.getExtCode();
	if(Beans.isEmpty(code)){
		return "";
	}
	StringBuilder extCodes = new StringBuilder();
	StringBuilder sql = new StringBuilder();
	sql.append(" SELECT * FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW WHERE EXTCODE = ")
	   .append(quoteLiteral(code));
	List<Object[]> list2 = baseDao.findBySql(sql.toString());
	for(int i = 0 , size = list2.size() ; i < size ; i++ ){
		Object[] objs = list2.get(i);
		if(objs == null || objs.length <= 0)
			continue;
		// objs[1] must be non-null for every returned row.
		extCodes.append(quoteLiteral(objs[1].toString())).append(",");
	}
	// Drops the trailing comma left by the loop.
	if(extCodes.length()>0)
		extCodes = extCodes.deleteCharAt(extCodes.length()-1);
	return extCodes.toString();
}

public static List<Disposition> getDispositionValid(String type){
	// Only flag "1"; every disposition of the type needs a non-null flag.
	List<Disposition> dislist = new ArrayList<Disposition>();
	for(Disposition dis : dispositions){
		if(type.equals(dis.getType()) && dis.getFlag().equals("1")){
			dislist.add(dis);
		}
	}
	return dislist;
}

public static List<Disposition> getDispositionValidForList(String type){
	// Keeps flags "1" and "0" and drops any other value.
	List<Disposition> dislist = new ArrayList<Disposition>();
	for(Disposition dis : dispositions){
		if(type.equals(dis.getType()) && (dis.getFlag().equals("1") || dis.getFlag().equals("0"))){
			dislist.add(dis);
		}
	}
	return dislist;
}

public static List<Disposition> getDispositionAll(String type){
	// Every disposition of the type whatever its flag, in load order.
	List<Disposition> dislist = new ArrayList<Disposition>();
	for(Disposition dis : dispositions){
		if(type.equals(dis.getType())){
			dislist.add(dis);
		}
	}
	return dislist;
}

public static Map<String,String> getMapByType(String type,String orgId){
	// Takes flag 0 or 1 dispositions of the type and keeps those whose orderBy equals orgId,
	// mapping val to disposition text. A repeated val keeps the last.
	List<Disposition> list = getDispositionValidForList(type);
	Map<String,String> map = new HashMap<String,String>();
	for(Disposition mapdes : list){
		if(orgId.equals(mapdes.getOrderBy())){
			map.put(StringUtils.objToStr(mapdes.getVal()), StringUtils.objToStr(mapdes.getDisposition()));
		}
	}
  return map;
}


public static Map<String,String> getMapByType2(String type,String orgId){
	// getItems returns null for a type not in types, so type must be a known dictionary type. It
	// keeps items of the org whose low is "1" or "0" and maps name to val.
	List<DictionaryItem> list = getItems(type);
	Map<String,String> map = new HashMap<String,String>();
	for(DictionaryItem mapdes : list){
		if(orgId.equals(mapdes.getBusinessId()) && ("1".equals(mapdes.getLow()) || "0".equals(mapdes.getLow()))){
			map.put(StringUtils.objToStr(mapdes.getName()), StringUtils.objToStr(mapdes.getVal()));
		}
	}
  return map;
}

public static Map<String,String> getMapByTypeForList(String type){
	// Maps val to disposition text for every disposition of the type; a repeated val keeps the
	// last.
	List<Disposition> list = getDispositionAll(type);
	Map<String,String> map = new HashMap<String,String>();
	for(Disposition mapdes : list){
			map.put(StringUtils.objToStr(mapdes.getVal()), StringUtils.objToStr(mapdes.getDisposition()));
	}
  return map;
}


public static String getDesByParms(String type,String parms){
	// Joins the parms column of the type's rows with commas. For two rows with VAL 1 and 2 and
	// parms "VAL" the result is "1,2". A missing column adds the text "null".
	List<Map<String,Object>> list = getDescriptions(type);
	String parm = "";
	for(Map<String,Object> map : list){
		parm += map.get(parms)+",";
	}
	if(parm.length()>0){
		parm = parm.substring(0, parm.length()-1);
	}
	return parm;
}

public static String getDesByVal(String type,String val){
	// The first row whose VAL text equals val gives its DESCRIPTION; "" when none matches.
	List<Map<String,Object>> list = getDescriptions(type);
	String value = "";
	for(Map<String,Object> map : list){
		String vals = StringUtils.objToStr(map.get("VAL"));
		if(val.equals(vals)){
			value = StringUtils.objToStr(map.get("DESCRIPTION"));
			break;
		}
	}
	return value;
}

public static String getValByParms(String type,String parms){
	// Reverse of getDesByVal: matches DESCRIPTION and returns VAL.
	List<Map<String,Object>> list = getDescriptions(type);
	String value = "";
	for(Map<String,Object> map : list){
		String parm = StringUtils.objToStr(map.get("DESCRIPTION"));
		if(parms.equals(parm)){
			value = StringUtils.objToStr(map.get("VAL"));
			break;
		}
	}
	return value;
}

public static LinkedHashMap<String, String> getMapByParms(String type,String key,String value) {
	// LinkedHashMap keeps the order_by order of the rows; a repeated key keeps its first position
	// but the last value.
	List<Map<String, Object>> list = getDescriptions(type);
	LinkedHashMap<String, String> linkMap = new LinkedHashMap<String, String>();
	for (Map<String, Object> map : list) {
		String key1 = StringUtils.objToStr(map.get(key));
		String value1 = StringUtils.objToStr(map.get(value));
		linkMap.put(key1, value1);
	}
	return linkMap;
}

public static String getDesByTypeAndVal(String type,String val){
	// Searches every disposition of the type, active or not, and returns the first matching
	// disposition text.
	List<Disposition> list =  getDispositionAll(type);
	String value = "";
	for(Disposition dis:list){
		String vals = StringUtils.objToStr(dis.getVal());
		if(val.equals(vals)){
			value = StringUtils.objToStr(dis.getDisposition());
			break;
		}
	}
	return value;
}

public static String getDesByTypeAndDisposition(String type,String disposition){
	// Reverse of getDesByTypeAndVal: matches the disposition text and returns its val.
	List<Disposition> list =  getDispositionAll(type);
	String value = "";
	for(Disposition dis:list){
		String dispositions = StringUtils.objToStr(dis.getDisposition());
		if(disposition.equals(dispositions)){
			value = StringUtils.objToStr(dis.getVal());
			break;
		}
	}
	return value;
}

/**
 * 根据大客户ID 获取其下级客户
 * */
public static List<Partner> getPartnersBySupplierId(String supplierId){
	// Scans all cached partners and keeps those whose parentPartnerId equals supplierId. Partners
	// with no parent are skipped, so an empty supplierId finds nothing.
	List<Partner> _partners = new ArrayList<Partner>();
	
	Set<String> keys = partners.keySet();
	Iterator<String> it=keys.iterator();
	while(it.hasNext()){
		String key = it.next();
		Partner partner = partners.get(key);
		if(StringUtils.isEmpty(partner.getParentPartnerId())){
			continue;
		}
		if(partner.getParentPartnerId().equals(supplierId)){
			_partners.add(partner);
		}
	}
	return _partners;
}

public static Partner getPartnerByNo(String no){
	// Reads the number-keyed map that initPartners refills; there is no database fallback.
	return partnersByNo.get(no);
}

public static Region getRegionById(String id){
	return region.get(id);
}

public static String getPositionName(String id){
	// Returns "" for an unknown position id.
	Position p = positions.get(id);
	if(p==null){
		return "";
	}
	return p.getPostName();
}

public static String getChannelTypeName(String id){
	// Returns "" for an unknown channel type id.
	ChannelType p = channelType.get(id);
	if(p==null){
		return "";
	}
	return p.getName();
}
public static String getChannelTypeId(String id){
	// Returns the stored id, so the input comes back unchanged when it is cached and "" when it is
	// not.
	ChannelType p = channelType.get(id);
	if(p==null){
		return "";
	}
	return p.getId();
}

public static ChannelType getChannel(String id){
	return channelType.get(id);
}

public static String getApplyerName(String id){
	// The key is applyerId, as stored in customers by initCustomers.
	Customer p = customers.get(id);
	if(p==null){
		return "";
	}
	return p.getApplyerName();
}

public static Customer getApplyer(String id){
	Customer p = customers.get(id);
	if(p==null){
		return null;
	}
	return p;
}

public static String getApplyerCode(String id){
	// Returns "" for an unknown applyerId.
	Customer p = customers.get(id);
	if(p==null){
		return "";
	}
	return p.getApplyerCode();
}
public static String getStorageName(String storageId){
	// Unlike most name getters, an unknown id gives null, not "".
	Storage storage = storages.get(storageId);
	if(storage==null){
		return null;
	}
	return storage.getStorageName();
	
}
public static String getStorageCode(String storageId){
	Storage storage = storages.get(storageId);
	if(storage==null){
		return null;
	}
	return storage.getStorageCode();
}


private void initCurrencyTypes() {
	// Currency types are replaced in one step; getEnumJSON and getCurrencyTypeName read the list.
	List<CurrencyType> tmp = baseDao.findEntity("from CurrencyType" , CurrencyType.class);
	currencyTypes.clear();
	currencyTypes = tmp;
}



@SuppressWarnings("unchecked")
public void initEnums(){
	StringBuffer hql = new StringBuffer();
	hql.append("from DictionaryItem where activeFlg='Y' and ");
	hql.append(" type in ( ");
	int count = 1;
	for(String key : types.keySet()){
		hql.append("'").append(key).append("'");
		// Adds a comma after every key but the last; three keys give 'A','B','C'.
		if(count++ < types.size()){
		    hql.append(",");
		}
	}
	hql.append(" ) ");
	hql.append(" order by orderBy ");
	List<DictionaryItem> items = baseDao.findEntity(hql.toString() , DictionaryItem.class);
	DictionaryItem item_15 = new DictionaryItem("item_15", "1", "专柜一", "STORE_TYPE", "");
	DictionaryItem item_16 = new DictionaryItem("item_16", "2", "专柜二", "STORE_TYPE", "");
	DictionaryItem item_17 = new DictionaryItem("item_17", "3", "柜三", "STORE_TYPE", "");
	// The fixed items come after the query rows, so in each type's list they follow any rows
	// already loaded for that type.
	items.add(item_15);
	items.add(item_16);
	items.add(item_17);
	DictionaryItem item_11 = new DictionaryItem("item_11","1","客户","APPLY_SCOPE","");
	DictionaryItem item_12 = new DictionaryItem("item_12","2","组织","APPLY_SCOPE","");
	DictionaryItem item_13 = new DictionaryItem("item_13","3","客户及组织","APPLY_SCOPE","");
	DictionaryItem item_14 = new DictionaryItem("item_14","4","无","APPLY_SCOPE","");
	// Added in reverse order of construction, so the APPLY_SCOPE list runs from val 4 down to 1.
	items.add(item_14);
	items.add(item_13);
	items.add(item_12);
	items.add(item_11);
	DictionaryItem item_6 = new DictionaryItem("item_6","Y","是","YON","");
	DictionaryItem item_7 = new DictionaryItem("item_7","N","否","YON","");
	items.add(item_6);
	items.add(item_7);
	DictionaryItem item_20 = new DictionaryItem("item_20","1","营养培训","TRAIN_TYPE","");
	DictionaryItem item_21 = new DictionaryItem("item_21","2","虹膜培训","TRAIN_TYPE","");
	items.add(item_20);
	items.add(item_21);
	DictionaryItem item_22 = new DictionaryItem("item_22","1","有","YOW","");
	DictionaryItem item_23 = new DictionaryItem("item_23","2","无","YOW","");
	items.add(item_22);
	items.add(item_23);
	DictionaryItem item_24 = new DictionaryItem("item_24","0","组织","BUDGET_TYPE","");
	DictionaryItem item_25 = new DictionaryItem("item_25","1","渠道","BUDGET_TYPE","");
	DictionaryItem item_26 = new DictionaryItem("item_26","2","大区","BUDGET_TYPE","");
	DictionaryItem item_27 = new DictionaryItem("item_27","3","区域","BUDGET_TYPE","");
	items.add(item_24);
	items.add(item_25);
	items.add(item_26);
	items.add(item_27);
	DictionaryItem item_28 = new DictionaryItem("item_28","0","合同内","BUDGET_TARGET","");
	DictionaryItem item_29 = new DictionaryItem("item_29","1","OTC","BUDGET_TARGET","");
	DictionaryItem item_30 = new DictionaryItem("item_30","2","大区","BUDGET_TARGET","");
	DictionaryItem item_31 = new DictionaryItem("item_31","3","商超","BUDGET_TARGET","");
	DictionaryItem item_32 = new DictionaryItem("item_32","4","电商","BUDGET_TARGET","");
	DictionaryItem item_33 = new DictionaryItem("item_33","5","直营","BUDGET_TARGET","");
	items.add(item_28);
	items.add(item_29);
	items.add(item_30);
	items.add(item_31);
	items.add(item_32);
	items.add(item_33);
	
	DictionaryItem item_9 = new DictionaryItem("PRODUCT", "PRODUCT", "产品", "TCBJ_DISCOUNT_PRODUCT_TYPE", "");
	DictionaryItem item_10 = new DictionaryItem("GIFT", "GIFT","赠品", "TCBJ_DISCOUNT_PRODUCT_TYPE", "");
	DictionaryItem item_910 = new DictionaryItem("FULL", "FULL","全品折让", "TCBJ_DISCOUNT_PRODUCT_TYPE", "");
	items.add(item_9);
	items.add(item_10);
	items.add(item_910);
	Map<String, List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();
	for (String type : types.keySet()) {
		List<DictionaryItem> dis =  tmp.get(type);
        // tmp starts empty and each key of types is visited once, so a new list is always created
        // here.
        if(dis == null ){
        	dis = new ArrayList<DictionaryItem>();
        }
        tmp.put(type, dis);
		for (DictionaryItem item : items) {
			// Items without a type are skipped, since equals is called on the type.
			if(item.getType()==null){
				continue;
			}
			if(item.getType().equals(type)){
			    dis.add(item);
			}
		}
	}
	dictionarys.clear();
	dictionarys = tmp;    
}

@SuppressWarnings("unchecked")
public void initSystemFunction() {
	// Both maps are cleared and refilled in place. Only functions with futureState "0" are loaded,
	// keyed by "futureType:functionInvoking" and by rowId. A futureType GET with functionInvoking
	// /api/x gives the key "GET:/api/x", the form getSysFunc builds.
	systemFunctionMap.clear();
	systemFunctionIDMap.clear();
	StringBuffer hql = new StringBuffer();
	List<Object> args = new ArrayList<Object>();
	hql.append(" from SystemFunction");
	hql.append(" where futureState = ?");
	args.add("0");
	List<SystemFunction> funcs = baseDao.findEntity(hql.toString(), args.toArray(), SystemFunction.class);
	for(SystemFunction func : funcs){
		systemFunctionMap.put(func.getFutureType()+":"+func.getFunctionInvoking(), func);
		systemFunctionIDMap.put(func.getRowId(), func);
	}
}

public void initPartnerArea() {
	// Replaces the list with every PartnerArea row.
	logger.info("loading partner area cache................");
	partnerAreaList.clear();
	StringBuffer hql = new StringBuffer();
	hql.append(" from PartnerArea ");
	partnerAreaList =  baseDao.findEntity(hql.toString(), PartnerArea.class);
	logger.info("loading partner area cache finished................");	
}

public static List<PartnerArea> getAreaPartnerById(String id, String type){
	// A type of "region" matches regionId and "district" matches districtId; any other type, an
	// empty argument or an empty cache returns an empty list.
	List<PartnerArea> list = new ArrayList<PartnerArea>();
	if(Beans.isEmpty(id) || Beans.isEmpty(type) || partnerAreaList.size()<=0){
		return list;
	}
	for(PartnerArea p :partnerAreaList){
		if("region".equals(type)&&id.equals(p.getRegionId())){
			list.add(p);
		}else if("district".equals(type) && id.equals(p.getDistrictId())){
			list.add(p);
		}
	}
	return list;
}

public static PartnerArea getPartnerAreaById(String id){
	// Returns a new empty PartnerArea rather than null when nothing matches. Each cached entry
	// needs a non-null partnerId.
	PartnerArea partnerArea = new PartnerArea();
	if(Beans.isEmpty(id) || partnerAreaList.size()<=0){
		return partnerArea;
	}
	for(PartnerArea p :partnerAreaList){
		if(p.getPartnerId().equals(id)){
			partnerArea = p;
			break;
		}
	}
	return partnerArea;
}

public static PartnerArea getPartnerAreaByCode(String code){
	// Same scan as getPartnerAreaById, on partnerCode; each entry needs a non-null code.
	PartnerArea partnerArea = new PartnerArea();
	if(Beans.isEmpty(code) || partnerAreaList.size()<=0){
		return partnerArea;
	}
	for(PartnerArea p :partnerAreaList){
		if(p.getPartnerCode().equals(code)){
			partnerArea = p;
			break;
		}
	}
	return partnerArea;
}
public static void addSystemFunction(SystemFunction systemFunction){
	// Adds the function whatever its futureState, unlike updateSystemFunction.
	if(systemFunction != null){
		systemFunctionMap.put(systemFunction.getFutureType()+":"+systemFunction.getFunctionInvoking(), systemFunction);
		systemFunctionIDMap.put(systemFunction.getRowId(), systemFunction);
	}
}

public static void updateSystemFunction(SystemFunction systemFunction){
	// Removes the old entry by rowId and its old composite key first, so a changed type or URL
	// leaves no stale key. The function is put back only when futureState is "0".
	if(systemFunction != null){
		SystemFunction function = systemFunctionIDMap.remove(systemFunction.getRowId());
		if(function != null){
			systemFunctionMap.remove(function.getFutureType()+":"+function.getFunctionInvoking());
		}
		if("0".equals(systemFunction.getFutureState())){//是否启用
			systemFunctionMap.put(systemFunction.getFutureType()+":"+systemFunction.getFunctionInvoking(), systemFunction);
			systemFunctionIDMap.put(systemFunction.getRowId(), systemFunction);
		}
	}
}

public static void deleteSystemFunction(List<SystemFunction> sysFunctions){
	// Removes each function by rowId and then its cached composite key; the list must be non-null.
	for(SystemFunction systemFunction : sysFunctions){
		SystemFunction function = systemFunctionIDMap.remove(systemFunction.getRowId());
		if(function != null){
			systemFunctionMap.remove(function.getFutureType()+":"+function.getFunctionInvoking());
		}
	}
}

public static SystemFunction getSysFunc(String URL, String method){
	// The exact method key is tried first and then the GET_POST key. For method POST and URL /a,
	// the lookups are "POST:/a" and then "GET_POST:/a".
	SystemFunction systemFunction = systemFunctionMap.get(method+":"+URL);
	if(systemFunction == null){
		//取不到具体方法的访问权限，则看这个接口有没有GET_POST类型的访问权限
		systemFunction = systemFunctionMap.get("GET_POST:"+URL);
	}
	return systemFunction;
}

public static SystemFunction getRootSysFunc(SystemFunction fun){
	// Climbs parentId links through the rowId map and stops at a function with no parentId or
	// whose parent is not cached. It returns the highest cached ancestor, or fun itself; fun must
	// be non-null.
	SystemFunction temp = fun;
	while(StringUtils.isNotEmpty(temp.getParentId())){
		SystemFunction parentFunction = systemFunctionIDMap.get(temp.getParentId());
		if(parentFunction == null)
			break;
		temp = parentFunction;
	}
	return temp;
}

public static Map<String, ProductCategory> getProductCategorys(){
	return productCategorys;
}

public static ProductCategory getProductCategory(String id){
	// Lookup by category id.
	if(getProductCategorys()==null){
		return null;
	}
	return getProductCategorys().get(id);
}

public static List<CurrencyType> getCurrencyTypes() {
	return currencyTypes;
}

public static String getCurrencyTypeName(String code) {
	// Linear scan by currency code; each cached type needs a non-null code, and no match gives "".
	for (CurrencyType type : currencyTypes) {
		if (type.getCurcyCd().equals(code)) {
			return type.getName();
		}
	}
	return "";
}

public static List<DictionaryItem> getItems(String type){
	// Returns the shared list itself, or null for a type that is not a key of types.
	return dictionarys.get(type);
}

/**
 * 根据类型获取枚举项并过滤掉其他组织的枚举项
 * @param type
 * @return
 */
public static List<DictionaryItem> getCurrentOrgItems(String type){
	// Copies the type's list before filtering, so the cached list is not changed. The type must
	// exist, since new ArrayList(null) throws.
	List<DictionaryItem> dictionaryItems = new ArrayList<DictionaryItem>(dictionarys.get(type));
	Iterator<DictionaryItem> iterator = dictionaryItems.iterator();
	while (iterator.hasNext()) {
		DictionaryItem dictionaryItem = iterator.next();
		if(!StringUtils.getOrgId().equals(dictionaryItem.getBusinessId())){
			iterator.remove();
		}
	}
	return dictionaryItems;
}

public static String getItemName(String type,String itemCode){
	// Matches itemCode against the item's name and returns its val. An unknown type or no match
	// gives "".
	List<DictionaryItem> items = getItems(type);
	if(items==null){
		return "";
	}
	for(DictionaryItem item : items){
		if(item.getName().equals(itemCode)){
			return item.getVal();
		}
	}
	return "";
}

public static String getItemType(String type,String val){
	// Reverse of getItemName: matches val and returns the name.
	List<DictionaryItem> items = getItems(type);
	if(items==null){
		return "";
	}
	for(DictionaryItem item : items){
		if(item.getVal().equals(val)){
			return item.getName();
		}
	}
	return "";
}

public static DictionaryItem getItem(String type,String itemCode){
	// Returns the matching item itself, or null for an unknown type or no match.
	List<DictionaryItem> items = getItems(type);
	if(items==null){
		return null;
	}
	for(DictionaryItem item : items){
		if(item.getName().equals(itemCode)){
			return item;
		}
	}
	return null;
}

public static String getPartnerName(String id){
	// Map only, with no database fallback; "" for an unknown id.
	Partner p = partners.get(id);
	if(p==null){
		return "";
	}
	return p.getName();
}

public static Map<String,Partner> getPartners(){
	// Returns the live map that initPartners replaces on reload.
	return partners;
}

public static Partner getPartner(String id) {
	return partners.get(id);
}

public static String getPartnerNo(String id){
	Partner p = partners.get(id);
	if(p==null){
		return "";
	}
	return p.getNo();
}

public static String getPartnerSaleChannelTypeCode(String id){
	// Returns the partner's saleChannelTypeName field.
	Partner p = partners.get(id);
	if(p==null){
		return "";
	}
	return p.getSaleChannelTypeName();
}

public static String getPartnerCSN(String id){
	// Returns the partner's clientAppNo; "" for an unknown id.
	Partner p = partners.get(id);
	if(p==null){
		return "";
	}
	return p.getClientAppNo();
}

public static String getEmployeeName(String id){
	// employees holds contacts of every partner, so any contact id resolves here.
	PartnerContact e = employees.get(id);
	if(e==null){
		return "";
	}
	return e.getContactName();
}

public static String getEmployeeNo(String id){
	PartnerContact e = employees.get(id);
	if(e==null){
		return "";
	}
	return e.getNo();
}

public static String getRegionsName(String id){
	// Returns "" for an unknown region id.
	Region p = region.get(id);
	if(p==null){
		return "";
	}
	return p.getRegionName();
}	

public static String getRegionsCode(String id){
	Region p = region.get(id);
	if(p==null){
		return "";
	}
	return p.getRegionCode();
}	



public static Region getRegions(String id){
	// Returns null for an unknown region id; the same result as getRegionById.
	Region p = region.get(id);
	if(p==null){
		return null;
	}
	return p;
}	

public static OaDepartment getOaDepartmentById(String id){
	// Empty id returns null. On a miss the department is loaded by id and cached when found.
	if(StringUtils.isEmpty(id)) return null;
	OaDepartment oaDepartment = oaDepartmentId.get(id);
	if(Beans.isEmpty(oaDepartment)){
		oaDepartment = baseDao.get(OaDepartment.class, id);
		if(Beans.isNotEmpty(oaDepartment)){
			oaDepartmentId.put(id, oaDepartment);
		}
	}
	return oaDepartment;
}

public static String getOaDepartmentNameById(String id){
	// Goes through getOaDepartmentById, so it may query the database; "" when not found.
	OaDepartment oaDepartment = getOaDepartmentById(id);
	if(oaDepartment!=null){
	  return oaDepartment.getName();
	}
	return "";
}

public static String getProductName(String id){
	// Goes through getProduct and so may query and cache the row. getProductType, getProductUnit
	// and getProductNo read only the map.
	if(Beans.isEmpty(id)) return "";
	Product p = getProduct(id);	
	if(Beans.isEmpty(p)){
		return "";
	}
	return p.getName();
}

public static String getProductType(String id){
	// Map only; returns "" for an id not cached.
	Product p = products.get(id);	
	if(p==null){
		return "";
	}
	return p.getType();
}

public static String getProductUnit(String id){
	Product p = products.get(id);	
	if(p==null){
		return "";
	}
	return p.getUnitName();
}

public static String getProductNo(String id){
	Product p = products.get(id);	
	if(p==null){
		return "";
	}
	return p.getNo();
}

public static Product getProduct(String id){
	// Empty id returns null without a lookup.
	if(StringUtils.isEmpty(id)){
		return null;
	}
	return getProductById(id);	
}

private static Product getProductById(String id) {
	// On a miss the product is loaded by id and added to products, but not to the number-keyed
	// map.
	Product p = products.get(id);
	if (Beans.isEmpty(p)) {
		Product ptemp = baseDao.get(Product.class, id);
		if (Beans.isNotEmpty(ptemp)) {
			products.put(ptemp.getId(), ptemp);
		}
		return ptemp;
	}
	return p;
}


public static Product getProductByNo(String no){
	// Scans the id-keyed map, so it also finds products cached by getProductById. Each lookup is
	// linear in the number of products.
	Set<String> productId=products.keySet();
	for(Iterator<String> it=productId.iterator();it.hasNext();){
		String key = it.next();
		Product p = products.get(key);	
		if(StringUtils.isNotEmpty(p.getNo()) && p.getNo().equals(no)){
			return p;
		}
	}
	return null;
}

public static Product getProductByEasNo(String easNo){
	// Linear scan by EAS number; products with an empty EAS number are skipped.
	Set<String> productId=products.keySet();
	for(Iterator<String> it=productId.iterator();it.hasNext();){
		String key = it.next();
		Product p = products.get(key);	
		if(StringUtils.isNotEmpty(p.getEasNo()) && p.getEasNo().equals(easNo)){
			return p;
		}
	}
	return null;
}

public String getEnumJSON(){
	// Returns the memoized text when present; init clears it so a reload rebuilds it.
	if(cacheJSON !=null){
		return cacheJSON;
	}
	StringBuffer sb = new StringBuffer();
	sb.append("var ___dictionarys = ");
	Map<String,List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();
	for(String key : dictionarys.keySet()){
		List<DictionaryItem> items = dictionarys.get(key);
		// The country, province, city and county lists are left out of the script text.
		if("COUNTRY".equals(key) || "STATE_ABBREV".equals(key) || "TCBJ_CITY".equals(key) || "COUNTY".equals(key)){
			;
		}else{
		    tmp.put(key, items);
		}
	}
	// The output reads "var ___dictionarys = {...};var ___currencytype = [...];", serialized with
	// fastjson.
	sb.append(JSON.toJSONString(tmp));
	sb.append(";");
	sb.append("var ___currencytype = ");
	sb.append(JSON.toJSONString(currencyTypes));
	sb.append(";");
    cacheJSON = sb.toString();
    return cacheJSON;
}

public String getEmployeeJSON(String partnerId){
	// Not cached: each call queries the contacts of the partner through a bound parameter; an
	// empty partnerId returns null.
	if(StringUtils.isEmpty(partnerId)){
	    return null;
	}
	StringBuffer sb = new StringBuffer();
	sb.append("var ___employees = ");
	List<PartnerContact> cs = baseDao.findEntity("from PartnerContact where partnerId=?" , new Object[]{partnerId}, PartnerContact.class);
	sb.append(JSON.toJSONString(cs));
	sb.append(";");
	return sb.toString();
}

public static String getSiebelUrl() {
	return siebelUrl;
}

static void setSiebelUrl(String siebelUrl) {
	// Once a non-empty URL is stored, later calls are ignored.
	if(StringUtils.isNotEmpty(Cache.siebelUrl)) return;
	Cache.siebelUrl = siebelUrl;
}

public static String getSiebelUser() {
	return siebelUser;
}

static void setSiebelUser(String siebelUser) {
	// Same rule as setSiebelUrl: the first non-empty value stays.
	if(StringUtils.isNotEmpty(Cache.siebelUser)) return;
	Cache.siebelUser = siebelUser;
}

public static String getSiebelPwd() {
	return siebelPwd;
}

static void setSiebelPwd(String siebelPwd) {
	// Same rule as setSiebelUrl: the first non-empty value stays.
	if(StringUtils.isNotEmpty(Cache.siebelPwd)) return;
	Cache.siebelPwd = siebelPwd;
}

/**
 * 通过经销商编号获取经销商
 * @param no
 * @return
 */
public static Partner getPartnerByNoAndOrgCode(String no) {
	Partner p = null;
	// Scans the keys for one equal to no, then also requires the partner's masterOuId to equal
	// auto_orgId; otherwise returns null.
	String orgCode = ConfigFactory.get().get("auto_orgId");
	Set<String> keys = partnersByNo.keySet();
	Iterator<String> it=keys.iterator();
	while(it.hasNext()){
		String key = it.next();
		if(key.equals(no)){
			 p = partnersByNo.get(key);
			 if(Beans.isNotEmpty(p) && orgCode.equals(p.getMasterOuId())){
				 return p;
			 }
		}
	}
	return null;
}

/*
 * 获取关联经销商及其下级经销商的id
 * */
@SuppressWarnings("unchecked")
public String getRelatedIds(final String  partnerId){
	// Starts from the customer's relatedDelearId when it has one, else from partnerId. The result
	// lists that id and the second column of each view row that points to it, as quoted,
	// comma-separated text. Partner P1 with accounts C1 and C2 gives 'P1','C1','C2'.
	Customer customer = Cache.getApplyer(partnerId);
	String par_partnerId = partnerId;
	StringBuilder ids = new StringBuilder();
	StringBuilder sql = new StringBuilder();
	if(customer!=null && customer.getRelatedDelearId()!=null){
		 par_partnerId = customer.getRelatedDelearId();
	}
	ids.append("'").append(par_partnerId).append("'").append(",");

	// 下级经销商
	sql.append(" SELECT * FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW WHERE RELATED_DELEAR_ID = '")
			.append(par_partnerId).append("'");
	List<Object[]> list2 = Cache.getBaseDao().findBySql(sql.toString());
	int size = list2.size();
	for (int i = 0; i < size; i++) {
		Object[] objs = list2.get(i);
		if (objs != null && objs.length > 0) {
			ids.append("'").append(objs[1].toString()).append("'").append(",");
		}
	}
	// The first id is always added, so there is always a trailing comma to remove.
	ids = ids.deleteCharAt(ids.length()-1);
	return ids.toString();
}

/**
 * 根据枚举表内类型描述 获取其描述信息
 * @param type
 * @param param
 * @param val
 * @return
 */
public static ParameterItem getParameter(String type,String param,String val){
	// BeanMap reads the property named param from each flag "1" item. An empty val never matches,
	// and no match returns a new empty ParameterItem.
	List<ParameterItem> listParameter = getParameterList(type);
	for (ParameterItem parameterItem : listParameter) {
		BeanMap m = new BeanMap(parameterItem);
		if(Beans.isNotEmpty(val) && val.equals(m.get(param))){
			return parameterItem;
		}
	}
	return new ParameterItem();
}


public static ParameterItem getParameter(String type,String val){
	// Matches on the item's "val" property.
	return getParameter( type, "val", val);
}


public static List<ParameterItem> getParameterList(String type){
	// Defaults to flag "1", the active items.
	return getParameterList(type, "1");
}

/**
 * 获取对象下的子项
 * @param type  对象类别
 * @param flag  有无效性
 * @return
 */
public static List<ParameterItem> getParameterList(String type,String flag){
	List<ParameterItem> list = setParameterList(type, flag);
	return list;
}

/**
 * 根据类型,获取枚举功数据集合
 * @param type   枚举类型
 * @param flag   是否有效
 * @return 
 */
public static List<ParameterItem> setParameterList(String type,String flag){
	// Only reads the cache: it returns a new list of the type's items whose flag equals flag,
	// empty for an unknown type or empty flag.
	List<ParameterItem> paramList = new ArrayList<ParameterItem>();
	List<ParameterItem> listParameter = parameter.get(type);
	if(Beans.isNotEmpty(listParameter) && Beans.isNotEmpty(flag)) {
		for (ParameterItem parameterItem : listParameter) {
			if(flag.equals(parameterItem.getFlag())){
				paramList.add(parameterItem);
			}
			
		}
	}
	return paramList;
}



public static Customer getCustomerByExtCode(String extCode, String partnerLevel){
		// On a cache miss, it queries customers whose extCode ends with extCode and caches the
		// whole result under extCode. It returns the first one whose part after the last '.'
		// equals extCode. On a hit with no exact match, it queries again with partnerLevelCode,
		// caches the first row and returns it. Otherwise it returns null.
		List<Customer> c = customerByExtCode.get(extCode);
		if(Beans.isEmpty(c)){
			String sql = " from Customer c where c.extCode like ?";
			List<Customer> list = baseDao.findEntity(sql, new Object[]{"%"+extCode}, Customer.class);
			if(Beans.isNotEmpty(list)){
				customerByExtCode.put(extCode, list);
				for(Customer t : list){
					// With no '.', lastIndexOf gives -1 and the whole code is compared. "A.112"
					// matches the LIKE for "12", but its suffix "112" is rejected here.
					if(extCode.equals(t.getExtCode().substring((t.getExtCode().lastIndexOf(".")+1)))){
						return t;
					}
				}
			}
		}else{
			Customer temp = null;
			for(Customer t : c){
				if(extCode.equals(t.getExtCode().substring((t.getExtCode().lastIndexOf(".")+1)))){
					temp = t;
					break;
				}
			}
			if(Beans.isNotEmpty(temp)){
				return temp;
			}
			String sql = " from Customer c where c.extCode like ? and partnerLevelCode = ?";
			List<Customer> list = baseDao.findEntity(sql, new Object[]{"%"+extCode, partnerLevel}, Customer.class);
			if(Beans.isNotEmpty(list)){
				// This branch takes the first row without the exact suffix check made above.
				Customer t = list.get(0);
				List<Customer> customerCodeShort = customerByExtCode.get(extCode);
			    if(Beans.isEmpty(customerCodeShort)){
			    	customerCodeShort = new ArrayList<Customer>();
			    	customerByExtCode.put(extCode, customerCodeShort);
			    }
			    if(!customerCodeShort.contains(t)){
			    	customerCodeShort.add(t);
			    }
			    return t;
			}
   
		}
		return null;
}

public static Customer getCustomerByExtCode(String extCode) {
	 // The short code must already be cached, since a missing key gives null before get(0).
	 return customerByExtCode.get(extCode).get(0);
}
public static Customer getCustomerByExtCode_long(String extCode) {
	 // Returns null when the full code is not cached.
	 return customerByExtCode_long.containsKey(extCode) ? customerByExtCode_long.get(extCode).get(0) : null;
}

public static BaseDao getBaseDao() {
	// Lets instance methods such as getRelatedIds reach the static DAO.
	return baseDao;
}

@Autowired
public void setBaseDao(BaseDao baseDao) {
	Cache.baseDao = baseDao;
}

public static List<Partner> getPartnerByShortExtCode(String extCode){
	List<Partner> partners = partnerByShortExtCode.get(extCode);
	if(Beans.isEmpty(partners)){
		// Compares the text after the last '.' of clientAppNo with extCode, using INSTR with a
		// start of -1 to search from the end.
		String hql = " from Partner where SUBSTR(clientAppNo, INSTR(clientAppNo, '.', -1) + 1) = ?";
		List<Partner> pts = baseDao.findEntity(hql, new Object[]{extCode}, Partner.class);
		partners = pts;
		partnerByShortExtCode.put(extCode, pts);
	}
	return partners;
	
}

public static PartnerShop getPartnerShopByNo(String no) {
	// Linear scan of the shops by number; no must be non-null.
	Set<String> keySet = partnerShopMap.keySet();
	for(String key:keySet){
		if(no.equals(partnerShopMap.get(key).getNo())){
			return partnerShopMap.get(key);
		}
	}
	return null;
}

public static Map<String, ChannelType> getChannelType() {
	// Returns the live map that initChannelType replaces on reload.
	return channelType;
}

public static String getEmployeeNameByNo(String empCode) {
	// Returns null for an unknown employee number.
	return employeeNamesByNo.get(empCode);
}



}
