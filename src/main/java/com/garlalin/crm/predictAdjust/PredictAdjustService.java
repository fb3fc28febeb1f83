/*
 * Builds forecast adjustment tables for a forecast config and saves the final quantities when the
 * config is approved. Rows come from getPredictAdjustItemByQueryType (paged, for display) or
 * getPredictAdjustItemByPredictConfig (all rows, for saving). Both then run the same pipeline:
 * fillMonth creates an empty quantity map for each config month, addCustomerQuantitys sums applied
 * quantities, addPredictAdjust or addPredictAdjustPartner overlays recorded adjustments, and
 * addFinality picks the final value. The steps share state only through each item's monthsQuantity
 * map, so fillMonth must run first and addFinality last. approve sets the config's state, and
 * state "6" triggers saveFinalityQuantity.
 */
package com.garlalin.crm.predictAdjust;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PredictAdjustPartner;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("predictAdjustService")
public class PredictAdjustService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PredictApplyService predictApplyService;
	@Autowired
	PredictConfigService predictConfigService;
	@Autowired
	PredictAdjustExcelService predictAdjustExcelService;
	
	/**
	 * 获取预测调整表设计队象列表
	 * @param con 查询条件, queryType: customer=客户,areaId=大区,bigAreaId=区代,product=产品
	 */
	public Page queryPredictAdjustItem(PredictAdjustCondition con,int pageno,int rowsize) {
		// The config's allowAdjust flag decides which adjustment overlay runs below.
		PredictConfig  predictConfig = predictApplyService.getPredictConfigById(con.getConfigId());
		
		//第一步获取数据明细行
		Page page = getPredictAdjustItemByQueryType(con, pageno, rowsize);
		
		//第二步加入月份项目
		fillMonth(predictConfig, page.getList());
		
		//第三步加入用户申请的项目
		addCustomerQuantitys(con.getQueryType(), con.getConfigId(), page.getList());
		
		// With allowAdjust "1", only the product view gets headquarters totals; with "1" and any
		// other query type, neither overlay runs.
		if ("1".equals(predictConfig.getAllowAdjust())&&"product".equals(con.getQueryType())) {
			//第四步加入总部产品调整项目
			addPredictAdjust(page.getList(),con.getConfigId());
		}else if("0".equals(predictConfig.getAllowAdjust())){
			//第五步加入经销商调整好的项目
			addPredictAdjustPartner(con.getQueryType(),con.getConfigId(), page.getList(),null);
		}
		
		//第六步加入决定量
		addFinality(page.getList());
		return page;
	}

	/**
	 * 通过对象的参数决定返回 客户/大区/区代/产品 的预计调整表设计对象列表
	 */
	public Page getPredictAdjustItemByQueryType(PredictAdjustCondition con,int pageno,int rowsize) {
		Page page;
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// The join keeps every account whose partner, region or district id appears among the
		// config's scope entries, so a config scoped to a whole district pulls in all of its
		// partners.
		hql.append("   FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW C ,CX_PREDICT_CONFIG_CUS_REGION PCCR WHERE ( C.PARTNERID = PCCR.BUSINESS_ID OR C.REGIONID = PCCR.BUSINESS_ID  OR C.DISTRICTID = PCCR.BUSINESS_ID )");
		hql.append("   AND PCCR.CONFIG_ID = ? ");
		args.add(con.getConfigId());
		
		List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
		String queryType = con.getQueryType();
		if ("customer".equals(queryType)) { //查询对象类型是客户
			
			// The SELECT is prepended only now because the grouped column depends on the query
			// type; the shared FROM and WHERE above are reused by every SQL branch.
			hql.insert(0, "SELECT C.PARTNERID ");
			hql.append(" AND C.REGIONID = ? ");
			args.add(con.getAreaId());
			hql.append(" GROUP BY C.PARTNERID ");	
			
			page = baseDao.searchBySql(hql.toString(), args.toArray(), rowsize, pageno, null);
			//封装到预测调整表设计对象列表
			for (Object item : page.getList()) {
				String id;
				// A single-column SQL result may come back as bare values or as one-element
				// arrays, so both shapes are accepted and the first column is taken.
				if (item instanceof Object[]) {
					id = ((Object[])item)[0].toString();
				}else{
					id = (String) item;
				}
				// The region and district ids are copied from the cached partner so later steps
				// can key on them.
				Partner partner = Cache.getPartnerById (id);
				
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setPartnerId(partner.getId());
				predictAdjustItem.setAreaId(partner.getAreaCode());
				predictAdjustItem.setBigAreaId(partner.getBigAreaCode());
				// Each row in the SQL views carries the single product from the condition, so
				// these views show one product across many partners or regions.
				predictAdjustItem.setProductId(con.getProductId());
				predictAdjustItems.add(predictAdjustItem);
			}
							
		}else if ("areaId".equals(queryType)) { //查询对象类型是大区
			
			hql.insert(0, "SELECT C.REGIONID ");
			hql.append(" AND C.DISTRICTID = ? ");
			args.add(con.getBigAreaId());
			hql.append(" GROUP BY C.REGIONID ");
			page = baseDao.searchBySql(hql.toString(), args.toArray(), rowsize, pageno, null);
			//封装到预测调整表设计对象列表
			for (Object item : page.getList()) {
				String id;
				if (item instanceof Object[]) {
					id = ((Object[])item)[0].toString();
				}else{
					id = (String) item;
				}
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setAreaId(id);
				predictAdjustItem.setBigAreaId(con.getBigAreaId());
				predictAdjustItem.setProductId(con.getProductId());
				predictAdjustItems.add(predictAdjustItem);
			}
							
		}else if ("bigAreaId".equals(queryType)) { //查询对象类型是区代
			
			// The district view adds no filter beyond the config, so it lists every district in
			// scope.
			hql.insert(0, "SELECT C.DISTRICTID ");
			hql.append(" GROUP BY  C.DISTRICTID ");
			page = baseDao.searchBySql(hql.toString(), args.toArray(), rowsize, pageno, null);
			//封装到预测调整表设计对象列表
			for (Object item : page.getList()) {
				String id;
				if (item instanceof Object[]) {
					id = ((Object[])item)[0].toString();
				}else{
					id = (String) item;
				}
				
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setBigAreaId(id);
				predictAdjustItem.setProductId(con.getProductId());
				predictAdjustItems.add(predictAdjustItem);
			}
				
		}else { //查询对象类型是产品	
			
			// Any other queryType, including product, lists the config's products in orderNum
			// order, with no partner or region ids set.
			page = baseDao.search(" from PredictConfigProduct where configId=? order by orderNum ", new Object[]{con.getConfigId()},rowsize,pageno);
			List<PredictConfigProduct> products = page.getList();
			//封装到预测调整表设计对象列表
			for (PredictConfigProduct item:products) {					
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setProductId(item.getProductId());						
				predictAdjustItems.add(predictAdjustItem);					
			}			
		}
		
		// The page keeps the DAO's paging data, but its list is replaced by the built items, so
		// page.getList() holds PredictAdjustItem from here on.
		page.setList(predictAdjustItems);
		return page;

	}
	
	/**
	 * 加入用户申请量
	 * @param queryType customer=客户  areaId=大区,bigAreaId=区代,product=产品
	 */
	public void addCustomerQuantitys(String queryType,String configId,List<PredictAdjustItem> predictAdjustItems){
		
		StringBuffer sql;
		List<Object> args;
		// Runs one grouped query per item, summing the applied quantity per month for the item's
		// product within the item's partner, region or district. For type product no org filter is
		// added, so the sum covers every applicant.
		for (PredictAdjustItem item : predictAdjustItems) {
			
			sql = new StringBuffer();
			args = new ArrayList<Object>();
			
			sql.append("SELECT PRODUCT_ID, PREDICT_MONTH, SUM(quantity) as QUANTITY");
			sql.append(" from CX_PREDICT_APPLY_ITEM PAI, SIEBEL.S_ORG_BU P where PAI.APPLYER_ID = P.ORG_ID ");
			sql.append(" AND pai.config_Id = ? ");
			args.add(configId);
			
			if ("customer".equals(queryType)) {
				sql.append(" AND P.ORG_ID = ? ");
				args.add(item.getPartnerId());
			}else if ("bigAreaId".equals(queryType)) {
				sql.append(" AND P.X_DISTRICT_ID = ? ");
				args.add(item.getBigAreaId());
			}else if ("areaId".equals(queryType)) {
				sql.append(" AND P.X_REGION_ID = ? ");
				args.add(item.getAreaId());
			}	
			
			sql.append(" AND PAI.PRODUCT_ID = ? ");
			args.add(item.getProductId());
			
			sql.append("GROUP BY PRODUCT_ID, PREDICT_MONTH");
			
			List<Object[]> datas = baseDao.findBySql(sql.toString(), args.toArray()); //0产品ID, 1产品月份, 2数量
			
			// Each row is written under "customer" in its month's map, which fillMonth must
			// already have created. For example, two applications of 40 and 60 in the same month
			// give one row and customer=100.0.
			for (Object[] data : datas) {
				String predictMonth =data[1].toString();
				String quantity = data[2].toString();
				Map<String, Map<String, Double>> monthsQuantity = item.getMonthsQuantity();
				Map<String, Double> quantitys = monthsQuantity.get(predictMonth);
				quantitys.put("customer",Double.valueOf(quantity));
			}
		}
	}
	
	/**
	 * 添加决定量
	 * 如果有渠道数则决定量为渠道
	 * 如果有用户申请量，且没有渠道，则决定量为用户量
	 * 如果有系统均量，且没有用户量，也没有渠道量，则决定量为系统均量
	 */
	public void addFinality(List<PredictAdjustItem> predictAdjustItems) {
		// Only months already present in monthsQuantity get a finality. For example,
		// {customer=120.0, system=95.0} gets finality=120.0; adding channel=150.0 makes it 150.0;
		// an empty map gets 0.0.
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (Map<String, Double> quantityMap:monthsQuantity.values()) {
				if (quantityMap.get("channel")!=null) { //如果有渠道数则决定量为渠道
					quantityMap.put("finality", quantityMap.get("channel"));
				}else if (quantityMap.get("customer")!=null) { //如果有用户申请量，且没有渠道，则决定量为用户量
					quantityMap.put("finality", quantityMap.get("customer"));
				}else if(quantityMap.get("system")!=null){ //如果有系统均量，且没有用户量，也没有渠道量，则决定量为系统均量
					quantityMap.put("finality", quantityMap.get("system"));
				}else {
					quantityMap.put("finality", 0d);
				}
			}
		}
	}
	
	/**
	 * 调整总部已调产品项目,调整值为数字值而不是差值
	 */
	public void addPredictAdjust(List<PredictAdjustItem> predictAdjustItems,String configId) {
		
		List<PredictAdjustTotal> predictAdjustTotals = getPredictAdjustTotalByConfigId (configId);
		if (Beans.isEmpty(predictAdjustTotals)) {
			return;
		}
		
		// Groups the config's totals by product id so each item finds its adjustments with one
		// lookup.
		Map<String,List<PredictAdjustTotal>> map = new HashMap<String,List<PredictAdjustTotal>>();
		
		for (PredictAdjustTotal predictAdjustTotal : predictAdjustTotals) {
			List<PredictAdjustTotal> adjustTotals = map.get(predictAdjustTotal.getProductId());
			if (Beans.isEmpty(adjustTotals)) {
				adjustTotals = new ArrayList<PredictAdjustTotal>();
				map.put(predictAdjustTotal.getProductId(), adjustTotals);
			}
			adjustTotals.add(predictAdjustTotal);
		}
		
		// Each total overwrites the value under its adjustType in the matching month, so a channel
		// total of 150.0 replaces any earlier channel value rather than adding to it. If several
		// totals share a product, month and type, the last one in list order wins.
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			List<PredictAdjustTotal> adjustTotals = map.get(predictAdjustItem.getProductId());
			
			if (Beans.isEmpty(adjustTotals)) {
				continue;
			}
			
			for (PredictAdjustTotal predictAdjustTotal : adjustTotals) {
				Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
				Map<String, Double> quantitys = monthsQuantity.get(predictAdjustTotal.getMonth());
				// Totals for months outside the item's month map are ignored rather than creating
				// new months.
				if (quantitys==null) {
					continue;
				}
				quantitys.put(predictAdjustTotal.getAdjustType(), predictAdjustTotal.getQuantity());
			}
		}
		
	}
	
	/**
	 * 经销商调整产品项目
	 * @param queryType customer=客户  areaId=大区,bigAreaId=区代,product=产品
	 */
	public void addPredictAdjustPartner(String queryType,String configId,List<PredictAdjustItem> predictAdjustItems,Employee em) {
		
		List<PredictAdjustPartner> adjustPartnerList = getPredictAdjustPartnerByConfigId(configId,em);
		if (Beans.isEmpty(adjustPartnerList)) {
			return;
		}
		
		// Items are indexed by the same key the adjustments are mapped to below; for the product
		// view the key is just the product id.
		Map<String,PredictAdjustItem> predictAdjustItemMap = new HashMap<String,PredictAdjustItem>();
		
		//创建一个map 拼接 key 
		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			String key = "";
			if ("customer".equals(queryType)) {
				key += predictAdjustItem.getPartnerId()+"|";
			}else if ("bigAreaId".equals(queryType)) {
				key += predictAdjustItem.getBigAreaId()+"|";
			}else if ("areaId".equals(queryType)) {
				key += predictAdjustItem.getAreaId()+"|";
			}
			key+=predictAdjustItem.getProductId();  //key="经销商/大区/区代|产品ID"
			predictAdjustItemMap.put(key, predictAdjustItem);
		}
		
		for (PredictAdjustPartner predictAdjustPartner : adjustPartnerList) {
			// Each adjustment's partner is resolved from the cache to get its region or district,
			// so adjustments from many partners in one region all land on that region's row.
			Partner partner = Cache.getPartnerById( predictAdjustPartner.getPartnerId());
			
			String key = "";
			if ("customer".equals(queryType)) {
				key +=partner.getId()+"|";
			}else if ("bigAreaId".equals(queryType)) {
				key += partner.getBigAreaCode()+"|";
			}else if ("areaId".equals(queryType)) {
				key += partner.getAreaCode()+"|";
			}
			key+=predictAdjustPartner.getProductId();
			
			//获取对象数据对象
			PredictAdjustItem predictAdjustItem = predictAdjustItemMap.get(key);
			if (predictAdjustItem==null) {
				continue;
			}else{
				Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
				//获取项目月份产品项目
				Map<String, Double> quantitys = monthsQuantity.get(predictAdjustPartner.getMonth());
				// Unlike addPredictAdjust, this creates a month that is missing from the item, so
				// rows can gain months outside the config's month list.
				if (quantitys == null) {
					quantitys = new HashMap<String,Double>();
					monthsQuantity.put(predictAdjustPartner.getMonth(), quantitys);
				}
				
				//根据调整类型查找值  不存在时为null
				Double customerQuantity = quantitys.get(predictAdjustPartner.getAdjustType())==null?null:quantitys.get(predictAdjustPartner.getAdjustType());
				// Adjustments of the same type add up. An existing channel value of 10.0 plus an
				// adjustment of 5.0 stores 15.0. A null adjustment keeps the existing value. With
				// no existing value, the adjustment is stored as it is.
				if (Beans.isNotEmpty(customerQuantity)) {
					//防止空指针
					customerQuantity = (predictAdjustPartner.getQuantity()==null?customerQuantity:(customerQuantity+predictAdjustPartner.getQuantity()));
				}else {
					//防止空指针
					customerQuantity = (predictAdjustPartner.getQuantity()==null?null:predictAdjustPartner.getQuantity());
				}
				
				quantitys.put(predictAdjustPartner.getAdjustType(), customerQuantity);
			}
		}
		
	}
	
	/**
	 * 通过configId获取PredictAdjustTotal 列表方法
	 */
	public List<PredictAdjustTotal> getPredictAdjustTotalByConfigId(String configId){
		
		return baseDao.findEntity("from PredictAdjustTotal where configId = ? ", new Object[]{configId}, PredictAdjustTotal.class);
	}
	
	/**
	 * 通过configId获取PredictAdjustPartner列表方法
	 */
	public List<PredictAdjustPartner> getPredictAdjustPartnerByConfigId(String configId,Employee em) {
		// With no employee, adjustments from all partners are loaded; otherwise only those of the
		// employee's current partner are loaded.
		if (Beans.isEmpty(em)) {
			return baseDao.findEntity("from PredictAdjustPartner where configId = ? ", new Object[]{configId}, PredictAdjustPartner.class);
		}else {
			return baseDao.findEntity("from PredictAdjustPartner where configId = ? and partnerId = ? ", new Object[]{configId,em.getCurrentPartner().getId()}, PredictAdjustPartner.class);
		}
		
	}

	/**
	 * 审批业务调用
	 * 审批流程总部
	 * @param id
	 * @param state
	 */
	public void approve(String id, String state) {
		// The new state is saved before the check, and the final quantities are saved only when
		// that state is "6".
		PredictConfig  predictConfig = predictApplyService.getPredictConfigById(id);
		predictConfig.setState(state);
		baseDao.update(predictConfig);
		//状态为6时保存决定量
		if ("6".equals(predictConfig.getState())) {
			saveFinalityQuantity(predictConfig);
		}
	}

	/**
	 * 保存决定量
	 * @param predictConfig
	 */
	public void saveFinalityQuantity(PredictConfig predictConfig) {
		String type = "product";
		// allowAdjust "0" keeps adjustments per partner and product, so final values are rebuilt
		// per customer; any other value keeps them per product only.
		if ("0".equals(predictConfig.getAllowAdjust())) {//决定是总部对经销商产品，还是总部对产品
			type = "customer";
		}
		//获取项目明细
		List<PredictAdjustItem> predictAdjustItems = getPredictAdjustItemByPredictConfig(predictConfig,type,null);
		List predictAdjustTotals = new ArrayList<PredictAdjustTotal>();
		List predictAdjustPartners = new ArrayList<PredictAdjustPartner>();
		// Builds one row per item per month, each carrying that month's finality; 3 products over
		// 6 months give 18 PredictAdjustTotal rows.
		if ("product".equals(type)) {
			for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {	
				Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
				for (String month : monthsQuantity.keySet()) {
					PredictAdjustTotal predictAdjustTotal = new PredictAdjustTotal();
					predictAdjustTotal.setCreateDt(new Date());
					predictAdjustTotal.setProductId(predictAdjustItem.getProductId());
					predictAdjustTotal.setOrgId(predictConfig.getOrgId());
					predictAdjustTotal.setConfigId(predictConfig.getId());
					predictAdjustTotal.setQuantity(monthsQuantity.get(month).get("finality"));
					predictAdjustTotal.setMonth(month);
					predictAdjustTotal.setAdjustType("finality");
					predictAdjustTotals.add(predictAdjustTotal);
				}
			}	
		}
		if ("customer".equals(type)) {
			for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {	
				Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
				for (String month : monthsQuantity.keySet()) {
					PredictAdjustPartner predictAdjustPartner = new PredictAdjustPartner();
					predictAdjustPartner.setCreateDt(new Date());
					predictAdjustPartner.setProductId(predictAdjustItem.getProductId());
					predictAdjustPartner.setOrgId(predictConfig.getOrgId());
					predictAdjustPartner.setConfigId(predictConfig.getId());
					predictAdjustPartner.setQuantity(monthsQuantity.get(month).get("finality"));
					predictAdjustPartner.setMonth(month);
					predictAdjustPartner.setAdjustType("finality");
					predictAdjustPartner.setPartnerId(predictAdjustItem.getPartnerId());
					predictAdjustPartner.setPartnerNo(predictAdjustItem.getPartnerNo());
					predictAdjustPartners.add(predictAdjustPartner);
				}
			}	
		}
		// Both lists are passed with the config id, though only one was filled for this type.
		this.predictAdjustExcelService.resetPredictAdjust(predictConfig.getId(),predictAdjustTotals);
		this.predictAdjustExcelService.resetPredictAdjust(predictConfig.getId(),predictAdjustPartners);
	}

	/**
	 * 按配置获取预测调整表设计对象列表
	 * @param type customer=客户  product=产品
	 */
	public List<PredictAdjustItem> getPredictAdjustItemByPredictConfig(PredictConfig predictConfig,String type,Employee em) {
		//封装获取预测调整表设计对象列表
		List<PredictAdjustItem> predictAdjustItems = new ArrayList<PredictAdjustItem>();
		
		if ("product".equals(type)) {
			List<PredictConfigProduct> products = baseDao.findEntity(" from PredictConfigProduct where configId=? order by orderNum ", new Object[]{predictConfig.getId()},PredictConfigProduct.class);
			for (PredictConfigProduct item:products) {	
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setProductId(item.getProductId());
				predictAdjustItems.add(predictAdjustItem);					
			}
		}else if ("customer".equals(type)){
			StringBuffer sql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			// Pairs every in-scope partner with every configured product of the config.
			// PCP.ORDER_NUM is in the GROUP BY so the ORDER BY can use it, which keeps products in
			// their configured order.
			sql.append(" SELECT C.PARTNERID, PCP.PRODUCT_ID ");
			sql.append(" FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW C, CX_PREDICT_CONFIG_PRODUCT PCP WHERE EXISTS( SELECT 1 FROM CX_PREDICT_CONFIG_CUS_REGION PCCR WHERE (C.PARTNERID = PCCR.BUSINESS_ID OR C.REGIONID = PCCR.BUSINESS_ID OR C.DISTRICTID = PCCR.BUSINESS_ID)");
			sql.append(" AND PCCR.CONFIG_ID = PCP.CONFIG_ID) ");
			sql.append(" AND PCP.CONFIG_ID = ? ");
			args.add(predictConfig.getId());
			
			//获取配置下的所有产品所属范围中的所有客户
			sql.append(" GROUP BY C.PARTNERID, PCP.PRODUCT_ID, PCP.ORDER_NUM ORDER BY PCP.ORDER_NUM  ");
			List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
			for (Object[] data : list){
				String partnerId = String.valueOf(data[0]);
				String productId = String.valueOf(data[1]);
				PredictAdjustItem predictAdjustItem = new PredictAdjustItem();
				predictAdjustItem.setPartnerId(partnerId);
				predictAdjustItem.setProductId(productId);
				predictAdjustItems.add(predictAdjustItem);
			}
		}
		
		//第二步加入月份项目
		fillMonth(predictConfig, predictAdjustItems);
		
		//第三步加入用户申请的项目
		addCustomerQuantitys(type, predictConfig.getId(), predictAdjustItems);
		
		// Here the overlay is chosen by type alone, not by allowAdjust, and the partner overlay
		// may be narrowed to em's partner.
		if ("product".equals(type)) {
			//第四步加入总部产品调整项目
			addPredictAdjust(predictAdjustItems,predictConfig.getId());
		}else if ("customer".equals(type)) {
			//第五步加入经销商调整好的项目
			addPredictAdjustPartner(type,predictConfig.getId(), predictAdjustItems,em);
		}
		
		//第六步加入决定量
		addFinality(predictAdjustItems);
		
		return predictAdjustItems;
		

		
	}

	
	/**
	 * 生成月份
	 */
	public void fillMonth(PredictConfig predictConfig,List<PredictAdjustItem> predictAdjustItems) {
		// Each month gets a new empty map that replaces any existing one, so running this after
		// quantities are added would discard them.
		List<String> months = predictConfigService.getMonths(predictConfig);

		for (PredictAdjustItem predictAdjustItem : predictAdjustItems) {
			Map<String, Map<String, Double>> monthsQuantity = predictAdjustItem.getMonthsQuantity();
			for (String month : months) {
				monthsQuantity.put(month, new HashMap<String, Double>());
			}
		}
	}
			
}
