/*
 * Builds HQL with positional arguments for the product and customer pickers and runs it through
 * BaseDao.findEntity.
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

@Service("selectService")
public class SelectService  {

    @Autowired
    private BaseDao baseDao;

    /**
     * 查询代理商下面的产品
     */
    public List<Product> findProducts(ProductCondition con, Contact contact) {
        StringBuffer HQL = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The 1=1 lets each optional filter append " and ..." without checking whether a condition
        // came before it.
        HQL.append("select p from Product p where 1=1 ");
        if (contact != null) {
        	// The contact's partner org id only decides whether the org filter applies; the bound
        	// value is StringUtils.getOrgId().
        	if (StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
        		HQL.append(" and p.orgId=? ");
        		args.add(StringUtils.getOrgId());
        	}
        	}
        if (StringUtils.isNotEmpty(con.getName())) {
            HQL.append(" and p.name like ?");
            // The name is trimmed and wrapped in %, so " bolt " matches any product whose name
            // contains bolt.
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
        }
        HQL.append(" order by p.no ");
       List<Product> list= baseDao.findEntity(HQL.toString(), args.toArray(), Product.class);
        for(Product p: list){
        	// Each returned product gets new empty sets for Db, Pl and ppREL in place of what was
        	// loaded.
        	p.setDb(new HashSet<>());
        	p.setPl(new HashSet<>());
         	p.setPpREL(new HashSet<>());
        }
        return list;
    }

    /**
     * 获取代理商下面的客户
     *
     * @param con
     * @return
     */
    public List<Customer> findCustomers(CustomerCondition con) {
        StringBuffer HQL = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Customers are always limited to the condition's partnerId, and the name filter matches
        // supplierName.
        HQL.append("from Customer where supplierId=?");
        args.add(con.getPartnerId());
        if (StringUtils.isNotEmpty(con.getName())) {
            HQL.append(" and supplierName like ? ");
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
        }
        return baseDao.findEntity(HQL.toString(), args.toArray(), Customer.class);
    }

}
