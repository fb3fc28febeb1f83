/*
 * Backs the pop-up selectors with HQL built from a condition object. Products are those linked to
 * the partner through PartnerProductREL, optionally narrowed to the contact's organization and a
 * name fragment. Customers are rows whose supplierId is the partner. Each optional clause appends
 * its ? placeholder and its argument together, so the args list stays in placeholder order.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 弹出选择相关
 */
@Service("selectService")
public class SelectService {
	@Autowired
	private BaseDao baseDao;

	public List<Product> findProducts(ProductCondition con, Contact contact) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL
				.append("select p from Product p,PartnerProductREL pt where 1=1 and p.id = pt.productId and pt.partnerId = ? ");
		args.add(con.getPartnerId());
		// 如果是门店,取得门店的组织
		if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
			HQL.append(" and p.orgId=? ");
			args.add(contact.getPartnerOrgId());
		}
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and p.name like ?");
			// The name is trimmed and wrapped in % for a contains match, so " abc " becomes
			// "%abc%".
			args.add("%" + con.getName().trim() + "%");
		}
		HQL.append(" order by p.createDt ");
		List<Product> list = baseDao.findEntity(HQL.toString(), args.toArray(),
				Product.class);
		// 不加载产品明细
		for (Product p : list) {
			// Empty sets, rather than nulls, replace the detail collections on every returned
			// product.
			p.setDb(new HashSet<>());
			p.setPl(new HashSet<>());
			p.setPpREL(new HashSet<>());
		}
		return list;
	}

	public List<Customer> findCustomers(CustomerCondition con) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Customer where supplierId=?");
		args.add(con.getPartnerId());
		if (StringUtils.isNotEmpty(con.getName())) {
			// The search text is matched against supplierName, while the partner is matched
			// against supplierId.
			HQL.append(" and supplierName like ? ");
			args.add("%" + con.getName().trim() + "%");
		}
		return baseDao.findEntity(HQL.toString(), args.toArray(), Customer.class);
	}
}
