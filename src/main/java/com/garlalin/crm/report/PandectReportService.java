/*
 * Gathers the targets and the historical results for the summary report of the current employee
 * and partner. queryByPartner chooses between contract MBO targets for a partner and Target rows
 * for customer or person KPIs, then loads TargetData history for the matching type. Every query is
 * built as HQL with positional parameters and run through BaseDao, with an optional year filter.
 * The KPI type on the shared condition object steers each query and is changed along the way, so
 * the order of these calls affects what the history query sees.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 汇总报表
 * 
 * @ClassName: PandectReportService
 */
@Service("pandectReportService")
public class PandectReportService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;

	/**
	 * 查询汇总报表
	 * 
	 * @Title: queryByPartner
	 * @param condition
	 * @param emp
	 * @return Pandect
	 */
	public Pandect queryByPartner(TargetCondition condition, Employee emp) {
		// For the partner type, the condition is switched to the person type after the MBO targets
		// are loaded. The history query that follows then returns the employee's own TargetData,
		// and the caller's condition object keeps that changed type.
		Pandect pandect = new Pandect();
		if ("经销商".equals(condition.getpType())) {
			// 经销商的KPI目标,到合同MBO中去查
			List<PactMbo> PactMbo = getPartnerTarget(condition, emp);
			pandect.setPactMboList(PactMbo);
			condition.setpType("人员");
			// KPI为人员时的数据
		} else {
			// queryPartner blanks the type for any value other than customer or person, which
			// sends queryDataPartner into its empty-result branch.
			List<Target> targetList = queryPartner(condition, emp);
			pandect.setTargetList(targetList);
		}
		List<TargetData> targetDataList = queryDataPartner(condition, emp);
		pandect.setTargetDataList(targetDataList);

		return pandect;
	}

	/**
	 * 根据不同KPI类型(客户/人员),查询目标值
	 * 
	 * @Title: queryPartner
	 * @param condition
	 * @param emp
	 * @return List<Target>
	 */
	public List<Target> queryPartner(TargetCondition condition, Employee emp) {

		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		// Parameters are added in placeholder order: the partner or employee id first, then the
		// KPI type bound to t.objectType, then the year if given.
		if ("客户".equals(condition.getpType())) {
			// KPI为客户时，需要控制其为自己区域的客户
			String sb = personnelService.getFRegionsByUserId(emp.getId());
			hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId "
					+ "and c.applyerId = t.objectId and t.objectType = ?");
			args.add(emp.getCurrentPartner().getId());
			hql.append(" and (c.bigAreaCode in ( ");
			hql.append(sb);
			hql.append(") or c.areaCode in ( ");
			hql.append(sb);
			hql.append(" ))");
		} else if ("人员".equals(condition
				.getpType())) {
			hql.append("select t from Target t where t.objectId=? and t.objectType = ?");
			args.add(emp.getId());

		} else {
			// 其他类型直接不查
			hql.append("select t from Target t where 1=0 and t.objectType = ?");
			condition.setpType("");
		}

		args.add(condition.getpType());

		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			// The year must be numeric text, since Long.valueOf otherwise throws
			// NumberFormatException out of this method.
			args.add(Long.valueOf((condition.getYear())));
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Target.class);
		return list;
	}

	/**
	 * Loads contract MBO targets for every contract whose applicant is the current partner,
	 * optionally limited to one year.
	 */
	public List<PactMbo> getPartnerTarget(TargetCondition condition,
			Employee emp) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		hql.append("select p from PactMbo p,PactMain m where p.pactMainId = m.id and m.applyerId = ?");
		args.add(emp.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and p.year = ? ");
			args.add(Long.valueOf((condition.getYear())));
		}
		List<PactMbo> list = baseDao.findEntity(hql.toString(), args.toArray(),
				PactMbo.class);
		return list;
	}

	/**
	 * 查询历史数据
	 * 
	 * @Title: queryDataPartner
	 * @param condition
	 * @param emp
	 * @return List<TargetData>
	 */
	public List<TargetData> queryDataPartner(TargetCondition condition,
			Employee emp) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		if ("客户".equals(condition.getpType())) {
			// KPI为客户时，需要控制其为自己区域的客户
			String sb = personnelService.getFRegionsByUserId(emp.getId());
			// Customer-level history rows are the ones with no user. Region filtering works the
			// same way as in queryPartner, and this branch binds the current partner before the year.
			hql.append("select t from TargetData t,Partner p,Customer c where p.id = t.supplierId"
					+ " and c.supplierId = t.supplierId and c.applyerId = t.applyerId  and t.userId is null"
					+ " and t.supplierId = ?");
			args.add(emp.getCurrentPartner().getId());

			hql.append(" and (c.bigAreaCode in ( ");
			hql.append(sb);
			hql.append(") or c.areaCode in ( ");
			hql.append(sb);
			hql.append(" ))");
		} else if ("人员".equals(condition
				.getpType())) {
			// Person-level history means the TargetData rows that carry a user id, here the
			// current employee's.
			hql.append("select t from TargetData t where t.userId is not null and t.userId = ?");
			args.add(emp.getId());
		} else {
			// 其他类型直接不查
			hql.append("select t from TargetData t where 1=0");
		}
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf((condition.getYear())));
		}
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<TargetData> list = baseDao.findEntity(hql.toString(),
				args.toArray(), TargetData.class);
		return list;
	}

	/**
	 * For customer targets, returns unionId followed by objectId as text; for example, 7 and 42
	 * give "742". Any other object type gives null.
	 */
	public String getCustomerId(Target target) {
		if ("客户".equals(target.getObjectType())) {
			return new StringBuilder().append(target.getUnionId())
					.append(target.getObjectId()).toString();
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<DictionaryItem> tragetList(String type, String flg) {
		String hql = "from DictionaryItem t where t.type=? and t.activeFlg=?";
		return baseDao.findEntity(hql, new Object[] { type, flg },
				DictionaryItem.class);
	}

}
