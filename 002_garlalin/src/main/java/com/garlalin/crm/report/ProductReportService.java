/*
 * Builds and runs the dealer product-distribution report for the current employee's partner
 * organization, either one page at a time or as a full list. Both query methods build the same
 * native SQL. A product-per-partner set is joined to the distribution relation table, and optional
 * filters from the condition object add bound parameters in step with their placeholders. A
 * three-way mode chooses how the relation table is joined. Result rows come back as object arrays
 * whose positions follow the SELECT list, and these are copied into ProductVo objects; a separate
 * main method prints string identity and equality checks.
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
 * 产品代理关系查询统计
 */
@Service("productReportService")
public class ProductReportService
{
	/**
	 * DAO that runs the native SQL: searchBySql returns one page and findBySql returns every row.
	 */
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * 代理查询（分页）
	 * @param me
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getProductsByPage(Employee me, ProductCondition con, int pageno){
		// The SQL text and its bind values grow together, so each "?" appended must be matched by
		// exactly one args.add in the same order, or values bind to the wrong columns.
		StringBuffer sql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// The inner union lists every product under its own ORGID and, through CX_DL_DISTRIBU, the
		// same product again under each DEALER_ID. Joining on ORGID with the partner account view
		// then pairs each product with every partner of that organization. DISTINCT drops
		// duplicate rows, and DECODE puts '否' in IS_DIS when no relation row matched and '是' when
		// one did. CDR is only listed here; its join condition is appended further down.
		sql.append(" SELECT distinct apr.ROW_ID,apr.PRODNO, apr.NAME,apr.PRODSPEC, apr.PRODTYPE, apr.SUBTYPE, apr.ORGID, apr.PARTNERID,apr.REGIONID, ")
			.append("   apr.DISTRICTID, apr.PARTNERCHNLTYPE, apr.PARTNERCODE,apr.PARTNERNAME,CDR.INVALID_DATE,CDR.IS_DISAPLY,DECODE(CDR.ROW_ID, NULL, '否', '是') IS_DIS ,apr.easno ,apr.UnitType")
			.append(" from ( SELECT PROD_LIST.ROW_ID, PROD_LIST.PRODNO, PROD_LIST.NAME,PROD_LIST.PRODSPEC, PROD_LIST.PRODTYPE,PROD_LIST.SUBTYPE,PROD_LIST.ORGID,  ")
			.append(" CAPA.PARTNERID, CAPA.REGIONID,CAPA.DISTRICTID, CAPA.PARTNERCHNLTYPE, CAPA.PARTNERCODE,CAPA.PARTNERNAME ,prod_list.EASNO,prod_list.UNITTYPE  ") 
			.append(" FROM (SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC, CAPV.PRODTYPE, CAPV.SUBTYPE,CAPV.ORGID ,capv.EASNo,capv.UnitType  FROM CX_AWK_PRODLIST_VIEW CAPV ")
			.append("  UNION ALL ") 
			.append(" SELECT CAPV.ROW_ID, CAPV.PRODNO, CAPV.NAME,CAPV.PRODSPEC,CAPV.PRODTYPE, CAPV.SUBTYPE,CDD.DEALER_ID ORGID,capv.EASNo,capv.UnitType FROM CX_DL_DISTRIBU CDD, CX_AWK_PRODLIST_VIEW CAPV ") 
			.append(" WHERE CDD.PRODUCT_CODE_ID = CAPV.ROW_ID ) PROD_LIST, CX_AWK_PRTNR_ACCOUNTLIST_VIEW CAPA ")
			.append("  WHERE PROD_LIST.ORGID = CAPA.ORGID ) apr, CX_DISTRIBU_REL CDR ");
		
		// Always scoped to the logged-in employee's current partner, so this value must stay first
		// in args.
		sql.append("  WHERE apr.ORGID=?") ;
		args.add(me.getCurrentPartner().getId());
		
		// StringUtils.isNotEmpty is false for null and "", so blank condition fields add no
		// filter.
		if (StringUtils.isNotEmpty(con.getApplyId())) {
			sql.append(" AND apr.PARTNERID = ? ");
			args.add(con.getApplyId());
		}

		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			sql.append("  AND apr.PARTNERCHNLTYPE = ? ");
			args.add(con.getSaleChannelTypeCode());
		}

		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			sql.append(" AND apr.DISTRICTID = ? ");
			args.add(con.getBigAreaCode());
		}

		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			sql.append(" AND apr.REGIONID = ? ");
			args.add(con.getAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getProType())) {
			sql.append(" AND apr.PRODTYPE=? ");
			args.add(con.getProType());
		}

		if (StringUtils.isNotEmpty(con.getSubType())) {
			sql.append(" AND apr.SUBTYPE = ? ");
			args.add(con.getSubType());
		}
		
		// Any non-empty value other than "true" selects the 'N' rows.
		if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
			if("true".equals(con.getTrueorflaseDisplay())){
				sql.append(" and CDR.IS_DISAPLY ='Y' ");
			}else{
				sql.append(" and CDR.IS_DISAPLY ='N' ");
			}
		}

		// "true" keeps rows whose relation has an invalid date; any other non-empty value keeps
		// rows without one.
		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			if ("true".equals(con.getTrueorflasedate())) {
				sql.append("and CDR.INVALID_DATE is not null ");
			} else {
				sql.append("and CDR.INVALID_DATE is null ");
			}
		}
		
		// Relation mode: "true" keeps only pairs that have a distribution relation (inner join).
		// "X" keeps all pairs, with relation columns filled when present (Oracle (+) outer join).
		// Any other value, including null or empty, keeps only pairs with no relation, through the
		// outer join plus CDR.ROW_ID IS NULL.
		if(!"X".equals(con.getTrueorflase())){
			if("true".equals(con.getTrueorflase())){
				sql.append(" and apr.OrgId = cdr.supplier_id " + 
						" and apr.PartnerId = cdr.partner_id " + 
						" and apr.row_id = cdr.product_id ") ;
			}
			else{
				sql.append(" AND apr.ORGID = CDR.SUPPLIER_ID(+) AND apr.PARTNERID = CDR.PARTNER_ID(+) AND apr.ROW_ID = CDR.PRODUCT_ID(+) ")
					.append(" AND  CDR.ROW_ID IS NULL ");
			}
		}else{
			sql.append(" and apr.OrgId = cdr.supplier_id(+) " + 
						" and apr.PartnerId = cdr.partner_id(+) " + 
						" and apr.row_id = cdr.product_id(+) ") ;
		}
		
		// Sorting by product number descending gives pages a fixed order, so moving from one page
		// number to the next walks through the same sequence.
		sql.append(" order by apr.PRODNO desc ");
		
		// Page size comes from Constant.DEFAULT_ROWS; the final null is handed to the DAO
		// unchanged.
		Page page = baseDao.searchBySql(sql.toString(),
				args.toArray(), Constant.DEFAULT_ROWS, pageno,null);
		
		List<ProductVo> voList = new ArrayList<ProductVo>();
		
		// Indexes follow the SELECT list: 1 PRODNO to 5 SUBTYPE, 11 PARTNERCODE, 12 PARTNERNAME,
		// 13 INVALID_DATE, 14 IS_DISAPLY, 15 IS_DIS, 16 easno, 17 UnitType. Columns 0 and 6 to 10
		// are fetched but not copied, and any change to the column list means shifting these
		// indexes.
		for(int i=0;i<page.getList().size();i++){
			Object[] objs = (Object[])page.getList().get(i);
			ProductVo vo = new ProductVo();
			vo.setProdNo((String)objs[1]);
			vo.setProductName((String)objs[2]);
			vo.setProdspec((String)objs[3]);
			vo.setProdtype((String)objs[4]);
			vo.setSubtype((String)objs[5]);
			vo.setPartnerCode((String)objs[11]);        // 经销商代码
			vo.setPartnerName((String)objs[12]);        // 经销商名称
			vo.setInvalidDate((Date)objs[13]);
			vo.setIsDisaply((String)objs[14]);
			vo.setIsDis((String)objs[15]);
			vo.setEasNo((String)objs[16]);
			vo.setUnitType((String)objs[17]);
			voList.add(vo);
		}
		// Replaces the raw Object[] rows with value objects, so callers of the page get ProductVo
		// elements.
		page.setList(voList);
		
		return page;
	}
	
	/**
	 * Same SQL, filters and relation modes as getProductsByPage, but without paging, so every
	 * matching row is returned. The two SQL texts and both index mappings must be changed
	 * together.
	 */
	public List<ProductVo> getReportProductList(Employee me, ProductCondition con){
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
		
		sql.append("  WHERE apr.ORGID=?") ;
		args.add(me.getCurrentPartner().getId());
		
		if (StringUtils.isNotEmpty(con.getApplyId())) {
			sql.append(" AND apr.PARTNERID = ? ");
			args.add(con.getApplyId());
		}

		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			sql.append("  AND apr.PARTNERCHNLTYPE = ? ");
			args.add(con.getSaleChannelTypeCode());
		}

		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			sql.append(" AND apr.DISTRICTID = ? ");
			args.add(con.getBigAreaCode());
		}

		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			sql.append(" AND apr.REGIONID = ? ");
			args.add(con.getAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getProType())) {
			sql.append(" AND apr.PRODTYPE=? ");
			args.add(con.getProType());
		}

		if (StringUtils.isNotEmpty(con.getSubType())) {
			sql.append(" AND apr.SUBTYPE = ? ");
			args.add(con.getSubType());
		}
		
		if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
			if("true".equals(con.getTrueorflaseDisplay())){
				sql.append(" and CDR.IS_DISAPLY ='Y' ");
			}else{
				sql.append(" and CDR.IS_DISAPLY ='N' ");
			}
		}

		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			if ("true".equals(con.getTrueorflasedate())) {
				sql.append("and CDR.INVALID_DATE is not null ");
			} else {
				sql.append("and CDR.INVALID_DATE is null ");
			}
		}
		
		if(!"X".equals(con.getTrueorflase())){
			if("true".equals(con.getTrueorflase())){
				sql.append(" and apr.OrgId = cdr.supplier_id " + 
						" and apr.PartnerId = cdr.partner_id " + 
						" and apr.row_id = cdr.product_id ") ;
			}
			else{
				sql.append(" AND apr.ORGID = CDR.SUPPLIER_ID(+) AND apr.PARTNERID = CDR.PARTNER_ID(+) AND apr.ROW_ID = CDR.PRODUCT_ID(+) ");
				sql.append("  AND   CDR.ROW_ID IS NULL  ");
			}
		}else{
			sql.append(" and apr.OrgId = cdr.supplier_id(+) " + 
						" and apr.PartnerId = cdr.partner_id(+) " + 
						" and apr.row_id = cdr.product_id(+) ") ;
		}
		
		sql.append(" order by apr.PRODNO desc ");
		
		// No page size here: the whole result is loaded into memory at once.
		List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
		
		List<ProductVo> voList = new ArrayList<ProductVo>();
		
		for(int i=0;i<list.size();i++){
			Object[] objs = list.get(i);
			ProductVo vo = new ProductVo();
			vo.setProdNo((String)objs[1]);
			vo.setProductName((String)objs[2]);
			vo.setProdspec((String)objs[3]);
			vo.setProdtype((String)objs[4]);
			vo.setSubtype((String)objs[5]);
			vo.setPartnerCode((String)objs[11]);        // 经销商代码
			vo.setPartnerName((String)objs[12]);        // 经销商名称
			vo.setInvalidDate((Date)objs[13]);
			vo.setIsDisaply((String)objs[14]);
			vo.setIsDis((String)objs[15]);
			vo.setEasNo((String)objs[16]);
			vo.setUnitType((String)objs[17]);
			voList.add(vo);
		}
		return voList;
	}
	
	/**
	 * Demo that does not use the service. s2 is a new object, so s1 == s2 is false and "s1 != s2"
	 * prints, while equals compares contents and prints "s1 equals s2".
	 */
	public static void main(String[] args) {
		String s1 = "Monday";
		// new 关键字造出来的字符串不可能指向常量池里的某个值
		String s2 = new String("Monday");
		// intern returns the pooled "Monday" instance, but the result is only printed; s2 still
		// refers to the separate object.
		System.err.println("----------" + s2.intern());
		if (s1 == s2) {
			// 常量池（constant pool）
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
