/*
 * Queries and writes predict addition applies and their items through BaseDao HQL for the
 * controller. Most queries restrict rows to the employee's current partner organisation. Region
 * scope comes from PersonnelService.getFRegionsByUserId, whose string is pasted as-is into an "in
 * (...)" clause. Item grids are built from a config by crossing its customer regions with its
 * products. Grid rows are matched to stored items by a "regionId|productId" key. A save writes the
 * apply header before its items so each item can be stamped with the header's id, and approval
 * runs that save and then replaces the state.
 */
package com.garlalin.crm.predictAddition;

import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PredictAdditionApply;
import com.garlalin.crm.entity.PredictAdditionApplyItem;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigCustomerRegion;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.entity.ProductionPlan;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.predictConfig.PredictConfigCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("predictAdditionService")
public class PredictAdditionService {

    @Autowired
    BaseDao baseDao;

    @Autowired
    PredictApplyService predictApplyService;

    @Autowired
    PersonnelService personnelService;

    @Autowired
    OrderNoService orderNoService;

    public Page findPredictAdditionApply(PredictAdditionApplyCondition con,Employee me,int pageno){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The join gives each result row as an Object[] of [apply, config], which is why the loop
        // below casts obj[0] and obj[1].
        hql.append(" from PredictAdditionApply paa, PredictConfig pc where paa.configId = pc.id and  paa.orgId = ? ");
        // The employee must have a current partner, or this call fails before any query runs.
        args.add(me.getCurrentPartner().getOrganizationid());
        if(Beans.isNotEmpty(con.getApplyNo())){
            hql.append(" and paa.applyNo like ? ");
            // The apply number is matched as a substring. For example, a filter of "12" matches
            // any number that contains "12" anywhere.
            args.add("%" + con.getApplyNo() + "%");
        }
        if(Beans.isNotEmpty(con.getState())){
            hql.append(" and paa.state = ? ");
            args.add(con.getState());
        }
        // Only applies are kept whose config has at least one customer region among the employee's
        // regions. The region string must already be valid inside an HQL "in (...)" list.
        hql.append(" and exists(select 1 from PredictConfigCustomerRegion pccr where pccr.configId = pc.id ");
        String sb= personnelService.getFRegionsByUserId(me.getId());
        hql.append(" and pccr.businessId in(").append(sb).append("))");
        hql.append(" order by paa.createDt desc ");
        Page page = baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);

        List<PredictAdditionApply> predictAdditionApplies = new ArrayList<PredictAdditionApply>();
        // The page's rows are replaced by the applies, each with its config attached, so the list
        // page reads config fields through the apply.
        for(Object object : page.getList()){
            Object[] obj = (Object[]) object;
            PredictAdditionApply apply = (PredictAdditionApply) obj[0];
            PredictConfig predictConfig = (PredictConfig) obj[1];
            apply.setPredictConfig(predictConfig);
            predictAdditionApplies.add(apply);
        }
        page.setList(predictAdditionApplies);
        return page;
    }


    public List<PredictConfig> getAdditionPredictConfig(PredictConfigCondition con,Employee me){
        // These four fields are forced on every call: start and end dates become now, the type
        // becomes "B" and the state becomes "2". Caller values for them are discarded.
        con.setStartDate(new Date());
        con.setEndDate(new Date());
        con.setPredictType("B");
        con.setState("2");
        List<PredictConfig> list = predictApplyService.findPredictConfig(con,me,List.class);
        List<PredictConfig> newlist = new ArrayList<PredictConfig>();
        for(PredictConfig pc : list){
        	 // skip configs that already have a production plan
        	 String s = " from ProductionPlan p where instr(p.configId, ?) > 0 and p.orgId = ? ";
             List<Object> args = new ArrayList<Object>();
             args.add(pc.getId());
             args.add(me.getCurrentPartner().getOrganizationid());

             List<ProductionPlan> plans = baseDao.findEntity(s, args.toArray(), ProductionPlan.class);
             // A config is returned only when no plan in this organisation matched it. One query
             // runs per candidate config.
             if(Beans.isEmpty(plans) || plans.size() == 0){
             	newlist.add(pc);
             }
        }
        return newlist;
    }
    public PredictAdditionApply getPredictAdditionApplyById(String id) {
        PredictAdditionApply predictAdditionApply = baseDao.get(PredictAdditionApply.class, id);
        return predictAdditionApply;
    }

    public PredictAdditionApply getPredictAdditionApplyByConfigId(String configId){
        // If several applies share a config, only the first one the query yields is returned.
        return baseDao.findFirstEntity(" from PredictAdditionApply where configId = ? ",new Object[]{configId},PredictAdditionApply.class);
    }

    public List<PredictAdditionApplyItem> queryPredictAdditionApplyItems(PredictAdditionApplyItemCondition con){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // "1=1" lets every filter start with "and". With no filter set, the query has no condition
        // at all and returns every item.
        hql.append("from PredictAdditionApplyItem paai where 1=1 ");
        if(StringUtils.isNotEmpty(con.getConfigId())){
            hql.append(" and paai.configId = ? ");
            args.add(con.getConfigId());
        }
        if(StringUtils.isNotEmpty(con.getApplyId())){
            hql.append(" and paai.applyId = ? ");
            args.add(con.getApplyId());
        }
        if(StringUtils.isNotEmpty(con.getRegionId())){
            hql.append(" and paai.regionId = ? ");
            args.add(con.getRegionId());
        }
        // The region restriction applies only when an employee is set. The two-argument overload
        // passes null, so it skips the restriction.
        if(Beans.isNotEmpty(con.getEmployee())){
            hql.append(" and paai.regionId in ( ");
            String sb=personnelService.getFRegionsByUserId(con.getEmployee().getId());
            hql.append(sb);
            hql.append(" ) ");
        }

        return baseDao.findEntity(hql.toString(),args.toArray(),PredictAdditionApplyItem.class);
    }
    
    /**
     * The grid is built from the config for this employee and then takes quantities from the
     * apply's stored items. For example, a stored item holding 3.0 for region R and product P
     * gives the R|P grid row 3.0. Stored items outside the grid are dropped.
     */
    public List<PredictAdditionApplyItem> approvePredictAdditionApplyItems(String applyId,String configId,Employee me){
        List<PredictAdditionApplyItem> predictAdditionApplyItems = predictConfigToPredictAdditionApplyItem(configId, me);
        List<PredictAdditionApplyItem> items = getPredictAdditionApplyItemsByApplyId(applyId);
        applyItemSubAdditionQuantity(predictAdditionApplyItems,items);
        return predictAdditionApplyItems;
    }
    
    public List<PredictAdditionApplyItem> getPredictAdditionApplyItemsByApplyId(String applyId){
        PredictAdditionApplyItemCondition condition = new PredictAdditionApplyItemCondition();
        condition.setApplyId(applyId);
        return queryPredictAdditionApplyItems(condition);
    }
    
    public List<PredictAdditionApplyItem> getPredictAdditionApplyItemsByApplyerIdAndConfigId(Employee me,String applyId,String configId){
        PredictAdditionApplyItemCondition condition = new PredictAdditionApplyItemCondition();
        condition.setApplyId(applyId);
        condition.setConfigId(configId);
        condition.setEmployee(me);
        return queryPredictAdditionApplyItems(condition);
    }
    
    public List<PredictAdditionApplyItem> getPredictAdditionApplyItemsByApplyerIdAndConfigId(String applyId,String configId){
        return getPredictAdditionApplyItemsByApplyerIdAndConfigId(null,applyId,configId);
    }
    
    public List<PredictAdditionApplyItem> getPredictAdditionApplyItemsByConfigId(String configId){
        PredictAdditionApplyItemCondition condition = new PredictAdditionApplyItemCondition();
        condition.setConfigId(configId);
        return queryPredictAdditionApplyItems(condition);
    }
    
    public List<PredictConfigCustomerRegion> findPredictConfigCustomerRegion(PredictConfigCustomerRegionCondition con,Employee me){
        StringBuffer hql = new StringBuffer();
        ArrayList<Object> args = new ArrayList<Object>();
        hql.append(" from PredictConfigCustomerRegion where orgId = ? ");
        args.add(me.getCurrentPartner().getOrganizationid());
        if(org.apache.commons.lang.StringUtils.isNotEmpty(con.getConfigId())){
            hql.append(" and configId = ? ");
            args.add(con.getConfigId());
        }
        // The organisation filter always applies. The employee's region restriction is added only
        // for predict type "B", which getAdditionPredictConfigCustomerRegionByConfigId always
        // sets.
        if("B".equals(con.getPredictType())){
            String sb=personnelService.getFRegionsByUserId(me.getId());
            hql.append(" and businessId in (");
            hql.append(sb);
            hql.append(" ) ");
        }

        return baseDao.findEntity(hql.toString(),args.toArray(),PredictConfigCustomerRegion.class);
    }
    
    public List<PredictConfigCustomerRegion> getAdditionPredictConfigCustomerRegionByConfigId(String configId,Employee me){
        PredictConfigCustomerRegionCondition con = new PredictConfigCustomerRegionCondition();
        con.setConfigId(configId);
        con.setPredictType("B");
        return findPredictConfigCustomerRegion(con,me);
    }

    //根据预测模板获取加单预测配置
    public List<PredictAdditionApplyItem> predictConfigToPredictAdditionApplyItem (String configId,Employee me){
        // This is a cross join of one config's regions with the same config's products, so
        // configId is bound twice. For example, 3 regions in scope and 4 products yield 12 items,
        // each holding only productId, regionId and configId, with no quantity.
        StringBuffer hql = new StringBuffer();
        ArrayList<Object> args = new ArrayList<Object>();
        List<PredictAdditionApplyItem> predictAdditionApplyItems  = new ArrayList<>();
        hql.append(" from PredictConfigCustomerRegion pccr, PredictConfigProduct pcp where pccr.configId = ? and pcp.configId = ? and pccr.orgId = ? ");
        args.add(configId);
        args.add(configId);
        args.add(me.getCurrentPartner().getOrganizationid());
        String sb=personnelService.getFRegionsByUserId(me.getId());
        hql.append(" and pccr.businessId in (");
        hql.append(sb);
        hql.append(" ) ");
        List<Object[]> items = baseDao.findEntity(hql.toString(),args.toArray(),Object[].class);
        for(Object[] obj : items){
            PredictConfigCustomerRegion pccr = (PredictConfigCustomerRegion) obj[0];
            PredictConfigProduct pcp = (PredictConfigProduct) obj[1];
            PredictAdditionApplyItem predictAdditionApplyItem = new PredictAdditionApplyItem();
            predictAdditionApplyItem.setProductId(pcp.getProductId());
            predictAdditionApplyItem.setRegionId(pccr.getBusinessId());
            predictAdditionApplyItem.setConfigId(configId);

            predictAdditionApplyItems.add(predictAdditionApplyItem);
        }
        return predictAdditionApplyItems;
    }
    public List<PredictAdditionApplyItem> getPredictAdditionItemByPredictConfig(String configId,Employee me){
        List<PredictAdditionApplyItem> predictAdditionApplyItems = predictConfigToPredictAdditionApplyItem(configId,me);
        return predictAdditionApplyItems;
    }

    public void applyItemSubAdditionQuantity(List<PredictAdditionApplyItem> predictAdditionApplyItems,List<PredictAdditionApplyItem> items){
        // If two grid rows share a region|product key, the later one replaces the earlier in the
        // map, and stored items for that key all add into the row that remains.
        Map<String,PredictAdditionApplyItem> itemMap = new HashMap<String, PredictAdditionApplyItem>();
        for(PredictAdditionApplyItem item : predictAdditionApplyItems){
            itemMap.put(item.getRegionId() + "|" + item.getProductId(),item);
        }
        for(PredictAdditionApplyItem applyItem : items){
            PredictAdditionApplyItem predictApplyItemDto = itemMap.get(applyItem.getRegionId() + "|" + applyItem.getProductId());
            // Stored items with no matching grid row are ignored. The first list is changed in
            // place and nothing is returned.
            if(predictApplyItemDto == null)
                continue;
    		Double additionQuantity=predictApplyItemDto.getAdditionQuantity();
    		// When both quantities are null, the row keeps null. Otherwise a null counts as 0. For
    		// example, 5.0 and 2.5 give 7.5, and null and 3.0 give 3.0.
    		if(predictApplyItemDto.getAdditionQuantity()!= null ||applyItem.getAdditionQuantity()!=null){
           	 additionQuantity=predictApplyItemDto.getAdditionQuantity()==null?0.0:predictApplyItemDto.getAdditionQuantity();
           	 additionQuantity= additionQuantity+(applyItem.getAdditionQuantity()==null?0.0:applyItem.getAdditionQuantity());
          }
            predictApplyItemDto.setAdditionQuantity(additionQuantity);
        }
    }
    
    /**
     * This save is keyed by config, not by apply. It deletes any of the config's existing items
     * that share a region|product key with a posted item, keeps the rest, and finds or creates the
     * header by configId. The posted item list must not be null.
     */
    public void saveOrUpdatePredictAdditionApply(String predictConfigId,PredictAdditionApply predictAdditionApplys,Employee me){
        List<PredictAdditionApplyItem> applyItems = getPredictAdditionApplyItemsByConfigId(predictConfigId);
        Map<String,PredictAdditionApplyItem> itemMap = new HashMap<String, PredictAdditionApplyItem>();
        for(PredictAdditionApplyItem item : applyItems){
            itemMap.put(item.getRegionId() + "|" + item.getProductId(),item);
        }
        List<PredictAdditionApplyItem> dellPredictAdditionApplyItem = new ArrayList<PredictAdditionApplyItem>();

        for(PredictAdditionApplyItem item : predictAdditionApplys.getPredictAdditionApplyItems()){
            PredictAdditionApplyItem applyItem = itemMap.get(item.getRegionId() + "|" + item.getProductId());
            if(applyItem != null ){
                dellPredictAdditionApplyItem.add(applyItem);
            }
        }
        PredictAdditionApply apply = getPredictAdditionApplyByConfigId(predictConfigId);
        if(Beans.isEmpty(apply)){
            apply = new PredictAdditionApply();
            apply.fillInitData(me);
            // New numbers come from orderNoService.maxNo with the partner number and the "PAA"
            // prefix.
            apply.setApplyNo(orderNoService.maxNo(me.getCurrentPartner().getNo(),"PAA"));
            apply.setOrgId(me.getCurrentPartner().getOrganizationid());
            apply.setState(Constant.PredictAdditionApplyState.waitApprove.value);
            apply.setConfigId(predictConfigId);
            apply.setRegion(predictAdditionApplys.getRegion());
            apply.setProductType(predictAdditionApplys.getProductType());
            apply.setDealTime(predictAdditionApplys.getDealTime());
            apply.setApplyReason(predictAdditionApplys.getApplyReason());
            apply.setFlowId(predictAdditionApplys.getFlowId());
            baseDao.save(apply);
        }else{
            apply.updateLastData(me);
            // Re-saving an existing apply always sets its state to the literal "1", whatever state
            // it had.
            apply.setState("1");
            apply.setRegion(predictAdditionApplys.getRegion());
            apply.setProductType(predictAdditionApplys.getProductType());
            apply.setDealTime(predictAdditionApplys.getDealTime());
            apply.setApplyReason(predictAdditionApplys.getApplyReason());
            if(Beans.isNotEmpty(predictAdditionApplys.getFlowId())){
                apply.setFlowId(predictAdditionApplys.getFlowId());
            }
            baseDao.update(apply);
        }
        // delete
        for(PredictAdditionApplyItem item : dellPredictAdditionApplyItem){
            baseDao.executeHQL("delete PredictAdditionApplyItem where id = ? ",new Object[]{item.getId()});
        }
        for(PredictAdditionApplyItem item : predictAdditionApplys.getPredictAdditionApplyItems()){
            item.fillInitData(me);
            item.setOrgId(me.getCurrentPartner().getOrganizationid());
            item.setApplyId(apply.getId());
            item.setConfigId(predictConfigId);
        }
        // All posted items are saved in one call after they have been stamped.
        baseDao.save(predictAdditionApplys.getPredictAdditionApplyItems());
    }

    public void saveOrUpdatePredictAdditionApply_NEW(PredictAdditionApply predictAdditionApply,Employee me){
        PredictAdditionApply apply = predictAdditionApply;
        // With no id, the posted object itself is stored as the new apply, keeping whatever
        // configId, region and other fields it carries. With an id, the stored apply is loaded and
        // only region, productType, dealTime, applyReason and a non-empty flowId are copied onto
        // it.
        if(Beans.isEmpty(apply.getId())){
            apply.fillInitData(me);
            apply.setApplyNo(orderNoService.maxNo(me.getCurrentPartner().getNo(),"PAA"));
            apply.setOrgId(me.getCurrentPartner().getOrganizationid());
            apply.setState(Constant.PredictAdditionApplyState.waitApprove.value);
            baseDao.save(apply);
        }else{
            // The stored apply must exist. Its configId is kept, and that is the value the items
            // receive.
            apply = getPredictAdditionApplyById(predictAdditionApply.getId());
            apply.updateLastData(me);
            apply.setState("1");
            apply.setRegion(predictAdditionApply.getRegion());
            apply.setProductType(predictAdditionApply.getProductType());
            apply.setDealTime(predictAdditionApply.getDealTime());
            apply.setApplyReason(predictAdditionApply.getApplyReason());
            if(Beans.isNotEmpty(predictAdditionApply.getFlowId())){
                apply.setFlowId(predictAdditionApply.getFlowId());
            }
            baseDao.update(apply);
        }
        // All of the apply's stored items are deleted and the posted list is saved in their place,
        // so an edit fully replaces the items. An empty posted list leaves the apply with no
        // items.
        baseDao.executeHQL("delete PredictAdditionApplyItem where applyId = ? ",new Object[]{apply.getId()});
        for(PredictAdditionApplyItem item : predictAdditionApply.getPredictAdditionApplyItems()){
            item.fillInitData(me);
            item.setOrgId(me.getCurrentPartner().getOrganizationid());
            item.setApplyId(apply.getId());
            item.setConfigId(apply.getConfigId());
        }
        baseDao.save(predictAdditionApply.getPredictAdditionApplyItems());
    }
    
    public void approvePredictAdditionApply(PredictAdditionApplyCondition predictAdditionApply,Employee me){
        saveOrUpdatePredictAdditionApply_NEW(predictAdditionApply,me);
        // The apply is reloaded by the posted id after the save, which had set its state to "1".
        // That state is then replaced by the audit opinion, so the opinion is the final state.
        PredictAdditionApply predictApply = getPredictAdditionApplyById(predictAdditionApply.getId());

        predictApply.setState(predictAdditionApply.getAuditOpinion());
        baseDao.update(predictApply);
    }

    public void updatePredictAdditionApply(String id, Employee em) {
        PredictAdditionApply pa=getPredictAdditionApplyById(id);
        // Only the state changes here. Items are left as they are, and the apply must exist.
        pa.setState(Constant.PredictAdditionApplyState.cancel.value);
        baseDao.update(pa);
   }
}
