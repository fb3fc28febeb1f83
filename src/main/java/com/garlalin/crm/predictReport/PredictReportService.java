/*
 * Builds paged per-product prediction reports for the current partner's organization and compares
 * forecast quantities with the quantities actually shipped in the report month. Each report first
 * looks for prediction configs of type 'A' and state '5', stepping back month by month from the
 * report month. Their ids are joined into a quoted list that feeds a grouped query over
 * CX_PREDICT_APPLY_ITEM, and each product row becomes a PredictExcelDto. The company report (list)
 * also adds final adjusted quantities. Both reports fetch shipped quantities from an external
 * stock service and turn them into percentage rates. When no config is found, the report returns
 * an empty first page.
 */
package com.garlalin.crm.predictReport;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PredictAdjustPartner;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("predictReportService")
public class PredictReportService {

	/**
	 * Runs each database query in this service; shipment figures come from the stock service
	 * instead.
	 */
	@Autowired
	BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private PredictApplyService predictApplyService;

	/**
	 * 代理商计划列表
	 * 
	 * @param con
	 * @param em
	 * @param pageSize
	 * @return Page
	 */
	public Page list(PredictReportCondition con, Employee em, int pageSize) {
		// Returned by the early exits, so a missing month or config gives an empty first page
		// rather than null.
		Page page = new Page(null, 1, Constant.DEFAULT_ROWS, 0);

		// 判断预测月份是否为空
		if (Beans.isEmpty(con.getPredictDate())) {
			return page;
		}

		// Used only to get the month number for getcompanyQuantity; Calendar.MONTH is zero-based,
		// so March gives 2 + 1 = "3", with no leading zero.
		Calendar cal = Calendar.getInstance();
		cal.setTime(con.getPredictDate());
		
		// 找出公司的预测申请表单
		List<PredictConfig> configs = getpredictConfig(con.getPredictDate(), em);

		// getpredictConfig returns null when six months turn up nothing, and Beans.isEmpty covers
		// that null as well as an empty list.
		if (Beans.isEmpty(configs) || configs.size() == 0) {
			return page;
		}

		// Must come after the emptiness check, because getConfigIds cannot handle an empty list.
		String configIds = getConfigIds(configs);

		// 构建产品的申请列表
		page = companyList(configIds, con, em, pageSize);

		// companyList has already replaced the raw rows with PredictExcelDto objects, so this cast
		// holds for its result.
		List<PredictExcelDto> dtos = (List<PredictExcelDto>) page.getList();
		
		// Fetched once for the whole month and keyed by product id; a product with no shipments
		// gets a null realQuantity and blank rates.
		Map<String, Double> monthQuantity =  getMonthAverageShipmentByProduct(con.getPredictDate());

		if (Beans.isNotEmpty(dtos)) {
			for (PredictExcelDto dto : dtos) {
				// 查询公司的预测量
				Double companyQuantity = getcompanyQuantity(configIds,
						dto.getProductId(), em.getCurrentPartner()
								.getOrganizationid(), String.valueOf(cal
								.get(Calendar.MONTH) + 1));
				dto.setCompanyQuantity(companyQuantity);
				dto.setRealQuantity(monthQuantity.get(dto.getProductId()));
				
				// "#.00" always prints two decimals but drops a leading zero, so 0.5 prints as
				// ".50".
				DecimalFormat df = new DecimalFormat("#.00");
				 
				// Shipped as a percentage of the final company quantity, for example 45 shipped
				// against 60 gives 45 / 60 * 100 = "75.00"; blank when either value is missing or
				// the divisor is zero.
				String companyRate = (companyQuantity == null || companyQuantity == 0.0 || dto.getRealQuantity() == null) ? "" : df.format(dto.getRealQuantity()/companyQuantity * 100);
				dto.setCompanyRate(companyRate);
				// Same rule against the summed applied quantity, for example 30 shipped against 40
				// applied gives "75.00".
				String customerRate = (dto.getCustomerQuantity() == null || dto.getCustomerQuantity() == 0.0 || dto.getRealQuantity() == null) ? "" : df.format(dto.getRealQuantity()/dto.getCustomerQuantity() * 100) ;
				dto.setCustomerRate(customerRate);
			}
		}

		return page;
	}

	/**
	 * 查找某一产品某一组织某一月份的最终预测量
	 * 
	 * @param configIds
	 * @param productId
	 * @param orgId
	 * @param month
	 * @return Double
	 */
	public Double getcompanyQuantity(String configIds, String productId,
			String orgId, String month) {
		// 分别计算来自于partner和total的数量
		Double partnerQuantity = getFinallyQuantityPartner(configIds, productId, orgId, month);
		// Both lookups count only 'finality' adjustments across every config id in the list.
		Double totalQuantity = getFinallyQuantityPartnerTotal(configIds, productId, orgId, month);
		
		 // Both null gives null, one present gives that value, and both present gives their sum,
		 // for example 40 + 25 = 65.
		 if (Beans.isEmpty(partnerQuantity)) {
			 return Beans.isEmpty(totalQuantity) ? null : totalQuantity;
		 }
		 
		 return Beans.isEmpty(totalQuantity) ? partnerQuantity : partnerQuantity + totalQuantity;
	}
	
	
	
	/**
	 * Quotes and comma-joins the ids, so ids 7 and 9 give "'7','9'". The substring drops the
	 * trailing comma, so an empty list would throw, and both callers check for emptiness first.
	 */
	public String getConfigIds(List<PredictConfig> configs) {
		String ids = "";
		for (PredictConfig pc : configs) {
			ids += new StringBuilder("'").append(pc.getId()).append("',").toString();
		}
		
		return ids.substring(0, ids.length() - 1);
	}



	/**
	 * Sums one config's applied items for a product and month. The map holds "customerQuantity"
	 * only when a row exists; otherwise it is empty.
	 */
	public Map<String, Object> getCustomerQuantity(String id, String orgId,
			String productId, String month) {
		String sql = " select pa.product_Id,sum(pa.quantity) from CX_PREDICT_APPLY_ITEM pa where pa.config_Id = ? and pa.org_Id = ? and pa.product_Id = ? and pa.predict_month = ? group by pa.product_Id ";

		List<Object[]> list = (List<Object[]>) baseDao.findBySql(sql, new Object[] {id,orgId, productId, month });
		
		Map<String, Object> result = new HashMap<String, Object>();

		if (Beans.isNotEmpty(list) && list.size() > 0) {
			result.put("customerQuantity", list.get(0)[1]);
		}

		return result;
	}
	
	
	
	/**
	 * Returns null rather than 0 when no adjustment row matches, so getcompanyQuantity can tell
	 * "no adjustment" apart from a zero adjustment.
	 */
	public Double getFinallyQuantityPartner(String ids, String productId,
			String orgId, String month) {
		String hql = new StringBuilder(" from PredictAdjustPartner where configId in (").append(ids).append(
				") and productId = ? and orgId = ? and month = ? and adjustType = 'finality'  ").toString();

		 List<PredictAdjustPartner> list = baseDao.findEntity(hql, new Object[] {
					productId, orgId, month },PredictAdjustPartner.class);

		 Double quantity = null;
		 for (PredictAdjustPartner p : list) {
			 // The running total starts from 0 on the first row, so a single row of 12 gives 12.0.
			 quantity = (Beans.isEmpty(quantity) ? 0 : quantity) + p.getQuantity();
		 }
		return quantity;
	}

	
	public Double getFinallyQuantityPartnerTotal(String ids, String productId, String orgId,
			String month) {
		String hql = new StringBuilder(" from PredictAdjustTotal where configId in (").append(ids).append(
				") and productId = ? and orgId = ? and month = ? and adjustType = 'finality'  ").toString();

		List<PredictAdjustTotal> list = baseDao.findEntity(hql,
				new Object[] { productId, orgId, month },PredictAdjustTotal.class);

		Double quantity = null;
		for (PredictAdjustTotal p : list) {
			// The first row's quantity is taken as is, and later rows are added to it.
			quantity =  (Beans.isEmpty(quantity) ? p.getQuantity() : quantity +  p.getQuantity());
		}

		return quantity ;
	}
	
	

	/**
	 * 查找代理商的预测表，从前1个月起依次往前找，最多找6个月，找不到返回null
	 * 
	 * @param predictDate
	 * @param em
	 * @return List<PredictConfig>
	 */

	public List<PredictConfig> getpredictConfig(Date predictDate, Employee em) {

		// Overwritten on each pass; only a non-empty result leaves the loop.
		List<PredictConfig> list = new ArrayList<PredictConfig>();

		// Starts at i = 1, so the report month itself is never searched, and the first month with
		// any match wins.
		for (int i = 1; i <= 6; i++) {

			Date date = DateUtils.getDateBeforeMonth(
					DateUtils.getStartTime(predictDate), i);

			List<Object> args = new ArrayList<Object>();
			StringBuilder hql = new StringBuilder(
					" select pc from PredictConfig pc where pc.predictType = 'A' and pc.state = '5' and to_char(pc.predictDate,'yyyyMMdd') = ? and pc.orgId = ? ");
			// Matched through to_char on yyyyMMdd, so a config counts only when its predictDate
			// falls on exactly that day.
			args.add(DateUtils.formartDate2(date, "yyyyMMdd"));
			args.add(em.getCurrentPartner().getOrganizationid());
			// Newest update first, although every config found for that month is returned and
			// used.
			hql.append(" order by pc.lastUpdateDate desc ");
			list = baseDao.findEntity(hql.toString(), args.toArray(), PredictConfig.class);

			if (Beans.isNotEmpty(list) && list.size() > 0) {
				return list;
			}

		}

		// Null rather than an empty list, so callers must test with Beans.isEmpty, which they do.
		return null;

	}

	/**
	 * Totals applied items per product across all configs for the organization and month, whoever
	 * applied; the product filter is optional.
	 */
	public Page companyList(String configIds, PredictReportCondition con,
			Employee em, int pageSize) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(new StringBuilder(" select pa.product_Id,sum(pa.quantity) from CX_PREDICT_APPLY_ITEM pa where pa.config_Id in (").append(configIds).append(
				") and pa.org_Id = ? ").toString());
		args.add(em.getCurrentPartner().getOrganizationid());
		
		sb.append(" and pa.predict_Month = ? ");
		Calendar cal = Calendar.getInstance();
		cal.setTime(con.getPredictDate());
		args.add(String.valueOf(cal.get(Calendar.MONTH) + 1));
		
		if (Beans.isNotEmpty(con.getProductId())) {
			sb.append(" and pa.product_Id = ? ");
			args.add(con.getProductId());
		}

		sb.append(" group by pa.product_Id ");

		// Paging runs on the grouped rows, so pageSize and pageno count products rather than
		// items.
		Page page = baseDao.searchBySql(sb.toString(), args.toArray(), pageSize,
				con.getPageno(), null);
		List<Object> list = page.getList();
		List<PredictExcelDto> newlist = new ArrayList<PredictExcelDto>();
		
		// Rows with the same product id are added together. Output order follows the HashMap, not
		// the order the query returned.
		Map<String, PredictExcelDto> dtoMap = new HashMap<String, PredictExcelDto>();
		
		for (Object obj : list) {
			Object[] objs = (Object[]) obj;
			 PredictExcelDto dto = dtoMap.get(objs[0].toString());
			 
			 if (Beans.isEmpty(dto)) {
				 dto = new PredictExcelDto();
				 dto.setProductId( objs[0].toString());
				 // The sum is read through String.valueOf, so any numeric type the driver returns
				 // for sum() parses the same way.
				 dto.setCustomerQuantity(Double.valueOf(String.valueOf(objs[1])));
				 dtoMap.put(dto.getProductId(), dto);
			 } else {
				 dto.setCustomerQuantity(dto.getCustomerQuantity() + Double.valueOf(String.valueOf(objs[1])));
			 }
		}
		
		for (Map.Entry<String, PredictExcelDto> entry : dtoMap.entrySet()) {
			newlist.add(entry.getValue());
		}

		page.setList(newlist);

		return page;
	}

	/**
	 * 终端预测记录 以产品为单位进行统计
	 * 
	 * @param con
	 * @param em
	 * @param pageSize
	 * @return Page
	 */
	public Page customerList(PredictReportCondition con, Employee em,
			int pageSize) {
		// Empty first page for the early exits below, as in list.
		Page page = new Page(null, 1, Constant.DEFAULT_ROWS, 0);

		// 判断预测月份是否为空
		if (Beans.isEmpty(con.getPredictDate())) {
			return page;
		}

		// 找出代理商的预测申请表单
		List<PredictConfig> configs = getCustomerPredictConfig(
				con.getPredictDate(), em);

		if (Beans.isEmpty(configs) || configs.size() == 0) {
			return page;
		}

		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String configIds = getConfigIds(configs);
		
		sb.append(new StringBuilder(" select pa.product_Id,sum(pa.quantity) from CX_PREDICT_APPLY_ITEM pa where pa.config_Id in (").append(configIds).append(
				") and pa.org_Id = ? ").toString());
		args.add(em.getCurrentPartner().getOrganizationid());
		// Unlike companyList, counts only the items the current partner applied for.
		sb.append(" and pa.applyer_Id = ? ");
		args.add(em.getCurrentPartner().getId());

		sb.append(" and pa.predict_Month = ? ");
		Calendar cal = Calendar.getInstance();
		cal.setTime(con.getPredictDate());
		args.add(String.valueOf(cal.get(Calendar.MONTH) + 1));

		if (Beans.isNotEmpty(con.getProductId())) {
			sb.append(" and pa.product_Id = ? ");
			args.add(con.getProductId());
		}

		sb.append(" group by pa.product_Id ");

		// Pages over grouped rows, so each page entry is one product for this partner.
		page = baseDao.searchBySql(sb.toString(), args.toArray(), pageSize, con.getPageno(), null);
		List<Object> list = page.getList();
		List<PredictExcelDto> newlist = new ArrayList<PredictExcelDto>();
		
		// Shipments for this partner's customer number only, keyed by product id.
		Map<String, Double> monthQuantity =  getMonthAverageShipmentByProductAndPartner(em.getCurrentPartner().getId(),  con.getPredictDate());
		
		for (Object obj : list) {
			 Object[] objs = (Object[]) obj;
			 PredictExcelDto dto = new PredictExcelDto();
			 dto.setPartnerId(em.getCurrentPartner().getId());
			 dto.setProductId( objs[0].toString());
			 dto.setCustomerQuantity(Double.valueOf(String.valueOf(objs[1])));
			 dto.setRealQuantity(monthQuantity.get(dto.getProductId()));
			 DecimalFormat df = new DecimalFormat("#.00");
			 // For example 50 shipped against 80 applied gives 50 / 80 * 100 = "62.50"; blank when
			 // either value is missing or nothing was applied.
			 String rate = (dto.getCustomerQuantity() == null || dto.getRealQuantity() == null || dto.getCustomerQuantity() == 0.0 ) ? "" : df.format(dto.getRealQuantity()/dto.getCustomerQuantity() * 100);
			 dto.setCustomerRate(rate);
			 newlist.add(dto);
		}
		
		page.setList(newlist);

		return page;
	}
	
	


	/**
	 * 查找客户的预测表，从前1个月起依次往前找，最多找6个月，找不到返回null
	 * 
	 * @param predictDate
	 * @param em
	 * @return List<PredictConfig>
	 */

	public List<PredictConfig> getCustomerPredictConfig(Date predictDate,
			Employee em) {

		List<PredictConfig> list = new ArrayList<PredictConfig>();

		for (int i = 1; i <= 6; i++) {

			Date date = DateUtils.getDateBeforeMonth(
					DateUtils.getStartTime(predictDate), i);

			List<Object> args = new ArrayList<Object>();
			StringBuilder hql = new StringBuilder(
					" select pc from PredictConfig pc where pc.predictType = 'A' and pc.state = '5' and to_char(pc.predictDate,'yyyyMMdd') = ? and pc.orgId = ? ");
			args.add(DateUtils.formartDate2(date, "yyyyMMdd"));
			args.add(em.getCurrentPartner().getOrganizationid());

			// A config applies when one of its region rows names the partner itself, its area code
			// or its big area code.
			hql.append(" and exists (select 1 from PredictConfigCustomerRegion pccr where pc.id = pccr.configId   and ( pccr.businessId = ? or pccr.businessId = ? or pccr.businessId = ? ))");
			args.add(em.getCurrentPartner().getId());
			// Looks the partner up in the cache twice; both lookups use the current partner's id.
			args.add(Cache.getPartnerById(em.getCurrentPartner().getId()).getAreaCode());
			args.add(Cache.getPartnerById(em.getCurrentPartner().getId()).getBigAreaCode());

			hql.append(" order by pc.lastUpdateDate desc ");

			list = baseDao.findEntity(hql.toString(), args.toArray(),
					PredictConfig.class);

			if (Beans.isNotEmpty(list) && list.size() > 0) {
				return list;
			}
		}

		return null;
	}
	
	
	
	/**
	 * 获取指定月份各产品的真实出货量
	 *
	 * @param month
	 * @return Map<String,Double>
	 */
	public Map<String,Double> getMonthAverageShipmentByProduct(Date month){
		// Matched exactly against FBIZDATE as a yyyy-MM string.
		String preMonth = DateUtils.formartDate2(month , "yyyy-MM");
		
		Map<String,Double> result = new HashMap<String,Double>();
		
		 Map<String,Object> param = new HashMap<String,Object>();
		 // The product number is the text after the last '.' of the material number, so "A.B.123"
		 // gives "123"; instr with start -1 searches backwards.
		 String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, sum(FQTY) as quantity ";
		 String whereSql = new StringBuilder(" where FBIZDATE = '").append(preMonth).append(
				 "' group by FMATERIALNUMBER").toString();
		 
		 
		 param.put("where", whereSql);
		 param.put("sql", selectSql);
		 param.put("currentPage", 1);
		 param.put("pageSize", 1000);
		 // Only the first page of up to 1000 rows is requested. The endpoint is the configured
		 // eas_stock base followed by the method name.
		 List<Map<String, Object>> rtn = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(new StringBuilder(String.valueOf(ConfigFactory.get().get("eas_stock"))).append("queryIssueQtyAmountNoCustomer").toString(), param);
		 if (Beans.isNotEmpty(rtn)) {
			 for (Map<String,Object> stock : rtn) {
				// The rows are read under the upper-case keys PRODUCTNO and QUANTITY, although the
				// aliases are written in lower case.
				Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
				
				if (Beans.isNotEmpty(p)) {
					// A missing QUANTITY counts as 0. Rows whose product number is not in the
					// cache are skipped. Rows sharing a product number are added together.
					Double previous = result.get(p.getId());
					double quantity = Beans.isEmpty(stock.get("QUANTITY")) ? 0 : Double.valueOf(stock.get("QUANTITY").toString());
					result.put(p.getId(), (previous == null ? 0 : previous) + quantity);
				}
				
			 }
			 
			 // Both branches return the same map, which stays empty when the service returns no
			 // rows.
			 return result;
		 }
		 return result;
	}
	
	/**
	 * 获取代理商在指定月份各产品的真实出货量
	 *
	 * @param partnerId
	 * @param month
	 * @return Map<String,Double>
	 */
	public Map<String,Double> getMonthAverageShipmentByProductAndPartner(String partnerId, Date month){
		// The partner's customer number from the cache restricts the shipment query through
		// FCUSTOMERNUMBER.
		String partnerNo =  Cache.getPartnerCSN(partnerId);
		String preMonth = DateUtils.formartDate2(month , "yyyy-MM");
		
		Map<String,Double> result = new HashMap<String,Double>();
		
		 Map<String,Object> param = new HashMap<String,Object>();
		 String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, sum(FQTY) as quantity ";
		 String whereSql = new StringBuilder(" where FBIZDATE = '").append(preMonth).append("' and FCUSTOMERNUMBER = '").append(partnerNo).append(
				 "' group by FMATERIALNUMBER").toString();
		 
		 
		 param.put("where", whereSql);
		 param.put("sql", selectSql);
		 param.put("currentPage", 1);
		 param.put("pageSize", 1000);
		 // Calls queryIssueQtyAmount, the per-customer counterpart of the endpoint used in
		 // getMonthAverageShipmentByProduct, with the same 1000-row page.
		 List<Map<String, Object>> rtn = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(new StringBuilder(String.valueOf(ConfigFactory.get().get("eas_stock"))).append("queryIssueQtyAmount").toString(), param);
		 if (Beans.isNotEmpty(rtn)) {
			 for (Map<String,Object> stock : rtn) {
				Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
				
				if (Beans.isNotEmpty(p)) {
					// Merged by product id under the same rule as the company-wide version:
					// unknown product numbers are skipped and a missing quantity counts as 0.
					Double previous = result.get(p.getId());
					double quantity = Beans.isEmpty(stock.get("QUANTITY")) ? 0 : Double.valueOf(stock.get("QUANTITY").toString());
					result.put(p.getId(), (previous == null ? 0 : previous) + quantity);
				}
				
			 }
			 
			 return result;
		 }
		 return result;
	}

}
