/*
 * Builds the paged safety-stock list from CX_DL_DISTRIBU and adds shipment figures read through a
 * second session factory. getList runs a filtered native query through NewBaseDao. For each
 * distinct partner on the page it looks up the partner in Cache, takes the segment after the last
 * dot of its external code, and calls getFH_quality for that repository's 90-day shipment totals,
 * indexed by product id. Rows whose product has shipment data gain the total, the rounded-up daily
 * average, the repository, the product number and the product name.
 */
package com.garlalin.crm.safetystockpartner;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SafetyStockPartnerService {

    @Autowired
    NewBaseDao newBaseDao;
    @Autowired
    SessionFactory sessionFactory2;

    /**
     * Returns an empty Page when no rows match or the first row's partner has no external code;
     * otherwise it returns the enriched rows with the query's total count.
     */
    public Page getList(int pageno, safetyStockPartnerCondition con) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        // The quoted aliases become the keys of each result map, and the enrichment loop below
        // reads partnerId and productId by those keys.
        hql.append( " select row_id \"id\", dealer_id \"partnerId\",product_code_id \"productId\",INVALID_DATE "
                        + "\"invalidDate\",STOCK_MAX \"stockMax\"," );
        hql.append( " STOCK_MIN \"stockMin\",internal_Code \"internalCode\",DIVIDE_QUANTITY \"divideQuanitity\",RADIX_MAX "
                        + "\"radmixMax\",RADIX_Min \"radixMin\" " );
        // 1=1 lets each optional filter be appended as "and ..."; each ? is bound from args in the
        // order the filters were added.
        hql.append( " from CX_DL_DISTRIBU where 1=1 " );
        if( Beans.isNotEmpty( con.getPartnerId() ) ) {
            hql.append( " and dealer_id = ? " );
            args.add( con.getPartnerId() );
        }
        if( Beans.isNotEmpty( con.getProductId() ) ) {
            hql.append( " and product_code_id  = ?" );
            args.add( con.getProductId() );
        }

        hql.append( " order by create_dt" );
        Page page = newBaseDao.findPageBySql( hql.toString(), args, pageno, Constant.DEFAULT_ROWS );
        List<Map<String, Object>> list = page.getList();
        if( Beans.isEmpty( list ) || list.size() < 1 ) {
            return new Page();
        }
        // Only the first row's partner is checked here, so if it has no external code the whole
        // page comes back empty, even when other rows' partners have one.
        Customer cus = Cache.getApplyer( list.get( 0 ).get( "partnerId" ).toString() );
        if( Beans.isEmpty( cus.getExtCode() ) ) {
            return new Page();
        }
        // partnerHandleMap holds each partner's shipment rows keyed by product id, so
        // getFH_quality runs once per distinct partner on the page; pdMap keeps the cached Product
        // for the name lookup.
        Map<String, Map<String, Object[]>> partnerHandleMap = new HashMap<>();
        Map<String, Product> pdMap = new HashMap<>();
        for( Map<String, Object> safety : list ) {
            String partnerId = safety.get( "partnerId" ).toString();
            Map<String, Object[]> handleMap = partnerHandleMap.get( partnerId );
            if( handleMap == null ) {
                handleMap = new HashMap<>();
                partnerHandleMap.put( partnerId, handleMap );
                cus = Cache.getApplyer( partnerId );
                if( cus != null && Beans.isNotEmpty( cus.getExtCode() ) ) {
                    // For an external code X.Y.Z this yields Z; a code without a dot is used
                    // whole, since lastIndexOf returns -1.
                    String easNoPartner = cus.getExtCode().substring( cus.getExtCode().lastIndexOf( "." ) + 1 );
                    List<Object[]> qualityList = getFH_quality( easNoPartner );
                    for( Object[] objs : qualityList ) {
                        // Each shipment row is [qua, REPOSITORY, PRODUCT_NUMBER], matching the
                        // select order in getFH_quality; products not found in Cache are dropped.
                        String product_number = objs[2].toString();
                        String productIdStock = "";
                        Product pd = Cache.getProductByNo( product_number );
                        if( Beans.isNotEmpty( pd ) ) {
                            productIdStock = pd.getId();
                            handleMap.put( productIdStock, objs );
                            pdMap.put( productIdStock, pd );// 产品名
                        }
                    }
                }
            }
            String productId = safety.get( "productId" ).toString();// 获取主表上的产品
            // Rows whose product has no shipment entry for its partner keep only the columns from
            // the main query.
            Object[] objs = handleMap.get( productId );
            if( Beans.isNotEmpty( objs ) ) {
                String eas_NoStock = objs[1].toString();
                Double sum_qua = Double.valueOf( objs[0].toString() );
                // The average is per day over the 90-day window, rounded up. For example, a summed
                // quantity of 180 becomes qua 181 in the query; 181 / 90 ≈ 2.01, which is stored
                // as 3.0.
                Double avg_qua = Math.ceil( sum_qua / 90 );
                String product_number = objs[2].toString();
                safety.put( "sumQua", sum_qua );
                safety.put( "easNoStock", eas_NoStock );
                safety.put( "avgQua", avg_qua );
                safety.put( "productNumber", product_number );
                safety.put( "productName", pdMap.get( productId ).getName() );
            }

        }

        // The page is rebuilt around the same enriched maps, with the original total count, so
        // paging still reflects every match rather than just this page.
        Page page2 = new Page( list, pageno, Constant.DEFAULT_ROWS, page.getCount() );
        return page2;
    }

    /**
     * Returns rows of [qua, REPOSITORY, PRODUCT_NUMBER] for one repository; on a
     * HibernateException the trace is printed and an empty list is returned.
     */
    public List<Object[]> getFH_quality(String easNoPartner) {
        Session session = sessionFactory2.openSession();
        List<Object[]> list_num = new ArrayList<>();
        try {
            // The cutoff is 90 days before today, formatted as yyyy-MM-dd and bound as the first
            // parameter.
            String date_before = DateUtils.getNewDateBefore( new Date(), "yyyy-MM-dd", 90 );
            StringBuilder sb = new StringBuilder();
            // qua is the summed quantity plus one for each repository and product pair;
            // WITH(NOLOCK) is a SQL Server table hint that reads without taking shared locks.
            sb.append( " SELECT SUM(QUANTITY)+1 qua ,REPOSITORY,PRODUCT_NUMBER " ).append(
                            "FROM V_Shipment WITH(NOLOCK) where CreatedDate>?" )
                            .append( " and REPOSITORY = ?" )
                            .append( " GROUP BY REPOSITORY, PRODUCT_NUMBER ORDER BY qua " );
            list_num = session.createSQLQuery( sb.toString() ).setParameter( 0, date_before )
                            .setParameter( 1, easNoPartner ).list();
        } catch (HibernateException e) {
            e.printStackTrace();
        } finally {
            // The session was opened here rather than obtained from a current context, so it is
            // closed in finally whether the query succeeds or fails.
            if( session != null ) {
                session.close();
            }
        }
        return list_num;
    }
}
