/*
 * Reads and writes public pool groups, their assignee rows (PublicPoolAllot) and their ledger rows
 * (PublicPoolDetail) through BaseDao, using HQL or SQL with positional parameters. A group is
 * saved before its assignees, because each assignee stores the group's rowId. An update logs the
 * stored state, copies only name and ratio, then deletes all old assignees and saves the new ones.
 * Ledger amounts are summed per set of row types, and an Excel import checks partner numbers
 * against the current partner's active child partners.
 */
package com.garlalin.crm.publicPoolGroup;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ClazzOperationLog;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PublicPoolAllot;
import com.garlalin.crm.entity.PublicPoolDetail;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("publicPoolService")
public class PublicPoolGroupService {

    @Autowired
    private BaseDao baseDao;

    public Page list(PublicPoolGroupCondition condition) {
        StringBuilder hql = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Values are added to args in the same order as the ? placeholders, with orgId always
        // first.
        hql.append(" from PublicPoolGroup where orgId = ? ");
        args.add(condition.getOrgId());
        if(Beans.isNotEmpty(condition.getName())) {
            hql.append(" and name like ? ");
            // The name is matched as a substring; the code below must match exactly.
            args.add("%" + condition.getName() + "%");
        }
        if(Beans.isNotEmpty(condition.getCode())) {
            hql.append(" and code = ? ");
            args.add(condition.getCode());
        }
        hql.append(" order by createDt desc ");
        // The list always uses Constant.DEFAULT_ROWS per page; only the page number comes from the
        // condition.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
        return page;
    }

    public List<String> readPartnersByExcel(String url,List<Partner> partners,Employee me) {
        List<Object> args = new ArrayList<>();
        args.add(me.getCurrentPartner().getId());
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        // The arguments are the parent id, now, the end time and now. This keeps child partners
        // that have already started and whose endDt, or DateUtils.getEndTime() when endDt is null,
        // has not yet passed.
        List<Partner> partnerList = baseDao.findEntity("from Partner where parentPartnerId = ? and startDt <= ? and nvl(endDt,?) >= ? ",args.toArray(),Partner.class);
        Map<String,Partner> partnerMap = new HashMap<>();
        for(Partner partner : partnerList){
            // Keyed by partner number; if two partners share a number, the later one wins.
            partnerMap.put(partner.getNo(),partner);
        }
        List<String> errorMsgs = new ArrayList<>();
        try {
            String[] headers = {
                "partnerNo"
            };
            // The sheet is read as a single column mapped to the key "partnerNo".
            List<Map> datas = Excels.readExcel(url, new FileInputStream(url), headers);
            if(Beans.isEmpty(datas)){
                errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
                return errorMsgs;
            }
            // j is incremented before it is used, so the first data row is reported as row 2, the
            // third as row 4, and so on.
            int j=1;
            Map<String, Object> partnerNo = new HashMap<>();
            for (Map data : datas) {
                j++;
                if (Beans.isEmpty(data.get("partnerNo"))) {
                    errorMsgs.add("第" + j + "行经销商编码不能为空！");
                } else if (partnerNo.containsKey(data.get("partnerNo"))) {
                    errorMsgs.add("第" + j + "行经销商编码重复存在！");
                } else {
                    // The number is recorded before the lookup, so a repeated unknown number gets
                    // "not found" the first time and "duplicate" on later rows.
                    partnerNo.put(data.get("partnerNo").toString(), j);
                    Partner p = partnerMap.get(String.valueOf(data.get("partnerNo")));
                    if(Beans.isEmpty(p)){
                        errorMsgs.add("第" + j + "行经销商编码不存在，找不到相关经销商！");
                    }else{
                        // Matches are collected even when other rows fail; the caller uses them
                        // only when no errors were returned.
                        partners.add(p);
                    }

                }
            }
            return errorMsgs;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsgs.add("对不起，读取导入文件失败，请检查文件后重新导入！");
        }
        return errorMsgs;
    }
    
    public void saveGroup(PublicPoolGroup group) {
        // The group is saved first because the loop below reads its rowId into each assignee.
        baseDao.save(group);
        for(PublicPoolAllot allot : group.getPartnerList()) {
            allot.setPublicPoolGroupId(group.getRowId());
        }
        baseDao.save(group.getPartnerList());
    }

    public void deleteGroup(String id,Employee employee) {
        PublicPoolGroup publicPoolGroup = getByRowId(id);
        // The assignees loaded by getByRowId are deleted before the group they point to.
        baseDao.deleteAll(publicPoolGroup.getPartnerList());
        baseDao.delete(publicPoolGroup);
        // The log is written after the delete from the in-memory object, so it still records the
        // deleted group and its assignees.
        saveModifyLog(publicPoolGroup,employee,"delete");
    }

    public void saveModifyLog(PublicPoolGroup publicPoolGroup,Employee employee,String type) {
        // The whole group, including any partnerList attached to it, is serialized as the log's
        // content.
        String modifyContent = JSON.toJSONString(publicPoolGroup);
        ClazzOperationLog log = new ClazzOperationLog();
        log.setSourceRowId(publicPoolGroup.getRowId());//来源表的row_id
        log.setSourceTableName("CX_PUBLIC_POOL_GROUP");//来源表名
        log.setCreateId(employee.getId());//创建人
        log.setCreateDt(new Date());//创建时间
        log.setModifyContent(modifyContent);//操作内容结构化数据
        log.setModifyType(type);//操作类型:update,add,delete
        log.setOrgId(employee.getCurrentPartner().getOrganizationid());//所属组织机构
        baseDao.save(log);
    }

    public PublicPoolGroup getByRowId(String id) {
        PublicPoolGroup group = baseDao.get(PublicPoolGroup.class, id);
        // The assignees are not mapped on the entity; they are queried by foreign key and attached
        // here for callers.
        List<PublicPoolAllot> list = baseDao.findEntity("from PublicPoolAllot where publicPoolGroupId = ? ", new Object[] {id}, PublicPoolAllot.class);
        group.setPartnerList(list);
        return group;
    }

    public boolean usingByPactMain(String id,Employee employee) {
        StringBuilder hql = new StringBuilder();
        hql.append(" from PactMain where publicPoolGroupId = ? ");
        // The group counts as in use when at least one contract has this publicPoolGroupId;
        // employee is not consulted.
        List<PactMain> list = baseDao.findEntity(hql.toString(), new Object[] {id}, PactMain.class);
        if (Beans.isNotEmpty(list)) {
            return true;
        }
        return false;
    }


    public void updateGroup(PublicPoolGroup group,Employee employee){
        PublicPoolGroup oldGroup = getByRowId(group.getRowId());
        //记录操作日志
        saveModifyLog(oldGroup,employee,"update");
        //设置公共池组可以更改的字段
        oldGroup.setName(group.getName());
        // Only name and ratio are taken from the request; code, creator, creation time and
        // organization keep their stored values.
        oldGroup.setRatio(group.getRatio());
        baseDao.update(oldGroup);
        //旧的公共池组关联经销商全部删除
        baseDao.deleteAll(oldGroup.getPartnerList());
        //为新的公共池组关联经销商赋值外键
        for(PublicPoolAllot allot : group.getPartnerList()) {
            // The new assignees come from the request and point at the stored group's rowId,
            // replacing the old set completely.
            allot.setPublicPoolGroupId(oldGroup.getRowId());
        }
        baseDao.save(group.getPartnerList());
    }

    public List<PublicPoolGroup> getPublicPools(String name, String partnerId, String orgId) {
        StringBuilder hql = new StringBuilder();
        List<String> args = new ArrayList<>();
        hql.append(" select g from PublicPoolGroup g where g.orgId = ? ");
        args.add(orgId);
        if(Beans.isNotEmpty(name)) {
            hql.append(" and (g.name like ? or g.code like ?) ");
            args.add("%" + name + "%");
            args.add("%" + name + "%");
        }
        // A group applies to a partner when any of its assignee ids equals the partner's id, area
        // code, big area code or sales channel type code.
        Partner partner = Cache.getPartnerById(partnerId);
        hql.append(" and exists(select 1 from PublicPoolAllot a where a.publicPoolGroupId = g.rowId and (a.allotId = ? or a.allotId = ? or a.allotId = ? or a.allotId = ?)) ");
        args.add(partner.getId());
        args.add(partner.getAreaCode());
        args.add(partner.getBigAreaCode());
        args.add(partner.getSaleChannelTypeCode());
        hql.append(" order by g.createDt desc ");
        List<PublicPoolGroup> groups = baseDao.findEntity(hql.toString(), args.toArray(), PublicPoolGroup.class);
        return groups;
    }

    /**
     * 返回公共池已使用的费用
     * @param poolId 公共池id
     * @param precision 返回金额精度
     * @return 费用
     */
    public Double getUsingFreeGiftMoney(String poolId, Integer precision) {
        // Sums every ledger row of the pool whatever its type, unlike getTotalAmount and
        // getUseAmount, which filter by type.
        String sql = " select" + // 公共池使用金额
                " sum( AMOUNT )" +
                " from CX_PUBLIC_POOL_DETAIL where PUBLIC_POOL_GROUP_ID = ?";
        List list = baseDao.findBySql(sql, new Object[] {poolId});
        if(list != null && list.size() != 0) {
            BigDecimal freeGiftMoney = (BigDecimal) list.get(0);
            // SUM over no rows yields null, which is returned as 0.
            if (Beans.isEmpty(freeGiftMoney)) return 0d;
            double money = freeGiftMoney.doubleValue();
            if(Beans.isEmpty(precision)) {
                return money;
            }
            // When a precision is given, the sum is rounded with MathUtils.getPrecision; otherwise
            // the raw double is returned.
            return MathUtils.getPrecision(money, precision);
        }
        return 0d;
    }

    /**
     * 增加公共池流水明细
     * @param publicPoolGroupId 公共池id
     * @param amount 流水金额
     * @param type 类型
     * @param businessNo 关联业务编码
     * @param customerId 经销商id
     */
    public void addPublicPoolDetail(String publicPoolGroupId, Double amount, String type, String businessNo, String customerId) {
        PublicPoolDetail detail = new PublicPoolDetail();
        detail.setPublicPoolGroupId(publicPoolGroupId);
        detail.setType(type);
        detail.setAmount(amount);
        detail.setDate(new Date());
        // The organization comes from StringUtils.getOrgId() rather than from a parameter, and the
        // date is always the moment of saving.
        detail.setOrgId(StringUtils.getOrgId());
        detail.setBusinessNo(businessNo);
        detail.setCustomerId(customerId);
        baseDao.save(detail);
    }

    public Page getDetailItems(PublicPoolGroupCondition condition) {
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        hql.append(" from PublicPoolDetail where publicPoolGroupId = ? and orgId = ? ");
        args.add(condition.getPublicPoolId());
        args.add(condition.getOrgId());

        hql.append(" order by date desc ");
        // The page size comes from the condition: DEFAULT_ROWS for the ledger page,
        // Integer.MAX_VALUE for the export.
        Page page = baseDao.search(hql.toString(), args.toArray(), condition.getPageSize(), condition.getPageno());
        return page;
    }

    /**
     * 获取公共池总金额
     * @param condition 公共池id条件
     * @return amount
     */
    public Double getTotalAmount(PublicPoolGroupCondition condition) {
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        hql.append(" from PublicPoolDetail where publicPoolGroupId = ? and orgId = ? ");
        args.add(condition.getPublicPoolId());
        args.add(condition.getOrgId());
        // 订单生效、订单取消、销售退货单取消
        hql.append(" and type in ('orderAdd','orderUnAdd', 'rtnOrderUnAdd') ");
        List<PublicPoolDetail> details = baseDao.findEntity(hql.toString(), args.toArray(), PublicPoolDetail.class);
        double totalAmount = 0d;
        if(Beans.isNotEmpty(details)) {
            for(PublicPoolDetail detail : details) {
                totalAmount += detail.getAmount();
            }
            return totalAmount;
        }
        // An empty result gives 0.0, the same value the loop would produce.
        return totalAmount;
    }

    /**
     * 获取公共池已用金额
     * @param condition 公共池id条件
     * @return amount
     */
    public Double getUseAmount(PublicPoolGroupCondition condition) {
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        hql.append(" from PublicPoolDetail where publicPoolGroupId = ? and orgId = ? ");
        args.add(condition.getPublicPoolId());
        args.add(condition.getOrgId());
        // 订单使用费用、订单取消
        hql.append(" and type in ('orderUse','orderUnUse') ");
        List<PublicPoolDetail> details = baseDao.findEntity(hql.toString(), args.toArray(), PublicPoolDetail.class);
        double useAmount = 0d;
        if(Beans.isNotEmpty(details)) {
            for(PublicPoolDetail detail : details) {
                useAmount += detail.getAmount();
            }
            return useAmount;
        }
        return useAmount;
    }
}
