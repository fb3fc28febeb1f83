/*
 * Lists region-level quota allotments and edits each partner's share of them. list finds the
 * current partner's allotments of type bigArea or area and expands each into one entry per big
 * area or area the user's regions cover. It sorts those entries newest first and pages them in
 * memory. getAllotRegionRowPage pages the allotment rows of one region, joined with active
 * partners and products, and adds each partner's saved quota and the ordered quantities within the
 * allotment's dates. The two save methods write partner quota rows: one replaces everything in a
 * region, the other deletes listed ids and inserts or updates the rest.
 */
package com.garlalin.crm.allotRegion;

import com.garlalin.crm.allot.QyAllotCondition;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.QyAllotRowPartner;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("allotRegionService")
public class AllotRegionService {

    @Autowired
    private BaseDao baseDao;
    
    @Autowired
    private PersonnelService personnelService;
    
    @Autowired
    private OrderApplyService orderApplyService;
    
    /**
     * Filters allotments by supplierId equal to the current partner's id. Emptiness is checked
     * twice because an allotment may have no rows inside the user's regions and expand to nothing.
     * The page total is the number of expanded entries, not the number of allotments.
     */
    public Page list(AllotRegionCondition condition, Employee employee) {
        List<QyAllot> qyAllots = getQyAllotsByCondition(condition, employee.getCurrentPartner().getId());
        if (Beans.isEmpty(qyAllots)) {
            return new Page(new ArrayList<QyAllot>(), condition.getPageno(), Constant.DEFAULT_ROWS, 0);   
        }
        List<AllotRegionVo> vos = new ArrayList<AllotRegionVo>();
        for (QyAllot qyAllot : qyAllots) {
            List<AllotRegionVo> allotRegionVos = getAllotRegionVosByAllotId(qyAllot, employee.getId());
            vos.addAll(allotRegionVos);
        }
        // Orders entries by create date, newest first. Collections.sort is stable, so entries from
        // the same allotment, which share a create date, keep the order in which they were
        // expanded.
        Collections.sort(vos, new Comparator<AllotRegionVo>() {
            public int compare(AllotRegionVo o1, AllotRegionVo o2) {
                return (o1.getCreateDate().getTime()) > (o2.getCreateDate().getTime()) ? -1
                        : ((o1.getCreateDate().getTime()) < (o2.getCreateDate().getTime()) ? 1 : 0);
            }
        });
        if (Beans.isEmpty(vos)) {
            return new Page(new ArrayList<QyAllot>(), condition.getPageno(), Constant.DEFAULT_ROWS, 0);   
        }
        List<AllotRegionVo> list = getResultList(vos, condition.getPageno());
        return new Page(list, condition.getPageno(), Constant.DEFAULT_ROWS, vos.size());

    }

    /**
     * Cuts one 1-based page out of the full sorted list, clamping the last index to the list end.
     * Example with page size 10, pageNo 3 and 25 entries: startRow is 20 and endRow is min(29, 24)
     * = 24, so entries 20 to 24 are returned.
     */
    private List<AllotRegionVo> getResultList(List<AllotRegionVo> vos, Integer pageNo) {
        List<AllotRegionVo> list = new ArrayList<AllotRegionVo>();
        int startRow = (pageNo - 1) * Constant.DEFAULT_ROWS;
        int endRow = ((pageNo * Constant.DEFAULT_ROWS - 1) >  (vos.size() - 1))
                ? (vos.size() - 1) : (pageNo * Constant.DEFAULT_ROWS - 1);
        for (int i = startRow; i <= endRow; i++) {
            list.add(vos.get(i));
        }
        return list;
    }

    /**
     * Picks the grouping from the allotment type. Any other type yields an empty list, although
     * getQyAllotsByCondition only loads these two types.
     */
    private List<AllotRegionVo> getAllotRegionVosByAllotId(QyAllot qyAllot, String userId) {
        List<AllotRegionVo> allotRegionVos = new ArrayList<AllotRegionVo>();
        if ("bigArea".equals(qyAllot.getAllotType())) {
            allotRegionVos = getAllotRegionVosByAllotIdGroupByBigAreaId(qyAllot, userId);
        } else if ("area".equals(qyAllot.getAllotType())) {
            allotRegionVos = getAllotRegionVosByAllotIdGroupByAreaId(qyAllot, userId);
        }
        return allotRegionVos;
    }
    
    /**
     * Keeps only rows whose areaId is in the user's region list. That list is appended to the HQL
     * as text, so it must already be a comma-separated IN list. A HashSet collapses rows to
     * distinct areas, giving one entry per area whatever the number of product rows. The big area
     * is the cached region's parent. Entry order follows HashSet iteration, which is unspecified.
     */
    private List<AllotRegionVo> getAllotRegionVosByAllotIdGroupByAreaId(QyAllot qyAllot, String userId) {
        List<AllotRegionVo> allotRegionVos = new ArrayList<AllotRegionVo>();
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        
        hql.append(" from QyAllotRow where allotId = ?");
        args.add(qyAllot.getId());
        
        String regions = personnelService.getFRegionsByUserId(userId);
        hql.append(new StringBuilder(" and areaId in (")
        .append(regions).append(") ").toString());
        
        List<QyAllotRow> list = baseDao.findEntity(hql.toString(), args.toArray(), QyAllotRow.class);
        
        Set<String> areaIds = new HashSet<String>();
        for (QyAllotRow qyAllotRow : list) {
            areaIds.add(qyAllotRow.getAreaId());
        }
        for (String id : areaIds) {
            AllotRegionVo vo = new AllotRegionVo();
            vo.setAllotId(qyAllot.getId());
            vo.setAllotName(qyAllot.getAllotName());
            vo.setStartDate(qyAllot.getStartDate());
            vo.setEndDate(qyAllot.getEndDate());
            vo.setCreateDate(qyAllot.getCreateDt());
            vo.setAreaId(id);
            vo.setBigAreaId(Cache.getRegionById(id).getParentId());
            allotRegionVos.add(vo);
        }
        
        return allotRegionVos;
    }

    /**
     * Same as the area grouping, but restricts and collapses on bigAreaId and leaves areaId unset
     * on each entry.
     */
    private List<AllotRegionVo> getAllotRegionVosByAllotIdGroupByBigAreaId(QyAllot qyAllot,
            String userId) {
        List<AllotRegionVo> allotRegionVos = new ArrayList<AllotRegionVo>();
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        
        hql.append(" from QyAllotRow where allotId = ?");
        args.add(qyAllot.getId());
        
        String regions = personnelService.getFRegionsByUserId(userId);
        hql.append(new StringBuilder(" and bigAreaId in (")
        .append(regions).append(") ").toString());
        
        List<QyAllotRow> list = baseDao.findEntity(hql.toString(), args.toArray(), QyAllotRow.class);
        
        Set<String> bigAreaIds = new HashSet<String>();
        for (QyAllotRow qyAllotRow : list) {
            bigAreaIds.add(qyAllotRow.getBigAreaId());
        }
        for (String id : bigAreaIds) {
            AllotRegionVo vo = new AllotRegionVo();
            vo.setAllotId(qyAllot.getId());
            vo.setAllotName(qyAllot.getAllotName());
            vo.setStartDate(qyAllot.getStartDate());
            vo.setEndDate(qyAllot.getEndDate());
            vo.setCreateDate(qyAllot.getCreateDt());
            vo.setBigAreaId(id);
            allotRegionVos.add(vo);
        }
        
        return allotRegionVos;
    }
    
    /**
     * Builds the allotment query from the optional filters. The name filter is wrapped in % for a
     * contains match. The end filter compares startDate with an exclusive upper bound. A state of
     * "0" selects allotments whose endDate has passed. Any other non-empty state selects
     * allotments with no endDate or one not yet reached. sysdate is evaluated by the database.
     */
    private List<QyAllot> getQyAllotsByCondition(AllotRegionCondition condition, String id) {
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from QyAllot where (allotType = 'bigArea' or allotType = 'area') and supplierId = ? ");
        args.add(id);
        if (Beans.isNotEmpty(condition.getAllotName())) {
            hql.append(" and allotName like ? ");
            args.add(new StringBuilder("%").append(condition.getAllotName()).append("%").toString());
        }
        if (Beans.isNotEmpty(condition.getStartDate())) {
            hql.append(" and startDate >= ?");
            args.add(condition.getStartDate());
        }
        if (Beans.isNotEmpty(condition.getEndDateHQL())) {
            hql.append(" and startDate < ?");
            args.add(condition.getEndDateHQL());
        }
        if (Beans.isNotEmpty(condition.getState())) {
            if ("0".equals(condition.getState())) {
                hql.append(" and (endDate is not null and endDate < sysdate)"); 
            } else {
                hql.append(" and (endDate is null or endDate >= sysdate) "); 
            }
        }
        hql.append(" order by createDt desc ");
        List<QyAllot> qyAllots = baseDao.findEntity(hql.toString(), args.toArray(), QyAllot.class);
        return qyAllots;
    }

    /**
     * Looks up the saved partner quota row for one allotment row, partner and product. The caller
     * treats an empty result as no quota saved yet.
     */
    private QyAllotRowPartner getRowByAllotIdAndPartnerId(String allotId, String allotRowId,
            String partnerId, String productId) {
        String hql = " from QyAllotRowPartner where allotId = ? and parentId = ? " +
        		"and applyerId = ? and productId = ? ";
        return baseDao.findFirstEntity(hql, 
                new Object[]{allotId, allotRowId, partnerId, productId}, QyAllotRowPartner.class);
    }

    public QyAllot getQyAllotById(String allotId) {
        return baseDao.get(QyAllot.class, allotId);
    }

    public QyAllotRow getQyAllotRowById(String allotRowId) {
        return baseDao.get(QyAllotRow.class, allotRowId);
    }

    /**
     * An empty vos list returns before any delete, so existing rows are kept. Otherwise every
     * partner row of the allotment in the big area is deleted, and only rows in the area as well
     * if areaId is given. Then one row is inserted per vo with a non-empty partner quota. A vo
     * whose quota was blanked is therefore removed, not kept.
     */
    public void saveAllotRegionRowVos(String allotId, String bigAreaId, String areaId,
            List<AllotRegionRowVo> vos) {
        
        List<QyAllotRowPartner> list = new ArrayList<QyAllotRowPartner>();
        if (Beans.isEmpty(vos)) return;
        deleteBeforeQyAllotRowPartner(allotId, bigAreaId, areaId);
        for (AllotRegionRowVo rowVo : vos) {
            if (Beans.isEmpty(rowVo.getPartnerQuotaNumber())) continue;
            QyAllotRowPartner qyAllotRow = new QyAllotRowPartner();
            qyAllotRow.setAllotId(allotId);
            qyAllotRow.setParentId(rowVo.getParentId());
            qyAllotRow.setQuotaNumber(rowVo.getPartnerQuotaNumber());
            qyAllotRow.setNorms(rowVo.getNorms());
            qyAllotRow.setUnits(rowVo.getUnits());
            qyAllotRow.setApplyerId(rowVo.getPartnerId());
            qyAllotRow.setAreaId(rowVo.getAreaId());
            qyAllotRow.setBigAreaId(rowVo.getBigAreaId());
            qyAllotRow.setProductId(rowVo.getProductId());
            list.add(qyAllotRow);
        }
        baseDao.save(list);
    }

    /**
     * Deletes the listed ids first, then sorts each vo with a partner quota into a new or an
     * existing row. A vo with no allotRowId is inserted. A vo with an allotRowId is updated with
     * every field overwritten from the vo. A vo with an empty quota is neither written nor deleted
     * unless its id is in delIds.
     */
    public void saveAllotRegionRowVosNew(AllotRegionVo vo) {
        List<QyAllotRowPartner> saveList = new ArrayList<QyAllotRowPartner>();
        List<QyAllotRowPartner> updateList = new ArrayList<QyAllotRowPartner>();
        deleteBeforeQyAllotRowPartnerNew(vo);
        for (AllotRegionRowVo rowVo : vo.getAllotRegionRowVos()) {
            if (Beans.isEmpty(rowVo.getPartnerQuotaNumber())) continue;
            QyAllotRowPartner qyAllotRow = new QyAllotRowPartner();
            qyAllotRow.setAllotId(vo.getAllotId());
            qyAllotRow.setParentId(rowVo.getParentId());
            qyAllotRow.setQuotaNumber(rowVo.getPartnerQuotaNumber());
            qyAllotRow.setNorms(rowVo.getNorms());
            qyAllotRow.setUnits(rowVo.getUnits());
            qyAllotRow.setApplyerId(rowVo.getPartnerId());
            qyAllotRow.setAreaId(rowVo.getAreaId());
            qyAllotRow.setBigAreaId(rowVo.getBigAreaId());
            qyAllotRow.setProductId(rowVo.getProductId());
            if (Beans.isEmpty(rowVo.getAllotRowId())) {
                saveList.add(qyAllotRow);
            } else {
                qyAllotRow.setId(rowVo.getAllotRowId());
                updateList.add(qyAllotRow);
            }
        }
        baseDao.save(saveList);
        baseDao.update(updateList);
    }
    
    /**
     * Returns without touching the database when there is nothing to delete. The allotment and
     * region clauses stay in the statement, so ids outside that region are not deleted. Example
     * with delIds [a, b] and an areaId: args are [allotId, bigAreaId, areaId, a, b] and the clause
     * is "row_id in (?,?)".
     */
    private void deleteBeforeQyAllotRowPartnerNew(AllotRegionVo vo) {
        if (Beans.isEmpty(vo.getDelIds())) return;
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        sql.append(" DELETE FROM cx_qy_allot_row_partner ")
        .append("WHERE quantify_allot_id = ? AND bigarea_id = ? ");
        args.add(vo.getAllotId());
        args.add(vo.getBigAreaId());
        if (Beans.isNotEmpty(vo.getAreaId())) {
            sql.append(" AND area_id = ? ");
            args.add(vo.getAreaId());
        }
        // one bound parameter per id to delete
        sql.append(" and row_id in (");
        // Puts a comma only between placeholders, never before the first.
        boolean first = true;
        for (Object delId : vo.getDelIds()) {
            sql.append(first ? "?" : ",?");
            args.add(delId);
            first = false;
        }
        sql.append(")");
        baseDao.executeSQL(sql.toString(), args.toArray());
    }

    /**
     * Native SQL against the table columns. Without an areaId it clears the partner rows of the
     * whole big area for this allotment.
     */
    private void deleteBeforeQyAllotRowPartner(String allotId, String bigAreaId, String areaId) {
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        sql.append(" DELETE FROM cx_qy_allot_row_partner ")
        .append("WHERE quantify_allot_id = ? AND bigarea_id = ? ");
        args.add(allotId);
        args.add(bigAreaId);
        if (Beans.isNotEmpty(areaId)) {
            sql.append(" AND area_id = ? ");
            args.add(areaId);
        }
        baseDao.executeSQL(sql.toString(), args.toArray());
    }

    /**
     * With an areaId, rows and partners are matched on area code. Otherwise they are matched on
     * big area code, and the big area filter applies in both cases. Partners must belong to the
     * current organization as both master unit and parent partner, which binds the same id twice.
     * Every row on the page runs one quota lookup and two order queries, and each order query
     * loads items per application, so cost grows with page size.
     */
    @SuppressWarnings("unchecked")
    public Page getAllotRegionRowPage(AllotRegionCondition condition, Employee employee) {
        QyAllot qyAllot = getQyAllotById(condition.getAllotId());
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from QyAllotRow r, Partner p, Product pr where r.productId = pr.id ");
        if (Beans.isNotEmpty(condition.getAreaId())) {
            hql.append(" and r.areaId = p.areaCode ");
            hql.append(" and p.areaCode = ? ");
            args.add(condition.getAreaId());
        } else {
            hql.append(" and r.bigAreaId = p.bigAreaCode ");
        }
        hql.append(" and p.bigAreaCode = ? ");
        args.add(condition.getBigAreaId());
        if (Beans.isNotEmpty(condition.getApplyerId())) {
            hql.append(" and p.id = ? ");
            args.add(condition.getApplyerId().trim());
        }
        if (Beans.isNotEmpty(condition.getProductId())) {
            hql.append(" and pr.id = ? ");
            args.add(condition.getProductId().trim());
        }
        hql.append(" and p.masterOuId = ? and p.parentPartnerId = ? and r.allotId = ? ");
        args.add(employee.getCurrentPartner().getOrganizationid());
        args.add(employee.getCurrentPartner().getOrganizationid());
        args.add(condition.getAllotId());
        // nvl replaces a missing partner end date with DateUtils.getEndTime(), so partners without
        // an end date pass the date check.
        hql.append(" and p.startDt <= ? and nvl(p.endDt,?) >= ? order by pr.no,p.no ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        Page page = baseDao.search(hql.toString(), args.toArray()
                , ( Beans.isEmpty(condition.getRowsize()) ? Constant.DEFAULT_ROWS : condition.getRowsize()), condition.getPageno());
        // Each result is an Object[] in from-clause order: the allotment row, the partner, then
        // the product. The product element is not read.
        List<Object[]> list = page.getList();
        List<AllotRegionRowVo> vos = new ArrayList<AllotRegionRowVo>();
        for (Object[] objects : list) {
            QyAllotRow qyAllotRow = (QyAllotRow) objects[0];
            Partner partner = (Partner) objects[1];
            AllotRegionRowVo vo = new AllotRegionRowVo();
            vo.setAllotId(condition.getAllotId());
            vo.setParentId(qyAllotRow.getId());
            vo.setBigAreaId(partner.getBigAreaCode());
            vo.setAreaId(partner.getAreaCode());
            vo.setPartnerId(partner.getId());
            vo.setProductId(qyAllotRow.getProductId());
            vo.setQuotaNumber(qyAllotRow.getQuotaNumber());
            QyAllotRowPartner partnerAllotRow = 
                getRowByAllotIdAndPartnerId(condition.getAllotId(),
                        qyAllotRow.getId(), partner.getId(), qyAllotRow.getProductId());
            // When no quota row is saved, allotRowId stays empty, and saveAllotRegionRowVosNew
            // will insert rather than update this row.
            if (Beans.isNotEmpty(partnerAllotRow)) {
                vo.setAllotRowId(partnerAllotRow.getId());
                vo.setPartnerQuotaNumber(partnerAllotRow.getQuotaNumber());
            }
            // 审批通过数量
            double approvePassNumber = getProductApprovePassNumber(qyAllot, qyAllotRow.getProductId(), partner.getId());
            vo.setApprovePassNumber(approvePassNumber);
            // 待审批
            double waitApproveNumber = getProductWaitApproveNumber(qyAllot, qyAllotRow.getProductId(), partner.getId());
            vo.setWaitApproveNumber(waitApproveNumber);
            vos.add(vo);
        }
        page.setList(vos);
        return page;
    }

    /**
     * Counts the product in the partner's order applications in state '2' whose date falls within
     * the allotment's start and end dates.
     */
    public double getProductWaitApproveNumber(QyAllot qyAllot, String productId, String partnerId) {
        QyAllotCondition qyAllotCondition = new QyAllotCondition();
        qyAllotCondition.setApplyerId(partnerId);
        qyAllotCondition.setStartDate(qyAllot.getStartDate());
        qyAllotCondition.setEndDate(qyAllot.getEndDate());
        List<OrderProduct> products = getProducts(qyAllotCondition, false);
        // 通过productId 得到数量
        return getProductsCount(productId, products);
    }

    /**
     * Counts the product in applications whose state is in the list getProducts uses when state is
     * true, within the allotment's dates.
     */
    public double getProductApprovePassNumber(QyAllot qyAllot, String productId, String partnerId) {
        QyAllotCondition qyAllotCondition = new QyAllotCondition();
        qyAllotCondition.setApplyerId(partnerId);
        qyAllotCondition.setStartDate(qyAllot.getStartDate());
        qyAllotCondition.setEndDate(qyAllot.getEndDate());
        List<OrderProduct> products = getProducts(qyAllotCondition, true);
        // 通过productId 得到数量
        return getProductsCount(productId, products);
    }

    /**
     * Both date bounds are inclusive, and a missing bound is not filtered. Each matching
     * application triggers its own item query, and every item is wrapped with the application's
     * applyer id. The result is a flat list of items across all matching applications.
     */
    public List<OrderProduct> getProducts(QyAllotCondition condition, boolean state) {
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        sb.append(" from OrderApply oa where oa.nature = '1' and oa.applyerId = ? ");
        args.add(condition.getApplyerId());
        if(state){
            sb.append(" and oa.state in ('3','4','5','6') ");
        } else {
            sb.append(" and oa.state in ('2') ");
        }
        // 开始时间 & 结束时间
        if (Beans.isNotEmpty(condition.getStartDate())) {
            sb.append(" and oa.dt >= ? ");
            args.add(condition.getStartDate());
        }
        if (Beans.isNotEmpty(condition.getEndDate())) {
            sb.append(" and oa.dt <= ? ");
            args.add(condition.getEndDate());
        }
        List<OrderApply> orderApplyList = baseDao.findEntity(sb.toString(), args.toArray(), OrderApply.class);
        List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
        for (OrderApply orderApply : orderApplyList) {
            List<OrderApplyItem> orderApplyItems = orderApplyService.getOrderApplyItems(orderApply.getId());
            for (OrderApplyItem item : orderApplyItems) {
                OrderProduct product =  new OrderProduct( orderApply.getApplyerId(), item);
                orderProducts.add(product);
            }
        }
        return orderProducts;
    }
    
    /**
     * Sums actQuantity over the items whose id equals productId and returns 0 when none match.
     * productId must be non-null because equals is called on it. Example: items P1 qty 3, P1 qty 2
     * and P2 qty 5 give 5.0 for P1.
     */
    public double getProductsCount(String productId, List<OrderProduct> products) {
        double productsCount = 0d;
        for (OrderProduct orderProduct : products) {
            if (productId.equals(orderProduct.getId())) {
                productsCount += orderProduct.getActQuantity();
            }
        }
        return productsCount;
    }

}
