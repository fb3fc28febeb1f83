/*
 * Imports yearly targets for one organisation from spreadsheet rows, either per dealer customer
 * (save) or per team-member contact (savePerson), with one value for each month. Each method
 * checks every row against the target-type dictionary in Cache, product categories looked up by
 * name, and the organisation's customers or contacts. It collects Chinese error messages that
 * carry a row number and builds one Target per row. Only when no message was collected does it
 * look for existing targets with the same object, year, type and product pair, and then persist
 * the list. Columns are positional: 0 type, 3 and 4 category and subcategory, 5 to 16 January to
 * December.
 */
package com.garlalin.crm.targetx;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TargetXService {

	/**
	 * Used for product-category lookups and for finding, inserting and updating Target rows.
	 */
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	EmployeeService employeeService;
	
	@Autowired
	TargetService targetService;
	
    /**客户类型*/
    public final String TYPE_CUSTOMER = "客户";
    /**团队成员类型*/
    public final String TYPE_PERSON = "人员";


	/**
	 * Validates and stores dealer targets for the given year and returns the collected messages,
	 * which are empty on success. Each row's Target is added to the list even when the row has
	 * errors, so one call can report many problems. An unknown dealer code is the exception: it
	 * stops the loop at once. The year must parse as a long, or Long.valueOf throws
	 * NumberFormatException out of the method.
	 */
	public List<String> save(String year, String partnerId, List<List<Object>> datas, Employee em) {
		List<String> messages = new ArrayList<>();
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		Map<String,String> itemsMap = new HashMap<>();
		// Keys are the dictionary values that the type cells must hold, while the stored target
		// type is the item's name; when two items share a value, the later one wins.
		for(DictionaryItem di:items){
			itemsMap.put(di.getVal(), di.getName());
		}
		// The counter is incremented before it is used, so the first data row is reported as row
		// 2, the second as row 3.
		int i=1;
		String productType=null,productSubType=null;
		ProductCategory productObj = null;
		ProductCategory productSubObj = null;
		List<Target> list = new ArrayList<>();
		Target target = null;
		for (List<Object> rows : datas) {
			target = new Target();
			i++;
			if(((String)rows.get(0)).equals("")) {
				messages.add("第"+i+"行数据中目标类型不能为空");
			}else if(itemsMap.get(rows.get(0))==null){
				messages.add("第"+i+"行数据中目标类型数据不正确");
			}else{
				target.setType(itemsMap.get(rows.get(0)));
			}
			String no = (String)rows.get(1);//经销商助记码
			String partnerName = (String)rows.get(2);//经销商名称
			productType = (String)rows.get(3);//产品大类
			productSubType = (String)rows.get(4);//产品子类
			if(StringUtils.isNotEmpty(productType)){
				productObj = getProductByName(productType);
	            if (productObj == null) {
	            	messages.add("第"+i+"行数据中产品类型不存在");
	            }else{
	            	target.setProductType(productObj.getId());
	            	if(StringUtils.isNotEmpty(productSubType)){
	                	// The lookup by name alone tells an unknown subcategory apart from one
	                	// that exists under another category, which the second lookup, restricted
	                	// to productObj's id as pid, then detects.
	                	productSubObj =getProductByName(productSubType);
	                    if (productSubObj == null) {
	                    	messages.add("第"+i+"行数据中产品子类型不存在");
	                    }else{//验证输入的产品子类型是否是该产品大类下的
	                    	productSubObj = getProductByName(productSubType,productObj.getId());
	                    	if(productSubObj!=null){
	                    		target.setProductSubType(productSubObj.getId());
	                    	}else{
	                    		messages.add("第"+i+"行数据中产品子类型与产品类型不匹配");
	                    	}
	                    }
	            	}
	            }
			}

			try {
				// vaildata turns a blank cell into "0", so an empty month becomes 0.0; text that
				// Double.valueOf cannot parse, such as "12a", throws and is reported for this
				// month. The same pattern repeats for columns 6 to 16.
				Double m1 = Double.valueOf(vaildata((String)rows.get(5)));
				if(m1==null){
					throw new Exception();
				}
				target.setM1(m1);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中一月目标值数据格式有错误");
			}

			try {
				Double m2 = Double.valueOf(vaildata((String)rows.get(6)));
				if(m2==null){
					throw new Exception();
				}
				target.setM2(m2);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中二月目标值数据格式有错误");
			}

			try {
				Double m3 = Double.valueOf(vaildata((String)rows.get(7)));
				if(m3==null){
					throw new Exception();
				}
				target.setM3(m3);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中三月目标值数据格式有错误");
			}

			try {
				Double m4 = Double.valueOf(vaildata((String)rows.get(8)));
				if(m4==null){
					throw new Exception();
				}
				target.setM4(m4);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中四月目标值数据格式有错误");
			}

			try {
				Double m5 = Double.valueOf(vaildata((String)rows.get(9)));
				if(m5==null){
					throw new Exception();
				}
				target.setM5(m5);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中五月目标值数据格式有错误");
			}

			try {
				Double m6 = Double.valueOf(vaildata((String)rows.get(10)));
				if(m6==null){
					throw new Exception();
				}
				target.setM6(m6);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中六月目标值数据格式有错误");
			}

			try {
				Double m7 = Double.valueOf(vaildata((String)rows.get(11)));
				if(m7==null){
					throw new Exception();
				}
				target.setM7(m7);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中七月目标值数据格式有错误");
			}

			try {
				Double m8 = Double.valueOf(vaildata((String)rows.get(12)));
				if(m8==null){
					throw new Exception();
				}
				target.setM8(m8);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中八月目标值数据格式有错误");
			}

			try {
				Double m9 = Double.valueOf(vaildata((String)rows.get(13)));
				if(m9==null){
					throw new Exception();
				}
				target.setM9(m9);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中九月目标值数据格式有错误");
			}

			try {
				Double m10 = Double.valueOf(vaildata((String)rows.get(14)));
				if(m10==null){
					throw new Exception();
				}
				target.setM10(m10);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中十月目标值数据格式有错误");
			}

			try {
				Double m11 = Double.valueOf(vaildata((String)rows.get(15)));
				if(m11==null){
					throw new Exception();
				}
				target.setM11(m11);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中十一月目标值数据格式有错误");
			}

			try {
				Double m12 = Double.valueOf(vaildata((String)rows.get(16)));
				if(m12==null){
					throw new Exception();
				}
				target.setM12(m12);
			} catch (Exception e) {
				messages.add("第"+i+"行数据中十二月目标值数据格式有错误");
			}

			// 验证客户是否存在
			Partner customerobj = Cache.getPartnerByNo(no);
			// An unknown dealer code aborts the whole import: the messages gathered so far are
			// returned, and no later row is checked or saved.
			if (customerobj==null) {
				messages.add("第"+i+"行数据经销商助记码不正确，没有找到该经销商" );
				//验证出现客户助记码不正确，提示错误，不能继续后面的操作
				return messages;
			}
			
			// Customers are cached under the organisation id, a hyphen and the partner id; for
			// example, "P1" and "C9" give "P1-C9". A dealer not registered as this organisation's
			// customer is reported.
			Customer customer = Cache.getCustomer(partnerId+"-"+customerobj.getId());
			if(customer==null){
				messages.add("第"+i+"行数据中经销商不属于该组织的客户" );
			}else{
				// The channel is the parent of the customer's big-area region, so the target
				// carries channel, big area and area.
				target.setChannelId(Cache.getRegions(customer.getBigAreaCode()).getParentId());
				target.setBigareaId(customer.getBigAreaCode());
				target.setAreaId(customer.getAreaCode());
			}
			target.setYear(Long.valueOf(year));
			target.setObjectType(TYPE_CUSTOMER);
			target.setObjectId(customerobj.getId());//目标客户,放CUSTOMER_ID
			target.setPartnerId(partnerId);
			if(no==null||"".equals(no.trim())){
				messages.add("第"+i+"行数据中经销商助记码不能为空");
			}
			if(partnerName==null||"".equals(partnerName.trim())){
				messages.add("第"+i+"行数据中经销商名称不能为空");
			}
			list.add(target);
		}
		// Persist only when every row passed; otherwise the caller gets the messages and nothing
		// is written.
		if(messages.size()==0){
			//校验该对象该年度该种目标是否存在
			for (Target targetObj : list) {
				List<Object> val = new ArrayList<>();
				// A target is matched on object type, year, type, organisation and customer plus
				// the product pair, where an empty product field must match a null column rather
				// than any value.
				String hql = " from Target t where t.objectType = ? and t.year = ? and t.type = ? and t.partnerId = ? and t.objectId = ? ";
				val.add(TYPE_CUSTOMER);
				val.add(Long.valueOf(year));
				val.add(targetObj.getType());
				val.add(partnerId);
				val.add(targetObj.getObjectId());
				if (StringUtils.isNotEmpty(targetObj.getProductType())) {
					hql+=" and t.productType = ? ";
					val.add(targetObj.getProductType());
				} else {
					hql += " and t.productType is null ";
				}
				if(StringUtils.isNotEmpty(targetObj.getProductSubType())){
					hql+=" and t.productSubType = ? ";
					val.add(targetObj.getProductSubType());
				}else{
					hql += " and t.productSubType is null ";
				}
				Target existTarget = (Target)baseDao.findFirstEntity(hql, val.toArray(), Target.class);
				// An existing match lends its id to the new Target, while rows without a match
				// keep a null id; the whole list then goes to targetService.update with an empty
				// string and the importing employee.
				if(existTarget!=null){
					targetObj.setId(existTarget.getId());
				}
			}
			targetService.update(list, "", em);
		}
		return messages;
	}

	/**
	 * Validates and stores person targets and returns the messages, which are empty on success.
	 * Person names in column 2 are resolved to the organisation's contact ids. Unlike save, every
	 * row is checked whatever errors occur, and matching rows are updated here directly rather
	 * than through TargetService.
	 */
	public List<String> savePerson(String year, String partnerId, List<List<Object>> datas) {
		List<String> messages = new ArrayList<>();
		Map<String,String> map = new HashMap<>();
		List<PartnerContact> contacts = employeeService.find(partnerId);
		// Contacts are keyed by name, so two contacts with the same name collapse to the later id.
		for(PartnerContact pc:contacts){
			map.put(pc.getContactName(), pc.getId());
		}
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		Map<String,String> itemsMap = new HashMap<>();
		for(DictionaryItem di:items){
			itemsMap.put(di.getVal(), di.getName());
		}
		List<Target> list = new ArrayList<>();
		Target target = null;
		// Messages use j directly, so the first data row is reported as row 0.
		for (int j = 0; j < datas.size(); j++) {
			target = new Target();
			List<Object> rows = datas.get(j);
			//校验数据
			//1.校验目标类型
			if(StringUtils.isNull((String)rows.get(0))){
				messages.add("第"+j+"行数据中目标类型不能为空");
			}else if(itemsMap.get(rows.get(0))==null){
				messages.add("第"+j+"行数据中目标类型数据不正确");
			}else{
				target.setType(itemsMap.get(rows.get(0)));
			}
			//2.校验人员
			if(StringUtils.isNull((String)rows.get(2))){
				messages.add("第"+j+"行数据中人员不能为空");
			}else if(StringUtils.isNull(map.get((String)rows.get(2)))){
				messages.add("第"+j+"行数据中人员名称不是当前组织的");
			}else{
				target.setObjectId(map.get((String)rows.get(2)));
			}
			//3.校验产品
			ProductCategory productObj = null;
			ProductCategory productSubObj = null;
			if(StringUtils.isNotEmpty((String)rows.get(3))){
				productObj = getProductByName((String)rows.get(3));
	            if (productObj == null) {
	            	messages.add("第"+j+"行数据中产品类型不存在");
	            }else{
	            	target.setProductType(productObj.getId());
	            	if(StringUtils.isNotEmpty((String)rows.get(4))){
	                	// The subcategory is looked up only under the chosen category, so an
	                	// unknown name and one belonging to another category give the same "does
	                	// not exist" message.
	                	productSubObj =getProductByName((String)rows.get(4),productObj.getId());
	                    if (productSubObj == null) {
	                    	messages.add("第"+j+"行数据中产品子类型不存在");
	                    }else{
	                    	target.setProductSubType(productSubObj.getId());
	                    }
	            	}
	            }
			}
			//4.目标
			try {
				// Same month parsing as in save: a blank cell becomes 0, and unparseable text adds
				// a message for that month.
				Double m1 = Double.valueOf(vaildata((String)rows.get(5)));
				if(m1==null){
					throw new Exception();
				}
				target.setM1(m1);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中一月目标值数据格式有错误");
			}
			try {
				Double m2 = Double.valueOf(vaildata((String)rows.get(6)));
				if(m2==null){
					throw new Exception();
				}
				target.setM2(m2);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中二月目标值数据格式有错误");
			}

			try {
				Double m3 = Double.valueOf(vaildata((String)rows.get(7)));
				if(m3==null){
					throw new Exception();
				}
				target.setM3(m3);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中三月目标值数据格式有错误");
			}

			try {
				Double m4 = Double.valueOf(vaildata((String)rows.get(8)));
				if(m4==null){
					throw new Exception();
				}
				target.setM4(m4);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中四月目标值数据格式有错误");
			}

			try {
				Double m5 = Double.valueOf(vaildata((String)rows.get(9)));
				if(m5==null){
					throw new Exception();
				}
				target.setM5(m5);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中五月目标值数据格式有错误");
			}

			try {
				Double m6 = Double.valueOf(vaildata((String)rows.get(10)));
				if(m6==null){
					throw new Exception();
				}
				target.setM6(m6);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中六月目标值数据格式有错误");
			}

			try {
				Double m7 = Double.valueOf(vaildata((String)rows.get(11)));
				if(m7==null){
					throw new Exception();
				}
				target.setM7(m7);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中七月目标值数据格式有错误");
			}

			try {
				Double m8 = Double.valueOf(vaildata((String)rows.get(12)));
				if(m8==null){
					throw new Exception();
				}
				target.setM8(m8);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中八月目标值数据格式有错误");
			}

			try {
				Double m9 = Double.valueOf(vaildata((String)rows.get(13)));
				if(m9==null){
					throw new Exception();
				}
				target.setM9(m9);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中九月目标值数据格式有错误");
			}

			try {
				Double m10 = Double.valueOf(vaildata((String)rows.get(14)));
				if(m10==null){
					throw new Exception();
				}
				target.setM10(m10);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中十月目标值数据格式有错误");
			}

			try {
				Double m11 = Double.valueOf(vaildata((String)rows.get(15)));
				if(m11==null){
					throw new Exception();
				}
				target.setM11(m11);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中十一月目标值数据格式有错误");
			}

			try {
				Double m12 = Double.valueOf(vaildata((String)rows.get(16)));
				if(m12==null){
					throw new Exception();
				}
				target.setM12(m12);
			} catch (Exception e) {
				messages.add("第"+j+"行数据中十二月目标值数据格式有错误");
			}
			
			// These fields are set even on rows with errors; such rows are never persisted,
			// because nothing is saved while messages is non-empty.
			target.setYear(Long.valueOf(year));
			target.setPartnerId(partnerId);
			target.setObjectType(TYPE_PERSON);
			list.add(target);
		}
		if(messages.size()==0){
			//校验该对象该年度该种目标是否存在
			for (Target targetObj : list) {
				List<Object> val = new ArrayList<>();
				val.add(targetObj.getPartnerId());
				val.add(targetObj.getYear());
				val.add(targetObj.getType());
				val.add(targetObj.getObjectId());
				// The person type is written into the query text rather than bound as a parameter;
				// the other criteria mirror save, with empty product fields matched by is null.
				String hql = "from Target t where t.objectType = '"+TYPE_PERSON+"' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
				if (StringUtils.isNotEmpty(targetObj.getProductType())) {
					hql+=" and t.productType = ? ";
					val.add(targetObj.getProductType());
				} else {
					hql += " and t.productType is null ";
				}
				if(StringUtils.isNotEmpty(targetObj.getProductSubType())){
					hql+=" and t.productSubType = ? ";
					val.add(targetObj.getProductSubType());
				}else{
					hql += " and t.productSubType is null ";
				}
				Target personTarget = (Target)baseDao.findFirstEntity(hql, val.toArray(), Target.class);
				// A new combination is inserted. For an existing one, only the twelve month values
				// are copied onto the loaded entity before it is updated, so its other columns
				// stay as stored.
				if(personTarget==null){
					baseDao.save(targetObj);
				}else{
					personTarget.setM1(targetObj.getM1());
					personTarget.setM2(targetObj.getM2());
					personTarget.setM3(targetObj.getM3());
					personTarget.setM4(targetObj.getM4());
					personTarget.setM5(targetObj.getM5());
					personTarget.setM6(targetObj.getM6());
					personTarget.setM7(targetObj.getM7());
					personTarget.setM8(targetObj.getM8());
					personTarget.setM9(targetObj.getM9());
					personTarget.setM10(targetObj.getM10());
					personTarget.setM11(targetObj.getM11());
					personTarget.setM12(targetObj.getM12());
					baseDao.update(personTarget);
				}
			}
		}
		return messages;
	}
	/**
	 * Returns the category that findFirstEntity gives for this exact name, at any level, or null,
	 * which callers treat as not found.
	 */
	private ProductCategory getProductByName(String name){
		return (ProductCategory)baseDao.findFirstEntity("from ProductCategory where name = ?", new Object[]{name}, ProductCategory.class);
	}
	/**
	 * Same as the one-argument form but restricted to children of the category whose id is pid.
	 */
	private ProductCategory getProductByName(String name,String pid){
		return (ProductCategory)baseDao.findFirstEntity("from ProductCategory where name = ? and pid = ? ", new Object[]{name,pid}, ProductCategory.class);
	}
	/**
	 * Maps a cell that StringUtils.isEmpty reports as empty to "0", so blank months count as zero;
	 * any other text is passed through unchanged for parsing.
	 */
	private String vaildata(String data){
		if(StringUtils.isEmpty(data)){
			return "0";
		}
		return data;
	}
}
