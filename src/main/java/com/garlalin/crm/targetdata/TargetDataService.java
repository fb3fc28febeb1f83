/*
 * Loads, lists, imports, updates and exports yearly target records that carry twelve month values
 * (m1–m12), using BaseDao with HQL, native SQL and entity calls. Most queries keep to records of
 * one supplier whose userId is null. The list queries also join Customer and limit the results to
 * the region codes that PersonnelService returns for the condition's user. Spreadsheet rows go
 * through validate or saveAndValidateItem, which build entities and gather per-row messages.
 * getNewTargetDatas rebuilds a TargetService page, adding hand-entered, imported-item and order
 * sums to each month.
 */
package com.garlalin.crm.targetdata;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.entity.TargetDataItem;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.targetdatae.TargetDataeService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("targetDataService")
public class TargetDataService{
	/**
	 * Runs every query, save, update and delete in this service.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the region-code text that is spliced into the customer filters of getPage and
	 * getList.
	 */
	@Autowired
	PersonnelService personnelService;
	@Autowired
	TargetService targetService;
	/**
	 * Receives each TargetData that this service deletes, after its row is gone.
	 */
	@Autowired
	TargetDataeService targetDataeService;
	/**
	 * Pattern used to turn a validated trade-date text into a Date in saveAndValidateItem; it is
	 * the same pattern that validataDate checks.
	 */
	private static final String FORMDATE = "yyyy-MM-dd";
	public TargetData get(String id) {
		return baseDao.get(TargetData.class, id);
	}

	/**
	 * Returns all of the supplier's records for one year, leaving out rows that have a userId set.
	 */
	public List<TargetData> getList(String supplierId, Long year) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from TargetData o where o.supplierId = ? and o.year = ? and o.userId is null ");
		return baseDao.findEntity(hql.toString(), new Object[]{supplierId, year}, TargetData.class);
	}
	
	/**
	 * Looks up a record by its full key (type, year, applyer, brand) and returns the first match;
	 * getNewTargetDatas uses this for the hand-entered values.
	 */
	public TargetData findTargetData(String type,Long year,String applyerId,String brand){
		StringBuffer hql = new StringBuffer("from TargetData where type = ? and year = ? and applyerId = ? and brand = ? and userId is null ");
		List<Object> args = new ArrayList<Object>();
		args.add(type);
		args.add(year);
		args.add(applyerId);
		args.add(brand);
		return baseDao.findFirstEntity(hql.toString(),args.toArray(),TargetData.class);
	}

	public void save(TargetData obj) {
		baseDao.save(obj);
	}
	
	/**
	 * Pages the supplier's records, each joined to its Customer by applyerId and kept only if the
	 * customer's big area or area is among the user's regions. Each optional filter appends its
	 * clause and its argument together, so the ? placeholders and args stay in the same order.
	 * Rows come newest year first, Constant.DEFAULT_ROWS per page.
	 */
	public Page getPage(String orgid,int pageno,TargetDataCondition condition){
		String sb = personnelService.getFRegionsByUserId(condition.getUserId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o from TargetData o,Customer c where o.supplierId = ? and o.userId is null ");
		args.add(condition.getPartnerId());
		hql.append(" and o.applyerId = c.applyerId ");
		// The same region text fills both IN lists, so it has to be a list that is valid inside an
		// HQL IN clause.
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		// Year is a number, so only null is checked; the text filters also skip empty strings.
		if(StringUtils.isNotNull(condition.getYear())){
			hql.append(" and o.year = ? ");
			args.add(condition.getYear());
		}
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if(StringUtils.isNotEmpty(condition.getType())){
			hql.append(" and o.type = ? ");
			args.add(condition.getType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		hql.append(" order by o.year desc ");
		Page page =  baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	/**
	 * Runs the same filtered query as getPage but returns every match in one list.
	 */
	public List<TargetData> getList(String orgid,TargetDataCondition condition){
		String sb = personnelService.getFRegionsByUserId(condition.getUserId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o from TargetData o,Customer c where o.supplierId = ? and o.userId is null ");
		args.add(condition.getPartnerId());
		hql.append(" and o.applyerId = c.applyerId ");
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		if(StringUtils.isNotNull(condition.getYear())){
			hql.append(" and o.year = ? ");
			args.add(condition.getYear());
		}
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if(StringUtils.isNotEmpty(condition.getType())){
			hql.append(" and o.type = ? ");
			args.add(condition.getType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		hql.append(" order by o.year desc ");
		return baseDao.findEntity(hql.toString(), args.toArray(), TargetData.class);
	}
	
	public void update(TargetData obj) {
		baseDao.update(obj);
	}
	
	/**
	 * Executes the given HQL text exactly as passed.
	 */
	public void update(String hql) {
		baseDao.executeHQL(hql);
	}

	/**
	 * The entity is loaded before the row is deleted so that targetDataeService still gets the
	 * full object afterwards.
	 */
	public void delete(String id) {
		TargetData targetData = baseDao.get(TargetData.class, id);
		baseDao.deleteById(TargetData.class, id);
		targetDataeService.delete(targetData);
	}	


	/**
	 * Merges incoming records with existing ones. The map is keyed by type, year, applyerId and
	 * brand joined with no separator; for example type T, year 1, applyer A, brand B gives "T1AB".
	 * A key with no match is inserted. A match gets a native update that covers only the months
	 * that differ.
	 */
	public void update(List<TargetData> list,Long year,Employee me,Map<String,TargetData> map) {
		TargetData t1 = null;
		TargetData t2 = null;
		for(int k=0; k<list.size();k++){
			String updateHql = "";
			t1 = list.get(k);
			// getYear() must be non-null here, because toString is called on it directly.
			String s1 = t1.getType()+t1.getYear().toString()+t1.getApplyerId()+t1.getBrand();
			if(map.get(s1) == null){
				baseDao.save(t1);
			}else{
				t2 = map.get(s1);
				updateHql += addHql(t1,t2);
				// addHql returns an empty string when no month changed, so unchanged records send
				// no statement.
				if(!updateHql.equals("")){
					baseDao.executeSQL(updateHql);
				}
			}
		}
	}
	/**
	 * Builds a native UPDATE for CX_TARGET_DATA that sets only the months where t1 differs from
	 * t2, using Double.compare (0.0 and -0.0 count as different, two NaNs count as equal).
	 * Example: only m3 differs, 5.0 against 4.0, which gives "update CX_TARGET_DATA set  m3 =
	 * '5.0' where row_id = '<t2 id>'". It returns "" when all twelve months are equal.
	 */
	private String addHql(TargetData t1,TargetData t2){
		StringBuffer hql = new StringBuffer("");
		String hql2 = "";
		boolean change = false;	
		if(Double.compare(t1.getM1(), t2.getM1())!=0){
			hql.append(" m1 = '").append(String.valueOf(t1.getM1())).append("',");
			change = true;
		}
		if(Double.compare(t1.getM2(), t2.getM2())!=0){
			hql.append(" m2 = '").append(t1.getM2()).append("',");
			change = true;
		}
		if(Double.compare(t1.getM3(), t2.getM3())!=0){
			hql.append(" m3 = '").append(t1.getM3()).append("',");
			change = true;
		}
		if(Double.compare(t1.getM4(), t2.getM4())!=0){
			hql.append(" m4 = '").append(t1.getM4()).append("',");
			change = true;
		}
		if(Double.compare(t1.getM5(), t2.getM5())!=0){
			hql.append(" m5 = '").append(t1.getM5()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM6(), t2.getM6())!=0){
			hql.append(" m6 = '").append(t1.getM6()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM7(), t2.getM7())!=0){
			hql.append(" m7 = '").append(t1.getM7()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM8(), t2.getM8())!=0){
			hql.append(" m8 = '").append(t1.getM8()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM9(), t2.getM9())!=0){
			hql.append(" m9 = '").append(t1.getM9()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM10(), t2.getM10())!=0){
			hql.append(" m10 = '").append(t1.getM10()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM11(), t2.getM11())!=0){
			hql.append(" m11 = '").append(t1.getM11()).append("',");	
			change = true;
		}
		if(Double.compare(t1.getM12(), t2.getM12())!=0){
			hql.append(" m12 = '").append(t1.getM12()).append("',");
			change = true;
		}
		if(change){
	       hql2 = "update CX_TARGET_DATA set ";
	       // Cuts off the trailing comma left by the last appended month; change being true
	       // guarantees that at least one clause exists.
	       hql2 += hql.toString().substring(0,hql.toString().length()-1);
	       hql2 += " where row_id = '"+t2.getId()+"'";
		}
		return hql2;
	}
		
	/**
	 * First deletes each id in the comma-separated delIds, skipping empty pieces (for example
	 * "a,,b" deletes a and b). Then it stamps every record with the employee's data, the current
	 * partner as supplier and the parent of its big-area region as channel. Records with no id are
	 * inserted; the rest are updated. Any exception is printed and rethrown as a RuntimeException.
	 */
	public void update(List<TargetData> targetDatas,String delIds, Employee me) {
		try{
			String[] ids = delIds.split(",");
			for(String id : ids){
				if(!StringUtils.isEmpty(id)){
					Object[] args = {id};
					// Loaded before the HQL delete so the dependent service gets the entity
					// afterwards.
					TargetData targetData = get(id);
					baseDao.executeHQL("delete TargetData where id= ?", args);
					targetDataeService.delete(targetData);
				}
			}
			
			for (TargetData targetData : targetDatas) {
				targetData.fillInitData(me);
				targetData.setSupplierId(me.getCurrentPartner().getId());
				// bigareaId has to resolve to a cached region, because getParentId is called on
				// the lookup result.
				targetData.setChannelId(Cache.getRegions(targetData.getBigareaId()).getParentId());
				if (StringUtils.isEmpty(targetData.getId())) {
					baseDao.save(targetData);
				} else {
					baseDao.update(targetData);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	
		
	}
	
	
	
	
	/**
	 * Maps each of the supplier's customer codes to its applyerId. If two customers share a code,
	 * the one read last wins, since HashMap.put overwrites.
	 */
	private Map<String, String> getCustomerMap(String parentId) {
		Map<String, String> map = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? ");
		Object[] args = { parentId };
		List<Customer> list = baseDao.findEntity(sb.toString(), args,Customer.class);
		for (Customer customer : list) {
			map.put(customer.getApplyerCode(), customer.getApplyerId());
		}
		return map;
	}
	
	
	/**
	 * Parses spreadsheet rows into TargetData records and appends them to list; it does not save
	 * them. It returns one message per faulty row and one per duplicate key pair. Every row is
	 * added to list, faulty or not, so a caller must check that the returned list is empty before
	 * using the records.
	 */
	public List<AdjustStockUtil> validate(Long year, List<List<Object>> readExcelList, Employee emp,List<TargetData> list) {
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		Map<String, String> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		List<DictionaryItem> brands = Cache.getItems("TCBJ_PRODUCT_BRAND");
		Map<String, String> brandMap = new HashMap<String, String>();
		Map<String, String> itemsMap = new HashMap<String, String>();
		Map<String, String> itemsUnitMap = new HashMap<String, String>();
		Map<String, String> UnitMap = new HashMap<String, String>();
		// The type dictionary fills three maps. itemsMap maps value to name, and the name becomes
		// the stored type. itemsUnitMap maps value to the expected unit. UnitMap is keyed by the
		// two unit texts, each pointing to the name of the last item seen with that unit.
		for (DictionaryItem dictionaryItem : items) {
			itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			// Only the item named WEB_TARGET uses the unit 个; every other type uses 万元.
			if("WEB_TARGET".equals(dictionaryItem.getName())){
				itemsUnitMap.put(dictionaryItem.getVal(), "个");
				UnitMap.put("个", dictionaryItem.getName());
			}else{
				itemsUnitMap.put(dictionaryItem.getVal(), "万元");
				UnitMap.put("万元", dictionaryItem.getName());
			}
		}
		for (DictionaryItem item : brands) {
			brandMap.put(item.getVal(), item.getName());
		}
		for (int j = 0; j < readExcelList.size(); j++) {
			List<Object> data = readExcelList.get(j);
			String result = null;
			String message = null;
			TargetData targetData = new TargetData();
			for (int i = 0; i < data.size(); i++) {
				// Columns by position: 0 is the type, 1 is the year (its cell is ignored), 2 is
				// the customer code, 3 is ignored, 4 is the brand, 5–16 are January to December
				// and 17 is the unit. Cells past 17 are ignored. A short row leaves its later
				// fields unset and unchecked.
				switch (i) {
				case 0:
					message = ValidataUtils.validataMap(data.get(i), itemsMap);
					if(message != null){
						result =(result == null ? "" : result) + " 目标类型 ："+ message;
					}else{
						targetData.setType(itemsMap.get(data.get(i).toString().trim()));
					}
					break;
				case 1:
					// The year always comes from the method argument, never from the cell.
					targetData.setYear(year);
					break;
				case 2:
					message = ValidataUtils.validataMap(data.get(i), customerMap);
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 客户助记码 ："+ message;
					} else {
						targetData.setApplyerId(customerMap.get(data.get(i)
								.toString().trim()));
					}
					break;
				case 3:
					break;
				case 4:
					message = ValidataUtils.validataMap(data.get(i), brandMap);
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 品牌 ："
								+ message;
					} else {
						targetData.setBrand(brandMap.get(data.get(i).toString()
								.trim()));
					}
					break;
				case 5:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 1月 ："
								+ message;
					} else {
						targetData.setM1(toDouble(data.get(i)));
					}
					break;
				case 6:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 2月 ："
								+ message;
					} else {
						targetData.setM2(toDouble(data.get(i)));
					}
					break;
				case 7:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 3月 ："
								+ message;
					} else {
						targetData.setM3(toDouble(data.get(i)));
					}
					break;
				case 8:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 4月 ："
								+ message;
					} else {
						targetData.setM4(toDouble(data.get(i)));
					}
					break;
				case 9:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 5月 ："
								+ message;
					} else {
						targetData.setM5(toDouble(data.get(i)));
					}
					break;
				case 10:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 6月 ："
								+ message;
					} else {
						targetData.setM6(toDouble(data.get(i)));
					}
					break;
				case 11:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 7月 ："
								+ message;
					} else {
						targetData.setM7(toDouble(data.get(i)));
					}
					break;
				case 12:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 8月 ："
								+ message;
					} else {
						targetData.setM8(toDouble(data.get(i)));
					}
					break;
				case 13:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 9月 ："
								+ message;
					} else {
						targetData.setM9(toDouble(data.get(i)));
					}
					break;
				case 14:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 10月 ："
								+ message;
					} else {
						targetData.setM10(toDouble(data.get(i)));
					}
					break;
				case 15:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 11月 ："
								+ message;
					} else {
						targetData.setM11(toDouble(data.get(i)));
					}
					break;
				case 16:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 12月 ："
								+ message;
					} else {
						targetData.setM12(toDouble(data.get(i)));
					}
					break;
				case 17:
					message = ValidataUtils.validataMap(data.get(i), UnitMap);
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 单位 ："
								+ message;
					} else {
						// The unit cell has to be a String for this cast.
						String unit =(String)data.get(i);
						// The unit cell must equal the unit expected for the trimmed type text in
						// column 0.
						if(!unit.equals(itemsUnitMap.get(String.valueOf(data.get(0)).trim()))){
							result = (result == null ? "" : result)+
								"数据中单位与目标类型不符合";
						}
					}
					break;
				default:
					break;
				}
			}
			// j counts from zero and the sheet has a header row, so j=0 is reported as row 2.
			if (result != null) {
				msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result));
			}
			// The cache key is "<partnerId>-<applyerId>". An unresolved applyerId is added as the
			// text "null". When no customer matches, the channel and area fields stay unset.
			Customer customer = Cache.getCustomer(new StringBuilder(String.valueOf(emp.getCurrentPartner().getId())).append("-").append(targetData.getApplyerId()).toString());
			if(customer != null){
				targetData.setChannelId(Cache.getRegions(customer.getBigAreaCode()).getParentId());
				targetData.setBigareaId(customer.getBigAreaCode());
				targetData.setAreaId(customer.getAreaCode());
			}
			targetData.setSupplierId(emp.getCurrentPartner().getId());
			list.add(targetData);
		}
		TargetData t1 = null;
		TargetData t2 = null;
		String s1 = null;
		String s2 = null;
		// Compares every pair of records in list, including any that list held before this call,
		// by the same key as update. Three identical rows therefore report three pairs.
		for(int k=0; k<list.size();k++){
			t1 = list.get(k);
			// A null year is keyed as "0" so the concatenation cannot throw.
			s1 = t1.getType()+(t1.getYear() == null?"0":t1.getYear().toString())+t1.getApplyerId()+t1.getBrand();
			for(int k2=k+1; k2<list.size();k2++){
				t2 = list.get(k2);
				s2 = t2.getType()+(t2.getYear() == null?"0":t2.getYear().toString())+t2.getApplyerId()+t2.getBrand();
				if(s1.equals(s2)){
					// Positions here are list indexes plus one, unlike the j+2 sheet rows above;
					// for example, equal entries at indexes 0 and 2 are reported as 1 and 3.
					msglist.add(new AdjustStockUtil("第" + (k+1) + "和" + (k2+1) + "行数据重复"));
				}
			}
		}
		return msglist;
	}

	/**
	 * Parses deal-item rows: column 0 is the product code, 2 the customer code, 4 the quantity and
	 * 5 the trade date, with 1 and 3 ignored. Each item gets the partner's organization id. The
	 * whole list is saved only when no row produced a message. Otherwise nothing is saved, but
	 * list still holds every parsed item.
	 */
	public List<AdjustStockUtil> saveAndValidateItem(Long year, List<List<Object>> readExcelList, Employee emp,List<TargetDataItem> list) {
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		Map<String, String> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
		for (int j = 0; j < readExcelList.size(); j++) {
			List<Object> data = readExcelList.get(j);
			String result = null;
			String message = null;
			TargetDataItem targetDataItem = new TargetDataItem();
			for (int i = 0; i < data.size(); i++) {
				switch (i) {
				case 0:
					message = validataProduct(data.get(i));
					if(message != null){
						result =(result == null ? "" : result) + " 产品编码 ："+ message;
					}else{
						// Runs only after validataProduct has found the code in the cache, so the
						// lookup returns a product.
						targetDataItem.setProductId(Cache.getProductByNo(data.get(i).toString()).getId());
					}
					break;
				case 1:
					break;
				case 2:
					message = ValidataUtils.validataMap(data.get(i), customerMap);
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 客户助记码 ："+ message;
					} else {
						targetDataItem.setCustomerId(customerMap.get(data.get(i).toString().trim()));
					}
					break;
				case 3:
					break;
				case 4:
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)
								+ " 数量："+ message;
					} else {
						targetDataItem.setQuantity(toDouble(data.get(i)));
					}
					break;
				case 5:
					// Slashes become dashes first, so slash-separated dates can pass the dash
					// pattern that validataDate checks.
					String signDate = changDate(data.get(i));
					message = validataDate(signDate);
					if(message != null){
						result =(result == null ? "" : result) + " 交易时间："+ message;
					}else{
						Date date = DateUtils.formDate(signDate, FORMDATE);
						targetDataItem.setDealDate(date);
					}
					break;
				default:
					break;
				}
			}
			if (result != null) {
				msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result));
			}
			targetDataItem.setOrgId(emp.getCurrentPartner().getOrganizationid());
			list.add(targetDataItem);
		}
		
		if(msglist.size() == 0){
			baseDao.save(list);
		}
		
		return msglist;
	}

	/**
	 * Returns "" for null; otherwise returns the trimmed text with every "/" replaced by "-".
	 */
	public String changDate(Object object) {
		String data = ""; 
		if(object != null){
			data = String.valueOf(object).trim();
			data = data.replace("/", "-");
		}
		return data;
	}
	
	private String validateDate(Object object) {
		if (object == null || "".equals(String.valueOf(object).trim())) {
			return "数据不能为空。";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				sdf.parse(String.valueOf(object).trim());
			} catch (Exception e) {
				return "数据格式不正确。";
			}
			return null;
		}
	}
	
	/**
	 * Returns null when the code is present in the product cache, and a message when it is empty
	 * or not found. Any exception from the lookup is printed and reported as a wrong code.
	 */
	public String validataProduct(Object obj){
		
		try {
			if(Beans.isEmpty(obj)){
				return "产品编码不能为空";
			}
			Product p = Cache.getProductByNo(obj.toString());
			if(!Beans.isEmpty(p)){
				return null;
			}
			return "产品编码不正确";
		} catch (Exception e) {
			e.printStackTrace();
			return "产品编码不正确";
		}
	}

	
	/**
	 * Returns null when the trimmed text parses as yyyy-MM-dd, and a message when it is empty or
	 * does not parse.
	 */
	public String validataDate(Object obj){
		try {
			if(Beans.isEmpty(obj)){
				return "交易时间不能为空";
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year. parse reads from the start of the text, so characters after
			// a complete date do not fail it.
			format.setLenient(false);  
			format.parse(obj.toString().trim());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "交易时间格式不正确";
		}
	}
	
	/**
	 * Blank text becomes 0. Any other text must be numeric, or parseDouble throws
	 * NumberFormatException; a null object becomes the text "null" and throws. Callers run
	 * validataDouble first.
	 */
	public Double toDouble(Object object) {
		return Double
				.parseDouble((String.valueOf(object).trim() != null && !""
						.equals(String.valueOf(object).trim()) ? String.valueOf(
						object).trim() : "0"));
	}
	
	/**
	 * Writes an HSSF sheet whose header matches the import layout of validate, then one row per
	 * record with month values formatted by vaildataNull. It saves the workbook to path\name and
	 * passes it to ExcelUtil.download. Exceptions are only printed, and the method always returns
	 * true.
	 */
	@SuppressWarnings("deprecation")
	public  boolean excels(List<TargetData> list,String path, String name, HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = { "目标类型", "年份", "客户助记码", "客户名称", "品牌",
				"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
				"十一月", "十二月", "单位" };
		for (int i = 0; i < names.length; i++)
			row.createCell(i).setCellValue(names[i]);

		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			TargetData stu = list.get(i);
			String[] vals = { stu.getTypeName(),
					String.valueOf(stu.getYear()), stu.getApplyerCode(),
					stu.getApplyerName(), stu.getBrandName(), vaildataNull(stu.getM1()), vaildataNull(stu.getM2()),
					vaildataNull(stu.getM3()), vaildataNull(stu.getM4()),
					vaildataNull(stu.getM5()), vaildataNull(stu.getM6()),
					vaildataNull(stu.getM7()), vaildataNull(stu.getM8()),
					vaildataNull(stu.getM9()), vaildataNull(stu.getM10()), vaildataNull(stu.getM11()),
					vaildataNull(stu.getM12()), stu.getUnit() };
			for (int j = 0; j < vals.length; j++)
				row.createCell(j).setCellValue(vals[j]);
		}
		try {
			// The file name is also used as the sheet name, with a backslash as the separator.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Null becomes "0". Other values keep up to six decimals and drop trailing zeros: 3.0 gives
	 * "3", 12.5 gives "12.5" and 1.23456789 gives "1.234568".
	 */
	private String vaildataNull(Double db){
		if(db == null){
			return "0";
		}
		DecimalFormat df = new DecimalFormat("#.######");
		return df.format(db);
	}
	
	
	/**
	 * Takes a page of targets from TargetService and replaces its list with new TargetData objects
	 * that copy each target's keys. Each month is then the sum of hand-entered data and, for
	 * SAL_TARGET only, imported deal quantities and order amounts. The page's other fields are
	 * left as returned.
	 */
	public Page getNewTargetDatas(Employee e, TargetDataCondition condition) {
		List<TargetData> targetDatas = new ArrayList<TargetData>();
		TargetCondition con = new TargetCondition();
		setCon(condition,con);
		Page p = targetService.getTargetPageByCustomer(con, e);
		List<Target> targets = p.getList();
		for(Target t :targets){
			TargetData data = new TargetData();
			data.setApplyerId(t.getObjectId());
			data.setYear(t.getYear());
			data.setType(t.getType());
			data.setAreaId(t.getAreaId());
			data.setBigareaId(t.getBigareaId());
			data.setChannelId(t.getChannelId());
			data.setSupplierId(t.getPartnerId());
			data.setBrand(t.getBrand());
			//录入的数据
			TargetData handData = findTargetData(t.getType(), t.getYear(), t.getObjectId(), t.getBrand());
			if(Beans.isNotEmpty(handData)){
				// addMonthqutity counts null months as 0, so a fresh record takes the added values
				// as they are.
				addMonthqutity(data,handData);
			}
			//导入的交易明细数据
			if("SAL_TARGET".equals(t.getType())){
				TargetData handDataItem = findTargetDataItem(t.getYear(),t.getObjectId(),t.getBrand(),e);
				if(Beans.isNotEmpty(handDataItem)){
					addMonthqutity(data,handDataItem);
				}
			}
			//订单中的产品销售数据
			if("SAL_TARGET".equals(t.getType())){
				TargetData orderData = findOrderTargetData(t.getYear(),t.getObjectId(),t.getBrand());
				if(Beans.isNotEmpty(orderData)){
					addMonthqutity(data,orderData);
				}
			}
			targetDatas.add(data);
			
		}
		p.setList(targetDatas);
		return p;
	}
	
	/**
	 * Sums the quantities of deal items per yyyy-MM for one year, customer, brand (through the
	 * product view) and the employee's organization. Each month found is written through
	 * reflection to the matching setM method. Months with no rows stay null.
	 */
	private TargetData findTargetDataItem(Long year,String objectId,String brand,Employee em){
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sql.append(" select to_char(c.DEAL_DATE,'yyyy-MM') as idate,sum(c.quantity) ");
		sql.append(" from CX_TARGET_DATA_ITEM c ,CX_AWK_PRODLIST_VIEW p ");
		sql.append(" where 1=1 and c.PRODUCT_ID = p.ROW_ID  ");
		if(Beans.isNotEmpty(year)){
			sql.append(" and to_char(c.DEAL_DATE,'yyyy') = ? ");
			args.add(year);
		}
		if(Beans.isNotEmpty(objectId)){
			sql.append(" and c.CUSTOMER_ID = ? ");
			args.add(objectId);
		}
		sql.append(" and p.PROD_BRAND = ? ");
		args.add(brand);
		sql.append(" and c.ORG_ID = ? ");
		args.add(em.getCurrentPartner().getOrganizationid());
		sql.append(" group by to_char(c.DEAL_DATE,'yyyy-MM') order by to_char(c.DEAL_DATE,'yyyy-MM') ");
		//分组合计结果
		List<Object[]> list =  baseDao.findBySql(sql.toString(), args.toArray());
		
		TargetData data = new TargetData();
		try {
			Class clazz = data.getClass();
			// Values are set on a separate instance that becomes data only after every month is
			// set, so a failure partway returns an empty record, not a partial one.
			Object object = clazz.newInstance();
			for(Object[] obj : list){
				// substring(5) drops the "yyyy-" part of the group key. For example "YYYY-07"
				// gives "07", which becomes "7", and "YYYY-10" stays "10".
				String month = String.valueOf(obj[0]).substring(5);
					//去掉月份前导零，按月份调用对应的 setM 方法
					if(Double.valueOf(month)< 10){
						month = month.substring(1);
					}
					Method method = clazz.getMethod("setM"+month, Double.class);
					method.invoke(object, Double.valueOf(String.valueOf(obj[1])));
			}
			data = (TargetData) object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Sums price × act_quantity of PRODUCT order lines per indent month for one year, dealer and
	 * brand, and stores each sum in the matching month. For example, 25000 becomes 2.5.
	 */
	private TargetData findOrderTargetData(Long year,String objectId,String brand){
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sql.append(" select to_char(a.indent_date,'yyyy-MM') as idate,sum(a.price*a.act_quantity) as amount ");
		sql.append("  from cx_awk_allsale a ");
		sql.append("  where 1=1 ");
		if(Beans.isNotEmpty(year)){
			sql.append(" and to_char(a.indent_date,'yyyy') = ? ");
			args.add(year);
			
		}
		if(Beans.isNotEmpty(objectId)){
			sql.append(" and a.dealer_id = ? ");
			args.add(objectId);
			
		}
		if(Beans.isNotEmpty(objectId)){
			sql.append(" and a.prod_brand = ? ");
			args.add(brand);
		}
		sql.append(" and a.OrderProdType = 'PRODUCT' ");
		sql.append("group by to_char(a.indent_date,'yyyy-MM') order by to_char(a.indent_date,'yyyy-MM')");
		//分组合计结果
		List<Object[]> list =  baseDao.findBySql(sql.toString(), args.toArray());
		// As in findTargetDataItem, data takes the reflected instance only if every month was set
		// without an exception.
		TargetData data = new TargetData();
		try {
			Class clazz = data.getClass();
			Object object = clazz.newInstance();
			for(Object[] obj : list){
				String month = String.valueOf(obj[0]).substring(5);
					//去掉月份前导零，金额换算为万元
					if(Double.valueOf(month)< 10){
						month = month.substring(1);
					}
					Method method = clazz.getMethod("setM"+month, Double.class);
					method.invoke(object,(Double.valueOf(String.valueOf(obj[1]))/10000));
			}
			data = (TargetData) object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Adds each month of tempdata into data, counting null as 0, so all twelve months of data end
	 * up non-null.
	 */
	private void addMonthqutity(TargetData data,TargetData tempdata){
		data.setM1(vaildata(data.getM1())+vaildata(tempdata.getM1()));
		data.setM2(vaildata(data.getM2())+vaildata(tempdata.getM2()));
		data.setM3(vaildata(data.getM3())+vaildata(tempdata.getM3()));
		data.setM4(vaildata(data.getM4())+vaildata(tempdata.getM4()));
		data.setM5(vaildata(data.getM5())+vaildata(tempdata.getM5()));
		data.setM6(vaildata(data.getM6())+vaildata(tempdata.getM6()));
		data.setM7(vaildata(data.getM7())+vaildata(tempdata.getM7()));
		data.setM8(vaildata(data.getM8())+vaildata(tempdata.getM8()));
		data.setM9(vaildata(data.getM9())+vaildata(tempdata.getM9()));
		data.setM10(vaildata(data.getM10())+vaildata(tempdata.getM10()));
		data.setM11(vaildata(data.getM11())+vaildata(tempdata.getM11()));
		data.setM12(vaildata(data.getM12())+vaildata(tempdata.getM12()));
	}
	private Double vaildata(Double db){
		if(db==null){
			return 0d;
		}
		return db;
	}
	
	/**
	 * Copies the filters and paging into a TargetCondition. A null year becomes the text "null",
	 * and rowsize sets both pageSize and rowsize.
	 */
	private void setCon(TargetDataCondition condition,TargetCondition con){
		con.setObjectId(condition.getApplyerId());
		con.setYear(String.valueOf(condition.getYear()));
		con.setTargetType(condition.getType());
		con.setAreaCode(condition.getAreaCode());
		con.setBigAreaCode(condition.getBigAreaCode());
		con.setChannelType(condition.getSaleChannelTypeCode());
		con.setPageno(condition.getPageno());
		con.setPageSize(condition.getRowsize());
		con.setRowsize(condition.getRowsize());
	}
	

}
