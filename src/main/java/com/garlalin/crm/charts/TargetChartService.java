/*
 * Holds chart queries in a transactional service; queryByCustomer looks up a dealer's pact monthly
 * targets for a year and the supplier's target data, then returns null whatever the results.
 */
package com.garlalin.crm.charts;

import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TargetChartService {
	@Autowired
	BaseDao baseDao;
	/**
	 * 客户查看月度指标走势图；
	 * 获取该供货商关联的该经销商该年的各月任务
	 * @param condition
	 * @return
	 */
	public List queryByCustomer (TargetChartCondition condition) {
		// The year string is parsed with Long.valueOf, so a non-numeric or null year throws before
		// any query runs.
		List<PactMbo> list = baseDao.findEntity("select p from PactMbo p , PactMain m where p.pactMainId = m.id and m.applyerId = ? and m.supplierId = ? and year = ? ", new Object[] {condition.getApplyerId(), condition.getSupplierId(), Long.valueOf(condition.getYear())}, PactMbo.class);
		List<TargetData> list1 = baseDao.findEntity("select t from TargetData t,Partner p,Customer c where p.id = t.supplierId and t.supplierId = ? and c.supplierId = t.supplierId and c.applyerId = t.applyerId ", new Object[] {condition.getSupplierId()}, TargetData.class);
		
		return null;
	}
}
