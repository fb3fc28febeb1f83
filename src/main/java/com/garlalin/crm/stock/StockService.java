/*
 * Reports product stock quantities for a partner, a storage or a storage/product pair, and records
 * stock movements. For partners whose isOrg() is true, quantities come from the EAS service
 * through queryAvailabilityInventory. That call matches the partner's valid Storage rows against
 * the partner's EAS organisation id. For other partners, quantities are summed from the local
 * Stock table. Writes go through the private updateQuantity, which adds a signed amount to the
 * Stock row for a storage and product. Each write is then followed by an IndentBusinessControl
 * record, saved by the matching addStockRecord overload.
 */
package com.garlalin.crm.stock;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.IndentBusinessControl;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrgStock;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockService {
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	SystemOrgService systemOrgService;
	
	/**
	 * Org partners always get 0.0 here. For other partners, every Stock row for the product is
	 * summed with no storage validity filter, so a product held in two storages with 3 and 2 gives
	 * 5.0.
	 */
	public Double getQuantityByPartner(String partnerId, String productId) {
		Partner partner = baseDao.get(Partner.class, partnerId);
		if(partner.isOrg()) {
			return 0.0;
		} else {
			List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? and productId = ?", 
					new Object[] {partnerId, productId}, Stock.class);
			Double result = 0.0;
			for(Stock stock : list) {
				result += stock.getQuantity();
			}
			return result;
		}
	}
	
	/**
	 * Passes a null storagePlace, so stock in all storage places is counted. The result is keyed
	 * by product id.
	 */
	public Map<String, Double> getQuantityByPartner(String partnerId) {
		return getQuantityByPartner_new(partnerId,null);
	}
	/**
	 * A null partnerId returns an empty map without touching the database. Otherwise the result is
	 * keyed by product id, and the partner type picks the source: remote EAS inventory for orgs,
	 * local Stock rows for others.
	 */
	public Map<String, Double> getQuantityByPartner_new(String partnerId, String storagePlace) {
		if(partnerId == null)
			return new LinkedHashMap<String, Double>();
		Partner partner = baseDao.get(Partner.class, partnerId);
		if(partner.isOrg()) {
			return getQuantityByOrg(partnerId,storagePlace);
		} else {
			return getQuantityOnStock(partnerId,storagePlace);
		}
	}
	
	
	/**
	 * 根据partner查询数量
	 * @param partnerId
	 * @param storagePlace 仓库位置
	 * @return
	 */
	private Map<String, Double> getQuantityOnStock(String partnerId,
			String storagePlace) {
		// The join with Storage keeps only storages whose invalidDate is still in the future or
		// unset. The loop then adds together rows of the same product, keeping first-seen order.
		// For example, rows P1=3, P2=1 and P1=2 give {P1=5, P2=1}.
		StringBuffer hql=new StringBuffer();
		ArrayList<Object> args = new ArrayList<Object>();
		hql.append(" select s from Stock s , Storage t where s.partnerId = ? and s.storageId = t.id and (t.invalidDate > sysdate or t.invalidDate is null) ");
		args.add(partnerId);
		if(StringUtils.isNotEmpty(storagePlace)){
			hql.append(" and storagePlace = ? ");
			args.add(storagePlace);
		}
		List<Stock> list = baseDao.findEntity(
				hql.toString(), args.toArray(), Stock.class);
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for (Stock stock : list) {
			Double quantity = map.get(stock.getProductId()) == null ? 0d
					: map.get(stock.getProductId());
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}
	/**
	 * 根据组织查询产品数量
	 * @param partnerId
	 * @param storagePlace 仓库位置
	 * @return
	 */
	private Map<String, Double> getQuantityByOrg(String partnerId,String storagePlace) {
		// EAS rows carry product numbers, so each one is turned into a product id through
		// Cache.getProductByNo. Rows whose number is not in the cache are dropped. A QUANTITY that
		// Beans.isEmpty treats as empty is stored as 0. If two rows resolve to the same product,
		// the later row overwrites the earlier one.
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		
		List<Map<String, Object>> rtn = queryAvailabilityInventory(partnerId,storagePlace);
		
		if(Beans.isNotEmpty(rtn)){
			for(Map<String, Object> stock : rtn){
				Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
				if(Beans.isNotEmpty(p))
					map.put(p.getId(), Beans.isEmpty(stock.get("QUANTITY")) ? 0d : Double.valueOf(stock.get("QUANTITY").toString()));
			}
			return map;
		}
		return map;
	}
	
	/**
	 * 根据partner查询数量
	 * @param partnerId
	 * @param storagePlace 仓库位置
	 * @return
	 */
	public Map<String, Double> getNewQuantityByOrg(String partnerId,
			String storagePlace) {
		// Unlike getQuantityByPartner_new, this returns maps keyed by product number rather than
		// product id. In the org branch, the PRODUCTNO value from EAS is used as the key
		// unchanged.
		if(partnerId==null)
			return new LinkedHashMap<String, Double>();
		Partner partner = baseDao.get(Partner.class, partnerId);
		if(partner.isOrg()){
			List<Map<String, Object>> rtn = queryAvailabilityInventory(partnerId,storagePlace);
			
			Map<String, Double> map = new LinkedHashMap<String, Double>();
			if(Beans.isNotEmpty(rtn)){
				for(Map<String, Object> stock : rtn){
					map.put(stock.get("PRODUCTNO").toString(), Double.valueOf(stock.get("QUANTITY").toString()));
				}
				return map;
			}
			return map;
		}else{
			// keyed by product number too, as its callers read it
			Map<String, Double> map = new LinkedHashMap<String, Double>();
			for (Map.Entry<String, Double> stock : getQuantityOnStock(partnerId, storagePlace).entrySet()) {
				// A product id that is not in the cache is kept as the key itself, so the entry is
				// not lost.
				Product product = Cache.getProduct(stock.getKey());
				map.put(product == null ? stock.getKey() : product.getNo(), stock.getValue());
			}
			return map;
		}
	}
	
	/**
	 * 库存查询
	 * @param partnerId
	 * @param storagePlace
	 * @return
	 */
	private List<Map<String,Object>> queryAvailabilityInventory(String partnerId,String storagePlace){
		// The partner's Storage rows that are still valid, optionally narrowed to one storage
		// place, supply the warehouse codes sent to EAS. If none are found, AppException "0010" is
		// thrown instead of sending a request.
		Map<String,Object> param=new HashMap<String,Object>();
		List<Object> storageArgs = new ArrayList<Object>();
		String storageSql = " from Storage where  supplierId = ? and (invalidDate > sysdate or invalidDate is null) ";
		storageArgs.add(partnerId);
		if(StringUtils.isNotEmpty(storagePlace)) {
			storageSql += " and storagePlace = ? ";
			storageArgs.add(storagePlace);
		}
		
		List<Storage> storages = baseDao.findEntity(storageSql, storageArgs.toArray(), Storage.class);
		String easId = systemOrgService.getEasOrgIdByCrmOrgId(partnerId);
		StringBuilder storageCode = new StringBuilder();
		for(Storage s : storages){
			// Each code is quoted and followed by a comma. Codes A and B therefore give
			// "'A','B',", and the trailing comma is removed just below, leaving "'A','B'".
			storageCode.append("'").append(s.getStorageCode()).append("',");
		}
		if(StringUtils.isEmpty(storageCode.toString())){
			throw new AppException("0010", "查询不到有效的仓库");
		}
		storageCode.deleteCharAt(storageCode.length() - 1);
		String stockWhereSql = new StringBuilder(" where storageorgunitnum=").append("'").append(easId).append("'")
								.append(" and warehousenum in ("+storageCode.toString()+")")
								.append(" group by fnumber ").toString();
		param.put("where", stockWhereSql);
		// Keeps the text after the last '.' of fnumber, so "x.y.P01" becomes "P01". A value with
		// no '.' is kept whole, because instr then returns 0 and substr starts at 1.
		param.put("sql", " substr(fnumber, instr(fnumber, '.', -1) + 1) productNo, sum(availabilityQty) quantity ");
		// Only the first page, of up to 1000 rows, is requested.
		param.put("currentPage", 1);
		param.put("pageSize", 1000);
		// The endpoint is the configured "eas_stock" value with "queryAvailabilityInventory"
		// appended to it.
		List<Map<String, Object>> rtn = (List)EasRequestHelper.getInstance().sendRequest(new StringBuilder(String.valueOf(ConfigFactory.get().get("eas_stock"))).append("queryAvailabilityInventory").toString(), param);
		return rtn;
	}
	
	/**
	 * 根据partner查询数量
	 * @param partnerId
	 * @return
	 */
	public Map<String, Map<String, Double>> getStorageQuantityByPartner(String partnerId) {
		// The result maps a storage key to a map from product id to quantity. A partner that is
		// not found takes the non-org branch.
		if(partnerId == null)
			return new LinkedHashMap<String, Map<String, Double>>(); 
			
		Partner partner = baseDao.get(Partner.class, partnerId);
		if(partner != null && partner.isOrg()) {
			return getStorageQuantityByOrg(partnerId);
		} else {
			List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? ", 
					new Object[] {partnerId}, Stock.class);
			Map<String, Map<String, Double>> map = new LinkedHashMap<String, Map<String, Double>>();
			for(Stock stock : list) {
				Map<String, Double> pMap = map.get(stock.getStorageId());
				if(pMap == null) {
					pMap = new LinkedHashMap<String, Double>();
					map.put(stock.getStorageId(), pMap);
				}
				// A second row for the same storage and product replaces the first rather than
				// being added to it, unlike getQuantityByStorage, which sums such rows.
				pMap.put(stock.getProductId(), stock.getQuantity());
			}
			return map;
		}
	}

	/**
	 * Storages are keyed by subinventory name, and quantities are the available quantity from
	 * OrgStock.
	 */
	private Map<String, Map<String, Double>> getStorageQuantityByOrg(
			String partnerId) {
		List<OrgStock> list = baseDao.findEntity(" from OrgStock where orgId = ? ", 
				new Object[] {partnerId}, OrgStock.class);
		Map<String, Map<String, Double>> map = new LinkedHashMap<String, Map<String, Double>>();
		for(OrgStock stock : list) {
			Map<String, Double> pMap = map.get(stock.getSubinvName());
			if(pMap == null) {
				pMap = new LinkedHashMap<String, Double>();
				map.put(stock.getSubinvName(), pMap);
			}
			pMap.put(stock.getProductId(), stock.getAvailableQty());
		}
		return map;
	}
	
	/**
	 * 根据storage查询
	 * @param storageId
	 * @return
	 */
	public Map<String, Double> getQuantityByStorage(String storageId) {
		// Repeated product rows within the storage are summed, for example 4 and 6 give 10.
		if(storageId == null) {
			return new HashMap<String, Double>();
		}
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? ", 
				new Object[] {storageId}, Stock.class);
		Map<String, Double> map = new HashMap<String, Double>();
		for(Stock stock : list) {
			double quantity = map.get(stock.getProductId()) == null ? 0 : map.get(stock.getProductId());
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}

	public Stock getStockY(String partnerId, String productId, String storageId) {
		return baseDao.findFirstEntity(
				" from Stock t where t.partnerId = ? and t.productId = ? and t.storageId = ? ",
				new Object[]{partnerId, productId, storageId},
				Stock.class);
	}
	
	public void updateQuantity(Employee emp, String parnterId, 
			String storageId, String receiptsId, String businessType, List<UpdateStockItem> list) {
		// Stock is booked against the employee's current partner. Items with a null or zero
		// quantity are skipped, so they neither change stock nor create a record.
		if(emp == null || storageId == null || list == null) {
			return;
		}
		for(UpdateStockItem item : list) {
			if(item.getQuantity() == null || item.getQuantity().doubleValue() == 0d)
				continue;
			updateQuantity(emp.getCurrentPartner().getId(), storageId, item.getProductId(), item.getQuantity().doubleValue());
			addStockRecord(emp.getId(), emp.getCurrentPartner().getId(), receiptsId, businessType, item);
		}
	}

	private void addStockRecord(String userId, String partnerId, String receiptsId, String businessType, 
			UpdateStockItem item) {
		IndentBusinessControl ibc = new IndentBusinessControl();
		ibc.setBusinessDate(new Date());
		ibc.setBusinessQuantity(item.getQuantity());
		ibc.setOrganizationId(item.getApplyerId());
		ibc.setBusinessType(businessType);
		ibc.setProductId(item.getProductId());
		ibc.setReceiptsId(receiptsId);
		ibc.setReceiptsRowId(item.getReceiptsRowid());
		ibc.setSupplierId(item.getSupplierId());
		ibc.setApplyerId(item.getApplyerId());
		ibc.setBusinessPerson(userId);
		ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));
		ibc.setProductBatchId(item.getProductBatchId());
		baseDao.save(ibc);
	}
	
	/**
	 * The row is found by storage and product only, and only the first match is changed. The
	 * quantity is signed and added, so an existing 10 with -3 becomes 7. When no row exists, a new
	 * row starts at the given quantity, and a negative amount creates a negative stock.
	 */
	private void updateQuantity(String partnerId, String storageId, String productId, double quantity) {
		if(productId == null) {
			return;
		}
		
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? and productId = ? ", 
				new Object[] {storageId, productId}, Stock.class);
		if(list != null && list.size() > 0) {
			Stock stock = list.get(0);
			stock.setQuantity(stock.getQuantity() + quantity);
			baseDao.update(stock);
		} else {
			Stock stock = new Stock();
			stock.setStorageId(storageId);
			stock.setProductId(productId);
			stock.setQuantity(quantity);
			stock.setPartnerId(partnerId);
			baseDao.save(stock);
		}
	}

	public void updateQuantity(String userId, String receiptsId,
			String businessType, AdjustStockDetails adjustStockDetails) {
		
     // The shop serves as the stock's partner. An empty shop or storage, or a null adjust
     // quantity, changes nothing and records nothing.
     if(StringUtils.isEmpty(adjustStockDetails.getShopId()) || StringUtils.isEmpty(adjustStockDetails.getStorageId())){
        	return;
        }         	
		
     	
		if(adjustStockDetails.getAdjustQuantity() != null ) {
			updateQuantity(adjustStockDetails.getShopId(), adjustStockDetails.getStorageId(), adjustStockDetails.getProductId(), adjustStockDetails.getAdjustQuantity().doubleValue());
			addStockRecord(userId, adjustStockDetails.getShopId(), receiptsId, businessType, adjustStockDetails);
		}
	}

	private void addStockRecord(String userId, String partnerId,
			String receiptsId, String businessType, AdjustStockDetails item) {
		
		
		// The private updateQuantity returns early on a null product as well, so a null product
		// skips both the stock change and this record.
		if(item.getProductId() ==null){
			return;
		}
		IndentBusinessControl ibc = new IndentBusinessControl();
		ibc.setBusinessDate(new Date());
		ibc.setBusinessQuantity(item.getAdjustQuantity());
		ibc.setOrganizationId(item.getShopId());
		
		ibc.setBusinessType(businessType);
		ibc.setProductId(item.getProductId());
		ibc.setReceiptsId(receiptsId);
		ibc.setReceiptsRowId(item.getId());
		// The shop is written as supplier, organisation and applyer, and the details' own id
		// serves as the receipt row id.
		ibc.setSupplierId(partnerId);
		ibc.setApplyerId(item.getShopId());
		ibc.setBusinessPerson(userId);
		ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));
		ibc.setProductBatchId(item.getProductBatch());
		baseDao.save(ibc);
	
	}

}
