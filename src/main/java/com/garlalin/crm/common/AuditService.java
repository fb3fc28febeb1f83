/*
 * Reads and writes AuditInfo records for one business id. find returns that business's entries
 * ordered by createDt. add assigns an id from UUIDUtils and then saves the record.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.UUIDUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("AuditService")
public class AuditService {
	@Autowired
	BaseDao baseDao;

	public List<AuditInfo> find(String businessId) {
		StringBuffer HQL = new StringBuffer();
		Object[] args = { businessId };
		HQL.append("from AuditInfo where businessId=?");
		HQL.append(" order by createDt ");
		return baseDao.findEntity(HQL.toString(), args, AuditInfo.class);
	}

	public void add(AuditInfo auditInfo) {
		// Any id the caller already set is overwritten.
		auditInfo.setId(UUIDUtils.getId());
		baseDao.save(auditInfo);
	}
}
