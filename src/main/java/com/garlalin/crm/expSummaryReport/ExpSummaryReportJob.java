/*
 * Rebuilds the expense summary report and records each run as a job log entry. Rows are gathered
 * in one map keyed by year, budget target id, expense type code, expense item code and brand.
 * Approved apply totals become occupied amounts, balance totals become balanced amounts, and
 * budget items add budget amounts, with a row created whenever a key is new. Amounts then roll up
 * from customer to area to bigarea to channel, every row gets a remaining amount, and the list
 * goes to the report service's resetAll. A separate pair of methods reads OA write-off totals per
 * department and maps each department to a region or channel id.
 */
package com.garlalin.crm.expSummaryReport;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ExpSummaryReport;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.OaDepartment;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.oaDepartment.OaDepartmentService;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

@Component("expSummaryReportJob")
public class ExpSummaryReportJob {

    @Autowired
    BaseDao baseDao;
    @Autowired
    NewBaseDao newBaseDao;
    @Autowired
    OaDepartmentService oaDepartmentService;
    @Autowired
    ExpSummaryReportService expSummaryReportService;

    /**
     * Entry point of the job: gathers the rows, passes them to resetAll and always saves a JobLog,
     * even when gathering or saving the rows throws.
     */
    public void updateExpSummaryReport() {
        // The log starts with the current time and the job name; the state, remark, elapsed time,
        // run type and org id are filled in below.
        JobLog log = new JobLog(null, DateUtils.now(), null, "updateExpSummaryReport");
        long startDate = System.currentTimeMillis();
        try {
            List<ExpSummaryReport> summaryReports = queryExpGather();
            expSummaryReportService.resetAll(summaryReports);
            // State 1 marks success and the remark records how many rows were written; state 9 in
            // the catch marks failure and keeps the exception message.
            log.setState(1);
            log.setRemark(new StringBuilder("更新费用汇总报表,成功").append(summaryReports.size()).append("条.").toString());
        } catch (Exception e) {
            e.printStackTrace();
            log.setState(9);
            log.setRemark(new StringBuilder("更新费用汇总报表失败,原因为:").append(e.getMessage()).toString());
        } finally {
            long endDate = System.currentTimeMillis();
            log.setUseTime(endDate - startDate);
            // Run type defaults to 2; it becomes 1 when no request is bound to the thread, because
            // getRequestAttributes then returns null and the getClass call throws.
            log.setRunType(2);
            try {
                RequestContextHolder.getRequestAttributes().getClass();
            } catch (Exception e) {
                log.setRunType(1);
            }
            // The org id comes from the auto_orgId config entry, so the log is saved even when the
            // run has no user context.
            log.setOrgId(ConfigFactory.get().get("auto_orgId"));
            baseDao.save(log);
        }
    }

    /**
     * The order matters: all raw rows must be in the map before the roll-up, and remaining amounts
     * are computed last so they include the rolled-up totals.
     */
    private List<ExpSummaryReport> queryExpGather() {
        Map<String, ExpSummaryReport> summaryReportMap = new HashMap<String, ExpSummaryReport>();

        addExpApplyOrExpBalance("expApply", summaryReportMap, getQueryExpSumAmount("expApply"));
        addExpApplyOrExpBalance("expBalance", summaryReportMap, getQueryExpSumAmount("expBalance"));
        // Budget items run after both expense passes, so a budget line with the same key adds its
        // amount to the row those passes created.
        addBudgetItem(summaryReportMap, getBudgetItem());
        calculateParentExpAmount(summaryReportMap);

        List<ExpSummaryReport> summaryReports = new ArrayList<ExpSummaryReport>(summaryReportMap.values());
        calculateSurplusAmount(summaryReports);
        return summaryReports;
    }

    /**
     * Rolls each level's occupied and balanced amounts into its parent, one level at a time, so
     * customer sums reach the area rows before the area rows are rolled into bigareas.
     */
    private void calculateParentExpAmount(Map<String, ExpSummaryReport> summaryReportMap) {
        Map<String, ExpSummaryReport> customerMap = new HashMap<String, ExpSummaryReport>();
        Map<String, ExpSummaryReport> areaMap = new HashMap<String, ExpSummaryReport>();
        Map<String, ExpSummaryReport> bigareaMap = new HashMap<String, ExpSummaryReport>();
        Map<String, ExpSummaryReport> channelMap = new HashMap<String, ExpSummaryReport>();
        // Each row is classed by its most specific non-empty id: a row with both a customer and an
        // area id counts only as a customer row.
        for (String key : summaryReportMap.keySet()) {
            ExpSummaryReport summaryReport = summaryReportMap.get(key);
            if (StringUtils.isNotEmpty(summaryReport.getCustomerId())) {
                customerMap.put(key, summaryReport);
                continue;
            } else if (StringUtils.isNotEmpty(summaryReport.getAreaId())) {
                areaMap.put(key, summaryReport);
                continue;
            } else if (StringUtils.isNotEmpty(summaryReport.getBigareaId())) {
                bigareaMap.put(key, summaryReport);
                continue;
            } else if (StringUtils.isNotEmpty(summaryReport.getChannel())) {
                channelMap.put(key, summaryReport);
            }
        }

        //客户汇总
        for (String key : customerMap.keySet()) {
            // The parent key uses the customer's area id in the target position, matching the key
            // used for area rows created from expenses or budgets.
            ExpSummaryReport customerExp = summaryReportMap.get(key);
            String key_ = new StringBuilder().append(customerExp.getYear()).append("_").append(customerExp.getAreaId()).append("_").append(customerExp.getExpensesTypeCode())
                    .append("_").append(customerExp.getExpensesItemCode()).append("_").append(customerExp.getBrand()).toString();
            ExpSummaryReport areaExp = summaryReportMap.get(key_);
            // With no area row yet, one is created and added both to the main map and to areaMap,
            // so the next loop rolls it further up.
            if (Beans.isEmpty(areaExp)) {
                areaExp = createBaseExpSummaryReport(customerExp.getAreaId(), "area", customerExp.getYear(),
                        customerExp.getExpensesTypeCode(), customerExp.getExpensesItemCode(), customerExp.getBrand());
                areaExp.setBigareaId(customerExp.getBigareaId());
                areaExp.setChannel(customerExp.getChannel());
                areaMap.put(key_, areaExp);
                summaryReportMap.put(key_, areaExp);
            }
            // Example: two customers in one area with occupied 100 and 50 leave the area row at
            // its own occupied amount plus 150.
            areaExp.setOccupyAmount(MathUtils.add(areaExp.getOccupyAmount(), customerExp.getOccupyAmount()));
            areaExp.setBalanceAmount(MathUtils.add(areaExp.getBalanceAmount(), customerExp.getBalanceAmount()));
        }

        //区域汇总
        for (String key : areaMap.keySet()) {
            // Area rows now hold their own amounts plus their customers' amounts, and those totals
            // are added into the bigarea row keyed by the bigarea id.
            ExpSummaryReport areaExp = summaryReportMap.get(key);
            String key_ = new StringBuilder().append(areaExp.getYear()).append("_").append(areaExp.getBigareaId()).append("_").append(areaExp.getExpensesTypeCode())
                    .append("_").append(areaExp.getExpensesItemCode()).append("_").append(areaExp.getBrand()).toString();
            ExpSummaryReport bigareaExp = summaryReportMap.get(key_);
            if (Beans.isEmpty(bigareaExp)) {
                bigareaExp = createBaseExpSummaryReport(areaExp.getBigareaId(), "bigarea", areaExp.getYear(),
                        areaExp.getExpensesTypeCode(), areaExp.getExpensesItemCode(), areaExp.getBrand());
                bigareaExp.setBigareaId(areaExp.getBigareaId());
                bigareaExp.setChannel(areaExp.getChannel());
                bigareaMap.put(key_, bigareaExp);
                summaryReportMap.put(key_, bigareaExp);
            }
            // New parent rows start at zero from createBaseExpSummaryReport, so the first add
            // gives them exactly the child's amount.
            bigareaExp.setOccupyAmount(MathUtils.add(areaExp.getOccupyAmount(), bigareaExp.getOccupyAmount()));
            bigareaExp.setBalanceAmount(MathUtils.add(areaExp.getBalanceAmount(), bigareaExp.getBalanceAmount()));
        }

        //大区汇总
        for (String key : bigareaMap.keySet()) {
            // Last step: bigarea totals are added into the channel row keyed by the channel code;
            // channel rows are not rolled up further.
            ExpSummaryReport bigAreaExp = summaryReportMap.get(key);
            String key_ = new StringBuilder().append(bigAreaExp.getYear()).append("_").append(bigAreaExp.getChannel()).append("_").append(bigAreaExp.getExpensesTypeCode())
                    .append("_").append(bigAreaExp.getExpensesItemCode()).append("_").append(bigAreaExp.getBrand()).toString();
            ExpSummaryReport channelExp = summaryReportMap.get(key_);
            if (Beans.isEmpty(channelExp)) {
                channelExp = createBaseExpSummaryReport(bigAreaExp.getChannel(), "channel", bigAreaExp.getYear(),
                        bigAreaExp.getExpensesTypeCode(), bigAreaExp.getExpensesItemCode(), bigAreaExp.getBrand());
                channelExp.setChannel(bigAreaExp.getChannel());
                channelMap.put(key_, channelExp);
                summaryReportMap.put(key_, channelExp);
            }
            channelExp.setOccupyAmount(MathUtils.add(bigAreaExp.getOccupyAmount(), channelExp.getOccupyAmount()));
            channelExp.setBalanceAmount(MathUtils.add(bigAreaExp.getBalanceAmount(), channelExp.getBalanceAmount()));
        }
    }

    /**
     * Missing amounts are treated as zero, so every row leaves this method with non-null budget,
     * occupied, balanced and remaining amounts.
     */
    private void calculateSurplusAmount(List<ExpSummaryReport> summaryReports) {
        for (ExpSummaryReport summaryReport : summaryReports) {
            if (summaryReport.getBudgetAmount() == null) summaryReport.setBudgetAmount(0d);
            if (summaryReport.getOccupyAmount() == null) summaryReport.setOccupyAmount(0d);
            if (summaryReport.getBalanceAmount() == null) summaryReport.setBalanceAmount(0d);

            // Remaining equals budget minus occupied minus balanced; for example 1000 - 300 - 200
            // gives 500, and a row with no budget gets a negative value.
            Double surplusAmount = summaryReport.getBudgetAmount() - summaryReport.getOccupyAmount() - summaryReport.getBalanceAmount();
            summaryReport.setSurplusAmount(surplusAmount);
        }
    }

    /**
     * Adds each budget item's amount to the row for its most specific target, creating the row
     * when the key is absent.
     */
    private void addBudgetItem(Map<String, ExpSummaryReport> summaryReportMap, List<BudgetItem> budgetItems) {
        for (BudgetItem budgetItem : budgetItems) {
            String year = budgetItem.getYear();
            String targetId = null;
            String budgetTargetType = null;

            String channelId = budgetItem.getChannelId();
            String bigareaId = budgetItem.getBigareaId();
            String areaId = budgetItem.getAreaId();
            String customerId = budgetItem.getCustomerId();
            // The checks run from customer down to channel, so the first non-empty id becomes the
            // target and sets the target type.
            if (StringUtils.isNotEmpty(customerId)) {
                budgetTargetType = "customer";
                targetId = customerId;
            } else if (StringUtils.isNotEmpty(areaId)) {
                budgetTargetType = "area";
                targetId = areaId;
            } else if (StringUtils.isNotEmpty(bigareaId)) {
                budgetTargetType = "bigarea";
                targetId = bigareaId;
            } else if (StringUtils.isNotEmpty(channelId)) {
                budgetTargetType = "channel";
                targetId = channelId;
            }
            // Items with all four ids empty have no target and are skipped.
            if (targetId == null) {
                continue;
            }
            String expensesTypeCode = budgetItem.getType();
            String expensesItemCode = budgetItem.getSubType();
            String brand = budgetItem.getBrand();

            // Same key layout as the expense rows, so a budget for a target matches the expense
            // row for the same year, type, item and brand.
            String key = new StringBuilder().append(year).append("_").append(targetId).append("_").append(expensesTypeCode)
                    .append("_").append(expensesItemCode).append("_").append(brand).toString();
            ExpSummaryReport summaryReport = summaryReportMap.get(key);

            // A new row keeps all four ids from the item, which lets calculateParentExpAmount
            // class it and find its parents.
            if (Beans.isEmpty(summaryReport)) {//尚无费用汇总时按预算目标新建
                summaryReport = createBaseExpSummaryReport(targetId, budgetTargetType, year, expensesTypeCode, expensesItemCode, brand);
                //设值渠道，大区，区域，经销商
                summaryReport.setChannel(channelId);
                summaryReport.setBigareaId(bigareaId);
                summaryReport.setAreaId(areaId);
                summaryReport.setCustomerId(customerId);
                summaryReportMap.put(key, summaryReport);
            }
            // Several items with the same key add up; the first one replaces the null that
            // createBaseExpSummaryReport leaves in the budget amount.
            Double budgetAmount = summaryReport.getBudgetAmount();
            if (budgetAmount == null) {
                budgetAmount = budgetItem.getAmount();
            } else {
                budgetAmount += budgetItem.getAmount();
            }
            summaryReport.setBudgetAmount(budgetAmount);
        }
    }

    /**
     * Builds an empty report row for a target: occupied and balanced start at zero, while the
     * budget amount and the channel, region and customer ids stay unset for the caller to fill.
     */
    public ExpSummaryReport createBaseExpSummaryReport(String targetId, String budgetTargetType, String year, String expensesTypeCode, String expensesItemCode, String brand) {
        ExpSummaryReport summaryReport = new ExpSummaryReport();
        summaryReport.setBudgetTargetId(targetId);
        summaryReport.setBudgetTargetType(budgetTargetType);
        summaryReport.setYear(year);
        summaryReport.setExpensesTypeCode(expensesTypeCode);
        summaryReport.setExpensesItemCode(expensesItemCode);
        summaryReport.setOccupyAmount(0d);
        summaryReport.setBalanceAmount(0d);
        summaryReport.setBrand(brand);
        return summaryReport;
    }


    /**
     * Adds one kind of grouped expense total to the map; type expApply feeds occupied amounts and
     * expBalance feeds balanced amounts, and any other type adds nothing.
     */
    private void addExpApplyOrExpBalance(String type, Map<String, ExpSummaryReport> summaryReportMap, List<Map<String, Object>> expList) {
        for (Map<String, Object> exp : expList) {
            // Each of these columns must be present, since toString is called on it directly.
            String year = exp.get("YEAR").toString();
            String targetId = exp.get("BUDGET_TARGET_ID").toString();
            String expensesTypeCode = exp.get("EXPENSES_TYPE_CODE").toString();
            String expensesItemCode = exp.get("EXPENSES_ITEM_CODE").toString();
            // AMOUNT is parsed from its string form, so any numeric type the query returns is read
            // the same way.
            Double amount = Double.parseDouble(exp.get("AMOUNT").toString());
            String brand = exp.get("BRAND").toString();

            String key = new StringBuilder().append(year).append("_").append(targetId).append("_").append(expensesTypeCode)
                    .append("_").append(expensesItemCode).append("_").append(brand).toString();
            ExpSummaryReport summaryReport = summaryReportMap.get(key);

            // For a new key the target's level is worked out from the caches, trying partner, then
            // region, then channel; tag stays true until one lookup succeeds.
            if (Beans.isEmpty(summaryReport)) {
                summaryReport = new ExpSummaryReport();
                boolean tag = true;
                if (tag) {
                    // A partner match makes a customer row and copies its channel, area and
                    // bigarea codes from the partner.
                    Partner partner = Cache.getPartner(targetId);
                    if (Beans.isNotEmpty(partner)) {
                        summaryReport.setBudgetTargetType("customer");
                        summaryReport.setCustomerId(targetId);
                        summaryReport.setChannel(partner.getSaleChannelTypeCode());
                        summaryReport.setAreaId(partner.getAreaCode());
                        summaryReport.setBigareaId(partner.getBigAreaCode());
                        tag = false;
                    }
                }
                if (tag) {
                    Region region = Cache.getRegionById(targetId);
                    if (Beans.isNotEmpty(region)) {
                        // A region whose parent region is cached is treated as an area under that
                        // parent; a region without a cached parent is treated as a bigarea.
                        Region bigRegion = Cache.getRegionById(region.getParentId());
                        if (Beans.isNotEmpty(bigRegion)) {
                            summaryReport.setBudgetTargetType("area");
                            summaryReport.setBigareaId(bigRegion.getId());
                            summaryReport.setAreaId(targetId);
                        } else {
                            summaryReport.setBudgetTargetType("bigarea");
                            summaryReport.setBigareaId(targetId);
                        }
                        summaryReport.setChannel(region.getChannelCode());
                        tag = false;
                    }
                }
                if (tag) {
                    ChannelType channel = Cache.getChannel(targetId);
                    if (Beans.isNotEmpty(channel)) {
                        summaryReport.setBudgetTargetType("channel");
                        summaryReport.setChannel(targetId);
                        tag = false;
                    }
                }
                // Rows whose target is in none of the three caches are dropped, and their amount
                // is not counted anywhere.
                if (tag) {
                    continue;
                }
                summaryReport.setYear(year);
                summaryReport.setBudgetTargetId(targetId);
                summaryReport.setExpensesTypeCode(expensesTypeCode);
                summaryReport.setExpensesItemCode(expensesItemCode);
                summaryReport.setBrand(brand);
                summaryReportMap.put(key, summaryReport);
            }

            // A row created above has null amounts, so the first matching total is stored as is
            // and later ones are added to it.
            if ("expApply".equals(type)) {
                Double occupyAmount = summaryReport.getOccupyAmount();
                if (occupyAmount == null) {
                    occupyAmount = amount;
                } else {
                    occupyAmount += amount;
                }
                summaryReport.setOccupyAmount(occupyAmount);
            } else if ("expBalance".equals(type)) {
                Double balanceAmount = summaryReport.getBalanceAmount();
                if (balanceAmount == null) {
                    balanceAmount = amount;
                } else {
                    balanceAmount += amount;
                }
                summaryReport.setBalanceAmount(balanceAmount);
            }
        }
    }

    /**
     * Loads budget items set at channel level or below that have no seller, copying the year and
     * brand from their budget header onto each item.
     */
    private List<BudgetItem> getBudgetItem() {
        StringBuffer hql = new StringBuffer();
        List args = new ArrayList();
        hql.append("from Budget b, BudgetItem bi where b.id = bi.budgetId ");
        hql.append(" and bi.sellerId is null and bi.channelId is not null");
        // Each result is a two-element array in the HQL select order: the Budget first, then the
        // BudgetItem.
        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        List<BudgetItem> budgetItems = new ArrayList<BudgetItem>();
        for (Object[] objects : list) {
            Budget budget = (Budget) objects[0];
            BudgetItem budgetItem = (BudgetItem) objects[1];
            // The year is kept as a string so it can join the string keys used by the expense
            // rows.
            budgetItem.setYear(budget.getYear().toString());
            budgetItem.setBrand(budget.getBrand());
            budgetItems.add(budgetItem);
        }
        return budgetItems;
    }

    /**
     * Sums approved expense amounts per year, expense item, expense type, budget target and brand
     * from the apply or balance table picked by tableCode.
     */
    private List<Map<String, Object>> getQueryExpSumAmount(String tableCode) {
        StringBuffer sql = new StringBuffer();
        List args = new ArrayList();

        sql.append("select t.YEAR,t.EXPENSES_TYPE_CODE,t.EXPENSES_ITEM_CODE,t.BUDGET_TARGET_ID,sum(t.amount) AMOUNT, t.BRAND");
        if ("expApply".equals(tableCode)) {
            sql.append(" from cx_exp_apply_custom t ");
        } else if ("expBalance".equals(tableCode)) {
            sql.append(" from cx_exp_balance_custom t ");
        } else {
            // Any other table code is rejected before a query is built.
            throw new AppException("0010", "参数传递异常!");
        }
        sql.append(" where t.state = '1' ");
        // Only the four target types that calculateParentExpAmount handles are read.
        sql.append(" and (t.BUDGET_TARGET_TYPE = 'channel' or t.BUDGET_TARGET_TYPE = 'bigarea' or t.BUDGET_TARGET_TYPE = 'area' or t.BUDGET_TARGET_TYPE = 'customer' ) ");
        sql.append("group by T.YEAR,t.expenses_item_code,t.expenses_type_code,t.budget_target_id,brand");
        // The returned maps are keyed by the selected column names and aliases, which
        // addExpApplyOrExpBalance reads back as YEAR, BUDGET_TARGET_ID, EXPENSES_TYPE_CODE,
        // EXPENSES_ITEM_CODE, AMOUNT and BRAND.
        List<Map<String, Object>> dasMaps = newBaseDao.findBySql(sql.toString(), args);
        return dasMaps;
    }

    /**
     * Sums approved OA write-off amounts per department and budget id, returning the department as
     * BUDGET_TARGET_ID and the budget id as EXPENSES_ITEM_CODE; NVL makes an all-null sum come
     * back as 0.
     */
    private List<Map<String, Object>> queryOASumAmount() {
        StringBuffer sql = new StringBuffer();
        List args = new ArrayList();
        sql.append("SELECT T.FD_DEPARTMENT_ID AS BUDGET_TARGET_ID, T.FD_BUGET_ID AS EXPENSES_ITEM_CODE, NVL(SUM(T.FD_AMOUNT), 0) AMOUNT");
        sql.append(" FROM EKP_BUGET_HX T ");
        sql.append(" WHERE T.FD_STATE = '1' ");
        sql.append(" AND T.FD_DEPARTMENT_ID IS NOT NULL AND T.FD_BUGET_ID IS NOT NULL  ");
        sql.append("GROUP BY T.FD_DEPARTMENT_ID, T.FD_BUGET_ID");
        List<Map<String, Object>> dasMaps = newBaseDao.findBySql(sql.toString(), args);
        return dasMaps;
    }

    /**
     * Turns OA rows into report terms: each department becomes a region or channel id where one
     * can be found, and each item code gets its expense type code.
     */
    private List<Map<String, Object>> getOASumAmount() {
        List<Map<String, Object>> maps = queryOASumAmount();
        Map<String, Region> regions = Cache.getRegion();
        Map<String, ChannelType> channelTypes = Cache.getChannelType();

        // Maps an OA department id to the region or channel linked to it; channels are added after
        // regions, so a channel wins when both share a department.
        Map<String, String> oa_csp = new HashMap<String, String>();
        for (Region region : regions.values()) {
            if (Beans.isNotEmpty(region.getDepartment())) {
                oa_csp.put(region.getDepartment(), region.getId());
            }
        }
        for (ChannelType channel : channelTypes.values()) {
            if (Beans.isNotEmpty(channel.getDepartment())) {
                oa_csp.put(channel.getDepartment(), channel.getId());
            }
        }

        for (Map<String, Object> map : maps) {
            String OADepartmentId = (String) map.get("BUDGET_TARGET_ID");
            String budgetTargetId = OADepartmentId;

            // With no direct link, the partner OA departments of this department are searched and
            // the first one that has a link is used.
            if (!StringUtils.isNotEmpty(oa_csp.get(OADepartmentId))) {
                List<OaDepartment> oaDepartments = oaDepartmentService.queryPartnerOaDepartment(OADepartmentId);
                search:
                {
                    for (OaDepartment oaDepartment : oaDepartments) {
                        String cspId = oa_csp.get(oaDepartment.getId());
                        if (StringUtils.isNotEmpty(cspId)) {
                            budgetTargetId = cspId;
                            // The labelled break leaves the loop at the first match; if none
                            // matches, the OA department id itself is kept as the target.
                            break search;
                        }
                    }
                }
            } else {
                budgetTargetId = oa_csp.get(OADepartmentId);
            }
            String expensesItemCode = (String) map.get("EXPENSES_ITEM_CODE");
            String expensesTypeCode = "";
            // The expense type is the parent name of the item's entry in the
            // TCBJ_PACT_EXPENSE_TYPE dictionary, or an empty string when the item is not found.
            DictionaryItem dictionaryItem = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", expensesItemCode);
            if (Beans.isNotEmpty(dictionaryItem)) {
                expensesTypeCode = dictionaryItem.getParName();
            }
            // The rows are changed in place, so the returned list is the same list the query
            // produced.
            map.put("EXPENSES_TYPE_CODE", expensesTypeCode);
            map.put("BUDGET_TARGET_ID", budgetTargetId);
        }
        return maps;
    }
}
