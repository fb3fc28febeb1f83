/*
 * Serves product catalog queries and maintains partner-to-product links for the current employee's
 * organization. Read methods build HQL or native SQL text in a buffer next to a positional
 * argument list: each filled-in condition adds one clause and, for each '?', one argument in the
 * same order. The text and arguments then go to BaseDao for a paged search or a plain list. Write
 * methods find or create PartnerProduct rows (per-partner stock minimum, maximum, divide quantity
 * and invalid date) and PartnerProductREL rows (supplier, partner and product with invalid date
 * and display flag), then save them through BaseDao. Most methods read the current employee's
 * current partner from BaseService, so they need a logged-in request context. Cache supplies
 * comma-joined dealer id strings for the stock-maximum queries.
 */
package com.garlalin.crm.product;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.util.ImportData;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under the explicit name "ProductService". Its only state is the
 * injected collaborators below, so one instance can serve every request while per-call data stays
 * in local variables.
 */
@Service("ProductService")
public class ProductService extends BaseService {

    /**
     * Every query and save in this class goes through this DAO: HQL through findEntity,
     * findFirstEntity and search, and native SQL through findBySql.
     */
    @Autowired
    private BaseDao             baseDao;

    /**
     * Supplies the region list that getProducts(supplierId, ...) and getPartnerList insert into
     * their Customer region filters.
     */
    @Autowired
    PersonnelService            personnelService;

    /**
     * Used only to load the supplier and test isOrg(). That result decides whether
     * getPartnerProducts and getPartnerProductsByProductNos also join the supplier's own
     * PartnerProduct.
     */
    @Autowired
    PartnerService              partnerService;

    /**
     * Source of the comma-separated id strings (getExtCodeS, getRelatedIds) that isMutilEasAccount
     * and the two-argument getParnterProductMaxLimits place inside their IN lists.
     */
    @Autowired
    Cache                       cache;

    public Product get(String id) {
        return (Product) baseDao.get(Product.class, id);
    }

    /**
     * Binds partnerId and then productId to match the two placeholders. It returns only the first
     * match, so if duplicate rows exist for the pair, the rest are ignored.
     */
    public PartnerProduct getPartnerProduct(String partnerId, String productId) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append("from PartnerProduct where partnerId = ? and productId = ? ");
        args.add(partnerId);
        args.add(productId);
        PartnerProduct p = (PartnerProduct) baseDao.findFirstEntity(hql.toString(), args.toArray(),
                PartnerProduct.class);
        return p;
    }

    /**
     * Pages Product rows, not partners, for the current partner's organization. Number and name
     * are substring matches, subType and brand are exact matches. Inactive products and products
     * without a number are always excluded, and rows are sorted by number.
     */
    public Page findPartners(ProductCondition con, String no, int pageno) {

        StringBuffer HQL = new StringBuffer();

        List<Object> args = new ArrayList<Object>();

        // The organization id is written into the query text, not bound, so args starts empty and
        // holds only the optional filter values, in the order their clauses are appended.
        HQL
                .append(new StringBuilder("from Product where orgId='")
                        .append(getCurrentEmployee().getCurrentPartner().getOrganizationid())
                        .append("' ").toString());
        // Substring match: for no "AB1" the bound value is "%AB1%", which matches any number
        // containing AB1.
        if (StringUtils.isNotBlank(no)) {
            HQL.append(" and no like ?");
            args.add(new StringBuilder("%").append(no).append("%").toString());
        }
        // con may be null in this method, so each condition on it checks for null before reading a
        // field.
        if (con != null && StringUtils.isNotBlank(con.getProdname())) {
            HQL.append(" and name like ?");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        if (con != null && StringUtils.isNotBlank(con.getSubType())) {
            HQL.append(" and subType = ?");
            args.add(con.getSubType());
        }
        if (con != null && StringUtils.isNotBlank(con.getBrand())) {
            HQL.append(" and brand = ?");
            args.add(con.getBrand());
        }
        HQL.append(" and status !='Inactive'");
        HQL.append(" and no is not null order by no ");

        // Paged with Constant.DEFAULT_ROWS rows per page; pageno is passed through unchanged.
        return this.baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * Pages the supplier's customers in the regions of con's employee, each paired with its link
     * row for product prodno; the link is null when none exists, because of the left join. con and
     * con.getEm() must not be null. Argument order must follow placeholder order: the join's
     * supplierId and productId, then the where clause's supplierId, then each optional filter as
     * appended, then the three date values.
     */
    public Page getProducts(String supplierId, String prodno, ProductCondition con, int pageno) {
        List<Object> args = new ArrayList<Object>();
        // The region string is inserted verbatim into both IN lists, so whatever
        // getFRegionsByUserId returns must already be valid list syntax for the query.
        String regions = personnelService.getFRegionsByUserId(con.getEm().getId());
        args.add(supplierId);
        args.add(prodno);
        args.add(supplierId);

        StringBuffer sf = new StringBuffer();
        // The three arguments added above line up with the two '?' in the with clause and the one
        // in the where clause, in that order.
        sf.append(new StringBuilder(
                "select a,c from Customer a left join a.ppREL c with c.supplierId=? and c.productId=?  where ( a.areaCode in ("
                        + regions + ") or a.bigAreaCode in (" + regions) + ") ) and  a.supplierId=? ")
                .toString();
        if (StringUtils.isNotEmpty(con.getProdname())) {
            sf.append(" and a.applyerName like ? ");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        // "true" keeps rows whose link has an invalid date. Any other non-empty value keeps rows
        // where it is null, which also matches customers with no link at all, because an unmatched
        // left join yields null.
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            if ("true".equals(con.getTrueorflasedate())) {
                sf.append("and c.invalidDt is not null ");
            } else {
                sf.append("and c.invalidDt is null ");
            }
        }
        // "true" requires isDisplay 'Y', anything else requires 'N'. Customers with no link row
        // fail both tests, since a null flag equals neither value.
        if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
            if ("true".equals(con.getTrueorflaseDisplay())) {
                sf.append(" and c.isDisplay ='Y' ");
            } else {
                sf.append(" and c.isDisplay ='N' ");
            }
        }
        if (StringUtils.isNotEmpty(con.getNo())) {

            String applyerCodes = con.getNo();

            String[] applyerCode = null;

            // Codes may be separated by an ASCII comma or a full-width comma, but not a mix of
            // both. A single code with neither separator is matched on its own.
            if (applyerCodes.contains(",")) {
                applyerCode = applyerCodes.split(",");
            } else if (applyerCodes.contains("，")) {
                applyerCode = applyerCodes.split("，");
            } else {
                applyerCode = new String[] { applyerCodes };
            }

            if (applyerCode != null) {
                sf.append(" and a.applyerCode in ( ");
                // Builds one placeholder per code. For example, "A1,B2" gives "in ( ?,? )" with
                // arguments A1 and B2. Pieces are not trimmed, so "A1, B2" binds " B2" with its
                // leading space.
                for (int i = 0; i < applyerCode.length; i++) {
                    sf.append(i == 0 ? "?" : ",?");
                    args.add(applyerCode[i]);
                }
                sf.append(" )");
            }
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            sf.append(" and a.partnerChnlType = ? ");
            args.add(con.getSaleChannelTypeCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            sf.append(" and a.areaCode = ? ");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            sf.append(" and a.bigAreaCode = ? ");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getBrand())) {
            sf.append(" and a.fax = ? ");
            args.add(con.getBrand());
        }
        // "true" keeps customers that already have a link for this supplier and product, other
        // values keep those without. The subquery has its own two placeholders, so supplierId and
        // prodno are bound a second time.
        if (StringUtils.isNotEmpty(con.getTrueorflase())) {
            if ("true".equals(con.getTrueorflase())) {
                sf
                        .append(" and a.applyerId in (select d.applyerId from Customer d,PartnerProductREL e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
                args.add(supplierId);
                args.add(prodno);
            } else {
                sf
                        .append(" and a.applyerId not in (select d.applyerId from Customer d,PartnerProductREL e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
                args.add(supplierId);
                args.add(prodno);
            }
        }
        // Keeps customers whose start date is not after now and whose end date, or
        // DateUtils.getEndTime() when it is null, is not before now. The values are bound as now,
        // end time, now to match the three placeholders in order.
        sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        sf.append(" order by a.bigAreaCode,a.areaCode ");
        // This search uses a fixed page size of 500, not Constant.DEFAULT_ROWS.
        Page page = this.baseDao.search(sf.toString(), args.toArray(), 500, pageno);
        return page;
    }

    /**
     * Pages the current organization's products, each paired with the link row where applyerId is
     * the partner and the current partner is the supplier; the link is null when there is none.
     * The first two arguments feed the with clause, so they must stay first in the list. con must
     * not be null.
     */
    public Page getProducts(String applyerId, ProductCondition con, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        Employee e = this.getCurrentEmployee();

        args.add(applyerId);
        args.add(e.getCurrentPartner().getId());

        hql
                .append(new StringBuilder(
                        " from Product a left join a.ppREL c with c.partnerId=? and c.supplierId=? where  a.orgId='")
                        .append(getCurrentEmployee().getCurrentPartner().getOrganizationid())
                        .append("' ").toString());
        // Clauses such as "and a.subType = ?" have no leading space and rely on the fragment
        // before them ending in one.
        if (StringUtils.isNotEmpty(con.getSubType())) {
            hql.append("and a.subType = ?");
            args.add(con.getSubType());
        }
        if (StringUtils.isNotEmpty(con.getBrand())) {
            hql.append("and a.brand = ?");
            args.add(con.getBrand());
        }
        // A product with no link row fails both display tests, since a null flag is neither 'Y'
        // nor 'N'.
        if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
            if ("true".equals(con.getTrueorflaseDisplay())) {
                hql.append(" and c.isDisplay ='Y' ");
            } else {
                hql.append(" and c.isDisplay ='N' ");
            }
        }
        // "true" keeps products whose link has an invalid date. Other values keep those where it
        // is null, which also includes products with no link row.
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            if ("true".equals(con.getTrueorflasedate())) {
                hql.append("and c.invalidDt is not null ");
            } else {
                hql.append("and c.invalidDt is null ");
            }
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            // If the value contains a comma and splits into at least two pieces, each piece is
            // trimmed, newlines are removed, and it is matched exactly, ignoring case, inside one
            // OR group: "A1, b2" binds "A1" and "b2". A value like "A1," splits into one piece, so
            // it goes to the substring branch with the comma kept.
            if (con.getNo().indexOf(",") != -1 && con.getNo().split(",").length > 1) {
                String[] nos = con.getNo().split(",");
                for (int i = 0; i < nos.length; i++) {
                    String no = nos[i];
                    no = no.trim().replaceAll("\n", "");
                    if (i == 0) {
                        hql.append(" and (upper(a.no)=upper(?)");
                    } else if (i == nos.length - 1) {
                        hql.append(" or upper(a.no)=upper(?))");
                    } else {
                        hql.append(" or upper(a.no)=upper(?)");
                    }
                    args.add(no);
                }
            } else {
                // Single value: upper-cased and wrapped in '%', compared with upper(a.no), so "ab"
                // matches any number containing AB.
                hql.append("and upper(a.no) like ?");
                args.add(new StringBuilder("%").append(con.getNo().toUpperCase()).append("%")
                        .toString());
            }
        }
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append("and a.name like ?");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }

        // "true" keeps products already linked from the current partner to applyerId, other values
        // keep unlinked ones. The subquery binds applyerId and the current partner id again, in
        // its own placeholder order.
        if (StringUtils.isNotEmpty(con.getTrueorflase())) {
            if ("true".equals(con.getTrueorflase())) {
                hql
                        .append(" and a.id in (select d.id from Product d,PartnerProductREL e where d.id=e.productId and e.partnerId=? and e.supplierId=?) ");
                args.add(applyerId);
                args.add(e.getCurrentPartner().getId());
            } else {
                hql
                        .append(" and a.id not in (select d.id from Product d,PartnerProductREL e where d.id=e.productId and e.partnerId=? and e.supplierId=?) ");
                args.add(applyerId);
                args.add(e.getCurrentPartner().getId());
            }
        }
        hql.append(" and a.no is not null order by a.no ");

        // This search uses a fixed page size of 250.
        Page page = this.baseDao.search(hql.toString(), args.toArray(), 250, pageno);
        return page;
    }

    /**
     * Pages products linked to partner id through both a PartnerProduct row and a
     * PartnerProductREL row, the two joined on the same partner, sorted by number. The number and
     * name arguments are substring filters, and con must not be null because its supplier id and
     * date flag are read.
     */
    public Page getMyProducts(String id, String no, String prodname, ProductCondition con,
            int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        hql
                .append("from Product a,PartnerProduct b,PartnerProductREL c where a.id=b.productId and c.partnerId=? and a.id=c.productId and  b.partnerId=c.partnerId ");
        if (StringUtils.isNotBlank(no)) {
            hql.append("and a.no like ?");
            args.add(new StringBuilder("%").append(no).append("%").toString());
        }
        if (StringUtils.isNotBlank(prodname)) {
            hql.append("and a.name like ?");
            args.add(new StringBuilder("%").append(prodname).append("%").toString());
        }
        if (StringUtils.isNotBlank(con.getSupplierId())) {
            hql.append("and c.supplierId = ?");
            args.add(con.getSupplierId());
        }
        // "true" keeps links that have an invalid date, other non-empty values keep links without
        // one. Because this is an inner join, unlinked products never appear.
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            if ("true".equals(con.getTrueorflasedate())) {
                hql.append("and c.invalidDt is not null ");
            } else {
                hql.append("and c.invalidDt is null ");
            }
        }

        hql.append(" order by a.no ");

        Page page = this.baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,
                pageno);
        return page;
    }

    /**
     * Native SQL version that lists product rows of dealer id from CX_DL_DISTRIBU, joined to
     * CX_AWK_PRODLIST_VIEW, with CX_DISTRIBU_REL outer-joined. Each row is mapped to a new Product
     * and PartnerProductREL pair. id is bound as both supplier_id and dealer_id, and applyerId as
     * partner_id. It throws ParseException when a date column's text cannot be parsed.
     */
    public List<Object[]> getMyProducts(String id, String applyerId, ProductCondition con)
            throws ParseException {
        StringBuffer hql = new StringBuffer();
        // The (+) markers make CX_DISTRIBU_REL optional, so products without a link still appear
        // with null link columns. The select column order sets the indexes read by the mapping
        // loop below.
        hql
                .append("select t3.Row_Id,t3.PRODNO,t3.ProdSpec,t3.ProdType,t3.SubType,t2.invalid_date,t2.creator_id,t2.create_dt,t3.Name,t3.UNITTYPE,t2.is_disaply from  CX_AWK_PRODLIST_VIEW t3, CX_DISTRIBU_REL T2,CX_DL_DISTRIBU T1  where t2.supplier_id(+)=? and t1.product_code_id=t2.product_id(+) and T1.dealer_id = ? and t2.partner_id(+)=? and t3.Row_Id=t1.product_code_id ");
        List<Object> args = new ArrayList<Object>();
        // Bound in placeholder order: supplier_id, dealer_id, partner_id.
        args.add(id);
        args.add(id);
        args.add(applyerId);
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append(" and t3.NAME like ? ");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        // A display filter drops rows with no link, because a null is_disaply equals neither 'Y'
        // nor 'N'.
        if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
            if ("true".equals(con.getTrueorflaseDisplay())) {
                hql.append(" and t2.is_disaply ='Y' ");
            } else {
                hql.append(" and t2.is_disaply ='N' ");
            }
        }
        if (StringUtils.isNotEmpty(con.getSubType())) {
            hql.append("and t3.subType = ?");
            args.add(con.getSubType());
        }
        if (StringUtils.isNotEmpty(con.getBrand())) {
            hql.append("and t3.PROD_BRAND = ?");
            args.add(con.getBrand());
        }
        if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
            if ("true".equals(con.getTrueorflasedate())) {
                hql.append("and t2.INVALID_DATE is not null ");
            } else {
                hql.append("and t2.INVALID_DATE is null ");
            }
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            // Same rule as the HQL variant: two or more comma-separated pieces are matched exactly
            // and case-insensitively inside one OR group, otherwise the upper-cased value is a
            // substring match.
            if (con.getNo().indexOf(",") != -1 && con.getNo().split(",").length > 1) {
                String[] nos = con.getNo().split(",");
                for (int i = 0; i < nos.length; i++) {
                    String no = nos[i];
                    no = no.trim().replaceAll("\n", "");
                    if (i == 0) {
                        hql.append(" and (upper(t3.ProdNo)=upper(?)");
                    } else if (i == nos.length - 1) {
                        hql.append(" or upper(t3.ProdNo)=upper(?))");
                    } else {
                        hql.append(" or upper(t3.ProdNo)=upper(?)");
                    }
                    args.add(no);
                }
            } else {
                hql.append(" and upper(t3.ProdNo) like ? ");
                args.add(new StringBuilder("%").append(con.getNo().toUpperCase()).append("%")
                        .toString());
            }

        }
        // The subquery repeats the base join without outer-join markers, so "true" keeps only
        // products with an actual link row. It binds id, id and applyerId again.
        if (StringUtils.isNotEmpty(con.getTrueorflase())) {
            if ("true".equals(con.getTrueorflase())) {
                hql
                        .append(" and t3.Row_Id in (select t3.row_id from  CX_AWK_PRODLIST_VIEW t3, CX_DISTRIBU_REL T2, CX_DL_DISTRIBU T1 where t2.supplier_id = ? and t1.product_code_id = t2.product_id and T1.dealer_id = ? and t2.partner_id = ? and t3.Row_Id = t1.product_code_id) ");
                args.add(id);
                args.add(id);
                args.add(applyerId);
            } else {
                hql
                        .append(" and t3.Row_Id not in (select t3.row_id from  CX_AWK_PRODLIST_VIEW t3, CX_DISTRIBU_REL T2, CX_DL_DISTRIBU T1 where t2.supplier_id = ? and t1.product_code_id = t2.product_id and T1.dealer_id = ? and t2.partner_id = ? and t3.Row_Id = t1.product_code_id) ");
                args.add(id);
                args.add(id);
                args.add(applyerId);
            }
        }

        hql.append(" and t3.PRODNO is not null order by t3.PRODNO ");

        // Each raw row's indexes follow the select list: 0 to 4, 8 and 9 fill the Product, while
        // 5, 6, 7 and 10 fill the link.
        List<Object[]> list = this.baseDao.findBySql(hql.toString(), args.toArray());
        List<Object[]> prods = new ArrayList<Object[]>();
        // Dates are rebuilt by parsing each column's toString() with this pattern. parse reads
        // only the leading year-month-day text and ignores the rest, so a timestamp keeps only its
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (Object[] obj : list) {
            Product prod = new Product();
            if (obj[0] != null) {
                prod.setId(obj[0].toString());
            }
            if (obj[1] != null) {
                prod.setNo(obj[1].toString());
            }
            if (obj[2] != null) {
                prod.setSpec(obj[2].toString());
            }
            if (obj[3] != null) {
                prod.setType(obj[3].toString());
            }
            if (obj[4] != null) {
                prod.setSubType(obj[4].toString());
            }
            if (obj[8] != null) {
                prod.setName(obj[8].toString());
            }
            if (obj[9] != null) {
                prod.setUnitCode(obj[9].toString());
            }
            // A link object is created for every row, even when all its columns are null, so
            // callers always receive a non-null second element.
            PartnerProductREL ppRel = new PartnerProductREL();
            if (obj[5] != null) {
                ppRel.setInvalidDt(sdf.parse(obj[5].toString()));
            }
            if (obj[6] != null) {
                ppRel.setCreatorId(obj[6].toString());
            }
            if (obj[7] != null) {
                ppRel.setCreateDt(sdf.parse(obj[7].toString()));
            }
            if (obj[10] != null) {
                ppRel.setIsDisplay(obj[10].toString());
            }
            prods.add(new Object[] { prod, ppRel });
        }
        return prods;
    }

    /**
     * Lists products that supplierId links to applyId, within the current organization, skipping
     * inactive products and those without a number. For an organization supplier, rows are
     * [Product, PartnerProductREL]. Otherwise the supplier's own PartnerProduct is joined as a
     * third element, and its non-zero divideQuantity replaces the minUnit on the returned Product.
     */
    public List<Object> getPartnerProducts(String applyId, String supplierId, boolean isvalid) {
        StringBuffer hql = new StringBuffer();
        // The supplier must exist. isOrg() on it picks which join is built.
        Partner supplier = partnerService.getSimplePartner(supplierId);
        if (supplier.isOrg()) {
            hql
                    .append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? ");
        } else {
            hql
                    .append(" from Product a ,PartnerProductREL c,PartnerProduct b where a.id=c.productId and b.productId=a.id and b.partnerId=c.supplierId and c.partnerId=? and c.supplierId=? ");
        }
        if (isvalid) {
            // nvl(c.invalidDt, sysdate + 1) > sysdate keeps links with no invalid date or one
            // still in the future.
            hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");
        }
        String orgId = getCurrentEmployee().getCurrentPartner().getOrganizationid();
        hql.append(new StringBuilder(" and orgId = '").append(orgId).append("' ").toString());
        hql.append(" and a.status !='Inactive'");
        hql.append("  and a.no is not null order by a.no ");
        // Bound in placeholder order: c.partnerId, then c.supplierId.
        List<Object> rtns = this.baseDao.findEntity(hql.toString(), new Object[] { applyId,
                supplierId });
        for (Object rtn : rtns) {
            Object[] _rtn = (Object[]) rtn;
            // Only the three-entity query gives rows of length 3, so rows for an organization
            // supplier keep the Product's own minUnit.
            if (_rtn.length == 3) {
                Product p = (Product) _rtn[0];
                PartnerProduct pp = (PartnerProduct) _rtn[2];
                // A null or zero divideQuantity is treated as unset and leaves minUnit as it is.
                if (pp.getDivideQuantity() != null && pp.getDivideQuantity().doubleValue() != 0) {
                    p.setMinUnit(pp.getDivideQuantity());
                }
            }
        }
        return rtns;
    }

    /**
     * Shortcut that applies the validity filter by default.
     */
    public List<Object> getPartnerProducts(String applyId, String supplierId) {
        return getPartnerProducts(applyId, supplierId, true);
    }

    /**
     * Maps each productId to its stockMax across every PartnerProduct row of the partner. If a
     * product id appears twice, the later row overwrites the earlier one, and a null stockMax is
     * stored as null.
     */
    public Map<String, Double> getParnterProductMaxLimits(String applyerId) {
        String hql = "from PartnerProduct where partnerId=? ";
        Object[] args = { applyerId };
        List<PartnerProduct> pps = this.baseDao.findEntity(hql, args, PartnerProduct.class);
        Map<String, Double> maxLimits = new HashMap<String, Double>();
        for (PartnerProduct p : pps) {
            maxLimits.put(p.getProductId(), p.getStockMax());
        }
        return maxLimits;
    }

    /**
     * Pages the partner's products joined with their PartnerProduct rows, skipping inactive
     * products and those without a number. It restricts to the contact's organization only when
     * contact has a non-empty org id. con may be null.
     */
    public Page getProductStock(String id, String no, String prodname, ProductCondition con,
            int pageno, Contact contact) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(id);
        // join on product id
        hql
                .append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        // When no contact org is given, products of any organization linked to the partner are
        // returned.
        if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
            hql.append(" and a.orgId=? ");
            args.add(contact.getPartnerOrgId());
        }
        if (StringUtils.isNotBlank(no)) {
            hql.append(" and a.no like ? ");
            args.add(new StringBuilder("%").append(no).append("%").toString());
        }
        if (StringUtils.isNotBlank(prodname)) {
            hql.append(" and a.name like ?");
            args.add(new StringBuilder("%").append(prodname).append("%").toString());
        }
        if (con != null && StringUtils.isNotBlank(con.getSubType())) {
            hql.append("and a.subType = ?");
            args.add(con.getSubType());
        }
        if (con != null && StringUtils.isNotBlank(con.getBrand())) {
            hql.append(" and brand = ?");
            args.add(con.getBrand());
        }
        hql.append(" and status !='Inactive'");
        hql.append(" and a.no is not null order by a.no ");

        Page page = this.baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,
                pageno);
        return page;
    }

    /**
     * Returns all product and PartnerProduct pairs for partner id, with no filter or paging. cls
     * only sets the declared element type of the list that findEntity returns.
     */
    public <T> List<T> getProductPrice(String id, Class<T> cls) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(id);
        hql
                .append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        List<T> list = this.baseDao.findEntity(hql.toString(), args.toArray(), cls);
        return list;
    }

    /**
     * Pages products linked to partner id through PartnerProductREL, limited to the six listed
     * subType codes, 50 per page. Name and number are substring filters, and con must not be null.
     */
    public Page getProductPricesPage(String id, ProductCondition con, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql.append("from Product a,PartnerProductREL b where a.id=b.productId and b.partnerId=? ");
        args.add(id);
        hql
                .append(" and a.subType in('PPRODUCT','PPACKEAGE','GPRODUCT','POTCPRODUCT','PSCPRODUCT','PTSPRODUCT') ");
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append(" and a.name like ? ");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and a.no like ? ");
            args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
        }

        hql.append(" order by a.no ");

        Page page = baseDao.search(hql.toString(), args.toArray(), 50, pageno);

        return page;
    }

    /**
     * Unpaged list of the partner's products with their PartnerProduct rows, optionally narrowed
     * by a name substring; con must not be null.
     */
    public <T> List<T> getProductPrices(String id, Class<T> cls, ProductCondition con) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(id);
        hql
                .append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append(" and a.name like ? ");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        List<T> list = this.baseDao.findEntity(hql.toString(), args.toArray(), cls);
        return list;
    }

    /**
     * partnerId is bound twice: as the PartnerProduct partner and as the product orgId. So only
     * products whose organization id equals that partner id are returned, as [Product,
     * PartnerProduct] rows.
     */
    public List<Object[]> getPartnerProducts(String partnerId) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(partnerId);
        hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        args.add(partnerId);
        hql.append(" and a.orgId = ? order by a.no ");
        return this.baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
    }

    /**
     * Like getPartnerProducts(partnerId), but the product orgId is compared with currentPartnerId
     * instead of reusing partnerId.
     */
    public List<Object[]> getPartnerProducts2(String partnerId, String currentPartnerId) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(partnerId);
        hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        args.add(currentPartnerId);
        hql.append(" and a.orgId = ? order by a.no ");
        return this.baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
    }

    /**
     * Pages the current organization's products whose subType is PPRODUCT or KPRODUCT, with
     * optional name and number substring filters, 50 per page.
     */
    public Page getPartnerProductsTCBJ(ProductCondition con, int pageno) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql
                .append(new StringBuilder("from Product a where orgId='")
                        .append(getCurrentEmployee().getCurrentPartner().getOrganizationid())
                        .append("' ").toString());
        hql.append(" and a.subType in ('PPRODUCT','KPRODUCT')");
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append(" and a.name like ? ");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and a.no like ? ");
            args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
        }

        hql.append(" order by a.no ");

        return this.baseDao.search(hql.toString(), args.toArray(), 50, pageno);
    }

    /**
     * Returns the first Product whose number equals code exactly and that has a PartnerProductREL
     * row with partnerId as the partner. It returns null when no such pair exists.
     */
    public Product getCodeAndProduct(String code, String partnerId) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql
                .append("from Product a,PartnerProductREL b where a.id=b.productId and b.partnerId=? and a.no = ?");
        args.add(partnerId);
        args.add(code);
        Object[] obj = (Object[]) this.baseDao.findFirstEntity(hql.toString(), args.toArray(),
                Object[].class);
        if (obj != null) {
            return (Product) obj[0];
        }

        return null;
    }

    /**
     * Returns false only when a PartnerProduct row exists for the partner and product and the
     * joined Product is not judged null by the project's StringUtils.isNull. When no row is found,
     * it returns true.
     */
    public boolean intoProduct(String id, String partnerId) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql
                .append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? and a.id = ?");
        args.add(partnerId);
        args.add(id);
        Object[] obg = (Object[]) this.baseDao.findFirstEntity(hql.toString(), args.toArray(),
                Object[].class);
        if (obg != null) {
            Product product = (Product) obg[0];
            if (com.garlalin.util.StringUtils.isNull(product)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Joins, with ':', the applyerIds of supplier id's customers inside the employee's regions,
     * then drops the trailing separator. Three customers give "a:b:c"; none gives an empty string.
     */
    public String getPartnerList(String id, Employee em) {
        String regions = personnelService.getFRegionsByUserId(em.getId());
        Object[] args = { id };
        List<Customer> list = this.baseDao.findEntity("from Customer a where ( a.areaCode in ("
                + regions + ") or a.bigAreaCode in (" + regions + ") ) and a.supplierId=?", args,
                Customer.class);

        String sr = "";
        for (Customer db : list) {
            sr += db.getApplyerId() + ":";
        }
        if (StringUtils.isNotEmpty(sr)) {
            sr = sr.substring(0, sr.length() - 1);
        }
        return sr;
    }

    /**
     * With no contact org id the query has no where clause, so the ids of every Product are joined
     * with ':'.
     */
    public String getProductList(String id, Contact contact) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Product ";
        if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
            hql = hql + " where orgId = ? ";
            args.add(contact.getPartnerOrgId());
        }
        List<Product> list = this.baseDao.findEntity(hql.toString(), args.toArray(), Product.class);
        String sr = "";
        for (Product db : list) {
            sr += db.getId() + ":";
        }
        if (StringUtils.isNotEmpty(sr)) {
            sr = sr.substring(0, sr.length() - 1);
        }
        return sr;
    }

    /**
     * For each partner id in ids, links productId to that partner with the current partner as
     * supplier. An existing link is stamped with updateLastData; a missing one is created and
     * initialised. A PartnerProduct is created only when the partner has none for the product. The
     * link's invalid date is always cleared before saving, so a previously invalidated link
     * becomes valid again.
     */
    public void updateProduct(String ids[], int pageno, String productId) throws Exception {
        for (int i = 0; i < ids.length; i++) {
            Employee e = this.getCurrentEmployee();
            Object[] args = { ids[i], productId };
            Object[] argsREL = { e.getCurrentPartner().getId(), ids[i], productId };
            String partnerId = ids[i];
            PartnerProduct partnerProduct = null;
            PartnerProductREL ppREL = null;
            List<PartnerProduct> list = this.baseDao.findEntity(
                    "from PartnerProduct where partnerId=? and productId=?", args,
                    PartnerProduct.class);
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    argsREL, PartnerProductREL.class);

            // At most one link per supplier, partner and product is expected; only the first match
            // is updated.
            if (listREL.isEmpty()) {
                ppREL = new PartnerProductREL();
                ppREL.setPartnerId(partnerId);
                ppREL.setProductId(productId);
                ppREL.setSupplierId(e.getCurrentPartner().getId());
                ppREL.fillInitData(e);
            } else {
                ppREL = listREL.get(0);
                ppREL.updateLastData(e);
            }
            if (list.isEmpty()) {
                partnerProduct = new PartnerProduct();
                partnerProduct.setPartnerId(partnerId);
                partnerProduct.setProductId(productId);
                // A current partner with no parent copies the product's minUnit. Otherwise the
                // current partner's own PartnerProduct for this product supplies divideQuantity,
                // falling back to minUnit when it is null. That lookup takes get(0), so it throws
                // when the current partner has no such row.
                if (e.getCurrentPartner().getParPartnerId() == null) {
                    partnerProduct.setDivideQuantity(((Product) this.baseDao.get(Product.class,
                            productId)).getMinUnit());
                } else {
                    PartnerProduct partnerProd = (PartnerProduct) this.baseDao.findEntity(
                            "from PartnerProduct a where a.productId=? and a.partnerId=? ",
                            new Object[] { productId, e.getCurrentPartner().getId() },
                            PartnerProduct.class).get(0);
                    if (partnerProd.getDivideQuantity() != null) {
                        partnerProduct.setDivideQuantity(partnerProd.getDivideQuantity());
                    } else {
                        partnerProduct.setDivideQuantity(((Product) this.baseDao.get(Product.class,
                                productId)).getMinUnit());
                    }
                }
                partnerProduct.fillInitData(e);
                this.baseDao.saveOrUpdate(partnerProduct);
            }
            // Cleared on both new and existing links, which makes this call the way to re-enable a
            // link.
            ppREL.setInvalidDt(null);
            this.baseDao.saveOrUpdate(ppREL);
        }
    }

    /**
     * Same steps as updateProduct, with the roles swapped: one dealer is linked to each product id
     * in ids, and the current partner is the supplier.
     */
    public void updateProducts(String ids[], int pageno, String dealerId) throws Exception {
        for (int i = 0; i < ids.length; i++) {
            Employee e = this.getCurrentEmployee();
            Object[] args = { dealerId, ids[i] };
            Object[] argsREL = { e.getCurrentPartner().getId(), dealerId, ids[i] };
            String productId = ids[i];
            PartnerProduct partnerProduct = null;
            PartnerProductREL ppREL = null;
            List<PartnerProduct> list = this.baseDao.findEntity(
                    "from PartnerProduct where partnerId=? and productId=?", args,
                    PartnerProduct.class);
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    argsREL, PartnerProductREL.class);

            if (listREL.isEmpty()) {
                ppREL = new PartnerProductREL();
                ppREL.setPartnerId(dealerId);
                ppREL.setProductId(productId);
                ppREL.setSupplierId(e.getCurrentPartner().getId());
                ppREL.fillInitData(e);
            } else {
                ppREL = listREL.get(0);
                ppREL.updateLastData(e);
            }
            if (list.isEmpty()) {
                partnerProduct = new PartnerProduct();
                partnerProduct.setPartnerId(dealerId);
                partnerProduct.setProductId(productId);
                // Divide quantity comes from the product's minUnit for a current partner with no
                // parent, otherwise from the current partner's own PartnerProduct, with minUnit as
                // the fallback. The get(0) throws if that row is missing.
                if (e.getCurrentPartner().getParPartnerId() == null) {
                    partnerProduct.setDivideQuantity(((Product) this.baseDao.get(Product.class,
                            productId)).getMinUnit());
                } else {
                    PartnerProduct partnerProd = (PartnerProduct) this.baseDao.findEntity(
                            "from PartnerProduct a where a.productId=? and a.partnerId=? ",
                            new Object[] { productId, e.getCurrentPartner().getId() },
                            PartnerProduct.class).get(0);
                    if (partnerProd.getDivideQuantity() != null) {
                        partnerProduct.setDivideQuantity(partnerProd.getDivideQuantity());
                    } else {
                        partnerProduct.setDivideQuantity(((Product) this.baseDao.get(Product.class,
                                productId)).getMinUnit());
                    }
                }
                partnerProduct.fillInitData(e);
                this.baseDao.saveOrUpdate(partnerProduct);
            }
            ppREL.setInvalidDt(null);
            this.baseDao.saveOrUpdate(ppREL);
        }
    }

    /**
     * For each partner id, sets the invalid date to now on the link from the current partner for
     * product prodno, then calls fillInitData before saving. Missing links are skipped, not
     * created.
     */
    public void updateabateProduct(String id[], int pageno, String prodno) throws Exception {
        for (int i = 0; i < id.length; i++) {
            Employee e = this.getCurrentEmployee();
            Object[] args = { e.getCurrentPartner().getId(), id[i], prodno };
            PartnerProductREL ppREL = null;
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    args, PartnerProductREL.class);

            if (!listREL.isEmpty()) {
                ppREL = listREL.get(0);
                ppREL.setInvalidDt(DateUtils.now());
                ppREL.fillInitData(e);
                this.baseDao.saveOrUpdate(ppREL);
            }
        }
    }

    /**
     * Same as updateabateProduct, but ids are products and dealerId is the fixed partner.
     */
    public void updateabateProducts(String id[], int pageno, String dealerId) throws Exception {
        for (int i = 0; i < id.length; i++) {
            Employee e = this.getCurrentEmployee();
            Object[] args = { e.getCurrentPartner().getId(), dealerId, id[i] };
            PartnerProductREL ppREL = null;
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    args, PartnerProductREL.class);

            if (!listREL.isEmpty()) {
                ppREL = listREL.get(0);
                ppREL.setInvalidDt(DateUtils.now());
                ppREL.fillInitData(e);
                this.baseDao.saveOrUpdate(ppREL);
            }
        }
    }

    /**
     * Hides links by setting isDisplay to "N". With flag "partner", each id is a product and
     * prodno is the partner; otherwise each id is a partner and prodno is the product. The current
     * partner is always the supplier, and missing links are skipped.
     */
    public void updateCloseStock(String id[], int pageno, String prodno, String flag)
            throws Exception {
        for (int i = 0; i < id.length; i++) {
            Employee e = this.getCurrentEmployee();

            Object[] args = null;
            // Swapping the last two values is what lets one query serve both directions, because
            // its placeholders stay supplierId, partnerId, productId.
            if (StringUtils.isNotEmpty(flag) && "partner".equals(flag)) {
                Object[] arg = { e.getCurrentPartner().getId(), prodno, id[i] };
                args = arg;
            } else {
                Object[] arg = { e.getCurrentPartner().getId(), id[i], prodno };
                args = arg;
            }
            PartnerProductREL ppREL = null;
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    args, PartnerProductREL.class);
            if (!listREL.isEmpty()) {
                ppREL = listREL.get(0);
                ppREL.setIsDisplay("N");
                ppREL.fillInitData(e);
                this.baseDao.saveOrUpdate(ppREL);
            }
        }
    }

    /**
     * Mirror of updateCloseStock that sets isDisplay to "Y", with the same flag rule for reading
     * id and prodno.
     */
    public void updateOpenStock(String id[], int pageno, String prodno, String flag)
            throws Exception {
        for (int i = 0; i < id.length; i++) {
            Employee e = this.getCurrentEmployee();

            Object[] args = null;
            if (StringUtils.isNotEmpty(flag) && "partner".equals(flag)) {
                Object[] arg = { e.getCurrentPartner().getId(), prodno, id[i] };
                args = arg;
            } else {
                Object[] arg = { e.getCurrentPartner().getId(), id[i], prodno };
                args = arg;
            }
            PartnerProductREL ppREL = null;
            List<PartnerProductREL> listREL = this.baseDao.findEntity(
                    "from PartnerProductREL where supplierId=? and partnerId=? and productId=?",
                    args, PartnerProductREL.class);
            if (!listREL.isEmpty()) {
                ppREL = listREL.get(0);
                ppREL.setIsDisplay("Y");
                ppREL.fillInitData(e);
                this.baseDao.saveOrUpdate(ppREL);
            }
        }
    }

    /**
     * Overwrites stock minimum, maximum, divide quantity and invalid date on the PartnerProduct
     * with this primary key, passing nulls through as nulls, and stamps the current employee as
     * updater.
     */
    public void updateFindProduct(String id, Double min, Double max, Double divideQuantity,
            Date invalidDt) throws Exception {
        Employee e = this.getCurrentEmployee();
        PartnerProduct partnerProduct = (PartnerProduct) this.baseDao.get(PartnerProduct.class, id);
        partnerProduct.setStockMin(min);
        partnerProduct.setStockMax(max);
        partnerProduct.setDivideQuantity(divideQuantity);
        partnerProduct.setInvalidDt(invalidDt);
        partnerProduct.updateLastData(e);
        this.baseDao.update(partnerProduct);
    }

    /**
     * For each item, loads the stored row by the item's id and copies the four editable fields
     * onto it. All rows share one update timestamp taken before the loop and are written in a
     * single update call after it.
     */
    public void updateFindProductAll(List<PartnerProduct> partnerproducts) throws Exception {
        List<PartnerProduct> list = new ArrayList<PartnerProduct>();
        Date date = DateUtils.now();
        for (PartnerProduct pp : partnerproducts) {
            PartnerProduct partnerProduct = (PartnerProduct) this.baseDao.get(
                    PartnerProduct.class, pp.getId());
            partnerProduct.setStockMax(pp.getStockMax());
            partnerProduct.setStockMin(pp.getStockMin());
            partnerProduct.setDivideQuantity(pp.getDivideQuantity());
            partnerProduct.setInvalidDt(pp.getInvalidDt());
            partnerProduct.setLastUpdateDt(date);
            partnerProduct.setLastUpdatorId(this.getCurrentEmployee().getId());
            list.add(partnerProduct);
        }
        this.baseDao.update(list);
    }

    /**
     * id is matched against the product number, not the key. Each result pairs the Product with a
     * row from the left join on a.pl, or null when there is none.
     */
    public List<Object> findProducts(String id) throws Exception {
        String hql = "from Product a left join a.pl b where a.no=?";
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        return this.baseDao.findEntity(hql, args.toArray());
    }

    public String getApplayName(String id) {
        return ((Customer) this.baseDao.get(Customer.class, id)).getApplyerName();
    }

    public String getProductName(String id) {
        return ((Product) this.baseDao.get(Product.class, id)).getName();
    }

    /**
     * partnerId is bound twice, as the PartnerProduct partner and as the product orgId. Each row
     * is [PartnerProduct, Product], so index 1 holds the gift product.
     */
    public List<Product> getByPartnerId(String partnerId) {
        String hql = "from PartnerProduct a,Product p where p.subType = 'PGIFT' and a.partnerId = ? and a.productId=p.id  and p.orgId= ? ";
        List<Object[]> list = this.baseDao.findEntity(hql, new Object[] { partnerId, partnerId },
                Object[].class);
        List<Product> products = new ArrayList<Product>();
        for (Object[] objs : list) {
            products.add((Product) objs[1]);
        }
        return products;
    }

    /**
     * With a null partner, PGIFT products of every organization are returned. Otherwise orgId must
     * equal the partner's id.
     */
    public List<Product> getByPartnerIdTCBJ(EmployeePartner currentPartner) {
        String hql = "from Product p where p.subType = 'PGIFT' ";
        List<Object> args = new ArrayList<Object>();
        if (currentPartner != null) {
            hql = hql + "and p.orgId = ? ";
            args.add(currentPartner.getId());
        }
        List<Product> list = this.baseDao.findEntity(hql, args.toArray(), Product.class);
        return list;
    }

    /**
     * Same shape as getByPartnerId, but for subType PPRODUCT; partnerId again also serves as the
     * orgId.
     */
    public List<Product> getNotGift(String partnerId) {
        String hql = "from PartnerProduct a,Product p where p.subType = 'PPRODUCT' and a.partnerId = ? and a.productId=p.id and p.orgId= ? ";
        List<Object[]> list = this.baseDao.findEntity(hql, new Object[] { partnerId, partnerId },
                Object[].class);
        List<Product> products = new ArrayList<Product>();
        for (Object[] objs : list) {
            products.add((Product) objs[1]);
        }
        return products;
    }

    /**
     * Like getByPartnerIdTCBJ, but for PPRODUCT; a null partner returns all organizations.
     */
    public List<Product> getNotGiftTCBJ(EmployeePartner currentPartner) {
        String hql = "from Product p where p.subType = 'PPRODUCT' ";
        List<Object> args = new ArrayList<Object>();
        if (currentPartner != null) {
            hql = hql + "and p.orgId = ? ";
            args.add(currentPartner.getId());
        }
        return this.baseDao.findEntity(hql, args.toArray(), Product.class);
    }

    /**
     * Both export helpers hand the DAO and servlet objects to ImportData, which writes to the
     * response.
     */
    public void getExcel(HttpServletResponse response, HttpServletRequest request) {
        ImportData.print(baseDao, response, request);
    }

    public void updateInOutProductId(HttpServletResponse response) {
        ImportData.updateInOutProductId(baseDao, response);
    }

    /**
     * Totals the shortfall below minimum stock for every product returned by getProductObjects.
     * Each difference is taken in BigDecimal built from Double.toString, so it is computed in
     * decimal: a minimum of 10 and a quantity of 3.5 add 6.5. The result carries the total in
     * countmin and the product count in size.
     */
    public HintNumber getStatProduct(String partnerId) {
        List<HintNumber> list = getProductObjects(partnerId);
        HintNumber hin = new HintNumber();
        BigDecimal number = new BigDecimal(0);
        for (HintNumber objects : list) {
            BigDecimal b1 = new BigDecimal(Double.toString(objects.getStockMin()));
            BigDecimal b2 = new BigDecimal(Double.toString(objects.getCountmin()));
            BigDecimal b3 = new BigDecimal(b1.subtract(b2).doubleValue());
            number = number.add(b3);
        }
        hin.setCountmin(number.doubleValue());
        hin.setSize(list.size());
        return hin;
    }

    /**
     * Lists the dealer's products whose summed CX_INT_STANDING quantity is below STOCK_MIN. Both
     * values default to 0 when missing, and the outer joins keep products with no stock rows as
     * quantity 0. Row indexes map to 0 stockMin, 1 stockMax, 2 quantity (stored as countmin), 3
     * name, 4 number (easNo), 5 spec and 6 shortfall (counts).
     */
    public List<HintNumber> getProductObjects(String partnerId) {
        StringBuffer sb = new StringBuffer();
        sb
                .append("select nvl(b.STOCK_MIN,0),nvl(b.STOCK_MAX,0),nvl(a.QUANTITY,0), p.NAME,p.PRODNO, p.PRODSPEC,nvl(b.STOCK_MIN,0)-nvl(a.QUANTITY,0) ");
        sb
                .append("from (SELECT CIS.ORG_ID, CIS.PRODUCT_ID, SUM(CIS.QUANTITY) QUANTITY ");
        sb
                .append(" FROM CX_INT_STANDING CIS group by CIS.ORG_ID, CIS.PRODUCT_ID) a,CX_DL_DISTRIBU b, CX_AWK_PRODLIST_VIEW p ");
        sb.append(" where p.Row_Id = b.product_code_id ");
        sb.append(" and b.product_code_id = a.PRODUCT_ID(+) ");
        sb.append(" and b.dealer_id = a.org_id(+) ");
        sb.append(" and b.dealer_id = ? ");
        // Products with both minimum and quantity at 0 are left out, because 0 < 0 is false.
        sb.append(" and nvl(a.quantity, 0) < nvl(b.stock_min, 0) ");
        List<Object[]> hit = this.baseDao.findBySql(sb.toString(), new Object[] { partnerId });
        List<HintNumber> list = new ArrayList<HintNumber>();
        HintNumber hintNumber = null;
        for (Object[] objects : hit) {
            hintNumber = new HintNumber();
            Object[] object = new Object[7];
            object = objects;
            // Each numeric column is cast straight to BigDecimal; a different numeric type from
            // findBySql would throw ClassCastException.
            hintNumber.setCounts(((java.math.BigDecimal) object[6]).doubleValue());
            hintNumber.setStockMax(((java.math.BigDecimal) object[1]).doubleValue());
            hintNumber.setStockMin(((java.math.BigDecimal) object[0]).doubleValue());
            hintNumber.setEasNo((String) object[4]);
            hintNumber.setSpec((String) object[5]);
            hintNumber.setName((String) object[3]);
            hintNumber.setCountmin(((java.math.BigDecimal) object[2]).doubleValue());
            list.add(hintNumber);
        }
        return list;
    }

    /**
     * Inverse of a lookup: returns true when getCodeAndProduct finds no product with this code
     * linked to the supplier, and false when one exists.
     */
    public boolean isProduct(String code, String supplierId) {
        Product obj = getCodeAndProduct(code, supplierId);
        if (com.garlalin.util.StringUtils.isNotNull(obj)) {
            return false;
        }
        return true;
    }

    /**
     * An organization partner searches the whole Product table, narrowed by the contact's
     * organization and the optional filters, without sorting. Any other partner, including one
     * that is not found, searches only products with a PartnerProduct row for it, sorted by
     * number, and gets the Product from each pair. Null or empty filters are skipped.
     */
    public List<Product> getProducts(String name, String partnerId, String no, String type,
            Contact contact) {
        // 查询组织还是PARTNER
        Partner partner = (Partner) baseDao.get(Partner.class, partnerId);
        List<Object> args = new ArrayList<Object>();
        if (partner != null && partner.isOrg()) {
            String hql = "from Product where 1= 1 ";
            if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
                hql = hql + " and orgId = ? ";
                args.add(contact.getPartnerOrgId());
            }
            if (StringUtils.isNotEmpty(no)) {
                hql = hql + " and no like ? ";
                args.add(new StringBuilder("%").append(no).append("%").toString());
            }
            if (StringUtils.isNotEmpty(type)) {
                hql = hql + " and orderProdType = ? ";
                args.add(type);
            }
            if (StringUtils.isNotEmpty(name)) {
                hql = hql + " and name like ? ";
                args.add(new StringBuilder("%").append(name).append("%").toString());
            }
            List<Product> list = baseDao.findEntity(hql.toString(), args.toArray(), Product.class);
            return list;
        } else {
            String hql = "from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ";
            args.add(partnerId);
            if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
                hql = hql + " and a.orgId = ? ";
                args.add(contact.getPartnerOrgId());
            }
            if (StringUtils.isNotEmpty(no)) {
                hql = hql + " and a.no like ? ";
                args.add(new StringBuilder("%").append(no).append("%").toString());
            }
            if (StringUtils.isNotEmpty(name)) {
                hql = hql + " and a.name like ? ";
                args.add(new StringBuilder("%").append(name).append("%").toString());
            }
            if (StringUtils.isNotEmpty(type)) {
                hql = hql + " and a.orderProdType = ? ";
                args.add(type);
            }
            hql = hql + " order by a.no ";
            List<Object[]> list = this.baseDao.findEntity(hql.toString(), args.toArray(),
                    Object[].class);
            List<Product> result = new ArrayList<Product>();
            for (Object[] obj : list) {
                Product product = (Product) obj[0];
                result.add(product);
            }
            return result;
        }
    }

    /**
     * Invalidates one PartnerProduct by primary key, setting its invalid date to now, and stamps
     * the current employee as updater.
     */
    public void updateabateStockProduct(String id) {
        PartnerProduct partnerproduct = (PartnerProduct) this.baseDao.get(PartnerProduct.class, id);
        partnerproduct.setInvalidDt(DateUtils.now());
        partnerproduct.updateLastData(this.getCurrentEmployee());
        this.baseDao.update(partnerproduct);
    }

    /**
     * Has three query shapes. With both applyId and supplierId, it returns products linked to that
     * pair whose link has no invalid date. Without them, a current partner with no parent searches
     * the whole Product table, and any other partner searches its PartnerProduct rows. Each shape
     * is then limited to orgId equal to the current partner's id and to the optional number and
     * name substrings.
     */
    public List<Product> getProducts(ProductCondition con) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        // 组权限
        EmployeePartner currentPartner = con.getEm().getCurrentPartner();

        if (con.getApplyId() != null && con.getSupplierId() != null) {
            hql
                    .append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? and c.invalidDt is null ");
            args.add(con.getApplyId());
            args.add(con.getSupplierId());
        } else {
            if (currentPartner.getParPartnerId() == null) {
                hql.append("from Product a where 1=1 ");
            } else {
                hql.append("from Product a,PartnerProduct b where a.id=b.productId  and b.partnerId=? ");
                args.add(currentPartner.getId());

            }
        }
        if (currentPartner != null) {
            hql.append("and a.orgId = ? ");
            args.add(currentPartner.getId());
        }

        if (StringUtils.isNotBlank(con.getNo())) {
            hql.append("and a.no like ?");
            args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
        }
        if (con != null && StringUtils.isNotBlank(con.getProdname())) {
            hql.append("and a.name like ?");
            args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
        }

        hql.append(" order by a.no ");
        // For a current partner with no parent, rows are read directly as Product; otherwise each
        // row is an array whose first element is the Product.
        if (currentPartner.getParPartnerId() == null) {
            return this.baseDao.findEntity(hql.toString(), args.toArray(), Product.class);
        } else {
            List<Object[]> list = this.baseDao.findEntity(hql.toString(), args.toArray(),
                    Object[].class);

            List<Product> products = new ArrayList<Product>();
            for (Object[] obj : list) {
                Product produc = (Product) obj[0];
                products.add(produc);
            }
            return products;
        }

    }

    /**
     * Selects only the PartnerProduct side of the partner's rows whose invalid date is now or
     * later, or unset, ordered by product number.
     */
    public List<PartnerProduct> getProductStock(String partnerId) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql
                .append("select b from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        args.add(partnerId);
        hql.append(" and (b.invalidDt >= ? or b.invalidDt is null) ");
        args.add(DateUtils.now());
        hql.append(" order by a.no ");
        return this.baseDao.findEntity(hql.toString(), args.toArray(), PartnerProduct.class);
    }

    /**
     * Pages ProductGiftView rows of the employee's current organization, 50 per page. The number
     * must match exactly after trimming, while the name is a trimmed substring match.
     */
    public Page findProductPointsByPage(Employee me, ProductCondition con, int pageno) {
        StringBuilder hql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        hql.append("from ProductGiftView a where a.orgId = ? ");
        params.add(me.getCurrentPartner().getOrganizationid());
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and a.no = ? ");
            params.add(con.getNo().trim());
        }
        if (StringUtils.isNotEmpty(con.getProdname())) {
            hql.append(" and a.name like ? ");
            params.add(new StringBuilder("%").append(con.getProdname().trim()).append("%")
                    .toString());
        }
        Page page = baseDao.search(hql.toString(), params.toArray(), 50, pageno);
        return page;
    }

    /**
     * Same row shapes and minUnit override as getPartnerProducts, but with no organization or
     * status filter. It can be narrowed to a list of product numbers.
     */
    public List<Object> getPartnerProductsByProductNos(String applyId, String supplierId,
            boolean isvalid, List<String> productNos) {
        StringBuffer hql = new StringBuffer();
        Partner supplier = partnerService.getSimplePartner(supplierId);
        if (supplier.isOrg()) {
            hql
                    .append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? ");
        } else {
            hql
                    .append(" from Product a ,PartnerProductREL c,PartnerProduct b where a.id=c.productId and b.productId=a.id and b.partnerId=c.supplierId and c.partnerId=? and c.supplierId=? ");
        }
        if (isvalid) {
            hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");
        }

        List args = new ArrayList();
        args.add(applyId);
        args.add(supplierId);
        // When the list is empty, no number restriction is added and every linked product is
        // returned. For three numbers the clause becomes "a.no in (?,?,?)", and the numbers are
        // bound after applyId and supplierId.
        if (Beans.isNotEmpty(productNos)) {
            hql.append(" and a.no in (");
            for (int i = 0; i < productNos.size(); i++) {
                hql.append("?");
                args.add(productNos.get(i));
                if (i == productNos.size() - 1) {
                    hql.append(")");
                } else {
                    hql.append(",");
                }
            }
        }
        hql.append(" order by a.no ");
        List<Object> rtns = this.baseDao.findEntity(hql.toString(), args.toArray());
        for (Object rtn : rtns) {
            Object[] _rtn = (Object[]) rtn;
            if (_rtn.length == 3) {
                Product p = (Product) _rtn[0];
                PartnerProduct pp = (PartnerProduct) _rtn[2];
                if (pp.getDivideQuantity() != null && pp.getDivideQuantity().doubleValue() != 0) {
                    p.setMinUnit(pp.getDivideQuantity());
                }
            }
        }
        return rtns;
    }

    /**
     * Overload without a contact: no organization, brand or status filter, and no exclusion of
     * products without a number; con may be null.
     */
    public Page getProductStock(String id, String no, String prodname, ProductCondition con,
            int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        args.add(id);
        // join on product id
        hql
                .append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
        if (StringUtils.isNotBlank(no)) {
            hql.append(" and a.no like ? ");
            args.add(new StringBuilder("%").append(no).append("%").toString());
        }
        if (StringUtils.isNotBlank(prodname)) {
            hql.append(" and a.name like ?");
            args.add(new StringBuilder("%").append(prodname).append("%").toString());
        }
        if (con != null && StringUtils.isNotBlank(con.getSubType())) {
            hql.append("and a.subType = ?");
            args.add(con.getSubType());
        }
        hql.append(" order by a.no ");

        Page page = this.baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,
                pageno);
        return page;
    }

    /**
     * Returns true only when the cached id string for the applyer holds more than one id and at
     * least one product has a positive, currently valid STOCK_MAX with ISLIMIT '0' across those
     * dealers. A string without commas counts as one id and returns false without querying.
     */
    public Boolean isMutilEasAccount(String applyerId) {

        // 先从缓存获取仓库标识集合
        String idsByExtCode = cache.getExtCodeS(applyerId);
        int extCodeCount = idsByExtCode.split(",").length;

        if (extCodeCount > 1) {
            StringBuilder sql = new StringBuilder();
            // The cached ids are placed in the IN list as text, so the cache must hold them
            // already in SQL list form.
            sql.append(" SELECT PRODUCT_CODE_ID,SUM(STOCK_MAX)   ").append(
                    " FROM CX_DL_DISTRIBU WHERE DEALER_ID IN (").append(idsByExtCode).append(")")
                    .append(" AND  (INVALID_DATE >SYSDATE OR INVALID_DATE IS NULL) ").append(
                            " AND STOCK_MAX > 0 AND ISLIMIT='0'  GROUP BY PRODUCT_CODE_ID ");
            List<Object[]> list = this.baseDao.findBySql(sql.toString());
            if (Beans.isNotEmpty(list)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isMutilEas is unboxed, so it must not be null. Keys are PRODUCT_CODE_ID text, and only valid
     * rows with a positive STOCK_MAX and ISLIMIT '0' contribute.
     */
    public Map<String, Double> getParnterProductMaxLimits(String applyerId, Boolean isMutilEas) {
        Map<String, Double> maxLimits = new HashMap<String, Double>();

        // 如果为多账套则取有效的最大库存额除以库存账套的数量 否则直接取该仓库的最大库存
        if (isMutilEas) {
            // 先从缓存获取仓库标识集合
            String idsByExtCode = cache.getExtCodeS(applyerId);
            int extCodeCount = idsByExtCode.split(",").length;
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT PRODUCT_CODE_ID,SUM(STOCK_MAX)   ").append(
                    " FROM CX_DL_DISTRIBU WHERE DEALER_ID IN (").append(idsByExtCode).append(")")
                    .append(" AND  (INVALID_DATE >SYSDATE OR INVALID_DATE IS NULL) ").append(
                            " AND STOCK_MAX > 0 AND ISLIMIT='0'  GROUP BY PRODUCT_CODE_ID ");
            List<Object[]> list = this.baseDao.findBySql(sql.toString());
            for (Object[] objs : list) {

                // The per-product sum is divided by the number of cached ids. For example, three
                // ids and a summed STOCK_MAX of 100 store MathUtils.div(100.0, 3.0, 0).
                maxLimits.put(objs[0].toString(), MathUtils.div(
                        ((BigDecimal) objs[1]).doubleValue(), (double) extCodeCount, 0));
            }
        } else {
            // 先从缓存获取关联客户ID
            String ids = cache.getRelatedIds(applyerId);
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT PRODUCT_CODE_ID,SUM(STOCK_MAX)   ").append(
                    " FROM CX_DL_DISTRIBU WHERE DEALER_ID IN (").append(ids).append(")").append(
                    " AND  (INVALID_DATE >SYSDATE OR INVALID_DATE IS NULL) ").append(
                    " AND STOCK_MAX > 0 AND ISLIMIT='0'  GROUP BY PRODUCT_CODE_ID ");
            List<Object[]> list = this.baseDao.findBySql(sql.toString());
            for (Object[] objs : list) {

                maxLimits.put(objs[0].toString(), ((BigDecimal) objs[1]).doubleValue());
            }
        }

        return maxLimits;
    }

    /**
     * Lists every product linked to partnerId as the partner side of PartnerProductREL, with no
     * supplier, validity or organization filter. Rows are [Product, PartnerProductREL], ordered by
     * number.
     */
    public List<Object[]> getPartnerProductsNew(String partnerId) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        args.add(partnerId);

        hql.append("from Product a,PartnerProductREL b where a.id=b.productId and "
                + "b.partnerId=? order by a.no");
        return this.baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
    }
}
