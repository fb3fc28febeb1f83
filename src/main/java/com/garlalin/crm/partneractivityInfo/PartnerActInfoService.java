/*
 * Summarises partner activity accumulation per activity and partner from the track table, imports
 * manual accumulation rows from Excel, and exports summaries with their orders to an .xls file.
 * getPartActInfoPage (paged) and getPartActInfoList (all rows) both sum change_value per addtype
 * in SQL and then derive prePayLeft, returnFlag and totalCount in Java. For export, the list from
 * getPartActInfoList goes to getActivityInfos, which attaches matching orders per activity and
 * partner, and then to excels, which writes rows through setRow. Import is two calls: importExcel
 * validates rows and fills caller-supplied lists, and saveImportManual persists those lists as
 * given.
 */
package com.garlalin.crm.partneractivityInfo;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ManualAddHistoryTrack;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.order.ActivityInfoService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.shop.ShopExcelVaildateService;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; its fields are injected collaborators and a logger, so the
 * methods share no mutable state of their own between calls.
 */
@Service("partnerActInfoService")
public class PartnerActInfoService {
    /**
     * baseDao runs the string-built HQL, the first-entity lookup and the saves; newBaseDao runs
     * the parameter-bound paged HQL and the SQL queries.
     */
    @Autowired
    private BaseDao baseDao;
    @Autowired
    @Qualifier("newBaseDao")
    private NewBaseDao newBaseDao;
    /**
     * Supplies the partner id list and region list for the region filter; both come back as text
     * that is placed straight into the SQL.
     */
    @Autowired
    PersonnelService personnelService;
    @Autowired
    ActivityInfoService activityInfoService;
    /**
     * Supplies the map of partners the importing employee may use, which importExcel checks each
     * partnerNo against.
     */
    @Autowired
    PartnerService partnerService;

    /**
     * The logger is created for ShopExcelVaildateService, so entries from this service appear
     * under that class name.
     */
    private final Logger LOG = LoggerFactory.getLogger(ShopExcelVaildateService.class);

    /**
     * 列表分页查出数据
     * @param con 检索条件
     * @param orderby
     * @param pageno
     * @param request
     * @param all 是否是为了导出全部数据
     * @return
     */
    public Page getPartActInfoPage(PartnerActInfoCondition con, String orderby, int pageno, HttpServletRequest request, int all) {
        // 1.SQL语句
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();

        // The inner query groups track rows by activity and partner, and four correlated
        // subqueries sum change_value over state '1' rows with addtype '2', '3', '4' and '5',
        // aliased prePayDel, historyAdd, historyDel and hold. nvl turns empty sums into 0. The
        // left join keeps pairs with no cx_indent_partner_activity row, giving initValue 0 and a
        // null partnerName.
        sql.append("select track.activity_id \"activityId\",  track.partner_id  \"partnerId\",track.prePayDel \"prePayDel\", track.historyAdd \"totalGain\",")
        .append(" track.historyDel \"totalUse\",track.hold \"hold\", nvl(b.initvalue,0) \"initValue\", b.partner_name \"partnerName\" ")
        .append(" from  (select a.activity_id,a.partner_id,")
        .append(" (select nvl(sum(c.change_value), 0) from cx_partner_activity_track c where c.activity_id = a.activity_id and c.partner_id = a.partner_id and c.addtype = '2' and c.state = '1') prePayDel,")
        .append(" (select nvl(sum(d.change_value), 0)  from cx_partner_activity_track d where d.activity_id = a.activity_id  and d.partner_id = a.partner_id and d.addtype = '3' and d.state = '1') historyAdd,")
        .append(" (select nvl(sum(e.change_value), 0)  from cx_partner_activity_track e where e.activity_id = a.activity_id and e.partner_id = a.partner_id and e.addtype = '4' and e.state = '1') historyDel,")
        .append(" (select nvl(sum(f.change_value), 0) from cx_partner_activity_track f where f.activity_id = a.activity_id and f.partner_id = a.partner_id and f.addtype = '5' and f.state = '1') hold,")
        .append(" max(a.createdate) createDate,").append(" max(a.modifydate) modifyDate")
        .append(" from cx_partner_activity_track a group by a.activity_id, a.partner_id) track")
        .append(" left join cx_indent_partner_activity b on track.activity_id = b.activity_id and track.partner_id = b.partner_id");
        //根据大区过滤
        if (con.getRegionFilter()) {
            // The view is comma-joined after the left join, and its where clause opens the
            // condition list that later filters extend with "and".
            sql.append(" ,CX_PARTNERLIST_V p where p.partner_num = track.partner_id ");
            // 取登录人
            // 关联上下级信息
            String employeeId = con.getEmployeeId();
            String partnerIds = personnelService.getPartnerIds(employeeId);
            String regions = personnelService.getFRegionsByUserId(employeeId);
            // When the partner id text equals the literal '1-2-3', rows are filtered by region ids
            // instead of partner ids; either string is appended verbatim, so it must already be a
            // valid SQL value list.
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
            // "where 1=1" lets every later filter start with "and" whichever branch ran.
            sql.append(" where 1=1 ");
        }

        // 3.1 查询条件 活动编码
        if (StringUtils.isNotEmpty(con.getActCode())) {
            // Trimmed substring match, bound as a parameter with % on both sides.
            sql.append(" and track.activity_id like ? ");
            args.add("%" + con.getActCode().trim() + "%");
        }
        // 3.1.1 查询条件 经销商名称
        if (StringUtils.isNotEmpty(con.getPartner_name())) {
            sql.append(" and b.partner_name like ? ");
            args.add("%" + con.getPartner_name().trim() + "%");
        }
        // 3.2 查询条件 创建时间
        if (con.getCreate_dates() != null) {
            sql.append(" and track.createDate >= ?");
            args.add(con.getCreate_dates());
        }
        if (con.getCreate_datese() != null) {
            // The end date is moved forward one day before the <= test, so track rows created
            // during the chosen last day still pass.
            Date afterday = DateUtils.getDateAfter(con.getCreate_datese(), 1);
            sql.append(" and track.createDate <= ?");
            args.add(afterday);
        }

        // 如果不是全部导出，则进行经销商处理
        if (all == 0) {
            // 进行经销商处理
            if (StringUtils.isNotEmpty(con.getPartner_id())) {
                // "in ( ? )" with one bound value matches exactly one partner id; a
                // comma-separated string would be compared as a single value.
                sql.append(" and track.partner_id in ( ? ) ");
                args.add(con.getPartner_id());
            }
        }
        // all == 1 switches to a trimmed substring match on partner id; a value of all other than
        // 0 or 1 applies no partner-id filter.
        if (all == 1 && StringUtils.isNotEmpty(con.getPartner_id())) {
            // 3.3 查询条件 经销商编码
            // 判断是从点查询的还是页面提交过来的查询（提交过来的都是模糊查询）
            sql.append(" and track.partner_id like ?");
            args.add("%" + con.getPartner_id().trim() + "%");
        }

        // 4.排序
        sql.append(" order by track.activity_id desc , track.partner_id desc");
        // 5.查询
        Page p = newBaseDao.findPageBySql(sql.toString(), args, con.getPageno(), Constant.DEFAULT_ROWS);
        // Each row gets three derived values. Example: initValue 100, prePayDel 100, totalGain
        // 150, totalUse 20, hold 10 gives prePayLeft 0, historyTotal 120, returnFlag "是" (120 >=
        // 100) and totalCount 120 - 100 = 20.
        if (Beans.isNotEmpty(p.getList())) {
            List<Map<String, Object>> result = p.getList();
            for (Map<String, Object> map : result) {
                // Values are read through toString, so they must be non-null; nvl in the SQL
                // ensures this for initValue and the four sums.
                Double initValue = Double.valueOf(map.get("initValue").toString());
                // prePayLeft uses initValue before its sign is flipped: initValue -50 with
                // prePayDel 0 gives prePayLeft -50, while initValue becomes 50 for the checks
                // below.
                Double prePayLeft = initValue - Double.valueOf(map.get("prePayDel").toString());
                Double historyTotal = Double.valueOf(map.get("totalGain").toString()) - Double.valueOf(map.get("totalUse").toString())
                        - Double.valueOf(map.get("hold").toString());
                //处理冲销或负值的情况
                initValue = initValue.doubleValue() < 0 ? 0 - initValue : initValue;
                // initValue 0 yields "-". Remaining prepayment yields "否". Otherwise the flag is
                // "是" only when historyTotal has reached initValue; historyTotal 80 against
                // initValue 100 gives "否".
                String returnFlag = initValue.doubleValue() == 0 ? "-" : (prePayLeft > 0 ? "否" : (historyTotal >= initValue ? "是" : "否"));
                //计算总配额：1 如果预支有剩余，则为累积值 ；2 如果配额没用完，配额全部显示累积量；3如果配额用完了，配额显示累计量-配额
                historyTotal = prePayLeft > 0 ? historyTotal : (historyTotal < initValue ? historyTotal : historyTotal - initValue);
                // totalCount is historyTotal when prepayment remains or historyTotal is under
                // initValue, and historyTotal minus initValue otherwise; with prePayLeft 0,
                // historyTotal 80 and initValue 100 it stays 80.
                map.put("prePayLeft", prePayLeft);
                map.put("returnFlag", returnFlag);
                map.put("totalCount", historyTotal);
                if (Beans.isEmpty(map.get("partnerName"))) {
                    // Pairs with no cx_indent_partner_activity row get their name from the partner
                    // cache, looked up by partner number.
                    map.put("partnerName", Cache.getPartnerByNo(map.get("partnerId").toString()).getName());
                }
            }
            // Both branches return the same page object; empty pages are returned unchanged.
            return p;
        } else {
            return p;
        }
    }

    /**
     * 查询订单信息
     * @param id  活动ID
     * @param applyeId  申请人 ID
     * @param pageno  页数
     * @return
     */
    public Page getActivityInfo(String id, String applyeId, int pageno, PartnerActInfoCondition con,
            HttpServletRequest request) {
        // Pairs each OrderActivityInfo with its OrderApply for one activity and one applicant,
        // keeping only orders in states '2' to '6'. Both ids go through String.valueOf, so null is
        // bound as the text "null". The page number comes from con, not from the pageno argument.
        StringBuffer HQL = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        HQL.append("select distinct o,i from OrderActivityInfo o,OrderApply i  ");
        HQL.append(" where o.orderApplyId = i.id");
        HQL.append(" and o.activityId = ?");
        args.add(String.valueOf(id));
        HQL.append(" and i.applyerId = ?");
        args.add(String.valueOf(applyeId));
        HQL.append(" and i.state in ( '2','3','4','5','6' ) ");
        Page apply = newBaseDao.findPageByHql(HQL.toString(), args, con.getPageno(), Constant.DEFAULT_ROWS);
        return apply;
    }

    /**
     * 查询经销商参加的活动
     * @param id
     * @return
     */
    public OrderActivityInfo getActivityInfosingle(String id) {
        StringBuffer HQL = new StringBuffer();
        HQL.append("select distinct o from OrderActivityInfo o ");
        // The id is placed in the HQL text, with single quotes doubled by hqlText.
        HQL.append(" where o.activityId = '" + hqlText(id) + "'");
        // Only the first matching entity is returned, even when several orders carry this
        // activity.
        OrderActivityInfo c = baseDao.findFirstEntity(HQL.toString(), OrderActivityInfo.class);
        return c;
    }

    /**
     * 查询活动的产品数量
     * @param id
     * @param actid
     * @return
     */
    public Page getActivityProduct(String id, String actid) {
        StringBuffer HQL = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        HQL.append("select distinct o from OrderActivityProduct o ");
        HQL.append(" where o.orderApplyId = ?");
        args.add(String.valueOf(id));
        HQL.append(" and o.activityId = ?");
        args.add(String.valueOf(actid));

        // Always the first page of Constant.DEFAULT_ROWS products for this order and activity.
        Page product = newBaseDao.findPageByHql(HQL.toString(), args, 1, Constant.DEFAULT_ROWS);
        return product;
    }

    /**
     * 保存手动数据轨迹
     * @param manualAddHistoryTrack
     */
    public void saveManualAddHistoryTrack(ManualAddHistoryTrack manualAddHistoryTrack) {
        // createDate and orgId are set before the copy, so the track record built from it carries
        // them as well.
        manualAddHistoryTrack.setCreateDate(new Date());
        manualAddHistoryTrack.setOrgId(StringUtils.getOrgId());
        PartnerActivityTrack pTrack = new PartnerActivityTrack();
        Beans.copy(pTrack, manualAddHistoryTrack);
        // The track is stored as a valid historyAdd entry, so it is counted in the summary sums of
        // the queries above.
        pTrack.setAddType(Constant.ActivityTrackAddType.historyAdd.value);
        pTrack.setState(Constant.ActivityTrackState.valid.value);
        pTrack.setModifyDate(new Date());
        // The track is not tied to an order, so orderApplyId is set to an empty string.
        pTrack.setOrderApplyId("");
        // The track is saved before the manual record, each through its own save call.
        baseDao.save(pTrack);
        baseDao.save(manualAddHistoryTrack);
    }

    /**
     * 查询手动添加的活动数据
     * @param con
     * @return
     */
    public Page listManualAdd(PartnerActInfoCondition con) {
        StringBuilder sb = new StringBuilder();
        // Results are limited to the caller's organisation. Activity and partner are matched
        // exactly, not by substring, and the page size is fixed at 10.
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
        return newBaseDao.findPageByHql(sb.toString(), args, con.getPageno(), 10);
    }

    /**
     * 解析导入的EXCEL
     * @param filePath
     * @param me
     * @param listManual
     * @param listTrack
     * @return
     */
    public List<AdjustStockUtil> importExcel(String filePath, Employee me, List<ManualAddHistoryTrack> listManual, List<PartnerActivityTrack> listTrack) {
        List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
        try {
            String[] headers = { "activityCode", "partnerNo", "changeValue" };
            // Columns are read in order into maps keyed activityCode, partnerNo and changeValue.
            // No data rows returns null, not an empty list.
            List<Map> datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);
            if (Beans.isEmpty(datas)) {
                return null;
            }
            //账号身份
            Map<String, String> partnerMap = partnerService.findSubPartnersMap(me);
            
            String message = null;
            ManualAddHistoryTrack manual = null;

            // Fetches up to 9999 activities for this organisation prefix from the configured
            // activity service, then maps each by its code for row lookups.
            String url = new StringBuilder(String.valueOf(ConfigFactory.get().get("act_activity"))).append("ActivityApi/queryActivityInfo").toString();
            Map<String, String> map = new HashMap<String, String>();
            map.put("organization", ConfigFactory.get().get("prefix"));
            map.put("maxRows", "9999");
            String body = ActivityRequestHelper.getInstance().sendBody(url, map);

            List<Activity> conList = new ArrayList<Activity>();
            //活动map
            Map<String, Activity> activityMap = new HashMap<String, Activity>();
            // A null response leaves the activity map empty, so every row then fails the activity
            // check.
            if (body != null) {
                conList = (List) Jsons.toListBean(EsbAnalyUtil.getResults(body, "activityInfo"), Activity.class);
            }
            for (Activity activity : conList) {
                activityMap.put(activity.getCode(), activity);
            }

            // j starts at 1 and messages print j + 1, so the first data row is reported as row 2,
            // the same numbering the duplicate check uses with k + 2.
            int j = 1;

            // Every row, valid or not, is appended to the caller's lists; a field whose check
            // failed is left unset on that row's records.
            for (Map data : datas) {
                manual = new ManualAddHistoryTrack();
                //验证活动编号是否存在
                Object activityCode = data.get("activityCode");
                if (activityMap.get(activityCode) == null) {
                    megs.add(new AdjustStockUtil("第" + (j + 1) + "行 活动编号 ：非法的数据" + activityCode + ";"));
                } else {
                    //仅允许累计的活动被赋值
                    Activity activity = activityMap.get(activityCode);
                    // Activities whose ext1 is "0" are rejected as non-accumulating; any other
                    // ext1, including null, is accepted.
                    if ("0".equals(activity.getExt1())) {
                        megs.add(new AdjustStockUtil("第" + (j + 1) + "行 活动不允许累计，活动编号 ：" + activityCode + ";"));
                    } else {
                        manual.setActivityId(activity.getCode());
                    }
                }
                //验证经销商编号是否存在
                Object partnerNo = data.get("partnerNo");
                // validataMap returns a message when partnerNo fails and null when it passes; the
                // partner must then also exist in the cache.
                message = ValidataUtils.validataMap(partnerNo, partnerMap);
                if (message != null) {
                    megs.add(new AdjustStockUtil("第" + (j + 1) + "行 " + "经销商编号 ：" + message + ";"));
                } else {
                    Partner partner = Cache.getPartnerByNo(partnerNo.toString());
                    if (Beans.isEmpty(partner)) {
                        megs.add(new AdjustStockUtil("第" + (j + 1) + "行 " + "找不到当前经销商;"));
                    } else {
                        manual.setPartnerId(partnerNo.toString());
                    }
                }
                //验证累积增量
                Object changeValue = data.get("changeValue");
                message = ValidataUtils.validataDouble(changeValue);
                if (message != null) {
                    megs.add(new AdjustStockUtil("第" + (j + 1) + "行 " + "累积增量 ：" + message + ";"));
                } else {
                    // Parsed only after validataDouble returned no message, so the parse sees an
                    // accepted value.
                    manual.setChangeValue(Double.parseDouble(changeValue.toString()));
                }
                // The operator is the id of the employee's current partner, and the track copied
                // below carries the same operator, date and org.
                manual.setOperator(me.getCurrentPartner().getId());
                manual.setCreateDate(new Date());
                manual.setOrgId(StringUtils.getOrgId());

                PartnerActivityTrack pTrack = new PartnerActivityTrack();
                Beans.copy(pTrack, manual);
                pTrack.setAddType(Constant.ActivityTrackAddType.historyAdd.value);
                pTrack.setState(Constant.ActivityTrackState.valid.value);
                pTrack.setModifyDate(new Date());
                //orderApplyId不能为空 处理为""   
                pTrack.setOrderApplyId("");

                // The lists belong to the caller and are filled even when errors are collected, so
                // they hold every row processed so far.
                listTrack.add(pTrack);
                listManual.add(manual);
                j++;
            }
            //验证是否活动和经销商存在多行 
            if (megs.size() > 0) {
                return megs;
            }
            ManualAddHistoryTrack t1 = null;
            ManualAddHistoryTrack t2 = null;
            String s1 = null;
            String s2 = null;
            for (int k = 0; k < listManual.size(); k++) {
                t1 = listManual.get(k);
                s1 = t1.getActivityId() + "_" + t1.getPartnerId();

                for (int k2 = k + 1; k2 < listManual.size(); k2++) {
                    t2 = listManual.get(k2);
                    s2 = t2.getActivityId() + "_" + t2.getPartnerId();
                    if (s1.equals(s2)) {
                        // Each matching pair is reported separately, so three identical rows
                        // produce three messages.
                        megs.add(new AdjustStockUtil("第" + (k + 2) + "和" + (k2 + 2) + "行" + "活动与经销商数据重复"));
                    }
                }
            }
            if (megs.size() > 0) {
                return megs;
            }
        } catch (Exception e) {
            // Any exception, including a failed read or remote call, yields one generic message in
            // place of any row messages; the caller's lists may already be partly filled.
            megs.add(new AdjustStockUtil("活动累积批量导入失败"));
            LOG.error("upload error", e);
        }
        // An empty list means the sheet passed every check and the lists are ready to save.
        return megs;
    }

    /**
     * 保存导入的活动累积
     * @param listManual
     * @param listTrack
     */
    public void saveImportManual(List<ManualAddHistoryTrack> listManual, List<PartnerActivityTrack> listTrack) {
        // Saves all tracks, then all manual records, as the lists stand, with no further checks.
        baseDao.save(listTrack);
        baseDao.save(listManual);
    }

    /**
     * 查询单据信息
     * @param id
     * @param applyeId
     * @return
     */
    public List<Object> findActAndOrder(String id, String applyeId) {
        // Unpaged form of the order lookup in getActivityInfo, with both ids written into the HQL
        // text through hqlText.
        StringBuffer HQL = new StringBuffer();
        HQL.append("select distinct o,i from OrderActivityInfo o,OrderApply i  ");
        HQL.append(" where o.orderApplyId = i.id");
        HQL.append(" and o.activityId = '" + hqlText(id) + "'");
        HQL.append(" and i.applyerId = '" + hqlText(applyeId) + "'");
        HQL.append(" and i.state in ( '2','3','4','5','6' ) ");
        List<Object> list = baseDao.findEntity(HQL.toString());
        return list;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted HQL literal: O'Brien becomes
     * O''Brien. A null value becomes the text "null".
     */
    private static String hqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Values are appended unquoted, so callers pass them already quoted. Every 1000 values a new
     * "column in (...)" group is joined with "or"; an empty list gives "())", so getActivityInfos
     * calls this only with non-empty lists.
     */
    private static String inClause(String column, List<String> values) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            // For 1001 values, index 0 opens "(col in (", indexes 1 to 999 add commas, and index
            // 1000 adds ") or col in (", giving "(col in (v0,...,v999) or col in (v1000))".
            if (i % 1000 == 0) {
                sb.append(i == 0 ? "" : ") or ").append(column).append(" in (");
            } else {
                sb.append(",");
            }
            sb.append(values.get(i));
        }
        return sb.append("))").toString();
    }

    /**
     * 查询所有行
     * @param con
     * @param orderby
     * @param all  1 为全部导出
     * @return
     */
    public List<Map<String, Object>> getPartActInfoList(PartnerActInfoCondition con, String orderby, int all) {
        // 1.SQL语句
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();

        // Same sums and filters as getPartActInfoPage, but it also selects createDate, which
        // setRow needs, and takes partnerName from S_ORG_EXT instead of
        // cx_indent_partner_activity.
        sql.append("select track.activity_id \"activityId\",  track.partner_id  \"partnerId\",track.prePayDel \"prePayDel\", track.historyAdd \"totalGain\",")
                .append(" track.historyDel \"totalUse\",track.hold \"hold\", track.createDate \"createDate\",nvl(b.initvalue,0) \"initValue\", s.name \"partnerName\" ")
                .append(" from  (select a.activity_id,a.partner_id,")
                .append(" (select nvl(sum(c.change_value), 0) from cx_partner_activity_track c where c.activity_id = a.activity_id and c.partner_id = a.partner_id and c.addtype = '2' and c.state = '1') prePayDel,")
                .append(" (select nvl(sum(d.change_value), 0)  from cx_partner_activity_track d where d.activity_id = a.activity_id  and d.partner_id = a.partner_id and d.addtype = '3' and d.state = '1') historyAdd,")
                .append(" (select nvl(sum(e.change_value), 0)  from cx_partner_activity_track e where e.activity_id = a.activity_id and e.partner_id = a.partner_id and e.addtype = '4' and e.state = '1') historyDel,")
                .append(" (select nvl(sum(f.change_value), 0) from cx_partner_activity_track f where f.activity_id = a.activity_id and f.partner_id = a.partner_id and f.addtype = '5' and f.state = '1') hold,")
                .append(" max(a.createdate) createDate,").append(" max(a.modifydate) modifyDate")
                .append(" from cx_partner_activity_track a group by a.activity_id, a.partner_id) track")
                .append(" left join cx_indent_partner_activity b on track.activity_id = b.activity_id and track.partner_id = b.partner_id")
                .append(" left join S_ORG_EXT s on s.OU_NUM = track.partner_id ");
        //根据大区过滤
        if (con.getRegionFilter()) {
            sql.append(" ,CX_PARTNERLIST_V p where p.partner_num = track.partner_id ");
            // 取登录人
            // 关联上下级信息
            String employeeId = con.getEmployeeId();
            String partnerIds = personnelService.getPartnerIds(employeeId);
            String regions = personnelService.getFRegionsByUserId(employeeId);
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
            sql.append(" where 1=1 ");
        }

        // 3.1 查询条件 活动编码
        if (StringUtils.isNotEmpty(con.getActCode())) {
            sql.append(" and track.activity_id like ? ");
            args.add("%" + con.getActCode().trim() + "%");
        }
        // 3.1.1 查询条件 经销商名称
        if (StringUtils.isNotEmpty(con.getPartner_name())) {
            sql.append(" and b.partner_name like ? ");
            args.add("%" + con.getPartner_name().trim() + "%");
        }
        // 3.2 查询条件 创建时间
        if (con.getCreate_dates() != null) {
            sql.append(" and track.createDate >= ?");
            args.add(con.getCreate_dates());
        }
        if (con.getCreate_datese() != null) {
            Date afterday = DateUtils.getDateAfter(con.getCreate_datese(), 1);
            sql.append(" and track.createDate <= ?");
            args.add(afterday);
        }

        // 如果不是全部导出，则进行经销商处理
        if (all == 0) {
            // 进行经销商处理
            if (StringUtils.isNotEmpty(con.getPartner_id())) {
                sql.append(" and track.partner_id in ( ? ) ");
                args.add(con.getPartner_id());
            }
        }
        if (all == 1 && StringUtils.isNotEmpty(con.getPartner_id())) {
            // 3.3 查询条件 经销商编码
            // 判断是从点查询的还是页面提交过来的查询（提交过来的都是模糊查询）
            sql.append(" and track.partner_id like ?");
            args.add("%" + con.getPartner_id().trim() + "%");
        }

        // 4.排序
        sql.append(" order by track.modifyDate desc ");
        // 5.查询
        List<Map<String, Object>> list = newBaseDao.findBySql(sql.toString(), args);
        // Same derivation as in getPartActInfoPage; see the worked numbers there.
        if (Beans.isNotEmpty(list)) {
            for (Map<String, Object> map : list) {
                Double initValue = Double.valueOf(map.get("initValue").toString());
                Double prePayLeft = initValue - Double.valueOf(map.get("prePayDel").toString());
                Double historyTotal = Double.valueOf(map.get("totalGain").toString()) - Double.valueOf(map.get("totalUse").toString())
                        - Double.valueOf(map.get("hold").toString());
                //处理冲销或负值的情况
                initValue = initValue.doubleValue() < 0 ? 0 - initValue : initValue;
                String returnFlag = initValue.doubleValue() == 0 ? "-" : (prePayLeft > 0 ? "否" : (historyTotal >= initValue ? "是" : "否"));
                //计算总配额：1 如果预支有剩余，则为累积值 ；2 如果配额没用完，配额全部显示累积量；3如果配额用完了，配额显示累计量-配额
                historyTotal = prePayLeft > 0 ? historyTotal : (historyTotal < initValue ? historyTotal : historyTotal - initValue);
                map.put("prePayLeft", prePayLeft);
                map.put("returnFlag", returnFlag);
                map.put("totalCount", historyTotal);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * 获取活动和（经销商、订单）的map
     * @param partActInfoList
     * @return
     */
    public Map<String, List<Map<String, Object>>> getActivityInfos(List<Map<String, Object>> partActInfoList) {
        // The result is keyed activityId_applicantId, where the applicant id is the partner's id
        // from the cache, the same value OrderApply.applyerId holds.
        Map<String, List<Map<String, Object>>> activityInfos = new HashMap<String, List<Map<String, Object>>>();
        // Ids are gathered quoted for the IN clauses, each once.
        List<String> activityIdList = new ArrayList<String>();
        List<String> applyeIdList = new ArrayList<String>();
        // The first pass skips rows without a partner name, collects each quoted id once, and
        // creates an empty order list for every key.
        for (Map<String, Object> partActInfo : partActInfoList) {
            String activityId = (String) partActInfo.get("activityId");
            // 跳过没有经销商名称的行
            String partnerName = (String) partActInfo.get("partnerName");
            if (StringUtils.isEmpty(partnerName)) {
                continue;
            }
            String actid = (String) partActInfo.get("partnerId");
            String applyeId = Cache.getPartnerByNo(actid).getId();

            // contains scans the list linearly, keeping each quoted id once for the IN clause.
            if (!activityIdList.contains("'" + hqlText(activityId) + "'")) {
                activityIdList.add("'" + hqlText(activityId) + "'");
            }
            if (!applyeIdList.contains("'" + hqlText(applyeId) + "'")) {
                applyeIdList.add("'" + hqlText(applyeId) + "'");
            }

            activityInfos.put(activityId + "_" + applyeId, new ArrayList<Map<String, Object>>());
        }

        List<Object> list = new ArrayList<Object>();
        // With no usable rows, the query is skipped and the loops below only see an empty order
        // list.
        if (!activityIdList.isEmpty() && !applyeIdList.isEmpty()) {

            StringBuffer HQL = new StringBuffer();
            HQL.append("select o,i from OrderActivityInfo o,OrderApply i  ");
            HQL.append(" where o.orderApplyId = i.id");
            // The IN clauses cover every activity and applicant pair, not just the requested ones,
            // so unrequested pairs are filtered out below.
            HQL.append(" and " + inClause("o.activityId", activityIdList) + " ");
            HQL.append(" and " + inClause("i.applyerId", applyeIdList));
            HQL.append(" and i.state in ( '2','3','4','5','6' ) ");
            list = baseDao.findEntity(HQL.toString());
        }

        // The second pass maps each key to its summary row; when two rows share a key, the later
        // one replaces the earlier.
        Map<String, Map<String, Object>> actPartMap = new HashMap<String, Map<String, Object>>();
        for (Map<String, Object> partActInfo : partActInfoList) {
            String activityId = (String) partActInfo.get("activityId");
            // 跳过没有经销商名称的行
            String partnerName = (String) partActInfo.get("partnerName");
            if (StringUtils.isEmpty(partnerName)) {
                continue;
            }
            String actid = (String) partActInfo.get("partnerId");
            String applyeId = Cache.getPartnerByNo(actid).getId();

            actPartMap.put(activityId + "_" + applyeId, partActInfo);
        }

        Map<String, Object> map;
        OrderActivityInfo orderActivityInfo;
        OrderApply orderApply;
        for (Object object : list) {
            Object[] args = (Object[]) object;
            orderActivityInfo = (OrderActivityInfo) args[0];
            orderApply = (OrderApply) args[1];
            map = new HashMap<String, Object>();
            // Orders whose activity and applicant pair is not a requested key are skipped.
            if (actPartMap.get(orderActivityInfo.getActivityId() + "_" + orderApply.getApplyerId()) == null) {
                continue;
            }
            // Each order row is a fresh copy of the summary row plus the two entities, so changing
            // one row leaves the summary and its other rows untouched.
            map.putAll(actPartMap.get(orderActivityInfo.getActivityId() + "_" + orderApply
                    .getApplyerId()));
            map.put("orderActivityInfo", orderActivityInfo);
            map.put("orderApply", orderApply);
            activityInfos.get(orderActivityInfo.getActivityId() + "_" + orderApply.getApplyerId()).add(map);
        }

        // A key with no matching orders gets one copy of its summary alone, which setRow writes
        // without order columns.
        for (String key : activityInfos.keySet()) {
            if (activityInfos.get(key).size() == 0) {
                map = new HashMap<String, Object>();
                map.putAll(actPartMap.get(key));
                activityInfos.get(key).add(map);
            }
        }

        return activityInfos;
    }

    /**
     * 导出
     * @param activityInfos
     */
    public void excels(Map<String, List<Map<String, Object>>> activityInfos, String path, HttpServletResponse response, Employee emp) {
        // The file and sheet are named after the current partner's number plus today's date in
        // yyyyMMdd form.
        String name = emp.getCurrentPartner().getNo() + "-"
                + DateUtils.getCurrentDate("yyyyMMdd") + ".xls";

        HSSFWorkbook wb = new HSSFWorkbook();//创建页
        HSSFSheet sheet = wb.createSheet(name);//创建表
        // Row 0 holds the 19 column headers, which match setRow's cell indexes 0 to 18.
        Row row = sheet.createRow((short) 0);//第一行为表头
        String[] names = {"活动编号", "经销商编号", "经销商名称", "创建时间",
                "预支活动余额", "预支活动配额", "活动配赠使用量", "活动配赠量",
                "活动配赠余量", "是否已归还预支值", "订单编号",
                "活动编号", "是否有勾选此活动", "本单活动配额", "订单日期",
                "总数量", "总金额", "应付金额", "创建人"};
        for (int i = 0; i < names.length; i++) {
            row.createCell(i).setCellValue(names[i]);
        }
        Set<String> activityIds = activityInfos.keySet();
        int line = 0;
        // A blank row is left after each key's group. Groups follow HashMap key order, so their
        // order in the file is not fixed.
        for (String activityId : activityIds) {
            for (Map<String, Object> map : activityInfos.get(activityId)) {
                line++;
                row = sheet.createRow(line);
                setRow(map, row, wb);
            }
            line++;
        }

        try {
            // The path is joined with a backslash separator. The stream is closed before the
            // download reads the file.
            FileOutputStream fout = new FileOutputStream(path + "\\" + name);
            try {
                wb.write(fout);
            } finally {
                fout.close();
            }
            ExcelUtil.download(path + "\\" + name, response);
        } catch (Exception e) {
            // Write or download failures are only printed; the method returns normally and the
            // response may get no file.
            e.printStackTrace();
        }
    }

    /**
     * Cells 0 to 9 come from the summary row and cells 10 to 18 from the order. The summary keys
     * must be non-null, as the toString calls and the date formatting require.
     */
    private void setRow(Map<String, Object> map, Row row, HSSFWorkbook wb) {
        row.createCell(0).setCellValue((String) map.get("activityId"));
        row.createCell(1).setCellValue((String) map.get("partnerId"));
        row.createCell(2).setCellValue((String) map.get("partnerName"));
        // createDate is selected only by getPartActInfoList, so maps from getPartActInfoPage lack
        // it.
        row.createCell(3).setCellValue(DateUtils.formartDate((Date) map.get("createDate"), "yyyy-MM-dd"));
        row.createCell(4).setCellValue(map.get("prePayLeft").toString());
        row.createCell(5).setCellValue(map.get("initValue").toString());
        row.createCell(6).setCellValue(map.get("totalUse").toString());
        row.createCell(7).setCellValue(map.get("totalGain").toString());
        row.createCell(8).setCellValue(map.get("totalCount").toString());
        row.createCell(9).setCellValue(map.get("returnFlag").toString());

        OrderActivityInfo orderActivityInfo = (OrderActivityInfo) map.get("orderActivityInfo");
        OrderApply orderApply = (OrderApply) map.get("orderApply");
        // Summary-only rows end after column 9, leaving the order columns empty.
        if (orderActivityInfo == null || orderApply == null) {
            return;
        }
        row.createCell(10).setCellValue(orderApply.getNo());
        row.createCell(11).setCellValue(orderActivityInfo.getActivityId());
        // A chooseFlag of "1" is shown as "是"; any other value, null included, is shown as "否".
        row.createCell(12).setCellValue("1".equals(orderActivityInfo.getChooseFlag()) ? "是" : "否");
        // doubleValue unboxes these numbers, so currentCount, quantity, totalMoney and remainMoney
        // must be non-null for the row to be written.
        row.createCell(13).setCellValue(orderActivityInfo.getCurrentCount().doubleValue());
        row.createCell(14).setCellValue(orderApply.getDt());
        row.createCell(15).setCellValue(orderApply.getQuantity().doubleValue());
        row.createCell(16).setCellValue(orderApply.getTotalMoney().doubleValue());
        row.createCell(17).setCellValue(orderApply.getRemainMoney().doubleValue());
        row.createCell(18).setCellValue(orderApply.getCreatorName());

    }
}
