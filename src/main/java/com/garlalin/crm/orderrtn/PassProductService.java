/*
 * Finds order items whose give date plus a configured day offset has passed, and records them as
 * expired products. chenckProduct only reports such products, keyed by random strings, and leaves
 * the last result in a shared static map. saveAndremoved takes expired items out of an order
 * application and hands them to savePassProduct. savePassProduct turns them into PassProduct
 * entities and saves them through BaseDao in one call.
 */
package com.garlalin.crm.orderrtn;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PassProduct;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 过期产品Service
 * 
 */
@Service("passProductService")
public class PassProductService{

	@Autowired
	BaseDao baseDao;
	/**
	 * Holds the result of the most recent chenckProduct call, replaced as a whole on each call.
	 */
	static Map<String, OrderProduct> PassProduct = new HashMap<String, OrderProduct>();;
	/**
     * 过期产品检查
     * 
     * @param products
     *            待检查的产品
     * @return 过期产品, 以随机键存放
     */
	@SuppressWarnings("deprecation")
    public Map<String, OrderProduct> chenckProduct(List<OrderProduct> products) {
		
	   // The first entry of the "expiredProduct" parameter list gives the extra days allowed after
	   // the give date. With no entry, a product expires once its give date itself is in the past.
	   List<ParameterItem> dispositionList = Cache.getParameterList("expiredProduct");
		Set<OrderProduct> overtime = new HashSet<OrderProduct>();
		Map<String, OrderProduct> ProductMap = new HashMap<String, OrderProduct>();
		for (OrderProduct item : products) {
			if (Beans.isEmpty(item.getGiveDate()) || item.getGiveDate()==null || item.getGiveDate()=="") {
				continue;
			}
			Date date1 = DateUtils.formDate(item.getGiveDate(), "yyyy-MM-dd");
			if (dispositionList.size() > 0) {
				int dayNum = Integer.parseInt(dispositionList.get(0).getVal());
				// Milliseconds are cut to whole days since the epoch, then 1 + dayNum days are
				// added. For example, epoch day 100 with an offset of 30 gives the start of epoch
				// day 131 in UTC.
				long	nDay = (date1.getTime() / (1000 * 60 * 60 * 24) + 1 +dayNum)
							* (1000 * 60 * 60 * 24);
				date1.setTime(nDay);
			}
			    Date date2 = new Date();
			    if(date1.before(date2)){ 
			           // The key is the first 15 hex characters of a dashless UUID, so the same
			           // product passed twice gets two entries.
			           String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
			           ProductMap.put(uuid, item); 
			     } 
		
		}
		// The shared static map is emptied and then refilled with the entries of the returned map,
		// so later changes to the result do not change the static map.
		synchronized (PassProductService.class) {
			PassProduct.clear();
			PassProduct.putAll(ProductMap);
		}
		return ProductMap;
	}

	/**
	 * Marks every item with the application's id, then removes expired items from the
	 * application's own item collection and saves them as PassProduct rows. Later code using
	 * orderApply sees only the items that have not expired.
	 */
	@SuppressWarnings("deprecation")
	public void saveAndremoved(OrderApply orderApply) {
		   List<ParameterItem> dispositionList = Cache.getParameterList("expiredProduct");
		    Iterator<OrderApplyItem> iter = orderApply.getOrderApplyItems().iterator();  
		    List<OrderApplyItem> forMoveItem = new ArrayList<OrderApplyItem>();
		    String orderApplyId = orderApply.getId();
		    while (iter.hasNext()) {  
		    		OrderApplyItem item = iter.next();
		    		// The id is set before the give-date check, so items without a date still get
		    		// it. The single-argument savePassProduct reads it back from each item.
		    		item.setOrderApplyId(orderApplyId);
		    		if (Beans.isEmpty(item.getGiveDate())) {
		    			continue;
		    		}
		    		SimpleDateFormat   formatter = new SimpleDateFormat   ("yyyy-MM-dd");
		    		String dateString = formatter.format(item.getGiveDate());
		    		if (dateString==null || dateString=="") {
						continue;
					}
		    	     Date date1 = new Date(item.getGiveDate().getTime()); 
		    		    if (dispositionList.size() > 0) {
							int dayNum = Integer.parseInt(dispositionList.get(0).getVal());
							// As in chenckProduct, one extra day is added, so both paths flag
							// an item on the same day for the same offset.
							long nDay = (date1.getTime() / (1000 * 60 * 60 * 24) + 1 + dayNum) * (1000 * 60 * 60 * 24);
									date1.setTime(nDay);
					    	}
		    		    Date date2 = new Date();   // 获取当前时间   
		    		    if(date1.before(date2)){//date1小于date2,说明过期了  
		    		        //小于       
		    		    	forMoveItem.add(item);
		    		    	// Removal goes through the iterator, so the collection can be changed
		    		    	// during the loop.
		    		    	iter.remove();
		    		     } 
		      
		    }  
		    savePassProduct(forMoveItem);  
	}
		   
	/**
	 * Builds one PassProduct per item and saves the whole list. Nothing is saved when
	 * Beans.isNotEmpty rejects the list. The application id comes from each item.
	 */
	public void savePassProduct(List<OrderApplyItem> forMoveItem) {
		if (Beans.isNotEmpty(forMoveItem)) {
			List<PassProduct> forSave = new ArrayList<PassProduct>();
			for (OrderApplyItem item : forMoveItem) {
				
				PassProduct product = new PassProduct(); 
				product.setOrderApplyId(item.getOrderApplyId());
				product.setProductId(item.getProductId());product.setNo(item.getNo());
				Product p = Cache.getProduct(item.getProductId());
				// The name is taken from the cached product for productId, not from the item.
				product.setName(p.getName());product.setSpec(item.getSpec());
				product.setUnitCode(item.getUnitName());product.setMinUnit(item.getMinUnit());
				product.setPrice(item.getPrice());product.setQuantity(item.getQuantity());
				product.setMoney(item.getMoney());product.setBatchNum(item.getBatchNum());
				// The give date is stored as a formatted string. The batch number fills both
				// batchNum and batchNo.
				product.setGiveDate(DateUtils.formartDate2(item.getGiveDate(), "yyyy-MM-dd"));product.setType(item.getType());
				product.setBatchNo(item.getBatchNum());
				forSave.add(product);
			}
			baseDao.save(forSave);
		}
	}
	  
	/**
	 * Same mapping as the single-argument version, except the application id comes from the given
	 * orderApply. Items therefore need no id set beforehand.
	 */
	public void savePassProduct(List<OrderApplyItem> forMoveItem, OrderApply orderApply) {
		if (Beans.isNotEmpty(forMoveItem)) {
			List<PassProduct> forSave = new ArrayList<PassProduct>();
			for (OrderApplyItem item : forMoveItem) {
					
				PassProduct product = new PassProduct(); 
				product.setOrderApplyId(orderApply.getId());
				product.setProductId(item.getProductId());product.setNo(item.getNo());
				Product p = Cache.getProduct(item.getProductId());
				product.setName(p.getName());product.setSpec(item.getSpec());
				product.setUnitCode(item.getUnitName());product.setMinUnit(item.getMinUnit());
				product.setPrice(item.getPrice());product.setQuantity(item.getQuantity());
				product.setMoney(item.getMoney());product.setBatchNum(item.getBatchNum());
				product.setGiveDate(DateUtils.formartDate2(item.getGiveDate(), "yyyy-MM-dd"));product.setType(item.getType());
				product.setBatchNo(item.getBatchNum());
				forSave.add(product);
			}
			baseDao.save(forSave);
		}
	}

}
