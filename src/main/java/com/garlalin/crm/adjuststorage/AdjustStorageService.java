/*
 * Keeps stock adjustment documents (AdjustStock) and their detail rows through BaseDao HQL:
 * listing, loading, deleting, checking file names and validating rows imported from a spreadsheet.
 * Listing first collects matching document ids through a join with the details, then pages the
 * documents by those ids. Import validation builds code-keyed lookup maps for the employee's
 * current partner once, then checks each row cell by cell, filling one AdjustStockDetails per row
 * and collecting error messages. Documents whose adjustType is STORE_ADJUST are left out of
 * listing and file-name checks.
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
	 * Deletes the detail rows before the header, reusing one argument array for both statements
	 * because both match on the same document id.
	 */
	public void del(String id) {
		Object[] args = new Object[] {id };
		String hql = "delete AdjustStockDetails where adjustStockId=?";
		baseDao.executeHQL(hql, args);
		hql = "delete AdjustStock where id=?";
		baseDao.executeHQL(hql, args);
	}


    
	/**
	 * Filters on details (shop, product) need the join, which returns one id per matching detail
	 * row, so ids are de-duplicated before paging the headers; without the second query a page
	 * would count detail rows instead of documents.
	 */
	public Page findAdjustStocks(AdjustStockCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o.id from AdjustStock o,AdjustStockDetails d where o.partnerId = ? ");
		args.add(condition.getPartnerId());
		hql.append(" and o.adjustType <> 'STORE_ADJUST' and o.id = d.adjustStockId ");
		if (StringUtils.isNotEmpty(condition.getAdjustNumber())) {
			hql.append(" and o.adjustNumber like ?");
			args.add(new StringBuilder("%").append(condition.getAdjustNumber())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getState())) {
			hql.append(" and o.state = ?");
			args.add(condition.getState());
		}
		if (StringUtils.isNotNull(condition.getStartDate())) {
			hql.append(" and o.createDt >= ?");
			args.add(condition.getStartDate());
		}
		// The upper date bound is exclusive (strict less-than), while the start date is inclusive.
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
		
		List<Object> list = baseDao.findEntity(hql.toString(), args.toArray(),Object.class);
		// LinkedHashSet drops duplicate ids and keeps first-seen order; for example, join results
		// A, A, B become A, B.
		Set<String> set = new LinkedHashSet<String>();
		for (Object obj : list) {
			set.add((String)obj);
		}
		// With no ids an empty first page with a total of 0 is returned, so an empty IN list is
		// never built.
		if (set.size()>0) {
			String pf = " ";
			for ( String s :set) {
				pf += "?,";
			}
			// Drops the trailing comma; two ids give " ?,?," and then " ?,?", one placeholder per
			// id, bound in set order.
			pf = pf.substring(0,pf.length()-1);
			String hql2 = " from AdjustStock p where p.adjustType <> 'STORE_ADJUST' and p.id in ( " +pf+")";
			// The order of the id query is not kept, so the paged result is sorted by creation
			// time here.
			hql2 += " order by createDt asc ";
			Page page = baseDao.search(hql2,set.toArray(),Constant.DEFAULT_ROWS, condition.getPageno());
			return page;
			
		}else {
			return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
		}
		
	}

	/**
	 * 调帐-----商品list页面
	 * 
	 * @param condition
	 * @return
	 */
	public Page getPageAdjustStockDetailss(
			AdjustStockRowCondition condition) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from AdjustStockDetails a where a.adjustStockId= ? ";
		args.add(condition.getId());
		// The applyer id filter is matched against the detail's shopId column.
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql += " and a.shopId = ? ";
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			hql += " and a.productId = ? ";
			args.add(condition.getProductId());
		}
		return baseDao.search(hql, args.toArray(), condition.getRowsize(),
				condition.getPageno());
	}
	
	/**
	 * 库存调整
	 */
	public List<AdjustStockDetails> getAdjustStockDetailss(String id){
		String hql = "from AdjustStockDetails where adjustStockId = ?";
		Object[] args = {id};
		return baseDao.findEntity(hql, args, AdjustStockDetails.class);
	}


	/**
	 * 调帐单维护的 单据的查看页面
	 * 
	 * @param id
	 * @return
	 */
	public AdjustStock get(String id) {
		AdjustStock obj = baseDao.get(AdjustStock.class, id);
		return obj;
	}

	
	/**
	 * Maps shops under the given parent dealer by shop number; when two shops share a number, the
	 * later one overwrites the earlier.
	 */
	private Map<String,ShopView> getShopMap(String parentId){
		Map<String,ShopView> map = new HashMap<String,ShopView>(); 
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from ShopView where parentDealerId=?");
		args.add(parentId);
		List<ShopView> list = 
			baseDao.findEntity(hql.toString(), args.toArray(), ShopView.class);
		for (ShopView shop : list) {
			map.put(shop.getShopNumber(), shop);
		}
		return map;
	}
	
	/**
	 * Maps the supplier's customers by applyer code, which validateShop accepts as an alternative
	 * to a shop number.
	 */
	private Map<String,Customer> getCustomerMap(String parentId){
		Map<String, Customer> map = new HashMap<String, Customer>();
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? ");
		Object[] args = { parentId };
		List<Customer> list = 
			baseDao.findEntity(sb.toString(), args, Customer.class);
		for (Customer customer : list) {
			map.put(customer.getApplyerCode(), customer);
		}
		return map;
	}
	
	
	/**
	 * Loads every Storage with no partner filter, keyed "supplierNo_storageCode"; for example,
	 * supplier S1 with code W2 gives "S1_W2", and a null supplierNo gives the prefix "null".
	 */
	private Map<String, Storage> getStorageMap() {
		Map<String, Storage> storageMap = new HashMap<String, Storage>();
		StringBuffer hql = new StringBuffer();
		hql.append(" from Storage s");
		List<Storage> list = baseDao.findEntity(hql.toString(), Storage.class);
		for (Storage storage : list) {
			storageMap.put(new StringBuilder(String.valueOf(storage.getSupplierNo()))
					.append("_").append(storage.getStorageCode()).toString(),
					storage);
		}
		return storageMap;

	}
	
	private Map<String, Product> getProductMap(String partnerId) {
		StringBuffer hql = new StringBuffer();
		Map<String, Product> map = new HashMap<String, Product>();
		hql.append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.supplierId=? ");
		// Each row holds the Product at index 0 and the PartnerProductREL at index 1, in the order
		// of the FROM clause.
		List<Object[]> list = baseDao.findEntity(hql.toString(), new Object[] {partnerId}, Object[].class);
		for (Object[] objs : list) {
			Product product = (Product)objs[0];
			PartnerProductREL pprel = (PartnerProductREL)objs[1];
			// Keyed "partnerNo_productNo" so a product code is resolved together with the row's
			// column 0 code.
			map.put(new StringBuilder(String.valueOf(pprel.getPartnerNo())).append("_").append(product.getNo()).toString(), product);
		}
		return map;
	}
	
	/**
	 * Fills the caller's list with one detail per row, including rows that failed, and returns the
	 * messages; a row is valid only if no message names its number.
	 */
	public List<AdjustStockUtil> validate(List<List<Object>> readExcelList,Employee emp,List<AdjustStockDetails> list){
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		Map<String,ShopView> shopMap = getShopMap(emp.getCurrentPartner().getId());
		Map<String,Customer> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
		Map<String, Storage> storageMap = getStorageMap();
		Map<String, Product> productMap = getProductMap(emp.getCurrentPartner().getId());
		for(int j=0;j<readExcelList.size();j++){
			List<Object> data = readExcelList.get(j);
			String result = null;
            String message =null;
            AdjustStockDetails adjustStockDetails = new AdjustStockDetails();
            // Cells are handled by column index 0 to 5, and further columns are ignored; a short
            // row never reaches the checks for its missing columns.
            for(int i=0;i<data.size();i++){
            	switch (i) {
					case 0:
						message = validateShop(data.get(i),shopMap,customerMap);
						if(message!=null){
							// Errors accumulate per row; result stays null only while every
							// checked cell passes.
							result = (result == null ? "" :result)+" 门店/客户编号 ："+message;
						}else{
							// validateShop accepts customer applyer codes and shop numbers; a code
							// that is not a customer applyer code takes the shop's id.
							Customer customer = customerMap.get(data.get(i).toString());
							if(customer==null){
								adjustStockDetails.setShopId(shopMap.get(data.get(i).toString()).getId());
							}else{
								adjustStockDetails.setShopId(customer.getApplyerId());
							}
						}
						break;
					case 1:
						// The storage key is the column 0 code plus "_" plus the storage code, so
						// that code must match the storage's supplierNo.
						message = validateStore((data.get(i)),(String)data.get(0),storageMap);
						if(message!=null){
							result = (result == null ? "" :result)+" 仓库编号 ："+message;
						}else{
							adjustStockDetails.setStorageId(storageMap.get((String)data.get(0)+"_"+(String)data.get(i)).getId());
						}
						break;
					case 2:
						// The product key also uses column 0, matching the partnerNo of the
						// product relation.
						message = validateProduct(data.get(i),(String)data.get(0),productMap);
						if(message!=null){
							result = (result == null ? "" :result)+" 产品编码 ："+message;
						}else{
							adjustStockDetails.setProductId(productMap.get((String)data.get(0)+"_"+(String)data.get(i)).getId());
						}
						break;
					case 3:
						// Batch is copied as is, without validation.
						adjustStockDetails.setProductBatch((String)data.get(i));
						break;
					case 4:
						message = ValidataUtils.validataDoubleOrNull(data.get(i));
						if(message!=null){
							result = (result == null ? "" :result)+" 价格 ："+message;
						}else{
							// Price may be blank; a null or blank cell gives 0.0, otherwise the
							// trimmed text is parsed.
							if(data.get(i)== null|| "".equals(String.valueOf(data.get(i)).trim())){
								adjustStockDetails.setPrice(0.0);
							}else{
								adjustStockDetails.setPrice(Double.parseDouble(String.valueOf(data.get(i)).trim()));
							}
						}
						break;
					case 5:
						message = ValidataUtils.validataDouble(data.get(i));
						if(message!=null){
							result = (result == null ? "" :result)+" 数量 ："+message;
						}else{
							// Quantity is parsed from the trimmed text only after validataDouble
							// returns no message.
							adjustStockDetails.setAdjustQuantity(Double.valueOf(String.valueOf(data.get(i)).trim()));
						}
						break;
            	}
            }
            
            if(result!=null){
            	// Row numbers are offset by 2, so the first list entry is reported as row 2.
            	msglist.add(new AdjustStockUtil("第"+(j+2)+"行:"+result));
            }
            list.add(adjustStockDetails);
		}
		
		
	
		return msglist;
	}
	
	
	/**
	 * Returns null when the code is valid; a null or blank cell and an unknown "id_code" key each
	 * give a different message.
	 */
	private String validateProduct(Object object,String id,Map<String,Product> productMap){
		if(object==null || "".equals(String.valueOf(object).trim())){
			return  "数据不能为空";
		}else{
			String code =(String)object;
			
			if(productMap.get(id+"_"+code)==null){
				return "非法的数据"+code;
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Same check as validateProduct, but against the storage map keyed by the column 0 code.
	 */
	private String validateStore(Object object,String id,Map<String,Storage> storageMap){
		if(object==null || "".equals(String.valueOf(object).trim())){
			return  "数据不能为空";
		}else{
			String code =(String)object;
			if(storageMap.get(id+"_"+code)==null){
				return "非法的数据"+code;
			}else{
				return null;
			}
		}
	}
	
	private String validateShop(Object object,Map<String,ShopView> shopMap,Map<String,Customer> customerMap){
		if(object==null || "".equals(String.valueOf(object).trim())){
			return  "数据不能为空";
		}else{
			String code =(String)object;
			// A code passes if it is a shop number or a customer applyer code; case 0 then prefers
			// the customer's applyer id.
			if(shopMap.get(code)==null&&customerMap.get(code)==null){
				return "非法的数据"+code;
			}else{
				return null;
			}
		}
	}
	
	/**
	 * 校验文件名称是否存在
	 * @param partnerId
	 * @param fileName
	 * @return
	 */
	public boolean validateFileName(String partnerId,String fileName){
		StringBuffer hql = new StringBuffer();
		// Returns true when a document of this partner other than STORE_ADJUST already uses the
		// file name; only the first match is fetched.
		hql.append(" from AdjustStock where adjustType <> 'STORE_ADJUST' and partnerId =? and fileName =? ");
		AdjustStock adjustStock = baseDao.findFirstEntity(hql.toString(), new Object[]{partnerId,fileName}, AdjustStock.class);
		if(StringUtils.isNotNull(adjustStock)){
			return true;
		}
		return false;
		
	}

}
