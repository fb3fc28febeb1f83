/*
 * Polls approval records for designs waiting in state 8 and copies each result back to the design.
 * Approval state 1 is kept, any other value becomes 2, and the design is saved through
 * DesignService.updateState.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.design.DesignService;
import com.garlalin.crm.entity.Design;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("designJobService")
public class DesignJobService {
	
	@Autowired
	private BaseDao baseDao;
	@Autowired
	DesignService designService;
	
	public void updatedesignJob(){
		List<Design> listDesign=baseDao.findEntity("from Design d where d.state='8' ",Design.class);
		// Ids are quoted and comma-joined, e.g. a and b give 'a','b' once the trailing comma is
		// cut. With no pending designs, the 1=2 condition makes the query return no rows.
		String ids="";
		for (Design design : listDesign) {
			ids+="'"+design.getId()+"',";
		}
		
		String sql=" select o.BUSINESS_id,o.state from cx_oa_apply o where o.BUSINESS_TYPE='4' ";
		if(!"".equals(ids)){
			ids = ids.substring(0, ids.length() - 1);
			sql +=" and o.BUSINESS_id in("+ids+") ";
		}else{
			sql +=" and 1=2 ";
		}
		List<Object[]> obj=baseDao.findBySql(sql);
		for (Object[] objects : obj) {
			String id=objects[0].toString();
			String state=objects[1].toString();
			Design design=baseDao.get(Design.class, id);
			if(!"1".equals(state)){
				state="2";
			}
			design.setState(state);
			designService.updateState(design);
		}
	}

}
