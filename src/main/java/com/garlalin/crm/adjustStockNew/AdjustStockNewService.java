/*
 * Manages stock-adjustment sheets whose headers and lines are kept locally through BaseDao and are
 * also listed from, loaded from and posted to a remote inventory service through EasRequestHelper.
 * Remote calls always carry the configured "prefix" value as the organization, and returned maps
 * are copied into AdjustStock and AdjustStockDetails objects. Local save paths store the header
 * before its lines so each line can take the header id. Some paths then push every line's quantity
 * into StockService and set the header state to "1". Two spreadsheet import paths check each row
 * against lookup maps and collect per-row messages numbered from spreadsheet row 2.
 */
package com.garlalin.crm.adjustStockNew;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockCondition;
import com.garlalin.crm.adjuststock.AdjustStockRowCondition;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under the name "adjustStockNewService"; its four collaborators are
 * injected into fields.
 */
@Service("adjustStockNewService")
public class AdjustStockNewService {

	@Autowired
	BaseDao baseDao;
	
	@Autowired
	StockService stockService;
	
	@Autowired
	ProductService productService;
	@Autowired
	StorageService storageService;

	/**
	 * 删除盘库单
	 *
	 */
	public void del(String id) {
		// delete adjustItem
		Object[] args = new Object[] { id };
		// Lines are removed before the header so no detail row is left pointing at a deleted
		// header id; both statements reuse the same one-element argument array.
		String hql = "delete AdjustStockDetails where adjustStockId=?";
		baseDao.executeHQL(hql, args);
		// delete adjustOrder
		hql = "delete AdjustStock where id=?";
		baseDao.executeHQL(hql, args);

	}

	public void deleteRow(String id) {
		// Removes one detail row by primary key; update calls this for each id in the header's
		// delIds list.
		baseDao.deleteById(AdjustStockDetails.class, id);
	}

	public Page findAdjustStocks(AdjustStockCondition con) {
		Map<String, String> sendData = new HashMap<String, String>();
		// The page number is sent as fromRow and DEFAULT_ROWS as maxRows, and the Page below is
		// built from the same two values, so paging happens on the remote side.
		sendData.put("fromRow", con.getPageno().toString());
		sendData.put("maxRows", String.valueOf(Constant.DEFAULT_ROWS));
		sendData.put("organization", ConfigFactory.get().get("prefix"));
		// Type "2" is also the adjustType that saveAdjustStock sends in its header.
		sendData.put("adjustType", "2");
		// The code filter is added only when a number is given; otherwise the page covers every
		// sheet of the organization.
		if(StringUtils.isNotEmpty(con.getAdjustNumber())){
			sendData.put("inventoryCode", con.getAdjustNumber());
		}
		
		// The response nests the rows under returnObject.resultQuery and the total under
		// returnObject.count.
		Map<String, Object> result = EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock()+"inventoryApi/queryInventoryBase", sendData);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> returnObject = (Map<String, Object>)result.get("returnObject");
		List<Map<String, String>> list = (List<Map<String, String>>)returnObject.get("resultQuery"); 
		List<AdjustStock> checkVouchList = new ArrayList<AdjustStock>();
		for(Map<String, String> map : list){
			AdjustStock adjustStock = new AdjustStock();
			adjustStock.setRemark(map.get("comment"));
			// createDate is parsed only when present, so rows without it leave createDt unset.
			if(Beans.isNotEmpty(map.get("createDate"))){
				adjustStock.setCreateDt(DateUtils.autoFormatDate(map.get("createDate"),null));
			}
			// String.valueOf turns a missing id into the text "null" instead of null.
			adjustStock.setId(String.valueOf(map.get("id")));
			adjustStock.setAdjustNumber(map.get("inventoryCode"));
			checkVouchList.add(adjustStock);
		}
		
		// The total is read through toString and parsed, so a number or a numeric string both
		// work; it feeds Page as the full row count for the page links.
		int count = Integer.valueOf(returnObject.get("count").toString());
		Page page = new Page(checkVouchList, con.getPageno(), Constant.DEFAULT_ROWS, count);
		
		return page;

	}

	/**
	 * 请求明细
	 *
	 * @param condition
	 * @return
	 */
	public Page getPageAdjustStockDetailss(AdjustStockRowCondition condition) {
		// Placeholders and arguments are appended in pairs, so each optional filter keeps the "?"
		// order matching the args order.
		List<Object> args = new ArrayList<Object>();
		String hql = "from AdjustStockDetails a where a.adjustStockId= ? ";
		args.add(condition.getId());
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			// The applyer id from the condition filters on the line's shopId column.
			hql += " and a.shopId = ? ";
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			hql += " and a.productId = ? ";
			args.add(condition.getProductId());
		}
		// search takes row size before page number.
		Page page = baseDao.search(hql, args.toArray(), condition.getRowsize(), condition.getPageno());
		return page;
	}

	/**
	 * Updates an edited sheet: removes the rows the page marked deleted, rewrites the header, then
	 * updates or inserts each line.
	 */
	public void update(AdjustStock adjustStock, Employee me) {
		// 如果页面上选择了删除的行, 循环 delIds
		if (StringUtils.isNotEmpty(adjustStock.getDelIds())) {
			// delIds is a comma-separated id list; for example "a1,b2" deletes rows a1 and b2.
			for (String id : adjustStock.getDelIds().split(",")) {
				deleteRow(id);
			}
		}

		adjustStock.fillInitData(me);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		// Every update puts the sheet back to state "0"; only the stock-posting paths move it to
		// "1".
		adjustStock.setState("0");
		// 保存订单
		baseDao.update(adjustStock);
		// 保存订单的行
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		for(AdjustStockDetails adjustStockDetails: list ){
			adjustStockDetails.setAdjustStockId(adjustStock.getId());
			adjustStockDetails.fillInitData(me);
			// A line with an id already exists and is updated; a line without one was added on the
			// page and is inserted.
			if(StringUtils.isNotEmpty(adjustStockDetails.getId())){
				baseDao.update(adjustStockDetails);
			} else {
				baseDao.save(adjustStockDetails);
			}
		}		
		
	}
	
	
	public List<AdjustStockDetails> getAdjustStockDetailss(String id){
		// 查询盘点单的行
		String hql = "from AdjustStockDetails where adjustStockId = ?";
		Object[] args = new Object[] { id };

		List<AdjustStockDetails> list = baseDao.findEntity(hql, args, AdjustStockDetails.class);		
		return list;
	}

	/**
	 * Loads one sheet and its lines from the remote service by sheet code, throwing AppException
	 * "0010" when the header query finds nothing.
	 */
	public AdjustStock getAdjustStock(String adjustNumber) {
		AdjustStockCondition con = new AdjustStockCondition();
		con.setAdjustNumber(adjustNumber);
		List adjustStocks =  findAdjustStocks(con).getList();
		if(adjustStocks.size()==0){
			throw new AppException("0010", "无法找到对应的盘点单!");
		}
		// Only the first header of the first page is used.
		AdjustStock adjustStock = (AdjustStock)adjustStocks.get(0);
		Map<String, String> sendData = new HashMap<String, String>();
		sendData.put("organization", ConfigFactory.get().get("prefix"));
		sendData.put("inventoryCode", adjustNumber);
		// fromRow reuses the page number of the fresh condition, and maxRows is Integer.MAX_VALUE
		// so all lines come back in one call.
		sendData.put("fromRow", con.getPageno().toString());
		sendData.put("maxRows", String.valueOf(Integer.MAX_VALUE));
		
		// sendBodyToESBResult returns the body itself, so resultQuery is read at the top level
		// rather than under returnObject as in findAdjustStocks.
		Map<String, Object> result = (Map<String, Object>)EasRequestHelper.getInstance().sendBodyToESBResult(StringUtils.getEasStock()+"inventoryApi/queryInventorySaleOffsetDetail", sendData);
		List<Map<String, String>> items =  (List<Map<String, String>>)result.get("resultQuery");
		List<AdjustStockDetails> checkVouchItems = new ArrayList<AdjustStockDetails>();
		for(Map<String, String> map: items){
			AdjustStockDetails item = new AdjustStockDetails();
			// The remote productId is resolved through Cache; if no product is found the line
			// keeps a null productId.
			Product product = Cache.getProduct(map.get("productId"));
			if(Beans.isNotEmpty(product)){
				item.setProductId(product.getId());
			}
			item.setStorageId(map.get("warehouseId"));
			// "tzd_add" maps to stock type "5"; any other value maps to "9".
			item.setStockType(map.get("stockType").equals("tzd_add") ? "5" : "9");
			// The quantity arrives as text, for example "12.5" becomes 12.5.
			item.setAdjustQuantity(Double.parseDouble(map.get("quantity")));
			checkVouchItems.add(item);
		}
		
		adjustStock.setAdjustStockDetailss(checkVouchItems);
		
		return adjustStock;
	}

	public void save(AdjustStock adjustStock, Employee me) {
		// The header is saved first; each line then copies adjustStock.getId() as its
		// adjustStockId, and all lines are saved in one call.
		baseDao.save(adjustStock);
		for (AdjustStockDetails adjustStockDetails : adjustStock.getAdjustStockDetailss()) {
			adjustStockDetails.fillInitData(me);
			adjustStockDetails.setAdjustStockId(adjustStock.getId());
		}
		baseDao.save(adjustStock.getAdjustStockDetailss());
	}
	
	public void updateState(String id, String state) {
		// 更新盘点单状态
		String hql = "update AdjustStock set state=? where id=?";
		Object[] args = new Object[] { state, id };
		baseDao.executeHQL(hql, args);
	}

	// 保存
	public void saveOrStock(AdjustStock adjustStock, Employee me, String save) {
			// The sheet is always saved; only the flag value "save" also posts the quantities and
			// marks the sheet "1", and any other value, null included, leaves it saved only.
			save(adjustStock, me);
		if ("save".equals(save)) {
			updateQuantity(adjustStock, me);
			updateState(adjustStock.getId(), "1");
		} 

	}
	
	public void updateStock(Employee me, AdjustStock adjustStock) {
		// Lines are reloaded from the database rather than taken from the argument, so stock is
		// posted from what was stored.
		List<AdjustStockDetails> list = getAdjustStockDetailss(adjustStock.getId());
		adjustStock.setAdjustStockDetailss(list);
		updateQuantity(adjustStock, me);			
		updateState(adjustStock.getId(),"1");
		
	}
	
	/**
	 * Posts each line to StockService as its own one-item call, under the sheet number and the
	 * fixed description "门店销售冲减".
	 */
	private void updateQuantity(AdjustStock adjustStock, Employee me){		
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		for (AdjustStockDetails adjustStockDetails : list) {
			List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
			UpdateStockItem item = 
					new UpdateStockItem(adjustStockDetails.getId(), adjustStockDetails.getProductId(), 0-adjustStockDetails.getAdjustQuantity()); 
			item.setSupplierId(me.getCurrentPartner().getId());
			// Supplier and applyer are both set to the current partner.
			item.setApplyerId(me.getCurrentPartner().getId());
			slist.add(item);
			stockService.updateQuantity(me, adjustStockDetails.getShopId(),adjustStockDetails.getStorageId(), adjustStock.getAdjustNumber(),"门店销售冲减",slist);
		}		
	}

	/**
	 * Saves the header, then each line one by one after giving it the header id, and only after
	 * every line is stored posts each one through the user-id overload of StockService; the
	 * quantity is passed as stored, and the sheet state is not changed.
	 */
	public void saveAndUpdateStock(AdjustStock adjustStock, String userId) {
		baseDao.save(adjustStock);
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		for (int i=0;i<list.size();i++) {
			list.get(i).setAdjustStockId(adjustStock.getId());
			baseDao.save(list.get(i));
		}
		for(AdjustStockDetails adjustStockDetails:list){
			stockService.updateQuantity(userId, adjustStock.getAdjustNumber(), adjustStock.getAdjustName(), adjustStockDetails);
		}
		
	}
	
	/**
	 * 根据上级id，获取下级shop信息组合成一个map返回
	 * 
	 * @param parentId
	 *            上级的id
	 * @return shop的组合
	 */
	private Map<String, ShopView> getShopMap(String parentId) {
		// Keyed by shop number; when two shops share a number the later one in the list wins.
		Map<String, ShopView> map = new HashMap<String, ShopView>();

		StringBuffer hql = new StringBuffer("from ShopView where parentDealerId=?");
		List<ShopView> list = baseDao.findEntity(hql.toString(), new Object[] { parentId }, ShopView.class);

		for (ShopView shop : list) {
			map.put(shop.getShopNumber(), shop);
		}

		return map;
	}

	private Map<String, Customer> getCustomerMap(String parentId) {
		Map<String, Customer> map = new HashMap<String, Customer>();

		// Customers of the given supplier, keyed by applyer code so spreadsheet codes can be
		// matched.
		StringBuffer sb = new StringBuffer("from Customer where supplierId = ? ");
		List<Customer> list = baseDao.findEntity(sb.toString(), new Object[] { parentId }, Customer.class);

		for (Customer customer : list) {
			map.put(customer.getApplyerCode(), customer);
		}
		return map;
	}

	/**
	 * 获取仓库
	 * 
	 * @return
	 */
	private Map<String, Storage> getStorageMap() {
		Map<String, Storage> storageMap = new HashMap<String, Storage>();
		StringBuffer hql = new StringBuffer("from Storage s");
		// Loads every storage with no partner filter.
		List<Storage> list = baseDao.findEntity(hql.toString(), Storage.class);

		for (Storage storage : list) {
			// Key is supplierNo + "_" + storageCode; for supplier "S1" and code "W01" the key is
			// "S1_W01", which validate rebuilds from columns 0 and 1.
			storageMap.put(storage.getSupplierNo() + "_" + storage.getStorageCode(), storage);
		}
		return storageMap;
	}

	/**
	 * 获取产品
	 * 
	 * @param partnerId
	 * @return
	 */
	private Map<String, Product> getProductMap(String partnerId) {
		// The join returns Object[] pairs of product and relation, read back at index 0 and 1.
		StringBuffer hql = new StringBuffer("from Product a ,PartnerProductREL c where a.id=c.productId and c.supplierId=? ");
		Map<String, Product> map = new HashMap<String, Product>();
		List<Object[]> list = baseDao.findEntity(hql.toString(), new Object[] { partnerId }, Object[].class);
		for (Object[] objs : list) {
			Product product = (Product) objs[0];
			PartnerProductREL pprel = (PartnerProductREL) objs[1];

			// Key is partnerNo + "_" + product number, matched in validate from columns 0 and 2.
			map.put(pprel.getPartnerNo() + "_" + product.getNo(), product);
		}
		return map;
	}

	/**
	 * 后台验证
	 * 
	 * @param readExcelList
	 *            总数据
	 * @param emp
	 *            员工
	 * @param list
	 *            解析出的明细
	 * @return
	 */
	public List<AdjustStockUtil> validate(List<List<Object>> readExcelList, Employee emp,
			List<AdjustStockDetails> list) {

		// One message per failing row; every row, valid or not, is still added to the list
		// argument, so callers must check this result before using the lines.
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		// 获得门店
		Map<String, ShopView> shopMap = getShopMap(emp.getCurrentPartner().getId());
		// 获取客户信息
		Map<String, Customer> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
		// 获取仓库信息
		Map<String, Storage> storageMap = getStorageMap();
		// 获取产品信息
		Map<String, Product> productMap = getProductMap(emp.getCurrentPartner().getId());

		// Row j is reported as spreadsheet row j + 2, so j = 0 prints "第2行".
		for (int j = 0; j < readExcelList.size(); j++) {
			List<Object> data = readExcelList.get(j);
			String result = null;
			String message = null;
			AdjustStockDetails adjustStockDetails = new AdjustStockDetails();
			// Only columns 0 to 5 are handled; extra columns are ignored and a short row leaves
			// later fields unset with no message.
			for (int i = 0; i < data.size(); i++) {
				switch (i) {
				case 0:
					message = validateShop(data.get(i), shopMap, customerMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 门店/客户编号 ：" + message;
					} else {
						// Column 0 passes if it is a shop or a customer code. The shop id is read
						// from the customer map, or from the shop map for a code that is only a shop.
						Customer customer = customerMap.get(data.get(i).toString());
						if (customer != null) {
							adjustStockDetails.setShopId(customer.getApplyerId());
						} else {
							// Reached only when validateShop found the code in one of the two
							// maps, so the shop map lookup here is not null.
							adjustStockDetails.setShopId(shopMap.get(data.get(i).toString()).getId());
						}
					}
					break;
				case 1:
					message = validateStore(data.get(i), (String) data.get(0), storageMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 仓库编号 ：" + message;
					} else {
						// Column 0 is reused as the supplier prefix, matching the key format of
						// getStorageMap.
						adjustStockDetails.setStorageId(storageMap.get((String) data.get(0) + "_" + (String) data.get(i)).getId());
					}
					break;
				case 2:
					message = validateProduct(data.get(i), (String) data.get(0), productMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 产品编码 ：" + message;
					} else {
						adjustStockDetails.setProductId(
								productMap.get((String) data.get(0) + "_" + (String) data.get(i)).getId());
					}
					break;
				case 3:
					// The batch column is copied without any check.
					adjustStockDetails.setProductBatch((String) data.get(i));
					break;
				case 4:
					message = ValidataUtils.validataDoubleOrNull(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result) + " 价格 ：" + message;
					} else {
						// A blank price is allowed and stored as 0.00.
						if (data.get(i) == null || "".equals(String.valueOf(data.get(i)).trim())) {
							adjustStockDetails.setPrice(0.00);
						} else {
							adjustStockDetails.setPrice(Double.parseDouble(String.valueOf(data.get(i)).trim()));
						}
					}
					break;
				case 5:
					// Unlike price, the quantity must be present and numeric.
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result) + " 数量 ：" + message;
					} else {
						adjustStockDetails.setAdjustQuantity(Double.valueOf(String.valueOf(data.get(i)).trim()));
					}
					break;
				}
			}
			if (result != null) {
				// Messages from every failing column of the row are joined after the row prefix.
				msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result));
			}
			list.add(adjustStockDetails);
		}
		return msglist;
	}

	/**
	 * 验证产品
	 * 
	 * @param object
	 * @param productMap
	 * @return
	 */
	private String validateProduct(Object object, String id, Map<String, Product> productMap) {
		// Returns null when valid, "数据不能为空" when blank, or "非法的数据" plus the code when the id_code
		// key is not in the map.
		String result = null;
		if (object == null || "".equals(String.valueOf(object).trim())) {
			result = "数据不能为空";
			return result;
		}
		String code = (String) object;
		if (productMap.get(id + "_" + code) == null)
			result = "非法的数据" + code;
		return result;
	}

	/**
	 * 验证仓库
	 * 
	 * @param object
	 * @param storageMap
	 * @return
	 */
	private String validateStore(Object object, String id, Map<String, Storage> storageMap) {
		// Same result rules as validateProduct, looked up with the id_code storage key.
		String result = null;
		if (object == null || "".equals(String.valueOf(object).trim())) {
			result = "数据不能为空";
			return result;
		}
		String code = (String) object;
		if (storageMap.get(id + "_" + code) == null)
			result = "非法的数据" + code;
		return result;
	}

	/**
	 * 验证门店/客户编号
	 * 
	 * @param object
	 * @return
	 */

	private String validateShop(Object object, Map<String, ShopView> shopMap, Map<String, Customer> customerMap) {
		// A code passes if it is a shop number or a customer applyer code; blank input returns
		// "数据不能为空".
		String result = null;
		if (object == null || "".equals(String.valueOf(object).trim())) {
			result = "数据不能为空";
			return result;
		}
		String code = (String) object;
		if (shopMap.get(code) == null && customerMap.get(code) == null) {
			result = "非法的数据" + code;
		}
		return result;
	}
	
	public boolean validateFileName(String partnerId, String fileName) {
		StringBuffer hql = new StringBuffer();
		// True means a STORE_ADJUST sheet with this file name already exists for the partner.
		hql.append(" from AdjustStock where adjustType = 'STORE_ADJUST' and partnerId =? and fileName =? ");
		AdjustStock adjustStock = baseDao.findFirstEntity(hql.toString(), new Object[] { partnerId, fileName }, AdjustStock.class);
		if(StringUtils.isNotNull(adjustStock)) return true;
		return false;
	}
	
	/**
	 * Posts a sheet to the remote saleOffset endpoint as one JSON form field holding headData and
	 * listData.
	 */
	public void saveAdjustStock(AdjustStock adjustStock, Employee me) {
		Map<String, String> sendData = new HashMap<String, String>();
		
		Calendar calendar = Calendar.getInstance();
		// The inventory time sent is the moment of the save, on a 24-hour clock.
		String currentDateStr = DateUtils.formartDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
		
		// Read once and sent three times: at the top level and as organization and orgId on each
		// line.
		String orgId = ConfigFactory.get().get("prefix");
		sendData.put("organization", orgId);
		sendData.put("inventoryTime", currentDateStr);
		
		Map<String, Object> jsonStr = new HashMap<String, Object>();
		Map<String, String> headData = new HashMap<String, String>();
		jsonStr.put("headData", headData);
		headData.put("comment", adjustStock.getRemark());
		headData.put("inventoryCode", adjustStock.getAdjustNumber());
		headData.put("adjustType", "2");
		
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		jsonStr.put("listData", itemList);
		
		for(AdjustStockDetails item : adjustStock.getAdjustStockDetailss()){
			Product product = Cache.getProduct(item.getProductId());
			Cache.getPartner(me.getCurrentPartner().getId());
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("partnerCode", ConfigFactory.get().get("auto_partnerShortCode"));
			itemMap.put("partnerOtherNum", ConfigFactory.get().get("auto_partnerLongCode"));
			// Stock type "5" is sent as "tzd_add" and anything else as "tzd_sub", the reverse of
			// the mapping in getAdjustStock.
			itemMap.put("stockType", "5".equals(item.getStockType()) ? "tzd_add" : "tzd_sub");
			itemMap.put("warehouseId", item.getStorageId());
			itemMap.put("organization", orgId);
			itemMap.put("orgId", orgId);
			// The product comes from Cache by the line's productId and supplies brand, number and
			// other number.
			itemMap.put("brandId", product.getBrand());
			itemMap.put("productId", item.getProductId());
			itemMap.put("productCode", product.getNo());
			itemMap.put("productOtherNum", product.getEasNo());
			// new BigDecimal(double) keeps the exact binary value, so 2.0 is sent as "2" and 0.1
			// as "0.1000000000000000055511151231257827021181583404541015625".
			itemMap.put("quantity", new BigDecimal(item.getAdjustQuantity().doubleValue()).toPlainString());
			itemMap.put("createMan", me.getId());
			itemMap.put("lastUpdateMan", me.getId());
			itemList.add(itemMap);
		}
		// fastjson serializes the nested maps and list into one JSON string.
		sendData.put("jsonStr", JSON.toJSONString(jsonStr));
		EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock()+"inventoryApi/saleOffset", sendData);
	}
	
    /**
     * Reads a six-column sheet, checks and resolves each row in place, and appends messages to
     * megs; every row is returned, valid or not.
     */
    public List<Map> readSheetByExcel(String filePath,List<AdjustStockUtil> megs,Employee me) throws FileNotFoundException{
    	// Header names are assigned to columns in this order and become the keys of each row map.
    	String[] headers = new String[]{"productName","productNo","storageName","storageCode","stockTypeName","adjustQuantity"};
    	List<Map> excelDatas = Excels.readExcel(filePath,new FileInputStream(filePath),headers);
    	Map<String,String> productMap = new HashMap<String,String>();
    	Map<String,Product> productObjectMap = new HashMap<String,Product>();
    	ProductCondition con = new ProductCondition();
    	con.setEm(me);
    	List<Product> products = productService.getProducts(con);
    	// Products visible to the employee, keyed by product number, both as names and as objects.
    	for(Product product:products){
    		productMap.put(product.getNo(),product.getName());
    		productObjectMap.put(product.getNo(),product);
    	}
    	Map<String,String> storageMap = new HashMap<String,String>();
    	Map<String,Storage> storageObjectMap = new HashMap<String,Storage>();
    	// Storages of the current partner, keyed by storage code.
    	List<Storage> storages = storageService.getList(me.getCurrentPartner().getId());
    	for(Storage storage:storages){
    		storageMap.put(storage.getStorageCode(),storage.getStorageName());
    		storageObjectMap.put(storage.getStorageCode(),storage);
    	}
    	Map<String,String> stockTypeMap = new HashMap<String,String>();
    	// The two operation labels map to the same type codes "5" and "9" used by the rest of the
    	// service.
    	stockTypeMap.put("入库", "5");
    	stockTypeMap.put("出库", "9");
    	
    	String message = null;
    	// Starts at 2 because spreadsheet row 1 holds the headers.
    	int j = 2;
    	for(Map data:excelDatas){
    		message = ValidataUtils.validataString(data.get("productNo"));
    		if(message != null){
    			megs.add(new AdjustStockUtil("第"+j+"行 产品编号 ："+message+";"));
    		} else {
    			message = ValidataUtils.validataMap(data.get("productNo"),productMap);
        		if(message != null){
        			megs.add(new AdjustStockUtil("第"+j+"行 产品编号 ："+message+";"));
        		}else{
        			// On a match the resolved id is added and the name from the sheet is replaced
        			// by the stored name.
        			data.put("productId", productObjectMap.get(data.get("productNo")).getId());
        			data.put("productName", productMap.get(data.get("productNo")));
        		}
    		}
			// Each field is checked even when an earlier one failed, so one row can add several
			// messages.
			message = ValidataUtils.validataString(data.get("storageCode"));
    		if(message != null){
    			megs.add(new AdjustStockUtil("第"+j+"行 仓库代码 ："+message+";"));
    		} else {
    			message = ValidataUtils.validataMap(data.get("storageCode"),storageMap);
    			if(message != null){
        			megs.add(new AdjustStockUtil("第"+j+"行 仓库代码 ："+message+";"));
        		}else{
        			data.put("storageName", storageMap.get(data.get("storageCode")));
        			data.put("storageId", storageObjectMap.get(data.get("storageCode")).getId());
        		}
			}
			message = ValidataUtils.validataString(data.get("stockTypeName"));
    		if(message != null){
    			megs.add(new AdjustStockUtil("第"+j+"行 操作类型 ："+message+";"));
    		} else {
    			message = ValidataUtils.validataMap(data.get("stockTypeName"),stockTypeMap);
    			if(message != null){
        			megs.add(new AdjustStockUtil("第"+j+"行 操作类型 ："+message+";"));
        		}else{
        			data.put("stockType", stockTypeMap.get(data.get("stockTypeName")));
        		}
			}
    		// The quantity is only checked here and stays in the map as read.
    		message = ValidataUtils.validataDouble(data.get("adjustQuantity"));
    		if(message != null){
    			megs.add(new AdjustStockUtil("第"+j+"行 调整数量 ："+message+";"));
    		}
        	j++;
    	}
    	return excelDatas;
    }

}
