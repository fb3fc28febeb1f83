/*
 * Manages prediction configurations, their orderable products and their target customers or
 * regions. Paged queries are built as HQL from condition objects, with one bound argument added
 * per filled filter. setProducts and setPartners, or the Excel readers, fill a config's child
 * lists before add or update; those then stamp each child with the config id and save it. Lookups
 * by id, child reads, deletes and state changes are all filtered by the organization id of the
 * employee's current partner.
 */
package com.garlalin.crm.predictConfig;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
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
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name so it can be looked up or injected by that name.
 */
@Service("predictConfigService")
public class PredictConfigService {
	
	/**
	 * Single data access object used for every query, save, update and delete in this service.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * 根据条件查询预测配置
	 * @param con
	 * @return
	 */
	public Page list(PredictConfigCondition con) {
		StringBuilder sb = new StringBuilder();
		// The constant "1=1" condition lets every optional filter below be appended with a leading
		// "and", whichever filters are present.
		sb.append(" select config from PredictConfig config where 1=1 ");
		List<Object> args = new ArrayList<Object>();
		// The lower bound is widened to the start of the given day, so configs starting any time
		// that day match.
		if(Beans.isNotEmpty(con.getStartDate())){
			sb.append(" and config.startDate >= ?");
			args.add(DateUtils.getStartTime(con.getStartDate()));
		}
		// This bound also compares startDate, widened to the end of the given day, so together the
		// two bounds select configs whose start falls within the chosen range.
		if(Beans.isNotEmpty(con.getEndDate())){
			sb.append(" and config.startDate <= ?");
			args.add(DateUtils.getEndTime(con.getEndDate()));
		}
		// Number and name filters are substring matches on the trimmed input, wrapped in % on both
		// sides.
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
		// Most recently updated configs come first, and the page size is fixed at
		// Constant.DEFAULT_ROWS rather than taken from the condition.
		sb.append(" order by config.lastUpdateDate desc ");
		Page page = baseDao.search(sb.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
		return page;
	}
	
	/**
	 * 根据条件查询产品
	 * @param con
	 * @param em
	 * @return
	 */
	public Page getProducts(ProductCondition con,Employee em) {
		StringBuffer HQL = new StringBuffer(); 
		List<Object> args = new ArrayList<Object>();
		// Products are always limited to the organization of the employee's current partner,
		// before any optional filter.
		HQL.append("from Product where orgId='"+em.getCurrentPartner().getOrganizationid()+"' ");
		if(Beans.isNotEmpty(con.getNo())){
			HQL.append(" and no like ?");
			args.add("%"+con.getNo()+"%");
		}
		// Builds one placeholder per comma-separated number; for example "A, B" yields "in (?,?)"
		// with the trimmed arguments "A" and "B", keeping placeholder and argument counts equal.
		if(Beans.isNotEmpty(con.getNoList())){
			String[] nolist = con.getNoList().split(",");
			HQL.append(" and no in (");
			for(int i = 0;i<nolist.length;i++){
				String s = ""; 
				if(i==nolist.length-1){
					s = "?)";
				}else{
					s = "?,";
				}
				HQL.append(s);
				args.add(nolist[i].trim());
			}
		}
		if(Beans.isNotEmpty(con.getProdname())) {
			HQL.append(" and name like ?");
			args.add("%"+con.getProdname()+"%");
		}
		if(Beans.isNotEmpty(con.getSubType())) {
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		// Unlike the config list, page size and page number both come from the condition.
		return baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(), con.getPageno());
	}
	
	/**
	 * 设置配置可采购产品
	 * @param pc
	 * @param em
	 */
	@SuppressWarnings("unchecked")
	public void setProducts(PredictConfig pc,Employee em){
		// productJson must be a JSON array of objects, each carrying productId and orderNum; a
		// missing key makes toString throw NullPointerException.
		List<Map<String,Object>> list = (List<Map<String, Object>>)Jsons.toBean(pc.getProductJson(),List.class);
		List<PredictConfigProduct> productList = new ArrayList<>();
		for(Map<String,Object> map:list){
			String prodId = map.get("productId").toString();
			String orderNum = map.get("orderNum").toString();
			PredictConfigProduct productConfig = new  PredictConfigProduct();
			// The product is loaded by primary key only, with no organization filter, and passed
			// with the employee to fillInitData.
			Product product = findProdById(prodId);
			productConfig.fillInitData(product, em);
			// orderNum arrives as text and is parsed to a Double, e.g. "3" becomes 3.0.
			productConfig.setOrderNum(Double.valueOf(orderNum));
			productList.add(productConfig);
		}
		// Replaces any existing product list on the config with the freshly built one.
		pc.setProductList(productList);
	}
	
	public Product findProdById(String prodId) {
		return baseDao.get(Product.class, prodId);
	}
	
	/**
	 * 设置配置客户
	 * @param pc
	 * @param em
	 */
	@SuppressWarnings("unchecked")
	public void setPartners(PredictConfig pc,Employee em) {
		// partnerJson is a JSON array of objects; missing level, businessNo or businessId values
		// become empty strings instead of failing.
		List<Map<String,Object>> list = (List<Map<String, Object>>) Jsons.toBean(pc.getPartnerJson(), List.class);
		List<PredictConfigCustomerRegion> partnerList = new ArrayList<>();
		for(Map<String,Object> map:list){
			String level = (map.get("level") == null)?"":map.get("level").toString();
			String businessNo = (map.get("businessNo") == null)?"":map.get("businessNo").toString();
			String businessId = (map.get("businessId") == null)?"":map.get("businessId").toString();
			// Dates are parsed as yyyy-MM-dd when present and left null otherwise.
			Date startDate = (objToString(map.get("startDate")) == "")?null:DateUtils.formDate(objToString(map.get("startDate")),"yyyy-MM-dd");
			Date endDate = (objToString(map.get("endDate")) == "")?null:DateUtils.formDate(objToString(map.get("endDate")),"yyyy-MM-dd");
			// level picks the target: 1 expands a channel code into every matching region, 2 and 3
			// load one region by id, 4 loads one partner by number. Any other level adds nothing.
			// Levels 1 and 2 are both stored with business type "2".
			if("1".equals(level)){
				List<Region> regions = findRegionsByChannelType(businessId, em);
				// When the channel has no regions, or the region or partner below is not found,
				// the entry is skipped without error.
				if(Beans.isNotEmpty(regions)) {
					for(Region r:regions) {
						PredictConfigCustomerRegion partnerConfig =  new PredictConfigCustomerRegion();
						partnerConfig.fillInitData(r, em, startDate, endDate);
						partnerConfig.setBusinessType("2");
						partnerList.add(partnerConfig);
					}
				}
			}else if("2".equals(level)){
				Region region = findRegionById(businessId,em);
				if(Beans.isNotEmpty(region)) {
					PredictConfigCustomerRegion partnerConfig =  new PredictConfigCustomerRegion();
					partnerConfig.fillInitData(region, em, startDate, endDate);
					partnerConfig.setBusinessType("2");
					partnerList.add(partnerConfig);
				}
			}else if("3".equals(level)){
				Region region = findRegionById(businessId,em);
				if(Beans.isNotEmpty(region)) {
					PredictConfigCustomerRegion partnerConfig =  new PredictConfigCustomerRegion();
					partnerConfig.fillInitData(region, em, startDate, endDate);
					partnerConfig.setBusinessType("3");
					partnerList.add(partnerConfig);
				}
			}else if("4".equals(level)){
				Partner p = findPartnersById(businessNo,em);
				if(Beans.isNotEmpty(p)) {
					PredictConfigCustomerRegion partnerConfig =  new PredictConfigCustomerRegion();
					partnerConfig.fillInitData(p, em, startDate, endDate);
					partnerConfig.setBusinessType("4");
					partnerList.add(partnerConfig);
				}
			}
		}
		// Replaces any existing partner list with the entries built above.
		pc.setPartnerList(partnerList);
	}
	
	/**
	 * Matches a partner by its number and by masterOuId equal to the current organization,
	 * returning the first hit.
	 */
	private Partner findPartnersById(String businessNo, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from Partner p where p.no = ? and p.masterOuId = ? ");
		args.add(businessNo);
		args.add(em.getCurrentPartner().getOrganizationid());
		return baseDao.findFirstEntity(sb.toString(), args.toArray(), Partner.class);
	}

	/**
	 * Returns the first region with this id in the current organization.
	 */
	public Region findRegionById(String businessId, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from Region r where r.id = ? and r.orgId = ? ");
		args.add(businessId);
		args.add(em.getCurrentPartner().getOrganizationid());
		return baseDao.findFirstEntity(sb.toString(), args.toArray(), Region.class);
	}
	
	/**
	 * The incoming value is compared against channelCode, not the region id, so one channel can
	 * yield several regions.
	 */
	public List<Region> findRegionsByChannelType(String businessId, Employee em) {
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append(" from Region r where r.channelCode = ? and r.orgId = ? ");
		args.add(businessId);
		args.add(em.getCurrentPartner().getOrganizationid());
		return baseDao.findEntity(sb.toString(), args.toArray(), Region.class);
	}
	

	/**
	 * 添加
	 * @param pc
	 */
	public void add(PredictConfig pc) {
		// The parent is saved before its children, and each child is given the parent's id as
		// configId. Both child lists must be non-null, or the loops throw NullPointerException.
		baseDao.save(pc);
		for(PredictConfigProduct product:pc.getProductList()){
			product.setConfigId(pc.getId());
			baseDao.save(product);
		}
		for(PredictConfigCustomerRegion partner:pc.getPartnerList()){
			partner.setConfigId(pc.getId());
			baseDao.save(partner);
		}
	}
	
	/**
	 * 根据预测配置ID获取预测配置
	 * @param id
	 * @return
	 */
	public PredictConfig getPredictConfigById(String id,Employee em){
		// Both id and organization must match, so a config belonging to another organization is
		// returned as null.
		Object[] args = {id,em.getCurrentPartner().getOrganizationid()};
		PredictConfig pc = baseDao.findFirstEntity(" from PredictConfig where id = ? and orgId = ? ", args, PredictConfig.class);
		if(pc == null){
			return null;
		}
		// Children are loaded with the same organization filter; products come back ordered by
		// orderNum.
		pc.setProductList(getProductList(id,em));
		pc.setPartnerList(getPartnerList(id,em));
		return pc;
	}
	
	/**
	 * 根据预测配置ID获取预测配置客户集合
	 * @param id
	 * @return
	 */
	public List<PredictConfigCustomerRegion> getPartnerList(String id,Employee em) {
		String hql = " from PredictConfigCustomerRegion where configId = ? and orgId = ? ";
		return baseDao.findEntity(hql, new Object[]{id,em.getCurrentPartner().getOrganizationid()}, PredictConfigCustomerRegion.class);
	}
	
	/**
	 * 根据预测配置ID获取预测配置产品集合
	 * @param id
	 * @return
	 */
	public List<PredictConfigProduct> getProductList(String id,Employee em) {
		String hql = " from PredictConfigProduct where configId = ? and orgId = ? order by orderNum ";
		return baseDao.findEntity(hql, new Object[]{id,em.getCurrentPartner().getOrganizationid()}, PredictConfigProduct.class);
	}
	
	/**
	 * 修改
	 * @param pc
	 */
	public void update(PredictConfig pc,Employee em){
		// The same argument array is reused for both child deletes below, since they filter on
		// configId and orgId in the same order.
		Object[] args = {pc.getId(),em.getCurrentPartner().getOrganizationid()};
		PredictConfig predictConfig = baseDao.findFirstEntity(" from PredictConfig where id = ? and orgId = ? ", args, PredictConfig.class);
		// An unknown id, or one from another organization, makes the update a silent no-op.
		if(predictConfig == null){
			return;
		}
		predictConfig.setConfigName(pc.getConfigName());
		// Dates are normalized to the start and end of their days, matching how the list query
		// widens its bounds.
		predictConfig.setStartDate(DateUtils.getStartTime(pc.getStartDate()));
		predictConfig.setEndDate(DateUtils.getEndTime(pc.getEndDate()));
		predictConfig.setRemark(pc.getRemark());
		predictConfig.setPredictType(pc.getPredictType());
		predictConfig.setAllowAdjust(pc.getAllowAdjust());
		// Every edit resets the state to ready, whatever state the config had before.
		predictConfig.setState(TCBJEnum.ConfigTpye.ready.getValue());
		predictConfig.setRollMonth(pc.getRollMonth());
		predictConfig.setPredictDate(pc.getPredictDate());
		predictConfig.setLastUpdateDate(new Date());
		// Children are replaced wholesale: existing product and customer rows are deleted, then
		// the lists carried on pc are saved again.
		baseDao.executeHQL("delete PredictConfigProduct where configId = ? and orgId = ? ", args);
		baseDao.executeHQL("delete PredictConfigCustomerRegion where configId = ? and orgId = ? ", args);
		for(PredictConfigProduct product:pc.getProductList()){
			product.setConfigId(pc.getId());
			baseDao.save(product);
		}
		for(PredictConfigCustomerRegion partner:pc.getPartnerList()){
			partner.setConfigId(pc.getId());
			baseDao.save(partner);
		}
	}
	
	/**
	 * 删除
	 * @param id
	 */
	public void del(String id,Employee em){
		// Child rows are deleted before the parent row, using one argument array for all three
		// statements.
		Object[] args = {id,em.getCurrentPartner().getOrganizationid()};
		baseDao.executeHQL("delete PredictConfigCustomerRegion where configId = ? and orgId = ? ", args);
		baseDao.executeHQL("delete PredictConfigProduct where configId = ? and orgId = ? ", args);
		baseDao.executeHQL("delete PredictConfig where id = ? and orgId = ? ", args);
	}
	
	/**
	 * 启用/禁用
	 * @param id
	 * @param state
	 */
	public void updateState(String id,String state,Employee em){
		// Argument order is state, id, then organization, matching the placeholder order in the
		// update statement.
		Object[] args = {state,id,em.getCurrentPartner().getOrganizationid()};
		baseDao.executeHQL("update PredictConfig set state = ? where id = ? and orgId = ? ", args);
	}
	
	/**
	 * 客户选择
	 * @param con
	 * @param me
	 * @return
	 */
	public Page findPartners(PartnerCondition con, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Both masterOuId and parentPartnerId are compared with the organization id, so only
		// partners directly under the current organization are offered.
		hql.append("from Partner p where p.masterOuId = ? and p.parentPartnerId = ?  ");
		args.add(me.getCurrentPartner().getOrganizationid());
		args.add(me.getCurrentPartner().getOrganizationid());
		
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and p.no like ?");
			args.add("%"+con.getNo().trim()+"%");
		}
		// Same placeholder-per-number expansion as in getProducts, with each number trimmed.
		if(Beans.isNotEmpty(con.getNoList())){
			String[] nolist = con.getNoList().split(",");
			hql.append(" and p.no in (");
			for(int i = 0;i<nolist.length;i++){
				String s = ""; 
				if(i==nolist.length-1){
					s = "?)";
				}else{
					s = "?,";
				}
				hql.append(s);
				args.add(nolist[i].trim());
			}
		}
		if(StringUtils.isNotEmpty(con.getName())){
			hql.append(" and p.name like ?");
			args.add("%"+con.getName().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		}
		// Results are ordered by partner number for stable paging.
		hql.append(" order by p.no");
		Page page = baseDao.search(hql.toString(), args.toArray(), con.getRowsize(), con.getPageno());
		return  page;
	}
	
	/**
	 * Returns the empty string whenever Beans.isNotEmpty rejects the value, null included;
	 * otherwise returns its toString.
	 */
	public String objToString(Object o){
		if(Beans.isNotEmpty(o)){
			return o.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * 是否存在对应配置的追加单
	 * @param id
	 * @return
	 */
	public boolean haveAdditionByConfigId(String id,Employee em){
		// Only addition applications in the approvePass state count; "in (?)" with one value
		// behaves as an equality test.
		Object[] args = {id,em.getCurrentPartner().getOrganizationid(),Constant.PredictAdditionApplyState.approvePass.value};
		String s = " from PredictAdditionApply pa where pa.configId = ? and pa.orgId = ? and pa.state in (?) ";
		List<PredictAdditionApply> applys = baseDao.findEntity(s, args, PredictAdditionApply.class);
		// True as soon as at least one matching application exists.
		if(Beans.isNotEmpty(applys) && applys.size() > 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Lists the month numbers that follow the month of the predict date, for rollMonth months, as
	 * unpadded strings; an empty list is returned when either value is missing.
	 */
	public List<String> getMonths(PredictConfig predictConfig) {
		List<String> months = new ArrayList<String>();
		String predictMonth = DateUtils.formartDate(predictConfig.getPredictDate(),"MM");
		Double rollMonth = predictConfig.getRollMonth();
		if(Beans.isEmpty(predictMonth) || Beans.isEmpty(rollMonth)){
			return months;
		}
		// Example: predict month 11 and rollMonth 3 give 12, 13 and 14, and the wrap turns these
		// into "12", "1", "2". Because rollMonth is a Double, a value of 2.5 yields two months.
		for(int i = 1;i<=rollMonth;i++){
			Integer month = Integer.parseInt(predictMonth)+i;
			if(month > 12){
				month = month - 12;
			}
			months.add(month.toString());
		}
		return months;
	}
	
	/**
	 * Reads order numbers and product codes from the spreadsheet at url and appends each valid row
	 * to the caller's products list. Returns one error message per failed row, or a single message
	 * for an empty sheet.
	 */
	@SuppressWarnings("rawtypes")
	public List<String> readProductsByExcel(String url,List<PredictConfigProduct> products) {
		List<String> errorMsgs = new ArrayList<>();
		try {
			String[] headers = new String[] { "orderNum", "productNo"};
			// Spreadsheet columns are mapped positionally to the keys orderNum and productNo.
			List<Map> datas = Excels.readExcel(url, new FileInputStream(url), headers);
			if(Beans.isEmpty(datas)){
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			// j starts at 1 and is incremented before use, so the first data row is reported as
			// row 2, the row just under the header.
			int j = 1;
			for (Map data : datas) {
				String errorMsg = null;
				j++;
				Product p = null;
				PredictConfigProduct pcp = new PredictConfigProduct();
				// The order number must be present and pass StringUtils.isNumeric before it is
				// parsed to a Double.
				if (Beans.isEmpty(data.get("orderNum"))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行编号不能为空！";
				}else if(!StringUtils.isNumeric(String.valueOf(data.get("orderNum")))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行编号需为整数！";
				}else {
					pcp.setOrderNum(Double.valueOf(String.valueOf(data.get("orderNum"))));
				}
				if (Beans.isEmpty(data.get("productNo"))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行产品编码不能为空！";
				}else {
					// Products are resolved by code through Cache, not through the database.
					p = Cache.getProductByNo(String.valueOf(data.get("productNo")));
					if (Beans.isEmpty(p)) {
						errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行产品编码不存在，找不到相关产品！";
					}else {
						pcp.setProductId(p.getId());
						pcp.setProductName(p.getName());
						pcp.setProductNo(p.getNo());
						// The organization id of the new row is copied from the cached product.
						pcp.setOrgId(p.getOrgId());
						pcp.setProductType(p.getSubType());
					}
				}
				// A row with any error is reported and left out, while valid rows are still
				// appended even when other rows fail.
				if (Beans.isNotEmpty(errorMsg)) {
					errorMsgs.add(errorMsg);
				} else {
					products.add(pcp);
				}
			}
			// Sorting happens only when every row passed and at least one product was read, giving
			// ascending orderNum.
			if(Beans.isEmpty(errorMsgs) && Beans.isNotEmpty(products)){
				Collections.sort(products, new Comparator<PredictConfigProduct>(){
		             public int compare(PredictConfigProduct p1, PredictConfigProduct p2){
		                // Returns 1, 0 or -1 so that lower order numbers come first.
		                if(p1.getOrderNum()>p2.getOrderNum()){
		                    return 1;
		                }
		                if(Double.compare(p1.getOrderNum(), p2.getOrderNum()) == 0){
		                    return 0;
		                }
		                return -1;
		            }
				});
			}
		} catch (Exception e) {
			// Any exception, for example an unreadable file, is printed and the messages gathered
			// so far are returned, so a failed read can come back as an empty list.
			e.printStackTrace();
		}
		return errorMsgs;
	}
	
	/**
	 * Reads partner codes from the spreadsheet at url, resolving each through Cache and appending
	 * found partners to the caller's list. Returns one message per empty or unknown code.
	 */
	@SuppressWarnings("rawtypes")
	public List<String> readPartnersByExcel(String url,List<Partner> partners) {
		List<String> errorMsgs = new ArrayList<>();
		try {
			String[] headers = new String[] { "partnerNo"};
			List<Map> datas = Excels.readExcel(url, new FileInputStream(url), headers);
			if(Beans.isEmpty(datas)){
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			int j = 1;
			for (Map data : datas) {
				String errorMsg = null;
				j++;
				Partner p = null;
				// A row with an empty code is reported and skipped at once, before any lookup.
				if (Beans.isEmpty(data.get("partnerNo"))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行经销商编码不能为空！";
					errorMsgs.add(errorMsg);
					continue;
				}
				// Partners are resolved by code through Cache, not through the database.
				p = Cache.getPartnerByNo(String.valueOf(data.get("partnerNo")));
				if (Beans.isEmpty(p)) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第" + j + "行经销商编码不存在，找不到相关经销商！";
				} 
				if (Beans.isNotEmpty(errorMsg)) {
					errorMsgs.add(errorMsg);
				} else {
					partners.add(p);
				}
			}
		} catch (Exception e) {
			// As in the product import, an exception is printed and only the messages collected so
			// far are returned.
			e.printStackTrace();
		}
		return errorMsgs;
	}
}
