/*
 * Every 30 minutes, at second 0 of minutes 0 and 30, pushes partner records with conflictId DSS,
 * applyState 1 and applyType 1 through PartnerSiebelService.addOrUpdatePartnerToSiebel. Each
 * record is updated to applyState 2 on success or 3 on an AppException, so it drops out of the
 * next run's query.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service("partnerJobService")
public class PartnerJobService {
	@Autowired
	private BaseDao baseDao;
	@Scheduled(cron = "0 0/30 * * * ?")
	public void updatepartnerJob(){
		String hql="from PartnerRecord where conflictId = 'DSS' and applyState = '1' and applyType = '1' ";
		List<PartnerRecord> list = baseDao.findEntity(hql, PartnerRecord.class);
		PartnerSiebelService ss = new PartnerSiebelService();
			for(PartnerRecord partnerRecord : list){
				
			try {
				ss.addOrUpdatePartnerToSiebel(partnerRecord, 0);
				partnerRecord.setApplyState("2");
				baseDao.update(partnerRecord);
			} catch (AppException e) {
				partnerRecord.setApplyState("3");
				// The opinion is the AppException's first argument as text.
				partnerRecord.setOpinion(e.getArgs()[0].toString());
				baseDao.update(partnerRecord);
			}
			
	}
		
	}
}
