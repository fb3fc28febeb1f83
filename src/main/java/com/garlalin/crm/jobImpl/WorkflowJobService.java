/*
 * Copies approval state from OA apply records to the business records they point at, then flags
 * each OA apply record as deleted. service reads every cx_oa_apply row, picks a target entity by
 * BUSINESS_type ("1" ShoppeApply, "2" TrainApply, "3" Competition) and calls the matching private
 * updater; rows of any other type are only flagged.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.entity.Competition;
import com.garlalin.crm.entity.OaApply;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.TrainApply;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkflowJobService {
	
	@Autowired
	BaseDao baseDao;
	
	public void service(){
		// The query has no condition on deleteFlag, so rows flagged by an earlier call are read
		// and processed again.
		List<Object[]> obj = baseDao.findBySql(" select o.BUSINESS_id,o.BUSINESS_type,o.state from cx_oa_apply o ");
		for (Object[] objects : obj) {
			OaApply o = new OaApply();
			// Calling toString on each column means a null id, type or state stops the loop with a
			// NullPointerException.
			String id = objects[0].toString();
			String type = objects[1].toString();
			String state = objects[2].toString();
			
			o.setBusinessId(id);
			o.setState(state);
			if("1".equals(type)){
				this.updateShoppeApply(o);
			}else if("2".equals(type)){
				this.updateTrainApply(o);
			}else if("3".equals(type)){
				this.updateCompetition(o);
			}
			// o is a new object whose id is never set, so this update is bound to the business id
			// loaded here.
			baseDao.executeHQL(" update OaApply o set o.deleteFlag = 'Y' where o.businessId = ? " , new Object[]{o.getBusinessId()});
		}
	}
	
	
	/**
	 * Each updater loads the entity by business id first and skips the update when it is missing,
	 * so the OA record is still flagged even when its target does not exist.
	 */
	private void updateShoppeApply(OaApply oaApply){
		ShoppeApply sa = baseDao.get(ShoppeApply.class, oaApply.getBusinessId());
		if(sa==null){
			return;
		}
		baseDao.executeHQL(" update ShoppeApply s set s.state = ? where s.id = ? " , new Object[]{oaApply.getState(),oaApply.getBusinessId()});
	}
	
	private void updateTrainApply(OaApply oaApply){
		TrainApply ta = baseDao.get(TrainApply.class, oaApply.getBusinessId());
		if(ta==null){
			return;
		}
		baseDao.executeHQL(" update TrainApply s set s.state = ? where s.id = ? " , new Object[]{oaApply.getState(),oaApply.getBusinessId()});
	}
	
	private void updateCompetition(OaApply oaApply){
		Competition ta = baseDao.get(Competition.class, oaApply.getBusinessId());
		if(ta==null){
			return;
		}
		baseDao.executeHQL(" update Competition s set s.state = ? where s.id = ? " , new Object[]{oaApply.getState(),oaApply.getBusinessId()});
	}
	
}
