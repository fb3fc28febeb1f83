/*
 * Finds duplicated dealer and product rows in CX_DL_DISTRIBU and removes single records. getList
 * builds a grouped SQL query with optional substring filters and pages it through NewBaseDao. It
 * then replaces each raw row map with a PartnerProductCondition that carries display names from
 * Cache. getRedundancyList pages the full rows for an exact dealer and product, and delete removes
 * one record by id through BaseDao.
 */
package com.garlalin.crm.operationtool;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperationToolService {

    @Autowired
    private NewBaseDao newBaseDao;

    @Autowired
    BaseDao baseDao;

    public Page getList(int pageno, PartnerProductCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The quoted aliases label the columns partnerId and productId, which are the keys the
        // conversion loop below looks for.
        hql.append("select dealer_id \"partnerId\", product_code_id \"productId\"  from CX_DL_DISTRIBU ");
        hql.append(" where 1=1 ");
        if (Beans.isNotEmpty(condition.getPartnerId())) {
            hql.append(" and dealer_id like ? ");
            // Wrapping the value in % turns it into a contains match, so partner 123 becomes %123%
            // and matches dealer 0012345. The value is bound as a parameter rather than joined
            // into the SQL.
            args.add(new StringBuilder("%").append(condition.getPartnerId()).append("%").toString());
        }

        if (Beans.isNotEmpty(condition.getProductId())) {
            hql.append(" and product_code_id like ? ");
            args.add(new StringBuilder("%").append(condition.getProductId()).append("%").toString());
        }
        // only dealer/product pairs that occur more than once
        hql.append(" group by dealer_id, product_code_id having count(*) > 1 ");
        // A null page size falls back to ten rows per page.
        int rowsize = condition.getPageSize() == null ? 10 : condition.getPageSize().intValue();
        Page page = newBaseDao.findPageBySql(hql.toString(), args, pageno, rowsize);

        List<Map<String, String>> list = page.getList();
        List<PartnerProductCondition> newList = new ArrayList<>();
        for (Map<String, String> map : list) {
            String partnerId = "";
            String partnerName = "";
            String productId = "";
            String productName = "";
            // Keys are matched ignoring case, so the values are found whatever case the returned
            // aliases carry. A missing key leaves that field as an empty string.
            for (String k : map.keySet()) {
                if (k.equalsIgnoreCase("partnerId")) {
                    partnerId = map.get(k);
                    // Display names come from Cache rather than from a join in the query.
                    partnerName = Cache.getPartnerName(partnerId);
                }
                if (k.equalsIgnoreCase("productId")) {
                    productId = map.get(k);
                    productName = Cache.getProductName(productId);
                }
            }
            PartnerProductCondition partnerProduct = new PartnerProductCondition();
            partnerProduct.setPartnerId(partnerId);
            partnerProduct.setPartnerName(partnerName);
            partnerProduct.setProductId(productId);
            partnerProduct.setProductName(productName);
            newList.add(partnerProduct);
        }

        Page page1 = page;
        // The converted list replaces the raw maps in the same Page object, so the paging figures
        // from the query are kept.
        page1.setList(newList);
        return page1;
    }

    public Page getRedundancyList(String partnerId, String productId, int pageno, PartnerProductCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" select row_id \"id\", dealer_id \"partnerId\",product_code_id \"productId\",INVALID_DATE \"invalidDate\",STOCK_MAX \"stockMax\",");
        hql.append(" STOCK_MIN \"stockMin\",internal_Code \"internalCode\",DIVIDE_QUANTITY \"divideQuanitity\",RADIX_MAX \"radmixMax\",RADIX_Min \"radixMin\" ");
        hql.append(" from CX_DL_DISTRIBU where 1=1 ");
        // An empty partnerId or productId drops that condition, and the query then covers all
        // dealers or all products.
        if (Beans.isNotEmpty(partnerId)) {
            hql.append(" and dealer_id = ? ");
            args.add(partnerId);
        }

        if (Beans.isNotEmpty(productId)) {
            hql.append(" and product_code_id  = ?");
            args.add(productId);
        }
        // A null page size defaults to ten rows, the same as in getList.
        int rowsize = condition.getPageSize() == null ? 10 : condition.getPageSize().intValue();
        return newBaseDao.findPageBySql(hql.toString(), args, pageno, rowsize);
    }

    public void delete(String id) {
        // Removes the PartnerProduct entity with the given id through the generic BaseDao rather
        // than NewBaseDao.
        this.baseDao.deleteById(PartnerProduct.class, id);
    }

}
