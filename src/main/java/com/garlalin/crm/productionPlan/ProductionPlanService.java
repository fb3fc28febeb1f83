/*
 * Builds, stores and reads an organization's production plans from forecast configurations. A
 * plan's items come from a PredictConfig. For type "A" the finalized adjustment quantities are
 * summed per product and per month, read from either the total or the partner adjustment table
 * depending on allowAdjust. Any other type sums addition-apply item quantities with native SQL.
 * getProductionPlanItemsByIds merges items from several comma-separated config IDs by product, and
 * getProductionPlan lays those fresh figures over the stored items. Update and approval replace
 * every stored item with the submitted ones, while readItemByExcel fills stock and batch fields on
 * existing items from spreadsheet rows.
 */
package com.garlalin.crm.productionPlan;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.PredictAdditionApply;
import com.garlalin.crm.entity.PredictAdjustPartner;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.entity.ProductionPlan;
import com.garlalin.crm.entity.ProductionPlanItem;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.StringUtils;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("productionPlanService")
public class ProductionPlanService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	PredictConfigService predictConfigService;
	
	/**
	 * Paged plan search for the list screen. Both date bounds are exclusive, the plan number
	 * matches as a substring, and each page holds Constant.DEFAULT_ROWS rows. con.getPageno() must
	 * not be null, because it is unboxed with intValue().
	 */
	public Page list(ProductionPlanCondition con){
		
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// "where 1=1" lets every optional filter below begin with "and" whether or not an earlier
		// filter was added.
		sb.append(" from ProductionPlan p where 1=1 ");
		if(Beans.isNotEmpty(con.getOrgId())){
			sb.append(" and p.orgId = ?  ");
			args.add(con.getOrgId());
		}
		if(Beans.isNotEmpty(con.getStartDate())){
			sb.append(" and p.createDate > ?  ");
			args.add(con.getStartDate());
		}
		if(Beans.isNotEmpty(con.getEndDate())){
			sb.append(" and p.createDate < ?  ");
			args.add(con.getEndDate());
		}
		if(Beans.isNotEmpty(con.getPlanNo())){
			sb.append(" and p.planNo like ? ");
			args.add("%"+con.getPlanNo()+"%");
		}
		if(Beans.isNotEmpty(con.getState())){
			sb.append(" and p.state = ? ");
			args.add(con.getState());
		}
		sb.append(" order by p.lastUpdateDate desc");
		return baseDao.search(sb.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno().intValue());
	}
	
	/**
	 * Matches on both id and orgId, so a config ID that belongs to another organization is not
	 * matched.
	 */
	public PredictConfig getPredictConfigById(String id,String orgId){
		String s = " from PredictConfig  where id = ? and orgId = ? ";
		return baseDao.findFirstEntity(s, new Object[]{id,orgId}, PredictConfig.class);
	}
	
	/**
	 * Only the exact value "A" takes the monthly adjustment path; every other predictType,
	 * including null, is read as addition applies. pc must not be null.
	 */
	public List<ProductionPlanItem> getListByConfigId(final PredictConfig pc,String orgId){
		List<ProductionPlanItem> list = new ArrayList<ProductionPlanItem>();
		if("A".equals(pc.getPredictType()))
		{
			list = getApplyList(pc,orgId);
		}
		else
		{
			list = getAdditionList(pc,orgId);
		}
		return list;
	}
	
	/***
	 * 通过配置ID与机构ID获取项目生产计划明细List
	 * 针对预测类型为A: 按月商情需求预测调整的类型
	 * @param pc
	 * @param orgId
	 * @return
	 */
	private List<ProductionPlanItem> getApplyList(PredictConfig pc,String orgId) {
		// Emits one item per configured product in orderNum order, with product number and name
		// looked up in Cache. The total and the month map are both filled by a single getQuantitys
		// call, which writes into the map passed to it.
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from PredictConfigProduct p");
		sb.append(" where p.configId = ? and p.orgId = ? order by p.orderNum ");
		args.add(pc.getId());
		args.add(orgId);
		List<PredictConfigProduct> list = baseDao.findEntity(sb.toString(), args.toArray(), PredictConfigProduct.class);
		List<ProductionPlanItem> newList = new ArrayList<ProductionPlanItem>();
		for(PredictConfigProduct pcp : list){
			ProductionPlanItem p = new ProductionPlanItem();
			p.setProductId(pcp.getProductId());
			p.setProductNo(Cache.getProductNo(p.getProductId()));
			p.setProductName(Cache.getProductName(p.getProductId()));
			p.setOrderNum(pcp.getOrderNum());
			// A new map for each product keeps one product's months from mixing into another's.
			Map<String, String> predictMonths = new HashMap<String, String>();
			Double quantitys = getQuantitys(p.getProductId(),pc,orgId,predictMonths);//获取汇总值
			p.setQuantitys(quantitys);
			p.setPredictMonths(predictMonths);//带出预测月数据
			newList.add(p);
		}
		
		return newList;
	}
	
	/***
	 * 通过预测配置产品ID与机构ID获取该产品调整数据汇总值
	 * 针对预测类型为A: 按月商情需求预测调整的类型
	 * @param productId
	 * @param pc
	 * @param orgId
	 * @return
	 */
	public Double getQuantitys(String productId,PredictConfig pc,String orgId,Map<String, String> predictMonths){
		StringBuffer hql = new StringBuffer();
		// The argument order matches the four placeholders in either query. The fixed "finality"
		// adjustType means only final adjustments are counted.
		Object[] args = new Object[]{pc.getId(),productId,"finality",orgId};
		Double quantity = 0d;
		/** 是否是经销商调整
		 * 0:是
		 * 1:否
		 */
		if("1".equals(pc.getAllowAdjust()))
		{	
			hql.append(" select p from PredictAdjustTotal p,PredictConfig pc  ");
			hql.append("  where p.configId = pc.id and p.configId = ? and p.productId = ? and p.adjustType = ? and p.orgId = ? ");
			List<PredictAdjustTotal> list = baseDao.findEntity(hql.toString(),args , PredictAdjustTotal.class);
			if(Beans.isNotEmpty(list)&&list.size()>0)
			{
				for(PredictAdjustTotal p : list){
					quantity = quantity + p.getQuantity();
					// Each row is put under its month, so a later row for the same month replaces
					// the map entry while the total still includes both rows. new BigDecimal(12.0)
					// prints as "12", not the "12.0" that String.valueOf(double) gives.
					predictMonths.put(p.getMonth(), String.valueOf(new BigDecimal(p.getQuantity()))); 
				}
				return quantity;
			}
		}
		else
		{
			hql.append("select p from PredictAdjustPartner p,PredictConfig pc ");
			hql.append("  where p.configId = pc.id and p.configId = ? and p.productId = ? and p.adjustType = ? and p.orgId = ? ");
			List<PredictAdjustPartner> list = baseDao.findEntity(hql.toString(),args , PredictAdjustPartner.class);
			if(Beans.isNotEmpty(list)&&list.size()>0)
			{
				for(PredictAdjustPartner p : list){
					quantity = quantity + p.getQuantity();
					// Several partners can report the same month, so their values are summed. For
					// example, rows of 3.0 and 4.5 for one month first store "3.0" and then store
					// "7.5".
					if(Beans.isEmpty(predictMonths.get(p.getMonth())))//查预测月map是否已经存在当前月份。
					{
						predictMonths.put(p.getMonth(), String.valueOf(p.getQuantity())); //不存在放入值
					}
					else
					{
						Double month = Double.valueOf(predictMonths.get(p.getMonth()));//将值转换为double类型并赋值
						predictMonths.put(p.getMonth(), String.valueOf(new BigDecimal(p.getQuantity() + month))); //存在值累加后塞入
					}
					
				}
				return quantity;
			}
		}
		return quantity;
	}
	
	
	/***
	 * 通过预测配置产品ID与机构ID获取该产品调整数据
	 * 针对预测类型为A: 按月商情需求预测调整的类型
	 * @param productId
	 * @param pc
	 * @param orgId
	 * @return
	 */
	public Map<String, String> getPredictMonths(String productId,PredictConfig pc,String orgId){
		// Runs the same two queries as getQuantitys but returns only the month map, with no total.
		// The partner branch formats sums with String.valueOf(double), so 12.0 is stored as "12.0"
		// here, whereas getQuantitys stores "12".
		Map<String, String> predictMonths = new HashMap<String, String>();//产品月数据 
		StringBuffer hql = new StringBuffer();
		Object[] args = new Object[]{pc.getId(),productId,"finality",orgId};
		/** 是否是经销商调整
		 * 0:是
		 * 1:否
		 */
		if("1".equals(pc.getAllowAdjust())){
			hql.append(" select p from PredictAdjustTotal p,PredictConfig pc  ");
			hql.append("  where p.configId = pc.id and p.configId = ? and p.productId = ? and p.adjustType = ? and p.orgId = ? ");
			List<PredictAdjustTotal> list = baseDao.findEntity(hql.toString(),args , PredictAdjustTotal.class);
			for(PredictAdjustTotal p : list){
				predictMonths.put(p.getMonth(), String.valueOf(p.getQuantity())); 
			}
			return predictMonths;
		}else{
			hql.append("select p from PredictAdjustPartner p,PredictConfig pc ");
			hql.append("  where p.configId = pc.id and p.configId = ? and p.productId = ? and p.adjustType = ? and p.orgId = ? ");
			List<PredictAdjustPartner> list = baseDao.findEntity(hql.toString(),args , PredictAdjustPartner.class);
			for(PredictAdjustPartner p : list){
				if(Beans.isEmpty(predictMonths.get(p.getMonth()))){//查预测月map是否已经存在当前月份。
					predictMonths.put(p.getMonth(), String.valueOf(p.getQuantity())); //不存在放入值
				}
				else{
					Double quantity = Double.valueOf(predictMonths.get(p.getMonth()));//将值转换为double类型并赋值
					predictMonths.put(p.getMonth(), String.valueOf(p.getQuantity() + quantity)); //存在值累加后塞入
				}
			}
		}
		return predictMonths;
	}
	
	/***
	 * 通过配置ID与机构ID获取项目明细List
	 * 针对预测类型为B: 年销售指标分解的类型
	 * @param pc
	 * @param orgId
	 * @return
	 */
	public List<ProductionPlanItem> getAdditionList(PredictConfig pc,String orgId) {
		// Native SQL that groups non-cancelled addition apply items (header state other than "5")
		// by product and by the product's orderNum in the config. The config ID is bound twice,
		// because both the apply items and the config products must be limited to this config. If
		// pc has no ID, neither table is filtered by config.
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(" select pa.product_Id,p.order_Num,sum(pa.ADJUST_QUANTITY)");
		sb.append("   from CX_PREDICT_ADDITION_APPLY_ITEM pa,CX_PREDICT_CONFIG_PRODUCT p,CX_PREDICT_ADDITION_APPLY paa");
		sb.append("   where pa.product_Id = p.product_Id and paa.id = pa.APPLY_ID ");
		if(Beans.isNotEmpty(pc.getId())){
			sb.append(" and pa.config_Id = ? ");
			args.add(pc.getId());
		}
		if(Beans.isNotEmpty(pc.getId())){
			sb.append(" and p.config_Id = ? ");
			args.add(pc.getId());
		}
		if(Beans.isNotEmpty(orgId)){
			sb.append(" and pa.org_Id = ? ");
			args.add(orgId);
		}
		sb.append(" and paa.state != ? ");
		args.add("5");
		sb.append(" group by pa.product_Id,p.order_Num order by p.order_Num ");
		List<Object[]> list = baseDao.findBySql(sb.toString(), args.toArray());
		List<ProductionPlanItem> newList = new ArrayList<ProductionPlanItem>();
		// obj[0..2] follow the select order: product ID, orderNum, summed ADJUST_QUANTITY. A null
		// sum becomes 0. Month data is never set on these items.
		for(Object[] obj : list){
			ProductionPlanItem p = new ProductionPlanItem();
			p.setProductId(StringUtils.objToStr(obj[0]));
			p.setProductNo(Cache.getProductNo(p.getProductId()));
			p.setProductName(Cache.getProductName(p.getProductId()));
			p.setOrderNum(StringUtils.objToStr(obj[1]) == "" ? null : Double.valueOf(StringUtils.objToStr(obj[1])));
			p.setQuantitys(obj[2] == null ? 0d : Double.valueOf(StringUtils.objToStr(obj[2])));
			newList.add(p);
		}
		return newList;
	}
	
	/*** 
	 * 在指定日期上增加N月
	 */
	public Date getDateAfterMonth(Date date ,int i){  
		// A null date means the current time. Calendar is lenient by default, so months overflow
		// into years: month index 10 plus 3 gives February of the next year, and January 31 plus
		// one month rolls into early March.
		if(date == null){
			date = DateUtils.now();
		}
	    Calendar now =Calendar.getInstance();
	    now.setTime(date);
	    now.set(Calendar.MONTH, now.get(Calendar.MONTH)+i);
	    return now.getTime();
	  }
	
	/**
	 * 按条件查询预测配置列表
	 * @param con
	 * @return
	 */
	public List<PredictConfig> list(PredictConfigCondition con){
		StringBuilder sb = new StringBuilder();
		sb.append(" select config from PredictConfig config where 1=1 ");
		List<Object> args = new ArrayList<Object>();
		
		if(Beans.isNotEmpty(con.getStartDate())){
			sb.append(" and config.predictDate >= ?");
			args.add(con.getStartDate());
		}
		if(Beans.isNotEmpty(con.getEndDate())){
			sb.append(" and config.predictDate <= ?");
			args.add(con.getEndDate());
		}
		if(Beans.isNotEmpty(con.getConfigNo())){
			sb.append(" and config.configNo like ?");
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
		List<PredictConfig> list = baseDao.findEntity(sb.toString(), args.toArray(), PredictConfig.class);
		
		return list;
	}
	
	/***
	 * 保存或者修改项目生产计划表头与配置List
	 * @param plan
	 * @param em
	 */
	public void saveOrUpdateProductionPlan(ProductionPlan plan, Employee em)
	{
		
		// An empty ID means a new plan, which gets a number from orderNoService with the "SCJH"
		// prefix and the current partner's organization.
		if(Beans.isEmpty(plan.getId())){
			plan.setPlanNo(orderNoService.maxNoPredictConfig("SCJH"));
			/**
			 * 机构ID
			 */
			plan.setOrgId(em.getCurrentPartner().getOrganizationid());
			plan.setCreateDate(new Date());
			plan.setCreator(em.getId());
			//初始化时，设置修改日期为当前日期。
			plan.setLastUpdateDate(new Date());
			
			// The header is saved before the items, which read plan.getId() afterwards as their
			// planId.
			baseDao.save(plan);
			for(ProductionPlanItem item:plan.getItems()){
				item.setPlanId(plan.getId());
				item.setCreateDate(new Date());
				item.setOrgId(em.getCurrentPartner().getOrganizationid());
			}
			baseDao.save(plan.getItems());
		}else{
			//在保存时获取原数据,防止界面上没数据的字段被清空。
			ProductionPlan prodPlan = this.getProductionPlan(plan.getId(),em);
			prodPlan.setPlanName(plan.getPlanName());
			prodPlan.setState(plan.getState());
			prodPlan.setRemark(plan.getRemark());
			prodPlan.setLastUpdateDate(new Date());
			baseDao.saveOrUpdate(prodPlan);
			
			for(ProductionPlanItem item:plan.getItems()){
				item.setPlanId(plan.getId());
				item.setCreateDate(new Date());
				item.setOrgId(em.getCurrentPartner().getOrganizationid());
			}
			
			// Items are replaced wholesale: the stored rows are deleted, then the submitted list
			// is saved, and each item's createDate is reset to now.
			baseDao.deleteAll(prodPlan.getItems());
			baseDao.save(plan.getItems());
		}
	}
	
	/***
	 * 获取项目产品明细Double数据 :productId 产品ID, quantitys 汇总值
	 * 根据预测配置ID获取，同时带出各产品的预测月数据。
	 * @param configId
	 * @param orgId
	 * @param predictMonths
	 * @return
	 */
	public Map<String, Double> getDouble(String configId,String orgId,Map<String, Map<String, String>> predictMonths){
		// Fills the caller's predictMonths map, keyed by product ID. Items built by
		// getAdditionList never set month data, so non-"A" configs put their unset month field
		// there.
		Map<String, Double> map = new HashMap<String, Double>();
		PredictConfig pc = this.getPredictConfigById(configId,orgId);
		List<ProductionPlanItem> items = this.getListByConfigId(pc,orgId);
		for(ProductionPlanItem p : items){
			map.put(p.getProductId(), p.getQuantitys());
			predictMonths.put(p.getProductId(), p.getPredictMonths());
		}
		return map;
	}
	/***
	 * 获取项目产品明细List :productId 产品ID,orderNum 排序, quantitys 汇总值,orgId 所属机构
	 * 根据多个预测配置ID，recurring 常规预测调整预测数据。
	 * @param data
	 * @param em
	 * @return
	 */
	public List<ProductionPlanItem> getProductionPlanItemsByIds(String data,Employee em){
		// data is a comma-separated list of config IDs, each loaded through predictConfigService
		// for the employee. The result comes from HashMap values, so it is not in orderNum order.
		List<String> ids = StringUtils.stringToList(data, ",");
		Map<String, ProductionPlanItem> map = new HashMap<String, ProductionPlanItem>();
		List<ProductionPlanItem> list = new ArrayList<ProductionPlanItem>();
		
		for(String id : ids){
			List<ProductionPlanItem> items = new ArrayList<ProductionPlanItem>();
			PredictConfig pc = predictConfigService.getPredictConfigById(id,em);
			items = this.getListByConfigId(pc,em.getCurrentPartner().getOrganizationid());
			setItemsToMap(map,items,pc);
		}
		for(String prodId : map.keySet()){
			list.add(map.get(prodId));
		}
		return list;
	}
	/***
	 * 获取项目产品明细List :productId 产品ID,orderNum 排序, quantitys 汇总值
	 * 供getProductionPlanItemsByIds方法调用
	 * 将ProductionPlanItem的List按产品合并,仅预测类型为A时合并产品预测调整月数据
	 * @param map
	 * @param items
	 * @param pc
	 */
	public void setItemsToMap(Map<String, ProductionPlanItem> map,List<ProductionPlanItem> items,PredictConfig pc){
		// The first item for a product is stored as it is, and later items add into that same
		// object. For example, 100 from one config and 50 from another give 150. Month maps are
		// merged only when the incoming items' config is type "A".
		for(ProductionPlanItem item : items){
			ProductionPlanItem p = map.get(item.getProductId());
			if(Beans.isEmpty(p))
			{
				map.put(item.getProductId(), item);
			}
			else{
				p.setQuantitys(p.getQuantitys() + item.getQuantitys());
				if("A".equals(pc.getPredictType())){
					addMonthQuantity(p.getPredictMonths(),item.getPredictMonths());//添加各月数据
				}
				// Removing and re-putting stores the same object that is already mapped, so the
				// map's contents do not change.
				map.remove(item.getProductId());
				map.put(item.getProductId(), p);
			}
		}
	}
	
	/*** 将源各月数据合并到目标：目标没有就塞进去，有则累加
	 * 
	 * @param target 目标的产品明细
	 * @param source 源的产品明细
	 */
	public void  addMonthQuantity(Map<String, String> target,Map<String, String> source){
		//遍历月数据，将源月数据合并到目标明细中。
		for(String sour : source.keySet()){
			// Months missing from target are copied over as the source string. Months present in
			// both are summed and rounded to a whole number.
			String tar = target.get(sour);
			//若库存目标各月数据无值。
			if(Beans.isEmpty(tar)){
				target.put(sour, source.get(sour));
			}
			//有值累加至target
			else{
				target.remove(sour);
				Double quantity = Double.valueOf(tar) + Double.valueOf(source.get(sour));//计算值。
				// DecimalFormat("#") rounds half-even by default, so "3.5" plus "4" gives 7.5,
				// which prints as "8", and a sum of 6.5 prints as "6".
				DecimalFormat df=new DecimalFormat("#");//取整
				target.put(sour, df.format(quantity));//塞入target
			}
		}
	}
	/***
	 * 根据项目生产计划ID获取项目生产计划信息。
	 * @param id
	 * @param em
	 * @return
	 */
	public ProductionPlan getProductionPlan(String id,Employee em){
		// The plan and its stored items are both limited to the employee's organization.
		// plan.getConfigId() holds the comma-separated config IDs, and their current figures
		// replace the stored quantities and months for products that still appear in them.
		ProductionPlan plan = baseDao.findFirstEntity(" from ProductionPlan p where p.id = ? and p.orgId = ? ", new Object[]{id,em.getCurrentPartner().getOrganizationid()}, ProductionPlan.class);
		String hql = " from ProductionPlanItem p where p.planId = ? and p.orgId = ? ";
		List<ProductionPlanItem> items = baseDao.findEntity(hql, new Object[]{id,em.getCurrentPartner().getOrganizationid()}, ProductionPlanItem.class);
		List<ProductionPlanItem> prodItems = this.getProductionPlanItemsByIds(plan.getConfigId(),em);
		Map<String, ProductionPlanItem> map = new HashMap<String,ProductionPlanItem>();
		for(ProductionPlanItem p : prodItems)
		{
			map.put(p.getProductId(), p);
		}
		for(ProductionPlanItem item : items){
			if(Beans.isNotEmpty(map.get(item.getProductId())))
			{
				item.setQuantitys(map.get(item.getProductId()).getQuantitys());//对应相同的产品将最新数据赋值
				item.setPredictMonths(map.get(item.getProductId()).getPredictMonths());//对应相同的产品将最新数据赋值
			}
		}
		// If no items are stored, plan.setItems is not called and the plan keeps whatever items it
		// was loaded with.
		if(Beans.isNotEmpty(items)){
			plan.setItems(items);
		}
		return plan;
	}
	
	/**
	 * 根据项目生产计划ID删除项目生产计划及其明细。
	 * @param id
	 * @param em
	 */
	public void del(String id,Employee em)
	{
		// Items are deleted before the header. Both deletes are limited to the organization, so an
		// ID from another organization removes nothing.
		Object[] args = new Object[]{id,em.getCurrentPartner().getOrganizationid()};
		baseDao.executeHQL("delete ProductionPlanItem where planId = ? and orgId = ? ",args);
		baseDao.executeHQL("delete ProductionPlan where id = ? and orgId = ? ", args);
	}
	
	/**
	 * 审批或生效经销商生产计划
	 * @param plan
	 * @param em
	 */
	public void approveProductionPlan(ProductionPlan plan,Employee em)
	{
		//在保存时获取原数据,防止界面上没数据的字段被清空。
		ProductionPlan prodPlan = this.getProductionPlan(plan.getId(),em);
		// Approval copies only the state onto the reloaded plan. Items are then replaced exactly
		// as in the update path of saveOrUpdateProductionPlan.
		prodPlan.setState(plan.getState());
		prodPlan.setLastUpdateDate(new Date());
		baseDao.saveOrUpdate(prodPlan);
		
		for(ProductionPlanItem item:plan.getItems()){
			item.setPlanId(plan.getId());
			item.setCreateDate(new Date());
			item.setOrgId(em.getCurrentPartner().getOrganizationid());
		}
		
		baseDao.deleteAll(prodPlan.getItems());
		baseDao.save(plan.getItems());
		
		// State "2" moves every config listed in the plan's configId to
		// TCBJEnum.ConfigTpye.produce.
		if(prodPlan.getState().equals("2")){
			List<PredictConfig> configs = this.getPredictConfigByIds(prodPlan.getConfigId(), em.getCurrentPartner().getOrganizationid());
			for(PredictConfig pc : configs){
				pc.setState(TCBJEnum.ConfigTpye.produce.getValue());
				baseDao.saveOrUpdate(pc);
			}
		}
	}
	
	
	/***
	 * 读取导入的Excel
	 * @param url
	 * @param items
	 * @param newitems
	 * @return
	 */
	public List<String> readItemByExcel(String url, List<ProductionPlanItem> items,List<ProductionPlanItem> newitems){
		// Rows are matched to existing items by productNo; when items repeat a productNo, the last
		// one wins. Field values are written straight onto the caller's item objects, so valid
		// fields are already set even on a row that later fails. Only rows with no error are added
		// to newitems. A product repeated across rows adds the same object again, carrying the
		// last row's values.
		List<String> errorMsgs = new ArrayList<String>();
		try {
			String[] headers = {"productNo","productName","safeQuantity","nowQuantity","packQuantity","additionQuantity","nextMonthQuantity","productionBatch"};
			
			List<Map> datas = Excels.readExcel(url, new FileInputStream(url), headers);
			if(Beans.isEmpty(datas)){
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			Map<String,ProductionPlanItem> mapItems = new HashMap<String, ProductionPlanItem>();
			for(ProductionPlanItem item : items)
			{
				mapItems.put(item.getProductNo(), item);
			}
			// j is incremented before use, so the first data row is reported as row 2.
			int j = 1;
			for(Map data : datas){
				String errorMsg = null;
				j++;
				ProductionPlanItem item = null;
				if(Beans.isEmpty(data.get("productNo"))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品编码不能为空！";
					errorMsgs.add(errorMsg);
					continue;
				}else{
					item = mapItems.get(data.get("productNo"));
					if(Beans.isEmpty(item)){
						errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行产品编码错误！";
						errorMsgs.add(errorMsg);
						continue;
					}
				}
				
				//安全库存
				Object safeQuantity = data.get("safeQuantity")=="" ? "0" : data.get("safeQuantity");
				if(Beans.isEmpty(safeQuantity)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行安全库存不能为空！";
				}else if(!validNumber(String.valueOf(safeQuantity))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行安全库存需为合法数字！";
				}else{
					item.setSafeQuantity(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(safeQuantity)),0));
				}

				//当前库存量
				Object nowQuantity = data.get("nowQuantity") == "" ? "0" : data.get("nowQuantity");
				if(Beans.isEmpty(nowQuantity)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行当前库存量不能为空！";
				}else if(!validNumber(String.valueOf(nowQuantity))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行当前库存量需为合法数字！";
				}else{
					item.setNowQuantity(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(nowQuantity)),0));
				}
			    //未交计划（包装中）
				Object packQuantity = data.get("packQuantity") == "" ? "0" : data.get("packQuantity");
				if(Beans.isEmpty(packQuantity)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行未交计划(包装中)不能为空！";
				}else if(!validNumber(String.valueOf(packQuantity))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行未交计划(包装中)需为合法数字！";
				}else{
					item.setPackQuantity(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(packQuantity)),0));
				}
				//当月追加计划
				Object additionQuantity = data.get("additionQuantity") == "" ? "0" : data.get("additionQuantity");
				if(Beans.isEmpty(additionQuantity)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行当月追加计划不能为空！";
				}else if(!validNumber(String.valueOf(additionQuantity))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行当月追加计划需为合法数字！";
				}else{
					item.setAdditionQuantity(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(additionQuantity)),0));
				}
				//下个月生产计划
				Object nextMonthQuantity = data.get("nextMonthQuantity") == "" ? "0" : data.get("nextMonthQuantity");
				if(Beans.isEmpty(nextMonthQuantity)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行下个月生产计划不能为空！";
				}else if(!validNumber(String.valueOf(nextMonthQuantity))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行下个月生产计划需为合法数字！";
				}else{
					item.setNextMonthQuantity(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(nextMonthQuantity)),0));
				}
				
				//生产批量
				Object productionBatch = data.get("productionBatch") == "" ? "0" : data.get("productionBatch");
				if(Beans.isEmpty(productionBatch)){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行生产批量不能为空！";
				}else if(!validNumber(String.valueOf(productionBatch))){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行生产批量需为合法数字！";
				}else if(String.valueOf(productionBatch).equals("0")){
					errorMsg = (errorMsg==null?"":errorMsg)+"第"+j+"行生产批量不能为0";
				}else{
					item.setProductionBatch(StringUtils.subToBigDecimal(Double.valueOf(String.valueOf(productionBatch)),0));
				}
				if(Beans.isNotEmpty(errorMsg)){
					errorMsgs.add(errorMsg);
					continue;
				}
				newitems.add(item);
			}
			return errorMsgs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMsgs;
	}
	
	/***
	 * 验证是否为数字
	 * @param num
	 * @return
	 */
	public boolean validNumber(String num){
		try{
			//正则表达式    
			String regex = "^(-)?[0-9][0-9]*(\\.[0-9]*)?$";
			//编译正则表达式    
	        Pattern p = Pattern.compile(regex);    
	        Matcher m = p.matcher(num);
	        if(!m.find()){
	        	return false;
	        }else{
	        	return true;
	        }
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/***
	 * 重写list逻辑
	 * 1,项目生产计划
	 * 2,预测类型为常规综合预测或者为年商情分解但商情通过审批下
	 * @param list
	 * @param em 
	 * @return
	 */
	public List<PredictConfig> replace(List<PredictConfig> list, Employee em) {
		// Filters the configs a new plan may be built from. Type "A" is kept only if no plan
		// references it yet. Type "B" is kept only if no plan references it and it has at least
		// one approved addition apply. All other types are dropped.
		List<PredictConfig> newlist = new ArrayList<PredictConfig>();
		//若为常规综合预测，则配置单需不存在生产计划单据
		for(PredictConfig pc : list){
			if("A".equals(pc.getPredictType())){
				List<ProductionPlan> plans = getPlansByConfigId(pc.getId(),em.getCurrentPartner().getOrganizationid());
				if(plans.size()<=0)
				{
					newlist.add(pc);
				}
			}
			//若为年商情分解预测，预测类型则选择已审核通过
			if("B".equals(pc.getPredictType())){
				StringBuffer sb = new StringBuffer();
				List<Object> args = new ArrayList<Object>();
				sb.append(" from PredictAdditionApply p where p.state in (?,?) and p.configId = ? and p.orgId = ? ");
				args.add(Constant.PredictAdditionApplyState.waitApprove.value);
				args.add(Constant.PredictAdditionApplyState.approveNoPass.value);
				args.add(pc.getId());
				args.add(em.getCurrentPartner().getOrganizationid());
				List<PredictAdditionApply> applys = baseDao.findEntity(sb.toString(), args.toArray(),PredictAdditionApply.class);
				String applyNos = "";
				if(applys.size()>0){
					for(PredictAdditionApply pa : applys)
					{
						// Numbers of applies that are waiting or rejected are joined with
						// full-width semicolons into applyNos. The value is set on the passed
						// config even when that config is then dropped.
						applyNos = applyNos+pa.getApplyNo()+"；";
					}
				}
				pc.setApplyNos(applyNos);
				
				StringBuilder hql = new StringBuilder();
				List<Object> arg = new ArrayList<Object>();
				hql.append(" from PredictAdditionApply p where p.state = ? and p.configId = ? and p.orgId = ? ");
				arg.add(Constant.PredictAdditionApplyState.approvePass.value);
				arg.add(pc.getId());
				arg.add(em.getCurrentPartner().getOrganizationid());
				List<PredictAdditionApply> oaPassApplys = baseDao.findEntity(hql.toString(),arg.toArray(),PredictAdditionApply.class);
				List<ProductionPlan> plans = getPlansByConfigId(pc.getId(),em.getCurrentPartner().getOrganizationid());
				if(oaPassApplys.size()>0&&plans.size()<=0){
					newlist.add(pc);
				}
			}
			
		}
		return newlist;
	}

	/**
	 * 根据配置id 查询该配置是否被关联过，
	 * @param configId
	 * @param orgId
	 * @return 没有返回list的size为零
	 */
	public List<ProductionPlan> getPlansByConfigId(String configId, String orgId) {
		// instr matches the ID as a substring of the stored comma-separated configId, so "12" also
		// matches a plan whose configId is "3,123".
		String s =" from ProductionPlan p where instr(p.configId, ?) > 0 and p.orgId = ? ";
		List<ProductionPlan> plans = baseDao.findEntity(s, new Object[]{configId,orgId}, ProductionPlan.class);
		return plans;
	}

	/**
	 * @param configId
	 * @return
	 */
	public List<ProductionPlanItem> getProductionPlanItemByConfigId(final String configId) {
		// Matches the whole configId string exactly, so a plan built from several configs is not
		// found by one of its IDs. No organization filter is applied.
		return baseDao.findEntity("select ppi from ProductionPlanItem ppi, ProductionPlan pp where pp.id = ppi.planId and pp.configId = ? ", new Object[]{configId}, ProductionPlanItem.class);
	}

	/**
	 * @param planId
	 * @return
	 */
	public List<ProductionPlanItem> getProductionPlanItemById(String planId) {
		// Returns a plan's stored items without limiting them to an organization.
		return baseDao.findEntity("select ppi from ProductionPlanItem ppi where ppi.planId = ? ", new Object[]{planId}, ProductionPlanItem.class);
	}
	
	/**
	 * 按预测类型、状态、机构查询预测配置列表
	 * @param con
	 * @return
	 */
	public List<PredictConfig> getPredictConfigs(PredictConfigCondition con){
		// Same as the config list search, but filtered only by predictType, state and orgId.
		StringBuilder sb = new StringBuilder();
		sb.append(" select config from PredictConfig config where 1=1 ");
		List<Object> args = new ArrayList<Object>();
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
		List<PredictConfig> list = baseDao.findEntity(sb.toString(), args.toArray(), PredictConfig.class);
		return list;
	}

	/***
	 * 根据多个预测配置ID，获取预测调整list
	 * @param configId
	 * @param orgId
	 * @return
	 */
	public List<PredictConfig> getPredictConfigByIds(String configId,
			String orgId) {
		// Splits the comma-separated IDs and looks up each one under orgId. The list keeps the
		// order of the IDs and holds one entry per ID.
		List<PredictConfig> list = new ArrayList<PredictConfig>();
		List<String> ids = StringUtils.stringToList(configId, ",");
		for(String id : ids){
			list.add(getPredictConfigById(id, orgId));
		}
		return list;
	}
	
}
