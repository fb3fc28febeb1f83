/*
 * Turns pending OA expense applications into expense balance records and logs each run. run()
 * walks two fixed org ids. run(orgId) skips orgs not in the partner cache, times grapOaFee and
 * saves a JobLog with state 1 and the count summary, or with state 9 and the exception message.
 * grapOaFee loads every expense order in state 0 and builds an ExpBalance from each, saving it
 * through ExpService. It marks the order 1 on success or 9 with a reason on failure, and updates
 * the order either way.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpensesOrder;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.expapply.ExpService;
import com.garlalin.crm.job.JobService;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class OAFeeJob {

	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@Autowired
	JobService jobService;
	@Autowired
	ClientService clientService;
	@Autowired
	ExpService expService;
	@Autowired
	OrderNoService orderNoService;


	public void run(){

		String[] orgIds = {
				"1-22UH","1-1JK1"
		};
		for (String orgId : orgIds) {
			run(orgId);
		}
	}

	/**
	 * 定时器抓取OA的费用申请数据
	 */
	public void run(String orgId) {
		if(Cache.getPartner(orgId)==null){
			return;
		}

		JobLog log = new JobLog(null, DateUtils.now(), null, "grapoafee");

		long start = System.currentTimeMillis();  //开始时间

		try{
			String rtn = grapOaFee(orgId);

			log.setState(1);
			log.setRemark(rtn);
		}catch(Exception e){
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();  //结束时间

		log.setUseTime(end - start);

		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);


	}

	/*
	 * 抓取状态为未处理的费用申请数据,逐条生成费用记录,
	 * 并把费用申请的状态更新为已抓取或抓取异常
	 */
	private String grapOaFee(String orgId) {

		//状态为0的费用申请记录集
		List<ExpensesOrder> list = baseDao.findEntity(" from ExpensesOrder o where o.state = '0' ",	ExpensesOrder.class);

		// The query has no orgId condition, so each pending order is taken by whichever org's run
		// reaches it first, and that org becomes the balance's supplier.
		ApplicationContext ac= ApplicationContextUtils.getContext();

		int successCount = 0;
		int fauleCount = 0;
		for (ExpensesOrder b : list) {

			//费用申请新增到费用表

			ExpBalance eb = new ExpBalance();
			// The balance reuses the expense order's id.
			eb.setId(b.getId());
			eb.setApplyerId(b.getTargetId());
			eb.setSupplierId(orgId);

			eb.setOperatorName(b.getApplyerName());						//申请人名称
			eb.setOperateDt(b.getApplyDt());							//申请日期
			eb.setBudgetTargetType(b.getTargetType());				//预算导向类型
			eb.setBudgetTargetId(b.getTargetId());					//预算导向ID
			eb.setExpensesItemCode(b.getExpensesItemCode());			//费用科目
			// This call and the setters above it run outside the per-order try, so an exception
			// here ends the whole batch and reaches run() as state 9 instead of marking just this
			// order.
			eb.setNo(orderNoService.maxNo("TCBJ", "FYHX"));				//设置费用单号
			eb.setApp("OA");											//表示导入类型是OA导入
			eb.setSource(b.getSourceSystem()); 							//来源系统
			eb.setBusinessId(b.getSourceId());       					//来源单据id
			eb.setState("1");

			try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			// The budget year is the four-digit year of the apply date; a null apply date fails
			// here and is caught below as an ordinary failure.
			eb.setYear(Long.valueOf(sdf.format(b.getApplyDt())));  //申请时间，可以通过申请时间的年份来标识amount费用所属的预算年

			eb.setAmount(b.getAmount());  //费用额度

				expService.saveBalance(orgId, eb);
				
				b.setState("1"); //正常抓取
				successCount ++;
				
			} catch (AppException e) {
				e.printStackTrace();
				b.setState("9"); //抓取异常
				
				
				String msg = null;
				String code = e.getCode();
				Object[] args = e.getArgs();
				// An AppException's remark is its code resolved with its args through the
				// application context's message source; a blank code leaves the remark null.
				if (StringUtils.isNotEmpty(code)) {
					msg = ac.getMessage(code, args, null);
				}
				b.setStateRemark(msg);
		
				fauleCount ++;
			}catch(Throwable ex){
				
				b.setState("9"); //抓取异常
				b.setStateRemark(ex.getMessage());
				
				fauleCount ++;
			}
			// The order is updated in both outcomes, so it leaves state 0 and this query does not
			// pick it up again.
			baseDao.update(b);

		}
		return new StringBuilder(""). 
				append("抓取折让申请成功数:").append(successCount).
				append(",失败个数:").append(fauleCount).
				toString();
	}
}
