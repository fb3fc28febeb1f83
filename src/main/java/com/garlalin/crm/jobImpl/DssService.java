/*
 * Builds stock adjust orders from scan records in the window from two hours before now up to now,
 * and saves each order through the adjust stock service. update opens a separate Hibernate session
 * on sessionFactory2 and reads header rows and line rows from the shipment views. It drops headers
 * whose number already belongs to an AdjustStock created in the same window, then passes the rest,
 * with partner, storage and product lookup maps, to getAdjustStocks. getAdjustStocks turns each
 * header into an AdjustStock whose detail lines carry a signed quantity chosen by the header type.
 * The finally block builds and saves one JobLog per run.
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
import org.springframework.stereotype.Service;

//job定时根据DSS扫码数据生成经销商调库单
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
	 * Exceptions are caught and recorded on the log rather than rethrown, despite the signature.
	 * getNoMap matches orders whose createDt falls in the same window as the scan query; because
	 * createDt is set to the run time, this finds orders saved by runs in the last two hours.
	 */
	public void update() throws Exception{
		JobLog log = new JobLog(null, DateUtils.now(),null,"stockdsstocsp");
		long start = System.currentTimeMillis();
		Session session = sessionFactory2.openSession();
		List<Object[]> list = new ArrayList<Object[]>();
		List<Object[]> allList = new ArrayList<Object[]>();
		try {
			
			//获取当前时间
			String d = DateUtils.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			//获取前推两个小时的时间
			String d1 = DateUtils.getDate(DateUtils.getDateBeforeHour(DateUtils.now(), 2),"yyyy-MM-dd HH:mm:ss");
			//取出所有的调库单号，
			Map<String,Object> map = getNoMap(d,d1);
			
			
			//存储客户编号和客户id的MAp
			Map<String,String> partnerMap  = getPartnerMap();
			//存储默认仓库的map
			Map<String,String> storageMap = getStorageMap();
			//存储产品的map
			Map<String,String> productMap = getProductMap();
			//存储需要减法运算的库存Map
			Map<String,Double> stockMap = new HashMap<String,Double>();
			
			// Both bounds are formatted as "yyyy-MM-dd HH:mm:ss" and inlined into the SQL, giving
			// a half-open range: d1 inclusive, d exclusive.
			String sql = new StringBuilder("select * from V_TrackPartnerShipment where scan_date < '")
				.append(d)
			    .append("' and scan_date >= '")
			    .append(d1)
		        .append("' order by scan_date asc ").toString();
			allList = session.createSQLQuery(sql).list();
			//去掉已经在库中存在的数据
			for(Object[] object :allList){
				// Column 3 of a header row is its order number, and getNoMap's map is only tested
				// for presence, so a header is kept only when no order with that number was found.
				if(map.get((String)object[3])==null){
					list.add(object);
				}
			}
			
			// This loads the lines of every header in the window, including headers dropped above;
			// getAdjustStocks pairs lines to headers by type plus number, so lines of dropped
			// headers are never matched.
			String sql2 = new StringBuilder("select t2.* from V_TrackPartnerShipment t1,V_TrackPartnerShipment_line t2 where t2.PARENT_ROW_ID = t1.Row_ID and t1.scan_date < '")
			.append(d)
			.append("' and t1.scan_date >= '")
			.append(d1)
			.append("' order by t1.scan_date asc").toString();
			
			List<Object[]> list2 = session.createSQLQuery(sql2).list();
			List<AdjustStock> stocks = getAdjustStocks(list,list2,partnerMap,storageMap,productMap,stockMap);
			AdjustStock adjustStock = null;
			for(int i=0;i<stocks.size();i++){
				adjustStock = stocks.get(i);
				// Each order is saved by its own call, in scan date order, with the same "1-2"
				// argument.
				adjustStockService.saveAndUpdateStock(adjustStock,"1-2");
			}
			// The count is stocks.size(), the number of orders built, including orders that got no
			// detail lines.
			log.setState(1);
			log.setRemark(new StringBuilder(String.valueOf(DateUtils.formartDate(DateUtils.now(),"yyyy-MM-dd HH:mm:ss"))).append("自动更新经销商调库单,成功")
					.append(stocks.size())
					.append("条。").toString());
		} catch (Exception e) {
			// State 9 marks a failure; the remark is the exception message, which may be null.
			log.setState(9);
			log.setRemark(e.getMessage());
			e.printStackTrace();
		}finally{
			list = null;
			allList = null;
			long end = System.currentTimeMillis();
			log.setUseTime(end-start);
			log.setRunType(1);
			// The log is saved before the session is closed.
			baseDao.save(log);
			session.close();
		}
	}
	
	
	/**
	 * 取出一组调库单
	 */
	private List<AdjustStock> getAdjustStocks(List<Object[]> list,List<Object[]> list2,Map<String,String> partnerMap,
			Map<String,String> storageMap,Map<String,String> productMap,Map<String,Double> stockMap){
		// Keeps a header only if its partner number (column 2) maps to a partner id and its type
		// (column 4) is one of the three handled types. For each kept header every line row is
		// scanned, so work grows as headers times lines. stockMap is filled only when a 4001
		// header is met.
		List<AdjustStock> stocks = new ArrayList<AdjustStock>();
		// 新增调库单，修改库存（库存没有就增加库存，库存有就减少库存）
		AdjustStock adjustStock = null;
		List<AdjustStockDetails> adjustStockDetailss = null;
		int size1 = list.size();
		for(int i=0;i<size1;i++){
			adjustStock = new AdjustStock();
			adjustStockDetailss = new ArrayList<AdjustStockDetails>();
			//PARTNER_NO   CM_NO    ASSIGNMENTTYPE   CREATED_DATE
			Object[] obj = list.get(i);
			//只处理系统中存在的客户
			if(!StringUtils.isEmpty(partnerMap.get((String)obj[2]))){
				adjustStock.setAdjustNumber((String)obj[3]);
				adjustStock.setPartnerId(partnerMap.get((String)obj[2]));
				adjustStock.setRemark("DSS扫码");
				// Only types 1001, 3001 and 4001 get an adjust type; headers of any other type
				// are skipped and create no adjust order.
				if(((String)obj[4]).equals("1001")){
					  adjustStock.setAdjustType("SALE_ADJUST");
				}else if(((String)obj[4]).equals("3001")){
					  adjustStock.setAdjustType("SALE_RETURN_ADJUST");
				}else if(((String)obj[4]).equals("4001")){
					  adjustStock.setAdjustType("CHECK_ADJUST");
					  
					  //如果有一个盘点单的话就可以把  目前用户所有的库存全部查出来
					  List<Stock> stockList = baseDao.findEntity("from Stock",Stock.class);
					  // Every 4001 header reloads all Stock rows; keys are partnerId, storageId
					  // and productId concatenated, same keys are overwritten and earlier keys
					  // stay.
					  int stockSize = stockList.size();
					  for(int j=0;j<stockSize;j++){
						  //放到map中    有就覆盖，没有就新增
						  stockMap.put(new StringBuilder(String.valueOf(stockList.get(j).getPartnerId())).append(stockList.get(j).getStorageId())
								  .append(stockList.get(j).getProductId()).toString(),stockList.get(j).getQuantity());
					  }
				}else{
					continue;
				}
				
				adjustStock.setState("1");
				
				adjustStock.setCreateDt((Date)obj[5]);// 单据日期
				
				// The stored creation time is the run time; later runs search createDt in
				// getNoMap, so this value decides whether the order counts as already imported.
				adjustStock.setCreateDt(DateUtils.now());
				adjustStock.setCreatorId("JOB定时任务"); 
				adjustStock.setLastUpdateDt(DateUtils.now());
				adjustStock.setLastUpdatorId("JOB定时任务");
				AdjustStockDetails details = null;
				int size2 = list2.size();
				for(int j=0;j<size2;j++){
					//SHOP_NO,PRODUCT_BATCHNO,PRODUCT_NO,WAREHOUSE_NO,QUANTITY,CM_NO    ASSIGNMENTTYPE
					Object[] obj2 = list2.get(j);
					//确定仓库：优先用客户的默认仓库
					String storageId = null;
					// storageMap is keyed by supplier id but is looked up with the partner id;
					// when that gives no default storage, column 4 of the line row is used.
					if(storageMap.get(partnerMap.get((String)obj[2]))!=null){
						storageId = storageMap.get(partnerMap.get((String)obj[2]));
					}else{
						storageId = (String)obj2[4];
					}
				   //首先去取调库单下拿一对的,只要单号类型不一样的就不拿
					if(new StringBuilder(String.valueOf((String)obj[4])).append(String.valueOf(obj[1])).toString()
					.equals(new StringBuilder(String.valueOf(String.valueOf(obj2[6]))).append(String.valueOf(obj2[1])).toString())){
						// Reached only when the header's type and number (obj[4] + obj[1]) equal
						// the line's obj2[6] + obj2[1]; for example type 1001 with number A7 gives
						// "1001A7" on both sides.
						details = new AdjustStockDetails();
						
						// Product id is found by the product number in column 2; an unknown number
						// leaves it null.
						details.setProductId(productMap.get((String)obj2[2]));
						
						details.setShopId(adjustStock.getPartnerId());
						details.setStorageId(storageId);
						details.setState("1");
						
						details.setProductBatch((String)obj2[3]);
						details.setCreateDt(DateUtils.now());
						details.setCreatorId("JOB定时任务");
						details.setLastUpdateDt(DateUtils.now());
						details.setLastUpdatorId("JOB定时任务");
						
						// SALE_ADJUST makes the scanned quantity negative (5 becomes -5), while
						// SALE_RETURN_ADJUST keeps it positive.
						if(adjustStock.getAdjustType().equals("SALE_ADJUST")){
							details.setAdjustQuantity(0-Double.valueOf(String.valueOf(obj2[5])));
						}else if(adjustStock.getAdjustType().equals("SALE_RETURN_ADJUST")){
							details.setAdjustQuantity(Double.valueOf(String.valueOf(obj2[5])));
						}else if(adjustStock.getAdjustType().equals("CHECK_ADJUST")){
							//找到原先的库存量然后和最新的比 ，用最新的库存减去原始的就可以了
							if(stockMap.get(new StringBuilder(String.valueOf(adjustStock.getPartnerId())).append(storageId)
							.append(productMap.get((String)obj2[2])).toString())==null){
								//如果在map中没找见原先该客户的库存，则证明原先的库存是0，库存直接加上该盘点单的数量
								details.setAdjustQuantity(MathUtils.sub(Double.valueOf(String.valueOf(obj2[5])), 0.0));
							}else{
								
								// A check stores counted minus recorded stock, using the key
								// format stockMap was filled with: counted 8 against recorded 3
								// gives +5, and a missing key treats recorded stock as 0, giving
								// +8.
								details.setAdjustQuantity(MathUtils.sub(Double.valueOf(String.valueOf(obj2[5])), 
										stockMap.get(new StringBuilder(String.valueOf(adjustStock.getPartnerId())).append(storageId)
												.append(productMap.get((String)obj2[2])).toString())));
							}
							
						}
						adjustStockDetailss.add(details);
					}						
				}
				// An order whose header matched no line is still added, with an empty detail list.
				adjustStock.setAdjustStockDetailss(adjustStockDetailss);
				stocks.add(adjustStock);
			}
			
		}
		return stocks;
	}
	
	
	/**
	 * 获取时间段内已有的调库单号
	 */
	private Map<String,Object> getNoMap(String d,String d1){
		// The window strings are parsed back to dates and used as a half-open range; the map
		// serves as a set of order numbers, and each value equals its key.
		String hql = "select t.adjustNumber from AdjustStock t where t.createDt < ? and t.createDt >= ? ";
		List<Object> objs = baseDao.findEntity(hql, new Object[]{DateUtils.formDate(d, "yyyy-MM-dd HH:mm:ss"),
			    DateUtils.formDate(d1,"yyyy-MM-dd HH:mm:ss")}, Object.class);
		Map<String,Object> map = new HashMap<String,Object>();
		for(Object object :objs){
			map.put((String)object, object);
		}
		return map;	
	}
	
	/**
	 * 获取客户电商编号和主键的map
	 */
	private Map<String,String> getPartnerMap(){
		Map<String,String> partnerMap = new HashMap<String,String>(); 
		List<Partner> partners = baseDao.findEntity("select new Partner(id,clientAppNo) from Partner ",Partner.class);
		int sizes = partners.size();
		for(int i=0;i<sizes;i++){
			if(!StringUtils.isEmpty(partners.get(i).getClientAppNo())){
				String clientAppNo = partners.get(i).getClientAppNo();
				//取最后一个"."之后的部分作为编号
				String[] csStrings = clientAppNo.split("\\.");
				// The key is the part after the last '.', so "A.B.C" gives "C" and a value without
				// '.' is used whole; when two partners share a key, the later one wins.
				partnerMap.put(csStrings[csStrings.length-1], partners.get(i).getId());
			}
		}
		return partnerMap;
	}
	
	/**
	 * 获取默认仓库和供应商的map
	 */
	private Map<String,String> getStorageMap(){
		Map<String,String> storageMap = new HashMap<String,String>();
		// key 供应商id   value  默认仓库id
		List<Storage> storages = baseDao.findEntity("from Storage where isAcquiesce = 'Y'",Storage.class);
		int sizes = storages.size();
		for(int i=0;i<sizes;i++){
			storageMap.put(storages.get(i).getSupplierId(),storages.get(i).getId());
		}
		return storageMap;
	}
	
	
	/**
	 * 获取产品编码和id的map
	 */
	private Map<String,String> getProductMap(){
		Map<String,String> productMap = new HashMap<String,String>();
		List<Product> products = baseDao.findEntity("from Product ",Product.class);
		int sizes = products.size();
		for(int i=0;i<sizes;i++){
			// Keyed by product number; a duplicate number keeps the last product read.
			productMap.put(products.get(i).getNo(), products.get(i).getId());
		}
		return productMap;
	}
}
