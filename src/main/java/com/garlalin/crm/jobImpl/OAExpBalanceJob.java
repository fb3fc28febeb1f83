/*
 * Turns OA write-off rows for the configured organisation into expense applications and, for rows
 * in state "1", into write-off balances linked to those applications. run() times
 * synchronousOAExpBalanceToCsp, which loads candidate rows with findOAExpBalance and passes them
 * to saveToExpBalance. Both kinds of document are built by oaExpbalancetoexpbalance, using a map
 * from OA department id to region or channel id that is built once per run. Rows already
 * referenced by a balance's businessId are skipped, while rows without a balance are reloaded on
 * each run and their application is deleted and saved again. A JobLog is saved in every case.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.OaDepartment;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.oaDepartment.OaDepartmentService;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.OAExpBalance;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * *@desc OA核销单信息同步 产出数据：申请单(ExpApply)、核销单(ExpBalance)
 * 逻辑：将OAExpBalance中的数据保存为CSP的费用申请单和费用核销单。
 *
 */
@Component("OAExpBalanceJob")
public class OAExpBalanceJob{
    
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	OrderNoService orderNoService;
	
	@Autowired
	OaDepartmentService oaDepartmentService;
	
    public void run() {
        final JobLog log = new JobLog(null, DateUtils.now(), null, "updateExpSummaryReport");
        final long startDate = System.currentTimeMillis();
        try{
        	Integer count = synchronousOAExpBalanceToCsp();
            log.setState(1);
            log.setRemark(new StringBuilder("同步OA核销单,成功").append(count).append("条.").toString());
        }catch(Exception e){
            e.printStackTrace();
            log.setState(9);
            log.setRemark(new StringBuilder("同步OA核销单失败,原因为:").append(e.getMessage()).toString());
        }finally{
            final long endDate = System.currentTimeMillis();
            log.setUseTime(endDate - startDate);
            log.setRunType(2);
            try {
                // Run type stays 2 only when request attributes are bound to the current thread;
                // without them, or if the lookup throws, it is 1.
                Object requestAttr = RequestContextHolder.getRequestAttributes();
                if (requestAttr == null) {
                    log.setRunType(1);
                }
            } catch (Exception e) {
                log.setRunType(1);
            }
            // 这里的orgId取定时任务的配置文件中的值
            log.setOrgId(ConfigFactory.get().get("auto_orgId"));
            baseDao.save(log);
        }
    }
    
    /**
     * 功能描述:同步OA核销单到CSP
     * @return
     */
    private Integer synchronousOAExpBalanceToCsp(){
    	List<OAExpBalance> oaExpBalances = findOAExpBalance();
    	return saveToExpBalance(oaExpBalances);
    }
    
    /**
     * 功能描述:查询OAExpBalance数据
     * @return
     */
    private List<OAExpBalance> findOAExpBalance(){
    	StringBuffer hql=new StringBuffer();
    	List<Object> args=new ArrayList<Object>();
    	hql.append(" from OAExpBalance where 1=1 ");
    	hql.append(" and orgId = ? ");
    	args.add(ConfigFactory.get().get("auto_orgId"));
    	hql.append(" and departmentId is not null and bugetId is not null");
    	// Excluding ids already used as a balance's businessId keeps a row from producing a second
    	// balance once its write-off is stored.
    	hql.append(" and id not in ( select businessId from ExpBalance where businessId is not null )");
    	return baseDao.findEntity(hql.toString(), args.toArray(),OAExpBalance.class);
    
    }
    
    /**
     * 功能描述:删除ExpApply
     * @param businessId
     */
    private void deleteExpApplyByOABusinessId(String businessId){
    	// Deleting by businessId and source "OA" removes the application saved for the same row by
    	// an earlier run, so re-running leaves one application per row.
    	baseDao.executeHQL("delete ExpApply where businessId = ? and source = ? ", new Object[]{businessId,"OA"});
    }
    
    /**
     * 功能描述:数据保存
     * @param oaExpBalances
     * @return
     */
    private Integer saveToExpBalance(List<OAExpBalance> oaExpBalances){
    	Integer count = 0;//处理记录数
    	String orgId = ConfigFactory.get().get("auto_orgId");
    	Map<String,String> oa_csp = getOaMappingCspDepartmentId();
    	for(OAExpBalance oaExpBalance:oaExpBalances){
    		ExpApply expApply = oaExpbalancetoexpbalance(oaExpBalance,oa_csp,orgId,ExpApply.class);
    		// A null application means the row's department maps to no region or channel; nothing
    		// is saved for it, but it still adds to count.
    		if(Beans.isNotEmpty(expApply)){
    			deleteExpApplyByOABusinessId(oaExpBalance.getId());//删除原来的数据
    			baseDao.save(expApply);
    		}
    		if("1".equals(oaExpBalance.getState())){
        		ExpBalance expBalance = oaExpbalancetoexpbalance(oaExpBalance,oa_csp,orgId,ExpBalance.class);
            	if(Beans.isNotEmpty(expBalance)){
            		// The balance is built from the same row and map as the application, so a
            		// resolved department here is expected to have produced the non-null expApply
            		// that this line dereferences.
            		expBalance.setApplyId(expApply.getId());//建立与申请单关系
            		// The application is first saved as submitted and is then updated to the
            		// balance state after its balance is saved.
            		expApply.setState(Constant.ExpBaseStatus.balance.key);//申请单状态重置为已核销
            		baseDao.save(expBalance);
            		baseDao.update(expApply);
            	}
        	}
    		// count grows for every row read, including rows skipped for lack of a mapped
    		// department.
    		count++;
    	}
    	return count;
    }
    
    /**
     * 功能描述:将OA核销单转换为费用单据
     * @param oaExpBalance
     * @param oa_csp
     * @param orgId
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
	private <T extends ExpBase> T oaExpbalancetoexpbalance(OAExpBalance oaExpBalance,Map<String,String> oa_csp,String orgId,Class<T> clazz){
    	String oaDepartmentId = oaExpBalance.getDepartmentId();
    	//部门若没找到对应的CSP ID，则从关联的OA部门中依次查找，直到找到该值为止。找不到则跳过该组数据
        if(Beans.isEmpty(oa_csp.get(oaDepartmentId))){
        	// For example, if department D1 is unmapped but its related list is D2, D3 and only D3
        	// maps to channel C1, oaDepartmentId becomes D3 and the target becomes C1.
        	List<OaDepartment> oaDepartments = oaDepartmentService.queryPartnerOaDepartment(oaDepartmentId);
        	for(OaDepartment oaDepartment:oaDepartments){
        		String cspId = oa_csp.get(oaDepartment.getId());
        		if(StringUtils.isNotEmpty(cspId)){
        			// The related OA department id becomes the key, so the lookup below finds
        			// its mapped CSP id.
        			oaDepartmentId = oaDepartment.getId();
        			break;
        		}
        	}
        }
        if(Beans.isEmpty(oa_csp.get(oaDepartmentId))){
        	return null;
        }
    	ExpBase exp = null;
    	try {
			// newInstance needs an accessible no-argument constructor; any reflection failure is
			// rethrown unchecked, which aborts the whole run and reaches run()'s catch.
			exp = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    	
    	exp.setBudgetTargetId(oa_csp.get(oaDepartmentId));
    	String budgetTargetType = getBudgetTargetTypeByBudgetTargetId(exp.getBudgetTargetId());
    	exp.setBudgetTargetType(budgetTargetType);
    	exp.setOperatorId(null);
    	Date  date  = new Date();
    	if(Beans.isNotEmpty(oaExpBalance.getDate())){
    		date =oaExpBalance.getDate();
    	}
    	exp.setOperateDt(date);
    	exp.setYear(Long.parseLong(DateUtils.formartDate(date,"yyyy")));
    	exp.setState(Constant.ExpBaseStatus.submit.key);
    	exp.setBusinessId(oaExpBalance.getId());
    	exp.setSource("OA");
    	if(clazz == ExpApply.class){
    		exp.setApp("OA申请单");
    	}else{
    		exp.setApp("OA核销单");
    	}
    	exp.setSupplierId(orgId);
    	exp.setApplyerId(orgId);
    	exp.setExpensesItemCode(oaExpBalance.getBugetId());
    	DictionaryItem dictionaryItem = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", oaExpBalance.getBugetId());
    	if(Beans.isNotEmpty(dictionaryItem)){
    		exp.setExpensesTypeCode(dictionaryItem.getParName());
    	}
    	exp.setAmount(Beans.isNotEmpty(oaExpBalance.getAmount())?oaExpBalance.getAmount().doubleValue():0);
    	// Each document gets its own maxNo call, so an application and its balance are numbered by
    	// separate calls.
    	exp.setNo(orderNoService.maxNo(ConfigFactory.get().get("act_organization"),"FYHX"));
    	List<ParameterItem> expensesBrands = Cache.getParameterList("EXPENSES_BRAND");
    	if(Beans.isNotEmpty(expensesBrands)){//若品牌参数存在，取第一项为默认值
    		exp.setBrand(expensesBrands.get(0).getDescription());
    	}
    	return (T) exp;
    }
    
    /**
     * 功能描述:获取OA部门和CSP部门关系
     * @return
     */
    private Map<String,String> getOaMappingCspDepartmentId(){
    	Map<String,String> oa_csp = new HashMap<String,String>();
    	Map<String, Region> regions = Cache.getRegion();
    	Map<String, ChannelType> channelTypes = Cache.getChannelType();
    	// Regions are added before channels, so when a region and a channel name the same OA
    	// department, the channel id wins; e.g. both naming D1 leaves D1 mapped to the channel.
    	for(Region region:regions.values()){
    		if(Beans.isNotEmpty(region.getDepartment())){
    			oa_csp.put(region.getDepartment(),region.getId());
    		}
    	}
    	for(ChannelType channel:channelTypes.values()){
    		if(Beans.isNotEmpty(channel.getDepartment())){
    			oa_csp.put(channel.getDepartment(),channel.getId());
    		}
    	}
    	return oa_csp;
    }
    
    /**
     * 功能描述:根据区域获取预算对象类别 大区bigarea 地区area  渠道channel
     * @param id
     * @return
     */
    private String getBudgetTargetTypeByBudgetTargetId(String id){
    	// Channels are checked first, so an id found both as a channel and as a region is typed
    	// "channel"; an id found in neither yields null.
    	ChannelType channel = Cache.getChannel(id);
		if(Beans.isNotEmpty(channel)){//为渠道
	    	return "channel";
		}
    	Region region = Cache.getRegionById(id);
    	if(Beans.isNotEmpty(region)){
    		// A region whose parentId equals its channelCode is treated as top level ("bigarea");
    		// any other region is "area".
    		if(region.getParentId().equals(region.getChannelCode())){//为大区
    			return "bigarea";
    		}else{//为地区
    			return "area";
    		}
    	}
		return null;
    }
}
