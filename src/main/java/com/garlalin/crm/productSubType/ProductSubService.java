/*
 * Reads and updates product sub-type settings for the current organization. One HQL query joins
 * SiebelLov entries of type TCBJ_PRODUCT_SUB_TYPE, with a fixed language id and the shown flag Y,
 * to their ProductTypeExtend rows. findPage and getList both run it and turn each row's entity
 * pair into a ProductSubType through mergeQuery. getProductSubType narrows the same query to one
 * Siebel id. updateProductSubType writes the discount to the SiebelLov and the show flag to the
 * extension row.
 */
package com.garlalin.crm.productSubType;

import com.garlalin.crm.entity.ProductTypeExtend;
import com.garlalin.crm.entity.SiebelLov;
import com.garlalin.crm.siebelLov.SiebelLovService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("productSubService")
public class ProductSubService {
    @Autowired
    BaseDao baseDao;
    @Autowired
    SiebelLovService siebelLovService;

    /**
     * Returns a pair: the HQL string at index 0 and its positional parameters at index 1. Each
     * value is appended in the same order as its ?, so the two stay aligned; an optional filter
     * adds both its clause and its value, or neither.
     */
    private Object[] getQueryHql(ProductSubType condition){
        StringBuffer hql=new StringBuffer();
        List<Object> orgs=new ArrayList<>();
        hql.append("from SiebelLov s, ProductTypeExtend p where s.id = p.siebelId and s.langId = ? and s.type = ? and p.isShow = ? and p.orgId = ? ");
        orgs.add("CHS");
        orgs.add("TCBJ_PRODUCT_SUB_TYPE");
        orgs.add("Y");
        orgs.add(StringUtils.getOrgId());
        // A blank name adds no filter; otherwise the trimmed name is wrapped in % for a contains
        // match, e.g. " Gel " becomes "%Gel%".
        if (StringUtils.isNotEmpty(condition.getName())){
            hql.append(" and s.val like ? ");
            orgs.add(new StringBuilder("%").append(condition.getName().trim()).append("%").toString());
        }
        // Exact id filter, which getProductSubType uses to fetch a single row.
        if (StringUtils.isNotEmpty(condition.getSiebelId())){
            hql.append(" and s.id = ? ");
            orgs.add(condition.getSiebelId());
        }
        return new Object[]{hql.toString(),orgs.toArray()};
    }

    public Page findPage(ProductSubType condition , int pageno){
        Object[] sqlAndParam=getQueryHql(condition);
        // Page size is fixed by Constant.DEFAULT_ROWS; the raw rows are replaced with merged
        // ProductSubType objects before the page is returned.
        Page page=baseDao.search((String) sqlAndParam[0],(Object[]) sqlAndParam[1], Constant.DEFAULT_ROWS, pageno);
        page.setList(mergeQuery(page.getList()));
        return page;
    }

    public List<ProductSubType> getList(ProductSubType condition){
        Object[] sqlAndParam=getQueryHql(condition);
        List<Object> obj=baseDao.findEntity((String) sqlAndParam[0],(Object[])sqlAndParam[1],Object.class);
        return mergeQuery(obj);
    }

    /**
     * Each row from the two-entity query is an Object[] ordered as in the from clause, SiebelLov
     * at 0 and ProductTypeExtend at 1; changing the select would break these casts. An empty list
     * gives an empty result.
     */
    private List<ProductSubType> mergeQuery(List list){
        List<ProductSubType> productSubTypes=new ArrayList<>();
        for (Object obj:list){
            Object[] data=(Object[])obj;
            ProductSubType productSubType=new ProductSubType((SiebelLov) data[0],(ProductTypeExtend)data[1]);
            productSubTypes.add(productSubType);
        }
        return productSubTypes;
    }

    public ProductSubType getProductSubType(String siebelId){
        ProductSubType condition=new ProductSubType();
        condition.setSiebelId(siebelId);
        List<ProductSubType> list=getList(condition);
        // Returns the first match, or null when none; because the query requires the shown flag Y,
        // a sub-type whose flag has been changed is not found here.
        return Beans.isEmpty(list)?null:list.get(0);
    }

    public void updateProductSubType(ProductSubType productSubType){
        List<ProductTypeExtend> extends_=baseDao.findEntity("from ProductTypeExtend p where p.id = ? and p.siebelId = ? and p.orgId = ? ",
                new Object[]{productSubType.getId(),productSubType.getSiebelId(),StringUtils.getOrgId()},ProductTypeExtend.class);
        // Nothing is written unless an extension row matches the id, the Siebel id and the current
        // organization together; otherwise the call returns without any change.
        if (Beans.isEmpty(extends_)){
            return;
        }
        SiebelLov lov=siebelLovService.getSiebelLov(productSubType.getSiebelId());
        // The discount is stored in the list value's low field; the controller checks it as
        // numeric before calling.
        lov.setLow(productSubType.getDiscount());
        baseDao.update(lov);
        ProductTypeExtend productTypeExtend=extends_.get(0);
        productTypeExtend.setIsShow(productSubType.getIsShow());
        baseDao.update(productTypeExtend);
    }



}
