/*
 * Copies customer amount rows from an EAS interface table into CX_EAS_CUST_AMOUNT_T, and
 * separately runs the monthly rebate job. getAmount takes interface rows with both process flags
 * at '0', maps each customer code and EAS org to CRM partner and org ids, deletes stored rows for
 * that org, customer and month, and inserts one row per credit balance row found. run reads the
 * configured org id and, when that partner is cached, calls FreeGiftService.saveJobRebateMonth and
 * saves a JobLog.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.freegift.FreeGiftService;
import com.garlalin.crm.job.JobService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpdateRebateJob {
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	FreeGiftService freeGiftService;
	
	@Autowired
	JobService jobService;
	
	/*RowId	ORG_ID	CUSTOMER_NUMBER	YEAR_MONTH	BEGINNING_AMT	CURRENT_RECEIVE_AMT	CURRENT_PAID_IN_AMT	
	 * END_AMOUNT	CUR_YEAR_RECEIVE_AMT	CUR_YEAR_PAID_IN_AMT	IFACE_DATE	PROCESS_FLAG	PROCESS_DATE	REMARK	
	 * ATTRIBUTE1	ATTRIBUTE2	ATTRIBUTE3	ATTRIBUTE4	ATTRIBUTE5	CRM_PROCESS_DATE	CRM_PROCESS_FLAG*/
	public void getAmount() {
		// Indexes used below: obj[1] the EAS org, obj[2] the customer code, obj[3] the year-month,
		// and obj[4] to obj[9] the six amount columns copied into the insert.
		String sql = "select ceca.rowid row_id, ceca.* from CX_EAS_CUST_AMOUNT_IFACE ceca where ";
		sql += "ceca.process_flag = '0' and ceca.crm_process_flag = '0' ";
		List<Object[]> listAmount = baseDao.findBySql(sql);
		for(Object[] obj : listAmount) {
			if(obj.length <= 0) {
				continue;
			}
			// Each result is [PartnerId, OrgId] for partners whose ExtCode equals the customer
			// code and whose CRM org maps to this EAS org.
			String sqlOrgAndCus = "select CAPA.PartnerId, CAPA.OrgId from CX_AWK_PRTNR_ACCOUNTLIST_VIEW CAPA ,CX_CRM_EAS_ORGID_RELATION CCEO where CAPA.ExtCode = ?";
			sqlOrgAndCus += "  AND CAPA.OrgId = CCEO.CRM_ORG_ID and CCEO.EAS_ORG_ID = ?";
			List<Object[]> orgList = baseDao.findBySql(sqlOrgAndCus, new Object[]{obj[2], obj[1]});//obj[2]跟AwkAPrtnrAccountlistView的extCode相等,obj[1]跟CrmEasOrgidRelation的easOrgId相等
			
			for(Object[] orgObj : orgList) {
				if(orgObj.length <= 0) {
					continue;
				}
				String checkOrgExits = "select ceca.id from CX_EAS_CUST_AMOUNT_T ceca where ceca.org_id = ? and ceca.customer_number = ? and ceca.year_month = ?";
				// Stored rows use the CRM org and partner id, not the EAS codes, as org_id and
				// customer_number.
				List<?> orgExistList = baseDao.findBySql(checkOrgExits, new Object[]{orgObj[1],orgObj[0],obj[3]});
				
				for(Object orgExist : orgExistList) {
					// Every existing row for this org, customer and month is deleted first, so a
					// repeated call replaces rather than adds rows.
					if(StringUtils.isNotEmpty(orgExist.toString())) {
						String deletObj = " delete from CX_EAS_CUST_AMOUNT_T ceca WHERE ceca.id = ?";
						baseDao.executeSQL(deletObj, new Object[]{orgExist});
					}
				}
				String curCredit = "select cpcb.eas_credit_balance_amount, cpcb.begin_balance_amount from CX_PARTNER_CREDIT_BALANCE_V cpcb where  cpcb.eas_org_id = ? and cpcb.eas_partner_number = ? ";
				// The credit view is queried with the EAS org and customer code; each returned row
				// yields one insert, so an empty result leaves nothing after the delete.
				List<Object[]> creditInfo = baseDao.findBySql(curCredit, new Object[]{obj[1], obj[2]});
				for(Object[] creditObj : creditInfo) {
					if(creditObj.length <= 0) {
						continue;
					}
					StringBuffer insert = new StringBuffer();
					insert.append("insert into CX_EAS_CUST_AMOUNT_T ( ");
					insert.append(" id, org_id,  customer_number,year_month,beginning_amt, current_receive_amt, current_paid_in_amt, end_amount, cur_year_receive_amt,cur_year_paid_in_amt, credit_amt, credit_balance_amt ");
					insert.append(" ) values (");
					// The id is built as CECAV concatenated with the next value of sequence
					// CX_EAS_CUST_AMOUNT_V_S.
					insert.append(" CECAV || CX_EAS_CUST_AMOUNT_V_S.nextval, ");
					insert.append("?,");//ORG_ID
					insert.append("?,");//CUSTOMER_NUMBER
					insert.append("?,");//YEAR_MONTH
					insert.append("?,");//BEGINNING_AMT
					insert.append("?,");//CURRENT_RECEIVE_AMT
					insert.append("?,");//CURRENT_PAID_IN_AMT
					insert.append("?,");//END_AMOUNT
					insert.append("?,");//CUR_YEAR_RECEIVE_AMT
					insert.append("?,");//CUR_YEAR_PAID_IN_AMT
					insert.append("?,");// CREDIT_AMT
					insert.append("?"); // CREDIT_BALANCE_AMT
					insert.append(" )");
					// creditObj[1], the begin balance, fills credit_amt, and creditObj[0], the EAS
					// credit balance, fills credit_balance_amt.
					baseDao.executeSQL(insert.toString(), new Object[]{orgObj[1], orgObj[0], obj[3], obj[4], obj[5], obj[6], obj[7], obj[8], obj[9], creditObj[1], creditObj[0]});
				}
			}
		}
	}
	
	public void run() {
		String orgId = ConfigFactory.get().get("auto_orgId");
		run(orgId);
    }
	
	/**
	 * 返利升级JOB
	 * @param orgId
	 */
	public void run(String orgId) {
		// An uncached partner returns before timing or logging.
		if (Cache.getPartner(orgId)==null) { 
			return ;
		}
		long start = System.currentTimeMillis();
		JobLog log = new JobLog(null,DateUtils.now(),null,"UpdateRebateJob");
		try {
			// Success stores state 1 with remark success; any exception stores state 9 with its
			// message.
			freeGiftService.saveJobRebateMonth(orgId);
			log.setState(1);
			log.setRemark("success");
		}catch(Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();
		log.setUseTime(end-start);
		log.setRunType(1);
		jobService.save(log);
	}
}
