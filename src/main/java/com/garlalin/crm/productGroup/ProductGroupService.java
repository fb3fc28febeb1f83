/*
 * Stores product groups and their items through BaseDao with HQL, runs organization-scoped
 * searches for groups and products, and turns imported Excel rows into items. Items point to their
 * group only through productGroupId. Because of that, saving writes the group first, and update
 * and delete handle the items explicitly. getProductGroupByRowId loads a group and attaches its
 * items, and update and delete build on it. Update and delete each write a ClazzOperationLog
 * holding the JSON of the group as loaded before the change.
 */
package com.garlalin.crm.productGroup;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ClazzOperationLog;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.ProductGroupItem;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.Excels;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="productGroup")
public class ProductGroupService {
	
	@Autowired
	private BaseDao baseDao;
	
	public Page list(ProductGroupCondition condition) {
		StringBuilder hql = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// The organization id is always the first parameter. The name filter matches part of the
		// name, while the code filter must match exactly.
		hql.append(" from ProductGroup where orgId = ? ");
		args.add(condition.getOrgId());
		if (Beans.isNotEmpty(condition.getName())) {
			hql.append(" and name like ? ");
			args.add(new StringBuilder("%").append(condition.getName()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getCode())) {
			hql.append(" and code = ? ");
			args.add(condition.getCode());
		}
		hql.append(" order by createDt desc ");
		// The page size is fixed at Constant.DEFAULT_ROWS, and only the page number comes from the
		// condition.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,condition.getPageno());
		return page;
	}
	
	/**
	 * 查询产品
	 * @param con
	 * @param em 
	 * @return
	 */
	public Page getProducts(ProductCondition con, Employee em) {
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		// Only products of the employee's organization whose orderProdType is PRODUCT can be
		// selected.
		HQL.append("from Product where orgId='"+em.getCurrentPartner().getOrganizationid()+"' and orderProdType = 'PRODUCT' ");
		if(Beans.isNotEmpty(con.getNo())){
			HQL.append(" and no like ?");
			args.add("%"+con.getNo()+"%");
		}
		if(Beans.isNotEmpty(con.getNoList())){
			// noList is comma-separated. For example "A1, B2" adds " and no in (?,?)" with the
			// trimmed arguments "A1" and "B2": index 0 appends "?," and the last index appends
			// "?)".
			String[] nolist = con.getNoList().split(",");
			HQL.append(" and no in (");
			for (int i = 0; i < nolist.length; i++) {
				String s = (i == nolist.length - 1) ? "?)" : "?,";
				HQL.append(s);
				args.add(nolist[i].trim());
			}
		}
		if(Beans.isNotEmpty(con.getProdname())){
			HQL.append(" and name like ?");
			args.add("%"+con.getProdname()+"%");
		}
		if(Beans.isNotEmpty(con.getSubType())) {
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		// Unlike list, the page size here comes from the condition's rowsize.
		return baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(),con.getPageno());
	}

	/**
	 * 保存
	 * @param group
	 */
	public void saveGroup(ProductGroup group) {
		// The group is saved first so that its rowId can be copied onto each item before the items
		// are saved.
		baseDao.save(group);
		for (ProductGroupItem item : group.getProductGroupItems()) {
			item.setProductGroupId(group.getRowId());
		}
		baseDao.save(group.getProductGroupItems());
	}

	/**
	 * 根据单品组ID获取单品组
	 * @param id
	 * @return
	 */
	public ProductGroup getProductGroupByRowId(String id) {
		// The items are loaded by a separate query on productGroupId and set on the group that is
		// returned.
		ProductGroup productGroup = baseDao.get(ProductGroup.class, id);
		List<ProductGroupItem> items = baseDao.findEntity(" from ProductGroupItem where productGroupId = ? ", 
				new Object[]{id}, ProductGroupItem.class);
		productGroup.setProductGroupItems(items);
		return productGroup;
	}

	/**
	 * 编辑
	 * @param group
	 * @param employee
	 */
	public void updateGroup(ProductGroup group, Employee employee) {
		// The stored group and its items are loaded first, so the log records the state before the
		// edit.
		ProductGroup oldGroup = this.getProductGroupByRowId(group.getRowId());
		// 保存修改log
		this.saveModifyLog(oldGroup, employee, "update");
		// old && new 处理
		if ("1".equals(group.getRatio())) {
			oldGroup.setExcludeRatio(group.getExcludeRatio());
			oldGroup.setConversionAmount(group.getConversionAmount());
		}
		oldGroup.setName(group.getName());
		baseDao.saveOrUpdate(oldGroup);
		// 删除原有单品
		baseDao.deleteAll(oldGroup.getProductGroupItems());
		// 更新新的单品
		for (ProductGroupItem item : group.getProductGroupItems()) {
			item.setProductGroupId(oldGroup.getRowId());
		}
		baseDao.save(group.getProductGroupItems());
	}

	/**
	 * 保存clazzOperationLog
	 * @param productGroup
	 * @param employee
	 * @param type
	 */
	public void saveModifyLog(ProductGroup productGroup, Employee employee, String type) {
		String modifyContent = JSON.toJSONString(productGroup);
		ClazzOperationLog log = new ClazzOperationLog();
		log.setSourceRowId(productGroup.getRowId());
		log.setSourceTableName("CX_PRODUCT_GROUP");
		log.setCreateId(employee.getId());
		log.setCreateDt(new Date());
		log.setModifyContent(modifyContent);
		log.setModifyType(type);
		log.setOrgId(employee.getCurrentPartner().getOrganizationid());
		baseDao.save(log);
	}

	/**
	 * 判断是否有合同使用此单品组
	 * @param id
	 * @param employee
	 * @return
	 */
	public boolean usingByPactMain(String id, Employee employee) {
		StringBuilder hql = new StringBuilder();
		hql.append(" from PactMain where productGroupId = ? ");
		List<PactMain> list = baseDao.findEntity(hql.toString(), new Object[]{id}, PactMain.class);
		// Returns true as soon as any contract has this group's id.
		if (Beans.isNotEmpty(list)) {
			return true;
		}
		return false;
	}

	/**
	 * 删除 删除单品组，新建ClazzOperationLog记录删除动作
	 * @param id
	 * @param employee
	 */
	public void deleteGroup(String id, Employee employee) {
		// Items are deleted before the group. The log is written after the delete from the group
		// object loaded beforehand.
		ProductGroup productGroup = this.getProductGroupByRowId(id);
		baseDao.deleteAll(productGroup.getProductGroupItems());
		baseDao.delete(productGroup);
		// 保存修改log
		this.saveModifyLog(productGroup, employee, "delete");
	}

	/**
	 * 读Excel获取产品数据
	 * @param url
	 * @param items
	 * @param type 
	 * @return 
	 */
	public List<String> readProductsByExcel(String url, List<ProductGroupItem> items, String type) {
		List<String> errorMsgs = new ArrayList<String>();
		try {
			// Sheet columns map in order to the keys productNo, ratio and conversionAmount.
			String[] headers = {"productNo", "ratio", "conversionAmount"};
			List<Map> datas = Excels.readExcel(url, new FileInputStream(url), headers);
			if (Beans.isEmpty(datas)) {
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			// j is incremented before it is used, so the first data row is reported as 第2行 and the
			// second as 第3行.
			int j = 1;
			for (Map data : datas) {
				// All of a row's problems are joined into one message. A row becomes an item only
				// when it has no problem at all.
				String errorMsg = null;
				j++;
				Product product = null;
				ProductGroupItem item = new ProductGroupItem();
				if (Beans.isEmpty(data.get("productNo"))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行产品编码不能为空！";
				} else {
					// A product code must exist in Cache and have orderProdType PRODUCT.
					product = Cache.getProductByNo(String.valueOf(data.get("productNo")));
					if (Beans.isEmpty(product)) {
						errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行产品编码不存在，找不到相关产品！";
						
					} else {
						if ("PRODUCT".equals(product.getOrderProdType())) {
							item.setProductId(product.getId());
							item.setCode(product.getNo());
							item.setName(product.getName());
							
						} else {
							errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行产品不是产品分类！";
						}
					}
				}
				if (Beans.isEmpty(data.get("ratio"))) {
					errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行比例不能为空！";
				} else {
					// For "quantity" the ratio must be digits:digits, such as "3:2". Otherwise it
					// must be a number such as "12.5".
					if ("quantity".equals(type)) {
						if (this.isRatio(data.get("ratio").toString())) {
							item.setRatio(data.get("ratio").toString());
						} else {
							errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行比例不合法！";
						}
					} else {
						if (this.isNumber(data.get("ratio").toString())) {
							item.setRatio(data.get("ratio").toString());
						} else {
							errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行比例不合法！";
						}
					}
				}
				// The conversion amount is checked only for "quantity" and must be a number no
				// greater than 100: "100" passes, "100.5" fails.
				if ("quantity".equals(type)) {
					if (Beans.isEmpty(data.get("conversionAmount"))) {
						errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行数量换算金额不能为空！";
					} else {
						if (this.isNumber(data.get("conversionAmount").toString())
								&& Double.valueOf(data.get("conversionAmount").toString()) <= 100) {
							item.setConversionAmount(Double.valueOf(data.get("conversionAmount").toString()));
						} else {
							errorMsg = (errorMsg == null ? "" : errorMsg) + "第"+j+"行数量换算金额不合法！";
						}
					}
				}
				if (Beans.isNotEmpty(errorMsg)) {
					errorMsgs.add(errorMsg);
				} else {
					items.add(item);
				}
			}
		} catch (Exception e) {
			// A failure to open or read the file adds one general message after any row messages
			// collected so far.
			e.printStackTrace();
			errorMsgs.add("对不起，读取导入文件失败，请检查文件后重新导入！");
		}
		return errorMsgs;
	}

	// 正则判断比例是否合法
	public boolean isRatio(String data) {
		if (Beans.isEmpty(data)) {
			return false;
		}
		// Matches "10:3"; rejects "1:" and "1:2:3".
		Pattern pattern = Pattern.compile("^[\\d]{1,}:[\\d]{1,}$");    
		return pattern.matcher(data).matches();
	}
	
	// 正则判断是否为数字
	public boolean isNumber(String data) {
		if (Beans.isEmpty(data)) {
			return false;
		}
		// Accepts a number with an optional dot and at most two decimals: "12.5" and "7" pass,
		// "1.234" and ".5" fail.
		Pattern pattern = Pattern.compile("^[\\d]{1,8}\\.?\\d{0,2}$");    
		return pattern.matcher(data).matches();
	}

	/**
	 * 查询对应的单品组
	 * @param name 
	 * @param rowId 
	 * @return
	 */
	public List<ProductGroup> getProductGroups(String name, String rowId) {
		StringBuilder hql = new StringBuilder();
		List<String> args = new ArrayList<String>();
		hql.append(" from ProductGroup where orgId = ? ");
		// The rowId argument is bound to orgId, and a non-empty name is searched within both the
		// name and the code.
		args.add(rowId);
		if (Beans.isNotEmpty(name)) {
			hql.append(" and (name like ? or code like ?) ");
			args.add(new StringBuilder("%").append(name).append("%").toString());
			args.add(new StringBuilder("%").append(name).append("%").toString());
		}
		hql.append(" order by createDt desc ");
		List<ProductGroup> list = baseDao.findEntity(hql.toString(), args.toArray(), ProductGroup.class);
		return list;
	}

	public ProductGroup getProductGroup(String id) {
		// Loads the group alone, without its items.
		return baseDao.get(ProductGroup.class, id);
	}

	/**
	 * 查询单品组中的单品项
	 * @param productGroupId
	 * @return
	 */
	public List<ProductGroupItem> getProductGroupItemByGroup(String productGroupId) {
		return baseDao.findEntity("from ProductGroupItem where productGroupId = ?", 
				new Object[]{productGroupId}, ProductGroupItem.class);
	}
	
}
