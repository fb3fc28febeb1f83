/*
 * Reads product type and subtype code lists from the Siebel list-of-values table and turns each
 * result row into a ProductType bean. Both methods keep only Chinese-language rows (lang_id 'CHS')
 * and run their SQL through the injected BaseDao.
 */
package com.garlalin.crm.productManage;

import com.garlalin.framework.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("productTypeService")
public class ProductTypeService {
	@Autowired
	private BaseDao baseDao;
	/**
	 * 查询商品类
	 * @return
	 */
	public List<ProductType> findProductType() {
		StringBuffer sb = new StringBuffer();
		sb.append("select val.val, val.name");
		sb.append("  from siebel.s_lst_of_val val");
		sb.append(" where val.TYPE = 'TCBJ_PRODUCT_TYPE'");
		sb.append("   and val.lang_id = 'CHS'");
		
		// Each row is an Object[] whose positions follow the select order: [0] is val and [1] is
		// name.
		List<Object[]> list = baseDao.findBySql(sb.toString());
		ArrayList<ProductType> typeList = new ArrayList<ProductType>();
		for (Object[] obj : list) {
			ProductType type = new ProductType();
			// The val column goes into typeName and the name column into typeCode, so typeCode is
			// the value findProductSubType matches against val.name.
			type.setTypeName((String)obj[0]);
			type.setTypeCode((String)obj[1]);
			typeList.add(type);
		}
		return typeList;
	}
	/**
	 * 通过类型获取子类型
	 * @param productType 商品父类型的类型代码
	 * @return List
	 */
	public List<ProductType> findProductSubType(String productType) {
		StringBuffer sb = new StringBuffer();
		
		List<Object> args = new ArrayList<Object>();
		sb.append("select val.val as typeName , val.name as typeCode, valsub.val as subTypeName, valsub.name as subTypeCode");
		sb.append("  from siebel.s_lst_of_val valsub, siebel.s_lst_of_val val");
		// Self-join on the same table: a subtype row belongs to a parent type when its sub_type
		// equals the parent's name column.
		sb.append(" where valsub.sub_type = val.name");
		sb.append("   and val.TYPE = 'TCBJ_PRODUCT_TYPE'");
		sb.append("   and valsub.TYPE = 'TCBJ_PRODUCT_SUB_TYPE'");
		sb.append("   and valsub.lang_id = 'CHS'");
		sb.append("   and val.lang_id = 'CHS'");
		// The parent code is bound as the single positional parameter added below rather than
		// concatenated into the SQL text.
		sb.append("   and val.name = ? ");

		args.add(productType);
		
		List<Object[]> list = baseDao.findBySql(sb.toString(), args.toArray());
		// When no rows match, the loop is skipped and an empty list is returned, never null.
		ArrayList<ProductType> typeList = new ArrayList<ProductType>();
		for (Object[] obj : list) {
			ProductType type = new ProductType();
			type.setTypeName((String)obj[0]);
			type.setTypeCode((String)obj[1]);
			type.setSubTypeName((String)obj[2]);
			type.setSubTypeCode((String)obj[3]);
			typeList.add(type);
		}
		return typeList;
	}
	
}
