/*
 * Copies every expense order in state '0' into a balance record for one organisation and logs the
 * run. run() takes the organisation from the auto_orgId setting. run(orgId) checks it against the
 * partner cache and times grapOaFee. It then saves a JobLog with state 1 and the count summary, or
 * with state 9 and the exception message when grapOaFee itself throws. Each order is marked '1'
 * after its balance is saved, or '9' with a reason when saving fails, so one bad order does not
 * stop the rest.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpensesOrder;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.expapply.ExpService;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.util.ServletContextUtils;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * *@desc OA费用同步到CSP
 *
 */
@Component
public class OAFeeJob{

	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@Autowired
	JobService jobService;
	@Autowired
	ClientService clientService;
	@Autowired
	ExpService  expService;
	@Autowired
	OrderNoService  orderNoService;
	
	
    public void run() {
    	run(ConfigFactory.get().get("auto_orgId"));
    }
    
	public void run(String orgId) {
    	
    	// An unknown organisation returns before any JobLog is created, so such calls leave no
    	// entry in the job log.
    	if(Cache.getPartner(orgId)==null)
    		return ;//传入机构不存在
        final JobLog log = new JobLog(null, DateUtils.now(), null, "grapoafee");
        final long start = System.currentTimeMillis();
        try{
        	String rtn = grapOaFee(orgId);
	        log.setState(1);
	        log.setRemark(rtn);
        }catch(Exception e){
            e.printStackTrace();
            log.setState(9);
            log.setRemark(e.getMessage());
        }
        final long end = System.currentTimeMillis();
        log.setUseTime(end - start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
    }
    

    
 	/**
	 * @desc 抓取OA费用系统所有费用
	 */
	private String grapOaFee(String orgId){
		List<ExpensesOrder> list = baseDao.findEntity(" from ExpensesOrder o where o.state = '0' ", ExpensesOrder.class);
		ApplicationContext ac = ServletContextUtils.getContext();
		int successCount = 0;
		int fauleCount = 0;
		for (ExpensesOrder b : list) {
			 ExpBalance eb = new ExpBalance();
			 eb.setId(b.getId());
			 eb.setApplyerId(b.getTargetId());//此处按预算对象ID
			 eb.setSupplierId(orgId);
			 eb.setOperatorName(b.getApplyerName());
			 eb.setOperateDt(b.getApplyDt());
			 eb.setBudgetTargetType(b.getTargetType());
			 eb.setBudgetTargetId(b.getTargetId());
			 eb.setExpensesItemCode(b.getExpensesItemCode());
			 // The number is drawn before the try block, so an exception from maxNo is not counted
			 // as a failure for this order; it ends the loop and reaches run(), which logs state
			 // 9.
			 eb.setNo(orderNoService.maxNo("TCBJ", "FYHX"));
			 eb.setApp("OA");
			 eb.setSource(b.getSourceSystem());
			 eb.setBusinessId(b.getSourceId());
			 eb.setState("1");
			 try {
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			 // The year is the four-digit year of the apply date, e.g. an order applied on any day
			 // of 2023 gets 2023; a missing date throws here and the order is counted as failed.
			 eb.setYear(Long.valueOf(sdf.format(b.getApplyDt())));
			 eb.setAmount(b.getAmount());
				 expService.saveBalance(orgId, eb);
				 b.setState("1");
				 successCount++;
			 }catch(AppException e){
				 e.printStackTrace();
				 b.setState("9");
				 String msg = null;
				 String code = e.getCode();
			// code返回i18n的key
				 Object[] args = e.getArgs();
			//使用code从I18N中取
				 if (StringUtils.isNotEmpty(code)) {
					// The message is resolved with a null locale; when the code is empty msg stays
					// null, so the remark is set to null rather than to a default text.
					msg = ac.getMessage(code, args, null);
				}
				 b.setStateRemark(msg);
				 fauleCount++;
			 }catch(Throwable ex){
				 b.setState("9");
				 b.setStateRemark(ex.getMessage());
				 fauleCount++;
			 }
			 
		 }
		return new StringBuilder("抓取折让申请成功数:").append(successCount).append(",失败个数:").append(fauleCount).toString();
	}
    
    
    
}
