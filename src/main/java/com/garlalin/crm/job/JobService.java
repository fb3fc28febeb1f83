package com.garlalin.crm.job;

import com.garlalin.crm.entity.JobLog;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jobService")
public class JobService {
	
	@Autowired
	BaseDao baseDao;
	
	public void save(JobLog job){
		baseDao.save(job);
	}
	
	public JobLog get(String id){
		return baseDao.get(JobLog.class, id);
	}

	/**
	 * Builds the query from the conditions that are set; orgId is always bound, even when it is
	 * null, so a null orgId matches no rows and does not drop the filter.
	 */
	public Page find(final JobCondition jc){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from JobLog where orgId = ? ");
		args.add(jc.getOrgId());
		if(jc.getState()!=null){
			hql.append(" and state = ? ");
			args.add(jc.getState());
		}
		if(jc.getStartDt()!=null){
			hql.append(" and runDt >= ? ");
			args.add(jc.getStartDt());
		}
		if(jc.getEndDt()!=null){
			hql.append(" and runDt <= ? ");
			args.add(jc.getEndDt());
		}
		// Job type is skipped for both null and empty, while state and the dates are skipped only
		// for null.
		if(StringUtils.isNotEmpty(jc.getJobType())){
			hql.append(" and jobType = ? ");
			args.add(jc.getJobType());
		}
		hql.append(" order by runDt desc ");
		Page page = this.baseDao.search(hql.toString(), args.toArray(), jc.getRowsize(), jc.getPageno());
		List<JobLog> data = page.getList();
		// For successful gift return and year-clear jobs the remark is cut at its marker text, so
		// the list shows only the part before it; the log is evicted first so the stored remark
		// stays whole. A remark without the marker is left whole, a null remark lands in the catch
		// and stays unchanged, and a log with a null state is left as it is.
		if(data.size()>0){
			for(int i=0; i<data.size(); i++){
				JobLog log = data.get(i);
				baseDao.evict(log);
				if("giftRtnOrder".equals(log.getJobType())&&"1".equals(String.valueOf(log.getState()))){
					try{
						String strExp = log.getRemark();
						String[] procName = strExp.split(",退货订单编号为");
						log.setRemark(procName[0]);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if("giftYearChear".equals(log.getJobType())&&"1".equals(String.valueOf(log.getState()))){
					try{
						String strExp = log.getRemark();
						String[] procName = strExp.split(",客户ID为");
						log.setRemark(procName[0]);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			return page;
		}
		return page;
	}

}
