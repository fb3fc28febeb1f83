/*
 * Reads and changes stock per partner, storage and product through the injected BaseDao. The read
 * methods fold Stock rows into maps keyed by product, or by storage and then product. When the
 * partner is an org, most of them read OrgStock available quantities instead. Both public
 * updateQuantity overloads add a signed change to one Stock row for a storage and product,
 * creating the row if none exists. Each applied change then saves one IndentBusinessControl log
 * entry.
 */
package com.garlalin.crm.stock;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.IndentBusinessControl;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrgStock;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockService {
	@Autowired
	BaseDao baseDao;

	/**
	 * Sums quantity over every storage the partner holds the product in. For example, rows of 5.0
	 * and 3.0 give 8.0, and no rows give 0.0.
	 */
	public Double getQuantityByPartner(String partnerId,String productId){
		Partner partner = baseDao.get(Partner.class, partnerId);
		// For org partners this overload reports 0.0 without reading OrgStock, unlike the map
		// overload below.
		if(partner.isOrg()){
			return 0.0;
		}
		List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? and productId = ?", new Object[]{partnerId,productId}, Stock.class);
		Double result = 0.0;
		for(Stock stock : list){
			result += stock.getQuantity();
		}
		return result;
	}
	
	// 按产品汇总经销商库存
	public Map<String,Double> getQuantityByPartner(String partnerId){
		// A null id gives an empty map without touching the DAO. Otherwise the partner's org flag
		// picks OrgStock or Stock as the source.
		if(partnerId == null){
			return new LinkedHashMap<String,Double>();
		}
		Partner partner = baseDao.get(Partner.class, partnerId);
		if(partner.isOrg()){
			return getQuantityByOrg(partnerId);
		}else{
			return getQuantityOnStock(partnerId);
		}
	}
	
	/**
	 * Totals per product across storages, and the LinkedHashMap keeps products in first-seen
	 * order. For example, rows (A,2), (B,1), (A,4) give {A=6, B=1}.
	 */
	private Map<String,Double> getQuantityOnStock(String partnerId){
		List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? ", new Object[]{partnerId}, Stock.class);
		Map<String,Double> map = new LinkedHashMap<String, Double>();
		for(Stock stock : list){
			// A product not yet in the map starts from 0.0.
			Double quantity = map.get(stock.getProductId())==null? 0.0 : map.get(stock.getProductId());
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}
	
	/**
	 * Same fold as getQuantityOnStock, but over OrgStock rows matched by orgId and using available
	 * quantity.
	 */
	private Map<String,Double> getQuantityByOrg(String partnerId){
		List<OrgStock> list = baseDao.findEntity(" from OrgStock where orgId = ? ", new Object[]{partnerId}, OrgStock.class);
		Map<String,Double> map = new LinkedHashMap<String, Double>();
		for(OrgStock stock : list){
			Double quantity = map.get(stock.getProductId())==null? 0.0 : map.get(stock.getProductId());
			quantity += stock.getAvailableQty();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}

	// 查询经销商所有库存
	public Map<String,Map<String,Double>> getStorageQuantityByPartner(String partnerId){
		// A null id gives an empty map.
		if(partnerId == null){
			return new LinkedHashMap<String,Map<String,Double>>();
		}
		Partner partner = baseDao.get(Partner.class, partnerId);
		// A partner that is not found falls through to the Stock query rather than failing.
		if(partner != null && partner.isOrg()){
			return getStorageQuantityByOrg(partnerId);
		}else{
			List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? ", new Object[]{partnerId}, Stock.class);
			Map<String,Map<String,Double>> map = new LinkedHashMap<String,Map<String,Double>>();
			for(Stock stock : list){
				Map<String, Double> pMap = map.get(stock.getStorageId());
				if(pMap == null){
					pMap = new LinkedHashMap<String, Double>();
					map.put(stock.getStorageId(), pMap);
				}
				// The map is put, not summed, so if two rows share a storage and product, the
				// later row's quantity wins.
				pMap.put(stock.getProductId(), stock.getQuantity());
			}
			return map;
		}
	}
	
	// 查询组织下库存
	private Map<String,Map<String,Double>> getStorageQuantityByOrg(String partnerId){
		// The subinventory name serves as the storage key for org stock.
		List<OrgStock> list = baseDao.findEntity(" from OrgStock where orgId = ? ", new Object[]{partnerId}, OrgStock.class);
		Map<String,Map<String,Double>> map = new LinkedHashMap<String,Map<String,Double>>();
		for(OrgStock stock : list){
			Map<String, Double> pMap = map.get(stock.getSubinvName());
			if(pMap == null){
				pMap = new LinkedHashMap<String, Double>();
				map.put(stock.getSubinvName(), pMap);
			}
			pMap.put(stock.getProductId(), stock.getAvailableQty());
		}
		return map;
	}
	
	/**
	 * Per-product totals within one storage. HashMap gives no ordering, and a null id gives an
	 * empty map.
	 */
	public Map<String,Double> getQuantityByStorage(String storageId){
		if(storageId == null){
			return new HashMap<String,Double>();
		}
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? ", new Object[]{storageId}, Stock.class);
		Map<String,Double> map = new HashMap<String, Double>();
		for(Stock stock : list){
			double quantity = map.get(stock.getProductId())==null ? 0.0 : map.get(stock.getProductId()) ;
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}
	
	/**
	 * Returns the first Stock row matching all three ids, as chosen by findFirstEntity.
	 */
	public Stock getStockY(String partnerId, String productId, String storageId) {
		return baseDao.findFirstEntity(" from Stock t where t.partnerId = ? and t.productId = ? and t.storageId = ? ", new Object[]{partnerId,productId,storageId}, Stock.class) ;
	}

	/**
	 * 更新库存数量并生成对应的库存变动日志
	 * @param emp
	 * 			操作人--员工
	 * @param parnterId
	 * 			经销商（未使用）
	 * @param storageId
	 * 			仓库
	 * @param receiptsId
	 * 			单据id
	 * @param businessType
	 * 			操作类型
	 * @param list
	 * 			更新库存的对象
	 */
	public void updateQuantity(Employee emp,String parnterId,String storageId,String receiptsId,String businessType,List<UpdateStockItem> list) {
		// Returns silently, changing nothing, when emp, storageId or list is null.
		if(emp==null || storageId==null || list == null){
			return;
		}
		// For each item, the stock owner and the log's partner both come from emp's current
		// partner. Stock is updated before the log row is written.
		Iterator<UpdateStockItem> it = list.iterator();
		while(it.hasNext()){
			UpdateStockItem item =it.next();
			// Null or zero quantities are skipped, so they produce neither a stock change nor a
			// log row.
			if(item.getQuantity() == null || item.getQuantity() == 0){
				continue;
			}
			// 增加总数量
				updateQuantity(emp.getCurrentPartner().getId(),storageId,item.getProductId(), item.getQuantity());
			// 增加分配日志
				addStockRecord(emp.getId(),emp.getCurrentPartner().getId(),receiptsId,businessType,item);
		}

	}
	
	/**
	 * 插入一条库存变动记录
	 * @param userId
	 * @param partnerId
	 * @param receiptsId
	 * @param businessType
	 * @param item
	 */
	private void addStockRecord(String userId,String partnerId,String receiptsId,String businessType,UpdateStockItem item){
			// Logs one item. organizationId and applyerId both take the item's applyer, the unit
			// comes from Cache by product, and the date is now.
			IndentBusinessControl ibc = new IndentBusinessControl();
			ibc.setBusinessDate(new Date());
			ibc.setBusinessQuantity(item.getQuantity());
			ibc.setOrganizationId(item.getApplyerId());   //申请商
			ibc.setBusinessType(businessType);  
			ibc.setProductId(item.getProductId());
			ibc.setReceiptsId(receiptsId);				  //receiptsId   业务单ID
			ibc.setReceiptsRowId(item.getReceiptsRowid());
			ibc.setSupplierId(item.getSupplierId());
			ibc.setApplyerId(item.getApplyerId());
			ibc.setBusinessPerson(userId);
			ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));   
			ibc.setProductBatchId(item.getProductBatchId());
			baseDao.save(ibc);
	}
	
	
	
	/**
	 * 更新库存总数量
	 * @param partnerId 该批产品的所有者
	 * @param storageId 仓库ID
	 * @param productId 产品Id
	 * @param quantity  库存改变量
	 */
	private void updateQuantity(String partnerId,String storageId,String productId, double quantity) {
		// With no product nothing is written.
		if(productId == null){
			return;
		}
		// The row is found by storage and product only. partnerId is stored only when a new row is
		// created.
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? and productId = ? ", new Object[]{storageId,productId}, Stock.class);
		if(list == null || list.size()<=0){
			Stock stock = new Stock();
			stock.setStorageId(storageId);
			stock.setProductId(productId);
			stock.setQuantity(quantity);
			stock.setPartnerId(partnerId);
			baseDao.save(stock);
		}else{
			// Only the first match is changed. For example, a stored 10.0 with quantity -3.0
			// becomes 7.0, and nothing stops the result from going below zero.
			Stock stock = list.get(0);
			stock.setQuantity(stock.getQuantity() + quantity);
			baseDao.update(stock);
		}
	}

	/**
	 * Applies one adjustment, with the shop as stock owner. It returns when the shop or storage is
	 * empty or the adjust quantity is null. Unlike the item path, a zero quantity is still applied
	 * and logged.
	 */
	public void updateQuantity(String userId, String receiptsId,
			String businessType, AdjustStockDetails adjustStockDetails) {
		if(StringUtils.isEmpty(adjustStockDetails.getShopId())
				|| StringUtils.isEmpty(adjustStockDetails.getStorageId()))
			return;
		if(adjustStockDetails.getAdjustQuantity()==null) return;
		// A null productId makes both this call and addStockRecord return, so nothing is written.
		updateQuantity(adjustStockDetails.getShopId(),
				adjustStockDetails.getStorageId(),adjustStockDetails.getProductId(),
				adjustStockDetails.getAdjustQuantity());
		addStockRecord(userId, adjustStockDetails.getShopId(), receiptsId, businessType, adjustStockDetails);
		
	}

	/**
	 * Logs one adjustment. Organization and applyer are the shop, supplierId is the partnerId
	 * passed in, and the row id is the detail's own id.
	 */
	private void addStockRecord(String userId, String partnerId,
			String receiptsId, String businessType, AdjustStockDetails item) {
		if(item.getProductId()==null) return;
		IndentBusinessControl ibc = new IndentBusinessControl();
		ibc.setBusinessDate(new Date());
		ibc.setBusinessQuantity(item.getAdjustQuantity());
		ibc.setOrganizationId(item.getShopId());
		ibc.setBusinessType(businessType);
		ibc.setProductId(item.getProductId());
		ibc.setReceiptsId(receiptsId);
		ibc.setReceiptsRowId(item.getId());
		ibc.setSupplierId(partnerId);
		ibc.setApplyerId(item.getShopId());
		ibc.setBusinessPerson(userId);
		ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));
		ibc.setProductBatchId(item.getProductBatch());
		baseDao.save(ibc);
	}

}
