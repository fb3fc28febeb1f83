/*
 * Builds and runs the Oracle SQL behind the product report. It covers the products under the
 * current partner's organisation, whether listed directly or through distribution records, crossed
 * with that organisation's partner accounts and checked against CX_DISTRIBU_REL assignment
 * records. Both query methods assemble the same statement and positional arguments from a
 * ProductCondition in the same order, and differ only in whether BaseDao returns one page or all
 * rows. Each result row is an Object[] read by fixed index into a ProductVo, so the select list
 * order and the mapping indices must change together.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 商品统计报表服务
 */
@Service("productReportService")
public class ProductReportService {
    /**
     * Runs the raw SQL: searchBySql returns a Page of Object[] rows, and findBySql returns a plain
     * list.
     */
    @Autowired
    private BaseDao baseDao;
    /**
     * Returns page pageno of the filtered report, with Constant.DEFAULT_ROWS rows per page and the
     * page's Object[] rows replaced by ProductVo objects.
     */
    public Page getProductsByPage(Employee me, ProductCondition con, int pageno) {
        StringBuffer sql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // apr unions products listed under an ORGID with products distributed to a dealer (the
        // dealer id taken as ORGID), then joins them to that ORGID's partner accounts. DISTINCT
        // drops fully identical rows, and IS_DIS is 是 when a CDR row matched and 否 when CDR.ROW_ID
        // is null.
        sql.append(" SELECT distinct apr.ROW_ID,apr.PRODNO, apr.NAME,apr.PRODSPEC, apr.PRODTYPE, apr.SUBTYPE, apr.ORGID, apr.PARTNERID,apr.REGIONID, ")
        .append("   apr.DISTRICTID, apr.PARTNERCHNLTYPE, apr.PARTNERCODE,apr.PARTNERNAME,CDR.INVALID_DATE,CDR.IS_DISAPLY,DECODE(CDR.ROW_ID, NULL, '否', '是') IS_DIS ,apr.easno ,apr.UnitType")
        .append(" from ( SELECT PROD_LIST.ROW_ID, PROD_LIST.PRODNO, PROD_LIST.NAME,PROD_LIST.PRODSPEC, PROD_LIST.PRODTYPE,PROD_LIST.SUBTYPE,PROD_LIST.ORGID,  ")
        .append(" CAPA.PARTNERID, CAPA.REGIONID,CAPA.DISTRICTID, CAPA.PARTNERCHNLTYPE, CAPA.PARTNERCODE,CAPA.PARTNERNAME ,prod_list.EASNO,prod_list.UNITTYPE  ")
        .append(" FROM (SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC, CAPV.PRODTYPE, CAPV.SUBTYPE,CAPV.ORGID ,capv.EASNo,capv.UnitType  FROM CX_AWK_PRODLIST_VIEW CAPV ")
        .append("  UNION ALL ")
        .append(" SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC,CAPV.PRODTYPE, CAPV.SUBTYPE,CDD.DEALER_ID ORGID,capv.EASNo,capv.UnitType FROM CX_DL_DISTRIBU CDD, CX_AWK_PRODLIST_VIEW CAPV ")
        .append(" WHERE CDD.PRODUCT_CODE_ID = CAPV.ROW_ID ) PROD_LIST, CX_AWK_PRTNR_ACCOUNTLIST_VIEW CAPA ")
        .append("  WHERE PROD_LIST.ORGID = CAPA.ORGID ) apr, CX_DISTRIBU_REL CDR ");
        // The args list must match the order of the ? marks as they are appended. The partner id
        // always fills the first one, so every result is limited to the current partner's ORGID.
        sql.append("  WHERE apr.ORGID=?");
        args.add(me.getCurrentPartner().getId());
        // 客户经销商id
        if (StringUtils.isNotEmpty(con.getApplyId())) {
            // Each optional filter adds its clause and its argument together; a null or empty
            // value (StringUtils.isNotEmpty) skips both.
            sql.append(" AND apr.PARTNERID = ? ");
            args.add(con.getApplyId());
        }
        // 客户渠道类别
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            sql.append("  AND apr.PARTNERCHNLTYPE = ? ");
            args.add(con.getSaleChannelTypeCode());
        }
        // 客户大区
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            sql.append(" AND apr.DISTRICTID = ? ");
            args.add(con.getBigAreaCode());
        }
        // 客户对应区域
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            sql.append(" AND apr.REGIONID = ? ");
            args.add(con.getAreaCode());
        }
        // 产品类别
        if (StringUtils.isNotEmpty(con.getProType())) {
            sql.append(" AND apr.PRODTYPE=? ");
            args.add(con.getProType());
        }
        // 产品子类别
        if (StringUtils.isNotEmpty(con.getSubType())) {
            sql.append(" AND apr.SUBTYPE = ? ");
            args.add(con.getSubType());
        }
        //是否库存可见
        if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
            // "true" keeps rows marked visible (Y); any other non-empty value keeps rows marked N.
            if ("true".equals(con.getTrueorflaseDisplay())) {
                sql.append(" and CDR.IS_DISAPLY ='Y' ");
            }else {
                sql.append(" and CDR.IS_DISAPLY ='N' ");
            }
        }
        //是否有失效日期
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            // "true" keeps relations that have an invalid date; any other non-empty value keeps
            // those without one.
            if ("true".equals(con.getTrueorflasedate())) {
                sql.append("and CDR.INVALID_DATE is not null ");
            }else {
                sql.append("and CDR.INVALID_DATE is null ");
            }
        }
        // 是否分配
        if (!"X".equals(con.getTrueorflase())) {
            if ("true".equals(con.getTrueorflase())) {
                sql.append(" and apr.OrgId = cdr.supplier_id  and apr.PartnerId = cdr.partner_id  and apr.row_id = cdr.product_id ");
            }else {
                sql.append(" AND apr.ORGID = CDR.SUPPLIER_ID(+) AND apr.PARTNERID = CDR.PARTNER_ID(+) AND apr.ROW_ID = CDR.PRODUCT_ID(+) ")
                .append(" AND  CDR.ROW_ID IS NULL ");
            }
        }else {
            // Every branch supplies the apr–CDR join predicates. The FROM clause lists both
            // without a join of its own, so dropping them would pair every apr row with every CDR
            // row.
            sql.append(" and apr.OrgId = cdr.supplier_id(+) and apr.PartnerId = cdr.partner_id(+) and apr.row_id = cdr.product_id(+) ");
        }
        // Pages are cut from this order, highest product number first.
        sql.append(" order by apr.PRODNO desc ");
        Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, null);
        List<ProductVo> voList = new ArrayList<ProductVo>();
        for(int i=0;i<page.getList().size();i++){
                // Column map: 1 PRODNO, 2 NAME, 3 PRODSPEC, 4 PRODTYPE, 5 SUBTYPE, 11 PARTNERCODE,
                // 12 PARTNERNAME, 13 INVALID_DATE, 14 IS_DISAPLY, 15 IS_DIS, 16 EASNO, 17
                // UNITTYPE. Indices 0 and 6–10 are selected but not copied into the VO.
                Object objs[] = (Object[])page.getList().get(i);
                ProductVo vo = new ProductVo();
                vo.setProdNo((String)objs[1]);
                vo.setProductName((String)objs[2]);
                vo.setProdspec((String)objs[3]);
                vo.setProdtype((String)objs[4]);
                vo.setSubtype((String)objs[5]);
                vo.setPartnerCode((String)objs[11]);
                vo.setPartnerName((String)objs[12]);
                vo.setInvalidDate((java.util.Date)objs[13]);
                vo.setIsDisaply((String)objs[14]);
                vo.setIsDis((String)objs[15]);
                vo.setEasNo((String)objs[16]);
                vo.setUnitType((String)objs[17]);
                voList.add(vo);
              }
        // Only the page's list is swapped, so callers get ProductVo elements instead of raw
        // arrays.
        page.setList(voList);
        return page;
    }
    /**
     * 商品信息统计报表
     */
    
    public List<ProductVo> getReportProductList(Employee me, ProductCondition con) {
        
        // Same statement and filters as getProductsByPage, kept in step by hand. A change to one
        // must be repeated in the other, or the exported file will not match the list page.
        StringBuffer sql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        sql.append(" SELECT distinct apr.ROW_ID,apr.PRODNO, apr.NAME,apr.PRODSPEC, apr.PRODTYPE, apr.SUBTYPE, apr.ORGID, apr.PARTNERID,apr.REGIONID, ")
        .append("   apr.DISTRICTID, apr.PARTNERCHNLTYPE, apr.PARTNERCODE,apr.PARTNERNAME,CDR.INVALID_DATE,CDR.IS_DISAPLY,DECODE(CDR.ROW_ID, NULL, '否', '是') IS_DIS ,apr.easno ,apr.UnitType")
        .append(" from ( SELECT PROD_LIST.ROW_ID, PROD_LIST.PRODNO, PROD_LIST.NAME,PROD_LIST.PRODSPEC, PROD_LIST.PRODTYPE,PROD_LIST.SUBTYPE,PROD_LIST.ORGID,  ")
        .append(" CAPA.PARTNERID, CAPA.REGIONID,CAPA.DISTRICTID, CAPA.PARTNERCHNLTYPE, CAPA.PARTNERCODE,CAPA.PARTNERNAME ,prod_list.EASNO,prod_list.UNITTYPE  ")
        .append(" FROM (SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC, CAPV.PRODTYPE, CAPV.SUBTYPE,CAPV.ORGID ,capv.EASNo,capv.UnitType  FROM CX_AWK_PRODLIST_VIEW CAPV ")
        .append("  UNION ALL ")
        .append(" SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC,CAPV.PRODTYPE, CAPV.SUBTYPE,CDD.DEALER_ID ORGID,capv.EASNo,capv.UnitType FROM CX_DL_DISTRIBU CDD, CX_AWK_PRODLIST_VIEW CAPV ")
        .append(" WHERE CDD.PRODUCT_CODE_ID = CAPV.ROW_ID ) PROD_LIST, CX_AWK_PRTNR_ACCOUNTLIST_VIEW CAPA ")
        .append("  WHERE PROD_LIST.ORGID = CAPA.ORGID ) apr, CX_DISTRIBU_REL CDR ");
        // As in the paged query, the partner id is always the first positional argument.
        sql.append("  WHERE apr.ORGID=?");
        args.add(me.getCurrentPartner().getId());
        // 客户经销商id
        if (StringUtils.isNotEmpty(con.getApplyId())) {
            sql.append(" AND apr.PARTNERID = ? ");
            args.add(con.getApplyId());
        }
        // 客户渠道类别
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            sql.append("  AND apr.PARTNERCHNLTYPE = ? ");
            args.add(con.getSaleChannelTypeCode());
        }
        // 客户大区
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            sql.append(" AND apr.DISTRICTID = ? ");
            args.add(con.getBigAreaCode());
        }
        // 客户对应区域
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            sql.append(" AND apr.REGIONID = ? ");
            args.add(con.getAreaCode());
        }
        // 产品类别
        if (StringUtils.isNotEmpty(con.getProType())) {
            sql.append(" AND apr.PRODTYPE=? ");
            args.add(con.getProType());
        }
        // 产品子类别
        if (StringUtils.isNotEmpty(con.getSubType())) {
            sql.append(" AND apr.SUBTYPE = ? ");
            args.add(con.getSubType());
        }
        //是否库存可见
        if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
            if ("true".equals(con.getTrueorflaseDisplay())) {
                sql.append(" and CDR.IS_DISAPLY ='Y' ");
            }else {
                sql.append(" and CDR.IS_DISAPLY ='N' ");
            }
        }
        //是否有失效日期
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            if ("true".equals(con.getTrueorflasedate())) {
                sql.append("and CDR.INVALID_DATE is not null ");
            }else {
                sql.append("and CDR.INVALID_DATE is null ");
            }
        }
        // 是否分配
        if (!"X".equals(con.getTrueorflase())) {
            // Same three-way assignment join as in getProductsByPage: "X" outer-joins, "true"
            // inner-joins, and anything else keeps only unassigned rows.
            if ("true".equals(con.getTrueorflase())) {
                sql.append(" and apr.OrgId = cdr.supplier_id  and apr.PartnerId = cdr.partner_id  and apr.row_id = cdr.product_id ");
            }else {
                sql.append(" AND apr.ORGID = CDR.SUPPLIER_ID(+) AND apr.PARTNERID = CDR.PARTNER_ID(+) AND apr.ROW_ID = CDR.PRODUCT_ID(+) ");
                sql.append("  AND   CDR.ROW_ID IS NULL  ");
            }
        }else {
            sql.append(" and apr.OrgId = cdr.supplier_id(+) and apr.PartnerId = cdr.partner_id(+) and apr.row_id = cdr.product_id(+) ");
        }
        sql.append(" order by apr.PRODNO desc ");
        // findBySql returns all matching rows, unpaged, and the export writes every one of them.
        List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
        List<ProductVo> voList = new ArrayList<ProductVo>();
        for(int i=0;i<list.size();i++){
                // Uses the same column indices as the paged mapping above.
                Object objs[] = list.get(i);
                ProductVo vo = new ProductVo();
                vo.setProdNo((String)objs[1]);
                vo.setProductName((String)objs[2]);
                vo.setProdspec((String)objs[3]);
                vo.setProdtype((String)objs[4]);
                vo.setSubtype((String)objs[5]);
                vo.setPartnerCode((String)objs[11]);
                vo.setPartnerName((String)objs[12]);
                vo.setInvalidDate((java.util.Date)objs[13]);
                vo.setIsDisaply((String)objs[14]);
                vo.setIsDis((String)objs[15]);
                vo.setEasNo((String)objs[16]);
                vo.setUnitType((String)objs[17]);
                voList.add(vo);
              }
        return voList;
    }
    
    
    /**
     * Standalone demo of string identity. s2 is created with new, so s1 == s2 compares two
     * distinct objects and prints "s1 != s2", while equals compares characters and prints "s1
     * equals s2". The intern call's result only feeds the stderr line and does not change s2.
     */
    public static void main(String[] args) {
        String s1 = "Monday";
        String s2 = new String("Monday");
        System.err.println("----------"+s2.intern());
        if (s1 == s2) {
            System.out.println("s1 == s2");
        } else {
            System.out.println("s1 != s2");
        }
        if (s1.equals(s2)) {
            System.out.println("s1 equals s2");
        } else {
            System.out.println("s1 not equals s2");
        }
    }
}
