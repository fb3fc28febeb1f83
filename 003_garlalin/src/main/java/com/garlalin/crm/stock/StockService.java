/*
 * Reads and changes product stock quantities. Partners flagged as organisations are answered from
 * an external inventory request or from OrgStock rows, and other partners from local Stock rows
 * kept per storage. Every write goes through the private updateQuantity, which adds a signed delta
 * to the first Stock row for a storage and product, or creates that row. Each public update call
 * then saves one IndentBusinessControl row per changed item through addStockRecord, so every
 * quantity change has a matching business record.
 */
package com.garlalin.crm.stock;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.IndentBusinessControl;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrgStock;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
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
	@Autowired
	SystemOrgService systemOrgService;


	public Double getQuantityByPartner(String partnerId, String productId){
		Partner partner = baseDao.get(Partner.class,partnerId);
		// Organisation partners always get 0 here. For other partners the Stock rows of every
		// storage are summed, with no storage validity filter; for example rows of 5 and 3 for the
		// product give 8.0.
		if(partner.isOrg())return 0d;
		List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? and productId = ?", new Object[]{partnerId, productId}, Stock.class);
		Double result = 0d;
		for(Stock stock : list) {
			result += stock.getQuantity();
		}
		return result;
	}
	public Map<String, Double> getQuantityByPartner(String partnerId){
		if(partnerId == null) return new LinkedHashMap<String, Double>();
		Partner partner = baseDao.get(Partner.class,partnerId);
		// Organisations are answered from the external inventory service, and everyone else from
		// local Stock rows.
		if (partner.isOrg()) {
			return getQuantityByOrg(partnerId);
		}else {
			return getQuantityOnStock(partnerId);
		}
	}

	private Map<String, Double> getQuantityOnStock(String partnerId) {
		// Only storages whose invalidDate is empty or later than the database's sysdate count
		// toward the totals.
		List<Stock> list = baseDao.findEntity(" select s from Stock s , Storage t where s.partnerId = ? and s.storageId = t.id and (t.invalidDate > sysdate or t.invalidDate is null) ", new Object[]{partnerId}, Stock.class);
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for(Stock stock : list){
			// Rows of the same product in different storages are added together; for example 4 in
			// one valid storage and 6 in another give 10. The LinkedHashMap keeps products in the
			// order they are first seen.
			Double quantity = map.get(stock.getProductId()) == null?0d:map.get(stock.getProductId());
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}
	private Map<String, Double> getQuantityByOrg(String partnerId) {
		Map<String ,String> param = new HashMap<String, String>();
		// The request names the organisation from the configured "prefix" value, not from
		// partnerId.
		param.put("organization", ConfigFactory.get().get("prefix"));
		Map<String, Double> map = new HashMap<String, Double>();
		List<Map<String, Object>> rtn = (List<Map<String, Object>>)EasRequestHelper.getInstance().sendNormalRequest(StringUtils.getEasStock() + "inventoryApi/queryInventoryuantity", param);
		// An empty reply gives an empty map. Entries whose productId is not found in Cache are
		// dropped, a blank quantity becomes 0, and a repeated product keeps the last value
		// returned.
		if(Beans.isNotEmpty(rtn)) {
			for(Map<String, Object> stock : rtn){
				Product p = Cache.getProduct(stock.get("productId").toString());
				if (Beans.isNotEmpty(p)) {
					map.put(p.getId(), Beans.isEmpty(stock.get("quantity")) ? 0d : Double.valueOf(stock.get("quantity").toString()));
				}
			}
			return map;
		}else {
			return map;
		}
	}
	/**
	 *
	 * Description : 获取某门店下，不同仓库对应的产品库存情况
	 */
	public Map<String ,Map<String, Double>> getStorageQuantityByPartner(String partnerId){
		if(partnerId == null) return new LinkedHashMap<String ,Map<String, Double>>();
		Partner partner = baseDao.get(Partner.class,partnerId);
		// A partner that is not found falls through to the local Stock lookup instead of the
		// organisation branch.
		if(partner != null && partner.isOrg()) {
			return getStorageQuantityByOrg(partnerId);
		}
		List<Stock> list = baseDao.findEntity(" from Stock where partnerId = ? ", new Object[]{partnerId}, Stock.class);
		Map<String ,Map<String,Double>> map = new LinkedHashMap<String ,Map<String,Double>>();
		for(Stock stock : list) {
			Map<String,Double> pMap = map.get(stock.getStorageId());
			if(pMap == null) {
				pMap = new LinkedHashMap<String, Double>();
				map.put(stock.getStorageId(), pMap);
			}
			// The result is keyed by storage id, then by product id. If two rows share a storage
			// and a product, the later row's quantity replaces the earlier one instead of being
			// added to it.
			pMap.put(stock.getProductId(), stock.getQuantity());
		}
		return map;
	}
	/**
	 *
	 * Description : 获取组织下，不同子库存对应的产品可用库存情况
	 */
	private Map<String, Map<String, Double>> getStorageQuantityByOrg(String partnerId) {
		// Organisations are grouped by subinventory name rather than by storage id, and they
		// report available quantity rather than on-hand quantity.
		List<OrgStock> list = baseDao.findEntity(" from OrgStock where orgId = ? ", new Object[]{partnerId}, OrgStock.class);
		Map<String ,Map<String,Double>> map = new LinkedHashMap<String ,Map<String,Double>>();
		for(OrgStock stock : list) {
			Map<String,Double> pMap = map.get(stock.getSubinvName());
			if(pMap == null) {
				pMap = new LinkedHashMap<String, Double>();
				map.put(stock.getSubinvName(), pMap);
			}
			pMap.put(stock.getProductId(), stock.getAvailableQty());
		}
		return map;
	}

	public Map<String, Double> getQuantityByStorage(String storageId){
		if(storageId == null) return new HashMap<String ,Double>();
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? ", new Object[]{storageId}, Stock.class);
		Map<String, Double> map = new HashMap<String, Double>();
		// Quantities for the same product are summed across every partner holding stock in this
		// storage. HashMap gives no ordering of products.
		for(Stock stock : list){
			double quantity = map.get(stock.getProductId()) == null?0d:map.get(stock.getProductId());
			quantity += stock.getQuantity();
			map.put(stock.getProductId(), quantity);
		}
		return map;
	}

	public Stock getStockY(String partnerId,String productId,String storageId){
		return baseDao.findFirstEntity(" from Stock t where t.partnerId = ? and t.productId = ? and t.storageId = ? ",
				new Object[]{partnerId,productId,storageId},Stock.class);
	}
	/**
	 * 更新产品的数量，并与申请单/出入库单相关联
	 * @param emp 变更操作人员
	 * @param parnterId 门店id
	 * @param storageId 仓库id
	 * @param receiptsId 关联的申请单id/出入库单id
	 * @param businessType 业务类型
	 * @param list 待更新的产品明细
	 */
	public void updateQuantity(Employee emp,String parnterId,String storageId,String receiptsId,String businessType, List<UpdateStockItem> list){
		// The stock owner written to new rows and records is the employee's current partner. Items
		// with a null or zero quantity are skipped and leave no record, while a negative quantity
		// lowers the stock.
		if(emp == null || storageId == null  || list == null) return ;
		Iterator<UpdateStockItem> it = list.iterator();
		while(it.hasNext()){
			UpdateStockItem item = it.next();
			if(item.getQuantity() != null && item.getQuantity() !=0) {
				// The stock is changed before the record is saved, once per item.
				this.updateQuantity(emp.getCurrentPartner().getId(), storageId, item.getProductId(), item.getQuantity());
				this.addStockRecord(emp.getId(), emp.getCurrentPartner().getId(), receiptsId, businessType, item);
			}
		}
	}
	/**
	 * 记录库存的调整记录
	 * @param userId 操作人员id
	 * @param partnerId 门店id
	 * @param receiptsId 关联id 申请单或出入库单id
	 * @param businessType 业务类型
	 * @param item 调整明细
	 */
	private void addStockRecord(String userId, String partnerId, String receiptsId, String businessType, UpdateStockItem item) {
		IndentBusinessControl ibc = new IndentBusinessControl();
		ibc.setBusinessDate(new Date());
		ibc.setBusinessQuantity(item.getQuantity());//调整数量
		// Both the organisation id and the applicant come from the item's applyer id.
		ibc.setOrganizationId(item.getApplyerId());//组织ID，由入口传入，一般为门店，无则为仓库。
		ibc.setBusinessType(businessType);
		ibc.setProductId(item.getProductId());
		ibc.setReceiptsId(receiptsId);
		ibc.setReceiptsRowId(item.getReceiptsRowid());//出入库单明细ID
		ibc.setSupplierId(item.getSupplierId());//产品工厂的id
		ibc.setApplyerId(item.getApplyerId());// 申请人，多为门店，但也可能为仓库。
		ibc.setBusinessPerson(userId);//操作人
		// The unit is taken from the cached product unit at the time of the change.
		ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));
		ibc.setProductBatchId(item.getProductBatchId());
		baseDao.save(ibc);
	}
	/**
	 * Rows are matched by storage and product only. If several match, only the first is adjusted;
	 * for example 10 plus a delta of -3 gives 7. With no match, a new row for the partner starts
	 * at the delta, such as 5.
	 */
	private void updateQuantity(String partnerId, String storageId, String productId, double quantity) {
		if(productId == null) return;
		List<Stock> list = baseDao.findEntity(" from Stock where storageId = ? and productId = ? ", new Object[]{storageId, productId}, Stock.class);
		if(list!=null && list.size() >0){
			Stock stock = list.get(0);
			stock.setQuantity(stock.getQuantity() +quantity);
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
	/**
	 * Both the shop and the storage ids must be non-empty. Unlike the list version, a zero
	 * adjustment is still applied and recorded; only a null adjustment is ignored.
	 */
	public void updateQuantity(String userId,String receiptsId,String businessType,AdjustStockDetails adjustStockDetails){
		if(StringUtils.isEmpty(adjustStockDetails.getShopId()) ||
				StringUtils.isEmpty(adjustStockDetails.getStorageId())) return ;
			if(adjustStockDetails.getAdjustQuantity() != null ) {
				this.updateQuantity(adjustStockDetails.getShopId(), adjustStockDetails.getStorageId(), adjustStockDetails.getProductId(), adjustStockDetails.getAdjustQuantity());
				this.addStockRecord(userId, adjustStockDetails.getShopId(), receiptsId, businessType, adjustStockDetails);
			}
	}

	/**
	 * A null productId saves nothing here, just as the stock update above skips it, so neither
	 * side is written.
	 */
	private void addStockRecord(String userId, String partnerId, String receiptsId, String businessType, AdjustStockDetails item) {
		if (item.getProductId()==null) return;
		IndentBusinessControl ibc = new IndentBusinessControl();
		ibc.setBusinessDate(new Date());
		ibc.setBusinessQuantity(item.getAdjustQuantity());//调整数量
		ibc.setOrganizationId(item.getShopId());//组织ID，由入口传入，一般为门店，无则为仓库。
		ibc.setBusinessType(businessType);
		ibc.setProductId(item.getProductId());
		ibc.setReceiptsId(receiptsId);
		ibc.setReceiptsRowId(item.getId());//调整明细ID
		// Here the supplier id receives the shop id passed in as partnerId.
		ibc.setSupplierId(partnerId);
		ibc.setApplyerId(item.getShopId());// 申请人，多为门店，但也可能为仓库。
		ibc.setBusinessPerson(userId);//操作人
		ibc.setBusinessUnit(Cache.getProductUnit(item.getProductId()));
		ibc.setProductBatchId(item.getProductBatch());
		baseDao.save(ibc);
	}
}
