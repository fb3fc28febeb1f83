/*
 * Groups a partner's customer targets by a customer-level key and attaches matching target data to
 * each group. Two HQL queries, built from the same optional condition filters, load the Target and
 * TargetData rows. Targets create TargetWrap groups in a map keyed by unionId plus bigareaId.
 * Target data joins a group only when its key already exists, and the result is the map's groups
 * in HashMap order.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.target.TargetWrap;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TargetMonthService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private TargetService targetService;

	/**
	 * Targets must be grouped before the data pass, because data whose key has no target group is
	 * dropped; every wrap therefore holds at least one target.
	 */
	public List<TargetWrap> queryTargetAndTargetDataByArgs(TargetCondition con, Employee emp) {
        List<Target> targetList = queryTargetByCustomer(con,emp);
        List<TargetData> targetDataList = queryTargetDataByCustomer(con,emp);
		Map<String, TargetWrap> map = new HashMap<String, TargetWrap>();
		
		for (Target target : targetList) {
			// The key is unionId and bigareaId joined as strings: for example, "U1" and "B7" give
			// "U1B7", and a null part appears as the text "null".
			String bigareaId = getBigareaId(target);
			TargetWrap tw = map.get(bigareaId);
			if (tw == null) {
				tw = new TargetWrap();
				map.put(bigareaId, tw);
			}
			tw.addTarget(target);
		}

		for (TargetData targetData: targetDataList) {
			// Built the same way as getBigareaId, so both sides produce equal keys for the same
			// customer.
			String bigareaId = targetData.getUnionId() + targetData.getBigareaId();
			TargetWrap tw = map.get(bigareaId);
			if (tw != null)
				tw.addTargetData(targetData);
		}
		
		List<TargetWrap> list = new ArrayList<TargetWrap>();
		// HashMap gives no ordering, so callers receive the groups in arbitrary order.
		list.addAll(map.values());
		
		return list;
	}
	
	/**
     * 查询客户目标
     */
	private List<Target> queryTargetByCustomer(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();			
		// Limited to the current partner through the first bound value, and to targets of object
		// type '客户' whose object is one of that partner's customers.
		hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
		
		List<Object>args = new ArrayList<Object>();

		args.add(emp.getCurrentPartner().getId());
		
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			// The year condition must be numeric text; otherwise Long.valueOf throws
			// NumberFormatException.
			args.add(Long.valueOf(condition.getYear()));
		}
		
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}

		List<Target> list =  baseDao.findEntity(hql.toString(),args.toArray(), Target.class);
		
		return list;
	}
	
	/**
     * 查询客户目标数据
     */
	private List<TargetData> queryTargetDataByCustomer(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();			
		// Only rows with no userId, joined to their supplier partner and to the customer by
		// supplier and applyer. No partner value is bound here, so pairing with this partner's
		// targets rests on the key match in queryTargetAndTargetDataByArgs.
		hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
		
		List<Object>args = new ArrayList<Object>();
		
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			// The object id filters on applyerId here, the counterpart of t.objectId in the target
			// query.
			hql.append(" and t.applyerId = ? ");
			args.add(condition.getObjectId());
		}
		
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}

		List<TargetData> list =  baseDao.findEntity(hql.toString(),args.toArray(), TargetData.class);
		
		return list;
	}

	/**
	 * Returns null for any other object type, although queryTargetByCustomer selects only '客户'
	 * targets. HashMap accepts a null key, so such targets would all share one group.
	 */
	private String getBigareaId(Target target) {
		if ("客户".equals(target.getObjectType())) 
			return target.getUnionId() + target.getBigareaId();
		return null;		
	}

	
}
