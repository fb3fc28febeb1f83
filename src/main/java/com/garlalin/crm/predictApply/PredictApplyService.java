/*
 * Serves monthly quantity applications ("predict applies") tied to a configuration. It pages
 * applications joined with their configurations, limited by the caller's partner, organization and
 * regions. From a configuration it builds one item row per partner and product, then fills in
 * saved monthly quantities and six-month average shipments fetched from a remote stock service.
 * Applications and their items are saved or updated per applicant. An uploaded Excel sheet is read
 * with readSheetByExcel and its rows are checked by validationExcelData. The only shared state is
 * the three injected collaborators; all HQL and SQL is built as strings with positional ?
 * parameters.
 */
package com.garlalin.crm.predictApply;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PredictApply;
import com.garlalin.crm.entity.PredictApplyItem;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.RequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("predictApplyService")
public class PredictApplyService {
    /**
     * Every query, save, update and HQL delete goes through this DAO. Each ? in a built query is
     * bound from the args list in the order they were appended.
     */
    @Autowired
    BaseDao baseDao;
    /**
     * Supplies the caller's region list as one string. That string is pasted directly inside "in (
     * ... )" clauses below, so it must already be valid list syntax for such a clause.
     */
    @Autowired
    private PersonnelService personnelService;

    /**
     * Produces the application number for each new application, using the "PA" prefix.
     */
    @Autowired
    OrderNoService orderNoService;

    /**
     * 申请人查询我提交的申请
     *
     * @param con
     * @param me
     * @param pageno
     * @return
     */
    public Page findMyPredictApply(PredictApplyCondition con, Employee me, int pageno) {
        // Range "myPredictApply" limits results to applications whose applicant is the caller's
        // current partner.
        return findPredictApply(con, me, pageno, "myPredictApply");
    }

    /**
     * 分销主管查询客户提交的申请
     *
     * @param con
     * @param me
     * @param pageno
     * @return
     */
    public Page findCustomerPredictApply(PredictApplyCondition con, Employee me, int pageno) {
        // Range "customerPredictApply" limits results to applications from customers of the
        // caller's partner that lie in the caller's regions.
        return findPredictApply(con, me, pageno, "customerPredictApply");
    }

    /**
     * Unpaged; returns every application under the configuration. saveOrUpdatePredictApplys uses
     * it to find the applications that already exist.
     */
    public List<PredictApply> findPredictApplyByConfigId(String configId) {
        return baseDao.findEntity("from PredictApply where configId = ? ", new Object[]{configId}, PredictApply.class);
    }

    /**
     * 查询预测申请对象，分页查询
     *
     * @param con
     * @param me
     * @param pageno
     * @param range
     * @return
     */
    protected Page findPredictApply(PredictApplyCondition con, Employee me, int pageno, String range) {
        // The query joins two entities, so each result row is an Object[] of {PredictApply,
        // PredictConfig}. The loop below relies on that shape.
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql.append("from PredictApply pa, PredictConfig pc where pa.configId = pc.id ");
        // Any range other than the two known values adds no scope clause. Only the optional
        // filters and the organization filter then apply.
        if ("myPredictApply".equals(range)) {
            hql.append(" and pa.applyerId = ? ");
            args.add(me.getCurrentPartner().getId());
        } else if ("customerPredictApply".equals(range)) {
            // Region ids of the logged-in user. A customer qualifies if its big area or its area
            // is in this list.
            String sb = personnelService.getFRegionsByUserId(me.getId());
            hql.append(" and exists (select 1 from Customer c where c.supplierId=? ");
            args.add(me.getCurrentPartner().getId());

            hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" )) ");
            // Links the correlated Customer subquery back to the outer application through the
            // applicant id.
            hql.append(" and c.applyerId = pa.applyerId )");
        }
        // Each optional filter is added only when its field is non-empty. Its ? and its argument
        // are appended together, so the parameter order stays aligned.
        if (StringUtils.isNotEmpty(con.getApplyerId())) {
            hql.append(" and pa.applyerId = ? ");
            args.add(con.getApplyerId());
        }
        if (StringUtils.isNotEmpty(con.getApplyNo())) {
            // Partial match on the number. For example, input "0012" becomes the pattern "%0012%".
            hql.append(" and pa.applyNo like ? ");
            args.add("%" + con.getApplyNo() + "%");
        }
        if (StringUtils.isNotEmpty(con.getConfigId())) {
            hql.append(" and pa.configId = ? ");
            args.add(con.getConfigId());
        }
        if (StringUtils.isNotEmpty(con.getState())) {
            hql.append(" and pa.state = ? ");
            args.add(con.getState());
        }
        if (StringUtils.isNotEmpty(con.getSupplierId())) {
            hql.append(" and pa.supplierId = ? ");
            args.add(con.getSupplierId());
        }
        if (StringUtils.isNotEmpty(con.getPredictConfigState())) {
            hql.append(" and pc.state = ? ");
            args.add(con.getPredictConfigState());
        }
        // The organization filter is always applied, using the current partner's organization id.
        hql.append(" and pa.orgId = ? ");
        args.add(me.getCurrentPartner().getOrganizationid());

        hql.append(" order by pa.createDt desc ");

        // Pages at Constant.DEFAULT_ROWS rows per page, newest creation date first.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

        List<PredictApply> predictApplies = new ArrayList<PredictApply>();
        // Attaches each row's configuration to its application and replaces the page list, so
        // callers get PredictApply objects rather than arrays.
        for (Object object : page.getList()) {
            Object[] objs = (Object[]) object;
            PredictApply predictApply = (PredictApply) objs[0];
            PredictConfig predictConfig = (PredictConfig) objs[1];
            predictApply.setPredictConfig(predictConfig);

            predictApplies.add(predictApply);
        }
        page.setList(predictApplies);

        return page;
    }

    /**
     * 查询预测申请对象的详细信息
     *
     * @param id
     * @return
     */
    public PredictApply getPredictApplyById(String id) {
        // Returns null when nothing matches. In that case no items are loaded.
        PredictApply predictApply = baseDao.findFirstEntity("from PredictApply where id = ?", new Object[]{id}, PredictApply.class);

        if (Beans.isNotEmpty(predictApply)) {
            // 查询预测申请对象明细
            List<PredictApplyItem> predictApplyItems = this.getPredictApplyItemsByApplyerIdAndConfigId(predictApply.getId(), predictApply.getConfigId());

            predictApply.setPredictApplyItem(predictApplyItems);
        }
        return predictApply;
    }

    /**
     * 查询预测申请对象(明细），参数包括预测配置编号、预测申请编码、预测申请人编码
     *
     * @param con
     * @return
     */
    public List<PredictApplyItem> queryPredictApplyItems(PredictApplyItemCondition con) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // "1=1" lets every filter start with " and ". With all three fields empty, every item in
        // the table is returned.
        hql.append("from PredictApplyItem pai where 1=1 ");
        if (StringUtils.isNotEmpty(con.getConfigId())) {
            hql.append(" and pai.configId = ? ");
            args.add(con.getConfigId());
        }
        if (StringUtils.isNotEmpty(con.getApplyId())) {
            hql.append(" and pai.applyId = ? ");
            args.add(con.getApplyId());
        }
        if (StringUtils.isNotEmpty(con.getApplyerId())) {
            hql.append(" and pai.applyerId = ? ");
            args.add(con.getApplyerId());
        }

        return baseDao.findEntity(hql.toString(), args.toArray(), PredictApplyItem.class);
    }

    /**
     * 查询预测申请对象明细
     *
     * @param applyId
     * @param configId
     * @return
     */
    public List<PredictApplyItem> getPredictApplyItemsByApplyerIdAndConfigId(
            String applyId, String configId) {
        // The first argument is bound as applyId, the application's id, not an applicant id.
        PredictApplyItemCondition condition = new PredictApplyItemCondition();
        condition.setApplyId(applyId);
        condition.setConfigId(configId);
        return this.queryPredictApplyItems(condition);
    }

    /**
     * Every item of the configuration, across all applications and applicants.
     */
    public List<PredictApplyItem> getPredictApplyItemsByConfigId(String configId) {
        PredictApplyItemCondition condition = new PredictApplyItemCondition();
        condition.setConfigId(configId);
        return this.queryPredictApplyItems(condition);
    }

    /**
     * 查询预测配置对象
     *
     * @param con
     * @param me
     * @param format
     * @return
     */
    public <T> T findPredictConfig(PredictConfigCondition con, Employee me, Class<T> format) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Builds the configuration query. The shape of the result depends on the format argument.
        hql.append("select pc from PredictConfig pc where 1=1 ");

        // A configuration qualifies only if at least one of its customer-region rows passes the
        // type-specific test added next.
        hql.append(" and exists ( select 1 from PredictConfigCustomerRegion pccr where 1=1 ");
        // For type "A", a caller who is not an inner person must be the customer itself. An inner
        // person matches customers of their partner in their regions. The region row then matches
        // the customer by applicant id, big area or area.
        if ("A".equals(con.getPredictType())) {
            hql.append(" and exists (select 1 from Customer c where 1=1 ");
            if (!me.isInnerPerson()) {
                hql.append(" and c.applyerId = ? ");
                args.add(me.getCurrentPartner().getId());
            } else {
                String sb = personnelService.getFRegionsByUserId(me.getId());
                hql.append(" and c.supplierId=?  ");
                args.add(me.getCurrentPartner().getId());
                hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" )) ");
            }
            hql.append(" and (c.applyerId = pccr.businessId or c.bigAreaCode = pccr.businessId or c.areaCode = pccr.businessId) )");
        }
        // For type "B", the region row's business id must be in the user's region list. For any
        // other type, only the link from region row to configuration is required.
        if ("B".equals(con.getPredictType())) {
            hql.append(" and pccr.businessId in ( ");
            String sb = personnelService.getFRegionsByUserId(me.getId());
            hql.append(sb).append(" ) ");
        }

        hql.append(" and pccr.configId = pc.id ) ");

        if (Beans.isNotEmpty(con.getPredictType())) {
            hql.append(" and pc.predictType = ? ");
            args.add(con.getPredictType());
        }
        if (Beans.isNotEmpty(con.getState())) {
            hql.append(" and pc.state = ? ");
            args.add(con.getState());
        }
        // The stored period must cover the given dates: the stored start is on or before the given
        // start, and the stored end is on or after the given end.
        if (Beans.isNotEmpty(con.getStartDate())) {
            hql.append(" and pc.startDate <= ? ");
            args.add(con.getStartDate());
        }
        if (Beans.isNotEmpty(con.getEndDate())) {
            hql.append(" and pc.endDate >= ? ");
            args.add(con.getEndDate());
        }
        hql.append(" order by pc.createDate DESC");
        T queryData = null;
        // Page.class returns one page at con.getPageno(). List.class returns every match as
        // PredictConfig. Any other class returns null.
        if (format == Page.class) {
            queryData = (T) baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
        } else if (format == List.class) {
            queryData = (T) baseDao.findEntity(hql.toString(), args.toArray(), PredictConfig.class);
        }
        return queryData;
    }

    /**
     * 查询当前日期处于有效期内、类型为A且状态为2的预测配置
     *
     * @param con
     * @param me
     * @return
     */
    public List<PredictConfig> getSelectPredictConfig(PredictConfigCondition con, Employee me) {
        // Overwrites the caller's condition object. With both dates set to now, the date filters
        // keep only configurations whose period contains the current moment.
        con.setStartDate(new Date());
        con.setEndDate(new Date());
        con.setPredictType("A");
        con.setState("2");

        return findPredictConfig(con, me, List.class);
    }

    /**
     * 查询预测配置明细
     *
     * @param predictConfigId
     * @return
     */
    public List<PredictConfigProduct> getPredictConfigProductByPredictConfig(String predictConfigId) {
        // Products are ordered by orderNum, the same order used when building item rows.
        return baseDao.findEntity(" from PredictConfigProduct where configId=? order by orderNum ", new Object[]{predictConfigId},
                PredictConfigProduct.class);
    }

    /**
     * 根据预测配置及me获得预测申请子对象
     *
     * @param condition
     * @param me
     * @param clazz
     * @return
     */
    public <T> T predictConfigToPredictApplyItem(PredictApplyItemCondition condition, Employee me, Class<T> clazz) {
        // Native SQL that pairs each product of the configuration with each distinct partner org
        // reached through the configuration's customer-region rows.
        StringBuffer sql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        sql.append("SELECT P.ORG_ID AS PARTNER_ID, PCP.Product_Id FROM CX_PREDICT_CONFIG_PRODUCT PCP,");
        // A partner org is reached when its org id, district id or region id equals the region
        // row's business id.
        sql.append("(SELECT DISTINCT P.ORG_ID FROM SIEBEL.S_ORG_BU P, CX_PREDICT_CONFIG_CUS_REGION PCCR WHERE (P.ORG_ID = PCCR.BUSINESS_ID or P.X_DISTRICT_ID = PCCR.BUSINESS_ID or P.X_REGION_ID = PCCR.BUSINESS_ID)");

        // An inner person gets every partner whose district or region is in their region list.
        // Anyone else gets only their own current partner.
        if (Beans.isNotEmpty(me) && me.isInnerPerson()) {
            String sb = personnelService.getFRegionsByUserId(me.getId());
            sql.append(" AND (P.X_DISTRICT_ID in ( ").append(sb).append(") OR P.X_REGION_ID in ( ").append(sb).append(" )) ");
        } else {
            sql.append(" and P.ORG_ID = ? ");
            args.add(me.getCurrentPartner().getId());
        }

        // The configuration id is bound twice, once for the region subquery and once for the
        // product filter. This matches the order of the two ? placeholders.
        sql.append("AND PCCR.CONFIG_ID = ?) P ");
        args.add(condition.getConfigId());

        sql.append("WHERE PCP.CONFIG_ID = ? ORDER BY PCP.ORDER_NUM ");
        args.add(condition.getConfigId());

        List<Object[]> objs;
        T t = null;
        // For Page.class the same Page object is returned with its list replaced. Any other class
        // gets a plain List.
        if (clazz == Page.class) {
            Page page = baseDao.searchBySql(sql.toString(), args.toArray(), condition.getRowsize(), condition.getPageno(), null);
            objs = page.getList();
            t = (T) page;
        } else {
            objs = baseDao.findBySql(sql.toString(), args.toArray());
        }

        List<PredictApplyItem> predictApplyItems = new ArrayList<PredictApplyItem>();
        // Each row is {partnerId, productId}. For example, 2 partners and 3 products give 6
        // unsaved items with no quantities yet.
        for (Object[] obj : objs) {
            String partnerId = (String) obj[0];
            String productId = (String) obj[1];

            PredictApplyItem predictApplyItem = new PredictApplyItem();
            predictApplyItem.setProductId(productId);
            predictApplyItem.setConfigId(condition.getConfigId());
            predictApplyItem.setApplyerId(partnerId);
            predictApplyItems.add(predictApplyItem);
        }

        if (clazz == Page.class) {
            Page page = (Page) t;
            page.setList(predictApplyItems);
        } else {
            t = (T) predictApplyItems;
        }

        return t;
    }

    /**
     * Turns the generated item rows into DTOs, then adds saved monthly quantities and average
     * shipments. The return type follows clazz, as in predictConfigToPredictApplyItem.
     */
    public <T> T getPredictApplyItemByPredictConfig(PredictApplyItemCondition condition, Employee me, Class<T> clazz) {
        List<PredictApplyItemDto> predictApplyItemDtos = new ArrayList<PredictApplyItemDto>();
        Map<String, PredictApplyItemDto> itemDtoMap = new HashMap<String, PredictApplyItemDto>();
        List<PredictApplyItem> predictApplyItems = new ArrayList<PredictApplyItem>();

        Object t = this.predictConfigToPredictApplyItem(condition, me, clazz);

        if (t instanceof Page) {
            Page page = (Page) t;
            predictApplyItems = page.getList();
        } else {
            predictApplyItems = (List<PredictApplyItem>) t;
        }

        for (PredictApplyItem predictApplyItem : predictApplyItems) {
            PredictApplyItemDto itemDto = new PredictApplyItemDto();
            Beans.copy(itemDto, predictApplyItem);
            predictApplyItemDtos.add(itemDto);

            // Key is applicant plus "|" plus product, for example "P1|X9". If a pair appears
            // twice, the later DTO is the one that receives the saved months.
            itemDtoMap.put(itemDto.getApplyerId() + "|" + itemDto.getProductId(), itemDto);
        }

        // 获得预测申请对象列表
        List<PredictApplyItem> applyItems = this.getPredictApplyItemsByConfigId(condition.getConfigId());

        // 设置配置表中预测申请项的各个月份值
        for (PredictApplyItem applyItem : applyItems) {
            // Saved items of the whole configuration are matched to the DTOs. Pairs not in the
            // current page or list are skipped. The quantity goes in as a double string, so 12
            // becomes "12.0". A later item for the same month overwrites an earlier one.
            PredictApplyItemDto predictApplyItemDto = itemDtoMap.get(applyItem.getApplyerId() + "|" + applyItem.getProductId());
            if (predictApplyItemDto == null) {
                continue;
            }
            Map<String, String> predictMonths = predictApplyItemDto.getPredictMonths();
            predictMonths.put(applyItem.getPredictMonth(), Double.toString(applyItem.getQuantity().doubleValue()));
        }

        // 设置前6个月的平均出货量
        this.setMonthAverage(predictApplyItemDtos);

        // The average is set by setMonthAverage just before this step. The Page from the generator
        // now carries DTOs instead of items.
        if (t instanceof Page) {
            Page page = (Page) t;
            page.setList(predictApplyItemDtos);
        } else {
            t = predictApplyItemDtos;
        }
        return (T) t;
    }

    /**
     * The averages map is keyed productId + "_" + applicantId, not with "|". A DTO with no entry
     * keeps whatever monthAverage it already had.
     */
    public void setMonthAverage(List<PredictApplyItemDto> predictApplyItemDtos) {
        // 获得前6个月的平均出货量并设置到预测申请对象列表
        Map<String, Double> monthAverageShipment = this.getMonthAverageShipmentByProductAndPartner(predictApplyItemDtos);

        for (PredictApplyItemDto predictApplyItemDto : predictApplyItemDtos) {
            Double monthAverage = monthAverageShipment.get(predictApplyItemDto
                    .getProductId() + "_" + predictApplyItemDto.getApplyerId());
            if (monthAverage != null) {
                predictApplyItemDto.setMonthAverage(monthAverage);
            }
        }
    }

    /**
     * 保存或者更新预测申请列表
     *
     * @param predictConfigId
     * @param predictApplys
     * @param me
     */
    public void saveOrUpdatePredictApplys(String predictConfigId,
                                          List<PredictApply> predictApplys, Employee me) {
        // Existing applications are indexed by applicant. If two share an applicant, the later one
        // in the list is used.
        List<PredictApply> applys = this
                .findPredictApplyByConfigId(predictConfigId);
        Map<String, PredictApply> customerPredictApply = new HashMap<String, PredictApply>();
        for (PredictApply apply : applys) {
            customerPredictApply.put(apply.getApplyerId(), apply);
        }

        List<PredictApply> updatePredictApply = new ArrayList<PredictApply>();
        List<PredictApply> addPredictApply = new ArrayList<PredictApply>();

        // An incoming application that matches an existing one only passes on its item list; its
        // other fields are not copied. Unmatched incoming objects are inserted as new.
        for (PredictApply apply : predictApplys) {
            PredictApply predictApply = customerPredictApply.get(apply.getApplyerId());
            if (predictApply != null) {
                predictApply.setPredictApplyItem(apply.getPredictApplyItem());
                updatePredictApply.add(predictApply);
            } else {
                addPredictApply.add(apply);
            }
        }

        // 设置新增预测申请对象的初始数据、申请单号、状态等
        for (PredictApply apply : addPredictApply) {
            // For example, a new application gets a number from the order service (partner number,
            // "PA"), the partner organization as supplier, waitApprove state, the given
            // configuration, and orgId from the "auto_orgId" setting.
            apply.fillInitData(me);
            apply.setApplyNo(orderNoService.maxNo(me.getCurrentPartner()
                    .getNo(), "PA"));
            apply.setSupplierId(me.getCurrentPartner().getOrganizationid());
            apply.setState(Constant.PredictApplyState.waitApprove.value);
            apply.setConfigId(predictConfigId);
            apply.setOrgId(ConfigFactory.get().get("auto_orgId"));
        }

        // 更新已有预测申请对象的最后更新信息，并重置为待审核
        for (PredictApply apply : updatePredictApply) {
            // Updated applications are also put back into the waitApprove state.
            apply.updateLastData(me);
            apply.setState(Constant.PredictApplyState.waitApprove.value);
        }

        // 保存新增预测申请对象，更新已有预测申请对象
        baseDao.save(addPredictApply);
        baseDao.update(updatePredictApply);

        // Runs after save and update because the item loop below copies apply.getId() and
        // apply.getOrgId() from each parent.
        List<PredictApply> allPredictApply = new ArrayList<PredictApply>();
        allPredictApply.addAll(addPredictApply);
        allPredictApply.addAll(updatePredictApply);

        // For updated applications, removes stored items with the same application, product and
        // month before the new ones are inserted. Items for other products or months stay.
        for (PredictApply apply : updatePredictApply) {
            for (PredictApplyItem item : apply.getPredictApplyItem()) {
                String hql = "delete PredictApplyItem where applyId = ? and productId = ? and predictMonth = ? ";
                Object[] args = new Object[]{apply.getId(), item.getProductId(),
                        item.getPredictMonth()};
                baseDao.executeHQL(hql, args);
            }
        }

        List<PredictApplyItem> allPredictApplyItem = new ArrayList<PredictApplyItem>();
        // Every item, including those of updated applications, gets fresh init data and its
        // parent's ids, then is saved as a new row.
        for (PredictApply apply : allPredictApply) {
            List<PredictApplyItem> predictApplyItem = apply
                    .getPredictApplyItem();
            for (PredictApplyItem item : predictApplyItem) {
                item.fillInitData(me);
                item.setApplyId(apply.getId());
                item.setConfigId(apply.getConfigId());
                item.setApplyerId(apply.getApplyerId());
                item.setOrgId(apply.getOrgId());
            }

            allPredictApplyItem.addAll(predictApplyItem);
        }
        baseDao.save(allPredictApplyItem);
    }

    /**
     * 按预测配置ID获得预测配置对象
     *
     * @param configId
     * @return
     */
    public PredictConfig getPredictConfigById(String configId) {
        // Returns null when no configuration has this id.
        return baseDao.findFirstEntity("from PredictConfig where id = ? ", new Object[]{configId}, PredictConfig.class);
    }

    /**
     * 读取excel文档的内容
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> readSheetByExcel(String filePath) throws Exception {
        // The stream is closed in finally, even if parsing fails. XSSF reads only the .xlsx
        // format.
        InputStream is = new FileInputStream(filePath);
        try {
        XSSFWorkbook rwb = new XSSFWorkbook(is);
        XSSFSheet st = rwb.getSheetAt(0);// 获取工作表中的第一张页码

        // getLastRowNum is zero-based, so adding 1 gives the row count used as the loop bound.
        int rowsNumber = st.getLastRowNum() + 1;// 取出页码中的总行数，为了循环读出里面的数据
        Map<String, Integer> monthInCellNo = new HashMap<String, Integer>();
        XSSFRow row = st.getRow(0);
        // With no header row the method returns null, not an empty list.
        if (Beans.isEmpty(row)) {
            return null;
        }

        // 从第7列开始遍历表头，记录各月份所在的列
        for (int i = 6; i < row.getPhysicalNumberOfCells(); i++) {
            // Headers are scanned from index 6, the seventh column. A header "3月份" splits to "3",
            // so the key "3" maps to that column. Headers without "月份" are ignored.
            XSSFCell title = row.getCell(i);// 获取每一个列
            String titleContents = getCellValue(title);
            if (titleContents.contains("月份")) {
                String[] month = titleContents.split("月份");
                monthInCellNo.put(month[0], i);
            }
        }

        List<Map<String, Object>> rowsDatas = new ArrayList<Map<String, Object>>();

        // 从第二行开始遍历
        for (int j = 1; j < rowsNumber; j++) {
            // Row 0 is the header, so data starts at index 1. Rows that do not exist are skipped.
            HashMap<String, Object> rowData = new HashMap<String, Object>();
            XSSFRow dataRow = st.getRow(j);// 获取每一个行
            if (dataRow == null) {
                continue;
            }

            // Column 0 holds the customer number and column 2 the product number. The other
            // columns before the month columns are not read.
            rowData.put("applyNo", getCellValue(dataRow.getCell(0)));
            rowData.put("productNo", getCellValue(dataRow.getCell(2)));
            Map<String, String> predictMonths = new HashMap<String, String>();
            for(String month : monthInCellNo.keySet()) {
                // Each row gets every month column found in the header. An absent cell becomes ""
                // through getCellValue.
                predictMonths.put(month, getCellValue(dataRow.getCell(monthInCellNo.get(month))));
            }

            rowData.put("predictMonths", predictMonths);

            rowsDatas.add(rowData);
        }

        return rowsDatas;
        } finally {
            is.close();
        }
    }

    /**
     * 得到cell值，根据不同格式返回不同类型值
     *
     * @param cell
     * @return
     */
    public String getCellValue(Cell cell) {
        // A null cell gives "". A numeric 5 gives "5.0". Blank, error and any other cell types
        // fall through to "".
        if (cell == null) {
            return "";
        }
        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
            return cell.getStringCellValue();
        } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
        } else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
            // Formula cells give back their cached result. Numeric cells give back a
            // double string such as "5.0".
            int resultType = cell.getCachedFormulaResultType();
            if (resultType == Cell.CELL_TYPE_NUMERIC) {
                return String.valueOf(cell.getNumericCellValue());
            } else if (resultType == Cell.CELL_TYPE_STRING) {
                return cell.getStringCellValue();
            } else if (resultType == Cell.CELL_TYPE_BOOLEAN) {
                return String.valueOf(cell.getBooleanCellValue());
            }
            return "";
        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            return String.valueOf(cell.getNumericCellValue());
        }
        return "";
    }

    /**
     * 数据校验
     *
     * @param excelDatas
     * @param predictApplyItemDtos
     * @param predictApplyItems
     * @param me
     */
    public List<AdjustStockUtil> validationExcelData(List<Map<String, Object>> excelDatas
            , List<PredictApplyItemDto> predictApplyItemDtos, List<PredictApplyItemDto> predictApplyItems, Employee me) {
        // Returns the error messages. Rows that pass are appended to predictApplyItemDtos, which
        // the caller provides and this method fills.
        List<AdjustStockUtil> msgs = new ArrayList<AdjustStockUtil>();
        Map<String, Object> maps = new HashMap<String, Object>();

        for(PredictApplyItemDto itemDto : predictApplyItems) {
            // Allowed pairs from the caller's list, keyed by applicant number + "|" + product
            // number.
            maps.put(itemDto.getApplyerNo()+"|"+itemDto.getProductNo(), itemDto);
        }

        int line = 2;
        // 遍历list
        for (Map<String, Object> rowData : excelDatas) {
            // Error count before this row. The row is kept only if no message is added while
            // checking it.
            int currentErrorCount = msgs.size();
            PredictApplyItemDto predictApplyItemDto = new PredictApplyItemDto();

            // addErrorMeg returns true when the check message is empty, meaning the value passed.
            // An inner person's customer number must then exist in the cache. Other users always
            // apply as their own partner, and column 0 is not used for them.
            if (me.isInnerPerson() && addErrorMeg(line, "客户编码", ValidataUtils.validataString(rowData.get("applyNo")), msgs)) {
                // 判断客户是否存在
                Partner partner = Cache.getPartnerByNo((String) rowData
                        .get("applyNo"));
                if (Beans.isEmpty(partner)) {
                    addErrorMeg(line, "客户编码", "不正确", msgs);
                } else {
                    predictApplyItemDto.setApplyerId(partner.getId());
                }
            } else if (!me.isInnerPerson()) {
            	// 非内部人员以当前客户作为申请人
                predictApplyItemDto.setApplyerId(me.getCurrentPartner().getId());
            }

            // 判断产品是否存在
            if (addErrorMeg(line, "产品编码", ValidataUtils.validataString(rowData.get("productNo")), msgs)) {
                // 判断产品是否存在
                Product product = Cache.getProductByNo((String) rowData
                        .get("productNo"));
                // The product number must exist in the cache; otherwise an error is added and no
                // product id is set.
                if (Beans.isEmpty(product)) {
                    addErrorMeg(line, "产品编码", "不正确", msgs);
                } else {
                    predictApplyItemDto.setProductId(product.getId());
                }
            }

            // 判断客户编码+产品编码是否在配置范围内
            if (me.isInnerPerson() && StringUtils.isNotEmpty(predictApplyItemDto.getApplyerId())
            		&& StringUtils.isNotEmpty(predictApplyItemDto.getProductId())
            		&& maps.get(predictApplyItemDto.getApplyerNo()+"|"+predictApplyItemDto.getProductNo()) == null) {
            	 // This range check runs only for inner persons whose customer and product both
            	 // resolved.
            	 addErrorMeg(line, "客户编码 + 产品编码", "不在配置范围内", msgs);
            }

            // Month to quantity text, as built by readSheetByExcel. Null values are skipped.
            Map<String, String> predictMonths = (Map<String, String>)rowData.get("predictMonths");
            for(String month : predictMonths.keySet()) {
            	String quantity = predictMonths.get(month);
            	if (quantity == null) {
            		continue;
            	}

                if (addErrorMeg(line, month + "月份", ValidataUtils.validataString(quantity), msgs)) {
                    double value;
                    try {
                        // Text that is not a number, such as "abc", adds an error, and checking
                        // moves on to the next month.
                        value = Double.parseDouble(quantity);
                    } catch (NumberFormatException e) {
                        addErrorMeg(line, month + "月份", "不是有效数值", msgs);
                        continue;
                    }
                    if (value < 0) {
                        addErrorMeg(line, month + "月份", "不能为负数", msgs);
                    }
                    // Limits the rounded value to 15 digits. For example, 999999999999999 passes,
                    // but 1000000000000000 (16 digits) fails. For a negative value the minus sign
                    // counts in the length.
                    if (String.valueOf(Math.round(value)).length() > 15) {
                        addErrorMeg(line, month + "月份", "不能大于15位数值", msgs);
                    }
                }
            }

            // The whole month map, blank values included, is attached to the DTO.
            predictApplyItemDto.setPredictMonths((Map<String, String>)rowData.get("predictMonths"));

            if (currentErrorCount == msgs.size()) {
                predictApplyItemDtos.add(predictApplyItemDto);
            }
            line++;
        }
        return msgs;
    }

    /**
     * 添加校验错误信息
     *
     * @param line
     * @param title
     * @param message
     * @param msgs
     * @return
     */
    protected boolean addErrorMeg(int line, String title, String message,
                                  List<AdjustStockUtil> msgs) {
        // An empty message means the check passed, so the method returns true and records nothing.
        // Otherwise it builds, for example, "Excel中第3行，产品编码不正确" and returns false.
        if (StringUtils.isEmpty(message)) {
            return true;
        }

        AdjustStockUtil adjustStock = new AdjustStockUtil("Excel中第" + line + "行，"
                + title + message);
        msgs.add(adjustStock);

        return false;
    }

    /**
     * 预测配置分销主管审核
     *
     * @param id
     * @param auditOpinion
     */
    public void approve(String id, String auditOpinion) {
        // The opinion is stored as the new state without checking it. The application's items are
        // loaded too, but only the state changes.
        PredictApply predictApply = getPredictApplyById(id);
        predictApply.setState(auditOpinion);
        baseDao.update(predictApply);
    }

    /**
     * 按产品查询前6个月的平均出货量
     * @return
     */
    public Map<String, Double> getMonthAverageShipmentByProduct() {
        // Maps product id to its six-month average shipped quantity over all customers.
        Map<String, Double> result = new HashMap<String, Double>();
        //接口参数固定字段
        Map<String, Object> param = new HashMap<String, Object>();
        //接口参数__sql中待查询的字段
        int months = 6;
        // Takes the text after the last '.' of the material number as the product number. It
        // divides the six-month sum by 6 and rounds to a whole number, so a sum of 600 gives 100.
        String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, round(sum(FQTY)/"
                + months + ",0) as quantity ";
        //获取查询的月份
        List<String> preMonths = this.getPreMonths(months);

        //接口参数__where查询过滤条件
        String whereSql = " where FBIZDATE in('" + StringUtils.listToString(preMonths, "','") + "') group by FMATERIALNUMBER";

        // The where clause lists each month as a quoted yyyy-MM string, joined by "','" inside
        // in('...').
        param.put("where", whereSql);
        param.put("sql", selectSql);
        param.put("currentPage", 1);
        // Only the first page, of at most 1000 rows, is requested.
        param.put("pageSize", 1000);

        // The endpoint is the "eas_stock" base setting plus the operation name. The reply is a
        // list of maps with uppercase keys.
        List<Map<String, Object>> rtn = (List<Map<String, Object>>) RequestHelper
                .getInstance().sendRequest(ConfigFactory.get().get("eas_stock") + "queryIssueQtyAmountNoCustomer", param);

        if (Beans.isNotEmpty(rtn)) {
            for (Map<String, Object> stock : rtn) {
                Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
                if (Beans.isNotEmpty(p)) {
                    // An empty QUANTITY maps to 0, and rows whose product number is not in the
                    // cache are dropped. Rows sharing a product number are added together.
                    Double previous = result.get(p.getId());
                    double quantity = Beans.isEmpty(stock.get("QUANTITY")) ? 0 : Double.valueOf(stock.get("QUANTITY").toString());
                    result.put(p.getId(), (previous == null ? 0 : previous) + quantity);
                }
            }
        }

        return result;
    }

    /**
     * Like getMonthAverageShipmentByProduct, but grouped per customer. The result is keyed
     * productId + "_" + partnerId, the key setMonthAverage reads.
     */
    public Map<String, Double> getMonthAverageShipmentByProductAndPartner(List<PredictApplyItemDto> predictApplyItemDtos) {
        Map<String, Double> result = new HashMap<String, Double>();
        //接口参数固定字段
        Map<String, Object> param = new HashMap<String, Object>();

        Set<String> cusNums = new HashSet<String>();
        Set<String> proNums = new HashSet<String>();

        List<String> cusNumList = new ArrayList<String>();
        List<String> proNumsList = new ArrayList<String>();

        for(PredictApplyItemDto item : predictApplyItemDtos){
            // Collects customer client-app numbers and product EAS numbers for the DTOs. Sets
            // remove duplicates, and ids missing from the cache are skipped.
            Partner p = Cache.getPartner(item.getApplyerId());
            if (Beans.isNotEmpty(p)){
                cusNums.add(p.getClientAppNo());
            }
            Product prod =Cache.getProduct(item.getProductId());
            if (Beans.isNotEmpty(prod)){
                proNums.add(prod.getEasNo());
            }
        }

        if (Beans.isNotEmpty(cusNums)){
            cusNumList.addAll(cusNums);
        }
        if (Beans.isNotEmpty(proNums)){
            proNumsList.addAll(proNums);
        }

        //接口参数__sql中待查询的字段
        int months = 6;
        String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, FCUSTOMERNUMBER as cusNo, round(sum(FQTY)/"
                + months + ",0) as quantity";
        //获取查询的月份
        List<String> preMonths = this.getPreMonths(months);

        //接口参数__where查询过滤条件
        StringBuilder whereSql = new StringBuilder(" where FBIZDATE in('" + StringUtils.listToString(preMonths, "','") + "')");

        // Each in-filter is added only when its list is non-empty. With an empty DTO list, every
        // product and customer is queried for those months.
        if (Beans.isNotEmpty(proNumsList)){
            whereSql.append(" and FMATERIALNUMBER in ('" + StringUtils.listToString(proNumsList, "','") + "') ");
        }

        if (Beans.isNotEmpty(cusNumList)){
            whereSql.append(" and FCUSTOMERNUMBER in ('" + StringUtils.listToString(cusNumList, "','") + "') ");
        }

        // Rows without a customer number are excluded. The rest are grouped per material and
        // customer.
        whereSql.append(" and FCUSTOMERNUMBER is not null group by FMATERIALNUMBER,FCUSTOMERNUMBER");

        param.put("where", whereSql);
        param.put("sql", selectSql);
        param.put("currentPage", 1);
        // Only the first page, of at most 2000 rows, is requested.
        param.put("pageSize", 2000);

        List<Map<String, Object>> rtn = (List<Map<String, Object>>) EasRequestHelper
                .getInstance().sendRequest(ConfigFactory.get().get("eas_stock") + "queryIssueQtyAmount", param);

        if (Beans.isNotEmpty(rtn)) {
            for (Map<String, Object> stock : rtn) {
                Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
                if (Beans.isNotEmpty(p)) {
                    // The short code is the text after the last '.' of CUSNO, so "01.02.C100"
                    // gives "C100". Without a '.' the code is "".
                    String shortCode = stock.get("CUSNO").toString().lastIndexOf(".") > -1?
                            stock.get("CUSNO").toString().substring(stock.get("CUSNO").toString().lastIndexOf(".") + 1):"";

                    // One customer number can match several partners. Each of them receives the
                    // full quantity, added to any value already stored under the same key.
                    List<Partner> partners = Cache.getPartnerByShortExtCode(shortCode);
                    for(Partner pt : partners){
                        Double previous = result.get(p.getId() + "_" + pt.getId());
                        double quantity = Beans.isEmpty(stock.get("QUANTITY")) ? 0 : Double.valueOf(stock.get("QUANTITY").toString());
                        result.put(p.getId() + "_" + pt.getId(), (previous == null ? 0 : previous) + quantity);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获得从上个月起向前推preMonthCount个月的月份
     * @param preMonthCount 月份个数
     * @return
     */
    private static List<String> getPreMonths(int preMonthCount) {
        // Starts at the previous month and walks back, newest first. Run in June, a count of 6
        // gives May, April, March, February, January, then December of the year before.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String dateString = sdf.format(cal.getTime());
        List<String> rqList = new ArrayList<String>();
        // Prints a fixed text to standard output on every call.
        System.out.println("倒序前\n");

        for (int i = 0; i < preMonthCount; i++) {
            dateString = sdf.format(cal.getTime());
            // The yyyy-MM text is already 7 characters long, so the substring leaves it unchanged.
            rqList.add(dateString.substring(0, 7));
            cal.add(Calendar.MONTH, -1);
        }

        return rqList;
    }
}
