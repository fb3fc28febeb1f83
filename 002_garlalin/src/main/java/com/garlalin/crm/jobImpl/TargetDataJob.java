/*
 * Pulls the current month's sales totals into target data for two fixed org ids. grapSaleData
 * skips any org missing from the partner cache. Otherwise it delegates to
 * TargetDataJobService.grapSaleDatas and times the call. It then saves a JobLog with state 1 and
 * the service's summary, or with state 9 and the exception message.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.job.JobService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TargetDataJob {

	@Autowired
	BaseDao baseDao;
	
	@Autowired
	TargetDataJobService targetDataJobService;
	
	@Autowired
	JobService jobService;
	

	/**
	 * 抓取当月的销售数据
	 */
	public void grapSaleDatas() {
		
		int year=DateUtils.getYear();
		int month=DateUtils.getMonth();
		
		String[] orgIds = {
				"1-22UH","1-1JK1"
		};
		for (String orgId : orgIds) {
			grapSaleData(orgId,year,month);
		}
		
	}

	public void grapActivityAmount() {
	}


	
	
	
	/**
	 * 
	 * @param year 系统年
	 * @param month 系统月
	 */
	public void grapSaleData(String orgId,Integer year,Integer month) {
		if(Cache.getPartner(orgId)==null){
			return;
		}

		// The log is saved only after the work finishes, whether it succeeded or failed; an org
		// absent from the cache leaves no log at all.
		JobLog log = new JobLog(null, DateUtils.now(), null, "targetdata");

		long start = System.currentTimeMillis();  //开始时间

		try{
			String rtn = targetDataJobService.grapSaleDatas(orgId,year,month);
			
			log.setState(1);
			log.setRemark(rtn);
		}catch(Exception e){
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();  //结束时间

		log.setUseTime(end - start);
		
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);


	}

}
