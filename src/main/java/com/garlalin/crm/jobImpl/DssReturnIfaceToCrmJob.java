/*
 * Pulls sales-order header records from an interface source and saves each into CRM through
 * DssSavetoCrmService. The run is logged as a dssReturnIfaceToCrmJob JobLog holding either the
 * processed count or the exception message. run passes no id, while runByScanOrderId passes its id
 * along with a flag that is true only when the id is non-empty. getSalesOrderNumber builds a
 * per-partner daily order number from a counter row in CX_ORDER_NO.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.entity.CxSaleOrderHeaderIface;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.OrderNo;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.orderrtn.DssSavetoCrmService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dssReturnIfaceToCrmJob")
public class DssReturnIfaceToCrmJob {

	@Autowired
	private BaseDao baseDao;
	@Autowired
	private DssSavetoCrmService dssSaveToCrm;
	@Autowired
	JobService jobService;
	
	/**
	 * JOB 
	 * 定时同步退货单
	 */
	public void run(){
		runByScanOrderId(null);
	}
	
	public void runByScanOrderId(String scanOrderId){
		JobLog log = new JobLog(null, DateUtils.now(), null, "dssReturnIfaceToCrmJob");
		long start = System.currentTimeMillis();
		// Fetched outside the try, so a failure here propagates and no JobLog is saved.
		List<CxSaleOrderHeaderIface> orderHeaderList = dssSaveToCrm.selectOrderHeraderIface(scanOrderId, Beans.isNotEmpty(scanOrderId));
		int count = 0;
		try {
			// The first exception stops the loop; headers already passed to saveToCrm are not
			// undone by this method, and the remark then holds the exception message instead of
			// the count.
			for(CxSaleOrderHeaderIface c:orderHeaderList){
				dssSaveToCrm.saveToCrm(c, c.getCustomerNumber());
				count++;
			}
			log.setState(1);
			log.setRemark("运行成功，处理"+count+"条数据！");
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();
		log.setUseTime(end-start);
		log.setRunType(1);
		jobService.save(log);
	}
	
	public String getSalesOrderNumber(String partnercode,String type){
		String INDENTNUMBER = "";
		List<Object> args = new ArrayList<Object>();
		String sql = " select c.id,c.dt,c.count from CX_ORDER_NO c where c.id = ? ";
		args.add(partnercode+type);
		List<Object[]> list = baseDao.findBySql(sql,args.toArray());
		// With no counter row yet for partnercode+type, one is created with count 1 and the number
		// ends in 01.
		if(list.size()==0){
			OrderNo no = new OrderNo();
			no.setId(partnercode+type);
			no.setDt(DateUtils.now());
			no.setCount(1);
			baseDao.save(no);
			INDENTNUMBER = partnercode+type+DateUtils.formartDate(DateUtils.now(),"yyMMdd")+"01";
		}else{
			// The stored date and today go through the same pattern; equal text means the counter
			// continues, otherwise it restarts at 1 with today's date.
			String dt = DateUtils.formartDate((Date)list.get(0)[1],"YYYYMMDD");
			if(DateUtils.formartDate(DateUtils.now(),"YYYYMMDD").equals(dt)){
				List<Object> arg = new ArrayList<Object>();
				String hql = " update CX_ORDER_NO c set c.count = ? where c.id = ? ";
				arg.add((Integer)list.get(0)[2]+1);
				arg.add(partnercode+type);
				baseDao.executeSQL(hql,arg.toArray());
				// Counts below 10 get a leading zero: a stored 4 becomes 5 and the number ends in
				// 05, as in P01S + yyMMdd + 05; a stored 9 gives 10, and a stored 99 gives 100,
				// three digits.
				String count = (Integer)list.get(0)[2]+1>9?String.valueOf((Integer)list.get(0)[2]+1):"0"+String.valueOf((Integer)list.get(0)[2]+1);
				INDENTNUMBER = partnercode+type+DateUtils.formartDate(DateUtils.now(),"yyMMdd")+count;
			}else{
				List<Object> arg = new ArrayList<Object>();
				String hql = " update CX_ORDER_NO c set c.dt = ? , ";
				arg.add(DateUtils.now());
				hql += " c.count = ? where c.id = ? ";
				arg.add(1);
				arg.add(partnercode+type);
				baseDao.executeSQL(hql,arg.toArray());
				INDENTNUMBER = partnercode+type+DateUtils.formartDate(DateUtils.now(),"yyMMdd")+"01";
			}
		}
		return INDENTNUMBER;
	}
	
}
