/*
 * Builds HQL queries over SiebelLov entities from an optional type and language id filter, and
 * runs them through BaseDao either as a full list or as one page of Constant.DEFAULT_ROWS rows.
 * getQuerySiebelLovSql is shared by both query methods and returns the query text and its
 * positional parameters together. Single entities are loaded by id or updated directly through
 * BaseDao.
 */
package com.garlalin.crm.siebelLov;

import com.garlalin.crm.entity.SiebelLov;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *<strong>Title:</strong>SiebelLovService.java<br>
 *<strong>Description:</strong>Siebel数据维护<br>
 */
@Service(value = "siebelLovService")
public class SiebelLovService {
	@Autowired
	BaseDao baseDao;
	/**
	 * <b>getQuerySiebelLovSql(根据条件生成查询sql)</b><br>
	 * @param condition
	 * @return
	 */
	private Object[] getQuerySiebelLovSql(SiebelLov condition) {
		// The "where 1=1" lets each filter start with "and" whether or not another filter came
		// before it. Example: type "X" with an empty langId gives "from SiebelLov where 1=1  and
		// type = ? " with parameters [X].
		StringBuffer hql = new StringBuffer();
		List<Object> orgs = new ArrayList<Object>();
		hql.append("from SiebelLov where 1=1 ");
		if (StringUtils.isNotEmpty(condition.getType())) {
			hql.append(" and type = ? ");
			orgs.add(condition.getType());
		}
		if (StringUtils.isNotEmpty(condition.getLangId())) {
			hql.append(" and langId = ? ");
			orgs.add(condition.getLangId());
		}
		// Element 0 is the HQL string and element 1 is an Object[] whose order matches the ?
		// placeholders; both callers cast them back.
		return new Object[] { hql.toString(), orgs.toArray() };
	}
	/**
	 * <b>querySiebelLovs(根据条件查询SiebelLov值列表)</b><br>
	 * @param condition
	 * @return
	 */
	public List<SiebelLov> querySiebelLovs(SiebelLov condition) {
		Object[] sqlAndParam = getQuerySiebelLovSql(condition);
		return baseDao.findEntity((String) sqlAndParam[0], (Object[]) sqlAndParam[1], SiebelLov.class);
	}
	/**
	 * <b>findSiebelLovs(根据条件查询SiebelLov值分页)</b><br>
	 * @param condition
	 * @param pageno
	 * @return
	 */
	public Page findSiebelLovs(SiebelLov condition, int pageno) {
		Object[] sqlAndParam = getQuerySiebelLovSql(condition);
		return baseDao.search((String) sqlAndParam[0], (Object[]) sqlAndParam[1], Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * Only the type is set on a fresh condition object, so the language id filter depends on
	 * whatever the new object holds for langId.
	 */
	public List<SiebelLov> getSiebelLovsByType(String type) {
		SiebelLov siebelLov = new SiebelLov();
		siebelLov.setType(type);
		return querySiebelLovs(siebelLov);
	}
	/**
	 * <b>updateSiebelLov(更新SiebelLov)</b><br>
	 * @param siebelLov
	 */
	public void updateSiebelLov(SiebelLov siebelLov) {
		baseDao.update(siebelLov);
		
	}
	/**
	 * <b>Function:getSiebelLov(根据id获取SiebelLov)</b><br/>
	 * @param id
	 * @return <br/>SiebelLov
	 */
	public SiebelLov getSiebelLov(String id) {
		return (SiebelLov) baseDao.get(SiebelLov.class, id);
	}

}
