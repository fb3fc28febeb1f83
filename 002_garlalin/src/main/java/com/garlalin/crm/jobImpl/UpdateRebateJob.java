/*
 * Copies receivable amounts from a staging interface table into CX_EAS_CUST_AMOUNT_T, and runs a
 * per-organization monthly rebate job that records its outcome. getAmount works only through
 * baseDao SQL: each pending interface row is matched to CRM partner/org pairs, that pair's rows
 * for the month are deleted, then rows are inserted from credit-balance data. run() walks a fixed
 * org list and calls run(String), which delegates to FreeGiftService and saves a JobLog whether
 * the call succeeds or throws.
 */
package com.garlalin.crm.jobImpl;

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
	
	/**
	 * Column 0 is the Oracle rowid, so the interface table's own columns start at obj[1]; below,
	 * obj[1] is matched as the EAS org id, obj[2] as the customer code and obj[3] as the month.
	 */
	public void getAmount(){
		// 插入应收明细
		String sql = "select ceca.rowid row_id, ceca.* from CX_EAS_CUST_AMOUNT_IFACE ceca where ";
		sql += "ceca.process_flag = '0' and ceca.crm_process_flag = '0' ";
		List<Object[]> listAmount = baseDao.findBySql(sql);
		for (Object[] obj : listAmount) {
			if (obj.length <= 0) continue;
			String sqlOrgAndCus = "select CAPA.PartnerId, CAPA.OrgId from CX_AWK_PRTNR_ACCOUNTLIST_VIEW CAPA ,CX_CRM_EAS_ORGID_RELATION CCEO where CAPA.ExtCode = ?";
			sqlOrgAndCus += "  AND CAPA.OrgId = CCEO.CRM_ORG_ID and CCEO.EAS_ORG_ID = ?";
			// Maps the EAS customer code and EAS org id to a CRM partner id (orgObj[0]) and CRM
			// org id (orgObj[1]); each match gets its own rows.
			List<Object[]> orgList = baseDao.findBySql(sqlOrgAndCus, new Object[]{obj[2], obj[1]});
			for (Object[] orgObj : orgList) {
				if (orgObj.length <= 0) continue;
				
				// Deleting the existing row for this org, partner and month before inserting makes
				// a rerun replace that month instead of duplicating it.
				String checkOrgExits = "select ceca.id from CX_EAS_CUST_AMOUNT_T ceca where ceca.org_id = ? and ceca.customer_number = ? and ceca.year_month = ?";
				List<Object[]> orgExistList = baseDao.findBySql(checkOrgExits, new Object[]{orgObj[1], orgObj[0], obj[3]});
				for (Object[] orgExist : orgExistList) {
					if (StringUtils.isNotEmpty(orgExist[0].toString())) {
						String deletObj = " delete from CX_EAS_CUST_AMOUNT_T ceca WHERE ceca.id = ?";
						baseDao.executeSQL(deletObj, new Object[]{orgExist[0]});
					}
				}
				String curCredit = "select cpcb.eas_credit_balance_amount, cpcb.begin_balance_amount from CX_PARTNER_CREDIT_BALANCE_V cpcb where  cpcb.eas_org_id = ? and cpcb.eas_partner_number = ? ";
				// Credit balances are looked up by the EAS ids, not the CRM ids; no credit row
				// means nothing is inserted, and two credit rows insert two rows.
				List<Object[]> creditInfo = baseDao.findBySql(curCredit, new Object[]{obj[1], obj[2]});
				for (Object[] creditObj : creditInfo) {
					if (creditObj.length <= 0) continue;
					StringBuffer insert = new StringBuffer();
					insert.append("insert into CX_EAS_CUST_AMOUNT_T ( ");
					insert.append(" id, org_id,  customer_number,year_month,beginning_amt, ");
					insert.append(" current_receive_amt, current_paid_in_amt, end_amount, cur_year_receive_amt, ");
					insert.append("cur_year_paid_in_amt, credit_amt, credit_balance_amt ");
					insert.append(" ) values (");
					insert.append(" CECAV || CX_EAS_CUST_AMOUNT_V_S.nextval, ");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?,");
					insert.append("?");
					insert.append(" )");
					// Parameters follow the column list: obj[4]..obj[9] fill the six amount
					// columns in order, begin_balance_amount goes to credit_amt and
					// eas_credit_balance_amount to credit_balance_amt.
					baseDao.executeSQL(insert.toString(), new Object[]{orgObj[1], orgObj[0], obj[3], obj[4], obj[5], obj[6], obj[7], obj[8], obj[9], creditObj[1], creditObj[0]});
				}
			}
		}
		
	}
	
	public void run(){
		String[] orgIds = {"1-22UH","1-1JK1"};
		for (String orgId : orgIds) {
			run(orgId);
		}
	}
	
	
	/**
	 * Returns without logging when the cache has no partner for orgId; otherwise state 1 marks
	 * success, 9 marks failure with the exception message, and elapsed milliseconds are stored
	 * before the log is saved.
	 */
	public void run(String orgId ){
		if(Cache.getPartner(orgId)==null)
			return ;
		long start = System.currentTimeMillis();
		JobLog log = new JobLog(null, DateUtils.now(), null, UpdateRebateJob.class.getSimpleName());
		try {
			freeGiftService.saveJobRebateMonth(orgId);
			log.setState(1);
			log.setRemark("success");
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();
		log.setUseTime(end - start);
		log.setRunType(1);
		jobService.save(log);
	}
	
	
	
}
