/*
 * Spring service that reads and writes dealer ("partner") data through BaseDao. It covers paged
 * HQL searches over Partner, Customer and PartnerRecord, the draft, audit and delete life of
 * PartnerRecord applications with their child address and contact records, duplicate checks, tree
 * JSON and Excel import validation. Most search methods follow one pattern: append an HQL clause
 * and push its bound value onto args in the same step, so placeholder order always matches
 * argument order. Region scoping comes either from PersonnelService.getFRegionsByUserId, whose
 * text is spliced into IN clauses, or from a ContactRegion join. Inserts give the parent its UUID
 * before linking children to it, and most writes end with cache.init2(); some also send records
 * through PartnerSiebelService or keep a PartnerAndShop row in step.
 */
package com.garlalin.crm.partner;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.cache.ImportDataValidateService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerAndShop;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.SessionUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service("partnerService")
public class PartnerService {

    /**
     * Runs the HQL queries, saves, updates and deletes of this class; ancestor walks in
     * getTopPartner read from Cache instead.
     */
    @Autowired
    private BaseDao baseDao;
    /**
     * Supplies the region list text spliced into region filters and the sales-staff name-to-id map
     * used by the imports.
     */
    @Autowired
    private PersonnelService personnelService;
    /**
     * Used only to send the message for "DSS"-sourced applications in add(PartnerRecord, String).
     */
    @Autowired
    private ShopService shopSerivce;
    /**
     * Supplies the lookup maps (regions, areas, dictionary and parameter items) that Excel import
     * cells are checked against.
     */
    @Autowired
    ImportDataValidateService validateService;
    /**
     * Instance whose init2() is called after writes; reads elsewhere go through Cache's static
     * getters instead.
     */
    @Autowired
    Cache cache;

    @PostConstruct
    public void init() {
    }

    /**
     * Returns every employee-to-partner link of this person whose type is 'Partner'; the result is
     * not paged.
     */
    public List<EmployeePartner> findEmployeePartners(String employeeId) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from EmployeePartner where personId=? and type='Partner'");
        args.add(employeeId);
        return baseDao.findEntity(hql.toString(), args.toArray(),
                EmployeePartner.class);
    }

    /**
     * Two modes. With from "next" it loads, unpaged, all partners that have a parent partner and
     * whose Customer row belongs to a supplier other than con.partnerId, then keeps those whose
     * top partner's customer account lies in the user's regions. Any other value runs a paged
     * query of partners whose Customer row has supplierId equal to con.partnerId and whose big
     * area or area is in the user's region list. Either way the returned Page holds Partner
     * objects.
     */
    public Page findPartners(PartnerCondition con, int pageno, String from) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        // Region list text for the employee; it is pasted raw into both IN clauses of the default
        // mode and, in "next" mode, used for substring tests, so it must already be a valid HQL
        // list expression.
        String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
        if ("next".equals(from)) {
            hql.append(
                    "select p from Partner p,Customer c where 1=1"
            );
            // "select p" makes this query return Partner objects directly; the other branch has no
            // select and returns Partner/Customer pairs.
            hql.append(" and p.id = c.applyerId and p.parentPartnerId is not null and c.supplierId  != ? ");
        } else {
            // Without a select clause each result row is an Object[] of Partner and Customer, read
            // back by index further down.
            hql.append(
                    "from Partner p,Customer c where "
            );
            hql.append(" (c.bigAreaCode in ( ");
            hql.append(sb);
            hql.append(") or c.areaCode in ( ");
            hql.append(sb);
            hql.append(" ))");
            hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");
        }

        // Binds the first placeholder of both branches: "!= ?" in "next" mode and "= ?" otherwise;
        // every optional filter appends after it, keeping placeholder order equal to args order.
        args.add(con.getPartnerId());
        // Each non-empty field on con adds one clause and one value; name and number are trimmed
        // and wrapped in % for a contains match.
        if (StringUtils.isNotEmpty(con.getName())) {
            hql.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim())
                    .append("%").toString()
            );
        }
        if (con.getCreateDtS() != null) {
            hql.append(" and p.createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql.append(" and p.createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString()
            );
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql.append(" and p.saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql.append(" and c.areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql.append(" and c.areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql.append(" and c.bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql.append(" and c.cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql.append(" and c.marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        hql.append(" order by p.createDt desc");
        // "next" mode never pages: this blank Page only carries the filtered list, so pageno has
        // no effect there.
        Page page = new Page();
        List<Partner> list = new ArrayList<Partner>();
        if ("next".equals(from)) {
            // All matching rows are loaded because the region test below runs in memory against
            // the top partner, which the query cannot express.
            List<Object> lists = baseDao.findEntity(hql.toString(), args.toArray());
            for (Object object : lists) {
                Partner partner = (Partner) object;
                // Defensive skip; the query already requires parentPartnerId to be non-null.
                if (StringUtils.isEmpty(partner.getParentPartnerId())) {
                    continue;
                }
                // Walks up from the parent to the last partner below an organization; rows with no
                // such ancestor within reach are dropped.
                Partner _1pPartner = getTopPartner(partner.getParentPartnerId());
                if (_1pPartner == null) {
                    continue;
                }
                // 判断是哪一个经销商的当前账户
                Customer customer = null;
                // Cache key is "<con.partnerId>-<top partner id>", e.g. "P1-P9", picking the
                // customer account of that supplier and top partner pair; a missing account drops
                // the row.
                customer = Cache.getCustomer(new StringBuilder(String.valueOf(con.getPartnerId())).append("-").append(_1pPartner.getId()).toString());
                if (customer == null) {
                    continue;
                }
                // Plain substring test on the region text: a big area code found anywhere in sb
                // keeps the row; otherwise a non-empty area code is tried the same way.
                if (sb.contains(customer.getBigAreaCode())) {
                    list.add(partner);
                } else if (StringUtils.isNotEmpty(customer.getAreaCode()) && sb.contains(customer.getAreaCode())) {
                    list.add(partner);
                }
            }
        } else {
            // Paged path; each row is {Partner, Customer}, only the Partner is kept, and the
            // page's list is replaced with those partners.
            page = baseDao.search(hql.toString(), args.toArray(),
                    Constant.DEFAULT_ROWS, pageno);
            List<Object[]> obgs = page.getList();
            for (Object[] objects : obgs) {
                list.add(((Partner) objects[0]));
            }
        }
        page.setList(list);
        return page;
    }

    /**
     * Climbs the parent chain through Cache for at most four steps and returns the partner whose
     * parent is an organization. Returns null when the start id is not cached, when the start
     * itself is an organization, or when no organization appears within four parents. Example:
     * start A, A's parent B, B's parent organization O: A is not org, B is not org, O is org, so B
     * is returned.
     */
    private Partner getTopPartner(String partnerId) {
        Partner partnerOrg1 = Cache.getPartner(partnerId);
        Partner partnerOrg2 = null;
        Partner partner3 = null;
        Partner partner4 = null;
        Partner partner5 = null;
        if (partnerOrg1 == null) {
            return null;
        }
        if (partnerOrg1.isOrg()) {
            return null;
        }

        partnerOrg2 = Cache.getPartner(partnerOrg1.getParentPartnerId());
        if (partnerOrg2.isOrg()) {
            return partnerOrg1;
        }

        partner3 = Cache.getPartner(partnerOrg2.getParentPartnerId());
        if (partner3.isOrg()) {
            return partnerOrg2;
        }

        partner4 = Cache.getPartner(partner3.getParentPartnerId());
        if (partner4.isOrg()) {
            return partner3;
        }

        partner5 = Cache.getPartner(partner4.getParentPartnerId());
        if (partner5.isOrg()) {
            return partner4;
        }
        return null;
    }

    /**
     * Paged application history for one siebelId, newest createDt first.
     */
    public Page findPartnerRecords(String siebelId, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from PartnerRecord where siebelId=?");
        args.add(siebelId);
        hql.append(" order by createDt desc ");
        return baseDao.search(hql.toString(), args.toArray(),
                Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * Paged applications filed under parent partner con.partnerId, excluding applyType '2',
     * optionally narrowed to one creator and the usual filters; sorted by last update, newest
     * first, then by state.
     */
    public Page findPartnerApplys(PartnerCondition con, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from PartnerRecord where applyType <> '2' and parentPartnerId=?");
        args.add(con.getPartnerId());
        // Here the employee id filters on creatorId, while the region-scoped searches below use it
        // for the ContactRegion join instead.
        if (StringUtils.isNotEmpty(con.getEmployeeId())) {
            hql.append(" and creatorId = ?");
            args.add(con.getEmployeeId());
        }
        if (StringUtils.isNotEmpty(con.getName())) {
            hql.append(" and name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").
                    toString()
            );
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString()
            );
        }
        if (con.getCreateDtS() != null) {
            hql.append(" and createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql.append(" and createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getApplyState())) {
            hql.append(" and applyState = ?");
            args.add(con.getApplyState());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql.append(" and areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql.append(" and bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql.append(" and saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }
        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql.append(" and provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql.append(" and cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql.append(" and areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql.append(" and bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql.append(" and cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql.append(" and marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        hql.append(" order by lastUpdateDt desc,applyState ");
        return baseDao.search(hql.toString(), args.toArray(),
                Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * Two-step region-scoped search. The first query selects only ids of applications (applyType
     * other than '2') whose big area or area is assigned to the employee through a ContactRegion
     * row valid now; the second query pages full PartnerRecord rows for those ids.
     */
    public Page findPartnerApplyCompanys(PartnerCondition con, int pageno) {

        StringBuffer hql2 = new StringBuffer();
        List<Object> args = new ArrayList<>();


        // The same employee id binds both halves of the OR, so an application matches through
        // either its big area or its area region.
        hql2.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
        args.add(con.getEmployeeId());
        args.add(con.getEmployeeId());
        hql2.append(" and c.regionId = r.id ");
        // The assignment must have started; a null endDate is replaced by DateUtils.getEndTime()
        // through nvl so open-ended assignments stay valid. The three values bind in order: now,
        // the end-time fallback, now.
        hql2.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());

        if (StringUtils.isNotEmpty(con.getName())) {
            hql2.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").
                    toString());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql2.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString());
        }
        if (con.getCreateDtS() != null) {
            hql2.append(" and p.createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql2.append(" and p.createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getApplyState())) {
            hql2.append(" and p.applyState = ?");
            args.add(con.getApplyState());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql2.append(" and p.areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql2.append(" and p.bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql2.append(" and p.saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }

        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql2.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql2.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql2.append(" and p.areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql2.append(" and p.bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql2.append(" and p.cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql2.append(" and p.marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        hql2.append(" order by p.lastUpdateDt desc,p.applyState ");

        // The join can return one id more than once, e.g. when the user holds both the big area
        // and the area of the same application; the LinkedHashSet drops repeats while keeping the
        // sorted order.
        List<Object> idlist = baseDao.findEntity(hql2.toString(), args.toArray(), Object.class);
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Object> iter = idlist.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            set.add((String) element);
        }
        // Builds one "?" per id: for three ids pf grows " " to " ?," to " ?,?," to " ?,?,?,", and
        // the substring drops the trailing comma, giving " ?,?,?".
        if (set.size() > 0) {
            String pf = " ";
            for (String s : set) {
                pf = new StringBuilder(pf).append("?,").toString();
            }
            pf = pf.substring(0, pf.length() - 1);
            String hql = " from PartnerRecord p where p.id in ( " + pf + ")"
                    + " order by p.lastUpdateDt desc,p.applyState ";
            // Paging happens only on this second query; the order clause is repeated because the
            // IN list carries no order of its own.
            Page page = baseDao.search(hql, set.toArray(),
                    Constant.DEFAULT_ROWS, pageno);
            return page;
        } else {
            // No matching ids: an empty page 1 with total 0 is returned without running the second
            // query, which also avoids an empty IN list.
            return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
        }
    }

    /**
     * Same two-step id-then-page search as findPartnerApplyCompanys, with auditType narrowing the
     * states: "dealing" keeps only the audit state, "dealed" keeps pass or notpass, and any other
     * value adds nothing.
     */
    public Page findPartnerAudits(PartnerCondition con, int pageno) {

        StringBuffer hql2 = new StringBuffer();
        List<Object> args = new ArrayList<>();

        hql2.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
        args.add(con.getEmployeeId());
        args.add(con.getEmployeeId());
        hql2.append(" and c.regionId = r.id ");
        hql2.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());

        if (StringUtils.isNotEmpty(con.getName())) {
            hql2.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").
                    toString());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql2.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString());
        }
        if (con.getCreateDtS() != null) {
            hql2.append(" and p.createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql2.append(" and p.createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getApplyState())) {
            hql2.append(" and p.applyState = ?");
            args.add(con.getApplyState());
        }
        // ANDed with any applyState filter above, so setting both to different states yields no
        // rows.
        if ("dealing".equals(con.getAuditType())) {
            hql2.append(" and p.applyState = ?");
            args.add(TCBJEnum.ApplyState.audit.getValue());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql2.append(" and p.areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql2.append(" and p.bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql2.append(" and p.saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }

        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql2.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql2.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql2.append(" and p.areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql2.append(" and p.bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql2.append(" and p.cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql2.append(" and p.marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        // Appended after the manager filters and its two values pushed at the same point, so
        // placeholder order still matches args.
        if ("dealed".equals(con.getAuditType())) {
            hql2.append(" and (p.applyState = ? or p.applyState=?)");
            args.add(TCBJEnum.ApplyState.pass.getValue());
            args.add(TCBJEnum.ApplyState.notpass.getValue());
        }
        hql2.append(" order by p.lastUpdateDt desc,p.applyState ");

        List<Object> idlist = baseDao.findEntity(hql2.toString(), args.toArray(), Object.class);
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Object> iter = idlist.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            set.add((String) element);
        }
        // Same placeholder building and empty-result handling as in findPartnerApplyCompanys.
        if (set.size() > 0) {
            String pf = " ";
            for (String s : set) {
                pf = new StringBuilder(pf).append("?,").toString();
            }
            pf = pf.substring(0, pf.length() - 1);
            String hql = " from PartnerRecord p where p.id in ( " + pf + ")"
                    + " order by p.lastUpdateDt desc,p.applyState ";
            Page page = baseDao.search(hql, set.toArray(),
                    Constant.DEFAULT_ROWS, pageno);
            return page;
        } else {
            return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
        }
    }

    /**
     * All address records whose partnerId is this application id.
     */
    private List<PartnerAddressRecord> getAddresses(String id) {
        String hql = "from PartnerAddressRecord where partnerId=?";
        Object args[] = {id};
        return baseDao.findEntity(hql, args, PartnerAddressRecord.class);
    }

    /**
     * All contact records whose partnerId is this application id.
     */
    private List<PartnerContactRecord> getContacts(String id) {
        String hql = "from PartnerContactRecord where partnerId=?";
        Object args[] = {id};
        return baseDao.findEntity(hql, args, PartnerContactRecord.class);
    }

    /**
     * Loads the application by primary key, then attaches its address and contact records from two
     * separate queries.
     */
    public PartnerRecord getPartnerRecord(String id) {
        PartnerRecord apply = baseDao.get(PartnerRecord.class,
                id);
        apply.setAddresses(getAddresses(id));
        apply.setContacts(getContacts(id));
        return apply;
    }

    /**
     * Inserts a new application with its addresses and contacts. The parent gets its UUID before
     * any child, so each child can carry partnerId; children also get fresh UUIDs, replacing any
     * ids they arrived with.
     */
    public void add(PartnerRecord partner) {
        partner.setId(UUIDUtils.getId());
        baseDao.save(partner);
        for (PartnerAddressRecord address : partner.getAddresses()) {
            address.setId(UUIDUtils.getId());
            address.setPartnerId(partner.getId());
        }
        for (PartnerContactRecord contact : partner.getContacts()) {
            contact.setId(UUIDUtils.getId());
            contact.setPartnerId(partner.getId());
        }
        // Children are saved as whole lists after the parent row.
        baseDao.save(partner.getAddresses());
        baseDao.save(partner.getContacts());
        cache.init2();
    }

    /**
     * Inserts an application like add(PartnerRecord) and, when its state is audit or pass, also
     * creates or updates the matching PartnerAndShop row. In any other state only the application,
     * addresses and contacts are saved.
     */
    public void add(PartnerRecord partner, String sourceSystem) {
        partner.setId(UUIDUtils.getId());
        baseDao.save(partner);
        if (TCBJEnum.ApplyState.audit.getValue().equals(partner.getApplyState())
                || TCBJEnum.ApplyState.pass.getValue().equals(partner.getApplyState())) {
            PartnerAndShop _partner = null;
            // New application: a PartnerAndShop row is built from it, and its orgId comes from the
            // employee in the current HTTP session, so this path must run on a request thread
            // where RequestContextHolder holds ServletRequestAttributes.
            if (ShopEnum.ApplyType.add.getValue().equals(partner.getApplyType())) {
                _partner = new PartnerAndShop(partner);
                _partner.setSourceSystem(sourceSystem);
                _partner.setCreateDt(new Date());
                _partner.setCreatedBy(partner.getCreatedBy());
                _partner.setOrgId(SessionUtils.getEmployee(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest()).getCurrentPartner().getOrganizationid());
                baseDao.save(_partner);
            } else {
                // Any other apply type updates the existing PartnerAndShop found by number with
                // type 'Partner'.
                _partner = baseDao.findFirstEntity("from PartnerAndShop where no = ? and type= 'Partner' ", new Object[]{partner.getNo()}, PartnerAndShop.class);
                if (_partner == null) {
                    // A missing row is tolerated only when parentPartnerId equals the "auto_orgId"
                    // config value; otherwise AppException "0010" is thrown before the addresses
                    // and contacts are saved.
                    if (!ConfigFactory.get().get("auto_orgId").equals(partner.getParentPartnerId())) {
                        throw new AppException("0010", new StringBuilder("编号：").append(partner.getNo()).append("的经销商未在扫码中间库中找到,请联系管理员！").toString());
                    }
                }
                // With the auto_orgId exemption the row stays null, so no update happens and no
                // message is sent below.
                if (_partner != null) {
                    _partner.updatePartner(partner, sourceSystem);
                }
            }
            // A message is sent only for the DSS source system, and only when a PartnerAndShop row
            // was resolved above.
            if ("DSS".equals(sourceSystem) && _partner != null) {
                shopSerivce.sendMessage(_partner, partner.getAreaCode(), _partner.getApplyType());
            }
        }
        // Children are linked after the PartnerAndShop handling, using the id set at the start of
        // this method.
        for (PartnerAddressRecord address : partner.getAddresses()) {
            address.setId(UUIDUtils.getId());
            address.setPartnerId(partner.getId());
        }
        for (PartnerContactRecord contact : partner.getContacts()) {
            contact.setId(UUIDUtils.getId());
            contact.setPartnerId(partner.getId());
        }
        baseDao.save(partner.getAddresses());
        baseDao.save(partner.getContacts());
        cache.init2();
    }

    /**
     * Updates the application and replaces its children wholesale: every existing address and
     * contact record for the id is deleted, then the passed lists are inserted with new UUIDs, so
     * child ids change on each update and empty lists leave none.
     */
    public void update(PartnerRecord partner) {
        Object args[] = {partner.getId()};
        baseDao.update(partner);
        // Deletes must run before the inserts below; in the other order the freshly saved children
        // would be removed too.
        baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?", args);
        baseDao.executeHQL("delete PartnerContactRecord where partnerId=?", args);
        for (PartnerAddressRecord address : partner.getAddresses()) {
            address.setId(UUIDUtils.getId());
            address.setPartnerId(partner.getId());
        }
        for (PartnerContactRecord contact : partner.getContacts()) {
            contact.setId(UUIDUtils.getId());
            contact.setPartnerId(partner.getId());
        }
        baseDao.save(partner.getAddresses());
        baseDao.save(partner.getContacts());
        cache.init2();
    }

    /**
     * Records an audit decision. When applyState is "2", the full record with children is first
     * sent through PartnerSiebelService with flag 0, using the auditor's current organization as
     * masterOuId, and the returned id is saved as siebelId. Otherwise only state, opinion, auditor
     * and audit time are written, and null is returned.
     */
    public String audit(String id, String applyState, Employee me, String opinion) {
        String siebelId = null;
        if (applyState.equals("2")) {
            PartnerSiebelService ss = new PartnerSiebelService();
            PartnerRecord partnerRecord = getPartnerRecord(id);
            partnerRecord.setMasterOuId(me.getCurrentPartner().getOrganizationid());
            // The external call comes before the HQL update so its returned id can be written in
            // the same statement.
            siebelId = ss.addOrUpdatePartnerToSiebel(partnerRecord,0);
            String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=?,siebelId=? where id=?";
            Object args[] = {applyState, opinion, me.getId(), DateUtils.now(),
                    siebelId, id};
            baseDao.executeHQL(hql, args);
        } else {
            String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=? where id=?";
            Object args[] = {applyState, opinion, me.getId(), DateUtils.now(), id};
            baseDao.executeHQL(hql, args);
        }
        // Both branches end with the cache call, so the returned siebelId is known to the caller
        // only after it.
        cache.init2();
        return siebelId;
    }

    /**
     * Creates an already-approved partner: forces apply type add and state pass, sends it out with
     * flag 0, stores the returned siebelId, then saves it through add(record, "CSP"). Because
     * state is pass and type is add, that call also inserts a PartnerAndShop row and needs request
     * context; no message is sent since the source is not "DSS".
     */
    public String addSiebel(PartnerRecord partnerRecord) {
        PartnerSiebelService ss = new PartnerSiebelService();
        partnerRecord.setApplyType(ShopEnum.ApplyType.add.getValue());
        partnerRecord.setApplyState(TCBJEnum.ApplyState.pass.getValue());
        String siebelId = ss.addOrUpdatePartnerToSiebel(partnerRecord,0);
        partnerRecord.setSiebelId(siebelId);
        add(partnerRecord, "CSP");
        cache.init2();
        return siebelId;
    }

    /**
     * Sends a partial update through PartnerSiebelService; no local table is written here.
     */
    public void updateMyPartner(PartnerRecord partner) {
        PartnerSiebelService ss = new PartnerSiebelService();
        ss.updatePartPartnerToSiebel(partner);
        cache.init2();
    }

    /**
     * Saves the passed record as a new application, then sends it out with flag 1. siebelId is set
     * to the id the record has on entry, and add() then gives it a fresh UUID, so afterwards
     * siebelId holds the previous id and id holds the new one.
     */
    public void updatePartner(PartnerRecord partner) {
        partner.setSiebelId(partner.getId());
        add(partner);
        PartnerSiebelService ss = new PartnerSiebelService();
        ss.addOrUpdatePartnerToSiebel(partner,1);
        cache.init2();

    }

    /**
     * Counts applications under suplierId within the user's regions and returns {count with
     * applyState '0', count with applyState '1'}.
     */
    public int[] getSketchCount(String userId, String suplierId) {
        String sb = personnelService.getFRegionsByUserId(userId);
        String hql1 = "from PartnerRecord where parentPartnerId=? and applyState='0'";
        Object[] args1 = {suplierId};
        // The region text is spliced into both IN lists of each query, as in findPartners.
        hql1 = new StringBuilder(hql1).append(" and (areaCode in(").append(sb).append(") or bigAreaCode in (").append(sb).append("))").toString();
        List<PartnerRecord> list1 = baseDao.findEntity(hql1,
                args1, PartnerRecord.class);
        String hql2 = "from PartnerRecord where parentPartnerId=? and applyState='1'";
        Object[] args2 = {suplierId};
        hql2 = new StringBuilder(hql2).append(" and (areaCode in(").append(sb).append(") or bigAreaCode in (").append(sb).append("))").toString();
        List<PartnerRecord> list2 = baseDao.findEntity(hql2,
                args2, PartnerRecord.class);
        // Both lists are fully loaded only to take their sizes.
        int count[] = {list1.size(), list2.size()};
        return count;
    }

    public PartnerContact getPartnerContact(String id) {
        return baseDao.findFirstEntity("from PartnerContact where id = ?", new Object[]{id}, PartnerContact.class);
    }

    /**
     * Only contacts flagged isContact 'Y' are returned.
     */
    public List<PartnerContact> getPartnerContacts(String partnerId) {
        return baseDao.findEntity(" from PartnerContact where partnerId=? and isContact='Y' ", new Object[]{partnerId}, PartnerContact.class);
    }

    /**
     * Loads the Partner and attaches its contacts (isContact 'Y' only) and all its addresses;
     * getSimplePartner returns the bare entity instead.
     */
    public Partner getPartner(String id) {
        Partner partner = baseDao.get(Partner.class,
                id);
        String hql = "from PartnerContact where partnerId=? and isContact='Y'";
        String hql1 = "from PartnerAddress where partnerId=?";
        Object args[] = {id};
        partner.setContacts(baseDao.findEntity(hql, args, PartnerContact.class));
        partner.setAddresses(baseDao.findEntity(hql1, args, PartnerAddress.class));
        return partner;
    }

    public Partner getSimplePartner(String id) {
        return baseDao.get(Partner.class, id);
    }

    /**
     * Deletes an application with its addresses and contacts, only while it is in draft state; any
     * other state throws AppException "2001" before anything is deleted.
     */
    public void del(String id) {
        PartnerRecord partner = baseDao.get(PartnerRecord.class,
                id);
        if (!partner.getApplyState().equals(TCBJEnum.ApplyState.draft.getValue())) {
            throw new AppException("2001");
        }
        Object args[] = {partner.getId()};
        // Children are removed before the parent row, all keyed by the same id.
        baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?", args);
        baseDao.executeHQL("delete PartnerContactRecord where partnerId=?", args);
        baseDao.executeHQL("delete PartnerRecord where id=?", args);
        cache.init2();
    }

    /**
     * Builds a one-element JSON array holding the root node of a tree view: open, not checkable,
     * root icon, marked as parent. The flags are the string "true", not booleans, and the length
     * check always passes since one node was just added.
     */
    public String partnerTree(Partner p) throws JSONException {
        String str = "";
        JSONArray nodes = new JSONArray();
        JSONObject node = new JSONObject();
        node.put("id", p.getId());
        node.put("pId", p.getParentPartnerId());
        node.put("name", p.getName());
        node.put("open", "true");
        node.put("nocheck", "true");
        node.put("iconSkin", "root");
        node.put("isParent", "true");
        nodes.put(node);
        if (nodes.length() > 0) {
            str = nodes.toString();
        }
        return str;
    }

    /**
     * Returns a JSON array of the direct children of id, each marked as a parent so the view can
     * expand it further; an id without children gives "[]".
     */
    public String getChildTree(String id, String orgId) throws JSONException {
        JSONArray nodes = new JSONArray();
        List<Partner> pts = baseDao.findEntity("from Partner p where p.parentPartnerId = ? ", new Object[]{id}, Partner.class);
        for (Partner pn : pts) {
            JSONObject node2 = new JSONObject();
            node2.put("id", pn.getId());
            node2.put("pId", pn.getParentPartnerId());
            node2.put("name", pn.getName());
            node2.put("isParent", "true");
            nodes.put(node2);
        }
        return nodes.toString();
    }

    /**
     * Partner with this number under the given parent partner; args follow the placeholders,
     * supplierId first, then code.
     */
    public Partner getCodeByPartner(String code, String supplierId) {
        Object[] args = {supplierId, code};
        return baseDao.findFirstEntity(
                "from Partner where parentPartnerId = ? and no =? ", args,
                Partner.class);
    }

    /**
     * Partners whose masterOuId is orgId; distinct collapses repeated entities.
     */
    public List<Partner> getOrgByPartner(String orgId) {
        Object[] args = {orgId};
        return baseDao.findEntity(
                " select distinct(p) from Partner p where p.masterOuId = ? ", args,
                Partner.class);
    }

    /**
     * Returns true when no Partner with this number exists under supplierId, and false when one
     * does.
     */
    public boolean isPartner(String code, String supplierId) {
        if (StringUtils.isNotNull(getCodeByPartner(code, supplierId))) {
            return false;
        }
        return true;
    }

    /**
     * 判断编号是否已存在于申请表中（可排除指定id）
     */
    public boolean isPartnerRecord(String no, String id) {
        // Returns true when any application already uses this number; a non-empty id excludes that
        // record so an edited application does not match itself.
        List<Object> args = new ArrayList<Object>();
        String hql = "from PartnerRecord where no = ? ";
        args.add(no);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        PartnerRecord partnerRecord = baseDao.findFirstEntity(hql, args.toArray(), PartnerRecord.class);
        if (StringUtils.isNotNull(partnerRecord)) {
            return true;
        }
        return false;
    }

    /**
     * Same number check, restricted to applications under parent partnerId.
     */
    public boolean isPartnerRecord(String partnerId, String no, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from PartnerRecord where no = ? and parentPartnerId = ? ";
        args.add(no);
        args.add(partnerId);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        PartnerRecord partnerRecord = baseDao.findFirstEntity(hql, args.toArray(), PartnerRecord.class);
        if (StringUtils.isNotNull(partnerRecord)) {
            return true;
        }
        return false;
    }

    /**
     * True when a Partner of organization partnerId (matched on masterOuId) already has this
     * number, excluding id when given.
     */
    public boolean isPartnerNo(String partnerId, String no, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Partner where no = ? and masterOuId = ? ";
        args.add(no);
        args.add(partnerId);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        Partner partner = baseDao.findFirstEntity(hql, args.toArray(), Partner.class);
        if (StringUtils.isNotNull(partner)) {
            return true;
        }
        return false;
    }

    /**
     * Same number check across all partners, with the optional id exclusion.
     */
    public boolean isPartnerNo(String no, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Partner where no = ? ";
        args.add(no);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        Partner partner = baseDao.findFirstEntity(hql, args.toArray(), Partner.class);
        if (StringUtils.isNotNull(partner)) {
            return true;
        }
        return false;
    }

    /**
     * True when an application under parentPartnerId with this partner level already uses
     * clientAppNo, excluding id when given.
     */
    public boolean isPartnerRecordClientAppNo(String partnerId, String clientAppNo, String id, String partnerLevelCode) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from PartnerRecord where clientAppNo = ? and parentPartnerId = ? and partnerLevelCode = ? ";
        args.add(clientAppNo);
        args.add(partnerId);
        args.add(partnerLevelCode);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        PartnerRecord partnerRecord = baseDao.findFirstEntity(hql, args.toArray(), PartnerRecord.class);
        if (StringUtils.isNotNull(partnerRecord)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the Customer table instead: extCode is compared with clientAppNo and supplierId with
     * partnerId, and the exclusion is on the PARTNERID property rather than id.
     */
    public boolean isPartnerClientAppNo(String partnerId, String clientAppNo, String id, String partnerLevelCode) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Customer where extCode = ? and supplierId = ? and partnerLevelCode = ? ";
        args.add(clientAppNo);
        args.add(partnerId);
        args.add(partnerLevelCode);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and PARTNERID != ?";
            args.add(id);
        }
        Customer partner = baseDao.findFirstEntity(hql, args.toArray(), Customer.class);
        if (StringUtils.isNotNull(partner)) {
            return true;
        }
        return false;
    }

    /**
     * Name uniqueness among applications under one parent partner, excluding id when given.
     */
    public boolean isPartnerRecordName(String partnerId, String name, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from PartnerRecord where parentPartnerId = ? and name = ? ";
        args.add(partnerId);
        args.add(name);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        PartnerRecord partnerRecord = baseDao.findFirstEntity(hql, args.toArray(), PartnerRecord.class);
        if (StringUtils.isNotNull(partnerRecord)) {
            return true;
        }
        return false;
    }

    /**
     * Name uniqueness among partners of one organization (masterOuId), excluding id when given.
     */
    public boolean isPartnerName(String partnerId, String name, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Partner where masterOuId = ? and name = ? ";
        args.add(partnerId);
        args.add(name);
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        Partner partner = baseDao.findFirstEntity(hql, args.toArray(), Partner.class);
        if (StringUtils.isNotNull(partner)) {
            return true;
        }
        return false;
    }

    /**
     * Paged partners of the employee's current organization, optionally filtered by contains-match
     * on name and number and exact province and city, ordered by number.
     */
    public Page findSubPartners(PartnerCondition con, Employee me, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from Partner p where p.masterOuId = ?  ");
        args.add(me.getCurrentPartner().getOrganizationid());
        if (StringUtils.isNotEmpty(con.getName())) {
            hql.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim()).append("%").
                    toString()
            );
        }

        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString()
            );
        }

        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        hql.append(" order by p.no");
        Page page = baseDao.search(hql.toString(), args.toArray(),
                Constant.DEFAULT_ROWS, pageno);
        return page;
    }

    /**
     * Map from partner number to id for the employee's organization; the query fetches only id,
     * name and number through a constructor expression. If two partners share a number, the later
     * row overwrites the earlier.
     */
    public Map<String, String> findSubPartnersMap(Employee me) {
        String hql = "select new Partner(p.id,p.name,p.no) from Partner p where p.masterOuId = ? ";
        List<Partner> list = baseDao.findEntity(hql, new Object[]{me.getCurrentPartner().getOrganizationid()}, Partner.class);
        Map<String, String> map = new HashMap<String, String>();
        for (Partner p : list) {
            map.put(p.getNo(), p.getId());
        }
        return map;
    }

    /**
     * Partner whose clientAppNo equals the given value; the first match if several exist.
     */
    public Partner getPartnerByEasNo(String easno) {
        return baseDao.findFirstEntity("from Partner where clientAppNo = ? ", new Object[]{easno}, Partner.class);
    }

    /**
     * Partner with this number under the given parent partner.
     */
    public Partner getPartnerByPartnerNo(String no, String parentPartnerId) {
        return baseDao.findFirstEntity("from Partner where no = ? and parentPartnerId = ? ", new Object[]{no, parentPartnerId}, Partner.class);
    }

    /**
     * The newest application with this number by createDt, across all parents.
     */
    public PartnerRecord getFirstPartnerByNo(String no) {
        return baseDao.findFirstEntity("from PartnerRecord where no = ? order by createDt desc ", new Object[]{no}, PartnerRecord.class);
    }

    /**
     * Same region scope and filters as the default mode of findPartners but unpaged, returning raw
     * rows, each an Object[] of Partner and Customer.
     */
    public List<Object> findPartnersAndCustomers(PartnerCondition con) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
        hql.append(
                "from Partner p,Customer c where "
        );
        hql.append(" (c.bigAreaCode in ( ");
        hql.append(sb);
        hql.append(") or c.areaCode in ( ");
        hql.append(sb);
        hql.append(" ))");
        hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");

        args.add(con.getPartnerId());
        if (StringUtils.isNotEmpty(con.getName())) {
            hql.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim())
                    .append("%").toString()
            );
        }
        if (con.getCreateDtS() != null) {
            hql.append(" and p.createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql.append(" and p.createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString()
            );
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql.append(" and p.saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql.append(" and c.areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql.append(" and c.areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql.append(" and c.bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql.append(" and c.cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql.append(" and c.marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        hql.append(" order by p.createDt desc");
        List<Object> list = baseDao.findEntity(hql.toString(), args.toArray());
        return list;
    }

    /**
     * Reads partner rows from an Excel file and validates each into a PartnerRecord. Every row's
     * record is appended to the caller's list, rows with errors included. Returns null when the
     * file has no data, the per-row messages when any row fails, otherwise messages for numbers,
     * names or client numbers repeated within the file; an empty list means the import passed. Any
     * exception becomes a single message built from its text.
     */
    public List<AdjustStockUtil> ReadPartnerByExcel(String filePath, Employee me, List<PartnerRecord> list) {
        List<AdjustStockUtil> megs = new ArrayList<>();
        try {
            // Column keys in sheet order; each row map is read by these names.
            String[] headers = {"name", "shortName", "no", "saleChannel", "channel", "bigAreaCode", "areaCode", "bigAreaManagerId",
                    "areaManagerId", "clientAppNo", "cityManagerId", "marketManagerId", "relatedDelearId", "provinceCode", "cityCode",
                    "countyCode"};
            List<Map> datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);
            if (Beans.isEmpty(datas)) {
                return null;
            }
            // Lookup maps are loaded once before the loop; each maps the cell text to the stored
            // code or id.
            Map<String, String> partnerMap = this.findSubPartnersMap(me);
            Map<String, String> saleManMap = this.personnelService.getByOrgMapJustName(me.getCurrentPartner().getOrganizationid());
            Map<String, String> regionMap = this.validateService.getRegionMap(me);
            Map<String, String> areaMap = this.validateService.getAreaMap(me);
            Map<String, String> provinceTypeMap = this.validateService.getItenMap("STATE_ABBREV");
            Map<String, String> cityTypeMap = this.validateService.getItenMap("TCBJ_CITY");
            Map<String, String> countyTypeMap = this.validateService.getItenMap("COUNTY");
            Map<String, String> saleChennelMap = this.validateService.getItenMap("TCBJ_PARTNER_LEVEL");

            String message = null;
            String result = null;
            // Row counter; messages print j + 1, so the first data row is reported as row 2.
            int j = 1;
            // Defaults for each imported row: start now, parent and organization from the
            // employee's current partner, apply type add and state pass.
            for (Map data : datas) {
                PartnerRecord partner = new PartnerRecord();
                partner.initialize();
                partner.fillInitData(me);
                partner.setStartDt(DateUtils.now());
                partner.setParentPartnerId(me.getCurrentPartner().getId());
                partner.setMasterOuId(me.getCurrentPartner().getOrganizationid());
                partner.setApplyType(ShopEnum.ApplyType.add.getValue());
                partner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
                // result gathers all errors of this row and stays null when the row is valid.
                result = null;
                // validataMap returns null when the cell is accepted and a message otherwise; on
                // success the mapped value is stored.
                message = ValidataUtils.validataMap(data.get("bigAreaCode"), regionMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 大区 ：").append(message).append(";").toString();
                } else {
                    partner.setBigAreaCode(regionMap.get(data.get("bigAreaCode")));
                }

                message = ValidataUtils.validataMap(data.get("areaCode"), areaMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 区域 ：").append(message).append(";").toString();
                } else {
                    partner.setAreaCode(areaMap.get(data.get("areaCode")));
                }


                // Manager columns are validated only when the cell is non-empty; an empty cell
                // leaves the field unset without error.
                if (Beans.isNotEmpty(data.get("bigAreaManagerId"))) {
                    message = ValidataUtils.validataMap(data.get("bigAreaManagerId"), saleManMap);
                    if (message != null) {
                        result = new StringBuilder((result == null ? "" : result)).append(" 大区经理 ：").append(message).append(";").toString();
                    } else {
                        partner.setBigAreaManagerId(saleManMap.get(data.get("bigAreaManagerId")));
                    }
                }
                if (Beans.isNotEmpty(data.get("areaManagerId"))) {
                    message = ValidataUtils.validataMap(data.get("areaManagerId"), saleManMap);
                    if (message != null) {
                        result = new StringBuilder((result == null ? "" : result)).append(" 区域经理 ：").append(message).append(";").toString();
                    } else {
                        partner.setAreaManagerId(saleManMap.get(data.get("areaManagerId")));
                    }
                }
                if (Beans.isNotEmpty(data.get("cityManagerId"))) {
                    message = ValidataUtils.validataMap(data.get("cityManagerId"), saleManMap);
                    if (message != null) {
                        result = new StringBuilder((result == null ? "" : result)).append(" 城市经理 ：").append(message).append(";").toString();
                    } else {
                        partner.setCityManagerId(saleManMap.get(data.get("cityManagerId")));
                    }
                }
                // Related dealer is checked with validateMapOrNull against the organization's
                // partner number map.
                message = ValidataUtils.validateMapOrNull(data.get("relatedDelearId"), partnerMap);
                if (message != null) {
                    result = new StringBuilder(result == null ? "" : result).append(" 关联交易经销商 ：").append(message).append(";").toString();
                } else {
                    partner.setRelatedDelearId(partnerMap.get(data.get("relatedDelearId")));
                }
                // Sales channel text is matched against TCBJ_PARTNER_LEVEL dictionary items whose
                // businessId is the employee's organization; the first item whose val equals the
                // cell text supplies its name as partnerLevelCode, and no match adds an error.
                if (!Beans.isEmpty(data.get("saleChannel"))) {
                    List<DictionaryItem> listtem = Cache.getItems("TCBJ_PARTNER_LEVEL");
                    List<DictionaryItem> ls = new ArrayList<>();
                    for (DictionaryItem dd : listtem) {
                        if (me.getCurrentPartner().getOrganizationid().equals(dd.getBusinessId())) {
                            ls.add(dd);
                        }
                    }
                    String saleChannelTypeCode = null;
                    for (DictionaryItem dictionaryItem : ls) {
                        if (dictionaryItem.getVal().equals(data.get("saleChannel").toString())) {
                            saleChannelTypeCode = dictionaryItem.getName();
                            break;
                        }
                    }
                    if (Beans.isEmpty(saleChannelTypeCode)) {
                        result = new StringBuilder(result == null ? "" : result).append("销售渠道名称有误").toString();
                    } else {
                        partner.setPartnerLevelCode(saleChannelTypeCode);
                    }
                }
                // 渠道指定
                if (Beans.isEmpty(data.get("channel"))) {
                    result = new StringBuilder(result == null ? "" : result).append("渠道不能为空;").toString();
                } else {
                    // The channel column is required; its name is resolved to a ChannelType id of
                    // the current partner, and an unknown name adds an error.
                    String saleChannelTypeCode = getchannelTypeCodeByName(data.get("channel").toString(), me);
                    if (Beans.isEmpty(saleChannelTypeCode)) {
                        result = new StringBuilder(result == null ? "" : result).append("渠道名称有误").toString();
                    } else {
                        partner.setSaleChannelTypeCode(saleChannelTypeCode);
                    }
                }

                // Raw cell texts kept for cache lookups and the mismatch messages below.
                String provinceId = StringUtils.objToStr(data.get("provinceCode"));
                String cityId = StringUtils.objToStr(data.get("cityCode"));
                String countyId = StringUtils.objToStr(data.get("countyCode"));
                DictionaryItem province = null;
                DictionaryItem city = null;
                DictionaryItem county = null;

                // Province and city are required; county goes through validateMapOrNull and is
                // stored only when its cell is non-empty.
                message = ValidataUtils.validataMap(data.get("provinceCode"), provinceTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 省份 ：").append(message).append(";").toString();
                } else {
                    province = Cache.getItem("STATE_ABBREV", provinceTypeMap.get(provinceId));
                    partner.setProvinceCode(provinceTypeMap.get(data.get("provinceCode")));
                }

                message = ValidataUtils.validataMap(data.get("cityCode"), cityTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 城市 ：").append(message).append(";").toString();
                } else {
                    city = Cache.getItem("TCBJ_CITY", cityTypeMap.get(cityId));
                    partner.setCityCode(cityTypeMap.get(data.get("cityCode")));
                }

                message = ValidataUtils.validateMapOrNull(data.get("countyCode"), countyTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 县城 ：").append(message).append(";").toString();
                } else {
                    if (Beans.isNotEmpty(data.get("countyCode"))) {
                        county = Cache.getItem("COUNTY", countyTypeMap.get(countyId));
                        partner.setCountyCode(countyTypeMap.get(data.get("countyCode")));
                    }
                }

                // Hierarchy check on dictionary parent names: a city whose parName differs from
                // the province name is an error, and only if that passes is the county checked
                // against the city. Example: province P with city C whose parName is Q gives a
                // mismatch and the county is not checked.
                if (city != null && province != null && !city.getParName().equals(province.getName())) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 省份 ：").append(provinceId).append("与城市").append(cityId).append("不匹配;").toString();
                } else if (county != null && city != null && !county.getParName().equals(city.getName())) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 城市 ：").append(cityId).append("与县城").append(countyId).append("不匹配;").toString();
                }

                message = ValidataUtils.validateMapOrNull(data.get("marketManagerId"), saleManMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 市场代表 ：").append(message).append(";").toString();
                } else {
                    partner.setMarketManagerId(saleManMap.get(data.get("marketManagerId")));
                }
                // A client number is rejected only when it is found both among applications and in
                // the Customer table for the level mapped from the saleChannel cell; a match in
                // only one lets it through. If no level is mapped, both checks ignore the level.
                if (Beans.isNotEmpty(data.get("clientAppNo"))) {
                    if (isPartnerRecordClientAppNo(data.get("clientAppNo").toString(), saleChennelMap.get(data.get("saleChannel")), null)
                            && isPartnerClientAppNo(data.get("clientAppNo").toString(), saleChennelMap.get(data.get("saleChannel")), null)) {
                        result = new StringBuilder(result == null ? "" : result).append("外围编号+销售渠道有重复;").toString();
                    } else {
                        partner.setClientAppNo(data.get("clientAppNo").toString());
                    }
                }

                if (Beans.isEmpty(data.get("no"))) {
                    result = new StringBuilder(result == null ? "" : result).append("助记编码不能为空;").toString();
                } else {
                    // Likewise a number is rejected only when both an application and a Partner
                    // already use it.
                    if (isPartnerRecord(data.get("no").toString(), null) && isPartnerNo(data.get("no").toString(), null)) {
                        result = new StringBuilder(result == null ? "" : result).append("已经存在的助记编码;").toString();
                    } else {
                        partner.setNo(data.get("no").toString());
                    }
                }

                if (Beans.isEmpty(data.get("name"))) {
                    result = new StringBuilder(result == null ? "" : result).append("经销商名称不能为空;").toString();
                } else {
                    // Name checks use the organization id as parent for applications and as
                    // masterOuId for partners; both must match to reject.
                    if (isPartnerRecordName(me.getCurrentPartner().getOrganizationid(), data.get("name").toString(), null) &&
                            isPartnerName(me.getCurrentPartner().getOrganizationid(), data.get("name").toString(), null)) {
                        result = new StringBuilder(result == null ? "" : result).append("已经存在的经销商名称;").toString();
                    } else {
                        partner.setName(data.get("name").toString());
                    }
                }
                if (Beans.isNotEmpty(data.get("shortName"))) {
                    partner.setShortName(data.get("shortName").toString());
                } else {
                    result = new StringBuilder(result == null ? "" : result).append("简称不能为空;").toString();
                }

                // One message per failed row, prefixed with its reported row number.
                if (result != null) {
                    megs.add(new AdjustStockUtil(new StringBuilder("第").append(j + 1).append("行:").append(result).toString()));
                }
                // Added whether or not the row failed, so the caller's list holds every row.
                list.add(partner);
                j++;
            }

            // Any row error ends the import here, before the within-file duplicate scan.
            if (megs.size() > 0) {
                return megs;
            }
            // Scans the rows for repeats inside the file; each occurrence after the first adds a
            // message. Example: numbers A, B, A give one message for A. Blank client numbers are
            // skipped.
            List<String> dupNo = new ArrayList<>();
            List<String> dupName = new ArrayList<>();
            List<String> dupClientNo = new ArrayList<>();
            for (PartnerRecord partner : list) {
                if (dupNo.contains(partner.getNo())) {
                    megs.add(new AdjustStockUtil(new StringBuilder("助记编码：").append(partner.getNo()).append("有重复;").toString()));
                } else {
                    dupNo.add(partner.getNo());
                }
                if (dupName.contains(partner.getName())) {
                    megs.add(new AdjustStockUtil(new StringBuilder("经销商名称：").append(partner.getName()).append("有重复;").toString()));
                } else {
                    dupName.add(partner.getName());
                }
                if (Beans.isNotEmpty(partner.getClientAppNo())) {
                    if (dupClientNo.contains(partner.getClientAppNo())) {
                        megs.add(new AdjustStockUtil(new StringBuilder("外围系统编号：").append(partner.getClientAppNo()).append("有重复;").toString()));
                        continue;
                    }
                    dupClientNo.add(partner.getClientAppNo());
                }
            }
            if (megs.size() > 0) return megs;
        } catch (Exception e) {
            e.printStackTrace();
            megs.add(new AdjustStockUtil("导入出错:" + e.getMessage()));
        }
        return megs;
    }

    /**
     * Reads address rows from an Excel file and validates each into a PartnerAddressRecord tied to
     * an existing application. Records for all rows go into the caller's list, valid or not.
     * Returns null for an empty file, per-row messages on any failure and an empty list on
     * success; an exception becomes a single message.
     */
    public List<AdjustStockUtil> ReadPartnerAddressByExcel(String filePath, Employee me, List<PartnerAddressRecord> list) {
        List<AdjustStockUtil> megs = new ArrayList<>();
        try {
            String[] headers = {"name", "no", "addressTypeCode", "provinceCode", "cityCode", "countyCode", "address", "cityManagerId",
                    "contactCode", "contactPhone", "startDt", "endDt", "zip", "receiveTimeCode", "storagePlace"};
            List<Map> datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);
            if (Beans.isEmpty(datas)) {
                return null;
            }
            PartnerRecord partnerRecord;
            // Lookup maps loaded once; storage places come from parameter items, the other codes
            // from dictionary items.
            Map<String, String> saleManMap = this.personnelService.getByOrgMapJustName(me.getCurrentPartner().getOrganizationid());
            Map<String, String> addressTypeMap = this.validateService.getItenMap("ADDR_TYPE");
            Map<String, String> provinceTypeMap = this.validateService.getItenMap("STATE_ABBREV");
            Map<String, String> cityTypeMap = this.validateService.getItenMap("TCBJ_CITY");
            Map<String, String> countyTypeMap = this.validateService.getItenMap("COUNTY");
            Map<String, String> receiveTimeMap = this.validateService.getItenMap("TCBJ_RECEIVE_DATE_TYPE");
            Map<String, String> storagePlaceMap = this.validateService.getParameterItem("STORAGE_PLACE");


            String message = null;
            String result = null;
            // Row counter; messages print j + 1, so the first data row is reported as row 2.
            int j = 1;
            for (Map data : datas) {
                PartnerAddressRecord partner = new PartnerAddressRecord();
                partner.fillInitData(me);
                result = null;

                // 经销商名称
                if (Beans.isEmpty(data.get("name"))) {
                    result = new StringBuilder(result == null ? "" : result).append("经销商名称不能为空;").toString();
                } else {
                    partner.setName(data.get("name").toString());
                }

                // 助记编码
                if (Beans.isEmpty(data.get("no"))) {
                    result = new StringBuilder(result == null ? "" : result).append("助记编码不能为空;").toString();
                } else {
                    // A number counts as unknown only if neither applications nor partners have
                    // it. partnerId is then taken from the newest application with that number, so
                    // a number found only as a Partner still fails at the second check.
                    if (!isPartnerRecord(data.get("no").toString(), null) && !isPartnerNo(data.get("no").toString(), null)) {
                        result = new StringBuilder(result == null ? "" : result).append("不存在的助记编码;").toString();
                    } else {
                        partnerRecord = getFirstPartnerByNo(data.get("no").toString());
                        if (partnerRecord == null) {
                            result = new StringBuilder(result == null ? "" : result).append("不存在的助记编码;").toString();
                        } else {
                            partner.setPartnerId(partnerRecord.getId());
                        }
                    }

                }

                // 地址类型
                message = ValidataUtils.validataMap(data.get("addressTypeCode"), addressTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 地址类型 ：").append(message).append(";").toString();
                } else {
                    partner.setAddressTypeCode(addressTypeMap.get(data.get("addressTypeCode")));
                }
                // 地址
                if (Beans.isEmpty(data.get("address"))) {
                    result = new StringBuilder(result == null ? "" : result).append("地址不能为空;").toString();
                } else {
                    partner.setAddress(data.get("address").toString());
                }
                // 城市经理
                message = ValidataUtils.validataMap(data.get("cityManagerId"), saleManMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 城市经理 ：").append(message).append(";").toString();
                } else {
                    partner.setCityManagerId(saleManMap.get(data.get("cityManagerId")));
                }

                // 默认联系人
                if (Beans.isEmpty(data.get("contactCode"))) {
                    result = new StringBuilder(result == null ? "" : result).append("默认联系人不能为空;").toString();
                } else {
                    partner.setContactCode(data.get("contactCode").toString());
                }
                // 联系人电话
                if (Beans.isEmpty(data.get("contactPhone"))) {
                    result = new StringBuilder(result == null ? "" : result).append("联系人电话不能为空;").toString();
                } else {
                    partner.setContactPhone(data.get("contactPhone").toString());
                }
                // 开始时间
                if (Beans.isEmpty(data.get("startDt"))) {
                    result = new StringBuilder(result == null ? "" : result).append("开始时间不能为空;").toString();
                } else {
                    // Start date is required and parsed with "yyyy-MM-dd"; end date is optional
                    // and uses the same pattern.
                    partner.setStartDt(DateUtils.autoFormatDate(data.get("startDt").toString(), new String[]{"yyyy-MM-dd"}));
                }
                // 结束时间
                if (Beans.isNotEmpty(data.get("endDt"))) {
                    partner.setEndDt(DateUtils.autoFormatDate(data.get("endDt").toString(), new String[]{"yyyy-MM-dd"}));
                }
                // 预计天数
                if (Beans.isEmpty(data.get("zip"))) {
                    result = new StringBuilder(result == null ? "" : result).append("预计天数不能为空;").toString();
                } else {
                    partner.setZip(data.get("zip").toString());
                }
                // 收货时间
                message = ValidataUtils.validataMap(data.get("receiveTimeCode"), receiveTimeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 收货时间 ：").append(message).append(";").toString();
                } else {
                    partner.setReceiveTimeCode(receiveTimeMap.get(data.get("receiveTimeCode")));
                }
                // Storage place is checked against the STORAGE_PLACE parameter map and stored as
                // harvestWarehouse.
                message = ValidataUtils.validataMap(data.get("storagePlace"), storagePlaceMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 仓库归属地 ：").append(message).append(";").toString();
                } else {
                    partner.setHarvestWarehouse(storagePlaceMap.get(data.get("storagePlace")));
                }
                String provinceId = StringUtils.objToStr(data.get("provinceCode"));
                String cityId = StringUtils.objToStr(data.get("cityCode"));
                String countyId = StringUtils.objToStr(data.get("countyCode"));
                DictionaryItem province = null;
                DictionaryItem city = null;
                DictionaryItem county = null;

                message = ValidataUtils.validataMap(data.get("provinceCode"), provinceTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 省份 ：").append(message).append(";").toString();
                } else {
                    province = Cache.getItem("STATE_ABBREV", provinceTypeMap.get(provinceId));
                    partner.setProvinceCode(provinceTypeMap.get(data.get("provinceCode")));
                }

                message = ValidataUtils.validataMap(data.get("cityCode"), cityTypeMap);
                if (message != null) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 城市 ：").append(message).append(";").toString();
                } else {
                    city = Cache.getItem("TCBJ_CITY", cityTypeMap.get(cityId));
                    partner.setCityCode(cityTypeMap.get(data.get("cityCode")));
                }

                // County is optional here and checked only when its cell is non-empty.
                if (Beans.isNotEmpty(data.get("countyCode"))) {
                    message = ValidataUtils.validateMapOrNull(data.get("countyCode"), countyTypeMap);
                    if (message != null) {
                        result = new StringBuilder((result == null ? "" : result)).append(" 县城 ：").append(message).append(";").toString();
                    } else {
                        if (Beans.isNotEmpty(data.get("countyCode"))) {
                            county = Cache.getItem("COUNTY", countyTypeMap.get(countyId));
                            partner.setCountyCode(countyTypeMap.get(data.get("countyCode")));
                        }
                    }
                }

                // Same province/city, then city/county parent-name check as in the partner import.
                if (city != null && province != null && !city.getParName().equals(province.getName())) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 省份 ：").append(provinceId).append("与城市").append(cityId).append("不匹配;").toString();
                } else if (county != null && city != null && !county.getParName().equals(city.getName())) {
                    result = new StringBuilder((result == null ? "" : result)).append(" 城市 ：").append(cityId).append("与县城").append(countyId).append("不匹配;").toString();
                }

                if (result != null) {
                    megs.add(new AdjustStockUtil(new StringBuilder("第").append(j + 1).append("行:").append(result).toString()));
                }
                list.add(partner);
                j++;
            }

            if (megs.size() > 0) {
                return megs;
            }
            return megs;
        } catch (Exception e) {
            e.printStackTrace();
            megs.add(new AdjustStockUtil("导入出错:" + e.getMessage()));
        }
        return megs;
    }

    /**
     * Resolves a channel name to the id of the ChannelType with that name for the employee's
     * current partner (the partner id, not the organization id); null when none exists.
     */
    public String getchannelTypeCodeByName(String channelname, Employee me) {
        ChannelType ct = baseDao.findFirstEntity(
                "from ChannelType p where p.name = ? and partnerId = ? ",
                new Object[]{channelname, me.getCurrentPartner().getId()},
                ChannelType.class);
        if (Beans.isEmpty(ct)) {
            return null;
        }
        String channelid = ct.getId();
        return channelid;
    }

    /**
     * Three-argument variant: partnerLevelCode and id are each added only when non-empty, so a
     * null level checks the client number across all levels.
     */
    public boolean isPartnerRecordClientAppNo(String clientAppNo, String partnerLevelCode, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from PartnerRecord where clientAppNo = ? ";
        args.add(clientAppNo);
        if (StringUtils.isNotEmpty(partnerLevelCode)) {
            hql += " and partnerLevelCode = ?";
            args.add(partnerLevelCode);
        }
        if (StringUtils.isNotEmpty(id)) {
            hql += " and id != ?";
            args.add(id);
        }
        PartnerRecord partnerRecord = baseDao.findFirstEntity(hql, args.toArray(), PartnerRecord.class);
        if (StringUtils.isNotNull(partnerRecord)) {
            return true;
        }
        return false;
    }

    /**
     * Same optional-filter rules, checked against Customer.extCode.
     */
    public boolean isPartnerClientAppNo(String clientAppNo, String partnerLevelCode, String id) {
        List<Object> args = new ArrayList<Object>();
        String hql = "from Customer where extCode = ? ";
        args.add(clientAppNo);
        if (StringUtils.isNotEmpty(partnerLevelCode)) {
            hql += " and partnerLevelCode = ?";
            args.add(partnerLevelCode);
        }
        if (StringUtils.isNotEmpty(id)) {
            hql += " and PARTNERID != ?";
            args.add(id);
        }
        Customer customer = baseDao.findFirstEntity(hql, args.toArray(), Customer.class);
        if (StringUtils.isNotNull(customer)) {
            return true;
        }
        return false;
    }

    /**
     * 经销商创建（含联系人与地址）
     */
    public void add(PartnerRecord partner, Employee me) {
        // Contacts are stamped with the employee's init data and linked; addresses are saved by
        // addAddress before the contacts, so cache.init2() runs twice per call.
        partner.setId(UUIDUtils.getId());
        baseDao.save(partner);
        for (PartnerContactRecord contact : partner.getContacts()) {
            contact.fillInitData(me);
            contact.setId(UUIDUtils.getId());
            contact.setPartnerId(partner.getId());
        }
        addAddress(partner.getAddresses(), partner.getId(), me);
        baseDao.save(partner.getContacts());
        cache.init2();
    }

    /**
     * Stamps each address with the employee's init data, gives it a new UUID and links it to
     * partnerId, then saves the whole list; an empty list only triggers the cache call.
     */
    public void addAddress(List<PartnerAddressRecord> partnerAddressRecords, String partnerId, Employee me) {
        for (PartnerAddressRecord address : partnerAddressRecords) {
            address.fillInitData(me);
            address.setId(UUIDUtils.getId());
            address.setPartnerId(partnerId);
        }
        baseDao.save(partnerAddressRecords);
        cache.init2();
    }

    /**
     * Sends each application out with flag 1 and returns the numbers of those for which no id came
     * back, appended one after another; an empty string means every call returned an id.
     */
    public String partnerAddressToSiebelBatchAdd(List<PartnerRecord> list) {
        PartnerSiebelService ss = new PartnerSiebelService();
        StringBuffer sb = new StringBuffer("");
        for (PartnerRecord pr : list) {
            String siebelId = ss.addOrUpdatePartnerToSiebel(pr, 1);
            if (Beans.isEmpty(siebelId)) {
                sb.append(pr.getNo());
            }

        }
        return sb.toString();
    }

    /**
     * Region scope and filters as in findPartnersAndCustomers, returning rows of PartnerAddress,
     * Partner and Customer.
     */
    public List<Object> findPartnerAddresses(PartnerCondition con) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
        hql.append("from PartnerAddress pa , Partner p , Customer c where ");
        hql.append(" (c.bigAreaCode in ( ");
        hql.append(sb);
        hql.append(") or c.areaCode in ( ");
        hql.append(sb);
        hql.append(" ))");
        hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");
        args.add(con.getPartnerId());
        // Addresses are joined on the Customer id, not on the Partner id.
        hql.append(" and pa.partnerId = c.id");
        if (StringUtils.isNotEmpty(con.getName())) {
            hql.append(" and p.name like ?");
            args.add(new StringBuilder("%").append(con.getName().trim())
                    .append("%").toString()
            );
        }
        if (con.getCreateDtS() != null) {
            hql.append(" and p.createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            hql.append(" and p.createDt <= ?");
            args.add(con.getCreateDtE());
        }
        if (StringUtils.isNotEmpty(con.getNo())) {
            hql.append(" and p.no like ?");
            args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").
                    toString()
            );
        }
        if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
            hql.append(" and p.saleChannelTypeCode = ?");
            args.add(con.getSaleChannelTypeCode());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaCode())) {
            hql.append(" and c.areaCode = ?");
            args.add(con.getAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getProvinceCode())) {
            hql.append(" and p.provinceCode = ?");
            args.add(con.getProvinceCode());
        }
        if (StringUtils.isNotEmpty(con.getCityCode())) {
            hql.append(" and p.cityCode = ?");
            args.add(con.getCityCode());
        }
        if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
            hql.append(" and c.areaManagerId = ?");
            args.add(con.getAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
            hql.append(" and c.bigAreaManagerId = ?");
            args.add(con.getBigAreaManagerId());
        }
        if (StringUtils.isNotEmpty(con.getCityManagerId())) {
            hql.append(" and c.cityManagerId = ?");
            args.add(con.getCityManagerId());
        }
        if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
            hql.append(" and c.marketManagerId = ?");
            args.add(con.getMarketManagerId());
        }
        hql.append(" order by p.createDt desc");
        return baseDao.findEntity(hql.toString(), args.toArray());
    }

    /**
     * Sets the storage place of existing partner addresses from rows of {address id, storage
     * value}. All rows are checked first; if any fails, the error list is returned and nothing is
     * saved. Otherwise each address gets the description of the matching STORAGE_PLACE item, the
     * updater and a timestamp, and an empty returned list means success.
     */
    public List<String> saveBatchAddressStocks(List<List<Object>> datas1, Employee emp, HttpServletRequest request) {
        List<String> errorList = new ArrayList<>();
        List<ChannelType> intRebatemgList = new ArrayList<>();
        HashMap<String, PartnerAddress> map_PartnerAddress = new HashMap();
        HashMap<String, ParameterItem> map_ParameterItem = new HashMap();
        // Fills both maps: every PartnerAddress by id and every STORAGE_PLACE item by val.
        loadingProductAndPartner(map_PartnerAddress, map_ParameterItem, emp);
        int line = 1;
        HashMap<String, String> map_name = new HashMap();
        ArrayList<String> list_name = new ArrayList();
        ArrayList<String> list_type = new ArrayList();
        String type;
        for (List<Object> row : datas1) {
            line++;
            String name = row.get(0) == null ? "" : row.get(0).toString();
            if (Beans.isEmpty(name)) {
                errorList.add("第" + line + "行中，地址ID不能为空！");
            } else if (map_PartnerAddress.get(name) == null) {
                errorList.add("第" + line + "行中，地址ID不存在！");
            } else if (map_name.get(name) != null) {
                errorList.add("第" + line + "行中，地址ID存在重复！");
            } else {
                // list_name and list_type grow only on valid cells, so they line up by index only
                // when no error occurred, which the early return below guarantees.
                list_name.add(name);
                map_name.put(name, name);
            }
            type = row.get(1) == null ? "" : row.get(1).toString();
            if (map_ParameterItem.get(type) == null) {

                errorList.add("第" + line + "行中，仓位填写有误！");
            } else {
                list_type.add(type);
            }
        }

        if (Beans.isNotEmpty(errorList)) {
            return errorList;
        }

        for (int i = 0; i < list_name.size(); i++) {
            String id = list_name.get(i);
            type = list_type.get(i);
            PartnerAddress partnerAddress = map_PartnerAddress.get(id);
            ParameterItem parameterItem = map_ParameterItem.get(type);
            // The item's description, not its val, is what gets stored on the address.
            partnerAddress.setHarvestWarehouse(parameterItem.getDescription());
            partnerAddress.setLastUpdatorId(emp.getId());
            partnerAddress.setLastUpdateDt(new Date());
            // Each address loaded earlier is written one at a time.
            baseDao.saveOrUpdate(partnerAddress);
        }
        request.setAttribute("intRebatemgs", intRebatemgList);
        return errorList;
    }

    /**
     * Loads the whole PartnerAddress table into memory keyed by id, plus the cached STORAGE_PLACE
     * items keyed by val; both maps are filled in place for the caller.
     */
    private void loadingProductAndPartner(HashMap<String, PartnerAddress> map_PartnerAddress, HashMap<String, ParameterItem> map_ParameterItem, Employee emp) {
        List<ParameterItem> list = Cache.getParameterList("STORAGE_PLACE");
        for (ParameterItem parameterItem : list) {
            map_ParameterItem.put(parameterItem.getVal(), parameterItem);
        }
        String sql = " from PartnerAddress";
        List<PartnerAddress> ls = baseDao.findEntity(sql, PartnerAddress.class);
        for (PartnerAddress partnerAddress : ls) {
            map_PartnerAddress.put(partnerAddress.getId(), partnerAddress);
        }
    }
}
