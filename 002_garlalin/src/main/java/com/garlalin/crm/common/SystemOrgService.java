/*
 * Maps a CRM organization id to its EAS organization id with one native SQL lookup on the relation
 * table. It returns the first row's value, or null when there are no rows.
 */
package com.garlalin.crm.common;

import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("SystemOrgService")
public class SystemOrgService {

	@Autowired
	BaseDao baseDao;
	/**
	 * 根据CRM组织Id取得对应的EAS组织Id
	 * 
	 * @param orgId
	 * @return EAS组织Id，无对应关系时为null
	 */
	public String getEasOrgIdByCrmOrgId(String orgId){
		// 单引号转义，防止SQL注入
		String safeOrgId = orgId == null ? null : orgId.replace("'", "''");
		// StringBuilder.append of a null safeOrgId writes the text null, so a null orgId is
		// compared against 'null'.
		List<Object[]> ids=baseDao.findBySql(new StringBuilder("select EAS_ORG_ID  from cx_crm_eas_orgid_relation where CRM_ORG_ID = '")
			.append(safeOrgId).append("'").toString());
		if(Beans.isNotEmpty(ids)){
			// Only the first row is used when several mappings exist.
			return StringUtils.objToStr(ids.get(0));
		}else{
			return null;
		}		
	}
}
