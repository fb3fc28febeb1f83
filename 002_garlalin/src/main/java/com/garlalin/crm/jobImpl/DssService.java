/*
 * Every 30 minutes this job reads shipment headers and lines scanned in the previous two hours
 * from a second database. Each header not yet imported becomes an AdjustStock with detail lines,
 * each adjust is saved through AdjustStockService, and the run is recorded in a JobLog. update
 * first builds lookup maps for partner codes, default storages, product numbers and adjust numbers
 * that are already imported. getAdjustStocks then joins headers to lines in memory and picks the
 * adjust type and the signed quantities. The two-hour window overlaps several runs, so the set
 * from getNoMap is what stops duplicates.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.adjuststock.AdjustStockService;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service("dssService")
public class DssService {
	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@Autowired
	AdjustStockService adjustStockService;
	@Autowired
	StockService stockService;
	@Autowired
	StorageService storageService;

	/**
	 * Runs at minutes 0 and 30 of each hour, so any scan falls inside the two-hour window of up to
	 * four runs.
	 */
	@Scheduled(cron = "0 0/30 * * * ?")
	public void update() throws Exception {
		JobLog log = new JobLog(null, DateUtils.now(), null,
				"stockdsstocsp");
		long start = System.currentTimeMillis();
		// Shipment views are read from the database behind sessionFactory2, while lookups and
		// saves go through baseDao. The session is closed in finally on success and on failure.
		Session session = sessionFactory2.openSession();
		List<Object[]> list = new ArrayList<Object[]>();
		List<Object[]> allList = new ArrayList<Object[]>();
		
		try {
			/*取出最近的日期*/
			String d=DateUtils.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			/*获取两个小时的日期*/
			String d1=DateUtils.getDate(DateUtils.getDateBeforeHour(DateUtils.now(),2), "yyyy-MM-dd HH:mm:ss");
			/*获取已导入的库存单号*/
			Map<String, Object> map=getNoMap(d, d1);
			
			Map<String, String> partnerMap=getPartnerMap();//根据dss编号获取经销商编号
			Map<String, String> storageMap=getStorageMap();//根据经销商获取仓库编号
			Map<String, String> productMap=getProductMap();//根据dss编号获取产品编号
			Map<String, Double> stockMap=new HashMap<String, Double>();//库存
		
			
			String sql="select * from V_TrackPartnerShipment ";
			// The window is half-open: it runs from two hours ago inclusive up to now exclusive,
			// in ascending scan order. It uses the same strings d and d1 as the dedupe lookup, so
			// both cover the same period.
			sql+=" where scan_date < '"+d+"' and scan_date >= '"+d1+"' order by scan_date asc ";
			allList = session.createSQLQuery(sql).list();
			
			/*过滤掉重复单据*/
			for (Object[] object : allList) {
				// Column 3 holds the shipment number that becomes the adjust number. Headers whose
				// number is already in map were imported by an earlier run and are dropped here.
				if(map.get((String)object[3])==null){
					list.add(object);
				}
			}
			/*获取发运明细行*/
			String sql2="select t2.* from V_TrackPartnerShipment t1," +
					"V_TrackPartnerShipment_line t2 where t2.PARENT_ROW_ID =" +
					" t1.Row_ID and t1.scan_date < '"+d+"' and t1.scan_date >= '"+d1+"' order by t1.scan_date asc";
			// Lines are fetched for every header in the window, including the filtered ones;
			// getAdjustStocks attaches only lines that match a kept header.
			List<Object[]> list2 = session.createSQLQuery(sql2).list();
			/*获取之前没有导入的值*/
			List<AdjustStock> stocks = getAdjustStocks(list, list2,partnerMap,storageMap,productMap,stockMap); 
			AdjustStock adjustStock = null;
			for (int i = 0; i < stocks.size(); i++) {
				adjustStock = stocks.get(i);
				// Each adjust is saved separately with the code "1-2". An exception here skips the
				// remaining adjusts and goes to the catch.
				adjustStockService.saveAndUpdateStock(adjustStock, "1-2");
			}
			log
			.setRemark(DateUtils.formartDate(DateUtils.now(),
					"yyyy-MM-dd HH:mm:ss")
					+ "自动更新经销商调库单,成功" + stocks.size() + "条。");
			log.setState(1);
		} catch (Exception e) {
			// State 9 marks a failed run and the exception message becomes the remark. The
			// exception is not rethrown.
			log.setState(9);
			log.setRemark(e.getMessage());
			e.printStackTrace();
		} finally {

			list = null;
			allList = null;
			long end = System.currentTimeMillis();
			log.setUseTime(end - start);
			log.setRunType(1);
			// The log is saved whether the run succeeded or failed, with the elapsed milliseconds
			// measured from before the session was opened.
			baseDao.save(log);
			session.close();
		}
	}

	/**
	 * 把未导入的发运单据转换为调库单
	 * @param list
	 * @param list2
	 * @return
	 */
	private List<AdjustStock> getAdjustStocks(List<Object[]> list,List<Object[]> list2,
			Map<String, String> partnerMap,
			Map<String, String> storageMap,
			Map<String, String> productMap,
			Map<String, Double> stockMap) {
		List<AdjustStock> stocks = new ArrayList<AdjustStock>();
		AdjustStock adjustStock = null;
		List<AdjustStockDetails> adjustStockDetailss = null;
		int size1 = list.size();
		for (int i = 0; i < size1; i++) {
			adjustStock = new AdjustStock();
			adjustStockDetailss = new ArrayList<AdjustStockDetails>();
			Object[] obj = list.get(i);
			//如果不存在对应的经销商
			if(StringUtils.isEmpty(partnerMap.get((String)obj[2]))){
				continue;
			}
			adjustStock.setAdjustNumber((String) obj[3]);
			adjustStock.setPartnerId(partnerMap.get((String)obj[2]));
			adjustStock.setRemark("DSS扫码");
			/*发运、退货、库存*/
			if(((String) obj[4]).equals("1001")){
				adjustStock.setAdjustType("SALE_ADJUST");
			}else if(((String) obj[4]).equals("3001")){
				adjustStock.setAdjustType("SALE_RETURN_ADJUST");
			}else if(((String) obj[4]).equals("4001")){
				adjustStock.setAdjustType("CHECK_ADJUST");
				// Each stock-check header reloads the whole Stock table into stockMap, keyed by
				// partnerId, storageId and productId joined into one string. Shipment and return
				// headers leave stockMap as it is.
				List<Stock> listStock=baseDao.findEntity("from Stock", Stock.class);
				int listsize=listStock.size();
				for (int j=0;j<listsize;j++) {
					stockMap.put(listStock.get(j).getPartnerId()+listStock.get(j).getStorageId()+listStock.get(j).getProductId(), listStock.get(j).getQuantity());
				}
			}
			adjustStock.setState("1");
			adjustStock.setCreateDt((Date)obj[5]);
			adjustStock.setCreateDt(DateUtils.now());
			adjustStock.setCreatorId("JOB定时任务");
			adjustStock.setLastUpdateDt(DateUtils.now());
			adjustStock.setLastUpdatorId("JOB定时任务");

			AdjustStockDetails details = null;
			
			int size2 = list2.size();
			// Every line is compared against every kept header, so the work grows with headers
			// times lines.
			for (int j = 0; j < size2; j++) {
				Object[] obj2 = list2.get(j);
				String storageId=null;
				// Storage is the partner's default storage when one exists; otherwise it is the
				// line's own column 4 value.
				if(storageMap.get(partnerMap.get((String)obj[2]))!=null){
					storageId=storageMap.get(partnerMap.get((String)obj[2]));
				}else{
					storageId=(String) obj2[4];
				}
				// A line belongs to the header when the header type code plus header column 1
				// equals line column 6 plus line column 1. For example, header 1001 with column 1
				// = 55 matches a line holding 1001 and 55, since both give "100155".
				if ((((String) obj[4]) + String.valueOf(obj[1])).equals(
						(String.valueOf(obj2[6]))
								+ (String.valueOf(obj2[1])))) {
					details = new AdjustStockDetails();
					details.setProductId(productMap.get(((String) obj2[2])));//产品编号
					details.setShopId(adjustStock.getPartnerId());//经销商编号
					details.setStorageId(storageId);//仓库编号
					details.setState("1");//状态
					details.setProductBatch((String) obj2[3]);
					details.setCreateDt(DateUtils.now());//日期
					details.setCreatorId("JOB定时任务");
					details.setLastUpdateDt(DateUtils.now());
					details.setLastUpdatorId("JOB定时任务");

					// Shipments reduce stock, so a line quantity of 5 becomes -5; returns keep +5.
					if (adjustStock.getAdjustType().equals("SALE_ADJUST")) {
						details.setAdjustQuantity(0.00 - Double
								.valueOf(String.valueOf(obj2[5])));
					} else if (adjustStock.getAdjustType().equals(
							"SALE_RETURN_ADJUST")) {
						details.setAdjustQuantity(Double.valueOf(String
								.valueOf(obj2[5])));
					} else if (adjustStock.getAdjustType().equals(
							"CHECK_ADJUST")) {
						// For a stock check, the counted line quantity and the stored quantity for
						// the same partner, storage and product key are passed to MathUtils.sub.
						// With no stock row, 0.00 is passed instead, e.g. a count of 12 gives
						// sub(12, 0.00).
						if (stockMap.get(adjustStock.getPartnerId()+storageId+productMap.get(((String) obj2[2])))==null) {
							details.setAdjustQuantity(MathUtils.sub(
									Double.valueOf(String.valueOf(obj2[5])),
									0.00));
						} else {
							details.setAdjustQuantity(MathUtils.sub(
									Double.valueOf(String.valueOf(obj2[5])),
									stockMap.get(adjustStock.getPartnerId()+storageId+productMap.get(((String) obj2[2])))));
						}
					}
					adjustStockDetailss.add(details);
				}
			}
			adjustStock.setAdjustStockDetailss(adjustStockDetailss);
			stocks.add(adjustStock);
		}
		return stocks;
	}

	/**
	 * 获取已导入的单号
	 */
	private Map<String, Object> getNoMap(String d,String d1) {
		// The filter uses createDt, which the converter sets to the run time, so adjusts written
		// by earlier runs inside the same window are found. The returned map serves only as a set
		// of adjust numbers.
		String hql="select t.adjustNumber from AdjustStock t where t.createDt < ? and t.createDt >= ? ";
		List<Object> objs=baseDao.findEntity(hql, new Object[]{DateUtils.formDate(d, "yyyy-MM-dd HH:mm:ss"),DateUtils.formDate(d1, "yyyy-MM-dd HH:mm:ss")}, Object.class);
		Map<String, Object> map=new HashMap<String, Object>();
		for (Object object : objs) {
			map.put((String)object, object);
		}
		return map;
	}
	
	/**
	 * 获取经销商的dss编号map
	 * @return
	 */
	private Map<String, String> getPartnerMap(){
		Map<String, String> partnerMap=new HashMap<String, String>();
		List<Partner> partners=baseDao.findEntity("select new Partner(id,clientAppNo) from Partner ", Partner.class);
		int sizes=partners.size();
		for (int i=0;i<sizes;i++) {
			// Partners without a clientAppNo are left out of the map.
			if(!StringUtils.isEmpty(partners.get(i).getClientAppNo())){
				String clientAppNo=partners.get(i).getClientAppNo();
				// The DSS code is the last dot-separated segment, e.g. "a.b.42" maps key "42" to
				// the partner id. Partners that share a segment overwrite each other, and the last
				// one wins.
				String[] csStrings=clientAppNo.split("\\.");
				partnerMap.put(csStrings[csStrings.length-1], partners.get(i).getId());
			}
		}
		return partnerMap;
	}
	/**
	 * 根据经销商获取默认的仓库编号
	 * @return
	 */
	private Map<String, String> getStorageMap(){
		Map<String, String> storageMap=new HashMap<String, String>();
		// Only default storages (isAcquiesce = 'Y') are mapped, keyed by supplierId, and
		// getAdjustStocks looks them up with the partner id. A later default storage for the same
		// supplier replaces an earlier one.
		List<Storage> storages=baseDao.findEntity("from Storage where isAcquiesce = 'Y'", Storage.class);
		int sizes=storages.size();
		for (int i=0;i<sizes;i++) {
			storageMap.put(storages.get(i).getSupplierId(), storages.get(i).getId());
		}
		return storageMap;
	}
	
	/**
	 * 获取产品
	 * @return
	 */
	private Map<String, String> getProductMap(){
		Map<String, String> productMap=new HashMap<String, String>();
		List<Product> products=baseDao.findEntity("from Product ", Product.class);
		int sizes=products.size();
		for (int i=0;i<sizes;i++) {
			// Keys are product numbers. A line whose product code is absent here gets a null
			// product id.
			productMap.put(products.get(i).getNo(), products.get(i).getId());
		}
		return productMap;
	}
}
