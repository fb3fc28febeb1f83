/*
 * Recomputes per-partner, per-product safety stock from shipments in a window of 90 days back,
 * read through a separate Hibernate session factory. run() reads the configured org id and, if the
 * cache knows that partner, calls initSafetyStocks, which delegates to updateDssPartnerStock_FH
 * and records the outcome in a JobLog. updateDssPartnerStock_FH combines three reads: shipment
 * totals per repository and product, the repository/product pairs whose first shipment falls
 * inside the window, and all existing PartnerProduct rows keyed by partner and product. Matching
 * rows are updated and missing ones created, then both batches are written through BaseDao.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.view.Customer;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 
 *  Description : 生成安全库存的JOB。
 * 
 */
@Component("safetyStockJob")
public class SafetyStockJob {
	
	/**
	 * Source of the sessions that getFH_date and getFH_quality each open and close around their
	 * V_Shipment queries.
	 */
	@Autowired
	SessionFactory sessionFactory2;
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	JobService jobService;
	
	@Autowired
	ClientService clientService;
	
    @Autowired
    AdjustStockService adjustStockService;
	
    /**
     *  Description : 每月3号执行JOB，为配置的渠道商重置安全库存信息。
     */
	@Scheduled(cron = "0 0 0 3 * ?  " /*每月3号执行一次*/)
    public void run() {
		// The cron above fires at midnight on day 3 of every month; the org id comes from the
		// auto_orgId config key.
		String orgId = ConfigFactory.get().get("auto_orgId");
    	run(orgId);
    }
	
	/**
	 *  Description : 通过程序配置的orgId，自动抓取orgId下的客户的安全库存的重置JOB
	 */
	public void run(String orgId) {
		// An uncached partner ends the run before any JobLog is created, so nothing is recorded.
		if(Cache.getPartner(orgId)==null)return ;
		JobLog log = new JobLog(null,DateUtils.now(),null,"safetyStock");		
		long start = System.currentTimeMillis();
		// State 1 marks success with the update count text as remark; state 9 marks an exception
		// and keeps its message. The log is saved in both cases.
		try {
			String rtn = initSafetyStocks(orgId);
			log.setState(1);
			log.setRemark(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		log.setJobType("safetyStock");
		long end = System.currentTimeMillis();
		log.setUseTime(end-start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
	}
	
	private String initSafetyStocks(String orgId){
		int size = updateDssPartnerStock_FH();
		return "通过DSS更新了"+size+"记录";
	}
	
	/**
	 *  Description : 同步销售系统销售数据，无需DSS数据
	 */
	public int updateDssPartnerStock_FH(){
		
		// Both radix parameters are parsed with Double.valueOf inside the customer loop, so a
		// non-numeric value throws there and run turns it into a state-9 log.
		ParameterItem radixMinPara = Cache.getParameter("dim", "DESCRIPTION", "radixMin");
		ParameterItem radixMaxPara = Cache.getParameter("dim", "DESCRIPTION", "radixMax");
		
		List<Object[]> fh_quality = getFH_quality();
		List<String> fh_date = getFH_date();
		
		List<PartnerProduct> update_list = new ArrayList<PartnerProduct>();
		List<PartnerProduct> save_list = new ArrayList<PartnerProduct>();
		
		//获取渠道商与库存关系
		Map<String,PartnerProduct> partner_map = this.getPartnerProducts();
		
		for (Object[] objs : fh_quality) {
			
			// objs[0] is SUM(QUANTITY)+1 and the daily average divides by 90 and rounds up: a
			// total of 180 arrives as 181, 181/90 is about 2.01, and ceil gives 3.0. A zero sum
			// still yields 1.
			Double sum_qua= Double.valueOf(objs[0].toString());
			Double avg_qua = Math.ceil(sum_qua/90);
			String repository = objs[1].toString();
			String product_number = objs[2].toString();
			String key = new StringBuilder(repository).append("_").append(product_number).toString();
			// Pairs whose earliest shipment lies inside the window are skipped, so only pairs
			// already shipping before the cutoff get figures; the check is a linear indexOf over
			// the list.
			if(fh_date.indexOf(key)>-1){
				continue;
			}
			// A repository code can resolve to up to two customers, and each gets its own
			// PartnerProduct.
			List<Customer> customerList = getCustomerList(repository);
			if(Beans.isEmpty(customerList) || Cache.getProductByNo(product_number) == null){
				continue;
			}
			for(Customer c : customerList){
				String partnerId = c.getApplyerId();
				String productId = Cache.getProductByNo(product_number).getId();
				// Same key format as getPartnerProducts: partnerId, underscore, productId.
				PartnerProduct partner = partner_map.get(new StringBuilder(String.valueOf(partnerId)).append("_").append(productId).toString());
				Double radixMin = Double.valueOf(radixMinPara.getVal());
				Double radixMax = Double.valueOf(radixMaxPara.getVal());
				if (partner != null) {
					// A row with an invalidDt is skipped when DateUtils.compare(invalidDt, now)
					// returns false; otherwise it is revalidated by clearing invalidDt.
					if (partner.getInvalidDt() != null && !DateUtils.compare(partner.getInvalidDt(), new Date())) {
						continue;
					}else{
						partner.setStockAvg(avg_qua);
						// Max and min are the rounded-up daily average times each radix, via
						// MathUtils.multiply with 0 as third argument; for example average 3 with
						// radixMax 2 gives 6.
						partner.setStockMax(MathUtils.multiply(avg_qua, radixMax, 0));
						partner.setStockMin(MathUtils.multiply(avg_qua, radixMin, 0));
						partner.setRadixMax(radixMax);
						partner.setRadixMin(radixMin);
						partner.setInvalidDt(null);
						partner.setStartDt(new Date());// 只记录系统最后一次自动更新的时间
						update_list.add(partner);
					}
				}else{
					partner=new PartnerProduct();
					partner.setStockAvg(avg_qua);
					partner.setPartnerId(partnerId);
					partner.setProductId(productId);
					partner.setStockMax(MathUtils.multiply(avg_qua, radixMax, 0));
					partner.setStockMin(MathUtils.multiply(avg_qua, radixMin, 0));
					partner.setRadixMax(radixMax);
					partner.setRadixMin(radixMin);
					partner.setInvalidDt(null);
					partner.setStartDt(new Date());// 只记录系统最后一次自动更新的时间
					// New rows take divideQuantity from the cached product's minUnit.
					partner.setDivideQuantity(Cache.getProduct(productId).getMinUnit());
					save_list.add(partner);
				}
			}
		}

		// Updates are written before inserts; the returned total of both lists becomes the log
		// remark through initSafetyStocks.
		baseDao.update(update_list);
		baseDao.save(save_list);
		return (update_list.size()+save_list.size());
	}
	
	/**
	 * @description 根据经销商编码从缓存获取合法经销商，并封装到指定格式的列表中途
	 * @param extCode
	 * @return 获取合法的，有效的customerlist
	 */
	private List<Customer> getCustomerList(String extCode) {
		// Looks up the code with type "P" and then "S", so the list holds 0, 1 or 2 customers; an
		// empty list makes the caller skip the row.
		List<Customer> list = new ArrayList<Customer>();
		Customer cp = Cache.getCustomerByExtCode(extCode, "P");
		Customer cs = Cache.getCustomerByExtCode(extCode, "S");
		if (Beans.isNotEmpty(cp)) {
			list.add(cp);
		}
		if (Beans.isNotEmpty(cs)) {
			list.add(cs);
		}
		return list;
	}
	
	
	/**
	 * @description 获取渠道商库存关系列表
	 */
	public Map<String,PartnerProduct> getPartnerProducts() {
		
		// Loads every PartnerProduct; if two rows share partner and product, the later one in the
		// result replaces the earlier in the map.
		Map<String,PartnerProduct> map= new HashMap<String,PartnerProduct>();
		
		StringBuilder hql=new StringBuilder();
		hql.append("  from PartnerProduct a ");
		// 系统单次自动计算时1个客户1个产品只能存在1条关系
		List<PartnerProduct> list =baseDao.findEntity(hql.toString(), PartnerProduct.class);
		
		for(PartnerProduct p : list){
			map.put(new StringBuilder(String.valueOf(p.getPartnerId())).append("_").append(p.getProductId()).toString(), p);
		}
		return map;
	}
	
	
	/**
	 * @description 获取最早发货时间在最近三个月内的客户编号与产品编号关系列表
	 * @return repository_product_number
	 */
	public List<String> getFH_date() {
		// Builds repository_product keys for pairs whose minimum CreatedDate is after the
		// yyyy-MM-dd cutoff from DateUtils.getNewDateBefore with 90, compared as a quoted string
		// literal.
		Session session=sessionFactory2.openSession();

		List<String> list_str = new ArrayList<String>();
		try {
			String date_before = DateUtils.getNewDateBefore(new Date(),
					"yyyy-MM-dd", 90);
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT	REPOSITORY,PRODUCT_NUMBER ")
					.append("FROM	V_Shipment ")
					.append(" group by REPOSITORY,PRODUCT_NUMBER ")
					.append("having MIN(CreatedDate)>'")
					.append(date_before).append("'");
			List<Object[]> list = session.createSQLQuery(sb.toString()).list();
			
			list_str = new ArrayList<String>();
			
			for (Object[] objs : list) {
				list_str.add(new StringBuilder(objs[0].toString()).append("_").append(objs[1].toString()).toString());
			}
			return list_str;
		} catch (HibernateException e) {
			// On HibernateException the empty list is returned, so no pair is excluded; the
			// session closes in finally on every path.
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list_str;
	}
	
	
	/**
	 * @description 获取最近的三个月销售数量
	 */
	public List<Object[]> getFH_quality()  {
		Session session=sessionFactory2.openSession();

		List<Object[]> list_num=new ArrayList<Object[]>();
		
		try{
			String date_before = DateUtils.getNewDateBefore(new Date(),
					"yyyy-MM-dd", 90);
			StringBuilder sb=new StringBuilder();
			// Rows are [SUM(QUANTITY)+1, REPOSITORY, PRODUCT_NUMBER] for shipments after the
			// cutoff, sorted by that sum ascending; WITH(NOLOCK) is the SQL Server hint that reads
			// without taking shared locks.
			sb.append(" SELECT SUM(QUANTITY)+1 qua ,REPOSITORY,PRODUCT_NUMBER ")
			  .append("FROM V_Shipment WITH(NOLOCK) where CreatedDate>'")
			  .append(date_before).append("'")
			  .append(" GROUP BY REPOSITORY, PRODUCT_NUMBER ORDER BY qua ");
			
			 list_num=session.createSQLQuery(sb.toString()).list();
			 
		}catch (HibernateException e) {
			// On failure the empty list is returned, so updateDssPartnerStock_FH writes nothing
			// and reports 0.
			e.printStackTrace();
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return list_num;
	}
}
