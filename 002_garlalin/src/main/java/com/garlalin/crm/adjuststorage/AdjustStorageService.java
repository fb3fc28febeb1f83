/*
 * Lists, loads and deletes stock adjustment records (an AdjustStock header with AdjustStockDetails
 * lines) for one partner, skipping those of type STORE_ADJUST, and turns spreadsheet rows into
 * detail lines. The list search runs two queries: a join that picks the matching header ids, then
 * a paged query over those distinct ids. validate loads four code-keyed lookup maps once per call,
 * then checks columns 0 to 5 of each row against them. It fills the caller's list with one detail
 * per row and returns one message per row that failed. Shop and customer codes from column 0 also
 * act as the prefix when storage and product codes are looked up.
 */
package com.garlalin.crm.adjuststorage;

import com.garlalin.crm.adjuststock.AdjustStockCondition;
import com.garlalin.crm.adjuststock.AdjustStockRowCondition;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.entity.Storage;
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

@Service("adjustStorageService")
public class AdjustStorageService {

	@Autowired
	BaseDao baseDao;

	/**
	 * Detail rows are deleted first, then the header, both with the same id as the only argument.
	 */
	public void del(String id) {
		Object[] args = new Object[] { id };
		String hql = "delete AdjustStockDetails where adjustStockId=?";
		this.baseDao.executeHQL(hql, args);

		hql = "delete AdjustStock where id=?";
		this.baseDao.executeHQL(hql, args);
	}

	public Page findAdjustStocks(AdjustStockCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Joining to the details lets the shop and product filters narrow the headers, but a
		// header comes back once for each matching detail, so ids repeat.
		hql.append("select o.id from AdjustStock o,AdjustStockDetails d where o.partnerId = ? ");
		args.add(condition.getPartnerId());

		// STORE_ADJUST headers are left out here and again in the second query.
		hql.append(" and o.adjustType <> 'STORE_ADJUST' and o.id = d.adjustStockId ");

		if (StringUtils.isNotEmpty(condition.getAdjustNumber())) {
			hql.append(" and o.adjustNumber like ?");
			// Substring match: a number of "0012" becomes the pattern "%0012%".
			args.add(new StringBuilder().append("%").append(condition.getAdjustNumber()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getState())) {
			hql.append(" and o.state = ?");
			args.add(condition.getState());
		}

		if (StringUtils.isNotNull(condition.getStartDate())) {
			hql.append(" and o.createDt >= ?");
			args.add(condition.getStartDate());
		}

		// The end bound is exclusive (<), while the start bound is inclusive (>=).
		if (StringUtils.isNotNull(condition.getEndDateHQL())) {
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

		List<Object> list = this.baseDao.findEntity(hql.toString(), args.toArray(), Object.class);
		// LinkedHashSet drops the repeated ids from the join and keeps the order the first query
		// returned them in.
		Set<String> set = new LinkedHashSet();
		for (Object obj : list) {
			set.add((String) obj);
		}
		if (set.size() > 0) {
			// Builds one placeholder per distinct id: three ids give " ?,?,?," and the trailing
			// comma is then cut, leaving " ?,?,?".
			String pf = " ";

			for (String s : set) {
				pf = new StringBuilder().append(pf).append("?,").toString();
			}
			pf = pf.substring(0, pf.length() - 1);
			String hql2 = new StringBuilder().append(" from AdjustStock p where p.adjustType <> 'STORE_ADJUST' and p.id in ( ").append(pf).append(")")
					.toString();

			// Pages the distinct headers by creation date ascending, with the fixed page size
			// Constant.DEFAULT_ROWS and the requested page number.
			hql2 = new StringBuilder().append(hql2).append(" order by createDt asc ").toString();
			Page page = this.baseDao.search(hql2, set.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());

			return page;
		}
		// When no id matched, the second query is skipped and an empty page 1 with a total of 0 is
		// returned.
		return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
	}

	/**
	 * Details for one header, with rowsize and pageno taken from the condition; applyerId filters
	 * on the detail's shopId.
	 */
	public Page getPageAdjustStockDetailss(AdjustStockRowCondition condition) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from AdjustStockDetails a where a.adjustStockId= ? ";
		args.add(condition.getId());

		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			// Each optional filter adds its placeholder and argument together, so the argument
			// order always matches the query.
			hql = new StringBuilder().append(hql).append(" and a.shopId = ? ").toString();
			args.add(condition.getApplyerId());
		}

		if (StringUtils.isNotEmpty(condition.getProductId())) {
			hql = new StringBuilder().append(hql).append(" and a.productId = ? ").toString();
			args.add(condition.getProductId());
		}

		return this.baseDao.search(hql, args.toArray(), condition.getRowsize(), condition.getPageno());
	}

	public List<AdjustStockDetails> getAdjustStockDetailss(String id) {
		String hql = "from AdjustStockDetails where adjustStockId = ?";
		Object[] args = { id };
		return this.baseDao.findEntity(hql, args, AdjustStockDetails.class);
	}

	public AdjustStock get(String id) {
		AdjustStock obj = (AdjustStock) this.baseDao.get(AdjustStock.class, id);
		return obj;
	}

	/**
	 * Keyed by shop number; if two shops share a number, the later row replaces the earlier one.
	 */
	private Map<String, ShopView> getShopMap(String parentId) {
		Map<String, ShopView> map = new HashMap();
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from ShopView where parentDealerId=?");
		args.add(parentId);
		List<ShopView> list = this.baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
		for (ShopView shop : list)
			map.put(shop.getShopNumber(), shop);
		return map;
	}

	/**
	 * Keyed by applyerCode, for customers whose supplierId is the given partner id.
	 */
	private Map<String, Customer> getCustomerMap(String parentId) {
		Map<String, Customer> map = new HashMap<String, Customer>();
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? ");
		Object[] args = { parentId };
		List<Customer> list = this.baseDao.findEntity(sb.toString(), args, Customer.class);
		for (Customer customer : list)
			map.put(customer.getApplyerCode(), customer);
		return map;
	}

	/**
	 * Loads every Storage row with no partner filter, keyed "supplierNo_storageCode", for example
	 * "S01_W1".
	 */
	private Map<String, Storage> getStorageMap() {
		Map<String, Storage> storageMap = new HashMap<String, Storage>();
		StringBuffer hql = new StringBuffer();

		hql.append(" from Storage s");
		List<Storage> list = this.baseDao.findEntity(hql.toString(), Storage.class);

		for (Storage storage : list) {
			storageMap.put(new StringBuilder().append(storage.getSupplierNo()).append("_").append(storage.getStorageCode()).toString(), storage);
		}
		return storageMap;
	}

	/**
	 * Each result row is a [Product, PartnerProductREL] pair; the map key is "partnerNo_productNo"
	 * and the value is the product.
	 */
	private Map<String, Product> getProductMap(String partnerId) {
		StringBuffer hql = new StringBuffer();
		Map<String, Product> map = new HashMap();
		hql.append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.supplierId=? ");
		List<Object[]> list = this.baseDao.findEntity(hql.toString(), new Object[] { partnerId }, Object[].class);
		for (Object[] objs : list) {
			Product product = (Product) objs[0];
			PartnerProductREL pprel = (PartnerProductREL) objs[1];

			map.put(new StringBuilder().append(pprel.getPartnerNo()).append("_").append(product.getNo()).toString(), product);
		}

		return map;
	}

	/**
	 * The list argument is an output: one detail is appended for each row. The return value holds
	 * one message for each row that had at least one bad column.
	 */
	public List<AdjustStockUtil> validate(List<List<Object>> readExcelList, Employee emp, List<AdjustStockDetails> list) {
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();

		Map<String, ShopView> shopMap = getShopMap(emp.getCurrentPartner().getId());
		Map<String, Customer> customerMap = getCustomerMap(emp.getCurrentPartner().getId());

		Map<String, Storage> storageMap = getStorageMap();

		Map<String, Product> productMap = getProductMap(emp.getCurrentPartner().getId());

		// The reported row number is j + 2, so the first entry in readExcelList is reported as row
		// 2.
		for (int j = 0; j < readExcelList.size(); j++) {
			List<Object> data = (List<Object>) readExcelList.get(j);
			String result = null;
			String message = null;
			AdjustStockDetails adjustStockDetails = new AdjustStockDetails();
			// Only columns 0 to 5 are read; a shorter row leaves the remaining detail fields
			// unset.
			for (int i = 0; i < data.size(); i++) {
				switch (i) {
				case 0:
					message = validateShop(data.get(i), shopMap, customerMap);
					if (message != null) {
						result = new StringBuilder().append(result == null ? "" : result).append(" 门店/客户编号 ：").append(message).toString();
					} else {
						// When a code exists both as a customer and as a shop, the customer's
						// applyerId wins.
						Customer customer = customerMap.get(data.get(i).toString());
						if (customer == null) {
							adjustStockDetails.setShopId(((ShopView) shopMap.get(data.get(i).toString())).getId());
						} else {
							adjustStockDetails.setShopId(customer.getApplyerId());
						}
					}
					break;
				case 1:
					// Column 0 is the prefix of the key: shop "S01" with storage "W1" is looked up
					// as "S01_W1" in the storage map.
					message = validateStore(data.get(i), (String) data.get(0), storageMap);
					if (message == null) {
						adjustStockDetails.setStorageId(((Storage) storageMap.get(new StringBuilder().append((String) data.get(0)).append("_")
								.append((String) data.get(i)).toString())).getId());
					} else {
						result = new StringBuilder().append(result == null ? "" : result).append(" 仓库编号 ：").append(message).toString();
					}
					break;
				case 2:
					// Uses the same prefixing as storage: column 0 plus "_" plus the product code,
					// matched against "partnerNo_productNo".
					message = validateProduct(data.get(i), (String) data.get(0), productMap);
					if (message == null) {
						adjustStockDetails.setProductId(((Product) productMap.get(new StringBuilder().append((String) data.get(0)).append("_")
								.append((String) data.get(i)).toString())).getId());
					} else {
						result = new StringBuilder().append(result == null ? "" : result).append(" 产品编码 ：").append(message).toString();
					}
					break;
				case 3:
					adjustStockDetails.setProductBatch((String) data.get(i));
					break;
				case 4:
					message = ValidataUtils.validataDoubleOrNull(data.get(i));
					if (message == null) {
						// A missing or blank price is stored as 0.0 rather than left null.
						if ((data.get(i) == null) || ("".equals(String.valueOf(data.get(i)).trim())))
							adjustStockDetails.setPrice(Double.valueOf(0.0D));
						else
							adjustStockDetails.setPrice(Double.parseDouble(String.valueOf(data.get(i)).trim()));
					} else {
						result = new StringBuilder().append(result == null ? "" : result).append(" 价格 ：").append(message).toString();
					}
					break;
				case 5:
					// Quantity is parsed from the trimmed text only after validataDouble has
					// returned no message.
					message = ValidataUtils.validataDouble(data.get(i));
					if (message == null) {
						adjustStockDetails.setAdjustQuantity(Double.valueOf(String.valueOf(data.get(i)).trim()));
					} else {
						result = new StringBuilder().append(result == null ? "" : result).append(" 数量 ：").append(message).toString();
					}
					break;
				}
			}

			// result gathers one labelled message for each failing column of the row, for example
			// " 仓库编号 ：" followed by the reason.
			if (result != null) {
				msglist.add(new AdjustStockUtil(new StringBuilder().append("第").append(j + 2).append("行:").append(result).toString()));
			}
			// The detail is added even when the row has errors, so callers must check the returned
			// messages before using the list.
			list.add(adjustStockDetails);
		}

		return msglist;
	}

	private String validateProduct(Object object, String id, Map<String, Product> productMap) {
		// Null or whitespace-only input gives the "empty" message before any lookup is made.
		if ((object == null) || ("".equals(String.valueOf(object).trim()))) {
			return "数据不能为空";
		}
		String code = (String) object;

		if (productMap.get(new StringBuilder().append(id).append("_").append(code).toString()) == null) {
			return new StringBuilder().append("非法的数据").append(code).toString();
		}
		return null;
	}

	private String validateStore(Object object, String id, Map<String, Storage> storageMap) {
		if ((object == null) || ("".equals(String.valueOf(object).trim()))) {
			return "数据不能为空";
		}
		String code = (String) object;

		if (storageMap.get(new StringBuilder().append(id).append("_").append(code).toString()) == null) {
			return new StringBuilder().append("非法的数据").append(code).toString();
		}
		return null;
	}

	private String validateShop(Object object, Map<String, ShopView> shopMap, Map<String, Customer> customerMap) {
		if ((object == null) || ("".equals(String.valueOf(object).trim()))) {
			return "数据不能为空";
		}
		String code = (String) object;

		// A code passes if it is found in either the shop map or the customer map.
		if ((shopMap.get(code) == null) && (customerMap.get(code) == null)) {
			return new StringBuilder().append("非法的数据").append(code).toString();
		}
		return null;
	}

	/**
	 * Returns true when this partner already has a record of a type other than STORE_ADJUST with
	 * exactly this file name.
	 */
	public boolean validateFileName(String partnerId, String fileName) {
		StringBuffer hql = new StringBuffer();

		hql.append(" from AdjustStock where adjustType <> 'STORE_ADJUST' and partnerId =? and fileName =? ");

		AdjustStock adjustStock = (AdjustStock) this.baseDao.findFirstEntity(hql.toString(), new Object[] { partnerId, fileName }, AdjustStock.class);
		if (StringUtils.isNotNull(adjustStock)) {
			return true;
		}
		return false;
	}
}
