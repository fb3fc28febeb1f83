/*
 * Once a month, this job copies the current month's control value from each active rule-control
 * row onto every matching rule, saves the rules and records a job log. updateControlValue loads
 * both lists through the two query methods and pairs rows on locus of control, control content and
 * customer/applyer id. It then reads the month's field by reflection and saves all changed rules
 * in one update. Both queries depend on the clock and the configured auto_orgId.
 */
package com.garlalin.crm.intRuleControl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.IntRuleControl;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 更新当年12个月的控制值In_Rule_Control.m1-12到In_Rule.Controlling_Value
 */
@Component("intRuleControlJob")
public class IntRuleControlJob {

	@Autowired
	BaseDao baseDao;

	//每月初触发
	@Scheduled(cron="0 0 0 1 * ?")
	public void updateControlValue(){
		// The log is built before the try so that the finally block can save it whether the run
		// succeeds or fails.
		JobLog log = new JobLog(null, DateUtils.now(),null,"updateControlValue");
		long startTime = System.currentTimeMillis();
		try {
			//有效的规则控制表(In_Rule_Control)
			List<IntRuleControl> intRuleControlList = getValidIntRuleControlList();
			//有效的规则表(In_Rule)
			List<IntRule> intRuleList = getValidIntRuleList();
			ArrayList<IntRule> updateList = new ArrayList<IntRule>();
			// Every control row is compared with every rule. A rule matching several rows is added
			// once per match, and it keeps the value from the last match.
			for (IntRuleControl intRuleControl : intRuleControlList) {
				for (IntRule intRule : intRuleList) {
					//(控制类型,控制内容,经销商)相同
					if(	intRuleControl.getLocusOfControl().equals(intRule.getLocusOfControl())
							&&	intRuleControl.getControlContent().equals(intRule.getControlContent())
							&&	intRuleControl.getCustomerId().equals(intRule.getApplyerId())
					){
						String controllingValue = getCurrentMonthControllingValue(intRuleControl);
						intRule.setControllingValue(controllingValue);
						updateList.add(intRule);
					}
				}
			}
			// The update runs only after all matching is done, so an exception before this point
			// saves no rules.
			baseDao.update(updateList);
			log.setState(1);
			log.setRemark("更新当前月订单规则控制值,成功" + updateList.size() + "条.");
		} catch (Exception e) {
			// State 9 marks failure and state 1 marks success.
			log.setState(9);
			log.setRemark("更新当前月订单规则控制值失败,原因为:" + e.getMessage());
		}finally{
			long endTime = System.currentTimeMillis();
			log.setUseTime((endTime - startTime));
			log.setRunType(2);
			//不在请求上下文中执行时(定时触发)运行类型为1
			try {
				// Outside a request this is null, so getClass throws and the run type becomes 1.
				// Inside a request it stays 2.
				RequestContextHolder.getRequestAttributes().getClass();
			} catch (Exception e) {
				log.setRunType(1);
			}
			log.setOrgId(ConfigFactory.get().get("auto_orgId"));
			baseDao.save(log);
		}

	}

	/**
	 * 获取有效的规则控制表(In_Rule_Control)
	 * @return List<IntRuleControl>
	 */
	public List<IntRuleControl> getValidIntRuleControlList(){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from IntRuleControl where state = ? ");
		// Only rows with state "0" for the current calendar year are loaded, with the year passed
		// as text.
		args.add("0");
		hql.append(" and year = ?");
		args.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		hql.append(" and organizationId = ? ");
		args.add(ConfigFactory.get().get("auto_orgId"));
		return baseDao.findEntity(hql.toString(), args.toArray(), IntRuleControl.class);
	}

	/**
	 * 获取有效的规则表(In_Rule)
	 * @return List<IntRule>
	 */
	public List<IntRule> getValidIntRuleList(){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o from IntRule o, Customer a ");
		hql.append(" where o.applyerId = a.applyerId and o.supplierId = a.supplierId");
		// A rule is kept if its end date is null, empty or later than now.
		hql.append(" and (o.endDate is null or o.endDate = ''  or o.endDate > ?)");
		args.add(new Date());
		return baseDao.findEntity(hql.toString(), args.toArray(), IntRule.class);
	}

	/**
	 * 获取当前月的控制值 如:当前月为5月时,则返回 this.m5
	 * @param intRuleControl IntRuleControl
	 * @return String
	 */
	public String getCurrentMonthControllingValue(IntRuleControl intRuleControl){
		try {
			// Calendar.MONTH counts from zero, so for May it gives 4, plus 1 is 5, which reads
			// field "m5".
			int month = (Calendar.getInstance().get(Calendar.MONTH) + 1);
			String fieldName = "m" + String.valueOf(month);
			Field field = intRuleControl.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			String controllingValue =  (String) field.get(intRuleControl);
			return controllingValue;
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure returns "0", and that value is then written to the rule.
			return "0";
		}
	}
}
