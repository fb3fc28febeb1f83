/*
 * Marks shoppe apply orders as sent once matching delivery-note interface rows exist, and sends
 * notification emails. The scheduled run passes the configured org id to checkSended(String),
 * which, when that partner is cached, reads unprocessed interface rows joined to their apply
 * orders, sets the apply flag, marks the interface row processed, and emails the manager plus a
 * configured address. The no-argument checkSended walks interface org ids through the EAS-to-CRM
 * org relation and only sets the apply flag.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.shoppeorder.ShoppeOrderService;
import com.garlalin.crm.view.Customer;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("shoppeOrderJob")
public class ShoppeOrderJob {
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	JobService jobService;
	
	@Autowired
	ShoppeOrderService shopOrderService;
	
	@Autowired
	private ClientService clientService;
	
	
	/**
	 *  Description : 每分钟校验发货清单是否已发货
	 */
	@Scheduled(cron = "0 0/1 * * * ?")
    public void run() {
    	// Fires at second 0 of every minute.
    	checkSended(ConfigFactory.get().get("auto_orgId"));
    }
	public void checkSended(){
	    StringBuffer phql = new StringBuffer();
	    phql.append("select distinct  ORG_ID From cx_delivered_note_iface p where p.CRM_ORDER_NUMBER is not null");
	   List  list =baseDao.findBySql(phql.toString()) ;
	   if(list==null ||list.size()==0){
		   return;
	   }
	   for(int i=0;i<list.size();i++)
	   {
		   System.out.print(""+list.get(i));
		   String shopsql="select CRM_ORG_ID from cx_crm_eas_orgid_relation where EAS_ORG_ID = ?";
		   // Only the first mapped CRM org id is used for each interface ORG_ID.
		   List  organizationIDs =baseDao.findBySql(shopsql, new Object[]{list.get(i)}) ;
		   if(organizationIDs==null ||organizationIDs.size()==0){
			   continue;
		   }
		   String sql = "select INDENT_NUMBER  from cx_shoppe_apply a join cx_delivered_note_iface b" +
	    		" on a.INDENT_NUMBER = b.CRM_ORDER_NUMBER and a.ORGANIZATION_ID = ?";
	       List orders =baseDao.findBySql(sql, new Object[]{organizationIDs.get(0)}) ;
	       if(orders==null ||orders.size()==0){
			   continue;
		   }
		   for(int o=0;o<orders.size();o++){
			   System.out.print(orders.get(o)+"\r\n");
			   // INDENT_FLAG takes the integer parsed from AuditState.sended's value, concatenated
			   // into the statement, while the order number is bound as a parameter.
			   String upsql = "update cx_shoppe_apply set INDENT_FLAG = "+Integer.parseInt(TCBJEnum.AuditState.sended.getValue())
		    			+" where INDENT_NUMBER = ?";
	    	   System.out.print(upsql);
	    	   baseDao.executeSQL(upsql, new Object[]{orders.get(o)});
		   }
	   }
	}
	public void checkSended(String orgId) {
		
		// An uncached partner, or no matching rows below, returns without saving a JobLog.
		if(Cache.getPartner(orgId)==null)return ;
		JobLog log = new JobLog(null,DateUtils.now(),null,"initwarningsummary");
		long start = System.currentTimeMillis();
		
		//按订货号关联发货接口数据，取接口标志为0的记录
	    String sql = "select INDENT_NUMBER,SUPPLIER_ID,DEALER_ID,ROW_ID from cx_shoppe_apply a join cx_delivered_note_iface b" +
	    		" on a.INDENT_NUMBER = b.CRM_ORDER_NUMBER and b.ORG_ID = '011001' and b.CRM_IFACE_FLAG = 0";
	    
	    // Each row is [INDENT_NUMBER, SUPPLIER_ID, DEALER_ID, ROW_ID] for interface rows whose
	    // flag is still 0.
	    List<Object[]> orders =baseDao.findBySql(sql) ;
	    if(orders==null ||orders.size()==0){
		   return;
	   }
	    for(int o=0;o<orders.size();o++)
		{
			for(int i=0;i<orders.get(o).length;i++){
				System.out.print(String.valueOf(i)+orders.get(o)[i]+"\r\n");
			}
			String updateSqlForApply = "update cx_shoppe_apply set INDENT_FLAG = "+Integer.parseInt(TCBJEnum.AuditState.sended.getValue())
				+" where INDENT_NUMBER = ?";
			String updateSqlForIface = null;
			try {
				 baseDao.executeSQL(updateSqlForApply, new Object[]{orders.get(o)[0]});
				 updateSqlForIface = "update cx_delivered_note_iface b set b.CRM_IFACE_FLAG = 1 where b.CRM_ORDER_NUMBER = ?" +
			    		" and b.ORG_ID = '011001'";
				 // Setting CRM_IFACE_FLAG to 1 keeps the row out of the next minute's query; since
				 // this precedes the emails, an email failure leaves the row marked and it is not
				 // picked up again.
				 baseDao.executeSQL(updateSqlForIface, new Object[]{orders.get(o)[0]});
				 Customer customer = clientService.getCustomer(orders.get(o)[1].toString(), orders.get(o)[2].toString());
				 shopOrderService.sendEmailToManager(customer, orders.get(o)[3].toString());
				 if(Cache.getPartner(ConfigFactory.get().get("auto_orgId"))!=null){
					String to =Cache.getDesByParms("emailTo", "DESCRIPTION");
					shopOrderService.sendEmail(to, orders.get(o)[3].toString());
			     }
				 // The log state reflects the last order handled, and a remark from an earlier
				 // failure stays after later successes.
				 log.setState(1);
			} catch (Exception e) {
				e.printStackTrace();
				log.setState(9);
				log.setRemark(e.getMessage());
			}   
		}
		
		
		long end = System.currentTimeMillis();
		log.setUseTime(end - start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
	}
	
}
