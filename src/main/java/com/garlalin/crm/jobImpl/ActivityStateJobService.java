/*
 * Once a day it retires expired activities on the activity platform. It asks the platform's query
 * endpoint for enabled activities bounded by today's end date. For each one it either skips the
 * activity, when a local order in state '2' is bound to it, or posts a status change to '2'. Every
 * outcome, success or failure, is written as a separate JobLog of type activityState through
 * JobService. The run's start time is shared, so each log's use time counts from the start of the
 * whole run.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("activityStateJobService")
public class ActivityStateJobService {

	@Autowired
	private BaseDao baseDao;
	@Autowired
	JobService jobService;
	
	/**
	 * Read once when the bean is created; a null value turns the scheduled run into a no-op,
	 * though runActivity called directly skips that check.
	 */
	String orgId = ConfigFactory.get().get("auto_orgId");
	
	/**
	 * Fires every day at 02:00:00.
	 */
	@Scheduled(cron="0 0 2 * * ?")
	public void run(){
		if(orgId == null) return;
		runActivity();
	}
	
	public void runActivity(){
		String organization = ConfigFactory.get().get("prefix");
		long start = System.currentTimeMillis();
		try {
			//查询 结束时间已经过期 并且 活动状态为启用的活动
			List<Activity> conList = activityStateJob(organization,start);
			// Any exception while handling one activity ends the loop, so later activities wait
			// for the next run and a single failure log with the exception message is written.
			for(Activity act : conList){
				upDateState(organization,act.getCode(),start);
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveJob(start, 9, e.getMessage());
		}
		
	}
	
	public void saveJob(long start,int state,String message){
		JobLog log = new JobLog(null, DateUtils.now(), null, "activityState");
		long end = 0L;
		log.setState(state);
		log.setRemark(message);
		end = System.currentTimeMillis();
		log.setUseTime(end-start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
	}
	
	/**
	 * 查询 结束时间已经过期 并且 活动状态为启用的活动
	 * @param organization
	 * @param start
	 * @return
	 */
	public List<Activity> activityStateJob(String organization,long start){
		String url = ConfigFactory.get().get("act_activity")+"ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		// Today's date, formatted to the day, is sent as the end-date bound.
		map.put("endDate_end", DateUtils.formartDate(new Date(), "yyyy-MM-dd"));
		map.put("status", "1");
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Activity> conList = new ArrayList<Activity>();
		// A null body returns an empty list and writes no log.
		if(body != null){
			conList = Jsons.toListBean(EsbAnalyUtil.getResults(body, "activityInfo"), Activity.class);
			Map<String, Object> rtnMap = EsbAnalyUtil.returnErrorCode(body, null);
			// Activities parsed from the body are still returned and processed even when this
			// failure log is written.
			if(rtnMap == null || rtnMap.get("success") == null){
				saveJob(start,9,"活动结束时间已过期,Job自动停用失败!原因如下："+(rtnMap == null ? null : rtnMap.get("error")));
			}
		}
		return conList;
	}
	
	/**
	 * 修改活动 活动状态
	 * @param organization
	 * @param code
	 * @param start
	 */
	public void upDateState(String organization,String code,long start){
		Map<String,String> map = new HashMap<String,String>();
		map.put("code", code);
		map.put("status", "2");
		map.put("lastUpdateMan", "JOB自动更新");
		String url = ConfigFactory.get().get("act_activity")+"ActivityApi/updateActivityStatus";
		map.put("organization", organization);
		
		//查询有没有处理中的订单,如果有---不执行禁用操作。
		StringBuffer hql = new StringBuffer();
		hql.append(" select o.no from OrderApply o,OrderActivityInfo c ");
		hql.append(" where o.state='2' and o.id=c.orderApplyId and c.activityId=? ");
		List<Object> list = baseDao.findEntity(hql.toString(), new Object[]{code}, Object.class);
		// Only the first bound order number is quoted in the log, and the status update is not
		// sent.
		if(list.size() > 0){// 若存在 禁用结束
			saveJob(start,9,"活动编号:"+code+"的结束时间已过期,Job自动停用失败,原因如下：该活动存在有未处理的绑定订单"+list.get(0).toString()+"等");
			return;
		}
		
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		Map<String, Object> rtnMap = EsbAnalyUtil.returnErrorCode(body, null);
		// A null map or a missing success key counts as failure, and the error entry, possibly
		// null, goes into the remark.
		if(rtnMap == null || rtnMap.get("success") == null){
			saveJob(start, 9, "活动编号:"+code+"的结束时间已过期,Job自动停用失败!原因如下："+(rtnMap == null ? null : rtnMap.get("error")));
		}else{
			saveJob(start, 1,"活动编号:"+code+"的结束时间已过期,Job自动停用成功!");
		}
		
	}
	
}
