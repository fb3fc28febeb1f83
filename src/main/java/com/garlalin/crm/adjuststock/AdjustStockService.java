/*
 * Manages store stock adjustments, each a header (AdjustStock) with detail rows
 * (AdjustStockDetails), and applies them to inventory through StockService. Headers and details
 * are linked only by the detail's adjustStockId, so a header is saved first to obtain its id,
 * which is then copied onto each detail. Stock is changed only after the details are stored, and
 * the header state is set to "1" once that is done; update() puts it back to "0". Spreadsheet
 * imports go through validate(), which turns shop, storage and product codes into ids using lookup
 * maps built once per call.
 */
package com.garlalin.crm.adjuststock;

import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("adjuststockService")
public class AdjustStockService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	StockService stockService;

	/**
	 * Details are deleted before the header, so no detail rows are left pointing at a header id
	 * that no longer exists.
	 */
	public void del(String id) {
		Object params[] = new Object[] { id };
		String hql = "delete AdjustStockDetails where adjustStockId=?";
		baseDao.executeHQL(hql, params);
		hql = "delete AdjustStock where id=?";
		baseDao.executeHQL(hql, params);
	}

	public void deleteRow(String id) {
		baseDao.deleteById(AdjustStockDetails.class, id);
	}

	public Page findAdjustStocks(AdjustStockCondition condition) {

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The header is joined to its details so the shop and product filters can apply, which
		// returns one header id per matching detail row.
		hql.append("select o.id from AdjustStock o,AdjustStockDetails d where o.partnerId = ? ");
		args.add(condition.getPartnerId());
		hql.append(" and o.adjustType = 'STORE_ADJUST' and o.id = d.adjustStockId ");
		if (StringUtils.isNotEmpty(condition.getAdjustNumber())) {
			hql.append(" and o.adjustNumber like ?");
			// The value is wrapped for a substring match, so "12" becomes "%12%".
			args.add(new StringBuilder("%").append(condition.getAdjustNumber()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getState())) {
			hql.append(" and o.state = ?");
			args.add(condition.getState());
		}
		if (StringUtils.isNotNull(condition.getStartDate())) {
			hql.append(" and o.createDt >= ?");
			args.add(condition.getStartDate());
		}
		if (StringUtils.isNotNull(condition.getEndDateHQL())) {
			// The end bound is exclusive.
			hql.append(" and o.createDt < ?");
			args.add(condition.getEndDateHQL());
		}
		if (StringUtils.isNotEmpty(condition.getShopId())) {
			hql.append(" and d.shopId = ?");
			args.add(condition.getShopId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			hql.append(" and d.productId = ?");
			args.add(condition.getProductId());
		}
		List<Object> list = baseDao.findEntity(hql.toString(), args.toArray(), Object.class);
		// A LinkedHashSet removes the duplicate ids from the join and keeps the order they were
		// first seen in.
		Set<String> set = new LinkedHashSet<String>();
		for (Object obj : list) {
			set.add((String) obj);
		}
		if (set.size() > 0) {
			// One placeholder is built per id; for three ids the loop gives " ?,?,?," and the
			// trailing comma is cut to " ?,?,?".
			String pf = " ";
			for (String s : set) {
				pf = pf + "?,";
			}
			pf = pf.substring(0, pf.length() - 1);
			String hql2 = " from AdjustStock p where p.adjustType = 'STORE_ADJUST' and p.id in ( " + pf + ")";
			hql2 = hql2 + " order by createDt desc,state ";
			Page page = baseDao.search(hql2, set.toArray(), Constant.DEFAULT_ROWS, condition.getPageno().intValue());
			return page;
		}
		// With no matches, an empty first page is returned, so the IN clause is never built with
		// an empty list.
		return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
	}

	public Page getPageAdjustStockDetailss(AdjustStockRowCondition condition) {

		List<Object> args = new ArrayList<Object>();
		String hql = "from AdjustStockDetails a where a.adjustStockId= ? ";
		args.add(condition.getId());
		// The applyer id from the condition filters on the detail's shopId column. The page size
		// comes from the condition, not from Constant.DEFAULT_ROWS.
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql = (new StringBuilder(String.valueOf(hql))).append(" and a.shopId = ? ").toString();
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			hql = (new StringBuilder(String.valueOf(hql))).append(" and a.productId = ? ").toString();
			args.add(condition.getProductId());
		}
		return baseDao.search(hql, args.toArray(), condition.getRowsize().intValue(), condition.getPageno().intValue());
	}

	public void update(AdjustStock adjustStock, Employee me) {
		// delIds is a comma-separated list of detail ids; "a,b" deletes rows a and b before the
		// remaining details are written.
		if (StringUtils.isNotEmpty(adjustStock.getDelIds())) {
			String ids[];
			int length = (ids = adjustStock.getDelIds().split(",")).length;
			for (int i = 0; i < length; i++) {
				String id = ids[i];
				deleteRow(id);
			}

		}
		adjustStock.fillInitData(me);
		adjustStock.setPartnerId(me.getCurrentPartner().getId());
		// Each edit puts the header back into state "0", so stock has to be applied again through
		// updateStock.
		adjustStock.setState("0");
		baseDao.update(adjustStock);
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		for (AdjustStockDetails adjustStockDetails : list) {
			adjustStockDetails.setAdjustStockId(adjustStock.getId());
			adjustStockDetails.fillInitData(me);
			// Details that already have an id are updated; the continue skips the save used for
			// new rows.
			if (StringUtils.isNotEmpty(adjustStockDetails.getId())) {
				baseDao.update(adjustStockDetails);
				continue;
			}
		baseDao.save(adjustStockDetails);
		}

	}

	public List<AdjustStockDetails> getAdjustStockDetailss(String id) {
		String hql = "from AdjustStockDetails where adjustStockId = ?";
		Object params[] = new Object[] { id };
		return baseDao.findEntity(hql, params, AdjustStockDetails.class);
	}

	public AdjustStock getAdjustStock(String id) {
		return baseDao.get(AdjustStock.class, id);
	}

	public void save(AdjustStock adjustStock, Employee me) {
		// The header is saved first so that its generated id exists before it is copied onto every
		// detail. Partner and state are not set here.
		baseDao.save(adjustStock);

		for (AdjustStockDetails adjustStockDetails : adjustStock.getAdjustStockDetailss()) {
			adjustStockDetails.fillInitData(me);
			adjustStockDetails.setAdjustStockId(adjustStock.getId());
		}
		baseDao.save(adjustStock.getAdjustStockDetailss());
	}

	public void updateState(String id, String state) {
		String hql = "update AdjustStock set state=? where id=?";
		Object params[] = new Object[] { state, id };
		baseDao.executeHQL(hql, params);
	}

	public void saveOrStock(AdjustStock adjustStock, Employee me, String save) {
		save(adjustStock, me);
		// Stock is deducted only when the flag equals "save"; any other value, including null,
		// just stores the adjustment.
		if ("save".equals(save)) {
			updateQuantity(adjustStock, me);
			updateState(adjustStock.getId(), "1");
		}
	}

	public void updateStock(Employee me, AdjustStock adjustStock) {
		// The details are reloaded from the database, so stock is changed from the stored rows and
		// not from whatever list the caller holds.
		List<AdjustStockDetails> list = getAdjustStockDetailss(adjustStock.getId());
		adjustStock.setAdjustStockDetailss(list);
		updateQuantity(adjustStock, me);
		updateState(adjustStock.getId(), "1");
	}

	private void updateQuantity(AdjustStock adjustStock, Employee me) {
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		for (AdjustStockDetails adjustStockDetails : list) {
			List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
			// The quantity is negated, so an adjustment of 5 is sent as -5.0. Each detail gets its
			// own one-item list and its own StockService call, using its shop and storage.
			UpdateStockItem item = new UpdateStockItem(adjustStockDetails.getId(), adjustStockDetails.getProductId(),
					0.0D - adjustStockDetails.getAdjustQuantity().doubleValue());
			item.setSupplierId(me.getCurrentPartner().getId());
			item.setApplyerId(me.getCurrentPartner().getId());
			slist.add(item);
			stockService.updateQuantity(me, adjustStockDetails.getShopId(), adjustStockDetails.getStorageId(),
					adjustStock.getAdjustNumber(), "\u95E8\u5E97\u9500\u552E\u51B2\u51CF", slist);
		}

	}

	public void saveAndUpdateStock(AdjustStock adjustStock, String userId) {

		baseDao.save(adjustStock);

		// 经销商调整单 明细增加
		List<AdjustStockDetails> list = adjustStock.getAdjustStockDetailss();
		// Each detail is saved one at a time after its header id is set, and all of them are saved
		// before any stock is touched.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setAdjustStockId(adjustStock.getId());
			baseDao.save(list.get(i));
		}

		// 更新库存
		for (AdjustStockDetails adjustStockDetails : list) {
			// This overload receives the whole detail and the user id, unlike updateQuantity,
			// which builds negated UpdateStockItems.
			stockService.updateQuantity(userId, adjustStock.getAdjustNumber(), adjustStock.getAdjustName(),
					adjustStockDetails);
		}
	}

	/**
	 * 获取当前partner下 的门店 的map
	 * 
	 * @param parentId
	 *            partnerId
	 * @return 以门店编号为key的map
	 */
	private Map<String, ShopView> getShopMap(String parentId) {
		Map<String, ShopView> map = new HashMap<String, ShopView>();
		StringBuffer hql = new StringBuffer("from ShopView where parentDealerId=?");
		List<ShopView> list = baseDao.findEntity(hql.toString(), new Object[] { parentId }, ShopView.class);
		for (ShopView shop : list) {
			// If two shops share a number, the one read later replaces the earlier one.
			map.put(shop.getShopNumber(), shop);
		}
		return map;
	}

	/**
	 * 获取当前partner下 的customer 的map
	 * 
	 * @param parentId
	 *            partnerId
	 * @return 以客户编号为key的map
	 */
	private Map<String, Customer> getCustomerMap(String parentId) {
		Map<String, Customer> map = new HashMap<String, Customer>();
		StringBuffer sb = new StringBuffer("from Customer where supplierId = ? ");
		List<Customer> list = baseDao.findEntity(sb.toString(), new Object[] { parentId }, Customer.class);
		for (Customer customer : list) {
			map.put(customer.getApplyerCode(), customer);
		}
		return map;
	}

	/**
	 * 功能描述 获取全部仓库，key为 供应商编号_仓库编号
	 */
	private Map<String, Storage> getStorageMap() {
		Map<String, Storage> storageMap = new HashMap<String, Storage>();
		StringBuffer hql = new StringBuffer("from Storage s");
		// Storages are loaded for every supplier, not only the current partner, so the key needs
		// the supplier number, e.g. "S01" and "W2" give "S01_W2".
		List<Storage> list = baseDao.findEntity(hql.toString(), Storage.class);
		for (Storage storage : list) {
			storageMap.put(storage.getSupplierNo() + "_" + storage.getStorageCode(), storage);
		}
		return storageMap;
	}

	/**
	 * 功能描述 获取当前partner下的产品，key为 partner编号_产品编码
	 * 
	 * @param partnerId
	 *            partnerId
	 */
	private Map<String, Product> getProductMap(String partnerId) {
		StringBuffer hql = new StringBuffer("from Product a ,PartnerProductREL c where a.id=c.productId and c.supplierId=? ");
		Map<String, Product> map = new HashMap<String, Product>();
		// Each result row is a pair: index 0 holds the Product and index 1 holds its
		// PartnerProductREL.
		List<Object[]> list = baseDao.findEntity(hql.toString(), new Object[] { partnerId }, Object[].class);
		for (Object[] objs : list) {
			Product product = (Product) objs[0];
			PartnerProductREL pprel = (PartnerProductREL) objs[1];
			map.put(pprel.getPartnerNo() + "_" + product.getNo(), product);
		}
		return map;
	}

	/**
	 * Rows are read column by column: 0 shop or customer code, 1 storage code, 2 product code, 3
	 * batch, 4 price, 5 quantity; any further columns are ignored. A details object is added to
	 * list for every row, even one that failed, so callers must check the returned messages before
	 * using list.
	 */
	public List<AdjustStockUtil> validate(List<List<Object>> readExcelList, Employee emp, List<AdjustStockDetails> list) {
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		// 门店map
		Map<String, ShopView> shopMap = getShopMap(emp.getCurrentPartner().getId());
		// 客户map
		Map<String, Customer> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
		// 仓库
		Map<String, Storage> storageMap = getStorageMap();
		// 产品
		Map<String, Product> productMap = getProductMap(emp.getCurrentPartner().getId());

		// 遍历Excel 的每一行
		for (int j = 0; j < readExcelList.size(); j++) {
			List<Object> data = readExcelList.get(j);
			String result = null;
			String message = null;
			AdjustStockDetails adjustStockDetails = new AdjustStockDetails();
			// 遍历当前行的每一列
			for (int i = 0; i < data.size(); i++) {

				// 根据列定位相应的数据类型，以及非常规性校验
				switch (i) {
				case 0:// 门店/客户编号
					message = validateShop(data.get(i), shopMap, customerMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 门店/客户编号 ：" + message;
					} else {
						Customer customer = customerMap.get(data.get(i).toString());
						// When a code matches both a customer and a shop, the customer's applyer
						// id is used.
						adjustStockDetails.setShopId(customer != null ? customer.getApplyerId() : shopMap.get(data.get(i).toString()).getId());
					}
					break;
				case 1:// 仓库编号
					// The storage and product lookups are keyed by the column 0 code plus "_", so
					// code "C100" with storage "W2" looks up "C100_W2".
					message = validateStore(data.get(i), (String) data.get(0), storageMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 仓库编号 ：" + message;
					} else {
						adjustStockDetails.setStorageId(storageMap.get((String) data.get(0) + "_" + (String) data.get(i)).getId());
					}
					break;
				case 2:// 产品编码
					message = validateProduct(data.get(i), (String) data.get(0), productMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 产品编码 ：" + message;
					} else {
						adjustStockDetails.setProductId(productMap.get((String) data.get(0) + "_" + (String) data.get(i)).getId());
					}
					break;
				case 3:// 产品批次
					adjustStockDetails.setProductBatch((String) data.get(i));
					break;
				case 4:// 价格
					message = ValidataUtils.validataDoubleOrNull(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result) + " 价格 ：" + message;
					} else {
						if (data.get(i) != null && !"".equals(String.valueOf(data.get(i)).trim())) {
							adjustStockDetails.setPrice(Double.parseDouble(String.valueOf(data.get(i)).trim()));
						}else{
							// A blank price is allowed and stored as 0.0, but quantity uses the
							// stricter check and is required.
							adjustStockDetails.setPrice(0.0);
						}
					}
					break;
				case 5:// 数量
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result) + " 数量 ：" + message;
					} else {
						adjustStockDetails.setAdjustQuantity(Double.valueOf(String.valueOf(data.get(i)).trim()));
					}
					break;
				default:
					break;
				}
			}
			if (result != null) {
				// Messages from all failing columns of a row are joined; the index is reported as
				// j + 2, so index 0 appears as row 2.
				msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result));
			}
			list.add(adjustStockDetails);
		}
		return msglist;
	}

	private String validateProduct(Object object, String id, Map<String, Product> productMap) {
		// A null or blank code returns the empty-data message; otherwise the message names the
		// code that has no entry in the map.
		if (object != null && !"".equals(String.valueOf(object).trim())) {
			String code = (String) object;
			if (productMap.get(id + "_" + code) == null) {
				return "非法的数据" + code;
			}
			return null;
		}
		return "数据不能为空";
	}

	private String validateStore(Object object, String id, Map<String, Storage> storageMap) {
		if (object != null && !"".equals(String.valueOf(object).trim())) {
			String code = (String) object;
			if (storageMap.get(id + "_" + code) == null) {
				return "非法的数据" + code;
			}
			return null;
		}
		return "数据不能为空";
	}

	private String validateShop(Object object, Map<String, ShopView> shopMap, Map<String, Customer> customerMap) {
		if (object != null && !"".equals(String.valueOf(object).trim())) {
			String code = (String) object;
			// The code is valid if it matches a shop or a customer, which fits the fallback in
			// validate.
			if (shopMap.get(code) == null && customerMap.get(code) == null) {
				return "非法的数据" + code;
			}
			return null;
		}
		return "数据不能为空";
	}

	/**
	 * Returns true when this partner already has a store adjustment with the same file name.
	 */
	public boolean validateFileName(String partnerId, String fileName) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from AdjustStock where adjustType = 'STORE_ADJUST' and partnerId =? and fileName =? ");
		AdjustStock adjustStock = baseDao.findFirstEntity(hql.toString(), new Object[] { partnerId, fileName }, AdjustStock.class);
		if (StringUtils.isNotNull(adjustStock)) {
			return true;
		}
		return false;
	}

}
