/*
 * Builds the HQL queries behind the staff summary report and the per-contact text shown in its
 * last four columns. Two contact queries share one filter chain over PartnerContact joined to
 * Partner: one returns a paged result scoped by the employee's organization, the other an unpaged
 * list scoped by a given id. Four list/map pairs each load link rows (positions, regions, managed
 * partners, shops). Each pair folds its rows into a map from contact user id to a comma-joined
 * name string, tagging links whose dates test as inactive against the current time. Every query
 * goes through the injected BaseDao, with positional arguments collected in step with the appended
 * clauses.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name employeeReportService; the controller receives it through field
 * injection.
 */
@Service("employeeReportService")
public class EmployeeReportService {
    /**
     * Runs every HQL string built here, binding the collected arguments by position.
     */
    @Autowired
    private BaseDao baseDao;

    public Page getReportEmployeePage(EmployeeReportCondition condition, int pageno, Employee e) {
        // The employee's EmployeePartner row is looked up by person id, and its organization id
        // becomes the first bound argument.
        EmployeePartner partner = baseDao.findFirstEntity("from EmployeePartner where personId=?", new Object[]{e.getId()}, EmployeePartner.class);
        // args must grow in the same order as the ? markers are appended, since parameters bind by
        // position.
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        sb.append(" select capc ");
        sb.append(" from PartnerContact capc,Partner p ");
        // Only contacts with a person type set are kept, and the pOrgId marker is always present,
        // so args always starts with the organization id.
        sb.append(" where capc.partnerId = p.id and personType is not null and capc.pOrgId = ?");
        args.add(partner.getOrganizationid());
        if (StringUtils.isNotEmpty(condition.getPartnerId())) {
            sb.append(" and capc.partnerId = ? ");
            args.add(condition.getPartnerId());
        }
        if (StringUtils.isNotEmpty(condition.getRoletype())) {
            sb.append(" and capc.dutyTypeCode = ? ");
            args.add(condition.getRoletype());
        }
        if (StringUtils.isNotEmpty(condition.getContactName())) {
            sb.append(" and capc.contactName like ? ");
            // The name filter is a substring match: a condition name Li is bound as %Li%.
            args.add("%" + condition.getContactName() + "%");
        }
        // The post filter keeps contacts that have at least one ContactPosition row for the given
        // post id, whatever that link's dates are.
        if (StringUtils.isNotEmpty(condition.getPostId())) {
            sb.append(" and( exists (select 1 ");
            sb.append(" from ContactPosition csp ");
            sb.append(" where csp.userId = capc.id ");
            sb.append(" and csp.postId = ? )) ");
            args.add(condition.getPostId());
        }
        // Big area and area each add their own EXISTS on ContactRegion, so with both set a contact
        // must be linked to both region ids, not just one of them.
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            sb.append(" and (exists ");
            sb.append(" (select 1 ");
            sb.append(" from ContactRegion csr ");
            sb.append(" where csr.userId = capc.id ");
            sb.append(" and csr.regionId = ? )) ");
            args.add(condition.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            sb.append(" and (exists ");
            sb.append(" (select 1 ");
            sb.append(" from ContactRegion csr ");
            sb.append(" where csr.userId = capc.id ");
            sb.append(" and csr.regionId = ? )) ");
            args.add(condition.getAreaCode());
        }
        // Results come back a page at a time, Constant.DEFAULT_ROWS per page, at the requested
        // page number.
        return baseDao.search(sb.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * Uses the same filters as the paged query, but binds pOrgId directly to the passed id and
     * returns every matching row; edits to one filter chain need the same change in the other.
     */
    public List<PartnerContact> getReportEmployeeList(EmployeeReportCondition condition, String currentPartnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        sb.append(" select capc ");
        sb.append(" from PartnerContact capc,Partner p ");
        sb.append(" where capc.partnerId = p.id and personType is not null ");
        sb.append(" and capc.pOrgId = ? ");
        args.add(currentPartnerId);
        if (StringUtils.isNotEmpty(condition.getPartnerId())) {
            sb.append(" and capc.partnerId = ? ");
            args.add(condition.getPartnerId());
        }
        if (StringUtils.isNotEmpty(condition.getRoletype())) {
            sb.append(" and capc.dutyTypeCode = ? ");
            args.add(condition.getRoletype());
        }
        if (StringUtils.isNotEmpty(condition.getContactName())) {
            sb.append(" and capc.contactName like ? ");
            args.add("%" + condition.getContactName() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getPostId())) {
            sb.append(" and( exists (select 1 ");
            sb.append(" from ContactPosition csp ");
            sb.append(" where csp.userId = capc.id ");
            sb.append(" and csp.postId = ? )) ");
            args.add(condition.getPostId());
        }
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            sb.append(" and (exists ");
            sb.append(" (select 1 ");
            sb.append(" from ContactRegion csr ");
            sb.append(" where csr.userId = capc.id ");
            sb.append(" and csr.regionId = ? )) ");
            args.add(condition.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            sb.append(" and (exists ");
            sb.append(" (select 1 ");
            sb.append(" from ContactRegion csr ");
            sb.append(" where csr.userId = capc.id ");
            sb.append(" and csr.regionId = ? )) ");
            args.add(condition.getAreaCode());
        }
        // The full list is returned with no paging, so the export size follows the number of
        // matches.
        return baseDao.findEntity(sb.toString(), args.toArray(), PartnerContact.class);
    }


    /**
     * Loads position links whose Position belongs to the given organization id.
     */
    public List<ContactPosition> getContactPositionList(String partnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        sb.append(" select csp from Position cpm,ContactPosition csp where cpm.orgId = ? and cpm.id = csp.postId ");
        args.add(partnerId);
        return baseDao.findEntity(sb.toString(), args.toArray(), ContactPosition.class);
    }

    /**
     * Folds position links into a map from user id to post names joined by commas, in the order
     * the query returns them.
     */
    public Map<String, String> getContactPositionMap(String partnerId) {
        Map<String, String> map = new HashMap<String, String>();
        List<ContactPosition> list = getContactPositionList(partnerId);
        // One now value is taken for the whole pass, so every row is tested against the same
        // instant.
        Date n = DateUtils.now();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            // The first row for a user starts its value; each later row appends a comma and its
            // own name.
            if (map.get(list.get(i).getUserId()) == null) {
                String value = list.get(i).getPostName();
                // The (失效) tag is added when DateUtils.compare(start, now) holds, an end date
                // exists, and DateUtils.compare(now, end) does not hold; a row with a null end
                // date is never tagged.
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            } else {
                // The tag goes after the whole joined string, which ends with this row's name, so
                // it tags that name: rows A, then tagged B, give A,B(失效).
                String value = map.get(list.get(i).getUserId()) + "," + list.get(i).getPostName();
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            }
        }
        return map;
    }

    /**
     * Same shape as the position list, but over region links.
     */
    public List<ContactRegion> getContactRegionList(String partnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        // Keeps region links whose Region belongs to the given organization id.
        sb.append(" select csr from Region crm,ContactRegion csr where crm.id = csr.regionId and crm.orgId = ? ");
        args.add(partnerId);
        return baseDao.findEntity(sb.toString(), args.toArray(), ContactRegion.class);
    }

    /**
     * Same folding and tagging as the position map, using region names.
     */
    public Map<String, String> getContactRegionMap(String partnerId) {
        Map<String, String> map = new HashMap<String, String>();
        List<ContactRegion> list = getContactRegionList(partnerId);
        Date n = DateUtils.now();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            if (map.get(list.get(i).getUserId()) == null) {
                String value = list.get(i).getRegionName();
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            } else {
                String value = map.get(list.get(i).getUserId()) + "," + list.get(i).getRegionName();
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            }
        }
        return map;
    }

    public List<ContactPartner> getContactPartnerList(String partnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        // Managed-partner links are matched to Customer rows through applyerId where the
        // customer's supplierId is the given id; a link matching several such customers is
        // returned once per match.
        sb.append(" select csr from Customer crm,ContactPartner csr where crm.applyerId = csr.applyerId and crm.supplierId = ? ");
        args.add(partnerId);
        return baseDao.findEntity(sb.toString(), args.toArray(), ContactPartner.class);
    }

    /**
     * Same folding and tagging, using applyer names and the startdate/enddate fields.
     */
    public Map<String, String> getContactPartnerMap(String partnerId) {
        Map<String, String> map = new HashMap<String, String>();
        List<ContactPartner> list = getContactPartnerList(partnerId);
        Date n = DateUtils.now();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            if (map.get(list.get(i).getUserId()) == null) {
                String value = list.get(i).getApplyerName();
                if (DateUtils.compare(list.get(i).getStartdate(), n) && list.get(i).getEnddate() != null && !DateUtils.compare(n, list.get(i).getEnddate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            } else {
                String value = map.get(list.get(i).getUserId()) + "," + list.get(i).getApplyerName();
                if (DateUtils.compare(list.get(i).getStartdate(), n) && list.get(i).getEnddate() != null && !DateUtils.compare(n, list.get(i).getEnddate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            }
        }
        return map;
    }

    /**
     * Unlike the other link queries, this one filters by the owning contact's partnerId rather
     * than by an organization or supplier id.
     */
    public List<ContactShop> getContactShopList(String partnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        // With no select clause, each result row is an array of the three joined entities, in
        // from-clause order.
        sb.append("from PartnerContact p, ContactShop csr,ShopView sv where csr.shopId = sv.id and p.id = csr.userId and p.partnerId = ? ");
        args.add(partnerId);
        List<Object[]> objs = baseDao.findEntity(sb.toString(), args.toArray(), Object[].class);
        List<ContactShop> list = new ArrayList<ContactShop>();
        // each row holds [PartnerContact, ContactShop, ShopView]; copy the shop details onto the ContactShop
        for (int i = 0; i < objs.size(); i++) {
            // Indexes 1 and 2 follow that from-clause order; the shop name copied below is what
            // getContactShopMap reads.
            ContactShop contactShop = (ContactShop) objs.get(i)[1];
            ShopView shopView = (ShopView) objs.get(i)[2];
            contactShop.setShopId(shopView.getId());
            contactShop.setShopName(shopView.getShopName());
            contactShop.setShopNo(shopView.getShopNumber());
            list.add(contactShop);
        }
        return list;
    }

    /**
     * Same folding and tagging as the other maps, using the shop names filled in by
     * getContactShopList.
     */
    public Map<String, String> getContactShopMap(String partnerId) {
        Map<String, String> map = new HashMap<String, String>();
        List<ContactShop> list = getContactShopList(partnerId);
        Date n = DateUtils.now();
        for (int i = 0, listSize = list.size(); i < listSize; i++) {
            if (map.get(list.get(i).getUserId()) == null) {
                String value = list.get(i).getShopName();
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            } else {
                String value = map.get(list.get(i).getUserId()) + "," + list.get(i).getShopName();
                if (DateUtils.compare(list.get(i).getStartDate(), n) && list.get(i).getEndDate() != null && !DateUtils.compare(n, list.get(i).getEndDate())) {
                    value += "(失效)";
                }
                map.put(list.get(i).getUserId(), value);
            }
        }
        return map;
    }
}
