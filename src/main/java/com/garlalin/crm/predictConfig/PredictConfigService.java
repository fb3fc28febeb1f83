/*
 * Manages predict configurations, each made of a master record, product rows and customer/region
 * rows, and scopes every read and write to the organization of the employee's current partner.
 * Form data arrives as JSON strings, which setProducts and setPartners turn into entity lists on
 * the config. add or update then persists the master and the children, with each child's configId
 * set to the master's id. The two Excel readers validate sheet rows and append only valid rows to
 * a list the caller supplies, returning the error texts. getMonths derives month labels from the
 * predict date and the roll count.
 */
package com.garlalin.crm.predictConfig;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PredictAdditionApply;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigCustomerRegion;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * No state is kept besides the injected DAO, so methods share data only through the database.
 */
@Service("predictConfigService")
public class PredictConfigService {
	
	/**
	 * Every query, save and bulk HQL statement in this service goes through this DAO.
	 */
	@Autowired
	BaseDao baseDao;
	
	/** 主数据列表 */
	public Page list(PredictConfigCondition con) {
		//构建查询语句
		StringBuilder sb = new StringBuilder();
		// The constant "1=1" lets each optional filter below be appended the same way, as " and
		// ...".
		sb.append(" select config from PredictConfig config where 1=1 ");
		// Values are added in the same order as their ? placeholders, which binding by position
		// requires.
		List<Object> args = new ArrayList<Object>();
		//构建动态sql
		if(Beans.isNotEmpty(con.getStartDate())){
			sb.append(" and config.startDate >= ?");
			// The lower bound is the start of the given day, so records from that whole day match.
			args.add(DateUtils.getStartTime(con.getStartDate()));
		}
		if(Beans.isNotEmpty(con.getEndDate())){
			// This bound also tests config.startDate, using the end of the given day so that day
			// is included.
			sb.append(" and config.startDate <= ?");
			args.add(DateUtils.getEndTime(con.getEndDate()));
		}
		if(Beans.isNotEmpty(con.getConfigNo())){
			sb.append(" and config.configNo like ?");
			// The input is trimmed and wrapped in % for a substring match, e.g. "PC1" becomes
			// "%PC1%".
			args.add("%"+con.getConfigNo().trim()+"%");
		}
		if(Beans.isNotEmpty(con.getConfigName())){
			sb.append(" and config.configName like ?");
			args.add("%"+con.getConfigName().trim()+"%");
		}
		if(Beans.isNotEmpty(con.getPredictType())){
			sb.append(" and config.predictType = ?");
			args.add(con.getPredictType());
		}
		if(Beans.isNotEmpty(con.getState())){
			sb.append(" and config.state = ?");
			args.add(con.getState());
		}
		if(Beans.isNotEmpty(con.getOrgId())){
			sb.append(" and config.orgId = ?");
			args.add(con.getOrgId());
		}
		sb.append(" order by config.lastUpdateDate desc ");
		// Page size is fixed by Constant.DEFAULT_ROWS, not taken from the condition, and
		// getPageno() must not be null because it is unboxed.
		Page page = baseDao.search(sb.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno().intValue());
		return page; 
	}

	/** 搜索产品 */
	@SuppressWarnings("rawtypes")
	public Page getProducts(ProductCondition con, Employee em) {
		StringBuffer HQL = new StringBuffer();
		List args = new ArrayList();
		// The organization id is written into the query text itself, so it takes no entry in args,
		// and only that organization's products are searched.
		HQL.append("from Product where orgId='"+em.getCurrentPartner().getOrganizationid()+"' ");
		if (Beans.isNotEmpty(con.getNo())) {
			HQL.append(" and no like ?");
			args.add("%" + con.getNo() + "%");
		}
		if (Beans.isNotEmpty(con.getNoList())) {
			// Example: noList "A1, B2" appends " and no in (?,?)" with args "A1" and "B2"; the
			// last element closes the parenthesis.
			String[] nolist = con.getNoList().split(",");
			HQL.append(" and no in (");
			for (int i = 0; i < nolist.length; i++) {
				String s = "";
				if (i == (nolist.length - 1)) {
					s = "?)";
				} else {
					s = "?,";
				}
				HQL.append(s);
				args.add(nolist[i].trim());
			}
		}
		if (Beans.isNotEmpty(con.getProdname())) {
			HQL.append(" and name like ?");
			args.add("%" + con.getProdname() + "%");
		}
		if(Beans.isNotEmpty(con.getSubType())){
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		// Unlike list, page size and page number both come from the condition.
		return baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(),con.getPageno());
	}

	/** 设置预测产品JSON串为List集合 */
	@SuppressWarnings({ "unused", "unchecked" })
	public void setProducts(PredictConfig pc, Employee em) {
		// productJson must be an array of objects, each with productId, orderNum and type keys,
		// since toString() on a missing one throws; property may be absent and becomes "".
		List<Map<String, Object>> list = (List<Map<String, Object>>) Jsons.toBean(pc.getProductJson(), List.class);
		List<PredictConfigProduct> productList = new ArrayList<PredictConfigProduct>();
		for (Map<String, Object> map : list) {
			String prodId = map.get("productId").toString();
			String orderNum = map.get("orderNum").toString();
			String property = Beans.isEmpty(map.get("property"))?"":map.get("property").toString();
			String type = map.get("type").toString();
			PredictConfigProduct productConfig = new PredictConfigProduct();
			// Each product is loaded by id, one query per entry, and fillInitData fills the row
			// from the product and the employee.
			Product product = findProdById(prodId);
			productConfig.fillInitData(product, em);
			// orderNum is stored as a Double, e.g. "3" becomes 3.0; a non-numeric value throws
			// here.
			productConfig.setOrderNum(Double.valueOf(orderNum));
			productConfig.setProperty(property);
			productConfig.setType(type);
			productList.add(productConfig);
		}
		// The parsed rows replace the config's product list; nothing is saved until add or update
		// is called.
		pc.setProductList(productList);
	}

	/** 根据产品Id查询产品 */
	public Product findProdById(String prodId) {
		return this.baseDao.get(Product.class, prodId);
	}

	/** 设置预测经销商JSON串为List集合 */
	@SuppressWarnings({ "unused", "unchecked" })
	public void setPartners(PredictConfig pc, Employee em) {
		// Every key of a partner entry is optional; a missing key becomes "" and a missing date
		// becomes null.
		List<Map<String, Object>> list = (List<Map<String, Object>>) Jsons.toBean(pc.getPartnerJson(), List.class);
		List<PredictConfigCustomerRegion> partnerList = new ArrayList<PredictConfigCustomerRegion>();
		for (Map<String, Object> map : list) {
			String type = map.get("type") == null? "": map.get("type").toString();
			String level = map.get("level") == null?"":map.get("level").toString();
			String businessNo = map.get("businessNo") == null? "": map.get("businessNo").toString();
			String businessId = map.get("businessId") == null?"":map.get("businessId").toString();
			// Dates are parsed with the yyyy-MM-dd pattern; an empty or absent value gives null.
			Date startDate = "".equals(objToString(map.get("startDate")))?null:DateUtils.formDate(objToString(map.get("startDate")), "yyyy-MM-dd");
			Date endDate = "".equals(objToString(map.get("endDate")))?null:DateUtils.formDate(objToString(map.get("endDate")), "yyyy-MM-dd");
			// level chooses the lookup: 1 expands a channel code into all its regions, each stored
			// with businessType "2"; 2 and 3 load one region by id, stored as "2" or "3"; 4 loads
			// a partner by number, stored as "4". Any other level, or a lookup that finds nothing,
			// adds no row.
			if("1".equals(level)){
				// For level 1, businessId holds a channel code rather than a region id.
				List<Region> regions = findRegionsByChannelType(businessId, em);
				if(Beans.isNotEmpty(regions)){
					for(Region r:regions){
						PredictConfigCustomerRegion partnerConfig = new PredictConfigCustomerRegion();
						partnerConfig.fillInitData(r, em, startDate, endDate);
						partnerConfig.setBusinessType("2");
						partnerConfig.setType(type);
						partnerList.add(partnerConfig);
					}
				}
			}else{
				if("2".equals(level)){
					Region region = findRegionById(businessId, em);
					if(Beans.isNotEmpty(region)){
						PredictConfigCustomerRegion partnerConfig = new PredictConfigCustomerRegion();
						partnerConfig.fillInitData(region, em,startDate,endDate);
						partnerConfig.setBusinessType("2");
						partnerConfig.setType(type);
						partnerList.add(partnerConfig);
					}
				}else{
					if("3".equals(level)){
						Region region = findRegionById(businessId, em);
						if(Beans.isNotEmpty(region)){
							PredictConfigCustomerRegion partnerConfig = new PredictConfigCustomerRegion();
							partnerConfig.fillInitData(region, em,startDate,endDate);
							partnerConfig.setBusinessType("3");
							partnerConfig.setType(type);
							partnerList.add(partnerConfig);
						}
					}else{
						if("4".equals(level)){
							// Level 4 resolves by businessNo, whereas the region levels use
							// businessId.
							Partner p = findPartnersById(businessNo, em);
							if(Beans.isNotEmpty(p)){
								PredictConfigCustomerRegion partnerConfig = new PredictConfigCustomerRegion();
								partnerConfig.fillInitData(p, em,startDate,endDate);
								partnerConfig.setBusinessType("4");
								partnerConfig.setType(type);
								partnerList.add(partnerConfig);
							}
						}
					}
				}
				
			}
		}
		pc.setPartnerList(partnerList);
	}

	/** 查找经销商 */
	private Partner findPartnersById(String businessNo, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// A partner matches only if its masterOuId equals the current organization id; callers
		// test the result with Beans.isNotEmpty.
		sb.append(" from Partner p where p.no = ? and p.masterOuId = ? ");
		args.add(businessNo);
		args.add(em.getCurrentPartner().getOrganizationid());
		return baseDao.findFirstEntity(sb.toString(), args.toArray(), Partner.class);
	}
	
	/** 根据经销商区域ID查找经销商区域 */
	public Region findRegionById(String businessId, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from Region r where r.id = ? and r.orgId = ? ");
		args.add(businessId);
		args.add(em.getCurrentPartner().getOrganizationid());
		// The org condition means a region id from another organization yields no match.
		Region r = baseDao.findFirstEntity(sb.toString(), args.toArray(), Region.class);
		return r;
	}
	
	/** 根据经销商区域类型查找经销商区域 */
	public List<Region> findRegionsByChannelType(String businessId, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from Region r where r.channelCode = ? and r.orgId = ? ");
		args.add(businessId);
		args.add(em.getCurrentPartner().getOrganizationid());
		// Returns every region of the channel within the organization, possibly none.
		List<Region> rs = baseDao.findEntity(sb.toString(), args.toArray(), Region.class);
		return rs;
	}

	/** 增加方法 */
	public void add(PredictConfig pc) {
		//保存主数据
		baseDao.save(pc);
		//保存产品
		for (PredictConfigProduct product : pc.getProductList()) {
			// The master is saved first and its id is then copied into each product's configId;
			// the product and partner lists must be set, since looping over null throws.
			product.setConfigId(pc.getId());
			baseDao.save(product);
		}
		//保存经销商
		for (PredictConfigCustomerRegion partner : pc.getPartnerList()) {
			partner.setConfigId(pc.getId());
			baseDao.save(partner);
		}
	}

	/** 根据主数据ID查询预测配置 */
	public PredictConfig getPredictConfigById(String id, Employee em) {
		// The id must belong to the caller's organization, otherwise null is returned.
		Object[] args = {id,em.getCurrentPartner().getOrganizationid()};
		PredictConfig pc = this.baseDao.findFirstEntity(" from PredictConfig where id = ? and orgId = ? ", args, PredictConfig.class);
		if(pc == null){
			return null;
		}
		// Children are loaded only once the master has been found.
		pc.setProductList(getProductList(id,em));
		pc.setPartnerList(getPartnerList(id,em));
		return pc;
	}

	/** 根据主数据ID查询预测经销商 */
	public List<PredictConfigCustomerRegion> getPartnerList(String id, Employee em) {
		// No order by clause, so partner rows come back in whatever order the database returns.
		String hql = " from PredictConfigCustomerRegion where configId = ? and orgId = ? ";
		return this.baseDao.findEntity(hql, new Object[]{id,em.getCurrentPartner().getOrganizationid()}, PredictConfigCustomerRegion.class);
	}

	/** 根据主数据ID查询预测产品 */
	public List<PredictConfigProduct> getProductList(String id, Employee em) {
		// Products are returned sorted by orderNum.
		String hql = " from PredictConfigProduct where configId = ? and orgId = ? order by orderNum ";
		return this.baseDao.findEntity(hql, new Object[]{id,em.getCurrentPartner().getOrganizationid()}, PredictConfigProduct.class);
	}

	/** 编辑方法 */
	public void update(PredictConfig pc, Employee em) {
		// The same id, org pair serves the master lookup and both child deletes, which all take
		// those two values in that order.
		Object[] args = new Object[]{pc.getId(),em.getCurrentPartner().getOrganizationid()};
		//更新主数据
		PredictConfig predictConfig = baseDao.findFirstEntity(" from PredictConfig where id = ? and orgId = ? ", args, PredictConfig.class);
		// A missing record, or one from another organization, makes the call return without
		// changing anything.
		if(predictConfig == null){
			return;
		}
		predictConfig.setConfigName(pc.getConfigName());
		// Dates are widened to the start and end of their days, as list does for its filters.
		predictConfig.setStartDate(DateUtils.getStartTime(pc.getStartDate()));
		predictConfig.setEndDate(DateUtils.getEndTime(pc.getEndDate()));
		predictConfig.setRemark(pc.getRemark());
		predictConfig.setPredictType(pc.getPredictType());
		predictConfig.setAllowAdjust(pc.getAllowAdjust());
		// Any edit puts the configuration back into the ready state, whatever state it had.
		predictConfig.setState(TCBJEnum.ConfigTpye.ready.getValue());
		predictConfig.setRollMonth(pc.getRollMonth());
		predictConfig.setPredictDate(pc.getPredictDate());
		predictConfig.setLastUpdateDate(new Date());
		//删除预测产品
		baseDao.executeHQL("delete PredictConfigProduct where configId = ? and orgId = ? ",args);
		//删除预测经销商
		baseDao.executeHQL("delete PredictConfigCustomerRegion where configId = ? and orgId = ? ",args);
		//保存产品
		for (PredictConfigProduct product : pc.getProductList()) {
			// Children are replaced wholesale: the old rows were deleted above and the lists on pc
			// are inserted as new rows.
			product.setConfigId(pc.getId());
			baseDao.save(product);
		}
		//保存经销商
		for (PredictConfigCustomerRegion partner : pc.getPartnerList()) {
			partner.setConfigId(pc.getId());
			baseDao.save(partner);
		}
	}

	/** 删除方法 */
	public void del(String id, Employee em) {
		// Child rows are deleted before the master; all three statements bind id then organization
		// id.
		Object[] args = new Object[]{id,em.getCurrentPartner().getOrganizationid()};
		//删除预测经销商
		baseDao.executeHQL("delete PredictConfigCustomerRegion where configId = ? and orgId = ? ",args);
		//删除预测产品
		baseDao.executeHQL("delete PredictConfigProduct where configId = ? and orgId = ? ",args);
		//删除主数据	
		baseDao.executeHQL("delete PredictConfig where id = ? and orgId = ? ",args);
	}

	/** 更新状态 */
	public void updateState(String id, String state, Employee em) {
		// state comes first in args because its placeholder precedes those of the where clause.
		Object[] args = new Object[]{state,id,em.getCurrentPartner().getOrganizationid()};
		//更新状态
		baseDao.executeHQL("update PredictConfig set state = ? where id = ? and orgId = ? ",args);
	}

	/** 搜索经销商列表 */
	@SuppressWarnings("rawtypes")
	public Page findPartners(PartnerCondition con ,Employee me) {
		StringBuffer hql = new StringBuffer();
		List args = new ArrayList();
		// Both masterOuId and parentPartnerId are compared with the organization id, so only
		// partners directly under the organization are listed.
		hql.append("from Partner p where p.masterOuId = ? and p.parentPartnerId = ?  ");
		args.add(me.getCurrentPartner().getOrganizationid());
		args.add(me.getCurrentPartner().getOrganizationid());
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and p.no like ?");
			args.add("%" +con.getNo().trim()+ "%");
		}
		if(Beans.isNotEmpty(con.getNoList())){
			// Builds the same "in (?,?,...)" list as getProducts, with each number trimmed.
			String[] nolist = con.getNoList().split(",");
			hql.append(" and p.no in (");
			for(int i=0;i<nolist.length;i++){
				String s = "";
				if(i==(nolist.length-1)){
					s ="?)";
				}else 
					s = "?,";
				hql.append(s);
				args.add(nolist[i].trim());
			}
		}
		if(StringUtils.isNotEmpty(con.getName())){
			hql.append(" and p.name like ?");
			args.add("%" +con.getName().trim()+ "%");
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		}
		// Sorting by partner number keeps page contents stable between requests.
		hql.append(" order by p.no");
		Page page = baseDao.search(hql.toString(), args.toArray(), con.getRowsize(), con.getPageno());
		return page;
	}

	/**
	 * @Description: 对象转为String
	 */
	public String objToString(Object o) {
		// Whatever Beans.isEmpty treats as empty becomes "", which setPartners uses to detect an
		// absent date.
		if(Beans.isNotEmpty(o)){
			return o.toString();
		}
		return "";
	}


	/**
	 * @Description: 根据主数据ID查询对应状态的追加申请信息
	 */
	public boolean haveAdditionByConfigId(String id, Employee em) {
		// Only applications in the approvePass or oaPass states are counted.
		Object[] args = new Object[]{id,em.getCurrentPartner().getOrganizationid(),
				Constant.PredictAdditionApplyState.approvePass.value,
				Constant.PredictAdditionApplyState.oaPass.value};
		String s = " from PredictAdditionApply pa where pa.configId = ? and pa.orgId = ? and pa.state in (?,?) ";
		List<PredictAdditionApply> applys = baseDao.findEntity(s,args, PredictAdditionApply.class);
		// Returns true as soon as at least one matching application exists.
		if(Beans.isNotEmpty(applys) && applys.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * @Description: 根据预测开始执行日期和滚动月份动态生成月份名称
	 */
	public List<String> getMonths(PredictConfig predictConfig) {
		List<String> months = new ArrayList<String>();
		// The predict month is read as a two-digit string, e.g. "11" for November.
		String predictMonth = DateUtils.formartDate(predictConfig.getPredictDate(), "MM");//预测执行月份
		Double rollMonth = predictConfig.getRollMonth();//滚动月份
		// An empty list is returned when the date, the month text or the roll count is missing.
		if(Beans.isEmpty(predictConfig.getPredictDate()) || Beans.isEmpty(predictMonth) || 
				Beans.isEmpty(rollMonth)){
			return months;
		}
		// The loop runs once per whole roll month; example: month "11" with rollMonth 3 gives 12,
		// 13 and 14, stored as "12", "1" and "2".
		for(int i=1;i<=rollMonth;i++){
			Integer month = Integer.parseInt(predictMonth)+i;
			// One subtraction of 12 maps sums from 13 to 24 onto 1 to 12; labels carry no leading
			// zero.
			if(month>12){
				month = month - 12;
			}
			months.add(month.toString());
		}
		return months;
	}

	/**
	 * @Description: 从Excel导入预测产品信息
	 */
	@SuppressWarnings("rawtypes")
	public List<String> readProductsByExcel(String url,List<PredictConfigProduct> products) {
		List<String> errorMsgs = new ArrayList<String>();
		Map<String,String> propertyMap = new HashMap<String,String>();
		Map<String,String> typeMap = new HashMap<String,String>();
		// Both parameter lists map the description text shown in the sheet to the stored value.
		List<ParameterItem> propertys = Cache.getParameterList("PREDICT_PRODUCT_PROPERTY");
		List<ParameterItem> types = Cache.getParameterList("PREDICT_PRODUCT_PARTNER_TYPE");
		for(ParameterItem p:propertys){
			propertyMap.put(p.getDescription(), p.getVal());
		}
		for(ParameterItem p:types){
			typeMap.put(p.getDescription(), p.getVal());
		}
		try {
			// Excel各列对应的字段
			String[] headers = new String[] { "orderNum", "productNo", "property", "type" };

			// The file is opened from the given path; any exception while reading falls to the
			// catch block and yields one generic message.
			List<Map> datas = Excels.readExcel(url, new FileInputStream(url),headers);
			if (Beans.isEmpty(datas)) {
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			// j is raised before each row is checked, so the first data row is reported as row 2.
			int j=1;
			for (Map data : datas) {
				// Every check runs on each row and its messages are concatenated, so one row can
				// report several problems at once.
				String errorMsg = null;
				j = j+1;
				Product p = null;
				PredictConfigProduct pcp = new PredictConfigProduct();
				if(Beans.isEmpty(data.get("orderNum"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行编号不能为空！";
				}else{
					// The value must pass StringUtils.isNumeric before Double.valueOf parses it.
					if(!StringUtils.isNumeric(String.valueOf(data.get("orderNum")))){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行编号需为整数！";
					}else{
						pcp.setOrderNum(Double.valueOf(String.valueOf(data.get("orderNum"))));
					}
				}
				if(Beans.isEmpty(data.get("productNo"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品编码不能为空！";
				}else{
					// Products are looked up by number in the cache, not the database; id, name,
					// number, orgId and subType are copied from the match.
					p = Cache.getProductByNo(String.valueOf(data.get("productNo")));
					if(Beans.isEmpty(p)){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品编码不存在，找不到相关产品！";
					}else{
						pcp.setProductId(p.getId());
						pcp.setProductName(p.getName());
						pcp.setProductNo(p.getNo());
						pcp.setOrgId(p.getOrgId());
						pcp.setProductType(p.getSubType());
					}
				}
				if(Beans.isEmpty(data.get("property"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品属性不能为空！";
				}else{
					if(Beans.isEmpty(propertyMap.get(String.valueOf(data.get("property"))))){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品属性不存在！";
					}else{
						pcp.setProperty(propertyMap.get(String.valueOf(data.get("property"))));
					}
				}
				if(Beans.isEmpty(data.get("type"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品匹配客户类型不能为空！";
				}else{
					if(Beans.isEmpty(typeMap.get(String.valueOf(data.get("type"))))){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品匹配客户类型不存在！";
					}else{
						pcp.setType(typeMap.get(String.valueOf(data.get("type"))));
					}
				}
				// A row with any error is left out, while valid rows are still appended to the
				// caller's list, so callers must check the returned messages.
				if(Beans.isNotEmpty(errorMsg)){
					errorMsgs.add(errorMsg);
				}else{
					products.add(pcp);
				}
			}
			//如果没有错误信息,排序
			if(Beans.isEmpty(errorMsgs) && Beans.isNotEmpty(products)){
				Collections.sort(products, new Comparator<PredictConfigProduct>() {
					@Override
					public int compare(PredictConfigProduct p1, PredictConfigProduct p2) {
						// Orders products by ascending orderNum.
						if(p1.getOrderNum()>p2.getOrderNum()){
							return 1;
						}else if(p1.getOrderNum()==p2.getOrderNum()){
							return 0;
						}else{
							return -1;
						}
					}
				});
			}
			return errorMsgs;
		} catch (Exception e) {
			e.printStackTrace();
			// Rows appended before the failure stay in the caller's list alongside this message.
			errorMsgs.add("对不起，读取导入的表时出错，导入失败。请检查后重新导入！");
		}
		return errorMsgs;
	}

	/**
	 * @Description: 从Excel导入预测客户信息
	 */
	@SuppressWarnings("rawtypes")
	public List<String> readPartnersByExcel(String url,List<PredictConfigCustomerRegion> partners) {
		List<String> errorMsgs = new ArrayList<String>();
		Map<String,String> typeMap = new HashMap<String,String>();
		// Only the type column is translated through a parameter map in this import.
		List<ParameterItem> types = Cache.getParameterList("PREDICT_PRODUCT_PARTNER_TYPE");
		for(ParameterItem p:types){
			typeMap.put(p.getDescription(), p.getVal());
		}
		try {
			// Excel各列对应的字段
			String[] headers = new String[] { "partnerNo", "type" };

			List<Map> datas = Excels.readExcel(url, new FileInputStream(url),headers);
			if (Beans.isEmpty(datas)) {
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			int j=1;
			for (Map data : datas) {
				String errorMsg = null;
				j = j+1;
				Partner p = null;
				PredictConfigCustomerRegion pccr = new PredictConfigCustomerRegion();
				// A row without a partner number is reported and skipped at once, so its type is
				// not checked.
				if(Beans.isEmpty(data.get("partnerNo"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行经销商编码不能为空！";
					errorMsgs.add(errorMsg);
					continue;
				}else{
					// Partners are looked up by number in the cache; id, number and name are
					// copied, while businessType is left unset.
					p = Cache.getPartnerByNo(String.valueOf(data.get("partnerNo")));
					if(Beans.isEmpty(p)){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行经销商编码不存在，找不到相关经销商！";
					}else{
						pccr.setBusinessId(p.getId());
						pccr.setBusinessNo(p.getNo());
						pccr.setBusinessName(p.getName());
					}
				}
				if(Beans.isEmpty(data.get("type"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行客户匹配产品类型不能为空！";
				}else{
					if(Beans.isEmpty(typeMap.get(String.valueOf(data.get("type"))))){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行客户匹配产品类型不存在！";
					}else{
						pccr.setType(typeMap.get(String.valueOf(data.get("type"))));
					}
				}
				// As with products, only rows without errors reach the caller's list.
				if(Beans.isNotEmpty(errorMsg)){
					errorMsgs.add(errorMsg);
				}else{
					partners.add(pccr);
				}
			}
			// Unlike the product import, partner rows keep the sheet's order and are not sorted.
			return errorMsgs;
		} catch (Exception e) {
			e.printStackTrace();
			errorMsgs.add("对不起，读取导入的表时出错，导入失败。请检查后重新导入！");
		}
		return errorMsgs;
	}
}
