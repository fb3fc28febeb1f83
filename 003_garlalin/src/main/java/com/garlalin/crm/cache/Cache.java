/*
 * Keeps CRM reference data in static in-memory lookup tables: dictionary items, partners,
 * customers, products, employees, regions, storages, system functions and several smaller lists.
 * The Spring-managed instance runs init once after construction, and each loader reads one table
 * through the DAO and fills its static field. Any code can then read the data through the static
 * getters without holding a bean reference. Most loaders build a new map, clear the old one and
 * replace the field. A few getters query the database on a miss and store what they find. A static
 * block fills the list of dictionary type codes before init runs, and that list drives initEnums
 * and the per-type dictionary lists.
 */
package com.garlalin.crm.cache;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.PredictConfig;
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
 * Registered as the component "tcbjcache". Only the instance methods load or query data; nearly
 * all reads go through static methods over the shared static fields.
 */
@Component("tcbjcache")
public class Cache {
	/**
	 * Public and static so the static initializer and the static-context loaders can log before or
	 * without an instance.
	 */
	public static Logger logger = LoggerFactory.getLogger(Cache.class);

    /**
     * Static DAO shared by the instance loaders and by static getters that query on a cache miss
     * (getPredictConfigById, getPartnerById, getPartnerByShortExtCode). setBaseDao assigns it, and
     * every caller sees the new value.
     */
    @Autowired
    private static BaseDao baseDao;

    /**
     * Instance DAO used only by initInterfaceConfigs and initDescription, which run raw SQL and
     * read each row as a map keyed by upper-case column name.
     */
    @Autowired
    private NewBaseDao newBaseDao;
    
    /*
     * 货币类型
     */
    private static List<CurrencyType> currencyTypes = new ArrayList<CurrencyType>();

    /*
     * 枚举key
     */
    private static Map<String, String> types = new HashMap<String, String>();

    /*
     * 枚举值
     */
    private static Map<String, List<DictionaryItem>> dictionarys = new HashMap<String, List<DictionaryItem>>();

    /*
     * 经销商
     */
    private static Map<String, Partner> partners = new HashMap<String, Partner>();
    
    /**
     * 通过no索引partner
     */
    private static Map<String, Partner> partnersByNo = new HashMap<String, Partner>();

    /**
     * 通过最后一个外部码定位一批partner
     */
    private static Map<String, List<Partner>> partnerByShortExtCode = Collections.synchronizedMap(new HashMap<String, List<Partner>>()) ;
    
    /*
     * 雇员
     */
    private static Map<String, PartnerContact> employees = new HashMap<String, PartnerContact>();
    
    /*
     * 会员查询人
     */
    private static Map<String, String> persons = new HashMap<String, String>();
    
    /**
     * Keyed by activity id. If two rows share an activity id, the later row from the query wins.
     * Read through getActivityById.
     */
    private static Map<String, OrderActivityInfo> orderActivityInfos = new HashMap<String, OrderActivityInfo>();
    
    /**
     * Keyed by config id. getPredictConfigById adds rows it loads on a miss, and those extra rows
     * are dropped when initPredictConfigs swaps in a fresh map.
     */
    private static Map<String, PredictConfig> predictConfigs = new HashMap<String, PredictConfig>();
    
    /**
     * Keyed by product id, filled from the same query as product; the id-based product getters
     * read it.
     */
    private static Map<String, Product> products = new HashMap<String, Product>();
    /**
     * Keyed by product number, not id (initProduct puts p.getNo() as key); getNo reads it, so its
     * argument is a product number.
     */
    private static Map<String, Product> product = new HashMap<String, Product>();
    
    /*
     * 仓库
     */
    private static Map<String, Storage> storages = new HashMap<String, Storage>();

    /*
     * 申请人
     */
    private static Map<String, Customer> customers = new HashMap<String, Customer>();
    
    /**
     * Keyed by the part of extCode after its last '.', so "A.B.123" is stored under "123". Codes
     * without a dot are not put here, only in customerByExtCode_long.
     */
    private static Map<String, Customer> customerByExtCode = new HashMap<String, Customer>();
    /**
     * Keyed by the whole extCode, for every customer with a non-empty code.
     */
    private static Map<String, Customer> customerByExtCode_long = new HashMap<String, Customer>();
    
    /**
     * Keyed by customer id; customers holds the same rows keyed by applyerId, and customersMap
     * keyed by unionId.
     */
    private static Map<String, Customer> customerByIdMap = new HashMap<String, Customer>();
    
    /*
     * 按unionId索引的客户
     */
    private static Map<String, Customer> customersMap = new HashMap<String, Customer>();
    
    /*
     * 大区
     */
    private static Map<String, Region> region = new HashMap<String, Region>();
    
    /**
     * 职位
     */
    private static Map<String, Position> positions = new HashMap<String, Position>();  
    
    /**
     * Keyed by channel type id; read by getChannelTypeName and getChannelTypeId.
     */
    private static Map<String, ChannelType> channelType = new HashMap<String, ChannelType>();  
    
    /*
     * 产品线
     */
    private static Map<String, ProductCategory> productCategorys = new HashMap<String, ProductCategory>();

    
    /*
     * 营养活动
     */
    private static Map<String, CampaignlistV> campaigns = new HashMap<String, CampaignlistV>();
    
    /**
     * Keyed by contact name and filled only with contacts whose partnerId equals
     * StringUtils.getOrgId(); if two such contacts share a name, the later one replaces the
     * earlier.
     */
    private static Map<String, PartnerContact> employeeMap = new HashMap<String, PartnerContact>();
    
    /*
     * 选项描述
     */
    private static List<Map<String,Object>> description = new ArrayList<Map<String,Object>>();
    
    /**
     * Maps the TYPE column to the ADDRESS column of active interface config rows for the
     * configured org.
     */
    private static Map<String, String> interfaceConfigs = new HashMap<String, String>();
    
    /*
     * 赠品
     */
    private static Map<String, ProductGiftView> giftMap = new HashMap<String, ProductGiftView>();

    /*
     * 配售商
     */
    private static Map<String, PartnerShop> partnerShopMap = new HashMap<String, PartnerShop>();
    
    /**
	 * 系统方法SERVLET映射关系
	 */
    private static Map<String, SystemFunction> systemFunctionMap = new HashMap<String, SystemFunction>();
    
    /**
     * Whole list of Disposition rows in query order; the getDisposition* methods filter it by type
     * and flag on every call.
     */
    private static List<Disposition> dispositions = new ArrayList<Disposition>(); 
    
    /**
     * Scanned linearly by getPartnerAreaByCode, getPartnerAreaById and getAreaPartnerById; no
     * index is kept.
     */
    private static List<PartnerArea> partnerAreaList = new ArrayList<PartnerArea>();
    
    /**
	 * 系统方法ID-SystemFunction映射关系
	 */
    private static Map<String, SystemFunction> systemFunctionIDMap = new HashMap<String, SystemFunction>();
    
    /**
     * These three values are set at most once each through the package-private setters, which
     * ignore calls once a non-empty value is stored.
     */
    private static String siebelUser=null;
    private static String siebelPwd=null;
    private static String siebelUrl=null;
    
    /**
     * Memoized output of getEnumJSON. init resets it to null so the next call rebuilds it from
     * freshly loaded data.
     */
    private static String cacheJSON=null;

    static{
    	// The static block runs once at class load, so types is filled before any instance's init
    	// calls initEnums. Keys put twice (for example TCBJ_STORE_TYPE or TCBJ_PARTNER_LEVEL) keep
    	// a single HashMap entry, so the key set lists each type once.
    	logger.info("======================testing logger======================");
        //枚举class类型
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
        types.put("TCBJ_PRODUCT_USE_TYPE", "产品剂型");
        types.put("TCBJ_CONTROL_CONTENT", "控制内容");

        types.put("TCBJ_GIFT_SOURCE_TYPE", "赠品来源");
        types.put("TCBJ_CHECK_TYPE", "检查类型");
        types.put("TCBJ_CHECK_METHOD", "检查方式");

        types.put("TCBJ_TERMIMAL_LEVEL", "终端等级");
        types.put("TCBJ_SUBINV_OWNER_TYPE", "仓库归属");
        types.put("TCBJ_SUBINV_TYPE", "仓库类型");
        types.put("TCBJ_STORE_RULE_STATUS", "仓库状态");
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
        types.put("TCBJ_PACT_TARGET_TYPE", "合同目标类型");//合同
        types.put("TCBJ_PACT_TARGET_SUB_TYPE", "合同目标子类型");//合同
        types.put("TCBJ_PRODUCT_TYPE","产品类型");
        types.put("TCBJ_PRODUCT_SUB_TYPE","产品子类型");
        
        types.put("TCBJ_PACT_SOURCE_TYPE", "资源类型");//合同
        types.put("TCBJ_PACT_SOURCE_SUB_TYPE", "资源子类型");//合同
        
        types.put("TCBJ_PACT_ACTIVE_TYPE", "活动类型");//合同
        types.put("TCBJ_PACT_ACTIVE_SUB_TYPE", "活动子类型");//合同
        
        types.put("TCBJ_PACT_PLAN_SHAPE", "计划投入形式");//合同
        
        types.put("TCBJ_EXPENSE_TYPE", "费用类型");
        types.put("TCBJ_PACT_EXPENSE_TYPE", "费用子类型");
        
        types.put("APPLY_SCOPE","申请范围控制");
        types.put("STORE_TYPE","专柜申请类型");
        types.put("TRAIN_TYPE","培训类别");
        types.put("BUDGET_TARGET","费用对象");
        types.put("BUDGET_TYPE","费用类型");
       
        //添加兑换业务的值
        types.put("TCBJ_MEM_ORD_STATUS","订单状态");
        types.put("TCBJ_EXCHANGE_ORDER_TYPE","订单类型");
        types.put("TCBJ_MEM_ORD_DEL_STATUS","发送状态");
        types.put("TCBJ_MEM_ORD_METHOD","兑换方式 ");
        types.put("TCBJ_MEM_RDM_STATUS","兑换状态");
        
        types.put("IMPL_PHASE","产品状态");
        
        types.put("YOW", "有无");
        types.put("TCBJ_ORDER_SHIP_TYPE", "发货状态");
        types.put("TCBJ_PRODUCT_BRAND", "品牌");
    }

    /**
     * Runs after construction and loads every table in a fixed sequence. Each loader is
     * self-contained, so a reload of one table can also be done by calling its init method alone.
     */
    @PostConstruct
    public void init(){
    	// Loads the dictionary first; getEnumJSON and the item getters depend on dictionarys.
    	initEnums();
    	initCurrencyTypes();
    	initPartners();
        initEmployees();
        initPersons();
        initOrderActivityInfo();
    	initProduct();
    	initPredictConfigs();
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
        
        initSystemFunction();
        
        initDisposition();   
        
        initInterfaceConfigs();
        
        initPartnerArea();
        
        // Dropped last so the next getEnumJSON call serializes the dictionary and currency data
        // just loaded, not data from an earlier run.
        cacheJSON=null;
    }
    /**
     * Builds the new map fully before clearing the old one and replacing the field, so the field
     * is not left empty if the query throws.
     */
    public void initPredictConfigs(){
    	Map<String, PredictConfig> tmp = new HashMap<String, PredictConfig>();
    	List<PredictConfig> predicts = baseDao.findEntity("from PredictConfig ",PredictConfig.class);
    	for(PredictConfig pc:predicts){
    		tmp.put(pc.getId(), pc);
    	}
    	predictConfigs.clear();
    	predictConfigs = tmp;
    }
    
    /**
     * 配售商所属活动获取
     */
    private void initOrderActivityInfo()
    {
        // Clears the old map before querying; if the query throws, the field stays empty until the
        // next successful load.
        orderActivityInfos.clear();
        Map<String, OrderActivityInfo> tmp = new HashMap<String, OrderActivityInfo>();
        List<OrderActivityInfo> orders = baseDao.findEntity("from OrderActivityInfo",OrderActivityInfo.class);
        for(OrderActivityInfo e : orders)
        {
            tmp.put(e.getActivityId(), e);
        }
        orderActivityInfos = tmp;
    }
    
    
    /**
	 * 赠品缓存
	 */
    public void initProductGift(){
    	// Neither clears nor replaces giftMap: a reload overwrites entries with the same id and
    	// keeps entries whose rows no longer exist.
    	StringBuffer hql = new StringBuffer();
    	hql.append(" from ProductGiftView");
    	List<ProductGiftView> gifts = baseDao.findEntity(hql.toString(),ProductGiftView.class);
    	for(ProductGiftView gift : gifts){
    		giftMap.put(gift.getId(), gift);
    	}
    }

    
    /**
     * Looks up by the ProductGiftView id used as key in initProductGift; returns null when no gift
     * has that id.
     */
    public static ProductGiftView getGift(String productId){
    	return giftMap.get(productId);
    }
    
	/**
	 * 更新渠道、省、区、库存缓存信息
	 */
	public void initRegionData(){
		// Reloads only the channel type, region and storage maps; the other tables and cacheJSON
		// are untouched.
		initChannelType();
		initRegion();
		initStorages();
	}

	/**
	 * 返回大区信息
	 * @return
	 */
	public static Map<String, Region> getRegion(){
		// Returns the live map. initRegion clears it before putting a new map in the field, so a
		// caller holding this reference sees it empty after a reload.
		return region;
	}
	
	/**
	 * 返回仓库信息
	 * @return
	 */
	public static Map<String, Storage> getStorages(){
		// Returns the live map; it is cleared when initStorages runs and replaced by a new one.
		return storages;
	}
	
	/**
	 * 返回雇员信息
	 * @return
	 */
	public static Map<String, PartnerContact> getEmployees() {
		// Returns the live id-keyed map; initEmployees clears it on reload and puts a new map in
		// the field.
		return employees;
	}

    /**
     * Fills four indexes of the same customer rows. customers is swapped in at the end, while the
     * other three are cleared and refilled in place.
     */
    public void initCustomers(){
        customersMap.clear();
        customerByIdMap.clear();
        customerByExtCode.clear();
        customerByExtCode_long.clear();
        Map<String, Customer> tmp = new HashMap<String, Customer>();
        // Only customers whose supplierId equals the configured auto_orgId are loaded.
        List<Customer> _customers = baseDao.findEntity("from Customer where supplierId = '"+ConfigFactory.get().get("auto_orgId")+"'",Customer.class);
        for(Customer c : _customers){
        	customerByIdMap.put(c.getId(), c);
            // The applyerId index backs getApplyer, getApplyerName, getApplyerCode, getRelatedIds
            // and getExtCodeS.
            tmp.put(c.getApplyerId(), c);
            customersMap.put(c.getUnionId(), c);
            if(StringUtils.isNotEmpty(c.getExtCode())){
            	// For "A.B.123", lastIndexOf(".") is 3, and substring(4) gives "123" as the short
            	// key.
            	if( c.getExtCode().lastIndexOf(".")>-1){
            		customerByExtCode.put(c.getExtCode().substring( c.getExtCode().lastIndexOf(".")+1), c);
            	}
            	customerByExtCode_long.put(c.getExtCode(), c);
            }
        }
        customers = tmp;
    }
	
	/**
	 * 根据unionId获取客户缓存信息
	 */
    public static Customer getCustomer(String unionId){
    	// Returns null when no loaded customer has this unionId.
    	return customersMap.get(unionId);
    }
    
    public static Customer getCustomerById(String id){
    	return customerByIdMap.get(id);
    }
    
    /**
     * 加载配售商缓存信息
     */
    public void initPartnerShop(){
    	// Clears the old map, then swaps in a map keyed by PartnerShop id.
    	partnerShopMap.clear();
        Map<String, PartnerShop> tmp = new HashMap<String, PartnerShop>();
        List<PartnerShop> _PartnerShop = baseDao.findEntity("from PartnerShop ",PartnerShop.class);
        for(PartnerShop c : _PartnerShop)
        {
        	tmp.put(c.getId(), c);
        }
        partnerShopMap = tmp;
    }

    /**
     * The argument is matched against PartnerShop ids, the keys put by initPartnerShop; returns
     * null on a miss.
     */
    public static PartnerShop getPartnerShop(String no){
    	return partnerShopMap.get(no);
    }
    
    /**
     * Scans every shop and compares its number to no, so it costs one pass over the map. A null no
     * throws NullPointerException at no.equals. If several shops share a number, the first in
     * HashMap order is returned.
     */
    public static PartnerShop getPartnerShopByNo(String no)
    {
        Set<String> keySet = partnerShopMap.keySet();
        for (Iterator iterator = keySet.iterator(); iterator.hasNext() ; ) {
            String key = (String) iterator.next();
            if(no.equals(partnerShopMap.get(key).getNo())){
                return partnerShopMap.get(key);
            }
        }
        return null;
    }
    /**
     * 营养活动缓存
     * 
     */
    public void initCampaigns(){
        // Keyed by campaign id; the map is built before the old one is cleared.
        Map<String, CampaignlistV> tmp = new HashMap<String, CampaignlistV>();
        List<CampaignlistV> _campaign = baseDao.findEntity("from CampaignlistV ",CampaignlistV.class);
        for(CampaignlistV c : _campaign)
        {
            tmp.put(c.getId(), c);
        }
        campaigns.clear();
        campaigns = tmp;
    }
    
    /**
     * Returns null both for an unknown id and for a campaign whose name is null.
     */
    public static String getCampaignName(String id){
    	CampaignlistV campaign = campaigns.get(id);
    	if(campaign == null){
    		return null;
    	}else{
    		return campaign.getCampaignName();
    	}
    }
    
    /**
     * Reads the number-keyed product map, so the id argument must be a product number; returns the
     * Product or null.
     */
    public static Product getNo(String id) {
        Product p = product.get(id);
        if(p == null){
        	return null;
        }else{
        	return p;
        }
    }
    /**
     * 问卷缓存
     */
    private void initDisposition(){
    	// Replaces the whole disposition list; all types and flags are kept, and the getters
    	// filter them.
    	List<Disposition> tmp = baseDao.findEntity("from Disposition",Disposition.class);      
    	dispositions.clear();
        dispositions = tmp;
    }
    
    
    /**
     * Keyed by storage id; getStorageName and getStorageCode return null, not "", on a miss.
     */
    public void initStorages(){
        Map<String, Storage> tmp = new HashMap<String, Storage>();
        List<Storage> _storages = baseDao.findEntity("from Storage ",Storage.class);
        for(Storage s : _storages){
            tmp.put(s.getId(), s);
        }
        storages.clear();
        storages = tmp;
    }

    /**
     * Loads only products whose orgId equals StringUtils.getOrgId() and indexes each one twice: by
     * id into products and by number into product. If two products share a number, the later one
     * wins in product.
     */
    public void initProduct(){
        Map<String, Product> tmp = new HashMap<String, Product>();
        Map<String, Product> tmps = new HashMap<String, Product>();
        List<Product> _product = baseDao.findEntity("from Product where orgId = '"+ StringUtils.getOrgId() +"'",Product.class);
        for(Product p : _product){
            tmps.put(p.getId(), p);
            tmp.put(p.getNo(), p);
        }
        product.clear();
        product = tmp;
        products.clear();
        products = tmps;
    }
    
    /**
     * 职位缓存
     */
    public void initPositions(){
        // Keyed by position id; getPositionName returns "" on a miss.
        Map<String, Position> tmp = new HashMap<String, Position>();
        List<Position> _positions = baseDao.findEntity("from Position",Position.class);
        for(Position p : _positions)
        {
            tmp.put(p.getId(), p);
        }
        positions.clear();
        positions = tmp;
    }
    
    /**
     * employees gets every contact by id, while employeeMap gets only this org's contacts by name.
     * employeeMap is cleared first and filled in place.
     */
    public void initEmployees(){
    	employeeMap.clear();
        Map<String, PartnerContact> tmp = new HashMap<String, PartnerContact>();
        List<PartnerContact> _employees = baseDao.findEntity("from PartnerContact",PartnerContact.class);
        for(PartnerContact e : _employees){
            tmp.put(e.getId(), e);
            if(StringUtils.getOrgId().equals(e.getPartnerId())){
            	employeeMap.put(e.getContactName(), e);
            }
        }
        employees.clear();
        employees = tmp;
    }

	/**
	 * 会员查询人缓存
	 */
    public void initPersons(){
        // The query groups by number and name, so a number paired with two names yields two rows,
        // and the later row's name is kept.
        Map<String, String> tmp = new HashMap<String, String>();
        String hql = " select c.personNo,c.personName from CustomerMatchPerson c where orgId = ? group by c.personNo,c.personName ";
        // A projection query, so each element is an Object[] of {personNo, personName}.
        List<Object> list = baseDao.findEntity(hql, new Object[]{StringUtils.getOrgId()});
        for(Object obj : list){
        	Object[] object = (Object[])obj;
        	tmp.put((String)object[0], (String) object[1]);
        }
        persons.clear();
        persons = tmp;
    }
    
    /**
     * Resolves a contact name of the current org to its id through employeeMap; returns null for
     * unknown names.
     */
    public static String getEmployeeId(String name){
    	if(employeeMap.get(name) != null){
    		return employeeMap.get(name).getId();
    	}else{
    		return null;
    	}
    }
    
    /**
     * Keyed by channel type id; swapped in after the old map is cleared.
     */
    public void initChannelType(){
        Map<String,  ChannelType> tmp = new HashMap<String,  ChannelType>();
        List< ChannelType> _channelType = baseDao.findEntity("from ChannelType",ChannelType.class);
        for(ChannelType e : _channelType)
        {
            tmp.put(e.getId(), e);
        }
        channelType.clear();
        channelType =tmp;
    }
    
    /**
     * 产品线缓存
     * 
     */
    public void initProductCategorys(){
        // Keyed by product category id and read through getProductCategorys and
        // getProductCategory.
        Map<String, ProductCategory> tmp = new HashMap<String, ProductCategory>();
        List<ProductCategory> pcs = baseDao.findEntity("from ProductCategory",ProductCategory.class);
        for (ProductCategory pc : pcs)
        {
            tmp.put(pc.getId(), pc);
        }
        productCategorys.clear();
        productCategorys = tmp;
    }
    
    /**
     * Loads regions by id and then links each region into its parent's childList by parentId.
     * Regions whose parentId is not among the loaded ids get no parent link.
     */
    public void initRegion(){
        Map<String, Region> tmp = new HashMap<String, Region>();
        List<Region> list = baseDao.findEntity("from Region",Region.class);
        for(Region region2 : list)
        {
            tmp.put(region2.getId(), region2);
        }
        region.clear();
        region = tmp;
        // Runs after the swap, so parents are looked up in the new map. For example, region B with
        // parentId "A" is appended to A's childList.
        Iterator<Region> it = region.values().iterator();
        while(it.hasNext())
        {
            Region partner = it.next();
            Region parent = region.get(partner.getParentId());
            if(parent!=null)
            {
                parent.getChildList().add(partner);
            }
        }
    }

    /**
     * Loads the org's partners, indexes them by id and by number, groups some of them by clientNo,
     * and then links children to parents.
     */
    public void initPartners(){
    	partnersByNo.clear();
        Map<String, Partner> tmp = new HashMap<String, Partner>();
        // Only partners whose masterOuId equals StringUtils.getOrgId() are loaded.
        List<Partner> _partners = baseDao.findEntity("from Partner p where p.masterOuId = ? ", new Object[]{StringUtils.getOrgId()}, Partner.class);
        for(Partner p : _partners)
        {
            tmp.put(p.getId(), p);
            partnersByNo.put(p.getNo(), p);
            // Partners with a non-empty clientAppNo are grouped under their clientNo.
            // partnerByShortExtCode is not cleared here, so partners are appended to any list
            // already stored under that key.
            if(Beans.isNotEmpty(p.getClientAppNo())){
                // This local list shadows the static partners field inside the if block; the clear
                // and swap below act on the static field.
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
        // Runs after the swap and appends each partner to the childPartner list of the partner
        // whose id equals its parentPartnerId; partners whose parent is not loaded are skipped.
        Iterator<Partner> it = partners.values().iterator();
        while(it.hasNext())
        {
            Partner partner = it.next();
            Partner parent = partners.get(partner.getParentPartnerId());
            if(parent!=null)
            {
                parent.getChildPartner().add(partner);
            }
        }
    }
    
    /**
     * Keeps rows with flag '1' for the configured auto_orgId and maps column TYPE to column
     * ADDRESS; a later row with the same TYPE wins.
     */
    public void initInterfaceConfigs(){
        Map<String, String> tmp = new HashMap<String, String>();
        List<Map<String, Object>> list = newBaseDao.findBySql(" select * from CX_CALL_INTERFACE_CONFIG where flag = '1' and org_Id "
        																 + "= '"+ConfigFactory.get().get("auto_orgId")+"' ");
        for(Map<String, Object> map : list)
        {
            tmp.put((String)map.get("TYPE"), (String)map.get("ADDRESS"));
        }
        interfaceConfigs.clear();
        interfaceConfigs = tmp;
    }
    
    /**
     * Returns null when no configs are loaded or when the type has no value or an empty value, as
     * judged by Beans.isNotEmpty.
     */
    public static String getInterfaceConfig(String type){
    	if(Beans.isNotEmpty(interfaceConfigs) && Beans.isNotEmpty(interfaceConfigs.get(type))){
    		return interfaceConfigs.get(type);
    	}else{
    		return null;
    	}
    }

    /**
     * Holds rows with flag=1 sorted by order_by; getDescriptions keeps that order when it filters.
     */
    public void initDescription(){
        description = newBaseDao.findBySql("select * from CX_AWK_DISPOSITION s where flag=1 order by s.order_by ");
    }
    
    /**
     * Builds a new list on each call from the rows whose TYPE column equals type, in order_by
     * order. A null type throws NullPointerException; an unknown type gives an empty list.
     */
    public static List<Map<String, Object>> getDescriptions(String type)
    {
    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
    	for(Map<String, Object> map : description){
    		if(type.equals(map.get("TYPE"))){
    			list.add(map);
    		}
    	}
    	return list;
    }
    
    /**
     * Keeps dispositions of this type with flag "1", in load order.
     */
    public static List<Disposition> getDispositionValid(String type)
    {
        List<Disposition> dislist = new ArrayList<Disposition>();
        for(Disposition dis : dispositions){
            if(type.equals(dis.getType())&&dis.getFlag().equals("1")){
                dislist.add(dis);
            }
        }
        return dislist;
    }
    
    
    /**
     * Returns the first disposition of this type with flag "1" in load order, or null.
     */
    public static Disposition getDispositionFirst(String type)
    {
        for(Disposition dis : dispositions){
            if(type.equals(dis.getType())&&dis.getFlag().equals("1")){
                return dis;
            }
        }
        return null;
    }
    
    /**
     * Like getDispositionValid, but rows with flag "0" are also accepted.
     */
    public static List<Disposition> getDispositionValidForList(String type)
    {
        List<Disposition> dislist = new ArrayList<Disposition>();
        for(Disposition dis : dispositions){
            if(type.equals(dis.getType())&&(dis.getFlag().equals("1")||dis.getFlag().equals("0"))){
                dislist.add(dis);
            }
        }
        return dislist;
    }
    
    /**
     * Returns every disposition of this type, whatever its flag.
     */
    public static List<Disposition> getDispositionAll(String type)
    {
        List<Disposition> dislist = new ArrayList<Disposition>();
        for(Disposition dis : dispositions){
            if(type.equals(dis.getType())){
                dislist.add(dis);
            }
        }
        return dislist;
    }
    
    /**
     * From flag "1" or "0" rows of this type, keeps those whose orderBy equals orgId and maps val
     * to disposition; a later duplicate val replaces the earlier one.
     */
    public static Map<String, String> getMapByType(String type,String orgId)
    {
        List<Disposition> list = getDispositionValidForList(type);
        Map<String, String> map = new HashMap<String, String>();
        for (Disposition mapdes : list) {
            if(orgId.equals(mapdes.getOrderBy())){
                map.put(StringUtils.objToStr(mapdes.getVal()), StringUtils.objToStr(mapdes.getDisposition()));
            }
        }
        return map;
    }
    
    /**
     * type must be a key of types; otherwise getItems returns null and the loop throws. Items are
     * kept when businessId equals orgId and low is "1" or "0", and the result maps name to val.
     */
    public static Map<String, String> getMapByType2(String type,String orgId)
    {
    	List<DictionaryItem> list = getItems(type);
    	Map<String, String> map = new HashMap<String, String>();
    	for (DictionaryItem mapdes : list) {
    		if(orgId.equals(mapdes.getBusinessId())){
    			if("1".equals(mapdes.getLow())||"0".equals(mapdes.getLow()))
    				map.put(StringUtils.objToStr(mapdes.getName()), StringUtils.objToStr(mapdes.getVal()));
    		}
    	}
    	return map;
    }
    
    
    
    /**
     * Maps val to disposition for all rows of this type; with duplicate vals, the last row in load
     * order wins.
     */
    public static Map<String, String> getMapByTypeForList(String type)
    {
        List<Disposition> list = getDispositionAll(type);
        Map<String, String> map = new HashMap<String, String>();
        for (Disposition mapdes : list) {
            map.put(StringUtils.objToStr(mapdes.getVal()), StringUtils.objToStr(mapdes.getDisposition()));
        }
        return map;
    }
    
    
    /**
     * Joins the value of column parms from each row of the type with commas. For rows holding "a"
     * and "b", the result is "a,b"; no rows gives "". A missing column becomes the text "null"
     * through string concatenation.
     */
    public static String getDesByParms(String type,String parms)
    {
        List<Map<String, Object>> list = getDescriptions(type);
        String parm = "";
        for (Map<String, Object> map : list) {
            parm += map.get(parms)+",";
        }
        if(parm.length()>0){
            parm = parm.substring(0, parm.length()-1);
        }
        return parm;
    }
    
    /**
     * Returns the DESCRIPTION of the first row whose VAL matches, or "" when none matches.
     */
    public static String getDesByVal(String type,String val)
    {
        List<Map<String, Object>> list = getDescriptions(type);
        String value = "";
        for (Map<String, Object> map : list) {
            String vals = StringUtils.objToStr(map.get("VAL"));
            if(val.equals(vals)){
                value = StringUtils.objToStr(map.get("DESCRIPTION"));
                break;
            }
        }
        return value;
    }
    
    /**
     * The reverse of getDesByVal: matches on DESCRIPTION and returns VAL, or "".
     */
    public static String getValByParms(String type,String parms)
    {
        List<Map<String, Object>> list = getDescriptions(type);
        String value = "";
        for (Map<String, Object> map : list) {
            String parm = StringUtils.objToStr(map.get("DESCRIPTION"));
            if(parms.equals(parm)){
                value = StringUtils.objToStr(map.get("VAL"));
                break;
            }
        }
        return value;
    }
    
    
    /**
     * The LinkedHashMap keeps the order_by order. If two rows give the same key, the key keeps its
     * first position but holds the later value.
     */
    public static LinkedHashMap<String, String> getMapByParms(String type,String key,String value)
    {
        List<Map<String, Object>> list = getDescriptions(type);
        LinkedHashMap<String, String> linkMap = new LinkedHashMap<String, String>();
        for (Map<String, Object> map : list) {
            String key1 = StringUtils.objToStr(map.get(key));
            String value1 = StringUtils.objToStr(map.get(value));
            linkMap.put(key1, value1);
        }
        return linkMap;
    }
    
    /**
     * Returns the disposition text of the first row of this type, any flag, whose val matches; ""
     * when none does.
     */
    public static String getDesByTypeAndVal(String type,String val)
    {
        List<Disposition> list = getDispositionAll(type);
        String value = "";
        for (Disposition dis : list) {
            String vals = StringUtils.objToStr(dis.getVal());
            if(val.equals(vals)){
                value = StringUtils.objToStr(dis.getDisposition());
                break;
            }
        }
        return value;
    }
    
    /**
     * Returns the val of the first row of this type whose disposition text matches; "" when none
     * does.
     */
    public static String getDesByTypeAndDisposition(String type,String disposition)
    {
        List<Disposition> list = getDispositionAll(type);
        String value = "";
        for (Disposition dis : list) {
            String dispositions = StringUtils.objToStr(dis.getDisposition());
            if(disposition.equals(dispositions)){
                value = StringUtils.objToStr(dis.getVal());
                break;
            }
        }
        return value;
    }
    
    /**
     * Scans all cached partners and returns those whose parentPartnerId equals supplierId, in
     * HashMap order, as a new list.
     */
    public static List<Partner> getPartnersBySupplierId(String supplierId)
    {
        List<Partner> _partners = new ArrayList<Partner>();
        for(String key : partners.keySet())
        {
            Partner p = (Partner)partners.get(key);
            if(StringUtils.isNotEmpty(p.getParentPartnerId())&&p.getParentPartnerId().equals(supplierId))
                _partners.add(p);
        }
        return _partners;
    }
    
    /**
     * Returns null when no loaded partner has this number.
     */
    public static Partner getPartnerByNo(String no)
    {
        return partnersByNo.get(no);
    }
    
    //区域ID返回区域名称
    public static String getRegionsName(String id)
    {
    	// Returns "" rather than null when the id is not cached.
    	Region p = region.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getRegionName();
    	}
    }
    
    //区域ID返回区域编码
    public static String getRegionsCode(String id)
    {
    	// Returns "" rather than null when the id is not cached.
    	Region p = region.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getRegionCode();
    	}
    }

    //区域ID返回区域
    public static Region getRegionById(String id)
    {
    	// Plain map lookup; null on a miss.
    	return region.get(id);
    }

    /**
     * Gives the same result as getRegionById.
     */
    public static Region getRegions(String id){
    	Region p = region.get(id);
    	if(p == null){
    		return null;
    	}else{
    		return p;
    	}
    }

    
    //职位ID返回职位名称
    public static String getPositionName(String id)
    {
        // Returns "" for an unknown position id.
        Position p = positions.get(id);
        if(p == null)
            return "";
        else
            return p.getPostName();
    }
    
    //渠道ID返回渠道名称
    public static String getChannelTypeName(String id)
    {
    	// Returns "" for an unknown channel type id.
    	ChannelType p = channelType.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getName();
    	}
    }
    
    //渠道ID返回已缓存渠道的ID
    public static String getChannelTypeId(String id)
    {
    	// Returns the id itself when it is cached and "" when not, so the result tells whether the
    	// channel type is loaded.
    	ChannelType p = channelType.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getId();
    	}
    }
    
    //ApplyerID返回Applyer名称
    public static String getApplyerName(String id){
    	// The argument is an applyerId, the key of customers; returns "" on a miss.
    	Customer p = customers.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getApplyerName();
    	}
    }
    
    /**
     * Returns the Customer keyed by applyerId, or null.
     */
    public static Customer getApplyer(String id){
    	Customer p = customers.get(id);
    	if(p == null){
    		return null;
    	}else{
    		return p;
    	}
    }
    
    /**
     * Returns "" for an unknown applyerId.
     */
    public static String getApplyerCode(String id){
    	Customer p = customers.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getApplyerCode();
    	}
    }
    
    /**
     * Returns null, not "", for an unknown storage id.
     */
    public static String getStorageName(String storageId){
    	Storage storage = storages.get(storageId);
    	if(storage == null){
    		return null;
    	}else{
    		return storage.getStorageName();
    	}
    }
    
    /**
     * Returns null, not "", for an unknown storage id.
     */
    public static String getStorageCode(String storageId){
    	Storage storage = storages.get(storageId);
    	if(storage == null){
    		return null;
    	}else{
    		return storage.getStorageCode();
    	}
    }
    
    /**
     * Replaces the whole currency list; getCurrencyTypeName scans it linearly.
     */
    private void initCurrencyTypes(){
    	List<CurrencyType> tmp=baseDao.findEntity("from CurrencyType", CurrencyType.class);
    	currencyTypes.clear();
    	currencyTypes=tmp;
    }
    
    /**
     * The key is the suffix after the last '.' of a customer's extCode.
     */
    public static Customer getCustomerByExtCode( String extCode){
    	return customerByExtCode.get(extCode);
    }
    
    /**
     * The key is the customer's complete extCode.
     */
    public static Customer getCustomerByExtCode_long( String extCode){
    	return customerByExtCode_long.get(extCode);
    }
    
    /**
     * Loads active dictionary items for every type key, appends items built in code, and groups
     * them by type into dictionarys.
     */
    private void initEnums()
    {
        StringBuffer hql = new StringBuffer();
        hql.append("from DictionaryItem where activeFlg='Y' and ");
        hql.append(" type in ( ");
        // count starts at 1 and is compared before it grows, so a comma goes after every key but
        // the last. Keys A and B give "type in ( 'A','B' )".
        int count = 1;
        for(String key : types.keySet())
        {
            hql.append("'");
            hql.append(key);
            hql.append("'");
            if(count++<types.size())
                hql.append(",");
        }
        hql.append(" ) ");
        hql.append(" order by orderBy ");
        // The returned list is appended to below, so findEntity must return a modifiable list.
        List<DictionaryItem> items=baseDao.findEntity(hql.toString(), DictionaryItem.class);
        
        
      /*===================这里将内存添加的现在放在这里====================================*/
		   DictionaryItem ditem1 = new DictionaryItem("item_15","1","专柜一","STORE_TYPE","" );
		   DictionaryItem ditem2 = new DictionaryItem("item_16","2","专柜二","STORE_TYPE","" );
		   DictionaryItem ditem3 = new DictionaryItem("item_17","3","柜三","STORE_TYPE","" );
		   // Items built in code are appended after the queried rows, so in each type's list they
		   // follow the database items sorted by orderBy.
		   items.add(ditem1);
		   items.add(ditem2);
		   items.add(ditem3);
		  
		   
		   DictionaryItem ditem5 = new DictionaryItem("item_11","1","客户","APPLY_SCOPE","" );
		   DictionaryItem ditem6 = new DictionaryItem("item_12","2","组织","APPLY_SCOPE","" );
		   DictionaryItem ditem7 = new DictionaryItem("item_13","3","客户及组织","APPLY_SCOPE","" );
		   DictionaryItem ditem8 = new DictionaryItem("item_14","4","无","APPLY_SCOPE","" );
		   // Added in the order ditem8, ditem7, ditem6, ditem5, which is the order the APPLY_SCOPE
		   // list shows.
		   items.add(ditem8);
		   items.add(ditem7);
		   items.add(ditem6);
		   items.add(ditem5);
		   
		   DictionaryItem ditem9 = new DictionaryItem("item_6","Y","是","YON","" );
		   DictionaryItem ditem10 = new DictionaryItem("item_7","N","否","YON","" );
		   items.add(ditem9);
		   items.add(ditem10);
		   
		   
		   DictionaryItem ditem11 = new DictionaryItem("item_20","1","营养培训","TRAIN_TYPE","" );
		   DictionaryItem ditem12 = new DictionaryItem("item_21","2","虹膜培训","TRAIN_TYPE","" );
		   items.add(ditem11);
		   items.add(ditem12);
		   
		   
		   DictionaryItem ditem13 = new DictionaryItem("item_22","1","有","YOW","" );
		   DictionaryItem ditem14 = new DictionaryItem("item_23","2","无","YOW","" );
		   items.add(ditem13);
		   items.add(ditem14);
		   
		   
		   DictionaryItem ditem16 = new DictionaryItem("item_24","0","组织","BUDGET_TYPE","" );
		   DictionaryItem ditem17 = new DictionaryItem("item_25","1","渠道","BUDGET_TYPE","" );
		   DictionaryItem ditem18 = new DictionaryItem("item_26","2","大区","BUDGET_TYPE","" );
		   DictionaryItem ditem19= new DictionaryItem("item_27","3","区域","BUDGET_TYPE","" );
		   
		   items.add(ditem16);
		   items.add(ditem17);
		   items.add(ditem18);
		   items.add(ditem19);
		   
		   DictionaryItem ditem20 = new DictionaryItem("item_28","0","合同内","BUDGET_TARGET","" );
		   DictionaryItem ditem21 = new DictionaryItem("item_29","1","OTC","BUDGET_TARGET","" );
		   DictionaryItem ditem22 = new DictionaryItem("item_30","2","大区","BUDGET_TARGET","" );
		   DictionaryItem ditem23 = new DictionaryItem("item_31","3","商超","BUDGET_TARGET","" );
		   DictionaryItem ditem24 = new DictionaryItem("item_32","4","电商","BUDGET_TARGET","" );
		   DictionaryItem ditem25 = new DictionaryItem("item_33","5","直营","BUDGET_TARGET","" );
		   
		   items.add(ditem20);
		   items.add(ditem21);
		   items.add(ditem22);
		   items.add(ditem23);
		   items.add(ditem24);
		   items.add(ditem25);
		   
		   
	       DictionaryItem ditem26 = new DictionaryItem("PRODUCT","PRODUCT","产品","TCBJ_DISCOUNT_PRODUCT_TYPE","" );
	       DictionaryItem ditem27 = new DictionaryItem("GIFT","GIFT","赠品","TCBJ_DISCOUNT_PRODUCT_TYPE","" );
		   items.add(ditem26);
		   items.add(ditem27);
       /*===================到这里结束====================================*/

		   
        Map<String, List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();
        // Every key of types gets a list, empty if it has no items, so getItems returns non-null
        // for each such type. Items whose type is not a key are dropped. The grouping passes over
        // all items once per type.
        for(String type : types.keySet())
        {
            List<DictionaryItem> dis = (List<DictionaryItem>) tmp.get(type);
            if(dis == null)
                dis = new ArrayList<DictionaryItem>();
            tmp.put(type, dis);
            for(DictionaryItem item : items)
            {
                if(item.getType()!=null && item.getType().equals(type))
                    dis.add(item);
            }
        }
        // Swaps in the grouped map; getEnumJSON keeps returning its older cached text until
        // cacheJSON is reset.
        dictionarys.clear();
        dictionarys=tmp;
    }
	/**
	 * 系统不同方法缓存
	 */
    public void initSystemFunction(){
    	// Loads only functions with futureState "0" into two indexes: by futureType + ":" +
    	// functionInvoking, for example "POST:/a/save", and by rowId. The maps are cleared first
    	// and filled in place.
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
    
    /**
     * Never returns null: a blank code, an empty list or no match all give a new, empty
     * PartnerArea. The scan stops at the first area whose partnerCode equals code.
     */
    public static PartnerArea getPartnerAreaByCode(String code){
    	PartnerArea partnerArea=new PartnerArea();
    	if(Beans.isNotEmpty(code)&&partnerAreaList.size()>0){
    		Iterator<PartnerArea> iterator = partnerAreaList.iterator();
    		while(iterator.hasNext()){
				PartnerArea p=iterator.next();
				if(p.getPartnerCode().equals(code)){
					partnerArea=p;
					break;
				}
			}
    		return partnerArea;
    	}else{
    		return partnerArea;
    	}
    }
    
    /**
     * type "region" matches on regionId and "district" on districtId; any other type, or an empty
     * id or type, gives an empty list.
     */
    public static List<PartnerArea> getAreaPartnerById(String id,String type){
    	List<PartnerArea> list=new ArrayList<PartnerArea>();
    	if(Beans.isNotEmpty(id) && Beans.isNotEmpty(type) && partnerAreaList.size()>0){
    		for (PartnerArea p: partnerAreaList) {
    			if(("region".equals(type)) && (id.equals(p.getRegionId()))){
					list.add(p);
				}else if(("district".equals(type)) && (id.equals(p.getDistrictId()))){
					list.add(p);
				}
			}
			return list;
    	}else{
    		return list;
    	}
    }
    
    /**
     * Adds to both indexes without checking futureState, unlike initSystemFunction and
     * updateSystemFunction.
     */
    public static void addSystemFunction(SystemFunction systemFunction){
    	if(systemFunction != null){
    		systemFunctionMap.put(systemFunction.getFutureType()+":"+systemFunction.getFunctionInvoking(), systemFunction);
    		systemFunctionIDMap.put(systemFunction.getRowId(), systemFunction);
    	}
    }
    
    /**
     * First removes the cached entry with this rowId and its old key, since type or URL may have
     * changed. It puts the function back only when its futureState is "0". For example, an update
     * that sets futureState to "1" just drops the function from the cache.
     */
    public static void updateSystemFunction(SystemFunction systemFunction){
    	if(systemFunction != null){
    		SystemFunction function = systemFunctionIDMap.remove(systemFunction.getRowId());
    		if(function != null){
    			systemFunctionMap.remove(function.getFutureType()+":"+function.getFunctionInvoking());
    		}
    		if("0".equals(systemFunction.getFutureState())){
    			systemFunctionMap.put(systemFunction.getFutureType()+":"+systemFunction.getFunctionInvoking(), systemFunction);
    			systemFunctionIDMap.put(systemFunction.getRowId(), systemFunction);
    		}
    	}
    }
    
    /**
     * Removes each function from both indexes by rowId, using the cached entry's key; unknown
     * rowIds are skipped. A null list throws.
     */
    public static void deleteSystemFunction(List<SystemFunction> sysFunctions){
    	for(SystemFunction systemFunction : sysFunctions){
    		SystemFunction function = systemFunctionIDMap.remove(systemFunction.getRowId());
    		if(function != null){
    			systemFunctionMap.remove(function.getFutureType()+":"+function.getFunctionInvoking());
    		}
    	}
    }
    
    /**
     * Tries the exact key method + ":" + URL first, then "GET_POST:" + URL. For example,
     * ("/a/list", "GET") checks "GET:/a/list", then "GET_POST:/a/list", and returns null if
     * neither exists.
     */
    public static SystemFunction getSysFunc(String URL,String method){
    	SystemFunction systemFunction = systemFunctionMap.get(method+":"+URL);
    	if(systemFunction == null){
    		systemFunction = systemFunctionMap.get("GET_POST:"+URL);
    	}
    	return systemFunction;
    }
    
    /**
     * fun must be non-null. A parent chain that loops back on itself would keep the walk below
     * from ending.
     */
    public static SystemFunction getRootSysFunc(SystemFunction fun){
    	SystemFunction temp = fun;
    	// Walks parent ids up to a function with an empty parentId. If a parent id is not cached,
    	// the walk stops at the last cached function.
    	while(StringUtils.isNotEmpty(temp.getParentId())){
    		SystemFunction parentFunction = systemFunctionIDMap.get(temp.getParentId());
    		if(parentFunction == null)
    			break;
    		temp = parentFunction;
    	}
    	return temp;
    }
    
    /**
     * Returns the live map; initProductCategorys clears it and puts a new map in the field.
     */
    public static Map<String, ProductCategory> getProductCategorys(){
		return productCategorys;
	}
    
    /**
     * Returns null for an unknown id.
     */
    public static ProductCategory getProductCategory(String id){
    	if(getProductCategorys() == null){
    		return null;
    	}
    	return getProductCategorys().get(id);
    }
    
    /**
     * Returns the live list; initCurrencyTypes clears it before putting a new list in the field.
     */
    public static List<CurrencyType> getCurrencyTypes(){
    	return currencyTypes;
    }
    
    /**
     * Linear scan on curcyCd; returns the first match's name or "".
     */
    public static String getCurrencyTypeName(String code){
        for(CurrencyType type : currencyTypes){
        	if(type.getCurcyCd().equals(code)){
        		return type.getName();
        	}
        }
        return "";
    }
    
    
    /**
     * Returns null for a type that is not a key of types; every key has a list, which may be
     * empty.
     */
    public static List<DictionaryItem> getItems(String type){
        return dictionarys.get(type);
    }
    
    /**
     * Compares each item's name with itemCode and returns that item's val; "" for an unknown type
     * or no match.
     */
    public static String getItemName(String type,String itemCode)
    {
        List<DictionaryItem> items = getItems(type);
        if(items == null)
            return "";
        
        for(DictionaryItem item : items)
        {
            if(item.getName().equals(itemCode))
            	return item.getVal();
        }
        return "";
    }
    
    /**
     * The reverse of getItemName: matches on val and returns name, or "".
     */
    public static String getItemType(String type,String val)
    {
        List<DictionaryItem> items = getItems(type);
        if(items == null)
            return "";
        
        for(DictionaryItem item : items)
        {
            if(item.getVal().equals(val))
                return item.getName();
        }
        return "";
    }
    
    /**
     * Returns the first item whose name equals itemCode, or null for an unknown type or no match.
     */
    public static DictionaryItem getItem(String type,String itemCode)
    {
        List<DictionaryItem> items = getItems(type);
        if(items == null)
            return null;
        
        for(DictionaryItem item : items)
        {
            if(item.getName().equals(itemCode))
                return item;
        }
        return null;
    }
    
    /**
     * Reads only the id-keyed map, with no database fallback; "" on a miss.
     */
    public static String getPartnerName(String id){
    	Partner p = partners.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getName();
    	}
    }
    
    /**
     * Returns the live id-keyed map, which getPartnerById also writes to.
     */
    public static Map<String, Partner> getPartners(){
    	return partners;
    }
    
    /**
     * Cache-only lookup; use getPartnerById for the database fallback.
     */
    public static Partner getPartner(String id){
    	return partners.get(id);
    }
    
    /**
     * Returns "" for an unknown partner id.
     */
    public static String getPartnerNo(String id){
    	Partner p = partners.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getNo();
    		
    	}
    }
    
    /**
     * Returns the partner's saleChannelTypeName, or "" for an unknown id.
     */
    public static String getPartnerSaleChannelTypeCode(String id){
    	Partner p = partners.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getSaleChannelTypeName();
    	}
    }
    
    /**
     * Returns the partner's clientAppNo, or "" for an unknown id.
     */
    public static String getPartnerCSN(String id){
    	Partner p = partners.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getClientAppNo();
    	}
    }
    
    /**
     * Looks up the id-keyed map of all contacts, not only the current org's; "" on a miss.
     */
    public static String getEmployeeName(String id){
    	PartnerContact e = employees.get(id);
    	if(e == null){
    		return "";
    	}else{
    		return e.getContactName();
    	}
    }
    
    /**
     * 根据会员查询人的编号获取该会员查询人的姓名
     * @param id
     * @return
     */
    public static String getPersonName(String id){
    	// Returns "" when the person number was not loaded.
    	String s = persons.get(id);
    	if(s == null){
    		return "";
    	}else{
    		return s;
    	}
    }

    /**
     * 根据会员查询人的编号返回名称+空格+编号
     * @param id
     * @return
     */
    public static String getPersonNoAndName(String id){
    	// Puts the name first: number "P01" with name "X" gives "X P01"; an unknown number gives
    	// "".
    	String s = persons.get(id);
    	if(s == null){
    		return "";
    	}else{
    		return s+" "+id;
    	}
    }
    
    /**
     * Returns "" for an unknown contact id.
     */
    public static String getEmployeeNo(String id){
    	PartnerContact e = employees.get(id);
    	if(e == null){
    		return "";
    	}else{
    		return e.getNo();
    	}
    }
    
    
    /**
     * Reads the id-keyed products map; "" on a miss.
     */
    public static String getProductName(String id){
    	Product p = products.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getName();
    	}
    }
    
    /**
     * Returns "" for an unknown product id.
     */
    public static String getProductType(String id){
    	Product p = products.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getType();
    	}
    }
    
    /**
     * Returns the unit name, or "" for an unknown product id.
     */
    public static String getProductUnit(String id){
    	Product p = products.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getUnitName();
    	}
    }
    
    /**
     * Returns "" for an unknown product id.
     */
    public static String getProductNo(String id){
    	Product p = products.get(id);
    	if(p == null){
    		return "";
    	}else{
    		return p.getNo();
    	}
    }
    
    /**
     * Returns the Product or null; the same as a direct products.get.
     */
    public static Product getProduct(String id){
    	Product p = products.get(id);
    	if(p == null){
    		return null;
    	}else{
    		return p;
    	}
    }
    
    /**
     * Scans the id-keyed map and skips products with empty numbers. It returns the first match in
     * HashMap order, or null.
     */
    public static Product getProductByNo(String no){
    	for(String key : products.keySet() ){
    		Product p = products.get(key);
    		if(StringUtils.isNotEmpty(p.getNo())){
    			if(p.getNo().equals(no)){
    				return p;
    			}
    		}
    	}
    	return null;
    }
    
   /**
    * 生成前端使用的枚举与货币类型JS脚本，结果缓存（不含国家、省、市、县）
    */
    public String getEnumJSON(){
    	// Returns the memoized text until init resets it. Otherwise it builds "var ___dictionarys
    	// = {...};var ___currencytype = [...];", leaving out the COUNTRY, STATE_ABBREV, TCBJ_CITY
    	// and COUNTY types.
    	if(cacheJSON!=null){
    		return cacheJSON;
    	}
    	StringBuffer sb = new StringBuffer();
    	sb.append("var ___dictionarys = ");
    	Map<String,List<DictionaryItem>> tmp=new HashMap<String,List<DictionaryItem>>();
    	for(String key:dictionarys.keySet()){
    		List<DictionaryItem> items=dictionarys.get(key);
    		if("COUNTRY".equals(key)||"STATE_ABBREV".equals(key)||"TCBJ_CITY".equals(key)||"COUNTY".equals(key)){
    			
    		}else{
    			tmp.put(key,items);
    		}
    	}
		sb.append(JSON.toJSONString(tmp));
		sb.append(";");
		sb.append("var ___currencytype = ");
    	sb.append(JSON.toJSONString(currencyTypes));
    	sb.append(";");
    	cacheJSON=sb.toString();
		return cacheJSON;
    }
    
    /**
     * Not cached: each call queries the contacts of partnerId and returns "var ___employees =
     * [...];". An empty partnerId gives null.
     */
    public String getEmployeeJSON(String partnerId){
    	if(StringUtils.isEmpty(partnerId)){
    		return null;
    	}
    	StringBuffer sb = new StringBuffer();
    	sb.append("var ___employees = ");
    	List<PartnerContact> cs=baseDao.findEntity("from PartnerContact where partnerId=?", new Object[]{partnerId}, PartnerContact.class);
    	sb.append(JSON.toJSONString(cs));
    	sb.append(";");
    	return sb.toString();
    }
	/**
	 * Returns null until setSiebelUrl stores a value.
	 */
	public static String getSiebelUrl() {
		return siebelUrl;
	}
	
	/**
	 * 拒绝多次注入
	 * @param siebelUrl
	 */
	static void setSiebelUrl(String siebelUrl) {
		// Once a non-empty URL is stored, later calls are ignored. A null or empty first value
		// leaves the field open to be set again.
		if(StringUtils.isNotEmpty(Cache.siebelUrl)){
			return ;
		}
		Cache.siebelUrl = siebelUrl;
	}
	/**
	 * Returns null until setSiebelUser stores a value.
	 */
	public static String getSiebelUser() {
		return siebelUser;
	}
	
	/**
	 * 拒绝多次注入
	 * @param siebelUser
	 */
	static void setSiebelUser(String siebelUser) {
		// Keeps the first non-empty value and ignores later calls.
		if(StringUtils.isNotEmpty(Cache.siebelUser)){
			return ;
		}
		Cache.siebelUser = siebelUser;
	}
	/**
	 * Returns null until setSiebelPwd stores a value.
	 */
	public static String getSiebelPwd() {
		return siebelPwd;
	}
	
	/**
	 * 拒绝多次注入
	 * @param siebelPwd
	 */
	static void setSiebelPwd(String siebelPwd) {
		// Keeps the first non-empty value and ignores later calls.
		if(StringUtils.isNotEmpty(Cache.siebelPwd)){
			return ;
		}
		Cache.siebelPwd = siebelPwd;
	}

    /**
     * Scans the number keys for no, then returns the partner only if its masterOuId equals the
     * current StringUtils.getOrgId(); otherwise null.
     */
    public static Partner getPartnerByNoAndOrgCode(String no){
        Partner p ;
        String orgCode = StringUtils.getOrgId() ;
        for(String key : partnersByNo.keySet() ){
            if(key.equals(no)){
                p = partnersByNo.get(key);
                if( Beans.isNotEmpty(p) && orgCode.equals(p.getMasterOuId())){
                    return p ;
                }
            }
        }
        return null;
    }
   /**
    * 根据客户Id查询该客户
    * 
    * 	1该客户的所有子经销商的ID
    * 	2该客户
    * @param partnerId
    * @return
    */
	public String getRelatedIds(String partnerId) {
		// getApplyer may return null for an unknown id, and the given id is then used as is.
		Customer customer = Cache.getApplyer(partnerId);
		// The result is a comma-separated list of quoted ids for an SQL IN clause. It starts with
		// the applyer's relatedDelearId, or partnerId itself, and continues with column 1 of each
		// view row linked to it. For example: 'P1','C1','C2'.
		String par_partnerId=partnerId;
		StringBuilder ids = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		if(customer!=null && customer.getRelatedDelearId()!=null){
			par_partnerId=customer.getRelatedDelearId();
		}
		ids.append(quoteLiteral(par_partnerId)).append(",");
		sql.append(" SELECT * FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW WHERE RELATED_DELEAR_ID = ")
		   .append(quoteLiteral(par_partnerId));
		List<Object[]> list2 = baseDao.findBySql(sql.toString());
		for(int i = 0 , size = list2.size() ; i < size ; i++ ){
			Object[] objs = list2.get(i);
			if(objs == null || objs.length <= 0)
				continue;
			ids.append(quoteLiteral(objs[1].toString())).append(",");
		}
		// At least one id is appended before the loop, so the builder is never empty here and the
		// trailing comma can be removed.
		ids = ids.deleteCharAt(ids.length()-1);
		return ids.toString();
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'. A
	 * null value throws NullPointerException.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Replaces the whole list; if the query throws after the clear, the list stays empty.
	 */
	public void initPartnerArea() {
		logger.info("loading partner area cache................");
		partnerAreaList.clear();
        StringBuffer hql = new StringBuffer();
        hql.append(" from PartnerArea ");
        partnerAreaList = baseDao.findEntity(hql.toString(), PartnerArea.class);
        logger.info("loading partner area cache finished................");
	}
	
	/**
	 * Like getPartnerAreaByCode, but matches partnerId and returns a new empty PartnerArea when
	 * nothing matches.
	 */
	public static PartnerArea getPartnerAreaById(String id){
		PartnerArea partnerArea=new PartnerArea();
    	if(Beans.isNotEmpty(id)&&partnerAreaList.size()>0){
    		Iterator<PartnerArea> iterator = partnerAreaList.iterator();
    		while(iterator.hasNext()){
				PartnerArea p=iterator.next();
				if(p.getPartnerId().equals(id)){
					partnerArea=p;
					break;
				}
			}
    		return partnerArea;
    	}else{
    		return partnerArea;
    	}
	}

	public String getExtCodeS(String partnerId) {
		// Returns "" when the applyer is unknown or has an empty extCode. Otherwise it returns a
		// quoted, comma-separated list of column 1 from view rows whose EXTCODE equals that code.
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
			extCodes.append(quoteLiteral(objs[1].toString())).append(",");
		}
		// This is only reached when the code is non-empty. If the view returns no rows, the
		// builder is empty here and nothing is removed.
		if(extCodes.length()>0)
			extCodes = extCodes.deleteCharAt(extCodes.length()-1);
		return extCodes.toString();
	}
	
	/**
	 * Returns the cached activity or null; there is no database fallback.
	 */
	public static OrderActivityInfo getActivityById(String activityId)
	{
	    OrderActivityInfo o = orderActivityInfos.get(activityId);
        if(o == null){
            return null;
        }else{
            return o;
        }
	}
    
    /**
     * On a cached list that is absent or empty under Beans.isEmpty, queries partners whose
     * clientAppNo suffix after the last '.' equals extCode and stores the result. For example,
     * "10.20.305" matches "305". An empty result is also stored, so the next call queries again.
     */
    public static List<Partner> getPartnerByShortExtCode( String extCode ){
        List<Partner> partners = partnerByShortExtCode.get(extCode);
        if( Beans.isEmpty(partners) ){
            String hql = " from Partner where SUBSTR(clientAppNo, INSTR(clientAppNo, '.', -1) + 1) = ?" ;
            List<Partner> pts = baseDao.findEntity(hql, new Object[]{extCode}, Partner.class);
            partners = pts;
            partnerByShortExtCode.put(extCode, pts);
        }
        return partners ;
    }
    /**
     * 根据id获取预测配置
     * @param id 
     * @return
     */
	public static PredictConfig getPredictConfig(String id){
		// Delegates to getPredictConfigById, so the same database fallback applies.
		return getPredictConfigById( id);
	}
	
	/**
	 * On a miss, loads the config by id and caches it if found. A missing row is not cached, so
	 * every lookup of that id goes to the database again.
	 */
	public static PredictConfig getPredictConfigById( String id){
		PredictConfig pc = predictConfigs.get(id);
		if( Beans.isEmpty(pc) ){
		    PredictConfig ptemp  = (PredictConfig)baseDao.get(PredictConfig.class, id);
            if (Beans.isNotEmpty(ptemp)) {
                predictConfigs.put(ptemp.getId(), ptemp);
            }
            return ptemp ;
		}else{
			return pc ;
		}
	}
	
	/**
	 * An empty id returns null at once. On a miss, loads the partner by id and adds it only to the
	 * id-keyed map, not to partnersByNo or any parent's childPartner list.
	 */
	public static Partner getPartnerById(String id){
	    if(Beans.isEmpty(id)){
	        return null;
	    }else{
    	    Partner p = partners.get(id);
            if( Beans.isEmpty(p)){
                Partner ptemp = (Partner)baseDao.get(Partner.class, id);
                if( Beans.isNotEmpty(ptemp) ){
                    partners.put(ptemp.getId(), ptemp);
                }
                return ptemp;
            }else{
                return p;
            }
	    }
	}

    /**
     * Returns the shared static DAO.
     */
    public BaseDao getBaseDao()
    {
        return baseDao;
    }

    /**
     * An instance setter that writes the static field, so the new DAO is used by every static
     * getter and every loader.
     */
    public void setBaseDao(BaseDao baseDao)
    {
        Cache.baseDao = baseDao;
    }
}
