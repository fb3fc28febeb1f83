/*
 * Fetches sales figures for the configured org through TargetDataJobService and records each
 * attempt as a JobLog with its duration.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.job.JobService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 *  Description : 生成医院销售额的JOB。
 * 			定期通过DSS服务抓取医院的销售额。
 * 
 */
@Component
public class TargetDataJob {
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	TargetDataJobService targetDataJobService;
	
	@Autowired
	JobService jobService;
	
    /**
     *  Description : 按当前年月为配置的渠道商抓取销售额
     */
    public void grapSaleDatas() {
		// Year and month come from DateUtils for the current date, and the org id from the
		// auto_orgId config key.
		int year = DateUtils.getYear();
		int month = DateUtils.getMonth();
		grapSaleData(ConfigFactory.get().get("auto_orgId"),year,month);
    }
	
	public void grapActivityAmount(){
	}
	
	/**
	 *  Description : 通过程序配置的orgId，自动抓取orgId下的客户的销售额的重置JOB
	 */
	public void grapSaleData(String orgId,Integer year,Integer month) {
		// An uncached partner returns without a log; otherwise the service's returned text becomes
		// the remark with state 1, or the exception message with state 9.
		if(Cache.getPartner(orgId)==null)return ;
		JobLog log = new JobLog(null,DateUtils.now(),null,"targetdata");		
		long start = System.currentTimeMillis();
		try {
			String rtn = targetDataJobService.grapSaleDatas(orgId,year, month);
			log.setState(1);
			log.setRemark(rtn);
		} catch (Exception e) {
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();
		log.setUseTime(end-start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
	}
}
