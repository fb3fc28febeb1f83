/*
 * Loads the Partner entities whose masterOuId equals the organization id from
 * StringUtils.getOrgId(), passing it as a positional HQL parameter.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("supplierService")
public class SupplierService{
	@Autowired
	private BaseDao baseDao;
	
	
	public List<Partner> find(){
		return baseDao.findEntity("from Partner p where p.masterOuId = ? ", new Object[]{StringUtils.getOrgId()}, Partner.class);
	}
	
}
