/*
 * Builds and runs the queries behind the partner activity pages and writes manual history entries.
 * The main listing groups cx_partner_activity_track rows by activity and partner and sums valid
 * rows per addtype into separate totals. It joins the configured activity amount, can restrict
 * rows to the current employee's partners or regions, and after paging derives per-row display
 * values in Java. The other readers fetch applications, products or one activity info record
 * through the two DAOs. The writer stores a manual entry both as its own record and as an activity
 * track row.
 */
package com.garlalin.crm.partneractivityInfo;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ManualAddHistoryTrack;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.order.ActivityInfoService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 达成政策
 */
@Service("partnerActInfoService")
public class PartnerActInfoService {
    @Autowired
    private BaseDao baseDao;
    @Autowired
    private NewBaseDao newBaseDao;
    @Autowired
    PersonnelService personnelService;
    @Autowired
    ActivityInfoService activityInfoService;

    /**
     * Returns a page of maps keyed by the quoted aliases in the select list, plus prePayLeft,
     * returnFlag and totalCount, which are added after the query.
     */
    public Page getPartActInfoPage(PartnerActInfoCondition con, String orderby, int pageno,
                                   HttpServletRequest request, int all) {

        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // 按照activity_id，partner_id分组统计。获取列表信息
        sql.append("select track.activity_id \"activityId\",  track.partner_id  \"partnerId\",track.prePayDel \"prePayDel\", track.historyAdd \"totalGain\",")
                .append(" track.historyDel \"totalUse\",track.hold \"hold\", track.createDate \"createDate\",nvl(b.initvalue,0) \"initValue\", b.partner_name \"partnerName\" ");

        // Each correlated subquery sums change_value over rows with state '1' and one addtype for
        // the same activity and partner, and nvl turns an empty sum into 0, so every group has
        // numeric totals. The outer group by yields one row per activity and partner pair,
        // carrying the latest create and modify dates.
        sql.append(" from  (select a.activity_id,a.partner_id,")
                .append(" (select nvl(sum(c.change_value), 0) from cx_partner_activity_track c where c.activity_id = a.activity_id and c.partner_id = a.partner_id and c.addtype = '2' and c.state = '1') prePayDel,")
                .append(" (select nvl(sum(d.change_value), 0)  from cx_partner_activity_track d where d.activity_id = a.activity_id  and d.partner_id = a.partner_id and d.addtype = '3' and d.state = '1') historyAdd,")
                .append(" (select nvl(sum(e.change_value), 0)  from cx_partner_activity_track e where e.activity_id = a.activity_id and e.partner_id = a.partner_id and e.addtype = '4' and e.state = '1') historyDel,")
                .append(" (select nvl(sum(f.change_value), 0) from cx_partner_activity_track f where f.activity_id = a.activity_id and f.partner_id = a.partner_id and f.addtype = '5' and f.state = '1') hold,")
                .append(" max(a.createdate) createDate,")
                .append(" max(a.modifydate) modifyDate")
                .append(" from cx_partner_activity_track a group by a.activity_id, a.partner_id) track")
                .append(" left join cx_indent_partner_activity b ");

        // The left join keeps pairs with no configured amount: their initValue becomes 0 through
        // nvl, and their partnerName is null.
        sql.append(" on track.activity_id = b.activity_id and track.partner_id = b.partner_id");

        // 区域过滤
        if (con.getRegionFilter()) {
            // The comma join supplies the WHERE keyword itself, so in this branch every later
            // condition can start with and.
            sql.append(" ,CX_PARTNERLIST_V p where p.partner_num = track.partner_id ");
            String employeeId = con.getEmployeeId();
            String partnerIds = personnelService.getPartnerIds(employeeId);


            String regions = personnelService.getFRegionsByUserId(employeeId);
            // When the employee's partner id list is exactly the literal compared here, rows are
            // restricted by region ids instead of partner ids. Both lists are inserted as SQL text
            // rather than bound parameters, so they must already be a valid IN-list body.
            if (!"'1-2-3'".equals(partnerIds)) {
                sql.append(" and p.PARTNER_ID in ( ");
                sql.append(partnerIds);
                sql.append(" ) ");
            } else {
                sql.append(" and p.REGION_ID in ( ");
                sql.append(regions);
                sql.append(" ) ");
            }

        } else {
            // Gives the later and clauses a WHERE to attach to when there is no region filter.
            sql.append(" where 1=1 ");
        }

        // 达成政策编号
        if (StringUtils.isNotEmpty(con.getActCode())) {
            sql.append(" and track.activity_id like ? ");
            args.add("%" + con.getActCode().trim() + "%");
        }

        // 渠道名称
        if (StringUtils.isNotEmpty(con.getPartner_name())) {
            sql.append(" and b.partner_name like ? ");
            args.add("%" + con.getPartner_name().trim() + "%");
        }
        // 起止时间
        if (con.getCreate_dates() != null) {
            sql.append(" and track.createDate >= ?");
            args.add(con.getCreate_dates());
        }
        if (con.getCreate_datese() != null) {
            // The upper bound is DateUtils.getDateAfter(end, 1), compared inclusively, rather than
            // the raw end date.
            Date afterday = DateUtils.getDateAfter(con.getCreate_datese(), 1);
            sql.append(" and track.createDate <= ?");
            args.add(afterday);
        }

        // 渠道编号：all = 0 时精确匹配，all = 1 时模糊匹配
        if (all == 0) {
            String Partner_id = null;
            if (StringUtils.isNotEmpty(con.getPartner_id())) {
                Partner_id = con.getPartner_id();
                // A single value bound inside in ( ? ) acts as an equality test.
                sql.append(" and track.partner_id in ( ? ) ");
                args.add(Partner_id);
            }
        }

        // Any all value other than 0 or 1 adds no partner filter at all.
        if (all == 1 && StringUtils.isNotEmpty(con.getPartner_id())) {
            sql.append(" and track.partner_id like ?");
            args.add(new StringBuilder("%").append(con.getPartner_id().trim()).append("%").toString());
        }

        sql.append(" order by track.modifyDate desc ");
        // Paging uses con.getPageno() and Constant.DEFAULT_ROWS, so the derived fields below are
        // computed only for the rows of this page.
        Page p = newBaseDao.findPageBySql(sql.toString(), args, con.getPageno(), Constant.DEFAULT_ROWS);

        // An empty page is returned untouched.
        if (Beans.isNotEmpty(p.getList())) {
            List<Map<String, Object>> result = p.getList();
            // 页面显示字段的处理
            for (Map<String, Object> map : result) {
                // 活动金额
                Double initValue = Double.valueOf(map.get("initValue").toString());
                // 合计余额 = 活动金额 - 预付款扣减
                Double prePayLeft = initValue - Double.valueOf(map.get("prePayDel").toString());

                // 合计使用 = 申请单历史单据金额 - 申请单历史单据终止 - 冻结
                Double historyTotal = Double.valueOf(map.get("totalGain").toString()) - Double.valueOf(map.get("totalUse").toString()) - Double.valueOf(map.get("hold").toString());

                // prePayLeft was already computed with the signed amount; from here on the
                // comparisons use the absolute value, so -100 counts as 100.
                initValue = initValue < 0 ? 0 - initValue : initValue;
                // 是否打回
                String returnFlag = null;
                // A zero amount, which includes pairs with no configured amount, shows '-' instead
                // of a yes or no.
                if (initValue == 0) {
                    returnFlag = "-";
                } else {
                    // Example: amount 100, prePayDel 100, totalGain 150, totalUse 20 and hold 10
                    // give prePayLeft 0 and historyTotal 120, which reaches 100, so '是'. With
                    // prePayDel 30, prePayLeft is 70 and the flag is '否' whatever the history.
                    returnFlag = prePayLeft > 0 ? "否" : (historyTotal >= initValue ? "是" : "否");
                }

                // 合计使用为（预付款页面） 申请单历史单据金额－申请单历史单据终止－历史可用。
                historyTotal = prePayLeft > 0 ? historyTotal : (historyTotal < initValue ? historyTotal : historyTotal - initValue);


                map.put("prePayLeft", prePayLeft);
                map.put("returnFlag", returnFlag);
                // totalCount is the history total as adjusted just above. In the example, 120
                // reaches the amount 100 while prePayLeft is 0, so 20 is stored; with a positive
                // prePayLeft, 120 would be stored unchanged.
                map.put("totalCount", historyTotal);

                // 渠道名称
                if (Beans.isEmpty(map.get("partnerName"))) {
                    // Falls back to the cached partner, looked up by number, when the join found
                    // no name; this needs the cache to hold every partnerId in the track table.
                    map.put("partnerName", Cache.getPartnerByNo(map.get("partnerId").toString()).getName());
                }
            }
            return p;
        }
        return p;
    }

    /**
     * Returns distinct pairs of OrderActivityInfo and OrderApply for the given activity and
     * applicant, limited to application states '2' to '6' and paged by con's page number.
     */
    public Page getActivityInfo(String id, String applyeId, int pageno, PartnerActInfoCondition con, javax.servlet.http.HttpServletRequest request) {
        StringBuffer HQL = new StringBuffer();
        HQL.append("select distinct o,i from OrderActivityInfo o,OrderApply i  ");

        List<Object> args = new ArrayList<Object>();
        HQL.append(" where o.orderApplyId = i.id");
        HQL.append(" and o.activityId = ?");
        args.add(id);
        HQL.append(" and i.applyerId = ?");
        args.add(applyeId);
        //申请单状态
        HQL.append(" and i.state in ( '2','3','4','5','6' ) ");
        Page apply = newBaseDao.findPageByHql(HQL.toString(), args, con.getPageno(), Constant.DEFAULT_ROWS);
        return apply;
    }

    /**
     * Puts id into the HQL as a quoted literal and returns whatever baseDao.findFirstEntity yields
     * for that activity.
     */
    public OrderActivityInfo getActivityInfosingle(String id) {
        StringBuffer HQL = new StringBuffer();
        HQL.append("select distinct o from OrderActivityInfo o ");

        HQL.append(new StringBuilder(" where o.activityId = ").append(hqlLiteral(id)).toString());
        OrderActivityInfo c = (OrderActivityInfo) baseDao.findFirstEntity(HQL.toString(),OrderActivityInfo.class);
        return c;

    }

    /**
     * Always reads page 1 with Constant.DEFAULT_ROWS, so products past that page size are not
     * returned.
     */
    public Page getActivityProduct(String id,String actid) {
        StringBuffer HQL = new StringBuffer();
        HQL.append("select distinct o from OrderActivityProduct o ");

        List<Object> args = new ArrayList<Object>();
        HQL.append(" where o.orderApplyId = ?");
        args.add(id);
        HQL.append(" and o.activityId = ?");
        args.add(actid);

        Page product = newBaseDao.findPageByHql(HQL.toString(), args, 1, Constant.DEFAULT_ROWS);
        return product;
    }

    /**
     * Wraps the value in single quotes and doubles every embedded quote, so a'b becomes 'a''b'. A
     * null argument becomes the text null through String.valueOf.
     */
    private static String hqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Stores the entry twice: as a PartnerActivityTrack marked with the historyAdd add type and
     * the valid state, and as the ManualAddHistoryTrack record that listManualAdd reads.
     */
    public void saveManualAddHistoryTrack(ManualAddHistoryTrack track) {

        // Stamped before Beans.copy runs, so the copy step sees the creation date and org id.
        track.setCreateDate(new Date());
        track.setOrgId(StringUtils.getOrgId());

        PartnerActivityTrack pTrack = new PartnerActivityTrack();
        Beans.copy(pTrack, track);
        pTrack.setAddType(Constant.ActivityTrackAddType.historyAdd.value);
        pTrack.setState(Constant.ActivityTrackState.valid.value);
        pTrack.setModifyDate(new Date());
        // Set to an empty string explicitly rather than left to whatever the copy produced.
        pTrack.setOrderApplyId("");
        // The track row is written before the manual record.
        baseDao.save(pTrack);
        baseDao.save(track);
    }

    /**
     * Scoped to the caller's org. Unlike the main listing, activity and partner are matched
     * exactly here, and pages hold a fixed 10 rows, newest first.
     */
    public Page listManualAdd(PartnerActInfoCondition con) {
        StringBuilder sb = new StringBuilder();
        sb.append(" from ManualAddHistoryTrack track where orgId=? ");
        List<Object> args = new ArrayList<Object>();
        args.add(StringUtils.getOrgId());

        if (Beans.isNotEmpty(con.getActCode())) {
            sb.append(" and track.activityId= ? ");
            args.add(con.getActCode());
        }
        if (Beans.isNotEmpty(con.getPartner_id())) {
            sb.append(" and track.partnerId = ? ");
            args.add(con.getPartner_id());
        }

        sb.append(" order by track.createDate desc");
        Page p = newBaseDao.findPageByHql(sb.toString(), args, con.getPageno(), 10);
        return p;
    }
}
